/*
 * Holds the envelope and header data for one outgoing mail and runs the SMTP exchange that lets
 * subclasses stream the body. A subclass calls createWriter to connect, authenticate, check for
 * DSN support, send MAIL FROM and RCPT TO, and open the DATA stream. It then writes the message to
 * the returned Writer and calls finishWriting to close the stream and check the server's final
 * reply, then disconnect. The smtpClient field is created in createWriter and then used by
 * finishWriting, disconnect and the envelope helpers, so those rely on createWriter having run
 * first. Each recipient kind is kept as two vectors that grow together: one of addresses and one
 * of per-recipient option maps.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.CustomSMTPClient;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 * <p>
 * <b>概要 : </b> メールを送信する情報を保持する
 * </p>
 */

public abstract class MailMessage implements Part
{
	/**
     * 認証しているユーザ名、パスワード、ホスト名等の情報
     */
    private SMTPAuthMode authMode = new SMTPAuthMode();
    /**
     * ホスト名
     */
    protected String hostName = "localhost";
    /**
     * ポート番号
     */
    protected int port = 25;
    /**
     * 送信者メールアドレス
     */
    protected MailAddress from;
    /**
     * 送信者のオプション情報
     */
    protected Map fromExtParams = new HashMap();
    /**
     * メールのタイトル
     */
    protected MailString subject;
    /**
     * メールの送信元
     */
    protected MailAddress reversePath;
    /**
     * 送り先の一覧表示
     */
    protected Vector addressTO = new Vector();
    /**
     * CCの一覧表示
     */
    protected Vector addressCC = new Vector();
    /**
     * BCCの一覧表示
     */
    protected Vector addressBCC = new Vector();
    /**
     * ReplyToの一覧表示
     */
    protected Vector addressReplyTo = new Vector();
    /**
     * 送り先のオプション表示
     */
    protected Vector extParamsForTo = new Vector();
    /**
     * CCのオプション表示
     */
    protected Vector extParamsForCc = new Vector();
    /**
     * BCCのオプション表示
     */
    protected Vector extParamsForBcc = new Vector();
    /**
     * その他ヘッダ情報
     */
    protected Hashtable headers = new Hashtable();
    /**
     * TLS方式
     */
    protected String useTLS;
    /** ソースファイル名 */
    private String sourceFileName = "MailMessage.java";
    /**
     * Read only through getCount and setCount; no other code here uses it.
     */
    private int count;
    /** ジョブID */
	protected String jobId;
    
    /**
     * デフォルトコンストラクタ
     *
     */
    public MailMessage(){
    }
    
    /**
     * SMTPクライアント
     */
    CustomSMTPClient smtpClient;
    /**
     * <p>
     * 概要 : コピーコンストラクタ
     * </p>
     * 
     */
    public MailMessage(MailMessage message){
        // authMode, from, subject, reversePath and fromExtParams are shared with the source by
        // reference. The vectors and the header table are cloned shallowly, so adding recipients
        // to the copy leaves the source's lists unchanged while the address objects stay shared.
        // count and smtpClient are not copied, so the copy starts with 0 and no client.
        authMode = message.authMode;
        hostName = message.hostName;
        port = message.port;
        from = message.from;
        fromExtParams = message.fromExtParams;
        subject = message.subject;
        reversePath = message.reversePath;
        addressTO = (Vector)message.addressTO.clone();
        addressCC = (Vector)message.addressCC.clone();
        addressBCC = (Vector)message.addressBCC.clone();
        addressReplyTo = (Vector)message.addressReplyTo.clone();
        extParamsForTo = (Vector)message.extParamsForTo.clone();
        extParamsForCc = (Vector)message.extParamsForCc.clone();
        extParamsForBcc = (Vector)message.extParamsForBcc.clone();
        headers = (Hashtable)message.headers.clone();
        useTLS = message.useTLS;
        jobId = message.jobId;
    }
    
    /**
     * <p>
     * 概要 : 送り主の追加
     * </p>
     * @param from 送り主のメールアドレス
     */
    public void setFrom(MailAddress from)
    {
        this.from = from;
    }

    /**
     * <p>
     * 概要 : 送り先の追加
     * </p>
     * @param address  送信先のアドレス
     */
    public void addRecipientTO(MailAddress address){
    	// Passing null as the option map keeps extParamsForTo the same length as addressTO.
    	addRecipientTO(address, null);
    }
    /**
     * <p>
     * 概要 : 送り先の追加
     * </p>
     * @param address メールアドレス
     * @param extParams オプション情報
     * 
     */
    public void addRecipientTO(MailAddress address, Map extParams){
        // A null address adds nothing to either vector. Otherwise both vectors grow by one, so
        // index i in addressTO matches index i in extParamsForTo, which sendEnvelope relies on
        // when it reads them by the same index.
        if (address != null) {
            addressTO.add(address);
            extParamsForTo.add(extParams);
        }
    }
    /**
     * <p>
     * 概要 : CCの追加
     * </p>
     * @param address メールアドレス
     * @param extParams オプション情報
     * 
     */
    public void addRecipientCC(MailAddress address, Map extParams){
        if (address != null) {
        	addressCC.add(address);
        	extParamsForCc.add(extParams);
        }
    }
    /**
     * <p>
     * 概要 : BCCの追加
     * </p>
     * @param address メールアドレス
     * @param extParams オプション情報
     * 
     */
    public void addRecipientBcc(MailAddress address, Map extParams){
        if (address != null) {
        	addressBCC.add(address);
        	extParamsForBcc.add(extParams);
        }
    }
    /**
     * <p>
     * 概要 : ReplyToの追加
     * </p>
     * @param address メールアドレス
     */
    public void addReplyTo(MailAddress address){
        // Reply-To addresses have no option map and are never sent as RCPT TO; only
        // MimeMessage.getHeaders reads them.
        if (address != null) {
            addressReplyTo.add(address);
        }
    }
    /**
     * <p>
     * 概要 : 件名の追加
     * </p>
     * @param subject 件名を指す
     */
    public void setSubject(MailString subject){
        // A null subject keeps the previous one, and the field stays null if it is never set.
        if (subject != null) {
            this.subject = subject;
        }
    }
    /**
     * <p>
     * 概要 : 認証方式を設定
     * </p>
     * @param authMode
     */
    public void setAuthenticationMode(SMTPAuthMode authMode)
    {
        // Ignoring null keeps the default SMTPAuthMode, which is what MimeMessage's two-argument
        // constructor relies on when it passes null.
        if(authMode == null) return ;
        this.authMode = authMode;
    }
    
    public void setStartTLS(String startTLS){
		// The value is handed to the CustomSMTPClient constructor in createWriter, and the exact
		// string "tls" suppresses the extra EHLO sent for POP before SMTP.
		this.useTLS = startTLS;
	}
    
    /**
     * <p>
     * 概要 : ヘッダ情報の追加
     * </p>
     * @param name ヘッダのフィールド名
     * @param value　フィールドの値を指す
     * 
     */
    public void setHeader(String name, MailString value) {
        // Hashtable rejects a null name or value with NullPointerException, and a repeated name
        // replaces the earlier value.
        headers.put(name, value);
    }
    
    /**
     * <p>
     * 概要 : メールの返信先の設定
     * </p>
     * @param adr メールアドレス
     * @param params　オプション情報
     * 
     */ 
    public void setReturnPath(MailAddress adr, Map params)
    {
        // Unlike the other setters this accepts null, and null makes sendEnvelope use from. params
        // replaces fromExtParams even when from ends up as the sender, because both sender paths
        // pass fromExtParams in DSN mode.
        reversePath = adr;
        fromExtParams = params;
    }
    
    /**
     * <p>
     * 概要 : SMTPのサーバと接続、ＳＭＴＰのユーザー認証、送り先のアドレス設定等の設定が含まれているライター
     * </p>
     * @throws EmailException 
     * 
     */
    protected Writer createWriter() 
    throws EmailException{
        // Each call builds a new client and overwrites smtpClient, so the steps below always run
        // on a fresh connection.
        Writer writer = null;
    	//実現しているSMTPクライアント
        smtpClient = new CustomSMTPClient(this.useTLS);
        //３、メールサーバとの接続
        try {
            // A connection failure is logged with the client's last reply code and text, the
            // client is disconnected, and 54020004 is thrown.
            smtpClient.connect(hostName, port);
        } catch (IOException e) {
                SystemLog.writeError(this.jobId, "", this.sourceFileName, "createWriter", 
                		54020004,
        				 		"Can't connect mail server! " + e.getMessage() + " reply code "
                				 		+ smtpClient.getReplyCode()
                				 		+" replyString "
                				 		+ smtpClient.getReplyString());
        	disconnect();
            throw new EmailException("Can't connect mail server! " + e.getMessage(), 
            		54020004);
        }
        
        boolean isServerSupportDSN = false;
        boolean authenticated = false;
        // Guarantees that doAuth and the failure log below always receive a mode object.
        if (authMode==null) {
            authMode = new SMTPAuthMode();
        }
        
        //４、認証
	    if(!(authenticated = smtpClient.doAuth(authMode, this.jobId)))
	    {
	    	disconnect();
	        // For POP before SMTP, the log records the reply message in place of the reply code.
	        // It is written after disconnect, so it shows whatever the client still holds.
	        SystemLog.writeError(this.jobId, "", this.sourceFileName, "createWriter", 
	        		54020005,
			 		"Fail to login to mail server("
            				+ authMode.getServer() + "). username is " 
            				+ authMode.getUserName()
            				+( authMode.isPopBeforeSMTP()?(", replyString " + smtpClient.getReplyMsg()):(", reply code " + smtpClient.getReplyCode()))
            				+", reply String " +smtpClient.getReplyMsg());
		    throw new EmailException("Fail to login to mail server.", 
		    		54020005);
	    }
    	
    	//POP before SMTPの場合、EHLOを送信する
        try {
            // A failure here is only logged with code 0 and does not stop the send.
            // isServerSupportDSN then stays false, so the envelope is sent without DSN parameters.
            if ((authMode.isPopBeforeSMTP()) && !"tls".equals(useTLS)){
                smtpClient.ehlo(smtpClient.getLocalHost());
            }
            //SMTPのDSNのサポートを適しているかそうではないかチェック
            isServerSupportDSN = smtpClient.isServerSupportExt("DSN");
        } catch (IOException e) {
        	SystemLog.writeError(this.jobId, "", this.sourceFileName, "createWriter", 
        			0, e.getMessage());
        }
        

        //６、送り主、宛先のアドレスを設定する
        try {
        	// Any exception from the envelope, including a rejected sender or recipient reported
        	// with 54020002, is logged and rethrown with the same message but code 54020010.
        	sendEnvelope(isServerSupportDSN);
        } catch (Exception e) {
        	disconnect();
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "createWriter", 
            		54020010,
            				"Error when send \"Mail From\" or \"RCPT TO\" command" + e.toString());
            throw new EmailException(e.getMessage(), 
            		54020010);
        }
        
        try {
            // An IOException while opening DATA becomes 54020010. A null writer, handled next,
            // becomes 54020002.
            writer = smtpClient.sendMessageData();
        } catch (IOException e) {
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "createWriter", 
            		54020010, 
			 				"Error when begin to send data to server. " + e.toString()
            				+ " reply code " + smtpClient.getReplyCode()
            				+" replyString " + smtpClient.getReplyString());
            disconnect();
        	throw new EmailException("Error when begin to send data to server. " + e.toString(), 
        			54020010);
        }

        if (writer == null) {
            disconnect();
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "createWriter", 
            		54020002,
            				"Can't send data to server. ");
        	throw new EmailException("Can't send data to server. ", 
        			54020002);
        }
        
        return writer;
    }
    
    /**
     * <p>
     * 完成のコマンドの実行
     * </p>
     * @param writer ライター
     * @throws EmailException ＩＯ例外のエラー
     * 
     */
    protected void finishWriting(Writer writer) 
    throws EmailException{
    	// This method does not disconnect; the caller does so, as MimeMessage.send does in its
    	// finally block.
    	boolean completed = false;
    	
        // The writer is closed before completePendingCommand, so the final reply is only awaited
        // after the body stream has ended. A null writer skips the close, and the final reply is
        // still read.
        if (writer != null) {
	        try {
	        	writer.close();
	        } catch (IOException e) {  
	            SystemLog.writeError(this.jobId, "", this.sourceFileName, "finishWriting", 
	            		54020002, 
        				"Fail to close writer!" + e.getMessage()
	            		+ " reply code " + smtpClient.getReplyCode()
	            				+" replyString " + smtpClient.getReplyString());
	        	throw new EmailException("Fail to complete sending mail!" + e.getMessage(), 
	        			54020002);
	        }
	    }
    	try {
	        completed =  smtpClient.completePendingCommand();
	    } catch (IOException e) {
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "finishWriting", 
            		54020002,
            		"Fail to complete data command!]" + e.getMessage()
        			+ " reply code " + smtpClient.getReplyCode()
            				+" replyString " + smtpClient.getReplyString());
        	throw new EmailException("Fail to complete data command!" + e.getMessage(), 
        			54020002);
	    }
	    
	    if (!completed) {
	    	// 空き容量なしなら
	    	int code = 54020002;
	    	// For example, a 552 reply gives 54020017, while any other failing reply, such as 554,
	    	// keeps 54020002.
	    	if ( smtpClient.getReplyCode()==552 ) {
	    	    code = 54020017;
	    	}
            SystemLog.writeError(this.jobId, "", this.sourceFileName, "finishWriting", 
            		code,
			 		"Sending complete command failed!"
            		+ " reply code " + smtpClient.getReplyCode()
            				+" replyString " + smtpClient.getReplyString());
        	throw new EmailException("Sending complete command failed!", 
        			code); 
	    }
    }
    /**
     * <p>
     * 概要 : 接続の終了処理
     * </p>
     */
    protected void disconnect(){
        // It does nothing if createWriter never ran or the client is already disconnected. An
        // IOException is only logged, so calling this in a finally block never replaces the
        // exception already in flight.
        if (smtpClient != null) {
            try {
                if (smtpClient.isConnected()){
                	smtpClient.disconnect();
                }
            } catch (IOException e) {
                SystemLog.writeError(this.jobId, "", this.sourceFileName, "discoonect", 
                		0,
			 	"disconnect failed! reply code " + smtpClient.getReplyCode()
                + " replyString " + smtpClient.getReplyString());
            }
        }
    }
    /**
     * <p>
     * 送り主、宛先のアドレスの設定
     * </p>
     * @param serverSupportDSN  SMTPサーバがDSNをサポートするかどうか
     * @throws EmailException   例外
     * @throws IOException      例外
     * 
     */
    private void sendEnvelope(boolean serverSupportDSN)
    throws EmailException,
	IOException {
	    // The sender is chosen in two tries. reversePath is used first if set, and if the server
	    // rejects it, MAIL FROM is retried with from. For example, if reversePath is set but
	    // refused, the second setSender call uses from.getAddress(). In DSN mode both tries carry
	    // fromExtParams.
	    boolean senderStatus = false;
	
	    if (serverSupportDSN) {
	        if (null != reversePath) {
	            senderStatus = smtpClient.setSender(
	                    	reversePath.getAddress(), fromExtParams);
	        }
	        if (!senderStatus) {
	            senderStatus = smtpClient.setSender(
	            				from.getAddress(), fromExtParams);
	        }
	    } else {
	        if (null != reversePath) {
	            senderStatus = smtpClient.setSender(reversePath.getAddress());
	        }
	        if (!senderStatus) {
	            senderStatus = smtpClient.setSender(from.getAddress());
	        }
	    }
    	// Reached only when every sender try returned false; the server's reply is put into the
    	// message.
    	if(!senderStatus) {
            throw new EmailException("Error occcur while sending"
                    +"\"Mail From:\" command to server. Reply code "
                    +smtpClient.getReplyCode()
                    +" replyString "+smtpClient.getReplyString(),
                    54020002);
	    }
	
	    MailAddress address;
	    Map params;
	    // Each recipient failure throws inside addRecipient, so the stored status is always true
	    // here. All To, Cc and Bcc addresses go into the envelope, which is how Bcc recipients
	    // receive mail.
	    boolean recipientStatus = senderStatus;
	
	    // for "To" address
	    for (int i = 0; i < addressTO.size(); ++i) {
	        // Reads the address and its option map by the same index; the map may be null when the
	        // recipient was added without options.
	        address = (MailAddress) addressTO.get(i);
	        params = (Map) extParamsForTo.get(i);
	        recipientStatus = addRecipient(address.getAddress(),
	                						params,
	                						serverSupportDSN);
	    }
	
	    // for "CC" address
	    for (int i = 0; i < addressCC.size(); ++i) {
	        address = (MailAddress) addressCC.get(i);
	        params = (Map) extParamsForCc.get(i);
	        recipientStatus = addRecipient(address.getAddress(),
				                			params,
				                			serverSupportDSN);
	    }
	
	    // for "BCC" address
	    for (int i = 0; i < addressBCC.size(); ++i) {
	        address = (MailAddress) addressBCC.get(i);
	        params = (Map) extParamsForBcc.get(i);
	        recipientStatus = addRecipient(address.getAddress(),
				                			params,
				                			serverSupportDSN);
	    }
	    return;
	}
    
    /**
     * DSN parameters are sent only when the server advertised DSN. Otherwise the plain form is
     * used and params is ignored.
     */
    private boolean addRecipient(String mail, Map params, boolean serverSupportDSN)
    throws EmailException, IOException{
        boolean status = false;
        if (serverSupportDSN) {
            status = smtpClient.addRecipient(mail, params);
        } else {
            status = smtpClient.addRecipient(mail);
        }
        // The first refused recipient throws here, so later recipients are never sent.
        // createWriter then rethrows with code 54020010.
        if (!status) {
            throw new EmailException("Error occur while sending"
                        +"\"RCPT To:\" command to server. Reply code "
                        +smtpClient.getReplyCode()
                        +" replyString "+smtpClient.getReplyString(),
                        54020002); 
	    }
	    return status;
	}
    /**
     * Subclasses supply the body handling: send drives the whole exchange, and writeTo writes the
     * headers and body into the DATA stream.
     */
    public abstract void setText(MailString text);
    public abstract void setContent(DataHandler dh);
    public abstract void send() throws EmailException;
    public abstract void writeTo(Writer out) 
    throws EmailException;
    public abstract String getContentType();
	/**
	 * ジョブID
	 * @param jobId 
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	/**
	 * Returns 0 until setCount is called.
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
