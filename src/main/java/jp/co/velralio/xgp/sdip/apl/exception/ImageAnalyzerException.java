/*
 * Checked exception carrying an image-analysis failure type, usually one of the four constants,
 * read back through getExceptionType.
 */
package jp.co.velralio.xgp.sdip.apl.exception;

/**
 * 画像解析機能で発生した異常のタイプを管理するクラスです。
 * 
 */
public class ImageAnalyzerException extends Exception {
    /**
     * Sirial Version ID
     */
    private static final long serialVersionUID = -928547576840721178L;
    /** サポートされていいない画像 */
    public static final String TYPE_NOT_SUPPORTED = "IMAGE_NOT_SUPPORTED";

    /** ファイルが壊れた可能性 */
    public static final String TYPE_INVALID_FORMAT = "IMAGE_INVALID_FORMAT";

    /** IO例外 */
    public static final String TYPE_IO_EXCEPTION = "IMAGE_IO_EXCEPTION";

    /** ファイルが存在しない */
    public static final String TYPE_FILE_NOT_FOUND = "IMAGE_FILE_NOT_FOUND";

    /**
     * Assigned by every constructor and may hold any string, not only the four constants.
     */
    private String type;

    public ImageAnalyzerException(final String type){
        this.type = type;
    }
    
    public ImageAnalyzerException(final String type, final Throwable cause){
        this.type = type;
    }
    
    /**
     * The message goes to Exception and is returned by getMessage.
     */
    public ImageAnalyzerException(final String type, final String message){
        super(message);
        this.type = type;
    }
    
    public ImageAnalyzerException(final String type, final String message, final Throwable cause){
        this.type = type;
    }
    
    public String getExceptionType() {
        return this.type;
    }
}
