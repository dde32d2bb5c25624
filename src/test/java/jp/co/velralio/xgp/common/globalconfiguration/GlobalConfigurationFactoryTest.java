/*
 * Builds a throwaway install folder holding the shipped gc-config.properties and gc-runtime.xml
 * plus a generated gc-factory.xml, and points the xgp.installPath and xgp.dataPath system
 * properties at it. The single test then works on one GlobalConfiguration through its typed
 * setters and getters and through GlobalConfigStore.refresh and load. It checks that set values
 * are seen through a second getInstance result and survive a write to gc-runtime.xml and a
 * re-read. It also checks that resetting a value to its gc-factory.xml default, or clearing a key,
 * removes it from the runtime file after the next write.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GlobalConfiguration through GlobalConfigurationFactory on an install folder made from the
 * shipped install/etc/gc-*.
 */
public class GlobalConfigurationFactoryTest {

    /**
     * One temporary folder for the whole class, created before makeInstallFolder runs and deleted
     * after clearPaths.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();

    /**
     * The copied etc folder, kept so the test can read gc-runtime.xml back after each refresh.
     */
    private static File etc;

    @BeforeClass
    public static void makeInstallFolder() throws Exception {
        File install = TMP.newFolder("install");
        etc = new File(install, "etc");
        for (String name : new String[] { "gc-config.properties", "gc-runtime.xml" }) {
            // The source path is relative, so it resolves against the working directory, which
            // must contain install/etc.
            FileUtils.copyFile(new File("install/etc", name), new File(etc, name));
        }
        // a factory value, as a product setting file holds it
        FileUtils.writeStringToFile(new File(etc, "gc-factory.xml"),
                "<?xml version='1.0' encoding='UTF-8' ?>\r\n<configuration><job-controller>"
                + "<retry type=\"long\">3</retry></job-controller></configuration>\r\n", "UTF-8");
        // Set only after the files are in place; both paths are given with a trailing slash.
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", TMP.newFolder("data").getAbsolutePath() + "/");
    }

    @AfterClass
    public static void clearPaths() {
        // Cleared so that later test classes in the same JVM do not see paths into this class's
        // deleted folder.
        System.clearProperty("xgp.installPath");
        System.clearProperty("xgp.dataPath");
    }

    @Test
    public void setValuesAreReadBackAndWrittenToTheRuntimeFile() throws Exception {
        GlobalConfiguration gc = GlobalConfigurationFactory.getInstance();
        // The value 3 comes from the gc-factory.xml written in makeInstallFolder.
        assertEquals(3L, gc.getLong("job-controller.retry"));

        gc.setString("local.test.name", "scan & send");
        gc.setBoolean("local.test.enabled", true);
        gc.setLong("job-controller.retry", 5L);
        // The second element contains a comma; the read-back below checks that it stays one
        // element instead of splitting into b and c.
        gc.setStringArray("local.test.servers", new String[] { "a", "b,c" });

        GlobalConfiguration again = GlobalConfigurationFactory.getInstance();
        assertEquals("scan & send", again.getString("local.test.name"));
        assertTrue(again.getBoolean("local.test.enabled"));
        assertEquals(5L, again.getLong("job-controller.retry"));
        assertEquals("b,c", again.getStringArray("local.test.servers")[1]);
        // A key that was never set falls back to the supplied default.
        assertEquals("dflt", again.getString("local.test.absent", "dflt"));

        // the periodic writer's step, then a fresh read of the files
        GlobalConfigStore.refresh();
        String runtime = FileUtils.readFileToString(new File(etc, "gc-runtime.xml"), "UTF-8");
        // The ampersand must appear XML-escaped in the written file; passing runtime as the
        // message prints the whole file on failure.
        assertTrue(runtime, runtime.contains("scan &amp; send"));
        // Re-reads the files, so the values asserted next must come from what refresh wrote.
        GlobalConfigStore.load();
        assertEquals("scan & send", again.getString("local.test.name"));
        assertEquals(5L, again.getLong("job-controller.retry"));

        // setting the factory value again drops the override from the runtime file
        gc.setLong("job-controller.retry", 3L);
        gc.clearProperty("local.test.enabled");
        GlobalConfigStore.refresh();
        GlobalConfigStore.load();
        assertEquals(3L, again.getLong("job-controller.retry"));
        assertFalse(again.containsKey("local.test.enabled"));
        runtime = FileUtils.readFileToString(new File(etc, "gc-runtime.xml"), "UTF-8");
        // Searches the whole file text, so neither the key nor any element named retry may remain.
        assertFalse(runtime, runtime.contains("retry"));
    }
}
