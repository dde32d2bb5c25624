/*
 * Builds a window container from a window XML element. doBuild gets the container from the screen
 * context's parts factory and sets its id and attributes. buildChildren then sends each child
 * element to the matching builder and adds the result, and nested window elements come back
 * through build. After the children, any UIPartsState saved for the id is applied. Cache scroll
 * windows then get their pages, scroll buttons and actions, while other windows get only their
 * pages. Last, the window is registered with the context and the applied state is discarded.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ReflectionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uiframework.listener.InitActionListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsWeakReferenceRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsCacheScrollWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;

/**
 * ウィンドウ要素からウィンドウのUIパーツを構築するビルダです。
 * <p>
 * {@link UIPartsCacheScroll}のウィンドウには、ページ、スクロールボタン及びアクションが設定されます。
 */
public final class WindowBuilder extends
		PreprocessedUIPartsBuilder {
	
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static WindowBuilder instance = new WindowBuilder();
	
	private WindowBuilder(){
		super();
	}
	
	public static synchronized WindowBuilder getInstance(){
		return instance;
	}


	/** {@inheritDoc} */
	protected final UIParts doBuild(ScreenContext screenContext, Element e)
			throws UIFrameworkException {
		//build window
		UIPartsWindowContainer uiparts = screenContext
				.getUIPartsFactory().createWindow(
						XmlParserWrapper.getAttrValue(e,
								UIFrameworkConstants.UIPARTS_ATTR_TYPE));
		// The id is read once and used as the key for the saved state, the initializer group and
		// the ids of the scroll pages.
		String id = XmlParserWrapper.getAttrValue(e, UIFrameworkConstants.UIPARTS_ATTR_ID);
		try {
			((UIParts) uiparts).setId(id);
			((UIParts) uiparts).setAttributes(XmlParserWrapper.getAllAttrubtes(e));
		} catch (Exception exception) {
			// Any failure in setId or setAttributes becomes a BUILD_UIPARTS_FAIL exception whose
			// message gives the element's id and type, with the original exception kept as the
			// cause.
			throw new UIFrameworkException(
					ExceptionType.BUILD_UIPARTS_FAIL,
					"WindowBuilder",
					"doBuild",
					"Set attributes error, which id is "
							+ XmlParserWrapper.getAttrValue(e,
									UIFrameworkConstants.UIPARTS_ATTR_ID)
							+ ", type is "
							+ XmlParserWrapper.getAttrValue(e,
									UIFrameworkConstants.UIPARTS_ATTR_TYPE)
							+ ". ", exception);
		}
		// set child
		buildChildren(screenContext, e, uiparts);
		//find the UIPartsState and assign to the window.
		UIPartsState state = screenContext.getUIPartsState(id);
		// The state is applied after the children are built and before the pages, and only when
		// the context holds one for this id.
		if (null != state) {
			((UIParts) uiparts).setUIPartsState(state);
		}
		
		//load pages and set actions
		if ((uiparts instanceof UIPartsCacheScroll)){
			// Building of the scroll children is bracketed by updateGroup(id, true) and
			// updateGroup(id, false). The oninit task that buildScrollChildren adds to the
			// initializer is therefore registered between the two calls.
			screenContext.getInitializer().updateGroup(id, true);
			buildScrollChildren(screenContext, e, (UIPartsCacheScroll) uiparts);
			screenContext.getInitializer().updateGroup(id, false);
		}else{
			// Non-scroll windows take only their page children here. Their actions have already
			// been attached by buildChildren.
			buildPages(screenContext, e, uiparts);
			
		}
		//add the current window to the context for future reference.
		screenContext.addWindow(uiparts);
		//remove the state once it has been applied.
		if (null != state) {
			// The state is removed only after the window has been added to the context, so a saved
			// state is applied to one build only.
			screenContext.removeUIPartsState(id);
		}
		return uiparts;

	}

	/**
	 * Children are handled in document order, and each result is added to the window in that
	 * order. Tags that match no branch are ignored.
	 */
	private void buildChildren(ScreenContext screenContext, Element e,
			UIPartsWindowContainer uiparts)
			throws UIFrameworkException {
		UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
		UIPartsBuilder abbuilder = null;
		UIParts uiPartsResult = null;
		Element[] children = XmlParserWrapper.getChildElement(e);
		for (int i = 0; i < children.length; i++) {
			if (UIFrameworkConstants.NAVIGATOR_TAG.equals(children[i].getName())) {
				//build navigator 
				abbuilder = factory.createNavigatorBuilder();
				uiparts.add((UIPartsCacheNavigator) abbuilder.build(screenContext,
						children[i]));
			} else if (UIFrameworkConstants.PART_TAG.equals(children[i].getName())) {
				//build parts list
				abbuilder = factory.createPartBuilder();
				uiparts.add((UIPartsComponentList) abbuilder.build(screenContext,
						children[i]));
			} else if (UIFrameworkConstants.GROUP_TAG.equals(children[i].getName())) {
				//build group control list
				abbuilder = factory.createGroupBuilder();
				uiPartsResult = abbuilder.build(screenContext, children[i]);
				// A radio button group brings its buttons through a temp object stored under the
				// group's id. If a group with that id is already cached, the buttons are merged
				// into it; otherwise the new group is cached. For example, a second group element
				// with an existing id adds its buttons to the first group. If no buttons are
				// stashed, the group is neither cached nor added.
				if (uiPartsResult instanceof UIPartsWeakReferenceRadioBtnGroup) {
					UIPartsButton[] btns = (UIPartsButton[])screenContext
					.getTempObject(uiPartsResult.getId());
					if (btns != null) {
						UIParts uiPart = null;
						if ((uiPart = screenContext.getCachedUIParts(uiPartsResult.getId())) != null) {
							((UIPartsGroupControl) uiPart).addBtns(btns);
							// The merged group is cached again under its own id.
							screenContext.cacheUIParts(uiPart.getId(), uiPart);
						} else {
							screenContext.cacheUIParts(
									uiPartsResult.getId(), uiPartsResult);
						}
						
						// The window holds the buttons themselves, not the group object.
						for (int j = 0; j < btns.length; j++) {
							uiparts.add(btns[j]);
						}
						// The temp object is cleared so that a later group with the same id does
						// not pick up these buttons again.
						screenContext.clearTempObject(uiPartsResult.getId());
					}
				} else if (uiPartsResult instanceof UIPartsComponentList) {
					// A group result that is neither a radio group nor a component list is
					// dropped.
					uiparts.add((UIPartsComponentList) uiPartsResult);
				}
			} else if (UIFrameworkConstants.WINDOW_TAG.equals(children[i].getName())) {
				// A nested window element is built by this same builder, so its own children,
				// state and pages are handled the same way.
				uiparts
						.add((UIPartsWindowContainer) this
								.build(screenContext, children[i]));
			} else if(UIFrameworkConstants.OPTION_TAG.equals(children[i].getName())){
				((UIParts)uiparts).setUserData(XmlParserWrapper.getAllAttrubtes(children[i]));
			} else if (UIFrameworkConstants.ACTION_TAG.equals(children[i].getName())){
				// Action children are attached here for every window type; for cache scroll
				// windows, buildScrollChildren handles the action elements again.
				UIPartsBuildersUtil.setActionListner(uiparts, children[i], screenContext);
			}else if(UIFrameworkConstants.TREE_TAG.equals(children[i].getName())){
				uiparts.add((UIPartsCacheTree)factory.createTreeBuilder()
						.build(screenContext, children[i]));
			}else if(UIFrameworkConstants.CUSTOMIZE_TAG.equals(children[i].getName())){
				// The customize builder's result must be both a CustomUIParts and a
				// UIPartsVirtualWindow, or the casts throw ClassCastException.
				uiparts.add((UIPartsVirtualWindow)(CustomUIParts)factory.createCustomizeBuilder()
						.build(screenContext, children[i]));
			}
		}
	}
	
	/**
	 * Handles page, scroll-button and action children of a cache scroll window. After the loop it
	 * always adds the page-scroll listeners, even when no action element names them.
	 */
	private void buildScrollChildren(ScreenContext screenContext, Element e,
			UIPartsCacheScroll uiparts)
			throws UIFrameworkException {
		UIPartsWindowContainer page = null;
		Element[] children = XmlParserWrapper.getChildElement(e);
		UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
		for (int i = 0; i < children.length; i++) {
			if(UIFrameworkConstants.PAGE_TAG.equals(children[i].getName())){
				// pageNumber must be a numeric attribute, or Integer.parseInt throws
				// NumberFormatException. The page element is forced to type Window and given an id
				// made of the scroll window's id plus that number, e.g. window "list" with
				// pageNumber 2 gives "list2".
				int pageNumber = Integer.parseInt(XmlParserWrapper.getAttrValue(children[i], "pageNumber"));
				children[i].setAttribute("", "type", "Window");
				children[i].setAttribute("", "id",((UIParts)uiparts).getId() + String.valueOf(pageNumber));
				page = (UIPartsWindowContainer) (factory.createPageBuilder()).build(screenContext, children[i]);
				((UIPartsWindowContainer) uiparts).add(page);
			}else if(UIFrameworkConstants.SCROLLBUTTON_TAG.equals(children[i].getName())){
				buildScrollButtons(screenContext, children[i], uiparts);
			}else if(UIFrameworkConstants.ACTION_TAG.equals(children[i].getName())){
				// Actions assume the scroll window is a UIPartsCacheScrollWindow; any other
				// implementation fails this cast.
				UIPartsCacheScrollWindow window = (UIPartsCacheScrollWindow) uiparts;
				String actionId = XmlParserWrapper.getAttrValue(children[i], UIFrameworkConstants.ACTION_ID);
				// For oninit, the executors are loaded into an InitActionListener and a task keyed
				// by the window id is queued on the initializer. The event fires only when the
				// initializer later calls perform, passing its flag through. Any other action id
				// gets a UIActionListener registered under that id straight away.
				if (UIFrameworkConstants.ACTION_ONINIT.equals(actionId)) {
					//the init action is run later through the initializer.
					final InitActionListener initListener = new InitActionListener(screenContext);
					UIPartsBuildersUtil.processExecutors(children[i], screenContext, initListener, ((UIPartsImpl) window).getId());
					screenContext.getInitializer().addTask(new ActionTask(((UIPartsImpl) window).getId()) {
						public final void perform(boolean flag) throws UIFrameworkException {
							initListener.actionPerformed(new ActionEvent(UIFrameworkConstants.ACTION_ONINIT), flag);
						}
					});
				} else {
					UIActionListener listener = new UIActionListener(screenContext);
					UIPartsBuildersUtil.processExecutors(children[i], screenContext, listener, ((UIPartsImpl) window).getId());
					window.setActionListener(actionId, listener);
				}
			}
		}
		// Runs after all action elements, so a listener set from the XML already exists and is
		// extended rather than replaced.
		addPageScrollListeners((UIPartsCacheScrollWindow) uiparts, ACTIONNAMES, screenContext);
	}
	/**
	 * Action ids that receive the checkPanelAction executor; their order is the order they are
	 * processed in.
	 */
	private final static String[] ACTIONNAMES = new String[]{"onPageScrollUp",
		"onPageScrollDown", "onPageTop",
		"onPageBottom"};
	
	private static void addPageScrollListeners(UIPartsCacheScrollWindow uiparts, String[] names, ScreenContext screenContext) throws UIFrameworkException{
		UIActionListener listener = null;
		// One executor instance is shared by all four listeners.
		ActionExecutor executor = ReflectionExecutorFactory.getInstance()
			.createActionExecutor("checkPanelAction");
		for(int i = 0; i < names.length; i++){
			// Any existing listener must be a UIActionListener. If onPageScrollUp was defined in
			// XML, checkPanelAction runs after its executors; if not, a new listener holding only
			// checkPanelAction is registered.
			listener = (UIActionListener)uiparts.getActionListener(names[i]);
			if(null != listener){
				listener.addActionExecutor(executor);
			}else{
				listener = new UIActionListener(screenContext);
				listener.addActionExecutor(executor);
				uiparts.setActionListener(names[i], listener);
			}
		}
	}
	
	/**
	 * creates the scroll buttons inside a cache scroll window and sets requester listener.
	 * @param screenContext the screen content.
	 * @param e the scroll button element.
	 * @param uiparts the scroll window that receives the buttons.
	 * @throws UIFrameworkException if any problems occur.
	 */
	private static void buildScrollButtons(ScreenContext screenContext,
			Element e, UIPartsCacheScroll uiparts)
			throws UIFrameworkException {
		// Each recognised child is built by the part builder and must produce a UIPartsButton. A
		// child named "pageDown" sets the max-page-down button, and names matching none of the
		// four are ignored.
		Element[] children = XmlParserWrapper.getChildElement(e);
		UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
		for (int i = 0; i < children.length; i++) {
			if("pageScrollUp".equals(children[i].getName())){
				uiparts.setPageUpButton((UIPartsButton)factory.createPartBuilder().build(screenContext, children[i]));
			}else if("pageScrollDown".equals(children[i].getName())){
				uiparts.setPageDownButton((UIPartsButton)factory.createPartBuilder().build(screenContext, children[i]));
			}else if("pageTop".equals(children[i].getName())){
				uiparts.setMaxPageUpButton((UIPartsButton)factory.createPartBuilder().build(screenContext, children[i]));
			}else if("pageDown".equals(children[i].getName())){
				uiparts.setMaxPageDownButton((UIPartsButton)factory.createPartBuilder().build(screenContext, children[i]));
			}
		}
		// A new PageRequestListener is set even when the element has no button children.
		uiparts.setPageRequestListener(UIPartsRequestListenerFactory
				.getInstance().createPageRequestListener());
	}

	/**
	 * Unlike scroll pages, these page elements keep their own id; only their type is forced to
	 * Window. Other child tags are ignored here.
	 */
	private static void buildPages(ScreenContext screenContext, Element e,
			UIPartsWindowContainer uiparts)
			throws UIFrameworkException {
		UIPartsWindowContainer window = null;
		Element[] children = XmlParserWrapper.getChildElement(e);
		UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
		for (int i = 0; i < children.length; i++) {
			if(UIFrameworkConstants.PAGE_TAG.equals(children[i].getName())){
				children[i].setAttribute("", "type", "Window");	
				window = (UIPartsWindowContainer) (factory.createPageBuilder()).build(screenContext, children[i]);
				uiparts.add(window);
			}
		}
	}

}
