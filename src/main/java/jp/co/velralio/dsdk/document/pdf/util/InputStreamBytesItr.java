/*
 * Reads an InputStream in chunks for the byte iterator framework. initItr allocates a buffer of
 * getBytesSize bytes, each calcNextElement fills it with one read and publishes the bytes read,
 * and finilizeItr closes the stream. The same buffer array is reused for every chunk.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * バイト列を返すための<tt>BytesIterator</tt>クラスです。<br>
 * バイト列の終端に<tt>InputStream</tt>を使用します。
 */
public final class InputStreamBytesItr extends AbstractBytesIterator implements
		BytesIterator {

	/** 入力ストリーム */
	private InputStream inStream;

	/** 破棄状態 */
	private boolean isDeleted = false;

	/** 読み取り時のバッファ */
	private byte[] buf;

	/** コンストラクタ */
	InputStreamBytesItr() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param in
	 *            本オブジェクトのバイト列を取得するための入力ストリーム
	 * 
	 */
	public InputStreamBytesItr(final InputStream in) {
		if (in == null)
			throw new IllegalArgumentException("");
		inStream = in;
		buf = null;
	}

	/**
	 * バイト列サイズ変更時の処理
	 */
	protected void changeBytesSize() {
		// Reallocates only when initItr has already made a buffer; before that point, initItr
		// picks up the new size by itself.
		if (buf != null)
			buf = new byte[this.getBytesSize()];
	}

	/**
	 * 初期時の処理
	 */
	protected void initItr() {
		buf = new byte[this.getBytesSize()];
	}

	/**
	 * 次の要素を計算
	 * 
	 */
	protected void calcNextElement() throws IOException {
		if (isDeleted == false) {
			// 次のバイトを取得する
			int len = inStream.read(buf);
			RPDF_LOG.println("InputStreamBytesItr " + len);
			// read returns -1 at the end of the stream, and in that case no chunk is set.
			if (len != -1) {
				setBytesBuf(buf, len);
			}
		}
	}

	/**
	 * 後始末処理
	 * 
	 */
	protected void finilizeItr() throws IOException {
		isDeleted = true;
		buf = null;
		if (inStream != null) {
			inStream.close();
			inStream = null;
		}
	}
}
