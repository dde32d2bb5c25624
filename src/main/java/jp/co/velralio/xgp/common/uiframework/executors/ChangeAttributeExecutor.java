/*
 * Sets one attribute of one screen part from an action definition. setFields must run first: it
 * splits the target into a part id and an attribute name, and it keeps the new value. That value
 * may instead name another part's attribute whose current value is copied. doExecuteAction finds
 * the target on the current screen; failing that, it rebuilds the target from the definition of a
 * cached scroll window and saves its state to the screen context. changeAttribute writes either
 * the part's value or a general attribute, keeps required-check executors in step with a changed
 * required attribute, and records the part in the ModifyPartsRepository.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ReflectionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.RequiredParamListener;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuildersUtil;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.ScreenUtil;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.component.InternalComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheTabNavigatorImpl;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsCacheScrollWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;

import org.kxml2.kdom.Element;

/**
 * ChangeAttribute
 * Active Action
 */
public class ChangeAttributeExecutor extends AbstractActionExecutor {

    /**
     * Part id taken from the text before the first SPLIT_DOT in the target field; it is used again
     * in the required handling and in the required-check executors this class creates.
     */
    private String targetPartId;

    /**
     * Optional part id, used only when the target is not on the screen: its parent chain leads to
     * the cached scroll window whose definition holds the target.
     */
    private String sourcePartId;

    /**
     * Attribute name after the first SPLIT_DOT of the target; it is compared with the value,
     * required and visible names to choose how the change is applied.
     */
    private String attributeName;

    /**
     * New value as configured; if it holds both curly markers, the text between them names another
     * part's attribute, and that attribute's current value is used instead.
     */
    private String attributeValue;

    /**
     * Runs the same change as a normal execution, so a forced initialization applies the
     * configured attribute at once.
     */
    public void doForceInitialize(ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {

        doExecuteAction(modifyPartsRepository);
    }

    /**
     * execute change attribute action
     * 属性値を変更します
     * @param modifyPartsRepository 変更対象パーツレポジトリ
     * @throws UIFrameworkException
     */
    public void doExecuteAction(ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {

        // The context is filled lazily from the current screen when none has been set.
        if (_context == null) {

            _context = ScreenManager.getInstance().getCurrentScreen()
                    .getScreenContext();
        }

        // The target is looked up on the live screen first; a null result sends control to the
        // rebuild path below.
        UIParts targetUIParts = _context.getScreen().findUIParts(this.targetPartId);

        //変更対象がWindow内ページめくり後のUIPartsオブジェクトの場合
        if (null == targetUIParts) {

            // Without a source part there is no way to reach the scroll window, so the action does
            // nothing.
            UIParts sourceUIParts = _context.getScreen().findUIParts(sourcePartId);
            if (null == sourceUIParts) {
                return;
            }

            // Only a source whose parent is a virtual window inside a cached scroll window leads
            // to a rebuild; getParentParts returns null for other part types, which ends the
            // search.
            UIParts parent = getParentParts(sourceUIParts);
            UIParts parentParent = null;

            if (parent instanceof UIPartsVirtualWindow) {
                parentParent = getParentParts(parent);
            }

            //Windowコンテナかどうかをチェック
            UIPartsCacheScrollWindow scrollWindow = null;
            if (null != parentParent && parentParent instanceof UIPartsCacheScrollWindow) {
                scrollWindow = (UIPartsCacheScrollWindow) parentParent;
            }

            //ターゲットUIPartsオブジェクトの生成
            if (null != scrollWindow) {
                UIPartsCacheScrollWindow cloneSW = scrollWindow;

                // The scroll window id and the screen path select, through ScreenUtil, the element
                // that describes the target part in the screen definition.
                String partPath = cloneSW.getId();
                Element targetElem = ScreenUtil.getRequestSCWPartElement(
                        this._context.getScreenPath(), partPath, this.targetPartId);

                // A fresh part object is built from that element with this context; the change
                // below is applied to this object.
                targetUIParts = UIPartsBuildersUtil.createUIParts(targetElem,
                        this._context);
            }

            //見つかってないときはなにもしない
            if (null == targetUIParts) {
                return;
            }

            //属性を変更
            changeAttribute(targetUIParts, modifyPartsRepository);

            //生成したUIPartsオブジェクトから状態のコピーを取得してScreenContextに保存
            UIPartsState targetState = targetUIParts.getUIPartsState();
            // Saving the state in the screen context under the part id keeps the change beyond
            // this locally built object.
            _context.setPartState(targetUIParts.getId(), targetState);

        } else {
            // A part found on the screen is changed in place; on this path no state is copied to
            // the context.
            changeAttribute(targetUIParts, modifyPartsRepository);
        }
    }

    /**
     * 属性値の変更
     * @param targetParts
     *            変更対象パーツ
     * @throws UIFrameworkException
     */
    private void changeAttribute(UIParts targetParts, ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {

        // setFields guarantees this value is not null.
        String targetAttrStr = this.attributeValue;

        // Only the first opening marker and the first closing marker are located, so at most one
        // reference is resolved per value.
        int begin = targetAttrStr.indexOf(UIFrameworkConstants.SPLIT_OPEN_CURLY);
        int end = targetAttrStr.indexOf(UIFrameworkConstants.SPLIT_CLOSE_CURLY);

        String changeAttrValue;

        // Only a value holding both braces enters this branch; a single brace is used literally.
        if ((begin > -1) && (end > -1)) {
            // Example: with the opening marker at index 2 and the closing one at 12, characters 3
            // to 11 form the reference; text outside the markers is not kept in the result.
            String orgStr = targetAttrStr.substring(begin + 1, end);

            // The reference is split at its first SPLIT_DOT into a part id and an attribute name,
            // the same way setFields splits the target.
            int index = orgStr.indexOf(UIFrameworkConstants.SPLIT_DOT);
            String partId = orgStr.substring(0, index);
            String attrName = orgStr.substring(index + 1);

            // checkCondition resolves the id, including the SPLIT_POUND form that calls a method
            // on a part; a null result means no part was found.
            UIParts uiparts = checkCondition(partId);

            if (null == uiparts) {

                // A reference to a missing part is an error rather than an empty value, reported
                // with the screen id and the part id.
                throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
                        "ChangeAttributeExecutor", "getAttriubteValue()"
                                , "Can not find UIParts in the screen "
                                + _context.getScreenId() + " which id is "
                                + partId, null);

            }

            String attrValue = null;

            // The value pseudo-attribute is read through getValue on three part types, checked in
            // this order; for any other type attrValue stays null.
            if (UIFrameworkConstants.UIPARTS_ATTR_VALUE.equals(attrName)) {

                if (uiparts instanceof UIPartsComponentList) {

                    attrValue = ((UIPartsComponentList) uiparts).getValue();

                } else if (uiparts instanceof UIPartsItem) {

                    attrValue = ((UIPartsItem) uiparts).getValue();

                } else if (uiparts instanceof UIPartsCacheTreeNode) {

                    attrValue = ((UIPartsCacheTreeNode) uiparts).getValue();

                }

            } else {
                //属性を取得する
                attrValue = uiparts.getAttribute(attrName);

            }

            // A missing source value becomes the empty string, so the target is cleared instead of
            // receiving null.
            if (attrValue == null) {

                changeAttrValue = "";

            } else {

                changeAttrValue = attrValue;

            }

        } else {

            changeAttrValue = targetAttrStr;
        }

        // Setting value writes through setValue instead of the attribute map; a target of any
        // other type is left unchanged, though it is still added to the repository at the end.
        if (UIFrameworkConstants.ACTION_ATTR_VALUE.equals(this.attributeName)) {
            boolean requiredValue;
            //valueが変更された場合、必須チェックかかっているかどうかによってリスナーに通知
            if (targetParts instanceof UIPartsComponentList) {

                ((UIPartsComponentList) targetParts).setValue(changeAttrValue);

            } else if (targetParts instanceof UIPartsCacheTreeNode) {

                ((UIPartsCacheTreeNode) targetParts).setValue(changeAttrValue);

            } else if (targetParts instanceof UIPartsItem) {

                ((UIPartsItem) targetParts).setValue(changeAttrValue);

            }

            // After the value changes, a target whose required attribute reads true to
            // Boolean.valueOf reports to the required-parameter listener; the flag passed here is
            // always true.
            if (requiredValue = Boolean.valueOf(targetParts
                    .getAttribute(UIFrameworkConstants.UIPARTS_ATTR_REQUIRED)).booleanValue()) {

                RequiredParamListener requiredParamListener = ScreenManager
                        .getInstance().getRequiredParamsListener();

                // The listener is optional; with none registered, nothing is notified.
                if (null != requiredParamListener) {
                    requiredParamListener.requiredAttributeChanged(targetPartId, requiredValue);
                }
            }
        } else {
            //requiredが変更された場合、requiredに関するリスナーを更新する
            if (UIFrameworkConstants.UIPARTS_ATTR_REQUIRED.equals(this.attributeName)) {
                // Without a target id the required bookkeeping is skipped, but the attribute is
                // still written below.
                if (null != this.targetPartId) {
                    //変更するパーツからパーツ取得
                    UIParts destUIParts = _context.getScreen().findUIParts(this.targetPartId);

                    // Any text other than true, in any letter case, turns the required check off.
                    boolean isEnable = Boolean.valueOf(changeAttrValue).booleanValue();

                    //Select、EnterやCancelに対して設定されるCheckRequiredパラメタを設定する
                    if ((destUIParts instanceof UIPartsGroupControl)
                            || (destUIParts instanceof UIPartsCachePageScroll)
                            || (destUIParts instanceof UIPartsCacheTree)) {

                        // Group controls, page scrolls and trees get the check on their select
                        // action; this test runs before the general component list test, so these
                        // types never take the enter and cancel branch.
                        setRequiredCheckOnList((UIPartsComponentList) destUIParts
                                , UIFrameworkConstants.ACTION_ONSELECT, isEnable);

                    } else if (destUIParts instanceof UIPartsComponentList) {
                        // Other component lists are checked on both enter and cancel.
                        setRequiredCheckOnList((UIPartsComponentList) destUIParts
                                , UIFrameworkConstants.ACTION_ONENTER, isEnable);
                        setRequiredCheckOnList((UIPartsComponentList) destUIParts
                                , UIFrameworkConstants.ACTION_ONCANCEL, isEnable);

                    } else if (destUIParts instanceof CustomUIParts) {

                        // Custom parts are checked on select and enter.
                        setRequiredCheckOnParts((CustomUIParts) destUIParts
                                , UIFrameworkConstants.ACTION_ONSELECT, isEnable);
                        setRequiredCheckOnParts((CustomUIParts) destUIParts
                                , UIFrameworkConstants.ACTION_ONENTER, isEnable);
                    }

                    // The listener learns the new required state for this part id whichever type
                    // was updated, including when the part was not found on the screen.
                    RequiredParamListener listener = ScreenManager.getInstance().getRequiredParamsListener();

                    if (listener != null) {
                        listener.requiredAttributeChanged(targetPartId, isEnable);
                    }
                }
            }
            //属性マップを作成してパーツに設定する
            HashMap attributes = new HashMap();

            // A one-entry map carries the change, so setAttributes receives only this attribute.
            attributes.put(this.attributeName, changeAttrValue);

            try {

                // Any exception from the part is wrapped as EXECUTOR_ACTION_FAIL naming the
                // target, the attribute and the value, so callers handle only
                // UIFrameworkException.
                targetParts.setAttributes(attributes);

            } catch (Exception ex) {

                throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                        "ChangeAttributeExectuor", "doExecuteAction"
                                , "change attribute error, target is "
                                + this.targetPartId + "," + " attribute is "
                                + this.attributeName + " attribute value is"
                                + this.attributeValue + ". ", ex);
            }
        }

        // The visible name is compared ignoring case; this check runs after either path above.
        if (AttributesConstant.ATTR_VISIBLE.equalsIgnoreCase(this.attributeName)) {
            modifyPartsRepository.modifyingVisible();
        }
        // The part is recorded whichever path ran; the repository keeps one entry per part.
        modifyPartsRepository.addModifyingPart(targetParts);
    }

    /**
     * Returns the parent of the three nested types it knows, each through its own accessor, and
     * null for every other type.
     */
    private static UIParts getParentParts(UIParts parts) {
        UIParts parent = null;

        if (parts instanceof InternalComponentList) {
            parent = ((InternalComponentList) parts).getParentUIParts();
        } else if (parts instanceof UIPartsCacheTabNavigatorImpl) {
            parent = ((UIPartsCacheTabNavigatorImpl) parts).getParent();
        } else if (parts instanceof UIPartsVirtualWindow) {
            parent = ((UIPartsVirtualWindow) parts).getParentUIParts();
        }
        return parent;
    }

    /**
     * set attributes
     * @param fields : attributes
     * @throws UIFrameworkException
     */
    public void setFields(Map fields) throws UIFrameworkException {
        // The if entry, when present, becomes the condition handled by the base class.
        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_IF)) {
            super.setCondition((String) fields.get(UIFrameworkConstants.ACTION_ATTR_IF));
        }

        // The value is checked below only after the target passes, so a missing target is reported
        // first.
        this.attributeValue = (String) fields.get(UIFrameworkConstants.ACTION_ATTR_VALUE);

        String target = (String) fields.get(UIFrameworkConstants.ACTION_ATTR_TARGET);

        //対象が存在しない場合エラーとする
        if (null == target || "".equals(target.trim())) {
            // A target that is null or only whitespace is rejected while the definition is loaded,
            // before any execution.
            throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                    "ChangeAttributeExectuor", "setFields"
                    , "ChangeAttribute target is not specified", null);
        } else if (null == this.attributeValue) {
            throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                    "ChangeAttributeExectuor", "setFields"
                    , "ChangeAttribute target value is not specified", null);
        } else {

            // Example: a target of p1, SPLIT_DOT, visible gives part p1 and attribute visible;
            // splitting at the first separator leaves any later separators in the attribute name.
            int index = target.indexOf(UIFrameworkConstants.SPLIT_DOT);

            if (index > -1) {

                this.targetPartId = target.substring(0, index);
                this.attributeName = target.substring(index + 1);

                //ChangeAttributeのソースとなる要素のIDを取得
                if (fields.containsKey("sourcePartId")) {
                    // The source id is optional and is used only when the target must be rebuilt.
                    this.sourcePartId = (String) fields.get("sourcePartId");
                }

            } else {
                // A target without a separator cannot name both a part and an attribute, so it is
                // rejected.
                throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                        "ChangeAttributeExectuor", "setFields"
                        , "ChangeAttribute targetPartId or attribute anme is not specified"
                        , null);

            }
        }
    }

    //必須チェック設定
    private void setRequiredCheckOnList(UIPartsComponentList uiparts, String actionId
                                        , boolean isEnable) throws UIFrameworkException {

        // The listener for this action id may be null when the part has none.
        UIActionListener listener = (UIActionListener) uiparts.getActionListener(actionId);

        if (isEnable) {

            // With no listener, one is created holding only the check and is registered on the
            // part; an existing listener gets the check appended once, since hasRequiredCheck
            // blocks duplicates.
            if (null == listener) {
                listener = new UIActionListener(null);
                listener.addActionExecutor(createRequiredCheckExecutor());
                uiparts.setActionListener(actionId, listener);
            } else {
                if (!hasRequiredCheck(listener)) {
                    listener.addActionExecutor(createRequiredCheckExecutor());
                }
            }
        } else {
            // Disabling removes one check executor; a null listener is handled inside
            // removeRequiredCheck.
            removeRequiredCheck(listener);
        }
    }

    /**
     * Same steps as setRequiredCheckOnList, applied to a custom part's action listeners.
     */
    private void setRequiredCheckOnParts(CustomUIParts uiparts, String actionId
                                         , boolean isEnable) throws UIFrameworkException {

        UIActionListener listener = (UIActionListener) uiparts.getActionListener(actionId);

        if (isEnable) {

            if (null == listener) {
                listener = new UIActionListener(null);
                listener.addActionExecutor(createRequiredCheckExecutor());
                uiparts.setActionListener(actionId, listener);
            } else {
                if (!hasRequiredCheck(listener)) {
                    listener.addActionExecutor(createRequiredCheckExecutor());
                }
            }
        } else {
            removeRequiredCheck(listener);
        }
    }

    //必須チェック設定確認
    private static boolean hasRequiredCheck(UIActionListener listener) {

        // Any CheckRequiredParamExecutor counts, whichever part id it was built for.
        List executorList = listener.getActionExecutors();

        // A listener without an executor list has no check.
        if (null == executorList) {
            return false;
        }

        int length = executorList.size();

        for (int i = 0; i < length; i++) {
            ActionExecutor executor = (ActionExecutor) executorList.get(i);

            if (executor instanceof CheckRequiredParamExecutor) {
                return true;
            }
        }

        return false;
    }

    //必須チェック設定削除
    private static void removeRequiredCheck(UIActionListener listener) {

        //リスナーが未設定の場合は削除するものがない
        if (null == listener) {
            return;
        }

        // The first matching executor is removed from the list returned by getActionExecutors.
        List executorList = listener.getActionExecutors();

        if (null == executorList) {
            return;
        }

        int length = executorList.size();

        for (int i = 0; i < length; i++) {
            ActionExecutor executor = (ActionExecutor) executorList.get(i);

            if (executor instanceof CheckRequiredParamExecutor) {
                // The loop stops after one removal; length was taken before removing, so
                // continuing would read past the shortened list.
                executorList.remove(i);
                break;
            }
        }

    }

    //CheckRequiredParamExecutor設定
    private ActionExecutor createRequiredCheckExecutor()
            throws UIFrameworkException {

        // The executor is created by the name checkRequiredParam through
        // ReflectionExecutorFactory.
        ActionExecutor executor = ReflectionExecutorFactory.getInstance().createActionExecutor("checkRequiredParam");

        Map fields = new HashMap(2);
        // The id key is the one CheckRequiredParamExecutor.setFields reads, so the check runs
        // against this action's target part.
        fields.put("id", this.targetPartId);

        executor.setFields(fields);

        return executor;
    }

    /**
     * 仮想Windowの場合の処理
     * @param targetPartId
     * @throws UIFrameworkException
     */
    private UIParts checkCondition(String targetPartId)
            throws UIFrameworkException {

        UIParts uipartsObj = null;

        //仮想Windowがターゲット設定文字列の場合
        int index = targetPartId.indexOf(UIFrameworkConstants.SPLIT_POUND);

        // Example: a reference of w1, SPLIT_POUND, m looks up part w1 and calls its public
        // no-argument method m; without the separator, the whole text is a plain part id.
        if (index > -1) {
            //リテラルからUIPartsオブジェクトの取得
            Screen currScreen = _context.getScreen();
            String partsId = targetPartId.substring(0, targetPartId.indexOf(UIFrameworkConstants.SPLIT_POUND));

            uipartsObj = currScreen.findUIParts(partsId);

            // A missing base part returns null, and the caller reports UIPARTS_NOT_FOUND.
            if (null == uipartsObj) {
                return null;
            }

            //UIPartsオブジェクトから区切り文字より後ろの文字列でメソッドを取得する
            Class clazz = uipartsObj.getClass();

            try {
                // Only public methods without parameters can be named, since getMethod is given no
                // parameter types.
                Method method = clazz.getMethod(targetPartId.substring(targetPartId.indexOf(UIFrameworkConstants.SPLIT_POUND) + 1));
                Object tmpUIPartsObj = null;
                //メソッドの実行
                tmpUIPartsObj = method.invoke(uipartsObj);

                // A UIParts result replaces the base part; any other result is read as an array
                // whose first element is used, and an empty array leaves the base part as the
                // result.
                if (tmpUIPartsObj instanceof UIParts) {
                    uipartsObj = (UIParts) tmpUIPartsObj;
                } else {

                    if (Array.getLength(tmpUIPartsObj) > 0) {
                        uipartsObj = (UIParts) Array.get(tmpUIPartsObj, 0);
                    }
                }

            } catch (Exception ex) {

                // Every failure here is wrapped as EXECUTOR_ACTION_FAIL with the reference text,
                // including a missing method, a null or non-array result, or an element that is
                // not a part.
                throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                        "ChangeAttributeExectuor", "getUIParts"
                        , "when get the uiparts error, replace text is "
                                + targetPartId + ". ", ex);
            }
        } else {
            //通常文字列処理
            //リテラルからUIPartsオブジェクトの取得
            Screen currScreen = _context.getScreen();

            // A plain id is looked up on the current screen and may return null.
            uipartsObj = currScreen.findUIParts(targetPartId);
        }

        return uipartsObj;
    }
}
