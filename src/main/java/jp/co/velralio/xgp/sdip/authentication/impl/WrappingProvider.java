package jp.co.velralio.xgp.sdip.authentication.impl;

import jp.co.velralio.xgp.common.authentication.spi.Provider;

/**
 * Abstract implementation class of a UI provider that delegates to a wrapped
 * provider: the public twin of {@link WrappingInternalProvider} for providers
 * that are not internal. Its {@code Manipulator} is the property helper of
 * {@link ProviderBase} that the plug-ins' profile manipulators extend.
 */
public abstract class WrappingProvider extends ProviderBase {

    /**
     * Constructor.
     * 
     * @param base
     *            Delegate provider.
     */
    protected WrappingProvider(Provider base) {
        // Adds nothing over ProviderBase. The delegate goes straight to its constructor.
        super(base);
    }
}
