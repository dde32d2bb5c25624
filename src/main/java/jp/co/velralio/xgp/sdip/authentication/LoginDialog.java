/*
 * Builds label and edit-box element pairs for the user name and password fields of login screens
 * through UIUtil. On "XG-ProjectLogin" screens, labels get a two-character prefix: "* " when the
 * user name is required (with a red label), and two spaces otherwise. Each call reads
 * Authentication.ui.doAutoLoginAfterPasswordInput from global configuration, defaulting to false,
 * to decide which Enter-key action the boxes get. Field IDs come from AuthManager constants, so
 * the submitted values land under the keys that login reads.
 */
package jp.co.velralio.xgp.sdip.authentication;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

import org.kxml2.kdom.Element;

/**
 * ログインダイアログで使用するUI部品の生成を行う。
 * 
 */
public class LoginDialog {
    /** ログインダイアログのUserName入力ID。 */
    public static final Element USERNAME_ID =
        createElement("username_id");
    
    /** ログインダイアログのPassword入力ID。 */
    public static final Element PASSWORD_ID =
        createElement("password_id");
    
    /**
     * コンストラクタ。
     */
    private LoginDialog() { }
    
    /**
     * ユーザ名を入力する文字列ボックスを生成する。
     * 
     * @param authType ログイン画面の種別
     * @param language 言語情報
     * @param essential ユーザ名の入力が必須かどうか
     * @param emailMandatory メール送信が必須かどうか
     * @return 文字列ボックス
     * @throws IllegalArgumentException 引数にnullを渡した場合
     */
    static Element[] createUserNameFields(
        String authType,
        String language, boolean essential, boolean emailMandatory) {
        
        // Only language is checked; a null authType simply matches no screen name and gets no
        // prefix.
        if (language == null) {
            throw new IllegalArgumentException("language is null");
        }
        
        String star = "";
        if ("XG-ProjectLogin".equals(authType)) {
            // A required field gets "* ", otherwise two spaces, so both labels take the same width
            // and line up with the password label.
            star = essential ? "* " : "  ";
        }
        final String label = star
            + UIUtil.getDisplayText(language, "SDiP_Admin_00001");
        
        final Element labelElement = UIUtil.createLabel(
                AuthManager.USER_NAME_LABEL_ID, label);
        // Red text marks a required user name only on project logins; admin-tool labels stay
        // plain.
        if ("XG-ProjectLogin".equals(authType)
            && essential) {
            labelElement.setAttribute(null, "foregroundColor", "#FF0000");
        }
        
        final Element userNameBox = UIUtil.createEditBox(
                AuthManager.USER_NAME_ID, true,
                essential, true, null, false, label, null, null, "128", true);

        
        
        // Stays false if configuration cannot be read, so the fallback is the Enter action bound
        // to the password field.
        boolean doAutoLoginAfterPasswordInput = false;
        
        try {
            GlobalConfiguration configuration = 
                    (GlobalConfiguration) GlobalConfigurationFactory.getInstance();
            
            doAutoLoginAfterPasswordInput = configuration.getBoolean(
                    "Authentication.ui.doAutoLoginAfterPasswordInput", 
                    false);
        } catch (final GlobalConfigurationException e) {
            e.printStackTrace();
        }
        
        // With auto-login on and email not mandatory, Enter in the user-name box triggers login
        // directly. Otherwise the Enter action is bound to the password field's ID.
        if (doAutoLoginAfterPasswordInput && !emailMandatory) {
            UIUtil.addLoginButtonEnterAction(userNameBox);
        } else {
            UIUtil.addEnterKeyAction(userNameBox, AuthManager.PASSWORD_ID);
        }

        
        
        // The label always comes first, then the edit box.
        return new Element[] {labelElement, userNameBox};
    }
    
    /**
     * パスワードを入力する文字列ボックスを生成する。
     * 
     * @param authType ログイン画面の種別
     * @param language 言語情報
     * @return 文字列ボックス
     * @throws IllegalArgumentException 引数にnullを渡した場合
     */
    static Element[] createPasswordFields(
        String authType, String language) {
        
        if (language == null) {
            throw new IllegalArgumentException("language is null");
        }
        
        String star = "";
        if ("XG-ProjectLogin".equals(authType)) {
            // The password is never marked as required, but it gets the same two-space prefix on
            // project logins so its label aligns with the user-name label.
            star = "  ";
        }
        final String label = star
            + UIUtil.getDisplayText(language, "SDiP_Admin_00002");
        
        final Element labelElement = UIUtil.createLabel(
                AuthManager.PASSWORD_LABEL_ID, label);
        // Built with the same label text and ID scheme as the user-name box, under
        // AuthManager.PASSWORD_ID.
        final Element password = UIUtil.createEditBox(AuthManager.PASSWORD_ID,
                true, false,
                true, null, true, label, null, null, "128", true);
        
        
        
        try {
            GlobalConfiguration configuration = 
                    (GlobalConfiguration) GlobalConfigurationFactory.getInstance();
            
            boolean doAutoLoginAfterPasswordInput = 
                    configuration.getBoolean(
                            "Authentication.ui.doAutoLoginAfterPasswordInput", 
                            false);
            
            // There is no else branch: without auto-login the password box gets no Enter action at
            // all.
            if (doAutoLoginAfterPasswordInput) {
                UIUtil.addLoginButtonEnterAction(password);
            } 
        } catch (final GlobalConfigurationException e) {
            // A configuration failure is printed and the box is returned without an Enter action.
            e.printStackTrace();
        }

        
        
        return new Element[] {labelElement, password};
    }
    
    /**
     * パラメータに使用するエレメントを生成する。
     * 
     * @param name 生成するエレメントの名前
     * @return エレメント
     */
    private static Element createElement(String name) {
        // Used only to build the static USERNAME_ID and PASSWORD_ID elements, which are shared
        // instances.
        Element element = new Element();
        element.setName(name);
        
        return element;
    }
}
