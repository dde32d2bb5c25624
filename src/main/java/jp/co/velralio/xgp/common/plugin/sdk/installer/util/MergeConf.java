package jp.co.velralio.xgp.common.plugin.sdk.installer.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Puts the plug-in settings of this installation into the plug-in sync folder for a target
 * system type, so that Conf.zip carries them to the devices.
 */
public final class MergeConf {

    private MergeConf() {
    }

    /**
     * Copies the settings files the target applies (for {@link MergeConfConsts#GSNX_TYPE_EMBEDDED}:
     * the plug-in dicon files, gc-option.xml and log4j.properties) from xgp.installPath into
     * xgp.dataPath/tmp/PluginSync/Conf, each under its own name. A file this installation does
     * not have is left out.
     *
     * @param gsnxType target system type
     * @return true if every file present was copied; false for an unknown type or a copy error
     */
    public static boolean mergeConf(String gsnxType) {
        // Only the embedded type is handled. Any other value, null included, returns false before
        // any file is touched.
        if (!MergeConfConsts.GSNX_TYPE_EMBEDDED.equals(gsnxType)) {
            return false;
        }
        // xgp.installPath must be set, since new File(null) throws NullPointerException. Without
        // xgp.dataPath the Conf folder resolves against the working directory.
        File installDir = new File(System.getProperty("xgp.installPath"));
        File confDir = new File(System.getProperty("xgp.dataPath"), MergeConfConsts.PLUGIN_SYNC_CONF_DIR);
        boolean result = true;
        for (int i = 0; i < MergeConfConsts.EMBEDDED_CONF_FILES.length; i++) {
            File src = new File(installDir, MergeConfConsts.EMBEDDED_CONF_FILES[i]);
            if (!src.isFile()) {
                continue;
            }
            try {
                // getName drops the folder part, so etc/gc-option.xml lands directly in Conf. An
                // existing copy is overwritten and the file date is kept.
                FileUtils.copyFile(src, new File(confDir, src.getName()), true);
            } catch (IOException e) {
                // A failed copy does not stop the remaining files.
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }
}
