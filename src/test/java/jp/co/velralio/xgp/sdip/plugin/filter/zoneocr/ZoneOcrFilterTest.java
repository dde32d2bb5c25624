package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZoneOcrFilter asks for its licence before it runs the OCR tool; with no licence the job is
 * stopped, even under the "ignore" error policy. Its form list runs the tool, for which a shell
 * script stands in here.
 */
public class ZoneOcrFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The install folder of the OCR tool; Cmd fixes its path once, when it is first used. */
    @ClassRule
    public static TemporaryFolder tools = new TemporaryFolder();

    @Test
    public void unlicensedOcrStopsTheJob() throws Exception {
        System.setProperty("xgp.installPath", tmp.newFolder("install").getAbsolutePath() + "/");
        DocumentHandler doc = TestPluginEnvironment.onePageDocument(tmp, "job-ocr");

        Map params = new HashMap();
        params.put(Consts.PARAM_FORMID, "invoice");
        params.put(Consts.PARAM_POLICY, Consts.POLICY_IGNORE);
        params.put(Consts.PARAM_SECTION_NO, "1");

        FilterPluginInterface plugin = new ZoneOcrFilter();
        plugin.initialize(FilterPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);
        assertEquals(7, result.getInstruction());
        assertEquals("error", doc.getPropertyByString("basic", Consts.PROP_ZONEERR_TAG));
    }

    /** A blank line from the tool is passed over; the forms after it are still listed. */
    @Test
    public void formListSkipsABlankLine() throws Exception {
        List forms = formList("printf '\\ninv\\000Invoice\\n'");
        assertEquals(1, forms.size());
        assertEquals("inv", ((Map) forms.get(0)).get("value"));
        assertEquals("Invoice", ((Map) forms.get(0)).get("label"));
    }

    /** A tool that writes much to its error stream does not hang the form list. */
    @Test(timeout = 20000)
    public void formListWithAMuchTalkingTool() throws Exception {
        List forms = formList("head -c 204800 /dev/zero >&2\nprintf 'inv\\000Invoice\\n'");
        assertEquals(1, forms.size());
        assertEquals("inv", ((Map) forms.get(0)).get("value"));
    }

    /** Puts a shell script in the place of the OCR tool and asks the filter for its form list. */
    private List formList(String script) throws Exception {
        File dir = new File(tools.getRoot(), Consts.PATH_LIB_ZOCR);
        dir.mkdirs();
        File tool = new File(dir, "ZoneOcrTool.exe");
        Files.write(tool.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes(StandardCharsets.US_ASCII));
        tool.setExecutable(true);
        System.setProperty("xgp.installPath", tools.getRoot().getAbsolutePath() + "/");
        UIEventResult ui = (UIEventResult) new ZoneOcrFilter().uiEvent(
                "", "formList", "onInit", new HashMap(), null, null, "en");
        return (List) ui.getResult();
    }
}
