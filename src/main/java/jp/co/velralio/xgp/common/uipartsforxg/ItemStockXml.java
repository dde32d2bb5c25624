/*
 * Keeps the selected UI parts in an XML file, so the selection lives outside memory and is read
 * back lazily. The file has a uiparts root holding one element per part, and the element's
 * attributes are the part's state entries. updateSelectedItemList streams the stored file through
 * a pull parser into a temporary file whose name has an underscore prefix, writing the new
 * selection first and then copying the stored items that were not deselected, before swapping the
 * temporary file in. The enumeration from getSelectedEnumerationItems reopens the file and parses
 * items on demand; it shares the inputStream and parser fields with the update, so starting one
 * replaces the stream and parser the other was using.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;

public class ItemStockXml
  implements ItemStock
{
  /**
   * Stream over the stored file; opened by updateSelectedItemList or the enumeration constructor,
   * and closed by them, by the enumeration's close, or by destroy.
   */
  InputStream inputStream;
  /**
   * Pull parser over inputStream; replaced each time an update or enumeration starts, and set to
   * null when the enumeration reaches the end of the root element.
   */
  KXmlParser parser;
  private KXmlSerializer serializer;
  private OutputStream outputStream;
  /**
   * Element name used for stored parts; the constructors overwrite this default with their mode
   * argument, and writeItems and readNextPart compare against it.
   */
  String tagName = "item";
  private String filePath;
  /**
   * Same directory as filePath with an underscore before the file name; updates are written here
   * first and renamed over filePath only after the whole stored file was read.
   */
  private String tempFilePath;
  private String directory;
  /**
   * Cleared at the end of every updateSelectedItemList call, whether or not the update succeeded.
   */
  private boolean busy;

  /**
   * Moves the stored file aside and back by appending or removing a .ret suffix. With isSync true,
   * /dir/a.xml becomes /dir/a.xml.ret and that new path is returned. With false, /dir/a.xml.ret is
   * renamed back to /dir/a.xml, the .ret file is deleted if that rename fails, and filePath is
   * returned either way. The rename result in the first branch is not checked.
   */
  public String rename(boolean isSync)
  {
    if (isSync) {
      File file = new File(this.filePath);
      File retFile = new File(this.filePath + ".ret");
      file.renameTo(retFile);
      return this.filePath + ".ret";
    }
    File retFile = new File(this.filePath + ".ret");
    File file = new File(this.filePath);
    if (!retFile.renameTo(file)) {
      retFile.delete();
    }
    return this.filePath;
  }

  /**
   * Deletes the stored file before closing the streams and dropping the parser and serializer; if
   * closing the input stream throws, the output stream is left open and the fields keep their
   * values.
   */
  public void destroy()
  {
    File file = new File(this.filePath);
    file.delete();
    try {
      if (this.inputStream != null) {
        this.inputStream.close();
      }
      this.inputStream = null;
      this.parser = null;
      if (this.outputStream != null) {
        this.outputStream.close();
      }
      this.outputStream = null;
      this.serializer = null;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public ItemStockXml(String mode, String fileName)
  {
    // The base directory comes from the uiparts.tempdir system property; when it is unset, string
    // concatenation yields the relative directory null/.
    this.directory = (System.getProperty("uiparts.tempdir") + "/");
    if (fileName != null) {
      setFileName(fileName);
    }
    else {
      // Without a file name a new empty uiparts file is created, which also sets filePath and
      // tempFilePath; the stream it returns is not needed here and is closed at once.
      try {
        createTempXml(null).close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // tagName is assigned only after any file creation; createTempXml is called without items
    // here, so nothing depends on it yet.
    this.tagName = mode;
  }

  /**
   * Same as the other constructor, but the directory is given directly instead of read from the
   * system property.
   */
  public ItemStockXml(String mode, String dir, String fileName)
  {
    this.directory = (dir+ "/");
    if (fileName != null) {
      setFileName(fileName);
    }
    else {
      try {
        createTempXml(null).close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    this.tagName = mode;
  }

  /**
   * A name containing .ret is cut at its first occurrence and the moved-aside file is renamed
   * back, so the stock continues from the base file: uiparts42.xml.ret gives a filePath ending in
   * uiparts42.xml. Any other name is used unchanged.
   */
  private void setFileName(String fileName)
  {
    if (fileName.indexOf(".ret") != -1) {
      String baseName = fileName.substring(0, fileName.indexOf(".ret"));
      setFileNames(baseName);
      rename(false);
    }
    else {
      setFileNames(fileName);
    }
  }

  /**
   * Derives both paths from the same name: with directory /tmp/ and a.xml, filePath is /tmp/a.xml
   * and tempFilePath is /tmp/_a.xml.
   */
  private void setFileNames(String fileName)
  {
    this.filePath = (this.directory + fileName);
    this.tempFilePath = (this.directory + "_" + fileName);
  }

  /**
   * Writes each part as one element named by tagName, turning every state entry into an attribute.
   * Keys and values are cast to String, so a non-String entry throws ClassCastException. A null
   * list writes nothing.
   */
  private void writeItems(List items)
    throws IOException
  {
    UIParts[] itemArray = null;
    if (items == null) {
      return;
    }
    // Only the "item" and "node" modes fill the array; in any other mode it stays null and the loop
    // below throws.
    if (this.tagName.equals("item") || this.tagName.equals("node")) {
      itemArray = (UIParts[])items.toArray(new UIParts[items.size()]);
    }
    else {
      if (!this.tagName.equals("node"));
    }
    Set entries;
    this.serializer.ignorableWhitespace("\n");
    for (int i = 0; i < itemArray.length; i++) {
      this.serializer.startTag("", this.tagName);
      entries = itemArray[i].getUIPartsState().entrySet();
      for (Object element : entries) {
        Map.Entry entry = (Map.Entry)element;
        this.serializer.attribute("", (String)entry.getKey(), (String)entry.getValue());
      }
      this.serializer.endTag("", this.tagName);
      this.serializer.ignorableWhitespace("\n");
    }
  }

  public void removePage(int page)
  {
  }

  /**
   * Rewrites the stored file so it holds selectedList plus the stored items whose ids are not in
   * deselectedIds. Errors are printed and swallowed, and the stored file stays as it was unless
   * the rename step was reached.
   */
  public void updateSelectedItemList(List selectedList, List deselectedIds)
  {
    try {
      this.inputStream = new FileInputStream(new File(this.filePath));
    }
    catch (FileNotFoundException notFound){
      // When the stored file is missing, a new empty one is created and read instead; this points
      // filePath and tempFilePath at the new temp file name.
      try {
        this.inputStream = createTempXml(null);
        this.outputStream.close();
      }
      catch (IOException e) {
        e.printStackTrace();
        System.out.println("[SDK_F_UIPAT]ItemStockXml::Fail crateXML");
      }
    }
    try
    {
      this.parser = new KXmlParser();
      this.parser.setInput(this.inputStream, "UTF-8");
      this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);

      this.serializer = new KXmlSerializer();

      File tempFile = new File(this.tempFilePath);
      this.outputStream = new FileOutputStream(tempFile);
      this.serializer.setOutput(this.outputStream, "UTF-8");

      mergeItems(this.serializer, selectedList, deselectedIds);
      this.serializer.flush();

      this.outputStream.close();
      this.inputStream.close();

      // Event 1 is END_DOCUMENT. mergeItems swallows its own errors, so this check is what keeps a
      // partly read file from being replaced by a truncated copy.
      if (this.parser.getEventType() != 1) {
        throw new IOException("stored items could not be read");
      }

      // The old file is deleted first so the temp file can take its name; neither call's result is
      // checked.
      File file = new File(this.filePath);
      file.delete();
      tempFile = new File(this.tempFilePath);
      tempFile.renameTo(new File(this.filePath));
    }
    catch (XmlPullParserException e) {
      e.printStackTrace();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.busy = false;
  }

  /**
   * Copies the parsed document into xmlSerializer event by event: each start tag (event 2) with
   * its attributes, and each end tag (event 3) followed by a newline; text and other events are
   * dropped. At the uiparts start tag it writes the new selection and then the kept stored items
   * itself. copyUnselectedItems returns after consuming the root's end tag, so the END_TAG branch
   * does not close the root a second time. Any exception is printed and stops the copy, leaving
   * the parser short of END_DOCUMENT.
   */
  private void mergeItems(KXmlSerializer xmlSerializer, List selectedList, List deselectedIds)
  {
    String rootTag = "uiparts";
    try
    {
      int eventType = this.parser.getEventType();
      xmlSerializer.ignorableWhitespace("\n");
      while (1 != eventType) {
        if (eventType == 2) {
          if (rootTag.equals(this.parser.getName())) {
            xmlSerializer.startTag("", rootTag);
            if (null != selectedList) {
              writeSelectedItems(selectedList, xmlSerializer);
            }
            copyUnselectedItems(this.parser, deselectedIds, xmlSerializer);
            xmlSerializer.endTag("", rootTag);
          }
          else {
            xmlSerializer.startTag("", this.parser.getName());
            for (int j = 0; j < this.parser.getAttributeCount(); j++) {
              xmlSerializer.attribute("", this.parser.getAttributeName(j), this.parser.getAttributeValue(j));
            }
          }
        }
        else if (eventType == 3) {
          xmlSerializer.endTag("", this.parser.getName());
          xmlSerializer.ignorableWhitespace("\n");
        }
        eventType = this.parser.next();
      }
      xmlSerializer.ignorableWhitespace("\n");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Writes the selected parts as "item" elements, last one first.
  private static void writeSelectedItems(List selectedList, KXmlSerializer xmlSerializer) {
    try {
      // With parts a, b and c the output order is c, b, a.
      for (int i = selectedList.size() - 1; i >= 0; i--) {
        xmlSerializer.startTag("", "item");
        UIParts parts = (UIParts)selectedList.get(i);
        Set entries = parts.getUIPartsState().entrySet();
        for (Object element : entries) {
          Map.Entry entry = (Map.Entry)element;
          xmlSerializer.attribute("", (String)entry.getKey(), (String)entry.getValue());
        }
        xmlSerializer.endTag("", "item");
        xmlSerializer.ignorableWhitespace("\n");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Copies the stored items whose id is not in deselectedIds up to the end of the root element.
  // Without a list of ids no stored item is copied.
  private static void copyUnselectedItems(KXmlParser xmlParser, List deselectedIds, KXmlSerializer xmlSerializer)
    throws XmlPullParserException, IOException
  {
    // Starts by stepping past the root start tag. Example: with stored ids 1, 2 and 3 and
    // deselectedIds containing 2, items 1 and 3 are copied. Ids are compared with contains against
    // the String attribute values, so the list must hold equal Strings.
    int eventType = xmlParser.next();
    while (1 != eventType) {
      if (eventType == 2) {
        if ("item".equals(xmlParser.getName())) {
          String id = xmlParser.getAttributeValue("", "id");
          if ((null != deselectedIds) && (!deselectedIds.contains(id))) {
            writeItem(xmlSerializer, xmlParser);
          }
          else if ((null != deselectedIds) && (deselectedIds.contains(id))) {
            xmlParser.next();
          }
        }
      }
      else if ((eventType == 3) && (!"item".equals(xmlParser.getName()))) {
        return;
      }
      eventType = xmlParser.next();
    }
  }

  /**
   * Copies the parser's current start tag as an empty item element with the same attributes; child
   * content of the stored element is not copied.
   */
  private static void writeItem(KXmlSerializer xmlSerializer, KXmlParser xmlParser)
  {
    try {
      xmlSerializer.startTag("", "item");
      for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
        xmlSerializer.attribute("", xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
      }
      xmlSerializer.endTag("", "item");
      xmlSerializer.ignorableWhitespace("\n");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates a fresh uiparts*.xml file in directory, replaces the serializer, and points filePath
   * and tempFilePath at the new file, overwriting any earlier names. It writes the XML declaration
   * and a uiparts root holding items, closes the output stream, and returns a new stream opened
   * over the file for reading, which the caller must close.
   */
  private InputStream createTempXml(List items)
    throws IOException
  {
    this.serializer = new KXmlSerializer();

    File file = File.createTempFile("uiparts", ".xml", new File(this.directory));
    setFileNames(file.getName());
    this.outputStream = new FileOutputStream(file);
    this.serializer.setOutput(this.outputStream, "UTF-8");

    this.serializer.startDocument(null, null);
    this.serializer.ignorableWhitespace("\n");
    this.serializer.startTag("", "uiparts");
    this.serializer.ignorableWhitespace("\n");
    if (items != null) {
      writeItems(items);
    }
    this.serializer.endTag("", "uiparts");

    this.serializer.flush();
    this.serializer.endDocument();
    this.serializer.flush();
    this.outputStream.close();

    return new FileInputStream(new File(this.filePath));
  }

  /**
   * Copies every token from parser to serializer until END_DOCUMENT, then writes that final event;
   * writeEvent inserts items just before the uiparts root closes. Both fields must already be set
   * up, with the parser positioned at the first token to copy.
   */
  public void roundTrip(List items) throws XmlPullParserException, IOException {
    while (this.parser.getEventType() != 1) {
      writeEvent(items);
      this.serializer.flush();
      this.parser.nextToken();
    }
    writeEvent(items);
  }

  /**
   * Event codes are the XmlPull constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3
   * END_TAG, 4 TEXT, 5 CDSECT, 6 ENTITY_REF, 7 IGNORABLE_WHITESPACE, 8 PROCESSING_INSTRUCTION, 9
   * COMMENT, 10 DOCDECL.
   */
  private void writeEvent(List items) throws XmlPullParserException, IOException
  {
    switch (this.parser.getEventType()) {
    case 0:
      this.serializer.startDocument(null, null);
      break;
    case 1:
      this.serializer.endDocument();
      break;
    case 2:
      if (!this.parser.getFeature("http://xmlpull.org/v1/doc/features.html#report-namespace-prefixes"))
      {
        for (int i = this.parser.getNamespaceCount(this.parser.getDepth() - 1); i < this.parser.getNamespaceCount(this.parser.getDepth()) - 1; i++) {
          this.serializer.setPrefix(this.parser.getNamespacePrefix(i), this.parser.getNamespaceUri(i));
        }
      }

      this.serializer.startTag(this.parser.getNamespace(), this.parser.getName());

      for (int i = 0; i < this.parser.getAttributeCount(); i++) {
        this.serializer.attribute(this.parser.getAttributeNamespace(i), this.parser.getAttributeName(i), this.parser.getAttributeValue(i));
      }
      break;
    case 3:
      // Items are written inside the root, after its existing children and before its end tag.
      if (this.parser.getName().equals("uiparts")) {
        this.serializer.ignorableWhitespace("\n");
        writeItems(items);
      }
      this.serializer.endTag(this.parser.getNamespace(), this.parser.getName());
      break;
    case 4:
      // Text is copied only when it is a single newline; any other text content is dropped.
      if (this.parser.getText() == null)
        System.err.println("null text error at: " + this.parser.getPositionDescription());
      else if (this.parser.getText().equals("\n")) {
        this.serializer.text(this.parser.getText());
      }
      break;
    case 5:
      this.serializer.cdsect(this.parser.getText());
      break;
    case 6:
      // A resolved entity is written as its replacement text; an unresolved one is written back as
      // a reference.
      if (this.parser.getText() != null)
        this.serializer.text(this.parser.getText());
      else {
        this.serializer.entityRef(this.parser.getName());
      }
      break;
    case 7:
      this.serializer.ignorableWhitespace(this.parser.getText());
      break;
    case 8:
      this.serializer.processingInstruction(this.parser.getText());
      break;
    case 9:
      this.serializer.comment(this.parser.getText());
      break;
    case 10:
      this.serializer.docdecl(this.parser.getText());
      break;
    default:
      throw new RuntimeException("unrecognized event: " + this.parser.getEventType());
    }
  }

  /**
   * Each call builds an enumeration that reopens the stored file, replacing the shared inputStream
   * and parser.
   */
  public UIPartsEnumerationItem getSelectedEnumerationItems()
  {
    return new XmlEnumeration();
  }

  /**
   * Reads stored items one element at a time, keeping one item of look-ahead in pending. finished
   * records that the first read has happened, so once pending runs empty a later call returns null
   * without touching the parser, which close has already set to null.
   */
  private final class XmlEnumeration
    implements UIPartsEnumerationItem
  {
    private boolean finished = false;
    private UIParts pending = null;
    /**
     * Items given through add; they are served in order before parsing resumes, and cursor counts
     * how many were returned.
     */
    private List cachedItems;
    private int cachedCount;
    private int cursor = 0;

    /**
     * Opens the stored file, or creates an empty one when it is missing so the enumeration simply
     * yields nothing; failures are printed and leave the parser unset.
     */
    public XmlEnumeration()
    {
      try {
        try {
          ItemStockXml.this.inputStream = new FileInputStream(new File(ItemStockXml.this.filePath));
        }
        catch (FileNotFoundException notFound) {
          ItemStockXml.this.inputStream = ItemStockXml.this.createTempXml(null);
        }
        ItemStockXml.this.parser = new KXmlParser();
        ItemStockXml.this.parser.setInput(ItemStockXml.this.inputStream, "UTF-8");
        ItemStockXml.this.parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
      }
      catch (XmlPullParserException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns the look-ahead item if there is one, otherwise performs the first read, then refills
     * the look-ahead before returning. Example with stored items A and B: the first call reads A
     * and prefetches B; the second returns B and, on reaching the root end, gets null and closes
     * the stream; the third returns null. Each returned item gets the selected attribute set to
     * true.
     */
    public final UIPartsCacheItemImpl getNextItem()
    {
      UIParts part = null;

      if (this.pending != null) {
        part = this.pending;
      }
      else if (!this.finished) {
        this.finished = true;
        try {
          part = readNextPart();
        }
        catch (XmlPullParserException e)
        {
          e.printStackTrace();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        catch (UIPartsException e) {
          e.printStackTrace();
        }
      }
      else {
        return null;
      }

      // Reached when the first read finds no item or fails.
      if (part == null) {
        return null;
      }

      try
      {
        this.pending = readNextPart();
      }
      catch (XmlPullParserException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (UIPartsException e) {
        e.printStackTrace();
      }
      HashMap attributes = new HashMap();
      attributes.put(AttributesConstant.ATTR_SELECTED, "true");
      try
      {
        ((UIPartsCacheItemImpl)part).setAttributes(attributes);
      } catch (UIPartsException e) {
        e.printStackTrace();
      }

      return (UIPartsCacheItemImpl)part;
    }

    /**
     * Collects up to count items, stopping at the first null; a count of zero or less gives an
     * empty array.
     */
    public final UIPartsCacheItemImpl[] getNextItem(int count)
    {
      List items = new ArrayList();
      for (int i = 0; i < count; i++) {
        UIPartsCacheItemImpl item = getNextItem();
        if (item == null) {
          break;
        }
        items.add(item);
      }
      return (UIPartsCacheItemImpl[])items.toArray(new UIPartsCacheItemImpl[items.size()]);
    }

    /**
     * Performs the first read when nothing has been read yet and keeps the result in pending, so
     * the next getNextItem returns it instead of reading again.
     */
    public final boolean hasMoreItems()
    {
      if (this.pending != null) {
        return true;
      }

      if (!this.finished) {
        this.finished = true;
        try {
          this.pending = readNextPart();
        }
        catch (XmlPullParserException e) {
          e.printStackTrace();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        catch (UIPartsException e) {
          e.printStackTrace();
        }

        if (this.pending != null) {
          return true;
        }
        return false;
      }return false;
    }

    /**
     * Serves cached items first; once they run out the cache is dropped and parsing continues.
     * nextTag skips whitespace between elements and throws on other text. Only elements named item
     * become parts, and only when tagName is also item; each attribute becomes a state entry.
     */
    private UIParts readNextPart()
      throws XmlPullParserException, IOException, UIPartsException
    {
      if (this.cachedItems != null) {
        if (this.cursor < this.cachedCount) {
          Object cached = this.cachedItems.get(this.cursor);
          this.cursor += 1;
          return (UIParts)cached;
        }
        this.cachedItems = null;
      }

      for (int eventType = -1; eventType != 1; ) {
        switch (eventType = ItemStockXml.this.parser.nextTag()) {
        case 3:
          // The end of the root means no more items, so the stream is closed and the parser
          // dropped here.
          if (ItemStockXml.this.parser.getName().equals("uiparts")) {
            close();
            return null;
          }break;
        case 2:
          if ((ItemStockXml.this.parser.getName().equals("item")) && (ItemStockXml.this.parser.getName().equals(ItemStockXml.this.tagName))) {
            Object part = null;

            if (ItemStockXml.this.tagName.equals("item")) {
              part = new UIPartsCacheItemImpl();
            }
            else if (ItemStockXml.this.tagName.equals("node")) {
              part = new UIPartsCacheTreeNodeImpl();
            }

            UIPartsStateImpl state = new UIPartsStateImpl();
            for (int j = 0; j < ItemStockXml.this.parser.getAttributeCount(); j++) {
              state.put(ItemStockXml.this.parser.getAttributeName(j), ItemStockXml.this.parser.getAttributeValue(j));
            }
            ((UIParts)part).setUIPartsState(state);
            return (UIParts)part;
          }
        }
      }

      return null;
    }

    /**
     * The index is not consulted; items are appended to the cache and cachedCount grows by their
     * number.
     */
    public final void add(int index, List items)
    {
      if (this.cachedItems == null) {
        this.cachedItems = new ArrayList();
      }

      if (items != null) {
        this.cachedItems.addAll(items);
        this.cachedCount += items.size();
      }
    }

    /**
     * Closes the shared input stream and drops the parser; if close throws, the parser is kept.
     */
    public final void close()
    {
      try
      {
        ItemStockXml.this.inputStream.close();
        ItemStockXml.this.parser = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Deletes the stored file and releases the outer object's streams, not just this
     * enumeration's.
     */
    public final void destroy()
    {
      ItemStockXml.this.destroy();
    }
  }
}
