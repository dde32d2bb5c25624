/*
 * Keeps a running byte total; only code in this package can add to it, through either increment
 * overload.
 */
package jp.co.velralio.dsdk.document.pdf.util;

/**
 * データストアのオフセットカウンターです。
 * 
 */
public final class OffsetCounter {
	private long offsetCounter;

	/**
	 * インクリメントした値を返します。
	 * 
	 * @return インクリメントした値
	 */
	public long getCurrentCount() {
		return offsetCounter;
	}

	void increment(int size) {
		offsetCounter += size;
	}

	void increment(long size) {
		offsetCounter += size;
	}
}
