/*
 * Base class for executors that change UI parts, and it guards each change with a text condition.
 * executeAction splits the condition on "^" (and) or "||" (or) and evaluates each comparison with
 * checkCondition. A comparison is split on "==" or "!=", and each side goes through resolveValues,
 * which turns a quoted literal, a plain literal or a "{part.attribute}" reference into a list of
 * strings. getUIParts2 finds the referenced parts on the current screen, optionally through a
 * no-argument method named after "#", and the collectItems overloads drain the enumerations such a
 * method may return. Only when the condition holds is the subclass's doExecuteAction run, with the
 * repository handed in.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.custom.ItemEnumeration;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;
import jp.co.velralio.xgp.common.uipartsforxg.StringSeparate;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItem;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;

/**
 * UIPartsの実際動作の抽象親クラス.
 * <p>
 * 条件式（condition）が成り立つ場合に doExecuteAction を実行する。
 * </p>
 */
public abstract class AbstractActionExecutor implements ActionExecutor {
    /** Parts ID. */
    protected String _partId;

    /** Action ID. */
    protected String _actionId;

    /** 条件式. */
    private String condition;

    // UIPartsに強制的に初期化を実行する必要があるかどうかを示す。
    private boolean forceInitialize = false;

    // 画面情報のコンテキスト
    protected ScreenContext _context;

    /** {@inheritDoc} */
    public void setScreenContext(final ScreenContext context) {
        // Stored for subclasses; nothing in this class reads the context.
        _context = context;
    }

    /**
     * Nothing in this class calls this; it only stores the flag that isForceInitalize reports.
     */
    public abstract void doForceInitialize(ModifyPartsRepository rep)
            throws UIFrameworkException;

    /** {@inheritDoc} */
    public abstract void setFields(Map m) throws UIFrameworkException;

    /**
     * 強制初期化の要否を設定する.
     * 
     * @param forceInitialize2
     *            強制初期化の要否
     */
    public void setForceInitalise(final boolean forceInitialize2) {
        // Only stores the flag; executeAction does not look at it.
        forceInitialize = forceInitialize2;
    }

    /**
     * 強制初期化の要否を返す.
     * 
     * @return 強制初期化の要否
     */
    public boolean isForceInitalize() {
        return forceInitialize;
    }

    /**
     * 実際にUIPartsの状態を変更する.
     * 
     * @param rep
     *            変更対象のUIParts
     * @exception UIFrameworkException
     *                UI動作時の例外
     */
    protected abstract void doExecuteAction(ModifyPartsRepository rep)
            throws UIFrameworkException;

    /**
     * パートid、アクションIDを設定する.
     * <p>
     * 
     * @param partId
     *            パートid
     * @param actionId
     *            アクションID
     */
    public void setBasicAttr(final String partId, final String actionId) {
        // Stored for subclasses; they are not used in condition evaluation.
        _partId = partId;
        _actionId = actionId;
    }

    /** {@inheritDoc} */
    public void executeAction(final ModifyPartsRepository rep)
            throws UIFrameworkException {
        // Decides whether doExecuteAction runs; no condition at all counts as satisfied.
        boolean result;
        final String condition2 = condition;
        SystemLogWriter.writeDebugLog("AbstractActionExecutor",
                "executeAction", "The Action Executor if condition: "
                        + condition2);
        if (condition != null && !condition.equals("")) {
            // A condition that mixes "^" and "||" is treated as false, so for example
            // "{a.id}=='x'^{b.id}=='y'||{c.id}=='z'" skips the action.
            if (condition.indexOf("^") > -1 && condition.indexOf("||") > -1) {
                result = false;
            } else {
                result = true;
                final StringSeparate s = new StringSeparate();
                final String andString = "^";
                final String orString = "||";
                // AND: each trimmed piece from str2array must hold; the loop stops at the first
                // false one.
                if (condition.indexOf(andString) > -1) {
                    final String[] array2 = s.str2array(condition2, andString);
                    for (int i = 0; i < array2.length; i++) {
                        result = checkCondition(array2[i].trim());
                        if (!result) {
                            result = false;
                            break;
                        }
                    }
                } else if (condition.indexOf(orString) > -1) {
                    // OR: the loop stops at the first true piece; if none holds, result keeps the
                    // last piece's false.
                    final String[] array2 = s.str2array(condition, orString);
                    for (int i = 0; i < array2.length; i++) {
                        result = checkCondition(array2[i].trim());
                        if (result) {
                            result = true;
                            break;
                        }
                    }
                } else {
                    // A single comparison is passed without trimming, unlike the split pieces.
                    result = checkCondition(condition);
                }
            }
        } else {
            result = true;
        }
        if (result) {
            this.doExecuteAction(rep);
        }
    }

    /**
     * Syntax: comparisons "left==right" or "left!=right", joined by "^" or by "||" but not both;
     * sides are 'quoted', {part.attribute} or plain text.
     */
    public void setCondition(final String condition) {
        this.condition = condition;
    }

    /**
     * condition属性にある条件式を判断する.
     * <p>
     * 条件式の文字列を「==」または「!=」で左辺値と右辺値に分け、それぞれの値（複数の場合もある）を取得する。
     * 左辺値と右辺値の組み合わせのうち一つでも条件に当てはまれば true になる。
     * </p>
     * 
     * @param conditionStr
     *            条件式
     * @return boolean 条件式が成り立つかどうか. true: 条件式が成り立つ false:
     *         条件式が成り立たない
     */
    private boolean checkCondition(final String conditionStr) {
        boolean leftSuccess = false;
        // An empty or null comparison counts as satisfied, and control falls to the return true at
        // the end.
        if (conditionStr != null && !conditionStr.equals("")) {
            String leftVal = null;
            String rightVal = null;
            String[] l;
            String[] r;
            // "==" is looked for before "!=". The operand text is not trimmed, so in "{p.id} ==
            // 'x'" the left side "{p.id} " does not end with "}" and is compared as a literal.
            if (conditionStr.indexOf("==") > -1) {
                leftVal = conditionStr.substring(0, conditionStr.indexOf("=="));
                rightVal = conditionStr.substring(conditionStr.indexOf("==") + 2);
            } else if (conditionStr.indexOf("!=") > -1) {
                leftVal = conditionStr.substring(0, conditionStr.indexOf("!="));
                rightVal = conditionStr.substring(conditionStr.indexOf("!=") + 2);
            }

            // With neither operator found both sides stay null and the method returns false.
            if (null != leftVal && null != rightVal) {
                try {
                    l = resolveValues(leftVal);
                    r = resolveValues(rightVal);

                    // Every left value is tried against every right value; for example left
                    // ["a","b"] and right ["b"] with "==" match on the pair b,b and return true.
                    for (int i = 0; i < l.length; i++) {
                        for (int j = 0; j < r.length; j++) {
                            String lStr = l[i];
                            String rStr = r[j];

                            leftSuccess = lStr != null ?

                            // 左辺値がある場合は、"=="なら一致、"!="なら不一致でtrueになる。
                            conditionStr.indexOf("==") > -1 ? lStr.equals(rStr)
                                    : conditionStr.indexOf("!=") > -1 ? !lStr
                                            .equals(rStr) : true

                            :

                            // 左辺値がnullの場合、"=="なら右辺値がnullまたは"null"のときにtrueになる。
                            // "!="なら右辺値がnullまたは"null"のときにfalseになる。
                            conditionStr.indexOf("==") > -1 ? null == rStr
                                    || rStr.equals("null") : conditionStr
                                    .indexOf("!=") > -1 ? !(null == rStr || rStr
                                    .equals("null")) : true;

                            // 一つでも当てはまればすぐにtrueを返す。
                            if (leftSuccess) {
                                return true;
                            }
                        }
                    }
                } catch (final Exception e) {
                    // Any exception, including a missing part, makes the comparison false and ends
                    // the pair loop early.
                    leftSuccess = false;
                }

                return leftSuccess;
            }

            return leftSuccess;
        }

        return true;
    }

    /**
     * 左辺値、右辺値の文字列から比較する値を取得する.
     * <p>
     * ''で囲まれた文字列は囲みを外して戻される。{}で囲まれた「パートID.属性名」の形式の場合は
     * 該当するUIPartsの属性、値またはIDが戻される。それ以外の文字列はそのまま戻される。
     * </p>
     * 
     * @return String[] 取得した値。{}で囲まれ「.」を含まない場合は、一つのnull要素が戻される。
     * @param conditionValue
     *            クラスのConditionで指定された値
     */
    private String[] resolveValues(final String conditionValue)
            throws UIFrameworkException {
        // Examples: "'abc'" gives ["abc"]; "abc" gives ["abc"]; "{p}" gives [null]; "{p.id}" gives
        // one id per part found for p.
        final String value = conditionValue;
        String[] aValue;

        // The length check matters only for a lone "'", which then falls through and is returned
        // as the literal "'".
        if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
            return new String[] { value.substring(1, value.length() - 1) };
        } else if (value.startsWith("{") && value.endsWith("}")) {
            final String content = value;

            // Braces without a dot cannot name an attribute, so a single null is returned.
            if (content.indexOf(".") > -1) {
                final String content2 =
                        content.substring(1, content.length() - 1);

                // The split is at the first dot: "{list#getItems.value}" gives part
                // "list#getItems" and attribute "value"; "{a.b.c}" gives part "a" and attribute
                // "b.c".
                final String partId =
                        content2.substring(0, content2.indexOf('.'));
                final String attrName = content2.substring(content2.indexOf('.') + 1);
                UIParts[] aParts;
                aParts = getUIParts2(partId);
                // One value per part found, in the order getUIParts2 returned them.
                aValue = new String[aParts.length];

                for (int i = 0; i < aParts.length; i++) {
                    final UIParts parts = aParts[i];
                    // 取得した要素がnullの場合は例外とする。
                    if (null == parts) {
                        throw new UIFrameworkException(
                                ExceptionType.UIPARTS_NOT_FOUND,
                                "AbstractActionExecutor",
                                "getConditionValue()",
                                "Can not find UIParts in the screen "
                                        + ScreenManager.getInstance()
                                                .getCurrentScreen()
                                                .getScreenID() + " which id is "
                                        + content2.substring(0,
                                                content2.indexOf('#')), null);
                    }

                    // "value" is read only for these four types; any other part leaves null in its
                    // slot, which checkCondition compares by its null rules.
                    if (attrName.equals("value")) {
                        if (parts instanceof UIPartsComponentList) {
                            aValue[i] = ((UIPartsComponentList) parts).getValue();
                        } else if (parts instanceof UIPartsItem) {
                            aValue[i] = ((UIPartsItem) parts).getValue();
                        } else if (parts instanceof UIPartsCacheTreeNode) {
                            aValue[i] = ((UIPartsCacheTreeNode) parts).getValue();
                        } else if (parts instanceof UIPartsCacheItemImpl) {
                            aValue[i] = ((UIPartsCacheItemImpl) parts).getValue();
                        }
                    }

                    else if (attrName.equals("id")) {
                        aValue[i] = parts.getId();
                    } else {
                        // Any attribute name other than value or id is read through getAttribute.
                        aValue[i] = parts.getAttribute(attrName);
                    }
                }
            } else {
                aValue = new String[] { null };
            }
        } else {
            // 文字列定数の場合、定数文字列をArrayにセットする
            aValue = new String[] { value };
        }
        return aValue;
    }

    /**
     * Resolves a part reference to one or more UIParts on the current screen, or throws
     * UIFrameworkException.
     */
    private UIParts[] getUIParts2(final String partName)
            throws UIFrameworkException {
        final String partId = partName;

        final List uis = new ArrayList(2);
        // パートの指定でメソッドの指定もある場合，メソッド指定されたパートを取り出す．
        if (partId.indexOf('#') > -1) {
            final UIParts parts =
                    ScreenManager.getInstance().getCurrentScreen()
                            .findUIParts(
                                    partId.substring(0, partId.indexOf('#')));
            // This throw is outside the try below, so a missing part keeps the UIPARTS_NOT_FOUND
            // type.
            if (null == parts) {
                throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
                        "AbstractActionExecutor",
                        "getUIParts()",
                        "Can not find UIParts in the screen "
                                + ScreenManager.getInstance().getCurrentScreen()
                                        .getScreenID() + " which id is " + partId,
                        null);
            }
            try {
                final Method method =
                        parts.getClass().getMethod(
                                partId.substring(partId.indexOf('#') + 1));
                final Object obj = method.invoke(parts);
                // The method's result decides the shape: a single part, one of three enumeration
                // types drained through collectItems, or else an array.
                if (obj instanceof UIParts) {
                    uis.add((UIParts) obj);
                } else if (obj instanceof UIPartsEnumerationItem) {
                    uis.addAll(collectItems((UIPartsEnumerationItem) obj));
                } else if (obj instanceof UIPartsEnumerationNode) {
                    uis.addAll(collectItems((UIPartsEnumerationNode) obj));
                } else if (obj instanceof ItemEnumeration) {
                    uis.addAll(collectItems((ItemEnumeration) obj));
                } else {
                    // Any other result is read as an array; a null or non-array result makes
                    // Array.getLength throw, and the catch reports that, like reflection errors or
                    // an element that is not a UIParts, as EXECUTOR_ACTION_FAIL.
                    final int len = Array.getLength(obj);
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            uis.add((UIParts) Array.get(obj, i));
                        }
                    }
                }
            } catch (final Exception e) {
                throw new UIFrameworkException(
                        ExceptionType.EXECUTOR_ACTION_FAIL,
                        "AbstactActionExecutor",
                        "getUIParts",
                        "when get the uiparts error, replace text is "
                                + partId + ". ", e);
            }
        }
        // パートのみの指定の場合は要求されたパートを取り出す．
        else {
            // A plain id yields exactly one part or an exception.
            final UIParts parts =
                    ScreenManager.getInstance().getCurrentScreen()
                            .findUIParts(partId);
            if (null == parts) {
                throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
                        "AbstractActionExecutor",
                        "getUIParts()",
                        "Can not find UIParts in the screen "
                                + ScreenManager.getInstance().getCurrentScreen()
                                        .getScreenID() + " which id is " + partId,
                        null);
            }
            uis.add(parts);
        }

        // The result may be empty when the method returned an empty array or enumeration.
        return (UIParts[]) uis.toArray(new UIParts[uis.size()]);
    }

    /**
     * Drains the enumeration and always closes it in finally; an error is printed and the items
     * read so far are returned.
     */
    private static List collectItems(final UIPartsEnumerationItem e) {
        final List list = new ArrayList();
        try {
            while (e.hasMoreItems()) {
                list.add(e.getNextItem());
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        } finally {
            e.close();
        }
        return list;
    }

    /**
     * Same draining as the item overload, for node enumerations.
     */
    private static List collectItems(final UIPartsEnumerationNode e) {
        final List list = new ArrayList();
        try {
            while (e.hasMoreItems()) {
                list.add(e.getNextItem());
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        } finally {
            e.close();
        }
        return list;
    }

    /**
     * Each item is copied into a new UIPartsCacheItemImpl through setAttributes, so resolveValues
     * reads its value through the UIPartsCacheItemImpl branch.
     */
    private static List collectItems(final ItemEnumeration e) {
        final List list = new ArrayList();
        try {
            while (e.hasMoreItems()) {
                final UIPartsCacheItemImpl impl = new UIPartsCacheItemImpl();
                impl.setAttributes(e.getNextItem());
                list.add(impl);
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        } finally {
            e.close();
        }
        return list;
    }
}
