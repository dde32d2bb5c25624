package jp.co.velralio.xgp.common.uiframework.custom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * This CustomUIParts is the Email Address Selector built on a wrapped ItemSelector. It shows the To, Cc, Bcc and
 * ReplyTo categories, each one only when its show attribute is "true", and delegates all other work to the
 * ItemSelector.
 * 
 * @see ItemSelector
 */
public class EmailSelector extends CustomUIPartsWindow {

	/**
	 * The wrapped ItemSelector which does most of EmailSelector's work.
	 * 
	 */
	private ItemSelector itemSelector;

	/**
	 * The attributes and status of To tab in EmailSelector.
	 */
	private Map toAttributes;

	/**
	 * The attributes and status of Cc tab in EmailSelector.
	 */
	private Map ccAttributes;

	/**
	 * The attributes and status of Bcc tab in EmailSelector.
	 */
	private Map bccAttributes;

	/**
	 * The attributes and status of ReplyTo tab in EmailSelector.
	 */
	private Map replyToAttributes;

	/**
	 * The font size of the category items. The initial value is F16, it could be replaced by the fontSize attribute.
	 */
	private String fontSize = "F16";

	/**
	 * {@inheritDoc}
	 */
	public Map getLastSelectedItem() {
		return this.itemSelector.getLastSelectedItem();
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(final UIPartsBMPIcon icon) {
		this.itemSelector.add(icon);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(final UIPartsCacheNavigator navigator) {
		this.itemSelector.add(navigator);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(final UIPartsComponentList componentList) {
		this.itemSelector.add(componentList);
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(final UIPartsWindowContainer windowContainer) {
		this.itemSelector.add(windowContainer);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addItems(final List itemList) throws UIFrameworkException {
		this.itemSelector.addItems(itemList);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addValues(final List valuesList) {
		this.itemSelector.addValues(valuesList);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Builds the selectionCategory extension data of the ItemSelector from the shown tabs: To, Cc, Bcc and ReplyTo.
	 * Only the first shown tab is selected. Then the ItemSelector is created.
	 * </p>
	 * 
	 * @see CustomUIPartsWindow#create()
	 */
	public void create() {
		Element extensionElement = new Element();
		extensionElement.setName(UIFrameworkConstants.EXTENSION_TAG);

		Element itemCagoryNode = new Element();
		itemCagoryNode.setName("selectionCategory");

		Element itemList = null;
		// isFirst starts false and turns true once any tab is added, so only the first shown tab
		// gets selected="true"; the name means "a tab was already added", not "this is the first".
		boolean isFirst = false;

		// To
		if ("true".equalsIgnoreCase((String) toAttributes.get("isShow"))) {
			itemList = createItemElement("To", (String) toAttributes.get(CustomUIPartsConstants.SELECTED_LABEL),
					fontSize, isFirst, "to");
			itemCagoryNode.addChild(Node.ELEMENT, itemList);
			// The flag is set after each shown tab and never reset, so every later tab is created
			// unselected. Moving this line before the call would leave no tab selected.
			isFirst = true;
		}

		// Cc
		if ("true".equalsIgnoreCase((String) ccAttributes.get("isShow"))) {
			itemList = createItemElement("Cc", (String) ccAttributes.get(CustomUIPartsConstants.SELECTED_LABEL),
					fontSize, isFirst, "cc");
			itemCagoryNode.addChild(Node.ELEMENT, itemList);
			isFirst = true;
		}

		// Bcc
		if ("true".equalsIgnoreCase((String) bccAttributes.get("isShow"))) {
			itemList = createItemElement("Bcc", (String) bccAttributes.get(CustomUIPartsConstants.SELECTED_LABEL),
					fontSize, isFirst, "bcc");
			itemCagoryNode.addChild(Node.ELEMENT, itemList);
			isFirst = true;
		}

		// ReplyTo
		if ("true".equalsIgnoreCase((String) replyToAttributes.get("isShow"))) {
			// As the last tab, ReplyTo does not need to set isFirst afterwards.
			itemList = createItemElement("ReplyTo", (String) replyToAttributes.get(CustomUIPartsConstants.SELECTED_LABEL),
					fontSize, isFirst, "replyTo");
			itemCagoryNode.addChild(Node.ELEMENT, itemList);
		}

		extensionElement.addChild(Node.ELEMENT, itemCagoryNode);

		try {
			// setExtensionData is overridden in this class to do nothing, so the category data
			// must be passed to the wrapped ItemSelector directly. An EmailSelector given
			// extension data from outside keeps only this generated element.
			itemSelector.setExtensionData(extensionElement);

		} catch (UIFrameworkException exception) {
			// A failure here is printed and otherwise ignored; create still runs, just without the
			// categories.
			exception.printStackTrace();
		}

		// The extension data has to be set before the ItemSelector is created so that the category
		// items are part of what gets built.
		this.itemSelector.create();
	}

	/**
	 * {@inheritDoc}
	 */
	public void create(final Window parent) {
		this.itemSelector.create(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	public void destroy() {
		this.itemSelector.destroy();
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		this.itemSelector.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(final Object obj) {
		// equals and hashCode both defer to the ItemSelector, so the two stay consistent with each
		// other. An EmailSelector compares only by its ItemSelector, not by itself.
		if (obj instanceof EmailSelector) {
			return this.itemSelector.equals(((EmailSelector) obj).itemSelector);
		}
		return this.itemSelector.equals(obj);
	}

	/**
	 * {@inheritDoc}
	 */
	public void eventChangeLocale(UIPartsSystemEvent event) {
		this.itemSelector.eventChangeLocale(event);
	}

	/**
	 * {@inheritDoc}
	 */
	public Point getAbsPoint() {
		return this.itemSelector.getAbsPoint();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsActionListener getActionListener(final String name) {
		return this.itemSelector.getActionListener(name);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getAppearanceType() {
		return this.itemSelector.getAppearanceType();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getAttribute(final String name) {
		return this.itemSelector.getAttribute(name);
	}

	/**
	 * {@inheritDoc}
	 */
	public Map getAttributes(final List keyList) {
		return this.itemSelector.getAttributes(keyList);
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsComponentList getChildComponent(final String id) {
		return this.itemSelector.getChildComponent(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsComponentList[] getChildComponentList() {
		return this.itemSelector.getChildComponentList();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIParts[] getChildList() {
		return this.itemSelector.getChildList();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public UIPartsCacheNavigator getChildNeoNavigator(final String id) {
		return this.itemSelector.getChildNeoNavigator(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsCacheNavigator[] getChildNeoNavigatorList() {
		return this.itemSelector.getChildNeoNavigatorList();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsWindowContainer getChildWindowContainer(final String id) {
		return this.itemSelector.getChildWindowContainer(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsWindowContainer[] getChildWindowContainerList() {
		return this.itemSelector.getChildWindowContainerList();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return this.itemSelector.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getKeyList() {
		return this.itemSelector.getKeyList();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getPageNumber() {
		return this.itemSelector.getPageNumber();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIParts getParentUIParts() {
		return this.itemSelector.getParentUIParts();
	}

	/**
	 * {@inheritDoc}
	 */
	public Rect getRect() {
		return this.itemSelector.getRect();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSearchCondition() {
		return this.itemSelector.getSearchCondition();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTabTitle() {
		return this.itemSelector.getTabTitle();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIParts[] getUIPartsAll() {
		return this.itemSelector.getUIPartsAll();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsState getUIPartsState() {
		return this.itemSelector.getUIPartsState();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getUserData() {
		return this.itemSelector.getUserData();
	}

	/**
	 * {@inheritDoc}
	 */
	public ItemEnumeration getValues() {
		return this.itemSelector.getValues();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ItemEnumeration
	 */
	public ItemEnumeration getValues(final String type) {
		return this.itemSelector.getValues(type);
	}

	/**
	 * {@inheritDoc}
	 */
	public Window getWindow() {
		return this.itemSelector.getWindow();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsColor getWindowBGUIPartsColor() {
		return this.itemSelector.getWindowBGUIPartsColor();
	}

	/**
	 * {@inheritDoc}
	 */
	public UIPartsColor getWindowFGUIPartsColor() {
		return this.itemSelector.getWindowFGUIPartsColor();
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		return this.itemSelector.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDisplayEnabled() {
		return this.itemSelector.isDisplayEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDisplayVisible() {
		return this.itemSelector.isDisplayVisible();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEnabled() {
		return this.itemSelector.isEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRequiredInput() {
		return this.itemSelector.isRequiredInput();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isVisible() {
		return this.itemSelector.isVisible();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAll() {
		this.itemSelector.removeAll();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeComponent(final UIPartsComponentList componentList) {
		this.itemSelector.removeComponent(componentList);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeNeoNavigator(final UIPartsCacheNavigator navigator) {
		this.itemSelector.removeNeoNavigator(navigator);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeUIParts(final String id) {
		this.itemSelector.removeUIParts(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeWindowContainer(final UIPartsWindowContainer windowContainer) {
		this.itemSelector.removeWindowContainer(windowContainer);
	}

	/**
	 * {@inheritDoc}
	 */
	public void repaint() {
		this.itemSelector.repaint();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setActionListener(final String type, final UIPartsActionListener listener) {
		this.itemSelector.setActionListener(type, listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAppearanceType(final String appearanceType) {
		this.itemSelector.setAppearanceType(appearanceType);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * While the ItemSelector's attributes are pending, the selected item category is turned on with its width from the
	 * panel properties, the summary display attribute defaults to "label,value", and 'displayingAttribute' is also
	 * used for the selected items. The show and label attributes of the To, Cc, Bcc and ReplyTo tabs are stored, and if
	 * no tab is shown the parts is disabled.
	 * </p>
	 */
	public void setAttributes(Map attributeMap) throws UIPartsException {
		// These defaults and per-tab values are applied only while the ItemSelector's attributes
		// are pending; after that the map goes straight through to the ItemSelector.
		if (itemSelector.isAttributesPending()) {
			// map and map1 are the same object as attributeMap, so every put below changes the
			// caller's map.
			Map map = attributeMap;
			Properties prop = CustomUIPartsUtil.loadPanelProperties(this);

			// Turning on the category column of the selected items is forced, whatever the caller
			// passed.
			map.put(CustomUIPartsConstants.DISPLAY_ITEM_CATEGORY, "true");
			// If the panel properties have no such key, the width is stored as null.
			map.put(CustomUIPartsConstants.ITEM_CATEGORY_WIDTH, prop
					.getProperty("scrollListEmail.itemCellWidths.left"));

			// default display attribute of the summary
			if (!map.containsKey(CustomUIPartsConstants.DISP_ATTR_OF_SUMMARY)) {
				map.put(CustomUIPartsConstants.DISP_ATTR_OF_SUMMARY, "label,value");
			}

			// The caller's displayingAttribute replaces any value already given for the
			// selected-items display attribute.
			if (map.containsKey("displayingAttribute")) {
				map.put(CustomUIPartsConstants.DISP_ATTR_OF_SELECTEDITEMS, map
						.get("displayingAttribute"));
			}

			// The properties are needed only for the width above, so they are cleared right after
			// use.
			prop.clear();

			if (attributeMap.containsKey("fontSize")) {
				fontSize = (String) attributeMap.get("fontSize");
			}

			Map map1 = attributeMap;
			// isShown carries over between tabs: if "showCc" is missing, the Cc check still sees
			// the To value. So a tab without its own show key gets its values-tag attributes
			// whenever the tab before it was shown, even though its isShow entry stays unset and
			// create() leaves it out.
			String isShown = null;
			boolean isAtLeastOneDisplayed = false;

			// To
			if (map1.containsKey("showTo")) {
				isShown = (String) map1.get("showTo");
				// create() reads isShow later; this map is kept across calls, so a value from an
				// earlier call stays unless it is overwritten.
				this.toAttributes.put("isShow", isShown);
			}

			if (map1.containsKey(CustomUIPartsConstants.DEST_TO_LABEL)) {
				String toLabel = (String) map1.get(CustomUIPartsConstants.DEST_TO_LABEL);

				this.toAttributes.put(CustomUIPartsConstants.SELECTED_LABEL, toLabel);
			}

			// The id is always written, whether or not the tab is shown; it matches the valueId
			// given in create() and the key that setResult accepts.
			this.toAttributes.put(UIFrameworkConstants.UIPARTS_ATTR_ID,
					"to");

			// to change the attribute
			if ("true".equalsIgnoreCase(isShown)) {
				setValuesTagAttributes(toAttributes);
				isAtLeastOneDisplayed = true;
			}

			// Cc
			if (map1.containsKey("showCc")) {
				isShown = (String) map1.get("showCc");
				this.ccAttributes.put("isShow", isShown);
			}

			if (map1.containsKey(CustomUIPartsConstants.DEST_CC_LABEL)) {
				String ccLabel = (String) map1.get(CustomUIPartsConstants.DEST_CC_LABEL);

				this.ccAttributes.put(CustomUIPartsConstants.SELECTED_LABEL, ccLabel);
			}

			this.ccAttributes.put(UIFrameworkConstants.UIPARTS_ATTR_ID,
					"cc");

			if ("true".equalsIgnoreCase(isShown)) {
				setValuesTagAttributes(ccAttributes);
				isAtLeastOneDisplayed = true;
			}

			// Bcc
			if (map1.containsKey("showBcc")) {
				isShown = (String) map1.get("showBcc");
				this.bccAttributes.put("isShow", isShown);
			}

			if (map1.containsKey(CustomUIPartsConstants.DEST_BCC_LABEL)) {
				String bccLabel = (String) map1.get(CustomUIPartsConstants.DEST_BCC_LABEL);
				this.bccAttributes.put(CustomUIPartsConstants.SELECTED_LABEL, bccLabel);
			}
			this.bccAttributes.put(UIFrameworkConstants.UIPARTS_ATTR_ID,
					"bcc");

			// to change the attribute
			if ("true".equalsIgnoreCase(isShown)) {
				setValuesTagAttributes(bccAttributes);
				isAtLeastOneDisplayed = true;
			}

			// ReplyTo
			if (map1.containsKey("showReplyTo")) {
				isShown = (String) map1.get("showReplyTo");
				this.replyToAttributes.put("isShow", isShown);
			}

			if (map1.containsKey(CustomUIPartsConstants.DEST_REPLY_LABEL)) {
				String replyToLabel = (String) map1.get(CustomUIPartsConstants.DEST_REPLY_LABEL);
				this.replyToAttributes.put(CustomUIPartsConstants.SELECTED_LABEL, replyToLabel);
			}
			this.replyToAttributes.put(UIFrameworkConstants.UIPARTS_ATTR_ID,
					"replyTo");

			// to change the attribute
			if ("true".equalsIgnoreCase(isShown)) {
				setValuesTagAttributes(replyToAttributes);
				isAtLeastOneDisplayed = true;
			}

			// With no shown tab, the parts is sent to the ItemSelector already disabled.
			if (!isAtLeastOneDisplayed) {
				map1.put("enabled", "false");
			}
		}

		// This call happens even when attributes are not pending, so every call reaches the
		// ItemSelector.
		this.itemSelector.setAttributes(attributeMap);
	}

	/**
	 * Create one Element given the attribute of selectionCategory of ItemSelector.
	 * 
	 * @param tag
	 *            id
	 * @param selectionCatgory
	 *            label
	 * @param font
	 *            the size of font
	 * @param isFirst
	 *            true if a tab was already added before, then this item is not selected
	 * @param id
	 *            the value id
	 * @return the create Element object
	 * @see Element
	 */
	private static Element createItemElement(String tag, String selectionCatgory, String font, boolean isFirst,
			String id) {
		Element element = new Element();
		element.setName(UIFrameworkConstants.ITEM_TAG);
		element.setAttribute(null, "fontSize", font);
		// A null label becomes an empty string, so every category item has a label attribute.
		element.setAttribute(null, "label", selectionCatgory != null ? selectionCatgory : "");
		element.setAttribute(null, "id", tag);
		element.setAttribute(null, "valueId", id);
		// "selected" is the inverse of isFirst, so only the first tab added by create() is
		// selected.
		element.setAttribute(null, "selected", String.valueOf(!isFirst));
		return element;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setComponentAttributes(final Map attribute) throws UIPartsException {
		this.itemSelector.setComponentAttributes(attribute);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDisplayAttribute(final String attr) {
		this.itemSelector.setDisplayAttribute(attr);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDisplayEnabled(final boolean displayEnabled) {
		this.itemSelector.setDisplayEnabled(displayEnabled);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDisplayVisible(final boolean displayVisible) {
		this.itemSelector.setDisplayVisible(displayVisible);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(final boolean enabled) {
		this.itemSelector.setEnabled(enabled);
	}

	/**
	 * {@inheritDoc}
	 * <p>Neglect
	 */
	public void setExtensionData(Element extension) throws UIFrameworkException {
	}

	/**
	 * {@inheritDoc}
	 */
	public void setId(final String id) {
		this.itemSelector.setId(id);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setItems(final List items) throws UIFrameworkException {
		this.itemSelector.setItems(items);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPageNumber(final int pageNumber) {
		this.itemSelector.setPageNumber(pageNumber);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setParentUIParts(final UIParts parent) {
		this.itemSelector.setParentUIParts(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRect(final Rect rect) {
		this.itemSelector.setRect(rect);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTabTitle(final String tabTitle) {
		this.itemSelector.setTabTitle(tabTitle);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUIPartsState(final UIPartsState state) {
		this.itemSelector.setUIPartsState(state);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUserData(final Object userData) {
		this.itemSelector.setUserData(userData);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The search result and the search condition are set as items; the values of the To, Cc, Bcc and ReplyTo keys are
	 * set to the tab of the same key. Other keys are ignored.
	 * 
	 * @see CustomUIPartsWindow#setResult(Map)
	 * @param resultMap
	 *            the search result Map
	 * @exception UIFrameworkException
	 *                error occurs
	 */
	public void setResult(final Map resultMap) throws UIFrameworkException {
		Iterator it = resultMap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry ent = (Map.Entry) it.next();
			String key = (String) ent.getKey();

			// The search result and the search condition both go to setItems; if the map holds
			// both keys, the one iterated last wins, and the order depends on the map.
			if (key.equals(CustomUIPartsConstants.SEARCHRESULT)
					|| key.equals(CustomUIPartsConstants.SEARCHCONDITION)) {
				// A missing key or a non-List value makes the casts fail at run time; keys other
				// than these six are skipped, and a null key throws on equals.
				setItems((List) ent.getValue());
			} else if (key.equals("to")) {
				this.setValues(key, (List) ent.getValue());
			} else if (key.equals("cc")) {
				this.setValues(key, (List) ent.getValue());
			} else if (key.equals("bcc")) {
				this.setValues(key, (List) ent.getValue());
			} else if (key.equals("replyTo")) {
				this.setValues(key, (List) ent.getValue());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see CustomUIPartsWindow#setValues(List)
	 */
	public void setValues(final List valuesList) {
		itemSelector.setValues(valuesList);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValues(final String type, final List values) {
		this.itemSelector.setValues(type, values);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValuesTagAttributes(final Map attributes) {
		this.itemSelector.setValuesTagAttributes(attributes);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setVisible(final boolean visible) {
		this.itemSelector.setVisible(visible);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setWindowBGUIPartsColor(final UIPartsColor bgColor) {
		this.itemSelector.setWindowBGUIPartsColor(bgColor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setWindowFGUIPartsColor(final UIPartsColor fgColor) {
		this.itemSelector.setWindowFGUIPartsColor(fgColor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void show() {
		this.itemSelector.show();
	}

	/**
	 * {@inheritDoc}
	 */
	public void showSelf() {
		this.itemSelector.showSelf();
	}

	/**
	 * Constructor for the EmailSelector class.
	 *
	 * @exception UIFrameworkException
	 *                when the ItemSelector can not be created
	 */
	public EmailSelector() throws UIFrameworkException {
		// The attribute maps have to exist before setAttributes and create use them; no
		// constructor argument fills them in.
		super();
		toAttributes = new HashMap(5);
		ccAttributes = new HashMap(5);
		bccAttributes = new HashMap(5);
		replyToAttributes = new HashMap(5);
		itemSelector = new ItemSelector();
	}

	/**
	 * {@inheritDoc}
	 * <p>Initialize the ItemSelector.
	 * @see CustomUIPartsWindow#initialize(ScreenContext)
	 */
	public void initialize(ScreenContext screenContext) throws UIFrameworkException {
		itemSelector.initialize(screenContext);
	}
}
