package jp.co.velralio.xgp.sdip.plugin.output.tofolder.notembedded;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.ToFolderNotEmbedded_IF;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.Bibliography;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.lang.StringUtils;

/**
 * The parts of the ToFolder setting screen (Shared_Folder_setting) that only the server side
 * serves: the naming rule combos, the check of a start point's local path and the home folder
 * controls of "Send to Home".
 */
public class ToFolderNotEmbedded implements ToFolderNotEmbedded_IF {

	/** The home folder controls that follow the scanToHome check box. */
	private static final String[] HOME_FOLDER_PARTS = { "authcomboBox_HF", "nativecheckBox_HF",
			"moveIntoSubFolder_HF", "createSubFolder_HF", "subFolderName_combo_HF",
			"addSubFolderSuffix_HF", "fileName_combo_HF", "encoding_combo_HF", "isBaseUrl_HF",
			"baseUrl_HF" };

	/**
	 * The replaceable document properties ("{name}") a file or folder name can be built from,
	 * the first one selected.
	 */
	public List getNamingRules(String aDataFullPath, Map aUserProperties, UIEventResult aResult,
			String aDataTypeStr) {
		List rules = Bibliography.getReplaceableList();
		// The maps in the returned list get their "selected" flag set in place. An empty list is
		// returned as it is, with nothing selected.
		for (int i = 0; i < rules.size(); i++) {
			((Map) rules.get(i)).put("selected", (0 == i) ? "true" : "false");
		}
		return rules;
	}

	/**
	 * A start point on the local disk must name an absolute folder: a relative path would depend
	 * on the server's working folder.
	 */
	public void checkRelativeLocalPath(Map aUserProperties) throws PluginException {
		// A missing property map or a blank url means there is nothing to check, so no error is
		// raised.
		String url = (null == aUserProperties) ? null : (String) aUserProperties.get("url");
		if (StringUtils.isBlank(url)) {
			return;
		}
		String path = CommonUtil.getFormatedPath(url.trim());
		// All three tests must hold before the path is rejected. A trimmed url that java.io.File
		// takes as absolute on this server passes, even when CommonUtil calls the formatted path
		// relative.
		if (CommonUtil.isLocalFileSystem(path) && CommonUtil.isRelativePath(path)
				&& !new File(url.trim()).isAbsolute()) {
			FileSystemLog.failed(54010053, ExceptionType.INVALID_PARAMETER, "ToFolderNotEmbedded.java",
					"checkRelativeLocalPath", new StringBuffer().append("path ").append(url)
							.append(" is illegal.").toString(), null);
		}
	}

	/**
	 * Enables the home folder controls when "Send to Home" (scanToHome) is on, disables them
	 * otherwise.
	 */
	public void changeAttrForHomeFolderUI(UIEventResult aResult, Map aUserAttrMap, Map aDataTypeAttrMap) {
		// Only the exact string "1" enables the controls. A missing value or any other value gives
		// "false".
		String enabled = String.valueOf("1".equals(aUserAttrMap.get("scanToHome")));
		Map attrs = aResult.modifyingAttributes();
		// Attributes already set on the result are kept, and the ".enabled" entries are added to
		// them.
		if (null == attrs) {
			attrs = new HashMap();
		}
		for (int i = 0; i < HOME_FOLDER_PARTS.length; i++) {
			attrs.put(HOME_FOLDER_PARTS[i] + ".enabled", enabled);
		}
		aResult.setModifyingAttributes(attrs);
	}
}
