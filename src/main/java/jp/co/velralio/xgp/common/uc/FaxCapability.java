/*
 * Reports fax availability, status and line types by creating a new FaxService on each call and
 * querying it. The single instance is created lazily by getInstance and holds no state, so every
 * answer reflects the device at call time. getLineTypes depends on isSupported, which treats any
 * status other than disconnected as supported.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.function.fax.FaxException;
import jp.co.velralio.dsdk.function.fax.FaxService;
import jp.co.velralio.dsdk.function.fax.FaxStatus;
import jp.co.velralio.dsdk.function.fax.G3Kind;

/**
 * Gets Fax information.
 */
public class FaxCapability {

    private static FaxCapability INSTANCE = null;
    
    private FaxCapability() {
    }
    
    /**
     * Gets struct of FaxCapability.
     * 
     * @return FaxCapability
     */
    public static FaxCapability getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FaxCapability();
        }
        return INSTANCE;
    }

    /**
     * Check fax is supported.
     * 
     * @return {@code true} if fax is supported. {@code false} if fax isn't supported.
     */
    public boolean isSupported() {
        boolean isSupported = false;
        try {
            FaxService fax = new FaxService();
            FaxStatus faxStatus = fax.getStatus();
            // A FaxException while querying counts as not supported.
            if (!FaxStatus.FAX_DISCONNECTED.equals(faxStatus)) {
                isSupported = true;
            }
        } catch (FaxException e) {
        }
        return isSupported;
    }

    /**
     * Get fax status.
     * @return string of fax status.
     */
    public String getFaxStatus() {
        String status = null;

        try {
            FaxService fax = new FaxService();
            FaxStatus faxStatus = fax.getStatus();
            // A status outside the four known ones, or a FaxException, gives "FAX_UNKNOWN", so a
            // normal return is never null.
            if (FaxStatus.FAX_DISCONNECTED.equals(faxStatus)) {
                status = "FAX_DISCONNECTED";
            } else if (FaxStatus.FAX_NOT_READY.equals(faxStatus)) {
                status = "FAX_NOT_READY";
            } else if (FaxStatus.FAX_READY.equals(faxStatus)) {
                status = "FAX_READY";
            } else if (FaxStatus.FAX_RESET.equals(faxStatus)) {
                status = "FAX_RESET";
            } else {
                status = "FAX_UNKNOWN";
            }

        } catch (FaxException e) {
            status = "FAX_UNKNOWN";
        }

        return status;
    }

    /**
     * Get fax line types.
     * @return list of line types.
     */
    public List getLineTypes() {
        // Stays null when fax is not supported, which callers can tell apart from an empty list.
        List lineTypes = null;

        if (isSupported() == true) {
            lineTypes = new ArrayList();

            try {
                FaxService fax = new FaxService();
                if (fax.isLineG3(G3Kind.LINE_G3) || (fax.isLineG3(G3Kind.LINE_G3_1))) {
                    lineTypes.add(UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_1);
                }
                if (fax.isLineG3(G3Kind.LINE_G3_2)) {
                    lineTypes.add(UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_2);
                }
                if (fax.isLineG3(G3Kind.LINE_G3_3)) {
                    lineTypes.add(UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_3);
                }
                if (fax.isLineG4()) {
                    lineTypes.add(UnifiedClientConstants.CAPABILITY_FAX_LINE_G4);
                }

                lineTypes.add(UnifiedClientConstants.CAPABILITY_FAX_LINE_INTERNET);
                lineTypes.add(UnifiedClientConstants.CAPABILITY_FAX_LINE_IP);

            } catch (FaxException e) {
                // A FaxException keeps the entries added before it and skips the internet and IP
                // entries.
                e.printStackTrace();
            }
        }

        return lineTypes;
    }

}
