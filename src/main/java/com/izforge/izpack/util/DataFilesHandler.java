/*
 * Carries the listed data files across an update or a reuse of old data. Step 1 copies each listed
 * file found below DATA_PATH into a new temp folder and records that folder in an install
 * variable. Step 2 reads the variable, copies the held files back over the data path and deletes
 * the folder, so step 2 needs step 1 to have run first.
 */
package com.izforge.izpack.util;

import java.io.File;
import java.util.ArrayList;

import com.izforge.izpack.installer.AutomatedInstallData;

/**
 * Keeps the reused data files (REUSED_DATA_FILES, paths below the data path) over an install that
 * reuses old data or updates: step 1, before the packs are laid down, puts them aside; step 2,
 * after a successful install, puts them back over what the packs wrote.
 */
public class DataFilesHandler {

    /**
     * Install variable that hands the hold folder's path from step 1 to step 2.
     */
    private static final String HOLD_FOLDER = "REUSED_DATA_HOLD_FOLDER";

    public void restoreDataFilesStep1(AutomatedInstallData idata) {
        if (!isReuse(idata)) {
            return;
        }
        String dataPath = idata.getVariable(GlobalConsts.DATA_PATH);
        // The millisecond suffix gives each run its own hold folder.
        File hold = new File(System.getProperty("java.io.tmpdir"), "reused_data_" + System.currentTimeMillis());
        idata.setVariable(HOLD_FOLDER, hold.getAbsolutePath());
        ArrayList files = RemainFilesHandler.parseRemainPaths(idata.getVariable(GlobalConsts.REUSED_DATA_FILES));
        for (int i = 0; i < files.size(); i++) {
            String name = (String) files.get(i);
            // Entries are appended to the path by plain concatenation, so each must begin with a
            // separator: data path C:\data and entry \conf\a.xml give C:\data\conf\a.xml.
            File src = new File(dataPath + name);
            if (src.isFile()) {
                LogHander.getLogger().println("keep data file: " + src);
                FolderHandler.copyFileToFile(src.getAbsolutePath(), hold.getAbsolutePath() + name);
            }
        }
    }

    public void restoreDataFilesStep2(AutomatedInstallData idata) {
        String holdPath = idata.getVariable(HOLD_FOLDER);
        if (!isReuse(idata) || holdPath == null) {
            return;
        }
        String dataPath = idata.getVariable(GlobalConsts.DATA_PATH);
        ArrayList files = RemainFilesHandler.parseRemainPaths(idata.getVariable(GlobalConsts.REUSED_DATA_FILES));
        for (int i = 0; i < files.size(); i++) {
            String name = (String) files.get(i);
            File kept = new File(holdPath + name);
            if (kept.isFile()) {
                LogHander.getLogger().println("restore data file: " + dataPath + name);
                FolderHandler.copyFileToFile(kept.getAbsolutePath(), dataPath + name, false, true);
            }
        }
        FolderHandler.removeFolder(holdPath);
    }

    private static boolean isReuse(AutomatedInstallData idata) {
        return GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))
                || GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.PRODUCT_OLD_DATA_REUSE));
    }
}
