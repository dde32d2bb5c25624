package jp.co.velralio.xgp.common.job.queue;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueException;

/**
 * <p>ジョブキューのインターフェースです。
 */
public interface JobQueue {
    /**
     * DataStoreマネージャーが使うメソッド<p>
     * 引数に与えられたJobQueue対応のDataStoreリストから、ジョブキューを初期化します。<br>
     * 通常ジョブキューマネージャーを使う必要はありません。
     *
     * @param dataStores JobQueueに対応したDataStoreのリスト
     *
     * @see jp.co.velralio.xgp.common.datastore.DataStoreManager#getDataStore DataStoreManager.getDataStore()
     */
    public void initialize(List dataStores);


    /**
     * ジョブキューに渡された情報を追加します。<br>
     * @param dataStoreId ジョブキューに追加するデータのIDに対応するDataStoreのID
     * @param data 追加したい情報
     * @param groupId グループのID
     * 
     * @throws JobQueueException ジョブキューへの追加に失敗した場合
     */
    public void addData(String dataStoreId, JobData data, String groupId) throws JobQueueException;


    /**
     * データをジョブキューから削除します。<br>
     * @param id 削除したい情報が持つジョブID
     * 
     * @throws JobQueueException ジョブ情報がジョブキューに存在しない場合
     * @throws JobQueueException 削除してはいけない状態（実行中など）のジョブ情報を削除する場合
     */
    public void removeData(String id) throws JobQueueException;


    /**
     * データをジョブキューから削除します。<br>
     * @param idList 削除したい情報が持つジョブIDのリスト
     * 
     * @throws JobQueueException ジョブ情報がジョブキューに存在しない場合
     * @throws JobQueueException 削除してはいけない状態（実行中など）のジョブ情報を削除する場合
     */
    public void removeDataSet(List idList) throws JobQueueException;


    /**
     * 引数に指定されたグループ(groupIndex)に在るジョブのうち<br>
     * 実行順番が最も高い(0に近い)ジョブを持つ情報を返します。<br>
     * @param groupIndex グループを表す文字列
     * @return 実行順番が最も高いジョブの情報,あるいはnull
     * 
     * @throws JobQueueException 実行順番が最も高いジョブの実行順番が0でない場合
     * @throws JobQueueException グループ中に実行順番が同一のジョブを含む場合
     */
    public JobData nextData(String groupIndex) throws JobQueueException;


    /**
     * 引数に指定されたIDの情報をジョブキューから取得します。<br>
     * @param id ジョブの持つID
     * @return 情報、あるいはnull（ジョブ情報が存在しない場合）
     */
    public JobData getData(String id);


    /**
     * ジョブキューで指定されたIDの情報を対応する情報を新しい情報に更新します。<br>
     * @param data 新しい情報
     * 
     * @throws JobQueueException 更新対象の情報がジョブキューに存在しない場合
     */
    public void updateData(JobData data) throws JobQueueException;


    /**
     * ジョブキュー内の情報をデータセットの情報で更新します。<br>
     * @param dataList 情報のリスト
     * 
     * @throws JobQueueException セットの中に存在しないデータが存在する場合
     */
    public void updateDataSet(List dataList) throws JobQueueException;


    /**
     * 引数に指定されたIDのジョブ情報がジョブキューに存在するかどうかを返します。<br>
     * @param id ジョブID
     * @return ジョブ情報が存在すればtrue、存在しなければfalse
     */
    public boolean isDataExist(String id);


    /**
     * ジョブキューに存在する全ジョブ情報のリストを返します。<br>
     * 無ければ空のリストを返します。<br>
     * @return ジョブ情報のリスト
     */
    public List getAllData();


    /**
     * 引数に指定されたグループに存在する全ジョブ情報のリストを返します。<br>
     * 無ければ空のリストを返します。<br>
     * @param groupId グループのID
     * @return ジョブ情報のリスト
     */
    public List getDataList(String groupId);


    /**
     * 引数に指定されたグループIDを持つ情報のIDリストを返します。<br>
     * 無ければ空のリストを返します。<br>
     * @param groupId グループID
     * @return IDリスト
     */
    public List getDataIdList(String groupId);


    /**
     * 引数のSearchInfoに指定されたもののうち、先頭にあるものから順に<br>
     * 引数のSearchInfoの指定に則ってデータを返します。<br>
     * 
     * 指定したMapの構造はxgpserver.xgci.system.util.search.SearchInfoをご参照ください。<br>
     * @param searchInfo 検索条件を含むMap
     * @return マッチするデータのリスト
     * 
     * @throws JobQueueException 引数のMapの構造が間違っている場合
     * @see xgpserver.xgci.system.util.search.SearchInfo
     * @see xgpserver.xgci.system.util.search.SearchFilter
     */
    public List searchData(Map searchInfo) throws JobQueueException;


    /**
     * 引数に指定されたジョブの実行順番を指定された値に変更します。<br>
     * @param id ジョブID
     * @param orderNumber 実行順序
     * 
     * @throws JobQueueException 指定されたIDの情報が存在しない場合
     */
    public void changeDataExecutionOrderNum(String id, int orderNumber) throws JobQueueException;

    /**
     * 引数に指定したIDを持つジョブを同じグループの上位または下位の順番と入れ替えます。<br>
     * @param id ジョブID
     * @param updown 移動方向
     * 
     * @throws JobQueueException 指定されたIDの情報が存在しない場合
     */
    public void changeDataExecutionOrderUpdown(String id, int updown) throws JobQueueException;


    /**
     * 引数に指定されたIDのデータの実行順を、同じグループ内の最後に移動します。<br>
     * @param id ジョブID
     * 
     * @throws JobQueueException 指定されたIDの情報が存在しない場合
     */
    public void changeDataExcutionOrderToLast(String id) throws JobQueueException;


    /**
     * 指定したデータをLock
     * 情報を受け取って処理内容をチェックした上で、成功 or 失敗を返却<br>
     * @param dataID ロックするジョブのID
     * @return true:ロック成功<br>
     *         false:既にロック済
     * 
     * @throws JobQueueException 指定IDの情報が存在しない場合
     */
    public boolean lockData(String dataID) throws JobQueueException;


    /**
     * 指定したデータをUnlock<br>
     * @param dataID アンロックするジョブのID
     * 
     * @throws JobQueueException 指定IDの情報が存在しない場合
     */
    public void unlockData(String dataID) throws JobQueueException;


    /**
     * QueueData の数を返却する。<br>
     * @return 情報の数
     */
    public int getAllDataCount();


    /**
     * 指定したグループに属するQueueData の数を返却する。<br>
     * @param groupID 検索条件のグループID
     * @return 情報の数
     */
    public int getDataCount(String groupID) throws JobQueueException;


    /**
     * ジョブキューの情報を、他ジョブキューに移動します。<br>
     * @param oldData 移動する情報
     * @param groupID 移動後の、新しい情報のグループID
     * 
     * @throws JobQueueException 存在しない情報を移動しようとした場合
     * @throws JobQueueException 既に存在する情報に移動しようとした場合
     */
    public void moveData(JobData oldData, String groupID) throws JobQueueException;


    /**
     * 引数に指定されたグループ(groupIndex)に在るジョブのうち<br>
     * 実行順番が最も高いジョブを持つ情報を返します。<br>
     * @param groupIndex グループ
     * @param isupdate 内部の実行順番をリセットするかの設定
     * @return 実行順番が最も高いジョブの情報,あるいはnull
     * 
     * @throws JobQueueException 実行順番が最も高いジョブの実行順番が0でない場合
     * @throws JobQueueException グループ中に実行順番が同一のジョブを含む場合
     */
    public JobData nextData(String groupIndex, boolean isupdate) throws JobQueueException;


    /**
     * 引数に指定されたグループ(groupIndex)に在るジョブのうち<br>
     * 先頭のジョブと、引数に指定されたprevJobの実行順に再度ソートし<br>
     * 実行順番が最も高いジョブを持つ情報を返します。<br>
     * @param groupIndex 文字列
     * @param prevJob 元の実行順位
     * @return 実行順番が最も高いジョブの情報,あるいはnull
     * 
     * @throws JobQueueException 実行順番が最も高いジョブの実行順番が0でない場合
     * @throws JobQueueException グループ中に実行順番が同一のジョブを含む場合
     */
    public JobData nextData(String groupIndex, Data prevJob, boolean order) throws JobQueueException;


    /**
     * groupId フラグに指定されたグループに属する実行中のJobDataリストを返却します。
     * 指定したグループに属するJobDataが存在しなかったはnullを返します。
     * @param groupId 検索対象グループID<br>
     * @return 実行中ジョブのリスト
     */
    public List getProcessingDataList(String groupId);
}
