/*
 * Represents one MIME part, which can be plain or HTML text, a file attachment, or a nested
 * multipart, as a header plus a body-writing strategy. setText, attachFile and setContent each
 * build a fresh PartHeader and choose the matching BodyWriter, so the last of these calls decides
 * both the headers and how the body is written. writeTo outputs the header text and then hands the
 * writer to the current BodyWriter. Attachment file names are encoded with the charset read from
 * GlobalConfiguration before they go into the Content-Type and Content-Disposition fields.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.util.BufferedInput;

/**
 * MimeのBodyの部分を代表するクラス
 */
public class MimeBodyPart extends BodyPart 
{
    /** ソースファイル名 */
    private String sourceFileName = "MimeBodyPart.java";
    /** ヘッダ*/
    protected PartHeader header;
    /** コンテンツ */
    protected byte[] content;
    /** 添付ファイル */
    protected File attachFile;
    /** MailStringのインスタンス */
    protected MailString mailText;
    /** DataHandlerのインスタンス */
    protected DataHandler dh;
    /** bodyWriterのインスタンス */
    protected BodyWriter bodyWriter;
    /** ジョブID */
	protected String jobId;
	/** メール文字エンコードタイプキー   **/
    private String mailEncodingTypeKey = "common.mailEncodingType";
    
    /**
     * コンストラクタ
     */
    public MimeBodyPart()
    {
        // The default part has a text/plain type with no charset or transfer encoding, and an
        // empty text body.
        this.header = new PartHeader();
        this.header.addField("Content-Type", "text/plain");
        this.bodyWriter = new TextBodyWriter();
        mailText = new MailString("");
    }
    
    /**
     * <p>
     * 概要 : 添付ファイルの追加
     * </p>
     * @param file ファイル
     */
    public void attachFile(File file)
    {
        // Only the path is stored; the file is first opened when writeTo runs. The header name is
        // the last path element from File.getName.
        attachFile=file;
        bodyWriter = new AttachmentBodyWriter();
        updateHeaders(attachFile.getName());
    }
    
    /**
     * <p>
     * 概要 : 添付ファイルの追加
     * </p>
     * @param filename ファイル名
     */
    public void attachFile(String filename)
    {
        this.attachFile(new File(filename));
    }
    
    /**
     * <p>
     * 概要 : 添付ファイルのファイル名を表す
     * </p>
     * @param file ファイル
     * @param name 表示名
     */
    public void attachFile(File file, String name)
    {
        // A null or empty display name falls back to the file's own name.
        if(name != null && !"".equals(name))
        {
            attachFile=file;
            bodyWriter = new AttachmentBodyWriter();
            updateHeaders(name);
        }
        else
        {
            this.attachFile(file);
        }
    }
    
    /**
     * <p>
     * 概要 : 添付ファイルのファイル名を表す
     * </p>
     * @param filename ファイル名
     * @param name 表示名
     */
    public void attachFile(String filename, String name)
    {
        this.attachFile(new File(filename), name);
    }
    
    /**
     * <p>
     * 概要 : コンテンツの設定
     * </p>
     * @param dh　DataHandler
     */
    public void setContent(DataHandler dh)
    {
        // Only MultiPart handlers are accepted; any other DataHandler throws
        // UnsupportedOperationException before any state changes.
        if (!(dh instanceof MultiPart)) {
            throw new UnsupportedOperationException();
        }

        this.dh = dh;
        this.header = new PartHeader();
        this.header.addField("Content-Type", dh.getContentType());
        this.header.addField("Content-transfer-encoding", "7bit");
        this.bodyWriter = new DataHandlerBodyWriter();
    }
    
    /**
     * <p>
     * 概要 : メール本文の設定
     * </p>
     * @param text MailStringのインスタンス
     */
    public void setText(MailString text)
    {
        // Content-Type is added twice so that the charset goes in as a second value of the same
        // field; how the values are joined is left to PartHeader.
        this.header = new PartHeader();
        this.header.addField("Content-Type", "text/plain");
        this.header.addField("Content-Type", 
                "charset=\"" + text.getCharset() + "\"");
        // This check must match the one in TextBodyWriter, which writes raw text for US-ASCII and
        // base64 otherwise; a mismatch would declare one encoding and write another.
        if (MailUtil.isUsAscii(text.getCharset())) {
            this.header.addField("Content-Transfer-Encoding", "7bit");
        } else {
            this.header.addField("Content-Transfer-Encoding", "base64");
        }
        this.mailText = text;
        this.bodyWriter = new TextBodyWriter();
    }

    public void setText(MailString text, String format)
    {
        this.header = new PartHeader();
        // Only text/plain or text/html in any letter case is kept as given. For example,
        // "TEXT/HTML" is used as is, while "text/xml" or null falls back to text/plain.
        if(format != null && isValidFormat(format))
        {
            this.header.setField("Content-Type", format);
        }
        else
        {
            this.header.setField("Content-Type", "text/plain");
        }
        this.header.addField("Content-Type", 
                "charset=\"" + text.getCharset() + "\"");
        if (MailUtil.isUsAscii(text.getCharset())) {
            this.header.addField("Content-Transfer-Encoding", "7bit");
        } else {
            this.header.addField("Content-Transfer-Encoding", "base64");
        }
        this.mailText = text;
        this.bodyWriter = new TextBodyWriter();
    }
    
    /**
     * 全フィールドの取得
     * @return
     */
    public Map getHeaderFields() {
        // MimeMessage.writeTo reads these fields before calling removeAllHeaderFields, so the
        // part's headers are moved into the message header rather than written twice.
        return this.header.getAllFields();
    }
    
    /**
     * 全フィールドの削除
     */
    public void removeAllHeaderFields() {
        this.header.removeAllFields();
    }
    
    /**
     * <p>
     * 概要 : ライターでセットアップされたメールデータに書き込む
     * </p>
     * @param writer 
     * @throws EmailException メール例外
     */
    public void writeTo(Writer writer)
    throws EmailException
    {
        try {

            // The header is always written before the body, and any separation between them comes
            // from PartHeader.toString.
            writer.write( this.header.toString() );

        } catch (IOException ex) {
            
            throw new EmailException("Write header error:" 
            						 + ex.toString(),
            							54020002);
        }
        bodyWriter.writeTo(writer);
    }
    
    /**
     * <p>
     * 概要 : ContentTypeを取得する
     * </p>
     * @return ContentType
     */
    public String getContentType()
    {
        return header.getField("Content-Type");
    }
    
    /**
     * <p>
     * 概要 : ヘッダー情報の更新
     * </p>
     * @param filename
     */
    protected void updateHeaders(String filename)
    {
        String contentDispPre;		//Content-Dispositionの前置文字列
        String contentDispFile;		//文字エンコード後のファイル名(Content-Disposition用)
        String contentTypePre;		//Content-Typeの前置文字列
        String contentTypeFile;		//文字エンコード後のファイル名(Content-Type用)
        String contentFileName;		//Content-Typeの値
        GlobalConfiguration gc;
        
    	// Any earlier header, such as one from setText, is discarded.
    	this.header = new PartHeader();
    	contentDispPre = "Content-Disposition: attachment; filename=";
    	// The raw file name is assigned first so that it is still used if encoding fails below.
    	contentDispFile = contentTypeFile = filename;	
    	gc = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
        // The charset comes from the common.mailEncodingType key and is UTF-8 when the key is not
        // set.
        String encodingName = gc.getString(this.mailEncodingTypeKey, "UTF-8");
        
    	try {
    		// Each header gets its own encoding call, with that header's leading text passed as
    		// the prefix.
    		contentDispFile = encodeHeaderParam(filename, encodingName, contentDispPre);
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "updateHeaders",
					54020002,
				 	"contentDispPre = " + contentDispPre+", filename = " + filename+", e = "+ e.toString());
        }
        
        // MIME typeの取得
		String mime = MailUtil.getMimeType(filename);
        
		contentTypePre = mime+ "; name=";
		contentTypePre = "Content-Type: " + contentTypePre;
		try {
			contentTypeFile = encodeHeaderParam(filename, encodingName, contentTypePre);
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "updateHeaders",
		 	54020002,
			"contentTypePre = " + contentTypePre+", filename = " + filename+", e = "+ e.toString());
        }
		// For example, if getMimeType returns application/pdf and the name needs no encoding, the
		// value becomes application/pdf; name="a.pdf".
		contentFileName = mime+ "; name=\"" + contentTypeFile + "\"";
        
        this.header.setField("Content-Type", contentFileName);
        this.header.setField("Content-Transfer-Encoding", "base64");
        
        // Two addField calls give Content-Disposition the value attachment and a filename
        // parameter.
        this.header.addField("Content-Disposition", "attachment");
        this.header.addField("Content-Disposition", "filename=\"" + contentDispFile + "\"");    
    }
    
    /**
     *  <p>
     *  概要 : contentTypeの文字列の有効性を評価する
     *  </p>
     * @param contentType
     * @return true 有効の場合
     * 		   false　無効な場合
     */
    protected boolean isValidFormat(String contentType)
    {
        if(contentType == null)
        {
            return false;
        }
        if(!"text/plain".toUpperCase().equals(contentType.toUpperCase()) && 
                !"text/html".toUpperCase().equals(contentType.toUpperCase()))
        {
            return false;
        }
        return true;
    }

	/**
	 * Null or empty input is returned unchanged. When MailUtil.isUsAscii accepts the charset, the
	 * name is also returned unencoded, whatever characters it holds.
	 */
	private static String encodeHeaderParam(String par, String charset, String pre) 
	throws UnsupportedEncodingException {
		
		if (null==par || par.length()==0) {
			return par;
		}
		
		if (MailUtil.isUsAscii(charset)) {
			return par;
		}
		
		return MailUtil.encodeHeaderValue(par, charset, pre);
	}
    
    /**
     * <p>
     * 概要 : Bodyの内容を出力するクラス
     * </p>
     */
    protected interface BodyWriter
    {
        /**
         * <p>
         * 概要 : 指定されたライターにデータを書き込む
         * </p>
         * @param writer 送り先のライター
         * @throws EmailException メール例外
         */
        public void writeTo(Writer writer)
        throws EmailException;
    }
    
    /**
     * Reads the outer mailText at write time, so the text from the most recent setText is what
     * gets written.
     */
    protected class TextBodyWriter implements BodyWriter
    {
        /**
         * <p>
         * 概要 : textbodyに書き込む
         * </p>
         * @param writer 送り先のライター
         * @throws EmailException メール例外
         */
        public void writeTo(Writer writer)
        throws EmailException
        {
            try {
                    
                if ((MailUtil.isUsAscii(mailText.getCharset()))) {
                    writer.write(mailText.getValue());
                }else {
                    // An unsupported charset makes getBytes throw UnsupportedEncodingException,
                    // which is an IOException, so it becomes 54020002. Every text body ends with
                    // CRLF.
                    writer.write(new String(MailUtil.encodeDataChunked(
                            mailText.getValue().getBytes(mailText.getCharset()))));
                }
                writer.write("\r\n");

            } catch (IOException ex) {
                throw new EmailException("Write mail text error:" 
                        + ex.toString(),
                        54020002);
            }
        }
    }
    
    /**
     * The file is opened only now, so a missing file surfaces as a FileNotFoundException mapped to
     * 54020002 during sending.
     */
    protected class AttachmentBodyWriter implements BodyWriter
    {

        /**
         * <p>
         * 概要 : AttachmentBodyに書き込む
         * </p>
         * @param writer 送り先のライター
         * @throws EmailException メール例外
         */
        public void writeTo(Writer writer)
        throws EmailException
        {
        	BufferedInput is = null;
            try {
                is = new BufferedInput
                					(new FileInputStream(attachFile));
                
                while (is.hasMoreBytes()) {
                    // Each base64 chunk from BufferedInput is written followed by CRLF until the
                    // input reports no more bytes.
                    writer.write(new String(is.encodeBase64Chunked()) + "\r\n");
                }
            } 
            catch (IOException ex)
            {
                throw new EmailException("Write attachment error: " 
                        + ex.toString(),
                        54020002);
            }
            finally
            {
                // Closes the input whether the loop ends normally or by exception.
                if (null != is) {
                    is.close();
                }
            }
        }
    }
    
    private final class DataHandlerBodyWriter implements BodyWriter
    {
        private DataHandlerBodyWriter(){}
        public final void writeTo(Writer writer) throws EmailException {
            // Exceptions from the nested handler pass through unchanged.
            dh.writeTo(writer);
        }
    }
    
	/**
	 * ジョブID
	 *
	 * @param jobId 
	 */
	public void setJobId(String jobId) {
		// Used only in the log calls of updateHeaders, which runs inside attachFile, so it must be
		// set before attachFile for the job ID to appear there.
		this.jobId = jobId;
	}

}
