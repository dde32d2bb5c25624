/*
 * Wraps a boolean as a PDF boolean object, writing it as the text true or false both in the PDF
 * bytes and inside a BooleanObj XML element.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class BooleanObj
implements
PdfBasicObject {

    private boolean flag;

    /**
     * コンストラクタ
     * 
     * @param flag
     *            True(booleanオブジェクトの値がtrue)/False(booleanオブジェクトの値がfalse)
     */
    public BooleanObj(boolean flag) {
        this.flag = flag;
    }

    public BytesIterator getBytesIterator() {
        // String.valueOf gives the lower-case keywords "true" and "false".
        return new StringBytesItr(String.valueOf(this.flag));
    }

    public Object reproducedObject() {
        // No method here changes flag after construction, so sharing the instance serves as a
        // copy.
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
        printStream.print("<BooleanObj>");
        printStream.print(this.flag);
        printStream.println("</BooleanObj>");
    }

}/**
 * Boolean type
 */
