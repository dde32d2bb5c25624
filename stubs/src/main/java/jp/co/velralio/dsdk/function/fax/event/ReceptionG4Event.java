/*
 * Stand-in for the device SDK's fax reception event of a G4 line.
 */
package jp.co.velralio.dsdk.function.fax.event;

import jp.co.velralio.dsdk.function.fax.FaxStorage;

public class ReceptionG4Event extends ReceptionEvent {

    private static final long serialVersionUID = 1L;

    public ReceptionG4Event(Object source, int result, FaxStorage doc) {
        super(source, result, doc);
    }
}
