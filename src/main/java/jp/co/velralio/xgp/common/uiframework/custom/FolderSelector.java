/*
 * Provides a folder picker window that shows folders either as a paged tree (display type "Tree")
 * or as paged search results (display type "ScrollList"), plus a selected-items mode that lists
 * what has been picked. Inner listener classes handle clicks: they flush the selection, reset
 * paging and call an external callback (onNodeOpen, onSearch or onRoot), which returns rows
 * through setResult or setItems into setTreeItems or setSearchItems. Selected ids are held in
 * selectedIds, full rows in a file under saveDir, and writeFolderData flushes the pending changes.
 * Calls are expected in the order initialize, setAttributes, create, show.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNodeImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheScrollList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTreeImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsDsdkComponent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsExtraButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

import org.kxml2.kdom.Element;

public final class FolderSelector
        extends CustomUIPartsWindow
        implements CustomUIParts {

    /**
     * Scale factors for every layout rectangle read from the panel properties. They come from the
     * "stretchX" and "stretchY" attributes, which setAttributes removes from the map before the
     * rest goes to the superclass.
     */
    private float                   stretchX = Float.valueOf("1");
    private float                   stretchY = Float.valueOf("1");

    /**
     * Set by initialize and given to each inner listener built there and in create(), so create()
     * must run after initialize.
     */
    private ScreenContext                   context;

    // search results are accepted only while this is set
    private boolean                 scrollListEnabled = true;
    // node lists are accepted only while this is set
    private boolean                 treeEnabled       = true;

    /**
     * Rows selected since the last writeFolderData that are not yet in the saved file. Each entry
     * is the row map taken from treeList, searchItems or pendingValues, and deselection removes it
     * again by map equality.
     */
    private List                    pendingAddedItems    = new ArrayList();
    /**
     * Ids deselected since the last flush that selectedStates showed as already selected, so they
     * must be taken out of the saved file. An id that was only added in memory is dropped from
     * pendingAddedItems instead.
     */
    private List                    pendingRemovedIds    = new ArrayList();

    /**
     * Character limit for the search text, checked when the user presses enter; maxLengthBytes is
     * the limit handed to the edit box, computed in setAttributes.
     */
    private int                     maxLength  = 128;
    private int                     maxLengthBytes  = 128;

    /**
     * Text last entered in the search box, read through getSearchCondition in trimmed form and
     * reset to empty by the search button.
     */
    private String                  searchCondition = "";

    private UIPartsFactory                  factory;

    /**
     * Whether the search button may be enabled. It is applied in setAttributes only outside
     * selected mode and checked again whenever the tree view comes back.
     */
    private boolean                 allowSearch         = true;

    /**
     * Active data view, either "Tree" for node lists or "ScrollList" for search results;
     * selectedMode is shown on top of either one without changing this value.
     */
    private String                  displayType         = "Tree";

    /**
     * When false, selecting a row clears earlier selections, and writeFolderData keeps only the
     * last added row in a freshly started file.
     */
    private boolean                 allowMultipleSelection = true;
    private int                     selectableItemType     = 1;

    /**
     * True until the first show(). Until then setters only store data, skip rebuilding and
     * repainting, and setValues defers its rows into pendingValues.
     */
    private boolean                 notShown          = true;
    /**
     * Makes only the first setAttributes call do the layout, the child attribute setup and the
     * choice of saveDir.
     */
    private boolean                 firstAttributes   = true;

    /**
     * Text shown after the count on the first line of the summary label, as in "3 selected:".
     */
    private String                  selectedLabel       = "selected:";

    /**
     * Rows from setValues waiting for loadSelectedValues, which runs at the first show or
     * immediately once the window is shown.
     */
    private List                    pendingValues       = new ArrayList();
    /**
     * Ids of all selected rows across pages and views. Every rebuild marks a row selected exactly
     * when its id is in this list.
     */
    private List                    selectedIds         = new ArrayList();
    /**
     * Maps each id shown on the current page to "true" or "false" as it was when the page was
     * built or last flushed. Deselection uses it to decide whether the id was already saved and
     * needs a removal entry.
     */
    private Map                     selectedStates      = new HashMap();
    /**
     * True while the selected-items list is shown in place of the tree or the search list; flipped
     * by the selected button.
     */
    private boolean                 selectedMode         = false;
    private UIPartsButton                   selectedButton;

    /**
     * List box shared by search results and the selected-items mode. addListBox adds it to the
     * window lazily and sets listBoxAdded, so each show or repaint of it checks that flag first.
     */
    private UIPartsCacheScrollList                listBox;
    private boolean                 listBoxAdded    = false;
    /**
     * The single page inside listBox; its items are removed and rebuilt for every displayed page.
     */
    private UIPartsCachePage                      listPage;
    private UIPartsButton           pageUpButton;
    private UIPartsButton           pageDownButton;

    /**
     * Tree for node lists; the children of its active node are the rows of the current tree page.
     */
    private UIPartsCacheTreeImpl                       tree;

    private UIPartsButton                   searchButton;
    private UIPartsTextEditableButton estSearchBox     = null;
    private UIPartsButton                   rootButton;
    private UIPartsButton                   folderViewButton;
    private UIPartsExtraButton      labelAreaButton;

    /**
     * External callbacks that load data: onSearch is expected to deliver search results and
     * onNodeOpen node lists, both through setResult or setItems.
     */
    private UIPartsActionListener           onSearchListener;
    private UIPartsActionListener           onNodeOpenListener;
    private UIPartsButton                   resetAllButton;

    private UIPartsButton                   treeDownButton;
    private UIPartsButton                   treeUpButton;

    /**
     * Size of the row area, computed by layoutComponents and then used by the first setAttributes
     * to size tree and list rows.
     */
    private int                     listWidth;
    private int                     listHeight;

    /**
     * Search-result paging: listDisplayPage is the 1-based page inside the loaded searchItems,
     * listDisplayTotalPage how many pages those items fill, listCurrentPage the absolute page and
     * listTotalPage the known total. With 7 rows per page and 15 loaded items there are 3 display
     * pages.
     */
    private int                     listDisplayPage      = 1;
    private int                     listDisplayTotalPage = 1;
    private int                     listCurrentPage      = 1;
    private int                     listTotalPage        = 1;

    /**
     * Rows to advance per tree page, also the stride used to index treeList. It stays 0 until set,
     * and the first setAttributes replaces 0 with treeViewableNum, so the tree page arithmetic in
     * setTreeItems needs that call first.
     */
    private int                     scrollItemNum;

    /**
     * Rows shown per page in the tree and in the list; the "viewableItemNum" attribute sets both.
     */
    private int                     treeViewableNum       = 6;
    private int                     listViewableNum       = 7;

    /**
     * Tree paging with the same meanings as the list counters: display page inside treeList, pages
     * loaded, absolute page and known total.
     */
    private int                     treeDisplayPage       = 1;
    private int                     treeDisplayTotalPage  = 1;
    private int                     treeCurrentPage       = 1;
    private int                     treeTotalPage         = 1;
 
    /**
     * Paging of the selected-items list, whose rows are read from the saved file;
     * selectedTotalItem caps the end of the last page.
     */
    private int                     selectedDisplayPage = 1;
    private int                     selectedTotalPage   = 1;
    private int                     selectedTotalItem   = 1;
 
    /**
     * The saved selection file is saveDir + fileName. saveDir is empty until the first
     * setAttributes gives it a folder named by the current time in milliseconds.
     */
    private String                  fileName            = "folder.xml";
    private String                  saveDir             = "";

    /**
     * Rows of the loaded tree chunk, which may span several pages. Rows are cloned before they
     * become nodes, so the "lineNum" and "selected" keys set while building stay off the stored
     * maps.
     */
    private List                    treeList            = new ArrayList();
    /**
     * Loaded chunk of search results; unlike tree rows, these maps get the "selected" key written
     * into them directly.
     */
    private List                    searchItems     = new ArrayList();
    /**
     * Attribute used for row labels in selected mode, while summaryAttribute is used for the
     * summary label text; a null value falls back to "label" where it is read.
     */
    private String                  displayingAttribute = null;
    private String                  summaryAttribute    = "label";

    private String                  keyboardLanguage;

    private String                  fontSize            = "F16";

    /**
     * Up to 10 rows whose names the summary label lists, newest last; the label prints them newest
     * first. loadLabelItems refills it from the file when deselection leaves it short.
     */
    private List                    labelDisplayItems   = new ArrayList();

    /**
     * Marks the first setValues call before show, which only stores the rows and leaves the
     * selection and the saved file alone.
     */
    private boolean                 firstTime           = true;

    /**
     * True once writeFolderData has saved to the file. loadSelectedValues deletes the file first
     * when it is set, so loaded values replace anything an early getValues already flushed.
     */
    private boolean                 fileWritten = false;

    /**
     * Rows of the selected-items page currently shown, filled by reloadListPage;
     * ListItemSelectListener looks clicked rows up here while in selected mode.
     */
    private List selectedItemPage = new ArrayList();

    /**
     * Pages per loaded chunk, recorded when a chunk arrives while on page 1: searchDisplayPageNums
     * for search results and listDisplayPageNums for the tree. getAttribute("nextPage") subtracts
     * them when scrolling back to ask for the chunk that ends at the current page.
     */
    private int      searchDisplayPageNums = 1;
    private int      listDisplayPageNums   = 1;
    /**
     * True after a forward scroll, false after a backward one; it decides which page
     * getAttribute("nextPage") reports during a fetch.
     */
    private boolean  nextPageFlag          = true;

    /**
     * Callbacks stored by setActionListener. onAction runs after most user actions, onSelect when
     * a click leaves 0 or 1 ids selected, onItemSelect when a row becomes selected and
     * onSelectedList when the selected mode flips; onOpen and onClose are handed to the edit box
     * in create().
     */
    private UIPartsActionListener onActionListener;
    private UIPartsActionListener onSelectedListListener;
    private UIPartsActionListener onSelectListener;
    private UIPartsActionListener onRootListener;
    private UIPartsActionListener onOpenListener;
    private UIPartsActionListener onCloseListener;
    private UIPartsActionListener onItemSelectListener;
    /**
     * Vertical icon offsets that center the icons inside the page buttons and the tree scroll
     * buttons, computed in layoutComponents.
     */
    private int pageButtonIconY;
    private int treeButtonIconY;
    /**
     * True from setUIPartsState until the next show(). While set, setAttributes, setValues and
     * setItems return at once, so the restored state is not overwritten before it is displayed.
     */
    private boolean updatingState  = false;
    /**
     * Row map of the row most recently clicked, returned by getLastSelectedItem and saved with the
     * state.
     */
    private Map lastSelectedItem;
    /**
     * True only while a scroll listener calls a callback to load another chunk. setTreeItems and
     * setSearchItems then keep the current page numbers, and refreshes are skipped.
     */
    private boolean insufficientPage;

    /**
     * Only takes the factory from ReflectionUIPartsFactory; the children are built later by
     * initialize.
     */
    public FolderSelector()
        throws UIFrameworkException
    {
        super();
        factory = ReflectionUIPartsFactory.getInstance();
    }

    /**
     * Replaces the active node's children with the rows of treeDisplayPage. Shown row i comes from
     * treeList index i + (treeDisplayPage - 1) * scrollItemNum, while its lineNum uses
     * treeCurrentPage and so counts from the start of all pages. With 6 rows, scrollItemNum 6,
     * display page 2 and current page 5, row 0 is treeList[6] with lineNum 24. The loop stops
     * early when treeList runs out.
     */
    private void rebuildTreeView()
    {
        UIPartsCacheTreeNode aNode = tree.getActiveNode();
        aNode.removeAllChildren();
        tree.cancelSelected();
        List selectedItem = new ArrayList();

        for (int i = 0; i < treeViewableNum; i++) {
            int index = i + (treeDisplayPage - 1) * scrollItemNum;
            if (index >= treeList.size()) {
                break;
            }

            // Each row must be a HashMap for this cast; the clone keeps the "selected" and
            // "lineNum" keys off the stored row.
            Map bean = (Map)((HashMap)treeList.get(index)).clone();

            // The state is recorded at display time so a later deselection can tell a saved
            // selection from a new one.
            if (selectedIds.contains(bean.get("id"))) {
                selectedStates.put(bean.get("id"), "true");
                bean.put("selected", "true");
                selectedItem.add(bean.get("id"));
            } else {
                selectedStates.put(bean.get("id"), "false");
                bean.put("selected", "false");
            }

            bean.put("lineNum",
                     String.valueOf(String.valueOf(i + (treeCurrentPage - 1) * scrollItemNum)));

            UIPartsCacheTreeNodeImpl node = createTreeNode(bean);
            aNode.add(node);
        }

        // The tree receives this page's selected ids only after cancelSelected has cleared its
        // previous marks.
        tree.setSelectedNodeIds(
                (String [])selectedItem.toArray(new String[selectedItem.size()]));
        tree.repaint();
    }

    /**
     * Builds a tree node from a row map through the factory and sets its value from the "value"
     * key. Any exception is printed; the result is then null, or a node without its value when
     * only setValue failed.
     */
    private UIPartsCacheTreeNodeImpl createTreeNode(Map bean)
    {
        UIPartsCacheTreeNodeImpl aNode = null;
        try {
            aNode = (UIPartsCacheTreeNodeImpl)factory.createItem("Tree");
            aNode.setAttributes(bean);

            aNode.setValue((String)bean.get("value"));

        } catch (UIFrameworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aNode;
    }

    /**
     * Builds a list item from a row map through the factory; any exception is printed and null is
     * returned.
     */
    private UIPartsCacheItemImpl createPageItem(Map bean)
    {
        UIPartsCacheItemImpl item = null;
        try {
            item = (UIPartsCacheItemImpl)factory.createItem("Page");
            item.setAttributes(bean);
        } catch (UIFrameworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Adds listBox to the window and creates it only once; every path that shows the list calls
     * this first.
     */
    private void addListBox()
    {
        if (!listBoxAdded) {
            super.add(listBox);
            listBox.create();
            listBoxAdded = true;
        }
    }

    /**
     * Hides the tree and shows the list box if it has been added; showTree does the reverse, so
     * only one of them is visible.
     */
    private void showListBox()
    {
        ((UIPartsComponentListImpl)tree).setVisible(false);
        if (listBoxAdded) {
            listBox.setVisible(true);
        }
    }

    private void showTree()
    {
        ((UIPartsComponentListImpl)tree).setVisible(true);
        if (listBoxAdded) {
            listBox.setVisible(false);
        }
    }

    /**
     * Repaints the three view buttons, the tree and, once added, the list box.
     */
    private void repaintAll()
    {
        ((UIPartsDsdkComponent)folderViewButton).repaint();
        ((UIPartsDsdkComponent)searchButton).repaint();
        ((UIPartsDsdkComponent)rootButton).repaint();
        tree.repaint();
        if (listBoxAdded) {
            listBox.repaint();
        }
    }

    /**
     * Linear search for the first row map whose "id" equals id, returning null when there is none;
     * id must not be null.
     */
    private static Map findItemById(List searchItems, String id)
    {
        Map result = null;
        for (int i = 0; i < searchItems.size(); i++) {
                Map bean = (Map)searchItems.get(i);
                if (id.equals(bean.get("id"))) { 
                    result = bean;
                    break;
                }
        }
        return result;
    }

    /**
     * Flushes pending selection changes to the saved file and does nothing when both pending lists
     * are empty. With single selection, any new addition first deletes the file so it holds one
     * row, and of several pending additions only the last is saved: pending [A, B] saves only B.
     * Afterwards selectedStates is refreshed from the rows on screen, so ids now in the file count
     * as saved for later deselections.
     */
    private void writeFolderData()
    {
        if (pendingAddedItems.size() > 0 || pendingRemovedIds.size() > 0) {
            if (!allowMultipleSelection) {
               if (pendingAddedItems.size() > 0) {
                CustomUIPartsUtil.deleteFile(saveDir + fileName);
                fileWritten = false;
               }

               if(pendingAddedItems.size() > 1) {
                Object last = pendingAddedItems.get(pendingAddedItems.size() - 1);
                pendingAddedItems.clear();
                pendingAddedItems.add(last);
               }
            }

            CustomUIPartsUtil.saveSelectedItems(saveDir, pendingAddedItems,
                                                pendingRemovedIds, fileName,
                                                "folder");
            // Refreshing before the lists are cleared makes rows added just now read "true" in
            // selectedStates.
            refreshSelectionStates();
            pendingAddedItems.clear();
            pendingRemovedIds.clear();

            fileWritten = true;
        }
    }

    /**
     * Passes the full selectedIds list to the saved-file helper. It is used after writeFolderData
     * when leaving selected mode or switching views, because unchecking rows in selected mode
     * changes only selectedIds and no pending list.
     */
    private void writeSelectedIds()
    {
        CustomUIPartsUtil.removeDeSelectedItems(saveDir, selectedIds, fileName, "folder");
    }

    /**
     * Rebuilds selectedStates from the rows on screen: the active tree node's children in the tree
     * view, or the list page items in the list view outside selected mode. In selected mode the
     * map is left empty.
     */
    private void refreshSelectionStates()
    {
        selectedStates.clear();
        if (displayType.equalsIgnoreCase("Tree")) {
            UIPartsCacheTreeNode currentRoot = tree.getActiveNode();
            Enumeration children = currentRoot.getChildren();
            while (children.hasMoreElements()) {
                UIParts uiParts = (UIPartsCacheTreeNode)children.nextElement();
                if (selectedIds.contains(uiParts.getId())) {
                    selectedStates.put(uiParts.getId(), "true");
                } else {
                    selectedStates.put(uiParts.getId(), "false");
                }
            }
        } else if (displayType.equalsIgnoreCase("ScrollList")) {
            if (!selectedMode) {
                UIPartsCacheItemImpl[] tableItems = listPage.getAllItem();
                for (int i = 0; i < tableItems.length; i++) {
                    if (selectedIds.contains(tableItems[i].getAttribute("id"))) {
                        selectedStates.put(tableItems[i].getAttribute("id"), "true");
                    } else {
                        selectedStates.put(tableItems[i].getAttribute("id"), "false");
                    }
                }
            }
        }
    }

    /**
     * Creates every child part through the factory and wires the listeners that need only the
     * context; the search box and scroll listeners are added in create(). It must run before
     * setAttributes, which sets titles on these children. A factory failure is rethrown as
     * UIFrameworkException with a prefixed message.
     */
    public final void initialize(ScreenContext context)
        throws UIFrameworkException
    {
        try {
            this.context = context;

            selectedButton = (UIPartsButton)factory.createComponentList("Button");
            ((UIPartsComponentList)selectedButton).setActionListener("onClick", new SelectedListToggleListener(this.context));

            searchButton = (UIPartsButton)factory.createComponentList("LabelAreaButton");

            estSearchBox = (UIPartsTextEditableButton)factory.createComponentList("EditBox");

            folderViewButton = (UIPartsButton)factory.createComponentList("Button");
            ((UIPartsComponentList)folderViewButton).setActionListener("onClick", new FolderViewListener(this.context));
            folderViewButton.setToggleType(AttributesConstant.TOGGLE_WINK);

            rootButton = (UIPartsButton)factory.createComponentList("Button");
            ((UIPartsComponentList)rootButton).setActionListener("onClick", new RootListener(this.context));
            rootButton.setToggleType(AttributesConstant.TOGGLE_WINK);

            tree =(UIPartsCacheTreeImpl)factory.createTree("Tree");
            // The return button and the plus button both end in an onNodeOpen call, while onSelect
            // toggles the clicked row.
            tree.setActionListener(UIPartsCacheTreeImpl.ACTION_RETURN_BTN, new ReturnListener(this.context));
            tree.setActionListener(UIPartsCacheTreeImpl.ACTION_PLUSBTN, new NodeParentListener(this.context));
            tree.setActionListener("onSelect", new TreeSelectListener(this.context));

            // The tree gets its own up and down buttons; up starts disabled since the tree starts
            // on page 1.
            treeDownButton = (UIPartsButton)factory.createComponentList("Button");
            treeUpButton = (UIPartsButton)factory.createComponentList("Button");
            ((UIPartsDsdkComponent)treeUpButton).setEnabled(false);
            tree.setDownButton(treeDownButton);
            tree.setUpButton(treeUpButton);

            labelAreaButton = (UIPartsExtraButton)factory.createComponentList("LabelAreaButton");

            // The list box holds one page, listPage, plus its own page buttons, and reports row
            // clicks through the multi-button event.
            listBox = (UIPartsCacheScrollList)factory.createGroup("TableListBox");
            listBox.setActionListener(UIPartsCacheScrollList.ACTION_MULTIBTN, new ListItemSelectListener(this.context));

            listPage = (UIPartsCachePage)factory.createPage("Group");
            listBox.addPage(listPage);
            pageUpButton = (UIPartsButton)factory.createComponentList("Button");
            pageDownButton = (UIPartsButton)factory.createComponentList("Button");
            listBox.setPageUpButton(pageUpButton);
            listBox.setPageDownButton(pageDownButton);

            resetAllButton = (UIPartsButton)factory.createComponentList("Button");
            ((UIPartsComponentList)resetAllButton).setActionListener("onClick", new ResetAllListener(this.context));

            estSearchBox.setUSBDialogMode(true);
        } catch (UIFrameworkException e) {
            throw new UIFrameworkException("Initialize FolderSelector error: " + e.getMessage());
        }
    }

    /**
     * Applies attributes to the window and its children, returning at once while a restore is
     * pending. The map is changed in place: stretch keys are removed, and width and height are
     * raised to at least 200 and 100 before the superclass sees them, so width "150" becomes
     * "200". The first call also lays out children, sizes tree and list rows and chooses saveDir;
     * later calls only update values and labels.
     */
    public final void setAttributes(Map attributes) throws UIPartsException
    {
        if (updatingState) {
            return;
        }

        if (attributes.containsKey("stretchX")) {
            stretchX = Float.valueOf((String)attributes.get("stretchX")).floatValue();
            attributes.remove("stretchX");
        }

        if (attributes.containsKey("stretchY")) {
            stretchY = Float.valueOf((String)attributes.get("stretchY")).floatValue();
            attributes.remove("stretchY");
        }

        if (attributes.containsKey("width")) {
            int width = Integer.parseInt((String)attributes.get("width"));
            if (width < 200) {
                attributes.put("width", String.valueOf(200));
            }
        }

        if (attributes.containsKey("height")) {
            int height = Integer.parseInt((String)attributes.get("height"));
            if (height < 100) {
                attributes.put("height", String.valueOf(100));
            }
        }

        super.setAttributes(attributes);

        if (attributes.containsKey("selectableItemType")) {
            selectableItemType = Integer.parseInt((String)attributes.get("selectableItemType"));
        }

        if (attributes.containsKey("allowMultipleSelection")) {
            allowMultipleSelection = Boolean.valueOf((String)attributes.get("allowMultipleSelection")).booleanValue();
        }

        // One value sets the row count of both views; a value that is not a number is printed and
        // ignored, keeping the old counts.
        if (attributes.containsKey("viewableItemNum")) {
            try{
                treeViewableNum = Integer.parseInt((String)attributes.get("viewableItemNum")); 
                listViewableNum = treeViewableNum;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        if (attributes.containsKey("scrollItemNum")) {
            try{
                scrollItemNum   = Integer.parseInt((String)attributes.get("scrollItemNum"));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        // "displayingAttribute" sets both label attributes; the two keys checked after it can
        // override each one separately.
        if (attributes.containsKey("displayingAttribute")) {
            displayingAttribute = (String)attributes.get("displayingAttribute");
            if(displayingAttribute == null || "".equals(displayingAttribute)) {
                displayingAttribute = "label";
            }
            // The raw value is taken here, so an empty value stays empty for the summary even
            // though displayingAttribute falls back to "label".
            summaryAttribute = (String)attributes.get("displayingAttribute");
        }

        if(attributes.containsKey(
                CustomUIPartsConstants.DISP_ATTR_OF_SELECTEDITEMS)){
            displayingAttribute = (String)attributes.get(
                    CustomUIPartsConstants.DISP_ATTR_OF_SELECTEDITEMS);
            
            if(displayingAttribute == null || "".equals(displayingAttribute)) {
                displayingAttribute = "label";
            }
        }

        if(attributes.containsKey(
                CustomUIPartsConstants.DISP_ATTR_OF_SUMMARY)) {
            summaryAttribute = (String)attributes.get(
                    CustomUIPartsConstants.DISP_ATTR_OF_SUMMARY);
        }

        if (attributes.containsKey("keyboardLanguage")) {
            keyboardLanguage = (String)attributes.get("keyboardLanguage");
        }

        // "totalPage" applies to whichever view is active; for the tree it also sets the tree's
        // item count, so 4 pages of 6 rows gives 24.
        if (attributes.containsKey("totalPage")) {
            if (displayType.equalsIgnoreCase("Tree")) {
                treeTotalPage = Integer.parseInt((String)attributes.get("totalPage"));
                tree.setAllCount(treeTotalPage * treeViewableNum);
            } else if (displayType.equalsIgnoreCase("ScrollList")) {
                listTotalPage = Integer.parseInt((String)attributes.get("totalPage"));
            }
        }

        if (attributes.containsKey("fontSize")) {
            fontSize = (String)attributes.get("fontSize");
        }

        if (attributes.containsKey("maxLength")) {
             maxLength = Integer.parseInt((String) attributes.get("maxLength"));
        }

        // Recomputed on every call from the current maxLength and doubled for the "ja" keyboard,
        // so 128 becomes 256. Only the first call hands it to the edit box.
        if ("ja".equals(keyboardLanguage)) {
            this.maxLengthBytes = maxLength << 1;
        } else {
            this.maxLengthBytes = maxLength;
        }

        if(attributes.containsKey("allowSearch")) {
            allowSearch = Boolean.valueOf(
                    (String)attributes.get("allowSearch")).booleanValue();
            // In selected mode the search button stays disabled; the stored flag is applied when
            // that mode is left.
            if (!selectedMode) {
                ((UIPartsDsdkComponent)searchButton).setEnabled(allowSearch);
            }
        }

        if (attributes.containsKey(CustomUIPartsConstants.SELECTED_LIST_LABEL)) {
            selectedButton.setTitle((String)attributes.get(CustomUIPartsConstants.SELECTED_LIST_LABEL));
        }

        if (attributes.containsKey(CustomUIPartsConstants.SEARCH_LABEL)) {
            searchButton.setTitle((String)attributes.get(CustomUIPartsConstants.SEARCH_LABEL));
        }

        if (attributes.containsKey(CustomUIPartsConstants.ROOT_LABEL)) {
            rootButton.setTitle((String)attributes.get(CustomUIPartsConstants.ROOT_LABEL));
        }
        if (attributes.containsKey(CustomUIPartsConstants.RESET_ALL_LABEL)) {
            resetAllButton.setTitle((String)attributes.get(CustomUIPartsConstants.RESET_ALL_LABEL));
        }
        if (attributes.containsKey(CustomUIPartsConstants.VIEW_FOLDERS_LABEL)) {
            folderViewButton.setTitle((String)attributes.get(CustomUIPartsConstants.VIEW_FOLDERS_LABEL));
        }
        if (attributes.containsKey(CustomUIPartsConstants.SELECTED_LABEL)) {
            selectedLabel = (String)attributes.get(CustomUIPartsConstants.SELECTED_LABEL);
        }

        // Runs on every call so a new selected label or summary attribute shows at once.
        updateSummaryLabel();

        // One-time setup. layoutComponents must run before the row sizes below, because it
        // computes listWidth, listHeight and the icon offsets used there.
        if (firstAttributes) {
            firstAttributes = false;
            saveDir = ScreenManager.getInstance().getFileSavePath()
                        + System.currentTimeMillis() + "/" ;

            // The panel properties supply shapes, icons and gaps for every child and are cleared
            // at the end of this block.
            Properties props = CustomUIPartsUtil.loadPanelProperties(this);

            layoutComponents(props);

            Map attrSelectedBtn = new HashMap(4);
            attrSelectedBtn.put("fontSize", fontSize);
            attrSelectedBtn.put("shape", props.getProperty("btnSelectDest.shape"));

            Map attrSearchBtn = new HashMap(3);
            attrSearchBtn.put("fontSize", fontSize);
            attrSearchBtn.put("shape", props.getProperty("btnSearch.shape"));
            attrSearchBtn.put("enabled", String.valueOf(allowSearch));
            attrSearchBtn.put("toggle", "wink");

            Map attrSearchBox = new HashMap();
            attrSearchBox.put("visible", "false");
            attrSearchBox.put("title",
                    (String) attributes.get(CustomUIPartsConstants.SEARCH_LABEL));
            attrSearchBox.put("maxLength",
                               String.valueOf(maxLengthBytes));
            if (keyboardLanguage != null) { 
                attrSearchBox.put("language", keyboardLanguage);
            }

            Map attrFolderViewBtn = new HashMap(5);
            attrFolderViewBtn.put("fontSize", fontSize);
            attrFolderViewBtn.put("enabled", props.getProperty("btnFolderView.enabled"));
            attrFolderViewBtn.put("shape", props.getProperty("btnFolderView.shape"));

            Map attrRootBtn = new HashMap(4);
            attrRootBtn.put("fontSize", fontSize);
            attrRootBtn.put("shape", props.getProperty("btnRoot.shape"));
            attrRootBtn.put("enabled", props.getProperty("btnRoot.enabled"));

            Map attrLabelAreaBtn = new HashMap(7);
            attrLabelAreaBtn.put("fontSize", fontSize);
            attrLabelAreaBtn.put("viewMode", props.getProperty("labelButtonAllFolder.viewMode"));
            attrLabelAreaBtn.put("align", props.getProperty("labelButtonAllFolder.align"));
            attrLabelAreaBtn.put("shape", props.getProperty("labelButtonAllFolder.shape"));
            attrLabelAreaBtn.put("backColor", props.getProperty("labelButtonAllFolder.backColor"));

            attrLabelAreaBtn.put("invariableShape", "true");

            Map attrTree = new HashMap();

            // A row count of 0 falls back to the panel default, and a scrollItemNum of 0 then
            // follows the tree count, so the stride is non-zero whenever the row count is.
            if (treeViewableNum == 0) {
                treeViewableNum = Integer.parseInt(props.getProperty("treeFolders.viewableItemNum"));
            }

            if (scrollItemNum == 0) {
                scrollItemNum = treeViewableNum;
            }

            attrTree.put("fontSize", fontSize);
            attrTree.put("returnIcon", props.getProperty("treeFolders.returnIcon"));
            attrTree.put("returnDisabledIcon", props.getProperty("treeFolders.returnDisabledIcon"));

            attrTree.put("branchIcon", props.getProperty("treeFolders.branchIcon"));
            attrTree.put("branchWidth", props.getProperty("treeFolders.branchWidth"));
            attrTree.put("leafIcon", props.getProperty("treeFolders.leafIcon"));
            attrTree.put("shape", props.getProperty("treeFolders.shape"));
            attrTree.put("enabled", props.getProperty("treeFolders.enabled"));
            attrTree.put("selectable", props.getProperty("treeFolders.selectable"));

            attrTree.put("scrollDisplayType", props.getProperty("treeFolders.scrollDisplayType"));
            attrTree.put("rowMargen", props.getProperty("treeFolders.rowMargen"));

            // The return row and treeViewableNum item rows share listHeight after the margins.
            // With listHeight 300, rowMargen 2 and 6 rows, (300 - 12) / 7 is 41 in integer
            // division, and items then start at 41 + gap.y + 2.
            int rowMargen = Integer.parseInt(props.getProperty("treeFolders.rowMargen"));
            int treeRowHight = Math.round((listHeight - (rowMargen * treeViewableNum)) / (treeViewableNum + 1));

            attrTree.put("returnX", props.getProperty("treeFolders.return.x"));
            attrTree.put("returnY", props.getProperty("treeFolders.return.y"));
            attrTree.put("returnWidth", props.getProperty("treeFolders.return.width"));
            attrTree.put("returnHeight", String.valueOf(treeRowHight));
            attrTree.put("itemAreaX", props.getProperty("treeFolders.itemAreaX"));
            attrTree.put("itemAreaY",
                    String.valueOf (treeRowHight +
                                    Integer.parseInt(props.getProperty("treeFolders.gap.y")) + rowMargen) );        

            attrTree.put("itemHeight", String.valueOf(treeRowHight));
            // The item area is narrower than the row area by the width of the return button.
            attrTree.put("itemAreaWidth",
                         String.valueOf(listWidth - Integer.parseInt(props.getProperty("treeFolders.return.width"))));
            attrTree.put("itemAreaHeight", String.valueOf(listHeight - treeRowHight));

            attrTree.put("viewableItemNum", String.valueOf(treeViewableNum));
            attrTree.put("scrollItemNum", String.valueOf(scrollItemNum));
            attrTree.put("allowMultipleSelection", String.valueOf(allowMultipleSelection));

            // Only in single selection do the tree and the list receive this extra
            // selectable-button type attribute.
            if (!allowMultipleSelection) {
                attrTree.put(AttributesConstant.ATTR_SELECTABLE_BUTTN_TYPE,
                             String.valueOf(2));
            }

            attrTree.put("selectableItemType", String.valueOf(selectableItemType));

            Map attrList = new HashMap();
            // listHeight is split into listViewableNum + 1 rows and the item area is pushed down
            // by one row: 300 / 8 gives 37, so items start 37 below the configured itemAreaY.
            int tableRowHeight =
                            Math.round(listHeight / (listViewableNum + 1));     

            attrList.put("fontSize", fontSize);
            attrList.put("shape", props.getProperty("scrollListFolders.shape"));
            attrList.put("itemShape", props.getProperty("scrollListFolders.itemShape"));
            attrList.put("toggle", props.getProperty("scrollListFolders.toggle"));
            attrList.put("currentPage", props.getProperty("scrollListFolders.currentPage"));
            attrList.put("totalPage", props.getProperty("scrollListFolders.totalPage"));
            attrList.put("itemAreaX", props.getProperty("scrollListFolders.itemAreaX"));

            int gapScrollListItemAreaY = Integer.parseInt(props.getProperty("scrollListFolders.itemAreaY"));
            attrList.put("itemAreaY",
                    String.valueOf(gapScrollListItemAreaY + tableRowHeight));
            attrList.put("viewableItemNum", String.valueOf(listViewableNum));
            attrList.put("itemHeight", String.valueOf(tableRowHeight));
            attrList.put("itemAreaWidth", String.valueOf(listWidth));
            attrList.put("itemAreaHeight", String.valueOf(listHeight));
            attrList.put("selectable", "true");
            attrList.put("allowMultipleSelection", String.valueOf(allowMultipleSelection));

            if (!allowMultipleSelection) {
                attrList.put(AttributesConstant.ATTR_SELECTABLE_BUTTN_TYPE,
                             String.valueOf(2));
            }

            attrList.put("controlScrollButtonEnabled", "true");

            Map attrListPageUp = new HashMap(5);
            attrListPageUp.put("toggle", props.getProperty("pageUpButton.toggle"));
            attrListPageUp.put("icon", props.getProperty("pageUpButton.icon"));
            attrListPageUp.put("iconX", props.getProperty("pageUpButton.iconX"));
            attrListPageUp.put("iconY", String.valueOf(pageButtonIconY));
            attrListPageUp.put("shape", props.getProperty("pageUpButton.shape"));

            Map attrListPageDown = new HashMap(5);
            attrListPageDown.put("toggle", props.getProperty("pageDownButton.toggle"));
            attrListPageDown.put("icon", props.getProperty("pageDownButton.icon"));
            attrListPageDown.put("iconX", props.getProperty("pageDownButton.iconX"));
            attrListPageDown.put("iconY", String.valueOf(pageButtonIconY));
            attrListPageDown.put("shape", props.getProperty("pageDownButton.shape"));

            Map attrResetAll = new HashMap(4);
            attrResetAll.put("fontSize", fontSize);
            attrResetAll.put("shape", props.getProperty("btnResetAll.shape"));

            attrResetAll.put("visible", props.getProperty("btnResetAll.visible"));

            Map attrTreeUp = new HashMap(5);
            attrTreeUp.put("toggle", props.getProperty("tree.upBtn.toggle"));

            attrTreeUp.put("icon", props.getProperty("tree.upBtn.icon"));
            attrTreeUp.put("iconX", props.getProperty("tree.upBtn.iconX"));
            attrTreeUp.put("iconY", String.valueOf(treeButtonIconY));
            attrTreeUp.put("shape", props.getProperty("tree.upBtn.shape"));

            Map attrTreeDown = new HashMap(5);
            attrTreeDown.put("toggle", props.getProperty("tree.downBtn.toggle"));

            attrTreeDown.put("icon", props.getProperty("tree.downBtn.icon"));
            attrTreeDown.put("iconX", props.getProperty("tree.downBtn.iconX"));

            attrTreeDown.put("iconY", String.valueOf(treeButtonIconY));
            attrTreeDown.put("shape", props.getProperty("tree.downBtn.shape"));

            // Each child's attribute error is printed and skipped, so later children still get
            // their attributes.
            try {
                ((UIParts)selectedButton).setAttributes(attrSelectedBtn);
                ((UIParts)searchButton).setAttributes(attrSearchBtn);
                ((UIParts)folderViewButton).setAttributes(attrFolderViewBtn);
                ((UIParts)rootButton).setAttributes(attrRootBtn);
                ((UIParts)labelAreaButton).setAttributes(attrLabelAreaBtn);
                tree.setAttributes(attrTree);
                ((UIParts)pageUpButton).setAttributes(attrListPageUp);
                ((UIParts)pageDownButton).setAttributes(attrListPageDown);
                listBox.setAttributes(attrList);
                ((UIParts)resetAllButton).setAttributes(attrResetAll);
                ((UIParts)treeUpButton).setAttributes(attrTreeUp);
                ((UIParts)treeDownButton).setAttributes(attrTreeDown);

                estSearchBox.setAttributes(attrSearchBox);

            } catch (Exception e) {
                e.printStackTrace();
            }

            props.clear();
        }
    }

    /**
     * Refills listPage with the searchItems rows of listDisplayPage, marking each row selected
     * when its id is in selectedIds and recording that in selectedStates. Unlike the tree, the
     * stored row maps receive the "selected" key themselves.
     */
    private void rebuildListBox()
    {
        selectedStates.clear();

        listBox.cancelSelected();

        List selectedItems = new ArrayList();
        listPage.removeAllItem();
        if (null != searchItems && searchItems.size() > 0) {
            // The first range value is used as a 1-based start and the second as the exclusive end
            // index; if page 2 of 15 rows gives 8 and 14, rows 7 to 13 are shown.
            int[] range = CustomUIPartsUtil.getPageRange(searchItems.size(), listDisplayPage, listViewableNum);
            int rangeStart = range[0] - 1;
            int rangeEnd = range[1];
            for (int i = rangeStart; i < rangeEnd; i++) {
                Map bean = (Map)searchItems.get(i);
                if (selectedIds.contains(bean.get("id"))) { 
                    selectedStates.put(bean.get("id"), "true");
                    bean.put("selected", "true");
                    selectedItems.add(bean.get("id"));
                } else {
                    bean.put("selected", "false");
                    selectedStates.put(bean.get("id"), "false"); 
                }

                UIPartsCacheItemImpl item = createPageItem(bean);
                listPage.add(item);
            }
        }
        // The page buttons follow the absolute list page, not the display page.
        updateListPageButtons();
        listBox.setSelectedItemIds(
                (String [])selectedItems.toArray(new String[selectedItems.size()]));
    }

    /**
     * Refills labelDisplayItems from the saved file when it holds fewer than 10 rows and fewer
     * than the selection count, as after deselecting one of 10 listed names with 12 selected.
     * Pending changes are flushed first so the file is current; the rows from getItems(0, 15) are
     * stored in reverse order. Nothing happens in selected mode, and a read error leaves the list
     * empty.
     */
    private void loadLabelItems()
    {
        List dispItems = new ArrayList();

        int numOfListItems = labelDisplayItems.size();

        if(numOfListItems < 10 && numOfListItems < selectedIds.size()) {
            if (!selectedMode) {
                writeFolderData();
                ItemEnumeration enumeration = null;
                try {
                    enumeration = CustomUIPartsUtil.getFilteredItemEnumeration(
                                                                                  saveDir, selectedIds,
                                                                                  fileName, "folder");
                    dispItems = enumeration.getItems(0, 15);
                } catch (CustomUIPartsException e) {
                    e.printStackTrace();
                } finally {
                    if (null != enumeration) {
                        enumeration.close();
                    }
                }

                labelDisplayItems.clear();
                for (int i = (dispItems.size() - 1); i >= 0; i--) {
                    labelDisplayItems.add(dispItems.get(i));
                }
            }
        }
    }

    /**
     * Writes "<count> <selectedLabel>" and, on a new line, the names in labelDisplayItems from
     * newest to oldest joined by "; ". With 2 selected and label items [A, B], the text is "2
     * selected:" then "B; A". In selected mode, or with nothing selected, the second line is a
     * single space.
     */
    private void updateSummaryLabel()
    {
        try {
            StringBuffer text = new StringBuffer();
            int selectedCount = selectedIds.size();
            text.append(selectedCount).append(" ")
                .append(selectedLabel).append("\n");
            if (selectedMode) {
                text.append(" ");
            } else {
                if (selectedCount > 0) {

                    for (int i = (labelDisplayItems.size() - 1); i >= 0; i--) {
                        Map bean = (Map)labelDisplayItems.get(i);
                        String label =
                            CustomUIPartsUtil.formatDisplayName(bean,
                                    summaryAttribute == null ? "label"
                                                             : summaryAttribute);
                        text.append(label);
                        if (i > 0) {
                            text.append(";");
                            text.append(" ");
                        }
                    }
                } else {
                    text.append(" ");
                }
            }

            Map attrLabelArea = new HashMap();
            attrLabelArea.put("label", text.toString());

            try {
                ((UIParts)labelAreaButton).setAttributes(attrLabelArea);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The label is repainted only after the first show; before that it just receives its
            // text.
            if (!notShown) {
                ((UIPartsDsdkComponent)labelAreaButton).repaint();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extension data is not used.
     */
    public final void setExtensionData(Element extensionData)
        throws UIFrameworkException
    {
    }

    /**
     * Fills the active node with the first treeViewableNum rows of treeList, always from index 0
     * whatever treeDisplayPage is, and sets its count to treeTotalPage * treeViewableNum. It
     * serves the first show and the return to the root. Once shown, the whole tree is cleared with
     * removeAllNode first; before the first show nothing is removed.
     */
    private void rebuildTreeItems()
    {
        selectedStates.clear();

        UIPartsCacheTreeNode rootGroup = tree.getActiveNode();

        if(!notShown)
        {
            tree.cancelSelected();
            tree.removeAllNode();   
        }

        List selectedItems = new ArrayList();
        if ((null != treeList) && (treeList.size() > 0)) {
            rootGroup.setAllCount(treeTotalPage * treeViewableNum);

            int treeSize = treeList.size();
            for(int i = 0; i < treeSize && i < treeViewableNum; i++) {
                Map bean = (Map)((HashMap)treeList.get(i)).clone();

                bean.put("lineNum",
                         String.valueOf(String.valueOf(i + (treeCurrentPage - 1) * scrollItemNum)));

                if(selectedIds.contains(bean.get("id"))){
                    selectedStates.put(bean.get("id"), "true");
                    bean.put("selected", "true");
                    selectedItems.add(bean.get("id"));
                } else {
                    selectedStates.put(bean.get("id"), "false");
                    bean.put("selected", "false");
                }

                UIPartsCacheTreeNodeImpl aNode = createTreeNode(bean);
                rootGroup.add(aNode);
            }
        }
        tree.setSelectedNodeIds(
                (String [])selectedItems.toArray(new String[selectedItems.size()]));
    }

    /**
     * Rebuilds the active node's children for treeDisplayPage like rebuildTreeView, but also sets
     * the node count to treeTotalPage * treeViewableNum and clears selectedStates first. It does
     * not repaint; callers repaint afterwards.
     */
    private void rebuildTreePage()
    {
        selectedStates.clear();
        UIPartsCacheTreeNode rootGroup = tree.getActiveNode();

        tree.cancelSelected();   
        rootGroup.removeAllChildren();

        List selectedItems = new ArrayList();

        if( (treeList != null) && !(treeList.isEmpty()) ) {

            rootGroup.setAllCount(treeTotalPage * treeViewableNum);

            for(int i = 0; i < treeViewableNum; i++) {
                int index = i + (treeDisplayPage - 1) * scrollItemNum;
                if(index < treeList.size()) {

                    Map bean = (Map)((HashMap)treeList.get(index)).clone();      
                    bean.put("lineNum",
                             String.valueOf(i + (treeCurrentPage - 1) * scrollItemNum));

                    if(selectedIds.contains(bean.get("id"))){
                        bean.put("selected", "true");
                        selectedItems.add(bean.get("id"));
                        selectedStates.put(bean.get("id"), "true");
                    } else {
                        bean.put("selected", "false");
                        selectedStates.put(bean.get("id"), "false");
                    }
                    UIPartsCacheTreeNodeImpl aNode = createTreeNode(bean);
                    rootGroup.add(aNode);
                }
            }
        }

        tree.setSelectedNodeIds(
                (String [])selectedItems.toArray(new String[selectedItems.size()]));
    }

    /**
     * The selected value string is ignored; only the row list is used.
     */
    public final void setValues(String selectedValues, List items) {
        setValues(items);
    }

    /**
     * Replaces the whole selection with the given rows. Returns at once while a restore is
     * pending, and gives rows without an id their value as id.
     */
    public final void setValues(List items) {
        if (updatingState) {
            return;
        }

        normalizeIds(items);

        // In single selection the caller's list is trimmed in place to its last row, so [A, B, C]
        // becomes [C].
        if (notShown) {
            if (!allowMultipleSelection) {
                if (null != items) {
                    if (items.size() > 1) {
                        items.subList(0, items.size() - 1).clear();
                    }
                }
            }
            // The first call before show only stores non-empty rows. Later calls before show drop
            // the selection and the file and store the list, even a null or empty one, for show()
            // to load.
            if (firstTime) {
                if (null != items && items.size() > 0) {
                    pendingValues = items;
                    pendingAddedItems.clear();
                }
                firstTime = false;
                return;
            }

            selectedIds.clear();
            labelDisplayItems.clear();
            pendingAddedItems.clear();

            pendingRemovedIds.clear();

            CustomUIPartsUtil.deleteFile(saveDir + fileName);
            fileWritten = false;  

            pendingValues = items;

            return;
        }

        // Once shown, all selection state is cleared and the rows are loaded and written right
        // away.
        selectedIds.clear();
        selectedStates.clear();
        pendingAddedItems.clear();
        pendingRemovedIds.clear();
        labelDisplayItems.clear();
        pendingValues = items;

        loadSelectedValues();
        // In selected mode the pages are recomputed from the new count: 8 ids at 7 rows per page
        // give 2 pages.
        if (selectedMode) {
            selectedDisplayPage = 1;
            selectedTotalPage = (int)(Math.ceil(
                                  (float)selectedIds.size() / listViewableNum));
            selectedTotalItem = selectedIds.size();
            showListBox();
            reloadListPage();
            updateSummaryLabel();
            // While a callback is loading data, the listener that called it rebuilds and repaints
            // afterwards, so this repaint is skipped.
            if (shouldSkipRefresh()) {
                return;
            }
            if (listBoxAdded) {
                listBox.repaint();
            }

            return;
        }

        if (displayType.equals("ScrollList")) {
            if (!selectedMode) {
                rebuildListBox();
                if (listBoxAdded) {
                    listBox.repaint();
                }
                updateListPageButtons();
            }
        } else if (displayType.equals("Tree")) {

            rebuildTreeView();
        }
    }

    /**
     * True while any data callback runs: a page fetch sets insufficientPage, and opening, root and
     * search actions clear scrollListEnabled or treeEnabled. Setters reached from inside such a
     * callback store data but leave the rebuild to the listener.
     */
    private boolean shouldSkipRefresh()
    {
        if (insufficientPage) {
            return true;
        }
        if (!(treeEnabled && scrollListEnabled)) {
            return true;
        }
        return false;
    }

    /**
     * Makes pendingValues the whole selection. Ids go into selectedIds in reverse order, the rows
     * are appended to labelDisplayItems and pendingAddedItems, and then written. Returns with
     * selectedIds empty when there are no values. The final clear empties the list object that
     * setValues stored, which is the caller's list.
     */
    private void loadSelectedValues()
    {
        selectedIds.clear();
        if ((null == pendingValues) || (0 >= pendingValues.size())) {
            return;
        }

        for (int i = pendingValues.size() - 1; i >= 0; i--) {
            Map bean = (HashMap)pendingValues.get(i);
            selectedIds.add(bean.get("id"));
        }
        labelDisplayItems.addAll(pendingValues);
        updateSummaryLabel();

        pendingAddedItems.addAll(pendingValues);

        // getValues before the first show may already have written these rows, so the file is
        // deleted and rebuilt from them alone.
        if (fileWritten) {
           CustomUIPartsUtil.deleteFile(saveDir + fileName);
           fileWritten = false;
        }

        writeFolderData();

        pendingValues.clear();
    }

    /**
     * In selected mode the file's rows are filtered by selectedIds, since unchecking there changes
     * only selectedIds. Otherwise the pending changes, plus values still waiting for the first
     * show, are flushed and every row in the file is returned; a flush error is printed and the
     * file is read anyway.
     */
    public final ItemEnumeration getValues()
    {
        if (selectedMode) {
            return CustomUIPartsUtil.getFilteredItemEnumeration(saveDir, selectedIds, fileName, "folder");
        } else {
            try {
                if (notShown) {
                      pendingAddedItems.addAll(pendingValues);
                }
                writeFolderData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CustomUIPartsUtil.getItemEnumeration(saveDir, fileName, "folder");
        }
    }

    /**
     * Page numbers are returned zero-based, so current page 3 reads "2". "displayMode" gives
     * "selectedItems", "searchResult" or "nodeList", and names not handled here, or a display type
     * matching neither view, go to the superclass.
     */
    public final String getAttribute(String attributeName)
    {
        if (attributeName.equals("viewableItemNum")) {
            if (displayType.equalsIgnoreCase("Tree")) {
                return String.valueOf(treeViewableNum); 
            } else if (displayType.equalsIgnoreCase("ScrollList")) {
                return String.valueOf(listViewableNum);
            }
        } else if (attributeName.equals("currentPage")) {
            if (displayType.equalsIgnoreCase("Tree")) {
                return String.valueOf(treeCurrentPage - 1);

            } else if (displayType.equalsIgnoreCase("ScrollList")) {
                return String.valueOf(listCurrentPage - 1);
            }
        } else if ("nextPage".equals(attributeName)) {
            // "0" unless a page fetch is running. Forward, it is the new page minus one; backward,
            // it is the start of the chunk ending at the new page: at list page 5 with 3 pages per
            // chunk, scrolling up makes page 4 and reports 4 - 3 = 1.
            if(!insufficientPage) {
               return "0";
            } else if (displayType.equalsIgnoreCase("Tree")) {

               if (nextPageFlag) {
                   return String.valueOf(treeCurrentPage - 1);
               } else {

                   return String.valueOf(treeCurrentPage - listDisplayPageNums);
               }
            } else if (displayType.equalsIgnoreCase("ScrollList")) {

               if (nextPageFlag) {
                   return String.valueOf(listCurrentPage - 1);

               } else {
                   return String.valueOf(listCurrentPage - searchDisplayPageNums);
               }
            }
        } else if ("displayMode".equals(attributeName)) {
            if (selectedMode) {
                return "selectedItems";
            } else {
                if (displayType.equalsIgnoreCase("ScrollList")) {
                    return "searchResult";
                } else if (displayType.equalsIgnoreCase("Tree")) {
                    return "nodeList";
                }
            }
        }

        return super.getAttribute(attributeName);
    }

    /**
     * Shows page selectedDisplayPage of the selected rows read from the saved file, covering items
     * (page - 1) * listViewableNum up to page * listViewableNum, capped at selectedTotalItem. With
     * 8 selected and 7 per page, page 2 reads items 7 to 8. A read error is printed and leaves
     * selectedItemPage as it was.
     */
    private void reloadListPage()
    {
        listBox.cancelSelected();

        listPage.removeAllItem();

        ItemEnumeration enumeration = null;
        try {

            enumeration = CustomUIPartsUtil.getItemEnumeration(saveDir, fileName, "folder");

            int from = (selectedDisplayPage - 1) * listViewableNum;
            int to = selectedDisplayPage * listViewableNum;
            if (to > selectedTotalItem) {
                to = selectedTotalItem;    
            }
            selectedItemPage = enumeration.getItems(from, to);
        } catch (CustomUIPartsException e) {
            e.printStackTrace();
        } finally {
            if (null != enumeration) {
                enumeration.close();
            }
        }

        List selectedItems = new ArrayList();
        for (int i = 0; i < selectedItemPage.size(); i++) {
            Map bean = (Map)selectedItemPage.get(i);

            String label = CustomUIPartsUtil.formatDisplayName(bean,
                                                   displayingAttribute == null ?
                                                           "label" : displayingAttribute);
            bean.put("label", label);
            // Rows still in selectedIds are marked, so rows unchecked in this mode show unchecked
            // until the page is left.
            if (selectedIds.contains(bean.get("id"))) { 
                bean.put("selected", "true");
                selectedItems.add(bean.get("id"));
            } else {
                bean.put("selected", "false");
            }

            UIPartsCacheItemImpl item = createPageItem(bean);
            listPage.add(item);
        }
        listBox.setSelectedItemIds(
                (String [])selectedItems.toArray(new String[selectedItems.size()]));
        updatePageButtons();
    }

    /**
     * Enables page down while the absolute list page is below the known total, and page up past
     * page 1.
     */
    private void updateListPageButtons()
    {
        if (listCurrentPage < listTotalPage) {
            ((UIPartsDsdkComponent)pageDownButton).setEnabled(true);
        } else {
            ((UIPartsDsdkComponent)pageDownButton).setEnabled(false);
        }

        if (listCurrentPage > 1) {
            ((UIPartsDsdkComponent)pageUpButton).setEnabled(true);
        } else {
            ((UIPartsDsdkComponent)pageUpButton).setEnabled(false);
        }
        ((UIPartsDsdkComponent)pageDownButton).repaint();
        ((UIPartsDsdkComponent)pageUpButton).repaint();
    }

    /**
     * Same rule for the selected-items pages, using selectedDisplayPage and selectedTotalPage.
     */
    private void updatePageButtons()
    {
        if (selectedDisplayPage <= 1) {
            ((UIPartsDsdkComponent)pageUpButton).setEnabled(false);
        } else {
            ((UIPartsDsdkComponent)pageUpButton).setEnabled(true);
        }

        if (selectedDisplayPage < selectedTotalPage) {
            ((UIPartsDsdkComponent)pageDownButton).setEnabled(true);
        } else {
            ((UIPartsDsdkComponent)pageDownButton).setEnabled(false);
        }
        ((UIPartsDsdkComponent)pageUpButton).repaint();
        ((UIPartsDsdkComponent)pageDownButton).repaint();
    }

    /**
     * Routes rows to the loader of the active view; a null list and any call during a restore are
     * ignored.
     */
    public final void setItems(List items) {
        if (updatingState) {
            return;
        }

        if(null != items) {
            if (displayType.equalsIgnoreCase("Tree")) {
                setTreeItems(items);
            } else if (displayType.equalsIgnoreCase("ScrollList")) {
                setSearchItems(items);
            }
        }
    }

    /**
     * Loads a chunk of node rows into treeList. It is ignored during a restore and while a search
     * callback runs, so a node list cannot replace search results. Once shown, it also switches
     * the window to the tree view.
     */
    private void setTreeItems(List items) {
        if (updatingState) {
            return;
        }

        if (!treeEnabled) {
            return;
        }

        // A page fetch keeps its page numbers; any other load starts at page 1, and once shown the
        // known total starts at 1 too before it is raised below.
        if (!insufficientPage) {
            treeDisplayPage = 1;
            treeCurrentPage = 1;
            if (!notShown) {
                treeTotalPage = 1;
            }
        }
        // The old list object is emptied before it is replaced.
        if (treeList != null) {
            treeList.clear();    
        }

        normalizeIds(items);

        treeList = items;    

        // Tree data and search results are exclusive, so loading one empties the other.
        listPage.removeAllItem();    
        searchItems.clear();

        if (null != treeList) {
            // A new chunk always shows from its first page; ItemScrollUpListener moves to its last
            // page afterwards.
            treeDisplayPage  = 1;
            int size = treeList.size();
            // Pages the chunk fills when the first page holds treeViewableNum rows and each
            // further page advances scrollItemNum rows: 20 rows with 6 and 6 give 1 + (20 - 6 + 5)
            // / 6 = 4, and 0 to 6 rows give 1. scrollItemNum must be non-zero here.
            treeDisplayTotalPage =   1
                    + ((size - treeViewableNum + scrollItemNum - 1) / scrollItemNum);
            // The total only grows, so a larger total set through setAttributes("totalPage") is
            // kept.
            if (treeTotalPage < treeDisplayTotalPage) {
                treeTotalPage = treeDisplayTotalPage;
            }

            // The chunk size is learned from the chunk loaded on page 1 and reused for "nextPage"
            // when scrolling back.
            if (treeCurrentPage == 1) {
                listDisplayPageNums = treeDisplayTotalPage;
            }
        }

        displayType = "Tree";
        selectedMode = false;

        // Once shown, switching to the tree flushes the selection, matches the file to
        // selectedIds, refills the label and resets the buttons.
        if (!notShown) {

           addListBox();

           writeFolderData();

           writeSelectedIds();

           loadLabelItems();

           resetAllButton.setVisible(false);
           selectedButton.setSelected(false);

           ((UIPartsDsdkComponent)rootButton).setEnabled(true);

           updateSummaryLabel();

           if(allowSearch) {
             ((UIPartsDsdkComponent)searchButton).setEnabled(true);
           }

           ((UIPartsDsdkComponent)folderViewButton).setEnabled(false);
           showTree();

           // Inside a callback the calling listener rebuilds the page itself.
           if (!shouldSkipRefresh()) {
               rebuildTreePage();

               repaintAll(); 
           }
           if (!insufficientPage) {
                  tree.settingActiveNode(tree.getActiveNode());
           }
           ((UIPartsDsdkComponent)selectedButton).repaint(); 
           ((UIPartsDsdkComponent)resetAllButton).repaint(); 
        }
    }

    /**
     * Gives each row map without an "id" key its value entry as id, changing it in place. Rows
     * that have the key, even with null, and elements that are not maps are left alone. Returns
     * the same list, or null for null.
     */
    private static List normalizeIds(List list)
    {
        if (null == list) {
            return list;
        }
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            if (!(o instanceof Map)) {
                continue;
            }
            Map bean = (Map) o;
            if (null == bean.get(UIFrameworkConstants.UIPARTS_ATTR_ID)
                    && !bean.containsKey(
                            UIFrameworkConstants.UIPARTS_ATTR_ID)) {
                bean.put(UIFrameworkConstants.UIPARTS_ATTR_ID,
                         bean.get(UIFrameworkConstants.VALUE_TAG));
            }
        }
        return list;
    }


    /**
     * Loads a chunk of search results into searchItems. It is ignored during a restore and while a
     * node or root callback runs, so search results cannot replace a node list.
     */
    private void setSearchItems(List items) {
        if (updatingState) {
            return;
        }

        if (!scrollListEnabled) {
            return;
        }

        if (!insufficientPage) {
              listCurrentPage   = 1;
              listDisplayPage   = 1;
              if (!notShown) {
                   listTotalPage     = 1;
              }
        }

        if (searchItems != null) {
            searchItems.clear();
        }

        normalizeIds(items);

        searchItems = items;

        treeList.clear();

        UIPartsCacheTreeNode rootGroup = tree.getActiveNode();
        rootGroup.removeAllChildren();

        if (null != searchItems) {
            listDisplayPage  = 1;

            // Pages the chunk fills, at least 1: 15 rows at 7 per page give ceil(2.14) = 3.
            int pageCount = (int)Math.ceil(
                            (float)searchItems.size() / listViewableNum);
            listDisplayTotalPage =  (pageCount > 1)
                                  ? pageCount : 1;

            if (listTotalPage < listDisplayTotalPage) {
                  listTotalPage = listDisplayTotalPage;
            }

            if (listCurrentPage == 1) {
                searchDisplayPageNums = listDisplayTotalPage;
            }
        }

        // Coming from the tree or from selected mode switches fully to the list; staying in the
        // list view only refreshes rows and buttons.
        if (!(displayType.equals("ScrollList"))
                || selectedMode) {

            selectedMode = false;

            displayType = "ScrollList";

            // The selection is flushed before the view changes, so edits on the previous view
            // reach the file.
            writeFolderData();

            if (!notShown) {

                addListBox();

                writeSelectedIds();

                loadLabelItems();

                resetAllButton.setVisible(false);
                selectedButton.setSelected(false);

                ((UIPartsDsdkComponent)rootButton).setEnabled(true);

                updateSummaryLabel();

                if (shouldSkipRefresh()) {
                    return;
                }

                ((UIPartsDsdkComponent)searchButton).setEnabled(false);

                rebuildListBox();

                ((UIPartsDsdkComponent)folderViewButton).setEnabled(true);

                ((UIPartsDsdkComponent)selectedButton).repaint();
                ((UIPartsDsdkComponent)resetAllButton).repaint();
                showListBox();
                repaintAll();
            }

        } else {
               if (!shouldSkipRefresh()) {
                   rebuildListBox();
                   ((UIPartsDsdkComponent)searchButton).setEnabled(false);
                   ((UIPartsDsdkComponent)folderViewButton).setEnabled(true);
                   ((UIPartsDsdkComponent)searchButton).repaint();
                   ((UIPartsDsdkComponent)folderViewButton).repaint();
                   listBox.repaint();
               }

               updateListPageButtons();
        }
    }

    /**
     * Returns false only when input is required and nothing is selected; otherwise true.
     */
    public final boolean isRequiredInput() {
        if (super.required && selectedIds.size() <= 0) {
            return false;
        } 
        return true;
    }

    /**
     * Does nothing.
     */
    public final void addValues(List items) {
    }

    /**
     * Returns the callback stored for an event name, or null for any other name. The first four
     * names match ignoring case, the rest only exactly.
     */
    public final UIPartsActionListener getActionListener(String eventName) {
        UIPartsActionListener rtnListener = null;

        if ("onSearch".equalsIgnoreCase(eventName)) {
            rtnListener = onSearchListener;
        } else if ("onNodeOpen".equalsIgnoreCase(eventName)) {
            rtnListener = this.onNodeOpenListener;
        } else if ("onActionListner".equalsIgnoreCase(eventName)) {
            rtnListener = this.onActionListener;
        } else if ("onSelect".equalsIgnoreCase(eventName)) {
            rtnListener = this.onSelectListener;
        } else if ("onOpen".equals(eventName)) {
            rtnListener = this.onOpenListener;
        } else if ("onClose".equals(eventName)) {
            rtnListener = this.onCloseListener;
        } else if ("onItemSelect".equals(eventName)) {
            rtnListener = this.onItemSelectListener;
        } else if ("onSelectedList".equals(eventName)) {
            rtnListener = this.onSelectedListListener;
        }
        return rtnListener;
    }

    /**
     * Stores a callback by event name and ignores other names. onOpen and onClose must be set
     * before create(), which hands their current values to the search box; the others are read
     * when their event happens.
     */
    public final void setActionListener(String eventName, UIPartsActionListener actionListener)
    {
        if ("onSearch".equalsIgnoreCase(eventName)) {
            onSearchListener = actionListener;
        } else if ("onNodeOpen".equalsIgnoreCase(eventName)) {
            onNodeOpenListener = actionListener;
        } else if ("onAction".equalsIgnoreCase(eventName)) {
            onActionListener = actionListener;
        } else if ("onSelect".equalsIgnoreCase(eventName)) {
            onSelectListener = actionListener;
        } else if ("onRoot".equalsIgnoreCase(eventName)) {
            onRootListener = actionListener;
        } else if ("onOpen".equals(eventName)) {
            onOpenListener = actionListener;
        } else if ("onClose".equals(eventName)) {
            onCloseListener = actionListener;
        } else if ("onItemSelect".equals(eventName)) {
            onItemSelectListener = actionListener;
        } else if ("onSelectedList".equals(eventName)) {
            onSelectedListListener = actionListener;
        }
    }

    /**
     * Places every child from the panel properties, scaled by the stretch factors, and derives the
     * row-area size that setAttributes uses for row heights. It reads the window size from the
     * superclass, so the window's own rectangle must be set first.
     */
    private void layoutComponents(Properties props)
    {
        int winWidth = super.getRect().getWidth();
        int winHeight = super.getRect().getHeight();

        Rect rect = getLayoutRect("btnSelectDest", props);
        ((UIParts)selectedButton).setRect(rect);

        Map attrLabelArea = new HashMap(11);
        rect = getLayoutRect("labelButtonAllFolder", props);
        attrLabelArea.put("x", String.valueOf(rect.getX()));
        attrLabelArea.put("y", String.valueOf(rect.getY()));
        // The label area runs from its configured x to the right edge of the window.
        attrLabelArea.put("width", String.valueOf(winWidth - rect.getX())); 
        attrLabelArea.put("height", String.valueOf(rect.getHeight()));

        Rect label = getLayoutRect("labelButtonAllFolder.label", props);
        attrLabelArea.put("labelX", String.valueOf(label.getX()));
        attrLabelArea.put("labelY", String.valueOf(label.getY()));
        // The label is narrower than the area by one gap on each side.
        attrLabelArea.put("labelWidth",
                String.valueOf(winWidth - rect.getX()
                   - (2 * Integer.parseInt(props.getProperty("labelButtonAllFolder.lable.gap")))));
                            
        attrLabelArea.put("labelHeight", String.valueOf(label.getHeight()));

        try {
            ((UIParts)labelAreaButton).setAttributes(attrLabelArea);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map attrSearchButton = new HashMap(16);
        rect = getLayoutRect("btnSearch", props);
        attrSearchButton.put("x", String.valueOf(rect.getX()));
        attrSearchButton.put("y", String.valueOf(rect.getY()));
        attrSearchButton.put("width", String.valueOf(rect.getWidth()));
        attrSearchButton.put("height", String.valueOf(rect.getHeight()));

        label = getLayoutRect("btnSearch.label", props);
        attrSearchButton.put("labelX", String.valueOf(label.getX()));
        attrSearchButton.put("labelY", String.valueOf(label.getY()));
        attrSearchButton.put("labelWidth",
                             String.valueOf(label.getWidth()));
        attrSearchButton.put("labelHeight", String.valueOf(label.getHeight()));

        // The icon sits left of the label text and is centered vertically: with label x 50 and
        // icon width 24 it starts at 26, and with a 40 high button and a 24 high icon it starts at
        // 8.
        int contentDistX = 0;
        int iconW = Integer.parseInt(props.getProperty("btnSearch.icon.w"));
        if (label.getX() > iconW) {
            contentDistX = label.getX() - iconW;
        }
        int contentY = 0;
        int iconH = Integer.parseInt(props.getProperty("btnSearch.icon.h"));
        if (rect.getHeight() > iconH) {
            contentY = Math.round((rect.getHeight() - iconH) / 2);
        }

        attrSearchButton.put("icon", props.getProperty("btnSearch.icon"));
        attrSearchButton.put("iconX", String.valueOf(contentDistX));
        attrSearchButton.put("iconY", String.valueOf(contentY));

        try {
            ((UIParts)searchButton).setAttributes(attrSearchButton);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rect = getLayoutRect("btnFolderView", props);
        ((UIParts)folderViewButton).setRect(rect);

        rect = getLayoutRect("btnRoot", props);
        ((UIParts)rootButton).setRect(rect);

        rect = getLayoutRect("btnResetAll", props);
        // Reset-all is right aligned: a 600 wide window, a 100 wide button and a right gap of 10
        // give x = 490.
        Rect rectResetAllBtn = new Rect((winWidth - rect.getWidth())
                                   - Integer.parseInt(props.getProperty(
                                                  "btnResetAll.gap.right")),
                                       rect.getY(), rect.getWidth(),
                                       rect.getHeight());
        ((UIParts)resetAllButton).setRect(rectResetAllBtn);

        rect = getLayoutRect("scrollListFolders", props);
        // The list and the tree share one rectangle, from the configured corner to the
        // bottom-right of the window.
        rect = new Rect(rect.getX(), rect.getY(), winWidth - rect.getX(),
                        winHeight - rect.getY());
        listBox.setRect(rect);

        tree.setRect(rect);

        // Row area height, the list height less the bottom gap.
        listHeight = winHeight - rect.getY()
                                  - Integer.parseInt(props.getProperty("scrollListFolders.gap.y"));

        // The x terms cancel, leaving the list width less the page button column and its gaps, so
        // 500 - 40 - 5 - 5 - 10 = 440.
        listWidth = rect.getX()
                        + rect.getWidth()
                        - rect.getX()
                        - Integer.parseInt(props.getProperty("pageButton.w"))
                        - Integer.parseInt(props.getProperty("scrollListFolders.gap.x"))
                        - Integer.parseInt(props.getProperty("pageButton.gap.x"))
                        - Integer.parseInt(props.getProperty("scrollListFolders.gap.right"));

        // One list row is listHeight / (listViewableNum + 1), as in setAttributes.
        int listRowHeight =
                Math.round(listHeight / (listViewableNum + 1));     

        int rowNum = 2;
        // The two stacked page buttons share the height below the first row: with winHeight 400, y
        // 100, gap 4 and row 37, (400 - 100 - 4 - 37 - 2) / 2 = 128.
        int listButtonHeight =
                   Math.round((winHeight
                        - rect.getY() 
                        - Integer.parseInt(props.getProperty("pageButton.gap.y"))
                        - listRowHeight
                        - rowNum) / 2);

        ((UIParts)pageUpButton).setRect(
                new Rect(listWidth
                        + Integer.parseInt(props.getProperty("scrollListFolders.gap.x"))
                        + Integer.parseInt(props.getProperty("pageButton.gap.x")),
         
                listRowHeight
                        + Integer.parseInt(props.getProperty("scrollListFolders.gap.y")),
         
                Integer.parseInt(props.getProperty("pageUpButton.w")), 
                listButtonHeight));   

        ((UIParts)pageDownButton).setRect(
                new Rect(listWidth
                         + Integer.parseInt(props.getProperty("scrollListFolders.gap.x"))
                         + Integer.parseInt(props.getProperty("pageButton.gap.x")),
        
                listButtonHeight
                        + listRowHeight
                        + Integer.parseInt(props.getProperty("pageButton.gap.y")),
        
                Integer.parseInt(props.getProperty("pageDownButton.w")),  
                listButtonHeight));   

        // Centers the page icons: (128 - 24) / 2 = 52.
        pageButtonIconY = Math.round(
                (listButtonHeight
                    - Integer.parseInt(props.getProperty("pageDownButton.iconH"))) / 2);

        int rowMargen = Integer.parseInt(
                            props.getProperty("treeFolders.rowMargen"));

        // Here the tree row height is listHeight / (treeViewableNum + 1) - rowMargen, so 300 / 7 -
        // 2 = 40; it places the tree scroll buttons, which reuse the page button height.
        int treeRowHight = Math.round(listHeight /  (treeViewableNum + 1)) - rowMargen;

        int treeButtonHeight = listButtonHeight;
        treeButtonIconY = Math.round(
                (treeButtonHeight
                    - Integer.parseInt(props.getProperty("treeBtn.iconH"))) / 2);

        ((UIParts)treeUpButton).setRect(
                new Rect(listWidth
                        + Integer.parseInt(props.getProperty("treeFolders.gap.x"))
                        + Integer.parseInt(props.getProperty("treeBtn.gap.x")),
        
                (treeRowHight
                        + Integer.parseInt(props.getProperty("treeFolders.gap.y"))
                        + rowMargen),

                Integer.parseInt(props.getProperty("tree.upBtn.w")), 
                treeButtonHeight));  

        ((UIParts)treeDownButton).setRect(
                new Rect(listWidth
                        + Integer.parseInt(props.getProperty("treeFolders.gap.x"))
                        + Integer.parseInt(props.getProperty("treeBtn.gap.x")),
        
                (treeRowHight
                        + Integer.parseInt(props.getProperty("treeBtn.gap.y"))
                        + rowMargen
                        + treeButtonHeight),
        
                Integer.parseInt(props.getProperty("tree.downBtn.w")), 
                treeButtonHeight));  

    }

    /**
     * Looks up the rectangle for a component key in the panel properties, passing this panel's
     * name and the stretch factors.
     */
    private Rect getLayoutRect(String componentId, Properties props)
    {
       return CustomUIPartsUtil.getRect(
               componentId,
               props,
               "FolderSelector",
               stretchX, stretchY);
    }

    /**
     * Returns the search text trimmed, or null when it is null.
     */
    public final String getSearchCondition() {
        return searchCondition == null ? null : searchCondition.trim();
    }

    public final UIPartsCacheTreeNode getActiveNode() {
        return tree.getActiveNode();
    }

    /**
     * Sets the attribute for selected-mode row labels directly, without the empty-value fallback
     * that setAttributes applies.
     */
    public final void setDisplayAttribute(String attributeName) {
        this.displayingAttribute = attributeName;
    }

    /**
     * Saves the widget into a state map: view, paging counters as strings, selection lists, loaded
     * rows, the active tree path, each child's state and the superclass state. The lists are
     * stored by reference, not copied here.
     */
    public final UIPartsState getUIPartsState()
    {
        UIPartsStateImpl state = new UIPartsStateImpl();
        Map statesMap = (Map) state;

        statesMap.put("displayType", displayType);

        if(keyboardLanguage != null) statesMap.put(
                "language", keyboardLanguage);

        statesMap.put("fileSaveDir", saveDir);

        statesMap.put("treeViewAbleItemNum", String.valueOf(treeViewableNum));

        statesMap.put("totalPage", String.valueOf(treeTotalPage));

        statesMap.put("treeCurrentPage", String.valueOf(treeCurrentPage));
        statesMap.put("treeDisplayPage", String.valueOf(treeDisplayPage));
        statesMap.put("treeDisplayTotalPage", String.valueOf(treeDisplayTotalPage));

        statesMap.put("scrollItemNum", String.valueOf(scrollItemNum));
        statesMap.put("listDisplayPageNums", String.valueOf(listDisplayPageNums));
        statesMap.put("searchDisplayPageNums", String.valueOf(searchDisplayPageNums));

        statesMap.put("listBoxViewAbleItemNum", String.valueOf(listViewableNum));

        statesMap.put("listToatlPage", String.valueOf(listTotalPage));
        statesMap.put("listCurrentPage", String.valueOf(listCurrentPage));

        statesMap.put("listBoxDisplayTotalPage", String.valueOf(listDisplayTotalPage));
        statesMap.put("listBoxDisplayPageNum", String.valueOf(listDisplayPage));

        statesMap.put("selectedTotalPage", String.valueOf(selectedTotalPage));
        statesMap.put("selectedTotalItem", String.valueOf(selectedTotalItem));
        statesMap.put("selectedDisplayPage", String.valueOf(selectedDisplayPage));

        // An existing data file is renamed with ".ret" appended, so destroy(), which deletes the
        // plain path, leaves it; setUIPartsState renames it back.
        String renameFile = saveDir + fileName;
        String retFile = renameFile + ".ret";
        File file = new File(renameFile);
        if (file.exists()) {
            file.renameTo(new File(retFile));
            statesMap.put("uipartsDataFilePath", retFile);
        }

        // The path from the active node up to, but not including, the root is saved innermost
        // first.
        UIPartsCacheTreeNode activeNode = tree.getActiveNode();
        List activeNodeLink = new ArrayList();

        if (!activeNode.isRoot()) {
            activeNodeLink.add(
                    ((UIParts)activeNode).getUIPartsState());
            UIPartsCacheTreeNode tempNode = activeNode.getParent();

            while (tempNode != null && !tempNode.isRoot()) {

                activeNodeLink.add(
                        ((UIParts)tempNode).getUIPartsState());
                tempNode = tempNode.getParent();
            }
        }

        statesMap.put("ActiveNodeLink", activeNodeLink);    
        statesMap.put("itemsIDList", selectedIds); 
        statesMap.put("labelDisplayItems", labelDisplayItems);

        statesMap.put("searchItemList", searchItems);

        statesMap.put("language", keyboardLanguage);  

        statesMap.put("selectedStatus", String.valueOf(selectedMode));
        
        statesMap.put("allowSearch", String.valueOf(allowSearch));

        statesMap.put("treeList", treeList); 

        statesMap.put("tree", tree.getUIPartsState());

        if (listBoxAdded) {
            statesMap.put("listBox", listBox.getUIPartsState());
        }

        statesMap.put("resetAllBtn", ((UIParts)resetAllButton).getUIPartsState());

        statesMap.put("searchBtn", ((UIParts)searchButton).getUIPartsState());
        statesMap.put("folderViewBtn", ((UIParts)folderViewButton).getUIPartsState());
        statesMap.put("selectedBtn", ((UIParts)selectedButton).getUIPartsState());
        statesMap.put("rootBtn", ((UIParts)rootButton).getUIPartsState());
        statesMap.put("labelAreaBtn", ((UIParts)labelAreaButton).getUIPartsState());

        statesMap.put("lastSelectedItem", getLastSelectedItem());

        statesMap.put("customWindow", super.getUIPartsState());

        return state;
    }

    /**
     * Restores a map from getUIPartsState, removing each key once used. updatingState stays true
     * afterwards, so setters ignore calls until show() rebuilds the restored view and clears it.
     */
    public final void setUIPartsState(UIPartsState uipartsState)
    {
        updatingState  = true;

        Map statesMap = (Map)uipartsState;

        // The flag is cleared around the superclass restore so this object's guarded setters are
        // not skipped if they are reached from it.
        if (statesMap.containsKey("customWindow")) {
            updatingState  = false;
            super.setUIPartsState(
                    (UIPartsState)statesMap.get("customWindow"));
            statesMap.remove("customWindow");
            updatingState  = true;
        }

        if (statesMap.containsKey("fileSaveDir")) {
            this.saveDir = (String) statesMap.get("fileSaveDir");
            statesMap.remove("fileSaveDir");
        }

        if (statesMap.containsKey("language")) {
            this.keyboardLanguage = 
                (String) statesMap.get("language");
            statesMap.remove("language");
        }

        if (statesMap.containsKey("displayType")) {   
            displayType = (String) statesMap.get("displayType");
            statesMap.remove("displayType");
        }

        // The last extension is stripped, so ".../folder.xml.ret" returns to ".../folder.xml".
        if (statesMap.containsKey("uipartsDataFilePath")) {
            String retFile = (String) statesMap.get("uipartsDataFilePath");
            File file = new File(retFile);
            if (file.exists()) {
                file.renameTo(new File(retFile.substring(0, retFile.lastIndexOf("."))));
            }
            statesMap.remove("uipartsDataFilePath");
        }

        if (statesMap.containsKey("treeViewAbleItemNum")) {
            treeViewableNum =
                  Integer.parseInt(
                          (String) statesMap.get("treeViewAbleItemNum"));
            statesMap.remove("treeViewAbleItemNum");
        }

        if (statesMap.containsKey("totalPage")) {
            this.treeTotalPage =
                Integer.parseInt((String) statesMap.get("totalPage"));
            statesMap.remove("totalPage");
        }

        if (statesMap.containsKey("treeCurrentPage")) {
            this.treeCurrentPage =
                  Integer.parseInt((String) statesMap.get("treeCurrentPage"));
            statesMap.remove("treeCurrentPage");
        }

        if (statesMap.containsKey("treeDisplayTotalPage")) {
            this.treeDisplayTotalPage =
                  Integer.parseInt((String) statesMap.get("treeDisplayTotalPage"));
            statesMap.remove("treeDisplayTotalPage");
        }

        if (statesMap.containsKey("treeDisplayPage")) {
            treeDisplayPage =
                  Integer.parseInt((String) statesMap.get("treeDisplayPage"));
            statesMap.remove("treeDisplayPage");
        }

        if (statesMap.containsKey("searchDisplayPageNums")) {
            this.searchDisplayPageNums =
                Integer.parseInt((String) statesMap.get("searchDisplayPageNums"));
            statesMap.remove("searchDisplayPageNums");
        }

        if (statesMap.containsKey("listDisplayPageNums")) {
            this.listDisplayPageNums =
                Integer.parseInt((String) statesMap.get("listDisplayPageNums"));
            statesMap.remove("listDisplayPageNums");
        }

        if (statesMap.containsKey("listBoxViewAbleItemNum")) {
            listViewableNum =
                  Integer.parseInt(
                            (String) statesMap.get("listBoxViewAbleItemNum"));
            statesMap.remove("listBoxViewAbleItemNum");
        }

        if (statesMap.containsKey("listToatlPage")) {
            this.listTotalPage =
                Integer.parseInt((String) statesMap.get("listToatlPage"));
            statesMap.remove("listToatlPage");
        }

        if (statesMap.containsKey("listCurrentPage")) {
            this.listCurrentPage =
                Integer.parseInt((String) statesMap.get("listCurrentPage"));
            statesMap.remove("listCurrentPage");
        }

        if (statesMap.containsKey("listBoxDisplayTotalPage")) {
            this.listDisplayTotalPage =
                  Integer.parseInt(
                           (String) statesMap.get("listBoxDisplayTotalPage"));
            statesMap.remove("listBoxDisplayTotalPage");
        }

        if (statesMap.containsKey("listBoxDisplayPageNum")) {
            this.listDisplayPage =
                  Integer.parseInt((String) statesMap.get("listBoxDisplayPageNum"));
            statesMap.remove("listBoxDisplayPageNum");
        }

        if (statesMap.containsKey("selectedDisplayPage")) {
            selectedDisplayPage =
                  Integer.parseInt((
                          String) statesMap.get("selectedDisplayPage"));
            statesMap.remove("selectedDisplayPage");
        }

        if (statesMap.containsKey("selectedTotalPage")) {
            this.selectedTotalPage =
                   Integer.parseInt((String) statesMap.get("selectedTotalPage"));
            statesMap.remove("selectedTotalPage");
        }

        if (statesMap.containsKey("selectedTotalItem")) {
            this.selectedTotalItem =
                   Integer.parseInt((String) statesMap.get("selectedTotalItem"));
            statesMap.remove("selectedTotalItem");
        }

        if (statesMap.containsKey("searchItemList")) {
            this.searchItems = (List) statesMap.get("searchItemList");
            statesMap.remove("searchItemList");
        }

        if (statesMap.containsKey("labelDisplayItems")) {
            this.labelDisplayItems = (List) statesMap.get("labelDisplayItems");
            statesMap.remove("labelDisplayItems");
        }

        if (statesMap.containsKey("itemsIDList")) {
            this.selectedIds = (List) statesMap.get("itemsIDList");
            statesMap.remove("itemsIDList");
        }

        // The saved path is replayed outermost first: each node is added under the current active
        // node and made active, rebuilding the path from the root down.
        if (statesMap.containsKey("ActiveNodeLink")) {
            List activeNodeLink = (List) statesMap.get("ActiveNodeLink");

            if (null != activeNodeLink) {
                int size = activeNodeLink.size();
                for (int i = size - 1; i >= 0; i--) {

                        UIPartsCacheTreeNodeImpl curNode = createTreeNode(
                                (Map) activeNodeLink.get(i));

                        tree.getActiveNode().add(curNode);
                        tree.settingActiveNode(curNode);                    
                    }
                }
            statesMap.remove("ActiveNodeLink");
        }

        if (statesMap.containsKey("selectedStatus")) {
            this.selectedMode =
                  (Boolean.valueOf((String) statesMap.get("selectedStatus"))).booleanValue();
            statesMap.remove("selectedStatus");
        }

        if (statesMap.containsKey("allowSearch")) {
            this.allowSearch =
                  (Boolean.valueOf((String) statesMap.get("allowSearch"))).booleanValue();
            statesMap.remove("allowSearch");
        }

        if (statesMap.containsKey("treeList")) {
            this.treeList = (List) statesMap.get("treeList");
            statesMap.remove("treeList");
        }

        if (statesMap.containsKey("tree")) {
            UIPartsState uipartsTree =
                (UIPartsState) statesMap.get("tree");
            tree.setUIPartsState(uipartsTree);
            statesMap.remove("tree");
        }

        if (statesMap.containsKey("selectedBtn")) {
            ((UIParts)selectedButton).setUIPartsState(
                    (UIPartsState)statesMap.get("selectedBtn"));
            statesMap.remove("selectedBtn");
        }

        // The list box is only added here, not created, but the flag stops addListBox from adding
        // it again.
        if (statesMap.containsKey("listBox")) {
            if(!listBoxAdded) {
                super.add(listBox);
                listBoxAdded = true;
            }

            listBox.setUIPartsState((UIPartsState)statesMap.get("listBox"));
            statesMap.remove("listBox");
        }

        if (statesMap.containsKey("resetAllBtn")) {
            ((UIParts)resetAllButton).setUIPartsState((UIPartsState)statesMap.get("resetAllBtn"));
            statesMap.remove("resetAllBtn");
        }

        if (statesMap.containsKey("searchBtn")) {
            ((UIParts)searchButton).setUIPartsState((UIPartsState)statesMap.get("searchBtn"));
            statesMap.remove("searchBtn");
        }

        if (statesMap.containsKey("folderViewBtn")) {
            ((UIParts)folderViewButton).setUIPartsState((UIPartsState)statesMap.get("folderViewBtn"));
            statesMap.remove("folderViewBtn");
        }

        if (statesMap.containsKey("rootBtn")) {
            ((UIParts)rootButton).setUIPartsState((UIPartsState)statesMap.get("rootBtn"));
            statesMap.remove("rootBtn");
        }

        if (statesMap.containsKey("labelAreaBtn")) {
            ((UIParts)labelAreaButton).setUIPartsState((UIPartsState)statesMap.get("labelAreaBtn"));
            statesMap.remove("labelAreaBtn");
        }

        if (statesMap.containsKey("lastSelectedItem")) {
            lastSelectedItem = (Map) statesMap.get("lastSelectedItem");
            statesMap.remove("lastSelectedItem");
        }
    }

    /**
     * Adds the children to the window and wires the search box and scroll listeners, then creates
     * the window. It must follow initialize and the first setAttributes, which build and lay out
     * these children.
     */
    public final void create()
    {
        super.add(selectedButton);
        super.add(searchButton);
        super.add(folderViewButton);
        super.add(rootButton);
        super.add(labelAreaButton);
        super.add(tree);
        super.add(resetAllButton);
        super.add(estSearchBox);

        ((UIPartsComponentList)searchButton).setActionListener("onClick", new ClearSearchListener(this.context));
        // The current onOpen and onClose callbacks are passed now; setting them later does not
        // reach the search box.
        estSearchBox.setActionListener("onOpen", onOpenListener);
        estSearchBox.setActionListener("onEnter", new SearchEnterListener(this.context));
        estSearchBox.setActionListener("onCancel", new CancelSearchListener(this.context));
        estSearchBox.setActionListener("onClose", this.onCloseListener);

        tree.setActionListener("onItemScrollUp", new ItemScrollUpListener(this.context));
        tree.setActionListener("onItemScrollDown", new ItemScrollDownListener(this.context));
        listBox.setActionListener("onCoerciveItemScrollUp", new CoerciveScrollUpListener(this.context));

        listBox.setActionListener("onCoerciveItemScrollDown", new CoerciveScrollDownListener(this.context));

        super.create();
    }

    /**
     * Deletes the saved file before the window is destroyed; a file renamed by getUIPartsState is
     * not at this path.
     */
    public final void destroy()
    {
        CustomUIPartsUtil.deleteFile(saveDir + fileName);    
        fileWritten = false;

        super.destroy();
    }

    /**
     * After a restore, rebuilds the view matching the restored mode and ends the restore. At the
     * first show, loads the deferred values and builds the active view; a later show without a
     * restore rebuilds nothing.
     */
    public final void show()
    {
        if (updatingState) {

            if (selectedMode) {
                reloadListPage();
            } else if (displayType.equalsIgnoreCase("ScrollList")) {
                rebuildListBox();
            } else {
                rebuildTreePage();
            }

            updatingState = false;

        } else {

            if((displayType.equalsIgnoreCase("Tree")) && notShown) {
                loadSelectedValues();
                rebuildTreeItems();
            } else if(displayType.equalsIgnoreCase("ScrollList") && notShown) {

                loadSelectedValues();

                addListBox();

                writeSelectedIds();

                loadLabelItems();

                resetAllButton.setVisible(false);
                selectedButton.setSelected(false);

                ((UIPartsDsdkComponent)rootButton).setEnabled(true);

                ((UIPartsDsdkComponent)searchButton).setEnabled(false);
                rebuildListBox();
                ((UIPartsDsdkComponent)folderViewButton).setEnabled(true);
                showListBox();
                repaintAll();
            }
        }

        this.notShown = false;

        // Shows the window if it is visible, otherwise disposes it.
        if (!super.isVisible()) {
            super.dispose();
        } else {
            super.show();
        }
    }

    public final Map getLastSelectedItem() {
        return lastSelectedItem;
    }

    /**
     * Dispatches a result map by key to the search, node and selected-item loaders. Unlike
     * setItems, each entry goes to its loader whatever the current display type; other keys are
     * ignored, and entries run in the map's iteration order.
     */
    public final void setResult(Map result) throws UIFrameworkException {
        Iterator iter = result.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            if (key.equals(CustomUIPartsConstants.SEARCHRESULT)) {
               setSearchItems((List)entry.getValue());
            } else if (key.equals(CustomUIPartsConstants.NODE_LIST)) {
               setTreeItems((List)entry.getValue());
            } else if (key.equals(CustomUIPartsConstants.SELECTED_ITEMS)) {
               List items = (List) entry.getValue();
               setValues(items);
            }
        }
    }

    public final boolean isInsufficientPage() 
    {
        return insufficientPage; 
    }

    // copy of the state of the shown tree row with this id, or null
    private Map findActiveChildState(String id)
    {
        Enumeration children = tree.getActiveNode().getChildren();
        while (children.hasMoreElements()) {
            UIParts node = (UIPartsCacheTreeNode)children.nextElement();
            if (id.equals(node.getId())) {
                Map bean = new HashMap((Map)node.getUIPartsState());
                bean.put("id", id);
                return bean;
            }
        }
        return null;
    }

    // back to the first tree page
    private void resetTreeState()
    {
        nextPageFlag = true;
        treeDisplayPage = 1;
        treeCurrentPage = 1;
        listDisplayPageNums = 1;
    }

    /**
     * Handles the tree's plus button: flushes the selection, restarts at page 1, clears treeList
     * and asks onNodeOpen for the node list. It then prunes the parent of the now active node to
     * that node alone and rebuilds the page.
     */
    private final class NodeParentListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public NodeParentListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {   
            owner.writeFolderData();

            owner.resetTreeState();

            if(owner.treeList != null) {
                owner.treeList.clear();
            }

            // Only a node list is accepted from this callback, and scrollListEnabled is restored
            // even if it throws.
            if (owner.onNodeOpenListener != null) {
                try {
                    owner.scrollListEnabled = false;
                    owner.onNodeOpenListener.actionPerformed(event);
                } finally {
                    owner.scrollListEnabled = true;
                }
            }

            UIPartsCacheTreeNode child = owner.tree.getActiveNode();
            UIPartsCacheTreeNode parent = child.getParent();

            List childs = new ArrayList(); 

            // keep only the opened node under its parent
            Enumeration childrens = parent.getChildren();
            while(childrens.hasMoreElements()) {
                UIPartsCacheTreeNode node = (UIPartsCacheTreeNode)childrens.nextElement();
                if (!child.getValue().equals(node.getValue())) {
                    childs.add(node);    
                }
            }

            // Removal waits until the enumeration ends so the children are not changed while being
            // walked.
            for (int i = 0; i < childs.size(); i++) {
                parent.remove((UIPartsCacheTreeNode)childs.get(i));
            }

            owner.rebuildTreePage();

            if (owner.onActionListener != null) {
                owner.onActionListener.actionPerformed(event);
            }
        }
    }

    /**
     * Handles the tree's return button: flushes, restarts at page 1, clears treeList and asks
     * onNodeOpen for the rows, then rebuilds even if the callback throws.
     */
    private final class ReturnListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public ReturnListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            owner.writeFolderData();

            owner.resetTreeState();

            // The node active before the callback decides the rebuild: the root gets
            // rebuildTreeItems, which starts at treeList index 0, any other node gets the page
            // rebuild.
            UIPartsCacheTreeNode aNode = owner.tree.getActiveNode();

            if (owner.treeList != null) {
                owner.treeList.clear();
            }

            try {
                if (owner.onNodeOpenListener != null) {
                    owner.scrollListEnabled = false;
                    owner.onNodeOpenListener.actionPerformed(event);
                    owner.scrollListEnabled = true;
                }
            } finally {

                owner.scrollListEnabled = true; 

                if (aNode.isRoot()) {
                    owner.rebuildTreeItems();
                } else {

                    owner.rebuildTreePage();
                }
            }

            aNode.setAllCount(owner.treeTotalPage * owner.treeViewableNum);

            if (owner.onActionListener !=  null) {
                owner.onActionListener.actionPerformed(event);
            }
        }
    }

    /**
     * Toggles a clicked tree row, refreshes the summary label and calls onAction, then onSelect
     * and onItemSelect when their conditions hold.
     */
    private final class TreeSelectListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public TreeSelectListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            
            UIParts rndNode = (UIPartsCacheTreeNode)((EventObject)event).getSource();
            boolean selected = false;
            String id = rndNode.getId();
            // The toggle follows selectedIds, not a state carried by the event.
            if(!owner.selectedIds.contains(id)) {
                selected = updateSelection(id, "true");    
            } else {
                selected = updateSelection(id, "false");
            }

            owner.updateSummaryLabel();

            if (owner.onActionListener != null) {
                owner.onActionListener.actionPerformed(event);
            }

            if (null != owner.onSelectListener) {
                // onSelect fires only when the selection ends with 0 or 1 ids.
                if (owner.selectedIds.size() <= 1) {
                    owner.onSelectListener.actionPerformed(event);
                }
            }

            if (owner.onItemSelectListener != null
                    && selected) { 
                owner.onItemSelectListener.actionPerformed(event);
            }
        }

        /**
         * Applies one toggle to all selection lists and returns true only when the row became
         * selected. The row map gets "selected" set, which also changes the stored treeList row
         * when it was found there.
         */
        private boolean updateSelection(String id, String selected)
        {
            List itemList = owner.treeList; 
            // The clicked row is looked up in treeList. If it is not found there, a copy of the
            // shown node's state is used instead.
            owner.lastSelectedItem = findItemById(itemList, id); 
            if (owner.lastSelectedItem == null) {
                owner.lastSelectedItem = owner.findActiveChildState(id);
            }
            if ("true".equals(selected)) {   
                // In single selection the previous row is not queued for removal; writeFolderData
                // deletes the file when this addition is flushed.
                if(!owner.allowMultipleSelection) {
                    owner.selectedIds.clear();
                    owner.labelDisplayItems.clear();
                    owner.pendingAddedItems.clear();
                }

                owner.selectedIds.add(id);

                Map labelItem = owner.lastSelectedItem;

                // At 10 names the oldest is dropped before the new one is added.
                if (owner.labelDisplayItems.size() >= 10)
                {
                    owner.labelDisplayItems.remove(0);
                }
                owner.labelDisplayItems.add(labelItem);

                owner.pendingAddedItems.add(owner.lastSelectedItem);

                owner.lastSelectedItem.put("selected", "true");
                return true;
            } else if ("false".equals(selected)) {

                owner.selectedIds.remove(id);

                // Only an id the file already holds needs a removal entry; an unsaved one just
                // leaves pendingAddedItems below.
                if ("true".equals(owner.selectedStates.get(id))) {
                    owner.pendingRemovedIds.add(id);
                }

                owner.pendingAddedItems.remove(owner.lastSelectedItem);

                for (int i = 0; i < owner.labelDisplayItems.size(); i++) {
                    Map bean = (Map)owner.labelDisplayItems.get(i);
                    if (id.equals(bean.get("id"))) { 
                            owner.labelDisplayItems.remove(i);
                        break;
                    }
                }

                // Refills the names from the file when the removal leaves them short.
                owner.loadLabelItems();

                owner.lastSelectedItem.put("selected", "false");
                return false;
            }
            return false;
        }
    }

    /**
     * Handles the root button with painting deferred. With an onRoot callback it switches to the
     * tree, restarts at page 1 and loads the root rows; without one it returns to the cached root
     * and refreshes its children's selected flags.
     */
    private final class RootListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public RootListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            try {

                // Immediate painting stays off for the whole action and is restored in finally,
                // followed by one full repaint.
                UIPartsSystem.getInstance().setImmediatePaint(false);
                boolean wasScrollList = false;

                owner.writeFolderData();

                if (owner.displayType.equalsIgnoreCase("ScrollList")) {

                    wasScrollList = true;
                    ((UIPartsDsdkComponent)owner.searchButton).setEnabled(true);
                    ((UIPartsDsdkComponent)owner.searchButton).repaint(); 
                    ((UIPartsDsdkComponent)owner.folderViewButton).setEnabled(false);
                    ((UIPartsDsdkComponent)owner.folderViewButton).repaint(); 
                }

                // Only a node list is accepted from the callback, after which the cached root
                // becomes active and is rebuilt from treeList index 0.
                if (owner.onRootListener != null) {
                    owner.displayType = "Tree";
                    owner.resetTreeState();
                    if(owner.treeList != null) {
                        owner.treeList.clear();
                    }

                    try {
                        owner.scrollListEnabled = false;

                        owner.onRootListener.actionPerformed(event);
                    } finally {
                        owner.scrollListEnabled = true;
                    }

                    owner.tree.settingActiveNode(owner.tree.getCacheRootNode());                    
                    owner.rebuildTreeItems();
                } else {
                    // Without a callback no data is loaded; the cached children are re-marked
                    // against selectedIds.
                    UIPartsCacheTreeNode rootGroup = owner.tree.getCacheRootNode(); 
                    owner.tree.settingActiveNode(rootGroup);
                    Enumeration children = rootGroup.getChildren();
                    while (children.hasMoreElements()) {
                       UIParts child = (UIPartsCacheTreeNode)children.nextElement();

                       if(owner.selectedIds.size() == 0) {
                           Map attr = new HashMap(2);
                           attr.put("selected", "false");
                           try {
                               child.setAttributes(attr);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       } else {
                           Map attr = new HashMap();
                           if(owner.selectedIds.contains(child.getId())){
                               attr.put("selected", "true");
                           } else {
                               attr.put("selected", "false");
                           }
                           try {
                               child.setAttributes(attr);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                    }
                }

                if(wasScrollList) {
                       owner.showTree();
                }

                if (owner.listBoxAdded) {
                       owner.listBox.repaint();
                }

                owner.tree.repaint(); 

                if (owner.onActionListener != null) {
                    owner.onActionListener.actionPerformed(event);
                } 

                UIPartsCacheTreeNode rootNode = owner.tree.getCacheRootNode(); 
                rootNode.setAllCount(owner.treeTotalPage * owner.treeViewableNum);

            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(this._context);

            }
        }
    }

    /**
     * Switches the list between the selected items and the normal view, flushing the selection on
     * both paths and setting each button's enabled state for the new mode.
     */
    private final class SelectedListToggleListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public SelectedListToggleListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            // Flipped before the callback so it sees the new mode; getAttribute("displayMode")
            // then returns "selectedItems".
            owner.selectedMode = !(owner.selectedMode);

            if (null != owner.onSelectedListListener) {
                owner.onSelectedListListener.actionPerformed(event);
            }

            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);

                owner.addListBox();
                if (owner.selectedMode) {
                    owner.writeFolderData();

                    // Clearing the names leaves the summary with just the count; loadLabelItems
                    // refills them when the mode is left.
                    owner.labelDisplayItems.clear();

                    ((UIPartsDsdkComponent)owner.searchButton).setEnabled(false);

                    ((UIPartsDsdkComponent)owner.folderViewButton).setEnabled(false);

                    ((UIPartsDsdkComponent)owner.rootButton).setEnabled(false);

                    if (owner.selectedIds.size() <= 0) {
                        ((UIPartsDsdkComponent)owner.resetAllButton).setEnabled(false);
                    } else {
                        ((UIPartsDsdkComponent)owner.resetAllButton).setEnabled(true);
                    }

                    owner.selectedDisplayPage = 1;    
                    // 8 selected ids at 7 per page give ceil(1.14) = 2 pages, starting at page 1.
                    owner.selectedTotalPage   = (int)(Math.ceil(
                                        (float)owner.selectedIds.size()
                                               / owner.listViewableNum));    
                    owner.selectedTotalItem   = owner.selectedIds.size();
                    owner.resetAllButton.setVisible(true);
                    owner.showListBox();
                    owner.selectedButton.setSelected(true);
                    owner.reloadListPage();
                    owner.updateSummaryLabel();

                } else {
                    owner.writeFolderData();

                    // Unchecks made in selected mode exist only in selectedIds, so the file is
                    // matched to them here, and the names are then refilled.
                    owner.writeSelectedIds();

                    owner.loadLabelItems();

                    owner.resetAllButton.setVisible(false);
                    owner.selectedButton.setSelected(false);
                    ((UIPartsDsdkComponent)owner.rootButton).setEnabled(true);

                    owner.updateSummaryLabel();

                    if (owner.displayType.equalsIgnoreCase("ScrollList")) {

                        ((UIPartsDsdkComponent)owner.searchButton).setEnabled(false);

                        owner.rebuildListBox();
                        ((UIPartsDsdkComponent)owner.folderViewButton).setEnabled(true);
                    } else if (owner.displayType.equalsIgnoreCase("Tree")) {

                        if (owner.allowSearch) {
                              ((UIPartsDsdkComponent)owner.searchButton).setEnabled(true);
                        }
                        ((UIPartsDsdkComponent)owner.folderViewButton).setEnabled(false);
                        owner.showTree();

                        owner.rebuildTreePage();
                    }
                }


                owner.repaintAll();

                ((UIPartsDsdkComponent)owner.resetAllButton).repaint();
                ((UIPartsDsdkComponent)owner.selectedButton).repaint();

                if (owner.onActionListener != null) {
                    owner.onActionListener.actionPerformed(event);
                }
            } catch (UIPartsException ex) {
                // Painting is turned back on before the exception propagates.
                UIPartsSystem.getInstance().setImmediatePaint(true);
                throw ex;
            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);                
                CustomUIPartsUtil.repaintScreen(this._context);
            }
        }
    }

    /**
     * Search button click: empties the stored condition and the edit box text, then sends onClick
     * to the edit box.
     */
    private final class ClearSearchListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public ClearSearchListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            owner.searchCondition = "";
            owner.estSearchBox.setValue("");
            owner.estSearchBox.sendEvent("onClick");
        }
    }

    /**
     * Runs a search when the user confirms the edit box text. Over-long text shows a validation
     * dialog instead; otherwise the view switches to the list, paging restarts and onSearch is
     * asked for results.
     */
    private final class SearchEnterListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public SearchEnterListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);

                owner.searchCondition = owner.estSearchBox.getInputFullText();

                int openMode = owner.estSearchBox.getOpenMode();

                // Characters are counted against maxLength here, while the edit box itself was
                // given maxLengthBytes.
                if(null != owner.searchCondition
                        && owner.searchCondition.length() > owner.maxLength){

                    UIPartsTextEditableButton textBox = owner.estSearchBox;

                    // Fixed message code for the validation dialog, shown with the box's current
                    // open mode.
                    String code = "SDiP_LCD_B366";

                    CustomUIPartsUtil.showValidationDialog(
                            textBox, null, code, openMode);
                } else {

                    try {
                        owner.addListBox();
                        owner.displayType = "ScrollList";

                        owner.writeFolderData();

                        owner.showListBox();

                        // Every list paging counter restarts at 1 for a new search.
                        owner.listCurrentPage        = 1;
                        owner.listDisplayPage        = 1;
                        owner.listTotalPage          = 1;
                        owner.listDisplayTotalPage   = 1;
                        owner.searchDisplayPageNums  = 1;
                        owner.nextPageFlag           = true;

                        if (owner.searchItems != null) {
                            owner.searchItems.clear();
                        }

                        // Only search results are accepted from this callback.
                        if(null != owner.onSearchListener) {
                            owner.treeEnabled = false;
                            owner.onSearchListener.actionPerformed(event);
                            owner.treeEnabled = true;
                        }
                    } finally {
                        // The list is rebuilt and the buttons reset even if the callback throws.
                        owner.treeEnabled = true;
                        owner.rebuildListBox();

                        ((UIPartsDsdkComponent)owner.folderViewButton).setEnabled(true);
                        ((UIPartsDsdkComponent)owner.searchButton).setEnabled(false);
                        owner.repaintAll();
                        owner.updateListPageButtons();
                    }
                }
            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);   
                CustomUIPartsUtil.repaintScreen(this._context);

            }
        }
    }

    /**
     * Clears only the edit box text; the stored search condition and the current results stay.
     */
    private final class CancelSearchListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public CancelSearchListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            owner.estSearchBox.setValue("");
        }
    }

    /**
     * Clears the whole selection in memory and unchecks the rows on the current list page. The
     * saved file is not touched, but getValues in selected mode filters it by the now empty
     * selectedIds, and leaving selected mode matches it through writeSelectedIds. onSelect fires
     * whatever the previous count was.
     */
    private final class ResetAllListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public ResetAllListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);

                owner.selectedIds.clear();
                owner.selectedStates.clear();
                owner.pendingAddedItems.clear();
                owner.pendingRemovedIds.clear();
                owner.labelDisplayItems.clear();

                owner.updateSummaryLabel();

                ((UIPartsDsdkComponent)owner.resetAllButton).setEnabled(false);
                ((UIPartsDsdkComponent)owner.resetAllButton).repaint();                 

                owner.listBox.cancelSelected();
                for (int i = 0; i < owner.listPage.getItemCount(); i++) {
                    UIPartsCacheItemImpl dsdkItem = owner.listPage.get(i);
                    Map map = new HashMap(2);
                    map.put("selected", "false");
                    try {
                        dsdkItem.setAttributes(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (owner.listBoxAdded) {
                    owner.listBox.repaint();
                }

                if (null != owner.onSelectListener) {
                    owner.onSelectListener.actionPerformed(event);
                }

                if (owner.onActionListener != null) {
                    owner.onActionListener.actionPerformed(event);
                }

                owner.updatePageButtons();
            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);   
                CustomUIPartsUtil.repaintScreen(this._context);
            }
        }
    }

    /**
     * Moves the tree back one page when not on page 1. Stepping back past the first page of the
     * loaded chunk fetches the previous chunk and then shows its last page.
     */
    private final class ItemScrollUpListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public ItemScrollUpListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            owner.nextPageFlag = false;

            // Flushing while the current rows are still shown saves their selections and refreshes
            // selectedStates.
            owner.writeFolderData();
            if (owner.treeCurrentPage > 1) {

                owner.treeCurrentPage--;
                owner.treeDisplayPage--;

                // the previous page is not loaded yet
                if (owner.treeDisplayPage < 1) {
                    if(null != owner.onNodeOpenListener) {
                        owner.insufficientPage = true;
                        owner.onNodeOpenListener.actionPerformed(event);
                        owner.insufficientPage = false;
                    }
                    // After fetching, the display page moves to the last page of the new chunk.
                    // Example: at page 4 as the first page of a 3-page chunk, the page becomes 3
                    // and "nextPage" reports 3 - 3 = 0, so the chunk holds pages 1 to 3 and page 3
                    // is shown.
                    owner.treeDisplayPage = owner.treeDisplayTotalPage;

                }
                owner.rebuildTreeView();
            }
            if(null != owner.onActionListener) {
                owner.onActionListener.actionPerformed(event); 
            }
        }
    }

    /**
     * List page up. In selected mode it steps back through the selected rows in the file;
     * otherwise it moves back one search page and fetches the previous chunk when stepping past
     * the first loaded page.
     */
    private final class CoerciveScrollUpListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public CoerciveScrollUpListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {

            owner.listBox.cancelSelected();

            if (owner.selectedMode) {

                owner.selectedItemPage.clear();

                if (owner.selectedDisplayPage > 1) {

                    owner.selectedDisplayPage--;
                }                

                owner.reloadListPage();

            } else {

                owner.nextPageFlag = false;

                if (owner.listCurrentPage > 1) {
                    owner.listCurrentPage--;
                    owner.listDisplayPage--;

                    // After the fetch the display page becomes the last page of the new chunk,
                    // which matches the current page.
                    if (owner.listDisplayPage < 1) {
                        if(null != owner.onSearchListener) {
                            owner.insufficientPage = true;
                            owner.onSearchListener.actionPerformed(event);
                            owner.insufficientPage = false;
                        }
                        owner.listDisplayPage = owner.listDisplayTotalPage;
                    }
                }

                owner.writeFolderData();

                owner.rebuildListBox();
            }

            if (null != owner.onActionListener) {
                owner.onActionListener.actionPerformed(event);
            }

            if (owner.listBoxAdded) {
                owner.listBox.repaint();
            }
        }
    }

    /**
     * List page down. In selected mode it steps forward within selectedTotalPage; otherwise it
     * advances inside the loaded chunk, or fetches the next chunk when the last loaded page is
     * reached.
     */
    private final class CoerciveScrollDownListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public CoerciveScrollDownListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {

            if (owner.selectedMode) {

                owner.selectedItemPage.clear();

                if (owner.selectedDisplayPage < owner.selectedTotalPage) {

                    owner.selectedDisplayPage++;
                }
                owner.reloadListPage();

            } else {

                owner.nextPageFlag = true;
                if (owner.listCurrentPage < owner.listTotalPage) {
                    owner.listCurrentPage++;
                    // When the next page is not loaded yet, onSearch is asked for it;
                    // setSearchItems then shows the new chunk from its first page.
                    if (owner.listDisplayPage < owner.listDisplayTotalPage) {
                        owner.listDisplayPage++;
                    } else {
                        if(null != owner.onSearchListener) {
                            owner.insufficientPage = true;
                            owner.onSearchListener.actionPerformed(event);
                            owner.insufficientPage = false;
                        }
                    }
                }
                owner.writeFolderData();
                owner.rebuildListBox();
            }

            if(null != owner.onActionListener) {
                owner.onActionListener.actionPerformed(event); 
            }

            if (owner.listBoxAdded) {
                owner.listBox.repaint();
            }
        }
    }

    /**
     * Moves the tree forward one page when below the known total, fetching the next chunk through
     * onNodeOpen when the last loaded page is reached; setTreeItems then shows the new chunk from
     * its first page.
     */
    private final class ItemScrollDownListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public ItemScrollDownListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            owner.nextPageFlag = true;

            owner.writeFolderData();
            if (owner.treeCurrentPage < owner.treeTotalPage) {
                
                owner.treeCurrentPage++;
                if (owner.treeDisplayPage < owner.treeDisplayTotalPage) {

                    owner.treeDisplayPage++;
                } else if (null != owner.onNodeOpenListener) {
                    owner.insufficientPage = true;
                    owner.onNodeOpenListener.actionPerformed(event);
                    owner.insufficientPage = false;
                }

                owner.rebuildTreeView();
            }

            if(null != owner.onActionListener) {
                owner.onActionListener.actionPerformed(event); 
            }
        }
    }

    /**
     * Handles a click on a list row: selected mode changes only selectedIds, and the search view
     * updates every selection list like the tree handler. Then onSelect, the summary, onAction and
     * onItemSelect follow.
     */
    private final class ListItemSelectListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public ListItemSelectListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            UIPartsCacheItemImpl dsdkItem = (UIPartsCacheItemImpl)((EventObject)event).getSource();

            String id = dsdkItem.getAttribute("id");
            // Unlike the tree, the "selected" attribute read from the clicked row decides the
            // action.
            String selected = dsdkItem.getAttribute("selected");

            boolean selectedItem = false;
            // Selected mode changes only selectedIds and the reset-all button; the file is matched
            // when the mode is left.
            if (owner.selectedMode) {                
                owner.lastSelectedItem =
                    findItemById(owner.selectedItemPage, id);

                if ("true".equals(selected)) {

                    owner.selectedIds.add(id);

                    owner.lastSelectedItem.put("selected", "true");

                    selectedItem = true;
                } else {

                    owner.selectedIds.remove(id);

                    owner.lastSelectedItem.put("selected", "false");
                }

                if (owner.selectedIds.size() <= 0) {
                    ((UIPartsDsdkComponent)owner.resetAllButton).setEnabled(false);
                } else {
                    ((UIPartsDsdkComponent)owner.resetAllButton).setEnabled(true);
                }

                ((UIPartsDsdkComponent)owner.resetAllButton).repaint();

            } else {
                // The row is looked up in the loaded search results and gets the same treatment as
                // in the tree handler: 10-name cap, single-selection clear, removal entry only for
                // saved ids.
                Map bean = findItemById(owner.searchItems, id);
                owner.lastSelectedItem = bean;

                if ("true".equals(selected)) {
                    selectedItem = true;

                    if(!owner.allowMultipleSelection) {
                        owner.selectedIds.clear();
                        owner.labelDisplayItems.clear();                    
                        owner.pendingAddedItems.clear();
                    }

                    owner.selectedIds.add(id);

                    if (owner.labelDisplayItems.size() >= 10) {
                        owner.labelDisplayItems.remove(0);
                    }

                    owner.labelDisplayItems.add(bean);

                    owner.pendingAddedItems.add(bean);

                    owner.lastSelectedItem.put("selected", "true");
                } else if("false".equals(selected)) {

                    owner.selectedIds.remove(id);

                    if ("true".equals(owner.selectedStates.get(id))) {
                        owner.pendingRemovedIds.add(id);
                    }

                    owner.pendingAddedItems.remove(bean);

                    for (int i = 0; i < owner.labelDisplayItems.size(); i++) {
                        Map map = (Map)owner.labelDisplayItems.get(i);
                        if (id.equals(map.get("id"))) { 
                            owner.labelDisplayItems.remove(i);
                            break;
                        }
                    }

                    owner.loadLabelItems();

                    owner.lastSelectedItem.put("selected", "false");
                }
            }            

            if (owner.onSelectListener != null) {
                if (owner.selectedIds.size() <= 1) {
                    owner.onSelectListener.actionPerformed(event);
                }
            }

            owner.updateSummaryLabel();

            if (owner.onActionListener != null) {
                owner.onActionListener.actionPerformed(event);
            }

            if (owner.onItemSelectListener != null
                    && selectedItem) { 
                owner.onItemSelectListener.actionPerformed(event);
            }
        }
    }

    /**
     * Switches from search results back to the tree: asks onNodeOpen for the node list, flushes,
     * rebuilds the current page and resets the buttons, with painting deferred until the end.
     */
    private final class FolderViewListener extends UIActionListener
    {
        private final FolderSelector    owner;

        public FolderViewListener(ScreenContext context)
        {
            super(context);
            owner = FolderSelector.this;
        }

        public final void actionPerformed(ActionEvent event) throws UIPartsException
        {
            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);
                owner.displayType = "Tree";

                if (owner.onNodeOpenListener != null) {
                    try {
                        owner.scrollListEnabled = false;
                        owner.onNodeOpenListener.actionPerformed(event);
                    } finally {
                        owner.scrollListEnabled = true;
                    }
                }

                owner.writeFolderData();

                owner.rebuildTreePage();

                owner.showTree();

                ((UIPartsDsdkComponent)owner.folderViewButton).setEnabled(false);
                ((UIPartsDsdkComponent)owner.searchButton).setEnabled(true);
                ((UIPartsDsdkComponent)owner.rootButton).setEnabled(true);

                owner.repaintAll();
                if (owner.onActionListener != null) {
                    owner.onActionListener.actionPerformed(event);
                } 
            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(this._context);
            }
        }
    }
}
