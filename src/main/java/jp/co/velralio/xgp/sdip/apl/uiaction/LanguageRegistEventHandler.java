/*
 * Handles a language choice on screen by reading the chosen language id from the screen document.
 * Depending on the mode given to the constructor, it either only refreshes the language
 * registration screen, or it registers the language for the logged-in user. After a successful
 * registration it switches the application, UI framework, device and locale settings to that
 * language and rebuilds the project cache. Every path returns null, so the outcome shows only
 * through these side effects and dialogs.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.RegisterLanguageException;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlUtils;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * 言語イベントハンドラ.
 */
public class LanguageRegistEventHandler implements UIActionHandler {
    /**
     * update screen mode.
     */
    public static final String UPDATE_LANG_SCREEN = "updateLangScreen";
    /** モード. */
    private String mode;

    /**
     * コンストラクタ.
     * 
     * @param mode
     *            モード
     */
    LanguageRegistEventHandler(String mode) {
        this.mode = mode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult doAction(String actionId, String componentId, String eventName, Document screen,
            Map params) throws UIActionException {

        // Without a screen document or with a blank language id, nothing is changed.
        if (null == screen) {
            return null;
        }

        // 言語コード
        String languageCode = XmlUtils.analyzeSceenData(screen, "language", "id");
        if (StringUtils.isBlank(languageCode)) {
            return null;
        }

        Language lang = XgAppUtil.getSupportedLanguage(languageCode);
        // An id that getSupportedLanguage does not resolve is ignored without any dialog.
        if (lang != null) {
            // In update-screen mode the screen is redrawn for the chosen language, and nothing is
            // registered or switched.
            if (UPDATE_LANG_SCREEN.equals(mode)) {
                LanguageRegisterScreenHandler.updateScreen(lang);
                return null;
            }
            try {
                // Language登録
                String loginUser = IcelandAutheUtil.getLoginUserName(IcelandManager.getPanelSession().getUserInfo());
                IcelandManager.registerUserLanguage(loginUser, lang.getLocale());
            } catch (RegisterLanguageException e) {
                // On a failed registration the processing dialog is closed and an error dialog
                // with the error code is shown. The settings below are skipped, so the previous
                // language stays in effect.
                DialogUtils.closeProcessingDialog();
                String title = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_E_A1000190C",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage());
                DialogUtils.showErrorDialog4RIS(title, "", e.getErrorCode());
                return null;
            }

            // アプリケーションのLanguageを設定します
            XgSDiPApplication.getAppInforMgr().setAppLanguage(lang);

            // 表示言語を設定します。
            ScreenManager.getUIFramework().setLanguage(lang.getLocale(), lang.isMultibyte());

            // 装置言語を設定します。
            XgAppUtil.changeDeviceLanguage(lang);

            // Locale情報を設定します。
            IcelandAutheUtil.changeLocale(lang);

            // create cache
            ProjectSelector.createCache();

        }

        return null;
    }
}
