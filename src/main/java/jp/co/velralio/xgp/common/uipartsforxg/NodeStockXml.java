package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps the selected tree nodes in an XML file under a "uiparts" root: one "list" element per
 * key and page (key + "_" + index, as NodeStockMemory) holding one element per node whose
 * attributes are the node's state entries. The XML sibling of NodeStockMemory in tree mode.
 */
public class NodeStockXml
  implements NodeStock
{
  private static final String ROOT_TAG = "uiparts";
  private static final String LIST_TAG = "list";
  private static final String KEY_ATTR = "key";

  private String tagName;
  private String filePath;

  /**
   * @param mode element name of a node entry (MODE_NODE)
   * @param fileName file name in the "uiparts.tempdir" directory; null makes a new temp file
   */
  public NodeStockXml(String mode, String fileName)
  {
    this.tagName = mode;
    String directory = System.getProperty("uiparts.tempdir") + "/";
    if (fileName != null) {
      this.filePath = directory + fileName;
      return;
    }
    try {
      // Writes an empty root so the file exists and reads back as an empty stock.
      File file = File.createTempFile("uiparts", ".xml", new File(directory));
      this.filePath = file.getPath();
      write(new TreeMap());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void updateSelectedItemList(int index, List list, String key)
  {
    if (list == null) {
      return;
    }
    // Every update rereads and rewrites the whole file. The list items must be UIParts.
    TreeMap lists = read();
    List states = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      states.add(((UIParts) list.get(i)).getUIPartsState());
    }
    lists.put(key + "_" + index, states);
    try {
      write(lists);
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("[SDK_F_UIPAT]NodeStockXml::Fail writeXML");
    }
  }

  public UIPartsEnumerationNode getSelectedEnumerationItems()
  {
    // The nodes are rebuilt from the file on each call, so marking them selected does not change
    // what is stored.
    return new NodeStockMemory(true, read()).getSelectedEnumerationItems();
  }

  public void destroy()
  {
    new File(this.filePath).delete();
  }

  /**
   * The path of the data file, which a restored tree passes back as its file name.
   */
  public Object getSelectedInfo()
  {
    return this.filePath;
  }

  // key -> list of UIPartsState; an absent or broken file reads as empty.
  private TreeMap read()
  {
    TreeMap lists = new TreeMap();
    File file = new File(this.filePath);
    if (!file.exists()) {
      return lists;
    }
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      KXmlParser parser = new KXmlParser();
      parser.setInput(in, "UTF-8");
      List current = null;
      // A "list" element starts a new list, and a later list with the same key replaces the
      // earlier one. Node elements that come before any list are ignored.
      for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
        if (eventType != XmlPullParser.START_TAG) {
          continue;
        }
        if (LIST_TAG.equals(parser.getName())) {
          current = new ArrayList();
          lists.put(parser.getAttributeValue(null, KEY_ATTR), current);
        } else if (this.tagName.equals(parser.getName()) && current != null) {
          UIPartsStateImpl state = new UIPartsStateImpl();
          for (int j = 0; j < parser.getAttributeCount(); j++) {
            // Every value comes back as a String because write used String.valueOf. For example,
            // an Integer 5 is read back as "5".
            state.put(parser.getAttributeName(j), parser.getAttributeValue(j));
          }
          current.add(state);
        }
      }
    } catch (XmlPullParserException e) {
      // Lists parsed before the error stay in the result.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return lists;
  }

  private void write(TreeMap lists) throws IOException
  {
    // Opening the file truncates it, so a failed write leaves the file cut short.
    OutputStream out = new FileOutputStream(this.filePath);
    try {
      KXmlSerializer serializer = new KXmlSerializer();
      serializer.setOutput(out, "UTF-8");
      serializer.startDocument(null, null);
      serializer.startTag("", ROOT_TAG);
      // The TreeMap writes keys in string order, so "k_10" comes before "k_2".
      for (Iterator it = lists.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry list = (Map.Entry) it.next();
        serializer.startTag("", LIST_TAG);
        serializer.attribute("", KEY_ATTR, (String) list.getKey());
        List states = (List) list.getValue();
        for (int i = 0; i < states.size(); i++) {
          serializer.startTag("", this.tagName);
          for (Iterator e = ((Map) states.get(i)).entrySet().iterator(); e.hasNext(); ) {
            Map.Entry entry = (Map.Entry) e.next();
            serializer.attribute("", (String) entry.getKey(), String.valueOf(entry.getValue()));
          }
          serializer.endTag("", this.tagName);
        }
        serializer.endTag("", LIST_TAG);
      }
      serializer.endTag("", ROOT_TAG);
      serializer.endDocument();
      serializer.flush();
    } finally {
      out.close();
    }
  }
}
