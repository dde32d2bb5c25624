package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.util.BufferedInput;

/**
 * A BodyPart subclass for the MimePartialMessage
 */
public class MimePartialBodyPart extends MimeBodyPart {
	/** the next read position of mail content */
	private int offset;

	/** the writer of Partial Body part */
	private PartialBodyWriter bodyWriter;
	
	/** className */   
    private String className = "MimePartialBodyPart.java";
	
	/**
	 * The default writer sends the text body; attachFile and setText replace it along with the
	 * superclass writer, so both stay the same kind.
	 */
	public MimePartialBodyPart() {
		this.bodyWriter = new TextPartialBodyWriter();
	}
	
	/**
	 * Attach file in body part.
	 * 
	 * @param attachFile the attach file
	 */
	public void attachFile(File attachFile) {
		// Both the partial writer and the superclass writer are swapped, so this part writes as an
		// attachment whichever path is used.
		this.attachFile = attachFile;
		this.bodyWriter = new AttachmentPartialBodyWriter();
		super.bodyWriter = new AttachmentBodyWriter();
		updateHeaders(attachFile.getName());
	}

	/**
	 * Attach file in body part.
	 * 
	 * @param attachFile the attach file
	 * @param fileName file name
	 */
	public void attachFile(File attachFile, String fileName){
		this.attachFile = attachFile;
		this.bodyWriter = new AttachmentPartialBodyWriter();
		super.bodyWriter = new AttachmentBodyWriter();
		updateHeaders(fileName);
	}
	
	public void attachFile(String attach) {
		File attachFile = new File(attach);
		attachFile(attachFile);
	}
	
    /**
     * A partial body part only carries text or a file, so generic content is refused.
     */
    public void setContent(DataHandler content){
       	throw new UnsupportedOperationException();
    }
	
	/**
	 * @return the current offset of this Part 
	 */
	public int getOffset() {
		return this.offset;
	}
	
	/** {@inheritDoc} */
	public void setText(MailString mailText) {
		// A fresh header is built each call, so calling setText again drops any earlier fields
		// instead of piggy-backing onto them.
		this.header = new PartHeader();
		this.header.addField("Content-Type", "text/plain");
		this.header.addField("Content-Type", 
				                    "charset=\""+ mailText.getCharset() + "\"");
		// Text in a US-ASCII charset goes as 7bit; any other charset is base64-encoded by
		// TextPartialBodyWriter, and this header has to match that choice.
		if (MailUtil.isUsAscii(mailText.getCharset())) {
			this.header.addField("Content-Transfer-Encoding", "7bit");			
		} else {
			this.header.addField("Content-Transfer-Encoding", "base64");
		}

		this.mailText = mailText;
		this.bodyWriter = new TextPartialBodyWriter();	
		super.bodyWriter = new TextBodyWriter();	
	}
	
	/** {@inheritDoc}
	 *  @param contentType content type of client
	 */
	public void setText(MailString mailText,String contentType) {
		// Unlike the one-argument form, setField replaces here, so a caller's content type is used
		// as given and the charset is then appended after "; ".
		this.header = new PartHeader();
		
		// if valid contentType, add contentType
		if ((contentType != null) && isValidFormat(contentType)){
			this.header.setField("Content-Type", contentType);		
		}else{
			// else use text/plain
			this.header.setField("Content-Type", "text/plain");
		}		
		
		this.header.addField("Content-Type", 
				"charset=\""+ mailText.getCharset() + "\"");
		if (MailUtil.isUsAscii(mailText.getCharset())) {
			this.header.addField("Content-Transfer-Encoding", "7bit");			
		} else {
			this.header.addField("Content-Transfer-Encoding", "base64");
		}

		this.mailText = mailText;
		this.bodyWriter = new TextPartialBodyWriter();	
		super.bodyWriter = new TextBodyWriter();	
	}

	/**
	 * @param buffer a StringBuffer object used to write Header part of this
	 *            part body
	 * @param output the BufferedOutputStream object that the body part will write into 
	 * @return the total of bytes that has been written 
	 * @throws EmailException reading mail content or writing data to buffer failed
	 */
	public int writeTobuffer(StringBuffer buffer, BufferedOutputStream output)
	                                         throws EmailException{
		// The header goes into the shared buffer ahead of the body; the body writer then flushes
		// header and body out together.
		buffer.append(this.header.toString());
		int totalWritten = this.bodyWriter.writeTo(buffer, output);
		return totalWritten;
	}
	
	public void writeTobuffer(StringBuffer buffer, BufferedOutputStream output,
			MimePartialMultiPart.SizeDivideInfo sizeDivideInfo, String boundary)
			throws EmailException {

		// If the header does not fit in what is left of the current mail, a marker line starts a
		// new mail and the remaining size is reset to a full mail.
		if (this.header.toString().length() > sizeDivideInfo.getRemainSize()) {
			buffer.append("##Start new mail##\r\n");
			sizeDivideInfo.setRemainSize(0);
			sizeDivideInfo.setTotal(sizeDivideInfo.getTotal() + 1);
		}
		// The boundary line is written by the part here, not by the multipart loop, so the split
		// marker can come before it.
		buffer.append("\r\n").append("--")
				.append(boundary).append("\r\n");
		buffer.append(this.header.toString());
		this.bodyWriter.writeTo(buffer, output, sizeDivideInfo);
	}
	
	/**
	 * Releases the attachment stream and resets the offset so the part can be written again from
	 * the start.
	 */
	public void clearContent(){
		this.offset = 0;
		this.content = null;
		this.bodyWriter.reset();
	}

	/**
	 * @return the size of the BodyPart content that will be written
	 */
	public int getContentSize() throws EmailException {
		return this.bodyWriter.getSize();
	}

	/**
	 * @return true if this Part object represent an mail attachment 
	 */
	public boolean isAttachment(){
		// The partial writer's type is the only record of whether attachFile was called.
		return bodyWriter instanceof AttachmentPartialBodyWriter;
	}
	
	/**
	 * 
	 * Interface of PartialBodyPart writer
	 *
	 */
	private interface PartialBodyWriter {
		
		/**
		 * Append this part's content to the buffer object
		 * 
		 * @param buffer a StringBuffer object used to write Header part of this part body
		 * @param output the BufferedOutputStream object that the body part will write into 
		 * @return the total of bytes that has been written to the BufferedOutputStream
		 * @throws EmailException if reading mail content or writing data to buffer failed 
		 */
		public int writeTo(StringBuffer buffer, BufferedOutputStream output) 
	                                        throws EmailException;
		
		/**
		 * Append this part's content to the buffer object
		 * 
		 * @param buffer a StringBuffer object used to write Header part of this part body
		 * @param output the BufferedOutputStream object that the body part will write into 
		 * @param sizeDivideInfo the mail size divide information
		 * @throws EmailException if reading mail content or writing data to buffer failed 
		 */
		public void writeTo(StringBuffer buffer, BufferedOutputStream output, 
				                               MimePartialMultiPart.SizeDivideInfo sizeDivideInfo) 
	                                        throws EmailException;

		/**
		 * Reset writer
		 */
		public void reset();

		/**
		 * @return the bytes that this writer will write
		 * @throws EmailException if get text size error
		 */
      	public int getSize()throws EmailException;


	}
	
	/**
	 * 
	 * Writer for text of the PartialMimeBodyPart
	 *
	 */
	private class TextPartialBodyWriter implements PartialBodyWriter {
		
		/**
		 * Cached after the first call, so getSize and writeTo both see the same, possibly
		 * base64-encoded, text.
		 */
		private String writingText;
		
		/** {@inheritDoc} */
		public int writeTo(StringBuffer buffer, BufferedOutputStream output) 
		                     throws EmailException{
			int writtenLen = 0;
			try {	
				buffer.append(getWritingText());
				// The whole buffer, header included, is written, and its char length is counted as
				// bytes; that matches only when every character is one byte.
				output.write(buffer.toString().getBytes());
				writtenLen = buffer.length();
				buffer.setLength(0);
			} catch(IOException e) {
				SystemLog.writeError(jobId, "", className, "writeTo",
						54020002,"write mail text error : "+e.getMessage());
				throw new EmailException("Write mail text error:" +
						e.getMessage() ,54020002);
			}
			return writtenLen;
		}
		
		/** {@inheritDoc}
		  *  @param sizeDivideInfo the mail size divide information
		  */
		public void writeTo(StringBuffer buffer, BufferedOutputStream output, 
				                       MimePartialMultiPart.SizeDivideInfo sizeDivideInfo) 
                                          throws EmailException{
			try {	
				buffer.append(getWritingText());				
				output.write(buffer.toString().getBytes());
				int writtenLen = buffer.length();
				buffer.setLength(0);
				// Text is never split across mails: the whole body is written and the remaining
				// size may go negative.
				sizeDivideInfo.setRemainSize(sizeDivideInfo.getRemainSize() - writtenLen);
				
			} catch(IOException e) {
				SystemLog.writeError(jobId, "", className, "writeTo2",
						54020002,"write mail text error : "+e.getMessage());
				throw new EmailException("Write mail text error:" +
						e.getMessage() ,54020002);
			}
			
		}
		
		/** {@inheritDoc} */
		public void reset() {
			
		}

		/** {@inheritDoc} 
		 * @throws EmailException */
        public int getSize() throws EmailException {
        	try {
	            return getWritingText().length();
            } catch (UnsupportedEncodingException e) {
    			SystemLog.writeError(jobId, "", className, "getSize",
    					54020002,"write text error : "+e.toString());
    			throw new EmailException(e.toString(), 54020002);
            }
        }
        
        /** Get writing text
         * @return String writing text
         * @throws UnsupportedEncodingException 
         */
        private String getWritingText() throws UnsupportedEncodingException{
        	// Encoding is done once; later calls return the cached string even if mailText has
        	// changed since.
        	if (writingText == null){
				if (MailUtil.isUsAscii(mailText.getCharset())){
					writingText = mailText.getValue();
				} else {
					writingText = new String(MailUtil.encodeDataChunked(
							mailText.getValue().getBytes(mailText.getCharset())));
				}
        	}
        	return writingText;
        }
	}
	
	/**
	 * 
	 * Partial Attachment Writer 
	 *
	 */
	private class AttachmentPartialBodyWriter implements PartialBodyWriter {
		
	    /**
	     * Opened lazily on first write and held until reset, so one writer reads its file only
	     * once per cycle.
	     */
	    private BufferedInput stream;
	    
	    /** {@inheritDoc} */
		public int writeTo(StringBuffer buffer, BufferedOutputStream output) 
		                                   throws EmailException{
		    int totalWriten =0;
			try {
				BufferedInput inputStream = getInputStream();
				byte[] encodeData = null;
				// Each encoded block is put on its own CRLF-terminated line.
				while (inputStream.hasMoreBytes()) {
					encodeData = inputStream.encodeBase64();
					buffer.append(new String(encodeData));
					buffer.append("\r\n");
					// Only counts bytes once writeBuffer actually flushes, so text still left in
					// the buffer at loop exit is not in the total.
					totalWriten += writeBuffer(buffer, output);
				}
            }catch(IOException e) {
			    SystemLog.writeError(jobId, "", className, "writeTo3",
						54020002,"write data error : "+e.toString());
				throw new EmailException("Error write data: " +
					e.toString() ,54020002);
			}   
			return totalWriten;
		}
		
		/** {@inheritDoc}
		 *  @param sizeDivideInfo the mail size divide information
		 */
		public void writeTo(StringBuffer buffer, BufferedOutputStream output, 
				                  MimePartialMultiPart.SizeDivideInfo sizeDivideInfo) 
                                     throws EmailException{
			// get remain size of transmision unit and write size
            int remainSize = sizeDivideInfo.getRemainSize();
            int writeSize = 0;

			try {
				BufferedInput inputStream = getInputStream();
				byte[] encodeData = null;
				while (inputStream.hasMoreBytes()) {
					encodeData = inputStream.encodeBase64();
					buffer.append(new String(encodeData));
					buffer.append("\r\n");
					// Unlike writeBuffer, every block is flushed at once so writeSize tracks what
					// has reached this mail.
					writeSize += write(buffer, output);
					// data block is full
					if (remainSize <= writeSize) {
						// add new mail field
						buffer.append("##Start new mail##\r\n");
						// unit is full, reset remain size for the new mail
						sizeDivideInfo.setRemainSize(0);
						// increase mail count
						sizeDivideInfo.setTotal(sizeDivideInfo.getTotal() + 1);
						// get new unit size
						remainSize = sizeDivideInfo.getRemainSize();
						// remainSize now holds a full mail's room, taken from the reset above.
						writeSize = 0;
					}

				}
				// Passes the room still left in the current mail to the next part; it is never 0
				// here unless the block exactly filled it, in which case setRemainSize turns 0
				// into a full mail.
				sizeDivideInfo.setRemainSize(remainSize - writeSize);
            }catch(IOException e) {
			    SystemLog.writeError(jobId, "", className, "writeTo4",
						54020002,"write data error : "+e.toString());
				throw new EmailException("Error write data: " +
					e.toString() ,54020002);
			}
			
		}

		private int writeBuffer(StringBuffer buffer, BufferedOutputStream output) 
		      throws IOException{
			int writtenLen = 0;
			// input file block is enough to write buffer 
			if(buffer.length() > 10 * 1024) {                     	  	
				output.write(buffer.toString().getBytes());
				writtenLen = buffer.length();
				buffer.setLength(0);
			}				
			return writtenLen;
		}

		private int write(StringBuffer buffer, BufferedOutputStream output) 
		    throws IOException{			
			output.write(buffer.toString().getBytes());
			int writtenLen = buffer.length();
			buffer.setLength(0);
			return writtenLen;			
		}
		
		/** {@inheritDoc} */
		public void reset() {
			// close the source file stream
			if (null != stream) {
				stream.close();
				stream = null;
			}
		}

		/** {@inheritDoc} */
        public int getSize() {
        	// Raw file length, not the base64 size written, which is about 4/3 of this plus line
        	// breaks.
        	return (int)attachFile.length();
        }
        
        private BufferedInput getInputStream() throws IOException{
        	if (null == stream) {
				stream = new BufferedInput(new FileInputStream(attachFile));
			}
			return stream;	
        }
	}
	
}
