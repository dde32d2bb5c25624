package jp.co.velralio.dsdk.document.image.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;

/**
 * 画像ファイルをPDF化するためのクラスです。
 * 
 */
public class PdfImage extends AbstractPdfImage {

    private ImageFile imgFile;

    /**
     * ファイルからPdfImageインスタンスを生成します。
     * 
     * @param file 画像ファイル
     * @throws FileNotFoundException ファイルが見つからなかった場合
     * @throws ImageProcessingException 内部エラーが発生した場合
     * @throws IOException 画像ファイルのI/O例外が発生した場合
     */
    public PdfImage(File file) throws FileNotFoundException, ImageProcessingException, IOException {

        // This throws for a null file, for unknown formats, and for headers that fail to parse.
        // Properties are set only after the file has been read successfully.
        this.imgFile = ImageFileCreator.getInstance().createImageFile(file);

        // If the file cannot be mapped to PDF, this throws and no PdfImage is created.
        setProperties(new PdfProperties(this.imgFile));
    }

    /**
     * ファイルパスからPdfImageインスタンスを生成します。
     * 
     * @param imgFilePath イメージファイルのパス
     * @throws FileNotFoundException ファイルが見つからなかった場合
     * @throws ImageProcessingException ファイルが異常な場合
     * @throws IOException 画像ファイルのI/O例外が発生した場合
     */
    public PdfImage(String imgFilePath) throws FileNotFoundException, ImageProcessingException, IOException {
        
        this(new File(imgFilePath));
    }

    /**
     * PDFデータの長さを返します。
     * 
     * @return PDFデータの長さ
     */
    public long getDataLength() {

        return this.imgFile.getDataLength();
    }

    /**
     * PDFデータをストリームに変換して返します。
     * 
     * @return PDFデータ入力ストリーム
     * @throws IOException PDFイメージのI/O例外が発生した場合
     */
    public InputStream getDataStream() throws IOException {
    	
        return this.imgFile.getDataStream();
    }

    /**
     * PDFイメージの高さを返します。
     * 
     * @return PDFイメージの高さ
     */
    public int getHeight() {
        // The cast to int is safe for JPEG values, which are at most 0xFFFF.
        return (int)this.imgFile.getHeight();
    }

    /**
     * PDFイメージのX方向の解像度を返します。
     * 
     * @return PDFイメージのX方向の解像度
     */
    public int getResolutionX() {
        return this.imgFile.getResolutionX();
    }

    /**
     * PDFイメージのY方向の解像度を返します。
     * 
     * @return PDFイメージのY方向の解像度
     */
    public int getResolutionY() {
        return this.imgFile.getResolutionY();
    }

    /**
     * PDFイメージの幅を返します。
     * 
     * @return PDFイメージの幅
     */
    public int getWidth() {
        return (int)this.imgFile.getWidth();
    }
}
