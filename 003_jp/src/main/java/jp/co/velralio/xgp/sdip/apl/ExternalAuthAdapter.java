/*
 * Receives login, logout and power-state notifications as an AuthEventListener and turns them into
 * session changes, screen changes and device locking. Login stores the single sign-on session and,
 * when a configuration switch is on, replays clicks on the authentication screen's login button.
 * Forced logout, and normal logout when ProjectManager allows it, go through clearLoginState,
 * which clears the session and job log and then calls lockMachine from a finally block. When
 * lockMachine hits an IOException it sets a shared static flag, and a later changeState call with
 * mode 4 or 5 retries the lock through the wake-up path.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.aplsw.RequestVisible;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.scan.ScanCtrlProvider;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventListener;

import org.kxml2.kdom.Document;

/**
 * AuthEventListenerの実装クラス.<br>
 * State Monitorのログイン状態通知イベントを監視・受信し、<br>
 * ログイン・ログアウト処理を実行する。
 */
public class ExternalAuthAdapter extends XGPXletState implements AuthEventListener {

	/** 電源OFF時ログアウトのフラグ */
	private static boolean logoutDuringPowerOff = false;
	/**
	 * Cached class used only as the log category in forceLogout; it is filled lazily through
	 * lookupClass the first time it is needed.
	 */
	private static Class scanInitializerClass;

	/** リスナの登録以外のことはしない. */
	public ExternalAuthAdapter() {
		// Registers this instance through the inherited addXletStateListener; no other state is
		// initialised.
		super.addXletStateListener(this);
	}

	/**
	 * ログイン処理を行う。 <br>
	 * ログイン画面表示状態で認証成功した場合は、プロジェクト選択画面へ遷移する
	 * 
	 * @param subject
	 *            subject
	 * @param info
	 *            authInfo
	 * @throws AuthEventException
	 *             ログイン処理中の例外
	 */
	public void login(Subject subject, Map info) throws AuthEventException {
		LoginManager lm = LoginManager.getInstance();
		// The session is stored before the immediate-login check, so it is kept even when no
		// screen action follows.
		lm.setSsoSession(subject, info);

		// The replayed screen actions run only when this configuration key is true, with false
		// used when it is absent.
		if (GCAdapter.getBooleanWithFullId("XG-SDiP_Application.ssologin.immediate",
				false)) {

			if ("Authentication".equals(ScreenManager.getUIFramework().getCurrentScreen().getScreenID())) {
				// Skipped while a modal dialog is open; in that case login only stores the
				// session.
				if (!UIPartsSystem.getInstance().isModalDialog()) {

					// UIイベント排他の設定
					LoginManager lm1 = LoginManager.getInstance();
					// The current priority is saved so the finally block can restore it whatever
					// happens in the two dispatches.
					boolean tmpIsScrInfoFirstPriority = lm1
							.getIsScreenInfoFirstPriority();

					try {
						lm1.setIsScreenInfoFirstPriority(false);

						// UIEventDispatcher.doAction()処理用の引数（ログイン）
						String screenID = "Authentication";
						String componentID = "__LOGIN_BUTTON_ID__";
						String eventType = "onClick";
						Document document = ScreenManager.getInstance()
								.getScreenData();
						List valueList = new ArrayList();
						valueList.add("uiEvent");
						valueList.add("login");
						UIEventDispatcher ed = new UIEventDispatcher();
						// First dispatch replays a click on the login button with the login action
						// arguments.
						ed.doAction(screenID, componentID, eventType, document,
								valueList);

						// UIEventDispatcher.doAction()処理用の引数（プロジェクト遷移）
						screenID = "Authentication";
						componentID = "__LOGIN_BUTTON_ID__";
						eventType = "onClick";
						document = ScreenManager.getInstance().getScreenData();
						valueList = new ArrayList();
						valueList.add("changeScreen");
						valueList.add("ProjectScreen");
						valueList.add("ProjectTop");
						// Second dispatch on the same button requests a change to the ProjectTop
						// screen; if the first dispatch throws, this one is skipped.
						ed = new UIEventDispatcher();
						ed.doAction(screenID, componentID, eventType, document,
								valueList);

					} catch (XgSdipApplicationException e) {
					} catch (UIFrameworkException e) {
						// An XgSdipApplicationException is swallowed silently and a
						// UIFrameworkException is only printed; neither reaches the caller as an
						// AuthEventException.
						e.printStackTrace();
					} finally {
						// UIイベット排他の解除
						lm1.setIsScreenInfoFirstPriority(tmpIsScrInfoFirstPriority);
					}
				}
			}
		}
	}

	/**
	 * 強制ログアウト処理. スキャン中であればスキャンを中止し、ログイン状態をクリアしてマシンをロック状態にする。
	 * 
	 * @throws AuthEventException
	 *             ログアウト処理中の例外
	 */
	public void forceLogout() throws AuthEventException {
		try {
			ProjectManager pm = ProjectManager.getInstance();
			// Scan teardown runs only while a scan is active; any Exception thrown in it is
			// discarded, so the logout below still happens.
			if (pm.isScanning()) {
				Log.log(scanInitializerClass == null ? (scanInitializerClass = lookupClass("jp.co.velralio.xgp.sdip.apl.scan.ScanInitializer"))
						: scanInitializerClass, "[RIS] isScanning() true.");
				// Raises the cancel flag and then destroys the scan controller, logging after each
				// step.
				ScanEventProcessor.getInstance().setScanCancelFlag(true);
				Log.log(scanInitializerClass == null ? (scanInitializerClass = lookupClass("jp.co.velralio.xgp.sdip.apl.scan.ScanInitializer"))
						: scanInitializerClass, "[RIS] setScanCancelFlag() true.");
				ScanCtrlProvider.getController().destroy();
				Log.log(scanInitializerClass == null ? (scanInitializerClass = lookupClass("jp.co.velralio.xgp.sdip.apl.scan.ScanInitializer"))
						: scanInitializerClass, "[RIS] destroy() end.");
			}
		} catch (Exception e) {
			// 例外は無視する
		}
		clearLoginState();
	}

	/**
	 * ログアウト処理. ProjectManager の isLogout() が真ならログイン状態をクリアしてマシンをロック状態にする。
	 * 
	 * @throws AuthEventException
	 *             ログアウト処理中の例外
	 */
	public void logout() throws AuthEventException {
		ProjectManager pm = ProjectManager.getInstance();
		// Logout proceeds only when ProjectManager reports it may; otherwise the caller gets
		// FAILED_LOGOUT_EXCEPTION and the session is left untouched.
		if (pm.isLogout()) {
			clearLoginState();
		} else {
			throw new AuthEventException(
					AuthEventExceptionType.FAILED_LOGOUT_EXCEPTION,
					"failed logout");
		}
	}

	/**
	 * ログイン状態クリア
	 * 
	 * @throws AuthEventException
	 *             ログアウト処理中の例外
	 */
	private void clearLoginState() throws AuthEventException {
		// RIS以外の場合、ダイアログをクローズ
		if (!XgAppUtil.isRIS()) {
			// Dialogs are closed here only outside RIS; the RIS branch of lockMachine closes them
			// itself.
			DialogUtils.closeDialog();
		}

		// The finally block makes lockMachine run even if clearing the session or the job log
		// throws.
		try {
			// セッション破棄
			LoginManager.getInstance().clearSession();

			ViewState.getInstance().clearJobLogInfo(); // ジョブログ情報をクリア
		} finally {
			// ロック状態にする
			lockMachine(false);
		}
	}

	private static void lockMachine(boolean wakeup) throws AuthEventException {
		XGPEnergyControl ec = null;
		boolean isLocked = false;
		// isLocked becomes true only after lock or lockPowerOff returns, so the finally block
		// unlocks only a lock that was actually taken.
		try {
			ec = new XGPEnergyControl();
			// wakeup is true only when called from changeState; the logout paths pass false and
			// use lockPowerOff.
			if (wakeup) {
				ec.lock();
			} else {
				ec.lockPowerOff();
			}
			isLocked = true;
			// Screen changes run while holding the application's change-screen mutex, so they
			// cannot interleave with other code synchronised on it.
			synchronized (XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {
				AutoLogoffListener.getInstance().stop();

				// On RIS the power lock is lifted, SDKJ applications and standard functions are
				// locked, and the authentication screen is shown before the project selector cache
				// is rebuilt; elsewhere only the project selection screen is shown.
				if (XgAppUtil.isRIS()) {
					// アンロック
					XGPLockMachineState.unlockPower();

					// SDKJアプリロック
					XGPLockMachineState.lockSdkjApl();

					// 標準機能ロック
					XGPLockMachineState.lockStdFunc();

					DialogUtils.closeDialog();

					AuthScreen.changeScreen(false);
					DialogUtils.closeProcessingDialog();

					// プロジェクト選択画面のキャッシュを作成
					ProjectSelector.createCache();
					// requestVisible is called only when this configuration key is true.
					if (GCAdapter.getBooleanWithFullId("common.auth.logout.requestvisible2")) {
						// Request visible設定
						RequestVisible.requestVisible();
					}
				} else {
					// プロジェクト選択画面へ遷移
					ProjectSelector.changeScreen(false);
				}
			}
			// ログアウト処理によるロック済みフラグ初期化
			logoutDuringPowerOff = false;
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from any step above records that locking at logout failed, which arms
			// the retry in changeState; a successful run resets the flag to false.
			logoutDuringPowerOff = true;
		} finally {
			if (null != ec && isLocked) {
				// The energy lock is released here once the screen work ends, including after an
				// IOException.
				ec.unlock();
			}
		}
	}

	/**
	 * 電源変化状態通知イベント.
	 * 
	 * @param mode
	 *            電源状態
	 * @throws AuthEventException
	 *             電源変化処理中の例外
	 */
	public void changeState(int mode) throws AuthEventException {
		// Retries locking through lock() only when a previous logout lock failed and the mode is 4
		// or 5; every other mode is ignored.
		if (logoutDuringPowerOff
				&& (4 == mode || 5 == mode)) {
			lockMachine(true);
		}
	}

	/**
	 * 電源OFF時ログアウトが呼ばれたか否か取得
	 * 
	 * @return logoutDuringPowerOff
	 */
	public static boolean isCalledLogoutDuringPowerOff() {
		return logoutDuringPowerOff;
	}

	static Class lookupClass(String name) {
		try {
			// Wraps ClassNotFoundException in NoClassDefFoundError so callers need no checked
			// exception handling.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
