package jp.co.velralio.xgp.sdip.plugin.manager.input;

/**
 * Produces random-based UUID strings for the input manager.
 */
public interface UUIDGenerate {
    /**
     * generate UUID of random based pattern.<BR>
     * 
     * @return generated UUID
     */
    public String generateRandomBasedUUID();
}
