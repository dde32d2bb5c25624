/*
 * Reads the Version section of RLicAct.inf under the bin folder of the given path and returns it
 * under the "activation" key; a null path or a file that cannot be read gives an empty map.
 */
package jp.co.velralio.xgp.sdip.xgconverter.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * システム情報ユーティリティー.
 */
public class SystemInfoUtility {

	private static final String INF_FILE_NAME = "RLicAct.inf";

	public static final String KEY_ACTIVATION;

	static {
		KEY_ACTIVATION = "activation";
	}

	/**
	 * サーバ情報取得(RLicAct.inf)
	 *
	 * @param binPath
	 * @return serverInfo
	 */
	public static Map getServerInfo(String binPath) {
		Map serverInfo = new HashMap();

		if (null != binPath) {

			try {
				// binPath needs a trailing separator, so "/opt/app/" gives
				// "/opt/app/bin/RLicAct.inf".
				String infFileName = binPath + "bin/" + INF_FILE_NAME;
				InfParser infParser = new InfParser(infFileName);
				Map properties = infParser.getProperties("Version");

				for (Object key : properties.keySet()) {
					properties.get(key.toString()).toString();
				}

				serverInfo.put(KEY_ACTIVATION, properties);
			} catch (LinkageError e) {
				// ignore
			} catch (IOException e) {
				// ignore
			}
		}

		return serverInfo;
	}
}
