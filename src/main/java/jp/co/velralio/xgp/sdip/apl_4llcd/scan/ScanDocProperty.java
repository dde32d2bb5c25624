/*
 * Builds a map of string properties that describes a finished scan. It reads settings from the
 * scan data, then measures the first scanned image for size, type and rotation. It then picks a
 * page size name and finally merges in the current project's metadata properties.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.framework.function.scan.ScanData;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.ImageAnalyzer;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.PaperSizeTable;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.ScanPageSizes;

/**
 * スキャンで取得した文書から必要なプロパティ情報を取得するクラスです。<br>
 *
 */
public class ScanDocProperty {

	/**
	 * スキャンで取得した文書から必要なプロパティ情報を取得します。<br>
	 * @param scannedFileList スキャン取得した画像ファイルリスト
	 * @param data ScanDataクラス
	 * @return プロパティ情報を格納したMap
	 */
	public static Map getScanDocProps(final List scannedFileList, final ScanData data) {
		Map map = new HashMap();
		map.put("language", AppInfoMgr.getAppLanguage());
		map.put("application", "scan");
		map.put("xResolution", data.getScanCrossFeedResolutionName());
		map.put("yResolution", data.getScanFeedResolutionName());
		map.put("scanMethod", data.isManualMode() ? "PLATEN" : "ADF");
		// Only the two matched side values are renamed to single or duplex; any other value,
		// including null, is stored unchanged.
		String temp = data.getScanOneOrTwoSide();
		if ("_ONE_SIDED".equals(temp)) {
			temp = "single";
		} else
			if ("_TWO_SIDED_".equals(temp)) {
				temp = "duplex";
			}
		map.put("outMode", temp);
		// The page count is the number of files in the list.
		map.put("scanPageCount", String.valueOf(scannedFileList.size()));

		// The list must hold at least one File, because an empty list throws
		// IndexOutOfBoundsException here. Only this first image is measured for the whole
		// document.
		File scannedFile = (File) scannedFileList.get(0);
		// getImageSize must return at least five values, read as width, length, cropX, cropY and
		// content type.
		int[] imageSize = ScanPageSizes.getImageSize(scannedFile);
		ScanImageInfo imageInfo = new ScanImageInfo(imageSize[0], imageSize[1],
				imageSize[2], imageSize[3], imageSize[4]);
		map.put("width", String.valueOf(imageInfo.getWidth()));
		map.put("length", String.valueOf(imageInfo.getLength()));
		map.put("contentType", ScanPageSizes.getContentType(imageInfo.getContentType()));

		int rotation = 0;
		// Rotation changes only for JPEG images fed from the left. For example, a left-fed JPEG
		// gives 90, or 90 + 180 = 270 in manual mode, which scanMethod records as PLATEN. Every
		// other case stays 0.
		switch (imageInfo.getContentType()) {
		case ImageAnalyzer.IMAGE_TYPE_JPEG:
			String direction = data.getScanFeedDirection();
			if (ScanAttrConsts.ORIENTATION_LEFT_FEED.equals(direction)) {
				rotation += 90;
				if (data.isManualMode()) {
					rotation += 180;
				}
			}
			break;
		default:
			break;
		}
		map.put("rotation", String.valueOf(rotation));

		temp = data.getScanMediaSizeName();
		// For the auto, mixed and sync media sizes, the page size is looked up from the measured
		// width, length and crop values. Any other configured size name is mapped directly.
		if (ScanAttrConsts.MEDIA_SIZE_AUTO.equals(temp)
				|| ScanAttrConsts.MEDIA_SIZE_MIX.equals(temp)
				|| ScanAttrConsts.MEDIA_SIZE_SYNC_MODE.equals(temp)) {
			temp = PaperSizeTable.getPaperSize(imageInfo.getWidth(),
					imageInfo.getLength(), imageInfo.getCropX(), imageInfo
					.getCropY());
		} else {
			temp = ScanPageSizes.getPaperSize(temp);
		}
		map.put("pageSize", temp);

		ProjectSetting projectSetting = ProjectDataContainer.getInstance().getCurrentProjectSetting();
		// Project properties are added last, so any key they share with the scan-derived entries
		// above overwrites those entries.
		map.putAll(projectSetting.getMetadata().getPropertyData().getProperties());

		return map;
	}

	/**
	 * スキャン画像情報を格納するクラスです。<br>
	 *
	 */
	private static final class ScanImageInfo {

		/**
		 * 画像幅
		 */
		private int width;

		/**
		 * 画像高さ
		 */
		private int length;

		/**
		 * 解像度(X軸方向)
		 */
		private int cropX;

		/**
		 * 解像度(Y軸方向)
		 */
		private int cropY;

		/**
		 * 画像タイプ
		 */
		private int contentType;

		/**
		 * コンストラクタ
		 * @param width 画像幅
		 * @param length 画像高さ
		 * @param cropX 解像度(X軸方向)
		 * @param cropY 解像度(Y軸方向)
		 * @param contentType 画像タイプ
		 */
		public ScanImageInfo(final int width, final int length, final int cropX, final int cropY, final int contentType) {
			this.width = width;
			this.length = length;
			this.cropX = cropX;
			this.cropY = cropY;
			this.contentType = contentType;
		}

		/**
		 * 画像幅を取得します。<br>
		 * @return 画像幅
		 */
		public final int getWidth() {
			return this.width;
		}

		/**
		 * 画像高さを取得します。<br>
		 * @return 画像高さ
		 */
		public final int getLength() {
			return this.length;
		}

		/**
		 * 解像度(X軸方向)を取得します。<br>
		 * @return 解像度(X軸方向)
		 */
		public final int getCropX() {
			return this.cropX;
		}

		/**
		 * 解像度(Y軸方向)を取得します。<br>
		 * @return 解像度(Y軸方向)
		 */
		public final int getCropY() {
			return this.cropY;
		}

		/**
		 * 画像タイプを取得します。<br>
		 * @return 画像タイプ
		 */
		public final int getContentType() {
			return this.contentType;
		}
	}
}
