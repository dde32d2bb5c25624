/*
 * Builds a MIME mail from a text body, a DataHandler, or both, and sends it through the SMTP flow
 * inherited from MailMessage. send calls createWriter, writeTo and finishWriting in that order and
 * disconnects in every case. writeTo first merges the text part into the content with
 * processMailContent, then writes the generated header block, a blank line and the body.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

public class MimeMessage extends MailMessage
{
    /**
     * Set by setContent, or filled from textPart by processMailContent when nothing was set.
     */
    private DataHandler content;
    private MimeBodyPart textPart;
    /** ソースファイル名 */
    private String sourceFileName = "MimeMessage.java";
    
    /**
     * コンストラクタ
     */
    public MimeMessage()
	{
    }
      
    /**
     * MimeMessageの構築
     *
     */
    public MimeMessage(String hostName, int port)
    {
    	this(hostName, port, null);
    }
    
    public MimeMessage(String hostName, int port, SMTPAuthMode smtpAuth)
 	{
    	// Non-positive ports and a null host keep the defaults. For example, MimeMessage(null, 0,
    	// null) sends to localhost on port 25 with the default auth mode.
    	if (hostName != null) {
    		this.hostName = hostName;
    	}
    	
    	if (port > 0) {
    		this.port = port;
    	}
    	
    	super.setAuthenticationMode(smtpAuth);
    }
    
    public MimeMessage(MailMessage message)
    {
        super(message);
    }
    
    /**
     * <p>
     * 概要 : 送り先からレシーバまで送信メール
     * </p>
     * @throws EmailException 
     */
    public void send() 
    throws EmailException{
    	Writer writer = null;
    	
        try {
            // 前処理
	        writer = createWriter();
	    	//　ボディーパートの作成
	        writeTo(writer);
	        // 後処理
	    	finishWriting(writer);
	    } finally {
	        // Runs after any failure too; disconnect does nothing if the client is already closed,
	        // so this repeats no work after a failed createWriter.
	        disconnect();
        }
    }
    
    /**
     * <p>
     * 概要 : コンテンツの設定
     * </p>
     */
    public void setContent(DataHandler dh)
    {
        this.content = dh;
    }
    
    /**
     * <p>
     * 概要 : MimeBodyPartの設定
     * </p>
     */
    public void setText(MailString content)
    {
        MimeBodyPart tPart = new MimeBodyPart();
        tPart.setText(content);
        // Each call replaces the previous text part, which is only combined with content when
        // writeTo runs.
        textPart = tPart;
    }
    
    /**
     * <p>
     * 概要 : ライターの書き込み
     * </p>
     * @param writer 
     * @throws EmailException 
     */
    public void writeTo(Writer writer)
    throws EmailException
    {
        processMailContent();
        try {
            MIMEHeader headers = getHeaders();
            // For a multipart, only its Content-Type is lifted into the message header. For a
            // single MimeBodyPart, its fields are moved into the message header and cleared from
            // the part, so the part's own header output below does not repeat them.
            if( content instanceof MimeMultiPart ) {
                headers.addHeaderField("Content-Type", content.getContentType());
            } else if( content instanceof MimeBodyPart ) {
                headers.addHeaderFields(((MimeBodyPart)content).getHeaderFields());
                ((MimeBodyPart)content).removeAllHeaderFields();
            }
            writer.write(headers.toString());
            // This blank line ends the header block.
            writer.write("\r\n");
            if (null != content) {
                content.writeTo(writer);
            }

        } catch (EmailException ex) {
            // Every EmailException is rethrown with code 54020002, so any other code carried by
            // the body's exception is replaced.
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "writeTo", 
            		54020002,
			 	"Write data error: " + ex.getMessage()
            + " reply code " + smtpClient.getReplyCode()
    				+" replyString " + smtpClient.getReplyString());
            throw new EmailException(ex.getMessage(), 
            		54020002);
        } catch (IOException ex2) {
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "writeTo", 
            		54020002,
			 	"Write data error: " + ex2.getMessage()
            + " reply code " + smtpClient.getReplyCode()
    				+" replyString " + smtpClient.getReplyString());
            throw new EmailException(ex2.getMessage(), 
            		54020002);
        }
    }
    
    /**
     * <p>
     * 概要 : contentTypeのゲッター
     * </p>
     * @return contentのcontentType
     */
    public String getContentType()
    {
        // content stays null until setContent is called or writeTo has run processMailContent.
        return content.getContentType();
    }
    
    /**
     * <p>
     * 概要 : ヘッダー情報を取得
     * </p>
     * @return ヘッダー情報
     */
    protected MIMEHeader getHeaders()
    throws EmailException
    {
        MIMEHeader headers = new MIMEHeader();
        try {
            // Header order is Date, From, Subject, To, Cc, Bcc, Reply-To, Mime-Version, then the
            // custom headers added with setHeader.
            headers.addDate();
            headers.setFrom(from.encode());
            headers.setSubject(subject);
            headers.addToList(addressTO);
            headers.addCcList(addressCC);
            headers.addBccList(addressBCC);
            headers.addReplyToList(addressReplyTo);
            headers.addHeaderField("Mime-Version", "1.0");
            headers.addHeaderFields(this.headers);
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "getHeaders", 
            		54020002,
			 	"encoding error : " + e.toString());
            throw new EmailException("Encoding error: " + e.toString(),
            						54020002);
        }
        return headers;
    }
    
    /**
     *<p> 
     *概要 :textPartのマルチパートのテキストパートにのセッティング
     *</p>
     */
    protected void processMailContent()
    {
        // Three cases apply. With only setText, the text part becomes the whole content. With
        // setContent given a multipart and setText also called, the text part is inserted as the
        // first body part. With non-multipart content, any text part is not used. If neither was
        // set, content stays null and writeTo writes only headers.
        if( null == this.content )
        {
            this.content = (DataHandler)this.textPart;
        }
        else if( null != this.textPart
                && this.content instanceof MultiPart )
        {
            ((MultiPart)this.content).addBodyPart(this.textPart, 0);
        }
    }

}
