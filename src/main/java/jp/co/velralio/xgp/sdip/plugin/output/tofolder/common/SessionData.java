package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which stores session-related data.
 *
 */
public class SessionData {

    private List      homeFolderList = null;  // User's Home
    private Map scanToHomeBeforeMap = null;  // User's Scan

    public SessionData() {
    }

    /* Methods for handling the user's Home */

    public void setHomeDirs(List homeDirs) {
        this.homeFolderList = homeDirs;
    }

    public List getHomeDirs() {
        return homeFolderList;
    }

    /* Methods for handling the user's Scan */

    public void setScanToHomeBefore(String userName, boolean first) {
        // Null or empty user names are ignored, and the map is created lazily on the first valid
        // name.
        Boolean flgDone = new Boolean(first);
        if (null == scanToHomeBeforeMap) {
            if (null != userName && !userName.equals("")) {
                scanToHomeBeforeMap = new HashMap();
                scanToHomeBeforeMap.put(userName, flgDone);
            }
        } else {
            if ( ( null != userName && !userName.equals("")) ) {
                // A repeated user name overwrites the earlier flag.
                scanToHomeBeforeMap.put(userName, flgDone);
            }
        }
    }
    
    /**
     * Return the recorded scan-to-home flag for the user.
     *
     * @param userName
     *          User Name (not HOME Path)
     * @return 1 or 0, -1 if nothing is recorded for the user
     */
    public int getScanToHomeBefore(String userName) {
        
        // Returns -1 both when nothing was ever recorded and when this user is unknown, so callers
        // must not read -1 as false.
        if ( (null != scanToHomeBeforeMap ) && scanToHomeBeforeMap.containsKey(userName) ) {
            if (( (Boolean)scanToHomeBeforeMap.get(userName) ).booleanValue()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }
}
