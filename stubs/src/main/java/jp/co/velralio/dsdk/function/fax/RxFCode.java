/*
 * Stand-in for the device SDK's F-code (sub-address) of a received fax.
 */
package jp.co.velralio.dsdk.function.fax;

public class RxFCode extends RxAdditionalInfo {

    private final String fCode;

    public RxFCode(String fCode) {
        this.fCode = fCode;
    }

    public String getFCode() {
        return fCode;
    }
}
