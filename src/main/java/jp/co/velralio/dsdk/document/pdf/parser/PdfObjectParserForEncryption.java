package jp.co.velralio.dsdk.document.pdf.parser;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.io.InputFile;
import jp.co.velralio.dsdk.document.pdf.security.PdfObjectArea;
import jp.co.velralio.dsdk.document.pdf.security.ProcessArea;

/**
 * コンテントの暗号化のための解析クラスです。
 *
 *
 */
public class PdfObjectParserForEncryption {

	private static final int INITIAL_INT_VALUE = -1;

	private static final long INITIAL_LONG_VALUE = -1;

	private static final long OFFSET_POSITION_0 = 0;

	private static final int OFFSET_FREE_OBJ = 0;

	private static final boolean DICT_IN_PDFOBJ = false;

	private static final boolean DICT_IN_DIC = true;

	private static final char[] CHR_ARRAY_OBJ_OPEN = C_API.toCharArray("<<");

	private static final char[] CHR_ARRAY_OBJ_CLOSE = C_API.toCharArray(">>");

	private static final char[] CHR_ARRAY_STR_STREAM = C_API.toCharArray("stream");

	private static final char[] CHR_ARRAY_STR_LENGTH = C_API.toCharArray("/Length");

	private static final char[] CHR_ARRAY_HEX_OPEN = C_API.toCharArray("<");

	private static final char[] CHR_ARRAY_STR_OPEN = C_API.toCharArray("(");

	private static final char[] CHR_ARRAY_STR_ENDOBJ = C_API.toCharArray("endobj");

	private static final char[] CHR_ARRAY_STR_LINEARIZED = C_API.toCharArray("/Linearized");

	private static final byte BYTE_CR = 0x0D;

	private static final byte BYTE_LF = 0x0A;

	private static final int CR_OFFSET = 1;

	private static final int LF_OFFSET = 1;

	private static final int CRLF_OFFSET = 2;

	private static final int ARRAY_INDEX_0 = 0;

	private static final int ARRAY_INDEX_1 = 1;

	private static final int GEN_NUM_0 = 0;

	private static final int OBJ_NUM_0 = 0;

	private static final int STREAM_NEXT_CHECK_BYTES_LENGTH = 2;

	private static final String READ_MODE = "r";

	/**
	 * 入力ファイル
	 */
	private InputFile inFile;

	/**
	 * 解析済みのPDFコンテントオブジェクト
	 */
	private PdfObjectArea objArea;

	/**
	 * 改行コード確認用の読み込みファイル
	 */
	private RandomAccessFile raf;

	/**
	 * 抽出された処理領域のリスト
	 */
	private List procAreaList;

	/**
	 * PDFLex
	 */
	private PdfLex lex;

	/**
	 * PDFToken
	 */
	private PdfToken token;

	/**
	 * xref
	 */
	private long[] xRef;

	/**
	 * 解析対象のオブジェクト番号
	 */
	private int objNum;

	/**
	 * 解析対象オブジェクトのファイル内オフセット
	 */
	private long offset;

	/**
	 * 入力ファイルのフルパス
	 */
	private String inFilePath;

	/**
	 * 入力ファイルのサイズ
	 */
	private long fileLength;

	/**
	 * コンストラクタ。
	 *
	 * @param pszFilePath
	 *            フルパスで表現された入力元のPDFファイルパス
	 * @param pXref
	 *            各オブジェクトのファイル内オフセットを保持するxref配列
	 * @param iObjNum
	 *            解析対象のオブジェクト番号
	 * @throws IOException
	 *             ファイル処理に失敗した場合。
	 * @throws RpdfSyntaxException
	 *             コンテントオブジェクトの不正時
	 */
	public PdfObjectParserForEncryption(String pszFilePath, long[] pXref, int iObjNum) throws IOException,
			RpdfSyntaxException {
		if (pszFilePath == null) {
			throw new NullPointerException("filePath can't be null.");
		}
		if (pXref == null) {
			throw new NullPointerException("xrefArray can't be null.");
		}
		if (iObjNum <= 0) {
			throw new IllegalArgumentException("objNum is illegal.");
		}
		if (pXref.length <= iObjNum) {
			throw new IllegalArgumentException("xrefArray is illegal.");
		}
		if (pXref[iObjNum] < OFFSET_FREE_OBJ) {
			throw new IllegalArgumentException(new StringBuffer("xrefArray[").append(iObjNum).append("] is illegal.")
					.toString());
		}

		this.objNum = iObjNum;
		this.offset = pXref[iObjNum];
		this.xRef = pXref;
		this.inFile = new InputFile(pszFilePath);
		this.inFilePath = pszFilePath;
		this.lex = new PdfLex();
		this.lex.attachFile(this.inFile);
		this.fileLength = this.inFile.length();
		this.token = new PdfToken();
		this.raf = new RandomAccessFile(pszFilePath, READ_MODE);
		try {
			this.parse();
		} finally {
			this.release();
		}
	}

	/**
	 * 解析されたコンテントオブジェクトを返す。
	 *
	 * @return コンテント領域
	 */
	public PdfObjectArea getPdfObjectArea() {
		return (this.objArea);
	}

	/**
	 * 処理領域情報の取得。
	 *
	 * @return 処理領域配列
	 */
	public ProcessArea[] getProcessAreaArray() {
		if (this.procAreaList == null) {
			return (null);
		}
		return ((ProcessArea[]) this.procAreaList.toArray(new ProcessArea[this.procAreaList.size()]));
	}

	/**
	 * コンテントオブジェクト位置から、処理領域を取得します。
	 *
	 * @throws RpdfSyntaxException
	 *             内容オブジェクトの定義に問題があります。
	 * @throws IOException
	 *             処理に失敗した場合
	 */
	private void parse() throws RpdfSyntaxException, IOException {
		int iLength = INITIAL_INT_VALUE;
		int iObjFlag = INITIAL_INT_VALUE;
		long llStartPart1 = INITIAL_LONG_VALUE;
		long llEndPart1 = INITIAL_LONG_VALUE;
		ProcessArea lengthArea = null;

		this.lex.beginGetTokenSet(this.offset);
		this.lex.getTokenSet(this.token);
		if (!this.token.isPdfObjectDecl()) {
			this.objArea = new PdfObjectArea(this.objNum, GEN_NUM_0, '\u0003');
			return;
		}

		long objStart = this.token.getLlHeadPos();
		this.lex.beginGetTokenSet(this.offset);
		this.lex.getToken(this.token);

		int objNum = INITIAL_INT_VALUE;
		try {
			objNum = Integer.parseInt(this.token.getSzWordAsString());
		} catch (NumberFormatException nfex) {
			this.objArea = new PdfObjectArea(this.objNum, GEN_NUM_0, '\u0003');
			return;
		}
		if (objNum != this.objNum) {
			this.objArea = new PdfObjectArea(this.objNum, GEN_NUM_0, '\u0003');
			return;
		}

		this.lex.getToken(this.token);
		int genNum = INITIAL_INT_VALUE;
		try {
			genNum = Integer.parseInt(this.token.getSzWordAsString());
		} catch (NumberFormatException e) {
			this.objArea = new PdfObjectArea(this.objNum, GEN_NUM_0, '\u0003');
			return;

		}
		if (genNum < 0) {
			throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
		}

		this.objArea = new PdfObjectArea(objNum, genNum, '\u0001');
		this.objArea.setStartOffset(objStart);
		this.procAreaList = new Vector();

		while (this.lex.getTokenSet(this.token)) {
			if (this.token.isMatch(CHR_ARRAY_OBJ_OPEN)) {
				lengthArea = this.parseDictionary(this.token.getLlHeadPos(), DICT_IN_PDFOBJ);
				continue;
			}

			if (this.token.isMatch(CHR_ARRAY_STR_ENDOBJ)) {
				long endofendobj = this.token.getLlHeadPos() + "endobj".length();
				this.objArea.setEndOffset(endofendobj);
				break;
			}

			if (this.token.isMatch(CHR_ARRAY_STR_STREAM)) {
				if (lengthArea == null) {
					// Stream 実施された際に/Lengthはnullとしてはならない
					throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
				}
				ProcessArea streamArea = this.parseStream(this.token.getLlHeadPos());
				long streamLength = lengthArea.getValue();
				if (streamLength < 0 || streamArea.getStartOffset() + streamLength > this.fileLength) {
					throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
				}
				streamArea.setEndOffset(streamArea.getStartOffset() + streamLength);
				this.lex.beginGetTokenSet(streamArea.getEndOffset());
				this.procAreaList.add(streamArea);
				continue;
			}

			if (this.token.isMatch(CHR_ARRAY_HEX_OPEN)) {

				// Hex値の開始位置
				long hexStart = this.token.getLlHeadPos() + "<".length();
				// Hex 値の終了位置
				long hexEnd = this.token.getLlNextPos() - ">".length();

				// 0文字の場合には処理領域リストに追加しない
				if (hexStart != hexEnd) {

					// Hex処理領域の作成
					ProcessArea hexArea = new ProcessArea('\u000b');
					hexArea.setStartOffset(hexStart);
					hexArea.setEndOffset(hexEnd);
					this.procAreaList.add(hexArea);
				}
			} else if (this.token.isMatch(CHR_ARRAY_STR_OPEN)) {

				// String値の開始位置
				long strStart = this.token.getLlHeadPos() + "(".length();
				// String値の終了位置
				long strEnd = this.token.getLlNextPos() - ")".length();

				// 0文字の場合には処理領域リストに追加しない
				if (strStart != strEnd) {
					// String処理領域の作成
					ProcessArea strArea = new ProcessArea('\n');
					strArea.setStartOffset(strStart);
					strArea.setEndOffset(strEnd);
					this.procAreaList.add(strArea);
				}
			}
		}

		if (this.procAreaList.isEmpty()) {
			this.procAreaList = null;
		}
	}

	/**
	 * 辞書部分から、処理領域を取得します。
	 *
	 * @param iOffset
	 *            辞書部分の開始位置
	 * @param isDictObj
	 *            入れ子辞書か否か trueの場合には入れ子辞書オブジェクトとして扱う
	 * @return /Lengthの処理領域。存在しない場合はnull
	 * @throws RpdfSyntaxException
	 *             内容オブジェクトの定義に問題があります。また辞書は不正データです。
	 * @throws IOException
	 *             処理に失敗した場合
	 */
	private ProcessArea parseDictionary(long iOffset, boolean isDictObj) throws RpdfSyntaxException, IOException {
		ProcessArea ret = null;
		if (iOffset <= 0) {
			throw new IllegalArgumentException("offset is negative.");
		}

		// 辞書部分の取得
		this.lex.beginGetTokenSet(iOffset);
		this.lex.getTokenSet(this.token);

		if (!this.token.isMatch(CHR_ARRAY_OBJ_OPEN)) {
			throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
		}
		boolean bNullCheck = false;
		while (this.lex.getTokenSet(this.token)) {
			if (this.token.isMatch(CHR_ARRAY_OBJ_CLOSE)) {
				bNullCheck = true;
				break;
			}

			if (this.token.isMatch(CHR_ARRAY_OBJ_OPEN)) {
				this.parseDictionary(this.token.getLlHeadPos(), true);
				continue;
			}

			if (this.token.isMatch(CHR_ARRAY_HEX_OPEN)) {

				// Hex値の開始位置
				long hexStart = this.token.getLlHeadPos() + "<".length();
				// Hex 値の終了位置
				long hexEnd = this.token.getLlNextPos() - ">".length();

				// 0文字の場合には処理領域リストに追加しない
				if (hexStart != hexEnd) {

					// Hex処理領域の作成
					ProcessArea hexArea = new ProcessArea('\u000b');
					hexArea.setStartOffset(hexStart);
					hexArea.setEndOffset(hexEnd);
					this.procAreaList.add(hexArea);
				}
				continue;
			}

			if (this.token.isMatch(CHR_ARRAY_STR_OPEN)) {

				// String値の開始位置
				long strStart = this.token.getLlHeadPos() + "(".length();
				// String値の終了位置
				long strEnd = this.token.getLlNextPos() - ")".length();

				// 0文字の場合には処理領域リストに追加しない
				if (strStart != strEnd) {
					// String処理領域の作成
					ProcessArea strArea = new ProcessArea('\n');
					strArea.setStartOffset(strStart);
					strArea.setEndOffset(strEnd);
					this.procAreaList.add(strArea);
				}
				continue;
			}

			if (this.token.isMatch(CHR_ARRAY_STR_LENGTH)) {

				if (!isDictObj) {
					this.lex.getTokenSet(this.token);
					// NOTE: StartOffsetは、/Lengthを含むか、否か
					// NOTE: Indirectの場合には次getTokenに客体のnumberとして数値を認識してしまうため、先にnextPosを取得
					// NOTE: getLength()で/Lengthのみの長さを取得できる

					// 間接か否かのチェック
					// NOTE: 次getTokenPdfToken）でnextPos分まで読み取り位置が行くため、TokenSetから先にnextPosを保存
					if (this.token.isIndirectObj()) {
						long nStartOffSet = this.token.getLlHeadPos();
						long nEndOffSet = this.token.getLlNextPos();
						ret = new ProcessArea('\u001f');
						long indirectNext = this.token.getLlNextPos();

						// 間接数値取得(objNumを取得する)
						this.lex.beginGetTokenSet(this.token.getLlHeadPos());
						this.lex.getToken(this.token);
						int indirectObjNum = Integer.parseInt(this.token.getSzWordAsString());
						if (indirectObjNum < 0 || indirectObjNum >= this.xRef.length
								|| this.xRef[indirectObjNum] < OFFSET_FREE_OBJ) {
							throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(nStartOffSet));
						}
						ret.setStartOffset(nStartOffSet);
						ret.setEndOffset(nEndOffSet);
						ret.setValue(this.parseIndirectLengthObj(this.xRef[indirectObjNum]));
						// 戻るのposが飛ばされるから戻す
						this.lex.beginGetTokenSet(indirectNext);
					} else {
						long nStartOffSet = this.token.getLlHeadPos();
						long nEndOffSet = this.token.getLlNextPos();
						ret = new ProcessArea('\u001f');
						ret.setStartOffset(nStartOffSet);
						ret.setEndOffset(nEndOffSet);
						ret.setValue(Long.parseLong(this.token.getSzWordAsString()));
						this.procAreaList.add(ret);
					}
				}
				continue;
			}

			if (this.token.isMatch(CHR_ARRAY_STR_LINEARIZED)) {
				this.objArea.setType('\u0002');
				// 辞書の終端まで読み飛ばす
				while (this.lex.getTokenSet(this.token)) {
					if (this.token.isMatch(CHR_ARRAY_OBJ_CLOSE)) {
						return null;
					}
				}
				throw new RpdfSyntaxException("dictionary is illegal.");
			}
		}
		if (!bNullCheck) {
			throw new RpdfSyntaxException(new StringBuffer("Dictionary object is illegal. : ")
					.append(this.objArea.getObjectNum()).append(" ").append(this.objArea.getGenerationNum()).append(
							" obj ").toString());
		}
		return ret;
	}

	/**
	 * Stream部分から、処理領域を取得します。 Streamの次の位置. 改行コードはLF、CRLFまたはCRを想定(CRのみの場合はメタ改行の処理領域を追加)
	 *
	 * @param iOffset
	 *            Stream部分の開始位置
	 * @return Stream部分の処理領域(開始位置のみ設定)
	 * @throws IOException
	 *             ファイル処理に失敗した場合
	 * @throws RpdfSyntaxException
	 *             不正なStreamオブジェクト
	 */
	private ProcessArea parseStream(long iOffset) throws IOException, RpdfSyntaxException {
		if (iOffset <= 0) {
			throw new IllegalArgumentException("offset is negative.");
		}

		long startPos = INITIAL_INT_VALUE;

		this.lex.beginGetTokenSet(iOffset);
		this.lex.getTokenSet(this.token);

		// streamキーワードの確認
		if (!this.token.isMatch(CHR_ARRAY_STR_STREAM)) {
			throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
		}

		// 次の２バイトが有効な改行コードか否かをチェックする
		this.raf.seek(this.token.getLlNextPos());
		byte[] chkBuf = new byte[STREAM_NEXT_CHECK_BYTES_LENGTH];
		this.raf.read(chkBuf);
		if (chkBuf[ARRAY_INDEX_0] == BYTE_LF) {// LF
			startPos = this.token.getLlHeadPos() + "stream".length() + LF_OFFSET;
		} else if (chkBuf[ARRAY_INDEX_0] == BYTE_CR && chkBuf[ARRAY_INDEX_1] == BYTE_LF) {// CRLF

			startPos = this.token.getLlHeadPos() + "stream".length() + CRLF_OFFSET;
		} else if (chkBuf[ARRAY_INDEX_0] == BYTE_CR) {// CR

			startPos = this.token.getLlHeadPos() + "stream".length() + CR_OFFSET;
			ProcessArea metalf = new ProcessArea(' ');
			metalf.setStartOffset(startPos);
			metalf.setEndOffset(startPos);
			this.procAreaList.add(metalf);
		} else {
			throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
		}

		ProcessArea procArea = new ProcessArea('\u0014');

		procArea.setStartOffset(startPos);
		return (procArea);
	}

	/**
	 * 間接参照されたLengthオブジェクトを解析し、その値を取得します。
	 *
	 * @param objPos
	 *            LengthObjの開始位置
	 * @return Lengthの値
	 * @throws IOException
	 *             ファイル入出力に失敗した場合。
	 * @throws RpdfSyntaxException
	 *             コンテントデータが不正な場合
	 */
	private long parseIndirectLengthObj(long objPos) throws IOException, RpdfSyntaxException {
		if (objPos < 0) {
			throw new IllegalArgumentException(
					new StringBuffer("PdfParserForEncryption.parseIndirectLengthObj() : offset is negative. ").append(
							objPos).toString());
		}

		long lengthObjStart = INITIAL_INT_VALUE;
		long lengthObjEnd = INITIAL_INT_VALUE;
		long objEndPos = INITIAL_INT_VALUE;

		do {
			this.lex.beginGetTokenSet(objPos);
			// "<number> <number> obj."の確認
			this.lex.getTokenSet(this.token);
			if (!this.token.isPdfObjectDecl()) {
				throw new RpdfSyntaxException(this.makeSyntaxExceptionMessage(this.token.getLlHeadPos()));
			}

			// オブジェクトの中身をLengthの値として取得する
			this.lex.getTokenSet(this.token);
			lengthObjStart = Long.parseLong(this.token.getSzWordAsString());

			lengthObjEnd = this.token.getLlHeadPos() + this.token.getSzWordAsString().length();

			while (this.lex.getTokenSet(this.token)) {

				if (this.token.isMatch(CHR_ARRAY_STR_ENDOBJ)) {
					objEndPos = this.token.getLlHeadPos() + "endobj".length();
				}
			}
		} while (false);

		// objEndが設定されていない場合には異常。endobjを検知していない
		if (objEndPos == INITIAL_INT_VALUE) {
			throw new RpdfSyntaxException("objEndPos is not set.");
		}

		return (lengthObjStart);
	}

	/**
	 * このオブジェクトが確保したリソースの解放を行う。 プロセスリソースの解放範囲についてメモ java.io.FileDescriptorのjavadoc参照
	 *
	 */
	private void release() throws IOException {

		this.lex.detachFile();
		this.lex = null;

		try {
			this.inFile.close();
			FileDescriptor fd = this.inFile.getFD();
			if (fd.valid()) {
				fd.sync();
			}
		} catch (IOException e) {
			// 入力ファイルの解放失敗は無視する
		} finally {
			try {
				this.raf.close();
				FileDescriptor fd = this.raf.getFD();
				if (fd.valid()) {
					fd.sync();
				}
			} catch (IOException de) {
				; // 解放失敗は無視する
			}
		}
	}

	/**
	 * SyntaxExceptionのエラーメッセージを作成します。
	 *
	 * @param seekPos
	 *            エラーが発生した入力ファイルのシーク位置
	 * @return エラーメッセージ。
	 */
	private String makeSyntaxExceptionMessage(long seekPos) {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("Input pdf file : [");
		strBuff.append(this.inFilePath);
		strBuff.append("] is Not valid.");
		if (seekPos >= 0) {
			strBuff.append("This Exception happens while parsing at file offset : [");
			strBuff.append(seekPos);
			strBuff.append("]");
		}
		return (strBuff.toString());
	}

}
