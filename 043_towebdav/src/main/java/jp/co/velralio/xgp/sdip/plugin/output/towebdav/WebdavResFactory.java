/*
 * Builds a ready-to-use WebDAV WebResource for a target URL on Apache Commons HttpClient and turns
 * connection and authentication failures into WebdavException codes. The single shared instance
 * comes from getInstance. createWebRes registers an SSL socket factory when needed, then calls
 * getWebClient to set up the client. getWebClient fills in the timeouts, the auth scheme priority,
 * the credentials (Kerberos through GSS, or user/password/domain taken from the login subject or
 * the start point) and an optional proxy. createWebRes then probes the resource with exists() and
 * calls closeConnection whenever that probe does not succeed. Protocol and AuthPolicy
 * registrations are process-wide static state, and the three cached scheme Class fields are shared
 * by every call.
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
import jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme;
import jp.co.velralio.xgp.sdip.util.auth.http.HttpKrb5Credentials;
import jp.co.velralio.xgp.sdip.util.auth.http.NTCredentialsExt;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.ClientSession;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.ietf.jgss.GSSException;

/**
 * Stateless apart from the static scheme-class caches, so the one instance held in webdavResFac is
 * shared by all callers.
 */
public final class WebdavResFactory {

	/** DSDK Web Dav Resource Factoryクラスのインスタンス */
	private static WebdavResFactory webdavResFac = new WebdavResFactory();

	/**
		 * コンストラクタ
		 */
	private WebdavResFactory(){
	}

	/**
	 * 単位がミリ秒の接続タイムアウト時間を返す 解析時にエラーの場合、また、0及びマイナス値が出力ファイルから
	 * 取得された場合、デフォルトのタイムアウトが設定される（5分＝300000msec）
	 *
	 * @return 接続タイムアウト時間（デフォルト：5分）
	 */
	private int getConnectTimeOut() {
		// Reads toWebdavUtil's configured value in milliseconds; for example "60000" gives 60000,
		// while "abc", "0" or "-5" all give the 300000 default.
		int timeOut;
		// A null setting also ends in the default, because Integer.parseInt(null) throws
		// NumberFormatException.
		try{
			timeOut = 
				Integer.parseInt(PluginConfiguration.getString("toWebdav.connectTimeOut"));
		}catch(NumberFormatException e){
			timeOut = 5 * 60 * 1000;
		}
		// Zero is replaced as well, because HttpClient treats a zero timeout as waiting forever.
		if(0 >= timeOut){
			timeOut = 5 * 60 * 1000;
		}
		return timeOut;
	}

	/**
	 *
	 * DSDK WebResourceの作成
	 *
	 * @param targetURL 保存先のURL
	 * @param startPoint 保存先 属性情報
	 * @param subject JAAS用のsubject
	 * @param configuration HTTP プロキシ属性
	 * @param logInfo ログ出力用情報
	 * @param options 出力時のオプション情報
	 * @param pluginId pluginId
	 * @return 作成したWebResource
	 * @throws WebdavException
	 */
	public WebResource createWebRes(TargetURL targetURL, StartPoint startPoint, Subject subject,
		ProxyConfiguration configuration, String logInfo, Map options, String pluginId) 
		throws WebdavException{
	
		// When the isCheck option is on, each failure below reports its own dedicated error code
		// instead of the generic connect or login codes.
		boolean isCheckFailed = false;
		boolean isConnected = false;
		WebResource webdavRes = null;

		if(null != options){
			// Boolean.valueOf yields true only for "true" in any letter case; any other value,
			// including a missing option defaulting to "false", leaves checking off.
			isCheckFailed = Boolean.valueOf(ToWebdavUtil.getStringOptionalParam(options, "isCheck", "false"));
		}
		
		// SSLの場合SSL用のSOCKETを作成
		if(targetURL.isSSL()){
			
			// Registering "https" is global to HttpClient, so every later https connection in the
			// process uses this keystore-based socket factory on default port 443.
			SecureProtocolSocketFactory socketFactory = KeyStoreWrapper.getSSLSocketFactoryHC();
			Protocol.registerProtocol("https", new Protocol("https" 
				, socketFactory, 443));
		}

		// 必要情報を取得しHttpURLを構成する
		HttpURL httpURL = targetURL.getHttpURL();
		// WebClientの取得
		WebClient webClient = getWebClient(targetURL, startPoint, subject, configuration, httpURL, logInfo, pluginId);

		// リダイレクトを許可
		webClient.setFollowRedirects(true);
		// Redirects of every kind are followed, so the resource ends up bound to wherever the
		// server finally sends the request.
		webClient.setFollowRedirectsSpec(FollowRedirectsSpec.ALL);
                
		// ログインユーザの認証が成功したWEBDAVResourceを生成する
		try {
			// The constructor only parses the URL; no request is sent until exists() below.
			webdavRes = new WebResource(httpURL, webClient);
		} catch (URIException urie) {
			throw ExceptionHandler.webdavExceptionAndError(
				"WebdavResFactory",
				"createWebdavRes",
				54040015,
				"Failed to construct WebResource, " + urie.toString(),
				logInfo);
		}
		// Paths and names exchanged with the server are encoded as UTF-8.
		webdavRes.setCharset("UTF-8");
                
        try {
        	// exists() is the first real request, so connection, authentication and HTTP errors
        	// from it are caught and mapped by the handlers below.
        	if (!webdavRes.exists()) {
				// A resource that is missing or not readable gives 54040034 under isCheck,
				// otherwise 54040012 with the path in the message.
				if(true == isCheckFailed){
			       	throw ExceptionHandler.webdavExceptionAndError(
						"WebdavResFactory",
						"createWebdavRes",
						54040034,
						"URL is " + httpURL + "." ,
						logInfo);
				}else{
					
		        	throw ExceptionHandler.webdavExceptionAndError(
						"WebdavResFactory",
						"createWebdavRes",
						54040012,
						"Requested path " + httpURL.getPath() + " is unavailable for unexisting " +
						"or having not authority, " + ", " + httpURL,
						logInfo);
		        }
			}
        	// Reached only on success; the finally block uses this flag to keep the connection
        	// open for the caller and to shut it down on every exception path.
        	isConnected = true;
        } catch (ConnectTimeoutException cte) {
        	    // ConnectTimeoutException, NoRouteToHostException, UnknownHostException and
        	    // ConnectException are all IOException subtypes, so they must be caught before the
        	    // general IOException handler to get code 54040012.
        	    throw ExceptionHandler.webdavExceptionAndError(
				"WebdavResFactory",
				"createWebdavRes",
				54040012,
				"Failed to connect " + targetURL.getHost() + ", " + cte.toString()
					 + ", " + httpURL,
				logInfo);
		} catch (NoRouteToHostException nre) {
        	    throw ExceptionHandler.webdavExceptionAndError(
				"WebdavResFactory",
				"createWebdavRes",
				54040012,
				"Failed to connect " + targetURL.getHost() + ", " + nre.toString()
					 + ", " + httpURL,
				logInfo);
		} catch (UnknownHostException her) {
        	    throw ExceptionHandler.webdavExceptionAndError(
				"WebdavResFactory",
				"createWebdavRes",
				54040012,
				"Failed to connect " + targetURL.getHost() + ", " + her.toString()
					 + ", " + httpURL,
				logInfo);
		} catch (ConnectException ce){
			throw ExceptionHandler.webdavExceptionAndError(
				"WebdavResFactory",
				"createWebdavRes",
				54040012,
				"Failed to connect " + targetURL.getHost() + ", " + ce.toString()
					 + ", " + httpURL + ", " +
                                         "userName ",
				logInfo);
		} catch (HttpException he){
			// Under isCheck, HttpException is split by status: 401 gives 54040035, 407 (proxy
			// authentication) gives 54040033, and any other status gives 54040037.
			if(true == isCheckFailed){
				if(401 == he.getReasonCode()){
					throw ExceptionHandler.webdavExceptionAndError(
						"WebdavResFactory",
						"createWebdavRes",
						54040035,
						"URL is " + httpURL + ", " +   he,
						logInfo);						
				}else if(407 == he.getReasonCode()){
			        	throw ExceptionHandler.webdavExceptionAndError(
			    		"WebdavResFactory",
				    	"createWebdavRes",
					54040033,
					"URL is " + httpURL + ", " +   he.getReasonCode(),
					logInfo);
				}else{
					throw ExceptionHandler.webdavExceptionAndError(
						"WebdavResFactory",
						"createWebdavRes",
						54040037,
						he.getReasonCode() + ", " + he.getReason(),
						logInfo);						
				}
			}
			// Without isCheck, 401 is thrown through webdavException with 54040012 and no error
			// log, while other statuses become 54040005.
			if(401 == he.getReasonCode()){
		        throw ExceptionHandler.webdavException(
				"WebdavResFactory",
				"createWebdavRes",
				54040012,
					"URL is " + httpURL + ", " +   he
				);
		    	}else{
				throw ExceptionHandler.webdavExceptionAndError(
					"WebdavResFactory",
					"createWebdavRes",
					54040005,
					"Failed to login server, " + he.toString()
						+ ", " + he.getReasonCode() + he.getReason() + ", "  + httpURL,
					logInfo);
			}
		} catch (IOException e) {
			// Any other I/O failure gives 54040032 under isCheck, otherwise 54040014.
			if(true == isCheckFailed){
					throw ExceptionHandler.webdavExceptionAndError(
						"WebdavResFactory",
						"createWebdavRes",
						54040032,
						"URL is " + httpURL + ", " +   e,
						logInfo);
			}
			throw ExceptionHandler.webdavExceptionAndError(
				"WebdavResFactory",
				"createWebdavRes",
				54040014,
				"I/O error, " + e.toString()
					+ ", " + httpURL + ", " +
                                         "userName ",
				logInfo);
		} finally{
			// webdavRes is never null here, because a URIException is thrown before this try block
			// starts.
			if(!isConnected){
				closeConnection(webdavRes);
			}
		}
		return webdavRes;
	}

	/**
	 * プロキシを利用するかどうかを判定する
	 *
	 * @param host
	 * @param exclusionProperty 除外プロパティ
	 * @param logInfo ログ出力用情報
	 * @return プロキシを利用する場合true
	 * @throws WebdavException 
	 */
	private boolean needProxy(String host, String exclusionProperty, String logInfo) throws WebdavException{
		// A null or empty exclusion list means every host goes through the proxy.
		if(null != exclusionProperty && !"".equals(exclusionProperty)){
			// Entries are separated by ";"; for "a;b", a host matching "b" returns false at the
			// second token.
			StringTokenizer st = new StringTokenizer(exclusionProperty, ";");
			while(st.hasMoreTokens()){
				String token = st.nextToken();
			
				// "".endsWith(token) is true only for an empty token, so only non-empty entries
				// are matched.
				if(!"".endsWith(token)){
					// マッチングチェック
					if(ToWebdavUtil.matches4Exclusion(token, host, logInfo)){
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 静的ファクトリーメソッド
	 *
	 * @return WebDAVリソースファクトリクラスのインスタンス
	 */
	public static WebdavResFactory getInstance() {

		return webdavResFac;
	}

	/**
	 * DSDK web Clientの取得
	 *
	 * @param targetURL 保存先のURL
	 * @param startPoint Start-Point 属性情報
	 * @param subject JAAS用のsubject
	 * @param configuration HTTP プロキシ属性
	 * @param httpURL HttpURL情報
	 * @param logInfo ログ出力用情報
	 * @param pluginId pluginId
	 * @return DSDK web Client
	 * @throws WebdavException 
	 */
	 private  WebClient getWebClient(TargetURL targetURL, StartPoint startPoint,
	  				      	Subject subject, ProxyConfiguration configuration,
	  				      	HttpURL httpURL, String logInfo, String pluginId)
	  				      	throws WebdavException{

		// WEBDAVのWEBClientを生成する
		 WebClient client = new WebClient();
		// Settings are applied to the HttpClient that is owned by the DSDK WebClient, so they
		// travel with the WebResource built from it.
		HttpClient httpClient = client.getHttpClient();
                
		HttpClientParams policy = new HttpClientParams();

		// WEBDAVのWEBClientのConnection Timeout時間を設定する(プラットホームより取得)
		int timeOutint = this.getConnectTimeOut();

		// 認証プロトコールを取得する（ログインユーザ/プロキシユーザ/ゲストユーザ）     
		String authMode = startPoint.getAuthMode(logInfo);
		// Kerberos is considered only for the loginUser and proxyUser modes; any other mode always
		// takes the credential branch below.
		boolean isKrbAuth = false;
		if(0 == "loginUser".compareToIgnoreCase(authMode) 
			|| 0 == "proxyUser".compareToIgnoreCase(authMode)){
			//kerberos 認証の利用有無を取得する
			isKrbAuth = startPoint.isKrbAuth(subject);
		}
		List authPrefs = new ArrayList();    	                
		// With Kerberos the order is Negotiate, then Digest, then Basic; NTLM is left out.
		if(isKrbAuth){
			authPrefs.add("Negotiate");
			authPrefs.add("Digest");
			authPrefs.add("Basic");
		}else{
			// These registrations replace the global scheme mappings. The Kerberos branch later
			// maps "Negotiate" to GSSScheme, so the most recent call in the process decides which
			// class serves that name.
			AuthPolicy.registerAuthScheme("NTLM", ntlmSchemeClass == null ? (ntlmSchemeClass = loadClass("org.apache.commons.httpclient.auth.NTLMScheme")) : ntlmSchemeClass);
			AuthPolicy.registerAuthScheme("Negotiate", ntlmNegotiateSchemeClass == null ? (ntlmNegotiateSchemeClass = loadClass("jp.co.velralio.xgp.sdip.util.auth.http.NTLMNegotiateScheme")) : ntlmNegotiateSchemeClass);
			authPrefs.add("Negotiate");
			authPrefs.add("NTLM");
			authPrefs.add("Digest");
			authPrefs.add("Basic");
		}
		// HttpClient tries the schemes the server offers in this list's order.
		policy.setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
		
		// Replaces the client's parameter set, so only the scheme priority and library defaults
		// apply at client level.
		httpClient.setParams(policy);
		
		((HttpConnectionParams) httpClient.getHttpConnectionManager().getParams()).setConnectionTimeout(timeOutint);
		((HttpConnectionParams) httpClient.getHttpConnectionManager().getParams()).setSoTimeout(timeOutint);
		// SSLかつJava 1.4未満の場合、ステイルチェックを無効にする
		if((true == targetURL.isSSL())
			&& 1.4 > Double.parseDouble(System.getProperty("java.vm.version").substring(0, 3))){
			((HttpConnectionParams) httpClient.getHttpConnectionManager().getParams()).setStaleCheckingEnabled(false);
		}
                
		// get HostConfiguration of httpclient.
		// Set for Method NTLM http auth.
        	HostConfiguration hostConfig = httpClient.getHostConfiguration();
		
        	// Zero retries, with retry of already-sent requests off, so a failed request surfaces
        	// at once instead of being resent.
        	DefaultHttpMethodRetryHandler retryhandler = new DefaultHttpMethodRetryHandler(0, false);
		// Binds the client to the target's host, port and scheme, so requests and auth scopes
		// resolve against the same host.
		hostConfig.setHost(httpURL);    
		// The retry handler is set on the host configuration, so it covers every method sent to
		// this host.
		hostConfig.getParams().setParameter("http.method.retry-handler", retryhandler);
    
            	// Only the URL is logged; no credentials go into this message.
            	ExceptionHandler.writeDebug("WebdavResFactory", "createWebdavRes", 0, 0
			, "httpUrl is " + httpURL.toString(), logInfo);

		// The shared HttpState holds both target and proxy credentials, which HttpClient selects
		// by AuthScope.
		HttpState tk =  httpClient.getState();
        		
		if(isKrbAuth){
			// Kerberos needs the JAAS subject holding the tickets; without it the call fails with
			// 54040015.
			if(null == subject){
				throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory", "createWebRes"
					, 54040015, "login user must be with a authentication project!", logInfo);
			}
			try{
				// Kerberos needs its own Negotiate handler, so this replaces the NTLM-based
				// mapping for the whole process.
				AuthPolicy.registerAuthScheme("Negotiate", gssSchemeClass == null ? (gssSchemeClass = loadClass("jp.co.velralio.xgp.sdip.util.auth.http.GSSScheme")) : gssSchemeClass);
				
				ClientCredential cre = new HttpKrb5Credentials(httpURL.getHost());
				cre.setSubject(subject);
				
		    		GSSScheme gssMethod = new GSSScheme();
				// Authentication is run ahead of time to validate the credential before it is
				// stored; any failure is caught below.
				gssMethod.authenticate(cre, null);	
                
				// The scope is the exact host and port of the URL, so the credential is not
				// offered to any other host.
				tk.setCredentials(new AuthScope(httpURL.getHost(), httpURL.getPort())
				, cre);	
        				
				ExceptionHandler.writeDebug("ToWebdavService_setting", "createWebRes", 0, 0
				, "kerberos Authenticaion is done!", logInfo);
			} catch (GSSException ge){
				// Every Kerberos failure, whatever its type, is reported as 54040012 with a fixed
				// message and without the cause text.
				throw ExceptionHandler.webdavException(
				"WebdavResFactory",
				"createWebdavRes",
				54040012,
				"GSSException throwed because of failed Kerberos."
				);
			} catch (HttpException he){
				throw ExceptionHandler.webdavException(
					"WebdavResFactory",
					"createWebdavRes",
					54040012,
					"HttpException throwed because of failed Kerberos."
					);
			} catch (Exception e){
				throw ExceptionHandler.webdavException(
					"WebdavResFactory",
					"createWebdavRes",
					54040012,
					"Anytype exception throwed because of failed Kerberos."
					);
			}
		}else{
		
			// These empty values are what get sent for any mode other than loginUser and
			// proxyUser.
			String userName = "";
			String password = "";
			String domain = "";
		
			// ログインユーザの場合        
			if(0 == "loginUser".compareToIgnoreCase(authMode)){		
				if(null == subject){
					throw ExceptionHandler.webdavExceptionAndError("WebdavResFactory", "createWebRes"
						, 54040015, "login user must be with a authentication project!", logInfo);
				}
				// Entries can be null: the name and password are null when the subject carries no
				// AuthenticatedInfo, and the domain is null when the UserInfo lookup fails.
				String[] userInfoStr = getUserInfo(subject, logInfo, pluginId);		
				userName = userInfoStr[0];
				password = userInfoStr[1];
				// A null domain keeps the empty default, so NTCredentialsExt always receives a
				// non-null domain.
				if(null != userInfoStr[2]){
					domain = userInfoStr[2];		
				}
		    	// プロキシーユーザの場合
			} else if(0 == "proxyUser".compareToIgnoreCase(authMode)){

				// The start point is marked non-Kerberos so that its state matches the credential
				// branch that was actually taken.
				startPoint.setIsKrbAuth(false);
				// The stored account is split on its first backslash: "CORP\alice" gives user
				// "alice" and domain "CORP", while "alice" gives user "alice" and domain "".
				userName = getUserName(startPoint.getUserName(logInfo));
				password = startPoint.getPassword();
				domain = getDomain(startPoint.getUserName(logInfo));
			}else{
				startPoint.setIsKrbAuth(false);
			}

			// set credentials
			String authDomain = domain;
			// The domain found above is passed in as authDomain.
			NTCredentialsExt authCredential = new NTCredentialsExt(userName, password, targetURL.getHost(), authDomain,
				ClientSession.NTLMV2);
			// The target host is also given as the workstation name, and NTLMv2 is requested for
			// the session.
			tk.setCredentials(new AuthScope(targetURL.getHost(), targetURL.getPort()), authCredential);
		}
		
		// プロキシを設定する
		if(null != configuration){
			String proxyServer = configuration.getProxyServer();
			int proxyPort = configuration.getProxyPort();
			// The non-proxy list is checked against the target host, not the proxy.
			String nonProxyHost =  configuration.getNonProxyHost();		

			if(needProxy(targetURL.getHost(), nonProxyHost, logInfo)){
				hostConfig = httpClient.getHostConfiguration();
				// A proxy is set only when the host matches no exclusion; otherwise requests go
				// direct and no proxy credentials are stored.
				hostConfig.setProxy(proxyServer, proxyPort);
				// Proxy credentials always use an empty domain and the target host as workstation,
				// scoped to the proxy's host and port.
				tk.setProxyCredentials(new AuthScope(proxyServer, proxyPort), new NTCredentials(
					configuration.getUsername(), configuration.getPassword(), targetURL.getHost(), ""));
			}
		}
		
		return client;
	}
	
	/**
	 * 「ドメイン名\\ユーザー名」形式のアカウントからドメイン名を取り出す。
	 *
	 * @param account 「ドメイン名\\ユーザー名」形式のアカウント
	 * @return ドメイン名。「\\」を含まない場合は空文字列を返します。
	 */
	public String getDomain(String account){
		
		// Only the first backslash counts, so "A\B\c" gives domain "A" and, through getUserName,
		// user "B\c".
		int indexOf = account.indexOf("\\");
		
		if(-1 != indexOf){
			return account.substring(0, indexOf);
		}else{
		    return "";
		}
	}
    
	/**
	 * 「ドメイン名\\ユーザー名」形式のアカウントからユーザー名を取り出す。
	 *
	 * @param account 「ドメイン名\\ユーザー名」形式のアカウント
	 * @return 先頭の「ドメイン名\\」を除いたユーザー名を返します。
	 */
	public String getUserName(String account){
		
		int indexOf = account.indexOf("\\");

		if(-1 != indexOf){
	        	return account.substring(indexOf + 1, account.length());
		}else{
			return account;
		}
	}

    	/**
	 *
	 * ドメイン名の抽出
	 *
	 * @param authInfo 認証情報
	 * @return ドメイン名
    	 */
    	public String getLoginDomain(AuthenticatedInfo authInfo){
		// A null input gives null instead of an exception.
		if(null == authInfo){
			return null;
		}else{
	   		return authInfo.getDomain();
        	}
    	}
    
	/**
	 * Subject情報を取得する。
	 *
	 * @param subject JAAS用のsubject
	 * @param logInfo ログ情報
	 * @param pluginId pluginId
	 * @return ユーザ認証情報（ユーザ名、パスワード、ドメイン名）
	 */
	protected String[] getUserInfo(final Subject subject, String logInfo, String pluginId){	
		// Slots are [user name, password, domain]; any slot that no step below fills stays null.
		String ret[] = new String[3]; 		

		// ログインユーザ名とパスワードを取得する（subject 情報より）
		AuthenticatedInfo authenticatedInfo = AuthenticatedInfo.retrieveInstance(subject);
		if(null != authenticatedInfo){
			String password = "";
			try {
				try{
					// The password is read in a privileged block so that the getPassword call runs
					// with this code's own permissions.
					password =  (String)AccessController.doPrivileged(
							new PrivilegedExceptionAction() {
								public Object run() throws GeneralSecurityException {
									return AuthenticatedInfo.retrieveInstance(subject).getPassword(null);
								}
							}, null);
				}catch(PrivilegedActionException pae){
					// run() can throw only GeneralSecurityException as a checked exception, so the
					// wrapped cause is safe to unwrap with this cast.
					throw (GeneralSecurityException)pae.getException();
				}
			} catch(GeneralSecurityException ge) {
				// A failed password read is only logged at debug level, leaving the password as ""
				// while the user name is still filled in.
				ExceptionHandler.writeDebug("WebdavResFactory", "createWebRes", 0, 0
					, "Failed to get password from AuthenticatedInfo, " + ge.toString(), logInfo);
			}
			ret[0] = authenticatedInfo.getUserName();
			ret[1] = password;
		}
		// サードパティのAAAによるドメイン名の取得
		try {
			// The domain comes from the plugin's UserInfo map and is looked up even when
			// AuthenticatedInfo is missing.
			ret[2] = (String) UserInfo.getUserInfo(subject, pluginId).get("domain");
		} catch (PluginException pe) {
			ExceptionHandler.writeDebug("WebdavResFactory", "getUserInfo", 0, 0
				, "Failed to get domain from UserInfo, " + pe.toString(), logInfo);
		}

		return ret;
	}	

	/**
	 * DSDKの終了処理
	 *
	 * @param webdavRes WebResource
	 * @see jp.co.velralio.dsdk.net.webdav.WebResource
	 */
	public void closeConnection(WebResource webdavRes) {

		try{
			if (null != webdavRes) {
				// Shuts down the connection manager owned by this resource's client, which closes
				// its connection; the cast assumes that client uses SimpleHttpConnectionManager.
				SimpleHttpConnectionManager smcm = (SimpleHttpConnectionManager) webdavRes.getWebClient()
						.getHttpClient().getHttpConnectionManager();
			
				smcm.shutdown();
				smcm = null;
				webdavRes = null;
			}
		}catch (Exception e){
			// Any failure here, including a failed cast, is only logged, so cleanup never throws
			// to the caller.
			ExceptionHandler.writeDebug("WebdavResFactory", "closeConnection", 54040014, 0,
				"Failed to disconnect, " + e.toString(), null);
		}
	}
	
	/** 認証スキームクラスのキャッシュ */
	static Class ntlmSchemeClass;
	/**
	 * Like ntlmSchemeClass, this is loaded the first time getWebClient needs it and reused on
	 * every later call.
	 */
	static Class ntlmNegotiateSchemeClass;
	static Class gssSchemeClass;

	/** クラス名からクラスを読み込む */
	static Class loadClass(String className)
	{
	    try {
            return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
		    // Rethrows as an Error, so callers in field initializers and expressions need no
		    // checked-exception handling.
		    throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
