/*
 * Lazily creates one shared DefaultGlobalConfiguration under the class lock and wraps it in a new
 * WeakGlobalConfiguration on every call. A GlobalConfigurationException from construction passes
 * through unchanged and any other exception becomes INIT_ERROR; in both cases the field stays
 * null, so the next call tries again.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

public class GlobalConfigurationFactory
{

	/**
	 * GlobalConfiguration
	 * 
	 */
	private static GlobalConfigurationExtension instance = null;

	/**
	 * 
	 *  @return GlobalConfiguration shared instance 
	 */
	public synchronized static GlobalConfigurationExtension getInstance() 
		throws GlobalConfigurationException
	{
		/* 初回のみインスタンスを生成する。*/
		if (null == instance)
		{
			try
			{
				instance = new DefaultGlobalConfiguration();
			}
			catch (GlobalConfigurationException exception)
			{
				throw exception;
			}
			catch (Exception exception)
			{
				instance = null;
				throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
			}
		}

		return new WeakGlobalConfiguration(instance);
	}

}
