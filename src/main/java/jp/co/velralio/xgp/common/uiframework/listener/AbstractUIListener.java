/*
 * Keeps an ordered list of action executors and binds each one to the listener's screen context
 * when it is added; subclasses walk that list when an event arrives.
 */
package jp.co.velralio.xgp.common.uiframework.listener;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;

public abstract class AbstractUIListener implements UIListener {
	protected List executors;
	protected ScreenContext _context;
  private boolean initialized = false;
	
	public AbstractUIListener() {
		executors = new ArrayList();
	}
	public AbstractUIListener(ScreenContext builder) {
		this();
		this._context = builder;
	}

	/**
	 * The context is read when the executor is added, so executors added through the no-argument
	 * constructor receive a null context.
	 */
	public void addActionExecutor(ActionExecutor actionExecutor) {
		actionExecutor.setScreenContext(_context);
		executors.add(actionExecutor);
	}
	public List getActionExecutors() {
		return executors;
	}
	public boolean errorOccur(){
		return false;
	}

}
