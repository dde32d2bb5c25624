package jp.co.velralio.xgp.sdip.util.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.sdip.util.UUIDGenerator;
import jp.co.velralio.xgp.sdip.util.auth.gssapi.ClientCredential;
import jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme;
import jp.co.velralio.xgp.sdip.util.auth.http.HttpKrb5Credentials;
import jp.co.velralio.xgp.sdip.util.auth.http.NTCredentialsExt;
import jp.co.velralio.xgp.sdip.util.auth.http.NTLMScheme;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.ClientSession;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.ietf.jgss.GSSException;

public class HttpServer {

    /** Authentication Negotiate */
    public static final int NEGOTIATE = 0;

    /** Authentication Basic */
    public static final int BASIC = 1;

    /** Authentication Digest */
    public static final int DIGEST = 2;

    /** Authentication NTLMV1 */
    public static final int NTLMV1 = 3;

    /** Authentication NTLMV2 */
    public static final int NTLMV2 = 4;

    /** Authentication Kerberos */
    public static final int KERBEROS = 5;

    /** HTTP Connection Timeout Value */
    protected int connectionTimeout = 30000;

    /** HTTP Connection Retry Count */
    protected int retryCount = 0;

    /** HTTP Socket Timeout Value */
    protected int socketTimeout = 30000;


    /**
     * HTTP Connection timeout value int msec.
     *
     * @param   connectionTimeout   connection timeout value in msec
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // Negative values are silently ignored and the previous value kept. Zero is accepted and
        // means no timeout in HttpClient.
        if (connectionTimeout >= 0) {
            this.connectionTimeout = connectionTimeout;
        }
    }

    /**
     * HTTP Connection retry count.
     *
     * @param  retryCount   connection retry count
     */
    public void setRetryCount(int retryCount) {
        // Negative counts are ignored. Zero means one attempt with no retries.
        if (retryCount >= 0) {
            this.retryCount = retryCount;
        }
    }

    /**
     * HTTP Socket timeout value in msec
     *
     * @param   socketTimeout   socket timeout in msec.
     */
    public void setSocketTimeout(int socketTimeout) {
        // Negative values are ignored. Zero means an infinite read timeout.
        if (socketTimeout >= 0) {
            this.socketTimeout = socketTimeout;
        }
    }

    /**
     * Puts file at the specified URL. This method converts the passing URL into a URI and
     * calls <code>put(URI uri, Credential auth, int authType, File file, Response
     * response)</code> method for execution.
     *
     * @param   uri     the HTTP location URL of the HTTP resource
     * @param   auth    HTTP authentication information
     * @param   authType HTTP authentication type sent in the authentication header
     * @param   file    a file in the file system of the calling application (source).
     * @param   response HTTP response object
     *
     * @return  the HTTP response-code returned by HTTP server, or -1 on error
     */
    public int put(String uri, Credential auth, int authType, File file, Response response) {

        // Any parse or scheme error becomes code -1, with the exception message as the response
        // message, and no request is sent.
        URI url = null;
        try {
            url = createURI(uri);
        } catch (Exception e) {
            response.setCode(-1);
            response.setMessage(e.getMessage());
            return -1;
        }

        return put(url, auth, authType, file, response);
    }

    /**
     * Puts file at the specified URL. Connects to the HTTP server using the passing URL and the
     * HTTP method is set to "Put". Authentication is done as defined by <code>authType</code>
     * and the contents of <i>file</i> are sent as the request body.
     *
     * @param   uri     the HTTP location URL of the HTTP resource
     * @param   auth    HTTP authentication information
     * @param   authType HTTP authentication type sent in the authentication header
     * @param   file    a file in the file system of the calling application (source).
     * @param   response HTTP response object
     * @return  the HTTP response-code returned by HTTP server, or -1 on error
     */
    public int put(URI uri, Credential auth, int authType, File file, Response response) {

        PutMethod putMethod = new PutMethod();
        RequestEntity entity = null;

        try {
            // The stream is handed to the entity and closed after execute. The file is
            // opened before execute, so a missing file fails without contacting the server.
            entity = new InputStreamRequestEntity(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            response.setMessage("File not found [" + file.getAbsolutePath() + "]");
            response.setCode(-1);
            return -1;
        }
        ((EntityEnclosingMethod)putMethod).setRequestEntity(entity);

        try {
            return execute(uri, auth, authType, putMethod, response);
        } finally {
            try {
                ((InputStreamRequestEntity)entity).getContent().close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes file at the specified URL. This method converts the passing URL into a URI and
     * calls <code>delete(URI uri, Credential auth, int authType, Response response)</code>
     * method for execution.
     *
     * @param   uri     the HTTP location URL of the HTTP resource
     * @param   auth    HTTP authentication information
     * @param   authType HTTP authentication type sent in the authentication header
     * @param   response HTTP response object
     *
     * @return  the HTTP response-code returned by HTTP server, or -1 on error
     */
    public int delete(String uri, Credential auth, int authType, Response response) {

        URI url = null;
        try {
            url = createURI(uri);
        } catch (Exception e) {
            response.setCode(-1);
            response.setMessage(e.getMessage());
            return -1;
        }

        return delete(url, auth, authType, response);
    }

    /**
     * Deletes file at the specified URL. Connects to the HTTP server using the passing URL and the
     * HTTP method is set to "Delete". Authentication is done as defined by <code>authType</code>.
     *
     * @param   uri     the HTTP location URL of the HTTP resource
     * @param   auth    HTTP authentication information
     * @param   authType HTTP authentication type sent in the authentication header
     * @param   response HTTP response object
     *
     * @return  the HTTP response-code returned by HTTP server, or -1 on error
     */
    public int delete(URI uri, Credential auth, int authType, Response response) {

        return execute(uri, auth, authType, new DeleteMethod(), response);
    }

    /**
     * Posts data to the specified URL. This method converts the passing URL into a URI and
     * calls <code>post(URI url, Credential auth, int authType, Request request,
     * Response response)</code> method for execution.
     *
     * @param   url     the HTTP location URL of the HTTP resource
     * @param   auth    HTTP authentication information
     * @param   authType HTTP authentication type sent in the authentication header
     * @param   request HTTP request object
     * @param   response HTTP response object
     *
     * @return  the HTTP response-code returned by HTTP server, or -1 on error
     */
    public int post(String url, Credential auth, int authType, Request request, Response response) {

        URI uri = null;
        try {
            uri = createURI(url);
        } catch (Exception e) {
            response.setCode(-1);
            response.setMessage(e.getMessage());
            return -1;
        }

        return post(uri, auth, authType, request, response);
    }

    /**
     * Posts data to the specified URL. Connects to the HTTP server using the passed URL and the
     * HTTP method is set to "Post". The request entity and the "SOAPAction" header are taken
     * from <i>request</i> when present.
     *
     * Authentication is done as defined by <i>authType</i>. The connection is released
     * before this method returns.
     *
     * @param   url     the HTTP location URL of the HTTP resource
     * @param   auth    HTTP authentication information
     * @param   authType HTTP authentication type sent in the authentication header
     * @param   request HTTP request object
     * @param   response HTTP response object
     *
     * @return  the HTTP response-code returned by HTTP server, or -1 on error
     */
    public int post(URI url, Credential auth, int authType, Request request, Response response) {

        PostMethod postMethod = new PostMethod();
        // A null entity sends the POST with no body. The SOAPAction header is added only when one
        // is given.
        RequestEntity body = request.getEntity();
        if (body != null) {
            ((EntityEnclosingMethod)postMethod).setRequestEntity(body);
        }

        String soapAction = request.getSoapAction();
        if (soapAction != null) {
            postMethod.setRequestHeader("SOAPAction", soapAction);
        }

        return execute(url, auth, authType, postMethod, response);
    }

    /**
     * Executes an HTTP GET method to the specified URL. This method converts the passing URL into
     * a URI and calls <code>get(URI uri, Credential auth, int authType, Response response)</code>
     * method for execution.
     *
     * @param     url        the HTTP location URL of the HTTP resource
     * @param     auth       HTTP authentication information
     * @param     authType   HTTP authentication type sent in the authentication header
     * @param     response   HTTP response object
     *
     * @return    the HTTP response-code integer returned by HTTP server, or -1 on error
     */
    public int get(String url, Credential auth, int authType, Response response) {

        URI uri = null;
        try {
            uri = createURI(url);
        } catch (Exception e) {
            response.setCode(-1);
            response.setMessage(e.getMessage());
            return -1;
        }

        return get(uri, auth, authType, response);
    }

    /**
     * Executes an HTTP GET method to the specified URL. This method connects to the HTTP server
     * using the passing URL and the HTTP method is set to "GET".
     *
     * Authentication is done as defined by <i>authType</i>. The response body is passed to
     * <i>response</i> for processing.
     *
     * @param     uri        the HTTP location URL of the HTTP resource
     * @param     auth       HTTP authentication information
     * @param     authType   HTTP authentication type sent in the authentication header
     * @param     response   HTTP response object
     *
     * @return    the HTTP response-code integer returned by HTTP server, or -1 on error
     */
    public int get(URI uri, Credential auth, int authType, Response response) {

        return execute(uri, auth, authType, new GetMethod(), response);
    }


    /**
     * HTTP Authentication Negotiate
     *
     * @param     client     HttpClient object
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @return    true if the process succeeded
     */
    protected boolean httpAuthNegotiate(HttpClient client, URI uri, Credential credential) {

        String host = null;
        try {
            host = uri.getHost();
        } catch (URIException e) {
            return false;
        }

        // Register the Negotiate and NTLM authentication schemes.
        AuthPolicy.registerAuthScheme("Negotiate", GSSScheme.class);
        AuthPolicy.registerAuthScheme("NTLM", NTLMScheme.class);

        List authPrefs = new ArrayList();
        boolean isAuth = false;

        // With a Subject, a Kerberos token is obtained up front, so a GSS failure aborts the whole
        // setup with false. A missing Subject just skips Negotiate, and the other schemes can
        // still apply.
        Subject subject = credential.getSubject();
        if (subject != null) {
            authPrefs.add("Negotiate");

            HttpKrb5Credentials httpKrb5Cred;
            String serviceName = null;
            try {
                serviceName = uri.getHost();
            } catch (URIException e) {
                return false;
            }

            try {
                httpKrb5Cred = new HttpKrb5Credentials(serviceName);
            } catch (Exception e) {
                return false;
            }

            ((ClientCredential)httpKrb5Cred).setSubject(subject);
            GSSScheme auth = new GSSScheme();
            try {
                auth.authenticate(httpKrb5Cred, null);
            } catch (AuthenticationException e) {
                return false;
            }

            // The AuthScope is bound to the host and port of the URI. uri.getPort() may be -1,
            // which AuthScope treats as any port.
            client.getState().setCredentials(new AuthScope(serviceName, uri.getPort(), null, "Negotiate"), httpKrb5Cred);
            isAuth = true;
        }

        // NTLM is offered only when user, password and domain are all present, and always as
        // NTLMv2. The local host name is sent as the workstation name.
        if (credential.getUserName() != null && credential.getPassword() != null && credential.getDomainName() != null) {
            String hostName = null;
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                return false;
            }

            NTCredentialsExt ntcreds = new NTCredentialsExt(credential.getUserName(),
                                                            credential.getPassword(),
                                                            hostName,
                                                            credential.getDomainName(),
                                                            ClientSession.NTLMV2);
            client.getState().setCredentials(new AuthScope(host, uri.getPort(), null, "NTLM"), ntcreds);
            authPrefs.add("NTLM");
            isAuth = true;
        }

        // Digest and Basic are added last and share one credential with no realm or scheme
        // restriction. The resulting priority order is Negotiate, NTLM, Digest, Basic, limited to
        // the schemes that had credentials.
        if (credential.getUserName() != null && credential.getPassword() != null) {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(credential.getUserName(), credential.getPassword());
            client.getState().setCredentials(new AuthScope(host, uri.getPort()), creds);
            authPrefs.add("Digest");
            authPrefs.add("Basic");
            isAuth = true;
        }

        // The priority list is set even when empty. The method still returns false in that case,
        // so no request goes out without some credential.
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

        if (isAuth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *  HTTP Authentication NTLM v1
     *
     * @param     client     HttpClient object
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @return    true if the process succeeded
     */
    protected boolean httpAuthNTLMV1(HttpClient client, URI uri, Credential credential) {

        if (client == null || uri == null || credential == null) {
            return false;
        }

        String userName = credential.getUserName();
        String password = credential.getPassword();
        String domainName = credential.getDomainName();

        // NTLM needs a domain, so a null domain fails setup rather than falling back to another
        // scheme.
        if (userName == null || password == null || domainName == null) {
            return false;
        }

        AuthPolicy.registerAuthScheme("NTLM", NTLMScheme.class);

        List authPrefs = new ArrayList();
        authPrefs.add("NTLM");
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

        String hostName = null;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return false;
        }

        // Same as NTLMv2 except for the ClientSession.NTLM version flag passed here.
        NTCredentialsExt ntcreds = new NTCredentialsExt(userName, password, hostName, domainName, ClientSession.NTLM);
        String host = null;
        try {
            host = uri.getHost();
        } catch (URIException e) {
            return false;
        }
        int port = uri.getPort();
        client.getState().setCredentials(new AuthScope(host, port, null, "NTLM"), ntcreds);
        return true;
    }

    /**
     *  HTTP Authentication NTLM v2
     *
     * @param     client     HttpClient object
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @return    true if the process succeeded
     */
    protected boolean httpAuthNTLMV2(HttpClient client, URI uri, Credential credential) {

        if (client == null || uri == null || credential == null) {
            return false;
        }

        String userName = credential.getUserName();
        String password = credential.getPassword();
        String domainName = credential.getDomainName();

        if (userName == null || password == null || domainName == null) {
            return false;
        }

        AuthPolicy.registerAuthScheme("NTLM", NTLMScheme.class);

        List authPrefs = new ArrayList();
        authPrefs.add("NTLM");
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

        String hostName = null;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return false;
        }

        NTCredentialsExt ntcreds = new NTCredentialsExt(userName, password, hostName, domainName, ClientSession.NTLMV2);
        String host = null;
        try {
            host = uri.getHost();
        } catch (URIException e) {
            return false;
        }
        int port = uri.getPort();
        client.getState().setCredentials(new AuthScope(host, port, null, "NTLM"), ntcreds);
        return true;
    }

    /**
     * HTTP Authentication Kerberos
     *
     * @param     client     HttpClient object
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @return    true if the process succeeded
     */
    protected boolean httpAuthKrb5(HttpClient client, URI uri, Credential credential) {

        if (client == null || uri == null || credential == null) {
            return false;
        }

        // Register the Negotiate authentication scheme.
        AuthPolicy.registerAuthScheme("Negotiate", GSSScheme.class);

        List authPrefs = new ArrayList();
        authPrefs.add("Negotiate");
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

        HttpKrb5Credentials httpKrb5Cred;

        String serviceName = null;
        try {
            serviceName = uri.getHost();
        } catch (URIException e) {
            return false;
        }

        try {
            httpKrb5Cred = new HttpKrb5Credentials(serviceName);
        } catch (Exception e) {
            return false;
        }

        // Unlike Negotiate, Kerberos-only mode requires a Subject and returns false without one.
        Subject subject = credential.getSubject();
        if (subject == null) {
            return false;
        }

        ((ClientCredential)httpKrb5Cred).setSubject(subject);
        GSSScheme auth = new GSSScheme();
        try {
            // Authenticating eagerly makes ticket or GSS errors fail setup, instead of surfacing
            // later as a 401 response.
            auth.authenticate(httpKrb5Cred, null);
        } catch (AuthenticationException e) {
            return false;
        }

        client.getState().setCredentials(new AuthScope(serviceName, uri.getPort(), null, "Negotiate"), httpKrb5Cred);
        return true;
    }

    /**
     * HTTP Authentication Digest
     *
     * @param     client     HttpClient object
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @return    true if the process succeeded
     */
    protected boolean httpAuthDigest(HttpClient client, URI uri, Credential credential) {

        if (client == null || uri == null || credential == null) {
            return false;
        }

        String userName = credential.getUserName();
        String password = credential.getPassword();

        // Digest needs only the user name and password, like Basic.
        if (userName == null || password == null) {
            return false;
        }

        List authPrefs = new ArrayList();
        authPrefs.add("Digest");
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userName, password);
        String host = null;
        try {
            host = uri.getHost();
        } catch (URIException e) {
            return false;
        }

        client.getState().setCredentials(new AuthScope(host, uri.getPort(), null, "Digest"), creds);
        return true;
    }

    /**
     * HTTP Authentication Basic
     *
     * @param     client     HttpClient object
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @return    true if the process succeeded
     */
    protected boolean httpAuthBasic(HttpClient client, URI uri, Credential credential) {

        if (client == null || uri == null || credential == null) {
            return false;
        }

        String userName = credential.getUserName();
        String password = credential.getPassword();

        if (userName == null || password == null) {
            return false;
        }

        List authPrefs = new ArrayList();
        authPrefs.add("Basic");
        client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userName, password);
        String host = null;
        try {
            host = uri.getHost();
        } catch (URIException e) {
            return false;
        }

        client.getState().setCredentials(new AuthScope(host, uri.getPort(), null, "Basic"), creds);
        return true;
    }

    /**
     * Execute Specified HTTP Operation
     *
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @param     authType   HTTP authentication type sent in the authentication header
     * @param     method     HTTP method
     * @param     response   HTTP response object
     * @return    an HTTP status code, or -1 on error
     */
    protected int execute(URI uri, Credential credential, int authType, HttpMethod method, Response response) {

        String protocolName = null;

        // Only an exact lowercase "https" scheme takes the SSL path. createURI accepts "HTTPS" in
        // any case, so a differently cased scheme skips the rename and registration here.
        if ("https".equals(uri.getScheme())) {
            try {
                // The renamed URI replaces the parameter. From here on, both setURI and
                // setupHttpClient see the UUID scheme, which is what ties them to the registered
                // protocol.
                uri = renameSSLScheme(uri);
            } catch (URIException e) {
                response.setMessage(e.getMessage());
                response.setCode(-1);
                return -1;
            }
            // prepareSSL registers the renamed scheme globally. Its name is stored so the outer
            // finally can unregister it on every exit path, including the early returns below.
            protocolName = prepareSSL(uri);
        }

        try {
            try {
                method.setURI(uri);
            } catch (URIException e) {
                response.setMessage(e.getMessage());
                response.setCode(-1);
                return -1;
            }
            HttpClient client = setupHttpClient(uri, credential, authType);
            if (client != null) {
                try {
                    int status = client.executeMethod(method);
                    // The body stream is consumed here, before the finally releases the
                    // connection. Response must finish reading inside processResponse.
                    response.processResponse(method.getResponseBodyAsStream(), status);
                    response.setMessage(HttpStatus.getStatusText(status));
                    response.setCode(status);
                    return status;
                } catch (HttpException e) {
                    response.setMessage(e.getMessage());
                    response.setCode(-1);
                    return -1;
                } catch (IOException e) {
                    response.setMessage(e.getMessage());
                    response.setCode(-1);
                    return -1;
                } finally {
                    method.releaseConnection();
                    // The per-request pool is shut down, so the released connection is closed.
                    ((MultiThreadedHttpConnectionManager)client.getHttpConnectionManager()).shutdown();
                }
            } else {
                response.setCode(-1);
                response.setMessage("Failed to setup http client");
                return -1;
            }

        } finally {
            // Runs after the inner finally has released the connection, so the per-request
            // protocol entry stays registered for as long as the connection may still use it.
            // protocolName is null for plain HTTP, and cleanupSSL then does nothing.
            cleanupSSL(protocolName);
        }
    }

    /**
     * Setup HTTP Client
     *
     * @param     uri        a URI to authenticate
     * @param     credential Credential information
     * @param     authType   HTTP authentication type sent in the authentication header
     * @return    HttpClient object, or null if authentication setup failed
     */
    protected HttpClient setupHttpClient(URI uri, Credential credential, int authType) {

        // A new connection manager and client are built on every call. Timeouts and the retry
        // count are therefore read from the fields at request time, so changing a setter affects
        // only later requests.
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setConnectionTimeout(connectionTimeout);
        params.setSoTimeout(socketTimeout);

        HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
        client.getHttpConnectionManager().setParams(params);

        // The retry handler takes retryCount tries. The false flag means a request whose body was
        // already sent is not retried.
        DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(retryCount, false);
        HostConfiguration hostConfig = client.getHostConfiguration();
        hostConfig.setHost(uri);
        hostConfig.getParams().setParameter("http.method.retry-handler", retryHandler);

        boolean success = false;
        switch (authType) {
        case NEGOTIATE:
            success = httpAuthNegotiate(client, uri, credential);
            break;
        case BASIC :
            success = httpAuthBasic(client, uri, credential);
            break;
        case DIGEST:
            success = httpAuthDigest(client, uri, credential);
            break;
        case NTLMV1:
            success = httpAuthNTLMV1(client, uri, credential);
            break;
        case NTLMV2:
            success = httpAuthNTLMV2(client, uri, credential);
            break;
        case KERBEROS:
            success = httpAuthKrb5(client, uri, credential);
            break;
        default :
            success = false;
            break;
        }

        // A failed or unknown authType yields null. execute reports that as "Failed to setup http
        // client" with code -1, and no request is sent.
        return success ? client : null;
    }

    /**
     * Create an URI object from a string.
     *
     * @param    uri  an URI
     * @return   URI object
     * @see org.apache.commons.httpclient.URI
     */
    protected URI createURI(String uri) throws Exception {

        URI tmpUrl = null;
        URI url = null;

        try {
            // The string is first parsed as already escaped. If that throws URIException, it is
            // retried as unescaped text, so strings containing raw characters that are not valid
            // escapes are still accepted. A null string ends in NullPointerException either way.
            tmpUrl = new URI(uri, true);
        } catch (URIException e) {
            try {
                tmpUrl = new URI(uri, false);
            } catch (URIException ex) {
                throw ex;
            } catch (NullPointerException ex) {
                throw ex;
            }
        } catch (NullPointerException e) {
            throw e;
        }

        // Only http and https (in any case) are accepted. Any other scheme, or a missing one,
        // fails with a plain Exception, which the String overloads turn into code -1.
        if ("http".equalsIgnoreCase(tmpUrl.getScheme())) {
            try {
                url = new HttpURL(tmpUrl.getURI());
            } catch (URIException ex) {
                throw ex;
            }
        } else if ("https".equalsIgnoreCase(tmpUrl.getScheme())) {
            try {
                url = new HttpsURL(tmpUrl.getURI());
            } catch (URIException ex) {
                throw ex;
            }
        } else {
            throw new Exception("Unknown protocol scheme [" + tmpUrl.getScheme() + "] URL [" + uri + "]");
        }

        return url;
    }

    /**
     * Rename Protocol Scheme
     *
     * @param     url        a URL object
     * @return    a URL object with renamed scheme
     * @see org.apache.commons.httpclient.URI
     */
    protected URI renameSSLScheme(URI url) throws URIException {

        String uri = url.getURI();
        StringBuffer sb = new StringBuffer();
        sb.append(UUIDGenerator.getInstance().generateRandomBasedUUID()).append(uri.substring(uri.indexOf("://"), uri.length()));
        return new URI(sb.toString(), false);
    }

    /**
     * Prepare SSL connection
     *
     * @param     uri        a URI object
     * @return    prepared protocol name
     */
    protected String prepareSSL(URI uri) {

        SecureProtocolSocketFactory sslSock = KeyStoreWrapper.getSSLSocketFactoryHC();

        // The default port is 443 when the URI carries none. getPort() returns -1 when no port is
        // given, so any value of 0 or less also falls back to 443.
        int port = 443;
        if (uri.getPort() > 0) {
            port = uri.getPort();
        }

        // The Protocol is keyed and labelled by the URI's scheme. After renameSSLScheme that
        // scheme is the UUID, so this registration is unique to one request.
        Protocol.registerProtocol(uri.getScheme(), new Protocol(uri.getScheme(), sslSock, port));
        return uri.getScheme();
    }

    /**
     * Prepare SSL connection
     *
     * @param url  a URL object
     * @return prepared protocol name
     */
    protected String prepareSSL(HttpsURL url) {

        SecureProtocolSocketFactory sslSock = KeyStoreWrapper.getSSLSocketFactoryHC();

        int port = 443;
        if (url.getPort() > 0) {
            port = url.getPort();
        }

        // This overload registers under its own random name while labelling the Protocol "https".
        // Callers must pass the returned name to cleanupSSL, or the registry entry stays behind.
        String protocolName = UUIDGenerator.getInstance().generateRandomBasedUUID();
        Protocol.registerProtocol(protocolName, new Protocol("https", sslSock, port));
        return protocolName;
    }

    /**
     * Cleanup SSL connection
     *
     * @param   protocolName    protocol name
     */
    protected void cleanupSSL(String protocolName) {

        if (protocolName != null) {
            Protocol.unregisterProtocol(protocolName);
        }
    }
}
