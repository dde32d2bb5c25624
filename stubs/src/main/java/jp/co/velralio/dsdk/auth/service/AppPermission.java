/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AppPermission): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

/** Lets the application of a product ID read the credentials of a log-in. */
public class AppPermission {

    public AppPermission(String productId) {
    }
}
