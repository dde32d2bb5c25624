/*
 * Boots and shuts down a component container held in two static loaders. initialize merges
 * etc/inspire.properties into the system properties, runs the pre-startup classes named by
 * xgp.inspire.pre.* properties in sorted key order, builds the system loader from
 * boot-loader.dicon, loads every component, sends LOCAL_INIT over the MessageBus component and
 * then starts XGPRuntime. startup, startService and stopService send further MessageBus messages
 * and must follow initialize, because they use the system loader without a null check. stop shuts
 * the runtime down, sends STOP_SERVICE and SHUTDOWN, unloads the components and clears the loader.
 * A separate boot-screen loader is built from unified-client.dicon only when that file exists.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import jp.co.velralio.xgp.common.emic.EMIC;
import jp.co.velralio.xgp.common.emic.EMICImpl;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.pal.XGPRuntime;

import org.osgi.framework.BundleContext;

public class Inspire {
    /**
     * Set by initialize and cleared by stop; getComponent returns null while it is null.
     */
    private static EMIC _systemLoader = null;
    /**
     * Non-null only between a loadBootScreen that found its dicon file and the next
     * unloadBootScreen.
     */
    private static EMIC _ucLoader = null;

    // flags read from the system properties
    private static final boolean _noFork;
    /**
     * True when the DEBUG property is set to any value.
     */
    private static final boolean _debug;

    static {
        // Both flags are fixed when the class is first loaded, before loadSystemProps merges
        // etc/inspire.properties, so values set only in that file do not change them.
        if (System.getProperty("inspire.nofork", "false").equalsIgnoreCase("true")) {
            _noFork = true;
        } else {
            _noFork = false;
        }
        if (System.getProperty("DEBUG", null) == null) {
            _debug = false;
        } else {
            _debug = true;
        }
    }

    private Inspire() {
    }

    static Object getComponent(String componentName) {
        Object ret = null;
        // An empty name or an uninitialized loader yields null instead of a failed lookup.
        if ("".equals(componentName) || null == _systemLoader) {
            return ret;
        }
        return _systemLoader.getComponent(componentName);
    }

    static void loadBootScreen(String base) {
        // check unified-client.dicon exists
        String dicon = base + "unified-client.dicon";
        File f = new File(dicon);
        if (f.exists()) {
            _ucLoader = new EMICImpl(dicon);
            _ucLoader.init();
            _ucLoader.loadAllComponents(true);
        }
    }

    static void unloadBootScreen() {
        if (_ucLoader != null) {
            try {
                _ucLoader.unloadAllComponents();
            } finally {
                // Cleared in finally so a failed unload still leaves no stale loader for the next
                // loadBootScreen.
                _ucLoader = null;
            }
        }
    }

    static void initialize(String base) throws UnifiedClientException {

        // load inspire system properties
        loadSystemProps(base);

        // invoke pre-startup class
        invokePre();
        UnifiedClientXlet.println(Inspire.class, "loadSystemProps, invokePre end");

        // instance boot-loader
        String dicon = base + "boot-loader.dicon";
        _systemLoader = new EMICImpl(dicon);
        _systemLoader.init();

        // load all components
        _systemLoader.loadAllComponents(true);
        UnifiedClientXlet.println(Inspire.class, "SystemLoader.loadAllComponents end");

        // MessageBus
        ((MessageBus) _systemLoader.getComponent("MessageBus")).sendMessage("LOCAL_INIT");
        XGPRuntime.run();
        UnifiedClientXlet.println(Inspire.class, "XGPRuntime.run end");
    }

    static void startup() {
        // Requires a prior initialize; the message order is GLOBAL_INIT, then START_SERVICE.
        MessageBus messageBus = (MessageBus) _systemLoader.getComponent("MessageBus");
        messageBus.sendMessage("GLOBAL_INIT");
        messageBus.sendMessage("START_SERVICE");
    }

    static void stop() {
        XGPRuntime.shutdown();
        UnifiedClientXlet.println(Inspire.class, "XGPRuntime.shutdown end");

        // Guarded so stop can run when initialize never completed or stop already ran.
        if (_systemLoader != null) {
            MessageBus messageBus = (MessageBus) _systemLoader.getComponent("MessageBus");
            if (messageBus != null) {
                messageBus.sendMessage("STOP_SERVICE");
                messageBus.sendMessage("SHUTDOWN");
            }
            if (_systemLoader != null) {
                _systemLoader.unloadAllComponents();
                _systemLoader = null;
            }
            UnifiedClientXlet.println(Inspire.class, "SystemLoader.unloadAllComponents end");
        }

    }

    static void registerHttpServices(BundleContext bundleContext) {
      // register HttpService.
      HttpServiceDeployer.initialize(bundleContext);
      HttpServiceDeployer.registerServlets();
      HttpServiceDeployer.registerResources();
    }

    static void unregisterHttpServices() {
      HttpServiceDeployer.unregister();
    }

    private static void loadSystemProps(String basedir) {
      FileInputStream fis = null;
      try {
        // Any failure, including a missing file, is swallowed and leaves the system properties as
        // they were.
        fis = new FileInputStream(basedir + "etc/inspire.properties");
        // Current system properties become defaults, so entries from the file override them while
        // the rest stay reachable through getProperty.
        Properties props = new Properties(System.getProperties());

        props.load(fis);
        // set overrides as System properties
        System.setProperties(props);

      } catch (Exception e) {
        // keep the current system properties
      } finally {
        try {
          fis.close();

        } catch (Exception e) {
          // ignore
        }
      }
    }

    static void startService() {
      // MessageBus
      MessageBus messageBus = (MessageBus) _systemLoader.getComponent("MessageBus");
      if (messageBus != null) {
        messageBus.sendMessage("START_SERVICE");
      }
    }

    static void stopService() {
      // MessageBus
      MessageBus messageBus = (MessageBus) _systemLoader.getComponent("MessageBus");
      if (messageBus != null) {
        messageBus.sendMessage("STOP_SERVICE");
      }
    }

    //  invoke a pre-execution classes when Inspire Loader is bootstraped.
    private static void invokePre() {
      String classname = "";
      Properties p = System.getProperties();
      List sets = new ArrayList();
      // keySet lists only entries stored directly in the table; after loadSystemProps succeeds
      // those are the keys read from inspire.properties, while earlier properties are reachable
      // only as defaults.
      for (Iterator it = p.keySet().iterator(); it.hasNext(); ) {
        String key = (String) it.next();
        if (key.startsWith("xgp.inspire.pre.")) {
          sets.add(key);
        }
      }
      if (sets.size() > 0) {
        String[] keys = (String[]) sets.toArray(new String[sets.size()]);
        // sort keys;
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
          classname = p.getProperty(keys[i]);
          if (null != classname) {
            try {
                if (_debug) {
                    UnifiedClientXlet.println(Inspire.class, "Invoking pre-execution class: " + classname);
                }
                // Each class is invoked in its own try so a failure is reported and the remaining
                // classes still run.
                invoke(classname, new String[0]);
            } catch (Throwable e) {
            	// ignore
                System.err.println("Inspire: Invoke pre-execution class [" + classname + "] failed. ignored.");
                if (_debug) {
                	e.printStackTrace();
                }
            }
          }
        }
      }
    }

    private static void invoke(String classname, String args[]) throws IllegalAccessException, NoSuchMethodException, ClassNotFoundException,
    					InvocationTargetException {
      Class cls = Class.forName(classname);
      // Looks up a main(String[]) declared on the class itself; invoking with a null receiver
      // needs it to be static.
      Method m = cls.getDeclaredMethod("main", new Class[] { args.getClass() });
      // When inspire.nofork is "true" the class and method are still resolved, so lookup errors
      // are still reported, but main is not called.
      if (!_noFork) {
          m.invoke(null, new Object[] { args });
      }
    }

}
