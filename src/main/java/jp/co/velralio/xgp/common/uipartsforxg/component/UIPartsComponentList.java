package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;

/**
 * UIParts component list interface.
 *<p>
 * UIPartsComponentListインターフェース
 */
public interface UIPartsComponentList extends UIPartsView {

    /**
     * Refer to the font.<br>
     * <br>
     *
     *
     * @return
     * Font Object
     *
     *<p>
     * フォントを参照する。<br><br>
     *
     *
     * @return フォントクラス
     *
     */
    Font getFont();


    /**
     * Check refer to inverse flag.<br>
     * <br>
     *
     *
     * @return
     * true: Valid, false: Invalid
     *
     *<p>
     * 反転フラグを参照する。<br><br>
     *
     *
     * @return 反転フラグ。 true:反転させる/ false:反転させない
     *
     */
    boolean  isReverse();


    /**
     * Set string.<br>
     * <br>
     *
     *
     * @param str
     *      Set string.
     *
     *<p>
     * 文字列を設定する。<br><br>
     *
     *
     * @param str
     *      設定文字列
     *
     */
    void  setValue(String str);


    /**
     * Get string value.<br>
     * <br>
     *
     *
     * @return
     *      Value string.
     *
     *<p>
     * 文字列値を取得する。<br><br>
     *
     *
     * @return 文字値
     *
     */
    String  getValue();


    /**
     * Sets UIParts font.<br>
     * <br>
     *
     *
     * @param font
     * Font to set
     *
     *<p>
     * UIPartsフォント設定を行う。<br><br>
     *
     *
     * @param font
     * フォント
     *
     */
    void setFont(Font font);


    /**
     * Set reverse text.<br>
     * </ br>
     *
     *
     * @param mode
     * true：reverse on
     * false: reverse off
     *
     *<p>
     * テキストの反転を設定する。<br>
     * </ br>
     *
     *
     * @param mode
     * trueなら反転させる
     * falseなら反転させない
     *
     */
    void setReverse( boolean  mode );


    /**
     * Send an event.<br>
     * <br>
     *
     *
     * @param id
     * Event identification ID
     *
     * @throws UIPartsException
     *
     *<p>
     * イベントを送信します。<br><br>
     *
     *
     * @param id
     * イベント識別ID
     *
     * @throws UIPartsException
     *
     */
    void sendEvent(String id) throws UIPartsException;


    /**
     * Register {@link UIPartsActionListener}<br>
     * <br>
     * Separate and execute if need multiple process.<br>
     *
     *
     * @param id
     * UIParts ID
     * @param action
     * Action listeners registration
     *
     *<p>
     * {@link UIPartsActionListener}を登録します。<br><br>
     * 一つのUIPartsに対し、複数の処理が必要な場合に切り分けて処理を実行します。<br>
     *
     * @param id
     * UIパーツID
     * @param action
     * アクションリスナー登録
     *
     */
    void setActionListener(String id, UIPartsActionListener action);


    /**
     * Obtain the registered {@link UIPartsActionListener}<br>
     * <br>
     *
     *
     * @param id
     * UIParts ID
     * @return
     * ActionListener
     *
     *<p>
     * 登録された{@link UIPartsActionListener}を取得します。<br><br>
     *
     * @param id
     * UIパーツID
     * @return
     * ActionListener
     *
     */
    UIPartsActionListener getActionListener(String id);


    /**
     * Delete the registered {@link UIPartsActionListener}<br>
     * <br>
     *
     * @param id
     * UIParts ID<br>
     *
     *<p>
     * 登録された{@link UIPartsActionListener}を削除します。<br><br>
     *
     * @param id
     * UIパーツID<br>
     *
     */
    void removeActionListener(String id);


    /**
     * Destruct.<br>
     * <br>
     *
     *
     *<p>
     * 自身の破棄を行います。<br><br>
     *
     *
     */
    void destroy();


    /**
     * Obtain an event ID.<br>
     * <br>
     *
     *
     * @return
     * Event IDs
     *
     * @see #getActionListener(String)
     *
     *<p>
     * イベントIDを取得します。<br><br>
     *
     *
     * @return イベントIDの配列
     *
     * @see #getActionListener(String)
     *
     */
    String[] getActionKeys();

}
