/*
 * Builds SQL text for an HSQLDB file database and runs it through HsqlConnection. Reads run at
 * once and return lists. add, update, alter and delete only queue statements until executeUpdate
 * sends the queue as one transaction. createTable runs on its own. Table names are quoted, column
 * names go in as given, and values are written with single quotes doubled.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.hsqlutil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HSQLDBAccess {

	private final HsqlConnection database;

	/**
	 * SQL strings queued by the write methods in call order; executeUpdate runs them in that order
	 * and clears the list even when the batch fails.
	 */
	private final List pendingStatements;

	/**
	 * A file of data/regex gives the URL jdbc:hsqldb:file:data/regex, opened with the sa account.
	 */
	public HSQLDBAccess(String file) {
		final String jdbcUrl = new StringBuffer().append("jdbc:hsqldb:file:")
				.append(file).toString();
		database = new HsqlConnection(jdbcUrl, "sa", "");
		pendingStatements = new Vector();
	}

	public void createTable(String tableName, List columnNames,
			String primaryKey) {
		// Lists table names in the PUBLIC schema, so an existing table, matched
		// case-insensitively, is left untouched.
		final List tables = query("INFORMATION_SCHEMA.SYSTEM_TABLES",
				"TABLE_NAME", "TABLE_SCHEM", "PUBLIC", true);
		int index = 0;
		while (index < tables.size()) {
			if (tableName.equalsIgnoreCase((String) tables.get(index))) {
				return;
			}
			index++;
		}

		final StringBuffer sql = new StringBuffer(500);
		sql.append("CREATE TABLE "
				+ new StringBuffer().append("\"").append(
						tableName).append("\"").append(" (").toString());
		// Every column is VARCHAR(100); columns [IN, OUT] with primary key IN on table T give
		// CREATE TABLE "T" (IN VARCHAR(100) primary key,OUT VARCHAR(100)).
		for (int i = 0; i < columnNames.size(); i++) {
			if (i != 0) {
				sql.append(",");
			}
			sql
					.append(new StringBuffer()
							.append(columnNames.get(i))
							.append(" VARCHAR(")
							.append(100)
							.append(")")
							.toString());
			// primaryKey is dereferenced for each column, so it must not be null when columnNames
			// has entries.
			if (primaryKey.equals(columnNames.get(i))) {
				sql.append(" primary key");
			}
		}
		sql.append(")");
		final Vector statements = new Vector();
		statements.add(sql.toString());
		// Runs straight away in its own batch and does not join pendingStatements.
		database.executeBatch(statements);
	}

	public List query(String tableName) {
		final String query = SqlBuilder.buildSelect(
				tableName, "*", false);
		return database.queryRows(query);
	}

	public List query(String tableName, String filterColumn,
			String filterValue) {
		final String query = SqlBuilder
				.buildSelect(tableName, "*", filterColumn, filterValue, false);
		// filterValue is bound to the first parameter marker of the statement SqlBuilder returns.
		return database.queryRows(query, filterValue);
	}

	public List query(String tableName, String column) {
		final String query = SqlBuilder.buildSelect(
				tableName, column, false);
		return database.queryStrings(query);
	}

	public List query(String tableName, String column,
			String filterName, String filterValue, boolean isAnd) {
		final String query = SqlBuilder.buildSelect(tableName, column,
				filterName, filterValue, isAnd);
		return database.queryStrings(query, filterValue);
	}

	public List query(String tableName, String column,
			Map conditions) {
		String query = new StringBuffer().append("SELECT ").append(column)
				.append(" FROM ").append("\"").append(tableName).append("\"")
				.append(" WHERE ").toString();
		String conditionColumn;
		// The update clause runs after each body step, so each key appends COL ='value' and;
		// conditions {A=x} with column c on table T give SELECT c FROM "T" WHERE A ='x' and before
		// the trim below.
		for (Iterator iterator = conditions.keySet().iterator(); iterator
				.hasNext(); query = new StringBuffer().append(query).append(
				conditionColumn).append(" ='").append(
				escapeLiteral(conditions.get(conditionColumn))).append("'").append(" and ")
				.toString()) {
			conditionColumn = (String) iterator.next();
		}

		// An empty map leaves no " and" to find, so lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		query = query.substring(0, query.lastIndexOf(" and"));
		return database.queryStrings(query);
	}

	public void add(String tableName, Map values) {
		final Set set = values.entrySet();
		final StringBuffer sql = new StringBuffer(500);
		sql.append("INSERT INTO "
				+ new StringBuffer().append("\"").append(
						tableName).append("\"").append(" (").toString());
		// Both loops walk the same entry set, so column names and values come out in the same
		// order and line up by position.
		for (final Iterator iterator = set.iterator(); iterator.hasNext();) {
			final java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			sql.append(new StringBuffer().append(entry.getKey())
					.append(",").toString());
		}

		sql.deleteCharAt(sql.length() - 1);
		sql.append(") values (");
		for (final Iterator iterator = set.iterator(); iterator.hasNext();) {
			final java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			sql.append(new StringBuffer().append("'").append(
					escapeLiteral(entry.getValue())).append("',").toString());
		}

		sql.deleteCharAt(sql.length() - 1);
		sql.append(")");
		pendingStatements.add(sql.toString());
	}

	public void update(String tableName, Map values,
			String filterName, String filterValue) {
		final Set set = values.entrySet();
		final StringBuffer sql = new StringBuffer(500);
		sql.append("UPDATE "
				+ new StringBuffer().append("\"").append(
						tableName).append("\"").append(" SET ").toString());
		for (final Iterator iterator = set.iterator(); iterator.hasNext();) {
			final java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			sql.append(new StringBuffer().append((String) entry.getKey())
					.append("='").append(escapeLiteral(entry.getValue()))
					.append("',").toString());
		}

		// Drops the comma after the last SET pair; filterValue is escaped but filterName is
		// written as given.
		sql.deleteCharAt(sql.length() - 1);
		sql.append(new StringBuffer().append(" WHERE ").append(filterName)
				.append("='").append(escapeLiteral(filterValue)).append("'").toString());
		pendingStatements.add(sql.toString());
	}

	public void update(String tableName, Map values, Map conditions) {
		final Set set = values.entrySet();
		final StringBuffer sql = new StringBuffer(500);
		sql.append("UPDATE "
				+ new StringBuffer().append("\"").append(
						tableName).append("\"").append(" SET ").toString());
		for (final Iterator iterator = set.iterator(); iterator.hasNext();) {
			final java.util.Map.Entry entry = (java.util.Map.Entry) iterator
					.next();
			sql.append(new StringBuffer().append((String) entry.getKey())
					.append("='").append(escapeLiteral(entry.getValue()))
					.append("',").toString());
		}

		sql.deleteCharAt(sql.length() - 1);
		sql.append(" WHERE ");
		for (final Iterator iterator = conditions.keySet().iterator(); iterator
				.hasNext();) {
			final String conditionColumn = (String) iterator.next();
			sql.append(new StringBuffer().append(conditionColumn).append("='")
					.append(escapeLiteral(conditions.get(conditionColumn)))
					.append("'").append(" and ").toString());
		}

		// Cuts from the last and, so {A=x} leaves WHERE A='x' followed by one space.
		final String query = sql.substring(0, sql.lastIndexOf("and"))
				.toString();
		pendingStatements.add(query);
	}

	public void alter(String tableName, List columnNames) {
		final Iterator iterator = columnNames.iterator();
		while (iterator.hasNext()) {
			final String columnName = (String) iterator.next();
			String sql = new StringBuffer()
					.append("ALTER TABLE ")
					.append("\"")
					.append(tableName)
					.append("\"")
					.append(" ADD ")
					.append(columnName).append(" VARCHAR(").append(100).append(
							")").toString();
			pendingStatements.add(sql);
		}
	}

	public void delete(String tableName, String filterName,
			String filterValue) {
		// With either filter argument null there is no WHERE clause and every row of the table is
		// deleted.
		String sql = null != filterName && null != filterValue ? new StringBuffer()
				.append("DELETE FROM ").append("\"").append(tableName).append(
						"\"").append(" WHERE ").append(filterName).append("='")
				.append(escapeLiteral(filterValue)).append("'").toString()
				: new StringBuffer().append("DELETE FROM ").append("\"")
						.append(tableName).append("\"").toString();
		pendingStatements.add(sql);
	}

	/**
	 * For end 3 on table T the text built is SELECT  LIMIT 2 3 (*) FROM "T".
	 */
	public List query(String tableName, int end) {
		final String query = new StringBuffer().append("SELECT ")
				.append(" LIMIT ").append(end - 1).append(" ").append(end)
				.append(" (*) FROM ").append("\"").append(tableName).append(
						"\"").toString();
		return database.queryRows(query);
	}

	public void executeUpdate() {
		// An empty queue opens no connection.
		if (pendingStatements.size() != 0) {
			try {
				database.executeBatch(pendingStatements);
			} finally {
				// A failed batch is rolled back and dropped, so later writes do not repeat it.
				pendingStatements.clear();
			}
		}
	}

	/**
	 * Doubles single quotes, so O'Neil becomes O''Neil; a null value becomes the text null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

}
