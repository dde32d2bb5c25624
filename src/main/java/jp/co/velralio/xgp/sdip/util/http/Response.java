package jp.co.velralio.xgp.sdip.util.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Result of a request made by {@link HttpServer}: the status code (-1 on error) and its message.
 * The response body is read to its end before the connection is released, and not kept.
 */
public class Response {

    private int code = -1;

    private String message = null;

    /**
     * Reads the response body to its end.
     *
     * @param in body stream (null when the response has no body)
     * @param status HTTP status code
     * @throws IOException read error
     */
    public void processResponse(InputStream in, int status) throws IOException {
        if (in == null) {
            return;
        }
        // The body is drained and then discarded, so the connection can be released afterwards.
        // The status argument is not used here, and a null stream reads nothing.
        byte[] buf = new byte[4096];
        while (in.read(buf) != -1) {
            // the body is not kept
        }
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
