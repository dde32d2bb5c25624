/*
 * Sends one XML body by HTTP POST on its own thread and keeps the outcome for later reading.
 * preparePost must run before start(), because it builds the PostMethod that run() executes and
 * names the thread "host:acts". run() stores the status code, and the response getters and
 * terminate() then work on that same postMethod. Until run() receives a response the status stays
 * 400, so isSuccess() is false both when the request failed and when it never ran.
 */
package jp.co.velralio.xgp.common.job.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class Connector extends Thread {

//
// インスタンス変数定義部                                                                    
//
private PostMethod postMethod = null;
/**
 * Starts at 400 so that a request that threw, or was never executed, reads as a failure.
 */
private int status = HttpStatus.SC_BAD_REQUEST;

//
// メソッド定義部                                                                           
//

/**
 * コマンドを実行する.<BR>
 *
 * @param command  実行するコマンド
 * @param requestContent リクエスト要求実行のためのコンテント
 * @param host ホストアドレス
 * @param acts アクションタイプ
 */
public void preparePost(String command, String requestContent,String host,String acts) {
	StringBuffer name = new StringBuffer(host);
	name.append(":");
	if (acts != null) {
		name.append(acts);
	}
	this.setName(name.toString());
	
    try {
    	
        RequestEntity requestEntity = new StringRequestEntity(requestContent,"application/xml","UTF-8");
        postMethod = new PostMethod(new StringBuffer(host).append(command).toString());
        postMethod.setRequestEntity(requestEntity);
        
    } catch ( UnsupportedEncodingException uee ) {
    	uee.printStackTrace();
        // Rethrown unchecked with only the message kept, so callers need no throws clause.
        throw new RuntimeException( uee.getMessage() );
    }
}

public void run() { 

    try {
	    // The read timeout is in milliseconds and can be set with the xgp.soTimeout system
	    // property. A non-numeric value throws here, is caught below, and leaves status unchanged.
	    int defaultTimeOutVal = Integer.parseInt(System.getProperty("xgp.soTimeout",
	            "30000")); // 30セカンド
	    HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        // Connecting is limited to a fixed 3000 ms, whatever the read timeout is.
        params.setConnectionTimeout(3000);
        params.setSoTimeout(defaultTimeOutVal);
        
        // A new client is created for each run, so these params apply to this request only.
        HttpClient httpClient = new HttpClient();
        httpClient.getHttpConnectionManager().setParams(params);
        // If postMethod is still null because preparePost was not called, this throws into the
        // catch and status keeps its earlier value.
        status = httpClient.executeMethod(postMethod);
    } catch(Exception ex) {
		// Failures are only printed, so callers must check isSuccess() or getStatus() after the
		// thread ends.
		ex.printStackTrace();
    }
}

/**
 * レスポンスをストリームとして受け取るための処理を行う.<BR>
 *
 * @return InputStream  レスポンスボディのストリーム
 * @exception IOException
 */
public InputStream getResponseAsStream() throws IOException{
    // Read this only after run() has finished and before terminate() releases the connection.
    return postMethod.getResponseBodyAsStream();
}

/**
 * レスポンストストリームを読み込む.<BR>
 *
 * @return String 要求実行結果の処理結果
 * @exception IOException
 */
public String getResponseAsString() throws IOException{
    return postMethod.getResponseBodyAsString();
}

/**
 * 要求実行の成功の有無を取得する.<BR>
 *
 * @return boolean 要求実行に成功の場合true 失敗の場合false
 */
public boolean isSuccess() {
    // Only 200 counts as success, so other 2xx codes are reported as failures.
    if (status == HttpStatus.SC_OK) {
        return true;
    } else {
        return false;
    }
}

/**
 * 要求実行のステータスを取得する.<BR>
 *
 * @return int 要求実行のステータスコード
 */
public int getStatus() {
    return status;
}

/**
 * header情報を取得する.<BR>
 *
 * @param key ヘッダ名
 * @return String ヘッダの値
 */
public String getResponseHeaderValue(String key){
    Header header = postMethod.getResponseHeader(key);

    if (header == null){
        return null;
    } else {
	// "名前: 値" の形式から名前とコロンの後ろを取り出す
	String str = header.toExternalForm();

	// The external form looks like "Name: value" followed by CRLF. The value starts one character
	// past the key, which skips the colon, and trim() drops the space and line end: key
	// "Content-Type" with "Content-Type: text/xml" yields "text/xml".
	int start = str.indexOf(key);
	if (start > -1){
	    return str.substring(start + key.length() + 1).trim();
	} else {
	    return null;
	}
    }
}

/**
 * コネクションを開放する.<BR>
 */
public void terminate() {
		// The null check lets terminate() be called even when preparePost never ran.
		if (postMethod != null) {
			postMethod.releaseConnection();
		}
}

}
