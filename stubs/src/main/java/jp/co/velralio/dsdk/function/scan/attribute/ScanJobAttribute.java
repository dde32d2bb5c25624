/*
 * Stand-in for the device SDK's marker of attributes that a scan job reports.
 */
package jp.co.velralio.dsdk.function.scan.attribute;

import jp.co.velralio.dsdk.function.Attribute;

public interface ScanJobAttribute extends Attribute {
}
