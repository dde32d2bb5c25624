/*
 * Holds the reference text of an indirect PDF object and writes it verbatim. The text comes either
 * from a PdfObject's getIndirectStr or is given directly. Equality and hashing use only that text,
 * so two instances with the same reference are interchangeable in collections and in
 * IndirectObjFactory's reuse check.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * 間接オブジェクトを保持するクラス 
 */
public class IndirectObj implements PdfBasicObject {
    /**
     * indirectStr情報
     */
    private final String indirectStr;

    /**
     * コンストラクタ
     * 
     * @param pdfObj PdfObj間接参照したいPdfObj
     * @exception NullPointerException pdfObjがnullの場合
     */
    public IndirectObj(PdfObject pdfObj) {
        if (pdfObj == null) {
            throw new NullPointerException();
        }

        // The text is read once here and kept in a final field.
        this.indirectStr = pdfObj.getIndirectStr();
    }

    /**
     * コンストラクタ
     * 
     * @param indirectStr 文字列
     * @exception NullPointerException indirectStrがnullの場合
     */
    public IndirectObj(String indirectStr) {
        if (indirectStr == null) {
            throw new NullPointerException();
        }

        this.indirectStr = indirectStr;
    }

    /**
     * 
     * @return getBytesIteratorメソッドで得られたOBJECTのBytesIterator
     */
    public BytesIterator getBytesIterator() {
        return new StringBytesItr(indirectStr);
    }

    /**
     * indirectStrが同じ場合に等しいとみなす。
     * 
     * @param object 比較データ
     * @return 同一の場合true
     */
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof IndirectObj)) {
            return false;
        }
        IndirectObj target = (IndirectObj) object;
        // Compares only the reference text, so instances built by different constructors are equal
        // when their text matches.
        return this.indirectStr.equals(target.indirectStr);
    }

    /**
     * indirectStrのハッシュコードを返す。
     * 
     * @return ハッシュコード
     */
    public int hashCode() {
        // Consistent with equals, so hash-based collections treat equal references as one key.
        return this.indirectStr.hashCode();
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject#reproducedObject()
     */
    public Object reproducedObject() {
        return this;
    }

    /**
     * XMLフォーマットで情報を出力する。
     * 
     * @param printStream ストリーム
     * @param printStack 情報スタック
     */
    public void outputXmlFormat(PrintStream printStream, Stack printStack) {
        printStream.print("<IndirectObj>");
        printStream.print(this.indirectStr);
        printStream.println("</IndirectObj>");
    }
}
