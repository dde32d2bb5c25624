/*
 * Collects notifiable error logs for the administrator and mails them in batches. init stores the
 * configuration and spool file and passes the configuration to MailSenderBase. open checks the
 * send-error switch and the base SMTP settings, then starts an empty message list. send adds each
 * Message to that list and flushes once it reaches the configured spool size; close flushes what
 * is left, drops the list and calls the base close. A flush builds one body from every queued
 * message with MailBodyBuilder, hands it to PutJob for the admin addresses, and marks each message
 * done.
 */
package jp.co.velralio.xgp.sdip.log.appender.notification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.velralio.xgp.common.log.appender.notification.Configuration;
import jp.co.velralio.xgp.common.log.appender.notification.Message;
import jp.co.velralio.xgp.common.log.appender.notification.PutJob;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

/**
 * Error Log送信（SMTP）
 * 
 * 
 */
public class AdminSMTPSender extends MailSenderBase {
	/**
	 * Kept here as well as in the base class because the base field is private; it supplies the
	 * send-error switch, the spool size and the admin addresses.
	 */
	private Configuration configuration = null; // Configurationクラスオブジェクト
    private File spoolFile = null; // spoolFile
    /**
     * Queued messages; open creates the list and close sets it to null, so send works only between
     * those two calls.
     */
    private ArrayList messages = null; // Error Log格納用List

	/**
	 * 初期化
	 * 
	 * @param configuration
	 *            Configurationクラスオブジェクト
	 * @param spoolFile
	 *            スプール用ファイル
	 */
	public void init(Configuration configuration ,File spoolFile) {
	    super.init(configuration);
	    this.configuration = configuration;
        this.spoolFile = spoolFile;
	}

	/**
	 * 設定スインターフェースの引数に対応する処理を行う。
	 * 
	 * @param message
	 * @return 処理対象ならtrue
	 */
	public boolean isTargetMessage(Object message) {

		// Error Logのみ対象
		if (!prepareSmtpSession()) {
			return false;
		}

		// SdipJobLogInfo is tested before JobLogInfo because an SdipJobLogInfo is also a
		// JobLogInfo.
		if(message instanceof SystemLogInfo){
    		return super.isTargetSysLog((SystemLogInfo) message);
    	} else if(message instanceof SdipJobLogInfo) {
    		return super.isTargetSdipJobLog((SdipJobLogInfo) message);
    	} else if(message instanceof JobLogInfo) {
    		return super.isTargetJobLog((JobLogInfo) message);
    	}

		return false;
	}

	/**
	 * SMTPセッションの準備
	 * 
	 * @return 送信設定が有効ならtrue
	 */
	private boolean prepareSmtpSession() {
	    // Error Logの設定が無効の場合は何もしない
        if (null != configuration && 
                configuration.getBoolean("system-settings.administrator.send-error", false)) {
            return true;
        }
        return false;
	}

	/**
	 * オープン
	 * 
	 * @param sequenceNumber
	 * @return true
	 * @throws IOException
	 */
	public boolean open(int sequenceNumber) throws IOException {

		if (!prepareSmtpSession()) {
			return false;
		}

		// The base open needs an admin address and loadable SMTP settings; if it fails no list is
		// created and send must not be called.
		if (!super.open(sequenceNumber)) {
			return false;
		}

        // リストを初期化	
		messages = new ArrayList();

		return true;
	}

	/**
	 * クローズ
	 * 
	 * @param sequenceNumber
     * @throws IOException
	 */
	public void close(int sequenceNumber) throws IOException {

	    try {
            // Flush runs inside try so that, even if it throws, the list is released and the base
            // close still runs.
            flush(sequenceNumber);
        } finally {
            messages = null;
            super.close(sequenceNumber);
        }
	}

	/**
	 * 送信
	 * 
	 * @param sequenceNumber
	 * @param message
	 * @throws IOException
	 */
	public void send(int sequenceNumber, Message message) throws IOException {
        
        // リストに追加
	    messages.add(message);        

        // スプールサイズ以上になったらフラッシュ	    
	    if (messages.size() >= configuration.getMaxSpoolSize()) {
	        // If getMaxSpoolSize returns 100, the 100th queued message triggers one mail holding
	        // all 100.
	        flush(sequenceNumber);
	    }
	}

	/**
	 * フラッシュ
	 * 
	 * @param sequenceNumber
     * @throws IOException
	 */
	private void flush(int sequenceNumber) throws IOException {
	    
	    // With nothing queued no mail is built or put, so a close after an idle session sends
	    // nothing.
	    if (0 == messages.size()) {
	        return;
	    }
	    
	    try {
            MailBodyBuilder builder = new MailBodyBuilder(configuration);
	        for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
	            final Message msg = (Message) iter.next();
	            builder.appendLog(msg.getMessage(), msg.getErrorDetailLogList());
	        }
	        PutJob.put(spoolFile, configuration.getAdminMailAddress(),
                    builder.getBody(), this);
	        // Messages are marked done only after PutJob.put has returned, so a failed put leaves
	        // them unmarked.
	        for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
	            final Message msg = (Message) iter.next();
	            msg.done(sequenceNumber);		            
	        }
	    } catch(Exception e) {
	       // Any exception from building, putting or marking is rethrown as an IOException.
	       throw new IOException();
	    } finally {
	        // The list is cleared even when the flush fails, so those messages are not part of a
	        // later flush.
	        messages.clear();
	    }
	}
}
