/*
 * Base HTTP method for requests carrying an XML body. When headers are written, the Serializer
 * renders the body into a byte buffer in the chosen charset. Content-Length and Content-type are
 * set from that buffer, and writeRequestBody later sends the same bytes. The body therefore exists
 * only after writeRequestHeaders has run.
 */
package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import jp.co.velralio.dsdk.internal.net.webdav.serialize.Serializer;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;

abstract class XmlBodyMethod extends HttpMethodBase
{
  public static final String CHARSET = "utf-8";
  protected String charset = CHARSET;
  protected Serializer serializer;
  /**
   * Filled in writeRequestHeaders and sent unchanged by writeRequestBody.
   */
  private byte[] body;
  protected Vector responseURLs;

  public XmlBodyMethod(Serializer serializer)
  {
    this.responseURLs = null;

    this.serializer = serializer;
  }

  public XmlBodyMethod(Serializer serializer, String uri)
    throws IllegalArgumentException, IllegalStateException
  {
    super(uri);

    this.responseURLs = null;

    this.serializer = serializer;
  }

  public String getCharset() {
    return this.charset; }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  protected void writeRequestHeaders(HttpState state, HttpConnection connection)
    throws IOException, HttpException
  {
    // Reset on every run; with a null serializer the body stays empty and Content-Length is 0.
    this.body = new byte[0];
    ByteArrayOutputStream baos = null;
    try {
      baos = new ByteArrayOutputStream();
      if (this.serializer != null) {
        this.serializer.serialize(baos, this.charset);
        this.body = baos.toByteArray();
      }
    }
    finally {
      if (baos != null) {
        baos.close();
      }
    }

    // The length counts serialized bytes, not characters, so multi-byte characters in the charset
    // are counted correctly.
    setRequestHeader("Content-Length", "" + this.body.length);
    setRequestHeader("Content-type", "text/xml");
    super.writeRequestHeaders(state, connection);
  }

  protected boolean writeRequestBody(HttpState state, HttpConnection connection)
    throws IOException, HttpException
  {
    // Relies on HttpMethodBase writing headers before the body, so body is already set; returning
    // true reports that the body was written.
    connection.write(this.body);
    return true;
  }
}
