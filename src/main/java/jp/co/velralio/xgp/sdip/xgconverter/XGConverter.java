package jp.co.velralio.xgp.sdip.xgconverter;

import java.util.Map;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;

/** 
 * <pre>
 * XMLデータ構造変換ユーティリティを提供する。
 * このユーティリティは、XMLデータのバージョンアップに伴う構造の変換を行う。
 * </pre>
 */
public interface XGConverter {

	/**
	 * [XMLデータ破棄移行]：バージョンアップ時にXMLデータの移行を行う。
	 * @param devices デバイス情報
	 * @param srcFolderPath XMLデータの移行前のファイルが存在するフォルダのパス(フルパス)
	 * @param desFolderPath XMLデータの移行後のファイルが出力されるフォルダのパス(フルパス)
	 * @throws XGConverterException XML変換に失敗した場合
	 */
	void convert(Map devices, String srcFolderPath, String desFolderPath) throws XGConverterException;
	
	/**
	 * [XMLデータ移行]：バージョンアップ時にXMLデータの移行を行う。
	 * @param devices デバイス情報
	 * @param srcFolderPath XMLデータの移行前のファイルが存在するフォルダのパス(フルパス)
	 * @param desFolderPath XMLデータの移行後のファイルが出力されるフォルダのパス(フルパス)
	 * @param optionFilePath 引用先のXMLファイルのパス(フルパス)
	 * @throws XGConverterException XML変換に失敗した場合
	 */
	void convert(Map devices, String srcFolderPath, String desFolderPath, String optionFilePath) throws XGConverterException;	
}
