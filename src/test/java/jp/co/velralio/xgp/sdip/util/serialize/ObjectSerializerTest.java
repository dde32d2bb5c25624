/*
 * Stores a kxml2 Document holding a body element with a CDATA child in an ObjectContainer under
 * "doc". ObjectSerializer writes the container to a temporary file, and ObjectDeserializer reads
 * it back from a stream. The test then checks that the CDATA text is unchanged.
 */
package jp.co.velralio.xgp.sdip.util.serialize;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * ObjectSerializer's file read back by ObjectDeserializer.
 */
public class ObjectSerializerTest {

    /** A stored Document with its own CDATA section comes back whole. */
    @Test
    public void documentWithCdataIsReadBack() throws Exception {
        Document doc = new Document();
        Element body = doc.createElement(null, "body");
        // The '<' in "a<b" survives only if the section is written and read back as CDATA, not
        // parsed as markup.
        body.addChild(Node.CDSECT, "a<b");
        doc.addChild(Node.ELEMENT, body);
        ObjectContainer container = new ObjectContainerImpl();
        container.addObject("doc", doc);
        File file = File.createTempFile("objser", ".xml");
        // The file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        new ObjectSerializer().serialize(container, file.getPath());

        ObjectContainer read;
        // try-with-resources closes the stream before the assertions run.
        try (InputStream in = new FileInputStream(file)) {
            read = new ObjectDeserializer().deserialize(in);
        }
        Element readBody = ((Document)read.getObject("doc")).getRootElement();
        // getText(0) reads the body's first child as text.
        assertEquals("a<b", readBody.getText(0));
    }
}
