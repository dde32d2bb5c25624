package jp.co.velralio.dsdk.document.pdf.util;

/**
 * PDFオブジェクトのバイト列を返すためのBytesIteratorクラスです。
 * 
 */
public class PdfObjectBytesItr extends AbstractBytesIterator {

	/**
	 * protectedの為、使用禁止
	 */
	protected void calcNextElement() {
	}
}
