/*
 * Extends the configuration contract with shutdown, reload, initialisation, and backup and restore
 * by file name; every one of these except shutdown reports failure through
 * GlobalConfigurationException.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

public interface GlobalConfigurationExtension extends GlobalConfiguration
{
	void shutdown();

	/**
	 * @throws GlobalConfigurationException
	 */
	void reloadConfig() throws GlobalConfigurationException;

	/**
	 * @param fileName
	 */
	void backup(String fileName) throws GlobalConfigurationException;

	/**
	 * @param fileName
	 * @throws GlobalConfigurationException 
	 */
	void restore(String fileName) throws GlobalConfigurationException;

	void initializeConfig() throws GlobalConfigurationException;

}
