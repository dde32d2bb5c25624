/*
 * Keeps selected tree nodes in memory in one of two modes. In tree mode a sorted map ties keys to
 * lists of nodes; in single mode one node is kept. getSelectedInfo turns the nodes back into
 * states in the shape the constructor accepts, so a selection can be saved and rebuilt. The
 * enumeration flattens tree-mode lists into a map keyed by node id and yields nodes in ascending
 * id order, marking each one selected.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NodeStockMemory
  implements NodeStock
{
  private boolean treeMode;
  /**
   * Tree mode only: maps keys from the selection info, or key_index strings, to lists of tree
   * nodes; being a TreeMap, its keys iterate in sorted order.
   */
  TreeMap itemsByKey;
  /**
   * Single mode only: the one selected node, or null.
   */
  UIPartsCacheTreeNode selectedNode;

  /**
   * selectedInfo must be a Map of String keys to lists of UIPartsState in tree mode, and a single
   * UIPartsState otherwise, the same shapes getSelectedInfo returns; null gives an empty tree or
   * no node.
   */
  public NodeStockMemory(boolean treeMode, Object selectedInfo)
  {
    this.treeMode = treeMode;
    if (this.treeMode)
      this.itemsByKey = buildTree(selectedInfo);
    else
      this.selectedNode = toTreeNode(selectedInfo);
  }

  /**
   * A null state gives a null node instead of an empty one.
   */
  private static UIPartsCacheTreeNode toTreeNode(Object state)
  {
    if (state == null)
      return null;

    UIPartsCacheTreeNodeImpl node = new UIPartsCacheTreeNodeImpl();
    node.setUIPartsState((UIPartsState)state);
    return node;
  }

  /**
   * Example: a: [s1, s2] becomes a: [node(s1), node(s2)], each node wrapping its state.
   */
  private TreeMap buildTree(Object selectedInfo)
  {
    TreeMap nodesByKey = new TreeMap();
    if (selectedInfo != null) {
      Map infoMap = (Map)selectedInfo;
      Object entries = infoMap.entrySet();
      for (Object entryIterator = ((Set)entries).iterator(); ((Iterator)entryIterator).hasNext(); ) { Map.Entry entry = (Map.Entry)((Iterator)entryIterator).next();
        Object nodes = new ArrayList();
        List states = (List)entry.getValue();
        for (Object stateIterator = states.iterator(); ((Iterator)stateIterator).hasNext(); ) { Object state = ((Iterator)stateIterator).next();
          ((List)nodes).add(toTreeNode(state));
        }
        nodesByKey.put((String)entry.getKey(), nodes);
      }
    }
    return nodesByKey;
  }

  /**
   * A null list changes nothing. In tree mode the list is stored under key, an underscore and
   * index, so key tree with index 2 gives tree_2 and replaces any list already there. In single
   * mode the previous node is deselected and the first node of list is kept, or none for an empty
   * list.
   */
  public void updateSelectedItemList(int index, List list, String key)
  {
    if (list == null)
      return;
    if (this.treeMode) {
      this.itemsByKey.put(key + "_" + index, list);
    }
    else {
      if (this.selectedNode != null) {
        this.selectedNode.setSelected(false);
      }
      this.selectedNode = list.isEmpty() ? null : ((UIPartsCacheTreeNode)list.get(0));
    }
  }

  public UIPartsEnumerationNode getSelectedEnumerationItems()
  {
    return new TreeNodeEnumeration();
  }

  public void destroy()
  {
  }

  /**
   * Converts back to the constructor's input shape by replacing each node with its state, so a new
   * NodeStockMemory can be built from the result.
   */
  public Object getSelectedInfo()
  {
    Object result;
    if (this.treeMode) {
      if (this.itemsByKey == null) {
        return null;
      }
      result = new HashMap();
      Object entries = this.itemsByKey.entrySet();
      for (Object entryIterator = ((Set)entries).iterator(); ((Iterator)entryIterator).hasNext(); ) { Map.Entry entry = (Map.Entry)((Iterator)entryIterator).next();
        List states = new ArrayList();
        Object nodeIterator = ((List)entry.getValue()).iterator(); while (((Iterator)nodeIterator).hasNext()) { Object element = ((Iterator)nodeIterator).next();
          UIPartsCacheTreeNode node = (UIPartsCacheTreeNode)element;
          states.add(node.getUIPartsState());
        }
        ((Map)result).put(entry.getKey(), states);
      }
      return result;
    }

    if (this.selectedNode == null) {
      return null;
    }
    return (Object)this.selectedNode.getUIPartsState();
  }

  /**
   * Yields the stored nodes, marking each as selected. In tree mode it copies every node into its
   * own map keyed by node id at construction, so later updates to the stock are not seen, and
   * hands the nodes out in ascending id order with one node of look-ahead in next.
   */
  private final class TreeNodeEnumeration
    implements UIPartsEnumerationNode
  {
    private UIPartsCacheTreeNode next;
    private boolean started = false;
    private TreeMap pendingNodes;

    public TreeNodeEnumeration()
    {
      if (NodeStockMemory.this.treeMode) {
        indexNodes();
      }
      else
        this.next = NodeStockMemory.this.selectedNode;
    }

    /**
     * Nodes are keyed by id, so an id appearing in several lists is yielded once, as the node from
     * the list whose key sorts last.
     */
    private void indexNodes()
    {
      this.pendingNodes = new TreeMap();
      if (NodeStockMemory.this.itemsByKey != null) {
        Collection lists = NodeStockMemory.this.itemsByKey.values();
        for (Iterator iterator = lists.iterator(); iterator.hasNext(); ) { List list = (List)iterator.next();
          Object nodes = null;
          if (list != null) {
            nodes = list;
            for (int i = 0; i < ((List)nodes).size(); i++) {
              Object element = ((List)nodes).get(i);
              UIPartsCacheTreeNode node = (UIPartsCacheTreeNode)element;
              this.pendingNodes.put(node.getId(), node);
            }
          }
        }
      }
    }

    public final UIPartsCacheTreeNode getNextItem()
      throws UIPartsException
    {
      if (NodeStockMemory.this.treeMode) {
        // Skipped when hasMoreItems already made the first fetch.
        if ((!this.started) && (this.next == null)) {
          this.started = true;
          this.next = pollNext();
        }

        UIPartsCacheTreeNode node = this.next;
        this.next = pollNext();
        // Returns null once the stock is empty.
        return markSelected(node);
      }

      UIPartsCacheTreeNode node = this.next;
      this.next = null;
      // Single mode yields the one node, then returns null on the next call since next becomes null.
      return markSelected(node);
    }

    /**
     * Removes and returns the node with the smallest id; ids compare as strings, so 10 comes
     * before 9.
     */
    private UIPartsCacheTreeNode pollNext()
    {
      if ((this.pendingNodes == null) || (this.pendingNodes.size() <= 0)) {
        return null;
      }

      String id = (String)this.pendingNodes.firstKey();
      UIPartsCacheTreeNode node = (UIPartsCacheTreeNode)this.pendingNodes.get(id);
      this.pendingNodes.remove(id);
      return node;
    }

    /**
     * Marks the node selected on the way out; null passes through unchanged.
     */
    private static UIPartsCacheTreeNode markSelected(UIPartsCacheTreeNode node) {
      if (node != null) {
        node.setSelected(true);
      }
      return node;
    }

    /**
     * Collects up to count nodes, stopping at the first null; zero or less gives an empty array.
     */
    public final UIPartsCacheTreeNode[] getNextItem(int count)
      throws UIPartsException
    {
      ArrayList nodes = new ArrayList();
      for (int i = 0; i < count; i++) {
        UIPartsCacheTreeNode node = getNextItem();
        if (node == null) {
          break;
        }
        nodes.add(node);
      }
      UIPartsCacheTreeNode[] nodeArray = (UIPartsCacheTreeNode[])nodes.toArray(new UIPartsCacheTreeNode[nodes.size()]);
      return nodeArray;
    }

    /**
     * In tree mode the first call fetches the first node into next; in single mode it reports
     * whether the node is still to be handed out.
     */
    public final boolean hasMoreItems()
    {
      if ((!this.started) && (NodeStockMemory.this.treeMode)) {
        this.started = true;
        this.next = pollNext();
      }
      return this.next != null;
    }

    /**
     * Tree mode only: merges the nodes into the pending map by id, replacing pending nodes with
     * the same id; the second list is not consulted, and single mode ignores the call.
     */
    public final void add(List nodes, List list)
    {
      Object added;
      if (NodeStockMemory.this.treeMode) {
        if (this.pendingNodes == null) {
          this.pendingNodes = new TreeMap();
        }
        added = nodes;
        if (added != null)
          for (int i = 0; i < ((List)added).size(); i++) {
            UIPartsCacheTreeNode node = (UIPartsCacheTreeNode)((List)added).get(i);
            this.pendingNodes.put(node.getId(), node);
          }
      }
    }

    /**
     * Drops the look-ahead and pending nodes, so later calls return null and report no more items.
     */
    public final void close()
    {
      this.next = null;
      this.pendingNodes = null;
    }

    public final void destroy()
    {
    }
  }
}
