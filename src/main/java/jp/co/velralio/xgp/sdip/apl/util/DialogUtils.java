/*
 * Opens, closes and tracks dialog screens shown over the UI framework's current screen. Most
 * openers keep one order: close any open dialog with closeDialog, record screenDisabled, fire the
 * "onOpen" listener event, save the current screen in ViewState as the screen to return to, then
 * build the dialog from a config path chosen by getDialogConfigPath, fill its "mes", "errmes" and
 * "errcode" parts, and show it. closeDialog undoes those steps and fires "onClose". Processing
 * dialogs are tracked apart from this, as a cached screen under "promptDialogScreen" in ViewState.
 * isOpenDialog treats a dialog as open only when the framework's current screen has a modal or
 * modeless open mode.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.PinErrorDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.PinInputDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.SecondaryPinEditDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.SecondaryPinEditErrorDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.SecondaryPinLoginDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.SecondaryPinLoginErrorDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.SecondaryPinRegisterDialog;
import com.velralio.ris.xgp.sdip.apl.iceland.SecondaryPinRegisterErrorDialog;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.listener.DialogUIActionListener;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;

import org.apache.commons.lang.StringUtils;

/**
 * ダイアログ(メッセージボックス）操作関連のユーティリティー.
 *
 * @see ScreenUtils
 */
public class DialogUtils {

    /**
     * Written by createDialogScreen, showErrorDialog4RIS, openAuthErrorDialog and
     * showCregResultDialog, and read by closeDialog, which sets the background screen's "enabled"
     * back to "true" and resets this to false only when it is true; pin and processing dialogs
     * never write it.
     */
    private static boolean screenDisabled = false;

    /**
     * 警告用ダイアログ表示.
     *
     * @param message
     *            メッセージ文字列
     */
    public static void showErrorDialog(String message) {
        // Passes false, so closing this dialog leaves the background screen's enabled state
        // untouched.
        showErrorDialog(message, false);
    }

    /**
     * ポップアップ用ダイアログ表示.
     * ワークフローステータス画面専用
     *
     * @param message
     *            メッセージ文字列
     */
    public static void showPopupDialog(String message) {
        // "Warn_EmptyProject_Popup" gets the same single "recoverError" label set from
        // getDialogLabels as "Warn_EmptyProject", and the background is not flagged for
        // re-enabling.
        openDialog("PromptDialog",
                "Warn_EmptyProject_Popup",
                "modal",
                message,
                false);
        // Written after openDialog returns, even when openDialog only printed a
        // UIFrameworkException and nothing was shown.
        StateLogUtil.getInstance().writeLog("SFM-E",
                "PopupDialog is displayed.", "DialogUtils", "showPopupDialog");
    }

    /**
     * 警告用ダイアログ表示.
     *
     * @param message
     *            メッセージ文字列
     * @param disabledScreen
     *            背景画面を無効にするかどうかの指定（trueの場合は無効にする）
     */
    public static void showErrorDialog(String message, boolean disabledScreen) {
        // disabledScreen reaches createDialogScreen, which stores it in screenDisabled for
        // closeDialog to act on.
        openDialog("PromptDialog",
                "Warn_EmptyProject",
                "modal",
                message,
                disabledScreen);
    }

    /**
     * トライアル期限ダイアログを生成する.
     */
    public static void createTrialDialog() {

        // Has no initializer, which compiles because both the try and the catch assign it before
        // any read.
        int remainDay;
        // Starts false, so an exception from either licence call leads to the out-of-period
        // branch.
        boolean isTrialPermitMsg = false;
        try {
            remainDay = TrialLicenceInfo.getTrialRemainedDays();
            isTrialPermitMsg = TrialLicenceInfo.isInTrialPeriod();
        } catch (UnifiedClientException e) {
            e.printStackTrace();
            // Overwrites any value read before the failure; -1 falls into the remainDay <= 0 case,
            // so a read failure shows the B440 text in "ProcessDialog".
            remainDay = -1;
        }

        String dialogMessage = null;
        String dialogId = null;
        boolean disable;

        // In the trial period the "ErrorDialog" screen shows the B439 text and saveDecision gets
        // true; any other case uses "ProcessDialog" and saveDecision gets false.
        if (isTrialPermitMsg) {
            dialogId = "ErrorDialog";
            dialogMessage = XgAppUtil.getStringFromResourceIDStr(
                    "SDiP_LCD_B439",
                    XgSDiPApplication.getAppInforMgr().getAppLanguage());
            // Replaces every "%DAYS" with the day count, e.g. remainDay 12 turns "%DAYS" into
            // "12"; a null resource string stays null, and createDialogScreen then skips the "mes"
            // update.
            dialogMessage = StringUtils.replace(dialogMessage, "%DAYS",
                    String.valueOf(remainDay));
            disable = true;
        } else {
            // Zero or fewer days, including -1 from a failed read, select B440; a positive count
            // such as 3 selects B441.
            if (remainDay <= 0) {
                dialogMessage = XgAppUtil
                        .getStringFromResourceIDStr(
                                "SDiP_LCD_B440",
                                XgSDiPApplication
                                        .getAppInforMgr()
                                        .getAppLanguage());
            } else {
                dialogMessage = XgAppUtil
                        .getStringFromResourceIDStr(
                                "SDiP_LCD_B441",
                                XgSDiPApplication
                                        .getAppInforMgr()
                                        .getAppLanguage());
            }
            dialogId = "ProcessDialog";
            disable = false;
        }
        try {
            // A failed saveDecision is only printed; the dialog is still built.
            TrialLicenceInfo.saveDecision(disable);
        } catch (UnifiedClientException e) {
            e.printStackTrace();
        }

        try {
            // Only builds the screen and discards the returned Screen without calling showGUI;
            // showTrialDialog shows it afterwards through the framework. "ProcessDialog" is not in
            // getDialogLabels, so it gets no label resource IDs.
            createDialogScreen("PromptDialog",
                    dialogId,
                    "modal",
                    dialogMessage,
                    false);

        } catch (UIFrameworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * トライアル期限ダイアログを表示する(トライアル開始時専用).
     * -スレッド以外のときに呼ばれること.
     *
     */
    public static void showStartingTrialDialog() {
        // Skips when a modal or modeless screen is current, so an open dialog is never replaced;
        // showTrialDialog, called directly, closes any open dialog through createDialogScreen.
        if (!isOpenDialog()) {
            showTrialDialog();
        }
    }

    /**
     * トライアル期限ダイアログを表示する(起動時・トライアル期間再表示時).
     *
     */
    public static void showTrialDialog() {
        // createTrialDialog leaves the dialog unshown, so the framework's showGUI call that
        // follows is what displays it.
        createTrialDialog();
        ScreenManager.getUIFramework().showGUI();
    }

    /**
     * ダイアログ表示.
     *
     * @param dialogConfigFileNameKey
     *            ダイアログ設定ファイル
     * @param dialogID
     *            ダイアログID
     * @param openMode
     *            窓モード
     * @param message
     *            メッセージ文字列
     */
    public static void showDialog(String dialogConfigFileNameKey,
            String dialogID, String openMode, String message) {
        // Background is not flagged for re-enabling.
        openDialog(dialogConfigFileNameKey, dialogID, openMode, message, false);
    }

    /**
     * ダイアログ表示.
     *
     * @param dialogConfigFileNameKey
     *            ダイアログ設定ファイル
     * @param dialogID
     *            ダイアログID
     * @param openMode
     *            窓モード
     * @param message
     *            メッセージ文字列
     * @param disable
     *            親画面をdisableするかしないか
     */
    private static void openDialog(String dialogConfigFileNameKey,
            String dialogID,
            String openMode,
            String message,
            boolean disable) {

        // Assigned only inside the try; on UIFrameworkException the error is printed and whatever
        // createDialogScreen already changed (closed dialog, "onOpen", saved return screen) stays
        // as it is.
        Screen queryScreen;
        try {
            queryScreen = createDialogScreen(dialogConfigFileNameKey,
                    dialogID, openMode, message, disable);
            queryScreen.showGUI();
        } catch (UIFrameworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * ダイアログ画面生成.
     *
     * @param dialogConfigFileNameKey
     *            ダイアログ設定ファイル
     * @param dialogID
     *            ダイアログID
     * @param openMode
     *            窓モード
     * @param message
     *            メッセージ文字列
     * @param disable
     *            親画面をdisableするかしないか
     * @throws UIFrameworkException
     */
    private static Screen createDialogScreen(
            String dialogConfigFileNameKey, String dialogID, String openMode,
            String message, boolean disable) throws UIFrameworkException {

        // 既に表示されているダイアログは閉じる
        closeDialog();
        // Set only after closeDialog, because closeDialog reads and resets the previous dialog's
        // flag; setting it first would apply this dialog's flag to the old one and then clear it.
        screenDisabled = disable;
        // Fired before the current screen is saved, so it comes after closeDialog's "onClose" when
        // a dialog was already open.
        doDialogUIActionListener("onOpen");

        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(
                ScreenManager.getUIFramework().getCurrentScreen());

        // Labels come from getDialogLabels by dialog ID; the current screen saved above was read
        // after closeDialog restored the pre-dialog screen, so the return target is never the
        // dialog that was just closed.
        Screen queryScreen = UIFrameworkAdapter
                .changeScreen(getDialogConfigPath(dialogConfigFileNameKey),
                        dialogID,
                        openMode, null,
                        getDialogLabels(dialogID));
        // A null message leaves the "mes" part as the config and labels set it; setMessageLabel
        // updates the part through the framework, not through queryScreen.
        if (null != message) {
            setMessageLabel(message);
        }

        // Returned unshown so that callers decide when showGUI runs.
        return queryScreen;
    }

    /**
     * RIS用エラーダイアログ表示.
     *
     * @param mes
     *            メッセージ文字列
     * @param errmes
     *            エラーメッセージ
     * @param errcode
     *            エラーコード
     * @see ScreenManager#getUIFramework()
     * @see Screen#showGUI()
     * @see XgAppUtil#getStringFromResourceIDStr(String, String)
     */
    public static void showErrorDialog4RIS(final String mes,
            final String errmes, final String errcode) {

        // The ID, open mode and config key are fixed for this RIS error dialog.
        final String openMode = "modal";
        final String screenId = "ErrorDialogRIS";
        final String configKey = "PromptDialog";

        // 既に表示されているダイアログは閉じる
        closeDialog();
        // Always false here, so closeDialog will not touch the background's enabled state for this
        // dialog.
        screenDisabled = false;
        doDialogUIActionListener("onOpen");

        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(
                ScreenManager.getUIFramework().getCurrentScreen());

        try {
            // Path and language are resolved inside the try; the labels are built by hand because
            // "ErrorDialogRIS" is not one of the IDs getDialogLabels knows.
            final String configPath = getDialogConfigPath(configKey);
            final String appLang = XgSDiPApplication.getAppInforMgr()
                    .getAppLanguage();
            // Holds at most five entries: "recoverError", "mes", "errmes", "errcodelbl" and
            // "errcode"; with all three arguments non-null all five are present.
            final Map labelMap = new HashMap(7);
            Map prop = null;

            // プロセス終了ボタン
            prop = new HashMap(2);
            // The "recoverError" button label is always set, from resource "SDiP_LCD_B16" in the
            // app language.
            prop.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL, XgAppUtil
                    .getStringFromResourceIDStr("SDiP_LCD_B16", appLang));
            labelMap.put("recoverError", prop);

            // 添付エラーメッセージ
            if (mes != null) {
                prop = new HashMap(2);
                prop.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL, mes);
                labelMap.put("mes", prop);
            }
            if (errmes != null) {
                prop = new HashMap(2);
                prop.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL, errmes);
                labelMap.put("errmes", prop);
            }

            // エラーコード
            if (errcode != null) {

                prop = new HashMap(2);
                prop.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL,
                        XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_7",
                                appLang));
                labelMap.put("errcodelbl", prop);

                prop = new HashMap(2);
                prop.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL, errcode);
                labelMap.put("errcode", prop);
            }

            // Labels go in through changeScreen, not through later component updates as in the
            // other openers.
            Screen queryScreen = UIFrameworkAdapter.changeScreen(configPath,
                    screenId, openMode, null, labelMap);

            queryScreen.showGUI();

        } catch (UIFrameworkException e) {
            e.printStackTrace();

            // Besides printing, a failure writes a system log entry; the earlier close, "onOpen"
            // event and saved return screen are not undone.
            SystemLogUtils.writeSystemLog("error",
                    DialogUtils.class.getName(),
                    "showErrorDialog4RIS()",
                    "Failed to show the error dialog.", 0, 0, "sdipesac");
        }
    }


    /**
     * Show Billing Code Auth Error Dialog.
     * @param msg message
     * @param additionalMsg additionalMsg
     * @param hexErrCode hexErrCode
     * @param errcodeDispSw format additionalMsg to the width of the message area
     */
    public static void showBillingAuthErrorDialog(final String msg,
            final String additionalMsg, final String hexErrCode, final boolean errcodeDispSw) {
        // reenterOff is false, so openAuthErrorDialog hides "reEnter"; this dialog's labels from
        // getDialogLabels are only {"ok"}.
        openAuthErrorDialog("PromptDialog",
               "BillingCodeAuthErrorDialog",
                "modal",
                msg,
                additionalMsg,
                hexErrCode,
                false,
                false,
                errcodeDispSw);
        // Written whether or not the dialog could be shown.
        StateLogUtil.getInstance().writeLog("SFM-E", "AuthErrorDialog is displayed.", "DialogUtils", "showAuthErrorDialog");
    }
    /**
     * 認証エラー用ダイアログの表示.
     *
     * @param msg
     *            表示メッセージ
     * @param additionalMsg
     *            表示追加メッセージ
     * @param hexErrCode
     *            エラーコード
     * @param reenterOff
     *            再入力ボタン表示可否
     *            （true 表示する ／ false 表示しない）
     */
    public static void showAuthErrorDialog(final String msg,
            final String additionalMsg, final String hexErrCode, final boolean reenterOff, final boolean errcodeDispSw) {
        // reenterOff true leaves the "reEnter" button as configured and false hides it;
        // errcodeDispSw true passes additionalMsg through IcelandUtil.format before it is shown.
        openAuthErrorDialog("PromptDialog",
                "AuthErrorDialog",
                "modal",
                msg,
                additionalMsg,
                hexErrCode,
                false,
                reenterOff,
                errcodeDispSw);
        // Written whether or not openAuthErrorDialog succeeded.
        StateLogUtil.getInstance().writeLog("SFM-E", "AuthErrorDialog is displayed.", "DialogUtils", "showAuthErrorDialog");
    }

    /**
     * 認証エラー用ダイアログの表示.
     * 
     * @param dialogConfigFileNameKey
     *            ダイアログ設定ファイル
     * @param dialogID
     *            ダイアログID
     * @param openMode
     *            窓モード
     * @param msg
     *            表示メッセージ
     * @param additionalMsg
     *            表示追加メッセージ
     * @param hexErrCode
     *            エラーコード
     * @param reenterOff
     *            再入力ボタン表示可否
     *            （true 表示する ／ false 表示しない）
     */
    private static void openAuthErrorDialog(
            final String dialogConfigFileNameKey, final String dialogID,
            final String openMode, final String msg,
            final String additionalMsg, final String hexErrCode,
            final boolean disable, final boolean reenterOff, final boolean errcodeDispSw) {

        // 既に表示されているダイアログは閉じる
        closeDialog();
        // Both public callers pass false here.
        screenDisabled = disable;
        doDialogUIActionListener("onOpen");

        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(
                ScreenManager.getUIFramework().getCurrentScreen());

        try {
            // Labels for "AuthErrorDialog" are {"cancel", "reEnter"}; for
            // "BillingCodeAuthErrorDialog", {"ok"}.
            Screen queryScreen = UIFrameworkAdapter
                    .changeScreen(getDialogConfigPath(dialogConfigFileNameKey),
                            dialogID,
                            openMode, null,
                            getDialogLabels(dialogID));
            if (null != msg) {
                setMessageLabel(msg);
            }
            // The text goes to the "errmes" part through the framework; null leaves that part
            // unchanged.
            if (null != additionalMsg) {
                String command = additionalMsg;
                if(errcodeDispSw){
                    // The "errmes" part is looked up on queryScreen, and its rectangle width and
                    // font size attribute are passed to IcelandUtil.format with an empty string
                    // and a "\n" separator; the result replaces the raw text.
                    UIParts errmesUIParts = queryScreen.findUIParts("errmes");
                    command =  IcelandUtil.format(additionalMsg, "", errmesUIParts.getRect().getWidth(), errmesUIParts.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_FONTSIZE), "\n");
                }
                Map<String, String> errMsgMap = new HashMap<String, String>();
                errMsgMap.put("label", command);
                ScreenManager.getUIFramework().updateComponentInfo("errmes",
                        errMsgMap);
            }
            // A non-null code sets both the caption and the value; the caption's resource ID comes
            // from ScreenUtils.getResourceID for this dialog's "errcode" entry.
            if (null != hexErrCode) {
                Map errCodeLblMap = new HashMap();
                String appLang = XgSDiPApplication.getAppInforMgr()
                        .getAppLanguage();
                final String lblResId = ScreenUtils.getResourceID(dialogID,
                        "errcode");
                // A blank resource ID or a null resource string leaves the caption map empty.
                if (StringUtils.isNotBlank(lblResId)) {
                    String resourceStr = XgAppUtil.getStringFromResourceIDStr(
                            lblResId, appLang);
                    if (null != resourceStr) {
                        errCodeLblMap.put("label", resourceStr);
                    }
                }
                // Sent even when empty, so "errcodelbl" is updated with no "label" key in that
                // case.
                ScreenManager.getUIFramework().updateComponentInfo("errcodelbl",
                        errCodeLblMap);

                Map<String, String> errCodeMap = new HashMap<String, String>();
                errCodeMap.put("label", hexErrCode);
                ScreenManager.getUIFramework().updateComponentInfo("errcode",
                        errCodeMap);
            }

            // Only false hides the button; true sends no update at all.
            if (!reenterOff) {
                // 再入力ボタンを表示しない
                Map<String, String> reenterOffMap = new HashMap<String, String>();
                reenterOffMap.put("visible", "false");
                ScreenManager.getUIFramework().updateComponentInfo("reEnter",
                        reenterOffMap);
            }

            // Shown only after every part update, so the dialog appears with its final texts.
            queryScreen.showGUI();

        } catch (UIFrameworkException e) {
            // The failure is only printed; the dialog state set before the try remains.
            e.printStackTrace();
        }
    }
    /**
     * Show CREG Result Dialog.
     * @param msg message
     * @param additionalMsg additionalMsg
     * @param hexErrCode error Code
     */
    public static void showCregResultDialog(final String msg,
            final String additionalMsg,
            final String hexErrCode) {
        // Follows openAuthErrorDialog's steps with fixed IDs, but without the width formatting and
        // the "reEnter" handling.
        final String dialogID = "CregResultDialog";
        final String openMode = "modal";
        final String dialogConfigFileNameKey = "PromptDialog";

        // 既に表示されているダイアログは閉じる
        closeDialog();
        // Always false, so closing leaves the background's enabled state alone.
        screenDisabled = false;
        doDialogUIActionListener("onOpen");

        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(
                ScreenManager.getUIFramework().getCurrentScreen());

        try {
            Screen queryScreen = UIFrameworkAdapter
                    .changeScreen(getDialogConfigPath(dialogConfigFileNameKey),
                            dialogID,
                            openMode, null,
                            getDialogLabels(dialogID));
            if (null != msg) {
                setMessageLabel(msg);
            }
            // additionalMsg is set as given, with no width formatting.
            if (null != additionalMsg) {
                Map<String, String> errMsgMap = new HashMap<String, String>();
                errMsgMap.put("label", additionalMsg);
                ScreenManager.getUIFramework().updateComponentInfo("errmes",
                        errMsgMap);
            }
            // Same caption and value handling as in openAuthErrorDialog; an unresolved caption
            // still sends an empty map to "errcodelbl".
            if (null != hexErrCode) {
                Map errCodeLblMap = new HashMap();
                String appLang = XgSDiPApplication.getAppInforMgr()
                        .getAppLanguage();
                final String lblResId = ScreenUtils.getResourceID(dialogID,
                        "errcode");
                if (StringUtils.isNotBlank(lblResId)) {
                    String resourceStr = XgAppUtil.getStringFromResourceIDStr(
                            lblResId, appLang);
                    if (null != resourceStr) {
                        errCodeLblMap.put("label", resourceStr);
                    }
                }
                ScreenManager.getUIFramework().updateComponentInfo("errcodelbl",
                        errCodeLblMap);

                Map<String, String> errCodeMap = new HashMap<String, String>();
                errCodeMap.put("label", hexErrCode);
                ScreenManager.getUIFramework().updateComponentInfo("errcode",
                        errCodeMap);
            }
            // Shown after all part updates.
            queryScreen.showGUI();
        } catch (UIFrameworkException e) {
            e.printStackTrace();
        }
        // Logged even when the try failed.
        StateLogUtil.getInstance().writeLog("SFM-E", "CRegResultDialog is displayed.", "DialogUtils", "showCregResultDialog");
    }

    /**
     * ダイアログ閉じる処理.
     * 画面をそのまま残したい場合に使用(アプリ側で画面の遷移やdisposeが必要)
     */
    public static Screen disposeDialog() {
        // Stays null unless the current screen has a modal or modeless open mode.
        Screen dialogScreen = null;
        if (isOpenDialog()) {
            dialogScreen = ScreenManager.getUIFramework().getCurrentScreen();
        }
        // Unlike closeDialog this only calls disposeGUI, with no destroyGUI, no restore of the
        // saved return screen and no change to screenDisabled; the caller owns the returned
        // screen.
        if (dialogScreen != null) {
            // 表示しているダイアログを閉じる
            dialogScreen.disposeGUI();
            doDialogUIActionListener("onClose");
        }
        // Null means no dialog was open and no "onClose" was fired.
        return dialogScreen;
    }

    /**
     * ログアウト処理中ダイアログ.
     * 処理中の場合に使用（2度押しキーの防止など）
     */
    public static void showLogoutProcessDialog() {
        // ダイアログを閉じる
        closeDialog();
        // After closing framework dialogs, also force-closes whatever dialog UIPartsSystem has
        // open.
        UIPartsSystem.getInstance().forceCloseDialog();
        // Resource ID of the label; the text is looked up in the current app language.
        final String lableVal = "ANCOM_BT00790";
        final String appLang = XgSDiPApplication.getAppInforMgr()
                .getAppLanguage();
        // Uses the authenticating variant, so there is no one-second hold while the caller waits.
        showAuthProcessingDialog(XgAppUtil.getStringFromResourceIDStr(
                lableVal, appLang));

    }

    /**
     * ダイアログ閉じる処理.
     *
     */
    public static void closeDialog() {
        // 表示しているダイアログ無しの場合処理行わない
        if (!isOpenDialog()) {
            // No-op when no modal or modeless screen is current: screenDisabled keeps its value
            // and no "onClose" is fired.
            return;
        }

        // 表示しているダイアログを閉じる
        ScreenManager.getUIFramework().disposeGUI();
        // Disposes and then destroys the framework's current screen, which isOpenDialog has just
        // judged to be a dialog.
        ScreenManager.getUIFramework().destroyGUI();
        // ダイアログを表示する前にいた画面を復帰する
        Screen lastScreen = (Screen) ViewState.getInstance()
                .getDialogScreen();
        // Restores only when an opener saved a screen; the entry is cleared so a later close
        // cannot restore it again.
        if (null != lastScreen) {
            ScreenManager.getUIFramework().setCurrentScreen(lastScreen);
            ViewState.getInstance().clearDialogScreen();
        }

        // Runs after the restore, so the framework has the pre-dialog screen set current when
        // "enabled" is set to "true"; the flag is reset so this happens once per flagged dialog.
        if (screenDisabled) {
            ScreenManager.getUIFramework().updateScreenInfo("enabled", "true");
            screenDisabled = false;
        }

        // Fired last, after the restore and re-enabling.
        doDialogUIActionListener("onClose");
    }

    /**
     * 表示しているダイアログがあるかどうか.
     *
     * @return false:ダイアログなし true:ダイアログを表示している
     */
    public static synchronized boolean isOpenDialog() {
        // A null current screen gives false; synchronized takes the DialogUtils class lock, shared
        // with the other synchronized methods here.
        boolean result = false;
        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        if (currentScreen != null) {
            // Only SCREEN_MODAL and SCREEN_MODALESS count; any other open mode is treated as a
            // normal screen.
            if (Screen.SCREEN_MODAL.equals(currentScreen.getOpenMode())
                    || Screen.SCREEN_MODALESS.equals(currentScreen
                            .getOpenMode())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * プロファイル更新画面を表示しているかどうか.
     *
     * @return true:プロファイル更新画面を表示している
     */
    public static synchronized boolean isOpenUpdateProfileDialog() {
        // A null framework or current screen raises NullPointerException, which is caught so the
        // method returns false.
        try {
            String screenId = ScreenManager.getUIFramework()
                    .getCurrentScreen().getScreenID();
            // equals on the literal also gives false for a null screen ID.
            if ("UpdateProfile".equals(screenId)) {
                return true;
            }
        } catch (NullPointerException e) {
            // finally method return false.
        }
        return false;

    }

    /**
     * ダイアログ通知 UIActionListenerの登録、呼出処理をこのメソッドにまとめる(執行).
     *
     * @param method
     *            実行する通知のイベントID
     */
    public static void doDialogUIActionListener(String method) {
        // イベント通知が行われた場合
        DialogUIActionListener uiActionListener = new DialogUIActionListener();
        // A new listener is made for each event, so no listener state carries from one call to the
        // next; the events sent from here are "onOpen" and "onClose".
        uiActionListener.onAction(method);
    }

    /**
     * メッセージ表示ダイアログ（処理中時）。<br>
     * 表示最低保証時間あり
     *
     * @param message
     *            表示するメッセージ
     */
    public static synchronized void showProcessingDialog(String message) {
        // false selects "ProcessDialog" and keeps the caller waiting one second after it is shown.
        showProcessingDialog(message, false);
    }

    /**
     * メッセージ表示ダイアログ（認証処理中時）。<br>
     * 表示最低保証時間なし
     *
     * @param message
     *            表示するメッセージ
     */
    public static synchronized void showAuthProcessingDialog(String message) {
        // true selects "AuthenticatingDialog" with no minimum display time.
        showProcessingDialog(message, true);
    }

    /**
     * メッセージ表示ダイアログ.
     *
     * @param message
     *            表示するメッセージ
     * @param isAuthenticating
     *            認証中ダイアログを表示するかどうか（falseの場合は最低表示時間を保証する）
     */
    public static synchronized void showProcessingDialog(String message,
            boolean isAuthenticating) {
        // 既に表示されているダイアログは閉じる
        closeProcessingDialog();
        // closeProcessingDialog has just fired "onClose", so each call sends "onClose" then
        // "onOpen" even when no processing dialog was open.
        doDialogUIActionListener("onOpen");

        // Processing dialogs neither close the framework dialog nor save a return screen; they are
        // built directly as Screen objects.
        String config = getDialogConfigPath("PromptDialog");
        Screen dialogScreen = null;

        try {
            // The flag picks only the screen ID; both are read from the same "PromptDialog"
            // config.
            if (isAuthenticating) {
                dialogScreen =
                        new Screen(config,
                                "AuthenticatingDialog");
            } else {
                dialogScreen =
                        new Screen(config, "ProcessDialog");
            }
            // Constructed over the framework's parent window, then "mes" is set on this screen
            // object, then it is created and shown, all in modal mode.
            dialogScreen.construct(ScreenManager.getUIFramework()
                    .getParentWindow(), "modal");

            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("label", message);
            dialogScreen.updateComponentInfo("mes", parameter);
            dialogScreen.create(ScreenManager.getUIFramework().getParentWindow(),
                    "modal");
            dialogScreen.showGUI();

            // The one-second sleep runs while the class lock is held, so other synchronized
            // DialogUtils calls wait as well; an interrupt only ends the wait early.
            if (!isAuthenticating) {
                try {
                    // 最低限のダイアログの表示時間を保証する。
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }
            // Cached only after a successful show; closeProcessingDialog finds the screen under
            // this key.
            ViewState.getInstance().cacheDialogInfo(
                    "promptDialogScreen", dialogScreen);
        } catch (Exception e) {
            // Any Exception destroys a screen that was already constructed; nothing is cached, so
            // a later closeProcessingDialog finds no screen.
            if (dialogScreen != null) {
                dialogScreen.destroyGUI();
            }
        }
    }

    /**
     * メッセージ表示ダイアログ閉じる処理（共通）.
     *
     */
    public static synchronized void closeProcessingDialog() {
        // Works from the ViewState cache, not from the framework's current screen, so isOpenDialog
        // plays no part here.
        Screen screen = (Screen) ViewState.getInstance()
                .getCacheDialogInfo(
                        "promptDialogScreen");
        // Disposes and then destroys the cached screen, when there is one.
        if (null != screen) {
            // 表示しているダイアログを閉じる
            screen.disposeGUI();
            screen.destroyGUI();
        }
        // Removed even when nothing was cached, and "onClose" is fired on every call.
        ViewState.getInstance().removeCacheDialogInfo(
                "promptDialogScreen");
        doDialogUIActionListener("onClose");
    }

    /**
     * メッセージラベルにメッセージ設定.
     */
    private static void setMessageLabel(String message)
            throws UIFrameworkException {
        // Updates the "mes" part through the framework, so callers run it after changeScreen has
        // built the dialog.
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("label", message);
        ScreenManager.getUIFramework().updateComponentInfo("mes", parameter);
    }

    /**
     * ユーザプロファイル更新ダイアログを表示する.
     *
     */
    public static void showUpdateProfileDialog() {
        // A null feedback leaves "FeedBackArea" with its resource label only.
        createUpdateProfileDialog(null);
        // After showing, the required-params listener gets the current isRequiredParamFinished
        // result so the button state matches the new screen.
        ScreenManager.getUIFramework().showGUI();
        // update BT button listener, it will judge button condition
        ScreenManager.getUIFramework().getRequiredParamsListener()
                .requiredParamChanged(
                        ScreenManager.getUIFramework()
                                .isRequiredParamFinished());
    }

    /**
     * ユーザプロファイル更新ダイアログを表示する.
     *
     */
    public static void showUpdateProfileDialog(String feedBack) {
        // Same as the no-argument form, except that the given feedback text fills "FeedBackArea".
        createUpdateProfileDialog(feedBack);
        ScreenManager.getUIFramework().showGUI();
        // update BT button listener, it will judge button condition
        ScreenManager.getUIFramework().getRequiredParamsListener()
                .requiredParamChanged(
                        ScreenManager.getUIFramework()
                                .isRequiredParamFinished());
    }

    /**
     * ユーザプロファイル更新ダイアログを生成する.
     *
     */
    public static void createUpdateProfileDialog(final String feedBack) {
        // Passes the framework's parent window to the two-argument form.
        createUpdateProfileDialog(ScreenManager.getUIFramework()
                .getParentWindow(), feedBack);
    }

    /**
     * ユーザプロファイル更新ダイアログを生成する.
     *
     */
    public static void createUpdateProfileDialog(final Window parentWindow,
            final String feedBack) {
        try {
            String config = DialogUtils
                    .getDialogConfigPath("UpdateProfileScreen");
            // The framework's parent window is cleared of all components and repainted before the
            // new screen is built, so no parts of the previous screen remain; it is cast to
            // Container for removeAll.
            Window parent = ScreenManager.getUIFramework().getParentWindow();
            if (parent != null) {
                // update screen, remove old parts;
                ((Container) parent).removeAll();
                parent.repaint();
            }

            // Builds labels for the "UpdateProfile" and "FeedBackArea" entries in the app
            // language.
            Map labelMap = ScreenUtils.updateScreenLabelLanguage(
                    "UpdateProfile",
                    new String[] { "UpdateProfile",
                            "FeedBackArea" },
                    XgSDiPApplication.getAppInforMgr().getAppLanguage());
            // A non-null feedback replaces the "FeedBackArea" entry with one built from that text.
            if (feedBack != null) {
                labelMap.put(
                        "FeedBackArea",
                        ScreenUtils.updateScreenLabelLanguage(
                                "UpdateProfile",
                                "FeedBackArea",
                                feedBack,
                                XgSDiPApplication.getAppInforMgr()
                                        .getAppLanguage()));
            }

            // Opened modal, but without closeDialog, the "onOpen" event or a saved return screen,
            // unlike the other dialog openers.
            UIFrameworkAdapter
                    .changeScreen(config, "UpdateProfile",
                            "modal", null, labelMap);
        } catch (UIFrameworkException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not changeScreen succeeded, so on RIS the standard functions are
            // unlocked either way.
            if (XgAppUtil.isRIS()) {
                XGPLockMachineState.unlockStdFunc();
            }
        }
    }

    /**
     * ダイアログのコンフィグファイルの場所を取得する.
     *
     * @param dialog
     *            ダイアログの名前
     * @return ダイアログのコンフィグファイルの場所
     */
    private static String getDialogConfigPath(String dialog) {
        // Example: config path "/cfg", dialog "PromptDialog", stretch on, display size "S",
        // multibyte language gives candidate "/cfg/PromptDialog_S_MBL.xml", used if the file
        // exists, else "/cfg/PromptDialog_MBL.xml".
        String appPath = XgSDiPApplication.getAppInforMgr().getAppConfigPath();
        String basePath = (new StringBuffer()).append(appPath).append("/")
                .append(dialog).toString();
        String configPath;
        String configPathForStretch = null;

        // 画面サイズを判定し処理を分ける
        if (XgAppUtil.isStretchOn()) {
            // A DeviceInfo failure is printed and the stretch candidate stays null, so only the
            // base path is used.
            try {
                DeviceInfo di = DeviceInfo.getInstance();

                StringBuffer sbf = new StringBuffer();
                configPathForStretch = sbf.append(basePath).append("_")
                        .append(di.getDisplaySize()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 言語ファイル名の取得
        Language language = XgSDiPApplication.getAppInforMgr()
                .getCurrentLanguage();

        // The "_MBL" suffix goes on both the base path and the stretch candidate, before ".xml" is
        // appended.
        if (language.isMultibyte()) {
            StringBuffer sbf = new StringBuffer();
            basePath = sbf.append(basePath).append("_MBL").toString();

            // stretch対応画面サイズとの組み合わせファイル名
            if (configPathForStretch != null) {
                StringBuffer sbfStretch = new StringBuffer();
                configPathForStretch = sbfStretch.append(configPathForStretch)
                        .append("_MBL").toString();
            }
        }
        StringBuffer sbf = new StringBuffer();
        configPath = sbf.append(basePath).append(".xml").toString();

        // 画面サイズ指定の画面作成
        if (configPathForStretch != null) {
            sbf = new StringBuffer();
            String configPathForStretchXml = sbf.append(configPathForStretch)
                    .append(".xml").toString();

            // Only the stretch candidate is checked on disk; the base path is returned without an
            // existence check.
            File file = new File(configPathForStretchXml);
            if (file.exists()) {
                configPath = configPathForStretchXml;
            }
        }
        return configPath;
    }


    /**
     * ダイアログのラベル情報を返す.
     *
     * @param screenId
     *            ダイアログの名前
     * @return ダイアログのラベル情報
     */
    private static Map getDialogLabels(String screenId) {
        // Blank or null IDs return null before any lookup.
        if (StringUtils.isBlank(screenId)) {
            return null;
        }
        final String appLang = XgSDiPApplication.getAppInforMgr()
                .getAppLanguage();
        String[] resIds = null;
        // Matching is exact and case-sensitive; an ID not listed keeps resIds null and is still
        // passed on to updateScreenLabelLanguage.
        if ("QueryDialog".equals(screenId)) {
            resIds = new String[] { "continue", "stop", "mes" };
        } else if ("WarningDialog".equals(screenId)) {
            resIds = new String[] { "recoverError" };
        } else if ("ErrorDialog".equals(screenId)) {
            resIds = new String[] { "stop" };
        } else if ("Warn_EmptyProject".equals(screenId)
                || "Warn_EmptyProject_Popup".equals(screenId)) {
            resIds = new String[] { "recoverError" };
        } else if ("AuthErrorDialog".equals(screenId)) {
            resIds = new String[] { "cancel", "reEnter" };
        } else if ("CregResultDialog".equals(screenId)) {
            resIds = new String[] { "recoverError"};
        } else if ("BillingCodeAuthErrorDialog".equals(screenId)) {
            resIds = new String[] { "ok" };
        }
        // Resolves the chosen resource IDs for this screen in the app language.
        return ScreenUtils
                .updateScreenLabelLanguage(screenId, resIds, appLang);
    }

    /**
     * 全サンド画面情報を取得する.
     * @return 全サンド画面名(ダイアログ表示中の場合は先頭の元画面ID)
     */
    public static String getDownsideScreenId() {
        // Null when no modal or modeless screen is current.
        if (!DialogUtils.isOpenDialog()) {
            return null;
        }
        Object obj = ViewState.getInstance().getDialogScreen();
        // instanceof also returns false for null, so a missing or non-Screen entry gives null.
        if (obj instanceof Screen) {
            return ((Screen)obj).getScreenID();
        } else {
            return null;
        }
    }
    
    /**
     * Show pin input dialog.
     * @param dialogId ダイアログID
     * @return 生成したダイアログ
     */
    public static PinInputDialog showPinInputDialog(final String dialogId) {

        // Null is returned for an unknown ID and on any failure.
        PinInputDialog dialog = null;
        // ダイアログIDの整合チェック
        if (!"PinLoginDialog".equalsIgnoreCase(dialogId)
                && !"PinEditDialog".equalsIgnoreCase(dialogId)
                && !"PinDeviceDialog".equalsIgnoreCase(dialogId)) {
            // Matching ignores case, e.g. "pinlogindialog" passes; any other ID returns null
            // before any state changes.
            return dialog;
        }

        // screenDisabled is not set for pin dialogs.
        closeDialog();
        doDialogUIActionListener("onOpen");

        // Read after closeDialog has restored the pre-dialog screen, so the saved return screen is
        // never the dialog just closed.
        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // Built over the framework's parent window from the "PromptDialog" config, created,
            // shown, and then made the framework's current screen so that closeDialog later
            // disposes it.
            dialog = new PinInputDialog(parentWindow, config,
                    dialogId);
            // create screen.
            dialog.create();
            // 画面表示
            dialog.showGUI();
            // 今の画面を設定
            ScreenManager.getUIFramework().setCurrentScreen(dialog);
            StateLogUtil.getInstance().writeLog("SFM-E",
                    "PINInputDialog is displayed.", "DialogUtils", "showPinInputDialog");
        } catch (Throwable e) {
            // Any Throwable clears the saved return screen and fires "onClose" to pair with the
            // earlier "onOpen"; the caller gets null.
            dialog = null;
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            // ERR log
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Show pin error.
     * @param dialogId ダイアログID
     * @param error エラー情報
     */
    public static void showPinErrorDialog(final String dialogId,
            final Throwable error) {

        // ダイアログIDの整合チェック
        if (!"PinLoginErrorDialog".equalsIgnoreCase(dialogId)
                && !"PinEditErrorDialog".equalsIgnoreCase(dialogId)
                && !"PinDeviceErrorDialog".equalsIgnoreCase(dialogId)) {
            // Matching ignores case and accepts only the three error IDs; any other ID returns
            // before closeDialog.
            return;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // The error is handed to the dialog's constructor; the dialog becomes current only
            // after it is shown.
            PinErrorDialog dialog = new PinErrorDialog(parentWindow, config,
                    dialogId, error);
            dialog.create();
            dialog.showGUI();

            ScreenManager.getUIFramework().setCurrentScreen(dialog);
            StateLogUtil.getInstance().writeLog("SFM-E",
                    "PINErrorDialog is displayed.", "DialogUtils", "showPinErrorDialog");
        } catch (Throwable e) {
            // A failure clears the saved return screen and sends "onClose"; nothing is returned to
            // the caller.
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            e.printStackTrace();
        }
    }

    /**
     * Show secondary pin login dialog.
     * @param dialogId ダイアログID
     * @param targetScreenId 遷移先の画面ID
     * @return 生成したダイアログ
     */
    public static SecondaryPinLoginDialog showSecondaryPinLoginDialog(final String dialogId, final String targetScreenId) {

        SecondaryPinLoginDialog dialog = null;
        // ダイアログIDの整合チェック
        if (!"SecondaryPinLoginDialog".equalsIgnoreCase(dialogId)) {
            // Only this one ID is accepted, ignoring case; other IDs return null with no state
            // change.
            return dialog;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // targetScreenId is passed through unchanged to the dialog's constructor.
            dialog = new SecondaryPinLoginDialog(parentWindow, config,
                    dialogId, targetScreenId);
            // create screen.
            dialog.create();
            // 画面表示
            dialog.showGUI();
            // 今の画面を設定
            ScreenManager.getUIFramework().setCurrentScreen(dialog);

            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SecondaryPinLoginDialog is displayed.", "DialogUtils", "showSecondaryPinLoginDialog");
        } catch (Throwable e) {
            // On failure the return value is null, the saved screen is cleared and "onClose" is
            // sent.
            dialog = null;
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            // ERR log
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Show secondary pin login error.
     * @param dialogId ダイアログID
     * @param backScreenId 前進の画面ID
     * @param error エラー情報
     */
    public static void showSecondaryPinLoginErrorDialog(final String dialogId,
            final String backScreenId,
            final Throwable error) {
        // ダイアログIDの整合チェック
        if (!"SecondaryPinLoginErrorDialog".equalsIgnoreCase(dialogId)) {
            // Only this one ID is accepted, ignoring case.
            return;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // backScreenId and the error go to the dialog's constructor unchanged.
            SecondaryPinLoginErrorDialog dialog = new SecondaryPinLoginErrorDialog(parentWindow, config,
                    dialogId, backScreenId, error);
            dialog.create();
            dialog.showGUI();

            ScreenManager.getUIFramework().setCurrentScreen(dialog);
            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SecondaryPinLoginErrorDialog is displayed.", "DialogUtils", "showSecondaryPinLoginErrorDialog");
        } catch (Throwable e) {
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            e.printStackTrace();
        }

    }

    /**
     * Show secondary pin register dialog.
     * @param dialogId ダイアログID
     * @return 生成したダイアログ
     */
    public static SecondaryPinRegisterDialog showSecondaryPinRegisterDialog(final String dialogId) {

        SecondaryPinRegisterDialog dialog = null;
        // ダイアログIDの整合チェック
        if (!"SecondaryPinRegisterDialog".equalsIgnoreCase(dialogId)) {
            // Only this one ID is accepted, ignoring case; others return null.
            return dialog;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // Follows the same create, show, set-current order as the other pin dialogs.
            dialog = new SecondaryPinRegisterDialog(parentWindow, config,
                    dialogId);
            // create screen.
            dialog.create();
            // 画面表示
            dialog.showGUI();
            // 今の画面を設定
            ScreenManager.getUIFramework().setCurrentScreen(dialog);

            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SecondaryPinRgisterDialog is displayed.", "DialogUtils", "showSecondaryPinRegisterDialog");
        } catch (Throwable e) {
            dialog = null;
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            // ERR log
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Show secondary pin register error.
     * @param dialogId ダイアログID
     * @param error エラー情報
     */
    public static void showSecondaryPinRegisterErrorDialog(final String dialogId,
            final Throwable error) {

        // ダイアログIDの整合チェック
        if (!"SecondaryPinRegistErrorDialog".equalsIgnoreCase(dialogId)) {
            // Only the ID as spelled here is accepted, ignoring case.
            return;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // The error is handed to the dialog's constructor; the dialog becomes current after it
            // is shown.
            SecondaryPinRegisterErrorDialog dialog = new SecondaryPinRegisterErrorDialog(parentWindow, config,
                    dialogId, error);
            dialog.create();
            dialog.showGUI();

            ScreenManager.getUIFramework().setCurrentScreen(dialog);
            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SecondaryPinLoginErrorDialog is displayed.", "DialogUtils", "showSecondaryPinLoginErrorDialog");
        } catch (Throwable e) {
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            e.printStackTrace();
        }
    }

    /**
     * Show secondary pin edit dialog.
     * @param dialogId ダイアログID
     * @return 生成したダイアログ
     */
    public static SecondaryPinEditDialog showSecondaryPinEditDialog(final String dialogId) {

        SecondaryPinEditDialog dialog = null;
        // ダイアログIDの整合チェック
        if (!"SecondaryPinEditDialog".equalsIgnoreCase(dialogId)) {
            // Only this one ID is accepted, ignoring case; others return null.
            return dialog;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // Follows the same create, show, set-current order; any Throwable sets the result to
            // null.
            dialog = new SecondaryPinEditDialog(parentWindow, config,
                    dialogId);
            // create screen.
            dialog.create();
            // 画面表示
            dialog.showGUI();
            // 今の画面を設定
            ScreenManager.getUIFramework().setCurrentScreen(dialog);

            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SecondaryPinEditDialog is displayed.", "DialogUtils", "showSecondaryPinEditDialog");
        } catch (Throwable e) {
            dialog = null;
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            // ERR log
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Show secondary pin edit error.
     * @param dialogId ダイアログID
     * @param error エラー情報
     */
    public static void showSecondaryPinEditErrorDialog(final String dialogId,
            final Throwable error) {
        // ダイアログIDの整合チェック
        if (!"SecondaryPinEditErrorDialog".equalsIgnoreCase(dialogId)) {
            // Only this one ID is accepted, ignoring case.
            return;
        }

        closeDialog();
        doDialogUIActionListener("onOpen");

        Screen currentScreen = ScreenManager.getUIFramework()
                .getCurrentScreen();
        // キャンセルイベントでコールバックする画面を保持する(ナビゲーションを無視して遷移させるため)
        ViewState.getInstance().setDialogScreen(currentScreen);

        final Window parentWindow = ScreenManager.getUIFramework()
                .getParentWindow();
        final String config = getDialogConfigPath("PromptDialog");

        try {
            // The error is handed to the dialog's constructor; on failure the saved screen is
            // cleared and "onClose" is sent.
            SecondaryPinEditErrorDialog dialog = new SecondaryPinEditErrorDialog(parentWindow, config,
                    dialogId, error);
            dialog.create();
            dialog.showGUI();

            ScreenManager.getUIFramework().setCurrentScreen(dialog);
            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SecondaryPinEditErrorDialog is displayed.", "DialogUtils", "showSecondaryPinLoginErrorDialog");
        } catch (Throwable e) {
            ViewState.getInstance().clearDialogScreen();
            doDialogUIActionListener("onClose");
            e.printStackTrace();
        }

    }
}
// vim: tabstop=4 expandtab shiftwidth=4 softtabstop=4
