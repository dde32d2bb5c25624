package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

/**
 * {@link LazyAction}に基づいたバイト列を返すための{@link BytesIterator}クラスです。<br>
 * 指定されたインスタンスで{@link LazyAction}を表わします。
 * 
 * 
 */
public final class LazyActionNullBytesItr extends AbstractBytesIterator {

	// LazyAction
	private LazyAction action;

	public LazyActionNullBytesItr() {
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param action{@link LazyAction}
	 *            します。
	 */
	public LazyActionNullBytesItr(LazyAction action) {
		this.action = action;
	}

	/**
	 * イテレータ生成時の処理
	 * 
	 */
	protected void initItr() throws IOException {
		// The action runs only for its side effects; the iterator it returns is discarded, so this
		// iterator never yields bytes.
		action.doAction();
		action = null;
	}

	/**
	 * 次の要素を計算
	 */
	protected void calcNextElement() {
	}

}
