/*
 * Reads and writes the older line-based XML layout, where elements sit between a "<root>" line and
 * a "</root>" line, each on one line or spread over several lines up to its closing tag. load
 * first calls openReader, which checks that the file's last line is the closing root tag; if that
 * check or opening the file fails, it restores the file from the temporary copy and reopens it.
 * Lines between the root tags are turned into Elem objects by parseElem and collected in an
 * ElemSet, and an empty result becomes null. write overrides the base writer, so save called on
 * this instance keeps its backup-and-restore steps but emits this layout.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.Debug;

/**
 * 旧形式のXMLファイルを読み書きするクラス。
 */
final class LegacyXmlAccessor extends XmlAccessor {
	/**
	 * The root tags are matched against trimmed whole lines, so they must stand alone on their
	 * lines; openReader also requires ROOT_END to be the file's last line.
	 */
	final static private String ROOT_START = "<root>";
	final static private String ROOT_END = "</root>";
	
	/**
	 * 本クラスのシングルトンインスタンス
	 */
	private static LegacyXmlAccessor instance2 = null;
	
	/**
	 * Joins the lines of a multi-line value in parseElem; the constructor falls back to "\n" when
	 * the property is absent.
	 */
	private String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * シングルトンインスタンスを返す
	 */
	static public XmlAccessor getInstance()
	{
		// Created on the first call; later calls return the same instance, which is separate from
		// the base class's own instance.
		if (instance2 == null ){
			instance2 = new LegacyXmlAccessor();
		}
		
		return instance2;
	}



	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.datastore.accessor.XmlAccessor#load(java.lang.String)
	 */
	public final ElemSet load( String fileName )
	{
		Debug.println ("Read Old Ver Data: " + fileName);

		ElemSet elemSet = new ElemSet();
		
		// XMLファイルを読み込み用に開く
		BufferedReader fr = null;
		try {
			// ファイルが壊れていれば、テンポラリファイルからオリジナルファイルに戻してから開く
			fr = openReader(fileName);
			
			String line;
			while ( (line=fr.readLine()) != null ){
				
				// Lines before the opening root tag, such as the XML declaration, are skipped.
				// After ROOT_END the outer loop keeps scanning, so any later "<root>" block would
				// also be read.
				if ( line.trim().equals(ROOT_START) ) {
										
					// 1行読み込む
					while( (line=fr.readLine()) != null && !line.trim().equals(ROOT_END) ){
						if (line.trim().length() == 0){
							continue;
						}
						// parseElem may read further lines from fr for a multi-line value, so the
						// inner loop resumes after that element's closing tag.
						Elem elem = parseElem( line, fr );
						try {
							elemSet.addElem(elem);
							
						} catch (DataStoreException e) {
							// A repeated key makes addElem fail, and the whole load is aborted
							// with an unchecked exception.
							String errMsg = "ERROR: there exist the same key between two Elems in the xml file [" + fileName + "]";
							e.printStackTrace();
							throw new RuntimeException(errMsg);
						}
					}
				}
			}
			
		} 
		catch (IOException e) {
			// A read error is only printed; elements parsed before it are kept and returned.
			e.printStackTrace();
		} 
		finally {
			try {
				if (fr != null) 
					fr.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Callers in XmlAccessor treat null as "no elements".
		if ( elemSet.size() == 0 ){
			return null;
		}
		
		return elemSet;
	}

	/**
	 * コンストラクタ
	 */
	private LegacyXmlAccessor()
	{
		if (lineSeparator == null){
        	lineSeparator = "\n";
		}
	}


	/** 
	 * 現在読み込んでいる行からElemオブジェクトを構築するメソッド。
	 * 値が2行以上にわたる場合は、終了タグが見つかるまでここで新しい行を読み込む。
	 * 
	 * @throws IOException 
	 */
	private Elem parseElem( String line, BufferedReader fr )
		throws IOException
	{
		// Example: for the line `  <name type="s">abc</name>`, the key is the text from "<" up to
		// the first space ("name"), the type lies between the first two quotes ("s"), and the
		// value lies between the next ">" and the last "</name>" ("abc"). The attribute name
		// itself is not checked.
		int preTagStart = line.indexOf("<");
		int preTagEnd = line.indexOf(" ", preTagStart);
		String key = new String( line.substring(preTagStart+1, preTagEnd) );

		// type 属性の終了
		int t1start = line.indexOf("\"", preTagEnd); // start of type
		int t1end = line.indexOf("\"", t1start+1); // end of type
		String type = new String( line.substring(t1start+1, t1end) );

		int contentStart = line.indexOf(">", t1start);
		String value = "";

		int lastTagStart = line.lastIndexOf("</"+key+">");
		if ( lastTagStart >= 0 ) {					
			value = new String( line.substring( contentStart+1, lastTagStart ) );
		}
		else {
			// 行をまたぐ形式でファイルが記載されている場合
			value = new String(line.substring( contentStart+1)) + lineSeparator;
			
			// Multi-line value: for the lines `<m type="s">a`, `b` and `c</m>`, the value is "a" +
			// separator + "b" + separator + "c". Every line without the closing tag is appended
			// with a separator, and the closing line adds only the text before the tag.
			for(;lastTagStart < 0; ){
				// もう一行
				line = fr.readLine();
				lastTagStart = line.lastIndexOf("</"+key+">");				
				if (lastTagStart < 0 ){
					value += line + lineSeparator;
				}
				else {
					value += new String(line.substring( 0, lastTagStart ));
				}

			}
		}
		return new Elem( key, type, value );
	}

	// ファイルが壊れていないか確認してから開く。壊れていれば、テンポラリファイルからオリジナルを復旧してから開く。
	private BufferedReader openReader( String fileName )
	{
		BufferedReader fr = null;

		try {
			String tmpFileName = fileName;
			/*
			 * check if the file is broken or not
			 */
			try {
				fr = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFileName), "UTF-8"), 4096 );
				String line, tmpstr = "";
				// Reads the whole file just to keep its last line; an empty file leaves tmpstr "",
				// which counts as malformed.
				while( (line=fr.readLine()) != null ){
					tmpstr = line;							
				}
				
				if ( !tmpstr.trim().equals(ROOT_END)) {
					throw new DataStoreException( DataStoreExceptionType.FILE_MALFORMAT );
				}
				
			}
			finally
			{
				if ( fr != null )
					fr.close();
			}

			// Opened again because the checking reader has already consumed the file.
			fr = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"), 4096 );
			
		}
		catch(Throwable e) {			
			// Any failure, including a missing file or a failed check, leads here; the restored
			// file is opened without being checked again, and failing to open it becomes an
			// unchecked exception.
			restoreFromTemp(fileName);
			try {
				fr = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8") );
				
			} catch (Throwable e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1.getMessage());
			}
		}
		return fr;
	}

	@Override
	protected final void write( String fileName, ElemSet elemSet )
		throws DataStoreException
	{
		// Any failure is turned into DataStoreException so that XmlAccessor.save can put its
		// backup back.
		Debug.println ("Write Old Ver Data: " + fileName);

		Writer xmlFileWriter = null;
		try {
			xmlFileWriter = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(fileName),"UTF-8"), 4096 );
			writeElems( xmlFileWriter, elemSet);
			xmlFileWriter.flush();
			
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new DataStoreException(DataStoreExceptionType.FAILED_CREATE_XML_FILE,
					"failed to save xml file: " + fileName);
		}
		finally {
			try {
				if ( xmlFileWriter != null ) 
					xmlFileWriter.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());				
			}
		}
	}
	
	private void writeElems( Writer out_, ElemSet elemSet_ )
		throws IOException
	{
		// Elements with a null value are skipped. Each value is written as it stands, so a value
		// containing line breaks produces the multi-line form parseElem reads back.
		out_.write("<?xml version='1.0' encoding='UTF-8' ?>");
		out_.write("\n\n<root>\n");

		for (Iterator itr=elemSet_.iterator(); itr.hasNext();) {				
			Elem elem = (Elem)itr.next();

			String key = elem.getKey();
			String type = elem.getType();
			String value = elem.getValue();
			if ( value != null ) {
				
				StringBuffer buf = new StringBuffer(128);
				buf.append("  ");
				buf.append("<").append(key);
				buf.append(" ").append(DataFileNames.TYPE_ATTRIBUTE).append("=\"").append(type).append("\">");
				buf.append(value);
				buf.append("</").append(key).append(">");
				buf.append("\n");
				
				out_.write( buf.toString() );
			}
		}
		// Written without a trailing newline, so the last line is exactly "</root>", which is what
		// openReader checks for.
		out_.write("</root>");
	}
}
