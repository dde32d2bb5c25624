package jp.co.velralio.xgp.common.util;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Turns host names and addresses into the canonical (fully qualified) host name, as Kerberos
 * needs for its service principal names.
 */
public class URIUtils {

    private URIUtils() {
    }

    /**
     * Returns the canonical host name of a host name or IP address.
     *
     * @param host host name or address
     * @return the fully qualified name the resolver gives
     * @throws UnknownHostException the host can not be resolved
     */
    public static String canonicalizeHostName(String host) throws UnknownHostException {
        // A literal IP address is not looked up by getByName, but getCanonicalHostName does a
        // reverse lookup; when that lookup fails it returns the address text instead of throwing.
        return InetAddress.getByName(host).getCanonicalHostName();
    }

    /**
     * Replaces the host of each URI with its canonical name. The value may hold several URIs
     * separated by spaces (as a JNDI provider URL does); each is converted and the list is kept.
     *
     * @param uris one or more URIs separated by spaces
     * @return the URIs with canonical host names
     * @throws URISyntaxException a URI is malformed
     * @throws UnknownHostException a host can not be resolved
     */
    public static String canonicalizeURI(String uris) throws URISyntaxException, UnknownHostException {
        StringBuffer buf = new StringBuffer();
        // Only the space character separates URIs. Runs of spaces give no empty tokens, and an
        // input with no tokens gives "".
        StringTokenizer st = new StringTokenizer(uris, " ");
        while (st.hasMoreTokens()) {
            URI uri = new URI(st.nextToken());
            // URIs with no parsable server host, such as opaque ones, are appended unchanged.
            if (uri.getHost() != null) {
                // A port of -1 means no port, so none is added. All other parts are carried over
                // from the parsed URI.
                uri = new URI(uri.getScheme(), uri.getUserInfo(), canonicalizeHostName(uri.getHost()),
                        uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
            }
            if (buf.length() > 0) {
                buf.append(' ');
            }
            buf.append(uri.toString());
        }
        return buf.toString();
    }
}
