/*
 * Mirrors UIPartsColor's thirteen standard colors as constants here, each lower-case and
 * upper-case field pair holding the very instance UIPartsColor created, copied in by the static
 * block. Name lookup goes through a private map of its own rather than UIPartsColor's registry,
 * and instances of this class carry no color of their own.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the standard named colors, the same instances as UIPartsColor's constants.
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
    

    /**
     * Unlike UIPartsColor.lookup, the name is used as given with no upper-casing, and a null name
     * returns null here because HashMap accepts null keys.
     */
    public static UIPartsColorType lookup(String name) {
        return (UIPartsColorType) colorTypesByName.get(name);
    }

    /**
     * These are shared with UIPartsColor, so both classes yield the same object for a color, and
     * its getColorStr returns the registered name such as "white".
     */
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
        // Taken from UIPartsColor, whose static block creates and registers the standard names, so
        // reading these first still finds them set.
        WHITE       = white = UIPartsColor.WHITE;
        LIGHT_GRAY  = lightGray = UIPartsColor.LIGHT_GRAY;
        GRAY  = gray = UIPartsColor.GRAY;
        DARK_GRAY   = darkGray = UIPartsColor.DARK_GRAY;
        BLACK = black = UIPartsColor.BLACK;

        RED = red = UIPartsColor.RED;
        PINK  = pink = UIPartsColor.PINK;
        ORANGE = orange = UIPartsColor.ORANGE;
        YELLOW = yellow = UIPartsColor.YELLOW;
        GREEN = green = UIPartsColor.GREEN;

        // Each field is a blank final, so any new constant must also be assigned in this block or
        // the class will not compile.
        MAGENTA = magenta = UIPartsColor.MAGENTA;
        CYAN  = cyan = UIPartsColor.CYAN;
        BLUE  = blue = UIPartsColor.BLUE;
    }
}
