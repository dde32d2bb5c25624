package jp.co.velralio.xgp.sdip.util.smtp.util;

/**
 * Helpers of the mail library.
 */
public final class SdkUtil {

    private SdkUtil() {
    }

    /**
     * @param entries number of entries a HashMap is to hold
     * @return initial capacity that holds them without rehashing (load factor 0.75)
     */
    public static int getInitSize(int entries) {
        // Example: 12 entries give (int) (12 / 0.75f) + 1 = 17.
        return (int) (entries / 0.75f) + 1;
    }
}
