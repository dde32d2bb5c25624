/*
 * Forwards every call to the wrapped iterator. Each time nextBytes hands out a chunk, it also adds
 * that chunk's valid length to the given OffsetCounter, so the counter tracks how many bytes have
 * passed through.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;

/**
 * オフセットのカウントアップ処理を含むBytesItrオブジェクトを表します。<br>
 * 
 * 具象クラスです。被委譲オブジェクトは構築時に手渡されます。
 * 
 */
public class OffsetCountBytesItr implements BytesIterator {
	private BytesIterator bytesIterator;

	private OffsetCounter counter;

	public OffsetCountBytesItr(BytesIterator itr, OffsetCounter counter) {
		bytesIterator = itr;
		this.counter = counter;
	}

	/**
	 * ミュータブルなBytesIterator状態を破棄します。
	 */
	public void deleteIterator() throws RuntimeException, RpdfException,
			IOException {
		bytesIterator.deleteIterator();
	}

	/**
	 * バイト列を参照し次の要素が存在するか調べます。
	 * 
	 * @return 次の要素がある場合は<code>true</code>をない場合は<code>false</code>を返します。
	 */
	public boolean hasNext() throws RuntimeException, RpdfException,
			ImageProcessingException, IOException {
		return bytesIterator.hasNext();
	}

	/**
	 * バイト列を返します。
	 * 
	 * @return バイト列
	 */
	public byte[] nextBytes() throws RuntimeException, RpdfException,
			ImageProcessingException, IOException {
		// The length is read after nextBytes because it describes the chunk just returned; two
		// chunks of 1024 and 300 valid bytes raise the counter by 1324.
		byte[] ret = bytesIterator.nextBytes();
		counter.increment(bytesIterator.getValidLength());
		return ret;
	}

	/**
	 * バイト列サイズを設定します。
	 */
	public void setBytesSize(int bytesSize) throws IOException {
		bytesIterator.setBytesSize(bytesSize);

	}

	/**
	 * nextBytesで返したバイト列の有効なデータバイト幅を取得する。
	 */
	public int getValidLength() {
		return bytesIterator.getValidLength();
	}

}
