/*
 * Bundle activator that forwards start and stop to one XletLauncher. The launcher is chosen once,
 * when the class initialises, from the major number of the system property "dsdk.dsdk.version":
 * GwPlusXletLauncher for a major of 10 or more, and GwXletLauncher otherwise or when the property
 * is unset.
 */
package jp.co.velralio.dsdk.osgi.service.xletStart;

import java.util.StringTokenizer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class XletStartActivator implements BundleActivator {

    /**
     * Static, so every activator instance in this class loader shares the launcher and its rx
     * state.
     */
    private static XletLauncher _xl;

    static {
        if(isGwPlus()) {
            System.out.println("[XletStart] GW Plus");
            _xl = new GwPlusXletLauncher();
        }
        else {
            System.out.println("[XletStart] GW");
            _xl = new GwXletLauncher();
        }
    }

    /* (Non Java Doc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        _xl.start(context);        
    }

    /* (Non Java Doc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        _xl.stop(context);        
    }

    /**
     * Example: "10.2.1" has tokens "10", "2" and "1"; the loop keeps the first, so the major is 10
     * and the result is true. "9.5" gives 9 and false. A value with no dot is parsed whole. A
     * non-numeric major throws NumberFormatException during class initialisation, which fails
     * loading the activator class.
     */
    private static boolean isGwPlus() {
        boolean ret = false;

        String strDSDKVersion = System.getProperty("dsdk.dsdk.version");

        if (strDSDKVersion != null) {
            StringTokenizer st = new StringTokenizer(strDSDKVersion, ".");
            String strMajorVersion = strDSDKVersion;
            int tokenCount = st.countTokens();
            for (int i = 0; i < tokenCount; i++) {
                if (0 == i) {
                    strMajorVersion = st.nextToken();
                    break;
                }
            }
            int majorVersion = Integer.parseInt(strMajorVersion);
            System.out.println("[XletStart] DSDK Ver: " + String.valueOf(majorVersion));

            if (majorVersion >= 10) {
                ret = true;
            }
        }
        return ret;
    }
}
