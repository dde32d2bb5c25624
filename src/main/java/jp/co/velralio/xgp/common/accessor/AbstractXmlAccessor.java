package jp.co.velralio.xgp.common.accessor;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * This is the base class for classes, which have an API to get, put and modify the XML file.
 *
 */
public abstract class AbstractXmlAccessor {
	/** Default encoding */
	protected static final String DEFAULT_ENCODING = "UTF-8";

	/** Initialization flag */
	private boolean initialized;

	/** The kDOM on which this class provides APIs */
	private Document doc;

	/**
	 * Constructor
	 */
	protected AbstractXmlAccessor() {
		initialized = false;
		doc = new Document();
	}

	/**
	 * Gets the kDOM object
	 * @return	the kDOM object
	 */
	public Document getDoc(){
		return doc;
	}
	
	/**
	 * Set the kDOM object
	 * @param doc	the kDOM object
	 */
	public void setDoc(Document doc){
		if(doc == null){
			throw new NullPointerException("doc is null");
		}
		this.doc = doc; 
	}
	
	/**
	 * Initializes the kDOM. 
	 * 	Creates the basic structure of this XML file.
	 */
	public void init(){
		if(initialized){
			throw new RuntimeException("Init method has already been called.");
		}
		createDocumentStructure();
		initialized = true;
	}
	
	/**
	 * Initializes the kDOM. It assigns the specified file to the kDOM.
	 * @param filePath	the path of the XML file
	 * @throws IOException	if an I/O error occurred
	 */
	public void init(String filePath) throws IOException{
		if(initialized){
			throw new RuntimeException("Init method has already been called.");
		}
		// Make parser
		KXmlParser parser = new KXmlParser();
		InputStreamReader reader = null;

		try {
			// Parse
			reader = new InputStreamReader(new FileInputStream(filePath), DEFAULT_ENCODING);
			parser.setInput(reader);
			getDoc().parse(parser);
			initialized = true;
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());

		} finally {
			if(reader != null){
				closeReader(reader);
			}
		}	
	}

	/**
	 * Initializes the kDom. It assigns the specified file to the kDom.
	 * @param dir	the directory path
	 * @param fileName	the name of the XML file
	 * @throws IOException	if an I/O error occurred
	 */
	public void init(String dir, String fileName) throws IOException{		
		init(new File(dir, fileName).getPath());
	}

	/**
	 * Initializes the kDom. It assigns the specified InputStream to the kDom. 
	 * @param is	the input stream of the XML
	 * @throws IOException	if an I/O error occurred.
	 */
	public void init(InputStream is) throws IOException{
		if (initialized) {
			throw new RuntimeException("Init method has already been called.");
		}
		// Make parser
		KXmlParser parser = new KXmlParser();

		try {
			// Parse
			parser.setInput(is, DEFAULT_ENCODING);
			getDoc().parse(parser);
			initialized = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();	
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Writes the data to the file.
	 * @param filePath	the path of the XML file
	 * @throws IOException	if an I/O error occurred
	 */
	public void persist(String filePath) throws IOException{
		// Make serializer
		KXmlSerializer serializer = new KXmlSerializer();		
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		
		FileOutputStream outStream = new FileOutputStream(filePath);
		Writer outStreamWriter = new OutputStreamWriter(outStream, DEFAULT_ENCODING);
		persist(outStreamWriter);
		Writer bufferedWriter = outStreamWriter;
		
		try {
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the data to the file.
	 * @param dir	the directory path
	 * @param fileName	the name of the XML file
	 * @throws IOException	if an I/O error occurred
	 */
	public void persist(String dir, String fileName) throws IOException{
		// Make directory
		File folder = new File(dir);
		folder.mkdirs();
		
		String filePath = new File(dir, fileName).getAbsolutePath();
		
		persist(filePath);
	}

	/**
	 * Writes the data to the specified OutputStream.
	 * @param os	the output stream of the XML
	 * @throws IOException	if an I/O error occurred.
	 */
	public void persist(OutputStream os) throws IOException {
		Writer writer = new BufferedWriter(new OutputStreamWriter(os, DEFAULT_ENCODING));

		persist(writer);
	}

	/**
	 * Writes the data to the specified Writer. 
	 * @param writer	the output stream writer
	 * @throws IOException	if an I/O error occurred.
	 */
	public void persist(Writer writer) throws IOException {
		KXmlSerializer serializer = new KXmlSerializer();		
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.setOutput(writer);
		getDoc().write(serializer);
	}
	
	/**
	 * Gets the output stream, which contains this XML data.
	 * @param isIndentOutput	The flag whether indent output style or not
	 * @return	output stream
	 * @throws IOException	if an I/O error occurred.
	 */
	public OutputStream getOutputStream(boolean isIndentOutput) throws IOException{
		// Make serializer
		KXmlSerializer serializer = new KXmlSerializer();
		if(isIndentOutput){
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);			
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		serializer.setOutput(outputStream, DEFAULT_ENCODING);
		getDoc().write(serializer);

		return outputStream;
	}

	/**
	 * Gets the root element of this XML file.
	 * @return	the root element
	 */
	protected Element getRoot() {
		return doc.getRootElement();
	}
	
	/**
	 * Creates the basic structure of this XML file.
	 * 	It is called from init(). 
	 * 	Nothing will be done in default implementation.
	 */
	protected void createDocumentStructure(){
	}
	
	/**
	 * Sets the encoding of the XML file.
	 * @param encoding	the encoding of the XML file
	 */
	protected void setDocumentEncoding(String encoding) {
		getDoc().setEncoding(encoding);
	}

	/**
	 * Creates the root element of this XML file.
	 * @param tagName	the tag name of the root element
	 * @return	the root element
	 */
	protected Element setRootElement(String tagName) {
		return KDomUtil.addElement(getDoc(), tagName);
	}

	/**
	 * This method is called before this object is removed from the memory by garbage collection.
	 * 	The kDOM document object is set to null.
	 */
	protected void finalize() throws Throwable {
		if (doc != null) {
			doc = null;
		}
	}
	
	/**
	 * Closes the reader.
	 * @param reader
	 */
	private static void closeReader(Reader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
