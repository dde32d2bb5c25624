/*
 * Builds the scan settings the device offers from model and option flags in AppConfig, and answers
 * queries about them. getInstance runs initialize on its first call. initialize fills one list per
 * scan attribute and builds the list of attribute names last, because a name goes into that list
 * only when its value list is non-null. Every list is a static field shared through the single
 * instance. On a non-MFP model no list is created, so each getter returns null and isSupported
 * returns false.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.framework.util.common.AppConfig;

public class ScannerCapability {
	/**
	 * Set to true after the first initialize, so later getInstance calls reuse the lists already
	 * built.
	 */
	private static boolean initFlag = false;
	/**
	 * Copied from AppConfig at the start of initialize; each init method checks it before creating
	 * its list.
	 */
	private static boolean isMFP = false;
	/**
	 * Names of the attributes whose value list is non-null, in the fixed order used by
	 * initAttributes.
	 */
	private static List supportedAttributes;
	private static List supportedMediaSizes;
	private static List supportedResolutions;
	private static List supportedOrientations;
	private static List supportedDuplexes;
	private static List supportedDuplexOrientations;
	private static List supportedImageAdss;
	private static List supportedImageDensities;
	private static List supportedOrgTypes;
	private static List supportedSourceModes;

	/**
	 * Created when the class loads but left empty until getInstance runs initialize.
	 */
	private final static ScannerCapability INSTANCE = new ScannerCapability();

	private ScannerCapability() {
	}

	/**
	 * Package-private entry point; the first call reads AppConfig and builds every list, and later
	 * calls return the same instance with the same lists.
	 */
	static ScannerCapability getInstance() {
		if (!initFlag) {
			INSTANCE.initialize();
			initFlag = true;
		}
		return INSTANCE;
	}

	private void initialize() {
		AppConfig appConfig = AppConfig.getInstance();
		// Must be set before the init calls below, because each of them creates nothing while
		// isMFP is false.
		isMFP = appConfig.isMFPModel();

		initMediaSize();
		initResolution();
		initOrientation();
		initDuplex();
		initDuplexOrientation();
		initImageAds();
		initImageDensity();
		initOrgType();
		initSourceMode();

		// Runs last because it tests the other lists for null; calling it earlier would leave out
		// names whose lists were not built yet.
		initAttributes();
	}

	/**
	 * 本クラスの属性から成る Map を返す。
	 * 
	 * @param attrNames
	 *            取得したい属性の属性名。
	 * @throws NullPointerException
	 *             リストにnullが含まれている場合。 または第１引数がnullの場合。
	 * @throws ClassCastException
	 *             リストにString以外が含まれている場合。
	 */
	public Map getCapabilities(List attrNames) throws NullPointerException,
			ClassCastException {
		// Names not matched below are skipped silently, and a repeated name overwrites its key
		// with the same list. Example: ["x", SCAN_ATTR_RESOLUTION] gives a map with one entry. The
		// value can be null when that attribute is unsupported, and each value is the shared
		// static list itself, so changing it changes what every caller sees.
		Map m = new HashMap();

		for (int i = 0; i < attrNames.size(); i++) {
			String s = (String) attrNames.get(i);
			if (ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE.equals(s))
				m.put(s, getSupportedMediaSizes());
			else if (ScanAttrConsts.SCAN_ATTR_RESOLUTION.equals(s))
				m.put(s, getSupportedResolutions());
			else if (ScanAttrConsts.SCAN_ATTR_ORIENTATION.equals(s))
				m.put(s, getSupportedOrientations());
			else if (ScanAttrConsts.SCAN_ATTR_DUPLEX.equals(s))
				m.put(s, getSupportedDuplexes());
			else if (ScanAttrConsts.SCAN_ATTR_DUPLEX_ORIENTATION.equals(s))
				m.put(s, getSupportedDuplexOrientations());
			else if (ScanAttrConsts.SCAN_ATTR_IMAGE_ADS.equals(s))
				m.put(s, getSupportedImageAdss());
			else if (ScanAttrConsts.SCAN_ATTR_IMAGE_DENSITY.equals(s))
				m.put(s, getSupportedImageDensities());
			else if (ScanAttrConsts.SCAN_ATTR_ORG_TYPE.equals(s))
				m.put(s, getSupportedOrgTypes());
			else if (ScanAttrConsts.SCAN_ATTR_SOURCE_MODE.equals(s))
				m.put(s, getSupportedSourceModes());
		}
		return m;
	}

	/**
	 * スキャン機能が提供されているかどうかを返す。
	 * 
	 * @return スキャン機能が提供されていれば true、そうでなければ false を返す。
	 */
	public boolean isSupported() {
		// The result depends only on isMFP, which was read from AppConfig during initialize.
		boolean ret = false;
		if (isMFP) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the shared list itself, or null on a non-MFP model; the other getters below behave
	 * the same way.
	 */
	public List getSupportedAttributes() {
		return supportedAttributes;
	}

	public List getSupportedMediaSizes() {
		return supportedMediaSizes;
	}

	public List getSupportedResolutions() {
		return supportedResolutions;
	}

	public List getSupportedOrientations() {
		return supportedOrientations;
	}

	public List getSupportedDuplexes() {
		return supportedDuplexes;
	}

	public List getSupportedDuplexOrientations() {
		return supportedDuplexOrientations;
	}

	public List getSupportedImageAdss() {
		return supportedImageAdss;
	}

	public List getSupportedImageDensities() {
		return supportedImageDensities;
	}

	public List getSupportedOrgTypes() {
		return supportedOrgTypes;
	}

	public List getSupportedSourceModes() {
		return supportedSourceModes;
	}

	private void initAttributes() {
		if (isMFP) {
			supportedAttributes = new ArrayList();
			// Only the resolution, orientation and duplex-orientation lists can be null on an MFP
			// model. The other six lists are always created there, so their names are always
			// present.
			if (getSupportedMediaSizes() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE);
			}
			if (getSupportedResolutions() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_RESOLUTION);
			}
			if (getSupportedOrientations() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_ORIENTATION);
			}
			if (getSupportedDuplexes() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_DUPLEX);
			}
			if (getSupportedDuplexOrientations() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_DUPLEX_ORIENTATION);
			}
			if (getSupportedImageAdss() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_IMAGE_ADS);
			}
			if (getSupportedImageDensities() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_IMAGE_DENSITY);
			}
			if (getSupportedOrgTypes() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_ORG_TYPE);
			}
			if (getSupportedSourceModes() != null) {
				supportedAttributes
						.add(ScanAttrConsts.SCAN_ATTR_SOURCE_MODE);
			}
		}
	}

	private void initMediaSize() {
		if (isMFP) {
			// Never left empty on an MFP model, because one of the size tables below is always
			// appended after the optional auto, mixed and sync entries.
			supportedMediaSizes = new ArrayList();
			if (AppConfig.getInstance().isScanAutoSizes())
				supportedMediaSizes.add(ScanAttrConsts.MEDIA_SIZE_AUTO);
			if (AppConfig.getInstance().isScanMixedSizes())
				supportedMediaSizes.add(ScanAttrConsts.MEDIA_SIZE_MIX);
			if (AppConfig.getInstance().isScanSyncMode())
				supportedMediaSizes
						.add(ScanAttrConsts.MEDIA_SIZE_SYNC_MODE);

			// A null or unrecognised size, including any value other than A3, A2 or A0, falls back
			// to the A4 table.
			String maxScanSize = AppConfig.getInstance().getMaxScanMediaSize();
			if ("A3".equals(maxScanSize)) {
				addScanSizeForA3(supportedMediaSizes);
			} else if ("A4".equals(maxScanSize)) {
				addScanSizeForA4(supportedMediaSizes);
			} else if ("A2".equals(maxScanSize)) {
				addScanSizeForA2(supportedMediaSizes);
			} else if ("A0".equals(maxScanSize)) {
				addScanSizeForA0(supportedMediaSizes);
			} else {
				addScanSizeForA4(supportedMediaSizes);
			}
		}
	}

	/**
	 * Base table of 21 sizes; each larger table calls the next smaller one first and then appends
	 * its own entries.
	 */
	private void addScanSizeForA4(List list) {
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A5_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A5_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A6_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A6_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B5_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B6_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B6_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_NA_LEGAL_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_FOLIO_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_NA_LETTER_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INVOICE_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INVOICE_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JAPANESE_POSTCARD_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JAPANESE_POSTCARD_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JAPANESE_DOUBLE_POSTCARD_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JAPANESE_DOUBLE_POSTCARD_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_NA_8X10_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_NA_8X10_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_EXECUTIVE_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_EXECUTIVE_SEF);
	}

	/**
	 * The A4 table plus 6 entries, 27 sizes in all.
	 */
	private void addScanSizeForA3(List list) {
		this.addScanSizeForA4(list);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A3_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A4_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B4_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B5_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_LEDGER_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_NA_LETTER_LEF);
	}

	/**
	 * The A3 table plus 8 entries, 35 sizes in all.
	 */
	private void addScanSizeForA2(List list) {
		this.addScanSizeForA3(list);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A2_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A3_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B3_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B4_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_LEDGER_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_NA_LEGAL_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_FOLIO_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_17X22_SEF);
	}

	/**
	 * The A2 table plus 26 entries, 61 sizes in all, before the up to 3 option entries added in
	 * initMediaSize.
	 */
	private void addScanSizeForA0(List list) {
		this.addScanSizeForA2(list);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A0_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A1_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A1_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_ISO_A2_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B1_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B2_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B2_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_JIS_B3_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_MM_880X1189_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_MM_765X1085_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_MM_625X880_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_MM_625X880_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_36X48_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_34X44_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_30X42_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_24X36_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_24X36_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_22X34_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_22X34_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_18X24_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_18X24_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_17X22_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_12X18_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_12X18_SEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_9X12_LEF);
		list.add(ScanAttrConsts.MEDIA_SIZE_INCH_9X12_SEF);
	}

	private void initResolution() {
		if (isMFP) {
			// Tracks whether any resolution flag was set. Example: only the 200 and 600 dpi flags
			// give [200, 600]; no flags leave res false.
			boolean res = false;
			supportedResolutions = new ArrayList();

			if (AppConfig.getInstance().isScanResolution100dpi()) {
				res = true;
				supportedResolutions.add(ScanAttrConsts.RESOLUTION_100);
			}
			if (AppConfig.getInstance().isScanResolution150dpi()) {
				res = true;
				supportedResolutions.add(ScanAttrConsts.RESOLUTION_150);
			}
			if (AppConfig.getInstance().isScanResolution200dpi()) {
				res = true;
				supportedResolutions.add(ScanAttrConsts.RESOLUTION_200);
			}
			if (AppConfig.getInstance().isScanResolution300dpi()) {
				res = true;
				supportedResolutions.add(ScanAttrConsts.RESOLUTION_300);
			}
			if (AppConfig.getInstance().isScanResolution400dpi()) {
				res = true;
				supportedResolutions.add(ScanAttrConsts.RESOLUTION_400);
			}
			if (AppConfig.getInstance().isScanResolution600dpi()) {
				res = true;
				supportedResolutions.add(ScanAttrConsts.RESOLUTION_600);
			}

			// An empty list is replaced by null so that initAttributes leaves the resolution
			// attribute out.
			if (!res)
				supportedResolutions = null;
		}
	}

	private void initOrientation() {
		if (isMFP) {
			// Works the same way as the resolution flag: with neither feed flag set, the list
			// becomes null and the attribute is left out.
			boolean ori = false;
			supportedOrientations = new ArrayList();

			if (AppConfig.getInstance().isScanSidesLeftFeed()) {
				ori = true;
				supportedOrientations
						.add(ScanAttrConsts.ORIENTATION_LEFT_FEED);
			}
			if (AppConfig.getInstance().isScanSidesTopFeed()) {
				ori = true;
				supportedOrientations
						.add(ScanAttrConsts.ORIENTATION_TOP_FEED);
			}

			if (!ori)
				supportedOrientations = null;
		}
	}

	private void initDuplex() {
		if (isMFP) {
			supportedDuplexes = new ArrayList();
			// One-sided is always offered; two-sided is added only when the duplex flag is set.
			supportedDuplexes.add(ScanAttrConsts.DUPLEX_ONE_SIDED);
			if (AppConfig.getInstance().isScanSidesDuplex()) {
				supportedDuplexes.add(ScanAttrConsts.DUPLEX_TWO_SIDED);
			}
		}
	}

	private void initDuplexOrientation() {
		if (isMFP) {
			// Without the duplex flag this list stays null, so the duplex-orientation attribute is
			// not advertised.
			if (AppConfig.getInstance().isScanSidesDuplex()) {
				supportedDuplexOrientations = new ArrayList(2);
				supportedDuplexOrientations
						.add(ScanAttrConsts.DUPLEX_ORIENTATION_LR);
				supportedDuplexOrientations
						.add(ScanAttrConsts.DUPLEX_ORIENTATION_UD);
			}
		}
	}

	private void initImageAds() {
		if (isMFP) {
			// Fixed list of two values; the initial capacity matches the count.
			supportedImageAdss = new ArrayList(2);
			supportedImageAdss.add(ScanAttrConsts.IMAGE_ADS_RESET);
			supportedImageAdss.add(ScanAttrConsts.IMAGE_ADS_SET);
		}
	}

	private void initImageDensity() {
		if (isMFP) {
			// Default plus nine levels, ten entries, matching the initial capacity.
			supportedImageDensities = new ArrayList(10);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_DEFAULT);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL1);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL2);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL3);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL4);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL5);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL6);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL7);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL8);
			supportedImageDensities.add(ScanAttrConsts.IMAGE_DENSITY_LEVEL9);
		}
	}

	private void initOrgType() {
		if (isMFP) {
			// Five base types always; a color model adds two full-color types, and automatic color
			// selection adds one more, so there are at most eight.
			supportedOrgTypes = new ArrayList();
			supportedOrgTypes.add(ScanAttrConsts.ORG_TYPE_TEXT_TYPE);
			supportedOrgTypes.add(ScanAttrConsts.ORG_TYPE_OCR_TYPE);
			supportedOrgTypes.add(ScanAttrConsts.ORG_TYPE_MIXED_TYPE);
			supportedOrgTypes.add(ScanAttrConsts.ORG_TYPE_PHOTO_TYPE);
			supportedOrgTypes.add(ScanAttrConsts.ORG_TYPE_GRAYSCALE_TYPE);
			if (AppConfig.getInstance().isColorModel()) {
				supportedOrgTypes
						.add(ScanAttrConsts.ORG_TYPE_FULL_COLOR_MIXED_TYPE);
				supportedOrgTypes
						.add(ScanAttrConsts.ORG_TYPE_FULL_COLOR_PHOTO_TYPE);
			}
			if (AppConfig.getInstance().isSupportedAcs())
				supportedOrgTypes.add(ScanAttrConsts.ORG_TYPE_AUTO_SELECT);
		}
	}

	private void initSourceMode() {
		if (isMFP) {
			supportedSourceModes = new ArrayList();
			supportedSourceModes.add(ScanAttrConsts.SOURCE_MODE_AUTO_MODE);
			// When the batch flag is set, the org-wait flag is not checked, so batch mode is added
			// only once.
			if (AppConfig.getInstance().isScanSourceModeBatch()) {
				supportedSourceModes.add(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
				supportedSourceModes
						.add(ScanAttrConsts.SOURCE_MODE_MIXBATCH_MODE);
			} else if (AppConfig.getInstance().isScanSourceModeOrgWait()) {
				supportedSourceModes.add(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
			}
			// SADF is checked separately from the batch and org-wait branch.
			if (AppConfig.getInstance().isScanSourceModeSadf()) {
				supportedSourceModes.add(ScanAttrConsts.SOURCE_MODE_SADF_MODE);
			}
		}
	}
}
