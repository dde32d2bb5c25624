package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;

/**
 * PUT whose body is a {@link RequestBody}. It extends HttpMethodBase rather than PutMethod, so that
 * redirects may be turned on for it like for any other method.
 */
public class PutMethodEx extends HttpMethodBase
{
    /**
     * Stays null until setBody is called; a PUT without a body sends no bytes after the headers.
     */
    private RequestBody body = null;

    public PutMethodEx()
    {
    }

    public String getName()
    {
        // Written as the method token of the request line.
        return "PUT";
    }

    public void setBody(RequestBody body)
    {
        this.body = body;
    }

    protected void writeRequestHeaders(HttpState state, HttpConnection connection)
        throws IOException, HttpException
    {
        // No body is sent as Content-Length 0.
        setRequestHeader("Content-Length", String.valueOf(this.body == null ? 0 : this.body.size()));
        super.writeRequestHeaders(state, connection);
    }

    protected boolean writeRequestBody(HttpState state, HttpConnection connection)
        throws IOException, HttpException
    {
        // Content-Length was already sent as body.size(), so write must put out exactly that many
        // bytes.
        if (this.body != null) {
            OutputStream out = connection.getRequestOutputStream();
            this.body.write(out);
            // Pushes any buffered bytes onto the connection before the method returns.
            out.flush();
        }
        return true;
    }
}
