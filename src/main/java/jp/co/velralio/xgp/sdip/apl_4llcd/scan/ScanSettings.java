/*
 * Holds one shared ScanData for the scan application and turns attribute values into its settings.
 * getInstance builds the ScanSettings and a fresh ScanData on first use, and both sit in static
 * fields, so every caller reads and writes the same settings. setAttributes walks an attribute map
 * and sends each known key to its setter. The setters for resolution, duplex and original type
 * adjust the value against AppConfig or DeviceInfo before storing it; the other setters store the
 * value as given. The getters read straight back from the ScanData.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;

/**
 * ScanData保存クラス
 * <p> ScanDataを保持するクラス。
 * 状態遷移などのたびにScanDataインスタンスを生成するのではなくシングルトンで生成し、同インスタンスに値をセットして使いまわす
 * <p> ScanData設定値の変換処理なども行う。
 */
public class ScanSettings  {

	/** ScanDataインスタンス */
	private static ScanData scanData = null;
	/** ScanSettingsインスタンス */
	private static ScanSettings instance = null;

	/** デフォルトの解像度（200dpi） */
	private static final String defaultResolution = ScanAttrConsts.RESOLUTION_200;
	/** デフォルトの原稿種類（文字・写真） */
	private static final String defaultOrgType = ScanAttrConsts.ORG_TYPE_OCR_TYPE;

	/** 初期化済みフラグ */
	private static boolean initialized = false;



	/**
	 * インスタンスを取得します。
	 * 
	 * @return ScanSettingsインスタンス
	 */
	public static ScanSettings getInstance() {
		// Objects are created only on the first call, or when instance is null; later calls return
		// the same instance and keep the ScanData with every value set so far.
		if (!initialized || instance == null) {
			instance = new ScanSettings();
			scanData = new ScanData();
			initialized = true;
		}
		return instance;
	}

	/**
	 * ScanDataを返します
	 * @return ScanDataインスタンス
	 */
	public ScanData getScanData() {
		return scanData;
	}

	/**
	 * チケットの情報をScanDataに設定します。
	 * 
	 * @param attributes 設定値
	 * @throws NullPointerException 引数が不正の場合
	 * @throws ClassCastException 変換エラーの場合。
	 */
	public void setAttributes(final Map attributes)
		throws NullPointerException, ClassCastException {

		// Only keys present in this map are written, so values already in ScanData stay until
		// their key appears again. Keys that match none of the constants below are skipped. A null
		// map throws NullPointerException here, and a non-String key or value throws
		// ClassCastException at the casts.
		Set set = attributes.keySet();
		Iterator iter = set.iterator();

		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (ScanAttrConsts.SCAN_ATTR_MEDIA_SIZE.equals(key)) {
					setMediaSize((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_RESOLUTION.equals(key)) {
					setResolution((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_ORIENTATION.equals(key)) {
					setOrientation((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_DUPLEX.equals(key)) {
					setDuplex((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_DUPLEX_ORIENTATION.equals(key)) {
					setDuplexOrientation((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_IMAGE_ADS.equals(key)) {
					setImageAds((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_IMAGE_DENSITY.equals(key)) {
					setImageDensity((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_ORG_TYPE.equals(key)) {
					setOrgType((String) attributes.get(key));
			} else if (ScanAttrConsts.SCAN_ATTR_SOURCE_MODE.equals(key)) {
				// The mixed-batch source mode is stored as plain batch mode; any other value, null
				// included, goes to setSourceMode unchanged.
				if(ScanAttrConsts.SOURCE_MODE_MIXBATCH_MODE.equals(attributes.get(key))) {
					setSourceMode(ScanAttrConsts.SOURCE_MODE_BATCH_MODE);
				}
				else {
					setSourceMode((String) attributes.get(key));
				}
			}
		}
	}


	/**
	 * スキャンデータに設定されている用紙サイズを取得する。
	 * 
	 * @return ScanMediaSizeName
	 */
	public String getMediaSize() {
		// Each getter reads the current value from the shared ScanData, so it reflects the latest
		// setter call made by any caller.
		return scanData.getScanMediaSizeName();
	}
	/**
	 * スキャンデータに設定されている解像度を取得する。
	 * 
	 * @return ScanFeedResolutionName
	 */
	public String getResolution() {
		return scanData.getScanFeedResolutionName();
	}
	/**
	 * スキャンデータに設定されている読み取り向きを取得する。
	 * 
	 * @return ScanFeedDirection
	 */
	public String getOrientation() {
		return scanData.getScanFeedDirection();
	}
	/**
	 * スキャンデータに設定されている片面・両面を取得する。
	 * 
	 * @return ScanOneOrTwoSide
	 */
	public String getDuplex() {
		return scanData.getScanOneOrTwoSide();
	}
	/**
	 * スキャンデータに設定されている左開き・右開き/上開き・下開きを取得する。
	 * 
	 * @return ScanLRorUD
	 */
	public String getDuplexOrientation() {
		return scanData.getScanLRorUD();
	}
	/**
	 * スキャンデータに設定されているADS読み取りを取得する。
	 * 
	 * @return ScanImageAdsName
	 */
	public String getImageAds() {
		return scanData.getScanImageAdsName();
	}
	/**
	 * スキャンデータに設定されている濃度を取得する。
	 * 
	 * @return ScanImageDensityName
	 */
	public String getImageDensity() {
		return scanData.getScanImageDensityName();
	}
	/**
	 * スキャンデータに設定されている原稿種類を取得する。
	 * 
	 * @return ScanOrgTypeName
	 */
	public String getOrgType() {
		return scanData.getScanOrgTypeName();
	}
	/**
	 * スキャンデータに設定されているスキャンモードを取得する。
	 * 
	 * @return ScanSourceModeName
	 */
	public String getSourceMode() {
		return scanData.getScanSourceModeName();
	}

	/**
	 * スキャンデータに用紙サイズを設定する。
	 * 
	 * @param mSize 用紙サイズ
	 */
	public void setMediaSize(final String mSize) {
		scanData.setScanMediaSizeName(mSize);
	}
	/**
	 * スキャンデータに解像度を設定する。
	 * APPConfigにより解像度が限定される場合を考慮して、選択可能な解像度のみデータ設定する。
	 * AppConfigで選択不可の解像度はデフォルトの解像度に置き換えられる。
	 * 
	 * @param res 解像度
	 */
	public void setResolution(final String res) {
		// Integer.valueOf throws NumberFormatException for null or non-numeric text. For 600, 400,
		// 300, 150 or 100 the string is kept only if AppConfig allows that resolution; otherwise,
		// and for any other number, defaultResolution is stored. Example: "400" with 400dpi
		// disabled is stored as defaultResolution, and "250" always becomes defaultResolution.
		String resolution;
		// AppConfigによる選択可能な解像度のみデータ保持する。
		switch (Integer.valueOf(res)) {
			case 600:
				if (AppConfig.getInstance().isScanResolution600dpi()) {
					resolution = res;
				} else {
					resolution = defaultResolution;
				}
				break;
			case 400:
				if (AppConfig.getInstance().isScanResolution400dpi()) {
					resolution = res;
				} else {
					resolution = defaultResolution;
				}
				break;
			case 300:
				if (AppConfig.getInstance().isScanResolution300dpi()) {
					resolution = res;
				} else {
					resolution = defaultResolution;
				}
				break;
			case 150:
				if (AppConfig.getInstance().isScanResolution150dpi()) {
					resolution = res;
				} else {
					resolution = defaultResolution;
				}
				break;
			case 100:
				if (AppConfig.getInstance().isScanResolution100dpi()) {
					resolution = res;
				} else {
					resolution = defaultResolution;
				}
				break;
			default:
				resolution = defaultResolution;
				break;
		}
		scanData.setScanResolutionName(resolution);
	}
	/**
	 * スキャンデータに読み取り向きを設定する。
	 * 
	 * @param orientation 読み取り向き
	 */
	public void setOrientation(final String orientation) {
		scanData.setScanFeedDirection(orientation);
	}
	/**
	 * スキャンデータに片面・両面を設定する<br>
	 * 両面無効の場合は片面に変換します。
	 * 
	 * @param duplex 片面・両面
	 */
	public void setDuplex(final String duplex) {
		String scanDuplex = duplex;
		// Only a two-sided request is checked: if AppConfig does not allow duplex, it is stored as
		// one-sided. One-sided, null or any other value is stored as given.
		if (ScanAttrConsts.DUPLEX_TWO_SIDED.equals(scanDuplex)) {
			if (!AppConfig.getInstance().isScanSidesDuplex()) {
				scanDuplex = ScanAttrConsts.DUPLEX_ONE_SIDED;
			}
		}
		scanData.setScanOneOrTwoSide(scanDuplex);
	}
	/**
	 * スキャンデータに左開き・右開き/上開き・下開きを設定する。
	 * 
	 * @param duplexOrientation 左開き・右開き/上開き・下開き
	 */
	public void setDuplexOrientation(final String duplexOrientation) {
		scanData.setScanLRorUD(duplexOrientation);
	}
	/**
	 * スキャンデータにADS読み取りを設定する。
	 * 
	 * @param imageAds ADS読み取り
	 */
	public void setImageAds(final String imageAds) {
		scanData.setScanImageAds(imageAds);
	}
	/**
	 * スキャンデータに濃度を設定する。
	 * 
	 * @param imageDensity 濃度
	 */
	public void setImageDensity(final String imageDensity) {
		scanData.setScanImageDensity(imageDensity);
	}
	/**
	 * スキャンデータに原稿種類を設定する。<br>
	 * カラー非対応モデルの場合は以下のルールでデフォルトの原稿種類を設定する。<br>
	 * ・フルカラー文字写真またはフルカラー写真が選択された場合はデフォルトの原稿種類を。<br>
	 * ・それ以外はそのまま<br>
	 * 
	 * @param orgType 原稿種類
	 */
	public void setOrgType(final String orgType) {
		String scanOrgType = orgType;
		// On a model without color, the two full-color types are replaced by defaultOrgType; on a
		// color model, and for every other type, the value is stored as given.
		if (!DeviceInfo.getInstance().isColorModel()) {
			if ((ScanAttrConsts.ORG_TYPE_FULL_COLOR_MIXED_TYPE.equals(orgType))
					|| (ScanAttrConsts.ORG_TYPE_FULL_COLOR_PHOTO_TYPE.equals(orgType))) {
				scanOrgType = defaultOrgType;
			}
		}
		scanData.setScanOrgType(scanOrgType);
	}
	/**
	 * スキャンデータにスキャンモードを設定する。
	 * 
	 * @param sourceMode スキャンモード
	 */
	public void setSourceMode(final String sourceMode) {
		scanData.setScanSourceMode(sourceMode);
	}

	/**
	 * オブジェクトのガベージコレクタで使用されるメソッドです。
	 */
	protected void finalize() {
		// Clears the shared ScanData and drops the static reference to it; the null check keeps a
		// second run from calling clear on null.
		if (scanData != null) {
			scanData.clear();
			scanData = null;
		}
	}

}
