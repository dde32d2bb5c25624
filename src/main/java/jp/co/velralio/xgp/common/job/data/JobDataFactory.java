/*
 * Converts a JobData to and from an ElemSet, the stored form handled through AbstractDataFactory.
 * collectDataInfo turns each map entry into an Elem using collectDataPropertyInfo. restoreData
 * goes the other way with restoreDataProperty and rebuilds the whole property map from the
 * elements.
 */
package jp.co.velralio.xgp.common.job.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.AbstractDataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

/**
 * ファクトリー.<BR>
 *
 */
public class JobDataFactory extends AbstractDataFactory {

    /**
     * Dataクラスの内容を ElemSetクラスのインスタンスに詰めて返す.<BR>
     *
     * @param data Dataクラス
     * @return ElemSet ElemSetクラスのインスタンス
     */
    public ElemSet collectDataInfo(Data data){
        ElemSet elemSet;

        elemSet = new ElemSet();

        // Any Data that is not a JobData throws ClassCastException here.
        JobData jobData = (JobData) data;

        Map properties = jobData.getAllProperties();
        for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entryItem = (Map.Entry) iterator.next();
			String name = (String) entryItem.getKey();
			Object pro = entryItem.getValue();
            try {
				elemSet.addElem(collectDataPropertyInfo(name, pro));
			} catch (DataStoreException e) {
				// Rethrown unchecked with only the message, which stops at the first property that
				// fails to convert.
				throw new RuntimeException(e.getMessage());
			}
		}
        return elemSet;

    }

    /**
     * ElemSetクラスのinstance情報からDataクラスのインスタンスを生成し返す.<BR>
     *
     * @param elemSet ElemSetクラスのインスタンス
     * @return Data Dataクラス
     */
    public Data restoreData(ElemSet elemSet){
        JobData jobData;
        Elem elem ;

        elem = elemSet.getElem(JobDataConst.TAG_DATA_ID);

        // IDがnullの場合はデータ取得できていないので、nullを返す
        String dataId;
        // A missing id returns null instead of throwing, so callers must check for null.
        if ((dataId = (String)restoreDataProperty(elem)) == null) {
            return null;
        }

        String attachedFilesFolderPath;
        if (( attachedFilesFolderPath = (String)restoreDataProperty(
            elemSet.getElem(JobDataConst.TAG_ATTACHED_FILES_FOLDERPATH))
            ) != null) {
        	// The constructor chosen matters only until setAllProperties below replaces the whole
        	// map.
        	jobData = new JobData(dataId, attachedFilesFolderPath);
        } else {
        	jobData = new JobData(dataId);
        }
        
        // 全要素からプロパティを作り直して置き換える
        Map map = new HashMap();
        // Every element goes into the new map, including DataId and keys unknown to JobDataConst,
        // so the id survives the replacement.
        for (Iterator iterator = elemSet.iterator(); iterator.hasNext();) {
            elem = (Elem) iterator.next();
            map.put(elem.getKey() ,restoreDataProperty(elem));
		}
        jobData.setAllProperties(map);

        return jobData;
    } // end of restoreData method

} // end of class
