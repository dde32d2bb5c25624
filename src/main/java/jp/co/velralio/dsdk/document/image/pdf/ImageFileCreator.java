/*
 * Shared factory that looks at a file's leading bytes and returns the matching ImageFile parser.
 * It returns TiffImageFile when TiffImageFile.isTiff accepts the file, and JpegImageFile when the
 * file starts with the JPEG SOI marker. The single instance is created eagerly in the static
 * initializer.
 */
package jp.co.velralio.dsdk.document.image.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ImageFileオブジェクトのファクトリ・クラスです。
 * 
 */
final class ImageFileCreator {

    private static ImageFileCreator imgFileCreator;

    // インスタンス生成
    static {
        imgFileCreator = new ImageFileCreator();
    }

    /**
     * インスタンスを取得します。
     * 
     * @return ImageFileCreatorのインスタンスを返します
     */
    public static ImageFileCreator getInstance() {

        if (imgFileCreator != null) {
            return imgFileCreator;
        }
        else {
            throw new NullPointerException("ImageFileCreator object is null.");
        }
    }

    /**
     * 指定されたFileからImageFileインスタンスを生成します。
     * 
     * @param file 画像ファイル
     * @return 指定されたファイルのデータ
     * @throws FileNotFoundException ファイルが見つからなかった場合
     * @throws IOException 入出力エラーがあった場合
     * @throws InvalidImageFileException ファイルが異常な場合
     * @throws NotSupportedImageFileException PDF変換がサポートされていない点がある場合
     */
    public ImageFile createImageFile(File file)
            throws FileNotFoundException, IOException, InvalidImageFileException, NotSupportedImageFileException {

        // A null file fails with the unchecked IllegalArgumentException before any file access,
        // not with one of the checked image exceptions.
        if (file == null) {

            throw new IllegalArgumentException("Argument 'file' is null.");
        }

        // TIFF is tested first; each test opens and closes the file on its own, and the chosen
        // constructor then reads the file again to parse it.
        if (TiffImageFile.isTiff(file)) {

            return new TiffImageFile(file);

        }
        else if (JpegImageFile.isJpeg(file)) {

            return new JpegImageFile(file);

        }
        else {

            // Any other format ends here as invalid rather than as not supported.
            throw new InvalidImageFileException("The file is not TIFF and not JPEG.");
        }
    }
}
