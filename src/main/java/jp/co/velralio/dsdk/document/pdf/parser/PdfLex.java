package jp.co.velralio.dsdk.document.pdf.parser;

import java.io.IOException;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.io.InputFile;

/**
 * This class is lexical analyzer.
 * This clas get token(PdfToken) from input-character.
 */
final class PdfLex {

	private static final int EOF = -1;

	/**
	 * Three slots form a ring buffer that is looked ahead far enough to spot "num num obj" and
	 * "num num R".
	 */
	private static final int N_LEX_PRELOAD = 3;

	/**
	 * The maximum string buffer length.
	 */
	static final int N_LEX_TOKENLEN = 256;

	private static final char[] CHR_ARRAY_COMMENT = C_API.toCharArray("%");

	/* Specify open angled-bracket `<'. */
	private static final char[] CHR_ARRAY_HEX_OPEN = C_API.toCharArray("<");
	/* Specify close angled-bracket `>'. */
	private static final char[] CHR_ARRAY_HEX_CLOSE = C_API.toCharArray(">");

	/* Specify open double angled-bracket `<<'. */
	private static final char[] CHR_ARRAY_OBJ_OPEN = C_API.toCharArray("<<");
	/* Specify close double angled-bracket `>>'. */
	private static final char[] CHR_ARRAY_OBJ_CLOSE = C_API.toCharArray(">>");

	/**
	 * "(" word constants.
	 */
	private static final char[] CHR_ARRAY_STR_OPEN = C_API.toCharArray("(");

	/**
	 * "stream" word constants.
	 */
	private static final char[] CHR_ARRAY_STREAM = C_API.toCharArray("stream");

	/**
	 * "endobj" word constants.
	 */
	private static final char[] CHR_ARRAY_ENDOBJ = C_API.toCharArray("endobj");

	/**
	 * "obj" word constants.
	 */
	private static final char[] CHR_ARRAY_OBJ = C_API.toCharArray("obj");

	/**
	 * The value of Space-code(32).
	 */
	static final String STR_SPACE = " ";
	/**
	 * "obj" word constants.
	 */
	static final String STR_OBJ = "obj";
	/**
	 * "R" word constants.
	 */
	static final String STR_R = "R";
	/**
	 * "R" word constants.
	 */
	private static final char[] CHR_ARRAY_R = C_API.toCharArray(STR_R);

	private InputFile m_pFileIO;

	private int m_nToken;
	private PdfToken[] m_aToken = new PdfToken[N_LEX_PRELOAD];

	/**
	 * Checks whether the character is a delimiter that ends a word-token.
	 */
	private static boolean isBlank(int c) {
		// White-space is tested separately in getToken; these are only the delimiters that end or
		// start a word-token.
		switch (c) {
		case '%':
		case '(':
		case ')':
		case '/':
		case '<':
		case '>':
		case '[':
		case ']':
		case '{':
		case '}':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Checks whether the character is CR or LF.
	 */
	private static boolean isEnter(int c) {
		switch (c) {
		case '\n':
		case '\r':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Checks whether the character may appear in a hex string (signs included).
	 */
	private static boolean isHexDigit(int c) {
		switch (c) {
		// Signs are accepted as well, so skipHex does not stop on '+' or '-'.
		case '+':
		case '-':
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
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'a':
		case 'b':
		case 'c':
		case 'd':
		case 'e':
		case 'f':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Checks whether the character is a white-space.
	 */
	private static boolean isSpace(int c) {
		switch (c) {
		case 0:
		case '\t':
		case '\n':
		case '\f':
		case '\r':
		case ' ':
			return true;
		default:
			return false;
		}
	}

	PdfLex() {
		initParam();
	}

	void attachFile(final InputFile pFileIO) {
		if (pFileIO == null) {
			throw new NullPointerException("pFileIO can't be null.");
		}

		m_pFileIO = pFileIO;
	}

	/*
	 * Resets the preloaded tokens and seeks to the given position.
	 */
	void beginGetTokenSet(final long llPos) throws IOException {
		if (llPos < 0) {
			throw new IllegalArgumentException("llPos can't be negative.");
		}

		// Resetting the counter makes the next getTokenSet_Com preload two fresh tokens from the
		// new position.
		m_nToken = 0;
		m_aToken[0].initParam();
		m_aToken[1].initParam();
		m_aToken[2].initParam();

		m_pFileIO.seek(llPos);
	}

	void detachFile() {
		if (m_pFileIO != null) {
			m_pFileIO = null;
		}
	}

	/*
	 * Reads the next word-token from the attached file. Returns false when no
	 * word-token could be read, e.g. at the end of file.
	 */
	boolean getToken(final PdfToken pPdfToken) throws IOException {
		if (pPdfToken == null) {
			throw new NullPointerException("pPdfToken can't be null.");
		}

		char[] szWord = pPdfToken.getSzWord();
		pPdfToken.setLlDataPos(0);
		pPdfToken.setLnDataLen(0);
		pPdfToken.setBNL(false);

		int i = 0;
		int c;
		// Skip white-spaces until the target word-token is detected.
		while ((c = m_pFileIO.read()) != EOF) {
			if (!isSpace(c)) {
				long llPos = m_pFileIO.getFilePointer();
				// Steps back one char so the first non-space char is read again by the scanning
				// loop.
				m_pFileIO.seek(llPos - 1);
				break;
			} else {
				// Check existence of CR/LF.
				if (isEnter(c)) {
					pPdfToken.setBNL(true);
				}
			}
		}

		// Scan the target word-token.
		pPdfToken.setLlHeadPos(m_pFileIO.getFilePointer());
		// The head position is recorded after the leading white-space, so it points at the token's
		// first char.
		while ((c = m_pFileIO.read()) != EOF) {
			if (isBlank(c)) {
				if (i != 0) {
					// Save Blank-code since it has to be checked next time.
					long llPos = m_pFileIO.getFilePointer();
					m_pFileIO.seek(llPos - 1);
					szWord[i] = 0x00;
					break;
				} else {
					if (c == '/') {
						// A leading '/' is kept as part of the name, and the following chars are
						// appended until the next delimiter.
						szWord[i++] = (char) c;
						continue;
					}
					if (c == '%') {
						// Get the comment-word-token.
						pPdfToken.setLlDataPos(m_pFileIO.getFilePointer());
						// For comments, strings and hex strings only the data position and length
						// are recorded, while the word holds the opening marker.
						pPdfToken.setLnDataLen(skipCom());
						C_API.strcpy(szWord, CHR_ARRAY_COMMENT);

						break;
					}
					// Get the hex-word-token.
					else if (c == '<') {
						int nNext = m_pFileIO.read();
						if (nNext == '<') {
							C_API.strcpy(pPdfToken.getSzWord(), CHR_ARRAY_OBJ_OPEN);
						} else {
							long llPos = m_pFileIO.getFilePointer();
							m_pFileIO.seek(llPos - 1);
							pPdfToken.setLlDataPos(m_pFileIO.getFilePointer());
							pPdfToken.setLnDataLen(skipHex());
							C_API.strcpy(szWord, CHR_ARRAY_HEX_OPEN);
						}
						break;
					}
					// Get the string-word-token.
					else if (c == '(') {
						pPdfToken.setLlDataPos(m_pFileIO.getFilePointer());
						pPdfToken.setLnDataLen(skipSTR());
						C_API.strcpy(szWord, CHR_ARRAY_STR_OPEN);
						break;
					}
					// Get the closing-word-token.
					else if (c == '>') {
						// The following character also has to be checked for determine the type of the
						// closing-word-token.
						int nNext = m_pFileIO.read();
						if (nNext == '>') {
							C_API.strcpy(szWord, CHR_ARRAY_OBJ_CLOSE);
						} else {
							long llPos = m_pFileIO.getFilePointer();
							m_pFileIO.seek(llPos - 1);
							C_API.strcpy(szWord, CHR_ARRAY_HEX_CLOSE);
						}
						break;
					}
					// Any other delimiter is a single-character word-token.
					else {
						szWord[i++] = (char) c;
						szWord[i] = 0x00;
						break;
					}
				}
			} else if (isSpace(c)) {
				// Save Blank-code since it has to be checked next time.
				long llPos = m_pFileIO.getFilePointer();
				m_pFileIO.seek(llPos - 1);
				szWord[i] = 0x00;

				// The data of a "stream" token starts after the following end-of-line.
				if (C_API.strcmp(pPdfToken.getSzWord(), CHR_ARRAY_STREAM) == 0) {
					long llDataPos = m_pFileIO.getFilePointer();
					// Adds one byte after LF and two otherwise, which assumes CR is followed by
					// LF.
					llDataPos += (c == '\n') ? 1 : 2;
					pPdfToken.setLlDataPos(llDataPos);
					pPdfToken.setLnDataLen(0);
				}
				break;
			} else if (i < pPdfToken.getSzWord().length - 1) {
				szWord[i++] = (char) c;
				continue;
			}
			// The word-token buffer is full.
			szWord[i] = 0x00;
			break;
		}

		if (c == EOF) {
			szWord[i] = 0x00;
		}

		pPdfToken.setLlNextPos(m_pFileIO.getFilePointer());

		// An empty word means nothing was read, for example at end of file after white-space.
		if (pPdfToken.getSzWord()[0] != 0x00) {
			return true;
		}
		return false;
	}

	boolean getTokenSet(final PdfToken pPdfToken) throws RpdfSyntaxException, IOException {
		if (pPdfToken == null) {
			throw new NullPointerException("pPdfToken can't be null.");
		}

		boolean bRet;
		do {
			bRet = getTokenSet_Com(pPdfToken);
		} while (bRet == true && pPdfToken.isMatch(CHR_ARRAY_COMMENT));

		return bRet;
	}

	private boolean getTokenSet_Com(final PdfToken pPdfToken) throws IOException, RpdfSyntaxException {
		if (pPdfToken == null) {
			throw new NullPointerException("pPdfToken can't be null.");
		}

		// Indexes rotate modulo 3 over the ring, so the focused token moves one slot per call
		// without copying.
		int tkid0 = (m_nToken + 0) % N_LEX_PRELOAD;
		int tkid1 = (m_nToken + 1) % N_LEX_PRELOAD;
		int tkid2 = (m_nToken + 2) % N_LEX_PRELOAD;

		// Only on a fresh start are the focused token and the following one both loaded; later
		// calls reuse the already preloaded ones.
		if (m_nToken == 0) {
			getToken(m_aToken[tkid0]);
			getToken(m_aToken[tkid1]);
		}

		// Get a focused word-token and the following word-token.
		if (m_aToken[tkid0].getSzWord()[0] == 0) {
			return false;
		}
		if (m_aToken[tkid0].isMatch(CHR_ARRAY_STREAM) || m_aToken[tkid0].isMatch(CHR_ARRAY_ENDOBJ)
				|| m_aToken[tkid1].isMatch(CHR_ARRAY_STREAM) || m_aToken[tkid1].isMatch(CHR_ARRAY_ENDOBJ)) {
			if (m_aToken[tkid0].isMatch(CHR_ARRAY_STREAM) || m_aToken[tkid0].isMatch(CHR_ARRAY_ENDOBJ)) {
				// The word after "stream" or "endobj" is cleared, because the bytes that follow
				// are not tokens.
				m_aToken[tkid1].getSzWord()[0] = 0;
			}
			pPdfToken.copyValue(m_aToken[tkid0]);
			m_nToken++;

			return pPdfToken.getSzWord()[0] != 0;
		}

		// If a "num num obj" or "num num R" token-set is detected
		// - merge the three tokens into one (data position and length hold the two numbers).
		// - reset the state-information.
		boolean bRet = getToken(m_aToken[tkid2]);
		m_nToken++;
		if (m_aToken[tkid2].isMatch(CHR_ARRAY_OBJ) || m_aToken[tkid2].isMatch(CHR_ARRAY_R)) {
			pPdfToken.setSzWord(m_aToken[tkid2].getSzWord());
			pPdfToken.setLlHeadPos(m_aToken[tkid0].getLlHeadPos());
			pPdfToken.setLlNextPos(m_aToken[tkid2].getLlNextPos());
			try {
				// The object number is kept in the data position and the generation number in the
				// data length; for "12 0 R" these are 12 and 0.
				long lDataPos = Long.parseLong(m_aToken[tkid0].getSzWordAsString());
				pPdfToken.setLlDataPos(lDataPos);
				long lDataLen = Long.parseLong(m_aToken[tkid1].getSzWordAsString());
				pPdfToken.setLnDataLen(lDataLen);
			} catch (final NumberFormatException e) {
				// A non-numeric word before "obj" or "R" is reported as a syntax error.
				throw new RpdfSyntaxException("");
			}
			pPdfToken.setBNL(true);
			if (m_aToken[tkid2].isMatch(CHR_ARRAY_R)) {
				pPdfToken.setBNL(m_aToken[tkid0].isBNL() || m_aToken[tkid1].isBNL() || m_aToken[tkid2].isBNL());
			}

			// All three ring tokens were consumed, so the next call preloads anew.
			m_nToken = 0;

			return true;
		}

		pPdfToken.copyValue(m_aToken[tkid0]);
		return pPdfToken.getSzWord()[0] != 0;
	}

	private void initParam() {
		m_pFileIO = null;
		m_nToken = 0;
		for (int i = 0; i < N_LEX_PRELOAD; i++) {
			m_aToken[i] = new PdfToken();
		}
	}

	/**
	 * This function return the size of the comment word-token.
	 * 
	 * @return : The size of the comment word-token.
	 * @exception IOException : The exception will be thrown.
	 */
	private long skipCom() throws IOException {
		long llH = m_pFileIO.getFilePointer();

		int c;
		while ((c = m_pFileIO.read()) != EOF) {
			// Search existence CR/LF. If the data is CR/LF, the position of position-data
			// is set "CR/LF + 1".
			if (isEnter(c)) {
				long llPos = m_pFileIO.getFilePointer();
				// The pointer already sits after the CR or LF, so the comment length includes the
				// line end.
				m_pFileIO.seek(llPos);
				break;
			}
		}

		return m_pFileIO.getFilePointer() - llH;
	}

	/**
	 * This function return the size of the hex word-token
	 * 
	 * @return : The size of the hex word-token, or -1 if it is not closed by '>'.
	 * @exception IOException : The exception will be thrown.
	 */
	private long skipHex() throws IOException {
		long llH = m_pFileIO.getFilePointer();

		int c;
		while ((c = m_pFileIO.read()) != EOF) {
			if (isSpace(c)) {
				continue;
			}
			if (!isHexDigit(c)) {
				break;
			}
		}

		if (c == '>') {
			// Minus one excludes the closing '>' from the length.
			return (m_pFileIO.getFilePointer() - 1) - llH;
		}
		return -1;
	}

	/**
	 * This function will return the size of the string-word-token ("string-string")
	 * 
	 * @return : The size of the string-word-token ("string-string"), or -1 if it is not closed.
	 * @exception IOException : The exception will be thrown.
	 */
	private long skipSTR() throws IOException {
		long llH = m_pFileIO.getFilePointer();

		// Unescaped parentheses nest; the string ends only when the count returns to zero.
		int n_open = 1;
		int nPre = 0;
		int c = m_pFileIO.read();
		while (c != EOF) {
			// If the latest code is escape-code, ignore ")" or "(".
			if (nPre != '\\') {
				if (c == ')') {
					// Judge the string is closed or not.
					if (--n_open == 0) {
						break;
					}
				} else if (c == '(') {
					n_open++;
				}
			} else {
				// If the adjacent escape-codes exist, avoid future-escape-code processing.
				if (c == '\\') {
					// Zeroing the second backslash makes the next char unescaped, so "\\)" closes
					// the string.
					c = 0;
				}
			}

			nPre = c;
			c = m_pFileIO.read();
		}

		if (c == ')') {
			return (m_pFileIO.getFilePointer() - 1) - llH;
		}
		return -1;
	}
}
