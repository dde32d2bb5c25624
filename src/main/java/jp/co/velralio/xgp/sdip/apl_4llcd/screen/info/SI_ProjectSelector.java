/*
 * Parses the ProjectSelector screen from sourcePath into a tree: a profile item built from the
 * navigator element, one child per item element under it, and under those the parts of each page's
 * group. itemFilter and partFilter decide which items and parts are attached. Only the first
 * matching screen is read, and a created parser is destroyed on every path.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.KPullParserWrapper;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SI_ProjectSelector {

  private String sourcePath = null;

  private DisplayItemFilter itemFilter = null;

  private DisplayItemFilter partFilter = null;

  /**
   * Root of the tree; stays null when no matching screen or no navigator is found.
   */
  private DisplayItem profile = null;

  private String screenId = null;

  public SI_ProjectSelector(String sourcePath, DisplayItemFilter itemFilter,
      DisplayItemFilter partFilter) {
    this.sourcePath = sourcePath;
    this.itemFilter = itemFilter;
    this.partFilter = partFilter;
    this.screenId = "ProjectSelector";
  }

  public void initialize() throws IOException {
    KPullParserWrapper parser = null;
    try {
      parser = new KPullParserWrapper(sourcePath);
      for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT;) {
        if (eventType == XmlPullParser.START_TAG) {

          if (ScreenConsts.SCREEN.equalsIgnoreCase(parser.getName())
              && screenId.equalsIgnoreCase(parser.getAttributeValue(ScreenConsts.ID))) {

            // The profile label comes from the label of the part found first, or "" when there is
            // none.
            String title = "";
            if (parser.findParser(ScreenConsts.PART)) {
              title = parser.getAttributeValue(ScreenConsts.LABEL);
            }

            if (parser.findParser(ScreenConsts.NAVIGATOR)) {
              String itemId = parser.getAttributeValue(ScreenConsts.ID);
              String type = parser.getAttributeValue(ScreenConsts.TYPE);
              this.profile = new DisplayItem(itemId, type, title, null, null, null, null);
              this.readItems(parser, this.profile);
            }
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

  public DisplayItem getProfile() {
    return profile;
  }

  /**
   * Each item takes its id from the windowId attribute, not id. Its page parts are read before the
   * filter runs, so a filter such as GroupItemFilter can judge it by its children.
   */
  private void readItems(KPullParserWrapper parser, DisplayItem profile) throws IOException {
    try {
      int depth = parser.getDepth();
      while (parser.findParser(ScreenConsts.ITEM, depth)) {
        String itemId = parser.getAttributeValue(ScreenConsts.WINDOW_ID);
        String type = parser.getAttributeValue(ScreenConsts.TYPE);
        String label = parser.getAttributeValue(ScreenConsts.LABEL);
        DisplayItem item = new DisplayItem(itemId, type, label, null, null, null, null);

        this.readPageParts(parser, item);

        if (this.itemFilter != null) {
          if (!this.itemFilter.doFilter(item)) {
            profile.addChildItem(item);
          }
        }
      }
    }
    catch (Exception e) {
      // Every exception, including runtime ones, is rethrown as an IOException carrying only its
      // message.
      throw new IOException(e.getMessage());
    }
  }

  /**
   * For each page only one group is searched for; its parts get id, type and label attributes
   * plus, when an option child exists, that child's attributes as options, otherwise null.
   */
  private void readPageParts(KPullParserWrapper parser, DisplayItem item) throws IOException {
    try {
      int depth = parser.getDepth();
      while (parser.findParser(ScreenConsts.PAGE, depth)) {
        if (parser.findParser(ScreenConsts.GROUP, parser.getDepth())) {
          List items = new ArrayList();
          int lastDepth = parser.getDepth();
          while (parser.findParser(ScreenConsts.PART, lastDepth)) {
            Element part = parser.parseElement();
            String id = KDomUtil.getAttrValue(part, ScreenConsts.ID);
            String type = KDomUtil.getAttrValue(part, ScreenConsts.TYPE);
            String label = KDomUtil.getAttrValue(part, ScreenConsts.LABEL);
            Map optionAttrs = null;
            Element optionElement = KDomUtil.findChildElement(part, ScreenConsts.OPTION);
            if (optionElement != null) {
              optionAttrs = KDomUtil.getAllAttrubtes(optionElement);
            }
            DisplayItem child = new DisplayItem(id, type, label, null, null, optionAttrs, null);
            if (this.partFilter != null) {
              if (!this.partFilter.doFilter(child)) {
                items.add(child);
              }
            }
          }
          // Sorting uses DisplayItem's natural order and covers only this group's parts, which are
          // appended after children added for earlier pages; a ClassCastException from sort
          // becomes an IOException below.
          Collections.sort(items);
          for (int i = 0; i < items.size(); i++) {
            DisplayItem child = (DisplayItem) items.get(i);
            item.addChildItem(child);
          }
        }
      }
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

}
