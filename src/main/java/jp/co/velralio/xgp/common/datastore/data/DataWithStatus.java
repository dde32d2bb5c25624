package jp.co.velralio.xgp.common.datastore.data;

/**
 * ステータス管理機能を持ったデータ保存のインタフェース.<br>
 * <br>
 * 保存対象となるデータがステータス管理によるデータ保存を行う場合にこのインタフェースを implement している必要がある.<br>
 * <br>
 * 
 */
public interface DataWithStatus extends Data {

    /**
     * データステータスが更新中（更新中か判定する）かを検査する.<br>
     * @return データステータスが更新中の場合true、その他はfalse
     */
    boolean isStatusProcessing();

    /**
     * データステータスを未完にする.<br>
     * <br>
     * データステータスを、DataConsts.DATAWITHSTATUS_STATUS_WAITにする.<br>
     */
    void letStatusWait();
    
    /**
     * データステータスを完成にする.<br>
     * <br>
     * データステータスを、DataConsts.DATAWITHSTATUS_STATUS_READYにする.<br>
     */
    void letStatusReady();
}
