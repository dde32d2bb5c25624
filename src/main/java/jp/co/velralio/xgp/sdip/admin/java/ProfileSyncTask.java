/*
 * Runs a profile synchronization on a background thread while holding the energy-control lock. It
 * stops entry acceptance over the message bus and applies the uploaded archives, optionally
 * clearing device, profile and system DistSetting items first. It then updates the device record
 * from the XML data, saves the property set, and in embedded mode syncs plug-ins. Cleanup always
 * deletes the uploaded files, reboots if the plug-in sync returned 1, reloads the key store,
 * broadcasts RELOAD and restarts entry acceptance. Failures clear the property set and are logged,
 * never thrown.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.security.KeyStoreAdmin;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.common.uc.UnifiedClientImpl;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.plugin.management.synchronize.PluginSyncConstants;
import jp.co.velralio.xgp.sdip.plugin.management.synchronize.PluginSynchronizer;
import jp.co.velralio.xgp.sdip.plugin.manager.systemsettings.SystemSettingsPluginManagement;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

final class ProfileSyncTask extends Thread {

	/** AC制御排他Lock */
	private SharedLock lock = null;

	/** ダウンロードファイルリスト */
	private List uploadedFiles = null;

	/** DistSetting XMLデータ */
	private String xmlData = null;

	/** DistSetting 初期化フラグ */
	private boolean clearSettings = false;

	/** プロファイル名称 */
	private String profileName;

	/** 接続先パス */
	private String sourcePath;

	/** プロパティマップ */
	private Map properties;

	/** XGPプロパティID */
	private String propertySetId;

	/**
	 * コンストラクタ
	 * @param lock ロックオブジェクト
	 * @param uploadedFiles ダウンロードファイルリスト
	 * @param xmlData DistSetting XMLデータ
	 * @param clearSettings DistSetting 初期化フラグ
	 * @param profileName プロファイル名称
	 * @param sourcePath 接続先パス
	 * @param properties プロパティマップ
	 * @param propertySetId プロパティID
	 */
	public ProfileSyncTask(SharedLock lock, List uploadedFiles, String xmlData, boolean clearSettings, String profileName, String sourcePath, Map properties, String propertySetId) {
		this.lock = lock;
		this.uploadedFiles = uploadedFiles;
		this.xmlData = xmlData;
		this.clearSettings = clearSettings;
		this.profileName = profileName;
		this.sourcePath = sourcePath;
		this.properties = properties;
		this.propertySetId = propertySetId;
	}

	/**
	 * 処理実行
	 */
	public final void run() {

		// This stays 0 unless the embedded-mode plug-in sync runs and returns a value; only 1
		// triggers the reboot in the finally block.
		int isSync = 0;
		XGPEnergyControl control = new XGPEnergyControl();
		boolean ispower = false;
		try {
			control.lock();
			// The flag is set only after the lock succeeds, so the outer finally never unlocks
			// energy control that was not taken.
			ispower = true;

			MessageBus msgBus = (MessageBus) InstanceProvider.getInstance("MessageBus");
			try {
				// エントリ受付停止
				msgBus.sendMessage("STOP_ENTRY");

				// If any file fails, loadFiles2 throws, which skips the device update, the
				// property save and the plug-in sync and goes straight to the catch below.
				loadFiles2(uploadedFiles, clearSettings);
				// update device status using xml file
				updateDeviceFromXml(xmlData);
				// プロパティを保存する処理
				// keyが含まれていなければ、デフォルト値を設定する
				if (!properties.containsKey("isProfileSync")) {
					// These defaults make sure the saved set always holds both keys; a null
					// properties map throws here and ends up in the catch below.
					properties.put("isProfileSync", "false");
				}
				if (!properties.containsKey("faxProjectDistMode")) {
					properties.put("faxProjectDistMode", "");
				}

				// The set is saved before isEmbeddedMode runs, because that method reads "mode"
				// from this same property set.
				UnifiedClientImpl.getInstance().setProperties(propertySetId, properties);
				if (isEmbeddedMode()) {
					try {
						// A failed plug-in sync leaves isSync at 0, so no reboot follows.
						isSync = PluginSynchronizer.syncPlugin();
					} catch (Exception e1) {
						// ignore it
					}
				}
			} catch (Exception e) {
				// On any failure the whole property set is cleared, not only the keys written
				// above.
				clearUnifiedProperties(propertySetId);
				// ファイルのロードに失敗しました
				logSystemError(52020002, profileName + " <- " + sourcePath, "doSync()");
			} finally {
				// This runs on success and on failure alike, in this order: delete the files,
				// reboot if needed, reload the key store, then restart entry acceptance.
				int i;
				// アップロードファイル削除
				for (i = 0; i < uploadedFiles.size(); i++) {
					SyncService.UploadedFile uploadedFile = (SyncService.UploadedFile)uploadedFiles.get(i);
					try {
						uploadedFile.file.delete();
					} catch (Exception e) {
						// ignore it
					}
				}
				if (isSync == 1) {
					// サーバーのリブートを行う
					PluginSynchronizer.reboot();
				}

				// KeyStore一斉リロード
				try {
					// Errors here are swallowed so that START_ENTRY is still sent and entry
					// acceptance does not stay stopped.
					reloadKeyStore();
				} catch (Exception e) {
				}

				try {
					// エントリ受付開始
					msgBus.sendMessage("START_ENTRY");
				} catch (Exception e) {
				}
			}
		} finally {
			if (null != lock) {
				lock.unlock();
			}
			if (ispower) {
				try {
					control.unlock();
				} catch (Exception e) {
				}
			}
			// This runs only after both locks have been released.
			System.gc();
			System.gc();
		}
	}

	/**
	 * 組込みモードかどうかを判定
	 * @return true:組込みモード
	 */
	private boolean isEmbeddedMode() {
		// The match is case-insensitive, so "EMBEDDED" also counts; a property lookup failure
		// gives false.
		boolean result = false;
		try {
			final String mode = UnifiedClientImpl.getInstance().getPropertyValue(propertySetId, "mode");
			// A null mode is treated as not embedded.
			result = "embedded".equalsIgnoreCase(mode);
		} catch (UnifiedClientException e) {
		}
		return result;
	}

	/**
	 * Property値の初期化
	 * @param propertySetId PropertySetId
	 */
	private static void clearUnifiedProperties(String propertySetId) {
		try {
			UnifiedClientImpl.getInstance().clearProperties(propertySetId);
		} catch (Exception e) {
			// ignore it
		}
	}

	/**
	 * ファイルロード処理
	 * @param uploadedFiles Uploadされたファイルの一覧
	 * @param clearSettings true:クリア false:アップデート
	 * @throws IOException
	 */
	private void loadFiles2(List uploadedFiles, boolean clearSettings) throws IOException {
		String currentFilename = "";
		long currentSize = 0;
		// Each file is routed by its name, ignoring case: "MISC.ZIP" is unpacked under "devsync",
		// "sys.zip" goes to the system settings manager, and "Conf.zip" and "Plugins.zip" use the
		// plug-in sync keys. Any other name goes to updateWithZip, and a false result from it
		// counts as a failure.
		try {
			if (clearSettings) {
				clearDistSettings();
			}
			int i;
			for (i = 0; i < uploadedFiles.size(); i++) {
				boolean result = false;
				SyncService.UploadedFile uploadedFile = (SyncService.UploadedFile)uploadedFiles.get(i);
				currentFilename = uploadedFile.fileName;
				currentSize = uploadedFile.file.length();
				if (uploadedFile.fileName.equalsIgnoreCase("misc.zip")) {
					Zipper.uncompress("devsync", uploadedFile.file.getCanonicalPath());
					result = true;
				} else if (uploadedFile.fileName.equalsIgnoreCase("sys.zip")) {
					SystemSettingsPluginManagement s = (SystemSettingsPluginManagement) InstanceProvider.getInstance("SystemSettingsPluginManager");
					// A missing system settings manager counts as a failed file.
					if (null == s) {
						throw new IOException();
					}
					s.unpackSystemSettings(uploadedFile.file.getCanonicalPath(), new Subject());
					result = true;
				} else if (uploadedFile.fileName.equalsIgnoreCase("Conf.zip")) {
					Zipper.uncompress(PluginSyncConstants.ZIPPER_KEY_CONF, uploadedFile.file.getCanonicalPath());
					result = true;
				} else if (uploadedFile.fileName.equalsIgnoreCase("Plugins.zip")) {
					Zipper.uncompress(PluginSyncConstants.ZIPPER_KEY_PLUGINS, uploadedFile.file.getCanonicalPath());
					result = true;
				} else {
					result = DistSettingUtil.getInstance().updateWithZip(uploadedFile.file.getCanonicalPath());
				}

				// 処理に失敗した場合はエラー
				if (!result) {
					throw new IOException();
				}
			}
		} catch (Exception e) {
			// This clears the DistSettings even when clearSettings was false. The failing file's
			// name and size are logged, for example "sys.zip[2048bytes]", and a bare IOException
			// is thrown to the caller.
			clearDistSettings();
			logSystemError(52020002, currentFilename + "[" + currentSize + "bytes]", "loadFiles()");
			throw new IOException();
		}
	}

	/**
	 * XMLデータからデバイス情報を更新
	 * @param xmlData XML形式テキストデータ
	 */
	private static void updateDeviceFromXml(String xmlData) {
		// check argument
		if (null == xmlData) {
			return;
		}
		// Nothing is updated unless the XML has a non-empty sync tag.
		if (null == extractTagValue(xmlData, SyncConsts.TAG_SYNC)) {
			return;
		}
		try {
			DistSettingManager dsm = (DistSettingManager) InstanceProvider.getInstance("DistSettingManager");
			DistSetting ds = dsm.createDistSetting();
			// Only tags that are present and non-empty are applied, so an absent tag leaves that
			// device field unchanged.
			Device device = (Device) ds.getItem(extractTagValue(xmlData, SyncConsts.TAG_DEVICE_ID));
			if (null != device) {
				String systemVer = extractTagValue(xmlData, SyncConsts.TAG_SYSTEM_VER);
				if (null != systemVer) {
					device.setSystemVersion(systemVer);
				}
				String profileId = extractTagValue(xmlData, SyncConsts.TAG_PROFILE_ID);
				if (null != profileId) {
					device.setProfile(profileId);
				}
				String profileVer = extractTagValue(xmlData, SyncConsts.TAG_PROFILE_VER);
				if (null != profileVer) {
					device.setProfileVersion(profileVer);
				}
				String adminVer = extractTagValue(xmlData, SyncConsts.TAG_ADMIN_VER);
				if (null != adminVer) {
					device.setSystemSettingsVersion(adminVer);
				}
				ds.updateItem(device);
			}
		} catch (Exception e) {
			// ignore it
		}
	}

	/**
	 * XML形式のString文字列からタグの値を取り出す
	 * 注意：同一タグが幾つか存在する場合には 最初に現れたものだけを取り出す。
	 *       アトリビュートは取り出さない。　XMLファイルの内容は信用出来るものとする
	 * @param s XML形式テキストデータ
	 * @param r 取り出したい文字列（タグ名）
	 * @return 取り出した文字列 正常時：タグ名の値　異常時：null
	 */
	public static String extractTagValue(String s, String r){
		// Only the first opening tag is used, up to the next matching closing tag, and the text is
		// trimmed. For example, s = "<a> x </a>" with r = "a" gives si = 0 + 3 and ei = 6, so
		// substring(3, 6) = " x " becomes "x". A missing tag, or a value that is only whitespace,
		// returns null.
		String start = new StringBuffer().append("<").append(r).append(">").toString();
		String end = new StringBuffer().append("</").append(r).append(">").toString();
		String value = null;
		int si = s.indexOf(start);
		if (0 <= si) {
			si += start.length();
			if (si >= start.length()) {
				int ei = s.indexOf(end, si);
				if (0 <= ei) {
					// タグ自身は含まない　タグの値だけを取り出す
					value = s.substring(si, ei).trim();
					if (value.length() == 0) { // 値が無い場合
						value = null;
					}
				}
			}
		}
		return value;
	}

	/**
	 * キーストア一斉リロード
	 */
	static void reloadKeyStore() throws IOException {
		// KeyStore再読み込み
		KeyStoreAdmin.refresh();

		// 一斉リロード
		MessageBus msgBus = (MessageBus) InstanceProvider.getInstance("MessageBus");
		// RELOAD is broadcast only after refresh returns; if refresh throws, no broadcast is sent
		// and the exception goes to the caller.
		msgBus.sendMessage("RELOAD");
	}

	/**
	 * DistSettingデータ削除
	 */
	private void clearDistSettings() {
		try {
			DistSettingManager dsm = (DistSettingManager) InstanceProvider.getInstance("DistSettingManager");
			DistSetting ds = dsm.createDistSetting();
			// Each type is deleted on its own, and deleteItemsOfType swallows its own errors, so a
			// failure on one type does not stop the others.
			deleteItemsOfType(ds, DistSettingConsts.ItemType.DEVICE);
			deleteItemsOfType(ds, DistSettingConsts.ItemType.PROFILE);
			deleteItemsOfType(ds, DistSettingConsts.ItemType.SYSTEM);
		} catch (Exception e) {
			// ignore it
		}
	}

	/**
	 * DistSettingのデータを削除
	 * @param ds DistSettingオブジェクト
	 * @param typeId データタイプID
	 */
	private static void deleteItemsOfType(DistSetting ds, final String typeId) {
		try {
			List items = ds.getItemList(typeId);
			if (null != items && items.size() > 0) {
				List ids = new ArrayList();
				for (int i = 0; i < items.size(); i++) {
					HashMap data = new HashMap();
					Item item = (Item) items.get(i);
					// Each delete request is a map whose target UUID is the item's data ID and
					// whose parent UUID is empty; all of them are sent in one deleteItems call.
					data.put(DistSettingConsts.Common_Schema.TargetUUID, item.getDataID());
					data.put(DistSettingConsts.Common_Schema.ParentUUID, "");
					ids.add(data);
				}

				// deleteItems
				ds.deleteItems(ids);
			}
		} catch (Exception e) {
			// ignore it
		}
	}

	/**
	 * ログ書き込み依頼
	 * @param id エラー番号ID
	 * @param note エラーノート
	 * @param position エラー個所
	 */
	private void logSystemError(int id, String note, String position) {
		try {
			Category logger = Logger.getLogger(this.getClass());
			SystemLogInfo loginfo = new SystemLogInfo();
			String classname = this.getClass().getName();
			loginfo.setComponentID("sdipprsc");
			loginfo.setErrorCode(id);
			loginfo.setNote(note);
			// The source takes the simple class name after the last dot, giving "[Profile Sync
			// Service] ProfileSyncTask".
			loginfo.setSource("[Profile Sync Service] " + classname.substring(classname.lastIndexOf('.') + 1));
			loginfo.setPosition(position);
			// Any error while logging is swallowed, so logging never breaks the caller's error
			// handling.
			logger.error(loginfo);
		} catch (Exception e) {
			// ignore it
		}
	}

}
