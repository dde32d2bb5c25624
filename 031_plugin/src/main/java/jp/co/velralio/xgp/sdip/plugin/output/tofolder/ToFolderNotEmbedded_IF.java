package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

public interface ToFolderNotEmbedded_IF {
	
	/**
	 * Returns naming rules for the profile. Outcomes may also be reported through result.
	 */
	public List getNamingRules(String profileId, Map map,
			UIEventResult result, String logId);
	/**
	 * Check the relative local path is valid value.
	 * @param map
	 * @throws PluginException 
	 */
	public void checkRelativeLocalPath(Map map) throws PluginException;

	/**
	 * Adjusts UI attributes in result for the home folder settings found in map.
	 */
	public void changeAttrForHomeFolderUI(UIEventResult result, Map map);
}
