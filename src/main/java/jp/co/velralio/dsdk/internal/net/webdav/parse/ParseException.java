package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.io.IOException;

/**
 * The response body is not the XML the parser expects.
 */
public class ParseException extends IOException
{
    public ParseException(String message)
    {
        super(message);
    }

    /**
     * Wraps a lower-level failure so it can travel as an IOException.
     */
    public ParseException(Throwable cause)
    {
        super(cause);
    }
}
