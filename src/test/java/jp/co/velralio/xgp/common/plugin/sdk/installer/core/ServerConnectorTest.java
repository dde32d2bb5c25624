/*
 * Runs the server side of the installer's RMI link inside the test JVM and checks what a client
 * can reach through it. setUp rewrites the shipped remote-invoke.dicon to a free port, writes it
 * under a temporary classes folder, loads its components through EMICImpl, and gives an
 * InstanceProvider the MessageBus under the name "MessageBus". tearDown unexports the
 * RemoteInvoker component. One test reads the delivery status through ServerConnector, with the
 * temporary root as home. The other calls S2RMIConnectorImpl directly for a name the dicon does
 * not list.
 */
package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jp.co.velralio.xgp.common.emic.EMICImpl;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.rmi.RemoteInvokeExporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in installer asks the server for its delivery status over RMI: the server exports what
 * install/classes/remote-invoke.dicon names (loaded by EMIC, on a free loopback port here), and
 * ServerConnector reads the same dicon under its home.
 */
public class ServerConnectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tearDown can find the RemoteInvoker component this instance loaded.
     */
    private EMICImpl emic;
    private MessageBus bus;

    @Before
    public void setUp() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed so the exporter loaded
        // from the dicon can bind that port.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // Only ">1099<", 1099 standing alone as element text, is replaced; 1099 is the usual RMI
        // registry port. For a free port of 53211 it becomes ">53211<".
        String dicon = new String(Files.readAllBytes(new File("install/classes/remote-invoke.dicon").toPath()),
                StandardCharsets.UTF_8).replace(">1099<", ">" + port + "<");
        // The temporary root acts as the home for both connectors, which are given that root and
        // find the dicon in its classes folder.
        File classes = tmp.newFolder("classes");
        File file = new File(classes, "remote-invoke.dicon");
        Files.write(file.toPath(), dicon.getBytes(StandardCharsets.UTF_8));
        emic = new EMICImpl(file.getAbsolutePath());
        emic.init();
        // Loading the components exports RemoteInvoker, which tearDown later unexports.
        emic.loadAllComponents(true);
        bus = new MessageBus();
        InstanceProvider provider = new InstanceProvider();
        provider.setInstanceNames(Arrays.asList(new String[] {"MessageBus"}));
        provider.setInstances(Collections.singletonList(bus));
    }

    /**
     * Without unexporting, the object from one test would stay bound when the next setUp exports
     * again.
     */
    @After
    public void tearDown() {
        ((RemoteInvokeExporter) emic.getComponent("RemoteInvoker")).unexport();
    }

    @Test
    public void readsTheServersSystemStatus() throws Exception {
        String status = ServerConnector.getInstance(tmp.getRoot().getAbsolutePath()).getDeliveryStatus("test");
        assertEquals(bus.getSystemStatus(), status);
    }

    @Test
    public void refusesAComponentTheDiconDoesNotName() throws Exception {
        InstanceProvider provider = new InstanceProvider();
        provider.setInstanceNames(Arrays.asList(new String[] {"MessageBus", "JobController"}));
        // Both names map to the same bus, so an instance exists for "JobController"; only the
        // dicon's list can cause the refusal.
        provider.setInstances(Arrays.asList(new Object[] {bus, bus}));
        try {
            new jp.co.velralio.xgp.common.util.rmi.S2RMIConnectorImpl(tmp.getRoot().getAbsolutePath(), "remote-invoke.dicon")
                    .invokeMethod("JobController", "getSystemStatus", null, null);
            fail("a component not named in the dicon was called");
        } catch (jp.co.velralio.xgp.common.util.rmi.exception.RMIException e) {
            // On failure, the message shows the actual cause.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IllegalArgumentException);
        }
    }
}
