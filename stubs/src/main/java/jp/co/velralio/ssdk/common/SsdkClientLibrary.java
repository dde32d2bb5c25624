/*
 * Stand-in for the device SDK client library's settings: debug output on/off and its log tag.
 */
package jp.co.velralio.ssdk.common;

public final class SsdkClientLibrary {

    public static boolean debug = false;

    private static String logTag = "[ssdk]";

    private SsdkClientLibrary() {
    }

    public static synchronized void setLogTag(String tag) {
        logTag = tag;
    }

    static synchronized void log(String message) {
        if (debug) {
            System.out.println(logTag + message);
        }
    }
}
