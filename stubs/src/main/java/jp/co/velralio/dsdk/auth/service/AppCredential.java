/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AppCredential): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

/** A credential that an application puts on a subject, with the permissions it carries. */
public class AppCredential {

    public void addAppPermission(AppPermission permission) {
    }

    public void removeAppPermission(AppPermission permission) {
    }
}
