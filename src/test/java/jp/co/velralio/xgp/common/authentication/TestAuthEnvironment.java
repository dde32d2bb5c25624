package jp.co.velralio.xgp.common.authentication;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * For the log-in tests: the install and data folders, and ConfigurationByGC on an empty Map-backed
 * GlobalConfiguration (io.MapGlobalConfiguration, which is not public).
 */
public final class TestAuthEnvironment {

    private TestAuthEnvironment() {
    }

    /** Sets up the folders (both root) and the configuration. */
    public static void install(File root) throws Exception {
        System.setProperty("xgp.installPath", root.getPath());
        System.setProperty("xgp.dataPath", root.getPath());
        // The class is loaded by name and made accessible because it is not public; its
        // constructor takes two Maps.
        Constructor c = Class.forName("jp.co.velralio.xgp.common.authentication.io.MapGlobalConfiguration")
            .getDeclaredConstructor(new Class[] { Map.class, Map.class });
        c.setAccessible(true);
        // Two new empty maps are made on each call, so every install starts from an empty
        // configuration.
        ConfigurationByGC.initialize((GlobalConfiguration) c.newInstance(new Object[] { new HashMap(), new HashMap() }));
    }
}
