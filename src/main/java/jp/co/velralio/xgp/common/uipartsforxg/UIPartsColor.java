package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.Serializable;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.Color;

/**
 * [機  能] UIParts用カラークラス <BR>
 * [解  説] 
 * [備  考] 
 */
public class UIPartsColor implements Serializable
{
    /**
     * シリアルバージョン<BR>
     */
    private static final long serialVersionUID = 1L;
    
    /** SDKバージョン  */
    private static int dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
    
    /**
     * Registry shared by every instance, keyed by the upper-cased name, so lookup is
     * case-insensitive and a later color with the same name replaces the earlier entry.
     */
    private static final Properties colorsByName = new Properties();
    /**
     * Stays null whenever the SDK version is below 2, so every accessor must cope with a missing
     * Color.
     */
    private Color color = null;
    String colorName;
    /**
     * ユーザ定義カラー作成コンストラクタ<BR>
     * <BR>
     * [機  能] ユーザー定義カラーを作成する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param nRed 赤（0～255）
     * @param nGreen 緑（0～255）
     * @param nBlue 青（0～255）
     * @param colorName 定義名
     */
    public UIPartsColor(int nRed, int nGreen, int nBlue, String colorName) {
        this.colorName = colorName;
        // Registration happens before the version check, so a named color can be found by lookup
        // even when it holds no Color; a null name throws here.
        colorsByName.put(colorName.toUpperCase(), this);
        // Below SDK version 2 no panel Color is built and the instance carries only its name.
        if (dsdkVersion >= 2) {
            color = new Color(nRed, nGreen, nBlue);
        }
    }
    
    
    /**
     * UIPartsColorコンストラクタ<BR>
     * <BR>
     * [機  能] 新しいColorを作成する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param nRed 赤（0～255）
     * @param nGreen 緑（0～255）
     * @param nBlue 青 （0～255）
     */
    public UIPartsColor(int nRed, int nGreen, int nBlue) {
        if (dsdkVersion >= 2) {
            color = new Color(nRed, nGreen, nBlue);
        } 
    }
    
    /**
     * UIPartsColorコンストラクタ<BR>
     * <BR>
     * [機  能] 新しいColorを作成する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param rgb 色の組成を含むデフォルトRGBカラー・モデルの整数
     */
    public UIPartsColor(int rgb) {
        if (dsdkVersion >= 2) {
            color = new Color(rgb);
        } 
    }
    
    /**
     * UIPartsColorコンストラクタ<BR>
     * <BR>
     * [機  能] 新しいColorを作成する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param nRed 赤（0.0～1.0）
     * @param nGreen 緑（0.0～1.0）
     * @param nBlue 青（0.0～1.0）
     */
    public UIPartsColor(float nRed, float nGreen, float nBlue) {
        if (dsdkVersion >= 2) {
            color = new Color(nRed, nGreen, nBlue);
        } 
    }
    
    /**
     * UIPartsColorコンストラクタ<BR>
     * <BR>
     * [機  能] DSDKColorを持ってUIPartsColorを生成する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param color Color
     */
    public UIPartsColor(Color color) {
        if (dsdkVersion >= 2) {
            this.color = color;
        } 
    }
    
    /**
     * UIPartsColorコンストラクタ<BR>
     * <BR>
     * [機  能] Hex文字列を持ってUIPartsColorを生成する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param str Hex文字列
     */
    public UIPartsColor(String str) {
        // Hex form must be "#RRGGBB"; anything else is treated as a registered color name.
        if (str.startsWith("#")) {
            // The result of trim is discarded, so surrounding spaces still shift the substrings
            // below.
            str.trim();
            String[] rgbStr = new String[3];
            // "#FFC800" yields "FF", "C8" and "00", parsed base 16 to 255, 200 and 0; a string
            // shorter than seven characters throws here.
            rgbStr[0] = str.substring(1, 3);
            rgbStr[1] = str.substring(3, 5);
            rgbStr[2] = str.substring(5, 7);
            if (dsdkVersion >= 2) {
                color = new Color(Integer.parseInt(rgbStr[0],16),
                        Integer.parseInt(rgbStr[1],16),
                        Integer.parseInt(rgbStr[2],16));
            }
        } 
        else {
            // An unknown name makes lookup return null and this line throws a
            // NullPointerException; a known name shares that color's Color object.
            color = UIPartsColor.lookup(str).getColorObj();
        }
    }
    
    
    /**
     * <BR>
     * [機  能] DSDKColorを取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return DSDKColor
     */
    public Color getColorObj() {
        // Callers get null below SDK version 2 even if a Color was stored.
        if (dsdkVersion >= 2) {
            return this.color;
        } 
        return null;
    }
    
    
    /**
     * UIPartsColorのより明るいバージョンを作成する<BR>
     * <BR>
     * [機  能] 新しいColorを作成する<BR>
     * [解  説] いくぶん明るい色が返されます。
     * [備  考] 
     * 
     * @return UIPartsColor
     */
    public UIPartsColor brighter() {
        if (dsdkVersion >= 2) {
            if (this.color != null) {
                // Creates an unnamed color, so the result is not registered and getColorStr gives
                // its hex form.
                UIPartsColor uiPartsColor = new UIPartsColor( this.color.brighter().getRed(), 
                        this.color.brighter().getGreen(), this.color.brighter().getBlue());
                return uiPartsColor;
            } 
        } 
        return null;
    }
    
    
    /**
     * UIPartsColorのより暗いバージョンを作成する<BR>
     * <BR>
     * [機  能] 暗い色を作成する<BR>
     * [解  説] いくぶん暗い色が返されます。
     * [備  考] 
     * 
     * @return UIPartsColor
     */
    public UIPartsColor darker() {
        if (dsdkVersion >= 2) {
            if (this.color != null) {
                UIPartsColor uiPartsColor = new UIPartsColor( this.color.darker().getRed(), 
                        this.color.darker().getGreen(), this.color.darker().getBlue());
                return uiPartsColor;
            } 
        } 
        return null;
    }
    
    
    /**
     * [機  能] CH3をintで取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return int
     */
    public int getBlue() {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getBlue();
            } 
        } 
        // -1 marks "no color" because valid channel values are 0 to 255.
        return -1;
    }
    
     
    /**
     * <BR>
     * [機  能] ColorSpace内の色の成分（オプションのアルファ・成分を含む）を返す<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param compArray 色成分で返されるArray
     * @return float[]
     */
    public float[] getColorComponents(float[] compArray)
    {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getColorComponents(compArray);
            } 
        } 
        return null;
    }
    
    
    /**
     * [機  能] DSDKのカラーIDを取得<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return int : DSDKのカラーID
     */
    public int getColorID() {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getColorID();
            } 
        } 
        return -1;
    }
    
    /**
     * [機  能] CH2をintで取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return int
     */
    public int getGreen() {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getGreen();
            } 
        } 
        return -1;
    }
    
    /**
     * [機  能] CH1をintで取得する<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return int
     */
    public int getRed() {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getRed();
            } 
        } 
        return -1;
    }
    
    /**
     * [機  能] デフォルトのsRGB空間における、色を整数として返す<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @return int
     */
    public int getRGB() {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getRGB();
            } 
        } 
        return -1;
    }
    
    /**
     * <BR>
     * [機  能] デフォルトのsRGB空間（オプションのアルファ・成分を含む）内にカラーが与える成分を返す<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param compArray RGB色成分で返されるArray
     * @return float[]
     */
    public float[] getRGBColorComponents(float[] compArray) {
        if (dsdkVersion >= 2) {
            if (color != null) {
                return color.getRGBColorComponents(compArray);
            } 
        } 
        return null;
    }
    
    /**
     * UIPartsColorを取得<BR>
     * <BR>
     * [機  能] 色定数から色クラスをFindする<BR>
     * [解  説] 
     * [備  考] 
     * 
     * @param name 色名
     * @return UIPartsColor
     */
    public static UIPartsColor lookup(String name) {
        // A null name throws; an unregistered name returns null.
        return (UIPartsColor) colorsByName.get(name.toUpperCase());
    }

    /**
     * Prefers the registered name; an unnamed color falls back to "#rrggbb", and with neither this
     * returns null.
     */
    public String getColorStr(){
        String returnStr = null;
        if(colorName != null){
            returnStr = colorName;
        }else if(color != null) {
            // getRGB carries alpha in the top byte, so the hex has eight digits and only the last
            // six are kept, e.g. opaque red "ffff0000" becomes "#ff0000".
            String colorStr = Integer.toHexString(this.getRGB());
            returnStr = "#" + colorStr.substring(colorStr.length()-6,colorStr.length());
        }
        return returnStr;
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
        // "LIGHTGRAY" and any casing of it, once this class is initialised; the lower-case and
        // upper-case fields point to the same instance.
        WHITE = white = new UIPartsColor(255,255,255, "white");
        LIGHT_GRAY = lightGray = new UIPartsColor(192,192,192, "lightGray");
        GRAY = gray = new UIPartsColor(128,128,128, "gray");
        DARK_GRAY = darkGray = new UIPartsColor( 64, 64, 64, "darkGray");
        BLACK = black = new UIPartsColor(  0,  0,  0, "black");

        RED = red = new UIPartsColor(255,  0,  0, "red");
        PINK = pink = new UIPartsColor(255,175,175, "pink");
        ORANGE = orange = new UIPartsColor(255,200,  0, "orange");
        YELLOW = yellow = new UIPartsColor(255,255,  0, "yellow");
        GREEN = green = new UIPartsColor(  0,255,  0, "green");

        MAGENTA = magenta = new UIPartsColor(255,  0,255, "magenta");
        CYAN = cyan = new UIPartsColor(  0,255,255, "cyan");
        BLUE = blue = new UIPartsColor(  0,  0,255, "blue");
    }
}
