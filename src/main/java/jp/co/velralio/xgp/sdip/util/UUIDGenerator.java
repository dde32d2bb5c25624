package jp.co.velralio.xgp.sdip.util;

/**
 * UUIDGenerator
 *
 * Singleton generator of UUIDs (Universally Unique IDs).
 */
public class UUIDGenerator implements UUIDGenerate {

    /**
     * Created eagerly when the class loads, so getInstance needs no synchronization.
     */
    private static final UUIDGenerator instance = new UUIDGenerator();

    private UUIDGenerator() {
        super();
    }

    public static UUIDGenerator getInstance() {
        return instance;
    }

    /**
     * Generates a random-based UUID (RFC 4122, version 4).
     *
     */
    public String generateRandomBasedUUID() {

        //UUID is created using the random number based variant of RFC 4122.
         org.safehaus.uuid.UUIDGenerator ug = org.safehaus.uuid.UUIDGenerator.getInstance();
         org.safehaus.uuid.UUID uuid = ug.generateRandomBasedUUID();
         // Returns the textual form of the UUID that the library produces.
         return uuid.toString();
    }
}
