package jp.co.velralio.dsdk.net.webdav.methods;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * MKCOL: creates the collection at the request URI. It sends no body.
 */
public class MkcolMethod extends HttpMethodBase
{
    public MkcolMethod()
    {
    }

    public String getName()
    {
        // Method token sent as-is on the request line.
        return "MKCOL";
    }
}
