/*
 * Builds and runs the authentication screen. The constructor loads the form items for the current
 * project's auth item. createGUI lays out a title, an optional login button and a
 * SimpleFormControl over those items, and doAction turns key events into form updates, navigation
 * or a login. The displayItems list is shared state: the constructor fills it, fillUserName
 * rewrites it with any SSO user name, and it is then handed to the form control. Two GCAdapter
 * flags, doAutoLoginAfterPasswordInput and showLoginButton, decide whether the login button is
 * drawn and whether the menu key or the soft OK key starts the login. createGUI must run before
 * doAction, because doAction relies on formControl.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionListener;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionType;
import jp.co.velralio.xgp.sdip.apl_4llcd.LoginManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SI_Authentication;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;

/*
 * 認証画面を提供するクラスです
 */
public class S_Authentication extends Screen {
	
	/** 項目情報を格納するリスト */
    private List displayItems = new ArrayList();

    /** アクションリスナー */
    private UIPartsActionListener actionListener;

    /** フォームの制御の使うコントロールクラス */
    private SimpleFormControl formControl;
    
    // この画面で処理するキーコード
    private int[] keyCodes = {
        ActionKeyConstant.ACTION_KEY_SOFT_OK, ActionKeyConstant.ACTION_KEY_OK, ActionKeyConstant.ACTION_KEY_UP, ActionKeyConstant.ACTION_KEY_DOWN, ActionKeyConstant.ACTION_KEY_CANCEL, ActionKeyConstant.ACTION_KEY_MENU2, ActionKeyConstant.ACTION_KEY_MENU3, ActionConstant.ACTION_ON_SELECT
    };

    /**
     * コンストラクタ
     * 
     * @throws XGAplException
     */
    public S_Authentication() throws XGAplException {
        // Any Throwable from loading or parsing, runtime errors included, is wrapped in a
        // UIActionException by the catch below, so callers see a single exception type.
        try {
            ProjectDataContainer pdc = ProjectDataContainer.getInstance();
            ProjectSetting setting = pdc.getCurrentProjectSetting();
            // The screen definition is keyed by the project's authentication item id rather than
            // the project id, and it is loaded with the auth item type.
            String itemId = setting.getAuthItemId();
            ScreenLoader loader = new ScreenLoader();
            String data = loader.loadScreen(itemId,
                    ProjectScreenResolver.SCREEN_AUTHENTICATION, ScreenLoader.ITEM_TYPE_AUTH);
            SI_Authentication siAuth = new SI_Authentication(data);
            // Items are read from the parsed screen info only after initialize has been called on
            // it.
            siAuth.initialize();
            
            this.displayItems = siAuth.getDisplayItemReader().getDisplayItems();
        } catch (Throwable e) {
        			Throwable error = e;
            error.printStackTrace();
            // A missing screen file maps to LOAD_PROJECT_FAIL and every other failure maps to
            // UNEXPECTED_EXCEPTION. Both keep the cause and its message, and the stack trace is
            // printed first.
            if (error instanceof FileNotFoundException) {
                throw new UIActionException(ExceptionType.LOAD_PROJECT_FAIL,
                        error.getMessage(), error);
            } else {
                throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION,
                        error.getMessage(), error);
            }
        }

    }

    /**
     * 画面GUIを構築します
     * 
     * @throws UIActionException
     */
    public void createGUI() throws UIActionException {
        this.win.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        // タイトル
        UIPartsLabelImpl lbTitle = new UIPartsLabelImpl();
        lbTitle.setRect(new Rect(3, 1, 130, 12));
        // The title text comes from a resource id, looked up in the current application language.
        lbTitle.setTitle(XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B12", AppInfoMgr.getAppLanguage()));
        lbTitle.setHorizontalAlignment("left");
        this.win.add(lbTitle);
        

        // メニューボタンを生成する
        boolean doAutoLoginAfterPasswordInput = GCAdapter
                .getBooleanWithFullId("XG-SDiP-Application.ui.doAutoLoginAfterPasswordInput", false);
        // The login button is shown unless auto-login is on and showLoginButton is false. With the
        // default of auto-login off it is always shown. Example: auto-login true and
        // showLoginButton false give no button, and doAction then ignores MENU3 under the same
        // test.
        if (!doAutoLoginAfterPasswordInput
                || GCAdapter.getBooleanWithFullId("XG-SDiP-Application.ui.showLoginButton", true)) {
            // Only the right slot gets a title, so only the login button is created. That button
            // carries no action set of its own, so its key reaches doAction through the
            // window-level action set registered below.
            this.handleMenuButton(this.win, null, null, XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B4", AppInfoMgr.getAppLanguage()));
        }
        
        // イベントリスナーを登録する
        this.actionListener = new UIEventDispatcher("Screen",
                this.getScreenId(), keyCodes);
        // Pairing ACTION_KEY_ALL with EventType.ACTION_ALL registers the dispatcher for every
        // event on the window. The keyCodes array handed to the dispatcher lists the keys this
        // screen handles.
        int[] keyValues = {ActionConstant.ACTION_KEY_ALL};
        UIPartsActionSet actionSet = new UIPartsActionSet(EventType.ACTION_ALL, keyValues,
                this.actionListener);
        
        ((UIPartsComponent) this.win).addActionSet(actionSet);

        // SSOのユーザ名を取得し、 [ユーザー名]の項目にセットする
        String userName = null;
        // A null map, or a map without a user name entry, leaves userName null, and the form items
        // stay as loaded.
        Map ssoUserInfoMap = LoginManager.getInstance().getSsoUserInfo();
        if (ssoUserInfoMap != null) {
            userName = (String) ssoUserInfoMap.get(AuthEventNotification.USER_NAME_ID);
        }
        // This must run before the SimpleFormControl is constructed, so the form is built with the
        // user name already turned into a label.
        this.displayItems = fillUserName(userName, this.displayItems);
        Rect formRect = new Rect(3, 18, 164, 30);
        Rect pageTextRect = new Rect(134, 1, 30, 12);

        // The title starts at 3 with a width value of 130, ending at 133. The page text rectangle
        // starts at 134 on the same top row, and the form fills the band starting at y 18.
        this.formControl = new SimpleFormControl(this.win, formRect, this.displayItems,
                pageTextRect);

        // The form control is given the listener created earlier in this method, which is why the
        // listener must be built before this call.
        this.formControl.create(this.actionListener);

        // win.create runs last, after every child component and action set has been added.
        this.win.create();
    }

    /**
     * <PRE>
     * ユーザ名を [ユーザー名]の項目にラベルとしてセットする
     * </PRE>
     * 
     * @param userName
     * @param items
     * @return
     */
    private static List fillUserName(String userName, List items) {
        // With a null user name the list is returned untouched.
        if (userName != null) {

            // ユーザー名の項目を探す
            for (int i = 0; i < items.size(); i++) {
            		// The match is made on each item's param id, not on its item id.
            		DisplayItem item = (DisplayItem) items.get(i);
                String paramId = item.getParamId();
                if (AuthEventNotification.USER_NAME_ID.equals(paramId)) {
                    // ラベル型のDisplayItemを構築します
                    DisplayItem newItem = new DisplayItem(item.getId(), "Label", item
                            .getLabel(), userName, item.getAttributes(), item.getOptionAttrs(),
                            item.getActions(), item.getParamId());
                    // 元の項目を削除して、新しい項目に取り替える
                    items.remove(i);
                    // The replacement keeps the index, id, label, attributes, option attributes,
                    // actions and param id. It changes the type to Label and uses userName as the
                    // value, so the user name shows as fixed text. The list is changed in place
                    // and is also the object returned.
                    items.add(i, newItem);

                    // Only the first item carrying the user-name param id is replaced.
                    break;
                }
            }
        }

        return items;
    }

    /**
     * <PRE>
     * メニューボタンを生成する
     * </PRE>
     * 
     * @param win
     * @param leftTitle
     * @param middleTitle
     * @param rightTitle
     */
    protected void handleMenuButton(UIPartsWindow win, String leftTitle, String middleTitle,
            String rightTitle) {
        // Each non-null title yields one button on the bottom row at y 49. The first coordinates
        // 0, 56 and 112 step by 56, the same as the third Rect value, giving left, centre and
        // right slots. A null title produces no button.
        if (leftTitle != null) {
            UIPartsButtonImpl leftButton = new UIPartsButtonImpl();
            leftButton.setRect(new Rect(0, 49, 56, 15));
            leftButton.setTitle(leftTitle);
            win.add(leftButton);
        }
        if (middleTitle != null) {
            UIPartsButtonImpl centerButton = new UIPartsButtonImpl();
            centerButton.setRect(new Rect(56, 49, 56, 15));
            centerButton.setTitle(middleTitle);
            win.add(centerButton);
        }
        if (rightTitle != null) {
            UIPartsButtonImpl rightButton = new UIPartsButtonImpl();
            rightButton.setRect(new Rect(112, 49, 56, 15));
            rightButton.setTitle(rightTitle);
            win.add(rightButton);
        }
    }

    /**
     * 画面IDを取得します。
     * 
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#getScreenId()
     */
    public String getScreenId() {
        // This id is also passed to every UIEventDispatcher this screen creates.
        return "Authentication";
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
    public ActionResult doAction(UIPartsActionEvent e) throws XGAplException {
        int keyCode = e.getKeyCode();
        ActionResult result = new ActionResult();

        // Cancel sets result type 1 with action OK and nextScreen ProjectSelector.
        if (keyCode == ActionKeyConstant.ACTION_KEY_CANCEL) {
            // プロジェクト選択画面に戻る
            result.setType(1);
            result.setParameter("action", "OK");
            result.setParameter("nextScreen", "ProjectSelector");

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_SOFT_OK) {
        		// Soft OK logs in directly only when auto-login is on and the focused item is the
        		// last credential: password if a password item exists, otherwise user_name.
        		// Example: with items user_name and password, focus on user_name and auto-login
        		// on, the else branch runs, which only updates that item, runs its event and
        		// repaints.
        		boolean doAutoLoginAfterPasswordInput = GCAdapter
                    .getBooleanWithFullId("XG-SDiP-Application.ui.doAutoLoginAfterPasswordInput",
                		false);
            if (doAutoLoginAfterPasswordInput
            				&& ((!hasNoPassword() && "password".equals(formControl.getCurrentDisplayFormItem().getId())) 
            				|| (hasNoPassword() && "user_name".equals(formControl.getCurrentDisplayFormItem().getId())))) {
                // 現在選択の項目のデータを更新します
                formControl.updateFormItem();

                // ログイン
                performLogin(result);
            } else {
                // 項目のテキストデータを更新します
                this.formControl.updateFormItem();

                // 実行項目関連イベント
                this.formControl.executeFormItemEvent();

                // 書き換え
                ((UIPartsComponent) this.win).repaint();
            }

        } else if (EventType.ON_SELECT.equals(e.getEventType())) {
            // 現在選択の項目のデータを更新します
            this.formControl.updateFormItem();

            // 項目関連イベントを実行します
            this.formControl.executeFormItemEvent();

            // 書き換え
            ((UIPartsComponent) this.win).repaint();

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_UP) {
            // 現在選択の項目のデータを更新します
            this.formControl.updateFormItem();

            // 前の項目に移動します
            this.formControl.previousFormItem();

            // 書き換え
            ((UIPartsComponent) this.win).repaint();

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_DOWN) {
            // 現在選択の項目のデータを更新します
            this.formControl.updateFormItem();

            // 次の項目に移動します
            this.formControl.nextFormItem();

            // 書き換え
            ((UIPartsComponent) this.win).repaint();

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_MENU2) {
            // 中央メニューボタンは処理しない

        } else if (keyCode == ActionKeyConstant.ACTION_KEY_MENU3) {
        		// MENU3 is acted on only under the same flag test that decided in createGUI
        		// whether to draw the login button. When the button is hidden, the key does
        		// nothing and the result comes back empty.
        		boolean doAutoLoginAfterPasswordInput = GCAdapter
                    .getBooleanWithFullId("XG-SDiP-Application.ui.doAutoLoginAfterPasswordInput", false);
            if (!doAutoLoginAfterPasswordInput
                    || GCAdapter.getBooleanWithFullId("XG-SDiP-Application.ui.showLoginButton", true)) {
                // メニュボタン (ログイン)

                // 現在選択の項目のデータを更新します
                this.formControl.updateFormItem();

                // 認証します
                this.performLogin(result);
            }
        }

        // Keys that match no branch, MENU2 among them, return a fresh ActionResult with nothing
        // set.
        return result;
    }
    
    /**
     * パスワード項目が存在しないかどうかを判定します
     *
     * @return パスワード項目が存在しない場合はtrue
     */
    private boolean hasNoPassword(){
    	// Starts true and becomes false at the first item whose id is password, so an empty list
    	// yields true. This checks the item id, whereas fillUserName checks the param id.
    	boolean isExsit =true;
  	    for (int i = 0; i < this.displayItems.size(); i++) {
          DisplayItem item = (DisplayItem) this.displayItems.get(i);
          String tempId=item.getId();
          if(tempId.equals("password")){
            isExsit=false;
            break;  
          }
      }
  	    return isExsit;
    }
    
    /**
     * ログイン認証します
     *
     * @param result
     * @throws XGAplException
     */
    private void performLogin(ActionResult result) throws XGAplException {
        // フォームの入力値を取得します
        Map map = this.formControl.getFormParameters();

        // プロフィール情報を取得します
        ProjectDataContainer pdc = ProjectDataContainer.getInstance();
        // The setting is read after the form values have been collected.
        ProjectSetting setting = pdc.getCurrentProjectSetting();
        // The auth profile of the current project is what loginProjectWithAuth receives together
        // with the form values.
        String userProfile = setting.getAuthProfile();

        // ログインします
        LoginManager.getInstance().loginProjectWithAuth(userProfile, map);

        // The login runs before the next screen is chosen, so if loginProjectWithAuth throws, the
        // exception leaves doAction and the result gets no type. After a successful login, the
        // next screen is Metadata when the project's resolver has a metadata screen, and the
        // scan-ready screen otherwise.
        if (setting.getScreenResolver().hasScreen(ProjectScreenResolver.SCREEN_METADATA)) {
            // メタデータ入力を表示する
            result.setType(1);
            result.setParameter("action", "OK");
            result.setParameter("nextScreen", "Metadata");

        } else {
            // スキャン準備画面を表示する
            result.setType(1);
            result.setParameter("action", "OK");
            // The scan-ready screen is named through S_ScanReady's own id constant rather than a
            // literal.
            result.setParameter("nextScreen", S_ScanReady._screenId);
            
        }
    }

    /**
     * 更新チェックが必要かどうかを返します
     * キーコード59の場合はfalseを戻す
     * 
     * @see jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen#isNecessaryUpdateCheck(int)
     */
    public boolean isNecessaryUpdateCheck(int keyCode) {
        // Only ACTION_KEY_OK returns false. Every other key code, whether this screen handles it
        // or not, returns true.
        switch (keyCode) {
            case ActionKeyConstant.ACTION_KEY_OK:
                return false;
            default:
                return true;
        }
    }

}
