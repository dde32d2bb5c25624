/*
 * Routes keystroke events from a USB keyboard to a provider chosen for the context's current
 * language. On each event it checks whether the language has changed. If it has, it asks each
 * registered factory in turn for a provider, and falls back to a default factory whose class name
 * is read once from a properties resource. A new provider is initialized before the old one is
 * destroyed and replaced. Without a switch, an event whose modifier and key codes match the
 * previous event goes to the provider as a repeat, and any other event goes as a fresh event.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDebug;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.KeystrokeEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.KeystrokeListener;

public class KeystrokeHandler implements KeystrokeListener {

    // Default factory class name.
    private static String FACTORYCLASS;
    static {
        // The resource path is this class's name with dots turned into slashes, plus
        // ".properties", looked up through this class's loader. If the resource is absent, the
        // stream is null and load throws, which is caught and logged so the fallback below
        // applies.
        InputStream is = null;
        String factory = null;
        try {
            String pacname = KeystrokeHandler.class.getName().replace(
                    '.', '/');

            is = KeystrokeHandler.class.getClassLoader().getResourceAsStream(
                    pacname + ".properties");
            Properties p = new Properties();
            p.load(is);
            factory = p.getProperty("default.factoryclass");
        } catch (Exception e) {
            UsbDebug.log(KeystrokeHandler.class,
            "Failed to load default properties");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }

        // A null value means the resource could not be read or lacked the "default.factoryclass"
        // key, so the built-in class name is used.
        if (factory == null) {
            FACTORYCLASS = "jp.co.velralio.dsdk.opt.usb.kbd.core.prov.DefaultProviderFactory";
        } else {
            FACTORYCLASS = factory;
        }
        UsbDebug.log(KeystrokeHandler.class, "Default factory class : "
                + FACTORYCLASS);
    }

    // Keyboard listener.
    private KeyboardListener listener = null;

    // Default factory
    private KeyboardProviderFactory factory = null;

    // Loaded providers
    private KeyboardProviderFactoryRegistry registry = null;

    // Appendants.
    private KeyboardProvider provider = null;
    private KeyboardContextImpl context = null;
    private KeyboardLanguage languageCache = null;

    // Previous event
    private KeystrokeEvent previousEvent = null;

    public KeystrokeHandler(KeyboardContextImpl context,
            KeyboardListener listener) {
        InputStream is = null;
        try {
            // The default factory is built by reflection through a no-argument constructor. On
            // failure it stays null, and only registry factories can then supply providers.
            factory = (KeyboardProviderFactory) Class.forName(FACTORYCLASS)
                    .newInstance();
        } catch (Exception e) {
            UsbDebug.log(this, "Failed to create factory : " + FACTORYCLASS);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }

        this.listener = listener;
        this.context = context;
        this.registry = KeyboardProviderFactoryRegistry.getInstance();
    }

    /**
     * Process the specified event.
     */
    public void event(KeystrokeEvent e) {

        // A provider switch takes precedence: the first event after a switch is sent as a new
        // event even if it matches the previous keystroke.
        if (loadNewProvider()) {
            // Loaded.
            if (provider != null) {
                try {
                    provider.event(e);
                } catch (Throwable ee) {
                    ee.printStackTrace();
                }
                previousEvent = e;
            }
        } else { // Not loaded.
            // A non-null provider here was installed by an earlier call that also recorded
            // previousEvent, so the comparison has an event to compare against.
            if (provider != null) {
                // Process repeat.
                if (this.previousEvent.getModifier() == e.getModifier()
                        && Arrays
                                .equals(this.previousEvent.getKeyCode(), e
                                        .getKeyCode())) {
                    try {
                        provider.repeat(e);
                    } catch (Throwable eee) {
                        eee.printStackTrace();
                    }
                } else { // Process new keystroke.
                    try {
                        provider.event(e);
                    } catch (Throwable eeee) {
                        eeee.printStackTrace();
                    }
                }
                // Recording every delivered event lets a held key, reported again with the same
                // modifier and key codes, keep going to repeat.
                previousEvent = e;
            }
        }
    }

    /**
     * Load the new provider that matches with the specified language.
     */
    private boolean loadNewProvider() {
        boolean loaded = false;
        KeyboardLanguage currentLanguage = context.getLanguage();
        // languageCache is set only after a successful initialize, so if every lookup or
        // initialize fails, the search runs again on each event.
        if (languageCache == null || !languageCache.equals(currentLanguage)) {
            KeyboardProvider newProvider = null;
            KeyboardProviderFactory[] factories = registry.getFactories();
            // The first factory that returns a non-null provider wins; a factory that throws is
            // reported and the next one is tried.
            for (int i = 0; i < factories.length; i++) {
                try {
                    KeyboardProvider kp = factories[i]
                            .getProvider(currentLanguage);
                    if (kp != null) {
                        newProvider = kp;
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (newProvider == null && factory != null) {
                try {
                    newProvider = factory.getProvider(currentLanguage);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Check if the provider is available and initialize it.
            if (newProvider != null) {
                try {
                    // Initializing before destroying means a failed initialize leaves the old
                    // provider, the cached language and loaded=false untouched.
                    newProvider.initialize(context.getLanguage(), context
                            .getSetting(), listener);

                    // Done.
                    // Destroy the current provider.
                    if (provider != null) {
                        try {
                            provider.destroy();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Set the new provider.
                    provider = newProvider;
                    languageCache = currentLanguage;
                    loaded = true;

                    // Log
                    UsbDebug.log(this, "New provider initialized : "
                            + provider.getClass().getName());
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Ignore.
                }
            }
        }
        // True only when a new provider was installed during this call.
        return loaded;
    }
}
