/*
 * Decrypts screen part values for the UI framework by passing each value straight to
 * CryptUtilWrapper's common-key decryption for persisted data and returning its result unchanged.
 */
package jp.co.velralio.xgp.sdip.apl;

import jp.co.velralio.xgp.common.uiframework.UIPartValueDecripter;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;

public class ScreenPartValueDecrypter implements UIPartValueDecripter {

	/**
	 * @see jp.co.velralio.xgp.common.uiframework.UIPartValueDecripter#decrypt(java.lang.String)
	 */
	public String decrypt(final String target) {
        //
		// CryptUtilWrapper経由の復号
		//
		final String decryptedValue = CryptUtilWrapper.decryptByCommonKeyForPerpetuatedData(target);
		return decryptedValue;
	}

}
