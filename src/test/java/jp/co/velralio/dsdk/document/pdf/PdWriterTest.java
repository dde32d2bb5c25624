package jp.co.velralio.dsdk.document.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.image.TestTiffs;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure.ImageSourcePdfStructure;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageTreeNode;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A one-page PDF is made from a TIFF, and 005's own parser reads it back. */
    @Test
    public void writesPdfFromTiff() throws Exception {
        File tif = TestTiffs.write(tmp.newFile("page.tif"), new byte[] { (byte) 0xC1, (byte) 0x0F }, 2);
        PdDocument doc = new PdDocument();
        doc.addImagePage(new PdImagePage(new PdImage(tif.getPath())));
        File pdf = new File(tmp.getRoot(), "out.pdf");
        new PdWriter(doc).write(pdf.getPath());

        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF-"));
        assertTrue(text, text.trim().endsWith("%%EOF"));
        // the strip, stored in FillOrder 2, goes into the PDF in FillOrder 1
        assertTrue(text, text.contains("\u00C1\u000F"));

        assertEquals(1, new PdDocument(pdf.getPath()).getPdfPageList().length);
    }

    /** A page without /Rotate under a node built without a dictionary gets the default rotation. */
    @Test
    public void pageInheritsRotateFromNodeWithoutDictionary() {
        PdfStructure structure = new ImageSourcePdfStructure();
        PageTreeNode root = new PageTreeNode(structure, 1);
        PageObject page = new PageObject(structure, 2);
        page.setDictionaryObj(new DictionaryObj());
        root.addKids(page);

        assertEquals(0, page.getRotate());
    }

    /** The XML dump of a new document also shows its page tree node, which has no dictionary yet. */
    @Test
    public void newDocumentDumpsPageTree() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PdDocument().toXml(out);

        assertTrue(out.toString().contains("type = \"Pages\""));
    }

    /** A page whose image cannot be read is not kept, so a second output still has the pages that were added. */
    @Test
    public void secondOutputKeepsPagesAfterFailedAdd() throws Exception {
        PdDocument doc = new PdDocument();
        doc.addImagePage(new PdImagePage(new PdImage(
                TestTiffs.write(tmp.newFile("a.tif"), new byte[] { (byte) 0xC1, (byte) 0x0F }, 1).getPath())));
        File bad = tmp.newFile("bad.tif");
        Files.write(bad.toPath(), "not an image".getBytes(StandardCharsets.US_ASCII));
        try {
            doc.addImagePage(new PdImagePage(new PdImage(bad.getPath())));
        } catch (ImageProcessingException expected) {
            // the unreadable page is refused
        }
        doc.addImagePage(new PdImagePage(new PdImage(
                TestTiffs.write(tmp.newFile("b.tif"), new byte[] { (byte) 0x3C, (byte) 0x5A }, 1).getPath())));
        new PdWriter(doc).write(new File(tmp.getRoot(), "first.pdf").getPath());
        File second = new File(tmp.getRoot(), "second.pdf");
        new PdWriter(doc).write(second.getPath());

        String text = new String(Files.readAllBytes(second.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("\u00C1\u000F") && text.contains("\u003C\u005A"));
    }
}
