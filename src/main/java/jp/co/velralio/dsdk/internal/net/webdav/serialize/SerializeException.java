package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import java.io.IOException;

/**
 * A request body could not be written.
 */
public class SerializeException extends IOException
{
    /**
     * Has no message or cause; only its type tells what failed.
     */
    public SerializeException()
    {
    }
}
