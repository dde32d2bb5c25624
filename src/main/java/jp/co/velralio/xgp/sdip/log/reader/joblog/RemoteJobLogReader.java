/*
 * Reads job logs from a remote service in pages, as a LogReader. readNext, readPrevious and skip
 * each build a request element with a records count, pass it to the inherited toXMLString, and
 * send it through a new JobLogQuery. The reply's paging state is then copied into the inherited
 * fields, so later requests carry it. getSize uses its own postRequest, which returns the raw
 * reply text and checks its result by plain string search. The count is cached until refresh.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

final class RemoteJobLogReader extends LogReader
{
    /**
     * -1 means the size is not known and must be requested again.
     */
    private int cachedSize = -1;
    RemoteJobLogReader(boolean reverse, String pathBase, String server, Subject subject, boolean sslEnabled, String[] joblogServiceUrls) {
        super(reverse, pathBase, server, subject, sslEnabled, joblogServiceUrls);
    }
    final SdipJobLogInfo[] readNext(int records) throws IndexOutOfBoundsException, IOException {
        return queryJobLogs("readNext", records);
    }
    final SdipJobLogInfo[] readPrevious(int records) throws IndexOutOfBoundsException, IOException {
        return queryJobLogs("readPrev", records);
    }
    private SdipJobLogInfo[] queryJobLogs(String action, int records) throws IndexOutOfBoundsException, IOException {
        Document document = buildRequestDocument();
        Element element = document.getRootElement();
        element.addChild(Node.ELEMENT, createElement("records", "" + records));
        toXMLString(element, true, true);
        JobLogQuery query = new JobLogQuery(_joblogServiceUrls);
        SdipJobLogInfo[] infos = query.query(action, document);
        // The state is copied before checkResult, so a reply whose result is
        // IndexOutOfBoundsException or another failure still updates the paging fields. If query
        // itself throws, the fields stay as they were.
        applyQueryState(query);
        query.checkResult();
        return infos;
    }
    final int skip(int records) {
        Document document = buildRequestDocument();
        Element element = document.getRootElement();
        element.addChild(Node.ELEMENT, createElement("records", "" + records));
        toXMLString(element, true, true);
        JobLogQuery query = new JobLogQuery(_joblogServiceUrls);
        // All errors are swallowed and checkResult is not called. The return value is therefore 0
        // when no reply was parsed, -1 when the reply had no records element, and otherwise the
        // server's count, even if its result was not OK.
        try {
            query.query("skip", document);
            applyQueryState(query);
        } catch (Exception e) {}
        return query.getRecords();
    }
    private Document buildRequestDocument() {
        Document document = new Document();
        document.setEncoding("UTF-8");
        document.addChild(Node.ELEMENT, createElement("request"));
        return document;
    }
    private void applyQueryState(JobLogQuery query) {
        _endOfPrev = query.endOfPrev;
        _endOfNext = query.endOfNext;
        _lastTopDate = query.lastTopDate;
        _lastTopId = query.lastTopId;
        _lastEndDate = query.lastEndDate;
        _lastEndId = query.lastEndId;
    }
    final void refresh() {
        // Clearing the cache makes the next getSize ask the server again. reset(true) is
        // inherited.
        cachedSize = -1;
        reset(true);
    }
    final int getSize() {
        if (cachedSize < 0) {
            Document document = buildRequestDocument();
            toXMLString(document.getRootElement(), true, false);
            try {
                String response = postRequest("getSize", document, _joblogServiceUrls[0]);
                // For example, a reply containing "<records> 42 </records>" caches 42. Any failure
                // keeps -1, so the next call tries again.
                cachedSize = Integer.parseInt(extractElementText(response, "records").trim());
            } catch (Exception e) {
                cachedSize = -1;
            }
        }
        return cachedSize;
    }
    /**
     * Nothing is held between calls, because each request opens and releases its own connection.
     */
    final void close() {
    }
    /**
     * Sends the request the same way as JobLogQuery.postRequest but returns the whole body as a
     * string. The call only succeeds when that body contains a result element whose text equals
     * OK, ignoring case.
     */
    private String postRequest(String request, Document document, String urlPrefix) throws IOException {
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
            String response = "";
            try {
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
                response = method.getResponseBodyAsString();
            } catch (Exception e) {
                throw new IOException();
            } finally {
                method.releaseConnection();
            }
            boolean result = false;
            try {
                // If the result tag is missing, the comparison throws; that is caught as false and
                // then reported as an IOException.
                String value = extractElementText(response, "result");
                if (value.equalsIgnoreCase("OK")) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
            if (!result) {
                throw new IOException();
            }
            return response;
        } catch (Exception e) {
            throw new IOException();
        }
    }
    /**
     * Finds the first occurrence by plain text search, so the tags must appear exactly as "<name>"
     * and "</name>" with no attributes. For "<r><records>7</records></r>", the start tag is at 3,
     * startIndex is 3 + 9 = 12, the end tag is at 13, and "7" is returned. A missing end tag gives
     * null.
     */
    private static String extractElementText(String response, String element) {
        String startTag = "<" + element + ">";
        String endTag = "</" + element + ">";
        int startIndex = response.indexOf(startTag) + startTag.length();
        int endIndex = response.indexOf(endTag);
        if (startIndex > 0 && endIndex > 0) {
            return response.substring(startIndex, endIndex);
        } else {
            return null;
        }
    }
}
