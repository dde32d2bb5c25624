/*
 * Shared UIPartsColor constants, each built from an RGB triple. They are available to any class
 * that implements or references the interface. Constants ending in _BG and _FG come in pairs that
 * share the same prefix and state name.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;

public interface ColorConsts {

    UIPartsColor CLEARNESS = new UIPartsColor(255, 0, 255);

    UIPartsColor COL_XB_B_01B_COLOR_NONE_BG = new UIPartsColor(236, 242, 248);

    UIPartsColor COL_XB_B_01B_COLOR_NONE_FG = new UIPartsColor(0, 0, 0);

    UIPartsColor COL_XB_B_01B_COLOR_INVERSE_BG = new UIPartsColor(255, 200, 0);

    UIPartsColor COL_XB_B_01B_COLOR_INVERSE_FG = new UIPartsColor(0, 0, 0);

    /**
     * This INVGRAY pair reverses the INVERSE pair. The background repeats the NONE background
     * 236,242,248, and the foreground takes the INVERSE background 255,200,0.
     */
    UIPartsColor COL_XB_B_01B_COLOR_INVGRAY_BG = new UIPartsColor(236, 242, 248);

    UIPartsColor COL_XB_B_01B_COLOR_INVGRAY_FG = new UIPartsColor(255, 200, 0);

    UIPartsColor COL_XB_T_01B_COLOR_NONE_BG = new UIPartsColor(230, 230, 230);

    UIPartsColor COL_XB_T_01B_COLOR_NONE_FG = new UIPartsColor(0, 0, 0);

    UIPartsColor COL_XB_T_01B_COLOR_INVERSE_BG = new UIPartsColor(255, 200, 0);

    UIPartsColor COL_XB_T_01B_COLOR_INVERSE_FG = new UIPartsColor(0, 0, 0);

    /**
     * Unlike this group's NONE background (230,230,230), the INVGRAY background uses 236,242,248,
     * the same value as the B group.
     */
    UIPartsColor COL_XB_T_01B_COLOR_INVGRAY_BG = new UIPartsColor(236, 242, 248);

    UIPartsColor COL_XB_T_01B_COLOR_INVGRAY_FG = new UIPartsColor(255, 200, 0);

    UIPartsColor COL_XB_C_02B_COLOR_NONE_BG = new UIPartsColor(245, 245, 245);

    UIPartsColor COL_XB_C_02B_COLOR_NONE_FG = new UIPartsColor(0, 0, 0);

    UIPartsColor COL_XB_C_02B_COLOR_INVERSE_BG = new UIPartsColor(255, 220, 45);

    UIPartsColor COL_XB_C_02B_COLOR_INVERSE_FG = new UIPartsColor(0, 0, 0);

    UIPartsColor COL_XF_N_05B_COLOR_NONE_BG = new UIPartsColor(64, 90, 167);

    UIPartsColor COL_XF_N_05B_COLOR_NONE_FG = new UIPartsColor(255, 255, 255);

}
