package jp.co.velralio.xgp.common.uiframework.custom;

/**
 * Class which defines the constants used for the state of UI parts.
 * <p>Each constant is a state ID, the key under which a state value of the UIParts is kept.
 */
public class StateConstants {

    /**
     * The state ID which gets a file path of a resource file.
     */
    public static final String DATA_FILE_PATH = "uipartsDataFilePath";

    /**
     * State ID which gets the path to the custom window file.
     */
    public static final String CUSTOM_WINDOW = "customWindow";

    /**
     * The state ID which gets the language property value.
     */
    public static final String LANGUAGE = "language";

    /**
     * The state ID which gets the file save directory.
     */
    public static final String FILE_SAVE_DIR = "fileSaveDir";


    /**
     * Attribute static class.
     * <p>Get the UIParts attribute for ItemSelector UIParts.
     */
    public static class ItemSelector {
    	/**
         * The number of ItemSelector's displayable items.
         */
        public static final String VIEWABLE_ITEM_NUM = "viewAbleItemNum";

        /**
         * The state ID which gets the present page of ItemSelector's label area.
         */
        public static final String CURRENT_PAGE = "currentPage";

        /**
         * The state ID which gets the total page of ItemSelector's label area.
         */
        public static final String TOTAL_PAGE = "totalPage";

        /**
         * Displayed presently in ItemSelector.
         */
        public static final String DISPLAY_CRURRENTPAGE = "displayCurrentPage";

        /**
         * The displayed total page in ItemSelector.
         */
        public static final String DISPLAY_TOTALPAGE = "displayTotalPage";

        /**
         * ItemSelector's displayed page numbers in search.
         */
        public static final String SEARCH_DISPALY_PAGE_NUM = "searchDisplayPageNums";

        /**
         * The dialog name of Manual input in ItemSelector.
         */
        public static final String MAUAL_INPUT_TITEL = "manulInputTitle";

        /**
         * The key of the toggle button selected status in ItemSelector.
         */
        public static final String SELECTED_STATUS = "selectedStatus";

        /**
         * The mark of the state of ItemSelector which is set to send or not to.
         */
        public static final String SEND_DEST = "markOfEmailState";

        /**
         * The current value of the label "selection category" in ItemSelector.
         */
        public static final String CURRENT_CATEGORY_VALUE = "currentSelectionCategoryValue";

        /**
         * The email address count in ItemSelector.
         */
        public static final String EMAIL_COUNT = "emailCount";

        /**
         * The map used to save the email addresses in ItemSelector.
         */
        public static final String ITEM_ID_MAP = "emailMap";

        /**
         * The state ID which gets the searched item List from ItemSelector UIParts.
         */
        public static final String SEARCH_ITEM_LIST = "searchItemList";

        /**
         * The items displayed in the label area of ItemSelector.
         */
        public static final String LABEL_DISPLAY_ITEMS = "labelDisplayItems";

        /**
         * Domain which can be used in ItemSelector.
         */
        public static final String DOMAIN = "defaultDomain";

        /**
         * The total page of label area selected in ItemSelector. The key.
         */
        public static final String SELECTED_TOTALPAGE = "selectedTotalPage";

        /**
         * The total number of items selected in ItemSelector. The key.
         */
        public static final String SELECTED_TOTALITEM = "selectedTotalItem";

        /**
         * Displayed page of the label area selected in ItemSelector. ID.
         */
        public static final String SELECTED_DISPLAY_PAGE = "selectedDisplayPage";

        /**
         * The category list box ID in ItemSelector. Without prefix ID, the category list box.
         */
        public static final String LISTBOX = "listBox";

        /**
         * ItemSelector search button. Flag is without a prefix ID.
         */
        public static final String SEARCH_BTN = "searchBtn";

        /**
         * ItemSelector Reset button. Flag is without a prefix ID.
         */
        public static final String RESETALL_BTN = "resetAllBtn";

        /**
         * ItemSelector selected button. Go to the target output destination selected button.
         * The flag is without a prefix ID.
         */
        public static final String SELECTED_DEST_BTN = "selectedDestination";

        /**
         * ItemSelector flag of the button which changes to the manual input dialog.
         */
        public static final String MAUAL_INPUT = "manualInput";

        /**
         * ItemSelector Flag which is the screen (selection of the destination) button.
         */
        public static final String DEST_SELECTION = "destSelection";

        /**
         * ItemSelector Flag to the displayed in the button.
         */
        public static final String LABEL_AREA_BUTTON = "labelAreaButton";

        /**
         * The state ID which gets the last selected item.
         */
        public static final String LAST_SELECTED_ITEM = "lastSelectedItem";

        /**
         * Whether the category of the selected items is displayed.
         **/
        public static final String DISPLAY_ITEM_CATEGORY = "isDisplaySelectedItemCategory";
        /**
         * The key under which the width of the selected-item category column is kept;
         * EmailSelector fills it from the panel properties.
         */
        public static final String ITEM_CATEGORY_WIDTH = "selectedItemCategoryWidth";

    	/*
         * Confirmation of manual entry.
         */
		public static final String CONFIRM_MANUAL_ENTRY = "confirmManualEntry";
    	/*
		 * Display attribute of summary
		 */
		public static final String DISP_ATTR_OF_SUMMARY = "dispAttrOfSummary";
    }

    /**
     * Attribute static class.
     * <p>Get the UIParts attribute for EmailSelector UIParts.
     */
    public static class EmailSelector {
        /**
         * These keys have the same names and string values as the ItemSelector ones, because
         * EmailSelector keeps its state in a wrapped ItemSelector. If a value here is changed on
         * its own, the two lists no longer agree.
         */
        public static final String VIEWABLE_ITEM_NUM = "viewAbleItemNum";
        public static final String CURRENT_PAGE = "currentPage";
        public static final String TOTAL_PAGE = "totalPage";
        public static final String DISPLAY_CRURRENTPAGE = "displayCurrentPage";
        public static final String DISPLAY_TOTALPAGE = "displayTotalPage";
        public static final String SEARCH_DISPALY_PAGE_NUM = "searchDisplayPageNums";
        public static final String MAUAL_INPUT_TITEL = "manulInputTitle";
        public static final String SELECTED_STATUS = "selectedStatus";
        /**
         * The key name says email state, not send destination, and its string must match the one
         * kept by the ItemSelector.
         */
        public static final String SEND_DEST = "markOfEmailState";
        public static final String EMAIL_COUNT = "emailCount";
        /**
         * The key is "emailMap" even though the constant is called ITEM_ID_MAP; code that looks up
         * the string directly relies on that value.
         */
        public static final String ITEM_ID_MAP = "emailMap";
        public static final String SEARCH_ITEM_LIST = "searchItemList";
        public static final String LABEL_DISPLAY_ITEMS = "labelDisplayItems";
        public static final String DOMAIN = "defaultDomain";
        public static final String SELECTED_TOTALPAGE = "selectedTotalPage";
        public static final String SELECTED_TOTALITEM = "selectedTotalItem";
        public static final String SELECTED_DISPLAY_PAGE = "selectedDisplayPage";
        /**
         * This ID is used without a prefix, as the ItemSelector notes say.
         */
        public static final String LISTBOX = "listBox";
        public static final String SEARCH_BTN = "searchBtn";
        public static final String RESETALL_BTN = "resetAllBtn";
        public static final String SELECTED_DEST_BTN = "selectedDestination";
        public static final String MAUAL_INPUT = "manualInput";
        public static final String DEST_SELECTION = "destSelection";
        public static final String LABEL_AREA_BUTTON = "labelAreaButton";
    }

    //Folder Selector
    public static class FolderSelector {

        /**
         * Type of tree structure appearance mode.
         */
        public static final String DISPLAY_TYPE = "displayType";

        /**
         * State ID of the active node link in the folder selector.
         */
        public static final String ACTINVE_NODE_LINK = "ActiveNodeLink";

        /**
         * The list of item IDs.
         */
        public static final String ITEM_ID_LIST = "itemsIDList";

        /**
         * Display item information.
         */
        public static final String LABEL_DISPLAY_ITEM = "labelDisplayItems";
        
        /**
         * Same key as the top-level LANGUAGE constant, so both read the same state entry.
         */
        public static final String LANGUAGE = "language";

        /**
         * The state ID which gets the searched item List from FolderSelector UIParts.
         */
        public static final String SEARCH_LIST = "searchItemList";

        /**
         * Number of folders that can be displayed in the tree mode of Folder Selector.
         */
        public static final String TREE_VEIWITEMNUM = "treeViewAbleItemNum";

        /** Folder selector's Total page of the label area of the state. */
        public static final String TREE_TOTALPAGE = "totalPage";

        /** Folder selector current page of the label area of the state. */
        public static final String TREE_CURRENTPAGE = "treeCurrentPage";

        /**
         * In the Folder Selector total page of the label area is displayed in the tree mode.
         */
        public static final String TREE_DISPALY_TOTALPAGE = "treeDisplayTotalPage";

        /**
         * In the Folder Selector current page of the label area is displayed in the tree mode.
         */
        public static final String TREE_DISPLAY_PAGE = "treeDisplayPage";

        /**
         * The continued scrolling of items in the tree mode of the Folder Selector.
         */
        public static final String SCROLL_ITEM_NUM = "scrollItemNum";

        /**
         * The number of folders which can be viewed in the List mode of the folder selector.
         */
        public static final String LIST_VEIWITEMNUM = "listBoxViewAbleItemNum";

        /**
         * The present page label area folder selector on the list mode.
         */
        public static final String LIST_DISPLAY_PAGE = "listBoxDisplayPageNum";

        /**
         * The total page of label area folder selector on the list mode.
         */
        public static final String LIST_DISPLAY_TOTALPAGE = "listBoxDisplayTotalPage";

        /**
         * The present page of label area of the folder selector on the list mode.
         */
        public static final String LIST_CURRENTPAGE = "listCurrentPage";

        /**
         * The total page of label area of the folder selector on the list mode.
         */
        public static final String LIST_TOTALPAGE = "listToatlPage";

        /**
         * Folder selector's displayed page numbers in a search.
         */
        public static final String SEARCH_DISPLAY_PAGE_NUM = "searchDisplayPageNums";

        /**
         * The displayed page numbers in the List mode of the folder selector.
         */
        public static final String LIST_DISPLAY_PAGE_NUM = "listDisplayPageNums";

        /**
         * Folder selector label area in the tree state at the bottom of the currently selected page.
         */
        public static final String SELECTED_DISPALY_PAGE = "selectedDisplayPage";

        /**
         * Folder selector total page of the label area of the selected state in the tree.
         */
        public static final String SELECTED_TOTALPAGE = "selectedTotalPage";

        /**
         * Folder selector total number of selected items.
         */
        public static final String SELECTED_TOTALITEM = "selectedTotalItem";

        /**
         * Whether the mode tree or list in the folder selector selected item in the state.
         */
        public static final String SELECTED_STAUTS = "selectedStatus";

        /**
         * Whether search can be used in the folder selector.
         */
        public static final String ALLOW_SEARCH = "allowSearch";

        /**
         * Folder selector values in tree mode for obtaining a List.
         */
        public static final String TEMP_LIST_FOR_TREE = "treeList";

        /**
         * The node is a tree-structured folder or not. Folder selectors.
         */
        public static final String TREE = "tree";

        /**
         * The root node of the tree folder selector or not.
         */
        public static final String ISROOT = "isRoot";

        /**
         * The folder list box. Folder selectors.
         */
        public static final String LIST_BOX = "listBox";

        /**
         * Folder selector root of the folder button group. Folder selectors.
         */
        public static final String ROOT_BTN = "rootBtn";

        /**
         * Folder selector search button group. Folder selectors.
         */
        public static final String SEARCH_BTN = "searchBtn";

        /**
         * Folder selector folder display button group. Folder selectors.
         */
        public static final String FOLDERVIEW_BTN = "folderViewBtn";

        /**
         * Folder selector selected button group. Folder selectors.
         */
        public static final String SELECTED_BTN = "selectedBtn";

        /**
         * Folder selector reset button group. Folder selectors.
         */
        public static final String RESETALL_BTN = "resetAllBtn";

        /**
         * Folder selector label area button group. Folder selectors.
         */
        public static final String LABELAREA_BTN = "labelAreaBtn";

        /**
         * State ID for obtaining the last item to be selected.
         */
        public static final String LAST_SELECTED_ITEM = "lastSelectedItem";

    }
}
