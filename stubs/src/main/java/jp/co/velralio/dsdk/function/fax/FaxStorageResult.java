/*
 * Stand-in for the device SDK's fax storage answer: an event code (8961 = done) and its data.
 */
package jp.co.velralio.dsdk.function.fax;

public class FaxStorageResult {

    /** The request was done. */
    public static final int SUCCESS = 8961;
    /** The storage is not there. */
    public static final int NO_STORAGE = 8962;

    private final int eventCode;
    private final Object data;

    public FaxStorageResult(int eventCode, Object data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public Object getData() {
        return data;
    }
}
