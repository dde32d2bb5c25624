/*
 * Base for stream bodies. Subclasses supply the raw data and its length, and getBytesIterator
 * places that data between the stream keyword and the endstream keyword, with CRLF separating each
 * keyword from the data. getStreamData is called once for each call to getBytesIterator.
 * getStreamDataLength counts only the data, not the keywords or the line breaks.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * データ辞書のデータ部分を保持する基底クラス。
 *
 */
abstract public class StreamObj implements PdfBasicObject {

    /** streamキーワード部分を示す文字列 */
    private final String strStream = "stream";

    /**　改行文字列 */
    private final String strCRLF = "\r\n";

    /** endstreamキーワード部分を示す文字列 */
    private final String strEndStream = "endstream";

    /**
     * ストリームデータ本体（キーワードstreamの後の改行文字の後、endstreamの前の改行文字を除く）をBytesIteratorで返します。
     * @return ストリームデータを保持するBytesIteratorのインスタンス
     * @throws ImageProcessingException イメージ処理で例外が発生した場合
     * @throws IOException データ取得時にIO関連の例外が発生した場合
     */
    abstract protected BytesIterator getStreamData() throws ImageProcessingException, IOException;
    
    /**
     * ストリームデータ本体（キーワードstreamの後の改行文字の後、endstreamの前の改行文字を除く）のバイト数を返します。
     * @return ストリームデータの長さ
     */
    abstract public long getStreamDataLength();

    /**
     * 自分自身のバイト列を先頭から順に返すイテレータを返します。
     * @return バイト配列を先頭から順に返すイテレータ
     * @see BytesIterator
     * @throws ImageProcessingException イメージ処理で例外が発生した場合
     * @throws IOException データ取得時にIO関連の例外が発生した場合
     */
    public final BytesIterator getBytesIterator() throws ImageProcessingException, IOException {
        // The order of the add calls fixes the output as "stream\r\n", then the data, then
        // "\r\nendstream". For 10 bytes of data the total is 8 + 10 + 11 = 29 bytes.
        ConcatBytesItr concatItr = new ConcatBytesItr();
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(strStream);	// streamキーワード
        strBuf.append(strCRLF);	// 改行文字
        concatItr.add(new StringBytesItr(strBuf.toString()));	// streamキーワード部分を通知するBytesIterator
        // Exceptions from getStreamData propagate before the endstream part is added, so a partly
        // built iterator is never returned.
        concatItr.add(getStreamData());	// ストリームデータを保持するBytesIterator
        
        StringBuffer endStrBuf = new StringBuffer();
        endStrBuf.append(strCRLF);	// 改行文字
        endStrBuf.append(strEndStream);	// endstreamキーワード
        concatItr.add(new StringBytesItr(endStrBuf.toString()));	// endstreamキーワード部分を通知するBytesIterator
        // Because this method is final, subclasses can change only the data, not the surrounding
        // keywords or line breaks.
        return (BytesIterator)concatItr;
    }

    /**
     * Streamオブジェクトなのでnullを返します。
     * @see jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject#reproducedObject()
     */
    public Object reproducedObject() {
        // Unlike the other basic objects, which return themselves, this returns null, so callers
        // of reproducedObject must handle a null result for streams.
        return null;
    }

}
