/*
 * Holds property names for edit dialog layout rectangles, and layout values read through
 * UIPartsSystem.getRectInfo. The string keys and the two default sizes are compile-time constants
 * and are inlined where they are used. The getRectInfo fields are not, so the first read of any of
 * them initializes the interface, runs every getRectInfo call once and fixes the values from then
 * on.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;

/**
 * エディットダイアログ共通定義クラス<br>
 */
public interface EditDialogConsts {
       // 定数定義 プロパティーファイル格納プロパティー名
        String DEFAULT_SETUP_DIALOG_SIZE = "uiparts.editdialogconsts.dialogsize";
        String VALUE_AREA_START_POIN     = "uiparts.editdialogconsts.valuearea.start";
        String FEEDBACK_AREA_RECT        = "uiparts.editdialogconsts.feedbackaera";
        String WEEK_LABEL_RECT           = "uiparts.editdialogconsts.weeklabel";
        String DIALOG_CLEARBUTTON_RECT   = "uiparts.editdialogconsts.clearbutton";
        String PREV_CURSOR_BUTTON_RECT   = "uiparts.editdialogconsts.cursor.prev";
        String NEXT_CURSOR_BUTTON_RECT   = "uiparts.editdialogconsts.cursor.next";
        String SHARP_BUTTON_RECT         = "uiparts.editdialogconsts.sharp";

        String DATE_RANGE_LABEL          = "uiparts.editdialogconsts.dateRangeLabel";

        String MAX_MIN_LABEL             = "uiparts.numcountupdowndialog.maxminlabel";
        String NUMBER_LABEL              = "uiparts.numcountupdowndialog.numlabel";
        String UNIT_LABEL                = "uiparts.numcountupdowndialog.unit";
        String ABSBTN_RECT               = "uiparts.numcountupdowndialog.absbtn";
        
        int DEFAULT_SETUP_DIALOG_WIDTH = 543;
        int DEFAULT_SETUP_DIALOG_HIGHT = 383;
   
        /**
         * Each call goes through UIPartsSystem.getInstance(), so it must be obtainable when this
         * interface is initialized; an exception there surfaces as an initialization error on
         * first use of these fields.
         */
        int TITLE_LABEL_X = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.titlelabel.x");
        int TITLE_LABEL_Y = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.titlelabel.y");
        int TITLE_LABEL_H = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.titlelabel.h");
        
        int GUIDANCE_LABEL_X = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.guidancelabel.x");
        int GUIDANCE_LABEL_Y = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.guidancelabel.y");
        int GUIDANCE_LABEL_H = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.guidancelabel.h");
        
        /**
         * These share names with fixed values in DialogConsts but are read from properties; which
         * one a class sees depends on the interface it implements or names.
         */
        int SUBMIT_BUTTON_W = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.submitbutton.w");
        int SUBMIT_BUTTON_H = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.submitbutton.h");
        int DIALOG_OKBUTTON_MARGIN_W = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.submitbutton.margin.r");
        int SUBMIT_BUTTON_MARGIN_H = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.submitbutton.margin.t");
        int SUBMIT_BUTTON_MARGIN_W = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.submitbutton.margin.w");
        int TITLELABEL_BUTTON_MARGIN_W = UIPartsSystem.getInstance().getRectInfo("uiparts.editdialogconsts.submitbutton.margin.l");
        
        int VALUE_ADD_W = UIPartsSystem.getInstance().getRectInfo("uiparts.ipaddressdialog.valueadd.w");
        int VALUE_ADD_H = UIPartsSystem.getInstance().getRectInfo("uiparts.ipaddressdialog.valueadd.h");
}
