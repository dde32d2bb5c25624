/*
 * Looks up integer icon ids by key in a resource bundle that getIconId loads on first use and
 * keeps once loaded; the bundle name ends in the configured resource suffix or, without one, the
 * SDK level capped at 4.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Locale;
import java.util.ResourceBundle;

import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;

public class BuiltinTable {
  /**
   * Created when the class loads, so the constructor's call to UIPartsSystem.getInstance runs at
   * that point.
   */
  private static BuiltinTable instance = new BuiltinTable();
  private static int sdkLevel;
  private static ResourceBundle resourceBundle = null;

  private BuiltinTable() {
    String sdkVersion = System.getProperty("dsdk.dsdk.version");

    sdkLevel = UIPartsSystem.getInstance().DSDKVERSION;
    // 現在は4までしかないので4に制限する
    if(sdkLevel > 4) {
      sdkLevel = 4;
    }
  }

  public static BuiltinTable getInstance() {
    return instance;
  }

  public int getIconId(String builtinKey) {
    if(resourceBundle == null) {
      try {
        String resourceSuffix = AppConfig.getResourceSuffix();
        if(resourceSuffix != null) {
          resourceBundle = ResourceBundle.getBundle("jp.co.velralio.xgp.common.uipartsforxg.uiparts_builtin" + resourceSuffix, Locale.getDefault());
        } else {
          resourceBundle = ResourceBundle.getBundle("jp.co.velralio.xgp.common.uipartsforxg.uiparts_builtin"+sdkLevel, Locale.getDefault());
        }
      } catch (Exception ex) {
        // On failure the bundle stays null, so the lookup below throws and the next call tries the
        // load again.
        System.out.println("[SDK_F_UIPAT]Cannot load Icon Property File");
      }
    }

    // An absent key throws MissingResourceException and a non-numeric value throws
    // NumberFormatException.
    return Integer.parseInt(resourceBundle.getString(builtinKey));
  }
}
