/*
 * Integer error codes for the regex routing filter, numbered upward from the base value 53140000.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.util;

public class ErrorType
{

    public static final int	ERR_BASE_REGEX = 53140000;
    public static final int ERR_REPLACE_FAIL = 53140001;
    public static final int ERR_TABLE_NAME_INVALID = 53140002;
    public static final int ERR_TABLE_CONTENT_NOTFOUND = 53140003;
    public static final int ERR_UNKNOWN=53140004;
    
    /**
     * Aliases ERR_REPLACE_FAIL, so both names carry 53140001 and a logged code alone cannot tell
     * them apart.
     */
    public static final int ERR_PARAMETER_INVALID=ERR_REPLACE_FAIL;
    public static final int ERR_UNMATCHED=53140005;
    
    public static final int ERR_INVALID_COMP_RESULT=53140006;
    public static final int ERR_INVALID_COMP_TARGET=53140007;
}
