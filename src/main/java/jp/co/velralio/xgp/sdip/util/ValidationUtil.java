package jp.co.velralio.xgp.sdip.util;

import java.io.File;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * The validation utility class.
 * </p>
 */
public final class ValidationUtil {

    /** <p>The source file name used for logging.</p> */
    private static final String sourceFileName = ValidationUtil.class
            .getSimpleName() + ".java";

    /** <p>The default currency validation rule(supports comma or dot separator).</p> */
    public static final String CurrencyValidationRuleCommaOrDotSeparator = "(^[+-]?[0-9]+\\.?$)|(^[+-]?\\.?[0-9]+$)|(^[+-]?[0-9]+\\.?[0-9]+$)|(^[+-]?[0-9]+\\,?$)|(^[+-]?\\,?[0-9]+$)|(^[+-]?[0-9]+\\,?[0-9]+$)";

    /** <p>The default integer validation rule.</p> */
    public static final String IntegerValidationRule = "^[+-]?[0-9]*\\.?$";

    /** <p>The default number validation rule(supports comma or dot separator).</p> */
    public static final String NumberValidationRuleCommaOrDotSeparator = "(^[+-]?[0-9]+\\.?$)|(^[+-]?\\.?[0-9]+$)|(^[+-]?[0-9]+\\.?[0-9]+$)|(^[+-]?[0-9]+\\,?$)|(^[+-]?\\,?[0-9]+$)|(^[+-]?[0-9]+\\,?[0-9]+$)";

    /** <p>The default URL validation rule.</p> */
    public static final String UrlValidationRule = "(http|https|ftp|file)://.*";

    /** <p>The default Boolean validation rule.</p> */
    public static final String BooleanValidationRule = "[tT][rR][uU][eE]|[fF][aA][lL][sS][eE]|[yY][eE][sS]|[nN][oO]|[yY]|[nN]|[0-1]";

    /**
     * <p>Check the object is null or not.</p>
     * 
     * @param ob to object
     * @return true: it is null, otherwise: it is not null.
     */
    public static boolean isNull(Object ob) {
        if (ob == null)
            return true;
        return false;
    }

    /**
     * <p>Check the string is empty or not.</p>
     * 
     * @param str object string
     * @return true: it is empty, otherwise: it is not empty.
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /**
     * <p>Check the string is null or empty.</p>
     * 
     * @param str object string
     * @return true: it is null or empty, otherwise: it is not null and is not
     *         empty.
     */
    public static boolean isNullOrEmpty(String str) {
        // isNull already covers null, so the second test only adds the zero-length case; a blank
        // string such as "  " is not empty and returns false.
        return ValidationUtil.isNull(str) || StringUtils.isEmpty(str);
    }

    /**
     * <p>
     * Check the string array is null or contain no element.
     * </p>
     * 
     * @param arr object arraylist
     * @return true: it is null or contain no element, otherwise: it is not null
     *         and it contain more than 1 element.
     */
    public static boolean isNullOrEmpty(Object[] arr) {
        // ArrayUtils.isEmpty treats null and a zero-length array alike, so both return true; an
        // array holding only null elements is not empty.
        return ArrayUtils.isEmpty(arr);
    }

    /**
     * <p>Check the file path is readable or not.</p>
     * 
     * @param sFile object file
     * @return true: it is readable, otherwise: it is not readable.
     */
    public static boolean isReadableFile(String sFile) {
        return ValidationUtil.isReadableFile(new File(sFile));
    }

    /**
     * <p>Check the file is readable or not.</p>
     * 
     * @param file object file
     * @return true: it is readable, otherwise: it is not readable.
     */
    public static boolean isReadableFile(File file) {
        // exists() is checked first, but canRead() and isFile() both return false for a missing
        // path anyway; a readable directory is rejected because isFile() is false.
        if (file.exists() && file.canRead() && file.isFile())
            return true;
        return false;
    }

    /**
     * <p>Check the file path is writable or not.</p>
     * 
     * @param sFile object file
     * @return true: it is writable, otherwise: it is not writable.
     */
    public static boolean isWritableFile(String sFile) {
        return ValidationUtil.isWritableFile(new File(sFile));
    }

    /**
     * <p>Check the file is writable or not.</p>
     * 
     * @param file object file
     * @return true: it is writable, otherwise: it is not writable.
     */
    public static boolean isWritableFile(File file) {
        // The file must already exist, so a path that would be created on first write is reported
        // as not writable.
        if (file.exists() && file.canWrite() && file.isFile())
            return true;
        return false;
    }

    /**
     * <p>Check the host is valid or not.</p>
     * 
     * @param host object host(IP address or domain name).
     * @return true: it is valid, otherwise: it is not valid.
     */
    public static boolean isValidHost(String host) {
        // The null check comes first so that a null host returns false before any library call is
        // made on it.
        if (null == host) {
            return false;
        }

        if (StringUtils.isBlank(host)
                || !StringUtils.containsNone(host, new char[] { ' ', '\t',
                        '\r', '\n' })) {
            return false;
        }

        return true;
    }

    /**
     * <p>Check the port is valid or not.</p>
     * 
     * @param port the string of port.
     * @return true: it is valid, otherwise: it is not valid.
     */
    public static boolean isValidPort(String port) {
        // The sentinel -1 lies outside 0..65535, so any unparsable string, including null, fails
        // the range check below.
        int iPort = -1;
        try {
            // parseInt accepts a leading sign, so "+80" gives 80 and "-1" gives -1, which is then
            // rejected by range.
            iPort = Integer.parseInt(port);
        }
        catch (NumberFormatException ne) {
            // an unparsable port stays -1 and is reported as invalid
        }
        return ValidationUtil.isValidPort(iPort);
    }

    /**
     * <p>Check the port is valid or not.</p>
     * 
     * @param port the integer of port.
     * @return true: it is valid, otherwise: it is not valid.
     */
    public static boolean isValidPort(int port) {
        // Port 0 is accepted; the range is inclusive on both ends, 0 through 65535.
        if (port >= 0 && port <= 65535)
            return true;
        return false;
    }

    /**
     * <p>Check currency value is valid.</p>
     * 
     * @param value The value.
     * @param validationRule
     *            The validation rule.
     * @return true: currency value is valid, otherwise: currency value is not
     *         valid.
     */
    public static boolean isValidCurrency(String value, String validationRule) {
        // String.matches must match the whole value, so the default rule accepts "1,5", "12." and
        // ".5", but rejects "1,000.50" because only one separator is allowed.
        if (StringUtils.isBlank(value) || !value.matches(getCurrencyValidationRule(validationRule)))
            return false;
        return true;
    }

    /**
     * <p>Check integer value is valid.</p>
     * 
     * @param value The value.
     * @param validationRule
     *            The validation rule.
     * @return true: integer value is valid, otherwise: integer value is not
     *         valid.
     */
    public static boolean isValidInteger(String value, String validationRule) {
        // The default rule allows a trailing dot, so "12." is valid, but "1.5" is not; a lone "+"
        // also matches because the digits are optional.
        if (StringUtils.isBlank(value) || !value.matches(getIntegerValidationRule(validationRule)))
            return false;
        return true;
    }

    /**
     * <p>Check number value is valid.</p>
     * 
     * @param value The value.
     * @param validationRule
     *            The validation rule.
     * @return true: number value is valid, otherwise: number value is not valid.
     */
    public static boolean isValidNumber(String value, String validationRule) {
        if (StringUtils.isBlank(value) || !value.matches(getNumberValidationRule(validationRule)))
            return false;
        return true;
    }

    /**
     * <p>Check URL value is valid.</p>
     * 
     * @param value The value.
     * @param validationRule
     *            The validation rule.
     * @return true: URL value is valid, otherwise: URL value is not valid.
     */
    public static boolean isValidUrl(String value, String validationRule) {
        if (StringUtils.isBlank(value) || !value.toLowerCase().matches(getUrlValidationRule(validationRule)))
            return false;
        return true;
    }

    /**
     * <p>Check Boolean value is valid.</p>
     * 
     * @param value The value.
     * @param validationRule
     *            The validation rule.
     * @return true: Boolean value is valid, otherwise: Boolean value is not valid.
     */
    public static boolean isValidBoolean(String value, String validationRule) {
        // Matching is case-insensitive only through the pattern itself: "TRUE", "Yes", "y" and "0"
        // pass, while "2" and "on" fail.
        if (StringUtils.isBlank(value) || !value.matches(getBooleanValidationRule(validationRule)))
            return false;
        return true;
    }

    /**
     * <p>Get currency validation rule.</p>
     * 
     * @param validationRuleKey
     *            Validation rule key.
     * @return The currency validation rule.
     */
    public static String getCurrencyValidationRule(String validationRuleKey) {
        // validationRuleKey is a configuration key, not a pattern; when the key is absent the
        // built-in default pattern is returned.
        return getGlobalConfiguration().getString(validationRuleKey,
                CurrencyValidationRuleCommaOrDotSeparator);
    }

    /**
     * <p>Get integer validation rule.</p>
     * 
     * @param validationRuleKey
     *            Validation rule key.
     * @return The integer validation rule.
     */
    public static String getIntegerValidationRule(String validationRuleKey) {
        return getGlobalConfiguration().getString(validationRuleKey,
                IntegerValidationRule);
    }

    /**
     * <p>Get number validation rule.</p>
     * 
     * @param validationRuleKey
     *            Validation rule key.
     * @return The number validation rule.
     */
    public static String getNumberValidationRule(String validationRuleKey) {
        return getGlobalConfiguration().getString(validationRuleKey,
                NumberValidationRuleCommaOrDotSeparator);
    }

    /**
     * <p>Get URL validation rule.</p>
     * 
     * @param validationRuleKey
     *            Validation rule key.
     * @return The URL validation rule.
     */
    public static String getUrlValidationRule(String validationRuleKey) {
        return getGlobalConfiguration().getString(validationRuleKey,
                UrlValidationRule);
    }

    /**
     * <p>Get Boolean validation rule.</p>
     * 
     * @param validationRuleKey
     *            Validation rule key.
     * @return The Boolean validation rule.
     */
    public static String getBooleanValidationRule(String validationRuleKey) {
        return getGlobalConfiguration().getString(validationRuleKey,
                BooleanValidationRule);
    }

    /**
     * <p>Get the global configuration.</p>
     * 
     * @return the global configuration.
     */
    private static GlobalConfiguration getGlobalConfiguration() {
        // The instance is looked up by the class's simple name, so registration in
        // InstanceProvider has to use that same name.
        GlobalConfiguration configuration = (GlobalConfiguration) InstanceProvider.getInstance(GlobalConfiguration.class
                .getSimpleName());
        // A missing configuration is only logged and null is returned, so every get*ValidationRule
        // caller throws NullPointerException when it dereferences it.
        if (null == configuration) {
            SystemLog.writeError("", "", sourceFileName, "getGlobalConfiguration", 0,
                    "GlobalConfiguration is null.");
        }
        return configuration;
    }
}
