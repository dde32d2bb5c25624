/*
 * Reads the device's model and panel settings from system properties once, in a static
 * initializer, and exposes them through static getters so callers never read the properties
 * themselves. The initializer sets the color and function model, the maximum scan size, the panel
 * language and the panel size. It then derives the resource-file suffix from the panel size, so
 * that step has to stay last. The network address helpers query the local host on each call
 * instead of caching. The panel color checks ask the panel mode on each call rather than using
 * stored values.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.panel.Language;
import jp.co.velralio.dsdk.panel.PanelMode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;

/**
 * モデル、システムプロパティの管理クラスです。
 */
public class AppConfig {
    /**
     * Set by the initializer; any value of the color property other than "BW" counts as a color
     * model.
     */
    private static boolean colorModel = false;
    private static String colorSetting = null;
    private static String colorPropertyKey = "dsdk.function.scan.color";
    /**
     * True only when the function property equals "MFP" exactly; the initial true is overwritten
     * when the class loads.
     */
    private static boolean mfpModel = true;
    private static String functionPropertyKey = "dsdk.function";
    /**
     * The "A3" default is replaced at load by the property value, which is null if the property is
     * absent.
     */
    private static       String    maxScanMediaSize      = "A3";
    private static       String    maxScanSizePropertyKey= "dsdk.function.scan.maxsize";

    /** 日本語 */
    public static final String LOCALE_JAPANESE = "ja";
    /** 英語 */
    public static final String LOCALE_ENGLISH = "en";

    /**
     * Stays English unless the panel reports Japanese; no other language is recognised.
     */
    private static String localeLanguage = LOCALE_ENGLISH;

    private static String panelSizePropertyKey = "dsdk.panel.panelsize";
    private static String panelTypePropertyKey = "dsdk.panel.paneltype";
    /**
     * Holds the size name taken from the panel-type code or, when no type is set, the raw
     * panel-size property; the is*Model checks and the resource suffix all compare against it.
     */
    private static  String panelSize = "";

    /** UWVGAパネルサイズ */
    public static final String UWVGA_PANEL = "uWVGA";
    
    // リソースファイル用 サフィックス
    public static String ResourceFileSuffix = null;

    /**
     * システムプロパティからモデル情報を読み込みます。
     */
    static{
        // Runs once when the class loads, so later changes to these system properties are not
        // seen.
        colorSetting = System.getProperty(colorPropertyKey);
        if (colorSetting.equals("BW")) {
            colorModel = false;
        } else {
            colorModel = true;
        }

        String function = System.getProperty(functionPropertyKey);
        if (function.equals("MFP")) {
        mfpModel = true;
        } else {
        mfpModel = false;
        }

        maxScanMediaSize = System.getProperty(maxScanSizePropertyKey);

        if (Language.ja == PanelMode.getLocalelanguage()) {
            localeLanguage = LOCALE_JAPANESE;
        }

        String pSize = null;
        // The panel-type code, when present, overrides the panel-size property; codes outside 1 to
        // 5 yield "unknown", which matches none of the is*Model checks.
        String pType = System.getProperty(panelTypePropertyKey);

        if (pType == null) {
            pSize = System.getProperty(panelSizePropertyKey);
        } else {
            if (Integer.parseInt(pType) == 1) {
                pSize = "WVGA";
            } else if (Integer.parseInt(pType) == 2) {
                pSize = "uWVGA";
            } else if (Integer.parseInt(pType) == 3) {
                pSize = "SVGA";
            } else if (Integer.parseInt(pType) == 4) {
                pSize = "4LINE";
            } else if (Integer.parseInt(pType) == 5) {
                pSize = "2LINE";
            } else {
                pSize = "unknown";
                System.out.println("[XG-SD] PanelSize is unknown.");
            }
        }
        panelSize = pSize;
        
        // Must run after panelSize is assigned, because the suffix is chosen by matching the panel
        // size.
        ResourceFileSuffix = loadResourceSuffix();
    }

    /**
     * パネルの言語コードを返します。
     * @return ja or en
     */
    public static String getLocalelanguage() {
        return localeLanguage;
    }

    /**
     * MFPのカラーモデルか判定します。
     * @return true カラーモデル<br>
     *         false モノクロモデル
     */
    public static boolean isColorModel() {
        return colorModel;
    }

    /**
     * MFPのMFPモデルか判定します。
     * @return true MFPモデル<br>
     *         false SPLモデル
     */
    public static boolean isMFPModel() {
        return mfpModel;
    }

    /**
     * 読込可能な最大読込サイズを取得します。
     * @return 最大原稿サイズ
     */
    public static String getMaxScanMediaSize(){
        return maxScanMediaSize;
    }

    /**
     * 本機のIPアドレスをbyte配列で取得します。
     * @return 本機のIPアドレス。取得できなかった場合はnullを返す。
     */
    public static byte[] getIPAddress() {
        try {
            // Looked up on every call; returns the raw address bytes, four of them for an IPv4
            // address.
            InetAddress   addressObj = InetAddress.getLocalHost();
            return addressObj.getAddress();
        } catch (UnknownHostException e) {
            System.out.println("[SDK_F_UIPAT]AppConfig::InetAddress.getLocalHost() catch[UnknownHostException]");
        }
    return null;

    }

    /**
     * 本機のIPアドレスをパディングで取得します。
     * @return 本機のIPアドレス。取得できなかった場合は空文字を返す。
     */
    public static String getHostAddress() {
        try {
            InetAddress   addressObj = InetAddress.getLocalHost();
            String address     = addressObj.getHostAddress();
            return StringUtility.paddingIPaddress(address);
        } catch (UnknownHostException e) {
            System.out.println("[SDK_F_UIPAT]AppConfig::InetAddress.getLocalHost() catch[UnknownHostException]");
        }
        // Reached only when the local host cannot be resolved.
        return "";
    }

    /**
     * HVGAモデルであるか判断します。
     * @return true HVGAモデル<br>
     *         false HVGAモデルではない
     */
    public static boolean isHVGAModel(){
        // No panel-type code maps to HVGA, so this is true only when the size comes from the
        // panel-size property; the match ignores case.
        if("HVGA".equalsIgnoreCase(panelSize)){ //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    /**
     * WVGAモデルであるか判断します。
     * @return true WVGAモデル<br>
     *         false WVGAモデルではない
     */
    public static boolean isWVGAModel(){
        if("WVGA".equalsIgnoreCase(panelSize)){ //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    /**
     * SVGAモデルであるか判断します。
     * @return true SVGAモデル<br>
     *         false SVGAモデルではない
     */
    public static boolean isSVGAModel(){
        if("SVGA".equalsIgnoreCase(panelSize)){ //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    /**
     * UWVGAモデルであるか判断します。
     * @return true UWVGAモデル<br>
     *         false UWVGAモデルではない
     */
    public static boolean isUWVGAModel(){
        // Compares without regard to case, so the "uWVGA" produced from panel type 2 matches.
        if(UWVGA_PANEL.equalsIgnoreCase(panelSize)){ //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * カラーパネルモデルであるか判断します。
     * @return true カラーパネルモデル<br>
     *         false カラーパネルモデルではない
     */
    public static boolean isColorPanelModel() {
        // Queried live from the panel mode, independent of the values stored at load.
        if ( PanelMode.getColorMode() == PanelMode.ColorMode.LC_COLOR ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * モノクロパネルモデルであるか判断します。
     * @return true モノクロパネルモデル<br>
     *         false モノクロパネルモデルではない
     */
    public static boolean isMonoPanelModel() {
        if ( PanelMode.getColorMode() == PanelMode.ColorMode.LC_MONO ) {
            return true;
        } else {
            return false;
        }
    }    

    /**
     * リソースファイルのサフィックスを取得する
     * @return リソースファイルのサフィックス
     */
    private static String loadResourceSuffix(){
    	
    	String value = null;

    	// The file is in the etc folder, with "etc" appended directly after the install path.
    	String resourePath = UIPartsSystem.getInstance().getInstallPath() + "etc" + File.separator + "display-stretch.properties";
    	Properties properties = new Properties();
        FileInputStream inStream = null;

        try {
        	inStream = new FileInputStream(resourePath);
        	properties.load(inStream);

        	//サイズを指定していた場合のみ適応
        	value = properties.getProperty("resource_by_displaysize");
        	// An absent or empty entry leaves no suffix.
        	if( (value != null)
            		&& (value.length() > 0)){
        		// The entry is a comma-separated list of sizes: with "WVGA, UWVGA" and a panel
        		// size of uWVGA, the second token matches and "_uWVGA" is returned, spelled as in
        		// panelSize rather than as in the token.
        		StringTokenizer sizeTokens = new StringTokenizer(value, ",");

                while(sizeTokens.hasMoreTokens()){

                    String displaySize = sizeTokens.nextToken().trim();

                    //大小文字の判別をせず、マッチングを行う
                    if( panelSize.equalsIgnoreCase(displaySize)){
                    	return "_" + panelSize;
                    }
                }
        	}
        } catch (Exception e) {
            // A missing or unreadable file is printed and treated as having no suffix.
            e.printStackTrace();
        }
    	
    	// No listed size matched, so no suffix is returned.
    	return null;
    }
	
    /**
     * リソースファイルのサフィックスを取得する
     * @return リソースファイルのサフィックス
     */
	public static String getResourceSuffix(){
		return ResourceFileSuffix;
	}
}
