package jp.co.velralio.xgp.common.uiframework;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.builders.StretchHandler;
import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuilderFactory;
import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuilderHandler;
import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuildersUtil;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIPartsException;
import jp.co.velralio.xgp.common.uiframework.custom.ItemEnumeration;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.ScreenUtil;
import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnhancing;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheComboBox;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsWeakReferenceRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsDialog;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.util.UIPartsStateUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * @hide
 * Screen built from a screen xml element.
 */

public class Screen{
	
	public static final String SCREEN_NORMAL = "normal";
	
	public static final String SCREEN_MODAL = "modal";
	
	public static final String SCREEN_MODALESS = "modaless";
	
	
	private static final String KEY_FONT_SIZE = "fontSize";
	
	private static final String KEY_X = "x";
	
	private static final String KEY_Y = "y";
	
	private static final String KEY_WIDTH = "width";
	
	private static final String KEY_HEIGHT = "height";
	
	private static final String KEY_APPEARANCE = "appearance";
	
	private UIPartsWindowContainer window;
	
	private String screenId;
	
	private String screenPath;
	
	private ScreenContext screenContext;
	
	private Map screenAttributes;
	
	private String openMode;
	
	private List windows = new ArrayList();
	
	private Map subScreenContext = new HashMap();
	
	private long showTime; 
	
	private static Object lock = new Object();
	
	/**
	 * @hide
	 * 
	 * @param screenPath the path of screen xml
	 * @param screenId id of screen element
	 * @throws UIFrameworkException when new instance fail
	 */
	public Screen(String screenPath, String screenId) throws UIFrameworkException{
		
		this.screenId = screenId;
		this.screenPath = screenPath;
	}
	
	/**
	 * get screen id
	 * 
	 * @return screen id
	 */
	public String getScreenID(){
		return this.screenId;
	}
	
	/**
	 * get screen path
	 * 
	 * @return the path of xml
	 */
	public String getScreenPath() {
		return this.screenPath;
	}
	
	public Map getScreenAttibutes() {
		return this.screenAttributes;
	}
	/**
	 * get cached UIParts of the screen context
	 * 
	 * @return cached UIParts
	 */
	public Map getCachedUIParts(){
		
		return this.screenContext.getCachedUIParts();
	}
	
	/**
	 * get screen context
	 * 
	 * @return screen context
	 */
	public ScreenContext getScreenContext(){
		return this.screenContext;
	}
	
	/**
     * @hide
     * construct screen in normal mode.
     * @param winMaster the parent window
     * @throws UIFrameworkException exception of framework
     */
	public void construct(Window winMaster) throws UIFrameworkException {
		
		this.construct(winMaster, SCREEN_NORMAL, null);
	}
	
	/**
     * @hide
     * construct screen in normal mode.
     * @param winMaster the parent window
     * @param param the createScreen parameter
     * @throws UIFrameworkException exception of framework
     */
	public void construct(Window winMaster, Map param) throws UIFrameworkException {
		
		this.construct(winMaster, SCREEN_NORMAL, param);
	}
	
	/**
     * @hide
     * construct screen.
     * @param winMaster the parent master
     * @param openMode the mode of open, include NORMAL, MODAL, MODALESS
     * @throws UIFrameworkException exception of framework
     */
	public void construct(Window winMaster, String openMode) throws UIFrameworkException {
		
		this.construct(winMaster, openMode, null);
	}
	
	/**
     * @hide
     * construct screen.
     * @param winMaster the parent window
     * @param openMode the mode of open, include NORMAL, MODAL, MODALESS
     * @param param the createScreen parameter
     * @throws UIFrameworkException exception of framework
     */
	public void construct(Window winMaster, String openMode, Map param) throws UIFrameworkException {
		
		this.openMode = openMode;
		
		if(SCREEN_MODAL.equals(openMode)){
			this.window = ReflectionUIPartsFactory.getInstance().createWindow(UIFrameworkConstants.UIPARTS_TYPE_DIALOG);
			((UIPartsDialog)this.window).setModal(true);
		}else if(SCREEN_MODALESS.equals(openMode)){
			this.window = ReflectionUIPartsFactory.getInstance().createWindow(UIFrameworkConstants.UIPARTS_TYPE_DIALOG);
			((UIPartsDialog)this.window).setModal(false);
		}else if(SCREEN_NORMAL.equals(openMode)){
			this.window = ReflectionUIPartsFactory.getInstance().createWindow(UIFrameworkConstants.UIPARTS_TYPE_WINDOW);
		}else{
			// An unsupported open mode leaves window set as before and screenContext unbuilt; the
			// method returns without throwing.
			SystemLogWriter.writeDebugLog("screen", "construct", "Not support openMode:"+openMode);
			return;
		}
		
		Element screenEle = findScreenElement(this.screenPath, this.screenId, param);
		
		if(screenEle == null){
			throw new UIFrameworkException(ExceptionType.SCREEN_NOT_FOUND,
					"Screen", "createScreen(Window,Map)", "Can not find the screen element, which id is " + this.screenId, null);
		}
		
		// The handler is created before screenContext is assigned, so handleContext receives the
		// field as it stands, which is null on a first construct.
		StretchHandler handler = createStretchHandler("");
		//生成screen context
		handler.handleContext(screenContext,screenEle);
		
		//get screen attribute
		this.screenAttributes = XmlParserWrapper.getAllAttrubtes(screenEle);
		
		if(winMaster != null) {
			// The attributes are cloned so that the position and size defaults added below never
			// reach screenAttributes, which createScreenContext later reads for the font size.
			Map atts = (Map)((HashMap)this.screenAttributes).clone();
			String appearanceType = (String)atts.get(KEY_APPEARANCE);
			//add appearance
			if(null != appearanceType){
				this.window.setAppearanceType(appearanceType);
			}
			
			// Position and size are taken over from winMaster as a set: if any one of x, y, width
			// or height is missing, all four are replaced, including those the xml did give.
			if(!atts.containsKey(KEY_X) || !atts.containsKey(KEY_Y) || !atts.containsKey(KEY_WIDTH) || !atts.containsKey(KEY_HEIGHT)){
				atts.put(KEY_X, String.valueOf(winMaster.getX()));
				atts.put(KEY_Y, String.valueOf(winMaster.getY()));
				atts.put(KEY_WIDTH, String.valueOf(winMaster.getWidth()));
				atts.put(KEY_HEIGHT, String.valueOf(winMaster.getHeight()));
			}
			
			try {
				((UIParts)this.window).setId(this.screenId);
				
				((UIParts)this.window).setAttributes(atts);
				atts.clear();
			} catch (UIPartsException e) {
				throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL,
						"Screen", "setScreenAttributes", "set attributes of the UIPartsWindowContainer error, ", e);
			}
		}
		
		// screenAttributes must be set before this call, because createScreenContext reads the
		// font size from it.
		this.screenContext = createScreenContext(this.window, this.screenPath, this.screenId, param, handler);
		
		//create window children
		this.buildWindowChildren(this.window, screenContext, screenEle);
		
		//执行初始化screen
		screenContext.getInitializer().initialize();
	}
	
	
	/**
	 * @hide
	 * get open mode
	 * 
	 * @return open mode.
	 */
	public String getOpenMode(){
		return this.openMode;
	}
	
	/**
	 * @hide
         * update component info and repaint the top window.
	 * @param attributes uiparts id to attributes of the uiparts(Map)
	 * @throws UIFrameworkException exception of framework
	 */
	public void updateComponentInfo(Map attributes) throws UIFrameworkException {

	    updateComponents(attributes, false);
	}
	
	final void updateComponents(Map attributes, boolean noDraw) throws UIFrameworkException{

		if(attributes != null) {
            Iterator it = attributes.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry me = (Map.Entry)it.next();
				String uiPartsID = (String)me.getKey();
				Map uparts = (Map)me.getValue();
				
				UIParts uiParts = this.findUIParts(uiPartsID);
						
				try {
					if(null != uiParts){
					    uiParts.setAttributes(uparts);
					}
				} catch (UIPartsException e) {
					e.printStackTrace();
				}
			}
			
			//repaint
			if(!noDraw){
				((UIParts)this.getTopWindow()).repaint();
			}
		}
	}
	
	/**
     * @hide
     * update component info and repaint the uiparts.
	 * @param uiPartsID uiparts id
	 * @param attributes attributes of the uiparts
	 * @throws UIFrameworkException exception of framework
	 */
	public void updateComponentInfo(String uiPartsID, Map attributes) throws UIFrameworkException {

		UIParts parts = this.findUIParts(uiPartsID);
		if(null != parts){
			try {
				parts.setAttributes(attributes);
				parts.repaint();
			} catch (UIPartsException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * @hide
	 * update one attribute of a component.
	 * @param uiPartsID uiparts id
	 * @param key the attribute key
	 * @param value the attribute value
	 * @throws UIFrameworkException exception of framework
	 */
	public void updateComponentInfo(String uiPartsID, String key, String value) throws UIFrameworkException {
		
		HashMap atts = new HashMap();
		atts.put(key, value);
		this.updateComponentInfo(uiPartsID, atts);
	}
	
	/**
	 * update an attribute of the top window
	 * 
	 * @param attribute attribute id
	 * @param value value to set.
	 */
	public void updateScreenInfo(String attribute, String value){
		
		UIParts uiparts = this.getTopWindow();
		if("highlight".equals(attribute) && uiparts instanceof UIPartsWindowContainerEx){
			if("on".equals(value)){
				((UIPartsWindowContainerEx)uiparts).setHighlightOn();
			}else{
				((UIPartsWindowContainerEx)uiparts).setHighlightOff();
			}
		}else{
			
			HashMap attributes = new HashMap();
			attributes.put(attribute, value);
			
			try {
				uiparts.setAttributes(attributes);
			} catch (UIPartsException e) {
				e.printStackTrace();
			}
		}
		uiparts.repaint();
	}
	
	/**
	 * Rebuild the children of a window container from a screen element.
	 * 
	 * A new screen context is created for the container; an old one is cleared.
	 * While the container is rebuilt, a temporary UIPartsWindowContainerImpl
	 * with the container's attributes is shown on the top window.
	 * 
	 * @param master the parent of uiparts
	 * @param screenPath the path of screen xml
	 * @param screenId the id of the screen
	 * @param hidden if hidden is true will not show window
	 * @throws UIFrameworkException exception of framework
	 */
	public void updateWindow(UIPartsWindowContainer master, String screenPath, String screenId, boolean hidden) throws UIFrameworkException{
		
		// The element is looked up with the state of the main screen context, so updateWindow
		// needs construct to have run first.
		Element screenEle = findScreenElement(screenPath, screenId, this.screenContext.getScreenState());
		
		if(screenEle == null){
			throw new UIFrameworkException(ExceptionType.SCREEN_NOT_FOUND,
					"Screen", "createScreen(Window,Map)", "Can not find the screen element, which id is " + this.screenId, null);
		}
		
		//create screen context
		ScreenContext sc = createScreenContext(master, screenPath, screenId, this.screenContext.getScreenState(),null);
		
		// Sub screen contexts are keyed by the container id; rebuilding the same container clears
		// and replaces its previous context, so at most one is kept per id.
		String key = ((UIParts)master).getId();
		if(this.subScreenContext.containsKey(key)){
			ScreenContext oldSc = (ScreenContext)this.subScreenContext.get(key);
			oldSc.clearScreenContext();
			this.subScreenContext.remove(key);
		}
		this.subScreenContext.put(key, sc);
		
		UIPartsWindowContainerImpl temp = null;
		// The temporary container is only shown when the master is already created and its
		// attributes include "appearance"; in other cases temp stays null and nothing is removed
		// in the outer finally.
		if(!hidden){
			if(master.isCreate()){
				try {
					temp = new UIPartsWindowContainerImpl();
					
					Map attr = ((UIParts)master).getAttributes(((UIParts)master).getKeyList());
					
					if(attr.containsKey("appearance")){
						((UIParts)temp).setAttributes(attr);
						//add window to top(dialog or windows)
						UIPartsWindowContainer topWindow = this.getTopWindow();
						topWindow.add(temp);
						temp.create();
						temp.show();
					}
				}catch(Exception e){
					e.printStackTrace();
					if(temp != null && temp.isCreate()){
						temp.destroy();
					}
					temp = null;
				}
			}
		}
		
		try{
			//根据screen 构建UIParts树
			//destroy master's children
			master.removeAll();
			((UIPartsView)master).setEnabled(true);
			
			//create window children
			this.buildWindowChildren(master, sc, screenEle);
			
			//clear temp obj
			screenContext.clearTempObject(UIFrameworkConstants.SCREEN_DATA_ELEMENT);
			
			// If initialization fails the master is left disabled, but the finally block below
			// still creates and shows it before the exception goes on.
			try{
				sc.getInitializer().initialize();
			}catch(UIFrameworkException e){
				((UIPartsView)master).setEnabled(false);
				
				throw e;
			}finally{
				// create is only called again when isCreate already reports true.
				if(master.isCreate()){
					master.create();
				}
				
				if(!hidden){
					master.show();
				}
			}
		}finally{
			// remove the temporary window from the top window
			if(temp != null){
				this.getTopWindow().removeWindowContainer(temp);
			}
		}// end finally
	}
	
	/**
	 * initialize the screen, or the sub screen of the given uiparts.
	 * 
	 * @hide
	 * 
	 * @param uiPartsId id of the sub screen's container, null for the screen
	 * @throws UIFrameworkException exception of framework
	 */
	public void initializeScreen(String uiPartsId) throws UIFrameworkException{
		
		ScreenContext sc = null;
		if(uiPartsId == null){
			sc = this.screenContext;
		}else{
			// A null id selects the main context; an id with no sub context does nothing and
			// throws nothing.
			sc = (ScreenContext)this.subScreenContext.get(uiPartsId);
		}
		
		if(sc != null)
			sc.getInitializer().initialize();
	}
	
	/**
	 * @hide 
	 * 
	 * @return sub screen context
	 */
	public Map getSubScreenContext(){
		return this.subScreenContext;
	}
	
	/**
	 * Find screen element by element id.
	 * 
	 * @param screenPath the path of xml file
	 * @param screenId id of screen element
	 * @param state screen state
	 * @return element 
	 * @throws UIFrameworkException exception of frame work
	 */
	private static Element findScreenElement(String screenPath, String screenId, Map state) throws UIFrameworkException {
		
		Element screenEle = ScreenUtil.getScreenElement(screenPath, screenId, state);
		
		// Both a missing file and a missing id end here as PARSE_XML_ERROR, so the
		// SCREEN_NOT_FOUND checks of the callers are never reached through this method.
		if(null == screenEle){
			throw new UIFrameworkException(ExceptionType.PARSE_XML_ERROR,
					"Screen", "getScreenElement", "Parse Xml file error", null);
		}
		return screenEle;
	}
	
	/**
	 * Create screen context to keep temp screen data
	 * 
	 * @return screen context
	 */
	private ScreenContext createScreenContext(UIPartsWindowContainer master, String screenPath, String screenId, Map state, UIPartsBuilderHandler handler) throws UIFrameworkException{
		
		if(handler == null){
			handler = createStretchHandler("");
		}
		
		final ScreenContext sc = new ScreenContext(screenPath, screenId, this, handler);
		// screenAttributes must be set when this runs; updateWindow relies on the values kept from
		// construct.
		sc.setDefalutFontSize((String)this.screenAttributes.get(new String(KEY_FONT_SIZE)));
		sc.addWindow(master);
		
		if(state != null){
			sc.setScreenState(state);
		}
		
		return sc;
	}
	
	/**
	 * build the children of screen element
	 * 
	 * @param master the window container to add children
	 * @param sc screen context to handle data of screen
	 * @param screenEle the screen element of xml
	 * @throws UIFrameworkException exception of framework
	 * @hide
	 */
	private void buildWindowChildren(UIPartsWindowContainer master, ScreenContext sc, Element screenEle) throws UIFrameworkException {
		
		UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
		
		Element[] windowEle = XmlParserWrapper.getChildElement(screenEle);
		for(int i = 0;i < windowEle.length;i++){
			if(UIFrameworkConstants.WINDOW_TAG.equals(windowEle[i].getName())){
				master.add((UIPartsWindowContainer)factory.createWindowBuilder().build(sc, windowEle[i]));
			}else if(UIFrameworkConstants.PART_TAG.equals(windowEle[i].getName())){
				master.add((UIPartsComponentList)factory.createPartBuilder().build(sc, windowEle[i]));
			}else if(UIFrameworkConstants.GROUP_TAG.equals(windowEle[i].getName())){
				//get all btns that have the same group id
				UIParts group = factory.createGroupBuilder().build(sc, windowEle[i]);
				if(group instanceof UIPartsWeakReferenceRadioBtnGroup){
					// Buttons of the group are passed through the temp objects of the main screen
					// context under the group id, not through sc; they are added to master and
					// then cleared, so each batch is added once.
					UIPartsButton[] btns = (UIPartsButton[])this.screenContext.getTempObject(group.getId());
					if(btns != null){
						UIParts tempGroup = this.screenContext.getCachedUIParts(group.getId());
						// When a group with the same id is already cached, the new buttons are
						// merged into it instead of caching the new group object.
						if(tempGroup != null){
							((UIPartsGroupControl)tempGroup).addBtns(btns);
							this.screenContext.cacheUIParts(tempGroup.getId(), tempGroup);
						}else{
							this.screenContext.cacheUIParts(group.getId(), group);
						}

						for(int j = 0;j < btns.length;j++){
							master.add(btns[j]);
						}
						this.screenContext.clearTempObject(group.getId());
					}

				}else if(group instanceof UIPartsComponentList){
					master.add((UIPartsComponentList)group);
				}
			}else if(UIFrameworkConstants.NAVIGATOR_TAG.equals(windowEle[i].getName())){
				master.add((UIPartsCacheNavigator)factory.createNavigatorBuilder().build(sc, windowEle[i]));
			}else if(UIFrameworkConstants.TREE_TAG.equals(windowEle[i].getName())) {
				master.add((UIPartsComponentList)factory.createTreeBuilder().build(sc, windowEle[i]));
			}else if(UIFrameworkConstants.CUSTOMIZE_TAG.equals(windowEle[i].getName())){
				master.add((UIPartsVirtualWindow)(CustomUIParts)factory.createCustomizeBuilder().build(sc, windowEle[i]));
			}else if(UIFrameworkConstants.ACTION_TAG.equals(windowEle[i].getName())){
				UIPartsBuildersUtil.setActionListner(master, windowEle[i], sc);
			}else if(UIFrameworkConstants.OPTION_TAG.equals(windowEle[i].getName())){
				((UIParts)master).setUserData(XmlParserWrapper.getAllAttrubtes(windowEle[i]));
			}else{
				SystemLogWriter.writeDebugLog("screen", "createScreen", "Window Not support children tag: " + windowEle[i].getName());
			}
		}
		
		if(sc.getScreenState() != null) {
			UIPartsState state = sc.getUIPartsState(((UIParts)master).getId());
			if(null != state) {
				((UIParts)master).setUIPartsState(state); 
				sc.removeUIPartsState(((UIParts)master).getId());
			}
		}
		
		// The window list always comes from the main screen context, also when a sub screen is
		// built.
		this.windows = this.screenContext.getAllWindows();
	}
	
	/**
	 * create screen
	 * 
	 * @param parent the parent window
	 * @param openMode the mode of open screen, include NORMAL, MODAL, MODALESS
	 */
	public void create(Window parent, String openMode){
		
		if(SCREEN_MODAL.equals(openMode) || SCREEN_MODALESS.equals(openMode)){
			this.window.create();
		}else{
			this.window.create(parent);
		}
	}
	
	
	/**
	 * create screen
	 * 
	 * @param parent the parent window
	 */
	public void create(Window parent){
		
		this.window.create(parent);
	}
	
	
	/**
	 * @hide
	 * show screen
	 * 
	 */
	public void showGUI(){
		// All screens share one static lock, so show, repaint, dispose and destroy of different
		// screens never overlap.
		synchronized(lock){
			this.showTime = System.currentTimeMillis();
			this.window.show();
		}
	}
	
	/**
	 * repaint screen
	 */
	public void repaintGUI(){
		synchronized(lock){
			((UIParts)this.window).repaint();
		}
	}
	
	/**
	 * get the time when the window was last shown
	 * 
	 * @return showing time
	 */
	public long getShowTimes(){
		return this.showTime;
	}
	
	/**
	 * @hide
	 * dispose screen's window.
	 */
	public void disposeGUI(){
		
		synchronized (lock) {
			this.window.dispose();
		}
	}
	
	/**
	 * @hide
	 * destory screen's window <br>
         * and clear all cache
	 */
	public void destroyGUI(){
		synchronized (lock) {
			this.window.destroy();

			// After destroy the main context is null; findCachedUIParts then returns null, but
			// getCachedUIParts and updateWindow would fail.
			if(null != this.screenContext){
				this.screenContext.clearScreenContext();
				this.screenContext = null;
			}
			
			Iterator it = this.subScreenContext.keySet().iterator();
			for(;it.hasNext();){
				ScreenContext sc = (ScreenContext)this.subScreenContext.get(it.next());
				sc.clearScreenContext();
			}
			this.subScreenContext.clear();
		}
	}
	
	public Collection getWindows(){
		return this.windows;
	}
	
	/**
	 * find UI parts recursion
	 * 
	 * @param id uiparts id
	 * @return uiparts
	 * @throws UIFrameworkException exception of framework
	 */
	public UIParts findUIParts(String id) throws UIFrameworkException{
		
		// An empty or null id throws instead of returning null, unlike an id that is simply not
		// found.
		if(id == null || "".equals(id))
			throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
					"Screen", "findUIParts(String)", "Can not find UIParts in the screen " + this.screenId + " which id is null or empty", null);
		
		//在 screenContext中进行查找
		UIParts temp = this.findCachedUIParts(id);
		if(temp != null)
			return temp;
		
		UIPartsWindowContainer topWin = this.window;
		return this.findUIPartsInContainer(topWin, id);
	}
	
	/**
	 * find UI parts in the cached UIParts of the screen context
	 * 
	 * @param id uiparts id
	 * @return ui parts
	 */
	private UIParts findCachedUIParts(String id){
		
		if(this.screenContext == null)
			return null;
		
		Map partsMap = this.screenContext.getCachedUIParts();
		Collection partsColl = partsMap.values();
		for(Iterator it = partsColl.iterator();it.hasNext();){
			Map cachedUIParts = (Map)it.next();		
			if(null == cachedUIParts)
				continue;
			
			UIParts temp = null;
			
			for(Iterator its = cachedUIParts.values().iterator();its.hasNext();){
				temp = (UIParts)its.next();
				
				// Each cached entry is checked by its own id first, then by what it contains:
				// radio group buttons, container children, group buttons, combo box items or
				// enhanced parts.
				if(id.equals(temp.getId())){
					return temp;
				}
				if(temp instanceof UIPartsWeakReferenceRadioBtnGroup){
					UIPartsButton[] bs = ((UIPartsWeakReferenceRadioBtnGroup)temp).getAllBtns();
					temp = null;
					for(int i = 0;i < bs.length;i++){
						if(id.equals(((UIParts)bs[i]).getId())){
							temp = bs[i];
							break;
						}
					}
				}else if(temp instanceof UIPartsWindowContainer){
					temp = findUIPartsInContainer((UIPartsWindowContainer)temp, id);
				}else if(temp instanceof UIPartsGroupControl){
					temp = findUIPartsInGroup((UIPartsGroupControl)temp, id);
				}else if(temp instanceof UIPartsCacheComboBox){
					temp = findUIPartsInComboBox((UIPartsCacheComboBox)temp, id);
				}else if(temp instanceof UIPartsEnhancing){
					temp = ((UIPartsEnhancing)temp).getEnhancingUIPartsById(id);
				}

				if(null != temp){
					return temp;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * @hide
	 * 
	 * @return the top window
	 */
	public UIPartsWindowContainer getTopWindow(){
		return this.window;
	}
	
	/**
	 * Find UIParts from container
	 * 
	 * @param container UIPartsWindowContainer
	 * @param key the id of UIParts
	 * @return UIParts
	 */
	private UIParts findUIPartsInContainer(UIPartsWindowContainer container, String key){
		
		Object result = null;
		
		UIParts[] childList = container.getChildList();
		for(int i = 0;i < childList.length;i++){
			
			if(key.equals(childList[i].getId())){
				return childList[i];
			}else if(childList[i] instanceof UIPartsWindowContainer){
				result = findUIPartsInContainer((UIPartsWindowContainer)childList[i], key);
			}else if(childList[i] instanceof UIPartsCacheNavigator){

				UIPartsCacheNavigator nav = (UIPartsCacheNavigator)childList[i];
				// result is reset here so that a value from an earlier child cannot leak into the
				// navigator search.
				result = null;
				
				UIPartsWindowContainer[] wins = nav.getAllWindow();
				for(int j = 0;j < wins.length;j++){
					if(((UIParts)wins[j]).getId().equals(key)){
						result = wins[j];
						break;
					}else{
						result = findUIPartsInContainer(wins[j], key);
						if(result != null){
							break;
						}
					}
				}
				
				// Pages are only searched when no navigator window held the key; items are matched
				// on their own id, pages on the page id.
				if(result == null){
					UIPartsCachePage[] pages = nav.getAllPage();

					for(int k = 0;k < pages.length;k++){
						UIPartsCachePage temp = pages[k];
						
						if(key.equals(((UIParts)temp).getId())){
							result = pages[k];
							break;
						}else{
							UIPartsCacheItemImpl[] items = temp.getAllItem();
							UIPartsCacheItemImpl item = null;
							for(int ii = 0;ii < items.length;ii++){
								if(((UIPartsImpl)items[ii]).getId().equals(key)){
									item = items[ii];
									break;
								}
							}
							
							if(item != null){
								result = item;
								break;
							}
						}
					}
				}
					
			}else if(childList[i] instanceof UIPartsGroupControl){
				result = findUIPartsInGroup((UIPartsGroupControl)childList[i], key);
			}else if(childList[i] instanceof UIPartsCacheComboBox){
				result = findUIPartsInComboBox((UIPartsCacheComboBox)childList[i], key);
			}else if(childList[i] instanceof UIPartsEnhancing){
				result = ((UIPartsEnhancing)childList[i]).getEnhancingUIPartsById(key);
			}
			
			// Returning on the first non-null result gives a depth-first search in child order;
			// the first match found wins.
			if(result != null){
				return (UIParts)result;
			}
		}
		
		return null;
	}
	
	
	private static UIParts findUIPartsInGroup(UIPartsGroupControl group,
			String key) {
		
		UIPartsButton[] btns = group.getAllBtns();
		// A group with no buttons yields null rather than failing.
		if(btns == null){
			return null;
		}
		
		for(int j = 0;j < btns.length;j++){
			if(key.equals(((UIParts)btns[j]).getId())){
				return btns[j];
			}
		}
		
		return null;
	}
	
	private static UIParts findUIPartsInComboBox(UIPartsCacheComboBox cb, String key){
		UIPartsCachePage[] pages = cb.getAllPage();
		
		for(int i = 0;i < pages.length;i++){
			UIPartsCacheItemImpl[] items = pages[i].getAllItem();
			// Pages without items are skipped; a null page array would still fail here.
			if(null == items)
				continue;
			
			for(int j = 0;j < items.length;j++){
				if(key.equals(((UIParts)items[j]).getId())){
					return items[j];
				}
			}
		}
		
		return null;
	}
	
	private static StretchHandler createStretchHandler(String baseScreenPath){
		final StretchHandler sh = new StretchHandler(baseScreenPath);
		
		
		return sh;
	}
	
	/**
     * @hide
	 * get the screen data xml.
	 * 
	 * @return Document
	 * @throws UIFrameworkException exception of framework
	 */
	public org.kxml2.kdom.Document getScreenData() throws UIFrameworkException{
		
		final ScreenDataBuilder builder = new ScreenDataBuilder(this, UIFrameworkSystem.getScreenDataMarger());
		
		return builder.buildScreenData();
	}
		
	

	
	/**
	 * @hide
	 */
        static final class ScreenDataBuilder{
		
		private Screen screen;
		private ScreenDataMarger marger;
		
		ScreenDataBuilder(Screen screen, ScreenDataMarger marger){
			
			this.screen = screen;
			this.marger = marger;
		}
		ScreenDataBuilder(){}
		
		/**
         * @hide 
         * resolve the placeholders in the attribute values.
        */
		public final Map resolveAttributes(Map atts){
						
			Map result = new HashMap();
			Iterator it = atts.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry attr = (Map.Entry)it.next();
				Object value = attr.getValue();
				
				// Every attribute ends up in the result: null values, unknown types, empty lists
				// and failed lookups all map to FORBIDDEN_CHAR, so one bad attribute never drops
				// the others.
				if(null == value){
					result.put(attr.getKey(), UIFrameworkConstants.FORBIDDEN_CHAR);
					continue;
				}
				
				try{
					if(value instanceof String){
						List valueList = resolveText((String)attr.getValue());
						String temp = UIFrameworkConstants.FORBIDDEN_CHAR;
						if(null != valueList && valueList.size() > 0){
							// Only the first resolved value is kept for a string attribute.
							temp = (String)valueList.get(0);
						}
						result.put(attr.getKey(), temp);
					}else if(value instanceof List){
						if(((List)value).size() > 0){
							Object tempValue = ((List)value).get(0);
							if(tempValue instanceof String){
								// A list whose first element is a string is replaced by the full
								// list resolved from that element alone; other list elements are
								// dropped.
								result.put(attr.getKey(), resolveText((String)((List)value).get(0)));
							}else{
								result.put(attr.getKey(), value);
							}
						}else{
							result.put(attr.getKey(), UIFrameworkConstants.FORBIDDEN_CHAR);
						}
					}else{
						result.put(attr.getKey(), UIFrameworkConstants.FORBIDDEN_CHAR);
					}
				}catch(UIFrameworkException e){
					result.put(attr.getKey(), UIFrameworkConstants.FORBIDDEN_CHAR);
				}
			}
		
			return result;
		}
		
		/**
		 * @hide
		 * resolve text, i.e. the strings include {}、#、. . 
		 * <br>format：{uiparts_id#method.property},{uiparts_id.property}.
		 * 
		 * @param text
		 * @return text list
		 * @throws UIFrameworkException exception of framework
		 */
		private List resolveText(String text) throws UIFrameworkException{
			
			List result = new ArrayList();
			
			String[] splits = new String[2];
			
			// The braces are the first "{" and the last "}", so for "a{b}{c}" the text between is
			// "b}{c".
			int start = text.indexOf(UIFrameworkConstants.SPLIT_OPEN_CURLY);
			int end = text.lastIndexOf(UIFrameworkConstants.SPLIT_CLOSE_CURLY);
			
			// Text without a usable brace pair is returned unchanged as a one-item list.
			if(end <= start){
				splits[0] = text;
				splits[1] = text;
			}else{
				String temp = text.substring(start + 1, end);
				
				splits[0] = temp;
				// The split is on the first dot; for "{p1.label}" the part text is "p1" and the
				// property is "label". Without a dot splits[1] stays null.
				if(temp.indexOf(UIFrameworkConstants.SPLIT_DOT) > -1){
					splits[0] = temp.substring(0, temp.indexOf(UIFrameworkConstants.SPLIT_DOT));
					splits[1] = temp.substring(temp.indexOf(UIFrameworkConstants.SPLIT_DOT) + 1);
				}
			}
			
			if(splits[0].equals(splits[1]) && text.equals(splits[0])){
				result.add(text);
				
				return result;
			}
			
			String partsText = splits[0];
			String property = splits[1];
			
			UIParts temp = null;
			// With "#" the part before it is the id and the rest names a method; for
			// "p1#getSelected" the id is "p1".
			if(partsText.indexOf(UIFrameworkConstants.SPLIT_POUND) > -1){
				String uiPartsId = partsText.substring(0, partsText.indexOf(UIFrameworkConstants.SPLIT_POUND));
				temp = this.screen.findUIParts(uiPartsId);
				
				// A part not on the screen falls back to its saved state in the screen context.
				if(temp == null){
					result = resolveStateValues(uiPartsId, property);
				}else{
					result = resolvePartText(temp, partsText, property);
				}
				
			}else{
				temp = this.screen.findUIParts(partsText);
				if(null == temp){
					result = resolveStateValues(partsText, property);
			    }else{
			    	addPartValue(result, temp, property);
			    }
			}
			
			return result;
		}
		
		/**
		 * @hide
		 * resolve uiparts text
		 * 
		 * @param uiParts UIParts instance
		 * @param processText process text, such as:uiparts_id#methodName, the method is invoked without arguments
		 * @param property property to get from the result
		 * @return -String list which proccessed
		 * @throws UIFrameworkException exception of framework
		 */
		private List resolvePartText(UIParts uiParts, String processText, String property) throws UIFrameworkException{
			
			if(uiParts instanceof CustomUIParts){
				return resolveCustomPartText((CustomUIParts)uiParts, processText, property);
			}
			
			Method method = null;
			List result = new ArrayList();
			
			try{
				String uiPartsText = processText.substring(processText.indexOf(UIFrameworkConstants.SPLIT_POUND) + 1);
				
				Object obj = null;
				// Only public methods with no arguments can be named here.
				method = uiParts.getClass().getMethod(uiPartsText);
				
				obj = method.invoke(uiParts);
				
				// A null return from the method gives null, not an empty list; resolveAttributes
				// treats that as FORBIDDEN_CHAR.
				if(obj == null){
					return null;
				}
				
				if(obj instanceof UIParts){
					addPartValue(result, (UIParts)obj, property);
				}else if(obj instanceof UIPartsEnumerationItem){
					addItemValues(result, (UIPartsEnumerationItem)obj, property, false);
				}else if(obj instanceof UIPartsEnumerationNode){
					addNodeValues(result, (UIPartsEnumerationNode)obj, property, false);
				}else if(obj instanceof UIParts[]){
					if(Array.getLength(obj) > 0){
						for(int i = 0;i < Array.getLength(obj);i ++){
							addPartValue(result, (UIParts)Array.get(obj, i), property);
						}
					}
				}
				
				
			}catch(Exception e){
				throw new UIFrameworkException(ExceptionType.GET_SCREEN_DATA_ERROR,
						"getScreenData", "processText", "Process UIParts error which id is " + uiParts.getId()
						 + ", the replace text is:" + processText + property + ". ", e);
			}
			
			return result;
		}
		
		
		/**
		 * add parts value into list<br>
		 * the property can be:<br>  
		 * "value", which get the uiparts value, i.e. componentlist.getValue()<br> 
		 * "id", which get the uiparts id, i.e. componentlist.getId()<br> 
		 * other property, which get the uiparts attribute.<br>
		 * 
		 * @param partsValues part values
		 * @param uiParts UIParts
		 * @param property property to get
		 */
		private static void addPartValue(List partsValues, UIParts uiParts, String property){
			
			String tempText = null;
			// A null property means "value"; only list, item and tree node parts have a value, so
			// for other parts nothing is added.
			if(property == null || property.equals(UIFrameworkConstants.UIPARTS_ATTR_VALUE)){
				if(uiParts instanceof UIPartsComponentList){
					//combobox, data , listbox
					tempText = ((UIPartsComponentList)uiParts).getValue();
				}else if(uiParts instanceof UIPartsItem){
					tempText = ((UIPartsItem)uiParts).getValue();
				}else if(uiParts instanceof UIPartsCacheTreeNode){
					tempText = ((UIPartsCacheTreeNode)uiParts).getValue();
				}
			}else if(property.equals(UIFrameworkConstants.UIPARTS_ATTR_ID)){
				tempText = uiParts.getId();
			}else{
				tempText = uiParts.getAttribute(property);
			}
			
			// Null results are skipped, so the list may be shorter than the number of parts given.
			if(null != tempText){
				partsValues.add(tempText);
			}
		}
		
		
		
		/**
		 * 增加各种列表数据
		 * 
		 * @param partsValues list
		 * @param itemList item list
		 * @param property property
		 * @param isState whether to destroy the item list after reading
		 */
		private static void addItemValues(List partsValues, UIPartsEnumerationItem itemList, String property, boolean isState){
			
			try{
				while(itemList.hasMoreItems()){
					
					UIPartsCacheItemImpl item = itemList.getNextItem();
					String tempText = null;
					if(null == item)
						break;
					
					if(UIFrameworkConstants.UIPARTS_ATTR_VALUE.equals(property) || property == null)
						tempText = item.getValue();
					else
						tempText = item.getAttribute(property);
					
					if(null != tempText){
						partsValues.add(tempText);
					}
				}
				
			}catch(UIPartsException e){
				e.printStackTrace();
			}finally{
				
				// The enumeration is always closed, also when reading fails; it is only destroyed
				// when the values come from saved state.
				itemList.close();
				if(isState)
					itemList.destroy();
			}
			
		}
		
		
		/**
		 * 增加各种树数据
		 * 
		 * @param partsValues list
		 * @param nodeList node list
		 * @param property property
		 * @param isState whether to destroy the node list after reading
		 */
		private static void addNodeValues(List partsValues, UIPartsEnumerationNode nodeList, String property, boolean isState){
			
			try{
				while(nodeList.hasMoreItems()){
					
					UIPartsCacheTreeNode item = nodeList.getNextItem();
					String tempText = null;
					if(null == item)
						break;
					
					if(UIFrameworkConstants.UIPARTS_ATTR_VALUE.equals(property) || property == null)
						tempText = item.getValue();
					else
						tempText = ((UIParts)item).getAttribute(property);
					
					if(null != tempText){
						partsValues.add(tempText);
					}
				}
				
			}catch(UIPartsException e){
				e.printStackTrace();
			}finally{
				
				// The node enumeration is always closed; destroy follows only for values read from
				// saved state.
				nodeList.close();
				if(isState)
					nodeList.destroy();
			}
			
		}
		
		
		/**
		 * resolve custom ui parts text<br>
		 * processText format:
		 * uiparts_id#method(arg), invoke the method with the string argument.<br>  
		 * or uiparts_id#method, invoke the method without arguments.<br>
		 * 
		 * @param customUIParts custom UIParts
		 * @param processText process text
		 * @param property property to get
		 * @return List which processed
		 * @throws UIFrameworkException exception of framework
		 */
		private List resolveCustomPartText(CustomUIParts customUIParts, String processText, String property) throws UIFrameworkException{
			
			List partsValues = new ArrayList();

			String newProcessText = processText.substring(processText.indexOf(UIFrameworkConstants.SPLIT_POUND) + 1);
			int mStart = newProcessText.indexOf(UIFrameworkConstants.SPLIT_OPEN_PAREN);
			int mEnd = newProcessText.indexOf(UIFrameworkConstants.SPLIT_CLOSE_PAREN);
			String args = "";
			String methodName = newProcessText;
			// An argument list is used only when both "(" and ")" are present; "m(x)" calls m with
			// the trimmed string "x", while "m()" calls m with no arguments.
			if(mStart > -1 && mEnd > -1){
				args = newProcessText.substring(mStart + 1, mEnd).trim();
				methodName = newProcessText.substring(0,mStart);
			}
			
			Object obj = null;
			try{
				
				if("".equals(args)){
					java.lang.reflect.Method method = customUIParts.getClass().getMethod(methodName);
					obj = method.invoke(customUIParts);
				}else{
					java.lang.reflect.Method method = customUIParts.getClass().getMethod(methodName, new Class[]{String.class});
					obj = method.invoke(customUIParts, new Object[]{args});
				}
				
			}catch(Exception e){
				throw new UIFrameworkException(ExceptionType.GET_SCREEN_DATA_ERROR,
						"getScreenData", "processCustomUIParts", "Process Custom UIParts error which id is " + ((UIParts)customUIParts).getId() + ", process text is" + processText + ". ", e);
			}
			
			if(obj == null){
				return partsValues;
			}
			
			if(obj instanceof String){
				partsValues.add((String)obj);
			}else if(obj instanceof Map){
				if(property != null){
					Object value = ((Map)obj).get(property);
					// The map value is added as found, even when null or not a string.
					partsValues.add(value);
				}else{
					partsValues.add(obj);
				}
				
			}else if(obj instanceof List){
				// A returned list replaces the collected values as is; it is not copied.
				partsValues = (List)obj;
			}else if(obj instanceof UIParts){
				addPartValue(partsValues, (UIParts)obj, property);
			}else if(obj instanceof ItemEnumeration){
				try {
					if(null == property){
						// Enumeration items are maps; a null property reads the "value" key.
						property = UIFrameworkConstants.UIPARTS_ATTR_VALUE;
					}
					while(((ItemEnumeration)obj).hasMoreItems()){
						Map temp = ((ItemEnumeration)obj).getNextItem();
						String tempText = (String)temp.get(property);
						if(null != tempText){
							partsValues.add(tempText);
						}
					}
					
				} catch (CustomUIPartsException e) {
					e.printStackTrace();
				}finally{
					((ItemEnumeration)obj).close();
				}
				
			}else if(obj instanceof UIParts[]){
				if(Array.getLength(obj) > 0){
					for(int i = 0;i < Array.getLength(obj);i ++){
						addPartValue(partsValues, (UIParts)Array.get(obj, i), property);
					}
				}
			}
			
			return partsValues;
		}
		
		/**
		 * generate screen data xml
		 * 
		 * @return screen data xml
		 * @throws UIFrameworkException exception of framework
		 */
		final org.kxml2.kdom.Document buildScreenData() throws UIFrameworkException{
			
			org.kxml2.kdom.Document doc = new org.kxml2.kdom.Document();
			Element root = null;
			
			org.kxml2.kdom.Element screen = null;
			// Without a merger the screen data element comes straight from the xml; with one, the
			// merger output is used.
			if(marger == null){
				screen = ScreenUtil.getScreenDataElement(this.screen.getScreenPath(), this.screen.getScreenID());
			}else{
				screen = this.marger.doMarge(this.screen);
			}
			
			// A missing screen data element gives an empty document without a root.
			if(screen == null)
				return doc;
			
			root = createElement(screen.getName());
			
			Element[] windows = XmlParserWrapper.getChildElement(screen);
			for(int i = 0;i < windows.length;i++){
				try{
					Element[] eles = buildElements(windows[i]);
					for(int j = 0;j < eles.length;j++)
						root.addChild(Node.ELEMENT, eles[j]);
				
				}catch(UIFrameworkException e){
					//内部处理
				}
			}
			
			doc.addChild(Node.ELEMENT, root);
			
			return doc;
		}
		
		/**
		 * create new element instance with node name
		 * 
		 * @param nodeName node name
		 * @return element
		 */
		private static Element createElement(String nodeName){
			Element e = new Element();
			e.setName(nodeName);
			
			return e;
		}
		
		
		/**
		 * create elements recursion by source element
		 * 
		 * @param from source element
		 * @return elements
		 * @throws UIFrameworkException exception of framework
		 */
		private Element[] buildElements(Element from) throws UIFrameworkException{
			
			Element[] result = new Element[1];
			
			result[0] = createElement(from.getName());
			int attr_count = from.getAttributeCount();
			
			//resolve attributes
			for(int index=0; index < attr_count; index++){
				
				List valueList = this.resolveTextValues(from.getAttributeValue(index));
				
				// Several values are joined with the comma separator into one attribute; an
				// attribute with no values is left out.
				if(null != valueList && valueList.size() > 0){
					StringBuffer sb = new StringBuffer((String)valueList.get(0));
					for(int i = 1;i < valueList.size();i++){
						sb.append(UIFrameworkConstants.SPLIT_COMMA).append(valueList.get(i));
					}
					
					result[0].setAttribute("", from.getAttributeName(index), sb.toString());
				}
				
			}
			
			Element[] children = XmlParserWrapper.getChildElement(from);
			for(int i = 0;i < children.length;i++){
				
				try{
					Element[] eles = this.buildElements(children[i]);
					
					for(int j = 0;j < eles.length;j++){
						result[0].addChild(Node.ELEMENT, eles[j]);
					}
				}catch(UIFrameworkException e){
					//内部处理
				}
			}
			
			//处理文本节点
			if(children.length > 0){
			    return result;
			}
			
			String elementText = XmlParserWrapper.getText(from);
			
			if(null == elementText || "".equals(elementText))
				return result;
			
			List textValues = this.resolveTextValues(elementText);
			
			Element[] textElements = new Element[]{result[0]};
			
			// Each extra text value gets its own sibling element with the same name; for three
			// values, one element becomes three.
			if(textValues != null && textValues.size() > 0){
				
				result[0].addChild(Node.TEXT, textValues.get(0).toString());
				
				textElements = new Element[textValues.size()];
				textElements[0] = result[0];
				
				for(int i = 1;i < textValues.size();i++){
					textElements[i] = createElement(result[0].getName());
					textElements[i].addChild(Node.TEXT, textValues.get(i));
				}
			}else
			    return new Element[]{};
			
			return textElements;
		}
		
		private List resolveTextValues(String elementText) throws UIFrameworkException{
			
			List textValues = new ArrayList();
			
			int start = elementText.indexOf(UIFrameworkConstants.SPLIT_OPEN_CURLY);
			int end = elementText.lastIndexOf(UIFrameworkConstants.SPLIT_CLOSE_CURLY);
			if(end <= start){
				textValues.add(elementText);
				
				return textValues;
			}
			
			String text = elementText.substring(start + 1, end);
			
			String uiPartsText = text;
			String property = null;
			if(text.indexOf(UIFrameworkConstants.SPLIT_DOT) > -1){
				uiPartsText = text.substring(0, text.indexOf(UIFrameworkConstants.SPLIT_DOT));
				property = text.substring(text.indexOf(UIFrameworkConstants.SPLIT_DOT) + 1);
			}
			
			
			UIParts temp = null;
			if(uiPartsText.indexOf(UIFrameworkConstants.SPLIT_POUND) > -1){
				//分离方法名
				String uiPartsId = uiPartsText.substring(0, uiPartsText.indexOf(UIFrameworkConstants.SPLIT_POUND));
				temp = this.screen.findUIParts(uiPartsId);
				
				// Custom parts are resolved with the argument syntax; other parts only with
				// methods that take no arguments.
				if(temp instanceof CustomUIParts){
					return resolveCustomTextValues((CustomUIParts)temp, uiPartsText, property);
				}else if(temp != null){
					try {
						
						java.lang.reflect.Method method = temp.getClass().getMethod(uiPartsText.substring(uiPartsText.indexOf(UIFrameworkConstants.SPLIT_POUND) + 1));
						Object result = method.invoke(temp);
						
						if(result != null){
							if(result instanceof UIParts){
								appendPartValue(textValues, (UIParts)result, property);
							}else if(result instanceof UIPartsEnumerationItem){
								addItemValues(textValues, (UIPartsEnumerationItem)result, property, false);
							}else if(result instanceof UIPartsEnumerationNode){
								addNodeValues(textValues, (UIPartsEnumerationNode)result, property, false);
							}else if(result instanceof UIParts[]){
								if(Array.getLength(result) > 0){
									for(int i = 0;i < Array.getLength(result);i ++){
										appendPartValue(textValues, (UIParts)Array.get(result, i), property);
									}
								}
							}
						}
						
					} catch (Exception e) {
						throw new UIFrameworkException(ExceptionType.GET_SCREEN_DATA_ERROR,
								"getScreenData", "processText", "Process UIParts error which id is " + temp.getId()
								 + ", the replace text is:" + elementText + ". ", e);
					}
					
					return textValues;
				}else{
					return this.resolveStateValues(uiPartsId, property);
				}
				
			}else{
				temp = this.screen.findUIParts(uiPartsText);
				if(null == temp){
					return this.resolveStateValues(uiPartsText, property);
			    }else{
					appendPartValue(textValues, temp, property);
				}
			}
			
			return textValues;
		}
		
		/**
		 * get values from the uiparts state of the screen context
		 * 
		 * @param uiPartsId id
		 * @param property property
		 * @return uiparts state list
		 */
		private List resolveStateValues(String uiPartsId, String property){
			
			List textValues = new ArrayList();
			
			//processed text
			UIPartsState partsState = this.screen.getScreenContext().getUIPartsState(uiPartsId);
			// A missing state adds FORBIDDEN_CHAR, so the result is never empty.
			if(null == partsState || (! (partsState instanceof UIPartsState))){
				textValues.add(UIFrameworkConstants.FORBIDDEN_CHAR);
				return textValues;
			}
			
			UIPartsStateUtil util = new UIPartsStateUtil(partsState);
			
			// Non-string state holds enumerations or maps; enumerations are destroyed once read,
			// so saved state can be read only once.
			if(!"String".equals(util.getDataType())){
				Object datas = util.getValue();
				if(null == datas){
					textValues.add(UIFrameworkConstants.FORBIDDEN_CHAR);
					return textValues;
				}
				
				if(datas instanceof UIPartsEnumerationItem){
					addItemValues(textValues, (UIPartsEnumerationItem)datas, property, true);
				}else if(datas instanceof UIPartsEnumerationNode){
					addNodeValues(textValues, (UIPartsEnumerationNode)datas, property, true);
				}else if(datas instanceof Map){
					// The map value is tried first, then the state entry with the same key.
					String textValue = (String)((Map)datas).get(property);
					if(null == textValue)
						textValue = (String)partsState.get(property);
					
					if(null != textValue){
						textValues.add(textValue);
					}else{
						textValues.add(UIFrameworkConstants.FORBIDDEN_CHAR);
					}
				}else{
					textValues.add(UIFrameworkConstants.FORBIDDEN_CHAR);
				}
				
			}else{
				
				String textValue = null;
				if("value".equals(property) || property == null)
					textValue = (String)util.getValue();
				else
					textValue = (String)partsState.get(property);
				
				if(null != textValue){
					textValues.add(textValue);
				}else{
					textValues.add(UIFrameworkConstants.FORBIDDEN_CHAR);
				}
			}
			
			return textValues;
		}
		
		/**
		 * append value to list
		 * 
		 * @param values list to get value
		 * @param uiPart uiparts to get value
		 * @param property property to get
		 * @throws UIFrameworkException exception of framework
		 */
		private static void appendPartValue(List values, UIParts uiPart, String property) throws UIFrameworkException{
			
			String tempText = null;
			if(property == null || property.equals(UIFrameworkConstants.UIPARTS_ATTR_VALUE)){
				if(uiPart instanceof UIPartsComponentList){
					//combobox, data , listbox
					tempText = ((UIPartsComponentList)uiPart).getValue();
				}else if(uiPart instanceof UIPartsItem){
					tempText = ((UIPartsItem)uiPart).getValue();
				}else if(uiPart instanceof UIPartsCacheTreeNode){
					tempText = ((UIPartsCacheTreeNode)uiPart).getValue();
				}
			}else if(property.equals(UIFrameworkConstants.UIPARTS_ATTR_ID)){
				// Unlike addPartValue, id and attribute values are added even when null.
				values.add(uiPart.getId());
				return;
			}else{
				values.add(uiPart.getAttribute(property));
				return;
			}
			
			if(null != tempText){
				values.add(tempText);
			}
		}
		
		
		
		/**
		 * get custom ui parts values
		 * 
		 * @param customUIParts custom uiparts
		 * @param uiPartsText uiparts text
		 * @param property property to get
		 * @return value list
		 * @throws UIFrameworkException exception of framework
		 */
		private List resolveCustomTextValues(CustomUIParts customUIParts, String uiPartsText, String property) throws UIFrameworkException{
			
			String newProcessText = uiPartsText.substring(uiPartsText.indexOf(UIFrameworkConstants.SPLIT_POUND) + 1);
			int mStart = newProcessText.indexOf(UIFrameworkConstants.SPLIT_OPEN_PAREN);
			int mEnd = newProcessText.indexOf(UIFrameworkConstants.SPLIT_CLOSE_PAREN);
			String args = "";
			String methodName = newProcessText;
			if(mStart > -1 && mEnd > -1){
				args = newProcessText.substring(mStart + 1, mEnd).trim();
				methodName = newProcessText.substring(0,mStart);
			}
			
			//resolve up text
			Object obj = null;
			try {
				
				if("".equals(args)){
				    java.lang.reflect.Method method = customUIParts.getClass().getMethod(methodName);
				    obj = method.invoke(customUIParts);
				}else{
					java.lang.reflect.Method method = customUIParts.getClass().getMethod(methodName, new Class[]{String.class});
					obj = method.invoke(customUIParts, new Object[]{args});
				}
				
			} catch (Exception e) {
				throw new UIFrameworkException(ExceptionType.GET_SCREEN_DATA_ERROR,
						"getScreenData", "processCustomUIParts", "Process Custom UIParts error which id is " + ((UIParts)customUIParts).getId() + ", process text is" + uiPartsText + ". ", e);
			}
			List result = new ArrayList();
			
			if(obj == null){
				return result;
			}
			
			if(obj instanceof List)
				result = (List)obj;
			else if(obj instanceof Map){ 
				if(property != null)
					result.add(((Map)obj).get(property));
				else
					result.add(obj);
			}else if(obj instanceof String)
				result.add(obj);
			else if(obj instanceof UIParts){
				appendPartValue(result, (UIParts)obj, property);
			}else if(obj instanceof ItemEnumeration){
				
				try {
					
					if(null == property){
						property = UIFrameworkConstants.UIPARTS_ATTR_VALUE;
					}
					
					while(((ItemEnumeration)obj).hasMoreItems()){
						Object temp = ((ItemEnumeration)obj).getNextItem();
						
						String tempText = (String)((Map)temp).get(property);
						if(null != tempText){
							result.add(tempText);
						}
					}
					
				} catch (CustomUIPartsException e) {
					e.printStackTrace();
				}finally{
					((ItemEnumeration)obj).close();
				}
			}else if(obj instanceof UIParts[]){
				if(Array.getLength(obj) > 0){
					for(int i = 0;i < Array.getLength(obj);i ++){
						appendPartValue(result, (UIParts)Array.get(obj, i), property);
					}
				}
			}
			
			return result;
		}
		
	}
	
}
