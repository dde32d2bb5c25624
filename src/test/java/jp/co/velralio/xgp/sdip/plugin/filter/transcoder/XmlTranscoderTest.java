/*
 * Runs XmlTranscoder against a real distribution-setting store. The transform helper installs the
 * plug-in environment, serves a DistSettingManager and creates a group with a project under it. It
 * stores a stylesheet in DataStorage under an id built from the project's data ID, then runs the
 * filter on a property-only document and returns the single section it adds. Two tests feed
 * stylesheet bodies through that helper; a third drives the setting screen's import dialog, which
 * copies a picked file into the configured tmp folder.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import jp.co.velralio.xgp.sdip.plugin.sdk.DataStorage;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XmlTranscoder applies the uploaded stylesheet (a file of the project that holds the plug-in's
 * settings, named by its DataStorage id in "uploadedFiles") to the document's properties and adds
 * the result as a new section, as the filter manager calls it.
 */
public class XmlTranscoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stylesheetResultIsAddedAsSection() throws Exception {
        // normalize-space(.) on the root gives all the text of the property XML with whitespace
        // collapsed, so the customer value ACME-42 lands inside summary. The (?s) flag lets .*
        // cross the line breaks of the section file.
        String out = transform("<xsl:value-of select=\"normalize-space(.)\"/>");
        assertTrue(out, out.matches("(?s).*<summary>[^<]*ACME-42[^<]*</summary>.*"));
    }

    @Test
    public void stylesheetReadsNoOtherFile() throws Exception {
        File other = tmp.newFile("other.xml");
        Files.write(other.toPath(), "<other>OTHER-FILE</other>".getBytes(StandardCharsets.UTF_8));
        // document() is pointed at the file URI of other.xml; the test passes only if that file's
        // text does not reach the output.
        String out = transform("<xsl:value-of select=\"document('" + other.toURI() + "')\"/>");
        assertFalse(out, out.contains("OTHER-FILE"));
    }

    /** Runs the uploaded stylesheet whose root template writes summary around the given body; returns the section. */
    private String transform(String body) throws Exception {
        DistSettingManagerImpl manager = TestPluginEnvironment.distSettingManager(
                TestPluginEnvironment.install(new File("install"), tmp.newFolder("data")));
        // The same manager is served under the name "DistSettingManager" and then filled below, so
        // the project that holds the stylesheet exists in the settings the plug-in runs against.
        TestPluginEnvironment.serve("DistSettingManager", manager);
        DistSetting distSetting = manager.createDistSetting();
        Group group = new Group();
        distSetting.addItem(group, null);
        Project project = new Project();
        distSetting.addItem(project, group.getDataID());
        // The id is the project's data ID, then "@", then the file name; the same id is later
        // passed in uploadedFiles.
        String xslId = project.getDataID() + "@summary.xsl";
        assertTrue(DataStorage.setDataByID(xslId, new ByteArrayInputStream(("<xsl:stylesheet version=\"1.0\""
                + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\"><summary>"
                + body + "</summary></xsl:template></xsl:stylesheet>")
                .getBytes(StandardCharsets.UTF_8))));

        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Collections.EMPTY_LIST, DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-xslt");
        doc.addProperty("basic", "customer", "ACME-42");

        Map params = new HashMap();
        params.put("uploadedFiles", Collections.singletonList(xslId));
        params.put("fileName", "summary");
        params.put("target", "documentProperty");

        FilterPluginInterface plugin = new XmlTranscoder();
        plugin.initialize(FilterPluginInterface.INITIALIZE_MODE_GLOBAL);
        plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);

        // The document was created with no pages, so the one section expected here is the
        // transform output, read from its primary file.
        assertEquals(1, doc.getSectionCount());
        return new String(Files.readAllBytes(new File(doc.getFilePath(1, DhConsts.PRIMARY)).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void pickedStylesheetIsStored() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "tmp").mkdir();
        // The tmp-folder path is given as the relative "tmp", and the test expects the picked file
        // under the data folder's tmp, which is created beforehand.
        TestPluginEnvironment.install(new File("install"), data).setString("file-service.tmp-folder-path", "tmp");
        File xsl = tmp.newFile("picked.xsl");
        Files.write(xsl.toPath(), "<xsl/>".getBytes(StandardCharsets.UTF_8));
        Map params = new HashMap();
        params.put("selectedFiles", Collections.singletonList(xsl.getAbsolutePath()));

        assertTrue(new XmlTranscoder().uiEvent("XmlTranscoderService_setting", "import_adddlg", "onClick", params,
                null, null, null).isSuccess());
        assertTrue(new File(data, "tmp/picked.xsl").isFile());
    }
}
