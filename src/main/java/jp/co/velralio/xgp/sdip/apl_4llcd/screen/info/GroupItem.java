/*
 * Holds one entry of a group part, built once from an item element's attribute map and value text
 * and read only through getters afterwards.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.Map;

public class GroupItem {

  private String itemId = null;

  private String label = null;

  private boolean selected = false;

  private boolean enabled = true;

  private boolean leaf = true;

  private String value = null;

  public GroupItem(Map map, String value) {
    // An item without an id attribute uses its value text as id, so value "A" gives id "A".
    this.itemId = getString(map, ScreenConsts.ID, value);
    this.label = getString(map, ScreenConsts.LABEL, "");
    this.selected = getBoolean(map, ScreenConsts.SELECTED, false);
    this.enabled = getBoolean(map, ScreenConsts.ENABLED, true);
    this.leaf = getBoolean(map, ScreenConsts.ISLEAF, true);
    this.value = value;
  }

  /**
   * Falls back to the default both when the key is absent and when it maps to null.
   */
  private static String getString(Map map, String key, String defaultValue) {
    String value = defaultValue;
    if (map.containsKey(key)) {
      value = (String) map.get(key);
      if (value == null) {
        value = defaultValue;
      }
    }
    return value;
  }

  /**
   * The default applies only when the key is absent; a present value goes through Boolean.valueOf,
   * so "TRUE" gives true while "yes" or null gives false.
   */
  private static boolean getBoolean(Map map, String key, boolean defaultValue) {
    boolean b = defaultValue;
    if (map.containsKey(key)) {
      String temp = (String) map.get(key);
      b = Boolean.valueOf(temp);
    }
    return b;
  }

  public String getId() {
    return itemId;
  }

  public String getLabel() {
    return this.label;
  }

  public String getValue() {
    return this.value;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public boolean isLeaf() {
    return this.leaf;
  }

}
