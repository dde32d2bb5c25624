/*
 * Writes a multipart MIME body, with each part introduced by a boundary line and the list closed
 * by the boundary followed by two dashes. The boundary is generated per instance and embedded in
 * the content type, e.g. multipart/mixed;boundary="----=_part_0_...". MimeMessage copies that
 * content type into the message header.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

public class MimeMultiPart extends MultiPart {

    private String boundary;
    private String className = "MimeMultiPart.java";

    /**
     * コンストラクタ
     */
    public MimeMultiPart() {
        // The default subtype is mixed.
        this("mixed");
    }

    /**
     * コンストラクタ
     *
     * @param subType サブタイプ
     */
    public MimeMultiPart(String subType) {
        StringBuffer sb = new StringBuffer();
        this.boundary = MailUtil.UniqueValue.getUniqueBoundaryValue();

        sb.append("multipart").append('/').append(subType).append(';').append("boundary=\"").append(boundary).append("\"");

        this.contentType = sb.toString();
    }

    /**
     * サブタイプを設定する。
     *
     * @param subType サブタイプ
     */
    public void setSubType(String subType) {

        StringBuffer sb = new StringBuffer();
        // A new boundary is generated together with the new subtype, so the content type and the
        // delimiters written later agree; a content type read before this call no longer matches
        // the new boundary.
        this.boundary = MailUtil.UniqueValue.getUniqueBoundaryValue();

        sb.append("multipart").append('/').append(subType).append(';').append("boundary=\"").append(boundary).append("\"");

        this.contentType = sb.toString();
    }

    /**
     * マルチパート構造をwriterに出力する。 <PRE> このMultiPartオブジェクトに含まれるBodyPartのコンテンツ + バウンダリ文字列を writerに出力する。<br> </PRE>
     *
     * @param writer 出力先writer
     *
     * @exception EmailException MultiPartの出力に失敗した場合に発生。<br>
     *
     */
    public void writeTo(Writer writer) throws EmailException {
        try {
            Iterator iterator = parts.iterator();
            //Add BodyPart(contents)
            while (iterator.hasNext()) {
                DataHandler handler = (BodyPart) iterator.next();

                // The delimiter is CRLF, two dashes and the boundary, so it starts on a fresh line
                // even when the previous part's body did not end with CRLF.
                writer.write(new StringBuffer().append("\r\n--").append(boundary).append("\r\n").toString());

                handler.writeTo(writer);
            }
            // The closing delimiter adds two dashes after the boundary and has no trailing CRLF.
            writer.write(new StringBuffer().append("\r\n--").append(boundary).append("--").toString());
        } catch (IOException e) {
            SystemLog.writeError(jobId, "", this.className, "writeTo",
                    54020002, new StringBuffer().append("write Part error : ").append(e.toString()).toString());
            throw new EmailException(new StringBuffer().append("Write Part error:").append(e.toString()).toString(), 54020002);
        }
    }
}
