package jp.co.velralio.xgp.common.uiframework;

import java.io.File;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;

/**
 * The device for the UI framework tests: the device properties of a large (WVGA) panel, the UI
 * parts' temporary and data folders, the install folder, and the screen manager on the panel.
 */
public final class TestDeviceEnvironment {

    private TestDeviceEnvironment() {
    }

    /** Sets up the device with its temporary and data folders in root. */
    public static void install(File root) {
        System.setProperty("dsdk.dsdk.version", "4.0");
        System.setProperty("dsdk.panel.panelsize", "WVGA");
        System.setProperty("dsdk.function", "MFP");
        System.setProperty("dsdk.function.scan.color", "COLOR");
        System.setProperty("uiparts.tempdir", root.getPath());
        // The trailing "/" is kept because the data path is used with names appended to it.
        System.setProperty("xgp.dataPath", root.getPath() + "/");
        // Resolved against the working directory: the tests run from the project root, where
        // "install" lies.
        UIPartsSystem.getInstance().setInstallPath(new File("install").getAbsolutePath() + "/");
        // The same root serves both folders the manager is given.
        ScreenManager.getInstance().initialize(Frame.getRootFrame(), root.getPath(), root.getPath(), "", "", "");
    }
}
