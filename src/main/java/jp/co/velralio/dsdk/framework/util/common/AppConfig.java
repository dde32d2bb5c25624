/*
 * Gathers device model and scan capability settings into static fields, filled by the constructor
 * that getInstance runs on its first call, so the static getters return only field defaults until
 * then. The constructor reads color, function, maximum scan size, panel and locale from system
 * properties, then loads a per-model file named from the model-code prefix plus _scan and copies
 * its boolean keys into the scan flags. If no file is loaded the defaults stay; if a required key
 * is missing or empty, a fixed fallback set is used. Version checks such as isSupportedAcs and
 * enabledRotationCorrect read the DSDK version property anew on each call.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.function.scan.ScanDocFlavor;
import jp.co.velralio.dsdk.function.scan.ScanServiceLookup;

import org.apache.commons.lang.StringUtils;

public class AppConfig {

	private static AppConfig instance = null;

	// for ModelInfo
	private static String COLOR_KEY = "dsdk.function.scan.color";
	private static String MFP_KEY = "dsdk.function";
	private static String MAX_SCAN_KEY = "dsdk.function.scan.maxsize";

	/**
	 * True unless the color property is BW or TC; set by the constructor.
	 */
	private static boolean TargetColor = false;
	private static String ColorModel = null;
	private static boolean TargetMFP = true;
	/**
	 * The A3 default is replaced in the constructor by the raw property value, which is null when
	 * the property is absent.
	 */
	private static String MaxScanMediaSize = "A3";

	public static final String LOCALE_JAPANESE = "ja";
	public static final String LOCALE_ENGLISH = "en";

	/**
	 * Stays Japanese unless the default locale is US English.
	 */
	private static String localeLanguage = LOCALE_JAPANESE;

	// for PanelInfo
	private static String PANEL_SIZE_KEY = "dsdk.panel.panelsize";

	private static String PanelSize = "";

	private static final String HVGA_PANEL = "";
	private static final String WVGA_PANEL = "WVGA";
	private static final String SVGA_PANEL = "SVGA";

	/**
	 * Each scan flag below has a field default that settingValue overwrites from the model's
	 * properties file; the fallback in its catch block can differ, e.g. 150 dpi defaults to true
	 * here but falls back to false.
	 */
	private static String SCAN_RESOLUTION_100DPI_KEY = "framework.function.scan.reso.100dpi";
	private static boolean ScanResolution100dpi = true;
	private static String SCAN_RESOLUTION_150DPI_KEY = "framework.function.scan.reso.150dpi";
	private static boolean ScanResolution150dpi = true;
	private static String SCAN_RESOLUTION_200DPI_KEY = "framework.function.scan.reso.200dpi";
	private static boolean ScanResolution200dpi = true;
	private static String SCAN_RESOLUTION_300DPI_KEY = "framework.function.scan.reso.300dpi";
	private static boolean ScanResolution300dpi = true;
	private static String SCAN_RESOLUTION_400DPI_KEY = "framework.function.scan.reso.400dpi";
	private static boolean ScanResolution400dpi = true;
	private static String SCAN_RESOLUTION_600DPI_KEY = "framework.function.scan.reso.600dpi";
	private static boolean ScanResolution600dpi = true;

	private static String SCAN_SIDES_LEFT_KEY = "framework.function.scan.sides.leftfeed";
	private static boolean ScanSidesLeftFeed = true;
	private static String SCAN_SIDES_RIGHT_KEY = "framework.function.scan.sides.rightfeed";
	private static boolean ScanSidesRightFeed = false;
	private static String SCAN_SIDES_TOP_KEY = "framework.function.scan.sides.topfeed";
	private static boolean ScanSidesTopFeed = true;
	private static String SCAN_SIDES_BOTTOM_KEY = "framework.function.scan.sides.bottomfeed";
	private static boolean ScanSidesBottomFeed = false;
	private static String SCAN_SIDES_DUPLEX_KEY = "framework.function.scan.sides.duplex";
	private static boolean ScanSidesDuplex = true;

	private static String SCAN_COMP_TIFF_KEY = "framework.function.scan.comp.tiff";
	private static boolean ScanCompTiff = true;
	private static String SCAN_COMP_JPEG_KEY = "framework.function.scan.comp.jpeg";
	private static boolean ScanCompJpeg = true;
	private static String SCAN_COMP_PDF_KEY = "framework.function.scan.comp.pdf";
	private static boolean ScanCompPdf = true;

	private static String SCAN_MIXEDSIZES_KEY = "framework.function.scan.mixedsizes";
	private static String SCAN_AUTOSIZES_KEY = "framework.function.scan.autosize";
	private static boolean ScanMixedSizes = true;
	private static boolean ScanAutoSizes = true;

	private static String SCAN_SOURCEMODE_BATCH_KEY = "framework.function.scan.sourcemode.batch";
	private static boolean ScanSourceModeBatch = true;
	private static String SCAN_SOURCEMODE_SADF_KEY = "framework.function.scan.sourcemode.sadf";
	private static boolean ScanSourceModeSadf = true;
	private static String SCAN_SOURCEMODE_ORGWAIT_KEY = "framework.function.scan.sourcemode.orgwait";
	private static boolean ScanSourceModeOrgWait = false;
	private static String SCAN_SYNCMODE_KEY = "framework.function.scan.syncmode";
	private static boolean ScanSyncMode = false;

	private static boolean ScanSourceModeManual = true;

	private static String SCAN_SOURCEMODE_MANUAL_KEY = "framework.function.scan.sourcemode.manual";

	private static String SCAN_THUMBNAIL_KEY = "framework.function.scan.thumbnail";

	/**
	 * Stays null when no model code is available, which makes settingValue keep the field
	 * defaults.
	 */
	private static Properties properties = null;

	private static String FILE_SUFFIX = "_scan";

	private static String SCAN_COMP_HCPDF_KEY = "framework.function.scan.comp.hcpdf";
	private static boolean ScanCompHcPdf = false;
	private static boolean ScanThumbnail = false;

	private static String PANEL_TYPE_KEY = "dsdk.panel.paneltype";

	/**
	 * Panel names returned by getDisplaySize(int); PANEL_WVGA and PANEL_SVGA reuse the constants
	 * that isWVGAModel and isSVGAModel compare with.
	 */
	private static final String PANEL_WVGA = WVGA_PANEL;
	private static final String PANEL_SVGA = SVGA_PANEL;
	private static final String PANEL_4LINE = "4LINE";
	private static final String PANEL_UWVGA = "uWVGA";
	private static final String PANEL_2LINE = "2LINE";
	private static final String PANEL_UNKNOWN = "unknown";

	private static final String DEVICE_PROP_DSDK_VERSION = "dsdk.dsdk.version";

	/**
	 * Lowest DSDK major version for which isSupportedAcs asks the scan service at all.
	 */
	private static final int ACS_SUPPORTED_VERSION = 7;

	/**
	 * Lazily creates the single instance; its constructor is what fills the static fields read by
	 * the static getters.
	 */
	public static AppConfig getInstance() {

		if (instance == null) {
			instance = new AppConfig();
		}

		return instance;
	}

	protected AppConfig() {

		ColorModel = System.getProperty(COLOR_KEY);
		// The color and function properties must be present, since equals on a null value throws
		// NullPointerException and construction fails. For example FC gives TargetColor true,
		// while BW or TC give false.
		TargetColor = !ColorModel.equals("BW") && !ColorModel.equals("TC");
		// True only for the exact text MFP.
		TargetMFP = System.getProperty(MFP_KEY).equals("MFP");

		MaxScanMediaSize = System.getProperty(MAX_SCAN_KEY);

		// local language
		initLocalelanguage();

		// for Panel
		PanelSize = getDisplaySize();

		// Runs last, loading and applying the per-model scan properties over the field defaults.
		settingProperties();
	}

	/**
	 * Prefers the numeric panel type property, mapped by getDisplaySize(int), and uses the
	 * free-text panel size property only when the type is absent. A type that is not an integer
	 * makes Integer.parseInt throw NumberFormatException. Example: type 3 gives SVGA.
	 */
	private static String getDisplaySize() {

		String PanelSize = "";

		String type = System.getProperty(PANEL_TYPE_KEY);
		if (type == null) {
			PanelSize = System.getProperty(PANEL_SIZE_KEY);
		} else {
			PanelSize = getDisplaySize(Integer.parseInt(type));
		}

		return PanelSize;
	}

	/**
	 * Maps 1 to WVGA, 2 to uWVGA, 3 to SVGA, 4 to 4LINE and 5 to 2LINE; 0 and every other value
	 * give unknown and print a console notice.
	 */
	private static String getDisplaySize(int type) {

		String PanelSize = "";

		if (type == 1) {
			PanelSize = PANEL_WVGA;
		} else if (type == 2) {
			PanelSize = PANEL_UWVGA;
		} else if (type == 3) {
			PanelSize = PANEL_SVGA;
		} else if (type == 4) {
			PanelSize = PANEL_4LINE;
		} else if (type == 5) {
			PanelSize = PANEL_2LINE;
		} else if (type == 0) {
			PanelSize = PANEL_UNKNOWN;
			System.out.println("[XG-SD] PanelSize is unknown.");
		} else {
			PanelSize = PANEL_UNKNOWN;
			System.out.println("[XG-SD] PanelSize is unknown.");
		}

		return PanelSize;
	}

	private void initLocalelanguage() {

		Locale locale = Locale.getDefault();
		// Both country and language must match Locale.US, so en_GB keeps Japanese.
		if (Locale.US.getCountry().equalsIgnoreCase(locale.getCountry())
				&& Locale.US.getLanguage().equalsIgnoreCase(locale.getLanguage())) {
			localeLanguage = LOCALE_ENGLISH;
		}
	}

	public static String getLocalelanguage() {

		return localeLanguage;
	}

	public static boolean isColorModel() {

		return TargetColor;
	}

	public static boolean isMFPModel() {

		return TargetMFP;
	}

	public static String getMaxScanMediaSize() {

		return MaxScanMediaSize;
	}

	/**
	 * Returns the local host address as raw bytes, or null when the host cannot be resolved.
	 */
	public static byte[] getIPAddress() {

		try {
			return InetAddress.getLocalHost().getAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Returns the textual local host address passed through StringUtility.paddingIPaddress, or an
	 * empty string when resolution fails.
	 */
	public static String getHostAddress() {

		try {
			return StringUtility.paddingIPaddress(InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException e) {
			return "";
		}
	}

	/**
	 * Each panel check upper-cases PanelSize first, so wvga also matches WVGA_PANEL, while uWVGA
	 * becomes UWVGA and does not match WVGA_PANEL. A null PanelSize, left when neither panel
	 * property is set, makes toUpperCase throw NullPointerException.
	 */
	public static boolean isHVGAModel() {

		return PanelSize.toUpperCase().equals(HVGA_PANEL);
	}

	public static boolean isWVGAModel() {

		return PanelSize.toUpperCase().equals(WVGA_PANEL);
	}

	public static boolean isSVGAModel() {

		return PanelSize.toUpperCase().equals(SVGA_PANEL);
	}

	public static boolean isColorPanelModel() {

		// Read from the system property on every call; only LC_COLOR in any letter case counts,
		// and an absent property gives false.
		String colorMode = System.getProperty("dsdk.model.colormode");
		if ("LC_COLOR".equalsIgnoreCase(colorMode)) {
			return true;
		}

		return false;
	}

	public static boolean isMonoPanelModel() {

		// Exact negation of isColorPanelModel, so an absent color-mode property reports mono.
		if (isColorPanelModel()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The scan getters below return the static flags as left by settingValue, or the field
	 * defaults if getInstance has not run.
	 */
	public static boolean isScanResolution100dpi() {

		return ScanResolution100dpi;
	}

	public static boolean isScanResolution150dpi() {

		return ScanResolution150dpi;
	}

	public static boolean isScanResolution200dpi() {

		return ScanResolution200dpi;
	}

	public static boolean isScanResolution300dpi() {

		return ScanResolution300dpi;
	}

	public static boolean isScanResolution400dpi() {

		return ScanResolution400dpi;
	}

	public static boolean isScanResolution600dpi() {

		return ScanResolution600dpi;
	}

	public static boolean isScanSidesLeftFeed() {

		return ScanSidesLeftFeed;
	}

	public static boolean isScanSidesRightFeed() {

		return ScanSidesRightFeed;
	}

	public static boolean isScanSidesTopFeed() {

		return ScanSidesTopFeed;
	}

	public static boolean isScanSidesBottomFeed() {

		return ScanSidesBottomFeed;
	}

	public static boolean isScanSidesDuplex() {

		return ScanSidesDuplex;
	}

	public static boolean isScanCompTiff() {

		return ScanCompTiff;
	}

	public static boolean isScanCompJpeg() {

		return ScanCompJpeg;
	}

	public static boolean isScanCompPdf() {

		return ScanCompPdf;
	}

	public static boolean isScanCompHcPdf() {

		return ScanCompHcPdf;
	}

	public static boolean isScanMixedSizes() {

		return ScanMixedSizes;
	}

	public static boolean isScanAutoSizes() {

		return ScanAutoSizes;
	}

	public static boolean isScanSourceModeBatch() {

		return ScanSourceModeBatch;
	}

	public static boolean isScanSourceModeSadf() {

		return ScanSourceModeSadf;
	}

	public static boolean isScanSourceModeOrgWait() {

		return ScanSourceModeOrgWait;
	}

	public static boolean isScanSyncMode() {

		return ScanSyncMode;
	}

	public static boolean isScanSourceModeManual() {

		return ScanSourceModeManual;
	}

	private void settingProperties() {

		// Loading must come first because settingValue reads the static properties field that
		// loadProperties sets.
		loadProperties();
		settingValue();
	}

	private static void loadProperties() {

		// A null or empty model code leaves properties null, so no file is read and the defaults
		// stay.
		String modelCode = ModelCodeInfo.getPrefixModelCode();
		if (modelCode == null || modelCode.length() == 0) {
			return;
		}

		// The resource name is the model-code prefix followed by _scan; if this yields null,
		// settingValue keeps the defaults.
		properties = PropertiesLoader.loadProperties(modelCode + FILE_SUFFIX);
	}

	private void settingValue() {

		// No file was loaded, so every scan flag keeps its field default.
		if (properties == null) {
			return;
		}

		try {
			// Keys read with the two-argument form are required: the first missing or empty one
			// throws and jumps to the catch, which overwrites every flag including those already
			// read.
			ScanResolution100dpi = getBooleanProperties(properties, SCAN_RESOLUTION_100DPI_KEY);
			ScanResolution150dpi = getBooleanProperties(properties, SCAN_RESOLUTION_150DPI_KEY);
			ScanResolution200dpi = getBooleanProperties(properties, SCAN_RESOLUTION_200DPI_KEY);
			ScanResolution300dpi = getBooleanProperties(properties, SCAN_RESOLUTION_300DPI_KEY);
			ScanResolution400dpi = getBooleanProperties(properties, SCAN_RESOLUTION_400DPI_KEY);
			ScanResolution600dpi = getBooleanProperties(properties, SCAN_RESOLUTION_600DPI_KEY);

			ScanSidesLeftFeed = getBooleanProperties(properties, SCAN_SIDES_LEFT_KEY);
			ScanSidesRightFeed = getBooleanProperties(properties, SCAN_SIDES_RIGHT_KEY);
			ScanSidesTopFeed = getBooleanProperties(properties, SCAN_SIDES_TOP_KEY);
			ScanSidesBottomFeed = getBooleanProperties(properties, SCAN_SIDES_BOTTOM_KEY);
			ScanSidesDuplex = getBooleanProperties(properties, SCAN_SIDES_DUPLEX_KEY);

			ScanCompTiff = getBooleanProperties(properties, SCAN_COMP_TIFF_KEY);
			ScanCompJpeg = getBooleanProperties(properties, SCAN_COMP_JPEG_KEY);
			ScanCompPdf = getBooleanProperties(properties, SCAN_COMP_PDF_KEY);

			ScanMixedSizes = getBooleanProperties(properties, SCAN_MIXEDSIZES_KEY);
			ScanAutoSizes = getBooleanProperties(properties, SCAN_AUTOSIZES_KEY);

			ScanSourceModeBatch = getBooleanProperties(properties, SCAN_SOURCEMODE_BATCH_KEY);
			ScanSourceModeSadf = getBooleanProperties(properties, SCAN_SOURCEMODE_SADF_KEY);
			ScanSourceModeOrgWait = getBooleanProperties(properties, SCAN_SOURCEMODE_ORGWAIT_KEY);
			ScanSyncMode = getBooleanProperties(properties, SCAN_SYNCMODE_KEY);
			ScanSourceModeManual = getBooleanProperties(properties, SCAN_SOURCEMODE_MANUAL_KEY);

			// Optional key, false when absent; the catch below does not reset it, so a failure
			// earlier leaves the field default false.
			ScanCompHcPdf = getBooleanProperties(properties, SCAN_COMP_HCPDF_KEY, false);

			// The thumbnail key defaults to true, and even then thumbnails are enabled only when
			// supportThumbnail accepts the VAS version.
			if (getBooleanProperties(properties, SCAN_THUMBNAIL_KEY, true)) {
				ScanThumbnail = supportThumbnail();
			} else {
				ScanThumbnail = false;
			}

		} catch (Exception e) {
			// Fixed fallback used when a required key fails; 150 dpi is false here although its
			// field default is true.
			ScanResolution100dpi = true;
			ScanResolution150dpi = false;
			ScanResolution200dpi = true;
			ScanResolution300dpi = true;
			ScanResolution400dpi = true;
			ScanResolution600dpi = true;

			ScanSidesLeftFeed = true;
			ScanSidesRightFeed = false;
			ScanSidesTopFeed = true;
			ScanSidesBottomFeed = false;
			ScanSidesDuplex = true;

			ScanCompTiff = true;
			ScanCompJpeg = true;
			ScanCompPdf = true;

			ScanMixedSizes = true;
			ScanAutoSizes = true;

			ScanSourceModeBatch = true;
			ScanSourceModeSadf = true;
			ScanSourceModeOrgWait = false;
			ScanSyncMode = false;
			ScanSourceModeManual = true;

			// supportThumbnail catches only some exception types itself, so any other is turned
			// into false here.
			try {
				ScanThumbnail = supportThumbnail();
			} catch (Exception e2) {
				ScanThumbnail = false;
			}
		}
	}

	/**
	 * Turns the missing-or-empty exception of the two-argument form into the given default.
	 */
	private boolean getBooleanProperties(Properties properties, String key, boolean defalutValue) {
		try {
			return getBooleanProperties(properties, key);
		} catch (Exception e) {
			return defalutValue;
		}
	}

	/**
	 * Reads the dsdk.vas.version property: 8.0 or higher is accepted outright, below 7.05 is
	 * rejected, and in between the text after the last dot must parse to 5 or more. For example
	 * 7.05 splits into 7 and 05, and 05 parses to 5, so it returns true; 7.04 is below 7.05 and
	 * returns false. An absent or non-numeric property returns false through the catch blocks.
	 */
	private boolean supportThumbnail() {

		float vasVer = 0.0f;
		float vasWaiverVer = 7.05f;
		String vasVerStr = "";

		try {
			vasVerStr = System.getProperty("dsdk.vas.version");

			System.out.println("*******************************************");
			// Prints the raw version text to standard output before parsing.
			System.out.println("vasVer" + vasVerStr);
			System.out.println("*******************************************");

			vasVer = Float.parseFloat(vasVerStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}

		if (vasVer >= 8.0f) {
			return true;
		} else {
			if (vasVer >= vasWaiverVer) {
				// A value without a dot has no sub-version to check and is rejected.
				int i = vasVerStr.indexOf(".");
				if (i == -1) {
					return false;
				} else {
					StringTokenizer st = new StringTokenizer(vasVerStr, ".");
					int vasVerStrTokensSize = st.countTokens();
					String[] vasVerStrTokens = new String[vasVerStrTokensSize];
					for (int cnt = 0; cnt < vasVerStrTokensSize; cnt++) {
						vasVerStrTokens[cnt] = st.nextToken();
					}

					float vasSubVerInt = 0.0f;
					try {
						// Only the last token is used, so for 7.10 it is 10, which passes.
						vasSubVerInt = Float.parseFloat(vasVerStrTokens[vasVerStrTokensSize - 1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return false;
					}

					if (vasSubVerInt >= 5.0f) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Instance accessors for the flags computed in settingValue.
	 */
	public boolean supportScanCompHcPDF() {

		return ScanCompHcPdf;
	}

	public boolean supportScanThumbnail() {

		return ScanThumbnail;
	}

	/**
	 * Throws a plain Exception when there is no Properties object or the key is missing or empty.
	 * Otherwise new Boolean accepts only true in any letter case, so text such as yes or 1 yields
	 * false rather than an error.
	 */
	private boolean getBooleanProperties(Properties properties, String key) throws Exception {
		if (properties == null) {
			throw new Exception();
		}

		String value = properties.getProperty(key);
		if (value == null || value.length() == 0) {
			throw new Exception();
		}

		return new Boolean(value).booleanValue();
	}

	/**
	 * ACS機能をサポートしているか否かを判定します。<br/>
	 * ACSをサポートしているDSDKバージョンであるかも判定し、<br/>
	 * バージョンが未サポートである場合はfalseを返します。<br/>
	 *
	 * @return true=サポートしている false=未サポートである
	 */
	public boolean isSupportedAcs() {

		// ACSがサポートされていないDSDKバージョンの場合、falseを返す。
		if (ACS_SUPPORTED_VERSION > getDsdkMajorVersion()) {
			return false;
		}

		// From ACS_SUPPORTED_VERSION on, the answer comes from the scan service looked up with
		// null arguments, asked whether ACS file output is a supported flavor.
		return ScanServiceLookup.lookupScanService(null, null).isDocFlavorSupported(ScanDocFlavor.OUTPUT_FILES.ACS);
	}

	/**
	 * PDFに関する機能をサポートしているか否かを判定します。<br/>
	 * PDFをサポートしているDSDKバージョンであるかも判定し、<br/>
	 * バージョンが未サポートである場合はfalseを返します。<br/>
	 *
	 * @return true=サポートしている false=未サポートである
	 */
	public boolean isSupportedPdf() {

		// PDFがサポートされていないDSDKバージョンの場合、falseを返す。
		if (getDsdkMajorVersion() < 10) {
			// Example: version 9.50 has major 9 and returns false here, while 10.01 reaches true.
			return false;
		}

		return true;
	}

	/**
	 * JBIG2に関する機能をサポートしているか否かを判定します。<br/>
	 * JBIG2をサポートしているDSDKバージョンであるかも判定し、<br/>
	 * バージョンが未サポートである場合はfalseを返します。<br/>
	 *
	 * @return true=サポートしている false=未サポートである
	 */
	public boolean isSupportedJBIG2() {

		// JBIG2がサポートされていないDSDKバージョンの場合、falseを返す。
		if (getDsdkMajorVersion() < 10) {
			// Same major-version threshold as isSupportedPdf.
			return false;
		}

		return true;
	}

	/**
	 * OCR機能をサポートしているか否かを判定します。<br/>
	 *
	 * @return true=サポートしている false=未サポートである
	 */
	public boolean isSupportedOcr() {

		String property = System.getProperty("dsdk.function.scan.searchablepdf.support");
		// Boolean.valueOf is true only for true in any letter case; an absent property gives
		// false.
		return Boolean.valueOf(property);
	}

	/**
	 * 高圧縮PDF機能をサポートしているか否かを判定します。<br/>
	 *
	 * @return true=サポートしている false=未サポートである
	 */
	public boolean isSupportedHCPdf() {

		// Major 7 and above ask the scan service, majors 4 to 6 use model and color properties,
		// and anything below 4 returns false. Example: 5.10 has major 5 and takes the
		// isSupportedHCPdfV4 path.
		int version = getDsdkMajorVersion();
		if (version >= 7) {
			return isSupportedHCPdfV7();
		} else if (version >= 4) {
			return isSupportedHCPdfV4();
		}

		return false;
	}

	private boolean isSupportedHCPdfV7() {

		// Asks the scan service whether high-compression PDF file output is a supported flavor.
		if (ScanServiceLookup.lookupScanService(null, null)
				.isDocFlavorSupported(ScanDocFlavor.OUTPUT_FILES.HCPDF)) {
			return true;
		}

		return false;
	}

	private boolean isSupportedHCPdfV4() {

		String mc = System.getProperty("dsdk.machine.model.name");
		String colorMode = System.getProperty("dsdk.function.scan.color");

		// A model name starting with 41 is rejected before the color check; otherwise only the
		// exact color value FC enables it, and an absent value gives false.
		if (mc != null && mc.startsWith("41")) {
			return false;
		} else if ("FC".equals(colorMode)) {
			return true;
		}

		return false;
	}

	/**
	 * デバイスのDSDKメジャーバージョンを返します。 （例） 8.01 → 8 12.09 → 12
	 *
	 * @return DSDKメジャーバージョン
	 */
	private int getDsdkMajorVersion() {

		// Parses the text before the first dot, so 12.09 gives 12 and a bare 8 gives 8. The
		// property must be present, since StringTokenizer throws NullPointerException on a null
		// string, and a non-numeric first part throws NumberFormatException.
		String dsdkVersion = System.getProperty(DEVICE_PROP_DSDK_VERSION);

		StringTokenizer st = new StringTokenizer(dsdkVersion, ".");
		return Integer.parseInt(st.nextToken());
	}

	/**
	 * 対応OCR言語を返す
	 * @return 対応OCR言語
	 */
	public String[] getSupportedOCRLanguages() {

		// OCR未対応の場合はサイズ0の配列を返す
		if (!isSupportedOcr()) {
			return new String[0];
		}

		String property = System.getProperty("dsdk.function.scan.searchablepdf.languages");
		// 言語プロパティが無い場合はサイズ0の配列を返す
		if (property == null) {
			return new String[0];
		}

		// StringUtils.split treats runs of commas as one separator, and trimAll then strips
		// spaces, so ja, en becomes ja and en.
		return trimAll(StringUtils.split(property, ","));
	}

	/**
	 * 文字列型配列の要素をTrimします
	 * @param array
	 * @return Trim 後の 文字列型配列
	 */
	private String[] trimAll(String[] array) {

		// Trims in place and returns the same array it was given.
		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].trim();
		}
		return array;
	}

	/**
	 * 「サーチャブルPDF」を判定します
	 * @param scanType スキャンタイプ
	 * @return true：サーチャブルPDF、false：サーチャブルPDF以外
	 */
	public boolean isSearchablePdf(String scanType) {

		// Case-insensitive match against three fixed names; a null scanType returns false.
		return "searchable_pdf_multi".equalsIgnoreCase(scanType)
				|| "searchable_pdf_multi_high".equalsIgnoreCase(scanType)
				|| "searchable_pdfa_multi".equalsIgnoreCase(scanType);
	}

	/**
	 * カラースキャンタイプかどうかを判定します
	 * @param orgType 原稿タイプ
	 * @return true：カラースキャンタイプ、false：カラースキャンタイプ以外
	 */
	public boolean isColorScanOrgType(String orgType) {

		// Grayscale and auto-select count as color types here; null returns false.
		if ("FULL_COLOR_MIXED_TYPE".equalsIgnoreCase(orgType)
				|| "FULL_COLOR_PHOTO_TYPE".equalsIgnoreCase(orgType)
				|| "GRAYSCALE_TYPE".equalsIgnoreCase(orgType)
				|| "AUTO_SELECT".equalsIgnoreCase(orgType)) {
			return true;
		}

		return false;
	}

	/**
	 * 画像回転補正を有効か判定します
	 * @return true：画像補正機能有効 false：画像補正機能無効
	 */
	public boolean enabledRotationCorrect() {

		boolean enabled = false;

		int major = getDsdkMajorVersion();
		int minor = getDsdkMinorVersion();

		// Rotation correction needs at least 10.20, 11.26 or 12.09 within those majors, and is on
		// for majors above 12 and off below 10. Example: 12.08 has minor 8 and returns false,
		// while 11.30 has minor 30 and returns true.
		switch(major) {
		case 12: if (minor < 9) {
						enabled = false;
					} else {
						enabled = true;
					}
					break;
		case 11: if (minor < 26) {
						enabled = false;
					} else {
						enabled = true;
					}
					break;
		case 10: if (minor < 20) {
						enabled = false;
				} else {
						enabled = true;
					}
					break;
		// Covers every major outside 10 to 12: those up to 9 are off, 13 and above are on.
		default: if (major <= 12) {
					enabled = false;
				} else {
					enabled = true;
				}
				break;
		}

		return enabled;
	}

	private int getDsdkMinorVersion() {

		String dsdkVersion = System.getProperty(DEVICE_PROP_DSDK_VERSION);

		String version = "";
		if (dsdkVersion != null) {

			StringTokenizer st = new StringTokenizer(dsdkVersion, ".");
			int dsdkVersionTokensSize = st.countTokens();

			// With no dot the minor version is 0, e.g. 8 gives 0.
			version = "0";
			for (int cnt = 0; cnt < dsdkVersionTokensSize; cnt++) {
				if (cnt == 0) {
					// メジャーバージョンは読み飛ばす
					st.nextToken();
				} else if (cnt == 1) {
					// Only the second token counts, so 10.20.1 gives 20.
					version = st.nextToken();
				}
			}
		}

		return Integer.parseInt(version);
	}
}
