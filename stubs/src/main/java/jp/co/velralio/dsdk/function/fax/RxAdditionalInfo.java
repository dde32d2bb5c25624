/*
 * Stand-in for the device SDK's additional information of a received fax (F-code or subject).
 */
package jp.co.velralio.dsdk.function.fax;

public abstract class RxAdditionalInfo {

    protected RxAdditionalInfo() {
    }
}
