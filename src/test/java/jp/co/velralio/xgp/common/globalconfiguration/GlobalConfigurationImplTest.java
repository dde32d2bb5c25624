package jp.co.velralio.xgp.common.globalconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The boot dicon's GlobalConfiguration component before the factory could build the
 * configuration: in a JVM of its own, as the factory keeps the first configuration it builds.
 */
public class GlobalConfigurationImplTest {

    /** Without an install path the configuration cannot be built, and the caller is told so. */
    @Test
    public void failedInitializationReachesTheCaller() {
        System.clearProperty("xgp.installPath");
        try {
            new GlobalConfigurationImpl().reloadConfig();
            fail("reloaded without a configuration");
        } catch (GlobalConfigurationException expected) {
            assertEquals(GlobalConfigurationExceptionType.INIT_ERROR, expected.getType());
        }
    }
}
