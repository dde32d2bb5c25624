/*
 * Converts distribution-setting items to and from the datastore's element sets, and handles the
 * properties every Item shares so subclasses only add their own. To save, a property map goes to
 * formatDataElemSetForSave, which turns each entry into an Elem through collectDataPropertyInfo;
 * subclasses then merge their extra set into the common one with mergeElemSet. To restore,
 * formatDataElemSetForRestore rebuilds a key-to-value map, and the subclass builds the item and
 * passes it to restoreData with that map. One UUIDGenerator, created when the class loads, serves
 * all factories through generateUUID.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.AttachedFilesHandler;
import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.AbstractDataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

import org.safehaus.uuid.UUIDGenerator;

/**
 * アイテムのベースとなるデータファクトリです。
 * @see Data 
 */
abstract class BaseDataFactory extends AbstractDataFactory {
    private static UUIDGenerator uuidGenerator = null;
    static {
        // Obtained in the static initializer, so the generator exists before any generateUUID
        // call.
        uuidGenerator = UUIDGenerator.getInstance();
    }

    /**
     * Writes the five properties common to every item. data must be an Item, or the casts below
     * throw ClassCastException. The UUID comes from the datastore ID, not from a field of Item.
     */
    public ElemSet collectDataInfo(Data data) {
        Map map = new HashMap();
        map.put(DistSettingConsts.Common_Schema.UUID, data.getDataID());
        map.put(DistSettingConsts.Common_Schema.SHORTID, ((Item) data)
                .getShortID());
        map.put(DistSettingConsts.Common_Schema.FileNames, ((Item) data)
                .getFileNameList());
        map.put(DistSettingConsts.Common_Schema.Version, ((Item) data)
                .getVersion());
        // Boxed explicitly so the map holds a Boolean, which restoreData casts back.
        map
                .put(DistSettingConsts.Common_Schema.IsTemporary, (((Item) data)
                        .getIsTemporary() ? Boolean.TRUE : Boolean.FALSE));

        return formatDataElemSetForSave(map);
    }

    /**
     * アイテムの共通プロパティをマップから復元します。
     * @param item - Item cleinItem = 既存のItem 或は新規のItem
     * @param map - マップ　復元データが含まれています
     */
    public void restoreData(Item item, Map map) {
        item.setShortID((String) map
                .get(DistSettingConsts.Common_Schema.SHORTID));
        List parentUUIDs = (List) map
                .get(DistSettingConsts.Common_Schema.ParentUUID);
        // Absent parent or child lists are skipped. Present ones are fed UUID by UUID through the
        // add methods rather than set as a whole list.
        if (parentUUIDs != null) {
            for (String parentUUID : (List<String>) parentUUIDs) {
                item.addParentItemUUID(parentUUID);
            }
        }

        List childrenUUIDs = (List) map
                .get(DistSettingConsts.Common_Schema.ChildrenUUID);
        if (childrenUUIDs != null) {
            for (String childrenUUID : (List<String>) childrenUUIDs) {
                item.addChildrenItemUUID(childrenUUID);
            }
        }
        item.setFileNameList((List) map
                .get(DistSettingConsts.Common_Schema.FileNames));
        item.setVersion((String) map.get(DistSettingConsts.Common_Schema.Version));

        item.setAttachedFilePath((String) map.get(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH));
        
        Boolean isTemporary = (Boolean) map
                .get(DistSettingConsts.Common_Schema.IsTemporary);
        // Element sets without this key restore as non-temporary instead of passing null on.
        if (isTemporary == null) {
            isTemporary = Boolean.FALSE;
        }
        item.setIsTemporary(isTemporary);
    }

    /**
     * ElemSetを再構築します。
     * @param elemSet1 destination
     * @param elemSet2 source
     * @return 再構築後のElemSet
     */
    public ElemSet mergeElemSet(ElemSet elemSet1, ElemSet elemSet2) {
        // Adds each element of elemSet2 into elemSet1 in place and returns elemSet1 itself. If
        // addElem fails for an element, its exception is printed, that element is left out and the
        // loop goes on.
        List elems = elemSet2.getAllElems();
        for (int j = 0; j < elems.size(); j++) {
            Elem e = (Elem) elems.get(j);
            try {
                elemSet1.addElem(e);
            } catch (DataStoreException e1) {
                e1.printStackTrace();
            }
        }
        return elemSet1;
    }

    /**
     * UUIDを生成します。
     * @return UUID
     */
    protected static String generateUUID() {
        return uuidGenerator.generateRandomBasedUUID().toString();
    }

    /**
     * ElemSetを再構築します。(for save)
     * @param propMap プロパティ名と値のマップ
     * @return 再構築後のElemSet
     */
    protected ElemSet formatDataElemSetForSave(Map propMap) {
        ElemSet set = new ElemSet();
        for (Iterator propIter = propMap.entrySet().iterator(); propIter
                .hasNext();) {
            Map.Entry propEntry = (Map.Entry) propIter.next();
            // HashMap iteration order is unspecified, so elements are not added in insertion
            // order. Every key must be a String for the cast.
            Elem elem = collectDataPropertyInfo((String) propEntry.getKey(),
                    propEntry.getValue());
            try {
                set.addElem(elem);
            } catch (DataStoreException e) {
                e.printStackTrace();
            }
        }

        return set;
    }

    /**
     * エレメントセット情報からデータを構築します。(for restore)
     * @param set エレメントセット
     * @return データマップ
     */
    protected Map formatDataElemSetForRestore(ElemSet set) {
        Map dataMap = new HashMap();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            Elem elem = (Elem) iter.next();
            // Each element's key becomes the map key, and restoreDataProperty turns the element
            // back into its value. A later element with the same key overwrites an earlier one.
            dataMap.put(elem.getKey(), restoreDataProperty(elem));
        }
        return dataMap;
    }
}
