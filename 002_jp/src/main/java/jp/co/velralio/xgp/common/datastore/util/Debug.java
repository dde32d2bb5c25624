/*
 * Prints debug lines prefixed with [DEBUG_DS] to standard output. It does so only when the
 * DebugDataStore system property, with any value, was set when the class loaded.
 */
package jp.co.velralio.xgp.common.datastore.util;

public class Debug
{
    static private boolean _debug;
    static
    {
        _debug = (System.getProperty("DebugDataStore", null) != null);
    }

    static public void println(String lineMsg)
    {
        if (_debug)
        {
            System.out.println("[DEBUG_DS] " + lineMsg);
        }
    }
}
