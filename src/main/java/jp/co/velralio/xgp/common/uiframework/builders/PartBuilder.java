/*
 * Builds one UI part from an XML element: the inherited build runs the context handler and then
 * doBuild, which asks the context's parts factory for an instance of the element's type, adjusts
 * the element's attributes and applies them. doBuild then hands the part to configure, which adds
 * listeners, validation executors, user data and values described by the element and its children.
 * Enhancing children are built one by one through the builder factory's part builder. At the end,
 * any UIPartsState the ScreenContext holds for the same id is applied to the new part and removed
 * from the context's screen state. One shared instance serves every build, so per-screen data
 * travels in the ScreenContext argument.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIPartValueDecripter;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uiframework.listener.AbstractUIListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.CommonUtil;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnhancing;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsScrollButton;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsDateEditableButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

import org.kxml2.kdom.Element;

/**
 * Creates the UIParts instance from meta-data.<br>
 *
 */
public final class PartBuilder extends PreprocessedUIPartsBuilder {
    
    /**
     * Attribute name that doBuild drops before retrying when the first setAttributes call fails.
     */
    private static String iconAttribute = "icon";

    /**
     * Attribute key filled from the ScreenManager's date format when a date-editable part does not
     * declare it.
     */
    private static String dateFormatAttribute = "dateFormat";

    /**
     * Name passed to the executor factory to create each validation executor added in configure.
     */
    private static String validateParamName = "validateParam";

    /**
     * Eagerly created shared instance; because the constructor is private, code outside this class
     * obtains it only through getInstance.
     */
    private static PartBuilder instance = new PartBuilder();

    private PartBuilder() {
        
    }

    /**
     * Returns the shared instance; since it serves all builds, nothing about a single build is
     * kept in fields.
     */
    public static synchronized PartBuilder getInstance() {
        return instance;
    }
    
    /**
     * Creates UIParts.<br>
     * The operation for creation is follows:<br>
     * 1. create a UIParts instance whose type is specified <br>
     * 2. set informations defined by attributes of XML element <br>
     * 3. configure listeners and values <br>
     * 4. restore the UIPartsState cached with the same id.<br>
     * @param element XML element
     * @return UIParts Creates UIParts
     * @throws UIFrameworkException fail to create
     */
    public final UIParts doBuild(ScreenContext context, Element element) 
            throws UIFrameworkException {
        
        // The id is read once here and reused in error messages and in the final state lookup.
        String id = XmlParserWrapper.getAttrValue(element, 
                UIFrameworkConstants.UIPARTS_ATTR_ID);
        String type =
            XmlParserWrapper.getAttrValue(element,
                UIFrameworkConstants.UIPARTS_ATTR_TYPE);
        // The factory picks the concrete class from the type attribute; configure later casts the
        // result to UIPartsComponentList, so that cast fails for any other class.
        UIParts parts = context.getUIPartsFactory().createComponentList(type);
                
        // all attributes of the XML element
        Map allAttrs = XmlParserWrapper.getAllAttrubtes(element);

        // set maxLength, if exist language-attr,use it.
        if (parts instanceof UIPartsTextEditableButton) {
            // Only text-editable parts with an explicit maxLength are adjusted; otherwise the
            // attribute map stays as read from the element.
            if (allAttrs.containsKey(UIFrameworkConstants.STR_MAX_LENGTH)) {
                // A non-numeric maxLength throws NumberFormatException here, outside the try
                // below, so it is not wrapped as UIFrameworkException. The target language is the
                // element's language attribute when present, otherwise the ScreenManager's current
                // language.
                int maxLength = Integer.parseInt(
                        (String) allAttrs.get(
                                UIFrameworkConstants.STR_MAX_LENGTH));
                // for target language
                String targetLang =
                    (allAttrs.containsKey("language")) ? 
                            (String) allAttrs.get("language")
                            : ScreenManager.getInstance().getLanguage();
                
                // The multibyte language list is looked up through the configuration key held in
                // multibyteLanguageKey.
                String[] langs = CommonUtil.getStringArray(
                        PartBuilder.multibyteLanguageKey);
                boolean isMatched = false;
                // Exact, case-sensitive comparison; the scan stops at the first match.
                for (int i = 0 ; i < langs.length ; i++) {
                    if (targetLang.equals(langs[i])) {
                        isMatched = true;
                        break;
                    }
                }
                // For a listed language the limit is doubled in the map before it is applied, e.g.
                // maxLength "10" becomes "20". A value above 1073741823 wraps to a negative number
                // in the shift.
                if (isMatched) {
                    allAttrs.put(UIFrameworkConstants.STR_MAX_LENGTH,
                            String.valueOf(maxLength<<1));
                }
            }
        }
                    
        // if UIPartsDateEditableButton not have dateFormat-attr, sets default
        if (parts instanceof UIPartsDateEditableButton) {
            // An explicit dateFormat always wins; the ScreenManager default is copied in only when
            // it is not null.
            if (!allAttrs.containsKey(dateFormatAttribute)
                    && ScreenManager.getInstance().getDateFormat() != null) {
                allAttrs.put(dateFormatAttribute, 
                        ScreenManager.getInstance().getDateFormat());
            }
        }
        try {
            // The id is read again from the same attribute, so it equals the id used above.
            parts.setId(XmlParserWrapper.getAttrValue(element,
                    UIFrameworkConstants.UIPARTS_ATTR_ID));
            // The adjusted map is applied here, so the doubled maxLength and the default
            // dateFormat take effect at this point.
            parts.setAttributes(allAttrs);
            
        //  when failed to set attributes, will try once again
        //  without the icon attribute.
        //  if yet failed, will throw exception. 
        } catch (Exception e) {
            // The first failure is printed even when the retry below succeeds.
            e.printStackTrace();
            
            // if not exist iconAttribute, will raise exception
            // the error caused by other than icon.
            if (!(allAttrs.containsKey(iconAttribute))) {
                // Without an icon attribute there is nothing to drop for a retry, so the failure
                // is reported at once as BUILD_UIPARTS_FAIL with the id and type.
                throw new UIFrameworkException(
                        ExceptionType.BUILD_UIPARTS_FAIL, 
                        "PartBuilder", "doBuild", "Set attributes "
                        + "of UIParts error, which id is " + id 
                        + ", type is " + type + ". ", e);
            }
            // Removing the icon changes the map passed to the second attempt, so a part that
            // succeeds on the retry has no icon.
            allAttrs.remove(iconAttribute);
            
            try {
                parts.setAttributes(allAttrs);
            } catch (Exception re) {
                // A second failure is also reported as BUILD_UIPARTS_FAIL, and the build stops.
                throw new UIFrameworkException(
                        ExceptionType.BUILD_UIPARTS_FAIL, 
                        "PartBuilder", "doBuild", "Set attributes "
                        + "error, which id is " + id 
                        + ", type is " + type + ". ", e);
            }
        }
        
        // configure must run after setAttributes because it reads the encrypt attribute back from
        // the part and puts the part's id into validation parameters.
        configure((UIPartsComponentList) parts,
                element, context);
        
        // get UIPartsState if cached with same id
        UIPartsState state = context.getUIPartsState(id);
        // getUIPartsState first moves any pending state into the screen state; applying it and
        // then removing it means a cached state is restored only for the first part built with
        // that id.
        if (null != state) {
            parts.setUIPartsState(state);
            context.removeUIPartsState(id);
        }
        return parts;
    }
    
    /**
     *  config key listing the multibyte languages.
     */
    private static String multibyteLanguageKey =
        "common.supportedLanguage.multibyteLanguage";

    
    /**
     *  set following parameters doing original specification. 
     * @param component UIPartsComponentList
     * @param element XML element
     * @throws UIFrameworkException fail to configuration
     */
    private void configure(UIPartsComponentList component,
            Element element, ScreenContext context)
            throws UIFrameworkException {
        // set defaultParam as onEnter, onClick, onCancel parameter
        String[] defaultParamTarget
            = {"onEnter",
                    "onClick",
                    "onCancel" };
        // Every component gets check-panel listeners for onEnter, onClick and onCancel.
        UIPartsBuildersUtil.setCheckPanelActionListener(
                component, defaultParamTarget, context);
        // Scroll buttons also get them for their count-up and count-down actions.
        if (component instanceof UIPartsScrollButton) {
            String[] defaultParamTarget1
                = {"onCountUp",
                        "onCountDown" };
            UIPartsBuildersUtil.setCheckPanelActionListener(
                    component, defaultParamTarget1, context);
        }
        String[] target
            = {UIFrameworkConstants.ACTION_ON_CLOSE, 
                UIFrameworkConstants.ACTION_ON_OPEN };
        // Close and open actions receive dialog listeners.
        UIPartsBuildersUtil.setDialogActionListener(
                component, target, context);
        
        // Child elements are fetched once and scanned both by the retype branch and by the loop
        // near the end.
        Element[] eList = XmlParserWrapper.getChildElement(element);
        // The validation attributes below are all read from the part's own element through this
        // alias.
        Element adElement = element;
        String retype 
            = XmlParserWrapper.getAttrValue(
                    element, UIFrameworkConstants.UIPARTS_ATTR_RETYPE);
        // Only the text "true", in any case, enables the retype branch; a missing attribute yields
        // false.
        boolean isRetyped = Boolean.TRUE.toString().equalsIgnoreCase(retype);
        if (isRetyped) {
            
            // getValue from Value-tag and set to retyped parts
            for (int i = 0; i < eList.length; i++) {
                // Each Value child is applied in document order, so with several Value children
                // the last one wins.
                if (UIFrameworkConstants.VALUE_TAG.equals(
                        eList[i].getName())) {
                    
                    // IF retype .. chk encrypt-attribute (need UIPartsButton)
                    boolean encrypt = false;
                    // The encrypt flag comes from the attributes applied in doBuild;
                    // Boolean.valueOf treats anything but "true" (ignoring case) as false.
                    String encStr = 
                        ((UIParts) component).
                        getAttribute(UIFrameworkConstants.UIPARTS_ATTR_ENCRYPT);
                    if (encStr != null) {
                        encrypt = Boolean.valueOf(encStr).booleanValue();
                    }
                    String value = XmlParserWrapper.getText(eList[i]);
                    if (encrypt) {
                        UIPartValueDecripter decription
                            = ScreenManager.getInstance().getUIPartValueDecoder();
                        // With no decoder registered, the encrypted text is set unchanged.
                        if (decription != null) {
                            value = decription.decrypt(value);
                        }
                    }
                    component.setValue(value);
                }
            }
          
            // set default parameter as onEnter of text button that retyped.
            String[] target1
                = {UIFrameworkConstants.ACTION_FIRST_ONENTER};
            // In the retyped case the first-onEnter action gets its own check-panel listener.
            UIPartsBuildersUtil.setCheckPanelActionListener(
                    component, target1, context);
            UIPartsComponentList comp = component;
            
            String vRule =
                XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.VALIDATION_RULE);
            String minLength =
                XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.STR_MIN_LENGTH);
            String maxLength =
                XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.STR_MAX_LENGTH);
            String isRequire =
                XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.UIPARTS_ATTR_REQUIRED);
    
            //  If is not have Validation-Rule, do no worries.
            if (null != vRule || null != minLength
                    || null != maxLength || null != isRequire) {
                HashMap defaultParamHM = new HashMap();
                UIParts parts = (UIParts) comp;
                defaultParamHM.put(UIFrameworkConstants.UIPARTS_ATTR_ID, parts.getId());
                if (null != vRule) {
                    defaultParamHM.put(UIFrameworkConstants.VALIDATION_RULE,
                            vRule);
                }
                if (null != minLength) {
                    defaultParamHM.put(UIFrameworkConstants.STR_MIN_LENGTH,
                            minLength);
                }
                if (null != maxLength) {
                    defaultParamHM.put(UIFrameworkConstants.STR_MAX_LENGTH,
                            maxLength);
                }
                if (null != isRequire) {
                    defaultParamHM.put(
                            UIFrameworkConstants.VALIDATE_IS_REQUIRED,
                            isRequire);
                }
                
                // The action id in the parameters names the action being validated, here the first
                // onEnter.
                defaultParamHM
                        .put(
                                UIFrameworkConstants.ACTION_ATTR_ID,
                                UIFrameworkConstants.ACTION_FIRST_ONENTER);
                // The value is captured at build time, after the retype branch has set it from the
                // Value children; null becomes an empty string.
                String val = comp.getValue();
                if (null == val) {
                   val = "";
                }
                // A new executor is created for each part, so parameter maps are not shared
                // between parts.
                ActionExecutor defaultParamExe
                    = context.getExecutorFactory().createActionExecutor(validateParamName);
                defaultParamHM.put(UIFrameworkConstants.UIPARTS_ATTR_VALUE, val);
                defaultParamExe.setFields(defaultParamHM);
    
                // An existing first-onEnter listener is reused so the executor is appended to it,
                // and a new UIActionListener is created only when none exists. The cast fails if a
                // listener of another type is registered.
                UIActionListener l =
                    (UIActionListener) comp
                            .getActionListener(UIFrameworkConstants.ACTION_FIRST_ONENTER);
                if (null == l) {
                    l = new UIActionListener(context);
                }
                ((AbstractUIListener) l).addActionExecutor(defaultParamExe);
                // Setting the listener again also stores a newly created one on the part.
                comp.setActionListener(
                        UIFrameworkConstants.ACTION_FIRST_ONENTER, l);
            }
        }
        
        //  register the validation executor for onEnter.
        UIPartsComponentList comp = component;
        // The same attributes are read again for the plain onEnter action, whether or not the part
        // is retyped.
        String vRule =
            XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.VALIDATION_RULE);
        String minLength =
            XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.STR_MIN_LENGTH);
        String maxLength =
            XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.STR_MAX_LENGTH);
        String isRequire =
            XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.UIPARTS_ATTR_REQUIRED);
        String retypeAttr =
            XmlParserWrapper.getAttrValue(adElement, UIFrameworkConstants.UIPARTS_ATTR_RETYPE);

        //  If is not have Validation-Rule, do no worries.
        if (null != vRule || null != minLength
                || null != maxLength || null != isRequire
                || null != retypeAttr) {
            // Here a retype attribute alone, even "false", is enough to create the executor, and
            // its text is passed on in the parameters.
            HashMap defaultParamHM = new HashMap();
            UIParts parts = (UIParts) comp;
            defaultParamHM.put(UIFrameworkConstants.UIPARTS_ATTR_ID, parts.getId());
            if (null != vRule) {
                defaultParamHM.put(UIFrameworkConstants.VALIDATION_RULE,
                        vRule);
            }
            if (null != minLength) {
                defaultParamHM.put(UIFrameworkConstants.STR_MIN_LENGTH,
                        minLength);
            }
            if (null != maxLength) {
                defaultParamHM.put(UIFrameworkConstants.STR_MAX_LENGTH,
                        maxLength);
            }
            if (null != isRequire) {
                defaultParamHM.put(UIFrameworkConstants.VALIDATE_IS_REQUIRED,
                        isRequire);
            }
            if (null != retypeAttr) {
                defaultParamHM.put(UIFrameworkConstants.UIPARTS_ATTR_RETYPE,
                        retypeAttr);
            }
            // Value children are applied only in the loop below, so for a part that is not retyped
            // this reads the value left by setAttributes; for a retyped part it reads the value
            // set above.
            String val = comp.getValue();
            
            if (null == val) {
                val = "";
            }
            ActionExecutor defaultParamExe
            = context.getExecutorFactory().createActionExecutor(validateParamName);
            defaultParamHM.put(UIFrameworkConstants.UIPARTS_ATTR_VALUE, val);
            defaultParamExe.setFields(defaultParamHM);

            // Same reuse rule as for first-onEnter: append to an existing onEnter listener, or
            // create one when none exists.
            UIActionListener l =
                (UIActionListener) comp
                        .getActionListener(
                                UIFrameworkConstants.ACTION_ONENTER);
            if (null == l) {
                l = new UIActionListener(context);
            }
            ((AbstractUIListener) l).addActionExecutor(defaultParamExe);
            comp.setActionListener(
                    UIFrameworkConstants.ACTION_ONENTER, l);
        }
        // Children are dispatched by tag name: Action adds a listener, Option passes its attribute
        // map to setUserData, and Value sets the value. Enhancing is handled only when the part is
        // UIPartsEnhancing, and other tags are ignored.
        for (int i = 0; i < eList.length; i++) {
            if (UIFrameworkConstants.ACTION_TAG.equals(eList[i].getName())) {
                UIPartsBuildersUtil.setActionListner(component, eList[i], context);
            } else if (UIFrameworkConstants.OPTION_TAG.equals(eList[i].getName())) {
                Map att = XmlParserWrapper.getAllAttrubtes(eList[i]);
                ((UIParts) component).setUserData(att);
            } else if (UIFrameworkConstants.VALUE_TAG.equals(eList[i].getName())) {
                
                // if encrypt-attribute true, BEFORE visible 'UIParts' will decode
                boolean encrypt = false;
                String encStr = 
                    ((UIParts) component).
                    getAttribute(UIFrameworkConstants.UIPARTS_ATTR_ENCRYPT);
                if (encStr != null) {
                    encrypt = Boolean.valueOf(encStr).booleanValue();
                }
                String value = XmlParserWrapper.getText(eList[i]);
                
                if (encrypt) {
                    UIPartValueDecripter decription
                        = ScreenManager.getInstance().getUIPartValueDecoder();
                    if (decription != null) {
                        value = decription.decrypt(value);
                    }
                }
                // For a retyped part this sets again the value already applied in the retype
                // branch.
                component.setValue(value);
            } else if (UIFrameworkConstants.ENHANCING_TAG.equals(eList[i].getName())
                    && component instanceof UIPartsEnhancing) {
                addEnhancingParts(context, eList[i], (UIPartsEnhancing) component);
            }
        }
        //      set required-parameter check as onEnter, onCancel.
        UIPartsBuildersUtil.setCheckRequiredParamListener(
                component, element, UIFrameworkConstants.ACTION_ONENTER, context);
        // Required-parameter checks for onEnter and onCancel are set last, after every child
        // element has been processed.
        UIPartsBuildersUtil.setCheckRequiredParamListener(
                component, element, UIFrameworkConstants.ACTION_ONCANCEL, context);
        
    }

    /**
     * Builds each child of an Enhancing element through the factory's part builder and registers
     * it with the enhancing part under the child's tag name. Each result is cast to UIPartsButton,
     * so a child whose type yields another class fails with ClassCastException, and any build
     * failure ends the whole build.
     */
    private static void addEnhancingParts(ScreenContext context, Element element,
            UIPartsEnhancing enhancingParts) throws UIFrameworkException {
        Element[] eList = XmlParserWrapper.getChildElement(element);
        
        UIPartsBuilderFactory factory = UIPartsBuilderFactory.getInstance();
        for (int i = 0; i < eList.length; i++) {
            UIPartsButton parts = (UIPartsButton) factory.createPartBuilder().build(context, eList[i]);
            enhancingParts.addEnhancingUIParts(eList[i].getName(), parts);
        }
    }
        
}
