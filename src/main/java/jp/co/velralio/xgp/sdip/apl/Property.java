/*
 * Describes application properties: each instance carries a key name, a value type (flag, text or
 * list) and a profile level, and registers itself in a static registry keyed by that name. A
 * second static map turns each key name into the full lookup string used to read the setting.
 * Package code finds instances by key through findByKey and getAllKeys, and reads type, level and
 * lookup key from them. Two static helpers join list values into one newline-separated string and
 * split such a string back apart.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>タイトル: Property</p>
 * <p>説明: Propertyを取得するためのキーと、キーの型、キーの属するプロファイルレベルを定義する</p>
 */
public class Property {
	/** タイプ: フラグ */
	static final int TYPE_FLAG = 1;

	/** タイプ: テキスト */
	static final int TYPE_TEXT = 2;

	/** タイプ: リスト */
	static final int TYPE_LIST = 3;

	/** 低いレベルのプロファイル */
	static final int LEVEL_LOW = 1;

	/** 高いレベルのプロファイル */
	static final int LEVEL_HIGH = 2;

	/** 動作モード */
	public static final Property MODE;

	/** プロファイル同期 */
	public static final Property IS_PROFILE_SYNC;

	/** プロファイルID */
	public static final Property PROFILE_ID;

	/** 最上位の表示画面ID */
	public static final Property TOP_SCREEN_ID;

	/** FaxProject配信モード */
	public static final Property FAX_PROJECT_DIST_MODE;

	/** Scannerサービスを有効化した場合 */
	public static final Property ENABLED_SCANNER;

	/** Faxサービスを有効化した場合 */
	public static final Property ENABLED_FAX;

	/** G3_1サービスを有効化した場合 */
	public static final Property ENABLED_FAX_G3_1;

	/** G3_2サービスを有効化した場合 */
	public static final Property ENABLED_FAX_G3_2;

	/** G3_3サービスを有効化した場合 */
	public static final Property ENABLED_FAX_G3_3;

	/** G4サービスを有効化した場合 */
	public static final Property ENABLED_FAX_G4;

	/** IP-Faxサービスを有効化した場合 */
	public static final Property ENABLED_FAX_IP;

	/** Internet-Faxサービスを有効化した場合 */
	public static final Property ENABLED_FAX_INTERNET;

	/** remote_sites */
	public static final Property REMOTE_SITES;

	/** priorAppSpecのリスト */
	public static final Property SKIP_APP_SPEC;

	/**
	 * This is the short key from XgSdipAppConsts.PropertyKey, used as the registry key and as the
	 * lookup into keyConstants.
	 */
	private String keyName;

	/**
	 * Holds one of TYPE_FLAG, TYPE_TEXT or TYPE_LIST.
	 */
	private int type;

	/**
	 * Holds LEVEL_LOW or LEVEL_HIGH.
	 */
	private int level;

	/** Propertyリポジトリ */
	private static Map registry = new HashMap();

	/** 参照キーへのマッピング */
	private static final Map keyConstants;

	/** 動作モードのキー */
	private static final String KEY_MODE = "XG-SDiP_Application.Environment.Mode";

	/** プロファイル同期のキー */
	private static final String KEY_IS_PROFILE_SYNC = "XG-SDiP_Application.Environment.IsProfileSync";

	/** 最上位の表示画面IDのキー */
	private static final String KEY_TOP_SCREEN_ID = "XG-SDiP_Application.Environment.TopScreenId";

	/** プロファイルIDのキー */
	private static final String KEY_PROFILE_ID = "XG-SDiP_Application.Environment.ProfileId";

	/** FaxProject配信モードのキー */
	private static final String KEY_FAX_PROJECT_DIST_MODE = "XG-SDiP_Application.Environment.FaxProjectDistMode";

	/** Scannerサービスの有効・無効状態 */
	private static final String KEY_SCANNER_ENABLED = "XG-SDiP_Application.Environment.Scanner.Enabled";

	/** Faxサービスの有効・無効状態 */
	private static final String KEY_FAX_ENABLED = "XG-SDiP_Application.Environment.Fax.Enabled";

	/** G3_1サービスの有効・無効状態 */
	private static final String KEY_FAX_G3_1_ENABLED = "XG-SDiP_Application.Environment.Fax.EnabledG3-1";

	/** G3_2サービスの有効・無効状態 */
	private static final String KEY_FAX_G3_2_ENABLED = "XG-SDiP_Application.Environment.Fax.EnabledG3-2";

	/** G3_3サービスの有効・無効状態 */
	private static final String KEY_FAX_G3_3_ENABLED = "XG-SDiP_Application.Environment.Fax.EnabledG3-3";

	/** G4サービスの有効・無効状態 */
	private static final String KEY_FAX_G4_ENABLED = "XG-SDiP_Application.Environment.Fax.EnabledG4";

	/** IP-Faxサービスの有効・無効状態 */
	private static final String KEY_FAX_IP_ENABLED = "XG-SDiP_Application.Environment.Fax.EnabledIP";

	/** Internet-Faxサービスの有効・無効状態 */
	private static final String KEY_FAX_INTERNET_ENABLED = "XG-SDiP_Application.Environment.Fax.EnabledInternet";

	/** remote_sites */
	private static final String KEY_REMOTE_SITES = "common.remoteSites";

	/** BooterV1 */
	private static final String KEY_BOOTER_V1 = "XG-SDiP_Application.Environment.BooterV1";

	/** BooterV2 */
	private static final String KEY_BOOTER_V2 = "XG-SDiP_Application.Environment.BooterV2";

	/** PrimaryHost */
	private static final String KEY_PRIMARY_HOST = "XG-SDiP_Application.Environment.PrimaryHost";

	/** PrimaryHostPort */
	private static final String KEY_PRIMARY_HOST_PORT = "XG-SDiP_Application.Environment.PrimaryHostPort";

	/** priorAppSpecのキー */
	private static final String KEY_PRIOR_APP_SPEC = "local.auth.login.priorAppSpec";

	static {
		// The keyConstants block runs before the instance-creating block because static
		// initialisers run in textual order. The registry initialiser is written above both, so it
		// exists before the constructor calls put. Moving it below the second block would make
		// those constructor calls fail.
		keyConstants = new HashMap();
		keyConstants.put(XgSdipAppConsts.PropertyKey.MODE, KEY_MODE);
		keyConstants.put(XgSdipAppConsts.PropertyKey.IS_PROFILE_SYNC, KEY_IS_PROFILE_SYNC);
		keyConstants.put(XgSdipAppConsts.PropertyKey.TOP_SCREEN_ID, KEY_TOP_SCREEN_ID);
		keyConstants.put(XgSdipAppConsts.PropertyKey.PROFILE_ID, KEY_PROFILE_ID);
		keyConstants.put(XgSdipAppConsts.PropertyKey.FAX_PROJECT_DIST_MODE, KEY_FAX_PROJECT_DIST_MODE);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_SCANNER, KEY_SCANNER_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX, KEY_FAX_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_1, KEY_FAX_G3_1_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_2, KEY_FAX_G3_2_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_3, KEY_FAX_G3_3_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G4, KEY_FAX_G4_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_IP, KEY_FAX_IP_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_INTERNET, KEY_FAX_INTERNET_ENABLED);
		keyConstants.put(XgSdipAppConsts.PropertyKey.REMOTE_SITES, KEY_REMOTE_SITES);
		keyConstants.put(XgSdipAppConsts.PropertyKey.version1Key, KEY_BOOTER_V1);
		keyConstants.put(XgSdipAppConsts.PropertyKey.version2Key, KEY_BOOTER_V2);
		keyConstants.put(XgSdipAppConsts.PropertyKey.primaryHostKey, KEY_PRIMARY_HOST);
		keyConstants.put(XgSdipAppConsts.PropertyKey.primaryHostPortKey, KEY_PRIMARY_HOST_PORT);
		keyConstants.put(XgSdipAppConsts.PropertyKey.PRIOR_APP_SPEC, KEY_PRIOR_APP_SPEC);
	}

	/** 改行コード */
	private static final String LINE_SEPARATOR = "\n";

	static {
		// Fifteen instances are kept in public constants. MODE, PROFILE_ID, FAX_PROJECT_DIST_MODE
		// and the Fax and Scanner flags are LEVEL_HIGH, while TOP_SCREEN_ID is LEVEL_LOW.
		MODE = new Property(XgSdipAppConsts.PropertyKey.MODE, TYPE_TEXT, LEVEL_HIGH);
		IS_PROFILE_SYNC = new Property(XgSdipAppConsts.PropertyKey.IS_PROFILE_SYNC, TYPE_FLAG, LEVEL_HIGH);
		PROFILE_ID = new Property(XgSdipAppConsts.PropertyKey.PROFILE_ID, TYPE_TEXT, LEVEL_HIGH);
		TOP_SCREEN_ID = new Property(XgSdipAppConsts.PropertyKey.TOP_SCREEN_ID, TYPE_TEXT, LEVEL_LOW);
		FAX_PROJECT_DIST_MODE = new Property(XgSdipAppConsts.PropertyKey.FAX_PROJECT_DIST_MODE, TYPE_TEXT, LEVEL_HIGH);
		ENABLED_SCANNER = new Property(XgSdipAppConsts.PropertyKey.ENABLED_SCANNER, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX_G3_1 = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_1, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX_G3_2 = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_2, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX_G3_3 = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_3, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX_G4 = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G4, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX_IP = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_IP, TYPE_FLAG, LEVEL_HIGH);
		ENABLED_FAX_INTERNET = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_INTERNET, TYPE_FLAG, LEVEL_HIGH);
		REMOTE_SITES = new Property(XgSdipAppConsts.PropertyKey.REMOTE_SITES, TYPE_LIST, LEVEL_HIGH);
		// These four instances are not kept in a field. They remain reachable only through the
		// registry, by findByKey and getAllKeys.
		new Property(XgSdipAppConsts.PropertyKey.version1Key, TYPE_TEXT, LEVEL_LOW);
		new Property(XgSdipAppConsts.PropertyKey.version2Key, TYPE_TEXT, LEVEL_LOW);
		new Property(XgSdipAppConsts.PropertyKey.primaryHostKey, TYPE_TEXT, LEVEL_HIGH);
		new Property(XgSdipAppConsts.PropertyKey.primaryHostPortKey, TYPE_TEXT, LEVEL_HIGH);
		// Every key name registered in these blocks also has an entry in keyConstants, so
		// getLookupKey returns a non-null string for each of them.
		SKIP_APP_SPEC = new Property(XgSdipAppConsts.PropertyKey.PRIOR_APP_SPEC, TYPE_LIST, LEVEL_HIGH);
	}

	/**
	 * <p>
	 * constructer.<br>
	 * Propertyインスタンスの生成と、
	 * Propertyリポジトリへの追加とを行う
	 * </p>
	 *
	 * @param keyName Propertyへアクセスする際に参照するキーの識別名
	 * @param type Propertyのタイプ
	 * @param level 属するプロファイルのレベル
	 */
	Property(final String keyName, final int type, final int level) {
		this.type = type;
		this.keyName = keyName;
		this.level = level;
		// A later instance with the same key name replaces the earlier one in the registry.
		registry.put(keyName, this);
	}

	/**
	 * Propertyの識別名を取得する
	 *
	 * @return Propertyの識別名
	 */
	public String getKeyName() {
		return keyName;
	}

	/**
	 *  <p>リスト属性用のユーティリティ:
	 *  文字列の配列を改行区切りの単一の文字列にまとめる</p>
	 *
	 * @param values String[]
	 * @return String "\n"区切りで各データをまとめた文字列
	 */
	public static String combineStringArray(final String[] values) {
		// For example, {"a","b","c"} becomes "a\nb\nc" with no trailing separator, and an empty
		// array gives "". values must not be null.
		final StringBuffer buf = new StringBuffer();
		final int length = values.length;
		for (int i = 0; i < length; i++) {
			buf.append(values[i]);
			if (i < length - 1) {
				buf.append(LINE_SEPARATOR);
			}
		}

		return buf.toString();
	}

	/**
	 * <p>リスト属性用のユーティリティ:
	 * 文字列を改行で分割する</p>
	 *
	 * @param src String Stringの配列にセットしたい文字列
	 * @return String[]
	 */
	public static String[] splitStringArray(final String src) {
		// StringTokenizer skips empty tokens, so "a\n\nb\n" gives {"a","b"}. Empty elements joined
		// by combineStringArray are therefore lost on the way back.
		final StringTokenizer st = new StringTokenizer(src, LINE_SEPARATOR);
		final int count = st.countTokens();
		final String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = st.nextToken();
		}

		return values;
	}

	/**
	 * <p>
	 * keyNameからリポジトリに登録されているインスタンスを取り出す
	 * </p>
	 *
	 * @param key String Propertyリポジトリ登録時に使ったキー
	 * @return Property
	 */
	static Property findByKey(final String key) {
		// This returns null for a key that no constructor call registered.
		return (Property) registry.get(key);
	}

	/**
	 * リポジトリに登録されている全てのキーを取得する
	 *
	 * @return キーのリスト
	 */
	static List getAllKeys() {
		// The keys are copied into a new list, so changing it does not affect the registry. The
		// order follows HashMap iteration and is not fixed.
		final Iterator itr = registry.keySet().iterator();
		final List ret = new ArrayList();
		while (itr.hasNext()) {
			ret.add(itr.next());
		}

		return ret;
	}

	/**
	 * キー名から対応する参照キーの文字列を取得する
	 *
	 * @return String このPropertyのキー名に対応する参照キー
	 */
	final String getLookupKey() {
		// This returns null if this key name has no keyConstants entry, which can only happen for
		// instances created outside the static blocks.
		return (String) keyConstants.get(this.keyName);
	}

	/**
	 * Propertyのタイプを取得する
	 * @return Propertyのタイプ
	 */
	final int getType() {
		return this.type;
	}

	/**
	 * 属するプロファイルのレベルを取得する
	 *
	 * @return プロファイルのレベル
	 */
	final int getLevel() {
		return this.level;
	}
}
