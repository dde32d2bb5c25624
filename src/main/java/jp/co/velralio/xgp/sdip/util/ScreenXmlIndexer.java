package jp.co.velralio.xgp.sdip.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Splits a screen XML document into one combined document and an index. A screen element and the
 * screen_data element with the same id form a pair, and the pair can come in either order.
 */
public class ScreenXmlIndexer
{
    private final Document document;

    /**
     * The document is kept by reference and never copied, so the shallow copies made during divide
     * are what keep the index entries from changing it.
     */
    public ScreenXmlIndexer(final Document screenXml)
    {
        if (null == screenXml)
        {
            throw new IllegalArgumentException("screenXml is null");
        }
        document = screenXml;
    }

    /**
     * Splits the screen XML into a combined document of the screen and
     * screen_data elements and an index file holding each entry's size and offset.
     * @param fileName base file name, its extension is removed
     * @param xen suffix added to the generated file names, may be null
     *
     * @return map from file name to XML text
     * @throws IOException if writing the XML fails
     */
    public Map divide(final String fileName, final String xen) throws IOException
    {
        // Each map in this list holds one finished pair. The key is a screen id, mapped to the
        // serialized text of that screen and its screen_data.
        final List screenXmlList = new ArrayList();
        final Element elem = document.getRootElement();
        final Map screenDataMap = new HashMap();
        String extension = null;
        if(xen != null){
            extension = stripExtension(fileName) + "_"+ xen + ".xml";
        }else{
            extension = stripExtension(fileName) + ".xml";
        }

        // Holds the pairs still waiting for their other half. An XmlWriter value means the screen
        // has come and its screen_data has not. An Element value means the screen_data has come
        // first.
        final Map partialMap = new HashMap();
        try
        {
            final int childCount = elem.getChildCount();
            for (int i = 0; i < childCount; ++i)
            {
                final Map screenXmlMap = new HashMap();
                final Object child = elem.getChild(i);
                if (child instanceof Element)
                {
                    final Element currentElement = (Element)child;
                    if ("screen".equals(currentElement.getName()))
                    {
                        String id = currentElement.getAttributeValue(null, "id");
                        Object pending;
                        // The screen_data came first, so both elements are written here and this
                        // pair is closed under the screen id like the other pairs.
                        if ((pending = partialMap.get(id)) instanceof Element)
                        {

                            final XmlWriter writer = createWriter(currentElement);
                            final String xmlStr = writeToString(writer,  (Element)pending);
                            partialMap.remove(id);
                            screenXmlMap.put(id, xmlStr);
                            screenXmlList.add(screenXmlMap);
                        }
                        else
                        {
                            // A second screen with an id that is still open is skipped, and it
                            // gets no screenDataMap entry.
                            if (pending instanceof XmlWriter)
                            {
                                System.out.println("Duplicated screen id");
                                continue;
                            }
                            else
                            {
                                final XmlWriter writer = createWriter(currentElement);
                                // The screen_data completes the pair later; if it never comes, the
                                // finally block adds this screen's output on its own.
                                screenXmlMap.put(id, extension);
                                partialMap.put(id, writer);
                            }
                        }
                        // Only the name and attributes are kept. buildIndex sets size and offset
                        // on this copy, and the source tree is left as it was.
                        screenDataMap.put(id, shallowCopy(currentElement));
                    }
                    else if ("screen_data".equals(currentElement.getName()))
                    {
                        final String id = currentElement.getAttributeValue(null, "id");
                        final Object pending;
                        // An Element here means a screen_data with this id is already waiting. The
                        // new one is only reported, and the first one stays.
                        if ((pending = partialMap.get(id)) instanceof Element)
                        {
                            System.out.println("Duplicated screen_data id");
                        }
                        else if (pending instanceof XmlWriter)
                        {
                            final XmlWriter writer = (XmlWriter)pending;
                            final String xmlStr = writeToString(writer, currentElement);
                            partialMap.remove(id);
                            screenXmlMap.remove(id);
                            screenXmlMap.put(id, xmlStr);
                            // The map is added only once the pair is complete. The output order
                            // follows the document order of the element that completes each pair.
                            screenXmlList.add(screenXmlMap);
                        }
                        else
                        {
                            partialMap.put(id, currentElement);
                        }
                    }
                }
            }
        }
        finally
        {
            // This runs even if serialization threw, so that the open writers get closed. A
            // screen with no screen_data is written under its id in a map of its own.
            for (final Iterator iterator = partialMap.entrySet().iterator(); iterator.hasNext();)
            {
                final Object element = iterator.next();
                Object value;
                if ((value = ((Map.Entry)element).getValue()) instanceof XmlWriter)
                {
                    final XmlWriter entry = (XmlWriter)value;
                    entry.finish();
                    entry.close();
                    final String xmlStr = entry.toString();
                    final Map current = new HashMap();
                    current.put(((Map.Entry)element).getKey(), xmlStr);
                    screenXmlList.add(current);
                }
                else if (value instanceof Element)
                {
                    // A screen_data that never got a screen is reported and left out of both
                    // outputs.
                    value = ((Element)value).getName() + " is left alone.";
                    System.out.println(value);
                }
            }
        }

        return buildIndex(screenXmlList, screenDataMap, xen, extension);
    }


    /**
     * Builds the combined document and the index file that records the
     * size and offset of each entry within it.
     * @throws IOException if writing the XML fails
     */
    private static Map buildIndex(final List screenXmlMap, final Map screenDataMap, final String xen, final String extension)
            throws IOException
    {
        final Map partitialMap = new HashMap();
        final XmlWriter indexWriter = new XmlWriter();
        try
        {
            indexWriter.startTag(null, "index");
            final XmlWriter xmlWriter = new XmlWriter();
            xmlWriter.startTag(null, "root");
            // The first entry starts after the XML declaration and the opening root tag.
            int offset = xmlWriter.toString().getBytes("UTF-8").length;

            for (int i = 0; i < screenXmlMap.size(); ++i)
            {
                final Map docMap = (Map)screenXmlMap.get(i);
                final Set docIdSet = docMap.keySet();
                for (final Iterator diIterator = docIdSet.iterator(); diIterator.hasNext();)
                {
                    final String docId = (String)diIterator.next();
                    final String docStr = (String)docMap.get(docId);
                    String docXmlString = null;
                    int xmlIdx = 0;
                    // Each piece carries its own XML declaration, which is cut off so that the
                    // pieces can be nested inside root. A string with no "<?xml" leaves
                    // docXmlString null, and then line 191 throws.
                    if ((xmlIdx = docStr.indexOf("<?xml")) != -1)
                    {
                        int closeIdx = 0;
                        if ((closeIdx = docStr.indexOf("?>", xmlIdx)) != -1)
                        {
                            int rootTagidx = 0;
                            if ((rootTagidx = docStr.indexOf("<", closeIdx)) != -1)
                            {
                                docXmlString = docStr.substring(rootTagidx);
                            }
                        }
                    }
                    final int size = docXmlString.getBytes("UTF-8").length;
                    // Only ids that have a shallow copy get an index entry. The text is still
                    // written to the combined document even without one.
                    if (screenDataMap.containsKey(docId))
                    {
                        final Element entry = (Element)screenDataMap.get(docId);
                        entry.setAttribute(null, "size", String.valueOf(size));
                        entry.setAttribute(null, "offset", String.valueOf(offset));
                        indexWriter.writeElement(entry);
                        indexWriter.newLine();
                    }
                    xmlWriter.write(docXmlString);
                    // The offset is measured again from the whole buffer after each write, so the
                    // newline counts toward the next offset.
                    offset = xmlWriter.toString().getBytes("UTF-8").length;
                }
            }
            xmlWriter.endTag(null, "root");
            partitialMap.put(extension, xmlWriter.toString());
            indexWriter.endTag(null, "index");
        }
        finally
        {
            indexWriter.close();
        }

        // A null or empty xen both produce the plain "index.xml" name.
        if(xen == null || xen.equals("")){
          partitialMap.put("index.xml", indexWriter.toString());
        }else{
          partitialMap.put("index_" + xen +".xml", indexWriter.toString());
        }

      return partitialMap;
    }

    /**
     * Starts a new document that holds the given element.
     * @throws IOException if writing the XML fails
     */
    private static XmlWriter createWriter(final Element currentElement) throws IOException
    {
        // Every writer begins with an XML declaration and a newline, so each serialized pair is a
        // complete document.
        final XmlWriter writer = new XmlWriter();
        writer.writeElement(currentElement);
        writer.newLine();
        return writer;
    }

    /**
     * Writes the element, ends the document and returns its text.
     * @throws IOException if writing the XML fails
     */
    private static String writeToString(XmlWriter writer, Element elem) throws IOException
    {
        XmlWriter xmlWriter = writer;
        xmlWriter.writeElement(elem);
        // endDocument closes any open tags and flushes, so the buffer holds the full text before
        // toString reads it.
        writer.finish();
        xmlWriter.close();
        return xmlWriter.toString();
    }

    /**
     * Copies the element's name and attributes, without its children.
     * @throws IOException if writing the XML fails
     */
    private static Element shallowCopy(final Element source) throws IOException
    {
        // The copy has no children, so writing it to the index gives a childless element.
        final Element copy = new Element();
        copy.setName(source.getName());
        final int attributeCount = source.getAttributeCount();
        for (int i = 0; i < attributeCount; ++i)
        {
            copy.setAttribute(source.getAttributeNamespace(i), source.getAttributeName(i), source.getAttributeValue(i));
        }
        return copy;
    }

    private static String stripExtension(final String fname)
    {
        // 46 is the code for '.'. A leading dot, as in ".xml", is treated as part of the name
        // rather than as an extension.
        final int index = fname.lastIndexOf(46);
        if (index == -1)
        {
            return fname;
        }
        if (index == 0)
        {
            return fname;
        }
        return fname.substring(0, index);
    }

    /**
     * Wraps a serializer that writes into an in-memory buffer. toString returns whatever has been
     * written so far.
     */
    private static final class XmlWriter
    {
        private final StringWriter buffer;
        private final XmlSerializer serializer;

        private XmlWriter() throws IOException
        {
            buffer = new StringWriter();
            serializer = new KXmlSerializer();
            serializer.setOutput(buffer);
            serializer.startDocument("UTF-8", null);
            this.newLine();
        }

        public final void close()
        {
            // Closing a StringWriter does not throw away its text, so toString still works after
            // close.
            IOUtils.closeQuietly(buffer);
        }

        public final void finish() throws IOException
        {
            serializer.endDocument();
            serializer.flush();
        }

        public final void endTag(final String namespace, final String name) throws IOException
        {
            serializer.endTag(null, name);
            this.newLine();
            // Ending any tag also ends the document. This means endTag is only right for the
            // outermost element.
            this.finish();
        }

        public final void write(final String value) throws IOException
        {
            // This bypasses the serializer, so the text is written exactly as given and is not
            // escaped. The serializer has to be flushed before this call, or its output could come
            // after this text.
            buffer.write(value);
            this.newLine();
        }

        public final String toString()
        {
            return buffer.getBuffer().toString();
        }

        public final void newLine() throws IOException
        {
            serializer.ignorableWhitespace("\n");
        }

        public final void writeElement(final Element element) throws IOException
        {
            element.write(serializer);
        }

        public final void startTag(final String namespace, final String name) throws IOException
        {
            serializer.startTag(null, name);
            this.newLine();
        }
    }
}
