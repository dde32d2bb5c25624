/*
 * Stand-in for the administration tool (the separate program that manages the servers and registers
 * the devices): not that program's code. It answers only the four requests of the device
 * registration screens (003 apl.connection AdminToolConnection): an HTTP POST of form fields to
 * http://<address>:<port>/<site>/<request>, answered with
 * <response status="ok"><item id=".." name=".."/>...</response> or
 * <response status="error" code="..">message</response>.
 * - getProfileIdList: the profiles of the settings file (profile.<id>=<name>);
 * - getProjectIdList: the projects of the profile profileId (project.<profile id>.<id>=<name>);
 * - requestRegist: records the device (by its deviceAddress) and its answers in the devices file;
 * - requestSync: ok for a recorded device, error DEVICE_NOT_REGISTERED for any other.
 * Settings file (the argument): host (127.0.0.1), port, site, devices (the file of recorded devices), the profiles and
 * projects.
 */
package jp.co.velralio.admintool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

public class AdminTool implements HttpHandler {

    /** The fields of requestRegist that are recorded for the device. */
    private static final String[] REGIST_FIELDS = {"deviceHostName", "deviceName", "profileId", "useScanner",
        "useFax", "projectId", "faxG3-1", "faxG3-2", "faxG3-3", "faxG4", "faxInternet", "faxIP"};

    private final Properties settings;

    private final File devices;

    private HttpServer server;

    public AdminTool(Properties settings) {
        this.settings = settings;
        this.devices = new File(settings.getProperty("devices", "admintool-devices.properties"));
    }

    /** Argument: the settings file. */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: AdminTool <settings file>");
            System.exit(2);
        }
        AdminTool tool = new AdminTool(load(new File(args[0])));
        tool.start();
        System.out.println("[ADMINTOOL] listening on http://" + tool.settings.getProperty("host", "127.0.0.1") + ":" + tool.getPort() + "/"
                + tool.settings.getProperty("site", "admintool") + "/, devices in " + tool.devices);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(settings.getProperty("host", "127.0.0.1"),
                Integer.parseInt(settings.getProperty("port", "8095").trim())), 0);
        server.createContext("/" + settings.getProperty("site", "admintool") + "/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String request = path.substring(path.lastIndexOf('/') + 1);
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map fields = decode(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
            String answer;
            if ("getProfileIdList".equals(request)) {
                answer = ok(items("profile."));
            } else if ("getProjectIdList".equals(request)) {
                answer = ok(items("project." + fields.get("profileId") + "."));
            } else if ("requestRegist".equals(request)) {
                answer = regist(fields);
            } else if ("requestSync".equals(request)) {
                answer = load(devices).getProperty(fields.get("deviceAddress") + ".profileId") != null
                        ? ok(new ArrayList())
                        : error("DEVICE_NOT_REGISTERED", "Device " + fields.get("deviceAddress") + " is not registered");
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            System.out.println("[ADMINTOOL] " + request + " " + fields + " -> " + answer);
            byte[] body = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        } finally {
            exchange.close();
        }
    }

    /** Records the device's answers under its address; the profile must be one of the settings. */
    private synchronized String regist(Map fields) throws IOException {
        String address = (String) fields.get("deviceAddress");
        if (settings.getProperty("profile." + fields.get("profileId")) == null) {
            return error("PROFILE_NOT_FOUND", "No profile " + fields.get("profileId"));
        }
        Properties recorded = load(devices);
        for (int i = 0; i < REGIST_FIELDS.length; i++) {
            String value = (String) fields.get(REGIST_FIELDS[i]);
            recorded.setProperty(address + "." + REGIST_FIELDS[i], value == null ? "" : value);
        }
        if (devices.getAbsoluteFile().getParentFile() != null) {
            devices.getAbsoluteFile().getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(devices);
        try {
            recorded.store(out, "Devices registered with the administration tool stand-in");
        } finally {
            out.close();
        }
        return ok(new ArrayList());
    }

    /** The settings under the prefix as items: the rest of the key is the id, the value the name. */
    private List items(String prefix) {
        List items = new ArrayList();
        Iterator it = new TreeSet(settings.stringPropertyNames()).iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String id = key.startsWith(prefix) ? key.substring(prefix.length()) : "";
            if (id.length() > 0 && id.indexOf('.') < 0) {
                items.add(new String[] {id, settings.getProperty(key)});
            }
        }
        return items;
    }

    private static String ok(List items) {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response status=\"ok\">");
        for (int i = 0; i < items.size(); i++) {
            String[] item = (String[]) items.get(i);
            sb.append("<item id=\"").append(escape(item[0])).append("\" name=\"").append(escape(item[1])).append("\"/>");
        }
        return sb.append("</response>").toString();
    }

    private static String error(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response status=\"error\" code=\"" + escape(code) + "\">"
                + escape(message) + "</response>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map decode(String body) throws IOException {
        Map fields = new HashMap();
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }
}
