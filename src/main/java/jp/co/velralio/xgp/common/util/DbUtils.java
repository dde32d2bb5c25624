/*
 * Builds HSQLDB DataSource objects from a JDBC URI by reflection, opens connections from them, and
 * closes JDBC resources while tolerating null and close failures. newConnection and getConnection
 * go through getDataSource to newDataSource. newDataSource requires the "jdbc:hsqldb:" prefix. It
 * then tries the first implementation class, splitting the URI into connection type, host, port,
 * path and database name and applying each through reflective setters. If that class cannot be
 * loaded, it tries the second class and passes the whole URI as the database. If neither class
 * loads, it throws SQLException.
 */
package jp.co.velralio.xgp.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * データベースアクセスのユーティリティ・クラス。<BR>
 * <BR>
 * <B>Description:</B>
 * <UL>
 * <LI>データベース接続(<CODE>Connection</CODE>)は<CODE>
 * getConnection(jdbcURI, user, passwd)</CODE>で行う。
 * ユーザ名とパスワードを別途指定する場合は<CODE>
 * getDataSource(jdbcURI).getConnection(user, passwd)</CODE>とする。
 * <LI>データソースは HSQLDB の<CODE>DataSource</CODE>実装をリフレクションで生成する。
 * <LI><CODE>Connection, Statement,
 * ResultSet</CODE> 各々を引数として持つクローズ用メソッドがある。
 * どれだけリソースを所有しているかによって、その都度選べば良い。
 * </UL>
 */
public class DbUtils {

    //****************************************************************
    //* static field
    //****************************************************************
    /** ロガーインスタンス。 */
    private static final Logger logger = Logger.getLogger(DbUtils.class);

    /**
     * デフォルトコンストラクタ。<BR>
     * インスタンス化させない。
     */
    private DbUtils() {
    }

    /**
     * コネクションのクローズ。<BR>
     *
     * 引数が <CODE>null</CODE> でなければ、<CODE>connection.close()</CODE>を呼ぶ。
     * <CODE>close()</CODE>で発生する <CODE>SQLException</CODE>は無視する。
     *
     * @param  connection  クローズしようとするコネクション。
     */
    public static void closeQuietly(final Connection connection) {
        // A null argument is allowed and does nothing, so callers can pass resources that were
        // never opened.
        if (null != connection) {
            try {
                connection.close();
            }
            catch (final SQLException ex) {
                // The SQLException is only logged at trace level and never rethrown, so cleanup
                // code calling this keeps going.
                logIgnoredException(ex);
            }
        }
    }

    /**
     * コネクション、ステートメント及び結果のクローズ。<BR>
     *
     * リソースを [結果→ステートメント→コネクション] の順にクローズします。
     * <CODE>null</CODE>の引数は無視します。
     *
     * @param connection

     * @param statement

     * @param resultSet
     */
    public static void closeQuietly(final Connection connection,final Statement statement,final ResultSet resultSet) {
    	// The result set is closed first, then the statement, then the connection that owns them.
    	// Each call swallows its own SQLException, so a failure on the result set still lets the
    	// statement and connection close. Any of the three may be null.
    	closeQuietly(resultSet);
    	closeQuietly(statement);
    	closeQuietly(connection);
    }

    /**
     * <CODE>ResultSet</CODE> のクローズ。<BR>
     *
     * 引数が<CODE>null</CODE>でなければ、その <CODE>resultSet.close()</CODE>を呼ぶ。
     * <CODE>close()</CODE>
     * で発生する<CODE>SQLException</CODE>は無視する。
     *
     * @param  resultSet  クローズしようとする <CODE>ResultSet</CODE>
     */
    public static void closeQuietly(final ResultSet resultSet) {
        if (null != resultSet) {
            try {
                resultSet.close();
            }
            catch (final SQLException ex) {
                logIgnoredException(ex);
            }
        }
    }

    /**
     * <CODE>Statement</CODE> のクローズ。<BR>
     *
     * 引数が<CODE>null</CODE>でなければ、その<CODE>statement.close()</CODE>を呼ぶ。
     * <CODE>close()</CODE>
     * で発生する<CODE>SQLException</CODE>は無視する。
     *
     * @param  statement  クローズしようとする<CODE>Statement</CODE>
     */
    public static void closeQuietly(final Statement statement) {
        if (null != statement) {
            try {
                statement.close();
            }
            catch (final SQLException ex) {
                logIgnoredException(ex);
            }
        }
    }

    /**
     * コネクションの生成。<BR>
     *
     * @param  jdbcURI  コネクションの生成に使う JDBC URI。
     * @param  user     コネクションの生成に使うユーザ名。
     * @param  passwd   コネクションの生成に使うパスワード。
     * @return 生成した{@link java.sql.Connection}インスタンス。
     * @throws java.sql.SQLException データ源に接続しようとした時にエラーが起きる。
     */
    public static Connection getConnection(
        final String jdbcURI,
        final String user,
        final String passwd) throws SQLException {
        // Delegates to newConnection, so a null argument gives NullPointerException rather than
        // SQLException.
        return newConnection(jdbcURI, user, passwd);
    }

    /**
     * Data Source の生成。<BR>
     *
     * @param  dbURI  Data Source の生成に使う JDBC URI。
     * @return 生成したデータソース -
     *         {@link javax.sql.DataSource}インスタンス。
     * @throws java.sql.SQLException データソースを生成できない時にエラーが起きる。
     */
    public static DataSource getDataSource(final String dbURI)
        throws SQLException {
        // Each call builds a new DataSource; nothing is cached.
        return newDataSource(dbURI);
    }

    /**
     * コネクションの生成。<BR>
     *
     * 引数に<CODE>null</CODE><BR>
     * があると<CODE>NullPointerException</CODE>をスローする。
     *
     * @param  jdbcURI  接続先のデータベースURI<BR>
     * @param  user     データベース接続用ユーザ名<BR>
     * @param  passwd   データベース接続用パスワード<BR>
     * @return 生成したコネクション<BR>
     */
    public static Connection newConnection(
        final String jdbcURI,
        final String user,
        final String passwd) throws SQLException {
        // All three arguments must be non-null. A new DataSource is created for every connection
        // requested.
        if (null != jdbcURI && null != user && null != passwd) {
            return getDataSource(jdbcURI).getConnection(user, passwd);
        }
        throw new NullPointerException("Some parameters are null.");
    }

    /**
     * Create Data Source.
     *
     * 引数に<CODE>null</CODE><BR>
     * があると<CODE>NullPointerException</CODE>をスローする。
     * HSQLDB-CDC のデータソースが無ければ HSQLDB のデータソースを使う。
     *
     * @param dbURI JDBC URI<BR>
     * @return データソース<BR>
     * @throws java.sql.SQLException　データソース生成時にエラー
     */
    public static DataSource newDataSource(final String dbURI)
        throws SQLException {
        // ----- Check parameter.
        if (null == dbURI) {
            // Checked first so that neither the debug log nor the prefix test sees a null URI.
            throw new NullPointerException("dbURI is null.");
        }
        if (logger.isDebugEnabled()) {
            logger.debug(dbURI + "<=dbURI");
        }

        // The catch below handles only ClassNotFoundException from loading the first class. The
        // prefix SQLException, port errors and reflective setter errors all propagate to the
        // caller and skip the fallback.
        try {
            // The prefix test is case-sensitive on the original string, while the type tests below
            // use the lower-cased copy.
            if (!dbURI.startsWith("jdbc:hsqldb:")) {
                throw new SQLException(dbURI + " is not URI for HSQLDB.");
            }
            // ----- Use HSQLDB-CDC.
            final DataSource props =
                instantiateDataSource("org.hsqldb.jdbcDataSource");
            // The block below parses the URI and configures props in place through the alias p.
            final String originalDbURI = dbURI;
            {
                DataSource p = props;
                String original = originalDbURI;
                // The lower-cased copy makes the connection-type match case-insensitive and also
                // supplies the host and the mem/res database names. The original string keeps case
                // for file paths, the port and the path.
                final String dbURI2 = original.toLowerCase();
                final String scheme = "jdbc:hsqldb:";
                // The cursor starts just past the 12-character scheme, at index 12.
                int cursor = scheme.length();
                // Only the text before the first ';' is parsed; any properties after it are not
                // applied here. With no ';', the end of the string is used.
                int nextSemicolon = original.indexOf(';', cursor);
                if (0 > nextSemicolon) {
                    nextSemicolon = original.length();
                }
                String connType = null;
                boolean isUrlBased = false;
                int defaultPort = 0;
                // "." counts only when it is the whole location part, e.g. "jdbc:hsqldb:." gives
                // cursor 12 and nextSemicolon 13.
                if (1 + cursor == nextSemicolon
                    && dbURI2.startsWith(".", cursor)) {
                    connType = ".";
                } else if (dbURI2.startsWith("mem:", cursor)) {
                    connType = "mem:";
                } else if (dbURI2.startsWith("file:", cursor)) {
                    connType = "file:";
                } else if (dbURI2.startsWith("res:", cursor)) {
                    connType = "res:";
                } else if (dbURI2.startsWith("alias:", cursor)) {
                    connType = "alias:";
                } else if (dbURI2.startsWith("hsql://", cursor)) {
                    connType = "hsql://";
                    // These default ports stay in use unless the host part contains ":port".
                    defaultPort = 9001;
                    isUrlBased = true;
                } else if (dbURI2.startsWith("hsqls://", cursor)) {
                    connType = "hsqls://";
                    defaultPort = 554;
                    isUrlBased = true;
                } else if (dbURI2.startsWith("http://", cursor)) {
                    connType = "http://";
                    defaultPort = 80;
                    isUrlBased = true;
                } else if (dbURI2.startsWith("https://", cursor)) {
                    connType = "https://";
                    defaultPort = 443;
                    isUrlBased = true;
                }

                // connType only ever holds one of the literals above, so == compares them by
                // identity. With no recognised prefix, "file:" is assumed and the cursor is not
                // moved, e.g. "jdbc:hsqldb:data/x" gives database "data/x". "." becomes "mem:"
                // with the cursor still on the dot, so the database name is ".".
                if (null == connType) {
                    connType = "file:";
                } else if (connType == ".") {
                    connType = "mem:";
                } else {
                    // For recognised prefixes, the cursor skips past the prefix to the host or
                    // database part.
                    cursor += connType.length();
                }
                // The setters are not part of the DataSource interface, so they are found and
                // called by name.
                invokeStringSetter(p, "setConnType", connType);

                String database;
                if (isUrlBased) {
                    String path;
                    int delimiter;
                    // The host part ends at the first '/' after the cursor, or at the ';' if there
                    // is no '/' or it lies beyond the ';'.
                    int endOfHosts = original.indexOf('/', cursor);
                    if (0 > endOfHosts || nextSemicolon < endOfHosts) {
                        endOfHosts = nextSemicolon;
                    }
                    // A ':' inside the host part marks the port.
                    delimiter = original.indexOf(':', cursor);

                    // ----- ポート
                    if (0 > delimiter || endOfHosts < delimiter) {
                        // With no port given, the host runs to the end of the host part and the
                        // default port is kept.
                        delimiter = endOfHosts;
                    } else {
                        try {
                            defaultPort =
                                Integer.parseInt(
                                    original.substring(delimiter + 1,
                                        endOfHosts));
                        } catch (final NumberFormatException ex) {
                            throw new SQLException("Invalid port number. "
                                + original);
                        }
                    }
                    // The host is taken from the lower-cased copy.
                    final String host =
                        dbURI2.substring(cursor, delimiter);

                    // ----- パスとデータベース
                    delimiter = original.lastIndexOf('/', nextSemicolon);
                    // The last '/' before the ';' splits path from database. If that '/' is absent
                    // or inside the scheme, the path is "/" and the database is empty; this branch
                    // has no empty check.
                    if (0 > delimiter || cursor > delimiter) {
                        path = "/";
                        database = "";
                    } else if (delimiter == endOfHosts) {
                        path = "/";
                        database = dbURI2.substring(delimiter + 1, nextSemicolon);
                    } else {
                        path = original.substring(endOfHosts, delimiter);
                        database =
                            dbURI2.substring(1 + delimiter, nextSemicolon);
                    }
                    invokeStringSetter(p, "setHost", host);
                    // The lookup uses int.class, so setPort(int) is matched, and reflection
                    // unboxes the Integer argument.
                    invokeSetter(p, "setPort", int.class,
                        new Integer(defaultPort));
                    invokeStringSetter(p, "setPath", path);
                } else {
                    // mem: and res: names come from the lower-cased copy, and file: paths from the
                    // original, so file paths keep their case.
                    if ("mem:" == connType || "res:" == connType) {
                        database = dbURI2.substring(cursor, nextSemicolon);
                        // res: names are forced to start with '/', e.g. "res:data/x" becomes
                        // "/data/x".
                        if ("res:" == connType && 0 != database.indexOf('/')) {
                            database = '/' + database;
                        }
                    } else {
                        database = original.substring(cursor, nextSemicolon);
                    }
                    // An empty name for a local type is rejected, e.g. "jdbc:hsqldb:mem:" or
                    // "jdbc:hsqldb:file:;a=b".
                    if (0 == database.length()) {
                        throw new SQLException(original
                            + " doesn't have valid database path.");
                    }
                }
                // The database setter is called for every connection type, including URL-based
                // ones.
                invokeStringSetter(p, "setDatabase", database);
            }
            logger.debug("Using HSQLDB-CDC");
            // The first class wins whenever it can be loaded; the fallback below is not tried.
            return props;
        } catch (final ClassNotFoundException ex1) {
            // The missing class is only traced, and control falls through to the second class.
            logTrace("NO HSQLDB-CDC", ex1);
        }

        try {
            // ----- Use HSQLDB.
            final DataSource dataSource =
                instantiateDataSource("org.hsqldb.jdbc.jdbcDataSource");
            // The second implementation receives the whole URI, properties included, as its
            // database value.
            invokeStringSetter(dataSource, "setDatabase", dbURI);
            logger.debug("Using HSQLDB");
            return dataSource;
        } catch (final ClassNotFoundException ex2) {
            // If this class is missing too, the SQLException below is thrown.
            logTrace("NO HSQLDB", ex2);
        }
        // ----- Nothing
        throw new SQLException("No expecting DataSource available.");
    }

    /**
     * データソースのインスタンス生成。<BR>
     *
     * 指定されたクラスがロード可能であれば、{@link javax.sql.DataSource}インスタンスを生成する。<BR>
     *
     * @param className データソース実装クラスの完全な名前
     * @return データソースインスタンス
     * @throws java.lang.ClassNotFoundException　指定されたクラスが存在しない時
     */
    private static DataSource instantiateDataSource(final String className)
        throws ClassNotFoundException {
        try {
            // Needs a public no-argument constructor. ClassNotFoundException passes out and is
            // read by newDataSource as "class not present".
            return (DataSource)Class.forName(className).newInstance();
        } catch (final IllegalAccessException ex) {
            final IllegalAccessError error =
                new IllegalAccessError(className
                    + " doesn't have valid constructor");
            // The access or instantiation problem becomes an Error with the original exception
            // chained as its cause. newDataSource does not catch it.
            ExceptionHelper.initCause(error, ex);
            throw error;
        } catch (final InstantiationException ex) {
            final InstantiationError error2 =
                new InstantiationError("Failed to instanciate " + className);
            ExceptionHelper.initCause(error2, ex);
            throw error2;
        }
    }

    //****************************************************************
    //* private method
    //****************************************************************
    /**
     * 無視した例外ログの出力。<BR>
     *
     * 無視してよい例外を <CODE>trace</CODE> レベルで出力する。
     * レベル判定は <CODE>logger.trace</CODE>の中で行われる。
     *
     * @param ex 無視する例外
     *
     */
    private static void logIgnoredException(final Exception ex) {
        // The exception's message is added to the text, and the exception itself is passed so its
        // stack trace is logged too.
        logTrace(new StringBuffer()
            .append("Ignoring Exception - ")
            .append(ex.getMessage())
            .toString(), ex);
    }

    /**
     * <CODE>trace</CODE>ログ。<BR>
     *
     * このメソッドでは、レベル判定を抜かして <CODE>logger.trace</CODE> を起動する。
     *
     * @param message ログメッセージ
     * @param ex 例外オブジェクト
     */
    private static void logTrace(final Object message, final Exception ex) {
        // log4j checks the trace level inside trace(), so callers need no isTraceEnabled guard.
        logger.trace(message, ex);
    }


    /**
     * <CODE>String</CODE>
     * 引数を持つ <CODE>setXxx(String)</CODE>メソッドの呼び出し。
     *
     * @param target <CODE>String</CODE> の <CODE>setXxx</CODE>メソッドを探す対象インスタンス<BR>
     * @param method <CODE>setXxx</CODE>メソッド名<BR>
     * @param arg <CODE>String</CODE>引数
     */
    private static void invokeStringSetter(
        final DataSource target,
        final String method, final String arg) {
        // Passing String.class makes the lookup match only a setter whose single parameter is
        // exactly String.
        invokeSetter(target, method,
            String.class, arg);
    }

    /**
     * <CODE>setXxx(Type)</CODE> メソッドの呼び出し。<BR>
     *
     * @param target <CODE>setXxx</CODE>メソッドを探す対象インスタンス<BR>
     * @param method <CODE>setXxx</CODE>メソッド名<BR>
     * @param argType メソッドの一個しかない引数の型<BR>
     * @param arg メソッドの一個しかない引数<BR>
     * @throws java.lang.IllegalArgumentException  指定したメソッドが見つからない場合<BR>
     * @throws java.lang.RuntimeException その他例外発生
     */
    private static void invokeSetter(
        final DataSource target,
        final String method,
        final Class argType, final Object arg) {
        try {
            final Class[] argTypes = {argType};
            final String setter = method;
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types.
            final Method m = target.getClass().getMethod(setter, argTypes);
            m.invoke(target, new Object[] {arg});
        }
        // ----- 標準のJDBC-APIには含まれないメソッドなので、見つからない場合がある。
        catch (final NoSuchMethodException ex) {
            // A missing setter becomes IllegalArgumentException, which escapes newDataSource
            // without trying the fallback class.
            final IllegalArgumentException iae =
                new IllegalArgumentException(method + "() is not found.");
            ExceptionHelper.initCause(iae, ex);
            throw iae;
        } catch (final IllegalAccessException ex) {
            final IllegalArgumentException iae =
                new IllegalArgumentException(method + "() is not accessible.");
            ExceptionHelper.initCause(iae, ex);
            throw iae;
        } catch (final InvocationTargetException ite) {
            // Runtime exceptions and errors thrown by the setter are rethrown unchanged by the
            // helper, so only checked exceptions are wrapped here.
            final Exception ex = ExceptionHelper.handleInvocationTargetException(ite);
            final RuntimeException re =
                new RuntimeException("Unexpected exception occurred.");
            ExceptionHelper.initCause(re, ex);
            throw re;
        }
    }
}
