/*
 * Checks DefaultAuthenticator logins against one profile, "builtin", which holds an encrypted
 * administrator password. The class rule's folder and the BeforeClass setup run once, so all tests
 * share the installed configuration and the committed profile. login wraps the call with profile
 * id "builtin" and user "admin". The last test drives ParameterCallbackHandler directly: a first
 * handle call sets the auth type, and a second answers name, password and text callbacks.
 */
package jp.co.velralio.xgp.common.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log-in through DefaultAuthenticator with the default "builtin" provider (JAAS via
 * ConfigurationByGC) on a Map-backed GlobalConfiguration.
 */
public class DefaultAuthenticatorBuiltinTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUpProfile() throws Exception {
        TestAuthEnvironment.install(tmp.getRoot());

        Profile profile = ProfileManager.INSTANCE.createProfile("builtin");
        profile.addAuthType("builtin");
        // The password goes in as UTF-8 bytes through the encrypted setter, and commit stores the
        // profile before any test logs in.
        profile.setEncryptedAuthenticationProperty("builtin", "password", "s3cret".getBytes("UTF-8"));
        profile.commit();
    }

    private static Subject login(String password) throws LoginException {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.setProfileID("builtin");
        // Null and an empty map fill the remaining arguments; a failed check surfaces as
        // LoginException.
        return new DefaultAuthenticator().login(info, "admin", password, null, new HashMap());
    }

    @Test
    public void rightPasswordLogsInTheBuiltinAdministrator() throws Exception {
        Subject subject = login("s3cret");

        assertEquals(1, subject.getPrincipals(BuiltinAdminPrincipal.class).size());
        AuthenticatedInfo info = AuthenticatedInfo.retrieveInstance(subject);
        assertNotNull(info);
        assertEquals("admin", info.getUserName());
        assertEquals("builtin", info.getProfileId());
        // getPassword(null) is expected to give back the plain text "s3cret".
        assertEquals("s3cret", info.getPassword(null));
        // the temporary copy the login ran on is gone again
        assertEquals(1, ProfileManager.INSTANCE.getProfiles().length);
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            login("wrong");
            fail("logged in with a wrong password");
        } catch (LoginException expected) {
            // refused
        }
    }

    /**
     * The directory login modules ask with GSNXNameCallback/GSNXTextInputCallback; the
     * handler DefaultAuthenticator gives them must answer those like Name/TextInputCallback.
     */
    @Test
    public void gsnxCallbacksAreAnsweredByTheParameterHandler() throws Exception {
        Map params = new HashMap();
        // The test expects the domain prompt under auth type LDAP to be answered from this key,
        // the type and the prompt joined by a colon, giving "EXAMPLE".
        params.put("LDAP:domain", "EXAMPLE");
        ParameterCallbackHandler handler = new ParameterCallbackHandler("alice", "pw", null, params);
        // The auth type is handled in a call of its own, before the callbacks whose answers depend
        // on it.
        handler.handle(new Callback[] { new ParameterCallbackHandler.AuthTypeCallback("LDAP") });
        GSNXNameCallback name = new GSNXNameCallback("User name");
        PasswordCallback password = new PasswordCallback("Password", false);
        GSNXTextInputCallback domain = new GSNXTextInputCallback("domain");

        handler.handle(new Callback[] { name, password, domain });

        assertEquals("alice", name.getName());
        assertEquals("pw", new String(password.getPassword()));
        assertEquals("EXAMPLE", domain.getText());
    }
}
