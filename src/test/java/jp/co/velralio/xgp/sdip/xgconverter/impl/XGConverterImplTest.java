/*
 * Runs XGConverterImpl.convert on two temporary folders, then reads a FlowSetting.xml back to
 * check that it now says version 1.2. One folder is an install folder holding a copy of
 * install/etc/XGConverter; the other is a data folder seeded with FlowSetting.xml files. The
 * xgp.installPath system property is global to the JVM, so setUp saves it, convert points it at
 * the temporary install, and tearDown puts the old value back. Each test makes its data folder,
 * writes its projects with writeFlowSetting, then calls convert once. convert creates the install
 * folder with newFolder, and a second call would fail on the name that already exists.
 */
package jp.co.velralio.xgp.sdip.xgconverter.impl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer's conversion (XGConverterImpl.convert(params, installPath, dataPath)) on the
 * route shipped in install/etc/XGConverter: 1.1 server to 1.2 server, which rewrites each
 * project's FlowSetting.xml in the data store.
 */
public class XGConverterImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the value of xgp.installPath from before the test, or null when it was unset.
     */
    private String oldInstallPath;

    @Before
    public void setUp() {
        oldInstallPath = System.getProperty("xgp.installPath");
    }

    @After
    public void tearDown() {
        // System.setProperty throws on a null value, so a property that was unset is cleared
        // instead.
        if (oldInstallPath == null) {
            System.clearProperty("xgp.installPath");
        } else {
            System.setProperty("xgp.installPath", oldInstallPath);
        }
    }

    @Test
    public void convertsProjectFlowSettingFrom11To12() throws Exception {
        File data = tmp.newFolder("data");
        // The id is only a folder name under DataStore/DistSetting/Project. The attribute text
        // goes right after the element name, which is why it starts with a space.
        File flow = writeFlowSetting(data, "6f1c1d3e-8a0b-4c1e-9d5a-2b7f3c4d5e6f", " version=\"1.1\"");

        convert(data);

        String converted = new String(Files.readAllBytes(flow.toPath()), StandardCharsets.UTF_8);
        // The converted text is the assertion message, so a failure shows the whole file.
        assertTrue(converted, converted.contains("version=\"1.2\""));
    }

    /** A project whose FlowSetting.xml has no version attribute does not stop the others. */
    @Test
    public void flowSettingWithoutVersionDoesNotStopTheConversion() throws Exception {
        File data = tmp.newFolder("data");
        // This project's FlowSetting has no version attribute. The other project's FlowSetting,
        // written next, must still be converted.
        writeFlowSetting(data, "0a1b2c3d-0000-4000-8000-000000000001", "");
        File flow = writeFlowSetting(data, "0a1b2c3d-0000-4000-8000-000000000002", " version=\"1.1\"");

        convert(data);

        String converted = new String(Files.readAllBytes(flow.toPath()), StandardCharsets.UTF_8);
        assertTrue(converted, converted.contains("version=\"1.2\""));
    }

    /** Writes a project's FlowSetting.xml, with the given attributes, into the data store. */
    private static File writeFlowSetting(File data, String projectId, String attributes) throws Exception {
        // Builds DataStore/DistSetting/Project/<id>/FlowSetting.xml under the data folder. mkdirs
        // creates the missing folders so that Files.write can create the file.
        File flow = new File(data, "DataStore/DistSetting/Project/" + projectId + "/FlowSetting.xml");
        flow.getParentFile().mkdirs();
        // The file holds an XML declaration and one empty FlowSetting element. For example, the
        // attributes " version=\"1.1\"" give <FlowSetting version="1.1"/>.
        Files.write(flow.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FlowSetting" + attributes + "/>\n")
                .getBytes(StandardCharsets.UTF_8));
        return flow;
    }

    /** Runs the shipped route, 1.1 server to 1.2 server, on the data folder. */
    private void convert(File data) throws Exception {
        File install = tmp.newFolder("install");
        // The source path is relative to the working directory, so the test must run from the
        // folder that holds install/.
        FileUtils.copyDirectory(new File("install/etc/XGConverter"), new File(install, "etc/XGConverter"));
        // The same temporary install folder goes into the property and into convert's second
        // argument.
        System.setProperty("xgp.installPath", install.getAbsolutePath());

        // The map is raw, with XGConverterConsts keys and string values. Source and destination
        // each get a major version, a minor version and a grade: here 1.1 / 0.0 / server to 1.2 /
        // 0.0 / server, with region dom.
        Map params = new HashMap();
        params.put(XGConverterConsts.REGION, "dom");
        params.put(XGConverterConsts.SRC_MAJOR_VERSION, "1.1");
        params.put(XGConverterConsts.SRC_MINOR_VERSION, "0.0");
        params.put(XGConverterConsts.SRC_GRADE, "server");
        params.put(XGConverterConsts.DEST_MAJOR_VERSION, "1.2");
        params.put(XGConverterConsts.DEST_MINOR_VERSION, "0.0");
        params.put(XGConverterConsts.DEST_GRADE, "server");
        new XGConverterImpl().convert(params, install.getAbsolutePath(), data.getAbsolutePath());
    }
}
