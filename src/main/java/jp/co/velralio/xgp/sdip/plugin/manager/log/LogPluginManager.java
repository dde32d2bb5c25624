/*
 * Lists the logging plugins, which are identified by Log4j appender names, and looks up their
 * display names from plugin manifests. enumeratePlugins gathers appender names from the root
 * logger and every current logger. It then calls getPluginAttribute for each name to read its
 * "PluginName" attribute from the manifests under lib/log-plugins in the install path, falling
 * back to the appender name. setLog4jConfRelativePath can reload the Log4j configuration through
 * Log4jConfLoader, which changes the appenders a later enumeration finds.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * プラグインマネージャーです。
 * 
 * 
 */
public class LogPluginManager implements LogPluginManagement{

	
    /**
     * 全てのロギングプラグインの一覧をロギングプラグインの名称でMap化して取得します。<br>
     * このメソッドは、 {@link #enumeratePlugins(int)} に列挙モード1を指定して使用します。
     * <p>
     * このメソッドはロギングプラグインの状態を確認しません。
     *
     * @return ロギングプラグインリスト(Map)
     * @throws PluginManagerException プラグインマネージャーからの例外
     */
    public Map enumeratePlugins() throws PluginManagerException {
        // Modes 0 and 1 share one branch of the switch, so this returns the same map as either
        // explicit mode.
        return enumeratePlugins(1);
    }

    /**
     * 全てのロギングプラグインの一覧をロギングプラグインの名称でMap化して取得します。<br>
     * ロギングプラグインはLog4jのアペンダー名で識別されます。
     * <p>
     * このメソッドはロギングプラグインの状態を確認しません。
     *
     * @param enumerateMode プラグイン取得モード定数(0または1)
     * @return ロギングプラグインリスト(Map)
     * @throws PluginManagerException 未知の取得モードが指定された場合、またはプラグインマネージャーからの例外
     */
    public Map enumeratePlugins(int enumerateMode) throws PluginManagerException {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "platform",
                    "RootLogger.java", "enumeratePlugins()", 0, 0,
                    "start");
        }

        List pluginList = new ArrayList();

        // The root logger is scanned separately because LogManager.getCurrentLoggers does not
        // include it.
        Category rootLogger = (Category) LogManager.getRootLogger();

        Enumeration allAppenders = rootLogger.getAllAppenders();
        while (allAppenders.hasMoreElements()) {
        	Appender appender = (Appender) allAppenders.nextElement();
            String name = appender.getName();
            // Names are deduplicated with a linear contains check, so an appender attached to
            // several loggers appears once.
            if (!pluginList.contains(name)) {
            	pluginList.add(name);
            }
        }
        
        Enumeration currentLoggers = LogManager.getCurrentLoggers();
        while (currentLoggers.hasMoreElements()) {
        	
        	Logger logger = (Logger) currentLoggers.nextElement();
        	// getAllAppenders returns only the appenders attached to that logger itself, so every
        	// logger is visited to cover the whole hierarchy.
        	Enumeration loggerAppenders = logger.getAllAppenders();
        	
            while (loggerAppenders.hasMoreElements()) {
            	Appender appender = (Appender) loggerAppenders.nextElement();
                String name = appender.getName();
                if (!pluginList.contains(name)) {
                	pluginList.add(name);
                }
            }
        }
        

        List rawPluginList = pluginList;

        // The TreeMap orders the result by appender name, whatever order the loggers were visited
        // in.
        Map pluginMap = new TreeMap();
        Map attributeMap = null;

        // Any mode other than 0 or 1 is logged and rejected with INVALID_PARAMETER, but only after
        // the appender scan has already run.
        switch (enumerateMode) {
        
        	case 0:
        	case 1:
            for (Object element : rawPluginList) {
            	String pluginId = (String) element;
                String pluginName = null;

                // The display name is read from the returned map under the plugin id key. A null
                // map, returned when the manifest lacks the attribute or the lookup failed
                // quietly, leaves pluginName null.
                attributeMap = getPluginAttribute(pluginId, 
                		"PluginName");
                if (attributeMap != null) {
                    pluginName = (String) attributeMap.get(pluginId);
                }

                if (pluginName != null) {
                    pluginMap.put(pluginId, pluginName);
                } else {
                    // Without a display name the id maps to itself; an appender "FILE" with no
                    // manifest entry gives FILE -> FILE.
                    pluginMap.put(pluginId, pluginId);
                }
            }

            break;

        default:
            SystemLog.writeError("", "platform", "RootLogger.java",
                    "enumeratePlugins()", 55000013, 0,
                    new StringBuffer().append("Unknown enumeration mode specified.").append(
                            " Specified option [").append(enumerateMode).append("]").toString());
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER);
        }

        return pluginMap;

    }

    /**
     * プラグインの属性を取得します。
     * <p>ログプラグインのディレクトリにあるプラグインのマニフェスト定義ファイル(plugin.xml)から指定された属性名([通知用属性]XMLノード名)が定義されているか
     * 取得し存在した場合は指定属性および付随する属性を含む連想配列を取得します。
     * </p>
     *
     * @param pluginId プラグインID
     * @param attributeName 属性名([通知用属性]XMLノード名)
     * @return 属性付き値。マニフェスト定義ファイルに属性が存在しない場合はNULLを返却します。 マニフェスト定義ファイルの定義構成は以下の通り。
     *
     * <pre>
     * {@literal
     *             (例)
     *             <root>
     *                 <manifest>
     *                         <AttributeName AttributeSubTag=”AttributeValue”>Value</AttributeName>
     *                 </manifest>
     *             </root>
     * }
     * </pre>
     *
     * @exception PluginManagerException 引数にNULLが指定された場合、またはマニフェスト定義ファイル解析処理中にエラーが生じた場合。
     */
    public Map getPluginAttribute(String pluginId, String attributeName) throws PluginManagerException {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "platform",
                    "RootLogger.java", "getPluginAttribute()", 0, 0,
                    "start");
        }

        // プラグインID or 属性 に対するNULLチェック
        if (pluginId == null || attributeName == null) {
            // Null arguments are rejected before any file access.
            SystemLog.writeError("", "platform",
                    "RootLogger.java", "getPluginAttribute()",
                    55000009, 0,
                    "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "platform", 55000009, 0);
        }

        Map attributeMap = null;
        try {
            // インストールパス配下のログプラグインのディレクトリ
            String plugInstallDir = System.getProperty("xgp.installPath");
            // Manifests are looked up under <installPath>/lib/log-plugins; FilenameUtils.concat
            // joins the parts with the platform separator.
            plugInstallDir = FilenameUtils.concat(plugInstallDir, "lib/log-plugins");
            PluginData pluginData = new PluginData(plugInstallDir);

            // プラグイン属性の取得
            attributeMap = pluginData.getAttribute(pluginId, attributeName);

        } catch (PluginManagerUtilityException e) {
            // This failure is logged at debug level only and not rethrown, so the method returns
            // null and enumeratePlugins falls back to the plugin id.
            SystemLog.writeDebug("", "platform", "RootLogger.java",
                    "getPluginAttribute()", 55000013, 0, new StringBuffer().append(
                            "PluginManagerUtilityException generated while retreiving the attribute of the plug-in.").append(
                            " Plug-in ID [").append(pluginId).append("]").toString(), e);

        } catch (Exception e) {
            SystemLog.writeError("", "platform", "RootLogger.java",
                    "getPluginAttribute()", 55000005, 0, new StringBuffer().append("An illegal exception generated while retreiving the attribute of the plug-in.").append(" Plug-in ID [").append(pluginId).append("]").toString(), e);
            // Any other exception, and below that any other Throwable including errors, is wrapped
            // as FATAL_ERROR with the original as cause; this also aborts enumeratePlugins.
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, "platform",
                    55000005, 0, null, e);
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "RootLogger.java",
                    "getPluginAttribute()", 55000005, 0, new StringBuffer().append("A Throwable generated while retreiving the attribute of the plug-in.").append(" Plug-in ID [").append(pluginId).append("]").toString(), e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, "platform",
                    55000005, 0, null, e);
        }

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "platform",
                    "RootLogger.java", "getPluginAttribute()", 0, 0,
                    "end");
        }

        return attributeMap;

    }


    /**
     * Reloads the Log4j configuration only when the xgp.embedded.sdk.type system property equals
     * "ssdk"; with any other value, or none, the call does nothing. The path is relative to the
     * install directory, which is how Log4jConfLoader.reload resolves it.
     */
    public void setLog4jConfRelativePath(String relativePath){
    	
    	
    	String sdkType = System.getProperty("xgp.embedded.sdk.type");
    	if("ssdk".equals(sdkType)){
    		Log4jConfLoader.reload(relativePath);
    	}

    }
}
