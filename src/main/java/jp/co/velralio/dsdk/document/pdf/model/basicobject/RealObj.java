/*
 * Wraps a single float as a PDF real number. Output bytes come from formatting the value with
 * FixedPointFloat and streaming that text through StringBytesItr, while the XML form prints the
 * float directly.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.FixedPointFloat;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * Real型 を表すクラスです。
 *
 */
public class RealObj implements PdfBasicObject {

	/** オブジェクトが表す実数値 */
	private final float value;

	/**
	 * コンストラクタ
	 * <br>
	 * 代入のみ行います。
	 *
	 * @param value 設定する実数値
	 */
	public RealObj(float value) {
		this.value = value;
	}

	/**
	 * 自分自身のバイト列を先頭から順に返すイテレータを返します。
	 * @return バイト配列を先頭から順に返すイテレータ
	 * @see BytesIterator
	 */
	public BytesIterator getBytesIterator() {
		return new StringBytesItr( FixedPointFloat.toString(value) );
	}

	/**
	 * {@inheritDoc}<br>
	 * そのまま自分自身を返します。
	 */
	public Object reproducedObject() {
		return this;
	}

	@Override
	public void outputXmlFormat(PrintStream pout, Stack path) {
		pout.print("<NumericObj>");
		// PrintStream.print(float) uses Float.toString formatting, so 0.5f prints as 0.5 and
		// 1.0E-5f prints in exponent form; this path does not use FixedPointFloat.
		pout.print(value);
		pout.println("</NumericObj>");
	}
}
