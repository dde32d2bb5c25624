package jp.co.velralio.xgp.sdip.util.smtp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailAddress;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailString;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeBodyPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MultiPart;
import jp.co.velralio.xgp.sdip.util.smtp.util.EmailConstant;
import jp.co.velralio.xgp.sdip.util.smtp.util.SdkUtil;
import jp.co.velralio.xgp.sdip.util.smtp.util.ValidationUtil;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.CharEncoding;
import org.apache.commons.lang.StringUtils;

/**
 * このクラスはメールメッセージを表現します。開発者はこのクラスのオブジェクトのメソッドを呼び出すことによって、メールを設定できます。またこのクラスはメールカウントの取得を提供します。<br>
 * 開発者は最終的に作ったオブジェクトの <code>send</code>
 * メソッドを呼び出す必要があります。これで実際のメールが送信されることができます。<br>
 */
public class Email {
    /**
     * メールメッセージを表すオブジェクトです。
     */
    private MailMessage msg;

    /**
     * メールメッセージのファクトリです。
     */
    private MailMessageFactory msgFactory;

    /**
     * メールの本文のリストです。
     */
    private List allTextBody = new ArrayList();

    /**
     * 添付ファイルを表すオブジェクトです。
     */
    private MultiPart attachs;

    /**
     * 認証方式です。
     */
    private SMTPAuthMode authMode;

    /**
     * charset です。
     */
    private String charset = "UTF-8";

    /**
     * jobId です。
     */
    private String jobId;

    /**
     * 送信後のカウントです。
     */
    private int count;

    /**
     * このクラスは本文の情報を保存するクラスです。
     */
    private static class TextBody {
        private String format;
        private MailString textContent;

        /**
         * Argument order differs from the field order: content first, then format.
         */
        TextBody(MailString textContent, String format) {
            this.format = format;
            this.textContent = textContent;
        }
    }

    /**
     * globelconfigに設定した「エンコーチャイプ」属性名です。
     */
    private String encodingAttribute = "common.mailEncodingType";

    /**
     * globelconfigに設定したコンポーサ名です。
     */
    private static final String GC_COMPONENT_NAME = "GlobalConfiguration";

    /**
     * この <code>Mail</code> オブジェクトのコンストラクタです。<br>
     * @param smtpHost smtpHost is String type.
     * @param smtpPort smtpPort is int type.
     * @param charset charset is String type.
     * エンコーチャイプ、デフォルトはutf-8です。
     */
    public Email(String smtpHost, int smtpPort, String charset) {
        // Uses the shared factory, so the message is sent as a single MIME message with no size
        // splitting.
        this.initialize(MimeMessageFactory.getInstance(), smtpHost, smtpPort,
                charset);
    }

    /**
     * @param smtpHost smtpHost is String type.
     * @param smtpPort smtpPort is int type.
     * @param messageSize messageSize is int type.
     * @param charset charset is String type.
     * エンコーチャイプ、デフォルトはutf-8です。
     */
    public Email(String smtpHost, int smtpPort, int messageSize, String charset) {
        // messageSize goes to the partial factory, which passes it to every multipart it creates
        // as the split limit.
        this.initialize(new MimePartialMessageFactory(messageSize), smtpHost,
                smtpPort, charset);
    }

    /**
     * SMTP認証を設定します。
     * @param mode mode is SMTPAuthMode type.
     */
    public void setAuthenticationMode(SMTPAuthMode mode) {
        this.authMode = mode;
    }

    /**
     * メールの発信者を設定します。
     * @param from from is String type.
     */
    public void setFrom(String from) {
        // Blank sender is rejected outright, while blank recipients are silently ignored.
        if (StringUtils.isBlank(from)) {
            throw new IllegalArgumentException(
                    "Sender address can not be empty!");
        }
        this.msg.setFrom(new MailAddress(from));
    }

    /**
     * メールのReturn-Pathヘッダーを設定します。
     * @param from from is String type.
     * @param envidHeader is Map type.
     */
    public void setReturnPath(String from, Map envidHeader) {
        this.msg.setReturnPath(new MailAddress(from), envidHeader);
    }

    /**
     * 受信者の「TO」の情報を設定します。
     * @param to to is String type.
     * @throws EmailException.
     */
    public void addTo(String to) throws EmailException {
        addTo(to, true);
    }

    /**
     * 受信者の「TO」の情報を設定します。
     * @param to to is String type.
     * @param checkValidity true: アドレスの書式を検査します。
     * @throws EmailException.
     */
    public void addTo(String to, boolean checkValidity) throws EmailException {
        // Blank addresses are skipped without error; non-blank ones must pass validation or an
        // EmailException with code 54020006 is thrown.
        if (StringUtils.isBlank(to)) {
            return;
        } else if (checkValidity) {
            checkEmailAddress(to);
        }

        // Each recipient gets its own DSN NOTIFY=FAILURE parameter map, so a delivery-status
        // notice is requested only on failure.
        Map notifyHeader = new HashMap(SdkUtil.getInitSize(1));
        notifyHeader.put("NOTIFY", "FAILURE");

        this.msg.addRecipientTO(new MailAddress(to), notifyHeader);
    }

    /**
     * 受信者の「CC」の情報を設定します。
     * @param cc cc is String type.
     * @throws EmailException.
     */
    public void addCc(String cc) throws EmailException {
        addCc(cc, true);
    }

    /**
     * 受信者の「CC」の情報を設定します。
     * @param cc cc is String type.
     * @param checkValidity true: アドレスの書式を検査します。
     * @throws EmailException.
     */
    public void addCc(String cc, boolean checkValidity) throws EmailException {
        if (StringUtils.isBlank(cc)) {
            return;
        } else if (checkValidity) {
            checkEmailAddress(cc);
        }

        Map notifyHeader = new HashMap(SdkUtil.getInitSize(1));
        notifyHeader.put("NOTIFY", "FAILURE");

        this.msg.addRecipientCC(new MailAddress(cc), notifyHeader);
    }

    /**
     * 受信者の「BCC」の情報を設定します。
     * @param bcc bcc is String type.
     * @throws EmailException.
     */
    public void addBcc(String bcc) throws EmailException {
        addBcc(bcc, true);
    }

    /**
     * 受信者の「BCC」の情報を設定します。
     * @param bcc bcc is String type.
     * @param checkValidity true: アドレスの書式を検査します。
     * @throws EmailException.
     */
    public void addBcc(String bcc, boolean checkValidity) throws EmailException {
        if (StringUtils.isBlank(bcc)) {
            return;
        } else if (checkValidity) {
            checkEmailAddress(bcc);
        }

        Map notifyHeader = new HashMap(SdkUtil.getInitSize(1));
        notifyHeader.put("NOTIFY", "FAILURE");

        // addBcc to one bcc
        this.msg.addRecipientBcc(new MailAddress(bcc), notifyHeader);
    }

    /**
     * 「返信先」の情報を設定します。
     * @param replyTo replyTo is String type.
     * @throws EmailException.
     */
    public void addReplyTo(String replyTo) throws EmailException {
        addReplyTo(replyTo, true);
    }

    /**
     * 「返信先」の情報を設定します。
     * @param replyTo replyTo is String type.
     * @param checkValidity true: アドレスの書式を検査します。
     * @throws EmailException.
     */
    public void addReplyTo(String replyTo, boolean checkValidity) throws EmailException {
        if (StringUtils.isBlank(replyTo)) {
            return;
        } else if (checkValidity) {
            checkEmailAddress(replyTo);
        }

        this.msg.addReplyTo(new MailAddress(replyTo));
    }

    /**
     * 受信通知を設定します。
     * @param smtp smtp is String type.
     */
    public void setDispNotifTo(String smtp) {
        setDispNotifTo(smtp, true);
    }

    /**
     * 受信通知を設定します。
     * @param smtp smtp is String type.
     * @param checkValidity true: アドレスの書式を検査します（不正なアドレスは無視します）。
     */
    public void setDispNotifTo(String smtp, boolean checkValidity) {
        // An invalid address is ignored rather than reported, unlike the recipient setters.
        if (checkValidity ? ValidationUtil.isEmail(smtp) : StringUtils.isNotBlank(smtp)) {
            // CNT: Disposition-Notification-To
            this.msg.setHeader("Disposition-Notification-To", new MailString(
                    smtp, ""));
        }
    }

    /**
     * 優先度を設定します。
     * 優先度が高い場合「1」
     * 優先度が普通の場合「3」
     * 優先度が低い場合「5」
     * @param priority priority is String type.
     */
    public void setPriority(String priority) {
        // Values outside EmailConstant.PRIORITY_ALL leave all headers untouched; this check also
        // keeps parseInt below from failing.
        if (!ArrayUtils.contains(EmailConstant.PRIORITY_ALL, priority)) {
            return;
        }

        // CNT: X-Priority
        this.msg.setHeader("X-Priority", new MailString(priority, ""));

        // Importance mirrors X-Priority: 1 or 2 gives high, 3 normal, 4 or 5 low.
        int p = Integer.parseInt(priority);
        String importance = "normal";
        if (p > 3) {
            importance = "low";
        } else if (p < 3) {
            importance = "high";
        }

        // CNT: Importance
        this.msg.setHeader("Importance", new MailString(importance, ""));
    }

    /**
     * 件名を設定します。
     * @param subject subject is String type.
     */
    public void setSubject(String subject) {
        // The global configuration value overrides the charset given to the constructor; the
        // charset is only the fallback.
        String encodingTypeAttr = getEncodingType();
        // CNT: Subject
        this.msg.setSubject(new MailString(subject, encodingTypeAttr));
    }

    /**
     * メッセージの添付ファイルを設定します。
     * @param file file is String type.
     */
    public void addAttach(String file) {
        // Blank or unreadable paths are dropped silently.
        if (!checkFile(file)) {
            return;
        }

        // The multipart is created lazily, so its presence later tells send() that attachments
        // exist.
        if (null == attachs) {
            this.attachs = this.msgFactory.createMultiPart();
            this.attachs.setJobId(this.jobId);
        }

        MimeBodyPart attachPart = this.msgFactory.createMimeBodyPart();
        attachPart.setJobId(this.jobId);
        attachPart.attachFile(file);
        attachs.addBodyPart(attachPart);
    }

    /**
     * メッセージの添付ファイルを新しい名前で設定します。
     * @param filePath filePath is String type.
     * @param newName newName is String type.
     * @param point point is int type.
     */
    public void addAttachAndRenameTo(String filePath, String newName,
            int point){
        if (null == newName) {
            addAttach(filePath);
            return;
        }
        int FOUR = 4;
        String point4 = "";

        // point4 is computed as a four-digit zero-padded string (7 gives "0007"), but the attached
        // name is built from newName alone.
        if( point > 0 ){
            String pointStr = String.valueOf(point);
            if( pointStr.length() < FOUR ){
                point4 = "0000" + pointStr;
                point4 = point4.substring(point4.length()-FOUR);
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(newName);
        if (null == attachs) {
            this.attachs = this.msgFactory.createMultiPart();
            this.attachs.setJobId(this.jobId);
        }
        MimeBodyPart attachPart = this.msgFactory.createMimeBodyPart();
        attachPart.setJobId(this.jobId);
        attachPart.attachFile(filePath, buffer.toString());
        attachs.addBodyPart(attachPart);
    }

    /**
     * メッセージの本文を追加します。
     * @param txt txt is String type.
     * @param format format is String type.
     */
    public void addTextBody(String txt, String format) {
        // Plain text, or a null format, is merged into one plain part; every other format becomes
        // its own part.
        if (format == null || "text/plain".equals(format)) {
            appendText(txt);
        } else {
            allTextBody.add(new TextBody(new MailString(txt), format));
        }
    }

    /**
     * メールの本文を設定します。
     * @param txt txt is String type.
     */
    private void appendText(String txt) {
        // no content
        if (txt == null) {
            return;
        }

        // Plain text is merged only when the first part is plain; otherwise a new plain part is
        // appended.
        if (allTextBody.size() == 0) {
            allTextBody.add(new TextBody(new MailString(txt), "text/plain"));
        } else {
            TextBody body = (TextBody) allTextBody.get(0);
            if (!"text/plain".equals(body.format)) {
                allTextBody.add(new TextBody(new MailString(txt), "text/plain"));
            } else {
                // Merged texts are separated by a blank line: "a" then "b" gives "a\r\n\r\nb".
                String content = body.textContent.getValue() + "\r\n\r\n" + txt;

                body.textContent = new MailString(content);
            }
        }
    }

    /**
     * Set the TLS
     * 
     * @param start_tls
     *            is the Start TLS.
     */
    public void setTLS(String start_tls) {
        this.msg.setStartTLS(start_tls);
    }

    /**
     * メールを送信します。
     * @throws EmailException.
     */
    public void send() throws EmailException {
        getMailMessage().send();
        // count is only meaningful after a successful send; it stays 0 if send throws.
        this.count = msg.getCount();
    }

    /**
     * Puts the texts and attachments into the message and returns it ready to send (S/MIME
     * subclasses send it after their manipulators).
     * @return the message
     */
    protected MailMessage getMailMessage() {
        // set content
        int textCount = allTextBody.size();
        // One text part without attachments is sent as a single-part body; several text parts need
        // a multipart even with no files.
        if (attachs == null) {
            if (textCount == 1) {
                MimeBodyPart textPart = this.msgFactory.createMimeBodyPart();
                textPart.setJobId(this.jobId);
                TextBody body = (TextBody) allTextBody.get(0);
                textPart.setText(body.textContent, body.format);
                this.msg.setContent(textPart);
            } else if (textCount > 1) {
                this.attachs = this.msgFactory.createMultiPart();
                this.attachs.setJobId(this.jobId);
            }
        }

        if (attachs != null) {
            // Iterating backwards while inserting at index 0 keeps the text parts in their added
            // order ahead of the attachments.
            for (int i = textCount - 1; i >= 0; i--) {
                MimeBodyPart textPart = this.msgFactory.createMimeBodyPart();
                textPart.setJobId(this.jobId);
                TextBody body = (TextBody) allTextBody.get(i);
                textPart.setText(body.textContent, body.format);
                attachs.addBodyPart(textPart, 0);
            }
            this.msg.setContent(attachs);
        }

        // Auth mode and job id are copied at send time, so setters called before send() take
        // effect.
        this.msg.setAuthenticationMode(this.authMode);
        this.msg.setJobId(this.jobId);
        return this.msg;
    }

    /**
     * private方法の初期化は、メールのメッセージの初期化をします。
     * @param msgFactory msgFactory is MailMessageFactory type.
     * @param smtpHost smtpHost is String type.
     * @param smtpPort smtpPort is int type.
     * @param charset charset is String type.
     */
    private void initialize(MailMessageFactory msgFactory, String smtpHost,
            int smtpPort, String charset) {
        // A null charset keeps the UTF-8 default; an unknown name fails fast.
        if (null != charset) {
            if (!CharEncoding.isSupported(charset)) {
                throw new IllegalArgumentException("Unsupported chaset:"
                        + charset);
            }
            this.charset = charset;
        }

        if (StringUtils.isBlank(smtpHost)) {
            throw new IllegalArgumentException("Invaild hostname: " + smtpHost);
        }

        // Valid TCP port range; 0 and negative values are rejected.
        if (smtpPort < 1 || smtpPort > 65535) {
            throw new IllegalArgumentException("Port number '" + smtpPort
                    + "' not in range: 1-65535");
        }

        this.msgFactory = msgFactory;
        msg = this.msgFactory.createMailMessage(smtpHost, smtpPort);
        // jobId is still null here unless set later; send() copies it again.
        msg.setJobId(this.jobId);
    }

    /**
     * メールアドレスをチェックします。
     * @param email email is String type.
     * @throws EmailException.
     */
    private void checkEmailAddress(String email) throws EmailException {
        if (!ValidationUtil.isEmail(email)) {
            throw new EmailException("Invalid email address: " + email,
                    54020006);
        }
    }

    /**
     * 添付file 名をチェックします。
     * @param file file is String type.
     */
    private boolean checkFile(String file) {
        if (StringUtils.isBlank(file) || !ValidationUtil.isReadableFile(file)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * jobIdを取得します。
     * @return jobId.
     */
    public String getJobId(){
        return jobId;
    }

    /**
     * jobIdを設定します。
     * @param jobId jobId is String type.
     */
    public void setJobId(String jobId){
        this.jobId = jobId;
    }

    /**
     * 送信後のカウントを返します。
     * @return count.
     */
    public int getCount(){
        return count;
    }

    /**
     * テキストのエンコーチン.
     * が設定していない場合、charset は既定値を使用します。
     * @return エンコーチン.
     */
    private String getEncodingType() {
        GlobalConfiguration gc = Email.getGlobalConfigInstance();
        return gc.getString(this.encodingAttribute, this.charset);
    }
    
    /**
     * The method is to obtain a GlobalConfiguration instance. 
     * @return GlobalConfiguration instance.
     */
    static GlobalConfiguration getGlobalConfigInstance() {
        // Looked up on each call, so no configuration instance is cached.
        return (GlobalConfiguration) InstanceProvider
                .getInstance(GC_COMPONENT_NAME);
    }
}
