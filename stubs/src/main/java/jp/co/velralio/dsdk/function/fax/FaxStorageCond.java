/*
 * Stand-in for the device SDK's fax storage search condition.
 */
package jp.co.velralio.dsdk.function.fax;

public interface FaxStorageCond {

    boolean searchExec(FaxStorage storage);
}
