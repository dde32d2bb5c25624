/*
 * Exercises UIEventInMFP's file-format handler on a repaint of the black-and-white format box. The
 * static plug-in state and the handler's data_list are set first. The handler then gets a values
 * map whose "_before" entry holds the earlier selection and its candidate list, and it must return
 * one item per candidate with the stored one selected.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The scan-setting screen events of the device panel (outside the gsnx edition). */
public class UIEventInMFPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Restoring the black-and-white format box from the _before snapshot lists its candidates. */
    @Test
    public void fileFormatBoxIsRebuiltFromBeforeSnapshot() throws Exception {
        TestPluginEnvironment.install(new File("install"), tmp.newFolder("data"));
        // These ScanSettingPlugin fields are static, so they are set before the handler is built
        // and stay set for later tests in the same JVM.
        ScanSettingPlugin.pluginID = "@ScanSettingPlugin";
        ScanSettingPlugin.is_gsnx_mode = false;
        ScanSettingPlugin.resource = new ResourceMapper();
        UIEventInMFP handler = new UIEventInMFP();
        handler.data_list = new HashMap();
        handler.data_list.put("scanOrgType", Arrays.asList(new String[] {"TEXT_TYPE"}));

        Map before = new HashMap();
        before.put("scanOrgType", "TEXT_TYPE");
        before.put("file_format_bw", "pdf_multi");
        before.put("file_format_bwFilteringCandidates", Arrays.asList(new String[] {"tiff_mmr_multi", "pdf_multi"}));
        Map values = new HashMap();
        values.put("_before", before);

        List items = (List) handler.fileFormatUEInProject("file_format_bw", "onRepaint", values, new HashMap(),
                false, "en_US").getResult();

        assertEquals(2, items.size());
        // Index 1 is "pdf_multi", the stored file_format_bw value and the second entry in the
        // candidate list.
        assertEquals("true", ((Map) items.get(1)).get("selected"));
    }
}
