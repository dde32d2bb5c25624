/*
 * Keeps the scan settings for the application in one static ScanData, reached through a shared
 * instance that getInstance creates on first use. getScanData returns that same object, and every
 * getter and setter reads or writes it. setAttributes is the main entry point. It walks a
 * String-keyed attribute map and routes each known key to a setter. Some setters correct the value
 * against AppConfig or the device: resolution, duplex, original type and source mode. After the
 * loop it always sets the PDF tool names, the sync-mode paper size and the JPEG compression.
 * Because scanData is static, every caller shares one set of settings.
 */
package jp.co.velralio.xgp.sdip.apl.scan;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;

/**
 * スキャン設定を保持するクラスです。
 */
public class ScanSettings {

	/**
	 * スキャン属性情報
	 */
	private static ScanData scanData;

	/**
	 * 本クラスのインスタンス
	 */
	private static ScanSettings instance;

	/** スキャンサービス初期化フラグ */
	private static boolean initialized = false;

	/**
	 * 解像度のデフォルト値を定義します。
	 */
	private static final String defaultResolution = ScanAttrConsts.RESOLUTION_200;

	/**
	 * 原稿の種類のデフォルト値を定義します。
	 */
	private static final String defaultOrgType = ScanAttrConsts.ORG_TYPE_OCR_TYPE;

	/**
	 * 本クラスのインスタンスを提供します。
	 * @return 本クラスのインスタンス
	 */
	public static ScanSettings getInstance() {
		// The first call creates both the instance and a fresh ScanData. Later calls return the
		// same pair while initialized is true and instance is non-null, so values set by one
		// caller are seen by all.
		if (!initialized || instance == null) {
			instance = new ScanSettings();
			scanData = new ScanData();

			initialized = true;

		}
		return instance;
	}

	/**
	 * スキャン属性情報を提供します。
	 * @return スキャン属性情報
	 */
	public ScanData getScanData() {
		return scanData;
	}

	/**
	 * スキャン設定を反映します。
	 * @param attributes スキャン設定
	 * @exception NullPointerException attributesがnullです
	 * @exception ClassCastException attributesのkey,valueのどちらかが非Stringです
	 */
	public void setAttributes(Map attributes) throws NullPointerException, ClassCastException {
		// Keys that match none of the branches below are ignored. Each key's branch works
		// independently, so the map's iteration order does not change which setters run.
		Set entrySet = attributes.keySet();
		Iterator iterator = entrySet.iterator();

		String key;
		String value;

		//設定値取得
		while (iterator.hasNext()) {
			key = (String)iterator.next();

			if (ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE.equals(key)) {
				//用紙サイズ
				value = (String)attributes.get(key);
				this.setMediaSize(value);
			} else if (ScanAttrConsts.SCAN_ATTR_RESOLUTION.equals(key)) {
				//解像度
				value = (String)attributes.get(key);
				this.setResolution(value);
			} else if (ScanAttrConsts.SCAN_ATTR_ORIENTATION.equals(key)) {
				//原稿向き
				value = (String)attributes.get(key);
				this.setOrientation(value);
			} else if (ScanAttrConsts.SCAN_ATTR_DUPLEX.equals(key)) {
				//原稿面
				value = (String)attributes.get(key);
				this.setDuplex(value);
			} else if (ScanAttrConsts.SCAN_ATTR_DUPLEX_ORIENTATION.equals(key)) {
				//原稿向き（片/両面）
				value = (String)attributes.get(key);
				this.setDuplexOrientation(value);
			} else if (ScanAttrConsts.SCAN_ATTR_IMAGE_ADS.equals(key)) {
				//画像自動領域認識幅
				value = (String)attributes.get(key);
				this.setImageAds(value);
			} else if (ScanAttrConsts.SCAN_ATTR_IMAGE_DENSITY.equals(key)) {
				//濃度
				value = (String)attributes.get(key);
				this.setImageDensity(value);

				// 原稿の種類設定
			} else if (ScanAttrConsts.SCAN_ATTR_ORG_TYPE.equals(key)) {
				// The original-type branch reads the file-format keys straight from the map, so
				// the result does not depend on whether those keys come earlier or later in the
				// iteration. If AppConfig counts the type as a color type, the color format key is
				// used; otherwise the black-and-white one is used.
				Map FileFormat = attributes;
				String orgType = (String)FileFormat.get(ScanAttrConsts.SCAN_ATTR_ORG_TYPE);
				String orgTypeName;
				if (AppConfig.getInstance().isColorScanOrgType(orgType)) {
					orgTypeName = (String)FileFormat.get(ScanAttrConsts.SCAN_ATTR_FILE_FORMAT_COLOR);

					// When OCR is unsupported and the chosen format is a searchable PDF, color
					// scans fall back to JPEG and black-and-white scans to TIFF.
					if (!AppConfig.getInstance().isSupportedOcr()
						&& AppConfig.getInstance().isSearchablePdf(orgTypeName)) {
						orgTypeName = "JPEG";
					}
				} else {
					orgTypeName = (String)FileFormat.get(ScanAttrConsts.SCAN_ATTR_FILE_FORMAT_BW);
					if (!AppConfig.getInstance().isSupportedOcr()
						&& AppConfig.getInstance().isSearchablePdf(orgTypeName)) {
						orgTypeName = "TIFF";
					}
				}
				// This is the same original-type value read above; setOrgType still passes it
				// through normalizeOrgType.
				value = (String)attributes.get(key);
				this.setOrgType(value, orgTypeName);

			} else if (ScanAttrConsts.SCAN_ATTR_SOURCE_MODE.equals(key)) {
				// バッチモード
				if (ScanAttrConsts.SOURCE_MODE_BATCH_MODE.equals(attributes.get(key))) {
					// In a batch request, the GCAdapter flag (default false) decides the mode:
					// true selects SADF mode, false keeps batch mode. The SADF branch below reads
					// its own flag (default true) the same way, so configuration can turn either
					// request into the other mode.
					boolean doCountDown =
							GCAdapter.getBooleanWithFullId(
									"XG-SDiP_Application.uiaction.nextScan.Batch.doCountDown",
									false);
					if (doCountDown) {
						// カウントダウン有り
						this.setSourceMode(ScanAttrConsts.SOURCE_MODE_SADF_MODE);
					} else {
						// カウントダウン無し
						this.setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
					}
				} else if (ScanAttrConsts.SOURCE_MODE_SADF_MODE.equals(attributes.get(key))) {
					// SADFモード
					boolean doCountDown = GCAdapter.getBooleanWithFullId(
							"XG-SDiP_Application.uiaction.nextScan.SADF.doCountDown",
							true);
					if (doCountDown) {
						// カウントダウン有り
						this.setSourceMode(ScanAttrConsts.SOURCE_MODE_SADF_MODE);
					} else {
						// カウントダウン無し
						this.setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
					}
				} else if (ScanAttrConsts.SOURCE_MODE_MIXBATCH_MODE.equals(attributes.get(key))) {
					// ミックスバッチモード
					this.setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
					// Mixed batch is stored on ScanData as plain batch mode, and the mixed state
					// is recorded separately on ScanEventProcessor. Source-mode values not matched
					// here are stored unchanged.
					ScanEventProcessor.getInstance().setMixBatchMode(true);
				} else {
					// その他
					this.setSourceMode((String)attributes.get(key));
				}

			} else if (ScanAttrConsts.SCAN_ATTR_SEARCHABLE_PDF_LANGUAGE.equals(key)) {
				// 文字認識言語
				value = (String)attributes.get(key);
				// The three searchable-PDF settings go straight to ScanData without any
				// correction.
				scanData.setSearchablePdfLanguage(value);
			} else if (ScanAttrConsts.SCAN_ATTR_SEARCHABLE_PDF_BLANK_DETECT.equals(key)) {
				// 白紙除去
				value = (String)attributes.get(key);
				scanData.setSearchablePdfBlankDetect(value);
			} else if (ScanAttrConsts.SCAN_ATTR_SEARCHABLE_PDF_BLANKDETECT_LEVEL.equals(key)) {
				// 白判定レベル
				value = (String)attributes.get(key);
				scanData.setSearchablePdfBlankDetectLevel(value);
			}
		}
		//PDF作成ツール名称設定
		String pdfCreateToolName = System.getProperty("gsnx.displayName");
		this.setPdfCreateToolName(pdfCreateToolName);
		//PDF標準化ツール名称
		this.setPdfProduceToolName("");

		// 同期スキャン時の用紙サイズ設定
		if (AppConfig.isScanSyncMode() && ScanAttrConsts.MEDIA_SIZE_AUTO.equals(this.getMediaSize())) {
			this.setMediaSize(ScanAttrConsts.MEDIA_SIZE_SYNC_MODE);
		}

		// The JPEG compression is read again from configuration on every setAttributes call.
		setJpegComp();
	}

	/**
	 * 用紙サイズ名称を提供します。
	 * @return 用紙サイズ名称
	 */
	public String getMediaSize() {

		return scanData.getScanMediaSizeName();
	}

	/**
	 * 解像度設定を提供します。
	 * @return 解像度設定
	 */
	public String getResolution() {
		return scanData.getScanFeedResolutionName();
	}

	/**
	 * 原稿向きを提供します。
	 * @return 原稿向き
	 */
	public String getOrientation() {
		return scanData.getScanFeedDirection();
	}

	/**
	 * 原稿面を提供します。
	 * @return 原稿面
	 */
	public String getDuplex() {
		return scanData.getScanOneOrTwoSide();
	}

	/**
	 * 原稿向き(片/両面)を提供します。
	 * @return 原稿向き(片/両面)
	 */
	public String getDuplexOrientation() {
		return scanData.getScanLRorUD();
	}

	/**
	 * 画像自動領域検出幅を提供します。
	 * @return 画像自動領域検出幅
	 */
	public String getImageAds() {
		return scanData.getScanImageAdsName();
	}

	/**
	 * 濃度名称を提供します。
	 * @return 濃度名称
	 */
	public String getImageDensity() {
		return scanData.getScanImageDensityName();
	}

	/**
	 * 原稿タイプを提供します。
	 * @return 原稿タイプ
	 */
	public String getOrgType() {
		return scanData.getScanOrgTypeName();
	}

	/**
	 * scanmodeを提供します。
	 * @return scanmode
	 */
	public String getSourceMode() {
		return scanData.getScanSourceModeName();
	}

	/**
	 * 用紙サイズを変更します。
	 * @param mediaSize
	 */
	public void setMediaSize(String mediaSize) {

		scanData.setScanMediaSizeName(mediaSize);
	}

	/**
	 * 解像度設定を変更します。 <br>
	 * この際、AppConfigで指定／未指定のチェックを行い、不正な解像度が指定された際にはデフォルト値で塗りつぶします。
	 * @param resolution 解像度設定
	 */
	public void setResolution(String resolution) {

		String value = resolution;

		// Integer.valueOf throws NumberFormatException for a null or non-numeric string, so such
		// input never reaches ScanData. For example, "300" with 300 dpi disabled in AppConfig
		// stores defaultResolution, and "250" reaches the default branch and also stores
		// defaultResolution.
		switch (Integer.valueOf(resolution)) {
		case 100:
			if (!AppConfig.isScanResolution100dpi()) {
				value = defaultResolution;
			}
			break;
		case 150:
			if (!AppConfig.isScanResolution150dpi()) {
				value = defaultResolution;
			}
			break;
		case 300:
			if (!AppConfig.isScanResolution300dpi()) {
				value = defaultResolution;
			}
			break;
		case 400:
			if (!AppConfig.isScanResolution400dpi()) {
				value = defaultResolution;
			}
			break;
		case 600:
			if (!AppConfig.isScanResolution600dpi()) {
				value = defaultResolution;
			}
			break;
		default:
			value = defaultResolution;
			break;
		}

		scanData.setScanResolutionName(value);

	}

	/**
	 * 原稿向きを変更します。
	 * @param orientation 原稿向き
	 */
	public void setOrientation(String orientation) {
		scanData.setScanFeedDirection(orientation);
	}

	/**
	 * 原稿面を変更します。 <br>
	 * この際、AppConfigで指定／未指定のチェックを行います。
	 * 未指定であった場合、原稿面の設定に関係なくデフォルトの片面にします。
	 * @param duplex 原稿面
	 */
	public void setDuplex(String duplex) {

		String value = duplex;

		//原稿面
		//duplexがTWO_SIDEDの場合、AppConfigの設定を参照する
		if (ScanAttrConsts.DUPLEX_TWO_SIDED.equals(value) && !AppConfig.isScanSidesDuplex()) {
			value = ScanAttrConsts.DUPLEX_ONE_SIDED;
		}

		scanData.setScanOneOrTwoSide(value);
	}

	/**
	 * 原稿向き(片/両面)を変更します。
	 * @param duplexOrientation 原稿向き(片/両面)
	 */
	public void setDuplexOrientation(String duplexOrientation) {
		scanData.setScanLRorUD(duplexOrientation);
	}

	/**
	 * 画像自動領域検出幅を変更します。
	 * @param ads 画像自動領域検出幅
	 */
	public void setImageAds(String ads) {
		scanData.setScanImageAds(ads);
	}

	/**
	 * 濃度を変更します。
	 * @param density 濃度
	 */
	public void setImageDensity(String density) {
		scanData.setScanImageDensity(density);
	}

	/**
	 * 原稿タイプを変更します。
	 * @param orgTypeName 原稿タイプ
	 */
	public void setOrgType(String orgTypeName) {
		// Both setOrgType overloads normalize the type first, so a monochrome model never stores a
		// full-color original type.
		scanData.setScanOrgType(normalizeOrgType(orgTypeName));
	}

	/**
	 * 原稿タイプを変更します。
	 * @param orgTypeName 原稿タイプ
	 * @param fileFormatName ファイルフォーマット形式
	 */
	public void setOrgType(String orgTypeName, String fileFormatName) {
		scanData.setScanOrgType(normalizeOrgType(orgTypeName), fileFormatName);
	}

	/**
	 * スキャンモードを変更します。
	 * @param sourceMode スキャンモード名
	 */
	public void setSourceMode(String sourceMode) {
		scanData.setScanSourceMode(sourceMode);
	}

	/**
	 * JPEG圧縮率を設定します。値が取得できない場合にはデフォルト値-1となります。
	 */
	public void setJpegComp() {
		final String prop = "XG-SDiP_Application.mfp.JpegComp";
		// JPEG圧縮率を取得する
		long jpegComp = GCAdapter.getLongWithFullId(prop, -1L);
		try {
			// 取得した値を設定する
			scanData.setJpegComp(jpegComp);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 当クラスのファイナライズ処理です。 当クラスが保持しているscanDataをクリアします。
	 */
	protected void finalize() {
		// scanData is static, so clearing it here affects every holder of the shared settings.
		if (scanData != null) {
			scanData.clear();
			scanData = null;
		}
	}

	/**
	 * カラー非対応機種で、原稿モードがフルカラー設定になっていた場合にOCR設定へ矯正します。
	 * @param type ScanAttrConsts 原稿モード設定
	 * @return String 矯正した場合はOCR設定、それ以外は指定された原稿モード
	 */
	private static String normalizeOrgType(String type) {
		String retorg = type;

		// On a monochrome model, the two full-color types are replaced by defaultOrgType. Color
		// models, and every other type, keep the value passed in.
		if (!DeviceInfo.getInstance().isColorModel()) {
			if (ScanAttrConsts.ORG_TYPE_FULL_COLOR_MIXED_TYPE.equals(type)
				|| ScanAttrConsts.ORG_TYPE_FULL_COLOR_PHOTO_TYPE.equals(type)) {
				retorg = defaultOrgType;
			}
		}

		return retorg;
	}

	/**
	 * PDF作成ツール名称を設定します。
	 * @param pdfCreateToolName PDF作成ツール名称
	 */
	public void setPdfCreateToolName(String pdfCreateToolName) {
		scanData.setPdfCreateToolName(pdfCreateToolName);
	}

	/**
	 * PDF標準化ツール名称を設定します。
	 * @param pdfProduceToolName PDF標準化ツール名称
	 */
	public void setPdfProduceToolName(String pdfProduceToolName) {
		scanData.setPdfProduceToolName(pdfProduceToolName);
	}

}
