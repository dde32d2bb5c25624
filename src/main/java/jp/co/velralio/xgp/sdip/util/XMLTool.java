package jp.co.velralio.xgp.sdip.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilities for DOM-based XML operation.
 */
public class XMLTool {

    /**
     * Create a DocumentBuilderFactory for SDIP.
     * 
     * @return DocumentBuilderFactory
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is on for every document these helpers parse, so lookups by tag name
        // match the qualified name as written in the source.
        documentBuilderFactory.setNamespaceAware(true);
        documentBuilderFactory.setIgnoringComments(true);
        // Whitespace-only text is dropped only when a DTD or schema declares element content;
        // validation is off here, so in practice such text nodes usually remain.
        documentBuilderFactory.setIgnoringElementContentWhitespace(true);
        documentBuilderFactory.setValidating(false);
        try {
            // do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException pce) {
            // the parser does not support these features; keep its defaults
        }
        return documentBuilderFactory;
    }

    /**
     * Create a DocumentBuilder for SDIP
     * 
     * @return DocumentBuilder
     */
    public static DocumentBuilder newDocumentBuilder()
        throws ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = newDocumentBuilderFactory();
        return documentBuilderFactory.newDocumentBuilder();
    }

    /**
     * Create a new empty XML document for SDIP
     * 
     * @return a new empty XML document.
     */
    public static Document newXMLDocument() {
        Document document = null;
        try {
            document = newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException pce) {
            // Only the message is kept; the original exception and its stack trace are not
            // chained.
            throw new RuntimeException(pce.getMessage());
        }
        return document;
    }

    /**
     * Parse the string of XML into a XML document.
     * 
     * @param doc
     *            The XML documentation as string.
     * @return the parsed XML object.
     */
    public static Document parseXMLDocument(String doc) {
        if (doc == null) {
            throw new IllegalArgumentException();
        }

        try {
            InputSource is = new InputSource(new StringReader(doc));
            // Every parse failure, whether a SAX, IO or configuration error, becomes a
            // RuntimeException carrying only the original message.
            return newDocumentBuilder().parse(is);
        }
        catch (Exception ne) {
            throw new RuntimeException(ne.getMessage());
        }
    }

    /**
     * Parse the input stream of XML into a XML document.
     * 
     * @param inputStream The XML documentation as input stream.
     * @return The parsed XML object.
     */
    public static Document parseXMLDocument(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("Parameter is null!");
        }

        try {
            return newDocumentBuilder().parse(inputStream);
        }
        catch (Exception ne) {
            throw new RuntimeException(ne.getMessage());
        }
    }

    /**
     * Load XML documentation from an XML file.
     * 
     * @param file The full path name of xml file.
     * @return The parsed XML document.
     */
    public static Document loadXMLDocumentFromFile(String file) {
        try {
            if (file == null)
                throw new IllegalArgumentException(
                    "File name and physical path is not specified!");
            DocumentBuilder db = newDocumentBuilder();
            File xmlFile = new File(file);
            // A missing file surfaces as an IOException and is rethrown as
            // IllegalArgumentException that includes the path; malformed XML is rethrown the same
            // way.
            return db.parse(xmlFile);
        }
        catch (SAXException e) {
            throw new IllegalArgumentException(
                "Destination file (" + file + ") cannot be parsed rightly into XML!\n"
                        + e.getMessage());
        }
        catch (IOException e) {
            throw new IllegalArgumentException(
                "Cannot get destination file(" + file + ")!\n" + e.getMessage());
        }
        catch (ParserConfigurationException pce) {
            throw new RuntimeException(pce.getMessage());
        }
    }

    /**
     * Load XML documentation from an InputStream.
     * 
     * @param inputStream
     *            InputStream.
     * @return Document.
     */
    public static Document loadXMLDocumentFromInputStream(InputStream inputStream) {
        try {
            if (inputStream == null)
                throw new IllegalArgumentException("Input stream is null!");
            DocumentBuilder db = newDocumentBuilder();
            return db.parse(inputStream);
        }
        catch (SAXException e) {
            throw new IllegalArgumentException(
                "Input stream cannot be parsed rightly into XML!\n" + e.getMessage());
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Input stream IO error:" + e.getMessage());
        }
        catch (ParserConfigurationException pce) {
            throw new RuntimeException(pce.getMessage());
        }
    }

    /**
     * Create a new XML document with node as child.
     * 
     * @param xmlNode
     *            The xmlNode will be cloned as the document element.
     * @return the new XML document.
     */
    public static Document newXMLDocument(Node xmlNode) {
        Document document = newXMLDocument();
        // importNode copies the node deeply into the new document, so the source node and its tree
        // are left unchanged.
        Node clone = document.importNode(xmlNode, true);
        document.appendChild(clone);
        return document;
    }

    /**
     * Convert the XML document into a XML string.
     * 
     * @param node
     *            The XML document or one element of XML document.
     * @return The string of XML text.
     */
    public static String nodeToString(Node node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        Transformer transformer = newTransformer();
        // newTransformer either returns a transformer or throws, so this branch is always taken
        // and the error-string return below is never reached.
        if (transformer != null) {
            try {
                StringWriter sw = new StringWriter();
                transformer.transform(new DOMSource(node), new StreamResult(sw));
                return sw.toString();
            }
            catch (TransformerException te) {
                throw new RuntimeException(te.getMessage());
            }
        }
        // The returned text is an XML error document rather than an exception, so callers cannot
        // tell it from real output by type alone.
        return errXMLString("Cannot generate XML information!");
    }

    /**
     * Save the xmlNode into destination file.
     * 
     * @param node XML node to be saved.
     * @param destFile the destination file with full path name.
     */
    public static void saveNodeToFile(Node node, String destFile) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        Transformer transformer = newTransformer();
        if (transformer == null)
            return;
        try {
            // The whole file is overwritten; the transformer writes with the UTF-8 and indent
            // settings taken from newTransformer.
            transformer.transform(new DOMSource(node), new StreamResult(new File(destFile)));
        }
        catch (TransformerException te) {
            throw new RuntimeException(te.getMessage());
        }
    }

    /**
     * Save the XML node into using OutputStream.
     * 
     * @param node
     *            XML node to be saved.
     * @param outStream
     *            the OutputStream.
     */
    public static void saveNodeToStream(Node node, OutputStream outStream) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        Transformer transformer = newTransformer();
        if (transformer != null) {
            try {
                // The stream is neither flushed nor closed here; the caller still owns outStream.
                transformer.transform(new DOMSource(node), new StreamResult(outStream));
            }
            catch (TransformerException te) {
                throw new RuntimeException(te.getMessage());
            }
        }
    }

    /**
     * Create a transformer for the XML operation.
     * @return the new transformer.
     */
    public static Transformer newTransformer() {
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            // The existing output properties are read, changed and set back as a whole, so
            // whatever other defaults the factory provides are kept.
            Properties prop = transformer.getOutputProperties();
            prop.setProperty(OutputKeys.ENCODING, "UTF-8");
            prop.setProperty(OutputKeys.METHOD, "xml");
            prop.setProperty(OutputKeys.VERSION, "1.0");
            prop.setProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperties(prop);
            return transformer;
        }
        catch (TransformerConfigurationException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Create an xml string with an error node.
     * 
     * @param sError
     *            the information.
     * @return XML string.
     */
    public static String errXMLString(String sError) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // sError is inserted as an attribute value without escaping, so a quote or "<" in it
        // yields malformed XML.
        buf.append("<errNode title=\"System Error\" errMsg=\"" + sError + "\"/>");
        return buf.toString();
    }

    /**
     * Create an xml string with an error node.
     * 
     * @param sError
     *            the information.
     * @param cErrPos
     *            the class where the error occurred.
     * @return XML string.
     */
    public static String errXMLString(String sError, Class cErrPos) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buf.append(
            "<errNode title=\"System Error\" errMsg=\"" + sError + "\" errSource=\""
                    + cErrPos.getName() + "\"/>");
        return buf.toString();
    }

    /**
     * Create an xml string with an error node.
     * 
     * @param sTitle
     *            the title.
     * @param sError
     *            the information.
     * @param cErrPos
     *            the class where the error occurred.
     * @return XML string.
     */
    public static String errXMLString(String sTitle, String sError, Class cErrPos) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buf.append(
            "<errNode title=\"" + sTitle + "\" errMsg=\"" + sError + "\" errSource=\""
                    + cErrPos.getName() + "\"/>");
        return buf.toString();
    }

    /**
     * Get node's value.
     * 
     * @param doc The target document node.
     * @return Node value.
     */
    public static String getNodeValue(Node doc) {
        if (doc == null) {
            return null;
        }

        // Try to get the Text node:
        Text textNode = getTextNode(doc);
        // Get value:
        if (textNode != null) {
            return textNode.getNodeValue();
        }
        return null;
    }

    /**
     * Get the first text child of a node.
     * 
     * @param doc The node.
     * @return Text node.
     */
    public static Text getTextNode(Node doc) {
        if (doc == null) {
            return null;
        }

        if (doc.hasChildNodes()) {
            NodeList n = doc.getChildNodes();
            for (int i = 0; i < n.getLength(); i++) {
                // CDATA sections have a different node type and are skipped here.
                if (n.item(i).getNodeType() == Node.TEXT_NODE) {
                    return (Text) n.item(i);
                }
            }
        }
        return null;
    }

    /**
     * Get a sub-element named by elementName under the specified parentElement.
     * 
     * @param parentElement
     *            Parent element.
     * @param elementName
     *            Element name.
     * @return the sub-element.
     */
    public static Element getFirstElementByName(Element parentElement, String elementName) {
        // getElementsByTagName searches all descendants, not just direct children, so a deeper
        // match in document order can be returned.
        Node node = getFirstNode(parentElement.getElementsByTagName(elementName));
        if (node == null) {
            return null;
        }
        return (Element) node;
    }

    /**
     * Get the first node from NodeList.
     * 
     * @param nodeList
     *            Node list.
     * @return The first node or null not found.
     */
    public static Node getFirstNode(NodeList nodeList) {
        if (nodeList == null || nodeList.getLength() == 0) {
            return null;
        }
        return nodeList.item(0);
    }

    /**
     * Append an xml document under document element.
     */
    public static void appendXMLDocument(Document document, Document xmlDocument) {
        if (xmlDocument != null) {
            // With an existing root, the imported tree becomes the root's last child; with an
            // empty document it becomes the root itself.
            if (document.getFirstChild() != null) {
                // Append root Document under the document Element of the current
                // Document:
                Node node = document.importNode(xmlDocument.getFirstChild(), true);
                document.getFirstChild().appendChild(node);
            }
            else {
                Node node = document.importNode(xmlDocument.getFirstChild(), true);
                document.appendChild(node);
            }
        }
    }

    /**
     * Append a xml element under document element.
     */
    public static void appendXMLDocument(Document document, Element xmlElement) {
        if (xmlElement != null) {
            if (document.getFirstChild() != null) {
                // Append root Document under the document Element of the current
                // Document:
                Node node = document.importNode(xmlElement, true);
                document.getFirstChild().appendChild(node);
            }
            else {
                Node node = document.importNode(xmlElement, true);
                document.appendChild(node);
            }
        }
    }

    /**
     * Append an Element or Document as a child under parentNode.
     */
    public static void appendXMLNode(Node parentNode, Node newChild) {
        if (newChild == null) {
            return;
        }
        if (newChild instanceof Document) {
            Document document = (Document) newChild;
            // A Document cannot be imported, so its root element is used instead.
            newChild = document.getDocumentElement();
        }
        Document ownerDocument = parentNode instanceof Document
                ? (Document) parentNode : parentNode.getOwnerDocument();
        Node returnNode = ownerDocument.importNode(newChild, true);
        parentNode.appendChild(returnNode);
    }

    /**
     * Remove an Document from a XML Document.
     */
    public static void removeXMLDocument(Document document, Document xmlDocument) {
        if (xmlDocument != null) {
            // appendXMLDocument puts a copy of xmlDocument's root under the root, so the first
            // child of the root equal to it is removed; with none, nothing is removed.
            Node child = document.getFirstChild().getFirstChild();
            while (child != null && !child.isEqualNode(xmlDocument.getFirstChild())) {
                child = child.getNextSibling();
            }
            if (child != null) {
                document.getFirstChild().removeChild(child);
            }
        }
    }

    /**
     * Remove an Node from a XML Document.
     */
    public static void removeXMLNode(Node node, Node childNode) {
        if (childNode != null) {
            node.removeChild(childNode);
        }
    }
}
