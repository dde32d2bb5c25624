/*
 * Adapts a wrapped InternalProvider: ProviderBase forwards the common Provider calls to it, and
 * this class forwards the remaining InternalProvider calls to that same object, leaving the UI
 * methods and doGetManipulator to subclasses.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.Map;

import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;

/**
 * Abstract implementation class of internal provider that delegates to a
 * wrapped internal provider.
 * 
 */
public abstract class WrappingInternalProvider extends ProviderBase implements InternalProvider {

    /**
     * Holds the base again under its InternalProvider type, because ProviderBase keeps its own
     * reference private and typed only as Provider.
     */
    private final InternalProvider delegate;


    /**
     * Constructor.
     * 
     * @param base
     *            Delegate internal provider.
     */
    protected WrappingInternalProvider(InternalProvider base) {
        // The same base goes to super, so both layers delegate to one object; a null base is not
        // rejected here.
        super(base);

        this.delegate = base;
    }


    /**
     * {@inheritDoc}
     */
    public String getPrepareLoginModuleClass() {
        return delegate.getPrepareLoginModuleClass();
    }


    /**
     * {@inheritDoc}
     */
    public Map getPrepareLoginModuleOptions(Profile profile) {
        return delegate.getPrepareLoginModuleOptions(profile);
    }


    /**
     * {@inheritDoc}
     */
    public boolean isKerberos() {
        return delegate.isKerberos();
    }


    /**
     * {@inheritDoc}
     */
    public Failover getFailover(Profile profile) {
        return delegate.getFailover(profile);
    }


    /**
     * {@inheritDoc}
     */
    public DomainInfo getDomainInfo() {
        return delegate.getDomainInfo();
    }
}
