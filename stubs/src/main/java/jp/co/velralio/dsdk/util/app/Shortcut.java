/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.app.Shortcut): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util.app;

/**
 * A shortcut to an application: an Xlet by product ID or a built-in application by type.
 */
public class Shortcut {

    private final String productId;

    private final AppType appType;

    public Shortcut(String productId) {
        this.productId = productId;
        this.appType = null;
    }

    public Shortcut(AppType appType) {
        this.productId = null;
        this.appType = appType;
    }

    public String getProductId() {
        return productId;
    }

    public AppType getAppType() {
        return appType;
    }
}
