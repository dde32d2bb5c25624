/*
 * Checked failure for a file that is not a recognised TIFF or JPEG, or whose headers hold missing
 * or out-of-range values; both constructors only pass through to InvalidDataException.
 */
package jp.co.velralio.dsdk.document.image.pdf;

import jp.co.velralio.dsdk.document.image.InvalidDataException;

/**
 * 不正な画像ファイルです。サポートしていないフォーマット(例:BMP、PNG)および前提が違う点がある場合に返されます。
 */
public class InvalidImageFileException extends InvalidDataException {

    /**
     * コンストラクタ。
     */
    public InvalidImageFileException() {
        super();
    }

    /**
     * コンストラクタ。
     * 
     * @param message メッセージ
     */
    public InvalidImageFileException(String message) {
        super(message);
    }
}
