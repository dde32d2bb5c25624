/*
 * Customization hook for the folder-output plugin: builds the naming-rule list for a data path and
 * type, validates the relative local path in user properties (may throw PluginException), and
 * adjusts home-folder UI attributes.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * <p/>
 * ToFolderPlugin に対するカスタマイズのインターフェースです。<br>
 * <p/>
 * Title : ToFolderPlugin
 */
public interface ToFolderNotEmbedded_IF {
	
	public List getNamingRules(String aDataFullPath, Map aUserProperties, UIEventResult aResult, String aDataTypeStr);
	
	public void checkRelativeLocalPath(Map aUserProperties) throws PluginException;
	
	public void changeAttrForHomeFolderUI(UIEventResult aResult, Map aUserAttrMap, Map aDataTypeAttrMap);
	
}
