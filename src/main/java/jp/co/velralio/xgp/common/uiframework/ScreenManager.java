/*
 * Serves as the single process-wide entry point of the UI framework: it opens screens, holds the
 * current Screen, and answers queries about the UI parts on it. Each changeScreen overload
 * installs a default listener, then builds a Screen, makes it current, applies component data with
 * create=true and creates its GUI. Many later calls delegate to or walk that current screen, so a
 * screen must have been opened first. Screen state is gathered into a map keyed by part id from
 * the window tree and the screen's cached parts. Work files live under the xgp.dataPath system
 * property.
 */
package jp.co.velralio.xgp.common.uiframework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIPartsWindow;
import jp.co.velralio.xgp.common.uiframework.util.CommonUtil;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.ScreenUtil;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.component.InternalComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheTabNavigatorImpl;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Document;

/**
 * Both getInstance and getUIFramework hand out the same instance, and the private constructor
 * prevents any other from being built.
 */
public final class ScreenManager implements UIFramework {
    // Place stores the temporal setting information of the screen.
    private Map screenTempInfos = new HashMap();

    // Names the date type of the system.
    private String dateFormat;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ScreenManager instance = new ScreenManager();

    /**
     * Set by openScreen and setCurrentScreen and cleared by destroyGUI; several query methods
     * dereference it without a null check.
     */
    private Screen currentScreen;

    /**
     * Root window stored by initialize and passed to Screen.construct and Screen.create when a
     * screen is opened.
     */
    private Window parentWindow;
    
    /**
     * Every changeScreen overload replaces this with an always-true listener, and openScreen
     * clears it again unless the UI action key is present in screenTempInfos.
     */
    private ChangeScreenListener changeScreenListener;
    
    private RequiredParamListener requiredParamListener;
    
    private PanelActionListener panelActionListener;
    
    private DialogActionListener dialogActionListener;
    
    private UIPartValueDecripter uiPartValueDecripter;
    
    private String language;
    
    private boolean multiByteLanguage;
    
    private String iconRootPath;
    
    /**
     * If you want a screen to save information, you get information from this
     * Map.
     * 
     * @param key
     *            A key is a column of searching this Map.
     */
    public Object getScreenTempInfos(String key) {

        return screenTempInfos.get(key);

    }

    /**
     * If you want a screen to save information, you set information to this Map.
     * 
     * @param key
     *            A key is a column of searching this Map.
     * @param value
     *            A value is written in this Map for the key value.
     */
    public void setScreenTempInfos(String key, Object value) {

        screenTempInfos.put(key, value);

    }

    /**
     * If a screen does not need to save information, you delete information to
     * this Map.
     * 
     * @param key
     *            A key is a column of searching this Map.
     */
    public void removeScreenTempInfo(String key) {

        screenTempInfos.remove(key);

    }

    /**
     * The system sets a language. (e.g. "zh", "zh_CN")
     * @param language The language to set to the system.
     * @param isMultiByteLanguage Whether the language uses multi-byte characters.
     */
    public void setLanguage(final String language, final boolean isMultiByteLanguage) {
        this.language = language;
        this.multiByteLanguage = isMultiByteLanguage;
        // Forwarding keeps the UIParts layer on the same language and multi-byte flag that
        // getLanguage and isMultiByteLaguage report here.
        UIPartsSystem.getInstance().setLanguage(language, isMultiByteLanguage);
    }
    
    /**
     * Gets the language of the system.
     * @return The language of the system.
     */
    public String getLanguage() {
        return language;
    }

    public void setIconRootPath(String iconRootPath) {
    	this.iconRootPath= iconRootPath;
    	// The icon root is also handed to UIPartsSystem as its file root path.
    	UIPartsSystem.getInstance().setFileRootPath(iconRootPath);
    }

    public String getIconRootPath(){
    	return iconRootPath;
    }
    /**
     * The system sets a date type.
     * 
     * @param dateFormat
     *            A date type (e.g. "yyyy-MM-dd").
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return this.dateFormat;
    }

    /**
     * Gets the path where temporary file is stored.
     * 
     * @return The path where temporary file is stored.
     */
    public String getFileSavePath() {
        StringBuffer buffer = new StringBuffer();
        // No separator is added between the property value and "tmp", so xgp.dataPath must end
        // with one; "/data/" gives "/data/tmp/ui-framework/". An unset property yields a path
        // starting with "null", because StringBuffer appends a null String that way.
        buffer.append(System.getProperty("xgp.dataPath")).append("tmp").append("/ui-framework/");
        return buffer.toString();
    }

    /**
     * Gets the path where dataInfo is stored.
     * 
     * @return The path where dataInfo is stored.
     */
    public String getDataInfoPath() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(System.getProperty("xgp.dataPath")).append("tmp")
                .append("/ui-framework/").append("dataInfo/");
        // Needs a current screen; with xgp.dataPath "/data/" and screen id "S01" the result is
        // "/data/tmp/ui-framework/dataInfo/S01/".
        buffer.append(currentScreen.getScreenID()).append("/");
        return buffer.toString();
    }

    /**
     * Inserts "\n" line separators into the source string using the
     * FontManager.
     * 
     * @param srcStr
     *            The source string. 
     * @param lineNum
     *            The maximum number of the line break. 
     * @param fillChar
     *            The one character given at the insertion.
     * @param isJapanese
     *            Language flag passed on to the FontManager.
     * @return The string with the line separators inserted.
     */
    public String appendLineSperator(String srcStr, 
            int lineNum,
            String fillChar, 
            boolean isJapanese) {

        // The separator passed is always "\n"; how lines are measured and where fillChar goes is
        // decided inside FontManager.
        String newStr = FontManager.getInstance().appendSeparatorStr(srcStr,
                lineNum, fillChar, "\n", isJapanese);

        return newStr;
    }

    /**
     * Deletes the contents of the work directory.
     */
    public void deleteWorkDirectory() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(System.getProperty("xgp.dataPath")).append("tmp")
                .append("/ui-framework/");
        // Only the contents are removed: deleteRecursively deletes the entries it lists, never the
        // directory it is given, so the ui-framework directory itself remains.
        deleteRecursively(new File(buffer.toString()));
        return;
    }

    /**
     * Deletes all files and sub-directories inside the given directory.
     * 
     * @param dir
     *            The directory whose contents are deleted.
     */
    private void deleteRecursively(final File dir) {
        // A missing directory is treated as already empty.
        if (!dir.exists()) {
            return;
        }
        File[] files = null;
        try {
            files = dir.listFiles();
            // If listFiles returns null (not a directory or an I/O error), reading its length
            // throws, and the catch below ends the call quietly.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Sub-directories are emptied first because File.delete removes only empty
                    // directories; the boolean result of delete is not checked, so an entry that
                    // cannot be removed is left in place without notice.
                    deleteRecursively(files[i]);
                }
                files[i].delete();
            }
        } catch (Exception e) {
            // Any exception stops the walk at that point and leaves the remaining entries
            // untouched.
            return;
        }
    }

    /**
     * Synchronized even though the instance is fixed at class load; it always returns the same
     * object.
     */
    public static synchronized ScreenManager getInstance() {
        return instance;
    }
    
    public static synchronized UIFramework getUIFramework() {
        return instance;
    }

    private ScreenManager() {
    }
    
    public void setScreenEventDetector(ScreenEventDetector eventDetector) {
        // The detector is kept statically in UIFrameworkSystem rather than on this instance.
        UIFrameworkSystem.setScreenEventDetector(eventDetector);
    }
    
    public void setSmallerStretch(boolean smallerStretch) {
        UIFrameworkSystem.setSmallerStretch(smallerStretch);
    }
    
    /**
     * <p>Changes the screen and create a new one</p>
     */
    public Screen changeScreen(String screenPath, String screenId) throws UIFrameworkException {
        // A listener whose isScreenChanged always returns true is installed before opening;
        // openScreen's finally block decides whether it survives.
        changeScreenListener = createDefaultChangeScreenListener();
        
        // Mode defaults to Screen.SCREEN_NORMAL, and no screen or component info is supplied.
        return openScreen( screenPath,  screenId,  Screen.SCREEN_NORMAL, null, null);
    }

    public Screen changeScreen(String screenPath, String screenId, String mode) throws UIFrameworkException {
        changeScreenListener = createDefaultChangeScreenListener();
        
        return openScreen(screenPath, screenId, mode, null, null);
    }

    public Screen changeScreen(String screenPath, String screenId, Map screenInfo, Map componentInfo) throws UIFrameworkException {
        changeScreenListener = createDefaultChangeScreenListener();
        
        return openScreen( screenPath,  screenId,  Screen.SCREEN_NORMAL, screenInfo, componentInfo);
    }
    
    public Screen changeScreen(String screenPath, String screenId, String mode,
            Map screenInfo, Map componentInfo) throws UIFrameworkException {
        changeScreenListener = createDefaultChangeScreenListener();
        
        return openScreen(screenPath, screenId, mode, screenInfo, componentInfo);
    }

    private Screen openScreen(String screenPath, String screenId, String mode, 
            Map screenInfo, Map componentInfo) throws UIFrameworkException {
        Screen screen = new Screen(screenPath, screenId);
        // The new screen becomes current before construction, so applyComponentInfo, which works
        // on currentScreen, targets it; the previous screen reference is simply replaced here, not
        // destroyed.
        currentScreen = screen;
        
        // This call sits outside the try: an exception from construct propagates unchanged,
        // currentScreen keeps pointing at the new screen, and the finally block that clears the
        // listener does not run.
        screen.construct(parentWindow, mode, screenInfo);
         
        try {
            // Component info is applied with create=true before the GUI is created, so the parts
            // carry the data when create builds them.
            applyComponentInfo(componentInfo, true);
            
            currentScreen.create(parentWindow, mode);
   
        } catch (Exception e) {
            e.printStackTrace();
            // destroyGUI also sets currentScreen to null; the rethrown exception keeps only the
            // message, while the stack trace is printed to stderr.
            this.destroyGUI();
            throw new UIFrameworkException(e.getMessage());
        }finally {            
            // Clears the listener unless a UI action is registered in the temp infos.
            if (! screenTempInfos.containsKey(UIFrameworkConstants.UI_ON_ACTION)) {
                // While the UI action key is present in screenTempInfos, the listener is kept so
                // callers can still read it through getChangeScreenListener.
                this.changeScreenListener = null;
            }
        }
        return screen;
    }
    
    /**
     * <p>Updates the current screen, this means, just refresh the current screen
     *  but did not create a new screen.</p>
     */
    public void updateWindow(String strTargetComponentId, String strEventType, 
    		String strEventID,Map userInfo,boolean flag) throws UIFrameworkException {
    	

        // Lookup errors from findUIParts propagate; a null or non-container result makes the whole
        // call do nothing.
        UIParts childPart = currentScreen.findUIParts(strTargetComponentId);
        if(childPart != null && childPart instanceof UIPartsWindowContainer){
        	if(userInfo!=null){
        		// Existing user data is replaced only when userInfo is non-null; otherwise the
        		// container keeps what it had.
        		childPart.setUserData(userInfo);
        	}
        	currentScreen.updateWindow((UIPartsWindowContainer) childPart, strEventType,strEventID,flag);
        }
        
    }

    private ChangeScreenListener createDefaultChangeScreenListener() {
        // Reports every change as a real screen change.
        return new ChangeScreenListener() {            
            public boolean isScreenChanged() throws UIFrameworkException {
                return true;
            }
        };
    }

    public void destroyGUI() {
        if (null != currentScreen) {
            currentScreen.destroyGUI();
            // Clearing the field after destroying turns a second call into a no-op, including the
            // call made from openScreen's error path.
            this.currentScreen = null;
        }
    }

	public ChangeScreenListener getChangeScreenListener() {
		return changeScreenListener;
	}

    public Screen getCurrentScreen() {
        return currentScreen;
    }
    
    public String getComponentInfo(String targetID, String attrName) throws UIFrameworkException {
        // With no screen the result is null rather than an exception; only a missing part throws.
        if (null == currentScreen) {
            return null;
        }
        
        UIParts targetPart = currentScreen.findUIParts(targetID);
        
		if (null == targetPart) {
			throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
					"ScreenManager", "getComponentInfo(String, String)",
					"Can not find UIParts in the screen "
							+ currentScreen.getScreenID()
							+ " which id is " + targetID, null);
        }
        return targetPart.getAttribute(attrName);
    }
    
    public Map getPluginInfos(String targetID){
    	// The default search requires only the "pluginId" key in a container's user data.
    	return getPluginInfos(targetID,new String[]{"pluginId"});
    }
    
    public Map getPluginInfos(String targetID,String[] keynames){
    	UIParts targetPart = null;
    	List keyList = null;
    	// A null keynames gives an empty key list, and containsAll of an empty list is always
    	// true, so any non-null user data map matches.
    	if(keynames!=null){
    		keyList = Arrays.asList(keynames);
    	}else{
    		keyList = new ArrayList(0);
    	}
    	try{
    		// A lookup failure is swallowed and leaves targetPart null, so the loop is skipped and
    		// null is returned.
    		targetPart = currentScreen.findUIParts(targetID);
    	}catch(UIFrameworkException e){
    	}
		Map pluginInfos = null;
		// Walks from the part up through its parents, and the first non-custom window container
		// whose user data map holds every key wins. Example: with keys {pluginId}, a child window
		// with data {a=1} fails, and its parent with data {pluginId=p} is returned.
		while(targetPart != null){
			if(targetPart instanceof UIPartsWindowContainer
					&& !(targetPart instanceof CustomUIPartsWindow)){
				// Container user data is cast to Map, so any other type there throws
				// ClassCastException.
				pluginInfos = (Map) targetPart.getUserData();
				if(pluginInfos!=null && pluginInfos.keySet().containsAll(keyList))
					return pluginInfos;
			}
			UIParts parentPart = null;
			// Only these four part types expose a parent here; any other type leaves parentPart
			// null and ends the walk.
			if(targetPart instanceof InternalComponentList){
				parentPart = ((InternalComponentList)targetPart).getParentUIParts();
			}else if(targetPart instanceof UIPartsCacheTabNavigatorImpl){
				parentPart =((UIPartsCacheTabNavigatorImpl)targetPart).getParent();
			}else if(targetPart instanceof CustomUIPartsWindow){
				parentPart = ((CustomUIPartsWindow)targetPart).getParentUIParts();
			}else if(targetPart instanceof UIPartsVirtualWindow){
				parentPart = ((UIPartsVirtualWindow)targetPart).getParentUIParts();
			}
			targetPart = parentPart;
		}
		// Reached without a full match, this is the user data of the last container examined,
		// which may lack some keys, or null if no container was seen.
		return pluginInfos;
    }
    
    public Map getUIPartsInfo(String targetID){  	
    	UIParts comp = null;
    	Map uiPartsInfos = new HashMap();
    	try{
    		// Lookup errors are printed and treated as not found.
    		comp = currentScreen.findUIParts(targetID);
    	}catch(UIFrameworkException e){
    		e.printStackTrace();
    	}
    	if(null == comp){
    		// An unknown id gives an empty map, never null.
    		return uiPartsInfos;
    	}
        Map uiPartsInfo = (Map) comp.getUserData();
        if(null != uiPartsInfo){
            String viPartsId = comp.getId();
            // An ordinary part maps its own id to its pluginPartId.
            uiPartsInfos.put(viPartsId, uiPartsInfo.get("pluginPartId"));
        }
    	
		// Radio buttons go into the same map in the opposite direction, from pluginPartId to
		// button id, so keys of both kinds can mix.
		if(comp instanceof UIPartsCacheRadioBtnGroup){
            UIPartsButton[] radioButtons = ((UIPartsCacheRadioBtnGroup)comp)
            .getAllBtns();
            for (int index = 0; index < radioButtons.length; index++) {
                Map uiPartsInfo1 = (Map) ((UIParts)radioButtons[index]).getUserData();
                if(null != uiPartsInfo1){
                    uiPartsInfos.put(uiPartsInfo1.get("pluginPartId"), ((UIParts)radioButtons[index]).getId());                                            
                }        
            }            
        }
		return uiPartsInfos;
    }
    
    public Map getComponentInfo(String targetID, String[] attrNames) throws UIFrameworkException {
        Map values = new HashMap();
        
        if (null == currentScreen) {
            // Without a screen an empty map is returned; a missing part throws instead.
            return values;
        }
        
        UIParts targetPart = currentScreen.findUIParts(targetID);
        
        if (null == targetPart) {
			throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
					"ScreenManager", "getComponentInfo(String, String[])",
					"Can not find UIParts in the screen "
							+ currentScreen.getScreenID()
							+ " which id is " + targetID, null);
        }

        // attrNames must be non-null; every name is put into the map, including those whose
        // attribute value is null.
        for (int i = 0; i < attrNames.length; i++) {
        	values.put(attrNames[i], targetPart.getAttribute(attrNames[i]));
        }
        
        return values;
    }
    
    public Map getComponentData(String targetID) throws UIFrameworkException {
        HashMap values = new HashMap();
        
        // Only a null id short-circuits; any other id still needs a current screen.
        if (null == targetID) {
            return values;
        }
        
        UIParts targetPart = currentScreen.findUIParts(targetID);
        
        if (null == targetPart) {
			throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
					"ScreenManager", "getComponentData(String, String)",
					"Can not find UIParts in the screen "
							+ currentScreen.getScreenID()
							+ " which id is " + targetID, null);
        }
        
        // Returns the part's user data as is, which may be null rather than the empty map used
        // above.
        return (Map) targetPart.getUserData();
    }

    public void updateScreenInfo(String key, String value) {
        currentScreen.updateScreenInfo(key, value);
    }
    
    public String getScreenInfo(String key) {
        Map screenAttrs = currentScreen.getScreenAttibutes();
        // A missing key gives null; a non-String value makes the cast fail.
        return (String)screenAttrs.get(key);
    }

    public void updateComponentInfo(String targetID, String attrName, String value) throws UIFrameworkException {
        currentScreen.updateComponentInfo(targetID, attrName, value);
    }
    
    public void updateComponentInfo(Map componentInfo) throws UIFrameworkException {
    	// create=false marks this as an update, as opposed to the first application inside
    	// openScreen.
    	applyComponentInfo(componentInfo, false);
    }

    private void applyComponentInfo(Map componentInfo, boolean create) throws UIFrameworkException {
        currentScreen.updateComponents(componentInfo, create);
    }
    
    public void updateComponentInfo(String targetID, Map attrsData) throws UIFrameworkException {
        currentScreen.updateComponentInfo(targetID, attrsData);
    }

    public Map getScreenState(Screen screen) {
        Map screenState = new HashMap();

        if (null == screen) {
            return screenState;
        }
        
        Map forceScreenState;
        // The forced state from the screen context is added first, so live states collected next
        // overwrite it for the same id.
        if (null != (forceScreenState = screen.getScreenContext().getScreenState())) {
            screenState.putAll(forceScreenState);
        }
        
        collectScreenState(screen.getTopWindow(), screenState);

        // Cached parts are read from currentScreen, not from the screen argument, and are added
        // last, overriding earlier entries with the same id.
        collectCachedUIPartsState(screenState);
        
        return screenState;
    }
    
    public void deleteScreenStateDataFile(Map screenState) {
        if (screenState == null) {
            return;
        }

        Collection c = screenState.values();
        
        for (Iterator iterator = c.iterator(); iterator.hasNext();) {
            // Every value must be a UIPartsState; null states, states without a data file path,
            // and files that no longer exist are skipped.
            UIPartsState state = (UIPartsState) iterator.next();
            if (null == state) {
                continue;
            }
            String dataFilePath = state.getDataFilePath();
            if (null == dataFilePath) {
                continue;
            }
            File dataFile = new File(dataFilePath);
            if (dataFile.exists()) {
                dataFile.delete();
            }
        }
    }
    
    private void collectScreenState(UIPartsWindowContainer targetPart, Map state) {
        // The container itself is recorded first, keyed by getId; child entries with the same id
        // overwrite it.
        state.put(((UIParts) targetPart).getId(), ((UIParts) targetPart).getUIPartsState());
        
        UIParts[] children = targetPart.getChildList();
        for (int i = 0; i < children.length; i++) {
            // Custom windows are recorded as one entry, and their children are not walked.
            if (children[i] instanceof CustomUIPartsWindow) {
                state.put(children[i].getId(), children[i].getUIPartsState());
                continue;
            } else if (children[i] instanceof UIPartsWindowContainer) {
                collectScreenState((UIPartsWindowContainer) children[i], state);
            } else if (children[i] instanceof UIPartsCacheNavigator) {
                // A navigator records itself, then every item of every page, then recurses into
                // each of its windows.
                UIPartsCacheNavigator navigator = (UIPartsCacheNavigator) children[i];
                state.put(((UIParts) navigator).getId(), ((UIParts) navigator).getUIPartsState());
                UIPartsCachePage[] pages = navigator.getAllPage();
                for (int j = 0; j < pages.length; j++) {
                    UIPartsCachePage page = pages[j];
                    UIPartsCacheItemImpl[] items = page.getAllItem();
                    for (int k = 0; k < items.length; k++) {
                        state.put(((UIPartsImpl) items[k]).getId(), items[k].getUIPartsState());
                    }
                }
                UIPartsWindowContainer[] windows = navigator.getAllWindow();
                for (int j = 0; j < windows.length; j++) {
                    collectScreenState(windows[j], state);
                }
            } else if (children[i] instanceof UIPartsCacheTree) {
                UIPartsCacheTree tree = (UIPartsCacheTree) children[i];
                state.put(((UIParts) tree).getId(), ((UIParts) tree).getUIPartsState());
                // For a tree, only the active node and its ancestors are recorded, keyed by their
                // ID attribute instead of getId; other nodes are left out. getActiveNode is
                // dereferenced, so a tree without an active node fails here.
                UIPartsCacheTreeNode selectedNode = tree.getActiveNode();
                state.put(((UIParts) selectedNode).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_ID), 
                          ((UIParts) selectedNode).getUIPartsState());
                UIPartsCacheTreeNode curNode = selectedNode.getParent();
                while (null != curNode) {
                    state.put(((UIParts) curNode).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_ID),
                              ((UIParts) curNode).getUIPartsState());
                    curNode = curNode.getParent();
                }
            } else if (children[i] instanceof UIPartsGroupControl) {
                // A group control records itself and each of its buttons.
                UIPartsGroupControl grpCtlComp = (UIPartsGroupControl) children[i];
                state.put(((UIParts) grpCtlComp).getId(), ((UIParts) grpCtlComp).getUIPartsState());
                UIPartsButton[] btns= grpCtlComp.getAllBtns();
                for (int j = 0; j < btns.length; j++) {
                    state.put(((UIParts) btns[j]).getId(), ((UIParts) btns[j]).getUIPartsState());
                }
            } else {
                // Any other child is recorded as a single leaf entry.
                state.put(children[i].getId(), children[i].getUIPartsState());
            }
        }
        return;
    }
    
    /*
     * Adds the states of all UIParts cached by the current screen.
     */
    private void collectCachedUIPartsState(Map screenState) {
        // Cached parts form a map of maps, keyed by window id as isRequiredParamFinished uses
        // them; each inner map holds parts, and null inner maps are skipped.
        Map cachedUIParts = currentScreen.getCachedUIParts();
        for (Iterator i = cachedUIParts.values().iterator(); i.hasNext();) {
            Map uiParts = (Map) i.next();
            if (null == uiParts) {
                continue;
            }
            
            for (Iterator j = uiParts.values().iterator(); j.hasNext();) {
                UIParts part = (UIParts) j.next();
                screenState.put(part.getId(), part.getUIPartsState());
            }
        }
        return;
    }

    public Map getScreenState(String targetID) throws UIFrameworkException {
        Map screenState = new HashMap();

        // The cast runs before the null check: a part that is not a window container throws
        // ClassCastException, and a missing one the UIFrameworkException below.
        UIPartsWindowContainer targetPart = (UIPartsWindowContainer) currentScreen.findUIParts(targetID);
        
        if (null == targetPart) {
			throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
					"ScreenManager", "getScreenState(String)",
					"Can not find UIParts in the screen "
							+ currentScreen.getScreenID()
							+ " which id is " + targetID, null);
        }
        
        // Unlike getScreenState(Screen), this includes neither the context's forced state nor
        // cached parts.
        collectScreenState(targetPart, screenState);
        return screenState;
    }
    
    public Map getScreenState(UIPartsWindowContainer targetPart) throws UIFrameworkException {
        Map screenState = new HashMap();
        
        // Walks only the given container's subtree; no screen lookup is involved.
        collectScreenState(targetPart, screenState);
        
        return screenState;
    }

    /**
     * Calculates and returns the list of screen to which it transits with the
     * action at present.
     * 
     * @param actionID
     *            The action ID at present.
     * @return The List of the screen ID to which it transits.
     * @throws UIFrameworkException
     */
    public List getScreenList(String actionID) throws UIFrameworkException {
        return ScreenUtil.getScreenList(actionID);
    }
    
    public void initializeScreen(String actionID) throws UIFrameworkException {
        currentScreen.initializeScreen(actionID);
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    public RequiredParamListener getRequiredParamsListener() {
        return requiredParamListener;
    }
    
    public PanelActionListener getPanelActionListener() {
        return panelActionListener;
    }

    public DialogActionListener getDialogActionListener() {
        return dialogActionListener;
    }

    public UIPartValueDecripter getUIPartValueDecoder() {
        return uiPartValueDecripter;
    }

    public void removeUIPartValueDecripterCallback() {
        uiPartValueDecripter = null;
    }

    public Document getScreenData() throws UIFrameworkException {
        // The merger is read from UIFrameworkSystem on each call, so setScreenDataMarger takes
        // effect for the next build.
        Screen.ScreenDataBuilder builder = new Screen.ScreenDataBuilder(currentScreen, UIFrameworkSystem.getScreenDataMarger());
        return builder.buildScreenData(); 
    }

    public Map getScreenData(Map parameter) {
        Screen.ScreenDataBuilder builder = new Screen.ScreenDataBuilder(currentScreen, UIFrameworkSystem.getScreenDataMarger());
        return builder.resolveAttributes(parameter); 
    }

    public void setSystemAttributes(Map attrParameter) throws UIFrameworkException {
        try {
            UIPartsSystem.getInstance().setAttributes(attrParameter);
        } catch (UIPartsException e) {
            throw new UIFrameworkException(ExceptionType.UNEXPECTED_ERROR, "ScreenManager", "setSystemAttributes", "fail to setAttributes.", e);
        }
    }

    public void initialize(Window rootWindow, String workDirectory, String authPropertyPath, String userName, String password, String domain) {
    	this.parentWindow=rootWindow;
    	// The root window is shared with UIPartsSystem, which uses it as its root frame.
    	UIPartsSystem.getInstance().setRootFrame(parentWindow);
        // Soft-keyboard retype intervals are read from configuration with -1 passed as the
        // fallback and forwarded to UIPartsSystem as they come.
        long sipTimeoutTime = CommonUtil.getLongWithFullId( "UIFramework.SoftKeyBoard.TimeOutInterval", -1);
        long sipSleepTime = CommonUtil.getLongWithFullId( "UIFramework.SoftKeyBoard.SleepTimeInterval", -1);
        UIPartsSystem.getInstance().setRetypeTimeOutInterval(sipTimeoutTime);
        UIPartsSystem.getInstance().setRetypeSleepTimeInterval(sipSleepTime);

        String tmpDir = authPropertyPath;
        if (tmpDir.endsWith("/") || tmpDir.endsWith("\\")) {
        	tmpDir = tmpDir  + "ui-framework" + "/" + "temp";
        }else {
        	tmpDir = tmpDir  + "/" + "ui-framework" + "/" + "temp";
        }
        LoginInfo loginInfo = new LoginInfo(workDirectory, userName, password, domain);
        
    }

    public boolean isRequiredParamFinished() {
        // Without a screen there is nothing to check, and the answer is false.
        if (null == currentScreen) {
            return false;
        }
        
        boolean result = true;
        
        Collection windowsCollection = currentScreen.getWindows();
        
        Iterator windowIte = windowsCollection.iterator();
        while (windowIte.hasNext()) {
            UIPartsWindowContainer window = (UIPartsWindowContainer) windowIte.next();
            // A window whose required attribute is set to anything other than the true constant
            // sets result to false and skips its components and cached parts.
            if (null != ((UIParts)window).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED)
                    && ! UIFrameworkConstants.ATTR_REQUIRED_TRUE.equals(
                            ((UIParts)window).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED)) ) {
                result = false;
                
                continue;
            }
            
            UIPartsComponentList[] components = window.getChildComponentList();
            for (int i = 0; i < components.length; i++) {
                // Only components whose required attribute equals the true constant are checked;
                // all others are skipped.
                if (null == ((UIParts)components[i]).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED)
                        || ! UIFrameworkConstants.ATTR_REQUIRED_TRUE.equals(
                                ((UIParts)components[i]).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED))) {
                    continue;
                }
                
                // The first missing required component ends the whole check with false.
                if (isRequiredInputMissing(components[i])) {
                    return false;
                }
                
                // A filled required component sets result back to true, so result ends as
                // whichever of the two assignments ran last across all windows.
                result = true;
            }
            
            boolean isRequiredFilled = true;
            
            // Cached parts of this window are looked up by the window's id and checked with the
            // same required-attribute rule.
            Map cachedUIParts = (Map) currentScreen.getCachedUIParts().get(window.getId());
            if (null != cachedUIParts) {
                for (Iterator i = cachedUIParts.values().iterator(); i.hasNext();) {
                    UIParts cachedPart = (UIParts) i.next();
                    
                    if (null == cachedPart.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED)
                            || ! UIFrameworkConstants.ATTR_REQUIRED_TRUE.equals(
                                    cachedPart.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED))) {
                        continue;
                    }
                    
                    if (isRequiredInputMissing(cachedPart)) {
                        isRequiredFilled = false;
                        
                        break;
                    }
                }
            }
            
            // A missing required cached part returns false at once, like a missing component
            // above.
            if (! isRequiredFilled) {
                return false;
            }
        }
        
        return result;
    }
    
    /**
     * Selection-based parts count as missing when nothing is selected, and custom windows answer
     * through isRequiredInput. Every other part is treated as a component list and counts as
     * missing when its value is null or "".
     */
    private boolean isRequiredInputMissing(UIParts component) {
        if (component instanceof UIPartsGroupControl) {
            return isEmpty(((UIPartsGroupControl)component).getSelected());
        }
        
        if (component instanceof UIPartsCacheTree) {
            return isEmpty(((UIPartsCacheTree)component).getSelected());
        }
        
        if (component instanceof UIPartsCachePageScroll) {
            return isEmpty(((UIPartsCachePageScroll)component).getSelected());
        }
        
        if (component instanceof CustomUIPartsWindow) {
            return ((CustomUIPartsWindow)component).isRequiredInput();
        }
        
        // Any part type not handled above must be a UIPartsComponentList, or this cast throws
        // ClassCastException.
        String value = ((UIPartsComponentList)component).getValue();
        
        return (null == value || "".equals(value));
    }
    
    /**
     * Null and zero-length arrays both count as nothing selected.
     */
    private static boolean isEmpty(String[] array) {
        return (null == array || array.length < 1);
    }

    public void setChangeScreenEventListener(ChangeScreenListener listener) {
        // The next changeScreen call overwrites this with the default always-true listener.
        this.changeScreenListener = listener;
    }

    public void setRequiredParamListener(RequiredParamListener listener) {
        requiredParamListener = listener;
    }

    public void setPanelActionListener(PanelActionListener listener) {
        panelActionListener = listener;
    }

    public void setDialogActionListener(DialogActionListener listener) {
        dialogActionListener = listener;
    }

    public void setUIPartValueDecripterCallback(UIPartValueDecripter decripter) {
        // Read back through getUIPartValueDecoder; removeUIPartValueDecripterCallback sets it to
        // null again.
        uiPartValueDecripter = decripter;
    }

    public void setScreenDataMarger(ScreenDataMarger screenDataMager) {
        // Stored statically in UIFrameworkSystem, where both getScreenData overloads read it.
        UIFrameworkSystem.setScreenDataMarger(screenDataMager);
    }

	public void showGUI() {
		if( null != currentScreen ){
            currentScreen.showGUI();
        }
	}
	
	public void disposeGUI() {
		// Unlike destroyGUI, this keeps the screen as current after disposing it.
		if( null != currentScreen ){
            currentScreen.disposeGUI();
        }
	}

    public void setCurrentScreen(Screen screen) {
        // Replaces the current screen without destroying the old one.
        this.currentScreen = screen;
    }

    public boolean isMultiByteLaguage() {
        return multiByteLanguage;
    }
    
    public void setPanelLock(boolean isPanelLocked){
        // The lock flag is held by UIPartsSystem, not by this class.
        UIPartsSystem.getInstance().setLockPanel(isPanelLocked);
    }
}
