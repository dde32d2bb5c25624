/*
 * Rebuilds the index file for one language from that language's ScreenSetting file, using fields
 * set by init. ScreenXmlIndexer splits the screen document, and only the "index_<language>.xml"
 * part of the result is written, as UTF-8 bytes, to _targetFilePath.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import jp.co.velralio.xgp.sdip.util.SDiPConsts;
import jp.co.velralio.xgp.sdip.util.ScreenXmlIndexer;
import jp.co.velralio.xgp.sdip.xgconverter.converter.SpecialConvertCase;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;

public class DistSettingIndexConverter extends SpecialConvertCase{
	private final static String ENCODING = "UTF-8";
	
	/**
	 * Constructor.
	 */
	public DistSettingIndexConverter() {
		super();
	}
	
	/**
	 * Index.xmlを再生成する.
	 * @throws XGConverterException 
	 */
	public void convertForRecreateIndex() throws XGConverterException{
		// Example: folder "/work/Screen" with language "ja_JP" reads
		// "/work/Screen/ScreenSetting_ja_JP.xml".
		String backupDataFolderActualPath = _targetFileFolder + XGConverterConsts.DIR_SEPERATOR;

		Document document = XmlUtil.getDocument(backupDataFolderActualPath + "ScreenSetting_" + _language + ".xml");
		ScreenXmlIndexer indexer = new ScreenXmlIndexer(document);
		try{
			Map indexingResult = indexer.divide(SDiPConsts.DistSetting.FILE_ID_SCREEN_SETTING, _language);
			// A null result, or an index entry that is not a String, leaves the target file
			// untouched.
			if(indexingResult != null){
				Object index = indexingResult.get("index_" + _language + ".xml");
				if(index instanceof String){
					byte[] indexBytes = ((String) index).getBytes(ENCODING);
					// Creates or truncates the target file; the finally block closes the stream
					// even when the write fails.
					FileOutputStream fileOutputStream = new FileOutputStream(_targetFilePath);
					try {
						fileOutputStream.write(indexBytes);
					} finally {
						fileOutputStream.close();
					}
				}
			}
		}catch(IOException e){
			// Write and encoding failures are wrapped as XGConverterException with type
			// IO_EXCEPTION.
			throw new XGConverterException(XGConverterExceptionType.IO_EXCEPTION, e);
		}
		
	}
	
}
