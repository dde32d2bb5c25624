/*
 * Checks a component's text against an optional regular expression, minimum and maximum lengths,
 * and an optional retype match. On failure it shows a message box and throws, so that later
 * actions stop. setFields loads the settings before executeAction runs. executeAction has an
 * on-enter mode, which checks the value kept in the firstValue attribute and stores the current
 * value as firstEntryValue, and a default mode, which compares a retype against firstValue or
 * checks the current value. matchesRule and checkLength record in errorResourceId which message
 * applies, and showValidationError reads it. The dialog's OK and cancel listeners restore text,
 * and they re-enable the screen: OK does so through a retry thread that resends an onclick event.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.xgp.common.uiframework.DialogActionListener;
import jp.co.velralio.xgp.common.uiframework.MessageBox;
import jp.co.velralio.xgp.common.uiframework.ReflectionExecutorFactory;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.listener.AbstractUIListener;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.CommonUtil;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;

/**
 * <p>
 * 对结构化组件的输入值进行校验的Action。
 * 启动后按正则表达式及最小/最大字符数进行校验，校验失败时显示提示框。
 * </p>
 * 
 * 
 */
public class ValidateParamExecutor implements ActionExecutor {

    /**
     * 如果输入数值校验错误，共通处理无法自动回到原数值。原数值的保存属性
     */
    private static String firstValueAttribute = "firstValue";

    /**
     * 如果输入数值校验错误，共通处理无法自动回到原数值。再次保存属性
     */
    private static String firstEntryAttribute = "firstEntryValue";

    /**
     * 用于维护要使用此Action进行校验的结构化组件的id标识。
     */
    private String partId;

    /**
     * 用于维护要在此Action中进行应用的校验规则的正则表达式。
     */
    private String validationRule;

    /**
     * 是否需要再次输入确认
     */
    private String retype;

    /**
     * Action类型：on-onenter or onclick
     */
    private String actionType;

    /**
     * 必须输入的最小文字数，为null时未检测
     */
    private String minLength = null;

    /**
     * 最多可输入的文字数，为null时未检测
     */
    private String maxLength = null;

    /**
     * 本次输入后操作前的字符串
     */
    private String previousValue;

    /**
     * This is replaced only by a failing check. showValidationError is reached only after a check
     * fails, so it always holds the id of the latest failure, and that id chooses what is put into
     * the message placeholder.
     */
    private String errorResourceId = "SDiP_LCD_B364";

    /**
     * 必须输入属性
     */
    private String isRequired;

    /**
     * 验证属性
     */
    private static String textAttribute = "text";

    /**
     * 启用属性
     */
    private static String enabledAttribute = "enabled";

    /*
     * (non-Javadoc)
     * 
     * @see ActionExecutor#executeAction(ModifyPartsRepository)
     */
    @Override
    public void executeAction(final ModifyPartsRepository repository)
            throws UIFrameworkException {

        // 根据id获取UIParts
        final UIParts parts = ScreenManager.getInstance().getCurrentScreen()
                .findUIParts(partId);

        // The part is looked up on ScreenManager's current screen each time, and a missing part
        // fails with UIPARTS_NOT_FOUND.
        if (null == parts) {
            throw new UIFrameworkException(
                    ExceptionType.UIPARTS_NOT_FOUND,
                    "ValidateParamExecutor",
                    "executeAction()",
                    "Can not find UIParts in the screen "
                            + ScreenManager.getInstance().getCurrentScreen()
                                    .getScreenID() + " which id is "
                            + partId,
                    null);
        }

        // 验证类型
        final boolean isValidateOnEnter = UIFrameworkConstants.ACTION_FIRST_ONENTER
                .equalsIgnoreCase(actionType);
        // on-enter 验证
        if (isValidateOnEnter) {
            // 上一次的录入值
            final String lastEntryString = parts
                    .getAttribute(firstValueAttribute);

            // 本次录入的值
            final String currentString = ((UIPartsComponentList) parts)
                    .getValue();
            // 本次录入值设定到内部属性
            setPartAttribute((UIPartsComponentList) parts,
                    firstEntryAttribute, currentString);

            // 确认输入值
            if (!matchesRule(lastEntryString) || !checkLength(lastEntryString)) {
                // Here the stored first value failed. OK writes it back as the text, resends
                // onclick, and then writes the current entry. Cancel restores the current entry.
                showValidationError((UIPartsComponentList) parts,
                        lastEntryString, currentString);
            }

        }
        // on-click 验证 或其它处理
        else {
            // 本次录入的值
            final String currentValue = ((UIPartsComponentList) parts)
                    .getValue();
            // 字符串重复输入验证
            final boolean needReType = Boolean.TRUE.toString()
                    .equalsIgnoreCase(retype);
            // This is set only when the retyped value equals the stored first value; the rule and
            // length checks are then skipped for this value.
            boolean fOverWriteCurrentValue = false;

            if (needReType) {
                // The firstEntryValue attribute holds what the on-enter step stored, and
                // firstValue holds the value being retyped against.
                final String lastEntryString = ((UIPartsComponentList) parts)
                        .getAttribute(firstEntryAttribute);
                final String lastEntry = ((UIPartsComponentList) parts)
                        .getAttribute(firstValueAttribute);

                // On a mismatch, OK writes firstValue back and, after the resend, writes the
                // firstEntryValue text. Cancel restores the firstEntryValue text. The throw below
                // always ends this call.
                if (!currentValue.equals(lastEntry)) {

                    // The dialog listener is told a dialog opens before the screen is disabled,
                    // the same order showValidationError uses.
                    DialogActionListener dialogActionListener = ScreenManager
                            .getInstance().getDialogActionListener();
                    if (dialogActionListener != null) {
                        dialogActionListener
                                .onAction(UIFrameworkConstants.ACTION_ON_OPEN);
                    }

                    // 将当前焦点所在的按钮disabled掉
                    ScreenManager.getInstance().updateScreenInfo(
                            enabledAttribute, Boolean.FALSE.toString());

                    // 创建提示框
                    final MessageBox messageBox = new MessageBox(
                            ScreenManager.getInstance().getParentWindow());
                    // 二次录入错误时的提示信息
                    final String strMessage =
                            CommonUtil.getStringFromResourceId("SDiP_LCD_B378");
                    // Only UIPartsTextEditableButton carries an open mode. Other parts keep 0, and
                    // the retry thread then calls plain sendEvent.
                    int nOpenMode = 0;
                    if (parts instanceof UIPartsTextEditableButton) {
                        nOpenMode = ((UIPartsTextEditableButton) parts)
                                .getOpenMode();
                        System.out.println("[UIFW]openMode=" + nOpenMode);
                    }

                    messageBox.setMessage(strMessage);
                    messageBox
                            .setOKActionListener(new OkListener(parts, lastEntry,
                                    nOpenMode, lastEntryString));
                    messageBox
                            .setCancelActionListener(new CancelListener(parts,
                                    lastEntryString));
                    // 显示提示框
                    messageBox.show();

                    // 用于停止其它的Action执行
                    throw new UIFrameworkException(
                            ExceptionType.EXECUTOR_ACTION_FAIL,
                            "ValidateParamExecutor", "executeAction()",
                            strMessage, null);

                } else {
                    fOverWriteCurrentValue = true;
                }
            }

            // 确认输入值
            if (!fOverWriteCurrentValue
                    && (!matchesRule(currentValue)
                    || !checkLength(currentValue))) {
                // Here the current value failed the rule or a length limit. OK writes it back and,
                // after the resend, writes previousValue. Cancel restores previousValue.
                showValidationError((UIPartsComponentList) parts, currentValue,
                        previousValue);
            }

            // This is reached only when validation passes, because every failure throws first.
            // previousValue therefore always holds the last accepted value, starting from the
            // value given in setFields.
            previousValue = currentValue;
        }
    }

    /**
     * 数值错误时显示错误说明
     * 
     * @param parts
     * @param currentValue
     * @param lastEntry
     * @throws UIFrameworkException
     */
    private void showValidationError(final UIParts parts,
            final String currentValue, final String lastEntry)
            throws UIFrameworkException {

        // Any registered dialog listener is notified of the opening before the screen is disabled
        // and the box is shown.
        DialogActionListener dialogActionListener = ScreenManager.getInstance()
                .getDialogActionListener();
        if (dialogActionListener != null) {
            dialogActionListener.onAction(UIFrameworkConstants.ACTION_ON_OPEN);
        }

        ScreenManager.getInstance().updateScreenInfo(enabledAttribute, "false");

        // 创建提示框
        final MessageBox messageBox = new MessageBox(ScreenManager
                .getInstance().getParentWindow());
        // The message text comes from the resource chosen by errorResourceId, and a single
        // separator token in it is replaced by strTarget.
        final String strMessage = CommonUtil
                .getStringFromResourceId(errorResourceId);
        String strTarget = "";
        // For B364 the regular expression itself is shown. For B366 maxLength plus one is shown:
        // "10" gives "11". B366 is set only after maxLength parsed as an integer, so
        // Integer.valueOf cannot fail here. For B367 minLength is shown as written.
        if ("SDiP_LCD_B364".equals(errorResourceId)) {
            strTarget = validationRule;
        } else if ("SDiP_LCD_B366".equals(errorResourceId)) {
            strTarget = String.valueOf(Integer.valueOf(maxLength)
                    .intValue() + 1);
        } else if ("SDiP_LCD_B367".equals(errorResourceId)) {
            strTarget = minLength;
        }
        final String strMessage2 = CommonUtil.replaceString(strMessage,
                UIFrameworkConstants.STR_REPLACE_SEPARATOR, strTarget);

        // 设定数值
        int nOpenMode = 0;
        // Text-editable buttons supply their open mode, and they get the box's dialog both before
        // and after show(). Other parts use open mode 0.
        if (parts instanceof UIPartsTextEditableButton) {
            nOpenMode = ((UIPartsTextEditableButton) parts).getOpenMode();
            // 隐藏键盘
            ((UIPartsTextEditableButton) parts).setValidateDialog(messageBox
                    .getDialog());

        }

        messageBox.setMessage(strMessage2);
        // OK receives the value to write back and the text to set after the resend; cancel
        // receives only the text to restore.
        messageBox.setOKActionListener(new OkListener(parts, currentValue,
                nOpenMode, lastEntry));
        messageBox.setCancelActionListener(new CancelListener(parts, lastEntry));
        // 显示提示框
        messageBox.show();

        if (parts instanceof UIPartsTextEditableButton) {
            ((UIPartsTextEditableButton) parts).setValidateDialog(messageBox
                    .getDialog());
        }
        // 用于停止其它的Action执行
        throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                "ValidateParamExecutor", "executeAction()", strMessage2, null);
    }

    /**
     * 取消事件监听器
     * 
     * @see ActionListener
     */
    private final class CancelListener implements ActionListener {

        /**
         * This is the part whose text is restored, or null.
         */
        private UIParts part = null;

        /**
         * This is the text to restore; null leaves the part's text unchanged.
         */
        private String value = null;

        /**
         * 构造器 保存相关信息
         * 
         * @param part
         * @param value
         */
        CancelListener(final UIParts part, final String value) {
            this.part = part;
            this.value = value;
        }

        @Override
        public final void actionPerformed(final ActionEvent event) {
            // With no part, nothing is restored, the screen is not re-enabled, and no close
            // notification is sent.
            if (null == part) {
                return;
            }

            // Only component lists get their text restored, the required-input check, and
            // re-enabling; every other non-null part skips straight to the close notification.
            if (part instanceof UIPartsComponentList) {
                // 恢复原来的值
                if (null != value) {
                    applyTextValue(ValidateParamExecutor.this,
                            (UIPartsComponentList) part, value);
                }

                // 必须录入项目的校验
                checkRequiredParam(ValidateParamExecutor.this,
                        (UIPartsComponentList) part);

                // This undoes the disabling done before the box was shown.
                ScreenManager.getInstance().updateScreenInfo(
                        getEnabledAttribute(), Boolean.TRUE.toString());

            }

            notifyDialogAction(ValidateParamExecutor.this,
                    UIFrameworkConstants.ACTION_ON_CLOSE);
        }
    }

    /**
     * 通知对话框动作
     * 
     * @param validateParamExecutor
     */
    static void notifyDialogAction(
            ValidateParamExecutor validateParamExecutor, String key) {
        // The key is forwarded only when ScreenManager has a dialog listener registered; otherwise
        // nothing happens.
        DialogActionListener dialogActionListener = ScreenManager.getInstance()
                .getDialogActionListener();
        if (dialogActionListener != null) {
            dialogActionListener.onAction(key);
        }
    }

    /**
     * 显示处理监听器
     * 
     * @see ActionListener
     */
    private final class OkListener implements ActionListener {

        /**
         * 构造器 保存相关信息
         * 
         * @param part
         * @param value
         * @param openMode
         */
        OkListener(final UIParts part, final String value, final int openMode,
                final String action) {
            // value is written as text immediately, and action is the text written after the
            // resend finishes.
            this.part = part;
            this.value = value;
            this.openMode = openMode;
            this.action = action;
        }

        private UIParts part = null;

        private String value = null;

        private int openMode = 0;

        private String action = null;

        @Override
        public final void actionPerformed(final ActionEvent event) {
            if (null == part) {
                return;
            }

            if (part instanceof UIPartsComponentList) {
                // Unlike cancel, OK sends no close notification. Re-enabling the screen is left to
                // the retry thread.
                applyTextValue(ValidateParamExecutor.this,
                        (UIPartsComponentList) part, value);

                // 启动新Thread
                final RetrySendThread thread = new RetrySendThread(
                        (UIPartsComponentList) part,
                        UIFrameworkConstants.ACTION_ONCLICK, openMode, action);
                thread.start();

            }
        }
    }

    /**
     * 重新给键盘输入数值线程
     */
    private final class RetrySendThread extends Thread {

        /** 结构化组件 */
        private UIPartsComponentList part = null;

        /** 发送的事件名 */
        private String value = null;

        /** 键盘打开模式 */
        private int openMode = 0;

        /** 发送后设定的文本值 */
        private String action = null;

        /**
         * value is the event name to send, always ACTION_ONCLICK from OkListener, and action is
         * the text to write once sending ends.
         */
        public RetrySendThread(final UIPartsComponentList part,
                final String value, final int openMode, final String action) {
            this.part = part;
            this.value = value;
            this.openMode = openMode;
            this.action = action;
        }

        @Override
        public final void run() {

            // 键盘打开失败时在超时之前反复重试

            final long currentTime = System.currentTimeMillis();

            // 配置中该项目的值 单位:ms
            long to = CommonUtil.getLongWithFullId(
                    "UIFramework.SoftKeyBoard.TimeOutInterval", 3000L);
            // 配置中该项目的值 单位:ms
            long sleep = CommonUtil.getLongWithFullId(
                    "UIFramework.SoftKeyBoard.SleepTimeInterval", 100L);

            // 取得配置失败时格式化数据
            if (to == -1L) {
                // A value of -1 is taken as a failed lookup and replaced by the default.
                to = 3000L;
            }
            if (sleep == -1L) {
                sleep = 100L;
            }

            // The loop exits on a successful send, on any other UIPartsException, or once a
            // keyboard-open failure happens after the timeout has passed. With the defaults of
            // 3000 ms and 100 ms, that is roughly 31 attempts. Every exit re-enables the screen
            // and writes action.
            while (true) {
                try {
                    if (part instanceof UIPartsTextEditableButton) {
                        ((UIPartsTextEditableButton) part).sendEvent(value,
                                openMode);
                    } else {
                        part.sendEvent(value);
                    }

                } catch (final UIPartsException e) {
                    final UIPartsExceptionType type = e.getType();
                    // Only the two keyboard-open failure types are retried. Any other type falls
                    // through at once, the same as a timeout.
                    if (UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD
                            .equals(type)
                            || UIPartsExceptionType.FAIL_OPEN_USB_KEYBOARD
                                    .equals(type)) {

                        // 未超时时重试
                        if (System.currentTimeMillis() - currentTime <= to) {

                            try {
                                // 等待一段时间 单位：ms
                                Thread.sleep(sleep);
                            } catch (final InterruptedException ie) {
                                // An interrupted sleep is printed, and the loop still retries.
                                ie.printStackTrace();
                            }
                            continue;
                        }
                    }
                }

                // 设定面板上其他控件为可输状态
                ScreenManager.getInstance().updateScreenInfo(
                        getEnabledAttribute(), Boolean.TRUE.toString());

                // A null action leaves the text as OkListener set it.
                if (action != null) {
                    applyTextValue(ValidateParamExecutor.this, part, action);
                }

                return;
            }
        }
    }

    /**
     * 判断是否匹配验证数值
     * 
     * @param currentValue
     *            校验的值
     * @return boolean
     */
    private boolean matchesRule(final String currentValue) {
        boolean matchesResult = true;

        // A null or empty rule is not checked, so any value passes.
        if (null != validationRule && !"".equals(validationRule)) {
            final ParameterValidator val = new ParameterValidator(validationRule);
            matchesResult = val.isValid(currentValue);
            // Only a failure records B364. A pass leaves errorResourceId as it was.
            if (!matchesResult) {
                errorResourceId = "SDiP_LCD_B364";
            }
        }
        return matchesResult;
    }

    /**
     * 最大|最小输入字符数验证
     * 
     * @param value
     *            :操作前的字符串
     * @return boolean : 验证结果
     */
    private boolean checkLength(final String value) {
        boolean checkResult = true;
        // A limit that does not parse as an integer is skipped, not treated as a failure.
        int checkValue = 0;
        // 没有最少记述字符数的指定时，不检查最小输入字符数
        if (null != minLength) {
            try {
                checkValue = Integer.parseInt(minLength);
                // 获取输入字符数
                if (value.length() < checkValue) {
                    checkResult = false;
                    errorResourceId = "SDiP_LCD_B367";
                }
            } catch (NumberFormatException e) {
                // 给定的字符串不是可正常转化成数字的场合的时候，不进行检查
            }
        }

        // The maximum is checked only if the minimum passed, so at most one id is recorded per
        // call. With maxLength "8", "abcdefghi" (length 9) fails, records B366, and the message
        // then shows "9".
        if (null != maxLength && checkResult) {
            try {
                checkValue = Integer.parseInt(maxLength);
                // 获取输入字符数
                if (value.length() > checkValue) {
                    checkResult = false;
                    errorResourceId = "SDiP_LCD_B366";
                }
            } catch (NumberFormatException e) {
                // 给定的字符串不是可正常转化成数字的场合的时候，不进行检查
            }
        }
        return checkResult;
    }

    /**
     * @param parts
     * @param key
     * @param value
     *            设定的值
     */
    private static void setPartAttribute(final UIParts parts, final String key,
            final String value) {
        // The map holds a single entry, so only that one attribute is written. Any exception is
        // printed and swallowed, and validation goes on.
        Map attributes = new HashMap();
        attributes.put(key, value);
        try {
            parts.setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFields(final Map fields) throws UIFrameworkException {
        // The id and the value are read every time, so an absent key sets them to null. Each other
        // setting changes only when its key is present; minLength and maxLength stay null, and so
        // unchecked, when not configured.
        partId = (String) fields.get(UIFrameworkConstants.UIPARTS_ATTR_ID);
        // 取得操作前的字符串
        previousValue =
                (String) fields.get(UIFrameworkConstants.UIPARTS_ATTR_VALUE);
        // 正则表达式的值显示
        if (fields.containsKey(UIFrameworkConstants.VALIDATION_RULE)) {
            validationRule =
                    (String) fields.get(UIFrameworkConstants.VALIDATION_RULE);
        }
        // 最小可输入字符数
        if (fields.containsKey(UIFrameworkConstants.STR_MIN_LENGTH)) {
            minLength = (String) fields
                    .get(UIFrameworkConstants.STR_MIN_LENGTH);
        }
        // 最大可输入字符数
        if (fields.containsKey(UIFrameworkConstants.STR_MAX_LENGTH)) {
            maxLength = (String) fields
                    .get(UIFrameworkConstants.STR_MAX_LENGTH);
        }

        // 输入必须项目
        if (fields.containsKey(UIFrameworkConstants.VALIDATE_IS_REQUIRED)) {
            isRequired = (String) fields
                    .get(UIFrameworkConstants.VALIDATE_IS_REQUIRED);
        }

        // 字符串重复输入验证
        if (fields.containsKey(UIFrameworkConstants.UIPARTS_ATTR_RETYPE)) {
            retype = (String) fields.get(UIFrameworkConstants.UIPARTS_ATTR_RETYPE);
        }

        // Action类型：on-onenter or onclick
        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_ID)) {
            actionType = (String) fields.get(UIFrameworkConstants.ACTION_ATTR_ID);
        }
    }

    /**
     * 设定相关属性
     * 
     * @param executor
     *            ValidateParamExecutor
     * @param parts
     *            结构化组件
     * @param value
     *            文本框中值
     */
    static void applyTextValue(ValidateParamExecutor executor,
            UIPartsComponentList parts, String value) {
        // 设定值属性
        setPartAttribute(parts, textAttribute, value);
    }

    /**
     * Accessor
     * 
     * @return String enabledAttribute
     */
    static String getEnabledAttribute() {
        return enabledAttribute;
    }

    /**
     * 必须录入项目检查
     * 
     * @param executor
     *            ValidateParamExecutor
     * @param parts
     *            结构化组件
     */
    static void checkRequiredParam(ValidateParamExecutor executor,
            UIPartsComponentList parts) {
        // This runs only when isRequired equals "true", ignoring case. A checkRequiredParam
        // executor is created through the factory with just the part id, attached to a fresh
        // listener, and fired with a null event. Any exception is printed and swallowed.
        if (Boolean.TRUE.toString().equalsIgnoreCase(executor.isRequired)) {
            try {
                // 创建必须录入检查的Action并执行
                UIActionListener actionListener = new UIActionListener(null);
                ActionExecutor requiredExecutor = ReflectionExecutorFactory
                        .getInstance().createActionExecutor("checkRequiredParam");
                Map requiredFields = new HashMap();
                requiredFields.put("id", parts.getId());
                requiredExecutor.setFields(requiredFields);
                ((AbstractUIListener) actionListener)
                        .addActionExecutor(requiredExecutor);
                actionListener.actionPerformed(null);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The context is ignored, because executeAction always looks parts up on ScreenManager's
     * current screen.
     */
    @Override
    public void setScreenContext(ScreenContext context) {
    }

}
