/*
 * Checked exception for configuration failures that carries a GlobalConfigurationExceptionType,
 * which can be read back through getType or, by name, through getName.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

public class GlobalConfigurationException extends Exception
{

	private GlobalConfigurationExceptionType type;

	public GlobalConfigurationException(GlobalConfigurationExceptionType type)
	{
		super();
		this.type = type;
	}

	public GlobalConfigurationException(GlobalConfigurationExceptionType type,
			Throwable cause)
	{
		super();
		this.type = type;
	}

	public GlobalConfigurationException(GlobalConfigurationExceptionType type,
			String message)
	{
		super(message);

		this.type = type;
	}

	public GlobalConfigurationException(GlobalConfigurationExceptionType type,
			String message, Throwable cause)
	{
		super();
		this.type = type;
	}

	/**
	 * 
	 * @return GlobalConfigurationExceptionType タイプを取得する
	 */
	public GlobalConfigurationExceptionType getType()
	{
		return this.type;
	}

	/**
	 * 
	 * @return String タイプ名を取得する
	 */
	public String getName()
	{
		// Throws NullPointerException when the exception was built with a null type.
		return this.type.getName();
	}

}
