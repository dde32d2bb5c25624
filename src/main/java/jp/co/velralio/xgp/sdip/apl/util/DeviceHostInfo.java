package jp.co.velralio.xgp.sdip.apl.util;

import java.net.InetAddress;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.uc.DeviceInfo;

/**
 * DeviceHostInfo class is a class for providing the device information.
 * 
 */

public class DeviceHostInfo {

	/** Host address. */
	private static String hostAddress;

	/** Host domain. */
    private static String hostDomain;

    /** Host name. */
    private static String hostName;

    /** lock for exclusive control. */
    private static final Object lock = new Object();

    /**
     * get address.
     * @return hostAddress information
     */
    public static String getAddress() {
    	// The getters return "" rather than null before load has run.
    	synchronized(lock) {
    		if(hostAddress == null) {
    			return "";
    		} else {
    			return new String(hostAddress);
    		}
    	}
    }

    /**
     * get host name.
     * @return hostName information
     */
    public static String getName() {
    	synchronized(lock) {
    		if(hostName == null) {
    			return "";
    		} else {
    			return new String(hostName);
    		}
    	}
    }

    /**
     * get domain.
     * @return hostDomain information
     */
    public static String getDomain() {
    	synchronized(lock) {
    		if(hostDomain == null) {
    			return "";
    		} else {
    			return new String(hostDomain);
    		}
    	}
    }

    /**
     * Resolves the host name of the device address and
     * splits it into host name and domain.
     */
    public static void load() {
        // All three fields are replaced together under the lock, so readers never see a mix of old
        // and new values.
        String addr = DeviceInfo.getInstance().getHostAddress();


        String hn = "";
        String hd = "";
        try {
            // If resolution fails, the host name stays "" and both name and domain end up empty.
            InetAddress inetAddr = InetAddress.getByName(addr);
            hn = inetAddr.getHostName();
        } catch(Exception ex) {
        }
        
        boolean hdf;
        // A host name containing ':' is taken as an IPv6 literal. It is kept whole and not split
        // into name and domain.
        if( (hn.indexOf(":")) != -1 ) {
        	hdf = true;
        } else {
            StringTokenizer st = new StringTokenizer(hn, ".");
            int tokenCount = st.countTokens();
            if(tokenCount != 4) {
            	hdf = false;
            } else {
            	hdf = isNumericAddress(st, 10);
            }
        }
        
        if( hdf == false) {
            // Splits at the first dot. For example, "mfp01.example.local" gives name "mfp01" and
            // domain "example.local". A name with no dot gives an empty domain.
            int pos = hn.indexOf('.');	
            if( pos != -1 ) {
            	hd = hn.substring( pos+1 );
            	hn = hn.substring( 0, pos );	
            }
        }

    	synchronized(lock) {
            hostAddress = addr;
            hostName = hn;
            hostDomain = hd;
    	}

    }

    /**
     * Returns false as soon as any token fails to parse as a base-10 integer.
     */
    private static boolean isNumericAddress(StringTokenizer st, int radix) {
        boolean flag = true;
 
        try {
            while (st.hasMoreTokens()) {
        	    // Integer class method for parsing.
        	    Integer.parseInt(st.nextToken(), 10);
            }
        } catch (Exception ex) {
        	flag = false;
        } 
    	return flag;
    }
}
