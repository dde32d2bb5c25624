/*
 * Drives the metadata entry screen. The constructor loads the project's metadata screen definition
 * together with a NonEditBoxFilter. createGUI builds a SimpleFormControl over the loaded items or,
 * when none are loaded, a project-name title with a fixed message. doAction handles navigation,
 * edits and the logout dialog. After each form update, the form's parameters are written into the
 * current project's metadata property data, so values are stored as the user moves between items.
 * formControl stays null when there are no items, and every form branch of doAction checks for
 * that.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionListener;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponentImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionType;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItemFilter;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SI_Metadata;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/*
 * メタデータ入力画面を提供するクラスです
 */
public class S_Metadata extends Screen {

    /** 項目情報を格納するリスト */
    private List displayItems = new ArrayList();

    /** アクションリスナー */
    private UIPartsActionListener actionListener;

    /** フォームの制御の使うコントロールクラス */
    private SimpleFormControl formControl;

    // この画面で処理するキーコード
    private int[] keyCodes = {
        ActionKeyConstant.ACTION_KEY_SOFT_OK, ActionKeyConstant.ACTION_KEY_UP, ActionKeyConstant.ACTION_KEY_DOWN, ActionKeyConstant.ACTION_KEY_OK, ActionKeyConstant.ACTION_KEY_CANCEL
    };

    /**
     * コンストラクタ
     * 
     * @throws UIActionException
     */
    public S_Metadata() throws UIActionException, XGAplException {
        // This screen loads by the project's own id with the project item type, whereas the
        // authentication screen uses the auth item id.
        try {
            ProjectDataContainer pdc = ProjectDataContainer.getInstance();
            ProjectSetting setting = pdc.getCurrentProjectSetting();
            String itemId = setting.getId();
            ScreenLoader loader = new ScreenLoader();
            String data = loader.loadScreen(itemId,
                    ProjectScreenResolver.SCREEN_METADATA,
                    ScreenLoader.ITEM_TYPE_PROJECT);

            // The filter returns true for every item whose type is not EditBox. It is handed to
            // SI_Metadata together with the raw screen data.
            DisplayItemFilter filter = new NonEditBoxFilter();
            SI_Metadata siMetadata = new SI_Metadata(data, filter);
            siMetadata.initialize();

            this.displayItems = siMetadata.getDisplayItemReader()
                    .getDisplayItems();
        } catch (Throwable e) {
            e.printStackTrace();
            // Every Throwable is printed and then wrapped: a FileNotFoundException as
            // LOAD_PROJECT_FAIL, anything else as UNEXPECTED_EXCEPTION, keeping the message and
            // cause.
            if (e instanceof FileNotFoundException) {
                throw new UIActionException(ExceptionType.LOAD_PROJECT_FAIL,
                        e.getMessage(), e);
            } else {
                throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION,
                        e.getMessage(), e);
            }
        }

    }

    /**
     * 画面GUIを構築します
     * 
     * @throws UIActionException
     */
    public void createGUI() throws UIActionException {
        this.win.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        // イベントリスナーを構築します
        this.actionListener = new UIEventDispatcher(
                "Screen", this.getScreenId(), keyCodes);

        // The listener created just above is used both by the form control and by the window
        // action set further down. The title label is filled differently by each branch, then
        // aligned and added once after the branch.
        UIPartsLabelImpl lbTitle = new UIPartsLabelImpl();

        // With at least one item the form is built, and the title and page text share the top row,
        // split at 133/134 as on the authentication screen.
        if (this.displayItems.size() > 0) {
            lbTitle.setRect(new Rect(3, 1, 130, 12));
            String tmpStr = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B5", AppInfoMgr.getAppLanguage());
            lbTitle.setTitle(tmpStr);

            Rect formRect = new Rect(3, 18, 164, 30);
            Rect pageTextRect = new Rect(134, 1, 30, 12);

            this.formControl = new SimpleFormControl(this.win, formRect,
                    this.displayItems, pageTextRect);

            this.formControl.create(this.actionListener);
        } else {
            // With no items, formControl stays null, the title shows the project name across a
            // wider width value of 160, and a message label takes the form's place.
            ProjectDataContainer pdc = ProjectDataContainer.getInstance();
            ProjectSetting setting = pdc.getCurrentProjectSetting();
            String projectName = setting.getProjectName();

            lbTitle.setRect(new Rect(3, 1, 160, 12));
            lbTitle.setTitle(projectName);

            UIPartsLabelImpl lbContent = new UIPartsLabelImpl();
            lbContent.setRect(new Rect(3, 18, 164, 12));
            lbContent
                    .setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
            String tmpStr = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B13", AppInfoMgr.getAppLanguage());
            lbContent.setTitle(tmpStr);
            this.win.add(lbContent);
        }

        lbTitle.setHorizontalAlignment("left");
        this.win.add(lbTitle);

        // Only the right button is created, titled from SDiP_4LLCD_B15. It is bound to MENU3,
        // which doAction answers with the logout dialog.
        String tmpStr = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B15", AppInfoMgr.getAppLanguage());
        // メニューボタンを生成する
        this.handleMenuButton(this.win, null, null, tmpStr);

        // The window-level action set passes every event to the same listener the form uses.
        int[] keyValues = {ActionConstant.ACTION_KEY_ALL};
        UIPartsActionSet actionSet = new UIPartsActionSet(EventType.ACTION_ALL,
                keyValues, this.actionListener);
        ((UIPartsComponent) this.win).addActionSet(actionSet);

        // The window is created only after all labels, buttons and action sets have been added.
        this.win.create();
    }

    /**
     * <PRE>
     * メニューボタンを生成する
     * </PRE>
     */
    protected void handleMenuButton(UIPartsWindow win, String leftTitle,
            String middleTitle, String rightTitle) {
        // Unlike the authentication screen's version, each button here also gets its own ON_CLICK
        // action set, carrying MENU1, MENU2 or MENU3 according to its slot.
        if (leftTitle != null) {
            UIPartsButtonImpl leftButton = new UIPartsButtonImpl();
            leftButton.setRect(new Rect(0, 49, 56, 15));
            leftButton.setTitle(leftTitle);
            int[] keyValues1 = new int[] { ActionKeyConstant.ACTION_KEY_MENU1 };
            addButtonActions(leftButton, keyValues1);
            win.add(leftButton);
        }
        if (middleTitle != null) {
            UIPartsButtonImpl centerButton = new UIPartsButtonImpl();
            centerButton.setRect(new Rect(56, 49, 56, 15));
            centerButton.setTitle(middleTitle);
            int[] keyValues2 = new int[] { ActionKeyConstant.ACTION_KEY_MENU2 };
            addButtonActions(centerButton, keyValues2);
            win.add(centerButton);
        }
        if (rightTitle != null) {
            UIPartsButtonImpl rightButton = new UIPartsButtonImpl();
            rightButton.setRect(new Rect(112, 49, 56, 15));
            rightButton.setTitle(rightTitle);
            int[] keyValues3 = new int[] { ActionKeyConstant.ACTION_KEY_MENU3 };
            addButtonActions(rightButton, keyValues3);
            win.add(rightButton);
        }
    }

    /**
     * ボタンの動作を生成する
     * 
     * @param target
     * @param keyValues
     */
    private void addButtonActions(UIPartsButtonImpl target, int[] keyValues) {
        // Each button gets a new dispatcher with this screen's id and null key codes, separate
        // from the window listener.
        UIEventDispatcher dispatcher = new UIEventDispatcher(
                "Screen", this.getScreenId(), null);
        UIPartsActionSet actionSet = new UIPartsActionSet(
                EventType.ON_CLICK, keyValues,
                dispatcher);
        ((UIPartsComponentImpl) target).addActionSet(actionSet);
    }

    /**
     * 画面IDを取得します。
     * 
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#getScreenId()
     */
    public String getScreenId() {
        return "Metadata";
    }

    /**
     * 画面データを設定します
     * 
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#setScreenData(java.util.Map)
     */
    public void setScreenData(Map data) {
        // 画面データは使用しないため、無視する
    }

    /**
     * 画面のイベントを処理します
     * 
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#doAction(jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent)
     */
    public ActionResult doAction(UIPartsActionEvent e) {
        int keyCode = e.getKeyCode();
        ActionResult result = new ActionResult();

        if (keyCode == ActionKeyConstant.ACTION_KEY_CANCEL) {
            // Cancel opens the logout dialog (type 3, dialogName logOutConfirmDlg) only while
            // InputWaitingState reports no part-level lock. Otherwise the result stays empty.
            if(!InputWaitingState.isLockedEventByPart()){
                // ログアウト確認画面に遷移する
                result.setType(3);
                result.setParameter("dialogName", "logOutConfirmDlg");
            }
            
        } else if (keyCode == ActionKeyConstant.ACTION_KEY_SOFT_OK
                || EventType.ON_SELECT.equals(e.getEventType())) {
            // 項目のテキストデータを更新します
            if (this.formControl != null) {
                // The update must come first so that getFormParameters reflects the text just
                // entered. The properties are then written before the item's event runs.
                this.formControl.updateFormItem();

                // 項目のプロパティのパラメータデータを更新します。
                Map formParam = formControl.getFormParameters();
                updateMetadataProperties(formParam);

                // 実行項目関連イベント
                this.formControl.executeFormItemEvent();

                // 書き換え
                ((UIPartsComponent) this.win).repaint();
            }

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_UP) {
            // 現在選択の項目のデータを更新します
            if (this.formControl != null) {
                // The parameters are written into the metadata properties before focus moves to
                // the previous item.
                this.formControl.updateFormItem();

                // 項目のプロパティのパラメータデータを更新します。
                Map formParam = formControl.getFormParameters();
                updateMetadataProperties(formParam);

                // 前の項目に移動します
                this.formControl.previousFormItem();

                // 書き換え
                ((UIPartsComponent) this.win).repaint();
            }

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_DOWN) {
            // 現在選択の項目のデータを更新します
            if (this.formControl != null) {
                // The same write happens before moving down, so every focus change stores the
                // current values.
                this.formControl.updateFormItem();

                // 項目のプロパティのパラメータデータを更新します。
                Map formParam = formControl.getFormParameters();
                updateMetadataProperties(formParam);

                // 次の項目に移動します
                this.formControl.nextFormItem();
                // 書き換え
                ((UIPartsComponent) this.win).repaint();
            }

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_MENU2) {
            // 中央メニューボタンは処理しない

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_MENU3) {
            // メニュボタン(ログアウト)

            // ログアウト確認画面に遷移する
            result.setType(3);
            // MENU3 opens the logout dialog without the lock check that cancel applies.
            result.setParameter("dialogName", "logOutConfirmDlg");
        }
        // Unmatched keys, MENU2, and form branches reached with a null formControl all return an
        // empty result.
        return result;
    }

    /**
     * 項目のプロパティのパラメータデータを更新します。
     * 
     * @param metaMap
     */
    private static void updateMetadataProperties(Map metaMap) {
        ProjectDataContainer pdc = ProjectDataContainer.getInstance();
        ProjectSetting setting = pdc.getCurrentProjectSetting();

        // A null setting, or null property data below, makes this method return without writing
        // anything.
        if (setting == null) {
            return;
        }

        PropertiesData propertiesData = setting.getMetadata().getPropertyData();

        if (propertiesData == null) {
            return;
        }

        // Only the form map is supplied; the other two arguments are passed as null.
        propertiesData.updateProperties(metaMap, null, null);
    }

    /**
     * 更新チェックが必要かどうかを返します
     * キーコード59の場合はfalseを戻す
     *
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#isNecessaryUpdateCheck(int)
     */
    public boolean isNecessaryUpdateCheck(int keyCode) {
        // Only ACTION_KEY_OK returns false; every other key code returns true.
        switch (keyCode) {
            case ActionKeyConstant.ACTION_KEY_OK:
                return false;
            default:
                return true;
        }
    }

    /**
     * EditBox以外の項目に対してtrueを返すフィルタ
     */
    private final class NonEditBoxFilter implements DisplayItemFilter {
        /*
         * (非 Javadoc)
         * 
         * @see
         * jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItemFilter#doFilter
         * (jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem)
         */
        public final boolean doFilter(DisplayItem item) {
            // Gives true for any type other than EditBox, ignoring case. A null type also gives
            // true, because equalsIgnoreCase returns false for a null argument.
            boolean ret = false;
            if (!("EditBox".equalsIgnoreCase(item.getType()))) {
                ret = true;
            }
            return ret;
        }
    }

}
