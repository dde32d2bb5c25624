package jp.co.velralio.xgp.sdip.plugin.manager.input;

/**
 * Singleton wrapper around the safehaus UUID library.
 */
public class UUIDGenerator implements UUIDGenerate {

    /** singleton UUIDGenerator class */
    private static final UUIDGenerator instance = new UUIDGenerator();

    /**
     * constructor<BR>
     * 
     */
    private UUIDGenerator() {
        super();
    }

    /**
     * get this class'singleton instance<BR>
     * 
     * @return this class'singleton instance
     */
    public static UUIDGenerator getInstance() {
        return instance;
    }

    /**
     * generate a random based UUID string.
     * 
     * @return String
     */
    public String generateRandomBasedUUID() {
        // Calls the library class of the same simple name, so the full name is needed to avoid
        // referring to this class.
        return org.safehaus.uuid.UUIDGenerator.getInstance()
            .generateRandomBasedUUID().toString();
    }

}
