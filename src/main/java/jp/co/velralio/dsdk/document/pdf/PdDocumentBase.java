/*
 * Collects the pages and insertion orders of a PDF being built and turns them into a byte stream.
 * Image pages are linked into the root page tree of the current PdfStructure and mirrored by
 * PdPage entries in pageList. getPDFBytesIterator rebuilds the structure if an earlier output
 * released it, then feeds a PdfOutputManager with generators from the pages, the orders, the
 * special order list and the security setting. Afterwards it releases the structure again, so each
 * output starts from a freshly created one. initParam has to run first because it creates the
 * lists that every other method uses.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageTreeNode;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * PdfDocumentの元クラスです。
 * 
 */
public class PdDocumentBase {

	// PagOrderList
	List pageList;

	// OrderList
	List orderList;

	// SpecialOrderList
	private List specialOrderList;

	// AddPageImageHistoryList
	List addPageLog;

	/// <summary>
	/// PDFを生成するクラス
	/// </summary>
	private PdfStructureCreator creator;

	/// <summary>
	/// PDFファイル構造を表すクラス
	/// </summary>
	PdfStructure pdfStructure;

	///<summary>
	/// 用紙サイズ
	/// 未指定の場合はnull
	/// </summary>
	private PdMediaSize documentMediaSize = null;

	// 時文が指定されているか。
	boolean isJimonOrderSetted = false;

	// JimonOrder	
	Order pdJimon = null;

	/// <summary>
	/// セキュリティクラス
	/// </summary>
	PdSecurity security;

	/// <summary>
	/// データ確定直前のページリストを保持する
	/// </summary>
	List oldPageList = new ArrayList();

	/**
	 * Set by the first call to getPDFBytesIterator and never cleared here; at limitation level 1
	 * it makes every later output call throw.
	 */
	private boolean outputFlag = false;

	/**
	 * <p>
	 * 内部データを初期化します。
	 * </p>
	 * 
	 * @param creator
	 *                PDFファイル構造を生成するクラスです
	 * @param pdfStructure
	 *                PDFファイル構造です
	 * @param documentMediaSize
	 *                ドキュメントの用紙サイズです。未指定の場合はnullです
	 */
	void initParam(PdfStructureCreator creator, PdfStructure pdfStructure,
			PdMediaSize documentMediaSize) {
		this.creator = creator;
		this.pdfStructure = pdfStructure;
		this.documentMediaSize = documentMediaSize;
		// Creating new lists means a repeated call drops every page, order and log entry
		// registered before it.
		this.orderList = new ArrayList();
		this.specialOrderList = new ArrayList();
		this.addPageLog = new ArrayList();
		this.pageList = new ArrayList();
	}

	/**
	 * Needs a live pdfStructure, because the page object is created from it and added under its
	 * root node; a null page throws before the structure is touched.
	 */
	void addImagePageImpl(PdImagePage page) throws ImageProcessingException, IOException {
		if (page == null) {
			throw new NullPointerException("page can't be null.");
		}

		// Imageデータの登録
		PageTreeNode rootPageTree = this.pdfStructure.getFileBody()
				.getCatalog().getRootNode();
		PageObject pageObject = page.createPageObject(this.pdfStructure);
		rootPageTree.addKids(pageObject);

		// 用紙サイズ未指定のページにはドキュメントの用紙サイズを設定する
		if ((page.getMediaSize() == null) && (this.documentMediaSize != null)) {
			page.setMediaSize(this.documentMediaSize);
		}

		// ページリストに追加
		PdPage pdfPage = new PdPage(this);
		pdfPage.setPageObject(pageObject);
		pageList.add(pdfPage);

		rootPageTree.modified();
		pageObject.modified();
	}

	/**
	 * Same steps as addImagePageImpl, but it reuses a PdPage already in pageList, so the list
	 * keeps its length and order while only its page object is replaced.
	 */
	private void addImagePageImplFromPageLog(PdImagePage page, PdPage pdfPage)
			throws ImageProcessingException, IOException {
		if (page == null) {
			throw new NullPointerException("page can't be null.");
		}

		// Imageデータの登録
		PageTreeNode rootPageTree = this.pdfStructure.getFileBody()
				.getCatalog().getRootNode();
		PageObject pageObject = page.createPageObject(this.pdfStructure);
		rootPageTree.addKids(pageObject);

		// 用紙サイズ未指定のページにはドキュメントの用紙サイズを設定する
		if ((page.getMediaSize() == null) && (this.documentMediaSize != null)) {
			page.setMediaSize(this.documentMediaSize);
		}

		// ページはページリストに追加済みなので、ここでは追加しない。
		pdfPage.setPageObject(pageObject);

		rootPageTree.modified();
		pageObject.modified();
	}

	/**
	 * <p>
	 * PDFファイル構造が解放されている場合は再生成し、各ページに対応付けます。
	 * </p>
	 * 
	 * @throws RpdfException
	 *                 PDFライブラリで異常が発生した場合
	 * @throws ImageProcessingException
	 * @throws IOException
	 */
	void refreshPdfStructureIfNessesary() throws RpdfException,
			ImageProcessingException, IOException {
		// Only a released structure is rebuilt; when the field is non-null the method returns at
		// once and leaves every page mapping as it is.
		if (pdfStructure == null) {
			pdfStructure = creator.createPdfStructure();
		} else {
			return;
		}

		PageObject[] preparedArray = pdfStructure.getFileBody().getCatalog()
				.getRootNode().getLeaf();

		// PdfStructureを作成し、そのキーを使ってpageListの情報を完成させる。
		int size = pageList.size();

		// PdfStructureのPageObjectを、this.pageListのPageObjectとして登録する。
		for (int index = 0; (index < preparedArray.length && index < size); index++) {
			PageObject pageObject = preparedArray[index];
			PdPage pdfPage = (PdPage)pageList.get(index);
			pdfPage.setPageObject(pageObject);
		}

		// PdfStructureを作成していない、このPdfDocumentに予め登録されたPageがある場合、
		// ↑で登録したPdfStructureのPageの数に1対1に、this.pageListの登録を行う。
		int i = preparedArray.length;
		for (Iterator it = this.addPageLog.iterator(); it.hasNext()
				&& (i < size); i++) {
			// 作成したpdfStructureを使ってPageObjectを作り、
			// このpageList 上のPdPageにsetPageObjectする。
			AddPageLog log = (AddPageLog)it.next();
			PdImagePage memento = log.getPage();
			PdPage pdfPage = (PdPage)pageList.get(i);
			addImagePageImplFromPageLog(memento, pdfPage);
		}
	}

	/**
	 * <p>
	 * 内部PDFファイル構造を解放します。
	 * </p>
	 */
	private void releasePdfStructure() {
		// Clearing the field is what makes the next output call creator.createPdfStructure again.
		this.pdfStructure = null;
		for (Iterator it = this.pageList.iterator(); it.hasNext();) {
			PdPage page = (PdPage)it.next();
			page.releasePage();
		}
	}

	/**
	 * <p>
	 * 出力フラグを取得します。
	 * </p>
	 * 
	 * @return 既に出力済みの場合はtrueを返します
	 */
	boolean getOutputFlag() {
		return outputFlag;
	}

	/**
	 * <p>
	 * ドキュメントのBytesIteratorオブジェクトを生成します。
	 * </p>
	 * 
	 * @throws IOException
	 *                 I/Oエラーが起こった場合
	 * @throws RpdfException
	 *                 ページが含まれていない場合など、PDFの生成に失敗した場合
	 * @throws ImageProcessingException
	 */
	BytesIterator getPDFBytesIterator() throws IOException, RpdfException,
			ImageProcessingException {
		// The limit is checked before the flag is set, so the first call always gets through and
		// only later calls are refused.
		if (PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1
				&& outputFlag) {
			throw new IllegalStateException(
					"Access is not permitted. Current limitation level is "
							+ PdFunctionMode.getLimitationString());
		}
		// The flag is set before the refresh and the empty-page check, so a call that then fails
		// still counts as an output.
		outputFlag = true;

		refreshPdfStructureIfNessesary();

		if (this.pageList.isEmpty()) {
			throw new RpdfSyntaxException(
					"a PDF file which contains no page is not accepted.");
		}

		PdfOutputManager manager = new PdfOutputManager(pdfStructure);

		// PDPageをGeneratorに加える
		for (Iterator it = pageList.iterator(); it.hasNext();) {
			PdPage page = (PdPage)it.next();
			manager.addGenerator(page.getGenerators());
		}

		// Orderを加える
		for (Iterator it = orderList.iterator(); it.hasNext();) {
			Order order = (Order)it.next();
			manager.addGenerator(order.getObjectGenerator(pdfStructure));
		}

		// SpecialOrderを準備する
		addStockOrder();

		// SpecialOrderを加える
		for (Iterator it = specialOrderList.iterator(); it.hasNext();) {
			Order order = (Order)it.next();
			manager.addGenerator(order.getObjectGenerator(pdfStructure));
		}

		/* 暗号化処理 */
		if (security != null) {
			// 暗号化処理の準備。
			Encryptor enc = security.getEncryptor(pdfStructure);
			// The encryptor is stored on the structure before the security generator is added, so
			// it is in place before the manager starts producing bytes.
			pdfStructure.setEncryptor(enc);

			// Securityクラスごとの暗号化処理を加える
			manager.addGenerator(security.getObjectGenerator(pdfStructure));
		}
		// 内部に持っているPDFファイル構造とページのPageObjectを解放する。
		releasePdfStructure();

		return manager.getBytesIterator();
	}

	/**
	 * <p>
	 * PDFファイルへのオーダー追加処理です。
	 * </p>
	 */
	private void addStockOrder() {
		// Only the jimon order ends up in the list, and only when isJimonOrderSetted is true.
		specialOrderList.clear();
		if (isJimonOrderSetted) {
			specialOrderList.add(pdJimon);
		}
	}

	/**
	 * <p>
	 * XMLファイルへの出力です。
	 * </p>
	 * 
	 * @param out 出力先のストリームです
	 */
	void toXml(OutputStream out) {
		// Reads the field directly and does not run the refresh that output performs.
		this.pdfStructure.toXml(out);
	}

}
