/*
 * Gathers the string tokens for scan settings: colour mode, document and compression formats,
 * density levels, original sizes, image quality, resolution, feed direction and sides, job mode,
 * thumbnails, searchable-PDF blank detection and text-layer languages. As interface fields, every
 * value is implicitly public static final. Several names share one value: DOC_JPEG and JPEG are
 * both "JPEG", DOC_ACS and ACS are both "ACS", and DOC_HCPDF and HCPDF are both "HCPDF". A value
 * alone therefore does not show which group it came from. The searchable-PDF file formats are
 * lowercase while most other tokens are uppercase, and the resolution tokens are bare numbers such
 * as "300".
 */
package jp.co.velralio.dsdk.framework.function.scan;

/**
 * <p>スキャナアトリビュート文字列定数クラス</p>
 */
public interface ScanAttributeConsts {
    /** モノクロ */
    public static final String MONOCHROME = "MONOCHROME";
    /** カラー */
    public static final String COLOR = "COLOR";
    /** ACS */
    public static final String ACS = "ACS";

    /** TIFF*/
    public static final String DOC_TIFF = "TIFF";
    /** JPEG */
    public static final String DOC_JPEG = "JPEG";
    /** ACS */
    public static final String DOC_ACS = "ACS";
    /** PDF */
    public static final String DOC_PDF = "PDF";
    /** PDF/A */
    public static final String DOC_PDF_A = "PDF_A";
    /** HighCompressPDF */
    public static final String DOC_HCPDF = "HCPDF";

    /** JPEG */
    public static final String JPEG = "JPEG";
    /** JPG */
    public static final String JPG = "JPG";
    /** JBIG2*/
    public static final String JBIG2 = "JBIG2";
    /** MH */
    public static final String MH = "MH";
    /** MR */
    public static final String MR = "MR";
    /** MMR */
    public static final String MMR = "MMR";
    /** NO */
    public static final String NON = "NON";
    /** RICOH_ORIGINAL */
    public static final String RICOH_ORIGINAL = "RICOH_ORIGINAL";
    /** HCPDF */
    public static final String HCPDF = "HCPDF";

    /** ADS SET*/
    public static final String ADS_SET = "ADS_SET";
    /** ADS RESET*/
    public static final String ADS_RESET = "ADS_RESET";

    /** DENSITY_DEFAULT */
    public static final String DENSITY_DEFAULT = "DENSITY_DEFAULT";
    /** DENSITY_LEVEL1 */
    public static final String DENSITY_LEVEL1 = "DENSITY_LEVEL1";
    /** DENSITY_LEVEL2 */
    public static final String DENSITY_LEVEL2 = "DENSITY_LEVEL2";
    /** DENSITY_LEVEL3 */
    public static final String DENSITY_LEVEL3 = "DENSITY_LEVEL3";
    /** DENSITY_LEVEL4 */
    public static final String DENSITY_LEVEL4 = "DENSITY_LEVEL4";
    /** DENSITY_LEVEL5 */
    public static final String DENSITY_LEVEL5 = "DENSITY_LEVEL5";
    /** DENSITY_LEVEL6 */
    public static final String DENSITY_LEVEL6 = "DENSITY_LEVEL6";
    /** DENSITY_LEVEL7 */
    public static final String DENSITY_LEVEL7 = "DENSITY_LEVEL7";
    /** DENSITY_LEVEL8 */
    public static final String DENSITY_LEVEL8 = "DENSITY_LEVEL8";
    /** DENSITY_LEVEL9 */
    public static final String DENSITY_LEVEL9 = "DENSITY_LEVEL9";

    /** AUTO元サイズ　*/
    public static final String LEF = "LEF";
    /**
     * Same text as the suffix that ends each size token below, for example ISO_A4_SEF, with LEF
     * above as its counterpart.
     */
    public static final String SEF = "SEF";
    /**
     * Plain tokens with no paper family; they sit in the same group as LEF and SEF rather than
     * among the sized entries.
     */
    public static final String AUTO = "AUTO";
    public static final String SIZE_MIX = "SIZE_MIX";
    public static final String SYNC_MODE = "SYNC_MODE";

    /** スキャンサイズ用の文字列　*/
    public static final String ISO_A3_SEF = "ISO_A3_SEF";
    /**
     * Each size token is a paper family and size followed by "_LEF" or "_SEF". The list is not
     * sorted: ISO_A3_SEF comes first here, while ISO_A3_LEF appears much further down.
     */
    public static final String ISO_A4_LEF = "ISO_A4_LEF";
    public static final String ISO_A4_SEF = "ISO_A4_SEF";
    public static final String ISO_A5_LEF = "ISO_A5_LEF";
    public static final String ISO_A5_SEF = "ISO_A5_SEF";
    public static final String ISO_A6_LEF = "ISO_A6_LEF";
    public static final String ISO_A6_SEF = "ISO_A6_SEF";
    public static final String JIS_B4_SEF = "JIS_B4_SEF";
    public static final String JIS_B5_LEF = "JIS_B5_LEF";
    public static final String JIS_B5_SEF = "JIS_B5_SEF";
    public static final String JIS_B6_LEF = "JIS_B6_LEF";
    public static final String JIS_B6_SEF = "JIS_B6_SEF";
    public static final String JIS_B7_LEF = "JIS_B7_LEF";
    public static final String JIS_B7_SEF = "JIS_B7_SEF";
    public static final String LEDGER_SEF = "LEDGER_SEF";
    public static final String NA_LEGAL_SEF = "NA_LEGAL_SEF";
    public static final String FOLIO_SEF = "FOLIO_SEF";
    public static final String NA_LETTER_LEF = "NA_LETTER_LEF";
    public static final String NA_LETTER_SEF = "NA_LETTER_SEF";
    public static final String INVOICE_LEF = "INVOICE_LEF";
    public static final String INVOICE_SEF = "INVOICE_SEF";
    public static final String NA_8X10_LEF = "NA_8X10_LEF";
    public static final String NA_8X10_SEF = "NA_8X10_SEF";
    public static final String EXECUTIVE_LEF = "EXECUTIVE_LEF";
    public static final String EXECUTIVE_SEF = "EXECUTIVE_SEF";
    public static final String JAPANESE_POSTCARD_LEF = "JAPANESE_POSTCARD_LEF";
    public static final String JAPANESE_POSTCARD_SEF = "JAPANESE_POSTCARD_SEF";
    public static final String JAPANESE_DOUBLE_POSTCARD_LEF = "JAPANESE_DOUBLE_POSTCARD_LEF";
    public static final String JAPANESE_DOUBLE_POSTCARD_SEF = "JAPANESE_DOUBLE_POSTCARD_SEF";
    /**
     * Larger formats begin here. Some have only one orientation, such as ISO_A0_SEF, JIS_B1_SEF
     * and INCH_36X48_SEF, with no _LEF partner in this interface.
     */
    public static final String ISO_A0_SEF = "ISO_A0_SEF";
    public static final String ISO_A1_LEF = "ISO_A1_LEF";
    public static final String ISO_A1_SEF = "ISO_A1_SEF";
    public static final String ISO_A2_LEF = "ISO_A2_LEF";
    public static final String ISO_A2_SEF = "ISO_A2_SEF";
    public static final String ISO_A3_LEF = "ISO_A3_LEF";
    public static final String JIS_B1_SEF = "JIS_B1_SEF";
    public static final String JIS_B2_LEF = "JIS_B2_LEF";
    public static final String JIS_B2_SEF = "JIS_B2_SEF";
    public static final String JIS_B3_LEF = "JIS_B3_LEF";
    public static final String JIS_B3_SEF = "JIS_B3_SEF";
    public static final String JIS_B4_LEF = "JIS_B4_LEF";
    /**
     * Dimension-named tokens give the smaller figure first and then the orientation suffix, e.g.
     * 880X1189 in millimetres or 36X48 in inches.
     */
    public static final String MM_880X1189_SEF = "MM_880X1189_SEF";
    public static final String MM_765X1085_SEF = "MM_765X1085_SEF";
    public static final String MM_625X880_LEF = "MM_625X880_LEF";
    public static final String MM_625X880_SEF = "MM_625X880_SEF";
    public static final String INCH_36X48_SEF = "INCH_36X48_SEF";
    public static final String INCH_34X44_SEF = "INCH_34X44_SEF";
    public static final String INCH_30X42_SEF = "INCH_30X42_SEF";
    public static final String INCH_24X36_LEF = "INCH_24X36_LEF";
    public static final String INCH_24X36_SEF = "INCH_24X36_SEF";
    public static final String INCH_22X34_LEF = "INCH_22X34_LEF";
    public static final String INCH_22X34_SEF = "INCH_22X34_SEF";
    public static final String INCH_18X24_LEF = "INCH_18X24_LEF";
    public static final String INCH_18X24_SEF = "INCH_18X24_SEF";
    public static final String INCH_17X22_LEF = "INCH_17X22_LEF";
    public static final String INCH_17X22_SEF = "INCH_17X22_SEF";
    public static final String INCH_12X18_LEF = "INCH_12X18_LEF";
    public static final String INCH_12X18_SEF = "INCH_12X18_SEF";
    /**
     * LEDGER, NA_LEGAL and FOLIO get their _LEF forms here, apart from their _SEF forms listed
     * earlier, so a pair is not always adjacent.
     */
    public static final String LEDGER_LEF = "LEDGER_LEF";
    public static final String NA_LEGAL_LEF = "NA_LEGAL_LEF";
    public static final String FOLIO_LEF = "FOLIO_LEF";
    public static final String INCH_9X12_LEF = "INCH_9X12_LEF";
    public static final String INCH_9X12_SEF = "INCH_9X12_SEF";


    /** 画質選択スキャン用の文字列　*/
    public static final String MIXED_TYPE = "MIXED_TYPE";
    public static final String OCR_TYPE = "OCR_TYPE";
    public static final String PHOTO_TYPE = "PHOTO_TYPE";
    public static final String TEXT_TYPE = "TEXT_TYPE";
    public static final String GRAYSCALE_TYPE = "GRAYSCALE_TYPE";
    /**
     * The FULL_COLOR_ entries are separate whole tokens, with their own text, beside MIXED_TYPE
     * and PHOTO_TYPE.
     */
    public static final String FULL_COLOR_MIXED_TYPE = "FULL_COLOR_MIXED_TYPE";
    public static final String FULL_COLOR_PHOTO_TYPE = "FULL_COLOR_PHOTO_TYPE";
    /**
     * The only image-quality token without the "_TYPE" ending, so selecting this group by that
     * suffix would leave it out.
     */
    public static final String AUTO_SELECT = "AUTO_SELECT";

    /** SessionDataScanリクエスト用 */
    /** ファイル形式：searchable PDF*/
    public static final String FILE_FORMAT_SEARCHABLE_PDF_MULTI = "searchable_pdf_multi";
    /** ファイル形式：searchable PDF(High)*/
    public static final String FILE_FORMAT_SEARCHABLE_PDF_MULTI_HIGH = "searchable_pdf_multi_high";
    /** ファイル形式：searchable PDF/A*/
    public static final String FILE_FORMAT_SEARCHABLE_PDFA_MULTI = "searchable_pdfa_multi";
    /** 白黒画像データのビット数（1bit）*/
    public static final String DEPTH_BITS_1 = "DEPTH_BITS_1";
    /** カラーまたはグレイ画像データのビット数（8bit）*/
    public static final String DEPTH_BITS_8 = "DEPTH_BITS_8";
    /** 解像度=100*/
    public static final String DPI_100 = "100";
    /** 解像度=150*/
    public static final String DPI_150 = "150";
    /** 解像度=200*/
    public static final String DPI_200 = "200";
    /** 解像度=300*/
    public static final String DPI_300 = "300";
    /** 解像度=400*/
    public static final String DPI_400 = "400";
    /** 解像度=600*/
    public static final String DPI_600 = "600";

    /** 解像度の文字列：DPCM*/
    public static final String DPCM = "DPCM";
    /** 解像度の文字列：DPI*/
    public static final String DPI = "DPI";

    /** 供給方向を表す文字列：左方向*/
    public static final String LEFT_FEED = "LEFT_FEED";
    /** 供給方向を表す文字列：上方向*/
    public static final String TOP_FEED = "TOP_FEED";
    /** 片面*/
    public static final String ONE_SIDED = "_ONE_SIDED";
    /** 両面*/
    public static final String TWO_SIDED = "_TWO_SIDED_";
    /** 左右綴じ*/
    public static final String TWO_SIDED_LR = "LR";
    /** 上下綴じ*/
    public static final String TWO_SIDED_UD = "UD";
    /** 供給方向を表す文字列：右方向*/
    public static final String RIGHT_FEED = "RIGHT_FEED";
    /** 供給方向を表す文字列：下方向*/
    public static final String BOTTOM_FEED = "BOTTOM_FEED";

    /**
     * Each composite equals its parts joined. LEFT_FEED + ONE_SIDED gives "LEFT_FEED" +
     * "_ONE_SIDED" = "LEFT_FEED_ONE_SIDED". TOP_FEED + TWO_SIDED + TWO_SIDED_UD gives "TOP_FEED" +
     * "_TWO_SIDED_" + "UD" = "TOP_FEED_TWO_SIDED_UD". The trailing underscore in TWO_SIDED is what
     * lets the binding letters attach directly.
     */
    public static final String LEFT_FEED_ONE_SIDED = "LEFT_FEED_ONE_SIDED";
    public static final String TOP_FEED_ONE_SIDED = "TOP_FEED_ONE_SIDED";
    /**
     * Two-sided composites exist only for LEFT_FEED and TOP_FEED, each with LR and UD bindings.
     * RIGHT_FEED and BOTTOM_FEED appear only in the one-sided forms below.
     */
    public static final String LEFT_FEED_TWO_SIDED_LR = "LEFT_FEED_TWO_SIDED_LR";
    public static final String TOP_FEED_TWO_SIDED_LR = "TOP_FEED_TWO_SIDED_LR";
    public static final String LEFT_FEED_TWO_SIDED_UD = "LEFT_FEED_TWO_SIDED_UD";
    public static final String TOP_FEED_TWO_SIDED_UD = "TOP_FEED_TWO_SIDED_UD";
    public static final String RIGHT_FEED_ONE_SIDED = "RIGHT_FEED_ONE_SIDED";
    public static final String BOTTOM_FEED_ONE_SIDED = "BOTTOM_FEED_ONE_SIDED";

    /** ジョブモード*/
    public static final String ADF_MODE = "ADF_MODE";
    /** ジョブモード*/
    public static final String MANUAL_MODE = "MANUAL_MODE";
    /** ジョブモード*/
    public static final String SADF_MODE = "SADF_MODE";
    /** ジョブモード*/
    public static final String BATCH_MODE = "BATCH_MODE";

    /** ファイル形式　*/
    public static final String HIGH_PDF = "HIGH_PDF";
    /**
     * Paired with HIGH_PDF under the file-format heading. These are distinct tokens from DOC_PDF
     * and DOC_HCPDF, with different text.
     */
    public static final String STD_PDF = "STD_PDF";

    /** サムネイル取得有無　*/
    public static final String THUMBNAIL_ON = "THUMBNAIL_ON";
    /**
     * Differs from THUMBNAIL_ON only in the final ON/OFF part.
     */
    public static final String THUMBNAIL_OFF = "THUMBNAIL_OFF";

    /** ブランク */
    public static final String SEARCHABLE_PDF_BLANK_DETECT_SET = "SEARCHABLE_PDF_BLANK_DETECT_SET";
    /**
     * RESET pairs with SET as the on/off choice, while LEVEL1 to LEVEL5 and MACHINE_SETTING are
     * the level choices. The level tokens spell BLANKDETECT without the underscore used in the SET
     * and RESET names, so code that builds these names from a pattern must follow each spelling.
     */
    public static final String SEARCHABLE_PDF_BLANK_DETECT_RESET = "SEARCHABLE_PDF_BLANK_DETECT_RESET";
    public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL1 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL1";
    public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL2 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL2";
    public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL3 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL3";
    public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL4 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL4";
    public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL5 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL5";
    public static final String SEARCHABLE_PDF_BLANKDETECT_MACHINE_SETTING = "SEARCHABLE_PDF_BLANKDETECT_MACHINE_SETTING";

    /** テキストレイヤ文字列 */
    /** ja */
    public static final String SEARCHABLE_PDF_LANG_JA = "JA";
    /** en */
    public static final String SEARCHABLE_PDF_LANG_EN = "EN";
    /** de */
    public static final String SEARCHABLE_PDF_LANG_DE = "DE";
    /** fr */
    public static final String SEARCHABLE_PDF_LANG_FR = "FR";
    /** it */
    public static final String SEARCHABLE_PDF_LANG_IT = "IT";
    /** es */
    public static final String SEARCHABLE_PDF_LANG_ES = "ES";
    /** nl */
    public static final String SEARCHABLE_PDF_LANG_NL = "NL";
    /** pt */
    public static final String SEARCHABLE_PDF_LANG_PT = "PT";
    /** pl */
    public static final String SEARCHABLE_PDF_LANG_PL = "PL";
    /** sv */
    public static final String SEARCHABLE_PDF_LANG_SV = "SV";
    /** fi */
    public static final String SEARCHABLE_PDF_LANG_FI = "FI";
    /** hu */
    public static final String SEARCHABLE_PDF_LANG_HU = "HU";
    /** no */
    public static final String SEARCHABLE_PDF_LANG_NO = "NO";
    /** da */
    public static final String SEARCHABLE_PDF_LANG_DA = "DA";

}
