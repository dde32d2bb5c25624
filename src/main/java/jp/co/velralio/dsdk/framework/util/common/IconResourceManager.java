/*
 * Serves string lookups from the "icon" properties loaded through PropertiesLoader when the class
 * initializes, returning "" for keys it lacks. clear drops the table, and the next getProperty
 * reloads it from the file.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.util.Properties;

/**
 * アイコンリソース管理部。<br>
 * デフォルトのプロパティファイルをロードし、リソース取得用のインタフェースを提供する。<br>
 */
public class IconResourceManager {
	private static final String ICON_PROPERTY_FILENAME     = "icon";                    // アイコンプロパティファイル名
	private static Properties iconProperties               = null;                      // アイコンプロパティ
	
	/**
	 * 静的初期化処理部。
	 */
	static {
		loadProperties();
	}
	
    /**
     * デフォルトのプロパティファイルを読み込む。
     */
    private static void loadProperties() {
    	iconProperties = PropertiesLoader.loadProperties(ICON_PROPERTY_FILENAME); 		
    }
    
    /**
     * ゲッタ<br>
     * getPropertyメソッドの引数にキーを指定すると、値を取得する
     * @param key キー
     * @return 値　キーに一致する値が存在しない場合、空文字を返す
     */
    public static String getProperty(String key){
    	if (iconProperties == null) {
    		loadProperties();
    	}
    	String value = iconProperties.getProperty(key);
    	// A missing key yields "", so callers can test for emptiness instead of null.
    	if(value == null){
    		return "";
    	}else{
    		return value;
    	}    	
    }
    
    /**
     * プロパティクリア
     */
    public static void clear() {
    	if (iconProperties != null) {
    		iconProperties.clear();
    		iconProperties = null;
    	}
    }
}
