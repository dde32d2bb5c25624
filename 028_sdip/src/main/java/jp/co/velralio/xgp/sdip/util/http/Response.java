package jp.co.velralio.xgp.sdip.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Result of a request made by {@link HttpServer}: the status code (-1 on error), its message and
 * the response body, read in full before the connection is released.
 */
public class Response {

    private int code = -1;

    private String message = null;

    private byte[] body = new byte[0];

    /**
     * Reads the response body.
     *
     * @param in body stream (null when the response has no body)
     * @param status HTTP status code
     * @throws IOException read error
     */
    public void processResponse(InputStream in, int status) throws IOException {
        if (in == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        body = out.toByteArray();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getBody() {
        return body;
    }
}
