/*
 * Holds the string keys and allowed values for scan settings as public static final String
 * constants, with no methods and no state. The first block names the attributes themselves. The
 * later blocks list the values those attributes take, grouped by prefix: media size, resolution,
 * orientation, duplex, ADS, density, original type and source mode. Each field is a compile-time
 * constant, so Java copies its value into every class that uses it, and a changed value reaches
 * those classes only after they are recompiled.
 */
package jp.co.velralio.xgp.common.uc;

/**
 * スキャン属性名を表す定数クラス
 */
public class ScanAttrConsts {

    /**
     * Attribute keys in this group are camelCase with a "scan" prefix, except the two file format
     * keys below, which are lowercase with underscores. Lookups by key must use the exact spelling
     * held here, so refer to these fields rather than retyping the text.
     */
    public static final String SCAN_ATTR_MEDIA_SIZE = "scanMediaSize";
    public static final String SCAN_ATTR_RESOLUTION = "scanResolution";
    public static final String SCAN_ATTR_ORIENTATION = "scanOrientation";
    public static final String SCAN_ATTR_DUPLEX = "scanDuplex";
    public static final String SCAN_ATTR_DUPLEX_ORIENTATION = "scanDuplexOrientation";
    public static final String SCAN_ATTR_IMAGE_ADS = "scanImageAds";
    public static final String SCAN_ATTR_IMAGE_DENSITY = "scanImageDensity";
    public static final String SCAN_ATTR_ORG_TYPE = "scanOrgType";
    public static final String SCAN_ATTR_SOURCE_MODE = "scanSourceMode";
    public static final String SCAN_ATTR_FILE_FORMAT_COLOR = "file_format_color";
    public static final String SCAN_ATTR_FILE_FORMAT_BW = "file_format_bw";

    /**
     * These three keys begin with "searchablePdf" instead of "scan". This class declares no value
     * constants for them.
     */
    public static final String SCAN_ATTR_SEARCHABLE_PDF_LANGUAGE = "searchablePdfLanguage";
    public static final String SCAN_ATTR_SEARCHABLE_PDF_BLANK_DETECT = "searchablePdfBlankDetect";
    public static final String SCAN_ATTR_SEARCHABLE_PDF_BLANKDETECT_LEVEL = "searchablePdfBlankDetectLevel";

    /**
     * These first three media size values are not named after a sheet size. Every media size value
     * equals its constant name with the MEDIA_SIZE_ prefix removed, with one exception:
     * MEDIA_SIZE_MIX holds "SIZE_MIX" rather than "MIX".
     */
    public static final String MEDIA_SIZE_AUTO = "AUTO";
    public static final String MEDIA_SIZE_MIX = "SIZE_MIX";
    public static final String MEDIA_SIZE_SYNC_MODE = "SYNC_MODE";
    /**
     * Most sheet sizes come as a LEF and SEF pair. Some appear only as SEF with no LEF partner,
     * such as ISO_A0_SEF, JIS_B1_SEF, MM_880X1189_SEF and INCH_36X48_SEF.
     */
    public static final String MEDIA_SIZE_ISO_A3_SEF = "ISO_A3_SEF";
    public static final String MEDIA_SIZE_ISO_A4_LEF = "ISO_A4_LEF";
    public static final String MEDIA_SIZE_ISO_A4_SEF = "ISO_A4_SEF";
    public static final String MEDIA_SIZE_ISO_A5_LEF = "ISO_A5_LEF";
    public static final String MEDIA_SIZE_ISO_A5_SEF = "ISO_A5_SEF";
    public static final String MEDIA_SIZE_ISO_A6_LEF = "ISO_A6_LEF";
    public static final String MEDIA_SIZE_ISO_A6_SEF = "ISO_A6_SEF";
    public static final String MEDIA_SIZE_JIS_B4_SEF = "JIS_B4_SEF";
    public static final String MEDIA_SIZE_JIS_B5_LEF = "JIS_B5_LEF";
    public static final String MEDIA_SIZE_JIS_B5_SEF = "JIS_B5_SEF";
    public static final String MEDIA_SIZE_JIS_B6_LEF = "JIS_B6_LEF";
    public static final String MEDIA_SIZE_JIS_B6_SEF = "JIS_B6_SEF";
    public static final String MEDIA_SIZE_LEDGER_SEF = "LEDGER_SEF";
    public static final String MEDIA_SIZE_NA_LEGAL_SEF = "NA_LEGAL_SEF";
    public static final String MEDIA_SIZE_FOLIO_SEF = "FOLIO_SEF";
    public static final String MEDIA_SIZE_NA_LETTER_LEF = "NA_LETTER_LEF";
    public static final String MEDIA_SIZE_NA_LETTER_SEF = "NA_LETTER_SEF";
    public static final String MEDIA_SIZE_INVOICE_LEF = "INVOICE_LEF";
    public static final String MEDIA_SIZE_INVOICE_SEF = "INVOICE_SEF";
    public static final String MEDIA_SIZE_JAPANESE_POSTCARD_LEF = "JAPANESE_POSTCARD_LEF";
    public static final String MEDIA_SIZE_JAPANESE_POSTCARD_SEF = "JAPANESE_POSTCARD_SEF";
    public static final String MEDIA_SIZE_JAPANESE_DOUBLE_POSTCARD_LEF = "JAPANESE_DOUBLE_POSTCARD_LEF";
    public static final String MEDIA_SIZE_JAPANESE_DOUBLE_POSTCARD_SEF = "JAPANESE_DOUBLE_POSTCARD_SEF";
    public static final String MEDIA_SIZE_NA_8X10_LEF = "NA_8X10_LEF";
    public static final String MEDIA_SIZE_NA_8X10_SEF = "NA_8X10_SEF";
    public static final String MEDIA_SIZE_EXECUTIVE_LEF = "EXECUTIVE_LEF";
    public static final String MEDIA_SIZE_EXECUTIVE_SEF = "EXECUTIVE_SEF";
    public static final String MEDIA_SIZE_ISO_A0_SEF = "ISO_A0_SEF";
    public static final String MEDIA_SIZE_ISO_A1_LEF = "ISO_A1_LEF";
    public static final String MEDIA_SIZE_ISO_A1_SEF = "ISO_A1_SEF";
    public static final String MEDIA_SIZE_ISO_A2_LEF = "ISO_A2_LEF";
    public static final String MEDIA_SIZE_ISO_A2_SEF = "ISO_A2_SEF";
    public static final String MEDIA_SIZE_ISO_A3_LEF = "ISO_A3_LEF";
    public static final String MEDIA_SIZE_JIS_B1_SEF = "JIS_B1_SEF";
    public static final String MEDIA_SIZE_JIS_B2_LEF = "JIS_B2_LEF";
    public static final String MEDIA_SIZE_JIS_B2_SEF = "JIS_B2_SEF";
    public static final String MEDIA_SIZE_JIS_B3_LEF = "JIS_B3_LEF";
    public static final String MEDIA_SIZE_JIS_B3_SEF = "JIS_B3_SEF";
    public static final String MEDIA_SIZE_JIS_B4_LEF = "JIS_B4_LEF";
    public static final String MEDIA_SIZE_LEDGER_LEF = "LEDGER_LEF";
    public static final String MEDIA_SIZE_NA_LEGAL_LEF = "NA_LEGAL_LEF";
    public static final String MEDIA_SIZE_FOLIO_LEF = "FOLIO_LEF";
    /**
     * From here the value carries the sheet dimensions directly. For example, MM_625X880_SEF
     * contains 625 and 880 with an MM prefix, and INCH_24X36_LEF contains 24 and 36 with an INCH
     * prefix.
     */
    public static final String MEDIA_SIZE_MM_880X1189_SEF = "MM_880X1189_SEF";
    public static final String MEDIA_SIZE_MM_765X1085_SEF = "MM_765X1085_SEF";
    public static final String MEDIA_SIZE_MM_625X880_LEF = "MM_625X880_LEF";
    public static final String MEDIA_SIZE_MM_625X880_SEF = "MM_625X880_SEF";
    public static final String MEDIA_SIZE_INCH_36X48_SEF = "INCH_36X48_SEF";
    public static final String MEDIA_SIZE_INCH_34X44_SEF = "INCH_34X44_SEF";
    public static final String MEDIA_SIZE_INCH_30X42_SEF = "INCH_30X42_SEF";
    public static final String MEDIA_SIZE_INCH_24X36_LEF = "INCH_24X36_LEF";
    public static final String MEDIA_SIZE_INCH_24X36_SEF = "INCH_24X36_SEF";
    public static final String MEDIA_SIZE_INCH_22X34_LEF = "INCH_22X34_LEF";
    public static final String MEDIA_SIZE_INCH_22X34_SEF = "INCH_22X34_SEF";
    public static final String MEDIA_SIZE_INCH_18X24_LEF = "INCH_18X24_LEF";
    public static final String MEDIA_SIZE_INCH_18X24_SEF = "INCH_18X24_SEF";
    public static final String MEDIA_SIZE_INCH_17X22_LEF = "INCH_17X22_LEF";
    public static final String MEDIA_SIZE_INCH_17X22_SEF = "INCH_17X22_SEF";
    public static final String MEDIA_SIZE_INCH_12X18_LEF = "INCH_12X18_LEF";
    public static final String MEDIA_SIZE_INCH_12X18_SEF = "INCH_12X18_SEF";
    public static final String MEDIA_SIZE_INCH_9X12_LEF = "INCH_9X12_LEF";
    public static final String MEDIA_SIZE_INCH_9X12_SEF = "INCH_9X12_SEF";
    /**
     * Resolutions are held as decimal digit strings, not numbers, so they compare as strings.
     * Arithmetic on them needs a parse first; for example, Integer.parseInt("300") gives 300.
     */
    public static final String RESOLUTION_100 = "100";
    public static final String RESOLUTION_150 = "150";
    public static final String RESOLUTION_200 = "200";
    public static final String RESOLUTION_300 = "300";
    public static final String RESOLUTION_400 = "400";
    public static final String RESOLUTION_600 = "600";
    /**
     * Orientation has just these two values, LEFT_FEED and TOP_FEED.
     */
    public static final String ORIENTATION_LEFT_FEED = "LEFT_FEED";
    public static final String ORIENTATION_TOP_FEED = "TOP_FEED";
    /**
     * The duplex values keep their underscores exactly as written: a leading one on "_ONE_SIDED",
     * and both a leading and a trailing one on "_TWO_SIDED_". Text matched against them must
     * include these underscores, so compare against the constants rather than retyped literals.
     */
    public static final String DUPLEX_ONE_SIDED = "_ONE_SIDED";
    public static final String DUPLEX_TWO_SIDED = "_TWO_SIDED_";
    /**
     * Duplex orientation takes the two values LR and UD.
     */
    public static final String DUPLEX_ORIENTATION_LR = "LR";
    public static final String DUPLEX_ORIENTATION_UD = "UD";
    /**
     * The ADS setting has only two values, ADS_SET and ADS_RESET.
     */
    public static final String IMAGE_ADS_SET = "ADS_SET";
    public static final String IMAGE_ADS_RESET = "ADS_RESET";
    /**
     * Density has a default value plus nine numbered levels, DENSITY_LEVEL1 through
     * DENSITY_LEVEL9, making ten values in all.
     */
    public static final String IMAGE_DENSITY_DEFAULT = "DENSITY_DEFAULT";
    public static final String IMAGE_DENSITY_LEVEL1 = "DENSITY_LEVEL1";
    public static final String IMAGE_DENSITY_LEVEL2 = "DENSITY_LEVEL2";
    public static final String IMAGE_DENSITY_LEVEL3 = "DENSITY_LEVEL3";
    public static final String IMAGE_DENSITY_LEVEL4 = "DENSITY_LEVEL4";
    public static final String IMAGE_DENSITY_LEVEL5 = "DENSITY_LEVEL5";
    public static final String IMAGE_DENSITY_LEVEL6 = "DENSITY_LEVEL6";
    public static final String IMAGE_DENSITY_LEVEL7 = "DENSITY_LEVEL7";
    public static final String IMAGE_DENSITY_LEVEL8 = "DENSITY_LEVEL8";
    public static final String IMAGE_DENSITY_LEVEL9 = "DENSITY_LEVEL9";
    /**
     * There are eight original type values, the last of which, AUTO_SELECT, names no specific
     * original type.
     */
    public static final String ORG_TYPE_MIXED_TYPE = "MIXED_TYPE";
    public static final String ORG_TYPE_OCR_TYPE = "OCR_TYPE";
    public static final String ORG_TYPE_PHOTO_TYPE = "PHOTO_TYPE";
    public static final String ORG_TYPE_TEXT_TYPE = "TEXT_TYPE";
    public static final String ORG_TYPE_GRAYSCALE_TYPE = "GRAYSCALE_TYPE";
    public static final String ORG_TYPE_FULL_COLOR_MIXED_TYPE = "FULL_COLOR_MIXED_TYPE";
    public static final String ORG_TYPE_FULL_COLOR_PHOTO_TYPE = "FULL_COLOR_PHOTO_TYPE";
    public static final String ORG_TYPE_AUTO_SELECT = "AUTO_SELECT";
    /**
     * The field SOURCE_MODE_AUTO_MODE holds the value "ADF_MODE", and no constant here holds
     * "AUTO_MODE". A caller's string "ADF_MODE" therefore equals this field, while "AUTO_MODE"
     * matches none of the four source mode values.
     */
    public static final String SOURCE_MODE_AUTO_MODE = "ADF_MODE";
    public static final String SOURCE_MODE_SADF_MODE = "SADF_MODE";
    public static final String SOURCE_MODE_BATCH_MODE = "BATCH_MODE";
    public static final String SOURCE_MODE_MIXBATCH_MODE = "MIXBATCH_MODE";
}
