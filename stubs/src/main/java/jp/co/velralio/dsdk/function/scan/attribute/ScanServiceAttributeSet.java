/*
 * Stand-in for the device SDK's ScanServiceAttributeSet: the scanner service's state attributes.
 */
package jp.co.velralio.dsdk.function.scan.attribute;

import jp.co.velralio.dsdk.function.HashAttributeSet;

public class ScanServiceAttributeSet extends HashAttributeSet {

    private static final long serialVersionUID = 1L;

    public ScanServiceAttributeSet() {
    }
}
