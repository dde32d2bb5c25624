/*
 * Builds a document with two sections from two one-page TIFFs, then runs the embedded image
 * converter on it with target_format set to MultiPageTiff. It checks that one section is left and
 * that a javax.imageio reader counts two images in its primary file. The install path property is
 * set before anything else runs, and the temp area is created before execute.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.imageconverter.embedded;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import jp.co.velralio.dsdk.document.image.TestTiffs;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhProvideEx;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImageConverterForEmbedded merges the single-page TIFF sections of a document into one
 * multi-page TIFF, as the filter manager calls it.
 */
public class ImageConverterForEmbeddedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void singlePagesAreMergedIntoOneMultiPageTiff() throws Exception {
        System.setProperty("xgp.installPath", new File("install").getAbsolutePath() + "/");
        // The two pages hold different pixel bytes, so the merged file has two separate images to
        // count.
        File page1 = TestTiffs.write(tmp.newFile("page1.tif"), new byte[] {(byte) 0xF0, 0x0F}, 1);
        File page2 = TestTiffs.write(tmp.newFile("page2.tif"), new byte[] {0x3C, 0x3C}, 1);
        DocumentHandler doc = new SimpleDhFactory().createDocument(tmp.newFolder("work").getAbsolutePath(),
                Arrays.asList(new String[] {page1.getAbsolutePath(), page2.getAbsolutePath()}),
                DhConsts.COPY_MODE_COPY);
        doc.addProperty("basic", "jobId", "job-tiff");
        // There is one section per input file before the filter runs; the merge should leave one.
        assertEquals(2, doc.getSectionCount());
        ((DhProvideEx) doc).createTempArea(); // as the distribution worker does before a plug-in

        Map params = new HashMap();
        params.put("target_format", "MultiPageTiff");

        FilterPluginInterface plugin = new ImageConverterForEmbedded();
        plugin.execute(doc, params, null, FilterPluginInterface.MODE_NORMAL);

        // The merged file is read as section 1, which is the only section left after the merge.
        assertEquals(1, doc.getSectionCount());
        ImageInputStream in = ImageIO.createImageInputStream(new File(doc.getFilePath(1, DhConsts.PRIMARY)));
        try {
            ImageReader reader = (ImageReader) ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // Passing true lets the reader scan the whole file, so both pages are counted even
            // when the count is not stored up front.
            assertEquals(2, reader.getNumImages(true));
        } finally {
            // The stream is closed in finally, so it is released even when an assertion fails.
            in.close();
        }
    }
}
