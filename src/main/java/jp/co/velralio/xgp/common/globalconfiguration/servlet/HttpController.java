/*
 * Sends one POST request to a remote host's log download endpoint and saves a 200 response body as
 * a zip file in a base directory. Any other status, and any connect, socket, HTTP or I/O failure,
 * becomes one line in an error log in that same directory. getPostMethod builds the request and
 * must come before request, which runs it, writes the file or the log line, and then releases the
 * method. Timeouts are read again from a properties file under the install path on every call,
 * with defaults when absent.
 */
package jp.co.velralio.xgp.common.globalconfiguration.servlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Properties;

import jp.co.velralio.xgp.sdip.util.http.HttpRedirector;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class HttpController {
	/**
	 * Shared by every request built here: it retries a failed method up to 3 times, and false
	 * means a request whose body was already fully sent is not retried.
	 */
	private static final DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(3, false);

	/**
	 * Base address of the remote service; its host also names the output zip and prefixes every
	 * error log line.
	 */
	private URI uri;
	private File baseDir;
	private String errorLogPath;

	public HttpController(URI uri, File baseDir) {
		this.uri = uri;
		this.baseDir = baseDir;
		// The error log sits directly in baseDir, e.g. baseDir /data/job1 gives
		// /data/job1/error.log, so controllers with different base directories keep separate logs.
		this.errorLogPath = new StringBuffer().append(baseDir).append("/error.log").toString();
	}

	/**
	 * ログダウンロード用のPOSTメソッドを生成します。
	 *
	 * @param  logLevel2	リクエスト本文
	 */
	public PostMethod getPostMethod(String logLevel2) throws HttpException {
		PostMethod postmethod;
		try {
			// The endpoint path is appended to the URI text as it is, so a URI that already ends
			// in "/" yields a double slash.
			postmethod = new PostMethod(new StringBuffer().append(uri)
					.append("/AdminService/SyslogService/AboutConfig/logs/download").toString());
			// Set on the method's own params, so the retry handler applies to this request only.
			postmethod.getParams().setParameter("http.method.retry-handler", retryHandler);
			postmethod.getParams().setContentCharset("UTF-8");
			// The body is sent as UTF-8 text; with a null content type the library picks its
			// default type.
			StringRequestEntity requestEntity = new StringRequestEntity(logLevel2, null, "UTF-8");
			((EntityEnclosingMethod) postmethod).setRequestEntity(requestEntity);

		} catch (Exception e) {
			// Any failure while building, such as an unparsable address, is rethrown as a bare
			// HttpException without the cause.
			throw new HttpException();
		}
		return postmethod;
	}

	/**
	 * Never passes a checked exception to the caller: the outcome is either the zip file or one
	 * error log line.
	 */
	public void request(PostMethod postmethod) {

		InputStream is = null;
		FileOutputStream fos = null;

		try {
			HttpConnectionManagerParams params = new HttpConnectionManagerParams();
			// Milliseconds; 10000 is used when the property is missing or not an integer.
			int connectTimeout = readIntProperty("ConnectionTimeout", 10000);
			params.setConnectionTimeout(connectTimeout);
	        int socketTimeout = readIntProperty("SocketTimeout", 60000);
	        params.setSoTimeout(socketTimeout);

		    // A fresh single-connection manager per call, so these timeouts apply only to this
		    // request and nothing is pooled.
		    HttpConnectionManager manager = new SimpleHttpConnectionManager();
		    manager.setParams(params);

			// The int result from HttpRedirector is treated as the HTTP status code.
			int iGetResultCode = HttpRedirector.checkURLAndExecuteMethod(postmethod, new HttpClient(manager));

			if (iGetResultCode == 200) {
				is = postmethod.getResponseBodyAsStream();
				fos = new FileOutputStream(new StringBuffer().append(baseDir)
						.append("/logs-").append(uri.getHost())
						.append(".zip").toString());
				// Copies in 10000-byte chunks so a large archive is never held in memory.
				byte[] buffer = new byte[10000];
				int length;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fos.flush();
			} else {
				String errMsg = new StringBuffer()
						.append(uri.getHost())
						.append(" : ")
						.append("HTTP STATUS CODE ")
						.append(String.valueOf(iGetResultCode)).toString();
				appendErrorLog(errMsg, errorLogPath);
			}
		} catch (ConnectTimeoutException cte) {
			String errMsg = new StringBuffer()
					.append(uri.getHost())
					.append(" : ")
					.append(cte.getMessage()).toString();
			appendErrorLog(errMsg, errorLogPath);
		} catch (SocketTimeoutException ste) {
			String errMsg = new StringBuffer()
					.append(uri.getHost())
					.append(" : ")
					.append(ste.getMessage()).toString();
			appendErrorLog(errMsg, errorLogPath);
		} catch (HttpException e) {
			String errMsg = new StringBuffer()
					.append(uri.getHost())
					.append(" : ")
					.append(e.getMessage()).toString();
			appendErrorLog(errMsg, errorLogPath);
		} catch (IOException e) {
			String errMsg = new StringBuffer()
					.append(uri.getHost())
					.append(" : ")
					.append(e.getMessage()).toString();
			appendErrorLog(errMsg, errorLogPath);
		} finally {
			// Runs on success and failure alike; abort releases the connection, so the method
			// cannot be reused after this call.
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);
			postmethod.abort();
		}
	}

	/**
	 * エラーメッセージをエラーログに追記します。
	 *
	 * @param  errorMessage	エラーメッセージ
	 * @param  logFilePath 書き込み先ログのパス
	 */

	private static void appendErrorLog(String errorMessage, String logFilePath) {
		// If the log exists, each of its lines is copied to a "_tmp" sibling, the message is
		// added, and the copy then replaces the log. Otherwise the log is created with the message
		// as its only line. Line endings are rewritten to the platform separator, and I/O errors
		// are swallowed.
		BufferedReader br = null;
		BufferedWriter bw = null;
		String charset = "UTF-8";
		File file = new File(logFilePath);
		File fileTmp = new File(new StringBuffer().append(logFilePath).append("_tmp").toString());

		try {
			if (file.exists()) {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileTmp), charset));
				String line;
				while (((line = br.readLine()) != null)) {
					bw.write(line);
					bw.newLine();
				}
			} else {
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset));
			}
			bw.write(errorMessage);
			bw.newLine();
		} catch (IOException e){
			// NOOP
		} finally{
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(bw);
		}

		// The copy replaces the original only after the original is deleted; when no log existed,
		// no temp file was made and this step is skipped.
		if (fileTmp.exists() && file.delete()) {
			fileTmp.renameTo(file);
		}
	}

	/**
	 * Reads the file on every call; a missing file or a load error leaves the properties empty.
	 */
	private static int readIntProperty(String key, int defaultVal) {
	    String filePath = FilenameUtils.concat(System.getProperty("xgp.installPath"),
	    		"jetty/webapps/gsnx/AboutConfigService.properties");

	    Properties prop = new Properties();
	    if (new File(filePath).exists()) {
		    FileInputStream fis = null;
		    try {
		        fis = new FileInputStream(filePath);
		        prop.load(fis);
		    } catch (IOException e) {
		        // NOOP
		    } finally {
		        IOUtils.closeQuietly(fis);
		    }
	    }

	    int ret = defaultVal;
	    try {
	    	// A missing key yields null, which parseInt rejects with NumberFormatException just as
	    	// it rejects text like "abc", so both fall back to defaultVal, e.g. 60000 for
	    	// SocketTimeout.
	    	ret = Integer.parseInt(prop.getProperty(key));
	    } catch (NumberFormatException e) {
	        // 未設定・不正値の場合はデフォルト値
	    }
	    return ret;
	}
}
