/*
 * Reads the encoding definitions stored in the global configuration under keys matching
 * "local.encoding.list.*", where each value is a string array laid out by the DISPLAY_NAME,
 * JAVA_ENCODING and CHARSET indexes. getEncodings gathers those arrays in key order, and
 * getEncodingsArray turns them into a table with exactly NUM_INFO columns. getDisplayName and
 * getCharset both go through getInfo, which searches the list by Java encoding name. Nothing is
 * cached, so every call reads the configuration again and sees its current contents.
 */
package jp.co.velralio.xgp.common.pal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * GlobalConfiguration のエンコード定義を提供するクラス。
 * 
 *
 */
public class XGPEncoding {
	/** 表示名インデックス */
	public static final int DISPLAY_NAME = 0;
	/** Javaエンコーディングインデックス */
	public static final int JAVA_ENCODING = 1;
	/** charsetインデックス */
	public static final int CHARSET = 2;
	/** 要素数 */
	public static final int NUM_INFO = 3;


	/**
	 *	エンコード情報のリストを返す。
	 *
	 * <br>【処理詳細】
	 * GlobalConfigurationの "local.encoding.list.*" に該当するキーをソートし、
	 * 各キーの文字列配列([表示名, javaエンコーディング, charset])をリストにする。
	 *
	 *	@return このプラットホームでサポートされているエンコードが含まれているリスト
	 */
	public static List getEncodings() {
		GlobalConfiguration globalConfig;
		ArrayList encList = new ArrayList();
		String[] info;
		// エンコード情報取得
		try {
			globalConfig = GlobalConfigurationFactory.getInstance();
			String[] keys = globalConfig.getKeys("local.encoding.list.*");
			// Keys are sorted as plain strings, character by character, so
			// "local.encoding.list.10" comes before "local.encoding.list.2"; key names therefore
			// decide list order.
			Arrays.sort(keys);

			for (int i = 0 ; i < keys.length ; i++) {
				// A failure on one key skips only that entry, and the remaining keys are still
				// read.
				try {
					info = globalConfig.getStringArray(keys[i]);
					encList.add(info);
				} catch (Exception e) {
					// globalConfig.getStringArrayで例外発生->設定が無いので何もしない
				}
			}
		} catch (Exception e) {
			// エンコード情報が取得できない場合は、空を返す

		}

		// If the configuration or the key lookup cannot be obtained, an empty list is returned
		// rather than null.
		return encList;
	}
	
	/**
	 * エンコード情報を配列で取得する。
	 * @return エンコード情報配列(2次元配列：[i][j])
	 *              i:エンコードの種別数,j:[表示名, Javaエンコーディング, charset]
	 */
	public static String[][] getEncodingsArray() {
	    List enc = getEncodings();
	    int listsize = enc.size();
	    // Every row gets NUM_INFO columns, whatever length the stored array has.
	    String[][] encarray = new String[listsize][NUM_INFO];
	    for (int i = 0; i < listsize; i++) {
	        String[] info = (String[]) enc.get(i);
	        for (int j = 0; j < NUM_INFO; j++) {
	            // Missing columns are filled with null and extra ones are dropped; for example, a
	            // two-element entry gives a row whose charset column is null.
	            encarray[i][j] = (null != info && j < info.length) ? info[j] : null;
	        }
	    }
	    return encarray;
	}

	/**
	 *	引数のエンコード名に対応する表示名を返す。
	 *
	 * <br>【処理詳細】
	 * 引数のjavaエンコーディング名から表示名を返す。
	 *	引数のjavaエンコーディング名が登録されていない場合はnullを返す。
	 *
	 *	@param javaEncoding Javaエンコード
	 *	@return 表示名
	 */

	public static String getDisplayName(String javaEncoding) {
		return getInfo(javaEncoding, DISPLAY_NAME);
	}

	/**
	 *	引数のエンコード名に対応するMIME名を返す。
	 *
	 * <br>【処理詳細】
	 * 引数のjavaエンコーディング名からMIME名を返す。
	 *	引数のjavaエンコーディング名が登録されていない場合はnullを返す。
	 *
	 *	@param javaEncoding Javaエンコード
	 *	@return MIME名
	 */
	public static String getCharset(String javaEncoding) {
		return getInfo(javaEncoding, CHARSET);
	}

	/**
	 *	エンコード情報のindex番目の項目を返す。
	 *
	 *	<br>【処理詳細】
	 *	javaエンコーディング名が一致するエンコード情報を探し、そのindex番目の項目を返す。
	 *
	 *	@param javaEncoding Javaエンコード
	 *	@param index エンコード情報のindex
	 *	@return エンコード情報のindex番目, またはnull
	 */
	public static String getInfo(String javaEncoding, int index) {
    	List encList = getEncodings();
		try {
			for (int i=0; i<encList.size(); ++i) {
				String[] elm = (String[])encList.get(i);
				// The comparison ignores case and the first match wins. If any earlier entry has
				// fewer than two elements or a null Java name, the exception is caught and null is
				// returned, even when a later entry would have matched; an index outside the entry
				// also gives null.
				if ((elm[JAVA_ENCODING]).equalsIgnoreCase(javaEncoding)) {
	                return elm[index];
				}
			}
		} catch (Exception e) {
			return null;
		}
    	// No entry matched the given Java encoding name.
    	return null;
	}
}
