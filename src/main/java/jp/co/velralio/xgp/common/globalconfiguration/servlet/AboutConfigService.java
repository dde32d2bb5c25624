/*
 * Handles POST requests routed by path info. Paths under "/logs" collect logs: "/logs/batch" turns
 * the request XML into a list of target base URLs and passes it to LogCollector, and other "/logs"
 * paths go straight to LogCollector. "/list", "/get", "/set" and "/delete" read or change
 * configuration entries through GlobalConfigurationAboutcfg and write an XML response document.
 * The shared GlobalConfiguration instance from InstanceProvider supplies the SSL flag and the
 * server lists. initTrustSSLFactory runs after the targets are collected and before sendBatchLogs,
 * so the "https" and "mfpssl" URLs those targets use are registered with the HTTP client.
 */
package jp.co.velralio.xgp.common.globalconfiguration.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.accessor.KXmlParserWrapper;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationAboutcfg;
import jp.co.velralio.xgp.common.pal.XGPServlet;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemConfig;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.io.IOUtils;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AboutConfigService extends XGPServlet {
    private static final long serialVersionUID = 5831986829236198150L;

    /**
     * Takes the path info from the request and passes it to the public overload, which can also be
     * called with an explicit path.
     */
    @Override
    protected void doPostEx(final HttpServletRequest req, final HttpServletResponse resp)
        throws ServletException, IOException {
        final String path = req.getPathInfo();
        
        doPostEx(req, resp, path);
    }


    /**
     * Expects a non-null path info. Matching is by prefix, so "/getAll" is handled like "/get".
     * For "/logs/batch" the remaining path is "/batch".
     */
    public void doPostEx(final HttpServletRequest req, final HttpServletResponse resp, final String pathInfo)
        throws ServletException, IOException {        
        if (pathInfo.startsWith("/logs")) {
            final String path = pathInfo.substring("/logs".length());
            // The body is read here, up to the "</request>" closing tag, because both log branches
            // use it.
            final String postDataStr = getRequestBodyAsString(req, "</request>");
            
            // The comparison is exact, so "/batch/" goes to handleLogRequest instead.
            if (path.equals("/batch")) {
                List targets;
                try {
                    targets = collectTargets(postDataStr);
                } catch (final XmlPullParserException e) {
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }
                initTrustSSLFactory();
                
                LogCollector.sendBatchLogs(resp, targets);
            } else {
                LogCollector.handleLogRequest(postDataStr, resp, path);
            }
        } else {
            // Only the configuration branches set the content type here; the log branches leave
            // the response to LogCollector.
            resp.setContentType("application/xml; charset=UTF-8");
            final PrintWriter out = resp.getWriter();
            
            if (pathInfo.startsWith("/list")) {
                exportConfig(req, out);
            } else if (pathInfo.startsWith("/get")) {
                try {
                    // The codes 1, 2 and 3 select get, set and delete inside parseRequest. Any
                    // exception, including a parse failure rethrown as IOException, becomes a 500.
                    processConfigRequest(1, req, out);
                } catch (final Exception e) {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } else if (pathInfo.startsWith("/set")) {
                try {
                    processConfigRequest(2, req, out);
                } catch (final Exception e) {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } else if (pathInfo.startsWith("/delete")) {
                try {
                    processConfigRequest(3, req, out);
                } catch (final Exception e) {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } else {
                // Any other prefix is rejected with 400.
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }


    private List collectTargets(final String requestData) throws XmlPullParserException, IOException {
        StringReader reader = null;
        final List result = new ArrayList();

        try {
            reader = new StringReader(requestData);
            final KXmlParser parser = KXmlParserWrapper.createParser(reader);
            
            final Document doc = new Document();
            doc.parse(parser);
            
            final Element root = doc.getRootElement();
            final Element targets = root.getElement(null, "targetDevices");
            
            // getType filters out text and whitespace children, so only elements are cast.
            for (int i = 0; i < targets.getChildCount(); i++) {
                final int type = targets.getType(i);
                if (type == Node.ELEMENT) {
                    final Element device = (Element) targets.getChild(i);
                    final String enabledStr = device.getAttributeValue(null, "isTarget");
                    // isTarget属性なし：処理する Boolean.FALSE.toString()：処理しない。
                    if (!Boolean.FALSE.toString().equals(enabledStr)) {
                        final String deviceType = device.getName();
                        if ("main".equals(deviceType)) {
                            String protocol;
                            String port;
                            // The port comes from a system property and falls back to its default
                            // when the property is unset.
                            if (isSslEnabled()) {
                                protocol = "https";
                                port = System.getProperty("xgp.webSSLPort", "8443");
                            } else {
                                protocol = "http";
                                port = System.getProperty("xgp.webPort", "8080");
                            }
                            final String virtualDir = System.getProperty("xgp.webVirtualDirName", "gsnx");
                            result.add(buildUrl(protocol, "localhost", port, virtualDir));
                        } else if ("secondaryLoadbalancer".equals(deviceType)) {
                            // Secondary servers come first, then load-balance servers. These
                            // entries are added as stored and are not passed through buildUrl.
                            result.addAll(getConfigServerList("local.secondary.secondary-servers"));
                            result.addAll(getConfigServerList("local.load-balancing.load-balance-servers"));
                        } else if ("mfd".equals(deviceType)) {
                            result.addAll(collectMfdTargets(device));
                        }
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return result;
    }


    /**
     * Returns the configured string array as a list. If getStringArray throws
     * IllegalArgumentException for the key, an empty list is returned, so the other targets are
     * still collected.
     */
    private static List getConfigServerList(final String key) {
        final GlobalConfiguration config =
            (GlobalConfiguration) InstanceProvider.getInstance(
                    "GlobalConfiguration");
        try {
            return Arrays.asList(config.getStringArray(key));
        } catch (final IllegalArgumentException iae) {
            return new ArrayList();
        }
    }


    private List collectMfdTargets(final Element targets) {
        final List result = new ArrayList();
        final List elems = KDomUtil.findTags(targets, "ip");
        if (elems == null) {
            return result;
        }
        for (final Iterator it = elems.iterator(); it.hasNext();) {
            final Element e = (Element)it.next();
            final String ip = KDomUtil.getText(e);
            if (isSslEnabled()) {
                result.add(buildUrl("mfpssl", ip, "51443", "gsnx"));
            } else {
                result.add(buildUrl("http", ip, "8080", "gsnx"));
            }
        }
        return result;
    }


    /**
     * Registers the schemes in the HTTP client's static protocol registry, where the setting
     * applies process-wide. "mfpssl" gets a factory built with the skip-machine-cert setting,
     * which defaults to true. The 443 default port matters only for URLs without a port, and every
     * URL built here carries one. With SSL off nothing is registered, and only http URLs are
     * built.
     */
    private static void initTrustSSLFactory() {
        if (isSslEnabled()) {
            final SecureProtocolSocketFactory trustFactory = KeyStoreWrapper.getSSLSocketFactoryHC();
            Protocol.registerProtocol("https", new Protocol("https", trustFactory, 443));
            final SecureProtocolSocketFactory srtTrustFactory = KeyStoreWrapper.getSSLSocketFactoryHC(
                    SystemConfig.getBoolean("common.security.ssl.skip-machine-cert", true));
            Protocol.registerProtocol("mfpssl", new Protocol("mfpssl", srtTrustFactory, 443));
        }
    }


    /**
     * Reads the setting on every call and defaults to false when the key is absent.
     */
    private static boolean isSslEnabled() {
        final GlobalConfiguration config = (GlobalConfiguration)
            InstanceProvider.getInstance("GlobalConfiguration");
        return config.getBoolean("local.security.web-server.usessl", false);
    }


    private static String buildUrl(final String protocol, final String host,
            final String port, final String context) {
        return new StringBuffer().append(protocol).append("://")
                .append(host).append(":").append(port).append("/").append(context).toString();
    }


    /**
     * UTF-8 is set only when the client declared no encoding. This has to happen before getReader,
     * because the servlet API ignores the call once the reader has been obtained. If setting it
     * fails, the container default is used. The reader is closed even when parsing throws.
     */
    private void processConfigRequest(final int type, final HttpServletRequest req,
            final PrintWriter out) throws IOException {
        if (null == req.getCharacterEncoding()) {
            try {
                req.setCharacterEncoding("UTF-8");
            } catch (final Throwable thrw) {
                // Continue
            }
        }

        BufferedReader bufr = null;
        try {
            bufr = req.getReader();
            parseRequest(type, bufr, out);
        } finally {
            if (null != bufr) {
                bufr.close();
            }
        }
    }


    /**
     * Only an includeHideKeys value of "1", after trimming and compared case-insensitively,
     * includes hidden keys. A missing value defaults to "0". export fills the %K, %T, %V and %D
     * placeholders once per entry.
     */
    private void exportConfig(final HttpServletRequest req, final PrintWriter out)
            throws IOException {
        final String requestBodyData = getRequestBodyAsString(req, "</request>");
        
        String includeHideKeys = getXmlTagValue(requestBodyData, "includeHideKeys", "0");
        includeHideKeys = includeHideKeys.trim();
        
        final GlobalConfigurationAboutcfg cfgInstance = new GlobalConfigurationAboutcfg();

        final String currentResponse =
            "  <config>\r\n"
            + "    <key>%K</key>\r\n"
            + "    <type>%T</type>\r\n"
            + "    <value>%V</value>\r\n"
            + "    <default>%D</default>\r\n"
            + "  </config>\r\n";

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<response>");
        
        try {
            cfgInstance.export(out, currentResponse, includeHideKeys.equalsIgnoreCase("1"));
        } catch (final Exception e) {
            // Any export failure becomes an IOException. This path has no catch in doPostEx, so
            // the exception propagates to the caller.
            throw new IOException();
        } finally {
            // The closing tag is printed even on failure, so the document is always closed.
            out.println("</response>");
        }
    }


    /**
     * Pull-parses the body, keeps the trimmed text of the latest TEXT event, and stores it at the
     * end tag of key, type or value. At each config end tag it acts according to the type code.
     * For example, with type 2, "<config><key>a</key><type>string</type><value>x</value></config>"
     * calls set with "a", "string" and "x". Get and delete need only a key, while set skips any
     * entry that lacks one of the three parts. Tag names are matched case-insensitively.
     */
    public void parseRequest(final int type, final BufferedReader bufr,
            final PrintWriter writer) throws IOException {

        final GlobalConfigurationAboutcfg cfgInstance = new GlobalConfigurationAboutcfg();

        // The get and set templates are identical; the delete template omits type and value.
        final String currentGetResponse =
            "  <config>\r\n"
            + "    <key>%K</key>\r\n"
            + "    <type>%T</type>\r\n"
            + "    <value>%V</value>\r\n"
            + "  </config>\r\n";

        final String currentSetResponse =
            "  <config>\r\n"
            + "    <key>%K</key>\r\n"
            + "    <type>%T</type>\r\n"
            + "    <value>%V</value>\r\n"
            + "  </config>\r\n";

        final String currentDeleteResponse =
            "  <config>\r\n"
            + "    <key>%K</key>\r\n"
            + "  </config>\r\n";

        // The header is written before parsing so every entry lands inside the response element.
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<response>");
        try {
            try {
                XmlPullParser parser = new KXmlParser();
                parser.setInput(bufr);
                int eventType = parser.getEventType();

                final String xtag_config = "config";
                final String xtag_key = "key";
                final String xtag_type = "type";
                final String xtag_value = "value";
                String name = null;

                String st_key = null;
                String st_type = null;
                String st_value = null;
                String text = null;

                // A do-while loop is used so the initial START_DOCUMENT event is examined. The
                // loop ends when next returns END_DOCUMENT.
                do {
                    Object obj = null;

                    if ((eventType == XmlPullParser.START_DOCUMENT)
                        || (eventType == XmlPullParser.END_DOCUMENT)) {
                    } else if (eventType == XmlPullParser.START_TAG) {
                        name = parser.getName();

                        // Resetting the fields at each config start keeps values from one entry
                        // out of the next.
                        if (name.equalsIgnoreCase(xtag_config)) {
                            st_key = null;
                            st_type = null;
                            st_value = null;
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        name = parser.getName();

                        if (name.equalsIgnoreCase(xtag_config)) {
                            if (1 == type) {
                                if (null != st_key) {
                                    cfgInstance.get(writer,
                                            currentGetResponse,
                                            st_key);
                                }
                            } else if (2 == type) {
                                if ((null != st_key)
                                    && (null != st_type)
                                    && (null != st_value)) {
                                    cfgInstance.set(writer,
                                            currentSetResponse,
                                            st_key,
                                            st_type,
                                            st_value);
                                }
                            } else if (3 == type) {
                                if (null != st_key) {
                                    cfgInstance.delete(writer,
                                            currentDeleteResponse,
                                            st_key);
                                }
                            }
                        } else if (name.equalsIgnoreCase(xtag_key)) {
                            st_key = text;
                        } else if (name.equalsIgnoreCase(xtag_type)) {
                            st_type = text;
                        } else if (name.equalsIgnoreCase(xtag_value)) {
                            st_value = text;
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        text = parser.getText().trim();
                    }

                } while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT);
            } catch (final XmlPullParserException xpve) {
                // A parse error becomes an IOException, which doPostEx answers with 500.
                throw new IOException();
            }
        } finally {
            try {
                // The closing tag is written even when parsing fails.
                writer.println("</response>");
            } catch (final Exception e) {
                // Continue
            }
        }
    }
}
