/*
 * Manages a document made of properties grouped by prefix and of numbered sections that hold files
 * keyed by rendition type, all kept in one DocumentContainer. Each incoming file is first copied
 * or linked into the current work area (the sub work area when set, else the main one) by
 * FileSystemOperator. It is then wrapped in a FileWrapper whose path is stored relative to the
 * work area when it lies inside it, and that path is made absolute again when read back.
 * initialize() checks that the work area path is absolute and creates its folder. Files can be
 * pooled with poolFile and later appended as sections by formatFiles. The document can be written
 * out as XML, serialized with dump, or cloned into another work area.
 */
package jp.co.velralio.xgp.common.sdh;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.sdh.serialize.SerializeHelper;
import jp.co.velralio.xgp.common.sdh.util.DhUtil;
import jp.co.velralio.xgp.common.sdh.util.FileSystemOperator;
import jp.co.velralio.xgp.common.sdh.xml.DocumentXmlCreator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * 簡易DH実装クラス。
 */
public class SimpleDh implements DocumentHandler , DhProvideEx{
	
	/** ドキュメントコンテナ */
	private final DocumentContainer _doc;
	
	/** ドキュメント毎のワークエリアパス */
	private final String _workAreaPath;
	
	/** サブワークエリアパス */
	private String _subWorkAreaPath;
	
	/** テンポラリエリアパス */
	private String _tempAreaPath;
	
	/** テンポラリセクション */
	private Map/*<Integer,Map<String(rendition),FileWrapper>>*/ _tempSections;

	// ============================================================
	/**
	 * コンストラクタ
	 * @param workAreaPath ドキュメント毎のワークエリアのパス 例)D:\Work\DOC_1234\XXXXX...
	 */
	public SimpleDh(String workAreaPath){
		// The path is normalized and its backslashes turned into slashes, so every path built
		// later by appending "/" and the prefix test in analyzeFilePath use one separator, e.g.
		// "D:\Work\DOC_1\" is stored as "D:/Work/DOC_1".
		if(workAreaPath==null) 
			throw new NullPointerException(", workAreaPath parameter is null");
		_workAreaPath = FilenameUtils.normalizeNoEndSeparator(workAreaPath).replace('\\','/');
		_doc = new DocumentContainer();
	}
	
	public void initialize() throws DhException{
		// WAがすでにあるかを判定して、なければフォルダを生成
		File f = new File(_workAreaPath);
		// A relative path is rejected before any folder is created; mkdirs just returns false for
		// an existing folder, so calling this on a work area that already exists does not fail.
		if(!f.isAbsolute()){
			//exceptionとする
			throw new DhException(DhExceptionType.INVALID_PARAMETER_ERROR
					,", work area path is not absolute path"
					+", receive is ["+_workAreaPath+"]");
		}
		f.mkdirs();
	}
	
	public Set getPrefixSet(){
		return _doc.getPrefixSet();
	}
	
	public String getWorkAreaPath(){
		return _workAreaPath;
	}
	
	public void createTempArea() throws DhException{
		// Only one temp area may exist at a time; terminateTempArea resets the path so this can be
		// called again.
		if(_tempAreaPath!=null)
			throw new DhException(DhExceptionType.INVALID_OPERATED_ERROR);
		// The candidate "<work area>/temp-area" is passed through changeFileNameIfOverlaps, and
		// the path it returns is the one created and kept.
		_tempAreaPath = FileSystemOperator.changeFileNameIfOverlaps(
				  new StringBuffer(_workAreaPath).append("/").append("temp-area").toString());
		new File(_tempAreaPath).mkdirs();
	}
	
	public String getTempAreaPath(){
		return _tempAreaPath;
	}
	
	public void terminateTempArea(){
		if(_tempAreaPath!=null){
			// A failed delete is printed and ignored, and the path is cleared anyway, so the
			// handler no longer tracks that folder.
			try{
				FileUtils.deleteDirectory(new File(_tempAreaPath));
			}catch(IOException e){
				e.printStackTrace();
				//無視
			}
			_tempAreaPath = null;
		}
	}
	
	
	public void setSubWorkAreaPath(String subWorkAreaPath){
		// The given name is joined under the main work area and created; from then on addSection,
		// addFile, insertSection, poolFile and toXml place their output there, and null switches
		// them back to the main work area.
		if(subWorkAreaPath!=null){
			_subWorkAreaPath = new StringBuffer(_workAreaPath).append("/").append(subWorkAreaPath).toString();
			new File(_subWorkAreaPath).mkdirs();
		}else{
			_subWorkAreaPath = null;
		}
	}

	public List getPropertyNames(String prefix){
		
		List propNames = null;
		
		List props = _doc.getProperties(prefix);
		// Yields null when the prefix has no property list, but an empty list when the list exists
		// and is empty; names come out in container order with duplicates kept.
		if(props!=null){
			propNames = new ArrayList();
			for(int i=0; i<props.size(); i++){
				Property prop = (Property)props.get(i);
				propNames.add(prop.getPropName());
			}
		}
		return propNames;
	}
	
	public List getPropertyValuesByString(String prefix){
		
		List propVals = null;
		
		List props = _doc.getProperties(prefix);
		if(props!=null){
			propVals = new ArrayList();
			for(int i=0; i<props.size(); i++){
				Property prop = (Property)props.get(i);
				// Only the first value of each property is taken; use getPropertyValuesByList for
				// every value.
				propVals.add(prop.getPropValue(0));
			}
		}
		return propVals;
	}
	
	public List getPropertyValuesByList(String prefix){
		
		List propVals = null;
		
		List props = _doc.getProperties(prefix);
		if(props!=null){
			propVals = new ArrayList();
			for(int i=0; i<props.size(); i++){
				Property prop = (Property)props.get(i);
				// Each element added is a whole value list, so the result is a list of lists.
				propVals.add(prop.getPropValueList());
			}
		}
		return propVals;
	}
	
	public String getPropertyByString(String prefix, String propName){
		
		String propVal = null;
		
		List props = _doc.getProperties(prefix);
		if(props!=null){
			for(int i=0; i<props.size(); i++){
				Property prop = (Property)props.get(i);
				String name = prop.getPropName();
				// The first property with a matching name wins; a null propName never matches, so
				// the result is then null.
				if( name!=null && name.equals(propName)){
					propVal=prop.getPropValue(0);
					break;
				}
			}
		}
		return propVal;
	}
	
	public List getPropertyByList(String prefix, String propName){
		
		List propVal = new ArrayList();
		
		List props = _doc.getProperties(prefix);
		if(props!=null){
			for(int i=0; i<props.size(); i++){
				Property prop = (Property)props.get(i);
				String name = prop.getPropName();
				// Unlike getPropertyByString, the values of every property with this name are
				// concatenated, and an unmatched name yields an empty list rather than null.
				if( name!=null && name.equals(propName)){
					propVal.addAll(prop.getPropValueList());
				}
			}
		}
		return propVal!=null?propVal:null;
	}

	public void addProperties(String prefix,  Map/*<String(propName),String(propValue)>*/ properties){
		if(properties!=null){
			// Each map entry becomes its own single-valued property through addProperty; a null
			// map adds nothing.
			for(Iterator it=properties.entrySet().iterator(); it.hasNext();){
				Entry entry = (Entry)it.next();
				String propName = (String)entry.getKey();
				String propValue= (String)entry.getValue();
				addProperty(prefix, propName, propValue);
			}
		}
	}
	
	public void addProperty(String prefix, String propName, String propValue){
		Property prop = new Property();
		prop.setPropName(propName);
		prop.addPropValue(propValue);
		_doc.addProperty(prefix, prop);
	}
	
	public void addProperty(String prefix, String propName, List propValue){
		Property prop = new Property();
		prop.setPropName(propName);
		prop.setPropValueList(propValue);
		_doc.addProperty(prefix, prop);
	}
	
	public void deleteProperty(String prefix, String propName){
		_doc.deleteProperty(prefix, propName);
	}

	public Set getFilePropertyNames(int sectionNumber, String renditionType) throws DhException{
		// The file property map is keyed by property name, as getFilePropertyValue looks it up
		// that way; the key set is returned, or null when the wrapper has no map.
		FileWrapper fw = _doc.getFile(sectionNumber, renditionType);
		Map fi = fw.getProperties();
		return (fi!=null) ? fi.keySet() : null;
	}
	
	public Map getFileProperties(int sectionNumber, String renditionType) throws DhException{
		FileWrapper fw = _doc.getFile(sectionNumber, renditionType);
		Map rc = null;
		Map file_info = fw.getProperties();
		// An empty or absent property map gives null, not an empty map; otherwise each property is
		// reduced to its first value in a new HashMap.
		if(file_info!=null && file_info.size()>0){
			rc = new HashMap();
			for(Iterator iterator = file_info.keySet().iterator(); iterator.hasNext();){
				Property prop = (Property)file_info.get(iterator.next());
				rc.put(prop.getPropName(), prop.getPropValue(0));
			}
		}
		return rc;
	}
	
	public String getFilePropertyValue(int sectionNumber, String renditionType, String propName) throws DhException{
		FileWrapper fw = _doc.getFile(sectionNumber, renditionType);
		String rc = null;
		Map fi = fw.getProperties();
		if(fi!=null){
			Property prop = (Property)fi.get(propName);
			if(prop!=null){
				rc = prop.getPropValue(0);
			}
		}
		return rc;
	}

	public void addFileProperties(int sectionNumber, String renditionType, Map fileProperties) throws DhException{
		FileWrapper fw = _doc.getFile(sectionNumber, renditionType);
		addFileProperties(fw, fileProperties);
	}
	
	public void addFileProperty(int sectionNumber, String renditionType, String propName, String propValue) throws DhException{
		FileWrapper fw = _doc.getFile(sectionNumber, renditionType);
		// ファイル情報を追加
		fw.addProperty(propName, propValue);
	}
	
	public String addSection(String physicalFilePath, String renditionType, Map propertyMap, int copyMode)
		throws DhException, IOException{
		// コピーと物理ファイルパスの解析
		physicalFilePath = 
			   FileSystemOperator.copyFile(getCurrentWorkAreaPath(), physicalFilePath, copyMode);
		FileWrapper fw = createFileWrapper(physicalFilePath, renditionType, propertyMap);

		// The wrapper is added to the container through addSection.
		_doc.addSection(fw);
		return physicalFilePath;
	}

	public String addFile(String physicalFilePath, int file_no,
		String renditionType, Map propertyMap, int copyMode) throws DhException, IOException{
		// コピーと物理ファイルパスの解析
		physicalFilePath = 
			   FileSystemOperator.copyFile(getCurrentWorkAreaPath(), physicalFilePath, copyMode);
		FileWrapper fw = createFileWrapper(physicalFilePath, renditionType, propertyMap);
		// レンディションタイプと流用元ファイルパスをまとめて追加する
		_doc.addFile(fw, file_no);
		return physicalFilePath;
	}

	public String insertSection(String physicalFilePath, int file_no,
		String renditionType, Map propertyMap, int copyMode) throws DhException, IOException{
		// コピーと物理ファイルパスの解析
		physicalFilePath = 
			   FileSystemOperator.copyFile(getCurrentWorkAreaPath(), physicalFilePath, copyMode);
		FileWrapper fw = createFileWrapper(physicalFilePath, renditionType, propertyMap);
		// Passes the wrapper and file_no to the container's insertSection.
		_doc.insertSection(fw, file_no);
		return physicalFilePath;
	}
	

	public void deleteSection(final int sectionNumber) throws DhException{
		_doc.deleteFile(sectionNumber);
	}
	
	public void deleteSection(final int fromSectionNumber, final int toSectionNumber) throws DhException{
		// Requires from >= 1 and to <= the section count; when to < from, loopSize is zero or less
		// and nothing is deleted without an error.
		if ( fromSectionNumber >= 1 && _doc.getSectionCount() >= toSectionNumber ) {
			final int loopSize = toSectionNumber - fromSectionNumber + 1;
			for (int idx=0;idx < loopSize;idx++) {
				// The same number is deleted loopSize times, e.g. from=2, to=4 deletes section 2
				// three times, which removes sections 2 to 4 only if the container shifts later
				// sections down after each deletion.
				_doc.deleteFile( fromSectionNumber );
			}
		}else {
				throw new DhException(
					DhExceptionType.SECTION_NOT_FOUND
					,new StringBuffer("argument is invalid, fromSectionNumber [")
										.append(fromSectionNumber).append("], toSectionNumber [").append(toSectionNumber)
								    .append("] : current section count = ").append(_doc.getSectionCount()).toString());
		}
	}

	public void deleteFile(final int sectionNumber, final String renditionType) throws DhException{
		_doc.deleteFile(sectionNumber, renditionType);
	}

	public Map/*<String(renditionType),String(fullPath)>*/ getFilePathMap(int sectionNumber){		
		Map filePathMap = null;
		// A missing section throws before the map is made, so the result is null; a failure
		// partway through returns the map filled so far.
		try{
			// 該当セクションに含まれるレンディションタイプを取得
			Set renditionTypes = _doc.getContainsRenditionTypes(sectionNumber);
			filePathMap = new HashMap();
		
			// マップに要素を格納
			for(Iterator i=renditionTypes.iterator(); i.hasNext();){
				String rendition = (String)i.next();
				FileWrapper fw = _doc.getFile(sectionNumber, rendition);
				// Values are absolute paths built by getAbsoluteFilePath, keyed by the wrapper's
				// rendition type.
				String fullPath = getAbsoluteFilePath(fw);
				filePathMap.put(fw.getRenditionType(), fullPath);
			}
		}catch(DhException e){
			// セクションが存在しない場合はこのexceptionになるがここは無視
		}
		return filePathMap;
	}

	public String getFilePath(int sectionNumber, String renditionType){
		String fullPath = null;
		try{
			// A missing section gives null, as does a null wrapper.
			FileWrapper fw = _doc.getFile(sectionNumber, renditionType);
			if(fw!=null){
				fullPath = getAbsoluteFilePath(fw);
			}
		}catch(DhException e){
			// セクションが存在しない場合はこのexceptionになるがここは無視
		}
		return fullPath;
	}

	public Set/*<String(renditionType)>*/ getContainsRenditionTypes(final int sectionNumber){
		Set/*<String(renditionType)>*/ renditionTypes = null;
		try{
			renditionTypes = _doc.getContainsRenditionTypes(sectionNumber);
		}catch(DhException e){
			// セクションが存在しない場合はこのexceptionになるがここは無視
		}
		return renditionTypes;
	}

	public int getSectionCount(){
		return _doc.getSectionCount();
	}

	public String toXml() throws IOException{
		DocumentXmlCreator creator = new DocumentXmlCreator();
		try{
			// Written to "document.xml" in the current work area, overwriting by name, unlike
			// toXmlProperties, which renames to avoid clashes and always uses the main work area.
			String documentXmlPath = new StringBuffer(getCurrentWorkAreaPath()).append("/document.xml").toString();
			creator.init(_doc, documentXmlPath);
			creator.writeXmlContent();
			creator.writeXmlProperties();
			return documentXmlPath;
		}finally{
			// persist runs in finally, so it is called even when writing the content or properties
			// throws.
			creator.persist();
		}
	}
	
	public String toXmlProperties() throws IOException{
		DocumentXmlCreator creator = new DocumentXmlCreator();
		try{
			String propXmlPath = FileSystemOperator.changeFileNameIfOverlaps(
					new StringBuffer(_workAreaPath).append("/document-properties.xml").toString());
			creator.init(_doc, propXmlPath);
			creator.writeXmlProperties();
			return propXmlPath;
		}finally{
			creator.persist();
		}
	}

	public DocumentHandler cloneDocument(String workAreaPath_dest, boolean isCopyFile) throws IOException{
		// まず、dh生成。dh内のinitialize()を呼ぶことでcloneの際にWAの形が整
		SimpleDh newDoc = new SimpleDh(workAreaPath_dest);
		try {
			// The DhException is rethrown as an IOException carrying only its message; properties
			// are cloned before files.
			newDoc.initialize();
		} catch (DhException e) {
			throw new IOException(e.getMessage());
		}

		// プロパティの移行
		cloneProperty(newDoc);
		// ファイルの移行
		cloneFile(isCopyFile, newDoc);
		
		return newDoc;
	}
	
	public String dump() throws IOException{
		SerializeHelper helper = SerializeHelper.getInstance();
		// The dump folder name under the main work area is passed through
		// changeFileNameIfOverlaps, created, and handed to SerializeHelper with the container.
		String dumpedDir = FileSystemOperator.changeFileNameIfOverlaps(
				new StringBuffer(_workAreaPath).append("/").append("dump").toString());
		new File(dumpedDir).mkdirs();
		return helper.dump(_workAreaPath, _doc, dumpedDir);
	}
	
	public String poolFile(String physicalFilePath, int sectionNumber, String renditionType,
		Map propertyMap, int copyMode) throws DhException, IOException{
		// The file is copied or linked at once, but the wrapper is only held in _tempSections
		// until formatFiles runs, so getSectionCount and the other readers do not see it yet.
		physicalFilePath = 
			   FileSystemOperator.copyFile(getCurrentWorkAreaPath(), physicalFilePath, copyMode);
		FileWrapper fw = createFileWrapper(physicalFilePath, renditionType, propertyMap);
		Map atSection;
		if(_tempSections==null){
			// A TreeMap keeps pooled section numbers in ascending order for formatFiles.
			_tempSections = new TreeMap();
		}
		Integer iSectionNum = new Integer(sectionNumber);
		atSection = (Map)_tempSections.get(iSectionNum);
		if(atSection==null) atSection = new HashMap();
		// Pooling the same rendition type twice for one section number replaces the earlier
		// wrapper in the pool.
		atSection.put(fw.getRenditionType(), fw);
		_tempSections.put(iSectionNum, atSection);
		return physicalFilePath;
	}
	
	public void formatFiles(){
		if(_tempSections!=null){
			// Section numbers serve only as sort keys: each pooled map is appended as a new
			// section, e.g. pools for 5 and 2 are added as the 2 map then the 5 map, whatever the
			// current section count.
			for(Iterator iteSection=_tempSections.entrySet().iterator(); iteSection.hasNext();){
				Entry secNumberAndRendition = (Entry)iteSection.next();
				Map renditionAndFile = (Map)secNumberAndRendition.getValue();
				_doc.addSection(renditionAndFile);
			}
			// Clearing the pool stops a second call from adding the same sections again.
			_tempSections = null;
		}
	}

	// ============================================================
	/**
	 * ファイルをクローン。
	 */
	private void cloneFile(boolean isCopyFile, SimpleDh newDoc) throws IOException{
		try {
			int sectionCount = _doc.getSectionCount();
			// Sections are numbered from 1 up to the count, matching the checks in deleteSection.
			for(int i=1; i<=sectionCount; i++){
				Set/*String(renditionType)*/ renditions = _doc.getContainsRenditionTypes(i);
				for(Iterator i2=renditions.iterator(); i2.hasNext();){
					String renditionType = (String)i2.next();
					FileWrapper file = _doc.getFile(i, renditionType);
					String src_file = file.getFilePath();
					// Inside paths are stored relative, so the main work area is prefixed to get a
					// readable source for the copy or link.
					if( file.isInsideOfWorkarea() ){
						src_file = new StringBuffer(_workAreaPath)
													.append("/").append(file.getFilePath()).toString();
					}
					// The file properties are converted by DhUtil.convProperty2Str into the map
					// form addFile takes, so they reach the clone's wrapper.
					Map fileinfo = DhUtil.convProperty2Str( file.getProperties() );
					int copyMode = isCopyFile ? DhConsts.COPY_MODE_COPY : DhConsts.COPY_MODE_LINK;
					newDoc.addFile(src_file, i, file.getRenditionType(), fileinfo, copyMode);
				}
			}
		} catch (DhException e) {
			e.printStackTrace();
			// A DhException here is printed and rethrown unchecked with only its message, so
			// callers of cloneDocument see a RuntimeException, not an IOException.
			throw new RuntimeException(e.getMessage());
		}
		
	}
	
	/**
	 * プロパティをクローン。
	 */
	private void cloneProperty(SimpleDh newDoc){
		for (Iterator iterator = _doc.getPrefixSet().iterator(); iterator.hasNext();) {
			String prefix = (String) iterator.next();
			List list = _doc.getProperties(prefix);
			for (int i=0; i<list.size(); i++) {
				Property prop = (Property)list.get(i);
				String propName = prop.getPropName();
				List propValueList = prop.getPropValueList();
				// The values go into a new list, so the clone's property does not share this
				// document's list object, though the strings themselves are shared.
				List valueList = new ArrayList();
				for (int j=0; j<propValueList.size(); j++) {
					valueList.add((String)propValueList.get(j));
				}
				newDoc.addProperty(prefix, propName, valueList);
			}
		}

	}

	/**
	 * ファイル情報を生成。
	 */
	private FileWrapper createFileWrapper(String filePath, String renditionType,
												Map fileProperties) throws DhException, IOException{
		// The path is split into relative or absolute form first, then the caller's properties are
		// attached to the same wrapper.
		FileWrapper fw = analyzeFilePath(filePath, renditionType);
		
		//ファイルのプロパティを設定
		addFileProperties(fw, fileProperties);
		return fw;
	}
	
	/**
	 * ファイル情報ラッパーにプロパティを追加。
	 */
	private void addFileProperties(FileWrapper fw, Map fileProperties){
		// Keys and values are cast to String, so a map holding other types fails with
		// ClassCastException; a null map adds nothing.
		if(fileProperties!=null){
			for(Iterator i=fileProperties.entrySet().iterator(); i.hasNext();){
				Entry entry = (Entry)i.next();
				fw.addProperty((String)entry.getKey(), (String)entry.getValue());
			}
		}
	}
	
	private FileWrapper analyzeFilePath(String filePath, String renditionType){
		boolean isInside = false;
		String normalizedPath = filePath;
		// A path counts as inside the work area only when it starts with the work area path and a
		// slash; it is then stored relative to it, dropping the separating slash, e.g.
		// "D:/Work/DOC_1/sub/a.pdf" becomes "sub/a.pdf".
		if(filePath.indexOf(_workAreaPath + "/")==0){
			isInside = true;
			normalizedPath = normalizedPath.substring(_workAreaPath.length()+1);
		}
		return new FileWrapper(normalizedPath, renditionType, isInside);
	}
	
	private String getAbsoluteFilePath(FileWrapper fw){
		String fullFilePath = null;
		// Reverses analyzeFilePath: a relative path gets the main work area and a slash prefixed,
		// while an outside path is returned as stored.
		if( fw.isInsideOfWorkarea() ){
			fullFilePath = new StringBuffer(_workAreaPath).append("/")
										.append(fw.getFilePath()).toString();
		}else{
			fullFilePath = fw.getFilePath();
		}
		return fullFilePath;
	}
	
	private String getCurrentWorkAreaPath(){
		// Files added and toXml output go to the sub work area when one is set, while relative
		// paths are always resolved against the main work area.
		return _subWorkAreaPath!=null?_subWorkAreaPath:_workAreaPath;
	}
	
}
