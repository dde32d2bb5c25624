package jp.co.velralio.xgp.sdip.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.velralio.xgp.sdip.accessor.RpcRequestSetter;
import jp.co.velralio.xgp.sdip.admin.java.SyncConsts;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;
import jp.co.velralio.xgp.sdip.security.SDiPSecurityException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Sends messages to the SyncService of a device (path /sendMessage). The method name goes
 * encrypted with the common key, as SyncService expects it.
 */
public class Messenger {

    /** Web port of the devices. */
    private static final String DEVICE_PORT = "8080";

    /** Web application of the devices. */
    private static final String DEVICE_CONTEXT = "/gsnx";

    /**
     * Asks the device to hand on the fax jobs it has kept (SyncService stops and restarts its job
     * entry).
     *
     * @param ipAddress address of the device
     * @throws HttpException the device refused the message
     * @throws IOException the device could not be reached
     */
    public void retrieveFaxJob(String ipAddress) throws HttpException, IOException {
        // The plain method name is passed here and is encrypted in sendMessage.
        sendMessage(ipAddress, "retrieveFaxJob");
    }

    private void sendMessage(String ipAddress, String method) throws HttpException, IOException {
        RpcRequestSetter request = new RpcRequestSetter();
        request.init();
        try {
            request.setMethodName(CryptUtilWrapper.encryptByCommonKeyForPerpetuatedData(method));
        } catch (SDiPSecurityException e) {
            // The security failure is turned into an IOException so callers handle a single
            // failure type. Only the message is kept, not the cause.
            throw new IOException("Failed to encrypt the message: " + e.getMessage());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        request.persist(body);

        String url = new StringBuffer("http://").append(ipAddress).append(':').append(DEVICE_PORT)
                .append(DEVICE_CONTEXT).append(SyncConsts.SYNC_SERVICE_PATH).append("/sendMessage")
                .toString();
        PostMethod post = new PostMethod(url);
        try {
            post.setRequestEntity(new ByteArrayRequestEntity(body.toByteArray(), "text/xml; charset=UTF-8"));
            // A new HttpClient is made on each call. No timeout is set here, so HttpClient's
            // defaults apply.
            int status = new HttpClient().executeMethod(post);
            String response = post.getResponseBodyAsString();
            // Success needs all three of these: HTTP 200, a response body, and isSuccess text
            // equal to "true". Anything else becomes an HttpException that carries the text of the
            // message element.
            if (status != 200 || response == null
                    || !"true".equals(tagValue(response, SyncConsts.TAG_IS_SUCCESS))) {
                throw new HttpException("[" + url + "] " + method + " failed: HTTP " + status + " "
                        + (response == null ? "" : tagValue(response, "message")));
            }
        } finally {
            // This runs in finally so the connection is released even when the HttpException above
            // is thrown.
            post.releaseConnection();
        }
    }

    /** Text of the first element of the name in the XML text, or null. */
    public static String tagValue(String xml, String tag) {
        int begin = xml.indexOf("<" + tag + ">");
        int end = xml.indexOf("</" + tag + ">");
        if (begin < 0 || end < begin) {
            return null;
        }
        // Only an opening tag with no attributes matches. For example, tag "a" in "<a> x </a>"
        // gives begin 0, so the text starts at 3 and "x" is returned after trimming.
        return xml.substring(begin + tag.length() + 2, end).trim();
    }
}
