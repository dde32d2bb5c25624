/*
 * Opens a directory context on an Active Directory server, either by a Kerberos GSSAPI bind or by
 * a simple bind, and turns every checked failure into a NamingException. For GSS, createContext
 * nests three actions. Krb5Environment runs DoAsAction, which refreshes the Kerberos config and
 * hands the callback to KerberosClient. The callback runs ActiveDirectoryAction under
 * Subject.doAs, so the bind uses the subject's credentials. In sync mode, the config overwrite and
 * the bind happen under one shared lock; the simple path passes SSL and StartTLS flags read from
 * the accessor.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * Active Directory J2SE プロバイダーユーティリティクラスです
 */
public class ActiveDirectoryJ2seUtility {

	/**
	 * @return KerberosPrincipal クラス
	 */
	public static Class<?> getPrincipalClass() {
		// Only the class object is returned; nothing is instantiated.
		return KerberosPrincipal.class;
	}

	/**
	 * コンテキストを作成します
	 * @param accessor {@link DirectoryDataAccessor}
	 * @param subject {@link Subject}
	 * @param server {@link ActiveDirectoryServer}
	 * @param useGss GSSなら真
	 * @return DirContext コンテキスト
	 * @throws NamingException 作成に失敗した場合にスローする
	 */
	public static DirContext createContext(
			DirectoryDataAccessor accessor,
			final Subject subject,
			final ActiveDirectoryServer server,
			boolean useGss) throws NamingException {
		Hashtable<Object, Object> env = new Hashtable<Object, Object>();
		// Copies the accessor's properties into a fresh table, so entries added to env later never
		// reach the accessor's own map.
		env.putAll(accessor.getEnvProperties());

		// コネクターの作成
		final DirectoryConnector connector = new DirectoryConnector(server);

		// Set on exactly one branch below; every failure path throws, so it is always assigned
		// when the method returns.
		DirContext context;
		// GSS認証ならDoAsAction
		if (useGss) {
			AuthenticationLog.debug("Use GSS authentication.");
			// A final alias of env, so the anonymous action below can capture it.
			final Hashtable<?, ?> finalEnv = env;
			try {
				// KerberosClient calls this back with a principal name; the body only opens the
				// context as the subject.
				KerberosClient.Action action = new KerberosClient.Action() {
					public Object run(String principalName) throws Exception {

						// 同期モードならセマフォ（複数Krb5Configの２重ロック）
						if (Krb5Environment.isKrb5SynMode()) {
							// Every thread in sync mode locks the same semaphore object, so one
							// thread's config overwrite cannot change the config another thread is
							// binding with.
							synchronized (Krb5Environment.getKrb5SynSemaphore()) {
								try {
									// java.security.krb5.conf 設定の上書き
									Krb5Config conf = new Krb5Config(server);
									Krb5Environment.setupKrb5Config(conf);
								} catch (Exception e) {
									// A failed overwrite is only logged; the bind is still
									// attempted with whatever Kerberos configuration is already in
									// effect.
									AuthenticationLog.warn("[ActiveDirectoryProvider#createContext()] ActiveDirectory: Failed to setKrb5Config().", e);
								}
								// Subject.doAs attaches the subject's credentials to the
								// access-control context while ActiveDirectoryAction runs, which
								// is what the GSSAPI bind draws on.
								return Subject.doAs(subject, new ActiveDirectoryAction(finalEnv, connector));
							}
						// 同期モードでないならそのまま実行
						} else {
							return Subject.doAs(subject, new ActiveDirectoryAction(finalEnv, connector));
						}
					}
				};

				// アクションの実行
				Krb5Config conf = new Krb5Config(server);
				// DoAsAction receives a second Krb5Config built from the same server; the object
				// returned here is the DirContext produced by ActiveDirectoryAction.
				context = (DirContext)Krb5Environment.executeAction(new DoAsAction(conf, action));
			} catch (PrivilegedActionException pe) {
				// Subject.doAs wraps checked exceptions thrown from ActiveDirectoryAction.run;
				// unwrapping lets a NamingException reach the caller unchanged.
				Exception e = pe.getException();
				AuthenticationLog.debug("Failed to get DirectoryTool.", e);

				if (e instanceof RuntimeException) {
					throw (RuntimeException)e;
				} else if (e instanceof NamingException){
					AuthenticationLog.debugParam("Subject: ", subject);
					throw (NamingException)e;
				} else {
					// Any other checked cause, such as an IOException, is converted so the method
					// throws only NamingException.
					throw NamingFactory.newNamingException(e);
				}
			} catch (RuntimeException re) {
				// Rethrown as-is so the generic handler below does not wrap runtime failures.
				throw re;
			} catch (Exception e) {
				// Other checked exceptions from the Kerberos layers are wrapped into a
				// NamingException.
				throw NamingFactory.newNamingException(e);
			}

		} else {
			AuthenticationLog.debug("Use simple authentication.");
			try {
				// The cast requires the connector to be a DefaultDirectoryConnector; either flag
				// is false when its property is absent.
				context = ((DefaultDirectoryConnector)connector).createDirContext(
						env, // 追加する環境
						subject,
						getBooleanProperty(accessor, "ssl_enabled"),
						getBooleanProperty(accessor, "start_tls_enabled"));
			} catch (IOException e) {
				throw NamingFactory.newNamingException(e);
			}
		}
		return context;
	}

	/**
	 * Object を bool 値として取得します
	 * @param accessor boolean を取得するアクセサ
	 * @param key プロパティのキー
	 * @return プロパティの値（デフォルト.false）
	 */
	private static boolean getBooleanProperty(DirectoryDataAccessor accessor, String key) {
		// Accepts a Boolean directly, or any object whose text parses as true; Boolean.valueOf
		// ignores case, so "TRUE" gives true while "yes", "1" or a missing value give false.
		Object value = accessor.getProperty(key);
		if (value instanceof Boolean) {
			return (Boolean)value;
		} else {
			return null != value && Boolean.valueOf(value.toString());
		}
	}

	/**
	 * Active Directoryアクション
	 */
	static class ActiveDirectoryAction implements PrivilegedExceptionAction {

		/** 環境プロパティ */
		final Hashtable<Object,Object> env = new Hashtable<Object, Object>();

		/** コネクター */
		final DirectoryConnector connector;

		/**
		 * コンストラクタ
		 * @param env
		 * @param connector
		 */
		ActiveDirectoryAction(Hashtable<?,?> env, DirectoryConnector connector) {
            // Works on its own copy, so the GSSAPI entry added in run never touches the caller's
            // table.
            this.env.putAll(env);
            this.connector = connector;
		}

		/* （非 Javadoc）
		 * @see java.security.PrivilegedExceptionAction#run()
		 */
		public Object run() throws Exception {
			// Forces GSSAPI, overriding any authentication value copied in from the accessor's
			// properties.
			this.env.put(DirContext.SECURITY_AUTHENTICATION, "GSSAPI");
			return ((DefaultDirectoryConnector)connector).createDirContext(env);
		}
	}

	/**
	 * DoAs アクション
	 */
	private static class DoAsAction implements Krb5Environment.Action {

		/** API 依存の java.security.krb5.conf 設定 */
		private final Krb5Config conf;

		/** 実行クラス */
		private final KerberosClient.Action action;

		/**
		 * コンストラクタ
		 * @param conf
		 * @param action
		 */
		private DoAsAction(Krb5Config conf, KerberosClient.Action action) {
			this.conf = conf;
			this.action = action;
		}

		/* （非 Javadoc）
		 * @see jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment.Action#run(jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment)
		 */
		public Object run(Krb5Environment environment) throws Exception {
			if (!environment.refreshKrb5Conf()) {
				// 失敗している場合でもアクションは実行する
			}
			// Receives the server's config together with the callback; its return value becomes
			// the context that createContext returns.
			return KerberosClient.executeAction(conf, action);
		}
	}
}
