/*
 * Reads the range that starts at offset and spans length bytes from a RandomAccessFile, one buffer
 * of getBytesSize bytes at a time. initItr allocates the buffer and positions the file, and
 * calcNextElement reads the next piece and counts down the bytes left. When none remain,
 * finilizeItr drops the buffer and the file reference without closing the file, which stays with
 * the caller.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessBytesItr extends AbstractBytesIterator {
	/** 読み取り対象のファイル */
	private RandomAccessFile randomAccessFile;

	/** 破棄状態 */
	private boolean isDeleted = false;

	/** 読み取りオフセット */
	private long offset;

	/** 読み取りレングス */
	private long length;

	/** 読み取りバッファ */
	private byte[] buf;

	/**
	 * コンストラクタ
	 *
	 */
	public RandomAccessBytesItr() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param randomAccessFile
	 *            読み取り対象のファイル
	 * @param offset
	 *            読み取りオフセット
	 * @param length
	 *            読み取りレングス
	 */
	public RandomAccessBytesItr(final RandomAccessFile randomAccessFile,
			long offset, long length) {
		if (randomAccessFile == null)
			throw new IllegalArgumentException("");
		this.randomAccessFile = randomAccessFile;

		buf = null;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * バイト列サイズ変更時の処理
	 */
	protected void changeBytesSize() {
		if (buf != null)
			buf = new byte[this.getBytesSize()];
	}

	/**
	 * 初期時の処理
	 */
	protected void initItr() throws IOException {
		buf = new byte[this.getBytesSize()];
		randomAccessFile.seek(offset + length);
		// Reading starts from offset, where the file pointer is left.
		randomAccessFile.seek(offset);
	}

	/**
	 * 次の要素を計算
	 *
	 */
	protected void calcNextElement() throws IOException {
		if (isDeleted == false) {
			// 次のバイトを取得する
			int readBufSize = buf.length > length ? (int) length : buf.length;
			int len = randomAccessFile.read(buf, 0, readBufSize);
			length -= len;
			if (len != -1) {
				setBytesBuf(buf, len);
			}
			// After the last byte of the range, the iterator is finalised at once, so later calls
			// read nothing.
			if (length == 0) {
				finilizeItr();
			}
		}
	}

	/**
	 * 後始末処理
	 *
	 */
	protected void finilizeItr() {
		isDeleted = true;
		buf = null;
		// 呼出元でcloseの事
		if (randomAccessFile != null) {
			randomAccessFile = null;
		}
	}

}
