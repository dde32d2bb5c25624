/*
 * Applies a language chosen on screen. doAction reads a language id from the input document and
 * resolves it to a supported Language. The action given at construction decides between two paths.
 * One only refreshes the language-select screen; the other applies the language to the app info
 * manager, the UI framework and the device. On RIS, the authentication side's locale is changed
 * afterwards.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlUtils;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 *
 * [概要]<br>
 * 言語セット、言語選択画面更新を要求するイベントの処理クラス<br>
 *
 */
public class LanguageResetEventHandler implements UIActionHandler {

    /**
     * アクション「updateLangScreen」<br>
     * 言語選択画面の更新を要求する。
     */
    public static final String UPDATE_LANG_SCREEN = "updateLangScreen";

    /**
     * アクション「setAppLanguage」<br>
     * 言語設定を実行する。
     */
    public static final String SET_APP_LANG = "setAppLanguage";

    /**
     * アクション.<br>
     */
    private String action;

    /**
     * 
     * [概要 コンストラクタ<br>
     * 
     * @param action アクション
     */
    LanguageResetEventHandler(String action) {
        // Fixed for the handler's lifetime; any value other than UPDATE_LANG_SCREEN, null
        // included, takes the setting branch.
        this.action = action;
    }

    /**
     * 
     * [概要] コンポーネントに対する同期アクションを実行します。
     * 
     * @param actionName アクション名
     * @param actionId アクションを起こしたパーツ ID
     * @param actionType onInit onClickなど
     * @param inDoc アクション発生原因の入力ドキュメント
     * @param paramMap アクション発生原因の入力パラメータ
     * @return 常に null
     * @throws UIActionException アクション処理の失敗時
     */
    @Override
    public ActionResult doAction(String actionName, String actionId,
            String actionType, Document inDoc, Map paramMap) throws UIActionException {

        Language lang = null;

        // パラメータnullチェック
        if (null == inDoc) {
            // A missing document, like a blank id below, ends the action with no change.
            return null;
        }

        String langStr = XmlUtils.analyzeSceenData(inDoc, "language", "id");

        if (StringUtils.isBlank(langStr)) {
            return null;
        }
        // 該当する言語を取得
        lang = XgAppUtil.getSupportedLanguage(langStr);
        // An id that matches no supported language skips both branches.
        if (lang != null) {
            // 言語選択画面更新のみの場合言語選択画面を更新し、そうでないなら言語設定を行う。
            if (UPDATE_LANG_SCREEN.equals(action)) {
                // Refreshes part labels and fonts only; the app language stays as it was.
                LanguageSelectScreenHandler.updateScreen(lang);
                return null;
            } else {
                // The language is stored in app info first, then passed to the UI framework with
                // its multibyte flag, then to the device.
                XgSDiPApplication.getAppInforMgr().setAppLanguage(lang);
                ScreenManager.getUIFramework().setLanguage(lang.getLocale(),
                        lang.isMultibyte());
                XgAppUtil.changeDeviceLanguage(lang);
            }
        }
        // Reached after the setting branch and also when no supported language matched, in which
        // case lang is null here.
        if(XgAppUtil.isRIS()){
        	// RISの場合認証側のロケールも変更する
        	IcelandAutheUtil.changeLocale(lang);
        }

        return null;
    }
}
