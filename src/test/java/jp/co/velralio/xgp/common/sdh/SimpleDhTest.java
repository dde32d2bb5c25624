package jp.co.velralio.xgp.common.sdh;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleDhTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A document is written, dumped to a stream file and read back into a new work folder. */
    @Test
    public void documentSurvivesDumpAndDeploy() throws Exception {
        SimpleDhFactory factory = new SimpleDhFactory();
        // Copy mode puts a copy of the page into work1.
        DocumentHandler dh = createDocument(tmp.newFile("page1.tif"), "work1", DhConsts.COPY_MODE_COPY);
        dh.addProperty("scan", "user", "alice");
        // The dump is a string that createDocumentByStream turns back into a document in another
        // folder.
        String dump = dh.dump();

        DocumentHandler back = factory.createDocumentByStream(
                tmp.newFolder("work2").getAbsolutePath(), dump);
        assertEquals(1, back.getSectionCount());
        assertEquals("alice", back.getPropertyByString("scan", "user"));
        // Sections are numbered from 1: with a count of 1, the only page is section 1.
        String path = back.getFilePath(1, DhConsts.PRIMARY);
        assertEquals("scanned", new String(Files.readAllBytes(new File(path).toPath()),
                StandardCharsets.US_ASCII));
    }

    /** A linked file in a sibling folder whose name starts with the work folder's keeps its path. */
    @Test
    public void linkedFileBesideTheWorkFolderKeepsItsPath() throws Exception {
        // "work2" begins with "work", so a plain string prefix check would wrongly place this file
        // inside the work folder.
        File page = new File(tmp.newFolder("work2"), "page1.tif");
        DocumentHandler dh = createDocument(page, "work", DhConsts.COPY_MODE_LINK);
        // Separators are compared as '/', so the expected path is normalised the same way on
        // Windows.
        assertEquals(page.getAbsolutePath().replace('\\', '/'), dh.getFilePath(1, DhConsts.PRIMARY));
    }

    /** A file property holding child elements is left out; the file's later properties are still read. */
    @Test
    public void filePropertyAfterOneWithChildElementsIsRead() throws Exception {
        SimpleDhFactory factory = new SimpleDhFactory();
        DocumentHandler dh = createDocument(tmp.newFile("page1.tif"), "work1", DhConsts.COPY_MODE_COPY);
        dh.addFileProperty(1, DhConsts.PRIMARY, "color", "mono");
        File xml = new File(dh.toXml());
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // A scanner element with children is placed just before color, so color is read after it.
        Files.write(xml.toPath(), text.replace("<color>", "<scanner><model>X</model><serial>1</serial></scanner><color>")
                .getBytes(StandardCharsets.UTF_8));

        DocumentHandler back = factory.createDocumentByXML(tmp.newFolder("work2").getAbsolutePath(),
                xml.getParent(), DhConsts.COPY_MODE_COPY);
        assertEquals("mono", back.getFilePropertyValue(1, DhConsts.PRIMARY, "color"));
    }

    /** A document of one page, "scanned", in a new work folder. */
    private DocumentHandler createDocument(File page, String workFolder, int copyMode) throws Exception {
        // The text "scanned" is what the round-trip test reads back.
        Files.write(page.toPath(), "scanned".getBytes(StandardCharsets.US_ASCII));
        return new SimpleDhFactory().createDocument(tmp.newFolder(workFolder).getAbsolutePath(),
                Arrays.asList(new String[] {page.getAbsolutePath()}), copyMode);
    }
}
