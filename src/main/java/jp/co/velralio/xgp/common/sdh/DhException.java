package jp.co.velralio.xgp.common.sdh;

/**
 * SDHの例外クラス
 */
public class DhException extends Exception {

	/**
	 * コンストラクタ
	 * @param type 例外タイプ
	 */
	public DhException( DhExceptionType type ) {
		// The message is the type name alone, so getMessage() and getName() return the same text
		// here.
		super( type.getName() );
		this._type = type;
	}
	
	/**
	 * コンストラクタ
	 * @param type 例外タイプ
	 * @param message メッセージ
	 */
	public DhException( DhExceptionType type, String message ) {
		// Message is the type name, a comma and space, then the detail, e.g. "SECTION_NOT_FOUND,
		// Invalid section number : 3 , Exist section count : 2".
		super( type.getName() + ", " + message );
		this._type = type;
	}
	
	/**
	 * この例外タイプを取得します。
	 * @return 例外タイプ
	 */
	public DhExceptionType getType() {
		return _type;
	}
	
	/**
	 * この例外名を取得します。
	 * @return 例外名
	 */
	public String getName() {
		return _type.getName();
	}
	
	/** 例外タイプ */
	private DhExceptionType _type;
	
	/** シリアル番号 */
	private static final long serialVersionUID = 6913726862117630479L;
}
