/*
 * Shows one of up to five image icons inside a button, picked from the button's enabled and
 * selected state. setAttributes reads icon paths and X/Y offsets from an attribute map, builds a
 * UIPartsImageImpl for each state and a shared fallback icon, and passes the remaining keys to the
 * parent. create() adds the icons as hidden children and shows only the one held in currentIcon;
 * the *Created flags record which icons are already added, so repaint() adds any that a later
 * setAttributes call built. setEnabled, setSelected and changeToggle pick the new icon through
 * selectIconForState and swap visibility through switchDisplayedIcon, while setVisible makes the
 * shown icon follow the button's visibility.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Map;

import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * 画像アイコンを表示するボタンです。<BR>
 * ボタンの状態（有効・選択・無効・無効且つ選択）に応じて、表示されるアイコンが切り替わります。<BR>
 * 状態別のアイコンが設定されていない状態では、共通アイコンを表示します。<BR><BR>
 * 追加属性：<br>
 * UIPartsEditableExtraButton参照
 */
public class UIPartsImageButton extends UIPartsEditableExtraButton {

    /**
     * ボタン(有効状態）画像。
     */
    private UIPartsImageImpl enabledIcon;

    /**
     * ボタン(選択状態）画像。
     */
    private UIPartsImageImpl selectedIcon;

    /**
     * ボタン(無効状態）画像。
     */
    private UIPartsImageImpl disabledIcon;

    /**
     * ボタン(無効状態且つ選択状態)画像。
     */
    private UIPartsImageImpl disabledSelectedIcon;

    /**
     * ボタン（全状態共通） 画像。
     */
    private  UIPartsImageImpl commonIcon;

    /**
     * 現在表示するアイコン。
     */
    private  UIPartsImageImpl currentIcon;

    /** 全状態共通のアイコンＸ座標。*/
    private  int commonIconX;
    /** 全状態共通のアイコンＹ座標。*/
    private  int commonIconY;
    /** 有効状態のアイコンＸ座標。*/
    private  int enabledIconX;
    /** 有効状態のアイコンＹ座標。*/
    private  int enabledIconY;
    /** 選択状態のアイコンＸ座標。*/
    private  int selectedIconX;
    /** 選択状態のアイコンＹ座標。*/
    private  int selectedIconY;
    /** 無効状態のアイコンＸ座標。*/
    private  int disabledIconX;
    /** 無効状態のアイコンＹ座標。*/
    private  int disabledIconY;
    /** 無効選択状態のアイコンＸ座標。*/
    private  int disabledSelectedIconX;
    /** 無効選択状態のアイコンＹ座標。*/
    private  int disabledSelectedIconY;

    /** Flag specifies, enabledIcon is added to this button. */
    private boolean enabledIconCreated;
    /** Flag specifies, selectedIcon is added to this button. */
    private boolean selectedIconCreated;
    /** Flag specifies, disabledIcon is added to this button. */
    private boolean disabledIconCreated;
    /** Flag specifies, disabledSelectedIcon is added to this button. */
    private boolean disabledSelectedIconCreated;
    /** Flag specifies, commonIcon is added to this button. */
    private boolean commonIconCreated;

    /**
     * 表示するアイコンを切り替える。
     * ボタンが可視状態ならばIconのrepaintをここで行う。
     * @param currentIcon
     */
    private void switchDisplayedIcon(UIPartsImageImpl currentIcon) {
        // Icon visibility is changed only while the button is visible; when it is hidden, only the
        // field at the end is updated, and a later repaint() or setVisible() shows the stored
        // icon.
        if (this.isVisible()) {
            if (this.currentIcon != null && currentIcon != null) {
                // Old and new state can map to the same object, for example both falling back to
                // commonIcon, and then nothing needs to be hidden or redrawn.
                if (!this.currentIcon.equals(currentIcon)) {
                    currentIcon.setVisible(true);
                    this.currentIcon.setVisible(false);
                    // 切り替わることが確定してからここでrepaint()
                    currentIcon.repaint();
                    this.currentIcon.repaint();
                }
            } else {
                // Exactly one side is null here: either no icon was shown yet, so the new one is
                // shown, or the new state has no icon at all (not even commonIcon), so the old one
                // is hidden.
                if (currentIcon != null) {
                    currentIcon.setVisible(true);
                    currentIcon.repaint();
                } else {
                    if (this.currentIcon != null) {
                        this.currentIcon.setVisible(false);
                        this.currentIcon.repaint();
                    }
                }
            }
        }
        // currently shown current Icon
        this.currentIcon = currentIcon;
    }
    /**
     * コンストラクタ
     */
    public UIPartsImageButton() {
        super();
        setSubObject(this);
    }

    /**
     * このオブジェクトに関連づけられている属性を取得します。<BR>
     *
     * @param key 属性
     *
     * @return String 属性値
     */
    public String getAttribute(String key) {
        // 親クラスの動作をそのまま利用
        return super.getAttribute(key);
    }

    /**
     * この UI パーツの属性を設定します。<BR>
     * アイコンに関する属性はこのクラスで処理し、残りの属性は親クラスに渡します。<BR>
     * @param attr 属性のマップ
     * @exception UIPartsException 属性の設定に失敗した場合発生。<BR>
     */
    public void setAttributes(Map attr) throws UIPartsException {
        // 扱い易いように、キーをすべてトリムする。
        attr = PartsUtil.trimAttributeMap(attr);

        // ***** ここから全状態共通の座標 ******
        // 共通アイコンXを各状態のXにもコピー
        if (attr.containsKey(ATTR_ATTRICON_X)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value, and it is not
            // wrapped in UIPartsException. The common offset is copied to every state so a
            // per-state key later in this same call overrides just that state; for example
            // ATTRICON_X=10 with ATTRICON_NONE_X=4 gives enabledIconX 4 and 10 for the other three
            // states.
            commonIconX = Integer.parseInt((String) attr.get(ATTR_ATTRICON_X));
            enabledIconX = commonIconX;
            selectedIconX = commonIconX;
            disabledIconX = commonIconX;
            disabledSelectedIconX = commonIconX;

            // Each handled key is removed so that the parent's setAttributes, called at the end,
            // sees only the keys this class does not handle.
            attr.remove(ATTR_ATTRICON_X);
            // 共通アイコンが既にあればその位置も更新する。
            Rect rect;
            // Only the common icon is moved here. State icons that already exist keep the Rect
            // they got when built, because the copied offsets are used only when a state icon is
            // next created below.
            if (commonIcon != null) {
                rect = commonIcon.getRect();
                if (rect != null) {
                    rect.setX(commonIconX);
                    commonIcon.setRect(rect);
                }
            }
        }
        // 共通アイコンYを各状態のYにもコピー
        if (attr.containsKey(ATTR_ATTRICON_Y)) {
            commonIconY = Integer.parseInt((String) attr.get(ATTR_ATTRICON_Y));
            enabledIconY = commonIconY;
            selectedIconY = commonIconY;
            disabledIconY = commonIconY;
            disabledSelectedIconY = commonIconY;

            attr.remove(ATTR_ATTRICON_Y);
            // 共通アイコンが既にあればその位置も更新する。
            Rect rect;
            if (commonIcon != null) {
                rect = commonIcon.getRect();
                if (rect != null) {
                    rect.setY(commonIconY);
                    commonIcon.setRect(rect);
                }
            }
        }
        // ***** ここまで全状態共通の座標 ******


        // ***** ここから有効状態アイコン ******
        // 有効状態のアイコンXを設定する。
        if (attr.containsKey(ATTR_ATTRICON_NONE_X)) {
            // Xの値はアイコン生成時に使う。
            enabledIconX = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_NONE_X));
            attr.remove(ATTR_ATTRICON_NONE_X);
        }
        // 有効状態のアイコンYを設定する。
        if (attr.containsKey(ATTR_ATTRICON_NONE_Y)) {
            // Yの値はアイコン生成時に使う。
            enabledIconY = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_NONE_Y));
            attr.remove(ATTR_ATTRICON_NONE_Y);
        }

        // 有効状態ボタン画像の画像パスが設定されている場合アイコンを生成する。
        if (attr.containsKey(ATTR_ATTRICON_NONE)) {
            String iconPath = (String) attr.get(ATTR_ATTRICON_NONE);

            // Releases the old icon before replacing it. destroyIcon also clears currentIcon when
            // the old icon was the one shown, so repaint() selects an icon again.
            destroyIcon(enabledIcon);
            if (null != enabledIcon) {
                remove(enabledIcon);
                // The field is cleared before construction, so if the new UIPartsImageImpl throws
                // UIPartsException the button is left with no enabled icon rather than a destroyed
                // one.
                enabledIcon = null;
            }

            enabledIcon = new UIPartsImageImpl(iconPath);
            enabledIcon.setId("enabled Icon");
            // Stays false until the icon is added: create() adds it if it has not run yet,
            // otherwise the next repaint() adds and creates it.
            enabledIconCreated = false;
            attr.remove(ATTR_ATTRICON_NONE);
            // ボタン内の位置に設定するために、設定されたXYを設定する。
            enabledIcon.setRect(new Rect(enabledIconX, enabledIconY, 0, 0));
            // 全状態のアイコンが揃った場合、共通アイコンを廃棄する
            if (hasAllStateIcons()) {
                // With all four state icons present, selectIconForState never falls back to
                // commonIcon, so the common icon is destroyed. The commonIcon field itself keeps
                // its value.
                destroyIcon(commonIcon);
            }
        }
        // ***** ここまで有効状態アイコン ******


        // ***** ここから選択状態アイコン ******
        // 選択状態のアイコンXを設定する。
        if (attr.containsKey(ATTR_ATTRICON_INVERSE_X)) {
            // Xの値はアイコン生成時に使う。
            selectedIconX = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_INVERSE_X));
            attr.remove(ATTR_ATTRICON_INVERSE_X);
        }
        // 選択状態のアイコンYを設定する。
        if (attr.containsKey(ATTR_ATTRICON_INVERSE_Y)) {
            // Yの値はアイコン生成時に使う。
            selectedIconY = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_INVERSE_Y));
            attr.remove(ATTR_ATTRICON_INVERSE_Y);
        }

        // 選択状態ボタン画像の画像パスが設定されている場合アイコンを生成する。
        if (attr.containsKey(ATTR_ATTRICON_INVERSE)) {
            String iconPath = (String) attr.get(ATTR_ATTRICON_INVERSE);

            destroyIcon(selectedIcon);
            if (null != selectedIcon) {
                remove(selectedIcon);
                selectedIcon = null;
            }
            selectedIcon = new UIPartsImageImpl(iconPath);
            selectedIcon.setId("selected Icon");
            selectedIconCreated = false;
            attr.remove(ATTR_ATTRICON_INVERSE);
            // ボタン内の位置に設定するために、設定されたXYを設定する。
            selectedIcon.setRect(new Rect(selectedIconX, selectedIconY, 0, 0));
            // 全状態のアイコンが揃った場合、共通アイコンを廃棄する
            if (hasAllStateIcons()) {
                destroyIcon(commonIcon);
            }
        }
        // ***** ここまで選択状態アイコン ******


        // ***** ここから無効状態アイコン ******
        // 無効状態のアイコンXを設定する。
        if (attr.containsKey(ATTR_ATTRICON_GRAY_X)) {
            // Xの値はアイコン生成時に使う。
            disabledIconX = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_GRAY_X));
            attr.remove(ATTR_ATTRICON_GRAY_X);
        }
        // 無効状態のアイコンYを設定する。
        if (attr.containsKey(ATTR_ATTRICON_GRAY_Y)) {
            // Yの値はアイコン生成時に使う。
            disabledIconY = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_GRAY_Y));
            attr.remove(ATTR_ATTRICON_GRAY_Y);
        }

        // 無効状態ボタン画像の画像パスが設定されている場合アイコンを生成する。
        if (attr.containsKey(ATTR_ATTRICON_GRAY)) {
            String iconPath = (String) attr.get(ATTR_ATTRICON_GRAY);

            destroyIcon(disabledIcon);
            if (null != disabledIcon) {
                remove(disabledIcon);
                disabledIcon = null;
            }
            disabledIcon = new UIPartsImageImpl(iconPath);
            disabledIcon.setId("disabled Icon");
            disabledIconCreated = false;

            // ボタン内の位置に設定するために、設定されたXYを設定する。
            disabledIcon.setRect(new Rect(disabledIconX, disabledIconY, 0, 0));
            attr.remove(ATTR_ATTRICON_GRAY);
            // 全状態のアイコンが揃った場合、共通アイコンを廃棄する
            if (hasAllStateIcons()) {
                destroyIcon(commonIcon);
            }
        }
        // ***** ここまで無効状態アイコン ******


        // ***** ここから無効選択状態アイコン ******
        // 無効選択状態のアイコンXを設定する。
        if (attr.containsKey(ATTR_ATTRICON_INV_GRAY_X)) {
            // Xの値はアイコン生成時に使う。
            disabledSelectedIconX = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_INV_GRAY_X));
            attr.remove(ATTR_ATTRICON_INV_GRAY_X);
        }
        // 無効選択状態のアイコンYを設定する。
        if (attr.containsKey(ATTR_ATTRICON_INV_GRAY_Y)) {
            // Yの値はアイコン生成時に使う。
            disabledSelectedIconY = Integer.parseInt((String) attr
                    .get(ATTR_ATTRICON_INV_GRAY_Y));
            attr.remove(ATTR_ATTRICON_INV_GRAY_Y);
        }

        // 無効選択状態ボタン画像の画像パスが設定されている場合アイコンを生成する。
        if (attr.containsKey(ATTR_ATTRICON_INV_GRAY)) {
            String iconPath = (String) attr.get(ATTR_ATTRICON_INV_GRAY);

            destroyIcon(disabledSelectedIcon);
            if (null != disabledSelectedIcon) {
                remove(disabledSelectedIcon);
                disabledSelectedIcon = null;
            }
            disabledSelectedIcon = new UIPartsImageImpl(iconPath);
            disabledSelectedIcon.setId("disabledSelected Icon");
            disabledSelectedIconCreated = false;

            // ボタン内の位置に設定するために、設定されたXYを設定する。
            disabledSelectedIcon.setRect(new Rect(disabledSelectedIconX,
                    disabledSelectedIconY, 0, 0));
            attr.remove(ATTR_ATTRICON_INV_GRAY);
            // 全状態のアイコンが揃った場合、共通アイコンを廃棄する
            if (hasAllStateIcons()) {
                destroyIcon(commonIcon);
            }
        }
        // ***** ここまで無効選択状態アイコン ******


        // ***** ここから共通アイコン ******
        // 全状態のアイコンを持つ場合は共通アイコンの生成は不要。
        if (attr.containsKey(ATTR_ATTRICON)) {

            // 状態別アイコンが揃っていない場合は、共通アイコンを生成する。
            if (!hasAllStateIcons()) {
                String iconPath = (String) attr.get(ATTR_ATTRICON);
                destroyIcon(commonIcon);
                if (null != commonIcon) {
                    remove(commonIcon);
                    commonIcon = null;
                }
                commonIcon = new UIPartsImageImpl(iconPath);
                commonIcon.setId("common Icon");
                commonIconCreated = false;

            }
            // The key is removed even when the path was ignored because all state icons exist.
            // Because this block runs after the four state blocks, a map that holds all four state
            // paths and a common path builds no common icon.
            attr.remove(ATTR_ATTRICON);
            // ボタン内の位置に設定するために、設定されたXYを設定する。
            if (commonIcon != null) {
                // Runs even when no new icon was built, so an existing common icon takes the
                // latest commonIconX/Y. Width and height are always 0 here.
                commonIcon.setRect(new Rect(commonIconX, commonIconY, 0, 0));
            }
        }
        // ***** ここまで共通アイコン ******

        // 残りの属性は親クラスで処理する。
        super.setAttributes(attr);

    }

    /**
     * アイコンを廃棄する。
     * @param icon
     */
    private void destroyIcon(UIPartsImageImpl icon) {
        // Null-safe. The icon is only destroyed here; removing it from the button and clearing its
        // field is left to the caller.
        if (null != icon) {
            icon.destroy();
            if (icon.equals(currentIcon)) {
                currentIcon = null;
            }
        }
    }
    /**
     * 全ての状態アイコンを持っているかどうかチェックする。
     * @return 全ての状態アイコン(有効+選択+無効+無効選択)を持っている場合はtrue
     * どれか1つでも持っていない場合はfalse
     */
    private boolean hasAllStateIcons() {
        // Only the four state icons are checked; commonIcon is not required.
        if (enabledIcon == null || selectedIcon == null
                || disabledIcon == null || disabledSelectedIcon == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * ＵＩパーツを実体化します。<BR>
     */
    public void create() {
        // 保持しているＵＩパーツアイコンを追加する。
        if (null != enabledIcon) {
            // Every icon is added hidden and at most one is made visible below. The flags tell
            // repaint() that these icons no longer need adding.
            add(enabledIcon);
            // 追加時は非表示にしておく
            enabledIcon.setVisible(false);
            enabledIconCreated = true;
        }
        if (null != selectedIcon) {
            add(selectedIcon);
            selectedIcon.setVisible(false);
            selectedIconCreated = true;
        }
        if (null != disabledIcon) {
            add(disabledIcon);
            disabledIcon.setVisible(false);
            disabledIconCreated = true;
        }
        if (null != disabledSelectedIcon) {
            add(disabledSelectedIcon);
            disabledSelectedIcon.setVisible(false);
            disabledSelectedIconCreated = true;
        }
        if (null != commonIcon) {
            add(commonIcon);
            commonIcon.setVisible(false);
            commonIconCreated = true;
        }
        // 現在の状態に合わせて、表示するアイコンを表示する。
        currentIcon = selectIconForState();
        // Null when the state has no icon of its own and no common icon exists; in that case no
        // icon is shown.
        if (currentIcon != null) {
            currentIcon.setVisible(true);
        }
        // The parent is created only after the icons have been added as children.
        super.create();
    }

    /**
     * 状態に合ったアイコンを選択する。<BR>
     * @return 現在の状態に合ったアイコン
     */
    private UIPartsImageImpl selectIconForState() {
        UIPartsImageImpl iconForState = null;
        // 状態別アイコンがなければ共通アイコンを使う
        if (!isSelected() && isEnabled()) {
            // 有効アイコンがあるなら選択する。
            if (enabledIcon != null) {
                iconForState = enabledIcon;
            } else {
                iconForState = commonIcon;
            }
        } else if (isSelected() && isEnabled()) {
            // 選択アイコンがあるなら選択する。
            if (selectedIcon != null) {
                iconForState = selectedIcon;
            } else {
                iconForState = commonIcon;
            }
        } else if (!isSelected() && !isEnabled()) {
            // 無効アイコンがあるなら選択する。
            if (disabledIcon != null) {
                iconForState = disabledIcon;
            } else {
                iconForState = commonIcon;
            }
        } else if (isSelected() && !isEnabled()) {
            // 無効選択アイコンがあるなら選択する。
            if (disabledSelectedIcon != null) {
                iconForState = disabledSelectedIcon;
            } else {
                iconForState = commonIcon;
            }
        }
        return iconForState;
    }
    /**
     * ボタンを再描画します。
     * 未追加のアイコンがあれば追加してから、表示中のアイコンを再描画します。
     */
    public void repaint() {
        // 未追加のＵＩパーツアイコンを追加する。
        if (null != enabledIcon) {
            // Icons built by setAttributes after create() are added here. Unlike create(), this
            // also calls create() on each icon it adds.
            if (!enabledIconCreated) {
                add(enabledIcon);
                enabledIcon.setVisible(false);
                enabledIcon.create();
                enabledIconCreated = true;
            }
        }
        if (null != selectedIcon ) {
            if (!selectedIconCreated) {
                add(selectedIcon);
                selectedIcon.setVisible(false);
                selectedIcon.create();
                selectedIconCreated = true;
            }
        }
        if (null != disabledIcon) {
            if (!disabledIconCreated) {
                add(disabledIcon);
                disabledIcon.setVisible(false);
                disabledIcon.create();
                disabledIconCreated = true;
            }
        }
        if (null != disabledSelectedIcon) {
            if (!disabledSelectedIconCreated) {
                add(disabledSelectedIcon);
                disabledSelectedIcon.setVisible(false);
                disabledSelectedIcon.create();
                disabledSelectedIconCreated = true;
            }
        }
        if (null != commonIcon ) {
            if (!commonIconCreated) {
                add(commonIcon);
                commonIcon.setVisible(false);
                commonIcon.create();
                commonIconCreated = true;
            }
        }
        // currentIcon is null before any selection has been made, or after destroyIcon dropped the
        // shown icon, so the icon for the current state is picked again.
        if (currentIcon == null) {
            // 表示アイコンが未選択ならボタンの状態に合わせて選択する。
            currentIcon = selectIconForState();
        }
        // The button repaints before its current icon does, and on each repaint the icon's
        // visibility is set to match the button's.
        super.repaint();
        if (currentIcon != null) {
            currentIcon.setVisible(isVisible());
            currentIcon.repaint();
        }
    }

    /**
     * この UI パーツのUIPartsAttributeIconを取得します。<BR>
     *
     * @return UIPartsAttributeIcon
     */
    public UIPartsAttributeIcon getUIPartsAttributeIcon() {
        return super.getUIPartsAttributeIcon();
    }
    /**
     * この UI パーツのUIPartsImageIconを取得します。<BR>
     *
     * @return アイコンとなるUIPartsBMPIcon
     */
    public UIPartsBMPIcon getUIPartsImageIcon() {
        return super.getUIPartsImageIcon();
    }

    /**
     * この UI パーツにUIPartsAttributeIconを設定します。<BR>
     *
     * @param uiPartsAttributeIcon UIPartsAttributeIcon
     */
    public void setUIPartsAttributeIcon(UIPartsAttributeIcon uiPartsAttributeIcon) {
        super.setUIPartsAttributeIcon(uiPartsAttributeIcon);
    }

    /**
     * この UI パーツにUIPartsImageIconを設定します。<BR>
     *
     * @param uiPartsImageIcon UIPartsBMPIcon
     */
    public void setUIPartsImageIcon(UIPartsBMPIcon uiPartsImageIcon) {
        super.setUIPartsImageIcon(uiPartsImageIcon);
    }

    /**
     * Enabledを設定する。
     * @param enabled 有効状態
     */
    public void setEnabled(boolean enabled) {
        // Acts only on a real change, so repeated calls with the same value do not switch or
        // redraw icons.
        if (isEnabled() != enabled) {
            // 実際にEnabled状態が変更されたのでEnabledを設定
            super.setEnabled(enabled);
            // アイコンを変更する。
            switchDisplayedIcon(selectIconForState());
        }
    }

    /**
     * Selectedを設定する。
     * @param selected 選択状態
     */
    public void setSelected(boolean selected) {
        if (isSelected() != selected) {
            // 実際にselected状態が変更されたのでselectedを設定
            super.setSelected(selected);
            // アイコンを変更する。
            switchDisplayedIcon(selectIconForState());
        }
    }

    /**
     * ボタンのVisibleを設定する。<BR>
     * Visibleによる表示状態をアイコンも合わせて変更する。
     * @param visible 可視状態
     */
    public void setVisible(boolean visible) {
        // The parent's visibility is set first; then only the shown icon follows it, and the other
        // icons are not touched.
        super.setVisible(visible);

        // 表示中のアイコンの可視状態も合わせる
        if (currentIcon != null) {
            currentIcon.setVisible(visible);
        }
        setDisplayVisible(visible);

    }

    /**
     * 選択状態を現在の状態から切り替える。
     * 現在選択されていたら選択解除する。
     * 選択解除されていたら選択する。<BR>
     */
    public void changeToggle() {
        // Goes through setSelected so that the displayed icon switches as well.
        setSelected(!isSelected());
    }
}
