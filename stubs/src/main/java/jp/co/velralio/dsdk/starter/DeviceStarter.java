/*
 * Stand-in for the scanner itself (its start of an installed application): not the device's code.
 * It does the device's part of starting the device program on a PC and no more:
 * - sets the device's system properties (dsdk.*) for the panel chosen by the argument
 *   ("large": a WVGA panel, or "4line": a 4-line LCD);
 * - installs the application as the device does: reads its DALP descriptor
 *   (install/unified-client-1.0.0.dalp), copies the descriptor and the resources it names into the
 *   application's install folder (<work>/app/<product id>/; only where the work folder does not
 *   hold it yet) and registers the DALP entry with the AppManagerService; the resource jar
 *   uc-resources.jar holds the install tree (install/), which the program's own Installer unpacks;
 *   the bundle jar unified-client.jar holds 009's manifest (Bundle-Activator XletStartActivator,
 *   Product-ID);
 * - starts Apache Felix with the device's services registered (AppManagerService,
 *   MultiXletManagerService, PanelManagerService) and the OSGi HttpService of Felix HTTP
 *   (Jetty 9.4), then installs and starts the bundle, so that 009 starts the DALP's Xlet
 *   (022 UnifiedClientXlet) through the Xlet manager; the device then starts the Xlet and shows
 *   the panel (here: prints the component tree of the first screen shown).
 * The bundle's classes come from the class path the program was built into (boot delegation of
 * jp.co.velralio.* to the loader of the framework), as the device's jar would hold them.
 * The device's log4j configuration is the install tree's etc/log4j.properties.
 * Settings (system properties): device.http.host (127.0.0.1) and device.http.port (8090, beside
 * the server program's 8080 on the same machine), device.httpBundle (the Felix HTTP Jetty bundle
 * jar; found on the class path when not set).
 * What the user does at the panel is read from standard input, one line each (see input).
 */
package jp.co.velralio.dsdk.starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import jp.co.velralio.dsdk.core.dalp.DalpInfo;
import jp.co.velralio.dsdk.osgi.service.appManager.AppManagerService;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.MultiXletManagerService;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.RunningXlet;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.XletState;
import jp.co.velralio.dsdk.osgi.service.panelManager.PanelManagerService;

import org.apache.commons.io.FileUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class DeviceStarter {

    public static final String DALP_NAME = "unified-client-1.0.0.dalp";

    private final Framework framework;

    private final MultiXletManagerService xletManager;

    private final DalpInfo dalp;

    private final String panel;

    private RunningXlet xlet;

    private String bootScreen;

    private DeviceStarter(Framework framework, MultiXletManagerService xletManager, DalpInfo dalp, String panel) {
        this.framework = framework;
        this.xletManager = xletManager;
        this.dalp = dalp;
        this.panel = panel;
    }

    /**
     * Arguments: panel ("large" or "4line"; default large), the application's install tree
     * (default install), the device's work folder (default target/device).
     */
    public static void main(String[] args) throws Exception {
        String panel = args.length > 0 ? args[0] : "large";
        File source = new File(args.length > 1 ? args[1] : "install");
        File work = new File(args.length > 2 ? args[2] : "target/device");
        final DeviceStarter device;
        try {
            device = start(panel, source, work);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                device.stop();
            }
        });
        System.out.println("[DEVICE] panel:\n" + device.waitForScreen(120000));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            device.input(line.trim());
        }
        device.framework.waitForStop(0);
    }

    /**
     * One line of what the user does at the panel (standard input): "key <code>" presses a hard
     * key (e.g. 14 Start, 59 OK, 63/64 up/down), "tap <id, name or text>" taps a button of the
     * large panel, "tapat <x> <y>" taps the large panel at a point (an edit box, a list line),
     * "type <text>" types on the shown on-screen keyboard and presses its OK, "show" does nothing;
     * then, a moment later, the panel is printed.
     */
    void input(String line) throws InterruptedException {
        String[] word = line.split("\\s+", 2);
        if (word.length == 2 && word[0].equals("key")) {
            int code = Integer.parseInt(word[1]);
            if (fourLine()) {
                jp.co.velralio.dsdk.simplepanel.Window.pressPanelKey(code);
            } else {
                jp.co.velralio.dsdk.panel.OperationPanel.getInstance().pressKey(code);
            }
        } else if (word.length == 2 && word[0].equals("tap")) {
            jp.co.velralio.dsdk.panel.Window.tap(word[1]);
        } else if (word.length == 2 && word[0].equals("tapat")) {
            String[] xy = word[1].split("\\s+");
            jp.co.velralio.dsdk.panel.Window.tapAt(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        } else if (word.length == 2 && word[0].equals("type")) {
            jp.co.velralio.dsdk.panel.SoftKeyboard.enter(word[1]);
        } else if (!word[0].equals("show")) {
            return;
        }
        Thread.sleep(1500);
        System.out.println("[DEVICE] panel:\n" + shown());
    }

    /** Starts the device with the application of the install tree source installed on it. */
    public static DeviceStarter start(String panel, File source, File work) throws Exception {
        setDeviceProperties(panel);
        setDefault("log4j.configuration", new File(source, "etc/log4j.properties").toURI().toString());
        DalpInfo dalp = readDalp(new File(source, DALP_NAME));
        File appDir = new File(work, "app/" + dalp.product_id);
        File dataDir = new File(work, "data/" + dalp.product_id);
        install(source, appDir);
        dalp.installed_path = appDir.getAbsolutePath() + File.separator;
        dalp.home = dataDir.getAbsolutePath() + File.separator;

        Map config = new HashMap();
        config.put(Constants.FRAMEWORK_STORAGE, new File(work, "felix-cache").getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "jp.co.velralio.*");
        // the servlet API and HttpService of the class path, so that the program's servlets and
        // Felix HTTP share them
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
                "javax.servlet;version=3.1.0,javax.servlet.http;version=3.1.0,"
                + "javax.servlet.annotation;version=3.1.0,javax.servlet.descriptor;version=3.1.0,"
                + "org.osgi.service.http;version=1.2.1");
        config.put(Constants.FRAMEWORK_SYSTEMCAPABILITIES_EXTRA, "osgi.contract;osgi.contract=JavaServlet;"
                + "version:Version=\"3.1\";uses:=\"javax.servlet,javax.servlet.http,javax.servlet.descriptor,javax.servlet.annotation\"");
        config.put("org.apache.felix.http.host", System.getProperty("device.http.host", "127.0.0.1"));
        config.put("org.osgi.service.http.port", System.getProperty("device.http.port", "8090"));
        FrameworkFactory factory = (FrameworkFactory) ServiceLoader.load(FrameworkFactory.class).iterator().next();
        Framework framework = factory.newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();

        AppManagerService appManager = new AppManagerService();
        appManager.install(dalp);
        MultiXletManagerService xletManager = new MultiXletManagerService();
        context.registerService(AppManagerService.class.getName(), appManager, null);
        context.registerService(MultiXletManagerService.class.getName(), xletManager, null);
        context.registerService(PanelManagerService.class.getName(), new PanelManagerService(), null);
        context.installBundle(httpBundle()).start();

        Bundle app = context.installBundle(new File(appDir, "unified-client.jar").toURI().toString());
        app.start();
        DeviceStarter device = new DeviceStarter(framework, xletManager, dalp, panel);
        device.waitForBootScreen(60000);
        device.startXlet();
        return device;
    }

    /**
     * The device starts the Xlet that the bundle has brought to PAUSED (009's launcher for
     * dsdk.dsdk.version 10 and above only initialises it; the older one starts it itself).
     */
    private void startXlet() {
        Iterator it = xletManager.getRunningXlet().iterator();
        while (it.hasNext()) {
            RunningXlet rx = (RunningXlet) it.next();
            if (rx.getDALPFile() == dalp) {
                xlet = rx;
                if (rx.getXletState() == XletState.PAUSED) {
                    xletManager.startXlet(rx);
                }
            }
        }
    }

    /**
     * The Xlet boots (022 UnifiedClientXlet: Installer, boot screen, container, applications) after
     * initXlet has returned; the device starts it once it shows its boot screen.
     */
    private void waitForBootScreen(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (bootScreen == null && System.currentTimeMillis() < end) {
            String tree = shown();
            if (tree.trim().indexOf('\n') > 0) {
                bootScreen = tree;
            } else {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Waits until the started program shows its first screen on the panel (the first one with
     * components after the boot screen) and gives its component tree ("" if none within the time).
     */
    public String waitForScreen(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            String tree = shown();
            if (tree.trim().indexOf('\n') > 0 && !tree.equals(bootScreen)
                    && xlet != null && xlet.getXletState() == XletState.ACTIVE) {
                return tree;
            }
            Thread.sleep(100);
        }
        return "";
    }

    private boolean fourLine() {
        return "4line".equalsIgnoreCase(panel);
    }

    /** The component tree of the window the panel shows. */
    private String shown() {
        return fourLine()
                ? jp.co.velralio.dsdk.simplepanel.Window.dumpShown()
                : jp.co.velralio.dsdk.panel.Window.dumpShown();
    }

    public void stop() {
        try {
            framework.stop();
            framework.waitForStop(60000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** What the device tells its applications about itself (SystemInfo reads system properties). */
    private static void setDeviceProperties(String panel) {
        boolean fourLine = "4line".equalsIgnoreCase(panel);
        if (!fourLine && !"large".equalsIgnoreCase(panel)) {
            throw new IllegalArgumentException("panel is large or 4line: " + panel);
        }
        System.setProperty("dsdk.panel.paneltype", fourLine ? "4" : "1");
        System.setProperty("dsdk.panel.panelsize", fourLine ? "4LINE" : "WVGA");
        setDefault("dsdk.dsdk.version", "10.0.0");
        setDefault("dsdk.machine.model.name", "1c0000");
        setDefault("dsdk.machine.serialcode", "000000000000");
        setDefault("dsdk.machine.system.version", "1.0");
        setDefault("dsdk.cvm.version", "1.0");
        setDefault("dsdk.vas.version", "7.2");
        setDefault("dsdk.auth.service.support", "true");
        setDefault("dsdk.imghlib.version", "1.0");
        setDefault("dsdk.model.colormode", "LC_MONO");
        setDefault("dsdk.panel.colormode", "color");
        setDefault("dsdk.function", "scan");
        setDefault("dsdk.function.scan.color", "true");
        setDefault("dsdk.function.scan.maxsize", "A3");
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /** Reads the DALP: product-id, title, the Xlet class and its arguments. */
    static DalpInfo readDalp(File file) throws Exception {
        KXmlParser parser = new KXmlParser();
        InputStream in = new FileInputStream(file);
        Document doc = new Document();
        try {
            parser.setInput(in, "UTF-8");
            doc.parse(parser);
        } finally {
            in.close();
        }
        Element root = doc.getRootElement();
        Element information = child(root, "information");
        Element xlet = child(root, "xlet-desc");
        DalpInfo info = new DalpInfo();
        info.product_id = text(child(information, "product-id"));
        info.title = text(child(information, "title"));
        info.xlet_class = xlet.getAttributeValue(null, "main-class");
        List args = new ArrayList();
        for (int i = 0; i < xlet.getChildCount(); i++) {
            if (xlet.getType(i) == Node.ELEMENT && "argument".equals(xlet.getElement(i).getName())) {
                args.add(text(xlet.getElement(i)));
            }
        }
        info.args = (String[]) args.toArray(new String[args.size()]);
        return info;
    }

    /**
     * The resources the DALP names, as the device puts them into the application's folder: once,
     * as a scanner installs an application; a folder already there is kept, with what the program
     * saved in it.
     */
    private static void install(File source, File appDir) throws Exception {
        if (appDir.isDirectory()) {
            return;
        }
        appDir.mkdirs();
        FileUtils.copyFileToDirectory(new File(source, DALP_NAME), appDir);
        FileUtils.copyFileToDirectory(new File(source, "installer.xml"), appDir);
        Manifest manifest = new Manifest();
        InputStream in = new FileInputStream(new File(source.getAbsoluteFile().getParentFile(),
                "src/main/manifest/MANIFEST.MF"));
        try {
            manifest.read(in);
        } finally {
            in.close();
        }
        JarOutputStream bundle = new JarOutputStream(new FileOutputStream(new File(appDir, "unified-client.jar")), manifest);
        bundle.close();
        JarOutputStream resources = new JarOutputStream(new FileOutputStream(new File(appDir, "uc-resources.jar")));
        try {
            pack(resources, source, "");
        } finally {
            resources.close();
        }
    }

    private static void pack(JarOutputStream jar, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            String name = prefix + files[i].getName();
            if (files[i].isDirectory()) {
                jar.putNextEntry(new ZipEntry(name + "/"));
                jar.closeEntry();
                pack(jar, files[i], name + "/");
            } else if (!name.equals(DALP_NAME) && !name.equals("installer.xml")) {
                jar.putNextEntry(new ZipEntry(name));
                FileUtils.copyFile(files[i], jar);
                jar.closeEntry();
            }
        }
    }

    /** The Felix HTTP Jetty bundle: device.httpBundle, else the jar on the class path. */
    private static String httpBundle() throws IOException {
        String path = System.getProperty("device.httpBundle");
        if (path != null) {
            return new File(path).toURI().toString();
        }
        Enumeration e = DeviceStarter.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (e.hasMoreElements()) {
            URL url = (URL) e.nextElement();
            InputStream in = url.openStream();
            try {
                if ("org.apache.felix.http.jetty".equals(
                        new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName"))) {
                    String s = url.toString();
                    return s.substring("jar:".length(), s.indexOf("!/"));
                }
            } finally {
                in.close();
            }
        }
        throw new IOException("Felix HTTP Jetty bundle (org.apache.felix.http.jetty) not found");
    }

    private static Element child(Element parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT && name.equals(parent.getElement(i).getName())) {
                return parent.getElement(i);
            }
        }
        throw new IllegalArgumentException("DALP has no <" + name + "> in <" + parent.getName() + ">");
    }

    private static String text(Element e) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.TEXT) {
                sb.append(e.getText(i));
            }
        }
        return sb.toString().trim();
    }
}
