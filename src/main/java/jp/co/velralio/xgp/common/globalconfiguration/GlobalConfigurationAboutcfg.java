package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Command-style front end that prints configuration operations to a PrintWriter; each call first
 * ensures initialization.
 */
public class GlobalConfigurationAboutcfg {

	/**
	 * Forces the shared configuration to be created before any GlobalConfigStore call; any init
	 * failure is reported as a bare IOException, losing its cause.
	 */
	private static void ensureInitialized() throws IOException {
		try {
			GlobalConfigurationFactory.getInstance();
		}
		catch(Exception e) {
			throw new IOException();
		}
	}
	
	/** 全体設定を取得する
	 * @param stream 出力先
	 * @param firmwareVersion
	 * @param key キー名
	 * @throws IOException
	 */
	public void get(PrintWriter stream, String firmwareVersion, String key) 
		throws IOException {
		ensureInitialized();
		GlobalConfigStore.printKey(stream, firmwareVersion, key);
	}
	
	/** キー値に対応するプロパティを設定する
	 * @param key 設定名
	 * @param value 設定値(文字列)
	 * @throws IOException
	 */
	public void set(PrintWriter stream, String firmwareVersion, String key, String type, String value) 
		throws IOException {
		ensureInitialized();
		GlobalConfigStore.setAndPrint(stream, firmwareVersion, key, type, value);
	}
	
	/** 指定された設定を削除する
	 * @param stream 出力先
	 * @param firmwareVersion
	 * @param key キー名
	 * @throws IOException
	 */
	public void delete(PrintWriter stream, String firmwareVersion, String key) 
		throws IOException {
		ensureInitialized();
		GlobalConfigStore.deleteAndPrint(stream, firmwareVersion, key);
	}
	
	/** 全体設定をエクスポートする
	 * @param stream
	 * @param firmwareVersion
	 * @param hidden
	 * @throws IOException
	 */
	public void export(PrintWriter stream, String firmwareVersion, boolean hidden) 
		throws IOException {
		ensureInitialized();
		GlobalConfigStore.printAll(stream, firmwareVersion, hidden);
	}

}
