/*
 * Widens the dialog interface with accessors for the dsdk Dialog's appearance, colours, children
 * and owner windows, plus the placement helpers implemented by UIPartsDialogImpl.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import jp.co.velralio.dsdk.panel.ColorDef;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Dialog;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Size;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;

/**
 * UIParts ダイアログ IFクラス<br>
 * <br>
 * &nbsp;機能の概要<br>
 * &nbsp;UIPartsWindowContainerExImplのラッパIFクラス
 *      APIを追加する<br>
 */
public interface UIPartsDialogEx extends UIPartsDialog, UIPartsWindowContainerEx {

    // Dialog
    public Window.Appearance getAppearance();
    /**
     * In UIPartsDialogImpl this returns null unless UIPartsSystem's DSDKVERSION is 2.
     */
    public UIPartsAttributeColor getUIPartsAttributeColor();
    public ColorDef getBackground();
    public Component getComponent(int index);
    public int getComponentCount();
    public Component[] getComponents();
    public ColorDef getForeground();
    public Window[] getOwnedWindows();
    public Window getOwner();
    public UIPartsColor getWindowBGUIPartsColor();
    public UIPartsColor getWindowFGUIPartsColor();
    public void remove(Component comp);
    public void remove(int index);
    public void setAppearance(Window.Appearance value);
    public void setUIPartsAttributeColor(UIPartsAttributeColor value);
    public void setBackground(ColorDef value);
    public void setForeground(ColorDef value);
    public void setWindowBGUIPartsColor(UIPartsColor value);
    public void setWindowFGUIPartsColor(UIPartsColor value);
    public void toFront();

    // getDsdkInstance
    public Dialog getDlg();

    public Window getWindow();
    /**
     * Returns a top-left point that centres a dialog of the given size on the parent, with each
     * coordinate at least 1.
     */
    public Point getCenter(Window parent,Size size);
    /**
     * axis takes DialogConsts' LEFT_TOP to RIGHT_BOTTOM, and any other value centres the dialog;
     * the result replaces the container's rect.
     */
    public void setDefPos(Window parent,Size size,int axis);
    // ダイアログ生成
    public void create();
    public void setHighlightOff();
}
