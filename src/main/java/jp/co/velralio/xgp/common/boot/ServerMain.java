package jp.co.velralio.xgp.common.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.DispatcherType;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.emic.EMIC;
import jp.co.velralio.xgp.common.emic.EMICImpl;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.pal.XGPRuntime;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Start of the server program (gsnx.type=server): the device's boot sequence (022 Inspire) on a PC,
 * with the servlets of the server's web.xml in embedded Jetty, in one JVM so that the servlets find
 * the components through InstanceProvider.
 * <pre>
 * java -cp ... jp.co.velralio.xgp.common.boot.ServerMain &lt;installPath&gt; [dataPath]
 * </pre>
 * The install path (and the data path, default &lt;installPath&gt;data/) set xgp.installPath and
 * xgp.dataPath; other system properties given on the command line win over etc/inspire.properties.
 */
public final class ServerMain {

    private static EMIC systemLoader = null;
    private static Server jetty = null;

    private ServerMain() {
    }

    public static void main(String[] args) throws Exception {
        // Without arguments the install path is "install-server" relative to the working
        // directory, and the data path defaults under it.
        start(args.length > 0 ? args[0] : "install-server", args.length > 1 ? args[1] : null);
        // The hook is added only after start returns; stop returns at once if nothing was booted.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                ServerMain.stop();
            }
        });
        // Keeps the main thread alive until Jetty stops.
        jetty.join();
    }

    /**
     * Boots the container, sends LOCAL_INIT, serves web.xml, then sends GLOBAL_INIT and START_SERVICE.
     *
     * @return the HTTP port Jetty listens on
     */
    public static synchronized int start(String installPath, String dataPath) throws Exception {
        String base = slash(new File(installPath).getAbsolutePath());
        // Set before the properties file is read, so etc/inspire.properties cannot override the
        // install path or a data path given as argument.
        System.setProperty("xgp.installPath", base);
        if (dataPath != null) {
            System.setProperty("xgp.dataPath", slash(new File(dataPath).getAbsolutePath()));
        }
        loadSystemProps(base);
        // Applied after the properties file, so inspire.properties may still choose the data path.
        setDefault("xgp.dataPath", base + "data/");
        setDefault("gsnx.type", "server");
        setDefault("log4j.configuration", new File(base + "etc/log4j.properties").toURI().toString());
        // slash is needed because a data path from the properties file may lack the trailing
        // slash.
        boolean newDataPath = seedDataPath(base, slash(System.getProperty("xgp.dataPath")));

        systemLoader = new EMICImpl(base + "boot-loader.dicon");
        systemLoader.init();
        // not strict: a component whose class or settings are missing stays without an instance
        // and is named here, the rest of the server runs
        systemLoader.loadAllComponents(false);
        Map components = systemLoader.getAllComponents();
        List missing = new ArrayList();
        // Names without an instance are collected first and removed afterwards, because removing
        // while iterating the key set would break the iteration.
        for (Iterator it = components.keySet().iterator(); it.hasNext();) {
            Object name = it.next();
            if (components.get(name) == null) {
                missing.add(name);
            }
        }
        components.keySet().removeAll(missing);
        System.out.println("[ServerMain] components loaded: " + new TreeSet(components.keySet()));
        if (!missing.isEmpty()) {
            System.out.println("[ServerMain] components NOT loaded: " + missing);
        }
        // Only on the first start with this data path; later starts keep its settings.
        if (newDataPath) {
            // the distribution settings start as the shipped ones (data-store.maintenance_folderpath);
            // later starts keep what the data path holds
            ((DataStoreManager) systemLoader.getComponent("DistSettingDataStoreManager")).initialize();
        }

        MessageBus messageBus = (MessageBus) systemLoader.getComponent("MessageBus");
        System.out.println("[ServerMain] LOCAL_INIT: " + messageBus.sendMessage("LOCAL_INIT"));
        XGPRuntime.run();
        String[] managers = {"InputManager", "FilterPluginManager", "OutputPluginManager", "EventPluginManager"};
        for (int i = 0; i < managers.length; i++) {
            Object manager = components.get(managers[i]);
            try {
                // Called reflectively; any failure, including a manager absent from the map, only
                // prints "none" and start goes on.
                Map plugins = (Map) manager.getClass().getMethod("enumeratePlugins").invoke(manager);
                System.out.println("[ServerMain] " + managers[i] + " plug-ins registered: " + new TreeSet(plugins.keySet()));
            } catch (Exception e) {
                System.out.println("[ServerMain] " + managers[i] + " plug-ins: none (" + e + ")");
            }
        }

        // With xgp.webPort=0 Jetty picks a free port, which is why the real port is read back from
        // the connector below.
        jetty = new Server(Integer.parseInt(System.getProperty("xgp.webPort", "8080")));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/" + System.getProperty("xgp.webVirtualDirName", "gsnx"));
        deploy(context, base + "webapps/web.xml");
        jetty.setHandler(context);
        // Jetty is running before GLOBAL_INIT and START_SERVICE are sent, so the servlets are
        // already reachable then.
        jetty.start();

        System.out.println("[ServerMain] GLOBAL_INIT: " + messageBus.sendMessage("GLOBAL_INIT"));
        System.out.println("[ServerMain] START_SERVICE: " + messageBus.sendMessage("START_SERVICE"));
        int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        System.out.println("[ServerMain] started: http://localhost:" + port + context.getContextPath() + "/");
        return port;
    }

    /**
     * STOP_SERVICE and SHUTDOWN, as 022 Inspire.stop, then Jetty.
     */
    public static synchronized void stop() {
        // Makes a second call, such as the shutdown hook after an explicit stop, a no-op.
        if (systemLoader == null) {
            return;
        }
        XGPRuntime.shutdown();
        MessageBus messageBus = (MessageBus) systemLoader.getComponent("MessageBus");
        messageBus.sendMessage("STOP_SERVICE");
        messageBus.sendMessage("SHUTDOWN");
        try {
            // A Jetty failure is only printed, so the components are still unloaded.
            jetty.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        systemLoader.unloadAllComponents();
        systemLoader = null;
    }

    /**
     * Registers the servlet, servlet-mapping, filter and filter-mapping entries of a web.xml.
     */
    private static void deploy(ServletContextHandler context, String webXml) throws Exception {
        KXmlParser parser = new KXmlParser();
        InputStreamReader in = new InputStreamReader(new FileInputStream(webXml), "UTF-8");
        Document doc = new Document();
        try {
            parser.setInput(in);
            doc.parse(parser);
        } finally {
            in.close();
        }
        Element root = doc.getRootElement();
        Properties servlets = new Properties();
        Properties filters = new Properties();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Text and whitespace nodes between elements are skipped.
            if (root.getType(i) != Node.ELEMENT) {
                continue;
            }
            Element e = root.getElement(i);
            // Read for every element; null for filters and other elements without servlet-name.
            String name = text(e, "servlet-name");
            if ("servlet".equals(e.getName())) {
                Class servlet;
                try {
                    servlet = Class.forName(text(e, "servlet-class"));
                } catch (ClassNotFoundException ex) {
                    // as for the components: a servlet whose class is missing is named, the rest run
                    System.out.println("[ServerMain] servlet " + name + " NOT deployed: " + ex.getMessage());
                    continue;
                }
                ServletHolder holder = new ServletHolder(name, servlet);
                initParams(e, holder.getInitParameters());
                servlets.put(name, holder);
            } else if ("servlet-mapping".equals(e.getName()) && servlets.get(name) != null) {
                context.addServlet((ServletHolder) servlets.get(name), text(e, "url-pattern"));
                System.out.println("[ServerMain] servlet " + name + " -> " + text(e, "url-pattern"));
            } else if ("filter".equals(e.getName())) {
                // Unlike a servlet, a missing filter class throws and stops the whole deployment.
                FilterHolder holder = new FilterHolder((Class) Class.forName(text(e, "filter-class")));
                holder.setName(text(e, "filter-name"));
                initParams(e, holder.getInitParameters());
                filters.put(holder.getName(), holder);
            } else if ("filter-mapping".equals(e.getName())) {
                // The filter must appear before its filter-mapping, otherwise the lookup gives
                // null.
                context.addFilter((FilterHolder) filters.get(text(e, "filter-name")), text(e, "url-pattern"),
                        EnumSet.of(DispatcherType.REQUEST));
            }
        }
    }

    private static void initParams(Element e, Map params) {
        List inits = KDomUtil.findTags(e, "init-param"); // null when there is none
        for (int i = 0; inits != null && i < inits.size(); i++) {
            Element p = (Element) inits.get(i);
            params.put(text(p, "param-name"), text(p, "param-value"));
        }
    }

    private static String text(Element parent, String name) {
        Element e = KDomUtil.findTag(parent, name);
        // Only the first child's text is read, then trimmed; a missing element gives null.
        String t = e == null ? null : e.getText(0);
        return t == null ? null : t.trim();
    }

    /**
     * Loads etc/inspire.properties into the system properties; a property already set stays.
     */
    private static void loadSystemProps(String base) throws Exception {
        File f = new File(base + "etc/inspire.properties");
        if (!f.exists()) {
            return;
        }
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(f);
        try {
            props.load(fis);
        } finally {
            fis.close();
        }
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            // setDefault keeps values given with -D on the command line.
            setDefault(key, props.getProperty(key));
        }
    }

    /**
     * A new data path gets the empty runtime GlobalConfiguration file of the install tree, as an
     * installer lays it down.
     *
     * @return whether the data path was new
     */
    private static boolean seedDataPath(String base, String data) throws Exception {
        File runtime = new File(data + "etc/gc-runtime.xml");
        if (runtime.exists()) {
            return false;
        }
        // A new data path has no etc/ directory yet; the copy throws if the install tree lacks
        // gc-runtime.xml.
        runtime.getParentFile().mkdirs();
        Files.copy(new File(base + "etc/gc-runtime.xml").toPath(), runtime.toPath());
        return true;
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static String slash(String path) {
        // Ensures a trailing separator so names can be appended, e.g. "/opt/xgp" becomes
        // "/opt/xgp/" and then "/opt/xgp/etc/...".
        return path.endsWith("/") || path.endsWith(File.separator) ? path : path + "/";
    }
}
