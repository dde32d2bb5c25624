package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the standard named colors; constructing them fills the UIPartsColor name registry.
 */
public class UIPartsColorType {
    public UIPartsColor getColor() {
        // Always returns null.
        return null;
    }
    
    /**
     * Never filled in this class, so lookup returns null for every name.
     */
    private static final Map colorTypesByName = new HashMap();
    

    public static UIPartsColorType lookup(String name) {
        return (UIPartsColorType) colorTypesByName.get(name);
    }

    public static final UIPartsColor white;
    public static final UIPartsColor WHITE;
    public static final UIPartsColor lightGray;
    public static final UIPartsColor LIGHT_GRAY;
    public static final UIPartsColor gray;
    public static final UIPartsColor GRAY;
    public static final UIPartsColor darkGray;
    public static final UIPartsColor DARK_GRAY;
    public static final UIPartsColor black;
    public static final UIPartsColor BLACK;
    
    public static final UIPartsColor red;
    public static final UIPartsColor RED;
    public static final UIPartsColor pink;
    public static final UIPartsColor PINK;
    public static final UIPartsColor orange;
    public static final UIPartsColor ORANGE;
    public static final UIPartsColor yellow;
    public static final UIPartsColor YELLOW;
    public static final UIPartsColor green;
    public static final UIPartsColor GREEN;
    
    public static final UIPartsColor magenta;
    public static final UIPartsColor MAGENTA;
    public static final UIPartsColor cyan;
    public static final UIPartsColor CYAN;
    public static final UIPartsColor blue;
    public static final UIPartsColor BLUE;
    
    
    static {
        // Each constructor call registers its name upper-cased, so "lightGray" is found as
        // "LIGHTGRAY" and any casing of it; the lower-case and upper-case fields point to the same
        // instance.
        WHITE       = white = new UIPartsColor(255,255,255, "white");
        LIGHT_GRAY  = lightGray = new UIPartsColor(192,192,192, "lightGray");
        GRAY  = gray = new UIPartsColor(128,128,128, "gray");
        DARK_GRAY   = darkGray = new UIPartsColor( 64, 64, 64, "darkGray");
        BLACK = black = new UIPartsColor(  0,  0,  0, "black");

        RED = red = new UIPartsColor(255,  0,  0, "red");
        PINK  = pink = new UIPartsColor(255,175,175, "pink");
        ORANGE = orange = new UIPartsColor(255,200,  0, "orange");
        YELLOW = yellow = new UIPartsColor(255,255,  0, "yellow");
        GREEN = green = new UIPartsColor(  0,255,  0, "green");

        MAGENTA = magenta = new UIPartsColor(255,  0,255, "magenta");
        CYAN  = cyan = new UIPartsColor(  0,255,255, "cyan");
        BLUE  = blue = new UIPartsColor(  0,  0,255, "blue");
    }
}
