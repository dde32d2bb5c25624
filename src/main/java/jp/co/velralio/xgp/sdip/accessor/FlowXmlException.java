/*
 * A checked exception that carries an integer type code beside the usual message and cause, so
 * callers can tell failure kinds apart through getType; the constructors store any int as given,
 * without checking it against the TYPE_ constants.
 */
package jp.co.velralio.xgp.sdip.accessor;

/**
 * FlowXmlAccessor Exception.
 */
public class FlowXmlException extends Exception {
    public static final int TYPE_INVALID_FLOW_XML = 1;
    public static final int TYPE_PLUGIN_NOT_FOUND = 2;
    
    /** Type value : Startpoint element not found. */
    public static final int TYPE_START_POINT_NOT_FOUND = 3;
    
    /**
     * Assigned by each constructor and read only through getType.
     */
    private int type;
    
    public FlowXmlException(int type) {
        this.type = type;
    }
    
    public FlowXmlException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
    
    public FlowXmlException(int type, String message) {
        super(message);
        this.type = type;
    }
    
    public FlowXmlException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
    
    public int getType() {
        return this.type;
    }
}

/* vim:set et sts=4 sw=4 tw=0: */
