package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

/**
 * Target configuration class.
 * <p>
 * Contains the targeted configuration information.
 * </p>
 */
public final class TargetConfiguration
{
    /**
     * <code>RACT</code>
     */
    public static final TargetConfiguration RACT = new TargetConfiguration("RACT");

    /**
     * <code>LOG</code>
     */
    public static final TargetConfiguration LOG = new TargetConfiguration("LOG");

    // name of target configuration setting
    private final String name;

    /**
     * Constructor.
     * 
     * @param name
     *        name of this target configuration
     */
    private TargetConfiguration(final String name)
    {
        this.name = name;        
    }

    /**
     * Returns name of this targeted configuration.
     * 
     * @return name of targeted configuration
     */
    public String getName()
    {
        return name;
    }
}
