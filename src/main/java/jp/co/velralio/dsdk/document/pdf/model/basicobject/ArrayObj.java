/*
 * Holds an ordered list of PDF objects and renders it as a PDF array. Serialization concatenates
 * an opening bracket, each element's own byte iterator followed by a space, and a closing bracket.
 * Elements enter through the add methods, which reject null. reproducedObject clones the array and
 * outputXmlFormat dumps it as nested XML; both walk the same list in index order.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class ArrayObj implements PdfBasicObject {

    private final String strArrayOpen = "[";
    private final String strSpace = " ";
    private final String strArrayClose = "]";
    /**
     * Raw list that holds only PdfBasicObject instances. The add methods are the only writers in
     * this class and each refuses null, so the casts in the loops below hold.
     */
    private List values;

    public ArrayObj() {
        values = new ArrayList();
    }

    /**
     * 要素の末尾に追加。
     * 
     * @param obj
     *            追加するPdfBasicObject
     * @exception NullPointerException
     *                objがnullの場合。
     */
    public void add(PdfBasicObject obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        values.add(obj);
    }

    /**
     * 要素の指定位置に追加。
     * 
     * @param index
     *            要素を追加する位置(0はじまり)
     * @param obj
     *            追加するPdfBasicObject。
     * @exception NullPointerException
     *                objがnullの場合。
     * @exception IndexOutOfBoundsException
     *                追加する位置が範囲外の場合。
     */
    public void add(int index, PdfBasicObject obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        // An index equal to the size is allowed and appends. With 3 elements, index 3 appends and
        // index 4 throws.
        if (index < 0 || index > values.size()) {
            throw new IndexOutOfBoundsException();
        }

        values.add(index, obj);
    }

    /**
     * 未登録の場合のみ要素の末尾に追加
     * 
     * @param obj
     *            追加するPdfBasicObject
     * @exception NullPointerException
     *                objがnullの場合。
     */
    public void addIfNeed(PdfBasicObject obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        // Membership uses equals, so an equal but distinct instance is also skipped. IndirectObj,
        // for example, compares its reference text. Types that do not override equals are compared
        // by identity.
        if (!values.contains(obj)) {
            values.add(obj);
        }
    }

    /**
     * object配列の最後に”]”文字列を連結しておく
     * 
     * @return getBytesIteratorメソッドで得られたobjectのBytesIterator
     */
    public BytesIterator getBytesIterator() throws IOException, RpdfException, ImageProcessingException {
        ConcatBytesItr result = new ConcatBytesItr();
        result.add(new StringBytesItr(strArrayOpen));
        // Every element, including the last, is followed by a space. Elements 1 and 2 give "[1 2
        // ]", and an empty array gives "[]".
        for (int i = 0; i < values.size(); i++) {
            PdfBasicObject obj = (PdfBasicObject) values.get(i);
            result.add(obj.getBytesIterator());
            result.add(new StringBytesItr(strSpace));
        }

        result.add(new StringBytesItr(strArrayClose));
        return result;
    }

    public Object reproducedObject() {
        ArrayObj reproducedObj = new ArrayObj();
        // Each element is copied through its own reproducedObject. Several element types return
        // themselves there, so the new array is a new list that can still share those instances.
        for (int i = 0; i < values.size(); i++) {
            PdfBasicObject obj = (PdfBasicObject) values.get(i);
            reproducedObj.add((PdfBasicObject) obj.reproducedObject());
        }
        return reproducedObj;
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
        // No newline is printed around the array tags.
        printStream.print("<ArrayObj>");
        for (int i = 0; i < values.size(); i++) {
            PdfBasicObject obj = (PdfBasicObject) values.get(i);
            obj.outputXmlFormat(printStream, printStack);
        }
        printStream.print("</ArrayObj>");
    }

}/**
 * Array type
 */
