package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

/**
 * 呼び出されるまで計算を遅らせるためのアクションを表します。
 * 
 * 
 */
public interface LazyAction {
	/**
	 * アクションを実行します。
	 * 
	 * @return 計算結果であるバイト列を表す<tt>BytesIterator</tt>です。
	 * 
	 */
	public BytesIterator doAction() throws IOException;
}
