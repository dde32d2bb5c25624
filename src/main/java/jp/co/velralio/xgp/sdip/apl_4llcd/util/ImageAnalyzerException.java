package jp.co.velralio.xgp.sdip.apl_4llcd.util;

/**
 * ImageAnalyzerExceptionクラス
 */
public class ImageAnalyzerException extends Exception {
	
	/** Serial UID */
	private final static long serialVersionUID = -4218845671858371881L;
	
	/** 対応してない形式が選択された場合 */
	public static final String TYPE_NOT_SUPPORTED = "IMAGE_NOT_SUPPORTED";
	/** ファイルのフォーマットが壊れている場合 */
	public static final String TYPE_INVALID_FORMAT = "IMAGE_INVALID_FORMAT";
	/** 例外発生時 */
	public static final String TYPE_IO_EXCEPTION = "IMAGE_IO_EXCEPTION";
	/** ファイルが存在しない */
	public static final String TYPE_FILE_NOT_FOUND = "IMAGE_FILE_NOT_FOUND";
	
	/** 例外種別 */
	private String type;
	
	/**
	 * ＜コンストラクタ＞
	 * @param type タイプ
	 */
	public ImageAnalyzerException(String type) {
		this.type = type;
	}
	
	/**
	 * ＜コンストラクタ＞
	 * @param type タイプ
	 * @param throwable 原因となった例外 (保持しない)
	 */
	public ImageAnalyzerException(String type, Throwable throwable) {
		// The cause is accepted but not stored; only the type is kept.
		this.type = type;
	}
	
	/**
	 * ＜コンストラクタ＞
	 * @param type タイプ
	 * @param message メッセージ
	 */
	public ImageAnalyzerException(String type, String message) {
		// Only this constructor keeps a message; the others leave getMessage null.
		super(message);
		this.type = type;
	}
	
	/**
	 * ＜コンストラクタ＞
	 * @param type タイプ
	 * @param message メッセージ (保持しない)
	 * @param throwable 原因となった例外 (保持しない)
	 */
	public ImageAnalyzerException(String type, String message, Throwable throwable) {
		// Both message and cause are dropped here; only the type is kept.
		this.type = type;
	}
	
	/**
	 * 例外種別を取得する
	 * @return 例外種別
	 */
	public String getExceptionType() {
		// Returns one of the TYPE_ constants as passed to the constructor.
		return type;
	}
}
