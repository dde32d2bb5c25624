package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;
import org.xmlpull.v1.XmlPullParser;

/**
 * MOVE of the request URI to a destination path on the same server. The Destination header is
 * sent as an absolute URI made from the request's scheme, host and port and the given path. An
 * existing destination is not overwritten: the server answers 412 and the caller picks another
 * name.
 */
public class MoveMethod extends HttpMethodBase
{
    private String destination;

    public MoveMethod(String destination, XmlPullParser parser)
    {
        this.destination = destination;
    }

    public String getName()
    {
        return "MOVE";
    }

    protected void writeRequestHeaders(HttpState state, HttpConnection connection)
        throws IOException, HttpException
    {
        URI dest = getURI();
        // The query is cleared so it is not carried into Destination.
        dest.setQuery(null);
        // Only the path changes; scheme, host and port stay those of the request URI.
        dest.setPath(this.destination);
        setRequestHeader("Destination", dest.getEscapedURI());
        // F makes the server refuse to replace an existing resource.
        setRequestHeader("Overwrite", "F");
        // Headers are set before the base class writes them out.
        super.writeRequestHeaders(state, connection);
    }
}
