/*
 * Reports activation from the licensing check: LicensedClass.check returning normally means
 * activated, while ClassNotFoundException means not activated.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import jp.co.velralio.xgp.common.activation.LicensedClass;

/**
 * アクティベーションの状態を返すクラス。<br>
 * 
 */
public class ActivationHandlingByServer implements ActivationHandler
{

    /*
     * 該当カテゴリのアクティベーション状態を返す。<br>
     */
	public boolean isActivated(final String name, final String version)
	{
		boolean status;
		try
		{
			LicensedClass.check( name, version );
			status = true;
		}
		catch (ClassNotFoundException e)
		{
			status = false;
		}

		return status;

	}

}
