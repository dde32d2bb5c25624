/*
 * A marker value with no content of its own: it yields no iterator, returns itself as its value,
 * and writes a self-closing tag.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * StreamExtentを表すクラスです。
 *
 */
public class StreamExtentObj implements PdfBasicObject {

	/**
	 * このクラスでは常にnullを返します。
	 * @return null
	 * @see BytesIterator
	 */
	public BytesIterator getBytesIterator() {
		// Unlike NullObj, which returns an empty iterator, this returns null, so any caller
		// gathering bytes must check for null before iterating.
		return null;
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
		pout.println("<StreamExtentObj/>");
	}
}
