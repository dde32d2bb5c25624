/*
 * Builds the language-selection screen and the attribute maps for its parts. It uses base name
 * "LanguageSetting" and screen name "LanguageSelector" and writes no log entry. doAction picks the
 * XML path, preferring a stretched variant and adding "_MBL" for a multibyte current language,
 * then shows it with initial attributes from getInitModParts. updateScreen rebuilds those
 * attributes for a given Language and applies them to the components on screen;
 * LanguageResetEventHandler calls it for the update-only action.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * 
 * [概要] LanguageSelector画面の生成を行います。
 */
public class LanguageSelectScreenHandler implements UIActionHandler {

    @Override
    public ActionResult doAction(String screenName, String actionName,
            String actionType, Document inDoc, Map paramMap) throws UIActionException {

        String path = XgSDiPApplication.getAppInforMgr().getAppConfigPath();
        Language currentLang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        String baseUri = path + "/LanguageSetting";
        // Null unless stretch is on and the display size could be read; null skips the stretched
        // candidate.
        String baseUriStretch = null;
        String pathToScreenXML;
        if (XgAppUtil.isStretchOn()) {
        	try {
				baseUriStretch = baseUri + "_"
						+ DeviceInfo.getInstance().getDisplaySize();
			} catch (Exception e) {
				// The failure is printed and the plain path is used.
				e.printStackTrace();
			}
        }
        String language = null;

        if (currentLang.isMultibyte()) {
            // Example: with config path P and display size S, a multibyte current language tries
            // P/LanguageSetting_S_MBL.xml before P/LanguageSetting_MBL.xml.
            baseUri = baseUri + "_MBL";
            if(baseUriStretch != null){
            	baseUriStretch =  baseUriStretch + "_MBL";
            }
        }
        pathToScreenXML = baseUri + ".xml";
        if(baseUriStretch != null){
        	File fStretchedXml ;
        	String pathToStretchedScreenXML = baseUriStretch + ".xml";
        	// The stretched variant is used only if its file exists; otherwise the plain path set
        	// just above stays.
        	if((fStretchedXml = new File(pathToStretchedScreenXML)).exists()){
        		pathToScreenXML = pathToStretchedScreenXML;
        	}
        }
        
        // The cached status is written even when changeScreen later throws.
        try {
            // 現在のアクション状態を画面破棄に設定
            ViewState.getInstance().cacheTempData("currentScreenActionStatus",
                    "currentScreenDestory");

            // アプリ言語を取得する。
            language = XgSDiPApplication.getAppInforMgr().getAppLanguage();
            // Initial attributes come from the app language, read separately from the current
            // language that chose the XML path.
            Map initModParts = getInitModParts(language);

            UIFrameworkAdapter
                    .changeScreen(pathToScreenXML, "LanguageSelector",
                            "normal", null, initModParts);
        } catch (UIFrameworkException e) {
            // Only UIFrameworkException becomes SWITCH_SCREEN_FAIL; anything else propagates
            // unchanged.
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
                    "Fail to create Language Selector screen, " + e.getMessage());
        }
        return null;
    }

    /**
     * [概要] 初期に設定するパーツ情報を取得する。 前提条件：<br>
     * 事後条件：なし
     * 
     * @param language 言語<br>
     * @return 言語設定画面のパーツ情報
     */
    public static Map getInitModParts(String language) {
        String[] btnArr = { "CancelBtn", "OKBtn", "displayArea", "title" };
        // The resolved Language must be non-null, because both builders dereference it.
        Language aLang = XgAppUtil.getSupportedLanguage(language);
        Map initModParts = buildButtonInfo(btnArr, aLang);

        // 言語ボタン情報をセットする。
        Map langBtns = buildLanguageButtons(aLang);
        // Language-button keys start with "LangBtn", so merging cannot replace the four fixed part
        // entries.
        initModParts.putAll(langBtns);
        return initModParts;
    }

    /**
     * [概要] 画面のパーツ情報を更新する。 前提条件：<br>
     * 事後条件：なし
     * 
     * @param language 言語<br>
     */
    public static void updateScreen(Language language) {
        // With a null language nothing is rebuilt or sent.
        if (language != null) {
            String[] btnArr = { "CancelBtn", "OKBtn", "displayArea", "title" };
            Map btnInfo = buildButtonInfo(btnArr, language);
            Map langBtns = buildLanguageButtons(language);
            btnInfo.putAll(langBtns);
            try {
                // Errors are printed and swallowed; the caller always returns normally.
                ScreenManager.getUIFramework().updateComponentInfo(btnInfo);
            } catch (UIFrameworkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * [概要]OK Cancelボタン等の情報を作る<br>
     * 前提条件：<br>
     * 事後条件：なし
     * 
     * @param btnArr 編集するボタン群の配列
     * @param language 言語
     * @return OK Cancelボタン等の仮想パーツマップ
     */
    private static Map buildButtonInfo(String[] btnArr, Language language) {

        // One font serves all four parts: stretch on with a multibyte language gives F12, stretch
        // off with a non-multibyte language keeps RMF17W.
        String font = "RMF17W"; // 初期値

        // ストレッチありの場合
        if (XgAppUtil.isStretchOn()) {
            if (language.isMultibyte()) { // isMultibyte : 多バイト系言語のフラグを取得
                font = "F12";
            } else {
                font = "RMF13";
            }
        } else { // ストレッチなしの場合
            if (language.isMultibyte()) {
                font = "F16";
            }
        }

        String sFullId;
        Map btnInfo = new HashMap();
        Map subMap;
        for (int i = 0; i < btnArr.length; i++) {
            sFullId = ScreenUtils.getResourceID("LanguageSelector", btnArr[i]);
            subMap = new HashMap();
            subMap.put("fontSize", font);
            // ID
            if (StringUtils.isNotBlank(sFullId)) {
                // When no string exists for this locale, no label key is added and the map holds
                // only fontSize.
                String label = XgAppUtil.getStringFromResourceIDStr(sFullId, language.getLocale());
                if (null != label) {
                    subMap.put("label", label);
                }
            }
            btnInfo.put(btnArr[i], subMap);
        }

        return btnInfo;
    }

    /**
     * 
     * [概要]言語ボタンの情報を作る<br>
     * 前提条件：<br>
     * 事後条件：なし
     * 
     * @param language 選択中の言語
     * @return 言語ボタンの仮想パーツマップ
     */
    private static Map buildLanguageButtons(Language language) {
        // サポートしている言語種別を取得
        List supportLanguages = XgAppUtil.getSupportedLanguage();

        String aLang = null; // サポートされている言語ID

        String btnID = "LangBtn";
        String langBtnID = null;
        Map langBtnInfo = new HashMap();

        Language presentLang = null;
        // One entry per supported language, keyed "LangBtn" plus its list index, so list order
        // fixes button placement.
        for (int i = 0; i < supportLanguages.size(); i++) {
            presentLang = (Language) supportLanguages.get(i); // サポートしている言語
            aLang = presentLang.getLocale(); // サポートしている言語ID

            String font = "RMF17W"; // 初期値

            Map subMap = null;
            // 現在選択している言語とSupportしている言語が同じかどうか判定
            if (aLang.equals(language.getLocale())) {
                // Only the button matching the given language's locale is marked selected; others
                // carry no selected key.
                subMap = new HashMap(8); // 現在選択している言語なので、selectedを付ける
                subMap.put("selected", "true");
            } else {
                subMap = new HashMap(6);
            }

            subMap.put("label", presentLang.getDisplayName());
            subMap.put("visible", "true");
            subMap.put("language", aLang);
            // 言語情報をチェックし、ストレッチがある場合、ない場合、文字列フォントを変更する
            //ストレッチありの場合
            if (XgAppUtil.isStretchOn()) {
                // The font follows the button's own language, not the selected one.
                if (presentLang.isMultibyte()) { // isMultibyte : 多バイト系言語のフラグを取得
                    font = "F12";
                } else {
                    font = "RMF13";
                }
            } else {
                if (presentLang.isMultibyte()) { // ストレッチなしの場合
                    font = "F16";
                }
            }

            subMap.put("fontSize", font);

            langBtnID = btnID + i;
            langBtnInfo.put(langBtnID, subMap);
        }

        return langBtnInfo;

        
    }
}
