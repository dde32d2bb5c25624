/*
 * Shows a confirmation message box for a UI part and, depending on the button pressed, either
 * restores values saved earlier and fires that part's onClick event, or puts the saved state back.
 * show() notifies any registered DialogActionListener with ACTION_ON_OPEN, turns screen updates
 * off, and opens a MessageBox wired to the two inner listeners. The caller should pass the saved
 * attributes through setOrignalAttributes and optionally an open mode before show(), because the
 * listeners read those fields when a button is pressed. Both listeners end by notifying
 * ACTION_ON_CLOSE, and they turn screen updates back on.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.util.Map;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.xgp.common.uiframework.DialogActionListener;
import jp.co.velralio.xgp.common.uiframework.MessageBox;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.util.SendEventUtil;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

/**
 * 確認ダイアログクラス定義.<br>
 */
public class ValidationDialog {

    /**
     * Part the dialog acts on; OK fires its onClick event, and Cancel writes the saved attributes
     * back into it.
     */
    private UIPartsComponentList _component = null;

    /**
     * Attribute map saved by the caller; null means neither listener restores anything from it,
     * although Cancel still clears the input text of a text-editable button.
     */
    private Map _orignalAttributes = null;

    /**
     * Key in the saved map that holds the display text written back with setDispText.
     */
    private static String labelKey = "label";

    /**
     * Key in the saved map that holds the input text restored on OK.
     */
    private static String valueKey = "value";

    /**
     * -1 means unset; only values of 0 or more are passed on to SendEventUtil when OK is pressed.
     */
    private int _openMode = -1;

    /**
     * ダイアログを生成する.
     * <p>
     * 
     * @param component
     *            UIParts
     */
    public ValidationDialog(final UIPartsComponentList component) {
        _component = component;
    }

    /**
     * 開くモードを設定する.
     * 
     * @param openMode
     *            開くモード
     */
    public void setOpenMode(final int openMode) {
        _openMode = openMode;
    }

    /**
     * ダイアログを表示する.
     * <p>
     * 
     * @param message
     *            メッセージ
     */
    public void show(final String message) {

        // DialogActionListener
        // が登録されていれば、通知を行う。
        notifyAction(UIFrameworkConstants.ACTION_ON_OPEN);

        // フォーカス不許可設定を行うために、パネル更新許可設定のメソッドを呼び出す
        ScreenManager.getInstance().updateScreenInfo("enabled", "false");
        // Screen updates were just switched off; the Cancel listener always turns them back on,
        // and the OK listener does so at its end when a component is set.
        final MessageBox box =
                new MessageBox(ScreenManager.getInstance().getParentWindow());
        box.setMessage(message);
        box.setOKActionListener(new OkActionListener());
        box.setCancelActionListener(new CancelActionListener());
        box.show();
    }

    /**
     * UIPartsの設定されている内容を退避する.
     * <p>
     * この内容は、キャンセル時にデータを元に戻すときに使用される.
     * </p>
     * 
     * @param attr
     *            退避する属性
     */
    public void setOrignalAttributes(final Map attr) {
        _orignalAttributes = attr;
    }

    /**
     * Runs only when a component is set: restores saved text for a text-editable button, notifies
     * close, fires onClick, then turns screen updates back on.
     */
    private final class OkActionListener implements ActionListener {
        /** {@inheritDoc} */
        public final void actionPerformed(final ActionEvent event) {
            if (null != _component) {
                // テキスト編集ボタンの場合、退避した値と表示文字列を設定する。
                if (null != _orignalAttributes
                        && _component instanceof UIPartsTextEditableButton) {
                    // Falls back to an empty string when the map has no value key, so the input
                    // text is always overwritten.
                    String initWord = "";
                    if (_orignalAttributes.containsKey(valueKey)) {
                        initWord = (String) _orignalAttributes.get(valueKey);
                    }
                    ((UIPartsTextEditableButton) _component).setInputFullText(
                            initWord, false);

                    // The display label is replaced only when a label was saved; otherwise the
                    // current label stays.
                    if (_orignalAttributes.containsKey(labelKey)) {
                        ((UIPartsTextEditableButton) _component)
                                .setDispText((String) _orignalAttributes
                                        .get(labelKey));
                    }
                }

                // 選択されたアクションがOKだった場合は、DialogActionListener
                // が登録されていれば、通知を行う。
                notifyAction(UIFrameworkConstants.ACTION_ON_CLOSE);

                // ダイアログでOKボタンが押されたことをOnClickイベントの発生によって内部的に通知する
                final SendEventUtil sendEventUtil =
                        new SendEventUtil(_component, "onClick");

                // For example, with the default -1 no open mode is set on the event, while 0 is
                // passed through.
                if (_openMode >= 0) {
                    sendEventUtil.setOpenMode(_openMode);
                }
                sendEventUtil.start();

                // ここでパネルの更新許可設定を行う
                ScreenManager.getInstance().updateScreenInfo("enabled", "true");
            }
        }
    }

    /**
     * Puts the part back to its saved state, then turns screen updates on before notifying close,
     * the reverse of the OK order.
     */
    private final class CancelActionListener implements ActionListener {
        public final void actionPerformed(final ActionEvent event) {
            // For a text-editable button the input text is cleared rather than restored, with the
            // flag passed as true, and only the label comes from the saved map.
            if (null != _orignalAttributes
                    && _component instanceof UIPartsTextEditableButton) {
                ((UIPartsTextEditableButton) _component).setInputFullText("",
                        true);
                if (_orignalAttributes.containsKey(labelKey)) {
                    ((UIPartsTextEditableButton) _component)
                            .setDispText((String) _orignalAttributes
                                    .get(labelKey));
                }
            } else {
                // Any other part receives the whole saved map at once through setAttributes.
                try {

                    if (null != _orignalAttributes) {
                        ((UIParts) _component)
                                .setAttributes(_orignalAttributes);
                    }
                } catch (UIPartsException e) {
                    // A failed restore is only printed; updates are still turned back on and close
                    // is still notified.
                    e.printStackTrace();
                }
            }

            // ここでパネルの更新許可設定を行う
            ScreenManager.getInstance().updateScreenInfo("enabled", "true");

            // DialogActionListener
            // が登録されていれば、通知を行う。
            notifyAction(UIFrameworkConstants.ACTION_ON_CLOSE);
        }
    }

    /**
     * Shared by show and both listeners; does nothing when no DialogActionListener is registered
     * with the ScreenManager.
     */
    private static void notifyAction(final String action) {
        final DialogActionListener dialogActionListener =
                ScreenManager.getInstance().getDialogActionListener();
        if (null != dialogActionListener) {
            dialogActionListener.onAction(action);
        }
    }
}
