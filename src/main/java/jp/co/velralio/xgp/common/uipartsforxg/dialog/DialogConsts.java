/*
 * Fixed pixel sizes and offsets for laying out default dialogs, plus the axis codes 0 to 4 that
 * UIPartsDialogImpl switches on to pick a position.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

/**
 * ダイアログのデフォルト値を定義する<br>
 */
public interface DialogConsts {
    //ダイアログ書き込みコマンドのAXIS指定(座標位置指定)
    public static final int LEFT_TOP =0;
    public static final int RIGHT_TOP = 1;
    /**
     * Any axis value outside 0 to 4 is also treated as CENTER by UIPartsDialogImpl.
     */
    public static final int CENTER = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;
    
    //ダイアログデフォルトのサイズ(CENTER用)
    public static final int DEFAULT_DIALOG_WIDTH = 615;
    public static final int DEFAULT_DIALOG_HIGHT = 335;
    
    //submitButtonRect
    public final static int SUBMIT_BUTTON_W = 200;
    public final static int SUBMIT_BUTTON_H = 40;
    public final static int SUBMIT_BUTTON_MARGIN_W = 135;
    public final static int SUBMIT_BUTTON_MARGIN_H = 28;
    
    //Button3Rect
    public final static int BUTTON3_W = 187;
    public final static int BUTTON3_H = 40;
    public final static int BUTTON3_MARGIN_W = 11;

    //iconRect
    public final static int ICON_X = 40;
    public final static int ICON_Y = 28;
    public final static int ICON_H = 48;
    public final static int ICON_W = 48;

    //messageLabelAreaRect
    public final static int MESSAGE_LABELAREA_X = 96;
    /**
     * With an icon, the message area starts right of it (the icon's right edge is 40 + 48 = 88,
     * the area starts at 96); without one it starts at 66.
     */
    public final static int MESSAGE_LABELAREA_X_NON_ICON = 66;
    public final static int MESSAGE_LABELAREA_Y = 32;
    public final static int MESSAGE_LABELAREA_W = 480;
    public final static int MESSAGE_LABELAREA_H = 25;
    public final static int MESSAGE_LABELAREA_SPACE = 7;
    
}
