/*
 * Lets the user pick items of several categories (valueIds) from paged search results or by manual
 * entry, shows them in a summary label, and toggles the list to the selected items. Selected ids
 * are held per valueId in valuesById. Pending additions and removals are batched in addedItems and
 * removedItems and passed to CustomUIPartsUtil with fileSaveDir and dataFileName, whose data file
 * feeds the selected-items pages and getValues. initialize must precede setAttributes and create,
 * which use the parts it builds. Before the first show, setValues only queues into pendingValues;
 * after setUIPartsState, the setters ignore calls until show.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.io.File;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.executors.ParameterValidator;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.SendEventUtil;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheComboBox;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheScrollList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsDsdkComponent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsEditableBaseLabel;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsExtraButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

import org.kxml2.kdom.Element;

/**
 * ItemSelector class, implementation of the ItemSelector tag which extends
 * CustomUIPartsWindow. Supplies a list for selecting items by category, with
 * search, manual entry and a summary of the selected items.
 */
public class ItemSelector extends CustomUIPartsWindow {
    /**
     * Horizontal scale applied to every rectangle read through getRectFromProperties. It starts at
     * 1 and is replaced by a stretchX attribute, which setAttributes removes before the superclass
     * sees the map.
     */
    private float stretchX = Float.valueOf("1").floatValue();
    /**
     * Vertical counterpart of stretchX, taken from the stretchY attribute in the same way.
     */
    private float stretchY = Float.valueOf("1").floatValue();

    /**
     * Text of the value child of the chosen category item. It is set from the XML item marked
     * selected in setExtensionData and from the combo box in CategorySelectListener, returned by
     * getCurrentSelectionCategory and saved with the state.
     */
    private String currentSelectionCategory;

    /**
     * True between the first and the second entry while confirmManualEntry asks for a value twice.
     * InputEnterListener then compares the second entry with manualInputValue, and the cancel,
     * error and confirm paths reset it to false.
     */
    private boolean sendingInput = false;

    /**
     * First entry remembered while waiting for the confirming entry; null when no confirmation is
     * pending.
     */
    private String manualInputValue;

    /* control flag for End Users display ItemCategory or not */
    private boolean displayItemCategory;

    /* set Item Category display width */
    private int itemCategoryWidth;

    /* if Manual entry show dialog confirm or not */
    private boolean confirmManualEntry;

    /* Manual entry label */
    private String manualEntryLabel = "";

    /* search condition entered in the search box */
    private String searchCondition = "";

    /* Item max length */
    private int maxLength = 128;

    /* Manual input max length */
    private int inputMaxLength = 128;

    /* UI parts factory */
    private UIPartsFactory factory;

    /* whether search is allowed */
    private boolean allowSearch = true;

    /* if allow manual entry */
    private boolean manualEntry = true;

    /* whether the list allows multiple selection */
    private boolean allowMultipleSelection = true;

    /* whether it is display Selected Item list or Search Item list */
    private boolean showingSelected;

    /* valueId of the current selection category */
    private String currentValueId;

    /* default domain */
    private String defaultDomain;

    /* manual input validation rule. */
    private String validationRule = "";

    /* selected item ids per valueId */
    private Map valuesById = new HashMap(5);

    /* select destination button ui parts */
    private UIPartsButton selectDestButton;

    /* select destination list ui parts */
    private UIPartsCacheScrollList listBox;

    /* search button ui parts */
    private UIPartsButton searchButton;

    /* manual input button ui parts */
    private UIPartsTextEditableButton manualInput;

    /* label area button ui parts */
    private UIPartsExtraButton summaryButton;

    /* comboPages */
    private UIPartsCachePageImpl[] comboPages;

    /* category combo box ui parts */
    private UIPartsCacheComboBox destComboBox;

    /* search text input ui parts */
    private UIPartsTextEditableButton searchEditBox = null;

    /* reset button */
    private UIPartsButton resetAllButton;

    /* search listener */
    private UIPartsActionListener searchListener;

    /* number of selected values */
    private int valueCount;

    /* label shown after the selected count */
    private String selectedPrefix = "selected:";

    /* search result item list */
    private List searchItemList = new ArrayList();

    /* scroll list ui parts group */
    private UIPartsCachePageImpl listPage;

    /* page up button ui parts */
    private UIPartsButton pageUpButton;

    /* page down button ui parts */
    private UIPartsButton pageDownButton;

    /* whether there is combo box in the screen */
    private boolean hasCategoryCombo;

    /**
     * Context handed to the inner listeners. It is stored by initialize, and create builds more
     * listeners from it, so initialize must come first.
     */
    private ScreenContext screenContext;

    /* selected items page current page */
    private int selectedDisplayPage = 1;

    /* selected items page total page */
    private int selectedTotalPage = 1;

    /* selected items page total items */
    private int selectedTotalItem = 1;

    /* total page number */
    private int totalPage = 1;

    /* current page number */
    private int currentPage = 1;

    /* current displaying page number */
    private int displayCurrentPage = 1;

    /* total displaying page number */
    private int displayTotalPage = 1;

    /**
     * Rows per list page. It slices both the search results and the selected items and sets the
     * row height in create; an attribute of zero or less falls back to 6.
     */
    private int viewableItemNum = 6;

    /* set while the search listener is asked for another page */
    private boolean insufficientPage;

    /**
     * Chooses the formula of getAttribute("nextPage"). It is set true when paging forward or
     * starting a search, and false when paging back.
     */
    private boolean pageIndexBased = true;

    /**
     * Width of the list rows' area, computed by setComponentAttributes from the panel properties
     * and passed to the list box in create, so the first setAttributes must come before create.
     */
    private int itemAreaWidth;

    /**
     * Height of the list rows' area, computed together with itemAreaWidth; create divides it by
     * viewableItemNum to get the row height.
     */
    private int itemAreaHeight;

    /**
     * Attribute shown for each row of the selected-items view, formatted by
     * CustomUIPartsUtil.formatDisplayName. refreshSelectedPage falls back to label when it is
     * null, and setAttributes does the same for an empty value.
     */
    private String selectedItemsAttr;

    /**
     * Name of the selection data file inside fileSaveDir, read and written through
     * CustomUIPartsUtil and deleted by destroy.
     */
    private String dataFileName = "itemSelector.xml";

    /**
     * Directory of the data file, set on the first setAttributes to the screen manager's save path
     * plus the current time in milliseconds and a slash, so instances created at different moments
     * use different directories. setUIPartsState restores it.
     */
    private String fileSaveDir = "";

    /**
     * True until the first show. While it is true, setValues queues values instead of updating the
     * list, setItems skips redrawing, and getValues and evaluateRule flush the queue first.
     */
    private boolean firstShown = true;

    /**
     * True until the first setAttributes has laid out the child parts; read through
     * isAttributesPending.
     */
    private boolean attributesPending = true;

    /**
     * Keyboard language passed to both edit boxes; the value ja doubles inputMaxLength.
     */
    private String keyboardLanguage;

    /**
     * Font size given to the buttons, the combo box and the list; F16 unless a fontSize attribute
     * arrives before the parts are laid out.
     */
    private String fontSize = "F16";

    /**
     * Maps read from the data file for the selected-items page now shown; ListSelectListener looks
     * up row labels here.
     */
    private List pageItems = new ArrayList();

    /**
     * Item maps selected since the last save. saveChanges or addValueItems hands them to
     * CustomUIPartsUtil and then clears them.
     */
    private List addedItems = new ArrayList();

    /**
     * Ids deselected since the last save that were selected at that save, passed to
     * CustomUIPartsUtil along with addedItems.
     */
    private List removedItems = new ArrayList();

    /**
     * Maps a row id to "true" or "false" for the search page as of the last refresh or save.
     * setItemSelected checks it to tell whether a deselected id had been saved as selected.
     */
    private Map selectionStates = new HashMap();

    /**
     * Item maps behind the summary label, with the newest appended last. buildSummaryText reads
     * them from the end, so the most recent item is listed first.
     */
    private List labelItems = new ArrayList();

    /**
     * Attribute formatted for each item of the summary text; label unless the summary display
     * attribute is set.
     */
    private String summaryAttr = "label";

    /* <valueId, valueLabel> maps */
    private Map valueLabels;

    /**
     * Attribute maps of the item children of the selectionCategory element, in document order.
     * When it is non-null, create builds the category combo box from them.
     */
    private List categoryItems;

    /**
     * Rule tree parsed from the requiredRule element. When present, isRequiredInput evaluates it
     * instead of only checking that something is selected.
     */
    private RuleList requiredRule;

    /**
     * Number of display pages in the batch fetched while currentPage was 1.
     * getAttribute("nextPage") subtracts it from currentPage when paging back.
     */
    private int searchPageCount = 1;

    /**
     * Listener stored under onAction but returned for onActionListner. It is called after
     * toggling, selecting, scrolling, resetting and switching category.
     */
    private UIPartsActionListener actionListener;

    /**
     * Listener told of every toggle between the two list views, after showingSelected has flipped
     * and before the list is rebuilt.
     */
    private UIPartsActionListener selectedListListener;

    /**
     * Listener fired when isRequiredInput changes after a selection or a manual entry, and on
     * every reset.
     */
    private UIPartsActionListener selectListener;

    /**
     * Listener called at the end of a manual entry that passed the length and rule checks,
     * including the first step of a confirmation.
     */
    private UIPartsActionListener enterListener;

    /**
     * Listener forwarded in create to the combo box and both edit boxes for their onOpen events,
     * so it must be set before create.
     */
    private UIPartsActionListener openListener;

    /**
     * Counterpart of openListener for onClose events, forwarded in create the same way.
     */
    private UIPartsActionListener closeListener;

    /**
     * Listener called only when a list tap turns a row on, after the other listeners have run.
     */
    private UIPartsActionListener itemSelectListener;

    /**
     * Map of the item last tapped in the list or entered by hand. Search-view taps and manual
     * entries also set its selected key to true or false.
     */
    private Map lastSelectedItem;

    /**
     * Vertical offset that centres the icons of the page up and down buttons, computed in
     * setComponentAttributes.
     */
    private int iconY;

    /**
     * Set once queued values have been applied. After that, a setValues call before the first show
     * must first undo the type's earlier values.
     */
    private boolean valuesFlushed;

    /**
     * Maps a valueId to the list of values queued by setValues before the first show;
     * flushPendingValues applies and empties it.
     */
    private Map pendingValues = new HashMap();

    /**
     * True from setUIPartsState until the next show. Meanwhile setAttributes, setItems and
     * setValues return at once, and setExtensionData ignores selected category items.
     */
    private boolean restoringState = false;

    /**
     * Last result of isRequiredInput. Listeners compare against it so that selectListener fires
     * only when the result changes, except in ResetAllListener.
     */
    private boolean requiredSatisfied;

    /**
     * Required rule: a list of valueIds and nested rules combined by type.
     */
    private final class RuleList extends ArrayList {
        /**
         * serialVersionUID 自動生成.
         */
        private static final long serialVersionUID = -7841713398746405918L;
        /**
         * Either and or or; with any other value evaluateRule returns false whatever the terms
         * are.
         */
        String type;
    }

    /**
     * Reports whether the first setAttributes, which lays out the child parts, is still to come.
     */
    final boolean isAttributesPending() {
        return attributesPending;
    }

    /**
     * Initialize object.
     * 
     * @throws UIFrameworkException
     *             exceptions of UI framework.
     */
    public ItemSelector() throws UIFrameworkException {
        // The child parts built in initialize and create come from this factory.
        factory = ReflectionUIPartsFactory
                .getInstance();
    }

    /**
     * displaying error dialog.
     * 
     * @param errorCode
     *            message code.
     */
    private void showErrorDialog(final String errorCode, final Map inserts,
                final int maxCharNum) {

        // Clears the rejected text and puts the entry label back before the dialog opens, so the
        // box does not keep the bad value.
        manualInput.setInputFullText("", true);
        ((UIPartsEditableBaseLabel) manualInput)
                .setDispText(manualEntryLabel);
        manualInput.repaint();

        // Callers pass the edit box open mode as maxCharNum.
        CustomUIPartsUtil.showValidationDialog(manualInput, inserts, errorCode,
                maxCharNum);
    }

    /**
     * Returns "" unless categories are displayed and labels were declared; a valueId missing from
     * valueLabels yields null.
     */
    private String getValueLabel(final String valueId) {
        String label = "";
        if (displayItemCategory && valueLabels != null) {
            label = (String) valueLabels.get(valueId);
        }
        return label;
    }

    /**
     * initialize.
     * 
     * @param context
     *            Screen context
     * @throws UIFrameworkException
     *             exceptions of UI framework.
     */
    public void initialize(final ScreenContext context)
            throws UIFrameworkException {
        // Builds every child part and wires the listeners that need no attributes. A factory
        // failure is rethrown as a new UIFrameworkException that carries only the message.
        try {
            screenContext = context;
            defaultDomain = "";
            selectDestButton = (UIPartsButton) factory.createComponentList("Button");
            ((UIPartsComponentList) selectDestButton).setActionListener("onClick", new ToggleListener(
                    screenContext));
            destComboBox = (UIPartsCacheComboBox) factory
                    .createGroup("PageComboBox");
            // Passes whatever actionListener holds at this moment, so a listener set later is not
            // seen by the combo's scroll events.
            destComboBox.setActionListener("onItemScrollUp", actionListener);
            destComboBox.setActionListener("onItemScrollDown", actionListener);
            destComboBox.setActionListener("onSelect",
                    new CategorySelectListener(screenContext));
            searchButton = (UIPartsButton) factory.createComponentList("LabelAreaButton");
            searchEditBox = (UIPartsTextEditableButton) factory.createComponentList("EditBox");
            manualInput = (UIPartsTextEditableButton) factory.createComponentList("EditBox");
            summaryButton = (UIPartsExtraButton) factory.createComponentList("LabelAreaButton");
            listBox = (UIPartsCacheScrollList) factory
                    .createGroup("TableListBox");
            listBox.setActionListener("onSelect", new ListSelectListener(
                    screenContext));
            // listPage is the single page of the list box; both refresh methods empty it and fill
            // it with the visible rows.
            listPage = (UIPartsCachePageImpl) factory.createPage("Group");
            listBox.addPage(listPage);
            pageUpButton = (UIPartsButton) factory.createComponentList("Button");
            pageDownButton = (UIPartsButton) factory.createComponentList("Button");
            listBox.setPageUpButton(pageUpButton);
            listBox.setPageDownButton(pageDownButton);
            // The reset button belongs to the selected-items view; ToggleListener and setItems
            // switch its visibility.
            resetAllButton = (UIPartsButton) factory.createComponentList("Button");
            ((UIPartsComponentList) resetAllButton).setActionListener("onClick", new ResetAllListener(
                    screenContext));

            searchEditBox.setUSBDialogMode(true);
            manualInput.setUSBDialogMode(true);
        } catch (UIFrameworkException e) {
            throw new UIFrameworkException(
                    "Initialize EmailSelector error: " + e.getMessage());
        }
    }

    /**
     * When categories are displayed, a row label has two cells split by a newline: the current
     * category label if the row is selected, a space otherwise. For example, a selected label abc
     * under category label Group gives Group, a newline, then abc.
     */
    private String formatItemLabel(final boolean selected, final String label) {
        if (!displayItemCategory) {
            return label;
        }

        int index = 0;
        String formatLabel = label;
        if ((index = label.indexOf("\n")) != -1) {
            formatLabel = label.substring(index);
        }
        String categoryOrSpace = " ";
        if (selected) {
            categoryOrSpace = getValueLabel(currentValueId);
        }
        return categoryOrSpace + "\n" + formatLabel;
    }

    /**
     * set attribute function. Ignored while the UI parts state is being
     * restored; on the first call the component attributes are set too.
     * 
     * @param attribute
     *            Map type attributes to be set.
     * @throws UIPartsException
     *             exceptions of UI parts.
     * */
    public void setAttributes(final Map attribute) throws UIPartsException {
        // A state restore is in progress, so the restored fields win over any attributes until
        // show clears the flag.
        if (restoringState) {
            return;
        }

        // Stretch values are consumed here and removed so the superclass never sees them.
        if (attribute.containsKey("stretchX")) {
            stretchX = Float.valueOf(
                    (String) attribute.get("stretchX")).floatValue();
            attribute.remove("stretchX");
        }

        if (attribute.containsKey("stretchY")) {
            stretchY = Float.valueOf(
                    (String) attribute.get("stretchY")).floatValue();
            attribute.remove("stretchY");
        }

        // A width under 360 is raised and written back before the superclass reads it; for
        // example, "300" becomes "360".
        if (attribute.containsKey("width")) {
            int width = Integer.parseInt((String) attribute.get("width"));
            if (width < 360) {
                width = 360;
                attribute.put("width", String.valueOf(width));
            }
        }

        // Height is clamped the same way, with a floor of 126.
        if (attribute.containsKey("height")) {
            int height = Integer.parseInt((String) attribute.get("height"));
            if (height < 126) {
                height = 126;
                attribute.put("height", String.valueOf(height));
            }
        }

        // Runs after the clamps, so getRect in setComponentAttributes sees the adjusted window
        // size.
        super.setAttributes(attribute);

        if (attribute.containsKey(CustomUIPartsConstants.DISPLAY_ITEM_CATEGORY)) {
            displayItemCategory = Boolean.valueOf((String) attribute.get(CustomUIPartsConstants.DISPLAY_ITEM_CATEGORY))
                    .booleanValue();
        }

        if (attribute.containsKey(CustomUIPartsConstants.ITEM_CATEGORY_WIDTH)) {
            itemCategoryWidth = Integer.parseInt((String) attribute.get(CustomUIPartsConstants.ITEM_CATEGORY_WIDTH));
        }

        if (attribute.containsKey(CustomUIPartsConstants.CONFIRM_MANUAL_ENTRY)) {
            confirmManualEntry = Boolean.valueOf((String) attribute.get(CustomUIPartsConstants.CONFIRM_MANUAL_ENTRY))
                    .booleanValue();
        }

        if (attribute.containsKey(CustomUIPartsConstants.DISP_ATTR_OF_SUMMARY)) {
            summaryAttr = (String) attribute.get(CustomUIPartsConstants.DISP_ATTR_OF_SUMMARY);
        }

        // The button state follows the attribute only in the search view. In the selected view the
        // button stays disabled, and ToggleListener reapplies allowSearch on the way back.
        if (attribute.containsKey("allowSearch")) {
            allowSearch = Boolean.valueOf((String) attribute.get("allowSearch"))
                    .booleanValue();
            if (!showingSelected) {
                ((UIPartsDsdkComponent) searchButton).setEnabled(allowSearch);
                ((UIPartsDsdkComponent) searchButton).repaint();
            }
        }

        // Same rule as allowSearch, applied to the manual entry box.
        if (attribute.containsKey("manualEntry")) {
            manualEntry = Boolean.valueOf((String) attribute.get("manualEntry"))
                    .booleanValue();
            if (!showingSelected) {
                ((UIPartsComponentListImpl) manualInput).setEnabled(manualEntry);
                manualInput.repaint();
            }
        }

        if (attribute.containsKey("allowMultipleSelection")) {
            allowMultipleSelection = Boolean.valueOf((String) attribute.get("allowMultipleSelection"))
                    .booleanValue();
        }

        if (attribute.containsKey("viewableItemNum")) {
            viewableItemNum = Integer.parseInt((String) attribute.get("viewableItemNum"));
            if (viewableItemNum <= 0) {
                viewableItemNum = 6;
            }
        }

        // Normalised to start with @, so abc becomes @abc; a blank value is left as it is.
        if (attribute.containsKey("defaultDomain")) {
            defaultDomain = (String) attribute.get("defaultDomain");
            if (defaultDomain != null && !"".equals(defaultDomain.trim())
                    && !defaultDomain.startsWith("@")) {
                defaultDomain = "@" + defaultDomain;
            }
        }

        if (attribute.containsKey("keyboardLanguage")) {
            keyboardLanguage = (String) attribute.get("keyboardLanguage");
        }

        if (attribute.containsKey(CustomUIPartsConstants.DISP_ATTR_OF_SELECTEDITEMS)) {
            selectedItemsAttr = (String) attribute.get(CustomUIPartsConstants.DISP_ATTR_OF_SELECTEDITEMS);
            if ((selectedItemsAttr == null) || "".equals(selectedItemsAttr)) {
                selectedItemsAttr = "label";
            }
        }

        // Total page count across all result batches. Zero or less becomes 1, and the page buttons
        // are updated at once.
        if (attribute.containsKey("totalPage")) {
            totalPage = Integer.parseInt((String) attribute.get("totalPage"));
            if (totalPage <= 0) {
                totalPage = 1;
            }
            updatePageButtons();
        }

        if (attribute.containsKey("fontSize")) {
            fontSize = (String) attribute.get("fontSize");
        }

        // inputMaxLength is recomputed on every call, even without a maxLength key. For example,
        // maxLength 128 with keyboard language ja gives 256 through the one-bit shift.
        if (attribute.containsKey("maxLength")) {
            maxLength = Integer.parseInt((String) attribute.get("maxLength"));
        }
        if ("ja".equals(keyboardLanguage)) {
            inputMaxLength = maxLength << 1;
        } else {
            inputMaxLength = maxLength;
        }

        if (attribute.containsKey("validationRule")) {
            validationRule = (String) attribute.get("validationRule");
        }

        // The title is set on the box right away; on the first call setComponentAttributes also
        // passes it as the title attribute.
        if (attribute.containsKey(CustomUIPartsConstants.MANUAL_ENTRY_LABEL)) {
            manualEntryLabel = (String) attribute.get(CustomUIPartsConstants.MANUAL_ENTRY_LABEL);
            ((UIPartsEditableBaseLabel) manualInput)
                    .setTitle(manualEntryLabel);
        }

        if (attribute.containsKey(CustomUIPartsConstants.SELECTED_LIST_LABEL)) {
            selectDestButton.setTitle((String) attribute.get(CustomUIPartsConstants.SELECTED_LIST_LABEL));
        }

        if (attribute.containsKey(CustomUIPartsConstants.SEARCH_LABEL)) {
            searchButton.setTitle((String) attribute.get(CustomUIPartsConstants.SEARCH_LABEL));
        }

        if (attribute.containsKey(CustomUIPartsConstants.RESET_ALL_LABEL)) {
            resetAllButton.setTitle((String) attribute.get(CustomUIPartsConstants.RESET_ALL_LABEL));
        }

        if (attribute.containsKey(CustomUIPartsConstants.SELECTED_LABEL)) {
            selectedPrefix = (String) attribute.get(CustomUIPartsConstants.SELECTED_LABEL);
        }

        // The summary is rebuilt on every call, so a changed selected label shows at once.
        updateSummary();

        /* Call setComponentAttributes when first setAttributes of window */
        if (attributesPending) {
            // Cleared before the layout so that the layout and the directory choice happen once
            // per instance.
            attributesPending = false;
            fileSaveDir = ScreenManager.getInstance().getFileSavePath();
            // The current time in milliseconds keeps the directories of instances created at
            // different moments apart.
            fileSaveDir = fileSaveDir + System.currentTimeMillis() + "/";
            setComponentAttributes(attribute);
        }
    }

    /**
     * set attribute of the components used.
     * 
     * @throws UIPartsException
     *             exception of UIParts.
     * */
    public void setComponentAttributes(Map attribute)
            throws UIPartsException {
        // Every position and size comes from this window's panel properties, scaled by the stretch
        // factors. A missing numeric key makes Integer.parseInt throw.
        Properties props = CustomUIPartsUtil.loadPanelProperties(this);
        // The window size set by super.setAttributes is the base for the stretched layout below.
        int width = getRect().getWidth();
        int height = getRect().getHeight();

        /* select destination button */
        Rect rect = getRectFromProperties("btnSelectDest", props);
        ((UIParts) selectDestButton).setRect(rect);

        /* Label button */
        Map labelAttr = new HashMap(11);
        rect = getRectFromProperties("labelButtonAllEmail", props);
        labelAttr.put("x", String.valueOf(rect.getX()));
        labelAttr.put("y", String.valueOf(rect.getY()));
        // The summary button reaches from its x to the right edge of the window.
        labelAttr.put("width", String.valueOf(width - rect.getX()));
        labelAttr.put("height", String.valueOf(rect.getHeight()));

        /* Label label */
        Rect labelRect = getRectFromProperties(
                "labelButtonAllEmail.label", props);
        labelAttr.put("labelX", String.valueOf(labelRect.getX()));
        labelAttr.put("labelY", String.valueOf(labelRect.getY()));
        // The label width leaves a gap on both sides; for example, window width 400, button x 100
        // and gap 8 give 400 - 100 - 16 = 284.
        labelAttr.put(
                "labelWidth",
                String.valueOf(width
                        - rect.getX()
                        - 2
                        * Integer.parseInt(props
                                .getProperty("labelButtonAllEmail.lable.gap"))));
        labelAttr.put("labelHeight", String.valueOf(labelRect.getHeight()));

        try {
            ((UIParts) summaryButton).setAttributes(labelAttr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rect = getRectFromProperties("btnResetAll", props);
        // The reset button is right-aligned; for example, width 400, button width 80 and right gap
        // 10 give x = 310.
        Rect resetAllRect = new Rect(width - rect.getWidth()
                - Integer.parseInt(props.getProperty("btnResetAll.gap.right")),
                rect.getY(), rect.getWidth(), rect.getHeight());
        ((UIParts) resetAllButton).setRect(resetAllRect);

        rect = getRectFromProperties("scrollListEmail", props);
        // The list box fills the window from its origin to the bottom-right corner.
        Rect listRect = new Rect(rect.getX(), rect.getY(), width
                - rect.getX(), height - rect.getY());
        listBox.setRect(listRect);
        // The row area height is the list height minus the top gap.
        itemAreaHeight = height - rect.getY()
                - Integer.parseInt(props.getProperty("scrollListEmail.gap.y"));
        // The row area width leaves room on the right for the page buttons and their gaps.
        itemAreaWidth = width
                - listRect.getX()
                - Integer.parseInt(props.getProperty("pageButton.w"))
                - Integer.parseInt(props.getProperty("scrollListEmail.gap.x"))
                - Integer.parseInt(props.getProperty("pageButton.gap.x"))
                - Integer.parseInt(props.getProperty("scrollListEmail.gap.right"));
        // Each page button gets half of the row area height minus the gap between the buttons and
        // 2. The division is integer before Math.round, so (201 - 5 - 2) / 2 = 97.
        int upDownHeight = Math.round((itemAreaHeight - Integer.parseInt(props
                .getProperty("pageButton.gap.y")) - 2) / 2);
        // The up button sits right of the row area at the top gap; the down button sits below it,
        // offset by one button height plus the gap.
        Rect rectUp = new Rect(itemAreaWidth
                + Integer.parseInt(props
                        .getProperty("scrollListEmail.gap.x"))
                + Integer.parseInt(props.getProperty("pageButton.gap.x")),
                Integer.parseInt(props.getProperty("scrollListEmail.gap.y")),
                Integer.parseInt(props.getProperty("pageUpButton.w")),
                upDownHeight);
        ((UIParts) pageUpButton).setRect(rectUp);
        Rect rectDown = new Rect(
                itemAreaWidth
                        + Integer.parseInt(props
                                .getProperty("scrollListEmail.gap.x"))
                        + Integer.parseInt(props.getProperty("pageButton.gap.x")),
                upDownHeight
                        + Integer.parseInt(props.getProperty("pageButton.gap.y"))
                        + Integer.parseInt(props.getProperty(
                                "scrollListEmail.gap.y")),
                Integer.parseInt(props.getProperty("pageDownButton.w")),
                upDownHeight);
        ((UIParts) pageDownButton).setRect(rectDown);
        // Centres the icon in the button with integer division; for example, (97 - 21) / 2 = 38.
        iconY = Math.round((upDownHeight - Integer.parseInt(props.getProperty("pageDownButton.iconH"))) / 2);

        /* select destination button */
        Map selectDestBtnAttrs = new HashMap(3);
        selectDestBtnAttrs.put("fontSize", fontSize);
        selectDestBtnAttrs.put("shape", props.getProperty("btnSelectDest.shape"));

        /* search button */
        Map searchBtnAttrs = new HashMap(7);
        searchBtnAttrs.put("fontSize", fontSize);
        searchBtnAttrs.put("shape", props.getProperty("btnSearch.shape"));
        searchBtnAttrs.put("toggle", "wink");

        /* manual entry input area button */
        Map manualInputAttrs = new HashMap(9);
        manualInputAttrs.put("fontSize", fontSize);
        manualInputAttrs.put("shape", props.getProperty("btnManual.shape"));
        manualInputAttrs.put("align", props.getProperty("btnManual.align"));
        manualInputAttrs.put("invariableShape", "false");
        manualInputAttrs.put("maxLength", String.valueOf(inputMaxLength));
        // The title comes from the map of the setAttributes call that triggered this layout.
        manualInputAttrs
                .put("title", attribute
                        .get(CustomUIPartsConstants.MANUAL_ENTRY_LABEL));
        manualInputAttrs.put("backColor", props.getProperty("btnManual.backColor"));
        if (keyboardLanguage != null) {
            manualInputAttrs.put("language", keyboardLanguage);
        }
        manualInputAttrs.put("disabledForeColor", "#bbbbbb");

        /* search text input area */
        Map searchInputAttrs = new HashMap();
        // The search box stays hidden; ClearSearchListener opens its dialog by sending onClick.
        searchInputAttrs.put("visible", "false");
        searchInputAttrs.put("title", attribute
                .get(CustomUIPartsConstants.SEARCH_LABEL));
        searchInputAttrs.put("maxLength", String.valueOf(inputMaxLength));
        if (keyboardLanguage != null) {
            searchInputAttrs.put("language", keyboardLanguage);
        }

        /* summary label area button */
        Map summaryButtonAttrs = new HashMap(7);
        summaryButtonAttrs.put("fontSize", fontSize);
        summaryButtonAttrs.put("shape", props.getProperty("labelButtonAllEmail.shape"));
        summaryButtonAttrs.put("align", props.getProperty("labelButtonAllEmail.align"));
        summaryButtonAttrs.put("backColor", props.getProperty("labelButtonAllEmail.backColor"));
        summaryButtonAttrs.put("invariableShape", "true");

        /* page up button */
        Map pageUpAttr = new HashMap(7);
        pageUpAttr.put("toggle", props.getProperty("pageUpButton.toggle"));
        pageUpAttr.put("icon", props.getProperty("pageUpButton.icon"));
        pageUpAttr.put("iconX", props.getProperty("pageUpButton.iconX"));
        pageUpAttr.put("iconY", String.valueOf(iconY));
        pageUpAttr.put("shape", props.getProperty("pageUpButton.shape"));

        /* page down button */
        Map pageDownAttr = new HashMap(7);
        pageDownAttr.put("toggle", props.getProperty("pageDownButton.toggle"));
        pageDownAttr.put("icon", props.getProperty("pageDownButton.icon"));
        pageDownAttr.put("iconX", props.getProperty("pageDownButton.iconX"));
        pageDownAttr.put("iconY", String.valueOf(iconY));
        pageDownAttr.put("shape", props.getProperty("pageDownButton.shape"));

        /* Reset all button */
        Map resetBtnAttrs = new HashMap(5);
        resetBtnAttrs.put("fontSize", fontSize);
        resetBtnAttrs.put("shape", props.getProperty("btnResetAll.shape"));
        resetBtnAttrs
                .put("visible", props.getProperty("btnResetAll.visible"));
        // All parts are set inside one try, so an exception stops the remaining ones and is only
        // printed.
        try {
            ((UIParts) selectDestButton).setAttributes(selectDestBtnAttrs);
            ((UIParts) searchButton).setAttributes(searchBtnAttrs);
            manualInput.setAttributes(manualInputAttrs);
            searchEditBox.setAttributes(searchInputAttrs);
            ((UIParts) summaryButton).setAttributes(summaryButtonAttrs);
            ((UIParts) pageUpButton).setAttributes(pageUpAttr);
            ((UIParts) pageDownButton).setAttributes(pageDownAttr);
            ((UIParts) resetAllButton).setAttributes(resetBtnAttrs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((UIPartsComponentListImpl) manualInput).setEnabled(manualEntry);
        ((UIPartsDsdkComponent) searchButton).setEnabled(allowSearch);
        // Drops the loaded properties; create loads them again.
        props.clear();
    }

    /**
     * Rebuilds the visible search page from searchItemList. It clears row selections and states,
     * takes the range for displayCurrentPage from CustomUIPartsUtil.getPageRange, and fills rows
     * marked from valuesById. It then checks those rows in the list and updates the page buttons.
     */
    private void refreshSearchPage() {
        selectionStates.clear();
        listBox.cancelSelected();

        List selectedIds = new ArrayList();
        listPage.removeAllItem();
        selectionStates.clear();

        /* if it is null, do nothing */
        if (searchItemList == null) {
            // A null result list leaves the page empty and returns before the buttons are updated.
            return;
        }

        int size = searchItemList.size();
        int[] pageItemRange = CustomUIPartsUtil.getPageRange(size,
                displayCurrentPage, viewableItemNum);
        if (size > 0) {
            // fillSearchPage works on a copy of the result list.
            List searchItemsClone = new ArrayList();
            if (searchItemList != null && searchItemList.size() > 0) {
                searchItemsClone.addAll(searchItemList);
            }
            fillSearchPage(searchItemsClone, selectedIds, pageItemRange);
        }

        // Ids of the rows already selected under currentValueId, so the list shows them checked.
        String[] selectedItemIds = (String[]) selectedIds
                .toArray(new String[selectedIds.size()]);
        listBox.setSelectedItemIds(selectedItemIds);
        updatePageButtons();
    }

    /**
     * Key of an item: its id, or the named attribute when it has no id. For example, a result with
     * only value 42 is keyed 42.
     */
    private static String getItemKey(final Map item, final String defName) {
        String id = (String) item.get("id");
        if (id == null) {
            id = (String) item.get(defName);
        }
        return id;
    }

    /**
     * Appends at the end, where buildSummaryText starts reading.
     */
    private void addLabelItem(final Map item) {
        labelItems.add(item);
    }

    /**
     * Refills the summary items from the data file when fewer than 10 are held but more are
     * selected, in the search view only. For example, 3 held with valueCount 12 triggers a reload,
     * while 10 held never does.
     */
    private void loadLabelItems() {
        List labelItemList = new ArrayList();

        int size = labelItems.size();
        if ((size < 10) && (size < valueCount)
                && !showingSelected) {
            // Writes the pending batches first, so the file holds every selection before it is
            // read.
            saveChanges();
            ItemEnumeration selectItems = null;
            try {
                selectItems = CustomUIPartsUtil
                        .getItemEnumeration(
                                fileSaveDir,
                                dataFileName,
                                "itemSelector");

                // Reads the first 15 items of the data file.
                labelItemList = selectItems.getItems(0, 15);
            } catch (CustomUIPartsException e) {
                e.printStackTrace();
            } finally {
                if (null != selectItems) {
                    selectItems.close();
                }
            }

            // Stored in reverse, so reading from the end restores file order. If the read failed,
            // the list ends up empty.
            labelItems.clear();
            for (int i = labelItemList.size() - 1; i >= 0; i--) {
                labelItems.add(labelItemList.get(i));
            }
        }
    }

    /**
     * Hands the pending additions and removals for currentValueId to CustomUIPartsUtil with every
     * declared valueId, then records the row states and clears the batches so they are not written
     * twice. It must run before currentValueId changes.
     */
    private void saveChanges() {
        List labels = null;
        Set keySet = null;
        if (valueLabels != null && (keySet = valueLabels.keySet()) != null) {
            labels = new ArrayList(keySet);
        }

        CustomUIPartsUtil.saveSelectedItemsWithCandidates(fileSaveDir,
                addedItems, removedItems, dataFileName,
                "itemSelector",
                currentValueId, labels);
        updateItemStates();
        addedItems.clear();
        removedItems.clear();
    }

    /**
     * Snapshots the selected attribute of each row on the search page; in the selected view the
     * map is left empty.
     */
    private void updateItemStates() {
        selectionStates.clear();
        if (!showingSelected) {
            UIPartsCacheItemImpl[] items = listPage.getAllItem();
            for (int i = 0; i < items.length; i++) {
                if ("true".equals(items[i]
                        .getAttribute("selected"))) {

                    selectionStates
                            .put(items[i]
                                    .getAttribute("id"),
                                    "true");
                } else {
                    selectionStates
                            .put(items[i]
                                    .getAttribute("id"),
                                    "false");
                }
            }
        }
    }

    /**
     * Used when leaving the selected view and in setValues, after ids were removed from valuesById
     * there.
     */
    private void saveValues() {
        /* remove the deselected items from the data file */
        CustomUIPartsUtil.removeDeSelectedItemsByMap(fileSaveDir, valuesById,
                dataFileName, "itemSelector");
    }

    /**
     * Adds up to viewableItemNum rows from the 1-based range. For example, a range of 7 to 12
     * visits indexes 6 to 11, and a short last page stops at the list size.
     */
    private void fillSearchPage(final List searchItemList,
            final List selectedIds, final int[] pageItemRange) {
        int skip = 0;
        for (int i = 0; i < viewableItemNum; i++) {
            skip = pageItemRange[0] + i - 1;
            if ((skip < searchItemList.size()) && (skip < pageItemRange[1])) {
                // Cloned so that the marks and label edits do not change the stored result.
                Map item = (Map) ((HashMap) searchItemList.get(skip))
                        .clone();
                // Creates the id list for currentValueId on first use, so later lookups find an
                // empty list.
                List idList = (List) valuesById.get(currentValueId);
                if (null == idList) {
                    idList = new ArrayList();
                    valuesById.put(currentValueId, idList);
                }

                String itemId = getItemKey(item, "value");
                // Rows whose key is in the valueId's id list are shown selected and get the
                // category label in their first cell.
                if (idList.contains(itemId)) {
                    item.put("selected",
                            "true");
                    selectionStates.put(itemId, "true");

                    String label = formatItemLabel(true,
                            (String) item.get("label"));
                    item.put("label",
                            label);
                    selectedIds.add(itemId);
                } else {
                    item.put("selected",
                            "false");
                    selectionStates.put(itemId, "false");
                    String label = formatItemLabel(false,
                            (String) item.get("label"));
                    item.put("label",
                            label);
                }

                listPage.add(createItem(item));
            }
        }
    }

    /**
     * Returns null when the factory fails; if only setAttributes fails, the item is still
     * returned. Errors are only printed.
     */
    private UIPartsCacheItemImpl createItem(final Map item) {
        UIPartsCacheItemImpl listItem = null;
        try {
            listItem = (UIPartsCacheItemImpl) factory
                    .createItem("Page");
            listItem.setAttributes(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listItem;
    }

    /**
     * Rebuilds the selected-items page from the data file. It reads rows start to end, shows each
     * as selected or not according to valuesById, and sets the page buttons.
     */
    private void refreshSelectedPage() {
        pageItems.clear();
        listBox.cancelSelected();
        listPage.removeAllItem();

        List selectedIds = new ArrayList();
        // Slice for a 1-based page: page 2 at 6 rows is 6 to 12, cut to 6 to 8 when
        // selectedTotalItem is 8.
        int start = (selectedDisplayPage - 1) * viewableItemNum;
        int end = selectedDisplayPage * viewableItemNum;

        if (end > selectedTotalItem) {
            end = selectedTotalItem;
        }

        ItemEnumeration selectItems = null;
        try {
            selectItems = CustomUIPartsUtil
                    .getItemEnumeration(
                            fileSaveDir,
                            dataFileName,
                            "itemSelector");

            pageItems = selectItems.getItems(start, end);
        } catch (CustomUIPartsException e) {
            e.printStackTrace();
        } finally {
            if (null != selectItems) {
                selectItems.close();
            }
        }

        for (int i = 0; i < pageItems.size(); i++) {
            Map item = (Map) ((HashMap) pageItems.get(i))
                    .clone();
            String displayAttr = selectedItemsAttr;
            if (displayAttr == null) {
                displayAttr = "label";
            }

            String label = CustomUIPartsUtil.formatDisplayName(item,
                    displayAttr);
            // Row ids join the valueId and the item id with a colon, such as g1:42, so
            // ListSelectListener can split them.
            String id = item.get("valueId") + ":" + item.get("id");
            List idList = (List) valuesById.get(item.get("valueId"));
            // Items removed in this view stay in the file until saveValues runs, and are shown
            // unchecked.
            if (null != idList && idList.contains((String) item.get("id"))) {
                item.put("selected",
                        "true");
                selectedIds.add(id);
            } else {
                item.put("selected",
                        "false");
            }

            // With categories hidden, getValueLabel returns "" and the label is the plain text.
            String spaceOrLabel = (displayItemCategory) ? "\n" : "";
            item.put("id", id);
            item.put("label",
                    getValueLabel((String) item.get("valueId")) + spaceOrLabel
                            + label);
            listPage.add(createItem(item));
        }

        String[] selectedItemIds = (String[]) selectedIds
                .toArray(new String[selectedIds.size()]);
        listBox.setSelectedItemIds(selectedItemIds);

        // Clamped after the rows are read. When nothing is selected the total is 0 and so is the
        // page, which disables both buttons below.
        if (selectedDisplayPage >= selectedTotalPage) {
            selectedDisplayPage = selectedTotalPage;
        }

        // Unlike updatePageButtons, this ignores whether the window itself is enabled.
        if (selectedDisplayPage < selectedTotalPage) {
            ((UIPartsDsdkComponent) pageDownButton).setEnabled(true);
        } else {
            ((UIPartsDsdkComponent) pageDownButton).setEnabled(false);
        }

        if (selectedDisplayPage > 1) {
            ((UIPartsDsdkComponent) pageUpButton).setEnabled(true);
        } else {
            ((UIPartsDsdkComponent) pageUpButton).setEnabled(false);
        }
        ((UIPartsDsdkComponent) pageDownButton).repaint();
        ((UIPartsDsdkComponent) pageUpButton).repaint();
    }

    /**
     * Enables a button only if the window is enabled and a page exists in that direction. It uses
     * the selected-items counters or the overall search counters, depending on the view.
     */
    private void updatePageButtons() {
        if (showingSelected) {
            if (selectedDisplayPage < selectedTotalPage) {
                ((UIPartsDsdkComponent) pageDownButton).setEnabled(isEnabled());
            } else {
                ((UIPartsDsdkComponent) pageDownButton).setEnabled(false);
            }

            if (selectedDisplayPage > 1) {
                ((UIPartsDsdkComponent) pageUpButton).setEnabled(isEnabled());
            } else {
                ((UIPartsDsdkComponent) pageUpButton).setEnabled(false);
            }
        } else {
            if (currentPage < totalPage) {
                ((UIPartsDsdkComponent) pageDownButton).setEnabled(isEnabled());
            } else {
                ((UIPartsDsdkComponent) pageDownButton).setEnabled(false);
            }

            if (currentPage > 1) {
                ((UIPartsDsdkComponent) pageUpButton).setEnabled(isEnabled());
            } else {
                ((UIPartsDsdkComponent) pageUpButton).setEnabled(false);
            }
        }
        ((UIPartsDsdkComponent) pageDownButton).repaint();
        ((UIPartsDsdkComponent) pageUpButton).repaint();
    }

    /**
     * The first line is the count and selectedPrefix, such as 3 selected:. The second line is the
     * item text, or a single space when nothing is selected or the selected view is shown.
     */
    private void updateSummary() {
        StringBuffer labelBuf = new StringBuffer();
        labelBuf.append(valueCount).append(" ").append(selectedPrefix)
                .append("\n");
        if (!showingSelected) {
            if (valueCount <= 0) {
                labelBuf.append(" ");
            } else {
                labelBuf.append(buildSummaryText());
            }
        } else {
            labelBuf.append(" ");
        }

        Map attrs = new HashMap(2);
        attrs.put("label", labelBuf.toString());
        try {
            ((UIParts) summaryButton).setAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((UIPartsDsdkComponent) summaryButton).repaint();
    }

    /**
     * With categories, groups the summary items by valueId in category order: the combo items'
     * order if any, otherwise declaration order. Each non-empty group is written as its label,
     * then its items newest first separated by commas, then a space.
     */
    private String buildSummaryText() {
        StringBuffer buf = new StringBuffer();
        if (displayItemCategory) {
            OrderedMap categoryLabels = new OrderedMap();
            Map item;
            if (categoryItems == null) {
                Set keySet = valueLabels.keySet();
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    String vid = (String) it.next();
                    categoryLabels.put(vid, new StringBuffer());
                }
            } else {
                for (Iterator it = categoryItems.iterator(); it.hasNext();) {
                    item = (Map) it.next();
                    String vid = (String) item
                            .get(CustomUIPartsConstants.ITEM_VALUE_ID);
                    categoryLabels.put(vid, new StringBuffer());
                }
            }

            // For example, items ab then cd under a valueId labelled G: give G:cd,ab followed by a
            // space. Items of valueIds outside the groups are skipped.
            for (int i = labelItems.size() - 1; i >= 0; i--) {
                item = (Map) labelItems.get(i);
                String vid = (String) item.get("valueId");
                StringBuffer sb = (StringBuffer) categoryLabels.get(vid);
                if (sb != null) {
                    if (sb.length() > 1) {
                        sb.append(",");
                    }
                    String line = CustomUIPartsUtil.formatDisplayName(item,
                            summaryAttr);
                    sb.append(line);
                    categoryLabels.put(vid, sb);
                }
            }

            for (Iterator it = categoryLabels.entrySet().iterator(); it
                    .hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                StringBuffer sb = (StringBuffer) entry.getValue();
                String category = (String) valueLabels.get(entry.getKey());
                if (sb.length() > 0) {
                    buf.append(category).append(sb.toString()).append(" ");
                }
            }
        } else {
            // Without categories, all items are joined newest first, such as cd,ab.
            for (int i = labelItems.size() - 1; i >= 0; i--) {
                Map item = (Map) labelItems.get(i);
                if (i < (labelItems.size() - 1)) {
                    buf.append(",");
                }
                String line = CustomUIPartsUtil.formatDisplayName(item,
                        summaryAttr);
                buf.append(line);
            }
        }
        return buf.toString();
    }

    /**
     * Set tag attribute.
     * 
     * @param attributes
     *            attribute of Values.
     * */
    public void setValuesTagAttributes(final Map attributes) {
        // Declares a valueId and its label. The first declaration of an id wins and a missing
        // label becomes "". Declaration order sets the default current valueId in create, and
        // addValueItems ignores values of undeclared ids.
        String id = (String) attributes
                .get(UIFrameworkConstants.UIPARTS_ATTR_ID);
        String label = (String) attributes
                .get(CustomUIPartsConstants.SELECTED_LABEL);
        // Created lazily as an OrderedMap so that declarations keep their order.
        if (valueLabels == null) {
            valueLabels = new OrderedMap();
        }
        if (!valueLabels.containsKey(id)) {
            if (label == null) {
                label = "";
            }

            valueLabels.put(id, label);
        }
    }

    /**
     * set extension data read from the child elements of the tag.
     * 
     * @param element
     *            element of contents in tag.
     * @throws UIFrameworkException
     *             exceptions of UI framework.
     */
    public void setExtensionData(final Element element) throws UIFrameworkException {
        // Collects each item under selectionCategory with its attributes plus the text of its
        // value child. The item marked selected sets the current valueId and category, with the
        // last such item winning; the requiredRule is parsed afterwards.
        final String selectionCategory = "selectionCategory";
        Element[] child = XmlParserWrapper.getChildElement(element);
        for (int i = 0; i < child.length; i++) {
            if (child[i].getName().equals(selectionCategory)) {
                Element[] category = XmlParserWrapper
                        .getChildElement(child[i]);
                for (int j = 0; j < category.length; j++) {
                    Element item = category[j];
                    boolean selected = false;
                    if (UIFrameworkConstants.ITEM_TAG.equals(item.getName())) {
                        Map itemAttrs = XmlParserWrapper.getAllAttrubtes(item);
                        if (itemAttrs.get(UIFrameworkConstants.UIPARTS_ATTR_SELECTED).equals("true")
                                && !restoringState) {
                            currentValueId = (String) itemAttrs
                                    .get(CustomUIPartsConstants.ITEM_VALUE_ID);
                            selected = true;
                        }

                        Element[] eles = XmlParserWrapper
                                .getChildElement(item);
                        for (int k = 0; k < eles.length; k++) {
                            if (eles[k].getName().equals("value")) {
                                itemAttrs.put("value", XmlParserWrapper
                                        .getText(eles[k]));
                                // Only the first value child of the selected item sets the
                                // category text.
                                if (selected) {
                                    currentSelectionCategory = (String) itemAttrs
                                            .get("value");
                                    selected = false;
                                }
                            }
                        }
                        if (categoryItems == null) {
                            categoryItems = new ArrayList();
                        }
                        categoryItems.add(itemAttrs);
                    }
                }
            }
        }
        parseRequiredRule(element);
    }

    /**
     * When several requiredRule children exist, the last one parsed is kept.
     */
    private void parseRequiredRule(final Element element)
            throws UIFrameworkException {
        Element[] childs = XmlParserWrapper.getChildElement(element);

        for (int i = 0; i < childs.length; i++) {
            if (childs[i].getName().equals("requiredRule")) {
                requiredRule = parseRule(XmlParserWrapper
                        .getAttrValue(childs[i],
                                "type"), XmlParserWrapper
                        .getChildElement(childs[i]));
            }
        }
    }

    /**
     * Builds one level of the rule: each values child contributes its id, each nested requiredRule
     * becomes a sub-list, and other children are ignored.
     */
    private RuleList parseRule(final String type, final Element[] childs) {
        RuleList rule = new RuleList();
        rule.type = type;
        for (int i = 0; i < childs.length; i++) {
            if (childs[i].getName()
                    .equals(UIFrameworkConstants.VALUES_TAG)) {
                rule.add(XmlParserWrapper.getAttrValue(childs[i], "id"));
            } else if (childs[i].getName().equals("requiredRule")) {
                RuleList nestedRule = parseRule(XmlParserWrapper
                        .getAttrValue(childs[i],
                                "type"), XmlParserWrapper
                        .getChildElement(childs[i]));
                rule.add(nestedRule);
            }
        }
        return rule;
    }

    /**
     * Takes a batch of search results. A fresh search resets to page 1, while a batch fetched
     * during paging (insufficientPage) keeps currentPage.
     */
    public void setItems(final List items) throws UIFrameworkException {
        int totalPageNum = 1;
        if (restoringState) {
            return;
        }

        if (!insufficientPage) {
            /* current page */
            currentPage = 1;
            displayCurrentPage = 1;
            if (!firstShown) {
                // After the first show, a fresh search also resets the overall total, which is
                // then raised to the batch's page count below.
                totalPage = totalPageNum;
            }
        }

        if (searchItemList != null) {
            // The previous list object is emptied in place before being replaced, so anyone else
            // holding it sees it empty.
            searchItemList.clear();
        }
        searchItemList = items;

        // Reset even when fetching during paging; ScrollUpListener afterwards moves it to the
        // batch's last page.
        displayCurrentPage = 1;
        int itemNum = searchItemList == null ? 0 : searchItemList.size();
        // Pages in the batch: 14 items at 6 per page give ceil(2.33) = 3, and an empty batch
        // counts as one page.
        totalPageNum = (int) Math.ceil((float) itemNum / viewableItemNum);
        displayTotalPage = (totalPageNum > 1) ? totalPageNum : 1;
        // totalPage, which the totalPage attribute can set higher, is raised to at least the
        // batch's page count.
        if (totalPage < displayTotalPage) {
            totalPage = displayTotalPage;
        }
        // The batch fetched at page 1 sets the page count used for backward nextPage offsets.
        if (currentPage == 1) {
            searchPageCount = displayTotalPage;
        }

        // Before the first show nothing is redrawn; show builds the first page.
        if (!firstShown) {
            // New results arriving while the selected view is shown switch back to the search view
            // with much the same steps as ToggleListener.
            if (showingSelected) {
                showingSelected = false;
                saveValues();
                loadLabelItems();
                if (manualEntry) {
                    ((UIPartsComponentListImpl) manualInput).setEnabled(true);
                }
                if (allowSearch) {
                    ((UIPartsDsdkComponent) searchButton).setEnabled(true);
                }
                resetAllButton.setVisible(false);
                destComboBox.setEnabled(true);
                selectDestButton.setSelected(false);
                updateSummary();
                refreshSearchPage();
                listBox.repaint();
                ((UIPartsDsdkComponent) searchButton).repaint();
                manualInput.repaint();
                ((UIPartsDsdkComponent) resetAllButton).repaint();
                destComboBox.repaint();
                ((UIPartsDsdkComponent) selectDestButton).repaint();
            } else {
                refreshSearchPage();
                updateSummary();
                listBox.repaint();
            }
        }
    }

    /**
     * Without a rule, any selection satisfies the requirement.
     */
    public boolean isRequiredInput() {
        if (requiredRule != null) {
            return evaluateRule(requiredRule);
        }

        if (valueCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * An and rule starts true and stops at the first unmet term; an or rule starts false and stops
     * at the first met term, so an empty and is true and an empty or is false. For example, or(a,
     * and(b, c)) with only c selected gives false.
     */
    private boolean evaluateRule(final RuleList rule) {
        boolean result = false;
        boolean state = false;

        String ruleType = rule.type;
        if (ruleType.equals("and")) {
            result = true;
            state = true;
        }

        for (Iterator it = rule.iterator(); it.hasNext();) {
            Object term = it.next();
            if (term instanceof String) {
                String valueId = (String) term;
                // Before the first show, queued values are applied first so they count.
                if (firstShown) {
                    flushPendingValues();
                }

                List values = (List) valuesById.get(valueId);
                state = (values == null || values.isEmpty()) ? false : true;
            } else if (term instanceof RuleList) {
                state = evaluateRule((RuleList) term);
            }

            if (ruleType.equals("and")) {
                if (!state) {
                    result = false;
                    break;
                }
            } else if (ruleType.equals("or")) {
                if (state) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Get Attribute.
     * 
     * @param name
     *            Attribute name.
     * @return Attribute value.
     */
    public String getAttribute(final String name) {
        // currentPage is kept 1-based and reported 0-based, so 3 gives "2".
        if ("currentPage".equals(name)) {
            return String.valueOf(currentPage - 1);
        } else if ("nextPage".equals(name)) {
            // nextPage is "0" outside a paging fetch. Paging forward, it is the 0-based index of
            // the page being fetched, so currentPage 4 gives "3"; paging back, it is currentPage
            // minus searchPageCount, so 5 - 3 gives "2".
            if (!insufficientPage) {
                return "0";
            } else if (pageIndexBased) {
                return String.valueOf(currentPage - 1);
            } else {
                return String.valueOf(currentPage - searchPageCount);
            }
        } else if ("viewableItemNum".equals(name)) {
            return String.valueOf(viewableItemNum);
        } else if ("displayMode".equals(name)) {
            // displayMode tells the searcher which view is shown.
            return showingSelected ? "selectedItems" : "searchResult";
        } else {
            return super.getAttribute(name);
        }
    }

    public void addValues(final List items) {
    }

    /**
     * Get action listener.
     * 
     * @param name
     *            listener name.
     * @return Listener object.
     * */
    public UIPartsActionListener getActionListener(final String name) {
        // onSearch matches in any letter case, the other names exactly; any other name gives null.
        if ("onSearch".equalsIgnoreCase(name)) {
            return searchListener;
        } else if ("onActionListner".equals(name)) {
            return actionListener;
        } else if ("onSelect".equals(name)) {
            return selectListener;
        } else if ("onOpen".equals(name)) {
            return openListener;
        } else if ("onClose".equals(name)) {
            return closeListener;
        } else if ("onItemSelect".equals(name)) {
            return itemSelectListener;
        } else if ("onSelectedList".equals(name)) {
            return selectedListListener;
        }
        return null;
    }

    /**
     * Add Action Listener.
     * 
     * @param type
     *            listener type.
     * @param listener
     *            action listener object.
     * */
    public void setActionListener(final String type,
            final UIPartsActionListener listener) {
        // A second registration of a type replaces the first, and unknown types are ignored.
        // Listeners meant for child parts must be set before create, which copies them.
        if ("onSearch".equalsIgnoreCase(type)) {
            searchListener = listener;
        } else if ("onAction".equals(type)) {
            actionListener = listener;
        } else if ("onSelect".equals(type)) {
            selectListener = listener;
        } else if ("onEnter".equals(type)) {
            enterListener = listener;
        } else if ("onOpen".equals(type)) {
            openListener = listener;
        } else if ("onClose".equals(type)) {
            closeListener = listener;
        } else if ("onItemSelect".equals(type)) {
            itemSelectListener = listener;
        } else if ("onSelectedList".equals(type)) {
            selectedListListener = listener;
        }
    }

    /**
     * Reads the named rectangle from this window's panel properties and scales it by stretchX and
     * stretchY.
     */
    private Rect getRectFromProperties(final String key, final Properties props) {
        return CustomUIPartsUtil.getRect(key, props,
                "ItemSelector", stretchX, stretchY);
    }

    /**
     * Set Values.
     * 
     * @param type
     *            tag attribute name.
     * @param values
     *            tag attribute value.
     */
    public void setValues(final String type, final List values) {
        // Replaces the selected values of one valueId. Before the first show the list is queued.
        // After it, the valueId's ids and summary items are dropped, saveValues runs, the new
        // values are added, and the current view is rebuilt.
        if (restoringState) {
            return;
        }

        if (firstShown) {
            // A list queued earlier for this type is emptied in place.
            if (pendingValues.get(type) != null) {
                List list = (List) pendingValues.get(type);
                list.clear();
            }
            List flushingValues = values;
            // Values already flushed must be undone. The type's summary items, count and ids are
            // dropped, and a map with an empty list for the type is passed to
            // removeDeSelectedItemsByMap.
            if (valuesFlushed) {
                List validItems = new ArrayList(10);
                for (Iterator it = labelItems.iterator(); it.hasNext();) {
                    Map item = (Map) it.next();
                    if (!type.equals(item.get("valueId"))) {
                        validItems.add(item);
                    }
                }
                labelItems.clear();
                labelItems.addAll(validItems);

                List idList = (List) valuesById.get(type);
                if (idList != null) {
                    valueCount -= idList.size();
                    idList.clear();
                }

                List dummyValues = new ArrayList(1);
                pendingValues.put(type, dummyValues);
                CustomUIPartsUtil.removeDeSelectedItemsByMap(fileSaveDir,
                        pendingValues, dataFileName,
                        "itemSelector");
            }
            // Replaces the empty placeholder, so the new values wait for the next flush.
            pendingValues.put(type, flushingValues);
        } else {
            selectionStates.clear();
            addedItems.clear();
            List validItems = new ArrayList(10);
            for (Iterator it = labelItems.iterator(); it.hasNext();) {
                Map item = (Map) it.next();
                if (!type.equals(item.get("valueId"))) {
                    validItems.add(item);
                }
            }
            labelItems.clear();
            labelItems.addAll(validItems);

            List idList = (List) valuesById.get(type);
            if (idList != null) {
                // valueCount drops by the number of ids the type had; for example, 5 in total with
                // 2 of this type leaves 3 before the new ones are added.
                valueCount -= idList.size();
                idList.clear();
            }

            saveValues();
            addValueItems(type, values);
            updateSummary();
            if (showingSelected) {
                selectedDisplayPage = 1;
                // For example, 7 values at 6 per page give 2 pages.
                selectedTotalPage = (int) Math.ceil((float) valueCount / viewableItemNum);
                selectedTotalItem = valueCount;
                refreshSelectedPage();

                if ((null == valuesById) || (valuesById.size() <= 0)) {
                    ((UIPartsDsdkComponent) resetAllButton).setEnabled(false);
                }

                // The reset button is enabled exactly when the page shows rows.
                if (listPage.getItemCount() <= 0) {
                    ((UIPartsDsdkComponent) resetAllButton).setEnabled(false);
                } else {
                    ((UIPartsDsdkComponent) resetAllButton).setEnabled(true);
                }
                ((UIPartsDsdkComponent) resetAllButton).repaint();
            } else {
                refreshSearchPage();
            }
            listBox.repaint();
        }

        // Only the flag is updated; no listener fires here.
        requiredSatisfied = isRequiredInput();
    }

    /**
     * Applies each queued list through addValueItems, then empties the queue and marks the values
     * as flushed.
     */
    private void flushPendingValues() {
        if (pendingValues.size() == 0) {
            return;
        }

        for (Iterator it = pendingValues.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            addValueItems((String) entry.getKey(), (List) entry.getValue());
        }
        pendingValues.clear();
        valuesFlushed = true;
    }

    private void addValueItems(final String type, final List values) {
        if (!valueLabels.containsKey(type)) {
            return;
        }

        List ids = (List) valuesById.get(type);
        if (null == ids) {
            ids = new ArrayList();
            valuesById.put(type, ids);
        }

        // Each item is keyed by id, or by value when it has none. An id already selected for the
        // type is skipped, so duplicates neither count nor show twice. New items are changed in
        // place to carry id and valueId.
        for (int i = 0; i < values.size(); i++) {
            Map item = (HashMap) values.get(i);
            String id = (String) item.get("id");
            if (null == id) {
                id = (String) item.get("value");
            }

            if (!ids.contains(id)) {
                item.put("id", id);
                item.put("valueId", type);
                addedItems.add(item);
                valueCount++;
                addLabelItem(item);
                ids.add(id);
            }
        }

        List labels = null;
        Set keySet = null;
        if (valueLabels != null && (keySet = valueLabels.keySet()) != null) {
            labels = new ArrayList(keySet);
        }

        // The batch is written under this type; then the row states are refreshed and the batches
        // cleared.
        CustomUIPartsUtil.saveSelectedItemsWithCandidates(fileSaveDir,
                addedItems, removedItems, dataFileName,
                "itemSelector",
                type, labels);
        updateItemStates();

        addedItems.clear();
        removedItems.clear();
    }

    /**
     * Get items value.
     * 
     * @param type
     *            tag attribute name.
     * @return Item enumeration object.
     */
    public ItemEnumeration getValues(final String type) {
        // Brings the file up to date first: queued values before the first show, pending batches
        // after it.
        if (firstShown) {
            flushPendingValues();
        } else {
            saveChanges();
        }

        // The type's id list marks which entries are selected; a type with no list passes null.
        List valueIds = (List) valuesById.get(type);
        ItemEnumeration items;
        List candidates = null;
        Set keySet = null;
        if (valueLabels != null && (keySet = valueLabels.keySet()) != null) {
            candidates = new ArrayList(keySet);
        }

        items = CustomUIPartsUtil.getItemEnumerationWithSelection(fileSaveDir,
                valueIds,
                "itemSelector", dataFileName,
                type, candidates);
        return items;
    }

    /**
     * Same as getValues(type) but for all valueIds, with every selected id gathered from
     * valuesById.
     */
    public ItemEnumeration getValues() {
        if (firstShown) {
            flushPendingValues();
        } else {
            saveChanges();
        }

        ItemEnumeration items;
        List valueIds = new ArrayList();
        Iterator iterator = valuesById.values().iterator();
        while (iterator.hasNext()) {
            valueIds.addAll((List) iterator.next());
        }

        /* get all value labels */
        List labels = null;
        Set keySet = null;
        if (valueLabels != null && (keySet = valueLabels.keySet()) != null) {
            labels = new ArrayList(keySet);
        }

        items = CustomUIPartsUtil.getItemEnumerationWithCandidates(
                fileSaveDir, valueIds, dataFileName,
                "itemSelector", labels);
        return items;
    }

    public String getCurrentSelectionCategory() {
        return currentSelectionCategory;
    }

    /**
     * Returns the condition trimmed; before any search it is "".
     */
    public String getSearchCondition() {
        if (null != searchCondition) {
            return searchCondition.trim();
        } else {
            return null;
        }
    }

    /**
     * Set display Attribute.
     * 
     * @param attr
     *            display attribute name.
     * */
    public void setDisplayAttribute(final String attr) {
        // Takes effect at the next refreshSelectedPage, which treats null as label.
        selectedItemsAttr = attr;
    }

    /**
     * Get UIParts state.
     * 
     * @return UIParts state object.
     * */
    public UIPartsState getUIPartsState() {
        // Collects the fields that setUIPartsState reads, under matching keys, including the child
        // parts' states and the superclass state under customWindow.
        UIPartsStateImpl state = new UIPartsStateImpl();
        Map map = (Map) state;

        // In the search view the pending batches are saved first so the data file is complete;
        // entering the selected view already saved them.
        if (!showingSelected) {
            saveChanges();
        }

        map.put("fileSaveDir", fileSaveDir);

        if (keyboardLanguage != null) {
            map.put("language", keyboardLanguage);
        }

        map.put("viewAbleItemNum", String.valueOf(viewableItemNum));
        map.put("totalPage", String.valueOf(totalPage));
        map.put("currentPage", String.valueOf(currentPage));
        map.put("displayCurrentPage", String.valueOf(displayCurrentPage));
        map.put("displayTotalPage", String.valueOf(displayTotalPage));
        map.put("searchDisplayPageNums", String.valueOf(searchPageCount));
        map.put("selectedDisplayPage", String.valueOf(selectedDisplayPage));
        map.put("selectedTotalPage", String.valueOf(selectedTotalPage));
        map.put("selectedTotalItem", String.valueOf(selectedTotalItem));

        /* keep the data file by renaming it until the state is restored */
        String dataFileFull = fileSaveDir + dataFileName;
        String bakFileFull = dataFileFull + ".ret";
        File file = new File(dataFileFull);
        if (file.exists()) {
            file.renameTo(new File(bakFileFull));
            map.put("uipartsDataFilePath", bakFileFull);
        }

        map.put("emailCount", String.valueOf(valueCount));
        // These collections are stored as the same objects, so later changes to them also change
        // the saved state.
        map.put("emailMap", valuesById);
        map.put("labelDisplayItems", labelItems);
        map.put("selectedStatus", String.valueOf(showingSelected));
        map.put("markOfEmailState", currentValueId);
        map.put("currentSelectionCategoryValue", currentSelectionCategory);
        map.put("searchItemList", searchItemList);
        map.put("manulInputTitle", manualEntryLabel);
        map.put("searchBtn", ((UIParts) searchButton).getUIPartsState());
        map.put("labelAreaButton", ((UIParts) summaryButton).getUIPartsState());
        map.put("resetAllBtn", ((UIParts) resetAllButton).getUIPartsState());
        map.put("manualInput", manualInput.getUIPartsState());
        map.put("listBox", listBox.getUIPartsState());
        map.put("destSelection", destComboBox.getUIPartsState());
        map.put("selectedDestination", ((UIParts) selectDestButton).getUIPartsState());
        map.put("lastSelectedItem", getLastSelectedItem());
        map.put("dispAttrOfSummary", String.valueOf(summaryAttr));
        map.put("customWindow", super.getUIPartsState());

        if (defaultDomain != null) {
            map.put("defaultDomain", defaultDomain);
        }
        return state;
    }

    /**
     * Set UIParts state.
     * 
     * @param state
     *            UIParts state object.
     * */
    public void setUIPartsState(final UIPartsState state) {
        // Sets restoringState so the setters ignore calls until show. It is off only while the
        // superclass state is applied, so overridden methods called from there run normally.
        Map stateMap = (Map) state;
        restoringState = true;
        if (stateMap.containsKey("customWindow")) {
            restoringState = false;
            super.setUIPartsState((UIPartsState) stateMap.get("customWindow"));
            // Each key read here is removed from the given map.
            stateMap.remove("customWindow");
            restoringState = true;
        }

        if (stateMap.containsKey("fileSaveDir")) {
            fileSaveDir = (String) stateMap.get("fileSaveDir");
            stateMap.remove("fileSaveDir");
        }

        if (stateMap.containsKey("language")) {
            keyboardLanguage = (String) stateMap.get("language");
            stateMap.remove("language");
        }

        if (stateMap.containsKey("viewAbleItemNum")) {
            viewableItemNum = Integer.parseInt((String) stateMap
                    .get("viewAbleItemNum"));
            stateMap.remove("viewAbleItemNum");
        }

        if (stateMap.containsKey("totalPage")) {
            totalPage = Integer.parseInt((String) stateMap
                    .get("totalPage"));
            stateMap.remove("totalPage");
        }

        if (stateMap.containsKey("currentPage")) {
            currentPage = Integer.parseInt((String) stateMap
                    .get("currentPage"));
            stateMap.remove("currentPage");
        }

        if (stateMap.containsKey("displayTotalPage")) {
            displayTotalPage = Integer.parseInt((String) stateMap
                    .get("displayTotalPage"));
            stateMap.remove("displayTotalPage");
        }

        if (stateMap.containsKey("displayCurrentPage")) {
            displayCurrentPage = Integer
                    .parseInt((String) stateMap.get("displayCurrentPage"));
            stateMap.remove("displayCurrentPage");
        }

        if (stateMap.containsKey("searchDisplayPageNums")) {
            searchPageCount = Integer.parseInt((String) stateMap
                    .get("searchDisplayPageNums"));
            stateMap.remove("searchDisplayPageNums");
        }

        if (stateMap.containsKey("selectedDisplayPage")) {
            selectedDisplayPage = Integer.parseInt((String) stateMap
                    .get("selectedDisplayPage"));
            stateMap.remove("selectedDisplayPage");
        }

        if (stateMap.containsKey("selectedTotalPage")) {
            selectedTotalPage = Integer.parseInt((String) stateMap
                    .get("selectedTotalPage"));
            stateMap.remove("selectedTotalPage");
        }

        if (stateMap.containsKey("selectedTotalItem")) {
            selectedTotalItem = Integer.parseInt((String) stateMap
                    .get("selectedTotalItem"));
            stateMap.remove("selectedTotalItem");
        }

        if (stateMap.containsKey("uipartsDataFilePath")) {
            String fullPath = (String) stateMap
                    .get("uipartsDataFilePath");

            File file = new File(fullPath);
            if (file.exists()) {
                // Strips the last suffix: dir/itemSelector.xml.ret becomes dir/itemSelector.xml,
                // the name destroy deletes.
                file.renameTo(new File(fullPath.substring(0, fullPath
                        .lastIndexOf("."))));
            }
            stateMap.remove("uipartsDataFilePath");
        }

        if (stateMap.containsKey("emailCount")) {
            valueCount = Integer.parseInt((String) stateMap
                    .get("emailCount"));
            stateMap.remove("emailCount");
        }

        if (stateMap.containsKey("searchItemList")) {
            searchItemList = (List) stateMap
                    .get("searchItemList");
            stateMap.remove("searchItemList");
        }

        if (stateMap.containsKey("labelDisplayItems")) {
            labelItems = (List) stateMap
                    .get("labelDisplayItems");
            stateMap.remove("labelDisplayItems");
        }

        if (stateMap.containsKey("emailMap")) {
            valuesById = (Map) stateMap.get("emailMap");
            stateMap.remove("emailMap");
        }

        if (stateMap.containsKey("defaultDomain")) {
            defaultDomain = (String) stateMap
                    .get("defaultDomain");
            stateMap.remove("defaultDomain");
        }

        if (stateMap.containsKey("markOfEmailState")) {
            currentValueId = (String) stateMap
                    .get("markOfEmailState");
            stateMap.remove("markOfEmailState");
        }

        if (stateMap.containsKey("currentSelectionCategoryValue")) {
            currentSelectionCategory = (String) stateMap
                    .get("currentSelectionCategoryValue");
            stateMap.remove("currentSelectionCategoryValue");
        }

        if (stateMap.containsKey("selectedStatus")) {
            showingSelected = Boolean.valueOf(
                    (String) stateMap.get("selectedStatus"))
                    .booleanValue();
            stateMap.remove("selectedStatus");
        }

        if (stateMap.containsKey("manulInputTitle")) {
            manualEntryLabel = (String) stateMap
                    .get("manulInputTitle");
            stateMap.remove("manulInputTitle");
        }

        if (stateMap.containsKey("searchBtn")) {
            ((UIParts) searchButton)
                    .setUIPartsState((UIPartsState) stateMap
                            .get("searchBtn"));
            stateMap.remove("searchBtn");
        }

        if (stateMap.containsKey("manualInput")) {
            ((UIPartsComponentListImpl) manualInput)
                    .setUIPartsState((UIPartsState) stateMap
                            .get("manualInput"));
            stateMap.remove("manualInput");
        }

        if (stateMap.containsKey("resetAllBtn")) {
            ((UIParts) resetAllButton).setUIPartsState((UIPartsState) stateMap
                    .get("resetAllBtn"));
            stateMap.remove("resetAllBtn");
        }

        if (stateMap.containsKey("listBox")) {
            listBox.setUIPartsState((UIPartsState) stateMap
                    .get("listBox"));
            stateMap.remove("listBox");
        }

        if (stateMap.containsKey("selectedDestination")) {
            ((UIParts) selectDestButton)
                    .setUIPartsState((UIPartsState) stateMap
                            .get("selectedDestination"));
            stateMap.remove("selectedDestination");
        }

        if (stateMap.containsKey("labelAreaButton")) {
            ((UIParts) summaryButton)
                    .setUIPartsState((UIPartsState) stateMap
                            .get("labelAreaButton"));
            stateMap.remove("labelAreaButton");
        }

        if (stateMap.containsKey("destSelection")) {
            destComboBox.setUIPartsState((UIPartsState) stateMap
                    .get("destSelection"));
            stateMap.remove("destSelection");
        }

        // Applied only when the map carries these keys, which getUIPartsState does not write.
        if (stateMap.containsKey("isDisplaySelectedItemCategory")) {
            displayItemCategory = Boolean.valueOf(
                    (String) stateMap
                            .get("isDisplaySelectedItemCategory")).booleanValue();
            stateMap.remove("isDisplaySelectedItemCategory");
        }

        if (stateMap.containsKey("selectedItemCategoryWidth")) {
            itemCategoryWidth = Integer.parseInt((String) stateMap
                    .get("selectedItemCategoryWidth"));
            stateMap.remove("selectedItemCategoryWidth");
        }

        if (stateMap.containsKey("confirmManualEntry")) {
            confirmManualEntry = Boolean
                    .valueOf(
                            (String) stateMap
                                    .get("confirmManualEntry"))
                    .booleanValue();
            stateMap.remove("confirmManualEntry");
        }

        if (stateMap.containsKey("lastSelectedItem")) {
            lastSelectedItem = (Map) stateMap
                    .get("lastSelectedItem");
            stateMap.remove("lastSelectedItem");
        }

        if (stateMap.containsKey("dispAttrOfSummary")) {
            summaryAttr = (String) stateMap
                    .get("dispAttrOfSummary");
            stateMap.remove("dispAttrOfSummary");
        }
    }

    /**
     * create.
     */
    public void create() {
        // Copies the open, close and other listener fields into the child parts; changing those
        // fields after create has no effect on the children.
        destComboBox.setActionListener("onClose", closeListener);
        destComboBox.setActionListener("onOpen", openListener);
        ((UIPartsComponentList) searchButton).setActionListener("onClick",
                new ClearSearchListener(screenContext));
        searchEditBox.setActionListener("onOpen", openListener);
        searchEditBox.setActionListener("onEnter", new SearchEnterListener(
                screenContext));
        searchEditBox.setActionListener("onCancel", new CancelSearchListener(
                screenContext));
        searchEditBox.setActionListener("onClose", closeListener);
        manualInput.setActionListener("onOpen", openListener);
        manualInput.setActionListener("onEnter", new InputEnterListener(
                screenContext));
        manualInput.setActionListener("onCancel", new CancelInputListener(
                screenContext));
        manualInput.setActionListener("onClose", closeListener);
        listBox.setActionListener("onCoerciveItemScrollUp",
                new ScrollUpListener(screenContext));
        listBox.setActionListener("onCoerciveItemScrollDown",
                new ScrollDownListener(screenContext));

        Properties props = CustomUIPartsUtil.loadPanelProperties(this);

        // The combo box exists only when setExtensionData found category items.
        hasCategoryCombo = (categoryItems != null);
        if (hasCategoryCombo) {
            // Items per combo page come from the properties, capped at the item count.
            int viewableNum = Integer.parseInt(props.getProperty("comboToCcBcc.viewableItemNum"));
            if (viewableNum > categoryItems.size()) {
                viewableNum = categoryItems.size();
            }

            int pageNum = 0;
            // For example, 7 items at 5 per page give 2 pages: items 0 to 4 on page 0, and 5 and 6
            // on page 1.
            pageNum = (int) Math.ceil((float) categoryItems.size()
                    / viewableNum);
            comboPages = new UIPartsCachePageImpl[pageNum];
            for (int i = 0; i < comboPages.length; i++) {
                try {
                    comboPages[i] = (UIPartsCachePageImpl) factory
                            .createPage("Group");
                    comboPages[i].setPageNumber(i);
                } catch (UIFrameworkException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < categoryItems.size(); i++) {
                comboPages[i / viewableNum].add(createItem((Map) categoryItems
                        .get(i)));
            }

            // With an empty first combo page, the first declared valueId becomes current, and the
            // combo, manual entry, search and list are disabled.
            if (comboPages[0].getItemCount() <= 0) {
                Set set = valueLabels.keySet();
                if (set.size() > 0) {
                    currentValueId = (String) set.toArray()[0];
                }

                destComboBox.setEnabled(false);
                ((UIPartsComponentListImpl) manualInput).setEnabled(false);
                ((UIPartsDsdkComponent) searchButton).setEnabled(false);
                listBox.setEnabled(false);
            }

            Map comboAttrs = new HashMap(8);
            comboAttrs.put("fontSize", fontSize);
            comboAttrs.put("toggle", props.getProperty("comboToCcBcc.toggle"));
            comboAttrs.put("manualEntry", "false");
            comboAttrs.put("currentPage", props.getProperty("comboToCcBcc.currentPage"));
            comboAttrs.put("viewableItemNum", String.valueOf(viewableNum));
            comboAttrs.put("totalPage", String.valueOf(pageNum));

            try {
                for (int i = 0; i < pageNum; i++) {
                    destComboBox.addPage(comboPages[i]);
                }
                destComboBox.setAttributes(comboAttrs);
            } catch (UIPartsException e) {
                e.printStackTrace();
            }
        } else {
            // Without categories, the first declared valueId becomes current; an empty map is
            // created when none was declared.
            if (valueLabels == null) {
                valueLabels = new OrderedMap();
            }

            Set set = valueLabels.keySet();

            if (set.size() > 0) {
                currentValueId = (String) set.toArray()[0];
            }
        }

        layoutInputButtons(props);

        Map listAttr = new HashMap();
        listAttr.put("fontSize", fontSize);
        listAttr.put("shape", props.getProperty("scrollListEmail.shape"));
        listAttr.put("itemShape", props.getProperty("scrollListEmail.itemShape"));
        listAttr.put("toggle", props.getProperty("scrollListEmail.toggle"));
        listAttr.put("currentPage", props.getProperty("scrollListEmail.currentPage"));
        listAttr.put("totalPage", props.getProperty("scrollListEmail.totalPage"));
        listAttr.put("itemAreaX", props.getProperty("scrollListEmail.itemArea.x"));
        listAttr.put("itemAreaY", props.getProperty("scrollListEmail.itemArea.y"));
        // Integer row height; for example, 200 / 6 = 33.
        listAttr.put("itemHeight", String.valueOf(Math
                .round(itemAreaHeight / viewableItemNum)));
        listAttr.put("itemAreaWidth", String.valueOf(itemAreaWidth));
        listAttr.put("itemAreaHeight", String.valueOf(itemAreaHeight));
        // The first cell takes itemCategoryWidth when the category column is shown.
        if (displayItemCategory) {
            listAttr.put("itemCellWidths", itemCategoryWidth + ","
                    + props.getProperty("scrollListEmail.itemCellWidths.right"));
        }
        listAttr.put("selectable", "true");
        listAttr.put("allowMultipleSelection",
                String.valueOf(allowMultipleSelection));
        listAttr.put("viewableItemNum", String.valueOf(viewableItemNum));
        listAttr.put("controlScrollButtonEnabled", "true");
        try {
            listBox.setAttributes(listAttr);
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
        props.clear();

        // Parts are added in this order, and the combo only when it is used.
        super.add(selectDestButton);
        super.add(searchButton);
        super.add(manualInput);
        super.add(summaryButton);
        super.add(listBox);
        super.add(resetAllButton);
        if (hasCategoryCombo) {
            super.add(destComboBox);
        }
        super.add(searchEditBox);

        /* Initialize requiredSatisfied flag */
        requiredSatisfied = isRequiredInput();

        // The superclass create runs last, after all parts are added.
        super.create();
    }

    /**
     * Places the search and manual entry buttons; without the combo box it reads the keys ending
     * in _2.
     */
    private void layoutInputButtons(final Properties props) {
        String searchBtn = "btnSearch";
        String manualBtn = "btnManual";
        if (hasCategoryCombo) {
            Rect rect = getRectFromProperties("comboToCcBcc", props);
            ((UIPartsComponentListImpl) destComboBox).setRect(rect);
        } else {
            searchBtn = searchBtn + "_2";
            manualBtn = manualBtn + "_2";
        }

        Map attrs = new HashMap(16);
        Rect rect = getRectFromProperties(searchBtn, props);
        attrs.put("x", String.valueOf(rect.getX()));
        attrs.put("y", String.valueOf(rect.getY()));
        attrs.put("width", String.valueOf(rect.getWidth()));
        attrs.put("height", String.valueOf(rect.getHeight()));

        Rect labelRect = getRectFromProperties("btnSearch.label", props);
        attrs.put("labelX", String.valueOf(labelRect.getX()));
        attrs.put("labelY", String.valueOf(labelRect.getY()));
        attrs.put("labelWidth", String.valueOf(labelRect.getWidth()));
        attrs.put("labelHeight", String.valueOf(labelRect.getHeight()));

        int iconX = 0;
        int iconW = Integer.parseInt(props.getProperty("btnSearch.icon.w"));
        // The icon sits left of the label when there is room: label x 40 with icon width 24 gives
        // 16; otherwise it is 0.
        if (labelRect.getX() > iconW) {
            iconX = labelRect.getX() - iconW;
        }

        int iconY = 0;
        int iconH = Integer.parseInt(props
                .getProperty("btnSearch.icon.h"));
        if (rect.getHeight() > iconH) {
            // Centred vertically; for example, (50 - 24) / 2 = 13.
            iconY = Math.round((rect.getHeight() - iconH) / 2);
        }

        attrs.put("icon", props.getProperty("btnSearch.icon"));
        attrs.put("iconX", String.valueOf(iconX));
        attrs.put("iconY", String.valueOf(iconY));
        try {
            ((UIParts) searchButton).setAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rect = getRectFromProperties(manualBtn, props);
        ((UIPartsEditableBaseLabel) manualInput).setRect(rect);
    }

    /**
     * destroy.
     */
    public void destroy() {
        // Deletes the data file after the superclass is destroyed; a copy renamed by
        // getUIPartsState keeps its suffix and is not touched.
        super.destroy();
        String dataFileFull = fileSaveDir + dataFileName;
        CustomUIPartsUtil.deleteFile(dataFileFull);
    }

    /**
     * show.
     */
    public void show() {
        // After a restore, this ends the restore, puts back the entry label, and rebuilds the view
        // that was active from the restored fields and the data file.
        if (restoringState) {
            restoringState = false;
            ((UIPartsEditableBaseLabel) manualInput)
                    .setDispText(manualEntryLabel);

            if (showingSelected) {
                refreshSelectedPage();
            } else {
                refreshSearchPage();
            }

        } else {
            // On the first normal show, queued values are applied and the first page and summary
            // are built; later shows only update the buttons.
            if (firstShown) {
                flushPendingValues();
                refreshSearchPage();
                updateSummary();
            }
        }

        updatePageButtons();
        // From here on, setValues and setItems update the list directly.
        firstShown = false;
        // An invisible window is disposed instead of shown.
        if (!isVisible()) {
            super.dispose();
        } else {
            super.show();
        }
    }

    public Map getLastSelectedItem() {
        return lastSelectedItem;
    }

    /**
     * Routes each entry by key. The search result and search condition keys go to setItems, and
     * any other key is taken as a valueId for setValues, in the map's iteration order.
     */
    public void setResult(final Map result) throws UIFrameworkException {
        for (Iterator it = result.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String type = (String) entry.getKey();
            if (type.equals(CustomUIPartsConstants.SEARCHRESULT)
                    || type.equals(CustomUIPartsConstants.SEARCHCONDITION)) {
                setItems((List) entry.getValue());
            } else {
                setValues(type, (List) entry.getValue());
            }
        }
    }

    /**
     * True only while a scroll listener waits for the search listener to deliver another batch.
     */
    public boolean isInsufficientPage() {
        return insufficientPage;
    }

    /* clears all selected ids */
    private void clearAllValues() {
        // Empties the id lists but keeps their keys.
        for (Iterator it = valuesById.values().iterator(); it.hasNext();) {
            ((List) it.next()).clear();
        }
        valueCount = 0;
    }

    /* adds an item id to the selected ids of the valueId */
    private void addValueEntry(final String itemId, final String valueId) {
        // valueCount counts distinct ids per valueId, so a duplicate is ignored.
        List ids = (List) valuesById.get(valueId);
        if (null == ids) {
            ids = new ArrayList();
            valuesById.put(valueId, ids);
        }
        if (!ids.contains(itemId)) {
            ids.add(itemId);
            valueCount++;
        }
    }

    /* removes an item id from the selected ids of the valueId */
    private void removeValueEntry(final String itemId, final String valueId) {
        // The count drops only when the id was present.
        List ids = (List) valuesById.get(valueId);
        if (ids != null && ids.contains(itemId)) {
            ids.remove(itemId);
            valueCount--;
        }
    }

    /**
     * Fills the label and value inserts of the message before showing the dialog.
     */
    private void showErrorWithValue(final String value, final String errorCode,
            final int maxCharNum) {
        Map inserts = new HashMap();
        inserts.put("label", manualEntryLabel);
        inserts.put("value", value);
        showErrorDialog(errorCode, inserts, maxCharNum);
    }

    /* records a selection change of a search result item */
    private void setItemSelected(final String value, final boolean selected) {
        // Finds the search result with this key; ids not in the current results, such as manual
        // entries, are ignored.
        Map found = null;
        for (int i = 0; i < searchItemList.size(); i++) {
            Map candidate = (Map) searchItemList.get(i);
            if (value.equals(getItemKey(candidate, "value"))) {
                found = candidate;
                break;
            }
        }
        if (found == null) {
            return;
        }

        // A copy tagged with the current valueId becomes lastSelectedItem. When it is selected, it
        // also becomes a summary item and a pending addition.
        Map item = (Map) ((HashMap) found).clone();
        item.put("valueId", currentValueId);
        lastSelectedItem = item;
        lastSelectedItem.put("selected", String.valueOf(selected));
        if (selected) {
            addLabelItem(item);
            addedItems.add(item);
            return;
        }

        // A deselected id that was saved as selected is queued for removal. A pending addition for
        // it is cancelled, and its first summary entry is removed.
        if ("true".equals(selectionStates.get(value))) {
            removedItems.add(value);
        }
        for (int i = 0; i < addedItems.size(); i++) {
            Map added = (Map) addedItems.get(i);
            if (value.equals(added.get("id"))
                    && currentValueId.equals(added.get("valueId"))) {
                addedItems.remove(i);
                break;
            }
        }
        String itemKey = getItemKey(item, "value");
        String valueId = currentValueId;
        for (int i = 0; i < labelItems.size(); i++) {
            Map labelItem = (Map) labelItems.get(i);
            if (itemKey.equals(getItemKey(labelItem, "value"))
                    && valueId.equals(labelItem.get("valueId"))) {
                labelItems.remove(i);
                break;
            }
        }
        // The summary may then be refilled from the data file.
        loadLabelItems();
    }

    /**
     * Toggles between the selected item list and the search result list.
     */
    private final class ToggleListener extends UIActionListener {
        public ToggleListener(final ScreenContext context) {
            super(context);
        }

        /**
         * Switches between the search and selected views with immediate painting off, restoring
         * painting and repainting the screen in finally even if a listener throws.
         */
        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);
                // Flipped first, so selectedListListener and getAttribute("displayMode") already
                // see the new view.
                showingSelected = !showingSelected;
                if (null != selectedListListener) {
                    selectedListListener.actionPerformed(event);
                }

                if (showingSelected) {
                    // Pending batches are saved before the file is read for the selected pages.
                    // The summary items are cleared because the summary shows only the count in
                    // this view.
                    saveChanges();
                    labelItems.clear();
                    resetAllButton.setVisible(true);
                    ((UIPartsComponentListImpl) manualInput).setEnabled(false);
                    ((UIPartsDsdkComponent) searchButton).setEnabled(false);
                    destComboBox.setEnabled(false);
                    selectDestButton.setSelected(true);
                    updateSummary();
                    selectedDisplayPage = 1;
                    // For example, 13 values at 6 per page give 3 pages.
                    selectedTotalPage = (int) Math.ceil((float) valueCount / viewableItemNum);
                    selectedTotalItem = valueCount;
                    refreshSelectedPage();
                    if ((null == valuesById) || (valuesById.size() <= 0)) {
                        ((UIPartsDsdkComponent) resetAllButton).setEnabled(false);
                    }

                    if (listPage.getItemCount() <= 0) {
                        ((UIPartsDsdkComponent) resetAllButton).setEnabled(false);
                    } else {
                        ((UIPartsDsdkComponent) resetAllButton).setEnabled(true);
                    }
                } else {
                    // Leaving the selected view: the file is updated from valuesById, the summary
                    // is reloaded, and the inputs are enabled according to allowSearch and
                    // manualEntry.
                    saveValues();
                    loadLabelItems();
                    if (manualEntry) {
                        ((UIPartsComponentListImpl) manualInput).setEnabled(true);
                    }
                    if (allowSearch) {
                        ((UIPartsDsdkComponent) searchButton).setEnabled(true);
                    }
                    resetAllButton.setVisible(false);
                    destComboBox.setEnabled(true);
                    selectDestButton.setSelected(false);
                    updateSummary();
                    refreshSearchPage();
                }

                if (manualEntry) {
                    manualInput.repaint();
                }
                if (allowSearch) {
                    ((UIPartsDsdkComponent) searchButton).repaint();
                }
                ((UIPartsDsdkComponent) selectDestButton).repaint();

                if (hasCategoryCombo) {
                    destComboBox.repaint();
                }

                ((UIPartsDsdkComponent) summaryButton).repaint();
                ((UIPartsDsdkComponent) resetAllButton).repaint();
                listBox.repaint();
                if (null != actionListener) {
                    actionListener.actionPerformed(event);
                }
            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(_context);
            }
        }
    }

    /**
     * Opens the search text input with an empty search condition.
     */
    private final class ClearSearchListener extends UIActionListener {
        public ClearSearchListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            // Clears the condition and the hidden box, then opens the box's input by sending
            // onClick.
            searchCondition = "";
            searchEditBox.setValue("");
            searchEditBox.sendEvent("onClick");
        }
    }

    /**
     * Starts a search with the entered search condition.
     */
    private final class SearchEnterListener extends UIActionListener {
        public SearchEnterListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);
                // Reads the entered text; text longer than maxLength shows an error and no search
                // runs.
                searchCondition = searchEditBox.getInputFullText();

                int openMode = searchEditBox.getOpenMode();
                if ((null != searchCondition)
                        && (searchCondition.length() > maxLength)) {
                    String errorCode = "SDiP_LCD_B366";
                    CustomUIPartsUtil.showValidationDialog(searchEditBox, null,
                            errorCode, openMode);
                } else {
                    try {
                        // All paging counters restart at page 1 before the search listener runs.
                        currentPage = 1;
                        totalPage = 1;
                        displayCurrentPage = 1;
                        displayTotalPage = 1;
                        pageIndexBased = true;
                        searchPageCount = 1;
                        if (searchListener != null) {
                            searchListener.actionPerformed(event);
                        }
                    } finally {
                        // Runs even if the search listener throws, rebuilding the page from
                        // whatever searchItemList now holds.
                        searchEditBox.setValue("");
                        refreshSearchPage();
                        updateSummary();
                        listBox.repaint();
                    }

                }

            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(_context);
            }
        }
    }

    /**
     * Clears the box's text on cancel; the last searchCondition is kept.
     */
    private final class CancelSearchListener extends UIActionListener {
        public CancelSearchListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            searchEditBox.setValue("");
        }
    }

    /**
     * Resets the manual input when it is cancelled.
     */
    private final class CancelInputListener extends UIActionListener {
        public CancelInputListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            // Abandons a pending confirmation and clears the entry.
            sendingInput = false;
            manualInputValue = null;
            manualInput.setInputFullText("", true);
            ((UIPartsEditableBaseLabel) manualInput)
                    .setDispText(manualEntryLabel);
            manualInput.repaint();
        }
    }

    /**
     * Validates a manually entered value and adds it to the selected items.
     */
    private final class InputEnterListener extends UIActionListener {
        public InputEnterListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {

            // An empty entry outside a confirmation only restores the label.
            String value = manualInput.getInputFullText();
            int openMode = manualInput.getOpenMode();
            if ((!sendingInput) && ((value == null)
                    || "".equals(value))) {
                ((UIPartsEditableBaseLabel) manualInput)
                        .setDispText(manualEntryLabel);
                manualInput.repaint();
                return;
            }

            // Length is checked against maxLength, not the doubled inputMaxLength.
            if (value.length() > maxLength) {
                String errorCode = "SDiP_LCD_B366";
                showErrorWithValue(value, errorCode, openMode);
                manualInputValue = null;
                sendingInput = false;
                return;
            }

            boolean validated = true;
            String rule = validationRule;
            // A non-empty validationRule is matched by ParameterValidator; a mismatch shows an
            // error and nothing is added.
            if ((null != rule) && !"".equals(rule)) {
                ParameterValidator validator = new ParameterValidator(rule);
                validated = validator.isMatch(value);
            }

            if (!validated) {
                String errorCode = "SDiP_LCD_B103";

                showErrorWithValue(value, errorCode, openMode);
                manualInputValue = null;

                /* Reset so that the next entry is checked again. */
                sendingInput = false;
                return;
            }

            // A value without @ gets defaultDomain appended, which setAttributes stored with a
            // leading @. A value ending in @ gets the domain without that @.
            if (value.indexOf("@") == -1) {
                value = value.concat(defaultDomain);
            } else {
                if (value.endsWith("@")) {
                    if ((null != defaultDomain)
                            && !"".equals(defaultDomain.trim())) {
                        value = value.concat(defaultDomain
                                .substring(defaultDomain.indexOf("@") + 1));
                    }
                }
            }

            // With confirmation, the first entry is stored and the box is reopened empty. The
            // second entry must equal the first; otherwise an error shows the first value and
            // nothing is added.
            if (confirmManualEntry) {
                if (!sendingInput) {
                    /* ask for the value a second time to confirm it */
                    sendingInput = true;
                    manualInputValue = value;
                    manualInput.setInputFullText("", true);
                    SendEventUtil sendEvent = new SendEventUtil(
                            manualInput, "onClick");
                    sendEvent.setOpenMode(openMode);
                    sendEvent.start();

                } else {
                    if (!value.equals(manualInputValue)) {

                        Map insert = new HashMap();
                        insert.put("label", manualEntryLabel);
                        insert.put("value", manualInputValue);
                        manualInputValue = null;
                        String errorCode = "SDiP_LCD_B378";
                        showErrorDialog(errorCode, insert, openMode);
                    } else {
                        manualInputValue = null;
                        Map item = new HashMap();
                        // The id joins the current time in milliseconds and the text, so the same
                        // text entered at different moments gets separate ids.
                        String id = String.valueOf(System.currentTimeMillis()) + value;
                        item.put("id", id);

                        addValueEntry(id, currentValueId);
                        item.put("label", value);
                        item.put("value", value);
                        item.put("valueId", currentValueId);
                        // Added straight to the summary and the pending batch, since a manual
                        // entry has no search row.
                        labelItems.add(item);
                        addedItems.add(item);
                        updateSummary();
                        ((UIPartsDsdkComponent) summaryButton).repaint();
                        lastSelectedItem = item;
                        lastSelectedItem.put("selected", "true");
                    }
                    sendingInput = false;
                }
            } else {

                Map item = new HashMap();
                String id = String.valueOf(System.currentTimeMillis()) + value;
                item.put("id", id);

                addValueEntry(id, currentValueId);
                item.put("label", value);
                item.put("value", value);
                item.put("valueId", currentValueId);
                labelItems.add(item);
                addedItems.add(item);
                updateSummary();
                ((UIPartsDsdkComponent) summaryButton).repaint();
                lastSelectedItem = item;
                lastSelectedItem.put("selected", "true");
            }

            manualInput.setInputFullText("", true);
            ((UIPartsEditableBaseLabel) manualInput)
                    .setDispText(manualEntryLabel);
            manualInput.repaint();

            if (null != enterListener) {
                enterListener.actionPerformed(event);
            }

            // Checked only while the requirement was unmet; selectListener fires when this entry
            // makes it met.
            if (null != selectListener && !requiredSatisfied) {
                boolean required = isRequiredInput();
                if (requiredSatisfied != required) {
                    selectListener.actionPerformed(event);
                }
                requiredSatisfied = required;
            }
        }
    }

    /**
     * Handles selecting and deselecting an item of the list.
     */
    private final class ListSelectListener extends UIActionListener {
        public ListSelectListener(final ScreenContext context) {
            super(context);
        }

        /**
         * Handles a row tap. In the selected view only valuesById changes, and the file follows
         * when the view is left. In the search view, toggleItemSelection also updates the row
         * label and the batches.
         */
        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            boolean itemSelected = false;
            UIPartsCacheItemImpl selectedItem = (UIPartsCacheItemImpl) ((EventObject) event).getSource();
            if (showingSelected) {
                lastSelectedItem = selectedItem.getMap();
                String value = selectedItem.getAttribute("id");
                // Splits the row id at its first colon, so g1:42 gives valueId g1 and item id 42.
                String valueId = value.substring(0, value
                        .indexOf(":"));
                String itemId = value
                        .substring(value.indexOf(":") + 1);

                lastSelectedItem.put("id", itemId);
                // The label comes from the page item with the same id.
                for (int i = 0; i < pageItems.size(); i++) {
                    Map item = (Map) ((HashMap) pageItems.get(i)).clone();
                    if (itemId.equals((String) item.get("id"))) {
                        String itemLabel = (String) item
                                .get("label");
                        lastSelectedItem.put("label", itemLabel);
                    }
                }

                // The row's selected attribute decides: true adds the id, anything else removes
                // it.
                if ("true".equals(selectedItem.getAttribute("selected"))) {
                    addValueEntry(itemId, valueId);
                    itemSelected = true;
                } else {
                    removeValueEntry(itemId, valueId);
                }

                // Reset stays enabled while anything remains selected.
                if (valueCount <= 0) {
                    ((UIPartsDsdkComponent) resetAllButton).setEnabled(false);
                } else {
                    ((UIPartsDsdkComponent) resetAllButton).setEnabled(true);
                }
                ((UIPartsDsdkComponent) resetAllButton).repaint();
            } else {
                itemSelected = toggleItemSelection(selectedItem);
            }

            // selectListener is considered when the requirement was unmet or a row was turned off,
            // and fires only if isRequiredInput changed.
            if (null != selectListener && (!requiredSatisfied || !itemSelected)) {
                boolean required = isRequiredInput();
                if (requiredSatisfied != required) {
                    selectListener.actionPerformed(event);
                }
                requiredSatisfied = required;
            }

            updateSummary();
            ((UIPartsDsdkComponent) summaryButton).repaint();

            listBox.repaint();
            if (null != actionListener) {
                actionListener.actionPerformed(event);
            }

            // itemSelectListener runs only for a row turned on.
            if (itemSelectListener != null && itemSelected) {
                itemSelectListener.actionPerformed(event);
            }
        }

        /**
         * A row whose selected attribute reads false is treated as turned off, and any other value
         * as turned on. The first label cell becomes a space or the category label, and the text
         * after the first newline is kept.
         */
        private boolean toggleItemSelection(final UIPartsCacheItemImpl selectedItem) {
            boolean itemSelected = false;
            Map attributes = new HashMap();
            String itemId = selectedItem.getAttribute("id");

            if ("false".equals(selectedItem.getAttribute("selected"))) {

                String label = selectedItem.getAttribute("label");
                if (displayItemCategory) {
                    int endIndex = label.indexOf("\n");
                    attributes.put("label", " "
                            + "\n" + label.substring(endIndex + 1));
                } else {
                    attributes.put("label", label);
                }

                try {
                    selectedItem.setAttributes(attributes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                removeValueEntry(itemId, currentValueId);
                setItemSelected(itemId, false);

            } else {
                itemSelected = true;
                String label = selectedItem.getAttribute("label");
                if (displayItemCategory) {
                    int endIndex = label.indexOf("\n");
                    attributes.put(
                            "label",
                            getValueLabel(currentValueId)
                                    + "\n"
                                    + label.substring(endIndex + 1));
                } else {
                    attributes.put(
                            "label",
                            label);
                }

                try {
                    selectedItem.setAttributes(attributes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                addValueEntry(itemId, currentValueId);
                setItemSelected(itemId, true);
            }
            return itemSelected;
        }
    }

    /**
     * HashMap that keeps its keys in insertion order.
     */
    private final class OrderedMap extends HashMap {
        /**
         * serialVersionUID 自動生成.
         */
        private static final long serialVersionUID = 3259378429773031737L;
        /**
         * Keys in insertion order, while the inherited HashMap holds the values.
         */
        private List list;
        /**
         * Views are created on first use and then reused.
         */
        private Set keySet;
        private Set entrySet;
        private Collection values;

        public OrderedMap() {
            list = new LinkedList();
        }

        /**
         * A key is listed once, so putting it again keeps its position.
         */
        public final Object put(final Object key, final Object value) {
            if (!list.contains(key)) {
                list.add(key);
            }
            return super.put(key, value);
        }

        /**
         * New keys follow the iteration order of the given map.
         */
        public final void putAll(final Map map) {
            super.putAll(map);
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                if (!list.contains(key)) {
                    list.add(key);
                }
            }
        }

        /**
         * Removes the key from both the order list and the map.
         */
        public final Object remove(final Object key) {
            list.remove(key);
            return super.remove(key);
        }

        /**
         * Entries come back in insertion order; contains and remove on this view throw
         * UnsupportedOperationException.
         */
        public final Set entrySet() {
            if (entrySet == null) {
                entrySet = new MapView();
            }
            return entrySet;
        }

        /**
         * Key view that iterates the order list; contains asks the map.
         */
        public final Set keySet() {
            if (keySet == null) {
                keySet = new MapView() {
                    public Iterator iterator() {
                        return new KeyIterator();
                    }

                    public boolean contains(final Object key) {
                        return containsKey(key);
                    }
                };
            }
            return keySet;
        }

        /**
         * Values in key order; contains asks the map.
         */
        public final Collection values() {
            if (values == null) {
                values = new MapView() {
                    public Iterator iterator() {
                        return new ValueIterator();
                    }

                    public boolean contains(final Object key) {
                        return containsValue(key);
                    }
                };
            }
            return values;
        }

        /**
         * Base view: size and clear go to the map, while contains and remove throw unless a
         * subclass overrides them.
         */
        private class MapView extends AbstractSet {
            public Iterator iterator() {
                return new EntryIterator();
            }

            public boolean contains(final Object o) {
                throw new UnsupportedOperationException();
            }

            public boolean remove(final Object o) {
                throw new UnsupportedOperationException();
            }

            public int size() {
                return OrderedMap.this.size();
            }

            public void clear() {
                OrderedMap.this.clear();
            }
        }

        /**
         * Walks the order list; remove throws, so iteration cannot change the map.
         */
        private class KeyIterator implements Iterator {
            protected Iterator delegate;

            public KeyIterator() {
                delegate = OrderedMap.this.list.iterator();
            }

            public boolean hasNext() {
                return delegate.hasNext();
            }

            public Object next() {
                return delegate.next();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        }

        /**
         * Each call advances the shared delegate and wraps the key in an entry that reads and
         * writes through the map.
         */
        private final class EntryIterator extends KeyIterator {
            public final Object next() {
                return new Map.Entry() {
                    private Object key = delegate.next();

                    public Object getKey() {
                        return key;
                    }

                    public Object getValue() {
                        return OrderedMap.this.get(key);
                    }

                    public Object setValue(final Object value) {
                        return OrderedMap.this.put(key, value);
                    }
                };
            }
        }

        /**
         * Returns the map's value for each key, in order.
         */
        private final class ValueIterator extends KeyIterator {
            public final Object next() {
                return get(delegate.next());
            }
        }
    }

    /**
     * Clears all selected items.
     */
    private final class ResetAllListener extends UIActionListener {
        public ResetAllListener(final ScreenContext context) {
            super(context);
        }

        /**
         * Clears every selection in memory and unchecks the visible rows; the data file is updated
         * later, when saveValues runs.
         */
        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);
                clearAllValues();
                selectionStates.clear();
                addedItems.clear();
                removedItems.clear();
                labelItems.clear();
                updateSummary();
                ((UIPartsDsdkComponent) resetAllButton).setEnabled(false);
                listBox.cancelSelected();
                for (int i = 0; i < listPage.getItemCount(); i++) {
                    UIPartsCacheItemImpl item = listPage.get(i);
                    Map itemAttr = new HashMap(2);
                    itemAttr.put("selected", "false");
                    try {
                        item.setAttributes(itemAttr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                listBox.repaint();
                ((UIPartsDsdkComponent) resetAllButton).repaint();
                // Both listeners fire unconditionally, and the requirement is then marked unmet.
                if (null != actionListener) {
                    actionListener.actionPerformed(event);
                }
                if (null != selectListener) {
                    selectListener.actionPerformed(event);
                }

                requiredSatisfied = false;

                // lastSelectedItem is marked deselected as well.
                if (lastSelectedItem != null) {
                    lastSelectedItem.put("selected", "false");
                }

            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(_context);
            }
        }
    }

    /**
     * Shows the previous page of the list.
     */
    private final class ScrollUpListener extends UIActionListener {
        public ScrollUpListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {

            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);
                // Selected view: steps back, but not below page 1.
                if (showingSelected) {
                    if (selectedDisplayPage > 1) {
                        selectedDisplayPage--;
                    }
                    refreshSelectedPage();
                } else {
                    // Search view: pending toggles are saved before the page changes.
                    pageIndexBased = false;
                    saveChanges();

                    // Going back past the first page of the batch asks the search listener for the
                    // previous batch with insufficientPage set, then shows that batch's last page.
                    // For example, currentPage 4 at display page 1 becomes 3 with display page 0,
                    // the batch is fetched, and the display page becomes displayTotalPage.
                    if (currentPage > 1) {
                        currentPage--;
                        displayCurrentPage--;
                        if (displayCurrentPage < 1) {
                            if (null != searchListener) {
                                insufficientPage = true;
                                searchListener.actionPerformed(event);
                                insufficientPage = false;
                            }
                            displayCurrentPage = displayTotalPage;
                        }
                    }
                    refreshSearchPage();
                }
                listBox.repaint();

                if (null != actionListener) {
                    actionListener.actionPerformed(event);
                }

            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(_context);
            }
        }
    }

    /**
     * Shows the next page of the list.
     */
    private final class ScrollDownListener extends UIActionListener {
        public ScrollDownListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {

            try {
                UIPartsSystem.getInstance().setImmediatePaint(false);
                if (showingSelected) {
                    // There is no upper bound here; refreshSelectedPage clamps the page to the
                    // total.
                    selectedDisplayPage++;
                    refreshSelectedPage();
                } else {
                    pageIndexBased = true;
                    saveChanges();

                    // Within the batch the display page advances. At the batch's end, the search
                    // listener fetches the next batch with insufficientPage set, and setItems
                    // restarts the display page at 1.
                    if (currentPage < totalPage) {
                        currentPage++;
                        if (displayCurrentPage < displayTotalPage) {
                            displayCurrentPage++;
                        } else if (null != searchListener) {
                            insufficientPage = true;
                            searchListener.actionPerformed(event);
                            insufficientPage = false;
                        }
                    }
                    refreshSearchPage();
                }
                listBox.repaint();

                if (null != actionListener) {
                    actionListener.actionPerformed(event);
                }

            } finally {
                UIPartsSystem.getInstance().setImmediatePaint(true);
                CustomUIPartsUtil.repaintScreen(_context);
            }
        }
    }

    /**
     * Switches the current selection category.
     */
    private final class CategorySelectListener extends UIActionListener {
        public CategorySelectListener(final ScreenContext context) {
            super(context);
        }

        public final void actionPerformed(final ActionEvent event)
                throws UIPartsException {
            // Pending batches are saved under the old valueId before it changes, since saveChanges
            // writes under currentValueId.
            saveChanges();

            UIPartsCacheItemImpl selectedItem = (UIPartsCacheItemImpl) ((EventObject) event).getSource();
            currentValueId = selectedItem
                    .getAttribute(CustomUIPartsConstants.ITEM_VALUE_ID);
            // The newly chosen category's rows are rebuilt with its own selections.
            currentSelectionCategory = selectedItem
                    .getAttribute("value");
            refreshSearchPage();

            listBox.repaint();

            if (null != actionListener) {
                actionListener.actionPerformed(event);
            }
        }
    }

}
