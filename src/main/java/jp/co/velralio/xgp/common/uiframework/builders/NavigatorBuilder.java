/*
 * Builds a navigator UI part from an XML element. The context's factory creates the part from the
 * element's type attribute, and the element's id and attributes are copied onto it. Any state the
 * screen context holds for that id is applied, then removed once building ends. For a cache
 * navigator, the children are walked in document order and built by the other builders. Windows,
 * custom parts and pages are added, and only the page whose number equals the currentPage
 * attribute also has its selected item's window built. The page and window request listeners are
 * attached last.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;

/**
 * Builder for navigator elements, reached through the single shared instance; it keeps no
 * per-build fields, so that instance is reused for every build.
 */
public final class NavigatorBuilder extends PreprocessedUIPartsBuilder {

    /**
     * Created once at class load; the private constructor below prevents any other instance.
     */
    private static NavigatorBuilder instance = new NavigatorBuilder();

    private NavigatorBuilder() {
        // NOP
    }

    /**
     * Always returns the same eagerly created object; the lock only guards reading that field.
     */
    public synchronized static NavigatorBuilder getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    protected final UIParts doBuild(ScreenContext context, Element element) throws UIFrameworkException {

        // create UIParts.
        UIParts parts = context.getUIPartsFactory().createNavigator(XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE));
        // The id is read once and then used three ways: as the part's id, as the key for saved
        // state, and as the group key passed to the initializer.
        String id = XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID);
        // set attributes.
        try {
            parts.setId(id);
            parts.setAttributes(XmlParserWrapper.getAllAttrubtes(element));
        } catch (Exception e) {
            // Any exception from setId or setAttributes is rethrown as a BUILD_UIPARTS_FAIL with
            // the element's id and type in the message and the original exception as cause.
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL, "NavigatorBuilder", "doBuild", "Set attributes error, which id is "
                + XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID) + ", type is "
                + XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE) + ". ", e);
        }

        // reflect UIPartsState.
        UIPartsState uiPartsState = context.getUIPartsState(id);
        // Saved state is optional; the part keeps its defaults when the context has nothing stored
        // for this id.
        if (null != uiPartsState) {
            parts.setUIPartsState(uiPartsState);
        }

        // populate navigator.
        if (parts instanceof UIPartsCacheNavigator) {
            // Marks the group for this id as being updated while the children are built; the call
            // with false below clears the mark once population returns.
            context.getInitializer().updateGroup(id, true);
            populateNavigator((UIPartsCacheNavigator) parts, element, context);
            context.getInitializer().updateGroup(id, false);
        }

        // The saved state is dropped from the context only if one was found, and only after the
        // whole subtree has been built.
        if (null != uiPartsState) {
            context.removeUIPartsState(id);
        }

        return parts;
    }

    private void populateNavigator(UIPartsCacheNavigator navigator, Element element, ScreenContext context) throws UIFrameworkException {
        // set action listener.
        String[] actions = new String[] {
            "onSelect",
            "onItemScrollUp",
            "onItemScrollDown",
            "upMaxScroll",
            "downMaxScroll"
        };
        // Registers the five navigator event names as action listeners through the shared helper.
        UIPartsBuildersUtil.setCheckPanelActionListener(navigator, actions, context);

        // obtain current-page.
        String currentPage = XmlParserWrapper.getAttrValue(element, "currentPage");
        // currentPage must be a decimal integer; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which is not wrapped in UIFrameworkException.
        int page = Integer.parseInt(currentPage);

        // add child element by order.
        Element[] children = XmlParserWrapper.getChildElement(element);
        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
        // Counts every page child, not only the current one; the total is used only in the page-0
        // case below.
        int amountOfPage = 0;
        for (int i = 0; i < children.length; i++) {
            // Children are dispatched by tag name in document order, so windows and pages are
            // added in the order they are written; action tags and unknown tags are skipped.
            if (UIFrameworkConstants.WINDOW_TAG.equals(children[i].getName())) {
                UIPartsWindowContainer window = (UIPartsWindowContainer) factory.createWindowBuilder().build(context, children[i]);
                navigator.add(window);
            } else if (UIFrameworkConstants.OPTION_TAG.equals(children[i].getName())) {
                ((UIParts) navigator).setUserData(XmlParserWrapper.getAllAttrubtes(children[i]));
            } else if (UIFrameworkConstants.CUSTOMIZE_TAG.equals(children[i].getName())) {
                CustomUIParts custom = (CustomUIParts) factory.createCustomizeBuilder().build(context, children[i]);
                navigator.add((UIPartsVirtualWindow) custom);
            } else if (UIFrameworkConstants.PAGE_TAG.equals(children[i].getName())) {
                String pageNumber = XmlParserWrapper.getAttrValue(children[i], "pageNumber");
                int tempPage = Integer.parseInt(pageNumber);
                // Changes the parsed element's type to "Navigator" before building it, so
                // PageBuilder creates the cache-page form of the part; the cast two lines down
                // requires that form.
                children[i].setAttribute("", "type", "Navigator");
                UIParts pagePart = factory.createPageBuilder().build(context, children[i]);
                UIPartsCachePage cachePage = (UIPartsCachePage) pagePart;
                navigator.addPage(cachePage);
                // construct current page of navigator.
                if (tempPage == page) {
                    // Searches this page for an item marked selected="true"; if there is none, the
                    // page's first child element is taken, whatever its tag, and an empty page
                    // yields no window.
                    Element item = XmlParserWrapper.findElement("item", "selected", "true", children[i]);
                    // no selected item, default select the first child.
                    if ((null == item) && (XmlParserWrapper.getChildElement(children[i]).length > 0)) {
                        item = XmlParserWrapper.getChildElement(children[i])[0];
                    }
                    if (null != item) {
                        // The item's windowId names the window element to look for inside the
                        // item; if no such window exists, nothing is added for this page.
                        String id = XmlParserWrapper.getAttrValue(item, "windowId");
                        Element windowElm = XmlParserWrapper.findElement("window", "id", id, item);
                        UIPartsWindowContainer window = null;
                        if (null != windowElm) {
                            window = (UIPartsWindowContainer) UIPartsBuilderFactory.getInstance().createWindowBuilder().build(context, windowElm);
                            navigator.add(window);
                        }
                    }
                }
                amountOfPage++;
            } else if (UIFrameworkConstants.ACTION_TAG.equals(children[i].getName())) {
                // nothing to build for actions.
            }
        }

        // The page count is stored only when currentPage is 0 and the navigator does not report an
        // insufficient page. For example, currentPage 0 with three page children sets 3, while
        // currentPage 2 leaves the count untouched; the casts require the navigator to implement
        // both scroll interfaces.
        if ((0 == page) && (!((UIPartsCacheScroll) navigator).isInsufficientPage())) {
            // set the amount of page.
            ((UIPartsCachePageScroll) navigator).setAmountOfPage(amountOfPage);
        }

        // add the request listener.
        ((UIPartsCacheScroll) navigator).setPageRequestListener(UIPartsRequestListenerFactory.getInstance().createPageRequestListener());
        // Both request listeners are attached only after all children have been added.
        navigator.setWindowRequestListener(UIPartsRequestListenerFactory.getInstance().createWindowRequestListener());
    }
}
