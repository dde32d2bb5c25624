package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

/**
 * <p> Class to handle an additional file which may be registered with a plugin.
 */
class AddedFile {

    /**
     * Plugin id
     */
    String pluginID;

    /**
     * Path of the file to be added
     */
    String addedFilePath;

    /**
     * Install Path
     */
    String installPath;

    /**
     * Constructor
     */
    AddedFile() {
        // All three fields start as null; callers fill them in after construction, so readers must
        // allow for any of them still being null.
        this.pluginID = null;
        this.addedFilePath = null;
        this.installPath = null;
    }

}
