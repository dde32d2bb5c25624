package jp.co.velralio.xgp.sdip.util.smtp;

import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeBodyPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MultiPart;

/**
 * This interface creates the mail message combinations.
 * 
 * @see MailMessage
 * @see MultiPart
 * @see MimeBodyPart
 */
public interface MailMessageFactory {

    /**
     * This method creates of {@code MailMessage} interface.
     * 
     * @param host The name of SMTP server
     * @param port The connection port number.
     * 
     * @return instance of {@code MailMessage} interface
     */
    public MailMessage createMailMessage(String host, int port);

    /**
     * This method creates of {@code MultiPart} interface.
     * 
     * @return instance of {@code MultiPart} interface
     */
    public MultiPart createMultiPart();

    /**
     * This method creates of {@code MimeBodyPart} interface.
     * 
     * @return instance of {@code MimeBodyPart} interface
     */
    public MimeBodyPart createMimeBodyPart();
}
