/*
 * Sends a POST with the same parameter to each URI in order, one at a time, with every
 * HttpController writing into the same output directory. An "abort" file in that directory stops
 * the loop before the next URI starts. Null, empty and unparsable URIs are skipped, and any
 * IOException ends the whole run.
 */
package jp.co.velralio.xgp.common.globalconfiguration.servlet;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.methods.PostMethod;

public class BatchDownloader implements Runnable {


    private List uris;
    private String postParam;
    private File outputDir;


    /**
     * Package-private; the references are stored as given.
     */
    BatchDownloader(final List uris, final String postParam, final File outputDir) {
        this.uris = uris;
        this.postParam = postParam;
        this.outputDir = outputDir;
    }


    public void run() {
        try {
            // the loop stops once an "abort" file appears in the output directory
            final File abortFile = new File(outputDir, "abort");
            // The abort file is checked before each URI, so a request already in progress
            // finishes.
            for (Iterator it = uris.iterator(); it.hasNext() && !abortFile.exists();) {
                final String strUri = (String) it.next();
                if ((strUri == null) || "".equals(strUri)) {
                    continue;
                }
                URI uri;
                try {
                    uri = new URI(strUri);
                } catch (final URISyntaxException e) {
                    e.printStackTrace();
                    continue;
                }
                final HttpController controller = new HttpController(uri, outputDir);
                final PostMethod postMethod = controller.getPostMethod(postParam);
                controller.request(postMethod);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

}
