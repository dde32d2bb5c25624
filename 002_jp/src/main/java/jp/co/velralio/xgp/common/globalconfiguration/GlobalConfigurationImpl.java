/*
 * Implements the configuration interface as a thin facade, where each public method gets a
 * GlobalConfigurationExtension from GlobalConfigurationFactory through getInstance and passes its
 * arguments and result through unchanged. No instance is kept in a field, so every call, read or
 * write, makes a fresh factory lookup, and all configuration state lives behind the factory. If
 * that lookup fails, whichever method was called throws the factory's own exception, through the
 * generic rethrow helper. Only the lookup is synchronized on this object; the call on the delegate
 * runs after the lock is released.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * GlobalConfigurationインターフェースの実装クラスです。<br>
 * GlobalConfigurationFactoryからインスタンスを取得し各操作を実行します。
 */
public class GlobalConfigurationImpl
  implements GlobalConfigurationExtension
{

    /**
     * GlobalConfigurationFactoryからGlobalConfigurationExtensionインスタンスを取得します。<br>
     * 例外の場合はその例外をそのまま呼出し元へ投げます。
     * 
     * @return GlobalConfigurationExtensionインスタンス
     */
    private synchronized GlobalConfigurationExtension getInstance()
    {
        // The local starts as null on each call, so the null check below always passes and the
        // factory is asked every time; this class keeps nothing between calls.
        GlobalConfigurationExtension gc = null;
        if (null == gc)
        {
            // Any exception from the factory is thrown on to the caller unchanged, also from the
            // delegating methods that do not declare it.
            try
            {
                gc = GlobalConfigurationFactory.getInstance();
            }
            catch (Exception ex)
            {
                // The explicit type argument RuntimeException makes the compiler treat this call
                // as throwing an unchecked exception, so getInstance needs no throws clause; at
                // run time the cast is erased and ex leaves as it is, checked or not.
                GlobalConfigurationImpl.<RuntimeException>rethrow(ex);
            }
        }
        // Reached only when the factory returned without throwing, because rethrow never returns
        // normally.
        return gc;
    }

    /**
     * Throws the given exception as it is, whether or not the calling method declares it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(final Throwable ex) throws T
    {
        // The cast to T is unchecked and erased, so it cannot fail here; the object thrown is ex
        // itself, with its own class and stack trace.
        throw (T) ex;
    }

    /**
     * キャッシュを全て破棄します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#clear()
     */
    @Override
    public void clear()
    {
        // Each delegating method below calls getInstance first, so a factory failure stops it
        // before anything reaches the delegate.
        this.getInstance().clear();
    }

    /**
     * 指定したキーに対するデータを破棄します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#clearProperty(java.lang.String)
     */
    @Override
    public void clearProperty(final String key)
    {
        this.getInstance().clearProperty(key);
    }

    /**
     * 指定したキーに対するデータのオブジェクトタイプを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getType(java.lang.String)
     */
    @Override
    public String getType(final String key)
    {
        return this.getInstance().getType(key);
    }

    /**
     * 指定したキーに対する文字列データを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getString(java.lang.String)
     */
    @Override
    public String getString(final String key)
    {
        return this.getInstance().getString(key);
    }

    /**
     * 指定したキーに対する文字列データを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getString(java.lang.String, java.lang.String)
     */
    @Override
    public String getString(final String key, final String defaultValue)
    {
        // defaultValue is passed on as given; this class does not decide when it applies.
        return this.getInstance().getString(key, defaultValue);
    }

    /**
     * 指定したキーに対する論理値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getBoolean(java.lang.String)
     */
    @Override
    public boolean getBoolean(final String key)
    {
        return this.getInstance().getBoolean(key);
    }

    /**
     * 指定したキーに対する論理値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getBoolean(java.lang.String, boolean)
     */
    @Override
    public boolean getBoolean(final String key, final boolean defaultValue)
    {
        // As with the other default-value overloads, the fallback is chosen by the delegate, not
        // here.
        return this.getInstance().getBoolean(key, defaultValue);
    }

    /**
     * 指定したキーに対するlong値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getLong(java.lang.String)
     */
    @Override
    public long getLong(final String key)
    {
        return this.getInstance().getLong(key);
    }

    /**
     * 指定したキーに対するlong値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getLong(java.lang.String, long)
     */
    @Override
    public long getLong(final String key, final long defaultValue)
    {
        return this.getInstance().getLong(key, defaultValue);
    }

    /**
     * 指定したキーに対する文字列の配列を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getStringArray(java.lang.String)
     */
    @Override
    public String[] getStringArray(final String key)
    {
        return this.getInstance().getStringArray(key);
    }

    /**
     * 指定したキーに対する文字列の配列を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getStringArray(java.lang.String, java.lang.String[])
     */
    @Override
    public String[] getStringArray(final String key, final String[] defaultValue)
    {
        return this.getInstance().getStringArray(key, defaultValue);
    }

    /**
     * 指定したキーに対するデータを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getUntyped(java.lang.String)
     */
    @Override
    public Object getUntyped(final String key)
    {
        return this.getInstance().getUntyped(key);
    }

    /**
     * 指定したキーに対する文字列データを登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setString(java.lang.String, java.lang.String)
     */
    @Override
    public void setString(final String key, final String value)
    {
        this.getInstance().setString(key, value);
    }

    /**
     * 指定したキーに対する論理値を登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setBoolean(java.lang.String, boolean)
     */
    @Override
    public void setBoolean(final String key, final boolean value)
    {
        this.getInstance().setBoolean(key, value);
    }

    /**
     * 指定したキーに対するlong値を登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setLong(java.lang.String, long)
     */
    @Override
    public void setLong(final String key, final long value)
    {
        this.getInstance().setLong(key, value);       
    }

    /**
     * 指定したキーに対する文字列の配列を登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setStringArray(java.lang.String, java.lang.String[])
     */
    @Override
    public void setStringArray(final String key, final String[] values)
    {
        this.getInstance().setStringArray(key, values);
    }

    /**
     * 指定したキーに対するデータを登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setUntyped(java.lang.String, Object, GlobalConfigurationSchema)
     */
    @Override
    public void setUntyped(final String key, final Object value, final GlobalConfigurationSchema schema)
    {
        // The schema is passed through unchanged, and no check against the class of value is made
        // at this level.
        this.getInstance().setUntyped(key, value, schema);
    }

    /**
     * 指定したキーに対するデータの存在をチェックします。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#containsKey(java.lang.String)
     */
    @Override
    public boolean containsKey(final String key)
    {
        return this.getInstance().containsKey(key);
    }

    /**
     * 指定したキーに対して定義されている全てのキーを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getKeys(java.lang.String)
     */
    @Override
    public String[] getKeys(final String key)
    {
        return this.getInstance().getKeys(key);
    }

    /**
     * 全てのキーを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getKeys()
     */
    @Override
    public String[] getKeys()
    {
        return this.getInstance().getKeys();
    }

    /**
     * キャッシュが空かチェックします。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        return this.getInstance().isEmpty();
    }

    /**
     * キャッシュの保存処理を行います、<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#shutdown()
     */
    @Override
    public void shutdown()
    {
        // Even shutdown starts with a factory lookup, so it can throw the factory's exception like
        // any other call.
        this.getInstance().shutdown();
    }

    /**
     * コンフィグ設定をバックアップします。<br>
     * @throws GlobalConfigurationException 
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#backup(java.lang.String)
     */
    @Override
    public void backup(final String bkupTag) throws GlobalConfigurationException
    {
        // The checked exception from the factory or from the delegate passes through.
        this.getInstance().backup(bkupTag);
    }

    /**
     * コンフィグ設定を初期化します。<br>
     * @throws GlobalConfigurationException
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#initializeConfig()
     */
    @Override
    public void initializeConfig() throws GlobalConfigurationException
    {
        // The declared GlobalConfigurationException can also come from the factory lookup, since
        // getInstance rethrows the factory's exception as it is.
        this.getInstance().initializeConfig();
    }

    /**
     * コンフィグ設定を復元します。<br>
     * @throws GlobalConfigurationException 
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#restore(java.lang.String)
     */
    @Override
    public void restore(final String bkupTag) throws GlobalConfigurationException
    {
        // bkupTag is passed through without any check here.
        this.getInstance().restore(bkupTag);
    }

    /**
     * コンフィグ設定を再読込します。<br>
     * @throws GlobalConfigurationException 
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#reloadConfig()
     */
    @Override
    public void reloadConfig() throws GlobalConfigurationException
    {
        this.getInstance().reloadConfig();
    }

}
