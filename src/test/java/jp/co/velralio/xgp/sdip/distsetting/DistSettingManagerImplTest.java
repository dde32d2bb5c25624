/*
 * Tests the distribution-setting store on the shipped install folder and a fresh temporary data
 * folder for each test. setUp must set the xgp.installPath and xgp.dataPath system properties
 * before open() builds a manager, since the manager is built on those folders. Items are added
 * under a parent data ID, or null for the top level, and are then read, listed, searched or
 * deleted by their data IDs. One test opens a second manager on the same folders, so its checks
 * read what the first one stored. tearDown clears both properties so later tests start without
 * them.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Distribution settings on the shipped install folder (install/conf/ds.xml) with a temporary
 * data folder.
 */
public class DistSettingManagerImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DistSetting distSetting;

    @Before
    public void setUp() throws Exception {
        // Both paths end in a slash, and both are set before open() so the new manager sees them.
        java.lang.System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        java.lang.System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        distSetting = open();
    }

    /** A manager as the container builds it, on the install and data folders. */
    private static DistSetting open() {
        return TestPluginEnvironment.distSettingManager(new TestPluginEnvironment.MapConfiguration())
                .createDistSetting();
    }

    @After
    public void tearDown() {
        // The properties are cleared, not restored, so both are unset after every test whatever
        // they held before.
        java.lang.System.clearProperty("xgp.installPath");
        java.lang.System.clearProperty("xgp.dataPath");
    }

    @Test
    public void projectAddedUnderGroupIsReadBack() throws Exception {
        Group group = new Group();
        group.setName("Sales", "en_US");
        // A null parent puts the group at the top level; its data ID then serves as the project's
        // parent.
        distSetting.addItem(group, null);

        Project project = new Project();
        project.setName("Scan to mail", "en_US");
        project.setProjectType("normal");
        project.setFileStream(new ByteArrayInputStream("<flow/>".getBytes("UTF-8")), "Flow.xml");
        distSetting.addItem(project, group.getDataID());

        // read back through a new manager on the same folders
        distSetting = open();
        Project read = (Project) distSetting.getItem(project.getDataID());
        assertEquals("normal", read.getProjectType());
        assertEquals("Scan to mail", read.getNames().get("en_US"));
        assertEquals("<flow/>", IOUtils.toString(read.getFileStream("Flow.xml"), "UTF-8"));
        // Exactly one project is listed under the group, the one just added.
        assertEquals(Collections.singletonList(project.getDataID()),
                distSetting.getChildrenItemUUIDList(group.getDataID(), DistSettingConsts.ItemType.PROJECT));

        Map condition = new HashMap();
        // The search condition is the en_US name given above, and only this project is expected to
        // match it.
        condition.put(DistSettingConsts.Common_Schema.NAME, "Scan to mail");
        assertEquals(Collections.singletonList(project.getDataID()),
                distSetting.searchItemUUIDList(DistSettingConsts.ItemType.PROJECT, condition));
    }

    @Test
    public void deletingGroupRemovesItsProjects() throws Exception {
        Group group = new Group();
        distSetting.addItem(group, null);
        Project project = new Project();
        distSetting.addItem(project, group.getDataID());

        Map target = new HashMap();
        // Only the group's UUID is named as a target; the checks below expect its project to be
        // deleted with it.
        target.put(DistSettingConsts.Common_Schema.TargetUUID, group.getDataID());
        List targets = new ArrayList();
        targets.add(target);
        distSetting.deleteItems(targets);

        assertTrue(distSetting.getItemUUIDList(DistSettingConsts.ItemType.PROJECT).isEmpty());
        // A deleted ID is expected to throw DistSettingException of type ITEM_NOT_EXIST rather
        // than return null.
        try {
            distSetting.getItem(project.getDataID());
            fail("deleted project still found");
        } catch (DistSettingException e) {
            assertEquals(DistSettingExceptionType.ITEM_NOT_EXIST, e.getType());
        }
    }

    /** The UC input plug-in finds the scanning device by serial: each device comes with its IDs. */
    @Test
    public void devicePropsCarryTheDeviceIds() throws Exception {
        Device device = new Device();
        device.setType("@UCInputPlugin");
        Map attributes = new HashMap();
        attributes.put("serial_code", "000000000000");
        device.addAttributeList(attributes);
        distSetting.addItem(device, null);

        // Only the attribute key is asked for, yet the checks expect the UUID and SHORTID entries
        // in the props as well.
        List keys = Collections.singletonList(DistSettingConsts.Device_Schema.ATTRIBUTE);
        // Props are fetched for devices of type "@UCInputPlugin", and the first entry in the
        // returned list is taken.
        Map props = (Map) distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE, keys, "@UCInputPlugin")
                .get(0);
        assertEquals(device.getDataID(), props.get(DistSettingConsts.Common_Schema.UUID));
        assertEquals(device.getShortID(), props.get(DistSettingConsts.Common_Schema.SHORTID));
        assertEquals(attributes, props.get(DistSettingConsts.Device_Schema.ATTRIBUTE));
    }
}
