/*
 * Turns a float into plain decimal text with no exponent, for example 1.0E10 into 10000000000 and
 * 1.23E-5 into 0.0000123. toString rejects NaN and the infinities, then hands the Float.toString
 * text to formatString. formatString normalises the text to a mantissa, then 'E', then an
 * exponent, and strips and remembers the sign. It then moves the decimal point by the exponent,
 * padding with zeros where digits run out. The sign is put back only at the end, so the digit
 * shifting never has to step over it.
 */
package jp.co.velralio.dsdk.document.pdf.util;

/**
 * java.lang.Floatのtoストリング()は指数表記のStringも同時に表すざため、
 * 全ての数値を固定小数点表記としてStringに変換するクラス。
 */
public class FixedPointFloat {

	/** 指数記号 */
	private static final char[] EXPONENT_INDICATORS = { 'e', 'E' };

	/** 指数記号の標準 */
	private static final char DEFAULT_EXPONENT = 'E';

	/** 正数記号 */
	private static final char POSITIVE_SIGN = '+';

	/** 負数記号 */
	private static final char NEGATIVE_SIGN = '-';

	/** float型サフィックス */
	private static final char[] FLOAT_TYPE_SUFFIXS = { 'f', 'F', 'd', 'D' };

	/** インスタンス生成禁止 */
	private FixedPointFloat() {
	}

	/**
	 * 任意の実数を表すfloat型の数値を固定小数点表記する。
	 * 
	 * @param data
	 *            任意の実数。
	 * @return 固定小数点表記への変換後文字列。
	 */
	public static String toString(float data) {
		// NaN is caught by its text because NaN never equals itself, so an == test like the ones
		// used for the infinities would never match it.
		if (new Float(data).toString().equals("NaN")
				|| data == Float.NEGATIVE_INFINITY
				|| data == Float.POSITIVE_INFINITY) {
			throw new IllegalArgumentException("data(" + data + ") is illegal.");
		}
		return formatString(Float.toString(data));
	}

	/**
	 * 数値文字列を固定小数点数型文字列に変換する。
	 * 
	 * @param doubleAsString
	 *            数値文字列
	 * @return 固定小数点数型文字列。
	 */
	private static String formatString(String doubleAsString) {
		if (doubleAsString == null) {
			throw new NullPointerException();
		}

		///////////////////////////////
		// サフィックス文字列の削除
		///////////////////////////////
		for (int i = 0; i < FLOAT_TYPE_SUFFIXS.length; i++) {
			// Cuts the text at the first suffix letter found, checking f, F, d and D in that
			// order; the break stops the loop after one cut.
			int index = doubleAsString.indexOf(FLOAT_TYPE_SUFFIXS[i]);
			if (index != -1) {
				doubleAsString = doubleAsString.substring(0, index);
				break;
			}
		}

		///////////////////////////////////////////////
		// "e"を"E"に統一
		///////////////////////////////////////////////
		doubleAsString = doubleAsString.replace(EXPONENT_INDICATORS[0],
				DEFAULT_EXPONENT);

		//////////////////////////////////////////////////////
		// "E"がなければ指数部"E0"を補う
		//////////////////////////////////////////////////////
		if (doubleAsString.indexOf(DEFAULT_EXPONENT) == -1) {
			// Gives plain values the same shape as exponent forms, so -1.5 becomes -1.5E0 and the
			// later split on 'E' always finds its separator.
			doubleAsString = doubleAsString + DEFAULT_EXPONENT + '0';
		}

		///////////////////////////////////////
		// 正数記号の削除
		///////////////////////////////////////
		int plusIndex = doubleAsString.indexOf(POSITIVE_SIGN);
		if (plusIndex != -1) {
			doubleAsString = doubleAsString.substring(plusIndex);
		}

		///////////////////////////
		// 数値の頭が'.'の場合、'0'を補う
		///////////////////////////
		if (doubleAsString.charAt(0) == '.') {
			// Turns .5E0 into 0.5E0 so that a digit leads the mantissa.
			doubleAsString = '0' + doubleAsString;
		}

		//////////////////////////////////////
		// 0.****表記
		//////////////////////////////////////
		if (doubleAsString.charAt(0) == NEGATIVE_SIGN
				&& doubleAsString.charAt(1) == '.') {
			// Turns -.5E0 into -0.5E0, the signed counterpart of the step above.
			doubleAsString = NEGATIVE_SIGN + "0." + doubleAsString.substring(2);
		}

		/////////////////////////////////////////////
		// 仮数部と指数部を区切る
		/////////////////////////////////////////////
		int builtinExponent = doubleAsString.indexOf(DEFAULT_EXPONENT);
		boolean isNegative = false;
		// The sign is removed before splitting, so the 'E' index found above moves back by one to
		// stay aligned: -1.5E0 has 'E' at 4, while 1.5E0 has it at 3.
		if (doubleAsString.charAt(0) == NEGATIVE_SIGN) {
			isNegative = true;
			doubleAsString = doubleAsString.substring(1);
			builtinExponent--;
		}

		String itegerPart = doubleAsString.substring(0, builtinExponent);
		String exponentPart = doubleAsString.substring(builtinExponent + 1);

		/////////////////////////////////////
		// 指数値の取得
		/////////////////////////////////////
		StringBuffer result = null;
		// Parses the digits after 'E'; a negative exponent selects the second branch below.
		int exponent = Integer.parseInt(exponentPart);

		//////////////////////////////////////////
		// 正の指数値(XXXE+**形式)のとき
		//////////////////////////////////////////
		if (exponent >= 0) {
			int dotPos = doubleAsString.indexOf('.');

			////////////////////////////////////
			// 少数点を含まない場合
			////////////////////////////////////
			if (dotPos == -1) {
				// With no point in the mantissa every digit is whole, so the exponent is just that
				// many trailing zeros; for example, 15E2 gives 1500.
				result = new StringBuffer();
				result.append(itegerPart);

				for (int i = 0; i < exponent; i++) {
					result.append('0');
				}
				if (isNegative == true) {
					result.insert(0, NEGATIVE_SIGN);
				}
				return result.toString();
			}

			////////////////////////////////
			// 小数点を含む場合
			////////////////////////////////
			int fractionPartLen = itegerPart.length() - 1 - dotPos;
			exponent = exponent - fractionPartLen;
			result = new StringBuffer(itegerPart);
			result.deleteCharAt(dotPos);

			/////////////////////////////////////////////////
			// 最後の小数点位置が最終の場合も考慮
			/////////////////////////////////////////////////
			if (exponent < 0) {
				// A negative remainder means the exponent was smaller than the number of fraction
				// digits, so the point goes back that many places from the right. For 100.0E0 the
				// remainder is -1, so 1000 becomes 100.0.
				result.insert(result.length() + exponent, '.');
			} else if (exponent != 0) {
				for (int i = 0; i < exponent; i++) {
					result.append('0');
				}
			}

			/////////////////////////////////////////////////
			// 必要ない頭の0を除外する 例: 01234 → 1234 だが 0.1234 → 0.1234
			/////////////////////////////////////////////////
			while (result.charAt(0) == '0' && result.charAt(1) != '.') {
				// Strips leading zeros left by the shift but stops at a zero that sits right
				// before the point, so 0.5 keeps its 0.
				result.deleteCharAt(0);
			}

			/////////////////////////////////
			// 負数表記
			/////////////////////////////////
			if (isNegative == true) {
				result.insert(0, NEGATIVE_SIGN);
			}

			return result.toString();
		}
		/////////////////////////////////////////////////////////////////
		// 負の指数(XXXE-**形式)のとき
		////////////////////////////////////////////////////////////////
		else {
			int dotPos = doubleAsString.indexOf('.');

			/////////////////////////////////
			//小数点を含む場合
			/////////////////////////////////
			if (dotPos != -1) {
				result = new StringBuffer(itegerPart);
				result.deleteCharAt(dotPos);

				// decPos is where the point lands in the digit string after moving left by the
				// exponent; for 1.23E-5, dotPos is 1, so decPos is -4.
				int decPos = dotPos + exponent;

				////////////////////////////
				// 10^0の位
				////////////////////////////
				if (decPos == 0) {
					result.append(isNegative ? "-0." : "0.");
				} else if (decPos > 0) {
					////////////////////////////////
					// 10^0の位より大きいな桁
					////////////////////////////////
					result.insert(decPos, '.');
					if (isNegative)
						result.insert(0, '-');
				} else {
					//////////////////////////////////////////////////////////
					// 10^0の位より小さい桁(負の指数値のために必ずこの条件にくる)
					//////////////////////////////////////////////////////////
					StringBuffer tmp = new StringBuffer();
					tmp.append(isNegative ? "-0." : "0.");
					// A negative decPos means the point falls left of every digit, so -decPos
					// zeros go between "0." and the digits: 123 with decPos -4 gives 0.0000123.
					for (int i = 0; i < -decPos; i++) {
						tmp.append('0');
					}
					tmp.append(result.toString());
					result = tmp;
				}
				return result.toString();
			} else {
				// Without a point, the mantissa digits are returned as they are, with the sign
				// restored.
				result = new StringBuffer();
				if (isNegative)
					result.append(NEGATIVE_SIGN);
				result.append(itegerPart);
				return result.toString();
			}
		}
	}
}
