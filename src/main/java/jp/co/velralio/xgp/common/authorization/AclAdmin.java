package jp.co.velralio.xgp.common.authorization;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Administration interface for the Access control list (ACL).
 *
 * @see AdministrationException
 */
public interface AclAdmin {

	/**
	 * <i>USER_COLUMN</i> labels the first column of the resultset returned from
	 * {@link AclAdmin#getAcl} method.
	 */
	public static final java.lang.String USER_COLUMN = "user";

	/**
	 * <i>TARGET_COLUMN</i> labels the second column of the resultset returned
	 * from {@link AclAdmin#getAcl} method.
	 */
	public static final java.lang.String TARGET_COLUMN = "target";

	/**
	 * <i>NOPERMISSION_COLUMN</i> labels the third column of the resultset
	 * returned from {@link AclAdmin#getAcl} method.
	 */
	public static final java.lang.String NOPERMISSION_COLUMN = "noPermission";

	/**
	 * Gets ACL of the given target.
	 *
	 * @param target
	 *            an object to be accessed.
	 * @return a set of ACEs registered in ACL labeled with the given target. It
	 *         might be represented in CachedRowSet. The order of the fields in
	 *         the returned rowset is <i>USER</i>, <i>TARGET</i>, etc.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 * @throws SQLException
	 *             If a database access error occurs.
	 */
	public CachedRowSet getAcl(String target) throws SQLException,
			AdministrationException;

	/**
	 * sets a whole ACL for the given target.
	 *
	 * @param target
	 *            an object to be accessed.
	 * @param aceList
	 *            a set of all ACE to be registered.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 * @throws SQLException
	 *             If a database access error occurs.
	 * @see jp.co.velralio.xgp.common.authorization.Ace
	 */
	public void setAcl(String target, Ace[] aceList) throws SQLException,
			AdministrationException;

	/**
	 * deletes a whole ACL for the given target.
	 *
	 * @param target
	 *            an object to be accessed.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 * @throws SQLException
	 *             If a database access error occurs.
	 */
	public void deleteAcl(String target) throws SQLException,
			AdministrationException;

	/**
	 * puts some ACEs in the ACL.
	 *
	 * @param target
	 *            an object to be accessed.
	 * @param aceList
	 *            a set of all ACE to be registered.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 * @throws SQLException
	 *             If a database access error occurs.
	 * @see jp.co.velralio.xgp.common.authorization.Ace
	 */
	public void putAce(String target, Ace[] aceList) throws SQLException,
			AdministrationException;

	/**
	 * deletes some ACEs in the ACL.
	 *
	 * @param target
	 *            an object to be accessed.
	 * @param userList
	 *            a set of all ACE to be registered.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 * @throws SQLException
	 *             If a database access error occurs.
	 */
	public void deleteAce(String target, String[] userList)
			throws SQLException, AdministrationException;

	/**
	 * starts the transaction consists of multiple invocations of the methods.
	 *
	 * The order of ACE, that indicated by the integer in each Ace, will be
	 * fixed at commiting the transaction. The order number must be in the
	 * sequence.
	 *
	 * @see jp.co.velralio.xgp.common.authorization.Ace
	 * @throws SQLException
	 *             If a database access error occurs.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 */
	public void startTransaction() throws SQLException,
			AdministrationException;

	/**
	 * commits the transaction.
	 *
	 * @throws SQLException
	 *             If a database access error occurs.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 */
	public void commitTransaction() throws SQLException,
			AdministrationException;

	/**
	 * cancels the transaction, did by multiple invocations of the methods.
	 * 
	 * @throws SQLException
	 *             If a database access error occurs.
	 * @throws AdministrationException
	 *             In the common pattern of transaction,
	 * 
	 *             <pre>
	 * try{
	 *     control.startTransaction();
	 *     // code for ACL control
	 *     control.commitTransaction();
	 * } catch (AdministrationException ee){
	 *     control.cancelTransaction();
	 * }
	 * </pre>
	 * 
	 *             This will be caused by a wrong sequence of startTransaction,
	 *             diconnecting ACL-server and so on.
	 * @see jp.co.velralio.xgp.common.authorization.Ace
	 */
	public void cancelTransaction() throws SQLException,
			AdministrationException;

}
