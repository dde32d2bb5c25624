package jp.co.velralio.xgp.common.maintenance.framework;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterImpl;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;

/**
 * Converts expanded backup data between versions and grades on a PC (server or utility),
 * with the XGConverter.
 */
public class Utility4PC {

	/**
	 * Converts the expanded backup data in workFolderPath.
	 *
	 * @param installPath install path holding etc/XGConverter/, or null for xgp.installPath
	 * @param region region
	 * @param srcMajor source version (major)
	 * @param srcMinor source version (minor)
	 * @param srcType source type (server|utility)
	 * @param dstMajor target version (major)
	 * @param dstMinor target version (minor)
	 * @param dstType target type (server|utility)
	 * @param cmKeyPath common key file of the backup data
	 * @param ivKeyPath IV file of the backup data
	 * @param workFolderPath expanded backup data
	 * @throws MaintenanceException the conversion failed
	 */
	public void convertData(String installPath, String region, String srcMajor,
			String srcMinor, String srcType, String dstMajor, String dstMinor,
			String dstType, String cmKeyPath, String ivKeyPath,
			String workFolderPath) throws MaintenanceException {
		// With a null installPath the converter's install path setting is left as it already was,
		// so the setting from an earlier call, or the converter's own setting, applies.
		if (null != installPath) {
			XGConverterUtil.setXGInstallPath(installPath);
		}
		// Every value goes in as given, with no check here, under the XGConverterConsts keys the
		// converter reads.
		Map params = new HashMap();
		params.put(XGConverterConsts.REGION, region);
		params.put(XGConverterConsts.SRC_MAJOR_VERSION, srcMajor);
		params.put(XGConverterConsts.SRC_MINOR_VERSION, srcMinor);
		params.put(XGConverterConsts.SRC_GRADE, srcType);
		params.put(XGConverterConsts.DEST_MAJOR_VERSION, dstMajor);
		params.put(XGConverterConsts.DEST_MINOR_VERSION, dstMinor);
		params.put(XGConverterConsts.DEST_GRADE, dstType);
		try {
			// A new converter is built for each call, so no converter state is carried from one
			// conversion to the next.
			new XGConverterImpl().convert(params, cmKeyPath, ivKeyPath, workFolderPath);
		} catch (XGConverterException e) {
			// Only XGConverterException is wrapped, as CONVERT_ERROR with the original kept as
			// cause; runtime exceptions pass through unwrapped.
			throw new MaintenanceException(MaintenanceExceptionType.CONVERT_ERROR,
					e.getMessage(), null, e);
		}
	}
}
