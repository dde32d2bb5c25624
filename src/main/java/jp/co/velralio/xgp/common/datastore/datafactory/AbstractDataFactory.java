package jp.co.velralio.xgp.common.datastore.datafactory;

import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.util.TypeConverter;

/**
 * 保存データファクトリーの抽象クラス.<br>
 * <br>
 */
public abstract class AbstractDataFactory implements DataFactory {

    // ***************************************************************************
    // public メソッド
    // ***************************************************************************
    
    /**
     * ElemからDataのプロパティーを復元する.<br>
     * <br>
     * @param elem データプロパティ(Elem)
     * @return データプロパティ(オブジェクト)
     */
    public Object restoreDataProperty(Elem elem) {
        // The Elem-to-object conversion is handed to TypeConverter, so subclasses that restore
        // whole objects get the same property mapping as collectDataPropertyInfo uses in the other
        // direction.
        return TypeConverter.elem2Object(elem);
    }

    /**
     * Dataのプロパティーの情報をElemに収集する.<br>
     * <br>
     * @param key プロパティキー
     * @param data データプロパティ(オブジェクト)
     * @return データプロパティ(Elem)
     */
    public Elem collectDataPropertyInfo(String key, Object data) {
        // The key becomes the Elem's key, so restoreDataProperty on the result is expected to give
        // back an equal value.
        return TypeConverter.object2Elem(key, data);
    }

    /**
     * データ（オブジェクト）を復元する.<br>
     * <br>
     * @param elemSet データオブジェクト設定情報(ElemSet)
     * @return データ（オブジェクト）
     */
    public abstract Data restoreData(ElemSet elemSet);

    /**
     * データ（オブジェクト）の情報を収集する.<br>
     * <br>
     * @param data データ（オブジェクト）
     * @return データオブジェクト設定情報(ElemSet)
     */
    public abstract ElemSet collectDataInfo(Data data);

}
