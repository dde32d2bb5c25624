/*
 * Concatenates a series of iterators that a subclass supplies one at a time through createItr.
 * Each calcNextElement takes one chunk from the current iterator. When that iterator is exhausted,
 * it is deleted and createItr is asked for the next one, until one yields a chunk or createItr
 * returns null, which ends the sequence.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;

/**
 * 複数の任意イテレータから連続データを取得する<tt>BytesIterator</tt>です。
 * 
 * 
 */
public abstract class SequentialBytesIterator extends AbstractBytesIterator {

	/**
	 * 現在参照している繰り返し子。<br>
	 * 
	 * <code>null</code>の場合は、次の要素を計算時に、createItrアブストラクトメソッドにより<br>
	 * 繰り返し子を生成する。
	 */
	private BytesIterator targetItr;

	/**
	 * 破棄状態
	 */
	private boolean isDeleted = false;

	/**
	 * コンストラクタ
	 * 
	 */
	public SequentialBytesIterator() {
	}

	/**
	 * 繰り返し子を生成します。現在の繰り返し子がない場合に実行されます。<br>
	 * 繰り返し子が存在しない場合、<code>null</code>を返却することで終端を表します。<br>
	 * <code>null</code>を返却した場合、次回呼び出し時は実装クラスに存在するチェックがないものとみなします。
	 * 
	 * @return 生成した繰り返し子。終端の場合は<code>null</code>
	 * @throws RpdfInnerException
	 */
	protected abstract BytesIterator createItr() throws IOException,
			RpdfInnerException;

	/**
	 * 次の要素を計算
	 * 
	 */
	protected void calcNextElement() throws RuntimeException, RpdfException,
			ImageProcessingException, IOException {
		// Once finilizeItr has run, any further computation throws instead of reusing state.
		if (isDeleted) {
			throw new IllegalStateException("This iterator is already deleted.");
		}

		while (true) {
			if (targetItr == null) {
				targetItr = createItr();
				// 生成できなければend
				if (targetItr == null) {
					return;
				}
			}

			// Only one chunk is taken per call, and the loop ends as soon as it is set.
			if (targetItr.hasNext() == true) {
				super.setBytesBuf(targetItr.nextBytes(), targetItr
						.getValidLength());
				break;
			} else {
				// イテレータ終端のポジションの場合、初めから回る
				targetItr.deleteIterator();
				// Clearing the reference makes the next pass of the loop call createItr.
				targetItr = null;
			}
		}
	}

	/**
	 * 後始末処理
	 */
	protected void finilizeItr() throws RuntimeException, RpdfException,
			IOException {
		targetItr = null;
		isDeleted = true;
	}
}
