/*
 * Builds a PDF document model either by parsing an existing file into a PdfStructure and wrapping
 * each of its pages in a PdPage, or by asking PdfStructureCreator for a new non-PDF/A structure,
 * optionally with properties and a media size. Every constructor ends by handing the creator, the
 * structure and the size, or null, to the inherited initParam. After that, callers add image
 * pages, queue text and image insertions and set the jimon option and security, all through
 * inherited fields such as pageList, orderList and addPageLog. Most mutators first check the
 * global limitation level from PdFunctionMode, but setSecurity does not.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * PDFファイルを扱うためのクラスです。
 * <p>
 * セキュリティ設定など、文書単位での機能はこのクラスが持ちます。
 * </p>
 * 
 */
public class PdDocument extends PdDocumentBase {

	/**
	 * <p>
	 * 既存の PDF ファイルの読み込みを行います。
	 * <p>
	 * 
	 * @param pdfFileName
	 *            既存 PDF ファイルのファイル名
	 * @throws IOException
	 *             PDF ファイルの読み込みに失敗したとき。
	 * @throws RpdfException
	 *             RpdfExceptionという例外の場合、RPDF SDK 内部で既知ASを想定している例外が起きたとき。
	 */
	public PdDocument(String pdfFileName) throws IOException, RpdfException {

		// Null is rejected before any File is built, so the caller gets a NullPointerException
		// rather than a failure from the File constructor.
		if (pdfFileName == null) {
			throw new NullPointerException("pdfFileName can't be null.");
		}

		File file = new File(pdfFileName);

		// A missing path or a directory is reported as FileNotFoundException here, before
		// PdfStructureCreator tries to parse it.
		if (file.exists() == false || file.isDirectory()) {
			throw new FileNotFoundException(pdfFileName + " can't open.");
		}

		PdfStructureCreator creator = new PdfStructureCreator(pdfFileName);
		PdfStructure structure = creator.createPdfStructure();
		initParam(creator, structure, null);

		// Pages come from the leaf array of the catalog's root node, so a file whose array is
		// empty yields a document with no pages added by this loop.
		PageObject[] pageObjectList = structure.getFileBody().getCatalog().getRootNode().getLeaf();

		for (int i = 0; i < pageObjectList.length; i++) {
			PageObject page = pageObjectList[i];
			// Each PdPage is bound to this document and appended in leaf-array order, after
			// initParam has already run on the structure.
			PdPage pdPage = new PdPage(this);
			pdPage.setPageObject(page);
			pageList.add(pdPage);
		}

	}

    /**
	 * <p>
	 * PDF を新規に作成します。
	 * </p>
	 */
    public PdDocument() {

        super();
        PdfStructureCreator creator = new PdfStructureCreator();
        // Passing false selects a plain PDF structure, while PdDocumentA passes true, and null
        // means no document properties are given.
        PdfStructure structure = creator.createPdfStructureFromImage(null, false);
        initParam(creator, structure, null);

    }

	/**
	 * ドキュメントの付加情報を指定してドキュメントを作成します。
	 * <p>
	 * 引数にはnullを指定することができません。
	 * </p>
	 * @param properties
	 *            ドキュメントの付加情報
	 */
    public PdDocument(PdProperties properties) {
		super();
		if (properties == null) {
			throw new NullPointerException("properties can't be null.");
		}

		PdfStructureCreator creator = new PdfStructureCreator();

		PdfStructure structure = creator.createPdfStructureFromImage(properties, false);
		initParam(creator, structure, null);
	}

	/**
	 * <p>
	 * 用紙の大きさを指定してPDFを作成します。
	 * </p>
	 * @param mediaSize
	 *            PDの用紙の大きさ
	 */
	public PdDocument(PdMediaSize mediaSize) {
        super();
        if (mediaSize == null) {
        	throw new NullPointerException("mediaSize can't be null.");
        }

        PdfStructureCreator creator = new PdfStructureCreator();
        PdfStructure structure = creator.createPdfStructureFromImage(null, false);
        // The media size reaches only initParam; the structure itself is created exactly as in the
        // no-argument constructor.
        initParam(creator, structure, mediaSize);

    }

	/**
	 * <p>
	 * 用紙の大きさとドキュメントの付加情報を指定してドキュメントを作成します。
	 * </p>
	 * @param mediaSize
	 *            PDの用紙の大きさ
	 * @param properties
	 *            ドキュメントの付加情報
	 */
	public PdDocument(PdMediaSize mediaSize, PdProperties properties) {
		super();
        if (mediaSize == null) {
        	throw new NullPointerException("mediaSize can't be null.");
        }
		if (properties == null) {
			throw new NullPointerException("properties can't be null.");
		}

        PdfStructureCreator creator = new PdfStructureCreator();
		PdfStructure structure = creator.createPdfStructureFromImage(properties, false);
		this.initParam(creator, structure, mediaSize);

	}

	/**
	 * PDのページリストをPdPageの配列として取得します。
	 * 
	 * @return PDのページリスト
	 * @throws IOException
	 *             PDFの読み込みに関するエラーが発生した場合
	 * @throws RpdfException
	 *             RpdfExceptionという例外の場合、RPDF SDK 内部で既知ASを想定している例外が起きたとき。
	 * @throws ImageProcessingException
	 *             画像処理に関するエラーが発生した場合
	 */
    public PdPage[] getPdfPageList()
    		throws IOException,
    		RpdfException,
    		ImageProcessingException {

		// リミテーションレベル1で出力フラグが立っている場合はエラーとする
		if(PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
			// 出力フラグが立っている場合
			if(this.getOutputFlag() == true){
				// リミテーションエラー例外をスローする
				throw new IllegalStateException("Access is not permitted. Current limitation level is "
						+ PdFunctionMode.getLimitationString());
			}
		}
    	// The limitation check passes through at every level other than level 1, and at level 1 it
    	// fails only when the output flag is set.
    	refreshPdfStructureIfNessesary();

		return (PdPage[])pageList.toArray(new PdPage[0]);
    }

    /**
	 * PDへの画像の新規ページの追加を行います。
	 * <p>
	 * ページの追加位置は、追加処理の順です。
	 * </p>
	 * 
	 * @param image
	 *            追加するページ（配列要素、PdImagePage型）
	 * @throws IOException
	 *             PDF ファイルの読み込み・書き込みに失敗したとき
	 * @throws RpdfException
	 *             RpdfExceptionという例外の場合、RPDF SDK 内部で既知ASを想定している例外が起きたとき。
	 * @throws ImageProcessingException
	 *             画像処理に関するエラーが発生した場合
	 */
    public void addImagePage(PdImagePage image)
    		throws IOException,
    		RpdfException,
    		ImageProcessingException {

    	// The null check runs before the limitation check, so a null image raises
    	// NullPointerException even at limitation level 1.
    	if (image == null) {
    		throw new NullPointerException("page can't be null.");
    	}

		// リミテーションレベル1で出力フラグが立っている場合はエラーとする
		if(PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
			// 出力フラグが立っている場合
			if(this.getOutputFlag() == true){
				// リミテーションエラー例外をスローする
				throw new IllegalStateException("Access is not permitted. Current limitation level is "
						+ PdFunctionMode.getLimitationString());
			}
		}

    	refreshPdfStructureIfNessesary();

    	// The log entry is created before the page is added but appended only after
    	// addImagePageImpl returns, so a page whose addition throws leaves no entry in addPageLog.
    	AddPageLog log = new AddPageLog(image);

		addImagePageImpl(image);
		addPageLog.add(log);
    }

	/**
	 * ジモンモード設定処理を行います。
	 * <p>
	 * jimonにnullが設定された場合、NullPointerExceptionを発生させます。
	 * </p>
	 * 
	 * @param jimon ジモンモード指定
	 */
	public void setJimon(PdJimonOption jimon) {

		// Unlike the page methods, level 1 rejects this call whatever the output flag is, but only
		// after a non-null option has been confirmed.
		if(jimon == null){
			throw new NullPointerException("jimon can't be null.");
		}

		// リミテーションレベル1ではこのメソッドは使用できない
		if(PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
			// リミテーションエラー例外をスローする
			throw new IllegalStateException("This method is not supported in this limitation level : " + PdFunctionMode.getLimitationString());
		}

		// The flag is set together with the option, so code that reads isJimonOrderSetted can rely
		// on pdJimon holding a non-null value.
		isJimonOrderSetted = true;
		pdJimon= jimon;
	}

	/**
	 * PDF のテキスト追加を行います。
	 * 
	 * @param inText
	 *            挿入する文字列および文字列に付随する情報
	 */
	public void addInsertText(PdInsertText inText){

		if(inText == null)
			throw new NullPointerException("inText can't be null.");

		// リミテーションレベル1ではこのメソッドは使用できない
		if(PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
			// リミテーションエラー例外をスローする
			throw new IllegalStateException("This method is not supported in this limitation level : " + PdFunctionMode.getLimitationString());
		}

		// Text is only queued here; it shares orderList with inserted images, so the relative
		// order of text and image insertions is kept in one list.
		this.orderList.add(inText);

	}

	/**
	 * PDF に画像を挿入します。
	 * @param inImage
	 *            挿入する画像および画像の挿入位置情報
	 */
	public void addInsertImage(PdInsertImage inImage){

		if(inImage == null)
			throw new NullPointerException("inImage can't be null.");

		// リミテーションレベル1ではこのメソッドは使用できない
		if(PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
			// リミテーションエラー例外をスローする
			throw new IllegalStateException("This method is not supported in this limitation level : " + PdFunctionMode.getLimitationString());
		}

		// Images are queued into the same orderList as text, and nothing in the document structure
		// is changed by this call.
		this.orderList.add(inImage);

	}

    /**
     * セキュリティ設定を行います。
     * 
     * @param security
     *            セキュリティ情報
     */
    public void setSecurity(PdSecurity security) {

    	if (security == null) {
    		throw new NullPointerException("security can't be null.");
    	}
    	
		// Security has no limitation-level check, and a later call replaces the value set by an
		// earlier one.
		this.security = security;
		return;
    }
    
}
