/*
 * Singleton ActionExecutorFactory that maps a definition name to a class name through the
 * "action-executor" properties. It then creates that class by reflection with its no-argument
 * constructor, so each call returns a new executor. The properties are loaded once, when the
 * single instance is built at class initialization. Every failure is reported as a
 * UIFrameworkException.
 */
package jp.co.velralio.xgp.common.uiframework;

import java.util.Properties;

import jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuildersUtil;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;

/**
 * <p>Description: Java反射機能を使用して、一部のロジックを実装するクラスです。</p>
 * 
 */
public final class ReflectionExecutorFactory implements ActionExecutorFactory {

	/**
	 * Created eagerly, so the resource file is read when the class is first used, not on the first
	 * createActionExecutor call.
	 */
	private static ActionExecutorFactory instance = new ReflectionExecutorFactory();

	private Properties executorProperties;

	private ReflectionExecutorFactory(){
		// A null result is kept and reported as RESOURCE_NOT_FOUND on every createActionExecutor
		// call, rather than failing construction.
		executorProperties = UIPartsBuildersUtil.loadProperties("action-executor");
	}

	public synchronized static ActionExecutorFactory getInstance(){
		return instance;
	}

	/**
	 * <p> ActionExecutorを新規に生成して返す。</p>
	 */
	public final ActionExecutor  createActionExecutor(String actionExecutorDefineName) throws UIFrameworkException {
		if(null == executorProperties){
			UIFrameworkException uiFrameworkException =
				new UIFrameworkException(
					ExceptionType.RESOURCE_NOT_FOUND,
					"ReflectionExecutorFactory",
					"createActionExecutor",
					"Can not find action-executor resource file, which file name is action-executor",
					null
				);
			throw uiFrameworkException;
		}
		// The define name is used directly as the property key; a missing key gives
		// CREATE_EXECUTOR_FAIL with no cause.
		String className = executorProperties.getProperty(actionExecutorDefineName);

		if(null == className){
			UIFrameworkException uiFrameworkException =
				new UIFrameworkException(
					ExceptionType.CREATE_EXECUTOR_FAIL,
					"ReflectionExecutorFactory",
					"createActionExecutor",
					"Can not get resource from the action-executor resource file, which resource name is " +actionExecutorDefineName,
					null
				);
			throw uiFrameworkException;
		}
		try{
			// The class needs an accessible no-argument constructor. A missing class, a
			// constructor error, or a class that is not an ActionExecutor (ClassCastException) is
			// wrapped with the original exception as cause.
			return (ActionExecutor)Class.forName(className).newInstance();
		}catch(Exception e){
			UIFrameworkException uiFrameworkException =
				new UIFrameworkException(
					ExceptionType.CREATE_EXECUTOR_FAIL,
					"ReflectionExecutorFactory",
					"createActionExecutor",
					"Create Action Executor fail, which class name is " +className+". ",
					e
				);
			throw uiFrameworkException;
		}
	}
}
