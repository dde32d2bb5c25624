/*
 * A timer task that shows a processing dialog during a screen transition, plus a cancel that takes
 * it down again. Both hold one static mutex shared by all instances, so showing and hiding never
 * interleave. If run finds a modal screen open, it hides and remembers it; cancel shows that
 * screen again only if it is still current. Once cancel has set completed, a later run returns
 * without showing anything.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.TimerTask;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * 画面遷移時、ロード画面を表示するためのTimerTask.
 */
public class LoadScreenTimerTask extends TimerTask {

    /**
     * ロード画面を制御する際のミューテックス.
     */
    private static Object mutex = new Object();

    /**
     * タイムアウトフラグ.
     */
    private boolean completed;

    /**
     * The screen that was current when run fired; run sets it and cancel reads it to restore the
     * screen.
     */
    private Screen screen = null;
    /**
     * True only when run hid a modal screen, telling cancel to show it again.
     */
    private boolean screenHidden = false;

    /**
     * 表示させるメッセージ.
     */
    private String message;

    /**
     * コンストラクタ.
     * 
     * @param message
     *            表示させるメッセージ
     */
    LoadScreenTimerTask(String message) {
        this.message = message;
    }

    /**
     * タスクが実行される毎に排他制御により移動待機画面の表示/消去を処理する.
     */
    public void run() {

        // Reset at each run, so only a hide done by this run leads cancel to restore the screen.
        screenHidden = false;
        synchronized (mutex) {
            try {
                // cancel may already have run; then the dialog must not appear after the
                // transition has finished.
                if (completed) {
                    return;
                }
                // ロード画面表示中フラグをON
                ViewState.getInstance().cacheTempData(
                        "loadigDialog", "true");
                // 表示中の画面保持
                screen = ScreenManager.getUIFramework().getCurrentScreen();
                if (screen != null
                        && "modal".equals(screen.getOpenMode())) {
                    screen.disposeGUI();
                    screenHidden = true;
                }
                // An empty message selects the application's default loading text; a null message
                // throws here and ends up in the catch below.
                if (message.equals("")) {
                    DialogUtils.showProcessingDialog(XgAppUtil
                            .getLoadingScreenMsg());
                } else {
                    DialogUtils.showProcessingDialog(message);
                }
            } catch (Throwable t) {
                // Every failure is logged and swallowed, so nothing propagates to the timer
                // thread.
                t.printStackTrace();
                SystemLogUtils.writeSystemLog("error", LoadScreenTimerTask.class.getName(), "",
                        "Exception is occured in run()."
                                + " Exception message is " + t.getMessage(), 0, 0,
                        "sdipesac");
            }
        }
    }

    /**
     * タイムアウト時に移動待機画面を消去し、タイムアウトフラグを上げてタスクを終了する.
     * 
     * @return タスク終了成否
     */
    public boolean cancel() {
        synchronized (mutex) {
            DialogUtils.closeProcessingDialog();
            // The hidden screen is shown again only if it is still current; if the UI has moved
            // on, the old screen stays hidden.
            if (screenHidden && screen != null) {
                try {
                    Screen currentScreen = ScreenManager
                            .getUIFramework().getCurrentScreen();
                    if (screen.equals(currentScreen)) {
                        screen.showGUI();
                    }
                } catch (Exception e) {
                    SystemLogUtils.writeDebugLog("showing failure");
                }
            }
            screenHidden = false;
            // Set under the mutex, so a run that fires afterwards returns at once.
            completed = true;
            return super.cancel();
        }
    }

    /**
     * タイムアウトフラグを返す.
     * 
     * @return タイムアウトフラグ
     */
    public boolean isCompleted() {
        synchronized (mutex) {
            return completed;
        }
    }
}
