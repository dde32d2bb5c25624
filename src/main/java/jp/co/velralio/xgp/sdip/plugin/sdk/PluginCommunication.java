/*
 * Gives plugins static entry points for listing the plugins available in a group, reading
 * attributes from a plugin's PluginInfo.xml, registering per-plugin lists under a token, and
 * obtaining another plugin's communication instance. Each public method forwards to a single
 * lazily created instance from _getInstance, and the registration data lives in two static maps
 * keyed by plugin ID. getPluginInfo builds the XML path from PluginConfiguration's home directory,
 * and getProperties parses the file with kXML, returning the property map of the matching
 * Attribute's Value element. Every failure is written to SystemLog as debug output and then raised
 * as a PluginException.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.activation.LicensedClass;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 共通プラグイン間通信 APIクラス
 * <p>
 * プラグイン間の通信を行う際に必要なAPIを提供する。
 * </p>
 */
public class PluginCommunication {

    /** インスタンス */
    private static PluginCommunication pluginsInstance = null;

    /** 利用可能なプラグインのIDリスト */
    private static Map availablePlugins = new HashMap();

    /** トークン */
    private static Map pluginToken = new HashMap();

    /** ソースクラス名 */
    private static final String SOURCE_NAME = "PluginCommunication.java";

    /** ディレクトリ区切り文字 */
    private static final String DIRECTORY_SEPARATOR = "/";

    /** ファイル名 */
    private static final String FILE_NAME_PLUGIN_INFO_XML = "PluginInfo.xml";

    /* ------------------------ PluginInfo.xml関係 --------------------*/
    /** XMLタグ名称：プラグイン属性情報のタグ */
    private static final String XML_TAG_PLUGIN_ATTRIBUTES = "PluginAttributes";

    /** XMLタグ名称：属性情報のタグ */
    private static final String XML_TAG_ATTRIBUTE = "Attribute";

    /** XMLタグ名称：属性値のタグ（値の属性） */
    private static final String XML_TAG_VALUE = "Value";

    /** XMLタグ名称：プラグイン表示名称のタグ（値の属性。プラグイン属性情報ファイルのみ使用。） */
    private static final String XML_TAG_DISPLAY_NAME = "DisplayName";

    /** XML属性名称：属性名のタグ */
    private static final String XML_ATTRIBUTE_ATTRIBUTE_NAME = "attribute_name";

    /** XML属性名称：プラグイン名のタグ（プラグイン属性情報ファイルのみ使用。） */
    private static final String XML_ATTRIBUTE_PLUGIN_NAME = "PluginName";

    /** Map：共通定数：プラグインID */
    private static final String KEY_PLUGIN_ID = "PluginId";

    /** Map：共通定数：プラグイン表示名 */
    private static final String KEY_NAME = "NAME";

    // タイプ「FILTER」値
    /** タイプとしてフィルタを指定する場合の値。 */
    public static final String TYPE_FILTER = "filter";
    
    // タイプ「OUTPUT」値
    /** タイプとして出力を指定する場合の値。 */
    public static final String TYPE_OUTPUT = "output";

    // タイプ「EVENT」値
    /** タイプとしてイベントを指定する場合の値。 */
    public static final String TYPE_EVENT = "event";
   
    /** 
     * 利用可能なプラグインのＩＤリストを取得する。
     * @param pluginType 取得するプラグインのタイプ
     * @param pluginGroup 取得するプラグインのグループ
     * @return 利用可能なプラグイン情報リスト
     * @exception PluginException API内部でのエラー
     */
    public static synchronized List getAvailablePluginList(String pluginType, String pluginGroup) throws PluginException {
        
        // PluginCommunicationが持っている情報を参照して処理をする。直接メソッドを呼び出さない。
        return _getInstance()._getAvailablePluginList(pluginType, pluginGroup, null);
    }
    
    /**
     * 利用可能なプラグインのリストを元に、自プラグインに利用可能なプラグインリストを設定する。
     * @param plugins 利用可能なプラグインリスト
     * @param trustedPluginId 自プラグインID
     * @param token 自プラグインのトークン
     * @exception PluginException API内部でのエラー
     */
    public static synchronized void setAvailablePlugins(Map plugins, String trustedPluginId, String token) throws PluginException {
       
        // Static synchronized methods all lock the PluginCommunication class, so this registration
        // cannot run at the same time as getAvailablePluginList or getPluginInstance.
        _getInstance()._setAvailablePlugins(plugins, trustedPluginId, token);
    }

    /**
     * XMLからプラグインの情報を取得する。
     * @param pluginId プラグインID
     * @param pluginType プラグインのタイプ
     * @param attributeName 取得する属性キーの文字列
     * @return プラグイン情報のProperties形式マップ
     * @exception PluginException API内部でのエラー
     */
    public static Map getPluginInfo(String pluginId, String pluginType, String attributeName) throws PluginException {
   
        // This method is not synchronized, but _getInstance is, so creating the instance is still
        // serialized.
        String infoPath;
        // PluginCommunicationが持っている情報を参照して処理をする。直接メソッドを呼び出さない。
        StringBuffer buffer = new StringBuffer();
        // PluginConfiguration returns a path ending in "/" or null; StringBuffer appends a null
        // String as the text "null". For example, home "/opt/xgp/plugins/abc/" gives
        // "/opt/xgp/plugins/abc//PluginInfo.xml".
        buffer.append(PluginConfiguration.getPluginHomeDirPath(pluginId));
        buffer.append(DIRECTORY_SEPARATOR);
        buffer.append(FILE_NAME_PLUGIN_INFO_XML);
        infoPath = buffer.toString();

        // The path is built before _getPluginInfo checks its arguments; a null pluginId still
        // reaches that check and raises INVALID_PARAMETER.
        return _getInstance()._getPluginInfo(pluginId, pluginType, attributeName, infoPath);
    }
    
    /** 
     * 他プラグインのインスタンスを取得する。
     * 自プラグインを示す識別子は、呼び出すプラグイン（自プラグイン）と接続先のプラグインでのみ有効な一時的な情報であることに注意する。<br>
     * パラメータに指定された情報の内容による処理は、管理対象のプラグインごとに異なるので注意する。<br>
     * （通信を行うことができるインスタンスが取得できるとは限らない）
     * @param requesterPluginId 呼び出し元（自）プラグインID
     * @param targetPluginId 接続要求先プラグインID
     * @param param パラメータ
     * @return プラグインのインスタンス
     * @exception PluginException API内部でのエラー
     */
    public static synchronized Object getPluginInstance(String requesterPluginId, String targetPluginId, Object param) throws PluginException {
        
        // PluginCommunicationが持っている情報を参照して処理をする。直接メソッドを呼び出さない。
        return _getInstance()._getPluginInstance(requesterPluginId, targetPluginId, param, null);
    }

    /** 
     * 指定されたプラグインが有効になっている（アクセス可能）かどうかを判定する。
     * @param location クラスファイルの位置（URL形式）
     * @param className クラス名
     * @return true：有効 false：無効
     */
    public static boolean isPluginActivated(java.lang.String location, java.lang.String className) {

        // Only ClassNotFoundException from LicensedClass.check is turned into false; any other
        // exception it throws reaches the caller.
        try {
            
            /* クラスが有効かどうかチェックする */
            LicensedClass.check(location, className);
            
        } catch (ClassNotFoundException ce) {
            
            /* 無効とする。 */
            return false;
        }
        
        /* 有効とする。 */
        return true;
    }
    
    /**
     * 通常のコンストラクタ。
     */
    PluginCommunication() {
    }

    /**
     * Creates the instance on first use; the class lock ensures only one instance is made. Nothing
     * in the body throws PluginException despite the declaration.
     */
    static synchronized PluginCommunication _getInstance() throws PluginException {
        
        if (pluginsInstance == null) {
            
            // インスタンスを取得する
            pluginsInstance = new PluginCommunication();
        }
        return pluginsInstance;
    }

    /** 
     * 利用可能なプラグインのＩＤリストを取得する。<br>
     * getAvailablePluginList内部での実態。
     * @param pluginType 取得するプラグインのタイプ
     * @param pluginGroup 取得するプラグインのグループ
     * @param availablePluginList 利用可能なプラグインリスト
     * @return 利用可能なプラグイン情報リスト
     * @exception PluginException API内部でのエラー
     */
    List _getAvailablePluginList(String pluginType, String pluginGroup, Map availablePluginList) throws PluginException {

        // key and pluginInfo are reused across loop iterations; each pass overwrites both before
        // reading them.
        String key;
        Map pluginInfo = null;

        // 引数チェック
        if ((pluginType == null) || (pluginGroup == null)){
            
            // エラーログを出力する
            _writeDebug("_getAvailablePluginList", "The argument is null.");
            // Both type and group are required, even though only the group selects which plugins
            // are listed.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        // One map per plugin is added here, each holding PluginId and NAME entries.
        List pluginList = new ArrayList();

        // PluginInstanceProviderに該当ﾀｲﾌﾟﾌﾟﾗｸﾞｲﾝﾘｽﾄと渡す。
        Map availablePlugins = availablePluginList;
        // The local variable shadows the static field of the same name, so lists stored by
        // setAvailablePlugins are not read here; the source is the argument or, when it is null as
        // from the public method, PluginInstanceProvider.
        if (availablePlugins == null) {
            try {
                availablePlugins =
                        PluginInstanceProvider.getAvailablePlugins(pluginGroup);
            } catch (PluginHandlerException e) {
                // The handler exception is neither logged nor kept as a cause; only the
                // UNEXPECTED_EXCEPTION type reaches the caller.
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
            if (availablePlugins == null) {
                // A null result from the provider yields null, whereas an empty map yields an
                // empty list.
                return null;
            }
        }

        // Only the keys are used, each cast to String as a plugin ID; the map's values are
        // ignored, and the list follows the map's key order.
        for (Iterator it = availablePlugins.keySet().iterator(); it.hasNext();) {
            Map map = new HashMap();
            // キー
            key = (String) it.next();
            map.put(KEY_PLUGIN_ID, key);
            
            // 表示名称の属性を取得する。
            try {
                // Looks up the PluginName attribute in that plugin's PluginInfo.xml; if any single
                // plugin's file is missing or malformed, the whole listing fails.
                pluginInfo = PluginCommunication.getPluginInfo(key, pluginType, XML_ATTRIBUTE_PLUGIN_NAME);
            } catch (PluginException pe) {
                _writeDebug("_getAvailablePluginList", "PluginCommunication#getPluginInfo has thrown PluginException.", pe);
                // The original exception is logged above but not attached to the new exception.
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
            // For example, a returned map {DisplayName=Printer} gives {PluginId=key,
            // NAME=Printer}; no map or no DisplayName gives NAME "".
            if (pluginInfo != null && pluginInfo.containsKey(XML_TAG_DISPLAY_NAME)) {
                map.put(KEY_NAME,(pluginInfo.get(XML_TAG_DISPLAY_NAME)));
            } else {
                map.put(KEY_NAME,"");
            }
            pluginList.add(map);
        }
        return pluginList;
    }

    /**
     * XMLからプラグインの情報を取得する。<br>
     * getPluginInfo内部での実態。
     * @param pluginId プラグインID
     * @param pluginType プラグインのタイプ
     * @param attributeName 取得する属性キーの文字列
     * @param infoPath プラグイン情報XMLファイルの絶対パス
     * @return プラグイン情報のProperties形式マップ
     * @exception PluginException API内部でのエラー
     */
    Map _getPluginInfo(String pluginId, String pluginType, String attributeName, String infoPath)
            throws PluginException {

        // 引数チェック
        if ((pluginId == null) || (pluginType == null) || (attributeName == null)) {
            
            // エラーログを出力する
            _writeDebug("_getPluginInfo", "The argument is null.");
            // infoPath itself is not checked here, and pluginType is only checked for null and
            // plays no further part in the lookup.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        InputStream is = null;
        try {
            is = new FileInputStream(infoPath);
            // The return happens inside try, so the finally block closes the stream only after
            // getProperties has finished reading it.
            return getProperties(is, attributeName);
        } catch (FileNotFoundException fe) {
            // A missing or unopenable file is reported as UNEXPECTED_EXCEPTION, not
            // INVALID_PARAMETER.
            _writeDebug("_getPluginInfo", "FileInputStream has thrown FileNotFoundException.", fe);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        } finally {
            // Errors while closing are ignored so they cannot replace the result or the exception
            // already under way.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }
        }
    }
    
    /**
     * 他プラグインのインスタンスを取得する。<br>
     * getPluginInstance内部での実態。
     * @param requesterPluginId 呼び出し元（自）プラグインID
     * @param targetPluginId 接続要求先プラグインID
     * @param param パラメータ
     * @param instance プラグインのインスタンス（仮想）
     * @return プラグインのインスタンス
     * @exception PluginException API内部でのエラー
     */
    Object _getPluginInstance(String requesterPluginId, String targetPluginId, Object param, Object instance)
            throws PluginException {

        Object plugin = null; // オブジェクト
        InterPluginCommunication iplugin = null; // プラグイン間通信インタフェース

        // 引数チェック
        if ((requesterPluginId == null) || (targetPluginId == null)) {
            
            // エラーログを出力する
            _writeDebug("_getPluginInstance", "The argument is null.");
            // Both IDs are required; param may be null and is passed unchanged to the target
            // plugin.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        // プラグインインスタンスを取得する
        if (instance == null) {
            // The provider is asked only when no instance is supplied, and the public method
            // always supplies null.
            try {
                plugin = PluginInstanceProvider.getAvailablePlugin(targetPluginId);
            } catch (PluginHandlerException e) {
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
            // レスポンスが取得できなかった時の処理
            if (plugin == null) {
                
                // エラーログを出力する
                _writeDebug("_getPluginInstance", "The specified plug-in does not exist.");
                // An unknown target plugin is reported with the same type as a bad argument.
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
        } else {
            // A supplied object skips the provider lookup but still goes through the interface and
            // permission checks below.
            plugin = instance;
        }

        // プラグインインスタンスの設定値を元に処理を決定
        if (plugin instanceof InterPluginCommunication) {
            
            // プラグイン間通信の許可　の通信可能インスタンスを取得する
            iplugin = (InterPluginCommunication) plugin;

            // 通信の許可
            if (iplugin.permitCommunication(requesterPluginId, param)) {
                
                // pluginInstanceとして返す。
                return iplugin;
                
            } else {
                
                // エラーログを出力する
                _writeDebug("_getPluginInstance", "The specified plug-in does not permit communication.");
                // A refusal by permitCommunication uses INVALID_PARAMETER as well, so the
                // exception type alone does not tell refusal apart from an unknown or unsupported
                // target.
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            
        } else {
            
            // エラーログを出力する
            _writeDebug("_getPluginInstance", "The specified plug-in does not support communication.");
            // Targets that do not implement InterPluginCommunication are rejected even if the
            // provider returned them.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
    }

    /**
     * 利用可能なプラグインのリストを元に、自プラグインに利用可能なプラグインリストを設定する。<br>
     * setAvailablePlugins内部での実態。
     * @param availablePluginList 利用可能なプラグインリスト
     * @param trustedPluginId プラグインID
     * @param token トークン
     * @exception PluginException API内部でのエラー
     */
    private void _setAvailablePlugins(Map availablePluginList, String trustedPluginId, String token) 
            throws PluginException {

        // 引数チェック
        if ((availablePluginList == null) || (trustedPluginId == null) || (token == null)){
            
            // エラーログを出力する
            _writeDebug("_setAvailablePlugins", "The argument is null.");
            // The list, the plugin ID and the token are all required before either static map is
            // touched.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        // プラグインIDが存在するかチェックする。ある場合はトークンをチェックする。
        if (PluginCommunication.availablePlugins.containsKey(trustedPluginId)) {
            // The first token stored for an ID is kept for good: after registering ("p1", "t1"), a
            // call with ("p1", "t1") replaces the list, while ("p1", "t2") is rejected. Neither
            // map has entries removed anywhere in this class.
            if (PluginCommunication.pluginToken.containsKey(trustedPluginId)
                    && PluginCommunication.pluginToken.get(trustedPluginId).equals(token)) {
                
                // 一致ありの場合は、上書き
                PluginCommunication.availablePlugins.put(trustedPluginId, availablePluginList);
            } else {
                
                // エラーログを出力する
                _writeDebug("_setAvailablePlugins", "Wrong token.");
                // On a wrong token the existing list and token stay unchanged.
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
        } else {
            
            // なしの場合はそのまま、上書き（保存する）
            PluginCommunication.availablePlugins.put(trustedPluginId, availablePluginList);
            // The list and the token are stored together, so any ID found in availablePlugins also
            // has a token.
            PluginCommunication.pluginToken.put(trustedPluginId, token);
        }
        
    }

    /**
     * プラグイン情報XMLデータ解析（PluginInfo.xml）
     * @param contents プラグイン情報XMLデータコンテンツ
     * @param attributeName 取得属性名
     * @return 配置情報Properties形式マップ
     * @exception PluginException API内部でのエラー
     */
    private Map getProperties(InputStream contents, String attributeName) throws PluginException {

        Element plugin_atts_elem = null; // プラグイン属性情報タグ要素
        Element att_elem = null; // 属性タグ要素
        Element value_elem = null; // 属性値タグ要素
        List att_elems = null; // 属性タグ要素リスト
        Map t_map = null; // プロパティマップ
        // r_map stays null unless an Attribute element matches, and that null is what the caller
        // receives.
        Map r_map = null; // プロパティマップ

        // XML指定要素取得
        KXmlParser parser = new KXmlParser();

        // パーサに定義書を設定する。
        try {
            // The stream is always decoded as UTF-8, whatever encoding the file declares.
            parser.setInput(contents, "UTF-8");
        } catch (XmlPullParserException e) {
            
            // エラーログを出力する
            _writeDebug("getProperties", "KXmlParser#setInput has thrown XmlPullParserException.", e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // ドキュメント生成
        Document doc = new Document();
        try {
            // The whole file is read into a DOM tree before any element is searched.
            doc.parse(parser);
        } catch (IOException e) {
            
            // エラーログを出力する
            _writeDebug("getProperties", "Document#parse has thrown IOException.", e);
            // Read errors and XML syntax errors both end as UNEXPECTED_EXCEPTION, with the cause
            // written only to the log.
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        } catch (XmlPullParserException e) {
            
            // エラーログを出力する
            _writeDebug("getProperties", "Document#parse has thrown XmlPullParserException.", e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // ルートエレメント取得
        Node root = doc.getRootElement();

        // ノードチェック
        if (root.getChildCount() < 1) {
            
            // エラーログを出力する
            _writeDebug("getProperties", "PluginInfo.xml has an invalid format.");
            // A root element with no children is treated as a bad format before any tag search.
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // プラグイン属性表示タグを取得する。このルートを検索したい。
        plugin_atts_elem = KDomUtil.findTag(root, XML_TAG_PLUGIN_ATTRIBUTES);

        // 属性をタグ要素リストを取得
        att_elems = KDomUtil.findTags(plugin_atts_elem, XML_TAG_ATTRIBUTE);

        // 属性名で検索し、属性のタグを取得
        for (int i = 0; i < att_elems.size(); i++) {
            // Every Attribute element under PluginAttributes is visited; the loop does not stop at
            // the first match.
            att_elem = (Element) att_elems.get(i);

            // 属性名で検索して、比較する
            String att_name = KDomUtil.getAttribute(att_elem, XML_ATTRIBUTE_ATTRIBUTE_NAME);

            // 属性名があるか確認
            if (att_name.equals(attributeName)) {
                // 属性値のタグ要素を取得
                value_elem = KDomUtil.findTag(att_elem, XML_TAG_VALUE);

                // 属性値のタグ要素内のプロパティを取得
                t_map = KDomUtil.getPropertyMap(value_elem);
                // A later match overwrites an earlier one, so if two Attribute elements are both
                // named PluginName, the second one's Value map is returned.
                r_map = t_map;
            }
        }

        // The result is the Value element's property map for the requested attribute_name, or null
        // when none matched.
        return r_map;
    }
    /**
     * デバッグログを出力する。
     * 
     * @param methodName メソッド名
     * @param message メッセージ
     */
    private static void _writeDebug(String methodName, String message) {

        // ログを出力する
        SystemLog.writeDebug("", "", SOURCE_NAME, methodName, 0, message);
    }
    
    /**
     * デバッグログを出力する。
     * 
     * @param methodName メソッド名
     * @param message メッセージ
     * @param throwable 例外の原因
     */
    private static void _writeDebug(String methodName, String message, Throwable throwable) {

        // ログを出力する
        SystemLog.writeDebug("", "", SOURCE_NAME, methodName, 0, 0, message, throwable);
    }
}
