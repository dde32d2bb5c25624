/*
 * Starts an embedded Jetty server with the auth servlet on a free port and posts XML bodies to it
 * over HTTP. A listener registered once for the class stores the subject and values of each login
 * in static fields, which the tests then read. After all tests the listener is removed and the
 * server stopped.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.security.auth.Subject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK auth service over HTTP: AuthServiceServlet hands /Login to LoginRequestProcessor,
 * which passes the user to the registered AuthEventListener.
 */
public class AuthServiceServletTest {

    /**
     * Shared by all tests in the class and started once, in startServer.
     */
    private static Server server;

    private static String base;

    /**
     * The listener sets this on each login; it stays null until a login reaches the listener.
     */
    static Subject loggedIn;

    static Map loggedInValues;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back from the connector
        // after start.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(AuthServiceServlet.class, "/sdkservice/auth/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/sdkservice/auth";
        // Registered after the server is up and before any test posts a login.
        new AuthEventNotification().registListener(new AuthEventListener() {
            public void login(Subject subject, Map values) {
                loggedIn = subject;
                loggedInValues = values;
            }
            public void logout() {
            }
            public void forceLogout() {
            }
        });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        new AuthEventNotification().removeListener();
        server.stop();
    }

    private static HttpURLConnection post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream, or the body cannot be written; the
        // caller gets the response by asking for its code.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return c;
    }

    @Test
    public void loginIsHandedToTheListener() throws Exception {
        HttpURLConnection c = post("/Login", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><subject><principal>"
                + "<type>LDAP</type><userName>alice</userName><password>pw</password>"
                + "<emailAddress>alice@example.com</emailAddress></principal></subject>");

        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the body.
        for (int b; (b = in.read()) >= 0;) {
            body.write(b);
        }
        // The XML reply must carry the result LOGIN_DONE, and the listener must receive the user
        // name and password from the posted principal.
        assertTrue(body.toString("UTF-8").contains("<result>LOGIN_DONE</result>"));
        assertNotNull(loggedIn);
        assertEquals("alice", loggedInValues.get(AuthEventNotification.USER_NAME_ID));
        assertEquals("pw", loggedInValues.get(AuthEventNotification.PASSWORD_ID));
    }

    @Test
    public void unknownPathIsNotFound() throws Exception {
        // A path under the servlet's mapping other than /Login is answered with 404.
        assertEquals(404, post("/Unknown", "<subject/>").getResponseCode());
    }
}
