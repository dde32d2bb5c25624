package jp.co.velralio.xgp.sdip.plugin.filter.flowredirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManagerImpl;
import jp.co.velralio.xgp.sdip.distsetting.Group;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FlowRedirector, as the filter manager calls it, finds the project whose short ID a document
 * property holds, prepares its flow and distribution data, and refuses a target whose own flow
 * would redirect again; an unknown short ID is refused too.
 */
public class FlowRedirectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DistSetting distSetting;

    private File pluginTmp;

    private DocumentHandler prepare(String flowOfTarget) throws Exception {
        File data = tmp.newFolder("data");
        DistSettingManagerImpl manager = TestPluginEnvironment.distSettingManager(
                TestPluginEnvironment.install(new File("install"), data));
        TestPluginEnvironment.serve("DistSettingManager", manager);
        distSetting = manager.createDistSetting();
        pluginTmp = new File(data, "plugins/" + FlowRedirector.pluginID + "/tmp");

        Group group = new Group();
        distSetting.addItem(group, null);
        Project project = new Project();
        project.setName("Archive", "en_US");
        project.setProjectType("oneAction");
        project.setFileStream(new ByteArrayInputStream(flowOfTarget.getBytes(StandardCharsets.UTF_8)),
                SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING);
        distSetting.addItem(project, group.getDataID());
        project = (Project) distSetting.getItem(project.getDataID());

        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Collections.EMPTY_LIST, DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-redirect");
        doc.addProperty("basic", "route", project.getShortID());
        return doc;
    }

    private static int run(DocumentHandler doc) {
        Map params = new HashMap();
        params.put(FlowRedirector.PARAM_PROJECT_DOC_PROPERTY, "route");
        try {
            new FlowRedirector().execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);
            fail("redirected");
            return 0;
        } catch (PluginException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void targetThatRedirectsAgainIsRefused() throws Exception {
        DocumentHandler doc = prepare("<root><flow><plugin id=\"@FlowRedirector\" index=\"1\"/></flow></root>");
        assertEquals(53150005, run(doc));
        // the prepared flow and distribution data are removed again
        assertEquals(0, pluginTmp.list().length);
    }

    @Test
    public void unknownShortIdIsRefused() throws Exception {
        DocumentHandler doc = prepare("<root><flow/></root>");
        doc.deleteProperty("basic", "route");
        doc.addProperty("basic", "route", "P999");
        assertEquals(53150003, run(doc));
    }
}
