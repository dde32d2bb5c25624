/*
 * Builds the partial-message versions of the message, multipart and body-part objects; Email uses
 * it when constructed with a message size. The size given to the constructor reaches only the
 * multiparts, while messages and body parts are created without it.
 */
package jp.co.velralio.xgp.sdip.util.smtp;

import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeBodyPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimePartialBodyPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimePartialMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimePartialMultiPart;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MultiPart;

/**
 * Factory class to create MimePartialMessage.
 */
public class MimePartialMessageFactory implements MailMessageFactory {

    /**
     * Stored without checks, so zero or negative sizes reach each multipart unchanged.
     */
    private int limitSize;

    /**
     * Constructor.
     * @param limitSize limitSize is int type.
     */
    public MimePartialMessageFactory(int limitSize) {
        this.limitSize = limitSize;
    }

    /**
     * {@inheritDoc}.
     */
    public MailMessage createMailMessage(String hostname, int port) {
        return new MimePartialMessage(hostname, port);
    }

    /**
     * {@inheritDoc}.
     */
    public MultiPart createMultiPart() {
        // Each call returns a new multipart sharing the same limit.
        return new MimePartialMultiPart(limitSize);
    }

    /**
     * {@inheritDoc}.
     */
    public MimeBodyPart createMimeBodyPart() {
        return new MimePartialBodyPart();
    }
}
