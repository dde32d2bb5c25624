/*
 * Opens a connection through DbUtils for each call and closes it before returning. The query
 * methods prepare the SQL and bind parameters in order. They return either the first column of
 * each row or each row as a map. On failure they print the trace and return the rows read so far.
 * executeBatch runs its statements in one transaction and sends shutdown before closing.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.hsqlutil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.xgp.common.util.DbUtils;

final class HsqlConnection {

	private final String url;

	private final String user;

	private final String password;

	public HsqlConnection(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public final List queryStrings(String query, Object... params) {
		final List rowValues = new Vector();
		Connection connection = null;
		Statement statement = null;
		ResultSet result = null;
		try {
			connection = openConnection();
			statement = prepare(connection, query, params);
			result = ((PreparedStatement) statement).executeQuery();
			while (result.next()) {
				rowValues.add(result.getString(1));
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(connection, statement, null, false);
		}
		// Callers get a read-only view of the collected rows.
		return Collections.unmodifiableList(rowValues);
	}

	public final List queryRows(String querySQL, Object... params) {
		final List resultRows = new Vector();
		Connection connection = null;
		Statement statement = null;
		ResultSet result = null;
		try {
			connection = openConnection();
			statement = prepare(connection, querySQL, params);
			result = ((PreparedStatement) statement).executeQuery();
			ResultSetMetaData meta = result.getMetaData();
			while (result.next()) {
				Map rowMap = new HashMap();
				// JDBC columns count from 1, so the loop runs from 1 to the column count
				// inclusive.
				for (int i = 1; i < meta.getColumnCount() + 1; i++) {
					// Two result columns with the same name keep only the later value.
					rowMap.put(meta.getColumnName(i), result.getString(i));
				}
				resultRows.add(rowMap);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(connection, statement, null, false);
		}
		return Collections.unmodifiableList(resultRows);
	}

	/**
	 * Prepares the query and binds the values to its '?' markers in order.
	 */
	private static PreparedStatement prepare(Connection connection, String query, Object[] params)
			throws SQLException {
		PreparedStatement statement = connection.prepareStatement(query);
		// Value i goes to marker i + 1 because JDBC markers count from 1.
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	public final void executeBatch(List pendingStatements) {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = openConnection();
			statement = connection.createStatement();
			// With auto-commit off the statements commit together at the end, or none do after a
			// rollback.
			connection.setAutoCommit(false);
			for (int i = 0; i < pendingStatements.size(); i++) {
				statement.executeUpdate((String) pendingStatements.get(i));
			}
			connection.commit();
		} catch (ClassNotFoundException e) {
			// A missing driver class is only printed, and the method returns normally with nothing
			// run.
			e.printStackTrace();
		} catch (SQLException e) {
			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			// The rethrow reaches callers as an unchecked exception after the rollback.
			throw new IllegalStateException(e);
		} finally {
			closeResources(connection, statement, null, true);
		}
	}

	private Connection openConnection() throws ClassNotFoundException,
			SQLException {
		return DbUtils.getConnection(
				url, user, password);
	}

	private static void closeResources(Connection connection,
			Statement statement, ResultSet result, boolean shutdown) {
		// HSQLDB's SHUTDOWN closes the database. It is sent only after a batch, and its errors are
		// ignored so the close below still runs.
		if (shutdown && statement != null) {
			try {
				statement.execute("shutdown");
			} catch (SQLException e) {
				// ignore errors on database shutdown
			}
		}
		DbUtils
				.closeQuietly(connection,
						statement, null);
	}

}
