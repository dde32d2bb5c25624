/*
 * Builds a fixed 168×64 scan-ready screen: a banner label with the current project's name, a body
 * label and, when its resource string resolves, a bottom-right button bound to ON_CLICK. doAction
 * answers any ON_CLICK with a result naming the logOutConfirmDlg dialog, and any other event with
 * an empty result.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * スキャン準備完了画面クラスです。
 *
 */
public class S_ScanReady extends Screen {

    /** 画面ID */
    public static final String _screenId = S_ScanReady.class.getName();

    /**
     * Screen data is ignored; every value shown comes from the current project setting and
     * resource strings, so passing null or a map changes nothing.
     */
    @Override
    public void setScreenData(Map map) {
    }

    /**
     * {@inheritDoc}
     */
    public void createGUI() throws UIActionException {
        // The window is resized to 168×64 regardless of the root-frame size given to it in the
        // Screen constructor, and every child rectangle below is placed inside that area.
        Rect rect = new Rect(0, 0, 168, 64);
        // Rectを設定
        ((UIPartsComponent) win).setRect(rect);
        // 画面上部の背景に関する定義
        win.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        // プロジェクト名のラベル
        UIPartsLabelImpl l =
            new UIPartsLabelImpl();
        // The label shows the name of whichever project setting is current at the moment createGUI
        // runs.
        ProjectSetting ps =
            ProjectDataContainer.getInstance()
                .getCurrentProjectSetting();
        String projectName = ps.getProjectName();
        // Occupies y 2 to 14, just above the body label that starts at y 17.
        Rect r = new Rect(3, 2, 160, 12);
        l.setRect(r);
        l.setTitle(projectName);
        l.setHorizontalAlignment("left");
        win.add(l);

        String scanStartName =
            XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B15",
                AppInfoMgr.getAppLanguage());
        // A null lookup leaves the screen without its button; only a resolved string adds it.
        if (scanStartName == null) {
        } else {
            UIPartsButtonImpl exeButton = new UIPartsButtonImpl();
            // Pinned to the bottom-right corner: 112 + 56 = 168 and 48 + 16 = 64, the window's
            // width and height.
            exeButton.setRect(new Rect(112, 48, 56, 16));
            exeButton.setTitle(scanStartName);
            // Key codes passed through to the dispatcher unchanged.
            int[] keyCodes = { ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_CANCEL };
            // The dispatcher carries the kind "Screen" and this screen's ID, and the action set
            // ties it to ON_CLICK for ACTION_KEY_MENU3 and ACTION_KEY_CANCEL.
            exeButton.addActionSet(new UIPartsActionSet(EventType.ON_CLICK,
                keyCodes, new UIEventDispatcher("Screen", getScreenId(), null)));
            win.add(exeButton);
        }

        UIPartsLabelImpl bodyLabel = new UIPartsLabelImpl();
        bodyLabel.setRect(new Rect(5, 17, 160, 12));
        bodyLabel
            .setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
        bodyLabel.setTitle(XgAppUtil.getStringFromResourceIDStr(
            "SDiP_4LLCD_B13", AppInfoMgr.getAppLanguage()));

        win.add(bodyLabel);

        // Called last so the window is created with all of its children already added.
        win.create();
    }

    /**
     * 画面IDを返します。
     * 
     * @return 画面ID
     */
    public String getScreenId() {
        return _screenId;
    }
    
    /**
     * アクションを実行します。
     * <p>
     * ON_CLICK イベントを受けたとき、ログアウト確認ダイアログを表示します。
     * 
     * @return アクション結果
     */
    public ActionResult doAction(UIPartsActionEvent actionEvent) {

        ActionResult aResult = new ActionResult();
        EventType eType = actionEvent.getEventType();
        // Only ON_CLICK fills in the result; every other event type returns the freshly
        // constructed ActionResult unchanged.
        if (EventType.ON_CLICK.equals(eType)) {

            // ログアウト確認ダイアログを表示する
            aResult.setType(3);

            aResult.setParameter("dialogName", "logOutConfirmDlg");
        }
        return aResult;
    }
}
