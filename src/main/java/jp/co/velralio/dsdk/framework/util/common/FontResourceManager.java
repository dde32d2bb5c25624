/*
 * Chooses a panel Font for a language and a UI class or chain of classes, using the "font"
 * properties loaded through PropertiesLoader when the class initializes. Every public getFont
 * overload turns its language argument into a code and builds the key language.<code>.<lowercased
 * simple class names>; it falls back to language.<code>.default when that key is missing or empty,
 * then maps the stored string to a Font through fontInfo, with F16 as the last resort. add writes
 * into the same shared table, and clear drops it so that the next getFont or add reloads the file.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.util.Locale;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Language;

/**
 * フォントリソース管理部。<br>
 * デフォルトのプロパティファイルをロードし、リソース取得用のインタフェースを提供する。<br>
 * 各プロパティファイルの各項目は、以下のようなプロパティキーを持たせること。<br>
 * language.[JAVA言語コード].[クラス・インターフェース名]
 */
public class FontResourceManager {
	/**
	 * First segment of every property key; getFont and the add contract both rely on it.
	 */
	private static final String LANGUAGE                   = "language";                // 言語キー書式
	/**
	 * Joins the key segments and also joins the class names in the array form.
	 */
	private static final String SEPARATOR                  = ".";                       // 言語キー区切り文字
	private static final String FONT_PROPERTY_FILENAME     = "font";                    // フォントプロパティファイル名
	/**
	 * Returned for null arguments, missing properties and unknown font names alike.
	 */
	private static final Font DEFAULT_FONT                 = Font.F16;                  // デフォルトフォント
	/**
	 * Last key segment tried when no class-specific entry exists.
	 */
	private static final String DEFAULT_CLASS              = "default";                 // デフォルトクラス名キー
	/**
	 * Shared by every overload and by add; a null value after clear triggers a reload on next use.
	 */
	private static Properties fontProperties               = null;                      // フォントプロパティ
	
	/**
	 * These strings are what property values must equal exactly, including case, to select a font.
	 */
	private static final String FONT_F12           = "F12";
	private static final String FONT_F16           = "F16";
	private static final String FONT_F24           = "F24";
	private static final String FONT_HB18          = "HB18";
	private static final String FONT_HC12          = "HC12";
	private static final String FONT_HCL12         = "HCL12";
	private static final String FONT_HCSL12        = "HCSL12";
	// alnum, num, Roman Font
	private static final String FONT_ALNUM12       = "ALNUM12";
	/**
	 * Same case-sensitive matching applies to the alnum, num and Roman font names.
	 */
	private static final String FONT_ALNUM16       = "ALNUM16";
	private static final String FONT_ALNUM24       = "ALNUM24";
	private static final String FONT_NUM9          = "NUM9";
	private static final String FONT_NUM20         = "NUM20";
	private static final String FONT_RMF13         = "RMF13";
	private static final String FONT_RMF17S        = "RMF17S";
	private static final String FONT_RMF17W        = "RMF17W";
	private static final String FONT_RMF26         = "RMF26";
    
	/**
	 * フォント文字列情報配列
	 * 
	 * プロパティファイルの値から定数へのマッピングを行う。
	 */
	private static Pair[] fontInfo = new Pair[]{
		new Pair(FONT_F12,          Font.F12          ),
		new Pair(FONT_F16,          Font.F16          ),
		new Pair(FONT_F24,          Font.F24          ),
		new Pair(FONT_HB18,         Font.HB18         ),
		new Pair(FONT_HC12,         Font.HC12         ),
		new Pair(FONT_HCL12,        Font.HCL12        ),
		new Pair(FONT_HCSL12,       Font.HCSL12       ),
		// alnum, num, Roman Font
		new Pair(FONT_ALNUM12,      Font.ALNUM12      ),
		new Pair(FONT_ALNUM16,      Font.ALNUM16      ),
		new Pair(FONT_ALNUM24,      Font.ALNUM24      ),
		new Pair(FONT_NUM9,         Font.NUM9         ),
		new Pair(FONT_NUM20,        Font.NUM20        ),
		new Pair(FONT_RMF13,        Font.RMF13        ),
		new Pair(FONT_RMF17S,       Font.RMF17S       ),
		new Pair(FONT_RMF17W,       Font.RMF17W       ),
		new Pair(FONT_RMF26,        Font.RMF26        ),
	};
	
	/**
	 * 静的初期化処理部。
	 */
	static {
		// Runs once when the class is first used, so the first lookup needs no explicit load.
		loadProperties();
	}
	
    /**
     * デフォルトのプロパティファイルを読み込む。
     */
    private static void loadProperties() {
    	// Replaces the shared table with whatever PropertiesLoader returns for the base name
    	// "font".
    	fontProperties = PropertiesLoader.loadProperties(FONT_PROPERTY_FILENAME); 		
    }
	
    /**
     * ゲッタ（指定言語に対して<code>UI</code>クラスから）。
     * 
     * @param lang 言語指定
     * @param uiClass UIクラス
     * @return フォント
     * @see jp.co.velralio.dsdk.util.Enum#toString()
     */
    public static Font getFont(Language lang, Class uiClass) {
    	// A null language or class skips the properties entirely and returns F16.
    	if (lang == null || uiClass == null) {
    		return DEFAULT_FONT;
    	}
    	// The Language value's Enum toString supplies the language-code segment of the key.
    	return getFont(((jp.co.velralio.dsdk.util.Enum)lang).toString(), uiClass);
    }
    
    /**
     * ゲッタ（指定言語に対して<code>UI</code>クラスから）。
     * 
     * @param locale ロケール
     * @param uiClass UIクラス（<code>Class.getName()</code>を呼び出す）
     * @return フォント
     */
    public static Font getFont(Locale locale, Class uiClass) {
    	if (locale == null || uiClass == null) {
    		return DEFAULT_FONT;
    	}
    	// Locale.getLanguage gives the lowercase ISO code, e.g. "ja" for a Japanese locale.
    	return getFont(locale.getLanguage(), uiClass);
    }

    /**
     * ゲッタ（指定言語に対して<code>UI</code>クラスから）。
     * 
     * @param langCode 言語コード
     * @param uiClass UIクラス（<code>Class.getName()</code>を呼び出す）
     * @return フォント（プロパティなし時は「Font.F16」）
     */
    public static Font getFont(String langCode, Class uiClass) {
    	if (langCode == null || uiClass == null) {
    		return DEFAULT_FONT;
    	}
    	// Reloads after clear, so a lookup never runs against a dropped table.
    	if (fontProperties == null) {
    		loadProperties();
    	}
    	String rawClassName = uiClass.getName();
    	// The package is stripped and the name lowercased, e.g. ui.StatusBar becomes "statusbar";
    	// with no dot lastIndexOf is -1 and the whole name is kept, and a nested class keeps its $
    	// as in "outer$inner".
    	String className = rawClassName.substring(rawClassName.lastIndexOf(".") + 1).toLowerCase();
    	String propKey   = LANGUAGE+SEPARATOR+langCode+SEPARATOR+className;
    	String def       = fontProperties.getProperty(propKey);
    	// An empty value counts as missing, so the per-language default entry is tried next.
    	if (def == null || "".equals(def)) {
    		propKey = LANGUAGE+SEPARATOR+langCode+SEPARATOR+DEFAULT_CLASS;
    		def = fontProperties.getProperty(propKey);
    	}
    	// If the default entry is also absent, def is null and the private lookup returns F16.
    	return getFont(def);
    }

    /**
     * ゲッタ（指定言語に対して<code>UI</code>クラス配列からのパッケージパスから）。
     * 
     * @param lang 言語指定
     * @param uiClasses UIクラス配列
     * @return フォント
     * @see jp.co.velralio.dsdk.util.Enum#toString()
     */
    public static Font getFont(Language lang, Class[] uiClasses) {
    	if (lang == null || uiClasses == null) {
    		return DEFAULT_FONT;
    	}
    	// Same enum-to-code step as the single-class form, then delegates to the array lookup.
    	return getFont(((jp.co.velralio.dsdk.util.Enum)lang).toString(), uiClasses);
    }
    
    /**
     * ゲッタ（指定言語に対して<code>UI</code>クラス配列からのパッケージパスから）。
     * 
     * @param locale ロケール
     * @param uiClasses UIクラス配列
     * @return フォント
     */
    public static Font getFont(Locale locale, Class[] uiClasses) {
    	if (locale == null || uiClasses == null) {
    		return DEFAULT_FONT;
    	}
    	// Delegates with the locale's language code.
    	return getFont(locale.getLanguage(), uiClasses);
    }

    /**
     * ゲッタ（指定言語に対して<code>UI</code>クラス配列からのパッケージパスから）。
     * 
     * @param langCode 言語コード
     * @param uiClasses UIクラス配列
     * @return フォント
     */
    public static Font getFont(String langCode, Class[] uiClasses) {
    	if (langCode == null || uiClasses == null) {
    		return DEFAULT_FONT;
    	}
    	if (fontProperties == null) {
    		loadProperties();
    	}
    	String className = "";
    	// Names are joined with dots in array order, e.g. [ui.Dialog, ui.Button] gives
    	// "dialog.button"; an empty array leaves "" and a key ending in the separator.
    	for (int i = 0; i < uiClasses.length; i++) {
    		if (i != 0) {
    			className = className+".";
    		}
    		String rawClassName = uiClasses[i].getName();
        	className = className + rawClassName.substring(rawClassName.lastIndexOf(".") + 1).toLowerCase();
    	}
    	String propKey = LANGUAGE+SEPARATOR+langCode+SEPARATOR+className;
    	String def     = fontProperties.getProperty(propKey);
    	// The fallback ignores the class chain entirely and uses only the per-language default.
    	if (def == null || "".equals(def)) {
    		propKey = LANGUAGE+SEPARATOR+langCode+SEPARATOR+DEFAULT_CLASS;
    		def = fontProperties.getProperty(propKey);
    	}
    	return getFont(def);
    }

    /**
     * 指定文字列からフォントを検索し取得する。
     * 
     * @param fontStr 文字列フォント
     * @return フォント値
     */
    private static Font getFont(String fontStr) {
    	// Starts from F16 so that both a null string and an unmatched name return the default.
    	Font ret = DEFAULT_FONT;
    	if (fontStr != null) {
    		for (int i = 0; i < fontInfo.length; i++) {
    			// Exact equals match against fontInfo names, so "hb18" does not select HB18 and
    			// returns F16 instead.
    			if (fontInfo[i].getFirst().equals(fontStr)) {
    				ret = (Font)fontInfo[i].getSecond();
    				break;
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * パラメータが持つリソースを追加する。<br>
     * key は、「language.[JAVA言語コード].[クラス・インターフェース名]」のフォーマットであること。
     * 
     * @param key キー
     * @param font フォント値
     */
    public static void add(String key, Font font) {
    	// A null key or font is ignored without error; put replaces any earlier value for the key,
    	// only in the in-memory table.
    	if (key != null && font != null) {
    		// Like getFont, this reloads the file after clear(). The stored value is the font's
    		// toString, which getFont can only map back if it equals a fontInfo name.
    		if (fontProperties == null) {
    			loadProperties();
    		}
    		fontProperties.put(key, font.toString());
    	}
    }
    
    /**
     * プロパティクリア。
     */
    public static void clear() {
    	// Entries made through add are lost here, because the next lookup reloads only the file
    	// contents.
    	if (fontProperties != null) {
    		fontProperties.clear();
    		fontProperties = null;
    	}
    }
}
