package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.auth.service.AuthContext;
import jp.co.velralio.dsdk.auth.service.AuthPrincipal;
import jp.co.velralio.dsdk.auth.service.AuthSubject;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventListener;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MessageBus receiver joins the device's standard log-in to the SDK auth service: after
 * GLOBAL_INIT a personal log-in on the device reaches the AuthEventListener; after SHUTDOWN
 * it no longer does.
 */
public class StandardAuthInitializerTest {

    static Map loggedInValues;

    static boolean loggedOut;

    @BeforeClass
    public static void setUp() {
        // a device whose auth service, VAS and DSDK versions support the bridge
        System.setProperty("dsdk.auth.service.support", "true");
        System.setProperty("dsdk.vas.version", "8.0");
        System.setProperty("dsdk.dsdk.version", "7.0");
        new AuthEventNotification().registListener(new AuthEventListener() {
            public void login(Subject subject, Map values) {
                loggedInValues = values;
            }
            public void logout() {
                loggedOut = true;
            }
            public void forceLogout() {
            }
        });
    }

    @AfterClass
    public static void tearDown() {
        new AuthEventNotification().removeListener();
    }

    private static void deviceLogin() throws Exception {
        AuthSubject subject = new AuthSubject();
        // type 3: a personal (user) log-in; char code 2: Cp1252
        subject.getPrincipals().add(new AuthPrincipal(3, "alice".getBytes("Cp1252"), (short) 2,
                "alicepw".getBytes("Cp1252"), (short) 2));
        new AuthContext().login(subject, 0);
    }

    @Test
    public void deviceLoginReachesTheListenerBetweenInitAndShutdown() throws Exception {
        StandardAuthInitializer receiver = new StandardAuthInitializer();
        receiver.recvMessage("GLOBAL_INIT");
        try {
            deviceLogin();
            assertEquals("alice", loggedInValues.get(AuthEventNotification.USER_NAME_ID));
            assertEquals("alicepw", loggedInValues.get(AuthEventNotification.PASSWORD_ID));
        } finally {
            receiver.recvMessage("SHUTDOWN");
        }
        loggedInValues = null;
        deviceLogin();
        assertNull(loggedInValues);
    }

    /** A caller outside the auth package forwards an ordinary log-out to the listener. */
    @Test
    public void logoutFromOutsideTheAuthPackageReachesTheListener() throws Exception {
        loggedOut = false;
        assertTrue(new AuthEventNotification().logout());
        assertTrue(loggedOut);
    }
}
