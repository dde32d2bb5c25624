/*
 * Holds a set of properties in two layers: defaults given at construction and updates laid on top
 * of them, each with a value map plus lists of encrypted and required keys. Reads build a merged
 * view on demand: the maps are copied with updates overwriting defaults, and the key lists are
 * joined as defaults then updates without removing duplicates. updateProperties adds to the update
 * layer, replaceUpdateProperties swaps it out, and isFinishedRequiredParams checks the merged
 * view.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties情報を格納するクラスです
 */
public class PropertiesData {
    /**
     * Every field starts as an empty collection, so merges and getters do not meet null unless the
     * update layer is replaced.
     */
    private List defaultRequiredProperties = new ArrayList();
    private List defaultEncryptProperties = new ArrayList();
    private Map defaultProperties = new HashMap();
    private List updatedRequiredProperties = new ArrayList();
    private List updatedEncryptProperties = new ArrayList();
    private Map updatedProperties = new HashMap();

    /**
     * コンストラクタ
     * @param props
     */
    public PropertiesData(Map props, List encProps, List reqProps) {
        // Non-null arguments are kept by reference, so later changes by the caller show through. A
        // null argument keeps the empty default.
        if (props != null) defaultProperties = props;
        if (encProps != null) defaultEncryptProperties = encProps;
        if (reqProps != null) defaultRequiredProperties = reqProps;
    }

    /**
     * Properties情報を更新するメソッド
     * @param properties 変更値
     */
    public void updateProperties(Map properties, List encryptPropIds, List requiredPropIds) {
        // putAll overwrites values under the same key, while the key lists are appended and keep
        // duplicates. A null argument leaves that part as it was.
        if (properties != null) updatedProperties.putAll(properties);
        if (encryptPropIds != null) updatedEncryptProperties.addAll(encryptPropIds);
        if (requiredPropIds != null) updatedRequiredProperties.addAll(requiredPropIds);
    }

    /**
     * 変更Properties情報を置き換え
     * @param properties
     * @param encryptPropIds
     * @param requiredPropIds
     */
    public void replaceUpdateProperties(Map properties, List encryptPropIds, List requiredPropIds) {
        if (properties != null) {
            // The old update collection is cleared before it is replaced, so a caller still
            // holding it through getUpdatedProperties sees it empty. Passing the same object skips
            // the clear, which would otherwise empty the new value.
            if (updatedProperties != properties) updatedProperties.clear();
            updatedProperties = properties;
        }
        if (encryptPropIds != null) {
            if (updatedEncryptProperties != encryptPropIds) updatedEncryptProperties.clear();
            updatedEncryptProperties = encryptPropIds;
        }
        if (requiredPropIds != null) {
            if (updatedRequiredProperties != requiredPropIds) updatedRequiredProperties.clear();
            updatedRequiredProperties = requiredPropIds;
        }
    }

    /**
     * 指定されたKeyに対する値の取得(但しdata<String,String>のみ)
     * @param key
     * @return Keyに対するString型値
     */
    public String getProperty(String key) {
        // Builds a fresh merge on every call. Example: defaults {a:1, b:2} and updates {b:3} give
        // "3" for b. A value that is not a String, such as a List, throws ClassCastException.
        Map hash = new HashMap(defaultProperties);
        hash.putAll(updatedProperties);
        return (String)hash.get(key);
    }

    /**
     * <i>初期値</i>と<i>変更値</i>をマージしたデータ
     * @return <i>初期値</i>と<i>変更値</i>をマージしたデータ
     */
    public Map getProperties() {
        Map dest = new HashMap(defaultProperties);
        dest.putAll(updatedProperties);
        return dest;
    }

    /**
     * <i>初期値</i>と<i>変更値</i>をマージした暗号化データのキーリスト
     * @return <i>初期値</i>と<i>変更値</i>をマージしたデータの暗号化データのキーリスト
     */
    public List getEncryptProperties() {
        // Example: defaults [x] and updates [x, y] give [x, x, y].
        List target = new ArrayList(defaultEncryptProperties);
        target.addAll(updatedEncryptProperties);
        return target;
    }

    /**
     * <i>初期値</i>と<i>変更値</i>をマージした必須データのキーリスト
     * @return <i>初期値</i>と<i>変更値</i>をマージしたデータの必須データのキーリスト
     */
    public List getRequiredProperties() {
        List target = new ArrayList(defaultRequiredProperties);
        target.addAll(updatedRequiredProperties);
        return target;
    }
    /**
     * 初期値を返却するメソッド
     * @return 初期値
     */
    public Map getDefaultProperties() {
        // This getter and the ones below return the live collections, so changing a returned
        // object changes this instance.
        return defaultProperties;
    }
    /**
     *初期値の暗号化データのキーリストを返却するメソッド
     * @return
     */
    public List getDefaultEncryptProperties() {
        return defaultEncryptProperties;
    }
    /**
     * 初期値の必須データのキーリストを返却するメソッド
     * @return
     */
    public List getDefaultRequiredProperties() {
        return defaultRequiredProperties;
    }
    /**
     * 変更値を返却するメソッド
     * @return　変更値
     */
    public Map getUpdatedProperties() {
        return updatedProperties;
    }
    /**
     * 変更値の暗号化データのキーリストを返却するメソッド
     * @return 変更値の暗号化データのキーリスト
     */
    public List getUpdatedEncryptProperties() {
        return updatedEncryptProperties;
    }
    /**
     * 変更値の必須データのキーリストを返却するメソッド
     * @return 変更値の必須データのキーリスト
     */
    public List getUpdatedRequiredProperties() {
        return updatedRequiredProperties;
    }

    /**
     * 必須設定パラメータがすべて入力されているか否かをチェック
     * @return [true]入力値すべてが入力されている [false]入力されていない
     */
    public boolean isFinishedRequiredParams() {
        // Returns true for an empty required list. A value counts as filled only if it is a
        // non-empty String or a non-empty List, so any other type counts as missing. Example:
        // required [name, tags] with {name:"", tags:[t]} returns false at name.
        List requiredKeyList = getRequiredProperties();
        Map properties = getProperties();
        boolean result = true;
        for (int i = 0; i < requiredKeyList.size(); i++) {
            Object obj = properties.get(requiredKeyList.get(i));
            boolean contain = false;
            if (obj != null) {
                if (obj instanceof String) {
                    if (!"".equals(obj)) {
                        contain = true;
                    }
                } else if (obj instanceof List) {
                    if (((List)obj).size() > 0) {
                        contain = true;
                    }
                }
            }
            if (!contain) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * リソースの解放
     */
    protected void finalize() {
        // Only the references are dropped, because the maps and lists may be shared with callers
        // through the constructor or the getters.
        defaultProperties = null;
        defaultEncryptProperties = null;
        defaultRequiredProperties = null;
        updatedProperties = null;
        updatedEncryptProperties = null;
        updatedRequiredProperties = null;
    }
}
