/*
 * Maintains the distribution-setting data store and reacts to message bus commands. The
 * constructor resolves the settings file path from the xgp.installPath system property plus a
 * configured relative path, builds one DistSettingImpl over that file and the DataStoreManager,
 * and registers four maintenance types. execute runs initialize, backup and restore on the
 * DataStoreManager and recovery on the DistSettingImpl, updating the progress and status fields
 * that getProgress and getStatus report. recvMessage toggles the lock flag on that same
 * DistSettingImpl, and the static reload finds the registered instance through InstanceProvider
 * and reloads its setting.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * 責務: DistSettingManager.<br>
 *
 * <ul>
 *   <li>DS/配信設定の保守(バックアップ/リストア/回復)を行う.</li>
 *   <li>MessageBusメッセージを受信する.</li>
 * </ul>
 *
 */

public class DistSettingManagerImpl implements Maintenance, MessageReceiver, DistSettingManager
{
  /** GlobalConfiguration */
  private GlobalConfiguration globalConfiguration = null;

  /** DataStoreに対してを操作する */
  private DataStoreManager dataStoreManager = null;

  /** 配信設定操作Class */
  private DistSettingImpl distSetting = null;

  /** 一定の処理の進捗値(%) */
  private int progress = 0;

  /** 処理状態 */
  private int status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;

  /** 有効とする保守種別を保持する */
  private ArrayList validMaintenanceTypes = new ArrayList();

  /**
  * 内容: コンストラクタ
  *
  * @param dataStoreManager_ DataStore
  * @param globalConfiguration_ GlobalConfiguration
  */
  public DistSettingManagerImpl(final DataStoreManager dataStoreManager_,final GlobalConfiguration globalConfiguration_) {
    //【初期化処理】

    // 引数null check
    if(dataStoreManager_ == null){
        // Both collaborators are required; the checks run before anything is stored or any file
        // path is resolved.
        throw new NullPointerException("the dataStoreManager can't be null");
    }
    if(globalConfiguration_ == null){
        throw new NullPointerException("The globalConfiguration can't be null");
    }

    //DataStoreManager, GlobalConfigurationの保持
    this.dataStoreManager = dataStoreManager_;
    this.globalConfiguration = globalConfiguration_;

    //DistSettingManagerの設定
    try{
      // 配信設定のインスタンス作成
      this.distSetting = new DistSettingImpl(this.getDataStoreSettingsFilePath(), this.dataStoreManager);

      //保守種別設定
      ArrayList validMaintenanceTypes_ = new ArrayList();
      // Types are stored as decimal strings because setValidMaintenanceTypes parses each element
      // back into an Integer; these four are the only types execute acts on unless the list is
      // replaced later.
      validMaintenanceTypes_.add(new Integer(MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE).toString());
      validMaintenanceTypes_.add(new Integer(MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY).toString());
      validMaintenanceTypes_.add(new Integer(MaintenanceConsts.MAINTENANCE_TYPE_BACKUP).toString());
      validMaintenanceTypes_.add(new Integer(MaintenanceConsts.MAINTENANCE_TYPE_RESTORE).toString());
      this.setValidMaintenanceTypes(validMaintenanceTypes_);
    }catch(Exception e){
      // Any failure here, such as an unset or missing install directory, is printed and rethrown
      // as a RuntimeException, so construction fails instead of leaving an object without a
      // DistSetting.
      e.printStackTrace();
      throw new RuntimeException("DistSettingManager init false ."  + e.getMessage());
    }
  }

  /**
  * 内容: DistSettingの作成處理
  *
  * @return DistSetting
  */
  public DistSetting createDistSetting(){
    //【初期化処理のみ】
    if ( this.distSetting == null ){
        // Each call returns the same instance; a new one is built only while the field is null.
        this.distSetting = new DistSettingImpl( this.getDataStoreSettingsFilePath(), this.dataStoreManager );
    }
    return this.distSetting;
  }

  /**
  * 内容: MessageBusメッセージを受信
  *
  * @param messageId MessageBusのメッセージID
  */
  public void recvMessage(java.lang.String messageId) throws MessageBusException{
    // Lifecycle messages need no work here and return at once; a null messageId throws
    // NullPointerException at the first equals call.
    if(messageId.equals("GLOBAL_INIT")
        || messageId.equals("LOCAL_INIT")
        || messageId.equals("START_SERVICE")
        || messageId.equals("STOP_SERVICE")
        || messageId.equals("INITIALIZE")
        || messageId.equals("SHUTDOWN")){
      return;
    }

    //ロックメッセージ
    if( messageId.equals("LOCK") ){
      // LOCK and UNLOCK flip the lock flag on the shared DistSettingImpl; the cast holds because
      // createDistSetting returns that field, and any other message id falls through with no
      // effect.
      DistSettingImpl set = (DistSettingImpl)this.createDistSetting();
      set.setLocked( true );
      return;
    }

    //アンロックメッセージ
    if( messageId.equals("UNLOCK") ){
      DistSettingImpl set = (DistSettingImpl)this.createDistSetting();
      set.setLocked( false );
    }
  }

  /**
  * 内容: MessageBus, MessageSenderを設定する
  *
  * @param messageSender MessageSender
  */
  public void setMessageBus(MessageSender messageSender){
    // The sender is not kept, since nothing in this class sends messages.
    return;
  }

  /**
  * データストア用の設定ファイルパス取得
  *
  * @return データストア用の配置先ファイルパス
  */
  private String getDataStoreSettingsFilePath(){
    String installPath = null;
    StringBuffer buf = new StringBuffer();

    // インストールパスの取得
    installPath = java.lang.System.getProperty("xgp.installPath");
    // インストールパス自体が特定できない場合はエラーとする
    if(installPath == null) {
      // Without the system property no path can be built, so construction stops here.
      throw new NullPointerException("ERROR: the value of 'xgp.installPath' can not be null!");
    }

    // get the absolute path
    File installDir = new File(installPath);
    //インストールパス自体が特定できない場合はエラーとする
    if(!installDir.isDirectory()){
      // The property must name an existing directory, not a file or a missing path.
      StringBuffer tmpBuf = new StringBuffer();
      tmpBuf.append("Error: software Install path [")
            .append(installPath).append("] doesnot exist or is not a directory!");
      throw new RuntimeException(tmpBuf.toString());
    }

    //得到绝对路径
    String absPath = installDir.getAbsolutePath();
    //目录分割符要加入
    buf.append( absPath.endsWith("/")?absPath:(absPath + "/")  );

    // The configured value is appended after a single '/' separator; for example install path
    // /opt/xgp and value conf/ds.xml give /opt/xgp/conf/ds.xml, and an install path already ending
    // in '/' gets no second one.
    buf.append(globalConfiguration.getString("dist-setting.dataStoreSettingsFilePath"));
    String dataStoreSettingsFilePath = buf.toString();

    // null check
    if(dataStoreSettingsFilePath == null || (dataStoreSettingsFilePath.trim()).length() == 0){
        throw new NullPointerException("The dataStroeSettingsFile can't be null");
    }

    // xgpインストールパスより一意に確定
    return dataStoreSettingsFilePath.trim();
  }

  /**
  * 内容: 有効な保守種別を設定する
  *
  * @param maintenanceTypes 対象となる保守種別の一覧
  */
  public void setValidMaintenanceTypes(ArrayList maintenanceTypes) {
    // Clearing first makes each call replace the set rather than extend it; every element must be
    // a String holding a decimal integer, otherwise the cast or parse throws and the set is left
    // with only the elements converted so far.
    this.validMaintenanceTypes.clear();

    Iterator iterator = maintenanceTypes.iterator();
    while (iterator.hasNext()) {
      Integer maintenanceType_ = new Integer((String) iterator.next());
      this.validMaintenanceTypes.add(maintenanceType_);
    }
  }

  /**
  * 内容: 保守処理実行メソッド
  *
  * @param maintenanceType
  *             保守種別
  * @param maintenanceInfo
  *             保守処理に必要な情報
  *
  * @throws MaintenanceException 実行エラー
  */
  public void execute(final int maintenanceType,
                      final java.util.Map maintenanceInfo)
                             throws MaintenanceException{
    // Reset at the start so getProgress and getStatus describe this call, not the previous one.
    this.progress = 0;
    this.status = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;

    // A type absent from the valid list skips every branch and still ends as COMPLETE with
    // progress 100.
    try{
      // 配信設定保守指定が有効か判断
      if (this.validMaintenanceTypes.contains(new Integer(maintenanceType))) {
        //DistSettinglManager初期化
        if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
            // The branches are independent ifs, so exactly one runs per matching type.
            this.dataStoreManager.initialize();
        }

        //バックアップ
        if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
            //パスを取り出し
            String backupPath = (String) maintenanceInfo.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
            //バックアップを作成する
            this.dataStoreManager.backup(backupPath);
        }

        //リストア
        if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
            //パスを取り出し
            String restorePath = (String) maintenanceInfo.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
            //バックアップを復元する
            this.dataStoreManager.restore(restorePath);
        }

        // 異常状態復旧
        if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
            // Recovery works on the DistSetting object, while the other types go straight to the
            // DataStoreManager.
            this.distSetting.recover();
        }
      }
    }catch(Exception e){
      // On failure the status becomes ERROR and progress stays 0; the cause is only printed, and
      // the thrown exception carries just the component-error type.
      e.printStackTrace();
      this.status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
      throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
    }
    // Progress jumps straight from 0 to 100, since no step reports intermediate values.
    this.progress = 100;
    this.status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
  }

  /**
  * 内容: 進捗値取得
  *
  * @return 進捗値(%)
  * 0 : 進捗なし
  * 100:実行完了
  */
  public int getProgress(){
    return this.progress;
  }

  /**
  * 内容: 処理状態取得
  *
  * @return 処理状態
  */
  public int getStatus(){
    return this.status;
  }

  /**
   * データの再読み込み
   */
  public static void reload() throws DistSettingException{
    // The lookup key is the name under which the manager instance is registered; the cast throws
    // ClassCastException if another type is registered there.
    DistSettingManagerImpl distSettingManagerImpl = (DistSettingManagerImpl)InstanceProvider.getInstance(
            "DistSettingManager"
            );

    // No registered instance, or one whose setting was never built, makes reload a silent no-op.
    if(distSettingManagerImpl != null && distSettingManagerImpl.distSetting != null){
      distSettingManagerImpl.distSetting.reload();
    }
  }
}
