/*
 * Posts a public key, given as modulus and exponent strings, to a server's
 * AdminService/SystemService endpoint and returns the key/value pairs from its XML reply.
 * exchangePublicKey builds the endpoint URL and the methodRequest body, runs the POST on a
 * Connector thread, waits for it, and passes the response stream to parseKeyResponse. That method
 * collects each key element's id and text into a map. Failures reach the caller as an IOException
 * carrying only the original message.
 */
package jp.co.velralio.xgp.sdip.util.connector;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PublicKeyExchanger {
    public static Map exchangePublicKey(String aModulus,
                                        String aPublicExponent,
                                        String url) throws IOException {
        StringBuffer buf = new StringBuffer(url);
        if (!url.endsWith("/"))
            buf.append("/");
        buf.append("AdminService/SystemService");
        final String SOAP_HEADER_VALUE = "exchange-public-key";
        url = buf.toString();

        Connector con = new Connector();

        final String PK_KEY = "exchangePublicKey";

        String modulus = aModulus;
        String publicExponent = aPublicExponent;

        StringBuffer sb = new StringBuffer(500);
        sb.append("<?xml version='1.0' encoding='UTF-8' ?>\r\n");
        sb.append("<methodRequest name=\"").append(PK_KEY).append("\">\r\n");
        sb.append("<publicKey type=\"map\">\r\n");
        sb.append("<key id=\"modulus\" type=\"string\">").append(modulus).append("</key>").append("\r\n");
        sb.append("<key id=\"publicExponent\" type=\"string\">").append(publicExponent).append("</key>").append("\r\n");
        sb.append("</publicKey>").append("\r\n");
        sb.append("</methodRequest>\r\n");

        // The empty action header leaves the URL unchanged; the header-value constant only ends up
        // in the connector thread's name.
        con.preparePost("", sb.toString(), url, SOAP_HEADER_VALUE);
        con.start();

        try {
            // Waits at most 30000 ms for the request thread before reading the response.
            con.join(30000L);
            InputStream is = con.getResponseAsStream();
            // A null stream means no response body is available, e.g. when the POST failed inside
            // run.
            if (is == null) {
                throw new IOException("Server [" + url + "] is disconnected.");
            }
            return parseKeyResponse(is);
        } catch (Exception e) {
            // This also rewraps the IOException thrown above, keeping the message but not its type
            // or cause.
            throw new IOException(e.getMessage());
        } finally {
            // Releases the connection after parsing has read and closed the stream.
            con.terminate();
        }
    }

    /**
     * Maps each key element's id to its trimmed text, so <key id="modulus">ab12</key> puts modulus
     * -> ab12; a later key with the same id replaces the earlier value.
     */
    private static Map parseKeyResponse(InputStream is) throws IOException {
        Map map = new HashMap();
        try {
            XmlPullParser parser = new KXmlParser();
            parser.setInput(is, "UTF-8");

            String key = null;
            String value = null;

            // Start and end document events are skipped; the loop stops as soon as next returns
            // END_DOCUMENT.
            int type = parser.getEventType();
            do {
                if (type != XmlPullParser.START_DOCUMENT && type != XmlPullParser.END_DOCUMENT) {
                    String name = null;

                    /* 開始タグ */
                    if (type == XmlPullParser.START_TAG) {
                        name = parser.getName();
                        if (name.equalsIgnoreCase("key"))
                            key = parser.getAttributeValue(null, "id");
                    } else

                    /* 終了タグ */
                    if (type == XmlPullParser.END_TAG) {
                        name = parser.getName();
                        if (name.equalsIgnoreCase("key")) {
                            // value holds the latest text event, so an empty key element stores
                            // the text seen before it, such as "" from trimmed whitespace between
                            // elements, or null if no text followed the previous key.
                            map.put(key, value);
                            key = null;
                            value = null;
                        }
                    } else

                    /* テキスト */
                    if (type == XmlPullParser.TEXT) {
                        // Text anywhere, inside a key or not, overwrites value, so only the last
                        // text before </key> is kept.
                        value = parser.getText().trim();
                    }
                }

                /* 次のイベントへ */
            } while ((type = parser.next()) != XmlPullParser.END_DOCUMENT);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        } finally {
            // The stream is closed whether parsing succeeds or fails.
            is.close();
        }

        return map;
    }

}
