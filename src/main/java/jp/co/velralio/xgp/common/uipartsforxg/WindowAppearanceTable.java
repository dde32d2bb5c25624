/*
 * Looks up Window.Appearance values by appearance name for one shared instance. On the first
 * getAppearance call it loads a resource bundle. The bundle name ends with the configured resource
 * suffix, or with the DSDK version recorded by the constructor when there is no suffix. Each key
 * and value goes into static properties and a key list. It then builds a map from each key to the
 * Appearance whose toString equals that value. Later calls reuse this static state, and names not
 * found in the bundle return Appearance.NONE.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;

public class WindowAppearanceTable {

    private static WindowAppearanceTable instance = new WindowAppearanceTable();

    private WindowAppearanceTable() {

        System.getProperty("dsdk.dsdk.version");

        dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;

        // Versions above 4 are clamped, so a reported version of 6 loads the bundle ending in 4.
        // This runs while the class is initializing, through the instance field above. The static
        // fields declared below have no initializers, so this value is not reset afterwards.
        if (dsdkVersion > 4) {
            dsdkVersion = 4;
        }
    }

    public static WindowAppearanceTable getInstance() {
        return instance;
    }

    private static Map appearanceMap;

    private static int dsdkVersion;

    private static Properties properties;

    private static List appearanceKeys;

    public Window.Appearance getAppearance(String appearanceName) {
        // Loading happens only once, because properties is non-null from here on. A failed load is
        // therefore not retried on later calls.
        if (properties == null) {
            properties = new Properties();
            appearanceKeys = new ArrayList();
            ResourceBundle bundle;
            String resourceSuffix;
            try {
                // A non-null resource suffix takes precedence over the version number when
                // choosing the bundle name.
                if ((resourceSuffix = AppConfig.getResourceSuffix()) != null) {
                    bundle = ResourceBundle
                            .getBundle(
                                    "jp.co.velralio.xgp.common.uipartsforxg.uiparts_win_appearance"
                                            + resourceSuffix, Locale.getDefault());
                } else {
                    bundle = ResourceBundle.getBundle(
                            "jp.co.velralio.xgp.common.uipartsforxg.uiparts_win_appearance"
                                    + dsdkVersion, Locale.getDefault());
                }

                // Keys are recorded in the order the bundle enumerates them, and
                // buildAppearanceMap walks them in that same order.
                for (Enumeration enumeration = bundle.getKeys(); enumeration.hasMoreElements();) {
                    String key = (String) enumeration.nextElement();
                    String value = bundle.getString(key);
                    appearanceKeys.add(key);
                    try {
                        properties.put(key, value);
                    } catch (Exception e) {
                        System.out
                                .println("[SDK_F_UIPAT]WindowAppearanceTable::Cannot get properties:");
                    }
                }
            } catch (Exception e) {
                // After a failure, properties and appearanceKeys hold whatever was collected
                // before it. The map is still built from those entries.
                System.out
                        .println("[SDK_F_UIPAT]WindowAppearanceTable::Cannot load Appearrance Property File");
            }
            buildAppearanceMap();
        }
        // indexOf is a linear search over the key list. A null or unknown name gives NONE without
        // touching the map.
        if (appearanceKeys.indexOf(appearanceName) == -1) {
            return Window.Appearance.NONE;
        }

        return (Window.Appearance) appearanceMap.get(appearanceName);
    }

    /**
     * For each key, scans every member of NONE's family and stores the one whose toString equals
     * the property value. If several members match, the last one wins. If none match, the key maps
     * to SIN_EDGE.
     */
    private static void buildAppearanceMap() {
        appearanceMap = new HashMap();
        List appearances = Window.Appearance.NONE.family();
        for (int i = 0; i < appearanceKeys.size(); i++) {
            String appearanceName = properties.getProperty((String) appearanceKeys.get(i));
            boolean isFound = false;
            for (int j = 0; j < appearances.size(); j++) {
                if (appearanceName.equals(appearances.get(j).toString())) {
                    appearanceMap.put((String) appearanceKeys.get(i), appearances.get(j));
                    isFound = true;
                }
            }
            if (!isFound) {
                appearanceMap.put((String) appearanceKeys.get(i), Window.Appearance.SIN_EDGE);
            }
        }
    }
}
