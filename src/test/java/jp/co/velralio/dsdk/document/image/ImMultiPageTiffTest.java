/*
 * Checks that ImMultiPageTiff joins one-page TIFF files made by TestTiffs into one two-page TIFF:
 * each test writes two files, and assertMergesInOrder appends them, writes the result and reads it
 * back with ImageIO, comparing page count and every pixel with the source rows.
 */
package jp.co.velralio.dsdk.document.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImMultiPageTiffTest {

    /**
     * Each test gets fresh files that are removed afterwards, so fixed names like a.tif and
     * merged.tif never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Two single-page TIFFs, the second in FillOrder 2, merge into one two-page TIFF. */
    @Test
    public void mergesTwoSinglePageTiffs() throws Exception {
        byte[] first = { (byte) 0x80, (byte) 0x01 };
        byte[] second = { (byte) 0xF0, (byte) 0x03, (byte) 0x55 };
        File a = TestTiffs.write(tmp.newFile("a.tif"), first, 1);
        // This file stores each byte with its bits reversed, yet the pixel check expects the
        // unreversed rows, so the merge must honour FillOrder.
        File b = TestTiffs.write(tmp.newFile("b.tif"), second, 2);

        assertMergesInOrder(a, first, b, second);
    }

    /** A page whose ImageDescription is short enough to sit inline in its entry merges too. */
    @Test
    public void mergesTiffWithShortInlineText() throws Exception {
        byte[] first = { (byte) 0x80, (byte) 0x01 };
        byte[] second = { (byte) 0xF0, (byte) 0x03, (byte) 0x55 };
        // "ok" plus its NUL is three bytes, which fits in the entry's four-byte value field.
        File a = TestTiffs.write(tmp.newFile("a.tif"), first, 1, "ok");
        File b = TestTiffs.write(tmp.newFile("b.tif"), second, 1);

        assertMergesInOrder(a, first, b, second);
    }

    /** Merges the two one-page files and reads the result back: both pages, in order. */
    private void assertMergesInOrder(File a, byte[] first, File b, byte[] second) throws Exception {
        ImMultiPageTiff tiff = new ImMultiPageTiff();
        tiff.append(new ImTiffImage(a.getPath()));
        tiff.append(new ImTiffImage(b.getPath()));
        assertEquals(2, tiff.getPageNum());
        File merged = tmp.newFile("merged.tif");
        FileOutputStream out = new FileOutputStream(merged);
        try {
            tiff.write(out);
        } finally {
            out.close();
        }

        ImageInputStream in = ImageIO.createImageInputStream(merged);
        try {
            Iterator readers = ImageIO.getImageReaders(in);
            ImageReader reader = (ImageReader) readers.next();
            reader.setInput(in);
            // Passing true lets the reader scan the whole file, so every page is counted.
            assertEquals(2, reader.getNumImages(true));
            assertPixels(first, reader.read(0));
            assertPixels(second, reader.read(1));
        } finally {
            in.close();
        }
    }

    /** WhiteIsZero: a set bit is a black pixel. */
    private static void assertPixels(byte[] rows, BufferedImage image) {
        // TestTiffs always writes width 8 and one byte per row, so the height equals the number of
        // rows.
        assertEquals(8, image.getWidth());
        assertEquals(rows.length, image.getHeight());
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < 8; x++) {
                // x=0 tests bit 0x80, the leftmost pixel, and x=7 tests 0x01.
                boolean black = (rows[y] & (0x80 >> x)) != 0;
                // Masking off alpha leaves 0 only for a black pixel.
                assertEquals("pixel " + x + "," + y, black, (image.getRGB(x, y) & 0xffffff) == 0);
            }
        }
    }
}
