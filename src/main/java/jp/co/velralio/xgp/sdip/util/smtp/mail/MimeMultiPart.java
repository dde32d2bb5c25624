/*
 * Builds a MIME multipart container. Each constructor or setSubType call draws a fresh boundary
 * from MailUtil.UniqueValue and records a multipart Content-Type that carries it. writeTo then
 * frames every inherited part with that boundary before handing the part to its own writeTo.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 * SMTP multi part
 *
 */
public class MimeMultiPart extends MultiPart
{
    /**
     * Boundary string shared by contentType and writeTo. Both are always replaced together, so the
     * declared and the written delimiters stay the same.
     */
    private String boundary;

    private String sourceFile = "MimeMultiPart.java";

    /**
     * Constructor
     */
    public MimeMultiPart()
    {
        this("mixed");

    }

    /**
     * Constructor
     */
    public MimeMultiPart(String subType)
    {
        StringBuffer ctb = new StringBuffer();
        this.boundary = MailUtil.UniqueValue.getUniqueBoundaryValue();
        // For subType "alternative" this yields multipart/alternative;boundary="<generated
        // value>". The subtype is not checked, so a null appends the text null.
        ctb.append("multipart").append('/').append(subType).append(';').append(
                "boundary=\"").append(boundary).append("\"");
        this.contentType = ctb.toString();
    }

    /**
     * setSubType
     * @param subType String
     */
    public void setSubType(String subType)
    {
        StringBuffer ctb = new StringBuffer();
        // A new boundary is drawn here too, so a content type read before this call no longer
        // matches what writeTo will emit.
        this.boundary = MailUtil.UniqueValue.getUniqueBoundaryValue();
        ctb.append("multipart").append('/').append(subType).append(';').append(
                "boundary=\"").append(boundary).append("\"");
        this.contentType = ctb.toString();
    }

    /**
     * @see jp.co.velralio.xgp.sdip.util.smtp.mail.MultiPart#writeTo(java.io.Writer)
     */
    public void writeTo(Writer out) throws EmailException
    {
        BodyPart buf = null;
        try
        {
            // Each part is preceded by CRLF, "--", the boundary and CRLF. With no parts, only the
            // closing delimiter is written.
            for (final Iterator ittr = this.parts.iterator(); ittr.hasNext();)
            {
                buf = (BodyPart)ittr.next();
                out.write(new StringBuffer().append("\r\n--").append(
                        this.boundary).append("\r\n").toString());
                buf.writeTo(out);
            }
            // The closing delimiter adds "--" after the boundary and is not followed by a line
            // break.
            out.write(new StringBuffer().append("\r\n--").append(this.boundary)
                    .append("--").toString());
        }
        catch (final IOException e)
        {
            // An IOException from the writer or a part is logged and rethrown as EmailException
            // with code 54020002. Output already written stays written.
            SystemLog.writeError(
                this.jobId,
                "",
                this.sourceFile,
                "writeTo",
                54020002,
                new StringBuffer().append("write Part error : ").append(
                        e.toString()).toString());
            throw new EmailException(new StringBuffer().append(
                    "Write Part error:").append(e.toString()).toString(),
                    54020002);
        }
    }
}
