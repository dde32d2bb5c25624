package jp.co.velralio.xgp.common.datastore.accessor;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

/**
 * DataStore要求のInterfaceです。
 * DataStore外の利用者はこのInterfaceのみを認知していれば十分です。
 */
public abstract interface Accessor
{

    /**
     * 指定したdataStoreID配下の全データについて、指定したkeyリストの情報を取得する。
     *
     * @param keys           指定したkey集合
     * @param dataStoreID    timestamp folder
     * @param dataStoreMgrID
     * @return データごとのElemSetのリスト。keysがnullの場合はnull
     */
    public abstract List getDataPropsInfoOfAllData(List keys, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したIDのデータ情報を新規作成する。
     * 
     * e.g.
     * 「idが"1111111111111111111111"ファイルについて、key=xgp.data.user.id, type=java.lang.Integer
     * , value=12345, key=xgp.data.user.folular, type=java.lang.Boolean,
     * value=true」
     * の情報を"1111111111111111111111" のファイルとして作成します。
     * すでに同じIDのデータ情報が存在している場合は exception を投げる。
     * 
     * @param dataPropsInfo データ内容情報
     * @param dataID        指定したID
     * @param dataStoreID   timestamp folder
     * @param dataStoreMgrID
     */
    public abstract void addDataInfo(ElemSet dataPropsInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したIDのdataを一括に削除します。
     *
     * @param dataID      指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public abstract boolean removeDataInfo(String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したdataIDに対する対応のkeyリスト内容を一括に取得する。
     * 
     * @param keys
     * @param dataID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return dataIDに対するdata要素の値一括
     */
    public abstract ElemSet getDataPropsInfo(List keys, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * パラメータdataIDの指定したkeyに対応する要素を取得する。
     * 
     * @param key              指定したkey
     * @param dataID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return keyに対する要素
     * @exception パラメータはdataIDに対応する個別id情報がないと、 Exceptionを出す。
     */
    public abstract Elem getDataPropInfo(String key, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * パラメータdataIDの情報を全部取得する。
     * 
     * @param dataID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return dataIDに対する情報全部(key,type,value)
     */
    public abstract ElemSet getDataAllPropsInfo(String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したIDのデータ情報が指定した情報と一致するか判断する。
     * 
     * 指定したdataIDが存在しなければ、falseを返す。
     * 
     * @param dataPropsInfo       比較するデータ情報
     * @param dataID              指定したID
     * @param dataStoreID
     * @param dataStoreMgrID
     * @return 一致するかどうか true 有り false 無し
     */
    public abstract boolean isDataPropsInfoExist(ElemSet dataPropsInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したIDのデータ情報が指定した要素と一致するか判断する。
     * 
     * 指定したdataIDが存在しなければ、falseを返す。
     * 
     * @param indicatorElem 比較する要素
     * @param dataID        指定したID
     * @param dataStoreID   timestamp folder
     * @param dataStoreMgrID
     * @return 一致するかどうか true 有り false 無し
     */
    public abstract boolean isDataPropInfoExist(Elem indicatorElem, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したdataIDが存在するか判断する。存在しなければ、falseを返す。
     * 
     * @param ID
     * @param dataStoreID   timestamp folder
     * @param dataStoreMgrID
     * @return 存在するかどうか true 有り false 無し
     */
    public abstract boolean isDataIDExist(String ID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したIDのkeyに対する情報をupdateします。
     * 「idが"1111111111111111111111"ファイルについて、key=xgp.data.user.id, value=12345」
     * の情報を"1111111111111111111111" のファイルに修正します。
     * 
     * @param dataPropInfo 更新する要素
     * @param dataID       指定したID
     * @param dataStoreID  timestamp folder
     * @param dataStoreMgrID
     */
    public abstract void updateDataPropInfo(Elem dataPropInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したIDのkeyに対する情報を一括にupdateします。
     * 
     * e.g.
     * 「idが"1111111111111111111111"ファイルについて、key=xgp.data.user.id, type=java.lang.Integer
     * , value=12345, key=xgp.data.user.featureinfo, type=java.lang.Boolean,
     * value=true」
     * の情報を"1111111111111111111111" のファイルに修正します。
     * 
     * @param dataPropsInfo     データUpdate内容
     * @param dataID            指定したID
     * @param dataStoreID       timestamp folder
     * @param dataStoreMgrID
     */
    public abstract void updateDataPropsInfo(ElemSet dataPropsInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したdataStoreIDの情報を一括にupdateします。
     * 
     * @param dataPropsInfo   データUpdate内容
     * @param dataStoreID
     * @param dataStoreMgrID
     */
    public abstract void updateDataStorePropsInfo(ElemSet dataPropsInfo, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * パラメータdataStoreIDの指定したkeyリストに対応する要素を取得する。
     * 
     * @param keys
     * @param dataStoreID
     * @param dataStoreMgrID
     * @return keyに対する要素
     */
    public abstract ElemSet getDataStorePropsInfo(List keys, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * 指定したdataStoreIDにパラメータ elemSet の内容で情報を新規作成をします。
     * すでに存在している場合は exception を投げる。
     *
     * @param elemSet       データ情報
     * @param dataStoreID   新規作成領域
     * @param dataStoreMgrID
     */
    public abstract void addDataStoreInfo(ElemSet elemSet, String dataStoreID, String dataStoreMgrID) throws DataStoreException;

    /**
     * DataStoreのrootpath返却用
     * 
     * @return DataStoreのrootpath
     */
    public abstract String getDataInfoBaseFolderPath();

    /**
     * 対象のdataStore配下のデータフォルダの中からゴミデータを削除する。
     *
     * @param rootPath   対象のdataStoreID
     * @param storeName  対象のdataStoreMgrID
     * @param targetRubbishElemSet 削除対象とするデータのキーと値（nullの場合は情報ファイルの無いデータのみ削除する）
     * @return 残っているデータフォルダ名のリスト（対象が０件の場合は空のリストを返す）
     */
    public abstract List purgeRubbishData(String rootPath, String storeName, Map targetRubbishElemSet) throws DataStoreException;

}
