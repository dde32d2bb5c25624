/*
 * Locates plugin preset files in the item tree held by a DistSetting obtained from the shared
 * DistSettingManager. openPresetStream finds an item and opens its
 * PluginPreSetting_<language>.xml. resolveDataId picks the item whose data holds the parent's
 * presets. Each DistSettingException is converted to a PresetException, so Inheritance deals only
 * with ErrorKind values.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.io.InputStream;
import java.util.List;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;

/**
 * プラグインプリセット設定ファイルの存在するアイテムツリー上の位置を特定します。
 *
 */
final class PresetLocator {
	/**
	 * 環境設定
	 */
	private DistSetting distSetting = null;

	/**
	 * コンストラクタ
	 */
	PresetLocator() {
		DistSettingManager manager =
			(DistSettingManager)InstanceProvider.getInstance(
					"DistSettingManager");
		// One DistSetting is created per locator and reused for every lookup.
		distSetting = manager.createDistSetting();
	}

	/**
	 * 指定アイテムの PluginPreSetting_[lang].xml を開きます。
	 * @param itemId アイテムID
	 * @param language 言語コード（internal）
	 * @return InputStream
	 * @throws PresetException
	 */
	public final InputStream openPresetStream(
			String itemId, String language)
	throws PresetException {
		// 指定されたアイテムを取得
		Item destItem = null;
		try {
			destItem = distSetting.getItem(itemId);
		} catch (DistSettingException e) {
			throw toPresetException(e);
		}

		// PluginPreSetting_[lang].xml の位置を特定
		StringBuffer fileName = new StringBuffer();
		// For language ja, the file name is PluginPreSetting_ja.xml.
		fileName.append("PluginPreSetting_");
		fileName.append(language);
		fileName.append(".xml");
		try {
			return destItem.getFileStream(fileName.toString());
		} catch (DistSettingException e) {
			// A PARAMETER_ERROR while opening the file is treated as the file not being set for
			// that item and becomes FILE_NOT_SET, which Inheritance treats as the end of the
			// chain; the same type from getItem becomes PARAMETER_ERROR instead.
			if (e.getType() == DistSettingExceptionType.PARAMETER_ERROR) {
				throw new PresetException(ErrorKind.FILE_NOT_SET, e.getMessage());
			} else {
				throw toPresetException(e);
			}
		}
	}

	/**
	 * プラグインプリセット設定ファイル を格納するアイテムのデータ保存先ディレクトリID を取得します。
	 * @param itemId アイテムID
	 * @return アイテムID
	 */
	/*
	 * 親にシステムがあればシステムを、
	 *   なければ親グループの親プロファイルを対象とする。
	 */
	public final String resolveDataId(String itemId) throws PresetException {
		try {
			List uuidList = null;
			Item targetItem = null;
			int parentCount = distSetting.getParentItemCount(
					itemId, DistSettingConsts.ItemType.SYSTEM);

			// A count of zero system parents sends the lookup through the group branch, and any
			// other count uses the system parent.
			if (parentCount == 0) {
				// 親がシステムではない。グループと考えられる。

				uuidList = distSetting.getParentItemUUIDList(
						itemId, DistSettingConsts.ItemType.GROUP);
				// Only the first UUID in each parent list is used.
				String grpUUID = (String)uuidList.get(0);

				// 親にプロファイルを探す
				uuidList = distSetting.getParentItemUUIDList(
						grpUUID, DistSettingConsts.ItemType.PROFILE);
				String prfUUID = (String)uuidList.get(0);

				// The group's profile parent is the target, so the group itself is skipped.
				targetItem = distSetting.getItem(prfUUID);
			} else {
				// 親にシステムを探す
				uuidList = distSetting.getParentItemUUIDList(
						itemId, DistSettingConsts.ItemType.SYSTEM);
				String sysUUID = (String)uuidList.get(0);

				targetItem = distSetting.getItem(sysUUID);
			}

			// The data ID, not the UUID, is returned, and Inheritance then passes it to
			// openPresetStream as the item ID.
			return targetItem.getDataID();
		} catch (DistSettingException e) {
			throw toPresetException(e);
		}

	}

	private static PresetException toPresetException(DistSettingException e) {
		// Types are compared by identity. Any type without a branch, including null, becomes
		// UNEXPECTED, and the message is carried over.
		if (e.getType() == DistSettingExceptionType.PARAMETER_ERROR) {
			return new PresetException(
					ErrorKind.PARAMETER_ERROR, e.getMessage());
		}
		else if (e.getType() == DistSettingExceptionType.FILE_NOT_FOUND) {
			return new PresetException(
					ErrorKind.FILE_NOT_FOUND, e.getMessage());
		}
		else if (e.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
			return new PresetException(
					ErrorKind.ITEM_NOT_EXIST, e.getMessage());
		}
		else if (e.getType() == DistSettingExceptionType.IO_EXCEPTION) {
			return new PresetException(
					ErrorKind.IO_EXCEPTION, e.getMessage());
		}
		else if (e.getType() == DistSettingExceptionType.NON_EXECUTABLE_OPERATION) {
			return new PresetException(
					ErrorKind.NON_EXECUTABLE_OPERATION, e.getMessage());
		}
		return new PresetException(
				ErrorKind.UNEXPECTED, e.getMessage());
	}
}
