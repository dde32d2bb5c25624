/*
 * Represents the PDF null value: it yields an empty iterator instead of bytes, returns itself as
 * its value, and writes a self-closing tag followed by a line break.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.NullBytesItr;

/**
 * nullオブジェクトです。
 *
 */
public class NullObj implements PdfBasicObject {

	/**
	 * データを持たないイテレータを返します。
	 */
	public BytesIterator getBytesIterator() {
		return new NullBytesItr();
	}

	/**
	 * 自身を返します。
	 */
	public Object reproducedObject() {
		return this;
	}

	@Override
	public void outputXmlFormat(PrintStream pout, Stack path) {
		pout.println("<NullObj/>");
	}

}
