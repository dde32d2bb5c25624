/*
 * Shows the language selector. createGUI builds a title and a scroll list of the supported
 * languages with the current one preselected. doAction either returns to project selection or
 * switches the application language to the selected entry. The language in effect when the screen
 * is constructed is cached in appLanguage, and doAction compares against it to decide whether a
 * switch is needed. Only cancel and OK are listed for the dispatcher, and doAction reacts only to
 * ACTION_ALL events.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.AttributesConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsScrollList;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/*
 * 言語選択画面を提供するクラスです
 */
public class S_Language extends Screen {
	
	/** キーコード */
    private int[] keyCodes = {ActionKeyConstant.ACTION_KEY_CANCEL, ActionKeyConstant.ACTION_KEY_OK};

    /** 言語選択リスト */
    private UIPartsScrollList languageList;

    /** 現在の言語 */
    private String appLanguage;

    /**
     * コンストラクタ
     */
    public S_Language() {
        // Cached once here. Nothing else in this class writes the field, so it keeps the value
        // from construction time.
        this.appLanguage = AppInfoMgr.getAppLanguage();
        return;
    }

    /**
     * 画面GUIを構築します
     *
     * @throws UIActionException
     */
    public void createGUI() throws UIActionException {
        this.win.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        UIPartsLabelImpl lbTitle = new UIPartsLabelImpl();
        lbTitle.setRect(new Rect(3, 1, 150, 12));

        String tmpStr = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B1", AppInfoMgr.getAppLanguage());
        lbTitle.setTitle(tmpStr);
        lbTitle.setHorizontalAlignment("left");
        this.win.add(lbTitle);

        // languageList is kept in a field so that doAction can read the selection. Before
        // createGUI runs it is null, and OK then selects nothing.
        languageList = new UIPartsScrollList();
        List items = buildLanguageItems();
        languageList.setItems(items);
        languageList.setRect(new Rect(9, 16, 150, 48));
        // A y value of -15 set against the list's 16 gives 1, the row used by the title label.
        languageList.setPageLabelRect(new Rect(125, -15, 30, 12));
        languageList.setId("LanguageSelector");
        this.win.add(languageList);

        // イベントリスナーを構築します
        UIEventDispatcher dispatcher = new UIEventDispatcher("Screen",
                this.getScreenId(), keyCodes);

        int[] keyValues = {ActionConstant.ACTION_KEY_ALL};
        UIPartsActionSet actionSet = new UIPartsActionSet(EventType.ACTION_ALL, keyValues,
                dispatcher);

        ((UIPartsComponent) this.win).addActionSet(actionSet);

        this.win.create();
    }

    /**
     * 言語選択リストの項目を構築します
     *
     * @return 言語選択リスト
     */
    private static List buildLanguageItems() {
        // Each entry is a map with ATTR_ID set to the locale and ATTR_TEXT set to the display
        // name, in the order getSupportedLanguage returns them.
        List items = new ArrayList();
        String appLanguage = AppInfoMgr.getAppLanguage();
        List languageList = XgAppUtil.getSupportedLanguage();
        for (int i = 0; i < languageList.size(); i++) {
            Language language = (Language) languageList.get(i);
            String locale = language.getLocale();
            String displayName = language.getDisplayName();

            // 現在の言語は選択状態にする
            Map item = null;
            // The match ignores case, so a current language of en-US would mark a locale of en-us
            // as selected. Only the matching entry also gets ATTR_SELECTED, which is why its map
            // is sized for 4 entries instead of 3.
            if (appLanguage.equalsIgnoreCase(locale)) {
                // 選択状態
                item = new HashMap(4);
                item.put(AttributesConstant.ATTR_SELECTED, "true");
            } else {
                item = new HashMap(3);
            }

            // 言語コード
            item.put(AttributesConstant.ATTR_ID, locale);

            // 表示名
            item.put(AttributesConstant.ATTR_TEXT, displayName);

            // リストに追加
            items.add(item);
        }

        return items;
    }

    /**
     * 画面IDを取得します。
     *
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#getScreenId()
     */
    public String getScreenId() {
        return "LanguageSelector";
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
        ActionResult result = new ActionResult();
        // Any event type other than ACTION_ALL leaves the result empty.
        if (EventType.ACTION_ALL.equals(e.getEventType())) {
            int keyCode = e.getKeyCode();
            // Cancel sets type 1 with action Cancel and nextScreen ProjectSelector.
            if (keyCode == ActionKeyConstant.ACTION_KEY_CANCEL) {
                // キャンセル (プロジェクト選択画面に戻る)
                result.setType(1);
                result.setParameter("action", "Cancel");
                result.setParameter("nextScreen", "ProjectSelector");

            } else if (keyCode == ActionKeyConstant.ACTION_KEY_OK) {
                // 設定 (選択された言語に切り替える)
                List rtn = null;

                if (languageList != null) {
                    rtn = languageList.getSelectedItems();
                }

                Map selectItem = null;
                if (rtn != null && !rtn.isEmpty()) {
                    // Only the first selected item is used.
                    selectItem = (Map) rtn.get(0);
                }

                if (selectItem != null) {
                    String language = (String) selectItem.get(AttributesConstant.ATTR_ID);
                    // No switch happens when the id is missing or exactly equals the language
                    // cached at construction.
                    if (language != null && !this.appLanguage.equals(language)) {
                        Language appLanguage = XgAppUtil.getSupportedLanguage(language);
                        // An id that getSupportedLanguage does not resolve is ignored.
                        if (appLanguage != null) {
                            AppInfoMgr.switchLanguage(appLanguage);
                        }
                    }
                }

                // Type 2 is set on every OK, whether or not anything was selected or the language
                // changed.
                result.setType(2);
            }
        }

        return result;
    }
}
