/*
 * Forwards every GlobalConfigurationExtension call to a target held only through a WeakReference,
 * so the wrapper does not keep that target reachable. Each method reads the reference afresh with
 * get() and casts it without a null check, so a call made after the target has been collected
 * throws NullPointerException instead of reaching it.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.lang.ref.WeakReference;

/**
 * GlobalConfigurationの弱参照版の実装です。
 */
public class WeakGlobalConfiguration implements GlobalConfigurationExtension {
    /**
     * Set once in the constructor; the garbage collector may clear the referent once no strong
     * reference to it remains.
     */
    private WeakReference target;

    /**
     * Package-private, so only code in this package can create a wrapper.
     */
    WeakGlobalConfiguration(GlobalConfigurationExtension target) {
        this.target = new WeakReference(target);
    }

    /**
     * Lifecycle calls such as backup, restore and reloadConfig go straight to the target, and any
     * exception it throws reaches the caller unchanged.
     */
    public void backup(String  filename) throws GlobalConfigurationException {
        ((GlobalConfigurationExtension) target.get()).backup(filename);
    }

    public void initializeConfig() throws GlobalConfigurationException {
        ((GlobalConfigurationExtension) target.get()).initializeConfig();
    }

    public void reloadConfig() throws GlobalConfigurationException {
        ((GlobalConfigurationExtension) target.get()).reloadConfig();
    }

    public void restore(String  filename) throws GlobalConfigurationException  {
        ((GlobalConfigurationExtension) target.get()).restore(filename);
    }

    public void shutdown() {
        ((GlobalConfigurationExtension) target.get()).shutdown();
    }

    public void clear() {
        ((GlobalConfigurationExtension) target.get()).clear();
    }

    public void clearProperty(String  key) {
        ((GlobalConfigurationExtension) target.get()).clearProperty(key);
    }

    /**
     * Getters return the target's result as is; nothing is cached here and each call resolves the
     * weak reference again.
     */
    public boolean containsKey(String  key) {
        return ((GlobalConfigurationExtension) target.get()).containsKey(key);
    }

    public boolean getBoolean(String  key) {
        return ((GlobalConfigurationExtension) target.get()).getBoolean(key);
    }

    /**
     * Default handling for a missing key belongs to the target; the wrapper only passes defaultVal
     * along.
     */
    public boolean getBoolean(String  key, boolean  defaultVal) {
        return ((GlobalConfigurationExtension) target.get()).getBoolean(key, defaultVal);
    }

    public String[] getKeys(String  prefix) {
        return ((GlobalConfigurationExtension) target.get()).getKeys(prefix);
    }

    public String[] getKeys() {
        return ((GlobalConfigurationExtension) target.get()).getKeys();
    }

    public long  getLong(String  key) {
        return ((GlobalConfigurationExtension) target.get()).getLong(key);
    }

    public long  getLong(String  key, long  defaultVal) {
        return ((GlobalConfigurationExtension) target.get()).getLong(key, defaultVal);
    }

    public String  getString(String  key) {
        return ((GlobalConfigurationExtension) target.get()).getString(key);
    }

    public String  getString(String  key, String  defaultVal) {
        return ((GlobalConfigurationExtension) target.get()).getString(key, defaultVal);
    }

    public String[] getStringArray(String  key) {
        return ((GlobalConfigurationExtension) target.get()).getStringArray(key);
    }

    public String[] getStringArray(String  key, String[] defaultVal) {
        return ((GlobalConfigurationExtension) target.get()).getStringArray(key, defaultVal);
    }

    public String  getType(String  key) {
        return ((GlobalConfigurationExtension) target.get()).getType(key);
    }

    public Object getUntyped(String  key) {
        return ((GlobalConfigurationExtension) target.get()).getUntyped(key);
    }

    public boolean isEmpty() {
        return ((GlobalConfigurationExtension) target.get()).isEmpty();
    }

    /**
     * Setters change only the target's state; the wrapper keeps no copy of the values.
     */
    public void setBoolean(String  key, boolean  value) {
        ((GlobalConfigurationExtension) target.get()).setBoolean(key, value);
    }

    public void setLong(String  key, long  value) {
        ((GlobalConfigurationExtension) target.get()).setLong(key, value);
    }

    public void setString(String  key, String  value) {
        ((GlobalConfigurationExtension) target.get()).setString(key, value);
    }

    public void setStringArray(String  key, String[] value) {
        ((GlobalConfigurationExtension) target.get()).setStringArray(key, value);
    }
    /**
     * The schema type is passed through untouched for the target to use.
     */
    public void setUntyped(String key, Object obj, GlobalConfigurationSchema type) {
        ((GlobalConfigurationExtension) target.get()).setUntyped(key, obj, type);
    }
}
