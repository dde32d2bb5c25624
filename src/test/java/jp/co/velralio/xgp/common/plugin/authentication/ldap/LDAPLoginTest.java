package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.AuthenticatorInfo;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.LDAPPrincipal;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.ProviderManager;
import jp.co.velralio.xgp.common.authentication.SearchResponse;
import jp.co.velralio.xgp.common.authentication.TestAuthEnvironment;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log-in through DefaultAuthenticator with the LDAP provider against a real slapd, on profiles
 * saved through the server's LDAP settings (which check the server as they save). The directory
 * is named by the system property "ldap.test.url" or the environment variable LDAP_TEST_URL
 * (e.g. ldap://127.0.0.1:38990/); it must hold dc=example,dc=com with
 * uid=alice,ou=people,dc=example,dc=com (password "alicepw", mail alice@example.com). Skipped when neither is set.
 */
public class LDAPLoginTest {

    private static final String BASE = "dc=example,dc=com";

    private static final String ALICE = "uid=alice,ou=people," + BASE;

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    private static String url;

    @BeforeClass
    public static void setUpProfiles() throws Exception {
        // The system property takes precedence; the environment variable is only the fallback.
        url = System.getProperty("ldap.test.url", System.getenv("LDAP_TEST_URL"));
        // An assumption failing in @BeforeClass skips every test in the class.
        Assume.assumeTrue("no slapd given (ldap.test.url / LDAP_TEST_URL)", null != url && 0 < url.length());
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // The environment must be installed before ConfigurationHolder is used below.
        TestAuthEnvironment.install(tmp.getRoot());
        // one configuration per JVM: the providers are named on the one in force
        ConfigurationHolder.getConfig().setStringArray("Authentication.providers", new String[] {
            LDAPProvider.class.getName(),
            "jp.co.velralio.xgp.common.authentication.impl.PassoireProvider",
            "jp.co.velralio.xgp.common.authentication.impl.BuiltinAdminProvider" });
        // The provider list set just above takes effect only once ProviderManager is built anew.
        resetProviderManager();

        URI server = new URI(url);
        Map settings = new HashMap();
        // If the URL names no port, URI.getPort gives -1 and "-1" is saved as the port.
        settings.put("server", server.getHost());
        settings.put("port", String.valueOf(server.getPort()));
        settings.put("security", "none");
        settings.put("base_dn", BASE);
        settings.put("scope", "2");
        settings.put("user_dn", "user_dn_affix");
        // In the affix mode the DN is prefix + user + suffix: "alice" gives
        // uid=alice,ou=people,dc=example,dc=com, which is ALICE.
        settings.put("prefix", "uid=");
        settings.put("suffix", ",ou=people," + BASE);
        settings.put("user_objclass", "inetOrgPerson");
        settings.put("user_name", "uid");
        createProfile("ldap-direct", settings);

        // an optional "passoire" entry (passes anyone), then the LDAP check as a required group
        createProfile("ldap-group", settings);
        Profile group = ProfileManager.INSTANCE.getProfile("ldap-group");
        group.setAuthTypes(new Profile.AuthSequenceEntry[] {
            new Profile.SingleEntry("passoire", false),
            new Profile.GroupEntry(new Profile.SingleEntry[] { new Profile.SingleEntry("LDAP", true) }, true) });
        group.commit();

        // The shared map is changed only after the first two profiles are saved, so only
        // ldap-lookup uses lookup mode.
        settings.put("user_dn", "user_dn_ldap_lookup");
        settings.put("proxy_search_filter", "(uid=^)");
        createProfile("ldap-lookup", settings);
    }

    /** As the settings screen saves a profile: through the LDAP wrapper's manipulator. */
    private static void createProfile(String id, Map settings) throws Exception {
        Profile profile = ProfileManager.INSTANCE.createProfile(id);
        profile.addAuthType("LDAP");
        // The full name is needed because this package has its own LDAPProvider. The manipulator
        // checks the server as it saves, so an unreachable slapd fails the setup here.
        new jp.co.velralio.xgp.sdip.plugin.authentication.ldap.LDAPProvider()
            .getManipulator(profile, "XG2020+", "en").setProperties(settings);
        profile.commit();
    }

    @AfterClass
    public static void removeProfiles() throws Exception {
        // url is null only when the setup was skipped before any profile was created.
        if (null != url) {
            ProfileManager.INSTANCE.deleteProfile("ldap-direct");
            ProfileManager.INSTANCE.deleteProfile("ldap-group");
            ProfileManager.INSTANCE.deleteProfile("ldap-lookup");
            // Reset again so later classes in the JVM build ProviderManager from their own
            // provider list.
            resetProviderManager();
        }
    }

    /** ProviderManager reads the provider list once; let it read the list set above. */
    private static void resetProviderManager() throws Exception {
        // This reaches the private static field by name; renaming it makes this throw
        // NoSuchFieldException.
        Field f = ProviderManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static Subject login(String profileId, String user, String password) throws LoginException {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.setProfileID(profileId);
        return new DefaultAuthenticator().login(info, user, password, null, new HashMap());
    }

    @Test
    public void rightPasswordBindsTheUser() throws Exception {
        Subject subject = login("ldap-direct", "alice", "alicepw");

        Set principals = subject.getPrincipals(LDAPPrincipal.class);
        assertEquals(1, principals.size());
        assertEquals(ALICE, ((LDAPPrincipal) principals.iterator().next()).getName());
        AuthenticatedInfo info = AuthenticatedInfo.retrieveInstance(subject);
        assertNotNull(info);
        assertEquals("ldap-direct", info.getProfileId());
        // The log-in password is kept in the AuthenticatedInfo and read back from it.
        assertEquals("alicepw", info.getPassword(null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        assertWrongPasswordRefused("ldap-direct");
    }

    private void assertWrongPasswordRefused(String profileId) {
        try {
            login(profileId, "alice", "wrong");
            fail("logged in with a wrong password");
        } catch (LoginException expected) {
            // the directory refused the bind
        }
    }

    /** After the log-in, the directory tool of the profile reads the user's entry as that user. */
    @Test
    public void directoryToolReadsTheLoggedInUsersMail() throws Exception {
        Subject subject = login("ldap-direct", "alice", "alicepw");

        DirectoryTool tool = new DefaultDirectoryToolkit().getDirectoryTool(subject, "LDAP", "ldap-direct");
        try {
            assertEquals("alice@example.com", tool.getUserInfo(subject).get("mail").get());
        } finally {
            // Terminated in finally so the tool is released even when the assertion fails.
            tool.terminate();
        }
    }

    /** A required group after an optional entry decides the log-in. */
    @Test
    public void requiredGroupAfterAnOptionalEntryChecksThePassword() throws Exception {
        // The optional passoire entry passes anyone, so only the required LDAP group can enforce
        // the password.
        assertEquals(1, login("ldap-group", "alice", "alicepw").getPrincipals(LDAPPrincipal.class).size());
        assertWrongPasswordRefused("ldap-group");
    }

    /** Searches that ask for more entries, or an offset, beyond the one matching user. */
    @Test
    public void searchesPastTheLastMatchEndCleanly() throws Exception {
        Subject subject = login("ldap-direct", "alice", "alicepw");

        DirectoryTool tool = new DefaultDirectoryToolkit().getDirectoryTool(subject, "LDAP", "ldap-direct");
        try {
            // Only alice's entry begins with "al", so both searches reach past the last match.
            assertEquals(0, tool.searchEntry("user", "uid", "begin", "al", 5, 1).size());
            SearchResponse page = tool.searchEntry("user", "uid", "begin", "al", 10, null, 5);
            assertEquals(1, page.getResult().size());
            // The single match is also the last, so no further page is reported.
            assertFalse(page.hasMore());
        } finally {
            tool.terminate();
        }
    }

    /** The "user DN by lookup" mode finds the DN by an anonymous search, then binds as it. */
    @Test
    public void lookupModeFindsTheDnAndChecksThePassword() throws Exception {
        Subject subject = login("ldap-lookup", "alice", "alicepw");
        // The DN found by the search must equal the one the affix mode builds.
        assertEquals(ALICE, ((LDAPPrincipal) subject.getPrincipals(LDAPPrincipal.class).iterator().next()).getName());
        try {
            login("ldap-lookup", "alice", "wrong");
            fail("logged in with a wrong password");
        } catch (LoginException expected) {
            // refused
        }
    }
}
