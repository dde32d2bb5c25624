/*
 * Sends GET, POST, PUT and DELETE requests with commons HttpClient, after setting up the
 * authentication chosen by one of the int constants. The String-URL overloads parse the URL with
 * createURI into an HttpURL or HttpsURL and then delegate to the URI overloads. All of these end
 * in execute, which builds a fresh HttpClient through setupHttpClient and, for https, registers a
 * temporary Protocol for that request only. Each call returns the HTTP status or -1, and writes
 * the code and a message into the caller's Response. The timeout and retry fields are read on each
 * call, so the setters affect later requests.
 */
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
import jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme;
import jp.co.velralio.xgp.sdip.util.auth.http.HttpKrb5Credentials;
import jp.co.velralio.xgp.sdip.util.auth.http.NTCredentialsExt;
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
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.ietf.jgss.GSSException;

/**
 *  HTTPサーバに対してwebメソッドを呼び出すクラス。
 *  <br>
 *  各webメソッドは指定された認証方式で認証を設定して実行します。
 *  <p>
 *  本クラスを使用する際に外部から設定する項目は以下の通り。
 *  <ul>
 *  <li>コネクションタイムアウト時間(msec)<br>
 *      HTTPサーバとのコネクションを確立するのに許可する時間。(msec)<br>
 *      "0"は無限大になるので気をつけてくれ。<br>
 *      「{@link #setConnectionTimeout(int) setConnectionTimeout()}」を使う。<br>
 *  <li>コネクションリトライ回数<br>
 *      HTTPサーバとのコネクション確立に失敗した場合、何度リトライするか。<br>
 *      「{@link #setRetryCount(int) setRetryCount()}」を使う。<br>
 *  <li>ソケットタイムアウト時間(msec)<br>
 *      HTTPサーバからの応答を受信できなかった場合にwebメソッド処理を中断する時間。<br>
 *      「0」は無限大になるので設定はやめておけ。<br>
 *      「{@link #setSocketTimeout(int) setSocketTimeout()}」を使う。<br>
 *  </ul>
 *  
 *  HTTPメソッドの実行結果は、Responseにステータスとメッセージを格納して返す。<br>
 */
public class HttpServer {
 
    /** どの認証方式も対応 */
    public final static int NEGOTIATE   = 0;
    /** BASIC */
    public final static int BASIC       = 1;
    /** DIGEST */
    public final static int DIGEST      = 2;
    /** NTLMv1 */
    public final static int NTLMV1      = 3;
    /** NTLMv2 */
    public final static int NTLMV2      = 4;
    /** kerberos */
    public final static int KERBEROS    = 5;
    
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    /** コネクションタイムアウト(msec)のデフォルト値 */
    protected int connectionTimeout = 30000;
    
    /** コネクションリトライ回数のデフォルト値 */
    protected int retryCount        = 0;
    
    /** ソケットタイムアウト(msec)のデフォルト値 */
    protected int socketTimeout     = 30000;
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Member Method
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * コネクションタイムアウト(msec)を設定する。
     * @param milliseconds  0以上の値。
     */
    public void setConnectionTimeout(int milliseconds) {
        // A negative value is ignored and the previous value stays. Zero is accepted.
        if (milliseconds >= 0) {
            connectionTimeout = milliseconds;
        }
    }
    
    /**
     * コネクションリトライ回数を設定する。
     * @param times  0以上の値。
     */
    public void setRetryCount(int times) {
        // The count is handed to DefaultHttpMethodRetryHandler with retrying of already-sent
        // requests disabled.
        if (times >= 0) {
        	retryCount = times;
        }
    }
    
    /**
     * ソケットタイムアウト(msec)を設定する。
     * @param milliseconds  0以上の値。
     */
    public void setSocketTimeout(int milliseconds) {
        if (milliseconds >= 0) {
            socketTimeout = milliseconds;
        }
    }

    /**
     * PUTメソッドを実行する。
     * @param url           投入先のURL。
     * @param credential    アクセスユーザの資格 (Subject / UserName / Password / Domain)。
     * @param authScheme    認証方式を指定する。
     * @param contents      PUTするコンテンツを含むファイル。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int put(
             String  url
            ,Credential credential
            ,int    authScheme
            ,File   contents
            ,Response   response
    ) {
        URI uri = null;
        try {
            // Parse failures become code -1 with the exception's message, and no request is sent.
            // These include bad syntax, a null URL, or a scheme other than http or https.
            uri = createURI(url);
        }
        catch (Exception t) {
            response.setCode(-1);
            response.setMessage(t.getMessage());        
            return -1;
        }
        return this.put(uri, credential, authScheme, contents, response);
    }

    /**
     * PUTメソッドを実行する。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param contents      PUTするコンテンツを含むファイル。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int put(
             URI     uri
            ,Credential credential
            ,int    authScheme
            ,File   contents
            ,Response   response
    ) {
        PutMethod putMethod = new PutMethod();
        InputStreamRequestEntity entity = null;
        try {
            // The file is opened before any connection is made. A missing file returns -1 with its
            // absolute path in the message.
            entity = new InputStreamRequestEntity(
                    new FileInputStream(contents));
        }
        catch (FileNotFoundException fnfe) {
            response.setMessage("File not found ["
                    + contents.getAbsolutePath()
                    + "]");
            response.setCode(-1);
            return -1;
        }
        putMethod.setRequestEntity(entity);
        
        // The finally block closes the file stream whether execute returns or throws. An
        // IOException on close is ignored.
        try {
            return execute(uri, credential, authScheme, putMethod, response);
        }
        finally {
            try {
                entity.getContent().close();
            }
            catch (IOException ioe) {
            }
        }
    }

    /**
     * DELETEメソッドを実行する。
     * @param url           投入先のURL。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int delete(
             String  url
            ,Credential credential
            ,int    authScheme
            ,Response   response
    ) {
        URI uri = null;
        try {
            uri = createURI(url);
        }
        catch (Exception t) {
            response.setCode(-1);
            response.setMessage(t.getMessage());        
            return -1;
        }
        return this.delete(uri, credential, authScheme, response);
    }

    /**
     * DELETEメソッドを実行する。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int delete(URI uri, Credential credential, int authScheme,
            Response response) {
        return execute(uri, credential, authScheme, new DeleteMethod(),
            response);
    }

    /**
     * POSTメソッドを実行する。
     * @param url           投入先のURL。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param request       POSTするコンテンツ。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int post(
             String  url
            ,Credential credential
            ,int    authScheme
            ,Request    request
            ,Response   response
    ) {
        URI uri = null;
        try {
            uri = createURI(url);
        }
        catch (Exception t) {
            response.setCode(-1);
            response.setMessage(t.getMessage());        
            return -1;
        }
        return this.post(uri, credential, authScheme, request, response);
    }

    /**
     * POSTメソッドを実行する。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param request       POSTするコンテンツ。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int post(
             URI             uri
            ,Credential         credential
            ,int            authScheme
            ,Request        request
            ,Response       response
    ) {
        PostMethod postMethod = new PostMethod();
        // A Request without an entity produces a POST with no body. The SOAPAction header is added
        // only when the Request supplies one.
        RequestEntity entity = request.getEntity();
        if (entity != null) {
            postMethod.setRequestEntity(entity);
        }
        
        String soapAction = request.getSoapAction();
        if (soapAction != null) {
            postMethod.setRequestHeader("SOAPAction", soapAction);
        }
        
        return execute(uri, credential, authScheme, postMethod, response);
    }

    /**
     * GETメソッドを実行する。
     * @param url           投入先のURL。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int get(
             String  url
            ,Credential credential
            ,int    authScheme
            ,Response response
    ) {
        URI uri = null;
        try {
            uri = createURI(url);
        }
        catch (Exception t) {
            response.setCode(-1);
            response.setMessage(t.getMessage());        
            return -1;
        }
        return this.get(uri, credential, authScheme, response);
    }

    /**
     * GETメソッドを実行する。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     * 
     * @return  HTTPステータスコード。失敗時は-1。
     */
    public int get(URI uri, Credential credential, int authScheme,
            Response response) {
        // Each call gets its own method object, so nothing carries over between requests.
        return execute(uri, credential, authScheme, new GetMethod(), response);
    }

    
    /**
     * HTTP AUTHENTICATION を行う(NEGOTIATE)。
     * @param client        コネクションするクライアント
     * @param uri           URI
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * 
     * @return
     *      true: 認証対応を設定成功
     *      false: 認証対応設定に失敗
     */
    protected boolean httpAuthNegotiate(HttpClient client, URI uri,
            Credential credential) {
        
        // Builds the scheme priority list from what the credential can support. Negotiate is added
        // when there is a Subject, NTLM when a user name, password and domain are all present, and
        // Digest and Basic when a user name and password are present. For example, a
        // name/password/domain credential with no Subject gives ["NTLM","Digest","Basic"]. The
        // method returns true if at least one scheme was added.
        boolean triedAuth = false;
        
        String host = null;
        try {
            host = uri.getHost();
        } 
        catch (URIException e1) {
            return false;
        }

        // AuthPolicy.registerAuthScheme is static, so this maps the names to these classes for
        // every HttpClient in the JVM, not only for this client.
        AuthPolicy.registerAuthScheme("Negotiate", gssSchemeClass == null ? (gssSchemeClass = classForName("jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme")) : gssSchemeClass);
        AuthPolicy.registerAuthScheme("NTLM", ntlmSchemeClass == null ? (ntlmSchemeClass = classForName("jp.co.velralio.xgp.sdip.util.auth.http.NTLMScheme")) : ntlmSchemeClass);
        List authPrefs = new ArrayList();
        // This call may run the profile-ID login inside Credential.
        Subject subject = credential.getSubject();
        
        // Subjectがあれば対応する。
        if ( subject != null ) {
            authPrefs.add("Negotiate");
        	// Subject が渡された場合
            HttpKrb5Credentials cred = null;
            try {
                host = uri.getHost();
            } 
            catch (URIException e) {
                return false;
            }
        	try {
				cred = new HttpKrb5Credentials(host);
			} 
        	catch (GSSException e) {
				return false;
			}
        	cred.setSubject(subject);
        	GSSScheme auth = new GSSScheme();
        	try {
				// The GSS handshake is started before any request, with a null method. If it
				// fails, the whole setup returns false, even when other schemes could have been
				// used.
				auth.authenticate(cred, null);
			} catch (AuthenticationException e) {
				return false;
			}
    		// The scope matches any realm but only the Negotiate scheme on this host and port.
    		AuthScope scope = new AuthScope(host, uri.getPort(), null, "Negotiate");
    		client.getState().setCredentials(scope, cred );
        	triedAuth = true;
        }
		
		// The Negotiate path always creates NTLM credentials in NTLMV2 mode.
		if ((credential.getUserName() == null)
		 || (credential.getPassword() == null)
		 || (credential.getDomainName() == null)){
            
            // NTLMつかえないよ。
        }
        else {
        	// UserName/Password/Domainが渡された
        	// NTLM対応のためのプロパティ設定。
            String workStation = null;
            try {
                // The local host name is sent as the NTLM workstation. If the lookup fails, the
                // method returns false and drops the schemes already prepared.
                workStation = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e) {
                return false;
            }
            NTCredentialsExt ntCredentials = new NTCredentialsExt(
                    credential.getUserName(),
                    credential.getPassword(),
                    workStation,
                    credential.getDomainName(),
                    ClientSession.NTLMV2);
            AuthScope scope = new AuthScope(host, uri.getPort(), null, "NTLM");
            client.getState().setCredentials(scope, ntCredentials);
            
            authPrefs.add("NTLM");
            triedAuth = true;
        }
        
        if ((credential.getUserName() == null)
            || (credential.getPassword() == null)) {
            
            // Digest/Basicつかえないよ。
        }
        else {
        	// UserName/Passwordが渡された
        	// Digest/Basic対応のためのプロパティ設定。
            UsernamePasswordCredentials uPassCred
                = new UsernamePasswordCredentials(
                    credential.getUserName(),
                    credential.getPassword());
            // This scope names no scheme, so one set of credentials serves both Digest and Basic
            // challenges on this host and port.
            client.getState().setCredentials(new AuthScope(host, uri.getPort()), uPassCred);

            // クライアントがサポートする認証方式の優先順位指定
            authPrefs.add("Digest");
            authPrefs.add("Basic");
            
            triedAuth = true;
        }
        
       	// The list is set even when it is empty. In that case triedAuth is false, and
       	// setupHttpClient discards the client.
       	client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);

        if (triedAuth) {
        	return true;
        } 
        else {
        	return false;
        }
    }

    /**
     * HTTP AUTHENTICATION を行う(NTLMV1)。
     * @param client        コネクションするクライアント
     * @param _uri          URI
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * 
     * @return
     *      true: 認証対応を設定成功
     *      false: 認証対応設定に失敗
     */
    protected boolean httpAuthNTLMV1(
            HttpClient client,
            URI _uri,
            Credential credential) {

        // Null arguments, or a missing user name, password or domain, fail before any client state
        // is touched.
        if (client == null
            || _uri == null
            || credential == null) {

            return false;
        }
        
        // UserName/Password/Domainが渡されたので対応する。
        if ((credential.getUserName() == null)
            || (credential.getPassword() == null)
            || (credential.getDomainName() == null)) {
                
            return false;
        }
        
        AuthPolicy.registerAuthScheme("NTLM", ntlmSchemeClass == null ? (ntlmSchemeClass = classForName("jp.co.velralio.xgp.sdip.util.auth.http.NTLMScheme")) : ntlmSchemeClass);
        
        List authPrefs = new ArrayList();
        // Only NTLM is listed, so the client will not answer challenges for other schemes.
        authPrefs.add("NTLM");
        
       	client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);

        String workStation = null;
        
        try {
            workStation = InetAddress.getLocalHost().getHostName();
        } 
        catch (UnknownHostException e) {
            return false;
        }        
        
        // ClientSession.NTLM is the only difference from httpAuthNTLMV2, which passes
        // ClientSession.NTLMV2.
        NTCredentialsExt ntCredentials = new NTCredentialsExt(
                credential.getUserName(),
                credential.getPassword(),
                workStation,
                credential.getDomainName(),
                ClientSession.NTLM);

        String host = null;
        try {
            host = _uri.getHost();
        } 
        catch (URIException e) {
            return false;
        }
        
        AuthScope scope = new AuthScope(host, _uri.getPort(), null, "NTLM");
        client.getState().setCredentials(scope, ntCredentials);
        
        return true;    
    }

    /**
     * HTTP AUTHENTICATION を行う(NTLMV2)。
     * @param client        コネクションするクライアント
     * @param _uri          URI
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * 
     * @return
     *      true: 認証対応を設定成功
     *      false: 認証対応設定に失敗
     */
    protected boolean httpAuthNTLMV2(
            HttpClient client,
            URI _uri,
            Credential credential) {

        if (client == null
            || _uri == null
            || credential == null) {

            return false;
        }
        
        // UserName/Password/Domainが渡されたので対応する。
        if ((credential.getUserName() == null)
            || (credential.getPassword() == null)
            || (credential.getDomainName() == null)) {
                
            return false;
        }
        
        AuthPolicy.registerAuthScheme("NTLM", ntlmSchemeClass == null ? (ntlmSchemeClass = classForName("jp.co.velralio.xgp.sdip.util.auth.http.NTLMScheme")) : ntlmSchemeClass);
        
        List authPrefs = new ArrayList();
        authPrefs.add("NTLM");
        
       	client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
        
        String workStation = null;
        
        try {
            workStation = InetAddress.getLocalHost().getHostName();
        } 
        catch (UnknownHostException e) {
            return false;
        }        
        
        NTCredentialsExt ntCredentials = new NTCredentialsExt(
                credential.getUserName(),
                credential.getPassword(),
                workStation,
                credential.getDomainName(),
                ClientSession.NTLMV2);

        String host = null;
        try {
            host = _uri.getHost();
        } 
        catch (URIException e) {
            return false;
        }
        
        AuthScope scope = new AuthScope(host, _uri.getPort(), null, "NTLM");
        client.getState().setCredentials(scope, ntCredentials);
        
        return true;    
    }

    /**
     * HTTP AUTHENTICATION を行う(KERBEROS)。
     * @param client        コネクションするクライアント
     * @param _uri          URI
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * 
     * @return
     *      true: 認証対応を設定成功
     *      false: 認証対応設定に失敗
     */
    protected boolean httpAuthKrb5(HttpClient client, URI _uri, Credential credential) {
        
        // A Subject is required and there is no fallback to a user name and password. The
        // Negotiate registration and priority list are set before that check.
        if ((client == null) || (_uri == null) || (credential == null)) {
            return false;
        }
        
        AuthPolicy.registerAuthScheme("Negotiate", gssSchemeClass == null ? (gssSchemeClass = classForName("jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme")) : gssSchemeClass);

        // クライアントがサポートする認証方式の優先順位指定
        List authPrefs = new ArrayList();
        authPrefs.add("Negotiate");
        
        client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
        
        String host = null;
        try {
            host = _uri.getHost();
        } 
        catch (URIException e) {
            return false;
        }
        
        HttpKrb5Credentials cred = null;
        
        try {
            // The credential object is created before the Subject is checked. A null Subject
            // therefore still returns false, after the GSS setup above has run.
            cred = new HttpKrb5Credentials(host);
        } 
        catch (GSSException e) {
            return false;
        }
        
        Subject subject = credential.getSubject();
        
        if (subject == null) {
            return false;
        }
        else {
            cred.setSubject(subject);
        }
        
        GSSScheme auth = new GSSScheme();
        try {
            // The handshake starts eagerly, and a failure makes setupHttpClient return null.
            auth.authenticate(cred, null);
        } 
        catch (AuthenticationException e) {
            return false;
        }
        
        AuthScope scope = new AuthScope(host, _uri.getPort(), null, "Negotiate");
        
        client.getState().setCredentials(scope, cred );
        
        return true;
    }

    /**
     * HTTP AUTHENTICATION を行う(DIGEST)。
     * @param client        コネクションするクライアント
     * @param _uri          URI
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * 
     * @return
     *      true: 認証対応を設定成功
     *      false: 認証対応設定に失敗
     */
    protected boolean httpAuthDigest(
            HttpClient client,
            URI _uri,
            Credential credential) {

        if (client == null
            || _uri == null
            || credential == null) {

            return false;
        }
        
        // UserName/Passwordが渡されたので対応する。
        if ((credential.getUserName() == null)
            || (credential.getPassword() == null)) {
                
            return false;
        }
        
        // クライアントがサポートする認証方式の優先順位指定
        List authPrefs = new ArrayList();
        authPrefs.add("Digest");
        
       	client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
        
        UsernamePasswordCredentials uPassCred = new UsernamePasswordCredentials(
            credential.getUserName(),
            credential.getPassword());

        String host = null;
        try {
            host = _uri.getHost();
        } 
        catch (URIException e) {
            return false;
        }
        
        // The scope is limited to the Digest scheme on this host and port, with any realm.
        AuthScope scope = new AuthScope(host, _uri.getPort(), null, "Digest");
        client.getState().setCredentials(scope, uPassCred );

        return true;
    }

    /**
     * HTTP AUTHENTICATION を行う(BASIC)。
     * @param client        コネクションするクライアント
     * @param _uri          URI
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * 
     * @return
     *      true: 認証対応を設定成功
     *      false: 認証対応設定に失敗
     */
    protected boolean httpAuthBasic(
            HttpClient client,
            URI _uri,
            Credential credential) {
        
        if (client == null
            || _uri == null
            || credential == null) {

            return false;
        }
        
        // UserName/Passwordが渡されたので対応する。
        if ((credential.getUserName() == null)
            || (credential.getPassword() == null)) {
                
            return false;
        }
        
        // クライアントがサポートする認証方式の優先順位指定
        List authPrefs = new ArrayList();
        authPrefs.add("Basic");
        
       	client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
        
        UsernamePasswordCredentials uPassCred = new UsernamePasswordCredentials(
            credential.getUserName(),
            credential.getPassword());

        String host = null;
        try {
            host = _uri.getHost();
        } 
        catch (URIException e) {
            return false;
        }
        
        AuthScope scope = new AuthScope(host, _uri.getPort(), null, "Basic");
        client.getState().setCredentials(scope, uPassCred );
        
        return true;    
    }

    /**
     * HTTP METHODを実行する
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     * @param method        実行するメソッド
     * @param response  HTTPレスポンスから得られるステータスやメッセージを格納する。
     *                  
     * @return  HTTPステータスコード。失敗時は-1。
     */
    protected int execute(
            URI _uri
           ,Credential credential
           ,int    authScheme
           ,HttpMethod method
           ,Response   response) {
        
        
        // HTTP METHODにURIをセットする
        try {
            // If the URI is rejected, only the message is written before -1 is returned.
            method.setURI(_uri);
        }
        catch (URIException urie) {
            response.setMessage(urie.getMessage());        
            return -1;
        }
        
        // HttpClientを準備する。
        HttpClient client = setupHttpClient(_uri, credential, authScheme);
        
        // A null client means the chosen scheme could not be set up. The result is then code -1
        // with the message "Failed to setup http client".
        int code = 0;
        if (client != null) {

            String entry = null;
            try {
                // For https, a protocol entry using the SSL socket factory from KeyStoreWrapper is
                // registered for the duration of this call only. The method's URI then takes the
                // entry's ID as its scheme, so the client looks that entry up when it connects.
                if (_uri instanceof HttpsURL) {
                    entry = prepareSSL((HttpsURL)_uri);
                    method.setURI(new URI(entry + _uri.getEscapedURI().substring(_uri.getScheme().length()), true));
                }
                // Execute the command.
                code = client.executeMethod(method);

                // The body stream is passed to the Response before the finally block releases the
                // connection.
                response.processResponse(method.getResponseBodyAsStream(), code);
            } 
            catch (HttpException he) {
                response.setMessage(he.getMessage());
                response.setCode(-1);        
                return -1;
            } 
            catch (IOException ioe) {
                response.setMessage(ioe.getMessage());
                response.setCode(-1);        
                return -1;
            } finally {
                // Release the connection.
                method.releaseConnection();
                // The per-request pool is shut down, so the released connection is closed.
                ((MultiThreadedHttpConnectionManager)client.getHttpConnectionManager()).shutdown();
                // For http requests, entry stays null and cleanupSSL does nothing.
                cleanupSSL(entry);
            }
        }
        else {
            code = -1;
            response.setCode(-1);        
            response.setMessage("Failed to setup http client");
            
            return code;
        }
        
        // レスポンスのステータスを設定する。
        // メッセージはHTTPステータスに準じる。
        response.setMessage(HttpStatus.getStatusText(code));
        response.setCode(code);
        
        return code;
    }


    /**
     * クライアントを備えて、コネクションを準備する。
     * @param credential    Credential (Subject/UserName/Password/Domain)。
     * @param authScheme    認証方式を指定する。
     *          
     * @return  HTTPクライアントを返す。認証設定に失敗した場合はnull。
     * 
     */
    protected HttpClient setupHttpClient(
            URI _uri,
            Credential credential,
            int authScheme) {
        
        // クライアントを準備する。
        HttpConnectionManagerParams connectionParams = new HttpConnectionManagerParams();
        
        // 以下のタイムアウトを設定する
        // * connection timeout
        connectionParams.setConnectionTimeout(connectionTimeout);
        // * socket timeout
        connectionParams.setSoTimeout(socketTimeout);

        // client
        HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
        // Each client gets its own connection manager, which execute shuts down after the request.
        client.getHttpConnectionManager().setParams(connectionParams);
        
        // retry count
        DefaultHttpMethodRetryHandler retryHandle =
            new DefaultHttpMethodRetryHandler(retryCount, false);
        
        // 接続先
        HostConfiguration hostConfig = client.getHostConfiguration();
        // The host, port and protocol are taken from the URI.
        hostConfig.setHost(_uri);

        // The retry handler is set on the host configuration's parameters.
        hostConfig.getParams().setParameter(
                "http.method.retry-handler", retryHandle);
        
        boolean success = false;
        
        // An authScheme outside the six constants matches no case and leaves success false. The
        // client is then discarded and execute returns -1.
        switch (authScheme) {
        
        case NEGOTIATE: success = this.httpAuthNegotiate(client, _uri, credential); break;
        case NTLMV1:    success = this.httpAuthNTLMV1(client, _uri, credential);    break;
        case NTLMV2:    success = this.httpAuthNTLMV2(client, _uri, credential);    break;
        case KERBEROS:  success = this.httpAuthKrb5(client, _uri, credential);      break;
        case DIGEST:    success = this.httpAuthDigest(client, _uri, credential);    break;
        case BASIC:     success = this.httpAuthBasic(client, _uri, credential);     break;
        }
        
        if (!success) {
            client = null;
        }

        return client;
    }
    
    
	protected URI createURI(String targetURL) throws Exception {

		URI uri = null;
		try {
	        uri = new URI(targetURL, true);
		} catch (URIException e) {
	        try {
	            uri = new URI(targetURL, false);
	        } catch (URIException ee) {
				throw ee;
	        } catch (NullPointerException ee) {
				throw ee;
			}
		} catch (NullPointerException e) {
			throw e;
		}
        
		try {
		if ("http".equalsIgnoreCase(uri.getScheme())) {
			return new HttpURL(uri.getURI());
		} 
		else if ("https".equalsIgnoreCase(uri.getScheme())) {
			return new HttpsURL(uri.getURI());
		} 
		else {
				throw new Exception("Unknown protocol scheme [" + uri.getScheme()
					+ "] URL [" + targetURL + "]");
		}
		} catch (URIException e) {
			throw e;
		}
    }

	protected String prepareSSL(HttpsURL url) {
    	SecureProtocolSocketFactory
    		factory = KeyStoreWrapper.getSSLSocketFactoryHC();
    	
    	int port = 443;
    	if (url.getPort() > 0) port = url.getPort();
    	
    	// A random ID keeps concurrent calls from overwriting each other's entry in the global
    	// Protocol registry. The entry is also the Protocol's scheme, which is what the client
    	// looks up again from the method's URI.
    	String entry = UUIDGenerator.getInstance().generateRandomBasedUUID();
    	
    	// The registry is static and shared by every client. The entry therefore has to be removed
    	// through cleanupSSL after the request.
    	Protocol.registerProtocol(entry, 
    			new Protocol(entry, factory, port));
    	
    	return entry;
    }
    
	protected void cleanupSSL(String entry) {
    	
    	if (entry != null) {
    		Protocol.unregisterProtocol(entry);
    	}
    }

	/**
	 * Cached on first use by the auth setup methods, and shared by all HttpServer instances.
	 */
	static Class gssSchemeClass;
    static Class ntlmSchemeClass;

    
    /**
     * A missing scheme class becomes NoClassDefFoundError. This propagates out of the auth setup
     * methods instead of producing a false result.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } 
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
    
}
