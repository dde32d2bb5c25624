/*
 * Builds the language-registration screen and the attribute maps for its parts. doAction picks the
 * screen XML from the app config path. It adds a display-size suffix when stretch is on and "_MBL"
 * when the current language is multibyte, and uses the stretched file only if it exists on disk.
 * It then builds initial part attributes with getInitModParts, which merges label and font entries
 * for four fixed parts with one entry per supported language, and hands them to
 * UIFrameworkAdapter.changeScreen. updateScreen runs the same two builders and applies the result
 * to the components already shown.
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
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * 
 * [概要] LanguageRegister画面の生成を行います。
 * 
 */
public class LanguageRegisterScreenHandler implements UIActionHandler {

    @Override
    public ActionResult doAction(String screenName, String actionId,
            String actionType, Document inDoc, Map paramMap) throws UIActionException {

        // アプリ設定パス
        String path = XgSDiPApplication.getAppInforMgr().getAppConfigPath();
        // 現在選択されている言語
        Language currentLang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        // 言語設定画面のpathを決める。まずはデフォルトパスを用意する。
        String baseUri = path + "/LanguageRegistered";
        // Stays null when stretch is off or the display size lookup throws, and a null here means
        // no stretched file is tried.
        String baseUriStretch = null;
        String pathToScreenXML;
        // ストレッチがOnの場合、ストレッチ用の画面XMLのPathをつくる
        if (XgAppUtil.isStretchOn()) {
        	try {
				baseUriStretch = baseUri + "_"
						+ DeviceInfo.getInstance().getDisplaySize();
			} catch (Exception e) {
				// A display size failure is only printed; the handler carries on with the
				// non-stretched path instead of aborting.
				e.printStackTrace();
				// 処理続行
			}
        }
        // 言語初期化
        String language = null;

        // 言語が多バイトか否か
        if (currentLang.isMultibyte()) {
            // Both candidates get the same suffix, so with config path P, stretch on and display
            // size S they become P/LanguageRegistered_S_MBL.xml and P/LanguageRegistered_MBL.xml.
            baseUri = baseUri + "_MBL";
            if(baseUriStretch != null){
            	baseUriStretch =  baseUriStretch + "_MBL";
            }
        }
        // The plain path is set first so there is always a fallback when the stretched file is
        // absent.
        pathToScreenXML = baseUri + ".xml";
        if(baseUriStretch != null){
        	File fStretchedXml ;
        	// Only existence is checked; a missing stretched file silently keeps the plain path.
        	String pathToStretchedScreenXML = baseUriStretch + ".xml";
        	// ストレッチ画面があればそれを選択
        	if((fStretchedXml = new File(pathToStretchedScreenXML)).exists()){
        		pathToScreenXML = pathToStretchedScreenXML;
        	}
        }
        // The status write happens even if the later screen switch throws.
        try {
            // 現在のアクション状態を画面破棄に設定
            ViewState.getInstance().cacheTempData("currentScreenActionStatus",
                    "currentScreenDestory");

            // アプリ言語を取得する。
            language = XgSDiPApplication.getAppInforMgr().getAppLanguage();
            // Part attributes follow the app language from getAppLanguage, while the XML path
            // above follows getCurrentLanguage; the two are read separately.
            Map initModParts = getInitModParts(language);

            // Shown as screen "LanguageRegister" in "normal" mode with the prepared part
            // attributes as its initial values.
            UIFrameworkAdapter
                    .changeScreen(pathToScreenXML, "LanguageRegister",
                            "normal", null, initModParts);
            
            // ログ(情報)
            StateLogUtil logUtil = StateLogUtil.getInstance();
            // Logged only when changeScreen returned without throwing.
            logUtil.writeLog(
                    "SFM-E",
                    "LanguageRegister is displayed.",
                    LanguageRegisterScreenHandler.class.getSimpleName(),
                    "doAction");
            
        } catch (UIFrameworkException e) {
            // Only UIFrameworkException is converted to SWITCH_SCREEN_FAIL; other exceptions leave
            // the method as they are.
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
        // These four part IDs are both the keys of the returned map and the names used to look up
        // their label resources.
        String[] btnArr = { "CancelBtn", "OKBtn", "displayArea", "title" };
        // The resolved Language must be non-null, since both builders call isMultibyte and
        // getLocale on it.
        Language aLang = XgAppUtil.getSupportedLanguage(language);
        Map initModParts = buildButtonInfo(btnArr, aLang);
        // 言語ボタン情報をセットする。
        Map langBtns = buildLanguageButtons(aLang);
        // Language-button keys are "LangBtn" plus an index, so they never overwrite the four fixed
        // part entries.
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
        // A null language leaves the screen untouched.
        if (language != null) {
            String[] btnArr = { "CancelBtn", "OKBtn", "displayArea", "title" };
            Map btnInfo = buildButtonInfo(btnArr, language);
            Map langBtns = buildLanguageButtons(language);
            btnInfo.putAll(langBtns);
            try {
                // A framework failure is only printed, so callers cannot tell whether the update
                // applied.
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

        // Font table: stretch on gives F12 for multibyte and RMF13 otherwise; stretch off gives
        // F16 for multibyte and keeps RMF17W otherwise. The one font goes to every part in btnArr.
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
            // Label resources are looked up under "LanguageSelector" for each part ID.
            sFullId = ScreenUtils.getResourceID("LanguageSelector", btnArr[i]);
            subMap = new HashMap();
            subMap.put("fontSize", font);
            // ID
            if (StringUtils.isNotBlank(sFullId)) {
                // Reached only for a non-blank resource ID; when no string is found either, the
                // part's map keeps just fontSize and has no label key.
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
        // Button IDs come from the list position, so the order of getSupportedLanguage() decides
        // which button shows which language; the third entry becomes "LangBtn2".
        for (int i = 0; i < supportLanguages.size(); i++) {
            presentLang = (Language) supportLanguages.get(i); // サポートしている言語
            aLang = presentLang.getLocale(); // サポートしている言語ID

            String font = "RMF17W"; // 初期値

            Map subMap = null;
            // 現在選択している言語とSupportしている言語が同じかどうか判定
            if (aLang.equals(language.getLocale())) {
                // Only a button whose locale string equals the given language's locale gets
                // "selected"; the others have no selected key at all rather than "false".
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
                // Same font table as buildButtonInfo, but taken from this button's own language,
                // so each language button keeps its font whichever language is selected.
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
