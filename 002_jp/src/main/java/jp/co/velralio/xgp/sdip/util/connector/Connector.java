/*
 * Sends one XML body by HTTP POST on its own thread and keeps the status and response for the
 * caller. The constructor registers an https socket factory from KeyStoreWrapper. preparePost
 * builds the PostMethod, run executes it with timeouts, and the getters read the outcome. Callers
 * must call preparePost before start, read results only after the thread has ended, and call
 * terminate to release the connection.
 */
package jp.co.velralio.xgp.sdip.util.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTP接続・通信を抽象化するクラス
 */
public class Connector extends Thread {

  /**
   * Built by preparePost and read by every getter and by run; before preparePost it is null, so a
   * getter called then throws NullPointerException.
   */
  private PostMethod _post;

  /**
   * Starts at 400 and changes only when executeMethod returns, so any exception in run leaves 400
   * and isSuccess false.
   */
  private int _status = 400;

  /**
   * コンストラクタ
   */
  public Connector() {
    //最初にSSLSocketFactory(HttpClient用)の登録を行う
    SecureProtocolSocketFactory s = KeyStoreWrapper.getSSLSocketFactoryHC();
    Protocol p = new Protocol("https", s, 443);
    // The registry is static, so each new Connector replaces the https handler for every
    // HttpClient in the JVM.
    Protocol.registerProtocol("https", p);

  }

  /**
   * ＨＴＴＰ－ＰＯＳＴをするための準備を行う
   *
   * @param uri リクエスト先のユリ
   * @param xml リクエストに使うＸＭＬ
   * @param host target host
   * @param threadName HttpPost用のThread名
   */
  public void preparePost(String uri, String xml,  String host, String threadName) {
    StringBuffer threadNameSB = new StringBuffer(host);
    threadNameSB.append(":");
    if (threadName != null) {
      threadNameSB.append(threadName);
    }
    setName(threadNameSB.toString());
    try {
      StringRequestEntity sre = new StringRequestEntity(xml, "application/xml", "UTF-8");
      StringBuffer uriSB = new StringBuffer(host).append(uri);
      _post = new PostMethod(uriSB.toString());
      _post.setRequestEntity(sre);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * HttpPostメゾット実行 
   */
  public void run() {
    try {
      //ソケットタイムアウトの設定を取得（未設定時は30秒）
      //接続タイムアウトは3秒
      String timeoutStr = System.getProperty("xgp.soTimeout", "30000");
      // A non-numeric property makes parseInt throw, which the catch below reports while _status
      // stays 400.
      int timeout = Integer.parseInt(timeoutStr);
      //SSLソケットでタイムアウトを使用するにはSoTimeoutとConectionTimeout
      //の設定をHttpConnectionManagerにセットしなければいけない
      HttpConnectionManagerParams hcmp =
        new HttpConnectionManagerParams();
      hcmp.setConnectionTimeout(3000);
      hcmp.setSoTimeout(timeout);

      HttpClient client = new HttpClient();
      client.getHttpConnectionManager().setParams(hcmp);
      _status = client.executeMethod(_post);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 接続先サーバからの応答をストリームで返す。
   * 
   * @return InputStream 応答ストリーム
   * @throws IOException 入出力例外
   */
  public InputStream getResponseAsStream() throws IOException {
    return _post.getResponseBodyAsStream();
  }

  /**
   * 接続先サーバからの応答を文字列で返す 。
   * 
   * @return 応答文字列
   * @throws IOException 入出力例外
   */
  public String getResponseAsString() throws IOException {
    return _post.getResponseBodyAsString();
  }

  /**
   * 成功の時はtrue、失敗の時はfalseを返す 。
   * 
   * @return boolean 成功の時はtrue、失敗の時はfalse 
   */
  public boolean isSuccess() {
    return _status == 200;
  }

  /**
   * Requestのstatus codeを返す
   * 
   * @return int status code
   */
  public int getStatus() {
    return _status;
  }

  /**
   * 接続先サーバからの応答ヘッダーを返す 。
   * 
   * @param headerKey 応答ヘッダーのキー 
   * @return String 応答ヘッダーの値
   */
  public String getResponseHeaderValue(String  headerKey) {
    String value = null;
    Header header = _post.getResponseHeader(headerKey);
    if (header != null) {
      String _headerExportStr = header.toExternalForm();
      int _columnIndex = _headerExportStr.indexOf(headerKey);
      if (_columnIndex > -1) {
        // Skips the key and one separator character in the external form, then trims; for
        // "Content-Type: text/xml" and key "Content-Type" this gives "text/xml". Null is returned
        // when the header or its key text is absent.
        value = _headerExportStr.substring((_columnIndex + headerKey.length() + 1)).trim();
      }
    }
    return value;
  }

  /**
   * Connectionを終了させる
   */
  public void terminate() {
    // Does nothing if preparePost never ran, so it can sit in a finally block without a check.
    if (_post != null) {
      _post.releaseConnection();
    }
  }
}
