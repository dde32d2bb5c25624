package jp.co.velralio.dsdk.document.pdf.parser;

/*
 * C-Language-like string helpers for character arrays that are terminated by
 * the null code.
 */
final class C_API {

	private C_API() {
	}

	/**
	 * This function is for C-Language-like API, strcpy.
	 * 
	 * @param s
	 *            ... : A destination buffer.
	 * @param src
	 *            ... : A source.
	 * @return
	 *         ... : The destination buffer s.
	 * @exception NullPointerException
	 *                : {@code if any parameter is null} the exception will be
	 *                thrown.
	 * @exception IllegalArgumentException
	 *                : {@code if src is larger than the length of s} the
	 *                exception will be thrown.
	 */
	public static char[] strcpy(char[] s, char[] src) {
		if (s == null || src == null) {
			throw new NullPointerException();
		}

		// The returned length counts the terminator, so the terminator is copied too and s always
		// ends up null-terminated.
		int len = strlen(src);
		// A destination exactly as long as the source string plus its terminator is enough; for
		// example "ab" needs three chars.
		if (s.length < len) {
			throw new IllegalArgumentException("the array length of s is too small.");
		}
		System.arraycopy(src, 0, s, 0, len);

		return s;
	}

	/**
	 * This function is for C-Language-like API, strlen.
	 * 
	 * @param c
	 *            ... : A character string.
	 * @return
	 *         ... : The length of the string. (the end-code is added) eg)
	 *         {'a','b','\0'} -> 3.
	 * @exception NullPointerException
	 *                : {@code if the parameter c is null } the exception will be
	 *                thrown.
	 * @exception IllegalArgumentException
	 *                : {@code if the parameter c does not have the null code} the
	 *                exception will be thrown.
	 */
	public static int strlen(char[] c) {
		if (c == null) {
			throw new NullPointerException("parameter c is null.");
		}

		int result = 0;

		for (int len = c.length; result < len; result++) {
			if (c[result] == 0) {
				break;
			}
		}
		// Reaching the end without a zero means there is no terminator, which is rejected rather
		// than measured.
		if (result == c.length) {
			throw new IllegalArgumentException("C_API.strlen() : c has no null data.");
		}

		// The terminator is included, so {'a','b','\0'} gives 3 and an array holding only '\0'
		// gives 1.
		return result + 1;
	}

	/**
	 * This function is for C-Language-like API, strcmp.
	 * 
	 * @param a
	 *            ... : A character string.
	 * @param b
	 *            ... : A character string.
	 * @return
	 *         ... : "A" is larger : return numerical number that is positive,
	 *         eg)((A[i] - B[i]) --> positive. "A" is smaller : return numerical
	 *         number that is negative, eg)((A[i] - B[i]) --> negative. They are
	 *         match : return 0
	 * @exception NullPointerException
	 *                : {@code if any parameter is null} the exception will be
	 *                thrown.
	 */
	public static int strcmp(char[] a, char[] b) {
		if (a == null || b == null) {
			throw new NullPointerException();
		}

		int aL = strlen(a);
		int bL = strlen(b);
		// Both lengths include the terminator, so the loop never reads past either terminator.
		int len = aL < bL ? aL : bL;
		int nSub = 0;
		for (int i = 0; i < len; i++) {
			if (a[i] == 0 || b[i] == 0) {
				break;
			}

			// Chars widen to int, so the difference is the gap between code units and cannot
			// overflow.
			nSub = a[i] - b[i];
			if (nSub != 0) {
				break;
			}
		}
		// The end-codes are ignored.
		if (nSub == 0) {
			// Equal prefixes fall back to the length difference, so "ab" against "abc" gives 3 - 4
			// = -1.
			nSub = aL - bL;
		}
		return nSub;
	}

	/**
	 * This function is a short-cut function for generating a character-array string.
	 * If you want to get a character string from a character-array object,
	 * you can use {@code "char[] cArray = new String().toCharArray()"} or
	 * {@code "char[] cArray = anyString.toCharArray()"}.
	 * However, the character-code result by this pair operation does not
	 * have the end-code of the string.
	 * So, this function generates a character-array string that contains
	 * the end-code.
	 * 
	 * @param value ... : An string for generating a character array string.
	 * @return ... : A character array string by the value.
	 * @exception NullPointerException
	 *                : {@code if the parameter value is null } the exception will be
	 *                thrown.
	 */
	public static char[] toCharArray(final String value) {
		if (value == null) {
			throw new NullPointerException();
		}

		int strLen = value.length();
		// One extra slot holds the terminator, so "obj" becomes a four-char array.
		char[] wcharArray = new char[strLen + 1];
		System.arraycopy(value.toCharArray(), 0, wcharArray, 0, strLen);
		wcharArray[strLen] = 0x00;

		return wcharArray;
	}
}
