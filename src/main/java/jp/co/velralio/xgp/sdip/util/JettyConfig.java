/*
 * Chooses the SSL certificate setting for the embedded web server. select() reads the key name
 * "local.security.web-server.key" from the global configuration, falling back to "none" when it is
 * missing or the configuration throws. select(String) hands that name to JettySSL only when the
 * system property xgp.webServerType is unset or equals "jetty", ignoring case; any other server
 * type does nothing.
 */
package jp.co.velralio.xgp.sdip.util;

import java.io.IOException;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.security.JettySSL;

public class JettyConfig {

	/**
	 * Selects the Jetty SSL setting for the configured web server key.
	 * 
	 * @throws IOException
	 */
	public static void select() throws IOException {
		select(getWebServerKey());
	}

	public static void select(String certificateName) throws IOException {
		String webServerType = System.getProperty("xgp.webServerType");
		if (null == webServerType)
			webServerType = "jetty";

		if (webServerType.equalsIgnoreCase("jetty")) {
			JettySSL.select(certificateName);
		}
	}

	private static String getWebServerKey() {
		try
		{
			GlobalConfiguration
					conf = (GlobalConfiguration) GlobalConfigurationFactory.getInstance();
			return conf.getString("local.security.web-server.key", "none");
		}
		catch (Exception e)
		{
			return "none";
		}
	}
}
