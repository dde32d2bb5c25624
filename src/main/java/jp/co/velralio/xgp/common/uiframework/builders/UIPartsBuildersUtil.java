/*
 * Static helpers that turn parsed XML elements into wired UI parts and support the screens built
 * from them. Action elements are read for their action id, and each child element becomes an
 * executor appended to a listener stored on the part under that id, so executors run in document
 * order. Further helpers append check-required, panel and dialog executors to the same per-action
 * listeners. Init actions are queued as tasks on the screen context's initializer. Other helpers
 * check required inputs, compute a page window, load bundles, pick a builder by tag name, persist
 * objects under the data path and read language and cache-restore settings.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ReflectionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIPartsWindow;
import jp.co.velralio.xgp.common.uiframework.executors.AbstractActionExecutor;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uiframework.listener.AbstractUIListener;
import jp.co.velralio.xgp.common.uiframework.listener.InitActionListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIListener;
import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTreeImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;

public class UIPartsBuildersUtil {
    /**
     * Returns true only when every child marked required holds input, and stops at the first one
     * that does not; a container with no children yields true.
     */
    public static boolean isRequiredParamInput(UIPartsWindowContainer aPartsContainer) {
        boolean isAllInput = true;
        UIPartsComponentList[] UIPartsList = aPartsContainer.getChildComponentList();
        for (int i = 0; i < UIPartsList.length; i++) {
        	
            // Only children whose required attribute equals the required-true constant are
            // checked; any other value, or no attribute, skips the child.
            String req = ((UIParts) UIPartsList[i]).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED);
            if (null != req && UIFrameworkConstants.ATTR_REQUIRED_TRUE.equals(((UIParts) UIPartsList[i])
            		.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED))) {
            	
                // Every element is typed as a component list, so the last branch would match all
                // of them; the specific types must be tested first to use their own test.
                if (UIPartsList[i] instanceof UIPartsGroupControl) {
                    // Group controls, cache trees and page scrolls count as filled when at least
                    // one entry is selected.
                    if (isEmptyArray(((UIPartsGroupControl) UIPartsList[i]).getSelected())) {
                    	
                        isAllInput = false;
                        break;
                    }
                }else if(UIPartsList[i] instanceof UIPartsCacheTree){
	                if (isEmptyArray(((UIPartsCacheTree) UIPartsList[i]).getSelected())){
	                	isAllInput = false;
	                    break;
	                }
                }else if(UIPartsList[i] instanceof UIPartsCachePageScroll){  
	                if (isEmptyArray(((UIPartsCachePageScroll) UIPartsList[i]).getSelected())){
	                	isAllInput = false;
	                    break;
	                }
            	}else if(UIPartsList[i] instanceof CustomUIPartsWindow){
            		// Custom windows decide for themselves through isRequiredInput.
            		if (!((CustomUIPartsWindow)UIPartsList[i]).isRequiredInput()){
	                	
	                	isAllInput = false;
	                    break;
	                }
                 }else if (UIPartsList[i] instanceof UIPartsComponentList) {
                    String value = UIPartsList[i].getValue();
                    if (value == null || "".equals(value)) {
                    	
                        isAllInput = false;
                        break;
                    }
                }
            }
        }
        return isAllInput;
    }

    /**
     * Treats null and a zero-length array alike as empty.
     */
    private static boolean isEmptyArray(String[] aArr) {
    	
        if (null == aArr || aArr.length < 1) {
        	
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires one action element onto a component part. The action id decides the path: init actions
     * become initializer tasks, next-items actions go to item- or page-request listeners, and any
     * other id goes to the part's ordinary listener for that id.
     */
    public static void setActionListner(UIPartsComponentList aUIParts,
    									Element aElement,
                                        ScreenContext aContext) throws UIFrameworkException {

    	// The action id is read from the element's ACTION_ID attribute and serves as the key for
    	// the listener.
    	String actionType = XmlParserWrapper.getAttrValue(aElement, UIFrameworkConstants.ACTION_ID);
    	
    	if (UIFrameworkConstants.ACTION_ONINIT.equals(actionType)) {
        	
	        addInitActionListener(aUIParts, aElement, aContext);
	        
    	} else if(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS.equals(actionType)){
    		// A tree part takes the item-request path. A next-items action on a part that is
    		// neither a tree nor a page scroll wires nothing.
    		if(aUIParts instanceof UIPartsCacheTreeImpl){
    			ItemRequestListener itemRequestListener = (ItemRequestListener)((UIPartsCachePageScroll)aUIParts).getPageRequestListener();
	        	UIActionListener itemRequestActionListener = null;
	        	
	        	// The request listener is created and attached only once; later elements for the
	        	// same action reuse it and the executor listener it already holds.
	        	if(null == itemRequestListener){
	        		itemRequestListener = new ItemRequestListener();
	        		((UIPartsCacheTreeImpl)aUIParts).setUIPartsItemRequestListener(itemRequestListener);
		            itemRequestActionListener = new UIActionListener(aContext);
		            itemRequestListener.addItemExecutor(itemRequestActionListener, actionType);
	        	}else{
	        		// An existing request listener may lack an executor listener for this id, so
	        		// one is created and added under the id.
	        		itemRequestActionListener = itemRequestListener.getItemExecutor(actionType);
	        		if (null == itemRequestActionListener) {
	                	
			            itemRequestActionListener = new UIActionListener(aContext);
			            itemRequestListener.addItemExecutor(itemRequestActionListener, actionType);
	     	       }
	        	}
	          
	            processExecutors(aElement, aContext, itemRequestActionListener, ((UIParts)aUIParts).getId());
    		}else if(aUIParts instanceof UIPartsCachePageScroll){
	    		PageRequestListener pageRequestListener = (PageRequestListener)((UIPartsCachePageScroll)aUIParts).getPageRequestListener();
	        	UIActionListener pageRequestActionListener = null;
	        	
	        	if(null == pageRequestListener){
	        		pageRequestListener = new PageRequestListener();
	        		((UIPartsCachePageScroll)aUIParts).setPageRequestListener(pageRequestListener);
		            pageRequestActionListener = new UIActionListener(aContext);
		            pageRequestListener.addItemExecutor(pageRequestActionListener, actionType);
	        	}else{
	        		pageRequestActionListener = pageRequestListener.getItemExecutor(actionType);
	        		if (null == pageRequestActionListener) {
	                	
			            pageRequestActionListener = new UIActionListener(aContext);
			            pageRequestListener.addItemExecutor(pageRequestActionListener, actionType);
	     	       }
	        	}
	          
	            processExecutors(aElement, aContext, pageRequestActionListener, ((UIParts)aUIParts).getId());
        	}
        }else {
        	
			// Fetches the listener already stored under this id so that several elements with the
			// same id add to one listener instead of replacing it.
			UIActionListener alistener = (UIActionListener) aUIParts.getActionListener(actionType);
			
            if (null == alistener) {
            	
            	alistener = new UIActionListener(aContext);
            	
            	aUIParts.setActionListener(actionType, alistener);
            }

            // Executors are appended, so an existing listener keeps its earlier executors and the
            // new ones run after them.
            processExecutors(aElement, aContext, alistener, ((UIParts)aUIParts).getId());
        }
    }

    /**
     * For window containers only the init action is wired; any other action id is ignored here.
     */
    public static void setActionListner(UIPartsWindowContainer aPartsContainer,
                                        Element aElement,
                                        ScreenContext aContext) throws UIFrameworkException{
    	String actionType = XmlParserWrapper.getAttrValue(aElement, UIFrameworkConstants.ACTION_ID);
        if (UIFrameworkConstants.ACTION_ONINIT.equals(actionType)) {
        	
            addInitActionListener(aPartsContainer, aElement, aContext);
        }
    }

    /**
     * As for containers, cached items only honour the init action.
     */
    public static void setActionListner(UIPartsCacheItemImpl itemImpl, Element aElement, ScreenContext aContext) throws UIFrameworkException {
		String actionType = XmlParserWrapper.getAttrValue(aElement, UIFrameworkConstants.ACTION_ID);
        if (UIFrameworkConstants.ACTION_ONINIT.equals(actionType)) {
        	
            addInitActionListener(itemImpl, aElement, aContext);
        }
	}
	
	/**
	 * A fresh init listener is built on each call and filled with the element's executors before
	 * the task is queued, so the task fires a complete set.
	 */
	private static void addInitActionListener(UIParts aUIParts,
													Element aElement,
                                                   ScreenContext aContext) throws UIFrameworkException {
        // The init listener is not stored on the part, so it is reached only through the queued
        // task.
        InitActionListener initActionListener = new InitActionListener(aContext);
        processExecutors(aElement, aContext, initActionListener, aUIParts.getId());
        // register a task that fires the init action for this part
        aContext.getInitializer().addTask(new ActionTask(aUIParts.getId()) {
        	
            // Instance initializer copies the captured listener into a final field of the
            // anonymous task.
            private final InitActionListener listener;
            {
	            listener = initActionListener;
            }

            // Fires the init action event; the flag is handed through unchanged to tell the
            // listener whether this run is part of application start-up.
            public final void perform(boolean aAppinit) throws UIFrameworkException {
            	
                listener.actionPerformed(new ActionEvent(UIFrameworkConstants.ACTION_ONINIT), aAppinit);
            }
        });
    }
	
    /**
     * Makes one executor per child element, named by the child's tag, and appends it to the
     * listener in document order. The executor gets the child's attributes as fields, with the
     * action id and, for invoke-method and change-attribute tags, the source part id and a
     * part-state flag added.
     */
    public static void processExecutors(Element aElement,
                                        ScreenContext aContext,
                                        UIListener aListener, 
                                        String aPartId) throws UIFrameworkException {
    	
        Element[] elements = XmlParserWrapper.getChildElement(aElement);
        for (int i = 0; i < elements.length; i++) {
        	
            // The context's executor factory maps the tag name to an executor; a tag it cannot map
            // surfaces from that factory.
            ActionExecutor executor = aContext.getExecutorFactory().createActionExecutor(elements[i].getName());
            Map fields = XmlParserWrapper.getAllAttrubtes(elements[i]);
            // The action id comes from the parent action element, so every executor made in this
            // loop carries the same id.
            String actionType = XmlParserWrapper.getAttrValue(aElement, UIFrameworkConstants.ACTION_ID);
            // Only abstract-based executors receive force-init and the part id and action id as
            // basic attributes.
            if (executor instanceof AbstractActionExecutor) {
            	
                String initParam = null;
                // Force-init is applied only when the attribute is present with a non-null value;
                // Boolean.valueOf gives true just for "true" in any case, so "yes" gives false.
                if (fields.containsKey(UIFrameworkConstants.ACTION_FORCE_INIT) &&
                		(initParam = (String) fields.get(UIFrameworkConstants.ACTION_FORCE_INIT)) != null) {
                	
                    ((AbstractActionExecutor) executor).setForceInitalise(Boolean.valueOf(initParam));
                }
                ((AbstractActionExecutor) executor).setBasicAttr(aPartId, actionType);
            }
            // Written after the attributes are read, so it replaces any attribute of the same key
            // with the parent's action id.
            fields.put(UIFrameworkConstants.ACTION_ATTR_ID, actionType);
            if (UIFrameworkConstants.INVOKEMETHOD_TAG.equals(elements[i].getName()) || 
            		UIFrameworkConstants.CHANGEATTRIBUTE_TAG.equals(elements[i].getName())) {
            	
                // Invoke-method and change-attribute executors also learn which part raised them
                // and whether the context holds saved state for it, as the string "true" or
                // "false".
                fields.put("sourcePartId", aPartId);
                Map partState = aContext.getUIPartsState(aPartId);
                if (partState != null) {
                	
                    fields.put("hasPartState", "true");
                } else {
                    fields.put("hasPartState", "false");
                }
            }
            // Fields are set only after all additions so the executor sees the finished map.
            executor.setFields(fields);
            aListener.addActionExecutor(executor);
        }
    }

    /**
     * Adds a check-required executor to the part's listener for the given action when the part is
     * required.
     */
    public static void setCheckRequiredParamListener(UIPartsComponentList aUIParts,
    													Element aElement,
    													String aActionType,
                                                       ScreenContext aContext)
            throws UIFrameworkException {
    	
        // Saved part state wins over markup: a "required" entry in the context state decides even
        // when the XML says otherwise. For example, state "false" with XML required="true" adds
        // nothing.
        boolean isRequired = false;
        Map e = aContext.getUIPartsState(((UIParts)aUIParts).getId());
        if (null != e && e.containsKey("required")) {
        	
            // Boolean.valueOf accepts "true" in any case here, while the XML path below needs
            // exactly "true".
            isRequired = Boolean.valueOf((String)e.get("required")).booleanValue();
        } else {
            String resParam = XmlParserWrapper.getAttrValue(aElement, "required");
            if (null != resParam && "true".equals(resParam)) {
            	
                isRequired = true;
            }
        }
        if (isRequired) {
            // Appends to the listener already stored under the action id, or creates and registers
            // one, so earlier executors stay ahead of the check.
            AbstractUIListener actionListener = (UIActionListener) aUIParts.getActionListener(aActionType);
            if (null != actionListener) {
            	
                actionListener.addActionExecutor(createCheckRequiredExecutor(aUIParts));
            } else {
                actionListener = new UIActionListener(aContext);
                actionListener.addActionExecutor(createCheckRequiredExecutor(aUIParts));
                aUIParts.setActionListener(aActionType, (UIActionListener) actionListener);
            }
        }
    }

    /**
     * Custom-part variant: only the XML attribute is consulted, with no saved state, and one check
     * executor is added under each listed action id.
     */
    public static void setCheckRequiredParamListener(CustomUIParts customUIParts, Element element, String actionType[], ScreenContext context) throws UIFrameworkException {
		
    	boolean isRequired = false;
        String resParam = XmlParserWrapper.getAttrValue(element, "required");
        if (null != resParam && "true".equals(resParam)) {
        	
            isRequired = true;
        }
        if (isRequired) {
        	// Each action id gets its own executor instance, created on every pass of the loop.
        	for(int i = 0; i < actionType.length; i++){
                
        		AbstractUIListener actionListener = (UIActionListener) customUIParts.getActionListener(actionType[i]);
                if (null != actionListener) {
                	
                    actionListener.addActionExecutor(createCheckRequiredExecutor(customUIParts));
                } else {
                    actionListener = new UIActionListener(context);
                    actionListener.addActionExecutor(createCheckRequiredExecutor(customUIParts));
                    customUIParts.setActionListener(actionType[i], (UIActionListener) actionListener);
                }
        	}
            
        }
		
	}	

	/**
	 * Builds a checkRequiredParam executor from the shared reflection factory, not from the
	 * context's factory, whose only field is the id of the part to check.
	 */
	private static ActionExecutor createCheckRequiredExecutor(UIParts aUIParts) throws UIFrameworkException {
        ActionExecutor requiredParamExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("checkRequiredParam");
        HashMap requiredParamFields = new HashMap();
        requiredParamFields.put("id", aUIParts.getId());
        requiredParamExecutor.setFields(requiredParamFields);
        return requiredParamExecutor;
    }
    

    /**
     * Adds a panel-action check to one action, but only when the screen manager has a panel action
     * listener registered; otherwise nothing changes.
     */
    public static void setCheckPanelActionListener(UIPartsComponentList aUIParts, String actionType, ScreenContext aContext)
            throws UIFrameworkException{
    	// The check only matters when a panel listener exists, so without one no executor is
    	// created.
    	if (null != ScreenManager.getInstance().getPanelActionListener()) {
            
    		// Add panel action executor
            ActionExecutor panelActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("checkPanelAction");

            // Add excutor to listener
            AbstractUIListener actionListener = (UIActionListener) aUIParts.getActionListener(actionType);
            // Reuses the stored listener so the panel check runs after any executors already added
            // for this action.
            if (null != actionListener) {
                
            	actionListener.addActionExecutor(panelActionExecutor);
            
            } else {
                
            	actionListener = new UIActionListener(aContext);
                actionListener.addActionExecutor(panelActionExecutor);
                aUIParts.setActionListener(actionType, (UIActionListener) actionListener);
            }
        }
    }

    /**
     * Same as the component-list variant, for custom parts.
     */
    public static void setCheckPanelActionListener(CustomUIParts aUIParts, String actionType, ScreenContext aContext)
    		throws UIFrameworkException{
    	if (null != ScreenManager.getInstance().getPanelActionListener()) {
            
    		// Add panel action executor
            ActionExecutor panelActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("checkPanelAction");

            // Add excutor to listener
            AbstractUIListener actionListener = (UIActionListener) aUIParts.getActionListener(actionType);
            if (null != actionListener) {
                
            	actionListener.addActionExecutor(panelActionExecutor);
            
            } else {
                
            	actionListener = new UIActionListener(aContext);
                actionListener.addActionExecutor(panelActionExecutor);
                aUIParts.setActionListener(actionType, (UIActionListener) actionListener);
            }
        }
    }

	/**
	 * Array variant: one panel executor instance is created and the same object is added under
	 * every listed action id.
	 */
	public static void setCheckPanelActionListener(UIPartsComponentList aUIParts, String[] actionType, ScreenContext aContext)
            throws UIFrameworkException{
    	if (null != ScreenManager.getInstance().getPanelActionListener()) {
            
    		// Add panel action executor
            ActionExecutor panelActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("checkPanelAction");

            // An empty action array adds nothing, though the executor has already been created.
            for(int i = 0; i < actionType.length; i++){
		        // Add excutor to listener
		        AbstractUIListener actionListener = (UIActionListener) aUIParts.getActionListener(actionType[i]);
		        if (null != actionListener) {
		            
		        	actionListener.addActionExecutor(panelActionExecutor);
		        
		        } else {
		            
		        	actionListener = new UIActionListener(aContext);
		            actionListener.addActionExecutor(panelActionExecutor);
		            aUIParts.setActionListener(actionType[i], (UIActionListener) actionListener);
		        }
            }
        }
    }

	/**
	 * Page-scroll variant, reaching the listeners through the scroll part type; as above, one
	 * executor instance is shared by all listed ids.
	 */
	public static void setCheckPanelActionListener(UIPartsCachePageScroll aUIParts,
			String[] actionType, ScreenContext aContext) throws UIFrameworkException {
		if (null != ScreenManager.getInstance().getPanelActionListener()) {
		    
			// Add panel action executor
		    ActionExecutor panelActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("checkPanelAction");
		
		    for(int i = 0; i < actionType.length; i++){
		        // Add excutor to listener
		        AbstractUIListener actionListener = (UIActionListener) ((UIPartsCacheScroll)aUIParts).getActionListener(actionType[i]);
		        if (null != actionListener) {
		            
		        	actionListener.addActionExecutor(panelActionExecutor);
		        
		        } else {
		            
		        	actionListener = new UIActionListener(aContext);
		            actionListener.addActionExecutor(panelActionExecutor);
		            ((UIPartsCacheScroll)aUIParts).setActionListener(actionType[i], (UIActionListener) actionListener);
		        }
		    }
		}
	}

	/**
	 * Adds a dialog-action executor for each listed action, only when the screen manager has a
	 * dialog action listener.
	 */
	public static void setDialogActionListener(CustomUIParts aUIParts, String[] actionType, ScreenContext aContext)
			throws UIFrameworkException {
		if (null != ScreenManager.getInstance().getDialogActionListener()) {
            for(int i = 0; i < actionType.length; i++){
            	
    			// Unlike the panel check, a new executor is made per action id because each one
    			// carries its own action-type field.
    			ActionExecutor dialogActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("DialogAction");
    			HashMap fields = new HashMap(2);
    			fields.put(UIFrameworkConstants.ACTION_TYPE, actionType[i]);
    			dialogActionExecutor.setFields(fields);
    	            
    	        AbstractUIListener actionListener = (UIActionListener) aUIParts.getActionListener(actionType[i]);
    	        if (null != actionListener) {
    	            
    	        	actionListener.addActionExecutor(dialogActionExecutor);
    	        
    	        } else {
    	            
    	        	actionListener = new UIActionListener(aContext);
    	            actionListener.addActionExecutor(dialogActionExecutor);
    	            aUIParts.setActionListener(actionType[i], (UIActionListener) actionListener);
    	        }
            }
		}
	}


	/**
	 * Same as the custom-part variant, for component lists.
	 */
	public static void setDialogActionListener(UIPartsComponentList aUIParts, String[] actionType, ScreenContext aContext)
			throws UIFrameworkException {
		if (null != ScreenManager.getInstance().getDialogActionListener()) {
            for(int i = 0; i < actionType.length; i++){
            	
    			ActionExecutor dialogActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("DialogAction");
    			HashMap fields = new HashMap(2);
    			fields.put(UIFrameworkConstants.ACTION_TYPE, actionType[i]);
    			dialogActionExecutor.setFields(fields);
    	            
    	        AbstractUIListener actionListener = (UIActionListener) aUIParts.getActionListener(actionType[i]);
    	        if (null != actionListener) {
    	            
    	        	actionListener.addActionExecutor(dialogActionExecutor);
    	        
    	        } else {
    	            
    	        	actionListener = new UIActionListener(aContext);
    	            actionListener.addActionExecutor(dialogActionExecutor);
    	            aUIParts.setActionListener(actionType[i], (UIActionListener) actionListener);
    	        }
            }
		}
	}

	/**
	 * Page-scroll variant, going through the scroll part type for its listeners.
	 */
	public static void setDialogActionListener(UIPartsCachePageScroll aUIParts, String[] actionType,
			ScreenContext aContext) throws UIFrameworkException {
		if (null != ScreenManager.getInstance().getDialogActionListener()) {
            for(int i = 0; i < actionType.length; i++){
            	
    			ActionExecutor dialogActionExecutor = ReflectionExecutorFactory.getInstance().createActionExecutor("DialogAction");
    			HashMap fields = new HashMap(2);
    			fields.put(UIFrameworkConstants.ACTION_TYPE, actionType[i]);
    			dialogActionExecutor.setFields(fields);
    	            
    	        AbstractUIListener actionListener = (UIActionListener) ((UIPartsCacheScroll)aUIParts).getActionListener(actionType[i]);
    	        if (null != actionListener) {
    	            
    	        	actionListener.addActionExecutor(dialogActionExecutor);
    	        
    	        } else {
    	            
    	        	actionListener = new UIActionListener(aContext);
    	            actionListener.addActionExecutor(dialogActionExecutor);
    	            ((UIPartsCacheScroll)aUIParts).setActionListener(actionType[i], (UIActionListener) actionListener);
    	        }
            }
		}
	}


	/**
	 * Returns the inclusive first and last page indexes to prepare around the current page.
	 * Example: panel size 5, 10 pages, current 4 gives [2, 6]; current 1 gives [0, 4]; current 9
	 * gives [5, 9].
	 */
	public static int[] getCreatePageScrope(Element aElement) {
		int[] scope = new int[2];
		ResourceBundle config;
		int panelSize= 1;
		int totalPage = 1;
		int currentPage = 0;
		try{
			// The panel size comes from the page_cache_size bundle; a non-positive value is raised
			// to 1.
			config = ResourceBundle.getBundle("page_cache_size");
			panelSize = Integer.parseInt(config.getString("panel_size"));
			if(panelSize <= 0)
				panelSize = 1;
			
			// A failure anywhere in this block is printed and the values not yet read keep their
			// defaults, so a bad totalPage also leaves currentPage at 0.
			totalPage = Integer.parseInt(XmlParserWrapper.getAttrValue(aElement, "totalPage"));
			currentPage = Integer.parseInt(XmlParserWrapper.getAttrValue(aElement, "currentPage"));
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		// These starting values survive only if no branch below matches.
		int startIndex = currentPage;
		int count = currentPage;
		// With fewer pages than the panel size the window shrinks to the page count; with 3 pages
		// and size 5 the size becomes 3.
		if(totalPage < panelSize)
			panelSize = totalPage;
			
		// Splits the window around the current page, and rounding puts the extra slot before it
		// for even sizes: size 4 gives 2 before and 1 after. With 0 pages the size is 0, the split
		// gives 0 and -1, and the result is [0, -1].
		int pre = (int)Math.round((panelSize-1)/ (double)2);
		int suc = panelSize-pre-1; 
	
		// The window fits inside 0..totalPage-1, so it is centred on the current page.
		if((0 <= (currentPage-pre))&&((currentPage+suc) < totalPage)){
			startIndex = currentPage-pre;
			count = currentPage+suc;
		}else if(0 > (currentPage-pre)){
			startIndex = 0;
			count = panelSize-1;
		}else if((currentPage+suc) >= totalPage){
			count = totalPage -1;
			startIndex = count-panelSize+1;
		}
		
		// The second slot holds the last index, not a count.
		scope[0] = startIndex;
		scope[1] = count;
		
		return scope;
	}

	 /**
	  * Copies a resource bundle into a Properties object with keys and values trimmed; any
	  * failure, such as a missing bundle, returns null rather than an empty set.
	  */
	 public static Properties loadProperties(String fileName) {
        Properties prop = new Properties();
        ResourceBundle config;
        try{
			config = ResourceBundle.getBundle(fileName);
			
			Enumeration keys = config.getKeys();
			
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				String value = config.getString(key);
				// Only pairs where both key and value are non-null are copied.
				if(null != key && null != value){
					prop.setProperty(key.trim(), value.trim());
				}
			}
        }catch(Throwable e){
        	return null;
        }
        return prop;
     }

	/**
	 * Picks a builder by the element's tag name and builds the part; an unsupported tag is logged
	 * at debug level and yields null.
	 */
	public static UIParts createUIParts(Element e, ScreenContext context) throws UIFrameworkException {
        // The context initializer is disabled for the whole build and re-enabled in finally, even
        // when a builder throws.
        context.getInitializer().setEnabled(false);
        UIParts parts = null;
        try{
	        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
	        if (UIFrameworkConstants.WINDOW_TAG.equals(e.getName())) {
	        	parts = factory.createWindowBuilder().build(context, e);
	        }else if (UIFrameworkConstants.PART_TAG.equals(e.getName())) {
	        	parts = factory.createPartBuilder().build(context, e);
	        }else if (UIFrameworkConstants.GROUP_TAG.equals(e.getName())) {
	        	parts = factory.createGroupBuilder().build(context, e);
	        }else if (UIFrameworkConstants.NAVIGATOR_TAG.equals(e.getName())) {
	        	parts = factory.createNavigatorBuilder().build(context, e);
	        }else if (UIFrameworkConstants.TREE_TAG.equals(e.getName())) {
	        	parts = factory.createTreeBuilder().build(context, e);
	        }else if (UIFrameworkConstants.CUSTOMIZE_TAG.equals(e.getName())) {
	        	parts = factory.createCustomizeBuilder().build(context, e);
	        }else{
		        //for debug mode
		        SystemLogWriter.writeDebugLog("screen", "createScreen", "Window Not support children tag: " + e.getName());
	        }
        }catch(UIFrameworkException ex){
        	// Builder failures are printed and then rethrown to the caller.
        	ex.printStackTrace();
        	throw ex;
        }finally{
        	context.getInitializer().setEnabled(true);
        }
        return parts;
	}

	/**
	 * Serializes the value to a file under the data path, creating the directory first if needed;
	 * IO failures are printed and not thrown.
	 */
	public static void saveObjectToFile(String fileName, Object value) {
		FileOutputStream fo = null;
		ObjectOutputStream os = null;
		try
		{
			// The file name is appended to the data path with no separator added.
			String filePath = ScreenManager.getInstance().getDataInfoPath();
			File f = new File(filePath);
			if(!f.exists()){
				f.mkdirs();
			}
			filePath = filePath + fileName;
			fo = new FileOutputStream(filePath);
			os = new ObjectOutputStream(fo);
			os.writeObject(value);
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(null != fo){
					fo.close();
				}
			}catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads one serialized object back from the data path; a missing file, an IO error or an
	 * unknown class all give null.
	 */
	public static Object readObjectFromFile(String fileName) {
		FileInputStream fi = null;
		ObjectInputStream oi = null;
		
		try
		{
			String filePath = ScreenManager.getInstance().getDataInfoPath();
			
			filePath = filePath + fileName;
			
			File f = new File(filePath);
			// Returns null early without opening anything when no file exists.
			if(!f.exists()){
				return null;
			}
			
			fi = new FileInputStream(f);
			oi = new ObjectInputStream(fi);
			
			return  oi.readObject();
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}finally{
			try{
				if(null != fi){
					fi.close();
				}
				
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Deletes the saved file if present; a missing file is ignored and the delete result is not
	 * checked.
	 */
	public static void deleteSaveObjectFile(String fileName) {
		String filePath = ScreenManager.getInstance().getDataInfoPath();
		
		filePath = filePath + fileName;
		
		File f = new File(filePath);
		if(f.exists()){
			f.delete();
		}
	}
    
    /**
     * Returns the language code from a setting such as "ja_JP"; the Locale constructor lowercases
     * it, so "EN_us" gives "en". Null is returned for null, empty or a value with no underscore.
     */
    public static String getShortLangName(){
    	String strLang = ScreenManager.getInstance().getLanguage();
        if (null != strLang && !"".equals(strLang)) {
        	int splitIndex = strLang.indexOf("_");
        	if(splitIndex > -1){
        		// Only the first underscore splits, so everything after it becomes the country
        		// part.
        		Locale locale = new Locale(strLang.substring(0, splitIndex),strLang.substring(splitIndex+1));
        		return locale.getLanguage();
        	}
        }
        return null;
    }
    
    /**
     * 获取UI部件是否允许资源自动回收，属性UIFW_ATTR_CACHE_RESTORE或UIPARTS_ATTR_RESTORE为false时，UI部件不进行资源回收<br/>
     * 
     * @param aWindow 要处理的window部件.
     * @return 是否可进行回收。						<br/>
     *		<ul>										<li/>
     *			<i>true : </i> 可以回收；			<li/>
     *			<i>false : </i> 不允许回收。 		<li/>
     *		</ul>										<li/>
     */
    static boolean isCacheRestoreEnabled(UIPartsWindowContainer aWindow){
    	// Restore stays enabled unless either attribute holds the false constant, compared
    	// ignoring case; the second attribute is read only while restore is still true.
    	boolean restore = true;
    	String cache_restore = ((UIParts)aWindow).getAttribute(UIFrameworkConstants.UIFW_ATTR_CACHE_RESTORE);
    	if(cache_restore != null){
    		if(UIFrameworkConstants.ATTR_REQUIRED_FALSE.equalsIgnoreCase(cache_restore)){
    			restore = false;
    		}
    		//set property to ui
    		HashMap map = new HashMap(2);
    		// Whatever the attribute held, it is then written back as "true", so a later call no
    		// longer sees it as false. A UIPartsException from that write is dropped.
    		cache_restore = String.valueOf(true).toString();
    		map.put(UIFrameworkConstants.UIFW_ATTR_CACHE_RESTORE, cache_restore);
    		try {
				((UIParts)aWindow).setAttributes(map);
			} catch (UIPartsException e) {
				//ignored
			}
    	}

    	// The general restore attribute is consulted only when the cache attribute did not already
    	// disable restore.
    	String str = ((UIParts)aWindow).getAttribute(UIFrameworkConstants.UIPARTS_ATTR_RESTORE);
    	if(restore && str != null){
    		if(UIFrameworkConstants.ATTR_REQUIRED_FALSE.equalsIgnoreCase(str)){
    			restore = false;
    		}
    	}
    	return restore;
    }
}
