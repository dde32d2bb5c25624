/*
 * Shows a button as a ButtonLabel placed in the component's window, and turns matching key events
 * into click dispatches. create needs the rect, absolute position and window to be available,
 * since it sizes the label from them and adds it to the window. The full title is kept in title,
 * while the label shows a copy cut to fit the rect. Enabled and selected state together choose the
 * label's display attribute, and handleEvent dispatches only key codes registered on the ON_CLICK
 * action set.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.AttributeType;
import jp.co.velralio.dsdk.simplepanel.ButtonLabel;
import jp.co.velralio.dsdk.simplepanel.Container;
import jp.co.velralio.dsdk.simplepanel.Font;
import jp.co.velralio.dsdk.simplepanel.Window;

/**
 * UIPartsButton type component
 */
public class UIPartsButtonImpl extends UIPartsComponentImpl {

    /**
     * Added to the window by create; destroy removes it and sets it to null, so no method that
     * touches it may run after that.
     */
    private ButtonLabel label = new ButtonLabel("");

    private String title = "";

    /**
     * Read by setEnabled to choose the attribute; setSelected only stores it, so the label's look
     * changes on the next setEnabled call.
     */
    private boolean selected = false;

    public static final String SHAPE_TYPE_FUNCTION = "function";
    
    public static final String SHAPE_TYPE_NON = "non";
    
    /*
     * ACTION_ON_CLICKで割り当てられるタッチキーコード
     */
    public static final int[] onClickKey = { ActionKeyConstant.ACTION_KEY_MENU1 };

    /**
     * Event type under which the click action set is registered and looked up.
     */
    public static final EventType ACTION_ON_CLICK = EventType.ON_CLICK;

    /**
     * Construction
     * <p>
     */
    public UIPartsButtonImpl() {
        super();
    }

    public void setAttributes(Map attr) throws UIPartsException {
    }

    public String getAttribute(String title) {
        return super.getAttribute(title);
    }

    public void create() {
        Rect rect = getRect();
        Point absolute = getAbsPoint();
        
        label.setBounds(absolute.getX(), absolute.getY(), rect.getWidth(), rect.getHeight());
        
        Window parent = getWindow();
        parent.add(label);
    }

    /**
     * この関数はコンポーネントの有効／無効の設定の変更を行う。<br>
     */
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // AttributeType
        if (isSelected()) {
            if (isEnabled()) {
                label.setAttributeType(AttributeType.INVERSE);
            } else {
                label.setAttributeType(AttributeType.INV_GRAY);
            }
        } else {
            if (isEnabled()) {
                label.setAttributeType(AttributeType.NONE);
            } else {
                label.setAttributeType(AttributeType.GRAY);
            }
        }

        // Enable
        label.setEnable(value);
    }

    /**
     * この関数はコンポーネントの表示／非表示の設定の変更を行う。<br>
     * 
     * @param value
     *            表示／非表示
     */
    public void setVisible(boolean value) {
        super.setVisible(value);
        // Visible
        label.setVisible(value);
    }

    // ========================================================
    // Properties
    // ========================================================
    //
    // SELECTED
    //
    //

    /**
     * Check selection status
     * <p>
     * @return 選択時真
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * set selection status
     * <p>
     * @param value 選択状態。真で選択時、偽で非選択
     */
    public void setSelected(boolean value) {
        selected = value;
    }

    /**
     *         文字列を取得
     * <p>
     * 
     * @return 文字列。コンポーネント内で表示文字列としてハンドルされているためそのまま出力する
     */
    public String getTitle() {
        return title;
    }

    // Title
    //
    public void setTitle(String value) {
        title = value;
        // The label gets a prefix cut to the rect width minus 4 pixels in F12, e.g. a 60-pixel
        // rect leaves 56, room for nine half-width characters; getTitle still returns the full
        // text. A rect must already be set, and a null title gives an empty label.
        String str = StringLengthAdjustor.getInstance().getCutString(
                this.title, getRect().getWidth()-4, Font.F12);
        label.setText(str);
    }

    public void setRect(Rect rect) {
        super.setRect(rect);
        // Cuts the stored title again so the label text follows the new width.
        setTitle(this.title);
    }

    final void handleEvent(UIPartsActionEvent actionEvent)
    throws UIPartsException {
        int eventKey = actionEvent.getKeyCode();

        //イベントコンポーネントに対するアクションが無ければ何もせずリターン
        UIPartsActionSet actionSet = this.getActionSet(ACTION_ON_CLICK);
        // With no ON_CLICK action set, or one whose key list is null, the event is ignored.
        if (actionSet == null) {
            return;
        }

        int[] actionKey = actionSet.getActionKey();
        if (actionKey != null) {
            for (int i = 0; i < actionKey.length; i++) {
                // On the first matching key the event gets this button as source and ON_CLICK as
                // type, and is then handed to the listener; a UIPartsException from the listener
                // propagates to the caller.
                if (eventKey == actionKey[i]) {
                    actionEvent.setSource(this);
                    actionEvent.setEventType(ACTION_ON_CLICK);
                    actionSet.dispatch(actionEvent);
                    return;
                }
            }
        }
        return;

    }

    /**
     * 再描画を行う。<br>
     */
    public void repaint() {
        super.repaint(); // This repaint attributes
        label.repaint();
    }

    /**
     * 解放処理
     * <p>
     * コンポーネントの解放、表示解除処理を行う。
     * <p>
     */
    public void destroy() {
        Container parent = getWindow();
        // The label is removed and released only when a window is present.
        if (parent != null) {
            parent.remove(label);
            label = null;
        }
        super.destroy();
    }

}
