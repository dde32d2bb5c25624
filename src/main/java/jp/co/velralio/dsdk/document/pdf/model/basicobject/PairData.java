/*
 * Holds one name key together with a value, as a single entry of a name-keyed structure. The key
 * is fixed once constructed, while the value can be replaced. Both are rejected when null, so
 * outputXmlFormat can call them without checks.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;

/**
 * 名前オブジェクトと値のペアを表します。
 *
 */
public class PairData implements XmlOutputable {
	private NameObj key;
	private PdfBasicObject value;

	/**
	 * コンストラクタ
	 * <br>
	 * どちらかの引数がnullの場合はNullPointerExceptionを投げます。
	 * @param key 名前オブジェクト
	 * @param value 値
	 */
	public PairData(NameObj key, PdfBasicObject value) {
		if ( key == null ) throw new NullPointerException();
		if ( value == null ) throw new NullPointerException();
		this.key = key;
		this.value = value;
	}


	/**
	 * 値を変更します。
	 * @param value 値
	 */
	public void setValue (PdfBasicObject value) {
		if ( value == null ) throw new NullPointerException();
		this.value = value;
	}

	/**
	 * 値を返します。
	 * @return 値
	 */
	public PdfBasicObject getValue() {
		return value;
	}

	/**
	 * 名前オブジェクトを取得します。
	 * @return 名前オブジェクト
	 */
	public NameObj getKey() {
		return key;
	}

	@Override
	public void outputXmlFormat(PrintStream pout, Stack path) {
		pout.println("<pair>");
		// The key is written before the value. Because NameObj ends its tag without a line break,
		// the value's output continues on the same line.
		key.outputXmlFormat(pout, path);
		value.outputXmlFormat(pout, path);
		pout.println("</pair>");
	}

}
