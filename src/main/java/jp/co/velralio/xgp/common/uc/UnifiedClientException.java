/*
 * Carries a UCExceptionType plus an optional component ID, error code and action code, alongside
 * the standard exception message. Constructors take different subsets of these, and fields not
 * given keep null or 0. Only the component ID, error code and action code can be changed
 * afterwards through setters.
 */
package jp.co.velralio.xgp.common.uc;

public class UnifiedClientException extends Exception
{
	private static final long serialVersionUID = -3773267001316444279L;

	/**
	 * Left null by the protected no-argument constructor; after deserialization it resolves to the
	 * shared UCExceptionType constant, so getType() == UCExceptionType.IO_ERROR still holds.
	 */
	private UCExceptionType type;


	private String component_ID = null;


	private int error_Code = 0;


	private int action_Code = 0;

	protected UnifiedClientException()
	{
	}

	/**
	 * Constructors without a message string leave getMessage() null.
	 */
	public UnifiedClientException(UCExceptionType type)
	{
		this.type = type;

		this.component_ID = null;

		this.error_Code = 0;

		this.action_Code = 0;

	}

	public UnifiedClientException(UCExceptionType type, String message)
	{

		// 親クラスのコストラクタを呼び出す
		super(message);

		this.type = type;

		this.component_ID = null;

		this.error_Code = 0;

		this.action_Code = 0;

	}

	/**
	 * Action code stays 0 here; for example, (IO_ERROR, "comp", 5) gives getErrorCode() 5,
	 * getActionCode() 0 and a null message.
	 */
	public UnifiedClientException(UCExceptionType type, String component_ID,
			int error_Code)
	{

		this.type = type;

		this.component_ID = component_ID;

		this.error_Code = error_Code;

	}

	public UnifiedClientException(UCExceptionType type, String component_ID,
			int error_Code, int action_Code)
	{

		this.type = type;

		this.component_ID = component_ID;

		this.error_Code = error_Code;

		this.action_Code = action_Code;

	}

	public UnifiedClientException(UCExceptionType type, String component_ID,
			int error_Code, String message)
	{

		// 親クラスのコストラクタを呼び出す
		super(message);

		this.type = type;

		this.component_ID = component_ID;

		this.error_Code = error_Code;

	}

	public UnifiedClientException(UCExceptionType type, String component_ID,
			int error_Code, int action_Code, String message)
	{

		// 親クラスのコストラクタを呼び出す
		super(message);

		this.type = type;

		this.component_ID = component_ID;

		this.error_Code = error_Code;

		this.action_Code = action_Code;

	}

	/***************************************************************************
	 * メソッド
	 **************************************************************************/

	/** ゲッター／セッター */

	public UCExceptionType getType()
	{

		return type;

	}

	public String getComponentID()
	{

		return component_ID;

	}

	/**
	 * There is no setter for type, so it stays fixed once the exception is constructed.
	 */
	public void setComponentID(String component_ID)
	{

		this.component_ID = component_ID;

	}

	public int getErrorCode()
	{

		return error_Code;

	}

	public void setErrorCode(int error_Code)
	{

		this.error_Code = error_Code;

	}

	public int getActionCode()
	{

		return action_Code;

	}

	public void setActionCode(int action_Code)
	{

		this.action_Code = action_Code;

	}

}
