package jp.co.velralio.xgp.sdip.inheritance;

/**
 * 継承処理の例外クラス
 */
final class PresetException extends Exception
{

	/**
	 * 例外種別
	 */
	private ErrorKind _type = null;

	/**
	 * コンストラクタ。
	 * @param type 例外種別
	 * @param message メッセージテキスト
	 */
	PresetException(
			ErrorKind type,
			String message)
	{
		// Internal counterpart of InheritanceException; the inheritance code converts it before it
		// leaves the package.
		super(message);

		_type = type;
	}

	/**
	 * 例外種別を取得します。
	 * @return 例外種別
	 */
	public final ErrorKind getErrorKind()
	{
		return _type;
	}
}
