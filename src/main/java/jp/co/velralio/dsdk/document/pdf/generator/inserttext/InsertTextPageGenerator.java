/*
 * Inserts text into one given page. The page supplies its own PDF structure to
 * InsertTextGeneratorCore, and getBytesIterator passes that page alone to the core's
 * createOutputItr, the same path the whole-document generator uses.
 */
package jp.co.velralio.dsdk.document.pdf.generator.inserttext;

import jp.co.velralio.dsdk.document.pdf.PdInsertText;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * 指定された（文字列挿入対象の）ページオブジェクトに対し文字列挿入を行う。
 */
public class InsertTextPageGenerator extends InsertTextGeneratorCore {

	private PageObject targetPage;

	/**
	 * コンストラクタ
	 *
	 * @param text 挿入文字列管理モデル
	 * @param pageObj 文字列挿入対象のページオブジェクト
	 */
	public InsertTextPageGenerator(PdInsertText text, PageObject pageObj) {
		// The structure is taken from the page itself, so page and generator work on the same
		// structure; a null page fails here with NullPointerException.
		super(text, pageObj.getPdfStr());
		// Kept so that getBytesIterator can build the page set when output is requested.
		this.targetPage = pageObj;
	}

	/**
	 * BytesIteratorを生成して返す。<br>
	 * @return BytesIterator
	 * @throws RpdfException
	 */
	public BytesIterator getBytesIterator() throws RpdfException {
		// createOutputItr takes an array of pages, so the single target is wrapped in a
		// one-element array.
		PageObject[] targetPageArray = { targetPage };
		return super.createOutputItr(targetPageArray);
	}

}
