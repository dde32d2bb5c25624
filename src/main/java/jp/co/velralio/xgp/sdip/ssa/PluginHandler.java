/*
 * Copies a plugin's icon file out of its install folder into the folder the server serves icons
 * from, and returns the destination path. A GlobalConfiguration must be injected through the
 * setter before loadIconFileFromPlugin runs, because it supplies both the plugin home folder and,
 * through CommonUtils, the destination path. The source path is built by string concatenation and
 * checked with isWithin before anything is copied.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

import org.apache.commons.io.FileUtils;

/**
 * プラグインを使用するハンドラ
 * 
 */
public class PluginHandler extends DefaultSAHandler {

	/** GlobalConfigurationクラス */
	private GlobalConfiguration globalConfiguration;

	/**
	 * GlobalConfigurationクラスを設定する
	 * 
	 * @param globalConfiguration
	 *            GlobalConfigurationクラス
	 */
	public void setGlobalConfiguration(GlobalConfiguration globalConfiguration) {
		this.globalConfiguration = globalConfiguration;
	}

	/**
	 * プラグインからアイコンファイルを読み込み、サーバ側指定のフォルダにコピーする。
	 * 
	 * @param executingType
	 *            プラグインの実行形態
	 * @param pluginName
	 *            プラグイン名
	 * @param pluginVersion
	 *            プラグインのバージョン
	 * @param iconFileName
	 *            アイコンファイル名
	 * @return アイコンファイルへのパス
	 * @throws SSAException
	 *             GlobalConfigurationが設定されていない場合、またはコピーに失敗した場合
	 */
	@Override
	public String loadIconFileFromPlugin(String executingType,
			String pluginName, String pluginVersion, String iconFileName)
			throws SSAException {
		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("PluginHandler",
					"loadIconFileFromPlugin - started...");
		}

		// GlobalConfigurationクラスのインスタンスを取得できなかった場合
		if (this.globalConfiguration == null) {
			if (SettingInfoGetter.getIsDebug()) {
				CommonUtils
						.logWrite("PluginHandler",
								"loadIconFileFromPlugin - can't get instance of GlobalConfiguration.");
			}
			// Without the configuration neither path can be built, so the call fails as a startup
			// error and copies nothing.
			throw new SSAException(SSAExceptionType.BOOT_ERROR);
		}

		// 移動元のアイコンファイル名
		String sourceIconFilePath = System
				.getProperty(SSAConstants.LOAD_ICON_FILE_INSTALL_PATH);
		// The parts are joined as plain strings with no separator between install path, home
		// folder and version, so the configured values must carry their own trailing separators;
		// only the icon name gets a "/" before it.
		sourceIconFilePath += this.globalConfiguration
				.getString(SSAConstants.LOAD_ICON_FILE_PLUGIN_HOME_FOLDER);
		String pluginHomePath = sourceIconFilePath;
		sourceIconFilePath += pluginVersion;
		String pluginVersionPath = sourceIconFilePath;
		sourceIconFilePath += "/";
		sourceIconFilePath += iconFileName;

		// 移動先のアイコンファイル名
		String newIconFilePath = CommonUtils.getResponseIconFilePath(
				this.globalConfiguration, iconFileName);

		try {
			// プラグインのフォルダ外を指すファイルはコピーしない
			if (!isWithin(new File(pluginHomePath),
					new File(pluginVersionPath), true)
					|| !isWithin(new File(pluginVersionPath), new File(
							sourceIconFilePath), false)) {
				// Both checks use canonical paths. The version folder may equal the home folder
				// but not leave it, and the icon must lie strictly under the version folder. A
				// version of ".." resolves above the home folder and ends here as not found.
				throw new FileNotFoundException(sourceIconFilePath);
			}
			FileUtils.copyFile(new java.io.File(sourceIconFilePath),
					new java.io.File(newIconFilePath));
		} catch (IOException e) {
			e.printStackTrace();
			// Not-found errors, including the rejection above, map to TARGET_NOT_FOUND; any other
			// IO failure maps to IO_ERROR.
			if (e instanceof FileNotFoundException) {
				throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND, e
						.getMessage());
			} else {
				throw new SSAException(SSAExceptionType.IO_ERROR, e
						.getMessage());
			}
		}

		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("PluginHandler",
					"loadIconFileFromPlugin - end, new icon path: "
							+ newIconFilePath);
		}
		return newIconFilePath;
	}

	/**
	 * 指定されたファイルがフォルダ配下にあるかを判定する。
	 * 
	 * @param base
	 *            フォルダ
	 * @param target
	 *            ファイル
	 * @param allowSame
	 *            フォルダ自身を許可する場合true
	 * @return フォルダ配下にある場合true
	 * @throws IOException
	 *             パスの解決に失敗した場合
	 */
	private static boolean isWithin(File base, File target, boolean allowSame)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return allowSame;
		}
		// The separator stops a sibling with a shared prefix from passing: with base /p/1.0, the
		// target /p/1.0x/a gives false because it does not start with /p/1.0/.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
}
