package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

/**
 * ScanSettingPlugin.PlugIn で使用する定数群を提供します。
 */
public class ScanSettingConstants {

	
	// セッションID取得用シスパラキー 
	public static final String SYSPARAM_KEY_SESSION_ID = "@SessionID";
	
	//IJobPlugin条件分岐用共通定数
	/** スキャンタイプ(原稿セットタイプ)  IJobPlugin条件分岐用 */
	public static final String AUTO = "AUTO";
	/** スキャンタイプ(原稿セットタイプ)  IJobPlugin条件分岐用 */
	public static final String SIZE_MIX = "SIZE_MIX";
	/** サイズ部品IDキー */
	public static final String SIZE_PARTS_ID = "sizePartsID";
	
	//プロパティ用共通定数
	/** プロパティIDキー*/
	public static final String ID = "id";
	/** プロパティラベルキー*/
	public static final String LABEL = "label";
	/** プロパティ値キー*/
	public static final String VALUE = "value";
	/** プロパティ表示有無キー*/
	public static final String VISIBLE = "visible";
	/** プロパティ選択状態キー*/
	public static final String PROPERTY_SELECTED = "selected";
	/** プロパティ接続先の有無キー*/
	public static final String LEAF = "isLeaf";
	/** "true"を表す定数文字列 */
	public static final String STRING_TRUE = "true";
	/** "false"を表す定数文字列 */
	public static final String STRING_FALSE = "false";
	
	//コールバック用イベントタイプ
	/** 描画前コールバック用イベントタイプ*/
	public static final String EVENT_ON_INIT = "onInit";
	/** 選択変更コールバック用イベントタイプ */
	public static final String EVENT_ON_SELECT = "onSelect";
	/** 再描画コールバック用イベントタイプ */
	public static final String EVENT_ON_REPAINT = "onRepaint";
	
	//共通
	/** Applicationname */
	public static final String ApplID = "jp.co.velralio.xgp.sdip.apl.XgSDiPApplication";
	
	/** 言語リスト  */
	public static final String PARTS_OCR_LANGUAGE_COMBOBOX = "ocrLanguageComboBox";
	/** 言語リスト  */
	public static final String PARAM_OCR_LANGUAGE_COMBOBOX = "searchablePdfLanguage";
	/** 言語リスト  */
	public static final String PARAM_OCR_LANGUAGE_COMBOBOX_FILTERINGITEMS = "ocrLanguageComboBoxFilteringCandidates";
	/** 言語リスト  */
	public static final String PARAM_OCR_LANGUAGE_COMBOBOX_HIDDENITEMS = "ocrLanguageComboBoxHiddenCandidates";
	
	/** 空白ページ削除  */
	public static final String PARTS_REMOVE_BLANK_PAGES_RADIOBUTTONGROUP = "removeBlankPagesRadioButtonGroup";
	/** 空白ページ削除  */
	public static final String PARAM_REMOVE_BLANK_PAGES_RADIOBUTTONGROUP = "searchablePdfBlankDetect";
	/** 空白ページ削除有り  */
	public static final String VALUE_REMOVE_BLANK_PAGES_RADIOBUTTONGROUP_YES = "SEARCHABLE_PDF_BLANK_DETECT_SET";
	/** 空白ページ削除無し */
	public static final String VALUE_REMOVE_BLANK_PAGES_RADIOBUTTONGROUP_NO = "SEARCHABLE_PDF_BLANK_DETECT_RESET";
	
	/** 空白ページ検知閾値  */
	public static final String PARTS_BLANK_DETECT_LEVEL_COMBOBOX = "blankDetectLevelComboBox";
	/** 空白ページ検知閾値  */
	public static final String PARAM_BLANK_DETECT_LEVEL_COMBOBOX = "searchablePdfBlankDetectLevel";
	
	//UI部品
	// resolution
	/** ProjectSettingView resolutionTitle */
    public static final String RESOLUTION_TITLE = "ResolutionTitle";

    /** ProjectSettingView resolutionComboBox */
    public static final String RESOLUTION_COMBO_BOX = "resolutionComboBox";
    
    // Mode
    /** ProjectSettingView modeTitle */
    public static final String MODE_TITLE = "ModeTitle";

    /** ProjectSettingView modeComboBox */
    public static final String MODE_COMBO_BOX = "ModeComboBox";
    
    // Orientation
    /** ProjectSettingView orientationTitle */
    public static final String ORIENTATION_TITLE = "OrientationTitle";

    /** ProjectSettingView orientationRadioButtonGroup */
    public static final String ORIENTATION_RADIO_BUTTON_GROUP = "orientationRadioButtonGroup";
    
    // Duplex
    /** ProjectSettingView SideTitle */
    public static final String SIDE_TITLE = "SideTitle";

    /** ProjectSettingView DuplexRadioButtonGroup */
    public static final String DUPLEX_RADIO_BUTTON_GROUP = "DuplexRadioButtonGroup";
    
    /** ProjectSettingView sideListComboBox */
    public static final String SLIDELIST_COMBO_BOX = "sideListComboBox";
    
    // imageDensity
    /** ProjectSettingView imageDensityTitle */
    public static final String IMAGE_DENSITY_TITLE = "ImageDensityTitle";

    /** ProjectSettingView autoDensityCheckBox */
    public static final String AUTO_DENSITY_CHECK_BOX = "AutoDensityCheckBox";

    /** ProjectSettingView densityListComboBox */
    public static final String DENSITYLIST_COMBO_BOX = "densityListComboBox";
    
    // LargeJobScanning
    /** ProjectSettingView LargeJobScanningTitle */
    public static final String LARGEJOBSCANNING_TITLE = "LargeJobScanningTitle";

    /** ProjectSettingView LargeJobScanningRadioButtonGroup */
    public static final String LARGEJOBSCANNING_RADIO_BUTTON_GROUP = "LargeJobScanningRadioButtonGroup";
    
    // ScanSizes
    /** ProjectSettingView scanSizes */
    public static final String SCANSIZES = "ScanSizes";

    /** ProjectSettingView scanSizeComboBox */
    public static final String SCANSIZE_COMBO_BOX = "ScanSizeComboBox";
    
    /** ProjectSettingView customSize1 */
    public static final String CUSTOM_SIZE1 = "CustomSize1";
    
    /** ProjectSettingView customSizeWidthLa1 */
    public static final String CUSTOM_SIZE_WIDTH_LABEL1 = "CustomSizeWidthLa1";
    
    /** ProjectSettingView customSizeWidth1 */
    public static final String CUSTOM_SIZE_WIDTH1 = "CustomSizeWidth1";
    
    /** ProjectSettingView customSizeLengthLa1 */
    public static final String CUSTOM_SIZE_LENGTH_LABEL1 = "CustomSizeLengthLa1";
    
    /** ProjectSettingView customSizeLength1 */
    public static final String CUSTOM_SIZE_LENGTH1 = "CustomSizeLength1";
    
    /** ProjectSettingView customSizeMeasure1 */
    public static final String CUSTOM_SIZE_MEASURE1 = "CustomSizeMeasure1"; 
    
    /** ProjectSettingView customSize2 */
    public static final String CUSTOM_SIZE2 = "CustomSize2";
    
    /** ProjectSettingView customSizeWidthLa2 */
    public static final String CUSTOM_SIZE_WIDTH_LABEL2 = "CustomSizeWidthLa2";
    
    /** ProjectSettingView customSizeWidth2 */
    public static final String CUSTOM_SIZE_WIDTH2 = "CustomSizeWidth2";
    
    /** ProjectSettingView customSizeLengthLa2 */
    public static final String CUSTOM_SIZE_LENGTH_LABEL2 = "CustomSizeLengthLa2";
    
    /** ProjectSettingView customSizeLength2 */
    public static final String CUSTOM_SIZE_LENGTH2 = "CustomSizeLength2";
    
    /** ProjectSettingView customSizeMeasure2 */
    public static final String CUSTOM_SIZE_MEASURE2 = "CustomSizeMeasure2";
	
    // Constants
    /** UIPartsList */
    public static final String[] SCANSETTINGSSETTING_UIPARTS_LIST = {
            RESOLUTION_TITLE,
            RESOLUTION_COMBO_BOX,
            MODE_TITLE,
            MODE_COMBO_BOX,
            ORIENTATION_TITLE,
            ORIENTATION_RADIO_BUTTON_GROUP,
            SIDE_TITLE,
            DUPLEX_RADIO_BUTTON_GROUP,
            SLIDELIST_COMBO_BOX,
            IMAGE_DENSITY_TITLE,
            AUTO_DENSITY_CHECK_BOX,
            DENSITYLIST_COMBO_BOX,
            LARGEJOBSCANNING_TITLE,
            LARGEJOBSCANNING_RADIO_BUTTON_GROUP,
            SCANSIZES,
            SCANSIZE_COMBO_BOX
        };
    /** 単位（MM）*/
    public static final String MM = "MM";
    /** 単位（INCH）*/
    public static final String INCH = "INCH";
    
    /* Map key*/
    /** MMに対応するCatalogID*/
    public static final String MM_CATALOG_ID = "MM";

    /** INCHに対応するCatalogID*/
    public static final String INCH_CATALOG_ID = "INCH";

    /** 仕向け */
    public static final String NA_REGION = "na";
    
    /** エディション */
    public static final String EDITION_GSNX = "gsnx";
    
    /** 任意用紙サイズ1 catalogID  */
    public static final String PROJETC_CUSTOMSIZE_CATALOG_ID1 = "customSize1";
    
    /** 任意用紙サイズ2 catalogID  */
    public static final String PROJETC_CUSTOMSIZE_CATALOG_ID2 = "customSize2";
    
    /** 任意用紙サイズ1 ButtonID  */
    public static final String PROJETC_CUSTOMSIZE_BUTTONID1 = "SCANSIZE_CUSTOMSIZE1";
    
    /** 任意用紙サイズ2 ButtonID  */
    public static final String PROJETC_CUSTOMSIZE_BUTTONID2 = "SCANSIZE_CUSTOMSIZE2";
    
    /** 任意用紙サイズSetting Title  */
    public static final String PROJECT_CUSTOM_SIZE_SETTING_TITLE = "ProjectCustomSizeSettintTitle";
    
	/** 原稿セット種類　絞り込み設定*/
	public static final String SIZE_RADIOBUTTON_GROUP_FILTERING_CANDIDATES = "SizeRadioButtonGroupFilteringCandidates";
	
	/**size正規表現*/
	public static final String CUSTOMSIZE_VALIDATION_REGEX = "^\\d{1,4}(\\.\\d)?$";
	
	/** GC登録key */
	public static final String GC_SCANSETTING_CUSTOMSIZE_VALIDATION_KEY = "ScanSettingPlugin.customsize.validation";
	

    /** 原稿サイズ一覧(基本). AUTO and SIZE_MIX stay at indexes 0 and 1. */
    public static final String[] BASIC_SCANPAPER_LIST = {
        "AUTO", "SIZE_MIX", "ISO_A3_SEF", "ISO_A4_LEF",
        "ISO_A4_SEF", "ISO_A5_LEF", "ISO_A5_SEF", "ISO_A6_SEF",
        "JIS_B4_SEF", "JIS_B5_LEF", "JIS_B5_SEF", "LEDGER_SEF",
        "NA_LEGAL_SEF", "MEXICO_OFICIO_SEF", "FOLIO_SEF", "NA_LETTER_LEF",
        "NA_LETTER_SEF", "INVOICE_LEF", "INVOICE_SEF",
    };

    /** 原稿サイズ一覧(ワイドフォーマットA2): the basic sizes plus those up to 420mm / 16inch wide. */
    public static final String[] A2 = {
        "AUTO", "SIZE_MIX", "ISO_A2_SEF", "ISO_A3_LEF",
        "ISO_A3_SEF", "ISO_A4_LEF", "ISO_A4_SEF", "ISO_A5_LEF",
        "ISO_A5_SEF", "ISO_A6_SEF", "JIS_B3_SEF", "JIS_B4_LEF",
        "JIS_B4_SEF", "JIS_B5_LEF", "JIS_B5_SEF", "LEDGER_SEF",
        "NA_LEGAL_SEF", "MEXICO_OFICIO_SEF", "FOLIO_SEF", "NA_LETTER_LEF",
        "NA_LETTER_SEF", "INVOICE_LEF", "INVOICE_SEF", "INCH_17X22_SEF",
        "INCH_12X18_SEF", "INCH_9X12_LEF", "INCH_9X12_SEF",
    };

    /** 原稿サイズ一覧(ワイドフォーマットA0): the sizes WSVGAScanSetting shows for A0. */
    public static final String[] VALUE_A0 = {
        "AUTO", "SIZE_MIX", "ISO_A0_LEF", "ISO_A1_LEF",
        "ISO_A1_SEF", "ISO_A2_LEF", "ISO_A2_SEF", "ISO_A3_LEF",
        "ISO_A3_SEF", "ISO_A4_LEF", "ISO_A4_SEF", "ISO_A5_LEF",
        "ISO_A5_SEF", "ISO_A6_SEF", "JIS_B1_LEF", "JIS_B2_LEF",
        "JIS_B2_SEF", "JIS_B3_LEF", "JIS_B3_SEF", "JIS_B4_LEF",
        "JIS_B4_SEF", "JIS_B5_LEF", "JIS_B5_SEF", "INCH_36X48_LEF",
        "INCH_24X36_LEF", "INCH_24X36_SEF", "LEDGER_SEF", "NA_LEGAL_SEF",
        "MEXICO_OFICIO_SEF", "FOLIO_SEF", "NA_LETTER_LEF", "NA_LETTER_SEF",
        "INVOICE_LEF", "INVOICE_SEF", "MM_880X1189_LEF", "MM_625X880_SEF",
    };

    /** 原稿サイズ一覧(RAC): the sizes WSVGAScanSetting shows for RAC. */
    public static final String[] VALUE_RAC = {
        "AUTO", "SIZE_MIX", "ISO_A3_SEF", "ISO_A4_LEF",
        "ISO_A4_SEF", "ISO_A5_LEF", "ISO_A5_SEF", "ISO_A6_SEF",
        "JIS_B4_SEF", "JIS_B5_LEF", "JIS_B5_SEF", "INCH_36X48_LEF",
        "INCH_34X44_LEF", "INCH_30X42_LEF", "INCH_24X36_LEF", "INCH_24X36_SEF",
        "INCH_22X34_LEF", "INCH_22X34_SEF", "INCH_18X24_LEF", "INCH_18X24_SEF",
        "INCH_17X22_LEF", "INCH_17X22_SEF", "INCH_12X18_LEF", "INCH_12X18_SEF",
        "LEDGER_LEF", "LEDGER_SEF", "INCH_9X12_LEF", "INCH_9X12_SEF",
        "NA_LEGAL_LEF", "NA_LEGAL_SEF", "MEXICO_OFICIO_SEF", "FOLIO_SEF",
        "NA_LETTER_LEF", "NA_LETTER_SEF", "INVOICE_LEF", "INVOICE_SEF",
    };

    /** 原稿サイズボタンのパーツID, index-aligned with the lists above and as long as the longest. */
    public static final String[] SCANPAPER_PARTSID = {
        "AUTO", "SIZE_MIX", "SCANSIZE_01", "SCANSIZE_02",
        "SCANSIZE_03", "SCANSIZE_04", "SCANSIZE_05", "SCANSIZE_06",
        "SCANSIZE_07", "SCANSIZE_08", "SCANSIZE_09", "SCANSIZE_10",
        "SCANSIZE_11", "SCANSIZE_12", "SCANSIZE_13", "SCANSIZE_14",
        "SCANSIZE_15", "SCANSIZE_16", "SCANSIZE_17", "SCANSIZE_18",
        "SCANSIZE_19", "SCANSIZE_20", "SCANSIZE_21", "SCANSIZE_22",
        "SCANSIZE_23", "SCANSIZE_24", "SCANSIZE_25", "SCANSIZE_26",
        "SCANSIZE_27", "SCANSIZE_28", "SCANSIZE_29", "SCANSIZE_30",
        "SCANSIZE_31", "SCANSIZE_32", "SCANSIZE_33", "SCANSIZE_34",
    };

    /** 原稿サイズコンボボックスの項目(PC) */
    public static final String[] SCANSIZECOMBOBOX_LIST = {
        "ISO_A3_SEF", "ISO_A4_LEF", "ISO_A4_SEF", "ISO_A5_LEF",
        "ISO_A5_SEF", "ISO_A6_SEF", "JIS_B4_SEF", "JIS_B5_LEF",
        "JIS_B5_SEF", "LEDGER_SEF", "NA_LEGAL_SEF", "MEXICO_OFICIO_SEF",
        "FOLIO_SEF", "NA_LETTER_LEF", "NA_LETTER_SEF", "INVOICE_LEF",
        "INVOICE_SEF",
    };
}
