/*
 * Typed registry of application property keys. Each instance carries a key name from
 * XgSDiPConstants.PropertyKey, a group (enabled, environment or remote) and a scope (local or
 * shared). Each one registers itself by key name in a static map when it is constructed, so the
 * public constants and the four keys built only in the static block can all be found with
 * findByKey and listed by getAllKeys. getPropertyName turns a key name into its full property name
 * through keyMap. Two helpers join and split string arrays with newline separators.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgSDiPConstants;

public class Property {

    private String keyName;

    private int group;

    private int scope;

    /**
     * Must stay declared above the constant fields. Static initializers run in text order, and
     * each constructor call puts into this map, which would still be null if it were declared
     * later.
     */
    private static Map registry = new HashMap();

    /**
     * Maps a key name to its full property name, with one entry for each of the 16 registered
     * keys.
     */
    private static final Map keyMap;

    private static final String modeKey = "XG-SDiP_Application.Environment.Mode";

    private static final String topScreenIdKey = "XG-SDiP_Application.Environment.TopScreenId";

    private static final String profileIdKey = "XG-SDiP_Application.Environment.ProfileId";

    private static final String scannerEnabledKey = "XG-SDiP_Application.Environment.Scanner.Enabled";
    
    private static final String faxEnabledKey = "XG-SDiP_Application.Environment.Fax.Enabled";
    
    private static final String faxG3_1Key = "XG-SDiP_Application.Environment.Fax.EnabledG3-1";
    
    private static final String faxG3_2Key = "XG-SDiP_Application.Environment.Fax.EnabledG3-2";
    
    private static final String faxG3_3Key = "XG-SDiP_Application.Environment.Fax.EnabledG3-3";
    
    private static final String faxG4Key = "XG-SDiP_Application.Environment.Fax.EnabledG4";
    
    private static final String faxIpKey = "XG-SDiP_Application.Environment.Fax.EnabledIP";
    
    private static final String faxInternetKey = "XG-SDiP_Application.Environment.Fax.EnabledInternet";

    /**
     * The only full name outside the XG-SDiP_Application.Environment prefix.
     */
    private static final String remoteSitesKey = "common.remoteSites";
    
    private static final String booterV1Key = "XG-SDiP_Application.Environment.BooterV1";
    
    private static final String booterV2Key = "XG-SDiP_Application.Environment.BooterV2";
    
    private static final String primaryHostKey = "XG-SDiP_Application.Environment.PrimaryHost";
    
    private static final String primaryHostPortKey = "XG-SDiP_Application.Environment.PrimaryHostPort";

    static {
        keyMap = new HashMap();
        // Keyed by the same XgSDiPConstants names that the Property instances use as keyName,
        // which is what getPropertyName looks up.
        keyMap.put(XgSDiPConstants.PropertyKey.MODE, modeKey);
        keyMap.put(XgSDiPConstants.PropertyKey.TOP_SCREEN_ID, topScreenIdKey);
        keyMap.put(XgSDiPConstants.PropertyKey.PROFILE_ID, profileIdKey);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_SCANNER, scannerEnabledKey);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX, faxEnabledKey);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX_G3_1, faxG3_1Key);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX_G3_2, faxG3_2Key);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX_G3_3, faxG3_3Key);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX_G4, faxG4Key);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX_IP, faxIpKey);
        keyMap.put(XgSDiPConstants.PropertyKey.ENABLED_FAX_INTERNET, faxInternetKey);
        keyMap.put(XgSDiPConstants.PropertyKey.REMOTE_SITES, remoteSitesKey);
        keyMap.put(XgSDiPConstants.PropertyKey.BOOTER_V1, booterV1Key);
        keyMap.put(XgSDiPConstants.PropertyKey.BOOTER_V2, booterV2Key);
        keyMap.put(XgSDiPConstants.PropertyKey.PRIMARY_HOST, primaryHostKey);
        keyMap.put(XgSDiPConstants.PropertyKey.PRIMARY_HOST_PORT, primaryHostPortKey);
    }

    /**
     * Fixed to \n rather than the platform separator, and shared by combineStringArray and
     * splitStringArray so both use the same separator.
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * Group and scope codes are package-private ints: groups 1 to 3, scopes 1 and 2.
     */
    static final int GROUP_ENABLED = 1;

    static final int GROUP_ENVIRONMENT = 2;
    
    static final int GROUP_REMOTE = 3;

    static final int SCOPE_LOCAL = 1;

    static final int SCOPE_SHARED = 2;

    public static final Property MODE = new Property(XgSDiPConstants.PropertyKey.MODE,
            Property.GROUP_ENVIRONMENT, Property.SCOPE_SHARED);

    /**
     * ProfileConfig reads the profile id through this constant's key name.
     */
    public static final Property PROFILE_ID = new Property(XgSDiPConstants.PropertyKey.PROFILE_ID,
            Property.GROUP_ENVIRONMENT, Property.SCOPE_SHARED);

    public static final Property TOP_SCREEN_ID = new Property(XgSDiPConstants.PropertyKey.TOP_SCREEN_ID,
            Property.GROUP_ENVIRONMENT, Property.SCOPE_LOCAL);

    public static final Property ENABLED_SCANNER = new Property(XgSDiPConstants.PropertyKey.ENABLED_SCANNER,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX_G3_1 = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX_G3_1,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX_G3_2 = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX_G3_2,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX_G3_3 = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX_G3_3,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX_G4 = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX_G4,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX_IP = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX_IP,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property ENABLED_FAX_INTERNET = new Property(XgSDiPConstants.PropertyKey.ENABLED_FAX_INTERNET,
            Property.GROUP_ENABLED, Property.SCOPE_SHARED);

    public static final Property REMOTE_SITES = new Property(XgSDiPConstants.PropertyKey.REMOTE_SITES,
            Property.GROUP_REMOTE, Property.SCOPE_SHARED);
    
    static {
        // Registered only; looked up through findByKey.
        new Property(XgSDiPConstants.PropertyKey.BOOTER_V1,
                Property.GROUP_ENVIRONMENT, Property.SCOPE_LOCAL);
        new Property(XgSDiPConstants.PropertyKey.BOOTER_V2,
                Property.GROUP_ENVIRONMENT, Property.SCOPE_LOCAL);
        new Property(XgSDiPConstants.PropertyKey.PRIMARY_HOST,
                Property.GROUP_ENVIRONMENT, Property.SCOPE_SHARED);
        new Property(XgSDiPConstants.PropertyKey.PRIMARY_HOST_PORT,
                Property.GROUP_ENVIRONMENT, Property.SCOPE_SHARED);
    }

    /**
     * Registration happens in the constructor, so constructing a Property is enough to make it
     * findable. A second Property with the same key name replaces the first one in the registry.
     */
    Property(String keyName, int group, int scope) {
        this.group = group;
        this.keyName = keyName;
        this.scope = scope;
        Property.registry.put(keyName, this);
    }

    public String getKeyName() {
        return this.keyName;
    }

    /**
     * Example: {"a","b","c"} gives "a\nb\nc" with no trailing separator. An empty array gives an
     * empty string, and a null element is appended as the text null.
     */
    public static String combineStringArray(String[] sa) {
        StringBuffer buffer = new StringBuffer();
        int length = sa.length;
        for (int i = 0; i < length; i++) {
            buffer.append(sa[i]);
            if (i < length - 1) {
                buffer.append(Property.LINE_SEPARATOR);
            }
        }
        return buffer.toString();
    }

    /**
     * StringTokenizer drops empty tokens, so "a\n\nb" gives {"a","b"}, and an array with empty
     * elements does not come back unchanged after combine and then split.
     */
    public static String[] splitStringArray(String s) {
        StringTokenizer st = new StringTokenizer(s, Property.LINE_SEPARATOR);
        int length = st.countTokens();
        String[] sa = new String[length];
        for (int i = 0; i < length; i++) {
            sa[i] = st.nextToken();
        }
        return sa;
    }

    /**
     * Returns null for a key name that was never constructed.
     */
    static Property findByKey(String key) {
        return (Property) Property.registry.get(key);
    }

    /**
     * Builds a new list on each call, in HashMap iteration order rather than declaration order.
     */
    static List getAllKeys() {
        Iterator it = registry.keySet().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Looks up keyMap, not the registry, and returns null for a key name that has no entry there.
     */
    final String getPropertyName() {
        return (String) keyMap.get(this.keyName);
    }

    final int getGroup() {
        return this.group;
    }

    final int getScope() {
        return this.scope;
    }
}
