package jp.co.velralio.xgp.common.boot;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.starter.DeviceStarter;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Group;
import jp.co.velralio.xgp.sdip.distsetting.Profile;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The device program, started by its own command in a JVM of its own, loads its project list from
 * the server program started here through /ssa/adapter: the server holds a profile with one
 * project, set up as the admin tool sets it up; the device's settings name the server on loopback,
 * server mode and that profile.
 */
public class DeviceServerLinkTest {

    private static final String PROJECT_NAME = "Scan to folder";

    private File tmp;

    private Process device;

    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.destroy();
            if (!device.waitFor(60, TimeUnit.SECONDS)) {
                device.destroyForcibly();
            }
        }
        ServerMain.stop();
        FileUtils.deleteQuietly(tmp);
        System.setProperties(saved);
    }

    @Test
    public void deviceShowsTheProjectListOfTheServer() throws Exception {
        Assume.assumeTrue("Apache Felix is not on the class path",
                ServiceLoader.load(FrameworkFactory.class).iterator().hasNext());
        tmp = Files.createTempDirectory("link").toFile();

        // the server, from a copy of its install tree
        File serverInstall = new File(tmp, "server/install");
        FileUtils.copyDirectory(new File("install-server"), serverInstall);
        System.setProperty("xgp.webPort", "0");
        System.setProperty("gsnx.type", "server");
        int port = ServerMain.start(serverInstall.getPath(), new File(tmp, "server/data").getPath());

        // a profile with a group holding a one-action project, and the profile's project selector
        DistSetting distSetting = ((DistSettingManager) InstanceProvider.getInstance("DistSettingManager"))
                .createDistSetting();
        Profile profile = new Profile();
        profile.setName("Office profile", "en_US");
        profile.setLogoffTime("60");
        distSetting.addItem(profile, null);
        Group group = new Group();
        group.setName("Office", "en_US");
        distSetting.addItem(group, profile.getDataID());
        Project project = new Project();
        project.setName(PROJECT_NAME, "en_US");
        project.setProjectType("oneAction");
        distSetting.addItem(project, group.getDataID());
        String screens = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><screens>"
                + "<screen id=\"ProjectSelector\"><part id=\"title\" type=\"Label\" label=\"Select a project\"/>"
                + "<navigator id=\"" + profile.getDataID() + "\" type=\"Navigator\">"
                + "<item windowId=\"" + group.getDataID() + "\" type=\"Group\" label=\"Office\"><page><group>"
                + "<part id=\"" + project.getDataID() + "\" type=\"Button\" label=\"" + PROJECT_NAME + "\"/>"
                + "</group></page></item></navigator></screen>"
                + "<screen_data id=\"ProjectSelector\"/></screens>";
        DistSettingUtil util = DistSettingUtil.getInstance();
        util.setScreenXMLFile(parse(screens), SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, profile.getDataID(),
                "en_US");
        // the project's screens (none here) and its plug-in presets (none)
        util.setScreenXMLFile(parse("<screens/>"), SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING,
                project.getDataID(), "en_US");
        util.setXMLFile(new ByteArrayInputStream("<preset><plugins/><metadata/></preset>".getBytes("UTF-8")),
                SDiPConsts.DistSetting.FILE_ID_PLUGIN_PRE_SETTING, project.getDataID(), "en_US");

        // the device's install tree: its settings point at this server, in server mode, with the profile
        File deviceInstall = new File(tmp, "device/install");
        FileUtils.copyDirectory(new File("install"), deviceInstall);
        FileUtils.copyDirectory(new File("009_xletStart/src/main/manifest"),
                new File(tmp, "device/009_xletStart/src/main/manifest"));
        File gc = new File(deviceInstall, "etc/gc-factory.xml");
        String settings = FileUtils.readFileToString(gc, "UTF-8")
                .replace("<ProfileId type=\"String\"></ProfileId>",
                        "<Mode type=\"String\">server</Mode><ProfileId type=\"String\">" + profile.getDataID()
                                + "</ProfileId>")
                .replace("http://127.0.0.1:8080/gsnx", "http://127.0.0.1:" + port + "/gsnx");
        FileUtils.writeStringToFile(gc, settings, "UTF-8");

        // the device program by its own command, in a JVM of its own
        ServerSocket free = new ServerSocket(0);
        int devicePort = free.getLocalPort();
        free.close();
        File log = new File(tmp, "device.log");
        List command = new ArrayList();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // the test JVM's own --add-exports flags (surefire's argLine)
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("--add-exports")) {
                command.add(arg);
            }
        }
        command.add("-Ddevice.http.host=127.0.0.1");
        command.add("-Ddevice.http.port=" + devicePort);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(DeviceStarter.class.getName());
        command.add("4line");
        command.add(deviceInstall.getPath());
        command.add(new File(tmp, "device/work").getPath());
        device = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();

        // the first screen the device shows after its boot screen (DeviceStarter prints the panel's tree)
        String marker = "[DEVICE] panel:";
        long end = System.currentTimeMillis() + 180000;
        String out = "";
        int at = -1;
        int tail = -1;
        while (tail < 0 && System.currentTimeMillis() < end && device.isAlive()) {
            Thread.sleep(500);
            out = FileUtils.readFileToString(log, "UTF-8");
            at = out.indexOf(marker);
            tail = at < 0 ? -1 : out.indexOf("\n\n", at);
        }
        assertTrue(out, tail > 0);
        String shown = out.substring(at, tail + 1);
        assertTrue(out, shown.contains("\"Office\""));
        assertTrue(out, shown.contains("\"" + PROJECT_NAME + "\""));
    }

    private static Document parse(String xml) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        Document doc = new Document();
        doc.parse(parser);
        return doc;
    }
}
