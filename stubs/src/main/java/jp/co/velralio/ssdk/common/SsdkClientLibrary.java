/*
 * Stand-in for the device SDK client library's settings: debug output on/off and its log tag.
 */
package jp.co.velralio.ssdk.common;

public final class SsdkClientLibrary {

    public static boolean debug = false;

    private SsdkClientLibrary() {
    }

    public static void setLogTag(String tag) {
    }
}
