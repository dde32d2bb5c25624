/*
 * Collects top-level mail header fields and renders them as one CRLF-terminated block. Fields
 * added by name come first in insertion order. They are followed by From, To, Cc, Bcc, Reply-To,
 * Subject and Date when set, and then a blank line that ends the header.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SMTP Header
 *
 */
public class SMTPHeader
{
    private String date = null;

    private String subject = null;

    private String from = null;

    private StringBuffer to = null;

    private StringBuffer cc = null;

    private StringBuffer bcc = null;

    private StringBuffer replyTo = null;

    /**
     * Free-form fields already in wire format. This buffer is never null, and repeated names are
     * kept as separate lines.
     */
    private StringBuffer extra = new StringBuffer();

    /**
     * Add header field
     *
     */
    public void addHeaderField(String name, String value)
    {
        this.extra.append(name);
        this.extra.append(": ");
        this.extra.append(value);
        this.extra.append("\r\n");
    }

    /**
     * Date
     */
    public void addDate()
    {
        final Date date = Calendar.getInstance().getTime();
        // Formats the current time as day name, day, month, year, time and zone offset, using
        // English names whatever the default locale is.
        this.date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(date);
    }

    /**
     * Subject
     */
    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    /**
     * From
     */
    public void setFrom(String from)
    {
        this.from = from;
    }

    /**
     * To
     *
     */
    public void addTo(String address)
    {
        // The first address starts the list; each later one is preceded by a comma, CRLF and a
        // space, which folds the field. Example: addTo("a") then addTo("b") renders as "To: a,\r\n
        // b". Cc, Bcc and Reply-To follow the same rule.
        if (this.to == null)
            this.to = new StringBuffer();
        else
            this.to.append(",\r\n ");
        this.to.append(address);
    }

    /**
     * Cc
     */
    public void addCc(String address)
    {
        if (this.cc == null)
            this.cc = new StringBuffer();
        else
            this.cc.append(",\r\n ");
        this.cc.append(address);
    }

    /**
     * Bcc
     */
    public void addBcc(String address)
    {
        if (this.bcc == null)
            this.bcc = new StringBuffer();
        else
            this.bcc.append(",\r\n ");
        this.bcc.append(address);
    }

    /**
     * ReplyTo
     */
    public void addReplyTo(String address)
    {
        if (this.replyTo == null)
            this.replyTo = new StringBuffer();
        else
            this.replyTo.append(",\r\n ");
        this.replyTo.append(address);
    }

    /**
     * @return string representation of the SMTPHeader
     */
    public String toString()
    {
        // Fields left null are skipped, so a header with nothing set renders as just CRLF.
        final StringBuffer header = new StringBuffer();
        if (extra.length() > 0)
            header.append(this.extra.toString());
        if (this.from != null)
        {
            header.append("From: ");
            header.append(this.from);
            header.append("\r\n");
        }
        if (this.to != null)
        {
            header.append("To: ");
            header.append(this.to.toString());
            header.append("\r\n");
        }
        if (this.cc != null)
        {
            header.append("Cc: ");
            header.append(this.cc.toString());
            header.append("\r\n");
        }
        if (this.bcc != null)
        {
            header.append("Bcc: ");
            header.append(this.bcc.toString());
            header.append("\r\n");
        }
        if (this.replyTo != null)
        {
            header.append("Reply-To: ");
            header.append(this.replyTo.toString());
            header.append("\r\n");
        }
        if (this.subject != null)
        {
            header.append("Subject: ");
            header.append(this.subject);
            header.append("\r\n");
        }
        if (this.date != null)
        {
            header.append("Date: ");
            header.append(this.date);
            header.append("\r\n");
        }
        // This CRLF ends the header section. send measures the full string, including this line,
        // as its header length.
        header.append("\r\n");
        return header.toString();
    }
}
