/*
 * Provides the configuration store behind the extension interface by handing every read and write
 * to the static CachedConfiguration, once the constructor has set up GlobalRepository from two
 * system properties and loaded the cache. Typed getters check the stored type first, then fetch
 * through getUntyped, and report an absent or differently typed key as IllegalArgumentException,
 * which the default-value overloads and containsKey catch. Setters pair the value with its schema
 * constant and store it through setUntyped. initializeConfig goes through doPreserve, which saves
 * the entries listed under the "tmp.gc.preserved." keys before the reset and writes them back in a
 * finally block; restore and reloadConfig call CachedConfiguration directly.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 実装用クラスです。<br>
 * このクラスはコンフィグデータの読み書きを実現します。
 */
class GlobalConfigurationRealImpl
  implements GlobalConfigurationExtension
{

    /** 実行基準ディレクトリ */
    private static final String INSTALL_PATH_KEY = "xgp.installPath"; //$NON-NLS-1$

    /** データ用ディレクトリ */
    private static final String DATA_PATH_KEY = "xgp.dataPath"; //$NON-NLS-1$

    /** 実行基準ディレクトリのパス*/
    private String _instPath = null;

    /** データ用ディレクトリのパス */
    private String _dataPath = null;

    /**
     * Suffix appended to a preserved key so its schema can sit next to its value in the map built
     * by loadPreserved; savePreserved skips keys ending with it.
     */
    private static final String PRESERVE_TYPE_KEY_NAME = "__t";

    /**
     * コンストラクタです。<br>
     * GlobalConfigurationのkeyやキャッシュ周りの初期化を行います。
     * @throws GlobalConfigurationException 
     */
    public GlobalConfigurationRealImpl() throws GlobalConfigurationException
    {
        // Both system properties must be set: a missing one makes getProperty return null and trim
        // throw NullPointerException, which the generic catch turns into INIT_ERROR.
        try
        {
            this._instPath = System.getProperty(INSTALL_PATH_KEY).trim();
            // A separator is appended when neither slash nor backslash ends the path, e.g.
            // /opt/xgp becomes /opt/xgp/, while a path already ending in backslash is kept as it
            // is.
            if (!(this._instPath.endsWith("/") || this._instPath.endsWith("\\")))
            {
                this._instPath += "/";
            }

            this._dataPath = System.getProperty(DATA_PATH_KEY).trim();
            if (!(this._dataPath.endsWith("/") || this._dataPath.endsWith("\\")))
            {
                this._dataPath += "/";
            }

            // The repository receives both normalized paths before CachedConfiguration.load runs.
            GlobalRepository.init(this._instPath, this._dataPath);
            CachedConfiguration.load();

        }
        catch (GlobalConfigurationException ex)
        {
            // A GlobalConfigurationException from either call is passed on unchanged; any other
            // exception is replaced by one of type INIT_ERROR that does not carry the original.
            System.out.println("[GlobalConfiguration] Give up initialize.");
            throw ex;
        }
        catch (Exception ex)
        {
            System.out.println("[GlobalConfiguration] Give up initialize.");
            throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
        }
    }

    /**
     * キャッシュを全て破棄します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#clear()
     */
    public void clear()
    {

    }

    /**
     * 指定したキーに対するデータを破棄します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#clearProperty(java.lang.String)
     */
    public void clearProperty(final String key)
    {
        CachedConfiguration.clearData(key);
    }

    /**
     * 指定したキーに対するデータのオブジェクトタイプを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getType(java.lang.String)
     */
    public String getType(final String key)
    {
        // A null key throws NullPointerException and a key without a stored type throws
        // IllegalArgumentException, so this method never returns null.
        if (null == key)
        {
            throw new NullPointerException();
        }
        GlobalConfigurationSchema schema = CachedConfiguration.getType(key);
        if (null == schema)
        {
            throw new IllegalArgumentException();
        }
        return schema.getName();
    }

    /**
     * 指定したキーに対するデータを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getUntyped(java.lang.String)
     */
    public Object getUntyped(final String key)
    {
        if (null == key)
        {
            throw new NullPointerException();
        }
        // A null from getData is reported as IllegalArgumentException, the exception the
        // default-value getters and containsKey catch.
        Object obj = CachedConfiguration.getData(key);
        if (null == obj)
        {
            // divert
            throw new IllegalArgumentException();
        }
        return obj;
    }

    /**
     * 指定したキーに対する文字列データを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getString(java.lang.String)
     */
    public String getString(final String key)
    {
        // The type check runs before getUntyped's null-key check, so what a null key does here
        // depends first on CachedConfiguration.isString.
        if (false == CachedConfiguration.isString(key))
        {
            // key divert
            throw new IllegalArgumentException();
        }
        return (String)this.getUntyped(key);
    }

    /**
     * 指定したキーに対する文字列データを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getString(java.lang.String, java.lang.String)
     */
    public String getString(final String key, final String defaultValue)
    {
        try
        {
            // Only IllegalArgumentException selects the default: an absent or differently typed
            // key returns defaultValue, while other exceptions still propagate.
            return this.getString(key);
        }
        catch (IllegalArgumentException ex)
        {
        }
        // default case
        return defaultValue;
    }

    /**
     * 指定したキーに対する論理値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getBoolean(java.lang.String)
     */
    public boolean getBoolean(final String key)
    {
        if (false == CachedConfiguration.isBoolean(key))
        {
            // key divert
            throw new IllegalArgumentException();
        }
        // The cast relies on isBoolean agreeing with the stored object; unboxing never sees null
        // because getUntyped rejects it.
        return ((Boolean)this.getUntyped(key)).booleanValue();
    }

    /**
     * 指定したキーに対する論理値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getBoolean(java.lang.String, boolean)
     */
    public boolean getBoolean(final String key, final boolean defaultValue)
    {
        try
        {
            return this.getBoolean(key);
        }
        catch (IllegalArgumentException ex)
        {
        }
        // default case
        return defaultValue;
    }

    /**
     * 指定したキーに対するlong値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getLong(java.lang.String)
     */
    public long getLong(final String key)
    {
        if (false == CachedConfiguration.isLong(key))
        {
            // key divert
            throw new IllegalArgumentException();
        }
        return ((Long)this.getUntyped(key)).longValue();
    }

    /**
     * 指定したキーに対するlong値を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getLong(java.lang.String, long)
     */
    public long getLong(final String key, final long defaultValue)
    {
        try
        {
            // Same pattern as the other default-value getters: an absent key, or one stored as
            // another type, returns defaultValue.
            return this.getLong(key);
        }
        catch (IllegalArgumentException ex)
        {
        }
        // default case
        return defaultValue;
    }

    /**
     * 指定したキーに対する文字列の配列を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getStringArray(java.lang.String)
     */
    public String[] getStringArray(final String key)
    {
        if (false == CachedConfiguration.isStringArray(key))
        {
            // key divert
            throw new IllegalArgumentException();
        }
        return (String[])this.getUntyped(key);
    }

    /**
     * 指定したキーに対する文字列の配列を取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getStringArray(java.lang.String, java.lang.String[])
     */
    public String[] getStringArray(final String key, final String[] defaultValue)
    {
        try
        {
            return this.getStringArray(key);
        }
        catch (IllegalArgumentException ex)
        {
        }
        // default case
        return defaultValue;
    }

    /**
     * 指定したキーに対するデータを登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setUntyped(java.lang.String, Object, GlobalConfigurationSchema)
     */
    public void setUntyped(final String key, final Object value, final GlobalConfigurationSchema type)
    {
        // Only key and type are checked; value may be null here and is passed on as is, which
        // setString and setStringArray prevent by refusing null themselves.
        if (null == key || null == type)
        {
            throw new NullPointerException();
        }
        CachedConfiguration.setData(key, value, type);
    }

    /**
     * 指定したキーに対する文字列データを登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setString(java.lang.String, java.lang.String)
     */
    public void setString(final String key, final String value)
    {
        // TODO: valueがnullの場合のフォーマットは?
        if (null == value)
        {
            throw new IllegalArgumentException();
        }
        this.setUntyped(key, value, GlobalConfigurationSchema.STRING);
    }

    /**
     * 指定したキーに対する論理値を登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setBoolean(java.lang.String, boolean)
     */
    public void setBoolean(final String key, final boolean value)
    {
        // The shared Boolean constants are stored, so getBoolean can cast and unbox the stored
        // object directly.
        this.setUntyped(key, (value ? Boolean.TRUE : Boolean.FALSE), GlobalConfigurationSchema.BOOLEAN);
    }

    /**
     * 指定したキーに対するlong値を登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setLong(java.lang.String, long)
     */
    public void setLong(final String key, final long value)
    {
        // value + "" converts through decimal text, e.g. -5 to "-5" and back to -5L, giving the
        // same number as Long.valueOf(value).
        this.setUntyped(key, Long.valueOf(value + ""), GlobalConfigurationSchema.LONG); //$NON-NLS-1$
    }

    /**
     * 指定したキーに対する文字列の配列を登録します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#setStringArray(java.lang.String, java.lang.String[])
     */
    public void setStringArray(final String key, final String[] values)
    {
        // valueがnullの場合のフォーマットは?
        if (null == values)
        {
            throw new IllegalArgumentException();
        }
        this.setUntyped(key, values, GlobalConfigurationSchema.SARRAY);
    }

    /**
     * 指定したキーに対するデータの存在をチェックします。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#containsKey(java.lang.String)
     */
    public boolean containsKey(final String key)
    {
        // A key counts as present exactly when getUntyped returns without
        // IllegalArgumentException; a null key throws NullPointerException instead of returning
        // false.
        boolean ret = true;
        try
        {
            this.getUntyped(key);
        }
        catch (IllegalArgumentException ex)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * 指定したキーに対して定義されている全てのキーを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getKeys(java.lang.String)
     */
    public String[] getKeys(final String key)
    {
        return CachedConfiguration.getKeys(key);
    }

    /**
     * 全てのキーを取得します。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#getKeys()
     */
    public String[] getKeys()
    {
        // Passes null where getKeys(key) passes its argument.
        return CachedConfiguration.getKeys(null);
    }

    /**
     * キャッシュが空かチェックします。<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#isEmpty()
     */
    public boolean isEmpty()
    {
        return CachedConfiguration.isEmpty();
    }

    /**
     * キャッシュの保存処理を行います、<br>
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#shutdown()
     */
    public void shutdown()
    {
        CachedConfiguration.shutdown();
    }

    /**
     * コンフィグ設定をバックアップします。<br>
     * @throws GlobalConfigurationException 
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#backup(java.lang.String)
     */
    public void backup(final String bkupTag) throws GlobalConfigurationException
    {
        try
        {
            // Any exception from update or backup, of any class, is replaced by one of type
            // IO_ERROR that does not carry the original.
            CachedConfiguration.update();
            CachedConfiguration.backup(bkupTag, GlobalRepository.getBackupFiles());
        }
        catch (Exception ex)
        {
            throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
        }
    }
    
    /**
     * コンフィグ設定を初期化します。<br>
     * @throws GlobalConfigurationException
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#initializeConfig()
     */
    public void initializeConfig() throws GlobalConfigurationException
    {
        // Mode 0 selects CachedConfiguration.initialize inside doPreserve; that branch does not
        // use the tag.
        doPreserve(0, null);
    }

    /**
     * コンフィグ設定を復元します。<br>
     * @throws GlobalConfigurationException 
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#restore(java.lang.String)
     */
    public void restore(final String bkupTag) throws GlobalConfigurationException
    {
        // Calls restore directly, without the preservation that initializeConfig gets through
        // doPreserve.
        CachedConfiguration.restore(bkupTag);
    }

    /**
     * コンフィグ設定を再読込します。<br>
     * @throws GlobalConfigurationException 
     * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationIF#reloadConfig()
     */
    public void reloadConfig() throws GlobalConfigurationException
    {
        // Reloads directly as well, so preserved entries are not saved and written back here.
        CachedConfiguration.load();
    }

    /**
     * 保持する属性を退避したうえで、初期化・復元・再読込を行います。<br>
     * @throws GlobalConfigurationException 
     */
    private void doPreserve(int mode, String bkupTag) throws GlobalConfigurationException
    {
        // Preserved entries are read before the switch so they survive it; savePreserved runs in
        // finally, so they are written back even if the reset throws, and that exception still
        // propagates. Mode 1 restores from bkupTag, mode 2 reloads, and any other value only does
        // the save-back.
        HashMap preservedAttr = this.loadPreserved();
        try
        {
            switch (mode)
            {
                case 0:
                    CachedConfiguration.initialize();
                    break;
                case 1:
                    CachedConfiguration.restore(bkupTag);
                    break;
                case 2:
                    CachedConfiguration.load();
                    break;
                default:
                    break;
            }
        }
        finally
        {
            // 保持する属性の保存
            savePreserved(preservedAttr);
        }
    }

    /**
     * 保持する属性としてマークされたキーのデータを取得します。<br>
     * リストアや初期化で削除されないように、キーとデータを取得して一時的に保持します。<br>
     * 
     * @return 保持された属性のデータ（属性毎のキーとデータのMap）
     */
    private HashMap loadPreserved()
    {
        HashMap attr = new HashMap();

        // Each key under this prefix holds the name of a key to preserve, not its data. Example:
        // tmp.gc.preserved.x holding "a.b" puts a.b with its value and a.b__t with its schema into
        // the map.
        String[] keys = CachedConfiguration.getKeys("tmp.gc.preserved."); //$NON-NLS-1$

        for (int i = 0; i < keys.length; i++)
        {
            String k = null;
            try
            {
                k = this.getString(keys[i]);
                attr.put(k, this.getUntyped(k));
                GlobalConfigurationSchema type = CachedConfiguration.getType(k);
                attr.put(k + PRESERVE_TYPE_KEY_NAME, type);
            }
            catch (Exception ex)
            {
                // If the name was read but its value was not, null is stored for that name, which
                // makes savePreserved clear the key afterwards; if the name itself could not be
                // read, nothing is added.
                if  (null != k) 
                {attr.put(k, null);}
            }
        }
        return attr;
    }

    /**
     * 退避したデータを、属性毎保存します。<br>
     * 
     * @param attr 保持された属性のデータ（属性毎のキーとデータのMap）
     */
    private void savePreserved(HashMap attr)
    {
        if (null == attr)
        {
            return;
        }
        Set attrSet = attr.keySet();
        Iterator iter = attrSet.iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            // Errors for one key are ignored by the empty catch, so the remaining keys are still
            // written back.
            try
            {
                // Type entries are read only through their value key and are never stored on their
                // own.
                if (key.endsWith(PRESERVE_TYPE_KEY_NAME))
                {
                    continue;
                }

                Object val = attr.get(key);
                if (null != val)
                {
                    // The schema comes from the matching __t entry; if it is null, setUntyped
                    // throws NullPointerException, the catch below ignores it, and the key keeps
                    // whatever the reset left.
                    this.setUntyped(key, val, (GlobalConfigurationSchema)attr.get(key + PRESERVE_TYPE_KEY_NAME));
                }
                else
                {
                    // A null value marks a key whose data could not be read before the reset, so
                    // it is cleared rather than left with what the reset produced.
                    this.clearProperty(key);
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
