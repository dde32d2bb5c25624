/*
 * Implements a scan-settings filter plugin whose main work is setup and display rather than
 * document processing: execute passes every job on unchanged, while initialize fills shared static
 * state that the other methods read. Initialize mode 2 reads the gsnx.type and gsnx.edition system
 * properties and copies the common file-format settings under this plugin's own prefix. It then
 * builds the format lookup maps, picks the UI event handler and creates the shared ResourceMapper.
 * uiEvent hands screen events to that handler. getConfirmationText turns the stored settings into
 * "<label>,<label>" text through resolveDisplayText and the ResourceMapper, so it relies on mode 2
 * having run first.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * 読取設定フィルタプラグイン用クラス
 * 読取設定フィルタプラグインの処理を実現するクラス
 */
public class ScanSettingPlugin implements FilterPluginInterface {

	/**
	 * プラグインの初期化済みフラグ 
	 */
	private static boolean initialized = false;

	/**
	 * プラグインID 
	 */
	protected static String pluginID = null;

	/**
	 * 動作モード 
	 */
	protected static String SYSTEM_MODE = null;

	/**
	 *  gsnxエディションフラグ 
	 */
	protected static boolean is_gsnx_mode = true;

	/**
	 * モード p2p 
	 */
	protected static final String P2P_MODE = "P2P";

	/**
	 * モード utility 
	 */
	protected static final String UTILITY_MODE = "Utility";

	/**
	 * Compared case-insensitively with the gsnx.type property in initialize; in this mode the
	 * common file-format settings are copied, and outside the gsnx edition the serverless ones are
	 * copied as well.
	 */
	protected static final String SERVER_MODE = "Server";

	/**
	 * UIイベント設定用クラス
	 */
    private UIEvent uiEventHandler;


	/**
	 * リソースマッパー 
	 */
	protected static ResourceMapper resource = null;

	/**
	 * 設定値のキー 
	 */
	private static final String[] configKeys = { "scanMediaSize",
			"scanResolution","scanOrgType","scanDuplexOrientation",
			"scanOrientation","scanDuplex","scanSourceMode","scanImageAds",
			"file_format_bw","file_format_color","scanImageDensity"};

	/**
	 * 原稿種類のキー 
	 */
	protected static final String SCAN_TYPE_KEY = "scanOrgType";

	/**
	 * 原稿種類の白黒値 
	 */
	protected static final String[] SCAN_MODE_MONO_LIST = { "OCR_TYPE", "TEXT_TYPE",
			"MIXED_TYPE", "PHOTO_TYPE"};

	/**
	 * 原稿種類のカラー値 
	 */
	protected static final String[] SCAN_MODE_COLOR_LIST = { "GRAYSCALE_TYPE",
		"FULL_COLOR_MIXED_TYPE", "FULL_COLOR_PHOTO_TYPE", "AUTO_SELECT"};

	/**
	 * 読み取り原稿種類のリソースID 
	 */
	protected static final String[] SCAN_MODE_RESOURCEID_LIST = { "SDiP_LCD_B199",
		"SDiP_LCD_B200", "SDiP_LCD_B201",
		"SDiP_LCD_B202", "SDiP_LCD_B203",
		"SDiP_LCD_B204", "SDiP_LCD_B205","SDiP_LCD_B524"};

	/**
	 * ファイル フォーマットのキー 
	 */
	protected static final String FILE_FORMAT_MONO_KEY = "file_format_bw";

	/**
	 *ファイル_フォーマット  カラー のキー 
	 */
	protected static final String FILE_FORMAT_COLOR_KEY = "file_format_color";

	/**
	 * ファイル フォーマットIDのキー 
	 */
	protected static final String KEY_GC_FORMATID = "tmp.common.file-format.formatID";

	/**
	 *コンポーネントのキー 
	 */
	protected static final String KEY_GC_COMPONENTID = "tmp.common.file-format.componentID";

	/**
	 *ファイル フォーマットのリソースIDのキー 
	 */
	protected static final String KEY_GC_RESOURCEID = "tmp.common.file-format.resourceID";

	/**
	 *スキャンの読取レベルのキー 
	 */
	protected static final String SCAN_DENSITY_KEY = "scanImageDensity";

	/**
	 * スキャンの読取レベル値 
	 */
	protected static final String[] SCAN_DENSITY_LIST = { "DENSITY_LEVEL2",
			"DENSITY_LEVEL3", "DENSITY_LEVEL4",
			"DENSITY_LEVEL5", "DENSITY_LEVEL6", "DENSITY_LEVEL7", "DENSITY_LEVEL8"};

	/**
	 * スキャンの読取レベルのリソースID 
	 */
	protected static final String[] SCAN_DENSITY_RESOURCEID_LIST = { "SDiP_LCD_B214",
			"SDiP_LCD_B215", "SDiP_LCD_B216", "SDiP_LCD_B217",
			"SDiP_LCD_B218", "SDiP_LCD_B219", "SDiP_LCD_B220"};

	/**
	 * 両面原稿の方向のキー 
	 */
	protected static final String SCAN_DUPLEX_ORIENTATION_KEY = "scanDuplexOrientation";

	/**
	 * 両面原稿の方向の値 
	 */
	protected static final String[] SCAN_DUPLEX_ORIENTATION_LIST = { "LR", "UD" };

	/**
	 * 両面原稿の方向のリソースID 
	 */
	protected static final String[] SCAN_DUPLEX_ORIENTATION_RESOURCE_LIST = { "SDiP_LCD_B66",
			"SDiP_LCD_B67" };

	/**
	 * 入力面指定のキー 
	 */
	protected static final String SCAN_DUPLEX_KEY = "scanDuplex";

	/**
	 * ファイル フォーマットの設定値 
	 */
	protected static Map FILE_FORMAT_RESOURCES = new HashMap();

	/**
	 * サーバーレス調整版　ファイル フォーマットの設定値 
	 */
	protected static Map FILE_FORMAT_RESOURCES_SERVERLESS = new HashMap();

	/**
	 * OCR Language の設定値 
	 */
	protected static Map OCR_LANGUAGE_RESOURCES = new HashMap();

	/**
	 * 表示項目リストのキー 
	 */
	private String displayItemListKey = "_displayItemLst";

	/**
	 *  白黒　ファイル フォーマットのキー 
	 */
	protected static final String KEY_GC_FILE_BW = "tmp.common.file-format.black-and-white";

	/**
	 *  カラー　ファイル フォーマットのキー 
	 */
	protected static final String KEY_GC_FILE_COLOR = "tmp.common.file-format.color";

	/**
	 * 表示種別のキー
	 */
	protected static final String KEY_GC_FILE_VISIBLE_TYPE = "tmp.common.file-format.visibleType";

	/**
	 * 　表示順のキー
	 */
	protected static final String KEY_GC_FILE_DISPLAY_ORDER = "tmp.common.file-format.display-order";

	/**
	 * 　UIイベントのパラメータ「変更前用」のキー
	 */
	protected static final String KEY_PARAMETER_BEFORE = "_before";

	/**
	 * 読取解像度のキー 
	 */
	protected static final String SCAN_RESOLUTION_KEY = "scanResolution";

	/**
	 *読取解像度ラジオボタンのキー 
	 */
	protected static final String SCAN_RESOLUTION_RADIO_BUTTON_GROUP_KEY = "resolutionRadioButtonGroup";

	/**
	 *原稿種類ラジオボタングループのキー 
	 */
	protected static final String SCAN_TYPE_RADIO_BUTTON_GROUP_KEY = "scanTypeRadioButtonGroup";
	
	
	protected static final String SCAN_TYPE_COMBO_BOX_KEY = "ModeComboBox";

	/**
	 *白黒データ形式ラジオボタンのキー 
	 */
	protected static final String FILE_FORMAT_BW_RADIO_BUTTON_GROUP_KEY = "fileFormatBWRadioButtonGroup";

	/**
	 * 白黒　ファイル フォーマットの値 
	 */
	protected static final String[] FILE_FORMAT_BW_LIST = { "tiff_mmr_multi",
		"pdf_multi", "bmp_none", "png","gif","tiff_mmr", "pdf_single","tiff_none",
		"tiff_mh","tiff_mr", "tiff_none_multi","tiff_mh_multi","tiff_mr_multi",
		"tifff_mh","tifff_mr","tifff_mmr","tifff_mh_multi","tifff_mr_multi","tifff_mmr_multi",
		"dcx_single","dcx_multi" };

	/**
	 *白黒　ファイル フォーマットのリソースID 
	 */
	protected static final String[] FILE_FORMAT_BW_RESOURCEID_LIST = {
			"SDiP_Plgin_00581", "SDiP_Plgin_00401",
			"SDiP_Plgin_00497", "SDiP_Plgin_00500", "SDiP_Plgin_00501",
			"SDiP_Plgin_00580", "SDiP_Plgin_00261","SDiP_Plgin_00487","SDiP_Plgin_00484"
			,"SDiP_Plgin_00485", "SDiP_Plgin_00492","SDiP_Plgin_00489","SDiP_Plgin_00490"
			,"SDiP_Plgin_00920", "SDiP_Plgin_00921", "SDiP_Plgin_00922", "SDiP_Plgin_00924"
			,"SDiP_Plgin_00925","SDiP_Plgin_00926",
			"SDiP_Plgin_00941", 
		 	"SDiP_Plgin_00494" };


	/**
	 * カラーデータ形式ラジオボタンのキー 
	 */
	protected static final String FILE_FORMAT_COLOR_RADIO_BUTTON_GROUP_KEY = "fileFormatColorRadioButtonGroup";

	/**
	 * カラー　ファイル フォーマットの値 
	 */
	protected static final String[] FILE_FORMAT_COLOR_LIST = { "jpeg",
			"pdf_multi", "pdf_multi_high", "bmp_none",  "png","gif", "pdf_single", 
			"pdf_single_high","tiff_none", "tiff_none_multi"};

	/**
	 *  カラー　ファイル フォーマットのリソースID 
	 */
	protected static final String[] FILE_FORMAT_COLOR_RESOURCEID_LIST = {
			"SDiP_Plgin_00498", "SDiP_Plgin_00401",
			"SDiP_Plgin_00408","SDiP_Plgin_00497", "SDiP_Plgin_00500",
			"SDiP_Plgin_00501", "SDiP_Plgin_00261", "SDiP_Plgin_00409","SDiP_Plgin_00487",
		 	"SDiP_Plgin_00492" };

	/**
	 * 白黒　ファイル フォーマットの値(サーバーレス調整版) 
	 */
	protected static final String[] FILE_FORMAT_BW_SERVERLESS_LIST = { "tiff_mmr_multi",
		"pdf_multi", "pdfa_multi", "tiff_mmr", "pdf_single", "pdfa_single" };

	/**
	 *白黒　ファイル フォーマットのリソースID (サーバーレス調整版) 
	 */
	protected static final String[] FILE_FORMAT_BW_RESOURCEID_SERVERLESS_LIST = {
			"SDiP_Plgin_00581", "SDiP_Plgin_00401",
			"SDiP_Plgin_01110", "SDiP_Plgin_00580",
			"SDiP_Plgin_00261", "SDiP_Plgin_01109"};

	/**
	 * カラー　ファイル フォーマットの値(サーバーレス調整版) 
	 */
	protected static final String[] FILE_FORMAT_COLOR_SERVERLESS_LIST = { "jpeg",
			"pdf_multi", "pdfa_multi", "pdf_single", "pdfa_single" };

	/**
	 *  カラー　ファイル フォーマットのリソースID(サーバーレス調整版) 
	 */
	protected static final String[] FILE_FORMAT_COLOR_RESOURCEID_SERVERLESS_LIST = {
			"SDiP_Plgin_00498", "SDiP_Plgin_00401",
			"SDiP_Plgin_01110","SDiP_Plgin_00261", "SDiP_Plgin_01109"};

	/**
	 * 原稿の向きキー 
	 */
	protected static final String SCAN_ORIENTATION_KEY = "scanOrientation";

	/**
	 * 原稿の向きラジオボタンのキー 
	 */
	protected static final String SCAN_ORIENTION_RADIO_BUTTON_GROUP_KEY = "orientationRadioButtonGroup";

	/**
	 * 原稿面指定ラジオボタンのグループ 
	 */
	protected static final String SCAN_DUPLEX_RADIO_BUTTON_GROUP_KEY = "DuplexRadioButtonGroup";

	/**
	 * 　原稿面指定の方向のラジオボタンのグループ
	 */
	protected static final String SCAN_DUPLEX_ORIENTATION_RADIO_BUTTON_GROUP_KEY = "SideRadioButtonGroup";

	/**
	 * 　原稿面指定ラジオの方向 ドロップダウンリストのキー
	 */
	protected static final String SCAN_DUPLEX_ORIENTATION_COMBO_BOX_KEY = "sideListComboBox";

	/**
	 * 片面のキー 
	 */
	protected static final String SCAN_DUPLEX_ONE_SIDED_KEY = "_ONE_SIDED";

	/**
	 *原稿面指定ラジオの方向の表示値のリソースID 
	 */
	protected static final String[] SCAN_DUPLEX_ORIENTATION_RESOURCEID_LIST = {
			"SDiP_LCD_B67", "SDiP_LCD_B66" };

	/**
	 * スキャンデータの読取レベルの自動調整のキー 
	 */
	protected static final String SCAN_AUTO_DENSITY_KEY = "scanImageAds";

	/**
	 * スキャンの読取レベル選択ラジオボタンのキー 
	 */
	protected static final String SCAN_DENSITY_RADIO_BUTTON_GROUP_KEY = "DensityRadioButtonGroup";

	/**
	 * スキャンデータの読取レベルの自動調整チェックボックス
	 */
	protected static final String SCAN_DENSITY_CHECK_BOX_KEY = "AutoDensityCheckBox";

	/**
	 * スキャンの読取レベル選択ラジオ　ドロップダウンリスト 
	 */
	protected static final String SCAN_DENSITY_COMBO_BOX_KEY = "densityListComboBox";



	/**
	 *スキャンの原稿サイズ検知方法のキー 
	 */
	protected static final String SCAN_SOURCE_MODE_KEY = "scanSourceMode";

	/**
	 *スキャンの原稿サイズ検知方法のラジオボタンのグループ 
	 */
	protected static final String SCAN_SOURCE_MODE_RADIO_BUTTON_GROUP_KEY = "LargeJobScanningRadioButtonGroup";

	/**
	 * 原稿サイズのキー 
	 */
	protected static final String SCAN_SIZE_KEY = "scanMediaSize";

	/**
	 * 原稿サイズのラジオボタンのキー 
	 */
	protected static final String SCAN_SIZE_RADIO_BUTTON_GROUP_KEY = "SizeRadioButtonGroup";

	/**
	 * バックアップ用のフォルダを作成する。
	 * 
	 * @param path
	 *            Backupするパス
	 * @exception PluginException
	 *                例外処理
	 * 
	 * 引数で指定されたパスオプションをもとに、
	 * フォルダ構成を作成する。
	 * 処理の流れ：
	 * ・引数で指定されたパスの最後に"ScanSettingPlugin"を設定する。
	 * ・作成したパスが存在しない場合、新しくディレクトリを作成する。
	 */
	public void backup(String path) throws PluginException {
		// The flag is set by any successful initialize call with modes 1 to 4, so a backup before
		// initialization, or after an unsupported mode, fails here.
		if (false == initialized) {
			throw new PluginException(ExceptionType.INAPPROPRIATE_MODE, "");
		}

		if(path == null){
			throw new PluginException(ExceptionType.INVALID_PARAMETER, "");
		}

		// Either branch gives the same folder: "/backup/" and "/backup" both become
		// "/backup/ScanSettingPlugin".
		if(path.endsWith("/") ){
			path = new StringBuffer(path).append(
					"ScanSettingPlugin").toString();
		}
		else{
			path = new StringBuffer(path).append(
					"/").append("ScanSettingPlugin").toString();
		}
		File dir = new File(path);

		// A directory that already exists is left as it is, and nothing is written into it here;
		// mkdirs also creates any missing parent folders.
		if(!dir.exists()){
			dir.mkdirs();
		}


	}

	/**
	 * Filterプラグインのリストアを実行する。処理はない。
	 * @param 					path
	 * 							Restoreするパス 
	 * @exception				PluginException
	 * 							例外処理 
	 */
	public void restore(String path) throws PluginException {

	}

	/**
	 * フィルタ処理を実行する。
	 * 
	 * @param 					handler
	 * 							コンテキスト 
	 * @param 					params
	 * 							リンクしているプラグインの設定値 
	 * @param 					subject
	 * 							JAVAのセキュリティポリシーとして使用 
	 * @param 					pagesInJob
	 * 							該当ジョブのページ数 
	 * @return 					ProcessResult
	 *              			処理チェーンの中断を行うかどうかを返却 
	 * @exception 				PluginException
	 *            				例外処理 
	 */
	public ProcessResult execute(DocumentHandler handler, Map params,
			Subject subject, final int pagesInJob) throws PluginException {
		// The handler, params and pagesInJob are not read, and initialization is not checked, so
		// every call returns the same result with instruction 1.
		ExecuteResult result = new ExecuteResult();
		result.setInstruction(1);

		return result;
	}

	/**
	 * Filterプラグインの初期化を実行する。
	 * 
	 * @param 					mode
	 * 							モード 
	 * @exception 			PluginException
	 * 							例外処理 
	 */
	public boolean initialize(int mode) throws PluginException {
		// The flag is cleared first so that an unsupported mode, which throws below, leaves the
		// plugin uninitialized.
		initialized = false;
		if (1 == mode) {
			// pluginID stays null until getPluginID has run, so the published id is the full class
			// name unless getPluginID was called before mode 1.
			if (pluginID == null) {
				PluginConfiguration.setString("global-parameter.id.PLGFLSCF",
						getClass().getName());
			}
			else{
				PluginConfiguration.setString("global-parameter.id.PLGFLSCF",
						pluginID);
			}
			// Publishes the eleven setting keys that this filter owns, under the same PLGFLSCF
			// suffix as the id.
			PluginConfiguration.setStringArray("global-parameter.key.PLGFLSCF",
					configKeys);
			initialized = true;
		}
		else if (2 == mode) {
			// A missing property is treated as P2P, so a plain run with no property set takes the
			// MFP branches below.
			SYSTEM_MODE = System.getProperty("gsnx.type");
			if (SYSTEM_MODE == null) {
				SYSTEM_MODE = P2P_MODE;

			}
			// Outside P2P, entries under this plugin's own tmp. prefix are removed before
			// copyPluginSettings fills that prefix again from the global keys.
			if (!SYSTEM_MODE.equalsIgnoreCase(P2P_MODE)) {
				PluginConfiguration.remove("ScanSettingPlugin.tmp.");
				WSVGAScanSetting.initializeWSVGAScanPaper();
				if( SYSTEM_MODE.equalsIgnoreCase(SERVER_MODE) ) {
					// グローバル項目のコピー
					copyPluginSettings( "tmp.common.file-format." );
					if( ! "gsnx".equals( System.getProperty("gsnx.edition") ) ) {
						copyPluginSettings( "tmp.common-serverless.file-format." );	//サーバーレス版のみ
					}
				}else if( SYSTEM_MODE.equalsIgnoreCase(UTILITY_MODE) ){
					copyPluginSettings( "tmp.common-serverless.file-format." );
				}
			}

			// Runs in every mode, while the WSVGA paper setup above runs only outside P2P.
			ScanPaper.initializeWVGAScanPaper();

			// For any other gsnx.type value, such as "Foo", uiEventHandler stays null; uiEvent's
			// call then raises an exception that its generic catch swallows, and an empty
			// UIEventResult is returned.
			if (SYSTEM_MODE.equalsIgnoreCase(P2P_MODE)) {
				uiEventHandler = new UIEventInMFP();
			}else if(SYSTEM_MODE.equalsIgnoreCase(UTILITY_MODE)||SYSTEM_MODE.equalsIgnoreCase(SERVER_MODE)){
				uiEventHandler = new UIEventInPC();
			}
			// is_gsnx_mode starts true and is only ever cleared here; getConfirmationText reads it
			// to decide whether the "_before" map is used.
			if( ! "gsnx".equals( System.getProperty("gsnx.edition") ) ) {
				is_gsnx_mode = false;

			}

			// The common formats come from the prefixed copy made above, while the serverless
			// formats come from the unprefixed global path; entries loaded later with the same
			// formatID replace earlier ones.
			loadFileFormats( "ScanSettingPlugin.tmp.common.file-format.", FILE_FORMAT_RESOURCES );
			loadFileFormats( "tmp.common-serverless.file-format.", FILE_FORMAT_RESOURCES_SERVERLESS );

			if( ScanSettingUtility.isSearchablePdfAvailableMode() ) {
				// 追加したファイル形式をロード
				loadFileFormats( "ScanSettingPlugin.searchablePdf.file-format." , FILE_FORMAT_RESOURCES );
				loadFileFormats( "ScanSettingPlugin.searchablePdf.file-format." , FILE_FORMAT_RESOURCES_SERVERLESS );
				// HC PDF formats are added only when searchable PDF is also available, because
				// this check is nested inside that one.
				if( ScanSettingUtility.isHCPdfAvailableMode() ) {
					// 追加したファイル形式をロード
					loadFileFormats( "ScanSettingPlugin.searchableHCPdf.file-format." , FILE_FORMAT_RESOURCES );
					loadFileFormats( "ScanSettingPlugin.searchableHCPdf.file-format." , FILE_FORMAT_RESOURCES_SERVERLESS );
				}
			}
			if( ScanSettingUtility.isSearchablePdfAvailableMode() ) {
				loadFileFormats( "ScanSettingPlugin.searchablePdf.supportedOcrLanguage.", OCR_LANGUAGE_RESOURCES );
			}
			// A single static ResourceMapper is shared by all instances, and getResourceString
			// depends on it having been created here.
			if( null == resource ){
				resource = new ResourceMapper();
			}

			initialized = true;
		}
		else if (3 == mode) {
			// Mode 3 only marks the plugin as initialized; it does not create the UI handler or
			// the resource mapper.
			initialized = true;
		}
		else if (4 == mode) {
			// Mode 4 reloads only the common format map, reusing the handler and resource mapper
			// from an earlier mode 2 call, if there was one.
			loadFileFormats( "ScanSettingPlugin.tmp.common.file-format.", FILE_FORMAT_RESOURCES );


			initialized = true;
		}
		else {
			throw new PluginException(ExceptionType.INVALID_PARAMETER,
					"This parameter is not supported.");
		}
		return initialized;
	}

	/**
	 * プラグイン設定値コピーのメソッド
	 * ScanSettingPlugin内に該当パスのデータをコピーする
	 * @param id　コピーするデータのパス
	 */
	private void copyPluginSettings( String id ) {
		// For a prefix such as "tmp.common.file-format.", a key
		// "tmp.common.file-format.componentID.pdf_multi" is copied to
		// "ScanSettingPlugin.tmp.common.file-format.componentID.pdf_multi", where loadFileFormats
		// later reads it.
		String[] list = PluginConfiguration.getKeyList( id );
		if( list != null ) {
			for( int i = 0; i < list.length; i++ ) {
				String req = list[ i ];

				// The declared type comes from the global configuration; keys with no type, or
				// with a type other than String or boolean, are not copied.
				String type = ( (GlobalConfiguration) InstanceProvider.getInstance( "GlobalConfiguration" ) ).getType( req );
				if( type != null ) {
					if( type.equalsIgnoreCase( "String" ) ) {
						String value = PluginConfiguration.getString( req );
						PluginConfiguration.setString( "ScanSettingPlugin." + req, value );
					}
					else if( type.equalsIgnoreCase( "boolean" ) ) {
						// An absent boolean is copied as false.
						boolean value = PluginConfiguration.getBoolean( req, false );
						PluginConfiguration.setBoolean( "ScanSettingPlugin." + req, value );
					}
				}
			}
		}
	}

	/**
	 * UIイベントの処理を実施。
	 *
	 * @param                			screenID
	 *                      			スクリーンID
	 * @param                			partsID
	 *                      			パーツID
	 * @param                			actionID
	 *                      			イベントの種別
	 * @param                			parameters
	 *                      			引数
	 * @param                			settings
	 *                      			リンクしているプラグインの設定値
	 * @param                			idmUser
	 *                      			ユーザ情報
	 * @param                			language
	 *                      			言語
	 * @exception            			PluginException
	 *                      			例外処理
	 */
	public EventResult uiEvent(String screenid, String partsid,
			String actionid, Map parameters, Map settings, Subject idmUser,
			String language) throws PluginException {

		// Without initialization uiEventHandler may still be null, so events are refused early.
		if (false == initialized) {
			throw new PluginException(ExceptionType.INAPPROPRIATE_MODE,
					"Not initialized.");
		}

		try {
			SystemLog.writeDebug("", "scanSettingPluginUIEvent screenID:"
					+ screenid + ", partsID:" + partsid + ", eventID:"
					+ actionid);

			// idmUser is not passed on; the handler receives only the screen, part, action,
			// parameters, settings and language.
			EventResult eventresult =uiEventHandler.uiEvent(
					screenid, partsid,
					actionid, parameters, settings, language);

			return eventresult;


		} catch (PluginException pe) {
			// Plugin exceptions reach the caller unchanged, while any other exception is printed
			// and falls through to the empty result below.
			throw pe;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 空の結果を返す
		return new UIEventResult();
	}

	/**
	 * 引数valueMapの内容を、ユーザが認識可能かつ設定変更可能な形式で文字列として表現した値をStringで返却する。 システム設定にて確認UI表示が『表示する』に変更された場合に呼び出される
	 * 
	 * @param 			valueMap
	 * 					フィルタの設定値 
	 * @param 			pageInJob
	 * 					該当ジョブのページ数
	 * @param 			pageInVolume
	 * 					該当巻のページ数 
	 * @param 			subject
	 * 					JAVAのセキュリティポリシーとして使用 
	 * @param 			language
	 *            		言語 
	 * @return 			String
	 * 					ユーザが認識可能かつ設定変更可能な形式で文字列として表現した値 
	 * @exception 		PluginException
	 *            		例外処理 
	 */
	public String getConfirmationText(Map valueMap, int pageInJob,
			int pageInVolume, Subject subject, String language)
			throws PluginException {
		String ret = "";

		// A null or empty settings map gives the empty string.
		if (null == valueMap || 0 == valueMap.size()) {
			return ret;
		}
		// The display list gives the setting keys to show, in their output order; it is always
		// read from the outer map, even when the "_before" map replaces valueMap below.
		List list = (List) valueMap.get(displayItemListKey);

		List strings = new ArrayList();

		Object info = null;

		// Outside the gsnx edition, the values in the nested "_before" map are shown when it is
		// present.
		if(!is_gsnx_mode){
			Map beforInfo=(Map)valueMap.get(KEY_PARAMETER_BEFORE);
			if(beforInfo!=null){
				valueMap=beforInfo;
			}

		}

		boolean reverse = false;
		
		// ワイド機種の場合、値を反転する
		if ( "WIDE_FORMAT_A0".equals( (String) valueMap.get("selectedMachinID") )
				||"WIDE_RAC".equals( (String) valueMap.get("selectedMachinID") )
				) {
			// Each single String value is passed through ScanSettingUtility.reverseValue, but
			// elements of list values are not.
			reverse = true;
		}

		// When both duplex keys are listed and scanDuplex is "_ONE_SIDED" (ignoring case), the
		// duplex orientation item is left out of the text.
		boolean flag = false;
		// 片面/両面
		if (list != null && list.contains(SCAN_DUPLEX_KEY)
				&& list.contains(SCAN_DUPLEX_ORIENTATION_KEY)
				&& ((String) valueMap.get(SCAN_DUPLEX_KEY))
				.equalsIgnoreCase(SCAN_DUPLEX_ONE_SIDED_KEY)) {
			flag = true;
		}

		if (list != null && 0 != list.size()) {
			for (int i = 0; i < list.size(); i++) {

				Object key = list.get(i);
				info = valueMap.get(key);
				String value = null;
				// A String value gives one label, and any other non-null value is treated as a
				// List of values, with one label for each element.
				if (info instanceof String) {
					value = (String) info;

					if (reverse) {
						value = ScanSettingUtility.reverseValue(value);
					}

					//片面指定は片面時は無視する
					if ( flag == true && ((String) key).equalsIgnoreCase(SCAN_DUPLEX_ORIENTATION_KEY)) {
					} else {
 					 String text = resolveDisplayText( (String) key, value, language );
					 // When the scanMediaSize label begins with the key name itself, the value is
					 // treated as a custom size: its length and width are extracted and formatted
					 // in MM if the value starts with "MM", and in INCH otherwise.
					 if(SCAN_SIZE_KEY.equals(key) && text!=null &&text.startsWith(SCAN_SIZE_KEY)){

						String value_length=ScanSettingUtility.getCustomSizeLength(value);
						String value_width=ScanSettingUtility.getCustomSizeWidth(value);

						  if(value.toString().startsWith("MM")){


							  text=ScanSettingUtility.formatCustomSizeLabel(value_length, value_width, "MM", language);
						  }else{

							  text=ScanSettingUtility.formatCustomSizeLabel(value_length, value_width, "INCH", language);
						  }

					   }
					 // Settings that resolve to no label are left out rather than shown as empty.
					 if (null != text) {
						 strings.add(text);
					 }
					}
				} else {
					List value_list = (List) info;
					if (null != value_list) {
						for (int j = 0; j < value_list.size(); ++j) {
							value = (String) value_list.get(j);
							value = resolveDisplayText( (String) key, value, language );
							if (null != value) {
								strings.add(value);
							}
						}
					}
				}

			}
		} else {
			// A missing or empty display list gives the empty string, even when valueMap has
			// entries.
			return ret;
		}
		// For example, the labels ["A4", "600dpi"] become "<A4>,<600dpi>".
		ret = joinDisplayTexts(strings);
		return ret;
	}

	/**
	 * 表示するテキストを結合し、返却する。
	 *
	 * @param strings
	 *            String型のリスト
	 * @return 結合して表示する文字列
	 */
	private static String joinDisplayTexts(List strings) {

		String result = "";
		if (strings.size() > 0) {
			for (int i = 0; i < strings.size(); i++) {
				String str = (String) strings.get(i);
				// Empty labels are skipped without brackets, and a comma is added after every
				// label except the one at the last index.
				if (str.length() > 0) {
					result = result.concat(new StringBuffer().append("<")
							.append(str).append(">").toString());
					if (i < strings.size() - 1) {
						result = result.concat(",");
					}
				}
			}
		}

		return result;
	}

	/**
	 * 表示文字列を取得する。
	 *
	 * @param key
	 *            項目キー
	 * @param value
	 *            設定値
	 * @param language
	 *            言語
	 * @return 表示文字列
	 */
	private String resolveDisplayText(String key, String value, String language) {
		Object info = null;
		String ret;

		// ファイル形式
		// パラメータ
		if (FILE_FORMAT_COLOR_KEY.equals(key)
				|| FILE_FORMAT_MONO_KEY.equals(key)) {
			// パラメータ取得
			String componentID = null;

			// File-format values are looked up in the common map first and then in the serverless
			// map; the same entry supplies both the componentID and the resourceID.
			if ((Map) FILE_FORMAT_RESOURCES.get(value) != null) {
				componentID = (String) ((Map) FILE_FORMAT_RESOURCES.get(value))
						.get("componentID");
			} else {
				componentID = (String) ((Map) FILE_FORMAT_RESOURCES_SERVERLESS
						.get(value)).get("componentID");
			}

			String resourceID = null;

			if ((Map) FILE_FORMAT_RESOURCES.get(value) != null) {
				resourceID = (String) ((Map) FILE_FORMAT_RESOURCES.get(value))
						.get("resourceID");
			} else {
				resourceID = (String) ((Map) FILE_FORMAT_RESOURCES_SERVERLESS
						.get(value)).get("resourceID");
			}

			ret = getResourceString(componentID, resourceID, language);
		} else {
			// Other settings use component "plgflscf" with the key and value joined by "_":
			// scanDuplex with "_ONE_SIDED" gives the resource id "scanDuplex__ONE_SIDED".
			ret = getResourceString("plgflscf", key + "_" + value, language);
		}

		return ret;
	}

	/**
	 * 指定されたコンポーネント及び指定されたリソースIDから得た文字列を返す。この メソッドは、指定された言語のリソースを使用する。
	 *
	 * @param componentID
	 *            コンポーネントID
	 * @param resourceID
	 *            リソースID
	 * @param language
	 *            言語
	 * @return 見つかった文字列
	 */
	private static String getResourceString(String componentID,
			String resourceID, String language) {

		Object info = null;

		// Uses the static mapper created by initialize mode 2; the result is cast to String and
		// returned as it is.
		info = resource.getString(componentID, language, resourceID);
		return (String) info;
	}
	
	/**
	 * プラグイン設定値のMapを生成するメソッド
	 * 該当パスからデータを読み取り、Mapにデータを格納する
	 * @param id Mapに格納するデータのパス
	 * @param targetMap 格納先のMap
	 */
	private void loadFileFormats( String id, Map targetMap ) {
		// Each key listed under id + "formatID" holds a formatID as its value, and that formatID
		// then serves as the suffix for reading the entry's other attributes.
		String[] formatIDs = PluginConfiguration.getKeyList( id + "formatID" );
		// If there is no key list, the target map is left untouched.
		if( null == formatIDs ) {
			return;
		}


		for( int i = 0; i < formatIDs.length; i++ ) {

			String formatID = PluginConfiguration.getString( formatIDs[ i ] );

			String componentID = PluginConfiguration.getString( id + "componentID" + "." + formatID );

			String resourceID = PluginConfiguration.getString( id + "resourceID" + "." + formatID );

			// Absent boolean attributes default to false.
			Boolean blackandwhite = new Boolean( PluginConfiguration.getBoolean( id + "black-and-white" + "." + formatID, false ) );

			Boolean color = new Boolean( PluginConfiguration.getBoolean( id + "color" + "." + formatID, false ) );

			Boolean visible = new Boolean( PluginConfiguration.getBoolean( id + "visibleType" + "." + formatID, false ) );

			String displayOrder = PluginConfiguration.getString( id + "display-order" + "." + formatID );

			Map formatMap = new HashMap();
			// The entry's keys are spelled "black-and-color" and "displey-order", so any reader
			// must use exactly these names.
			formatMap.put( "componentID", componentID );
			formatMap.put( "resourceID", resourceID );
			formatMap.put( "black-and-color", blackandwhite );
			formatMap.put( "color", color );
			formatMap.put( "visibleType", visible );
			formatMap.put( "displey-order", displayOrder );

			// A formatID that is already present, for example one loaded again by the searchable
			// PDF calls, replaces the earlier entry.
			targetMap.put( formatID, formatMap );


		}
	}

	/**
	 * プラグインを復旧する時に呼び出されるメソッド。処理はない。
	 * 
	 * @exception PluginException
	 *            例外処理
	 */
	public void recovery() throws PluginException {

	}

	public String getPluginID() {
		// Besides returning the id, this stores "@ScanSettingPlugin" in the static field, which
		// initialize mode 1 then publishes in place of the full class name.
		pluginID = "@" + ScanSettingPlugin.class.getSimpleName();

		return pluginID;
	}

	/**
	 * 設定値の初期化を行う。処理はない。
	 * @exception PluginException
	 *            例外処理
	 */
	public void initializeSettings() throws PluginException {

	}

	/**
	 * シャットダウン時に呼び出される。処理はない。
	 */
	public void shutdown() {
	}

}
