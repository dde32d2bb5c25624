/*
 * Converts the files listed by a difference analysis, applying each selected route's rule file and
 * writing the result into the destination backup. optimize must run first: it creates and runs a
 * DistSettingDifferentInfoOptimizer whose result convert reads, so convert on a fresh instance
 * throws NullPointerException. getDiffFilesMap turns that result into directory-to-file-name
 * entries. For each listed file in the source folder, the inherited convert applies Rule_<name>
 * from each route's rule folder, and the last result is saved under the same names.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.xgconverter.converter.Converter;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteInfo;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteSelector;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.Optimizer;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.impl.DistSettingDifferentInfoOptimizer;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class RegexTablePluginConverter extends CommonXMLConverter implements Converter{

	/**
	 * Created on the first optimize call and reused by later ones; convert dereferences it without
	 * a null check.
	 */
	private Optimizer regexTableDifferentInfoOptimizer = null;
	
	private final String _id;
	private String _BackupDataFolderPath = null;

	
	public RegexTablePluginConverter(String id, String backupDataFolderPath){
		_id = id;
		_BackupDataFolderPath = backupDataFolderPath;
	}
	@Override
	public void convert(String product,
			RouteSelector rs,
			String srcBackupDataPath,
			String destBackupDataPath) throws XGConverterException{
		String srcBackupDataFullPath = srcBackupDataPath + _BackupDataFolderPath;
		String destBackupDataFullPath = destBackupDataPath + _BackupDataFolderPath;
		
		List<RouteInfo> routes = rs.getSelectedRoute();
		
		Map diffFilesMap = getDiffFilesMap(regexTableDifferentInfoOptimizer.getOprimizedResult());
		for (Iterator it = diffFilesMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String,List<String>> entry = (Map.Entry<String,List<String>>) it.next();
            String dirName = entry.getKey();
            List<String> files = entry.getValue();
            //文件夹不存在情况考虑
            String srcPath = srcBackupDataFullPath + XGConverterConsts.DIR_SEPERATOR + dirName + XGConverterConsts.DIR_SEPERATOR;
            // A listed directory missing from the source is skipped, and so is a listed file
            // missing from that directory.
            if (new File(srcPath).exists()) {
            	for (int i=0 ; i<files.size() ; i++) {
            	    File dir = new File(srcPath);
            		String dirPath = XGConverterUtil.getRealPath(dir);
            		String fileName = files.get(i);
            		String sourceFileName = dirPath + fileName;
            		File sourceFile = new File(sourceFileName);
            	   //ファイル存在チェック
            		if(sourceFile.exists()) {
            			long lastModified = sourceFile.lastModified();
                		Document resultDoc = null;
                		// Each route with a Rule_ file overwrites resultDoc, so the saved document
                		// is the last such route's result; if no route has a rule file, nothing is
                		// written.
                		for(int index = 0; index < routes.size(); index++) {
                			RouteInfo info = routes.get(index);
                			String originalDirPath = XGConverterUtil.getConvertRulePathById(info, _id);
                			String ruleFileName = originalDirPath + dirName + XGConverterConsts.DIR_SEPERATOR + "Rule_" + fileName;
                			boolean ruleExist = XGConverterUtil.isFileExist(ruleFileName);
                			if(ruleExist) {
                				resultDoc = convert(sourceFileName, dirPath, ruleFileName, info,null, _id,null);
                			}
                		}
                		if (resultDoc != null) {
                			// Writes to the same directory and file name under the destination
                			// folder, passing the source file's modification time read before
                			// conversion.
                			XmlUtil.saveDocument(lastModified, resultDoc, destBackupDataFullPath + dirName + "/" + fileName);
                		}
            		}
            	}
            }
		}
	}
	@Override
	public void optimize(RouteSelector rs) throws XGConverterException{
		if (null == regexTableDifferentInfoOptimizer) {
			regexTableDifferentInfoOptimizer = new DistSettingDifferentInfoOptimizer(_id);
		}
		regexTableDifferentInfoOptimizer.optimize(rs);
	}
	/**
	 * Empty: these files need no ID-reference handling through rule files.
	 */
	@Override
	void handleIdReferByFile(Element rule, Element srcElement, String id)
			throws XGConverterException {}
	
	/**
	 * Expects a FileContent element whose child elements name directories and whose grandchildren
	 * hold file names as text, e.g. <FileContent><cfg><f>a.xml</f></cfg></FileContent> yields
	 * {cfg=[a.xml]}. File element names are ignored.
	 */
	private Map getDiffFilesMap(Document doc) {
		Map resultMap = new HashMap();
		Node root = XmlUtil.findTag(doc.getRootElement(), "FileContent");
		for(int ruleIndex = 0 ; ruleIndex < root.getChildCount() ; ruleIndex++){
			if(root.getType(ruleIndex) != Node.ELEMENT) continue;
			Element dirElement = (Element) root.getChild(ruleIndex);
			List fileNames = new ArrayList();
			for(int fileIndex = 0 ; fileIndex < dirElement.getChildCount() ; fileIndex++){
				if(dirElement.getType(fileIndex) != Node.ELEMENT) continue;
				Element fileElement = (Element) dirElement.getChild(fileIndex);
				fileNames.add( XmlUtil.getElementText(fileElement));
			}
			// If a directory name appears twice, its later list replaces the earlier one.
			resultMap.put(dirElement.getName(),fileNames);
		}
		return resultMap;
	}
}
