/*
 * Holds one scan job's settings as upper-case names alongside the matching attribute objects, and
 * turns them into a HashScanRequestAttributeSet for a scan request. The name-based setters look
 * the name up in a Pair table through find and change state only when the name matches. Names that
 * don't match are ignored. The constructor first builds the device-dependent tables from
 * AppConfig. After that, setScanOrgType, setScanChromaticity and setScanDocFlavor call into each
 * other so that colour, file format, compression and pixel depth stay consistent.
 * getScanRequestAttribute reads the stored state, and clone builds a fresh instance by replaying
 * the stored names through the setters.
 */
package jp.co.velralio.dsdk.framework.function.scan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.dsdk.framework.util.common.ApLogStream;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.dsdk.framework.util.common.Pair;
import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.print.attribute.standard.MediaSize;
import jp.co.velralio.dsdk.function.print.attribute.standard.MediaSizeName;
import jp.co.velralio.dsdk.function.scan.ScanDocFlavor;
import jp.co.velralio.dsdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.dsdk.function.scan.attribute.ScanAttributeException;
import jp.co.velralio.dsdk.function.scan.attribute.standard.PdfCreateToolName;
import jp.co.velralio.dsdk.function.scan.attribute.standard.PdfProduceToolName;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanChromaticity;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanCompRatio;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanCompression;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanImageAds;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanImageDensity;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanMediaSize;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanOrgSizeMix;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanOrgType;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanPdfCompressibility;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanPixelDepth;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanReqConfirm;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanSides;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanSourceMode;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScanSyncMode;
import jp.co.velralio.dsdk.function.scan.attribute.standard.SearchablePdfBlankDetect;
import jp.co.velralio.dsdk.function.scan.attribute.standard.SearchablePdfBlankDetectLevel;
import jp.co.velralio.dsdk.function.scan.attribute.standard.SearchablePdfLanguage;

/**
 * <p>
 * 機能：スキャン属性を扱うクラス 概要：スキャンのクイック設定/詳細設定/拡張設定に関する値を取り扱う&#12290;<br>
 * 説明：<br>
 * </p>
 */
public class ScanData implements Serializable, Cloneable, ScanAttributeConsts
{
private static final long serialVersionUID = 1L;

	/** 原稿タイプ */
	private ScanOrgType scanOrgType = ScanOrgType.TEXT_TYPE;
	/**
	 * Upper-cased name the caller passed to setScanOrgType. It can differ from scanOrgType: for
	 * example, FULL_COLOR_MIXED_TYPE is stored here while scanOrgType holds MIXED_TYPE.
	 */
	private String scanOrgTypeName = "TEXT_TYPE";
	/**
	 * Upper-cased file format from setScanOrgType, or null when none was given. isSearchablePdf
	 * hands it to AppConfig to decide whether the job is an OCR PDF.
	 */
	private String fileFormatName = null;

	/**
	 * Several user names share one ScanOrgType, and GRAYSCALE_TYPE maps to null. Because find
	 * returns the second element, a lookup of GRAYSCALE_TYPE cannot be told apart from a name that
	 * is not in the table.
	 */
	private Pair[] scanOrgTypeValuePairTbl = {
		new Pair("TEXT_TYPE", ScanOrgType.TEXT_TYPE),
		new Pair("OCR_TYPE",ScanOrgType.OCR_TYPE),
		new Pair("MIXED_TYPE",ScanOrgType.MIXED_TYPE),
		new Pair("PHOTO_TYPE", ScanOrgType.PHOTO_TYPE),
		new Pair("GRAYSCALE_TYPE", null), // ScanChromaticityベースで実装
		new Pair("FULL_COLOR_MIXED_TYPE", ScanOrgType.MIXED_TYPE),
		new Pair("FULL_COLOR_PHOTO_TYPE", ScanOrgType.PHOTO_TYPE),
		new Pair("AUTO_SELECT", ScanOrgType.MIXED_TYPE),
	};
	protected Pair[] scanOrgTypeValuePair = scanOrgTypeValuePairTbl;

	/** 解像度 */
	protected int crossFeedResolution = 200;
	protected int feedResolution = 200;
	private int[] resolutionValueTbl = {100, 200, 300, 400, 600, 150};
	private String crossFeedResolutionName = "200";
	private String feedResolutionName = "200";
	/**
	 * Keys are decimal strings, so find maps "300" to 300. A value not listed here, such as "250",
	 * matches nothing and leaves the current resolution unchanged.
	 */
	private Pair[] scanResolutionValuePairTbl = {
		new Pair("100", new Integer(100)),
		new Pair("200", new Integer(200)),
		new Pair("300", new Integer(300)),
		new Pair("400", new Integer(400)),
		new Pair("600", new Integer(600)),
		new Pair("150", new Integer(150)),
	};
	/**
	 * The default 100 equals the value of the "DPI" entry in the unit table, so resolutionUnit and
	 * resolutionUnitName agree until setScanResolutionUnitName replaces both of them together.
	 */
	protected int resolutionUnit = 100;
	private String resolutionUnitName = "DPI";
	private Pair[] scanResolutionUnitValuePairTbl = {
		new Pair("DPCM",new Integer(254)),
		new Pair("DPI",new Integer(100)),
	};
	protected int[] resolutionValue = resolutionValueTbl;

	/** 濃度 */
	private ScanImageDensity scanImageDensity = ScanImageDensity.DENSITY_DEFAULT;
	private String scanImageDensityName = "DENSITY_DEFAULT";
	/**
	 * Accepts only these ten density names; setScanImageDensity ignores any other name.
	 */
	private Pair[] scanImageDensityValuePairTbl = {
		new Pair("DENSITY_DEFAULT",ScanImageDensity.DENSITY_DEFAULT),
		new Pair("DENSITY_LEVEL1",ScanImageDensity.DENSITY_LEVEL1),
		new Pair("DENSITY_LEVEL2",ScanImageDensity.DENSITY_LEVEL2),
		new Pair("DENSITY_LEVEL3",ScanImageDensity.DENSITY_LEVEL3),
		new Pair("DENSITY_LEVEL4",ScanImageDensity.DENSITY_LEVEL4),
		new Pair("DENSITY_LEVEL5",ScanImageDensity.DENSITY_LEVEL5),
		new Pair("DENSITY_LEVEL6",ScanImageDensity.DENSITY_LEVEL6),
		new Pair("DENSITY_LEVEL7",ScanImageDensity.DENSITY_LEVEL7),
		new Pair("DENSITY_LEVEL8",ScanImageDensity.DENSITY_LEVEL8),
		new Pair("DENSITY_LEVEL9",ScanImageDensity.DENSITY_LEVEL9),
	};

	/** 原稿サイズ */
	protected HashMap scanMediaSizeMap = null;
	/**
	 * Stays null for the automatic names. getScanRequestAttribute adds a size attribute only when
	 * this field is non-null.
	 */
	private ScanMediaSize scanMediaSize = null;
	private String scanMediaSizeName = "AUTO";

	/** 原稿供給方法 */
	private ScanSourceMode scanSourceMode = ScanSourceMode.ADF_MODE;
	private String scanSourceModeName = "ADF_MODE";
	/**
	 * BATCH_MODE maps to the same SADF_MODE value as SADF_MODE itself, so only scanSourceModeName
	 * can tell the two apart. isBATCHMode relies on that name.
	 */
	private Pair[] scanSourceModeValuePairTbl = {
		new Pair("ADF_MODE",ScanSourceMode.ADF_MODE),
		new Pair("MANUAL_MODE",ScanSourceMode.MANUAL_MODE),
		new Pair("SADF_MODE",ScanSourceMode.SADF_MODE),
		new Pair("BATCH_MODE",ScanSourceMode.SADF_MODE),
	};
	/**
	 * Same as the table above but without MANUAL_MODE. When setScanSourceModeData selects this
	 * table, setScanSourceMode("MANUAL_MODE") has no effect.
	 */
	private Pair[] wideScanSourceModeValuePairTbl = {
		new Pair("ADF_MODE",ScanSourceMode.ADF_MODE),
		new Pair("SADF_MODE",ScanSourceMode.SADF_MODE),
		new Pair("BATCH_MODE",ScanSourceMode.SADF_MODE),
	};
	protected Pair[] scanSourceModeValuePair = scanSourceModeValuePairTbl;
 
	/** 原稿供給方法：原稿給送方向 */
	private String FeedDirection = "LEFT_FEED";
	/**
	 * Together with OneOrTwoSide and LRorUD, the underscores in these strings are placed so that
	 * getScanSides can join them into a key of scanSidesValuePairTbl. For example, "LEFT_FEED" +
	 * "_ONE_SIDED" gives "LEFT_FEED_ONE_SIDED".
	 */
	private Pair[] scanFeedDirectionValuePairTbl = {
		new Pair("LEFT_FEED","LEFT_FEED"),
		new Pair("TOP_FEED","TOP_FEED"),
		new Pair("RIGHT_FEED","RIGHT_FEED"),
		new Pair("BOTTOM_FEED","BOTTOM_FEED"),
	};

	/** 原稿供給方法：片面/両面指定 */
	private String OneOrTwoSide = "_ONE_SIDED";
	/**
	 * "_TWO_SIDED_" ends with an underscore so that appending "LR" or "UD" completes the key, for
	 * example "TOP_FEED_TWO_SIDED_UD".
	 */
	private Pair[] scanOneOrTwoSideValuePairTbl = {
		new Pair("_ONE_SIDED","_ONE_SIDED"),
		new Pair("_TWO_SIDED_","_TWO_SIDED_"),
	};

	/** 原稿供給方法：開き方 */
	private String LRorUD = "";
	/**
	 * LRorUD starts as an empty string, which find never matches. A two-sided setting with no
	 * LR/UD chosen therefore yields no valid key, and getScanSides keeps the previous scanSides.
	 */
	private Pair[] scanLRorUDValuePairTbl = {
		new Pair("LR","LR"),
		new Pair("UD","UD"),
	};

	/** 原稿供給方法：(拡張設定)　上記3つの設定値を総合して、ScanSidesとして保持 */
	private ScanSides scanSides = ScanSides.LEFT_FEED_ONE_SIDED;
	/**
	 * Remains empty until getScanSides first builds a key that setScanSides finds.
	 */
	private String scanSidesName = "";
	/**
	 * Lists only eight combinations. RIGHT_FEED and BOTTOM_FEED exist only as one-sided, so a
	 * built key such as "RIGHT_FEED_TWO_SIDED_LR" matches nothing and scanSides is left as it was.
	 */
	private Pair[] scanSidesValuePairTbl = {
		new Pair("LEFT_FEED_ONE_SIDED",ScanSides.LEFT_FEED_ONE_SIDED),
		new Pair("TOP_FEED_ONE_SIDED",ScanSides.TOP_FEED_ONE_SIDED),
		new Pair("LEFT_FEED_TWO_SIDED_LR",ScanSides.LEFT_FEED_TWO_SIDED_LR),
		new Pair("TOP_FEED_TWO_SIDED_LR", ScanSides.TOP_FEED_TWO_SIDED_LR),
		new Pair("LEFT_FEED_TWO_SIDED_UD",ScanSides.LEFT_FEED_TWO_SIDED_UD),
		new Pair("TOP_FEED_TWO_SIDED_UD",ScanSides.TOP_FEED_TWO_SIDED_UD),
		new Pair("RIGHT_FEED_ONE_SIDED",ScanSides.RIGHT_FEED_ONE_SIDED),
		new Pair("BOTTOM_FEED_ONE_SIDED", ScanSides.BOTTOM_FEED_ONE_SIDED),
	};
	protected  Pair[] scanSidesValuePair = scanSidesValuePairTbl;
	
	/** Pixel depth (拡張設定) */
	private ScanPixelDepth scanPixelDepth = ScanPixelDepth.DEPTH_BITS_1;
	private String scanPixelDepthName = "DEPTH_BITS_1";
	/**
	 * setScanDocFlavor overwrites the pixel depth from the chosen flavor: 8 bits for JPEG, HCPDF,
	 * ACS and PDF_A, and 1 bit for PDF and TIFF.
	 */
	private Pair[] scanPixelDepthValuePairTbl = {
		new Pair("DEPTH_BITS_1",ScanPixelDepth.DEPTH_BITS_1),
		new Pair("DEPTH_BITS_8",ScanPixelDepth.DEPTH_BITS_8),
	};

	/** Document Flavor (拡張設定) */
	private ScanDocFlavor.OUTPUT_FILES scanDocFlavor = ScanDocFlavor.OUTPUT_FILES.TIFF;
	private String scanDocFlavorName = "TIFF";
	/**
	 * Null until initializeScanDocFlavor runs in the constructor, and initialize may extend it
	 * afterwards. find returns null for a null table, so setScanDocFlavor does nothing before
	 * then.
	 */
	private Pair[] scanDocFlavorValuePairTbl = null; 

	/** Image Color Mode (拡張設定) */
	private ScanChromaticity scanChromaticity = ScanChromaticity.MONOCHROME;
	private String scanChromaticityName = "MONOCHROME";
	/**
	 * Built by initializeScanChromaticity; whether ACS is included depends on
	 * AppConfig.isSupportedAcs.
	 */
	private Pair[] scanChromaticityValuePairTbl = null;

	/** 圧縮形式 (拡張設定) */
	private ScanCompression scanCompression = ScanCompression.MMR;
	private String scanCompressionName = "MMR"; 
	/**
	 * Built by initializeScanCompression and possibly extended by initialize. Until then
	 * setScanCompression matches nothing.
	 */
	private Pair[] scanCompressionValuePairTbl = null;

	/** 2値圧縮形式 初期設定 */
	private String scanDefaultBWCompressionName = "MMR";
	/**
	 * Restricts the fallback binary compression to these four names.
	 * setDefaultBWCompressionName("JPEG") is ignored, so the fallback that replaces JPEG in
	 * setScanDocFlavor can never be JPEG itself.
	 */
	private Pair[] scanBWCompressionValuePairTbl = {
		new Pair("MMR",ScanCompression.MMR),
		new Pair("MH",ScanCompression.MH),
		new Pair("MR",ScanCompression.MR),
		new Pair("NON",ScanCompression.NON),
	};

	/** 文字判定機能 文字を強調しない, 文字を強調する (拡張設定) */
	private ScanImageAds scanImageAds = ScanImageAds.ADS_SET;
	private String scanImageAdsName = "ADS_SET";
	private Pair[] scanImageAdsValuePairTbl = {
		new Pair("ADS_RESET",ScanImageAds.ADS_RESET),
		new Pair("ADS_SET",ScanImageAds.ADS_SET),
	};

	/** OCR Blank Detection Setting */
	private Pair[] searchablePdfBlankDetectValuePairTbl = null;
	/**
	 * The three OCR tables are built only when AppConfig.isSupportedOcr is true. On other devices
	 * they stay null, the OCR setters match nothing, and the OCR attributes below stay null and
	 * are never added to a request.
	 */
	private Pair[] searchablePdfBlankDetectLevelValuePairTbl = null;
	private Pair[] searchablePdfLanguageValuePairTbl = null;
	private Attribute searchablePdfLanguage = null;
	private String searchablePdfLanguageName = null;
	private Attribute searchablePdfBlankDetect = null;
	private String searchablePdfBlankDetectName = null;
	private Attribute searchablePdfBlankDetectLevel = null;
	private String searchablePdfBlankDetectLevelName = null;
	/**
	 * Set only through setPdfCreateToolName and setPdfProduceToolName, and only when PDF is
	 * supported. getScanRequestAttribute adds each one when it is non-null.
	 */
	private Attribute pdfCreater = null;
	private String pdfCreaterName = null;
	private Attribute pdfProducer = null;
	private String pdfProducerName = null;

	/** (インターフェースとして) スキャン属性をまとめて保持 */
	protected HashScanRequestAttributeSet scanAttr = null;

	/** 混載サイズ設定 */
	private ScanOrgSizeMix orgSizeMix = ScanOrgSizeMix.ORG_SIZE_MIX_RESET;

	/** 同期スキャン */
	private ScanSyncMode syncMode = null;

	/** PDFファイル形式 */
	private Object pdfComp;

	/** 圧縮率/JPEG */
	private ScanCompRatio jpegComp = null;

	/**
	 * The default "STD_PDF" matches the pdfComp value that initialize sets on HCPDF devices. On
	 * other devices pdfComp and pdfCompValuePairTbl stay null, so only this name is present.
	 */
	private String pdfCompName = "STD_PDF";
	private Pair[] pdfCompValuePairTbl;
	/** 確認動作 */
	private Object reqConfirm;
	/**
	 * The default "THUMBNAIL_OFF" pairs with the PAUSE_OFF value that initialize stores in
	 * reqConfirm on thumbnail devices. Elsewhere reqConfirm stays null and no confirm attribute is
	 * sent.
	 */
	private String reqConfirmName = "THUMBNAIL_OFF";
	private Pair[] recComfirmValuePairTbl;

	/**
	 * Non-null only after initialize finds supportScanCompHcPDF true. getScanRequestAttribute adds
	 * pdfComp only when the chosen flavor equals HCPDF_SDF, so with a null HCPDF_SDF that
	 * attribute is never added.
	 */
	private ScanDocFlavor.OUTPUT_FILES HCPDF_SDF;
    private ScanCompression HCPDF_SC;
	/**
	 * Holds PAUSE_ON on thumbnail devices; dump compares reqConfirm against it by identity.
	 */
	private Object PAUSE_ON_SRC;
	/**
	 * A plain flag set by setCorrectMode and carried over by the copy constructor. It is not put
	 * into the scan request.
	 */
	private boolean correctMode = false;

	/**
	 * 機種依存対応の処理まとめ
	 * 
	 */
	private void initialize(){
		/** PDFファイル形式 : PDF/HighCompressibility対応機種の場合に有効となる項目 */
		if (AppConfig.getInstance().supportScanCompHcPDF()) {
			ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanData = Support HCPDF");
			// Appends HCPDF to the end of the flavor and compression tables, which must already be
			// built, because their length is read. If isSupportedHCPdf also added HCPDF earlier,
			// the table holds two HCPDF keys; find returns the first one, and both map to the same
			// constant.
			HCPDF_SDF = ScanDocFlavor.OUTPUT_FILES.HCPDF;
			Pair[] sdfTbl = new Pair[scanDocFlavorValuePairTbl.length+1];
			sdfTbl= addHCPDFToTbl( scanDocFlavorValuePairTbl, "HCPDF", HCPDF_SDF);
			scanDocFlavorValuePairTbl = new Pair[sdfTbl.length];
			scanDocFlavorValuePairTbl = sdfTbl;
			
			HCPDF_SC = ScanCompression.HCPDF;
			Pair[] scTbl = new Pair[scanCompressionValuePairTbl.length+1];
			scTbl = addHCPDFToTbl( scanCompressionValuePairTbl, "HCPDF", HCPDF_SC);
			scanCompressionValuePairTbl = new Pair[scTbl.length];
			scanCompressionValuePairTbl = scTbl;
			
			// Builds the STD/HIGH table and then sets the default STD_PDF value so that pdfComp
			// agrees with pdfCompName from the start.
			initializePCTbl();
			pdfComp = ScanPdfCompressibility.STD_PDF;
		}else{
			ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanData = Donot support HCPDF");
		}
		/** 確認動作 : ScanThumbnail対応機種の場合に有効となる項目 */
		if (AppConfig.getInstance().supportScanThumbnail()) {
			ApLogStream.getInstance().println("[SDK_F_SCAN_]ScanData = Support ScanThumbnail");
			// Builds the THUMBNAIL_ON/OFF table and sets reqConfirm to PAUSE_OFF to match the
			// default reqConfirmName. PAUSE_ON_SRC is kept for dump.
			initializeRCTbl();
			reqConfirm = ScanReqConfirm.PAUSE_OFF;
			PAUSE_ON_SRC = ScanReqConfirm.PAUSE_ON;
		}
	}
		
	/**
	 * 機種依存対応(Image Format : HCPDF)
	 * @param SDFTbl 追加元テーブル
	 * @param Key 追加するキー
	 * @param object 追加する値
	 * @return 末尾に追加したテーブル
	 */
	private Pair[] addHCPDFToTbl( Pair[] SDFTbl, String Key, Object object){
		// Returns a new array one slot longer with the new pair in the last slot; the input array
		// is not changed. For example, a 5-entry table becomes 6 entries, with the HCPDF pair at
		// index 5.
		Pair[] tempTbl = new Pair[SDFTbl.length+1];
		int count=0;
		for (count=0; count<SDFTbl.length; count++){
			tempTbl[count]=SDFTbl[count];
		}
		tempTbl[SDFTbl.length]=new Pair(Key,object);
		return tempTbl;

	}
	
	/**
	 * 機種依存対応(Compression Format : HCPDF)
	 * 
	 */
	private void initializePCTbl(){
		// Only HIGH_PDF and STD_PDF are accepted by setScanPdfCompressibility, and only on devices
		// where this table was built.
		pdfCompValuePairTbl = new Pair[2];
		pdfCompValuePairTbl[0] = new Pair();
		pdfCompValuePairTbl[1] = new Pair();
		pdfCompValuePairTbl[0]	= new Pair("HIGH_PDF",ScanPdfCompressibility.HIGH_PDF);
		pdfCompValuePairTbl[1]	= new Pair("STD_PDF",ScanPdfCompressibility.STD_PDF);
	}

	/**
	 * 機種依存対応(Thumnail機能Ver2)
	 * 
	 */
	private void initializeRCTbl(){
		// The user-facing names are THUMBNAIL_ON/OFF, but the values are the PAUSE_ON/OFF
		// attributes. setScanReqConfirm stores the THUMBNAIL name.
		recComfirmValuePairTbl = new Pair[2];
		recComfirmValuePairTbl[0] = new Pair();
		recComfirmValuePairTbl[1] = new Pair();
		recComfirmValuePairTbl[0] = new Pair("THUMBNAIL_ON",ScanReqConfirm.PAUSE_ON);
		recComfirmValuePairTbl[1] = new Pair("THUMBNAIL_OFF",ScanReqConfirm.PAUSE_OFF);		
	}
	
	/**
	 * コンストラクタ
	 */
	public ScanData()
	{
		// The order matters. The flavor, compression and chromaticity tables must exist before
		// initialize appends HCPDF to them (it reads their length), and scanMediaSizeMap must be
		// created before setScanMediaSizeData fills it. That is why initialize runs last.
		initializeScanDocFlavor();
		initializeScanCompression();
		initializeScanChromaticity();
		// The OCR tables are built only on OCR devices. Elsewhere they stay null, so the OCR
		// setters ignore every name.
		if (AppConfig.getInstance().isSupportedOcr()) {
			initializeSearchablePdfBlankDetect();
			initializeSearchablePdfBlankDetectLevel();
			initializeSearchablePdfLanguage();
		}
		scanMediaSizeMap = new HashMap();
		setScanMediaSizeData();
		setScanSourceModeData();
		initialize();
	}

	/**
	 * コピーコンストラクタ
	 */
	public ScanData(ScanData data)
	{
		// 初期化
		this();
		// 値のコピー
		setScanOrgType(data.scanOrgTypeName, data.fileFormatName);
		setScanResolutionName(data.crossFeedResolutionName, data.feedResolutionName);
		setScanResolutionUnitName(data.resolutionUnitName);
		setScanImageDensity(data.scanImageDensityName);
		setScanMediaSizeName(data.scanMediaSizeName);
		/* 拡張設定はscanMediaSizeを直接copyする */
		scanMediaSize	= data.scanMediaSize;  
		// Matched against the table that setScanSourceModeData chose during this(), so MANUAL_MODE
		// is dropped when the manual table is not in use.
		setScanSourceMode(data.scanSourceModeName);
		// Only the three raw feed fields are copied; scanSides is rebuilt from them the next time
		// getScanSides runs.
		setScanOneOrTwoSide(data.OneOrTwoSide);
		setScanLeftOrTop(data.FeedDirection);
		setScanFeedDirection(data.FeedDirection);
		setScanLRorUD(data.LRorUD);

		setScanPixelDepth(data.scanPixelDepthName);
		// The order matters: setting chromaticity may force the flavor, so the flavor is set after
		// it; setting the flavor forces compression and depth, and the compression set after this
		// replaces what the flavor chose.
		setScanChromaticity(data.scanChromaticityName);
		setScanDocFlavor(data.scanDocFlavorName);
		setScanCompression(data.scanCompressionName);
		// Running after setScanCompression does not change the copied compression, because the
		// explicit compression call has already replaced any fallback that setScanDocFlavor
		// applied.
		setDefaultBWCompressionName(data.scanDefaultBWCompressionName);
		setScanImageAds(data.scanImageAdsName);

		setSearchablePdfLanguage(data.searchablePdfLanguageName);
		setSearchablePdfBlankDetect(data.searchablePdfBlankDetectName);
		setSearchablePdfBlankDetectLevel(data.searchablePdfBlankDetectLevelName);
		setPdfCreateToolName(data.pdfCreaterName);
		setPdfProduceToolName(data.pdfProducerName);
		// Assigned directly, so the source's ScanCompRatio object is shared and the 5–95 check in
		// setJpegComp is not applied again.
		jpegComp = data.jpegComp;
		// On devices without HCPDF or thumbnail support these tables are null, so both names are
		// ignored and the defaults from initialize, or null, remain.
		setScanPdfCompressibility(data.pdfCompName);
		setScanReqConfirm(data.reqConfirmName);
		correctMode = data.correctMode;
	}

	/**
	 * 原稿形式テーブルの初期化
	 */
	private void initializeScanDocFlavor()
	{
		// TIFF and JPEG are present on every device. ACS, PDF/PDF_A and HCPDF are added only when
		// AppConfig reports support, and setScanDocFlavor ignores any flavor missing from the
		// resulting table.
		List<Pair> scanDocFlavorList = new ArrayList<Pair>();
		
		scanDocFlavorList.add(new Pair("TIFF",ScanDocFlavor.OUTPUT_FILES.TIFF));
		scanDocFlavorList.add(new Pair("JPEG",ScanDocFlavor.OUTPUT_FILES.JPEG));
		// ACSを扱う機種でのみACSに対応
		if (AppConfig.getInstance().isSupportedAcs()) {
			scanDocFlavorList.add(new Pair("ACS",ScanDocFlavor.OUTPUT_FILES.ACS));
		}
		
		// PDFを扱う機種でのみPDFオプションを有効にする
		if (AppConfig.getInstance().isSupportedPdf()) {
			scanDocFlavorList.add(new Pair("PDF",ScanDocFlavor.OUTPUT_FILES.PDF));
			scanDocFlavorList.add(new Pair("PDF_A",ScanDocFlavor.OUTPUT_FILES.PDF_A));
		}
		
		// HC対応を行う機種以外はHCPDFを無効にする
		if (AppConfig.getInstance().isSupportedHCPdf()) {
			scanDocFlavorList.add(new Pair("HCPDF",ScanDocFlavor.OUTPUT_FILES.HCPDF));
		}
		
		scanDocFlavorValuePairTbl = scanDocFlavorList.toArray(new Pair[0]);
	}

	/**
	 * 圧縮形式テーブルの初期化
	 */
	private void initializeScanCompression()
	{
		// JPEG and JPG are separate keys for separate constants. dump reports both as JPEG.
		List<Pair> scanCompressionList = new ArrayList<Pair>();
		
		scanCompressionList.add(new Pair("MMR",ScanCompression.MMR));
		scanCompressionList.add(new Pair("JPEG",ScanCompression.JPEG));
		scanCompressionList.add(new Pair("JPG",ScanCompression.JPG));
		scanCompressionList.add(new Pair("MH",ScanCompression.MH));
		scanCompressionList.add(new Pair("MR",ScanCompression.MR));
		scanCompressionList.add(new Pair("NON",ScanCompression.NON));
		scanCompressionList.add(new Pair("RICOH_ORIGINAL",ScanCompression.RICOH_ORIGINAL));
		
		// JBIG2をサポートする機種ではJBIG2を登録
		if (AppConfig.getInstance().isSupportedJBIG2()) {
			scanCompressionList.add(new Pair("JBIG2",ScanCompression.JBIG2));
		}
		
		// HCPDFをサポートする機種ではHCPDFを登録
		if (AppConfig.getInstance().isSupportedHCPdf()) {
			scanCompressionList.add(new Pair("HCPDF",ScanCompression.HCPDF));
		}
		
		scanCompressionValuePairTbl = scanCompressionList.toArray(new Pair[0]);
	}

	/**
	 * 画像色テーブルの初期化
	 */
	private void initializeScanChromaticity()
	{
		// ACSを扱う機種でのみACSに対応
		if (AppConfig.getInstance().isSupportedAcs()) {
			scanChromaticityValuePairTbl = new Pair[] 
		    {
				new Pair("MONOCHROME",ScanChromaticity.MONOCHROME),
				new Pair("COLOR",ScanChromaticity.COLOR),
				new Pair("ACS",ScanChromaticity.ACS)
		    };
		} else {
			scanChromaticityValuePairTbl = new Pair[] 
			{					
				new Pair("MONOCHROME",ScanChromaticity.MONOCHROME),
				new Pair("COLOR",ScanChromaticity.COLOR)
			};
		}
	}
	
	/**
	 * searchablePdfBlankDetect(Value Pair)初期化
	 */
	private void initializeSearchablePdfBlankDetect() {
		// setSearchablePdfBlankDetect accepts these two names in any letter case. Only the SET
		// value later allows a blank-detect level to be sent.
		searchablePdfBlankDetectValuePairTbl = new Pair[] {
			new Pair("SEARCHABLE_PDF_BLANK_DETECT_SET", SearchablePdfBlankDetect.BLANK_DETECT_SET),
			new Pair("SEARCHABLE_PDF_BLANK_DETECT_RESET", SearchablePdfBlankDetect.BLANK_DETECT_RESET),
		};
	}
	
	/**
	 * searchablePdfBlankDetectLevel(Value Pair)初期化
	 */
	private void initializeSearchablePdfBlankDetectLevel() {
		// Five levels plus MACHINE_SETTING. A level is stored even while blank detection is reset,
		// but getScanRequestAttribute sends it only when detection is set.
		searchablePdfBlankDetectLevelValuePairTbl = new Pair[] {
			new Pair("SEARCHABLE_PDF_BLANKDETECT_LEVEL1", SearchablePdfBlankDetectLevel.LEVEL1),
			new Pair("SEARCHABLE_PDF_BLANKDETECT_LEVEL2", SearchablePdfBlankDetectLevel.LEVEL2),
			new Pair("SEARCHABLE_PDF_BLANKDETECT_LEVEL3", SearchablePdfBlankDetectLevel.LEVEL3),
			new Pair("SEARCHABLE_PDF_BLANKDETECT_LEVEL4", SearchablePdfBlankDetectLevel.LEVEL4),
			new Pair("SEARCHABLE_PDF_BLANKDETECT_LEVEL5", SearchablePdfBlankDetectLevel.LEVEL5),
			new Pair("SEARCHABLE_PDF_BLANKDETECT_MACHINE_SETTING", SearchablePdfBlankDetectLevel.MACHINE_SETTING),
		};
	}
	
	/**
	 * searchablePdfLanguage(Value Pair)の初期化
	 */
	private void initializeSearchablePdfLanguage() {
		// Fourteen language codes. Setting any one of them makes searchablePdfLanguage non-null,
		// which isSearchablePdf and getScanRequestAttribute both check.
		searchablePdfLanguageValuePairTbl = new Pair[] {
			new Pair("DA",SearchablePdfLanguage.DA),
			new Pair("DE",SearchablePdfLanguage.DE),
			new Pair("EN",SearchablePdfLanguage.EN),
			new Pair("ES",SearchablePdfLanguage.ES),
			new Pair("FI",SearchablePdfLanguage.FI),
			new Pair("FR",SearchablePdfLanguage.FR),
			new Pair("HU",SearchablePdfLanguage.HU),
			new Pair("IT",SearchablePdfLanguage.IT),
			new Pair("JA",SearchablePdfLanguage.JA),
			new Pair("NL",SearchablePdfLanguage.NL),
			new Pair("NO",SearchablePdfLanguage.NO),
			new Pair("PL",SearchablePdfLanguage.PL),
			new Pair("PT",SearchablePdfLanguage.PT),
			new Pair("SV",SearchablePdfLanguage.SV),
	};
	}
		
	/**
	 * 原稿供給方法テーブルの設定
	 */
	protected void setScanSourceModeData()
	{
		// Decides which table setScanSourceMode searches; the full table with MANUAL_MODE is used
		// only when AppConfig.isScanSourceModeManual is true.
		if (AppConfig.isScanSourceModeManual()) {
			scanSourceModeValuePair = scanSourceModeValuePairTbl;
		} else {
			scanSourceModeValuePair = wideScanSourceModeValuePairTbl;
		}
	}

	/**
	 * 原稿サイズテーブルの設定
	 */
	protected void setScanMediaSizeData()
	{
		// ScanMediaSize型のScanMediaSizeオブジェクトの生成
		try{
			// These three names are accepted but have no size object. setScanMediaSizeName then
			// tries generateCustumSize, which returns null for them because they start with
			// neither INCH nor MM, so no size attribute is sent.
			scanMediaSizeMap.put("AUTO", null);
			scanMediaSizeMap.put("SIZE_MIX", null);
			scanMediaSizeMap.put("SYNC_MODE", null);

			scanMediaSizeMap.put("ISO_A3_SEF",new ScanMediaSize(MediaSizeName.ISO_A3,"SEF"));

			scanMediaSizeMap.put("ISO_A4_LEF",new ScanMediaSize(MediaSizeName.ISO_A4,"LEF"));
			scanMediaSizeMap.put("ISO_A4_SEF",new ScanMediaSize(MediaSizeName.ISO_A4,"SEF"));

			scanMediaSizeMap.put("ISO_A5_LEF",new ScanMediaSize(MediaSizeName.ISO_A5,"LEF"));
			scanMediaSizeMap.put("ISO_A5_SEF",new ScanMediaSize(MediaSizeName.ISO_A5,"SEF"));

			scanMediaSizeMap.put("ISO_A6_LEF",new ScanMediaSize(MediaSizeName.ISO_A6,"LEF"));
			scanMediaSizeMap.put("ISO_A6_SEF",new ScanMediaSize(MediaSizeName.ISO_A6,"SEF"));

			scanMediaSizeMap.put("JIS_B4_SEF",new ScanMediaSize(MediaSizeName.JIS_B4,"SEF"));

			scanMediaSizeMap.put("JIS_B5_LEF",new ScanMediaSize(MediaSizeName.JIS_B5,"LEF"));
			scanMediaSizeMap.put("JIS_B5_SEF",new ScanMediaSize(MediaSizeName.JIS_B5,"SEF"));

			scanMediaSizeMap.put("JIS_B6_LEF",new ScanMediaSize(MediaSizeName.JIS_B6,"LEF"));
			scanMediaSizeMap.put("JIS_B6_SEF",new ScanMediaSize(MediaSizeName.JIS_B6,"SEF"));
			
			// JIS_B7は寸法(mm)から生成する
			scanMediaSizeMap.put("JIS_B7_LEF",new ScanMediaSize(new MediaSize(91.0F, 128.0F, 1000),"SEF"));
			scanMediaSizeMap.put("JIS_B7_SEF",new ScanMediaSize(new MediaSize(91.0F, 128.0F, 1000),"LEF"));

			scanMediaSizeMap.put("LEDGER_SEF",new ScanMediaSize(MediaSizeName.LEDGER,"SEF"));
			scanMediaSizeMap.put("NA_LEGAL_SEF",new ScanMediaSize(MediaSizeName.NA_LEGAL,"SEF"));
			scanMediaSizeMap.put("FOLIO_SEF",new ScanMediaSize(MediaSizeName.FOOLSCAP,"SEF"));
			scanMediaSizeMap.put("NA_LETTER_LEF",new ScanMediaSize(MediaSizeName.NA_LETTER,"LEF"));
			scanMediaSizeMap.put("NA_LETTER_SEF",new ScanMediaSize(MediaSizeName.NA_LETTER,"SEF"));
			scanMediaSizeMap.put("INVOICE_LEF",new ScanMediaSize(MediaSizeName.INVOICE,"LEF"));
			scanMediaSizeMap.put("INVOICE_SEF",new ScanMediaSize(MediaSizeName.INVOICE,"SEF"));
			scanMediaSizeMap.put("JAPANESE_POSTCARD_LEF",new ScanMediaSize(MediaSizeName.JAPANESE_POSTCARD,"LEF"));
			scanMediaSizeMap.put("JAPANESE_POSTCARD_SEF",new ScanMediaSize(MediaSizeName.JAPANESE_POSTCARD,"SEF"));
			scanMediaSizeMap.put("JAPANESE_DOUBLE_POSTCARD_LEF",new ScanMediaSize(MediaSizeName.JAPANESE_DOUBLE_POSTCARD,"LEF"));
			scanMediaSizeMap.put("JAPANESE_DOUBLE_POSTCARD_SEF",new ScanMediaSize(MediaSizeName.JAPANESE_DOUBLE_POSTCARD,"SEF"));
			scanMediaSizeMap.put("NA_8X10_LEF", new ScanMediaSize(MediaSizeName.NA_8X10,"LEF"));
			scanMediaSizeMap.put("NA_8X10_SEF", new ScanMediaSize(MediaSizeName.NA_8X10,"SEF"));
			scanMediaSizeMap.put("EXECUTIVE_LEF",new ScanMediaSize(MediaSizeName.EXECUTIVE,"LEF"));
			scanMediaSizeMap.put("EXECUTIVE_SEF",new ScanMediaSize(MediaSizeName.EXECUTIVE,"SEF"));
			scanMediaSizeMap.put("ISO_A0_SEF",new ScanMediaSize(MediaSizeName.ISO_A0,"SEF"));
			scanMediaSizeMap.put("ISO_A1_LEF",new ScanMediaSize(MediaSizeName.ISO_A1,"LEF"));
			scanMediaSizeMap.put("ISO_A1_SEF",new ScanMediaSize(MediaSizeName.ISO_A1,"SEF"));
			scanMediaSizeMap.put("ISO_A2_LEF",new ScanMediaSize(MediaSizeName.ISO_A2,"LEF"));
			scanMediaSizeMap.put("ISO_A2_SEF",new ScanMediaSize(MediaSizeName.ISO_A2,"SEF"));
			scanMediaSizeMap.put("ISO_A3_LEF",new ScanMediaSize(MediaSizeName.ISO_A3,"LEF"));
			scanMediaSizeMap.put("JIS_B1_SEF",new ScanMediaSize(MediaSizeName.JIS_B1,"SEF"));
			scanMediaSizeMap.put("JIS_B2_LEF",new ScanMediaSize(MediaSizeName.JIS_B2,"LEF"));
			scanMediaSizeMap.put("JIS_B2_SEF",new ScanMediaSize(MediaSizeName.JIS_B2,"SEF"));
			scanMediaSizeMap.put("JIS_B3_LEF",new ScanMediaSize(MediaSizeName.JIS_B3,"LEF"));
			scanMediaSizeMap.put("JIS_B3_SEF",new ScanMediaSize(MediaSizeName.JIS_B3,"SEF"));
			scanMediaSizeMap.put("JIS_B4_LEF",new ScanMediaSize(MediaSizeName.JIS_B4,"LEF"));
			scanMediaSizeMap.put("LEDGER_LEF",new ScanMediaSize(MediaSizeName.LEDGER,"LEF"));
			scanMediaSizeMap.put("NA_LEGAL_LEF",new ScanMediaSize(MediaSizeName.NA_LEGAL,"LEF"));
			scanMediaSizeMap.put("FOLIO_LEF",new ScanMediaSize(MediaSizeName.FOOLSCAP,"LEF"));		
			// For these MM and INCH keys the tray string is the opposite of the key's suffix.
			// generateCustumSize follows the same rule: MM_625X880_LEF becomes MediaSize(625, 880,
			// 1000) with "SEF" in both places.
			scanMediaSizeMap.put("MM_880X1189_SEF", new ScanMediaSize(new MediaSize(880, 1189, 1000),"LEF"));
			scanMediaSizeMap.put("MM_765X1085_SEF", new ScanMediaSize(new MediaSize(765, 1085, 1000),"LEF"));
			scanMediaSizeMap.put("MM_625X880_LEF", new ScanMediaSize(new MediaSize(625, 880, 1000),"SEF"));
			scanMediaSizeMap.put("MM_625X880_SEF", new ScanMediaSize(new MediaSize(625, 880, 1000),"LEF"));
			scanMediaSizeMap.put("INCH_36X48_SEF", new ScanMediaSize(new MediaSize(36,48, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_34X44_SEF", new ScanMediaSize(new MediaSize(34,44, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_30X42_SEF", new ScanMediaSize(new MediaSize(30,42, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_24X36_LEF", new ScanMediaSize(new MediaSize(24,36, 25400),"SEF"));
			scanMediaSizeMap.put("INCH_24X36_SEF", new ScanMediaSize(new MediaSize(24,36, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_22X34_LEF", new ScanMediaSize(new MediaSize(22,34, 25400),"SEF"));
			scanMediaSizeMap.put("INCH_22X34_SEF", new ScanMediaSize(new MediaSize(22,34, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_18X24_LEF", new ScanMediaSize(new MediaSize(18,24, 25400),"SEF"));
			scanMediaSizeMap.put("INCH_18X24_SEF", new ScanMediaSize(new MediaSize(18,24, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_17X22_LEF", new ScanMediaSize(new MediaSize(17,22, 25400),"SEF"));
			scanMediaSizeMap.put("INCH_17X22_SEF", new ScanMediaSize(new MediaSize(17,22, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_12X18_LEF", new ScanMediaSize(new MediaSize(12,18, 25400),"SEF"));
			scanMediaSizeMap.put("INCH_12X18_SEF", new ScanMediaSize(new MediaSize(12,18, 25400),"LEF"));
			scanMediaSizeMap.put("INCH_9X12_LEF" , new ScanMediaSize(new MediaSize( 9,12, 25400),"SEF"));
			scanMediaSizeMap.put("INCH_9X12_SEF" , new ScanMediaSize(new MediaSize( 9,12, 25400),"LEF"));
		}
		catch(ScanAttributeException e){
			ApLogStream.getInstance().println("[SDK_F_SCAN_]_"+getClass().getName()+" ScanMedisSizeData Setting ScanAttributeException");
		}

	}

	public void clear()
	{
		// Empties the set built by the last getScanRequestAttribute call and does nothing if none
		// was built yet. getScanRequestAttribute creates a new set on each call either way.
		if (scanAttr!=null)
		{
			scanAttr.clear();
		}
	}

	public boolean isADFMode(){
		// Compares the stored attribute by identity. Because BATCH_MODE stores SADF_MODE,
		// isSADFMode also returns true for batch mode.
		if ( scanSourceMode==ScanSourceMode.ADF_MODE){
			return true;
		}else{
			return false;
		}
	}

	public boolean isSADFMode(){
		if ( scanSourceMode==ScanSourceMode.SADF_MODE){
			return true;
		}else{
			return false;
		}
	}

	public boolean isManualMode(){
		if ( scanSourceMode==ScanSourceMode.MANUAL_MODE){
			return true;
		}else{
			return false;
		}
	}

	public boolean isBATCHMode(){
		// Checks the name rather than scanSourceMode, because BATCH_MODE and SADF_MODE share the
		// same attribute value.
		if ( this.getScanSourceModeName().equals("BATCH_MODE")){
			return true;
		}else{
			return false;
		}
	}

	public boolean isAutoDetect(){
		// 基準サイズ判定
		if( scanMediaSizeName.equals("AUTO") || scanMediaSizeName.equals("SIZE_MIX") || scanMediaSizeName.equals("SYNC_MODE")){
			return true;
		}else{
			return false;
		}
	}

	public boolean isPostCardSize(){
		if( scanMediaSizeName.equals("JAPANESE_POSTCARD_LEF") || scanMediaSizeName.equals("JAPANESE_POSTCARD_SEF")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 原稿形式(DocFlavor)の設定
	 * 
	 * @param value 原稿形式名
	 */
	public void setScanDocFlavor(String value)
	{
		Object docFlavor = null;
		// Only flavors in the device's table are accepted. After a match, the name and flavor are
		// stored and the compression and depth are then forced to fit: setScanDocFlavor("pdf_a")
		// stores "PDF_A", selects JPEG compression and sets 8-bit depth.
		if((docFlavor = find(value,scanDocFlavorValuePairTbl)) != null){
			scanDocFlavorName = value.toUpperCase();
			scanDocFlavor = (ScanDocFlavor.OUTPUT_FILES)docFlavor;
			if (scanDocFlavorName.equals("JPEG")) {
				setScanCompression("JPEG");
				setScanPixelDepth("DEPTH_BITS_8");
			} else if (scanDocFlavorName.equals("HCPDF")) {
				// This succeeds only if HCPDF is in the compression table. Otherwise the previous
				// compression stays, while the depth still becomes 8 bits.
				setScanCompression("HCPDF");
				setScanPixelDepth("DEPTH_BITS_8");
			}else if (scanDocFlavorName.equals("ACS")) {
				setScanCompression("MMR");
				setScanPixelDepth("DEPTH_BITS_8");
			}else if (scanDocFlavorName.equals("PDF_A")) {
				setScanCompression("JPEG");
				setScanPixelDepth("DEPTH_BITS_8");
			}else if (scanDocFlavorName.equals("PDF")) {
				// If JBIG2 is not in the compression table on this device, setScanCompression
				// ignores it and the previous compression stays, unless it is JPEG, which goes
				// back to the default binary compression.
				setScanCompression("JBIG2");
				if (scanCompressionName.toUpperCase().equals("JPEG")){
					setScanCompression(scanDefaultBWCompressionName);
				}
				setScanPixelDepth("DEPTH_BITS_1");
			}else if (scanDocFlavorName.equals("TIFF")){
				setScanCompression("MMR");
				setScanPixelDepth("DEPTH_BITS_1");
			}else {
				// JPEG圧縮のままなら2値圧縮形式の初期設定に戻す
				if (scanCompressionName.toUpperCase().equals("JPEG")){
					setScanCompression(scanDefaultBWCompressionName);
				}
				setScanPixelDepth("DEPTH_BITS_1");
			}
		}
	}

	public ScanDocFlavor.OUTPUT_FILES getScanDocFlavor(){
		return scanDocFlavor;
	}

	public String getScanDocFlavorName(){
		return scanDocFlavorName;
	}

	/**
	 * 圧縮形式の設定
	 * 
	 * @param value 圧縮形式名
	 */
	public void setScanCompression(String value)
	{
		Object comp = null;
		// Does not cascade back into the flavor, so a later setScanCompression("JPEG") is kept
		// even with TIFF as the flavor. The flavor setter is the one that enforces consistency.
		if((comp = find(value,scanCompressionValuePairTbl)) != null)
		{
			scanCompressionName = value.toUpperCase();
			scanCompression = (ScanCompression)comp;
		}
	}

	public String getScanCompressionName()
	{
		return scanCompressionName;
	}

	/**
	 * 2値圧縮形式の設定
	 * @param value 圧縮形式名
	 */
	public void setDefaultBWCompressionName(String value)
	{
		Object comp = null;
		// Upper-cases and stores the name only when it is one of the four binary compressions.
		// setScanDocFlavor reads this name when it has to move away from JPEG.
		if((comp = find(value, scanBWCompressionValuePairTbl)) != null)
		{
			scanDefaultBWCompressionName = value.toUpperCase();
		}
	}

	public String getDefaultBWCompressionName()
	{
		return scanDefaultBWCompressionName;
	}

	/**
	 * 色指定の設定
	 * @param value 色指定名
	 */
	public void setScanChromaticity(String value)
	{
		Object chroma = null;
		// Choosing COLOR rewrites the flavor, and through setScanDocFlavor also the compression
		// and depth. From TIFF, setScanChromaticity("color") leads to flavor JPEG, compression
		// JPEG and 8 bits. HCPDF is reapplied instead of being replaced. MONOCHROME and ACS leave
		// the flavor alone.
		if((chroma = find(value,scanChromaticityValuePairTbl)) != null)
		{
			scanChromaticityName= value.toUpperCase();
			scanChromaticity = (ScanChromaticity)chroma;
			if (scanChromaticityName.equals("COLOR")) {
			    // カラーの場合はHCPDF以外をJPEGにする
			    if (scanDocFlavorName.equals("HCPDF")) {
				    setScanDocFlavor("HCPDF");
			    } else {
				    setScanDocFlavor("JPEG");
			    }
			}
		}
	}

	public String getScanChromaticityName()
	{
		return scanChromaticityName;
	}

	public void setJpegComp(long ratio){
		// Bounds are inclusive: 5 and 95 are kept, and 50 creates a ScanCompRatio of 50. Any value
		// outside the range, such as 100 or 0, clears the ratio, so no compression-ratio attribute
		// is sent.
		if((ratio>=5) && (ratio<=95)){
			jpegComp = new ScanCompRatio((short)ratio);
		}else{
			jpegComp = null;
		}
	}

	/**
	 * 原稿形式の設定(ユーザから)
	 */
	public void setScanOrgType(String orgType) {
		// With a null file format no OCR branch can match, and fileFormatName is reset to null.
		setScanOrgType(orgType, null);
	}

	/**
	 * 原稿形式の設定(ユーザから)
	 * 
	 * @param orgType 原稿形式名
	 * @param fileFormat ファイル形式
	 */
	public void setScanOrgType(String orgType, String fileFormat) {
		// Each branch chooses the ScanOrgType, a colour name and a flavor name. An OCR format is
		// honoured only when AppConfig supports OCR and the string matches exactly in lower case.
		// An unknown or null orgType matches no branch and changes nothing.
		if(("FULL_COLOR_MIXED_TYPE").equals(orgType))
		{
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi_high".equals(fileFormat)) {
				setScanOrgType(orgType, fileFormat, ScanOrgType.MIXED_TYPE, "COLOR", "HCPDF");
			} else if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdfa_multi".equals(fileFormat)) {
				setScanOrgType(orgType, fileFormat, ScanOrgType.MIXED_TYPE, "COLOR", "PDF_A");
			} else {
				setScanOrgType(orgType, fileFormat, ScanOrgType.MIXED_TYPE, "COLOR", "JPEG");
			}
		}
		else if(("FULL_COLOR_PHOTO_TYPE").equals(orgType))
		{
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi_high".equals(fileFormat)) {
				setScanOrgType(orgType, fileFormat, ScanOrgType.PHOTO_TYPE, "COLOR", "HCPDF");
			} else if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdfa_multi".equals(fileFormat)) {
				setScanOrgType(orgType, fileFormat, ScanOrgType.PHOTO_TYPE, "COLOR", "PDF_A");
			} else {
				setScanOrgType(orgType, fileFormat, ScanOrgType.PHOTO_TYPE, "COLOR", "JPEG");
			}
		}
		else if(("GRAYSCALE_TYPE").equals(orgType))
		{
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi_high".equals(fileFormat)) {
				setScanOrgType(orgType, fileFormat, null, "MONOCHROME", "HCPDF");
			} else if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdfa_multi".equals(fileFormat)) {
				setScanOrgType(orgType, fileFormat, null, "MONOCHROME", "PDF_A");
			} else {
				setScanOrgType(orgType, fileFormat, null, "MONOCHROME", "JPEG");
			}
		}
		else if(("OCR_TYPE").equals(orgType))
		{
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi".equals(fileFormat)) {
				setScanOrgType("OCR_TYPE", fileFormat, ScanOrgType.OCR_TYPE, "MONOCHROME", "PDF");
			} else {
				setScanOrgType(orgType, fileFormat, ScanOrgType.OCR_TYPE, "MONOCHROME", "TIFF");
			}
		}
		else if(("MIXED_TYPE").equals(orgType)) 
		{
			// With searchable_pdf_multi on an OCR device, MIXED_TYPE, PHOTO_TYPE and TEXT_TYPE are
			// all stored under the name OCR_TYPE with the OCR_TYPE attribute and a monochrome PDF.
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi".equals(fileFormat)) {
				setScanOrgType("OCR_TYPE", fileFormat, ScanOrgType.OCR_TYPE, "MONOCHROME", "PDF");
			} else {
				setScanOrgType(orgType, fileFormat, ScanOrgType.MIXED_TYPE, "MONOCHROME", "TIFF");
			}
		}
		else if(("PHOTO_TYPE").equals(orgType)) 
		{
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi".equals(fileFormat)) {
				setScanOrgType("OCR_TYPE", fileFormat, ScanOrgType.OCR_TYPE, "MONOCHROME", "PDF");
			} else {
				setScanOrgType(orgType, fileFormat, ScanOrgType.PHOTO_TYPE, "MONOCHROME", "TIFF");
			}
		}
		else if(("TEXT_TYPE").equals(orgType)) 
		{
			if (AppConfig.getInstance().isSupportedOcr() && "searchable_pdf_multi".equals(fileFormat)) {
				setScanOrgType("OCR_TYPE", fileFormat, ScanOrgType.OCR_TYPE, "MONOCHROME", "PDF");
			} else {
				setScanOrgType(orgType, fileFormat, ScanOrgType.TEXT_TYPE, "MONOCHROME", "TIFF");
			}
		}
		else if(("AUTO_SELECT").equals(orgType)) 
		{
			// This works only on ACS devices. Elsewhere both the "ACS" colour and the "ACS" flavor
			// are missing from their tables and are ignored, so only the name and MIXED_TYPE
			// change.
			setScanOrgType(orgType, fileFormat, ScanOrgType.MIXED_TYPE, "ACS", "ACS");
		}
	}

	private void setScanOrgType(String orgType, String fileFormat, ScanOrgType scanOrgType, String chromaticity, String docFlavor) {
		// Colour is applied before the flavor so that the flavor given here wins. For
		// FULL_COLOR_PHOTO_TYPE with searchable_pdfa_multi, COLOR first switches to JPEG, then
		// PDF_A replaces it, keeping JPEG compression and 8 bits.
		scanOrgTypeName = orgType.toUpperCase();
		fileFormatName = fileFormat != null ? fileFormat.toUpperCase() : null;
		this.scanOrgType = scanOrgType;
		setScanChromaticity(chromaticity);
		setScanDocFlavor(docFlavor);
	}

	/**
	 * 原稿形式名の取得
	 */
	public String getScanOrgTypeName() {
		return scanOrgTypeName;
	}

	/**
	 * ピクセルタイプの設定
	 * 
	 * @param value ピクセルタイプ名
	 */
	public void setScanPixelDepth(String value) {
		Object depth = null;
		// Pixel depth set this way is overwritten by the next setScanDocFlavor call, directly or
		// through setScanChromaticity or setScanOrgType.
		if ((depth = find(value, scanPixelDepthValuePairTbl)) != null) {
			scanPixelDepthName = value.toUpperCase();
			scanPixelDepth = (ScanPixelDepth) depth;
		}
	}

	public String getScanPixelDepthName() {
		return scanPixelDepthName;
	}

	/**
	 * 濃度の設定
	 * 
	 * @param value 濃度名
	 */
	public void setScanImageDensity(String value) {
		Object density = null;
		if ((density = find(value,scanImageDensityValuePairTbl)) != null) {	
			scanImageDensityName = value.toUpperCase();
			scanImageDensity = (ScanImageDensity)density;
		}
	}

	/**
	 * OCR PDF Language Setting
	 */
	public void setSearchablePdfLanguage(String value) {
		Object ocr_language = null;
		if((ocr_language = find(value,searchablePdfLanguageValuePairTbl)) != null) {
			searchablePdfLanguageName= value.toUpperCase();
			searchablePdfLanguage = (Attribute)ocr_language;
		}
	}

	/**
	 * OCR PDF Blank Detect Setting
	 */
	public void setSearchablePdfBlankDetect(String value) {
		Object blank_detect = null;
		if((blank_detect = find(value,searchablePdfBlankDetectValuePairTbl)) != null) {
			searchablePdfBlankDetectName= value.toUpperCase();
			searchablePdfBlankDetect = (Attribute)blank_detect;
		}
	}

	/**
	 * OCR PDF Blank Detect Level Setting
	 */
	public void setSearchablePdfBlankDetectLevel(String value) {
		Object blank_detect_level = null;
		if((blank_detect_level = find(value,searchablePdfBlankDetectLevelValuePairTbl)) != null) {
			searchablePdfBlankDetectLevelName = value.toUpperCase();
			searchablePdfBlankDetectLevel = (Attribute)blank_detect_level;
		}
	}
	
	/**
	 * OCR PDFの場合はtrue
	 */
	public boolean isSearchablePdf() {
		// Requires a language to have been set, which is possible only on OCR devices, and
		// requires AppConfig to accept the upper-cased file format. That file format is null when
		// setScanOrgType was given none.
		if (null != searchablePdfLanguage && AppConfig.getInstance().isSearchablePdf(fileFormatName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * OCR PDF Metadata
	 */
	public void setPdfCreateToolName(String name) {
		// A null name, or a device without PDF support, leaves any earlier tool name and attribute
		// unchanged.
		if (name != null && AppConfig.getInstance().isSupportedPdf()) {
			pdfCreaterName = name;
			pdfCreater = new PdfCreateToolName(name);
		}
	}
	
	/**
	 * OCR PDF Metadata
	 */
	public void setPdfProduceToolName(String name) {
		if (name != null && AppConfig.getInstance().isSupportedPdf()) {
			pdfProducerName = name;
			pdfProducer = new PdfProduceToolName(name);
		}
	}
	
	public String getScanImageDensityName(){
		return scanImageDensityName;
	}

	/**
	 * 解像度単位の設定
	 * 
	 * @param value 解像度単位名
	 */
	public void setScanResolutionUnitName(String value)
	{
		Object unit = null;
		if((unit = find(value,scanResolutionUnitValuePairTbl)) != null){
			resolutionUnitName = value.toUpperCase();
			// Stores the table's integer for that unit name, which getScanResolution passes as the
			// third argument.
			resolutionUnit = (Integer)unit;
		}
	}

	/**
	 * 単一解像度の設定
	 * 
	 * @param feedResolutionName 解像度名
	 */
	public void setScanResolutionName(String feedResolutionName)
	{
		Object resolution = null;
		// Sets both directions from one name. For example, "300" makes both crossFeedResolution
		// and feedResolution 300, and both names "300".
		if((resolution = find(feedResolutionName,scanResolutionValuePairTbl)) != null)
		{
			this.feedResolutionName = feedResolutionName;
			crossFeedResolutionName = feedResolutionName;
			crossFeedResolution = feedResolution = (Integer)resolution;
		}
	}

	/**
	 * 縦横の解像度の設定
	 * 
	 * @param crossFeedResolutionName 主走査方向解像度名
	 * @param feedResolutionName 副走査方向解像度名
	 */
	public void setScanResolutionName(String crossFeedResolutionName,String feedResolutionName)
	{
		Object resolution = null;
		// The two names are looked up independently. ("600", "250") updates only the cross-feed
		// direction, because 250 is not in the table.
		if((resolution = find(crossFeedResolutionName,scanResolutionValuePairTbl)) != null)
		{
			this.crossFeedResolutionName = crossFeedResolutionName;
			crossFeedResolution = (Integer)resolution;
		}
		if((resolution = find(feedResolutionName,scanResolutionValuePairTbl)) != null)
		{
			this.feedResolutionName = feedResolutionName;
			feedResolution = (Integer)resolution; 
		}
	}

	/**
	 * 主走査方向解像度名の取得
	 * 
	 * @return 主走査方向解像度名
	 */
	public String getScanCrossFeedResolutionName()
	{
		return crossFeedResolutionName;
	}

	/**
	 * 副走査方向解像度名の取得
	 * 
	 * @return 副走査方向解像度名
	 */
	public String getScanFeedResolutionName()
	{
		return feedResolutionName;
	}

	/**
	 * 原稿の解像度設定値の生成
	 * 
	 * @return 解像度設定値
	 */
	public ScanResolution getScanResolution()
	{
		// Builds a new attribute on every call from the current ints and unit.
		return new ScanResolution(crossFeedResolution, feedResolution, resolutionUnit);
	}

	/**
	 * 文字判定の設定
	 * 
	 * @param value 文字判定名
	 */
	public void setScanImageAds(String value)
	{
		Object ads = null;
		if((ads = find(value,scanImageAdsValuePairTbl)) != null)
		{	
			scanImageAdsName = value.toUpperCase(); 
			scanImageAds = (ScanImageAds)ads;
		}
	}

	public String getScanImageAdsName()
	{
		return scanImageAdsName;
	}

	/**
	 * 用紙サイズの設定
	 * 
	 * @param scanMediaSize 原稿サイズオブジェクト
	 */
	public void setScanMediaSize(ScanMediaSize scanMediaSize)
	{
		this.scanMediaSize = scanMediaSize;
	}

	/**
	 * 用紙サイズ名の設定
	 * 
	 * @param mediaSizeName 原稿サイズ名
	 */
	public void setScanMediaSizeName(String mediaSizeName)
	{
		// A null or empty name returns early, leaving the size, the mix flag and the sync mode
		// untouched.
		if( mediaSizeName == null || mediaSizeName == "" ) return;

		scanMediaSizeName = mediaSizeName.toUpperCase();
		// The map is searched with the upper-cased key. A name it does not contain, such as
		// MM_297X420_SEF, is built by generateCustumSize as a 297 × 420 size with tray "LEF". A
		// name that can't be parsed leaves scanMediaSize null.
		this.scanMediaSize = (ScanMediaSize)scanMediaSizeMap.get(scanMediaSizeName);
		// 定義済みでない場合は名前からサイズを生成
		if (this.scanMediaSize == null) {
			this.scanMediaSize = generateCustumSize(mediaSizeName);
		}
		
		// SIZE_MIX sets the mix flag and SYNC_MODE creates the sync attribute; any other name
		// clears both. SIZE_MIX leaves syncMode as it was, and SYNC_MODE leaves orgSizeMix as it
		// was.
		if("SIZE_MIX".equals(mediaSizeName)){
			orgSizeMix = ScanOrgSizeMix.ORG_SIZE_MIX_SET;
		}
		else if("SYNC_MODE".equals(mediaSizeName)) {
			syncMode = new ScanSyncMode(0);
		}else{			
			orgSizeMix = ScanOrgSizeMix.ORG_SIZE_MIX_RESET;
			syncMode = null;
		}
	}

	/**
	 * mediaSizeNameからScanMediaSizeの生成
	 * @param mediaSizeName
	 * @return ScanMediaSize
	 */
	public static ScanMediaSize generateCustumSize(String mediaSizeName) {
		int units				= 0;
		String mediaTrayType	= null;

		// Only INCH and MM names are accepted, using the same factors 25400 and 1000 as the fixed
		// entries in setScanMediaSizeData. Any other prefix returns null.
		if (mediaSizeName.startsWith("INCH")) {
			units	= 25400;
		}else if (mediaSizeName.startsWith("MM"))	{
			units	= 1000;
		} else {
			return null;
		}

		// The tray string is the opposite of the name's suffix, matching the fixed MM and INCH
		// entries in the map. A name ending in neither suffix returns null.
		if (mediaSizeName.endsWith("SEF")) {
			mediaTrayType	= "LEF";
		} else if (mediaSizeName.endsWith("LEF")) {
			mediaTrayType	= "SEF";
		} else {
			return null;
		}

		float size[];
		try{
			// Any parse failure in getSize, such as a missing "X" or a non-numeric part, is caught
			// here and turns into a null result instead of an exception.
			size = getSize(mediaSizeName);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		try{
			return new ScanMediaSize(new MediaSize(size[0], size[1], units), mediaTrayType);
		}catch(ScanAttributeException e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * mediaSizeNameからsizeを取得
	 * @param mediaSizeName
	 * @return float[size]
	 * @throws Exception 
	 */
	public static float[] getSize(String mediaSizeName) throws Exception{
		float size[] = new float[2];
		// Traces "INCH_24X36_SEF": the text after the first underscore is "24X36_SEF", the part
		// before the next underscore is "24X36", and splitting at "X" gives 24 and 36. A name
		// without a second underscore or an "X" throws from substring.
		int startIndex = mediaSizeName.indexOf("_") +1;
		String sizeStr =mediaSizeName.substring(startIndex);
		
		String sizeInfo =sizeStr.substring(0, sizeStr.indexOf("_"));

		startIndex = sizeInfo.indexOf("X");
		float firstValue = Float.valueOf(sizeInfo.substring(0, startIndex));
		float secondValue = Float.valueOf(sizeInfo.substring(startIndex+1));
		
		// Puts the smaller value first, so "INCH_48X36_SEF" and "INCH_36X48_SEF" both yield [36,
		// 48].
		if(firstValue > secondValue){
			size[0]	=secondValue;
			size[1]	=firstValue;
		}else {
			size[0]	=firstValue;
			size[1]	=secondValue;
		}
		return size;
	}

	public String getScanMediaSizeName()
	{
		return scanMediaSizeName;
	}

	public void setScanSourceMode(String value)
	{
		Object source = null;
		// Matched against whichever table setScanSourceModeData selected, so the result depends on
		// AppConfig.isScanSourceModeManual.
		if((source = find(value,scanSourceModeValuePair)) != null)
		{
			scanSourceModeName = value.toUpperCase();
			scanSourceMode = (ScanSourceMode)source;	
		}
	}

	public String getScanSourceModeName()
	{
		return scanSourceModeName;
	}


	/**
	 * 原稿供給方法──原稿給送方向の設定
	 * 
	 * @param value 原稿給送方向名
	 */
	public void setScanLeftOrTop(String value)
	{
		Object source = null;
		// Does the same as setScanFeedDirection: both accept the four feed names and write
		// FeedDirection, which both getters return.
		if((source = find(value,scanFeedDirectionValuePairTbl)) != null)
		{
			FeedDirection = (String)source;
		}
	}

	/**
	 * 原稿供給方法──原稿給送方向の設定
	 * 
	 * @param value 原稿給送方向名
	 */
	public void setScanFeedDirection(String value)
	{
		Object source = null;
		if((source = find(value,scanFeedDirectionValuePairTbl)) != null)
		{
			FeedDirection = (String)source;
		}
	}

	public String getScanLeftOrTop()
	{
		return FeedDirection;
	}

	public String getScanFeedDirection()
	{
		return FeedDirection;
	}

	/**
	 * 原稿供給方法──片面/両面指定の設定
	 * 
	 * @param value 片面/両面指定名
	 */
	public void setScanOneOrTwoSide(String value)
	{
		Object source = null;
		// Accepts only "_ONE_SIDED" or "_TWO_SIDED_", with the underscores, because getScanSides
		// joins the stored value directly into a key.
		if((source = find(value,scanOneOrTwoSideValuePairTbl)) != null)
		{
			OneOrTwoSide = (String)source;
		}
	}

	public String getScanOneOrTwoSide()
	{
		return OneOrTwoSide;
	}

	/**
	 * 原稿供給方法──LR/UD の設定
	 * 
	 * @param value LR/UD 名
	 */
	public void setScanLRorUD(String value)
	{
		Object source = null;
		// Accepts "LR" or "UD" in any case but stores the table's own upper-case value.
		if((source = find(value,scanLRorUDValuePairTbl)) != null)
		{
			LRorUD = (String)source;
		}
	}
	public String getScanLRorUD(){
		return LRorUD;
	}

	/**
	 * 原稿供給方法の設定取得
	 * @return 原稿供給方法の設定
	 */
	public ScanSides getScanSides()
	{
		// Builds the key and, as a side effect, updates scanSides and scanSidesName. TOP_FEED,
		// two-sided and UD give "TOP_FEED_TWO_SIDED_UD". If LRorUD is unset, or the combination is
		// not listed, the previous scanSides is returned unchanged.
		String strTmp = FeedDirection + OneOrTwoSide;
		if(OneOrTwoSide.equals("_TWO_SIDED_"))
		{
			Object LRS = null;
			if((LRS = find(LRorUD,scanLRorUDValuePairTbl)) != null)
			{
				strTmp = strTmp + ((String)LRS).toUpperCase();
			}
		}
		setScanSides(strTmp);
		return scanSides;
	}

	/**
	 * 原稿供給方法(設定名)の設定
	 * 
	 * @param value 原稿供給方法名
	 */
	protected void setScanSides(String value)
	{
		Object value_sides = null;
		// Protected, so callers outside the package and its subclasses pass through getScanSides,
		// which builds the key from the three feed fields.
		if((value_sides = find(value,scanSidesValuePairTbl)) != null)
		{
			scanSidesName = value.toUpperCase();
			scanSides = (ScanSides)value_sides;
		}
	}

	/**
	 *  PDFファイル形式の設定
	 *  
	 *  @param name PDFファイル形式名
	 */
	public void setScanPdfCompressibility(String name){
		Object object = null;
		// Works only on HCPDF devices. Elsewhere the table is null and the name is ignored. Even
		// when set, pdfComp is sent only while the flavor is HCPDF.
		if( (object = find(name,pdfCompValuePairTbl)) != null ){
			pdfCompName = name.toUpperCase();
			pdfComp = (ScanPdfCompressibility)object;
		}
	}

	/**
	 *  PDFファイル形式の取得
	 */
	public String getScanPdfCompressibilityName(){
		return pdfCompName;
	}

	/** 確認動作の設定 : ScanThumbnail対応機種の場合に有効となる項目
	 *  
	 * @param name 確認動作名
	 */
	public void setScanReqConfirm(String name){
		Object object = null;
		// On devices without thumbnail support the table is null, so reqConfirmName and reqConfirm
		// keep their defaults.
		if( (object = find(name,recComfirmValuePairTbl)) != null){
			reqConfirmName = name.toUpperCase();
			reqConfirm = (ScanReqConfirm)object;
		}
	}

	/** 確認動作名の取得 : ScanThumbnail対応機種の場合に有効となる項目
	 */
	public String getScanReqConfirm(){
		return reqConfirmName;
	}


	/** 
	 * スキャン属性の取得
	 */
	public HashScanRequestAttributeSet getScanRequestAttribute() {
		// Creates a new set on every call, replacing the one clear() would empty. The result
		// reflects the state at call time, and getScanSides also updates scanSides.
		scanAttr =new HashScanRequestAttributeSet();
		
		/* 原稿種類 */		
		if(scanOrgType != null){
			// GRAYSCALE_TYPE leaves scanOrgType null, so no original-type attribute is sent for
			// it.
			scanAttr.add(scanOrgType);}

		/* 解像度 */
		scanAttr.add(getScanResolution());

		/* 濃度 */
		scanAttr.add(scanImageDensity);

		/* 原稿供給方法 */
		scanAttr.add(scanSourceMode);

		/* 片面 or 両面 */
		scanAttr.add(getScanSides());

        /* 圧縮形式 */
		scanAttr.add(scanCompression);

        /* ピクセルタイプ*/
		scanAttr.add(scanPixelDepth);

        /* 画像色形式*/
		scanAttr.add(scanChromaticity);
		
		/* 用紙サイズ */
		if(scanMediaSize!=null){
			scanAttr.add(scanMediaSize);
		}
		
		/* 混載サイズ設定 */
		scanAttr.add(orgSizeMix);

		// 文字判定文字を強調/文字を強調しない
		scanAttr.add(scanImageAds);

	   if(syncMode != null){
			scanAttr.add(syncMode);
	   }

		if (jpegComp != null) {
			/* 圧縮率/JPEG */
			scanAttr.add(jpegComp);
		}
		// HCPDFのとき　圧縮形式：PDF/HCを指定
		if (HCPDF_SDF != null && HCPDF_SDF.equals(scanDocFlavor)) {
			scanAttr.add((Attribute)pdfComp);
		}
		if(reqConfirm != null){
			// The confirm attribute is omitted for OCR PDF jobs even when it was set.
			if (!isSearchablePdf()) {
				scanAttr.add((Attribute)reqConfirm);
			}

		}
		
		// OCR属性
		if (null != searchablePdfLanguage) {
			// Blank-detect settings are sent only alongside a language. A blank-detect level set
			// without a language is not sent.
			scanAttr.add(searchablePdfLanguage);
			if (null != searchablePdfBlankDetect) {
				scanAttr.add(searchablePdfBlankDetect);
			}
			// LEVEL設定はBlank Detect SETのときのみ設定可能
			if (null != searchablePdfBlankDetectLevel && SearchablePdfBlankDetect.BLANK_DETECT_SET.equals(searchablePdfBlankDetect)) {
				scanAttr.add(searchablePdfBlankDetectLevel);
			}
		}
		
		if (null != pdfCreater) {
			scanAttr.add(pdfCreater);
		}
		
		if (null != pdfProducer) {
			scanAttr.add(pdfProducer);
		}
		
		return scanAttr;
	}
	
	public boolean isCorrectMode(){
		// Only a stored flag; getScanRequestAttribute does not read it.
		return correctMode;
	}
	
	public void setCorrectMode(boolean bool){
		correctMode = bool;
	}
	

	/** 
	 * スキャン設定値のクローン生成（自クラスのコピーコンストラクタを呼び出す）
	 */
	public Object clone() {
		// Goes through the copy constructor rather than Object.clone, so the result is a plain
		// ScanData with tables rebuilt from the current AppConfig, even when it is called on a
		// subclass.
		return new ScanData(this);
	}

	protected Object find(String key, Pair[] pair){
		// A null key or a null table, as for the OCR, HCPDF and thumbnail tables on devices
		// without them, returns null. Callers treat that as no match.
		if (key == null || pair == null) return null;

		for (int i=0; i<pair.length; i++) {
			// 大文字にしてから比較する
			if (((String)pair[i].getFirst()).toUpperCase().equals(key.toUpperCase())) {
				return pair[i].getSecond(); 
			}
		}
		return null;
	}

	public void dump_param()
	{
		// Logs the stored names and ints, not the attribute objects. dump below logs the
		// attributes themselves.
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanOrgTypeName = ["+scanOrgTypeName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]crossFeedResolution = ["+crossFeedResolution+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]feedResolution = ["+feedResolution+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]crossFeedResolutionName = ["+crossFeedResolutionName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]feedResolutionName = ["+feedResolutionName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]resolutionUnit = ["+resolutionUnit+"]");	
		ApLogStream.getInstance().println("[SDK_F_SCAN_]resolutionUnitName = ["+resolutionUnitName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanImageDensityName = ["+scanImageDensityName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanMediaSizeName = ["+scanMediaSizeName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanSourceModeName = ["+scanSourceModeName+"]");

		ApLogStream.getInstance().println("[SDK_F_SCAN_]OneOrTwoSide = ["+OneOrTwoSide+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]LeftOrTop = ["+FeedDirection+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]LRorUD = ["+LRorUD+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanSidesName = ["+scanSidesName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanPixelDepthName = ["+scanPixelDepthName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanDocFlavorName = ["+scanDocFlavorName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanChromaticityName = ["+scanChromaticityName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanCompressionName = ["+scanCompressionName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]scanImageAdsName = ["+scanImageAdsName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]pdfCompName = ["+pdfCompName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]reqConfirmName = ["+reqConfirmName+"]");

		ApLogStream.getInstance().println("[SDK_F_SCAN_]fileFormatName = ["+fileFormatName+"]");

		ApLogStream.getInstance().println("[SDK_F_SCAN_]pdfCreaterName = ["+pdfCreaterName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]pdfProducerName = ["+pdfProducerName+"]");

		ApLogStream.getInstance().println("[SDK_F_SCAN_]searchablePdfLanguageName = ["+searchablePdfLanguageName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]searchablePdfBlankDetectName = ["+searchablePdfBlankDetectName+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_]searchablePdfBlankDetectLevelName = ["+searchablePdfBlankDetectLevelName+"]");
	}
	
	public void dump()
	{
		String strScanDocFlavor = null;
		if(scanDocFlavor != null)
		{
			// Attributes are mapped back to names by identity. Any Throwable raised while these
			// constants are read is logged as UNKNOWN.
			try {
			if(scanDocFlavor == ScanDocFlavor.OUTPUT_FILES.TIFF) 
			{
				strScanDocFlavor = "TIFF";
			}else if(scanDocFlavor == ScanDocFlavor.OUTPUT_FILES.JPEG) 
			{
				strScanDocFlavor = "JPEG";
			}else if(scanDocFlavor == ScanDocFlavor.OUTPUT_FILES.ACS) 
			{
				strScanDocFlavor = "ACS";
			}else if(scanDocFlavor == ScanDocFlavor.OUTPUT_FILES.PDF)	{
				strScanDocFlavor = "PDF";
			}else if(scanDocFlavor == ScanDocFlavor.OUTPUT_FILES.PDF_A)	{
				strScanDocFlavor = "PDF_A";
			}else if(scanDocFlavor == ScanDocFlavor.OUTPUT_FILES.HCPDF)	{
				strScanDocFlavor = "HCPDF";
			}else{
				strScanDocFlavor = "UNKNOWN";
			}
			} catch (Throwable t) {
				strScanDocFlavor = "UNKNOWN";
			}
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanDocFlavor = ["+strScanDocFlavor+"]");

		String strScanOrgType = null;
		if(scanOrgType != null)
		{
			if(scanOrgType == ScanOrgType.MIXED_TYPE) 
			{
				strScanOrgType = "MIXED_TYPE";
			}else if(scanOrgType == ScanOrgType.OCR_TYPE)
			{
				strScanOrgType = "OCR_TYPE";
			}else if(scanOrgType == ScanOrgType.PHOTO_TYPE)
			{
				strScanOrgType = "PHOTO_TYPE";
			}else if(scanOrgType == ScanOrgType.TEXT_TYPE)
			{
				strScanOrgType = "TEXT_TYPE";
			}else{
				strScanOrgType = "UNKOWN_TYPE";
			}
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanOrgType = ["+strScanOrgType+"]");

		String strScanResolution = null;
		strScanResolution = "crossFeedResolution = ["+crossFeedResolution+"]"+" feedResolution = ["+feedResolution+"]"+" resolutionUnit = ["+resolutionUnit+"]";
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanResolution = ["+strScanResolution+"]");
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanImageDensity = ["+scanImageDensity+"]");

		String strScanSourceMode = null;
		if(scanSourceMode == ScanSourceMode.ADF_MODE) {
			strScanSourceMode = "ADF_MODE";
		}else if(scanSourceMode == ScanSourceMode.MANUAL_MODE){ 
			strScanSourceMode = "MANUAL_MODE";
		}else if(scanSourceMode == ScanSourceMode.SADF_MODE){ 
			strScanSourceMode = "SADF_MODE";
		}else{
			strScanSourceMode = "UNKOWN_TYPE";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanSourceMode = ["+strScanSourceMode+"]");

		String strScanSides = null;
		if(scanSides == ScanSides.LEFT_FEED_ONE_SIDED) {
			strScanSides = "LEFT_FEED_ONE_SIDED";	
		}else if(scanSides == ScanSides.TOP_FEED_ONE_SIDED) {
			strScanSides = "TOP_FEED_ONE_SIDED";
		}else if(scanSides == ScanSides.LEFT_FEED_TWO_SIDED_LR) {
			strScanSides = "LEFT_FEED_TWO_SIDED_LR";	
		}else if(scanSides == ScanSides.TOP_FEED_TWO_SIDED_LR) {
			strScanSides = "TOP_FEED_TWO_SIDED_LR";
		}else if(scanSides == ScanSides.LEFT_FEED_TWO_SIDED_UD) {
			strScanSides = "LEFT_FEED_TWO_SIDED_UD";
		}else if(scanSides == ScanSides.TOP_FEED_TWO_SIDED_UD) {
			strScanSides = "TOP_FEED_TWO_SIDED_UD";
		}else if(scanSides == ScanSides.RIGHT_FEED_ONE_SIDED) {
			strScanSides = "RIGHT_FEED_ONE_SIDED";
		}else if(scanSides == ScanSides.BOTTOM_FEED_ONE_SIDED) {
			strScanSides = "BOTTOM_FEED_ONE_SIDED";
		}else{
			strScanSides = "UNKOWN_TYPE";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanSides = ["+strScanSides+"]");

		String strScanCompression = null;
		if(scanCompression == ScanCompression.JPEG) 
		{
			strScanCompression = "JPEG";	
		}else if(scanCompression == ScanCompression.JPG) 
		{
			// JPG is logged as JPEG, so the log cannot tell the two constants apart.
			strScanCompression = "JPEG";
		}else if(scanCompression == ScanCompression.MH) 
		{
			strScanCompression = "MH";
		}else if(scanCompression == ScanCompression.MR) 
		{
			strScanCompression = "MR";
		}else if(scanCompression == ScanCompression.MMR) 
		{
			strScanCompression = "MMR";
		}else if(scanCompression == ScanCompression.NON) 
		{
			strScanCompression = "NON";
		}else if(scanCompression == ScanCompression.RICOH_ORIGINAL) 
		{
			strScanCompression = "RICOH_ORIGINAL";
		}else if(scanCompression == HCPDF_SC) 
		{
			strScanCompression = "HCPDF";
		}else {
			try {
			// JBIG2 is compared inside its own try block, so any Throwable from this comparison
			// becomes UNKNOWN_TYPE.
			if(scanCompression == ScanCompression.JBIG2) 
			{
				strScanCompression = "JBIG2";
			}else{
				strScanCompression = "UNKNOWN_TYPE";
			}
			} catch (Throwable t) {
				strScanCompression = "UNKNOWN_TYPE";
			}
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanCompression = ["+strScanCompression+"]");

		String strScanPixelDepth = null;
		if(scanPixelDepth == ScanPixelDepth.DEPTH_BITS_1) {
			strScanPixelDepth = "DEPTH_BITS_1";
		}else if(scanPixelDepth == ScanPixelDepth.DEPTH_BITS_8){ 
			strScanPixelDepth = "DEPTH_BITS_8";
		}else{
			strScanPixelDepth = "UNKOWN_TYPE";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanPixelDepth = ["+strScanPixelDepth+"]");

		String strScanChromaticity = null;
		// There is no ACS branch here, so an ACS colour mode is logged as UNKOWN_TYPE.
		if(scanChromaticity == ScanChromaticity.COLOR) {
			strScanChromaticity = "COLOR";
		}else if(scanChromaticity == ScanChromaticity.MONOCHROME){ 
			strScanChromaticity = "MONOCHROME";
		}else{
			strScanChromaticity = "UNKOWN_TYPE";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanChromaticity = ["+strScanChromaticity+"]");

		String strScanImageAds = null;
		if(scanImageAds == ScanImageAds.ADS_RESET) {
			strScanImageAds = "ADS_RESET";
		}else if(scanImageAds == ScanImageAds.ADS_SET){ 
			strScanImageAds = "ADS_SET";
		}else{
			strScanImageAds = "UNKOWN_TYPE";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanImageAds = ["+strScanImageAds+"]");


		String strMediaSize = null;
		if(scanMediaSize!=null){
			strMediaSize =scanMediaSize.getName();
		}else{
			// A null size is logged as AUTO even when SIZE_MIX or SYNC_MODE was the chosen name.
			strMediaSize="AUTO";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanMediaSize = ["+strMediaSize+"]");

		String strReqConfirm = null;
		if(reqConfirm == PAUSE_ON_SRC){
			strReqConfirm = "PAUSE_ON";
		}else{
			strReqConfirm = "PAUSE_OFF";
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:ScanReqConfirm = ["+strReqConfirm+"]");
		String strSearchablePdfLanguage = null;
		if (searchablePdfLanguage != null) {
			try {
			if (searchablePdfLanguage == SearchablePdfLanguage.DA) {
				strSearchablePdfLanguage = "DA";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.DE) {
				strSearchablePdfLanguage = "DE";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.EN) {
				strSearchablePdfLanguage = "EN";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.ES) {
				strSearchablePdfLanguage = "ES";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.FI) {
				strSearchablePdfLanguage = "FI";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.FR) {
				strSearchablePdfLanguage = "FR";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.HU) {
				strSearchablePdfLanguage = "HU";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.IT) {
				strSearchablePdfLanguage = "IT";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.JA) {
				strSearchablePdfLanguage = "JA";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.NL) {
				strSearchablePdfLanguage = "NL";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.NO) {
				strSearchablePdfLanguage = "NO";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.PL) {
				strSearchablePdfLanguage = "PL";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.PT) {
				strSearchablePdfLanguage = "PT";
			} else if (searchablePdfLanguage == SearchablePdfLanguage.SV) {
				strSearchablePdfLanguage = "SV";
			} else {
				strSearchablePdfLanguage = "UNKNOWN_LANGUAGE";
			}
			} catch (Throwable t) {
				strSearchablePdfLanguage = "UNKNOWN_LANGUAGE";
			}
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:searchablePdfLanguage = ["+strSearchablePdfLanguage+"]");
		
		String strSearchablePdfBlankDetect = null;
		if (searchablePdfBlankDetect != null) {
			try {
			if (searchablePdfBlankDetect == SearchablePdfBlankDetect.BLANK_DETECT_SET) {
				strSearchablePdfBlankDetect = "BLANK_DETECT_SET";
			} else if (searchablePdfBlankDetect == SearchablePdfBlankDetect.BLANK_DETECT_RESET) {
				strSearchablePdfBlankDetect = "BLANK_DETECT_RESET";
			} else {
				strSearchablePdfBlankDetect = "UNKNOWN";
			}
			} catch (Throwable t) {
				strSearchablePdfBlankDetect = "UNKNOWN";
			}
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:searchablePdfBlankDetect = ["+strSearchablePdfBlankDetect+"]");
		
		String strSearchablePdfBlankDetectLevel = null;
		if (searchablePdfBlankDetectLevel != null) {
			try {
			if (searchablePdfBlankDetectLevel == SearchablePdfBlankDetectLevel.LEVEL1) {
				strSearchablePdfBlankDetectLevel = "LEVEL1";
			} else if (searchablePdfBlankDetectLevel == SearchablePdfBlankDetectLevel.LEVEL2) {
				strSearchablePdfBlankDetectLevel = "LEVEL2";
			} else if (searchablePdfBlankDetectLevel == SearchablePdfBlankDetectLevel.LEVEL3) {
				strSearchablePdfBlankDetectLevel = "LEVEL3";
			} else if (searchablePdfBlankDetectLevel == SearchablePdfBlankDetectLevel.LEVEL4) {
				strSearchablePdfBlankDetectLevel = "LEVEL4";
			} else if (searchablePdfBlankDetectLevel == SearchablePdfBlankDetectLevel.LEVEL5) {
				strSearchablePdfBlankDetectLevel = "LEVEL5";
			} else if (searchablePdfBlankDetectLevel == SearchablePdfBlankDetectLevel.MACHINE_SETTING) {
				strSearchablePdfBlankDetectLevel = "MACHINE_SETTING";
			} else {
				strSearchablePdfBlankDetectLevel = "UNKNOWN";
			}
			} catch (Throwable t) {
				strSearchablePdfBlankDetectLevel = "UNKNOWN";
			}
		}
		ApLogStream.getInstance().println("[SDK_F_SCAN_][ScanParameter]:searchablePdfBlankDetectLevel = ["+strSearchablePdfBlankDetectLevel+"]");
	}
	
	/**
	 * 同期スキャンが有効か
	 * @return true :有効　false:無効
	 */
	public boolean isSyncMode() {
		// True after SYNC_MODE is chosen. A later SIZE_MIX keeps it; any other size name clears
		// it.
		boolean syncscan = false;
		if(syncMode != null){
			syncscan = true;
		}
		
		return syncscan;
	}
}
