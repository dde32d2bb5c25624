/*
 * Decides and carries out screen transitions when a change-screen event arrives, routing on the
 * direction, destination and screen ID found in the event map. doAction branches by the source
 * area (profile, project, user info, and on RIS the auth screen). handleJobLogSelection,
 * handleProjectScreenChange and loginProject run SSO login, project access checks and project
 * login before the target screen is resolved. changeScreen is the common exit: it caches the
 * outgoing screen or saves its state, evicts the least-shown cached screen when the cache
 * overflows, then shows a cached screen or loads screen XML. State is shared through the ViewState
 * singleton (current project infos, temp data such as switchScreenId and
 * currentScreenActionStatus, screen stacks) and the static configCallerScreenId, so doAction must
 * store the project infos before the helpers read them.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.utils.SubjectChecker;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.ProfileProperty;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.XgSdipAppConsts;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.AuthException;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlUtils;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.util.sso.DelegationConfiguration;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * 画面遷移に関するUIActionHandler.
 */
public class ScreenChangeHandler implements UIActionHandler {

    /** 設定画面を呼び出した画面のID */
    private static String configCallerScreenId = null;

    /**
     * 処理中ダイアログを表示して、プロジェクト選択画面へ切り替える.
     *
     * @param dest
     *          遷移元画面
     * @throws UIActionException
     *          画面切替エラー時
     */
    private static void showSwitchDialogAndChangeToProject(String dest) throws UIActionException {
        // Default prompt resource key. The second key replaces it only when the device is not RIS
        // and the call comes from the project screen, which the inline comment marks as a profile
        // switch. The chosen key is then resolved in the application language.
        String promptKey = "SDiP_LCD_B345";
        if (!XgAppUtil.isRIS()
                && "ProjectScreen".equals(dest)) {
            // プロファイル切替
            promptKey = "SDiP_LCD_B375";
        }
        String strMsg = XgAppUtil.getStringFromResourceIDStr(promptKey, XgSDiPApplication.getAppInforMgr().getAppLanguage());
        DialogUtils.showProcessingDialog(strMsg);
        try {
            // Holds the processing dialog on screen for 1.5 seconds before switching. An interrupt
            // only shortens the wait and is swallowed, so the switch still takes place.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            // Nothing for need
        }

        try {
            // The finally block closes the dialog even when ProjectSelector.changeScreen throws,
            // so a failed switch does not leave the processing dialog showing. The exception still
            // reaches the caller of doAction.
            ProjectSelector.changeScreen(true);
        } finally {
            // 処理が終了したのでダイアログを閉じる
            DialogUtils.closeProcessingDialog();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult doAction(String screenID,
            String componentID, String action, Document screenData,
            Map eventData) throws UIActionException, ACLException {

        // Three event values drive all routing. The direction names the area the event came from
        // (ProfileScreen, ProjectScreen, UserInfo, AuthScreen). The destination names the target.
        // The screen ID is a concrete target that is only used for service screens. A missing key
        // gives null, which matches no branch and falls through to the final caching step.
        String dest = (String) eventData.get("changeScreen_direction");
        String nextScreen = (String) eventData.get("changeScreen_destnation");
        String destinationID = (String) eventData.get("changeScreen_screenId");
        // nextScreenID starts as the requested destination and is overwritten by whichever branch
        // decides the real target. Its final value is cached as switchScreenId at the end of
        // doAction. Every return in doAction is null, so callers learn the outcome only through
        // ViewState temp data.
        String nextScreenID = nextScreen;

        if (XgAppUtil.isRIS()) {
            // プロジェクト選択画面が未Createの場合、プロジェクトリストを反映させるため、再度Create処理を呼び出す。
            if ("ProfileScreen".equals(dest)
                    && "ProjectSelector".equals(nextScreen)
                    && !ProjectSelector.isCached()) {
                // RIS-only early exit. When the project selector has not been cached yet, it is
                // rebuilt with the flag so the project list is reflected, switchScreenId is set,
                // and the rest of the routing is skipped. The start key status is turned off
                // before the screen is created.
                XgAppUtil.setStartKeyStatus(false);
                ProjectSelector.createScreen(true);
                ViewState.getInstance().cacheTempData("switchScreenId", nextScreenID);
                return null;
            }

            // 認証画面からの画面遷移の場合
            if ("AuthScreen".equals(dest)) {
                // For an event from the auth screen, the language selector request is delegated to
                // its own handler. Any other destination recreates the auth screen. Both paths
                // return before the distribution-mode check.
                if ("LanguageSelector".equals(nextScreen)) {
                    LanguageSelectScreenHandler lssHandler = new LanguageSelectScreenHandler();
                    // The event map is passed as null, so the language handler works only from the
                    // screen ID, component, action and screen data.
                    lssHandler.doAction(screenID, componentID, action, screenData, null);
                    StateLogUtil.getInstance().writeLog("SFM-E", "LanguageSelecter is displayed.",
                            "ScreenChangeHandler", "doAction");
                } else {
                    // Sets the temp status to currentScreenDestory before the new screen is
                    // created. changeScreen writes the same key with currentScreenDispose when it
                    // keeps the outgoing screen in the cache instead.
                    ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDestory");
                    AuthScreen.createScreen();
                }
                return null;
            }
        }

        // 配信モード
        String projModel = XgAppUtil.getProjectDistMode();
        // サーバーモード場合、且つProfileは更新された場合
        if (!XgSdipAppConsts.PropertyValue.MODE_EMBEDDED.equalsIgnoreCase(projModel)
                && XgAppUtil.isProfileUpdated()) {
            // プロファイル切り替えダイアログを表示してプロジェクト選択画面へ切り替える
            showSwitchDialogAndChangeToProject(dest);
            // In a non-embedded distribution mode with an updated profile, any requested
            // destination is replaced by the project selector after the switch dialog, and the
            // rest of the routing is skipped.
            nextScreenID = "ProjectSelector";

            ViewState.getInstance().cacheTempData("switchScreenId", nextScreenID);
            // 再ログインするため、認証画面の更新作業を追加する
            if ("Authentication".equals(nextScreenID)) {
                ScreenUtils.updateCache4Authentication();
                ScreenUtils.setLoginBtnStatus(nextScreenID, null);
            }
            return null;
        }

        // プロジェクト選択した時、プロジェクト処理を行う
        if ("ProjectSelector".equals(screenID)) {
            // プロジェクトID,グループID取得
            Document pjSelectScreen = screenData;
            // Project and group IDs are read from the submitted screen XML, and either may be
            // null. When the project ID is null, an empty map is still stored below, which
            // replaces any previously selected project infos.
            String projectId = XmlUtils.analyzeSceenData(screenData, "project", "id");
            String groupId = XmlUtils.analyzeSceenData(pjSelectScreen, "group", "id");
            // Capacity 5 matches the at most five keys put below: ProjectId, GroupId, isAuth,
            // itemId and ProjectDistMode.
            Map<String, Object> projInfos = new HashMap<String, Object>(5);

            if (null != projectId) {
                projInfos.put("ProjectId", projectId);
                projInfos.put("GroupId", groupId);

                // プロジェクトアイテム情報取得
                Map<String, Object> itemInfos = null;
                try {
                    // Component data for the project item supplies the authentication flag, the
                    // item ID and the mode. A UIFrameworkException leaves itemInfos null, so the
                    // stored infos then hold only the two IDs and no error is raised.
                    itemInfos = ScreenManager.getUIFramework().getComponentData(projectId);
                } catch (UIFrameworkException e) {
                    // 取得できない場合もエラーにしない
                }

                // プロジェクトセッティング情報取得
                if (null != itemInfos) {
                    // isProjectAuthRequired compares isAuth with the string "true", and
                    // getProjectAuthFile requires itemId. If these keys are absent, authentication
                    // counts as not required and loading the auth file throws LOAD_PROJECT_FAIL.
                    projInfos.put("isAuth", itemInfos.get("isAuth"));
                    projInfos.put("itemId", itemInfos.get("itemId"));

                    // The component's "mode" value is stored under a different key name,
                    // ProjectDistMode.
                    projInfos.put("ProjectDistMode", itemInfos.get("mode"));
                }
            }

            // 現在処理しているプロジェクト情報をメモリ保存
            ViewState.getInstance().setCurrentProjInfos(projInfos);
        }

        // userData is never assigned in doAction, so every changeScreen call made directly from
        // here passes no parameter map to the new screen.
        Map<String, Object> userData = null;

        // The start key status is turned off for every path that reaches this point, before the
        // routing below.
        XgAppUtil.setStartKeyStatus(false);
        // アプリの機能と状態から、画面遷移先を判定する
        if ("ProfileScreen".equals(dest)) {
            // プロファイル画面から
            if ("ProjectSelector".equals(nextScreen)) { // プロジェクト選択画面へ

                // ProjectSelector UI作成
                ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDestory");
                // Uses the no-argument createScreen, unlike the RIS early path above, which passes
                // true when the selector was not yet cached.
                ProjectSelector.createScreen();

                if (!XgAppUtil.isRIS()) {
                    // トライアルライセンスの有無判断及びダイアログを表示
                    if (TrialLicenceInfo.isTrial()) {
                        // On non-RIS devices with a trial licence, the GUI is shown first and the
                        // trial dialog is created after it.
                        ScreenManager.getUIFramework().showGUI();
                        DialogUtils.createTrialDialog();
                    }
                }

            } else if ("JobLog".equals(nextScreen)) { // ジョブログ画面へ

                // handleJobLogSelection returns ProjectSelector when the job log toggle was
                // clicked, Authentication when project login is needed, or otherwise JobLog. That
                // value becomes the switchScreenId cached below.
                nextScreenID = handleJobLogSelection(screenID, componentID, action, screenData);

            } else if ("LanguageSelector".equals(nextScreen)) {

                LanguageSelectScreenHandler lssHandler = new LanguageSelectScreenHandler();
                // Same delegation as on the RIS auth-screen path, but it is logged with a
                // different log category.
                lssHandler.doAction(screenID, componentID, action, screenData, null);
                StateLogUtil.getInstance().writeLog("XG-SD", "LanguageSelecter is displayed.",
                        "ScreenChangeHandler", "doAction");

            }

        } else if ("ProjectScreen".equals(dest)) { // プロジェクト画面からの場合

            // When the application reports an enforced logout, any project-screen event goes back
            // to the project selector through the switch dialog instead of the requested screen.
            if (XgSDiPApplication.getAppInforMgr().isEnforcedLogout()) {
                showSwitchDialogAndChangeToProject(dest);
                nextScreenID = "ProjectSelector";
            } else {
                // Records which screen opened Configuration so that leaving Configuration can
                // return to it. Scan preview is excluded and is not recorded as the caller.
                if ("Configuration".equals(nextScreen)
                        && !ScanPreview.SCREEN_ID.equals(screenID)) {
                    // The field is static, so the recorded caller is shared by all handler
                    // instances and persists between events until the next Configuration request
                    // overwrites it.
                    ScreenChangeHandler.configCallerScreenId = screenID;
                }
                // Service screens save the current screen's project setting and then switch to
                // destinationID, the concrete screen ID from the event, rather than to the generic
                // destination name.
                if ("Service".equals(nextScreen)
                        || "ServiceOption".equals(nextScreen)
                        || "ServiceDetail".equals(nextScreen)) {
                    ViewState.getInstance().updateProjectSetting(screenID, screenData);
                    changeScreen(screenID, screenData, destinationID, userData);
                } else if (ScreenUtils.isValidProject(nextScreen)) {
                    if ("ProjectTop".equals(nextScreen)) {
                        // プロジェクト選択後の処理を行う
                        try {
                            // ProjectTop triggers project login and resolves the real landing
                            // screen. The returned ID replaces nextScreenID.
                            nextScreenID = handleProjectScreenChange(
                                    screenID, nextScreenID, componentID, action, screenData);
                        } catch (UIActionException e) {
                            // エラー時に遷移キャシュをクリアする
                            ViewState.getInstance().clearCurrentProjInfos();
                            // Clearing the project infos before rethrowing means a failed project
                            // entry leaves no stale selection for later getScreenXmlPath or
                            // isProjectAuthRequired calls.
                            throw e;
                        }
                    } else {
                        ViewState.getInstance().updateProjectSetting(screenID, screenData);
                        // When the current screen is Configuration, the target becomes the
                        // recorded caller. For example, ScanSettings opening Configuration and
                        // then leaving it returns to ScanSettings instead of the destination named
                        // in the event.
                        String changeScreenID = nextScreen;
                        if ("Configuration".equals(screenID)) {
                            changeScreenID = ScreenChangeHandler.configCallerScreenId;
                        }
                        changeScreen(screenID, screenData, changeScreenID, userData);
                    }
                }
            }
        } else if ("UserInfo".equals(dest)) {
            // The user-info path only opens the language register screen and returns without
            // caching switchScreenId.
            if ("LanguageRegister".equals(nextScreen)) {
                LanguageRegisterScreenHandler lrsHandler = new LanguageRegisterScreenHandler();
                lrsHandler.doAction(screenID, componentID, action, screenData, null);
            }
            return null;
        }

        // The decided target is published as temp data so code outside this method can read where
        // the transition went.
        ViewState.getInstance().cacheTempData("switchScreenId", nextScreenID);

        // 再ログインするため、認証画面の更新作業を追加する
        if ("Authentication".equals(nextScreenID)) {
            // Before re-login, the authentication screen cache and the login button state are
            // refreshed for the target.
            ScreenUtils.updateCache4Authentication();
            ScreenUtils.setLoginBtnStatus(nextScreenID, null);
        }
        return null;
    }

    /**
     * ジョブログ画面表示処理.
     *
     * @param screenID
     *          画面ID
     * @param componentID
     *          コンポネントID
     * @param action
     *          アクション名
     * @param screenData
     *          操作画面情報
     * @return 遷移先画面ID
     * @throws UIActionException
     *          装置側のエラー時発生
     */
    private String handleJobLogSelection(String screenID, String componentID,
            String action, Document screenData)
            throws UIActionException {
        // Default result, returned when the job log screen is actually shown. The auth path below
        // can change it to Authentication.
        String nextScreenId = "JobLog";

        // ジョブログ設定を読み込み
        Map<String, String> jobLogInfoMap = ViewState.getInstance().getJobLogInfo();
        // The job log info map is created lazily and stored in ViewState, so later calls share it.
        // An existing map keeps its settings and only loses the "log" entry.
        if (jobLogInfoMap == null) {
            jobLogInfoMap = new HashMap<String, String>();
            ViewState.getInstance().setJobLogInfo(jobLogInfoMap);
        } else {
            // ジョブログリストのオブジェクトを解放
            jobLogInfoMap.remove("log");
        }

        // Both job log values come from the current profile properties on each call, not from the
        // cached map.
        ProfileProperty profileProps = XgSDiPApplication.getAppInforMgr().getProfileProps();
        String jobLogMode = profileProps.getJobLogMode();
        String jobLogMaskMode = profileProps.getJobLogMaskMode();
        boolean authFlag = false;
        // Only mode "1" enables the toggle and authentication handling. Any other mode goes
        // straight to building and showing the job log screen.
        if ("1".equals(jobLogMode)) {
            // プロジェクト選択画面でジョブログボタンがクリックされた時
            if ("onClick".equals(action)
                    && "ProjectSelector".equals(screenID)) {
                // Defaults to false, so if reading the component fails, the finally block still
                // restores the status message to the screen's original resource.
                boolean selected = false;

                try {
                    // 画面情報取得
                    String selectedValue =
                            ScreenManager.getUIFramework().getComponentInfo(componentID, UIFrameworkConstants.UIPARTS_ATTR_SELECTED);
                    // Boolean.valueOf gives true only for "true" in any case, and false for null
                    // or any other text.
                    selected = Boolean.valueOf(selectedValue);
                    if (selected) {
                        // Selecting the toggle copies the profile's mode and mask mode into the
                        // shared map. Deselecting removes both keys, so the map reflects the
                        // current toggle state.
                        jobLogInfoMap.put(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MODE, jobLogMode);
                        jobLogInfoMap.put(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MASK_MODE, jobLogMaskMode);
                    } else {
                        jobLogInfoMap.remove(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MODE);
                        jobLogInfoMap.remove(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MASK_MODE);
                    }
                    if (XgAppUtil.isRIS()) {
                        // On RIS the current screen is force-initialized and its top window
                        // repainted, so the toggle change is redrawn at once.
                        ScreenManager.getUIFramework().getCurrentScreen().getScreenContext().getInitializer().doForceInitialize();
                        UIParts topWindow = (UIParts) ScreenManager.getUIFramework().getCurrentScreen().getTopWindow();
                        topWindow.repaint();
                    }
                } catch (Exception e) {
                    // Any failure in this block, including the repaint, is reported as an
                    // unexpected-exception UIActionException after the finally block has updated
                    // the status message.
                    throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION);
                } finally {
                    // 選択状態で表示文字列を変更する
                    updateStatusMessage(screenID, screenData, selected);
                }
                // プロジェクト選択画面に留まる
                return "ProjectSelector";

            // プロジェクト選択画面でジョブログボタンが選択された時
            } else if ("onSelect".equals(action)
                    && "ProjectSelector".equals(screenID)) {
                // プロジェクトIDを取得
                Map<String, Object> currentProjInfos = ViewState.getInstance().getCurrentProjInfos();
                // The project ID comes from the infos that doAction stored when the project
                // selector event arrived.
                String projectId = (String) currentProjInfos.get("ProjectId");
                // ユーザー名
                String userName = null;

                // The locale of the current language is passed to the SSO login.
                Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
                String locale = language.getLocale();

                Map<String, Object> userInfo = null;
                // Authentication is only attempted when the current project infos mark the project
                // with isAuth "true".
                if (isProjectAuthRequired(screenID)) {
                    nextScreenId = "Authentication";

                    // 認証設定
                    Map<String, String> itemProps = null;
                    try {
                        // An SSA failure is ignored. authSettingXml then stays null and is passed
                        // as null to the SSO login.
                        itemProps = SsaAdapter.getInstance().getItemProps(projectId, SSAConstants.DIST_ITEM_TYPE_PROJECT);
                    } catch (SSAException ex) {
                        // ignore
                    }
                    String authSettingXml = null;
                    if (null != itemProps) {
                        // 認証設定を取得する
                        authSettingXml = itemProps.get(SSAConstants.DIST_PROJECT_PROP_ID_AUTH_SETTING);
                    }

                    // SSOログインを行う
                    Subject loginSubject = null;
                    try {
                        // Both SSA and authentication exceptions count as a failed SSO login
                        // rather than as errors.
                        loginSubject = LoginManager.getInstance().loginWithSSO(authSettingXml, locale);
                    } catch (SSAException ex) {
                        loginSubject = null;
                    } catch (AuthException ex) {
                        loginSubject = null;
                    }
                    // SSOログインの成否によって処理を行う
                    boolean isAccessibleProject = false;
                    // Login succeeds only with both a subject and ACL access. A subject that fails
                    // the access check is logged out again, so no session stays active for a
                    // project the user cannot open.
                    if (null != loginSubject) {
                        // プロジェクトへのアクセス可否チェックを行う
                        isAccessibleProject = isAccessibleProject(loginSubject, projectId);
                        // 認証処理
                        if (!isAccessibleProject) {
                            // ログアウト
                            LoginManager.getInstance().logout();
                        }
                    }
                    if (null != loginSubject && isAccessibleProject) {
                        authFlag = true;
                    } else {
                        // SSO失敗時は入力画面へ
                        userName = LoginManager.getInstance().getSsoUserName();
                        if (userName != null) {
                            userInfo = createSsoFailureUserInfo(userName);
                        }
                    }

                    // On failure the authentication screen is shown and returned at once, and the
                    // job log screen is not built.
                    if (!authFlag) {
                        // 画面遷移処理
                        nextScreenId = "Authentication";
                        changeScreen(screenID, screenData, nextScreenId, userInfo);
                        return nextScreenId;
                    }
                }
            }
        }

        // ジョブログ画面を表示する
        String contextPath = XgSDiPApplication.getAppInforMgr().getAppConfigPath();
        // Builds the job log XML path from the config path, an optional display size and an
        // optional multibyte suffix. For example, with config path /cfg, stretch on, display size
        // D and a multibyte language, the path is /cfg/JobLog_D_MBL.xml.
        Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        // ジョブログ画面XMLのパスを作成する。存在しない場合は画面サイズなしのファイル名を使用する
        StringBuffer sbJobLogPath = new StringBuffer(contextPath)
        .append("/JobLog");
        if (XgAppUtil.isStretchOn()) {
            sbJobLogPath.append("_").append(DeviceInfo.getInstance().getDisplaySize());
        }
        if (language.isMultibyte()) {
            sbJobLogPath.append("_MBL");
        }
        sbJobLogPath.append(".xml");
        File jobLogFile = new File(sbJobLogPath.toString());

        // If that file is missing, the display-size part is removed. For example,
        // /cfg/JobLog_D_MBL.xml becomes /cfg/JobLog_MBL.xml, and the result is used without a
        // second existence check.
        if (!jobLogFile.exists()) {
            sbJobLogPath = new StringBuffer(StringUtils.replace(sbJobLogPath.toString(), "_" + DeviceInfo.getInstance().getDisplaySize(), ""));
        }

        // 画面破棄ステータスをセット
        ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDestory");
        // Labels for the listed job log parts are filled in the application language, and the
        // screen is then changed with no saved state.
        try {
            String appLanguage = XgSDiPApplication.getAppInforMgr().getAppLanguage();
            // コンポネントに多言語テキストをセット
            Map<String, Object> screenData4Lang = ScreenUtils.updateScreenLabelLanguage(
                    "JobLog", new String[]{"title", "button", "dateTime", "documentName", "page",
                        "projectName", "status", "userName", "JOB_LOG_PART_ID"}, appLanguage);
            UIFrameworkAdapter.changeScreen(sbJobLogPath.toString(), "JobLog", "normal", null, screenData4Lang);
        } catch (Exception ex) {
            // Any failure while preparing or switching is reported as GET_JOG_LOG_FAIL and keeps
            // the original exception as its cause.
            throw new UIActionException(ExceptionType.GET_JOG_LOG_FAIL, ex.getMessage(), ex);
        }

        return nextScreenId;
    }

    /**
     * ステータスメッセージを変更して、ユーザへメッセージを通知する。
     *
     * @param screenID
     *          画面ID
     * @param screenData
     *          操作画面情報
     * @param isProcessing
     *          ジョブログボタンが選択されているか
     */
    private static void updateStatusMessage(String screenID, Document screenData, boolean isProcessing) {
        // The project selector stays on screen after a toggle, so the action status is reset to
        // normal instead of a destroy or dispose state.
        ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenNormal");

        String appLanguage = XgSDiPApplication.getAppInforMgr().getAppLanguage();

        // ステータスメッセージのパーツIDを取得する
        String messageID = ScreenUtils.getHandlingPartID("statusMessage", screenData);

        // ステータスメッセージを更新する
        String statusMsgResId = null;
        // While selected, a fixed resource is shown. When deselected, the part's original resource
        // for this screen is restored.
        if (isProcessing) {
            statusMsgResId = "SDiP_LCD_B330";
        } else {
            statusMsgResId = ScreenUtils.getHandlingPartIDOrgResourceID(screenID);
        }
        ScreenUtils.updateHandlingPartIDInfo(messageID, statusMsgResId, appLanguage);
    }

    /**
     * プロジェクトに認証されるかチェック.
     *
     * @param screenID
     *          画面ID
     * @return true：認証必要
     *         false：認証不要
     */
    private static boolean isProjectAuthRequired(String screenID) {
        // Only the project selector and the password confirmation screen can require
        // authentication. Any other screen ID gives false without reading the project infos.
        boolean isRequired = false;
        if ("ProjectSelector".equals(screenID)
                || "PwdConfirm".equals(screenID)) {
            // Assumes the current project infos map is set. isAuth must be exactly the string
            // "true"; a missing value or any other text means no authentication.
            Map<String, Object> projInfos = ViewState.getInstance().getCurrentProjInfos();
            if ("true".equals((String) projInfos.get("isAuth"))) {
                isRequired = true;
            }
        }
        return isRequired;
    }

    /**
     * プロジェクト変更後の遷移する画面を解決する.
     *
     * @return 選択されるサービス画面ID
     * @throws UIActionException 例外メッセージ
     */
    private String resolveServiceScreenId() throws UIActionException {
        // 当該プロジェクトに含まれる「サービス」を判断する
        String nextScreenID = "ServiceHome";

        // 単一サービスの場合直接に表示する
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> screenProps = (Map<String, Map<String, String>>) ViewState.getInstance().getCachedData("screen-props");

        // screen-props maps screen IDs to property maps that hold at least name, id and index.
        // With no props, the default ServiceHome is returned.
        if (null != screenProps && screenProps.size() >= 1) {
            // Checked in this order, so a Metadata screen is preferred over ServiceHome. If
            // neither key exists, the default ServiceHome stays and the counting below still runs.
            String[] ckServices = new String[]{"Metadata", "ServiceHome"};
            for (int serviceIndex = 0; serviceIndex < ckServices.length; serviceIndex++) {
                if (screenProps.containsKey(ckServices[serviceIndex])) {
                    nextScreenID = ckServices[serviceIndex];
                    break;
                }
            }
            // Counts entries named Service and ServiceDetail to find a single service. For
            // example, two Service entries give ServiceHome, while one Service and one
            // ServiceDetail give the Service entry's id.
            if ("ServiceHome".equals(nextScreenID)) {
                int serviceCount = 0;
                int serviceDetailCount = 0;
                Collection<Map<String, String>> serviceProps = screenProps.values();
                for (Map<String, String> serProps : serviceProps) {
                    if ("Service".equals(serProps.get("name"))) {
                        serviceCount++;
                        // Returns early as soon as a second entry of the same kind appears,
                        // because the home screen is then needed to choose between them.
                        if (serviceCount > 1) {
                            return "ServiceHome";
                        }
                    } else if ("ServiceDetail".equals(serProps.get("name"))) {
                        serviceDetailCount++;
                        if (serviceDetailCount > 1) {
                            return "ServiceHome";
                        }
                    }
                }
                // A single Service wins over a single ServiceDetail. If neither count is exactly
                // one, ServiceHome is kept.
                if (serviceCount == 1) {
                    nextScreenID = findIdByField(screenProps, "name", "Service");
                } else if (serviceDetailCount == 1) {
                    nextScreenID = findIdByField(screenProps, "name", "ServiceDetail");
                }
            }
        }
        return nextScreenID;
    }

    /**
     * Returns the "id" entry of the first inner Map whose given field equals the value.
     *
     * @param map
     *            the external Map with type Map<String, Map<String, String>>.
     * @param fieldName
     *            the key of internal Map.
     * @param value
     *            the value of internal Map.
     * @return the "id" of the matching internal Map, or null if none matches.
     */
    private static String findIdByField(Map<String, Map<String, String>> map, String fieldName, String value) {
        // Returns the id of the first match in the outer map's iteration order, so with several
        // matches the result depends on that order. Callers here pass it only after counting
        // exactly one match. The value argument must not be null.
        Collection<Map<String, String>> groups = map.values();
        for (Map<String, String> group : groups) {
            if (value.equals(group.get(fieldName))) {
                return group.get("id");
            }
        }
        return null;
    }

    /**
     * アクション実施後、画面切換するメソッド.
     *
     * @param currentScreenID
     *            現画面ID
     * @param currentScreenData
     *            現画面データ
     * @param changeScreenID
     *            切換させる画面ID
     * @param paramData
     *            画面に渡すパラメータ
     * @throws UIActionException 変更エラー対応
     */
    private void changeScreen(String currentScreenID, Document currentScreenData,
            String changeScreenID, Map<String, Object> paramData) throws UIActionException {

        // 画面データをスタックに保存
        ScreenUtils.saveScreenDataStatck(currentScreenID, currentScreenData);

        // ServiceDetailWindowスクリーン情報をクリアする
        if (ScreenUtils.isServiceDetailWindow(currentScreenID)) {
            // Leaving a service detail window discards its confirmation text before any caching
            // happens.
            ViewState.getInstance().clearConfirmText();
        }

        // The cache size is read once here for the final destroy check. Its values mean: a
        // positive number is a bounded cache, 0 means no caching but the screen state is saved,
        // and -1 means unlimited caching.
        boolean isCachable = ScreenUtils.isScreenAbleToCache(currentScreenID);
        long screenCacheSize = ScreenUtils.getScreenCacheSize();
        // Caching only happens when the current screen may be cached and both screen IDs are
        // non-blank. Otherwise the outgoing screen is left to the destroy status set below.
        if (isCachable && !StringUtils.isBlank(currentScreenID)
                && !StringUtils.isBlank(changeScreenID)) {
            // Cache処理
            Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
            long cacheSize = ScreenUtils.getScreenCacheSize();

            List<Screen> screenArr = ViewState.getInstance().getScreenStack();
            Screen willDestroyScreen = null;
            // The size before any change. Together with the size after changes, it decides whether
            // a screen was removed and must be destroyed.
            int originScrArrySize = screenArr.size();
            // Bounded cache: the current screen is added only if no screen with the same ID is
            // already stacked, and its status is marked as disposed rather than destroyed.
            if (cacheSize > 0) {
                // 既にキャッシュに存在する場合キャッシュに追加しない
                boolean isExist = false;
                List<Screen> scnList = ViewState.getInstance().getScreenStack();
                for (int chkIndex = 0; chkIndex < scnList.size(); chkIndex++) {
                    Screen scnInfo = scnList.get(chkIndex);
                    if (scnInfo.getScreenID().equals(currentScreen.getScreenID())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    screenArr.add(currentScreen);
                }
                ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDispose");

                // On overflow, the screen with the fewest show counts is evicted, and ties keep
                // the earliest in the stack. For example, with cache size 2 and stack A(5), B(1),
                // adding C(3) gives size 3, so B's state is saved, B is removed and later
                // destroyed.
                if (screenArr.size() > cacheSize) {
                    // Recorded after the add, so the later comparison sees a shrink only if the
                    // eviction really removed a screen.
                    originScrArrySize = screenArr.size();

                    // 表示回数が最も少ない画面を破棄対象にする
                    willDestroyScreen = screenArr.get(0);
                    long showTimes = willDestroyScreen.getShowTimes();
                    for (int i = 1; i < screenArr.size(); i++) {
                        Screen s = screenArr.get(i);
                        long c = s.getShowTimes();
                        if (c < showTimes) {
                            showTimes = c;
                            willDestroyScreen = s;
                        }
                    }

                    // 次に表示させる画面はそのままキャッシュに維持させる
                    if (!changeScreenID.equals(willDestroyScreen.getScreenID())) {
                        // 画面状態を取得する
                        Map<String, String> scnState = ScreenManager.getUIFramework().getScreenState(willDestroyScreen);
                        // 画面StateをViewStateまたは、ファイルへ保存
                        saveScreenState(scnState, willDestroyScreen.getScreenID());
                        screenArr.remove(willDestroyScreen);
                    }
                }
            } else if (cacheSize == 0) {
                // 画面状態を取得する
                Map<String, String> scnState = ScreenManager.getUIFramework().getScreenState(currentScreen);
                // 画面StateをViewStateまたは、ファイルへ保存
                saveScreenState(scnState, currentScreen.getScreenID());
            } else if (cacheSize == -1) { // 永久キャッシュ
                // Unlimited cache: the screen is always appended. The list grows, so the size
                // check below does not destroy willDestroyScreen.
                screenArr.add(currentScreen);
                ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDispose");
                willDestroyScreen = currentScreen;
            }
            int changedScrArrySize = screenArr.size();

            // The GUI is destroyed only when a screen was actually removed from the stack. An
            // evicted screen that is also the target is neither removed nor destroyed.
            if ((null != willDestroyScreen) && (originScrArrySize > changedScrArrySize)) {
                // 画面を消す
                willDestroyScreen.destroyGUI();
            }
        }
        // 画面からキャッシュに退避してない場合、画面データを削除する
        if (!isCachable || (screenCacheSize == 0)) {
            // A screen that is not cachable, or a cache size of 0, overrides any dispose status
            // with destroy.
            ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDestory");
        }

        Map scnState = null;
        try {
            // A cached target screen is reused: it becomes the current screen, is reinitialized,
            // and is removed from the stack so it is not counted as cached while visible.
            Screen scn = ViewState.getInstance().getScreen(changeScreenID);

            if (scn != null) {
                // キャッシュ済みの画面を表示し、スタックから外す
                ScreenManager.getUIFramework().setCurrentScreen(scn);
                ScreenManager.getUIFramework().initializeScreen(null);

                ViewState.getInstance().removeScreenStack(changeScreenID);
            } else {
                String screenFilePath = null;
                // The Authentication screen is loaded from the project's auth file. Every other
                // screen is loaded from the project's screen-setting XML.
                if ("Authentication".equals(changeScreenID)) {
                    screenFilePath = getProjectAuthFile(changeScreenID);
                } else {
                    screenFilePath = getScreenXmlPath(changeScreenID);
                }
                // A blank path, from missing screen props, a missing index or a missing target ID,
                // is reported as LOAD_PROJECT_FAIL.
                if (StringUtils.isBlank(screenFilePath)) {
                    throw new UIActionException(ExceptionType.LOAD_PROJECT_FAIL, "Error when change screen. Reason is :"
                            + " ProjectScreen xml is not found or target screen id ["
                            + changeScreenID + "] not found in xml.");
                }
                // 保存された画面状態を取得する
                scnState = ViewState.getInstance().getScreenState(changeScreenID);
                if (null == scnState) {
                    scnState = ScreenUtils.getScreenStateFromFile(changeScreenID);
                }
                if (null != scnState) {
                    // ViewStateまたは、ファイルから画面状態が取得できた場合、保存元から削除して利用する
                    Map screenStateStack = ViewState.getInstance().getScreenStateStack();
                    if (screenStateStack.containsKey(changeScreenID)) {
                        screenStateStack.remove(changeScreenID);
                    } else {
                        ScreenUtils.deleteScreenStateFile(changeScreenID);
                    }
                    UIFrameworkAdapter.changeScreen(screenFilePath, changeScreenID,
                            scnState, paramData);
                } else {
                    UIFrameworkAdapter.changeScreen(screenFilePath, changeScreenID,
                            scnState, paramData);
                }
            }

        } catch (UIFrameworkException e) {
            // The stack trace is printed, and the error is then wrapped as SWITCH_SCREEN_FAIL with
            // the original cause.
            e.printStackTrace();
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage(), e);
        }
    }

    /**
     * screenStateStackの最大保存数を超えた場合は、ファイルに保存する.
     *
     * @param scnState
     *          保存する画面情報
     * @param screenId
     *          保存する画面のID
     */
    private static void saveScreenState(Map scnState, String screenId) {
        // A null state is ignored, so nothing is stored for screens whose state the framework
        // could not return.
        if (null == scnState) {
            return;
        }
        Map screenStateStack = ViewState.getInstance().getScreenStateStack();
        // At most three states are kept in memory. Once the stack holds three, each further state
        // goes to a file, which changeScreen later reads and deletes.
        if (screenStateStack.size() >= 3) {
            ScreenUtils.saveScreenStateToFile(screenId, scnState);
        } else {
            ViewState.getInstance().setScreenState(screenId, scnState);
        }
    }

    /**
     * Get path of required xml file for changing screen.
     *
     * @param changeScreenID
     *            screen name that will be displayed.
     * @return the path of the required xml file.
     * @throws UIActionException
     *             if the project ID is missing or the xml cannot be loaded.
     */
    private static String getScreenXmlPath(String changeScreenID) throws UIActionException {
        String ret = null;
        Map<String, Object> scnTransMap = ViewState.getInstance().getCurrentProjInfos();
        // A current project ID is required. Without one, LOAD_PROJECT_FAIL is thrown even before
        // screen props are checked.
        String projectID = (String) scnTransMap.get("ProjectId");

        if (StringUtils.isBlank(projectID)) {

            throw new UIActionException(ExceptionType.LOAD_PROJECT_FAIL, "Fail to get project ID. ");
        }

        Map<String, Map<String, String>> screenProps = (Map<String, Map<String, String>>) ViewState.getInstance().getCachedData("screen-props");
        // Missing or empty screen props, or a missing index for the target, give null, which
        // changeScreen reports as a load failure.
        if (null == screenProps || screenProps.size() == 0) {
            return null;
        }
        Map<String, String> scnIDMap = screenProps.get(changeScreenID);
        String serVerFileIndex = null;
        if (null != scnIDMap) {
            serVerFileIndex = screenProps.get(changeScreenID).get("index");
        }
        if (StringUtils.isBlank(serVerFileIndex)) {
            return null;
        }

        // The file name is built from the screen's index. For example, index 2 of project P gives
        // <productDataPath>tmp/xg-apl/screen/P/ScreenSetting_2.xml, with no separator inserted
        // after the product data path.
        String serVerFileName = "ScreenSetting" + "_" + serVerFileIndex + ".xml";
        StringBuffer sbPojectXmlFilePath = new StringBuffer();
        sbPojectXmlFilePath.append(XgSDiPApplication.getAppInforMgr().getProductDataPath())
        .append("tmp/xg-apl/screen/");

        String scnXmlFilePath = new StringBuffer(sbPojectXmlFilePath.toString()).append(projectID)
        .append("/").append(serVerFileName).toString();
        File scnFile = new File(scnXmlFilePath);
        // An existing file is reused. Otherwise SsaAdapter is asked to load the screen XML to that
        // target path, and the path it returns is used.
        if (scnFile.exists()) {
            // ScreenSetting_N.xmlが存在すればリターンする
            ret = scnXmlFilePath;
        } else {
            try {
                // xmlパスを戻す
                ret = SsaAdapter.getInstance().loadScreenXml(projectID, changeScreenID, scnXmlFilePath);
            } catch (SSAException e) {
                // 例外をthrowする
                throw new UIActionException(ExceptionType.SSA_EXCEPTION, e.getMessage(), e, "ProjectScreen");
            }
        }

        return ret;
    }

    /**
     * Get the file of project auth setting.
     *
     * @param changeScreenID
     *            screen name that will be displayed.
     * @return the path of auth xml.
     * @throws UIActionException
     *             if the project information is missing or the file cannot be loaded.
     */
    private static String getProjectAuthFile(String changeScreenID) throws UIActionException {
        Map<String, Object> projectInfos = ViewState.getInstance().getCurrentProjInfos();
        String projectId = (String) projectInfos.get("ProjectId");
        // The project item ID stored by doAction is passed to the loader as the transaction ID.
        String transactionId = (String) projectInfos.get("itemId");

        String authFile = null;
        // Both IDs must be present. Either missing gives LOAD_PROJECT_FAIL before any load is
        // attempted.
        if (projectId == null || null == transactionId) {
            throw new UIActionException(ExceptionType.LOAD_PROJECT_FAIL, "Fail to get project auth file. ");
        } else {
            try {
                // xmlパスを戻す
                authFile = SsaAdapter.getInstance().loadProjectAuthFile(projectId, transactionId, changeScreenID);
            } catch (SSAException e) {
                // 例外をthrowする
                throw new UIActionException(ExceptionType.SSA_EXCEPTION, e.getMessage(), e, "ProjectScreen");
            }
        }
        return authFile;
    }

    /**
     * プロジェクト選択処理.
     *
     * @param currentScreenID
     *            現在の画面ID
     * @param toScreenID
     *            遷移先画面ID
     * @param componentID
     *            コンポーネントID
     * @param action
     *            アクション
     * @param screenData
     *            画面データ
     *
     * @return 遷移先の画面IDを返す
     *
     * @throws UIActionException
     *             変更エラー時 UIActionException
     */
    private String handleProjectScreenChange(String currentScreenID, String toScreenID, String componentID,
            String action, Document screenData) throws UIActionException {

        // プロファイルID
        String profileId = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();

        // アプリケーション情報キャッシュにプロファイルを再取得
        try {
            // The profile properties are reloaded on each project entry before any other step. An
            // SSA failure is reported against ProfileScreen.
            SsaAdapter.getInstance().reloadProfileProperty(profileId);
        } catch (SSAException ex) {
            // 例外をthrowする
            throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage(), ex, "ProfileScreen");
        }

        // 認証画面からでジョブログが有効な場合はジョブログ画面処理を行う
        if ("Authentication".equals(currentScreenID)) {
            Map<String, String> jobLogInfo = ViewState.getInstance().getJobLogInfo();
            // Coming back from authentication with job log mode "1" in the shared job log map
            // continues the job log flow instead of entering the project.
            if (null != jobLogInfo && "1".equals(jobLogInfo.get("jobLogMode"))) {
                return handleJobLogSelection(currentScreenID, componentID, action, screenData);
            }
        }

        String destinationScreen = toScreenID;

        // プロジェクトIDを取得
        String projectID = null;
        String groupID = null;
        Map<String, Object> scnTransMap = ViewState.getInstance().getCurrentProjInfos();
        // The project ID comes from the infos doAction stored, while the group ID is read again
        // from the submitted screen data.
        projectID = (String) scnTransMap.get("ProjectId");
        // グループIDを取得
        groupID = XmlUtils.analyzeSceenData(screenData, "group", "id");
        Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        String locale = language.getLocale();

        boolean delegationSSO = false;
        // プロジェクト設定が未取得または別プロジェクトの場合は再読み込みする
        if (XgAppUtil.isRIS()) {
            ProjectSetting setting = ViewState.getInstance().getProjectSetting();
            // On RIS the project setting is reloaded when none is loaded or when it belongs to
            // another project. With a null project ID, an existing setting is kept.
            if (setting == null || (setting != null && projectID != null && !projectID.equals(setting.getId()))) {
                ViewState.getInstance().loadProjectSetting();
            }
            delegationSSO = DelegationConfiguration.isDelegationSSO();
        }
        // Short-circuit order means the project setting is only consulted on RIS. Password
        // confirmation is shown when the project requires a password, no SSO password is held, and
        // delegation SSO is off.
        if (XgAppUtil.isRIS() && ViewState.getInstance().getProjectSetting().isRequiredPassword()
                && !LoginManager.getInstance().hasSsoPassword()
                && !delegationSSO) {
            // パスワード確認画面に遷移する。
            Document edittedScreenData = screenData;
            String commonPath = XgSDiPApplication.getAppInforMgr().getAppConfigPath();
            Language currentLanguage = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();

            // Builds the confirmation XML path with an optional multibyte suffix. For example,
            // /cfg gives /cfg/PwdConfirm_MBL.xml. Unlike the job log screen, no display-size
            // variant is tried.
            String tempScreenID = new StringBuffer().append(commonPath).append("/").append("PwdConfirm").toString();

            if (currentLanguage.isMultibyte()) {
                tempScreenID = new StringBuffer().append(tempScreenID).append("_MBL").toString();
            }

            tempScreenID = new StringBuffer(tempScreenID).append(".xml").toString();

            String changeScreenXMLPath = tempScreenID;

            // 画面破棄ステータスをセット
            ViewState.getInstance().cacheTempData("currentScreenActionStatus", "currentScreenDestory");
            try {
                Map<String, Object> inforData = new HashMap<String, Object>();
                Map<String, String> mesMap = new HashMap<String, String>();
                // 多言語判断処理
                mesMap.put("label", XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_25",
                        currentLanguage.getLocale()));

                Map<String, String> userLblMap = new HashMap<String, String>();
                userLblMap.put("label", new StringBuffer().append(
                        XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B9", currentLanguage.getLocale())).append(":").toString());

                Map<String, String> userValMap = new HashMap<String, String>();
                userValMap.put("label", LoginManager.getInstance().getSsoUserName());

                Map<String, String> btnEnterMap = new HashMap<String, String>();
                btnEnterMap.put("label", XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_26",
                        currentLanguage.getLocale()));

                Map<String, String> btnCancelMap = new HashMap<String, String>();
                btnCancelMap.put("label", XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B12",
                        currentLanguage.getLocale()));

                Map<String, String> passwordMap = new HashMap<String, String>();
                passwordMap.put("title", new StringBuffer().append("  ").append(
                        XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B10", currentLanguage.getLocale())).toString());


                // Profile, group and project IDs from the submitted screen data are written as
                // labels of the matching parts on the confirmation screen.
                String selectProfileID = XmlUtils.analyzeSceenData(edittedScreenData, "profile", "id");
                String selectGroupID = XmlUtils.analyzeSceenData(edittedScreenData, "group", "id");
                String selectedProjID = XmlUtils.analyzeSceenData(edittedScreenData, "project", "id");

                Map<String, String> profile_dataMap = new HashMap<String, String>(); // プロファイルID
                profile_dataMap.put("label", selectProfileID);
                Map<String, String> group_dataMap = new HashMap<String, String>(); // グループID
                group_dataMap.put("label", selectGroupID);
                Map<String, String> project_dataMap = new HashMap<String, String>(); // プロジェクトID
                project_dataMap.put("label", selectedProjID);

                inforData.put("mes", mesMap);
                inforData.put("userLbl", userLblMap);
                inforData.put("user", userValMap);
                inforData.put("enterBtn", btnEnterMap);
                inforData.put("cancelBtn", btnCancelMap);
                inforData.put("password", passwordMap);
                inforData.put("profile_id", profile_dataMap);
                inforData.put("group_id", group_dataMap);
                inforData.put("project_id", project_dataMap);

                // 該当パスから、xmlファイルにより画面を再作成する。
                // 画面情報保存しないので、nullをセット
                UIFrameworkAdapter.changeScreen(changeScreenXMLPath, "PwdConfirm",
                        null, inforData);
            } catch (Exception ex) {
                // Any failure while building labels or switching becomes SWITCH_SCREEN_FAIL with
                // the cause kept.
                throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL, ex.getMessage(), ex);
            }
            destinationScreen = "PwdConfirm";
            return destinationScreen;

        }

        // ログイン（ユーザー認証)を行う.
        Subject loginSubject = null;

        // ログインユーザ
        String userName = null;

        Map<String, Object> userInfo = null;
        // When authentication is required, the destination starts as Authentication and is
        // replaced only after a successful SSO login with project access.
        if (isProjectAuthRequired(currentScreenID)) {
            // 認証用画面を表示
            destinationScreen = "Authentication";

            // 認証設定を取得する
            Map<String, String> itemProps = null;
            try {
                // Same lookup as in the job log flow: SSA errors are ignored and the auth setting
                // stays null.
                itemProps = SsaAdapter.getInstance().getItemProps(projectID, SSAConstants.DIST_ITEM_TYPE_PROJECT);
            } catch (SSAException ex) {
                // ignore
            }
            String authSettingXml = null;

            if (null != itemProps) {
                // 認証設定を取得する
                authSettingXml = itemProps.get(SSAConstants.DIST_PROJECT_PROP_ID_AUTH_SETTING);
            }

            // SSOログインを行う
            try {
                loginSubject = LoginManager.getInstance().loginWithSSO(authSettingXml, locale);
            } catch (SSAException ex) {
                loginSubject = null;
            } catch (AuthException ex) {
                loginSubject = null;
            }

            // SSOログインの成否によって処理を行う
            boolean isAccessibleProject = false;
            // A subject without ACL access is logged out, and the flow then continues as a failed
            // login.
            if (null != loginSubject) {
                // プロジェクトへのアクセス可否チェックを行う
                isAccessibleProject = isAccessibleProject(loginSubject, projectID);
                // 認証処理
                if (!isAccessibleProject) {
                    // ログアウト
                    LoginManager.getInstance().logout();
                }
            }

            if (null != loginSubject && isAccessibleProject) {
                if (XgAppUtil.isRIS()) {
                    // On RIS, project login and screen resolution are handled by loginProject.
                    // Otherwise the project setting is loaded, the project login runs only if
                    // logged out, and the landing screen is resolved.
                    destinationScreen = loginProject(groupID, projectID);
                } else {
                    ViewState.getInstance().loadProjectSetting();
                    // プロジェクトログインを行う
                    // 既にプロジェクトにログイン済みの場合はスキップする
                    ProjectManager projectManager = ProjectManager.getInstance();
                    if (projectManager.isLogout()) {
                        projectManager.projectLogin(loginSubject, projectID, groupID);
                    }
                    ViewState.getInstance().updateProjectSetting(currentScreenID, screenData);
                    // プロジェクトのTopの画面IDを取得
                    destinationScreen = resolveServiceScreenId();
                }
            } else {
                // SSO失敗時はユーザー名を認証画面に渡す
                userName = LoginManager.getInstance().getSsoUserName();
                if (userName != null) {
                    userInfo = createSsoFailureUserInfo(userName);
                }
            }
        } else {
            if (XgAppUtil.isRIS()) {
                destinationScreen = loginProject(groupID, projectID);
            } else {
                ViewState.getInstance().loadProjectSetting();

                try {
                    // Without authentication on non-RIS devices, the current login subject is
                    // used. Any failure to get it is wrapped as SSA_EXCEPTION.
                    loginSubject = LoginManager.getInstance().getLoginSubject();
                } catch (Exception ex) {
                    throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage(), ex);
                }

                // プロジェクトログインを行う
                ProjectManager projectManager = ProjectManager.getInstance();
                if (projectManager.isLogout()) {
                    projectManager.projectLogin(loginSubject, projectID, groupID);
                }
                ViewState.getInstance().updateProjectSetting(currentScreenID, screenData);
                // プロジェクトのTopの画面IDを取得
                destinationScreen = resolveServiceScreenId();
            }
        }
        // Common exit for both paths. userInfo is non-null only after a failed SSO login with a
        // known user name.
        changeScreen(currentScreenID, screenData, destinationScreen, userInfo);
        return destinationScreen;

    }

    /**
     * RIS用　プロジェクトログイン処理.
     *
     * @param userGroupID　ユーザ/グループID情報
     * @param projectID プロジェクトID
     * @return  プロジェクト画面ID
     * @throws UIActionException UIActionException
     */
    private String loginProject(String userGroupID, String projectID) throws UIActionException {

        Subject loginSubject = null;
        try {
            // Subject choice: under delegation SSO, or with no external auth subject, a new
            // subject is created. An existing external subject is reused, except that a Kerberos
            // subject is renewed when the project requires a password.
            if (DelegationConfiguration.isDelegationSSO()) {
                loginSubject = LoginManager.getInstance().renewLoginSubject();
            } else if (LoginManager.getInstance().isCreatedExternalAuthSubject()) {
                loginSubject = LoginManager.getInstance().getLoginSubject();
                if (loginSubject != null && ViewState.getInstance().getProjectSetting().isRequiredPassword()
                        && SubjectChecker.isExternalAuthByKerberos(loginSubject)) {
                    // Kerberos認証の場合、Subjectを再作成する
                    loginSubject = LoginManager.getInstance().renewLoginSubject();
                }
            } else {
                loginSubject = LoginManager.getInstance().renewLoginSubject();
            }
        } catch (SSAException ex) {
            // SSA errors keep the SSA_EXCEPTION type. Any other failure, including a missing
            // project setting, becomes LOGIN_ERROR.
            throw new UIActionException(ExceptionType.SSA_EXCEPTION, ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new UIActionException(ExceptionType.LOGIN_ERROR, "Project login failed.", ex);
        }

        ProjectManager projectManager = ProjectManager.getInstance();
        // The project login runs only when no project session is active, so an existing session is
        // kept as it is.
        if (projectManager.isLogout()) {
            projectManager.projectLogin(loginSubject, projectID, userGroupID);
        }

        return resolveServiceScreenId();
    }

    /**
     * Check if the specific user can access the specific project or not.
     * @param subject the specified user.
     * @param projectID the specified project.
     * @return the result of access check.
     */
    private static boolean isAccessibleProject(Subject subject, String projectID) {
        // A missing subject or project ID means no access, and no ACL query is made.
        if (null == subject || null == projectID) {
            return false;
        }
        boolean accessible = false;
        try {
            // The answer comes from the ACL check in SsaAdapter. An SSA failure is treated as
            // access denied.
            accessible = SsaAdapter.getInstance().isAccessibleWithACL(subject, projectID);
        } catch (SSAException ex) {
            // In the case of exception, the user can't access the project.
            accessible = false;
        }
        return accessible;
    }

    /**
     * ログイン失敗時のユーザー情報を生成する.
     * @param userName ユーザー名
     * @return ログイン失敗時のユーザー情報Map
     */
    private static Map<String, Object> createSsoFailureUserInfo(String userName) {
        Map<String, Object> userInfo = new HashMap<String, Object>();
        Map<String, String> userValMap = new HashMap<String, String>();
        // Both behaviours come from configuration with defaults: the user name is filled in by
        // default, and editing is off by default. With the defaults, the map holds the text plus
        // disabled, flat, white-on-black styling.
        boolean flag = GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Authentication.SSOFailure.fillUserName", true);
        if (flag) {
            userValMap.put("text", userName);
        }
        flag = GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Authentication.SSOFailure.isUserNameEditable", false);
        // When editing is not allowed, the field is disabled and styled as plain text so the
        // prefilled name cannot be changed.
        if (!flag) {
            userValMap.put("enabled", "false");
            userValMap.put("shape", "NONE");
            userValMap.put("backColor", "white");
            userValMap.put("foreColor", "black");
        }
        // The attributes are keyed by the user_name part ID, so the authentication screen applies
        // them to that component.
        userInfo.put("user_name", userValMap);
        return userInfo;
    }
}
