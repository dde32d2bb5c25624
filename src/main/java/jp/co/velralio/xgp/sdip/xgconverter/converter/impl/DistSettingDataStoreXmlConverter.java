/*
 * Rewrites one Data.xml-style file at _targetFilePath, set by init, through DataXmlAccessor, which
 * loads it into a Map and saves that Map back. The three methods cover three cases: a plain
 * load-and-save, forcing isStatic to false, and mapping two plugin ids onto their replacements.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.DataXmlAccessor;
import jp.co.velralio.xgp.sdip.xgconverter.converter.SpecialConvertCase;

/**
 * Data.xml Converter.
 *
 */
public class DistSettingDataStoreXmlConverter extends SpecialConvertCase {
	
	private String _ImageConverter = "@ImageConverter";
	private String _RPDFConverter = "@RPDFConverter";
	
	/**
	 * Constructor.
	 */
	public DistSettingDataStoreXmlConverter() {
		super();
	}
	
	/**
	 * Data.xmlを読み込み、そのまま書き戻す。
	 */
	public void convert1_2To1_3(){
		try {
			//Data.xmlを読み込んでそのまま書き込む
			DataXmlAccessor.saveDataInfo(_targetFilePath, DataXmlAccessor.getDataInfo(_targetFilePath));
		} catch (Exception e) {
			// Any failure is rethrown as an unchecked RuntimeException that keeps only the
			// message.
			throw new RuntimeException(e.getMessage()); 
		}
	}
	
	/**
	 * Fromの1_2U 仕様からの読み込みを1_2S 仕様へ変換する.<br>
	 * Auth.xmlを読み込んで、isStaticをfalseを書き込む
	 */
	public void convertAuthFrom1_2Uto1_2S(){
		Map map = DataXmlAccessor.getDataInfo(_targetFilePath);
		// Written whatever the previous value was, and the file is always saved.
		map.put("isStatic", false);
		try {
			DataXmlAccessor.saveDataInfo(_targetFilePath, map);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * PluginIdを1_2S 仕様のものに置き換える
	 */
	public void convertPluginFrom1_2Uto1_2SPlugin(){
		Map map = DataXmlAccessor.getDataInfo(_targetFilePath);
		// Only these two ids are mapped, @ImageConverterForEmbedded to @ImageConverter and
		// @SimplePDFGenerator to @RPDFConverter; for any other id the file is not rewritten.
		if(map.get("PluginId").equals("@ImageConverterForEmbedded") ||
				map.get("PluginId").equals("@SimplePDFGenerator")){
			if(map.get("PluginId").equals("@ImageConverterForEmbedded")){
				// set the new PluginId
				map.put("PluginId", this._ImageConverter);
			} else {
				// set the new PluginId
				map.put("PluginId", this._RPDFConverter);
			}
			// save the Data.xml
			try {
				DataXmlAccessor.saveDataInfo(_targetFilePath,map);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		
	}
	
}
