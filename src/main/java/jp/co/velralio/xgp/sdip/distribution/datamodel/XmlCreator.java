/*
 * Writes the run-result XML, Result.xml, in one of two ways: it feeds a parsed flow graph into a
 * FlowXmlSetter, or it copies Flow.xml unchanged. The first way calls init, then registers the
 * start points, then each plugin as a string-keyed map followed at once by its next-plugin links,
 * and finally persists to the path built by DistributionWorkerUtil.getResultXmlPath. Both ways log
 * any failure through LogWrapper with the same code and then return normally. So the call alone
 * does not tell a caller whether the file was written.
 */
package jp.co.velralio.xgp.sdip.distribution.datamodel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.FlowXmlSetter;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.distribution.wrapper.LogWrapper;

import org.apache.commons.io.FileUtils;

/**
 * XML作成クラス。
 * 
 */
public class XmlCreator {
    /** コンストラクタの生成を禁止します。 */
	private XmlCreator() {
	}

	/**
	 * 実行結果XMLを出力します。
	 * 
	 * @param flowData フローグラフパースデータ
	 * @param resultXmlPath 実行結果XMLの出力先ディレクトリ
	 */
	public static void createResultXML(FlowData flowData, String resultXmlPath) {
		FlowXmlSetter flowXmlSetter = new FlowXmlSetter();
		try {
			// init runs before any add or persist call on this setter.
			flowXmlSetter.init();
			
			/* StartPointの読み込み */
			if (flowData.getStartpointData() != null && flowData.getStartpointData().getNextPluginData() != null) {
				// Start points are registered in list order. Each element is cast to
				// NextPluginData, so an element of another type raises ClassCastException, which
				// the Throwable handler below catches.
				for (int i = 0; i < flowData.getStartpointData().getNextPluginData().size(); i++) {
					NextPluginData nextPluginData = (NextPluginData) flowData.getStartpointData().getNextPluginData().get(i);
					flowXmlSetter.addStartPoint(nextPluginData.getId(), nextPluginData.getIndex());
				}
			}
			
			/* PluginListの読み込み */
			if (flowData.getPluginData() != null) {
				for (int i = 0; i < flowData.getPluginData().size(); i++) {
					PluginData pluginData = (PluginData) flowData.getPluginData().get(i);
					
					// A fresh map per plugin carries the values under the key names that addPlugin
					// receives. Every value goes in as its getter returns it, except retryCount,
					// which is turned into decimal text, e.g. 3 becomes "3".
					Map addPlugin = new HashMap();
					int retryCount = pluginData.getRetryCount();

					addPlugin.put("id", pluginData.getId()); 
					addPlugin.put("index", pluginData.getIndex()); 
					addPlugin.put("type", pluginData.getType()); 
					addPlugin.put("isComplete", pluginData.getIsComplete()); 
					addPlugin.put("errorType", pluginData.getErrorType()); 
					addPlugin.put("errorCode", pluginData.getErrorCode()); 
					addPlugin.put("workPath", pluginData.getWorkPath()); 
					addPlugin.put("docXmlPath", pluginData.getDocXmlPath()); 
					addPlugin.put("retryCount",new Integer(retryCount).toString());
					addPlugin.put("displayName",pluginData.getDisplayName()); 
					addPlugin.put("authType",pluginData.getAuthType()); 
					addPlugin.put("originalIndex",pluginData.getOrgIndex());
					addPlugin.put("originalProjectId",pluginData.getOrgProjctId());
					addPlugin.put("duplicated_redirect", pluginData.getDuplicatedRedirect());
					
					flowXmlSetter.addPlugin(addPlugin);
					// Links are added right after their source plugin, pairing the source's id and
					// index with each target's id and index.
					XmlCreator.addNextPlugins(flowXmlSetter, pluginData);
				}
			}

			// The target is <resultXmlPath>/Result.xml; if anything above throws, persist is not
			// reached and nothing is written.
			flowXmlSetter.persist(DistributionWorkerUtil.getResultXmlPath(resultXmlPath));
		} catch (IOException e) {
	        // Failures are logged, not rethrown. For an IOException the message is wrapped in
	        // IOException[...]. Any other Throwable, Errors included, is logged with its raw
	        // message and its stack trace is printed.
	        LogWrapper.writeSystemLog( "error",
	                e.getClass().getName(),
	                "createResultXML",
	                "IOException[" + e.getMessage() + "]",
	                30300100,
	                0,
	                "");
		} catch (Throwable e) {
	        LogWrapper.writeSystemLog( "error",
	                e.getClass().getName(),
	                "createResultXML",
	                e.getMessage(),
	                30300100,
	                0,
	                "");
			e.printStackTrace();
		}
	}

	/**
	 * Flow.xmlを実行結果XMLとしてコピーします。
	 * 
	 * @param flowData フローグラフパースデータ
	 * @param flowXmlPath Flow.xmlのあるディレクトリ
	 * @param resultXmlPath 実行結果XMLの出力先ディレクトリ
	 */
	public static void createResultXML(FlowData flowData, String flowXmlPath, String resultXmlPath) {
		try {
			// Copies <flowXmlPath>/Flow.xml to <resultXmlPath>/Result.xml; flowData is not read in
			// this overload.
			File source = new File( DistributionWorkerUtil.getFlowXmlPath( flowXmlPath ) );
			FileUtils.copyFile(
					source,
					new File( DistributionWorkerUtil.getResultXmlPath(resultXmlPath) ) );
		} catch (IOException e) {
	        // The method label createResultXML(test) tells these log entries apart from those of
	        // the other overload.
	        LogWrapper.writeSystemLog( "error",
	                e.getClass().getName(),
	                "createResultXML(test)",
	                "IOException[" + e.getMessage() + "]",
	                30300100,
	                0,
	                "" );
		} catch (Throwable e) {
	        LogWrapper.writeSystemLog( "error",
	                e.getClass().getName(),
	                "createResultXML(test)",
	                e.getMessage(),
	                30300100,
	                0,
	                "" );
			e.printStackTrace();
		}
	}
	
	/**
	 * Next Pluginの情報をFlowXmlSetterに登録します。
	 * 
	 * @param flowXmlSetter
	 * @param pluginData
	 */
	private static void addNextPlugins(FlowXmlSetter flowXmlSetter, PluginData pluginData) {
		// A plugin with a null or empty next list adds no links.
		if (pluginData.getNextPluginData() != null) {
			for (int i = 0; i < pluginData.getNextPluginData().size(); i++) {
				NextPluginData nextPluginData = (NextPluginData)pluginData.getNextPluginData().get(i);
				flowXmlSetter.addNextPlugin(
						pluginData.getId(),
						pluginData.getIndex(),
						nextPluginData.getId(),
						nextPluginData.getIndex()
				);
			}
		}
	}
}
