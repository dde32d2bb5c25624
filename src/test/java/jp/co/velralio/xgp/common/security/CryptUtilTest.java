/*
 * Tests CryptUtil's key handling, whose key pair is static state chosen by the xgp.dataPath system
 * property and loaded through prepare(). One test plays two hosts by switching that property, and
 * checks that a key pair is written per data path and kept across switches. It also covers
 * password encryption, the hex conversions, and the key files CryptUtilWrapper writes under the
 * install path with configured passwords. Each test resets the system properties and wrapper
 * configuration it sets, so later tests start clean.
 */
package jp.co.velralio.xgp.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.TestPluginEnvironment;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Key exchange between two hosts (two data paths, two key pairs) and the password encryption.
 */
public class CryptUtilTest {

    /**
     * Fresh folders per test, so one host's saved key pair never carries into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Keeps later tests from resolving CryptUtil's data path to a temporary folder that has
        // already been removed.
        System.clearProperty("xgp.dataPath");
    }

    /**
     * The property must be set before prepare(), so that prepare() works from this host's data
     * path instead of keeping the previous host's key pair.
     */
    private void useHost(File dataPath) throws IOException {
        System.setProperty("xgp.dataPath", dataPath.getAbsolutePath() + "/");
        CryptUtil.prepare();
    }

    @Test
    public void peerEncryptedTextIsDecryptedOnlyByThePeer() throws Exception {
        File serverData = tmp.newFolder("server");
        File deviceData = tmp.newFolder("device");

        // the server publishes its public key as hex, as XGPServlet#getPublicKeyXML does
        useHost(serverData);
        // Kept as hex so the key can be compared after host switches and turned back into bytes
        // with toByteArray.
        String mod = CryptUtil.toHexString(CryptUtil.getPublicModulus());
        String exp = CryptUtil.toHexString(CryptUtil.getPublicExponent());
        assertTrue(new File(serverData, "security/keypair.dat").isFile());

        // the device encrypts a common key with it (ConnectionUtil4Job does the same)
        useHost(deviceData);
        // A second data path gets its own key pair, so the moduli must differ.
        assertFalse(mod.equals(CryptUtil.toHexString(CryptUtil.getPublicModulus())));
        String plain = "0123456789abcdef0123456789abcdef";
        byte[] cipher = CryptUtil.encryptByPeerPublicKey(
                CryptUtil.toByteArray(mod), CryptUtil.toByteArray(exp), plain);
        // Decrypting with the device's own key either throws IOException or gives other text; both
        // pass.
        try {
            assertFalse(plain.equals(CryptUtil.decryptString(cipher)));
        } catch (IOException expected) {
        }

        // the server, with the key pair kept under its data path, decrypts it
        useHost(serverData);
        // The server's key pair is reloaded from its keypair.dat, not made anew, so the modulus
        // matches.
        assertEquals(mod, CryptUtil.toHexString(CryptUtil.getPublicModulus()));
        assertEquals(plain, CryptUtil.decryptString(cipher));

        // longer than one RSA block
        char[] longText = new char[1000];
        Arrays.fill(longText, 'x');
        // A 1000-character text spans several RSA blocks, so the round trip covers block splitting
        // and joining.
        byte[] longCipher = CryptUtil.encryptByPublicKey(new String(longText));
        assertEquals(new String(longText), CryptUtil.decryptString(longCipher));
    }

    @Test
    public void passwordEncryptionNeedsTheSamePassword() throws Exception {
        byte[] data = "smtp-password".getBytes("UTF-8");
        byte[] cipher = CryptUtil.encrypt(data, "key-1".toCharArray());
        assertArrayEquals(data, CryptUtil.decrypt(cipher, "key-1".toCharArray()));
        try {
            // The wrong password may either throw IOException or give different bytes; both pass.
            assertFalse(Arrays.equals(data, CryptUtil.decrypt(cipher, "key-2".toCharArray())));
        } catch (IOException expected) {
        }
        // 0, 15 and -1 cover a leading zero nibble and a negative byte in the hex round trip.
        assertArrayEquals(new byte[] { 0, 15, -1 }, CryptUtil.toByteArray(CryptUtil.toHexString(new byte[] { 0, 15, -1 })));
    }

    /** The key files of the stored data are locked with the passwords set for them. */
    @Test
    public void keyFilesOfStoredDataTakeTheSetPasswords() throws Exception {
        File install = tmp.newFolder("install");
        // The etc folder must exist before the wrapper writes etc/iv.key into it.
        new File(install, "etc").mkdir();
        System.setProperty("xgp.installPath", install.getAbsolutePath() + "/");
        GlobalConfiguration gc = new TestPluginEnvironment.MapConfiguration();
        gc.setString("local.security.key-file.common-key-password", "site-password-1");
        gc.setString("local.security.key-file.iv-password", "site-password-2");
        // The wrapper reads both key-file passwords from this configuration; it is reset to null
        // in the finally block.
        CryptUtilWrapper.setGlobalConfigurationInstance(gc);
        try {
            CryptUtilWrapper.updateCommonKeyForPerpetuatedData();
            // The IV file opens with the iv-password, not the common-key password, and its hex
            // must equal the wrapper's IV.
            byte[] iv = CryptUtil.decrypt(FileUtils.readFileToByteArray(new File(install, "etc/iv.key")),
                    "site-password-2".toCharArray());
            assertEquals(CryptUtilWrapper.getCommonKeyIVForPerpetuatedData(), CryptUtil.toHexString(iv));
        } finally {
            CryptUtilWrapper.setGlobalConfigurationInstance(null);
            System.clearProperty("xgp.installPath");
        }
    }
}
