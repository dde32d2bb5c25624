/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.PanelMode): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

/**
 * Kind of panel, from the system properties dsdk.panel.paneltype (default WVGA) and
 * dsdk.model.colormode (LC_COLOR or LC_MONO); the language is the JVM default's.
 */
public class PanelMode {

    public static String getPanelMode() {
        return System.getProperty("dsdk.panel.paneltype", "WVGA");
    }

    public static ColorMode getColorMode() {
        return "LC_COLOR".equalsIgnoreCase(System.getProperty("dsdk.model.colormode"))
                ? ColorMode.LC_COLOR : ColorMode.LC_MONO;
    }

    public static Language getLocalelanguage() {
        String lang = java.util.Locale.getDefault().getLanguage();
        java.util.Iterator it = Language.ja.family().iterator();
        while (it.hasNext()) {
            Language l = (Language) it.next();
            if (l.toString().equals(lang)) {
                return l;
            }
        }
        return Language.en;
    }

    public static class ColorMode extends Enum {

        public static final ColorMode LC_COLOR = new ColorMode("LC_COLOR");
        public static final ColorMode LC_MONO = new ColorMode("LC_MONO");

        protected ColorMode(String name) {
            super(name);
        }
    }
}
