package jp.co.velralio.xgp.common.plugin.sdk.installer.util;

/**
 * Values of {@link MergeConf}.
 */
public final class MergeConfConsts {

    /**
     * Holds constants only and is never instantiated.
     */
    private MergeConfConsts() {
    }

    /** gsnx.type of the device that runs the plug-ins itself (embedded mode). */
    public static final String GSNX_TYPE_EMBEDDED = "embedded";

    /** Folder, under xgp.dataPath, of the settings a device takes in a plug-in sync. */
    static final String PLUGIN_SYNC_CONF_DIR = "tmp/PluginSync/Conf";

    /**
     * Settings files, relative to xgp.installPath, that an embedded device applies from a plug-in
     * sync (PluginSynchronizer takes them from the Conf folder by name).
     */
    static final String[] EMBEDDED_CONF_FILES = { "FilterPlugins.dicon", "OutputPlugins.dicon",
            "EventPlugins.dicon", "etc/gc-option.xml", "log4j.properties" };
}
