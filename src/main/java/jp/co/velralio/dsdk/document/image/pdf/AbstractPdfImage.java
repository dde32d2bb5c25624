package jp.co.velralio.dsdk.document.image.pdf;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;

/**
 * PDF化を行うためのPDFイメージの抽象基底クラスです。
 * 
 */
public abstract class AbstractPdfImage {

    /**
     * Stays null until a subclass calls setProperties, and getProperties throws until then.
     */
    private PdfProperties properties;

    /**
     * PDFイメージの幅を返します。
     * 
     * @return PDFイメージの幅
     */
    public abstract int getWidth();

    /**
     * PDFイメージの高さを返します。
     * 
     * @return PDFイメージの高さ
     */
    public abstract int getHeight();

    /**
     * PDFデータを入力ストリームに変換して返します。
     * 
     * @return PDFデータ入力ストリーム
     * @throws ImageProcessingException PDFイメージが正しい状態でない場合
     * @throws IOException PDFイメージのI/O例外が発生した場合
     */
    public abstract InputStream getDataStream() throws ImageProcessingException, IOException;

    /**
     * PDFデータの長さを返します。
     * 
     * @return PDFデータの長さ
     * @throws ImageProcessingException PDFイメージが正しい状態でない場合
     */
    public abstract long getDataLength() throws ImageProcessingException;

    /**
     * PDFイメージのX方向の解像度を返します。
     * 
     * @return PDFイメージのX方向の解像度
     */
    public abstract int getResolutionX();

    /**
     * PDFイメージのY方向の解像度を返します。
     * 
     * @return PDFイメージのY方向の解像度
     */
    public abstract int getResolutionY();

    /**
     * このPDFイメージのPDFプロパティを返します。
     * 
     * @return PDFイメージのPDFプロパティ
     */
    public PdfProperties getProperties() {

        // A missing properties object fails here, at the getter, instead of later in the caller.
        if (this.properties == null) {
            throw new NullPointerException("properties ISN'T null.");
        }
        return properties;
    }

    /**
     * プロパティをセットします。
     * 
     * @param properties プロパティ
     */
    protected void setProperties(PdfProperties properties) {
        this.properties = properties;
    }

}
