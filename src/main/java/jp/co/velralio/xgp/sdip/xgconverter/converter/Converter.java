package jp.co.velralio.xgp.sdip.xgconverter.converter;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteSelector;

/**
 * <pre>
 * convert the content of the backup data by version
 * </pre>
 *
 */
public interface Converter {
	/**
	 * convert the content of the backup data by version
	 * @param deviceTypeId DeviceTypeId of the device
	 * @param selectedRouteInfo The version of the backupdata and the version that will be conversed
	 * @param backupDataFolderPath The folder path of the old backup data 
	 * @param convertedDataFolderPath The folder path of the converted data
	 */
	public void convert(String deviceTypeId, RouteSelector selectedRouteInfo, String backupDataFolderPath, String convertedDataFolderPath)
		throws XGConverterException;
	
	/**
	 * Optimize the content of XMl that have been conversed.
	 * @param selectedRouteInfo The version of the backupdata and the version that will be conversed
	 */
	public void optimize(RouteSelector selectedRouteInfo) throws XGConverterException;
	
}
