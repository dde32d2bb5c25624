package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body of known length, written straight to the connection.
 */
public interface RequestBody
{
    /**
     * The number of bytes that {@link #write(OutputStream)} writes; sent as Content-Length.
     */
    long size();

    /**
     * Must write exactly size() bytes, or the request no longer matches the Content-Length already
     * sent.
     */
    void write(OutputStream ostream) throws IOException;
}
