package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.StreamObj;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class PdfObject implements BytesAggregate, XmlOutputable {
	private PdfStructure pdfStr;
	private int objectId;
	private int generationId;
	private DictionaryObj dictionaryObj;
	private StreamObj streamObj;
    private String STR_R = "R";
    private String STR_OBJ = "obj";
    private String STR_SPACE = " ";
    private String STR_CRLF = "\r\n";
    
    /**
     * @param pdfStr pdf structure model
     */
    public PdfObject(PdfStructure pdfStr) {
    	// Without an explicit id, the next free object id is taken from the structure, so every
    	// such construction uses up an id.
    	this(pdfStr, null, null);
    }
    
    /**
     * @param pdfStr pdf structure model
     * @param dictionaryObj dictionary object stored by this object
     */
    public PdfObject(PdfStructure pdfStr, DictionaryObj dictionaryObj) {
    	this(pdfStr, dictionaryObj, null);
    }
    
    /**
     * @param pdfStr pdf structure model
     * @param dictionaryObj dictionary object stored by this object
     * @param streamObj stream object stored by this object
     */
    public PdfObject(PdfStructure pdfStr, DictionaryObj dictionaryObj, StreamObj streamObj) {
    	// pdfStr is used here before the null check below runs, so null fails at this call rather
    	// than at the explicit check.
    	this(pdfStr, dictionaryObj, streamObj, pdfStr.nextObjectId());
    }
    
    /**
     * @param pdfStr pdf structure model
     * @param dictionaryObj dictionary object stored by this object
     * @param streamObj stream object stored by this object
     * @param objectId object id that identifies the object
     */
    public PdfObject(PdfStructure pdfStr, DictionaryObj dictionaryObj, StreamObj streamObj, int objectId) {
    	// Null pointer check
    	if(pdfStr == null) {
    		throw new NullPointerException();
    	}
    	
    	this.pdfStr = pdfStr;
    	this.dictionaryObj = dictionaryObj;
    	this.streamObj = streamObj;
    	setObjectId(objectId);
	}
    
	/**
	 * Reference form written where another object points to this one, for example "12 0 R".
	 */
	public String getIndirectStr() {
		StringBuffer sb = new StringBuffer();
		sb.append(getObjectId());
		sb.append(this.STR_SPACE);
		sb.append(getGenerationId());
		sb.append(this.STR_SPACE);
		sb.append(this.STR_R);
		return sb.toString();
	}

	/**
	 * Header that opens the object body, for example "12 0 obj" followed by CRLF.
	 */
	public String getDirectDecl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getObjectId());
		sb.append(this.STR_SPACE);
		sb.append(getGenerationId());
		sb.append(this.STR_SPACE);
		sb.append(this.STR_OBJ);
		sb.append(this.STR_CRLF);
		return sb.toString();
	}
	
	/**
	 * Get dictionary object.
	 * 
	 * @return dictionary object
	 */
	public DictionaryObj getDictionaryObj() {
		return dictionaryObj;
	}

    /**
     * Get stream object.
     * 
     * @return stream object
     */
	public StreamObj getStreamObj() {
		return streamObj;
	}
	
    /**
     * @param dictionaryObj dictionary object to be pair to set up
     * @throws NullPointerException when you pass null
     */
	public void setDictionaryObj(DictionaryObj dictionaryObj) {
		// ヌルチェック
		if(dictionaryObj == null) throw new NullPointerException();
		this.dictionaryObj = dictionaryObj;
	}

    /**
     * @param streamObj stream object to be pair to set up
     * @throws NullPointerException when you pass null
     */
	public void setStreamObj(StreamObj streamObj) {
		// ヌルチェック
		if(streamObj == null) throw new NullPointerException();
		this.streamObj = streamObj;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.dsdk.document.pdf.util.BytesAggregate#getBytesIterator()
	 */
	public BytesIterator getBytesIterator() {
		RPDF_LOG.println( "PdfObject getBytesIterator()" );

	    String STR_CARRIAGE_RET = "\r";
		String STR_ENDOB = "endobj";

		StringBuffer sbEndObj = new StringBuffer();
		final ConcatBytesItr itr = new ConcatBytesItr();

		// Runs only when the iterator reaches this point during writing, so the offset recorded in
		// the cross-reference table is where this object's header actually starts.
		LazyAction lbAct = new LazyAction(){
			public BytesIterator doAction(){
				long start = pdfStr.getCurrentOffset();
				pdfStr.updateXRefTable( PdfObject.this, start);
				return null;
			}
		};
		
		// Must come before the header; moving it after would record an offset past the start of
		// the object.
		itr.add(new LazyActionNullBytesItr(lbAct));
		
		itr.add(new StringBytesItr(getDirectDecl()));
		// No null check here, unlike the stream, so a dictionary must be set before writing.
		itr.add(new BytesAggregateBytesItr(dictionaryObj));
		if(streamObj != null) itr.add(new BytesAggregateBytesItr(streamObj));
		
		// The carriage return before endobj keeps it on its own line after the dictionary or
		// stream data.
		sbEndObj.append(STR_CARRIAGE_RET);
		sbEndObj.append(STR_ENDOB);
		sbEndObj.append(STR_CARRIAGE_RET);
		
		itr.add(new StringBytesItr(sbEndObj.toString()));
		return itr;
	}

	/**
	 * @return "generation id" that identifies each revision with the same object id
	 */
	public int getGenerationId() {
		return generationId;
	}

    /**
     * @param generationId "generation id" that identifies each revision with the same object id
     */
	public void setGenerationId(int generationId) {
		this.generationId = generationId;
	}
    
	/**
	 * @return id that identifies the object
	 */
	public int getObjectId() {
		return objectId;
	}

    /**
     * @param objectId id that identifies the object
     */
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

    /**
     * @return reference to the pdf structure model
     */
	public PdfStructure getPdfStr() {
		return pdfStr;
	}

    /**
     * @param pdfStr pdf structure model
     * @throws NullPointerException when you pass null
     */
	void setPdfStr(PdfStructure pdfStr) {
		// ヌルチェック
		if(pdfStr == null) {
			throw new NullPointerException();
		}
		this.pdfStr = pdfStr;
	}
	
	/**
	 * This method must be called by each set method
	 * to sign this instance is updated.
	 */
    public final void modified(){
		// Registers this object with the structure as changed; setters here do not call it, so
		// callers must.
		pdfStr.addModifiedObject(this);
    }
    
    /**
     * transform this object model to an XML string.
     * The XML model will visualize structure of PDF.
     * @param psRecordStart out put stream to serialize XML document.
     * @param queueChilds queue for PdfObject.
     * 					this method finds unvisited child objects of the receiver object.
     * 					And enqueue the unvisited objects to the queueChilds.
     * 					This queue will be dequeued by the caller of this method.
     * 					Then the child objects are visited to call this method again.
     * 					As the result schenario, so called "visit schenario",
     * 					the model creates subtree under it em in the XML model.
     */
    public void outputXmlFormat(PrintStream psRecordStart, Stack queueChilds){
    	StringBuffer sbTmp = new StringBuffer();
    	
        sbTmp.append( "<PdfObject ");
        if(getTypeAttribute() != null){
        	sbTmp.append( "type = \"");
        	sbTmp.append(getTypeAttribute());
        	sbTmp.append( "\"");
        }
        sbTmp.append( " objectId=\"" + objectId + "\"");
        sbTmp.append( " generationId=\"" + generationId + "\"");
        sbTmp.append( ">" );
        psRecordStart.println( sbTmp.toString() );

        
        if(dictionaryObj != null)
        dictionaryObj.outputXmlFormat(psRecordStart,queueChilds);

        psRecordStart.println( "</PdfObject>" );
        
        // Runs after the closing tag, so children are queued and written as later sibling
        // elements, not nested inside this one.
        addSubTree(queueChilds);
    }

    /**
     * get the "Type" Attribute for this class.
     * @return this returns them "Type" attribute value for the subtree.
     */
    protected String getTypeAttribute(){
    	return null;
    }
    
    /**
     * enqueue the unvisited objects to the queueChilds.
     * @param queueChilds queue for PdfObject.
     * 					this method finds unvisited child objects of the receiver object.
     * 					And enqueue the unvisited objects to the queueChilds.
     * 					This queue will be dequeued by the caller of this method.
     * 					Then the child objects are visited to call this method again.
     * 					As the result schenario, so called "visit schenario",
     * 					the model creates subtree under it em in the XML model.
     */
    protected void addSubTree(Stack queueChilds){
        // nothing to do.
    }

}
