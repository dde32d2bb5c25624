/*
 * Keeps access-control entries in a database table, one row per target and user, each holding a
 * noPermission flag plus one boolean column per operation. Reads return a disconnected
 * CachedRowSet. Deletes remove rows either by target or by target and a list of users. setAcl and
 * putAce delete the affected rows and reinsert the given entries inside one transaction. Every
 * statement gets its connection from getConnection, which returns the open transaction connection
 * once startTransaction has set it, so nested deletes and inserts share that connection and
 * releaseConnection leaves it open until commitTransaction or cancelTransaction closes it.
 */
package jp.co.velralio.xgp.common.authorization.impl;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authorization.Ace;
import jp.co.velralio.xgp.common.authorization.AclAdmin;
import jp.co.velralio.xgp.common.util.DbUtils;

/**
 * デフォルトのACL管理クラス。
 */
public class DefaultAclAdmin implements AclAdmin {
    /**
     * These connection settings are passed to DbUtils.getConnection each time a statement runs
     * outside a transaction, so each such call opens its own connection.
     */
    private final String dbUrl;
    private final String dbUser;
    private final String dbPassword;
    /**
     * Non-null only between startTransaction and commitTransaction or cancelTransaction; while it
     * is set, getConnection returns it and releaseConnection leaves it open.
     */
    private Connection transactionConnection = null;
    /**
     * The table name is appended to the SQL text as given, not bound as a parameter, in every
     * statement this class builds.
     */
    private String tableName = "access_control";

    /**
     * コンストラクタ。
     * 
     * @param dbUrl
     *            DBのURL
     * @param dbUser
     *            DBのユーザ
     * @param dbPassword
     *            DBのパスワード
     */
    public DefaultAclAdmin(String dbUrl, String dbUser, String dbPassword) {
        this.dbUrl = dbUrl;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
    }

    /**
     * コンストラクタ。
     * 
     * @param dbUrl
     *            DBのURL
     * @param dbUser
     *            DBのユーザ
     * @param dbPassword
     *            DBのパスワード
     * @param tableName
     *            テーブル名
     */
    public DefaultAclAdmin(String dbUrl, String dbUser, String dbPassword,
            String tableName) {
        // Reuses the three-argument constructor, then replaces the default table name.
        this(dbUrl, dbUser, dbPassword);
        this.tableName = tableName;
    }

    /**
     * {@inheritDoc}
     */
    public CachedRowSet getAcl(String target) throws SQLException {
        Connection con = null;
        ResultSet rst = null;

        if (target == null) {
            throw new IllegalArgumentException("BAD PARAMETER");
        }

        try {
            con = getConnection();
            StringBuffer where = new StringBuffer();

            where.append("SELECT * FROM ");
            where.append(tableName);
            where.append(" WHERE ");
            where.append("target");
            where.append("=?");
            PreparedStatement stmt = con.prepareStatement(where.toString());
            stmt.setString(1, target);
            rst = stmt.executeQuery();

            // Copies the rows of the result into memory, so the caller can still read them after
            // releaseConnection has closed a non-transactional connection.
            CachedRowSet ret = new CachedRowSetImpl();

            ret.populate(rst);
            return ret;

        } finally {
            // Inside a transaction this leaves the shared connection open; otherwise it closes the
            // connection opened above.
            releaseConnection(con);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setAcl(String target, Ace[] aceList) throws SQLException {

        Connection con = null;
        PreparedStatement stmt = null;

        // At least one entry is required because the column list is taken from aceList[0].
        if ((target == null) || (aceList == null) || (aceList.length < 1)) {
            throw new IllegalArgumentException("BAD PARAMETER");
        }

        try {
            // Throws IllegalStateException if a transaction is already open on this instance, and
            // the catch below does not handle it, so setAcl cannot run inside a caller's own
            // transaction.
            startTransaction();
            // Runs on the transaction connection, so removing all existing rows for the target is
            // undone if any insert below fails.
            deleteAcl(target);
            // Column names come only from the first ACE's operation keys; every other ACE must
            // hold a Boolean under each of these keys, or the whole change is rolled back with an
            // SQLException.
            String[] opeNames = (String[]) aceList[0].getOperation().keySet()
                    .toArray(new String[0]);

            con = getConnection();
            StringBuffer sql = new StringBuffer();

            sql.append("INSERT INTO ");
            sql.append(tableName);
            sql.append(" (");
            sql.append("target");
            sql.append(",");
            sql.append("user");
            sql.append(",");
            sql.append("noPermission");
            // For example, operations read and write give INSERT INTO access_control
            // (target,user,noPermission,read,write) VALUES (?,?,?,?,?).
            for (int i = 0; i < opeNames.length; i++) {
                sql.append(",");
                sql.append(opeNames[i]);
            }

            sql.append(") VALUES (?"); // target.

            sql.append(",?,?"); // user, noPermission.

            for (int i = 0; i < opeNames.length; i++) {
                // ope.
                sql.append(",?");
            }

            sql.append(")");
            stmt = con.prepareStatement(sql.toString());

            for (int j = 0; j < aceList.length; j++) {
                stmt.setString(1, target); // target.
                stmt.setString(2, aceList[j].getUser()); // user.
                stmt.setBoolean(3, aceList[j].isNoPermission()); // noPermission.

                Map ope = aceList[j].getOperation();

                // Values are bound in the same opeNames order that built the column list, so the
                // map's key order does not matter; operation i goes to parameter i + 4, after
                // target, user and noPermission.
                for (int i = 0; i < opeNames.length; i++) {
                    Boolean flag = (Boolean) ope.get(opeNames[i]);
                    if (flag == null) {
                        throw new SQLException("Missing operation: " + opeNames[i]);
                    }
                    stmt.setBoolean(i + 4, flag.booleanValue());
                }

                // Runs one INSERT per entry on the same prepared statement, with all parameters
                // overwritten on each pass.
                stmt.executeUpdate(); // excecute.
            }

            // Committing also closes the transaction connection and clears the field.
            commitTransaction();

        } catch (SQLException e) {
            AuthenticationLog.debug(
                    "DefaulAclAdmin#setAcl() - SQLException", e);
            // Rolls back the delete and any rows inserted so far, then closes the transaction
            // connection and clears the field before rethrowing.
            cancelTransaction();
            throw e;

        } finally {
            releaseConnection(con);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteAcl(String target) throws SQLException {

        Connection con = null;
        PreparedStatement stmt = null;

        if (target == null) {
            throw new IllegalArgumentException("BAD PARAMETER");
        }

        try {
            con = getConnection();

            StringBuffer where = new StringBuffer();

            where.append("DELETE FROM ");
            where.append(tableName);
            where.append(" WHERE ");
            where.append("target");
            where.append("=?");
            stmt = con.prepareStatement(where.toString());
            stmt.setString(1, target);
            // Removes every row for the target; finding no rows is not an error.
            stmt.executeUpdate();

        } finally {
            releaseConnection(con);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void putAce(String target, Ace[] aceList) throws SQLException {

        if ((target == null) || (aceList == null) || (aceList.length < 1)) {
            throw new IllegalArgumentException("BAD PARAMETER");
        }

        Connection con = null;
        PreparedStatement stmt = null;

        try {

            // The users are collected before the transaction starts so that only their existing
            // rows are replaced, while other users' entries for the same target stay.
            List<String> targetUsers = new ArrayList<String>();
            for (int i = 0; i < aceList.length; i++) {
                targetUsers.add(aceList[i].getUser());
            }
            String[] targetUserAry = (String[]) targetUsers
                    .toArray(new String[0]);

            startTransaction();
            // Shares the transaction connection, so this removal is rolled back together with the
            // inserts if anything fails.
            deleteAce(target, targetUserAry);

            con = getConnection();

            StringBuffer sql = new StringBuffer();
            // As in setAcl, the first entry's operation keys decide the columns, and every later
            // entry must supply a value for each of them.
            String[] opeNames = (String[]) aceList[0].getOperation().keySet()
                    .toArray(new String[0]);

            sql.append("INSERT INTO ");
            sql.append(tableName);
            sql.append(" (");
            sql.append("target");
            sql.append(",");
            sql.append("user");
            sql.append(",");
            sql.append("noPermission");
            for (int i = 0; i < opeNames.length; i++) {
                sql.append(",");
                sql.append(opeNames[i]);
            }

            sql.append(") VALUES (?"); // target.

            sql.append(",?,?"); // user, noPermission.

            for (int i = 0; i < opeNames.length; i++) {
                // ope.
                sql.append(",?");
            }

            sql.append(")");
            stmt = con.prepareStatement(sql.toString());

            for (int j = 0; j < aceList.length; j++) {
                stmt.setString(1, target); // target.
                stmt.setString(2, aceList[j].getUser()); // user.
                stmt.setBoolean(3, aceList[j].isNoPermission()); // noPermission.

                Map ope = aceList[j].getOperation();

                for (int i = 0; i < opeNames.length; i++) {
                    // If aceList[0] has read and write but a later entry has only read,
                    // ope.get("write") is null and the SQLException rolls back every change of
                    // this call, including the delete.
                    Boolean flag = (Boolean) ope.get(opeNames[i]);
                    if (flag == null) {
                        throw new SQLException("Missing operation: " + opeNames[i]);
                    }
                    stmt.setBoolean(i + 4, flag.booleanValue());
                }

                stmt.executeUpdate(); // excecute.
            }

            commitTransaction();

        } catch (SQLException e) {
            AuthenticationLog.debug(
                    "DefaulAclAdmin#putAce() - SQLException", e);
            cancelTransaction();
            throw e;

        } finally {
            releaseConnection(con);
        }

    }

    /**
     * {@inheritDoc}
     */
    public void deleteAce(String target, String[] users) throws SQLException {
        Connection con = null;
        PreparedStatement stmt = null;

        if ((target == null) || (users == null) ) {
            throw new IllegalArgumentException("BAD PARAMETER");
        }

        try {
            con = getConnection();

            StringBuffer where = new StringBuffer();

            where.append("DELETE FROM ");
            where.append(tableName);
            where.append(" WHERE ");
            where.append("target");
            where.append("=?");
            where.append(" AND ");
            where.append("user");
            where.append(" IN (");
            // Builds one placeholder per user, for example two users give IN (?,?); with an empty
            // array the list is IN ().
            for (int i = 0; i < users.length; i++) {
                if (i != 0) {
                    where.append(",");
                }
                where.append("?");
            }
            where.append(")");

            stmt = con.prepareStatement(where.toString());
            stmt.setString(1, target);
            // User values start at parameter 2 because parameter 1 holds the target.
            for (int i = 0; i < users.length; i++) {
                stmt.setString(i + 2, users[i]);
            }
            stmt.executeUpdate();

        } finally {
            releaseConnection(con);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void startTransaction() throws SQLException {
        // Allows only one transaction per instance, so a second start before commit or cancel is
        // refused.
        if (transactionConnection != null) {
            throw new IllegalStateException("The Other transaction is running!");
        }
        transactionConnection = getConnection();
        // Manual-commit mode marks the transaction as running; commitTransaction checks for it.
        transactionConnection.setAutoCommit(false);
    }

    /**
     * {@inheritDoc}
     */
    public void commitTransaction() throws SQLException {
        // Requires startTransaction to have run and the connection to still be in manual-commit
        // mode.
        if (transactionConnection == null
                || transactionConnection.getAutoCommit()) {
            throw new IllegalStateException("No transaction is running.");
        }
        try {
            transactionConnection.commit();
            // Auto-commit is restored before the connection is closed.
            transactionConnection.setAutoCommit(true);
            closeTransaction();

            transactionConnection = null;
        } catch (SQLException e) {
            AuthenticationLog.debug(
                    "DefaulAclAdmin#commitTransaction() - SQLException", e);
            // On any failure here, the connection is rolled back while still in manual mode, then
            // closed and cleared, so a new transaction can start.
            cancelTransaction();
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void cancelTransaction() throws SQLException {

        // Can be called with no transaction open: nothing is rolled back, and closeTransaction
        // skips the null field.
        if (transactionConnection != null
                && !transactionConnection.getAutoCommit()) {
            transactionConnection.rollback();
        }
        closeTransaction();

        transactionConnection = null;
    }

    /**
     * トランザクション中の場合はトランザクション用のコネクション、そうでなければDBコネクションを返す。
     * 
     * @return トランザクション用のコネクションかDBコネクション
     * @throws SQLException
     *             SQL例外発生時
     */
    private Connection getConnection() throws SQLException {
        if (transactionConnection == null) {
            return DbUtils.getConnection(dbUrl, dbUser, dbPassword);
        }
        return transactionConnection;
    }

    /**
     * DBコネクションを放棄する。
     * 
     * @param con
     *            DBコネクション
     * @throws SQLException
     *             SQL例外発生時
     */
    private void releaseConnection(Connection con) throws SQLException {

        if (con != null) {
            // While a transaction is open nothing is closed, because con is then the transaction
            // connection that later steps still use.
            if (transactionConnection == null) {
                con.close();
            }
        }
    }

    /**
     * トランザクション終了。トランザクション用のコネクションを閉じる。
     * 
     * @throws SQLException
     *             SQL例外発生時
     */
    private void closeTransaction() throws SQLException {
        if (transactionConnection != null) {
            // Does not clear the field; both callers set it to null right afterwards.
            transactionConnection.close();
        }
    }
}
