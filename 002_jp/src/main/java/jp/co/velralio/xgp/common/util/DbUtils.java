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
 * <p>DBアクセスのユーティリティクラス
 */
public class DbUtils
{
	/**
	 * ドット
	 */
	private static final String S_DOT             = ".";
	/**
	 * メモリモード
	 */
	private static final String S_MEM             = "mem:";
	/**
	 * ファイルモード
	 */
	private static final String S_FILE            = "file:";
	/**
	 * リソースモード
	 */
	private static final String S_RES             = "res:";
	/**
	 * エイリアス
	 */
	private static final String S_ALIAS           = "alias:";
	private static final String S_HSQL            = "hsql://";
	private static final String S_HSQLS           = "hsqls://";
	private static final String S_HTTP            = "http://";
	private static final String S_HTTPS           = "https://";
	private static final String S_URL_PREFIX      = "jdbc:hsqldb:";
	private static final int SC_DEFAULT_HSQL_SERVER_PORT  = 9001;
	/**
	 * Default ports used when a server-mode URI gives no port of its own.
	 */
	private static final int SC_DEFAULT_HSQLS_SERVER_PORT = 554;
	private static final int SC_DEFAULT_HTTP_SERVER_PORT  = 80;
	private static final int SC_DEFAULT_HTTPS_SERVER_PORT = 443;
	private static final int SC_DEFAULT_BER_SERVER_PORT   = 9101;
	private static final Logger LOGGER = Logger.getLogger(DbUtils.class);

	private DbUtils()
	{
		// Just prevent constructing an instance.
	}

	/*
	 * Closes a <code>Connection</code> without throwing exceptions.
	 * @param conn Connection to close.
	 */
	public static void closeQuietly( Connection conn)
	{
		if( null != conn) {
			try {
				conn.close();
			} catch( SQLException e) {
				ignoreException( e);
			}
		}
	}

	/*
	 * Closes a <code>Connection</code>, <code>Statement</code> and <code>ResultSet</code>. All exceptions are ignored.
	 * @param conn Connection to close.
	 * @param stmt Statement to close.
	 * @param rs ResultSet to close.
	 */
	public static void closeQuietly( Connection conn, Statement stmt, ResultSet rs)
	{
		closeQuietly( rs);
		closeQuietly( stmt);
		closeQuietly( conn);
	}

	/*
	 * Closes a <code>ResultSet</code> without throwing errors.
	 * @param rs ResultSet to close.
	 */
	public static void closeQuietly( ResultSet rs)
	{
		if( null != rs) {
			try {
				rs.close();
			} catch( SQLException e) {
				ignoreException( e);
			}
		}
	}

	/*
	 * Closes a <code>Statement</code> without throwing errors.
	 * @param stmt Statement to close.
	 */
	public static void closeQuietly( Statement stmt)
	{
		if( null != stmt) {
			try {
				stmt.close();
			} catch( SQLException e) {
				ignoreException( e);
			}
		}
	}

	/*
	 * Creates new Connection based on database access specification string. A Connection instance to be acquired should be closed somewhere.
	 * @param dbURI Database access specification in URI string form.
	 * @param user User name of an account to be used to access the database.
	 * @param passwd Password associated with user.
	 * @return Newly created Connection instance.
	 * @throws SQLException if specified URI is not supported or is invalid.
	 * @throws NullPointerException when any parameter is null.
	 */
	public static Connection getConnection( String dbURI, String user, String passwd) throws SQLException
	{
		return newConnection( dbURI, user, passwd);
	}

	/*
	 * Returns DataSource based on database access specification string. DataSource instance is just a generator of Connection instances.
	 * @param dbURI Database access specification in URI string form.
	 * @return Newly created DataSource instance.
	 * @throws SQLException if specified URI is not supported or is invalid.
	 * @throws NullPointerException when any parameter is null.
	 */
	public static DataSource getDataSource( String dbURI) throws SQLException
	{
		return newDataSource( dbURI);
	}

	/*
	 * Creates new Connection based on database access specification string. A Connection instance to be acquired should be closed
	 * somewhere.
	 * @param dbURI Database access specification in URI string form.
	 * @param user User name of an account to be used to access the database.
	 * @param passwd Password associated with user.
	 * @return Newly created Connection instance.
	 * @throws SQLException if specified URI is not supported or is invalid.
	 * @throws NullPointerException when any parameter is null.
	 */
	public static Connection newConnection( String dbURI, String user, String passwd) throws SQLException
	{
		if( null == dbURI || null == user || null == passwd) {
			throw new NullPointerException( "Some parameters are null.");
		}

		// Every call builds a new DataSource; the caller must close the returned Connection.
		return getDataSource( dbURI).getConnection( user, passwd);
	}

	/*
	 * Returns new DataSource based on database access specification string. DataSource instance is just a generator of Connection
	 * instances.
	 * @param dbURI Database access specification in URI string form.
	 * @return Newly created DataSource instance.
	 * @throws SQLException if specified URI is not supported or is invalid.
	 * @throws NullPointerException when any parameter is null.
	 */
	public static DataSource newDataSource( String dbURI) throws SQLException
	{
		if( null == dbURI) {
			throw new NullPointerException( "dbURI is null.");
		}

		if( LOGGER.isDebugEnabled()) {
			LOGGER.debug( dbURI + "<=dbURI");
		}

		try {
			// Only jdbc:hsqldb: URIs are accepted. The first class found is used; the second class
			// is a fallback that takes the whole URI as its database.
			if( ! dbURI.startsWith( S_URL_PREFIX)) {
				throw new SQLException( dbURI + " is not URI for HSQLDB.");
			}
			// Throws SQLException on a URI that is not HSQLDB before any class lookup happens, so
			// the fallback is never reached for it.
			DataSource ds = instanciateDataSource( "org.hsqldb.jdbcDataSource");
			setupHsqldbCdcDataSource( ds, dbURI);
			LOGGER.debug( "Using HSQLDB-CDC");
			return ds;
		} catch( ClassNotFoundException e1) {
			ignoreException( "NO HSQLDB-CDC", e1);
		}

		try {
			// org.hsqldb.jdbc.*の場合
			DataSource ds = instanciateDataSource( "org.hsqldb.jdbc.jdbcDataSource");
			setParameter( ds, "setDatabase", dbURI);
			LOGGER.debug( "Using HSQLDB");
			return ds;
		} catch( ClassNotFoundException e2) {
			ignoreException( "NO HSQLDB", e2);
		}

		throw new SQLException( "No expecting DataSource available.");
	}

	private static DataSource instanciateDataSource( String className) throws ClassNotFoundException
	{
		Class clazz = Class.forName( className);
		try {
			// Reflection failures are turned into Errors, so callers catching SQLException will
			// not see them.
			return (DataSource)clazz.newInstance();
		} catch( IllegalAccessException e) {
			IllegalAccessError eae = new IllegalAccessError( className + " doesn't have valid constructor");
			ExceptionHelper.initCause( eae, e);
			throw eae;
		} catch( InstantiationException e) {
			InstantiationError ie = new InstantiationError( "Failed to instanciate " + className);
			ExceptionHelper.initCause( ie, e);
			throw ie;
		}
	} // private static DataSource instanciateDataSource(String)

	private static void ignoreException( Exception e)
	{
		ignoreException( "Ignoring Exception - " + e.getMessage(), e);
	}

	private static void ignoreException( Object context, Exception e)
	{
		LOGGER.trace( context, e);
	}

	private static void setParameter( DataSource dataSource, String setter, String parameter)
	{
		setParameter( dataSource, setter, String.class, parameter);
	}

	private static void setParameter( DataSource dataSource, String setter, Class clazz, Object parameter)
	{
		try {
			Class dsClass = dataSource.getClass();
			Class[] setterParams = new Class[] { clazz };
			Method dsSetter = dsClass.getMethod( setter, setterParams);
			Object[] setterArgs = new Object[] { parameter };
			dsSetter.invoke( dataSource, setterArgs);
		} catch( NoSuchMethodException e) {
			IllegalArgumentException ae = new IllegalArgumentException( setter + "() is not found.");
			ExceptionHelper.initCause( ae, e);
			throw ae;
		} catch( IllegalAccessException e) {
			IllegalArgumentException ae = new IllegalArgumentException( setter + "() is not accessible.");
			ExceptionHelper.initCause( ae, e);
			throw ae;
		} catch( InvocationTargetException e) {
			// Exceptions thrown by the setter are rethrown unchecked, with the setter's own
			// exception as the cause.
			Exception cause = ExceptionHelper.handleInvocationTargetException( e);
			RuntimeException rte = new RuntimeException( "Unexpected exception occurred.");
			ExceptionHelper.initCause( rte, cause);
			throw rte;
		}
	} // private static void setParameter(DataSource, String, Class, Object)

	// Set up a DataSource for HSQLDB-CDC
	private static void setupHsqldbCdcDataSource( DataSource dataSource, String dbURI) throws SQLException
	{
		// Prefixes are matched on the lowercased copy, but offsets from both copies are mixed.
		// Host and in-memory or resource names come out lowercased, while file paths and server
		// path segments keep their case.
		String dbUri = dbURI.toLowerCase();
		String connType = null;
		boolean isServerMode = false;
		int index = S_URL_PREFIX.length();
		int end = dbURI.indexOf( ';', index);
		if( 0 > end) {
			end = dbURI.length();
		}
		int port = 0;

		// "jdbc:hsqldb:." exactly, up to any ';', means an in-memory database named ".".
		if( index + 1 == end && dbUri.startsWith( S_DOT, index)) { // [DotMode]
			connType = S_DOT;
		} else if( dbUri.startsWith( S_MEM, index)) { // [InMemMode]
			connType = S_MEM;
		} else if( dbUri.startsWith( S_FILE, index)) { // [FileMode]
			connType = S_FILE;
		} else if( dbUri.startsWith( S_RES, index)) { // [ResourceMode]
			connType = S_RES;
		} else if( dbUri.startsWith( S_ALIAS, index)) { // [AliasMode]
			connType = S_ALIAS;
		} else if( dbUri.startsWith( S_HSQL, index)) { // [HSQL]
			isServerMode = true;
			port = SC_DEFAULT_HSQL_SERVER_PORT;
			connType = S_HSQL;
		} else if( dbUri.startsWith( S_HSQLS, index)) { // [HSQLS]
			isServerMode = true;
			port = SC_DEFAULT_HSQLS_SERVER_PORT;
			connType = S_HSQLS;
		} else if( dbUri.startsWith( S_HTTP, index)) { // [HTTP]
			isServerMode = true;
			port = SC_DEFAULT_HTTP_SERVER_PORT;
			connType = S_HTTP;
		} else if( dbUri.startsWith( S_HTTPS, index)) { // [HTTPS]
			isServerMode = true;
			port = SC_DEFAULT_HTTPS_SERVER_PORT;
			connType = S_HTTPS;
		}
		// Normalize the connection type and skip its prefix.
		if( null == connType) {
			connType = S_FILE;
		} else if( S_DOT == connType) {
			connType = S_MEM;
		} else {
			index += connType.length();
		}

		setParameter( dataSource, "setConnType", connType);

		String host;
		String path;
		String dbPath;

		if( isServerMode) {
			int hostEnd = dbURI.indexOf( '/', index);
			if( hostEnd < index || hostEnd > end) {
				hostEnd = end;
			}

			int portBegin = dbURI.indexOf( ':', index);
			if( portBegin >= index && portBegin <= hostEnd) {
				try {
					port = Integer.parseInt( dbURI.substring( portBegin + 1, hostEnd));
				} catch( NumberFormatException e) {
					throw new SQLException( "Invalid port number. " + dbURI);
				}
			} else {
				portBegin = hostEnd;
			}
			host = dbUri.substring( index, portBegin);

			// The last '/' at or before end separates the path from the database name; sep equal
			// to hostEnd gives path "/".
			int sep = dbURI.lastIndexOf( '/', end);
			if( sep < index) {
				path = "/";
				dbPath = "";
			} else {
				if( sep == hostEnd) {
					path = "/";
				} else {
					path = dbURI.substring( hostEnd, sep);
				}
				dbPath = dbUri.substring( sep + 1, end);
			}
			setParameter( dataSource, "setHost", host);
			setParameter( dataSource, "setPort", int.class, new Integer( port));
			setParameter( dataSource, "setPath", path);

		} else {
			if( S_MEM != connType && S_RES != connType) {
				dbPath = dbURI.substring( index, end);
			} else {
				dbPath = dbUri.substring( index, end);
				// Resource paths are made absolute; res:db becomes /db.
				if( (S_RES == connType) && (0 != dbPath.indexOf( '/')) ) {
					dbPath = '/' + dbPath;
				}
			}
			// Only non-server modes reject an empty database path; server mode may pass "".
			if( 0 == dbPath.length()) {
				throw new SQLException( dbURI + " doesn't have valid database path.");
			}
		}

		setParameter( dataSource, "setDatabase", dbPath);
	} // private static void setupHsqldbCdcDataSource(DataSource, String)
} // public class DbUtils
