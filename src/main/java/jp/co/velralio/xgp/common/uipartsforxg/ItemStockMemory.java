/*
 * Keeps at most one selected cache item in memory and hands it out through a one-shot enumeration.
 * The constructor wraps a given state only outside multi-select mode, and updateSelectedItemList
 * swaps in the first element of a new list. Each call to getSelectedEnumerationItems builds a
 * fresh enumeration that reads whichever item is held at that moment.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;

public class ItemStockMemory
  implements ItemStock
{
  private UIPartsCacheItemImpl selectedItem;

  public ItemStockMemory(boolean multiSelect, Object state)
  {
    if ((multiSelect) || (state == null))
      return;
    this.selectedItem = new UIPartsCacheItemImpl();
    this.selectedItem.setUIPartsState((UIPartsState)state);
  }

  public void updateSelectedItemList(List selectedList, List deselectedIds)
  {
    if (selectedList == null)
      return;

    // Only element 0 is kept and deselectedIds is not consulted; an empty list makes get(0) throw
    // IndexOutOfBoundsException.
    this.selectedItem = ((UIPartsCacheItemImpl)selectedList.get(0));
  }

  public UIPartsEnumerationItem getSelectedEnumerationItems()
  {
    return new MemoryEnumeration();
  }

  public void destroy()
  {
  }

  public String rename(boolean isSync)
  {
    return null;
  }

  private final class MemoryEnumeration
    implements UIPartsEnumerationItem
  {
    private boolean hasNext = true;

    public MemoryEnumeration()
    {
      if (ItemStockMemory.this.selectedItem == null)
        this.hasNext = false;
    }

    public final UIPartsCacheItemImpl getNextItem()
      throws UIPartsException
    {
      this.hasNext = false;
      return ItemStockMemory.this.selectedItem;
    }

    public final UIPartsCacheItemImpl[] getNextItem(int count)
      throws UIPartsException
    {
      // count is not consulted; each call returns a one-element array whose element comes from
      // getNextItem, and that element is null when no item is held.
      UIPartsCacheItemImpl[] items = { getNextItem() };
      return items;
    }

    public final boolean hasMoreItems()
    {
      return this.hasNext;
    }

    public final void add(int index, List list)
    {
    }

    public final void close()
    {
    }

    public final void destroy()
    {
    }
  }
}
