/*
 * Stores keyed Elem values in XML files and reads them back in two layouts: documents whose root's
 * first attribute is "1.1", read and written through the kXML DOM, and the older line layout
 * handled by LegacyXmlAccessor. load is the reading entry point; loadElems, getElem2,
 * updateElem(s) and matches all build on it, and loadOrEmpty turns "no elements" into an empty
 * set. save renames an existing file to "<name>_tmp", calls the overridable write, and renames the
 * backup back if writing fails or leaves an empty file. restoreFromTemp performs the same recovery
 * when reading. Updates load the whole file, change the set and save it all again.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.datastore.util.LogWrapper;
import jp.co.velralio.xgp.common.datastore.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * XMLファイルへの読み込み書き込みを担当するクラス。<br>
 * 
 */
class XmlAccessor {
	/**
	 * 本クラスのシングルトンインスタンス
	 */
	private static XmlAccessor instance = null;


	/**
	 * シングルトンインスタンスを返す
	 */
	static public XmlAccessor getInstance()
	{
		// Created on the first call; later calls return the same instance.
		if (instance == null ){
			instance = new XmlAccessor();
		}
		
		return instance;
	}

	/**
	 * XMLファイルから指定されたキーのElemのセットを読み込む。
	 * ファイルにないキーは値がnullのElemとして追加する。
	 * @param file XMLファイル名
	 * @param keys 読み込むキー
	 * @return ElemSet 読み込みができた場合はそのセット、ない場合はnull
	 */
	public final ElemSet loadElems( String file, List<String> keys )
	{
		ElemSet elemSet = null;
		// A null key list gives null, and an empty list also ends as null at the isEmpty check.
		if ( keys == null ){
			return null;
		}
		elemSet = new ElemSet();

		ElemSet modelElems = null;
		Elem elem = null;
		// load returns null for an empty or unreadable file, in which case an empty set is used
		// so that every key gets a null value.
		modelElems = loadOrEmpty( file );
		
		for( String key : keys ){
			// Each requested key adds exactly one Elem: either the one from the file or a
			// placeholder with type "null" and a null value. The result is therefore empty only
			// when keys is empty.
			if ( (elem = modelElems.getElem(key)) != null ) {
				// プロパティ値が取れた場合そのプロパティをElemSetにaddする。
				try {
					elemSet.addElem(elem);

				} catch (DataStoreException e) {
					e.printStackTrace();
					String errMsg = "ERROR1: there exist the same key between two Elems "
							+ "in the xml file [" + file + "]";
					LogWrapper.writeSystemLogError("DataXml", "getProps()",
							errMsg + e.getMessage());
					throw new RuntimeException(errMsg);
				}
			}
			else {
				// プロパティが見つからなかった場合そのプロパティはnull値としてElemSetにaddする。
				try {
					elemSet.addElem(new Elem(key, "null", null));
				}
				catch( DataStoreException e ) {
					e.printStackTrace();
					String errMsg = "ERROR2: there exist the same key between two Elems "
										+ "in the xml file [" + file + "]";
					LogWrapper.writeSystemLogError("DataXml", "getProps()",
							errMsg + e.getMessage());
					throw new RuntimeException(errMsg);
				}
			}
		}

		if (elemSet.isEmpty()) 
			return null;
		else 
			return elemSet;
	}

	/**
	 * XMLファイルから指定されたキーのElemを取得する。
	 * @return Elem 見つからない場合はnull
	 */
	public final Elem getElem2( String file, String key_ )
	{
		// Each call parses the whole file again.
		ElemSet modelElems = load( file );					
		// Returns null if the file holds no elements, because load then returns null.
		if ( modelElems == null ){
			return null;
		}
		return modelElems.getElem(key_);
	}
	
	/**
	 * load with an empty set, not null, for a file with no elements.
	 */
	private ElemSet loadOrEmpty( String file )
	{
		ElemSet elemSet = load( file );
		return ( elemSet == null ) ? new ElemSet() : elemSet;
	}

	/** 
	 * ファイルからプロパティを取得する。
	 * 
	 * <pre>
	 * ファイルが読めない場合はテンポラリファイルからの復旧を試みる。
	 * それでも読めない場合、またはバージョンが1.1でない場合は旧形式のファイルとして読み込む。
	 * </pre>
	 * 
	 * @param file XMLファイル名
	 * @return ElemSet 要素がない場合はnull
	 */
	public ElemSet load( String file )
	{
		ElemSet elemSet = new ElemSet();

		// まずxmlドキュメントインスタンスを取得する。
		Document doc = null;
		doc = XmlUtil.getDocument(file);
		if ( doc == null ){
			// まずtempファイルがあるか調べる
			restoreFromTemp( file );
			doc = XmlUtil.getDocument( file );
			
			if ( doc == null ){
				// 旧バージョンのファイルだったかもしれない。
				return LegacyXmlAccessor.getInstance().load( file );
			}
			
		}

		String formatVer = null;
		
		Element elem = doc.getRootElement();
		
		try {			
			// The version is taken by position as the root's first attribute, not by name. A root
			// without attributes throws here, which counts as "no version".
			formatVer = elem.getAttributeValue(0);

		} catch (Throwable e) {
			formatVer = null;
		}
		// Any value other than exactly "1.1", including null, sends the file to the legacy reader.
		if ( !"1.1".equals( formatVer ) ){
			// 旧バージョンのファイルだったかもしれない。
			return LegacyXmlAccessor.getInstance().load( file );
		}
		
		// バージョン1.1の最新形式のXMLファイル
		for ( int i = 0; i < elem.getChildCount(); i++ ){
			Object obj = elem.getChild(i);
			// Only element children count; text nodes such as whitespace between elements are
			// skipped.
			if (obj instanceof Element) {
				Element e = (Element) obj;
				String key = e.getName();
				// The type is the child's first attribute, matching how write adds the type
				// attribute.
				String type = e.getAttributeValue(0);
				String value = XmlUtil.getText(e);
				try {
					elemSet.addElem( new Elem(key, type, value) );

				} catch (DataStoreException e1) {
					// A repeated element name is logged, and the load is aborted with an unchecked
					// exception.
					String errMsg = "ERROR: there exist the same key between two Elems in the xml file [" + file + "]";
					e1.printStackTrace();
					LogWrapper.writeSystemLogError("DataXml", "getAllProps()", errMsg + e1.getMessage());
					throw new RuntimeException(errMsg);				
				}
			}
		}
		
		// Null for a file with no elements, so callers use loadOrEmpty or check for null.
		if ( elemSet.size() == 0 ){
			return null;
		}

		return elemSet;
	}

	/**
	 * テンポラリファイルがあれば、それをオリジナルのファイルに戻す
	 */
	public final void restoreFromTemp(String file)
	{
		File orgFile = new File(file);
		File tmpFile = new File(tempFileName(file));
		// The "_tmp" file exists only while a save is running or after one has failed, so it holds
		// the last good content and replaces the original.
		if( tmpFile.exists() ){
			orgFile.delete();
			tmpFile.renameTo( orgFile );
		}
	}

	/**
	 * ElemSetを引数として受け取り、XMLファイルを生成する。
	 * @param fileName XMLファイル名
	 * @param elemSet 保存したいプロパティ
	 * @throws DataStoreException 
	 */
	public final void save( String fileName, ElemSet elemSet )
		throws DataStoreException
	{
		// A null set writes nothing and raises no error.
		if ( elemSet == null ) 
			return;

		boolean isDesideNames = false;
		String tmpfileName = "";
		File file = new File( fileName );
		File tmpfile = null;

		// もし存在すれば、復旧用に保存しておく
		if ( file.exists() ) {
			tmpfileName = tempFileName(fileName);
			tmpfile = new File( tmpfileName );
			isDesideNames = true;
			renameFile2( file, tmpfile );
		}
		
		try {
			// Dispatches on the instance: the base class writes version 1.1 and LegacyXmlAccessor
			// writes the old layout. A file read through the legacy path but saved by the base
			// instance is therefore rewritten as 1.1.
			write( fileName, elemSet );
			
		} catch (Throwable e) {
			e.printStackTrace();
			
			// When no file existed before, there is no backup to restore.
			if ( isDesideNames ) {
				File orgFile = new File( fileName );
				renameFile2(tmpfile, orgFile );
			}
			
			LogWrapper.writeSystemLogError(
					"DataXml", "createXmlFile()",
					"failed to save xml file: " + fileName + e.getMessage());
			throw new DataStoreException(DataStoreExceptionType.FAILED_CREATE_XML_FILE,
					"failed to save xml file: " + fileName);
		}


		// 書き込んだファイルがないか空の場合は、保存しておいたファイルに戻して例外を通知する
		if ( isDesideNames ) {
			File orgFile = new File( fileName );
			File tmpFile = new File( tmpfileName );

			// A write that reported success but left a missing or zero-length file also counts as
			// failure.
			if ( !orgFile.exists() || orgFile.length() == 0 ) {
				renameFile2( tmpFile, orgFile );
								
				LogWrapper.writeSystemLogError("DataXml",
						"createXmlFile()",
						"failed to update the xml file: " + fileName);
				throw new DataStoreException( DataStoreExceptionType.FAILED_CREATE_XML_FILE,
						"failed to update the xml file: " + fileName);
			}
			else {
				// The backup is removed only after a non-empty new file is in place.
				tmpFile.delete();
			}
		}
	}

	public final void updateElems(String file, ElemSet elems)
		throws DataStoreException
	{
		// 現状のxmlファイルから既存のElemSetを取得
		ElemSet oElemSet = loadOrEmpty( file );
		
		String key = null;
		for ( Iterator itr = elems.iterator(); itr.hasNext(); ) {
			Elem elem = (Elem) itr.next();
			key = elem.getKey();
			
			// containsElem decides between replacing the stored Elem and adding a new one; either
			// failing becomes an unchecked exception.
			if ( oElemSet.containsElem(key) ){
				try {
					oElemSet.updateElem(elem);
					
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}
			else {
				try {
					oElemSet.addElem(elem);
					
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}
		}

		try {
			// The whole set is rewritten. An Elem with a null value stays in the set but is not
			// written by appendElems or writeElems, so updating a key with null removes it from
			// the file.
			save( file, oElemSet );
			
		} catch (DataStoreException e) {
			e.printStackTrace();
			LogWrapper.writeSystemLogError("DataXml", "xUpdateProps()", "ERROR: failed to createXmlFile: " + file);
			throw new DataStoreException( DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
			
		}
	}

	/**
	 * 1つのElemをファイルに反映する。既にあれば更新し、なければ追加する。
	 */
	public final void updateElem(String file, Elem elem)
		throws DataStoreException
	{
		// 現状のxmlファイルから既存のElemSetを取得
		ElemSet oElemSet = loadOrEmpty( file );

		// Same replace-or-add step as updateElems, for a single Elem.
		if ( oElemSet.containsElem(elem.getKey()) ){
			try {
				oElemSet.updateElem(elem);

			} catch (DataStoreException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		else {
			try {
				oElemSet.addElem(elem);

			} catch (DataStoreException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}

		try {
			save( file, oElemSet );

		} catch (DataStoreException e) {
			e.printStackTrace();
			throw new DataStoreException( DataStoreExceptionType.FAILED_UPDATE_XML_FILE, e.getMessage());
		}
	}

	/**
	 * 指定のElemがファイルにあるものと一致するかを見る。ファイルにない場合は
	 * 値がnullであれば一致とみなす
	 * @param elem
	 * @return boolean 一致するとtrueを返す
	 */
	public final boolean matches(String file, Elem elem)
	{
		if ( elem == null ) 
			throw new NullPointerException("ERROR: the value of elem can not be null!");

		// 現状のxmlファイルから既存のElemSetを取得
		// A file with no elements gives an empty set.
		ElemSet orgElemSet = loadOrEmpty( file );
		
			Elem orgElem = orgElemSet.getElem( elem.getKey() );
			
			// A key missing from the file matches only an Elem whose value is null, such as the
			// placeholders loadElems creates. For example, Elem("k", "null", null) matches a file
			// without "k".
			if ( orgElem == null ) {
				if ( elem.getValue() == null ) {
					return true;
					
				} else {
					return false;
				}
			}
			
			// Otherwise the result depends on Elem.equals.
			if ( !orgElem.equals(elem) ) {
				return false;
			}
		return true;
	}

	public final boolean matchesAll(String file, ElemSet elemSet)
	{
		if ( elemSet == null ){
			throw new NullPointerException("ERROR: the value of elemSet can not be null!");
		}
		
		// Reloads the file for each element and stops at the first mismatch; an empty set gives
		// true.
		for (Iterator itr2 = elemSet.iterator(); itr2.hasNext();) {
			Elem elem = (Elem) itr2.next();

			if ( !this.matches(file, elem) ){
				return false;
			}
		}
		
		return true;
	}


	/**
	 * コンストラクタ
	 */
	protected XmlAccessor(){}

	/**
	 * @param elemSet
	 * @throws DataStoreException
	 */
	protected void write( String fileName, ElemSet elemSet )
		throws DataStoreException
	{
        // ドキュメントを作成し、バージョン情報を設定する
		Document doc = new Document();
		
		// The version is the root's only attribute here, which is why load can read it as
		// attribute 0.
		XmlUtil.addElement( doc, DataFileNames.ROOT_ELEMENT, DataFileNames.VERSION_ATTRIBUTE, "1.1", null );
		
		// 整理したプロパティをファイルに出力する
		appendElems(doc, elemSet);
		// Failures propagate to save, which restores the backup.
		XmlUtil.saveDocument(doc, fileName);
	}

	/**
	 * テンポラリファイル名を取得する
	 * @param fileName
	 * @return テンポラリファイル名
	 */
	private static String tempFileName(String fileName)
	{
		// For example, "data.xml" gives "data.xml_tmp"; save, restoreFromTemp and, through it, the
		// legacy reader all rely on this name.
		return fileName + "_tmp";
	}

	/**
	 * ファイル名の変更
	 */
	private static boolean renameFile2( File before, File after )
		throws DataStoreException
	{
		boolean res = false;
		
		try {
	        // Any exception is logged and rethrown as DataStoreException, so in save a failed
	        // rename surfaces as a checked exception.
	        res = FolderHandler.renameFile(before, after);
	        
		}
		catch (Exception e) {

			e.printStackTrace();
			LogWrapper.writeSystemLogError( "DataXml",
					"renameFile()",
					"Failed to rename file ["
							+before.getAbsolutePath()+"] to ["
							+after.getAbsolutePath()+"]");
			throw new DataStoreException( DataStoreExceptionType.FAILED_UPDATE_XML_FILE,
					"Failed to rename file ["
							+before.getAbsolutePath()+"] to ["
							+after.getAbsolutePath()+"]");
		}
		
		return res;
	}

	private static void appendElems( Document doc, ElemSet elemSet )
	{
		for (Iterator itr=elemSet.iterator(); itr.hasNext();) {				
			Elem elem = (Elem)itr.next();

			// プロパティ値がnullの場合は、出力しない
			if ( elem.getValue() == null ){
				continue;
			}
			
			// Children go under the root element that write created just before.
			XmlUtil.addElement( doc.getRootElement(), elem.getKey(),
					 DataFileNames.TYPE_ATTRIBUTE, elem.getType(), elem.getValue() );
		}
	}
}
