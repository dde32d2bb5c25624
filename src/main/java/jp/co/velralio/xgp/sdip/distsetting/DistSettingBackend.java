/*
 * Stores the distribution settings: an item per record across seven type-keyed data stores, plus
 * the parent/child tree between them. Adding, updating, copying and deleting items all keep that
 * tree symmetric through link/unlink, which rewrite the ParentUUID list of the child and the
 * ChildrenUUID list of the parent. Searches read every schema key of a type per item and test
 * conditions with matches/meets. Deletion is two-step: collectUuids (merged with mergeInto)
 * decides what goes, then deleteItems removes it. Item folders under xgp.dataPath can be zipped
 * with createZip and restored with updateWithZip, which reloads the stores afterwards.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.co.velralio.xgp.common.datastore.DataStore;
import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.datastore.DataWithAttachedFilesStore;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

/**
 * The distribution settings store that {@link DistSettingImpl} hands every call to.
 * <p>
 * Each item type (Device, Profile, Group, Project, Plugin, System, Auth) lives in the data store
 * of the same id, created from the data store settings file. The tree is kept in each item's
 * own record: the lists ParentUUID and ChildrenUUID. Files of an item are the attached files of
 * its record; short ids are numbered per type in ItemStoreInfo.properties beside the type's
 * records. Locking is done by the caller.
 */
class DistSettingBackend {

    /** The item types, in the order of DistSettingImpl's stores. */
    private static final String[] ITEM_TYPES = { DistSettingConsts.ItemType.DEVICE,
            DistSettingConsts.ItemType.PROFILE, DistSettingConsts.ItemType.GROUP,
            DistSettingConsts.ItemType.PROJECT, DistSettingConsts.ItemType.PLUGIN,
            DistSettingConsts.ItemType.SYSTEM, DistSettingConsts.ItemType.AUTH };

    /** Prefix of the short ids of Auth items ("at_1", "at_2", ...). */
    private static final String AUTH_SHORT_ID_PREFIX = "at_";

    /**
     * Kept for the whole-store recover and reload calls after the constructor has built the
     * stores.
     */
    private final DataStoreManager dsManager;

    /** item type -> DataStore */
    private final Map stores = new HashMap();

    /**
     * @param dataStoragePath the data store settings file (ds.xml)
     * @param dsManager the manager that creates and keeps the stores
     */
    DistSettingBackend(String dataStoragePath, DataStoreManager dsManager) {
        this.dsManager = dsManager;
        // Each created store is keyed by its own store id. A type with no store aborts
        // construction, so getStore never fails later for any of the seven types.
        List created = dsManager.createDataStores(dataStoragePath);
        for (Iterator it = created.iterator(); it.hasNext();) {
            DataStore store = (DataStore) it.next();
            stores.put(store.getDataStoreId(), store);
        }
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            if (!stores.containsKey(ITEM_TYPES[i])) {
                throw new RuntimeException("No data store for item type " + ITEM_TYPES[i]
                        + " in " + dataStoragePath);
            }
        }
    }

    // ------------------------------------------------------------------ items

    void addItem(Item item, String parentUUID) throws DistSettingException {
        // Rejects a UUID already present in any type's store and a parent that does not exist.
        // Only then does it write the record, its files and its empty links, and finally link it
        // under the parent.
        String uuid = item.getDataID();
        if (exists(uuid)) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_ALREADY_EXIST,
                    "The item already exists: " + uuid);
        }
        if (parentUUID != null && !exists(parentUUID)) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemNotFoundMessage(parentUUID));
        }
        DataStore store = getStore(item.getItemType());
        // A missing short id is numbered per type; for a store without attached files nextShortId
        // gives null and the item keeps none.
        if (item.getShortID() == null) {
            item.setShortID(nextShortId(item.getItemType()));
        }
        // Links may come only from link(). Clearing them here also drops the lists that copyTree's
        // copy carries over from its source.
        item.getParentItemUUID().clear();
        item.getChildrenItemUUID().clear();
        try {
            store.addData(item);
        } catch (DataStoreException e) {
            throw toDistSettingException(e);
        }
        // Files are written after addData, so the record exists under its UUID; their resulting
        // names are then stored with the empty link lists.
        List fileNames = applyFiles(store, item, new ArrayList());
        Map props = new HashMap();
        props.put(DistSettingConsts.Common_Schema.FileNames, fileNames);
        props.put(DistSettingConsts.Common_Schema.ChildrenUUID, new ArrayList());
        props.put(DistSettingConsts.Common_Schema.ParentUUID, new ArrayList());
        updateProps(store, uuid, props);
        // Linking comes last because editLink reads both records through getItem.
        if (parentUUID != null) {
            link(parentUUID, uuid);
        }
    }

    /**
     * The store is chosen from where the UUID is stored, not from the item's own type. Queued file
     * changes are applied on top of the stored file names.
     */
    void updateItem(Item item) throws DistSettingException {
        String uuid = item.getDataID();
        String type = getItemTypeOf(uuid);
        if (type == null) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemNotFoundMessage(uuid));
        }
        DataStore store = getStore(type);
        List fileNames = applyFiles(store, item, new ArrayList(storedFileNames(store, uuid)));
        try {
            // Only the item's own properties are written; its links stay as stored.
            store.updateData(item);
        } catch (DataStoreException e) {
            throw toDistSettingException(e);
        }
        // Only FileNames is rewritten after updateData, so a stale link list in the passed item
        // does not overwrite the stored tree.
        Map props = new HashMap();
        props.put(DistSettingConsts.Common_Schema.FileNames, fileNames);
        updateProps(store, uuid, props);
    }

    boolean exists(String uuid) {
        return getItemTypeOf(uuid) != null;
    }

    /**
     * Checks the stores in ITEM_TYPES order and returns the first type holding the UUID, or null.
     * This means up to seven exists calls for each lookup made by exists, getItem and the tree
     * code.
     */
    String getItemTypeOf(String uuid) {
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            if (((DataStore) stores.get(ITEM_TYPES[i])).exists(uuid)) {
                return ITEM_TYPES[i];
            }
        }
        return null;
    }

    Item getItem(String uuid) throws DistSettingException {
        String type = getItemTypeOf(uuid);
        // A UUID that is missing and one whose store gives no data both end in ITEM_NOT_EXIST.
        Item item = (type == null) ? null : (Item) getStore(type).getData(uuid);
        if (item == null) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemNotFoundMessage(uuid));
        }
        return item;
    }

    /**
     * Copied into a new list, so the caller's changes do not reach the collection the store
     * returned.
     */
    List getItemList(String itemType) throws DistSettingException {
        return new ArrayList(getStore(itemType).getAllData());
    }

    List getItemUUIDList(String itemType) throws DistSettingException {
        return new ArrayList(getStore(itemType).getAllDataIds());
    }

    // ------------------------------------------------------------------ queries

    List getItemsProps(String itemType, List propKeys, String schema)
            throws DistSettingException {
        // An empty condition map makes matches true for every item, so this returns all items of
        // the type.
        return searchItemsProps(itemType, new HashMap(), propKeys, schema);
    }

    /**
     * Properties of the items of a type that meet every condition. An empty key list gives all
     * properties; the UUID and the short ID are always given. For devices a non-empty schema
     * selects the devices of that device type.
     */
    List searchItemsProps(String itemType, Map conditions, List propKeys, String schema)
            throws DistSettingException {
        // Every schema key of the type is read per item, so a condition can test any property;
        // propKeys only shapes the result.
        DataStore store = getStore(itemType);
        List keys = allKeys(itemType);
        List result = new ArrayList();
        for (Iterator it = getItemUUIDList(itemType).iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            Map props = readProps(store, uuid, keys);
            if (!matches(uuid, props, conditions, true)) {
                continue;
            }
            // The schema filter applies only to devices and only when the schema is non-empty; a
            // device with no DEVICE_TYPE never equals a non-empty schema and is left out.
            if (DistSettingConsts.ItemType.DEVICE.equals(itemType) && schema != null
                    && schema.length() > 0
                    && !schema.equals(props.get(DistSettingConsts.Device_Schema.DEVICE_TYPE))) {
                continue;
            }
            // With no keys asked for, the whole read map is returned, including the UUID that
            // readProps put in.
            if (propKeys.isEmpty()) {
                result.add(props);
            } else {
                // UUID and SHORTID are always present; a requested key the item lacks is left out
                // rather than mapped to null.
                Map selected = new HashMap();
                selected.put(DistSettingConsts.Common_Schema.UUID, uuid);
                selected.put(DistSettingConsts.Common_Schema.SHORTID,
                        props.get(DistSettingConsts.Common_Schema.SHORTID));
                for (Iterator k = propKeys.iterator(); k.hasNext();) {
                    Object key = k.next();
                    if (props.containsKey(key)) {
                        selected.put(key, props.get(key));
                    }
                }
                result.add(selected);
            }
        }
        return result;
    }

    List searchItemUUIDList(String itemType, Map conditions) throws DistSettingException {
        DataStore store = getStore(itemType);
        List keys = allKeys(itemType);
        List result = new ArrayList();
        for (Iterator it = getItemUUIDList(itemType).iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            if (matches(uuid, readProps(store, uuid, keys), conditions, true)) {
                result.add(uuid);
            }
        }
        return result;
    }

    /**
     * An item that gives no data between the id search and getData is skipped instead of failing
     * the search.
     */
    List searchItemList(String itemType, Map conditions) throws DistSettingException {
        List result = new ArrayList();
        for (Iterator it = searchItemUUIDList(itemType, conditions).iterator(); it.hasNext();) {
            Object item = getStore(itemType).getData((String) it.next());
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * @param andOr "or": one condition met by an item is enough; otherwise all must be met
     */
    boolean checkDuplicateItem(String itemType, Map conditions, String andOr)
            throws DistSettingException {
        DataStore store = getStore(itemType);
        List keys = allKeys(itemType);
        // Only "or", in any case, selects any-condition matching; null or any other word means
        // all. For example, conditions {Name:"A", Code:"1"} with "or" find an item whose Name is A
        // and whose Code is 2. With empty conditions the result is true as soon as the type has
        // one item.
        boolean all = !"or".equalsIgnoreCase(andOr);
        for (Iterator it = getItemUUIDList(itemType).iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            if (matches(uuid, readProps(store, uuid, keys), conditions, all)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ tree

    List getChildrenItemUUIDList(String uuid, String childType) throws DistSettingException {
        // Only children stored in childType's store are kept; an unknown type fails in getStore
        // with PARAMETER_ERROR.
        return filterByType(getItem(uuid).getChildrenItemUUID(), childType);
    }

    int getChildrenItemCount(String uuid, String childType) throws DistSettingException {
        return getChildrenItemUUIDList(uuid, childType).size();
    }

    List getParentItemUUIDList(String uuid, String parentType) throws DistSettingException {
        return filterByType(getItem(uuid).getParentItemUUID(), parentType);
    }

    int getParentItemCount(String uuid, String parentType) throws DistSettingException {
        return getParentItemUUIDList(uuid, parentType).size();
    }

    /**
     * Adds the item and its ancestors, nearest first, to the list (each once).
     */
    void collectAncestorUUIDs(String uuid, List ancestors) throws DistSettingException {
        // The contains check ends cycles and shared ancestors. The walk is depth-first, so for A
        // with parents P1 (whose parent is G) and P2 the list becomes [A, P1, G, P2].
        if (uuid == null || ancestors.contains(uuid) || !exists(uuid)) {
            return;
        }
        ancestors.add(uuid);
        for (Iterator it = getItem(uuid).getParentItemUUID().iterator(); it.hasNext();) {
            collectAncestorUUIDs((String) it.next(), ancestors);
        }
    }

    /**
     * Every descendant of the item, by item type (type -> list of UUIDs); the item itself is not
     * in it.
     */
    Map getPosterityOfItem(String uuid) throws DistSettingException {
        // The start item is put in seen first, so a cycle that leads back to it never adds it to
        // the result.
        Map result = new HashMap();
        List seen = new ArrayList();
        seen.add(uuid);
        collectPosterity(uuid, result, seen);
        return result;
    }

    /**
     * Only the target and the current parent link are checked. A fromUUID that is listed as parent
     * but has no record fails inside unlink with ITEM_NOT_EXIST. If toUUID is already a parent,
     * link adds no second entry.
     */
    void moveItem(String uuid, String fromUUID, String toUUID) throws DistSettingException {
        if (!exists(toUUID)) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemNotFoundMessage(toUUID));
        }
        if (!getItem(uuid).getParentItemUUID().contains(fromUUID)) {
            throw new DistSettingException(DistSettingExceptionType.PARAMETER_ERROR,
                    "The item " + uuid + " is not a child of " + fromUUID);
        }
        unlink(fromUUID, uuid);
        link(toUUID, uuid);
    }

    /**
     * Copies an item under another parent. DEEP copies the item and all its descendants, SHALLOW
     * copies the item alone, LINK adds the item itself under the parent.
     *
     * @return the UUID of the item now under the parent
     */
    String copyItem(String uuid, String targetParentUUID, String copyMode)
            throws DistSettingException {
        if (!exists(targetParentUUID)) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemNotFoundMessage(targetParentUUID));
        }
        // LINK creates no record: getItem only checks that the source exists, and the same item
        // then has one more parent.
        if (DistSettingConsts.CopyMode.LINK.equals(copyMode)) {
            getItem(uuid);
            link(targetParentUUID, uuid);
            return uuid;
        }
        if (DistSettingConsts.CopyMode.DEEP.equals(copyMode)) {
            return copyTree(uuid, targetParentUUID, true);
        }
        if (DistSettingConsts.CopyMode.SHALLOW.equals(copyMode)) {
            return copyTree(uuid, targetParentUUID, false);
        }
        // Reached for null and any unknown mode, but only after the target parent was found.
        throw new DistSettingException(DistSettingExceptionType.PARAMETER_ERROR,
                "Unknown copy mode: " + copyMode);
    }

    /**
     * The items a delete of targetUUID removes, by type: the item and every descendant that has
     * no parent outside what is removed. With removeShared false a descendant shared with another
     * parent is kept; with true it is removed too. A target that does not exist is added to
     * failTargetUUIDs and gives an empty map.
     */
    Map collectUuids(String targetUUID, String parentUUID, boolean removeShared,
            List failTargetUUIDs) throws DistSettingException {
        Map result = new HashMap();
        // A null or unknown target is reported through failTargetUUIDs instead of an exception, so
        // a caller can go on with other targets.
        if (targetUUID == null || !exists(targetUUID)) {
            failTargetUUIDs.add(targetUUID);
            return result;
        }
        List removed = new ArrayList();
        removed.add(targetUUID);
        // Passes over the whole list repeat until one adds nothing, so a child is reconsidered
        // after more of its parents have joined. For example, with removeShared false, T's child S
        // that also sits under an outside X is kept, while a child only under T goes.
        boolean added = true;
        while (added) {
            added = false;
            for (int i = 0; i < removed.size(); i++) {
                for (Iterator it = getItem((String) removed.get(i)).getChildrenItemUUID().iterator(); it.hasNext();) {
                    String child = (String) it.next();
                    if (removed.contains(child) || !exists(child)) {
                        continue;
                    }
                    // With removeShared true every reachable existing child is taken; otherwise
                    // all of the child's parents must already be in the list.
                    if (removeShared || removed.containsAll(getItem(child).getParentItemUUID())) {
                        removed.add(child);
                        added = true;
                    }
                }
            }
        }
        for (Iterator it = removed.iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            addTo(result, getItemTypeOf(uuid), uuid);
        }
        return result;
    }

    /**
     * Adds the UUIDs of src to dst, type by type, each once.
     */
    static void mergeInto(Map dst, Map src) {
        // addTo skips UUIDs already listed, so merging overlapping results gives each UUID once
        // per type.
        for (Iterator it = src.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            for (Iterator u = ((Collection) entry.getValue()).iterator(); u.hasNext();) {
                addTo(dst, entry.getKey(), u.next());
            }
        }
    }

    /**
     * Removes the items (type -> UUIDs) and their links from the items that stay.
     *
     * @throws DistSettingException ITEM_NOT_EXIST listing the items that were not found
     */
    void deleteItems(Map uuidsByType) throws DistSettingException {
        // Links between two items that are both being removed are left alone, since both records
        // go. Only links to surviving items are unlinked.
        List all = new ArrayList();
        for (Iterator it = uuidsByType.values().iterator(); it.hasNext();) {
            all.addAll((Collection) it.next());
        }
        List missing = new ArrayList();
        for (Iterator it = all.iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            String type = getItemTypeOf(uuid);
            if (type == null) {
                // A missing UUID does not stop the others; all of them are reported together after
                // the rest are deleted.
                missing.add(uuid);
                continue;
            }
            Item item = getItem(uuid);
            // The lists are copied before looping so that unlink rewriting the links during the
            // loop does not disturb the iteration.
            for (Iterator p = new ArrayList(item.getParentItemUUID()).iterator(); p.hasNext();) {
                String parent = (String) p.next();
                if (!all.contains(parent) && exists(parent)) {
                    unlink(parent, uuid);
                }
            }
            for (Iterator c = new ArrayList(item.getChildrenItemUUID()).iterator(); c.hasNext();) {
                String child = (String) c.next();
                if (!all.contains(child) && exists(child)) {
                    unlink(uuid, child);
                }
            }
            // A store failure stops at once; items handled earlier in the loop stay deleted.
            try {
                getStore(type).removeData(uuid);
            } catch (DataStoreException e) {
                throw toDistSettingException(e);
            }
        }
        if (!missing.isEmpty()) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemListNotFoundMessage(missing), missing);
        }
    }

    // ------------------------------------------------------------------ files, zip, recovery

    /**
     * The folder of the item, relative to xgp.dataPath (as DistSettingUtil zips it).
     */
    String getItemPath(String itemType, String uuid) throws DistSettingException {
        DataStore store = getStore(itemType);
        if (!store.exists(uuid)) {
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST,
                    ErrorMessages.buildItemByUuidNotFoundMessage(itemType, uuid));
        }
        String folder = itemFolder(store, uuid);
        String root = new File(java.lang.System.getProperty("xgp.dataPath")).getAbsolutePath();
        String abs = new File(folder).getAbsolutePath();
        // The path is relative only when the folder lies under the data root: with root /data and
        // folder /data/Device/abc the result is Device/abc, the +1 dropping the separator.
        // Otherwise it stays absolute.
        if (abs.startsWith(root + File.separator)) {
            return abs.substring(root.length() + 1);
        }
        return abs;
    }

    /**
     * Zips the folders of the item and its descendants, with entry names relative to
     * xgp.dataPath, into workPath/UUID.zip.
     *
     * @return the path of the zip
     */
    String createZip(String workPath, String uuid) throws DistSettingException {
        Map items = getPosterityOfItem(uuid);
        // The item itself is added to its descendants, so its own folder is zipped too; item order
        // follows the HashMap.
        addTo(items, getItemTypeOf(uuid), uuid);
        File root = new File(java.lang.System.getProperty("xgp.dataPath"));
        File zip = new File(workPath, uuid + ".zip");
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String type = (String) entry.getKey();
                for (Iterator u = ((List) entry.getValue()).iterator(); u.hasNext();) {
                    String path = getItemPath(type, (String) u.next());
                    // Entry names use '/' whatever the platform separator, as zip entries expect.
                    zipFolder(out, new File(root, path), path.replace(File.separatorChar, '/'));
                }
            }
        } catch (IOException e) {
            throw new DistSettingException(DistSettingExceptionType.IO_EXCEPTION, e.getMessage());
        } finally {
            close(out);
        }
        return zip.getAbsolutePath();
    }

    /**
     * Extracts a zip made by createZip under xgp.dataPath and reloads the stores.
     */
    boolean updateWithZip(String zipFilePath) throws DistSettingException {
        File root = new File(java.lang.System.getProperty("xgp.dataPath"));
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // Each entry must resolve inside the data folder. For example, "../x" is refused
                // with PARAMETER_ERROR, and entries before it stay extracted.
                if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    throw new DistSettingException(DistSettingExceptionType.PARAMETER_ERROR,
                            "Entry outside the data folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry may come without its folder
                // entry.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream reports end of data at the end of the current entry, so copy
                    // stops there and the stream stays open for the next entry.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            throw new DistSettingException(DistSettingExceptionType.IO_EXCEPTION, e.getMessage());
        } finally {
            close(in);
        }
        // The stores are reloaded only after every entry is written, so they read the extracted
        // files.
        reloadAll();
        return true;
    }

    /**
     * Recovers the store of the given item type (as DistSettingUtil passes it) from its backup;
     * any other argument recovers every store.
     */
    void recover(String itemType) throws DistSettingException {
        // A null or unknown type falls through to recovering every store.
        DataStore store = (DataStore) stores.get(itemType);
        if (store != null) {
            store.recover();
        } else {
            dsManager.recover();
        }
    }

    void recoverAll() throws DistSettingException {
        dsManager.recover();
    }

    void reloadAll() throws DistSettingException {
        dsManager.reload();
    }

    // ------------------------------------------------------------------ helpers

    private DataStore getStore(String itemType) throws DistSettingException {
        DataStore store = (DataStore) stores.get(itemType);
        if (store == null) {
            throw new DistSettingException(DistSettingExceptionType.PARAMETER_ERROR,
                    ErrorMessages.buildWrongItemTypeMessage(itemType));
        }
        return store;
    }

    private static List allKeys(String itemType) {
        // Common keys minus TargetUUID, plus the type's schema keys. Profiles also get the two
        // next-document keys added one by one, and an unknown type gets the common keys only.
        List keys = new ArrayList(DistSettingConsts.Common_Schema.getKeys());
        keys.remove(DistSettingConsts.Common_Schema.TargetUUID);
        if (DistSettingConsts.ItemType.DEVICE.equals(itemType)) {
            keys.addAll(DistSettingConsts.Device_Schema.getKeys());
        } else if (DistSettingConsts.ItemType.PROFILE.equals(itemType)) {
            keys.addAll(DistSettingConsts.Profile_Schema.getKeys());
            keys.add(DistSettingConsts.Profile_Schema.NEXT_DOCUMENT_TIME);
            keys.add(DistSettingConsts.Profile_Schema.PROCESSING_IF_NEXT_DOCUMENT_TIMEOUT);
        } else if (DistSettingConsts.ItemType.GROUP.equals(itemType)) {
            keys.addAll(DistSettingConsts.Group_Schema.getKeys());
        } else if (DistSettingConsts.ItemType.PROJECT.equals(itemType)) {
            keys.addAll(DistSettingConsts.Project_Schema.getKeys());
        } else if (DistSettingConsts.ItemType.PLUGIN.equals(itemType)) {
            keys.addAll(DistSettingConsts.Plugin_Schema.getKeys());
        } else if (DistSettingConsts.ItemType.SYSTEM.equals(itemType)) {
            keys.addAll(DistSettingConsts.System_Schema.getKeys());
        } else if (DistSettingConsts.ItemType.AUTH.equals(itemType)) {
            keys.addAll(DistSettingConsts.Auth_Schema.getKeys());
        }
        return keys;
    }

    private static Map readProps(DataStore store, String uuid, List keys)
            throws DistSettingException {
        Map props;
        try {
            // LinkedHashMap keeps the order the store gave; UUID is added so conditions and
            // results can use it like a stored property.
            props = new LinkedHashMap(store.getDataProps(uuid, keys));
        } catch (DataStoreException e) {
            throw toDistSettingException(e);
        }
        props.put(DistSettingConsts.Common_Schema.UUID, uuid);
        return props;
    }

    /**
     * A condition is met when the property equals its value. A list value is met by any of its
     * elements; a property that is a map (names by language) or a list is met when it holds the
     * value.
     */
    private static boolean matches(String uuid, Map props, Map conditions, boolean all) {
        // No conditions means a match in both modes.
        if (conditions.isEmpty()) {
            return true;
        }
        for (Iterator it = conditions.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            boolean met = meets(props.get(entry.getKey()), entry.getValue());
            if (met && !all) {
                return true;
            }
            if (!met && all) {
                return false;
            }
        }
        // Reached only when no condition ended the loop early: in all-mode every condition was met
        // (true), in any-mode none was (false).
        return all;
    }

    private static boolean meets(Object prop, Object value) {
        // A collection value is met by any element: the value ["A","B"] meets the property "B".
        if (value instanceof Collection) {
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                if (meets(prop, it.next())) {
                    return true;
                }
            }
            return false;
        }
        if (prop instanceof Map) {
            return ((Map) prop).containsValue(value);
        }
        if (prop instanceof Collection) {
            return ((Collection) prop).contains(value);
        }
        // Scalars compare by toString, so Integer 5 meets "5". A null property meets only a null
        // value.
        return prop == null ? value == null : value != null && prop.toString().equals(value.toString());
    }

    /**
     * Keeps the input order and drops UUIDs not stored in that type's store.
     */
    private List filterByType(List uuids, String itemType) throws DistSettingException {
        DataStore store = getStore(itemType);
        List result = new ArrayList();
        for (Iterator it = uuids.iterator(); it.hasNext();) {
            String uuid = (String) it.next();
            if (store.exists(uuid)) {
                result.add(uuid);
            }
        }
        return result;
    }

    private void collectPosterity(String uuid, Map result, List seen) throws DistSettingException {
        for (Iterator it = getItem(uuid).getChildrenItemUUID().iterator(); it.hasNext();) {
            String child = (String) it.next();
            if (seen.contains(child) || !exists(child)) {
                continue;
            }
            seen.add(child);
            addTo(result, getItemTypeOf(child), child);
            collectPosterity(child, result, seen);
        }
    }

    /**
     * The duplicate check is a linear contains, so each list holds a UUID once.
     */
    private static void addTo(Map map, Object type, Object uuid) {
        List list = (List) map.get(type);
        if (list == null) {
            list = new ArrayList();
            map.put(type, list);
        }
        if (!list.contains(uuid)) {
            list.add(uuid);
        }
    }

    /** Records the parent-child link in both items. */
    private void link(String parentUUID, String childUUID) throws DistSettingException {
        // Parent side first, then child side; if the second write fails, the first stays written.
        editLink(parentUUID, DistSettingConsts.Common_Schema.ChildrenUUID, childUUID, true);
        editLink(childUUID, DistSettingConsts.Common_Schema.ParentUUID, parentUUID, true);
    }

    private void unlink(String parentUUID, String childUUID) throws DistSettingException {
        editLink(parentUUID, DistSettingConsts.Common_Schema.ChildrenUUID, childUUID, false);
        editLink(childUUID, DistSettingConsts.Common_Schema.ParentUUID, parentUUID, false);
    }

    /**
     * Works on a copy of the current list, then writes only that key. Adding a UUID already
     * present still rewrites the unchanged list, and removing takes out its first occurrence.
     */
    private void editLink(String uuid, String key, String other, boolean add)
            throws DistSettingException {
        Item item = getItem(uuid);
        List list = new ArrayList(DistSettingConsts.Common_Schema.ChildrenUUID.equals(key)
                ? item.getChildrenItemUUID() : item.getParentItemUUID());
        if (add && !list.contains(other)) {
            list.add(other);
        } else if (!add) {
            list.remove(other);
        }
        Map props = new HashMap();
        props.put(key, list);
        updateProps(getStore(item.getItemType()), uuid, props);
    }

    private static void updateProps(DataStore store, String uuid, Map props)
            throws DistSettingException {
        try {
            store.updateData(uuid, props);
        } catch (DataStoreException e) {
            throw toDistSettingException(e);
        }
    }

    /**
     * The second getData gives the record that becomes the copy while source keeps the original's
     * links and file names. With a new UUID, no short id and empty file queues, addItem stores it
     * unlinked, numbers it, writes no files and links it under the parent.
     */
    private String copyTree(String uuid, String parentUUID, boolean deep)
            throws DistSettingException {
        Item source = getItem(uuid);
        DataStore store = getStore(source.getItemType());
        Item copy = (Item) store.getData(uuid);
        copy._UUID = BaseDataFactory.generateUUID();
        copy.setShortID(null);
        copy.getFileStreamToBeUpdated().clear();
        copy.getFileStreamToBeDeleted().clear();
        addItem(copy, parentUUID);
        // The source's attached folder is copied under the new UUID, and its file names are then
        // written to the copy, because addItem stored an empty list.
        if (store instanceof DataWithAttachedFilesStore && !source.getFileNameList().isEmpty()) {
            DataWithAttachedFilesStore files = (DataWithAttachedFilesStore) store;
            try {
                files.copyAttachedFilesFolder(copy.getDataID(),
                        files.getAttachedFilesFolderPath(uuid), true, false);
            } catch (DataStoreException e) {
                throw toDistSettingException(e);
            }
            Map props = new HashMap();
            props.put(DistSettingConsts.Common_Schema.FileNames,
                    new ArrayList(source.getFileNameList()));
            updateProps(store, copy.getDataID(), props);
        }
        // Each existing child is copied recursively under the new copy. The copied children get
        // only that parent, not the source child's other parents.
        if (deep) {
            for (Iterator it = source.getChildrenItemUUID().iterator(); it.hasNext();) {
                String child = (String) it.next();
                if (exists(child)) {
                    copyTree(child, copy.getDataID(), true);
                }
            }
        }
        return copy.getDataID();
    }

    /**
     * Saves the item's queued file streams and deletes its queued file names.
     *
     * @return the item's file names afterwards
     */
    private static List applyFiles(DataStore store, Item item, List fileNames)
            throws DistSettingException {
        // Deletes run before saves, so a name both deleted and updated ends up saved and listed.
        // For example, names [a,b] with delete [a] and update {b,c} give [b,c]. The passed list is
        // changed in place and returned.
        Map toUpdate = item.getFileStreamToBeUpdated();
        List toDelete = item.getFileStreamToBeDeleted();
        // With nothing queued, the given list comes back unchanged and the item's own file list is
        // not touched.
        if (toUpdate.isEmpty() && toDelete.isEmpty()) {
            return fileNames;
        }
        // Pending file work on a store without attached files is refused with
        // OPERATE_ITEM_INFO_FAILED.
        if (!(store instanceof DataWithAttachedFilesStore)) {
            throw new DistSettingException(DistSettingExceptionType.OPERATE_ITEM_INFO_FAILED,
                    "The store of " + item.getItemType() + " keeps no files");
        }
        DataWithAttachedFilesStore files = (DataWithAttachedFilesStore) store;
        try {
            for (Iterator it = toDelete.iterator(); it.hasNext();) {
                String name = (String) it.next();
                files.removeAttahcedFile(item.getDataID(), name);
                fileNames.remove(name);
            }
            for (Iterator it = toUpdate.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                files.saveAttachedFileStream(item.getDataID(), (InputStream) entry.getValue(), name);
                if (!fileNames.contains(name)) {
                    fileNames.add(name);
                }
            }
        } catch (DataStoreException e) {
            throw toDistSettingException(e);
        }
        // The queues are emptied after success, so storing the same item object again does not
        // repeat the file work.
        toUpdate.clear();
        toDelete.clear();
        item.setFileNameList(fileNames);
        return fileNames;
    }

    private static List storedFileNames(DataStore store, String uuid) throws DistSettingException {
        List keys = new ArrayList();
        keys.add(DistSettingConsts.Common_Schema.FileNames);
        Object names = readProps(store, uuid, keys).get(DistSettingConsts.Common_Schema.FileNames);
        // Anything stored other than a list is treated as no files.
        return names instanceof List ? (List) names : new ArrayList();
    }

    private static String itemFolder(DataStore store, String uuid) throws DistSettingException {
        if (store instanceof DataWithAttachedFilesStore) {
            try {
                return ((DataWithAttachedFilesStore) store).getAttachedFilesFolderPath(uuid);
            } catch (DataStoreException e) {
                throw toDistSettingException(e);
            }
        }
        throw new DistSettingException(DistSettingExceptionType.OPERATE_ITEM_INFO_FAILED,
                "The store " + store.getDataStoreId() + " keeps no item folders");
    }

    /**
     * Next short id of the type, counted in ItemStoreInfo.properties (NextShortId) in the type's
     * folder.
     */
    private String nextShortId(String itemType) throws DistSettingException {
        DataStore store = getStore(itemType);
        // Stores without attached files have no counter file, so their items get a null short id.
        if (!(store instanceof DataWithAttachedFilesStore)) {
            return null;
        }
        File folder = new File(((DataWithAttachedFilesStore) store).getAttachedFilesCommonFolderPath());
        // The folder is created so the first number of a fresh store can be written.
        folder.mkdirs();
        File file = new File(folder, DistSettingConsts.ItemStoreInfo.ITEM_STORE_INFO_FILE);
        Properties properties = new Properties();
        try {
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
            // The counter is read, the following value written, and the read value returned. For
            // example, a file holding 7 gives "7" (or "at_7" for Auth) and stores 8. A missing
            // file starts at 1, and SHORT_ID_MAX_VALUE wraps back to 1.
            long next = Long.parseLong(properties.getProperty(
                    DistSettingConsts.ItemStoreInfo.NEXT_SHORT_ID, "1"));
            long following = (next == DistSettingConsts.ItemStoreInfo.SHORT_ID_MAX_VALUE) ? 1 : next + 1;
            properties.setProperty(DistSettingConsts.ItemStoreInfo.NEXT_SHORT_ID, String.valueOf(following));
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, "");
            } finally {
                out.close();
            }
            String prefix = DistSettingConsts.ItemType.AUTH.equals(itemType) ? AUTH_SHORT_ID_PREFIX : "";
            return prefix + next;
        } catch (IOException e) {
            throw new DistSettingException(DistSettingExceptionType.IO_EXCEPTION, e.getMessage());
        } catch (NumberFormatException e) {
            throw new DistSettingException(DistSettingExceptionType.OPERATE_ITEM_INFO_FAILED,
                    "Bad short id counter in " + file + ": " + e.getMessage());
        }
    }

    private static void zipFolder(ZipOutputStream out, File folder, String name) throws IOException {
        File[] children = folder.listFiles();
        // The folder entry is written even when listFiles gives null, so every zipped item yields
        // at least its folder entry.
        out.putNextEntry(new ZipEntry(name + "/"));
        out.closeEntry();
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            String childName = name + "/" + children[i].getName();
            if (children[i].isDirectory()) {
                zipFolder(out, children[i], childName);
                continue;
            }
            out.putNextEntry(new ZipEntry(childName));
            InputStream in = new FileInputStream(children[i]);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read reports -1.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Close failures are only printed, so a close in a finally block does not replace the
     * exception that got there first.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the message survives: every store failure becomes UNKNOWN_DATASTORE_EXCEPTION.
     */
    private static DistSettingException toDistSettingException(DataStoreException e) {
        return new DistSettingException(DistSettingExceptionType.UNKNOWN_DATASTORE_EXCEPTION,
                e.getMessage());
    }
}
