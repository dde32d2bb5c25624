/*
 * Reads, writes and clears application settings held in the global configuration. Each caller key
 * is resolved to a Property, whose property name, or else its key name prefixed with
 * XG-SDiP_Application., becomes the configuration key. The Property's group then picks a boolean,
 * string or string-array accessor. Keys starting with ClientInfo. become shared environment
 * strings without a lookup, and the application version key falls back to AppInfoMgr.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgSDiPConstants;

public class ApplicationProperty {

	/**
	 * Appended to every key list after the enumerated and client info keys; it holds only the
	 * application version key.
	 */
	private static List defaultKeys;
	static {
		defaultKeys = new ArrayList(1);
		defaultKeys.add(XgSDiPConstants.PropertyKey.APP_VERSION);
	}
	
    /**
     * Constructor which prevent this class from being instantized.
     */
	private ApplicationProperty() {
		// prevent this class from being instantized.
	}


	private static GlobalConfiguration getGlobalConfig() {
		GlobalConfigurationExtension gcfgEx = null;
		try {
			gcfgEx = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException gce) {
			gce.printStackTrace();
		}
		return gcfgEx;
	}
	
	public static void clearProperty(String key) {
		Property p = findProperty(key);
		if (p != null) {
			String configKey = p.getPropertyName();
			if (configKey == null) {
				configKey = toConfigKey(p.getKeyName());
			}
			getGlobalConfig().clearProperty(configKey);
		}
	}
	
	/**
	 * A null list means every key from getKeyList.
	 */
	public static void clearProperties(List keys) {
		if (keys == null) {
			keys = getKeyList();
		}
		for (int i=0; i<keys.size(); i++) {
			clearProperty((String)keys.get(i));
		}
	}
	
	private static void applyProperty(String key, String value) {
		// Remote sites are ignored unless the stored mode is server mode, and setting mode to
		// anything else clears them, so remote sites are kept only alongside server mode.
		if (XgSDiPConstants.PropertyKey.REMOTE_SITES.equals(key)
				&& !XgSDiPConstants.PropertyValue.MODE_SERVER.equals(getPropertyValue(XgSDiPConstants.PropertyKey.MODE))) {
			return;
		} else if (XgSDiPConstants.PropertyKey.MODE.equals(key)
				&& !XgSDiPConstants.PropertyValue.MODE_SERVER.equals(value)) {
			clearProperty(XgSDiPConstants.PropertyKey.REMOTE_SITES);
		}
		
		Property p = findProperty(key);
		if (p != null) {
			// Local-scope properties are never written to the global configuration.
			if (p.getScope() == Property.SCOPE_LOCAL) {
				return;
			}
			String configKey = p.getPropertyName();
			if (configKey == null) {
				configKey = toConfigKey(p.getKeyName());
			}
			if (p.getGroup() == Property.GROUP_ENABLED) {
				// Boolean.valueOf yields true only for "true" ignoring case, so any other text, or
				// null, stores false.
				boolean b = (Boolean.valueOf(value)).booleanValue();
				getGlobalConfig().setBoolean(configKey, b);
			} else if (p.getGroup() == Property.GROUP_ENVIRONMENT) {
				getGlobalConfig().setString(configKey, value);
			} else if (p.getGroup() == Property.GROUP_REMOTE) {
				// The single string is split by Property.splitStringArray; getPropertyValue joins
				// the array back with combineStringArray.
				String[] values = Property.splitStringArray(value);
				getGlobalConfig().setStringArray(configKey, values);
			}
		} 
	}
	
	public static void setProperties(Map props) {
		try {
			// first of all, apply mode.
			// mode must be actived before apply other properties.
			if (props.containsKey(XgSDiPConstants.PropertyKey.MODE)) {
				String value = (String)props.get(XgSDiPConstants.PropertyKey.MODE);
				applyProperty(XgSDiPConstants.PropertyKey.MODE, value);
				// Removing the entry changes the caller's map, so it must be mutable and
				// afterwards lacks its mode key.
				props.remove(XgSDiPConstants.PropertyKey.MODE);				
			}
			
			Iterator it = props.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				String value = (String)props.get(key);
				applyProperty(key, value);
			}
		} catch (Exception e) {
			// The first failure ends the loop, so the remaining entries are skipped and nothing
			// reaches the caller.
			e.printStackTrace();
		}
	}
	
	public static String getPropertyValue(String key) {
		Property p = findProperty(key);
		if (p != null) {
			String configKey = p.getPropertyName();
			if (configKey == null) {
				configKey = toConfigKey(p.getKeyName());
			}
			if (p.getGroup() == Property.GROUP_ENABLED) {
				boolean b = getGlobalConfig().getBoolean(configKey);
				return String.valueOf(b);
			} else if (p.getGroup() == Property.GROUP_ENVIRONMENT) {
				return getGlobalConfig().getString(configKey);
			} else if (p.getGroup() == Property.GROUP_REMOTE) {
				String[] values = getGlobalConfig().getStringArray(configKey);
				return Property.combineStringArray(values);
			}
		} else if (XgSDiPConstants.PropertyKey.APP_VERSION.equalsIgnoreCase(key)) {
			return AppInfoMgr.getAppVersion();
		}
		return null;
	}

	public static Map getProperties(List keys){
		// A null list means every key; a key whose lookup throws IllegalArgumentException is left
		// out of the map.
		if (keys == null) {
			keys = getKeyList();
		}
		Iterator it = keys.iterator();
		Map map = new HashMap();
		while(it.hasNext()) {
			try {
				String key = (String)it.next();
				map.put(key, getPropertyValue(key));
			} catch (IllegalArgumentException iae) {
				// We should not get here!
			}
		}
		return map;
	}
	
	private static Property findProperty(String key) {
		// Client info keys are not enumerated, so a Property is built on the spot as a shared
		// environment string.
		if (key.startsWith("ClientInfo.")) {
			// This is a client info property
			return new Property(key, Property.GROUP_ENVIRONMENT, Property.SCOPE_SHARED);
		} 
		return Property.findByKey(key);
	}
	
	public static List getKeyList() {
		List ret = new ArrayList();
		
		List clientInfoKeys = getClientInfoKeys();
		List enumeratedKeys = Property.getAllKeys();

		// Order is enumerated keys, then client info keys, then default keys; duplicates are not
		// removed.
		ret.addAll(enumeratedKeys);
		ret.addAll(clientInfoKeys);
		ret.addAll(defaultKeys);
		
		return ret;
	}
	
	private static List getClientInfoKeys() {
		String[] keys = getGlobalConfig().getKeys("XG-SDiP_Application.ClientInfo");
			
		List list = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			// Cuts each configuration key down to its ClientInfo. part; e.g.
			// XG-SDiP_Application.ClientInfo.user becomes ClientInfo.user, which findProperty
			// accepts.
			int index = keys[i].indexOf("ClientInfo.");
			list.add(keys[i].substring(index));
		}
		return list;
	}
	
	private static String toConfigKey(String keyName) {
		return new StringBuffer().append("XG-SDiP_Application.").append(keyName).toString();
	}
}
