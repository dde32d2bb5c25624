/*
 * Builds a new PDF/A document model, optionally with properties and a media size, by calling
 * PdfStructureCreator.createPdfStructureFromImage with true and passing the result to the
 * inherited initParam. Unlike PdDocument, it has no constructor that reads an existing file. Its
 * only further operation appends image pages after the limitation-level check, recording each
 * successful addition in the inherited addPageLog.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * <p>
 * PDF/Aファイルを扱うためのクラスです。
 * <p>
 * セキュリティ設定など、文書単位での機能はこのクラスが持ちます。
 * 
 */
public class PdDocumentA extends PdDocumentBase {

    /**
	 * PDF/A-1b を新規に作成します。
	 */
    public PdDocumentA() {

        super();
        PdfStructureCreator creator = new PdfStructureCreator();
        // The true argument is what separates these structures from the ones PdDocument builds,
        // which pass false, and null means no document properties are given.
        PdfStructure structure = creator.createPdfStructureFromImage(null, true);
        initParam(creator, structure, null);

    }
    
    /**
	 * PDF/A-1b を、ドキュメントの付加情報を指定して作成します。
	 * <p>
	 * 引数にはnullを指定することができません。
	 * </p>
	 * 
	 * @param properties
	 *            PDFのドキュメントの付加情報
	 */
    public PdDocumentA(PdProperties properties) {
		super();
		if (properties == null) {
			throw new NullPointerException("properties can't be null.");
		}

		PdfStructureCreator creator = new PdfStructureCreator();

		// Properties are checked for null first, so createPdfStructureFromImage is only ever
		// called from here with a real value.
		PdfStructure structure = creator.createPdfStructureFromImage(properties, true);
		initParam(creator, structure, null);

	}

	/**
	 * PDF/A-1b を、用紙の大きさを指定して作成します。
	 * 
     * @param mediaSize
     *            PDF/A-1bの用紙の大きさ
     */
	public PdDocumentA(PdMediaSize mediaSize) {
        super();
        if (mediaSize == null) {
        	throw new NullPointerException("mediaSize can't be null.");
        }

        PdfStructureCreator creator = new PdfStructureCreator();
        PdfStructure structure = creator.createPdfStructureFromImage(null, true);
        // The media size goes only to initParam; the structure is created exactly as in the
        // no-argument constructor.
        initParam(creator, structure, mediaSize);

    }

	/**
	 * PDF/A-1b を、用紙の大きさとドキュメントの付加情報を指定して作成します。
	 * 
	 * @param mediaSize
	 *            PDF/A-1bの用紙の大きさ
	 * @param properties
	 *            PDFのドキュメントの付加情報
	 */
	public PdDocumentA(PdMediaSize mediaSize, PdProperties properties) {

		super();

        if (mediaSize == null) {
        	throw new NullPointerException("mediaSize can't be null.");
        }

		if (properties == null) {
			throw new NullPointerException("properties can't be null.");
		}

		PdfStructureCreator creator = new PdfStructureCreator();
		PdfStructure structure = creator.createPdfStructureFromImage(properties, true);
		// Both arguments are checked before any creator is made, so a null in either one throws
		// before any structure is built.
		this.initParam(creator, structure, mediaSize);

	}

	/**
	 * PDF/A-1bへの画像のページの追加を行います。
	 * <p>
	 * ページの追加位置は、追加処理の順です。
	 * 即ち、PDF/Aドキュメントの最終ページに追加されます。
	 * </p>
	 * 
	 * @param image
	 *            追加するページ
	 * @throws IOException
	 *             PDF ファイルの読み込み・書き込みに失敗したとき
	 * @throws RpdfException
	 *             既知ASを想定している例外が起きたとき
	 * @throws ImageProcessingException
	 *             画像処理に関するエラーが発生した場合
	 */
    public void addImagePage(PdImagePage image)
    		throws IOException,
    		RpdfException,
    		ImageProcessingException {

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

	    // The log entry is built before addImagePageImpl runs and appended only after it returns,
	    // so a failed addition records nothing.
	    AddPageLog log = new AddPageLog(image);

	    addImagePageImpl(image);
	    addPageLog.add(log);

	}
   
}
