/*
 * Gives a pressed toggle button a brief wink: on an action whose source is a ToggleAction button,
 * it marks the button wink-selected, forces a repaint, and starts a thread that sleeps for the
 * system wink time and then clears the wink and repaints again. Sources of other types are
 * ignored. postCleaning waits for the most recently started thread only, as the field keeps just
 * the last one.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.EventObject;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;

public class WinkAction implements UIPartsActionListener {

    private Thread winkThread = null;

    /**
     * Wink action.
     *
     * @param e
     *            action event
     * @see UIPartsActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        Object sourceObject = ((EventObject) e).getSource();
        if (null != sourceObject && sourceObject instanceof UIPartsButton) {
            UIPartsButton uiPartsButton = (UIPartsButton) sourceObject;

            ToggleAction toggleAction = null;

            if (uiPartsButton instanceof ToggleAction) {

                // トグル動作するボタンを対象にします。
                toggleAction = (ToggleAction) uiPartsButton;

                // ウインク選択状態にして、解除用スレッドを生成します。
                toggleAction.setWinkSelected(true);
                // 強制的に再描画を行います。
                toggleAction.forceRepaint();
                // Each action starts a new thread and overwrites the field, so earlier threads are
                // no longer reachable from here.
                winkThread = new WinkThread(toggleAction);
                winkThread.start();
            }
        }
    }

    /**
     * 後処理をおこなう。
     *
     * @see UIPartsActionListener#postCleaning()
     */
    public void postCleaning() {

        if (winkThread != null) {
            try {
                // An interrupt while waiting ends the wait without rethrowing.
                winkThread.join();
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * WinkThread.
     *
     */
    private final class WinkThread extends Thread {

        /**
         * ボタンクラス.
         */
        private ToggleAction toggleAction = null;

        /**
         * コンストラクタです。
         *
         * @param toggleAction
         *            ボタンクラス
         */
        public WinkThread(ToggleAction toggleAction) {
            this.toggleAction = toggleAction;
        }

        /**
         * スレッドを実行します。
         *
         * @see Thread#run()
         */
        @Override
        public final void run() {

            if (toggleAction != null) {
                try {
                    UIPartsSystem system = UIPartsSystem.getInstance();

                    // Thread.sleep takes milliseconds, so the wink time is used as a millisecond
                    // count.
                    Thread.sleep(system.getWinkTime());
                    // Returning here still runs the finally block, so the wink is cleared and
                    // repainted whether the sleep completes or throws.
                    return;
                } catch (Throwable t) {
                    return;
                } finally {
                    // スリープの後ウインク選択を解除して、再描画を行います。
                    toggleAction.setWinkSelected(false);
                    toggleAction.forceRepaint();
                }
            }
        }
    }
}
