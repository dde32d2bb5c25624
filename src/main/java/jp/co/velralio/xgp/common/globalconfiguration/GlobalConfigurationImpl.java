package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * Forwarding facade: every operation is passed to the factory's shared configuration, looked up
 * afresh each call.
 */
public class GlobalConfigurationImpl implements GlobalConfigurationExtension
{

	/**
	 * @return GlobalConfigurationExtension
	 */
	private synchronized GlobalConfigurationExtension delegate()
	{
		// On initialization failure the factory's GlobalConfigurationException is thrown on to the
		// caller unchanged, also from the forwarding methods that do not declare it.
		GlobalConfigurationExtension delegate =
			null;

		try
		{
			delegate =
				GlobalConfigurationFactory.getInstance();
		}
		catch (Exception exception)
		{
			GlobalConfigurationImpl.<RuntimeException>rethrow(exception);
		}

		return delegate;
	}

	/**
	 * Throws the given exception as it is, whether or not the calling method declares it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable exception) throws T
	{
		throw (T) exception;
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#clear()
	 */
	public void clear()
	{
		this.delegate().clear();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#clearProperty(java.lang.String)
	 */
	public void clearProperty(String key)
	{
		this.delegate().clearProperty(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getType(java.lang.String)
	 */
	public String getType(String key)
	{
		return this.delegate().getType(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getString(java.lang.String)
	 */
	public String getString(String key)
	{
		return this.delegate().getString(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getString(java.lang.String, java.lang.String)
	 */
	public String getString(String key, String defaultValue)
	{
		return this.delegate().getString(key, defaultValue);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getBoolean(java.lang.String)
	 */
	public boolean getBoolean(String key)
	{
		return this.delegate().getBoolean(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getBoolean(java.lang.String, boolean)
	 */
	public boolean getBoolean(String key, boolean defaultValue)
	{
		return this.delegate().getBoolean(key, defaultValue);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getLong(java.lang.String)
	 */
	public long getLong(String key)
	{
		return this.delegate().getLong(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getLong(java.lang.String, long)
	 */
	public long getLong(String key, long defaultValue)
	{
		return this.delegate().getLong(key, defaultValue);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getStringArray(java.lang.String)
	 */
	public String[] getStringArray(String key)
	{
		return this.delegate().getStringArray(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getStringArray(java.lang.String, java.lang.String[])
	 */
	public String[] getStringArray(String key, String[] defaultValue)
	{
		return this.delegate().getStringArray(key, defaultValue);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getUntyped(java.lang.String)
	 */
	public Object getUntyped(String key)
	{
		return this.delegate().getUntyped(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#setString(java.lang.String, java.lang.String)
	 */
	public void setString(String key, String value)
	{
		this.delegate().setString(key, value);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#setBoolean(java.lang.String, boolean)
	 */
	public void setBoolean(String key, boolean value)
	{
		this.delegate().setBoolean(key, value);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#setLong(java.lang.String, long)
	 */
	public void setLong(String key, long value)
	{
		this.delegate().setLong(key, value);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#setStringArray(java.lang.String, java.lang.String[])
	 */
	public void setStringArray(String key, String[] value)
	{
		this.delegate().setStringArray(key, value);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#setUntyped(java.lang.String, java.lang.Object, jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationSchema)
	 */
	public void setUntyped(String key, Object value,
			GlobalConfigurationSchema type)
	{
		this.delegate().setUntyped(key, value, type);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#containsKey(java.lang.String)
	 */
	public boolean containsKey(String key)
	{
		return this.delegate().containsKey(key);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getKeys(java.lang.String)
	 */
	public String[] getKeys(String prefix)
	{
		
		return this.delegate().getKeys(prefix);
	}

	/**
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#getKeys()
	 */
	public String[] getKeys()
	{
		return this.delegate().getKeys();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration#isEmpty()
	 */
	public boolean isEmpty()
	{
		return this.delegate().isEmpty();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension#shutdown()
	 */
	public void shutdown()
	{
		this.delegate().shutdown();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension#backup(java.lang.String)
	 */
	public void backup(String fileName) throws GlobalConfigurationException
	{
		// Checked exceptions from the lookup and from the delegate propagate unchanged.
		this.delegate().backup(fileName);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension#restore(java.lang.String)
	 */
	public void restore(String fileName) throws GlobalConfigurationException
	{
		this.delegate().restore(fileName);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension#initializeConfig()
	 */
	public void initializeConfig() throws GlobalConfigurationException
	{
		this.delegate().initializeConfig();
	}
	
	/* (Non Javadoc)
	 * @see jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension#reloadConfig()
	 */
	public void reloadConfig() throws GlobalConfigurationException
	{
		this.delegate().reloadConfig();
	}

}
