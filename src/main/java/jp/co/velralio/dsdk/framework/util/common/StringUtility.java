/*
 * Static string helpers: fixed-length fills, splitting a dotted IPv4 address into four bytes or
 * zero-padding its octets, an ASCII-digit check, and Shift_JIS byte counting that
 * checkStringByLength uses to cut text to a byte limit.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.StringTokenizer;

/**
 * 文字列操作ユーティリティクラス
 */
public class StringUtility {
	private static final String strCodeType = "Shift_JIS";

	/**
	 * 指定桁数だけ指定の文字で埋める<br>
	 * 
	 * @param str
	 *            ベース文字列
	 * @param ch
	 *            埋める文字
	 * @return 桁合わせ後の文字列
	 */
	public static String Fill(String str, char ch) {
		// Only the length of str is used: ("abc", '*') gives "***", and a null str throws
		// NullPointerException.
		return Fill(str.length(), ch);
	}

	/**
	 * 指定桁数だけ指定の文字で埋める<br>
	 * 
	 * @param len
	 * @param ch
	 * @return 桁合わせ後の文字列
	 */
	public static String Fill(int len, char ch) {
		// A negative len also skips the loop and returns an empty string.
		if (len == 0) {
			return "";
		}
		String padding = "";
		for (int i = 0; i < len; i++) {
			padding += ch;
		}
		return padding;
	}

	/**
	 * IPアドレスをバイト配列に変換<br>
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @return IPアドレスバイト配列
	 */
	public static byte[] sepIPAddress(final String ipAddress) {
		final StringTokenizer strTkn = new StringTokenizer(ipAddress, ".");
		final byte[] bytIp = new byte[strTkn.countTokens()];
		int intId = 0;
		String tmpStr = null;

		// Any token count other than four returns null before parsing, so "1.2.3" is rejected.
		if (bytIp.length != 4) {
			return null;
		}
		try {
			while (strTkn.hasMoreTokens()) {
				tmpStr = strTkn.nextToken();
				// byteValue keeps the low 8 bits, so "192" is stored as -64.
				bytIp[intId++] = (new Integer(tmpStr)).byteValue();
			}
		} catch (final NumberFormatException e) {
			return null;
		}
		return bytIp;
	}

	/**
	 * IPアドレスをパディング<br>
	 * 
	 * @param ipadress
	 *            IPアドレス
	 * @return パディング済みのIPアドレス
	 */
	public static String paddingIPaddress(String ipadress) {
		if (ipadress == null || ipadress.length() == 0) {
			return ipadress;
		}
		Format fmt = new DecimalFormat("000");
		String DELIMITER = ".";
		StringBuffer buffer = new StringBuffer();

		StringTokenizer strTkn = new StringTokenizer(ipadress, DELIMITER);
		String tmpStr = null;
		try {
			while (strTkn.hasMoreTokens()) {
				tmpStr = strTkn.nextToken();
				tmpStr = fmt.format(new Integer(tmpStr));
				buffer.append(tmpStr + DELIMITER);
			}
			// Removes the dot appended after the last octet.
			buffer.deleteCharAt(buffer.length() - 1);
		} catch (NumberFormatException e) {
			// A non-numeric octet returns the input unchanged, not a partial result.
			return ipadress;
		}
		return buffer.toString();
	}

	/**
	 * 文字列の数値チェック<br>
	 * 
	 * @param checkStr
	 *            文字列
	 * @return 数値:true, それ以外:false
	 */
	public static boolean isNumberString(String checkStr) {
		// Empty input has nothing to reject and returns true; a sign or decimal point returns
		// false.
		int checkLength = checkStr.length();
		char checkChar;

		for (int i = 0; i < checkLength; i++) {
			checkChar = checkStr.charAt(i);
			if (checkChar <= '9' && checkChar >= '0') {
				// 数値
			} else {
				// 数値でない文字が存在する場合はエラー
				return false;
			}
		}
		return true;
	}


	/**
	 * 文字列のバイト数計算（Shift_JIS）<br>
	 * 
	 * @param str
	 *            文字列
	 * @return 文字列のバイト数.エラーがあった場合は0
	 */
	public static int calStringByteLength(String str) {

		int byteCount = 0;

		try {
			// Shift_JIS stores ASCII in one byte and full-width Japanese characters in two.
			byteCount = str.getBytes(strCodeType).length;
		} catch (UnsupportedEncodingException e) {
			byteCount = 0;
		}

		return byteCount;

	}

	/**
	 * 指定最大バイト数に応じた切り取り文字列取得<br>
	 * 
	 * @param str
	 *            文字列
	 * @param maxBytes
	 *            許容最大バイト数
	 * @return 許容最大サイズ以下の文字列
	 */
	public static String checkStringByLength(String str, int maxBytes) {

		String newStr = "";

		if (str == null) {
			return newStr;
		}

		if (calStringByteLength(str) <= maxBytes) {
			newStr = str;
		} else {
			// Drops one character from the end at a time until the prefix fits: "あいう" (6 bytes)
			// with maxBytes 3 tries "あい" (4 bytes), then returns "あ". Because idx stops at 1, the
			// result is empty if even the first character is too long.
			for (int idx = str.length() - 1; idx > 0; idx--) {
				newStr = str.substring(0, idx);
				if (calStringByteLength(newStr) <= maxBytes) {
					break;
				} else {
					newStr = "";
				}
			}
		}

		return newStr;

	}

}
