/*
 * Container that reads a DICON file through Dicon, keeps one Component per name, and turns them
 * into instances by repeated passes. Callers must call init before loadAllComponents.
 * getComponent, getAllComponents and unloadComponent require a completed load and otherwise throw
 * IllegalStateException. The classNames and components maps are filled by Dicon.load, and
 * Component.load reads them to find other components.
 */
package jp.co.velralio.xgp.common.emic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.emic.util.Component;
import jp.co.velralio.xgp.common.emic.util.Dicon;

public class EMICImpl implements EMIC
{

    private File diconFile = null;
    /**
     * Maps component name to class name. Dicon.load skips a named component already present here,
     * so the first definition read wins.
     */
    private HashMap classNames = new HashMap();
    private HashMap components = new HashMap();
    private boolean initialized = false;
    private boolean loaded = false;

    /**
     * Only checks that the file exists. A missing file is reported on standard output and raises
     * IllegalArgumentException. Nothing is parsed until loadAllComponents runs.
     */
    public EMICImpl( String diconFileName ) 
    {
           
        try{
            diconFile = new File(diconFileName);
            if (!diconFile.exists()) { throw new IllegalArgumentException(); }
        }catch(Throwable t){
            try{
                Dicon.conout(true, "cannot load DICON file. [", diconFile.getCanonicalPath(), "]");
            }catch(Throwable te){};
            throw new IllegalArgumentException();
        }

    }

    public void init() 
    { 
        initialized = true; 
    }

    public void loadAllComponents() 
    {
        loadAllComponents(true);
    }

    /**
     * Loads all components of the DICON file.
     *
     * @param strict true: a component that cannot be resolved fails the whole load;
     *               false: the components that can be resolved are loaded, the others stay
     *               without an instance
     */
    public void loadAllComponents(boolean strict) 
    {

        if( !initialized ) { throw new IllegalStateException(); }

        try{
            Dicon.conout("Start loading. [", diconFile.getCanonicalPath(), "]");
            // Unloading first means a reload starts from empty maps and fresh Component objects.
            unloadAllComponents();
        
            ArrayList names = new ArrayList();
            Dicon dicon = new Dicon(diconFile);
            dicon.load(classNames, names, components);

            // Passes repeat until every component has an instance. Each pass retries components
            // still without one, which can use instances created earlier in this pass or in
            // earlier passes. Starting at -1 keeps the first pass from counting as stalled. If A
            // needs B and B is listed after A, pass 1 creates only B (leftNum 1) and pass 2
            // creates A (leftNum 0).
            int unresolvedComponentNumber = -1;
            while(true)
            {

                int leftNum = names.size();

                for(Iterator i = names.iterator(); i.hasNext();)
                {
                    String name = (String)i.next();
                    Component c = (Component)components.get(name);
                    if( null == c.getInstance() )
                    {
                        c.load(components);
                    }
                    if( null != c.getInstance() ) {
                        leftNum--;
                    }
                }

                if( 0 == leftNum ) { break; }        // all resolved

                if( unresolvedComponentNumber == leftNum )
                {
                    Dicon.conout(true, "cannot resolve all components.", null, null);
                    // In non-strict mode the unresolved components stay without an instance, yet
                    // the container is still marked loaded.
                    if( !strict ) { break; }
                    throw new IllegalArgumentException();
                }
                unresolvedComponentNumber = leftNum;
            }

        }catch(Throwable te){
            try{ unloadAllComponents(); } catch(Throwable t) {};
            throw new IllegalArgumentException();
        }
        loaded = true;
        Dicon.conout("Successfully loaded.", null, null);
    }

    public void unloadAllComponents() 
    { 
        try{
            Dicon.conout("Start unloading. [", diconFile.getCanonicalPath(), "]");
        }catch( Throwable t ) {};

        classNames.clear();
        Collection c = components.values();
        for( Iterator i = c.iterator(); i.hasNext();)
        {
            Component component = (Component)i.next();
            // unload also marks each Component as unloaded, so those objects can never load again.
            // Later loads work on new objects parsed from the file.
            component.unload();
        
        }
        components.clear();
        classNames = new HashMap();
        components = new HashMap();
        loaded = false;
        Dicon.conout("Unload done.", null, null);
    }

    /**
     * The name is ignored: every component is unloaded and loaded again in strict mode.
     */
    public void reloadComponent(String name )
    {
        unloadAllComponents();
        loadAllComponents();
    }
          
    public Map getAllComponents()
    {
        if( !loaded ) { throw new IllegalStateException(); }

        // Builds a new map from name to instance. A component left unresolved by a non-strict load
        // maps to null.
        HashMap map = new HashMap();
        for(Iterator i = components.keySet().iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            map.put(key, ((Component)components.get(key)).getInstance());
        }
        return map;
    }

    public Object getComponent(String name)
    {
        if( !loaded ) { throw new IllegalStateException(); }

        Component c = (Component)components.get(name);
        if(null == c) { throw new IllegalArgumentException(); }
        return c.getInstance();
    }


    public void sendMessage(String message) { }

    public void unloadComponent(String name)
    {
    
        if( !loaded ) { throw new IllegalStateException(); }

        // An unknown name throws IllegalArgumentException. The component is removed from both
        // maps.
        Component c = (Component)components.remove(name);
        if(null == c) { throw new IllegalArgumentException(); }
        c.unload();
        classNames.remove(name);
    }

}
