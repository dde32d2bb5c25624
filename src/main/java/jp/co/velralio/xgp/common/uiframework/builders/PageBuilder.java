/*
 * Builds a page part from an XML element, using the same steps as the navigator builder to create
 * the part, copy its attributes and apply saved state. The type attribute picks the form: a window
 * container is filled from its child elements and then registered with the context, and a cache
 * page is filled with items. Callers choose the form by rewriting that attribute, as
 * NavigatorBuilder does with "Navigator" and nested pages here do with "Window". Radio-button
 * groups pass their buttons through the context's temporary store, keyed by group id. The group
 * itself is cached in the context, so later windows that use the same id share one group.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsWeakReferenceRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;

/**
 * Builder for page elements, reached through the single shared instance; it keeps no per-build
 * fields.
 */
public final class PageBuilder extends PreprocessedUIPartsBuilder {

    /**
     * Created once at class load; the private constructor prevents any other instance.
     */
    private static PageBuilder instance = new PageBuilder();

    private PageBuilder() {
        // NOP
    }

    public synchronized static PageBuilder getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    public final UIParts doBuild(ScreenContext context, Element element) throws UIFrameworkException {

        // create UIParts.
        UIParts parts = context.getUIPartsFactory().createPage(XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE));
        String id = XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID);
        // set attributes.
        try {
            parts.setId(id);
            parts.setAttributes(XmlParserWrapper.getAllAttrubtes(element));
        } catch (Exception e) {
            // Any exception from setId or setAttributes is rethrown as a BUILD_UIPARTS_FAIL with
            // the id, the type and the original cause.
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL, "PageBuilder", "doBuild", "Set attributes error, which id is "
                + XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID) + ", type is "
                + XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE) + ". ", e);
        }

        // reflect UIPartsState.
        UIPartsState uiPartsState = context.getUIPartsState(id);
        // Saved state is applied only when the context holds one for this id; it is removed below
        // after population.
        if (null != uiPartsState) {
            parts.setUIPartsState(uiPartsState);
        }

        // populate page.
        if (parts instanceof UIPartsWindowContainer) {
            populateWindow((UIPartsWindowContainer) parts, element, context);
        } else if (parts instanceof UIPartsCachePage) {
            populatePage((UIPartsCachePage) parts, element, context);
        }

        if (null != uiPartsState) {
            context.removeUIPartsState(id);
        }

        return parts;
    }

    /**
     * Adds each recognised child to the window in document order, then registers the window with
     * the context.
     */
    private void populateWindow(UIPartsWindowContainer window, Element element, ScreenContext context) throws UIFrameworkException {
        // add child element by order.
        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
        Element[] children = XmlParserWrapper.getChildElement(element);
        for (int i = 0; i < children.length; i++) {
            // Action tags and unknown tags fall through without building anything.
            if (UIFrameworkConstants.NAVIGATOR_TAG.equals(children[i].getName())) {
                UIPartsCacheNavigator navigator = (UIPartsCacheNavigator) factory.createNavigatorBuilder().build(context, children[i]);
                window.add(navigator);
            } else if (UIFrameworkConstants.PART_TAG.equals(children[i].getName())) {
                UIPartsComponentList part = (UIPartsComponentList) factory.createPartBuilder().build(context, children[i]);
                window.add(part);
            } else if (UIFrameworkConstants.GROUP_TAG.equals(children[i].getName())) {
                UIParts group = factory.createGroupBuilder().build(context, children[i]);
                // A radio group is never added to the window itself. Only its buttons are added,
                // read back from the temporary store under the group id; other group results are
                // added only if they are component lists, and any other result is dropped.
                if (group instanceof UIPartsWeakReferenceRadioBtnGroup) {
                    // 取出暂时存放在context中的该Group的按钮对象,放到window中.
                    UIPartsButton[] btns = (UIPartsButton[]) context.getTempObject(group.getId());
                    // With no stored buttons, this group is neither cached nor added.
                    if (btns != null) {
                        // 存在这个组件
                        UIParts cparts = context.getCachedUIParts(group.getId());
                        if (cparts != null) {
                            // 第二次使用该Group:
                            // get group from Cache & add & put cache, 并缓存新的Buttons
                            ((UIPartsGroupControl) cparts).addBtns(btns);
                            // The cached group is stored again under the same id after its buttons
                            // are extended.
                            context.cacheUIParts(cparts.getId(), cparts);
                        } else {
                            // 第一次使用该Group:
                            // put group cache
                            context.cacheUIParts(group.getId(), group);
                        }
                        // add buttons to window
                        for (int j = 0; j < btns.length; j++) {
                            // The buttons are added to the window in the order they were stored.
                            window.add(btns[j]);
                        }
                        // 清除临时缓存
                        context.clearTempObject(group.getId());
                    }
                } else if (group instanceof UIPartsComponentList) {
                    // 其它的partList直接加进当前的window中.
                    window.add((UIPartsComponentList) group);
                }
            } else if (UIFrameworkConstants.WINDOW_TAG.equals(children[i].getName())) {
                window.add((UIPartsWindowContainer) factory.createWindowBuilder().build(context, children[i]));
            } else if (UIFrameworkConstants.OPTION_TAG.equals(children[i].getName())) {
                ((UIParts) window).setUserData(XmlParserWrapper.getAllAttrubtes(children[i]));
            } else if (UIFrameworkConstants.PAGE_TAG.equals(children[i].getName())) {
                // A nested page is forced to type "Window" so that PageBuilder returns a window
                // container, as the cast on the next line requires; this changes the parsed
                // element.
                children[i].setAttribute("", "type", "Window");
                UIPartsWindowContainer pageWindow = (UIPartsWindowContainer) factory.createPageBuilder().build(context, children[i]);
                window.add(pageWindow);
            } else if (UIFrameworkConstants.TREE_TAG.equals(children[i].getName())) {
                UIPartsCacheTree tree = (UIPartsCacheTree) factory.createTreeBuilder().build(context, children[i]);
                window.add(tree);
            } else if (UIFrameworkConstants.CUSTOMIZE_TAG.equals(children[i].getName())) {
                CustomUIParts custom = (CustomUIParts) factory.createCustomizeBuilder().build(context, children[i]);
                window.add((UIPartsVirtualWindow) custom);
            } else if (UIFrameworkConstants.ACTION_TAG.equals(children[i].getName())) {
                // nothing to build for actions.
            }
        }
        // Registered only after all children have been added, so a nested window page registers
        // itself before its parent.
        context.addWindow(window);
    }

    /**
     * Fills a cache page; only option and item children are used, and every other tag, including
     * window or page, is ignored.
     */
    private static void populatePage(UIPartsCachePage page, Element element, ScreenContext context) throws UIFrameworkException {
        // add child element by order.
        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
        Element[] children = XmlParserWrapper.getChildElement(element);
        for (int i = 0; i < children.length; i++) {
            if (UIFrameworkConstants.OPTION_TAG.equals(children[i].getName())) {
                ((UIParts) page).setUserData(XmlParserWrapper.getAllAttrubtes(children[i]));
            } else if (UIFrameworkConstants.ITEM_TAG.equals(children[i].getName())) {
                // The item element's type is set to "Page" before building, and the result must be
                // a UIPartsCacheItemImpl for the cast and the add to succeed.
                children[i].setAttribute("", "type", "Page");
                UIPartsCacheItemImpl item = (UIPartsCacheItemImpl) factory.createItemBuilder().build(context, children[i]);
                page.add(item);
            } else if (UIFrameworkConstants.ACTION_TAG.equals(children[i].getName())) {
                // nothing to build for actions.
            }
        }
    }
}
