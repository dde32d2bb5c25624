/*
 * Converts BackupData objects to and from the datastore's ElemSet form for AbstractDataFactory.
 * collectDataInfo turns each property entry of a BackupData into one Elem keyed by the property
 * name. restoreData reads those Elems back and rebuilds a BackupData, so properties such as
 * DataInfo and BackupTime come back under the same keys.
 */
package jp.co.velralio.xgp.common.maintenance.framework.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.AbstractDataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

/**
 * BackupDataFactory class is responsible for creating BackupData Object.
 */
public class BackupDataFactory extends AbstractDataFactory {

    /**
     * Implement the method of AbstractDataFactory class for the BackupData.
     * Filter the property of BackupData and add it to the ElemSet.
     */
    public ElemSet collectDataInfo(Data data) {
        // Any Data that is not a BackupData fails here with a ClassCastException.
        BackupData backupData = (BackupData) data;
        ElemSet info = new ElemSet();

        Map properties = backupData.getAllProperties();
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            try {
                info.addElem(this.collectDataPropertyInfo(key, value));
            } catch (DataStoreException e) {
                // The checked DataStoreException is rethrown unchecked with only its message, so
                // its type and stack trace are not carried along.
                throw new RuntimeException(e.getMessage());
            }
        }
        return info;
    }

    /**
     * Implement restoreData method of AbstractDataFactory class for
     * BackupData.
     */
    public Data restoreData(ElemSet info) {
        // Restore dataId info.
        String dataId = (String) this.restoreDataProperty(info
                .getElem(BackupDataConst.TAG_DATA_ID));
        // Without a DataID Elem, nothing is rebuilt and the caller gets null.
        if (dataId == null) {
            return null;
        }

        // Create BackupData.
        BackupData data;
        String attachmentPath = (String) this.restoreDataProperty(info
                .getElem(BackupDataConst.TAG_ATTACHED_FILES_FOLDERPATH));
        // The two-argument constructor is used only when an attachment folder path was stored.
        if (attachmentPath != null) {
            data = new BackupData(dataId, attachmentPath);
        } else {
            data = new BackupData(dataId);
        }

        // Restore all properties into BackupData.
        Map properties = new HashMap();

        // The constructor's map is then replaced by one built from every Elem. The id and path set
        // above survive only because they are among those Elems, and keys outside BackupDataConst
        // are kept as well.
        for (Iterator it = info.iterator(); it.hasNext();) {
            Elem elem = (Elem) it.next();
            Object propValue = this.restoreDataProperty(elem);
            properties.put(elem.getKey(), propValue);
        }
        data.setAllProperties(properties);
        return data;
    }
}
