package jp.co.velralio.xgp.sdip.xgconverter.converter;

import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;

/**
 * Special convert case.
 *
 */
public class SpecialConvertCase {
	protected String _targetFilePath = null;
	protected RouteInfo _routeInfo = null;
	protected String _id = null;
	protected String _targetFileFolder = null;
	protected String _language = null;
	protected String _region = null;
	
	/**
	 * Constructor
	 */
	public SpecialConvertCase() {
		// Fields stay null until init is called; subclasses read them directly, so init must run
		// before any convert method.
		super();
	}
	
	/**
	 * initiallize some common attributes.
	 * @param targetFilePath target file path
	 * @param routeInfo target route info
	 * @param id deviceTypeId
	 * @param language language info
	 * @param targetFileFolder target file folder
	 * @param region region info
	 */
	public void init(String targetFilePath, RouteInfo routeInfo, String id, 
			String language, String targetFileFolder, String region) {
		_targetFilePath = targetFilePath;
		_routeInfo = routeInfo;
		_id = id;
		_targetFileFolder = targetFileFolder;
		_language = language;
		_region = region;
	}
}
