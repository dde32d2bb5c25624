package jp.co.velralio.xgp.sdip.plugin.sdk;

import static org.junit.Assert.assertArrayEquals;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

import org.junit.Test;

/**
 * The rotation angles are read from the shared configuration, or from one given for the lookup.
 */
public class ImageRotationTest {

    private static final String KEY = "common.image-rotation.DEFAULT.SCAN_ONE_SIDED_A4";

    /** A configuration given for one lookup is not used by the lookups after it. */
    @Test
    public void givenConfigurationServesOneLookup() {
        GlobalConfiguration shared = new TestPluginEnvironment.MapConfiguration();
        shared.setStringArray(KEY, new String[] { "0", "90" });
        TestPluginEnvironment.serve("GlobalConfiguration", shared);
        GlobalConfiguration own = new TestPluginEnvironment.MapConfiguration();
        own.setStringArray(KEY, new String[] { "180", "270" });
        assertArrayEquals(new String[] { "180", "270" },
                ImageRotation.getArmadaRotationAngle("GRAYSCALE_TYPE", "_ONE_SIDED", "scan", null, "a4", "x", own));
        assertArrayEquals(new String[] { "0", "90" },
                ImageRotation.getArmadaRotationAngle("GRAYSCALE_TYPE", "_ONE_SIDED", "scan", null, "a4", "x"));
    }
}
