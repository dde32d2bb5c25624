/*
 * Collects mail header values and renders them as a CRLF-terminated header block for an SMTP
 * message. Single-valued headers such as subject, sender and date are replaced on each set.
 * Address headers grow through add calls that join entries with a folded line break. toString
 * assembles the block in a fixed order, with free-form headers first, and reflects the current
 * state whenever it is called.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * RFC821に準拠したヘッダクラスです。
 * 通常メール作成用の機能を持っています。
 * 
 */
public class SMTPHeader {
	private String date = null;
    private String subject = null;
    private String from = null;
    private StringBuffer to = null;
    private StringBuffer cc = null;
    private StringBuffer bcc = null;
    private StringBuffer replyTo = null;
    /**
     * Raw "Name: value\r\n" lines kept in call order; values are not folded, encoded or checked,
     * and repeating a name produces repeated lines.
     */
    private StringBuffer headerFields = new StringBuffer();
    
    /**
     * ヘッダを追加します。
     * @param headerName ヘッダ名
     * @param value ヘッダ値
     */
    public void addHeaderField(String headerName, String value) {
    	headerFields.append(headerName);
    	headerFields.append(": ");
    	headerFields.append(value);
    	headerFields.append("\r\n");
    }
    /**
     * ヘッダに日付項目を追加します。現在時刻となります。
     */
    public void addDate() {
    	// The English locale keeps day and month names in RFC 822 form whatever the JVM default
    	// is; Z renders the default time zone's offset, such as +0900.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        Calendar current = Calendar.getInstance();
        String currentDateTime = sdf.format(current.getTime());
        // A later call replaces the stored timestamp rather than adding a second Date line.
        this.date = currentDateTime;
    }
    /**
     * 件名ヘッダを設定します。
     * @param subject 件名
     */
    public void setSubject(String subject) {
    	this.subject = subject;
    }
    /**
     * From(送信元)ヘッダを設定します。引数はRFC822形式。
     * @param from 送信元
     */
    public void setFrom(String from) {
    	this.from = from;
    }
    /**
     * 宛先ヘッダを追加します。引数はRFC822形式。
     * @param to 宛先
     */
    public void addTo(String to) {
    	// The first address starts the buffer; each later one is preceded by a comma, CRLF and a
    	// space so the header folds onto a continuation line, e.g. addTo("a@x") then addTo("b@y")
    	// renders as "To: a@x,\r\n b@y\r\n".
    	if (this.to == null) {
    		this.to = new StringBuffer();
    	} else {
    		this.to.append(",\r\n ");
    	}
    	this.to.append(to);
    }
    /**
     * CCヘッダを追加します。引数はRFC822形式。
     * @param cc CC
     */
    public void addCc(String cc) {
    	if (this.cc == null) {
    		this.cc = new StringBuffer();
    	} else {
    		this.cc.append(",\r\n ");
    	}
    	this.cc.append(cc);
    }
    /**
     * BCCヘッダを追加します。引数はRFC822形式。
     * @param bcc BCC
     */
    public void addBcc(String bcc) {
    	if (this.bcc == null) {
    		this.bcc = new StringBuffer();
    	} else {
    		this.bcc.append(",\r\n ");
    	}
    	this.bcc.append(bcc);
    }
    /**
     * Reply-Toヘッダを追加します。引数はRFC822形式。
     * @param replyTo Reply-To
     */
    public void addReplyTo(String replyTo) {
    	if (this.replyTo == null) {
    		this.replyTo = new StringBuffer();
    	} else {
    		this.replyTo.append(",\r\n ");
    	}
    	this.replyTo.append(replyTo);
    }
    /**
     * ヘッダ文字列を取得します。<br>
     * 以下にヘッダ文字列の例を示します。<br>
     * <PRE>From: from@sender.example
     * To: to@recipient.example
     * Cc: cc@recipient.example,
     *  cc2@recipient.example,
     *  cc3@recipient.example
     * Reply-To: replyto1@sender.example,
     *  replyto2@sender.example
     * Subject: ********
     * Date: Tue, 16 Nov 2004 00:46:32 +0900</PRE>
     * @return ヘッダ文字列
     */
    public String toString() {
    	StringBuffer s = new StringBuffer();
    	// 追加ヘッダがあれば先頭に追記
    	if (headerFields.length() > 0) {
        	s.append(headerFields.toString());
    	}
    	// 送信元
    	if (from != null) {
    		s.append("From: ");
    		s.append(from);
    		s.append("\r\n");
    	}
    	// 宛先
    	if (to != null) {
    		s.append("To: ");
    		s.append(to.toString());
    		s.append("\r\n");
    	}
        // Cc
    	if (cc != null) {
    		s.append("Cc: ");
    		s.append(cc.toString());
    		s.append("\r\n");
    	}
        // Reply-To
    	if (replyTo != null) {
    		s.append("Reply-To: ");
    		s.append(replyTo.toString());
    		s.append("\r\n");
    	}
        // 件名
    	if (subject != null) {
    		s.append("Subject: ");
    		s.append(subject);
    		s.append("\r\n");
    	}
        // 日付
    	if (date != null) {
    		s.append("Date: ");
    		s.append(date);
    		s.append("\r\n");
    	}
        // 最後にヘッダ終端の空行を追加
    	s.append("\r\n");
    	
    	return s.toString();
    }
}
