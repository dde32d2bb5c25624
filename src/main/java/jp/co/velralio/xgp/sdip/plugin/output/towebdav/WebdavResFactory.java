/*
 * Builds a WebDAV WebResource for a target URL: getInstance supplies the shared factory,
 * createWebRes asks getWebClient for a configured HttpClient, wraps it in a WebResource and probes
 * it with exists(), turning every failure into a WebdavException with a numeric code. getWebClient
 * sets timeouts, the auth-scheme priority list, and either Kerberos credentials or NTLM-style
 * user/password credentials, and adds a proxy unless the host is excluded. Auth scheme classes are
 * loaded once into static fields, but registration in AuthPolicy and the https registration in
 * Protocol are process-wide, so the last call's choice applies to every client in the JVM. On any
 * failure the connection manager is shut down through closeConnection.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.net.webdav.FollowRedirectsSpec;
import jp.co.velralio.dsdk.net.webdav.WebClient;
import jp.co.velralio.dsdk.net.webdav.WebResource;
import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;
import jp.co.velralio.xgp.sdip.util.auth.gssapi.ClientCredential;
import jp.co.velralio.xgp.sdip.util.auth.http.NTCredentialsExt;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.ClientSession;
import jp.co.velralio.xgp.sdip.util.http.AuthSchemeFactory;
import jp.co.velralio.xgp.sdip.util.http.CredentialsFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Stateless apart from the static scheme-class cache, so one shared instance serves all callers.
 */
public final class WebdavResFactory {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static WebdavResFactory instance = new WebdavResFactory();

    private WebdavResFactory() {
    }

    /** get connect time out from config file */
    private int getConnectTimeOut() {
        // Default of 300000 ms, which is five minutes; it is kept when the setting is missing
        // (parseInt(null) throws NumberFormatException) or is not an integer.
        int timeOut = 300000;
        String conTimeoutStr = null;
        try {
            conTimeoutStr = PluginConfiguration.getString("toWebdav.connectTimeOut");
            timeOut = Integer.parseInt(conTimeoutStr);
        } catch (NumberFormatException nfe) {
            /* use default conTimeout */
        }

        // Zero or negative settings fall back to the same five-minute value, for example "0" or
        // "-1" give 300000 while "60000" gives 60000.
        if (timeOut <= 0) {
            timeOut = 5 * 60 * 1000;
        }
        return timeOut;
    }

    /**
     * create webdav
     *
     * @param targetURL target url
     * @param startPoint Start Point
     * @param subject subject
     * @param proxyConfig proxy config
     * @param traceId trace id
     * @return webdav resource
     */
    public WebResource createWebRes(TargetURL targetURL, StartPoint startPoint, Subject subject,
            ProxyConfiguration proxyConfig, String traceId, Map infMap, String sendType)
            throws WebdavException {
        WebResource webResc = null;
        WebClient webClient = null;
        boolean conn = false;
        String isCheck = "false";
        boolean isCheckBool = false;
        // Without an option map the check flag stays false; when true, failures are reported with
        // the 5404003x codes instead of the general ones.
        if (null != infMap) {
            isCheck =
                    ToWebdavUtil.getStringOptionalParam(infMap, "isCheck", "false");
            isCheckBool = Boolean.valueOf(isCheck);
        }
        /** Check whether it's SSL or not */
        if (targetURL.isSSL()) {
            /** Set SSL handler */
            SecureProtocolSocketFactory factory = KeyStoreWrapper.getSSLSocketFactoryHC();
            // Protocol.registerProtocol replaces the https handler globally, so every later
            // HttpClient in the JVM uses this key-store socket factory with default port 443.
            Protocol.registerProtocol("https", new Protocol(
                    "https", factory, 443));
        }
        /** get http URL */
        HttpURL httpURL = targetURL.getHttpURL();
        // A WebdavException thrown here needs no cleanup because no WebResource exists yet.
        webClient = getWebClient(targetURL, startPoint, subject, proxyConfig, httpURL, traceId,
                sendType);
        // Redirects of every kind are followed before exists() reports its result.
        webClient.setFollowRedirects(true);
        webClient.setFollowRedirectsSpec(FollowRedirectsSpec.ALL);

        try {
            // This block sits outside the try/finally below, so a URIException leaves nothing to
            // close and is reported as 54040015.
            webResc = new WebResource(httpURL, webClient);
            /** set UTF-8 */
            webResc.setCharset("UTF-8");

        } catch (URIException ue) {
            throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                    "createWebdavRes", 54040015,
                    "Failed to construct WebResource, " + ue.toString(), traceId);
        }

        // exists() sends the first request with the credentials and proxy set in getWebClient, so
        // authentication and connection errors surface here as exceptions.
        try {
            /**
             * Get webdav with authentication. It will be failed if the path is not existed or
             * authentication is failed.
             */

            if (!webResc.exists()) {
                /* path unavailable or access denied */
                if (isCheckBool) {
                    // In check mode a missing or forbidden path gets its own code 54040034;
                    // otherwise 54040012 with the path in the message.
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebdavRes", 54040034,
                            "URL is " + httpURL + ".", traceId);
                } else {
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebdavRes", 54040012,
                            "Requested path " + ((URI) httpURL).getPath()
                                    + " is unavailable for unexisting "
                                    + "or having not authority, " + ", " + httpURL, traceId);
                }
            }
            // Set only on success; every throw in this try, including the WebdavExceptions above,
            // leaves it false so the finally shuts the connection, while on success the caller
            // owns the open resource.
            conn = true;
            return webResc;

        } catch (ConnectTimeoutException ite) {
            // Java requires these IOException subclasses to be caught before HttpException and
            // IOException; all four connection failures map to 54040012 whether or not check mode
            // is on.
            throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                    "createWebdavRes", 54040012,
                    "Failed to connect " + targetURL.getHost() + ", " + ite.toString() + ", "
                            + httpURL, traceId);
        } catch (NoRouteToHostException nre) {
            throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                    "createWebdavRes", 54040012,
                    "Failed to connect " + targetURL.getHost() + ", " + nre.toString() + ", "
                            + httpURL, traceId);
        } catch (UnknownHostException ue) {
            throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                    "createWebdavRes", 54040012,
                    "Failed to connect " + targetURL.getHost() + ", " + ue.toString() + ", "
                            + httpURL, traceId);
        } catch (ConnectException ce) {
            throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                    "createWebdavRes", 54040012,
                    "Failed to connect " + targetURL.getHost() + ", " + ce.toString() + ", "
                            + httpURL + ", userName ", traceId);
        } catch (HttpException httpe) {
            // HttpException carries the status in getReasonCode; in check mode 401 maps to
            // 54040035, 407 (proxy authentication required) to 54040033 and any other status to
            // 54040037.
            if (isCheckBool) {
                if (401 == httpe.getReasonCode()) {
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebdavRes", 54040035,
                            "URL is " + httpURL + ", " + httpe, traceId);
                } else if (407 == httpe.getReasonCode()) {
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebdavRes", 54040033,
                            "URL is " + httpURL + ", "
                                    + httpe.getReasonCode(), traceId);
                } else {
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebdavRes", 54040037,
                            httpe.getReasonCode() + ", " + httpe.getReason(), traceId);
                }
            } else {
                // Outside check mode a 401 goes through webdavException, which takes no trace id,
                // and any other status is reported as a login failure 54040005.
                if (401 == httpe.getReasonCode()) {
                    throw ExceptionHandler.webdavException("WebdavResFactory",
                            "createWebdavRes", 54040012,
                            "URL is " + httpURL + ", " + httpe);
                } else {
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebdavRes", 54040005,
                            "Failed to login server, " + httpe.toString() + ", "
                                    + httpe.getReasonCode() + httpe.getReason() + ", " + httpURL,
                            traceId);
                }
            }
        } catch (IOException ie) {
            // Remaining I/O errors map to 54040032 in check mode and 54040014 otherwise.
            if (isCheckBool) {
                throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                        "createWebdavRes", 54040032,
                        "URL is " + httpURL + ", " + ie, traceId);
            } else {
                throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                        "createWebdavRes", 54040014, "I/O error, "
                                + ie.toString() + ", " + httpURL + ", " + "userName ", traceId);
            }
        } finally {
            // Runs after the return value is computed, so a successful resource is never closed
            // here.
            if (!conn) {
                // disconnection has to be done in case that connection is
                // failed because of HTTP connection
                closeConnection(webResc);
            }
        }
    }

    /**
     * judge if the proxy is to be used for the target host
     *
     * @param host target host
     * @param not_use_proxy ";"-separated hosts that bypass the proxy
     * @param traceId trace id
     * @return true if the proxy is to be used
     * @throws WebdavException
     */
    private boolean needProxy(String host, String not_use_proxy, String traceId)
            throws WebdavException {
        // With no exclusion list every host goes through the proxy.
        if (null == not_use_proxy || "".equals(not_use_proxy)) {
            return true;
        }
        // StringTokenizer skips empty tokens, so "hostA;;hostB" yields two entries; the first
        // entry that matches the host returns false.
        StringTokenizer st = new StringTokenizer(not_use_proxy, ";");
        while (st.hasMoreTokens()) {
            String restport = st.nextToken();
            if (!"".endsWith(restport)) {
                // Pattern matching for each entry is done entirely by
                // ToWebdavUtil.matches4Exclusion.
                if (ToWebdavUtil.matches4Exclusion(restport, host, traceId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the instance built at class load.
     */
    public static WebdavResFactory getInstance() {
        return instance;
    }

    /**
     * create and set WebClient
     *
     * @param targetURL target url
     * @param startPoint Start Point
     * @param subject subject
     * @param proxyConfig proxy config
     * @param httpURL http url
     * @param traceId trace id
     * @return WebClient
     * @throws WebdavException
     */
    private WebClient getWebClient(TargetURL targetURL, StartPoint startPoint, Subject subject,
            ProxyConfiguration proxyConfig, HttpURL httpURL, String traceId, String sendType)
            throws WebdavException {
        // A fresh WebClient per call, so the parameters and credential state below belong to this
        // resource only.
        WebClient webClient = new WebClient();

        HttpClient cli = webClient.getHttpClient();
        HttpClientParams params = new HttpClientParams();
        // The same value is used as both the connect timeout and the socket read timeout.
        int timeOut = getConnectTimeOut();
        boolean isEmbedded = false;
        if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
            isEmbedded = true;
        }
        // The auth mode decides the credential source; Kerberos is only considered for "loginUser"
        // and "proxyUser", compared without case.
        String loginSet = startPoint.getAuthMode(traceId);
        boolean krbAuth = false;
        if ("loginUser".compareToIgnoreCase(loginSet) == 0
                || "proxyUser".compareToIgnoreCase(loginSet) == 0) {
            krbAuth = startPoint.isKrbAuth(subject, isEmbedded);
        }
        List<String> authPrefs = new ArrayList<String>();
        // Kerberos keeps Negotiate, Digest, Basic; otherwise NTLM is added after Negotiate, and
        // Negotiate is mapped to the NTLM-based negotiate scheme.
        if (krbAuth) {
            authPrefs.add("Negotiate");
            authPrefs.add("Digest");
            authPrefs.add("Basic");
        } else {
            // The class is loaded once and cached, but it is registered again on every call
            // because another call may have mapped a different class to the same scheme name.
            if (ntlmSchemeClass == null) {
                ntlmSchemeClass = classForName("org.apache.commons.httpclient.auth.NTLMScheme");
            }
            AuthPolicy.registerAuthScheme(AuthPolicy.NTLM, ntlmSchemeClass);

            if (ntlmNegotiateSchemeClass == null) {
                ntlmNegotiateSchemeClass =
                        classForName("jp.co.velralio.xgp.sdip.util.auth.http.NTLMNegotiateScheme");
            }
            AuthPolicy.registerAuthScheme("Negotiate", ntlmNegotiateSchemeClass);

            authPrefs.add("Negotiate");
            authPrefs.add(AuthPolicy.NTLM);
            authPrefs.add("Digest");
            authPrefs.add("Basic");
        }
        // setParams replaces the client's parameters, so the priority list is the only client
        // parameter set here.
        params.setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
        cli.setParams(params);
        // set connection timeout
        ((HttpConnectionParams) cli.getHttpConnectionManager().getParams())
                .setConnectionTimeout(timeOut);
        ((HttpConnectionParams) cli.getHttpConnectionManager().getParams()).setSoTimeout(timeOut);
        if (true == targetURL.isSSL()) {
            if (Double.parseDouble(System.getProperty("java.vm.version").substring(0, 3)) < 1.4) {
                ((HttpConnectionParams) cli.getHttpConnectionManager().getParams())
                        .setStaleCheckingEnabled(false);
            }

        }

        HostConfiguration hostConf = cli.getHostConfiguration();

        // set parameter of retry
        DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(0, false);

        // The host, port and protocol of the client come from httpURL.
        hostConf.setHost(httpURL);
        hostConf.getParams().setParameter("http.method.retry-handler", retryHandler);
        ExceptionHandler.writeDebug("WebdavResFactory", "createWebdavRes", 0, 0,
                "httpUrl is " + ((URI) httpURL).toString(), traceId);

        HttpState state = cli.getState();
        if (krbAuth) {
            // Kerberos needs the caller's Subject to obtain a token, so a null Subject is rejected
            // with 54040015.
            if (subject == null) {
                throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                        "createWebRes", 54040015,
                        "login user must be with a authentication project!", traceId);
            }
            try {
                CredentialsFactory credentialsFactory = new CredentialsFactory();
                Credentials cre =
                        credentialsFactory.getKrb5Credentials(httpURL,
                                startPoint.getSsdkToken(subject), isEmbedded);

                // The embedded variant maps Negotiate to its own scheme; otherwise the GSS scheme
                // is used and only that credential gets the Subject, via the ClientCredential
                // cast.
                if (isEmbedded) {
                    if (ssdkKrbAuthSchemeClass == null) {
                        ssdkKrbAuthSchemeClass =
                                classForName("jp.co.velralio.xgp.sdip.util.auth.http.ssdk.SsdkKrbAuthScheme");
                    }
                    AuthPolicy.registerAuthScheme("Negotiate", ssdkKrbAuthSchemeClass);

                } else {
                    if (gssSchemeClass == null) {
                        gssSchemeClass =
                                classForName("jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme");
                    }
                    AuthPolicy.registerAuthScheme("Negotiate", gssSchemeClass);

                    // set login user to client credential
                    ((ClientCredential) cre).setSubject(subject);
                }

                // Authentication runs eagerly so Kerberos failures are reported here rather than
                // at the first request.
                new AuthSchemeFactory().getAuthScheme(isEmbedded).authenticate(cre, null);
                // Credentials are scoped to httpURL's host and port, so they are offered only to
                // that server.
                state.setCredentials(new AuthScope(((URI) httpURL).getHost(), httpURL.getPort()),
                        cre);

                ExceptionHandler.writeDebug("ToWebdavService_setting",
                        "createWebRes", 0, 0, "kerberos Authenticaion is done!",
                        traceId);
            } catch (HttpException e) {
                throw ExceptionHandler.webdavException("WebdavResFactory",
                        "createWebdavRes", 54040012,
                        "HttpException throwed because of failed Kerberos.");
            } catch (Exception e) {
                throw ExceptionHandler.webdavException("WebdavResFactory",
                        "createWebdavRes", 54040012,
                        "Anytype exception throwed because of failed Kerberos." + "\n"
                                + e.toString());
            }
        } else {
            // Empty defaults mean modes other than loginUser and proxyUser send empty NT
            // credentials.
            String userLogin = "";
            String passLogin = "";
            String domainLogin = "";

            if ("loginUser".compareToIgnoreCase(loginSet) == 0) {
                if (subject == null) {
                    throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory",
                            "createWebRes", 54040015,
                            "login user must be with a authentication project!", traceId);
                }
                // The array holds name, password and domain; a null domain keeps the empty string.
                String[] user = getUserInfo(subject, traceId, sendType);
                userLogin = user[0]; // login name
                passLogin = user[1]; // password

                if (null != user[2]) { // domain
                    domainLogin = user[2];
                }

            } else if ("proxyUser".compareToIgnoreCase(loginSet) == 0) {
                startPoint.setIsKrbAuth(false);
                userLogin = getUserName(startPoint.getUserName(traceId));
                passLogin = startPoint.getPassword();
                domainLogin = getDomain(startPoint.getUserName(traceId));
            } else {
                startPoint.setIsKrbAuth(false);
            }

            NTCredentialsExt cre = null;
            // The credential is built with domainLogin as the domain and the target host as the
            // workstation.
            cre = new NTCredentialsExt(userLogin, passLogin, targetURL.getHost(), domainLogin,
                    ClientSession.NTLMV2);
            // Unlike the Kerberos branch, the scope comes from targetURL's host and port.
            state.setCredentials(new AuthScope(targetURL.getHost(), targetURL.getPort()), cre);
        }

        // Proxy settings apply only when a configuration is given and the target host is not
        // excluded.
        if (null != proxyConfig) {
            String proxyServer = proxyConfig.getProxyServer();
            int proxyPort = proxyConfig.getProxyPort();
            String notUseProxyHost = proxyConfig.getNonProxyHost();

            if (needProxy(targetURL.getHost(), notUseProxyHost, traceId)) {
                cli.getHostConfiguration().setProxy(proxyServer, proxyPort);
                // Proxy credentials use the target host as workstation and an empty domain.
                state.setProxyCredentials(new AuthScope(proxyServer, proxyPort), new NTCredentials(
                        proxyConfig.getUsername(), proxyConfig.getPassword(),
                        targetURL.getHost(), ""));
            }
        }
        return webClient;
    }

    /**
     * get Domain
     *
     * @param username username
     * @return domain name
     */
    public String getDomain(String username) {
        String dom = "";
        int index = username.indexOf("\\");
        if (-1 != index) {
            dom = username.substring(0, index);
        }
        return dom;
    }

    /**
     * get User Name
     *
     * @param username username
     * @return login username
     */
    public String getUserName(String username) {
        String user = username;
        // Everything after the first backslash is kept, so "A\B\c" gives "B\c"; without a
        // backslash the name is returned unchanged.
        int index = username.indexOf("\\");
        if (-1 != index) {
            user = username.substring(index + 1, username.length());
        }
        return user;
    }

    public String getLoginDomain(AuthenticatedInfo ai) {
        String dom = null;
        // A null info yields a null domain instead of an exception.
        if (null == ai) {
            return dom;
        }

        dom = ai.getDomain();
        return dom;
    }


    /**
     * get user info
     *
     * @param subject subject
     * @param traceId trace id
     * @return user info (array)
     */
    protected String[] getUserInfo(Subject subject, String traceId, String sendType) {
        // Slots 0 and 1 stay null when the Subject carries no AuthenticatedInfo; slot 2 is filled
        // independently from UserInfo.
        AuthenticatedInfo retrieveInstance = AuthenticatedInfo.retrieveInstance(subject);

        String[] returnObj = new String[3];
        if (null != retrieveInstance) {
            String password = "";
            try {
                // The password is read inside a privileged block; if it fails the error is only
                // logged and the password stays "".
                password = (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws GeneralSecurityException {
                        AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
                        String ticket = ai.getPassword(null);
                        return ticket;
                    }
                }, null);
            } catch (PrivilegedActionException e) {
                // doPrivileged wraps only checked exceptions, and run declares only
                // GeneralSecurityException, so this cast always holds.
                GeneralSecurityException gse = (GeneralSecurityException) e.getException();
                ExceptionHandler.writeDebug("WebdavResFactory", "createWebRes", 0,
                        0, "Failed to get password from AuthenticatedInfo, " + gse.toString(),
                        traceId);
            }
            returnObj[0] = retrieveInstance.getUserName();
            returnObj[1] = password;
        }
        try {
            // A PluginException leaves the domain slot null, which createWebRes treats as an empty
            // domain.
            Map userInfo = UserInfo.getUserInfo(subject, sendType);
            returnObj[2] = (String) userInfo.get("domain");
        } catch (PluginException e1) {
            ExceptionHandler.writeDebug("WebdavResFactory", "getUserInfo", 0, 0,
                    "Failed to get domain from UserInfo, " + e1.toString(), traceId);
        }
        return returnObj;
    }

    /*
     * Disconnection process if the connection is failed
     */
    public void closeConnection(WebResource webResc) {
        // Shutting down the connection manager releases its connection; any exception here,
        // including a failed cast, is only logged with 54040014.
        try {
            if (null != webResc) {
                // webdavres close
                ((SimpleHttpConnectionManager) webResc.getWebClient().getHttpClient()
                        .getHttpConnectionManager()).shutdown();
                webResc = null;
            }
        } catch (Exception ie) {
            ExceptionHandler.writeDebug("WebdavResFactory", "closeConnection",
                    54040014, 0, "Failed to disconnect, " + ie.toString(), null);
        }
    }

    /**
     * Scheme classes loaded on first need and reused by every later call of getWebClient.
     */
    static Class ntlmSchemeClass;
    static Class ntlmNegotiateSchemeClass;
    static Class ssdkKrbAuthSchemeClass;
    static Class gssSchemeClass;

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so the catch of Exception around the
     * Kerberos setup does not handle it and it reaches the caller.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
