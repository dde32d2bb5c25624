/*
 * Turns credential XML into a map of user information, logs in with it, and decides whether the
 * resulting Subject is an administrator. parse(String) finds the root element (default "cred") and
 * hands the parser to parse(XmlPullParser). That method reads a common-key section, whose
 * RSA-encrypted key and IV are decrypted, and a userInfo section, whose key elements may be
 * encrypted with that common key or nested as maps. login takes authProfileId and the credential
 * map from the result and passes them to the AuthManager obtained from InstanceProvider. isAdmin
 * chains parse, login and a role check, and almost every failure becomes null or false instead of
 * an exception.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.StringReader;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatorInfo;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authorization.AccessController;
import jp.co.velralio.xgp.common.authorization.Effect;
import jp.co.velralio.xgp.common.authorization.impl.ObjectRoleAccessController;
import jp.co.velralio.xgp.common.authorization.impl.ObjectRoleAdmin;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.authentication.AuthManager;
import jp.co.velralio.xgp.sdip.authentication.AuthParameter;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

class Auth {

    /** GlobalConfigurationクラス。権限認証確認用 */
    GlobalConfiguration _gc;

    private static final String DEFAULT_CRED_TAGNAME = "cred";
    private static final String TAG_USERINFO = "userInfo";
    private static final String TAG_KEY = "key";
    private static final String ATTR_ID = "id";
    private static final String ATTR_ENCRYP = "encrypt";
    private static final String ATTR_TYPE = "type";
    private static final String TAG_CRYPDATA = "commonKeyForCommunicationData";
    private static final String ID_CRYPKEY = "commonKey";
    private static final String ID_CRYPIV = "initializeVector";
    private static final String KEY_AUTH_PROF = "authProfileId";
    private static final String KEY_CREDENTIAL = "credential";

    /**
     * コンストラクタ。
     *
     */
    public Auth() {
        try {
            // _gc stays null when the factory fails, and that null is later handed to
            // ObjectRoleAdmin by isAdmin.
            _gc = GlobalConfigurationFactory.getInstance();
        } catch (Exception e) {
            _gc = null;
        }
    }

    /**
     * 認証情報を解析する。
     * @param xml
     * @return
     */
    public Map parse(String xml) {
        return parse(xml, DEFAULT_CRED_TAGNAME);
    }

    /**
     * 認証情報を解析する。
     * @param xml
     * @param tagname
     * @return
     */
    public Map parse(String xml, String tagname) {
        Map result = null;
        KXmlParser parser = null;
        StringReader stringReader = null;

        try {
            parser = new KXmlParser();
            stringReader = new StringReader(xml);

            parser.setInput(stringReader);
            // Skips ahead to the first start tag whose name equals tagname, ignoring case; if none
            // is found, the result stays null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase(tagname)) {
                        // Only the first matching element is read, and any later element with the
                        // same name is ignored.
                        result = parse(parser, tagname);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing or reading failure yields null for the whole call.
            result = null;
        } finally {
            if (null != parser) try { parser.setInput(null); } catch (Exception e) {}
            if (null != stringReader) try { stringReader.close(); } catch (Exception e) {}
        }

        return result;
    }

    /**
     * 認証情報の要素を解析し、ユーザ情報のMapを返す。
     * @param parser ルート要素の開始位置にあるパーサ
     * @param tagname ルート要素名
     * @return ユーザ情報、解析に失敗した場合はnull
     */
    public Map parse(XmlPullParser parser, String tagname) {
        Map   result = null;
        Map   userInfo;
        // Holds the enclosing maps while a type="map" key is being filled, so nested maps can be
        // unwound on their closing tags.
        Stack parent = new Stack();

        try {
            boolean isUserInfoFinished = false;
            String  keyName = null;
            String  keyValue = null;
            boolean isKeyEncrypted = false;
            boolean isUserInfo = false;
            String  criptKey = null;
            String  criptIV = null;
            boolean isCriptInfo = false;
            /* 認証情報解析開始 */
            userInfo = new HashMap();
            // Reading starts with next(), so the parser must already sit on the root start tag.
            // The loop ends at the root's end tag or at the end of the document.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    /* 新規開始要素 */
                    if (name.equalsIgnoreCase(TAG_CRYPDATA)) {
                        /* 暗号化キーデータ */
                        isCriptInfo = true;
                        // The two section flags exclude each other, so entering one section clears
                        // the other.
                        isUserInfo = false;
                    } else if (name.equalsIgnoreCase(TAG_USERINFO)) {
                        /* ユーザ情報 */
                        isUserInfo = true;
                        isCriptInfo = false;
                    } else if (name.equalsIgnoreCase(TAG_KEY)) {
                        /* キー情報 */
                        keyValue = "";
                        // keyValue is reset at every key start so text collects per key. A key
                        // without an id leaves keyName null.
                        keyName = parser.getAttributeValue(null, ATTR_ID);
                        if (isUserInfo) {
                            /* ユーザ情報領域のとき */
                            String tmp = parser.getAttributeValue(null, ATTR_ENCRYP);
                            if (null == tmp) {
                                tmp = "false";  // 指定なし -> 暗号化されていない
                            }
                            // Boolean.valueOf is true only for "true" in any case, so
                            // encrypt="yes" counts as not encrypted.
                            isKeyEncrypted = Boolean.valueOf(tmp.trim()).booleanValue();
                            tmp = parser.getAttributeValue(null, ATTR_TYPE);
                            // For type="map", a child map is stored under the key name, the
                            // current map is pushed, and the keys that follow fill the child until
                            // the matching close.
                            if ("map".equalsIgnoreCase(tmp)) {
                                HashMap child = new HashMap();
                                userInfo.put(keyName, child);
                                parent.push(userInfo);
                                userInfo = child;
                            } else {
                                // Do nothing.
                            }
                        } else {
                            /* 暗号化領域のとき */
                            // Do nothing.
                        }
                    } else {
                        // Do nothing.
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    /* 終了要素 */
                    if (name.equalsIgnoreCase(tagname)) {
                        /* ルート要素の終了(終了処理)*/
                        break;
                    } else if (isCriptInfo) {
                        /* 暗号データ領域のとき */
                        if (name.equalsIgnoreCase(TAG_CRYPDATA)) {
                            /* 暗号データ領域終了 */
                            isCriptInfo = false;
                        } else if (name.equalsIgnoreCase(TAG_KEY)) {
                            /* キー情報の終了 */
                            if (null != keyName) {
                                // Within the common-key section, only ids commonKey and
                                // initializeVector are used. A decryption failure stores "" rather
                                // than aborting the parse.
                                if (keyName.equalsIgnoreCase(ID_CRYPKEY)) {
                                    criptKey = decryptoRSAValue(keyValue);
                                } else if (keyName.equalsIgnoreCase(ID_CRYPIV)) {
                                    criptIV = decryptoRSAValue(keyValue);
                                } else {
                                    // Do nothing.
                                }
                            } else {
                                // Do nothing.
                            }
                        } else {
                            // Do nothing.
                        }
                    } else if (isUserInfo) {
                        /* ユーザ情報領域のとき */
                        if (name.equalsIgnoreCase(TAG_USERINFO)) {
                            /* ユーザ終了(終了処理) */
                            isUserInfoFinished = true;
                            isUserInfo = false;
                        } else if (name.equalsIgnoreCase(TAG_KEY)) {
                            /* キー情報の終了 */
                            if (null == keyName) {
                                /* マップ構造の終わり */
                                userInfo = (HashMap) parent.pop();
                            } else {
                                /* キー情報 */
                                if (isKeyEncrypted) {
                                    /* 暗号化されている */
                                    keyValue = decryptoValue(criptKey, criptIV, keyValue);
                                } else {
                                    // Do nothing.
                                }
                                // Encrypted values use whatever key and IV have been read so far,
                                // so the common-key section must come before the userInfo section.
                                // Otherwise null key material is passed and the value becomes "".
                                userInfo.put(keyName, keyValue);
                                // Clearing keyName marks the value as stored. The next key end tag
                                // that sees a null keyName is taken as the close of a nested map,
                                // which pops back to the parent.
                                keyName = null;
                            }
                        } else {
                            // Do nothing.
                        }
                    } else {
                        // Do nothing.
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // Text is trimmed and appended, so whitespace between tags adds nothing. Text
                    // outside both sections is ignored.
                    if (isUserInfo || isCriptInfo) {
                        /* ユーザ情報または暗号データ領域のTEXTノード */
                        keyValue += parser.getText().trim();
                    }
                }
            }

            // A result is returned only if the userInfo end tag was seen; reaching the root end
            // without it gives null. The returned map is whichever map is current at that point.
            if (isUserInfoFinished) {
                result = userInfo;
            } else {
                // ユーザ情報解析は失敗
                result = null;
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * 復号化する。
     * @param value 復号化対象の文字列
     * @return 復号化された文字列
     */
    private String decryptoRSAValue(String value) {
        String result;

        try {
            // The string is converted to bytes by CryptUtil and then decrypted with it.
            result = CryptUtil.decryptString(CryptUtil.toByteArray(value));
        } catch (Exception e) {
            // Failure yields an empty string, which the caller stores like a normal value.
            result = "";
        }

        return result;
    }

    /**
     * 共通鍵を用いて復号化する。
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @param value 復号化対象の文字列
     * @return 復号化された文字列
     */
    private String decryptoValue(String key, String iv, String value) {
        String result = "";

        try {
            // Decrypts with the common key and IV taken from the credential XML; any failure
            // yields "".
            result = CryptUtilWrapper.decryptByCommonKey(key, iv, value);
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * land プロファイルIDを取得。
     * @param authinfo 認証情報
     * @return 認証情報からプロファイルIDを取り出す
     */
    public String getAuthProfileid(Map authinfo) {
        // Throws if authinfo is null. The isAdmin callers catch this and return false.
        return (String) authinfo.get(KEY_AUTH_PROF);
    }

    /**
     * 製品LAND層の認証情報(XML)を解析し認証を行う。
     * @param xml XML形式の認証情報
     * @return  認証されたSubject
     */
    public Subject login(String xml) {
        // An unparsable document returns null without ever reaching AuthManager.
        Map authentication = parse(xml);
        if (null == authentication) {
            return null;
        }
        return login(authentication);
    }

    /**
     * 認証処理を用いてログイン。
     * @param authentication
     * @return
     */
    public Subject login(Map authentication) {
        Subject result = null;
        String profileid = null;
        Map credentialsMap = null;

        try {
            if (null != authentication) {
                // With a null map, login still proceeds with a null profile ID and null
                // credentials.
                profileid = (String) authentication.get(KEY_AUTH_PROF);         /* プロファイルID取得 */
                credentialsMap = (Map) authentication.get(KEY_CREDENTIAL);      /* Credential情報 */
            }
            // プロパティ情報はとりあえず無し
            AuthenticatorInfo ai = new AuthenticatorInfo();
            ai.setProfileID(profileid);
            new DefaultAuthenticator();
            // The AuthManager is looked up by the name "AuthManager" on every call.
            AuthManager authManager = (AuthManager)InstanceProvider.getInstance("AuthManager");
            AuthParameter p = new AuthParameter(profileid, new Object(), ""); // プロパティなしの場合のインタフェース

            // Any exception from the lookup or the login gives a null Subject.
            result = authManager.login(p,  credentialsMap);

        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 管理者かどうか判定。
     * @param authinfo
     * @param rootXmlTagName
     * @return
     */
    public boolean isAdmin(String authinfo, String rootXmlTagName) {
        boolean result = false;
        Map authmap = null;

        // A null or empty root name falls back to "cred".
        if (null == rootXmlTagName || 0 == rootXmlTagName.length()) {
            rootXmlTagName = DEFAULT_CRED_TAGNAME;
        }

        try {
            authmap = parse(authinfo, rootXmlTagName);
            // Arguments are evaluated left to right, so if parse returns null, getAuthProfileid
            // throws before login runs, and the catch returns false.
            result = isAdmin(getAuthProfileid(authmap), login(authmap));
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * 管理者かどうか判定。
     *
     * @param authinfo
     * @param rootXmlTagName
     * @return true: 管理者, false: 管理者ではない、またはエラー発生
     */
    public boolean isAdmin(XmlPullParser authinfo, String rootXmlTagName) {
        boolean result = false;
        Map authmap = null;

        if (null == rootXmlTagName || 0 == rootXmlTagName.length()) {
            rootXmlTagName = DEFAULT_CRED_TAGNAME;
        }

        try {
            // The parser must be positioned on the root start tag, because parse(XmlPullParser)
            // begins by reading the next event.
            authmap = parse(authinfo, rootXmlTagName);
            result = isAdmin(getAuthProfileid(authmap), login(authmap));
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * 管理者かを判定。
     * <P>
     * 指定プロファイルIDに属する管理者部署、または管理者グループに登録されているなら、
     * true を返す。
     * <P>
     * @param profileid プロファイルID
     * @param subject Subject
     * @return Effect: 管理者部署に属するならtrue、属さないならfalseを返す。
     */
    public boolean isAdmin(String profileid, Subject subject) {
        Effect retEffect = null;
        AccessController accessController;

        try {
            ObjectRoleAdmin objectRoleAdmin = new ObjectRoleAdmin(_gc);
            accessController = new ObjectRoleAccessController(objectRoleAdmin);
            DirectoryTool directoryManager = null;
            try {
                // The profile's first authentication type decides the path, and an unknown profile
                // throws into the outer catch, which gives false.
                String[] atypes = ProfileManager.INSTANCE.getProfile(profileid).getAuthTypes();
                if ((null == atypes) || (atypes.length < 1)) {
                    // 認証タイプなしはfalse
                    return false;
                } else if (atypes[0].equals("builtin")) {
                    // For "builtin", any non-null Subject counts as an administrator without a
                    // role check.
                    return (null != subject);
                }
                // Otherwise, the principals the directory tool reports for the Subject are checked
                // for the "manage" action on the object "administrator".
                DirectoryToolkit dkit = (DirectoryToolkit) InstanceProvider.getInstance("DefaultDirectoryToolkit");
                directoryManager = dkit.getDirectoryTool(subject, atypes[0], profileid);
                String oid = "administrator";
                String[] principals = directoryManager.getBelongingPrincipals(subject);
                retEffect = accessController.isAllowed(oid, principals, "manage");
            } finally {
                if(null != directoryManager){
                    // The directory tool is terminated even when isAllowed throws. On the early
                    // returns it is still null, so nothing is terminated.
                    directoryManager.terminate();
                }
            }
            /* 判定結果を取得 */
            if (null != retEffect && !retEffect.getDecision().equals("PERMIT")) {
                // Only a decision equal to "PERMIT" counts; any other decision is treated like no
                // result.
                retEffect = null;
            }
        } catch(Exception e) {
            // Any exception, including a failure to build the access controller, means not an
            // administrator.
            retEffect = null;
        }
        
        return (null != retEffect);
    }

    /**
     * Returns the principal names in the order of the principal set's iterator; a null Subject
     * gives an empty array.
     */
    public static String[] toString(Subject subject) {
        if (null == subject) {
            return new String[0];
        }
        ArrayList list = new ArrayList();
        Iterator i = subject.getPrincipals().iterator();
        while (i.hasNext()) {
            Principal p = (Principal) i.next();
            list.add(p.getName());
        }
        return (String[])list.toArray(new String[list.size()]);
    }

}
