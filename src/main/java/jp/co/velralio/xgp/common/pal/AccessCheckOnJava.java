/*
 * Grants access only when the current access control context holds a PasswordPermission named
 * "devicePassword".
 */
package jp.co.velralio.xgp.common.pal;

import java.security.AccessControlException;
import java.security.AccessController;

import jp.co.velralio.xgp.common.authentication.utils.PasswordPermission;

/**
 * JAVA実行環境下のAccessCheckクラス。
 *
 */
public class AccessCheckOnJava extends AccessCheck {

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.pal.AccessCheck#isPermitted()
	 */
	public boolean isPermitted() {
		boolean res = true;
		PasswordPermission perm = new PasswordPermission("devicePassword");

		try {
			AccessController.checkPermission(perm);
		} catch (AccessControlException e) {
			// A denied permission check is reported as false instead of letting the exception
			// propagate.
			res = false;
		}

		return res;
	}

}
