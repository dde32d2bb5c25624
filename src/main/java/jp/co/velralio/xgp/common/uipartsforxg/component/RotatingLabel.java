/*
 * Shows a multi-line text one line at a time. setAttributes keeps the text; if it contains a line
 * feed it builds a LabelCycleTask holding the lines, otherwise it sets the title directly. The
 * next repaint hands that task to the shared TimerScheduler, which runs it every displayInterval
 * milliseconds to set the next line and repaint. New text or destroy() cancels the current task;
 * the scheduler shares one Timer among all labels and drops it when its last task is cancelled.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.dsdk.panel.Label;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;

/**
 * 複数行のテキストを一定間隔で切り替えて表示するラベル
 */
final class RotatingLabel extends UIPartsLabelImpl {
    

    /**
     * アニメーション表示間隔(ミリ秒).
     */
    private long _animationInterval = 3000;
    /**
     * ラベル文字列
     */
    private String _label = null;
    /**
     * ラベル点滅管理タイマータスク.
     */
    private TimerTask _animationTimerTask = null;
    /**
     * タイマタスクが割り付け済み.
     */
    private boolean _scheduled = false;
    
    
    public final void setAttributes(final Map attrs) throws UIPartsException {
        // テキスト
        if (attrs.containsKey(AttributesConstant.ATTR_TEXT)) {
            // The text attribute is taken out of the caller's map so the superclass never receives
            // it; this class keeps the full text and sets titles itself.
            _label = (String) attrs.get(AttributesConstant.ATTR_TEXT);
            attrs.remove(AttributesConstant.ATTR_TEXT);
            
            // 既存のタスクが登録済みなら削除
            if (_animationTimerTask != null) {
                // A cancelled TimerTask cannot be scheduled again, so the old task is discarded
                // and a new one is built for the new text.
                RotatingLabel.TimerScheduler.cancelTask(_animationTimerTask);
                _animationTimerTask = null;
            }
            
            // 複数行のテキストなら、タイマータスクを生成する
            if (_label != null && _label.indexOf('\n') != -1) {
                _animationTimerTask = new LabelCycleTask(this, _label);   
                // The title is not changed here; the first line appears when repaint() schedules
                // the task, which then runs with zero delay.
                _scheduled = false; // 点滅未実行と同じなので、タイマに登録先させる
            } else {
                // Single-line or null text is shown directly and no timer is used.
                super.setTitle(_label);
            }
        }
        
        // 表示間隔
        if (attrs.containsKey("displayInterval")) {
            final String pr = (String) attrs.get("displayInterval");
            // An empty value keeps the current interval, and a non-numeric value throws
            // NumberFormatException. The key stays in the map for the superclass. The interval is
            // read only when repaint schedules a task, so it applies to the next task, not one
            // already running.
            if (pr.length() != 0) {
                _animationInterval = Long.parseLong(pr);
            }
        }
        
        super.setAttributes(attrs);
    }
    
    public final String getAttribute(final String keyName) {
        // 内部管理の関係上、ラベルテキストこのクラスで管理。
        if (AttributesConstant.ATTR_TEXT.equals(keyName)) {
            // Returns the whole stored text, line feeds included, not the line currently
            // displayed.
            return _label;
        }
        return super.getAttribute(keyName);
    }

    public final synchronized void repaint() {
        // 点滅タスクの登録
        if ((_scheduled == false) && (_animationTimerTask != null)) {
            // With the default 3000, the lines change every three seconds. Setting _scheduled
            // stops the task from being scheduled again when its own run calls repaint.
            TimerScheduler.scheduleRepeating(_animationTimerTask, 0, _animationInterval);
            _scheduled = true;
        }
        super.repaint();
    }
    
    public final void destroy() {
        if (_animationTimerTask != null) {
            RotatingLabel.TimerScheduler.cancelTask(_animationTimerTask);
            _animationTimerTask = null;
        }
        super.destroy();
    }

    protected final void finalize() {
        this.destroy();
    }
    
    
    /**
     * ラベル文字列の切替タスク
     */
    private static final class LabelCycleTask extends TimerTask {

        /**
         * Held weakly, so that a label dropped without destroy() can be collected and its
         * finalize() cancels this task.
         */
        private final WeakReference  owner;
        
        /**
         * 切替の行のリスト(String)
         */
        private List lines;
        /**
         * 表示中の文字列のインデックス
         */
        private int index = 0;
        
        /**
         * 文字列はLF('\n')区切りのリストとして管理生成する。
         * @param label 切替えるラベル
         * @param text ラベル文字列
         */
        public LabelCycleTask(final RotatingLabel label, final String text) {
            this.owner = new WeakReference(label);
            if (text != null) {
                lines = new ArrayList();
                // StringTokenizer skips empty tokens: "A\n\nB\n" yields [A, B], and "\n" alone
                // yields an empty list.
                final StringTokenizer tokens = new StringTokenizer(text, "\n");
                while (tokens.hasMoreTokens()) {
                    final String tk = tokens.nextToken();
                    lines.add(tk);
                }
            } else {
                lines = new ArrayList(0);
            }
        }
        
        /**
         * 定期的にテキスト表示内容切り替えの実行.
         * 
         */
        public final void run() {
            final RotatingLabel owner = (RotatingLabel) this.owner.get();
            if (owner == null) { // the label was collected; its finalize() cancels this task
                return;
            }
            
            // 表示するラベルテキストを設定
            // 表示テキストには複数行のリストをタイマーで表示順序を制御する
            final int size = lines.size();
            if (size > 0) { // テキストが有る場合のみ表示処理
                // With lines [A, B, C], runs show A, B and C; index then reaches 3 and is reset,
                // so the fourth run shows A again.
                final String str = (String) lines.get(index++);
                owner.setTitle(str);
                // 描画要求
                owner.repaint();
                if (size <= index) { // 全行が表示されたか
                    index = 0;       // 最初の行から表示しなおし
                }
            } else {
                // 現状がテキスト無表示でなければ、表示消去する。
                final String nowText = ((Label) owner).getText();
                // With no lines, the title is blanked once; later runs find it empty and do
                // nothing.
                if (nowText != null && nowText.length() > 0) {
                    owner.setTitle("");
                    // 無表示に切り替わったので描画要求
                    owner.repaint();
                }
            }
        }
    }
    
    
    /**
     * タイマータスクをスケジューラに登録
     * 有るタイマータスクが登録されなくなったら内部で生成したTimerをキャンセルして破棄する。
     */
    private static final class TimerScheduler {
        /**
         * Tasks from every RotatingLabel instance; this shared state is touched only inside the
         * synchronized static methods.
         */
        private static List tasks = new ArrayList();
        /**
         * Created by the first scheduleRepeating and cleared when the task list empties, so the
         * next schedule creates a fresh Timer.
         */
        private static Timer timer;
        
        // 開始遅延は常に0で登録する
        public synchronized static void scheduleRepeating(final TimerTask newTask,
                                             final long delay, final long period) {
            if (newTask != null) {
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(newTask, 0L, period);
                tasks.add(newTask);
            }
        }
        /**
         * タイマータスクをキャンセルして登録から削除する
         * 登録されたタスクがなくなった場合にはタイマをキャンセルして破棄する
         * @param task キャンセルするタスク
         */
        public synchronized static void cancelTask(final TimerTask task) {
            if (task != null) {
                task.cancel();
                // Removing a task that is not in the list leaves the list unchanged, but if the
                // list is empty the Timer is still cancelled.
                tasks.remove(task);
                if (tasks.size() <= 0) { // タスクが登録されていない。
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } 
            }
        }
    }


}
