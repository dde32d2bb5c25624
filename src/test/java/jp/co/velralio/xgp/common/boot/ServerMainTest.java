package jp.co.velralio.xgp.common.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.emic.EMICImpl;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManager;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.security.JettySSL;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.accessor.RpcRequestGetter;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptUtil;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipXMLBinder;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.ToSMTPTest;
import jp.co.velralio.xgp.sdip.ssa.CommonConsts;
import jp.co.velralio.xgp.sdip.ssa.Connector;
import jp.co.velralio.xgp.sdip.ssa.RequestDataCreator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Starts the server program from a copy of install-server on a free port, in this JVM.
 */
public class ServerMainTest {

    private static int port;

    private static File tmp;

    @BeforeClass
    public static void startServer() throws Exception {
        tmp = Files.createTempDirectory("server").toFile();
        File install = new File(tmp, "install");
        FileUtils.copyDirectory(new File("install-server"), install);
        System.setProperty("xgp.webPort", "0");
        System.setProperty("gsnx.type", "server");
        port = ServerMain.start(install.getPath(), new File(tmp, "data").getPath());
        Profile profile = ProfileManager.INSTANCE.createProfile("admin");
        profile.addAuthType("builtin");
        profile.setEncryptedAuthenticationProperty("builtin", "password", "secret".getBytes("UTF-8"));
        profile.commit();
    }

    @AfterClass
    public static void stopServer() {
        ServerMain.stop();
        FileUtils.deleteQuietly(tmp);
    }

    /** The built-in administrator lists the job queue and the failed jobs (reject queue). */
    @Test
    public void jobControllerServiceListsTheQueue() throws Exception {
        String body = post("JobControllerService/list", ADMIN + "<target>normal</target>");
        assertTrue(body, body.contains("<jobs><normal>"));
        body = post("JobControllerService/list", ADMIN + "<target>error</target>");
        assertTrue(body, body.contains("<jobs><normal>"));
    }

    /** The administrator check reads the credentials under the root tag that its caller names. */
    @Test
    public void adminIsFoundUnderTheNamedRootTag() throws Exception {
        Constructor c = Class.forName("jp.co.velralio.xgp.common.pal.AuthHelper").getDeclaredConstructor();
        c.setAccessible(true);
        Object helper = c.newInstance();
        Method m = helper.getClass().getMethod("isAdminByName", String.class, String.class);
        m.setAccessible(true);
        assertEquals(Boolean.TRUE, m.invoke(helper, ADMIN.replace("cred>", "auth>"), "auth"));
    }

    /** A posted system record and a posted job record are read back through the shipped log4j settings. */
    @Test
    public void postedRecordsAreReadBack() throws Exception {
        post("SyslogService/write", "<syslog><level>error</level><componentid>sdipprsc</componentid>"
                + "<error>30200998</error><source>test</source><position>post</position><note>posted record</note></syslog>");
        long now = System.currentTimeMillis();
        post("JoblogService/write", "<joblog><jobid>job-log-1</jobid><status>success</status><type>scan</type>"
                + "<gendate>" + now + "</gendate><regdate>" + now + "</regdate><update>" + now + "</update>"
                + "<user>alice</user><docname>invoice</docname><notify>false</notify></joblog>");
        String syslog = "";
        String joblog = "";
        for (int i = 0; i < 40 && !(syslog.contains("posted record") && joblog.contains("job-log-1")); i++) {
            Thread.sleep(500);
            syslog = post("SyslogService/view", ADMIN + "<locale>en_US</locale>");
            joblog = post("JoblogService/view", ADMIN + "<locale>en_US</locale>");
        }
        assertTrue(syslog, syslog.contains("[127.0.0.1] posted record"));
        assertTrue(joblog, joblog.contains("job-log-1") && joblog.contains("\"alice\""));
    }

    /** A posted detail record's parameter text is read back as the plug-in parameters written to it, and as nothing else. */
    @Test
    public void detailParameterIsReadBackAsWritten() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("targetFolders", new ArrayList<String>(Collections.singletonList("share")));
        params.put("proxyPort", Integer.valueOf(8080));
        assertEquals(params, SdipXMLBinder.deserialize(SdipXMLBinder.serialize(params)));
        assertNull(SdipXMLBinder.deserialize(SdipXMLBinder.serialize(new File("share"))));
        // The subject of a log keeps the credentials a log-in puts in it, and takes in no other class.
        SubjectAgent subject = (SubjectAgent) SdipXMLBinder.deserialize(SdipXMLBinder.serialize(new SubjectAgent(
                false, Collections.emptySet(), Collections.singleton("share"), Collections.emptySet())));
        assertTrue(subject.toSubject().getPublicCredentials().contains("share"));
        assertNull(SdipXMLBinder.deserialize(SdipXMLBinder.serialize(new SubjectAgent(
                false, Collections.emptySet(), Collections.singleton(new File("share")), Collections.emptySet()))));
    }

    /** A job record sent to a device keeps its device name and metadata when the device reads it back. */
    @Test
    public void jobRecordKeepsDeviceNameAndMetadata() throws Exception {
        SdipJobLogInfo info = new SdipJobLogInfo();
        info.setDeviceName("dev1");
        info.setMetadata(Collections.singletonMap("operator", new String[] { "guest" }));
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader(SdipXMLBinder.toXMLString(new StringBuffer(), info).toString()));
        SdipJobLogInfo back = new SdipJobLogInfo();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                SdipXMLBinder.fillInfo(back, parser.getName(), parser.nextText());
            }
        }
        assertEquals("dev1", back.getDeviceName());
        assertEquals("guest", ((String[]) back.getMetadata().get("operator"))[0]);
    }

    /** Resources asked for in a language alone, as the default language setting holds it, come in that language. */
    @Test
    public void languageOnlyLocaleGivesItsResources() {
        assertEquals("ru", ResourceMapper.getResourceBundle("jp.co.velralio.xgp.common.uipartsforxg.font_rmf17w", "ru")
                .getLocale().getLanguage());
    }

    /** The detail of a job that names its user is read back by the administrator, not by a request without log-in. */
    @Test
    public void jobDetailIsGivenToItsReaders() throws Exception {
        long now = System.currentTimeMillis();
        post("JoblogService/write", "<joblog><jobid>job-detail-1</jobid><status>success</status><type>scan</type>"
                + "<gendate>" + now + "</gendate><regdate>" + now + "</regdate><update>" + now + "</update>"
                + "<user>carol</user><cred>carol</cred><notify>false</notify></joblog>"
                + "<detail><jobid>job-detail-1</jobid><gendate>" + now + "</gendate><start>" + now + "</start>"
                + "<end>" + now + "</end><address>carol@example.com</address></detail>");
        String request = "<locale>en_US</locale><epoc>" + now + "</epoc><jobid>job-detail-1</jobid>";
        String detail = "";
        for (int i = 0; i < 40 && !detail.contains("carol@example.com"); i++) {
            Thread.sleep(500);
            detail = post("JoblogService/detail", ADMIN + request);
        }
        assertTrue(detail, detail.contains("carol@example.com"));
        detail = post("JoblogService/detail", request);
        assertTrue(detail, !detail.contains("job-detail-1"));
    }

    /** The administrator lists the key store's confidential files as XML. */
    @Test
    public void confidentialFilesAreListed() throws Exception {
        FileUtils.writeStringToFile(new File(tmp, "data/security/files/client.p12"), "key", "UTF-8");
        String body = post("CertService/list_file", ADMIN);
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        assertEquals("client.p12", doc.getElementsByTagName("file").item(0).getTextContent());
    }

    /** A server key is made in a store whose password is the key store password of the settings. */
    @Test
    public void serverKeyTakesTheKeyStorePasswordSetting() throws Exception {
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        gc.setString("common.security.keystore-password", "changed-pass");
        try {
            java.security.KeyStore empty = java.security.KeyStore.getInstance("JKS");
            empty.load(null, null);
            OutputStream out = new java.io.FileOutputStream(new File(tmp, "install/etc/emptyStore.dat"));
            empty.store(out, "changed-pass".toCharArray());
            out.close();
            JettySSL.create("key0", "CN=server", "RSA", "2048", "false");
            assertTrue(JettySSL.getCSR("key0").length > 0);
        } finally {
            gc.clearProperty("common.security.keystore-password");
        }
    }

    /** A failed job's record makes a notice job that the @ToSMTP plug-in sends to the administrator. */
    @Test
    public void failedJobSendsNotice() throws Exception {
        ToSMTPTest.SmtpSink sink = new ToSMTPTest.SmtpSink();
        sink.start();
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        gc.setString("system-settings.administrator.mail-address", "admin@example.com");
        gc.setBoolean("system-settings.administrator.send-error", true);
        gc.setString("system-settings.administrator.mailserver.SmtpServerAddress", "127.0.0.1");
        gc.setString("system-settings.administrator.mailserver.SmtpServerPort", String.valueOf(sink.port()));
        gc.setLong("tmp.NotificationSetting.notify.maxSpoolSize", 1);

        long now = System.currentTimeMillis();
        post("JoblogService/write", "<joblog><jobid>job-failed-1</jobid><status>error</status><type>scan</type>"
                + "<gendate>" + now + "</gendate><regdate>" + now + "</regdate><update>" + now + "</update>"
                + "<user>bob</user><device>dev1</device><docname>receipt</docname></joblog>");
        sink.join(60000);
        assertEquals(Collections.singletonList("<admin@example.com>"), sink.recipients);
        String message = sink.data.toString();
        String text = new String(Base64.getMimeDecoder().decode(message.substring(message.indexOf("\n\n")).trim()),
                "UTF-8");
        assertTrue(text, text.contains("job-failed-1"));
    }

    /**
     * A backup of every maintenance step lands in the slot folder that UploadTool writes; a profile
     * removed afterwards comes back with its restore.
     */
    @Test
    public void backupIsRestored() throws Exception {
        DistSetting ds = ((DistSettingManager) InstanceProvider.getInstance("DistSettingManager")).createDistSetting();
        jp.co.velralio.xgp.sdip.distsetting.Profile profile = new jp.co.velralio.xgp.sdip.distsetting.Profile();
        ds.addItem(profile, null);
        MaintenanceManager manager = (MaintenanceManager) InstanceProvider.getInstance("MaintenanceManager2");
        Map params = new HashMap();
        params.put(MaintenanceConsts.MAINTENANCE_PARAM_DATAID, "1");
        params.put(MaintenanceConsts.MAINTENANCE_PARAM_DATAINFO, new HashMap());
        assertEquals(MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE,
                maintain(manager, MaintenanceConsts.MAINTENANCE_TYPE_BACKUP, params));
        assertTrue(new File(tmp, "data/DataStore/Maintenance/BackupData/1/xgsdip.zip").isFile());
        // Adding a backup under an id in use is refused and keeps the stored one.
        try {
            manager.addBackupData("1", new ByteArrayInputStream(new byte[0]), new HashMap());
            fail("backup 1 added twice");
        } catch (MaintenanceException expected) {
        }
        assertTrue(new File(tmp, "data/DataStore/Maintenance/BackupData/1/xgsdip.zip").isFile());

        Map target = new HashMap();
        target.put(DistSettingConsts.Common_Schema.TargetUUID, profile.getDataID());
        ds.deleteItems(new java.util.ArrayList(Collections.singletonList(target)));
        params.remove(MaintenanceConsts.MAINTENANCE_PARAM_DATAINFO);
        assertEquals(MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE,
                maintain(manager, MaintenanceConsts.MAINTENANCE_TYPE_RESTORE, params));
        ds = ((DistSettingManager) InstanceProvider.getInstance("DistSettingManager")).createDistSetting();
        assertTrue(ds.getItemUUIDList(DistSettingConsts.ItemType.PROFILE).contains(profile.getDataID()));
    }

    /** A file moved with overwriting off onto a file of the same name keeps both files as they were. */
    @Test
    public void moveWithoutOverwriteKeepsTheSource() throws Exception {
        File source = new File(tmp, "move/from/a.txt");
        File target = new File(tmp, "move/to/a.txt");
        FileUtils.writeStringToFile(source, "new", "UTF-8");
        FileUtils.writeStringToFile(target, "old", "UTF-8");
        FolderHandler.copyFileToFile(source.getPath(), target.getPath(), true, false);
        assertEquals("new", FileUtils.readFileToString(source, "UTF-8"));
        assertEquals("old", FileUtils.readFileToString(target, "UTF-8"));
    }

    private static int maintain(MaintenanceManager manager, int type, Map params) throws Exception {
        manager.execute(type, params);
        while (manager.getStatus() == MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING) {
            Thread.sleep(200);
        }
        return manager.getStatus();
    }

    /** A key set just before the server program's own command is stopped (SIGTERM) is in its runtime file. */
    @Test
    public void keySetBeforeAStopIsKept() throws Exception {
        File install = new File(tmp, "install2");
        FileUtils.copyDirectory(new File("install-server"), install);
        File data = new File(tmp, "data2");
        ServerSocket free = new ServerSocket(0);
        int port2 = free.getLocalPort();
        free.close();
        File log = new File(tmp, "server2.log");
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dxgp.webPort=" + port2, "-cp", System.getProperty("java.class.path"), ServerMain.class.getName(),
                install.getPath(), data.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(DeviceServerLinkTest.waitFor(server, log, "[ServerMain] started", 120));
        post(port2, "SyslogService/AboutConfig/set",
                "<config><key>test.stop.key</key><type>String</type><value>kept</value></config>");
        server.destroy();
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        String runtime = FileUtils.readFileToString(new File(data, "etc/gc-runtime.xml"), "UTF-8");
        assertTrue(runtime, runtime.contains(">kept<"));
    }

    /** Components without a name in a dicon are each loaded, as the server loads its boot dicon. */
    @Test
    public void unnamedDiconComponentsAreLoaded() throws Exception {
        EMICImpl emic = loadDicon("unnamed.dicon", "<component class=\"java.util.ArrayList\"/>"
                + "<component class=\"java.util.HashMap\"/>");
        assertTrue(emic.getComponent("java.util.ArrayList") instanceof java.util.ArrayList);
        assertTrue(emic.getComponent("java.util.HashMap") instanceof java.util.HashMap);
    }

    /** An init method of a dicon component that takes an int gets the number written as its arg. */
    @Test
    public void diconInitMethodTakesANumber() throws Exception {
        EMICImpl emic = loadDicon("number.dicon", "<component name=\"pages\" class=\"java.util.Vector\">"
                + "<initMethod name=\"setSize\"><arg>3</arg></initMethod></component>");
        assertEquals(3, ((java.util.Vector) emic.getComponent("pages")).size());
    }

    /** Loads a dicon of the given components the way ServerMain loads boot-loader.dicon. */
    private static EMICImpl loadDicon(String name, String components) throws Exception {
        File dicon = new File(tmp, name);
        FileUtils.writeStringToFile(dicon, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<components>"
                + components + "</components>\n", "UTF-8");
        EMICImpl emic = new EMICImpl(dicon.getPath());
        emic.init();
        emic.loadAllComponents(false);
        return emic;
    }

    private static final String ADMIN = "<cred><userInfo><key id=\"authProfileId\" type=\"string\">admin</key>"
            + "<key id=\"credential\" type=\"map\"><key id=\"user_name\" type=\"string\">admin</key>"
            + "<key id=\"password\" type=\"string\">secret</key></key></userInfo></cred>";

    /** POSTs a request to AdminService/{service} and answers its body. */
    private static String post(String service, String request) throws Exception {
        return post(port, service, request);
    }

    private static String post(int port, String service, String request) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/gsnx/AdminService/" + service).openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
        OutputStream out = http.getOutputStream();
        out.write(("<request>" + request + "</request>").getBytes("UTF-8"));
        out.close();
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        String body = IOUtils.toString(in, "UTF-8");
        in.close();
        return body;
    }

    /** A server with remote sites hands its logs and notices on to them: the device tests set them. */
    @After
    public void clearRemoteSites() {
        ((GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration")).clearProperty("common.remoteSites");
    }

    /** The device's remote ScreenAgent, pointed at this server. */
    private static Connector connector() {
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        gc.setStringArray("common.remoteSites", new String[] { "http://127.0.0.1:" + port + "/gsnx" });
        Connector connector = new Connector();
        connector.setGlobalConfiguration(gc);
        return connector;
    }

    /** The device reads the server's settings through /ssa/adapter. */
    @Test
    public void connectorCallsTheServerScreenAgent() throws Exception {
        Connector connector = connector();
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        gc.setString("system-settings.general.default-language", "ja");
        assertEquals("ja", connector.getDefaultLanguage());
    }

    /** A request's setting data is read under its own name, and the devices beside it stay. */
    @Test
    public void requestSendsSettingDataBesideDevices() throws Exception {
        RequestDataCreator creator = new RequestDataCreator();
        creator.setDevices(new ArrayList(Collections.singletonList("dev1")));
        creator.setSettingData(new HashMap(Collections.singletonMap("language", "ja")));
        RpcRequestGetter reader = new RpcRequestGetter();
        reader.init(new ByteArrayInputStream(creator.createOutPutStream().toByteArray()));
        assertEquals(Collections.singletonMap("language", "ja"),
                reader.getArgumentValueByMap(CommonConsts.PARAMNAME_SETTING_DATA));
        assertEquals(Collections.singletonList("dev1"), reader.getArgumentValueByList(CommonConsts.PARAMNAME_DEVICES));
    }

    /** A request stream that cannot be read fails the init with a crypt utility, as the other inits do. */
    @Test
    public void unreadableRequestFailsTheCryptInit() {
        InputStream unreadable = new InputStream() {
            public int read() throws java.io.IOException {
                throw new java.io.IOException("unreadable");
            }
        };
        assertThrows(java.io.IOException.class, () -> new RpcRequestGetter().init(unreadable, new CryptUtil()));
    }

    /** A scanned page sent by the device arrives at the server's ScreenAgent under its upload id. */
    @Test
    public void connectorTransmitsAFile() throws Exception {
        File page = new File(tmp, "page1.tif");
        FileUtils.writeStringToFile(page, "page", "UTF-8");
        Connector connector = connector();

        assertEquals(1, connector.transmit("upload1", "0", page.getPath(), new HashMap()));
        assertEquals(Collections.singletonList("0"), connector.getTransmitedFileInfo("upload1"));
    }
}
