package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * Implemented by a plug-in that checks the token handed with a request for its plug-in data
 * (DistributionConfig.getPluginData / getCommonPluginData).
 */
public interface TokenValidator {

	/**
	 * @param token the token the caller handed in
	 * @return true when the token is valid for this plug-in
	 */
	public boolean isValidToken(Object token);
}
