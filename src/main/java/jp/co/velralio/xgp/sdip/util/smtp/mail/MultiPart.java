package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.Writer;
import java.util.Vector;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 * A MultiPart subclass use to assemble all the body part of an Mail message
 */
public abstract class MultiPart implements DataHandler {

    /** store all the body part */
	protected Vector parts; 
	
	/** the content type of MultiPart */
	protected String contentType = "multipart/mixed";
	
	/**
	 * the message that this MultiPart belongs to. 
	 * Initial to null until it is added into a message
	 */
	private Part parent;

	/** this MultiPart's ID*/
    protected String jobId;

	public MultiPart() {
		super();
	}
	
	/**
	 * @param body the new body part added into this MultiPart
	 */
	public void addBodyPart(BodyPart body) {
		if (this.parts == null) {
			this.parts = new Vector();
		}
		this.parts.add(body);
		// The parent link is set only after adding, and is never cleared if the part moves to
		// another MultiPart.
		body.setParent(this);
	}
	
	/**
	 * @param body the new body part added into this MultiPart
	 * @param position the index that body will be added into 
	 * 
	 */
	public void addBodyPart(BodyPart body, int position) {
		if (this.parts == null) {
			this.parts = new Vector();
		}
		// Throws ArrayIndexOutOfBoundsException if position is beyond the current size.
		this.parts.insertElementAt(body, position);
		body.setParent(this);
	}
	
	/**
	 * @return the content type/subtype of the MultiPart
	 */
	public String getContentType() {
		return contentType;
	}
	
    /**
     * write the MultiPart content to a writer Object for further send
     * 
     * @param writer a Writer object, the MultiPart's content will be written
     * @throws EmailException if an Mail error occurred in processMailContent()
     *             method
     */
	public abstract void writeTo(Writer writer) throws EmailException;
	
	/**
	 * Set jobId of this DataHandler
	 * 
	 * @param id jobId
	 */
	public void setJobId(String id) {
		this.jobId = id;
	}
}
