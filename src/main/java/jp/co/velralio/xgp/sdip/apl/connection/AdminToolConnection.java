/*
 * Sends one form-encoded HTTP POST to the admin tool and turns its XML answer into a list of
 * id/name maps. Subclasses supply only the service name and their own fields. execute adds the
 * device's address and name and the language, opens the connection, checks the status and parses
 * the body. Failures of the connection, of the HTTP status or in the answer reach the caller as
 * XGAplConnectionException.
 */
package jp.co.velralio.xgp.sdip.apl.connection;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.apl.util.DeviceHostInfo;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;

/**
 * One request of the device registration to the admin tool that the operator names on
 * ReverseSyncScreen (address, port, site name).
 * <p>
 * The request is an HTTP POST of form fields to http://address:port/siteName/service, with the
 * device's address and name and the panel language. The answer is XML:
 * &lt;response status="ok"&gt;&lt;item id=".." name=".."/&gt;...&lt;/response&gt;, or
 * &lt;response status="error" code=".."&gt;message&lt;/response&gt;.
 */
public abstract class AdminToolConnection {

    /**
     * The timeout is in milliseconds and is set separately for connecting and for reading.
     */
    private static final int TIMEOUT = 30000;

    private final String address;
    private final String port;
    private final String siteName;
    private final String language;

    protected AdminToolConnection(String address, String port, String siteName, String language) {
        this.address = address;
        this.port = port;
        this.siteName = siteName;
        this.language = language;
    }

    /** @return the service name of the request */
    protected abstract String getService();

    /** Adds the fields of the request. */
    protected abstract void addParameters(Map params);

    /**
     * Sends the request.
     * @return the items of the answer, a List of Maps with "id" and "name"
     */
    public Object execute() throws XGAplConnectionException {
        // LinkedHashMap keeps the fields in insertion order in the body: the common fields come
        // first, then the subclass's. A subclass that puts a common key replaces that key's value
        // in place.
        Map params = new LinkedHashMap();
        DeviceHostInfo.load();
        params.put("deviceAddress", DeviceHostInfo.getAddress());
        params.put("deviceHostName", DeviceHostInfo.getName());
        params.put("lang", language);
        addParameters(params);

        HttpURLConnection conn = null;
        try {
            URL url = new URL("http", address, Integer.parseInt(port.trim()), "/" + siteName + "/" + getService());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(encode(params).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any status other than 200 fails, with the status code as the error code, for example
            // "500".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new XGAplConnectionException(String.valueOf(conn.getResponseCode()),
                        "Admin tool answered HTTP " + conn.getResponseCode(), null);
            }
            InputStream in = conn.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (XGAplConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new XGAplConnectionException(null, "Failed to connect to the admin tool: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by &, with both sides URL-encoded as UTF-8. For example,
     * deviceName "A B" and useFax true give deviceName=A+B&useFax=true. A null value is sent as an
     * empty field.
     */
    private static String encode(Map params) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode((String) e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static List parse(InputStream in) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new InputStreamReader(in, "UTF-8"));
        Document doc = new Document();
        doc.parse(parser);
        Element root = doc.getRootElement();
        // An error answer carries its message as the root's direct text children, which are joined
        // and trimmed. The code is null when the attribute is missing.
        if ("error".equals(root.getAttributeValue(null, "status"))) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getType(i) == Node.TEXT) {
                    text.append(root.getText(i));
                }
            }
            throw new XGAplConnectionException(root.getAttributeValue(null, "code"), text.toString().trim(), null);
        }
        // Any other status, or no status at all, counts as success. Only direct item children are
        // read. A missing id or name attribute maps to null, and a root with no items gives an
        // empty list.
        List items = new ArrayList();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getType(i) == XmlPullParser.START_TAG && "item".equals(root.getElement(i).getName())) {
                Element item = root.getElement(i);
                Map map = new HashMap();
                map.put("id", item.getAttributeValue(null, "id"));
                map.put("name", item.getAttributeValue(null, "name"));
                items.add(map);
            }
        }
        return items;
    }
}
