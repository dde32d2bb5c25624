/*
 * Turns a screen or dialog id into a new Screen object. createScreen looks the id up in a table of
 * fully qualified class names held on the single shared factory, then builds that class by
 * reflection through its no-argument constructor. The table is filled once, on the first call with
 * a non-blank id, and reused after that. Any failure during lookup or construction reaches the
 * caller as a UIActionException.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Properties;

import jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ScanReady;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen;

/**
 * 画面生成クラス（リフレクション使用）
 * 
 */
public class ReflectionScreenFactory {

	/**
	 * インスタンス
	 */
	private static ReflectionScreenFactory instance = new ReflectionScreenFactory();

	/**
	 * 画面クラス名
	 */
	private Properties screenClassNames;

	/**
	 * コンストラクタ。
	 */
	private ReflectionScreenFactory() {
	}

	/**
	 * インスタンスの取得。
	 * 
	 * @return　インスタンス
	 */
	public synchronized static ReflectionScreenFactory getInstance() {
		// The instance is created eagerly when the class loads, so this only hands back that one
		// object.
		return instance;
	}

	/**
	 * 画面クラスを取得。
	 * 
	 * @param screenName
	 *            画面ID
	 * 
	 * @return Screen 画面クラス
	 * @throws UIActionException
	 */
	public Screen createScreen(String screenName) throws UIActionException {
		// A null, empty or all-whitespace id yields null rather than an exception, so callers must
		// handle a null screen.
		if (null == screenName || "".equals(screenName.trim())) {
			return null;
		}
		if (screenClassNames == null) {
			screenClassNames = new Properties();
			screenClassNames.put("Authentication",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_Authentication");
			screenClassNames.put("Metadata",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_Metadata");
			screenClassNames.put("ProjectSelector",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ProjectSelector");
			screenClassNames.put("LanguageSelector",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_Language");
			// The scan-ready key comes from the screen class's own id constant, unlike the literal
			// keys around it.
			screenClassNames.put(S_ScanReady._screenId,
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ScanReady");
			screenClassNames
					.put("versionDlg",
							"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_Version");
			screenClassNames
					.put("scanPageCountDlg",
							"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_ScanPageCount");
			screenClassNames.put("RefreshDlg",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_Refresh");
			screenClassNames.put("logOutConfirmDlg",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_LogOutConfirm");
			screenClassNames
					.put("scanAbortDlg",
							"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_ScanAbort");
			screenClassNames
					.put("autoLogOffDlg",
							"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_AutoLogOff");
			screenClassNames.put("loadingDlg",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_Loading");
			screenClassNames
					.put("scanErrorDlg",
							"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_ScanError");
			screenClassNames.put("scanCompleteDlg",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_ScanComplete");
			screenClassNames.put("processingDlg",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_Processing");
			screenClassNames.put("D_Error",
					"jp.co.velralio.xgp.sdip.apl_4llcd.screen.D_Error");
			// Here the key is the fully qualified class name itself, so this screen is requested
			// by its class name.
			screenClassNames
					.put("jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ProjectSearchResult",
							"jp.co.velralio.xgp.sdip.apl_4llcd.screen.S_ProjectSearchResult");
		}
		// An id that is not in the table gives a null name; Class.forName(null) then throws, and
		// the catch turns that into SWITCH_SCREEN_FAIL.
		String name = (String) screenClassNames.get(screenName);
		try {
			return (Screen) Class.forName(name).newInstance();
		} catch (Throwable e) {
			e.printStackTrace();

			// Class.newInstance passes a constructor's own exceptions through unwrapped, so a
			// UIActionException raised by a screen constructor is rethrown unchanged; everything
			// else, including a class that does not implement Screen, is wrapped.
			if (e instanceof UIActionException) {
				throw (UIActionException) e;
			} else {
				throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
						e.getMessage(), e);
			}
		}
	}
}
