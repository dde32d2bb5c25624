/*
 * Parses a PDF file into a PdfStructure in a single call to parse(). It first finds the offset of
 * the %PDF header. It then scans backwards from %%EOF to startxref and follows the cross-reference
 * table and trailer chain through /Prev, rejecting encrypted files, cross-reference streams and
 * objects typed /ObjStm or /XRef. The xRef array maps object numbers to absolute byte offsets and
 * is the shared state that every later lookup goes through via getObjectOffset. With offsets
 * known, it reads the catalog's /Pages reference and descends the page tree recursively. Every
 * method shares one PdfLex and one PdfToken, so any method that jumps to an indirect object saves
 * the position after the reference and re-seeks the lexer there before continuing.
 */
package jp.co.velralio.dsdk.document.pdf.parser;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfUnsupportedException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.FileBasePageDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.FileBaseResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.RectangleArrayObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StrSourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure.PdfSourcePdfStructure;
import jp.co.velralio.dsdk.document.pdf.io.InputFile;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.FileIdentifiersObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.LiteralStringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.RealObj;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.Catalog;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageTreeNode;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceTable;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileTrailer;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.RicohIdentifier;
import jp.co.velralio.dsdk.document.pdf.util.StringUtility;

/**
 * All parse state lives in instance fields that init() resets, and the lexer, token and xRef are
 * shared by every private method, so one instance must not run two parses at once.
 */
public final class PdfParser {

	// 対応可能なPDF-Version.
	private final static int D_PRS_MINPDFVERSION10 = 12;
	/**
	 * Versions are held multiplied by ten, so 12 and 16 stand for PDF 1.2 and 1.6.
	 */
	private final static int D_PRS_MAXPDFVERSION10 = 16;

	// 各種定数
	private final static String S_PRS_PDFHEADER0 = "%PDF"; // PDF-Header検索用
	/**
	 * Keywords that revFindWord searches for backwards from the end of the file: first %%EOF, then
	 * startxref before it.
	 */
	private final static String STR_STARTXREF = "startxref";
	private final static String STR_EOF = "%%EOF";
	private final static String STR_SPACE = " ";
	private final static String STR_PRS_SIZE = "/Size"; // Trailer辞書のSize情報取得用
	private final static String STR_PREV = "/Prev"; // Trailer辞書のPrev情報取得用
	/**
	 * A /Type value equal to either of these names makes checkSupportedPdfObjectType abort the
	 * parse; both are placed in UNSUPPORTED_PDFOBJECT_TYPE below.
	 */
	private final static String STR_OBJSTM = "/ObjStm"; // Object Stream定義情報
	private final static String STR_NAME_XREF = "/XRef"; // Cross Reference Stream定義情報

	// 各種定数
	private final static char[] CHR_ARRAY_STARTXREF = C_API.toCharArray(STR_STARTXREF);
	/**
	 * Third field of a classic xref entry: n marks an in-use entry whose offset is recorded, f a
	 * free entry that is skipped.
	 */
	private final static char[] CHR_ARRAY_XREF_INUSE = C_API.toCharArray("n");
	private final static char[] CHR_ARRAY_XREF_FREE = C_API.toCharArray("f");
	private final static char[] CHR_ARRAY_XREF = C_API.toCharArray("xref");
	private final static char[] CHR_ARRAY_TRAILER = C_API.toCharArray("trailer");
	private final static char[] CHR_ARRAY_OPEN_DICT = C_API.toCharArray("<<");
	private final static char[] CHR_ARRAY_CLOSE_DICT = C_API.toCharArray(">>");
	private final static char[] CHR_ARRAY_OPEN_BLANK = C_API.toCharArray("[");
	private final static char[] CHR_ARRAY_CLOSE_BLANK = C_API.toCharArray("]");
	private final static char[] CHR_ARRAY_COUNT = C_API.toCharArray("/Count");
	private final static char[] CHR_ARRAY_KIDS = C_API.toCharArray("/Kids");
	private final static char[] CHR_ARRAY_PAGES = C_API.toCharArray("/Pages");
	private final static char[] CHR_ARRAY_PAGE = C_API.toCharArray("/Page");
	private final static char[] CHR_ARRAY_TYPE = C_API.toCharArray("/Type");
	private final static char[] CHR_ARRAY_PARENT = C_API.toCharArray("/Parent");
	private final static char[] CHR_ARRAY_LASTMODIFIED = C_API.toCharArray("/LastModified");
	private final static char[] CHR_ARRAY_RESOURCES = C_API.toCharArray("/Resources");
	private final static char[] CHR_ARRAY_MEDIABOX = C_API.toCharArray("/MediaBox");
	private final static char[] CHR_ARRAY_CROPBOX = C_API.toCharArray("/CropBox");
	private final static char[] CHR_ARRAY_BLEEDBOX = C_API.toCharArray("/BleedBox");
	private final static char[] CHR_ARRAY_TRIMBOX = C_API.toCharArray("/TrimBox");
	private final static char[] CHR_ARRAY_ARTBOX = C_API.toCharArray("/ArtBox");
	private final static char[] CHR_ARRAY_BOXCOLORINFO = C_API.toCharArray("/BoxColorInfo");
	private final static char[] CHR_ARRAY_CONTENTS = C_API.toCharArray("/Contents");
	private final static char[] CHR_ARRAY_ROTATE = C_API.toCharArray("/Rotate");
	private final static char[] CHR_ARRAY_GROUP = C_API.toCharArray("/Group");
	private final static char[] CHR_ARRAY_THUMB = C_API.toCharArray("/Thumb");
	private final static char[] CHR_ARRAY_B = C_API.toCharArray("/B");
	private final static char[] CHR_ARRAY_DUR = C_API.toCharArray("/Dur");
	private final static char[] CHR_ARRAY_TRANS = C_API.toCharArray("/Trans");
	private final static char[] CHR_ARRAY_ANNOTS = C_API.toCharArray("/Annots");
	private final static char[] CHR_ARRAY_AA = C_API.toCharArray("/AA");
	private final static char[] CHR_ARRAY_METADATA = C_API.toCharArray("/Metadata");
	private final static char[] CHR_ARRAY_PLECEINFO = C_API.toCharArray("/PieceInfo");
	private final static char[] CHR_ARRAY_STRUCTPARENTS = C_API.toCharArray("/StructParents");
	private final static char[] CHR_ARRAY_ID = C_API.toCharArray("/ID");
	private final static char[] CHR_ARRAY_PZ = C_API.toCharArray("/PZ");
	private final static char[] CHR_ARRAY_SEPARATIONINFO = C_API.toCharArray("/SeparationInfo");
	private final static char[] CHR_ARRAY_TABS = C_API.toCharArray("/Tabs");
	private final static char[] CHR_ARRAY_TEMPLATEINSTANTLATED = C_API.toCharArray("/TemplateInstantlated");
	private final static char[] CHR_ARRAY_PRESSTEPS = C_API.toCharArray("/PresSteps");
	private final static char[] CHR_ARRAY_USERUNIT = C_API.toCharArray("/UserUnit");
	private final static char[] CHR_ARRAY_VP = C_API.toCharArray("/VP");
	private final static char[] CHR_ARRAY_NAME_XREF = C_API.toCharArray(STR_NAME_XREF);
	private final static char[] CHR_ARRAY_EXTGSTATE = C_API.toCharArray("/ExtGState");
	private final static char[] CHR_ARRAY_COLORSPACE = C_API.toCharArray("/ColorSpace");
	private final static char[] CHR_ARRAY_PATTERN = C_API.toCharArray("/Pattern");
	private final static char[] CHR_ARRAY_SHADING = C_API.toCharArray("/Shading");
	private final static char[] CHR_ARRAY_XOBJECT = C_API.toCharArray("/XObject");
	private final static char[] CHR_ARRAY_FONT = C_API.toCharArray("/Font");
	private final static char[] CHR_ARRAY_PROCSET = C_API.toCharArray("/ProcSet");
	private final static char[] CHR_ARRAY_PROPERTIES = C_API.toCharArray("/Properties");
	private final static char[] CHR_ARRAY_ROOT = C_API.toCharArray("/Root");
	private final static char[] CHR_ARRAY_ENCRYPT = C_API.toCharArray("/Encrypt");
	private final static char[] CHR_ARRAY_INFO = C_API.toCharArray("/Info");
	private final static char[] CHR_ARRAY_XREFSTM = C_API.toCharArray("/XRefStm");
	/**
	 * Opening delimiters checked when reading the /ID array, because each file identifier may be
	 * written either as a hex string or as a literal string.
	 */
	private final static char[] CHR_ARRAY_LITERAL_STR_OPEN = C_API.toCharArray("(");
	private final static char[] CHR_ARRAY_HEXA_STR_OPEN = C_API.toCharArray("<");
	/**
	 * An /Encrypt value equal to null is accepted as meaning the file is not encrypted.
	 */
	private final static char[] CHR_ARRAY_NULL = C_API.toCharArray("null");

	/**
	 * Read-only mode for the RandomAccessFile that is opened on the same path.
	 */
	private static final String READ_MODE = "r";

	// File Identifier Bytes数
	private static final int FILE_ID_LENGTH = 16;

	/**
	 * Sentinel value for fileIdentifiersPdfObjNum meaning /ID was given directly or parsed
	 * successfully, so release() leaves xRef untouched.
	 */
	private static final int FILE_IDENTIFIERS_OBJ_DIRECT = -1; // 直接指定時

	// 間接参照先のFileIdentifiersの解析に失敗したときのオブジェクト番号(デフォルト：直接指定時）
	private int fileIdentifiersPdfObjNum=FILE_IDENTIFIERS_OBJ_DIRECT;

	/**
	 * Opened in init() and closed in release(); the lexer reads through it, and revFindWord scans
	 * it backwards.
	 */
	private InputFile inFile;

	private String inFilePath;

	// トークン解析機
	private PdfLex lex;

	// ﾄｰｸﾝ
	private PdfToken token = new PdfToken();

	private long position;

	// 抽出した構造体
	private PdfStructure pdfStructure;

	// ﾌｧｲﾙ最後のtrailerのcross reference
	private CrossReferenceTable latestXref;

	// 間接参照ｵﾌﾞｼﾞｪｸﾄの生成
	private IndirectObjFactory indirectObjFactory = null;

	// 最後尾のTrailerを扱うときtrue
	private boolean isLatestTrailer = true;

	/**
	 * Maps object number to absolute file offset, where 0 means free or unknown. Grown by
	 * changeXRefSize as subsections are read, shifted by headerPosition in modifyCrossReferences,
	 * handed to the structure in release() and then set to null.
	 */
	private long[] xRef = new long[0];

	/**
	 * fileLength bounds the subsection sizes in parseCrossReference. headerPosition is the byte
	 * offset of %PDF; offsets stored in the file are relative to it, so it is added to startxref,
	 * /Prev and every xref entry. With 3 bytes before %PDF, an entry of 0000000015 becomes offset
	 * 18.
	 */
	private long fileLength = 0;
	private long headerPosition = 0;

	// File Identifier読み込み用
	private RandomAccessFile raf;
	/**
	 * Maximum number of non-comment lines read while looking for %PDF; lines beginning with % are
	 * not counted.
	 */
	private static final int HEADER_SEARCH_LINENO =10;

	//メモリ使用量抑制モード
	private static final boolean LESS_MEMORY_MODE = true;//軽量モード
	/**
	 * These booleans are also passed as the flag of parseDictionaryOffsets. There, true (LESS)
	 * follows an indirect reference to its target dictionary, and false (FULL) records only the
	 * range of the reference token itself.
	 */
	private static final boolean FULL_MEMORY_MODE = false;//全量解析モード

	/**
	 * Read by parseResourceDict and parsePageObject. In LESS_MEMORY_MODE they store byte ranges of
	 * values in file-backed objects; in FULL_MEMORY_MODE they build in-memory objects.
	 */
	private static boolean MEMORY_MODE = LESS_MEMORY_MODE;

	/**
	 * Compared with the token text by List.contains, so the entries must include the leading slash
	 * exactly as the lexer returns it.
	 */
	private static final List UNSUPPORTED_PDFOBJECT_TYPE = new Vector();

	static {
		UNSUPPORTED_PDFOBJECT_TYPE.add(STR_OBJSTM);
		UNSUPPORTED_PDFOBJECT_TYPE.add(STR_NAME_XREF);
	}

	private static final boolean PARSE_SUCCESS = true;
	private static final boolean PARSE_ERROR= false;

	/**
	 * Only validates and stores the path; the file is opened and all parse state is created in
	 * init() when parse() runs, so construction does no I/O.
	 */
	public PdfParser(String inFilePath) {
		if (inFilePath == null) {
			throw new  NullPointerException("param filePath is null.");
		}

		this.inFile = null;
		this.inFilePath = inFilePath;
		this.lex = null;
		this.position = -1;
		this.pdfStructure = null;
		this.latestXref = null;
		this.indirectObjFactory = null;
	}

	/**
	 * Runs the phases in dependency order: the header offset is needed to resolve xref offsets,
	 * and the filled xRef array is needed by the type check and the body parse. release() runs
	 * even when a phase throws, so both file handles are closed and the offsets gathered so far
	 * still reach the structure.
	 */
	public PdfStructure parse() throws IOException, RpdfException{
		try {
			this.init();
			this.parseHeaderOffset();//PDF Headのofsetを算出
			this.parseFileTrailersCrossReferences();//FileTrailers＆CrossRefferenceの解釈
			this.checkSupportedPdfObjectType(); // Cross Referenceのフィールドにあるオフセット先のPDF ObjのTypeをチェック
			this.parseFileBody();
		} finally {
			this.release();
		}

		return this.pdfStructure;
	}

	/**
	 * Creates a fresh structure, file reader, lexer and RandomAccessFile for each parse. The
	 * structure is built first because the latest xref table and the indirect object factory are
	 * taken from it.
	 */
	private void init() throws FileNotFoundException, IOException {
		this.position = 0;
		this.pdfStructure = new PdfSourcePdfStructure(inFilePath);
		this.inFile = new InputFile(inFilePath);
		this.latestXref = this.pdfStructure.getLatestXRefTable();
		this.lex = new PdfLex();
		this.lex.attachFile(this.inFile);
		this.indirectObjFactory = this.pdfStructure.getIndirectObjFactory();
		this.isLatestTrailer = true;

		fileLength = inFile.length();

		// A second handle on the same file, used only to read the raw bytes of /ID strings at
		// token positions, independent of the position of the lexer's reader.
		raf = new RandomAccessFile(inFilePath, READ_MODE);
	}

	/**
	 * Tears down in a fixed order: detach the lexer, publish xRef to the structure, then drop the
	 * array and the latest table. IOExceptions from closing are caught and ignored, so they cannot
	 * replace an exception already thrown from parse().
	 */
	private void release() {
		this.position = -1;
		if (lex != null) {
			lex.detachFile();
		}
		this.lex = null;

		// 解析に失敗した間接参照のFileIdentifiersのオフセットをクリアする
		if(fileIdentifiersPdfObjNum != FILE_IDENTIFIERS_OBJ_DIRECT
				&& fileIdentifiersPdfObjNum >= 0 && fileIdentifiersPdfObjNum < this.xRef.length){
			// When an indirect /ID object failed to parse, its offset is zeroed before publishing,
			// so later users treat that object as absent. The bounds check keeps an out-of-range
			// number from indexing past the array.
			this.xRef[fileIdentifiersPdfObjNum]=0;
		}
		if (this.pdfStructure != null) {
			// Must run before releaseXRef, which sets the field to null.
			this.pdfStructure.setParsedCrossRefferenceArray(xRef);
		}

		this.releaseXRef();
		if (this.latestXref != null) {
			this.latestXref.clear();
		}
		this.latestXref = null;
		this.indirectObjFactory = null;
		try {
			if (inFile != null) {
				inFile.close();
				FileDescriptor fd =this.inFile.getFD();
				if(fd.valid()){
					fd.sync();
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				if (raf != null) {
					raf.close();
					FileDescriptor fd =this.raf.getFD();
					if(fd.valid()){
						fd.sync();
					}
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Scans lines from the start of the file for %PDF, which may be preceded by other bytes. The
	 * header offset is the line start plus the index within the line, so a first line reading
	 * xx%PDF-1.4 gives 2. End of file, or more than HEADER_SEARCH_LINENO non-% lines without the
	 * marker, is a syntax error.
	 */
	private void parseHeaderOffset() throws RpdfSyntaxException, IOException {
		inFile.seek(0);

		long headerPosition;
		String line;
		int lineCount=0;
		do{
			// The pointer is taken before readLine so that it marks the start of the line that is
			// about to be read.
			headerPosition =inFile.getFilePointer();
			line = inFile.readLine();
			if(line==null){
				throw new RpdfSyntaxException("input pdf file : [" + inFilePath +"] is Not valid . PDF-Header Not Found.");
			}
			long result =line.indexOf(S_PRS_PDFHEADER0);
			if(result!=-1){
				this.headerPosition = headerPosition + result;
				pdfStructure.setHeaderStartPos(this.headerPosition);
				break;
			}
			// Comment lines are skipped without counting, so any number of leading % lines is
			// allowed before the header.
			if(line.startsWith("%")){
				continue;//頭に％が入っている行は数えない
			}
			if(++lineCount>HEADER_SEARCH_LINENO){
				//一定行数以内にPDF Headerが見つからなければ例外
				throw new RpdfSyntaxException("input pdf file : [" + inFilePath +"] is Not valid . PDF-Header Not Found.");
			}
		}while(true);
	}

	private boolean checkIsSupportedVersion(String versionStr) throws RpdfSyntaxException {
		if (versionStr == null) {
			throw new  NullPointerException("versionStr can't be null.");
		}

		int pdfHeaderLength = S_PRS_PDFHEADER0.length();
		int length = versionStr.length();

		// %PDF-の直後がVersion情報
		if (pdfHeaderLength >= length) {
			throw new RpdfSyntaxException("input pdf file : [" + inFilePath + "] is Not valid .");
		}

		int version;
		try {
			version = (int)(Double.parseDouble(versionStr.substring(pdfHeaderLength, length)) * 10);
		} catch (NumberFormatException e) {
			throw new RpdfSyntaxException("input pdf file : [" + inFilePath + "] is Not valid .");
		}

		return D_PRS_MINPDFVERSION10 <= version || version <= D_PRS_MAXPDFVERSION10;
	}

	/**
	 * Resolves the catalog's object number through xRef and hands that offset to parseCatalog; the
	 * Catalog itself was created when /Root was read in the latest trailer.
	 */
	private void parseFileBody() throws IOException, RpdfSyntaxException {
		// Catalog直接参照のとき
		Catalog catalog = pdfStructure.getFileTrailer().getCatalog();
		long offset = getObjectOffset(catalog.getObjectId());
		parseCatalog(offset);
	}

	/**
	 * Visits every object number from 1 upward that has a recorded offset. For each one that is an
	 * indirect dictionary, it scans the keys up to the first >> for /Type. A type listed in
	 * UNSUPPORTED_PDFOBJECT_TYPE aborts the parse, while entries that are not objects or not
	 * dictionaries are passed over silently.
	 */
	private void checkSupportedPdfObjectType() throws IOException, RpdfUnsupportedException, RpdfSyntaxException {
		int length = xRef.length;
		long offset;

		for (int objNum=1; objNum<length; objNum++) {
			offset = getObjectOffset(objNum);

			// A zero offset means the object is free or not listed, so there is nothing to read.
			if (offset == 0) {
				continue;
			}

			lex.beginGetTokenSet(offset);
			lex.getTokenSet(token);

			if (!token.isPdfObjectDecl()) {
				// PDFオブジェクトではないとき
				continue;
			}

			lex.getTokenSet(token);

			if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
				// 辞書型オブジェクトではないとき
				continue;
			}

			while (lex.getTokenSet(token)) {
				if (token.isMatch(CHR_ARRAY_TYPE)) {
					lex.getTokenSet(token);
					String szWordAsString = token.getSzWordAsString();
					if (UNSUPPORTED_PDFOBJECT_TYPE.contains(szWordAsString)) {
						throw new RpdfUnsupportedException("Not support following PDF Object Type : " + szWordAsString);
					}
				} else if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
					break;
				}
			}
		}
	}

	/**
	 * Scans the catalog object for /Pages. The token after that key is an indirect reference, and
	 * the code takes the object number from its data position. That object must have a positive
	 * offset; the resulting root PageTreeNode is set on the catalog before the tree is parsed. If
	 * /Pages occurs more than once, the last one read wins.
	 */
	private void parseCatalog(long catalogOffset) throws IOException, RpdfSyntaxException {
		Catalog catalog = pdfStructure.getFileTrailer().getCatalog();
		lex.beginGetTokenSet(catalogOffset);
		long offset = -1;
		PageTreeNode pages = null;

		while (lex.getTokenSet(token)){
			if (token.isMatch(CHR_ARRAY_PAGES)) {
				lex.getTokenSet(token);
				final int pagesId = (int)token.getLlDataPos();
				offset = getObjectOffset(pagesId);

				if (offset <= 0) {
					// 先頭ページツリーノードのオフセットが取得できなければエラー
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
				//ここでPageTreeNodeオブジェクトを生成している
				pages = new PageTreeNode(pdfStructure, pagesId);
			}
		}

		// offset stays -1 and pages stays null when /Pages never appears in the catalog.
		if (offset == -1 || pages==null) {
			// 「/Pages」の参照先オフセットが見つからない場合はエラー
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(catalogOffset));
		}

		catalog.setRootNode(pages);
		// ページツリーの解析を行う。
		parsePageNodeTree(pages, offset);

	}

	/**
	 * Parses one page tree node dictionary into a DictionaryObj set on pages. /Type, if present,
	 * must be /Pages, and /Parent must be an indirect reference. Each /Kids entry is parsed
	 * recursively via parsePageNode, /Count is stored as an integer, and any other key is handled
	 * as an inheritable attribute. Child parsing moves the shared lexer, so positions are saved
	 * and restored around it.
	 */
	private void parsePageNodeTree(PageTreeNode pages, long offset) throws IOException, RpdfSyntaxException {
		if (pages == null) {
			throw new  NullPointerException("pages can't be null.");
		}

		// The dictionary is attached before parsing, so the node already holds it even if a later
		// key throws.
		DictionaryObj dict = new DictionaryObj();
		pages.setDictionaryObj(dict);

		lex.beginGetTokenSet(offset);
		// ﾄｰｸﾝを1つ読む。
		// PDFのｵﾌﾞｼﾞｪｸﾄ定義形式ﾁｪｯｸ
		lex.getTokenSet(token);

		if (!token.isPdfObjectDecl()) {
			// <int> <int> "obj"がﾄｰｸﾝにあるかどうかのﾁｪｯｸ
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// ﾄｰｸﾝを1つ読む。
		// ｵﾌﾞｼﾞｪｸﾄ定義が辞書型ｵﾌﾞｼﾞｪｸﾄかﾁｪｯｸ
		this.lex.getTokenSet(token);

		if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// ここからｷｰと値をﾍﾟｱにして集めるループ
		while (this.lex.getTokenSet(token) && !token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
			// A missing /Type is accepted; only a present value other than /Pages fails.
			if (token.isMatch(CHR_ARRAY_TYPE)) {
				this.lex.getTokenSet(token);

				// type=PageTree
				if (!token.isMatch(CHR_ARRAY_PAGES)) {
					// /PagesではないときError
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
			} else if (token.isMatch(CHR_ARRAY_PARENT)) {
				// parent
				this.lex.getTokenSet(token);
				if ( token.isIndirectObj()) {
					dict.addPair(new PairData(NameObj.PARENT,indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
				} else {
					// error
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
			} else if (token.isMatch(CHR_ARRAY_KIDS)) {
				// kids
				long fp = 0;
				this.lex.getTokenSet(token);
				boolean bIsIndirect = false;

				// Kids自体が間接参照になっている場合があるため
				if ( token.isIndirectObj()) {
					bIsIndirect = true;
					// Remembers where the reference ends, so that the dictionary scan can resume
					// there once the referenced array has been read.
					fp = token.getLlNextPos();
					long offset1 = getObjectOffset((int)token.getLlDataPos());
					this.lex.beginGetTokenSet(offset1);
					this.lex.getTokenSet(token);

					if (!token.isPdfObjectDecl()) {
						// pdfのｵﾌﾞｼﾞｪｸﾄ定義にあたらないときError
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
					this.lex.getTokenSet(token);
				}

				if (!token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
					// '['ではないときError
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				inFile.getFilePointer();
				boolean isend = false;
				while (this.lex.getTokenSet(token)) {
					if (!token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
						// Each kid is a single indirect-reference token such as 5 0 R. Its end
						// position is saved before recursing, because parsePageNode re-seeks the
						// shared lexer to the kid's object, and the re-seek after the call resumes
						// the array scan from there.
						long kidsLnNxtPos = token.getLlNextPos();
						// Object number and generation of the kid, taken from the reference token
						// in the same way as /Root and /Pages.
						int id1 = (int)token.getLlDataPos();
						int id2 = (int)token.getLnDataLen();


						long kidOffset = getObjectOffset(id1);

						parsePageNode(pages, id1,id2 , kidOffset);
						this.lex.beginGetTokenSet(kidsLnNxtPos);
					} else {
						isend = true;
						break;
					}
				}

				// isend stays false only when the input ran out before the closing ].
				if (!isend) {
					// ']'が見つからないとき
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
				// For an indirect /Kids value, returns to just after the reference in this node's
				// dictionary.
				if ( bIsIndirect ) {
					lex.beginGetTokenSet(fp);
					fp=-1;
				}
			} else if (token.isMatch(CHR_ARRAY_COUNT)) {
				// count
				this.lex.getTokenSet(token);
				long count = 0, fp=0;
				boolean bIsIndirect = false;
				// Count自体が間接参照になっている場合があるため
				if (token.isIndirectObj()) {
					bIsIndirect = true;
					// Same detour as for /Kids: read the referenced object header, then the value
					// token, and come back to fp afterwards.
					fp = token.getLlNextPos();
					long offset1 = getObjectOffset((int)token.getLlDataPos());
					this.lex.beginGetTokenSet(offset1);
					this.lex.getTokenSet(token);

					if (!token.isPdfObjectDecl()) {
						// pdfのｵﾌﾞｼﾞｪｸﾄ定義にあたらないときError
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
					this.lex.getTokenSet(token);
				}

				try {
					// A non-integer count such as 12.5 fails Long.parseLong and becomes a syntax
					// error at that token.
					count = Long.parseLong(token.getSzWordAsString());
					dict.addPair( new PairData(NameObj.COUNT, new IntegerObj(count)));
				} catch(NumberFormatException e) {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				if(bIsIndirect){
					lex.beginGetTokenSet(fp);
					fp=-1;
				}
			} else {
				// 継承
				parsePageInheritableAttribute(dict);
			}
		}
	}

	/**
	 * Called with the current token already holding a key. /Resources, /MediaBox, /CropBox and
	 * /Rotate are parsed into dict; any other key has its value skipped. /Rotate may be indirect
	 * and must be a multiple of 90, so 270 and -90 pass, while 45 fails because 45 % 90 is 45.
	 */
	private void parsePageInheritableAttribute(DictionaryObj dict) throws IOException, RpdfSyntaxException {
		if (dict == null) {
			throw new  NullPointerException("dict can't be null.");
		}

		if (token.isMatch(CHR_ARRAY_RESOURCES)) {
			dict.addPair(new PairData(NameObj.RESOURCES, parseResourceDict()));
		} else if (token.isMatch(CHR_ARRAY_MEDIABOX)) {
			dict.addPair(new PairData(NameObj.MEDIA_BOX, parseRectangleArrayObj()));
		} else if (token.isMatch(CHR_ARRAY_CROPBOX)) {
			dict.addPair(new PairData(NameObj.CROP_BOX, parseRectangleArrayObj()));
		} else if (token.isMatch(CHR_ARRAY_ROTATE)) {
			this.lex.getTokenSet(token);
			long fp = 0;
			boolean bIsIndirect = false;

			if (token.isIndirectObj()) {
				bIsIndirect = true;
				fp = token.getLlNextPos();
				long offset = getObjectOffset((int)token.getLlDataPos());
				this.lex.beginGetTokenSet(offset);
				this.lex.getTokenSet(token);

				if (!token.isPdfObjectDecl()) {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				this.lex.getTokenSet(token);
			}

			long value = 0;
			try{
				value = Long.parseLong(token.getSzWordAsString());

				long factor = value % 90;
				if(factor != 0){
					//90の整数倍以外はアウト
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
				dict.addPair(new PairData(NameObj.ROTATE, new IntegerObj(value)));
			}catch(NumberFormatException e){
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}

			if (bIsIndirect) {
				this.lex.beginGetTokenSet(fp);
				fp = 0;
			}
		} else {
			// skipNextPdfObject consumes a nested dictionary or array completely, while a simple
			// value is consumed as one token.
			skipNextPdfObject();
		}
	}

	/**
	 * 次のPdfObjectを読み飛ばす。
	 * 辞書型・配列型の場合は対応する閉じ括弧まで読み進める。
	 * @throws RpdfSyntaxException
	 * @throws IOException
	 */
	private void skipNextPdfObject() throws RpdfSyntaxException, IOException {
		// 単純にDict or Blankが閉じれば終わり
		this.lex.getTokenSet(token);
		// Depth counter: each nested << adds one and each >> subtracts one, so << /A << /B 1 >> >>
		// returns at the second >>. Only the outer bracket kind is counted. If input ends first,
		// the method returns without an error.
		if (token.isMatch(CHR_ARRAY_OPEN_DICT)) {
			// 辞書型のとき
			int incnt = 1;
			while (this.lex.getTokenSet(token)) {
				if (token.isMatch(CHR_ARRAY_OPEN_DICT)) {
					incnt++;
				} else if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
					if ( --incnt == 0 ){
						return;
					}
				}
			}
		} else if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
			// 配列型のとき
			int incnt = 1;
			while (this.lex.getTokenSet(token)) {
				if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
					incnt++;
				} else if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
					if ( --incnt == 0 ){
						return;
					}
				}
			}
		}
	}

	/**
	 * Reads a /Resources value that is either << or an indirect reference to a dictionary object;
	 * for a reference it jumps to the object. In LESS_MEMORY_MODE each category's value is stored
	 * as a start/end byte range, and in FULL_MEMORY_MODE it is parsed into a
	 * ResourceDictionaryObj. /ProcSet is read into an array in both modes.
	 */
	private ResourceDictionaryObj parseResourceDict() throws IOException, RpdfSyntaxException {
		long fp =-1;
		this.lex.getTokenSet(token);

		if (token.isIndirectObj()) {
			// indirectであるとき
			fp = token.getLlNextPos();
			long offset = getObjectOffset((int)token.getLlDataPos());
			this.lex.beginGetTokenSet(offset);
			this.lex.getTokenSet(token);
			if (!token.isPdfObjectDecl()) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
			this.lex.getTokenSet(token);
			if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		} else if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		ResourceDictionaryObj dict=null;
		FileBaseResourceDictionaryObj rdict=null;

		if (MEMORY_MODE == LESS_MEMORY_MODE) {
			// 外部メモリ利用オブジェクト(FileBaseResourceDictionaryObj)を生成
			rdict = new FileBaseResourceDictionaryObj(inFilePath);
		} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
			// 外部メモリ非利用オブジェクト(ResourceDictionaryObj)を生成
			dict = new ResourceDictionaryObj();
		}

		// Known keys consume their own values, and unknown names have theirs skipped, so the first
		// >> reached here closes the resource dictionary. Tokens that are neither known keys,
		// names nor >> are ignored.
		while (this.lex.getTokenSet(token)) {
			if (token.isMatch(CHR_ARRAY_EXTGSTATE)) {
				//オフセット記録
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					// Passing FULL_MEMORY_MODE (false) means an indirect /ExtGState or /Shading
					// value is recorded as the range of the reference token rather than followed.
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					rdict.setExtGState_start(offset[0]);
					rdict.setExtGState_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.EXTGSTATE, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
					// ExtGState, Shadingのみ別扱い
					// 現状StringSourcePdfObjとして扱う。
				}
			} else if (token.isMatch(CHR_ARRAY_COLORSPACE)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					// Passing LESS_MEMORY_MODE (true) follows an indirect value and records the
					// range of the target dictionary instead; the same holds for /Pattern,
					// /XObject, /Font and /Properties.
					long[] offset = parseDictionaryOffsets(LESS_MEMORY_MODE);
					rdict.setColorSpace_start(offset[0]);
					rdict.setColorSpace_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.COLORSPACE, parseReferredPdfObjectListDict()));
				}
			} else if (token.isMatch(CHR_ARRAY_PATTERN)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(LESS_MEMORY_MODE);
					rdict.setPattern_start(offset[0]);
					rdict.setPattern_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.PATTERN, parseReferredPdfObjectListDict()));
				}
			} else if (token.isMatch(CHR_ARRAY_SHADING)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					rdict.setShading_start(offset[0]);
					rdict.setShading_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.SHADING, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
					// ExtGState, Shadingのみ別扱い
					// 現状StringSourcePdfObjとして扱う。
				}
			} else if (token.isMatch(CHR_ARRAY_XOBJECT)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(LESS_MEMORY_MODE);
					rdict.setXObject_start(offset[0]);
					rdict.setXObject_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.XOBJECT, parseReferredPdfObjectListDict()));
				}
			} else if (token.isMatch(CHR_ARRAY_FONT)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(LESS_MEMORY_MODE);
					rdict.setFont_start(offset[0]);
					rdict.setFont_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.FONT, parseReferredPdfObjectListDict()));
				}
			} else if (token.isMatch(CHR_ARRAY_PROCSET)) {
				//ProcSetは実体を読み込む
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					rdict.addProcSet(parseProcSet());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addProcSet(parseProcSet());
				}
			} else if (token.isMatch(CHR_ARRAY_PROPERTIES)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(LESS_MEMORY_MODE);
					rdict.setProperties_start(offset[0]);
					rdict.setProperties_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.PROPERTIES, parseReferredPdfObjectListDict()));
				}
			}
			else if (token.isTypeNameObj()) {
				/*
				 * 不明なキーがあれば読み飛ばし
				 */
				skipNextPdfObject();
			} else if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
				break;
			}
		}

		// Restores the position after an indirect /Resources reference, so the caller's dictionary
		// scan continues from there.
		if (fp != -1) {
			this.lex.beginGetTokenSet(fp);
			fp = -1;
		}

		if (MEMORY_MODE == FULL_MEMORY_MODE) {
			return dict;
		} else {
			return rdict;
		}
	}

	//ProcSetだけ実体を読む関数
	private ArrayObj parseProcSet() throws IOException, RpdfSyntaxException {
		// Reads /ProcSet as an array of names, given directly or through an indirect reference,
		// with fp holding the return point. A non-name element or a missing ] is a syntax error,
		// and each name goes through addIfNeed.
		long fp =-1;
		this.lex.getTokenSet(token);

		if (token.isIndirectObj()) {
			// indirectであるとき
			fp = token.getLlNextPos();
			long offset = getObjectOffset((int)token.getLlDataPos());
			this.lex.beginGetTokenSet(offset);
			this.lex.getTokenSet(token);
			if (!token.isPdfObjectDecl()) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
			this.lex.getTokenSet(token);
			if (!token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		}

		// On the indirect path the token is already [, so this check passes a second time.
		if (!token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		ArrayObj procSetArr = new ArrayObj();
		while (this.lex.getTokenSet(token)) {
			if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
				// The lexer returns to just after the reference before the array is handed back,
				// so the resource scan continues in the right place.
				if (fp != -1) {
					this.lex.beginGetTokenSet(fp);
					fp = -1;
				}
				return procSetArr;
			}
			if (token.isTypeNameObj()) {
				procSetArr.addIfNeed(new NameObj(token.getSzWordAsString()));
			}else{
				//NameObj以外→RpdfSyntaxException
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		}

		//']'が見つからないとき
		throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
	}

	/**
	 * Returns start and end offsets of an array value without building it. For an indirect
	 * reference the range covers only the reference token; otherwise it spans from [ to the
	 * matching ], counting nested brackets. For [1 [2] 3] the depth runs 1, 2, 1, 0, and the end
	 * is taken from the last ]. An unterminated array is a syntax error.
	 */
	private long[] parseArrayOffsets() throws IOException, RpdfSyntaxException {
		long offset_start = -1;
		long offset_end = -1;
		long[] offset = new long[2];

		lex.getTokenSet(token);

		if (token.isIndirectObj()) {
			offset_start = token.getLlHeadPos();
			offset_end = token.getLlNextPos();
			offset[0] = offset_start;
			offset[1] = offset_end;
			return offset;
		} else if(!token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		offset_start = token.getLlHeadPos();

		int incnt = 1;
		while (lex.getTokenSet(token)) {
			if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
				incnt++;
			} else if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
				if ( --incnt == 0 ){
					offset_end = token.getLlNextPos();
					offset[0] = offset_start;
					offset[1] = offset_end;
					return offset;
				}
			}
		}

		throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
	}

	/**
	 * Same as parseArrayOffsets, but for dictionaries. With the flag false, an indirect value's
	 * range is the reference token. With the flag true, the reference is followed, the range is
	 * the target's << ... >>, and the lexer returns to just after the reference. An unterminated
	 * dictionary is a syntax error.
	 */
	private long[] parseDictionaryOffsets(boolean bIsReferredPdfObjectListDict) throws IOException, RpdfSyntaxException {
		long offset_start =-1, offset_end=-1;
		long fp = -1;

		long[] offset = new long [2];

		lex.getTokenSet(token);

		if (token.isIndirectObj()) {

			if (!bIsReferredPdfObjectListDict) {
				offset_start = token.getLlHeadPos();
				offset_end = token.getLlNextPos();
				offset[0] = offset_start;
				offset[1] = offset_end;
				return offset;
			}

			fp = token.getLlNextPos();
			long targetOffset = getObjectOffset((int)token.getLlDataPos());
			lex.beginGetTokenSet(targetOffset);
			lex.getTokenSet(token);
			if (!token.isPdfObjectDecl()) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}

			lex.getTokenSet(token);
			if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		} else if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		offset_start = token.getLlHeadPos();

		int incnt = 1;
		while (lex.getTokenSet(token)) {
			if (token.isMatch(CHR_ARRAY_OPEN_DICT)) {
				incnt++;
			} else if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
				if ( --incnt == 0 ){
					offset_end = token.getLlNextPos();
					offset[0] = offset_start;
					offset[1] = offset_end;
					if (fp != -1) {
						lex.beginGetTokenSet(fp);
						fp = -1;
					}
					return offset;
				}
			}
		}

		throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
	}

	/**
	 * Collects a dictionary's inner tokens as one space-separated string. With the flag false, it
	 * first reads the value token and returns an IndirectObj if that token is a reference;
	 * otherwise the token is taken as the opening <<. With the flag true, the caller has already
	 * consumed the opening token. Nested << and >> are kept but the outer >> is not, so << /A <<
	 * /B 1 >> >> yields /A << /B 1 >> followed by a space.
	 */
	private PdfBasicObject parseAsStrSourceDictionaryObj(boolean bIsIndirect) throws RpdfSyntaxException, IOException {
		StringBuffer sb = new StringBuffer();
		if (!bIsIndirect) {
			this.lex.getTokenSet(token);
			if (token.isIndirectObj()) {
				// 値がIndirectのときここ
				return this.indirectObjFactory.createIndirectObj(token.getSzWordAsString());
			}
		}
		int incnt = 1;

		// 辞書の終わりまでのトークンを文字列として集める
		while (true) {
			this.lex.getTokenSet(token);

			if (token.isMatch(CHR_ARRAY_OPEN_DICT)) {
				incnt++;
			} else if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
				if ( --incnt == 0 ){
					break;
				}
			}
			sb.append(token.getSzWordAsString());
			sb.append(STR_SPACE);
		}

		return new StrSourceDictionaryObj(sb.toString());
	}

	/**
	 * Builds a name-to-value DictionaryObj for a resource category in FULL_MEMORY_MODE. Leading
	 * indirect references are followed, even a chain of them, before key/value pairs are read up
	 * to >>. Reference values become IndirectObj, and other values are collected by
	 * parseAsStrSourceDictionaryObj(true).
	 */
	private DictionaryObj parseReferredPdfObjectListDict() throws RpdfSyntaxException, IOException {
		DictionaryObj dict = new DictionaryObj();

		long fp =-1;

		// IndirectObjが連なっている場合があるため
		while (true) {
			this.lex.getTokenSet(token);
			if(token.isIndirectObj()){
				fp = inFile.getFilePointer();

				// ファイルポインタの移動のみ
				long offset = getObjectOffset((int)token.getLlDataPos());
				lex.beginGetTokenSet(offset);
				this.lex.getTokenSet(token);
			} else {
				break;
			}
		}

		NameObj key;
		PdfBasicObject value;
		while (this.lex.getTokenSet(token)) {
			if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
				break;
			}
			key = new NameObj(token.getSzWordAsString());
			this.lex.getTokenSet(token);

			if (token.isIndirectObj()) {
				// indirectのとき
				value = this.indirectObjFactory.createIndirectObj(token.getSzWordAsString());
				dict.addPair(new PairData(key, value));
			} else {
				value = parseAsStrSourceDictionaryObj(true);
				dict.addPair(new PairData(key, value));
			}
		}

		// Returns to the saved position once the followed dictionary is read, so the resource scan
		// resumes after the reference.
		if (fp != -1) {
			this.lex.beginGetTokenSet(fp);
			fp = -1;
		}
		return dict;
	}

	/**
	 * Returns the byte range of a rectangle value without storing its numbers. An indirect
	 * reference's range is the reference token itself. A direct array must contain exactly four
	 * numbers, each checked with Float.parseFloat, followed by ].
	 */
	private long[] parseRectangleArrayObjOffset() throws IOException, RpdfSyntaxException {
		long[] offset = new long[2];
		long offset_start = -1;
		long offset_end = -1;

		lex.getTokenSet(token);

		if (token.isIndirectObj()) {
			offset_start = token.getLlHeadPos();
			offset_end = token.getLlNextPos();
		} else if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
			offset_start = token.getLlHeadPos();
			for (int i = 0; i < 4; i++) {
				lex.getTokenSet(token);

				try {
					Float.parseFloat(token.getSzWordAsString());
				} catch (NumberFormatException e) {
					// floatに変換できなければ，例外発生
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
			}

			lex.getTokenSet(token);
			if (!token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
			offset_end = token.getLlNextPos();
		} else {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		offset[0] = offset_start;
		offset[1] = offset_end;
		return offset;
	}

	/**
	 * Reads exactly four numbers in brackets, following an indirect reference to the array object
	 * if needed and returning the lexer to just after the reference. For [0 0 612 792] it yields a
	 * RectangleArrayObj of 0, 0, 612, 792; a fifth number makes the ] check fail.
	 */
	private RectangleArrayObj parseRectangleArrayObj() throws IOException, RpdfSyntaxException {
		// floatで4つ読むだけ
		float[] value = new float[4];
		long fp = -1;

		this.lex.getTokenSet(token);
		if (token.isIndirectObj()) {
			// 間接参照のとき
			fp = token.getLlNextPos();
			long offset = getObjectOffset((int)token.getLlDataPos());
			this.lex.beginGetTokenSet(offset);
			this.lex.getTokenSet(token);

			if (!token.isPdfObjectDecl()) {
				// pdfのｵﾌﾞｼﾞｪｸﾄ定義にあたらないときError
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
			this.lex.getTokenSet(token);
			if (!token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
				// '['でなければエラー
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		} else if (!token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
			// '['がきてなければエラー
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		for (int i = 0; i < 4; i++) {
			lex.getTokenSet(token);
			try {
				value[i] = Float.parseFloat(token.getSzWordAsString());
			} catch (NumberFormatException e) {
				// floatに変換できなければ，例外発生
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		}
		lex.getTokenSet(token);

		if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
			// ']'がきてればok
		} else {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		if (fp != -1) {
			this.lex.beginGetTokenSet(fp);
			fp = -1;
		}

		return new RectangleArrayObj(value[0], value[1], value[2], value[3]);
	}

	/**
	 * Reads a kid object's dictionary until /Type is found. It then builds a PageTreeNode for
	 * /Pages or a PageObject for /Page, links it to parent in both directions, and re-parses the
	 * same object from offset with the matching method. Keys before /Type have their values
	 * skipped; an object with no /Type or another type is a syntax error.
	 */
	private void parsePageNode(PageTreeNode parent, int a1ListID, int a1ListGen, long offset)
					throws RpdfSyntaxException, IOException {
		if (parent == null) {
			throw new  NullPointerException("parent can't be null.");
		}

		lex.beginGetTokenSet(offset);

		// ﾄｰｸﾝを1つ読む。
		// PDFのｵﾌﾞｼﾞｪｸﾄ定義形式ﾁｪｯｸ
		lex.getTokenSet(token);

		if (!token.isPdfObjectDecl()) {
			// <int> <int> "obj"がﾄｰｸﾝにあるかどうかのﾁｪｯｸ
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// ﾄｰｸﾝを1つ読む。
		// ｵﾌﾞｼﾞｪｸﾄ定義が辞書型ｵﾌﾞｼﾞｪｸﾄかﾁｪｯｸ
		lex.getTokenSet(token);

		if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// ここからｷｰと値をﾍﾟｱにして集めるループ
		while (lex.getTokenSet(token)) {
			if (token.isMatch(CHR_ARRAY_TYPE)) {
				// Type
				lex.getTokenSet(token);

				if (token.isMatch(CHR_ARRAY_PAGES)) {
					PageTreeNode node = new PageTreeNode(pdfStructure, a1ListID);
					// The generation comes from the kid's reference token in the parent's /Kids
					// array.
					node.setGenerationId(a1ListGen);
					parent.addKids(node);
					node.setParent(parent);
					// ここでpage treeを再帰的に探す。
					parsePageNodeTree(node, offset);
					return;

				} else if (token.isMatch(CHR_ARRAY_PAGE)) {
					PageObject page = new PageObject(pdfStructure, a1ListID);
					page.setGenerationId(a1ListGen);
					parent.addKids(page);
					page.setParent(parent);
					// page生成等を行う
					parsePageObject(page, offset);

					return;
				} else {
					// typeがPageでもPagesでもないときerror
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
			} else if (token.isTypeNameObj()) {
				skipNextPdfObject();
			}
		}

		// /Typeが見つからないときerror
		throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
	}

	/**
	 * Walks a /Page dictionary once, storing each known key according to MEMORY_MODE.
	 * LESS_MEMORY_MODE keeps /Type, /Parent, /Resources, /MediaBox, /Contents and /Rotate as pairs
	 * on a FileBasePageDictionaryObj and only records start/end byte positions for the other known
	 * keys. FULL_MEMORY_MODE puts the values into a DictionaryObj. Unknown keys have their values
	 * skipped.
	 */
	private void parsePageObject(PageObject page, long pageOffset) throws IOException, RpdfSyntaxException {
		if (page == null) {
			throw new  NullPointerException("page can't be null.");
		}

		FileBasePageDictionaryObj dictionaryObj = null;
		DictionaryObj dict = null;

		if (MEMORY_MODE == LESS_MEMORY_MODE) {
			dictionaryObj = new FileBasePageDictionaryObj(inFilePath);
			page.setDictionaryObj(dictionaryObj);
		} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
			dict = new DictionaryObj();
			page.setDictionaryObj(dict);
		}

		lex.beginGetTokenSet(pageOffset);

		// ﾄｰｸﾝを1つ読む。
		// PDFのｵﾌﾞｼﾞｪｸﾄ定義形式ﾁｪｯｸ
		lex.getTokenSet(token);

		if (!token.isPdfObjectDecl()) {
			// <int> <int> "obj"がﾄｰｸﾝにあるかどうかのﾁｪｯｸ
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// ﾄｰｸﾝを1つ読む。
		// ｵﾌﾞｼﾞｪｸﾄ定義が辞書型ｵﾌﾞｼﾞｪｸﾄかﾁｪｯｸ
		lex.getTokenSet(token);

		if (!token.isMatch(CHR_ARRAY_OPEN_DICT)) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// ここからｷｰと値をﾍﾟｱにして集めるループ
		while (lex.getTokenSet(token) && !token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
			if (token.isMatch(CHR_ARRAY_TYPE)) {
				// Type
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					// A leaf must be /Page; in LESS_MEMORY_MODE any other /Type value is a syntax
					// error.
					if(token.isMatch(CHR_ARRAY_PAGE)) {
						dictionaryObj.addPair(new PairData(NameObj.TYPE, NameObj.PAGE));
					}
					else {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.TYPE, new NameObj(token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_PARENT)) {
				// parent
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					if ( token.isIndirectObj()) {
						dictionaryObj.addPair(new PairData(NameObj.PARENT,indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
					} else {
						// error
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.PARENT,indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_LASTMODIFIED)) {
				// last modified
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
						lex.getTokenSet(token);
						// A single-token value, such as a date string, is recorded as the head and
						// next positions of that token.
						dictionaryObj.setLastModified_start(token.getLlHeadPos());
						dictionaryObj.setLastModified_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.LASTMODIFIED, new LiteralStringObj( token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_RESOURCES)) {
				// Resources
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					dictionaryObj.addPair(new PairData(NameObj.RESOURCES, parseResourceDict()));
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.RESOURCES, parseResourceDict()));
				}
			} else if (token.isMatch(CHR_ARRAY_MEDIABOX)) {
				// Media Box
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					dictionaryObj.addPair(new PairData(NameObj.MEDIA_BOX, parseRectangleArrayObj()));
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.MEDIA_BOX, parseRectangleArrayObj()));
				}
			} else if (token.isMatch(CHR_ARRAY_CROPBOX)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					// Box ranges come from parseRectangleArrayObjOffset, so an indirect box is
					// recorded as its reference token and not followed.
					long[] offset = parseRectangleArrayObjOffset();
					dictionaryObj.setCropBox_start(offset[0]);
					dictionaryObj.setCropBox_end(offset[1]);
				}else if(MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.CROP_BOX, parseRectangleArrayObj()));
				}
			} else if (token.isMatch(CHR_ARRAY_BLEEDBOX)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseRectangleArrayObjOffset();
					dictionaryObj.setBleedBox_start(offset[0]);
					dictionaryObj.setBleedBox_end(offset[1]);
				}else if(MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.BLEED_BOX, parseRectangleArrayObj()));
				}
			} else if (token.isMatch(CHR_ARRAY_TRIMBOX)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseRectangleArrayObjOffset();
					dictionaryObj.setTrimBox_start(offset[0]);
					dictionaryObj.setTrimBox_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.TRIM_BOX, parseRectangleArrayObj()));
				}
			} else if (token.isMatch(CHR_ARRAY_ARTBOX)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseRectangleArrayObjOffset();
					dictionaryObj.setArtBox_start(offset[0]);
					dictionaryObj.setArtBox_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.ART_BOX, parseRectangleArrayObj()));
				}
			} else if (token.isMatch(CHR_ARRAY_BOXCOLORINFO)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					// false here means an indirect reference is kept as its own range; the same
					// holds for the other dictionary-valued keys below.
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setBoxColorInfo_start(offset[0]);
					dictionaryObj.setBoxColorInfo_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.BOX_COLORINFO, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_CONTENTS)) {
				// contentsはarrayでくるときと直接値がくるときがある
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);

					// In a direct array every element must be an indirect reference to a content
					// stream; anything else is a syntax error.
					if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
						ArrayObj contents = new ArrayObj();
						while(lex.getTokenSet(token)){
							if (token.isIndirectObj()) {
								contents.add(indirectObjFactory.createIndirectObj(token.getSzWordAsString()));
							} else if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
								// "]"でループ終了
								break;
							} else {
								throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
							}
						}
						dictionaryObj.addPair(new PairData(NameObj.CONTENTS, contents));
					} else if (token.isIndirectObj()) {
						// 参照先が配列か単独のストリームかを確認する
						long fp = token.getLlNextPos();
						String indirect = token.getSzWordAsString();
						long offset1 = getObjectOffset((int)token.getLlDataPos());
						this.lex.beginGetTokenSet(offset1);
						this.lex.getTokenSet(token);

						if (!token.isPdfObjectDecl()) {
							// pdfのｵﾌﾞｼﾞｪｸﾄ定義にあたらないときError
							throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
						}

						this.lex.getTokenSet(token);
						if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
							ArrayObj contents = new ArrayObj();
							while (lex.getTokenSet(token)) {
								if(token.isIndirectObj()){
									contents.add(indirectObjFactory.createIndirectObj(token.getSzWordAsString()));
									} else if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
									break;
								} else {
									throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
									}
								}
							dictionaryObj.addPair(new PairData(NameObj.CONTENTS, contents));
						} else {
							// 配列でなければ間接参照そのものを登録
							dictionaryObj.addPair(new PairData(NameObj.CONTENTS, this.indirectObjFactory.createIndirectObj(indirect)));
						}
						this.lex.beginGetTokenSet(fp);
					}else {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);

					if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
						ArrayObj contents = new ArrayObj();
						while (lex.getTokenSet(token)) {
							if(token.isMatch(CHR_ARRAY_CLOSE_BLANK)){
								break;
							}
							contents.add(indirectObjFactory.createIndirectObj(token.getSzWordAsString()));
						}
						dict.addPair(new PairData(NameObj.CONTENTS, contents));
					} else {
						// 間接参照の場合
						dict.addPair(new PairData(NameObj.CONTENTS, this.indirectObjFactory.createIndirectObj(token.getSzWordAsString())));

					}
				}
			} else if (token.isMatch(CHR_ARRAY_ROTATE)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					long fp = 0;
					boolean bIsIndirect = false;
					// Rotate自体が間接参照になっている場合があるため
					if (token.isIndirectObj()) {
						bIsIndirect = true;
						fp = token.getLlNextPos();
						long offset = getObjectOffset((int)token.getLlDataPos());
						this.lex.beginGetTokenSet(offset);
						this.lex.getTokenSet(token);

						if (!token.isPdfObjectDecl()) {
							// pdfのｵﾌﾞｼﾞｪｸﾄ定義にあたらないときError
							throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
						}
						this.lex.getTokenSet(token);
					}

					int value = 0;
					try{
						// Same rule as for the inherited /Rotate: only multiples of 90, parsed
						// here as an int.
						value = Integer.parseInt(token.getSzWordAsString());

						int factor = value % 90;
						if(factor != 0){
							//90の整数倍以外はアウト
							throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
						}
						dictionaryObj.addPair(new PairData(NameObj.ROTATE, new IntegerObj(value)));
					}catch(NumberFormatException e){
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}

					if (bIsIndirect) {
						this.lex.beginGetTokenSet(fp);
						fp = 0;
					}
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.ROTATE, new IntegerObj(Integer.parseInt(token.getSzWordAsString()))));
				}
			} else if (token.isMatch(CHR_ARRAY_GROUP)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setGroup_start(offset[0]);
					dictionaryObj.setGroup_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.GROUP, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_THUMB)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setThumb_start(offset[0]);
					dictionaryObj.setThumb_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.THUMB, indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_B)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					// /B is stored as a byte range; an indirect /B keeps only the range of the
					// reference token.
					long[] offset = parseArrayOffsets();
					dictionaryObj.setB_start(offset[0]);
					dictionaryObj.setB_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);

					if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
						ArrayObj arr = new ArrayObj();
						while (lex.getTokenSet(token)) {
							if(token.isMatch(CHR_ARRAY_CLOSE_BLANK)){
								break;
							}
							arr.add(indirectObjFactory.createIndirectObj(token.getSzWordAsString()));
						}
						dict.addPair(new PairData(NameObj.B, arr));
					} else {
						// 間接参照の場合
						dict.addPair(new PairData(NameObj.B, this.indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
					}
				}
			} else if (token.isMatch(CHR_ARRAY_DUR)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setDur_start(token.getLlHeadPos());
					dictionaryObj.setDur_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					try{
						dict.addPair(new PairData(NameObj.DUR, new RealObj(Float.parseFloat(token.getSzWordAsString()))));
					}catch(NumberFormatException e) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				}
			} else if (token.isMatch(CHR_ARRAY_TRANS)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setTrans_start(offset[0]);
					dictionaryObj.setTrans_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.TRANS, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_ANNOTS)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseArrayOffsets();
					dictionaryObj.setAnnots_start(offset[0]);
					dictionaryObj.setAnnots_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);

					if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
						ArrayObj arr = new ArrayObj();
						// Depth counter, so that a nested array ends only at its own matching ].
						int incnt = 1;
						while (lex.getTokenSet(token)) {
							if (token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
								incnt++;
							}
							if (token.isMatch(CHR_ARRAY_CLOSE_BLANK)) {
								// 対応する']'で終了
								if (--incnt == 0) {
									break;
								}
							}

							arr.add(indirectObjFactory.createIndirectObj(token.getSzWordAsString()));
						}
						dict.addPair(new PairData(NameObj.ANNOTS, arr));
					} else {
						// 間接参照の場合
						dict.addPair(new PairData(NameObj.ANNOTS, this.indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
					}
				}
			} else if (token.isMatch(CHR_ARRAY_AA)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setAA_start(offset[0]);
					dictionaryObj.setAA_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.AA, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_METADATA)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setMetaData_start(offset[0]);
					dictionaryObj.setMetaData_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.METADATA, this.indirectObjFactory.createIndirectObj(token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_PLECEINFO)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setPieceInfo_start(offset[0]);
					dictionaryObj.setPieceInfo_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.PIECE_INFO, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_STRUCTPARENTS)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setStructParents_start(token.getLlHeadPos());
					dictionaryObj.setStructParents_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.STRUCT_PARENTS, new IntegerObj(Integer.parseInt(token.getSzWordAsString()))));
				}
			} else if (token.isMatch(CHR_ARRAY_ID)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setID_start(token.getLlHeadPos());
					dictionaryObj.setID_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					if (token.isIndirectObj()) {
						dict.addPair(new PairData(NameObj.ID, new IndirectObj(token.getSzWordAsString())));
					} else {
						dict.addPair(new PairData(NameObj.ID, new LiteralStringObj(token.getSzWordAsString())));
					}
				}
			} else if (token.isMatch(CHR_ARRAY_PZ)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setPZ_start(token.getLlHeadPos());
					dictionaryObj.setPZ_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					try{
						dict.addPair(new PairData(NameObj.PZ, new RealObj(Float.parseFloat(token.getSzWordAsString()))));
					}catch(NumberFormatException e) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				}
			} else if (token.isMatch(CHR_ARRAY_SEPARATIONINFO)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setSeparationInfo_start(offset[0]);
					dictionaryObj.setSeparationInfo_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.SEPARATION_INFO, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_TABS)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setTabs_start(token.getLlHeadPos());
					dictionaryObj.setTabs_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.TABS, new NameObj(token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_TEMPLATEINSTANTLATED)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setTemplateInstantlated_start(token.getLlHeadPos());
					dictionaryObj.setTemplateInstantlated_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					dict.addPair(new PairData(NameObj.TEMPLATE_INSTANTLATED, new NameObj(token.getSzWordAsString())));
				}
			} else if (token.isMatch(CHR_ARRAY_PRESSTEPS)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setPresSteps_start(offset[0]);
					dictionaryObj.setPresSteps_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.PRES_STEPS, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
			} else if (token.isMatch(CHR_ARRAY_USERUNIT)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					lex.getTokenSet(token);
					dictionaryObj.setUserUnit_start(token.getLlHeadPos());
					dictionaryObj.setUserUnit_end(token.getLlNextPos());
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					lex.getTokenSet(token);
					try{
						dict.addPair(new PairData(NameObj.USER_UNIT, new RealObj(Float.parseFloat(token.getSzWordAsString()))));
					}catch(NumberFormatException e) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				}
			} else if (token.isMatch(CHR_ARRAY_VP)) {
				if (MEMORY_MODE == LESS_MEMORY_MODE) {
					long[] offset = parseDictionaryOffsets(FULL_MEMORY_MODE);
					dictionaryObj.setVP_start(offset[0]);
					dictionaryObj.setVP_end(offset[1]);
				} else if (MEMORY_MODE == FULL_MEMORY_MODE) {
					dict.addPair(new PairData(NameObj.VP, parseAsStrSourceDictionaryObj(FULL_MEMORY_MODE)));
				}
				/*
				 * 不明なキーがあれば読み飛ばし
				 */
			}else if (token.isTypeNameObj()) {
				// Values of unknown keys are skipped so that the scan stays aligned on keys.
				skipNextPdfObject();
			}
		}
	}

	/**
	 * Finds the last %%EOF by scanning backwards from the end of the file, then the last startxref
	 * before it, and reads the offset that follows. It starts the xref/trailer chain at that
	 * offset plus headerPosition, and finally turns every collected entry into an absolute
	 * position.
	 */
	private void parseFileTrailersCrossReferences() throws RpdfSyntaxException, RpdfUnsupportedException, IOException {
		// ﾌｧｲﾙ最後尾のstartxrefへ
		long temppos;

		long fileEnd = inFile.length();
		this.inFile.seek(fileEnd);
		temppos = revFindWord(STR_EOF);
		this.inFile.seek(temppos);
		long startxrefPos = revFindWord(STR_STARTXREF);
		this.inFile.seek(startxrefPos);
		this.lex.beginGetTokenSet(startxrefPos);
		this.lex.getToken(this.token);

		// "startxref"のﾄｰｸﾝ
		if (!this.token.isMatch(CHR_ARRAY_STARTXREF)) {
			// With the header at byte 0 there is no shifted position to retry, so a mismatch is an
			// immediate syntax error.
			if(this.headerPosition==0){
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
			// ヘッダ位置分ずらしてstartxrefを再度確認する
			this.lex.beginGetTokenSet(startxrefPos + this.headerPosition);
			this.lex.getToken(this.token);

			if (!this.token.isMatch(CHR_ARRAY_STARTXREF)) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		}

		// オフセットのﾄｰｸﾝ
		this.lex.getToken(this.token);
		long offset = -1;

		try {
			offset = Long.parseLong(this.token.getSzWordAsString());
		} catch (NumberFormatException e) {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// cross reference offset set
		this.latestXref.setCrossReferenceOffset(offset);

		// offsetから後ろのtrailerとcross referenceを見に行く
		this.parseFileTrailerCrossReference(offset + this.headerPosition);

		// Runs only after the whole /Prev chain is read, so the entries of every section are
		// shifted exactly once.
		this.modifyCrossReferences();
	}

	/**
	 * Reads one xref section at llPos, then the trailer after it. Only the first call, reached
	 * from startxref, goes through parseLatestTrailer and fills the FileTrailer. Calls reached
	 * through /Prev only look at /Prev, /Encrypt and /XRefStm. Both trailer methods call back
	 * here, so a chain of n sections nests n calls deep.
	 */
	private void parseFileTrailerCrossReference(long llPos) throws IOException, RpdfUnsupportedException, RpdfSyntaxException {
		if (llPos < 0) {
			throw new IllegalArgumentException("llPos can't be negative.");
		}

		final long llNextOffsetIn = this.parseCrossReference(llPos);

		// The flag is cleared before the trailer is parsed, so recursive /Prev calls take the
		// old-trailer path.
		if (this.isLatestTrailer) {
			// ﾌｧｲﾙ最後尾の場合
			this.isLatestTrailer = false;
			this.parseLatestTrailer(llNextOffsetIn);
		} else {
			// それ以前のtrailerの場合
			this.parseOldTrailer(llNextOffsetIn);
		}
	}

	/**
	 * Parses an older trailer only to keep the chain going and to reject encryption or
	 * cross-reference streams; it stores nothing in the structure.
	 */
	private void parseOldTrailer(long offset) throws RpdfUnsupportedException, RpdfSyntaxException, IOException {
		lex.beginGetTokenSet(offset);
		this.lex.getTokenSet(this.token);

		int a1Ofs = -1; // /Prevのオフセット
		if (this.token.isMatch(CHR_ARRAY_TRAILER)) {
			// trailerを読む
			while (this.lex.getTokenSet(this.token)) {
				if (this.token.isMatch(C_API.toCharArray(STR_PREV))) {
					// prevのﾄｰｸﾝから次の値を読む
					this.lex.getTokenSet(this.token);

					try {
						a1Ofs = Integer.parseInt(this.token.getSzWordAsString());
					} catch (NumberFormatException e) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}

				} else if (this.token.isMatch(CHR_ARRAY_ENCRYPT)) {
					// 暗号化あり
					this.lex.getTokenSet(this.token);
					// An /Encrypt value of null is treated as not encrypted; any other value
					// rejects the file.
					if (token.isMatch(CHR_ARRAY_NULL)) {

					} else {
						// 暗号付きPDFファイルのサポートはしない
						throw new RpdfUnsupportedException("Not support Encrypted PDF file.");
					}
				} else if (token.isMatch(CHR_ARRAY_XREFSTM)) {
					// Cross-Reference Streamのサポートはしない
					throw new RpdfUnsupportedException("This Library does Not support Cross-Reference Streams.");
				} else if (token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
					break;
				}
			}
		} else {
			// trailerではない
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		// /Prev is relative to the header, like startxref, so headerPosition is added before
		// recursing.
		if (a1Ofs != -1 ) {
			parseFileTrailerCrossReference(a1Ofs + this.headerPosition);
		}
	}

	/**
	 * Builds the FileTrailer from the newest trailer. /Size sets the next object id, /Root creates
	 * the Catalog, /Info creates a PdfObject with an empty dictionary, and /ID goes to
	 * parseFileIdentifiers. Other names have their values skipped, and encryption and /XRefStm are
	 * rejected. Any /Prev is followed after the dictionary ends.
	 */
	private void parseLatestTrailer(long a0OfsIn) throws RpdfUnsupportedException, RpdfSyntaxException, IOException {
		this.lex.beginGetTokenSet(a0OfsIn);

		this.lex.getTokenSet( this.token);

		// trailerを読む
		if (this.token.isMatch(CHR_ARRAY_TRAILER)) {
			FileTrailer fileTrailer = new FileTrailer(this.pdfStructure);
			this.pdfStructure.setFileTrailer(fileTrailer);
			int a1Ofs = -1; // /Prevのオフセット

			while (this.lex.getTokenSet(this.token)) {
				// /Size is one more than the highest object number, so it serves as the next
				// object id to assign.
				if (this.token.isMatch(C_API.toCharArray(STR_PRS_SIZE))) {
					// sizeのﾄｰｸﾝから次の値を読む
					this.lex.getTokenSet(this.token);

					try {

						final int size = Integer.parseInt(this.token.getSzWordAsString());
						this.pdfStructure.setNextObjectId(size);

					} catch (NumberFormatException e) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}

				} else if (this.token.isMatch(C_API.toCharArray(STR_PREV))) {
					// prevのﾄｰｸﾝから次の値を読む
					this.lex.getTokenSet(this.token);

					try {
						a1Ofs = Integer.parseInt(this.token.getSzWordAsString());
					} catch (NumberFormatException e) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}

				}
				// Root Indirect Catalog Object
				else if (this.token.isMatch(CHR_ARRAY_ROOT)) {
					this.lex.getTokenSet(this.token);
					// The Catalog is built from the /Root reference's object number and
					// generation; parseFileBody later resolves its offset through xRef.
					Catalog catalog = new Catalog(this.pdfStructure,
													(int)this.token.getLlDataPos());
					catalog.setGenerationId((int)this.token.getLnDataLen());
					this.pdfStructure.setCatalog(catalog);
				} else if (token.isMatch(CHR_ARRAY_ENCRYPT)) {
					this.lex.getTokenSet(this.token);
					if (token.isMatch(CHR_ARRAY_NULL)) {

					} else {
						// 暗号付きPDFファイルのサポートはしない
						throw new RpdfUnsupportedException("Not support Encrypted PDF file.");
					}
				} else if (this.token.isMatch(CHR_ARRAY_INFO)) {
					this.lex.getTokenSet(this.token);
					// /Info is recorded only as a reference with an empty dictionary; its contents
					// are not read here.
					PdfObject dict = new PdfObject(
													this.pdfStructure,
													new DictionaryObj(),
													null,
													(int)this.token.getLlDataPos());
					dict.setGenerationId((int)this.token.getLnDataLen());
					this.pdfStructure.setInfo(dict);
				} else if (this.token.isMatch(CHR_ARRAY_ID)) {
					// On failure, parseFileIdentifiers re-seeks to just after the first token of
					// the value, and this loop then passes over the rest of the array.
					parseFileIdentifiers(token.getLlNextPos());
				}  else if (token.isMatch(CHR_ARRAY_XREFSTM)) {
					// サポートしない
					throw new RpdfUnsupportedException("Not support Cross-Reference Streams.");
				}  else if (token.isTypeNameObj()) {
					skipNextPdfObject();
				} else if (this.token.isMatch(CHR_ARRAY_CLOSE_DICT)) {
					break;// 辞書型終了。
				}
			}

			// prevがあれば前のcross referenceとtrailerを解析する
			if (a1Ofs != -1) {
				this.parseFileTrailerCrossReference(a1Ofs + this.headerPosition);
			}
		} else {
			// startxrefのoffsetがtrailer位置じゃない
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}
	}

	/**
	 * Reads /ID either as a direct array of two strings, each hex or literal, or as an indirect
	 * reference to an object holding such an array. Raw string bytes are read from raf at the
	 * token positions, decoded by StringUtility, and must be FILE_ID_LENGTH bytes each. A syntax
	 * error is caught here: the lexer is rewound and no identifiers are set. For the indirect
	 * form, the object number is kept so that release() zeroes its offset.
	 */
	private void parseFileIdentifiers(long returnPos) throws RpdfSyntaxException, IOException {
		byte[] id1;
		byte[] id2;
		lex.beginGetTokenSet(returnPos);
		this.lex.getTokenSet(this.token);
		long tempPos = token.getLlNextPos();

		try{
			if (this.token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
				this.lex.getTokenSet(this.token);
				if (token.isMatch(CHR_ARRAY_HEXA_STR_OPEN)) {
					id1 = parseHexaDecimalFileIdentifiler(token.getLlDataPos());
					this.lex.getTokenSet(this.token);
					if (token.isMatch(CHR_ARRAY_HEXA_STR_OPEN)) {
						id2 = parseHexaDecimalFileIdentifiler(token.getLlDataPos());
					} else if (token.isMatch(CHR_ARRAY_LITERAL_STR_OPEN)) {
						id2 = parseLiteralFileIdentifier(token.getLlDataPos());
					} else {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				} else if (token.isMatch(CHR_ARRAY_LITERAL_STR_OPEN)) {
					id1 = parseLiteralFileIdentifier(token.getLlDataPos());
					this.lex.getTokenSet(this.token);
					if (token.isMatch(CHR_ARRAY_HEXA_STR_OPEN)) {
						id2 = parseHexaDecimalFileIdentifiler(token.getLlDataPos());
					} else if (token.isMatch(CHR_ARRAY_LITERAL_STR_OPEN)) {
						id2 = parseLiteralFileIdentifier(token.getLlDataPos());
					} else {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					}
				} else {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}
			} else if (this.token.isIndirectObj()){
				//間接参照指定のとき戻り位置を保存する。
				returnPos = token.getLlNextPos();

				// Re-reads from the start of the reference with getToken and parses that first
				// word as the object number.
				this.lex.beginGetTokenSet(token.getLlHeadPos());
				this.lex.getToken(this.token);
				int objNum = Integer.parseInt(this.token.getSzWordAsString());
				id1 = new byte[FILE_ID_LENGTH];
				id2 = new byte[FILE_ID_LENGTH];

				try{
					parseFileIdentifiersPdfObj(getObjectOffset(objNum),id1,id2);
				}catch(RpdfSyntaxException e){
					fileIdentifiersPdfObjNum = objNum;
					throw e;
				}

				lex.beginGetTokenSet(returnPos);
			} else {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}

			// Both identifiers must decode to exactly FILE_ID_LENGTH bytes, otherwise the value is
			// treated as unparsable.
			if (id1.length != FILE_ID_LENGTH || id2.length != FILE_ID_LENGTH) {
				// File Identifierは16バイト固定のため
				throw new RpdfSyntaxException("File identifier length is illegal in trailer." );
			}

			RicohIdentifier ricohIdentifier = new RicohIdentifier(false);
			FileIdentifiersObj fileIdentifiersObj = new FileIdentifiersObj(id1, id2, ricohIdentifier.getIdentifierStr());
			pdfStructure.getFileTrailer().setFileIdentifiersObj(fileIdentifiersObj);
		}catch (RpdfSyntaxException e) {
			// 解析できなければ/IDの値を読み飛ばす
			lex.beginGetTokenSet(tempPos);
		}
	}

	/**
	 * Reads the identifier array inside an indirect object at xOffset and copies both ids into the
	 * caller's arrays. Nothing is copied unless both ids decode to FILE_ID_LENGTH bytes.
	 */
	private void parseFileIdentifiersPdfObj(long xOffset,byte[] id1, byte[] id2) throws RpdfSyntaxException, IOException {
		lex.beginGetTokenSet(xOffset);
		this.lex.getTokenSet(this.token);

		if (!this.token.isPdfObjectDecl()) {
			// PDFObjectじゃない
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		this.lex.beginGetTokenSet(xOffset);// オブジェクト番号を読む
		this.lex.getToken(this.token);
		Integer.parseInt(this.token.getSzWordAsString());
		this.lex.beginGetTokenSet(xOffset);
		this.lex.getTokenSet(this.token);

		this.lex.getTokenSet(this.token);
		if (!this.token.isMatch(CHR_ARRAY_OPEN_BLANK)) {
			// 配列形式じゃなければ
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		byte[] tempid1;
		byte[] tempid2;
		this.lex.getTokenSet(this.token);

		if (this.token.isMatch(CHR_ARRAY_HEXA_STR_OPEN)) {
			tempid1 = parseHexaDecimalFileIdentifiler(token.getLlDataPos());
			this.lex.getTokenSet(this.token);
			if (token.isMatch(CHR_ARRAY_HEXA_STR_OPEN)) {
				tempid2 = parseHexaDecimalFileIdentifiler(token.getLlDataPos());
			} else if (token.isMatch(CHR_ARRAY_LITERAL_STR_OPEN)) {
				tempid2 = parseLiteralFileIdentifier(token.getLlDataPos());
			} else {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		} else if (this.token.isMatch(CHR_ARRAY_LITERAL_STR_OPEN)) {
			tempid1 = parseLiteralFileIdentifier(token.getLlDataPos());
			this.lex.getTokenSet(this.token);
			if (token.isMatch(CHR_ARRAY_HEXA_STR_OPEN)) {
				tempid2 = parseHexaDecimalFileIdentifiler(token.getLlDataPos());
			} else if (token.isMatch(CHR_ARRAY_LITERAL_STR_OPEN)) {
				tempid2 = parseLiteralFileIdentifier(token.getLlDataPos());
			} else {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		} else {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		if (tempid1.length != FILE_ID_LENGTH || tempid2.length != FILE_ID_LENGTH) {
			// File Identifierは16バイト固定のため
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}else{
			System.arraycopy(tempid1, 0, id1, 0, tempid1.length);
			System.arraycopy(tempid2, 0, id2, 0, tempid2.length);
		}
	}

	/**
	 * Reads getLnDataLen bytes from raf starting at tokenStartPos and decodes them as hex digits.
	 * It depends on token still being the string token whose position was passed in.
	 */
	private byte[] parseHexaDecimalFileIdentifiler(long tokenStartPos) throws IOException {
		raf.seek(tokenStartPos);
		byte[] temp = new byte[(int)token.getLnDataLen()];
		raf.read(temp);
		return StringUtility.toValueArray(temp);
	}
	/**
	 * Same raw read for a literal string, with escape sequences removed by StringUtility.
	 */
	private byte[] parseLiteralFileIdentifier(long tokenStartPos) throws IOException	 {
		raf.seek(tokenStartPos);
		byte[] temp = new byte[(int)token.getLnDataLen()];
		raf.read(temp);
		return StringUtility.eraseEscapeSequence(temp);
	}

	/**
	 * .pdf内に存在するcross reference情報を拾い集める
	 * @param xrefOffset
	 * @return trailerキーワードの位置
	 * @throws IOException
	 * @throws RpdfUnsupportedException
	 * @throws RpdfSyntaxException
	 */
	private long parseCrossReference(long xrefOffset) throws IOException,
																	RpdfUnsupportedException, RpdfSyntaxException {
		// Expects the keyword xref at xrefOffset. If it is missing, it scans on for /Type /XRef to
		// report an unsupported cross-reference stream, and otherwise throws a syntax error. It
		// then reads subsection headers of the form first count, each followed by count entries,
		// until the trailer keyword.
		lex.beginGetTokenSet(xrefOffset);

		lex.getToken(this.token);

		if (this.token.isMatch(CHR_ARRAY_XREF)) {
		} else {
			while(lex.getToken(token)){
				if(token.isMatch(CHR_ARRAY_TYPE)){
					lex.getToken(token);
					if(token.isMatch(CHR_ARRAY_NAME_XREF)){
						throw new RpdfUnsupportedException("Not support CrossReference Streams.");
					}
				}
			}
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(xrefOffset));
		}

		for(;;){
		try {
			// subsectionの先頭を読む
				lex.getToken(this.token);
				if (this.token.isMatch(CHR_ARRAY_TRAILER)) {
					// Returns where the trailer keyword starts, which is the position both trailer
					// methods expect to begin at.
					return this.token.getLlHeadPos();// trailerに到達
				}

				// A subsection header such as 0 6 covers objects 0 through 5.
				final int a4FirstObj = Integer.parseInt((this.token.getSzWordAsString()));
				//オブジェクト番号は最低でも0以上

			if (a4FirstObj < 0) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}

				// Number of object
				lex.getToken(this.token);
				final int a4ObjNum = Integer.parseInt(this.token.getSzWordAsString());
				if (a4ObjNum < 0) {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				// エントリ数・オブジェクト番号はファイルサイズを超えない
				if (a4ObjNum > fileLength || a4FirstObj > fileLength - a4ObjNum) {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				// 必要に応じてXRef配列を拡張する
				changeXRefSize(a4FirstObj + a4ObjNum);

			// 各エントリを読む
			for (int j = 0; j < a4ObjNum; j++) {
				lex.getToken(this.token);
				// Entry offsets must be exactly ten digits and generations exactly five, as in
				// 0000000017 00000 n.
				final long newOffset = parse10Long(this.token.getSzWordAsString());
				if (newOffset < 0) {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				lex.getToken(this.token);
				final int a4Gen = parse5Int(this.token.getSzWordAsString());
				if (a4Gen < 0) {
						throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
				}

				// 使用中(n)または空き(f)
				lex.getToken(this.token);
				if (this.token.isMatch(CHR_ARRAY_XREF_INUSE) || this.token.isMatch(CHR_ARRAY_XREF_FREE)) {
				} else {
					throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
					// error
				}

				// 使用中のエントリのみオフセットを登録する
				if (this.token.isMatch(CHR_ARRAY_XREF_INUSE)) {
					// setObjectOffset keeps the first offset written, and the newest section is
					// read first, so the newest in-use entry for an object wins over entries
					// reached through /Prev.
					setObjectOffset(a4FirstObj + j, a4Gen, newOffset);
				}
			}

			} catch(NumberFormatException e) {
				throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
			}
		}
	}

	/**
	 * Only grows the array, copying old entries, and new slots start at 0 meaning unknown.
	 * Sections may arrive in any order, so the array ends at the largest first+count seen.
	 */
	private void changeXRefSize(int newsize) {

		if (this.xRef.length < newsize) {
			long[] newXRef = new long[newsize];
			System.arraycopy(this.xRef, 0, newXRef, 0, this.xRef.length);

			this.xRef = newXRef;

		}
	}

	/**
	 * After this, getObjectOffset and setObjectOffset throw IllegalStateException.
	 */
	private void releaseXRef() {
		this.xRef = null;
	}

	/**
	 * Adds headerPosition to every non-zero entry, turning header-relative offsets into file
	 * positions, while zero stays zero so it still means absent. With headerPosition 3, an entry
	 * of 17 becomes 20.
	 */
	private void modifyCrossReferences() {
		final int size = this.xRef.length;
		for (int i = 0; i < size; i++) {
			if (this.xRef[i] != 0) {
				this.xRef[i] += this.headerPosition;
			}
		}
	}

	/**
	 * Rejects negative arguments and writes only into an empty slot, so the first offset recorded
	 * for an object number wins. The slot must already exist through changeXRefSize.
	 */
	private void setObjectOffset(int a4ObjNum, int a4Gen, long newOffset) {
		if (a4ObjNum < 0) {
			throw new IllegalArgumentException("objId can't be negative.");
		}

		if (a4Gen < 0) {
			throw new IllegalArgumentException("generationId can't be negative.");
		}

		if (newOffset < 0) {
			throw new IllegalArgumentException("offset can't be negative.");
		}

		if (this.xRef == null) {
			throw new IllegalStateException("Illegal State :: field XRef is already cleared.");
		}

		if (this.xRef[a4ObjNum] == 0) {
			this.xRef[a4ObjNum] = newOffset;
		}
	}

	/**
	 * Returns 0 for numbers beyond the array as well as for free or unknown objects, so every
	 * caller treats 0 as no object.
	 */
	private long getObjectOffset(int objectID) {
		if (objectID < 0) {
			throw new IllegalArgumentException("objId can't be negative.");
		}

		if (this.xRef == null) {
			throw new IllegalStateException("Illegal State :: field XRef is already cleared.");
		}

		if (objectID >= this.xRef.length) {
			// Cross Referenceに登録されていないオブジェクト
			return 0;
		}

		return this.xRef[objectID];
	}

	/**
	 * Accepts exactly ten ASCII digits and accumulates the value left to right, so 0000012345
	 * gives 12345. Any other length or character is a syntax error at the current token, and ten
	 * digits always fit in a long.
	 */
	private long parse10Long(String str) throws RpdfSyntaxException {
		if (str == null) {
			throw new NullPointerException("str can't be null.");
		}

		final char[] ret = str.toCharArray();
		if (ret.length == 10) {
		} else {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		long ret2 = 0;
		for (int i = 0; i < 10; i++) {
		switch (ret[i]) {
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
			ret2 *= 10;
			// 0x30 is the code of the character 0, so subtracting it gives the digit's value.
			ret2 += ret[i] - 0x30;
			break;

		default:
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}
		}
		return ret2;
	}

	/**
	 * Same as parse10Long for the five-digit generation field; the largest value, 99999, fits in
	 * an int.
	 */
	private int parse5Int(String str) throws RpdfSyntaxException {
		if (str == null) {
			throw new NullPointerException("b can't be null.");
		}

		final char[] ret = str.toCharArray();
		if (ret.length == 5) {
		} else {
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}

		int ret2 = 0;
		for (int i = 0; i < 5; i++) {
		switch (ret[i]) {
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
			ret2 *= 10;
			ret2 += ret[i] - 0x30;
			break;

		default:
			throw new RpdfSyntaxException(makeSyntaxExceptionMessage(token.getLlHeadPos()));
		}
		}

		return ret2;
	}

	/**
	 * ﾌｧｲﾙを後方向から読んでｷｰﾜｰﾄﾞを探し、その先頭位置を返す。
	 * 見つからなければ-1を返す。
	 *
	 * @param ampStr
	 * @return
	 * @throws IOException
	 */
	private long revFindWord(String ampStr) throws IOException {
		// Reads backwards one char at a time with getRevChar. When a char equals the keyword's
		// last char, it seeks back len-1 from the pointer and reads len bytes to compare,
		// restoring the pointer on a mismatch. For startxref, which has 9 chars, it compares the
		// bytes starting 8 before the pointer. It returns -1 when the start of the file is
		// reached.
		if(ampStr == null){
			throw new NullPointerException("keyWord can't be null.");
		}

		final int len = ampStr.length();

		char[] amp = new char[len];

		byte[] abc = new byte[len];

		char a = ampStr.charAt(amp.length - 1); // 探すキーワードの最後のchar
		long endPointer;
		int i = 0;

		do {
			try {
				i = this.inFile.getRevChar();
			} catch (EOFException e) {
				return -1;
			}

			// キーワードの最後の文字がきた時
			if (i == a) {
				endPointer = this.inFile.getFilePointer();
				if(endPointer - (amp.length - 1) < 0){
					return -1;
				}

				// キーワードの先頭と思われる位置から1キーワード分読み、引き数キーワードと比較する
				this.inFile.seek(endPointer - (amp.length - 1));

				this.inFile.read(abc, 0, amp.length); // １キーワード分読み込む。

				if(new String(abc, 0, abc.length).equals(ampStr)){
					// 見つかったキーワードの先頭のポインタを返す。
					return endPointer - (amp.length - 1);
				}
				// 見つかっていない時は、Pointerを元に戻して、次のrevChar()に備える
				this.inFile.seek(endPointer);
			}

		} while (true);
	}

	/**
	 * PDFFileの解析起因の例外メッセージを作成する。
	 *
	 * @param offset
	 * @return
	 */
	private String makeSyntaxExceptionMessage(long offset) {
		// The offset part is added only for a non-negative offset, so callers can pass -1 to leave
		// the position out.
		StringBuffer message = new StringBuffer();
		message.append("Input pdf file : [");
		message.append(inFilePath);
		message.append("] is Not valid.");
		if(offset >= 0){
			message.append("This Exception happens while parsing at file offset : [");
			message.append(offset);
			message.append("]");

		}
		return message.toString();
	}
}
