/*
 * Reads an XML screen definition from sourcePath and builds the DisplayItem list for the one
 * screen whose id matches screenId, ignoring case. load walks the pull-parser events. At the
 * matching screen element it looks for a window of type ScrollWindow and, only if one is found,
 * reads the part elements from there into displayItems. At the matching screen_data element it
 * copies property keys onto those items as param ids and stops. getDisplayItem then looks items up
 * by id in that list.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.KPullParserWrapper;
import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlGetter;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DisplayItemReader {

  private String sourcePath = null;

  /**
   * Compared without case to the id attribute of screen and screen_data elements, and lowercased
   * as the element name searched for in applyProperties, so "Metadata" looks for a metadata
   * element.
   */
  private String screenId = null;

  /**
   * When null every parsed item is kept; otherwise an item is kept only when doFilter returns
   * false.
   */
  private DisplayItemFilter filter = null;

  /**
   * Starts empty and is replaced by the readDisplayItems result, so it stays empty when no
   * matching screen or no ScrollWindow is found.
   */
  private List displayItems = null;

  public DisplayItemReader(String sourcePath, String screenId, DisplayItemFilter filter) {
    this.sourcePath = sourcePath;
    this.screenId = screenId;
    this.filter = filter;
    displayItems = new ArrayList();
  }

  final void load() throws IOException {
    KPullParserWrapper parser = null;
    try {
      parser = new KPullParserWrapper(sourcePath);
      for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT;) {
        if (eventType == XmlPullParser.START_TAG) {
          if (ScreenConsts.SCREEN.equalsIgnoreCase(parser.getName())
              && screenId.equalsIgnoreCase(parser.getAttributeValue(ScreenConsts.ID))) {
            if (this.hasScrollWindow(parser)) {
              this.displayItems = this.readDisplayItems(parser);
            }
          }
          else if (ScreenConsts.SCREEN_DATA.equalsIgnoreCase(parser.getName())
              && screenId.equalsIgnoreCase(parser.getAttributeValue(ScreenConsts.ID))) {
            // screen_dataの設定をitemに適用
            this.applyProperties(parser);
            // Stopping here means the screen element must come before screen_data; otherwise
            // displayItems is still empty and no param id gets set.
            break;
          }
        }
        eventType = parser.next();
      }
    }
    catch (XmlPullParserException ex) {
      throw new IOException(ex.getMessage());
    }
    finally {
      if (parser != null) {
        parser.destroy();
      }
    }

  }

  public List getDisplayItems() {
    return displayItems;
  }

  /**
   * Linear search for the first item whose id equals itemId exactly, case included; null entries
   * are skipped, and a null itemId or no match returns null, which applyProperties relies on for
   * values without braces.
   */
  public DisplayItem getDisplayItem(String itemId) {
    DisplayItem displayItem = null;
    if (itemId != null) {
      for (int i = 0; i < this.displayItems.size(); i++) {
        DisplayItem item = (DisplayItem) displayItems.get(i);
        if (item != null && itemId.equals(item.getId())) {
          displayItem = item;
          break;
        }
      }
    }
    return displayItem;
  }

  private void applyProperties(KPullParserWrapper parser) {
    PropertiesXmlGetter getter = null;
    Map<String, String> propMap = null;
    String exp = null;
    String id = null;
    String paramId = null;
    DisplayItem dispItem = null;
    int depth = parser.getParser().getDepth();
    // Looks for an element named after the lowercased screen id, using the depth of the
    // screen_data element; when none is found nothing is applied.
    if (parser.findParser(this.screenId.toLowerCase(), depth)) {
      // ドキュメントのpropertiesを取得する。
      getter = new PropertiesXmlGetter(parser);
      propMap = getter.getProperties();
      // propertiesのキーの数だけループする。
      for (String propKey : propMap.keySet()) {
        id = null;
        exp = propMap.get(propKey);
        // キーに対応する値の式からIdを抜き出す。
        exp = exp.trim();
        // Only values wrapped in braces yield an id: "{user.name}" becomes "user.name", has no
        // '#', so the last '.' at 4 gives id "user"; "{a.b#c}" cuts at the last '#' to "a.b";
        // "{title}" has neither, so id is "title". Other values leave id null and the key is
        // skipped.
        if (exp.startsWith("{") && exp.endsWith("}")) {
          exp = exp.substring(1, exp.length() - 1);
          int m = exp.lastIndexOf("#");
          if (m <= -1) {
            m = exp.lastIndexOf(".");
          }
          if (m <= -1) {
            m = exp.length();
          }
          id = exp.substring(0, m);
        }
        try {
          // displayitmesからIdが一致するitemを抜き出し、そのitemにKEYを設定する。
          dispItem = this.getDisplayItem(id);
          if (dispItem != null) {
            paramId = propKey;
            dispItem.setParamId(paramId);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Repeats the window search below the screen element until a window typed ScrollWindow in any
   * case is found, returning right after the match so readDisplayItems takes its depth from that
   * window.
   */
  private boolean hasScrollWindow(KPullParserWrapper parser) throws IOException {
    boolean hasScrollWindow = false;
    try {
      int depth = parser.getDepth();
      while (parser.findParser(ScreenConsts.WINDOW, depth)) {
        String type = parser.getAttributeValue(ScreenConsts.TYPE);
        if (ScreenConsts.SCROLL_WINDOW.equalsIgnoreCase(type)) {
          hasScrollWindow = true;
          break;
        }
        // hasChildElement moves the parser onto the window's first child start tag, so the next
        // search continues inside it; a window without child elements ends the search with false.
        if (!hasChildElement(parser)) {
          break;
        }
      }
    }
    catch (Exception ex) {
      throw new IOException(ex.getMessage());
    }
    return hasScrollWindow;
  }

  /**
   * Advances the parser and returns true at the first start tag reached before the end tag at the
   * starting depth, leaving the parser on that tag; reaching that end tag or the document end
   * returns false.
   */
  private static boolean hasChildElement(KPullParserWrapper parser) throws IOException {
    boolean hasKidElement = false;
    try {
      int level = parser.getDepth();
      // find first child Element next
      int eventType = parser.next();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          hasKidElement = true;
          break;
        }
        else if (level == parser.getDepth() && eventType == XmlPullParser.END_TAG) {
          break;
        }
        eventType = parser.next();
      }
    }
    catch (Exception ex) {
    }
    return hasKidElement;
  }

  /**
   * For each part found below the ScrollWindow, the part element itself supplies only the label,
   * and the element at the next start tag, reached via hasChildElement, supplies the name, id,
   * type, value text and actions. An inner group also gets its item children as GroupItems.
   */
  private List readDisplayItems(KPullParserWrapper parser) throws IOException {
    List items = new ArrayList();
    try {
      DisplayItem displayItem = null;
      int depth = parser.getDepth();
      while (parser.findParser(ScreenConsts.PART, depth)) {

        displayItem = null;

        Element partNode = parser.parseElement();
        if (hasChildElement(parser)) {
          Element node = parser.parseElement();
          String part = node.getName();

          String id = null;
          String type = null;
          String label = null;
          String description = null;
          Map optionAttrsMap = null;
          Action[] actions = null;
          if (ScreenConsts.PART.equalsIgnoreCase(part)) {
            optionAttrsMap = KDomUtil.getAllAttrubtes(node);
            id = (String) optionAttrsMap.get(ScreenConsts.ID);
            type = (String) optionAttrsMap.get(ScreenConsts.TYPE);
            // Both id and type attributes are required; otherwise nothing is added for this part.
            if (id != null && type != null) {
              description = getValueText(node);
              actions = this.readActions(node);

              label = KDomUtil.getAttrValue(partNode, ScreenConsts.LABEL);
              displayItem = new DisplayItem(id, type, label, description, optionAttrsMap, null,
                  actions);
            }
          }
          else if (ScreenConsts.GROUP.equalsIgnoreCase(part)) {
            label = KDomUtil.getAttrValue(partNode, ScreenConsts.LABEL);
            optionAttrsMap = KDomUtil.getAllAttrubtes(node);
            id = (String) optionAttrsMap.get(ScreenConsts.ID);
            type = (String) optionAttrsMap.get(ScreenConsts.TYPE);
            if (id != null && type != null) {
              description = getValueText(node);
              List groupItems = this.readGroupItems(node);
              actions = this.readActions(node);
              displayItem = new DisplayItem(id, type, label, description, groupItems,
                  optionAttrsMap, null, actions);
            }
          }
          if (displayItem != null) {
            if (this.filter != null) {
              if (!this.filter.doFilter(displayItem)) {
                items.add(displayItem);
              }
            }
            else {
              items.add(displayItem);
            }
          }

        }
      }
    }
    catch (XmlPullParserException ex) {
      throw new IOException(ex.getMessage());
    }
    return items;
  }

  /**
   * Returns the text of the value child, or "" when there is none; the encrypt flag is read from
   * node itself, not from the value element, and "true" in any case triggers decryption.
   */
  private static String getValueText(Element node) {
    String valueText = "";
    Element valueNode = KDomUtil.findChildElement(node, ScreenConsts.VALUE);
    Map map = KDomUtil.getAllAttrubtes(node);
    if (valueNode != null) {
      valueText = KDomUtil.getText(valueNode);
      if (map.containsKey(ScreenConsts.ENCRYPT) && Boolean.valueOf((String) map.get(ScreenConsts.ENCRYPT))) {
        valueText = CryptUtilWrapper.decryptByCommonKeyForPerpetuatedData(valueText);
      }
    }
    return valueText;
  }

  private List readGroupItems(Element node) {
    List items = new ArrayList();
    Element[] itemNodes = KDomUtil.getChildElements(node, ScreenConsts.ITEM);
    for (int i = 0; i < itemNodes.length; i++) {
      Map optionAttrsMap = KDomUtil.getAllAttrubtes(itemNodes[i]);
      String value = getValueText(itemNodes[i]);
      items.add(new GroupItem(optionAttrsMap, value));
    }
    return items;
  }

  /**
   * Builds one Action per action child and attaches a SendEvent for each sendEvent child, name in
   * any case. The target splits at its last dot: "list.refresh" gives id "list" and action
   * "refresh", "a.b.c" gives "a.b" and "c"; a target without a dot adds no event.
   */
  private Action[] readActions(Element node) {
    Element[] actionNodes = KDomUtil.getChildElements(node, ScreenConsts.ACTION);
    Action[] actions = new Action[actionNodes.length];
    for (int i = 0; i < actions.length; i++) {
      Element actionNode = actionNodes[i];
      String actionId = KDomUtil.getAttrValue(actionNode, ScreenConsts.ID);
      actions[i] = new Action(actionId);

      Element[] sendEventNodes = KDomUtil.getChildElements(actionNode);
      for (int j = 0; j < sendEventNodes.length; j++) {
        if (ScreenConsts.SEND_EVENT.equalsIgnoreCase(sendEventNodes[j].getName())) {
          SendEvent sendEvent = null;
          Element sendEventNode = sendEventNodes[j];
          Map optionAttrsMap = KDomUtil.getAllAttrubtes(sendEventNode);
          String condition = (String) optionAttrsMap.get(ScreenConsts.IF);
          String target = (String) optionAttrsMap.get(ScreenConsts.TARGET);
          int p = target.lastIndexOf(ScreenConsts.DOT);
          if (p > -1) {
            String targetId = target.substring(0, p);
            String targetAction = target.substring(p + 1);
            sendEvent = new SendEvent(condition, targetId, targetAction);
          }
          if (sendEvent != null) {
            actions[i].addEvent(sendEvent);
          }
        }
      }
    }
    return actions;
  }

}
