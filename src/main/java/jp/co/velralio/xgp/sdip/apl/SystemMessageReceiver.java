/*
 * Dispatches control messages that arrive from the system over the message bus to screen,
 * panel-lock and fax actions. recvMessage logs every message and then, while holding the
 * change-screen mutex, compares it with RELOAD, STOP_ENTRY, START_ENTRY, REPAINT_SCREEN and
 * START_SERVICE; any other text is only logged. STOP_ENTRY and START_ENTRY form a pair: the first
 * sets the locked-entry flag, stops fax reception and may lock the panel, and the second clears
 * the flag, restarts fax work and always unlocks the panel. RELOAD refreshes the custom
 * authentication and credential-registration screen files, then either changes screen or sets the
 * enforced-logout flag.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;
import com.velralio.ris.xgp.sdip.apl.system.PanelCommandChecker;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageBusExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.FaxCapability;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl.fax.FaxReceiver;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreenHandler;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;

/**
 * システムからのメッセージを処理するクラス.
 * 
 */
public class SystemMessageReceiver implements MessageReceiver {

	/**
	 * {@inheritDoc}
	 */
	public void recvMessage(final String msg) throws MessageBusException {
		// システムログ出力
		final StateLogUtil stateLog = StateLogUtil.getInstance();
		// msg must not be null, because the dispatch below calls equals on it after this log line.
		stateLog.writeLog("XG-SD", "Receive message : " + msg,
				"SystemMessageReceiver", "recvMessage");

		// The whole dispatch runs under the shared change-screen mutex, so the screen changes made
		// here cannot interleave with other code that locks the same object.
		synchronized (XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {
			// 画面リロード
			if (msg.equals("RELOAD")) {
				if (XgAppUtil.isRIS()) {
					// カスタム画面の更新
					updateCustomScreens();

					// Icelandライブラリのクラスが利用可能かをチェックする
					if (!XGPSystem
							.isClassAvailable("com.velralio.iceland.embedded.api.Iceland")) {
						// 認証画面へ遷移する
						AuthScreen.changeScreen(true);
						// In every RELOAD branch the enforced-logout flag is set false only where
						// this method changes or cancels a screen, and set true only where it
						// leaves the screen as it is.
						XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
					} else {
						// カスタムコマンドの更新
						PanelCommandChecker.updateCustomCommand();

						// Taken while the change-screen mutex is already held; any other code that
						// takes both locks must take them in this order to avoid a deadlock.
						synchronized (IcelandManager.class) {
							/*
							 * 使用課金コード画面表示中で、かつ
							 * パネルセッションにユーザ情報が無い場合は
							 * 使用課金コード画面をキャンセルする
							 */
							if (BillingCodeInfo.getInstance().isCodeScreenShowing()
									&& IcelandManager.getPanelSession().getUserInfo() == null) {
								// The billing-code screen is shown but the panel session has no
								// user, so the screen is cancelled instead of moving to
								// authentication.
								BillingCodeScreenHandler.cancel();
								XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
							} else {
								/*
								 * 一般ユーザ以外がアプリにログイン中の場合は
								 * 認証画面へ遷移する
								 */
								if (! IcelandAutheUtil.isLoggedInNormalUser()) {
									// Memoryにキャッシュしたユーザ情報は削除する
									AuthScreenUtils.clearCache();
									// 標準機能アプリを使用不可にする
									XGPLockMachineState.lockStdFunc();
									// DSDK/J APLを使用不可にする
									XGPLockMachineState.lockSdkjApl();
									// 認証画面へ遷移する
									AuthScreen.changeScreen(true);
									// The cached user data has already been cleared and the
									// standard functions and SDK applications locked before the
									// screen change; the navigation cache is then built so the
									// next login can use it.
									XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
									// ナビゲーションスクリーン用のキャッシュを生成する
									ProjectSelector.createCache();
								} else if (ProjectManager.getInstance().isLogout()) {
									// The auto-logoff timer is stopped before returning to the
									// navigation screen.
									AutoLogoffListener.getInstance().stop();
									// ナビゲーションスクリーンへ遷移する
									ProjectSelector.changeScreen(true);
									XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
								} else {
									// A normal user is still logged in and not logging out, so no
									// screen change happens here; only the flag is raised.
									XgSDiPApplication.getAppInforMgr().setEnforcedLogout(true);
								}
							}
						}
					}
				} else {
					// Outside RIS mode the current screen is dereferenced without a null guard,
					// unlike the STOP_ENTRY path below.
					String currentScreenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
					// 認証不要画面でないか、かつ、逆同期・逆登録画面でないか
					if (! isAuthExemptScreen(currentScreenId)
							&& ! isReverseScreen(currentScreenId)
							&& ! isReverseScreenShowing()) {
						// For example, a current screen of JobLog is auth-exempt and goes to the
						// else branch, while any screen outside both lists with no reverse dialog
						// open only sets the flag.
						XgSDiPApplication.getAppInforMgr().setEnforcedLogout(true);
					} else {
						// 逆同期・逆登録画面を表示中ならダイアログクローズ
						if (isReverseScreenShowing()) {
							// A reverse sync or registration dialog open over another screen is
							// closed before the move to navigation.
							DialogUtils.closeDialog();
						}
						AutoLogoffListener.getInstance().stop();
						// ナビゲーションスクリーンへ遷移する
						ProjectSelector.changeScreen(true);
						XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
					}
				}
			}
			// ジョブエントリの停止
			else if (msg.equals("STOP_ENTRY")) {
				// スキャン機能使用中チェック
				if (ProjectManager.getInstance().isScanning()) {
					// While scanning, STOP_ENTRY is refused with an exception to the sender and
					// the locked-entry flag is left untouched.
					String error = "Failed in the stop of the"
					+ " job entry because the scanning function is used.";
					SystemLog.writeInfo("", "sdipesac", "SystemMessageReceiver.java", "receiveStopEntry", 0,
							error);
					throw new MessageBusException(
							MessageBusExceptionType.COMPONENT_ERROR, error);
				}

				// Every error after the scan check is caught by the Throwable handler and only
				// printed, so the sender sees success.
				try {
					// 既にロック中の場合は何もしない。
					if (!XgSDiPApplication.getAppInforMgr().isLockedEntry()) {
						// エントリー停止状態をキャッシュ
						XgSDiPApplication.getAppInforMgr().setLockedEntry(true);

						// FAX受信停止
						if (FaxReceiver.isStarted()) {
							FaxReceiver.stop();
						}

						// 現在の画面IDを取得
						String currentScreen = null;
						try {
							// If no screen is found, currentScreen stays null and the panel is
							// locked in the final else.
							currentScreen = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
						} catch (NullPointerException e) {
							// Screenが見つからなかった場合、処理しない
						}

						// These dialogs are closed first and the screen is read again, so the lock
						// decision below uses the screen beneath them, whose user_name and
						// password fields are cleared.
						if ("AuthErrorDialog".equals(currentScreen)
								|| "Warn_EmptyProject_Popup".equals(currentScreen) 
								|| "CregResultDialog".equals(currentScreen)
								|| "PinLoginDialog".equals(currentScreen)
								|| "PinDeviceDialog".equals(currentScreen)
								|| "PinLoginErrorDialog".equals(currentScreen)
								|| "PinDeviceErrorDialog".equals(currentScreen)) {
							DialogUtils.closeDialog();

							try {
								currentScreen = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
								AuthScreenUtils.clearScreen(ScreenManager.getUIFramework().getCurrentScreen(), 
										new String[] {"user_name", "password"});
							} catch (NullPointerException e) {
								// Screenが見つからなかった場合、処理しない
							}
						}

						// The panel is locked for a null screen, for the four screens in filter1,
						// for auth-exempt or reverse screens, and for BillingCodeScreen or
						// MatterCodeScreen; for example, ProjectSelector locks, while a screen in
						// none of these sets is left unlocked.
						if (currentScreen != null) {
							String screenId = currentScreen;
							boolean filter1 = false;

							if ("AuthScreen".equals(screenId)
									|| "CregScreen".equals(screenId) 
									|| "NoServerRegistered".equals(screenId) 
									|| "EnvError".equals(screenId)) {
								filter1 = true;
							}

							if (! filter1 && !isAuthExemptScreen(currentScreen)
									&& !isReverseScreen(currentScreen)) {
								String dialogId = currentScreen;
								boolean filter2 = false;
								if ("BillingCodeScreen".equals(dialogId)
										|| "MatterCodeScreen".equals(dialogId)) {
									filter2 = true;
								}

								if (filter2) {
									// 画面操作ロック
									PanelOperationProtector.lockPanel(XgAppUtil.getStringFromResourceIDStr(
											"SDiP_LCD_B345", XgSDiPApplication.getAppInforMgr().getAppLanguage()));
								}
							} else {
								// 画面操作ロック
								PanelOperationProtector.lockPanel(
										XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B345", XgSDiPApplication.getAppInforMgr().getAppLanguage()));
							}
						} else {
							// 画面操作ロック
							PanelOperationProtector.lockPanel(
									XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B345", XgSDiPApplication.getAppInforMgr().getAppLanguage()));
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// ジョブエントリの開始
			else if (msg.equals("START_ENTRY")) {
				// The lock flag is not checked first, so START_ENTRY always clears it and runs the
				// fax steps, even without an earlier STOP_ENTRY.
				try {

					// エントリー停止状態をキャッシュ
					XgSDiPApplication.getAppInforMgr().setLockedEntry(false);

					// FAX受信開始
					if (!FaxReceiver.isStarted()) {
						FaxReceiver.start();
					}

					// FAX配送実行
					FaxProcessor.executeAll();

					// UIPartsのシステム情報を設定し、システム情報をログ出力する
					XgAppUtil.setUIPartsSystemInfo();
					// Logs the summary from getSystemInfo each time entry restarts.
					SystemLog.writeInfo(
							"",
							"sdipesac",
							"SystemMessageReceiver.java",
							"receiveStartEntry()",
							40200112,
							getSystemInfo());
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// The finally block unlocks the panel even if a step above threw, or if
					// STOP_ENTRY never locked it.
					PanelOperationProtector.unlockPanel();
				}
			}
			// 画面強制再描画
			else if ("REPAINT_SCREEN".equalsIgnoreCase(msg)) {
				// Unlike the other messages, this one is matched ignoring case.
				ScreenUtils.forceInitializeScreen();
			}
			// FAX受信のメッセージの場合
			else if (msg.equals("START_SERVICE")) {
				try {
					final FaxCapability fax = FaxCapability.getInstance();
					// If fax is not supported, START_SERVICE does nothing.
					if (fax.isSupported()) {
						// すでに起動している場合は無視
						if (!FaxReceiver.isStarted()) {
							FaxReceiver.start();
						}
						// The receiver starts regardless, but queued faxes are distributed only
						// when the enabled-fax property equals true, ignoring case.
						if ("true".equalsIgnoreCase(ApplicationProperty.getPropertyValue(Property.ENABLED_FAX.getKeyName()))) {
							FaxProcessor.executeAll();
						}
					}
				} catch (Exception e) {
					// Only Exception is caught here; the failure is logged and not passed back to
					// the sender.
					final String message = "Failed to start fax receiver or failed to distribute fax job." + e.toString();
					SystemLog.writeError("", "sdipesac", "SystemMessageReceiver.java",
							"registFaxReceivelistener", 0, message);
				}
			}
		}
	}

	/**
	 * 逆同期・逆登録いずれかの画面が表示中かどうかをチェックする。
	 *
	 * @return true:逆同期・逆登録のいずれかが表示中、false:非表示
	 */
	private boolean isReverseScreenShowing() {
		boolean result = false;
		// Only the screen beneath the current dialog is checked, not the current screen itself.
		String downsideScreenId = DialogUtils.getDownsideScreenId();
		if (isReverseScreen(downsideScreenId)) {
			result = true;
		}

		return result;
	}

	/**
	 * 逆同期・逆登録いずれかの画面かどうかをチェックする。
	 *
	 * @param screenId チェック対象の画面ID
	 * @return 逆同期・逆登録いずれかの画面の場合 true,それ以外 false
	 */
	private static boolean isReverseScreen(final String screenId) {
		boolean result = false;

		if ("ReverseSyncScreen".equals(screenId)
				|| "ReverseRegistScreen".equals(screenId)) {
			result = true;
		}
		return result;
	}

	/**
	 * 認証不要画面かどうかをチェックする。
	 *
	 * @param screenId チェック対象の画面ID
	 * @return チェックOK trueを返す
	 */
	private static boolean isAuthExemptScreen(final String screenId) {
		boolean result = false;

		// 画面IDチェック
		if ("ProjectSelector".equals(screenId) // ナビゲーション画面
				|| "JobLog".equals(screenId) // ジョブログ
				|| "LanguageSelector".equals(screenId) // 言語選択
				|| "UpdateProfile".equals(screenId) // プロファイル更新
				|| "PwdConfirm".equals(screenId) // パスワード確認
				|| "UserInfo".equals(screenId) // ユーザ情報
		) {
			result = true;
		}

		return result;
	}

	/**
	 * 全てのカスタム画面を更新する.
	 */
	private void updateCustomScreens() {
		// With no profile id, both custom directory trees are deleted so that no earlier
		// customisation remains.
		String profileId = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();
		if (profileId != null && !"".equals(profileId)) {
			String profileShortId = null;
			try {
				// 環境チェックがNGの場合は処理を中断
				if (!XgAppUtil.checkEnvironment()) {
					// If the environment check fails, the method returns without deleting or
					// loading anything.
					return;
				}
				// SSA経由でプロファイルの省略IDを取得
				Map profileProps = SsaAdapter.getInstance().getItemProps(profileId, SSAConstants.DIST_ITEM_TYPE_PROFILE);
				// If SSA fails, profileShortId stays null, both updates are skipped, and the
				// existing custom files are kept.
				profileShortId = (String) profileProps.get(SSAConstants.DIST_ITEM_SHORT_ID);
			} catch (SSAException e) {
				String errMsg = "Failed to get profile info. " + e.toString();
				SystemLog.writeError("", "sdipesac", "SystemMessageReceiver.java",
						"updateScreen", 0, errMsg);
				e.printStackTrace();
			}
			// 認証画面更新
			if (profileShortId != null) {
				updateAuthScreen(profileId, profileShortId);
			}
			// クレデンシャル登録画面更新
			if (profileShortId != null) {
				updateCregScreen(profileId, profileShortId);
			}
		} else {
			// カスタム画面の設定ファイルを空にする
			String screenFileDir = XgSDiPApplication.getAppInforMgr()
					.getProductDataPath() + "etc/customize/";
			String iconFileDir = XgSDiPApplication.getAppInforMgr()
					.getProductDataPath() + "etc/icons/customize/";
			try {
				FileUtils.deleteDirectory(new File(screenFileDir));
				FileUtils.deleteDirectory(new File(iconFileDir));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 認証画面データ更新.
	 * 
	 * @param profileId プロファイルID
	 * @param profileShortId プロファイル省略ID
	 */
	private static void updateAuthScreen(final String profileId,
			final String profileShortId) {

		// カスタマイズ画面ファイルの入っているフォルダを取得
		String dirScreen = XgSDiPApplication.getAppInforMgr()
				.getProductDataPath() // APLFileDir
				+ "etc/customize/AuthScreen/";

		// カスタマイズアイコンファイルの入っているフォルダを取得
		String dirIcon = XgSDiPApplication.getAppInforMgr()
				.getProductDataPath() // APLFileDir
				+ "etc/icons/customize/AuthScreen/";

		// 画面構築に利用するファイル一式のディレクトリをクリア
		try {
			// The directories are cleared before the custom-screen setting is read, so turning
			// customisation off leaves no stale files; a failed delete is only printed.
			FileUtils.deleteDirectory(new File(dirScreen));
			FileUtils.deleteDirectory(new File(dirIcon));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// カスタマイズしない場合は処理しない
		boolean isCustom = GCAdapter.getBooleanWithFullId("login-screen."
				+ profileShortId + "." + "use-custom-screen");
		// The setting key is built from the short id, for example
		// login-screen.P1.use-custom-screen for the short id P1.
		if (!isCustom) {
			return;
		}

		// 設定ファイルリスト取得
		String[] fileList = GCAdapter
				.getStringArrayWithFullId("login-screen." + profileShortId
						+ "." + "files");

		// ファイル取得ループ
		String dir = null; // 格納先を一時的に保存しておく変数
		// A name such as AuthScreen_main.xml goes to the screen folder and any other name, such as
		// logo.png, to the icon folder; a failed download is logged and the loop goes on.
		for (int i = 0; i < fileList.length; i++) {
			// 格納先の決定
			if (fileList[i].startsWith("AuthScreen_")) {
				dir = dirScreen; // AuthScreen_***.***の場合は画面フォルダ
			} else {
				dir = dirIcon; // それ以外の場合はアイコンフォルダ
			}
			// SSA経由でファイル取得
			try {
				SsaAdapter.getInstance().loadCustomScreenFiles(dir, profileId,
						fileList[i]);
			} catch (SSAException e) {
				String errMsg = "Failed to loadCustomScreenFiles. "
						+ e.toString();
				SystemLog.writeError("", "sdipesac",
						"SystemMessageReceiver.java", "updateAuthScreen", 0,
						errMsg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * クレデンシャル登録画面データ更新.
	 * 
	 * @param profileId プロファイルID
	 * @param profileShortId プロファイル省略ID
	 */
	private static void updateCregScreen(final String profileId,
			final String profileShortId) {

		// カスタマイズ画面ファイルの入っているフォルダを取得
		String dirScreen = XgSDiPApplication.getAppInforMgr()
				.getProductDataPath() // APLFileDir
				+ "etc/customize/CregScreen/";

		// カスタマイズアイコンファイルの入っているフォルダを取得
		String dirIcon = XgSDiPApplication.getAppInforMgr()
				.getProductDataPath() // APLFileDir
				+ "etc/icons/customize/CregScreen/";

		// 画面構築に利用するファイル一式のディレクトリをクリア
		try {
			// Same order as updateAuthScreen: clear first, then return if customisation is off.
			FileUtils.deleteDirectory(new File(dirScreen));
			FileUtils.deleteDirectory(new File(dirIcon));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// カスタマイズしない場合は処理しない
		boolean isCustom = GCAdapter.getBooleanWithFullId("creg-screen."
				+ profileShortId + "." + "use-custom-screen");
		if (!isCustom) {
			return;
		}

		// 設定ファイルリスト取得
		String[] fileList = GCAdapter
				.getStringArrayWithFullId("creg-screen." + profileShortId + "."
						+ "files");

		// ファイル取得ループ
		String dir = null; // 格納先を一時的に保存しておく変数
		for (int i = 0; i < fileList.length; i++) {
			// 格納先の決定
			if (fileList[i].startsWith("CregScreen_")) {
				dir = dirScreen; // CregScreen_***.***の場合は画面フォルダ
			} else {
				dir = dirIcon; // それ以外の場合はアイコンフォルダ
			}
			// SSA経由でファイル取得
			try {
				SsaAdapter.getInstance().loadCustomScreenFiles(dir, profileId,
						fileList[i]);
			} catch (SSAException e) {
				String errMsg = "Failed to loadCustomScreenFiles. "
						+ e.toString();
				SystemLog.writeError("", "sdipesac",
						"SystemMessageReceiver.java", "updateCregScreen", 0,
						errMsg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMessageBus(final MessageSender aMessageSender) {
	}
	
	/*
	 * システム情報取得.
	 * @return システム情報
	 */
	private static String getSystemInfo() {
		// Each value is read in its own try block, so one failing getter adds unknown and the rest
		// of the summary is still built, as in IP address : unknown, Application version : ...
		final StringBuffer systemInfo = new StringBuffer("");
		systemInfo.append("IP address : ");
		try {
			systemInfo.append(DeviceInfo.getInstance().getHostAddress());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", Application version : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr()
					.getAppVersion());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", Application mode : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr().getAppMode());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", SDK/J version : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr()
					.getDSDKVersion());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", Machine model : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr()
					.getMachineModel());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", System version : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr()
					.getSystemVersion());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", Serial code : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr().getSerialCode());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", VAS version : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr().getVasVersion());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		systemInfo.append(", RotaionType : ");
		try {
			// System.getProperty returns null when the property is unset, and StringBuffer then
			// appends the text null rather than unknown.
			systemInfo.append(System.getProperty("dsdk.machine.scan.image.rotationtype"));
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}

		/* imghlibバージョン取得 start */
		systemInfo.append(", imghlib version : ");
		try {
			systemInfo.append(XgSDiPApplication.getAppInforMgr().getImghlibVersion());
		} catch (Throwable t) {
			systemInfo.append("unknown");
		}
		/* imghlibバージョン取得 end */
		
		// Trial期間ログ(Trialライセンスのみ追加)
		String trialLogMessage = TrialLicenceInfo.getTrialLogMessage();
		// The trial text is appended only when it is not empty, so non-trial licences add nothing
		// here.
		if (!"".equals(trialLogMessage)) {
			systemInfo.append(", ").append(trialLogMessage);
		}

		return systemInfo.toString();
	}
}
