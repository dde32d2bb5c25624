/*
 * Turns a string into a single chunk of bytes, encoded with the given charset name, or with
 * US-ASCII when no name is given.
 */
package jp.co.velralio.dsdk.document.pdf.util;

import java.io.UnsupportedEncodingException;

/**
 * 文字列を指定のエンコードで変換したバイト列を返すための<tt>BytesIterator</tt>です。<br>
 * 
 * 
 */
public class StringBytesItr extends AbstractBytesIterator {

	/** 使用する文字列 */
	private String str;

	/** 使用するエンコード */
	private String enc = null;

	/** デフォルトのエンコード */
	private static final String DEFAULT_ENCODE = "US-ASCII";

	/**
	 * コンストラクタ
	 * 
	 * @param str
	 *            使用する文字列
	 */
	public StringBytesItr(String str) {
		this(str, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param str
	 *            使用する文字列
	 * @param enc
	 *            使用するエンコード
	 * 
	 */
	public StringBytesItr(String str, String enc) {
		// 引数確認
		if (str == null) {
			throw new IllegalArgumentException("");
		}
		// An empty string is stored as null, so calcNextElement never sets a chunk for it.
		if (str.equals("")) {
			this.str = null;
		} else {
			this.str = str;
		}

		// エンコードの設定
		this.enc = enc;

		// エンコードチェック
		if (this.str != null && this.enc != null) {
			// Encoding once here makes an unknown charset name fail at construction, as
			// IllegalStateException, rather than on first use.
			try {
				this.str.getBytes(this.enc);
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex.getMessage());
			}
		}

	}

	/**
	 * 次の要素を計算
	 */
	protected void calcNextElement() {
		if (str != null) {
			// エンコードの設定による変換処理
			if (enc == null) {
				try {
					setBytesBuf(str.getBytes(DEFAULT_ENCODE));
				} catch (UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex.getMessage());
				}
				// Clearing str makes later calls do nothing, so the whole string is sent as one
				// chunk.
				str = null;
			} else {
				try {
					setBytesBuf(str.getBytes(enc));
				} catch (UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex.getMessage());
				}
				str = null;
				enc = null;
			}
		}
	}
}
