package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.hsqlutil;

/**
 * Builds the SELECT statements of {@link HSQLDBAccess}. A filter value never goes into the
 * statement text: the filter is written as a '?' marker and the caller binds the value.
 */
final class SqlBuilder {

    private SqlBuilder() {
    }

    /**
     * SELECT column FROM table.
     *
     * @param tableName table name
     * @param column column list ("*" for all)
     * @param plainTableName true to use the name as given (schema-qualified system tables),
     *            false to quote it as the tables made by createTable are
     */
    static String buildSelect(String tableName, String column, boolean plainTableName) {
        return new StringBuffer().append("SELECT ").append(column).append(" FROM ")
                .append(tableRef(tableName, plainTableName)).toString();
    }

    /**
     * SELECT column FROM table WHERE filterColumn = ?. The caller binds filterValue to the
     * marker.
     */
    static String buildSelect(String tableName, String column, String filterColumn,
            String filterValue, boolean plainTableName) {
        // Example: ("t", "*", "IN", v, false) gives SELECT * FROM "t" WHERE IN = ?. filterValue is
        // not read here.
        return new StringBuffer().append(buildSelect(tableName, column, plainTableName))
                .append(" WHERE ").append(filterColumn).append(" = ?").toString();
    }

    /**
     * Quoting keeps the name's case as written, which matches the quoted names createTable makes.
     */
    private static String tableRef(String tableName, boolean plainTableName) {
        return plainTableName ? tableName : "\"" + tableName + "\"";
    }
}
