package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.simplepanel.Font;

/**
 * <p>
 * UIParts Scroll List.
 * </p>
 * <p>
 * Shows a fixed number of items per page and moves the focus with the up and down keys.
 * Labels that are too wide for a row are split into parts which can be scrolled with the left and right keys.
 * </p>
 * <p>
 * Each element of the List set to this component is a Map. The text of its "label" entry is shown in the row,
 * and its selection state is kept in the AttributesConstant.ATTR_SELECTED entry.
 * </p>
 */
public class UIPartsScrollList extends UIPartsComponentImpl implements UIPartsItemManagement {
    
    /** Key codes for up */
    public static final int[] onUpKey = new int[] {ActionKeyConstant.ACTION_KEY_UP};
    
    /** Key codes for down */
    public static final int[] onDownKey = new int[] {ActionKeyConstant.ACTION_KEY_DOWN};

    /** Key codes for left */
    public static final int[] onLeftKey = new int[] {ActionKeyConstant.ACTION_KEY_LEFT};
    
    /** Key codes for right */
    public static final int[] onRightKey = new int[] {ActionKeyConstant.ACTION_KEY_RIGHT};
    
    /** Event type for up */
    public static final EventType ACTION_ON_UP = EventType.ON_ITEM_SCROLL_UP;
    
    /** Event type for down */
    public static final EventType ACTION_ON_DOWN = EventType.ON_ITEM_SCROLL_DOWN;
    
    /** Event type for left */
    public static final EventType ACTION_ON_LEFT = EventType.ON_LEFT;
    
    /** Event type for right */
    public static final EventType ACTION_ON_RIGHT = EventType.ON_RIGHT;
    
    /**
     * Number of viewable items visible at once.
     */
    private int viewableItemNum = 3;
    
    /**
     * This field keeps UIPartsLabel objects to display item string.
     */
    private UIPartsLabelImpl[] labels;
    
    /**
    * This field keeps cutting lines in each item.
    */
    private int[] lineCounts;
    
    /**
     * This field keeps UIPartsLabel object to display current page and total page.
     */
    private UIPartsLabelImpl pageLabel;
    
    /**
     * This field keeps display items.
     */
    private List items = new ArrayList(1);
    
    /**
     * This field keeps rectangle parameters which determine page label's position and size.
     */
    private Rect pageLabelRect;
    
    /**
     * Index of selected item in all items (not in viewable items)
     */
    private int focusIndex;
    
    /**
     * Index of top item in all items (not in viewable items)
     */
    private int topIndex;
    
    /**
     * The total number of pages in current display item setting.
     */
    private int pageCount;

    /** key value is UIPartsLabel object, value is String[] of review strings when long key. **/
    private Map itemTexts=new HashMap(3);

    /** Column position when review item string of long key.*/
    private int columnOffset;
    
    private int labelWidth;
    
    /**
     * Only takes effect if called before create(), which sizes the label and line-count arrays and
     * the row spacing from this value; changing it afterwards leaves those arrays at the old
     * length.
     */
    public void setViewableItemNum(int itemNum){
        viewableItemNum = itemNum;
    }
    
    /**
     * This method returns current selected item.
     * @return Map that presents selected item.
     */
    public Map getFocusItem(){
        // Returns null when the list is empty or the focus index is out of range, for example
        // after removeItem() shrinks the list below the current focus.
        Map map = null;
        if(items != null && this.focusIndex >= 0 && this.focusIndex < items.size()){
            map = (Map)items.get(focusIndex);
        }
        return map;
    }
    
    /**
     * Rebuilds every visible row from topIndex and resets the horizontal scroll to the first part,
     * so any left or right offset is lost whenever the page or focus row is redrawn this way.
     */
    private void refreshLabels(){
        
        if(items != null) {
            itemTexts.clear();
            columnOffset = 0;

            for(int i = 0; i < viewableItemNum; i++){
                // Rows past the end of the list get an empty label, so the last page of 5 items
                // with 3 per page shows two items and one blank row.
                String label = "";
                int currentIndex = topIndex + i;
                if(items.size() > currentIndex){
                    Map item = (Map)items.get(currentIndex);
                    label = (String)item.get("label");
                }

                int width = labelWidth;
                Font font = labels[i].getFont();
                String[] result;

                //分割処理
                String entry= label;
                Vector tmp = new Vector();
                String fragment=null;
                String remainder=entry;
                StringLengthAdjustor adjustor = StringLengthAdjustor.getInstance();
                // Splits the label into parts that each fit labelWidth; the loop ends once the
                // remaining text fits whole, and that last remainder becomes the final part.
                while(!remainder.equals(adjustor.getCutString(remainder,width,font))) {
                    tmp.add(adjustor.getCutString(remainder,width,font));
                    remainder = adjustor.getStringRemainder(remainder, width, font);
                    if(remainder.equals(adjustor.getCutString(remainder,width,font))){
                        tmp.add(remainder);
                        break;
                    }
                }
                // A label that already fits produces no parts in the loop, so it is added as the
                // single part and texts is never empty.
                if(tmp.size() == 0) {
                    tmp.add(remainder);
                }

                result = new String[tmp.size()];
                tmp.copyInto(result);

                String[] texts = result;
                
                // The line count is what the right key uses as its limit, so the text shown and
                // the scroll range stay matched.
                lineCounts[i] = texts.length;
                labels[i].setTitle(texts[0]);
                itemTexts.put(labels[i],texts);
            }
            // The page number is taken from the focus, not from topIndex; with 3 per page, focus 4
            // shows page 2.
            pageLabel.setTitle((focusIndex / viewableItemNum + 1) + "/" + pageCount);
        }
    }
    
    /**
     * Refresh each labels in viewable items. used for long item strings.
     */
    private void refreshColumn() {
        for(int i=0;i<viewableItemNum;i++) {
            String[] texts=(String[]) itemTexts.get(labels[i]);
            if(texts!=null) {
                if(texts.length>columnOffset) {
                    labels[i].setTitle(texts[columnOffset]);
                }else{
                    labels[i].setTitle("");
                }
            }
        }
    }
    
    public void create(){

        // determine label size and position
        labelWidth = this.getRect().getWidth();
        // Each row gets an equal slice of the height and the 12-pixel label is centred in it; a
        // height of 48 with 3 rows gives slices of 16 and an offset of 2.
        int labelYBase = this.getRect().getHeight() / viewableItemNum;
        int labelYOffset = (labelYBase - 12) / 2;
        // When a slice is shorter than 12 pixels the labels are placed at the top of their slice
        // and may overlap.
        if(labelYOffset < 0){
            labelYOffset = 0;
        }

        // create labels for item strings
        labels = new UIPartsLabelImpl[viewableItemNum];
        lineCounts=new int[viewableItemNum];
        for(int i = 0; i < viewableItemNum; i++){
            labels[i] = new UIPartsLabelImpl();
            labels[i].setRect(new Rect(0, labelYBase * i + labelYOffset, labelWidth, 12));
            labels[i].setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
            this.add(labels[i]);
        }
        
        // create a label to show page count
        pageLabel = new UIPartsLabelImpl();
        // Without a rect set by setPageLabelRect() the page label has zero size.
        if(this.pageLabelRect == null) {
            this.pageLabelRect = new Rect(0, 0, 0, 0);
        }
        pageLabel.setRect(this.pageLabelRect);
        pageLabel.setReverse(false);
        this.add(pageLabel);
        
        // Rounds up so a partial last page counts; 7 items with 3 per page give 3 pages, and an
        // empty list still gives 1.
        pageCount = (int)Math.ceil((float)items.size() / (float)viewableItemNum);
        if(pageCount < 1){
            pageCount = 1;
        }
        
        // determine top item and selected item
        for(int i = 0; i <items.size(); i++){
            Map map = (Map)items.get(i);
            if(map.containsKey(AttributesConstant.ATTR_SELECTED)
                    && Boolean.TRUE.toString().equals(map.get(AttributesConstant.ATTR_SELECTED))){
                focusIndex = i;
                topIndex = viewableItemNum * (i / viewableItemNum);
            }
        }
        
        refreshLabels();
        
        // highlighting selected item
        updateSelection();
        
        super.create();
    }

    /**
     * Highlighting selected item.
     */
    private void updateSelection(){
        // With no items there is nothing to highlight.
        if(items.size() == 0){
            return;
        }
        for(int i = 0; i < viewableItemNum; i++){
            // highlighting focus label
            labels[i].setReverse(focusIndex % viewableItemNum == i, true);
        }
        for(int i = 0; i < items.size(); i++){
            Map map = (Map)items.get(i);
            if(map != null){
                // Rewrites the selected flag on every item as "true" or "false", so only the
                // focused item is ever selected afterwards.
                map.put(AttributesConstant.ATTR_SELECTED, String.valueOf(focusIndex == i));
            }
        }
        
    }

    /**
     * {@inheritDoc}
     */
    final void handleEvent(UIPartsActionEvent actionEvent) throws UIPartsException {
        
        // for up
        {
            int keyChar = actionEvent.getKeyCode();
            UIPartsActionSet action = this.getActionSet(EventType.ON_ITEM_SCROLL_UP);
            actionEvent.setEventType(EventType.ON_ITEM_SCROLL_UP);
            
            // set keychar which should be used when handling scroll key.
            int[] useKeys = onUpKey;
            if(action != null){
                int[] setKeys = action.getActionKey();
                if(setKeys != null){
                    useKeys = setKeys;
                }
            }

            boolean eventChecked = false;
            
            // handling scroll up key
            for(int i = 0; i < useKeys.length ; i++){
                if(keyChar == useKeys[i]){
                    
                    if(focusIndex > 0){
                        focusIndex--;
                    }else{
                        // Up from the first item wraps to the last one; an empty list keeps the
                        // focus at 0.
                        focusIndex = items.size() - 1;
                        if(focusIndex < 0){
                            focusIndex = 0;
                        }
                    }
                    
                    // Moving onto the last row of a page means the focus has crossed back into the
                    // previous page, so that page is loaded.
                    if(focusIndex % viewableItemNum == viewableItemNum - 1){
                        topIndex = focusIndex - (viewableItemNum - 1);
                        refreshLabels();
                    }else if(focusIndex == items.size() - 1){
                        // After wrapping to the last item the top is the start of its partial
                        // page; 7 items with 3 per page give 6 - 6 % 3 = 6.
                        topIndex = focusIndex - (items.size() - 1) % viewableItemNum;
                        refreshLabels();
                    } else if(columnOffset > 0) {
                        refreshLabels();
                    }
                    updateSelection();
                    if(action != null){
                        actionEvent.setSource(this);
                        action.dispatch(actionEvent);
                    }
                    eventChecked = true;
                    break;
                }
            }
    
            if(eventChecked){
                // stop processing because actionEvent is checked.
                this.repaint();
                return;
            }
            
        }   // for up

            // for down
        {
            int keyChar = actionEvent.getKeyCode();
            UIPartsActionSet action = this.getActionSet(EventType.ON_ITEM_SCROLL_DOWN);
            actionEvent.setEventType(EventType.ON_ITEM_SCROLL_DOWN);
            
            // set keychar which should be used when handling scroll key.
            int[] useKeys = onDownKey;
            if(action != null){
                int[] setKeys = action.getActionKey();
                if(setKeys != null){
                    useKeys = setKeys;
                }
            }

            boolean eventChecked = false;
            
            // handling scroll down key
            for(int i = 0; i < useKeys.length ; i++){
                if(keyChar == useKeys[i]){
                    
                    if(focusIndex < items.size() - 1){
                        focusIndex++;
                    }else{
                        focusIndex = 0;
                    }
                    
                    // Moving onto the first row of a page, including the wrap to item 0, means a
                    // new page starts here.
                    if(focusIndex % viewableItemNum == 0){
                        topIndex = focusIndex;
                        refreshLabels();
                    }else if(columnOffset > 0) {
                        refreshLabels();
                    }
                    updateSelection();
                    if(action != null){
                        actionEvent.setSource(this);
                        action.dispatch(actionEvent);
                    }
                    eventChecked = true;
                    break;
                }
            }
    
            if(eventChecked){
                // stop processing because actionEvent is checked.
                this.repaint();
                return;
            }
            
        }   // for down

            // for left
        {
            int keyChar = actionEvent.getKeyCode();
            UIPartsActionSet action = this.getActionSet(EventType.ON_LEFT);
            actionEvent.setEventType(EventType.ON_LEFT);
            
            // set keychar which should be used when handling scroll key.
            int[] useKeys = onLeftKey;
            if(action != null){
                int[] setKeys = action.getActionKey();
                if(setKeys != null){
                    useKeys = setKeys;
                }
            }
            
            boolean eventChecked = false;
            
            // handling scroll left key
            for(int i = 0; i < useKeys.length ; i++){
                if(keyChar == useKeys[i]){
                    // The offset stops at 0, but the action is still dispatched and the key is
                    // still consumed.
                    if(columnOffset > 0) {
                        columnOffset--;
                        refreshColumn();
                    }
                    if(action != null){
                        actionEvent.setSource(this);
                        action.dispatch(actionEvent);
                    }
                    eventChecked = true;
                    break;
                }
            }
    
            if(eventChecked){
                // stop processing because actionEvent is checked.
                this.repaint();
                return;
            }
            
        }   // for left

            // for right
        {
            int keyChar = actionEvent.getKeyCode();
            UIPartsActionSet action = this.getActionSet(EventType.ON_RIGHT);
            actionEvent.setEventType(EventType.ON_RIGHT);
            
            // set keychar which should be used when handling scroll key.
            int[] useKeys = onRightKey;
            if(action != null){
                int[] setKeys = action.getActionKey();
                if(setKeys != null){
                    useKeys = setKeys;
                }
            }

            boolean eventChecked = false;
            
            // handling scroll right key
            for(int i = 0; i < useKeys.length ; i++){
                if(keyChar == useKeys[i]){
                    // The limit comes from the focused row's part count, so scrolling stops at its
                    // last part; shorter rows show an empty string past their end.
                    if(columnOffset<lineCounts[focusIndex % viewableItemNum]-1) {
                        columnOffset++;
                        refreshColumn();
                    }
                    if(action != null){
                        actionEvent.setSource(this);
                        action.dispatch(actionEvent);
                    }
                    eventChecked = true;
                    break;
                }
            }
    
            if(eventChecked){
                // stop processing because actionEvent is checked.
                this.repaint();
                return;
            }
            
        }   // for right
    }

    /**
     * {@inheritDoc}
     */
    public void setItems(List items) {
        // Only the list and indexes are reset; labels are rebuilt by create(), so items set later
        // are not shown until it runs again.
        this.items = items;
        focusIndex = 0;
        topIndex = 0;
    }

    /**
     * {@inheritDoc}
     */
    public Map getItem(String id){
        for(int i = 0 ; i < items.size() ; i++){
            Map item = (Map)items.get(i);
            Object itemId = item.get(AttributesConstant.ATTR_ID);
            // The id is compared with equals on the argument, so a null id throws rather than
            // matching.
            if(id.equals(itemId)){
                return item;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public List getSelectedItems() {
        List selectedItems = new ArrayList();
        for(int i = 0 ; i < items.size() ; i++){
            Map item = (Map)items.get(i);
            Object selected = item.get(AttributesConstant.ATTR_SELECTED);
            if(Boolean.TRUE.toString().equals(selected)){
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * {@inheritDoc}
     */
    public List getAllItems(){
        return this.items;
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeItem(String id){
        for(int i = 0 ; i < items.size() ; i++){
            Map item = (Map)items.get(i);
            Object itemId = item.get(AttributesConstant.ATTR_ID);
            if(id.equals(itemId)){
                // The indexes and labels are not adjusted here, so the focus may point past the
                // shortened list.
                items.remove(i);
                return;
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeAllItems() {
        items.clear();
    }
    
    public void setPageLabelRect(Rect pageLabelRect) {
        this.pageLabelRect = pageLabelRect;
    }
}
