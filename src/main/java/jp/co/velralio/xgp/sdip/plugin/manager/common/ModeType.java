/*
 * Names six integer mode codes, UNKNOWN through SHUT_DOWN, numbered 0 to 5 in declaration order.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.common;

public final class ModeType {

    public static int UNKNOWN = 0;
    public static int OPERATION = 1;
    public static int HALT = 2;
    public static int BACKUP = 3;
    public static int RESTORE = 4;
    public static int SHUT_DOWN = 5;
}
