/*
 * Holds integer error codes as constants with no behavior. The codes fall in two groups, each
 * starting from a base value: one counts up by one from 56120000 to 56120021, the other from
 * 57010000 to 57010003. Every value is distinct, and a new code in a group would take the next
 * free number after that group's last one.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

public class ErrorType {

    /**
     * Base of the first group; each code is this base plus a sequence number, e.g.
     * ERR_TABLE_PROCESS_FAIL is base plus 1.
     */
    public static final int ERR_BASE_REGEXTABLE = 56120000;

    public static final int ERR_TABLE_PROCESS_FAIL = 56120001;
    
    public static final int ERR_TABLE_NAME_INVALID = 56120002;
    
    public static final int ERR_EXPORT_DATA = 56120003;
    
    public static final int ERR_IMPORT_DATA = 56120004;
    
    public static final int ERR_FILE_NAME_INVALID = 56120005;
    
    public static final int ERR_UNKNOWN = 56120006;
    
    public static final int ERR_COMPARE_STRING_INVALID = 56120007;
    
    public static final int ERR_REQUIRED_NOT_SET = 56120008;
    
    public static final int ERR_IMPORT_BLANK_LINE = 56120009;
    
    public static final int ERR_IMPORT_HEAD_FORMAT = 56120010;
    
    public static final int ERR_IMPORT_FILTER_TYPE = 56120011;
    
    public static final int ERR_IMPORT_CSV_VERSION = 56120012;
    
    public static final int ERR_IMPORT_ENCODE = 56120013;
    
    public static final int ERR_TABLE_NAME_MAXIMUM = 56120014;
    
    public static final int ERR_AUTO_FIX_PERFORMED = 56120015;
    
    public static final int ERR_STR_COMP_WITHOUT_SPACE = 56120016;
    
    public static final int ERR_REG_TABLE_SETTING_DISPLAYED = 56120017;
    
    public static final int ERR_REG_TABLE_EDIT_DISPLAYED = 56120018;
    
    public static final int ERR_REG_TABLE_EDITED_NOT_SAVED = 56120019;
    
    public static final int ERR_REG_TABLE_SETTING_RENEWED = 56120020;
    
    public static final int ERR_REG_TABLE_RENEW_TABLE_REJECTED = 56120021;

    /**
     * Base of the second group, kept apart from the first range; its codes are base plus 1 to 3.
     */
    public static final int ERR_BASE_REGEXTABLE_EVENT = 57010000;
        
    public static final int ERR_ONE_TOUCH_RESCIND_FAIL = 57010001;
    
    public static final int ERR_UNEXPECT_ERROR = 57010002;
    
    public static final int ERR_INNER_ERROR = 57010003;
    
}
