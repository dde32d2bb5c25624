/*
 * Builds and drives one SMTP session for an outgoing message, recording sender, subject, headers
 * and TO/CC/BCC recipients with optional per-recipient DSN parameters until a subclass sends.
 * createWriter connects with the configured TLS mode, authenticates, checks whether the server
 * supports DSN, sends MAIL FROM and every RCPT TO, and opens the DATA stream as a Writer.
 * finishWriting closes that Writer and reads the server's final reply, so it must follow
 * createWriter, whose client it reuses. Each failure is logged with the job ID and rethrown as
 * EmailException carrying a numeric code, and the connection is closed on the createWriter paths.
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

public abstract class MailMessage implements Part
{
   /** クライアント */
   CustomSMTPClient client;
   
   /** SMTP認証方式 */
   SMTPAuthMode authMode = new SMTPAuthMode();
   
   /** SMTPサーバホスト */
   protected String hostName = "localhost";
   
   /** SMTPサーバポート */
   protected int port = 25;
   
   /** 発信元アドレスと文字集合 */
   protected MailAddress from;
   
   /** 発信元アドレスの拡張パラメータ */
   protected Map fromExtParams = new HashMap();
   
   /** タイトル */
   protected MailString subject;
   
   /** 返信するときの発信元アドレス */
   protected MailAddress reversePath;
   
   /** 受信者アドレス */
   protected Vector addressTO = new Vector();
   
   /** ＣＣ受信者アドレス */
   protected Vector addressCC = new Vector();
   
   /** ＢＣＣ受信者アドレス */
   protected Vector addressBCC = new Vector();
   
   /** 再振り替え情報 */
   protected Vector addressReplyTo = new Vector();
   
   /** 受信者アドレスの拡張パラメータ */
   protected Vector extParamsForTo = new Vector();
   
   /** CC受信者アドレスの拡張パラメータ */
   protected Vector extParamsForCc = new Vector();
   
   /** BCC受信者アドレスの拡張パラメータ */
   protected Vector extParamsForBcc = new Vector();
   
   /** 付加情報 */
   protected Hashtable headers = new Hashtable();
   
   /** メール送信時のSSL/TLS暗号化方式 */
   protected String useTLS;
   
   /** このオブジェクトのクラス名 */
   private String className = "MailMessage.java";
   
   /** 送る部分を数えるカウンタ */
   private int count;
   
   /** ジョブID */
   protected String jobId;
   
   /**
    * Subclasses implement the whole send; the protected helpers below give the connect, write and
    * finish steps.
    */
   public abstract void send() throws EmailException;
   
   /**
    * 発信元アドレスと文字集合を設定する。
    * @param addr MailAddress 発信元メールアドレスと文字集合。
    */
   public void setFrom(MailAddress addr)
   {
       this.from = addr;
   }
   
   /**
    * 受信者アドレスを設定する。
    * @param addr MailAddress メールアドレスと文字集合。
    */
   public void addRecipientTO(MailAddress addr)
   {
       // Passes a null parameter map, which rcptTo forwards unchanged when the server supports
       // DSN.
       this.addRecipientTO(addr, null);
   }
   
   /**
    * 受信者アドレスと付加情報を設定する。
    * @param addr MailAddress メールアドレスと文字集合。
    * @param extParam Map DSN拡張パラメータ
    */
   public void addRecipientTO(MailAddress addr, Map extParam)
   {
       // A null address is dropped together with its parameters, so addressTO and extParamsForTo
       // always grow together and index i in one matches index i in the other; sendAddr relies on
       // that.
       if (addr != null)
       {
            this.addressTO.add(addr);
            extParamsForTo.add(extParam);
       }
   }
    
   /**
    * ＣＣ受信者アドレスと付加情報を設定する。
    * @param addr MailAddress メールアドレスと文字集合。
    * @param extParam Map DSN拡張パラメータ
    */
   public void addRecipientCC(MailAddress addr, Map extParam)
   {
       if (addr != null)
       {
            this.addressCC.add(addr);
            extParamsForCc.add(extParam);
       }
   }
   
   /**
    * ＢＣＣアドレスを追加する
    * @param addr MailAddress メールアドレスと文字集合。
    * @param extParam Map DSN拡張パラメータ
    */
   public void addRecipientBcc(MailAddress addr, Map extParam)
   {
       if (addr != null)
       {
           this.addressBCC.add(addr);
           extParamsForBcc.add(extParam);
       }
   }
   
   /**
    * 再び返信するアドレスを設定する。
    * @param addr MailAddress 受信者メールアドレスと文字集合。
    */
   public void addReplyTo(MailAddress addr)
   {
       if (addr != null)
       {
           this.addressReplyTo.add(addr);
       }
   }
   
   /**
    * タイトルを設定する。
    * @param subject MailString タイトルのテキスト部分。
    */
   public void setSubject(MailString subject)
   {
       // A null subject is ignored, so any subject already set is kept.
       if (subject != null)
       {
           this.subject = subject;
       }
   }
   
   /**
    * 認証対象セットする
    * @param authGet SMTPAuthMode
    */
   public void setAuthenticationMode(SMTPAuthMode authGet)
   {
       // Null is ignored so authMode keeps its previous value.
       if (authGet == null)
         return;
       
       this.authMode = authGet;
   }
   
   /**
    * SMTPサーバとのSTARTTLSでの暗号化通信の指定
    * @param startTLS String SMTPサーバとSTARTTLSで暗号化通信するかどうかを指定
    */
   public void setStartTLS(String startTLS)
   {
       this.useTLS = startTLS;
   }

   /**
    * 付加情報を設定する。
    * @param name String 付加情報のキー
    * @param value MailString 付加情報。
    */
   public void setHeader(String name, MailString value)
   {
       // Hashtable rejects null keys and values, so a null name or value throws
       // NullPointerException here.
       headers.put(name, value);
   }
   
   /**
    * return-pathを設定する
    * @param reversePath return-pathアドレス
    * @param reversePathRcptExtParams MAIL FROMの拡張パラメータ
    */
   public void setReturnPath(MailAddress reversePath, Map reversePathRcptExtParams)
   {
        this.reversePath = reversePath;
        // This replaces the initial empty map and may set it to null; the map is used only when
        // DSN is supported.
        this.fromExtParams = reversePathRcptExtParams;
   }
   
   /**
    * 接続器_Writerをつくる
    * @throws EmailException
    * @return Writer
    */
   protected Writer createWriter() throws EmailException
   {
        Writer result = null;
        // A new client is made on each call, replacing any earlier one, so disconnect always acts
        // on the latest connection.
        client = new CustomSMTPClient(useTLS);
        // 接続
        try
        {
            client.connect(hostName, port);
        }
        catch (IOException ioe)
        {
            SystemLog.writeError(jobId, "", this.className, "createWriter", 54020004, "Can't connect mail server! " + ioe.getMessage() + " reply code " + client.getReplyCode() + " replyString " + client.getReplyString());
            this.disconnect();
            throw new EmailException("Can't connect mail server! " + ioe.getMessage(), 54020004);
        }
        
        // SMTPオーセンティケーション
        boolean sendExt = false;
        // Guards against a null authMode so doAuth and the log message below always get an object.
        if (authMode == null)
        {
            authMode = new SMTPAuthMode();
        }
        // Authentication runs right after connect and before any EHLO issued here; a failed login
        // closes the connection before throwing.
        if (!client.doAuth(this.authMode, jobId))
        {
            this.disconnect();
            
            SystemLog.writeError(jobId, "", this.className, "createWriter", 54020005, "Fail to login to mail server(" + authMode.getServer() + "). username is " + authMode.getUserName()
                                 + (authMode.isPopBeforeSMTP() ? ", replyString " + client.getReplyMsg() : ", reply code " + client.getReplyCode()) + ", reply String " + client.getReplyMsg());
            throw new EmailException("Fail to login to mail server.", 54020005);
        }
        try
        {
            // With POP before SMTP the client is greeted with EHLO here unless useTLS is exactly
            // "tls", so DSN support can be checked afterwards.
            if (authMode.isPopBeforeSMTP() && !"tls".equals(this.useTLS))
            {
                // POP before SMTPの場合はEHLOコマンドを発行する（STARTTLS使用時を除く）
                client.ehlo(client.getLocalHost());
            }
            // sendExt picks between the DSN and plain forms of MAIL FROM and RCPT TO in sendAddr.
            sendExt = client.isServerSupportExt("DSN");
        }
        catch (IOException e)
        {
            // An I/O error while probing extensions is only logged; sendExt stays false and the
            // mail goes out without DSN parameters.
            SystemLog.writeError(jobId, "", this.className, "createWriter", 0, e.getMessage());
            // メッセージ送信は継続する
        }
        
        // メール送信アドレスを設定する
        try
        {
            // Any exception while sending addresses, including EmailException from a rejected
            // command, is reported with code 54020010 after disconnecting.
            sendAddr(sendExt);
        }
        catch (Exception e)
        {
            this.disconnect();
            SystemLog.writeError(jobId, "", this.className, "createWriter", 54020010, "Error when send \"Mail From\" or \"RCPT TO\" command" + e.toString());
            throw new EmailException(e.getMessage(), 54020010);
        }
        
        // データ送信を開始する
        try
        {
            result = client.sendMessageData();
        }
        catch (IOException e)
        {
            SystemLog.writeError(jobId, "", this.className, "createWriter", 54020010, "Error when begin to send data to server. " + e.toString() + " reply code " + this.client.getReplyCode() + " replyString " + this.client.getReplyString());
            this.disconnect();
            throw new EmailException("Error when begin to send data to server. " + e.toString(), 54020010);
        }
        // A null Writer means the server did not accept the start of message data, which is
        // treated as a failure like an exception.
        if (result == null)
        {
            this.disconnect();
            SystemLog.writeError(jobId, "", this.className, "createWriter", 54020002, "Can't send data to server. ");
            throw new EmailException("Can't send data to server. ", 54020002);
        }
        
        return result;
   }
   
   /**
    * 接続器_Write（メールデータ送信）を閉じる
    * @param out 接続器
    */
   protected void finishWriting(Writer out) throws EmailException
   {
        // 書き込み器をクローズする
        if (out != null)
        {
            try
            {
                // Closing the Writer ends the message data; the server's verdict is read
                // afterwards by completePendingCommand.
                out.close();
                out = null;
            }
            catch (IOException ioe)
            {
                SystemLog.writeError(jobId, "", this.className, "finishWriting", 54020002, "Fail to close writer!" + ioe.getMessage() + " reply code " + this.client.getReplyCode() + " replyString " + this.client.getReplyString());
                throw new EmailException("Fail to complete sending mail!" + ioe.getMessage(), 54020002);
            }
        }
        boolean completed = false;
        // General failure code, replaced below only when the server replies 552.
        int errorCode = 54020002;
        
        // セッションをクローズする
        try
        {
            // Returns false when the final reply is not a success; an IOException is reported with
            // the general code.
            completed = client.completePendingCommand();
        }
        catch (IOException e)
        {
            SystemLog.writeError(jobId, "", this.className, "finishWriting", 54020002, "Fail to complete data command!]" + e.getMessage() + " reply code " + this.client.getReplyCode() + " replyString " + this.client.getReplyString());
            throw new EmailException("Fail to complete data command!" + e.getMessage(), 54020002);
        }
        // 終了コードが552の場合は、メール送信できなかった場合
        if (!completed)
        {
            // Example: a final reply of 552 gives code 54020017, any other failing reply keeps
            // 54020002.
            if (client.getReplyCode() == 552)
            {
                errorCode = 54020017;
            }
            SystemLog.writeError(jobId, "", this.className, "finishWriting", errorCode, "Sending complete command failed! reply code " + this.client.getReplyCode()  + " replyString " + this.client.getReplyString());
            throw new EmailException("Sending complete command failed!", errorCode);
        }
   }
   
   /**
    * 接続を切る
    */
   protected void disconnect()
   {
       if (client != null)
       {
        try
        {
            // Only an open connection is closed, so calling this after a failed connect or twice
            // does no harm; an I/O error here is logged and swallowed.
            if (client.isConnected())
                client.disconnect();
        }
        catch (IOException e)
        {
            SystemLog.writeError(jobId, "", this.className, "discoonect", 0, "disconnect failed! reply code " + client.getReplyCode() + " replyString " + client.getReplyString());
        }
       }
   }
   
   /**
    * 発信元と受信者のアドレスをサーバに送る
    * @param async boolean DSN拡張パラメータを使う場合はtrue
    * @throws IOException
    * @throws EmailException
    */
   private void sendAddr(boolean async) throws EmailException, IOException
   {
       // FROMを設定する
       mailFrom(async);
       MailAddress to;
       Map extParams;
       // Recipients are sent in the order TO, then CC, then BCC, each with the parameter map at
       // the same index.
       for (int i = 0; i < addressTO.size(); i++)
       {
            to = (MailAddress)addressTO.get(i);
            extParams = (Map)extParamsForTo.get(i);
            rcptTo(to.getAddress(), extParams, async);
       }
       for (int i = 0; i < addressCC.size(); i++)
       {
            to = (MailAddress)addressCC.get(i);
            extParams = (Map)extParamsForCc.get(i);
            rcptTo(to.getAddress(), extParams, async);
       }
       for (int i = 0; i < addressBCC.size(); i++)
       {
            to = (MailAddress)addressBCC.get(i);
            extParams = (Map)extParamsForBcc.get(i);
            rcptTo(to.getAddress(), extParams, async);
       }
   }
   
   /**
    * Mail From:を送信する。
    * @param async boolean DSN拡張パラメータを使う場合はtrue
    * @return 設定可能な場合はtrue
    * @throws EmailException
    * @throws IOException
    */
   private boolean mailFrom(boolean async) throws IOException, EmailException
   {
       boolean result = false;
       // async is true when the server advertised DSN, so the parameter-taking setSender is used.
       if (async)
       {
            if (null != reversePath)
            {
                result = client.setSender(reversePath.getAddress(), this.fromExtParams);
            }
            // Falls back to from when there is no reverse path or the server rejected it; for
            // example, a refused return path leads to a second MAIL FROM with the from address, so
            // from must be set whenever reversePath may fail.
            if (!result)
            {
                result = client.setSender(from.getAddress(), this.fromExtParams);
            }
       }
       else
       {
            if (null != reversePath)
            {
                result = client.setSender(reversePath.getAddress());
            }
            if (!result)
            {
                result = client.setSender(from.getAddress());
            }
       }
       // Both attempts failing ends the session setup with code 54020002 and the server's reply in
       // the message.
       if (!result)
       {
            // 異常終了の場合
            throw new EmailException("Error occcur while sending\"Mail From:\" command to server. Reply code " + this.client.getReplyCode() + " replyString " + this.client.getReplyString(), 54020002);
       }
       return result;
   }
   
   
   /**
    * RCPT TO:を送信する。
    * @param address String
    * @param extParams Map DSN拡張パラメータ
    * @param async boolean DSN拡張パラメータを使う場合はtrue
    * @return 設定可能な場合はtrue
    * @throws EmailException
    * @throws IOException
    */
   private boolean rcptTo(String address, Map extParams, boolean async) throws EmailException, IOException
   {
       boolean result = false;
       // extParams may be null, either from addRecipientTO without parameters or from the caller.
       if (async)
       {
           result = client.addRecipient(address, extParams);
       }
       else
       {
           result = client.addRecipient(address);
       }
       // A refused recipient throws, so one bad address stops the whole send rather than being
       // skipped.
       if (!result)
       {
            throw new EmailException("Error occur while sending\"RCPT To:\" command to server. Reply code " + this.client.getReplyCode() + " replyString " + this.client.getReplyString(), 54020002);
       }
       return result;
   }
   
   /**
    * ジョブIDを設定する
    * @param jobId String
    */
   public void setJobId(String jobId)
   {
    // The job ID is attached to every log entry and passed to doAuth.
    this.jobId = jobId;
   }
   
   /**
     * カウンターを得る
     * @return int カウンター
     */
    public int getCount()
    {
        // The counter is only stored and returned here; nothing in this class changes it.
        return count;
    }

    /**
     * カウンター値を設定する
     * @param count int カウンター
     */
    public void setCount(int count)
    {
        this.count = count;
    }
}
