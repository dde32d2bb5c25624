package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.UnsupportedEncodingException;

/**
 * URL文字列をデコードするクラス。
 */
public class URLDecoder {

	/**
	 * 指定したエンコード方式に従いURL文字列をデコードする。
	 * 
	 * @param theString
	 *            URL文字列
	 * @param enc
	 *            エンコード方式
	 * @return デコードされた文字列
	 * @throws UnsupportedEncodingException
	 *             指定されたエンコーディングがサポートされていない場合
	 */
	public static String decode(String theString, String enc) throws UnsupportedEncodingException {
		boolean needToChange = false;
		int numChars = theString.length();
		// Capacity is only a hint: longer inputs start at half their length, since each %xy triple
		// shrinks to one byte.
		StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
		char ch;
		int i = 0;

		// An empty encoding name is rejected before any input is read, so even a string with no
		// escapes fails here.
		if (enc.length() == 0) {
			throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
		}

		byte[] bytes = null;

		while (i < numChars) {
			ch = theString.charAt(i);
			switch (ch) {
			case '+':
				sb.append(' ');
				i++;
				needToChange = true;
				break;
			case '%':
				/**
				 * Starting with this instance of %, process all consecutive
				 * substrings of the form %xy. Each substring %xy will yield a
				 * byte. Convert all consecutive bytes obtained this way to
				 * whatever character(s) they represent in the provided
				 * encoding.
				 */

				try {

					// (numChars-i)/3 is an upper bound for the number
					// of remaining bytes
					if (bytes == null) {
						// Sized once from the first '%': every later run starts further right, so
						// (numChars - i) / 3 still bounds it. For a 10-char string with '%' at
						// index 1, that gives 3 bytes.
						bytes = new byte[(numChars - i) / 3];
					}
					int pos = 0;

					// Gathers every consecutive %xy into one byte array so that multi-byte
					// characters are decoded together rather than byte by byte.
					while (((i + 2) < numChars) && (ch == '%')) {
						// parseInt also accepts a leading sign such as "+f", so only non-hex input
						// fails here.
						bytes[pos++] = (byte) Integer.parseInt(theString.substring(i + 1, i + 3), 16);
						i += 3;
						if (i < numChars) {
							ch = theString.charAt(i);
						}
					}

					// A trailing, incomplete byte encoding such as
					// "%x" will cause an exception to be thrown

					if ((i < numChars) && (ch == '%')) {
						throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
					}

					// Bytes that are not valid in enc are decoded by the String constructor's own
					// rules; no error is raised here.
					sb.append(new String(bytes, 0, pos, enc));
					needToChange = true;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - "
							+ e.getMessage());
				}
				break;
			default:
				sb.append(ch);
				i++;
				break;
			}
		}

		// When nothing was decoded, the original instance is returned rather than a copy.
		return (needToChange ? sb.toString() : theString);
	}

}
