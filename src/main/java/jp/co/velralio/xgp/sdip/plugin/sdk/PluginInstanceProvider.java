/*
 * Looks up plug-in instances held by three plug-in managers registered in InstanceProvider as
 * FilterPluginManager, OutputPluginManager and EventPluginManager. getAvailablePlugins maps a type
 * constant to one manager name and returns that manager's instance map. getAvailablePlugin instead
 * tries the three managers in turn until one contains the ID. Both go through resolvePlugins,
 * which fetches the manager, checks that it is a PluginHandler and returns getPluginInstances,
 * logging failures through SystemLog before throwing.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerExceptionType;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;

public class PluginInstanceProvider
{
	/**
	 * The three TYPE constants are compared with equals in getAvailablePlugins, and any other
	 * string yields null rather than an exception.
	 */
	public static final String TYPE_FILTER = "filter";
	
	public static final String TYPE_OUTPUT = "output";
	
	public static final String TYPE_EVENT = "event";
	
	/**
	 * 指定した種別のプラグインのインスタンスを返す
	 * 
	 * @param type プラグイン種別 filter、output、eventのいずれか
	 * @return プラグインのMap。種別が該当しない場合はnull
	 * @see #TYPE_FILTER
	 * @see #TYPE_OUTPUT
	 * @see #TYPE_EVENT
	 */
	public static Map getAvailablePlugins(String type) throws PluginHandlerException
	{
		Map rtnInfoMap = null;
		// Build target key
		String pluginManagerInstanceName = null;
		
		if (type == null)
		{
			SystemLog.writeDebug("", "", "PluginInstanceProvider.java", "_getAvailablePlugins", 0, 0,
					"The argument is null.", null, null);
			
			// A null type is logged and rejected with NullPointerException, while an unknown type
			// simply returns null further down.
			throw new NullPointerException();
		}
		else if (type.equals(TYPE_FILTER))
		{
			pluginManagerInstanceName = "FilterPluginManager";
		}
		else if (type.equals(TYPE_OUTPUT))
		{
			pluginManagerInstanceName = "OutputPluginManager";
		}
		else if (type.equals(TYPE_EVENT))
		{
			pluginManagerInstanceName = "EventPluginManager";
		}
		else
		{
			pluginManagerInstanceName = null;
		}
		
		if (pluginManagerInstanceName != null)
		{
			rtnInfoMap = resolvePlugins(pluginManagerInstanceName, null);
		}
		
		return rtnInfoMap;
	}
	
	/**
	 * filter、output、eventの順にプラグインIDを探し、該当するプラグインのインスタンスを返す
	 * 
	 * @param pluginId プラグインID
	 * @return プラグインのインスタンス。見つからない場合はnull
	 */
	public static Object getAvailablePlugin(String pluginId) throws PluginHandlerException
	{
		Object rtnValue = null;
		Map pluginMap = null;
		
		if (pluginId == null)
		{
			SystemLog.writeDebug("", "", "PluginInstanceProvider.java", "getAvailablePlugin", 0, 0,
					"The argument is null.", null, null);
			
			throw new NullPointerException();
		}
		
		// Order matters: an ID held by both the filter and the output manager resolves to the
		// filter instance, and later managers are queried only on a miss, so one call may contact
		// up to three managers.
		pluginMap = resolvePlugins("FilterPluginManager", null);
		if (pluginMap.containsKey(pluginId))
		{
			rtnValue = pluginMap.get(pluginId);
		}
		else
		{
			pluginMap = resolvePlugins("OutputPluginManager", null);
			if (pluginMap.containsKey(pluginId))
			{
				rtnValue = pluginMap.get(pluginId);
			}
			else
			{
				pluginMap = resolvePlugins("EventPluginManager", null);
				if (pluginMap.containsKey(pluginId))
				{
					rtnValue = pluginMap.get(pluginId);
				}
			}
		}
		return rtnValue;
	}
	
	/**
	 * プラグインマネージャからプラグインのインスタンスを取得する
	 * 
	 * @param pluginManagerInstanceName プラグインマネージャのインスタンス名
	 * @param pluginHandler nullの場合はInstanceProviderから取得する
	 * @return プラグインのMap
	 * @throws PluginHandlerException
	 */
	private static Map resolvePlugins(String pluginManagerInstanceName, PluginHandler pluginHandler) throws PluginHandlerException
	{
		// Every caller in this class passes null, so the manager is always fetched by name from
		// InstanceProvider.
		PluginHandler pluginMgr = pluginHandler;
		
		if (pluginMgr == null)
		{
			Object tempObj = null;
			
			// Get Plugin Manager
			tempObj = InstanceProvider.getInstance(pluginManagerInstanceName);
			
			// instanceof is false for null, so a missing registration and an object of another
			// type both end in UNEXPECTED_EXCEPTION.
			if (tempObj instanceof PluginHandler)
			{
				pluginMgr = (PluginHandler) tempObj;
			}
			else
			{
				SystemLog.writeError("", "", "PluginInstanceProvider.java", "getPlugins", 0, 0,
						"Failed to get " + pluginManagerInstanceName + ".", null, null);
				
				throw new PluginHandlerException(PluginHandlerExceptionType.UNEXPECTED_EXCEPTION);
			}
		}
		
		Map returnPlugins = null;
		
		try
		{
			returnPlugins = pluginMgr.getPluginInstances();
			
		}
		catch (PluginHandlerException e)
		{
			SystemLog.writeDebug("", "", "PluginInstanceProvider.java", "getPlugins", 0,
					0, "PluginHandler#getPluginInstances of the "
							+ pluginManagerInstanceName + " has thrown PluginHandlerException.", e, null);
			
			// The caught exception is rethrown unchanged once the debug log is written.
			throw e;
		}
		
		return returnPlugins;
	}
	
	
	
}
