/*
 * Rejects, by returning true, a null item or one without child display items, so only items with
 * at least one child pass.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.List;

public class GroupItemFilter implements DisplayItemFilter {

  public GroupItemFilter() {
  }

  public boolean doFilter(DisplayItem displayItem) {
    boolean filtered = false;
    if (displayItem != null) {
      List childDisplayItems = displayItem.getChildDiplayItems();
      if (childDisplayItems == null || childDisplayItems.size() <= 0) {
        filtered = true;
      }
    }
    else {
      filtered = true;
    }
    return filtered;
  }

}
