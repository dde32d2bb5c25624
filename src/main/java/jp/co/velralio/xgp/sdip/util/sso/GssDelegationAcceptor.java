/*
 * Performs the accepting side of Kerberos ticket delegation. It logs in through JAAS with
 * DelegationConfiguration, then, as the resulting Subject, feeds the incoming token to a
 * GSSContext and returns any reply token. The login (loginContext, subject) and the context are
 * kept per instance and reused, so a multi-round exchange must stay on one instance until
 * isEstablished() is true. After that, getSubject() builds a Subject from the delegated
 * credential. terminate() disposes the context and logs out; under DNS round robin the login is
 * retried over KrbConfUpdater's KDC settings while a shared lock is held.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import com.sun.security.jgss.GSSUtil;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

/**
 * Kerberos Ticket Delegationを行うStep2の処理を担うクラス
 * 
 */
public class GssDelegationAcceptor {
	
    /**
     * Kerberos Ticket Delegation用のJAAS設定
     */
    private static Configuration jaasConfiguration = new DelegationConfiguration();

	/**
	 * GSSContext
	 */
	private GSSContext context;
	
    /**
     * LoginContext
     */
    private LoginContext loginContext;
	
	/**
	 * Subject
	 */
	private Subject subject;
	
	/**
	 * Lockオブジェクト
	 */
	private Object lock = GssDelegationAcceptor.class;

    /**
     * コンストラクタ
     */
	public GssDelegationAcceptor() {
	    // When system sync is on (the default), the lock is the sun.security.krb5.Config class
	    // object, which the initiator also uses, so both sides serialize on one monitor. Otherwise
	    // the lock is this class object, shared only among acceptors.
	    if (DelegationConfiguration.isUseSystemSyncObject()) {
	        lock = loadClass("sun.security.krb5.Config");
	    }
	}
	
	/**
	 * Ticket Delegation Step2の処理を行います
	 * 
	 * @param step1_token Step1のトークン
	 * @return Step2のトークン
	 * @throws IllegalAccessException IllegalAccessException
	 */
	public byte[] acceptDelegation(byte[] step1_token) throws IllegalAccessException {
	    
		byte[] step2_token = null;
		
		// Login happens only on the first call for an instance; later calls reuse the subject
		// until terminate() clears it.
		if (subject == null) {
	        
		    // The retry loop applies only when DNS round robin is supported and no name-service
		    // hosts are configured.
		    if (IPAddressUtil.isDNSRoundRobinSupported() && 
		            !DelegationConfiguration.isEnabledNameServiceRoundRobin()) {
		        // DNS Round Robinを使う場合、処理時にKerberos 環境の再構築を行う
			    DelegationConfiguration.initialize();
		    	
		    	KrbConfUpdater krbConf = null;
		    	try {
		    		// The realm comes from the configured service principal. An IOException here
		    		// fails the call before any login attempt.
		    		krbConf = new KrbConfUpdater(KrbConfUpdater.getRealm(
		    				DelegationConfiguration.getServicePricinpal()));
		    	} catch (IOException e) {
		    		throw new IllegalAccessException(e.toString());
		    	}
		    	while (true)
		    	{
		    		// setup, login, updateValidIps and terminate run inside one synchronized
		    		// block, so no other thread holding the same lock runs its own KrbConfUpdater
		    		// steps in between.
		    		synchronized (lock) {
		    		    krbConf.setup();
		    			try {
		    				loginContext = new LoginContext(
		    						GssDelegationAcceptor.class.getName(),
		    						null,
		    						DelegationConfiguration.getCallbackHandler(),
		    						jaasConfiguration);
		    				loginContext.login();
		    				subject = loginContext.getSubject();

		    		        krbConf.updateValidIps();
		    			} catch (LoginException e) {
		    				// ログイン失敗
		    				e.printStackTrace();

		    			    SystemLog.writeError(null, "", 
		    			    		GssDelegationAcceptor.class.getName(),
					        	"acceptDelegation", 0,
					        	"Kerberos login for ticket delegation failed, e = " + e.toString());
		    		        // On a timeout, while another untried setting remains, continue starts
		    		        // a new pass. The finally block still calls terminate() first, and the
		    		        // lock is released and taken again on the next pass.
		    		        if (krbConf.isTimeout(e) && krbConf.hasNext())
		    		        {
		    		        	// KDCがTimeoutで接続設定リストでまだ試行していないものがある場合
		    		          continue;
		    		        }

		    				krbConf.updateValidIps();
		    				throw new IllegalAccessException(e.toString());
		    			} finally {
		    				// Runs after success, before a retry and before the rethrow alike.
		    				krbConf.terminate();
		    			}
		    			// Reached only after a successful login, which leaves the otherwise
		    			// endless loop.
		    			break; // ループを抜ける
		    		}
		    	}
		    } else {
			    // Without round robin there is a single login attempt and no lock or retry.
			    try {
			        // 1.Kerberos環境の再構築
	                DelegationConfiguration.initialize();
		            
			    	// 2.ログインします 
			    	loginContext = new LoginContext(
		    			GssDelegationAcceptor.class.getName(),
		    			null,
		    			DelegationConfiguration.getCallbackHandler(),
		    			jaasConfiguration);
			    	loginContext.login();
			    	// 3.クライアントのSubjectを取得します
			    	subject = loginContext.getSubject();
				} catch (LoginException e) {
					// ログイン失敗
					e.printStackTrace();

					SystemLog.writeError(null, "", 
					        GssDelegationAcceptor.class.getName(),
					        "acceptDelegation", 0, 
					        "Kerberos login for ticket delegation failed, e = " + e.toString());
					throw new IllegalAccessException(e.toString());
				}
		    }
		}

		try
		{
			// 4.デリゲーションの実施
			AcceptorAction action = new AcceptorAction(step1_token);
			// With a null access control context, the action runs with only the logged-in
			// Subject's permissions and credentials, which is where the GSS acceptor finds its
			// Kerberos keys.
			step2_token = (byte[]) Subject.doAsPrivileged(subject, action, null);
		} catch (PrivilegedActionException e) {
			e.printStackTrace();

			SystemLog.writeError(null, "", 
			        GssDelegationAcceptor.class.getName(), 
			        "acceptDelegation", 0, "GssDelegAcceptorAction failed, e = " + e.toString());
    		// Failures from acceptSecContext reach this point wrapped in
    		// PrivilegedActionException.
    		throw new IllegalAccessException(e.toString());
		}
		return step2_token;
	}

	/**
	 * コンテキストの有効・無効を確認します
	 * 
	 * @return true:有効 / false:無効
	 */
	public boolean isEstablished()
	{
		if(context != null)
			return context.isEstablished();
		return false;
	}
	
	/**
	 * SubJectを作成します
	 * 
	 * @return 作成したSubject
	 * @throws IllegalAccessException IllegalAccessException
	 */
	public Subject getSubject() throws IllegalAccessException
	{
		Subject client = null;

		// Returns null until the context exists and is established.
		if(context != null && isEstablished()) {
			try {
				// The Subject holds only the delegated credential; no name is passed.
				client = GSSUtil.createSubject(null, context.getDelegCred());
			}
			catch(GSSException e) {
				e.printStackTrace();

			    SystemLog.writeError(null, "", 
			    		GssDelegationAcceptor.class.getName(),
			            "getSubject", 0,
			            "Creating delegated subject failed, e = " + e.toString());
			    throw new IllegalAccessException(e.toString());
			}
		}

		if (DelegationConfiguration._DEBUG) {
		    System.out.println("[XGSD]GssDelegationAcceptor.getSubject."
		            + " Delegated subject=" + client);
		}

		return client;
	}

	/**
	 * コンテキストを破棄します
	 * Ticket Delegationの終了処理
	 */
	public synchronized void terminate()
	{
		// Each field is cleared in finally even when dispose or logout fails, so the next
		// acceptDelegation call starts a fresh login and context.
		if (context != null)
		{
			try {
				context.dispose();
			} catch (GSSException e) {
				e.printStackTrace();
			} finally {
				context = null;
			}
		}
		if (loginContext != null)
		{
			try {
				loginContext.logout();
			} catch (LoginException e) {
				e.printStackTrace();
			} finally {
				loginContext = null;
				subject = null;
			}
		}
	}
	
	/**
	 * 終了処理
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize()
	{
		terminate();
	}

	/**
	 * クラス名称からクラスを取得します
	 * 
	 * @param className クラス名称
	 * @return 取得したクラス
	 */
	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an Error, so the constructor fails instead of falling
            // back to the default lock.
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
	
	/**
	 * GSSContextクラスを取得します
	 * 
	 * @param acceptor GssDelegationAcceptor
	 * @return GSSContext応答
	 */
	static GSSContext getContext(GssDelegationAcceptor acceptor) {
	    return acceptor.context;
	}

	/**
	 * GSSContextクラスをセットします
	 * 
	 * @param acceptor GssDelegationAcceptor
	 * @param context コンテキスト
	 * @return GSSContext応答
	 */
    static GSSContext setContext(GssDelegationAcceptor acceptor, GSSContext context) {
        acceptor.context = context;
        return context;
    }

	/**
	 * Kerberos Ticket DelegationのStep2処理を実行します
	 */
	private final class AcceptorAction implements PrivilegedExceptionAction
	{
		/** ト−クン */
		private byte[] token;

		/**
		 * コンストラクタ
		 * 
		 * @param token 対象のトークン
		 */
		public AcceptorAction(byte[] token) {
			this.token = token;
		}

		/**
		 * GSSContextを作成し実行します
		 * 
		 * @see java.security.PrivilegedExceptionAction#run()
		 * @return Kerberos Ticket DelegationのStep2処理結果のトークン
		 * @throws Exception 例外
		 */
		public final Object run() throws Exception
		{
			// The context is created lazily on the first run and stored on the outer instance. A
			// null credential makes the acceptor use default credentials found in the current
			// Subject.
			if(getContext(GssDelegationAcceptor.this) == null) {
			    if (DelegationConfiguration._DEBUG) {
			        System.out.println("[XGSD]Entered GssDelegAcceptorAction.run _context is null.");
			    }
			    
				final GSSManager manager = GSSManager.getInstance();
				
				// Create a context
				setContext(GssDelegationAcceptor.this, manager.createContext((GSSCredential) null));
			}
			byte[] serviceToken = null;
			// Is context already established?
			if(!getContext(GssDelegationAcceptor.this).isEstablished() && token != null) {
			    if (DelegationConfiguration._DEBUG) {
			        System.out.println("[XGSD]GssDelegAcceptorAction.run."
			                        + " Will read input token of size "
					        +  token.length
					        + " for processing by acceptSecContext");
			    }
						
				// Process the token                                        
				serviceToken = getContext(GssDelegationAcceptor.this).acceptSecContext(token, 0, token.length);
				if(serviceToken != null && DelegationConfiguration._DEBUG) {
				    System.out.println("[XGSD]GssDelegAcceptorAction.run. Will send token of size "
				            + serviceToken.length + " from acceptSecContext.");
				}
			}
			return serviceToken;
		}
	}
}
