package jp.co.velralio.xgp.common.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A profile put through ProfileManager is still there, with its authentication types, for the
 * ProfileManager of the next start (the server's serializer is ProfileSerializerOwn).
 */
public class ProfileManagerRestartTest {

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        TestAuthEnvironment.install(tmp.getRoot());
    }

    @Test
    public void putProfileSurvivesARestart() throws Exception {
        Profile profile = ProfileManager.INSTANCE.createProfile("restart");
        profile.addAuthType("builtin");
        profile.setDisplayName("kept");
        profile.commit();

        // as at the next start: a new manager loads the profiles through a new serializer
        Method start = ProfileManager.class.getDeclaredMethod("createInstance");
        // createInstance is not public. Invoked on null as a static method, it builds a manager
        // apart from INSTANCE, which has to load the committed profile on its own.
        start.setAccessible(true);
        Profile loaded = ((ProfileManager) start.invoke(null)).getProfile("restart");

        assertArrayEquals(new String[] { "builtin" }, loaded.getAuthTypes());
        assertEquals("kept", loaded.getDisplayName());
        // The profile is removed through INSTANCE, the manager other tests in this JVM share.
        ProfileManager.INSTANCE.deleteProfile("restart");
    }
}
