package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZoneOcrFilter asks for its licence before it runs the OCR tool; with no licence the job is
 * stopped, even under the "ignore" error policy.
 */
public class ZoneOcrFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unlicensedOcrStopsTheJob() throws Exception {
        // A new empty install folder, so the filter finds no licence there.
        System.setProperty("xgp.installPath", tmp.newFolder("install").getAbsolutePath() + "/");
        DocumentHandler doc = TestPluginEnvironment.onePageDocument(tmp, "job-ocr");

        Map params = new HashMap();
        params.put(Consts.PARAM_FORMID, "invoice");
        // The "ignore" policy is set so the test shows the missing licence stops the job anyway.
        params.put(Consts.PARAM_POLICY, Consts.POLICY_IGNORE);
        // The section number is passed as a string.
        params.put(Consts.PARAM_SECTION_NO, "1");

        FilterPluginInterface plugin = new ZoneOcrFilter();
        plugin.initialize(FilterPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);
        // 7 is the instruction for a stopped job; a finished run returns 1 in the other tests.
        assertEquals(7, result.getInstruction());
        // The failure is also recorded on the document under the zone error tag.
        assertEquals("error", doc.getPropertyByString("basic", Consts.PROP_ZONEERR_TAG));
    }
}
