/*
 * Contract for stores of selected tree nodes, which callers update by index and key, enumerate,
 * export as selection info, and release.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;

public abstract interface NodeStock
{
  public static final String MODE_NODE = "node";
  public static final String MODE_ITEM = "item";

  public abstract void updateSelectedItemList(int index, List list, String key);

  public abstract UIPartsEnumerationNode getSelectedEnumerationItems();

  public abstract void destroy();

  public abstract Object getSelectedInfo();
}
