/*
 * Holds one plugin's attribute map from the settings XML and a PropertiesData for its parameters.
 * Id, index, type, required flag and UI mode are read from the map on each call. The plugin's
 * identifier is the id string followed directly by the index string. FlowData and ProjectSetting
 * use that identifier as a map key.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlConsts;

public class PluginData {
    public static final String ATTR_ID = PluginSettingsXmlConsts.ID;
    public static final String ATTR_INDEX = PluginSettingsXmlConsts.INDEX;
    public static final String ATTR_TYPE = PluginSettingsXmlConsts.TYPE;
    public static final String ATTR_REQUIRED = PluginSettingsXmlConsts.REQUIRED;
    /** UIモード属性ID */
	public static final String ATTR_UIMODE = PluginSettingsXmlConsts.UIMODE;

    public static final String TYPE_OUTPUT = "output";
    public static final String TYPE_FILTER = "filter";
	/** UIモード 静的UI */
	public static final int UIMODE_STATIC = 0;
	/** UIモード 動的UI */
	public static final int UIMODE_DYNAMIC = 1;

    /**
     * Stored as passed, not copied, so later changes to the caller's map show through every
     * getter.
     */
    private Map attributes;
    private PropertiesData parameterData;

    public PluginData(Map attributes) {
        this( attributes, null, null, null );
    }

    public PluginData(Map attributes, Map parameters) {
       this( attributes, parameters, null, null  );
    }

    public PluginData(Map attributes, Map parameters, List encryptParameters, List requiredParameters ) {
        this.attributes = attributes;
        // A PropertiesData is built even when parameters is null, as the one-argument constructor
        // passes it.
        this.parameterData = new PropertiesData(parameters, encryptParameters, requiredParameters);
    }

    public static String getUniqueIdentifier(String pluginId, String index) {
        StringBuffer sb = new StringBuffer();
        sb.append(pluginId);
        sb.append(index);

        return sb.toString();
    }

    /**
     * Builds the same key as the instance method, but straight from an attribute map. Callers use
     * it to match raw XML entries without creating a PluginData.
     */
    public static String getUniqueIdentifier(Map attributes) {
        String id = (String) attributes.get(ATTR_ID);
        String index = (String) attributes.get(ATTR_INDEX);

        StringBuffer sb = new StringBuffer();
        sb.append(id);
        sb.append(index);

        return sb.toString();
    }

    public String getUniqueIdentifier() {
        StringBuffer sb = new StringBuffer();
        sb.append(getId());
        sb.append(getIndex());

        return sb.toString();
    }

    public Map getAttributes() {
        return this.attributes;
    }

    public String getId() {
        return (String) this.attributes.get(ATTR_ID);
    }

    public String getIndex() {
        return (String) this.attributes.get(ATTR_INDEX);
    }

    public String getType() {
        return (String) this.attributes.get(ATTR_TYPE);
    }

    public boolean isRequired() {
        String requiredStr = (String) this.attributes.get(ATTR_REQUIRED);
        // Boolean.valueOf is true only for "true" in any letter case, so a missing attribute or
        // any other text gives false.
        return Boolean.valueOf(requiredStr).booleanValue();
    }

	/**
	 * プラグインのUIモードを取得する。
	 * @return プラグインのUIモード
	 */
	public int getUiMode() {
		// Static UI is the result when the attribute is absent.
		int uiMode = UIMODE_STATIC;
		if (attributes.containsKey(ATTR_UIMODE)) {
			String uiModeValue = (String) attributes.get(ATTR_UIMODE);
			try {
				// Non-numeric text, or a null stored under the key, throws and leaves the static
				// default. Any integer that does parse, even one other than 0 or 1, is returned as
				// it is.
				uiMode = Integer.valueOf(uiModeValue).intValue();
			} catch (Exception e) {
				// デフォルトとして静的UIが設定される。
			}
		}
		return uiMode;
	}

    public PropertiesData getParameterData() {
        return this.parameterData;
    }

    protected void finalize() {
        this.attributes = null;
        this.parameterData = null;
    }
}
