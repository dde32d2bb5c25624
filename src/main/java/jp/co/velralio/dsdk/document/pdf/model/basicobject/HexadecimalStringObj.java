/*
 * Represents a PDF hexadecimal string whose value is already hex text and writes it between angle
 * brackets. Built with only a value, it writes that text unchanged. Built with an owning PdfObject
 * and an Encryptor, it converts the text to bytes via StringUtility, keys the encryptor with the
 * owner's object and generation ids, and encrypts. The result is then written back as hex. The XML
 * dump always shows the stored, unencrypted value.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.common.PdfConstant;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringUtility;

public class HexadecimalStringObj implements PdfBasicObject {

    /** ”<”文字列 */
    private final String strHexOpen = "<";

    /** ”>”文字列 */
    private final String strHexClose = ">";

    /** 値 */
    private String value;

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
     *                obj引数がnullの場合
     */
    public HexadecimalStringObj(String value) {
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
     *            PdfObj 暗号化メタ情報(objectId/genrationId)を含む。
     * @param encryptor
     *            暗号化クラス
     * @exception NullPointerException
     *                obj引数がnullの場合
     */
    public HexadecimalStringObj(String value, PdfObject pdfObj, Encryptor encryptor) {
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
     * @return getBytesIteratorメソッドで得られたobjectのBytesIterator
     */
    public BytesIterator getBytesIterator() {
        // encryptor is null only when the one-argument constructor was used, so this branch gives
        // plain output.
        if (encryptor == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(strHexOpen);
            sb.append(value);
            sb.append(strHexClose);
            return new StringBytesItr(sb.toString());
        } else {
            StringBuffer xmlSb = new StringBuffer();
            xmlSb.append(strHexOpen);
            // An empty value skips encryption and yields just "<>".
            if (value.length() != 0) {
                byte[] valueBytes = StringUtility.toValueArray(value.getBytes());
                // The key parameters are set right before each encryption from the owning object's
                // ids, so the result depends on which object this string belongs to.
                encryptor.setKeyParameter(pdfObj.getObjectId(), pdfObj.getGenerationId());
                byte[] encryptedBytes = encryptor.encrypt(valueBytes, valueBytes.length, 11);
                StringBuffer resValue = new StringBuffer();
                for (int i = 0; i < encryptedBytes.length; i++) {
                    // Each encrypted byte becomes two table entries, high nibble first. The 0x0F
                    // mask after the shift removes sign extension, as in the file identifier
                    // conversion.
                    resValue.append(PdfConstant.HEXA_STR_ARRAY[(encryptedBytes[i] >> 4) & 0x0F]);
                    resValue.append(PdfConstant.HEXA_STR_ARRAY[encryptedBytes[i] & 0x0F]);
                }
                xmlSb.append(resValue.toString());
            }
            xmlSb.append(strHexClose);
            return new StringBytesItr(xmlSb.toString());
        }
    }

    public Object reproducedObject() {
        // No field is changed after construction here, so the instance itself serves as its copy.
        return this;
    }

    /**
     * XMLフォーマット出力
     * 
     * @param printStream
     *            ストリーム
     * @param printStack
     *            情報スタック
     */
    public void outputXmlFormat(PrintStream printStream, Stack printStack) {
        printStream.print("<HexadecimalStringObj>");
        // The brackets are written as XML entities so the dump stays well-formed.
        printStream.print("&lt;");
        printStream.print(this.value);
        printStream.print("&gt;");
        printStream.print("</HexadecimalStringObj>");
    }

}/**
 * Hexadecimal String type
 */
