/*
 * Handles RELOAD, STOP_ENTRY and START_ENTRY from the message bus, with reloadPending linking
 * them. STOP_ENTRY, when nobody is logged in, moves the state machine to messageProcessing, shows
 * the loading dialog and sets reloadPending. A later RELOAD then refreshes at once; without a
 * pending STOP_ENTRY, RELOAD only flags an enforced logout, which ScannerAplUpdater acts on at the
 * next update check. START_ENTRY closes the dialog, returns the machine to scanIdling and logs
 * system information.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageBusExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxStatus;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

public class SystemMessageReceiver implements MessageReceiver {
	/**
	 * Static, so it is shared by every receiver instance.
	 */
	private static boolean reloadPending = false;

	public SystemMessageReceiver() {
	}

	public void setMessageBus(MessageSender messageSender) {

	}

	public void recvMessage(String message) throws MessageBusException {
		System.out.println("[XG-SD] Receive message : " + message);
		// Matching is exact; any other message is ignored.
		if (message.equals("RELOAD")) {
			try {
				if (reloadPending) {
					ScannerAplUpdater.refleshSystem(true);
					AppInfoMgr.setEnforcedLogout(false);
				} else { // STOP_ENTRYが送られてきていない
					AppInfoMgr.setEnforcedLogout(true);
				}
			} finally {
				// Fax status is updated even if the refresh throws.
				FaxStatus.updateStatus();
			}
		} else if (message.equals("STOP_ENTRY")) {
			receiveStopEntry();
		} else if (message.equals("START_ENTRY")) {
			receiveStartEntry();
		}
	}

	private void receiveStartEntry() {
		// The entry lock is released before anything else, even when no reload was pending.
		AppInfoMgr.setLockedEntry(false);

		if (reloadPending) {
			try {
				DialogManager.getInstance().closeDialog(
						"loadingDlg");

				// messageProcessing allows only scanIdling, whose InitState then chains on to
				// scanAvailable or scanDisavailable.
				ScannerAplStateMachine.getInstance().changeSate(
						ScannerAplStateMachine.scanIdling);
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				// Cleared even if the state change fails, so a later START_ENTRY does not repeat
				// the sequence.
				reloadPending = false;
			}

			XgAppUtil.setUIPartsSystemInfo();
			writeStartUpSystemLog(buildSystemInfo());
		}

		try {
			// Runs on every START_ENTRY, whether or not a reload was pending.
			FaxProcessor.executeAll();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	private void receiveStopEntry() throws MessageBusException {
		// True for scanProcessing and every scan sub-state under it; the exception reports the
		// refusal back over the bus.
		if (ScannerAplStateMachine.getInstance().isExist(ScannerAplStateMachine.scanProcessing)) {
			String message = "Failed in the stop of the job entry because the scanning function is used.";
			SystemLog.writeInfo("", "sdipesac", "SystemMessageReceiver.java", "receiveStopEntry", 0, message);
			throw new MessageBusException(MessageBusExceptionType.COMPONENT_ERROR, message);
		}

		// A repeated STOP_ENTRY while entry is already locked does nothing.
		if (AppInfoMgr.isLockedEntry()) {
			return;
		}

		AppInfoMgr.setLockedEntry(true);

		try {
			// When someone is logged in, entry is locked but no state change or pending reload
			// happens. If changeSate throws, reloadPending stays false and the exception is only
			// printed.
			if (!LoginManager.getInstance().isLogin()) {
				ScannerAplStateMachine.getInstance().changeSate(
						ScannerAplStateMachine.messageProcessing);

				reloadPending = true;
				DialogManager.getInstance().closeAllDialog();
				DialogManager.getInstance().showDialog(
						"loadingDlg");
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void writeStartUpSystemLog(String startUpLog) {
		SystemLog.writeInfo("", "sdipesac", "SystemMessageReceiver.java", "receiveStartEntry()", 40200112, startUpLog);
	}

	/**
	 * Each value is fetched in its own try so a failing getter writes "unknown" and the rest of
	 * the line is still built; the trial message is appended only when not empty.
	 */
	private static String buildSystemInfo() {
		StringBuffer sb = new StringBuffer("");

		sb.append("IP address : ");
		try {
			sb.append(DeviceInfo.getInstance().getHostAddress());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", Application version : ");
		try {
			sb.append(AppInfoMgr.getAppVersion());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", Application mode : ");
		try {
			sb.append(AppInfoMgr.getAppMode());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", SDK/J version : ");
		try {
			sb.append(AppInfoMgr.getDSDKVersion());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", Machine model : ");
		try {
			sb.append(AppInfoMgr.getMachineModel());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", System version : ");
		try {
			sb.append(AppInfoMgr.getSystemVersion());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", Serial code : ");
		try {
			sb.append(AppInfoMgr.getSerialCode());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", VAS version : ");
		try {
			sb.append(AppInfoMgr.getVasVersion());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		sb.append(", imghlib version : ");
		try {
			sb.append(AppInfoMgr.getImghlibVersion());
		} catch (Throwable oex) {
			sb.append("unknown");
		}

		String trialLogging = TrialLicenceInfo.getTrialLogMessage();
		if (!"".equals(trialLogging)) {
			sb.append(", " + trialLogging);
		}

		return sb.toString();
	}

}
