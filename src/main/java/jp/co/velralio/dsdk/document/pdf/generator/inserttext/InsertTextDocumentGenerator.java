/*
 * Inserts text into the pages under the page tree's root node. The constructor passes the text
 * model and PDF structure to InsertTextGeneratorCore, and getBytesIterator collects the root's
 * leaf pages and gives them to the core's createOutputItr.
 */
package jp.co.velralio.dsdk.document.pdf.generator.inserttext;

import jp.co.velralio.dsdk.document.pdf.PdInsertText;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * 文書全体のページに対し文字列挿入を行う。
 */
public class InsertTextDocumentGenerator extends InsertTextGeneratorCore {

	/**
	 * コンストラクタ
	 *
	 * @param text 挿入文字列管理モデル
	 * @param pdfStructure ＰＤＦファイル格納モデル
	 */
	public InsertTextDocumentGenerator(PdInsertText text, PdfStructure pdfStructure) {
		// The text model and structure go straight to the core; the target pages are chosen later,
		// when getBytesIterator runs.
		super(text, pdfStructure);
	}

	/**
	 * BytesIteratorを生成して返す。<br>
	 * ページツリーのルートノード配下の全ページが対象となる。
	 * @return BytesIterator
	 * @throws RpdfException
	 */
	public BytesIterator getBytesIterator() throws RpdfException {
		// Reaches the page tree root through the file body and catalog, and its leaf array becomes
		// the page set that the core's createOutputItr works on.
		return super.createOutputItr(getPdfStructure().getFileBody().getCatalog().getRootNode().getLeaf());
	}

}
