package jp.co.velralio.xgp.sdip.inheritance;

/**
 * 継承処理の例外クラス
 */
public class InheritanceException extends Exception
{

	/**
	 * 例外種別
	 */
	private InheritanceExceptionType _type = null;

	/**
	 * コンストラクタ。
	 * @param type 例外種別
	 * @param message メッセージテキスト
	 */
	InheritanceException(
			InheritanceExceptionType type,
			String message)
	{
		// The type is kept apart from the message so callers can branch on the type without
		// parsing text.
		super(message);

		_type = type;
	}

	/**
	 * 例外種別を取得します。
	 * @return 例外種別
	 */
	public InheritanceExceptionType getType()
	{
		return _type;
	}
}
