/*
 * Collects chosen plugin property values into a map whose only entry, "_global", maps each
 * property key to a one-element list holding its value. For each plugin ID in the input map,
 * mergePluginProperties merges that plugin's destination properties with its user-input-data
 * properties. Only the keys listed for that ID are then copied.
 */
package jp.co.velralio.xgp.sdip.distribution.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlGetter;

/**
 * GlobalParameterUtil クラス
 */
public class GlobalParameterUtil {
	/**
	 * コンストラクタ
	 */
	private GlobalParameterUtil() { }
	
	/**
	 * ＜処理概要＞<br>
	 *  グローバル変数を取得する
	 * @param dataXmlGetter データXmlアクセッサ
	 * @param inharitParams 引き継ぐ項目のキー値リスト
	 * @return グローバル変数のMAPオブジェクト
	 */
	public static Map getGlobalParameter(DistributionDataXmlGetter dataXmlGetter, Map inharitParams) {
		Map params = new HashMap();
		Map gParameter = new HashMap();
		// Keys of inharitParams are plugin IDs; each value must be a List of String property keys,
		// or the casts at the inner loop throw.
		Object[] targetIds = inharitParams.keySet().toArray();
		for (int i=0; i < targetIds.length; i++) {
			//MergePluginPropertiesに渡す属性引数を作成
			Map arguments = new HashMap();
			// The same arguments map is passed to both property lookups in mergePluginProperties.
			arguments.put("id", targetIds[i]);
			
			//jobIndex 固定値
			arguments.put("index", "0");
			
			//各PluginのProperties情報(キーと値)のMapを作成
			Map allPropertyList = mergePluginProperties(dataXmlGetter, arguments);
			//処理対象となっているplugin ID内の引き継ぎ項目リストを取得
			List interitParamKeys = (List)inharitParams.get(targetIds[i]);
			
			// When the same key appears under two plugin IDs, the later ID in key-set order
			// overwrites the earlier value.
			for(int j = 0; interitParamKeys.size() > j; j++){
				String key = (String)interitParamKeys.get(j);
				//取得した各プラグイン情報の中から条件に一致したものを取得
				Object gValue = allPropertyList.get(key);
				// Keys whose value is missing or null are skipped, so an earlier ID's value for
				// that key is kept.
				if(gValue != null){
					//取得したオブジェクトをグローバル変数集合に登録
					List l = new ArrayList();
					l.add(gValue);
					gParameter.put(key, l);
				}
			}
		}
		// Every key in gParameter maps to a List, even though each holds exactly one value.
		params.put("_global", gParameter);
		return params;
	}
	
	
	/**
	 * ＜処理概要＞
	 *  指定したidに対応するプラグインからプロパティ情報を取得する<br>
	 * @param dataXmlGetter データアクセッサ
	 * @param arguments 処理に必要な引数．下記の構成からなるマップ．
	 *          ("id"-指定したプラグインID,"index"-jobIndex)
	 * @return プロパティ項目の集合．
	 */
	private static Map mergePluginProperties(DistributionDataXmlGetter dataXmlGetter, Map arguments) {
		// On equal keys, user-input-data properties win over destination properties because they
		// are copied second.
		Map allPropertyList = new HashMap();
		
		//配信先プラグインのプロパティは先頭のプロジェクトIDから取得
		Map destinationPluginPropertyList = 
			dataXmlGetter.getDestinationDataPluginProperties((String) dataXmlGetter.getProjectIdList().get(0), arguments);
		
		Map userInputDataPluginPropertyList = 
			dataXmlGetter.getUserInputDataPluginProperties(arguments);
		
		// A null map from either getter contributes nothing, so the result can be empty but never
		// null.
		if(destinationPluginPropertyList != null){
			//配信先プラグインのプロパティ(キーと値)をすべて登録する
			Object[] plugins = destinationPluginPropertyList.keySet().toArray();
			for (int i=0; i<plugins.length; i++){
				allPropertyList.put(plugins[i],
						destinationPluginPropertyList.get(plugins[i]));
			}
		}
		if(userInputDataPluginPropertyList != null){
			Object[] plugins = userInputDataPluginPropertyList.keySet().toArray();
			for (int i=0; i<plugins.length; i++){
				allPropertyList.put(plugins[i],
						userInputDataPluginPropertyList.get(plugins[i]));
			}
		}
		return allPropertyList;
	}
}
