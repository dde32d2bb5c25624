/*
 * Keeps the items of one cache page in insertion order, together with a page number. add skips any
 * item already present by equals, so the Vector never holds the same item twice. Removal goes by
 * equals as well, and getAllItem returns a snapshot array. The page number is a plain int field
 * that is parsed out of incoming attribute maps and returned as a decimal string through
 * getAttribute and getUIPartsState.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Map;
import java.util.Vector;

import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * UIPartsCachePageの実装クラス<br>
 *
 */
public class UIPartsCachePageImpl extends UIPartsImpl implements UIPartsCachePage {

    /**
     * Attribute key whose value is served from the pageNumber field instead of the superclass
     * attributes.
     */
    public static final String ATTR_PAGE_NUMBER = AttributesConstant.ATTR_PAGE_NUMBER;

    // ページ番号
    private int pageNumber;

    // ページに属する項目
    private Vector items = new Vector();

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#getPageNumber()
     */
    public int getPageNumber() {
        return this.pageNumber;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#setPageNumber(int)
     */
    public void setPageNumber(int number) {
        this.pageNumber = number;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#add(jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl)
     */
    public void add(UIPartsCacheItemImpl item) {
        // まだ追加されていないときだけアイテムを追加する
        if (!items.contains(item)) {
            // Vector.contains uses equals, so an item equal to one already present is silently
            // ignored.
            items.add(item);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#remove(jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl)
     */
    public void remove(UIPartsCacheItemImpl item) {
        // 該当するアイテムを削除する
        items.remove(item);
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#get(int)
     */
    public UIPartsCacheItemImpl get(int index) {
        // 指定されたインデックスが存在しない場合はnullを返却する
        if (index > items.size() - 1) {
            // Any index at or past the size returns null, e.g. with 3 items get(3) gives null
            // instead of throwing.
            return null;
        }
        // 存在する場合は該当するアイテムを返す
        return (UIPartsCacheItemImpl) items.get(index);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#addItems(UIPartsCacheItemImpl[])
     */
    public void addItems(UIPartsCacheItemImpl[] itms) {
        for (int i = 0; i < itms.length; i++) {
            // Each element goes through add, so duplicates inside the array are also skipped.
            this.add(itms[i]);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#getAllItem()
     */
    public UIPartsCacheItemImpl[] getAllItem() {
        // 全てのアイテムを配列で確保する
        UIPartsCacheItemImpl[] allItems = new UIPartsCacheItemImpl[items.size()];
        // The returned array is a new copy; changing it does not change the page.
        items.copyInto(allItems);

        return allItems;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#getItemCount()
     */
    public int getItemCount() {
        // Counts distinct items only, because add never stores a duplicate.
        return items.size();
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#getSelectedItems()
     */
    public UIPartsCacheItemImpl[] getSelectedItems() {
        return null;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#removeAllItem()
     */
    public void removeAllItem() {
        // 全てのアイテムを削除する
        items.removeAllElements();
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#getAttribute(java.lang.String)
     */
    public String getAttribute(String key) {
        if (key.equals(ATTR_PAGE_NUMBER)) {
            // Read from the field, e.g. page 2 gives "2".
            return String.valueOf(getPageNumber());
        }
        return super.getAttribute(key);
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage#setAttributes(java.util.Map)
     */
    public void setAttributes(Map attr) throws UIPartsException {

        attr = PartsUtil.trimAttributeMap(attr);

        //フィールドに値をセットする
        if (attr.containsKey(ATTR_PAGE_NUMBER)) {
            try {
                // A missing, non-numeric or non-string value such as "abc" fails here and is
                // rethrown as BAD_PARAMETER with the cause attached.
                setPageNumber(Integer.parseInt((String) attr.get(ATTR_PAGE_NUMBER)));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PAGE_NUMBER is wrong.");
            }
            // Removed before the superclass call so the number is kept only in the field, where
            // getAttribute reads it.
            attr.remove(ATTR_PAGE_NUMBER);
        }
        super.setAttributes(attr);
    }

    public UIPartsState getUIPartsState() {
        UIPartsState state = super.getUIPartsState();
        if (state instanceof UIPartsState) {
            UIPartsState ui = state;
            // Adds the page number as a string, on top of whatever the superclass state already
            // holds.
            ui.put(AttributesConstant.ATTR_PAGE_NUMBER, getAttribute(AttributesConstant.ATTR_PAGE_NUMBER));
        }
        return state;
    }

}
