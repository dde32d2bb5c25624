package jp.co.velralio.xgp.common.uiparts4llcd;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.Component;

/**
 * Combo box built from a text edit on the left and a reversed "V" label on the right, with a modal
 * list window that opens on a pull-down key.
 */
public class UIPartsComboBox extends UIPartsComponentImpl
{

    /**
     * The Constant PULLDOWN_BTN_WIDTH.
     */
    public static final int PULLDOWN_BTN_WIDTH = 15;

    /**
     * The text edit.
     */
    private UIPartsTextEdit textEdit = new UIPartsTextEdit();

    /**
     * The label.
     */
    private UIPartsLabelImpl label = new UIPartsLabelImpl();

    /**
     * The dialog.
     */
    private ComboDialog dialog = new ComboDialog();

    /**
     * The key codes.
     */
    private int[] keyCodes = { ActionKeyConstant.ACTION_KEY_OK };

    /**
     * The selected index.
     */
    private int[] selectedIndexes = { -1 };

    /**
     * The selected item.
     */
    private Map selectedItem;

    /**
     * The items.
     */
    private Map items = new HashMap();

    /**
     * Instantiates a new UIPartsComboBox.
     */
    public UIPartsComboBox() {
    }

    /**
     * Children are laid out from the current rect, so setRect must be called before create; the
     * label takes the rightmost PULLDOWN_BTN_WIDTH pixels and the text edit the rest.
     */
    public void create() {
        // テキストボックスの作成
        textEdit.setRect(new Rect(0, 0, getRect().getWidth() - PULLDOWN_BTN_WIDTH, getRect().getHeight()));
        textEdit.addActionSet(new UIPartsActionSet(EventType.ON_ENTER, null, new UIPartsActionListener() {
            public final void actionPerformed(UIPartsActionEvent e) throws UIPartsException {
                Object object = e.getSource();
                if (object instanceof UIPartsTextEdit) {
                    // コンボボックスの値にテキストボックスの値を入れる
                    String str = ((UIPartsTextEdit) object).getValue();
                    // Writes into this box's own items map, not the dialog list; getSelectedItem
                    // can later return this same map.
                    getItemMap(UIPartsComboBox.this).put("value", str);
                }

            }
        }));
        add(textEdit);

        // 標識の作成
        label.setRect(new Rect(getRect().getWidth() - PULLDOWN_BTN_WIDTH, 0, PULLDOWN_BTN_WIDTH, getRect().getHeight()));
        label.setTitle("V");
        label.setReverse(true);
        add(label);

        // ダイアログの作成
        dialog.create();
        // Shows the label of any entry already selected in the list, so the text edit matches the
        // selection at creation time.
        Map selectedMap = getSelectedItem();
        if (selectedMap != null) {
            String str = (String) selectedMap.get("label");
            setEditText(str);
        }
        // Runs after the children are added so that the base create reaches the text edit and the
        // label as well.
        super.create();
    }

    /**
     * The dialog is nulled after it is destroyed, so a second destroy skips it; handleEvent and
     * the dialog accessors would then throw on null.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.destroy();
            dialog = null;
        }
        super.destroy();
    }

    /**
     * Opens the dialog when the key matches one of the pull-down keys. Keys set on the
     * ON_PULL_DOWN action set replace the default key list entirely; they do not add to it.
     */
    final void handleEvent(UIPartsActionEvent e) throws UIPartsException {
        int keyCode = e.getKeyCode();

        // プルダウンを開くキーを判定する
        UIPartsActionSet actPullDown = getActionSet(EventType.ON_PULL_DOWN);
        int[] altKeys = keyCodes;

        if (actPullDown != null) {
            int[] customKeys = actPullDown.getActionKey();
            if (customKeys != null) {
                altKeys = customKeys;
            }
        }

        for (int i = 0; i < altKeys.length; i++) {
            if (keyCode == altKeys[i]) {
                try {
                    // The ON_PULL_DOWN handler runs before the dialog is shown, and the event
                    // source is rewritten to this box first.
                    if (actPullDown != null) {
                        e.setSource(this);
                        actPullDown.dispatch(e);
                    }
                } catch (Throwable wap) {
                    wap.printStackTrace();
                    throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION);
                }
                dialog.show();
                return;
            }
        }
    }

    /**
     * Gets the combo title.
     *
     * @return the combo title
     */
    public String getComboTitle() {
        return dialog.getTitleText();
    }

    /**
     * Gets the selected item.
     *
     * @return the selected item
     */
    public Map getSelectedItem() {
        // Prefers the dialog's current selection. If there is none and any stored index is
        // non-negative, returns the items map filled by the text edit. With the default index of
        // -1 the result is null.
        selectedItem = dialog.getSelectedEntry();
        if (selectedItem == null) {
            int[] ai = selectedIndexes;
            for (int i = 0; i < ai.length; i++) {
                int j = ai[i];
                if (j >= 0) {
                    selectedItem = items;
                }
            }
        }
        return selectedItem;
    }

    /**
     * Sets the combo title.
     *
     * @param title the new combo title
     */
    public void setComboTitle(String title) {
        dialog.setTitleText(title);
    }

    /**
     * Sets the items.
     *
     * @param itemList the new items
     */
    public void setItems(List itemList) {
        dialog.setListItems(itemList);
    }

    /**
     * Sets the rect.
     *
     * @param rect the new rect
     */
    public void setRect(Rect rect) {
        // Raises the height to at least PULLDOWN_BTN_WIDTH so the pull-down label stays square.
        // The caller's Rect object is changed in place; for example, a height of 10 becomes 15.
        int rectHeight = rect.getHeight();
        if (rectHeight < PULLDOWN_BTN_WIDTH) {
            rect.setheight(PULLDOWN_BTN_WIDTH);
        }
        super.setRect(rect);
    }

    /**
     * Sets the edit text.
     *
     * @param value the new edit text
     */
    private void setEditText(String value) {
        textEdit.setTitleText(value);
    }

    /**
     * ComboDialog class.
     */
    private final class ComboDialog extends UIPartsWindowImpl
    {

        /**
         * The list.
         */
        private UIPartsScrollList list;

        /**
         * The title label.
         */
        private UIPartsLabelImpl titleLabel;

        /**
         * Instantiates a new combo dialog.
         */
        public ComboDialog() {
            // The size comes from the root frame when one exists, falling back to 168x64. The
            // child rects below are fixed and do not scale with that size.
            super(1);
            setId("ComboDialog1234");
            int xw = 168;
            int wh = 64;

            Component root = UIPartsSystem.getInstance().getRootFrame();
            if (root != null) {
                xw = root.getWidth();
                wh = root.getHeight();
            }
            setRect(new Rect(0, 0, xw, wh));

            // リストの作成
            list = new UIPartsScrollList();
            list.setRect(new Rect(9, 16, 156, 48));
            // The negative y places the page label above the list, on the title row.
            list.setPageLabelRect(new Rect(125, -15, 30, 12));
            add(list);

            // 標題の作成
            titleLabel = new UIPartsLabelImpl();
            titleLabel.setRect(new Rect(3, 1, 130, 12));
            titleLabel.setHorizontalAlignment("left");
            add(titleLabel);

            setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);
        }

        /**
         * Both destroy and dispose release the lock taken in show, so closing the window by either
         * path leaves the system unlocked.
         */
        public final void destroy() {
            UIPartsSystem.getInstance().unlockComponent(this);
            super.destroy();
        }

        public final void dispose() {
            UIPartsSystem.getInstance().unlockComponent(this);
            super.dispose();
        }

        /**
         * Dispatch action.
         *
         * @param e the action event
         * @throws UIPartsException the UI parts exception
         */
        final void dispatchAction(UIPartsActionEvent e) throws UIPartsException {
            // Key 60 closes the dialog without notifying. Key 59 with a selection copies the label
            // into the text edit, closes the dialog, then fires ON_SELECT. Key 59 with nothing
            // selected only passes the event on. The event always reaches the base window
            // afterwards.
            Map map;

            int key = e.getKeyCode();
            if (key == ActionKeyConstant.ACTION_KEY_CANCEL) {
                dispose();
                fireSelect(false, key);
            } else if ((key == ActionKeyConstant.ACTION_KEY_OK) && ((map = getSelectedEntry()) != null)) {
                String str = (String) map.get("label");
                applyEditText(UIPartsComboBox.this, str);
                UIPartsComboBox.this.repaint();
                dispose();
                fireSelect(true, key);
            }
            super.dispatchAction(e);
        }

        /**
         * Locks this window before showing it; if showing fails, the lock is released again so
         * input is not stuck.
         */
        public final void show() {
            try {
                UIPartsSystem.getInstance().lockComponent(this);
                super.show();
            } catch (IOException wape) {
                wape.printStackTrace();
                UIPartsSystem.getInstance().unlockComponent(this);
            }
        }

        /**
         * Fire select.
         *
         * @param ok the ok
         * @param key the key
         */
        private void fireSelect(boolean ok, int key) {
            // A cancel (ok false) fires nothing. Handler exceptions are printed and swallowed so
            // the dialog close still completes.
            if (ok) {
                UIPartsActionSet actSelect = UIPartsComboBox.this.getActionSet(EventType.ON_SELECT);
                if (actSelect != null) {
                    try {
                        UIPartsActionEvent evt = new UIPartsActionEventImpl(UIPartsComboBox.this, key);
                        evt.setEventType(EventType.ON_SELECT);
                        evt.setSource(UIPartsComboBox.this);
                        actSelect.dispatch(evt);
                    } catch (UIPartsException ue) {
                        ue.printStackTrace();
                    }
                }
            }
        }

        /**
         * Gets the selected entry.
         *
         * @return the selected entry
         */
        private Map getSelectedEntry() {
            // Only the first selected item counts; an empty or null selection gives null.
            List items = list.getSelectedItems();
            if ((items != null) && (!items.isEmpty())) {
                return (Map) items.get(0);
            }
            return null;
        }

        /**
         * Gets the title text.
         *
         * @return the title text
         */
        String getTitleText() {
            return titleLabel.getTitle();
        }

        /**
         * Sets the title text.
         *
         * @param value the new title text
         */
        void setTitleText(String value) {
            titleLabel.setTitle(value);
        }

        /**
         * Sets the list items.
         *
         * @param items the new list items
         */
        void setListItems(List items) {
            list.setItems(items);
        }
    }

    /**
     * Gets the item map.
     *
     * @param box the box
     * @return the item map
     */
    static Map getItemMap(UIPartsComboBox box) {
        return box.items;
    }

    /**
     * Apply edit text.
     *
     * @param box the box
     * @param value the value
     */
    static void applyEditText(UIPartsComboBox box, String value) {
        box.setEditText(value);
    }
}
