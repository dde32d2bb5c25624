package jp.co.velralio.dsdk.document.pdf.util;

/**
 * バイト列を返さないための<tt>BytesIterator</tt>クラスです。<br>
 * 
 * 
 */
public class NullBytesItr extends AbstractBytesIterator {

	/**
	 *　protectedの為、使用禁止
	 */
	protected void calcNextElement() {
	}

}
