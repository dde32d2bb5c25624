/*
 * Declares the single operation for registering an action executor with a listener.
 */
package jp.co.velralio.xgp.common.uiframework.listener;

import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;

public interface UIListener {
	public void addActionExecutor(ActionExecutor actionExecutor);
}
