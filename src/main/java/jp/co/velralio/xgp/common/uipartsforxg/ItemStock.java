/*
 * Contract for an item store: update selection from check and delete lists, return selected items,
 * rename by mode, destroy.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;

public interface ItemStock {
  String MODE_ITEM = "item";
  String MODE_NODE = "node";

  public void updateSelectedItemList(List checkItemList, List deleteItemList);
  public UIPartsEnumerationItem getSelectedEnumerationItems();
  public void destroy();

  /**
   * モードによってちゃんとした値を返す
   */
  public String rename(boolean isItem);
}
