package jp.co.velralio.xgp.sdip.accessor;

/**
 * flow.xml format constants.
 */
public class FlowXmlConsts {
    /**
     * Element and attribute names used in flow.xml.
     */
    public static final String FLOWS = "flows";
    public static final String FLOW = "flow";
    public static final String PLUGIN = "plugin";
    public static final String ID = "id";
    public static final String INDEX = "index";
    public static final String TYPE = "type";

    /**
     * Child element of a plugin or of the startpoint that points at a following plugin.
     */
    public static final String NEXT_PLUGIN = "nextPlugin";
    
    /** Startpoint element key. */
    public static final String START_POINT = "startpoint";
    
    /** Filter type. */
    public static final String FILTER = "filter";
    
    /** Fatal error element key. */
    public static final String FATAL_ERROR = "fatalError";
}

/* vim:set et sts=4 sw=4 tw=0: */
