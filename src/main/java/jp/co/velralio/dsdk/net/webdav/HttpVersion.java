package jp.co.velralio.dsdk.net.webdav;

/**
 * The HTTP version of a status line, such as "HTTP/1.1".
 */
public class HttpVersion
{
    private final String version;

    public HttpVersion(String version)
    {
        this.version = version;
    }

    public String toString()
    {
        // Returns the text given to the constructor, unchanged and possibly null.
        return this.version;
    }
}
