/*
 * Shows the modal screen for the case where no server is registered. createScreen picks the screen
 * XML the same way as the language screen handlers. It adds a display-size suffix when stretch is
 * on and "_MBL" for a multibyte current language, and uses the stretched file only if it exists.
 * It then clears the framework's parent window and switches to the screen. Whether or not that
 * succeeds, it ends by calling the XGPLockMachineState lock and unlock routines.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.io.File;

import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 *
 * [概要] サーバ未登録の場合の画面を生成します。<br>
 *
 */
public class NoServerRegisteredScreen {

    /**
     *
     * [概要] 画面を生成します。<br>
     *
     * @throws UIActionException
     *             エラー
     */
    public static synchronized void createScreen() throws UIActionException {

        // The class lock serialises concurrent createScreen calls, so one call's clear, switch and
        // lock steps do not interleave with another's.
        try {
            // アプリ設定パス
            String path = XgSDiPApplication.getAppInforMgr()
                    .getAppConfigPath();
            String baseUri = path + "/" + "NoServerRegistered";
            String pathToStretchedScreenXML = null;
            String baseUriStretched = null;
            String pathToScreenXML = null;
            // ストレッチONの場合、ストレッチ用の画面XMLのPathをつくる
            if (XgAppUtil.isStretchOn()) {
                try {
                    baseUriStretched = baseUri
                            + "_"
                            + DeviceInfo.getInstance()
                                    .getDisplaySize();

                } catch (Exception e) {
                    // A display size failure is printed only and the plain path is used.
                    e.printStackTrace();
                }
            }
            // 言語
            Language language = XgSDiPApplication.getAppInforMgr()
                    .getCurrentLanguage();
            // 言語が多バイトか否か
            if (language.isMultibyte()) {
                // Example: with config path P and display size S, a multibyte language tries
                // P/NoServerRegistered_S_MBL.xml and falls back to P/NoServerRegistered_MBL.xml.
                baseUri = baseUri + "_MBL";
                if (baseUriStretched != null)
                    baseUriStretched = baseUriStretched + "_MBL";
            }

            pathToScreenXML = baseUri + ".xml";

            // ストレッチ用の画面XMLがあればそれを選択
            if (baseUriStretched != null) {
                File fStretchedXml;
                pathToStretchedScreenXML = baseUriStretched + ".xml";
                if ((fStretchedXml = new File(pathToStretchedScreenXML))
                        .exists()) {
                    pathToScreenXML = pathToStretchedScreenXML;
                }
            }

            // 親ウィンドウをクリア
            Window parentWindow = ScreenManager.getUIFramework().getParentWindow();

            // Old content is removed and repainted before the new screen is shown; with no parent
            // window this step is skipped.
            if(parentWindow != null) {
                ((Container)parentWindow).removeAll();
                parentWindow.repaint();
            }

            // Shown as "modal" with no initial part attributes.
            UIFrameworkAdapter.changeScreen(pathToScreenXML,
                    "NoServerRegistered", "modal", null, null);

        } catch (Exception e) {
            // Any exception in the block becomes SWITCH_SCREEN_FAIL carrying only the original
            // message.
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
                    e.getMessage());
        } finally {
            // Runs on success and on failure, in this order: lock the SDK application, release the
            // power lock, then release the standard-function process lock.
            XGPLockMachineState.lockSdkjApl();
            XGPLockMachineState.unlockPower();        // 電源ロック解除設定API
            XGPLockMachineState.unlockStdFunc();        // 標準機能プロセスロック解除設定API

        }

    }

}
