/*
 * Coordinates maintenance operations (backup, restore, initialize, recovery, upload and data
 * conversion) over a store of backup records, each with an attached zip named xgsdip.zip. A
 * volatile status field, changed inside blocks synchronized on this instance, lets one operation
 * run at a time: checkNotBusy rejects new work while the status is PROCESSING or CONVERTING, and
 * startOperation and endOperation wrap the synchronous record methods. Threaded types run on an
 * ExecutionThread that sends service-control messages through the MessageSender, then runs
 * preProcess, each registered Maintenance paired with the ID at the same list index, and
 * postProcess. The thread advances stepIndex, which getProgress reads. The configuration, data
 * store manager, lists and message sender are set through setters before execute or any
 * backup-record method is used.
 */
package jp.co.velralio.xgp.common.maintenance.framework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipFile;

import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.datastore.DataWithAttachedFilesStore;
import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.DataStores;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.datastore.util.TypeConverter;
import jp.co.velralio.xgp.common.datastore.util.ZipFileHandler;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.maintenance.framework.data.BackupData;
import jp.co.velralio.xgp.common.maintenance.framework.data.BackupDataConst;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.common.maintenance.framework.util.Debug;
import jp.co.velralio.xgp.common.maintenance.framework.util.LogWrapper;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;

/**
 * 保守機能全体を管理するクラスです。<br>
 * MaintenanceManagerの実装クラスです。
 * 
 */
public class MaintenanceManagerImpl implements MaintenanceManager,
		MessageReceiver {

	/**
	 * 保守の種類
	 */
	private int maintenanceType = MAINTENANCE_TYPE_NONE;

	/**
	 * 現在の処理状態
	 */
	private volatile int status = MAINTENANCE_EXECUTE_IDLE;

	/**
	 * 現在の処理ステップ
	 */
	private volatile int stepIndex = 0;

	/**
	 * MessageSender
	 */
	private MessageSender messageSender;

	/**
	 * GlobalConfiguration
	 */
	private GlobalConfiguration globalConfig;

	/**
	 * EventPluginManagement
	 */
	private EventPluginManagement eventPluginManager;

	/**
	 * ArrayList<String>
	 */
	private ArrayList maintenanceIds = new ArrayList();

	/**
	 * ArrayList<Maintenance>
	 */
	private ArrayList maintenances = new ArrayList();

	/**
	 * 表保守実行クラス一覧が設定済みか判断するflag。
	 */
	private boolean maintenanceListSet = false;

	/**
	 * 表保守実行クラスID一覧が設定済みか判断するflag。
	 */
	private boolean maintenanceIdListSet = false;

	/**
	 * バックアップデータの中間ファイルを格納するディレクトリ。
	 */
	private String tmpFolderPath = null;

	/**
	 * バックアップデータの世代管理（最大保持数）。
	 */
	private long maxBackupCount = 2147483647L;

	/**
	 * 現在の処理の概要
	 */
	private String currentOperation = "";

	/**
	 * エラーメッセージ
	 */
	private String errorMessage = "";

	/**
	 * DataStoreManager
	 */
	private DataStoreManager dataStoreManager;

	/**
	 * バックアップデータを格納する、DataStore。
	 */
	private DataWithAttachedFilesStore backupStore;

	/**
	 * バックアップファイルアップロード中かを判断するflag。
	 * アップロードの時、Status＝MAINTENANCE_EXECUTE_PROCESSING
	 */
	private boolean uploading = false;

	/**
	 * モード設定のキー
	 */
	private static final String MODE_KEY = "XG-SDiP_Application.Environment.Mode";
	/**
	 * Embedded 稼動モードの場合の値
	 */
	private static final String EMBEDDED_MODE = "embedded";
	/**
	 * Server 稼動モードの場合の値
	 */
	private static final String SERVER_MODE = "server";

	public MaintenanceManagerImpl() {

	}

	/**
	 * GlobalConfigurationを登録します。
	 * 
	 * @param globalConfig
	 *            GlobalConfiguration
	 */
	public void setGlobalConfig(GlobalConfiguration globalConfig) {
		if (globalConfig == null) {
			throw new RuntimeException("GlobalConfigration is null");
		}
		this.globalConfig = globalConfig;
		// get the number of backup times
		String backupTimesKey = "maintenance-manager.backup_times";
		// A missing or unreadable key surfaces as a RuntimeException and is ignored, as is a zero
		// or negative value. In both cases maxBackupCount keeps its default, the largest int
		// value. With a value of 5, preProcess refuses a backup to a new ID once five records
		// exist, but still allows overwriting an existing one.
		try {
			long times = this.globalConfig.getLong(backupTimesKey);
			if (times > 0) {
				this.maxBackupCount = times;
			}
		} catch (RuntimeException e) {
			// ignore
		}
	}

	/**
	 * EventPluginManagerを登録します。
	 * 
	 * @param manager
	 *            EventPluginManagement
	 */
	public void setEventPluginManager(EventPluginManagement manager) {
		if (manager == null) {
			throw new RuntimeException("EventPluginManagement is null");
		}
		this.eventPluginManager = manager;
	}

	/**
	 * オペレーションを実行します。初期化・リストア・バックアップ・復旧処理は非同期処理となります。
	 * <code>getProgress()</code>による処理進捗率取得および、 <code>getStatus()</code>
	 * による処理状態取得が可能です。また <code>terminate()</code> にて処理状態を待機状態に変更できます。
	 * 
	 * @param type
	 *            保守動作対象を示します。
	 * @param params
	 *            保守処理を実行するために必要なパラメータ一覧を示します。
	 * @throws MaintenanceException
	 *             いずれかの理由で正しく処理が実行できなかったことを示します。
	 */
	public void execute(int type, Map params) throws MaintenanceException {
		// NONE returns before any check, so it neither fails while busy nor changes the status or
		// any operation field.
		if (type == MAINTENANCE_TYPE_NONE) {
			return;
		}
		// This early check rejects a busy call before currentOperation, stepIndex and
		// maintenanceType are overwritten, so a running thread and getProgress keep their values.
		// startOperation repeats the check and sets the status under the same lock.
		synchronized (this) {
			checkNotBusy();
		}
		this.currentOperation = "MaintenanceType : [" + type + "]";
		this.stepIndex = 0;

		// This is set before startOperation because startOperation picks its start log entry from
		// this field.
		this.maintenanceType = type;
		Debug.println("maintenanceType: " + maintenanceType);
		Debug.println("params         : " + params);
		// This throws MAINTAINING if another operation is PROCESSING or CONVERTING.
		startOperation();

		// Threaded types return at once while the thread runs. The status stays PROCESSING until
		// the thread's endOperation, or until an error handler sets an error status.
		if (isThreadedType(type)) {
			ThreadGroup tg = null;
			Thread t = new ExecutionThread(tg, "executer", type, params);
			t.start();
		} else if (type == MAINTENANCE_TYPE_UPLOAD) {
			// UPLOAD only sets this flag and leaves the status PROCESSING, which lets a later
			// addBackupData or setBackupFile pass the busy check in saveBackupFile. terminate
			// clears the flag.
			this.uploading = true;
		}
		return;
	}

	/**
	 * オペレーションによる処理進捗率を返します。
	 * 
	 * @return 0-100 の処理進捗率を返します。待機状態および処理完了状態の場合は100を返します。
	 */
	public int getProgress() {
		// Non-threaded types have no steps to measure, so they always report 100.
		if (!isThreadedType(maintenanceType)) {
			return 100;
		}

		int size = maintenances.size();
		if (size == 0) {
			return 100;
		}

		// Progress rate is 0-100%. (ignore sub-task's remaining progress rate)
		if (stepIndex >= size + 1) {
			return 100;
		}
		if (stepIndex == size) {
			// postProcess:
			return size * 100 / (size + 1);
		}
		int progress = stepIndex * 100;
		Maintenance mt = (Maintenance) maintenances.get(stepIndex);
		// The current step adds its own percentage only while it reports PROCESSING. With 3 steps,
		// stepIndex 1 and the step at 50, the result is (100 + 50) / 4 = 37 after integer
		// division. A negative step value is treated as a broken contract.
		if (mt.getStatus() == MAINTENANCE_EXECUTE_PROCESSING) {
			int progressInStep = mt.getProgress();
			if (progressInStep < 0) {
				throw new RuntimeException("progress=" + progressInStep
						+ ", less than 0 ");
			}
			progress += progressInStep;
		}
		progress /= size + 1;

		return progress;
	}

	/**
	 * オペレーションによる処理状態を返します。
	 * 
	 * @return 実行状態を返します。
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 保守実行クラス一覧を設定します。
	 * 
	 * @param maintenances
	 *            ArrayList<Maintenance> 保守実行クラス一覧です。
	 */
	public void setMaintenanceList(ArrayList maintenances) {
		// Entries are appended, not replaced, so calling this twice adds to the list. Steps run in
		// list order and pair with maintenanceIds by index.
		Iterator itr = maintenances.iterator();
		while (itr.hasNext()) {
			this.maintenances.add((Maintenance) itr.next());
		}
		this.maintenanceListSet = true;

		checkListSizes();
	}

	/**
	 * 保守実行クラスID一覧を設定します。
	 * 
	 * @param maintenanceIds
	 *            ArrayList<String> 保守実行クラスID一覧です。
	 */
	public void setMaintenanceIdList(ArrayList maintenanceIds) {
		// Entries are appended, as in setMaintenanceList. Each ID is used in addPathParam to build
		// a per-step zip path.
		Iterator itr = maintenanceIds.iterator();
		while (itr.hasNext()) {
			this.maintenanceIds.add((String) itr.next());
		}
		this.maintenanceIdListSet = true;

		checkListSizes();
	}

	/**
	 * MessageSenderを登録します。
	 * 
	 * @param messageSender
	 *            MessageSender
	 */
	public void setMessageBus(MessageSender messageSender) {
		this.messageSender = messageSender;
	}

	/**
	 * 現在の保守の種類を返します。
	 * 
	 * @return 保守の種類
	 */
	public int getMaintenanceType() {
		return maintenanceType;
	}

	/**
	 * 未実装です。
	 */
	public boolean interrupt() {
		throw new RuntimeException("sorry this method is not implemented!!!");
	}

	/**
	 * The sizes are compared only after both setters have run, so the two lists may be set in
	 * either order. A mismatch throws, but the elements already appended stay in the lists.
	 */
	private void checkListSizes() {
		if (maintenanceIdListSet && maintenanceListSet
				&& maintenanceIds.size() != maintenances.size()) {
			throw new RuntimeException(
					"the num of Maintenance instance and id is not same.");
		}
	}

	/**
	 * バックアップデータ一覧を取得します。
	 * 
	 * @return BackupData一覧を返します。バックアップデータが無い場合は空のListを返します。
	 */
	public List getAllBackupDataInfo() {
		// Only the data ID and info properties are requested for every record in the store.
		List props = new LinkedList();
		props.add(BackupDataConst.TAG_DATA_ID);
		props.add(BackupDataConst.TAG_DATA_INFO);

		List propsList = this.backupStore.getDataPropsOfAllData(props);

		List retlist = new LinkedList();
		ListIterator itr = propsList.listIterator();
		while (itr.hasNext()) {
			Map oneBackupData = (Map) itr.next();
			String datId = (String) oneBackupData
					.get(BackupDataConst.TAG_DATA_ID);
			// A record without info still yields an entry, namely a new map that holds only its
			// data ID.
			Map infoMap = (Map) oneBackupData.get(BackupDataConst.TAG_DATA_INFO);
			if (infoMap == null) {
				infoMap = new HashMap();
			}
			// The data ID is written into each info map under MAINTENANCE_PARAM_DATAID.
			// setBackupDataInfo and convertBackupData strip this key again before storing info.
			infoMap.put(MAINTENANCE_PARAM_DATAID, datId);
			retlist.add(infoMap);
		}
		return retlist;
	}

	/**
	 * バックアップデータの付加情報を取得します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @return 付加情報を返します。データ無しの時は空のMapを返します。
	 * @throws MaintenanceException
	 *             バックアップデータが存在しない事を示します。
	 * 
	 */
	public Map getBackupDataInfo(String dataId) throws MaintenanceException {
		List props = new LinkedList();
		props.add(BackupDataConst.TAG_DATA_INFO);
		// Any DataStoreException is reported as DATA_NOT_FOUND. Unlike getAllBackupDataInfo, the
		// returned map has no data ID entry added.
		try {
			Map propsMap = this.backupStore.getDataProps(dataId, props);
			Map infoMap = (Map) propsMap.get(BackupDataConst.TAG_DATA_INFO);
			if (infoMap == null) {
				infoMap = new HashMap();
			}
			return infoMap;
		} catch (DataStoreException e) {
			throw new MaintenanceException(
					MaintenanceExceptionType.DATA_NOT_FOUND);
		}
	}

	/**
	 * バックアップデータを削除します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @return true、false(削除対象はバックアップデータが存在しない場合)を返します。
	 * @throws MaintenanceException
	 */
	public boolean removeBackupData(String dataId) throws MaintenanceException {
		if (dataId == null) {
			throw new NullPointerException("dataId canot be null");
		}
		// startOperation runs outside the try, so a MAINTAINING rejection does not reach the
		// finally and endOperation cannot overwrite the status of the operation already running.
		this.currentOperation = "removeBackupData ...DataId: [" + dataId + "]";
		startOperation();
		try {
			return this.backupStore.removeData(dataId);
		} catch (DataStoreException e) {
			throw new MaintenanceException(
					MaintenanceExceptionType.DATA_NOT_FOUND);
		} finally {
			endOperation();
		}
	}

	/**
	 * バックアップデータの付加情報を更新します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @param dataInfoParam
	 *            付加情報です。UserLabelやプロダクト情報など、各Beanごとの付加情報を持ちます。
	 * @throws MaintenanceException
	 *             バックアップデータが存在しない事を示します。
	 * 
	 */
	public void setBackupDataInfo(String dataId, Map dataInfoParam)
			throws MaintenanceException {
		// Both checks come before startOperation, so a null argument leaves the status unchanged.
		if ((dataId == null) || (dataInfoParam == null)) {
			throw new NullPointerException("dataId or info canot be null");
		}
		this.currentOperation = "setBackupDataInfo ...DataId: [" + dataId + "]";
		startOperation();
		try {
			// Validation runs inside the try, so a PARAMETER_ERROR for non-String keys or values
			// still passes through endOperation and the status returns to COMPLETE.
			validateInfo(dataInfoParam);
			Map updateValues = new HashMap();
			Map dataInfo = dataInfoParam;
			// The caller's map is copied rather than changed, and the data ID entry added by
			// getAllBackupDataInfo is dropped so it is not stored as info.
			if (dataInfoParam.containsKey(MAINTENANCE_PARAM_DATAID)) {
				dataInfo = new HashMap(dataInfoParam);
				dataInfo.remove(MAINTENANCE_PARAM_DATAID);
			}
			updateValues.put(BackupDataConst.TAG_DATA_INFO, dataInfo);
			this.backupStore.updateData(dataId, updateValues);
		} catch (DataStoreException e) {
			throw new MaintenanceException(
					MaintenanceExceptionType.DATA_NOT_FOUND);
		} finally {
			endOperation();
		}
	}

	/**
	 * バックアップIDの一覧を取得します。
	 * 
	 * @return バックアップID一覧を返します。バックアップデータが無い場合は空のListを返します。
	 */
	public List getAllBackupDataIds() {
		return this.backupStore.getAllDataIds();
	}

	/**
	 * バックアップデータを登録します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @param attachedFile
	 *            バックアップファイルのストリームです。暗号化もしくは暗号解除済みのファイルストリームです。
	 * @param dataInfo
	 *            付加情報です。UserLabelやプロダクト情報など、各Beanごとの付加情報を持ちます。
	 * @throws MaintenanceException
	 *             重複BackupDataIDを登録しようとした場合などに発生します。
	 */
	public void addBackupData(String dataId, InputStream attachedFile,
			Map dataInfo) throws MaintenanceException {
		// dataInfo must be non-null and may hold only String keys and values. The record's stored
		// info and backup time are read from the zip in saveBackupFile.
		if (dataInfo == null) {
			throw new NullPointerException("dataInfo:" + dataInfo);
		}
		validateInfo(dataInfo);
		try {
			saveBackupFile(dataId, attachedFile, true);
		} catch (MaintenanceException me) {
			// If saving fails after the entry was registered, the entry for this ID is removed so
			// that no data is left without its file. Errors from that removal are ignored and the
			// original exception is thrown.
			if (!MaintenanceExceptionType.DATA_ALREADY_EXIST.equals(me.getType())
					&& !MaintenanceExceptionType.MAINTAINING.equals(me.getType())) {
				try {
					backupStore.removeData(dataId);
				} catch (Exception e1) {
				}
			}
			throw me;
		}
	}

	/**
	 * バックアップデータの本体を更新します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @param attachedFile
	 *            バックアップファイルのストリームです。暗号化もしくは暗号解除済みのファイルストリームです。
	 * @throws MaintenanceException
	 *             バックアップデータが存在しない場合に発生します。
	 * 
	 */
	public void setBackupFile(String dataId, InputStream attachedFile)
			throws MaintenanceException {
		// With newData false, an existing record's zip is replaced through a temporary file, and a
		// missing record is created as for a new one.
		saveBackupFile(dataId, attachedFile, false);
	}

	/**
	 * バックアップデータの本体を取得します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @return バックアップファイルのストリームです。暗号化もしくは暗号解除済みのファイルストリームです。
	 * @throws MaintenanceException
	 *             バックアップデータが存在しない場合に発生します。
	 */
	public InputStream getBackupFile(String dataId) throws MaintenanceException {
		InputStream inputStream = null;
		try {
			// The attachment is always looked up under the fixed name xgsdip.zip. The returned
			// stream is handed to the caller and is not closed here.
			inputStream = this.backupStore.getAttachedFile(dataId,
					"xgsdip.zip");

		} catch (DataStoreException e) {
			// Store errors other than DATA_NOT_FOUND are swallowed here, which leaves the stream
			// null so that FILE_NOT_FOUND is thrown below.
			if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
				throw new MaintenanceException(
						MaintenanceExceptionType.DATA_NOT_FOUND);
			}
		}
		if (inputStream == null) {
			throw new MaintenanceException(
					MaintenanceExceptionType.FILE_NOT_FOUND);
		}
		return inputStream;
	}

	/**
	 * バックアップデータファイルサイズを取得します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @return バックアップファイルのサイズ(byte)です。
	 * @throws MaintenanceException
	 *             バックアップデータが存在しない場合に発生します。
	 */
	public long getBackupFileSize(String dataId) throws MaintenanceException {
		long backupFileSize = 0L;
		if (dataId == null)
			throw new NullPointerException("dataId is null");
		try {
			// The size comes from the file on disk in the record's attachment folder, not from the
			// store. A store error other than DATA_NOT_FOUND makes the method return 0.
			String filePath = this.backupStore.getAttachedFilesFolderPath(dataId) + "/"
					+ "xgsdip.zip";
			if (filePath == null) {
				throw new MaintenanceException(
						MaintenanceExceptionType.FILE_NOT_FOUND);
			}
			File file = new File(filePath);
			if (file.exists() == false) {
				throw new MaintenanceException(
						MaintenanceExceptionType.FILE_NOT_FOUND);
			}
			backupFileSize = file.length();
		} catch (DataStoreException e) {
			if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
				throw new MaintenanceException(
						MaintenanceExceptionType.DATA_NOT_FOUND);
			}
		}
		return backupFileSize;
	}

	/**
	 * バックアップデータを作成したタイムスタンプを返します。
	 * 
	 * @param dataId
	 *            BackupDataIDです。
	 * @return タイムスタンプを返します。
	 * @throws MaintenanceException
	 *             バックアップデータが存在しない場合に発生します。
	 */
	public Calendar getBackupTime(String dataId) throws MaintenanceException {
		// A record that the store does not return is reported as DATA_NOT_FOUND. Otherwise the
		// time stored on the record is returned.
		BackupData data = (BackupData) this.backupStore.getData(dataId);
		if (data == null) {
			throw new MaintenanceException(
					MaintenanceExceptionType.DATA_NOT_FOUND);
		}
		return data.getBackupTime();
	}

	/**
	 * <code>execute()</code> にてリストア・初期化基幹処理を実行した場合、処理完了後に
	 * システム状態を待機状態とします。
	 */
	public void terminate() {
		// The status is set to IDLE whatever it was, which is the only way to leave COMPLETE or an
		// error status other than starting the next operation.
		synchronized (this) {
			this.status = MAINTENANCE_EXECUTE_IDLE;
		}
		// END is logged only while an operation description is still set. endOperation clears the
		// description, so an operation is not logged as ended twice.
		if (this.currentOperation.length() > 0) {
			LogWrapper.writeSystemLogDebug("[MaintenanceFramework] END "
					+ this.currentOperation);
			this.currentOperation = "";
		}
		this.stepIndex = 0;
		this.maintenanceType = MAINTENANCE_TYPE_NONE;
		this.uploading = false;
	}

	/**
	 * バックアップデータの変換処理を行います。 変換元のマイナーバージョンはバックアップデータから取得し、
	 * 変換先のマイナーバージョンはシステムプロパティから取得します。
	 * 
	 * @param sourceMajorVersion
	 *            移行元のバージョン
	 * @param sourceType
	 *            移行元のType
	 * @param targetMajorVersion
	 *            移行先のバージョン
	 * @param targetType
	 *            移行先のType
	 * @param dataId
	 *            移行するデータのID
	 * @throws MaintenanceException
	 *             様々な理由(ファイル・データの不正など)で正しく処理が実行できなかったことを示します。
	 */
	public void convertData(String sourceMajorVersion, String sourceType,
			String targetMajorVersion, String targetType, String dataId)
			throws MaintenanceException {
		// 基幹処理中ステータス更新
		synchronized (this) {
			// The busy check and the switch to CONVERTING share one lock, so no other operation
			// can start between them.
			checkNotBusy();
			this.status = MAINTENANCE_EXECUTE_CONVERTING;
		}
		try {
			if (this.currentOperation.length() > 0) {
				LogWrapper.writeSystemLogDebug("[MaintenanceFramework] START "
						+ this.currentOperation);
			}
			Debug.println("convert begin status: " + getStatus());
			
			// The source minor version is read from the info file inside the backup zip, while the
			// target minor version and the region come from system properties.
			String region = System.getProperty("gsnx.region");

			// バックアップデータから取得する移行元のバージョン情報
			Map backupDataInfo = BackupDataHandler.getBackupDataInfo(getBackupFile(dataId));
			String minorVersion = (String) backupDataInfo.get("version.minor");
			String targetMinorVersion = System.getProperty("gsnx.version.minor");
			
			convertBackupData(region, sourceMajorVersion, minorVersion, sourceType,
					targetMajorVersion, targetMinorVersion, targetType, dataId);

		} catch (MaintenanceException maintenanceException) {
			maintenanceException.printStackTrace();
			handleConvertError();
			throw maintenanceException;
		} catch (Throwable error) {
			error.printStackTrace();
			handleConvertError();
			Debug.println("convert end status: " + getStatus());
			throw new MaintenanceException(
					MaintenanceExceptionType.COMPONENT_ERROR, error
							.getMessage());
		}
		// COMPLETE is reached only on success. This method does not call endOperation, so the
		// type-specific completion log entries are not written here.
		synchronized (this) {
			this.status = MAINTENANCE_EXECUTE_COMPLETE;
		}

		if (this.currentOperation.length() > 0) {
			LogWrapper.writeSystemLogDebug("[MaintenanceFramework] END "
					+ this.currentOperation);
			this.currentOperation = "";
		}
		Debug.println("convert end status: " + getStatus());
	}

	/**
	 * 指定したバックアップデータから変換してバックアップデータファイルを上書きする。
	 * 
	 * @param region 国・地域を表す文字列
	 * @param sourceVersion 移行元のバージョン
	 * @param sourceMinorVersion　移行元のバージョン(minor)
	 * @param sourceType　移行元のType
	 * @param targetVersion 移行先のバージョン
	 * @param targetMinorVersion　移行先のバージョン(minor)
	 * @param targetType　移行先のType
	 * @param dataId 移行するデータのID
	 * @throws MaintenanceException
	 */
	private void convertBackupData(String region, 
			String sourceVersion, String sourceMinorVersion, String sourceType,
			String targetVersion, String targetMinorVersion, String targetType, String dataId)
			throws MaintenanceException {
		
		LogWrapper.writeSystemLogInfo(10500006);
		// In embedded mode nothing is converted, and only the two info log entries around this
		// block are written.
		if (!isEmbeddedMode()) {
			File file = null;
			String workFolderPath = null;
			String workZipPath = null;
			String cmKeyPath = null;
			String ivKeyPath = null;
			String targetPath = null;
			String tmpTargetPath = null;
			try {
				// The record's attachment folder must exist on disk. A missing folder or a
				// DATA_NOT_FOUND store error ends the conversion before any file is touched.
				workFolderPath = backupStore
						.getAttachedFilesFolderPath(dataId);
				if (workFolderPath == null) {
					throw new MaintenanceException(
							MaintenanceExceptionType.FILE_NOT_FOUND);
				}
				file = new File(workFolderPath);
				if (file.exists() == false) {
					throw new MaintenanceException(
							MaintenanceExceptionType.FILE_NOT_FOUND);
				}
			} catch (DataStoreException e) {
				if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
					throw new MaintenanceException(
							MaintenanceExceptionType.DATA_NOT_FOUND);
				}
			}

			// workZipPath keeps the attachment folder that holds the zip. workFolderPath gets the
			// zip name up to its first dot, so a folder "/d/B1/" becomes "/d/B1/xgsdip/", the tree
			// in which the key files are looked up.
			workZipPath = workFolderPath;
			String backupFileName = "xgsdip.zip";
			workFolderPath += backupFileName.substring(0, backupFileName
					.indexOf(".")) + "/";

			cmKeyPath = workFolderPath
					+ "/MaintenanceProcessingAgent/agent/agent/contents/etc/cm.key";
			ivKeyPath = workFolderPath
					+ "/MaintenanceProcessingAgent/agent/agent/contents/etc/iv.key";

			targetPath = workZipPath + "/" + "xgsdip.zip";
			tmpTargetPath = workZipPath + "/" + "xgsdip.zip_tmp";

			// A missing major version or type on either side is a PARAMETER_ERROR. The minor
			// versions are not checked here.
			if (sourceVersion == null || sourceType == null
					|| targetVersion == null || targetType == null 
					|| cmKeyPath == null
					|| ivKeyPath == null || workFolderPath == null) {
				throw new MaintenanceException(
						MaintenanceExceptionType.PARAMETER_ERROR);
			}

			// 展開した時の最大容量比をzipの容量の5倍として判定
			long zipSize = getBackupFileSize(dataId);
			long requiredBytes = zipSize * 5;
			long freeBytes = -1;
			try {
				freeBytes = FolderHandler.freeSpaceKb(workZipPath) * 1000;
			} catch (IOException e) {
			}
			if (freeBytes > 0 && requiredBytes >= freeBytes) {
				throw new MaintenanceException(
						MaintenanceExceptionType.DISK_FULL,
						"BackupData Uncompress Failed: " + dataId,
						new Long(requiredBytes));
			}

			// Uncompress backupData.
			Debug.println("backupDataUncompress start");
			// The archive is extracted from the attachment folder. A false result stops the
			// conversion with CONVERT_ERROR before any file has been modified.
			boolean result = BackupDataHandler
					.backupDataUncompress(workZipPath);
			Debug.println("backupDataUncompress end");
			if (!result) {
				throw new MaintenanceException(
						MaintenanceExceptionType.CONVERT_ERROR,
						"BackupData Uncompress Failed: " + dataId);
			}

			// Convert from backupData.
			Debug.println("convert start");
			// The conversion works on the extracted tree using the two key files found in it, with
			// the source and target versions, types and region passed through.
			Utility4PC utility = new Utility4PC();
			utility.convertData(null, region, sourceVersion, sourceMinorVersion, sourceType, 
					targetVersion, targetMinorVersion, targetType, cmKeyPath, ivKeyPath,
					workFolderPath);
			Debug.println("convert end");
			
			// temporary backup
			FolderHandler.copyFileToFile(targetPath, tmpTargetPath, true, true);

			// Compress backupData.
			Debug.println("backupDataCompress start");
			result = BackupDataHandler.backupDataCompress();
			Debug.println("backupDataCompress end");
			// A failed compress copies the snapshot back over the zip. A failing copy back is
			// reported as a separate CONVERT_ERROR so the two outcomes can be told apart.
			if (!result) {
				try {
					FolderHandler.copyFileToFile(tmpTargetPath, targetPath, true, true);
				} catch (Exception e) {
					throw new MaintenanceException(
							MaintenanceExceptionType.CONVERT_ERROR,
							"Rollback Failed: " + dataId);
				}
				throw new MaintenanceException(
						MaintenanceExceptionType.CONVERT_ERROR,
						"BackupData Compress Failed: " + dataId);
			}
			
			// remove temporary backup
			new File(tmpTargetPath).delete();

			// update backupDataInfo
			try {
				// The stored info is updated to the target major version, minor version and type,
				// without the data ID entry. Any failure here is only printed, so the conversion
				// still counts as successful.
				Map newinfo = new HashMap(getBackupDataInfo(dataId));
				newinfo.put("version.major", targetVersion);
				newinfo.put("version.minor", targetMinorVersion);
				newinfo.put("type", targetType);

				Map propsMap = new HashMap();
				Map infoMap = newinfo;
				if (newinfo.containsKey(MAINTENANCE_PARAM_DATAID)) {
					infoMap = new HashMap(newinfo);
					infoMap.remove(MAINTENANCE_PARAM_DATAID);
				}
				propsMap.put(BackupDataConst.TAG_DATA_INFO, infoMap);

				this.backupStore.updateData(dataId, propsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogWrapper.writeSystemLogInfo(10500007);
	}

	/**
	 * Throws MAINTAINING while another operation is PROCESSING or CONVERTING. The caller holds
	 * this instance's lock.
	 */
	private void checkNotBusy() throws MaintenanceException {
		// IDLE, COMPLETE and the error statuses all let a new operation start. Only PROCESSING and
		// CONVERTING block it.
		if (this.status == MAINTENANCE_EXECUTE_PROCESSING
				|| this.status == MAINTENANCE_EXECUTE_CONVERTING) {
			throw new MaintenanceException(
					MaintenanceExceptionType.MAINTAINING);
		}
	}

	/**
	 * Maintenance処理を開始します。
	 * 
	 * @throws MaintenanceException
	 */
	private void startOperation() throws MaintenanceException {
		// 基幹処理中ステータス更新
		synchronized (this) {
			// The check and the switch to PROCESSING share one lock, so two callers cannot both
			// start.
			checkNotBusy();
			this.status = MAINTENANCE_EXECUTE_PROCESSING;
		}

		if (this.currentOperation.length() > 0) {
			LogWrapper.writeSystemLogDebug("[MaintenanceFramework] START "
					+ this.currentOperation);
		}

		int logId = -1;
		// The log entry follows the maintenanceType field, which keeps the last executed type
		// until terminate resets it. Synchronous record methods such as removeBackupData therefore
		// also log according to that type.
		if (this.maintenanceType == MAINTENANCE_TYPE_BACKUP) {
			logId = 10500000;

		} else if (this.maintenanceType == MAINTENANCE_TYPE_RESTORE) {
			logId = 10500002;

		} else if (this.maintenanceType == MAINTENANCE_TYPE_INITIALIZE) {
			logId = 10500004;

		}
		if (logId != -1) {
			LogWrapper.writeSystemLogInfo(logId);
		}
	}

	/**
	 * Maintenance処理を終了します。
	 */
	private void endOperation() {
		// 基幹処理中ステータス更新
		synchronized (this) {
			// The status becomes COMPLETE rather than IDLE. That still passes checkNotBusy, so the
			// next operation can start without terminate.
			this.status = MAINTENANCE_EXECUTE_COMPLETE;
		}

		if (this.currentOperation.length() > 0) {
			LogWrapper.writeSystemLogDebug("[MaintenanceFramework] END "
					+ this.currentOperation);
			this.currentOperation = "";
		}

		int logId = -1;
		// Only restore and initialize get a closing info log entry here.
		if (this.maintenanceType == MAINTENANCE_TYPE_RESTORE) {
			logId = 10500003;

		} else if (this.maintenanceType == MAINTENANCE_TYPE_INITIALIZE) {
			logId = 10500005;
		}

		if (logId != -1) {
			LogWrapper.writeSystemLogInfo(logId);
		}
	}

	/**
	 * 変換時に例外が発生した時の処理を行います。
	 */
	private void handleConvertError() {
		synchronized (this) {
			// ERROR_CONVERT is kept apart from ERROR because ExecutionThread.run rolls back a
			// restore only on ERROR. A failed conversion therefore does not trigger the rollback.
			this.status = MAINTENANCE_EXECUTE_ERROR_CONVERT;
		}
		LogWrapper.writeSystemLogDebug("[MaintenanceFramework] ERROR: "
				+ this.errorMessage);
		this.errorMessage = "";
	}

	/**
	 * 保守処理で例外が発生した時の処理を行います。
	 */
	private void handleError() {
		synchronized (this) {
			// The logged message is the one stored by setErrorMessage, and it is cleared after
			// logging so a later error does not repeat it.
			this.status = MAINTENANCE_EXECUTE_ERROR;
		}
		LogWrapper.writeSystemLogDebug("[MaintenanceFramework] ERROR: "
				+ this.errorMessage);
		this.errorMessage = "";
	}

	/**
	 * エラーメッセージを設定します。
	 * 
	 * @param message
	 *            エラーメッセージ
	 */
	private void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	/**
	 * MessageSenderの送信結果を確認します。
	 * 
	 * @param result
	 *            送信結果
	 */
	private void checkSendResult(String result) {
		// Any reply other than exactly "SUCCESS" aborts the sequence with a RuntimeException
		// carrying the reply.
		if (!result.equals("SUCCESS")) {
			throw new RuntimeException(
					"MessageSender.sendMessage() ErrorCode : " + result);
		}
	}

	/**
	 * executeするのにスレッド実行が必要な処理を判別します。
	 * 
	 * @param type
	 * @return boolean スレッド実行が必要な場合trueを返します。
	 */
	private static boolean isThreadedType(int type) {
		// Only these four types run on an ExecutionThread. UPLOAD and any other type are handled
		// synchronously by execute.
		if (type == MAINTENANCE_TYPE_INITIALIZE
				|| type == MAINTENANCE_TYPE_RESTORE
				|| type == MAINTENANCE_TYPE_BACKUP
				|| type == MAINTENANCE_TYPE_RECOVERY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * DataStoreManagerを設定します。
	 * 
	 * @param dataStoreManager
	 *            DataStoreManagerです。
	 */
	public void setDataStoreManager(DataStoreManager dataStoreManager) {
		this.dataStoreManager = dataStoreManager;
		// The "BackupData" store is created through the manager and wrapped for synchronized
		// access, and recover is called on it before use.
		this.backupStore = DataStores
				.synchronizedDataWithAttachedFilesStore((DataWithAttachedFilesStore) this.dataStoreManager
						.createDataStore("BackupData",
								"jp.co.velralio.xgp.common.datastore.DataWithAttachedFilesVSet",
								"jp.co.velralio.xgp.common.maintenance.framework.data.BackupDataFactory"));
		this.backupStore.recover();

		// 作業ディレクトリ構造を削除
		File targetFolder = new File(getTmpFolderPath());
		File structureFolder = targetFolder.getParentFile();
		if (structureFolder.exists()) {
			String path = structureFolder.getAbsolutePath();
			FolderHandler.removeFolder(path);
		}
	}

	/**
	 * IF処理のメッセージを受信します。
	 * 
	 * @param msg
	 *            String
	 */
	public void recvMessage(String msg) {

	}

	/**
	 * info内のKey,Valueの型チェック
	 * 
	 * @param info
	 * @throws MaintenanceException
	 */
	private static void validateInfo(Map info) throws MaintenanceException {
		// Every key and every value must be a String, so a null value fails. An empty map passes.
		Iterator itr = info.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			if (!((entry.getKey() instanceof String) && (entry.getValue() instanceof String))) {
				throw new MaintenanceException(
						MaintenanceExceptionType.PARAMETER_ERROR,
						"PARAMETER_ERROR: the type of info should be Map(String, String)");
			}

		}
	}

	/**
	 * DataStoreにバックアップデータを保存します。
	 * 
	 * @param params
	 *            基幹処理に必要なパラメータ類を設定します。必須パラメータはMAINTENANCE_PARAM_DATAID
	 *            にバックアップデータのIDを指定します。
	 * @param bootedApp
	 *            起動元アプリケーションです。(未使用)
	 * @return 作成したバックアップデータのIDです。
	 * @throws MaintenanceException
	 *             バックアップデータを生成できないことを示します。
	 */
	private String createBackupData(Map params, String bootedApp)
			throws MaintenanceException {
		// The record ID comes from the parameters. The second argument is not read.
		String dataId = (String) params.get(MAINTENANCE_PARAM_DATAID);
		if (dataId == null) {
			throw new MaintenanceException(
					MaintenanceExceptionType.PARAMETER_ERROR,
					"PARAMETER_ERROR: the value of MAINTENANCE_PARAM_DATAID canot be null");
		}

		BackupData data = new BackupData(dataId);

		// The record starts with its attached-file status set to ERROR. postProcess sets it to
		// CORRECT only after the zip has been copied, so a record whose zip was never stored stays
		// marked ERROR.
		Map tempProperties = new HashMap(data.getAllProperties());
		tempProperties.put(DataConsts.TAG_ATTACHED_FILES_STATUS,
				DataConsts.ATTACHED_FILES_STATUS_ERROR);
		data.setAllProperties(tempProperties);

		Map info = (Map) params.get(MAINTENANCE_PARAM_DATAINFO);
		if (info != null) {
			// The info is copied without the data ID entry and then validated. A missing info map
			// simply leaves the record without info.
			Map cpInfo = new HashMap(info);
			cpInfo.remove(MAINTENANCE_PARAM_DATAID);
			validateInfo(cpInfo);
			data.setDataInfo(cpInfo);
		}
		data.setBackupTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")));

		try {
			// An existing record with the same ID is removed first, so a backup to an existing ID
			// replaces it. preProcess allows this case even when the limit has been reached.
			if (this.backupStore.exists(dataId)) {
				this.backupStore.removeData(dataId);
			}
			this.backupStore.addData(data);
		} catch (DataStoreException e) {
			throw new RuntimeException(
					"Wrong DataStoreExceptionType caught:" + e.getMessage());
		}
		return dataId;
	}

	/**
	 * ファイルを保存します。
	 * 
	 * @param dataId
	 *            保存対象のDataIDです。
	 * @param attachedFile
	 *            保存するファイルのストリームです。
	 * @param newData
	 *            新規データとして登録する場合trueです。
	 * @throws MaintenanceException
	 *             バックアップファイル保存に失敗した場合を示します。
	 */
	private void saveBackupFile(String dataId, InputStream attachedFile,
			boolean newData) throws MaintenanceException {
		// The null checks come before any status change, so a null argument leaves the status as
		// it was.
		if ((dataId == null) || (attachedFile == null)) {
			throw new NullPointerException("dataId:" + dataId
					+ "; attachedFile:" + attachedFile);
		}

		// 基幹処理中ステータス更新
		synchronized (this) {
			// Unlike checkNotBusy, PROCESSING is accepted while an UPLOAD started by execute is
			// active. CONVERTING always blocks. The status is then set to PROCESSING either way.
			if ((this.status == MAINTENANCE_EXECUTE_PROCESSING
					&& !this.uploading)
					|| this.status == MAINTENANCE_EXECUTE_CONVERTING) {
				throw new MaintenanceException(
						MaintenanceExceptionType.MAINTAINING);
			}
			this.status = MAINTENANCE_EXECUTE_PROCESSING;

		}

		boolean existData = false;
		String tmpFilePath = null;
		String folderPath = null;
		File tmpFile = null;
		try {
			BackupData data = new BackupData(dataId);
			// A new record, or an absent one, gets the zip directly as xgsdip.zip. For an existing
			// record the upload goes to xgsdip.zip_tmp, so the current zip stays until the new one
			// has been validated.
			if (newData) {
				this.backupStore.addData(data);
				saveAttachedFile(dataId, attachedFile,
						"xgsdip.zip");
			} else if (this.backupStore.exists(dataId) == false) {
				this.backupStore.addData(data);
				saveAttachedFile(dataId, attachedFile,
						"xgsdip.zip");
			} else {
				existData = true;
				folderPath = this.backupStore.getAttachedFilesFolderPath(dataId);
				tmpFilePath = folderPath + "/"
						+ "xgsdip.zip_tmp";
				tmpFile = new File(tmpFilePath);
				// A MaintenanceException such as DISK_FULL passes through unchanged. Any other
				// failure deletes the temporary file and becomes FILE_MALFORMAT.
				try {
					saveAttachedFile(dataId, attachedFile,
							"xgsdip.zip_tmp");
				} catch (MaintenanceException me) {
					throw me;
				} catch (Exception e) {
					tmpFile.delete();
					throw new MaintenanceException(
							MaintenanceExceptionType.FILE_MALFORMAT);
				}
			}

			// ここまで正常に（すべてこのクラスで発生するException以外は）終了すれば、
			// ファイルインポートOK.

			// Zipファイルから情報を読み込む
			Map tmpInfo = null;
			// The info is read from the file just written. On failure an existing record only
			// loses the temporary file, while a new record is removed entirely.
			if (existData) {
				try {
					String filename = this.backupStore
							.getAttachedFilesFolderPath(dataId)
							+ "xgsdip.zip_tmp";
					tmpInfo = readZipInfo(filename);
				} catch (Exception e) {
					tmpFile.delete();
					throw new MaintenanceException(
							MaintenanceExceptionType.FILE_MALFORMAT);
				}
			} else {
				try {
					String filename = this.backupStore
							.getAttachedFilesFolderPath(dataId)
							+ "xgsdip.zip";
					tmpInfo = readZipInfo(filename);
				} catch (Exception e) {
					this.backupStore.removeData(dataId);
					throw new MaintenanceException(
							MaintenanceExceptionType.FILE_MALFORMAT);
				}
			}

			// バックアップデータ作成時刻を取得
			Calendar timeStamp = (Calendar) tmpInfo.get(BackupDataConst.TAG_BACKUP_TIME);

			// A zip without a parsable timestamp is rejected, because the record's backup time is
			// taken from it.
			if (timeStamp == null) {
				throw new MaintenanceException(MaintenanceExceptionType.FILE_MALFORMAT,
						"BackupFile format is wrong.");
			}

			// Only at this point is the old zip deleted and the temporary file renamed into its
			// place. A failed rename deletes the temporary file and throws.
			if (existData) {
				// すでに存在するファイルを削除し、一時保存ファイルをリネームする。
				File persistFile = new File(folderPath + "/"
						+ "xgsdip.zip");
				if (persistFile.exists()) {
					persistFile.delete();
				}
				boolean result = tmpFile.renameTo(persistFile);
				if (!result) {

					tmpFile.delete();
					throw new RuntimeException("Failed ot Upload Data");
				}
			}

			// infoをセットし、更新内容を登録する。
			data.setBackupTime(timeStamp);

			tmpInfo.remove(BackupDataConst.TAG_BACKUP_TIME);
			data.setDataInfo(tmpInfo);

			this.backupStore.updateData(data);

		} catch (DataStoreException e) {
			// DATA_ALREADY_EXIST (for example addBackupData on a taken ID) keeps its meaning.
			// Other store errors become RuntimeExceptions. endOperation always runs once the
			// status has been set.
			if (e.getType() == DataStoreExceptionType.DATA_ALREADY_EXIST) {
				throw new MaintenanceException(
						MaintenanceExceptionType.DATA_ALREADY_EXIST);
			} else {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		} finally {
			endOperation();
		}

	}

	/**
	 * DataStoreにファイルを保存します。
	 * 
	 * @param dataId
	 *            保存対象のDataIDです。
	 * @param attachedFile
	 *            保存するファイルのストリームです。
	 * @param fileName
	 *            保存ファイル名です。
	 * @throws MaintenanceException
	 */
	private void saveAttachedFile(String dataId, InputStream attachedFile,
			String fileName) throws MaintenanceException, DataStoreException {
		// available() gives only the bytes readable without blocking, not necessarily the full
		// size. The value is used only for debug output and the DISK_FULL report, and stays -1 if
		// it cannot be read.
		Long backupFileSize = new Long(-1L);
		try {
			backupFileSize = new Long(attachedFile.available());
			Debug.println("backupFile size: " + backupFileSize);
		} catch (Exception e1) {
			Debug.println("failed to get backupFile size");
			e1.printStackTrace();
		}

		try {
			backupStore.saveAttachedFileStream(dataId, attachedFile, fileName);
		} catch (DataStoreException e) {
			// A failed save is reported as DISK_FULL with the size seen above. Other store errors
			// are rethrown unchanged.
			if (e.getType().equals(
					DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE)) {
				Debug.println("-----catch DataStoreException----");
				e.printStackTrace();
				Debug.println("---------------------------------");
				Debug.println("Failed to save data :" + dataId
						+ ", backupFile size :" + backupFileSize);
				throw new MaintenanceException(
						MaintenanceExceptionType.DISK_FULL,
						"Failed to save data :" + dataId,
						backupFileSize);

			} else {
				throw e;
			}
		}
	}

	/**
	 * 作業用一時ファイルを格納するフォルダパスを取得します。
	 * 
	 * @return フォルダーパスを取得します。
	 */
	private String getTmpFolderPath() {
		// The path is built once and cached. With xgp.dataPath "/var/xgp" it is
		// "/var/xgp/maintenance_tmp/xgsdip/".
		if (this.tmpFolderPath == null) {
			this.tmpFolderPath = MaintenanceManagerImpl.getDataPath()
					+ "maintenance_tmp"
					+ "/xgsdip/";
		}
		return this.tmpFolderPath;
	}

	/**
	 * データ保存領域のパスを取得します。
	 * 
	 * @return String データ保存領域です。
	 */
	private static String getDataPath() {
		// The property is required. A missing directory is created, and the result is the absolute
		// path with a trailing separator.
		String dataPath = System.getProperty("xgp.dataPath");

		if (dataPath == null) {
			throw new NullPointerException(
					"ERROR: the value of dataPath can not be null!");
		}

		File file = new File(dataPath);
		if (file.exists() == false) {
			if (file.mkdirs() == false) {
				throw new RuntimeException("ERROR: data path [" + dataPath
						+ "] is not a valid path!");
			}
		}

		String path = file.getAbsolutePath();

		return path + File.separator;
	}

	/**
	 * 作業フォルダのinfo.propertiesにバックアップ情報を保存します。
	 * 
	 * @param dataId
	 *            保存対象のDataIDです。
	 * @param infoMap
	 *            保存するinfoMapです。
	 * @return String 作成されたinfo.propertiesのファイルパスです。
	 */
	private String writeInfoFile(String dataId, Map infoMap) {
		// info.properties is written into the work folder so that postProcess zips it with the
		// backup. readZipInfo later reads it back from the zip.
		String dataPath = getTmpFolderPath() + "info.properties";

		BackupData bkData = (BackupData) this.backupStore
				.getData(dataId);

		// Calendarを文字列に変換して保持する
		Elem backupTime = TypeConverter.object2Elem(BackupDataConst.TAG_BACKUP_TIME,
				bkData.getBackupTime());
		String backupTimeStr = backupTime.getValue();

		Properties prop = new Properties();
		prop.put(BackupDataConst.TAG_BACKUP_TIME, backupTimeStr);

		// The caller's info is copied without its own timestamp key, so the timestamp always comes
		// from the stored record.
		Map cpInfoMap = new HashMap(infoMap);
		cpInfoMap.remove(BackupDataConst.TAG_BACKUP_TIME);
		prop.putAll(cpInfoMap);

		// readZipInfo applies deleteRegionSuffix to the properties when it reads them back.
		BackupDataHandler.addRegionSuffix(prop);

		OutputStream out = null;
		// Write errors are only printed, and the path is returned either way.
		try {
			out = new FileOutputStream(dataPath);
			prop.store(out, "info about this backup data");

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return dataPath;
	}

	private Map readZipInfo(String filePath) throws MaintenanceException {
		InputStream infoFileReader = null;
        ZipFile zipFile = null;
        Properties infoProp = new Properties();
        String timeStr = null;
		
        try {
            // When the zip has no info.properties entry, the older info.txt layout is read
            // instead.
            zipFile = new ZipFile(filePath);
            infoFileReader = ZipFileHandler.getEntry(zipFile,
                    "info.properties");
            if (infoFileReader == null) { // if info.properties doesn't exist, try to find info.txt.
                return readLegacyInfo(filePath);
            }

            infoProp.load(infoFileReader);
            // The timestamp is read before deleteRegionSuffix changes the properties.
            timeStr = infoProp.getProperty(BackupDataConst.TAG_BACKUP_TIME);
            BackupDataHandler.deleteRegionSuffix(infoProp);

        } catch (IOException e) {
            throw new MaintenanceException(
                    MaintenanceExceptionType.FILE_MALFORMAT);

        } finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
				if (infoFileReader != null) {
					infoFileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        // Timestampからバックアップデータ作成時刻を取得
        Elem timeElem = new Elem(BackupDataConst.TAG_BACKUP_TIME,
                java.util.Calendar.class.getName(), timeStr);
        Map retMap = new HashMap();
        Calendar servicesTime = null;
        try {
            // A missing or unparsable timestamp string surfaces as a RuntimeException, which is
            // reported as FILE_MALFORMAT.
            servicesTime = (Calendar) TypeConverter.elem2Object(timeElem);
        } catch (RuntimeException e) {
            throw new MaintenanceException(
                    MaintenanceExceptionType.FILE_MALFORMAT,
                    "the backfile contains no timestamp info or the format of timestamp info is wrong.");
        }
        retMap.put(BackupDataConst.TAG_BACKUP_TIME, servicesTime);

		// The result holds the Calendar under the backup-time key plus every other property as
		// String entries.
		infoProp.remove(BackupDataConst.TAG_BACKUP_TIME);
		retMap.putAll(infoProp);

		return retMap;
	}
	
	private static Map readLegacyInfo(String filePath)
		throws MaintenanceException {
		
		InputStream infoFileReader = null;
        ZipFile zipFile = null;
		String timeStr = null;
		String comment = null;

        try {
            // In info.txt the first line is the timestamp and the second is a comment, both read
            // as UTF-8. A missing second line leaves the comment null.
            zipFile = new ZipFile(filePath);
            infoFileReader = ZipFileHandler.getEntry(zipFile,
                    "info.txt");

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(infoFileReader, "UTF-8"), 4 * 1024);

            timeStr = reader.readLine();
            comment = reader.readLine();
                
        } catch (IOException e) {
            throw new MaintenanceException(
                    MaintenanceExceptionType.FILE_MALFORMAT);

        } finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
				if (infoFileReader != null) {
					infoFileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        // Timestampからバックアップデータ作成時刻を取得
        Elem timeElem = new Elem(BackupDataConst.TAG_BACKUP_TIME,
                java.util.Calendar.class.getName(), timeStr);
        Map retMap = new HashMap();
        Calendar servicesTime = null;
        try {
            servicesTime = (Calendar) TypeConverter.elem2Object(timeElem);
        } catch (RuntimeException e) {
            throw new MaintenanceException(
                    MaintenanceExceptionType.FILE_MALFORMAT,
                    "the backfile contains no timestamp info or the format of timestamp info is wrong.");
        }
        retMap.put(BackupDataConst.TAG_BACKUP_TIME, servicesTime);
        // The legacy format yields only the timestamp and a "comment" entry.
        retMap.put("comment", comment);
        
		return retMap;
	}

	/**
	 * バックアップデータを移動します。
	 * 
	 * @param fromDataId
	 *            バックアップデータの移動元IDです。
	 * @param toDataId
	 *            バックアップデータの移動先IDです。
	 * @return(true=移動成功、false=移動失敗) 失敗したときは可能な限り移動前の状態に戻して終了。 上書き移動先のデータを一時的に保存してから削除するため、
	 *         一時コピーの失敗以外では元に戻せる。
	 * @throws MaintenanceException
	 */
	public boolean moveBackupData(String fromDataId, String toDataId)
			throws MaintenanceException {
		if ((fromDataId == null) || (toDataId == null)) {
			throw new NullPointerException("fromDataId:" + fromDataId
					+ "; toDataId:" + toDataId);
		}
		// Moving a record onto itself succeeds at once, without starting an operation.
		if (fromDataId.equals(toDataId)) {
			return true;
		}
		BackupData srcData = null;
		BackupData tmpData = null;
		// The record at the target ID is preserved under this ID, so "B2" is kept as "B2_tmp"
		// while the move is under way.
		String tmpId = toDataId + "_tmp";
		String tmpPath = null;
		String fromPath = null;
		String toPath = null;
		boolean hasTmpData = false;
		boolean hasFromPath = false;

		// startOperation sits outside the try, so a MAINTAINING rejection does not run the cleanup
		// or endOperation in the finally.
		startOperation();
		try {
			srcData = (BackupData) this.backupStore.getData(fromDataId);
			if (srcData == null) {
				throw new MaintenanceException(
						MaintenanceExceptionType.DATA_NOT_FOUND);
			}
			// When the target ID exists, a stale tmp record is removed first. The target record is
			// then added again under tmpId and its zip is copied, so it can be restored if the
			// move fails.
			hasTmpData = this.backupStore.exists(toDataId);
			if (hasTmpData) {
				try {
					this.backupStore.removeData(tmpId);
				} catch (Exception e1) {
				}
				tmpData = (BackupData) this.backupStore.getData(toDataId);
				tmpPath = tmpData.getAttachedFilesFolderPath();
				tmpData.setDataID(tmpId);
				try {
					this.backupStore.addData(tmpData);
					try {
						this.backupStore.copyAttachedFile(tmpId, tmpPath + "xgsdip.zip", false, true);
					} catch (Throwable e2) {
						try {
							this.backupStore.removeData(tmpId);
						} catch (Exception e1) {
						}
						toPath = tmpPath + "xgsdip.zip";
						File srcFile = new File(toPath);
						long srcFileSize = srcFile.length();
						long freeBytes = -1;
						try {
							freeBytes = FolderHandler.freeSpaceKb(tmpPath) * 1000;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						if (freeBytes > 0 && srcFileSize >= freeBytes) {
							throw new MaintenanceException(
									MaintenanceExceptionType.DISK_FULL,
									"Failed to save file :" + toPath,
									new Long(srcFileSize));
						}
					}
					// After a successful copy, tmpPath points at the tmp record's folder, which
					// the rollback below uses.
					tmpPath = this.backupStore.getAttachedFilesFolderPath(tmpId);
				} catch (DataStoreException e) {
					e.printStackTrace();
					try {
						this.backupStore.removeData(tmpId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return false;
				}
				try {
					// The old target record is removed only after it has been saved, which frees
					// the ID for the source.
					this.backupStore.removeData(toDataId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The source record is added again under the target ID and its zip copied there. On
			// failure the target ID is removed and refilled from the saved tmp record, and false
			// is returned.
			fromPath = srcData.getAttachedFilesFolderPath()
					+ "xgsdip.zip";
			srcData.setDataID(toDataId);
			try {
				this.backupStore.addData(srcData);
				this.backupStore.copyAttachedFile(toDataId, fromPath, true, true);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					this.backupStore.removeData(toDataId);
				} catch (Exception e2) {
				}
				try {
					tmpData.setDataID(toDataId);
					this.backupStore.addData(tmpData);
					this.backupStore.copyAttachedFile(toDataId, tmpPath + "xgsdip.zip", true, true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return false;
			}
			try {
				// The source is removed only after the target holds a full copy. A failure here
				// returns false with the data present under both IDs.
				this.backupStore.removeData(fromDataId);
				hasFromPath = false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			// The tmp record is always dropped when one was created, whether the move succeeded or
			// not.
			if (hasTmpData) {
				try {
					this.backupStore.removeData(tmpId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			endOperation();
		}
		return true;
	}

	/**
	 * 稼動モードが組み込みモードかどうかを判定します。
	 * @return 設定ファイルのモードチェックの結果を返します。
	 */
	private boolean isEmbeddedMode() {
		// Server mode is assumed unless the configured value is exactly "embedded", including when
		// reading the setting fails.
		String mode = SERVER_MODE;
		try {
			mode = this.globalConfig.getString(MODE_KEY, SERVER_MODE);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Debug.println("mode: " + mode);
		return EMBEDDED_MODE.equals(mode);
	}

	/**
	 * 保守処理の前処理を行います。
	 * 
	 * @param type
	 *            保守の種類
	 * @param params
	 *            起動元が持つデータ
	 * @throws MaintenanceException
	 */
	private void preProcess(int type, Map params) throws MaintenanceException {
		// For a backup, a new ID is refused once the record count reaches maxBackupCount. With a
		// limit of 2 and records "A" and "B", a backup to "C" throws BACKUP_OVERFLOW, while a
		// backup to "A" is allowed.
		if (type == MAINTENANCE_TYPE_BACKUP) {
			String dataId = (String) params.get(MAINTENANCE_PARAM_DATAID);
			if (dataId == null) {
				throw new MaintenanceException(
						MaintenanceExceptionType.PARAMETER_ERROR,
						"PARAMETER_ERROR: the dataId canot be null, which is specified by key MAINTENANCE_PARAM_DATAID.");
			}
			// 最大保持数に達している場合は、既存IDへの上書きのみ許可する
			if (this.backupStore.getAllDataIds().size() >= this.maxBackupCount
					&& !this.backupStore.exists(dataId)) {
				throw new MaintenanceException(
						MaintenanceExceptionType.BACKUP_OVERFLOW);
			}
			// The work folder is created so that the Maintenance steps can write into it.
			new File(getTmpFolderPath()).mkdirs();
		}
		if (type == MAINTENANCE_TYPE_RESTORE) {
			String dataId = (String) params.get(MAINTENANCE_PARAM_DATAID);
			if (dataId == null) {
				throw new MaintenanceException(
						MaintenanceExceptionType.PARAMETER_ERROR,
						"PARAMETER_ERROR: the dataId canot be null, which is specified by key MAINTENANCE_PARAM_DATAID.");
			}
			// Conversion runs only when the "needConvert" parameter is the string "true". The
			// source versions come from the record's stored info and the target versions from
			// system properties.
			if (Boolean.TRUE.toString().equals((String) params.get("needConvert"))) {
				try {
					Map backupDataInfo = getBackupDataInfo(dataId);
					String targetMajorVersion = System.getProperty("gsnx.version.major");
					String targetMinorVersion = System.getProperty("gsnx.version.minor");
					String targetType = System.getProperty("gsnx.type");
					String sourceMajorVersion = (String) backupDataInfo.get("version.major");
					String sourceMinorVersion = (String) backupDataInfo.get("version.minor");
					String sourceType = (String) backupDataInfo.get("type");
					String region = System.getProperty("gsnx.region");
					// The status is CONVERTING during the conversion and PROCESSING again
					// afterwards. Any failure becomes CONVERT_ERROR, so run sets ERROR_CONVERT and
					// does not roll back.
					this.status = MAINTENANCE_EXECUTE_CONVERTING;
					convertBackupData(region, sourceMajorVersion, sourceMinorVersion,
							sourceType, targetMajorVersion, targetMinorVersion,
							targetType, dataId);
					this.status = MAINTENANCE_EXECUTE_PROCESSING;
				} catch (Throwable e) {
					throw new MaintenanceException(
							MaintenanceExceptionType.CONVERT_ERROR, e.getMessage());
				}
			}
			try {
				// The backup zip is extracted into the work folder, where the restore steps read
				// their per-step files.
				String zipPath = this.backupStore.getAttachedFilesFolderPath(dataId)
						+ "/" + "xgsdip.zip";
				ZipFileHandler.unzip(zipPath, getTmpFolderPath(), false);
			} catch (DataStoreException e) {
				throw new MaintenanceException(
						MaintenanceExceptionType.DATA_NOT_FOUND);
			}
		}
	}

	/**
	 * 保守処理の後処理を行います。
	 * 
	 * @param type
	 *            保守の種類
	 * @param params
	 *            起動元が持つデータ
	 * @throws MaintenanceException
	 */
	private void postProcess(int type, Map params) throws MaintenanceException {
		if (type == MAINTENANCE_TYPE_BACKUP) {
			// The zip is built beside the work folder, at ".../maintenance_tmp/xgsdip.zip", so it
			// is not zipped into itself.
			String zipPath = new File(getTmpFolderPath()).getParent() + "/"
					+ "xgsdip.zip";
			// 作業フォルダが空の場合はバックアップデータを作成しない
			if (new File(getTmpFolderPath()).listFiles().length == 0) {
				new File(getTmpFolderPath()).delete();
				return;
			}
			// The record is created first, marked ERROR. The info file written next uses that
			// record's backup time, so the order matters.
			String dataId = createBackupData(params, null);
			writeInfoFile(dataId, (Map) params.get(MAINTENANCE_PARAM_DATAINFO));
			try {
				ZipFileHandler.zip(getTmpFolderPath(), zipPath, true);
				this.backupStore.copyAttachedFile(dataId, zipPath, true, true);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					this.backupStore.removeData(dataId);
					FolderHandler.removeFolder(new File(getTmpFolderPath())
							.getParentFile().getAbsolutePath());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				throw new MaintenanceException(
						MaintenanceExceptionType.MAINTENANCE_ERROR,
						"Error DataId : " + dataId);
			}

			// 添付ファイルの状態を正常に更新する
			Map statusMap = new HashMap();
			statusMap.put(DataConsts.TAG_ATTACHED_FILES_STATUS,
					DataConsts.ATTACHED_FILES_STATUS_CORRECT);
			// A failure to mark the record CORRECT is only printed, so such a record stays marked
			// ERROR.
			try {
				this.backupStore.updateData(dataId, statusMap);
			} catch (DataStoreException e) {
				e.printStackTrace();
			}
			FolderHandler.removeFolder(new File(getTmpFolderPath())
					.getParentFile().getAbsolutePath());

			// 外部バックアップフォルダが設定されている場合はコピーを保存する
			String backupFolder = null;
			String backupFolderKey = "maintenance.backup-folder";
			// Without the "maintenance.backup-folder" key, only the plain info log entry is
			// written and no external copy is made.
			if (this.globalConfig.containsKey(backupFolderKey)) {
				backupFolder = this.globalConfig.getString(backupFolderKey);
			}
			Debug.println("External Backup Folder: " + backupFolder);
			if (backupFolder == null) {
				LogWrapper.writeSystemLogInfo("postProcess", 10500001, "");
			} else {
				boolean copied = false;
				String errorMsg = "";
				String copyPath = backupFolder + "/" + dataId;
				File copyFolder = new File(copyPath);
				// insideDataStore starts true, so if the check itself fails, no copy is made and
				// the error message is logged. A target inside the store's BackupData folder is
				// also refused.
				boolean insideDataStore = true;
				try {
					insideDataStore = FolderHandler.isParentFolder(new File(
							getDataPath() + "/DataStore/Maintenance/BackupData/"),
							copyFolder);
				} catch (Throwable e) {
					errorMsg = e.getMessage();
				}
				if (!insideDataStore) {
					// 同名のフォルダが存在する場合は連番を付加する
					int suffix = 1;
					// Existing folders are kept by numbering: if "/ext/B1" exists, "/ext/B1(1)" is
					// tried next, then "/ext/B1(2)", and so on.
					while (copyFolder.exists()) {
						copyFolder = new File(copyPath + "(" + suffix + ")");
						suffix++;
					}
					if (copyFolder.mkdirs()) {
						try {
							FolderHandler.copyFolderToFolder(
									this.backupStore.getAttachedFilesFolderPath(dataId),
									copyFolder.getAbsolutePath());
							copied = true;
						} catch (Throwable e) {
							e.printStackTrace();
							FolderHandler.removeFolder(copyFolder.getAbsolutePath());
							errorMsg = e.getMessage();
						}
					}
				}
				if (copied) {
					LogWrapper.writeSystemLogInfo("postProcess", 10500001,
							"Save a copy to the following folder : ["
									+ copyFolder.getAbsolutePath() + "].");
				} else {
					LogWrapper.writeSystemLogInfo("postProcess", 10500001, "");
					LogWrapper.writeSystemLogError("postProcess", 10500008,
							"Failed to copy to the following folder : ["
									+ copyFolder + "]. " + errorMsg);
				}
			}
		}
		if (type == MAINTENANCE_TYPE_RESTORE) {
			// After a restore, the extracted work tree is no longer needed and is removed.
			FolderHandler.removeFolder(new File(getTmpFolderPath())
					.getParentFile().getAbsolutePath());
		}
		// This counts postProcess as the final progress unit, after which getProgress reports 100.
		this.stepIndex++;
	}
	
	/**
	 * 処理スレッドクラスです。
	 * 
	 */
	private final class ExecutionThread extends Thread {

		/**
		 * 起動元が持つデータ
		 */
		private Map params;

		/**
		 * 処理スレッドクラスを生成します。
		 * 
		 * @param group
		 *            スレッドグループ
		 * @param name
		 *            スレッド名
		 * @param maintenanceType
		 *            保守の種類
		 * @param params
		 *            起動元が持つデータ
		 */
		public ExecutionThread(ThreadGroup group, String name,
				int maintenanceType, Map params) {
			// Only the parameters are kept. run reads the type from the outer maintenanceType
			// field.
			super((ThreadGroup) null, name);

			this.params = params;
		}

		/**
		 * 起動元が持つデータにバックアップファイルのパスを追加します。
		 */
		private Map addPathParam(int maintenanceType, Map params, String id) {
			// For backup and restore, each step gets a copy of the parameters with its own path,
			// built from the work folder and the step ID. With ID "db" that is
			// ".../maintenance_tmp/xgsdip/db.zip". Other types get the same map object unchanged.
			String filePath;
			Map newMap = params;
			if (maintenanceType == MAINTENANCE_TYPE_BACKUP) {
				newMap = new HashMap(params);
				filePath = getTmpFolderPath() + id + ".zip";
				newMap.put(MAINTENANCE_PARAM_PATH, filePath);
			}
			if (maintenanceType == MAINTENANCE_TYPE_RESTORE) {
				newMap = new HashMap(params);
				filePath = getTmpFolderPath() + id + ".zip";
				newMap.put(MAINTENANCE_PARAM_PATH, filePath);
			}
			return newMap;
		}

		/**
		 * このスレッドに定義された処理を実行します。<br>
		 * 本メソッドを実行後、終端にてスレッドは自身の処理を停止します。
		 */
		public final void run() {
			try {
				boolean loadFailed = false;

				// The system status before the run is recorded so it can be sent again at the end.
				// An exception thrown here skips the inner finally and is only printed.
				String beforeStatus = messageSender.getSystemStatus();

				try {

					int type = MaintenanceManagerImpl.this.maintenanceType;

					if (type == MAINTENANCE_TYPE_INITIALIZE) {
						notifyEvent(EventID.MAINT_INITIALIZE_BEFORE);
					} else if (type == MAINTENANCE_TYPE_BACKUP) {
						notifyEvent(EventID.MAINT_BACKUP_BEFORE);
					} else if (type == MAINTENANCE_TYPE_RECOVERY) {
						notifyEvent(EventID.MAINT_RECOVER_BEFORE);
					} else if (type == MAINTENANCE_TYPE_RESTORE) {
						notifyEvent(EventID.MAINT_RESOTRE_BEFORE);
					}

					// If the service was not already stopped, it is stopped here and beforeStatus
					// becomes "START_SERVICE", so the final message starts it again. A service
					// that was already stopped is sent "STOP_SERVICE" once more at the end.
					if (!beforeStatus.equals("STOP_SERVICE")) {
						String err = messageSender
								.sendMessage("STOP_SERVICE");
						checkSendResult(err);
						beforeStatus = "START_SERVICE";
					}

					// The system is locked and new entry is stopped before preProcess. The finally
					// block reverses both steps in the opposite order.
					String err = messageSender.sendMessage("LOCK");
					checkSendResult(err);

					err = messageSender.sendMessage("STOP_ENTRY");
					checkSendResult(err);

					preProcess(maintenanceType, params);
					for (int counter = 0; counter < maintenances.size(); counter++) {

						Maintenance maintenance = (Maintenance) maintenances
								.get(counter);

						String id = (String) maintenanceIds.get(counter);

						// 各ステップ毎に保守処理IDをつけて、
						// 保守処理クラスの作成する一時ファイルを衝突しないようにする
						Map stepParams = addPathParam(maintenanceType, params, id);
						maintenance.execute(maintenanceType, stepParams);

						// stepIndex advances only after a step returns, which is what getProgress
						// counts.
						stepIndex++;
					}
					postProcess(maintenanceType, params);

				} catch (MaintenanceException mtnException) {
					setErrorMessage(mtnException.getMessage());
					if (MaintenanceExceptionType.CONVERT_ERROR
							.equals(mtnException.getType())) {
						handleConvertError();
					} else {
						handleError();
					}

					loadFailed = true;
					mtnException.printStackTrace();
					throw new RuntimeException(mtnException.getMessage());
				} catch (RuntimeException e) {

					setErrorMessage(e.getMessage());
					handleError();

					loadFailed = true;
					throw e;
				} finally {

					// Only a plain ERROR triggers the rollback, which acts only on a restore. A
					// conversion failure leaves the status at ERROR_CONVERT and skips it.
					if (MAINTENANCE_EXECUTE_ERROR == status) {
						rollbackRestore(maintenanceType);
					}

					// リロード失敗した場合は、リロード前のまま
					if (!loadFailed) {
						String err = messageSender
								.sendMessage("RELOAD_LOCAL");
						checkSendResult(err);
						err = messageSender.sendMessage("RELOAD");
						checkSendResult(err);
					}

					// A failed send here throws out of the finally, skipping the remaining
					// messages and the AFTER events.
					String err = messageSender
							.sendMessage("START_ENTRY");
					checkSendResult(err);

					err = messageSender.sendMessage("UNLOCK");
					checkSendResult(err);

					err = messageSender.sendMessage(beforeStatus);
					checkSendResult(err);

					try {
						int maintenanceType = MaintenanceManagerImpl.this.maintenanceType;
						if (maintenanceType == MAINTENANCE_TYPE_INITIALIZE) {
							notifyEvent(EventID.MAINT_INITIALIZE_AFTER);
						} else if (maintenanceType == MAINTENANCE_TYPE_BACKUP) {
							notifyEvent(EventID.MAINT_BACKUP_AFTER);
						} else if (maintenanceType == MAINTENANCE_TYPE_RECOVERY) {
							notifyEvent(EventID.MAINT_RECOVER_AFTER);
						} else if (maintenanceType == MAINTENANCE_TYPE_RESTORE) {
							notifyEvent(EventID.MAINT_RESOTRE_AFTER);
						}
					} catch (MaintenanceException maintenanceException) {
						maintenanceException.printStackTrace();
						throw new RuntimeException(maintenanceException
								.getMessage());
					}
				}

				// endOperation is reached only on success. After a failure the status stays ERROR
				// or ERROR_CONVERT, which still lets the next operation start.
				endOperation();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * MaintenanceType関連のイベントを登録されたEventHandlerに通知します。<br>
		 * 
		 * @param eventType
		 *            イベント種別を設定します。
		 * @throws MaintenanceException
		 */
		private void notifyEvent(int eventType) throws MaintenanceException {
			// Without a plugin manager, no events are sent. An event is sent only when the manager
			// reports it as required. Manager errors become MAINTENANCE_ERROR, so a failing BEFORE
			// event aborts the run with status ERROR.
			if (eventPluginManager != null) {
				try {
					if (eventPluginManager.isRequired(eventType)) {
						eventPluginManager.notify(eventType, null, params,
								null);
					}
				} catch (EventPluginManagerException e) {
					e.printStackTrace();
					throw new MaintenanceException(
							MaintenanceExceptionType.MAINTENANCE_ERROR,
							"EventPluginManagerException occured,"
									+ " error code: " + e.getErrorCode()
									+ "error msg:" + e.getMessage(), e);

				}
			}
		}

		/**
		 * A failed restore is undone by running every step in list order as INITIALIZE with its
		 * per-step path. The first failing step stops the loop and throws out of run's finally
		 * block, so the messages after it are not sent.
		 */
		private void rollbackRestore(int type) {
			if (type == MAINTENANCE_TYPE_RESTORE) {
				for (int counter = 0; counter < maintenances.size(); counter++) {
					Maintenance maintenance = (Maintenance) maintenances
							.get(counter);

					String id = (String) maintenanceIds.get(counter);

					int rbType = MAINTENANCE_TYPE_INITIALIZE;
					Map rbParams = addPathParam(rbType, params, id);

					try {
						maintenance.execute(rbType, rbParams);
					} catch (MaintenanceException e) {

						e.printStackTrace();
						throw new RuntimeException(e.getMessage());
					}
				}
			}
		}
	}
}
