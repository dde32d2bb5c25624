/*
 * Builds the plug-in sync files from a temporary install folder and data folder, then checks what
 * the devices would receive. The test writes a licence file that lists one feature and a minimal
 * filter settings file. It runs cleanWorkDir before create and reads the output from the
 * tmp/PluginSync/Conf folder under the data path.
 */
package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in sync files a server makes for its devices.
 */
public class PluginDeliveryUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("xgp.installPath");
        System.clearProperty("xgp.dataPath");
    }

    @Test
    public void unlicensedFeatureIsLeftOutOfActivationStatus() throws Exception {
        File install = tmp.newFolder("install");
        File data = tmp.newFolder("data");
        // The tmp folder under the data path is created here, before create runs.
        new File(data, "tmp").mkdir();
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        System.setProperty("xgp.dataPath", data.getAbsolutePath() + "/");
        // The feature and version sections use CRLF line ends; the feature named in them must not
        // appear in the activation status.
        FileUtils.writeStringToFile(new File(install, "plugin_installer/opt1/RLicAct.inf"),
                "[Feature]\r\nGSNX-WKR=Kerberos\r\n[Version]\r\nGSNX-WKR=1.0\r\n", "UTF-8");
        FileUtils.writeStringToFile(new File(install, "FilterPlugins.dicon"), "<components/>", "UTF-8");

        PluginDeliveryUtility.cleanWorkDir();
        PluginDeliveryUtility.create();

        File conf = new File(data, "tmp/PluginSync/Conf");
        String activation = FileUtils.readFileToString(new File(conf, "activation-status.xml"), "UTF-8");
        assertTrue(activation.contains("Activation"));
        // The failure message carries the whole file, so any unexpected entry can be seen.
        assertFalse("refused feature listed: " + activation, activation.contains("GSNX-WKR"));
        // the settings the devices apply are in the sync folder
        assertTrue(new File(conf, "FilterPlugins.dicon").isFile());
    }
}
