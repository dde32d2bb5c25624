package jp.co.velralio.xgp.common.datastore.datafactory;

import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;

/**
 * 保存データオブジェクトの登録ファイル情報によるインスタンス生成を行うファクトリーインターフェース.<br>
 * <br>
 */
public interface DataFactory {

    /**
     * ElemSetからデータオブジェクトを復元する.<br>
     * <br>
     * @param dataObjectInfo データオブジェクト設定情報(ElemSet)
     * @return データオブジェクト
     */
    Data restoreData(ElemSet dataObjectInfo);
    
    /** 
     * データオブジェクトの情報を収集する.<br>
     * <br>
     * @param data データオブジェクト
     * @return データオブジェクト設定情報(ElemSet)
     */
    ElemSet collectDataInfo(Data data);
    
    /**
     * ElemからDataのプロパティーを復元する.<br>
     * <br>
     * @param elem データプロパティ(Elem)
     * @return データプロパティ(オブジェクト)
     */
    Object restoreDataProperty(Elem elem);

    /**
     * Dataのプロパティーの情報をElemに収集する.<br>
     * <br>
     * @param key プロパティキー
     * @param elem データプロパティ(オブジェクト)
     * @return データプロパティ(Elem)
     */
    Elem collectDataPropertyInfo(String key, Object elem);

}
