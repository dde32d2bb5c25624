/*
 * Stand-in for the device SDK's fax reception event of a Internet line.
 */
package jp.co.velralio.dsdk.function.fax.event;

import jp.co.velralio.dsdk.function.fax.FaxStorage;

public class ReceptionInternetEvent extends ReceptionEvent {

    private static final long serialVersionUID = 1L;

    public ReceptionInternetEvent(Object source, int result, FaxStorage doc) {
        super(source, result, doc);
    }
}
