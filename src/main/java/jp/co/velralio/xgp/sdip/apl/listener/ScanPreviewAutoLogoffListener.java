/*
 * Schedules a one-shot timeout on the scan preview screen that presses its cancel or OK button on
 * the user's behalf, depending on configuration. start reads the countdown switch, timeout seconds
 * and mode through GCAdapter, then schedules CancelTask or ProcessTask on a new daemon Timer; stop
 * cancels that Timer. Both start and stop are synchronized on the single instance, and start
 * always stops first, so at most one timeout is pending. Each task acts only if the preview screen
 * is still current when it fires.
 */
package jp.co.velralio.xgp.sdip.apl.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.uiaction.ScanPreview;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgSDiPConstants;
import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * スキャンプレビュー自動ログオフ
 */
public class ScanPreviewAutoLogoffListener {

    private static ScanPreviewAutoLogoffListener instance = null;

    private Timer timer = null;
    
    /**
    * ScanPreviewAutoLogoffListenerを取得する
    * @return ScanPreviewAutoLogoffListener
    */
    public static ScanPreviewAutoLogoffListener getInstance() {
        // The class-level lock makes concurrent first calls agree on one instance.
        synchronized (ScanPreviewAutoLogoffListener.class) {
            if (instance == null) {
                instance = new ScanPreviewAutoLogoffListener();
            }
        }
        return instance;
    }

    /**
     * コンストラクタ
     */
    private ScanPreviewAutoLogoffListener() {
        // do nothing.
    }

    /**
     * 自動ログオフタイマーを開始する。
     */
    public synchronized void start() {
        // Cancelling any earlier timer first means a restart replaces a pending timeout rather
        // than adding to it. It also leaves the countdown off when the checks below return early.
        stop();
        boolean doCountDown;
        doCountDown = GCAdapter.getBooleanWithFullId("XG-SDiP_Application.uiaction.preview.doCountDown", false);
        // The countdown is off unless the configuration sets doCountDown; the default is false.
        if (!doCountDown) {
            return;
        }
        long timeout;
        timeout = GCAdapter.getLongWithFullId("XG-SDiP_Application.uiaction.preview.timeOut", XgSDiPConstants.GC_VAL_PREVIEW_TIMEOUT_DEFALT);
        // A zero or negative configured timeout falls back to 60 seconds, giving 60000 ms below.
        if (timeout <= 0) {
            timeout = 60;//失敗回避
        }
        long milliSeconds;
        // The configured value is in seconds: 30 becomes 30000 ms.
        milliSeconds = timeout * 1000L;
        
        String mode;
        mode = GCAdapter.getStringWithFullId("XG-SDiP_Application.uiaction.preview.timeOut.mode", "cancel");
        // Mode defaults to "cancel". Any value other than "cancel" or "process" schedules nothing
        // and leaves timer null.
        if ("cancel".equals(mode)) {
            // A daemon Timer thread does not keep the JVM alive, and schedule with a single delay
            // runs the task once.
            timer = new Timer(true);
            timer.schedule(new CancelTask(), milliSeconds);
        } else if ("process".equals(mode)) {
            timer = new Timer(true);
            timer.schedule(new ProcessTask(), milliSeconds);
        }
    }

    /**
     * 自動ログオフタイマーを停止する。
     */
    public synchronized void stop() {
        // The null check lets stop be called when nothing is scheduled, and clearing the field
        // marks that state.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    final class CancelTask extends TimerTask {
        @Override
        public final void run() {
            try {
                String screenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
                // If the user has left the preview screen before the timeout, the task does
                // nothing.
                if (ScanPreview.SCREEN_ID.equals(screenId)) {
                    String uuid = "cancelBtn";//キャンセルボタン
                    String type = "onClick";//クリック
                    List<String> writeParams = new ArrayList<String>();
                    writeParams.add("uiEvent");
                    writeParams.add("scanPreview");
                    writeParams.add("cancel");
                    // Dispatches the same onClick event that a press of cancelBtn would produce,
                    // with the uiEvent/scanPreview/cancel parameters, then logs a localized info
                    // message.
                    UIEventDispatcher uiDispatcher = new UIEventDispatcher();
                    uiDispatcher.doAction(screenId, uuid, type, null, writeParams);

                    SystemLog.writeInfo("", "sdipesac", "ScanPreviewAutoLogoffListener.java", "CancelTask.run()",
                            0, XgAppUtil.getStringFromResourceIDStr("SDiP_Admin_02567",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage()));
                }
            } catch (XgSdipApplicationException e) {
                // Application exceptions from dispatch are only printed; the task ends and is not
                // rescheduled.
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors CancelTask, but clicks okBtn with the process parameter and logs its own message.
     */
    final class ProcessTask extends TimerTask {
        @Override
        public final void run() {
            try {
                String screenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
                if (ScanPreview.SCREEN_ID.equals(screenId)) {
                    String uuid = "okBtn";//OKボタン
                    String type = "onClick";//クリック
                    List<String> writeParams = new ArrayList<String>();
                    writeParams.add("uiEvent");
                    writeParams.add("scanPreview");
                    writeParams.add("process");
                    UIEventDispatcher uiDispatcher = new UIEventDispatcher();
                    uiDispatcher.doAction(screenId, uuid, type, null, writeParams);

                    SystemLog.writeInfo("", "sdipesac", "ScanPreviewAutoLogoffListener.java", "ProcessTask.run()",
                            0, XgAppUtil.getStringFromResourceIDStr("SDiP_Admin_02566",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage()));
                }
            } catch (XgSdipApplicationException e) {
                e.printStackTrace();
            }
        }
    }
}
