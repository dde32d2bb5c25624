/*
 * Collects device facts from JVM system properties, the SystemInfo service, the local network
 * stack, the scan service and FaxCapability, and each getter queries its source again on every
 * call. One shared instance is created lazily by getInstance; initialize then stores the product
 * id that getSerialCode passes to SystemInfo, so it has to run before serial lookups.
 * getDeviceProperties ties the getters together: it routes each requested name through
 * getDeviceProp to the matching getter and gathers the answers in a map. Several getters turn
 * codes into fixed strings, such as panel types, destination codes and scanner state reasons.
 */
package jp.co.velralio.xgp.common.uc;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.core.manager.Session;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.dsdk.function.Severity;
import jp.co.velralio.dsdk.function.scan.ScanService;
import jp.co.velralio.dsdk.function.scan.ScanServiceLookup;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.dsdk.system.SystemInfo;

public class DeviceInfo {    
    
    /**
     * Property keys: the serial code key is read through SystemInfo and the others through
     * System.getProperty, where a missing property makes the getter return null.
     */
    private static final String DEVICE_PROP_SERIAL_CODE           = "dsdk.machine.serialcode";
    private static final String DEVICE_PROP_MACHINE_MODEL         = "dsdk.machine.model.name";
    private static final String DEVICE_PROP_SYSTEM_VERSION        = "dsdk.machine.system.version";
    private static final String DEVICE_PROP_CVM_VERSION           = "dsdk.cvm.version";
    private static final String DEVICE_PROP_DSDK_VERSION          = "dsdk.dsdk.version";
    private static final String DEVICE_PROP_VAS_VERSION           = "dsdk.vas.version";
    private static final String DEVICE_PROP_IMGHLIB_VERSION       = "dsdk.imghlib.version";
    private static final String DEVICE_PROP_DISP_SIZE             = "dsdk.panel.panelsize";
    private static final String DEVICE_PROP_DISP_TYPE             = "dsdk.panel.paneltype";
    private static final String DEVICE_PROP_DISP_COLOR_MODE       = "dsdk.panel.colormode";
    private static final String DEVICE_PROP_DEVICE_TYPE           = "dsdk.function";
    private static final String DEVICE_PROP_SCAN_MAX_SIZE         = "dsdk.function.scan.maxsize";
    private static final String FUNCTION_MFP                      = "MFP";
    private static final String DEVICE_PROP_MULTILINKPANEL        = "dsdk.machine.multilinkpanel";
    
    /* Constants for destination code */
    private final static String DEST_AS = "DEST_AS";
    
    private final static String DEST_CN = "DEST_CN";
    
    private final static String DEST_EU = "DEST_EU";
    
    private final static String DEST_JP = "DEST_JP";
    
    private final static String DEST_KR = "DEST_KR";
    
    private final static String DEST_NA = "DEST_NA";
    
    private final static String DEST_TW = "DEST_TW";
    
    /**
     * Returned by convertDestinationCode for any code outside 0 to 6, including the -1 that
     * getDestination keeps when its reflective call fails.
     */
    private final static String UNKNOWN = "UNKNOWN";
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static DeviceInfo instance = null;
    /**
     * Product id handed to SystemInfo.getInstance; it stays null until initialize is called.
     */
    private String productId;
      
    private DeviceInfo() {  
    }
    
    /**
     * Setup Device Information.
     */
    void initialize(String productId) {
        // The constructor is private, so the object this runs on comes from getInstance and is the
        // same shared instance that is updated here.
        instance.setProductId(productId);
    }
    
    /**
     * Return DeviceInfo.
     */
    public static DeviceInfo getInstance() {
        if(instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
    
    /**
     * set product id
     */
    private void setProductId(String productId) {
        this.productId = productId;
    }  
    
    /**
     * Get serial.
     */
    public String getSerialCode() {
        // Uses the product id stored by initialize; before initialize runs, SystemInfo.getInstance
        // receives null.
        SystemInfo info = SystemInfo.getInstance(productId);
        return info.getProperty(DEVICE_PROP_SERIAL_CODE);
    }

    /**
     * Get host IP address.
     */
    public String getHostAddress() {
        String ret = null;
        try {
            // Resolves the local host on each call; if it cannot be resolved the stack trace is
            // printed and null is returned.
            ret = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Get host name.
     */
    public String getHostName() {
        String ret = null;
        try {
            // Same lookup as getHostAddress, with the same null result when the local host cannot
            // be resolved.
            ret = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Get device system version.
     */
    public String getSystemVersion() {
        return System.getProperty(DEVICE_PROP_SYSTEM_VERSION);
    }
    
    /**
     * Get CVM version.
     */
    public String getCvmVersion() {
        return System.getProperty(DEVICE_PROP_CVM_VERSION);
    }
    
    /**
     * Get DSDK version.
     */
    public String getDsdkVersion() {
        return System.getProperty(DEVICE_PROP_DSDK_VERSION);
    }
    
    /**
     * Get Model information.
     */
    public String getMachineModel() {
        return System.getProperty(DEVICE_PROP_MACHINE_MODEL);
    }

    /**
     * Get VAS version.
     */
    public String getVasVersion() {
        return System.getProperty(DEVICE_PROP_VAS_VERSION);
    }

    /**
     * Get IMGHLIB version.
     */
    public String getImghlibVersion() {
        return System.getProperty(DEVICE_PROP_IMGHLIB_VERSION);
    }
    
    /**
     * Get Display Information.
     * 
     */
    public String getDisplaySize() {
        String panelSize = "";
        
        // A panel type property, when present, takes precedence over the raw panel size property.
        // Its value must be a decimal integer, or Integer.parseInt throws NumberFormatException to
        // the caller; for example a type of "3" gives "SVGA".
        String panelType = System.getProperty(DEVICE_PROP_DISP_TYPE);
        if (panelType == null) {
            panelSize = System.getProperty(DEVICE_PROP_DISP_SIZE);
        } else {
            panelSize = getDisplaySize(Integer.parseInt(panelType));
        }
        
        return panelSize;
    }
    
    /**
     * Convert PanelType to PanelSize
     * @param panelType integer by System Property
     * @return string "WVGA", "uWVGA", "SVGA", "4LINE", "2LINE" or "unknown"
     */
    private String getDisplaySize(int panelType) {
        // Types 1 to 5 map to names; every other value, 0 and negatives included, gives "unknown"
        // and prints a line to standard output.
        String panelSize = "";
        if(panelType == 1) {
            panelSize = "WVGA";
        } else if(panelType == 2) {
            panelSize = "uWVGA";
        } else if(panelType == 3) {
            panelSize = "SVGA";
        } else if(panelType == 4) {
            panelSize = "4LINE";
        } else if(panelType == 5) {
            panelSize = "2LINE";
        } else {
            if(panelType == 0) {
                panelSize = "unknown";
                System.out.println("[XG-SD] PanelSize is unknown.");
            } else {
                panelSize = "unknown";
                System.out.println("[XG-SD] PanelSize is unknown.");
            }
        }
        return panelSize;
    }    

    /**
     * Get display color mode.
     * @return color mode
     */
    public String getDisplayColorMode() {
        return System.getProperty(DEVICE_PROP_DISP_COLOR_MODE);
    }

    /**
     * Get color information.
     * @return true:as color model false:as non-color model
     */
    public boolean isColorModel() {
        AppConfig appConfig = AppConfig.getInstance();
        // The answer is AppConfig's static color-model flag, read after AppConfig.getInstance has
        // been called.
        return AppConfig.isColorModel();
    }

    /**
     * Get device type.
     * @return device type
     */
    public String getDeviceType() {
        return System.getProperty(DEVICE_PROP_DEVICE_TYPE);
    }
    
    /**
     * Get Scan Maximum media size
     * @return maximum size
     */
    public String getScanMaxMediaSize() {
        return System.getProperty(DEVICE_PROP_SCAN_MAX_SIZE);
    }

    /**
     * Get panel type.
     * @return true:Multilink Panel exist
     */
    public boolean isMultiLinkPanel() {
        String prop = System.getProperty(DEVICE_PROP_MULTILINKPANEL);
        // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
        // property or any other value means false.
        return Boolean.valueOf(prop).booleanValue();
    }

    /**
     * Get scan status.
     */
    public String getScannerStatus() {
        // Both lookup arguments are null; the helper returns an empty string when no service comes
        // back.
        ScanService scan = ScanServiceLookup.lookupScanService(null, null);
        return getScannerStatus(scan);
    }

    /**
     * Get Scanner status reasons.
     */
    public String getScannerStatusReasons() {
        ScanService scan = ScanServiceLookup.lookupScanService(null, null);
        return getScannerStatusReasons(scan);
    }

    /**
     * @return ScannerCapability
     */
    public ScannerCapability getScanCapability() {
        return ScannerCapability.getInstance();
    }

    /**
     * Gets FaxCapability information.
     * @return FaxCapability
     */
    public FaxCapability getFaxCapability() {
        return FaxCapability.getInstance();
    }
    
    /**
     * Get Fax status.
     * 
     */
    public String getFaxStaus() {
        // Delegates to the shared FaxCapability, which queries a new FaxService on each call.
        FaxCapability fax = getFaxCapability();
        return fax.getFaxStatus();
    }

    /**
     * Get Mac Address.
     */
    public String getMacAddress(){
        String macAddress = "";
        try {
            // Any Throwable from the session lookup is swallowed and a null result is replaced, so
            // the caller always gets a string, which is empty when no address is available.
            macAddress = Session.getMACAddress();
        } catch (Throwable e) {
        }
        if (macAddress == null){
            macAddress = "";
        }
        return macAddress;
    }
    
    /**
     * Get Machine Destination code.
     */
    public String getDestination() {
        String method = "getMachineDestination";
        SystemInfo info = new SystemInfo();
        int destinationCode = -1;
        try {
            // getMachineDestination is looked up by name at run time, with null standing for no
            // parameter types. If it is absent or its call fails, the exception is swallowed and
            // the code stays -1; a non-Integer result also keeps -1, which converts to UNKNOWN.
            Method getDestination = info.getClass().getMethod(method, null);
            if(getDestination != null) {
                Object code = getDestination.invoke(info, null);
                if(code instanceof Integer) {
                    destinationCode = ((Integer)code).intValue();
                }
            }
        } catch (Exception e) {
        }
        return convertDestinationCode(destinationCode);
    }
        
    /**
     * Convert code to Destination string.
     */
    private String convertDestinationCode(int code) {
        // Codes 0 to 6 map to the DEST_ constants; for example 2 gives DEST_EU and -1 gives
        // UNKNOWN.
        if (code == 0) {
            return DEST_JP;
        } else if (code == 1) {
            return DEST_NA;
        } else if (code == 2) {
            return DEST_EU;
        } else if (code == 3) {
            return DEST_CN;
        } else if (code == 4) {
            return DEST_TW;
        } else if (code == 5) {
            return DEST_AS;
        } else if (code == 6) {
            return DEST_KR;
        } else {
            return UNKNOWN;
        }
    }
    
    /**
     * Builds one entry per requested name, in list order. A name that no getter recognizes maps to
     * null, and a repeated name ends up as a single entry. For example ["displayColorMode", "foo"]
     * maps displayColorMode to that system property and foo to null. A null list throws
     * NullPointerException at list.size(), and every element must be a String.
     */
    public Map getDeviceProperties(List list) throws NullPointerException{
        int size = list.size();
        Map propertyMap = new HashMap(size);
        for (int i = 0; i < size; i++) {
            String name = (String)list.get(i);
            propertyMap.put(name, getDeviceProp(name));
        }
        return propertyMap;
    }

    /**
     * Compares the name with the UnifiedClientConstants property names and two literal names, then
     * calls only the one matching getter; a name with no match returns null.
     */
    private String getDeviceProp(String name){
        if(UnifiedClientConstants.DEVICE_PROPS_SERIAL_Code.equals(name)){
            return getSerialCode();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_HOST_ADDRESS.equals(name)){
            return getHostAddress();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_HOST_NAME.equals(name)){
            return getHostName();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_SYSTEM_VERSION.equals(name)){
            return getSystemVersion();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_FAX_STATUS.equals(name)){
            return getFaxStaus();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_MAC_ADDRESS.equals(name)){
            return getMacAddress();
            
        } else if("scanMaxMediaSize".equals(name)){
            return getScanMaxMediaSize();
                
        } else if(UnifiedClientConstants.DEVICE_PROPS_SCANNER_STATUS.equals(name)){
            return getScannerStatus();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_SCANNER_STATUS_REASON.equals(name)){
            return getScannerStatusReasons();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_DISPLAY_SIZE.equals(name)){
            return getDisplaySize();
            
        } else if("displayColorMode".equals(name)){
            return getDisplayColorMode();
            
        } else if(UnifiedClientConstants.DEVICE_PROPS_DEVICE_TYPE.equals(name)) {
            return getDeviceType();
            
        } else if (UnifiedClientConstants.DEVICE_PROPS_CVM_VERSION.equals(name)) {
            return getCvmVersion();

        } else if (UnifiedClientConstants.DEVICE_PROPS_DSDK_VERSION.equals(name)) {
            return getDsdkVersion();

        } else if (UnifiedClientConstants.DEVICE_PROPS_VAS_VERSION.equals(name)) {
            return getVasVersion();

        }
        return null;
    }
    
    /**
     * Get scanner_status
     * IDLE, PROCESSING, or STOPPED
     */
    private String getScannerStatus(ScanService scan){
        String status = "";
        if (scan != null) {
            // States are compared by integer value; a state other than IDLE, PROCESSING or
            // STOPPED, or a null service, leaves the empty string.
            ScannerState scannerStatus = (ScannerState)scan.getAttribute(ScannerState.class);
                if (scannerStatus.getValue() == ScannerState.IDLE.getValue()) {
                    status = "IDLE";
                } else if (scannerStatus.getValue() == ScannerState.PROCESSING.getValue()) {
                    status = "PROCESSING";
                } else if (scannerStatus.getValue() == ScannerState.STOPPED.getValue()) {
                    status = "STOPPED";
                }
        }
        
        return status;
    }

    /**
     * Get scanner state reasons.
     * @param ScanService
     * @return string of state reasons
     */
    private String getScannerStatusReasons(ScanService scan){
        // Output has the form LABEL:R1,R2; for each severity that has reasons, in the order
        // warning, error, report, and a severity with no reasons adds nothing. For example, error
        // reasons x and report reasons y and z give "ERROR:X;REPORT:Y,Z" once the trailing ";" is
        // removed.
        StringBuffer rtv = new StringBuffer();
        if (scan != null) {
            ScannerStateReasons stateReasons = (ScannerStateReasons)scan.getAttribute(ScannerStateReasons.class);
            if (stateReasons != null) {
                Set reason = null;
                reason = stateReasons.scannerStateReasonSet(Severity.WARNING);
                getStateReasons(rtv, reason, "WANING");
                reason = stateReasons.scannerStateReasonSet(Severity.ERROR);
                getStateReasons(rtv, reason, "ERROR");
                reason = stateReasons.scannerStateReasonSet(Severity.REPORT);
                getStateReasons(rtv, reason, "REPORT");
                
                // remove last character
                int len = rtv.length();
                // Every non-empty group ends in ";", so the character removed here is always that
                // separator; with no reasons at all the buffer stays empty.
                if (len > 0) {
                    rtv.delete(len-1, len);
                }

            }
        }
        return rtv.toString();
    }
    
    /**
     * Set reason to StringBuffer which may include severity.
     * @param rtv
     * @param reason
     * @param severity
     */
    private void getStateReasons(StringBuffer rtv, Set reason, String severity){
        // Only ScannerStateReason elements are kept, each as its toString in upper case; elements
        // of other types are skipped.
        List reasonList = new ArrayList();
        for (Iterator it = reason.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof ScannerStateReason) {
                ScannerStateReason res = (ScannerStateReason)obj;
                String resStr = res.toString().toUpperCase();
                reasonList.add(resStr);
            }
        }

        int size = reasonList.size();
        // The label is written only when at least one reason was kept. After the list is appended,
        // the trailing comma is dropped and ";" closes the group, as in "ERROR:X,Y;".
        if (size > 0) {
            rtv.append(severity + ":");
            for (int i = 0; i < size; i++) {
                rtv.append(reasonList.get(i)).append(",");
            }
            // remove last delimiter is ","
            int len = rtv.length();
            rtv.delete(len-1, len);
            //append ";"
            rtv.append(";");
        }
    }        
}
