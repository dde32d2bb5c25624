/*
 * Holds the per-screen state shared by the part builders: the builder handler, the part and
 * executor factories, an initializer that queues tasks to run after building, open window
 * containers, parts cached per screen name, saved part states and temporary objects. Part states
 * move in two steps: setPartState records a pending state, getUIPartsState moves it into the
 * screen state map, and builders remove it once they have applied it. The initializer's runs clear
 * the screen data temporary object and report the start and end of initialization to the screen
 * event detector when one exists. clearScreenContext empties every collection and drops the
 * initializer and the screen, after which getInitializer returns null.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import jp.co.velralio.xgp.common.uiframework.ActionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.ReflectionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenEvent;
import jp.co.velralio.xgp.common.uiframework.ScreenEventDetector;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkSystem;
import jp.co.velralio.xgp.common.uiframework.UIPartsFactory;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

public class ScreenContext {

    private UIPartsBuilderHandler contextHandler;

    private UIPartsInitializer initializer;
    
    private UIPartsFactory partsFactory;
    
    private ActionExecutorFactory executorFactory;
    
    private String defaultFontSize;    

    /**
     * 
     * create a new instance and set parameters
     * @param xmlPath the xml path of this screen context
     * @param contextId the id of the screen
     * @param screen the parents screen
     * @param handler the handler of this context
     */
    public ScreenContext(String xmlPath, String contextId, Screen screen, UIPartsBuilderHandler handler)
    {
        // The public constructor always uses the shared reflection-based factories; only the
        // private one takes factories as arguments.
        this(xmlPath, contextId, screen, handler, ReflectionUIPartsFactory.getInstance(), ReflectionExecutorFactory.getInstance());
    }
    
    private ScreenContext(String xmlPath, String screenId, Screen screen, UIPartsBuilderHandler handler,
            UIPartsFactory partsFactory, ActionExecutorFactory executorFactory)
    {
        this.screenPath = xmlPath;
        this.screenId = screenId;
        this.screen = screen;
        this.contextHandler = handler;

        this.partsFactory = partsFactory;
        this.executorFactory = executorFactory;
        
        // Each context has its own initializer, so tasks queued for one screen do not run for
        // another.
        this.initializer = new UIPartsInitializer();
    }

    public Screen getScreen()
    {
        return this.screen;
    }
    
    public String getScreenId()
    {
        return this.screenId;
    }
    
    public String getScreenPath()
    {
        return this.screenPath;
    }
    
    public UIPartsBuilderHandler getContextHandler()
    {
        return this.contextHandler;
    }
    
    public UIPartsInitializer getInitializer()
    {
        return this.initializer;
    }
    
    public UIPartsFactory getUIPartsFactory()
    {
        return partsFactory;
    }
    
    public ActionExecutorFactory getExecutorFactory()
    {
        return executorFactory;
    }
    
    /**
     * The live list is returned, so a caller's changes affect this context.
     */
    public List getAllWindows()
    {
        return this.allWindows;
    }
    
    public String getdefaultFontSize()
    {
        return this.defaultFontSize;
    }
    
    public void setDefalutFontSize(String defaultFontSize)
    {
        this.defaultFontSize = defaultFontSize;
    }
    
    public void addWindow(UIPartsWindowContainer window)
    {
        allWindows.add(window);
    }
    
    public void removeWindow(UIPartsWindowContainer window)
    {
        // Removing a window that was never added changes nothing.
        if (this.allWindows.contains(window))
        {
            allWindows.remove(window);
        }
    }

    /**
     * Parts are grouped by screen name and then keyed by id, so a later part with the same id
     * under the same screen replaces the earlier one. E.g. caching parts a and b under "main"
     * gives {main={a, b}}.
     */
    public void cacheUIParts(String screenName, UIParts parts)
    {
        Map screenParts = (Map)cachedUIParts.get(screenName);
        if (null != screenParts)
        {
            // add
            screenParts.put(parts.getId(), parts);
            return;
        }
        screenParts = new HashMap();
        screenParts.put(parts.getId(), parts);
        cachedUIParts.put(screenName, screenParts);
    }

    /**
     * Drops every part cached under that screen name at once.
     */
    public void removeCacheUIParts(String screenName)
    {
        cachedUIParts.remove(screenName);
    }
    
    public UIParts getCachedUIParts(String screenName, String partsId)
    {
        Map screenParts = (Map)cachedUIParts.get(screenName);
        if (screenParts != null)
        {
            return (UIParts)screenParts.get(partsId);
        }
        return null;
    }
    
    /**
     * Scans every screen's map in HashMap iteration order and returns the first match, so when two
     * screens cache the same id, which one is returned is not fixed.
     */
    public UIParts getCachedUIParts(String partsId)
    {
        Collection values = cachedUIParts.values();
        Iterator iterator = values.iterator();
        while (iterator.hasNext())
        {
            Map parts = (Map)iterator.next();
            if (parts != null)
            {
                UIParts uiparts = (UIParts)parts.get(partsId);
                if (null != uiparts)
                {
                    return uiparts;
                }
            }            
        }
        
        return null;
    }
    
    /**
     * An entry lives until it is cleared by key or by clearScreenContext; each initializer run
     * clears the SCREEN_DATA_ELEMENT entry.
     */
    public void saveTempObject(String objectKey, Object object) {
        this.tempObjects.put(objectKey, object);
    }
    
    public Object getTempObject(String objectKey) {
        return this.tempObjects.get(objectKey);
    }
    
    public void clearTempObject(String objectKey) {
        this.tempObjects.remove(objectKey);
    }
    
    public Map getCachedUIParts()
    {
        return cachedUIParts;
    }
    
    /**
     * Merges into the screen state: matching keys are overwritten and all other entries are kept.
     */
    public void setScreenState(Map map)
    {
        this.screenState.putAll(map);
    }
    
    public Map getScreenState()
    {
        return this.screenState;
    }

    /**
     * A pending state from setPartState takes priority: it overwrites any entry in screenState and
     * leaves partStates, so later calls find it only in screenState. E.g. setPartState("x", s)
     * followed by getUIPartsState("x") returns s.
     */
    public UIPartsState getUIPartsState(String id) {
    	UIPartsState state = (UIPartsState) partStates.get(id);
    	
    	if (null != state)
    	{
    	    screenState.put(id, state);
    	    partStates.remove(id);
    	}
    	
    	return (UIPartsState)screenState.get(id);
    }
    
	/**
	 * The null check on the initializer lets a second call run without failing; after the first
	 * call no tasks can be queued or run through this context.
	 */
	public void clearScreenContext() {
        this.partStates.clear();
        this.cachedUIParts.clear();
        if (null != this.initializer) {
            this.initializer.clearTasks();
            this.initializer = null;
        }
        this.screenState.clear();
        this.tempObjects.clear();
        this.allWindows.clear();
        this.screen = null;
    }

    public void setPartState(String id, UIPartsState state) {
        this.partStates.put(id, state);
    }

    /**
     * Removes only from screenState; a pending entry in partStates for the same id stays.
     */
    public void removeUIPartsState(String id) {
        this.screenState.remove(id);
    }
    
    public void clearScreenState ()
    {
        this.screenState.clear();
    }


    public void setScreenState(String id, UIPartsState uiPartsState) {
        this.screenState.put(id, uiPartsState);
    }
    
    /**
     * Queues ActionTasks during building and runs them later. A task added while a group is open
     * goes to the innermost group's list, and any other task goes to the ungrouped list.
     */
    public class UIPartsInitializer {

        private boolean enabled = true;

        private List tasks = new ArrayList();

        private Stack groupStack = new Stack();

        private Map groupedTasks = new HashMap();
        

        /**
         * Runs the ungrouped tasks in insertion order, then every group's tasks in HashMap order
         * of group names, each with perform(false). The finally block always signals INIT_AFTER,
         * even when a task throws and stops the rest. Tasks are kept, so a second call runs them
         * again.
         */
        public void initialize() throws UIFrameworkException 
        {
		    ScreenEventDetector detector 
		        = UIFrameworkSystem.getScreenEventDetector();
		    try {
		        if (detector != null) 
		        {
		            detector.detectEvent(ScreenEvent.INIT_BEFORE);
		        }
		        Iterator iterator = tasks.iterator();
		        while (iterator.hasNext()) 
		        {
		            ActionTask task = (ActionTask)iterator.next();
		            task.perform(false);
		        }
		        Collection values = groupedTasks.values();
		        for (Iterator it=values.iterator(); 
		             it.hasNext(); ) 
		        {
		            List groupTasks = (List) it.next(); 
		            for (int i=0; i<groupTasks.size(); i++) 
		            {
		                ((ActionTask) groupTasks.get(i)).perform(false);
		            }
		        }
		    } 
		    finally 
		    {
                clearTempObject(UIFrameworkConstants.SCREEN_DATA_ELEMENT);
		        if (detector != null) 
		        {
		            detector.detectEvent(ScreenEvent.INIT_AFTER);
		        }
		    }
        }
        /**
         * Same sequence as initialize, but each task is performed with true.
         */
        public void doForceInitialize() throws UIFrameworkException 
        {
            ScreenEventDetector detector = UIFrameworkSystem.getScreenEventDetector();
            try 
            {
                if (detector != null) {
                    detector.detectEvent(ScreenEvent.INIT_BEFORE);
                }
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) 
                {
                    ActionTask task = (ActionTask)iterator.next();
                    task.perform(true);
                }
                Collection values = groupedTasks.values();
                for (Iterator it=values.iterator(); 
                         it.hasNext(); ) 
                {
                    List groupTasks = (List) it.next(); 
                    for (int i=0; i<groupTasks.size(); i++) 
                    {
                        ((ActionTask) groupTasks.get(i)).perform(true);
                    }
                }
            } finally {
                clearTempObject(UIFrameworkConstants.SCREEN_DATA_ELEMENT);
                if (detector != null) 
                {
                    detector.detectEvent(ScreenEvent.INIT_AFTER);
                }
            }
        }

        /**
         * Runs only the named groups, in array order; unknown names are skipped and ungrouped
         * tasks are not run.
         */
        final void initializeGroups(String[] groups) throws UIFrameworkException 
        {
            ScreenEventDetector detector = UIFrameworkSystem.getScreenEventDetector();
            try 
            {
                if (detector != null) 
                {
                    detector.detectEvent(ScreenEvent.INIT_BEFORE);
                }
                for (int i=0; i<groups.length; i++) 
                {
                    List tasks = (List)groupedTasks.get(groups[i]);
                    if (null == tasks) 
                    {
                        continue;
                    }
                    for (int j=0; j<tasks.size(); j++) 
                    {
                        ((ActionTask) tasks.get(j)).perform(false);
                    }
                }
            } finally 
            {
                clearTempObject(UIFrameworkConstants.SCREEN_DATA_ELEMENT);
                if (detector != null) 
                {
                    detector.detectEvent(ScreenEvent.INIT_AFTER);
                }
            }
        }

        final void clearTasks() {
            tasks.clear();
            groupedTasks.clear();
        }

        public UIPartsInitializer() {
            this.enabled = true;
        }

        final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Groups nest as a stack: true pushes the name, while false pops the innermost group
         * whatever name is passed and does nothing when the stack is empty. E.g. opening a, then
         * b, then closing b leaves a current.
         */
        final void updateGroup(String groupName, boolean enabled) {
            if (enabled) {
                this.groupStack.push(groupName);
            } else {
                if (this.groupStack.size() > 0) {
                    this.groupStack.pop();
                }
            }
        }

        final void addTask(ActionTask task) {
            // While disabled, tasks are dropped rather than queued.
            if (!this.enabled) {
                return;
            }
            int length = this.groupStack.size();
            if (length > 0) {
                String groupName = (String) this.groupStack.get(length - 1);
                List g = (List) this.groupedTasks.get(groupName);
                if (null == g) {
                    g = new ArrayList();
                    this.groupedTasks.put(groupName, g);
                }
                g.add(task);
                
            } else {
                this.tasks.add(task);
            }
        }

        /**
         * Dropping a group's list means later runs skip its tasks.
         */
        final void removeGroup(String groupName) {
            this.groupedTasks.remove(groupName);
        }
    }
    
    /**
     * Field initializers run before the constructor body, so these collections exist even though
     * they are declared last.
     */
    private List allWindows = new ArrayList();
    
    private Map cachedUIParts = new HashMap();
    
    private Map screenState = new HashMap();
    
    private String screenId;

    private String screenPath;
    
    private Screen screen;
    
    /**
     * Pending part states, moved into screenState the first time getUIPartsState asks for their
     * id.
     */
    private Map partStates = new HashMap();

    private Map tempObjects = new HashMap();
}
