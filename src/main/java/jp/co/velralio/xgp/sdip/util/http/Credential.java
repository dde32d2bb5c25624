/*
 * Holds login data for an HTTP request in one of two forms: a user name, password and domain, or a
 * ready Subject. A profile id can be added while no Subject is set. getSubject then logs in
 * through the AuthManager instance from InstanceProvider, using reflection, and caches the
 * resulting Subject. A failed login returns null and caches nothing, so the next getSubject call
 * tries again.
 */
package jp.co.velralio.xgp.sdip.util.http;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.util.InstanceProvider;

public class Credential {
    /**
     * Used only through this(), so every field starts null and each public constructor fills just
     * its own fields.
     */
    private Credential() {
    }
    private String userName = null;
    private String password = null; 
    private String domainName = null;
    private Subject subject = null;
    private String authProfileId = null;

    /**
     * Username Passwordで認証する場合のコンストラクタです。
     * 
     * @param userName ユーザ名
     * @param password パスワード
     * @param domainName ドメイン名
     */
    public Credential(String userName, String password, String domainName) {
        this();
        this.userName    = userName;
        this.password    = password;
        this.domainName  = domainName;
    }
    
    /**
     * Subjectを設定して認証する際にコールします。
     */
    public Credential(Subject subject) {
        this();
        this.subject = subject;
    }
    
    /**
     * Subjectが設定されていないときに認証プロファイルIDを設定します。
     * 
     * @param authProfileId 認証プロファイルID
     * @return boolean
     *    認証プロファイルIDが設定された時はtrueを返します。
     *    すでにSubjectがセットされている場合は何もせずfalseを返します。
     */
    public boolean setAuthProfileID(String authProfileId) {
        // Once a Subject is present, whether supplied or built by getSubject, a profile id is
        // refused, so an existing Subject is never replaced.
        if (this.subject == null) {
            this.authProfileId = authProfileId;
            return true;
        }
        return false;
    }
    
    /**
     * UserNameを返します。
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Passwordを返します。
     */
    public String getPassword() {
        return password;
    }

    /**
     * ドメイン名を返します。
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * subject が設定されている場合それをそのまま返します。
     * subject が設定されていない場合 認証プロファイルから認証しsubjectを生成します。
     * このときに認証に失敗するとnullを返します。
     */
    public Subject getSubject() {
        // Without a profile id a missing Subject stays null; a successful build is cached and not
        // repeated.
        if (subject == null && authProfileId != null) {
            // subjectを作成する。
            subject = buildSubject();
        }
        return subject;
    }
    
    private Subject buildSubject() {
        // The AuthSetting instance is only checked for presence; none of its data is used.
        Object authSetting = InstanceProvider.getInstance("AuthSetting");
        if (authSetting == null) {
            return null;
        }
        
        Object authManager = InstanceProvider.getInstance("AuthManager");
        if (authManager == null) {
            return null;
        }
        
        // The values are null when no user data was given to the constructor.
        Map loginInfo = new HashMap();
        loginInfo.put("user_name", userName);
        loginInfo.put("password", password);
        
        Class authParamClazz = null;
        try {
            // Resolved by name at run time; if the class cannot be found, the method returns null.
            authParamClazz = Class.forName("jp.co.velralio.xgp.sdip.authentication.AuthParameter");
        } catch (ClassNotFoundException ex) {
            return null;
        }
        
        Constructor constructor = null;
        Class[] params = {
            String.class,
            Object.class,
            String.class
        };
        try {
            constructor = authParamClazz.getConstructor(params);
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
        
        Object authParam = null;
        // The arguments match the (String, Object, String) constructor: the profile id, a new
        // plain Object and an empty string.
        Object[] paramValues = {
            authProfileId, 
            new Object(), 
            ""
        };
        try {
            authParam = constructor.newInstance(paramValues);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            // An exception thrown inside the AuthParameter constructor also ends in null.
            return null;
        }
        
        Class amanager = null;
        try {
            amanager = Class.forName("jp.co.velralio.xgp.sdip.authentication.AuthManager");
        } catch (ClassNotFoundException e) {
            return null;
        }
        
        Method loginMethod = null;
        try {
            // This holds AuthManager.login(AuthParameter, Map); the map carries user_name and
            // password.
            loginMethod = amanager.getMethod("login", new Class[] {
                authParamClazz, 
                Map.class
            });
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
        
        Object subjectObj = null;
        try {
            // login runs on the AuthManager instance obtained above; an exception it throws
            // arrives as InvocationTargetException and gives null.
            subjectObj = loginMethod.invoke(authManager, new Object[] {
                authParam, loginInfo
            });
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
        
        // Any return that is not a Subject, including null, counts as a failed login.
        if (subjectObj instanceof Subject) {
            return (Subject) subjectObj;
        }
        return null;
    }
}
