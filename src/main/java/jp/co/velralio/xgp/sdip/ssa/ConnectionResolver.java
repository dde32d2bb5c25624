/*
 * Sends a multipart HTTP POST to a URL and turns the reply into a result map. The request carries
 * request XML, optional local files and, when needed, a serialized Subject. The reply is unzipped
 * and its XML is parsed. Each URL string gets one cached HttpClient with its own pooled connection
 * manager. A background thread closes idle connections, drops clients whose pool has emptied and
 * ends once no clients remain; the next execute restarts it. Subject caching spans calls: a first
 * send omits the Subject when a remote cache is reported, a 412 reply triggers a resend with it,
 * and success records the cache.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.pal.XGPRuntime;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.sdip.log.eventId.EventIdGenerator;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.util.sso.GssDeligationInitiator;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The checker thread is an inner class, so it sweeps the httpClients map of the instance that
 * started it, while its running flag is static and shared by every instance.
 */
public class ConnectionResolver {

	//--- for idle connect check
	/** IdleConnectionチェック処理が動いているか判断するフラグ */
	static boolean idleCheckRunning;
	/** インスタンス */
	private static ConnectionResolver instance = null;
	/** IdleConnectionチェックスレッド */
	private IdleConnectionChecker checkThread = null;
	/** 終了時処理スレッド */
	private Thread shutdownHook = null;
	/** URLごとのapache commons HttpClient */
	private Map httpClients = Collections.synchronizedMap(new HashMap());

	/**
	 * インスタンスを取得する
	 * @return ConnectionResolver
	 */
	public static ConnectionResolver getInstance() {
		// 未生成の場合は生成する
		if(instance == null) {
			// Created on first use; the constructor registers the process-wide "https" protocol,
			// so this must run before any client is built.
			instance = new ConnectionResolver();
		}
		// インスタンスを返す
		return instance;
	}

	/**
	 * Protocol.registerProtocol is global to commons-httpclient, so every later lookup of "https",
	 * including the default port used at host parsing below, sees this socket factory and
	 * configured port.
	 */
	private ConnectionResolver() {

		SecureProtocolSocketFactory ssl = KeyStoreWrapper.getSSLSocketFactoryHC();
		Protocol https = new Protocol("https", ssl, SettingInfoGetter.getHttpsPort());
		Protocol.registerProtocol("https", https);
	}

	/**
	 * 外部から生成するためのコンストラクタ（引数は使用しない）
	 * @param dummy 未使用
	 */
	public ConnectionResolver(int dummy) {

		// Same registration as the private constructor; each construction replaces the previously
		// registered "https" protocol.
		SecureProtocolSocketFactory ssl = KeyStoreWrapper.getSSLSocketFactoryHC();
		Protocol https = new Protocol("https", ssl, SettingInfoGetter.getHttpsPort());
		Protocol.registerProtocol("https", https);
	}

	/**
	 * multipart bodyパーツを生成する<br>
	 * subjectが指定された場合は CommonConsts.FILENAME_REQUEST_SUBJECT のパーツとして追加する<br>
	 * @param requestDataCreator リクエストXMLデータ生成元
	 * @param subject Subject
	 * @param fileList ファイル名リスト
	 * @return Part[] パーツ
	 * @throws IOException 入出力エラー
	 */
	private static Part[] buildParts(RequestDataCreator requestDataCreator, Subject subject, List fileList) throws IOException {
		// Called again on a 412 resend and in the error logs, so the creator must be able to
		// produce the XML more than once.
		ByteArrayOutputStream requestXml = requestDataCreator.createOutPutStream();


		ByteArrayOutputStream bao = null;
		if (subject != null) {
			bao = CommonUtils.writeSubjectToOutputStream(subject);
		}
		List tempFileList = new ArrayList();
		// A null or empty list gives zero file parts; the entries are copied into a new list
		// before parts are built.
		if (fileList != null && fileList.size() != 0) {
			tempFileList.addAll(fileList);
		}

		Part[] parts;
		if (subject != null) {
			// Layout: files at 0..n-1, request XML at n, Subject at n+1. With two files and a
			// Subject the array has length 4: files at 0 and 1, XML at 2, Subject at 3.
			parts = new Part[tempFileList.size() + 2];
			parts[tempFileList.size()+1] = new FilePart(CommonConsts.FILENAME_REQUEST_SUBJECT, new ByteArrayPartSource(CommonConsts.FILENAME_REQUEST_SUBJECT, bao.toByteArray()));
		} else {
			parts = new Part[tempFileList.size() + 1];
		}

		for (int i = 0; tempFileList.size() > i ; i++){
			String filePath = (String)tempFileList.get(i);
			File file = new File(filePath);
			// The full path string becomes the part name; a missing or unreadable file makes
			// FilePart throw FileNotFoundException, which leaves this method as an IOException.
			parts[i] = new FilePart(filePath, file);
		}
		// リクエストXML
		parts[tempFileList.size()] = new FilePart(CommonConsts.FILENAME_REQUEST_XML, new ByteArrayPartSource(CommonConsts.FILENAME_REQUEST_XML, requestXml.toByteArray()));

		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("ConnectionResolver", "getParts",
			"[SSA ConnectionResolver] execute - requestXml null check: " + (requestXml == null), "info");
		}

		// The bytes were already copied into the part by toByteArray, so closing the stream does
		// not affect the returned parts.
		requestXml.close();
		return parts;
	}

	/**
	 * No Subject, so no Subject part and no cache lookup.
	 */
	public Map execute(RequestDataCreator requestDataCreator, String pathinfo)
					throws SSAException, IOException {
		return execute(requestDataCreator, null, pathinfo);
	}

	public Map execute(RequestDataCreator requestDataCreator, Subject subject, String pathinfo)
					throws SSAException, IOException {
		// Uses the configured communication timeout as socket timeout and disables retries of sent
		// requests.
		return execute(requestDataCreator, subject, pathinfo, SettingInfoGetter.getCommunicationTimeOut(), false);
	}

	public Map execute(RequestDataCreator requestDataCreator, Subject subject, String pathinfo, int soTimeout, boolean requestSentRetryEnabled)
					throws SSAException, IOException {
		// No extra files and no credential delegation.
		return execute(requestDataCreator, subject, null, pathinfo, soTimeout, requestSentRetryEnabled, false);
	}

	/**
	 * XMLで構成されたリクエストデータを通信先に送信し、レスポンス受信処理を行う<br>
	 * <br>
	 * @param requestDataCreator リクエストソース
	 * @param subject 送信するSubject
	 * @param fileList 送信ファイル名リスト
	 * @param pathinfo パスインフォ
	 * @param soTimeout SOタイムアウト値
	 * @param requestSentRetryEnabled リクエストリトライ有無
	 * @param isDeligation 資格情報の委譲を行うか
	 * @return レスポンス結果
	 * @throws SSAException 通信エラー、認証エラー、不正なレスポンス受信時
	 * @throws IOException ソケットタイムアウト時
	 */
	public Map execute(RequestDataCreator requestDataCreator, Subject subject, List fileList, String pathinfo, int soTimeout, boolean requestSentRetryEnabled, boolean isDeligation)
					throws SSAException, IOException {

		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("ConnectionResolver", "execute",
			"[SSA ConnectionResolver] execute - [Start]", "info");
			CommonUtils.logWrite("ConnectionResolver", "execute",
			"[SSA ConnectionResolver] execute - url: " + pathinfo, "info");
		}

		// On success the map holds the RESPONSE_FILEPATH list from the unzipped reply and the
		// RESPONSE_ANALYZER holding the parsed response XML.
		Map retList = new HashMap();
		Map zipContents = new HashMap();
		InputStream responseInputStream = null;
		PostMethod postMethod = null;
		ResponseDataAnalyzer responseDataCreator = null;
		Part[] parts = null;

		try {
			if (subject != null) {
				requestDataCreator.setIsSubjectRequired(Boolean.TRUE);
				// When the settings report a remote cache for this Subject and URL, the Subject is
				// left out of the body; if the server answers 412 the request is rebuilt with it
				// further below.
				if(SettingInfoGetter.isRemoteCacheExist(subject, pathinfo)) {
					parts = buildParts(requestDataCreator, null, fileList);
				}
				else {
					parts = buildParts(requestDataCreator, subject, fileList);
				}
			} else {
				requestDataCreator.setIsSubjectRequired(Boolean.FALSE);
				parts = buildParts(requestDataCreator, null, fileList);
			}
			// create post
			postMethod = createPostMethod(parts, pathinfo, soTimeout, requestSentRetryEnabled);

			// Gssdeligation
			if (isDeligation) {

				//GssDeligation
				GssDeligationInitiator gssDeligationInitiator = new GssDeligationInitiator(subject);
				byte[] delegatingCredToken = null;
				try {
					// An empty input token starts delegation; terminate runs in the finally block
					// whether or not initDelegation succeeds, and only IllegalAccessException is
					// turned into an AUTH_ERROR here.
					delegatingCredToken = gssDeligationInitiator.initDelegation(new byte[0]);
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
					throw new SSAException(SSAExceptionType.AUTH_ERROR, "Delegation initiator error. " + e.getMessage());
				}
				finally {
					gssDeligationInitiator.terminate();
				}

				if (delegatingCredToken != null) {
					// A null token means no delegation header is sent; otherwise the token travels
					// Base64-encoded.
					postMethod.setRequestHeader("X-Delegate-Credential", new String(new Base64().encode(delegatingCredToken)));
				}
			}
			//----- commons httpclient
			HttpClient httpClient = (HttpClient)httpClients.get(pathinfo);
			if (httpClient == null) {
				// Each URL gets its own manager, so pools are not shared between URLs; pooled
				// connections are reused without a stale probe, and the idle checker closes those
				// unused longer than the timeout.
				MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
				// コネクション取得のタイムアウト値を設定
				manager.getParams().setConnectionTimeout(SettingInfoGetter.getConnectTimeOut());
				// stale checkを無効にする
				manager.getParams().setStaleCheckingEnabled(false);
				// hostあたりのコネクション数を設定する
				manager.getParams().setDefaultMaxConnectionsPerHost(40);
				httpClient = new HttpClient(manager);

				//pathinfo を分解
				HostConfiguration hostConfig = new HostConfiguration();
				String hostAndPath = pathinfo.substring(pathinfo.indexOf("//")+2);
				int slashIndex = hostAndPath.indexOf("/");
				String hostPart = slashIndex < 0 ? hostAndPath : hostAndPath.substring(0, slashIndex);
				int colonIndex = hostPart.indexOf(":");
				String targetHost = colonIndex < 0 ? hostPart : hostPart.substring(0, colonIndex);
				String targetPort = null;
				// Any URL not starting with "https" is treated as plain http; a non-numeric port
				// makes Integer.valueOf throw NumberFormatException, which reaches the
				// RuntimeException handler.
				if (pathinfo.startsWith("https")) {
					targetPort = colonIndex < 0 ? String.valueOf(Protocol.getProtocol("https").getDefaultPort()) : hostPart.substring(colonIndex+1);
					hostConfig.setHost(targetHost,Integer.valueOf(targetPort).intValue(),Protocol.getProtocol("https"));
				} else {
					targetPort = colonIndex < 0 ? String.valueOf(Protocol.getProtocol("http").getDefaultPort()) : hostPart.substring(colonIndex+1);
					hostConfig.setHost(targetHost,Integer.valueOf(targetPort).intValue());
				}

				httpClient.setHostConfiguration(hostConfig);
				// Keyed by the full pathinfo, so two paths on the same host get separate clients
				// and pools.
				httpClients.put(pathinfo, httpClient);
			}
			// リクエスト・メソッドの実行
			try {
				long before = 0;
				long after = 0;
				if (SettingInfoGetter.getIsDebug()) {
					CommonUtils.logWrite("ConnectionResolver", "execute",
							"[SSA ConnectionResolver] execute - executeMethod (Start)", "info");
				}
				// Timestamps feed only the debug log line.
				before = System.currentTimeMillis();
				//------ execution
				httpClient.executeMethod(postMethod);
				after = System.currentTimeMillis();
				if (SettingInfoGetter.getIsDebug()) {
					CommonUtils.logWrite("ConnectionResolver", "execute",
							"[SSA ConnectionResolver] execute - executeMethod (End), time: " + (after-before) + "(ms)", "info");
				}

			} catch (IOException ie) {
				// InterruptedIOException（タイムアウト等）はそのまま上位へ投げる
				if (ie instanceof InterruptedIOException) {
					// SocketTimeoutException and ConnectTimeoutException are
					// InterruptedIOException subclasses, so timeouts skip the retry and are
					// classified by the outer IOException handler.
					throw ie;
				}

				// それ以外の例外の場合は1回再リクエストを行う
				if (SettingInfoGetter.getIsDebug()) {
					CommonUtils.logWrite("ConnectionResolver", "Execute - Exception except java.io.InterruptedIOException is throwed. Retry only one time." );
				}
				// The connection is released before the same PostMethod is sent again; a second
				// failure is not caught here and goes to the outer handler.
				postMethod.releaseConnection();

				//--------------- リトライ1回追加
					long befortime = 0;
					long aftertime = 0;
					if (SettingInfoGetter.getIsDebug()) {
						CommonUtils.logWrite("ConnectionResolver", "execute",
								"[SSA ConnectionResolver] execute - retry executeMethod (Start)", "info");
					}
					befortime = System.currentTimeMillis();
					httpClient.executeMethod(postMethod);
					aftertime = System.currentTimeMillis();
					if (SettingInfoGetter.getIsDebug()) {
						CommonUtils.logWrite("ConnectionResolver", "execute",
								"[SSA ConnectionResolver] execute - retry executeMethod (End), time: " + (aftertime-befortime) + "(ms)", "info");
					}
				//--------------- ここまで
			}

			//412が返された場合はSubjectを含めてリクエストを再作成し、もう一度送信する。
			int httpStatus = postMethod.getStatusCode();
			// A 412 without a Subject is not retried and ends as CONNECTION_FAILED in the status
			// check below.
			if (412 == httpStatus && subject != null) {
				// The rebuilt parts always include the Subject, whatever the cache check returned
				// earlier.
				parts = buildParts(requestDataCreator, subject, fileList);
				postMethod.releaseConnection();
				postMethod = createPostMethod(parts, pathinfo, soTimeout, requestSentRetryEnabled);

				//----- invoke
				try {
					// Same rule as the first send: timeouts propagate, any other IOException gets
					// one more attempt.
					httpClient.executeMethod(postMethod);
				} catch (IOException ie) {
					// InterruptedIOException（タイムアウト等）はそのまま上位へ投げる
					if (ie instanceof InterruptedIOException) {
						throw ie;
					}

					// それ以外の例外の場合は1回再リクエストを行う
					if (SettingInfoGetter.getIsDebug()) {
						CommonUtils.logWrite("ConnectionResolver", "Execute - Exception except java.io.InterruptedIOException is throwed. Retry only one time." );
					}

					postMethod.releaseConnection();
					httpClient.executeMethod(postMethod);
				}
			}

			// ステータス・コードの判断
			httpStatus = postMethod.getStatusCode();
			// Only 200 and 201 pass. 500 maps to CONNECTION_FAILED, 400 to NOT_SUPPORTED_ERROR,
			// 401 to AUTH_ERROR and any other code, such as a repeated 412, to CONNECTION_FAILED.
			if (httpStatus != HttpStatus.SC_OK && httpStatus != HttpStatus.SC_CREATED) {
				CommonUtils.logWrite("ConnectionResolver", "execute", "bad HttpStatus is returned:" + httpStatus, "error");
				if (httpStatus == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					throw new SSAException(SSAExceptionType.CONNECTION_FAILED, "Internal Server Error happened.");
				}
				else if (httpStatus == HttpStatus.SC_BAD_REQUEST) {
					throw new SSAException(SSAExceptionType.NOT_SUPPORTED_ERROR, "BAD REQUEST Error happened.");
				}
				else if (httpStatus == HttpStatus.SC_UNAUTHORIZED) {
					throw new SSAException(SSAExceptionType.AUTH_ERROR, "AUTH Error happened.");
				}
				else{
					throw new SSAException(SSAExceptionType.CONNECTION_FAILED, "bad HttpStatus is getted: " + httpStatus);
				}
			}

			// レスポンス・データのZIP解凍
			zipContents = CommonUtils.unzip(postMethod.getResponseBodyAsStream(), CommonUtils.getSSATempPath());
			// The unzip writes into the SSA temp path; the response XML stream taken from the map
			// is closed in the finally block.
			responseInputStream = (InputStream)zipContents.get(CommonConsts.RESPONSE_XML);
			retList.put(CommonConsts.RESPONSE_FILEPATH,  (List)zipContents.get(CommonConsts.RESPONSE_FILEPATH));

			//　レスポンス・データ分析オブジェクト生成・データ分析
			responseDataCreator = new ResponseDataAnalyzer();
			// Any failure while parsing, runtime errors included, becomes
			// NON_CONNECTION_FAILED_COMMUNICATION_ERROR.
			try {
				responseDataCreator.analyzeInputStream(responseInputStream);
			} catch(Exception e) {
				if (SettingInfoGetter.getIsDebug()) {
					e.printStackTrace();
				}
				throw new SSAException(SSAExceptionType.NON_CONNECTION_FAILED_COMMUNICATION_ERROR, "return value is invalid");
			}
			retList.put(CommonConsts.RESPONSE_ANALYZER, responseDataCreator);

		} catch (IOException ie) {
			ie.printStackTrace();
			CommonUtils.logWrite("ConnectionResolver", "execute", "IOException message:" + ie.getMessage(),"error");
			CommonUtils.logWrite("ConnectionResolver", "execute", stackTraceToString(ie),"error");
			// Builds the request XML once more only to log whether it came back null.
			CommonUtils.logWrite("ConnectionResolver", "execute", "requestXml null check:" + (requestDataCreator.createOutPutStream() == null),"error");

			// Connection failures and connect timeouts become CONNECTION_FAILED; read timeouts are
			// rethrown as the raw IOException, so callers see IOException only for those, and all
			// other I/O errors are wrapped.
			if (ie instanceof ConnectTimeoutException || ie instanceof ConnectException)  {
				// コネクションタイムアウト・接続エラーの場合
				if (SettingInfoGetter.getIsDebug()) {
				    ie.printStackTrace();
				}
				throw new SSAException(SSAExceptionType.CONNECTION_FAILED, ie.getMessage());
			}
			else if (ie instanceof SocketTimeoutException || (ie instanceof InterruptedIOException && "Read timed out".equalsIgnoreCase(ie.getMessage())))  {
				// socketタイムアウトの場合
				// 当該処理の場合、後処理には影響無しとして、外側に通知する
				if (SettingInfoGetter.getIsDebug()) {
					CommonUtils.logWrite("ConnectionResolver", "execute - " +
							"socket timed out exception is throwed(30 seconds passed since execute started), " +
							"but it has no impact on upload.");
				}
				throw ie;
			}
			else {
		    	if (SettingInfoGetter.getIsDebug()) {
				    ie.printStackTrace();
				}
		    	// Exceptions thrown inside this catch block are not caught by the sibling
		    	// SSAException handler, so they are not logged twice.
		    	throw new SSAException(SSAExceptionType.NON_CONNECTION_FAILED_COMMUNICATION_ERROR, ie.getMessage());
			}
		} catch (SSAException se) {
			se.printStackTrace();
			CommonUtils.logWrite("ConnectionResolver", "execute", "SSAException type:" + se.getType() +
								", message:" + se.getMessage(), "error");
			CommonUtils.logWrite("ConnectionResolver", "execute", stackTraceToString(se),"error");
			CommonUtils.logWrite("ConnectionResolver", "execute", "requestXml null check:"+(requestDataCreator.createOutPutStream() == null),"error");
			// Status and parse errors from the try block arrive here and are rethrown unchanged
			// after logging.
			throw se;
		} catch (RuntimeException re) {
			re.printStackTrace();
			CommonUtils.logWrite("ConnectionResolver", "execute", "RuntimeException  message:" + re.getMessage(),"error");
			CommonUtils.logWrite("ConnectionResolver", "execute", stackTraceToString(re),"error");
			CommonUtils.logWrite("ConnectionResolver", "execute", "requestXml null check:"+(requestDataCreator.createOutPutStream() == null),"error");
			// Covers NumberFormatException from host parsing among others.
			throw re;
		} finally {
			// コネクションチェック
			startIdleCheck();

			//----- コネクション解放
			if (postMethod != null) {
				//Connection解放処理
				postMethod.releaseConnection();
			}
			// The finally block first ensures the idle checker runs and releases the connection
			// back to the pool, on success and failure alike.
			if (responseInputStream != null) {
				try {
					responseInputStream.close();
				} catch (IOException ie) {
					if (SettingInfoGetter.getIsDebug()) {
						ie.printStackTrace();
					}
				}
			}
		}

		//----- Subject情報をキャッシュに保存する
        if (subject != null) {
        	// Reached only on success, so the cache is recorded only after a good reply, and the
        	// next call for this Subject and URL omits the Subject.
        	SettingInfoGetter.addCacheInfo(subject, pathinfo);
        }

		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("ConnectionResolver", "execute",
				"[SSA ConnectionResolver] execute - [End]", "info");
		}

		return retList;
	}

	/**
	 * StackTraceをString出力する
	 * @param that Throwable
	 * @return String
	 */
	private static String stackTraceToString(Throwable that) {
		// Only the frames are written, not the message or causes; callers log the message
		// separately.
		StackTraceElement[] stes = that.getStackTrace();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < stes.length; i++) {
			sb.append(stes[i].toString());
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * PostMethodの作成を行う
	 * @return PostMethod
	 */
	private static PostMethod createPostMethod(Part[] parts, String pathinfo, int soTimeout, boolean requestSentRetryEnabled) {
		// Content charset is set on the method's initial params before setParams below replaces
		// them.
		PostMethod postMethod = new PostMethod(pathinfo);
		postMethod.setRequestHeader("Connection", "Keep-Alive");

		// Content charsetをUTF-8に設定
		postMethod.getParams().setContentCharset("UTF-8");

		HttpMethodParams params = new HttpMethodParams();
		params.setSoTimeout(soTimeout);
		// リトライ無効の場合はリトライ回数0のRetryHandlerを設定する
		if(!requestSentRetryEnabled) {
			// With retries enabled no handler is set here, so the handler from the default
			// parameters applies.
			params.setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler(0, requestSentRetryEnabled));
		}
		postMethod.setParams(params);

		// Built after setParams so the entity reads the replaced params.
		postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

		// The header is added only when an event id is available for the current call.
		String eventId = EventIdGenerator.getEventId();
		if (eventId != null) {
			postMethod.addRequestHeader("event-id", eventId);
		}

		return postMethod;
	}

	/*
	 * 未使用のconnectionをcloseするチェックスレッドを開始する
	 * チェックスレッドが動いていない場合のみ開始する
	 */
	private void startIdleCheck() {
		// The flag stays true while a checker lives and is cleared by shutdown, by the checker
		// when no clients remain, or on any error, letting the next execute start a fresh thread.
		if (!ConnectionResolver.idleCheckRunning) {
			ConnectionResolver.idleCheckRunning = true;

			// Only the latest checker's hook stays registered; a failure to remove the old one is
			// printed and ignored.
			if (shutdownHook != null) {
				try {
					XGPRuntime.removeShutdownHook(shutdownHook);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}

			checkThread = new IdleConnectionChecker();
			// The initializer captures the current checker, so the hook stops that thread even
			// after checkThread is replaced.
			shutdownHook = new Thread() {
				private IdleConnectionChecker checker = null;
				{
					this.checker = checkThread;
				}
				public final void run() {
					checker.shutdown();
					checker.interrupt();
				}
			};
			XGPRuntime.addShutdownHook(shutdownHook);
			checkThread.start();
		}
	}

	/** コネクションチェック用スレッド */
	private final class IdleConnectionChecker extends Thread {
		/** タイムアウト値(ミリ秒) */
		private int timeoutMillis = SettingInfoGetter.getCommunicationTimeOut();
		/** 停止フラグ */
		private boolean stopped = false;

		/**
		 * shutdownAll is static and shuts down every MultiThreadedHttpConnectionManager in the
		 * process, not only this instance's.
		 */
		public final void shutdown() {
			// 停止フラグをtrueにする
			stopped = true;
			// 確保したコネクションをすべて開放
			MultiThreadedHttpConnectionManager.shutdownAll();
			ConnectionResolver.idleCheckRunning = false;
		}

		/**
		 * timeoutMillis is read once when the thread is created; with a 30000 ms timeout the loop
		 * wakes every 30001 ms.
		 */
		public final void run() {
			if (SettingInfoGetter.getIsDebug()) {
				CommonUtils.logWrite("ConnectionResolver", "CheckConnection - IdleConnectionCheckThread start." );
			}
			super.setName("idle connection check");
			while (!stopped) {
				HttpClient httpClient = null;
				MultiThreadedHttpConnectionManager httpConnectionManager = null;
				try {
					// TimeOut値 +1 ミリ秒、スレッドをスリープ
					Thread.sleep(timeoutMillis + 1);
					// 確保しているコネクションが0ならば処理終了
					if (httpClients.size() == 0) {
						ConnectionResolver.idleCheckRunning = false ;
						if (SettingInfoGetter.getIsDebug()) {
							CommonUtils.logWrite("ConnectionResolver", "CheckConnection - IdleConnectionCheckThread end." );
						}
						break;
					}
					else {
						Iterator it = null;
						Set st = null;
						String key = null;
						// 保持しているコネクション情報を取り出す
						synchronized (httpClients) {
						st = httpClients.keySet();
						it = st.iterator();
						// ループして使用していないコネクションのclose処理
						while (it.hasNext()) {
							key = (String)it.next();
							httpClient = (HttpClient) httpClients.get(key);
							httpConnectionManager = (MultiThreadedHttpConnectionManager)httpClient.getHttpConnectionManager();
							// Connections idle longer than the timeout are closed; if the pool
							// then holds none, the manager is shut down and the client removed, so
							// the next execute for that URL builds a new one.
							httpConnectionManager.closeIdleConnections(timeoutMillis);
							if (httpConnectionManager.getConnectionsInPool() == 0) {
								httpConnectionManager.shutdown();
								it.remove();
							}
						}
						}
					}
				}
				catch (Throwable t) {
					// The shutdown hook's interrupt during sleep lands here as
					// InterruptedException, clearing the flag and ending the loop.
					ConnectionResolver.idleCheckRunning = false ;
					if (SettingInfoGetter.getIsDebug()) {
						t.printStackTrace();
						CommonUtils.logWrite("ConnectionResolver", "CheckConnection - IdleConnectionCheckThread end." );
					}
					break;
				}
			}
		}
	}

	/**
	 * Does nothing with the result map.
	 */
	public void terminate(Map result) {
	}
}
