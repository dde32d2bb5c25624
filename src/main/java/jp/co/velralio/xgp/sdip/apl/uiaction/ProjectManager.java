/*
 * Tracks one project login session through a single shared instance. projectLogin records the
 * subject and IDs, gets a session ID, sends a login event through SsaAdapter and starts a Timer
 * that sends keep-session events. projectLogout stops that timer, sends a logout event and clears
 * the session. The keep-session task reads the sessionId and subject fields each time it fires.
 * scanStart and scanFinished form a separate pair: they flip the scanning state and, on RIS
 * devices, turn card-on and login/logout key handling off and back on.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.minicap.DeviceHandler;
import com.velralio.ris.xgp.sdip.apl.system.LoginLogoutKeyHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

/**
 * プロジェクト管理クラス.
 *
 */
public class ProjectManager {

	/** インスタンス. */
	private static ProjectManager instance = new ProjectManager();

	/** ログイン状態. */
	private int loginState = 0;

	/** 文書処理状態. */
	private int scanState = 0;



	/** ログインイベント発行フラグ. */
	private boolean loginEventEnabled = false;

	/** セッション維持イベント発行フラグ. */
	private boolean keepSessionEnabled = false;

	/** ログアウトイベント発行フラグ. */
	private boolean logoutEventEnabled = false;

	/** セッションID. */
	private String sessionId = null;

	/** プロファイルID. */
	private String profileId = null;

	/** プロジェクトグループID. */
	private String groupId = null;

	/** プロジェクトID. */
	private String projectId = null;

	/** 自動ログアウト時間. */
	private String autoLogoffTime = null;

	/** シリアル番号. */
	private String serialNo = null;

	/** IPアドレス. */
	private String ipAddress = null;

	/** プロジェクトログアウトモード. */
	private static  String timeoutFlag = "false";

	/** プロジェクトログアウト結果. */
	private static String resultSuccess = "success";

	/** プロジェクト操作時のSubject. */
	private Subject subject = null;

	/** タイマー. */
	private Timer timer = null;

	/** セッション維持イベントタスク. */
	private TimerTask keepSessionTask = null;

	/** カードオン無効フラグ. */
	private static boolean cardOnDisabled = false;

	/** キーイベント無効フラグ. */
	private static boolean keyEventDisabled = false;

	/**
	 * コンストラクタ.
	 */
	private ProjectManager() {
		// 無操作
	}

	/**
	 * インスタンスの取得.
	 * @return インスタンス
	 */
	public static ProjectManager getInstance() {
		// The instance is created when the class loads, so every caller shares the same login and
		// scan state.
		return instance;
	}

	/**
	 * プロジェクトログイン.
	 * @param s Subject
	 * @param newProjectId String
	 * @param newGroupId String
	 */
	public void projectLogin(final Subject s, final String newProjectId, final String newGroupId) {

		// Clearing the ID first makes getSessionID below ask SsaAdapter for a new session instead
		// of reusing one from an earlier login.
		sessionId = null;
		// The manager is marked logged in before any event is sent, so isLogout returns false even
		// if the login event fails and the method returns early.
		loginState = 1;

		StateLogUtil
		.getInstance()
		.writeLog("XG-SD", "PLI",
				"ProjectManager", "projectLogin");

		loginEventEnabled = true;
		keepSessionEnabled = true;
		logoutEventEnabled = true;
		if (loginEventEnabled || keepSessionEnabled || logoutEventEnabled) {
			subject = s;
			projectId = newProjectId;
			groupId = newGroupId;

			Map eventData = new HashMap();
			eventData
			.put(SSAConstants.EVENT_PARAM_SESSION_ID, getSessionID());
			serialNo = DeviceInfo
					.getInstance().getSerialCode();
			eventData
			.put(SSAConstants.EVENT_PARAM_SERIAL_NO, serialNo);
			ipAddress = DeviceInfo
					.getInstance().getHostAddress();
			eventData
			.put(SSAConstants.EVENT_PARAM_IP_ADDRESS, ipAddress);
			profileId = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();
			eventData.put(SSAConstants.EVENT_PARAM_PROFILE_ID,
					profileId);
			eventData.put(SSAConstants.EVENT_PARAM_GROUP_ID, groupId);
			eventData
			.put(SSAConstants.EVENT_PARAM_PROJECT_ID, projectId);
			autoLogoffTime = XgSDiPApplication.getAppInforMgr().getProfileProps().getAutoLogoffTime();
			eventData.put(SSAConstants.EVENT_PARAM_TIMEOUT, autoLogoffTime);

			if (loginEventEnabled) {

				int evID = SSAConstants.EVENT_ID_PROJECT_LOGIN;
				Subject subject1 = s;

				try {
					SsaAdapter.getInstance().triggerEvent(evID,
							subject1, eventData, currentLocale());

				} catch (SSAException e) {
					// On failure no keep-session timer is started, while the fields set above and
					// the logged-in state stay as they are.
					return;
				}
			}

			if (keepSessionEnabled) {
				// The keep-session period is the auto-logoff time minus 20 seconds. For "300" it
				// is 280, so the first event fires after 280000 ms and then every 280000 ms. A
				// non-numeric value makes parseInt throw NumberFormatException after the login
				// event has been sent.
				int timeout =
				Integer.parseInt(autoLogoffTime) - 20;
				keepSessionTask = new TimerTask() {
					// CHECKSTYLE:OFF
					public final void run() {
					// CHECKSTYLE:ON
						int evID = SSAConstants.EVENT_ID_PROJECT_KEEP_SESSION;

						Map args = new HashMap();
						args.put(SSAConstants.EVENT_PARAM_SESSION_ID,
								sessionId);

						try {
							SsaAdapter.getInstance().triggerEvent(evID,
									subject, args, currentLocale());
						} catch (Throwable e) {
							// An error in one keep-session event is printed and swallowed so that
							// it does not end the Timer thread, and the next period still fires.
							e.printStackTrace();
						}
					}
				};

				timer = new Timer();
				timer.schedule(keepSessionTask, timeout * 1000, timeout * 1000);
			}
		}

	}

	/**
	 * プロジェクトログアウト.
	 */
	public void projectLogout() {

		if (keepSessionEnabled) {
			// The timer is stopped before the logout event so that no keep-session event follows
			// it.
			stopKeepSession();
		}

		if (logoutEventEnabled) {

			int evID = SSAConstants.EVENT_ID_PROJECT_LOGOUT;

			Map args = new HashMap();
			args.put(SSAConstants.EVENT_PARAM_SESSION_ID, sessionId);
			args.put(SSAConstants.EVENT_PARAM_RESULT, resultSuccess);
			// Both values come from static fields that this class never assigns, so the logout is
			// reported as a success and not as a timeout.
			args.put(SSAConstants.EVENT_PARAM_IS_TIMEOUT, timeoutFlag);

			try {
				SsaAdapter.getInstance().triggerEvent(evID, subject,
						args, currentLocale());

			} catch (SSAException e) {
				// 処理をなさない
			}
		}
		// State and session ID are reset even when the logout event fails, so the next
		// projectLogin starts logged out and with a fresh session.
		loginState = 0;
		loginState = 0;
		sessionId = null;

		StateLogUtil
		.getInstance()
		.writeLog("XG-SD", "PLO",
				"ProjectManager", "projectLogout");
	}

	/**
	 * ログアウト判定.
	 * @return boolean
	 */
	public boolean isLogout() {
		boolean ret = false;

		// A state of 0 means no project login is active; it holds that value at start and after
		// projectLogout.
		if (loginState == 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * セッションID取得.
	 * @return String
	 */
	public String getSessionID() {
		// The ID is created on first request and then reused until projectLogin or projectLogout
		// clears it.
		if (sessionId == null) {
			sessionId = SsaAdapter.getInstance().initializeSession();
		}

		return sessionId;
	}

	/**
	 * スキャン開始.
	 */
	public void scanStart() {

		scanState = 1;

		StateLogUtil.getInstance().writeLog("XG-SD"
				, "Scan Start."
				, "ProjectManager", "scantStart");

		// The static flags make each disable call run once per scan, and scanFinished re-enables
		// only what was disabled.
		if (XgAppUtil.isRIS() == true) {
			if (cardOnDisabled == false) {
				DeviceHandler.disableCardOn();
				cardOnDisabled = true;
			}
			if (keyEventDisabled == false) {
				LoginLogoutKeyHandler.disableKeyEvent();
				keyEventDisabled = true;
			}
		}
	}

	/**
	 * スキャン終了.
	 */
	public void scanFinished() {

		scanState = 0;

		StateLogUtil.getInstance().writeLog("XG-SD"
				, "Scan Finished."
				, "ProjectManager", "scanFinished");

		if (XgAppUtil.isRIS() == true) {
			if (cardOnDisabled == true) {
				DeviceHandler.enableCardOn();
				cardOnDisabled = false;
			}
			if (keyEventDisabled == true) {
				LoginLogoutKeyHandler.enableKeyEvent();
				keyEventDisabled = false;
			}
		}
	}

	/**
	 * スキャン処理中判定.
	 * @return boolean
	 */
	public boolean isScanning() {
		boolean ret = false;

		if (scanState == 1) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * 現在のロケールを返す.
	 * @return String
	 */
	private static String currentLocale() {
		String locale = null;
		// The locale is read at call time, so keep-session events follow a language change made
		// after login.
		Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
		locale = language.getLocale();

		return locale;
	}

	 /**
	  * セッション維持イベントを停止.
	  */
	public synchronized void stopKeepSession() {

		// Both references are cleared after cancel, so a second call does nothing further.
		if (null != keepSessionTask) {
			keepSessionTask.cancel();
			keepSessionTask = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
}
