/*
 * Runs a screen action by calling a configured method reflectively on a new instance of a
 * configured class, then writing the returned result back into the screen's UI parts. setFields
 * must run first: it reads the class, method, target, parameters, condition and event id, and it
 * decodes and resolves the parameters once. invokeTargetMethod then passes the screen id, source
 * part id, event name, screen data and parameters to that method. applyResult writes the main
 * result into the target part, and the result's modifying attributes are set or invoked on further
 * parts. Each part that is touched is recorded in the ModifyPartsRepository, and changes to the
 * required flag add or remove the required-check executor and notify the RequiredParamListener.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ReflectionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.RequiredParamListener;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuildersUtil;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIPartsConstants;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIPartsWindow;
import jp.co.velralio.xgp.common.uiframework.listener.AbstractUIListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.PageSettingUtil;
import jp.co.velralio.xgp.common.uiframework.util.ScreenUtil;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.InternalComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTreeImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheTabNavigatorImpl;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsCacheScrollWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Instances keep state across calls: targetPartId can be filled from sourcePartId during the first
 * execution that has a result, and actionId switches from init to repaint after an init run.
 */
public class InvokeMethodExecutor extends AbstractActionExecutor {

    /**
     * Fully qualified class name loaded with Class.forName on every execution; the class needs a
     * public no-argument constructor because newInstance is used.
     */
    private String className;

    /**
     * Name of a public method on that class taking (String, String, String, Document, List); its
     * return value is cast to ActionResult and later to UIActionResult.
     */
    private String methodName;

    /**
     * Id of the part that raised the action; it is passed as the second argument, serves as the
     * fallback target and is the starting point for the scroll-window search.
     */
    private String sourcePartId;

    /**
     * Part portion of the configured target, before the SPLIT_POUND or SPLIT_DOT separator; null
     * when no target was configured until execution replaces it with sourcePartId.
     */
    private String targetPartId;

    /**
     * Attribute part of a target split at SPLIT_DOT; only string results use it, and null there
     * means the part's value.
     */
    private String targetAttributeName;

    /**
     * Method part of a target split at SPLIT_POUND; it chooses how list results are applied
     * ("addItems", "addNodes", "setItems", "addValues").
     */
    private String targetMethodName;

    /**
     * Event name that doExecuteAction passes on; null when the fields had no id.
     */
    private String actionId;

    /**
     * Parameter values resolved in setFields and passed unchanged on every call; null when no
     * parameter field was given.
     */
    private List parameters;

    /**
     * Always runs as the init event whatever actionId holds; the finally block in
     * invokeTargetMethod then makes later doExecuteAction calls run as repaint.
     */
    public void doForceInitialize(ModifyPartsRepository modifyPartsRepository)
        throws UIFrameworkException {

        invokeTargetMethod(UIFrameworkConstants.ACTION_ONINIT,
                modifyPartsRepository);
    }

    public void doExecuteAction(ModifyPartsRepository modifyPartsRepository)
        throws UIFrameworkException {

        invokeTargetMethod(this.actionId, modifyPartsRepository);
    }

    /**
     * Builds the argument array, calls the configured method, applies the result to the target
     * part, then processes the modifying-attribute map entry by entry; every failure comes out as
     * a UIFrameworkException.
     */
    private void invokeTargetMethod(String event,
            ModifyPartsRepository modifyPartsRepository)
        throws UIFrameworkException {

        Object obj = null;

        // The context is taken from the current screen only when none was set, and it is then
        // kept; every later step depends on it.
        if (this._context == null) {
            this._context = ScreenManager.getInstance().getCurrentScreen()
                    .getScreenContext();
        }

        Document data = null;
        // For init and repaint the screen data is cached as a temp object in the context, so
        // repeated init/repaint calls reuse one Document; other events read fresh screen data and
        // leave the cache alone.
        if (UIFrameworkConstants.ACTION_ONINIT.equals(event)
                || UIFrameworkConstants.ACTION_ONREPAINT.equals(event)) {

            if (_context.getTempObject(UIFrameworkConstants.SCREEN_DATA_ELEMENT) != null) {

                data = (Document) _context
                        .getTempObject(UIFrameworkConstants.SCREEN_DATA_ELEMENT);
            } else {

                data = _context.getScreen().getScreenData();
                _context
                        .saveTempObject(
                                UIFrameworkConstants.SCREEN_DATA_ELEMENT, data);
            }
        } else {

            data = _context.getScreen().getScreenData();
        }
        // The first argument passed to the target method is the screen id.
        String eventInfo = _context.getScreenId();

        // Parameter types for the reflective lookup, in order: screen id, source part id, event
        // name, screen data, decoded parameters.
        Class[] types = { String.class, String.class, String.class, Document.class, List.class };

        // The order must match the types array exactly, or getMethod finds a different signature
        // or invoke fails.
        Object[] initArgs = { eventInfo, this.sourcePartId, event, data,
                this.parameters };

        try {
            // A new instance is created for every execution, so the target class cannot carry
            // state between executions in instance fields.
            Class clazz = Class.forName(className);
            Method md = clazz.getMethod(methodName, types);
            obj = clazz.newInstance();
            ActionResult result = (ActionResult) md.invoke(obj, initArgs);

            // A null result skips everything below, including the modifying attributes.
            if (result != null) {
                // This fallback overwrites the field, so later executions keep sourcePartId as
                // their target too.
                if (this.targetPartId == null) {
                    this.targetPartId = this.sourcePartId;
                }

                if (this.targetPartId != null) {

                    UIParts uiParts = _context.getScreen().findUIParts(
                            this.targetPartId);

                    // A target that is not on the screen may live inside a cache scroll window; it
                    // is rebuilt relative to the source part, and its state is saved in the
                    // context so the change survives.
                    if (null == uiParts) {

                        UIParts currentUIParts = this._context.getScreen()
                                .findUIParts(this.sourcePartId);
                        if (null != currentUIParts) {
                            uiParts = this.findScrollWindowPart(currentUIParts);
                        }

                        if (null != uiParts) {

                            this.applyResult(uiParts, result,
                                    modifyPartsRepository);

                            UIPartsState uiPartsState = uiParts
                                    .getUIPartsState();
                            this._context.setPartState(uiParts.getId(),
                                    uiPartsState);
                        }

                    } else {

                        this.applyResult(uiParts, result,
                                modifyPartsRepository);
                    }
                }
                // Past this point the result must be a UIActionResult; any other ActionResult
                // fails the cast and is reported as an unexpected exception.
                int modifyAttrType = ((UIActionResult) result).getModifyAttrType();
                Map modifyingAttributes = ((UIActionResult) result).getModifyingAttributes();
                if (null != modifyingAttributes) {
                    Map idMappings = null;
                    boolean isIdMapping = false;
                    // In id-mapping mode the part id in each key is replaced through idMappings;
                    // with no mapping table at all, this return ends all attribute processing,
                    // though the finally block still runs.
                    if (UIActionResult.MODIFY_ATTR_TYPE_IDMAPPING == modifyAttrType) {

                        idMappings = ((UIActionResult) result).getIdMappings();
                        if (null == idMappings) {
                            return;
                        }
                        isIdMapping = true;
                    }
                    if (modifyingAttributes != null
                            && modifyingAttributes.size() > 0) {

                        // Each key is either part, SPLIT_DOT, attribute (which sets that
                        // attribute) or part, SPLIT_POUND, method (which invokes that method with
                        // the value); a key with neither separator is skipped.
                        Iterator it = modifyingAttributes.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entryXG = (Map.Entry) it.next();
                            String targetIdAndAttr = (String) entryXG.getKey();
                            Object requestValue = entryXG.getValue();

                            String screenPartId = null;
                            String attrName = null;
                            String requestValueXG = null;
                            UIParts uiPartsXG = null;

                            if (targetIdAndAttr
                                    .indexOf(UIFrameworkConstants.SPLIT_DOT) > -1) {

                                // The part id runs up to the first SPLIT_DOT; with id mapping, the
                                // mapped id replaces it.
                                screenPartId = targetIdAndAttr.substring(0,
                                        targetIdAndAttr
                                                .indexOf(UIFrameworkConstants.SPLIT_DOT));
                                if (isIdMapping) {
                                    attrName = (String) idMappings
                                            .get(screenPartId);

                                    if (null != screenPartId) {
                                        screenPartId = attrName;
                                    }
                                }

                                if (null != screenPartId) {
                                    attrName = targetIdAndAttr.substring(targetIdAndAttr.indexOf(UIFrameworkConstants.SPLIT_DOT) + 1);

                                    // A second SPLIT_DOT moves one level in: writing SPLIT_DOT as
                                    // '.', key "a.b.c" gives screenPartId "b" and attrName "c",
                                    // while "a.b.c.d" gives part "b" and attribute "c.d".
                                    if (attrName
                                            .indexOf(UIFrameworkConstants.SPLIT_DOT) > -1) {

                                        screenPartId = attrName
                                                .substring(0,
                                                        attrName
                                                                .indexOf(UIFrameworkConstants.SPLIT_DOT));
                                        attrName = attrName
                                                .substring(attrName
                                                        .indexOf(UIFrameworkConstants.SPLIT_DOT) + 1);
                                    }
                                } else {

                                    continue;
                                }


                                uiPartsXG = _context.getScreen()
                                        .findUIParts(screenPartId);

                                // A one-entry map lets applyAttributes handle the value and
                                // required keys the same way a full attribute map would.
                                Map attrMapXG = new HashMap(2);

                                attrMapXG.put(attrName, requestValue);

                                // As for the main target, a part missing from the screen is
                                // rebuilt from the enclosing scroll window, this time by
                                // screenPartId, and its state is stored with setScreenState.
                                if (null == uiPartsXG) {

                                    UIParts currentUIParts = this._context
                                            .getScreen().findUIParts(
                                                    this.sourcePartId);
                                    if (null != currentUIParts) {
                                        uiPartsXG = this
                                                .findScrollWindowPart(currentUIParts, screenPartId);
                                    }
                                    if (null != uiPartsXG) {

                                        this.applyAttributes(uiPartsXG,
                                                attrMapXG);

                                        UIPartsState uiPartsState = uiPartsXG
                                                .getUIPartsState();
                                        this._context.setScreenState(
                                                uiPartsXG.getId(),
                                                uiPartsState);
                                    }
                                } else {

                                    this.applyAttributes(uiPartsXG,
                                            attrMapXG);
                                }

                                // Visibility changes are compared without regard to case and
                                // flagged on the repository, apart from recording the part.
                                if (AttributesConstant.ATTR_VISIBLE
                                        .equalsIgnoreCase(attrName)) {

                                    modifyPartsRepository
                                            .modifyingVisible();
                                }

                            } else if (targetIdAndAttr
                                    .indexOf(UIFrameworkConstants.SPLIT_POUND) > -1) {

                                // In the SPLIT_POUND form the text after the separator is a method
                                // name invoked on the part, with the value as its single argument.
                                screenPartId = targetIdAndAttr.substring(0,
                                        targetIdAndAttr
                                                .indexOf(UIFrameworkConstants.SPLIT_POUND));
                                if (isIdMapping) {
                                    attrName = (String) idMappings
                                            .get(screenPartId);

                                    if (null != screenPartId) {
                                        screenPartId = attrName;
                                    }

                                    // The value itself is also mapped when the table holds a
                                    // non-blank entry for it: if "k1" maps to "p2", "p2" is
                                    // passed; if it maps to blanks or is absent, "k1" stays.
                                    requestValueXG = (String) idMappings
                                            .get(requestValue);

                                    if (null != requestValueXG) {
                                        if (!"".equals(requestValueXG.trim())) {
                                            requestValue = requestValueXG;
                                        }
                                    }
                                }

                                if (null != screenPartId) {
                                    attrName = targetIdAndAttr.substring(targetIdAndAttr.indexOf(UIFrameworkConstants.SPLIT_POUND) + 1);
                                } else {

                                    continue;
                                }


                                // This branch has no scroll-window fallback; invokeModifyMethod
                                // returns quietly when the part is null.
                                uiPartsXG = _context.getScreen()
                                        .findUIParts(screenPartId);

                                this.invokeModifyMethod(uiPartsXG,
                                        attrName, requestValue);
                            }

                            // A resolved part is recorded even when invokeModifyMethod ignored its
                            // value because of the value's type.
                            if (null != uiPartsXG) {
                                modifyPartsRepository
                                        .addModifyingPart(uiPartsXG);
                            }
                        }
                    }
                }
            }

        } catch (InvocationTargetException e) {
            // The exception thrown inside the invoked method is unwrapped so that its message, not
            // the reflection wrapper's, reaches the caller.
            String errMessage = "An unexpected exception.";
            if (null != e.getTargetException()) {

                errMessage = e.getTargetException().getMessage();
            }

            throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                    "InvokeMethodExectuor", "doExecuteAction", errMessage, e);

        } catch (Throwable e) {

            // Every other failure is wrapped with a generic message, including class or method
            // lookup errors, bad casts and UIFrameworkExceptions raised while the result was being
            // applied.
            throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                    "InvokeMethodExectuor", "doExecuteAction",
                    "An unexpected excption occur. ", e);

        } finally {
            // Runs whether the init call succeeded or failed, so any later doExecuteAction is sent
            // as repaint.
            if (UIFrameworkConstants.ACTION_ONINIT.equals(event)) {
                this.actionId = UIFrameworkConstants.ACTION_ONREPAINT;
            }
        }
    }

    /**
     * Dispatches on the result type: a map goes to custom parts, page scrolls or trees; a list is
     * routed by targetMethodName; a string sets the value or the named attribute. Parts of other
     * kinds are still recorded as modified.
     */
    private void applyResult(UIParts uiParts, ActionResult result,
            ModifyPartsRepository modifyPartsRepository)
        throws UIFrameworkException {

        Object obj = ((UIActionResult) result).getResult();
        int resultType = ((UIActionResult) result).getResultType();

        if (resultType == UIActionResult.RESULT_TYPE_MAP) {
            Map map = (Map) obj;

            if (uiParts != null) {

                if (uiParts instanceof CustomUIParts) {

                    // Invoked reflectively, and because the argument is a Map, the part needs a
                    // public setResult(Map).
                    this.invokeModifyMethod(uiParts, "setResult", map);

                } else if (uiParts instanceof UIPartsCachePageScroll) {

                    // The candidate and selected keys are handled independently, candidates first;
                    // a map with neither leaves the page scroll unchanged.
                    if (map.containsKey(CustomUIPartsConstants.CANDIDATE_ITEMS)) {

                        PageSettingUtil pageSettingUtil = new PageSettingUtil();
                        pageSettingUtil.setPageToUIParts(
                                (UIPartsCachePageScroll) uiParts, (List) map
                                        .get(CustomUIPartsConstants.CANDIDATE_ITEMS));
                    }

                    if (map.containsKey(CustomUIPartsConstants.SELECTED_ITEMS)) {

                        PageSettingUtil pageSettingUtil = new PageSettingUtil();
                        pageSettingUtil.setValues(
                                (UIPartsCachePageScroll) uiParts, (List) map
                                        .get(CustomUIPartsConstants.SELECTED_ITEMS));
                    }

                } else if (uiParts instanceof UIPartsCacheTree) {

                    PageSettingUtil pageSettingUtil = new PageSettingUtil();
                    pageSettingUtil.setNodeToUIParts((UIPartsCacheTree) uiParts,
                            map);
                }

                modifyPartsRepository.addModifyingPart(uiParts);
            }

        } else if (resultType == UIActionResult.RESULT_TYPE_LIST) {
            List list = (List) obj;

            if (uiParts != null) {

                // With no target method, a page scroll receives the list as its page items; none
                // of the later branches matches a null method name, so this is the only thing
                // applied.
                if (this.targetMethodName == null
                        && uiParts instanceof UIPartsCachePageScroll) {

                    setPageItems((UIPartsCachePageScroll) uiParts, list);

                }

                if ("addItems".equals(this.targetMethodName)) {

                    if (uiParts instanceof UIPartsCachePageScroll) {

                        setPageItems((UIPartsCachePageScroll) uiParts, list);
                    }

                } else if ("addNodes".equals(this.targetMethodName)) {

                    // "addNodes" is tried before any part-type check, so it runs for whatever part
                    // the target names, and addTreeNodes treats that part as a tree.
                    addTreeNodes(uiParts, list);

                } else if (uiParts instanceof UIPartsCacheTree) {
                    if ("setItems".equals(this.targetMethodName)) {

                        addTreeNodes(uiParts, list);
                    }

                } else if (uiParts instanceof CustomUIParts) {
                    if ("setItems".equals(this.targetMethodName)) {

                        ((CustomUIPartsWindow) uiParts).setItems(list);
                    } else if ("addValues".equals(this.targetMethodName)) {

                        ((CustomUIPartsWindow) uiParts).addValues(list);
                    }
                } else if (uiParts instanceof UIPartsCachePageScroll
                        && "setItems".equals(this.targetMethodName)) {


                    setPageItems((UIPartsCachePageScroll) uiParts, list);
                }

                modifyPartsRepository.addModifyingPart(uiParts);
            }
        } else if (resultType == UIActionResult.RESULT_TYPE_STRING) {

            String value = (String) obj;

            if (uiParts != null) {

                // A null attribute name counts as the value; parts of the three listed kinds get
                // setValue, and other kinds are left unchanged but are still recorded.
                if (UIFrameworkConstants.UIPARTS_ATTR_VALUE
                        .equals(this.targetAttributeName)
                        || this.targetAttributeName == null) {

                    if (uiParts instanceof UIPartsComponentList) {
                        ((UIPartsComponentList) uiParts).setValue(value);

                    } else if (uiParts instanceof UIPartsItem) {

                        ((UIPartsItem) uiParts).setValue(value);

                    } else if (uiParts instanceof UIPartsCacheTreeNode) {

                        ((UIPartsCacheTreeNode) uiParts).setValue(value);
                    }

                    modifyPartsRepository.addModifyingPart(uiParts);

                } else {

                    // Any other attribute goes through setAttributes, and its failures are
                    // rethrown as a UIFrameworkException.
                    Map attributes = new HashMap();
                    attributes.put(this.targetAttributeName, value);

                    try {

                        uiParts.setAttributes(attributes);

                        if (AttributesConstant.ATTR_VISIBLE
                                .equalsIgnoreCase(this.targetAttributeName)) {

                            modifyPartsRepository.modifyingVisible();

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        throw new UIFrameworkException(
                                "Invoke Method error " + e.getMessage());
                    }
                    modifyPartsRepository.addModifyingPart(uiParts);
                }
            }
        }

        // After any result type the part's required attribute is read; Boolean.valueOf is true
        // only for "true" in any case, and only then is the listener told about targetPartId.
        boolean required = Boolean.valueOf(
                uiParts
                        .getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED))
                .booleanValue();

        if (required) {
            RequiredParamListener listener = ScreenManager.getInstance()
                    .getRequiredParamsListener();
            if (listener != null) {
                listener.requiredAttributeChanged(this.targetPartId, required);
            }
        }
    }

    /**
     * Looks up the configured target part, which may already be the sourcePartId fallback.
     */
    private UIParts findScrollWindowPart(UIParts currentUIParts)
        throws UIFrameworkException {

        return findScrollWindowPart(currentUIParts, this.targetPartId);
    }

    /**
     * Succeeds only when the current part's parent is a virtual window whose own parent is a cache
     * scroll window; otherwise it returns null and the caller applies nothing.
     */
    private UIParts findScrollWindowPart(UIParts currentUIParts, String partId)
        throws UIFrameworkException {

        UIParts parentUIParts = getParentPart(currentUIParts);
        UIParts parentUIParts2 = null;
        if (parentUIParts instanceof UIPartsVirtualWindow) {
            parentUIParts2 = getParentPart(parentUIParts);
        }
        if (null != parentUIParts2
                && parentUIParts2 instanceof UIPartsCacheScrollWindow) {

            // The part is created anew from the screen file each time this runs, using the window
            // id and the requested part id.
            Element partElemental = ScreenUtil.getRequestSCWPartElement(
                    _context.getScreen().getScreenPath(), parentUIParts2.getId(), partId);

            return UIPartsBuildersUtil.createUIParts(partElemental,
                    _context);
        }

        return null;
    }

    /**
     * Returns null for part kinds with no known parent link. A tab navigator or virtual window
     * that is also an InternalComponentList takes its parent from the later check.
     */
    private static UIParts getParentPart(UIParts uiParts) {
        UIParts parentUIParts = null;
        if (uiParts instanceof InternalComponentList) {

            parentUIParts = ((InternalComponentList) uiParts)
                    .getParentUIParts();
        }
        if (uiParts instanceof UIPartsCacheTabNavigatorImpl) {

            parentUIParts = ((UIPartsCacheTabNavigatorImpl) uiParts)
                    .getParent();

        } else if (uiParts instanceof UIPartsVirtualWindow) {

            parentUIParts = ((UIPartsVirtualWindow) uiParts)
                    .getParentUIParts();
        }

        return parentUIParts;
    }

    /**
     * className and methodName must be non-blank, or configuration fails at once. The parameters
     * are resolved here, once, so values read from parts are the ones present at configuration
     * time, not at execution.
     */
    public void setFields(Map fields) throws UIFrameworkException {

        className = (String) fields.get("className");
        methodName = (String) fields.get("methodName");

        if (null == className || "".equals(className.trim())) {
            throw new UIFrameworkException(
                    ExceptionType.EXECUTOR_ACTION_FAIL,
                    "InvokeMethodExectuor",
                    "setFields",
                    "InvokeMethod className is not specified", null);
        }

        if (null == methodName || "".equals(methodName.trim())) {
            throw new UIFrameworkException(
                    ExceptionType.EXECUTOR_ACTION_FAIL,
                    "InvokeMethodExectuor",
                    "setFields",
                    "InvokeMethod methodName is not specified", null);
        }

        String targetString = null;

        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_TARGET)) {

            targetString = (String) fields
                    .get(UIFrameworkConstants.ACTION_ATTR_TARGET);

            // SPLIT_POUND is checked before SPLIT_DOT, so a target holding both splits at the
            // SPLIT_POUND and the rest becomes the method name.
            if (targetString.indexOf(UIFrameworkConstants.SPLIT_POUND) > -1) {

                this.targetPartId = targetString.substring(0,
                        targetString.indexOf(UIFrameworkConstants.SPLIT_POUND));
                this.targetMethodName = targetString
                        .substring(targetString
                                .indexOf(UIFrameworkConstants.SPLIT_POUND) + 1);

            } else if (targetString.indexOf(UIFrameworkConstants.SPLIT_DOT) > -1) {

                this.targetPartId = targetString.substring(0, targetString
                        .indexOf(UIFrameworkConstants.SPLIT_DOT));
                this.targetAttributeName = targetString
                        .substring(targetString
                                .indexOf(UIFrameworkConstants.SPLIT_DOT) + 1);

            } else {

                this.targetPartId = targetString;
            }
        }

        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_PARAM)) {

            String patternString = (String) fields
                    .get(UIFrameworkConstants.ACTION_ATTR_PARAM);

            // The raw string is first split into quoted values; resolveParameters then turns each
            // value into either literal text or a value read from a part.
            List list = decodeParameters(patternString);

            resolveParameters(list);
        }

        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_IF)) {

            super.setCondition((String) fields
                    .get(UIFrameworkConstants.ACTION_ATTR_IF));
        }

        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_ID)) {

            this.actionId = (String) fields
                    .get(UIFrameworkConstants.ACTION_ATTR_ID);

            // An init action on a part that already has saved state is sent as repaint from the
            // first call, and hasPartState counts only when its value is "true".
            if (UIFrameworkConstants.ACTION_ONINIT.equals(this.actionId)) {

                boolean hasPartState = Boolean.valueOf(
                        (String) fields.get("hasPartState")).booleanValue();

                if (hasPartState) {

                    this.actionId = UIFrameworkConstants.ACTION_ONREPAINT;
                }
            }
        }

        if (fields.containsKey("sourcePartId")) {

            this.sourcePartId = (String) fields.get("sourcePartId");
        }
    }

    // Splits a parameter string such as 'a', 'b' into its values; a doubled quote inside a value stands for one quote.
    private static List decodeParameters(String patternString)
        throws UIFrameworkException {

        // A null pattern returns null, which setFields then passes to resolveParameters.
        List list = null;
        if (patternString == null) {

            return list;
        }

        // Leading whitespace is allowed because of trim, and spaces before the first quote are
        // skipped by the loop below.
        if (!patternString.trim().startsWith("'")) {

            throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                    "InvokeMethodExectuor", "decodeParameters",
                    "The parameters is " + patternString
                            + "The parameters should be format as + "
                            + "\"'', '',...\"", null);
        }

        list = new ArrayList();

        // valueEnd is true between values. Example "'a', 'b''c'": 'a' closes before the comma and
        // gives "a"; the comma and space are skipped; the doubled quote inside b''c adds one
        // quote, giving "b'c".
        boolean valueEnd = true;
        StringBuffer buffer = new StringBuffer();

        char[] chars = patternString.toCharArray();

        int patternLength = chars.length;

        int index = 0;

        while (index < patternLength) {

            if (chars[index] == '\'') {
                if (valueEnd) {
                    valueEnd = false;
                    index += 1;
                } else {

                    // A closing quote must be followed by a comma or by the end of the string, so
                    // "'a' ,'b'" fails on the space. A value whose closing quote never comes is
                    // not added to the list.
                    if ((index + 1) < patternLength) {

                        if (chars[index + 1] == '\'') {
                            buffer.append(chars[index + 1]);
                            index += 2;
                            continue;

                        } else if (chars[index + 1] != ',') {

                            throw new UIFrameworkException(
                                    ExceptionType.EXECUTOR_ACTION_FAIL,
                                    "InvokeMethodExectuor",
                                    "decodeParameters",
                                    "The parameters is "
                                            + patternString
                                            + "The parameters should be format as + "
                                            + "\"'', '',...\"", null);
                        }

                    }
                    index += 1;
                    valueEnd = true;

                    list.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                }

            } else if (!valueEnd) {
                buffer.append(chars[index]);
                index++;
                continue;

            } else if (chars[index] == ' ' || chars[index] == ',') {
                index++;
                continue;
            } else {
                throw new UIFrameworkException(
                        ExceptionType.EXECUTOR_ACTION_FAIL,
                        "InvokeMethodExectuor", "decodeParameters",
                        "The parameters is " + patternString
                                + "The parameters should be format as + "
                                + "\"'', '',...\"", null);
            }
        }
        return list;
    }

    private void resolveParameters(List rowList)
        throws UIFrameworkException {

        // The decoded values are resolved one to one, in order, into a new list.
        this.parameters = new ArrayList();

        for (int i = 0; i < rowList.size(); i++) {
            this.parameters.add(resolveParameter((String) rowList.get(i)));
        }

    }

    /**
     * When the text holds both SPLIT_OPEN_CURLY and SPLIT_CLOSE_CURLY, the text between the first
     * of each is split at its first SPLIT_DOT into a part reference and an attribute, and text
     * outside the markers is dropped. A missing part gives null, a missing attribute gives an
     * empty string, and text without the markers is kept as is.
     */
    private String resolveParameter(String rowData)
        throws UIFrameworkException {

        String result = null;

        int start = rowData.indexOf(UIFrameworkConstants.SPLIT_OPEN_CURLY);
        int end = rowData.indexOf(UIFrameworkConstants.SPLIT_CLOSE_CURLY);

        if (start > -1 && end > -1) {
            String contextString = rowData.substring(start + 1, end);
            int indexOfDot = contextString
                    .indexOf(UIFrameworkConstants.SPLIT_DOT);

            String partId = contextString.substring(0, indexOfDot);
            String attributeName = contextString.substring(indexOfDot + 1);

            UIParts uiParts = findUIPartsByName(partId);

            if (null == uiParts) {

                return null;
            }

            String value = null;
            // The value attribute is read through getValue on the three part kinds that have one,
            // and other kinds give an empty string; any other attribute is read with getAttribute.
            if (UIFrameworkConstants.UIPARTS_ATTR_VALUE.equals(attributeName)) {

                if (uiParts instanceof UIPartsComponentList) {

                    value = ((UIPartsComponentList) uiParts).getValue();
                } else if (uiParts instanceof UIPartsItem) {

                    value = ((UIPartsItem) uiParts).getValue();
                } else if (uiParts instanceof UIPartsCacheTreeNode) {

                    value = ((UIPartsCacheTreeNode) uiParts).getValue();
                }

            } else {

                value = uiParts.getAttribute(attributeName);

            }
            result = value != null ? value : "";
        } else {
            result = rowData;
        }

        return result;
    }


    /**
     * A reference holding SPLIT_POUND calls the named public no-argument method on the part; a
     * UIParts result replaces the part, the first element of a non-empty array replaces it, and an
     * empty array keeps the part itself.
     */
    private UIParts findUIPartsByName(String replaceText)
        throws UIFrameworkException {
        UIParts uiParts = null;
        if (replaceText.indexOf(UIFrameworkConstants.SPLIT_POUND) > -1) {

            uiParts = _context.getScreen().findUIParts(replaceText
                    .substring(0,
                            replaceText.indexOf(UIFrameworkConstants.SPLIT_POUND)));
            if (null == uiParts) {

                return null;
            }
            String functionName = replaceText
                    .substring(replaceText
                            .indexOf(UIFrameworkConstants.SPLIT_POUND) + 1);

            Method method = null;
            Object target = null;

            try {

                method = ((Object) uiParts).getClass().getMethod(functionName);
                target = method.invoke(uiParts);

                // A null or non-array result that is not a UIParts makes Array.getLength throw,
                // and that error is reported through the catch below.
                if (target instanceof UIParts) {
                    uiParts = (UIParts) target;

                } else if (Array.getLength(target) > 0) {

                    uiParts = (UIParts) Array.get(target, 0);

                }

            } catch (Exception e) {

                throw new UIFrameworkException(
                        ExceptionType.EXECUTOR_ACTION_FAIL,
                        "InvokeMethodExectuor",
                        "getUIParts",
                        "when get the uiparts error, replace text is "
                                + replaceText + ". ", e);
            }

        } else {

            uiParts = this._context.getScreen().findUIParts(replaceText);
        }

        return uiParts;
    }

    private static void setPageItems(
            UIPartsCachePageScroll uiPartsCachePageScroll, List list)
        throws UIFrameworkException {

        // A new PageSettingUtil is created for each call.
        PageSettingUtil pageSettingUtil = new PageSettingUtil();
        pageSettingUtil.setPageToUIParts(uiPartsCachePageScroll, list);
    }

    /**
     * Nodes are added under the tree's active node only while that node has no children, so a
     * repeated call does not add them twice; the nodes are built before this check either way.
     */
    private void addTreeNodes(UIParts uiParts, List list)
        throws UIFrameworkException {

        UIPartsCacheTreeNode[] treeNodes = createTreeNodes(list);

        UIPartsCacheTreeNode activeNode = ((UIPartsCacheTreeImpl) uiParts)
                .getActiveNode();
        boolean isAddNode = true;
        if (activeNode.getChildCount() > 0) {
            isAddNode = false;
        }

        if (isAddNode) {
            activeNode.addNodes(treeNodes);
        }
    }

    /**
     * Each list element must be a Map; its value entry becomes the node value and the whole map is
     * applied as attributes, so a bad element stops the whole batch.
     */
    private static UIPartsCacheTreeNode[] createTreeNodes(List list)
        throws UIFrameworkException {

        UIPartsFactory factory = ReflectionUIPartsFactory.getInstance();

        UIPartsCacheTreeNode[] treeNodes = new UIPartsCacheTreeNode[list
                .size()];
        for (int i = 0; i < list.size(); i++) {

            UIPartsCacheTreeNode treeNode = (UIPartsCacheTreeNode) factory
                    .createItem(UIFrameworkConstants.UIPARTS_ITEM_TYPE_TREE);

            try {
                Map attr = (Map) list.get(i);
                treeNode.setValue((String) attr
                        .get(UIFrameworkConstants.UIPARTS_ATTR_VALUE));

                ((UIParts) treeNode).setAttributes(attr);
            } catch (Exception e) {

                throw new UIFrameworkException(
                        "create UIPartsTreeNode fail:" + e.getMessage());
            }
            treeNodes[i] = treeNode;
        }
        return treeNodes;
    }

    /**
     * The method is found by the value's runtime type: List, String or Map, in that order. A value
     * of another type, including null, is ignored. getMethod needs a public method declared with
     * exactly that parameter type, and the return value is discarded.
     */
    private static void invokeModifyMethod(UIParts uiParts, String functionName,
            Object requestValue) throws UIFrameworkException {

        if (null == uiParts) {

            return;
        }

        try {

            Object value = null;
            Method method = null;

            Object[] args = { requestValue };

            if (requestValue instanceof List) {

                Class[] types = { List.class };
                method = uiParts.getClass().getMethod(functionName, types);

            } else if (requestValue instanceof String) {

                Class[] types = { String.class };
                method = uiParts.getClass().getMethod(functionName, types);

            } else if (requestValue instanceof Map) {

                Class[] types = { Map.class };
                method = uiParts.getClass().getMethod(functionName, types);
            } else {

                return;
            }

            value = method.invoke(uiParts, args);

        } catch (Exception e) {

            throw new UIFrameworkException(
                    ExceptionType.EXECUTOR_ACTION_FAIL,
                    "InvokeMethodExecutor",
                    "processModifyAttributeByMethod",
                    "Process UIParts error which id is " + uiParts.getId()
                            + ", process text is: " + uiParts.getId() + "#"
                            + functionName
                            + " and the error message is:", e);
        }

    }

    /**
     * The value key goes through setValue on the three supported kinds and does not reach
     * setAttributes, while other keys go through setAttributes. Every error is wrapped with its
     * toString.
     */
    private void applyAttributes(UIParts uiParts, Map attrMapXG)
        throws UIFrameworkException {

        try {

            if (attrMapXG.containsKey(UIFrameworkConstants.UIPARTS_ATTR_VALUE)) {

                if (uiParts instanceof UIPartsComponentList) {
                    ((UIPartsComponentList) uiParts).setValue((String) attrMapXG
                            .get(UIFrameworkConstants.UIPARTS_ATTR_VALUE));
                } else if (uiParts instanceof UIPartsCacheItemImpl) {
                    ((UIPartsCacheItemImpl) uiParts).setValue((String) attrMapXG
                            .get(UIFrameworkConstants.UIPARTS_ATTR_VALUE));
                } else if (uiParts instanceof UIPartsCacheTreeNode) {

                    ((UIPartsCacheTreeNode) uiParts)
                            .setValue((String) attrMapXG
                                    .get(UIFrameworkConstants.UIPARTS_ATTR_VALUE));
                }

                // After a value change on a required part, the listener hears targetPartId, not
                // this part's id.
                boolean required = Boolean
                        .valueOf(
                                uiParts
                                        .getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED))
                        .booleanValue();

                if (required) {
                    RequiredParamListener listener = ScreenManager
                            .getInstance().getRequiredParamsListener();
                    if (listener != null) {
                        listener.requiredAttributeChanged(
                                this.targetPartId, required);
                    }
                }

            } else {

                uiParts.setAttributes(attrMapXG);
            }

            // Setting the required flag also updates the listeners for the part's events: onselect
            // for group controls, page scrolls and trees; onenter and oncancel for other component
            // lists; onselect and onenter for custom parts.
            if (attrMapXG.containsKey(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED)) {

                boolean required = Boolean
                        .valueOf(
                                (String) attrMapXG
                                        .get(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED))
                        .booleanValue();

                if (uiParts instanceof UIPartsGroupControl
                        || (uiParts instanceof UIPartsCachePageScroll)
                        || (uiParts instanceof UIPartsCacheTree)) {
                    updateRequiredListener((UIPartsComponentList) uiParts,
                            UIFrameworkConstants.ACTION_ONSELECT, required);
                } else if (uiParts instanceof UIPartsComponentList) {
                    updateRequiredListener((UIPartsComponentList) uiParts,
                            UIFrameworkConstants.ACTION_ONENTER, required);
                    updateRequiredListener((UIPartsComponentList) uiParts,
                            UIFrameworkConstants.ACTION_ONCANCEL, required);
                } else if (uiParts instanceof CustomUIParts) {
                    updateRequiredListener((CustomUIParts) uiParts,
                            UIFrameworkConstants.ACTION_ONSELECT, required);
                    updateRequiredListener((CustomUIParts) uiParts,
                            UIFrameworkConstants.ACTION_ONENTER, required);
                }

                // Whichever way the flag was set, the listener is told the part id and its new
                // required state.
                RequiredParamListener listener = ScreenManager.getInstance()
                        .getRequiredParamsListener();
                if (listener != null) {
                    listener.requiredAttributeChanged(uiParts.getId(),
                            required);
                }

            }

        } catch (Exception e) {
            throw new UIFrameworkException("Invoke Method error "
                    + e.toString());
        }

    }

    /**
     * When required is true, the event's listener is made to hold exactly one required-check
     * executor, and a new listener is attached if none exists. When it is false, one such executor
     * is removed from an existing listener.
     */
    private void updateRequiredListener(UIPartsComponentList uiParts,
            String eventName, boolean required)
        throws UIFrameworkException {

        UIActionListener listener = (UIActionListener) uiParts
                .getActionListener(eventName);

        if (required) {

            if (null == listener) {

                listener = new UIActionListener(this._context);
                ((AbstractUIListener) listener).addActionExecutor(createRequiredCheckExecutor(uiParts));

                uiParts.setActionListener(eventName, listener);

            } else {

                if (!hasRequiredCheck(listener)) {

                    ((AbstractUIListener) listener).addActionExecutor(createRequiredCheckExecutor(uiParts));
                }
            }

        } else {

            if (null != listener) {
                removeRequiredCheck(listener);
            }
        }
    }


    /**
     * Same steps as the component-list version, for custom parts.
     */
    private void updateRequiredListener(CustomUIParts uiParts,
            String eventName, boolean required)
        throws UIFrameworkException {

        UIActionListener listener = (UIActionListener) uiParts
                .getActionListener(eventName);

        if (required) {

            if (null == listener) {

                listener = new UIActionListener(this._context);
                ((AbstractUIListener) listener).addActionExecutor(createRequiredCheckExecutor(uiParts));

                uiParts.setActionListener(eventName, listener);

            } else {
                if (!hasRequiredCheck(listener)) {

                    ((AbstractUIListener) listener).addActionExecutor(createRequiredCheckExecutor(uiParts));
                }
            }

        } else {

            if (null != listener) {
                removeRequiredCheck(listener);
            }
        }
    }

    /**
     * Only the first CheckRequiredParamExecutor is removed; the loop stops right after the
     * removal, so indexes never shift mid-scan.
     */
    private static void removeRequiredCheck(UIActionListener listener) {

        List actionExecutors = ((AbstractUIListener) listener)
                .getActionExecutors();

        if (null == actionExecutors) {

            return;
        }

        for (int i = 0; i < actionExecutors.size(); i++) {

            ActionExecutor actionExecutor = (ActionExecutor) actionExecutors
                    .get(i);

            if (actionExecutor instanceof CheckRequiredParamExecutor) {

                actionExecutors.remove(i);
                break;
            }
        }

    }

    /**
     * The executor comes from the factory under the name "checkRequiredParam" and is configured
     * with the part id as its only field.
     */
    private static ActionExecutor createRequiredCheckExecutor(UIParts uiParts)
        throws UIFrameworkException {

        ActionExecutor executor = ReflectionExecutorFactory.getInstance()
                .createActionExecutor("checkRequiredParam");

        Map executorProperties = new HashMap(2);

        executorProperties.put("id", uiParts.getId());

        executor.setFields(executorProperties);

        return executor;

    }

    /**
     * Returns true as soon as any CheckRequiredParamExecutor is found, and false when the listener
     * has no executor list.
     */
    private static boolean hasRequiredCheck(UIActionListener listener) {

        List actionExecutors = ((AbstractUIListener) listener)
                .getActionExecutors();

        if (null == actionExecutors) {

            return false;
        }

        for (int i = 0; i < actionExecutors.size(); i++) {

            ActionExecutor actionExecutor = (ActionExecutor) actionExecutors
                    .get(i);

            if (actionExecutor instanceof CheckRequiredParamExecutor) {

                return true;
            }
        }

        return false;
    }
}
