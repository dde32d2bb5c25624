/*
 * A manipulator that replaces each incoming message with a number of messages derived from its
 * written size. manipulate handles messages in order and flattens the results into one array.
 * splitMessage writes a message to a temporary file from the FileManager, measures it, and builds
 * that many MimeMessage instances from the original.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeMessage;

/**
 * メールを分割するクラスです。
 * 
 */
public class MailSplitter implements MailManipulator {
    /** 一時ファイル：ファイル名プレフィックスのデフォルト設定です。 */
    private static String tempFilePrefix = "MailSplitter";
    /** 一時ファイル：ファイル名サフィックスのデフォルト設定です。 */
    private static String tempFileSuffix = ".eml";
    /** メールの分割サイズ */
    private long limitSize;
    
    /**
     * メールを分割するクラスのコンストラクタです。
     * メールの分割サイズを設定します。
     * @param limitSize メールの分割サイズ
     */
    public MailSplitter(long limitSize) {
        // Negative sizes are rejected so a bad value fails at construction rather than during
        // sending.
        if (limitSize<0) {
            throw new IllegalArgumentException("Invalid limitSize : " + limitSize);
        }
        this.limitSize = limitSize;
    }
    /**
     * メールを分割します。
     * コンストラクタのパラメータで指定されたサイズで分割します。
     * 書き出したメール全体のサイズを元に、指定されたバイト数毎の件数のメールを作成します。
     * @param mailMessages メールメッセージ
     * @param properties プロパティ
     * @param fileManager ファイルマネージャ
     * @return メールメッセージ
     * @throws EmailException
     */
    public MailMessage[] manipulate(MailMessage[] mailMessages, Map properties, FileManager fileManager) throws EmailException {
        try {
            List messages = new ArrayList();
            for (int i=0; i<mailMessages.length; i++) {
                MailMessage[] splitted = splitMessage(mailMessages[i], limitSize, fileManager);
                for (int j=0; j<splitted.length; j++) {
                    messages.add(splitted[j]);
                }
            }
            return (MailMessage[])messages.toArray(new MailMessage[messages.size()]);
        } catch (Exception e) {
            // EmailException passes through; other exceptions, such as I/O errors while writing
            // the temporary file, become EmailManipulationException with the original message
            // text.
            if (e instanceof EmailException) {
                throw (EmailException)e;
            } else {
                // DEBUG
                e.printStackTrace();
                throw new EmailManipulationException(
                        e.getMessage(), 54020002);
            }
        }
    }

    private MailMessage[] splitMessage(MailMessage mailMessage, long limitSize, FileManager fileManager) throws EmailException, IOException {
        // The message is fully serialized so its byte size can be measured; the file is created
        // through the FileManager, which is left to delete it.
        File temp = fileManager.createTempFile(tempFilePrefix, tempFileSuffix);
        FileOutputStream fos = new FileOutputStream(temp);
        try {
            OutputStreamWriter out = new OutputStreamWriter(fos);
            try {
                mailMessage.writeTo(out);
            } finally {
                out.close();
            }
        } finally {
            fos.close();
        }
        
        // determine number of new mails from the written message size.
        long length = temp.length();
        // Rounds up: a 2500-byte message with limitSize 1000 gives 2 with remainder 500, hence 3
        // messages, while exactly 2000 bytes gives 2.
        long division = length / limitSize;
        if (length % limitSize > 0) {
            division++;
        }
        
        List messages = new ArrayList();
        for (long i=0; i<division; i++) {
            // copy the original message
            MailMessage message = new MimeMessage(mailMessage);
            messages.add(message);
        }
        
        return (MailMessage[])messages.toArray(new MailMessage[messages.size()]);
    }
}
