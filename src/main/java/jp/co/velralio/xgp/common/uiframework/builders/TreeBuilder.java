/*
 * Builds a cache tree part from a tree element. The context's parts factory creates the tree for
 * the element's type, and the builder sets its id and all attributes and registers panel-check
 * listeners. It then walks the children to add options, actions, item nodes and scroll buttons. A
 * parts state saved in the context under the same id is applied afterwards and removed, so it is
 * restored only once. One shared instance serves all callers.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsScrollButton;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;

import org.kxml2.kdom.Element;

/**
 * TreeBuilder
 *
 */
public final class TreeBuilder extends PreprocessedUIPartsBuilder {

    /**
     * Created at class load, and getInstance returns this one object.
     */
    private static TreeBuilder INSTANCE = new TreeBuilder();

    private TreeBuilder() {
    }

    public static synchronized TreeBuilder getInstance() {
        return INSTANCE;
    }

    protected final UIParts doBuild(ScreenContext context, Element root) throws UIFrameworkException {
        String type = XmlParserWrapper.getAttrValue(root, UIFrameworkConstants.UIPARTS_ATTR_TYPE);
        String id = XmlParserWrapper.getAttrValue(root, UIFrameworkConstants.UIPARTS_ATTR_ID);
        // The factory picks the tree implementation from the type attribute.
        UIPartsCacheTree tree = context.getUIPartsFactory().createTree(type);

        try {
            tree.setId(id);
            tree.setAttributes(XmlParserWrapper.getAllAttrubtes(root));
        } catch (Exception e) {
            // Attribute failures are rethrown with the element's id and type in the message.
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL,
                "TreeBuilder", "doBuild",
                "Set attributes error, which id is " + XmlParserWrapper.getAttrValue(root,
                    UIFrameworkConstants.UIPARTS_ATTR_ID)
                    + ", type is " + type + ". ", e);
        }
        // The listed events get the panel-check listener before any children are built.
        UIPartsBuildersUtil.setCheckPanelActionListener(tree, new String[] {
                "onSelect", "onItemOpen",
                "onReturn", "onItemScrollUp",
                "onItemScrollDown" }, context);
        if (tree instanceof UIPartsCacheTree) {
            buildTreeChildren(tree, root, context);
        }
        // The state lookup uses the id read above. A state that is found is applied after the
        // children exist and then dropped from the context.
        UIPartsState state = context.getUIPartsState(id);
        UIPartsBuildersUtil.setCheckRequiredParamListener(tree, root, "onSelect",
            context);
        if (null != state) {
            tree.setUIPartsState(state);
            context.removeUIPartsState(id);
        }
        return tree;
    }

    /**
     * 根据子节点构建树的选项、动作、节点和滚动按钮
     */
    private void buildTreeChildren(UIPartsCacheTree tree, Element element, ScreenContext context)
            throws UIFrameworkException {
        // Children are handled by tag name, and other tags are ignored. Items are built one by one
        // with the shared item builder and appended to the root node in document order. count
        // covers only item children, so the total set afterwards excludes options, actions and
        // scroll buttons.
        UIPartsCacheTreeNode root = tree.getRootNode();
        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
        Element[] treeItems = XmlParserWrapper.getChildElement(element);
        int count = 0;

        for (int i = 0; i < treeItems.length; i++) {
            if (UIFrameworkConstants.OPTION_TAG.equals(treeItems[i].getName())) {
                tree.setUserData(XmlParserWrapper.getAllAttrubtes(treeItems[i]));
            } else if (UIFrameworkConstants.ACTION_TAG.equals(treeItems[i].getName())) {
                UIPartsBuildersUtil.setActionListner(tree, treeItems[i], context);
            } else if (UIFrameworkConstants.ITEM_TAG.equals(treeItems[i].getName())) {
                // 设置item的类型
                treeItems[i].setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_TYPE,
                    UIFrameworkConstants.UIPARTS_ITEM_TYPE_TREE);
                // The tree type attribute set just above makes the item builder produce a tree
                // node, which this cast relies on.
                UIPartsCacheTreeNode node = (UIPartsCacheTreeNode) factory.createItemBuilder().
                        build(context, treeItems[i]);
                root.add(node);
                count++;
            } else if (UIFrameworkConstants.SCROLLBUTTON_TAG.equals(treeItems[i].getName())) {
                // The tree itself is passed as the holder of the scroll buttons.
                buildScrollButtons(tree, treeItems[i], context);
            }
        }
        // 设置根节点的节点总数
        root.setAllCount(count);
    }

    /**
     * 构建滚动按钮（上、下、顶部、底部）
     */
    private void buildScrollButtons(UIPartsScrollButton button, Element element, ScreenContext context)
            throws UIFrameworkException {
        // Child names itemScrollUp, itemScrollDown, itemTop and itemDown select the up, down, top
        // and bottom setters. Each button is built by the part builder and cast to UIPartsButton,
        // and other names are skipped.
        Element[] buttonItems = XmlParserWrapper.getChildElement(element);
        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();

        for (int i = 0; i < buttonItems.length; i++) {
            if ("itemScrollUp".equals(buttonItems[i].getName())) {
                button.setUpButton((UIPartsButton) factory.createPartBuilder()
                        .build(context, buttonItems[i]));
            } else if ("itemScrollDown".equals(buttonItems[i].getName())) {
                button.setDownButton((UIPartsButton) factory.createPartBuilder()
                        .build(context, buttonItems[i]));
            } else if ("itemTop".equals(buttonItems[i].getName())) {
                button.setMaxUpButton((UIPartsButton) factory.createPartBuilder()
                        .build(context, buttonItems[i]));
            } else if ("itemDown".equals(buttonItems[i].getName())) {
                button.setMaxDownButton((UIPartsButton) factory.createPartBuilder()
                        .build(context, buttonItems[i]));
            }
        }
    }

}
