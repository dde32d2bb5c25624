package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

/**
 * Keys and values for the routing settings. The values are strings as stored in the setting, so
 * compare them as strings, not numbers.
 */
public class RegexRoutingConstants {
    // Constant value for "routing" tag of "FLT_PROP" element.
    /**
     * Constant value for "table_name" tag of "routing" tag.
     */
    public static final String REGEX_ROUTING_TABLENAME = "table_name";
    /**
     * Constant value for "comp_doc_prop" tag of "routing" tag.
     */
    public static final String REGEX_ROUTING_COMP_DOCPROP = "comp_doc_prop";
    /**
     * Constant value for "output_doc_prop" tag of "routing" tag.
     */
    public static final String REGEX_ROUTING_OUTPUT_DOCPROP = "output_doc_prop";
    /**
     * Constant value for "unmatch_mode" tag of "routing" tag.
     */
    public static final String REGEX_ROUTING_UNMATCH_MODE = "unmatch_mode";
    // Constant value for "unmatch_mode" tag of "routing" tag.
    /**
     * Default mode, no operation is done if there is no matching item found in
     * table.
     */
    public static final String UNMATCH_MODE_DEFAULT = "0";
 
    /**
     * If no matching is found in table, an error is thrown. The job will
     * continue. Cannot be used for branching jobs.
     */
    public static final String UNMATCH_MODE_ERROR_SUCCESS = "1"; 
    /**
     * If no matching is found in table, an error is thrown, cannot be used for
     * branching jobs, the job will abort.
     */
    public static final String UNMATCH_MODE_ERROR = "2";
    /**
     * If no matching is found in table, the job will skip to end node.
     */
    public static final String UNMATCH_MODE_SKIP_SUCCESS = "3"; 

}
