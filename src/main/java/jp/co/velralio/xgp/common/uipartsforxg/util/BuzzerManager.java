/*
 * Maps the library's own integer sound codes to panel buzzer beeps and plays them on a given
 * window, so callers never handle the panel buzzer types directly.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.BuzzerExecutionException;
import jp.co.velralio.dsdk.panel.Window;

/**
 * ブザー機能ラッパークラスです。
 * 本クラスでブザー機能をDSDKから隠蔽します。<br>
 * UIPartsからブザー音を鳴らす場合は必ず本クラスを経由して下さい。
 */
public class BuzzerManager {
    /** 決定時 */
    public static final int KEY_ACCEPT = 0;
    /** 却下時 */
    public static final int KEY_REJECT = 1;
    /** 更新時 */
    public static final int RELOAD = 2;
    /** 給紙時 */
    public static final int PAPER_SET = 3;
    /** ダイアログ表示時 */
    public static final int DIALOG_OPEN = 4;
    /** 警告ダイアログ表示時 */
    public static final int WARNING_OPEN = 5;
    /** 操作終了時 */
    public static final int JOB_END = 6;

    /**
     * 引数で与えられたＩＤに該当する音をブザーで再生します。
     * @param window DSDKのWindowインスタンス
     * @param kind ブザー種別：ＩＤ
     */
    public static void play(Window window, int kind) {

        // A null window plays nothing and raises no error.
        if (window == null) {
           return ;
        }

        // A new buzzer object is built on each call; none is kept between plays.
        Buzzer buzzer;
        if (kind == KEY_ACCEPT) {
           buzzer = new Buzzer(window, Buzzer.Beep.KEY_ACCEPT);

        } else if (kind == KEY_REJECT) {
           buzzer = new Buzzer(window, Buzzer.Beep.KEY_REJECT);

        } else if (kind == RELOAD) {
           buzzer = new Buzzer(window, Buzzer.Beep.RELOAD);

        }else if (kind == PAPER_SET) {
           buzzer = new Buzzer(window, Buzzer.Beep.PAPER_SET);

        }else if (kind == DIALOG_OPEN) {
           buzzer = new Buzzer(window, Buzzer.Beep.DIALOG_OPEN);

        }else if (kind == WARNING_OPEN) {
           buzzer = new Buzzer(window, Buzzer.Beep.WARNING_OPEN);

        }else if (kind == JOB_END) {
           buzzer = new Buzzer(window, Buzzer.Beep.JOB_END);

        }else{
           // Any kind that is not recognised, including negative values, falls back to the accept
           // beep.
           buzzer = new Buzzer(window, Buzzer.Beep.KEY_ACCEPT);
        }

        try {
            // A playback failure is swallowed, so callers cannot tell whether the sound played.
            buzzer.play();

        } catch (BuzzerExecutionException e) {
            // 再生に失敗した場合は無視する
        }
    }
}
