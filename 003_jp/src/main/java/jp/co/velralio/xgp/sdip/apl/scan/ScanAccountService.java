/*
 * Turns scanner events into accounting check-ins. ScanAccountService.start registers a
 * ScanAccountReceiver with ScanEventListener. The receiver creates a fresh ScanAccountRecorder on
 * EVENT_START and feeds it page counts from completed-count events. On EVENT_FAILED or
 * EVENT_COMPLETED it has the recorder check in AccountItem objects, then log and reset its
 * counters. Each item carries the project short id, the panel user's code, a page quantity, a
 * color-mode attribute and a media-size attribute. Check-in failures are counted rather than
 * rethrown and are reported as one system log line when the recorder terminates.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import com.velralio.iceland.embedded.api.AccountAttribute;
import com.velralio.iceland.embedded.api.AccountItem;
import com.velralio.iceland.embedded.api.AccountQuantity;
import com.velralio.iceland.embedded.api.AccountingFailedException;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.util.ScanPageSizes;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;

public class ScanAccountService {

	private final class ScanAccountRecorder {

		/**
		 * Pages reported by count events since this recorder was created or last reset.
		 */
		private int totalPage = 0;
		/**
		 * Pages, or ACS files, whose check-in threw; compared with totalPage only for the system
		 * log message.
		 */
		private int failedPage = 0;
		/**
		 * Size names that createAccountItem2 treats as normal (mediaSize 0) on devices whose
		 * maximum scan size is neither A3 nor A4.
		 */
		private List paperSizes = new ArrayList() {
			{
				this.add("A0");
				this.add("A1");
				this.add("A2");
				this.add("B1");
				this.add("B2");
				this.add("625 x 880 mm");
				this.add("880 x 1189 mm");
				this.add("36 x 48");
				this.add("34 x 44");
				this.add("30 x 42");
				this.add("24 x 36");
				this.add("22 x 34");
				this.add("18 x 24");
				this.add("17 x 22");

			}
		};

		public ScanAccountRecorder() {
		}

		public final void terminateIfNeeded() {
			// On a freshly built recorder, as receiveScanEvent creates one, both counters are 0,
			// so this returns without logging.
			if (totalPage == 0 && failedPage == 0) {
				// データの記録がない場合ログを出力しない
				return;
			} else {
				// 記録をcheckin
				terminate2();
			}
		}

		/**
		 * 課金情報のCheckinでエラーになっている場合、エラーログを出力する。<br>
		 * また、課金用データを初期化する。
		 */
		public final synchronized void terminate2() {
			try {
				Log.log(getClass(),
						", [RIS] terminate(), totalPage = " + totalPage);
				Log.log(getClass(),
						", [RIS] terminate(), failedPage = " + failedPage);

				// すべて成功することがないため、すべて失敗というようなシステムログは出さない。
				// 一部失敗している場合、一部失敗のログを出力する。
				if (failedPage > 0) {
					// For example, 3 failed pages out of 10 produce the suffix "(3/10)".
					StringBuffer sb = new StringBuffer(
							"Failed to log a part of the scanner usage history.(");
					sb.append(failedPage);
					sb.append("/");
					sb.append(totalPage);
					sb.append(")");

					SystemLogUtils.writeSystemLog("error", getClass()
							.getName(), "", sb.toString(), 0, 0,
							"sdipesac");
				}

			} finally {

				// Resetting in finally clears both counters even when logging throws, so a reused
				// recorder never reports stale counts.
				totalPage = 0;
				failedPage = 0;

			}

		}

		/**
		 * ScanCountEventRecieverからカウントイベントが発生するたびに1ページ積算する
		 */
		public final synchronized void countPage() {
			totalPage++;
		}

		/**
		 * ScanEventRecieverからeventが発生すると課金処理を行う。
		 * 
		 * 課金処理中に例外が発生した場合は、failedPageに現在のtotalPageを記録する。
		 * 現在のなかで何ページ課金失敗かわかないので、保留する。
		 * 
		 * @param event
		 */
		public final synchronized void checkinAccount2(final int event) {

			// ACSで完了した場合、出力ファイルごとに課金処理を行う。
			String chromaticityName = ScanCtrlProvider.getController().getScanData().getScanChromaticityName();
			// A completed ACS job is charged per output file; every other case charges the
			// accumulated page count as one item.
			if (event == ScanEventResult.EVENT_COMPLETED && "ACS".equals(chromaticityName)) {

				// Each file in the controller's output directory becomes one single-page item.
				File[] files = new File(ScanCtrlProvider.getController().getOutputPath()).listFiles();
				checkinAcsFiles(files);

			} else {

				// With no counted pages, nothing is checked in, so an empty job is not charged.
				if (totalPage > 0) {
					// Snapshot of the count, so the failure handlers record the same number that
					// was sent.
					final int currentCount = totalPage;

					try {

						Log.log(getClass(), ", [RIS] checkinAccountItem() start.");

						// 課金処理
						int colorMode = 1;
						ScanData scanSettings = ScanCtrlProvider
								.getController().getScanData();

						String chromaticity = scanSettings
								.getScanChromaticityName();

						// COLOR maps to 4, ACS (reached here only for non-completed events) maps
						// to 0, and any other chromaticity keeps 1.
						if ("COLOR"
								.equals(chromaticity))
							colorMode = 4;
						else if ("ACS"
								.equals(chromaticity))
							colorMode = 0;

						final AccountItem accItem = createAccountItem2(
								colorMode, currentCount);
						IcelandManager.getIceland().checkinAccount(accItem);

						Log.log(getClass(), ", [RIS] checkinAccountItem() end.");

					} catch (AccountingFailedException afe) {
						// One item covers every page, so a failure marks the whole snapshot as
						// failed, replacing any earlier value.
						failedPage = currentCount;
					} catch (Throwable t) {
						failedPage = currentCount;
					}

				}

			}
		}

		/**
		 * The file extension picks the color mode: .jpeg gives 4, .tiff gives 1, anything else
		 * gives 0. Each failing file adds one to failedPage, so failedPage counts files here.
		 */
		private void checkinAcsFiles(File[] files) {

			Log.log(getClass(), ", [RIS] checkinAccountItem() (for ACS) start.");

			for (int i = 0; i < files.length; i++) {

				try {
					// 課金処理
					AccountItem accItem;

					if (files[i].getName().endsWith(".jpeg")) {
						accItem = createAccountItem2(4, 1);
					} else if (files[i].getName().endsWith(".tiff")) {
						accItem = createAccountItem2(1, 1);
					} else {
						accItem = createAccountItem2(0, 1);
					}
					IcelandManager.getIceland().checkinAccount(accItem);

				} catch (AccountingFailedException afe) {
					++failedPage;
				} catch (Throwable t) {
					++failedPage;
				}
			}

			Log.log(getClass(), ", [RIS] checkinAccountItem() (for ACS) end.");
		}

		/**
		 * Builds one item from the current project setting, the panel user's code and the scan
		 * data read from ScanCtrlProvider. The caller supplies the color mode and the quantity.
		 */
		private AccountItem createAccountItem2(final int mode, final int count) {
			final ProjectSetting setting = ViewState.getInstance()
					.getProjectSetting();
			final String projectId = setting.getShortId();
			final AccountItem accItem = new AccountItem(
					"A005",
					projectId, 4);

			Log.log(getClass(), ", [RIS] createAccountItem(), projectId = "
					+ projectId);

			final UserInfo userInfo = IcelandManager.getPanelSession()
					.getUserInfo();
			final String userCode = userInfo
					.getAttribute("user.usercode");

			Log.log(getClass(), ", [RIS] createAccountItem(), userCode = "
					+ userCode);

			final AccountQuantity quantity = new AccountQuantity(
					"Q001", count);

			ScanData scanData = ScanCtrlProvider.getController().getScanData();

			final AccountAttribute colorMode = new AccountAttribute(
					"P001", mode);

			Log.log(getClass(), ", [RIS] createAccountItem(), colorMode = "
					+ mode);

			// mediaSize is -1 for auto-detect. On A3/A4 devices it is 0 for ISO_A3_SEF or
			// LEDGER_SEF, 10 for Custom Size, and 1 otherwise. On other devices it is 0 for a size
			// in paperSizes, 10 for Custom Size, and 1 otherwise. For example, an A4 device
			// scanning LEDGER_SEF without auto-detect gives 0.
			int mediaSize = 0;

			String deviceSizeName = DeviceInfo.getInstance()
					.getScanMaxMediaSize();
			String scanSizeNameStr = scanData.getScanMediaSizeName();
			String paperSize = ScanPageSizes.getPaperSize(scanSizeNameStr);

			if ("A3".equalsIgnoreCase(deviceSizeName)
					|| "A4".equalsIgnoreCase(deviceSizeName)) {

				if (scanData.isAutoDetect()) {
					// 自動検知の場合
					mediaSize = -1;
				} else if ("ISO_A3_SEF"
						.equalsIgnoreCase(scanSizeNameStr)
						|| "LEDGER_SEF"
								.equalsIgnoreCase(scanSizeNameStr)) {
					// 最大定形サイズを指定した場合
					mediaSize = 0;
				} else if ("Custom Size"
						.equalsIgnoreCase(paperSize)) {
					mediaSize = 10;
				} else {
					mediaSize = 1;
				}

			} else {
				if (scanData.isAutoDetect()) {
					mediaSize = -1;
				} else if (!paperSizes.contains(paperSize)) {

					if (!"Custom Size"
							.equalsIgnoreCase(paperSize)) {
						mediaSize = 1;
					} else {
						mediaSize = 10;
					}

				} else {
					/* 正常 */
					mediaSize = 0;
				}

			}

			StateLogUtil.getInstance().writeLog("SFM-E",
					"PaperSize : " + paperSize, 
					"ScanAccountService",
					"getMediaSize");
			
			StateLogUtil.getInstance().writeLog(
					"SFM-E",
					"MediaSize value : " + mediaSize, 
					"ScanAccountService",
					"getMediaSize");

			final AccountAttribute mediaSizeAtt = new AccountAttribute(
					"P004", mediaSize);

			Log.log(getClass(), ", [RIS] createAccountItem(), mediaSize = "
					+ mediaSize);

			// The user code, quantity and both attributes are attached only after every value has
			// been computed.
			accItem.setUserCode(userCode);
			accItem.addQuantity(quantity);
			accItem.addAttribute(colorMode);
			accItem.addAttribute(mediaSizeAtt);
			return accItem;
		}

	}

	/**
	 * Owns at most one recorder, which lives from EVENT_START to the next EVENT_FAILED or
	 * EVENT_COMPLETED.
	 */
	private final class ScanAccountReceiver implements ScanEventReceiver {

		private ScanAccountRecorder recorder;
		private int lastCount;

		public ScanAccountReceiver() {
			this.recorder = null;
			this.lastCount = 0;
		}

		public final void receiveScanCountEvent(final int count) {
			// Counts are cumulative per job, so only the increase is added. For example, lastCount
			// 3 and count 5 give two countPage calls; an equal or lower count adds nothing. This
			// relies on EVENT_START having created the recorder.
			final int diff = count - lastCount;
			for (int i = 0; i < diff; i++) {
				recorder.countPage();
			}
			this.lastCount = count;
		}

		public final void receiveScanEvent(final ScanEventResult event) {
			final int eventId = event.getEvent();
			if (ScanEventResult.EVENT_START == eventId) {
				Log
						.log(getClass(),
								", [RIS] receiveScanEvent(), ScanEventResult.EVENT_START");

				// A start arriving before the previous job finished first flushes the old
				// recorder's log and counters.
				if (recorder != null) {
					recorder.terminate2();
				}
				this.lastCount = 0;
				this.recorder = new ScanAccountRecorder();
				this.recorder.terminateIfNeeded();
				return;
			} else if (ScanEventResult.EVENT_FAILED == eventId
					|| ScanEventResult.EVENT_COMPLETED == eventId) {

				// Check-in must precede terminate2, which reports failures and zeroes the counters
				// that check-in reads.
				if (recorder != null) {
					recorder.checkinAccount2(eventId);

					recorder.terminate2();
					this.recorder = null;
				}
				// Reset even without a recorder, so the next job's cumulative counts start from 0.
				this.lastCount = 0;
			}
		}

		public final void recieveBatchTimeoutEvent(long limitTime) {
			// Not Do Anything
		}

	}

	private ScanAccountReceiver accountReceiver = null;

	public ScanAccountService() {
	}

	/**
	 * start is idempotent: a second call finds the receiver already set and registers nothing
	 * more.
	 */
	public void start() {
		synchronized (ScanAccountService.class) {
			if (this.accountReceiver == null) {
				this.accountReceiver = new ScanAccountReceiver();
				ScanEventListener.addScanEventReceiver(accountReceiver);
			}
		}
	}

	public void stop() {
		synchronized (ScanAccountService.class) {
			if (this.accountReceiver != null) {
				ScanEventListener.removeScanEventReceiver(accountReceiver);
				this.accountReceiver = null;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregisters the receiver if the service is collected without stop having been called.
		stop();
		super.finalize();
	}

}
