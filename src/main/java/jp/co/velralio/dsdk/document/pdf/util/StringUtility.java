/*
 * Converts between raw bytes and two text forms used in PDF strings: hex digit text and
 * backslash-escaped literal text. toValueArray first filters its input down to hex digits with
 * eraseNonHexaDecimalCharacter, then packs each pair into one byte using toValue.
 * insertEscapeSequence replaces newline, carriage return, tab, backspace, form feed, both
 * parentheses and backslash with a backslash pair. eraseEscapeSequence reverses those pairs and
 * also accepts octal escapes and backslash line breaks. Every public method throws on null or
 * empty input.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.UnsupportedEncodingException;

/**
 * 文字列周りのユーティリティメソッドを提供します。<br>
 * 
 * 
 */
public class StringUtility {

	/** 長さ0 */
	private static final int LENGTH_0 = 0;

	/** エスケープシーケンスの'\n' */
	private static final char SEQUENCE_LF = '\n';

	/** エスケープシーケンスの'\r' */
	private static final char SEQUENCE_CR = '\r';

	/** エスケープシーケンスの'\t' */
	private static final char SEQUENCE_TAB = '\t';

	/** エスケープシーケンスの'\b' */
	private static final char SEQUENCE_BS = '\b';

	/** エスケープシーケンスの'\f' */
	private static final char SEQUENCE_FF = '\f';

	/** エスケープシーケンスの'n' */
	private static final char SEQUENCE_N = 'n';

	/** エスケープシーケンスの'r' */
	private static final char SEQUENCE_R = 'r';

	/** エスケープシーケンスの't' */
	private static final char SEQUENCE_T = 't';

	/** エスケープシーケンスの'b' */
	private static final char SEQUENCE_B = 'b';

	/** エスケープシーケンスの'f' */
	private static final char SEQUENCE_F = 'f';

	/** エスケープシーケンスの'40' */
	private static final char SEQUENCE_40 = '(';

	/** エスケープシーケンスの'41' */
	private static final char SEQUENCE_41 = ')';

	/** エスケープシーケンスの'92' */
	private static final char SEQUENCE_92 = '\\';

	/** エスケープシーケンスの変換後の"\\n"(0x5C6E) */
	private static final String ESC_SEQUENCE_LF = "\\n";

	/** エスケープシーケンスの変換後の"\\r"(0x5C72) */
	private static final String ESC_SEQUENCE_CR = "\\r";

	/** エスケープシーケンスの変換後の"\\t"(0x5C74) */
	private static final String ESC_SEQUENCE_TAB = "\\t";

	/** エスケープシーケンスの変換後の"\\b"(0x5C62) */
	private static final String ESC_SEQUENCE_BS = "\\b";

	/** エスケープシーケンスの変換後の"\\f"(0x5C66) */
	private static final String ESC_SEQUENCE_FF = "\\f";

	/** エスケープシーケンスの変換後の"\\("(0x5C28) */
	private static final String ESC_SEQUENCE_40 = "\\(";

	/** エスケープシーケンスの変換後の"\\)"(0x5C29) */
	private static final String ESC_SEQUENCE_41 = "\\)";

	/** エスケープシーケンスの変換後の"\\\\"(0x5C5C) */
	private static final String ESC_SEQUENCE_92 = "\\\\";

	/**
	 * 16進数を値表現(10進数表現)に変換するstaticメソッドです。<br>
	 * 
	 * <br>
	 * 
	 * @例) 0x41 -> 0x0A
	 * 
	 * byte配列は<byte(0x41)><byte(0x42)>の順で並んだいるものとします。<br>
	 * 引数の<byte>配列中で16進数を表す文字列format[0-9A-F]+と一致しない文字は無視されます。
	 * 
	 * @param hexCodeArray
	 *            16進数文字列のバイト配列
	 * @return 値表現への変換後のByte配列
	 */
	public static byte[] toValueArray(final byte[] hexCodeArray) {
		// arg check
		if (hexCodeArray == null) {
			throw new NullPointerException("hexCodeArray can't be null.");
		} else if (hexCodeArray.length == LENGTH_0) {
			throw new IllegalArgumentException("hexCodeArray is empty.");
		}

		// 変換
		final byte[] workArray = eraseNonHexaDecimalCharacter(hexCodeArray);
		// Each output byte takes two digits, so half the digit count is the expected size.
		BytesBuffer buf = new BytesBuffer(workArray.length / 2);
		// Walks the digits two at a time: 4A6 gives 0x4A, then the lone 6 is padded to 0x60. If no
		// hex digit remains after filtering, the loop never runs.
		for (int loop = 0; loop < workArray.length; loop += 2) {
			// Only an odd digit count reaches this branch, and only on its last digit.
			if (workArray.length <= loop + 1) {
				// 奇数桁の場合、最後の下位4ビットは0とする
				final byte hexadecimalVal = (byte) (toValue(workArray[loop]) << 4 | 0x0);
				buf.append(hexadecimalVal);
			} else {
				// The first digit becomes the high nibble and the second the low nibble.
				final byte hexadecimalVal = (byte) (toValue(workArray[loop]) << 4 | toValue(workArray[loop + 1]));
				buf.append(hexadecimalVal);
			}
		}
		return buf.getBytes();
	}

	/**
	 * 16進数で扱えない文字をhexCodeArrayから削除するメソッドです。<br>
	 * 
	 * @param hexCodeArray
	 *            16進数ASCIIコード表現のもの
	 * @return 16進数ASCIIコードだけにしたもの
	 */
	private static byte[] eraseNonHexaDecimalCharacter(final byte[] hexCodeArray) {
		// arg check
		if (hexCodeArray == null) {
			throw new NullPointerException("hexCodeArray can't be null.");
		} else if (hexCodeArray.length == LENGTH_0) {
			throw new IllegalArgumentException("hexCodeArray is empty.");
		}

		// eraseplace
		BytesBuffer buf = new BytesBuffer(hexCodeArray.length);
		for (int loop = 0; loop < hexCodeArray.length; loop++) {
			// Switching on a byte against char constants matches only the ASCII codes of 0-9, A-F
			// and a-f; every other byte, whitespace included, is skipped.
			switch (hexCodeArray[loop]) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case 'A':
			case 'a':
			case 'B':
			case 'b':
			case 'C':
			case 'c':
			case 'D':
			case 'd':
			case 'E':
			case 'e':
			case 'F':
			case 'f':
				buf.append(hexCodeArray[loop]);
				break;
			default:
				// 何もしない
			}
		}
		return buf.getBytes();
	}

	/**
	 * 16進数を値表現(10進数表現)に変換するstaticメソッドです。<br>
	 * 
	 * これは{@link #toValueArray(byte[])}の補助的な位置づけです。
	 * 
	 * @param hexCode
	 *            変換後の16進数の元となるバイト文字
	 * 
	 * @throws IllegalArgumentException
	 *             hexCodeが0-9A-Fiから外れている場合に発生します。
	 * 
	 */
	private static final byte toValue(final byte hexCode) {
		int result;
		// Its only caller passes already filtered digits, so the default case is not reached from
		// toValueArray.
		switch (hexCode) {
		case '0':
			result = 0x0;
			break;
		case '1':
			result = 0x1;
			break;
		case '2':
			result = 0x2;
			break;
		case '3':
			result = 0x3;
			break;
		case '4':
			result = 0x4;
			break;
		case '5':
			result = 0x5;
			break;
		case '6':
			result = 0x6;
			break;
		case '7':
			result = 0x7;
			break;
		case '8':
			result = 0x8;
			break;
		case '9':
			result = 0x9;
			break;
		case 'A':
		case 'a':
			result = 0xA;
			break;
		case 'B':
		case 'b':
			result = 0xB;
			break;
		case 'C':
		case 'c':
			result = 0xC;
			break;
		case 'D':
		case 'd':
			result = 0xD;
			break;
		case 'E':
		case 'e':
			result = 0xE;
			break;
		case 'F':
		case 'f':
			result = 0xF;
			break;
		default:
			throw new IllegalArgumentException("hexCode is illegal.");
		}

		return (byte) result;
	}

	/**
	 * エスケープシーケンスを元のバイトコードに戻すstaticメソッドです。
	 * 
	 * @param data
	 *            エスケープシーケンスが使用されたバイト列
	 * 
	 * @return エスケープシーケンスを置換されたバイト列
	 */
	public static byte[] eraseEscapeSequence(byte[] data) {

		// 引数確認
		if (data == null) {
			throw new NullPointerException("data can't be null.");
		} else if (data.length == LENGTH_0) {
			throw new IllegalArgumentException("data is empty.");
		}

		byte buf;
		BytesBuffer result = new BytesBuffer(data.length);
		// The index advances inside each branch, by one for a plain byte and by two or more for an
		// escape.
		for (int i = 0; i < data.length;) {
			if (data[i] == SEQUENCE_92) {
				buf = data[i + 1];

				// An unknown character after the backslash is kept and the backslash is dropped.
				switch (buf) {
				case SEQUENCE_N:
					result.append((byte) SEQUENCE_LF);
					break;
				case SEQUENCE_R:
					result.append((byte) SEQUENCE_CR);
					break;
				case SEQUENCE_T:
					result.append((byte) SEQUENCE_TAB);
					break;
				case SEQUENCE_B:
					result.append((byte) SEQUENCE_BS);
					break;
				case SEQUENCE_F:
					result.append((byte) SEQUENCE_FF);
					break;
				case SEQUENCE_40:
					result.append((byte) SEQUENCE_40);
					break;
				case SEQUENCE_41:
					result.append((byte) SEQUENCE_41);
					break;
				case SEQUENCE_92:
					result.append((byte) SEQUENCE_92);
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7': {
					// 1～3桁の8進数
					int value = 0;
					// Reads up to three octal digits starting right after the backslash: \101
					// gives 65, the byte A. A value above 255, such as \777, keeps only its low 8
					// bits when cast.
					int j = i + 1;
					while (j < data.length && j < i + 4 && data[j] >= '0' && data[j] <= '7') {
						value = value * 8 + (data[j] - '0');
						j++;
					}
					result.append((byte) value);
					// Sets i to two before the first byte after the digits, so the shared i += 2
					// lands on that byte; for \101 at i, j is i+4, and the next byte read is at
					// i+4.
					i = j - 2;
					break;
				}
				case SEQUENCE_CR:
					// 行継続(\r\nも含む)
					if (i + 2 < data.length && data[i + 2] == SEQUENCE_LF) {
						// A backslash followed by CR LF drops all three bytes, because this extra
						// increment plus the i += 2 below moves past the LF.
						i++;
					}
					break;
				case SEQUENCE_LF:
					// 行継続
					break;
				default:
					result.append(buf);
					break;
				}
				// Skips the backslash and the byte after it.
				i += 2;

			} else {
				result.append(data[i++]);
			}
		}
		return result.getBytes();
	}

	/**
	 * 特殊文字シーケンスを挿入します。 エスケープシーケンスとして用いられる文字が引数<tt>data</tt>バイト列中に<br>
	 * 存在した場合、以下の表に従い挿入します。挿入した<tt>result</tt>バイト列の<br>
	 * 参照方法については「Returns」セクションを参照してください。
	 * 
	 * <table border=1>
	 * <tr>
	 * <td>エスケープ文字</td>
	 * <td>変換後</td>
	 * </tr>
	 * <tr>
	 * <td>\n</td>
	 * <td>\\n</td>
	 * </tr>
	 * <tr>
	 * <td>\r</td>
	 * <td>\\r</td>
	 * </tr>
	 * <tr>
	 * <td>\t</td>
	 * <td>\\t</td>
	 * </tr>
	 * <tr>
	 * <td>\b</td>
	 * <td>\\b</td>
	 * </tr>
	 * <tr>
	 * <td>\f</td>
	 * <td>\\f</td>
	 * </tr>
	 * <tr>
	 * <td>(</td>
	 * <td>\\(</td>
	 * </tr>
	 * <tr>
	 * <td>)</td>
	 * <td>\\)</td>
	 * </tr>
	 * <tr>
	 * <td>\</td>
	 * <td>\\\\</td>
	 * </tr>
	 * </table>
	 * 
	 * @param data
	 *            エスケープ文字を含むバイトデータ
	 * 
	 * @return data中のエスケープ文字を変換した後のバイト配列
	 * 
	 */
	public static byte[] insertEscapeSequence(final byte[] data) {

		// 引数確認
		if (data == null) {
			throw new NullPointerException("data can't be null.");
		} else if (data.length == LENGTH_0) {
			throw new IllegalArgumentException("data is empty.");
		}

		byte buf;
		// Sized for the unescaped length; each special byte adds one more byte.
		BytesBuffer result = new BytesBuffer(data.length);
		// getBytes with a charset name declares UnsupportedEncodingException, which is rethrown
		// below as an unchecked exception.
		try {
			// Each of the eight special bytes becomes a backslash plus one character, so (a)
			// becomes \(a\). eraseEscapeSequence maps each of these pairs back, so decoding the
			// output returns the input.
			for (int i = 0; i < data.length; i++) {
				buf = data[i];
				switch (buf) {
				case SEQUENCE_LF:
					result.append(ESC_SEQUENCE_LF.getBytes("US-ASCII"));
					break;
				case SEQUENCE_CR:
					result.append(ESC_SEQUENCE_CR.getBytes("US-ASCII"));
					break;
				case SEQUENCE_TAB:
					result.append(ESC_SEQUENCE_TAB.getBytes("US-ASCII"));
					break;
				case SEQUENCE_BS:
					result.append(ESC_SEQUENCE_BS.getBytes("US-ASCII"));
					break;
				case SEQUENCE_FF:
					result.append(ESC_SEQUENCE_FF.getBytes("US-ASCII"));
					break;

				case SEQUENCE_40:
					result.append(ESC_SEQUENCE_40.getBytes("US-ASCII"));
					break;
				case SEQUENCE_41:
					result.append(ESC_SEQUENCE_41.getBytes("US-ASCII"));
					break;
				case SEQUENCE_92:
					result.append(ESC_SEQUENCE_92.getBytes("US-ASCII"));
					break;
				default:
					// All other bytes, non-ASCII ones included, pass through unchanged.
					result.append(data[i]);
					break;
				}
			}
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex.getMessage());
		}
		return result.getBytes();
	}

}
