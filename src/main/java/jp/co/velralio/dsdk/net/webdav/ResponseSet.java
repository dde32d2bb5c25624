/*
 * Forward-only cursor over Response entries; the callers in WebResource close it in a finally
 * block.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.io.IOException;

public interface ResponseSet {

    boolean hasNext();

    Response next() throws IOException;

    void close();
}
