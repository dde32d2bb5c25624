/*
 * Shows an integer in a boxed label and edits it through a modal number-entry window. A key from
 * the ON_PULL_DOWN action set (OK by default), or an ON_CLICK passed to sendEvent, opens the inner
 * NumberInputDialog. That dialog collects digit keys into a string, clamps it to
 * minValue..maxValue after each change and displays it. OK or # with non-empty input writes the
 * value back through setValue, closes the dialog and fires the counter's ON_ENTER action set;
 * cancel or empty input just closes it. At most one dialog is held at a time, and closeDialog or
 * destroy releases it.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.io.IOException;

import jp.co.velralio.dsdk.simplepanel.Component;

/**
 * カウンタなどに使用する数値選択<br>
 */
public class UIPartsNumberCounter extends UIPartsComponentImpl {
    /**
     * 数表示用 Label
     */
    private UIPartsLabelImpl valueLabel;

    /**
     * 枠表示用ラベル<br>
     * SimplePanelのBoxDecoration属性を使う<br>
     */
    private UIPartsLabelImpl frameLabel;

    /**
     * Non-null only while the entry window is open; showDialog checks it so that a second window
     * is not opened.
     */
    private NumberInputDialog dialog;

    /**
     * Inclusive bounds used by clamp; with these defaults the entry window shows them as
     * "<-99-99>".
     */
    private int maxValue = 99;

    private int minValue = -99;

    /**
     * Never null, because setTitle ignores null; it becomes the entry window's heading.
     */
    private String title = "";

    /* カウンタ */
    public UIPartsNumberCounter() {
        // 表示要素の生成
        valueLabel = new UIPartsLabelImpl();
        frameLabel = new UIPartsLabelImpl();
        // 表示状態を設定する
        valueLabel.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
        frameLabel.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
        // The square box on frameLabel draws the counter's border, and valueLabel sits inside it
        // without a box.
        frameLabel.setBoxType(UIPartsLabelImpl.BOX_TYPE_SQUARE);
    }

    /**
     * {@inheritDoc}
     */
    public void create() {
        // 構成要素の配置と依存関係の設定
        frameLabel.setRect(new Rect(0, 0, getRect().getWidth(), getRect().getHeight()));
        // valueLabel is inset 2 pixels on each side. A 60x20 counter gives a frame at 0,0,60,20
        // and a value area at 2,2,56,16.
        valueLabel.setRect(new Rect(2, 2, getRect().getWidth() - 4, getRect().getHeight() - 4));
        // A value already stored in the superclass is copied into the label; null leaves the label
        // blank.
        String value = getValue();
        if (value != null) {
            valueLabel.setTitle(value);
        }
        add(frameLabel);
        add(valueLabel);
        super.create();
    }

    final void dispatchAction(UIPartsActionEvent uipevnt) throws UIPartsException {

        // キー値を取得
        int key = uipevnt.getKeyCode();
        // Opening keys come from the ON_PULL_DOWN action set when it defines some, and otherwise
        // only the OK key opens.
        UIPartsActionSet set = getActionSet(EventType.ON_PULL_DOWN);
        int expected[] = { ActionKeyConstant.ACTION_KEY_OK }; // default
        if (set != null) {
            int tmp[] = set.getActionKey();
            if (tmp != null) {
                expected = tmp;
            }
        }

        for (int i = 0; i < expected.length; i++) {
            if (key == expected[i]) {
                // The listener runs before the dialog opens. Any throwable from it is printed and
                // turned into an UNEXPLAINED_EXCEPTION, and the dialog is then not shown.
                try {
                    // イベント発行
                    if (set != null) {
                        uipevnt.setSource(this);
                        set.dispatch(uipevnt);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION);
                }
                // Reached on a matching key even when no action set is registered.
                showDialog();
                break;
            }
        }
    }

    /**
     * 下限値を設定します.
     * 
     * @param value 値の下限
     */
    public void setMinValue(int value) {
        minValue = value;
    }

    /**
     * 上限値を設定します.
     * 
     * @param value 設定範囲の上限値
     */
    public void setMaxValue(int value) {
        maxValue = value;
    }

    /**
     * 下限値を取得します.
     * 
     * @return 値の下限
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * 上限値を取得します.
     * 
     * @return 値の上限
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * タイトルを設定します.
     * 
     * @param title ウィンドウに表示する文字列
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    /**
     * タイトルを取得します
     * 
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    // カウンターの値を設定します
    public void setValue(String value) {
        // 文字列からintに変換する
        int set = Integer.valueOf(value).intValue();
        // value must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException before anything changes. The clamped text, not the input, is
        // stored and displayed, so "150" becomes "99" with the default bounds.
        String clamped = String.valueOf(clamp(set));
        super.setValue(clamped);
        valueLabel.setTitle(clamped);
    }

    private int clamp(int set) {
        int ret = set;
        // The lower bound is tested first. If minValue exceeds maxValue, any value below minValue
        // becomes minValue and every other value is capped at maxValue.
        if (set < minValue) {
            ret = minValue;
        } else if (ret > maxValue) {
            ret = maxValue;
        }
        return ret;
    }

    /**
     * イベントを擬似的に発生させます.
     * 
     * @param eventType イベントの種類
     * @throws UIPartsException エラー発生時に発生します。<br/>
     *                          複数のイベント発行は例外を発生します。 
     */
    public void sendEvent(EventType eventType) throws UIPartsException {
        // ListenerExecutor refuses a second concurrent action, and the finally block releases it
        // even if opening the dialog fails. Event types other than ON_CLICK do nothing.
        if (!ListenerExecutor.getInstance().startAction()) {
            throw new UIPartsException(UIPartsExceptionType.MULTIPLE_EXECUTION);
        }
        try {
            if (EventType.ON_CLICK.equals(eventType)) {
                // ダイアログの表示
                showDialog();
            }
        } finally {
            ListenerExecutor.getInstance().endAction();
        }
    }

    /**
     * 本コンポーネントを破棄
     */
    public void destroy() {
        // The dialog is closed first, so its window and component lock are released before the
        // counter itself is torn down.
        closeDialog();
        super.destroy();

    }

    private void showDialog() {
        // While a dialog is open, further requests to open one are ignored.
        if (dialog == null) {
            // ここでinputdialogが開かれる
            dialog = new NumberInputDialog(this);
            dialog.create();
            dialog.show();
        }

    }

    private void closeDialog() {
        if (dialog != null) {
            try {
                dialog.destroy();
            } finally {
                // Cleared in finally, so a failing destroy still lets a later showDialog open a
                // new window.
                dialog = null;
            }
        }
    }

    /**
     * Entry window owned by one counter. It reads the counter's title, bounds and value when
     * built, and writes back through the counter's setValue and closeDialog.
     */
    private final class NumberInputDialog extends UIPartsWindowImpl {

        private UIPartsLabelImpl titleLabel = new UIPartsLabelImpl();

        private UIPartsLabelImpl rangeLabel = new UIPartsLabelImpl();

        private UIPartsLabelImpl entryLabel = new UIPartsLabelImpl();

        private UIPartsNumberCounter owner;

        /**
         * Digits typed so far, kept clamped by formatValue once a key changes them; an empty
         * string means nothing has been entered.
         */
        private String input = "";

        public NumberInputDialog(UIPartsNumberCounter owner) {
            super(1);
            this.owner = owner;
            // 親から現在の数値を取得
            input = this.owner.getValue();
            if (input == null) {
                input = "";
            }

            // Covers the whole root frame, or falls back to 168x64 when no root frame exists.
            int width = 168;
            int height = 64;
            Component root = UIPartsSystem.getInstance().getRootFrame();
            if (root != null) {
                width = root.getWidth();
                height = root.getHeight();
            }

            // 大きさと配置
            setRect(new Rect(0, 0, width, height));

            // アラート表示形式を設定する
            setAppearance(APPEARANCE_ALERT_A);

            // タイトルラベルなど子要素の配置
            titleLabel.setTitle(this.owner.getTitle());
            titleLabel.setRect(new Rect(6, 4, 156, 12));
            titleLabel.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
            add(titleLabel);

            // 入力範囲表示用ラベル
            int min = this.owner.getMinValue();
            int max = this.owner.getMaxValue();
            rangeLabel.setTitle("<" + min + "-" + max + ">");
            rangeLabel.setRect(new Rect(9, 18, 154, 12));
            rangeLabel.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
            add(rangeLabel);

            // 入力値表示用ラベル
            entryLabel.setRect(new Rect(9, 32, 154, 16));
            entryLabel.setBoxType(UIPartsLabelImpl.BOX_TYPE_SQUARE);
            entryLabel.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
            // Shows the starting value clamped to the bounds. The return value is not kept, so
            // input holds the raw owner value until the first key changes it.
            formatValue(input);
            add(entryLabel);

            // クリアボタンの配置
            UIPartsButtonImpl button;
            int ind;
            // Slot 2 puts the Clear button at x 112, the third 56-pixel column, which is the
            // position of MENU3, one of the clear keys below.
            ind = 2;
            button = new UIPartsButtonImpl();
            button.setRect(new Rect(56 * ind, 49, 56, 15));
            button.setTitle(UIPartsSystem.getInstance().getLabelString(Resource_CLEAR));
            add(button);
        }

        final void dispatchAction(UIPartsActionEvent event) throws UIPartsException {
            // キー値を取得
            int key = event.getKeyCode();
            // Snapshot of the input, so the end of the method repaints only when a key has changed
            // it.
            String mydisp = input;

            if (key == ActionKeyConstant.ACTION_KEY_OK || key == ActionKeyConstant.ACTION_KEY_SHARP) {
                // An empty entry closes without changing the value; notifyEnter(false) then
                // dispatches nothing.
                if (input != null && !"".equals(input)) {
                    // 入力値を設定します
                    owner.setValue(input);
                    // The value is set before closing and ON_ENTER is fired after, so listeners
                    // see the new value once the dialog is already gone.
                    owner.closeDialog();
                    // enter通知
                    notifyEnter(true, key);
                    owner.repaint();
                } else {
                    owner.closeDialog();
                    // enter通知
                    notifyEnter(false, key);
                }
            } else if (key == ActionKeyConstant.ACTION_KEY_CANCEL) {
                owner.closeDialog();
                notifyEnter(false, key);
            } else if (key == ActionKeyConstant.ACTION_KEY_0) { //0
                // Adding an int to a String appends its digit, so "1" + 2 gives "12".
                input = input + 0;
            } else if (key == ActionKeyConstant.ACTION_KEY_1) { //1
                input = input + 1;
            } else if (key == ActionKeyConstant.ACTION_KEY_2) { //2
                input = input + 2;
            } else if (key == ActionKeyConstant.ACTION_KEY_3) { //3
                input = input + 3;
            } else if (key == ActionKeyConstant.ACTION_KEY_4) { //4
                input = input + 4;
            } else if (key == ActionKeyConstant.ACTION_KEY_5) { //5
                input = input + 5;
            } else if (key == ActionKeyConstant.ACTION_KEY_6) { //6
                input = input + 6;
            } else if (key == ActionKeyConstant.ACTION_KEY_7) { //7
                input = input + 7;
            } else if (key == ActionKeyConstant.ACTION_KEY_8) { //8
                input = input + 8;
            } else if (key == ActionKeyConstant.ACTION_KEY_9) { //9
                input = input + 9;
            }
            // 入力値のクリア
            else if (key == ActionKeyConstant.ACTION_KEY_CLR_STOP || key == ActionKeyConstant.ACTION_KEY_CLEAR
                    || key == ActionKeyConstant.ACTION_KEY_MENU3) {
                input = "";
            }
            // After OK or cancel the input is unchanged, so the closed window is not repainted.
            if (!mydisp.equals(input)) {
                // Re-clamping after each digit stops the number from growing past a bound. With
                // max 99, "99" plus 5 gives "995", which is stored back as "99". Leading zeros
                // drop, so "0" plus 5 becomes "5".
                input = formatValue(input);
                repaint();
            }
        }

        /**
         * ENTERイベントを通知します.
         * 
         * @param result true:終了(ENTER)されたことを
         *              false:キャンセルされた場合
         * @param key キー値
         */
        private void notifyEnter(boolean result, int key) {
            // Only a confirmed entry fires ON_ENTER on the owner's action set, using a new event
            // with the owner as source. A UIPartsException from the listener is printed and not
            // passed on.
            if (result) {
                UIPartsActionSet set = owner.getActionSet(EventType.ON_ENTER);
                if (set != null) {
                    try {
                        UIPartsActionEvent dialogEvnt = new UIPartsActionEventImpl(owner, key);
                        dialogEvnt.setEventType(EventType.ON_ENTER);
                        dialogEvnt.setSource(owner);

                        set.dispatch(dialogEvnt);
                    } catch (UIPartsException ue) {
                        ue.printStackTrace();
                    }
                }
            }
        }

        private String formatValue(String value) {
            String formatedValue = value;
            if (!"".equals(value)) {
                // Non-empty text is parsed and clamped to the owner's bounds; an empty string is
                // shown as it is.
                int val = Integer.valueOf(value).intValue();
                val = owner.clamp(val);
                formatedValue = String.valueOf(val);
            }
            entryLabel.setTitle(formatedValue);
            return formatedValue;
        }

        /* (非 Javadoc)
         * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl#show()
         */
        public final void show() {
            try {
                // The window is locked in UIPartsSystem before it is shown. An IOException from
                // either call is caught and dropped, so the caller gets no signal.
                UIPartsSystem.getInstance().lockComponent(this);
                super.show();
            } catch (IOException ignored) {

            }
        }

        /* (非 Javadoc)
         * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl#destroy()
         */
        public final void destroy() {
            // destroy and dispose both release the lock before the window is torn down.
            UIPartsSystem.getInstance().unlockComponent(this);
            super.destroy();
        }

        /* (非 Javadoc)
         * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl#dispose()
         */
        public final void dispose() {
            UIPartsSystem.getInstance().unlockComponent(this);
            super.dispose();
        }

    }

    /**
     * Key passed to UIPartsSystem.getLabelString for the Clear button's text.
     */
    public static final String Resource_CLEAR = "Clear";
}
