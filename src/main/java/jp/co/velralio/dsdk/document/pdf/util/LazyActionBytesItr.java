/*
 * Wraps a LazyAction so that its bytes are produced only when initItr runs it. After that, each
 * calcNextElement copies one chunk and its valid length from the produced iterator, and
 * finalizeIterator deletes that iterator.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * {@link LazyAction}に基づいたバイト列を返すための{@link BytesIterator}クラスです。<br>
 * 指定されたインスタンスで{@link LazyAction}を表わします。
 * 
 * 
 */
public class LazyActionBytesItr extends AbstractBytesIterator {

	// LazyAction
	private LazyAction action;

	private BytesIterator data;

	public LazyActionBytesItr() {
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param action{@link LazyAction}
	 *            します。
	 */
	public LazyActionBytesItr(LazyAction action) {
		this.action = action;
	}

	/**
	 * イテレータ生成時の処理
	 * 
	 */
	protected void initItr() throws IOException {
		data = action.doAction();
		// The action is dropped after its single run so it can be collected.
		action = null;
	}

	public void finalizeIterator() throws RuntimeException, RpdfException,
			IOException {
		data.deleteIterator();
	}

	/**
	 * 次の要素を計算
	 */
	protected void calcNextElement() throws RuntimeException, RpdfException,
			ImageProcessingException, IOException {
		if (!data.hasNext()) {
			return;
		}
		super.setBytesBuf(data.nextBytes(), data.getValidLength());
	}

}
