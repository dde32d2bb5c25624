/*
 * Builds group UI parts from XML elements. doBuild asks the screen context's factory for a group
 * of the element's type, copies the element's id and attributes onto it, and then fills it from
 * the child elements. Radio-button and check-box groups get their buttons, actions, options and
 * initial selection from setupGroupControl. Page-scroll groups get pages, items, scroll buttons
 * and paging attributes from setupPageScroll, which hands the item lists to PageSettingUtil. Child
 * parts are built by builders from UIPartsBuilderFactory, and a UIPartsState saved in the context
 * under the element id is attached to the new part and then removed.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.PageSettingUtil;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheCheckBoxGroup;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheComboBox;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheScrollList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsWeakReferenceRadioBtnGroup;

import org.kxml2.kdom.Element;

public final class GroupBuilder extends PreprocessedUIPartsBuilder {

    /**
     * Single shared instance created when the class loads; the private constructor below keeps
     * other code from making more.
     */
    private static GroupBuilder builder = new GroupBuilder();

    private GroupBuilder() {
    }

    public static synchronized GroupBuilder getInstance() {
        return builder;
    }

    /**
     * Called through the PreprocessedUIPartsBuilder base. The type attribute picks the concrete
     * group class, and that class decides which setup path below runs. A group that matches none
     * of the three tests gets only its id, attributes and saved state.
     */
    @Override
    public final UIParts doBuild(final ScreenContext context, final Element element)
            throws UIFrameworkException {
        // Create by UIPartsFactory.
        UIParts uiParts = context.getUIPartsFactory().createGroup(
                XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE));
        String id = XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID);
        uiParts.setId(id);

        try {
            // Any failure while copying attributes is rethrown as a UIFrameworkException of type
            // BUILD_UIPARTS_FAIL, with the element's id and type in the message and the original
            // cause kept.
            uiParts.setAttributes(XmlParserWrapper.getAllAttrubtes(element));
        } catch (Exception e) {
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL,
                    "GroupBuilder", "doBuild",
                    // MSG:Set attributes error. The XML element id is 'XXX', the type is 'XXX'.
                    new StringBuffer().append("Set attributes error, ").append("which id is ").append(
                            XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID))
                            .append(", type is ").append(
                                    XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE))
                            .append(". ").toString(), e);
        }

        // Process sub elements.
        if (uiParts instanceof UIPartsWeakReferenceRadioBtnGroup) {
            // Tested first, so a weak-reference radio group takes this path even if it also
            // matches the next test. Passing true makes setupGroupControl collect the buttons
            // instead of reading their selected flags.
            setupGroupControl((UIPartsGroupControl) uiParts, element, context, true);
        } else if (uiParts instanceof UIPartsCacheRadioBtnGroup
                || uiParts instanceof UIPartsCacheCheckBoxGroup) {
            setupGroupControl((UIPartsGroupControl) uiParts, element, context, false);
        } else if (uiParts instanceof UIPartsCachePageScroll) {
            setupPageScroll((UIPartsCachePageScroll) uiParts, element, context);
        }

        // set the UIPartsState.
        UIPartsState uiPartsState = context.getUIPartsState(id);
        // A null result means nothing was saved for this id and the step is skipped. Otherwise the
        // saved state is attached to the new part and then removed from the context.
        if (null != uiPartsState) {
            uiParts.setUIPartsState(uiPartsState);
            context.removeUIPartsState(id);
        }
        return uiParts;
    }

    /**
     * Fills a radio-button or check-box group from its children: part tags become buttons, option
     * tags become user data, action tags become listeners, and a set tag supplies a selection that
     * an initializer task applies later. With isWeakReference true, the built buttons are stored
     * as a temp object under the group id. With false, each button that reports isSelected is
     * passed to setSelected by its id.
     */
    private void setupGroupControl(final UIPartsGroupControl uiPartsControl, 
            final Element element, final ScreenContext context, final boolean isWeakReference)
            throws UIFrameworkException {

        // Set check panel action listener.
        UIPartsBuildersUtil.setCheckPanelActionListener(uiPartsControl,
                UIFrameworkConstants.ACTION_ONSELECT, context);

        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
        Element[] childElement = XmlParserWrapper.getChildElement(element);

        Element setElement = null;
        // Collects the buttons in document order for the weak-reference case; it stays empty
        // otherwise.
        List eventValuesList = new ArrayList();

        for (int j = 0; j < childElement.length; j++) {
            if (UIFrameworkConstants.PART_TAG.equals(childElement[j].getName())) {
                // The part builder's result is cast to UIPartsButton, so every part child of a
                // group must build as a button or a ClassCastException is thrown.
                UIParts buttonParts = factory.createPartBuilder().build(context, childElement[j]);
                uiPartsControl.add((UIPartsButton) buttonParts);

                if (isWeakReference) {
                    eventValuesList.add((UIPartsButton) buttonParts);
                } else if (((UIPartsButton) buttonParts).isSelected()) {
                    uiPartsControl.setSelected(buttonParts.getId());
                }
            } else if (UIFrameworkConstants.OPTION_TAG.equals(childElement[j].getName())) {
                ((UIParts) uiPartsControl).setUserData(XmlParserWrapper
                        .getAllAttrubtes(childElement[j]));
            } else if (UIFrameworkConstants.SET_TAG.equals(childElement[j].getName())) {
                // Only remembered here; if several set tags appear, the last one is used.
                setElement = childElement[j];
            } else if (UIFrameworkConstants.ACTION_TAG.equals(childElement[j].getName())) {
                UIPartsBuildersUtil.setActionListner(uiPartsControl, childElement[j], context);
            }
        }

        if (null != setElement) {
            final Element finalSetElement = setElement;
            // The selection from the set tag is queued on the context's initializer rather than
            // applied now, so it takes effect when the initializer performs its tasks. The task
            // reads the selectedButton attribute of that element and passes it to setSelected. Its
            // fields carry the group and the set element into the anonymous class.
            context.getInitializer().addTask(
                    new ActionTask(((UIParts) uiPartsControl).getId()) {

                        private final UIPartsGroupControl targetControl = uiPartsControl;
                        private final Element setElement = finalSetElement;

                        @Override
                        public final void perform(final boolean isFirstInit) throws UIFrameworkException {
                            targetControl.setSelected(
                                    XmlParserWrapper.getAttrValue(setElement,
                                            "selectedButton"));
                        }
                    });
        }

        // The array saved under the group id holds every button built from a part tag, in the
        // order they appeared. With no part tags it is saved as an empty array.
        if (isWeakReference) {
            context.saveTempObject((((UIParts) uiPartsControl)).getId(), (UIPartsButton[]) 
                    eventValuesList.toArray(new UIPartsButton[eventValuesList.size()]));
        }

        UIPartsBuildersUtil.setCheckRequiredParamListener(uiPartsControl, element,
                UIFrameworkConstants.ACTION_ONSELECT, context);
    }

    /**
     * Sets up a page-scroll group in order. It registers panel-check listeners for five scroll
     * events, adds required-parameter and, for combo boxes, dialog listeners, and normalizes the
     * totalPage, currentPage and viewableItemNum attributes. It then builds pages, items, scroll
     * buttons, actions and options from the children and hands the items and default selections to
     * PageSettingUtil.
     */
    private void setupPageScroll(final UIPartsCachePageScroll uiPartsPageScroll,
            final Element element, final ScreenContext context) throws UIFrameworkException {
        // set check panel action listener.
        UIPartsBuildersUtil.setCheckPanelActionListener(uiPartsPageScroll,
                new String[] {"onSelect",
                "onItemScrollUp",
                "onItemScrollDown",
                "upMaxScroll",
                "downMaxScroll"}, context);

        // Check checkRequiredParamListener
        // set dialog action listener.
        if (uiPartsPageScroll instanceof UIPartsCacheComboBox) {
            // Combo boxes also get dialog listeners for open and close. Scroll lists get only the
            // required-parameter check, and other page-scroll kinds get neither.
            UIPartsBuildersUtil.setCheckRequiredParamListener(
                    (UIPartsCacheComboBox) uiPartsPageScroll, element,
                    UIFrameworkConstants.ACTION_ONSELECT, context);

            UIPartsBuildersUtil.setDialogActionListener(uiPartsPageScroll,
                    new String[] {UIFrameworkConstants.ACTION_ON_CLOSE,
                    UIFrameworkConstants.ACTION_ON_OPEN}, context);

        } else if (uiPartsPageScroll instanceof UIPartsCacheScrollList) {
            UIPartsBuildersUtil.setCheckRequiredParamListener(
                    (UIPartsCacheScrollList) uiPartsPageScroll, element,
                    UIFrameworkConstants.ACTION_ONSELECT, context);
        }

        // get attributes.
        String totalPageStr = XmlParserWrapper.getAttrValue(element,
                "totalPage");
        String currentPageStr = XmlParserWrapper.getAttrValue(element,
                "currentPage");
        String viewableItemNumStr = XmlParserWrapper.getAttrValue(element,
                "viewableItemNum");
        
        // Counts only item tags that are direct children; items nested under candidate tags do not
        // count toward the computed page total.
        Element[] itemsElem = XmlParserWrapper.getChildElement(element,
                UIFrameworkConstants.ITEM_TAG);

        // set attributes.
        int currentPage = 0;
        int totalPage = 0;
        // initialize the default.
        int viewableItemNum = 4;
        // Defaults when an attribute is missing are current page 0, total page 0 until computed,
        // and four viewable items per page. Values are parsed in the order viewableItemNum,
        // currentPage, totalPage, so a bad number stops parsing there. For example, a non-numeric
        // viewableItemNum leaves 4, 0 and 0, even if the other two were valid.
        try {
            if (null != viewableItemNumStr) {
                viewableItemNum = Integer.parseInt(viewableItemNumStr);
            }
            if (null != currentPageStr) {
                currentPage = Integer.parseInt(currentPageStr);
            } 
            if (null != totalPageStr) {
                totalPage = Integer.parseInt(totalPageStr);
            } else {
                // obtain the total pages 
                float numOfItem = (float) itemsElem.length;
                // Without a totalPage attribute, the page count is the item count divided by items
                // per page, rounded up: 10 items with 4 per page gives 2.5, so 3 pages. Float
                // division means a viewableItemNum of 0 does not throw: 10 items give
                // Integer.MAX_VALUE after the cast, and 0 items give 0.
                totalPage = (int) Math.ceil(numOfItem / viewableItemNum);
            }
        } catch (NumberFormatException e) {
            // The parse error is printed and swallowed, and building carries on with whatever
            // values were set before it.
            e.printStackTrace();
        }

        // The three normalized values are written back as string attributes, so the part sees the
        // computed total and the defaults even when the XML left them out.
        Map attrMap = new HashMap(5);
        // attributes "totalPage".
        attrMap.put("totalPage",
                String.valueOf(totalPage));
        // attributes "currentPage".
        attrMap.put("currentPage",
                String.valueOf(currentPage));
        // attributes "viewableItemNum".
        attrMap.put("viewableItemNum",
                String.valueOf(viewableItemNum));
        try {
            ((UIParts) uiPartsPageScroll).setAttributes(attrMap);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures here become BUILD_UIPARTS_FAIL, with the part's id and the element's type
            // in the message.
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL,
                    "GroupBuilder", "createCachePageScroll",
                    // MSG:Set attributes error. The XML element id is 'XXX', the type is 'XXX'.
                    new StringBuffer().append("Set attributes error, ").append(
                            "which id is ").append(((UIParts) uiPartsPageScroll).getId()).append(", type is ").append(
                            XmlParserWrapper.getAttrValue(element,
                                    UIFrameworkConstants.UIPARTS_ATTR_TYPE)).append(". ").toString(),
                    e);
        }

        // creat items.
        List itemList = new ArrayList();
        List defaultValueList = new ArrayList();

        UIPartsBuilderFactory builderFactory = UIPartsBuilderFactory.getInstance();
        // Child elements are changed in place: page and item elements have their type attribute
        // overwritten before being built, so the page builder and the item builder create the
        // page-group and page-item kinds.
        Element[] childElement = XmlParserWrapper.getChildElement(element);
        for (int i = 0; i < childElement.length; i++) {
            if (UIFrameworkConstants.PAGE_TAG.equals(childElement[i].getName())) {
                childElement[i].setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_TYPE,
                        UIFrameworkConstants.UIPARTS_PAGE_TYPE_GROUP);
                uiPartsPageScroll.addPage((UIPartsCachePage) builderFactory.createPageBuilder()
                        .build(context, childElement[i]));
            } else if (UIFrameworkConstants.SCROLLBUTTON_TAG.equals(childElement[i].getName())) {
                buildScrollButtons(context, childElement[i], uiPartsPageScroll);
            } else if (UIFrameworkConstants.ACTION_TAG.equals(childElement[i].getName())) {
                UIPartsBuildersUtil.setActionListner(
                        (UIPartsComponentList) uiPartsPageScroll, childElement[i], context);
            } else if (UIFrameworkConstants.ITEM_TAG.equals(childElement[i].getName())) {
                // Mark the element as a page item.
                childElement[i].setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_TYPE,
                        UIFrameworkConstants.UIPARTS_ITEM_TYPE_PAGE);
                UIPartsCacheItemImpl item = (UIPartsCacheItemImpl) builderFactory.createItemBuilder().build(
                        context, childElement[i]);
                itemList.add(item);

                // A direct item child always goes into the item list. It also goes into the
                // default values when its selected attribute is exactly the string true; any other
                // value, or a missing attribute, leaves it out.
                if ("true".equals(item.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_SELECTED))) {
                    defaultValueList.add(item);
                }
            } else if (UIFrameworkConstants.CANDIDATE_TAG.equals(childElement[i].getName())) {
                // Items under a candidate tag are offered only as choices and are never added to
                // the default values.
                Element[] subItemElement = XmlParserWrapper.getChildElement(
                        childElement[i], UIFrameworkConstants.ITEM_TAG);
                for (int j = 0; j < subItemElement.length; j++) {
                    // Mark the element as a page item.
                    subItemElement[j].setAttribute("",
                            UIFrameworkConstants.UIPARTS_ATTR_TYPE,
                            UIFrameworkConstants.UIPARTS_ITEM_TYPE_PAGE);
                    itemList.add((UIPartsCacheItemImpl) builderFactory.createItemBuilder().build(context, subItemElement[j]));
                }
            } else if (UIFrameworkConstants.SELECTED_TAG.equals(childElement[i].getName())) {
                // Items under a selected tag are built as separate objects and added only to the
                // default values, not to the item list.
                Element[] subItemElement = XmlParserWrapper.getChildElement(
                        childElement[i], UIFrameworkConstants.ITEM_TAG);
                for (int j = 0; j < subItemElement.length; j++) {
                    // Mark the element as a page item.
                    subItemElement[j].setAttribute("",
                            UIFrameworkConstants.UIPARTS_ATTR_TYPE,
                            UIFrameworkConstants.UIPARTS_ITEM_TYPE_PAGE);
                    defaultValueList.add((UIPartsCacheItemImpl) builderFactory.createItemBuilder().build(context, subItemElement[j]));
                }
            } else if (UIFrameworkConstants.OPTION_TAG.equals(childElement[i].getName())) {
                ((UIParts) uiPartsPageScroll).setUserData(XmlParserWrapper.getAllAttrubtes(childElement[i]));
            }
        }

        // The items are set on the part first and the default values second, and the default
        // values are the selected items collected above.
        PageSettingUtil pageUtil = new PageSettingUtil();
        // add items.
        pageUtil.setPageToUIParts(uiPartsPageScroll, itemList);

        // set default value.
        pageUtil.setValues(uiPartsPageScroll, defaultValueList);
    }

    /**
     * Builds the scroll buttons from the children of a scroll-button tag and assigns each one, by
     * tag name, to one of four setters. Other tag names are ignored, and a repeated name calls the
     * same setter again. The part is cast to UIPartsCacheScroll, so the page-scroll group passed
     * in must be one.
     */
    private static void buildScrollButtons(final ScreenContext context, final Element element, 
            final UIPartsCachePageScroll uiPartsPageScroll) throws UIFrameworkException {
        Element[] childElement = XmlParserWrapper.getChildElement(element);
        UIPartsBuilderFactory builderFactory = UIPartsBuilderFactory.getInstance();

        for (int i = 0; i < childElement.length; i++) {
            if ("pageScrollUp".equals(childElement[i].getName())) {
                UIPartsButton buttonUp = (UIPartsButton) builderFactory.createPartBuilder().build(context, childElement[i]);
                ((UIPartsCacheScroll) uiPartsPageScroll).setPageUpButton(buttonUp);
            } else if ("pageScrollDown".equals(childElement[i].getName())) {
                UIPartsButton buttonDown = (UIPartsButton) builderFactory.createPartBuilder().build(context, childElement[i]);
                ((UIPartsCacheScroll) uiPartsPageScroll).setPageDownButton(buttonDown);
            } else if ("pageTop".equals(childElement[i].getName())) {
                UIPartsButton buttonUp = (UIPartsButton) builderFactory.createPartBuilder().build(context, childElement[i]);
                ((UIPartsCacheScroll) uiPartsPageScroll).setMaxPageUpButton(buttonUp);
            } else if ("pageDown".equals(childElement[i].getName())) {
                UIPartsButton buttonDown = (UIPartsButton) builderFactory.createPartBuilder().build(context, childElement[i]);
                ((UIPartsCacheScroll) uiPartsPageScroll).setMaxPageDownButton(buttonDown);
            }
        }
    }
}
