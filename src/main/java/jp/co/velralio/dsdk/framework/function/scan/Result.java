/*
 * Holds a scan outcome as an event code, a reason code and a result-code flag, which start as 0, 0
 * and false. The clear method restores those defaults.
 */
package jp.co.velralio.dsdk.framework.function.scan;

public class Result implements Cloneable {
    private int event = 0;
    private int reason = 0;
    private boolean isResultCode = false;

    public Result() {
    }

    public Result(int event, int reason, boolean isResultCode) {
        this();
        this.event = event;
        this.reason = reason;
        this.isResultCode = isResultCode;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    public void setResultCode(boolean isResult) {
        this.isResultCode = isResult;
    }

    public boolean getResultCode() {
        return isResultCode;
    }

    /**
     * Builds a new Result from the three primitive fields instead of calling super.clone(), so the
     * copy is independent and no CloneNotSupportedException can arise.
     */
    public Object clone() {
        return new Result(this.event, this.reason, this.isResultCode);
    }

    public void clear(){
        event = 0;
        reason = 0;
        isResultCode = false;
    }
}
