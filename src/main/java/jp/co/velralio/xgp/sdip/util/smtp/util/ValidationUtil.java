package jp.co.velralio.xgp.sdip.util.smtp.util;

import java.util.regex.Pattern;

/**
 * Checks of the mail library; file and port checks hand on to
 * jp.co.velralio.xgp.sdip.util.ValidationUtil.
 */
public final class ValidationUtil {

    /** local-part@domain, the domain being names separated by dots or an address literal */
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@"
            + "([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*"
            + "|\\[[0-9A-Fa-f:.]+\\])");

    private ValidationUtil() {
    }

    /**
     * @param address mail address
     * @return true when it has the form of a mail address
     */
    public static boolean isEmail(String address) {
        return (null != address) && EMAIL.matcher(address.trim()).matches();
    }

    /**
     * @param file file path
     * @return true when it is a readable file
     */
    public static boolean isReadableFile(String file) {
        return jp.co.velralio.xgp.sdip.util.ValidationUtil.isReadableFile(file);
    }

    /**
     * @param port port number
     * @return true when it is a valid port number
     */
    public static boolean isValidServerPort(String port) {
        return jp.co.velralio.xgp.sdip.util.ValidationUtil.isValidPort(port);
    }
}
