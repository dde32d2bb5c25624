package jp.co.velralio.xgp.sdip.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * XMLTool's helpers on DOM documents.
 */
public class XMLToolTest {

    /** A document appended under another's root is removed from it again. */
    @Test
    public void appendedDocumentIsRemoved() {
        Document document = XMLTool.parseXMLDocument("<root><a/></root>");
        Document part = XMLTool.parseXMLDocument("<b>text</b>");
        XMLTool.appendXMLDocument(document, part);
        XMLTool.removeXMLDocument(document, part);
        assertEquals(XMLTool.nodeToString(XMLTool.parseXMLDocument("<root><a/></root>")), XMLTool.nodeToString(document));
    }
}
