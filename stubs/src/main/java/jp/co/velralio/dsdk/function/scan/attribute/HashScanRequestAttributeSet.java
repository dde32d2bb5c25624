/*
 * Stand-in for the device SDK's HashScanRequestAttributeSet: the attributes a scan is asked with.
 */
package jp.co.velralio.dsdk.function.scan.attribute;

import jp.co.velralio.dsdk.function.HashAttributeSet;

public class HashScanRequestAttributeSet extends HashAttributeSet {

    private static final long serialVersionUID = 1L;

    public HashScanRequestAttributeSet() {
    }
}
