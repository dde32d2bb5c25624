package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;

/***
 * This class is meant to add in a bit of functionality to the RadioButton. Upon
 * pressing a radio button this class does the following: <BR>
 * 1.) Clears all the radio buttons added to this RadioBtnGroup. <BR>
 * 2.) Sets the pressed RadioButton. <BR>
 * 3.) Remembers which button was last pressed. <BR>
 * The buttons are held by weak references. <BR>
 * **/
public class UIPartsWeakReferenceRadioBtnGroup extends UIPartsImpl implements UIPartsActionListener, UIPartsGroupControl {
    /**
     * ボタン群制御を表すアクション種別
     */
    public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;

    /**
     * Two listener slots. The multi-button listener receives this group as the event source, and
     * the one-button listener receives the pressed button.
     */
    private static final String ACTION_MULTIBTN_ONE_KEY = AttributesConstant.ACTION_MULTIBTN_ONE;

    // リスナー
    private UIPartsActionListener oneBtnListener;

    private UIPartsActionListener multiBtnListener;

    /** 選択されたボタンの識別子を保持する */
    private String selectedId;

    /**
     * ラジオボタンの WeakReference(UIPartsButton) のリスト
     */
    private Vector buttonRefs = new Vector();

    /**
     * Creates a new RadioBtnGroup object.
     **/
    public UIPartsWeakReferenceRadioBtnGroup() {
        multiBtnListener = null;
    }

    /**
     * Add a radio button to the group so that the class knows the button is in the group.
     * 
     * <BR>
     * <BR>
     * Once added the button does not need to be added again unless it was removed.<BR>
     * <BR>
     * 
     * @param aBtn
     *            The button to add to the group.
     **/
    public void add(UIPartsButton aBtn) {

        // A button added after a selection exists takes its selected state from that id.
        if ((selectedId != null)
                && ((aBtn.getToggleType() == UIPartsButtonImpl.TOGGLE_RADIO) || (aBtn.getToggleType() == UIPartsButtonImpl.TOGGLE_CHECKBOX))) {

            aBtn.setSelected(selectedId.equals(aBtn.getId()));
        }

        // 同じIDのボタンが登録済みなら古い方を排除する。
        for (int i = 0; i < buttonRefs.size(); i++) {
            WeakReference weakRef = (WeakReference) buttonRefs.get(i);

            UIPartsButton storeBtn = (UIPartsButton) weakRef.get();

            if (storeBtn != null) {
                String storeID = storeBtn.getId();

                // Buttons with an empty id are never treated as duplicates. If a later button with
                // the same id is added, the earlier entry is dropped.
                if (!storeID.equals("")) {
                    if (storeID.equals(aBtn.getId())) {
                        // 重複したラジオボタンはかまわず排除することにする。
                        buttonRefs.remove(weakRef);
                    }
                }
            }
        }

        // A toggle type of 0 means the button is tracked but does not report presses to this
        // group.
        if (aBtn.getToggleType() != 0) {
            aBtn.setGroupListener(this);
        }
        buttonRefs.add(new WeakReference(aBtn));

    }

    /**
     * Clears all buttons in the group.
     */
    public void cancelSelected() {
        removeClearedReferences();
        UIPartsButton[] btnAry = getSelectedBtns();

        for (int j = 0; j < btnAry.length; j++) {
            // 選択解除する。
            btnAry[j].setReverse(false);
            btnAry[j].repaint();
            btnAry[j].setEnabled(true);

        }
        selectedId = null;
    }

    /**
     * Cleared references are pruned first. A button collected between the pruning and the read
     * shows up as a null slot in the returned array.
     */
    public UIPartsButton[] getAllBtns() {
        removeClearedReferences();
        UIPartsButton[] btnAry = new UIPartsButton[buttonRefs.size()];

        for (int j = 0; j < btnAry.length; j++) {
            WeakReference weakRef = (WeakReference) buttonRefs.get(j);

            if (weakRef.get() != null) {
                btnAry[j] = (UIPartsButton) weakRef.get();

            }
        }
        return btnAry;

    }

    private void removeClearedReferences() {
        for (int i = 0; i < buttonRefs.size(); i++) {
            WeakReference weakRef = (WeakReference) buttonRefs.get(i);
            Object obj = weakRef.get();
            if (obj == null) {
                // The index is stepped back after each removal so that the element shifted into
                // the slot is not skipped.
                buttonRefs.remove(i);
                i--;
            }
        }
    }

    /**
     * Removes a radio button to the group so that the class will NO longer know the button is in the group.<BR>
     * <BR>
     * Once removed the button may be added again.<BR>
     * <BR>
     * 
     * @param aBtn
     *            The button to remove from the group.
     **/
    public void remove(UIPartsButton aBtn) {
        for (int i = 0; i < buttonRefs.size(); i++) {
            WeakReference weakRef = (WeakReference) buttonRefs.get(i);
            UIPartsButton curBtn = (UIPartsButton) weakRef.get();

            // 死んでいたら排除。
            if (curBtn == null) {
                buttonRefs.remove(i);
                i--;
                continue;
            }

            // 該当Btnを削除
            if (curBtn == aBtn) {
                buttonRefs.remove(i);
                i--;
            }
        }
    }

    public void repaint() {
        update();
        super.repaint();
    }

    /**
     * This selects the button whose id matches and deselects the others. When nothing is
     * selected, all are deselected.
     */
    public void update() {
        UIPartsButton[] btnAry = getAllBtns();

        for (int i = 0; i < btnAry.length; i++) {
            if ((btnAry[i].getToggleType() == UIPartsButtonImpl.TOGGLE_RADIO) || (btnAry[i].getToggleType() == UIPartsButtonImpl.TOGGLE_CHECKBOX)) {

                if (selectedId != null) {
                    // 自分でセットされるRadioの一つのId
                    btnAry[i].setSelected(selectedId.equals(btnAry[i].getId()));
                } else {
                    btnAry[i].setSelected(false);
                }
            }
        }
    }

    /*
     * 外から何かしたい時に使えるメソッド。現在の入力イベントを破棄/変更して特定の部品にイベントを伝えるために使う。
     */
    public void sendEvent(String buttonID) throws UIPartsException {

        removeClearedReferences();
        for (int j = 0; j < buttonRefs.size(); j++) {

            WeakReference weakRef = (WeakReference) buttonRefs.get(j);
            UIPartsButton btn = (UIPartsButton) weakRef.get();
            if (btn != null) {
                String tmpId = btn.getId();
                if (tmpId != null) {
                    if (tmpId.equals(buttonID)) {
                        btn.sendEvent("");
                    }
                }

            }
        }
    }

    public void setActionListener(String actionName, UIPartsActionListener listener) {
        if (actionName.equals(ACTION_MULTIBTN)) {
            multiBtnListener = listener;
        } else if (actionName.equals(ACTION_MULTIBTN_ONE_KEY)) {
            oneBtnListener = listener;
        }
    }

    public String[] getActionKeys() {
        final String[] keys = { ACTION_MULTIBTN, ACTION_MULTIBTN_ONE_KEY };
        return keys;

    }

    public void removeActionListener(String actionName) {
        if (actionName.equals(ACTION_MULTIBTN)) {
            multiBtnListener = null;
        } else if (actionName.equals(ACTION_MULTIBTN_ONE_KEY)) {
            oneBtnListener = null;
        }
    }

    public UIPartsActionListener getActionListener(String actionName) {
        if (actionName.equals(ACTION_MULTIBTN)) {
            return multiBtnListener;
        } else if (actionName.equals(ACTION_MULTIBTN_ONE_KEY)) {
            return oneBtnListener;
        }
        return null;
    }

    /**
     * This makes a RadioBtnGroup understand that a new button has been pressed in its sub objects and to make the approriate action. <BR>
     * <BR>
     * If it is a Radio Button OR Check Box the old information about which button was selected is replaced with the the new which-button-was-pressed information<BR>
     * The action event is then passed along to this group's listeners. <BR>
     **/
    public void actionPerformed(ActionEvent event) throws UIPartsException {

        // The event source is unwrapped to its sub-object before its id and selection are read.
        UIPartsButton btn = (UIPartsButton) event.getSource();
        btn = (UIPartsButton) btn.getSubObject();

        selectedId = btn.getId();

        if ((btn.getToggleType() == AttributesConstant.TOGGLE_RADIO) || (btn.getToggleType() == AttributesConstant.TOGGLE_CHECKBOX)) {
            // checkbox
            if (btn.isSelected() == false) {
                selectedId = null;
            }

            for (int j = 0; j < buttonRefs.size(); j++) {
                UIPartsButton curBtn = null;
                WeakReference weakRef = (WeakReference) buttonRefs.get(j);
                UIPartsButton eachBtn = (UIPartsButton) weakRef.get();

                if (eachBtn != null) {
                    if (eachBtn.isSelected()) {
                        curBtn = eachBtn;
                    }

                    // Every other selected button is turned off, made enabled again and repainted,
                    // which keeps the single selection.
                    if ((null != curBtn) && (!curBtn.equals(btn)) && (curBtn instanceof UIPartsButton)) {
                        // その値を変更する
                        curBtn.setSelected(false);
                        curBtn.repaint();
                        // Enabled状態を設定する。
                        curBtn.setEnabled(true);

                    }
                }
            }
        }
        // グループ全体のリスナーへ通知する。
        if (multiBtnListener != null) {
            multiBtnListener.actionPerformed(new ActionEvent(this));
        }

        // 押されたボタンをソースにしてリスナーへ通知する。
        if (oneBtnListener != null) {
            oneBtnListener.actionPerformed(new ActionEvent(btn));
        }
    }

    public UIPartsButton[] getSelectedBtns() {
        // 選択されたボタンをidで比較して集める。
        ArrayList list = new ArrayList();
        for (int j = 0; j < buttonRefs.size(); j++) {
            WeakReference weakRef = (WeakReference) buttonRefs.get(j);
            UIPartsButton wBtn = (UIPartsButton) weakRef.get();

            if (wBtn != null) {
                // If no selection exists, the id is compared with null, so the result is empty.
                if (wBtn.getId().equals(selectedId)) {
                    list.add(wBtn);

                }
            }
        }
        return (UIPartsButton[]) list.toArray(new UIPartsButton[0]);

    }

    public void setSelected(String id) {
        this.selectedId = id;
    }

    public void addBtns(UIPartsButton[] btns) {
        if (btns != null) {
            for (int i = 0; i < btns.length; i++) {
                this.add(btns[i]);
            }
        }
    }

    public void removeAllBtn() {
        buttonRefs.removeAllElements();
    }

    public String[] getSelected() {
        // Always returns one element, which may be null. getUIPartsState therefore always writes
        // the key, possibly with a null value.
        String[] array = { selectedId };
        return array;
    }

    /**
     * Only the last id is kept, because the selection holds a single id.
     */
    public void setSelected(String[] ids) {
        for (int i = 0; i < ids.length; i++) {
            setSelected(ids[i]);
        }
    }

    public UIPartsState getUIPartsState() {

        UIPartsState uiPartsState = super.getUIPartsState();
        String[] myData = getSelected();
        if (myData.length > 0) {
            uiPartsState.put(AttributesConstant.ATTR_SP_INFO_1, myData[0]);
        }
        return uiPartsState;
    }

    /**
     * ステートの復帰処理を行う。
     * 
     * @param state
     *            状態
     */
    public void setUIPartsState(UIPartsState state) {
        // The key is removed after it is restored, so the superclass state handling does not see
        // it.
        if ((String) (state.get(AttributesConstant.ATTR_SP_INFO_1)) != null) {
            this.setSelected((String) (state.get(AttributesConstant.ATTR_SP_INFO_1)));
            state.remove(AttributesConstant.ATTR_SP_INFO_1);
        }
        super.setUIPartsState(state);
    }

    public void destroy() {
        removeAllBtn();
    }

    // 不要な項目
    public boolean isEnabled() {
        return false;
    }

    public void changeSelected(String id, boolean tf) {
    }

    public String getValue() {
        return null;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setFont(Font font) {
    }

    public void setReverse(boolean reverse) {
    }

    public void setValue(String value) {
    }

    public void setVisible(boolean visible) {
    }

    public boolean isReverse() {
        return false;
    }

    public Font getFont() {
        return null;
    }

    public boolean isVisible() {
        return false;
    }

    public void setDisplayEnabled(boolean aEnabled) {
    }

    public boolean isDisplayEnabled() {
        return false;
    }

    public boolean isDisplayVisible() {
        return false;
    }

    public void setDisplayVisible(boolean aVisible) {
    }

    public void postCleaning() {
    }

    public boolean isInternalUse() {
        return false;
    }
}
