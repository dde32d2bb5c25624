/*
 * Forwards every GlobalConfigurationExtension call to another extension that it reaches only
 * through a weak reference, so holding this wrapper does not stop the delegate from being garbage
 * collected. Each method looks the delegate up again, casts it, and passes the arguments and
 * return value through unchanged; the wrapper keeps no other state. The delegate must stay
 * strongly reachable elsewhere for as long as the wrapper is used, because once it is collected
 * get() returns null and every call throws NullPointerException.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.lang.ref.WeakReference;

/**
 * GlobalConfigurationExtensionを弱参照で保持し、処理を委譲するラッパー
 */ 
public class WeakGlobalConfiguration implements GlobalConfigurationExtension {
    /**
     * Raw WeakReference, so each use needs a cast back to GlobalConfigurationExtension; it is set
     * once in the constructor and never replaced.
     */
    private WeakReference _gc;
    
    /**
     * Package-private, so only code in this package can create a wrapper.
     */
    WeakGlobalConfiguration(GlobalConfigurationExtension gc){
        _gc = new WeakReference(gc);
    }
    
    /**
     * 設定情報をバックアップする
     * @param bkupFile バックアップファイル
     */
    public void backup(String bkupFile) throws GlobalConfigurationException {
        ((GlobalConfigurationExtension)_gc.get()).backup(bkupFile);
    }

    /**
     * 設定情報を初期化する
     */
    public void initializeConfig() throws GlobalConfigurationException {
        ((GlobalConfigurationExtension)_gc.get()).initializeConfig();
    }
    
    /**
     * 設定情報を再読み込み
     */
    public void reloadConfig() throws  GlobalConfigurationException {
        ((GlobalConfigurationExtension)_gc.get()).reloadConfig();
    }

    /**
     * バックアップファイルから設定情報をレストアする
     * @param bkupFile バックアップファイル
     */
    public void restore(String bkupFile) throws GlobalConfigurationException {
        ((GlobalConfigurationExtension)_gc.get()).restore(bkupFile);
    }
    
    /**
     * 終了処理
     */
    public void shutdown() {
        ((GlobalConfigurationExtension)_gc.get()).shutdown();
    }
    
    /**
     * clear and clearProperty remove settings in the delegate object itself, so every other holder
     * of that object sees the change.
     */
    public void clear() {
        ((GlobalConfigurationExtension)_gc.get()).clear();
    }
    
    public void clearProperty(String key) {
        ((GlobalConfigurationExtension)_gc.get()).clearProperty(key);
    }
    
    public boolean containsKey(String key) {
        // Results come straight from the delegate, and any fallback passed as arg1 in the
        // overloads below is handled entirely by it.
        return ((GlobalConfigurationExtension)_gc.get()).containsKey(key);
    }
    
    public boolean getBoolean(String key) {
        return ((GlobalConfigurationExtension)_gc.get()).getBoolean(key);
    }
    
    public boolean getBoolean(String key, boolean arg1) {
        return ((GlobalConfigurationExtension)_gc.get()).getBoolean(key, arg1);
    }
    
    public String[] getKeys(String prefix) {
        return ((GlobalConfigurationExtension)_gc.get()).getKeys(prefix);
    }
    
    public String[] getKeys() {
        return ((GlobalConfigurationExtension)_gc.get()).getKeys();
    }
    
    public long getLong(String key) {
        return ((GlobalConfigurationExtension)_gc.get()).getLong(key);
    }
    
    public long getLong(String key, long arg1) {
        return ((GlobalConfigurationExtension)_gc.get()).getLong(key, arg1);
    }
    
    public String getString(String key) {
        return ((GlobalConfigurationExtension)_gc.get()).getString(key);
    }
    
    public String getString(String key, String arg1) {
        return ((GlobalConfigurationExtension)_gc.get()).getString(key, arg1);
    }
    
    public String[] getStringArray(String key) {
        return ((GlobalConfigurationExtension)_gc.get()).getStringArray(key);
    }
    
    public String[] getStringArray(String key, String[] arg1) {
        return ((GlobalConfigurationExtension)_gc.get()).getStringArray(key, arg1);
    }
    
    public String getType(String key) {
        return ((GlobalConfigurationExtension)_gc.get()).getType(key);
    }
    
    public Object getUntyped(String key) {
        return ((GlobalConfigurationExtension)_gc.get()).getUntyped(key);
    }
    
    public boolean isEmpty() {
        return ((GlobalConfigurationExtension)_gc.get()).isEmpty();
    }
    
    public void setBoolean(String key, boolean arg1) {
        ((GlobalConfigurationExtension)_gc.get()).setBoolean(key, arg1);
    }
    
    public void setLong(String key, long arg1) {
        ((GlobalConfigurationExtension)_gc.get()).setLong(key, arg1);
    }
    
    public void setString(String key, String arg1) {
        ((GlobalConfigurationExtension)_gc.get()).setString(key, arg1);
    }
    
    public void setStringArray(String key, String[] arg1) {
        ((GlobalConfigurationExtension)_gc.get()).setStringArray(key, arg1);
    }
    
    /**
     * The schema argument is passed through untouched; the delegate decides how the value is typed
     * against it.
     */
    public void setUntyped(String key, Object arg1, GlobalConfigurationSchema arg2) {
        ((GlobalConfigurationExtension)_gc.get()).setUntyped(key, arg1, arg2);
    }

}
