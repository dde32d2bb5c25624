/*
 * Turns a multistatus parsed by PropfindParser into a stream of Response objects. Each multistatus
 * response element is expanded into an array of entries. There is one entry per propstat, all
 * sharing the first href, or, when there are no propstats, one entry per href carrying the
 * response-level status. next hands these entries out one at a time using the entries, index and
 * pending fields. It asks the parser for the next element only after the buffered entries run out.
 * close closes the parser.
 */
package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jp.co.velralio.dsdk.internal.net.webdav.parse.ParseException;
import jp.co.velralio.dsdk.internal.net.webdav.parse.PropfindParser;
import jp.co.velralio.dsdk.net.webdav.HttpVersion;
import jp.co.velralio.dsdk.net.webdav.Property;
import jp.co.velralio.dsdk.net.webdav.Response;
import jp.co.velralio.dsdk.net.webdav.ResponseSet;
import jp.co.velralio.dsdk.net.webdav.StatusLine;
import jp.co.velralio.dsdk.net.webdav.elements.Href;
import jp.co.velralio.dsdk.net.webdav.elements.Prop;
import jp.co.velralio.dsdk.net.webdav.elements.Propstat;
import jp.co.velralio.dsdk.net.webdav.elements.Status;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

final class PropfindResponseSet
implements ResponseSet
{
  private PropfindParser parser = null;
  /**
   * Entries expanded from the current multistatus response element; index is the last one handed
   * out.
   */
  private Response[] entries = null;
  private int index = -1;
  /**
   * True while entries beyond index remain, so hasNext and next must not consult the parser yet.
   */
  private boolean pending = false;
 
  public PropfindResponseSet(PropfindParser parser) 
  {
    this.parser = parser;
  }

  /**
   * Without pending entries this only asks whether the parser has another response element, so
   * next can still return null if that element expands to no entries.
   */
  public final boolean hasNext()
    {
      if (!this.pending)
        return this.parser.getMultistatus().hasNextResponse();
      
      return true;
    }

  public final Response next()
    throws ParseException
    {
      if (!this.pending)
      {
        if (this.parser.getMultistatus().hasNextResponse())
        {
          jp.co.velralio.dsdk.net.webdav.elements.Response response = this.parser.getMultistatus().nextResponse();

          ResponseEntry[] entry = null;

          Href[] hrefs = response.getHref();

          Propstat[] propstats = null;

          // Propstat case: a response with a 200 propstat and a 404 propstat gives two entries,
          // both tied to hrefs[0].
          if ((((propstats = response.getPropstats()) != null) && (propstats.length > 0))) {
            Vector entries = new Vector();

            for (int i = 0; i < propstats.length; ++i) {
              Prop prop = propstats[i].getProp();
              Status status = propstats[i].getStatus();
              entries.add(new ResponseEntry(status, hrefs[0], prop));
            }
            entry = (ResponseEntry[])entries.toArray(new ResponseEntry[entries.size()]);
          }

          // No-propstat case: a response with three hrefs and one status gives three entries with
          // a null prop, whose getProperties is empty.
          if ((propstats == null) || (propstats.length == 0))
          {
            Status status = response.getStatus();
            entry = new ResponseEntry[hrefs.length];
            for (int i = 0; i < entry.length; ++i) {
              entry[i] = new ResponseEntry(status, hrefs[i], null);
            }
          }
          this.entries = entry;
          this.index = -1;
          // An element with an empty href array leaves no entries, so this call returns null.
          this.pending = ((this.entries != null) && (this.entries.length > 0));
        } else {
          this.pending = false;
        }
        if (!this.pending) {
          return null;
        }
      }
      // With two entries, the first call returns entries[0] and sets pending to 1 > 0, which is
      // true. The second returns entries[1] and sets pending to 1 > 1, which is false, so the
      // following call reads a new element from the parser.
      Response res = this.entries[(this.index + 1)];
      this.index += 1;
      this.pending = (this.entries.length - 1 > this.index);

      return res;
    }

  /**
   * An IOException from closing the parser is printed and not passed to the caller.
   */
  public final void close() {
    try {
      this.parser.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * One href plus a status and an optional prop; status and prop may be null.
   */
  private final class ResponseEntry
    implements Response
  {
    private Status status;
    private Href href;
    private Prop prop;

    public ResponseEntry(Status status, Href href, Prop prop)
    {
      this.status = null;
      this.href = null;
      this.prop = null;
      this.status = status;
      this.href = href;
      this.prop = prop;
    }

    public final String getHref() {
      return this.href.getURI();
    }

    public final StatusLine getStatusLine() {
      // A new status line wrapper is created on each call.
      return PropfindResponseSet.this.new StatusLineImpl(this.status);
    }

    /**
     * A null prop yields an empty enumeration rather than null.
     */
    public final Enumeration getProperties() {
      if (this.prop == null) {
        return new Vector().elements();
      }

      return this.prop.getProperties();
    }

    /**
     * Scans every property and keeps all whose name equals the given one, in order, returning an
     * empty array when none match.
     */
    public final Property[] getProperties(Name name) {
      Vector properties = new Vector();
      Enumeration enumeration = getProperties();
      while (enumeration.hasMoreElements()) {
        Property property = (Property)enumeration.nextElement();
        Name propertyName = property.getName();
        if (name.equals(propertyName)) {
          properties.add(property);
        }
      }
      return (Property[])properties.toArray(new Property[properties.size()]);
    }

    /**
     * Same scan as above, but it stops at the first match and returns null when there is none.
     */
    public final Property getProperty(Name name) {
      Enumeration enumeration = getProperties();
      while (enumeration.hasMoreElements()) {
        Property property = (Property)enumeration.nextElement();
        Name propertyName = property.getName();
        if (name.equals(propertyName)) {
          return property;
        }
      }
      return null;
    }
  }

  /**
   * Read-only view of a Status; with a null status the version and reason are null and the code is
   * -1.
   */
  private final class StatusLineImpl
    implements StatusLine
  {
    private Status status = null;

    public StatusLineImpl(Status status)
    {
      this.status = status;
    }

    public final HttpVersion getHttpVersion() {
      if (this.status == null) {
        return null;
      }
      String httpVersion = this.status.getHttpVersion();

      return new HttpVersion(httpVersion);
    }

    public final int getStatusCode() {
      if (this.status == null) {
        return -1;
      }

      return this.status.getStatusCode();
    }

    public final String getReasonPhrase() {
      if (this.status == null) {
        return null;
      }

      return this.status.getReasonPhrase();
    }
  }
}
