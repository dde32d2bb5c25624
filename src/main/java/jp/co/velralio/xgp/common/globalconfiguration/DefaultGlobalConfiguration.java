package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * The GlobalConfiguration that GlobalConfigurationFactory hands out:
 * the store of GlobalConfigurationImpl2 on xgp.installPath / xgp.dataPath.
 */
final class DefaultGlobalConfiguration extends GlobalConfigurationImpl2 {

	/**
	 * @throws GlobalConfigurationException initialization failed
	 */
	public DefaultGlobalConfiguration() throws GlobalConfigurationException {
		// All initialization is done by the superclass constructor, and its failure propagates
		// unchanged.
		super();
	}
}
