/*
 * Stand-in for the device SDK's fax reception event of a IP line.
 */
package jp.co.velralio.dsdk.function.fax.event;

import jp.co.velralio.dsdk.function.fax.FaxStorage;

public class ReceptionIPEvent extends ReceptionEvent {

    private static final long serialVersionUID = 1L;

    public ReceptionIPEvent(Object source, int result, FaxStorage doc) {
        super(source, result, doc);
    }
}
