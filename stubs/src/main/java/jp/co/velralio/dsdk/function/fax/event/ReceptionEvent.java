/*
 * Stand-in for the device SDK's fax reception event: the result (0 = received) and the stored
 * document.
 */
package jp.co.velralio.dsdk.function.fax.event;

import java.util.EventObject;

import jp.co.velralio.dsdk.function.fax.FaxStorage;

public class ReceptionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int result;
    private final transient FaxStorage doc;

    public ReceptionEvent(Object source, int result, FaxStorage doc) {
        super(source);
        this.result = result;
        this.doc = doc;
    }

    public int getResult() {
        return result;
    }

    public FaxStorage getDoc() {
        return doc;
    }
}
