/*
 * Sends the client's RSA modulus and public exponent to a server's AdminService/SystemService
 * endpoint and returns the reply as a map from key id to text. exchangePublicKey builds the URL
 * and XML body, runs a Connector thread, waits up to 30 seconds and parses the response stream.
 * The connection is released in finally whether or not this succeeds, and every failure, a timeout
 * included, reaches the caller as an IOException.
 */
package jp.co.velralio.xgp.sdip.util.connector;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 公開鍵を交換するクラス 
 */
public class PublicKeyExchanger {

  /**
   * コンストラクタ
   */
  public PublicKeyExchanger() {
  }

  /**
   * Ｗｅｂサービス公開鍵を交換する
   *
   * @param modulus RSA modulus
   * @param publicExponent RSA publicExponent
   * @param host target host
   * @return Map SystemService.exchangePublicKey Web Method response
   * @throws IOException 入出力例外
   */
  public static Map exchangePublicKey(String modulus, String publicExponent, String host) throws IOException {
    //create connector
    String uri = addFunctionPath(host);
    Connector connector = new Connector();
    String xml = createRequest(modulus, publicExponent);
    // The full endpoint goes in as host with an empty uri, so the POST targets exactly that URL
    // and the thread is named the URL plus ":exchange-public-key".
    connector.preparePost("", xml, uri, "exchange-public-key");
    connector.start();
    try {
      // join returns after 30 seconds even if the request is still running; a null stream at that
      // point is reported as a disconnected server.
      connector.join(30 * 1000);
      InputStream res = connector.getResponseAsStream();
      if (res == null) {
        System.out.println(new StringBuffer("Server [").append(uri).append("] is disconnected.").toString());
        throw new IOException();
      }
      return parseResponse(res);
    } catch (Exception e) {
      // Every exception, including the IOException thrown just above, is rewrapped carrying only
      // its message.
      throw new IOException(e.getMessage());
    } finally {
      connector.terminate();
    }
  }

  /**
   * リクエストを作成する 
   *
   * @param modulus RSA modulus
   * @param publicExponent RSA publicExponent
   * @return リクエスト
   */
  private static String createRequest(String modulus, String publicExponent) {
    StringBuffer sb = new StringBuffer(500);
    sb.append("<?xml version='1.0' encoding='UTF-8' ?>\r\n");

    sb.append("<methodRequest name=\"exchangePublicKey\">\r\n");

    sb.append("<publicKey type=\"map\">\r\n");
    sb.append("<key id=\"modulus\" type=\"string\">").append(modulus).append("</key>\r\n");
    sb.append("<key id=\"publicExponent\" type=\"string\">").append(publicExponent).append("</key>\r\n");
    sb.append("</publicKey>\r\n");

    sb.append("</methodRequest>\r\n");
    return sb.toString();
  }

  /** 
   * ＵＲＩに 'AdminService/SystemService' を付け加える 
   *
   * @param uri Url
   * @return 加工後のＵＲＩ
   */
  private static String addFunctionPath(String uri) {
    StringBuffer sb = new StringBuffer(uri);
    if (!uri.toString().endsWith("/")) {
      sb.append("/");
    }
    sb.append("AdminService/SystemService");
    return sb.toString();
  }

  /**
   * SystemService.exchangePublicKey Web Method のレスポンスを解析する
   *
   * @param in サーバからのレスポンス(XML)
   * @return SystemService.exchangePublicKey Web Method response
   * @throws IOException 入出力例外
   */
  private static Map parseResponse(InputStream in) throws IOException {
    Map map = new HashMap();
    try {
      XmlPullParser xpp = new KXmlParser();
      xpp.setInput(in, "UTF-8");
      int eventType = xpp.getEventType();
      String key = null;
      String value = null;
      while(eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          if (xpp.getName().equalsIgnoreCase("key")) {
            key = xpp.getAttributeValue(null, "id");
          }
        } else if (eventType == XmlPullParser.END_TAG) {
          if (xpp.getName().equalsIgnoreCase("key")) {
            // Each key element maps its id attribute to the last trimmed text seen before its end
            // tag; a repeated id overwrites the earlier entry, and the reset keeps one key's value
            // from reaching the next.
            map.put(key, value);
            key = null;
            value = null;
          }
        } else if (eventType == XmlPullParser.TEXT) {
          value = xpp.getText().trim();
        }
        eventType = xpp.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
      throw new IOException(e.getMessage());
    } finally {
      // The stream is closed whether parsing succeeds or fails.
      in.close();
    }
    return map;
  }
}
