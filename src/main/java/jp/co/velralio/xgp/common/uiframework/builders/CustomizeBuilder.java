/*
 * Builds a custom UI part from one XML setting element. The context's factory creates the part
 * from the type attribute, and the part is then initialized and given its id and all attributes.
 * Any stored state for that id is applied to it. Child elements are then handled by tag name:
 * action children become listeners, with on-init listeners queued on the context's initializer;
 * extension and option children are handed over as they are; values children become lists of
 * attribute maps. Stored state is removed from the context only once the whole build finishes.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.custom.ItemSelector;
import jp.co.velralio.xgp.common.uiframework.listener.InitActionListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;

import org.kxml2.kdom.Element;

/**
 * UIParts Builder for customized parts.
 */
public final class CustomizeBuilder extends PreprocessedUIPartsBuilder {

    /**
     * Created when the class loads, so getInstance never returns null and its lock guards only a
     * plain read.
     */
    private static CustomizeBuilder instance = new CustomizeBuilder();

    private CustomizeBuilder() {
    }

    /**
     * @return The instance of this builder.
     */
    public static synchronized CustomizeBuilder getInstance() {
        return instance;
    }

    @Override
    protected final UIParts doBuild(ScreenContext context, Element setting) throws UIFrameworkException {

        // The type attribute alone chooses which concrete part class is built.
        CustomUIParts parts = context.getUIPartsFactory().createCustomUIParts(
                XmlParserWrapper.getAttrValue(setting,
                        UIFrameworkConstants.UIPARTS_ATTR_TYPE));
        String uiPartsId = XmlParserWrapper.getAttrValue(setting,
                UIFrameworkConstants.UIPARTS_ATTR_ID);

        // Initialize
        try {
            parts.initialize(context);
            parts.setId(uiPartsId);
            parts.setAttributes(XmlParserWrapper.getAllAttrubtes(setting));
        } catch (Exception e) {
            // Any exception from initialize, setId or setAttributes is printed and rethrown as a
            // build failure. Its message names the setting, for example "Set attributes error,
            // which id is a,type is b. " for id a and type b.
            e.printStackTrace();
            StringBuffer sb = new StringBuffer();
            sb.append("Set attributes error, which id is ");
            sb.append(XmlParserWrapper.getAttrValue(setting, UIFrameworkConstants.UIPARTS_ATTR_ID));
            sb.append(",type is ");
            sb.append(XmlParserWrapper.getAttrValue(setting,
                    UIFrameworkConstants.UIPARTS_ATTR_TYPE));
            sb.append(". ");

            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL, this.getClass()
                    .getSimpleName(), "doBuild", sb.toString(), e);
        }

        // Use the stored state for the new parts if it exists.
        UIPartsState displayField = context.getUIPartsState(uiPartsId);
        // Stored state replaces whatever state initialization produced; when the context holds
        // none for this id, the part keeps its initial state.
        if (null != displayField) {
            parts.setUIPartsState(displayField);

        }

        // set common listeners.
        UIPartsBuildersUtil.setCheckPanelActionListener(parts,
                UIFrameworkConstants.ACTION_ONACTION, context);

        UIPartsBuildersUtil.setDialogActionListener(parts, new String[] {
                UIFrameworkConstants.ACTION_ON_CLOSE,
                UIFrameworkConstants.ACTION_ON_OPEN }, context);

        Element[] children = XmlParserWrapper.getChildElement(setting);
        // Process children.
        for (int i = 0; i < children.length; i++) {
            // Children whose tag matches none of the four handled names are ignored, and listeners
            // are registered in document order.
            if (UIFrameworkConstants.ACTION_TAG.equals(children[i].getName())) {
                Element actionElement = children[i];
                String actionId = XmlParserWrapper.getAttrValue(actionElement, UIFrameworkConstants.ACTION_ID);
                if (UIFrameworkConstants.ACTION_ONINIT.equals(actionId)) {
                    // Init actions are queued and run by the initializer.
                    final InitActionListener listener = new InitActionListener(context);
                    // The listener is final so that the anonymous task can reach it later. It
                    // fires only when the initializer runs its queue, passing that run's success
                    // flag, not at build time.
                    UIPartsBuildersUtil.processExecutors(actionElement, context, listener, parts.getId());
                    context.getInitializer().addTask(new ActionTask(parts.getId()) {
                        @Override
                        public final void perform(boolean success) throws UIFrameworkException {
                            listener.actionPerformed(new ActionEvent(UIFrameworkConstants.ACTION_ONINIT), success);
                        }
                    });
                } else {
                    UIActionListener listener = new UIActionListener(context);
                    UIPartsBuildersUtil.processExecutors(actionElement, context, listener, parts.getId());
                    // Each other action id gets its own listener, keyed by the action's id
                    // attribute.
                    parts.setActionListener(actionId, listener);
                }
            } else if (UIFrameworkConstants.EXTENSION_TAG.equals(children[i].getName())) {
                parts.setExtensionData(children[i]);
            } else if (UIFrameworkConstants.VALUES_TAG.equals(children[i].getName())) {
                // Only item selectors receive the values tag's own attributes, but every part goes
                // through processValues.
                if (parts instanceof ItemSelector) {
                    Map attr = XmlParserWrapper.getAllAttrubtes(children[i]);
                    ((ItemSelector) parts).setValuesTagAttributes(attr);
                }
                processValues(parts, children[i]);
            } else if (UIFrameworkConstants.OPTION_TAG.equals(children[i].getName())) {
                // user data.
                parts.setUserData(XmlParserWrapper.getAllAttrubtes(children[i]));
            }
        }
        // Required-parameter checks for the select and enter actions are attached after the child
        // listeners are set up.
        UIPartsBuildersUtil.setCheckRequiredParamListener(parts,
                setting, new String[] { UIFrameworkConstants.ACTION_ONSELECT,
                        UIFrameworkConstants.ACTION_ONENTER }, context);

        // If updated by the stored state, remove it.
        if (null != displayField) {
            // If an exception stops the build earlier, this line is never reached and the state
            // stays in the context.
            context.removeUIPartsState(uiPartsId);
        }

        return parts;
    }

    /**
     * Turns each value child into a map of its attributes plus one entry under the value key
     * holding its direct text. That text overwrites any attribute with the same name. The list,
     * which may be empty, is passed along with the values element's id.
     */
    private static void processValues(CustomUIParts parts, Element children) {

        Element[] childs = XmlParserWrapper.getChildElement(children);
        List list = new ArrayList();
        for (int j = 0; j < childs.length; j++) {
            // Other child tags are skipped, so they add no entry to the list.
            if (!UIFrameworkConstants.VALUE_TAG.equals(childs[j].getName())) {
                continue;
            }
            Map valMap = XmlParserWrapper.getAllAttrubtes(childs[j]);
            valMap.put(UIFrameworkConstants.UIPARTS_ATTR_VALUE,
            XmlParserWrapper.getText(childs[j]));
            list.add(valMap);
        }
        parts.setValues(XmlParserWrapper.getAttrValue(children, UIFrameworkConstants.UIPARTS_ATTR_ID),
                list);
    }
}
