package jp.co.velralio.xgp.sdip.plugin.sdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.DataStoreManagerImpl;
import jp.co.velralio.xgp.common.datastore.accessor.FSAccessor;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationSchema;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManagerImpl;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;

import org.junit.rules.TemporaryFolder;

/**
 * What the server's container hands the plug-ins, for the plug-in tests: the install and data
 * folders (system properties), a GlobalConfiguration held in a map with the plug-in home and data
 * folders set, and the named instances that InstanceProvider serves.
 */
public final class TestPluginEnvironment {

    /** InstanceProvider keeps weak references only; the instances are held here. */
    private static final List held = new ArrayList();
    /**
     * Parallel to held: names.get(i) is the name of held.get(i).
     */
    private static final List names = new ArrayList();

    /**
     * Static helpers only; no instances.
     */
    private TestPluginEnvironment() {
    }

    /** Sets up the folders and serves a fresh configuration as "GlobalConfiguration". */
    public static GlobalConfiguration install(File installDir, File dataDir) {
        // Both paths are set with a trailing "/".
        System.setProperty("xgp.installPath", installDir.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", dataDir.getAbsolutePath() + "/");
        GlobalConfiguration gc = new MapConfiguration();
        gc.setString("PluginSDKForJava.base_home_folder", "plugins");
        gc.setString("PluginSDKForJava.base_data_folder", "plugins");
        // Instances served for an earlier test are dropped, so each install starts with only the
        // configuration.
        names.clear();
        held.clear();
        serve("GlobalConfiguration", gc);
        return gc;
    }

    /** Serves one more named instance through InstanceProvider. */
    public static void serve(String name, Object instance) {
        names.add(name);
        held.add(instance);
        // The whole lists go to a new InstanceProvider on every call, so earlier names stay served
        // beside the new one.
        InstanceProvider provider = new InstanceProvider();
        provider.setInstanceNames(names);
        provider.setInstances(held);
    }

    /** A distribution setting manager as the container builds it, on the install and data folders. */
    public static DistSettingManagerImpl distSettingManager(GlobalConfiguration gc) {
        // These keys are written into gc itself; data info and attached files share the folder
        // "ds".
        gc.setString("dist-setting.dataStoreSettingsFilePath", "conf/ds.xml");
        gc.setString("data-store.datainfo_basefolderpath", "ds");
        gc.setString("data-store.attachedfiles_basefolderpath", "ds");
        // The data store is named "DistSetting" and reads files through an FSAccessor on the same
        // configuration.
        return new DistSettingManagerImpl(new DataStoreManagerImpl("DistSetting", new FSAccessor(gc), gc), gc);
    }

    /** A setting of the test peers: the system property, else the environment variable. */
    public static String setting(String name) {
        // A system property wins over the environment variable; null when neither is set.
        String value = System.getProperty(name);
        return (null != value) ? value : System.getenv(name);
    }

    /** A one-page document ("page1.tif", reading "scanned page") in the folder "work" of tmp. */
    public static DocumentHandler onePageDocument(TemporaryFolder tmp, String jobId) throws Exception {
        File page = tmp.newFile("page1.tif");
        // Written as US-ASCII, so the WebDAV test compares the download with US-ASCII.
        Files.write(page.toPath(), "scanned page".getBytes(StandardCharsets.US_ASCII));
        // TemporaryFolder refuses an existing file or folder, so this works once per tmp: a second
        // call for the same rule throws.
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", jobId);
        return doc;
    }

    /** A start point (or the setting dialog's values) at url, logged in as user (ToFtp, ToWebdav). */
    public static Map startPoint(String url, String user, String password) {
        Map startPoint = new HashMap();
        startPoint.put("url", url);
        // Logs in with the given user and password rather than the device user's.
        startPoint.put("authMode", "proxyUser");
        startPoint.put("userName", user);
        startPoint.put("password", password);
        return startPoint;
    }

    /**
     * Runs a one-page document through an output plug-in (ToFtp, ToWebdav) to the start point at url,
     * logged in as user; returns its name.
     */
    public static String deliver(OutputPluginInterface plugin, TemporaryFolder tmp, String jobId, String url,
            String user, String password) throws Exception {
        // The nanoTime suffix keeps names apart between runs against the same server.
        String name = "scan" + System.nanoTime();
        DocumentHandler doc = onePageDocument(tmp, jobId);
        doc.addProperty("basic", "name", name);

        Map startPoint = startPoint(url, user, password);
        startPoint.put("displayName", "test server");
        startPoint.put("encoding", "UTF-8");
        // No sub-folder, so the file lands directly under url, where ToWebdavTest fetches it.
        startPoint.put("createSubFolder", "0");
        List startPoints = new ArrayList();
        startPoints.add(startPoint);
        Map params = new HashMap();
        params.put("startPoints", startPoints);
        // The target is the start point's own url, in a list the plug-in may change.
        params.put("targetFolders", new ArrayList(Arrays.asList(new String[] {url})));

        plugin.initialize(OutputPluginInterface.INITIALIZE_MODE_GLOBAL);
        ExecuteResult result = (ExecuteResult) plugin.execute(doc, params, null, 0);
        // Any other instruction fails here, before the name is returned.
        assertEquals(1, result.getInstruction());
        return name;
    }

    /** GlobalConfiguration held in a map. */
    public static final class MapConfiguration implements GlobalConfiguration {
        /**
         * Booleans and longs are stored as strings and parsed on read; string arrays are stored as
         * arrays.
         */
        private final Map values = new HashMap();

        public void clear() { values.clear(); }
        public void clearProperty(String key) { values.remove(key); }
        public String getType(String key) { return null; }
        public String getString(String key) { return (String) values.get(key); }
        /**
         * The default applies only to an absent key; a key mapped to null yields null.
         */
        public String getString(String key, String def) { return values.containsKey(key) ? getString(key) : def; }
        /**
         * Anything but "true", ignoring case, including an absent key, reads as false.
         */
        public boolean getBoolean(String key) { return Boolean.valueOf(getString(key)).booleanValue(); }
        public boolean getBoolean(String key, boolean def) { return values.containsKey(key) ? getBoolean(key) : def; }
        /**
         * A missing or non-numeric value throws NumberFormatException.
         */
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
        /**
         * Always empty, whatever the prefix.
         */
        public String[] getKeys(String prefix) { return new String[0]; }
        public String[] getKeys() { return (String[]) values.keySet().toArray(new String[0]); }
        public boolean isEmpty() { return values.isEmpty(); }
    }
}
