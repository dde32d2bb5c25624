/*
 * Exercises WebResource against a live WebDAV server and is skipped when no URL is configured.
 * Each test makes its own collection under the base URL, named with System.nanoTime, so runs do
 * not see each other's resources. Files are uploaded either from a local file or from TestPut, an
 * in-memory PutData whose size and write both use one byte array. Failing DAV methods surface as
 * HttpException carrying the HTTP status.
 */
package jp.co.velralio.dsdk.net.webdav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MKCOL, PUT and PROPFIND through WebResource against a WebDAV server (apache2 with mod_dav). The
 * URL of a writable DAV collection comes from the system property webdav.url or the environment
 * variable WEBDAV_URL, e.g. http://127.0.0.1:18080/; the tests are skipped without it.
 */
public class WebResourceDavTest {

    /** A PUT body held in memory. */
    static final class TestPut implements PutData {
        private final byte[] data;

        private TestPut(byte[] data) {
            this.data = data;
        }

        /**
         * Encodes as UTF-8, so size is the byte count, not the character count; "x" gives 1.
         */
        static TestPut of(String s) throws java.io.IOException {
            return new TestPut(s.getBytes("UTF-8"));
        }

        public long size() {
            return data.length;
        }

        public void write(java.io.OutputStream out) throws java.io.IOException {
            out.write(data);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String base;

    @Before
    public void setUp() {
        // The system property wins over the environment variable; if both are missing or empty,
        // Assume skips every test of the class.
        base = System.getProperty("webdav.url", System.getenv("WEBDAV_URL"));
        Assume.assumeTrue("no WebDAV server (webdav.url / WEBDAV_URL)", base != null && base.length() > 0);
        if (!base.endsWith("/")) {
            base = base + "/";
        }
    }

    @Test
    public void mkcolPutPropfind() throws Exception {
        String dir = base + "t" + System.nanoTime() + "/";
        WebResource col = new WebResource(dir);
        // The fresh name must not exist yet; the trailing slash marks a collection URL.
        assertFalse(col.exists());
        col.mkcolMethod();
        assertTrue(col.isCollection());

        byte[] content = "scanned page\n".getBytes("UTF-8");
        File local = tmp.newFile("page.txt");
        FileOutputStream fos = new FileOutputStream(local);
        fos.write(content);
        fos.close();
        WebResource file = new WebResource(dir + "page.txt");
        file.putMethod(local);

        assertTrue(file.exists());
        assertFalse(file.isCollection());
        assertEquals(content.length, file.getInfo().getContentLength());
        // list gives member paths relative to the collection, each with a leading slash.
        assertArrayEquals(new String[] { "/page.txt" }, col.list());

        InputStream in = file.getMethodData();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Reads one byte at a time until -1 so the whole body is compared; the stream is then
        // closed.
        for (int c; (c = in.read()) != -1;) {
            got.write(c);
        }
        in.close();
        assertArrayEquals(content, got.toByteArray());
    }

    /**
     * The upload is renamed by MOVE to a path; the resource then points at the new name, and a name
     * already taken is refused.
     */
    @Test
    public void moveRenames() throws Exception {
        String dir = base + "t" + System.nanoTime() + "/";
        new WebResource(dir).mkcolMethod();
        WebResource file = new WebResource(dir + "tmp.txt");
        file.putMethod(TestPut.of("x"));
        // Only the path part of the URL goes to MOVE; the new name holds a space, which list later
        // shows percent-encoded as %20.
        String dest = file.getUrl().getPath().replace("tmp.txt", "final name.txt");
        file.moveMethod(dest);
        assertTrue(file.exists());
        assertFalse(new WebResource(dir + "tmp.txt").exists());
        assertArrayEquals(new String[] { "/final%20name.txt" }, new WebResource(dir).list());

        // a name already taken is not overwritten
        WebResource other = new WebResource(dir + "other.txt");
        other.putMethod(TestPut.of("y"));
        try {
            // A move onto a name already taken must fail with status 412 and not overwrite it.
            other.moveMethod(dest);
            org.junit.Assert.fail();
        } catch (HttpException e) {
            assertEquals(412, e.getReasonCode());
        }
        // The moved file still holds the single byte "x", so the refused move left it as it was.
        assertEquals(1, file.getInfo().getContentLength());
    }

    @Test
    public void mkcolOnExistingCollectionFails() throws Exception {
        WebResource col = new WebResource(base + "t" + System.nanoTime() + "/");
        col.mkcolMethod();
        try {
            col.mkcolMethod();
            org.junit.Assert.fail();
        } catch (HttpException e) {
            // A second MKCOL on the same collection is expected to fail with status 405.
            assertEquals(405, e.getReasonCode());
        }
    }
}
