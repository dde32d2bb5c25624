/*
 * Holds the constants the plugin shares: result codes, document property and parameter keys, error
 * policy values, install paths, and license feature names with their versions. Every result code
 * is BASE_CODE plus a small offset. Cmd.execute turns a number n reported by the tool into
 * BASE_CODE+n, so a reported 0 gives CODE_SUCCESS and a reported 4 gives CODE_EXEC_OCR_ERROR.
 * ZoneOcrFilter compares codes against CODE_SUCCESS, CODE_NOT_ACTIVATED and CODE_INVALID_HFOPTION
 * to choose between stopping and continuing a job. It passes the feature names and versions below
 * to its license check in matching pairs.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

import jp.co.velralio.xgp.sdip.plugin.sdk.SystemInfo;

/**
 * 定数管理クラスです．<br/>
 *
 */
public class Consts {
    
    /** プラグインID */
    public static final String PLUGIN_ID = "@ZoneOcr";
    
    /** Component ID */
    public static final String COMPONENT_ID = "plgflzcr";
    
    /** エラーコード::ベースコード */
    public static final int    BASE_CODE = 53370000;
    
    /** エラーコード::CODE_SUCCESS  */
    public static final int    CODE_SUCCESS = BASE_CODE;
    /** エラーコード::CODE_UNEXPECTED_ERROR=予期しないエラー */
    public static final int    CODE_UNEXPECTED_ERROR = BASE_CODE+1;
    /** エラーコード::CODE_INVALID_PARAMETER=　パラメータが異常 */
    public static final int    CODE_INVALID_PARAMETER = BASE_CODE+2;
    /** エラーコード::CODE_RETRIEVE_FORM_ERROR=帳票取得エラー */
    public static final int    CODE_RETRIEVE_FORM_ERROR = BASE_CODE+3;
    /** エラーコード::CODE_EXEC_OCR_ERROR=OCR実行エラー */
    public static final int    CODE_EXEC_OCR_ERROR = BASE_CODE+4;
    /** エラーコード::CODE_NULL_OCR_CHARACTER=null帳票文字 */
    public static final int    CODE_NULL_OCR_CHARACTER = BASE_CODE+5;
    /** エラーコード::CODE_UNMATCH_PAPER_SIZE=紙サイズ不一致 */
    public static final int    CODE_UNMATCH_PAPER_SIZE = BASE_CODE+6;
    /** エラーコード::CODE_UNMATCH_RESOLUTION=解像度不一致 */
    public static final int    CODE_UNMATCH_RESOLUTION = BASE_CODE+7;
    /** エラーコード::CODE_UNMATCH_COLOR_DEPTH=濃度(カラー)不一致 */
    public static final int    CODE_UNMATCH_COLOR_DEPTH = BASE_CODE+8;
    /** エラーコード::CODE_NOT_EXIST_SECTION=セクション指定が範囲外 */
    public static final int    CODE_NOT_EXIST_SECTION = BASE_CODE+9;
    /** エラーコード::CODE_INVALID_HFOPTION=HotFolderオプションのライセンスなし */
    public static final int    CODE_INVALID_HFOPTION = BASE_CODE+10;
    /** エラーコード::CODE_UNSPPORT_IMG_FORMAT=対応していない形式の画像が渡された */
    public static final int    CODE_UNSPPORT_IMG_FORMAT = BASE_CODE+11;
    /** エラーコード::CODE_OVER_MEMORY=十分なメモリがない */
    public static final int    CODE_OVER_MEMORY = BASE_CODE+12;
    /** エラーコード::CODE_NOT_ACTIVATED=ライセンスが認証されない. */
    public static final int    CODE_NOT_ACTIVATED = BASE_CODE+13;
    
    /** エラーコード::CODE_EXPORT_ERROR=エクスポート時エラー */
    public static final int    CODE_EXPORT_ERROR = BASE_CODE+14;
    /** エラーコード::CODE_IMPORT_ERROR=インポート時エラー */
    public static final int    CODE_IMPORT_ERROR = BASE_CODE+15;
    
    /** DocumentHandlerプレフィックス::BASIC */
    public static final String PREFIX_BASIC = "basic";
    /** DHプロパティ::jobId */
    public static final String PROP_JOBID = "jobId";
    
    /** DHプロパティ::ZoneOCR用ステータス取得キー．DH定義外のためプラグイン独自定義. */
    public static final String PROP_ZONEERR_TAG = "LastResult_ZoneOCR";
    
    /** 設定パラメータ::帳票指定 */
    public static final String PARAM_FORMID = "formID";
    /** 設定パラメータ::エラーポリシー */
    public static final String PARAM_POLICY = "errorPolicy";
    /** 設定パラメータ::セクション指定 */
    public static final String PARAM_SECTION_NO = "sectionNo";
    
    /** ジョブID未設定時に使用する空文字 */
    public static final String JOBID_UNKNOWN = "";
    
    /** 設定パラメータ値用::ジョブ停止 */
    public static final String POLICY_STOP = "stop";
    /** 設定パラメータ値用::処理スルー */
    public static final String POLICY_IGNORE = "ignore";
    
    public static final String FILE_HOTFOLDOER_PLUGIN = "hot-folder-plugin.jar";
    /**
     * Module whose plugin home directory checkLicense searches for FILE_AUTH_HFPLUGIN when it
     * decides whether the hot folder plugin is licensed.
     */
    public static final String MODULE_NAME_HFPLUGIN = "@HotFolderPlugin";
    /**
     * Module checked for the hot folder option. If the hot folder plugin is licensed but neither
     * license for this module is found, checkLicense returns CODE_INVALID_HFOPTION.
     */
    public static final String MODULE_NAME_HFOPTION =
        "@HF4ZoneOcr";
    /**
     * This relative path is concatenated straight after SystemInfo.getInstallLocation() here and
     * in Cmd.PATH_CMD, with no separator inserted between the two.
     */
    public static final String PATH_LIB_ZOCR = "lib/plugins/@ZoneOcr";
    /**
     * Evaluated once, when the class is initialized, so later changes to the install location are
     * not picked up.
     */
    public static final String PATH_LIB_PLUGINS_ZOCR =
        SystemInfo.getInstallLocation() + PATH_LIB_ZOCR;
    /**
     * First feature name tried for the OCR license, checked with FEATURE_VERSION_BUSINESS.
     */
    public static final String FEATURE_NAME_BUSINESS = "GSNX-EZOPB";
	/**
	 * Alternate OCR feature, tried with FEATURE_VERSION_ENTERPRISE only after the business check
	 * fails.
	 */
	public static final String FEATURE_NAME_ENTERPRISE = "GSNX-EZOPE";
    /**
     * Hot folder option feature, checked with FEATURE_VERSION_HFOPTION and with no alternate name.
     */
    public static final String FEATURE_NAME_HFOPTION = "GSNX-EZOPHF";
    /**
     * Hot folder plugin feature, tried first with FEATURE_VERSION_HF_BUSINESS.
     */
    public static final String FEATURE_NAME_HF_BUSINESS = "GSNX-EHFPB";
	/**
	 * Alternate hot folder plugin feature, tried after the business one fails.
	 */
	public static final String FEATURE_NAME_HF_ENTERPRISE = "GSNX-EHFPE";
    /**
     * Passed to the license check together with FEATURE_NAME_HF_BUSINESS.
     */
    public static final String FEATURE_VERSION_HF_BUSINESS = "1.0";
	public static final String FEATURE_VERSION_HF_ENTERPRISE = "1.0";
	/**
	 * Passed together with FEATURE_NAME_BUSINESS in the OCR license check.
	 */
	public static final String FEATURE_VERSION_BUSINESS = "2.0";
	public static final String FEATURE_VERSION_ENTERPRISE = "2.0";
    public static final String FEATURE_VERSION_HFOPTION = "2.0";
    
	/**
	 * RIS feature names are checked in a separate call with a null alternate. A pass here is
	 * enough on its own, even when the business and enterprise pair fails.
	 */
	public static final String FEATURE_NAME_ZONE_RIS = "SLNXZO";
	public static final String FEATURE_NAME_HFOPTION_RIS = "SLNXZOHF";
    public static final String FEATURE_NAME_HF_RIS = "SLNXHF";
    /**
     * Passed together with FEATURE_NAME_HF_RIS.
     */
    public static final String FEATURE_VERSION_HF_RIS = "1.0";
	public static final String FEATURE_VERSION_ZONE_RIS = "1.0";
	public static final String FEATURE_VERSION_HFOPTION_RIS = "1.0";
    
    /**
     * Auth file names are looked up in a module's plugin home directory. If the file exists,
     * checkTheLicense accepts the license without calling LicensedClass.
     */
    public static final String FILE_AUTH_HFPLUGIN  = "auplginhfl";
    public static final String FILE_AUTH_HFOPTION  = "auhfzo";
    /**
     * Used by both OCR license checks, so when this file is present, both of them pass at their
     * first step.
     */
    public static final String FILE_AUTH_FILE  = "auplgflzcr";
    
    public static final String FILE_DATASYNC_ZIP  = "zone.zip";
    
    /** HotFolderオプションのライセンス確認を省略するための設定プロパティーキー */
    public static final String KEY_SKIP_HFOPT_CHECK = 
        "zoneocr-plugin.skip-hfoption-check";
}
