/*
 * Reports scanner usage to the accounting service reached through IcelandManager, once per scan
 * job. start registers a ScanAccountReceiver with ScanEventListener and stop removes it, both
 * under the class lock, and finalize calls stop. The receiver turns cumulative page-count events
 * into per-page counts on a UsageRecorder that is created at each job start. When the job
 * completes or fails, the recorder builds AccountItem records holding the project, user code, page
 * quantity, color mode and media size and checks them in. terminate2 writes check-in failures to
 * the system log and resets the counters; a failed check-in never stops the scan.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import com.velralio.iceland.embedded.api.AccountAttribute;
import com.velralio.iceland.embedded.api.AccountItem;
import com.velralio.iceland.embedded.api.AccountQuantity;
import com.velralio.iceland.embedded.api.AccountingFailedException;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.util.ScanPageSizes;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;

/**
 * スキャンを契機にしたアカウント情報の送信サービス。
 *
 */
public class ScanAccountService {

    /** スキャンイベント受信オブジェクト */
    private ScanAccountReceiver receiver = null;

    /**
     * サービスを開始する。
     */
    public void start() {
        // At most one receiver is registered per service instance; calling start again while it
        // runs does nothing.
        synchronized (ScanAccountService.class) {
            if (receiver == null) {
                receiver = new ScanAccountReceiver();
                ScanEventListener.addScanEventReceiver(receiver);
            }
        }
    }

    /**
     * サービスを終了する。
     */
    public void stop() {
        synchronized (ScanAccountService.class) {
            if (receiver != null) {
                ScanEventListener.removeScanEventReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     *
     * {@inheritDoc}
     * 終了時にサービスを終了する。
     */
    @Override
    protected void finalize() throws Throwable {
        // Deregisters the receiver if the service is collected without a stop call.
        stop(); // サービスを終了する。
        super.finalize();
    }

    /**
     * スキャンイベント受信オブジェクトクラス。
     *  1ジョブの間、スキャンしたページ数をカウントして、通知する。
     *
     */
    private final class ScanAccountReceiver implements ScanEventReceiver {

        /** 利用状況クラス */
        private UsageRecorder recorder = null;
        /** スキャン済み枚数 */
        private int lastCount = 0;

        /**
         * 利用状況記録クラス。
         *  1ジョブの間、スキャンしたページ数をカウントして、通知する。
         *
         */
        private final class UsageRecorder {

            /** カウント */
            private int totalPage = 0;

            /** 失敗カウント */
            private int failedPage = 0;

            // 大判の用紙サイズ
            private List supportedPaperSizes = new ArrayList() {
                {
                    // These labels are compared with the ScanPageSizes.getPaperSize result in
                    // createAccountItem2 when the device maximum is neither A3 nor A4; a match
                    // gives media size 0.
                    add("A0");
                    add("A1");
                    add("A2");
                    add("B1");
                    add("B2");
                    add("625 x 880 mm");
                    add("880 x 1189 mm");
                    add("36 x 48");
                    add("34 x 44");
                    add("30 x 42");
                    add("24 x 36");
                    add("22 x 34");
                    add("18 x 24");
                    add("17 x 22");
                }
            };

            /**
             * カウントが残っている場合、{@link #terminate2()}を呼び出す。
             */
            public final void terminateIfNeeded() {

                // 送信対象ページ数、失敗ページ数が0の場合は何もしない
                if (totalPage == 0 && failedPage == 0) {
                    return;
                }
                // terminate2 also resets both counters for the next job.
                terminate2();
            }

            /**
             * 利用状況を通知し、カウンタをリセットする。
             */
            public final synchronized void terminate2() {

                // Nothing is sent here; the check-in already happened in onScanEnd, so this step
                // only logs failures and clears the counts.
                try {
                    Log.log(getClass(), ", [RIS] terminate(), totalPage = " +
                            totalPage);
                    Log.log(getClass(), ", [RIS] terminate(), failedPage = " +
                            failedPage);

                    if (failedPage > 0) { // ログリスト追加処理失敗が一つでも存在する場合は
                                          // ログに残すのみで、スキャンの操作は止めない

                        // SystemLogに書き込み
                        StringBuffer msg = new StringBuffer(
                                "Failed to log a part of the scanner usage history.(");
                        // Example: 3 failures out of 10 pages gives "(3/10)". In the ACS path the
                        // failures count files while the total still counts scanned pages.
                        msg.append(this.failedPage).append("/").append(this.totalPage)
                                .append(")");
                        SystemLogUtils.writeSystemLog("error", this.getClass().getName(), "",
                                msg.toString(), 0, 0, "sdipesac");
                    }
                } finally {
                    // カウントを初期化
                    this.totalPage = 0;
                    // Because the reset is in finally, it happens even if logging throws.
                    this.failedPage = 0;
                }
            }

            /**
             * カウントを増やす。
             */
            public final synchronized void countPage() {
                // Called once per new page by receiveScanCountEvent. It shares the recorder lock
                // with onScanEnd and terminate2, so counts do not change during a report.
                this.totalPage++;
            }

            /**
             * スキャン終了時のアカウント処理をまとめる。
             */
            public final synchronized void onScanEnd(int event) {
                String type = "";

                ScannerControl ctrl = ScanCtrlProvider.getController();
                ScanData scanData = ctrl.getScanData();
                type = scanData.getScanChromaticityName();

                // Only a completed ACS job checks in one record per output file. A failed ACS job
                // and every other color mode take the single-record path using the counted pages.
                if (event == ScanEventResult.EVENT_COMPLETED && "ACS".equals(type)) {
                    // ACS成功の場合は出力ファイルごとに1枚ずつ記録する
                    String dir = ScanCtrlProvider.getController().getOutputPath();
                    // Each file in the scanner output directory stands for one page to account
                    // for.
                    File[] files = (new File(dir)).listFiles();
                    checkinAcsFiles(files);
                } else {
                    // Nothing is checked in when no pages were counted.
                    if (this.totalPage > 0) {
                        try {
                            Log.log(this.getClass(), ", [RIS] checkinAccountItem() start.");
                            ScannerControl scanCtrl = ScanCtrlProvider.getController();
                            ScanData scanData2 = scanCtrl.getScanData();
                            String colorMode2 = scanData2.getScanChromaticityName();
                            // COLOR maps to 4, ACS to 0 and any other mode to 1, the same codes
                            // that checkinAcsFiles assigns by file type.
                            int colorMode = 1;
                            if ("COLOR".equals(colorMode2)) {
                                colorMode = 4;
                            } else if ("ACS".equals(colorMode2)) {
                                colorMode = 0;
                            }

                            AccountItem item = createAccountItem2(colorMode, this.totalPage);
                            IcelandManager.getIceland().checkinAccount(item);
                            Log.log(this.getClass(), ", [RIS] checkinAccountItem() end.");
                        } catch (AccountingFailedException e) {
                            // The whole job is one record, so every counted page is marked failed.
                            // Example: a 12-page failure gives failedPage 12 and a log entry of
                            // "(12/12)".
                            this.failedPage = this.totalPage;
                        } catch (Throwable e) {
                            this.failedPage = this.totalPage;
                        }
                    }
                }
            }


            /**
             * スキャン終了時のアカウント処理をまとめる。（ACS機能用）
             */
            private void checkinAcsFiles(File[] files) {
                Log.log(this.getClass(), ", [RIS] checkinAccountItem() (for ACS) start.");
                // Each file is checked in separately with quantity 1. A failure adds 1 to
                // failedPage and the loop goes on to the next file.
                for (int i = 0; i < files.length; i++) {
                    try {
                        AccountItem item = null;
                        // A .jpeg file gets color mode 4, a .tiff file gets 1, and any other name
                        // gets 0.
                        if (files[i].getName().endsWith(".jpeg")) {
                            item = createAccountItem2(4, 1);
                        } else if (files[i].getName().endsWith(".tiff")) {
                            item = createAccountItem2(1, 1);
                        } else {
                            item = createAccountItem2(0, 1);
                        }
                        IcelandManager.getIceland().checkinAccount(item);
                    } catch (AccountingFailedException e) {
                        this.failedPage++;
                    } catch (Throwable e) {
                        this.failedPage++;
                    }
                } // for
                Log.log(this.getClass(), ", [RIS] checkinAccountItem() (for ACS) end.");
            }

            /**
             * AccountItemを生成する。
             * @param colorMode カラーモード
             * @param quantity カウント
             * @return AccountItem
             */
            private AccountItem createAccountItem2(int colorMode, int quantity) {
                ProjectSetting setting = ViewState.getInstance()
                        .getProjectSetting();

                // [AccountQuantityId] Q001 Scan Pages
                // [AccountAttributeId] P001 Color mode
                // [AccountAttributeId] P004 Media size

                // プロジェクトID
                String ID = setting.getShortId();
                AccountItem item = new AccountItem("A005", ID, 4);
                Log.log(this.getClass(), ", [RIS] createAccountItem(), projectId = " + ID);

                // ユーザーコード
                String userCode = null;
                Boolean isEnabledBillingCode = null;
                Map billingCodeSettings ;
                // A missing settings map or a missing isEnabledBillingCode entry counts as
                // disabled, so the user code then comes from the logged-in user.
                if ((billingCodeSettings = BillingCodeInfo.getInstance().getBillingCodeSettings())!=null) {
                    isEnabledBillingCode = (Boolean) billingCodeSettings.get("isEnabledBillingCode");
                }
                if (isEnabledBillingCode != null && isEnabledBillingCode) {
                    // 部門管理ありの場合、入力された部門管理コードを設定する。
                    userCode = IcelandManager.getPanelSession().getId();
                } else {
                    // 部門管理なしの場合、ログインしたユーザーコード
                    UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();
                    userCode = userInfo.getAttribute("user.usercode");
                }
                Log.log(this.getClass(), ", [RIS] createAccountItem(), userCode = " + userCode);

                // ページ数
                AccountQuantity quantityItem = new AccountQuantity("Q001", quantity);
                ScannerControl scanCtrl = ScanCtrlProvider.getController();
                ScanData scanData = scanCtrl.getScanData();
                // カラーモード
                AccountAttribute attributeItem1 = null;
                attributeItem1 = new AccountAttribute("P001", colorMode);
                Log.log(this.getClass(), ", [RIS] createAccountItem(), colorMode = " + colorMode);

                // 本機でスキャン可能な最大用紙サイズ
                String maxScanSupportedSize = DeviceInfo.getInstance().getScanMaxMediaSize();
                String name = scanData.getScanMediaSizeName();
                // MediaSizeの値
                int mediaSize = 1;

                String paperSize = ScanPageSizes.getPaperSize(name);
                // Devices whose maximum is A3 or A4 match on the raw media size name. Other
                // devices match the paper size label against supportedPaperSizes.
                if ("A3".equalsIgnoreCase(maxScanSupportedSize)
                        || "A4".equalsIgnoreCase(maxScanSupportedSize)) {
                    // Auto-detect gives -1 on both branches before any name is checked.
                    if (scanData.isAutoDetect()) {
                        // 自動検知
                        mediaSize = -1;
                    } else {
                        // Example: on an A3 device, the name ISO_A3_SEF gives 0, a name whose
                        // label is "Custom Size" gives 10, and any other name gives 1.
                        if ("ISO_A3_SEF".equalsIgnoreCase(name)
                                || "LEDGER_SEF".equalsIgnoreCase(name)) {
                            // A3またはLEDGER
                            mediaSize = 0;
                        } else if ("Custom Size".equalsIgnoreCase(paperSize)) {
                            mediaSize = 10;
                        } else {
                            mediaSize = 1;
                        }
                    }
                } else {
                    if (scanData.isAutoDetect()) {
                        mediaSize = -1;
                    } else if (supportedPaperSizes.contains(paperSize)) {
                        mediaSize = 0;
                    } else if ("Custom Size".equalsIgnoreCase(paperSize)) {
                        mediaSize = 10;
                    } else {
                        mediaSize = 1;
                    }
                }

                // The label and the chosen code go to the state log so the media size decision can
                // be traced.
                StateLogUtil.getInstance().writeLog("SFM-E", "PaperSize : " + paperSize,
                        "ScanAccountService", "getMediaSize");
                StateLogUtil.getInstance().writeLog("SFM-E", "MediaSize value : " + mediaSize,
                        "ScanAccountService", "getMediaSize");

                AccountAttribute attributeItem2 = new AccountAttribute("P004", mediaSize);
                Log.log(this.getClass(), ", [RIS] createAccountItem(), mediaSize = " + mediaSize);
                // 資源量の設定
                item.setUserCode(userCode); // ユーザーコード設定
                item.addQuantity(quantityItem); // 資源量設定
                item.addAttribute(attributeItem1); // 使用特性設定（カラーモード）
                item.addAttribute(attributeItem2); // 使用特性設定（用紙サイズ）

                return item;
            }
        } // UsageRecorder


        /**
         * {@inheritDoc}
         */
        @Override
        public void receiveScanCountEvent(int totalCount) {

            // Totals are cumulative within a job. Example: lastCount 3 and totalCount 7 give 4
            // countPage calls, and a total not above lastCount gives none.
            int pages = totalCount - lastCount;
            for (int i = 0; i < pages; i++) {
                recorder.countPage();
            }
            // Stored even when it is lower than before, so the next delta is taken from this
            // value.
            lastCount = totalCount;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void recieveBatchTimeoutEvent(long timeout) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void receiveScanEvent(ScanEventResult result) {
            int state = result.getEvent();
            if (ScanEventResult.EVENT_START == state) {
                Log.log(this.getClass(), ", [RIS] receiveScanEvent(), ScanEventResult.EVENT_START");
                // A recorder left over from a job with no end event has its failures logged and
                // its counts cleared before it is replaced; its pages are not checked in.
                if (this.recorder != null) { // 送信され終わっていなければ一度送信する
                    this.recorder.terminate2();
                }

                // 状態の初期化
                lastCount = 0;
                // A new recorder per job, with lastCount reset so the job's first count event
                // counts from zero.
                this.recorder = new UsageRecorder();
                this.recorder.terminateIfNeeded();
            } else if (ScanEventResult.EVENT_FAILED == state || ScanEventResult.EVENT_COMPLETED == state) {
                // onScanEnd checks the usage in, terminate2 logs failures and resets the counts,
                // and the recorder is dropped until the next start event.
                if (this.recorder != null) { // 送信され終わっていなければ一度送信する
                    this.recorder.onScanEnd(state);
                    this.recorder.terminate2();
                    this.recorder = null;
                }

                // Reset here as well, so a later job does not subtract this job's total.
                lastCount = 0;
            }
        }
    }
}
