/*
 * Converts a two-section PluginUI screen with UiSchemaConverter into a screen file in a temporary
 * folder, then builds that file through ScreenManager to check the outcome.
 * TestDeviceEnvironment.install must run once before the test so that ScreenManager has a device
 * to build on. The checks cover the screen id that convert returns, one window part for each
 * section, each control found by its id, the edit box's value showing up as its label attribute,
 * and its pixel position and width.
 */
package jp.co.velralio.xgp.sdip.util.convert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.TestDeviceEnvironment;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A plug-in's PluginUI screen, converted to screen XML, is built by the device UI framework
 * on the panel stand-in with its controls as parts, placed by row and column.
 */
public class UiSchemaConverterTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUpDevice() throws Exception {
        TestDeviceEnvironment.install(tmp.getRoot());
    }

    @Test
    public void convertedPluginScreenBuildsOnTheDevice() throws Exception {
        // The second section's label has no row, column or span attributes, so the test also
        // expects such a control to become a part.
        String pluginUi = "<PluginUI><Screen id=\"FolderSetting\">"
                + "<Section><Set>"
                + "<Label id=\"pathLabel\" label=\"Path\" row=\"0\" column=\"0\" rowspan=\"1\" colspan=\"6\"/>"
                + "<EditBox id=\"path\" isPassword=\"false\" row=\"0\" column=\"6\" rowspan=\"1\" colspan=\"10\">"
                + "<Value>/scan</Value></EditBox>"
                + "</Set></Section>"
                + "<Section><Set>"
                + "<Label id=\"note\" label=\"Files go to the folder\"/>"
                + "</Set></Section>"
                + "</Screen></PluginUI>";
        File out = new File(tmp.getRoot(), "screen/window1.tmp");

        // convert returns the PluginUI screen id, FolderSetting, and changeScreen needs that id to
        // open the written file.
        String screenId = UiSchemaConverter.convert(new ByteArrayInputStream(pluginUi.getBytes("UTF-8")),
                out.getPath(), "folderPlugin", "output", "0");
        assertEquals("FolderSetting", screenId);

        ScreenManager manager = ScreenManager.getInstance();
        Screen screen = manager.changeScreen(out.getPath(), screenId);
        // Each Section is expected as a part named with the screen id, then _window_, then a
        // number counting from 1. Two sections give FolderSetting_window_1 and
        // FolderSetting_window_2.
        assertNotNull(screen.findUIParts("FolderSetting_window_1"));
        assertNotNull(screen.findUIParts("FolderSetting_window_2"));
        assertNotNull(screen.findUIParts("pathLabel"));
        assertNotNull(screen.findUIParts("note"));
        UIParts path = screen.findUIParts("path");
        // The text of the EditBox's Value element is expected in the part's label attribute.
        assertEquals("/scan", path.getAttribute("label"));
        // 16 grid columns on the 800 pixel panel: column 6 starts at 300
        assertEquals(300, path.getRect().getX());
        // At 50 pixels a column, colspan 10 gives 10 × 50 = 500 pixels.
        assertEquals(500, path.getRect().getWidth());
    }
}
