/*
 * Sends one HTTP POST from a worker thread and exposes its status, body and headers afterwards. A
 * caller constructs it, which registers the keystore-based HTTPS socket factory, then calls
 * preparePost to build the request and name the thread. The caller then starts the thread so run
 * executes the POST, waits for it, reads the response, and finally calls terminate to release the
 * connection. status is the one value the thread writes for the caller to read; it starts as 400
 * and keeps that value if the request never completes.
 */
package jp.co.velralio.xgp.sdip.util.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class Connector extends Thread {

    private PostMethod postMethod;
    /**
     * 400 is the starting value, so isSuccess stays false unless run actually receives a 200.
     */
    private int status = HttpStatus.SC_BAD_REQUEST;

    public Connector() {
        SecureProtocolSocketFactory sf = KeyStoreWrapper.getSSLSocketFactoryHC();
        Protocol https = new Protocol("https", sf, 443);
        // The registration is global for commons-httpclient in this JVM and is repeated on every
        // construction, so later https connections use this factory on port 443.
        Protocol.registerProtocol("https", https);
    }

    public void preparePost(String SOAPActionHeader,
                            String SOAPRequest,
                            String url,
                            String poolName) {
        StringBuffer sbuf = new StringBuffer(url);
        sbuf.append(":");
        if (poolName != null)
            sbuf.append(poolName);
        setName(sbuf.toString());

        StringRequestEntity requestEntity = null;
        try {
            // The body goes out as application/xml in UTF-8; the POST target is url with
            // SOAPActionHeader appended directly, so an empty header posts to url itself.
            requestEntity = new StringRequestEntity(SOAPRequest, "application/xml", "UTF-8");
            // Get HTTP post method.
            postMethod = new PostMethod(new StringBuffer(url).append(SOAPActionHeader).toString());
            postMethod.setRequestEntity(requestEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Rethrows the encoding failure unchecked, keeping only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public void run() {
        try {
            // soTimeoutをプロパティから取得
            int soTimeout = Integer.parseInt(
                System.getProperty("xgp.soTimeout", "30000"));
            // ConnectionManagerにパラメータを設定
            HttpConnectionManagerParams params = new HttpConnectionManagerParams();
            // Connecting may take at most 3000 ms, while the socket read timeout is the property
            // value in ms.
            params.setConnectionTimeout(3000);
            params.setSoTimeout(soTimeout);
            // 各リクエストで必要なクライアントを構築
            HttpClient client = new HttpClient();
            client.getHttpConnectionManager().setParams(params);
            status = client.executeMethod(postMethod);
        } catch (Exception e) {
            // Any failure, including a non-numeric xgp.soTimeout, is only printed, and status
            // keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Meaningful only after run has finished; the stream belongs to the connection that terminate
     * releases.
     */
    public InputStream getResponseAsStream() throws IOException {
        return postMethod.getResponseBodyAsStream();
    }

    public String getResponseAsString() throws IOException {
        return postMethod.getResponseBodyAsString();
    }

    public boolean isSuccess() {
        if (status == HttpStatus.SC_OK)
            return true;
        else
            return false;
    }

    public int getStatus() {
        return status;
    }

    public String getResponseHeaderValue(String headerName) {
        Header header = postMethod.getResponseHeader(headerName);
        if (header != null) {
            String value = header.toExternalForm();
            int index = value.indexOf(headerName);
            // toExternalForm gives "Name: value" plus a line break, so for "Content-Type:
            // text/xml" the index is 0, substring skips the name and colon, and trim yields
            // "text/xml".
            if (index > -1)
                return value.substring(index + headerName.length() + 1).trim();
        }
        return null;
    }

    public void terminate() {
        // Does nothing if preparePost was never called; call it only after the response has been
        // read.
        if (postMethod != null)
            postMethod.releaseConnection();
    }

}
