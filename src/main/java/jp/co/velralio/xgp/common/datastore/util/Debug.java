/*
 * Prints "[DEBUG_DS]"-prefixed messages to standard output only if the DebugDataStore system
 * property was set at class load.
 */
package jp.co.velralio.xgp.common.datastore.util;

public class Debug {

    private static boolean debugEnabled;
    
    static {
        debugEnabled = (System.getProperty("DebugDataStore", null) != null);
    }
    
    public static void println(String message) {
        if (debugEnabled) {
            System.out.println("[DEBUG_DS] " + message);
        }
    }
}
