package jp.co.velralio.xgp.sdip.util.smtp.util;

/**
 * Constants of the mail library.
 */
public final class EmailConstant {

    /** values of X-Priority: 1 (highest) to 5 (lowest) */
    public static final String[] PRIORITY_ALL = { "1", "2", "3", "4", "5" };

    /**
     * Private constructor; the class only holds constants.
     */
    private EmailConstant() {
    }
}
