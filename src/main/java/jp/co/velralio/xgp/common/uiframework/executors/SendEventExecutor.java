/*
 * Sends a named event to one component on the current screen. setFields must run first: it stores
 * an optional condition and splits the required target into a part id and an event name.
 * doExecuteAction resolves the screen context if none is set, looks the part up by id, and passes
 * it with the event name to SendEventUtil, whose start() sends the event. doForceInitialize takes
 * the same path.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uiframework.util.SendEventUtil;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;

/**
 * <p>
 * 此类用于完成SendEvent Action的相关工作。启动后向Target中指定的结构化组件发送事件。
 * </p>
 * 
 * 
 */
public class SendEventExecutor extends AbstractActionExecutor {

    /**
     * 用于维护发送事件的结构化组件的id标识。
     */
    private String partId;

    /**
     * 用于维护要发送的事件名称
     */
    private String eventName;

    /**
     * 启动SendEvent Action时的逻辑实现。
     * 
     * @param repository
     *            此Repository用于维护要修改的结构化组件的基本信息，本Action中不使用。
     * 
     * @exception UIFrameworkException
     *                找不到指定的结构化组件时所抛出的异常。
     */
    @Override
    public void doExecuteAction(final ModifyPartsRepository repository)
            throws UIFrameworkException {
        // With no context assigned, the current screen's context is used and kept in _context, so
        // later calls reuse that screen even if the current screen changes.
        if (_context == null) {
            _context = ScreenManager.getInstance().getCurrentScreen()
                    .getScreenContext();
        }

        final Screen screen = _context.getScreen();
        // 根据指定id找到对应的结构化组件
        final UIParts parts = screen.findUIParts(partId);

        // A missing part fails with UIPARTS_NOT_FOUND, and the message names both the screen and
        // the id.
        if (null == parts) {
            throw new UIFrameworkException(
                    ExceptionType.UIPARTS_NOT_FOUND,
                    "SendEventExecutor",
                    "executeAction()",
                    "Can not find UIParts in the screen "
                            + screen.getScreenID() + " which id is " + partId,
                    null);
        }
        // The cast requires the found part to be a UIPartsComponentList; any other UIParts type
        // raises ClassCastException here.
        final SendEventUtil send = new SendEventUtil(
                (UIPartsComponentList) parts, eventName);
        send.start();

    }

    /**
     * 在配置文件解析之后设置SendEvent 在配置文件中的配置信息。
     * 
     * @param fields
     *            Key-Value对的形式表现SendEvent Action在配置文件中的配置信息。
     * 
     * @exception UIFrameworkException
     *                如果没有配置事件发送的目标所要抛出的异常。
     */
    @Override
    public void setFields(final Map fields) throws UIFrameworkException {
        // The condition is optional and is handed to the superclass only when the key is present.
        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_IF)) {
            super.setCondition((String) fields
                    .get(UIFrameworkConstants.ACTION_ATTR_IF));
        }

        final String target = (String) fields
                .get(UIFrameworkConstants.ACTION_ATTR_TARGET);
        // A null or empty target is rejected with EXECUTOR_ACTION_FAIL, so partId and eventName
        // are only set from a non-empty target.
        if (null == target || "".equals(target)) {
            throw new UIFrameworkException(
                    ExceptionType.EXECUTOR_ACTION_FAIL, "SendEventExectuor",
                    "setFields", "The SendEvent targe is not specified", null);
        } else {
            // Target格式：组件id.事件名
            final int indx = target
                    .indexOf(UIFrameworkConstants.SPLIT_DOT);
            // The split is at the first separator: with the separator at index 5 of an
            // 11-character target, partId is characters 0 to 4 and eventName is characters 6 to
            // 10. With no separator, indexOf returns -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            partId = target.substring(0, indx);
            eventName = target.substring(indx + 1);
        }
    }

    public void doForceInitialize(final ModifyPartsRepository repository)
            throws UIFrameworkException {
        doExecuteAction(repository);
    }
}
