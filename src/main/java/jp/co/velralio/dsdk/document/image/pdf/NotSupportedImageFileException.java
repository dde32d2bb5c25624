/*
 * Raised when a file parses as a valid image but uses something the PDF conversion does not
 * handle, such as a non-baseline JPEG frame, a sample count other than 1 or 3, or a RAW palette
 * other than WHITE_0 or BLACK_0.
 */
package jp.co.velralio.dsdk.document.image.pdf;

import jp.co.velralio.dsdk.document.image.NotSupportedDataException;

/**
 * サポートされていない機能を使用しています。
 * 「対応していない拡張機能が使用されている」などの理由でPDF化できない場合に返されます。
 */
public class NotSupportedImageFileException extends NotSupportedDataException {

    /**
     * コンストラクタ。
     */
    public NotSupportedImageFileException() {
        super();
    }
    
    /**
     * コンストラクタ。
     * 
     * @param message メッセージ
     */
    public NotSupportedImageFileException(String message) {
        super(message);
    }
}
