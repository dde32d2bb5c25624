/*
 * Receives scanner events and drives the application around them. A count event refreshes the
 * page-count dialog, and a start event checks the trial licence, creates a fresh output directory
 * and applies the project's scan settings. Pause and failure events move the scanner state machine
 * and show the matching dialog, while a completion event renames the scanned files and sends them
 * through the SSA adapter. ScannerAplStateMachine, the controller from ScanCtrlProvider and
 * DialogManager carry the state between handlers. The output path set at start is read back at
 * completion or failure, and cancelJob is called from the scan dialog executor.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.framework.function.scan.ScannerCondition;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlSetter;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanCtrlProvider;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanDocProperty;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanEventReceiver;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanEventResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanSettings;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.StartKeyControl;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Metadata;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DiskChecker;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DiskFullException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.DocumentBuilder;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.kdom.Document;

/**
 * スキャン・イベント処理クラス
 * 
 * スキャイベントを受信するクラス。
 * 
 */
public class ScanEventProcessor implements ScanEventReceiver {

	/**
	 * スキャインの枚数。
	 */
	private int pageCount = 0;

	/**
	 * ログ出力プリント関数。
	 * 
	 * @param msg
	 *            ログメッセージ
	 */
	private static void logMessage(String msg) {
		System.out.println("[XG-SD]" + msg);
	}

	/**
	 * スキャイベント・カウント受信処理。
	 * 
	 * @param count
	 *            現在のスキャインの枚数
	 */
	public void receiveScanCountEvent(int count) {
		// Each count event closes the page-count dialog and reopens it with the new number, so a
		// count of 3 shows pageNumber "3"; dialog errors are only printed.
		pageCount = count;
		HashMap<String, String> content = new HashMap<String, String>(1);
		content.put("pageNumber", String.valueOf(pageCount));

		try {
			DialogManager.getInstance().closeDialog(
					"scanPageCountDlg");
			DialogManager.getInstance().showDialog(
					"scanPageCountDlg", content);
		} catch (UIActionException e) {
			e.printStackTrace();
		} catch (XGAplException e) {
			e.printStackTrace();
		}
	}

	/**
	 * スキャイベントの受信処理。
	 * 
	 * @param executeResult
	 */
	public synchronized void receiveScanEvent(ScanEventResult executeResult) {

		try {
			int eventType = executeResult.getEvent();
			// idle
			if (eventType == ScanEventResult.EVENT_IDLE) {
				logMessage("Receive scan event : Idle scan event.");
				// An idle event only marks the scanner available in the state machine.
				setScannerAvailable();
			}
			// start
			else if (eventType == ScanEventResult.EVENT_START) {
				logMessage("Receive scan event : Start scan event.");
				/**
				 * スキャイン試用版の検証
				 */
				if (TrialLicenceInfo.isTrial()) {
					boolean isInTrialPeriod;

					// If the period check itself throws, the exception is only printed and the
					// start carries on as if the trial were still valid.
					try {
						// スキャインの有効性を検査する。
						isInTrialPeriod = TrialLicenceInfo.isInTrialPeriod();

						// An expired trial shows the trial dialog, stops or resets the controller
						// and forces the start key off, and this event then sets nothing up.
						if (!isInTrialPeriod) {
							String msg = "Trial period has expired, or unable to properly count the trial period.";
							DialogManager.getInstance().showTrialDialog();
							logProcessEvent("processStart", executeResult, msg);
							resetScanController();
							StartKeyControl.forceDisable();
							return;
						}

					} catch (UnifiedClientException e) {
						e.printStackTrace();
					} catch (XGAplException e) {
						e.printStackTrace();
					}
				}

				// The state becomes scanProcessing before setup, so a failure event arriving
				// during setup passes the EVENT_FAILED guard instead of being dropped.
				try {
					// 状態遷移
					ScannerAplStateMachine.getInstance().changeSate(
							ScannerAplStateMachine.scanProcessing);

					// システムリフレッシュ
					if (ScannerAplUpdater.refleshSystem(false)) {
						// When the refresh reports true, no scan is set up and the controller is
						// only stopped or reset.
						resetScanController();
					} else {
						// スキャイン画面をディスエーブルにする。
						ScreenTransitionManager.getInstance()
								.getCurrentScreen().setEnabled(false);
						// The current screen is disabled and repainted so it cannot be used while
						// scanning; completion and the quiet failure path enable it again.
						ScreenTransitionManager.getInstance()
								.repaintCurrentScreen();

						// 作業ディレクトリ容量チェック
						DiskChecker.checkDiskAvailable(System
								.getProperty("xgp.dataPath"));

						// Reached only after the disk check above passed; a DiskFullException from
						// it skips all setup and lands in its own catch, which also notifies the
						// administrator.
						ScanCtrlProvider.getController()
								.scannerControlInitialize();
						ScanCtrlProvider.getController().disableSharpKey();

						// スキャインの出力パラメタ設定。
						StringBuilder buf = new StringBuilder();
						// The output path is the data path, then "tmp/", then the current time in
						// milliseconds, so data path "/data/" at time 1700 gives
						// "/data/tmp/1700/"; the data path must therefore end with a separator.
						buf.append(System.getProperty("xgp.dataPath"));
						buf.append("tmp/");
						String tempPath = buf.toString();
						String tmpDirName = String.valueOf(System
								.currentTimeMillis());
						buf = new StringBuilder();
						buf.append(tempPath);
						buf.append(tmpDirName);
						buf.append("/");
						String outputPath = buf.toString();
						File dir = new File(outputPath);
						dir.mkdirs();

						// The controller writes scanned files here, and onScanCompleted and the
						// failure branch read the same path back to collect or delete them.
						ScanCtrlProvider.getController().setOutputPath(
								outputPath);

						// Scan attributes come from the current project's plugin setting under
						// PLUGIN_ID_FLSCR, as a map of parameter names to values.
						Map<String, String> map = ProjectDataContainer
								.getInstance().getCurrentProjectSetting()
								.getPluginSetting(ProjectSetting.PLUGIN_ID_FLSCR)
								.getParameterData().getProperties();

						ScanSettings.getInstance().setAttributes(map);
					}

				} catch (DiskFullException e) {
					// Disk full: the message is shown in the scan error dialog, the controller is
					// stopped or reset and the administrator is notified.
					String errorMsg = ExceptionHandler.getExceptionErrMsg(e);
					showMessageDialog("scanErrorDlg",
							errorMsg);
					// スキャインを停止させる。
					resetScanController();
					DiskChecker.notifyAdministrator(
							ScanEventProcessor.class.getName(), e.getMessage(),
							false);
					e.printStackTrace();

				} catch (Throwable e) {
					// Any other failure is written to the system error log, the message it returns
					// is shown, and the scan is stopped or reset.
					String errorMsg = ExceptionHandler.writeSystemErrorLog(e);
					showMessageDialog("scanErrorDlg",
							errorMsg);

					// スキャインを停止させる。
					resetScanController();
					StringBuilder buf = new StringBuilder();
					buf.append("Failed in starting scan.");
					buf.append(e.getMessage());
					String msg = buf.toString();
					logProcessEvent("processStart", executeResult, msg);
					e.printStackTrace();
				}
			}
			// continue scan
			else if (eventType == ScanEventResult.EVENT_CONTINUE_START) {
				logMessage("Receive scan event : Continue-Start scan event.");
			}
			// pause
			else if (eventType == ScanEventResult.EVENT_PAUSED) {
				logMessage("Receive scan event : Pause scan event.");
				String dialogName = null;

				try {

					/**
					 * 復旧可能なエラー
					 */
					if (executeResult.isScanContinuance()) {

						// Manual and SADF pauses can resume, so they show the loading dialog and
						// move to scanContinuance; any other recoverable reason shows the abort
						// dialog and moves to scanPause.
						int pauseReason = executeResult.getErrorReason()
								.intValue();

						// 手動・SADF による一時停止の場合は継続可能とする。
						if (pauseReason == ScanEventResult.REASON_MANUAL
								.intValue()
								|| pauseReason == ScanEventResult.REASON_SADF
										.intValue()) {
							dialogName = "loadingDlg";
							// 状態遷移
							ScannerAplStateMachine.getInstance().changeSate(
									ScannerAplStateMachine.scanContinuance);
						} else {
							dialogName = "scanAbortDlg";
							// 状態遷移
							ScannerAplStateMachine.getInstance().changeSate(
									ScannerAplStateMachine.scanPause);
						}

						logProcessEvent("processPaused", executeResult,
								"Scan paused.");
					}
					/**
					 * 復旧不可能なエラー
					 */
					else {
						// 状態遷移
						ScannerAplStateMachine.getInstance().changeSate(
								ScannerAplStateMachine.scanPause);
						// A pause that cannot be continued shows the scan error dialog and is
						// logged at error level instead of debug.
						dialogName = "scanErrorDlg";

						logScanFailure("processPaused", executeResult);
					}

					// エラーメッセージの表示。
					if (executeResult.hasDisplayResource()) {
						// The dialog chosen above opens only when the result carries a display
						// resource, with its message in the application language; without one the
						// state still changes but no dialog appears.
						String lang = AppInfoMgr.getAppLanguage();
						String errorMsg = executeResult.getErrorResource()
								.getDisplayMessage(lang);
						showMessageDialog(dialogName, errorMsg);
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// error
			else if (eventType == ScanEventResult.EVENT_FAILED) {
				logMessage("Receive scan event : Error scan event.");

				// スキャン処理中でなければ何もしない。
				if (!ScannerAplStateMachine.getInstance().isExist(
						ScannerAplStateMachine.scanProcessing)) {
					// A failure is ignored unless the state machine reports scanProcessing.
					return;
				}

				// エラーが発生された時、エラーメッセージの表示。
				if (executeResult.hasDisplayResource()
						&& !ScannerAplStateMachine.getInstance().isExist(
								ScannerAplStateMachine.scanCancel)) {
					// A failure with a displayable message while not in scanCancel shows the error
					// dialog; the screen stays disabled and the output directory is kept.
					String lang = AppInfoMgr.getAppLanguage();
					String errorMsg = executeResult.getErrorResource()
							.getDisplayMessage(lang);
					showMessageDialog("scanErrorDlg",
							errorMsg);
					logScanFailure("processError", executeResult);
				} else {
					// A cancelled scan, or a failure with no message, is cleaned up quietly: the
					// output directory is deleted, the scan dialogs are closed, the state is set
					// to scanComplete and the screen is enabled again.
					String outputPath = ScanCtrlProvider.getController()
							.getOutputPath();
					deleteOutputDir(outputPath);

					closeScanDialogs();
					try {
						ScannerAplStateMachine.getInstance().changeSate(
								ScannerAplStateMachine.scanComplete);
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						ScreenTransitionManager.getInstance()
								.getCurrentScreen().setEnabled(true);
						ScreenTransitionManager.getInstance()
								.repaintCurrentScreen();
					} catch (Exception e) {
						e.printStackTrace();
					}
					logProcessEvent("processError", executeResult, "Scan error.");
				}
			} else if (eventType == ScanEventResult.EVENT_COMPLETED) {
				logMessage("Receive scan event : Complete scan event.");
				onScanCompleted(executeResult);
			} else {
				logMessage("Receive scan event : Unknown scan event.");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the state machine to scanAvailable; an IOException from the change is only printed.
	 */
	private synchronized void setScannerAvailable() {
		try {
			ScannerAplStateMachine.getInstance().changeSate(
					ScannerAplStateMachine.scanAvailable);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void resetScanController() {
		// A fresh ScannerCondition reports whether the device is still processing: a running job
		// is stopped, otherwise the controller's scan parameters are reset.
		ScannerCondition condition = new ScannerCondition();
		if (condition.isPROCESSING() == true) {
			ScanCtrlProvider.getController().stop();
		} else {
			// reset all of scan parameter.
			ScanCtrlProvider.getController().reset();
		}
	}

	public synchronized static void cancelJob() {

		// Acts only while a scan is in progress. The state becomes scanCancel before the
		// controller is destroyed, so any failure event that arrives afterwards takes the quiet
		// cleanup path instead of the error dialog.
		if (ScannerAplStateMachine.getInstance().isExist(
				ScannerAplStateMachine.scanProcessing) == false) {
			return;
		}

		try {
			// 状態遷移
			ScannerAplStateMachine.getInstance().changeSate(
					ScannerAplStateMachine.scanCancel);
			ScanCtrlProvider.getController().destroy();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 動的ダイアログ表示
	 * 
	 * @param dialogName
	 *            ダイアログ名
	 * @param errorContent
	 */
	private static void showMessageDialog(String dialogName, String errorContent) {

		// 既存のダイアログをクローズする。
		DialogManager.getInstance().closeDialog(dialogName);

		// Closing a dialog of the same name first lets a repeated call replace its message. The
		// text goes under dlgMessage, and errors from showing the dialog are ignored.
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("dlgMessage", errorContent);

		try {
			// 動的ダイアログの表示する
			DialogManager.getInstance().showDialog(dialogName, content);

		} catch (UIActionException e) {
		} catch (XGAplException e) {
		}
	}

	/**
	 * スキャイン・ダイアログのクローズ
	 */
	private static void closeScanDialogs() {
		// Closes the page-count and loading dialogs only; an error or complete dialog stays open.
		DialogManager.getInstance().closeDialog(
				"scanPageCountDlg");
		DialogManager.getInstance()
				.closeDialog("loadingDlg");
	}

	/**
	 * スキン江ファイル削除
	 * 
	 * @param outputPath
	 *            出力パス
	 */
	private static void deleteOutputDir(String outputPath) {
		try {

			File file = null;
			// A null path, or one that is not a directory, is left alone; a failed delete is only
			// printed.
			if (outputPath != null) {
				file = new File(outputPath);
				if (file.isDirectory()) {
					try {
						FileUtils.forceDelete(file);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【スキン完了後の処理】
	 * 
	 * @param executeResult
	 */
	private void onScanCompleted(ScanEventResult executeResult) {

		String outputPath = null;

		try {
			// 出力パスの取得。
			outputPath = ScanCtrlProvider.getController().getOutputPath();
			List<File> fileList = new ArrayList<File>();

			// 出力パスのファイル名リストを取得する。
			File[] files = new File(outputPath).listFiles();
			// Files are sorted by path name before renaming. If the path is not a listable
			// directory, listFiles returns null and the sort throws, which ends in the error
			// branch below.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				// Each file is switched to its short extension, and the renamed File is the one
				// that gets distributed.
				File file = renameScanFile(files[i]);
				fileList.add(file);
			}

			// ファイルの配信処理。
			if (fileList.size() > 0) {
				// 配信処理。
				Subject subject = LoginManager.getInstance().getLoginSubject();
				// An empty directory skips distribution but still closes the dialogs and reports
				// completion.
				distributeFiles(fileList, subject);
			}

			// スキャン中ダイアログのクローズ
			closeScanDialogs();

			// 【シーン完了ダイアログの表示】
			if (XgAppUtil.isShowScanCompleteDialog()) {
				// The complete dialog opens with no message and leaves the screen disabled here;
				// without that dialog the screen is enabled straight away.
				showMessageDialog("scanCompleteDlg", null);
			} else {
				ScreenTransitionManager.getInstance().getCurrentScreen()
						.setEnabled(true);
				ScreenTransitionManager.getInstance().repaintCurrentScreen();
			}

			logProcessEvent("processComplete", executeResult, "Scan completed.");

		} catch (Throwable e) {
			// On any failure the error is logged and shown, the output directory is deleted and
			// the screen is enabled again.
			String errorMsg = ExceptionHandler.writeSystemErrorLog(e);

			// エラーダイアログの表示。
			showMessageDialog("scanErrorDlg", errorMsg);

			deleteOutputDir(outputPath);

			StringBuilder buf = new StringBuilder();
			buf.append("Distribute error.");
			buf.append(e.getMessage());
			String msg = buf.toString();
			logProcessEvent("processComplete", executeResult, msg);
			ScreenTransitionManager.getInstance().getCurrentScreen()
					.setEnabled(true);
			ScreenTransitionManager.getInstance().repaintCurrentScreen();
			e.printStackTrace();

		} finally {
			// The state becomes scanComplete whether distribution succeeded or failed.
			try {
				ScannerAplStateMachine.getInstance().changeSate(
						ScannerAplStateMachine.scanComplete);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SSAインターフェースを利用して、ファイルを配信する。
	 * 
	 * @param fileList
	 *            スキン・ファイルリスト
	 * @param subject
	 *            セキュリティサブジェクト
	 * 
	 * @throws XGAplException
	 * @throws IOException
	 */
	private void distributeFiles(List<File> fileList, Subject subject)
			throws XGAplException, IOException {
		XGAplException e = null;

		Date scanDate = new Date();
		// Document properties are built from the renamed files and the controller's scan data,
		// then extended with the scan date.
		Map<String, String> properties = ScanDocProperty.getScanDocProps(
				fileList, ScanCtrlProvider.getController().getScanData());
		DocumentBuilder.addDocumentProperties(properties, scanDate);
		String docName = properties.get(Metadata.DOC_NAME);
		FastDateFormat f = FastDateFormat.getInstance("yyyyMMddHHmmss");
		String defaultDocName = f.format(scanDate);
		String profileConfig = AppInfoMgr.getProfileConfig().getDocNameType();

		// dn is docName
		String dn = null;
		// With doc-name type "1" a given name gets the 14-digit timestamp appended, so "Invoice"
		// becomes "Invoice_" plus the yyyyMMddHHmmss value. Otherwise the given name is used as it
		// is, and an empty or missing name falls back to the timestamp alone.
		if ("1".equals(profileConfig)) {
			if (docName != null && !"".equals(docName)) {
				StringBuilder buf = new StringBuilder();
				buf.append(docName);
				buf.append("_");
				buf.append(defaultDocName);
				dn = buf.toString();
			} else {
				dn = defaultDocName;
			}
		} else {
			if (docName != null && !"".equals(docName)) {
				dn = docName;
			} else {
				dn = defaultDocName;
			}
		}
		docName = dn;
		properties.put(Metadata.DOC_NAME, docName);

		// メタファイルの配信。
		int fileSize = fileList.size();
		List<Map<String, String>> propetyList = new ArrayList<Map<String, String>>();
		// Every file gets its own property map, all carrying the same document name.
		for (int i = 0; i < fileSize; i++) {
			Map<String, String> propetes = new HashMap<String, String>();
			propetes.put("name", docName);
			propetyList.add(propetes);
		}

		String jobId = null;
		try {
			ProjectDataContainer container = ProjectDataContainer.getInstance();
			String profileId = container.getProfileId();
			String groupId = container.getGroupId();
			String projectId = container.getProjectId();

			DistributionDataXmlSetter setter = new DistributionDataXmlSetter();
			setter.init();
			setter.setProfileId(profileId);
			setter.setGroupId(groupId);
			setter.setProjectId(projectId);
			Document doc = setter.getDoc();

			SsaAdapter adapter = SsaAdapter.getInstance();
			// initialize must run first because its job id ties transmit and distribute together;
			// the files are sent before the distribution request that carries the metadata and the
			// XML document.
			jobId = adapter.initialize();
			adapter.transmit(fileList, propetyList, jobId);
			adapter.distribute(properties, doc, subject, jobId);
		} catch (XGAplException e1) {
			e = e1;
			e.printStackTrace();
			throw e;
		} finally {
			// terminate runs whether or not the steps succeeded, with whatever job id was
			// obtained, which is null when initialize failed.
			SsaAdapter adapter = SsaAdapter.getInstance();
			adapter.terminate(jobId);
		}
	}

	/**
	 * スキン・ファイル名の修正なお。
	 * 
	 * スキンファイルのファイル拡張子を【tiff→tif】【jpeg→jpg】に変更する。 変更後、新規ファイルを出力する。
	 * 
	 * @param file
	 *            スキンファイル
	 * @return 修正後ファイル
	 */
	public File renameScanFile(File file) {
		String absoluteFilePath = file.getAbsolutePath();

		File newFile = null;
		// The last ".tiff" or ".jpeg" in the path and everything after it are replaced, so
		// "/d/p1.tiff" becomes "/d/p1.tif"; files with other extensions come back unchanged.
		int temp = absoluteFilePath
				.lastIndexOf(".tiff");
		if (temp != -1) {
			String no_postFix = absoluteFilePath.substring(0, temp);
			absoluteFilePath = no_postFix
					+ ".tif";
			newFile = new File(absoluteFilePath);
			file.renameTo(newFile);
		} else {
			temp = absoluteFilePath
					.lastIndexOf(".jpeg");
			if (temp != -1) {
				String no_postFix = absoluteFilePath.substring(0, temp);
				absoluteFilePath = no_postFix
						+ ".jpg";
				newFile = new File(absoluteFilePath);
				file.renameTo(newFile);
			} else {
				newFile = file;
			}
		}
		return newFile;
	}

	/**
	 * ログ出力機能。
	 * 
	 * @param subFunction
	 * @param executeResult
	 * @param message
	 */
	private void logProcessEvent(String subFunction,
			ScanEventResult executeResult, String message) {
		// Writes a debug entry with the result's error code and reason code, so reason 5 with
		// "Scan paused." gives "Reason code is (5).Scan paused."
		SystemLog.writeDebug("",
				"sdipesac", this.getClass().getName(),
				subFunction, executeResult.getErrorResource().getErrorCode(),
				"Reason code is ("
						+ executeResult.getErrorReason()
						+ ")." + message);
	}

	/**
	 * スキンファイルの失敗のログ
	 * 
	 * @param subFunction
	 *            サブ機能名
	 * @param executeResult
	 *            実施結果
	 */
	private void logScanFailure(String subFunction,
			ScanEventResult executeResult) {
		// Takes the same fields as logProcessEvent but writes at error level, with a fixed "Scan
		// failed." text in place of a caller message.
		SystemLog
				.writeError(
						"",
						"sdipesac",
						this.getClass().getName(),
						subFunction,
						executeResult.getErrorResource().getErrorCode(),
						new StringBuilder()
								.append("Scan failed. ")
								.append("Reason code is (")
								.append(executeResult.getErrorReason())
								.append(").").toString());
	}
}
