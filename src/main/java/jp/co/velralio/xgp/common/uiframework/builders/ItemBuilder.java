/*
 * Builds a single item part from an XML element. The context's factory creates the item class
 * named by the type attribute, its id and attributes are copied from the element, and then the
 * child elements are read according to which of three item kinds was created. Plain items and
 * cached items take option and value children, cached items also take action children, and tree
 * nodes build their nested item children recursively through this same builder. As the last step,
 * a UIPartsState saved for the id is attached and then removed from the context.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;

import org.kxml2.kdom.Element;

public final class ItemBuilder extends PreprocessedUIPartsBuilder {

    private static ItemBuilder builder = new ItemBuilder();

    private ItemBuilder() {
    }

    public static synchronized ItemBuilder getInstance() {
        return builder;
    }

    @Override
    public final UIParts doBuild(final ScreenContext context, final Element element)
            throws UIFrameworkException {

        // create by UIPartsFactory.
        UIParts uiParts = context.getUIPartsFactory().createItem(
                XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE));
        String id = XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID);
        uiParts.setId(id);

        try {
            uiParts.setAttributes(XmlParserWrapper.getAllAttrubtes(element));
        } catch (Exception e) {
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL,
                    "ItemBuilder", "doBuild",
                    // MSG:Set attributes error. The XML element id is 'XXX', the type is 'XXX'.
                    new StringBuffer().append("Set attributes error, ").append("which id is ")
                            .append(XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_ID)).append(", type is ").append(
                                    XmlParserWrapper.getAttrValue(element, UIFrameworkConstants.UIPARTS_ATTR_TYPE)).append(". ").toString(), e);
        }

        // Process sub elements.
        // <action> <option> <value> <item>
        if (uiParts instanceof UIPartsItem) {
            // UIPartsItem is tested first, so a part that matches more than one type takes the
            // plain-item path. A part that matches none keeps only its id, attributes and saved
            // state.
            setupItem((UIPartsItem) uiParts, element);
        } else if (uiParts instanceof UIPartsCacheTreeNode) {
            setupTreeNode((UIPartsCacheTreeNode) uiParts, element, context);
        } else if (uiParts instanceof UIPartsCacheItemImpl) {
            setupItemImpl((UIPartsCacheItemImpl) uiParts, element, context);
        }

        // set the UIPartsState.
        UIPartsState uiPartsState = context.getUIPartsState(id);
        if (null != uiPartsState) {
            uiParts.setUIPartsState(uiPartsState);
            context.removeUIPartsState(id);
        }

        return uiParts;
    }

    /**
     * Reads option children into user data and the text of value children into the item value.
     * Other children are ignored, and each repeated tag calls its setter again.
     */
    private static void setupItem(final UIPartsItem uiPartsItem, final Element element) {
        Element[] childElement = XmlParserWrapper.getChildElement(element);
        for (int i = 0; i < childElement.length; i++) {
            if (UIFrameworkConstants.OPTION_TAG.equals(childElement[i].getName())) {
                ((UIParts) uiPartsItem).setUserData(XmlParserWrapper.getAllAttrubtes(childElement[i]));
            } else if (UIFrameworkConstants.VALUE_TAG.equals(childElement[i].getName())) {
                uiPartsItem.setValue(XmlParserWrapper.getText(childElement[i]));
            }
        }
    }

    /**
     * An instance method because it recurses through build for each nested item tag, so the
     * recursion goes as deep as the items are nested in the XML.
     */
    private void setupTreeNode(final UIPartsCacheTreeNode uiPartsTreeNode,
            final Element element, final ScreenContext context) throws UIFrameworkException {

        Element[] childElement = XmlParserWrapper.getChildElement(element);

        for (int i = 0; i < childElement.length; i++) {
            if (UIFrameworkConstants.OPTION_TAG.equals(childElement[i].getName())) {
                ((UIParts) uiPartsTreeNode).setUserData(XmlParserWrapper.getAllAttrubtes(childElement[i]));
            } else if (UIFrameworkConstants.VALUE_TAG.equals(childElement[i].getName())) {
                uiPartsTreeNode.setValue(XmlParserWrapper.getText(childElement[i]));
            } else if (UIFrameworkConstants.ITEM_TAG.equals(childElement[i].getName())) {
                // Mark the child element as a tree item.
                childElement[i].setAttribute("",
                        "type",
                        "Tree");
                // The nested element's type attribute was just overwritten with Tree, and the
                // built part is cast to UIPartsCacheTreeNode. The factory must therefore return a
                // tree node for that type, or a ClassCastException follows.
                uiPartsTreeNode.add((UIPartsCacheTreeNode) build(context, childElement[i]));
            }
        }
    }

    /**
     * Same option and value handling as setupItem, plus action children, which register listeners
     * on the cached item through UIPartsBuildersUtil. Nested item tags are not built here.
     */
    private static void setupItemImpl(final UIPartsCacheItemImpl uiPartsItemDYN,
            final Element element, final ScreenContext context) throws UIFrameworkException {

        Element[] childElement = XmlParserWrapper.getChildElement(element);
        for (int i = 0; i < childElement.length; i++) {
            if (UIFrameworkConstants.ACTION_TAG.equals(childElement[i].getName())) {

                UIPartsBuildersUtil.setActionListner(uiPartsItemDYN, childElement[i], context);

            } else if (UIFrameworkConstants.OPTION_TAG.equals(childElement[i].getName())) {
                ((UIPartsImpl) uiPartsItemDYN).setUserData(XmlParserWrapper.getAllAttrubtes(childElement[i]));
            } else if (UIFrameworkConstants.VALUE_TAG.equals(childElement[i].getName())) {
                uiPartsItemDYN.setValue(XmlParserWrapper.getText(childElement[i]));
            }
        }
    }
}
