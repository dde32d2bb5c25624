package jp.co.velralio.xgp.common.job.queue.exception;

/**
 * ジョブキューを操作する際に例外が発生した事を示す例外クラスです。<br>
 * 
 */
public class JobQueueException extends Exception {

	private static final long serialVersionUID = 9013943880646361863L;

	/** このインスタンスが持つエラー情報 */
	private JobQueueExceptionType _type;

	/** 詳細情報 */
	private Object _info;
	
	/**
	 * JobQueueException を指定されたエラー種別で作成します。<br>
	 * 
	 * @param type JobQueueExceptionのエラー種別
	 */
	public JobQueueException(JobQueueExceptionType type) {
		// A null type throws NullPointerException here, and the message is the type's name.
		super(type.getName());
		_type = type;
	}

	/**
	 * JobQueueException を指定されたエラー種別、エラーメッセージで作成します。<br>
	 * 
	 * @param type JobQueueExceptionのエラー種別
	 * @param message JobQueueExceptionのエラーメッセージ
	 */
	public JobQueueException(JobQueueExceptionType type, String message) {
		// The message is taken as given, so getMessage() need not match getName().
		super(message);
		_type = type;
	}

	/**
	 * JobQueueException を指定されたエラー種別、エラーメッセージ、詳細情報で作成します。<br>
	 * 
	 * @param type JobQueueExceptionのエラー種別
	 * @param message JobQueueExceptionのエラーメッセージ
	 * @param info 例外の詳細情報
	 */
	public JobQueueException(JobQueueExceptionType type, String message, Object info) {
		super(message);
		_type = type;
		_info = info;
	}

	/**
	 * このJobQueueExceptionのエラー種別を取得します。<br>
	 * 
	 * @return このJobQueueExceptionのエラー種別
	 */
	public JobQueueExceptionType getType() {
		return _type;
	}

	/**
	 * このJobQueueExceptionの名前を取得します。<br>
	 * 
	 * @return このJobQueueExceptionの名前
	 */
	public String getName() {
		// Always reports the type's name, even when a custom message was passed, and throws
		// NullPointerException if the type is null.
		return _type.getName();
	}
	
	/**
	 * このJobQueueExceptionの詳細情報を取得します。<br>
	 * 
	 * @return このJobQueueExceptionの詳細情報
	 */
	public Object getDetailInfo() {
		// Null unless the three-argument constructor was used.
		return _info;
	}
}
