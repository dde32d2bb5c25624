/*
 * Builds one MIME body part that holds plain text, an attached file or a MultiPart, and writes it
 * as its header followed by its body. Each setter (setText, attachFile, setContent) replaces the
 * whole PartHeader and swaps in the matching BodyWriter, so the last setter called decides both
 * the headers and how writeTo emits the body. writeTo writes header.toString() and then hands off
 * to the current BodyWriter. TextBodyWriter sends the text raw or as Base64, AttachmentBodyWriter
 * streams the file as Base64 lines, and DataHandlerWriter delegates to the held DataHandler.
 * Attachment file names are encoded with the charset read from GlobalConfiguration.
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

public class MimeBodyPart extends BodyPart {

    /**********インスタンス変数*************************************/
    /**
     * ヘッダ情報
     */
    protected PartHeader header;

    /**
     * Content(byte)
     */
    protected byte[] content;

    /**
     * attachFile
     */
    protected File attachFile;

    /**
     * MailText
     */

    protected MailString mailText;

    /**
     * DataHandler
     */
    protected DataHandler dh;

    /**
     * BodyWriter
     */
    protected BodyWriter bodyWriter;

    /**
     * Passed as the default value when getEncodingType reads the charset setting, so UTF-8 is the
     * charset asked for if no configured value is returned.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    private String className = "MimeBodyPart.java";
    /**
     * ジョブID
     */
    protected String jobId;

    /**
     * Configuration key read by getEncodingType for the charset used to encode attachment file
     * names in the headers.
     */
    private String encodingAttribute = "common.mailEncodingType";

    //GlobalConfigManager コンポーネント名
    private static final String GC_COMPONENT_NAME = "GlobalConfiguration";

    /**
     * コンストラクタ。
     */
    public MimeBodyPart() {
        // A new part starts as text/plain with an empty MailString and a TextBodyWriter, so
        // writeTo has a header and a body writer even before any setter is called.
        header = new PartHeader();
        header.addField("Content-Type", "text/plain");

        bodyWriter = new TextBodyWriter();
        mailText = new MailString("");
    }

    /**
     * Content-DispositionをAttachmentとして添付ファイルを設定する
     *
     * @param aFile 添付ファイル
     */
    public void attachFile(File aFile) {

        this.attachFile = aFile;
        // Switching the writer makes writeTo stream the file as Base64 instead of text; the header
        // is then rebuilt from the file's own name, so new File("/tmp/a.pdf") is shown as "a.pdf".
        bodyWriter = new AttachmentBodyWriter();
        //display name
        updateHeaders(attachFile.getName());

    }

    /**
     * Content-DispositionをAttachmentとして添付ファイルを設定する
     *
     * @param aFileName 添付ファイルパス
     */
    public void attachFile(String aFileName) {
        attachFile(new File(aFileName));
    }

    /**
     * Content-DispositionをAttachmentとして添付ファイルを設定する(キャッシュファイル用)
     *
     * @param pFile         添付ファイル
     * @param pDisplayName  表示名
     */
    public void attachFile(File pFile, String pDisplayName) {
        // A null or empty display name falls back to the file's own name through the one-argument
        // overload.
        if (pDisplayName == null || "".equals(pDisplayName)) {
            attachFile(pFile);
            return;
        }
        this.attachFile = pFile;
        bodyWriter = new AttachmentBodyWriter();
        //display name
        updateHeaders(pDisplayName);
    }

    /**
     * Content-DispositionをAttachmentとして添付ファイルを設定する(キャッシュファイル用)
     *
     * @param pFile         添付ファイルパス
     * @param pDisplayName  表示名
     */
    public void attachFile(String pFile, String pDisplayName) {
        attachFile(new File(pFile), pDisplayName);
    }

    /**
     * MultiPartオブジェクトのコンテンツを設定する。
     *
     * @param aMultiPart multipart object
     * @exception UnsupportedOperationException 対応していないコンテンツを受け渡しされた場合に発生。 現在はMultiPart型のコンテンツのみセット出来ます。<br>
     */
    public void setContent(DataHandler aMultiPart) {

        // Only MultiPart content is accepted; any other DataHandler, or null, raises
        // UnsupportedOperationException before any field is changed.
        if (!(aMultiPart instanceof MultiPart)) {
            throw new UnsupportedOperationException();
        }
        this.dh = aMultiPart;
        // The old header is discarded, and the part now carries the MultiPart's own content type.
        header = new PartHeader();
        header.addField("Content-Type", aMultiPart.getContentType());
        header.addField("Content-transfer-encoding", "7bit");

        // From here on writeTo delegates the body to the MultiPart's writeTo.
        bodyWriter = new DataHandlerWriter();
    }

    /**
     * 本文を設定する。
     *
     * @param text MailString
     */
    public void setText(MailString text) {
        header = new PartHeader();
        header.addField("Content-Type", "text/plain");
        // The charset goes in as a second Content-Type value after the media type, e.g.
        // charset="UTF-8".
        header.addField("Content-Type", new StringBuffer().append("charset=\"").append(text.getCharset()).append("\"").toString());

        // This test must match the one in TextBodyWriter for the same charset: US-ASCII aliases
        // are written raw and declared 7bit, and every other charset is written as Base64.
        if (MailUtil.isUsAscii(text.getCharset())) {
            header.addField("Content-Transfer-Encoding", "7bit");
        } else {
            header.addField("Content-Transfer-Encoding", "base64");
        }
        this.mailText = text;
        bodyWriter = new TextBodyWriter();

    }

    /**
     * 本文を設定する。(MIMETYPE指定用)
     *
     * @param text      MailString
     * @param pMimetype MIMETYPE
     */
    public void setText(MailString text, String pMimetype) {
        header = new PartHeader();
        //content type
        if (pMimetype != null && isValidFormat(pMimetype)) {
            header.setField("Content-Type", pMimetype);
        } else {
            header.setField("Content-Type", "text/plain");
        }

        header.addField("Content-Type", new StringBuffer().append("charset=\"").append(text.getCharset()).append("\"").toString());

        if (MailUtil.isUsAscii(text.getCharset())) {
            header.addField("Content-Transfer-Encoding", "7bit");
        } else {
            header.addField("Content-Transfer-Encoding", "base64");
        }
        this.mailText = text;
        bodyWriter = new TextBodyWriter();
    }

    /**
     * Get HeaderFields
     *
     * @return Header Fields
     */
    public Map getHeaderFields() {
        // MimeMessage copies these fields into the message header when this part is the whole
        // message body.
        return header.getAllFields();
    }

    public void removeAllHeaderFields() {
        // Called by MimeMessage after it has copied the fields, so this part's own writeTo no
        // longer writes them a second time.
        header.removeAllFields();
    }

    /**
     * Bodyパートの内容をwriterに出力する
     *
     * @param writer 出力先Writer
     * @throws EmailException 出力時エラー
     */
    public void writeTo(Writer writer) throws EmailException {

        // The header is written before the body. An IOException here becomes EmailException
        // 54020002, while body errors are raised by the BodyWriter itself.
        try {
            writer.write(header.toString());
        } catch (IOException e) {
            throw new EmailException(new StringBuffer().append("Write header error:").append(e.toString()).toString(), 54020002);
        }
        bodyWriter.writeTo(writer);
    }

    public String getContentType() {
        return header.getField("Content-Type");
    }

    /**
     * 添付ファイル用のヘッダを設定する
     *
     * @param filename 表示ファイル名
     */
    protected void updateHeaders(String filename) {

        // Rebuilds the header from scratch, so any earlier text or multipart fields are lost.
        header = new PartHeader();

        // Only the length of these prefixes matters: encodeHeaderValue uses it to shrink the first
        // encoded word, so the first header line stays within its width budget.
        String contentDispPre = "Content-Disposition: attachment; filename=";
        String contentDisp = filename;
        String tmpFileName = filename;
        String contentTypePre;
        String contentType;
        String encodingType = getEncodingType();

        // If the charset is not supported, the error is logged and contentDisp keeps the raw file
        // name it was given above.
        try {
            contentDisp = MailUtil.encodeHeaderValue(filename, encodingType, contentDispPre);
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeError(jobId, "", this.className, "updateHeaders",
                    54020002, "contentDispPre = " + contentDispPre + ", filename = " + filename + ", e = " + e.toString());
        }
        // The MIME type comes from the file extension, e.g. "a.pdf" gives application/x-pdf and a
        // name without a dot gives application/octet-stream.
        String fileFormat = MailUtil.getMimeType(filename);
        String tmpType = fileFormat + "; name=";

        contentTypePre = "Content-Type: " + tmpType;
        try {
            contentType = MailUtil.encodeHeaderValue(tmpFileName, encodingType, contentTypePre);
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeError(jobId, "", this.className, "updateHeaders",
                    54020002, "contentTypePre = " + contentTypePre + ", filename = " + filename + ", e = " + e.toString());
            // When encoding fails, the raw file name is used in the name parameter instead of
            // encoded words.
            contentType = tmpFileName;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(fileFormat);
        sb.append("; name=");
        sb.append("\"").append(contentType).append("\"");

        header.setField("Content-Type", sb.toString());
        // Base64 here matches AttachmentBodyWriter, which Base64-encodes the file in every case.
        header.setField("Content-Transfer-Encoding", "base64");
        header.addField("Content-Disposition", "attachment");
        header.addField("Content-Disposition", new StringBuffer().append("filename=\"").append(contentDisp).append("\"").toString());

    }

    /**
     * 本分で指定されたMimeTypeが該当する形式かどうか
     *
     * @param pType MimeType形式文字列
     * @return 有効な形式の場合<code>true</code>
     */
    protected boolean isValidFormat(String pType) {

        if (pType == null) {
            return false;
        }

        // Both sides are upper-cased, so "TEXT/HTML" matches, but "text/html; charset=UTF-8" does
        // not, because the whole string must be equal.
        if ("text/plain".toUpperCase().equals(pType.toUpperCase()) || "text/html".toUpperCase().equals(pType.toUpperCase())) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param pJobId 操作情報
     */
    public void setJobId(String pJobId) {

        // The job ID is included in the SystemLog entries written when header encoding fails.
        this.jobId = pJobId;
    }

    private String getEncodingType() {
        // Reads the configured charset on every call instead of caching it.
        return getGlobalConfigInstance().getString(encodingAttribute, DEFAULT_CHARSET);
    }

    /**
     * I/Fインスタンスを取得する。
     *
     * @return I/Fインスタンス
     */
    static GlobalConfiguration getGlobalConfigInstance() {

        // The component is looked up by name on each call and cast, so a component of another type
        // would raise ClassCastException.
        final Object component =
                InstanceProvider.getInstance(GC_COMPONENT_NAME);

        return (GlobalConfiguration) component;
    }

    /**
     * BodyWriterインターフェース。 本インターフェースを継承したクラスでは 各bodypartに応じた本文の出力処理を行う。
     */
    protected interface BodyWriter {

        /**
         * 各パート特有の本文をwriterに出力する。
         * 出力対象は、添付ファイルデータ、本文テキストデータもしくは
         * DataHandlerオブジェクトの内容<br>
         *
         * @param writer 出力先Writer
         * @throws EmailException 出力時エラー
         */
        void writeTo(Writer writer) throws EmailException;
    }

    /**
     * DataHandlerオブジェクトの内容を出力する実装クラス。<br>
     */
    private class DataHandlerWriter implements BodyWriter {

        public void writeTo(Writer writer) throws EmailException {
            // dh is set only by setContent, which installs this writer at the same time.
            dh.writeTo(writer);
        }
    }

    /**
     * 添付ファイルデータ処理の実装クラス。<br>
     */
    protected class AttachmentBodyWriter implements BodyWriter {

        public void writeTo(Writer writer) throws EmailException {

            BufferedInput bufferedInput = null;

            try {
                // A missing file raises FileNotFoundException, which is an IOException, so it also
                // becomes EmailException 54020002.
                bufferedInput = new BufferedInput(new FileInputStream(attachFile));

                // Each chunk returned by encodeBase64 is written as its own CRLF-terminated line,
                // so the line length depends on the chunk size BufferedInput uses.
                while (bufferedInput.hasMoreBytes()) {
                    writer.write(new StringBuffer().append(new String(bufferedInput.encodeBase64())).append("\r\n").toString());
                }
            } catch (IOException e) {
                throw new EmailException(new StringBuffer().append("Write attachment error: ").append(e.toString()).toString(), 54020002);
            } finally {
                // Closing in finally releases the file even when writing fails; bufferedInput is
                // still null only if opening the file threw.
                if (null != bufferedInput) {
                    bufferedInput.close();
                }
            }
        }
    }

    /**
     * 本文テキストデータ処理の実装クラス。<br>
     */
    protected class TextBodyWriter implements BodyWriter {

        public void writeTo(Writer writer) throws EmailException {

            try {

                // Same charset test as setText, so the body matches the Content-Transfer-Encoding
                // header written for it.
                if (MailUtil.isUsAscii(mailText.getCharset())) {
                    writer.write(mailText.getValue());
                } else {
                    // Encodes the whole text as Base64 in lines of at most 76 characters.
                    writer.write(new String(MailUtil.encodeDataChunked(mailText.getValue().getBytes(mailText.getCharset()))));
                }
                // This CRLF ends the body after either the raw text or the last Base64 line.
                writer.write("\r\n");
            } catch (IOException e) {
                throw new EmailException(new StringBuffer().append("Write mail text error:").append(e.toString()).toString(), 54020002);
            }
        }
    }

}
