/*
 * The class installs the plug-in environment once and serves its distribution setting manager
 * under the name "DistSettingManager". prepare builds a project whose flow is given as text, and a
 * document whose "route" property holds that project's short ID. The success and failure tests
 * drive a real InputManager whose JobController is a proxy that records the jobs handed to it. The
 * refusal tests use run, which expects a PluginException and returns its error code. Afterwards
 * the tests check that the plug-in's temporary folder is empty and that the pages outside the job
 * are left in place.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.flowredirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManagerImpl;
import jp.co.velralio.xgp.sdip.distsetting.Group;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.manager.input.InputManager;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FlowRedirector, as the filter manager calls it, finds the project whose short ID a document
 * property holds, prepares its flow and distribution data and enters the document as a job of the
 * input manager, with its own copy of the pages; it refuses a target whose own flow would redirect
 * again, and an unknown short ID.
 */
public class FlowRedirectorTest {

    /** One data folder a class: the distribution setting utility keeps the first setting it reads. */
    @ClassRule
    public static TemporaryFolder dataTmp = new TemporaryFolder();

    /**
     * This is a per-test folder for job pages and work folders, kept apart from the class-wide
     * data folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The configuration returned by the install, shared by every test and handed to each
     * InputManager.
     */
    private static GlobalConfiguration gc;

    private static DistSettingManagerImpl manager;

    private static File pluginTmp;

    @BeforeClass
    public static void install() throws Exception {
        File data = dataTmp.newFolder("data");
        gc = TestPluginEnvironment.install(new File("install"), data);
        manager = TestPluginEnvironment.distSettingManager(gc);
        TestPluginEnvironment.serve("DistSettingManager", manager);
        // The redirector's own temporary folder under the data folder; the success test and the
        // loop-refusal test require it to be empty afterwards.
        pluginTmp = new File(data, "plugins/" + FlowRedirector.pluginID + "/tmp");
    }

    /**
     * Builds one group holding one one-action project whose flow setting file contains
     * flowOfTarget. It returns a document linked to a single page, with the project's short ID in
     * the basic "route" property.
     */
    private DocumentHandler prepare(String flowOfTarget) throws Exception {
        DistSetting distSetting = manager.createDistSetting();
        Group group = new Group();
        distSetting.addItem(group, null);
        Project project = new Project();
        project.setName("Archive", "en_US");
        project.setProjectType("oneAction");
        project.setFileStream(new ByteArrayInputStream(flowOfTarget.getBytes(StandardCharsets.UTF_8)),
                SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING);
        distSetting.addItem(project, group.getDataID());
        // The project is read back from the setting, and the short ID placed in the document comes
        // from this copy.
        project = (Project) distSetting.getItem(project.getDataID());

        // as the filter manager hands it: the pages linked in the job's folder
        File page = new File(tmp.newFolder("job"), "0001.tif");
        Files.write(page.toPath(), "page 1".getBytes(StandardCharsets.US_ASCII));
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_LINK);
        doc.addProperty("basic", "jobId", "job-redirect");
        doc.addProperty("basic", "route", project.getShortID());
        return doc;
    }

    /**
     * Runs the plug-in in normal mode with "route" as the property to read. If execute returns
     * normally, fail throws, so the return of 0 is never reached.
     */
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
    public void documentGoesOnAsJobOfTarget() throws Exception {
        DocumentHandler doc = prepare("<root><flow><plugin id=\"@ToFolder\" index=\"1\"/></flow></root>");
        doc.addProperty("basic", "generationDate", "20240102T030405Z");
        final List jobs = new ArrayList();
        InputManager input = new InputManager();
        input.setGlobalConfig(gc);
        input.setDistManager(manager);
        // The proxy records the job object passed to putJob and returns null for every method.
        input.setJobControl((JobController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {JobController.class}, (proxy, method, args) -> {
                    if ("putJob".equals(method.getName())) {
                        jobs.add(args[0]);
                    }
                    return null;
                }));
        gc.setString("InputManager.work_path", "work/");
        input.recvMessage("LOCAL_INIT");

        Map params = new HashMap();
        params.put(FlowRedirector.PARAM_PROJECT_DOC_PROPERTY, "route");
        // Unlike the refusals in run, a valid target makes execute return a result, here with
        // instruction 1.
        ExecuteResult result = (ExecuteResult) new FlowRedirector().execute(doc, params, null,
                FilterPluginInterface.MODE_NORMAL);
        assertEquals(1, result.getInstruction());

        // the new job's document.xml names its own copy of the page; this job's page stays
        Job job = (Job) jobs.get(0);
        // Reads the entered job's document.xml, found at the job's path, into a fresh folder so
        // its page paths can be followed.
        DocumentHandler entered = new SimpleDhFactory().createDocumentByXML(tmp.newFolder("read").getPath(),
                job.getPath(), DhConsts.COPY_MODE_LINK);
        assertEquals("page 1", new String(Files.readAllBytes(new File(entered.getFilePath(1, "Primary")).toPath()),
                StandardCharsets.US_ASCII));
        // The redirected document's own page is still a file, so the new job works on a copy
        // rather than a move.
        assertTrue(new File(doc.getFilePath(1, "Primary")).isFile());
        assertEquals(0, pluginTmp.list().length);
    }

    /** Plug-in settings given as XML text are read from that text. */
    @Test
    public void pluginSettingsAreReadFromXmlText() {
        // The settings come from a string, and each plug-in entry comes back as a map of its
        // attributes, keyed here by "id".
        List plugins = new PluginSettingsXmlGetter("<plugins><plugin id=\"@ToFolder\" index=\"1\"/></plugins>")
                .getPluginList();
        assertEquals(1, plugins.size());
        assertEquals("@ToFolder", ((Map) plugins.get(0)).get("id"));
    }

    @Test
    public void documentWithoutDistributionDataFailsInItsOwnFolder() throws Exception {
        // An empty flow, entered straight into the input manager without the redirector, so no
        // distribution data is prepared for it.
        DocumentHandler doc = prepare("<root><flow/></root>");
        final List failed = new ArrayList();
        InputManager input = new InputManager();
        input.setGlobalConfig(gc);
        input.setDistManager(manager);
        input.setJobControl((JobController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {JobController.class}, (proxy, method, args) -> {
                    // Only putFailureJob is recorded, as the folder named by its first argument.
                    if ("putFailureJob".equals(method.getName())) {
                        failed.add(new File((String) args[0]));
                    }
                    return null;
                }));
        gc.setString("InputManager.work_path", "work/");
        input.recvMessage("LOCAL_INIT");
        // This is the folder the work path "work/" names under the data path.
        File work = new File(System.getProperty("xgp.dataPath"), "work");
        // A file of another job in the same work folder must survive the failure, which shows that
        // only the document's own folder is treated as the failure job.
        File otherJobsPage = new File(work.getAbsoluteFile(), "other.tif");
        work.mkdirs();
        Files.write(otherJobsPage.toPath(), "other".getBytes(StandardCharsets.US_ASCII));

        input.entryJob(doc, null, null);

        // the failure job is the document's own folder in the work folder, which keeps the rest
        assertEquals(work.getAbsoluteFile(), ((File) failed.get(0)).getAbsoluteFile().getParentFile());
        assertTrue(otherJobsPage.isFile());
    }

    @Test
    public void targetThatRedirectsAgainIsRefused() throws Exception {
        // The target's flow contains the redirector itself, so following the redirect would
        // redirect again.
        DocumentHandler doc = prepare("<root><flow><plugin id=\"@FlowRedirector\" index=\"1\"/></flow></root>");
        assertEquals(53150005, run(doc));
        // the prepared flow and distribution data are removed again
        assertEquals(0, pluginTmp.list().length);
    }

    @Test
    public void unknownShortIdIsRefused() throws Exception {
        DocumentHandler doc = prepare("<root><flow/></root>");
        doc.deleteProperty("basic", "route");
        // The route is replaced by a short ID that the prepared setting does not hold.
        doc.addProperty("basic", "route", "P999");
        assertEquals(53150003, run(doc));
    }
}
