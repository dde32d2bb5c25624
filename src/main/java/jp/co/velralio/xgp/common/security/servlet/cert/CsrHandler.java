/*
 * Serves the web server's SSL key administration: listing keys with their CSR or certificate data,
 * listing intermediate CA data, importing, deleting and creating keys, and choosing which key the
 * server uses. Every public entry first requires the request to come from the local host. Import,
 * delete and create also require the configured web server type to be "jetty", since key storage
 * goes through JettySSL. Results are written as a small XML document ending in an OK or FAIL
 * result element. The chosen key name and the use-SSL flag are kept in the global configuration,
 * read by the listing methods and written by selection.
 */
package jp.co.velralio.xgp.common.security.servlet.cert;

import com.novell.ldap.LDAPDN;
import com.novell.ldap.util.DN;
import com.novell.ldap.util.RDN;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.security.AccessControlException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.security.JettySSL;
import jp.co.velralio.xgp.sdip.util.URLShortCut;

import org.apache.commons.codec.binary.Base64;

final class CsrHandler {

    /**
     * Rereads the configured server type on every call; the comparison ignores case, so "Jetty"
     * counts as well.
     */
    private static boolean isJetty() {

        String webServerType;
        webServerType = XmlUtil2.getWebServerType();
        if (webServerType.equalsIgnoreCase("jetty")) {
            return true;
        }
        return false;
    }

    static void listCsr(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        Map[] maps;
        PrintWriter writer;
        boolean result;

        // The locality check throws instead of writing a response, leaving the access violation to
        // the caller.
        if (isLocalRequest(request) == false) {
            throw new AccessControlException("privilege violation for listing CSR");
        }

        maps = null;
        // On other server types no key data is fetched, and the response carries only the server
        // type, the SSL flag and OK.
        if (isJetty()) {
            try {
                // A failure here answers 500 before any XML has been written.
                maps = JettySSL.getInfo(2);
            } catch (Exception e) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");
        writer.print("<webserver>" + XmlUtil2.getWebServerType() + "</webserver>");
        writer.print("<usessl>" + isUseSsl() + "</usessl>");
        result = true;
        if (isJetty()) {
            result = writeCerts(writer, maps);
        }
        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    static void listInterCa(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        Map map;
        PrintWriter writer;
        String keyName;
        boolean result;

        if (isLocalRequest(request) == false) {
            throw new AccessControlException("privilege violation for listing CSR");
        }

        // The body is read only after the locality check has passed.
        String requestBody = XmlUtil2.readRequestBody(request);

        map = null;
        if (isJetty()) {
            try {
                // The key name comes from the body's key element; the map JettySSL returns for it
                // is rendered under an interca element by writeCa.
                keyName = XmlUtil2.extractTagValue(requestBody, "key");
                map = JettySSL.getInfoCA(keyName);
            } catch (Exception e) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");
        writer.print("<webserver>" + XmlUtil2.getWebServerType() + "</webserver>");
        writer.print("<usessl>" + isUseSsl() + "</usessl>");
        writer.print("<datefmt>" + XmlUtil2.getDateFormat().toUpperCase() + "</datefmt>");

        result = true;
        if (isJetty()) {
            try {
                // A value in the map that is neither a Map nor a String makes writeCa throw a
                // ClassCastException, caught here as FAIL after part of the element may already be
                // written.
                writeCa(writer, map, "interca");
            } catch (Exception e) {
                result = false;
            }
        }

        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    /**
     * Writes the current key and date format, then one cert element each for slots 0 and 1,
     * reading the slot's status, optional raw CSR bytes and optional certificate field map. maps
     * must hold at least two non-null entries. Otherwise the exception is caught and the certs
     * element is still closed, while elements already printed stay in the output and false is
     * returned.
     */
    private static boolean writeCerts(PrintWriter writer, Map[] maps) {

        Map cert;
        String key;
        String value;
        byte[] csr;
        Iterator iterator;
        String certValue;
        Map map;
        String keyName;
        boolean result;

        writer.print("<currentkey>" + getCurrentKey() + "</currentkey>");
        writer.print("<datefmt>" + XmlUtil2.getDateFormat().toUpperCase() + "</datefmt>");
        writer.print("<certs>");

        result = true;
        try {
            for (int num = 0; num < 2; num++) {

                map = maps[num];

                writer.print("<cert>");

                cert = null;

                keyName = JettySSL.getKeyName(num);
                writer.print("<key>" + keyName + "</key>");
                value = (String)map.get("status");
                writer.print("<status>" + value + "</status>");

                csr = (byte[])map.get("csr");
                if (null != csr) {
                    writer.print("<csr>");
                    // CSR bytes are decoded with the platform default charset and printed as they
                    // are, while certificate field values below go through escapeXml.
                    value = new String(csr);
                    writer.print(value);
                    writer.print("</csr>");
                }
                cert = (Map)map.get("cert");

                if (null != cert) {
                    iterator = cert.keySet().iterator();
                    while (iterator.hasNext()) {
                        key = (String)iterator.next();
                        certValue = (String)cert.get(key);
                        certValue = XmlUtil2.escapeXml(certValue, false);
                        // Each certificate map key becomes an element name directly, so the set of
                        // elements follows whatever fields JettySSL returns.
                        writer.print("<" + key + ">" +
                            certValue + "</" + key + ">");
                    }
                }

                writer.print("</cert>");
            }

        } catch (Exception e) {
            result = false;
        }

        writer.print("</certs>");

        return result;
    }

    /**
     * Renders a map as XML recursively: a nested Map becomes an element named by its key that
     * holds its own entries, and any other value is cast to String, escaped and written as a leaf.
     * For example, prefix "interca" with subject "a" and chain holding x "1" writes
     * <interca><subject>a</subject><chain><x>1</x></chain></interca>, in the map's iteration
     * order. A null map writes nothing, and a null or empty prefix writes the entries without a
     * wrapper.
     */
    private static void writeCa(PrintWriter writer, Map map, String prefix) {

        String key;
        Map cert;
        Object objValue;
        String value;
        Iterator iterator;

        if (null == map) {
            return;
        }

        if (null != prefix && prefix.equals("") == false) {
            writer.print("<" + prefix + ">");
        }

        iterator = map.keySet().iterator();
        while (iterator.hasNext()) {

            key = (String)iterator.next();
            objValue = map.get(key);

            if (objValue instanceof Map) {

                cert = (Map)objValue;
                writeCa(writer, cert, key);

            } else {
                value = (String)objValue;
                value = XmlUtil2.escapeXml(value, false);
                writer.print("<" + key + ">" + value + "</" + key + ">");
            }
        }

        if (null != prefix && prefix.equals("") == false) {
            writer.print("</" + prefix + ">");
        }
    }

    static void importCsr(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        String keyName;
        String value;
        boolean interca;
        String iscaValue;
        PrintWriter writer;
        boolean result;

        if (isLocalRequest(request) == false) {
            throw new AccessControlException("privilege violation for importing CSR");
        }
        // Import, delete and create need Jetty; on other servers they answer 405 once the locality
        // check has passed.
        if (isJetty() == false) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }

        result = true;
        try {
            String requestBody = XmlUtil2.readRequestBody(request);

            keyName = XmlUtil2.extractTagValue(requestBody, "key");

            iscaValue = XmlUtil2.extractTagValue(requestBody, "interca");
            interca = false;
            // Only the text true, in any case, passes interca as true; a missing or different
            // value passes false.
            if (null != iscaValue && iscaValue.equalsIgnoreCase("true") == true) {
                interca = true;
            }

            value = XmlUtil2.extractTagValue(requestBody, "value");
            // The value element carries Base64 text whose UTF-8 bytes are decoded before import.
            // Any exception from reading, extraction, decoding or import yields FAIL in the XML
            // rather than an error status.
            JettySSL.importKey(keyName, Base64.decodeBase64(value.getBytes("UTF-8")),
                interca);
        } catch (Exception e) {
            result = false;
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");
        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    static void deleteCsr(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        String keyName;
        String range;
        String alias;
        PrintWriter writer;
        boolean result;

        if (isLocalRequest(request) == false) {
            throw new AccessControlException("privilege violation for deleting CSR");
        }
        if (isJetty() == false) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }

        result = false;
        try {
            String requestBody = XmlUtil2.readRequestBody(request);

            keyName = XmlUtil2.extractTagValue(requestBody, "key");
            range = XmlUtil2.extractTagValue(requestBody, "range");
            // A range of exactly "interca" (case-sensitive) removes the intermediate CA named by
            // alias from the key; any other range deletes the key itself.
            if (range.equals("interca") == true) {
                alias = XmlUtil2.extractTagValue(requestBody, "alias");
                JettySSL.deleteInterCA(keyName, alias);
            } else {
                JettySSL.delete(keyName);
            }
            // result becomes true only after the delete call returns.
            result = true;

        } catch (Exception e) {
            result = false;
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");
        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    static void createCsr(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        String keyName;
        String sdn;
        String cn;
        String ou;
        String o;
        String l;
        String st;
        String c;
        DN dn;
        byte[] csr;
        PrintWriter writer;
        boolean result;

        if (isLocalRequest(request) == false) {
            throw new AccessControlException("privilege violation for creating CSR");
        }
        if (isJetty() == false) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }

        csr = null;
        result = true;
        try {
            String requestBody = XmlUtil2.readRequestBody(request);

            keyName = XmlUtil2.extractTagValue(requestBody, "key");
            sdn = requestBody;
            // Each subject part is pulled from the same body by its lower-case tag name.
            cn = XmlUtil2.extractTagValue(sdn, "cn");
            ou = XmlUtil2.extractTagValue(sdn, "ou");
            o = XmlUtil2.extractTagValue(sdn, "o");
            l = XmlUtil2.extractTagValue(sdn, "l");
            st = XmlUtil2.extractTagValue(sdn, "st");
            c = XmlUtil2.extractTagValue(sdn, "c");

            dn = new DN();
            // RDNs are added from country through common name, each passed through
            // LDAPDN.escapeRDN before being parsed into an RDN; the DN's string form is what
            // JettySSL.create receives.
            dn.addRDN(new RDN(LDAPDN.escapeRDN("C=" + c)));
            dn.addRDN(new RDN(LDAPDN.escapeRDN("ST=" + st)));
            dn.addRDN(new RDN(LDAPDN.escapeRDN("L=" + l)));
            dn.addRDN(new RDN(LDAPDN.escapeRDN("O=" + o)));
            dn.addRDN(new RDN(LDAPDN.escapeRDN("OU=" + ou)));
            dn.addRDN(new RDN(LDAPDN.escapeRDN("CN=" + cn)));

            sdn = dn.toString();

            // Algorithm, key size and selfCert are passed on as the raw text of their elements,
            // with no parsing here.
            JettySSL.create(
                keyName,
                sdn,
                XmlUtil2.extractTagValue(requestBody, "algo"),
                XmlUtil2.extractTagValue(requestBody, "bit"),
                XmlUtil2.extractTagValue(requestBody, "selfCert"));

            // The CSR is read back after creation so the response can return it; if create or this
            // read fails, csr stays null and the csr element is skipped.
            csr = JettySSL.getCSR(keyName);

        } catch (Exception e) {
            result = false;
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");
        if (result == true) {
            writer.print("<csr>");
            // Reached only on success, so csr is non-null; bytes are decoded with the platform
            // default charset.
            writer.print(new String(csr));
            writer.print("</csr>");
        }
        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    static void selectCsr(HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        String keyName;
        boolean result;
        PrintWriter writer;

        if (isLocalRequest(request) == false) {
            throw new AccessControlException("privilege violation for selecting CSR");
        }

        String requestBody = XmlUtil2.readRequestBody(request);

        // On Jetty the key is applied to the server and saved as current; on other servers only
        // the use-SSL flag is derived from the name.
        keyName = XmlUtil2.extractTagValue(requestBody, "key");
        if (isJetty()) {
            result = applyKey(keyName);

        } else {
            result = applySslSelection(keyName);
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");
        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    /**
     * SSL is turned on only when the name is not "none" (any case) and JettySSL maps it to a key
     * number of 0 or more. For example, "none" gives false, and so does a name whose key number is
     * -1, yet both still go through select.
     */
    private static boolean applyKey(String keyName) {

        int keyNo;
        boolean result;
        boolean useSsl;

        result = false;
        useSsl = false;

        if (keyName.equalsIgnoreCase("none") == false) {

            keyNo = JettySSL.getKeyNo(keyName);
            if (0 <= keyNo) {
                useSsl = true;
            }
        }

        try {
            // The four steps run in order and stop at the first exception, leaving earlier steps
            // in effect; result is true only if all four complete.
            JettySSL.select(keyName);
            setCurrentKey(keyName);
            setUseSsl(useSsl);
            URLShortCut.update(useSsl);
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    private static boolean applySslSelection(String keyName) {

        boolean useSsl, result;

        result = true;

        try {
            // Any name other than "none" (any case) turns SSL on, with no check that such a key
            // exists.
            useSsl = (keyName.equalsIgnoreCase("none") == false);
            setUseSsl(useSsl);
            URLShortCut.update(useSsl);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    private static String getCurrentKey() {

        String value;
        GlobalConfigurationExtension gconf;
        try {
            gconf = GlobalConfigurationFactory.getInstance();
            // Falls back to "none" both when the setting is absent and when the configuration
            // cannot be read.
            value = gconf.getString("local.security.web-server.key", "none");
            return value;
        } catch (Exception e) {
        }

        return "none";
    }

    private static void setCurrentKey(String key)
        throws IOException {

        GlobalConfigurationExtension gconf;
        try {
            gconf = GlobalConfigurationFactory.getInstance();
            gconf.setString("local.security.web-server.key", key);
            return;
        } catch (Exception e) {
        }

        // Any failure of the configuration write surfaces as a bare IOException, which applyKey's
        // catch turns into false.
        throw new IOException();
    }

    private static boolean isUseSsl() {

        GlobalConfigurationExtension gconf;
        boolean value;
        try {
            gconf = GlobalConfigurationFactory.getInstance();
            // Defaults to false when the setting is absent or the configuration cannot be read.
            value = gconf.getBoolean("local.security.web-server.usessl", false);
            return value;
        } catch (Exception e) {
        }

        return false;
    }

    private static void setUseSsl(boolean sw)
        throws IOException {

        GlobalConfigurationExtension gconf;
        try {
            gconf = GlobalConfigurationFactory.getInstance();
            gconf.setBoolean("local.security.web-server.usessl", sw);
            return;
        } catch (Exception e) {
        }

        throw new IOException();
    }

    // accepts only requests coming from the local host
    private static boolean isLocalRequest(HttpServletRequest request) {

        // Remote address text, IPv4 loopback or the machine's own address, then IPv6 loopback are tried in
        // turn. A failure in one check falls through to the next, and only the last check decides
        // a denial.
        try {
            String host = request.getRemoteAddr();

            if (host.equalsIgnoreCase("localhost") == true) {
                return true;
            }
        } catch (Exception e) {
        }

        try {
            InetAddress sourceAddr = InetAddress.getByName(request.getRemoteAddr());
            InetAddress localAddr = InetAddress.getLocalHost();
            if ((sourceAddr.equals(InetAddress.getByName("127.0.0.1"))) ||
                (sourceAddr.equals(localAddr))) {
                return true;
            }
        } catch (Exception e) {
        }

        try {
            // Only the IPv6 loopback ::1 passes here; any other address or a lookup failure
            // denies.
            if (InetAddress.getByName(request.getRemoteAddr()).equals(
                    InetAddress.getByName("0:0:0:0:0:0:0:1")) == false) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
