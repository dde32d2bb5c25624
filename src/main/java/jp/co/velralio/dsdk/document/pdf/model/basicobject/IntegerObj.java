/*
 * Wraps a whole number as a PDF integer object, widening int input to long. It writes the number
 * as decimal text, and uses a NumericObj element for the XML dump.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class IntegerObj implements PdfBasicObject {
    /**
     * long storage keeps both constructors lossless: 3000000000L is kept and written as
     * "3000000000".
     */
    private long value;

    /**
     * コンストラクタ
     * 
     * @param value
     *            Integer value
     */
    public IntegerObj(int value) {
        this.value = value;
    }

    /**
     * コンストラクタ
     * 
     * @param value
     *            Integer value
     */
    public IntegerObj(long value) {
        this.value = value;
    }

    /**
     * longを得る
     * 
     * @return Integerのvalue値
     */
    public long getValue() {
        return value;
    }

    /**
     * getBytesIteratorメソッドで得られたobjectのBytesIteratorを返す。
     * 
     * @return BytesIterator
     */
    public BytesIterator getBytesIterator() {
        // Negative values get a leading minus, so -5 gives "-5".
        return new StringBytesItr(String.valueOf(value));
    }

    public Object reproducedObject() {
        // value has no setter, so the instance is shared rather than copied.
        return this;
    }

    /**
     * XMLフォーマットで情報を出力する。
     * 
     * @param printStream
     *            ストリーム
     * @param printStack
     *            情報スタック
     */
    public void outputXmlFormat(PrintStream printStream, Stack printStack) {
        printStream.print("<NumericObj>");
        printStream.print(this.value);
        printStream.println("</NumericObj>");
    }

}/**
 * Integer type
 */
