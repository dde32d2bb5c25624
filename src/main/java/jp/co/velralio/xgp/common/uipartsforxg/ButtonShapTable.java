/*
 * Resolves names to Button.Shape values from a shape resource bundle. The first getShape call
 * copies the bundle's keys and string values into keys and properties, then buildShapeMap matches
 * each value against the string form of every shape in Button.Shape.NONE.family(). Later calls
 * reuse that map; a name absent from the bundle gives NONE, and a value matching no shape maps to
 * BGW. The bundle name ends in the configured resource suffix or, without one, the SDK level
 * capped at 4.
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

import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;

public class ButtonShapTable {
  private static ButtonShapTable instance = new ButtonShapTable();
  private static int sdkLevel;
  private static Map shapesByName;
  private static Properties properties;
  private static List keys;

  private ButtonShapTable() {
    String sdkVersion = System.getProperty("dsdk.dsdk.version");

    sdkLevel = UIPartsSystem.getInstance().DSDKVERSION;
    if(sdkLevel > 4) {
      sdkLevel = 4;
    }
  }

  public static ButtonShapTable getInstance() {
    return instance;
  }

  public Button.Shape getShape(String Key){
    if (properties == null) {
      // Both fields are set before the bundle is read, so after a failed load they stay empty and
      // non-null, the load is not retried, and every name returns NONE.
      properties = new Properties();
      keys = new ArrayList();
      try {
        ResourceBundle bundle = null;
        String resourceSuffix = AppConfig.getResourceSuffix();
        if(resourceSuffix != null) {
          bundle = ResourceBundle.getBundle("jp.co.velralio.xgp.common.uipartsforxg.uiparts_btn_shape" + resourceSuffix, Locale.getDefault());
        } else {
          bundle = ResourceBundle.getBundle("jp.co.velralio.xgp.common.uipartsforxg.uiparts_btn_shape" + sdkLevel, Locale.getDefault());
        }
        Enumeration keysEnum = bundle.getKeys();
        while (keysEnum.hasMoreElements()) {
          String name = (String)keysEnum.nextElement();
          String code = bundle.getString(name);
          keys.add(name);
          try {
            properties.put(name, code);
          } catch (Exception ex) {
            System.out.println("[SDK_F_UIPAT]Cannot get properties:");
          }
        }
      } catch (Exception ex) {
        System.out.println("[SDK_F_UIPAT]Cannot load Shape Property File");
      }

    buildShapeMap();
  }

  if(keys.indexOf(Key) == -1) {
    return Button.Shape.NONE;
  }
  return (Button.Shape) shapesByName.get(Key);
  }

  private static void buildShapeMap() {
    shapesByName = new HashMap();
    List shapes = Button.Shape.NONE.family();

    for(int i = 0; i < keys.size(); i++) {
      boolean found = false;
      String showSh = properties.getProperty((String) keys.get(i));

      for(int j = 0; j < shapes.size(); j++) {
        // When several shapes share a string form, the last match in family order wins.
        if(showSh.equals(shapes.get(j).toString())) {
          shapesByName.put((String) keys.get(i), shapes.get(j));
          found = true;
        }
      }

      if(!found) {
        shapesByName.put((String) keys.get(i), Button.Shape.BGW);
      }
    }
  }
}
