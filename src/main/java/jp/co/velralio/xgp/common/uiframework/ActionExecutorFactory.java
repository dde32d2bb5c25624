/*
 * Contract for turning a definition name into a newly created ActionExecutor;
 * ReflectionExecutorFactory implements it by looking the name up in a properties resource.
 */
package jp.co.velralio.xgp.common.uiframework;

import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;

public interface ActionExecutorFactory {
    
    /**
     * <p> actionExecutorDefineName定義名のExcutorを新規に生成して返す。</p> 
     * 
     * @param  actionExecutorDefineName
     * @return ActionExecutor
     * @throws UIFrameworkException
     */
    public ActionExecutor createActionExecutor(String actionExecutorDefineName)throws UIFrameworkException;
}
