package jp.co.velralio.xgp.common.uiframework;

/**
 * Holds framework-wide settings.
 */
public class UIFrameworkSystem {
    /**
     * Static holders: one instance per class loader, shared by every framework instance and never
     * reset automatically.
     */
    private static ScreenEventDetector screenEventDetector;
    private static ScreenDataMarger screenDataMarger;
    // SmallerStretch
    private static boolean smallerStretch = false;

    /**
     * Sets the screen event detector.
     * @param sed screen event detector
     */
    public static void setScreenEventDetector(ScreenEventDetector sed){
        screenEventDetector = sed;
    }

    /**
     * Returns the screen event detector.
     * @return screen event detector
     */
    public static ScreenEventDetector getScreenEventDetector(){
        return screenEventDetector;
    }

    /**
     * Sets the screen data merger.
     * @param sdm screen data merger
     */
    public static void setScreenDataMarger(ScreenDataMarger sdm){
        screenDataMarger = sdm;
    }

    /**
     * Returns the merger set through setScreenDataMarger, or null if none has been set.
     */
    public static ScreenDataMarger getScreenDataMarger(){
        return screenDataMarger;
    }

    /**
     * Enables or disables SmallerStretch.
     * @param bStretch true to enable
     */
    public static void setSmallerStretch(boolean bStretch){
    	// Static flag; changing it affects every screen in this class loader.
    	smallerStretch = bStretch;
    }
    /**
     * Tells whether SmallerStretch is enabled.
     * @return false if SmallerStretch is disabled
     */
    public static boolean isSmallerStretch(){
    	return smallerStretch;
    }
}
