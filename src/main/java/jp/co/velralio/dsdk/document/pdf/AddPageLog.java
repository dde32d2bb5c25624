package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>
 * ページ追加時にログを残すためのクラス。
 * このクラスは、PdDocument/PdDocumentA クラスの addImagePage() メソッドで
 * ページが追加された場合に、そのページと追加するページ番号を保持しておくものです。
 * 
 */
class AddPageLog {

    /**
     * Kept by reference, so later changes to the page object are seen when the log is read.
     */
    private final PdImagePage page;						// 追加ページオブジェクト
    private final int targetPageNum;					// 追加するページ番号

	/**
	 * ページ追加時のログ用に使用されるクラス生成のコンストラクタです。
	 * <p>
	 * 追加ページ、追加ページ番号（ページの最後に追加する場合は、-1）
	 * を保持するためのコンストラクタです。
	 * AddPageLog(page, -1) と同じです。
	 * 
	 * @param pdPage	追加するページ
	 */
	public AddPageLog(PdImagePage pdPage) {
		// -1 means append after the last page instead of inserting at a position.
		this(pdPage, -1);
	}

	/**
	 * ページ追加時のログ用に使用されるクラス生成のコンストラクタです。
	 * <p>
	 * 追加ページ、追加ページ番号（ページの最後に追加する場合は、-1）
	 * を保持するためのコンストラクタです。
	 * 
	 * @param pdPage			追加するページ
	 * @param targetPageNum		追加するページ番号（ページの最後に追加する場合は、-1）
	 */
	public AddPageLog(PdImagePage pdPage, int targetPageNum) {
		super();
		this.page = pdPage;
		this.targetPageNum = targetPageNum;
	}
	
	/**
	 * PDFページオブジェクトを返します。
	 * 
	 * @return PDFページオブジェクト
	 */
	PdImagePage getPage() {
		return page;
	}

	/**
	 * 追加するページ番号を返します。
	 * 
	 * @return 追加するページ番号
	 */
	int getTargetPageNum() {
		return targetPageNum;
	}
	
}
