/*
 * Client-side handle on one WebDAV URL. Each operation builds an HTTP or WebDAV method object and
 * runs it through the private execute, which points it at httpURL and sends it via the WebClient;
 * the WebClient's parser factory, registry and redirect policy shape the request. execute turns
 * any non-2xx HTTP status into an HttpException carrying the code. On success it records the
 * status and headers for getStatusCode and getResponceHeaders. Methods here that read a
 * ResponseSet close it in a finally block, but callers of propfindMethod and proppatchMethod must
 * close the returned set themselves.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.methods.MkcolMethod;
import jp.co.velralio.dsdk.net.webdav.methods.MoveMethod;
import jp.co.velralio.dsdk.net.webdav.methods.PropfindMethod;
import jp.co.velralio.dsdk.net.webdav.methods.ProppatchMethod;
import jp.co.velralio.dsdk.net.webdav.methods.PutMethodEx;
import jp.co.velralio.dsdk.net.webdav.properties.Getcontentlength;
import jp.co.velralio.dsdk.net.webdav.properties.Getcontenttype;
import jp.co.velralio.dsdk.net.webdav.properties.Resourcetype;
import jp.co.velralio.dsdk.net.webdav.properties.Supportedlock;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;
import jp.co.velralio.dsdk.net.webdav.xml.ParserFactory;

import org.apache.commons.httpclient.CircularRedirectException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.RedirectException;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;

public class WebResource {

    /**
     * Shared by every resource built without an explicit client, so changing its registry, parser
     * factory or redirect settings affects all of those resources.
     */
    public static final WebClient DEFAULT_CLIENT = new WebClient();
    protected HttpURL httpURL;
    protected WebClient webClient;

    /**
     * Read-only view over the single PROPFIND entry fetched by getInfo. Each getter looks up one
     * DAV: property and returns a default when that property is absent.
     */
    public class Info {

        private Response response;

        Info(Response resp) {
            this.response = resp;
        }

        public long getContentLength() {
            // The cast relies on the registry mapping DAV:getcontentlength to Getcontentlength. A
            // missing property yields 0, the same value as an empty resource.
            Getcontentlength len = (Getcontentlength) findProperty("getcontentlength");
            if (len != null) {
                return len.getLength();
            }
            return 0;
        }

        public String getContentType() {
            Getcontenttype t = (Getcontenttype) findProperty("getcontenttype");
            if (t != null) {
                return t.getText();
            }
            return null;
        }

        public Supportedlock supportedLock() {
            Property prop = findProperty("supportedlock");
            if (prop == null) {
                return null;
            }
            // Unlike the other getters, this one checks the type, so a property built by some
            // other registered factory gives null rather than a ClassCastException.
            if (prop instanceof Supportedlock) {
                return (Supportedlock) prop;
            }
            return null;
        }

        private Property findProperty(String name) {
            return response.getProperty(new Name("DAV:", name));
        }
    }

    /**
     * Requests the five INFO_PROPERTY_NAMES at depth 0 and wraps the first entry; an empty set
     * yields null. The finally block closes the set before the Info reaches the caller.
     */
    public Info getInfo() throws IllegalArgumentException, HttpException,
            IOException {
        Name[] names = new Name[INFO_PROPERTY_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = new Name("DAV:", INFO_PROPERTY_NAMES[i]);
        }
        ResponseSet set = null;
        try {
            if ((set = propfindMethod(0, names)).hasNext()) {
                return this.new Info(set.next());
            }
            return null;
        } finally {
            if (set != null) {
                set.close();
            }
        }
    }

    /**
     * Both fields are written only by execute after a 2xx status, so they hold the values of the
     * last successful request. Before any request they are 0 and null.
     */
    private int statusCode = 0;
    private Header[] responseHeaders = null;
    /**
     * This charset is passed to every PROPFIND this resource sends; proppatchMethod does not pass
     * it.
     */
    private String charset = "UTF-8";

    private static final String[] INFO_PROPERTY_NAMES = new String[] {
            "creationdate", "getcontentlength", "getcontenttype",
            "getlastmodified", "supportedlock"
    };

    public WebResource(String url) throws URIException {
        this(url, DEFAULT_CLIENT);
    }

    public WebResource(String url, WebClient client) throws URIException {
    	if( url.startsWith("https") ) {
    	    httpURL = new HttpsURL( url.toCharArray() );
    	}
    	else {
            httpURL = new HttpURL(url.toCharArray());
    	}
        webClient = client;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public WebResource(HttpURL httpURL) throws URIException {
        this(httpURL, DEFAULT_CLIENT);
    }

    /**
     * Keeps the given HttpURL object itself, so when moveMethod later changes the path, the
     * caller's object changes too.
     */
    public WebResource(HttpURL url, WebClient client) throws URIException {
        this.httpURL = url;
        this.webClient = client;
    }

    public HttpURL getUrl() {
        return this.httpURL;
    }

    public WebClient getWebClient() {
        return this.webClient;
    }

    /**
     * Calls propfind directly with request kind 2, a value propfindMethod never produces, at depth
     * 0. It collects the name of every property of every entry and keeps duplicates across
     * entries.
     */
    public Name[] getPropertyNames() throws IllegalArgumentException,
            IOException {
        ResponseSet resources = null;
        try {
            Vector v = new Vector();
            resources = propfind(0, 2, null);
            while (resources.hasNext()) {
                Response next = resources.next();
                Enumeration e = next.getProperties();
                while (e.hasMoreElements()) {
                    Property prop = (Property) e.nextElement();
                    v.add(prop.getName());
                }
            }
            Name[] array = new Name[v.size()];
            return (Name[]) v.toArray(array);
        } finally {
            if (resources != null) {
                resources.close();
            }
        }
    }

    /**
     * Copies the GET body into returnFile in 1024-byte chunks; FileOutputStream creates or
     * truncates the file. Returns true or throws, and the finally block closes the input and then
     * the file.
     */
    public boolean getMethod(File returnFile)
            throws CircularRedirectException, RedirectException, URIException,
            HttpException, IOException {

        InputStream is = null;
        FileOutputStream fos = null;
        int nRead;

        try {
            is = getMethodData();
            fos = new FileOutputStream(returnFile);

            byte[] buf = new byte[1024];

            while ((nRead = is.read(buf)) >= 0) {
                fos.write(buf, 0, nRead);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return true;
    }

    /**
     * execute throws for a non-2xx status before any stream is returned. On success the caller
     * owns the stream and must close it.
     */
    public InputStream getMethodData() throws CircularRedirectException,
            RedirectException, URIException, HttpException, IOException {

        GetMethod getMethod = new GetMethod();

        execute(getMethod);

        return getMethod.getResponseBodyAsStream();
    }

    /**
     * A non-2xx status throws HttpException with that code; on success nothing is returned.
     */
    public void deleteMethod() throws URIException, HttpException, IOException {

        execute(new DeleteMethod());

    }

    public void putMethod(File file) throws HttpException, IOException {
        // Body backed by a file. size reports the file length at the moment size is called, and
        // each write call opens the file again, so every write sends the file from its start.
        final class FilePutData implements PutData {

            private File file;

            FilePutData(File file) {
                this.file = file;
            }

            public final long size() {
                return this.file.length();
            }

            public final void write(OutputStream ostream) throws IOException {

                InputStream reader = null;
                try {
                    reader = new FileInputStream(this.file);

                    byte[] buf = new byte[1024];
                    int length = 0;

                    while ((length = reader.read(buf, 0, 1024)) != -1) {
                        ostream.write(buf, 0, length);
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        }

        putMethod(new FilePutData(file));
    }

    public void putMethod(PutData data) throws IOException, HttpException {
        PutMethodEx putMethod = new PutMethodEx();

        putMethod.setBody(data);

        execute(putMethod);
    }

    /**
     * Any status outside 200–299, for example 405, arrives as an HttpException with that reason
     * code.
     */
    public void mkcolMethod() throws HttpException, IOException {

        execute(new MkcolMethod());

    }

    public void moveMethod(String strDestination) throws HttpException,
            IOException {

        ParserFactory factory = webClient.getParserFactory();

        execute(new MoveMethod(strDestination, factory.createParser()));

        // Reached only when execute succeeded, so a failed move leaves the URL unchanged. The
        // destination string is taken as the new path.
        httpURL.setPath(strDestination);
    }

    /**
     * Lists the members at depth 1 that are not collections; members with non-2xx status or no
     * resourcetype are skipped. The set is always closed.
     */
    public String[] list() throws HttpException, IOException {

        // Under WebDAV, a depth-1 PROPFIND also reports the target itself. It is dropped here only
        // when it is a collection, so on a non-collection target its own name is listed.
        ResponseSet resp =
                propfindMethod(1, new Name("DAV:", "resourcetype"));
        Vector v = new Vector();

        try {
        while (resp.hasNext()) {

            Response next = resp.next();
            // This is the per-entry status, separate from the HTTP status that execute has already
            // checked.
            int stat = next.getStatusLine().getStatusCode();

            if (stat < 200 || stat >= 300) {
                continue;
            }

            Resourcetype rt =
                    (Resourcetype) next.getProperty(new Name("DAV:",
                            "resourcetype"));

            if (rt == null || rt.isCollection()) {
                continue;
            }

            // Example: "/dav/docs/a.txt/" loses its trailing slash and yields the entry "/a.txt".
            String href = next.getHref();
            if (href.endsWith("/")) {
                href = href.substring(0, href.length() - 1);
            }

            // last path segment, leading slash included
            String entry;
            // An href with no slash gives an empty entry.
            if (href.lastIndexOf("/") < 0) {
                entry = "";
            } else {
                entry = href.substring(href.lastIndexOf("/"));
            }

            v.add(entry);
        }
        } finally {
            resp.close();
        }

        String[] array = new String[v.size()];

        return (String[]) v.toArray(array);

    }

    /**
     * Depth 0, so the first entry describes this resource. An empty set throws IOException, a
     * non-2xx entry throws ResponseException, and a missing resourcetype gives false.
     */
    public boolean isCollection() throws HttpException, IOException {
        ResponseSet resp = null;

        try {
            if ((resp =
                    propfindMethod(0, new Name("DAV:", "resourcetype")))
                    .hasNext()) {

                Response next = resp.next();
                int stat = next.getStatusLine().getStatusCode();

                if (stat < 200 || stat >= 300) {
                    throw new ResponseException(next);
                }

                Resourcetype rt =
                        (Resourcetype) next.getProperty(new Name("DAV:",
                                "resourcetype"));

                if (rt != null && rt.isCollection()) {
                    return true;
                }
            } else {
                throw new IOException();
            }

        } finally {
            if (resp != null) {
                resp.close();
            }
        }

        return false;
    }

    /**
     * Both an HTTP 404 from execute and a 404 entry status from ResponseException mean false,
     * since each arrives as an HttpException with reason code 404. Other failures are rethrown. An
     * empty set throws a plain IOException, which this catch does not take.
     */
    public boolean exists() throws HttpException, IOException {
        ResponseSet resp = null;
        try {
            if ((resp =
                    propfindMethod(0, new Name("DAV:", "resourcetype")))
                    .hasNext()) {
                Response next = resp.next();
                int stat = next.getStatusLine().getStatusCode();
                if (stat < 200 || stat >= 300) {
                    throw new ResponseException(next);
                }
            } else {
                throw new IOException();
            }
        } catch (HttpException e) {
            if (e.getReasonCode() == 404) {
                return false;
            } else {
                throw e;
            }
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
        return true;
    }

    public ResponseSet propfindMethod(int depth) throws IllegalArgumentException,
            HttpException, IOException {
        // The cast selects the array overload; null names become request kind 1 further down.
        return propfindMethod(depth, (Name[]) null);
    }

    public ResponseSet propfindMethod(int depth, Name propertyname)
            throws IllegalArgumentException, HttpException, IOException {

        // A null name still makes a one-element array, so the request goes out as kind 0, not kind
        // 1.
        return propfindMethod(depth, new Name[] { propertyname });

    }

    public ResponseSet propfindMethod(int depth, Name[] propertynames)
            throws IllegalArgumentException, HttpException, IOException {
        // request kind 1 without property names, 0 with them
        return propfind(depth,
                propertynames == null ? 1 : 0,
                propertynames);
    }

    /**
     * Each call creates its own parser and serializer and gives the method the client's registry.
     * That registry is what lets the later casts to Resourcetype and Getcontentlength succeed.
     * Property names are set only when given, and the caller must close the returned set.
     */
    private ResponseSet propfind(int depth, int reqFlags, Name[] props)
            throws HttpException, IOException {

        ParserFactory factory = webClient.getParserFactory();
        PropfindMethod pfm =
                new PropfindMethod(factory.createParser(), factory
                        .createSerializer());

        pfm.setRegistry(webClient.getRegistry());
        pfm.setDepth(depth);
        pfm.setRequestKind(reqFlags);

        pfm.setCharset(this.charset);

        if (props != null) {
        	pfm.setPropertyNames(props);
        }

        execute(pfm);

        return pfm.getResponseSet();
    }

    public ResponseSet proppatchMethod(String name, String text, boolean isSet) throws HttpException, IOException {
    	return proppatchMethod( null, name, text, isSet );
    }

    /**
     * Wraps text in an element named uri:name. isSet true puts it in the set list; false puts it
     * in the remove list, where the text is still carried.
     */
    public ResponseSet proppatchMethod(String uri, String name, String text, boolean isSet) throws HttpException, IOException {
    	Element el = new Element( new Name(uri, name) );
    	el.addChild(text);
    	Property prop = new BaseProperty(el);
    	return proppatchMethod(
    			isSet? new Property[] {prop} : null,
    			isSet? null : new Property[] {prop}
    	);
    }

    /**
     * A null array is skipped; with both null, the request carries no properties. Set properties
     * are added before remove properties, each in array order.
     */
    public ResponseSet proppatchMethod(Property[] setProps, Property[] removeProps) throws HttpException, IOException {
        ParserFactory factory = webClient.getParserFactory();
        ProppatchMethod pfm =
        	new ProppatchMethod(factory.createParser(), factory.createSerializer());

        pfm.setRegistry(webClient.getRegistry());

        if( setProps != null ) {
        	for( int i = 0; i < setProps.length; i++ ) {
        		pfm.addPropertyToSet(setProps[i]);
        	}
        }

        if( removeProps != null ) {
        	for( int i = 0; i < removeProps.length; i++ ) {
        		pfm.addPropertyToRemove(removeProps[i]);
        	}
        }

        execute(pfm);

        return pfm.getResponseSet();
    }

    private int execute(HttpMethodBase method) throws HttpException,
    IOException {

        // The URI is set again on every call, so after moveMethod changes the path, later requests
        // go to the new location.
        method.setURI(httpURL);
        int stat = webClient.execute(method);

        // Example: a 207 from a PROPFIND counts as success and is stored. A 404 throws an
        // HttpException with reason code 404 and leaves the stored status and headers as they
        // were.
        if (stat >= 200 && stat < 300) {
            // The lock makes the headers and status code be stored together as one pair.
            synchronized (this) {
                this.responseHeaders = method.getResponseHeaders();
                this.statusCode = stat;
            }
        } else {
            HttpException ex = new HttpException();
            ex.setReasonCode(stat);
            throw ex;
        }

        return stat;
    }

    public Header[] getResponceHeaders() {
        return this.responseHeaders;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

}
