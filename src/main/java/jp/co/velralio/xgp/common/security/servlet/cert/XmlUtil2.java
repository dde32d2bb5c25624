/*
 * Provides string-based helpers for the certificate servlets. They read a capped request body,
 * pull tag values out of it with plain indexOf searches instead of an XML parser, escape values
 * for XML output, and copy a stream under a size limit. The tag readers match only the exact forms
 * "<tag>" and "</tag>", trim each value, drop empty ones and reverse the entity escaping that
 * escapeXml applies. Two lookups return the configured date format and the web server type, each
 * with a fixed fallback.
 */
package jp.co.velralio.xgp.common.security.servlet.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * XMLユーティリティクラス (パッケージprivate)
 */
final class XmlUtil2 {

	/**
	 * リクエストボディを読み込む
	 * 
	 * @param request リクエスト
	 * @return リクエストボディ文字列
	 * @throws IOException
	 */
	static String readRequestBody(HttpServletRequest request) throws IOException {
		
		// Reads at most 32768 bytes. Any data past that stays unread and is dropped when the
		// stream is closed.
		InputStream in = request.getInputStream();
		byte[] buf = new byte[32768];
		int remain = 32768;
		int len = 0, offset = 0;
		try{
			while( -1 != (len = in.read(buf, offset, remain)) ){
					remain -= len;
					offset += len;
					// バッファが一杯になったら終了
					if( remain == 0 ){
						break;
					}
					// リクエストの終了タグまで読み込んだら終了
					try{
						// The whole buffer read so far is decoded again after every read, so a
						// closing tag split across two reads is still found.
						String str = new String(buf, 0, offset, "UTF-8");
						if( -1 != str.indexOf("</request>") ){
							break;
						}
					}catch( Exception ex ){}
			}
		}finally{
			// The stream is closed even on error, so the body cannot be read again by anyone.
			in.close();
		}
		
		return new String(buf, 0, offset, "UTF-8");
	}

	
	/**
	 * XMLタグ値の取得
	 * @param xml XML文字列
	 * @param baseTag タグ名
	 * @return タグ値 (見つからないか空の場合は null)
	 */
	static String extractTagValue(String xml, String baseTag) {
		final String tagStart = (new StringBuffer()).append("<").append(baseTag).append(">").toString();
		final String tagEnd = (new StringBuffer()).append("</").append(baseTag).append(">").toString();
		
		String value = null;
		// When the tag is missing, indexOf gives -1 and startIdx ends up one less than the tag
		// length. For "language", "<language>" is 10 characters, so a missing tag gives 9 and
		// fails the test below. Only the first occurrence is used.
		int startIdx = xml.indexOf(tagStart) + tagStart.length();
		if( startIdx >= tagStart.length() ){
			int endIdx = xml.indexOf(tagEnd, startIdx);
			if( endIdx >= 0 ){
				value = xml.substring(startIdx, endIdx).trim();
				if( value.length() == 0 ){
					value = null;
				}
			}
		}
		// A null value passes through unescapeXml unchanged, so a missing, unclosed or blank tag
		// returns null.
		return unescapeXml(value);
	}
	
	/**
	 * 指定タグの値をすべて取得する
	 * 
	 * @param xml XML文字列
	 * @param baseTag タグ名
	 * @return 空でないタグ値のリスト
	 */
	static ArrayList extractTagValues(String xml, String baseTag) {
		
		final String tagStart = (new StringBuffer()).append("<").append(baseTag).append(">").toString();
		final String tagEnd = (new StringBuffer()).append("</").append(baseTag).append(">").toString();

		ArrayList alist = new ArrayList();

		int fromIndex = 0;
		int startIdx = 0;
		int endIdx = 0;
		// Each match moves the search past its closing tag, so values are collected in document
		// order. An opening tag with no closing tag stops the scan.
		while( (startIdx = xml.indexOf(tagStart, fromIndex)) >= 0 ){
			startIdx += tagStart.length();
			endIdx = xml.indexOf(tagEnd, startIdx);
			if( endIdx >= 0 ){
				String value = xml.substring(startIdx, endIdx).trim();
				if( value.length() > 0 ){
					alist.add(unescapeXml(value));
				}
				// A blank value is not added, but the search still moves past it.
				fromIndex = endIdx + tagEnd.length();
			}else{
				break;
			}
		}

		return alist;
	}

	/**
	 * 日付フォーマットを取得する
	 * @return 日付フォーマット (取得失敗時は MM/dd/yyyy)
	 */
	static String getDateFormat() {
		// Any configuration failure falls back to the same default that is used for a missing key.
		try{
			GlobalConfigurationExtension st = GlobalConfigurationFactory.getInstance();
				return st.getString("system-settings.general.date-format", 
					"MM/dd/yyyy");
		}catch( Exception e ){
			return "MM/dd/yyyy";
		}
		
	}


	/**
	 * Webサーバー種類を取得する
	 * 
	 * @return Webサーバー種類 (未設定時は jetty)
	 */
	static String getWebServerType() 
	{
        // Comes only from the JVM system property; an unset property gives "jetty".
        String webServerType = System.getProperty("xgp.webServerType");
        if( null == webServerType )
        {
            webServerType = "jetty";
        }
		return webServerType;
	}


	/**
	 * 入力ストリームのデータを出力ストリームに書き出す。<br>
	 * 
	 * <b>注) 呼び出し後、出力ストリームは閉じられるので、参照しないこと</b>
	 * 
	 * @param in 入力ストリーム
	 * @param out 出力ストリーム
	 * @param length この長さを超えるデータが書き込まれた場合、IOException例外をスローする
	 * @param encipher
	 * @throws IOException
	 */
	static void copyStreamLimited(
		InputStream in, OutputStream out, int length, boolean encipher) throws IOException {
		try{
			byte[] buffer = new byte[4096];
			
			int read = 0;
			int fileBytes = 0;

			// Each chunk is written before the total is checked. With 4096-byte reads and a limit
			// of 10000, the third read brings the total to 12288, and those bytes are already
			// written when the IOException is thrown. Exactly the limit is allowed.
			while( -1 != (read = in.read(buffer)) ){
				out.write(buffer, 0, read);

				fileBytes += read;
				if( fileBytes > length ){
					throw new IOException();
				}
			}
		}finally{
			try{
				// The output stream is closed on both success and failure, and any close error is
				// ignored.
				out.close();
			}catch( Exception ex ){}
		}
	}
	
	
	/**
	 * XML記述のための文字データのエスケープ処理
	 * @param str 対象文字列
	 * @param isTryUnescapeFirst
	 * @return エスケープ後の文字列
	 */
	public static String escapeXml(String str, boolean isTryUnescapeFirst) {
		
		//  str に対して下記の変換を施す。空白以下の制御文字は &#数値; に変換する
		//  ------------------------------------------------------
		//              <       >       &      "       '
		//    ------------------------------------------------------
		//      変換前   <       >       &      "       '
		//    ------------------------------------------------------
		//      変換後   &lt;    &gt;    &amp;  &quot;   &apos;
		//    ------------------------------------------------------
		if( null == str ){
			// Null is returned as null rather than as an empty string.
			return null;
		}

		StringBuffer escapedStr = new StringBuffer();

		int len = str.length();
		for( int i = 0; i < len; i++ ){
			char c = str.charAt(i);
			if( '&' == c ){
				escapedStr.append("&amp;");
			}else if( '"' == c ){
				escapedStr.append("&quot;");
			}else if( '<' == c ){
				escapedStr.append("&lt;");
			}else if( '>' == c ){
				escapedStr.append("&gt;");
			}else if( '\'' == c ){
				escapedStr.append("&apos;");

			}else if( c <= ' ' ){
				escapedStr.append((new StringBuffer()).append("&#").append((int)c).append(";").toString());
			}else{
				escapedStr.append(c);
			}
		}

		return escapedStr.toString();
	}

	/**
	 * XML文字参照のアンエスケープ処理
	 * 
	 * @param s 対象文字列
	 * @return アンエスケープ後の文字列
	 */
	private static String unescapeXml(String s) {

		// Null is returned unchanged, which extractTagValue relies on when no value is found.
		if( null == s ){
			return null;
		}

		StringBuffer unescapedStr = new StringBuffer();

		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if( '&' != c ){
				unescapedStr.append(c);
			}else{
				if( s.regionMatches(i, "&amp;", 0, 5) ){
					unescapedStr.append("&");
					// After a match, the index is moved to the last character of the entity, and
					// the loop's increment then steps past it. "&amp;" is five characters, so the
					// index moves by 4.
					i += 4;
				}else if( s.regionMatches(i, "&lt;", 0, 4) ){
					unescapedStr.append("<");
					i += 3;
				}else if( s.regionMatches(i, "&gt;", 0, 3) ){
					unescapedStr.append(">");
					i += 3;
				}else if( s.regionMatches(i, "&quot;", 0, 6) ){
					unescapedStr.append("\"");
					i += 5;
				}else if( s.regionMatches(i, "&apos;", 0, 6) ){
					unescapedStr.append("'");
					i += 5;
				}else if( s.regionMatches(i, "&#", 0, 2) ){
					int ii;
					// Decimal references only: for example, "&#9;" becomes a tab, and the index
					// jumps to the ';'. With no ';' after it, the '&' is copied as it stands.
					if( 0 < (ii = s.indexOf(';', i)) ){
						String dnum = s.substring(i+2, ii);
						c = (char)Integer.valueOf(dnum).intValue();
						i = ii;
					}
					unescapedStr.append(c);
				}else{
					// An unrecognised '&' is kept literally, and the characters after it are
					// copied one by one.
					unescapedStr.append(c);
				}
			}
		}
		
		return unescapedStr.toString();
	}
}
