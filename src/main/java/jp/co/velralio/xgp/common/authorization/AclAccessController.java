package jp.co.velralio.xgp.common.authorization;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * AclAccessController extends AccessController.
 *
 * AclAccessController Provides a API for the query to the access control list (ACL).
 */
public interface AclAccessController extends AccessController {

	/**
	 * ACL table's Second column name for the internal table. You MUST be set the
	 * ACL table's user column to the column which defined here.
	 */
	String USER_COLUMN = "user";

	/**
	 * ACL table's First column name for the internal table. You MUST be set
	 * the ACL table's target column to the column which defined here.
	 */
	String TARGET_COLUMN = "target";

	/**
	 * Lists object id of the target to which one or more than one of the given
	 * operation can be done by one of the given user.
	 *
	 * @param users
	 *            String array of Users or Groups.
	 * @param operation
	 *            String contains operation.
	 * @return Returns CachedRowSet contains the known object id registered in
	 *         ACL.
	 * @throws SQLException
	 *             If a database access error occurs.
	 */
	public CachedRowSet getTargetList(String[] users, String operation)
			throws SQLException;

}
