/*
 * Sends one XML request document by HTTP POST to the first configured service URL and turns the
 * XML reply into SdipJobLogInfo records plus paging state. postRequest serializes the kXML
 * Document as indented UTF-8, posts it with timeouts taken from system properties, and hands the
 * body stream to parseResponse. parseResponse walks the pull-parser events, building one info for
 * each joblog element and copying top-level values (endOfPrev, endOfNext, lastTopDate, lastTopId,
 * lastEndDate, lastEndId, records, result) into this object's fields, which callers read after
 * query returns. checkResult reads the parsed result, so it belongs after query.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipXMLBinder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class JobLogQuery
{
    /**
     * These defaults remain whenever a reply lacks the matching element, because parseResponse
     * never resets the public paging fields.
     */
    public boolean endOfPrev = true;
    public boolean endOfNext = false;
    public long lastTopDate = 0;
    public String lastTopId = null;
    public long lastEndDate = 0;
    public String lastEndId = null;
    private String result;
    /**
     * Stays 0 if no reply was ever parsed; parseResponse sets -1 until a records element is seen.
     */
    private int records;
    private String[] serverUrls;
    public JobLogQuery(String[] serverUrls) {
        this.serverUrls = serverUrls;
    }
    public final SdipJobLogInfo[] query(String action, Document document) throws IOException {
        // Only the first URL is used. The action name is appended directly to it, so the prefix
        // itself must supply any trailing separator.
        String urlPrefix = serverUrls[0];
        return postRequest(action, document, urlPrefix);
    }
    public final void checkResult() throws IndexOutOfBoundsException, IOException {
        // The comparison ignores case. The exact text "IndexOutOfBoundsException" becomes that
        // exception type, and any other value, including the empty string left when the reply had
        // no result element, becomes an IOException.
        if (result.equalsIgnoreCase("OK")) {
            return;
        } else if (result.equalsIgnoreCase("IndexOutOfBoundsException")) {
            throw new IndexOutOfBoundsException();
        } else {
            throw new IOException();
        }
    }
    public final int getRecords() {
        return records;
    }
    /**
     * Every failure (serialization, a status other than 200, bad XML) is turned into an
     * IOException without a cause. The outer catch swallows the inner exception and control falls
     * through to the final throw.
     */
    private SdipJobLogInfo[] postRequest(String request, Document document, String urlPrefix) throws IOException {
        try {
            PostMethod method = new PostMethod(urlPrefix + request);
            ByteArrayOutputStream entity = null;
            try {
                entity = new ByteArrayOutputStream();
                KXmlSerializer serializer = new KXmlSerializer();
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.setOutput(entity, "UTF-8");
                document.write(serializer);
                method.setRequestEntity(new StringRequestEntity(new String(entity.toByteArray(), "UTF-8"),
                    "application/xml", "UTF-8"));
            } finally {
                if (null != entity) {
                    try {
                        entity.close();
                    } catch (IOException e) {}
                }
            }
            SdipJobLogInfo[] infos = null;
            try {
                // Values are in milliseconds, with defaults of 10 s to connect and 30 s per read.
                // A non-numeric property fails the parse and so ends as an IOException.
                int connectionTimeout = Integer.parseInt(System.getProperty("xgp.connectionTimeout", "10000"));
                int soTimeout = Integer.parseInt(System.getProperty("xgp.soTimeout", "30000"));
                HttpConnectionManagerParams sdipConnectionManagerParams = new HttpConnectionManagerParams();
                sdipConnectionManagerParams.setConnectionTimeout(connectionTimeout);
                sdipConnectionManagerParams.setSoTimeout(soTimeout);
                HttpClient httpClient = new HttpClient();
                httpClient.getHttpConnectionManager().setParams(sdipConnectionManagerParams);
                int ResponseCode = httpClient.executeMethod(method);
                if (HttpStatus.SC_OK != ResponseCode) {
                    throw new IOException();
                }
                infos = parseResponse(method.getResponseBodyAsStream());
            } catch (Exception e) {
                throw new IOException();
            } finally {
                // The connection is released only after parseResponse has read and closed the body
                // stream.
                method.releaseConnection();
            }
            if (null != infos) {
                return infos;
            }
        } catch (Exception e) {}
        throw new IOException();
    }
    private SdipJobLogInfo[] parseResponse(InputStream inputStream) throws IOException {
        ArrayList<SdipJobLogInfo> list = new ArrayList<SdipJobLogInfo>();
        // result and records are reset on each parse, so values from an earlier reply on this
        // object do not carry over.
        result = "";
        records = -1;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(inputStream, "UTF-8");
            SdipJobLogInfo info = null;
            String text = null;
            int event = parser.getEventType();
            String name;
            do {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equalsIgnoreCase("joblog")) {
                        info = new SdipJobLogInfo();
                    } else {
                        // Clearing text at each non-joblog start tag makes an empty element close
                        // with null rather than with the previous element's text.
                        text = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    name = parser.getName();
                    if (name.equalsIgnoreCase("joblog")) {
                        list.add(info);
                        info = null;
                    } else if (name.equalsIgnoreCase("records")) {
                        // records is tested before the info check, so a records element even
                        // inside a joblog sets the count and is not bound to the info.
                        records = Integer.parseInt(text.trim());
                    } else if (null != info) {
                        // Inside a joblog, every other closing element is passed to SdipXMLBinder
                        // with its name and its trimmed text.
                        SdipXMLBinder.fillInfo(info, name, text);
                    } else {
                        if (name.equalsIgnoreCase("endOfPrev")) {
                            // Only the first character is checked, so "true" gives true and
                            // "false" gives false. The text is already trimmed.
                            endOfPrev = 't' == text.charAt(0);
                        } else if (name.equalsIgnoreCase("endOfNext")) {
                            endOfNext = 't' == text.charAt(0);
                        } else if (name.equalsIgnoreCase("lastTopDate")) {
                            lastTopDate = Long.parseLong(text.trim());
                        } else if (name.equalsIgnoreCase("lastTopId")) {
                            lastTopId = text;
                        } else if (name.equalsIgnoreCase("lastEndDate")) {
                            lastEndDate = Long.parseLong(text.trim());
                        } else if (name.equalsIgnoreCase("lastEndId")) {
                            lastEndId = text;
                        } else if (name.equalsIgnoreCase("result")) {
                            result = text;
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // Only the last text chunk before an end tag survives, trimmed.
                    text = parser.getText().trim();
                }
                event = parser.next();
            } while (event != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            throw new IOException();
        } finally {
            inputStream.close();
        }
        // Records come out in the order their joblog elements appear in the reply.
        return list.toArray(new SdipJobLogInfo[list.size()]);
    }
}
