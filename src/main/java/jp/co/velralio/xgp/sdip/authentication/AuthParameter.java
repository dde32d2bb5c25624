package jp.co.velralio.xgp.sdip.authentication;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;

/**
 * 認証情報の構造体クラス。
 * 
 */
public class AuthParameter {
    private String profileID;
    private Object session;
    private String language;
    private String firmVer;
    private String machineSN;
    private Message message;
    
    /**
     * コンストラクタ。
     * 
     * @param profileID 認証情報の属性
     * @param session 保持させたいセッション情報
     * @param language 言語情報
     * @throws NullPointerException 引数がnullの場合
     */
    public AuthParameter(String profileID, Object session, String language)
        throws NullPointerException {
        // Setters run in this order, so a null session is reported before a null language;
        // message, firmware version and serial start as null.
        this.setProfileID(profileID);
        this.setSession(session);
        this.setLanguage(language);
        this.setMessage(null);
        this.setFirmVer(null);
        this.setMachineSN(null);
    }
    
    /**
     * profileIDのゲッター。
     * 
     * @return profileIDの値
     */
    public String getProfileID() {
        return profileID;
    }
    
    /**
     * profileIDのセッター。
     * 
     * @param profileID profileIDの値
     */
    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }
    
    /**
     * sessionのゲッター。
     * 
     * @return sessionの値
     */
    public Object getSession() {
        return session;
    }
    
    /**
     * sessionのセッター。
     * 
     * @param session sessionの値
     * @throws NullPointerException 引数がnullの場合
     */
    public void setSession(Object session) throws NullPointerException {
        // Session and language must never be null; profile ID, firmware version, serial and
        // message may be null.
        if (session == null) {
            AuthenticationLog.debug("session is null!", null);
            throw new NullPointerException("There is a parameter which is null");
        }
        this.session = session;
    }
    
    /**
     * languageのゲッター。
     * 
     * @return languageの値
     */
    public String getLanguage() {
        return language;
    }
    
    /**
     * languageのセッター。
     * 
     * @param language languageの値
     * @throws NullPointerException 引数がnullの場合
     */
    public void setLanguage(String language) throws NullPointerException {
        if (language == null) {
            AuthenticationLog.debug("language is null!", null);
            throw new NullPointerException("There is a parameter which is null");
        }
        this.language = language;
    }
    
    /**
     * firmVerのゲッター。
     * 
     * @return firmVerの値
     */
    public String getFirmVer() {
        return firmVer;
    }
    
    /**
     * firmVerのセッター。
     * 
     * @param firmVer firmVerの値
     */
    public void setFirmVer(String firmVer) {
        this.firmVer = firmVer;
    }
    
    /**
     * machineSNのゲッター。
     * 
     * @return machineSNの値
     */
    public String getMachineSN() {
        return machineSN;
    }
    
    /**
     * machineSNのセッター。
     * 
     * @param machineSN machineSNの値
     */
    public void setMachineSN(String machineSN) {
        this.machineSN = machineSN;
    }
    
    /**
     * messageのゲッター。
     * 
     * @return messageの値
     */
    public Message getMessage() {
        return message;
    }
    
    /**
     * messageのセッター。
     * 
     * @param message messageの値
     */
    public void setMessage(Message message) {
        this.message = message;
    }
    
    /** 呼び出したメッセージを表す列挙体。 */
    public static class Message {
        /** ADMIN TOOLのログインダイアログ用メッセージ。 */
        public static final Message ADMIN_TOOL_LOGIN = new Message(
                "ADMIN_TOOL_LOGIN");
        
        /**
         * コンストラクタ。
         * 
         * @param name メッセージの名前
         */
        private Message(String name) {
        }
    }
}
