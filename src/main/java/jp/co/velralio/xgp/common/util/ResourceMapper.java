/*
 * Resolves localized message strings from a bundle name, a locale string such as "ja_JP" and a
 * key, and can fill placeholders in the result. Each lookup first checks this instance's LRU
 * cache, then calls _getString. That method asks getResourceBundle for a bundle; the backend
 * (Standard, Lightweight or PropertyResourceBundle) is chosen from etc/ResourceMapper.properties
 * under the xgp.installPath system property, and that file is read again on every bundle lookup.
 * Missing messages fall back to the key or the whole resource ID, and that fallback is cached like
 * a real value. Placeholder substitution happens after the cache step, so the cache holds
 * unsubstituted templates.
 */
package jp.co.velralio.xgp.common.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * <p>ワーニングやエラーメッセージ文字列をリソースから取得するクラスです。
 * 多言語化したエラーや文字列を実現するために、プロパティ属性ファイルから
 * 文字列リソースを取得します。(Java 標準の Core クラスの 
 * ResourceBundle と互換がとれています。)<br>
 * 以下の方式でリソースを取得することができます。<br>
 * Java 標準（java.util.ResourceBundle）の Core クラス。
 * または、軽量測定 ResourceBundle の Core クラス。
 * または、そのまま java.util.PropertyResourceBundle の Core クラスです。
 * リソースへのアクセス方式は下記になります。<br>
 * <code>
 * ResourceMapper.ResourceBundleClass=Standard <br>
 * # ResourceMapper.ResourceBundleClass=Lightweight <br>
 * # ResouceMapper.ResourceBundleClass=
 * PropertyResouceBundle <br>
 * ResourceMapper.ResourceFileFolderPath=[..]/properties <br>
 * xgp.installPath=[..]/etc/ResourceMapper.properties <br>
 * </code>
 * ResourceMapper.ResourceBundleClass:Standardの場合はJava標準の呼び出し方式を利用します。 <br>
 * Lightweightの場合は軽量化ライブラリを使用してデータを取得します。
 * PropertyResouceBundleの場合は引数で渡されたリソースファイル直接にアクセスし、データを取得します。<br>
 * ResourceMapper.ResourceFileFolderPath:AppServerに配置したプロパティ属性ファイル
 * の格納先フォルダを指定します。<br>
 * xgp.installPath:AppServer位置を指定。(Ex:[..]/xgp.installPath) 
 * <br>
 * ResourceMapper.CacheSize<br>
 * キャッシュに該当キーがある場合はProperty属性ファイルからデータを取得せずに、Cacheデータを返却します。
 * キャッシュサイズの設定をします。キャッシュサイズを0にすると、キャッシュはONになりません。<br>
 * <p>
 * ロケール付きのプロパティファイルが見つからない場合は、ロケールなしの＜ファイル名＞.propertiesを探します。 <br>
 * <li>ResouceMapper.getString("AuthResource","ja_JP","A0000006");
 * <li>ResouceMapper.getString("xgpweb:resources.AuthResource", "et_EE",
 * "A0000008", "@", list); <br>
 * <br>
 * <p>
 */
public class ResourceMapper {
	
	/** ディレクトリ区切り文字列を示す文字列 * */
	private static final String DIRECTORY_SEPARATOR = "/";
	
	/** 標準のキャッシュサイズ * */
	private static final int DEFAULT_CACHE_SIZE = 20;
	
	/** デフォルトのリソースバンドルクラス名 * */
	private static final String DEFAULT_RESOURCEBUNDLE_CLASS = "Standard";
	
	/**
	 * XGP プロパティ属性ファイルの定数
	 */
	private static final String PROPERTY_FILE_RELATIVE_PATH = "etc/ResourceMapper.properties";
    
	/**	プロパティ：インストールパス(${xgp.installPath})	 */
	private static final String KEY_INSTALL_PATH = "xgp.installPath";
	
    /** AP 起動時に必要な属性値の定数*/
	private static final String KEY_RESOURCEBUNDLE_CLASS = "ResourceMapper.ResourceBundleClass";
	/**
	 * Folder that is appended after the install path to locate .properties files; only the
	 * Lightweight and PropertyResourceBundle backends read it.
	 */
	private static final String KEY_RESOURCE_FILE_FOLDER = "ResourceMapper.ResourceFileFolderPath";
	/**
	 * Read by the no-argument constructor and by the two-argument getResourceBundle; a value that
	 * is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	private static final String KEY_CACHE_SIZE = "ResourceMapper.CacheSize";
	/**
	 * Only the Lightweight backend reads this key; when it is absent, a buffer size of 4096 is
	 * used.
	 */
	private static final String KEY_BUFFER_SIZE = "ResourceMapper.BufferSize";
		
	/**	Java標準のResouceBundle利用	 */
	private static final String JAVA_STANDARD = "Standard";
    
	/** Resouce機能の軽量化ライブラリ名*/
	private static final String LTWEIGHT = "Lightweight";
	
	/** getString(,,,)の区切り文字で、区切り文字はアットマークとする */
	private static final String DELIMITER = "@";
	
	/** PropertyResourceBundleを直接利用する方式名 */
	private static final String PROPERTY_RESOURCE_BUNDLE = "PropertyResourceBundle";
	
	/**
	 * Splits language from country in a locale string such as "ja_JP", and joins the bundle name
	 * to the locale in file names such as "AuthResource_ja_JP.properties".
	 */
	private static final String SEPARATOR_CHRACTER = "_";

	/**
	 * Suffix used by the PropertyResourceBundle backend; the Lightweight backend appends the
	 * literal ".properties" instead.
	 */
	private static final String FILE_EXTENSION = ".properties";
    
	
	/** int で受けたキーを文字列リソースのIDに合わせるための書式 */
	private static final String INT_TO_STRING_FORMAT = "00000000";
    
	/** 空文字列を返す予約済みのリソースID */
	private static final String RESERVED_EIGHT_ZERO = "00000000";
	/**
	 * A key of "0" or "00000000" makes _getString return "" without any lookup, but only when the
	 * bundle itself was found.
	 */
	private static final String RESERVED_ONE_ZERO = "0";

	/** LRUｷｬｯｼｭを行うインスタンスの定義*/
	private ResourceLRUCache cache = null;
	
	
	/**
	   コンストラクタ<br>
	   キャッシュはResourceMapper.CacheSizeで設定した数字分だけ作成します。
	   キャッシュだけを作成します。<br>
	   		
	 */
	public ResourceMapper() {
		// The default of 20 stays in effect when the config file cannot be read.
		int cache_size = DEFAULT_CACHE_SIZE; 
		// プロパティ属性ファイルの読み込み
		Properties properties = readPropertyFile();
		if(properties != null) {
		    // If the key is present but not numeric, NumberFormatException propagates out of the
		    // constructor.
		    cache_size = Integer.parseInt(properties.getProperty(KEY_CACHE_SIZE, String.valueOf(DEFAULT_CACHE_SIZE)));
		}
		
		// キャッシュの作成する。
		cache = new ResourceLRUCache(cache_size);
	}

	/**
	   コンストラクタ<br>
	   キャッシュサイズを引数として受け取って、キャッシュだけを作成します。<br>
	   キャッシュサイズが０の場合はCacheの働きがありません。
	   
	   @param cache_size キャッシュデータのキャッシュサイズ(数字)
	 */
	public ResourceMapper(int cache_size) {
		
		//キャッシュの作成を行う
		cache = new ResourceLRUCache(cache_size);
	}
	
	/**
       リソースバンドルからキー名を返します。
	   @param rb_name			リソースバンドル名<br>
	   @param rb_locale		ロケール名(ja_JP, de,..)<br>
	 */
	public Enumeration getKeys( String rb_name, String rb_locale ) {
		// A null bundle name is rejected, but the locale may be null.
		if( rb_name == null ) throw new NullPointerException();
		
        // This goes straight to the static bundle lookup, so neither this instance's LRU cache nor
        // any cached value is involved.
        ResourceBundle 	rb = getResourceBundle( rb_name, rb_locale );
        Enumeration		ee = null;
        if( rb != null ) ee = rb.getKeys();
        
        // Null when no bundle resolves, for example when the configured backend name matches none
        // of the three known names, or no file exists.
        return ee;
	}
    //
    //	== ResoureceMapper のCore ==
    //
	/**
	 *  リソースバンドルを読み込みます。
	 *  リソースバンドル名、ロケール名、リソースキーを使用してリソースから文字列を取得します。
	 *  数値キーは０paddingを行い、８桁のキーに整形してからリソースの取得を実施します。
	 * 
	   @param rb_name			リソースバンドル名<br>
	   @param rb_locale		ロケール名(ja_JP, de,..)<br>
	   @param rb_key			リソースバンドルから検索する数値キー⇒８桁padding<br>
	 */
    public String getString(String rb_name, String rb_locale, int rb_key) {
        // Negative keys are rejected because the eight-digit format would turn -1 into
        // "-00000001", which is not a resource ID.
        if (rb_key < 0) { throw new IllegalArgumentException(); }
        if (rb_name == null) { throw new NullPointerException(); }

        // For example, 42 becomes "00000042", and the String overload then looks it up and caches
        // it under the padded key.
        return getString(rb_name, rb_locale, intToString(rb_key));
    }
    
	/**
	 *   リソースバンドルを使用してリソースから文字列を取得します。
	 *   リソースバンドル名、ロケール名、リソースキーを使用して、リソースから文字関連を取得し、
	 *   文字列中のdelimiterを引数replace_value_Listの要素で先頭から順に置換します。(ex...{1})
	 *   
	   @param rb_name			リソースバンドル名<br>
	   @param rb_locale		ロケール名(ja_JP, de,..)<br>
	   @param rb_key			リソースバンドルから検索するキー⇒８桁padding<br>
	   @param delimiter		置換対象の文字列
	   @param replace_value_List	置換する文字列のリスト
	 */
	public String getString(String rb_name, String rb_locale, int rb_key, 
                                String delimiter, List replace_value_List) {
        
        String value = getString(rb_name, rb_locale, rb_key);
        if (value != null && delimiter != null && replace_value_List != null) {
            Map hash = new HashMap();
            // The list is stored under the delimiter, so each element replaces the next remaining
            // occurrence in turn: "@ of @" with ["1","5"] gives "1 of 5".
            hash.put(delimiter, replace_value_List);
            value = replaceString(value, hash);
        }
        
        // If the list has fewer elements than there are delimiters, the extra delimiters stay in
        // the text; surplus elements find no match and are ignored.
        return value;
    }
    
	/**
	 * リソースバンドルを読み込みます。
	 * リソースバンドル名、ロケール名、リソースキーを使用して、リソースから文字関連を取得し、引数mappingに
     * 紐づく特殊文字列とリソースから取得した文字列を置換します。(ex...{1})
	 *   
	   @param rb_name				リソースバンドル名<br>
	   @param rb_locale			ロケール名(ja_JP, de,..)<br>
	   @param rb_key				リソースバンドルから検索するキー⇒８桁padding<br>
	   @param mapping				文字列内に存在する特殊文字とHashMapのキーと値を置換する文字。
                                    (ex... {"{1}","値1"},{"{2}","値2"}......)
	 *
	 */
	public String getString(String rb_name, String rb_locale, int rb_key, Map mapping) {
        // Substitution happens after the cached lookup, so calls with different mappings share one
        // cached template.
        String value = getString(rb_name, rb_locale, rb_key);
        if( value != null && mapping != null ) {
            value = replaceString( value, mapping );
        }
        
        return value;
    }

    /**
     * リソースバンドルを読み込みます。
     * リソースバンドル名、ロケール名、リソースキーを使用してリソースから文字列を取得します。
     *
       @param rb_name			リソースバンドル名<br>
       @param rb_locale		ロケール名(ja_JP, de,..)<br>
       @param rb_key			リソースバンドルから検索するキー⇒８桁padding<br>
     */
    public String getString(String rb_name, String rb_locale, String rb_key) {
        
        // A null locale is allowed; StringBuffer.append writes it as "null" in the cache key.
        if (rb_name == null || rb_key == null) {
            throw new NullPointerException();
        }

        StringBuffer rb_key_buffer = new StringBuffer();
        // The cache key joins the three parts with "_", e.g. "AuthResource_ja_JP_A0000006".
        rb_key_buffer.append(rb_name).append("_").append(
                rb_locale).append("_").append(rb_key);
        String cache_key = rb_key_buffer.toString();

        String value = null;

        // The check, the bundle load and the store all run under one lock on the cache, so
        // concurrent lookups on the same instance are serialized, file reads included.
        synchronized (cache) {
            if(cache.containsKey(cache_key) == false) {
                value = _getString(rb_name, rb_locale, rb_key);

                // A missing message falls back to the key itself, so callers see "A0000006" rather
                // than null; this fallback is cached too, so a resource added later is not seen
                // until the entry is evicted.
                if (value == null) {
                    value = rb_key;
                }
                
                // With a cache size of 0 or less, setData stores nothing, so every call reloads
                // the bundle.
                cache.setData(cache_key, value);
            }else {
                //キャッシュから値をゲット
                value = cache.getString(cache_key);
            }
        }

        return value;
    }
    
	/**
	 * リソースバンドルを読み込みます。
	 * リソースバンドル名、ロケール名、リソースキーを使用して、リソースから文字関連を取得し、
     * 文字列中のreplace_kyeをリストの要素で先頭から順に置換します。(ex...{1})
     *
	   @param rb_name				リソースバンドル名<br>
	   @param rb_locale			ロケール名(ja_JP, de,..)<br>
	   @param rb_key				リソースバンドルから検索するキー⇒８桁padding<br>
	   @param replace_kye			文字列内に存在する置換対象の文字列。
	   @param replace_value_List	置換する文字列のリスト
	 */
    public String getString(String rb_name, String rb_locale, String rb_key,
                                String replace_kye, List replace_value_List) {
        String value = getString(rb_name, rb_locale, rb_key);

        if (value != null && replace_kye != null && replace_value_List != null) {
            Map hash = new HashMap();
            hash.put(replace_kye, replace_value_List);
            value = replaceString(value, hash);
        }
        return value;
    }
    
	/**
	 * リソースバンドルを読み込みます。
	 * リソースバンドル名、ロケール名、リソースキーを使用して、リソースから文字関連を取得し、引数mappingに
     * 紐づく特殊文字列とリソースから取得した文字列を置換します。(ex...{1})
     *
	   @param rb_name			リソースバンドル名<br>
	   @param rb_locale		ロケール名(ja_JP, de,..)<br>
	   @param rb_key			リソースバンドルから検索するキー<br>
	   @param mapping			文字列内に存在する特殊文字とHashMapのキーと値を置換する文字。
                                (ex... {"{1}","値1"},{"{2}","値2"}......)
	 */
	public String getString(String rb_name, String rb_locale, String rb_key, Map mapping) {
        String value = getString(rb_name, rb_locale, rb_key);
        if( value != null && mapping != null ) {
            value = replaceString( value, mapping );
        }
        
        return value;
    }

	/**
	 * リソースバンドルを読み込みます。
	 * 引数resorce_id中に区切り文字が存在する場合は、区切り文字を基準に<br>
     * 引数[0]をリソースバンドル名、引数[1]をリソースキーとして扱います。
     *
	   @param resorce_id							<br> 
				・区切り文字を基準にリソースバンドルとリソースキーを混在させることができます。
				  前半部がリソースバンドル名、後半部がリソースキーとなります。
				・区切り文字は、XGP独自DELIMITER @を使用することとします。
			
			※区切り文字がない場合、resorce_idをそのまま返します。

			※区切り文字が存在する場合
			　区切り文字を基準にリソースバンドル名とリソースIDがトークンとして設定されます。
				Ex:resorce_id= resources.AuthResources.properties@A0000000
	   @param rb_locale							<br> 
					ロケール名
	  @return resolution_str					<br> 
					文字列をリソースから抽出する
	 */
	public String getString(String resorce_id, String rb_locale) {
		// Uses "@" as the delimiter: "resources.AuthResource@A0000006" is looked up as bundle
		// "resources.AuthResource" with key "A0000006".
		return resoluteResourceID( resorce_id, rb_locale, DELIMITER );
	}

    
	/**
	 * リソースバンドルを読み込みます。
	 * 引数resorce_id中に区切り文字が存在する場合は、区切り文字を基準に<br>
     * 引数[0]をリソースバンドル名、引数[1]をリソースキーとして扱います。<br>
     *
	   @param resorce_id							<br> 
				・区切り文字を基準にリソースバンドルとリソースキーを混在させることができます。
				  前半部がリソースバンドル名、後半部がリソースキーとなります。
				・区切り文字は、XGP独自DELIMITER @を使用することとします。
			
			※区切り文字がない場合、resorce_idをそのまま返します。

			※区切り文字が存在する場合
			　区切り文字を基準にリソースバンドル名とリソースIDがトークンとして設定されます。
				Ex:resorce_id= resources.AuthResources.properties@A0000000
	   @param rb_locale							<br> 
					ロケール名
	   @param replace_kye							<br>
					文字列内に存在する置換対象の文字列。
	   @param replace_value_List					<br>
					置換する文字列のリスト
	  @return resolution_str						<br>
					文字列をリソースから抽出する
	 */
	public String getString(String resorce_id, String rb_locale, String replace_kye, List replace_value_List) {

		// The resolved text, or the unchanged ID when no delimiter was found, goes through the
		// same placeholder replacement.
		String resolution_str = getString(resorce_id, rb_locale );

		if( resolution_str != null && replace_kye != null && replace_value_List != null ) {
			Map hash = new HashMap();
			hash.put( replace_kye, replace_value_List );
			resolution_str = replaceString( resolution_str, hash );
		}
		return resolution_str;
	}
	
	/**
	 * リソースバンドルを読み込みます。
	 * 引数resorce_id中に区切り文字が存在する場合は、区切り文字を基準に<br>
     * 引数[0]をリソースバンドル名、引数[1]をリソースキーとして扱います。<br>
     *
	   @param resorce_id							<br> 
				・区切り文字を基準にリソースバンドルとリソースキーを混在させることができます。
				  前半部がリソースバンドル名、後半部がリソースキーとなります。
				・区切り文字は、XGP独自DELIMITER @を使用することとします。
			
			※区切り文字がない場合、resorce_idをそのまま返します。

			※区切り文字が存在する場合
			　区切り文字を基準にリソースバンドル名とリソースIDがトークンとして設定されます。
				Ex:resorce_id= resources.AuthResources.properties@A0000000
	   @param rb_locale							<br> 
					ロケール名
	   @param map								<br>
					文字列内に存在する特殊文字とHashMapのキーと値を置換する文字。
					(ex... {"{1}","値1"},{"{2}","値2"}......)
	  @return resolution_str						<br>
					文字列をリソースから抽出する
	 */
	public String getString(String resorce_id, String rb_locale, Map map) {

		String resolution_str = getString(resorce_id, rb_locale );
		
		if( resolution_str != null && map != null ) {
			resolution_str = replaceString( resolution_str, map );
		}
		
		return resolution_str;
	}

    /**
     * リソースバンドルを読み込みます。
     * 引数resorce_idから解析したリソースバンドル名を利用してロケールの言語にアクセスします。
     * 引数resorce_idから解析して得たリソースキーを使用してリソースから文字列を取得します。
     *
       @param resorce_id							<br> 
                    ・区切り文字を基準にリソースバンドルとリソースキーを混在させることができます。
                      前半部がリソースバンドル名、後半部がリソースキーとなります。
                    ・区切り文字は、引数で指定するものとします。

                ※区切り文字がない場合、resorce_idをそのまま返します。

                ※区切り文字が存在する場合
                　区切り文字を基準にリソースバンドル名とリソースIDがトークンとして設定されます。
                    Ex(区切り文字@):resorce_id= resources.AuthResources.properties@A0000000
      @param strDelimiter                    <br> 
                    区切り文字
       @param rb_locale                            <br> 
                    ロケール名
      @return resolution_str                        <br> 
                    リソースから読み込まれた文字列はここで返されます。
     */
    public String resoluteResourceID( String resorce_id, String rb_locale, String strDelimiter ) {
        
        if ( resorce_id == null ) {
            throw new NullPointerException();
        }

        if ( strDelimiter == null ){
            throw new NullPointerException();
        }
        
        StringBuffer rb_key_buffer = new StringBuffer();
        // Cached under "<id>_<locale>" in the same LRU cache that the three-part getString uses,
        // e.g. "res.Auth@A0000006_ja_JP".
        rb_key_buffer.append(resorce_id).append("_").append(rb_locale);
        String cache_key = rb_key_buffer.toString();

        String resolution_str = null;

        synchronized (cache) {
            if (cache.containsKey(cache_key) == false) {
                
                // Only the first occurrence counts: "x@y@z" becomes bundle "x" and key "y@z".
                int index = resorce_id.indexOf( strDelimiter );
        		// A delimiter in the last position would leave an empty key, so that case is
        		// treated like no delimiter and the ID is returned as is; a delimiter at index 0
        		// still passes an empty bundle name on.
        		if ( index == -1 || 
        				index == resorce_id.length() -1 ) 
        		{
        			//---------------------------------------------------------------
        			// 区切り文字が存在しない場合
        			//---------------------------------------------------------------
        			resolution_str = resorce_id;
        		}else {
        			//---------------------------------------------------------------
        			// 区切り文字が存在する場合
        			//---------------------------------------------------------------
        			String rbn_name = resorce_id.substring( 0, index );
        			String rb_key = resorce_id.substring( index + 1);
        		
        			resolution_str = _getString( rbn_name, rb_locale, rb_key );
        				
        			if (resolution_str == null ) { 
        				// Unlike the three-part getString, a missing message falls back to the
        				// whole ID, such as "res.Auth@A0000006", not just the key part.
        				resolution_str = resorce_id; 
        			}
        		}

                // The fallback ID is cached as well, so later calls skip the bundle lookup for it.
                cache.setData(cache_key, resolution_str);
            }else {
                //キャッシュから値をゲット
                resolution_str = cache.getString(cache_key);
            }
        }

        return resolution_str;
    }

	/**
	 * リソースバンドルを読み込みます。
	 * 引数resorce_id中に区切り文字が存在する場合は、区切り文字を基準に
	 * 引数[0]をリソースバンドル名、引数[1]をリソースキーとして扱います。
     *
	   @param resorce_id							<br> 
				・区切り文字を基準にリソースバンドルとリソースキーを混在させることができます。
				  前半部がリソースバンドル名、後半部がリソースキーとなります。
				・区切り文字は、引数で指定するものとします。
			
			※区切り文字がない場合、resorce_idをそのまま返します。

			※区切り文字が存在する場合
			　区切り文字を基準にリソースバンドル名とリソースIDがトークンとして設定されます。
				Ex(区切り文字@):resorce_id= resources.AuthResources.properties@A0000000
	   @param strDelimiter							<br> 
					区切り文字
	   @param rb_locale							<br> 
					ロケール名
	   @param replace_kye							<br>
					文字列内に存在する置換対象の文字列。
	   @param replace_value_List					<br>
					置換する文字列のリスト
	  @return resolution_str						<br> 
					リソースから読み込まれた文字列はここで返されます。
	 */
	public String resoluteResourceID( String resorce_id, String rb_locale, String strDelimiter, String replace_kye, List replace_value_List) {

		String resolution_str = resoluteResourceID( resorce_id, rb_locale, strDelimiter );

		if( resolution_str != null && replace_kye != null && replace_value_List != null ) {
			Map hash = new HashMap();
			hash.put( replace_kye, replace_value_List );
			resolution_str = replaceString( resolution_str, hash );
		}
		
		return resolution_str;
	}
	

	/**
	 * リソースバンドルを読み込みます。
	 * 引数resorce_id中に区切り文字が存在する場合は、区切り文字を基準に<br>
	 * 引数[0]をリソースバンドル名、引数[1]をリソースキーとして扱います。
     *
	   @param resorce_id							<br>
				・区切り文字を基準にリソースバンドルとリソースキーを混在させることができます。
				  前半部がリソースバンドル名、後半部がリソースキーとなります。
				・区切り文字は、引数で指定するものとします。
			
			※区切り文字がない場合、resorce_idをそのまま返します。

			※区切り文字が存在する場合
			　区切り文字を基準にリソースバンドル名とリソースIDがトークンとして設定されます。
				Ex(区切り文字@):resorce_id= resources.AuthResources.properties@A0000000
	   @param strDelimiter							<br>
					区切り文字
	   @param rb_locale							<br>
					ロケール名
	   @param map									<br>
					文字列内に存在する特殊文字とHashMapのキーと値を置換する文字。
					(ex... {"{1}","値1"},{"{2}","値2"}......)
	  @return resolution_str						<br>
					リソースから読み込まれた文字列はここで返されます。
	 */
	public String resoluteResourceID( String resorce_id, String rb_locale, String strDelimiter, Map map) {

		String resolution_str = resoluteResourceID( resorce_id, rb_locale, strDelimiter );

		if( resolution_str != null && map != null ) {
			resolution_str = replaceString( resolution_str, map );
		}
		
		return resolution_str;
	}
	//
	//	== ResourceMapper のCore単位 ==
	//
	/**
	 * ロケールオブジェクトを使用して、リソースバンドルを取得します。
	 * BundleのキャッシュサイズはResourceMapper.propertiesから
	   @param rb_name				バンドルの文字列名
	   @param rb_locale			ロケール名("ja_JP"....)
	   @return rb					アクセスするResourceBundle
	 */
	public static ResourceBundle getResourceBundle( String rb_name, String rb_locale ) {
		if ( rb_name == null ) {
			throw new NullPointerException();
		}
		
		StringBuffer rb_key_buffer = new StringBuffer(rb_name);
		rb_key_buffer.append("_").append( rb_locale );

        // 属性ファイルからキャッシュサイズを取得
        Properties properties = readPropertyFile();
	    // Falls back to 20 when the config file is unreadable or has no CacheSize entry.
	    int cache_size = DEFAULT_CACHE_SIZE;
        
		if(properties != null) {
		    cache_size = Integer.parseInt(properties.getProperty(KEY_CACHE_SIZE, String.valueOf(DEFAULT_CACHE_SIZE)));
		}
	    
        // Of the three backends, only the Lightweight one uses the cache size passed here.
        return getResourceBundle( rb_name, rb_locale, cache_size );
	}
    
	/**
	 * Picks the backend from the config file on each call and returns its bundle. A configured
	 * class name that matches none of "Lightweight", "Standard" or "PropertyResourceBundle" leaves
	 * rb null. A missing config file selects "Standard".
	 */
	public static ResourceBundle getResourceBundle( String rb_name, String rb_locale, int cache_size) {
		if ( rb_name == null ) {
			throw new NullPointerException();
		}
        
        // Negative sizes are clamped to 0 before they reach the Lightweight bundle.
        if ( cache_size < 0 ) {
            cache_size = 0;
        }
        
		ResourceBundle rb		= null;
        String         rbClass  = null;
		//---------------------------------------------------------------
		// 属性ファイルから軽量化ライブラリを使用するか確認
		//---------------------------------------------------------------
		// プロパティ属性ファイルの読み込み
        Properties properties = readPropertyFile();
        
		if(properties != null) {
		    // Comparison is exact and case-sensitive, so a value such as "standard" selects no
		    // backend and a null bundle is returned.
		    rbClass = properties.getProperty(
                                KEY_RESOURCEBUNDLE_CLASS, DEFAULT_RESOURCEBUNDLE_CLASS);
		} else {
            // プロパティ属性ファイルの読み込み失敗した場合には、
            // Javaのデフォルトバーケンドを利用します。
            rbClass = DEFAULT_RESOURCEBUNDLE_CLASS;
        }
        
		//---------------------------------------------------------------
		//Lightweightの場合（軽量化ライブラリを使用する場合）
		//---------------------------------------------------------------
		if ( rbClass.compareTo( LTWEIGHT ) == 0 ) {
			// The only branch that uses cache_size; _getString always passes 0 here, because
			// caching of strings is done by this class's LRU.
			rb = getLightweight( rb_name, rb_locale, cache_size );
		}else if ( rbClass.compareTo( JAVA_STANDARD ) == 0 ){
		
			//---------------------------------------------------------------
			// Javaのデフォルトリソースバーケンド
			//---------------------------------------------------------------
			rb = javaStandard( rb_name, rb_locale );
		
		}else if ( rbClass.compareTo(PROPERTY_RESOURCE_BUNDLE) == 0 ) {
            //---------------------------------------------------------------
            //PropertyResourceBundleの場合（PropertyResoureceBundleを読み込む場合）
            //---------------------------------------------------------------            
            rb = getPropertyResourceBundle(rb_name, rb_locale);
	    }
		
		// Null here makes _getString return null, and its callers then substitute the key or ID.
		return rb;
	}
    
	//
	//	== ResoureceMapper のCore Support ==
	//	==
	
	/**
		リソースバンドルを読み込みます。<br>
		リソースバンドル名、ロケール名、リソースキーを使用してリソースから文字列を取得します。
		
		@param rb_name			リソースバンドル名<br>
		@param rb_locale		ロケール名(ja_JP, de,..)<br>
		@param rb_key			リソースバンドルから検索するキー<br>
		* @return String リソースから読み込まれた文字列。
     */
	private String _getString(String rb_name, String rb_locale, String rb_key) {
		if(rb_name == null || rb_key == null ){
			throw new NullPointerException();
		} 
        
		String value = null;
        // Passes 0 as the bundle's cache size; this call rereads the config file, so a changed
        // backend takes effect on the next lookup that misses the cache.
        ResourceBundle rb = getResourceBundle( rb_name, rb_locale, 0 );
        if ( rb != null ) {
            try {
                //---------------------------------------------------------------
                // 外部メッセージ定義ファイルからメッセージの取得を行う。
                //---------------------------------------------------------------
                if( rb_key.compareTo( RESERVED_ONE_ZERO ) == 0 || 
                    rb_key.compareTo( RESERVED_EIGHT_ZERO ) == 0 ) {
                    // For example, getString(name, loc, 0) pads to "00000000" and yields "" rather
                    // than the key.
                    value = "";
                } else {
                    // ResourceBundle.getString throws MissingResourceException for an absent key
                    // and ClassCastException when the stored value is not a String; both are
                    // mapped to null below.
                    value = rb.getString( rb_key );
                }

            } catch( MissingResourceException mre ){
                // An absent key gives null, and the caller then falls back to the key or the ID.
                value = null;
            } catch( NullPointerException npe ){
                value = null;
            } catch ( ClassCastException cce ) {
                value = null;
            }
        }
		// Null means "not found" to every caller; the string overloads never cache null themselves
		// and store the fallback instead.
		return value;
	}
	
	/**
		リソースバンドルを使用してリソースから文字列を取得します。<br>
		リソースバンドル名、ロケール名、リソースキーを使用して、
		リソースから文字関連を取得し、引数mappingに
		紐づく特殊文字列とリソースから取得した文字列を置換します。(ex...{1})
		   
		@param value		リソースから読み込まれ、置換されるリソースの文字列<br>
		@param mapping		文字列内に存在する特殊文字とHashMapのキーと値を置換する文字。<br>
                                (ex... {"{1}","値1"},{"{2}","値2"}......)
		@return String		置換後の文字列<br>
     */
    private String replaceString( String value, Map mapping ) {
		// Both arguments are required; every caller checks for null before calling.
		if( value == null || mapping == null ) throw new NullPointerException();
		
		// HashMap gives no defined iteration order, so when one key's replacement text contains
		// another key, the result depends on which key is visited first.
		Iterator i = mapping.keySet().iterator();
		while( i.hasNext() ) {
			Object key = i.next();
			// Non-String keys are skipped silently.
			if(key != null && key instanceof String) {
				String sKey = (String)key;
				Object replaceValue = mapping.get(sKey);
				if(replaceValue instanceof String) {
					String sValue = (String)replaceValue;
					// A String value replaces only the first match: "{1} and {1}" with
					// {"{1}"->"x"} becomes "x and {1}".
					value = StringUtils.replaceOnce( value, sKey, sValue );
				} else if(replaceValue instanceof List) {
					// Each String element consumes one occurrence, left to right; non-String
					// elements are skipped without consuming one. Because replacement text is
					// searched again, ["a@","b"] for key "@" on "@ @" gives "a@ @" and then "ab
					// @".
					for (Iterator iterator = ((List)replaceValue).iterator(); iterator.hasNext(); ) {
						Object element = iterator.next(); 
						if(element instanceof String) {
							value = StringUtils.replaceOnce( value, sKey, (String)element );
						}
					}
				}
			}
		}
		return value;
	}

	
	//
	//	== ResourceMapper のCore Engine ==
	//	==
	
    /**
	 *     リソースバンドルをアクセスします。
	 *
	   @param rb_name				バンドルの文字列名
	   @param rb_locale			ロケール名("ja_JP"....)
	   @return rb					アクセスするResourceBundle
     */
	private static ResourceBundle javaStandard(String rb_name, String rb_locale) {
        
		// Locale parsing below yields either a language-and-country Locale, a single-token Locale,
		// or null, which means the JVM default locale.
		ResourceBundle 	rb = null;
		Locale 			l  = null;
		String 			l_lang = null;
		String 			l_country = null;

		//-------------------------------------------------------
		// rb_localeの分解を実施（ja_JPを分解する）
		//-------------------------------------------------------
        if( rb_locale != null ) {
            try {
                // The locale is split on the first "_": "ja_JP" gives "ja" and "JP", and "de_DE_X"
                // gives country "DE_X". "ja" alone has no "_", so substring(0, -1) throws, the
                // exception is caught, and the language alone makes the locale; "" has none, so
                // the default locale is used.
                l_lang = rb_locale.substring( 0, rb_locale.indexOf( SEPARATOR_CHRACTER ) );
                // Takes everything after the first "_" as the country.
                l_country = rb_locale.substring( rb_locale.indexOf( SEPARATOR_CHRACTER ) + 1 );
            }catch( IndexOutOfBoundsException ioobe ){
                // Resetting both parts makes the two-part check below fail, so any single-token
                // locale built here survives.
                l_lang = null;
                l_country = null;
                // An empty locale string leaves l null, so the default locale is used.
                if( rb_locale.length() > 0 ) {
                    l = new Locale( rb_locale );
                }
            }
            
            // Both parts must be non-empty: "ja_" gives country "" and "_JP" gives language "",
            // and either case falls through with l unchanged.
            if( l_lang != null && l_lang.compareTo("") != 0 && 
                    l_country != null && l_country.compareTo("") != 0 ) 
            {
                //-------------------------------------------------------
                // ロケールを作成できます。
                // ja_JPが書式にのっとっている場合のみ正常
                //-------------------------------------------------------
                l = new Locale( l_lang, l_country );
            }
        }
        
        //-------------------------------------------------------
        // ロケールが作られた場合は、それを使ってresouceBundleの生成
        // 作られていない場合は、引数のlocaleはnullとして、resourceBundleの
        // 生成を試みます。
        //-------------------------------------------------------
        try {
            // No usable locale was given, so ResourceBundle applies the JVM default locale.
            if( l == null ){
                rb = ResourceBundle.getBundle( rb_name );
            }else {
                // ResourceBundle.getBundle applies its own fallback chain, e.g. ja_JP to ja to the
                // base bundle.
                rb = ResourceBundle.getBundle( rb_name, l );
            }
        } catch ( MissingResourceException mre ) {
            //エラーの場合はnullを返す。
            rb = null;
        }

        
        return rb;
	}

	/**
	 *   軽量ライブラリを使用してフルのファイルパスでリソースバーケンドの生成を行います。
	 *  @param rb_name				バンドルの文字列名
	 *  @param rb_locale			ロケール名("ja_JP"....)
     */
	private static ResourceBundle getLightweight( String rb_name, String rb_locale, int cache_size )  {
	
		// ロードパスの取得
		String file_path = System.getProperty(KEY_INSTALL_PATH);
		
		// The path is built as install path + "/" + folder + "/", with a separator added only
		// where one is missing.
		StringBuffer property_file_name = new StringBuffer();
		property_file_name.append(file_path);
		// 最後が'/'の場合は、ファイル区切りの処理の追加をしない。
		if(file_path.endsWith(DIRECTORY_SEPARATOR) == false){
		    property_file_name.append(DIRECTORY_SEPARATOR);
		}
        
        // 属性ファイルから操作引数を取得
		Properties properties = readPropertyFile();
        String folderPath = properties.getProperty(KEY_RESOURCE_FILE_FOLDER);
		property_file_name.append(folderPath);
        // 最後が'/'の場合は、ファイル区切りの処理の追加をしない。
		if(folderPath.endsWith(DIRECTORY_SEPARATOR) == false){
		    property_file_name.append(DIRECTORY_SEPARATOR);
		}
		
		// The base directory is kept separately so that the locale-less fallback below can reuse
		// it.
		StringBuffer property_file_name_buffer = new StringBuffer(property_file_name
                .toString());
		// Install path "/opt/xgp", folder "properties", name "AuthResource" and locale "ja_JP"
		// give "/opt/xgp/properties/AuthResource_ja_JP.properties".
		property_file_name_buffer.append(rb_name);
        if (rb_locale != null) {
            property_file_name_buffer.append("_").append(rb_locale);
        }
		property_file_name_buffer.append(".properties");
		
		// Used when the config file has no BufferSize entry.
		int bufferSize = 4096;
		String temp = properties.getProperty(KEY_BUFFER_SIZE);
		
		if(temp != null) {
			// A non-numeric BufferSize throws NumberFormatException out of the lookup.
			bufferSize = Integer.parseInt(temp);
		}
		
		// 通常は存在するが、存在しなくてもnullを返すだけなため、問題なし。
        LightweightPropertyResourceBundle llrb = null;
        llrb = _getLightweight(property_file_name_buffer.toString(),
                cache_size, bufferSize);

        // The retry happens only when a locale was given; it goes straight to "<name>.properties"
        // with no language-only step, unlike the Standard backend.
        if (llrb == null && rb_locale != null) {
            // localeが指定されている場合しか、リクエストされない。
            StringBuffer property_file_name_buffer2 = new StringBuffer(
                    property_file_name.toString());
            property_file_name_buffer2.append(rb_name).append(
                    ".properties");
            llrb = _getLightweight(property_file_name_buffer2.toString(),
                    cache_size, bufferSize);
        }
		
		// Null when neither file could be opened; _getString then returns null.
		return llrb;
	}
	
	
	/**
	 * A FileNotFoundException from the constructor is printed and turned into null; other
	 * exceptions propagate to the caller.
	 */
	private static LightweightPropertyResourceBundle _getLightweight( String fullFilePath, int cache_size, int bufferSize ) {
        LightweightPropertyResourceBundle llrb = null;
        try {
            llrb = new LightweightPropertyResourceBundle(fullFilePath,
                    cache_size, bufferSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
		return llrb;
	}
	
	/**
	 * リソースバーケンドの生成を行う。
	 * @param rb_name				バンドルの文字列名
	 * @param rb_locale			ロケール名("ja_JP"....)
	 **/
	private static ResourceBundle getPropertyResourceBundle( String rb_name, String rb_locale ) {
	
		// ロードパスの取得
		String file_path = System.getProperty(KEY_INSTALL_PATH);
		
		StringBuffer property_file_name_buffer = new StringBuffer();
		property_file_name_buffer.append( file_path );

		// 最後が'/'でない場合は、ファイル区切りの処理の追加を行う。
		if( ! file_path.endsWith( DIRECTORY_SEPARATOR ) ) {
		    property_file_name_buffer.append( DIRECTORY_SEPARATOR );
		}
        
        // 属性ファイルから操作引数を取得
		Properties properties = readPropertyFile();
        String folderPath = properties.getProperty(KEY_RESOURCE_FILE_FOLDER);
		property_file_name_buffer.append(folderPath);

		// 最後が'/'でない場合は、ファイル区切りの処理の追加を行う。
		if(folderPath.endsWith(DIRECTORY_SEPARATOR) == false){
		    property_file_name_buffer.append(DIRECTORY_SEPARATOR);
		}
		
		// The locale-specific file is tried first, then the file without a locale.
		PropertyResourceBundle pro = null;
        
        // 通常は存在するが、存在しなくてもnullを返すだけなため、問題なし。
        if(rb_locale != null)
        {
            StringBuffer property_file_name = new StringBuffer(property_file_name_buffer
                    .toString());
            property_file_name.append(rb_name);
            property_file_name.append(SEPARATOR_CHRACTER).append(rb_locale);
            property_file_name.append(FILE_EXTENSION);

            // The cast holds because _getPropertyResourceBundle only ever returns a
            // PropertyResourceBundle or null.
            pro = (PropertyResourceBundle) _getPropertyResourceBundle(property_file_name
                    .toString());
        }

        // Taken both when the locale is null and when the locale-specific file was missing or
        // unreadable.
        if (pro == null) {
            // 言語なしの＜ファイル名＞.properties で探す
            StringBuffer property_file_name = new StringBuffer(property_file_name_buffer
                    .toString());
            property_file_name.append(rb_name).append(FILE_EXTENSION);
            pro = (PropertyResourceBundle) _getPropertyResourceBundle(property_file_name
                    .toString());
		}
		
		// Null when neither file could be read.
		return pro;
	}
	
    /**
     * 指定されたファイルからPropertyResourceBundleを生成します。
     * ファイルがない場合や読み込みに失敗した場合はnullを返します。
     * 
     * @param fileName プロパティファイルのパス
     * @return 生成したResourceBundle
     */
	private static ResourceBundle _getPropertyResourceBundle( String fileName ) {
    	
        FileInputStream fis = null;
        
        PropertyResourceBundle pro = null;
  	  
        try {
            // PropertyResourceBundleに読み込ませるためのストリームを生成する。
            fis = new FileInputStream(fileName);
            if( fis != null ){
                try {
                    // The PropertyResourceBundle constructor reads every entry from the stream, so
                    // the stream can be closed right afterwards in the finally block.
                    pro = new PropertyResourceBundle(fis);
                }catch( IOException ioe ) {
                    // A read error yields null, so the caller moves on to its next candidate file.
                    pro = null;
                }finally {
                    try {
                        fis.close();
                    } catch( IOException ioe ) {
                        ioe.printStackTrace();
                    }
                }
            }
        }catch( FileNotFoundException fnfe ) {
        	// A missing file is an expected case, such as a locale with no translation, and
        	// returns null with no trace.
        	pro = null;
        }
        
        return pro;
    }
	
	/**
     * インストールパスの配下の'etc/ResourceMapper.properties'
     * のリソースバーケンド情報を読み込みます。
     * ファイルがない場合や読み込みに失敗した場合はnullを返します。
     * @return Properties
     */
	private static Properties readPropertyFile() {
    	
		// ロードパスの取得
		String rootPath = System.getProperty( KEY_INSTALL_PATH );
		
		// "/opt/xgp" and "/opt/xgp/" both resolve to "/opt/xgp/etc/ResourceMapper.properties".
		String fullName = null;
		if(rootPath.endsWith(DIRECTORY_SEPARATOR)){
		    fullName = new StringBuffer().append(rootPath).append(
		                    PROPERTY_FILE_RELATIVE_PATH).toString();
		}else {
		    fullName = new StringBuffer().append(rootPath).append(
                    DIRECTORY_SEPARATOR).append(
                    PROPERTY_FILE_RELATIVE_PATH).toString();
		}
        
    	InputStream fis = null;
        
        //----------------------------------------------------------------
        // InputStreamには、nullが入る可能性があります。
        //----------------------------------------------------------------
        try {
            // Propertiesに読み込ませるためのストリームを生成する。
            fis = new FileInputStream(fullName);
        }catch( FileNotFoundException fnfe ) {
        	// A missing config file is not an error; callers then use their defaults.
        	fis = null;
        }
    
    	Properties prop = null;
        
    	if( fis != null ){
    	    // Filled into a local first and published only after load succeeds, so a partially
    	    // read file is never returned.
    	    Properties loaded = new Properties();
    		try {
    			loaded.load( fis );
    			prop = loaded;
    		} catch( IOException ioe ) {
    			ioe.printStackTrace();
    		} finally {
    			try {
    				fis.close();
    			} catch( IOException ioe ) {
    				ioe.printStackTrace();
    			}
    		}
    	}
        
    	// Nothing here is cached: the file is reread on each call, and an uncached lookup through
    	// the Lightweight or PropertyResourceBundle backend reads it twice.
    	return prop;
	}

	//
	//	== ResourceMapper のOther ==
	//	==
    /**
     * 整数値を8桁の文字列に変換します。
     */
    private static String intToString( int value ) {
        String ret = null;
        DecimalFormat df = null;
        df = new DecimalFormat( INT_TO_STRING_FORMAT );
        // The pattern sets a minimum of eight digits without truncating: 42 gives "00000042",
        // while 123456789 gives "123456789".
        ret = df.format( value );
        
        return ret;
    }
    
    
	/**
     * キャッシュデータ用の構造体クラスです。
     *　
     */
    class ResourceLRUCache {
    
    	/** キャッシュデータを格納するMap型を定義します。 */
    	Map cache = null;
	
    	/** キャッシュデータを識別するためのキーを格納するList */
    	List order = null;
    
    	/** 最大キャッシュデータ数を示す値 */
    	int max_cache = 0;
    
    	/**
		 * コンストラクタ
		 * @param max_cache キャッシュサイズ最大値
		 */
    	public ResourceLRUCache( int max_cache ) {
    		// Zero or negative makes setData a no-op, so nothing is ever cached.
    		this.max_cache = max_cache;
    		// The map holds the values; order holds the same keys, newest first, and the last
    		// element is the eviction candidate.
    		cache = new HashMap();
    		order = new Vector();
    	}
        
    	/**
		 * キーを使用して、キャッシュから文字列データを返します。
		 * @param key : キャッシュデータ取得時に使用するキー値です。
		 * @return キャッシュされた文字列。キーがない場合はnull
		 */
    	public String getString( String key ) {
            
            String ret_val = null;

            // Locks the inner map; ResourceMapper first locks this cache object, so the two locks
            // are always taken in the same order.
            synchronized (cache) {
                if ( cache.containsKey( key ) ) {
                	ret_val = (String)cache.get( key );
                	// Map and order always hold the same keys, so indexOf finds the key here.
                	int index = order.indexOf( key );
                    // Moves the key to the front: order [a,b,c] becomes [c,a,b] after reading c.
                    order.add( 0, order.remove( index ) );
                }
            }
            return ret_val;
    	}
		
        /**
		 * キャッシュデータの作成を行います。
		 * キャッシュデータをキャッシュのData型に合わせて、変換します。<BR>
		 * キャッシュデータに格納します。<BR>
		 * キャッシュサイズが0以下の場合は格納しません。<BR>
		 * @param key　：識別に使用するキーを定義します。
		 * @param obj ：キャッシュデータ本体の領域を定義します。
		 * @return 常にfalse
		 */
    	public boolean setData(String key, String obj) 
        {
    		// The method returns false in every case, so callers cannot tell whether anything was
    		// stored.
    		boolean ret_val = false;
	
    		if (key == null){ 
                return ret_val; 
            }

            // With a cache size of 0 or less, containsKey never becomes true, so every lookup
            // reloads the bundle.
            if (max_cache <= 0) {
                return ret_val;
            }
            
            synchronized (cache) {
	
                // 既にキャッシュにデータがあるときはそのデータを削除
                if( cache.containsKey( key ) ) {
                	// Removing an existing entry first means a re-insert moves it to the front and
                	// is not counted twice against max_cache.
                	cache.remove( key );
                	order.remove( key );
                }
                
                // 登録されているデータの数が最大キャッシュ保持件数を超えたとき
                // 古いデータから削除
                if( order.size() >= max_cache ){
                	// Evicts the least recently used key: with max 2 and order [b,a], storing c
                	// removes a and leaves [c,b].
                	cache.remove( order.remove( order.size()-1 ) );
                }
		
                // 新しいキャッシュデータ
                // キーを使用してデータの登録を行う。
                cache.put(key, obj);
                // 登録したキーをキーList()に登録
                order.add( 0, key );
            }
           
    		return ret_val;
	    }
		
        
    	/**
		 * キャッシュデータを保持しているか確認します。
		 * @param key
		 * @return 保持している場合はtrue
		 */
        public boolean containsKey( String key ) {
        	boolean ret_val = false;
            synchronized (cache) {
            	// Only the map is checked; recency order is not touched, so a containsKey call
            	// alone does not count as a use.
            	ret_val = cache.containsKey( key );
            }
            return ret_val;
        }

    } // end of ResourceLRUCache
}
