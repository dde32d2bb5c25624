package jp.co.velralio.xgp.sdip.util.smtp;

import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeBodyPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeMultiPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MultiPart;

/**
 * Factory class to create MailMessage.
 */
public final class MimeMessageFactory implements MailMessageFactory {

    /**
     * The instance of MimeMessageFactory.
     */
    private static MailMessageFactory instance = new MimeMessageFactory();

    /**
     * Constructor.
     */
    private MimeMessageFactory() {
    }

    /**
     * Gets an instance of this MailMessageFactory.
     * @return the instance of this factory.
     */
    public static synchronized MailMessageFactory getInstance() {
        // Stateless singleton, so all Email objects share one factory.
        return instance;
    }

    /**
     * {@inheritDoc}.
     */
    public MailMessage createMailMessage(String hostname, int port) {
        // Plain messages, multiparts and body parts are not split by size.
        return new MimeMessage(hostname, port);
    }

    /**
     * {@inheritDoc}.
     */
    public MultiPart createMultiPart() {
        return new MimeMultiPart();
    }

    /**
     * {@inheritDoc}.
     */
    public MimeBodyPart createMimeBodyPart() {
        return new MimeBodyPart();
    }
}
