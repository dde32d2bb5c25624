/*
 * Sends a MimePartialMultiPart as a series of message/partial mails. send first has the content
 * write itself into a temporary file via TempFileSet, with "##Start new mail##" marker lines where
 * each piece ends, and gets the piece count back. It then rereads that file line by line: for each
 * piece it obtains a writer, writes headers carrying the piece number, a shared id and the total,
 * copies lines up to the next marker, and finishes the message. The temporary file is closed and
 * deleted in a finally block whether sending succeeds or fails.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

import org.apache.commons.net.smtp.SMTP;
import org.safehaus.uuid.UUIDGenerator;

/**
 * SMTP partial message
 *
 */
public class MimePartialMessage extends MimeMessage
{

    /**
     * Must be a MimePartialMultiPart, as setContent enforces; send, both writeToBuffer methods and
     * getContentType rely on it.
     */
    private DataHandler content;

    private String sourceFile = "MimePartialMessage.java";

     /**
      * Constructor without authentication mode
      */
    public MimePartialMessage(String host, int sendSmtpPort)
    {
        this(host, sendSmtpPort,null);
    }

    /**
     * Constructor
     */
    public MimePartialMessage(String host, int port,SMTPAuthMode smtpAuthMode)
    {
        // A null host, or a port of zero or less, leaves the inherited value in place.
        if (host != null)
            this.hostName = host;
        if (port > 0)
            this.port = port;
        super.setAuthenticationMode(smtpAuthMode);
    }

    /**
     * Send the mail to the server
     *
     * @throws EmailException mail error
     */
    public void send() throws EmailException
    {
    	super.processMailContent();

        final SMTPHeader header = super.getHeaders();
        // Header length
        final int headerlen = header.toString().length();
        final MimePartialMultiPart mp = (MimePartialMultiPart) this.content;

        int partnb;//パート数

        // The whole body is written to disk before any piece is sent, so a failure at that stage
        // sends nothing.
        final TempFileSet tempFileSet = new TempFileSet();
        // テンポラリファイル作成
        partnb = tempFileSet.writeToTempFile(headerlen, mp.getLimitSize());

        // One id is shared by every piece so the receiver can group them; it is built from the
        // current time in milliseconds.
        final String partail_id = new StringBuffer().append("partID").append(
                System.currentTimeMillis()).toString();
        this.setCount(partnb);
        int partnum_cur = 0;
        try
        {
            try
            {
                // Pieces are read from the file in order, one marker-delimited block per message.
                tempFileSet.reader = new BufferedReader(new FileReader(tempFileSet.tmpFile));
            }
            catch (final FileNotFoundException e)
            {
                SystemLog.writeError(this.jobId, "", this.sourceFile, "send",
                    54020002, e.getMessage());
                throw new EmailException(e.getMessage(),
                        54020002);
            }
            // Send each part
            while (true)
            {
                partnum_cur = partnum_cur + 1;

                // Pieces are numbered from 1 up to partnb. For partnb 3, the loop sends number=1,
                // 2 and 3 and stops at 4.
                if (partnum_cur > partnb)
                {
                    // all parts have been sent
                    break;
                }

                Writer out = null;
                try
                {
                    out = createWriter();
                    // Each piece gets the message headers plus a Content-Type such as
                    // "message/partial; number=2; id=partID...; total=3".
                    final SMTPHeader header_tmp = super.getHeaders();
                    header_tmp.addHeaderField("Content-Type",
                            new StringBuffer("message/partial; number=").append(
                                    partnum_cur).append("; id=").append(
                                    partail_id).append("; total=").append(partnb).toString());
                    out.write(header_tmp.toString());
                    // Only the first piece carries the multipart/mixed Content-Type with the
                    // boundary, because the reassembled message begins in the first piece.
                    if (partnum_cur == 1)
                    {
                        out.write("\r\n");
                        // multipartヘッダ出力
                        out.write(new StringBuffer("Content-Type: ").append("multipart/mixed; ").append("boundary=").
                                append(mp.getBoundary()).toString());
                        out.write("\r\n");
                        out.write("\r\n");
                    }
                    out.write("\r\n");
                    String lineStr = null;
                    // readLine drops line terminators, so CRLF is added back before each line is
                    // copied. The marker line itself is consumed but not written.
                    while ((lineStr = tempFileSet.reader.readLine()) != null)
                    {
                        lineStr = lineStr + "\r\n";
                        if ("##Start new mail##\r\n".equals(lineStr))
                        {
                            // 分割ライン(#-#)データの場合、次の送信とする

                            break;
                        }
                        out.write(lineStr);
                    }
                    // フッタ出力
                    out.write("\r\n");
                    // finishWriting completes this piece; the finally block then disconnects after
                    // every piece.
                    this.finishWriting(out);
                }
                catch (final EmailException e)
                {
                    // EmailException passes through unchanged. Other failures are logged and
                    // wrapped with the SMTP reply code and reply text, read by casting smtpClient
                    // to the commons-net SMTP class.
                    throw e;
                }
                catch (final Exception e)
                {
                    SystemLog.writeError(this.jobId, "", this.sourceFile,
                        "send (2)", 54020002,
                        e.getMessage());
                    throw new EmailException(new StringBuffer().append(
                            "Write data error: ").append(e.getMessage()).append(
                            " reply code ").append(
                            ((SMTP) this.smtpClient).getReplyCode()).append(
                            " replyString ").append(
                            ((SMTP) this.smtpClient).getReplyString()).toString(),
                            54020002);
                }
                finally
                {
                    // disconnect SMTP server
                    this.disconnect();

                    try
                    {
                        // Close errors are swallowed, so the exception already in flight is the
                        // one that propagates.
                        if (out != null)
                            out.close();
                    }
                    catch (final Throwable e)
                    {
                    }
                }
            }
        }
        finally
        {
            // Runs after success or failure: it closes the reader and the output streams, then
            // removes the temporary file and directory.
            tempFileSet.closeInput();
            // delete temporary files

            tempFileSet.closeOutput();
            tempFileSet.deleteTempFiles();

        }
    }

    /**
     * Set content
     */
    public void setContent(DataHandler content)
    {
        // Anything but a MimePartialMultiPart, including null, is rejected with
        // UnsupportedOperationException.
        if (!(content instanceof MimePartialMultiPart))
        {
            throw new UnsupportedOperationException();
        }
        this.content = content;
    }

    /**
     * Set text
     */
    public void setText(MailString mailString)
    {
        // Plain text bodies are not supported here; content must come through setContent.
        throw new UnsupportedOperationException();
    }

    /**
     * 抜き出しPartialデータ書き込み。
     *
     * @param out BufferedOutputStream
     * @throws EmailException 処理エラー
     * @throws IOException 処理エラー
     */
    public int writeToBuffer(BufferedOutputStream out) throws EmailException,
            IOException
    {
        // With no content, nothing is written and zero is returned.
        if (null != this.content)
        {
            final MimePartialMultiPart multiPart = (MimePartialMultiPart) this.content;
            return multiPart.writeToOnePartial(out);
        }
        return 0;
    }

    /**
     * 抜き出しPartialデータ書き込み。
     *
     * @param out BufferedOutputStream
     * @param headerLen int
     * @param maxContentSize int
     * @throws EmailException 処理エラー
     * @throws IOException 処理エラー
     * @return パート数
     */
    public int writeToBuffer(BufferedOutputStream out, int headerLen, int maxContentSize)
            throws EmailException, IOException
    {
        if (null != this.content)
        {
            final MimePartialMultiPart multiPart = (MimePartialMultiPart) this.content;
            // The return value is the number of pieces, which send uses as the total.
            return multiPart.writeToOnePartial(out, headerLen, maxContentSize);
        }
        return 0;
    }



    /**
     * Content type
     */
    public String getContentType()
    {
        return this.content.getContentType();
    }

    /**
     * Temporary file holding the divided mail data
     *
     */
    private final class TempFileSet
    {
        /**
         * The temporary directory, file and streams are kept as fields so the cleanup methods can
         * reach them from every failure path in writeToTempFile and send.
         */
        private File tmpDir;

        private File tmpFile;

        private FileOutputStream fileOut;

        private BufferedOutputStream bufOut;

        private BufferedReader reader;

        /**
         * 書き込み分割臨時ファイク作成及び書き込みする
         *
         * @param headerLen
         *            int
         * @param maxContentSize
         *            int
         * @return int
         * @throws EmailException
         */
        private int writeToTempFile(int headerLen, int maxContentSize)
                throws EmailException
        {
            int len = 0;
            String tmpPath = null;
            // The base path comes from the xgp.installPath system property, or C:\ when that
            // property is unset. It is concatenated directly with the names below.
            if ((tmpPath = System.getProperty("xgp.installPath")) == null)
                tmpPath = "C:\\";
            this.tmpDir = new File(new StringBuffer().append(tmpPath).append(
                    "SdipUtilSmtp_tmp").toString());

            if (!this.tmpDir.exists())
            {
                this.tmpDir.mkdir();
            }
            // The file name is the same prefix followed by a random UUID, so separate sends get
            // separate files.
            this.tmpFile = new File(new StringBuffer().append(tmpPath).append(
                    "SdipUtilSmtp_tmp").append(
                    UUIDGenerator.getInstance().generateRandomBasedUUID()
                            .toString()).toString());
            try
            {
                // File-creation failure uses code 54020013, while the later steps use 54020002.
                // Each failure path cleans up what exists before throwing.
                this.tmpFile.createNewFile();
            }
            catch (final IOException e)
            {
                SystemLog.writeError(jobId, "", sourceFile, "createTmpFile",
                    54020013,
                    "fail to create temporary file");

                deleteTempFiles();
                throw new EmailException(new StringBuffer().append(
                        "fail to create temporary file ").append(e.toString())
                        .toString(), 54020013);
            }

            try
            {
                this.fileOut = new FileOutputStream(this.tmpFile);
            }
            catch (final FileNotFoundException e)
            {
                // テンポラリファイル削除

                closeOutput();
                deleteTempFiles();
                throw new EmailException(new StringBuffer().append(
                        "fail to read file ").append(e.toString()).toString(),
                        54020002);
            }
            // The 10 KB buffer sits on top of fileOut and is flushed below.
            this.bufOut = new BufferedOutputStream(this.fileOut, 10 * 1024);
            try
            {
                // write the divided mail data to the temporary file
                len = writeToBuffer(this.bufOut, headerLen, maxContentSize);
            }
            catch (final IOException e)
            {
                // テンポラリファイル削除
                closeOutput();
                closeOutput();
                deleteTempFiles();
                throw new EmailException(new StringBuffer().append(
                        "fail to write file ").append(e.toString()).toString(),
                        54020002);
            }
            try
            {
                // Flushing pushes the last buffered bytes into the file before send opens it for
                // reading.
                this.bufOut.flush();
            }
            catch (final IOException e1)
            {
                // テンポラリファイル削除
                closeOutput();
                closeOutput();
                deleteTempFiles();
                throw new EmailException(new StringBuffer().append(
                        "fail to write file ").append(e1.toString()).toString(),
                        54020002);
            }

            // Number of pieces reported by writeToBuffer; zero when there is no content.
            return len;
        }

        /**
         * File.delete removes a directory only when it is empty, and neither delete reports
         * failure here.
         */
        private void deleteTempFiles()
        {
            if (this.tmpFile.exists())
            {
                this.tmpFile.delete();
            }
            if (this.tmpDir.exists())
            {
                this.tmpDir.delete();
            }
        }

        private void closeOutput()
        {
            try
            {

                // Both streams are closed; an IOException is only logged with code 0.
                if (this.fileOut != null)
                    this.fileOut.close();
                if (this.bufOut != null)
                    this.bufOut.close();
            }
            catch (final IOException e)
            {
                SystemLog.writeError(jobId, "", sourceFile, "closeOutput",
                    0,
                    "fail to close OutputStream");

            }
        }

        private void closeInput()
        {
            try
            {
                if (this.reader != null)
                    this.reader.close();
            }
            catch (final IOException e2)
            {
                SystemLog.writeError(jobId, "", sourceFile, "closeInput",
                    0,
                    "fail to close InputStream");

            }
        }
   }


}
