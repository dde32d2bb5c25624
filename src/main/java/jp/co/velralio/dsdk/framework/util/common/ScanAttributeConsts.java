/*
 * Defines the shared String values used for scan-library settings, grouped by name into families
 * such as DENSITY_, the ISO_, JIS_, MM_ and INCH_ paper sizes, DPI_, the *_FEED directions and the
 * SEARCHABLE_PDF_ options. Every field is a compile-time constant in an interface, so compilers
 * inline the values into calling classes, and a changed value reaches callers only after they are
 * recompiled. An implementing class can use the names unqualified. Most values spell their field
 * name exactly; the exceptions are the DOC_ and DPI_ fields, the sided fragments, the language
 * codes and the lower-case file-format names.
 */
package jp.co.velralio.dsdk.framework.util.common;

/**
 * スキャンライブラリ属性定数クラス
 */
public interface ScanAttributeConsts {
	/**
	 * Interface fields are implicitly public, static and final, so these modifiers change nothing
	 * and no value can be reassigned at run time.
	 */
	public static final String MONOCHROME                       ="MONOCHROME";

	public static final String COLOR                            ="COLOR";

	/**
	 * ACS has the same text as DOC_ACS, so equals on a setting value matches both constants and
	 * cannot tell which one a caller meant.
	 */
	public static final String ACS                              ="ACS";

    /**
     * DOC_ fields hold the format name without the prefix: DOC_TIFF is "TIFF", so a setting read
     * back compares equal to DOC_TIFF but never to the text "DOC_TIFF".
     */
    public static final String DOC_TIFF                         ="TIFF";

	/**
	 * DOC_JPEG and the later JPEG field are both "JPEG", while JPG is a separate string that
	 * matches neither under equals.
	 */
	public static final String DOC_JPEG                         ="JPEG";

	public static final String DOC_ACS                          ="ACS";

    /**
     * Same text as HCPDF further down, so the two are interchangeable in any equals check.
     */
    public static final String DOC_HCPDF                          ="HCPDF"; // highly compressed PDF

    public static final String DOC_PDF                          ="PDF";

    /**
     * The value keeps the underscore, "PDF_A", so a comparison against "PDFA" or any other
     * spelling will not match.
     */
    public static final String DOC_PDF_A                          ="PDF_A";

	public static final String JPEG                             ="JPEG";

	public static final String JPG                              ="JPG";

    public static final String JBIG2                             ="JBIG2";

	public static final String MH                               ="MH";

	public static final String MR                               ="MR";

	public static final String MMR                              ="MMR";

	/**
	 * NON is a literal token of its own; code testing for it must compare with NON, since it is
	 * neither null nor an empty string.
	 */
	public static final String NON                              ="NON";

	public static final String RICOH_ORIGINAL                   ="RICOH_ORIGINAL";

	public static final String HCPDF                   ="HCPDF";

	/**
	 * ADS_SET and ADS_RESET are a SET/RESET pair, the same naming the SEARCHABLE_PDF_BLANK_DETECT_
	 * fields use further down.
	 */
	public static final String ADS_SET                          ="ADS_SET";

	public static final String ADS_RESET                          ="ADS_RESET";

	/**
	 * DENSITY_DEFAULT stands apart from the nine numbered levels. A level number exists only as
	 * text, so a caller needing it as an int must parse the suffix: for example,
	 * "DENSITY_LEVEL7".substring(13) gives "7".
	 */
	public static final String DENSITY_DEFAULT                  ="DENSITY_DEFAULT";

	public static final String DENSITY_LEVEL1             		="DENSITY_LEVEL1";

	public static final String DENSITY_LEVEL2             		="DENSITY_LEVEL2";

	public static final String DENSITY_LEVEL3             		="DENSITY_LEVEL3";

	public static final String DENSITY_LEVEL4             		="DENSITY_LEVEL4";

	public static final String DENSITY_LEVEL5					="DENSITY_LEVEL5";

	public static final String DENSITY_LEVEL6 					="DENSITY_LEVEL6";

	public static final String DENSITY_LEVEL7                   ="DENSITY_LEVEL7";

	public static final String DENSITY_LEVEL8                   ="DENSITY_LEVEL8";

	public static final String DENSITY_LEVEL9                   ="DENSITY_LEVEL9";

	/**
	 * The bare LEF and SEF values are the suffixes of every paper-size field, so "ISO_A4" + "_" +
	 * LEF yields "ISO_A4_LEF", equal to ISO_A4_LEF.
	 */
	public static final String LEF                              ="LEF";

	public static final String SEF                              ="SEF";

	/**
	 * AUTO and AUTO_SELECT, defined further down, are different strings, so equals on one never
	 * matches the other.
	 */
	public static final String AUTO                             ="AUTO";

	public static final String SIZE_MIX                         ="SIZE_MIX";

	public static final String SYNC_MODE                        ="SYNC_MODE";

	/**
	 * Paper sizes are not kept in one place or order: ISO_A3_SEF is here but ISO_A3_LEF comes
	 * later, as do LEDGER_LEF, NA_LEGAL_LEF and FOLIO_LEF. Search the whole interface before
	 * adding a size, to avoid a second field with the same value.
	 */
	public static final String FOLIO_SEF                       ="FOLIO_SEF";

	public static final String ISO_A3_SEF               ="ISO_A3_SEF";

	public static final String ISO_A4_LEF               ="ISO_A4_LEF";

	public static final String ISO_A4_SEF               ="ISO_A4_SEF";

	public static final String ISO_A5_LEF               ="ISO_A5_LEF";

	public static final String ISO_A5_SEF               ="ISO_A5_SEF";

	public static final String ISO_A6_LEF               ="ISO_A6_LEF";

	public static final String ISO_A6_SEF               ="ISO_A6_SEF";

	public static final String JIS_B4_SEF               ="JIS_B4_SEF";

	public static final String JIS_B5_LEF               ="JIS_B5_LEF";

	public static final String JIS_B5_SEF               ="JIS_B5_SEF";

	public static final String JIS_B6_LEF               ="JIS_B6_LEF";

	public static final String JIS_B6_SEF               ="JIS_B6_SEF";

	public static final String JIS_B7_LEF               ="JIS_B7_LEF";

	public static final String JIS_B7_SEF               ="JIS_B7_SEF";

	public static final String LEDGER_SEF               ="LEDGER_SEF";

	public static final String NA_LEGAL_SEF             ="NA_LEGAL_SEF";

	public static final String NA_LETTER_LEF            ="NA_LETTER_LEF";

	public static final String NA_LETTER_SEF            ="NA_LETTER_SEF";

    public static final String INVOICE_LEF            ="INVOICE_LEF";

    public static final String INVOICE_SEF            ="INVOICE_SEF";

    /**
     * Dimensions in names like NA_8X10 use an upper-case X and the value repeats it, so
     * "NA_8x10_LEF" would not match.
     */
    public static final String NA_8X10_LEF            ="NA_8X10_LEF";

    public static final String NA_8X10_SEF            ="NA_8X10_SEF";

	public static final String EXECUTIVE_LEF            ="EXECUTIVE_LEF";

	public static final String EXECUTIVE_SEF            ="EXECUTIVE_SEF";

	public static final String JAPANESE_POSTCARD_LEF    ="JAPANESE_POSTCARD_LEF";

	public static final String JAPANESE_POSTCARD_SEF    ="JAPANESE_POSTCARD_SEF";

	public static final String JAPANESE_DOUBLE_POSTCARD_LEF ="JAPANESE_DOUBLE_POSTCARD_LEF";

	public static final String JAPANESE_DOUBLE_POSTCARD_SEF ="JAPANESE_DOUBLE_POSTCARD_SEF";

	/**
	 * ISO_A0, JIS_B1, MM_880X1189, MM_765X1085 and the 36X48, 34X44 and 30X42 INCH_ sizes have
	 * only an _SEF field here. Composing an _LEF name for them yields text that no constant in
	 * this interface equals.
	 */
	public static final String ISO_A0_SEF                             ="ISO_A0_SEF";

	public static final String ISO_A1_LEF                             ="ISO_A1_LEF";

	public static final String ISO_A1_SEF                             ="ISO_A1_SEF";

	public static final String ISO_A2_LEF                             ="ISO_A2_LEF";

	public static final String ISO_A2_SEF                             ="ISO_A2_SEF";

	public static final String ISO_A3_LEF                             ="ISO_A3_LEF";

	public static final String JIS_B1_SEF                             ="JIS_B1_SEF";

	public static final String JIS_B2_LEF                             ="JIS_B2_LEF";

	public static final String JIS_B2_SEF                             ="JIS_B2_SEF";

	public static final String JIS_B3_LEF                             ="JIS_B3_LEF";

	public static final String JIS_B3_SEF                             ="JIS_B3_SEF";

	public static final String JIS_B4_LEF                             ="JIS_B4_LEF";

	public static final String MM_880X1189_SEF                        ="MM_880X1189_SEF";

	public static final String MM_765X1085_SEF                        ="MM_765X1085_SEF";

	public static final String MM_625X880_LEF                         ="MM_625X880_LEF";

	public static final String MM_625X880_SEF                         ="MM_625X880_SEF";

	public static final String INCH_36X48_SEF                         ="INCH_36X48_SEF";

	public static final String INCH_34X44_SEF                         ="INCH_34X44_SEF";

	public static final String INCH_30X42_SEF                         ="INCH_30X42_SEF";

	public static final String INCH_24X36_LEF                         ="INCH_24X36_LEF";

	public static final String INCH_24X36_SEF                         ="INCH_24X36_SEF";

	public static final String INCH_22X34_LEF                         ="INCH_22X34_LEF";

	public static final String INCH_22X34_SEF                         ="INCH_22X34_SEF";

	public static final String INCH_18X24_LEF                         ="INCH_18X24_LEF";

	public static final String INCH_18X24_SEF                         ="INCH_18X24_SEF";

	public static final String INCH_17X22_LEF                         ="INCH_17X22_LEF";

	public static final String INCH_17X22_SEF                         ="INCH_17X22_SEF";

	public static final String INCH_12X18_LEF                         ="INCH_12X18_LEF";

	public static final String INCH_12X18_SEF                         ="INCH_12X18_SEF";

	public static final String LEDGER_LEF                             ="LEDGER_LEF";

	public static final String NA_LEGAL_LEF                           ="NA_LEGAL_LEF";

	public static final String FOLIO_LEF                              ="FOLIO_LEF";

	public static final String INCH_9X12_LEF                          ="INCH_9X12_LEF";

	public static final String INCH_9X12_SEF                          ="INCH_9X12_SEF";

	/**
	 * These values all end in _TYPE, but AUTO_SELECT, listed with them, does not, so a suffix test
	 * on _TYPE leaves it out.
	 */
	public static final String MIXED_TYPE                             ="MIXED_TYPE";

	public static final String OCR_TYPE                          	  ="OCR_TYPE";

	public static final String PHOTO_TYPE                             ="PHOTO_TYPE";

	public static final String TEXT_TYPE                              ="TEXT_TYPE";

	public static final String GRAYSCALE_TYPE                         ="GRAYSCALE_TYPE";

	public static final String FULL_COLOR_MIXED_TYPE                  ="FULL_COLOR_MIXED_TYPE";

	public static final String FULL_COLOR_PHOTO_TYPE                  ="FULL_COLOR_PHOTO_TYPE";

	public static final String AUTO_SELECT                            ="AUTO_SELECT";

	/**
	 * The bit depth appears only as the trailing digit of the text, 1 or 8.
	 */
	public static final String DEPTH_BITS_1                          ="DEPTH_BITS_1";
	public static final String DEPTH_BITS_8                          ="DEPTH_BITS_8";

	/**
	 * DPI_ values are bare digit strings with no prefix or unit, so Integer.parseInt(DPI_300)
	 * gives 300. The DPCM and DPI fields below are separate values, never part of these.
	 */
	public static final String DPI_100                                  ="100";
	public static final String DPI_150                                  ="150";
	public static final String DPI_200                                  ="200";
	public static final String DPI_300                                  ="300";
	public static final String DPI_400                                  ="400";
	public static final String DPI_600                                  ="600";

	public static final String DPCM                                   ="DPCM";

	public static final String DPI                                    ="DPI";

	public static final String LEFT_FEED                       ="LEFT_FEED";

	public static final String TOP_FEED                        ="TOP_FEED";

	/**
	 * ONE_SIDED starts with an underscore and TWO_SIDED has one at each end, so they join straight
	 * onto a feed name. LEFT_FEED + ONE_SIDED is "LEFT_FEED_ONE_SIDED", and TOP_FEED + TWO_SIDED +
	 * TWO_SIDED_UD is "TOP_FEED_TWO_SIDED_UD", the same text as the combined fields below.
	 */
	public static final String ONE_SIDED                               ="_ONE_SIDED";

	public static final String TWO_SIDED                               ="_TWO_SIDED_";

	/**
	 * LR and UD are only the last piece of a two-sided value; on their own they equal none of the
	 * combined fields.
	 */
	public static final String TWO_SIDED_LR                            ="LR";

	public static final String TWO_SIDED_UD                            ="UD";

	/**
	 * Joined with ONE_SIDED these give RIGHT_FEED_ONE_SIDED and BOTTOM_FEED_ONE_SIDED; the
	 * combined fields here pair them with ONE_SIDED only.
	 */
	public static final String RIGHT_FEED                    ="RIGHT_FEED";

	public static final String BOTTOM_FEED                    ="BOTTOM_FEED";

	/**
	 * Combined fields let a caller test a whole feed-and-sides setting with one equals call
	 * instead of splitting it into its fragments.
	 */
	public static final String LEFT_FEED_ONE_SIDED                    ="LEFT_FEED_ONE_SIDED";

	public static final String TOP_FEED_ONE_SIDED                    ="TOP_FEED_ONE_SIDED";

	public static final String LEFT_FEED_TWO_SIDED_LR                 ="LEFT_FEED_TWO_SIDED_LR";

	public static final String TOP_FEED_TWO_SIDED_LR                  ="TOP_FEED_TWO_SIDED_LR";

	public static final String LEFT_FEED_TWO_SIDED_UD                 ="LEFT_FEED_TWO_SIDED_UD";

	public static final String TOP_FEED_TWO_SIDED_UD                  ="TOP_FEED_TWO_SIDED_UD";

	public static final String RIGHT_FEED_ONE_SIDED                    ="RIGHT_FEED_ONE_SIDED";

	public static final String BOTTOM_FEED_ONE_SIDED                    ="BOTTOM_FEED_ONE_SIDED";

	/**
	 * ADF_MODE to BATCH_MODE share the _MODE suffix with SYNC_MODE, which is defined among the
	 * size values, so a suffix test alone would also match SYNC_MODE.
	 */
	public static final String ADF_MODE                         ="ADF_MODE";

	public static final String MANUAL_MODE                      ="MANUAL_MODE";

	public static final String SADF_MODE                      ="SADF_MODE";

	public static final String BATCH_MODE                      ="BATCH_MODE";

    /**
     * HIGH_PDF and STD_PDF are separate strings from DOC_PDF ("PDF") and DOC_PDF_A, so each kind
     * of check needs its own constant.
     */
    public static final String HIGH_PDF     ="HIGH_PDF";

    public static final String STD_PDF     ="STD_PDF";

    /** サムネイルON */
    public static final String THUMBNAIL_ON     ="THUMBNAIL_ON";

    /** サムネイルOFF */
    public static final String THUMBNAIL_OFF     ="THUMBNAIL_OFF";


	/*******************************************
	 * 検索可能PDFに関連する属性
	 *******************************************/

    /** 白紙ページ除去の初期設定　：　OFF */
    public static final String SEARCHABLE_PDF_BLANK_DETECT_RESET     = "SEARCHABLE_PDF_BLANK_DETECT_RESET";

    /** 白紙ページ除去の初期設定  ：　ON */
    public static final String SEARCHABLE_PDF_BLANK_DETECT_SET     = "SEARCHABLE_PDF_BLANK_DETECT_SET";

	/** 白紙ページの検出レベル１ */
	public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL1 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL1";

	/** 白紙ページの検出レベル２ */
	public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL2 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL2";

	/** 白紙ページの検出レベル３ */
	public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL3 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL3";

	/** 白紙ページの検出レベル４ */
	public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL4 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL4";

	/** 白紙ページの検出レベル５ */
	public static final String SEARCHABLE_PDF_BLANKDETECT_LEVEL5 = "SEARCHABLE_PDF_BLANKDETECT_LEVEL5";

	/** 白紙ページ除去の設定 : 機種設定 */
	public static final String SEARCHABLE_PDF_BLANKDETECT_MACHINE_SETTING = "SEARCHABLE_PDF_BLANKDETECT_MACHINE_SETTING";

    /** Language:日本語 */
    public static final String SEARCHABLE_PDF_LANG_JA="JA";

    /** Language:English */
    public static final String SEARCHABLE_PDF_LANG_EN="EN";

    /** Language:German */
    public static final String SEARCHABLE_PDF_LANG_DE="DE";

    /** Language:French */
    public static final String SEARCHABLE_PDF_LANG_FR="FR";

    /** Language:Italian */
    public static final String SEARCHABLE_PDF_LANG_IT="IT";

    /** Language:Spanish */
    public static final String SEARCHABLE_PDF_LANG_ES="ES";

    /** Language:Dutch */
    public static final String SEARCHABLE_PDF_LANG_NL="NL";

    /** Language:Portuguese */
    public static final String SEARCHABLE_PDF_LANG_PT="PT";

    /** Language:Polish */
    public static final String SEARCHABLE_PDF_LANG_PL="PL";

    /** Language:Swedish */
    public static final String SEARCHABLE_PDF_LANG_SV="SV";

    /** Language:Finnish */
    public static final String SEARCHABLE_PDF_LANG_FI="FI";

    /** Language:Hungarian */
    public static final String SEARCHABLE_PDF_LANG_HU="HU";

    /** Language:Norwegian */
    public static final String SEARCHABLE_PDF_LANG_NO="NO";

    /** Language:Danish */
    public static final String SEARCHABLE_PDF_LANG_DA="DA";

    /** ファイル形式 含OCRテキスト付き ファイルサイズ優先 */
  public static final String FILE_FORMAT_SEARCHABLE_PDF_MULTI = "searchable_pdf_multi";

    /** ファイル形式 含OCRテキスト付き 画質優先 */
  public static final String FILE_FORMAT_SEARCHABLE_PDF_MULTI_HIGH = "searchable_pdf_multi_high";

    /** ファイル形式 含OCRテキスト付き PDF/A */
  public static final String FILE_FORMAT_SEARCHABLE_PDFA_MULTI = "searchable_pdfa_multi";
}
