package jp.co.velralio.dsdk.document.pdf.parser;

/**
 * PDFデータ内のトークン情報を保持します。
 *
 *
 *
 */
final class PdfToken {

	/** トークン文字列 */
	private char[] szWord = new char[256];

	/** データ位置 */
	private long llDataPos;

	/** トークンの開始位置 */
	private long llHeadPos;

	/** トークンの終了位置 */
	private long llNextPos;

	/** データ長 */
	private long lnDataLen;

	/** bNL */
	private boolean bNL;

	/**
	 * コンストラクタ
	 */
	PdfToken() {
		this.initParam();
	}

	/**
	 * 別のインスタンスより値をコピーします。
	 *
	 * @param pPdfToken
	 *            別のPdfTokenインスタンス
	 * @exception NullPointerException
	 *                pPdfTokenがnullの場合
	 */
	void copyValue(PdfToken pPdfToken) {
		if (pPdfToken == null) {
			throw new NullPointerException("parameter pPdfToken is null.");
		}

		// The word array is copied, not shared, so later writes into either token's buffer do not
		// show in the other token.
		this.setSzWord(pPdfToken.getSzWord().clone());
		this.setLlHeadPos(pPdfToken.getLlHeadPos());
		this.setLlNextPos(pPdfToken.getLlNextPos());
		this.setLlDataPos(pPdfToken.getLlDataPos());
		this.setLnDataLen(pPdfToken.getLnDataLen());
		this.setBNL(pPdfToken.isBNL());
	}

	/**
	 * @return Returns the llDataPos.
	 */
	long getLlDataPos() {
		return llDataPos;
	}

	/**
	 * @return Returns the llHeadPos.
	 */
	long getLlHeadPos() {
		return llHeadPos;
	}

	/**
	 * @return Returns the llNextPos.
	 */
	long getLlNextPos() {
		return llNextPos;
	}

	/**
	 * @return Returns the lnDataLen.
	 */
	long getLnDataLen() {
		return lnDataLen;
	}

	/**
	 * @return Returns the szWord.
	 */
	char[] getSzWord() {
		return szWord;
	}

	/**
	 * トークンをStringとして返します。トークンがobjまたはRの場合には ["llDataPos" + " " + "lnDataLen" + " " +
	 * "szWord"] (ex. "12 0 R"のようなStringとして返します。) それ以外の場合はszWordの示す文字列を返します。
	 *
	 * @return PdfTokenを表す文字列
	 */
	String getSzWordAsString() {
		String saved;
		int savelen;
		// strlen counts the terminator too, so one is taken off to leave just the word's characters.
		savelen = C_API.strlen(this.getSzWord()) - 1;
		saved = new String(this.getSzWord(), 0, savelen);

		// For obj and R tokens the two numbers held with the token are put in front of the word.
		// For example, llDataPos 12 and lnDataLen 0 with "R" give "12 0 R".
		if (saved.equals("obj") || saved.equals("R")) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(this.getLlDataPos());
			strBuf.append(" ");
			strBuf.append(this.getLnDataLen());
			strBuf.append(" ");
			strBuf.append(saved);
			saved = strBuf.toString();
		}
		return saved;
	}

	/**
	 * パラメータを初期化します。
	 *
	 */
	void initParam() {
		// Only the first character is cleared, which makes the word empty for strlen. The rest of
		// the buffer keeps its old contents.
		this.getSzWord()[0] = 0x00;
		this.setLlHeadPos(0);
		this.setLlNextPos(0);
		this.setLlDataPos(0);
		this.setLnDataLen(0);
		this.setBNL(false);
	}

	/**
	 * bNL
	 *
	 * @return Returns the bNL.
	 */
	boolean isBNL() {
		return bNL;
	}

	/**
	 * Rか否か
	 *
	 * @return Rの場合にtrue
	 */
	boolean isIndirectObj() {
		// Only the first character is checked, so any word starting with 'R' counts as an indirect
		// reference.
		return (this.getSzWord()[0] == 'R');
	}

	/**
	 * トークンが指定した文字列と同じか否かを判定します。
	 *
	 * @param pszWord
	 *            判定する単語文字列
	 * @return 同じ場合にtrue、そうではなければfalse
	 * @exception NullPointerException
	 *                pszWordがnull
	 */
	boolean isMatch(char[] pszWord) {
		if (pszWord == null) {
			throw new NullPointerException("parameter pszWord is null.");
		}

		return (C_API.strcmp(this.getSzWord(), pszWord) == 0);
	}

	/**
	 * Pdfオブジェクト定義か否かを判定します。
	 *
	 * @return objの場合にtrue
	 */
	boolean isPdfObjectDecl() {
		// Only the first character is checked, so any word starting with 'o' counts as an object
		// declaration.
		return (this.getSzWord()[0] == 'o');
	}

	/**
	 * TypeNameか否かを判定します。
	 *
	 * @return /で始まる名前オブジェクトの場合にtrue
	 */
	boolean isTypeNameObj() {
		return (this.getSzWord()[0] == '/');
	}

	/**
	 * @param bNL
	 *            The bNL to set.
	 */
	void setBNL(boolean bNL) {
		this.bNL = bNL;
	}

	/**
	 * @param llDataPos
	 *            The llDataPos to set.
	 */
	void setLlDataPos(long llDataPos) {
		this.llDataPos = llDataPos;
	}

	/**
	 * @param llHeadPos
	 *            The llHeadPos to set.
	 */
	void setLlHeadPos(long llHeadPos) {
		this.llHeadPos = llHeadPos;
	}

	/**
	 * @param llNextPos
	 *            The llNextPos to set.
	 */
	void setLlNextPos(long llNextPos) {
		this.llNextPos = llNextPos;
	}

	/**
	 * @param lnDataLen
	 *            The lnDataLen to set.
	 */
	void setLnDataLen(long lnDataLen) {
		this.lnDataLen = lnDataLen;
	}

	/**
	 * @param szWord
	 *            The szWord to set.
	 */
	void setSzWord(char[] szWord) {
		// The passed array is kept as is, so the caller and this token share one buffer.
		this.szWord = szWord;
	}

	/**
	 * 自身の値よりString文字列へ変換します。
	 *
	 * @return 自身の文字列表現
	 */
	public String toString() {
		return this.getSzWordAsString();
	}

}
