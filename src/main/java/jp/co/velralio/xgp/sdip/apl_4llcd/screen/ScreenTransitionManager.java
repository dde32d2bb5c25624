/*
 * Keeps the single screen on display and switches it: each switch runs the login or logout step
 * tied to the target, builds and shows the new screen by reflection, and only then destroys the
 * old one. If building fails, the login step is reversed; a failed project-selector switch clears
 * the current screen and shows a refresh dialog, while other failures are rethrown. showTopScreen
 * runs the start-up path: it checks the scanner setting, loads the profile, refreshes the screen
 * XML cache and opens the project selector.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionType;
import jp.co.velralio.xgp.sdip.apl_4llcd.LoginManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.Property;
import jp.co.velralio.xgp.sdip.apl_4llcd.ReflectionScreenFactory;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.GroupItemFilter;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.ProjectItemFilter;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SI_ProjectSelector;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.ScreenProfile;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 画面を管理。<br>
 * 画面の遷移、破棄を管理。<br>
 * 
 */
public class ScreenTransitionManager {

    /** The instance. */
    private static ScreenTransitionManager instance =
        new ScreenTransitionManager();

    /** The currentScreen. */
    private Screen currentScreen;

    /**
     * 現在の画面を取得。
     * 
     * @return the current screen
     */
    public Screen getCurrentScreen() {
        // Returns null before the first successful switch and after any failure that clears the
        // screen.
        return currentScreen;
    }

    /**
     * インスタンスを取得。
     * 
     * @return インスタンス
     */
    public synchronized static ScreenTransitionManager getInstance() {
        return instance;
    }

    /**
     * 指定画面を表示。
     * 
     * @param screenId
     *            the screen id
     * 
     * @throws UIActionException
     *             the UI action exception
     */
    public void changeScreen(String screenId) throws UIActionException {
        changeScreen(screenId, null);
    }

    /**
     * 指定画面を表示。
     * 
     * @param screenId
     *            the screen id
     * @param screenData
     *            画面データ
     * @throws UIActionException
     *             the UI action exception
     */
    public void changeScreen(String screenId, Map screenData)
        throws UIActionException {

        Screen newScreen = null;

        String currentScreenId = null;

        if (currentScreen != null) {
            currentScreenId = currentScreen.getScreenId();
        }

        // ログイン処理（開始）
        handleLoginTransition(currentScreenId, screenId);

        // The login step has already run, so a failure here undoes it: going from ProjectSelector
        // to Metadata calls loginProject, and if Metadata fails to build, the reverse call
        // (Metadata to ProjectSelector) calls logoutProject.
        try {
            newScreen = createAndShowScreen(screenId, screenData);
        } catch (Throwable e) {
            // 遷移元へ戻す際のログイン処理
            handleLoginTransition(screenId, currentScreenId);

            // プロジェクト選択画面表示失敗処理
            if (screenId.equals("ProjectSelector")) {

                // A failure to show the project selector is not rethrown: it is logged, reported
                // in RefreshDlg, and the old screen is destroyed and cleared, leaving no current
                // screen.
                String errMsg = ExceptionHandler.writeSystemErrorLog(e);

                showRefreshDialog(errMsg);
                // 旧画面の破棄
                Screen oldScreen =
                    ScreenTransitionManager.getInstance().getCurrentScreen();

                if (oldScreen != null) {
                    oldScreen.destroyGUI();
                }
                currentScreen = null;
                return;
            }

            // 画面表示エラー
            if (e instanceof UIActionException) {
                // Other failures keep the old screen as current; a UIActionException is rethrown
                // as is, and anything else is wrapped with SWITCH_SCREEN_FAIL.
                throw (UIActionException) e;
            }
            throw new UIActionException(
                ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage(), e);
        }

        // 旧画面の破棄
        if (currentScreen != null) {
            // The old screen is destroyed only after the new one has been built and shown, so a
            // failed build above leaves it untouched.
            currentScreen.destroyGUI();
        }

        // 現在の画面を切替える
        currentScreen = newScreen;
    }

    /**
     * 画面を動的に生成し表示する。
     * 
     * @param screenId
     *            画面ID
     * @param screenData
     *            画面データ
     * @return 生成された画面インスタンス
     * @throws Exception
     */
    private static Screen createAndShowScreen(String screenId, Map screenData)
        throws Exception {
        // Data is set before createGUI builds the parts and showGUI displays them; a null map
        // skips setScreenData entirely.
        Screen screen =
            ReflectionScreenFactory.getInstance().createScreen(screenId);
        if (screenData != null) {
            screen.setScreenData(screenData);
        }
        screen.createGUI();
        screen.showGUI();
        return screen;
    }

    /**
     * ログイン処理を実行。
     * 
     * @param beforeScreenId
     *            遷移元画面ID
     * @param afterScreenId
     *            遷移先画面ID
     */
    private static void handleLoginTransition(String beforeScreenId,
        String afterScreenId) {
        // No login step happens when either side is unknown, so the first switch, made with no
        // current screen, neither logs in nor out.
        if (beforeScreenId == null || afterScreenId == null) {
            return;
        }
        // IDs compare case-insensitively; targets other than Metadata and ProjectSelector trigger
        // nothing.
        if (afterScreenId.equalsIgnoreCase("Metadata")) {
            // Metadata画面へ遷移する場合はログイン処理を実行。
            LoginManager.getInstance().loginProject();
        } else if (afterScreenId.equalsIgnoreCase("ProjectSelector")) {
            // ProjectSelector画面へ遷移する場合は自動ログアウト。
            LoginManager.getInstance().logoutProject();

        }
    }

    /**
     * 現在の画面を再描画。
     */
    public void repaintCurrentScreen() {
        if (currentScreen != null) {
            currentScreen.repaint();
        }
    }

    /**
     * 画面更新ダイアログを表示.
     * 
     * @param msg
     *            the msg
     */
    private static void showRefreshDialog(String msg) {

        HashMap dlgData = new HashMap();

        if (msg != null) {
            dlgData.put("dlgMessage", msg);
        }

        // Dialog errors are printed and swallowed so that the caller's cleanup after this call
        // still runs.
        try {
            DialogManager.getInstance().showDialog("RefreshDlg", dlgData);
        } catch (UIActionException e1) {
            e1.printStackTrace();
        } catch (XGAplException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * トップ画面表示.
     * <ul>
     * <li>スキャナ有効設定を確認する</li>
     * <li>プロファイル設定を読み込む</li>
     * <li>プロジェクト選択画面に遷移</li>
     * </ul>
     */
    public void showTopScreen() {

        String errMsg = null;
        String currentScreenId = null;

        String projectSelectorXml = null;
        // Both flags start true, so a failure before the scanner property is read is reported
        // through the system error log.
        boolean sfpStatus = true;
        boolean profileIdStatus = true;
        try {

            if (currentScreen != null) {
                currentScreenId = currentScreen.getScreenId();
            }

            // ログアウト処理
            handleLoginTransition(currentScreenId,
                "ProjectSelector");

            /**
             * スキャナ有効設定の確認結果
             */
            sfpStatus =
                Boolean.valueOf(
                    ApplicationProperty.getPropertyValue(Property.ENABLED_SCANNER
                        .getKeyName())).booleanValue();

            /**
             * プロファイルの設定状況確認結果
             */
            if (sfpStatus) {

                // 現在のプロファイルIDが取得できない場合は例外テキストを設定して終了とする
                String setId = AppInfoMgr.getProfileConfig().getProfileId();

                ProjectDataContainer.getInstance().changeProfile(setId);

                // A blank ID (null, empty or whitespace) clears profileIdStatus, so the catch
                // block shows the SDiP_LCD_B326 text through getExceptionErrMsg instead of writing
                // a system error log.
                if (StringUtils.isBlank(setId)) {
                    profileIdStatus = false;
                    errMsg =
                        XgAppUtil.getStringFromResourceIDStr(
                            "SDiP_LCD_B326",
                            AppInfoMgr.getAppLanguage());
                    throw new UIActionException(
                        ExceptionType.LOAD_PROFILE_FAIL, errMsg);
                }

                AppInfoMgr.getProfileConfig().reloadAll();
                
                // Clearing the cache after reloadAll forces loadScreen to fetch a fresh
                // ProjectSelector XML for this profile instead of reusing an existing file.
                ScreenLoader.cleanWorkDirectory();

                ScreenLoader screenLoader = new ScreenLoader();
                // プロジェクト選択画面XMLを読み込み
                projectSelectorXml =
                    screenLoader.loadScreen(setId, "ProjectSelector",
                        ScreenLoader.ITEM_TYPE_PROFILE);

                // プロジェクト選択画面表示
                SI_ProjectSelector screenInfo = null;

                GroupItemFilter groupFilter = new GroupItemFilter();
                ProjectItemFilter projectFilter = new ProjectItemFilter();

                screenInfo =
                    new SI_ProjectSelector(
                        projectSelectorXml,
                        groupFilter, projectFilter);
                screenInfo.initialize();

                SI_ProjectSelector proPrSelector = screenInfo;
                DisplayItem item = proPrSelector.getProfile();
                // The profile item is stored in ScreenProfile before the ProjectSelector screen is
                // created.
                ScreenProfile.getInstance().setProfileItem(item);

                Screen screen = createAndShowScreen("ProjectSelector",
                    null);

                // 旧画面の破棄
                if (currentScreen != null) {
                    currentScreen.destroyGUI();
                }

                // 現在の画面を切替える
                currentScreen = screen;

            } else {

                // Reached when the scanner property is anything but "true" (case ignored),
                // including when it is missing, because Boolean.valueOf then yields false; the
                // catch shows SDiP_LCD_B245.
                throw new UIActionException(ExceptionType.LOAD_PROFILE_FAIL);
            }

        } catch (Throwable e) {

            // A disabled scanner uses SDiP_LCD_B245, a blank profile ID uses the exception's own
            // message, and any other failure is written to the system error log, which returns the
            // text to show.
            if (sfpStatus) {
                if (profileIdStatus) {
                    errMsg = ExceptionHandler.writeSystemErrorLog(e);
                } else {
                    errMsg = ExceptionHandler.getExceptionErrMsg(e);
                }
            } else {
                errMsg =
                    XgAppUtil.getStringFromResourceIDStr(
                         "SDiP_LCD_B245",
                        AppInfoMgr.getAppLanguage());
            }


            showRefreshDialog(errMsg);

            // 旧画面の破棄
            if (currentScreen != null) {
                // Any failure leaves no current screen, and the exception is not rethrown, so
                // callers see only the dialog.
                currentScreen.destroyGUI();
                currentScreen = null;
            }
            e.printStackTrace();
        }
    }
}
