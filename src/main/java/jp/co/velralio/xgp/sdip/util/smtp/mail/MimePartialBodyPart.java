/*
 * Represents one part of a mail that may be split across several messages. A PartialBodyWriter
 * strategy, chosen by the setters, produces the body: attachFile installs a file writer that
 * streams base64 lines from disk, and setText installs a text writer that caches the encoded text.
 * Each setter also sets the inherited bodyWriter and headers. writeTobuffer appends the part
 * header to a shared StringBuffer and lets the strategy write it to the stream; the split variant
 * also tracks remaining room in a SizeDivideInfo and inserts "##Start new mail##" marker lines
 * where a new message must begin.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.util.BufferedInput;

/**
 * SMTP body part
 *
 */
public class MimePartialBodyPart extends MimeBodyPart
{


    private int offset;

    /**
     * Strategy that writes and measures the body. It starts as the text writer, is swapped by
     * attachFile and setText, and isAttachment tests its type.
     */
    private PartialBodyWriter partWriter;

    private String sourceFile = "MimePartialBodyPart.java";

    /**
     * Constructor
     */
    public MimePartialBodyPart()
    {
        this.partWriter = new PartialTextWriter();
    }

    /**
     * Attach file
     */
    public void attachFile(File attach)
    {
        this.attachFile = attach;
        // The file writer and the attachment body writer are replaced together, and the file's own
        // name is passed to updateHeaders.
        this.partWriter = new PartialFileWriter();
        this.bodyWriter = new MimeBodyPart.AttachmentBodyWriter();
        updateHeaders(attachFile.getName());
    }

    /**
     * Attach file
     */
    public void attachFile(File attach, String fileName)
    {
        this.attachFile = attach;
        this.partWriter = new PartialFileWriter();
        this.bodyWriter = new MimeBodyPart.AttachmentBodyWriter();
        // Same as above, but the name given to updateHeaders comes from the caller, so the name
        // shown in the mail may differ from the file on disk.
        updateHeaders(fileName);
    }

    /**
     * Attach file
     */
    public void attachFile(String filePath)
    {
        attachFile(new File(filePath));
    }

    /**
     * setContect
     */
    public void setContent(DataHandler content)
    {
        // Content can only be supplied through attachFile or setText on this class.
        throw new UnsupportedOperationException();
    }

    /**
     * getOffset @return
     */
    public int getOffset()
    {
        return 0;
    }

    /**
     * Set text
     */
    public void setText(MailString mailString)
    {
        // A new PartHeader replaces any header left by an earlier setText or attachFile.
        this.header = new PartHeader();
        this.header.addField("Content-Type", "text/plain");

        // A second Content-Type field carries the charset parameter; how it is joined with
        // text/plain is left to PartHeader.addField.
        this.header.addField("Content-Type", new StringBuffer("charset=\"")
                .append(mailString.getCharset()).append("\"").toString());
        // US-ASCII text is sent as is and marked 7bit. Any other charset is marked base64,
        // matching what PartialTextWriter.getEncodedText produces.
        if (MailUtil.isUsAscii(mailString.getCharset()))
        {
            this.header.addField("Content-Transfer-Encoding", "7bit");
        }
        else
        {
            this.header.addField("Content-Transfer-Encoding", "base64");
        }
        this.mailText = mailString;
        // A fresh PartialTextWriter drops any text cached from an earlier call.
        this.partWriter = new PartialTextWriter();
        this.bodyWriter = new MimeBodyPart.TextBodyWriter();
    }

    /**
     * Set text
     */
    public void setText(MailString mailString, String contentType)
    {
        this.header = new PartHeader();
        // A null content type, or one rejected by isValidFormat, falls back to text/plain.
        if (contentType == null || !isValidFormat(contentType))
        {
            this.header.setField("Content-Type", "text/plain");
        }
        else
        {
            this.header.setField("Content-Type", contentType);
        }

        this.header.addField("Content-Type", new StringBuffer("charset=\"")
                .append(mailString.getCharset()).append("\"").toString());
        if (MailUtil.isUsAscii(mailString.getCharset()))
        {
            this.header.addField("Content-Transfer-Encoding", "7bit");
        }
        else
        {
            this.header.addField("Content-Transfer-Encoding", "base64");
        }
        this.mailText = mailString;
        this.partWriter = new PartialTextWriter();
        this.bodyWriter = new MimeBodyPart.TextBodyWriter();
    }

    /**
     * Write partial body part to stream
     *
     * @param out output stream
     * @throws EmailException email error
     */
    public int writeTobuffer(StringBuffer strBuf, BufferedOutputStream out)
            throws EmailException
    {
        // The header goes into strBuf first so the strategy writes header and body from the same
        // buffer. For the text writer, the returned count therefore includes the header
        // characters.
        strBuf.append(this.header.toString());
        return this.partWriter.writeTo(strBuf, out);

    }

    /**
     * 分割メール送信処理。 メール本文と添付ファイルを順次送信する
     * @param strBuf StringBuffer
     * @param out BufferedOutputStream
     * @param sizeDivideInfo SizeDivideInfo
     * @param boundery String
     * @throws EmailException
     */
    public void writeTobuffer(StringBuffer strBuf, BufferedOutputStream out,
            MimePartialMultiPart.SizeDivideInfo sizeDivideInfo, String boundery)
            throws EmailException
    {
        // If the header alone exceeds the room left in the current message, a marker line is
        // emitted and the message total is incremented. The reader in MimePartialMessage.send then
        // starts a new message at that marker.
        if (this.header.toString().length() > sizeDivideInfo.getRemainSize())
        {
            // 残り容量が次送信する項目サイズより小さい場合
            strBuf.append("##Start new mail##\r\n");
            sizeDivideInfo.setRemainSize(0);
            sizeDivideInfo.setTotal(sizeDivideInfo.getTotal() + 1);
        }

        // Boundary delimiter for this part, using the boundary that the caller passes in.
        strBuf.append("\r\n").append("--").append(boundery).append("\r\n");
        strBuf.append(this.header.toString());
        // The header still sitting in strBuf is counted by the strategy as part of its first
        // write, so it is subtracted from the remaining size along with the body.
        this.partWriter.writeToSplit(strBuf, out, sizeDivideInfo);

    }

    /**
     * Clear content and cloce streams If the content is attachment, the
     * FileInputStream are closed
     */
    public void clearContent()
    {
        // Closing the strategy releases the attachment stream; the text writer has nothing to
        // close.
        this.offset = 0;
        this.content = null;
        this.partWriter.close();
    }

    /**
     * Size of the content
     */
    public int getContentSize() throws EmailException
    {
        // For text, this is the length of the encoded text. For an attachment, it is the raw file
        // length in bytes before base64 encoding, cast to int.
        return this.partWriter.getSize();
    }

    /**
     * Whether the content is an attached file
     */
    public boolean isAttachment()
    {
        return this.partWriter instanceof PartialFileWriter;
    }

    /**
     * Output a body part
     *
     */
    private interface PartialBodyWriter
    {
        /**
         * Writes strBuf followed by the body to out, leaves strBuf cleared or holding unwritten
         * data, and returns a character count.
         */
        int writeTo(StringBuffer strBuf, BufferedOutputStream out)
                throws EmailException;

        /**
         * Like writeTo, but also updates the remaining size and message total in sizeDivideInfo.
         */
        void writeToSplit(StringBuffer strBuf, BufferedOutputStream out,
                MimePartialMultiPart.SizeDivideInfo sizeDivideInfo)
                throws EmailException;


        void close();

        int getSize() throws EmailException;
    }

    private final class PartialTextWriter implements PartialBodyWriter
    {
        /**
         * Encoded body, computed on first use by getEncodedText and then reused by writeTo,
         * writeToSplit and getSize.
         */
        private String text;

        public int writeTo(StringBuffer strBuf, BufferedOutputStream out)
                throws EmailException
        {
            int retNum = 0;
            String encodedtext;
            try
            {
                encodedtext = getEncodedText();
                // write encoded text
                strBuf.append(encodedtext);
                // The whole buffer, header included, is written as bytes in the platform default
                // encoding. The count returned is strBuf.length() in characters.
                out.write(strBuf.toString().getBytes());
                retNum = strBuf.length();
                strBuf.setLength(0);
            }
            catch (final IOException e)
            {
                SystemLog.writeError(
                    jobId,
                    "",
                    sourceFile,
                    "writeTo",
                    54020002,
                    new StringBuffer().append("write mail text error : ").append(
                            e.getMessage()).toString());
                throw new EmailException(new StringBuffer().append(
                        "Write mail text error:").append(e.getMessage()).toString(),
                        54020002);
            }
            return retNum;
        }

        public void writeToSplit(StringBuffer strBuf, BufferedOutputStream out,
                MimePartialMultiPart.SizeDivideInfo sizeDivideInfo)
                throws EmailException
        {
            String encodedtext;
            try
            {
                encodedtext = getEncodedText();
                // write encoded text
                strBuf.append(encodedtext);
                out.write(strBuf.toString().getBytes());
                int retNum = strBuf.length();
                strBuf.setLength(0);
                // Text is never split. Example: with 5000 left and header plus text of 1200
                // characters, the remaining size becomes 3800; if the text exceeds the room, the
                // value drops below zero.
                sizeDivideInfo.setRemainSize(sizeDivideInfo.getRemainSize() - retNum);
            }
            catch (final IOException e)
            {
                SystemLog.writeError(
                    jobId,
                    "",
                    sourceFile,
                    "writeTo2",
                    54020002,
                    new StringBuffer().append("write mail text error : ").append(
                            e.getMessage()).toString());
                throw new EmailException(new StringBuffer().append(
                        "Write mail text error:").append(e.getMessage()).toString(),
                        54020002);
            }

        }

        public void close()
        {
        }

        public int getSize() throws EmailException
        {
            try
            {
                return getEncodedText().length();
            }
            catch (final UnsupportedEncodingException e)
            {
                SystemLog.writeError(
                    jobId,
                    "",
                    sourceFile,
                    "getSize",
                    54020002,
                    new StringBuffer().append("write text error : ").append(
                            e.toString()).toString());
                throw new EmailException(e.toString(),
                        54020002);
            }
        }

        private String getEncodedText() throws UnsupportedEncodingException
        {
            // Only the first call encodes; later calls return the cached string.
            if (null == this.text)
            {
                if (MailUtil.isUsAscii(mailText.getCharset()))
                {
                    this.text = mailText.getValue();
                }
                else
                {
                    // Non-ASCII text is converted with its own charset before
                    // MailUtil.encodeDataChunked encodes it. An unknown charset name raises
                    // UnsupportedEncodingException, which getSize turns into an EmailException.
                    final byte[] ary = mailText.getValue().getBytes(mailText.getCharset());
                    this.text = new String(MailUtil.encodeDataChunked(ary));
                }
            }
            return this.text;
        }
    }

    private final class PartialFileWriter implements PartialBodyWriter
    {
        /**
         * Opened lazily by openInput and kept until close, so a second write continues from where
         * the first stopped instead of rereading the file.
         */
        private BufferedInput input;

        public int writeTo(StringBuffer strBuf, BufferedOutputStream out)
                throws EmailException
        {
            int size;
            int size_old = 0;
            try
            {
                final BufferedInput in = openInput();
                while (in.hasMoreBytes())
                {
                    final byte[] buf = in.encodeBase64();
                    strBuf.append(new String(buf));
                    strBuf.append("\r\n");
                    // Output is batched: strBuf is written only once it holds more than 10240
                    // characters. The returned total sums the lengths of those written batches.
                    if (strBuf.length() > 10240)
                    {
                        out.write(strBuf.toString().getBytes());
                        size = strBuf.length();
                        strBuf.setLength(0);
                        size_old = size_old + size;
                    }
                }
            }
            catch (final IOException e)
            {
                SystemLog.writeError(
                    jobId,
                    "",
                    sourceFile,
                    "writeTo3",
                    54020002,
                    new StringBuffer().append("write data error : ").append(
                            e.toString()).toString());
                throw new EmailException(new StringBuffer().append(
                        "Error write data: ").append(e.toString()).toString(),
                        54020002);
            }
            return size_old;
        }

        public void writeToSplit(StringBuffer strBuf, BufferedOutputStream out,
                MimePartialMultiPart.SizeDivideInfo sizeDivideInfo)
                throws EmailException
        {
            final int limitsize = sizeDivideInfo.getRemainSize();
            int sizewrite = 0;
            int size;
            int remainsize = limitsize;
            try
            {
                final BufferedInput in = openInput();
                while (in.hasMoreBytes())
                {
                    final byte[] buf = in.encodeBase64();
                    strBuf.append(new String(buf));
                    strBuf.append("\r\n");
                    // Each base64 line is written immediately, so sizewrite counts the characters
                    // already sent in the current message.
                    out.write(strBuf.toString().getBytes());
                    size = strBuf.length();
                    strBuf.setLength(0);
                    sizewrite = sizewrite + size;

                    // Once the written amount reaches the room left, a marker is queued in strBuf.
                    // It goes out ahead of the next line, or stays for the caller if the file is
                    // exhausted. Example: ignoring the header, with 3000 left and 77-character
                    // lines, the 39th line brings sizewrite to 3003 and triggers the split.
                    if (remainsize <= sizewrite)
                    {
                        strBuf.append("##Start new mail##\r\n");
                        sizeDivideInfo.setRemainSize(0);
                        sizeDivideInfo.setTotal(sizeDivideInfo.getTotal() + 1);
                        // remainsize is re-read after the reset, so the room for the new message
                        // is whatever SizeDivideInfo reports after setRemainSize(0).
                        remainsize = sizeDivideInfo.getRemainSize();
                        sizewrite = 0;
                    }
                }
                // 残り容量を設定
                sizeDivideInfo.setRemainSize(remainsize - sizewrite);
            }
            catch (final IOException e)
            {
                SystemLog.writeError(
                    jobId,
                    "",
                    sourceFile,
                    "writeTo4",
                    54020002,
                    new StringBuffer().append("write data error : ").append(
                            e.toString()).toString());
                throw new EmailException(new StringBuffer().append(
                        "Error write data: ").append(e.toString()).toString(),
                        54020002);
            }
        }

        public void close()
        {
            // Clearing the field lets a later write reopen the file from its start.
            if (null != this.input)
            {
                this.input.close();
                this.input = null;
            }
        }

        public int getSize() 
        {
            return (int)attachFile.length();
        }

        private BufferedInput openInput() throws IOException
        {
            if (null == this.input)
            {
                this.input = new BufferedInput(new FileInputStream(attachFile));
            }
            return this.input;
        }

    }
}
