/*
 * Holds the credentials that HttpServer requests use. A Credential carries either a user name,
 * password and domain, or a javax Subject. When no Subject is held but an auth profile ID has been
 * set, getSubject obtains a Subject the first time it is needed. It does this by building an
 * AuthParameter and calling login on the AuthManager instance registered with InstanceProvider,
 * both through reflection, and then caches the result in _subject. Any failure along that path
 * gives null instead of an exception.
 */
package jp.co.velralio.xgp.sdip.util.http;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * HttpServer.get / HttpServer.post / HttpServer.put / HttpServer.delete に使うクレデンシャル。
 * <p>
 * 使い方は以下のどっちか。
 * <ul>
 * <li> Credential(String userName, String password, String domainName)
 *      → これを使う場合、Subjectは設定されない。
 * <li> Credential(Subject subject) → こっちだとuserName/password/domainNameはnullになる。
 * </ul>
 */
public class Credential {
    
	/** ユーザー名 */
    String _userName            = null;

    /** パスワード */
    String _password            = null;
    
    /** ドメイン */
    String _domainName          = null;
    
    /** サブジェクト */
    Subject _subject            = null;
    
    /** 認証PROFILE ID */
    String _authProfileID       = null;
    
    /**
     * コンストラクタ
     */
    private Credential() {
    }

    /** 
      * コンストラクタ
      */
    public Credential(String userName, String password, String domainName) {
        // The private constructor sets nothing, so the fields keep their null defaults. A
        // Credential built here has no Subject until getSubject authenticates with a profile ID.
        this();
        _userName   = userName;
        _password   = password;
        _domainName = domainName;

        return;
    }

    /** 
      * Subjectを渡す場合用のコンストラクタ。
      * この場合、userName/password/domainNameはnullになる。
      */
    public Credential(Subject subject) {
        this();
        // The name fields stay null, so the schemes in HttpServer that need a user name or
        // password reject this credential.
        _subject    = subject;
        return;
    }
    
    /**
     * AuthProfileIDをセットする。Subjectが既にある場合はセットしない。
     * @param   authProfileID 認証PROFILE ID
     * @return  セットできた場合true
     */
    public boolean setAuthProfileID(String authProfileID) {
        // The ID is stored only while no Subject is held. A Subject may come from the constructor
        // or from a previous successful getSubject, and after either one this returns false and
        // leaves the ID unchanged.
        if ( _subject == null ) {
            _authProfileID = authProfileID;
            return true;
        }
        return false;
    }
    
    /**
     * @return UserName
     */
    public String getUserName() {
        return _userName;
    }

    /**
     * @return Password
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @return Domain Name
     */
    public String getDomainName() {
        return _domainName;
    }

    /**
     * @return  Subject。
     *          コンストラクタでSubjectが渡されているか、AuthProfileIDを持っていれば
     *          その資格情報を返す。
     *          どちらも無い場合はnullを返す。
     */
    public Subject getSubject() {
        // Authentication runs only when no Subject is cached and an ID is set. A successful result
        // is kept. A null result leaves _subject null, so each later call tries the login again.
        if ( _subject == null ) {
            if ( _authProfileID != null ) {
                // 認証を受けて、Subjectがあれば返す。
                // 無ければnullを返します。
                _subject = this.doAuthentication();
            }
        }
        return _subject;
    }

    
    /**
     * 認証を実行する。
     * _authProfileIDを使って、リフレクション経由でAuthManager.login()を呼び出す。
     * Class, Method は毎回作成する。
     */
	private Subject doAuthentication() {
		// Both "AuthSetting" and "AuthManager" must be registered with InstanceProvider. If either
		// lookup gives null, no login is tried.
		if ( InstanceProvider.getInstance("AuthSetting") == null ) {
			return null;
		}

		// AuthManager を取得する
		Object ani = InstanceProvider.getInstance("AuthManager");
		if ( ani == null ) {
			return null;
		}

        // The map holds whatever the three-argument constructor received, so its values may be
        // null. HashMap accepts null values.
        Map properties = new HashMap();
        properties.put("user_name",     _userName);
        properties.put("password",      _password);
        
		// AuthParameterを取得する
        Class mc = null;
        try {
            mc = Class.forName("jp.co.velralio.xgp.sdip.authentication.AuthParameter");
        } 
        catch (ClassNotFoundException e) {
            return null;
        }
        
        // The constructor looked up takes (String, Object, String). The Class objects are cached
        // lazily in static fields. The third entry reuses the stringClass that the first entry has
        // just set.
        Class[] param = new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
                                      objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass,
                                      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, };
        
        Constructor c = null;
        try {
            c = mc.getConstructor(param);
        } 
        catch (SecurityException e) {
            return null;
        } 
        catch (NoSuchMethodException e) {
            return null;
        }
        
        Object ap = null;
        try {
            // Passes the profile ID, a new Object and an empty string. If the constructor throws,
            // the InvocationTargetException is caught and null is returned, as it is for every
            // other reflective failure here.
            ap = c.newInstance(new Object[] { _authProfileID, new Object(), "" });
        } 
        catch (IllegalArgumentException e) {
            return null;
        } 
        catch (InstantiationException e) {
            return null;
        } 
        catch (IllegalAccessException e) {
            return null;
        } 
        catch (InvocationTargetException e) {
            return null;
        }

        // login()メソッドを呼び出す
        Class mn1 = null;
        try {
            mn1 = Class.forName("jp.co.velralio.xgp.sdip.authentication.AuthManager");
        } 
        catch (ClassNotFoundException e) {
            return null;
        }
        
        Method method1 = null;
        try {
            // Looks up login(AuthParameter, Map) on the AuthManager class and invokes it on the
            // instance obtained above.
            method1 = mn1.getMethod(	"login",
                                      	mc, 
                                      	mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass );
        } 
        catch (SecurityException e) {
            return null;
        } 
        catch (NoSuchMethodException e) {
            return null;
        }
        
        Object obj = null;
        try {
            // An exception thrown inside login arrives wrapped in InvocationTargetException and
            // also produces null.
            obj = method1.invoke(ani, new Object[] { ap, properties });
        } 
        catch (IllegalArgumentException e) {
            return null;
        } 
        catch (IllegalAccessException e) {
            return null;
        } 
        catch (InvocationTargetException e) {
            return null;
        }
        
        Subject subject = null;
        // A null return, or any result that is not a Subject, leaves subject null.
        if (obj instanceof Subject) {
            subject = (Subject) obj;
        }

		return subject;
	}

    /**
     * These fields are static, so every instance shares them. They are filled on first use without
     * synchronization, and a race only repeats the same lookup.
     */
    static Class stringClass;

    static Class objectClass;

    static Class mapClass;

    
    /**
     * A missing class becomes NoClassDefFoundError. That is an Error, so the Exception catches in
     * doAuthentication do not turn it into a null result.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } 
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
    
        
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Definition
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    /** ユーザー名id */
    private static final String USER_NAME_ID    = "user_name";
    
    /** パスワードid */
    private static final String PASSWORD_ID     = "password";
}
