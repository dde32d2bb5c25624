package jp.co.velralio.xgp.sdip.plugin.sdk;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The server's activation check refuses a licensed feature.
 */
public class ActivationHandlingByServerTest {

    @Test
    public void licensedFeatureIsRefused() {
        // The server side must report this feature as not activated.
        assertFalse(new ActivationHandlingByServer().isActivated("GSNX-WKR", "1.0"));
    }
}
