/*
 * Reloads the Log4j configuration from a properties file located relative to the install directory
 * named by the xgp.installPath system property. When the file exists it is loaded into a
 * Properties object and applied after Log4j is reset. A missing file is only logged at debug
 * level, and load errors are logged and printed without being rethrown.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

/**
 * Log4jの定義ファイルをリロードします。
 * 
 * 
 */
public class Log4jConfLoader {
	
	 /**
     * Log4j定義ファイルを読込み、リロードします。
     * @param relativePath Log4j用properties定義ファイルの、インストールパスからの相対パス
     */
    public static void reload(String relativePath) {
    	
    	//プロパティからインストールパスを取得
    	String installPath = System.getProperty("xgp.installPath");
    	//設定されているLog4j用の定義ファイルのパスを連結
    	String filePath = FilenameUtils.concat(installPath, relativePath);
    	
    	//ファイル存在チェック
    	File log4jProperties = new File(filePath);
    	// Only existence is checked; a path that cannot be opened or read ends in the IOException
    	// branch.
    	if(log4jProperties.exists()){
    		SystemLog.writeDebug("","platform","Log4jConfLoader.java", "reload()", 0, 0, "Reload file [" +  filePath + "] as Log4j property configuration." );
    		 
    		//リロード
    		Properties props = new Properties();
    		InputStream in = null;
    		try {
    			in = new FileInputStream(filePath);
    			props.load(in);
    			in.close();
    			//一旦Log4jの設定をリセットしてから設定を読込む
    			LogManager.resetConfiguration();
    			// The reset just before means loggers and appenders from the previous
    			// configuration do not remain alongside the new ones. If loading fails, the reset
    			// never runs and the current configuration stays in effect.
    			PropertyConfigurator.configure(props);
    		} catch(IOException e){
    			SystemLog.writeError("","platform","Log4jConfLoader.java", "METHOD_NAME", 10200001, 0, "Error occured when loading Log4j properties file [" + filePath +"] ." + e.getMessage());
    			e.printStackTrace();
    		} finally {
    			// The stream is closed here as well, so it is released even when load throws.
    			if (in != null){
    				try {
    					in.close();
    				} catch (IOException e) {
    					SystemLog.writeError("","platform","Log4jConfLoader.java", "METHOD_NAME", 10200001, 0, "Error occured when closing input stream of Log4j properites file." + e.getMessage());
    					e.printStackTrace();
    				}
    			}
    		}
    	}else{
    		SystemLog.writeDebug("","platform","Log4jConfLoader.java", "reload()", 0, 0, "There is not Log4j properties file [" + filePath + "] to reload." );
    	}
    	
    }
}
