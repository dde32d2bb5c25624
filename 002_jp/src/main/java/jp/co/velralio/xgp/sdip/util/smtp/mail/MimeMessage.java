/*
 * Assembles a whole message from a text part and optional MultiPart content, writes it as
 * top-level headers, a blank line and the body, and sends it through the inherited SMTP client.
 * send opens the writer with createWriter, then calls writeTo and finishWriting, and disconnects
 * in a finally block, so it does so even after a failure. writeTo first merges the text into the
 * content through processMailContent. It then lifts the body's Content-Type, or all header fields
 * of a single part, into the message header, so they appear once, above the separator.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

import org.apache.commons.net.smtp.SMTP;

public class MimeMessage extends MailMessage {

    private DataHandler dh; //本文＋添付ファイルのデータを含んだオブジェクト

    private MimeBodyPart text;

    private String className = "MimeMessage.java";

    /**
     * コンストラクタ
     */
    public MimeMessage() {
        super();
    }

    /**
     * コンストラクタ
     *
     * @param hostName SMTPサーバ
     * @param port ポート
     */
    public MimeMessage(String hostName, int port) {
        this(hostName, port, null);
    }

    /**
     * コンストラクタ
     *
     * @param hostName SMTPサーバ
     * @param port ポート
     * @param type 認証タイプ
     */
    public MimeMessage(String hostName, int port, SMTPAuthMode type) {
        super();
        // A null host or a port of zero or less leaves the values set by the superclass
        // constructor in place.
        if (hostName != null) {
            this.hostName = hostName;
        }
        if (port > 0) {
            this.port = port;
        }
        super.setAuthenticationMode(type);
    }

    /**
     * メールを送信する。
     *
     * @exception EmailException SMTPサーバとの通信エラー時に発生。<br>
     */
    public void send() throws EmailException {
        Writer writer = null;

        try {
            writer = createWriter();

            writeTo(writer);
            finishWriting(writer);
        } finally {
            // Disconnecting in finally releases the connection whether writing succeeded or threw.
            disconnect();
        }
    }

    /**
     * コンテンツを設定する。
     *
     * @param aMultiPart コンテンツとしてセットするマルチパートデータ。
     */
    public void setContent(DataHandler aMultiPart) {
        // Stored as is; the text part is merged into it only when writeTo runs.
        dh = aMultiPart;
    }

    /**
     * 本文を設定する。
     *
     * @param text MailString型の本文
     */
    public void setText(MailString text) {
        // The text is wrapped in its own body part so it can either stand alone as the content or
        // be inserted as the first part of a MultiPart.
        MimeBodyPart mailText = new MimeBodyPart();

        mailText.setText(text);
        this.text = mailText;
    }

    /**
     * <PRE> このMessageオブジェクトの全データをwriterに出力する。<br>
     * このメソッドが呼ばれた時点のヘッダ＋コンテンツ情報が出力される。<br>
     * </PRE>
     *
     * @param writer 出力先writer
     *
     * @exception EmailException データの出力に失敗した場合に発生。<br>
     */
    public void writeTo(Writer writer) throws EmailException {

        // Must run before the headers are built, since it may turn the text part into dh, whose
        // header fields are lifted below.
        processMailContent();

        try {

            // ヘッダを供給
            MIMEHeader headers = getHeaders();

            // contenttypeのコピー 
            if (dh instanceof MimeMultiPart) {
                // For multipart content only the Content-Type, with its boundary, is copied; the
                // parts keep their own headers.
                headers.addHeaderField("Content-Type", dh.getContentType());
            } else if (dh instanceof MimeBodyPart) {
                // A single part's fields move into the message header and are then cleared in the
                // part. MimeBodyPart.writeTo writes its own header before its body and would
                // otherwise repeat them.
                headers.addHeaderFields(((MimeBodyPart) dh).getHeaderFields());
                //移譲済みなので、初期化しておく
                ((MimeBodyPart) dh).removeAllHeaderFields();
            }
            // ヘッダを出力
            writer.write(headers.toString());

            //                  header/bodyセパレータ
            writer.write("\r\n");
            // With neither text nor content set, only the header and the separator are written.
            if (null != dh) {
                dh.writeTo(writer);
            }
        } catch (EmailException e) {
            // The client's current SMTP reply code and reply text are logged with the error before
            // it is rethrown under code 54020002.
            SystemLog.writeError(jobId, "", this.className, "writeTo",
                    54020002, new StringBuffer().append("Write data error: ").append(e.getMessage()).append(" reply code ").append(
                    ((SMTP) client).getReplyCode()).append(" replyString ").append(((SMTP) client).getReplyString()).toString());
            throw new EmailException(e.getMessage(), 54020002);
        } catch (IOException e) {
            SystemLog.writeError(jobId, "", this.className, "writeTo",
                    54020002, new StringBuffer().append("Write data error: ").append(e.getMessage()).append(" reply code ").append(
                    ((SMTP) client).getReplyCode()).append(" replyString ").append(((SMTP) client).getReplyString()).toString());
            throw new EmailException(e.getMessage(), 54020002);
        }

    }

    // コンテントタイプを取得
    public String getContentType() {
        // dh must already be set, by setContent or by an earlier writeTo, or this throws
        // NullPointerException.
        return dh.getContentType();
    }

    //ヘッダー出力
    protected MIMEHeader getHeaders() throws EmailException {
        MIMEHeader header = new MIMEHeader();

        try {

            // An UnsupportedEncodingException from any of these calls is logged and rethrown as
            // EmailException.
            header.setFrom(from.encode());
            header.setSubject(subject);
            header.addToList(addressTO);
            header.addCcList(addressCC);
            header.addBccList(addressBCC);
            header.addReplyToList(addressReplyTo);

            // Mime-Version設定
            header.addHeaderField("Mime-Version", "1.0");

            // カスタムヘッダー設定(ユーザーが指定したもの)
            header.addHeaderFields(headers);

            return header;

        } catch (UnsupportedEncodingException e) {
            SystemLog.writeError(jobId, "", this.className, "getHeaders",
                    54020002, new StringBuffer().append("encoding error : ").append(e.toString()).toString());
            throw new EmailException(new StringBuffer().append("Encoding error: ").append(e.toString()).toString(), 54020002);
        }
    }

    protected void processMailContent() {

        // With no content set, the text part alone becomes the body. With a MultiPart, the text is
        // inserted at index 0 so it comes before the attachments. For any other content, the text
        // is not used.
        if (null == dh) {
            dh = text;
        } else if (null != text && dh instanceof MultiPart) {
            //message の content が 複数 partの場合,（添付あり)

            ((MultiPart) dh).addBodyPart(text, 0);

        }

    }

}
