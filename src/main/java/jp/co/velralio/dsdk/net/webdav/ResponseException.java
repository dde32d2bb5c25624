/*
 * HttpException that carries a Response whose own status was not a success. The constructor copies
 * that status line's code and reason phrase into the inherited reason fields, which lets
 * WebResource.exists detect 404 from it.
 */
package jp.co.velralio.dsdk.net.webdav;

import org.apache.commons.httpclient.HttpException;

public class ResponseException extends HttpException {

    private Response response = null;

    public ResponseException(Response response) {
        this(response, "");
    }

    /**
     * response must be non-null, because its status line is read at once. When the status line is
     * null, the reason fields keep their defaults.
     */
    public ResponseException(Response response, String message) {
        super(message);
        this.response = response;
        StatusLine sl = response.getStatusLine();
        if (sl != null) {
            String reason = sl.getReasonPhrase();
            if (reason != null) {
                this.setReason(reason);
            }
            this.setReasonCode(sl.getStatusCode());
        }
    }

    public Response getResponse() {
        return this.response;
    }
}
