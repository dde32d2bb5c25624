/*
 * Answers access-control questions from one relational ACL table whose rows pair a target and a
 * user with a noPermission flag and one boolean column per operation. Each public query opens a
 * fresh connection from the stored URL and credentials, builds SQL text with target and user
 * values escaped by appendQuoted, and releases the connection in a finally block. Operation names
 * become column names in the SQL, so isAllowed and getTargetList first check them against the
 * table's columns with resolveOperationColumn. In all three queries, a noPermission row for any of
 * the given users overrides every permitting row.
 */
package jp.co.velralio.xgp.common.authorization.impl;

import com.sun.rowset.CachedRowSetImpl;

import java.security.Principal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.sql.rowset.CachedRowSet;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authorization.AclAccessController;
import jp.co.velralio.xgp.common.authorization.AclAdmin;
import jp.co.velralio.xgp.common.authorization.Effect;
import jp.co.velralio.xgp.common.authorization.Target;
import jp.co.velralio.xgp.common.util.DbUtils;

/**
 * DefaultAclAccessController is a default implementation of AclAccessController interface.
 *
 */
public class DefaultAclAccessController implements AclAccessController {

	// ---------------------------------------------------------------
	// Member variables
	// ---------------------------------------------------------------
	/** URL. */
	private final String url;
	/** database administrator's name. */
	private final String user;
	/** database administrator's password. */
	private final String password;
	/** The table name. */
	private String tableName = "access_control";

	// ---------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------

	public DefaultAclAccessController(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public DefaultAclAccessController(String url, String user,
			String password, String tableName) {
		// Delegates to the three-argument constructor, then replaces the default table name
		// access_control.
		this(url, user, password);
		this.tableName = tableName;
	}

	// ---------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------

	/*
	 * @see jp.co.velralio.xgp.common.authorization.AccessController#isAllowed(javax.security.auth.Subject, jp.co.velralio.xgp.common.authorization.Target)
	 */
	public Effect isAllowed(Subject subject, Target target) {

		Principal[] p = (Principal[]) subject.getPrincipals().toArray(
				new Principal[0]);
		// Only the first principal of the array is checked and the subject's other principals are
		// ignored. A subject with no principals throws ArrayIndexOutOfBoundsException.
		String[] user = { p[0].getName() };

		return isAllowed(target.getId(), user, target.getAction());
	}

	/*
	 * @see jp.co.velralio.xgp.common.authorization.AccessController#isAllowed(java.lang.String, java.lang.String[], java.lang.String)
	 */
	public Effect isAllowed(String target, String[] users, String operation) {

		// An empty users array is rejected because the IN list built below would otherwise be
		// empty.
		if (target == null || users == null || users.length < 1
				|| operation == null) {
			throw new IllegalArgumentException("BAD PARAMETER");
		}

		Connection connection = null;

		try {
			connection = getConnection();
			// Validating here means an unknown operation raises SQLException, which the catch
			// below turns into INDETERMINATE.
			operation = resolveOperationColumn(connection, operation);
			Statement stmt = connection.createStatement();

			StringBuffer tmpStmt = new StringBuffer();
			final int arrayOutSize = 1;

			tmpStmt.append("SELECT DISTINCT ");
			tmpStmt.append(operation);
			tmpStmt.append(",");
			tmpStmt.append(AclAdmin.NOPERMISSION_COLUMN);
			tmpStmt.append(" FROM ");
			tmpStmt.append(this.tableName);
			tmpStmt.append(" WHERE ");
			tmpStmt.append(DefaultAclAccessController.TARGET_COLUMN);
			tmpStmt.append("=");
			appendQuoted(tmpStmt, target);
			tmpStmt.append(" AND ");
			tmpStmt.append(DefaultAclAccessController.USER_COLUMN);
			tmpStmt.append(" IN (");
			for (int i = 0; i < users.length; i++) {
				if (i != 0) {
					tmpStmt.append(",");
				}
				appendQuoted(tmpStmt, users[i]);
			}
			tmpStmt.append(")");

			// For target doc1, users a and b and operation read, the text is SELECT DISTINCT
			// read,noPermission FROM access_control WHERE target='doc1' AND user IN ('a','b').
			ResultSet rs = stmt.executeQuery(tmpStmt.toString());

			List arrayOut = new ArrayList();
			int i = 0;

			while (rs.next()) {
				/*
				 * A row with noPermission set makes the result DENY
				 * regardless of the other rows.
				 */
				if (rs.getBoolean(AclAdmin.NOPERMISSION_COLUMN)) {
					return new Effect("DENY", null);
				}
				// Collects the operation flag of each row without noPermission set. Because of
				// DISTINCT, rows with equal flag pairs appear only once.
				arrayOut.add(new Boolean(rs.getBoolean(operation)));
			}

			// No matching row means the ACL says nothing about these users and this target.
			// Otherwise any true flag permits: rows (a, read=false) and (b, read=true) give
			// PERMIT, while rows with only false flags give DENY.
			if (arrayOut.size() < arrayOutSize) {
				return new Effect("NOT_APPLICABLE", null);
			} else {
				for (i = 0; i < arrayOut.size(); i++) {
					if (((Boolean) arrayOut.get(i)).booleanValue()) {
						return new Effect("PERMIT", null);
					}
				}
				return new Effect("DENY", null);
			}
		} catch (SQLException ee) {
			// Database failures are logged and reported as INDETERMINATE rather than thrown,
			// unlike the other queries of this class.
			AuthenticationLog.warn("SQLException occurred - " + ee.getMessage(), ee);
			return new Effect("INDETERMINATE", null);
		} finally {
			DbUtils.closeQuietly(connection);
		}
	}

	/*
	 * @see jp.co.velralio.xgp.common.authorization.AccessController#getOperationList(java.lang.String, java.lang.String[])
	 */
	public String[] getOperationList(String target, String[] users)
			throws SQLException {

		if (target == null || users == null || users.length < 1) {
			throw new IllegalArgumentException("BAD PARAMETER");
		}

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			con = getConnection();
			stmt = con.createStatement();

			StringBuffer tmpStmt = new StringBuffer();

			tmpStmt.append("SELECT * FROM ");
			tmpStmt.append(this.tableName);
			tmpStmt.append(" WHERE ");
			tmpStmt.append(DefaultAclAccessController.TARGET_COLUMN);
			tmpStmt.append("=");
			appendQuoted(tmpStmt, target);
			tmpStmt.append(" AND ");
			tmpStmt.append(DefaultAclAccessController.USER_COLUMN);
			tmpStmt.append(" IN (");
			for (int i = 0; i < users.length; i++) {
				if (i != 0) {
					tmpStmt.append(",");
				}
				appendQuoted(tmpStmt, users[i]);
			}
			tmpStmt.append(")");

			rs = stmt.executeQuery(tmpStmt.toString());

			Set set = new HashSet();
			ResultSetMetaData rsmd = rs.getMetaData();
			int numAce = rsmd.getColumnCount();
			// operation columns follow target, user and noPermission
			int n = 4;

			while (rs.next()) {
				/*
				 * A row with noPermission set means no operation is
				 * allowed, regardless of the other rows.
				 */
				if (rs.getBoolean(AclAdmin.NOPERMISSION_COLUMN)) {
					return new String[0];
				}
				// Starts at column 4 and runs to the last column inclusive, relying on the target,
				// user, noPermission column order that AclTableGenerator creates. Each operation
				// whose flag is true in any row is added to the set, and the set drops duplicates
				// across rows.
				for (int i = n; i <= numAce; i++) {
					if (rs.getBoolean(i) && !set.contains(rsmd.getColumnClassName(i))) {
						set.add(rsmd.getColumnName(i));
					}
				}
			}
			// The result order follows the HashSet and is not defined. An empty array, not null,
			// is returned when no operation is permitted.
			if (set.size() > 0) {
				String[] res = new String[set.size()];
				res = (String[]) set.toArray(res);
				return res;
			} else {
				return new String[0];
			}
		} finally {
			DbUtils.closeQuietly(con, stmt, rs);
		}
	}

	/**
	 * @param subject Subject
	 * @param target object id.
	 *
	 * @return String[] operation's name.
	 *
	 * @throws SQLException
	 */
	public String[] getOperationList(String target, Subject subject)
			throws SQLException {

		// Unlike the string overload, null arguments raise NullPointerException here. The subject
		// is reduced to its first principal's name, as in isAllowed.
		if (null == subject || null == target) {
			throw new NullPointerException("One of or both of subject and target are null.");
		}

		Principal[] p = (Principal[]) subject.getPrincipals().toArray(
				new Principal[0]);
		String[] user = { p[0].getName() };

		return getOperationList(target, user);
	}

	/*
	 * @see jp.co.velralio.xgp.common.authorization.AclAccessController#getTargetList(java.lang.String[], java.lang.String)
	 */
	public CachedRowSet getTargetList(String[] users, String operation)
			throws SQLException {

		if (users == null || users.length < 1 || operation == null) {
			throw new IllegalArgumentException("BAD PARAMETER");
		}

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			con = getConnection();
			operation = resolveOperationColumn(con, operation);
			stmt = con.createStatement();

			StringBuffer tmpStmt = new StringBuffer();

			// The user IN clause is built once and appended to both halves of the query.
			tmpStmt.append(DefaultAclAccessController.USER_COLUMN);
			tmpStmt.append(" IN (");
			for (int i = 0; i < users.length; i++) {
				if (i != 0) {
					tmpStmt.append(",");
				}
				appendQuoted(tmpStmt, users[i]);
			}
			tmpStmt.append(")");

			StringBuffer query = new StringBuffer();
			query.append("SELECT DISTINCT ");
			query.append(DefaultAclAccessController.TARGET_COLUMN);
			query.append(" FROM ");
			query.append(this.tableName);
			query.append(" WHERE ");
			query.append(operation);
			query.append("=");
			query.append("TRUE");
			query.append(" AND ");
			query.append(tmpStmt);

			// MINUS removes every target that has a noPermission row for any of the users. For
			// example, if user a has read on t1 and t2 and a noPermission row on t2, only t1 is
			// returned.
			query.append(" MINUS ");
			query.append("(SELECT DISTINCT ");
			query.append(DefaultAclAccessController.TARGET_COLUMN);
			query.append(" FROM ");
			query.append(this.tableName);
			query.append(" WHERE ");
			query.append(AclAdmin.NOPERMISSION_COLUMN);
			query.append("=");
			query.append("TRUE");
			query.append(" AND ");
			query.append(tmpStmt);
			query.append(")");

			rs = stmt.executeQuery(query.toString());

			// Copying the rows into a CachedRowSet before the finally block lets the caller read
			// them after the connection is closed.
			CachedRowSet crs = new CachedRowSetImpl();

			crs.populate(rs);

			return crs;
		} finally {
			DbUtils.closeQuietly(con, stmt, rs);
		}
	}

	/**
	 * Appends quoted(') string to the buffer, doubling embedded quotes.
	 *
	 * @param sb StringBuffer
	 * @param param String
	 */
	private static void appendQuoted(StringBuffer sb, String param) {
		sb.append("'");
		// String.valueOf turns a null parameter into the text null. Doubling quotes keeps the
		// value inside one literal, so O'Brien becomes 'O''Brien'.
		sb.append(String.valueOf(param).replace("'", "''"));
		sb.append("'");
	}

	/**
	 * Checks that the operation names a column of the ACL table.
	 *
	 * @param con Connection
	 * @param operation operation name
	 * @return the operation name
	 * @throws SQLException if the table has no such column
	 */
	private String resolveOperationColumn(Connection con, String operation)
			throws SQLException {
		Statement stmt = con.createStatement();
		try {
			// WHERE 1=0 matches no rows, so the query yields only the table's column metadata.
			ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.tableName
					+ " WHERE 1=0");
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// The match ignores case, and the argument is returned as given rather than in the
				// column's stored spelling.
				if (rsmd.getColumnName(i).equalsIgnoreCase(operation)) {
					return operation;
				}
			}
		} finally {
			stmt.close();
		}
		// Reached only when no column name matched, after the finally block has already closed the
		// statement.
		throw new SQLException("Unknown operation: " + operation);
	}

	/**
	 * Gets Database connection.
	 *
	 * @return a Connection
	 * @throws SQLException
	 */
	private Connection getConnection() throws SQLException {
		// Every query calls this afresh, so no connection is kept between calls.
		return DbUtils.getConnection(this.url, this.user, this.password);
	}

}
