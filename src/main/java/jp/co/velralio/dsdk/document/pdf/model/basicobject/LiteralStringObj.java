/*
 * Represents a PDF literal string and writes it between parentheses. With only a value, it writes
 * the text as given. With an owning PdfObject and an Encryptor, it encodes the text as US-ASCII
 * and encrypts those bytes with a key set from the owner's object and generation ids. The raw
 * encrypted bytes are then written between the parentheses. The XML dump always shows the plain
 * stored text.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesBasedBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class LiteralStringObj implements PdfBasicObject {

    /** value文字列 */
    private final String value;

    /** ”(”文字列 */
    private final String strStrOpen = "(";

    /** ”)”文字列 */
    private final String strStrClose = ")";

    /** デフォルトエンコード */
    private static final String DEFAULT_ENCODE = "US-ASCII";

    /** 暗号化用PdfObj */
    private PdfObject pdfObj;

    /** 暗号化クラス */
    private Encryptor encryptor;

    /**
     * コンストラクタ
     * 
     * @param value
     *            文字列
     * @exception NullPointerException
     *                objがnullの場合
     */
    public LiteralStringObj(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        this.value = value;
        this.pdfObj = null;
        this.encryptor = null;
    }

    /**
     * コンストラクタ
     * 
     * @param value
     *            文字列
     * @param pdfObj
     *            暗号化メタ情報(objectId/genrationId)を含む。
     * @param encryptor
     *            暗号化クラス
     * @exception NullPointerException
     *                objがnullの場合
     */
    public LiteralStringObj(String value, PdfObject pdfObj, Encryptor encryptor) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (pdfObj == null) {
            throw new NullPointerException();
        }
        if (encryptor == null) {
            throw new NullPointerException();
        }

        this.value = value;
        this.pdfObj = pdfObj;
        this.encryptor = encryptor;
    }

    /**
     * 
     * @return getBytesIterator()メソッドで得られたobjectのBytesIterator
     */
    public BytesIterator getBytesIterator() {
        // A null encryptor means the one-argument constructor was used.
        if (encryptor == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(strStrOpen);
            sb.append(value);
            sb.append(strStrClose);
            return new StringBytesItr(sb.toString());
        } else {
            // Output is built from concatenated pieces because the encrypted part is raw bytes
            // rather than a String.
            ConcatBytesItr result = new ConcatBytesItr();
            result.add(new StringBytesItr(strStrOpen));
            // An empty value is not encrypted and gives just "()".
            if (value.length() != 0) {
                // Set before each encryption so the key matches this string's owning object.
                encryptor.setKeyParameter(pdfObj.getObjectId(), pdfObj.getGenerationId());
                try {
                    byte[] src = value.getBytes(DEFAULT_ENCODE);
                    // The length passed is value.length(), the character count. For "abc" that is
                    // 3, matching its 3 US-ASCII bytes.
                    byte[] encryptedSrc = encryptor.encrypt(src, value.length(), 10);
                    result.add(new BytesBasedBytesIterator(encryptedSrc));
                } catch (UnsupportedEncodingException e) {
                    // USASCIIエンコードエラーないはず
                    throw new IllegalStateException(e.getMessage());
                }
            }
            result.add(new StringBytesItr(strStrClose));
            return result;
        }
    }

    public Object reproducedObject() {
        // value is final and the other fields are set only in constructors, so sharing the
        // instance serves as a copy.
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
        printStream.print("<LiteralStringObj>");
        printStream.print(strStrOpen);
        printStream.print(value);
        printStream.print(strStrClose);
        printStream.println("</LiteralStringObj>");
    }

}/**
 * LITERAL STRING type
 */
