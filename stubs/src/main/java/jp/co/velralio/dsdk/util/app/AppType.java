/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.app.AppType): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util.app;

import jp.co.velralio.dsdk.util.Enum;

/** The device's built-in applications. */
public class AppType extends Enum {

    public static final AppType COPY = new AppType("COPY");
    public static final AppType DOCUMENT = new AppType("DOCUMENT");
    public static final AppType FAX = new AppType("FAX");
    public static final AppType PRINT = new AppType("PRINT");
    public static final AppType SCAN = new AppType("SCAN");

    protected AppType(String name) {
        super(name);
    }
}
