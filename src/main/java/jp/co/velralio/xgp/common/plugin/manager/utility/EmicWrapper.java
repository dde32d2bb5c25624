/*
 * Wraps an EMIC component container behind the plugin container contract. initialize builds an
 * absolute plugin path once from the xgp.installPath system property. load creates the EMIC
 * instance on first use from that path, runs its init and load steps, and copies the component
 * values into an unmodifiable list kept as loadedComponents. Calls must go initialize then load.
 * After destroy, initialize does nothing and load logs an error and returns null.
 * getLoadedComponents returns the last load's result, which is null after a failed or empty load.
 */
package jp.co.velralio.xgp.common.plugin.manager.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.emic.EMIC;
import jp.co.velralio.xgp.common.emic.EMICImpl;
import jp.co.velralio.xgp.common.util.SystemLog;

/**
 * This is a wrapper for EMIC.
 */
public class EmicWrapper implements PluginContainer {

    /**
     * System property whose value is the install directory that initialize puts in front of the
     * relative plugin path.
     */
    private static String installPathKey = "xgp.installPath";
    
    private EMIC emic = null;
    
    private String pluginPath = null;
    private boolean destroyed = false;
    private boolean initialized = false;
    /**
     * Result of the latest load: an unmodifiable list of component objects, or null when that load
     * failed or found no components.
     */
    private List loadedComponents = null;
    
    /**
     * Constructor.
     */
    public EmicWrapper() {
        this.pluginPath = null;
        this.destroyed = false;
        this.initialized = false;
    }

    /**
     * @see jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer#initialize(String)
     */
    public void initialize(String pluginPath) {
        // Only the first initialize before destroy takes effect; later calls keep the earlier
        // path.
        if ( !this.initialized && !this.destroyed ) {
            // Build the plugin path under the install directory.
            String installPath = System.getProperty(EmicWrapper.installPathKey);
            StringBuffer path = new StringBuffer(installPath);
            // Example: install path "/opt/xgp" and plugin path "plugins" give "/opt/xgp/plugins"
            // where the separator is "/"; a trailing separator on the install path is not doubled.
            if (!installPath.endsWith(File.separator)) {
                path.append(File.separator);
            }
            path.append(pluginPath);
            this.pluginPath = path.toString();
            
            this.initialized = true;
        }
    }
    
    /**
     * @see jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer#load()
     */
    public List load() {
        List components = null;
        boolean result = false;
        
        if ( !this.destroyed && this.initialized ) {
            // The EMIC instance is created once and reused by later loads until destroy clears it.
            if ( this.emic == null ) {
                this.emic = createEmic(this.pluginPath);
            }
            
            if ( this.emic != null ) {
                Map pluginMap = null;
                try {
                    // These three steps run again on every load call.
                    this.emic.init(); 
                    this.emic.loadAllComponents();
                    pluginMap = this.emic.getAllComponents();
                } catch ( Exception e ) {
                    SystemLog.writeError("", "sdipprsc", "EmicWrapper.java", "load()", 54000013, 0, 
                            "Failed to load plug-ins.", e);
                    // Any exception from the three steps is logged and treated like a null map, so
                    // load returns null instead of throwing.
                    pluginMap = null;
                }

                if ( pluginMap != null ) {
                    if ( !pluginMap.isEmpty() ) {
                        result = true;
                        components = new ArrayList();
                        // Only the map values are kept; the keys are dropped, and the list order
                        // follows the map's key iteration.
                        Iterator iterator = pluginMap.keySet().iterator();
                        while ( iterator.hasNext() ) {
                            Object key = iterator.next();
                            components.add(pluginMap.get(key));
                        }
                    } else {
                        SystemLog.writeDebug("", "sdipprsc", "EmicWrapper.java", "load()", 0, 0, 
                                "No available plug-in.");
                        result = false;
                    }
                } else {
                    SystemLog.writeError("", "sdipprsc", "EmicWrapper.java", "load()", 
                            54000009, 0, "EMIC failed to return plug-in.");
                    result = false;
                }
            } else {
                SystemLog.writeError("", "sdipprsc", "EmicWrapper.java", "load()", 54000009, 0, 
                        "Unable to use EMIC.");
            }
        } else {
            components = null;
            SystemLog.writeError("", "sdipprsc", "EmicWrapper.java", "load()", 54000009, 0, 
                    "EmicWrapper object not initialized or already destroyed.");
        }
        
        // result is true only for a non-empty map, so every other path clears loadedComponents,
        // including the case where EMIC could not be created.
        if ( result ) {
            this.loadedComponents = Collections.unmodifiableList(components);
        } else {
            this.loadedComponents = null;
        }
        
        return this.loadedComponents;
    }
    
    /**
     * @see jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer#getLoadedComponents()
     */
    public List getLoadedComponents(){
        return this.loadedComponents;
    }
    
    /**
     * @see jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer#unload()
     */
    public void unload() {
    	// Requires a preceding load that created the EMIC instance; loadedComponents keeps
    	// whatever the last load stored.
    	this.emic.unloadAllComponents();
    }
    
    /**
     * @see jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer#destroy()
     */
    public void destroy() {
        if (this.emic != null) {
            this.emic.unloadAllComponents();
            this.emic = null;
        }
        // The flag is never reset, so this object cannot be used to load again.
        this.destroyed = true;
    }
    
    /**
     * It returns the EMIC instance.
     * @param diconPath path to dicon files for EMIC
     * @return EMIC, or null if it could not be created
     */
    private static EMIC createEmic(String diconPath) {
        EMIC emic = null;
        try {
            // The path built by initialize is passed here as the dicon path.
            emic = new EMICImpl(diconPath);
        } catch (Exception e) {
            SystemLog.writeError("", "sdipprsc", "EmicWrapper.java", "getEMIC()", 
                    54000009, 0, 
                    new StringBuffer().append("EMIC generated exception. Dicon file path [")
                            .append(diconPath).append("]").toString(), e);
            emic = null;
        }
        return emic;
    }
}
