package jp.co.velralio.xgp.sdip.util;

/**
 * UUIDGenerate
 *
 * Generator of UUIDs (Universally Unique IDs).
 */
public interface UUIDGenerate {

    /**
     * Generates a random-based UUID (RFC 4122, version 4).
     *
     */
    public String generateRandomBasedUUID();
}
