/*
 * Base of a chain of handlers for screen elements. Each handler holds one link to the next, and
 * the default handleContext just forwards the context and element along it. StretchHandler does
 * its own work first and then calls this to continue.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;

import org.kxml2.kdom.Element;

/**
 * 职责链设计模式中的Handler接口，当然这里所有的Handler都会继承此接口。
 * 默认实现当前Handler之后执行链上的下一个Handler，未做其他工作。
 *
 */
public abstract class UIPartsBuilderHandler {
    /** 职责链的下一链 */
    private UIPartsBuilderHandler nextHandler;

    /**
     * 默认处理，交给Handler链上的下一个Handler处理。
     * @param screenContext 画面上下文
     * @param rootNode XML节点
     */
    public void handleContext(ScreenContext screenContext, Element rootNode) throws UIFrameworkException {
        // A null link ends the chain quietly.
        if (null != this.nextHandler) {
            this.nextHandler.handleContext(screenContext, rootNode);
        }
    }

    /**
     * 绑定下一个UIPartsBuilderHandler节点
     * @param handler 待绑定的下一UIPartsBuilderHandler节点
     */
    public void setHandler(UIPartsBuilderHandler handler) {
        // Replaces any existing link rather than appending to the end of the chain.
        this.nextHandler = handler;
    }
}
