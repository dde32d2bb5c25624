package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 * A multipart/mixed object subclass for the MimePartialMessage.
 *
 */
public class MimePartialMultiPart extends MimeMultiPart {
	
	/** regular boundary string */
	private String boundary;
	
	/** limit size(bytes) */
	private int limitSize;
	
	/** 
	 * Creates a multipart/mixed object for a new Mail message 
	 * 
	 * @param limitKB limit size(KB)
	 */
	public MimePartialMultiPart(int limitKB) {	
		// A limit of 0 or less leaves limitSize at 0, so every mail's room becomes negative minus
		// the header size.
		if (limitKB > 0) {
			// change KB to bytes 
			this.limitSize = limitKB * 1024;
		}
		this.boundary = MailUtil.UniqueValue.getUniqueBoundaryValue();
	}
	
	/**
	 * Write this multipart object's content in one partial to a buffer
	 * 
	 * @param output the BufferedOutputStream object that the body part will
	 *            write into
	 * @return total bytes writes into the buffer
	 * @throws IOException if there has an error occurred in writing buffer
	 * @throws EmailException if writing failed 
	 */
	public int writeToOnePartial(BufferedOutputStream output)throws EmailException, IOException {
		//assemble a body part object to a temp buffer;  
		StringBuffer buffer = new StringBuffer();
		int totalWritenLen = 0;
		
		Iterator itr = this.parts.iterator();
		MimePartialBodyPart bodyPart;
		while (itr.hasNext()) {
			bodyPart = (MimePartialBodyPart) itr.next();
			buffer.append("\r\n").append(
					"--").append(
					this.boundary).append("\r\n");
			// assemble Body part Content to a buffer
			int currWrLen = bodyPart.writeTobuffer(buffer, output);
			totalWritenLen += currWrLen;
			bodyPart.clearContent();
		}
		buffer.append("\r\n").append(
	    		"--").append(
	    		this.boundary).append("--");

		output.write(buffer.toString().getBytes());
		output.flush();
		totalWritenLen += buffer.length();
		
		return totalWritenLen;
	}
	
	/**
	 * Write this multipart object's content to partial 
	 * 
	 * @param output
	 *            the BufferedOutputStream object that the body part will write
	 *            into
	 * @param headerSize
	 *            headerSize
	 * @param sizeLimit
	 *            size limit of one divided mail
	 * @return count the number of mail
	 * @throws IOException
	 *             if there has an error occurred in writing buffer
	 * @throws EmailException
	 *             if there has an error occurred in processMailContent()
	 *             method
	 */
	public int writeToOnePartial(BufferedOutputStream output, int headerSize, int sizeLimit)
			throws EmailException, IOException {
		SizeDivideInfo sizeDivideInfo = new SizeDivideInfo(headerSize, sizeLimit);
		// assemble a body part object to a temp buffer;
		StringBuffer buffer = new StringBuffer();

		Iterator itr = this.parts.iterator();
		MimePartialBodyPart bodyPart;
		while (itr.hasNext()) {
			bodyPart = (MimePartialBodyPart) itr.next();
			// assemble Body part Content to a buffer
			bodyPart.writeTobuffer(buffer, output, sizeDivideInfo, this.boundary);
			bodyPart.clearContent();
		}

		// the last mail has no content, do not count it; its marker goes too, so that the closing
		// boundary is sent in the mail before
		if (sizeDivideInfo.isLastMailEmpty()) {
			sizeDivideInfo.setTotal(sizeDivideInfo.getTotal() - 1);
			if (buffer.toString().endsWith("##Start new mail##\r\n")) {
				buffer.setLength(buffer.length() - "##Start new mail##\r\n".length());
			}
		}

		buffer.append("\r\n").append("--")
				.append(this.boundary).append("--");

		output.write(buffer.toString().getBytes());
		output.flush();

		return sizeDivideInfo.getTotal();
	}
	
	/** {@inheritDoc} 
	 * @throws UnsupportedOperationException if the type of body part is wrong
	 */
	public synchronized void addBodyPart(BodyPart part) {
		if (!(part instanceof MimePartialBodyPart)) {
			throw new UnsupportedOperationException();
		}
		super.addBodyPart(part);
	}
	
	/** 
	 * {@inheritDoc} 
	 * @throws UnsupportedOperationException if the type of body part is wrong
	 */
	public synchronized void addBodyPart(BodyPart part, int index) {
		if (!(part instanceof MimePartialBodyPart)) {
			throw new UnsupportedOperationException();
		}
		super.addBodyPart(part, index);
	}
	
	/** {@inheritDoc} */
	public void reset(){
		Iterator itr = this.parts.iterator();
		while (itr.hasNext()) {
			MimePartialBodyPart bodyPart = (MimePartialBodyPart)itr.next();
			bodyPart.clearContent();
		}
	}
	
	public String getBoundary() {
		return this.boundary;
	}
	
	public int getLimitSize() {
		return limitSize;
	}
	
	/**
	 * 
	 * mail size divide information
	 * 
	 */
	class SizeDivideInfo {

		// header size
		private int headerSize;

		// partial size
		private int sizeLimit;

		// total number
		private int total = 1;

		// remain size
		private int remainSize;

		// number of the part being written
		private int partNo = 0;

		/**
		 * constructor of mail divide information
		 * 
		 * @param headerSize head size
		 * @param sizeLimit partial size
		 */
		public SizeDivideInfo(int headerSize, int sizeLimit) {
			super();
			this.headerSize = headerSize;
			this.sizeLimit = sizeLimit;
			// The header of each mail is taken off its room; e.g. limit 102400 and header 500
			// leave 101900.
			remainSize = sizeLimit - headerSize;
		}

		/**
		 * set remain size
		 * 
		 * @param remainSize remain size, 0 resets it to the size of a new mail
		 */
		public void setRemainSize(int remainSize) {
			// 0 means "start a new mail", so a part that exactly fills its room also resets to a
			// full mail.
			if (remainSize == 0) {
				this.remainSize = sizeLimit - headerSize;
			} else {
				this.remainSize = remainSize;
			}
		}

		/**
		 * get mail count
		 * 
		 * @return mail count
		 */
		public int getTotal() {
			return total;
		}

		/**
		 * set mail count
		 * 
		 * @param total total
		 */
		public void setTotal(int total) {
			this.total = total;
		}

		/**
		 * get remain size
		 * 
		 * @return remain size
		 */
		public int getRemainSize() {
			return remainSize;
		}

		/**
		 * get part number
		 * 
		 * @return number of the part being written
		 */
		public int getPartNo() {
			return partNo;
		}

		/**
		 * set part number
		 * 
		 * @param partNo number of the part being written
		 */
		public void setPartNo(int partNo) {
			this.partNo = partNo;
		}

		/**
		 * check whether the last mail has no content
		 * 
		 * @return true if nothing was written to the last mail
		 */
		public boolean isLastMailEmpty() {
			// True also when nothing at all was written; a single mail then gives a total of 0.
			return (remainSize == (sizeLimit - headerSize));
		}
	}
}
