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
 * Mime Partial Message class
 *
 */
public class MimePartialMessage extends MimeMessage {

    private DataHandler dh;

    /** className */
    private String className = "MimePartialMessage.java";

    /**
     * use server address (host, port, account and password are default)
     * 
     * @param hostName
     *            SMTP host address
     * @param port
     *            SMTP port
     */
    public MimePartialMessage(String hostName, int port) {
        this(hostName, port, null);
    }

    /**
     * use User account, if authMode is null, no authentication
     * 
     * @param hostName
     *            SMTP host address
     * @param port
     *            SMTP port
     * @param authMode
     *            authentication mode
     */
    public MimePartialMessage(String hostName, int port, SMTPAuthMode authMode) {
        if (hostName != null) {
            this.hostName = hostName;
        }
        if (port > 0) {
            this.port = port;
        }
        // add the Authentication of SMTP
        super.setAuthenticationMode(authMode);
    }

    /**
     * The whole body is first written to a temp file with split markers, then each piece is sent
     * on its own SMTP connection as message/partial number i of count.
     */
    public void send() throws EmailException {
       // 1.calculate the total size of this mail message
        super.processMailContent();
       // 2.divide mail by mail size
        int headerSize = super.getHeaders().toString().length();
        MimePartialMultiPart multiPart = (MimePartialMultiPart) dh;
        WriteFile writePart = new WriteFile();
        // 3.create tmp file and write mail text to tmp file
        int count = writePart.createTmpFile(headerSize, multiPart.getLimitSize());
        // 4.get partID
        String partID = "partID" + System.currentTimeMillis();
        // The count must be known before sending because each piece's header carries total=count.
        setCount(count);

        try {
            // 5.from 1 to total count
            try {
                writePart.bufferReader = new BufferedReader(new FileReader(writePart.tmp));
            } catch (FileNotFoundException e) {
                SystemLog.writeError(jobId, "", className, "send",
                               54020002,e.getMessage());
                throw new EmailException(e.getMessage(), 54020002);
            }

            // All pieces read from one reader in sequence; each pass stops at the next marker, so
            // the order of pieces follows the file.
            for (int i = 1; i <= count; i++) {
                Writer writer = null;
                try {
                    // 6.create a smtp connection(socket)
                    writer = createWriter();
                    // 7.set header
                    SMTPHeader header = super.getHeaders();
                    // addHeaderField is called on the shared header on every pass.
                    header.addHeaderField("Content-Type", new StringBuffer(
                                "message/partial").append(";").append(
                                " number=").append(i).append(";").append(" id=")
                                .append(partID).append(";").append(" total=")
                                .append(count).toString());
                    writer.write(header.toString());
    
                    // Only the first piece carries the inner multipart header, as message/partial
                    // reassembly joins the bodies in number order.
                    if (i == 1) {
                        writer.write("\r\n");  //partID's header terminate
                        writer.write(new StringBuffer("Content-Type: ")
                                .append("multipart/mixed; ")
                                .append("boundary=").append(
                                        multiPart.getBoundary()).toString());
                        writer.write("\r\n");
                        writer.write("\r\n");
                    }

                    writer.write("\r\n");
       
                   // 8.write tmp content to session stream 
                    String tempStr;
                    while ((tempStr = writePart.bufferReader.readLine()) != null) {
                        String writeStr = tempStr + "\r\n";
      
                        // The reader strips line ends, so CRLF is added back before comparing with
                        // the marker.
                        if ("##Start new mail##\r\n".equals(writeStr)) {
                            break;
                        } else {
                            writer.write(writeStr);
                        }

                    }
                    writer.write("\r\n");
                    // and flush writer
                    finishWriting(writer);

                } catch (EmailException e) {
                    throw e;
                } catch (Exception e) {
                    SystemLog.writeError(jobId, "", className, "send (2)",
                                   54020002,e.getMessage());
                    throw new EmailException("Write data error: " + e.getMessage()
                            + " reply code " + ((SMTP) client).getReplyCode() + 
                            " replyString " + ((SMTP) client).getReplyString(), 
                            54020002);
                } finally {
                    // 9.disconnect the connection 
                    disconnect();
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (Throwable t) {
                        // do nothing
                    }
                }
            }

        } finally {
            // The temp file is removed however sending ends.
            writePart.closeInput();
            writePart.closeOutput();
            writePart.delete();
        }
    }

    public void setContent(DataHandler content) {
        // send casts dh to MimePartialMultiPart, so any other content is refused here.
        if (!(content instanceof MimePartialMultiPart)) {
            throw new UnsupportedOperationException();
        }
        dh = content;
    }

    public void setText(MailString mailText) {
        throw new UnsupportedOperationException();
    }

    /**
     * Write this MimePartialMessage's content to a buffer
     * 
     * @param output
     *            the BufferedOutputStream object that the body part will write
     *            into
     * @return the total of bytes that has been written
     * @throws IOException
     *             if there an error occurred in writing buffer
     * @throws EmailException
     *             if an Mail error occurred in processMailContent() method
     */
    public int writeToBuffer(BufferedOutputStream output) 
                                     throws EmailException, IOException {
        if (null != dh) {
            return ((MimePartialMultiPart) dh).writeToOnePartial(output);
        }
        return 0;
    }

    /**
     * Write this MimePartialMessage's content to a buffer
     * 
     * @param output
     *            the BufferedOutputStream object that the body part will write
     *            into
     * @param headerSize
     *            headerSize
     * @param divideMailMax
     *            size limit of one divided mail
     * @return the number of mails
     * @throws IOException
     *             if there an error occurred in writing buffer
     * @throws EmailException
     *             if an Mail error occurred in processMailContent() method
     */
    public int writeToBuffer(BufferedOutputStream output, 
            int headerSize, int divideMailMax) throws EmailException, IOException {
        if (null != dh) {
            return ((MimePartialMultiPart) dh).writeToOnePartial(output, headerSize, divideMailMax);
        }
        return 0;
    }
    
    /** {@inheritDoc} */
    public String getContentType(){
        // Throws NullPointerException if setContent was never called.
        return dh.getContentType();
    }

    /** 
     * 
     * WriteFile Inner class
     * 
     *
     */
    private class WriteFile {
        private File tmpFolder;
        private File tmp;
        private FileOutputStream fos;
        private BufferedOutputStream bos;
        private BufferedReader bufferReader;
 
        /** create tmp file and write mail text to tmp file
         * @param headerSize headerSize
         * @param max max file size
         * @return int count
         * @throws EmailException if an Mail error occurred and write file error
         */
        private int createTmpFile(int headerSize, int max) throws EmailException {
            // get tmp file directory
            String pluginName = "OutputJava@jp.co.velralio.xgp.sdip.plugin.output.toemail.ToSMTP";
            String installPath = System.getProperty("xgp.installPath");
            if (installPath == null) {
                // installPath is used as a prefix with no separator added, so it must end with a
                // separator.
                installPath = "C:\\";
            }
            String dirPath = installPath + "SdipUtilSmtp_tmp";
            tmpFolder = new File(dirPath);
            // folder does not exist ,create folder
            if (!tmpFolder.exists()) {
                tmpFolder.mkdir();
            }
            // create the temp file 
            tmp = new File(dirPath + UUIDGenerator.getInstance()
                   .generateRandomBasedUUID().toString());
            try {
                tmp.createNewFile();
            } catch (IOException e) {
                SystemLog.writeError(jobId, "", className, "createTmpFile",
                                54020013,
                                "fail to create temporary file");
                delete();
                throw new EmailException("fail to create temporary file "
                        + e.toString(), 54020013);
            }

            // create FileOutputStream
            try {
                fos = new FileOutputStream(tmp);
            } catch (FileNotFoundException e) {
                closeOutput();
                delete();
                throw new EmailException("fail to read file "
                        + e.toString(), 54020002);
            }
            // create BufferedOutputStream
            bos = new BufferedOutputStream(fos, 10 * 1024);
            // write mail to tmp file
            int count = 0;
            try {
            	// write to bos
                count = writeToBuffer(bos, headerSize, max);
            } catch (IOException e) {
                closeOutput();
                closeOutput();
                delete();
                throw new EmailException("fail to write file "
                        + e.toString(),54020002);
            }
            try {
                // flush buffer
                bos.flush();
            } catch (IOException e) {
                closeOutput();
                closeOutput();
                delete();
                throw new EmailException("fail to write file "
                        + e.toString(), 54020002);
            }
            return count;
        }

        /**
         * delete tmp file and folder
         */
        private void delete() {
            if (tmp.exists()) {
                tmp.delete();
            }
            if (tmpFolder.exists()) {
                // File.delete removes only an empty folder, so this fails while other temp files
                // are in it.
                tmpFolder.delete();
            }
        }

        /**
         * close Input
         */
        private void closeInput() {
            try {
                if (bufferReader != null) {
                    bufferReader.close();
                }
            } catch (IOException e) {
                SystemLog.writeError(jobId, "", className, "closeInput",
                                0,
                                "fail to close InputStream");
            }
        }

        /**
         * close Output
         */
        private void closeOutput() {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                SystemLog.writeError(jobId, "", className, "closeOutput",
                                0,
                                "fail to close OutputStream");
            }
        }

    }   
}
