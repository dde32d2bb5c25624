package jp.co.velralio.xgp.common.datastore.data;

/**
 * データ保存のインタフェース.<br>
 * 保存対象となるデータはこのインタフェースをimplementしている必要がある.<br>
 * <br>
 * 保存するデータは1つのユニークIDを持ち、それがデータストア内で一意の保存データIDとなる.<br>
 * 
 */
public interface Data {
    
    /**
     * 保存データIDを取得する.<br>
     * @return 保存データID.
     */
    String getDataID();
    
}
