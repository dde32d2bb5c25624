/*
 * Element and attribute names used in plugin settings XML; PluginSchema.toXml names its element
 * with PLUGIN.
 */
package jp.co.velralio.xgp.sdip.accessor;

public class PluginSettingsXmlConsts {

	static final public String PLUGIN = "plugin";

	static final public String ID = "id";
	static final public String TYPE = "type";
	static final public String INDEX = "index";
	static final public String REQUIRED = "required";
	static final public String UIMODE = "uiMode";

}
