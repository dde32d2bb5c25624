/*
 * Provides the DistSetting API as a front end over a DistSettingBackend, which does the actual
 * reading and writing of items. Most public methods throw NON_EXECUTABLE_OPERATION while the
 * locked flag is set, reject null arguments, and only then call the backend. Read operations pick
 * one of seven DataReaderWriter stores by item type and hold a read lock on it for the duration of
 * the backend call. Operations that change data, plus createZip and getPosterityOfItem, take write
 * access on all seven stores through startWritingAllStores. In every case the lock is released in
 * a finally block.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.datastore.util.DataReaderWriter;
import jp.co.velralio.xgp.common.datastore.util.DataReaderWriterImpl;

/**
 * DistSetting API関数の実装クラス
 * 
 */
public class DistSettingImpl implements DistSetting {
	/**
	 * Item type strings copied from DistSettingConsts. getDataReaderWriter compares against them
	 * to choose a store, and the schema checks use deviceItemType.
	 */
	private static String deviceItemType = DistSettingConsts.ItemType.DEVICE;
	private static String profileItemType = DistSettingConsts.ItemType.PROFILE;
	private static String groupItemType = DistSettingConsts.ItemType.GROUP;
	private static String projectItemType = DistSettingConsts.ItemType.PROJECT;
	private static String pluginItemType = DistSettingConsts.ItemType.PLUGIN;
	private static String systemItemType = DistSettingConsts.ItemType.SYSTEM;
	private static String authItemType = DistSettingConsts.ItemType.AUTH;

	/**
	 * There is one lock store per item type, and each is its own DataReaderWriterImpl instance.
	 * Reads lock only the store for the type involved, while writes lock all seven, so a write
	 * waits for readers of every type.
	 */
	private DataReaderWriter deviceDataStore = new DataReaderWriterImpl();
	private DataReaderWriter profileDataStore = new DataReaderWriterImpl();
	private DataReaderWriter groupDataStore = new DataReaderWriterImpl();
	private DataReaderWriter projectDataStore = new DataReaderWriterImpl();
	private DataReaderWriter pluginDataStore = new DataReaderWriterImpl();
	private DataReaderWriter systemDataStore = new DataReaderWriterImpl();
	private DataReaderWriter authDataStore = new DataReaderWriterImpl();
	/**
	 * Holds all the item data and logic, and receives every call once arguments are checked and
	 * locks are held.
	 */
	private DistSettingBackend backend;

	/**
	 * Changed only through setLocked. While true, every public method that checks it throws before
	 * validating arguments or taking any lock.
	 */
	private boolean locked = false;
	/**
	 * Message text passed with every NON_EXECUTABLE_OPERATION exception raised because of the lock
	 * flag.
	 */
	private String lockedMessage = "DistSetting is locked.Any operation can't be executed.";

	/**
	 * コンストラクタ
	 */
	public DistSettingImpl(String dataStoragePath, DataStoreManager dsManager) {
		// Only the backend gets the storage path and DataStoreManager. The seven lock stores are
		// created at field initialisation and do not depend on either.
		this.backend = new DistSettingBackend(dataStoragePath, dsManager);
	}

	/**
	 * 指定したfolderまたはconfigurationを追加する
	 * 
	 * @param item
	 *            追加するfolderまたはconfigurationを表す Item
	 * @param itemType
	 *            追加の対象となる、指定したitemに対して
	 *            ancestorに該当するitemを持つElementのタイプ。設定無しでもOK
	 */
	public void addItem(Item item, String itemType)
			throws DistSettingException {
		// The lock check runs before the null checks, so a locked instance reports
		// NON_EXECUTABLE_OPERATION even when item is null.
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (item == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("item"));
		}
		// The add and the ancestor lookup both run while all stores are write-locked, and finally
		// releases them even if the backend throws.
		try {
			startWritingAllStores();
			backend.addItem(item, itemType);
			// 新規追加された項目から祖先までのUUIDを収集する
			List<String> ancestorUUIDs = new ArrayList<String>();
			// A null itemType is allowed for addItem. In that case the ancestor collection is
			// skipped and only the add itself runs.
			if (itemType != null) {
				backend.collectAncestorUUIDs(itemType, ancestorUUIDs);
			}
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 配信設定情報の重複チェックを行う
	 * 
	 * @param item
	 *            チェックするアイテム種別 1.device 2.profile 3.group 4.project
	 * @param condition
	 *            チェックする情報 <br>
	 *            チェックパラメータ詳細は{@link DistSetting#addItem(Item, String)}の説明に準ずる
	 *            1.device：<br>
	 *            MACアドレス<br>
	 *            デバイス名<br>
	 *            ［管理用ID］がいずれかのパラメータのみ <br>
	 *            2.profile：<br>
	 *            プロファイル名<br>
	 *            registryTreeBasePath 3.group または project：<br>
	 *            グループ識別ID<br>
	 *            グループ名<br>
	 *            いずれかのパラメータのみ
	 * @param and_or
	 *            "and"または"or" 複数のパラメータ指定がある場合のAND/ORを指定
	 * @return true 存在する false 存在しない
	 * @exception DistSettingException
	 */
	public boolean checkDuplicateItem(String item, Map condition, String and_or)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (item == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("item"));
		}
		if (condition == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("condition"));
		}
		if (and_or == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("and_or"));
		}
		// The item argument is a type string here. It chooses the store to read-lock, and an
		// unrecognised type fails with PARAMETER_ERROR before any lock is taken.
		DataReaderWriter data = getDataReaderWriter(item);
		try {
			// Read-locks the whole store of that type because the duplicate check scans every item
			// of the type.
			data.startReadingAll();
			return backend.checkDuplicateItem(item, condition, and_or);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 
	 * @param originItemUUID
	 *            コピー元のUUID
	 * @param targetItemUUID
	 *            追加先のUUID
	 * @param copyMode
	 *            コピーの方式を指定
	 *            1.copy 上書きせず新額にコピー
	 *            2.overwrite_noAddition上書き
	 *            3.overwrite_keepAddition上書
	 */
	public String copyItem(String originItemUUID, String targetItemUUID,
			String copyMode) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (originItemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("originItemUUID"));
		}
		if (targetItemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("targetItemUUID"));
		}
		if (copyMode == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("copyMode"));
		}
		try {
			startWritingAllStores();
			String result;
			// The backend's string result is returned as is, after the ancestors of the target
			// have been collected under the same write locks.
			result = backend.copyItem(originItemUUID, targetItemUUID, copyMode);
			List<String> ancestorUUIDs = new ArrayList<String>();
			if (targetItemUUID != null) {
				backend.collectAncestorUUIDs(targetItemUUID, ancestorUUIDs);
			}
			return result;
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 指定したUUIDを持つ item または、それに分属するitem を削除
	 * 
	 * @param UUIDMapList
	 *            削除の対象となる情報 [{TargetUUID, 削除対象のL4のUUID,
	 *            ParentUUID:削除対象の親UUID}]
	 */
	public void deleteItems(List UUIDMapList) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (UUIDMapList == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("UUIDMapList"));
		}
		// 削除対象ItemをMap形式に収集する
		HashMap deleteTargetMap = new HashMap();
		// 指定されたTargetUUIDのリスト
		List targetUUIDs = new ArrayList();
		// fail時向けのリスト
		List failUUIDs = new ArrayList();
		// 実際に削除できなかったTargetUUIDのリスト
		List failTargetUUIDs = new ArrayList();
		// Starts as an empty list so the finally block can test its size even when deleteItems
		// succeeds or fails with another exception type.
		List failItemUUIDs = new ArrayList();
		// The request is handled in three phases under write locks on all stores: parse each map
		// and gather UUIDs, delete everything gathered in one backend call, then, after unlocking,
		// report which requested targets failed.
		try {
			this.startWritingAllStores();
			// The do/while(true) with a leading hasNext test walks UUIDMapList once and stops at
			// its end, so an empty list deletes nothing.
			Iterator it = UUIDMapList.iterator();
			do {
				if (!it.hasNext()) {
					break;
				}
				// Each element must be a Map. The loop below lets it hold only TargetUUID and
				// ParentUUID keys.
				Map tempMap = (Map) it.next();
				String targetUUID = null;
				String parentUUID = null;
				Set entrySet = tempMap.entrySet();
				Iterator it2 = entrySet.iterator();
				do {
					if (!it2.hasNext()) {
						break;
					}
					java.util.Map.Entry entry = (java.util.Map.Entry) it2.next();
					String key = (String) entry.getKey();
					// A null TargetUUID value throws NullPointerException. The same target listed
					// twice is recorded once, so {TargetUUID:A},{TargetUUID:A} yields targetUUIDs
					// [A].
					if (key.equals(DistSettingConsts.Common_Schema.TargetUUID)) {
						if ((targetUUID = (String) entry.getValue()) == null) {
							throw new NullPointerException(ErrorMessages
									.buildNullValueMessage("targetUUID"));
						}

						if (!targetUUIDs.contains(targetUUID)) {
							targetUUIDs.add(targetUUID);
						}
					} else if (key.equals(DistSettingConsts.Common_Schema.ParentUUID)) {
						// ParentUUID is optional. It stays null when absent and is passed through
						// to collectUuids as null.
						parentUUID = (String) entry.getValue();
					} else {
						// Any key other than the two schema keys aborts the whole request with
						// PARAMETER_ERROR before anything is deleted.
						throw new DistSettingException(
								DistSettingExceptionType.PARAMETER_ERROR,
								"The key of the Map should be '"
										+ DistSettingConsts.Common_Schema.TargetUUID
										+ "' or '"
										+ DistSettingConsts.Common_Schema.ParentUUID + "'.");
					}
				} while (true);
				// Gathers the UUIDs to delete for this target. Targets the backend cannot resolve
				// go into failTargetUUIDs instead of making the whole call fail.
				Map newlyCollectedUUIDs = backend.collectUuids(targetUUID,
						parentUUID, false, failTargetUUIDs);
				// Results from every map are merged into one deleteTargetMap so the backend
				// deletes them in a single call.
				DistSettingBackend.mergeInto(deleteTargetMap,
						newlyCollectedUUIDs);
				// 削除されるアイテムの親から祖先までのUUIDを収集する
				if (parentUUID != null) {
					// Ancestor UUIDs of the parent are gathered into a list local to this pass of
					// the loop.
					List tempAncestorUuids = new ArrayList();
					backend.collectAncestorUUIDs(parentUUID, tempAncestorUuids);
				}
			} while (true);
			// アイテムを実際に削除する
			try {
				// If the backend throws ITEM_NOT_EXIST, the exception is absorbed and its error
				// item list is kept for the report below. Any other exception type propagates.
				backend.deleteItems(deleteTargetMap);
			} catch (DistSettingException e) {
				if (e.getType() != DistSettingExceptionType.ITEM_NOT_EXIST) {
					throw e;
				}
				failItemUUIDs = e.getErrorItemInfo();
			}
		} finally {
			// 全ストアの書き込みロックを解放する
			this.endWritingAllStores();
			// Only requested TargetUUIDs are reported. For example, targets [A,B] with failures
			// [B,X] give failUUIDs [B], and X is dropped because it was never requested.
			if (failItemUUIDs.size() != 0 || failTargetUUIDs.size() != 0) {
				Iterator iterator = targetUUIDs.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					String uuid = (String) iterator.next();
					if (failItemUUIDs.contains(uuid)
							|| failTargetUUIDs.contains(uuid)) {
						// A target found in both failure lists is still added only once.
						if (!failUUIDs.contains(uuid)) {
							failUUIDs.add(uuid);
						}
					}
				} while (true);
			}
			// This throw sits in finally, so it also replaces any exception already leaving the
			// try block whenever some requested target failed.
			if (failUUIDs.size() != 0) {
				throw new DistSettingException(
						DistSettingExceptionType.ITEM_NOT_EXIST,
						ErrorMessages.buildItemListNotFoundMessage(failUUIDs),
						failUUIDs);
			}
		}
	}

	/**
	 * 指定したアイテムの Child の UUID を一覧で取得
	 * 
	 * @param itemUUID
	 *            Childを取得する親を表すUUID
	 * @param typeOfChilrenItem
	 *            取得するChilrenのタイプ
	 * @return Childrenをのリスト
	 */
	public List getChildrenItemUUIDList(String itemUUID,
			String typeOfChilrenItem) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		if (typeOfChilrenItem == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("typeOfChilrenItem"));
		}
		// The lock store is chosen by the child type being listed, not by the type of the parent
		// item.
		DataReaderWriter data = getDataReaderWriter(typeOfChilrenItem);
		try {
			data.startReadingAll();
			return backend.getChildrenItemUUIDList(itemUUID, typeOfChilrenItem);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定したUUIDのItemを取得する
	 * 
	 * @param itemUUID
	 *            取得するItemのUUID
	 * @return Item型
	 */
	public Item getItem(String itemUUID) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		// Existence and type are looked up before any lock is taken, because the type decides
		// which store to lock. Both missing and untyped items give ITEM_NOT_EXIST.
		if (!backend.exists(itemUUID)) {
			throw new DistSettingException(
					DistSettingExceptionType.ITEM_NOT_EXIST, ErrorMessages
							.buildItemNotFoundMessage(itemUUID));
		}
		String itemType = backend.getItemTypeOf(itemUUID);
		if (itemType == null) {
			throw new DistSettingException(
					DistSettingExceptionType.ITEM_NOT_EXIST, ErrorMessages
							.buildItemNotFoundMessage(itemUUID));
		}
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			// Locks only this one item's entry in the store, not the whole store, since only one
			// item is read.
			data.startReading(itemUUID);
			return backend.getItem(itemUUID);
		} finally {
			data.endReading(itemUUID);
		}
	}

	/**
	 * 指定したItemType のItemのListをFilter条件無しで取得
	 * 
	 * @param itemType
	 *            デバイス：deivce,プロファイル：profile,folder:project,グループ：group
	 * @return Itemのリスト
	 */
	public List getItemList(String itemType) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		// The whole store is read-locked because every item of the type is returned.
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.getItemList(itemType);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定したItemType のItemのUUIDのリストをFilter条件無しで取得
	 * 
	 * @param itemType
	 *            デバイス：deivce,プロファイル：profile,folder:project,グループ：group
	 * @return UUIDのリスト
	 */
	public List getItemUUIDList(String itemType) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.getItemUUIDList(itemType);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * Filter条件無しでAll Devices,All Profiles, All Projects の中の Devices, Profiles,
	 * Projectsのプロパティを取得
	 * 
	 * @param itemType
	 *            デバイス：deivce,プロファイル：profile,folder:project,グループ：group<br>
	 *            itemTypeがdeviceの場合はschemaを必ず指定する
	 * @param propKeyList
	 *            指定したアイテムの属性のパラメータ値</br> []の場合全属性<br>
	 *            paramterのkeyと合致しないデータは返却パラメータにしない
	 * @param schema
	 *            schemaの指定<br>
	 *            itemTypeがdevice以外の場合は設定無しでもOK
	 */
	public List getItemsProps(String itemType, List propKeyList, String schema)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		if (propKeyList == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("propKeyList"));
		}
		// Only the device type needs a schema; for other types schema may be null. The error is a
		// NullPointerException with its own message rather than the one built by ErrorMessages.
		if (itemType.equals(DistSettingImpl.deviceItemType) && schema == null) {
			throw new NullPointerException(
					"When ItemType is device , the value of schema can't be null");
		}
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.getItemsProps(itemType, propKeyList, schema);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定のItemType部分でFilterに一致したitemを選択し、アイテムの内容を取得
	 * 
	 * @param itemType
	 *            device profile group project のいずれかを指定
	 * @param condition
	 *            ページの途中で取得するPropertyやGroup等で フィルターして取得するためparameters
	 *            (nameのみ等) [] の場合フィルター指定なし {name: ふぃるたかきーわーど}, ...}]
	 * 
	 * @return
	 */
	public List searchItemList(String itemType, Map condition)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		if (condition == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("condition"));
		}
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.searchItemList(itemType, condition);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定したItemType の中でFilterに一連した条件のUUIDのリスト
	 * 
	 * @param itemType
	 *            デバイス：deivce,プロファイル：profile,folder:project,グループ：group
	 * @param condition
	 *            ページの途中で取得するPropertyやGroup等でフィルターして取得するためparameters(nameのみ等)
	 *            [] の場合フィルター指定なし schemaはoptional {name: ふぃるたかきーわーど}, ...}]
	 * @return UUIDの列
	 */
	public List searchItemUUIDList(String itemType, Map condition)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		if (condition == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("condition"));
		}
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.searchItemUUIDList(itemType, condition);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * conditionに含まれるitemTypeのitemからfilterに一連したものを選択し、その属性を取得
	 * 
	 * @param itemType
	 *            device profile group project のいずれかを指定
	 * @param condition
	 *            ページの途中で取得するPropertyやGroup等で フィルターして取得する<br>
	 *            device --> Generalなど <br>
	 *            profile --> page <br>
	 *            group --> members<br>
	 *            project --> Items parameters (name
	 *            のみ＝＞ノード取得)<br>
	 *            [{name: ふぃるたかきーわーど}, ...}]
	 * @param propKeyList
	 *            指定したアイテムについて返却する属性のパラメータ値</br> []の場合全属性<br>
	 *            paramterのkeyと合致しないデータは返却パラメータにしない
	 * @param schema
	 *            指定したschemaで取得する。<br>
	 *            itemTypeがdeviceの場合は必ず指定する<br>
	 */
	public List searchItemsProps(String itemType, Map condition,
			List propKeyList, String schema) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		if (condition == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("condition"));
		}
		if (propKeyList == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("propKeyList"));
		}
		// The same schema rule as getItemsProps: a device search without a schema throws
		// NullPointerException, and other types accept null.
		if (itemType.equals(DistSettingImpl.deviceItemType) && schema == null) {
			throw new NullPointerException(
					"When ItemType is device , the value of schema can't be null");
		}
		// condition and propKeyList are passed to the backend unchanged; only their non-null state
		// is checked here.
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.searchItemsProps(itemType, condition, propKeyList,
					schema);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定したfolderまたはconfigurationを更新
	 * 
	 * @param item
	 *            更新するElement
	 */
	public void updateItem(Item item) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (item == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("item"));
		}
		try {
			startWritingAllStores();
			backend.updateItem(item);
			// The ancestor lookup uses the item's data ID and is skipped when that ID is null.
			List<String> ancestorUUIDs = new ArrayList<String>();
			// 更新するユニットから祖先までのUUIDのリストを取得する
			if (item.getDataID() != null) {
				backend.collectAncestorUUIDs(item.getDataID(), ancestorUUIDs);
			}
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * project以下のファイルをzipファイルに変換する
	 * 
	 * @param workPath
	 *            作業パス
	 * @param UUID
	 *            Projectフォルダのuuid
	 */
	public String createZip(String workPath, String UUID)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}

		if (workPath == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("workPath"));
		}
		if (UUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}

		// Building the zip holds write access on all stores, so no other operation of this class
		// runs during it.
		try {
			startWritingAllStores();
			return backend.createZip(workPath, UUID);
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * Applies the zip at zipFilePath while all stores are write-locked and returns the backend's
	 * boolean unchanged.
	 */
	public boolean updateWithZip(String zipFilePath)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}

		if (zipFilePath == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("zipFilePath"));
		}

		try {
			startWritingAllStores();
			return backend.updateWithZip(zipFilePath);
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 指定した item の総Child数 を取得
	 * 
	 * @param itemUUID
	 *            Childを取得する親UUID
	 * @param typeOfChilrenItem
	 *            取得するChilrenのタイプ
	 * @return Child数
	 */
	public int getChildrenItemCount(String itemUUID, String typeOfChilrenItem)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		if (typeOfChilrenItem == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("typeOfChilrenItem"));
		}
		// Counting uses a read lock on the store of the child type, as getChildrenItemUUIDList
		// does.
		DataReaderWriter data = getDataReaderWriter(typeOfChilrenItem);
		try {
			data.startReadingAll();
			return backend.getChildrenItemCount(itemUUID, typeOfChilrenItem);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定したfolderまたはconfigurationのparent Folderを変更
	 * 
	 * @param targetItemUUID
	 *            移動するfolderまたはconfigurationのUUID
	 * @param moveFromItemUUID
	 *            移動元のfolderまたはconfigurationのUUID
	 * @param moveToItemUUID
	 *            移動先のfolderまたはconfigurationのUUID
	 */
	public void moveItem(String targetItemUUID, String moveFromItemUUID,
			String moveToItemUUID) throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (targetItemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("targetItemUUID"));
		}
		if (moveFromItemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("moveFromItemUUID"));
		}
		if (moveToItemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("moveToItemUUID"));
		}
		try {
			startWritingAllStores();
			List<String> ancestorUuids = new ArrayList<String>();
			// The move runs first. Then the ancestors of the destination and of the source are
			// collected into the same list, all under the same write locks.
			backend.moveItem(targetItemUUID, moveFromItemUUID, moveToItemUUID);

			// 移動先、移動元からそれぞれ祖先までのUUIDを取得する
			backend.collectAncestorUUIDs(moveToItemUUID, ancestorUuids);
			backend.collectAncestorUUIDs(moveFromItemUUID, ancestorUuids);
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 指定した item の総Parent数 を取得
	 * 
	 * @param itemUUID
	 *            取得の対象となるitemのUUID
	 * @param itemTypeOfParentItem
	 *            取得するParentのタイプ
	 * @return Parent数
	 */
	public int getParentItemCount(String itemUUID, String itemTypeOfParentItem)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		if (itemTypeOfParentItem == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemTypeOfParentItem"));
		}
		// The store is chosen by the parent type being counted.
		DataReaderWriter data = getDataReaderWriter(itemTypeOfParentItem);
		try {
			data.startReadingAll();
			return backend.getParentItemCount(itemUUID, itemTypeOfParentItem);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * 指定したitemのParentのUUIDのリストを取得する
	 * 
	 * @param itemUUID
	 *            取得の対象となるitemのUUID
	 * @param typeOfChilrenItem
	 *            取得するParentのタイプ
	 * @return ParentのUUIDのリスト
	 */
	public List getParentItemUUIDList(String itemUUID, String typeOfChilrenItem)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		if (typeOfChilrenItem == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("typeOfChilrenItem"));
		}
		// Despite its name, typeOfChilrenItem here is the parent type, and it chooses both the
		// store to lock and the type of UUIDs returned.
		DataReaderWriter data = getDataReaderWriter(typeOfChilrenItem);
		try {
			data.startReadingAll();
			return backend.getParentItemUUIDList(itemUUID, typeOfChilrenItem);
		} finally {
			data.endReadingAll();
		}
	}

	/**
	 * Maps an item type string to its lock store by exact, case-sensitive equals. Callers check
	 * for null first, because a null type would fail on equals.
	 */
	private DataReaderWriter getDataReaderWriter(String itemType)
			throws DistSettingException {
		if (itemType.equals(deviceItemType)) {
			return deviceDataStore;
		} else if (itemType.equals(profileItemType)) {
			return profileDataStore;
		} else if (itemType.equals(groupItemType)) {
			return groupDataStore;
		} else if (itemType.equals(projectItemType)) {
			return projectDataStore;
		} else if (itemType.equals(pluginItemType)) {
			return pluginDataStore;
		} else if (itemType.equals(systemItemType)) {
			return systemDataStore;
		} else if (itemType.equals(authItemType)) {
			return authDataStore;
		} else {
			// Any type outside the seven constants, such as an empty string, becomes
			// PARAMETER_ERROR with a message naming the type.
			throw new DistSettingException(
					DistSettingExceptionType.PARAMETER_ERROR, ErrorMessages
							.buildWrongItemTypeMessage(itemType));
		}
	}

	/**
	 * Package-private, so only code in this package can lock or unlock the instance.
	 */
	final void setLocked(boolean b) {
		locked = b;
	}

	/**
	 * Takes write access on the seven stores in the same fixed order each time, so two writers
	 * inside this class never acquire them in opposite orders.
	 */
	private void startWritingAllStores() {
		deviceDataStore.startWritingAll();
		profileDataStore.startWritingAll();
		groupDataStore.startWritingAll();
		projectDataStore.startWritingAll();
		pluginDataStore.startWritingAll();
		systemDataStore.startWritingAll();
		authDataStore.startWritingAll();
	}

	/**
	 * Releases the seven stores in the same order they were acquired. Every caller runs this in a
	 * finally block paired with startWritingAllStores.
	 */
	private void endWritingAllStores() {
		deviceDataStore.endWritingAll();
		profileDataStore.endWritingAll();
		groupDataStore.endWritingAll();
		projectDataStore.endWritingAll();
		pluginDataStore.endWritingAll();
		systemDataStore.endWritingAll();
		authDataStore.endWritingAll();
	}

	/**
	 * 引数で指定した時点まで戻す
	 * 
	 * @param recoveryPoint
	 *            復旧する時点
	 * @throws DistSettingException
	 */
	public void recover(String recoveryPoint) throws DistSettingException {
		// Unlike most methods, recover does not check the locked flag, so it runs even while the
		// instance is locked. recoveryPoint is passed on without a null check.
		try {
			startWritingAllStores();
			backend.recover(recoveryPoint);
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * すべて復旧する
	 */
	protected void recover() throws DistSettingException {
		// Also skips the lock check, and restores everything through recoverAll under write access
		// on all stores.
		try {
			startWritingAllStores();
			backend.recoverAll();
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 全ストアに排他をかけて情報を再読み込みする
	 * 
	 * @throws DistSettingException
	 */
	protected void reload() throws DistSettingException {
		// Reloads every store while holding all write locks, so no read sees data that is only
		// partly reloaded.
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		try {
			startWritingAllStores();
			backend.reloadAll();
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 引数で指定したItemの末裔アイテムを取得する
	 * 
	 * @throws DistSettingException
	 */
	public Map getPosterityOfItem(String parentUUID)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (parentUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		// Takes write access on all seven stores rather than a read lock on one, even though it
		// only returns the descendants.
		try {
			startWritingAllStores();
			return backend.getPosterityOfItem(parentUUID);
		} finally {
			endWritingAllStores();
		}
	}

	/**
	 * 引数で指定したItemのUUIDからパスを取得する
	 * 
	 * @param itemType
	 *            Itemタイプ
	 * @param itemUUID
	 *            取得項目のUUID
	 * @return 取得項目のパス
	 */
	public String getItemPath(String itemType, String itemUUID)
			throws DistSettingException {
		if (this.locked) {
			throw new DistSettingException(
					DistSettingExceptionType.NON_EXECUTABLE_OPERATION,
					lockedMessage);
		}
		if (itemUUID == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemUUID"));
		}
		if (itemType == null) {
			throw new NullPointerException(ErrorMessages
					.buildNullValueMessage("itemType"));
		}
		// The lock store comes from the caller's itemType, not from the item found by itemUUID.
		DataReaderWriter data = getDataReaderWriter(itemType);
		try {
			data.startReadingAll();
			return backend.getItemPath(itemType, itemUUID);
		} finally {
			data.endReadingAll();
		}
	}
}
