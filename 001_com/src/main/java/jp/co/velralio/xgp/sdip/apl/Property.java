/*
 * Defines a fixed set of typed property descriptors, each pairing a key name from
 * XgSdipAppConsts.PropertyKey with a value type code and a scope code. Every constructor call
 * registers the new instance in a static name-to-instance map during class initialization. As a
 * result, findByKeyName and listKeyNames see both the public constants and the descriptors created
 * only inside the static block. A second map translates each key name into a dotted external key
 * string, which getMappedKey returns. String-array values travel as one newline-joined string,
 * built by combineStringArray and parsed back by splitStringArray.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class Property {
    
    /**
     * Value type codes stored in valueType and read back through getValueType; the three codes are
     * distinct so callers can branch on them.
     */
    static final int TYPE_BOOLEAN      = 1;
    static final int TYPE_STRING       = 2;
    static final int TYPE_STRING_ARRAY = 3;
    
    /**
     * Scope codes stored in scope and read through getScope; each descriptor below picks one of
     * these two.
     */
    static final int SCOPE_DEVICE      = 1;
    static final int SCOPE_PROFILE     = 2;
    
    /**
     * Must be declared and initialized above every Property constant, because static initializers
     * run in textual order and each constructor call puts into this map; if it were declared later
     * it would still be null when those constructors run.
     */
    private static Map INSTANCES_BY_NAME = new HashMap();
    
    public static final Property MODE              = new Property(XgSdipAppConsts.PropertyKey.MODE, TYPE_STRING, SCOPE_PROFILE);
    public static final Property IS_PROFILE_SYNC   = new Property(XgSdipAppConsts.PropertyKey.IS_PROFILE_SYNC, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property PROFILE_ID        = new Property(XgSdipAppConsts.PropertyKey.PROFILE_ID, TYPE_STRING, SCOPE_PROFILE);
    public static final Property TOP_SCREEN_ID     = new Property(XgSdipAppConsts.PropertyKey.TOP_SCREEN_ID, TYPE_STRING, SCOPE_DEVICE);
    public static final Property FAX_PROJECT_DIST_MODE
    = new Property(XgSdipAppConsts.PropertyKey.FAX_PROJECT_DIST_MODE, TYPE_STRING, SCOPE_PROFILE);
    public static final Property ENABLED_SCANNER   = new Property(XgSdipAppConsts.PropertyKey.ENABLED_SCANNER, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX       = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX_G3_1  = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_1, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX_G3_2  = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_2, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX_G3_3  = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_3, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX_G4    = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G4, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX_IP    = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_IP, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property ENABLED_FAX_INTERNET
    = new Property(XgSdipAppConsts.PropertyKey.ENABLED_FAX_INTERNET, TYPE_BOOLEAN, SCOPE_PROFILE);
    public static final Property REMOTE_SITES      = new Property(XgSdipAppConsts.PropertyKey.REMOTE_SITES, TYPE_STRING_ARRAY, SCOPE_PROFILE);
    
    // Registered for lookup by key name only; not exposed as constants.
    static {
        // These instances are discarded after construction, but the constructor has already stored
        // them in INSTANCES_BY_NAME, so findByKeyName can still return them.
        new Property(XgSdipAppConsts.PropertyKey.VERSION1, TYPE_STRING, SCOPE_DEVICE);
        new Property(XgSdipAppConsts.PropertyKey.VERSION2, TYPE_STRING, SCOPE_DEVICE);
        new Property(XgSdipAppConsts.PropertyKey.PRIMARY_HOST, TYPE_STRING, SCOPE_PROFILE);
        new Property(XgSdipAppConsts.PropertyKey.PRIMARY_HOST_PORT, TYPE_STRING, SCOPE_PROFILE);
    }
    
    /**
     * Built from the PRIOR_APP_SPEC key, so findByKeyName with that key returns this instance, and
     * getMappedKey yields priorAppSpecKey.
     */
    public static final Property SKIP_APP_SPEC =
        new Property(XgSdipAppConsts.PropertyKey.PRIOR_APP_SPEC, TYPE_STRING_ARRAY, SCOPE_PROFILE);
    public static final Property PRIOR_APP_SPEC_GUEST =
        new Property(XgSdipAppConsts.PropertyKey.PRIOR_APP_SPEC_GUEST, TYPE_STRING_ARRAY, SCOPE_PROFILE);
    
    private String keyName;
    private int valueType;
    private int scope;
    
    /**
     * Assigned only in the later static block, so it is still null while the constants above are
     * constructed; this works because the constructor never reads it.
     */
    private static final Map NAMES_BY_KEY;
    
    /**
     * External key strings; each is put into NAMES_BY_KEY under its PropertyKey name in the static
     * block below.
     */
    private static final String modeKey              = "XG-SDiP_Application.Environment.Mode";
    private static final String isProfileSyncKey     = "XG-SDiP_Application.Environment.IsProfileSync";
    private static final String topScreenIdKey       = "XG-SDiP_Application.Environment.TopScreenId";
    private static final String profileIdKey         = "XG-SDiP_Application.Environment.ProfileId";
    private static final String faxProjectDistModeKey
    = "XG-SDiP_Application.Environment.FaxProjectDistMode";
    private static final String scannerEnabledKey   = "XG-SDiP_Application.Environment.Scanner.Enabled";
    private static final String faxEnabledKey       = "XG-SDiP_Application.Environment.Fax.Enabled";
    private static final String faxEnabledG31Key    = "XG-SDiP_Application.Environment.Fax.EnabledG3-1";
    private static final String faxEnabledG32Key    = "XG-SDiP_Application.Environment.Fax.EnabledG3-2";
    private static final String faxEnabledG33Key    = "XG-SDiP_Application.Environment.Fax.EnabledG3-3";
    private static final String faxEnabledG4Key     = "XG-SDiP_Application.Environment.Fax.EnabledG4";
    private static final String faxEnabledIpKey     = "XG-SDiP_Application.Environment.Fax.EnabledIP";
    private static final String faxEnabledInternetKey
    = "XG-SDiP_Application.Environment.Fax.EnabledInternet";
    private static final String remoteSitesKey      = "common.remoteSites";
    private static final String booterV1Key         = "XG-SDiP_Application.Environment.BooterV1";
    private static final String booterV2Key         = "XG-SDiP_Application.Environment.BooterV2";
    private static final String primaryHostKey      = "XG-SDiP_Application.Environment.PrimaryHost";
    private static final String primaryHostPortKey  = "XG-SDiP_Application.Environment.PrimaryHostPort";
    private static final String priorAppSpecKey     = "local.auth.login.priorAppSpec";
    private static final String priorAppSpecGuestKey = "ris.auth.guest.login.priorAppSpec";

    
    static {
        // Entries with the same PropertyKey value as an earlier put would replace it, since
        // HashMap keeps one value per key.
        NAMES_BY_KEY = new HashMap();
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.MODE, modeKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.IS_PROFILE_SYNC, isProfileSyncKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.TOP_SCREEN_ID, topScreenIdKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.PROFILE_ID, profileIdKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.FAX_PROJECT_DIST_MODE, faxProjectDistModeKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_SCANNER, scannerEnabledKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX, faxEnabledKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_1, faxEnabledG31Key);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_2, faxEnabledG32Key);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G3_3, faxEnabledG33Key);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_G4, faxEnabledG4Key);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_IP, faxEnabledIpKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.ENABLED_FAX_INTERNET, faxEnabledInternetKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.REMOTE_SITES, remoteSitesKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.VERSION1, booterV1Key);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.VERSION2, booterV2Key);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.PRIMARY_HOST, primaryHostKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.PRIMARY_HOST_PORT, primaryHostPortKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.PRIOR_APP_SPEC, priorAppSpecKey);
        NAMES_BY_KEY.put(XgSdipAppConsts.PropertyKey.PRIOR_APP_SPEC_GUEST, priorAppSpecGuestKey);
    }
    
    /**
     * Package-private, and registration happens as a side effect. A second descriptor with an
     * equal keyName replaces the first in INSTANCES_BY_NAME.
     */
    Property(String keyName, int valueType, int scope) {
        this.valueType = valueType;
        this.keyName = keyName;
        this.scope = scope;
        INSTANCES_BY_NAME.put(keyName, this);
    }
    
    public String getKeyName() {
        return this.keyName;
    }
    
    /**
     * Joins values with a newline and puts none after the last element. For example, {"a", "b",
     * "c"} gives "a\nb\nc", an empty array gives an empty string, and a one-element array gives
     * that element unchanged.
     */
    public static String combineStringArray(String[] values) {
        StringBuffer valueBuf = new StringBuffer();
        int length = values.length;
        
        for (int i = 0; i < length; i++) {
            valueBuf.append(values[i]);
            // Checking i + 1 < length leaves out a separator after the last element, so
            // splitStringArray does not see a trailing empty segment.
            if (i + 1 < length) {
                valueBuf.append(LINE_SEPARATOR);
            }
        }
        return valueBuf.toString();
    }
    
    /**
     * Inverse of combineStringArray for most inputs, but StringTokenizer drops empty tokens. So
     * "a\n\nb" becomes {"a", "b"}, a value of only newlines gives a zero-length array, and empty
     * strings inside a combined array do not survive a round trip.
     */
    public static String[] splitStringArray(String value) {
        StringTokenizer st = new StringTokenizer(value, LINE_SEPARATOR);
        // countTokens is taken before any nextToken call, so it gives the full token count and the
        // array can be sized exactly.
        int count = st.countTokens();
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = st.nextToken();
        }
        return values;
    }
    
    /**
     * Returns null when no descriptor was registered under key.
     */
    static Property findByKeyName(String key) {
        return (Property) INSTANCES_BY_NAME.get(key);
    }
    
    /**
     * Copies the registered key names into a new ArrayList, so changing the list leaves the
     * registry untouched. The order follows HashMap iteration, not the order of declaration.
     */
    static List listKeyNames() {
        Set keys = INSTANCES_BY_NAME.keySet();
        Iterator itr = keys.iterator();
        List keyList = new ArrayList();
        while (itr.hasNext()) {
            keyList.add(itr.next());
        }
        return keyList;
    }
    
    /**
     * Returns null for a keyName with no entry in NAMES_BY_KEY.
     */
    final String getMappedKey() {
        return (String) NAMES_BY_KEY.get(keyName);
    }
    
    final int getValueType() {
        return valueType;
    }
    
    final int getScope() {
        return scope;
    }
    
    /**
     * A compile-time constant, so the static methods above can use it even though it is declared
     * last.
     */
    private static final String LINE_SEPARATOR = "\n";
}
