package jp.co.velralio.xgp.sdip.util.sso;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Kerberos Ticket Delegationを行うStep1の処理を担うクラス
 *
 */
public class GssDeligationInitiator {

    /** Subject */
    private Subject subject;

    /** GSSContext */
    private GSSContext context;

	/**
	 * サービスのプリンシパル名
	 */
	private String servicePrincipal;

    /**
     * Lockオブジェクト
     */
    private Object lock = GssDeligationInitiator.class;

	/**
	 * コンストラクタ
	 *
	 * @param subject サブジェクト
	 */
	public GssDeligationInitiator(Subject subject) {
		// Works on a copy, so later changes to the caller's Subject don't affect this initiator. A
		// failed copy is only printed and continues with a partly filled Subject.
		this.subject = new Subject();
		try {
			SubjectFactory.copySubject(this.subject, subject);
		} catch (IOException e) {
			e.printStackTrace();
		}

        servicePrincipal = DelegationConfiguration.getServicePricinpal();

        if (DelegationConfiguration._DEBUG) {
            System.out.println("[XGSD]GssDeligationInitiator.constructor with subjcet=" + subject);
            System.out.println("[XGSD]GssDeligationInitiator.constructor."
                    + " Service principal name=" + servicePrincipal);
        }
        // The same lock choice as the acceptor, so the initiator and acceptor serialize with each
        // other when system sync is enabled.
        if (DelegationConfiguration.isUseSystemSyncObject()) {
            lock = loadClass("sun.security.krb5.Config");
        }

	}

	/**
	 * Ticket Delegation Step1の処理を行います
	 * Subjectの作成、Generate a token to send to acceptor
	 *
	 * @param input_token Step0のトークン
	 * @return Step1のトークン
	 * @throws IllegalAccessException IllegalAccessException
	 */
	public byte[] initDelegation(byte[] input_token) throws IllegalAccessException {
		byte[] step1_token = null;

		// Without DNS round robin, a single attempt is made with no KDC retry or lock.
		if (!IPAddressUtil.isDNSRoundRobinSupported()) {
			try {
				InitiatorAction action = new InitiatorAction(input_token);
				step1_token = (byte[])Subject.doAsPrivileged(subject,action,null);
			}catch(PrivilegedActionException e) {
				e.printStackTrace();
				SystemLog.writeError(null, "", GssDeligationInitiator.class.getName(),
					"initDelegation", 0,
					"GssDelegInitiatorAction failed, e = " + e.toString());
				throw new IllegalAccessException(e.toString());
			}
			return step1_token;
		}

    	KrbConfUpdater krbConf = null;
    	try {
    		krbConf = new KrbConfUpdater(KrbConfUpdater.getRealm(subject));
    	} catch (IOException e) {
    		throw new IllegalAccessException(e.toString());
    	}
    	while (true)
    	{
    		synchronized (lock) {
    		    krbConf.setup();
    			try {
    				InitiatorAction action = new InitiatorAction(input_token);
    				step1_token = (byte[])Subject.doAsPrivileged(subject,action,null);

    				krbConf.updateValidIps();
    			}catch(PrivilegedActionException e) {
    				e.printStackTrace();
    				SystemLog.writeError(null, "", GssDeligationInitiator.class.getName(),
    					"initDelegation", 0,
    					"GssDelegInitiatorAction failed, e = " + e.getException().toString());

    				// The cause is unwrapped from PrivilegedActionException before the timeout
    				// test, since the wrapper itself is never a timeout.
    				if (krbConf.isTimeout(e.getException()) && krbConf.hasNext())
    				{
    					// Clearing the context makes the next attempt build a new one, including
    					// initialize(), instead of reusing a half-used context.
    					context = null;
                        continue;
    				}
    				krbConf.updateValidIps();
    				throw new IllegalAccessException(e.toString());
    			} finally {
			        krbConf.terminate();
    			}
                break;
    		}
    	}
		return step1_token;

	}

	/**
	 * コンテキストの有効・無効を確認します
	 *
	 * @return true:有効 / false:無効
	 */
	public boolean isEstablish()
	{
		if(context != null)
			return context.isEstablished();
		return false;
	}


	/**
	 * コンテキストを破棄します
	 * Ticket Delegationの終了処理
	 */
	public synchronized void terminate()
	{
		// Unlike the acceptor, the context field is not cleared here, so isEstablish() still reads
		// the disposed context.
		if (context != null)
		{
			try {
				context.dispose();
			} catch (GSSException e) {
				e.printStackTrace();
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
            throw new NoClassDefFoundError(e.getMessage());
        }
	}

	/**
	 * GSSContextクラスを取得します
	 *
	 * @param initiator GssDeligationInitiator
	 * @return GSSContext応答
	 */
	static GSSContext getContext(GssDeligationInitiator initiator) {
	    return initiator.context;
	}

	/**
	 * サービスのPrincipal名を取得します
	 *
	 * @param initiator GssDeligationInitiator
	 * @return サービスのPrincipal名
	 */
	static String getServicePrincipal(GssDeligationInitiator initiator) {
	    return initiator.servicePrincipal;
	}

	/**
	 * GSSContextクラスをセットします
	 *
	 * @param initiator GssDeligationInitiator
	 * @param context GSSContext
	 * @return GSSContext応答
	 */
    static GSSContext setContext(GssDeligationInitiator initiator, GSSContext context) {
        initiator.context = context;
        return context;
    }

	/**
	 * Kerberos Ticket DelegationのStep1処理を実行します
	 */
	private final class InitiatorAction implements PrivilegedExceptionAction
	{
		/** トークン */
		private byte[] token;

		/**
         * コンストラクタ
         *
         * @param token 対象のトークン
         */
        public InitiatorAction(byte[] token) {
        	this.token = token;
        }

        /**
		 * GSSContextを作成し実行します
		 *
		 * @see java.security.PrivilegedExceptionAction#run()
		 * @return Kerberos Ticket DelegationのStep1処理結果のトークン
		 * @throws Exception 例外
		 */
		public final Object run() throws Exception
		{
			if (getContext(GssDeligationInitiator.this) == null) {
			    if (DelegationConfiguration._DEBUG) {
			        System.out.println("[XGSD]Entered GssDelegInitiatorAction.run _context is null.");
			    }

				// Kerberos環境の再構築
	            DelegationConfiguration.initialize();

			    // Create an endcontext using our own credential
			    // to be delegated to the other party.
			    Oid mechOid = new Oid("1.2.840.113554.1.2.2");
			    final GSSManager manager = GSSManager.getInstance();

			    // Identify the server that we want to talk with.
			    final GSSName serviceName =  manager.createName(
			            getServicePrincipal(GssDeligationInitiator.this),
			            null);
                if (DelegationConfiguration._DEBUG){
                    System.out.println("[XGSD]GssDelegInitiatorAction.run  manager.createName is successful.");
                }


			    // Lifetime 0 and a null credential mean the default credentials from the current
			    // Subject are used.
			    setContext(GssDeligationInitiator.this,manager.createContext(serviceName, mechOid, null, 0));
			    if (DelegationConfiguration._DEBUG){
			        System.out.println("[XGSD]GssDelegInitiatorAction.run  manager.createContext is successful.");
			    }

			    // Set the desired optional features on the context. The most important
			    // feature to set is the credential delegation, in order to indicate
			    // that we are willing to delegate our client's credentials to the
			    // other party.
			    getContext(GssDeligationInitiator.this).requestMutualAuth (true);
			    getContext(GssDeligationInitiator.this).requestConf      (true);
			    getContext(GssDeligationInitiator.this).requestInteg     (true);
			    // Credential delegation must be requested before the first initSecContext, or the
			    // acceptor's getDelegCred() has nothing to return.
			    getContext(GssDeligationInitiator.this).requestCredDeleg (true);
			}
			byte[] clientToken = null;
			// Is context already established?
			if(!getContext(GssDeligationInitiator.this).isEstablished()) {
			    if (DelegationConfiguration._DEBUG){
			        System.out.println("[XGSD]Entered GssDelegInitiatorAction.run _context is not established.");
			    }

				// token must not be null here, because token.length throws NullPointerException.
				// The first call passes the Step0 token as it is.
				clientToken = getContext(GssDeligationInitiator.this).initSecContext(token, 0, token.length);
				if (clientToken != null && DelegationConfiguration._DEBUG) {
				    System.out.println("[XGSD]GssDelegInitiatorAction initalized token of size "
				            + clientToken.length + " from initSecContext.");
				}
			}
			return clientToken;
		}
	}
}
