package jp.co.velralio.xgp.sdip.distsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.DataStoreManagerImpl;
import jp.co.velralio.xgp.common.datastore.accessor.FSAccessor;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationSchema;
import jp.co.velralio.xgp.sdip.plugin.sdk.ActivationHandlingByServer;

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
        java.lang.System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        java.lang.System.setProperty("xgp.dataPath", tmp.newFolder("data").getAbsolutePath() + "/");
        distSetting = open();
    }

    /** A manager as the container builds it, on the install and data folders. */
    private static DistSetting open() {
        GlobalConfiguration gc = new MapConfiguration();
        gc.setString("dist-setting.dataStoreSettingsFilePath", "conf/ds.xml");
        gc.setString("data-store.datainfo_basefolderpath", "ds");
        gc.setString("data-store.attachedfiles_basefolderpath", "ds");
        DataStoreManagerImpl dsm = new DataStoreManagerImpl("DistSetting", new FSAccessor(gc), gc);
        return new DistSettingManagerImpl(dsm, gc).createDistSetting();
    }

    @After
    public void tearDown() {
        java.lang.System.clearProperty("xgp.installPath");
        java.lang.System.clearProperty("xgp.dataPath");
    }

    @Test
    public void projectAddedUnderGroupIsReadBack() throws Exception {
        Group group = new Group();
        group.setName("Sales", "en_US");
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
        assertEquals(Collections.singletonList(project.getDataID()),
                distSetting.getChildrenItemUUIDList(group.getDataID(), DistSettingConsts.ItemType.PROJECT));

        Map condition = new HashMap();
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
        target.put(DistSettingConsts.Common_Schema.TargetUUID, group.getDataID());
        List targets = new ArrayList();
        targets.add(target);
        distSetting.deleteItems(targets);

        assertTrue(distSetting.getItemUUIDList(DistSettingConsts.ItemType.PROJECT).isEmpty());
        try {
            distSetting.getItem(project.getDataID());
            fail("deleted project still found");
        } catch (DistSettingException e) {
            assertEquals(DistSettingExceptionType.ITEM_NOT_EXIST, e.getType());
        }
    }

    @Test
    public void licensedFeatureIsRefused() {
        assertFalse(new ActivationHandlingByServer().isActivated("GSNX-WKR", "1.0"));
    }

    /** GlobalConfiguration held in a map. */
    private static final class MapConfiguration implements GlobalConfiguration {
        private final Map values = new HashMap();

        public void clear() { values.clear(); }
        public void clearProperty(String key) { values.remove(key); }
        public String getType(String key) { return null; }
        public String getString(String key) { return (String) values.get(key); }
        public String getString(String key, String def) { return values.containsKey(key) ? getString(key) : def; }
        public boolean getBoolean(String key) { return Boolean.valueOf(getString(key)).booleanValue(); }
        public boolean getBoolean(String key, boolean def) { return values.containsKey(key) ? getBoolean(key) : def; }
        public long getLong(String key) { return Long.parseLong(getString(key)); }
        public long getLong(String key, long def) { return values.containsKey(key) ? getLong(key) : def; }
        public String[] getStringArray(String key) { return (String[]) values.get(key); }
        public String[] getStringArray(String key, String[] def) { return values.containsKey(key) ? getStringArray(key) : def; }
        public Object getUntyped(String key) { return values.get(key); }
        public void setString(String key, String value) { values.put(key, value); }
        public void setBoolean(String key, boolean value) { values.put(key, String.valueOf(value)); }
        public void setLong(String key, long value) { values.put(key, String.valueOf(value)); }
        public void setStringArray(String key, String[] value) { values.put(key, value); }
        public void setUntyped(String key, Object value, GlobalConfigurationSchema type) { values.put(key, value); }
        public boolean containsKey(String key) { return values.containsKey(key); }
        public String[] getKeys(String prefix) { return new String[0]; }
        public String[] getKeys() { return (String[]) values.keySet().toArray(new String[0]); }
        public boolean isEmpty() { return values.isEmpty(); }
    }
}
