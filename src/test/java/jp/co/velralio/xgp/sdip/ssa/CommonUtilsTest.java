package jp.co.velralio.xgp.sdip.ssa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CommonUtils' unzip of a server response.
 */
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A response cut off inside Response.xml is an error, not a map without the XML. */
    @Test(expected = IOException.class)
    public void cutOffResponseFails() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Response.xml"));
            zip.write("<response><status>ok</status></response>".getBytes("UTF-8"));
        }
        CommonUtils.unzip(new ByteArrayInputStream(Arrays.copyOf(bytes.toByteArray(), 50)), tmp.getRoot().getPath());
    }
}
