/*
 * Stand-in for the device SDK's HashScanJobAttributeSet: the attributes a scan job reports (listened to by category).
 */
package jp.co.velralio.dsdk.function.scan.attribute;

import jp.co.velralio.dsdk.function.HashAttributeSet;

public class HashScanJobAttributeSet extends HashAttributeSet {

    private static final long serialVersionUID = 1L;

    public HashScanJobAttributeSet() {
    }
}
