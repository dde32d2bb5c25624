/*
 * Two implementations of NamingFactory.Factory, one built on com.sun.naming classes and one on
 * javax.naming, each creating attribute wrappers, directory contexts and exception wrappers for
 * its own API. SunFactory reports true from isEmbeddedSystem and names "SunWrapper"; JavaxFactory
 * reports false and names "JavaxWrapper". These strings match the nested wrapper classes of
 * JNDIWrapperJ2se. In both, newTlsContext opens an LDAP context, sends a StartTLS extended
 * operation, negotiates with the given socket factory and checks the validity dates of the first
 * peer certificate before wrapping the context. On failure it closes the context and rethrows. The
 * Sun version also swaps the thread's context class loader for the call and restores it in
 * finally.
 */
package jp.co.velralio.xgp.common.authentication.naming;

import com.sun.naming.ldap.InitialLdapContext;
import com.sun.naming.ldap.StartTlsResponse;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

public class NamingFactoryJ2se {

	/**
	 * Class of com.sun.jndi.ldap.LdapCtxFactory, loaded on the first SunFactory TLS connection and
	 * cached for all later ones.
	 */
	static Class ldapContextFactoryClass = null;
	
	/**
	 * Only the nested factories are meant to be created.
	 */
	private NamingFactoryJ2se() { } // prevent instantiation
	
	
	/**
	 * Works only with com.sun.naming objects: newAttributes(Object) casts its argument, so passing
	 * a javax.naming Attributes throws ClassCastException.
	 */
	public static class SunFactory implements NamingFactory.Factory {
		
		// 実体生成
		public SunFactory() {
		}
		
		/**
		 * EMEかどうか判定する
		 * @return 常にtrueを返却
		 */
		public boolean isEmbeddedSystem(){
			// A fixed value; JavaxFactory returns false, so this tells the two factories apart.
			return true;
		}

		/**
		 * 使用するJNDIラッパーを取得します
		 * @return 使用するJNDIラッパー
		 */
	    public String getWrapper() {
	    	// Matches the name of the nested SunWrapper class in JNDIWrapperJ2se.
	    	return "SunWrapper";
	    }

		/**
		 * SunAttributes を新規作成します。
		 * のちにディレクトリー情報の格納を行う場合に使用します。
		 * 
		 * @see com.sun.naming.directory.BasicAttributes
		 * @see com.sun.naming.directory.Attributes
		 * @return Attributes 属性情報を格納するラッパーオブジェクト
		 */
		public Attributes newAttributes() {
			// Starts from an empty BasicAttributes, to be filled in later.
			return new SunAttributes(new com.sun.naming.directory.BasicAttributes());
		}
		
		/**
		 * SunAttributes を新規作成します。
		 * ディレクトリー上に格納する属性情報を指定する場合使用します。
		 * 
		 * @see com.sun.naming.directory.BasicAttributes
		 * @see com.sun.naming.directory.Attributes
		 * @param oAttr 生成するラッパーに設定する属性情報
		 * @return Attributesに設定された属性情報を保持するAttributesオブジェクト
		 */
		public Attributes newAttributes(Object oAttr) {
			return new SunAttributes((com.sun.naming.directory.Attributes)oAttr);
		}

		/**
		 * SunDirContext を新規作成します。
		 * @see com.sun.naming.directory.InitialDirContext
		 * @param environment 環境変数
		 * @return InitialDirContext DirContextラッパーコンテキストオブジェクト
		 * @exception NamingException 
		 */
		public DirContext newDirContext(Hashtable environment) throws NamingException {
			// A plain context built from the environment, with no StartTLS step.
			return new SunDirContext(environment);
		}
		
		/**
		 * StartTLSで接続した SunDirContext を新規作成します。
		 * @see com.sun.naming.ldap.InitialLdapContext
		 * @param environment 環境変数
		 * @param factory SSL Socket Factory
		 * @return InitialDirContext DirContextラッパーコンテキストオブジェクト
		 * @exception NamingException, IOException
		 */
		public DirContext newTlsContext(Hashtable environment, SSLSocketFactory factory) throws NamingException, IOException {
			// Saved so that the finally block can put the caller's loader back.
			ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
			// LDAPコンテキストファクトリのクラスローダを一時的にコンテキストクラスローダとして設定する
			Thread.currentThread().setContextClassLoader(((ldapContextFactoryClass == null) ? ldapContextFactoryClass = loadClass("com.sun.jndi.ldap.LdapCtxFactory") : ldapContextFactoryClass).getClassLoader());
			// Declared outside the try so that both catch blocks can close it; it stays null if
			// the constructor throws, hence their null checks.
			InitialLdapContext ldapCtx = null;
			
			try {
				// No request controls are passed when connecting.
				ldapCtx = new InitialLdapContext(environment, null);
				// StartTLS is sent as an extended operation on the connection that was just
				// opened, and the response is cast to StartTlsResponse before negotiate is called.
				StartTlsResponse tls
						= (StartTlsResponse) ((com.sun.naming.ldap.LdapContext)ldapCtx).extendedOperation(new com.sun.naming.ldap.StartTlsRequest());
				// SSLセッションオブジェクトの取得
				SSLSession session = tls.negotiate(factory);
				
				// Certificate problems are turned into CommunicationException, which is a
				// com.sun.naming.NamingException, so the outer catch closes the context and wraps
				// the error.
				try {
					// This legacy call returns javax.security.cert certificates, which is why the
					// javax.security.cert exception types are caught below. It throws
					// SSLPeerUnverifiedException when the peer is not verified.
					X509Certificate[] chain = session.getPeerCertificateChain();
					// An empty chain is treated like an unverified peer. After this check, only
					// chain[0], the peer's own certificate, has its validity dates checked against
					// the current time.
					if (chain.length <= 0) {
						throw new SSLPeerUnverifiedException("No trusted certificate found");
					}
					
					// 証明書の有効性チェック
					chain[0].checkValidity();
				} catch (SSLPeerUnverifiedException e) {
					// Keeps only the message; the original SSL or certificate exception is not
					// chained.
					throw new com.sun.naming.CommunicationException(e.getMessage());
				} catch (CertificateExpiredException e) {
					throw new com.sun.naming.CommunicationException(e.getMessage());
				} catch (CertificateNotYetValidException e) {
					throw new com.sun.naming.CommunicationException(e.getMessage());
				}
				
				// 戻り値生成
				return new SunDirContext(ldapCtx);
				
			} catch (com.sun.naming.NamingException e) {
                
				// 接続中にエラーが発生した場合はコンテキストをクローズする
				try { if (ldapCtx != null) ldapCtx.close(); } catch (com.sun.naming.NamingException closeEx) { }
				
				// The guard skips building the message when debug is off; note that the
				// NamingExceptionWrapperE constructor logs the same exception again.
				if (AuthenticationLog.isDebugEnabled()) {
					AuthenticationLog.debug(new StringBuffer("NamingExceotion occurred")
                        .append(" - ").append(e.getClass().getName())
                        .append("-")
                        .append(e.getExplanation()).toString(), e);
				}
				
				// 例外を生成して返す
				throw new NamingExceptionWrapperE(e);
				
			} catch (IOException e) {
				// TLSネゴシエーション失敗時もコンテキストをクローズする
				try { if (ldapCtx != null) ldapCtx.close(); } catch (com.sun.naming.NamingException closeEx) { }
				// Negotiation I/O errors are rethrown unchanged, after the context is closed, and
				// are not wrapped.
				throw e;
			} finally {
				// Runs on success and on every exception path, so the calling thread never keeps
				// the LDAP factory's loader.
				Thread.currentThread().setContextClassLoader(oldClassLoader);
			}
		}
		
		/**
		 * 引数のJavaの例外に対応するNamingExceptionラッパーを生成します。
		 * 
		 * @param e 生成するもととなるJavaの例外オブジェクト
		 * @return 新しいラッパー例外オブジェクト
		 */
		public NamingException newNamingException(Exception e) {
			NamingExceptionWrapperE re;

			// A com.sun.naming exception is wrapped directly and keeps its subclass. Anything
			// else, for example an IOException, becomes an explanation-only wrapper with its
			// message. A null argument throws NullPointerException at e.getMessage().
			if (e instanceof com.sun.naming.NamingException) {
				re = new NamingExceptionWrapperE((com.sun.naming.NamingException)e);
			} else {
				re = new NamingExceptionWrapperE(e.getMessage());
                // The original exception is attached as the cause of the new wrapper.
                ExceptionHelper.initCause(re, e);			// 原因例外を設定
			}

			return re;
		}

		/**
		 * 指定した詳細を持つNamingExceptionを生成します。
		 * 
		 * @param id 生成したNamingExceptionに付加する詳細情報
		 * @return 生成したNamingExceptionオブジェクト
		 */
		public NamingException newNamingException(String id) {
			// id is used as the explanation text, not as a keyword, and the result always wraps
			// the base com.sun.naming.NamingException.
			return new NamingExceptionWrapperE(id);
		}

		/**
		 * 指定したキーワードと詳細に対応した種別のNamingExceptionを生成します。
		 * 
		 * @param id 生成する例外種別に対応するキーワード
		 * @param explanation 生成したNamingExceptionに付加する詳細情報
		 * @return 生成したNamingExceptionオブジェクト
		 */
		public NamingException newNamingException(String id, String explanation) {
			// id is passed as the class name to the two-argument wrapper constructor; the held
			// exception is still the base type.
			return new NamingExceptionWrapperE(id, explanation);
		}

		/**
		 * TLS/SSL通信開始要求オブジェクトを生成します。
		 * 
		 * @return TLS/SSL通信開始要求オブジェクト
		 */
		public Object newStartTlsRequest() {
			// Returned as Object, so a caller must cast it to com.sun.naming.ldap.StartTlsRequest
			// to use it.
			return new com.sun.naming.ldap.StartTlsRequest();
		}

	} // end of class SunFactory
	
	
	/**
	 * Mirrors SunFactory with javax.naming types, but its newTlsContext does not switch the
	 * context class loader.
	 */
	public static class JavaxFactory implements NamingFactory.Factory {
		
		// 実体生成
		public JavaxFactory() {
		}
		
		/**
		 * EMEかどうか判定する
		 * @return 常にfalseを返却
		 */
		public boolean isEmbeddedSystem(){
			// Fixed false, the counterpart of SunFactory's true.
			return false;
		}
		
		/**
		 * 使用するJNDIラッパーを取得します
		 * @return 使用するJNDIラッパー
		 */
	    public String getWrapper() {
	    	// Matches the nested JavaxWrapper class name in JNDIWrapperJ2se.
	    	return "JavaxWrapper";
	    }
		
		/**
		 * JavaxAttributes を新規作成します。
		 * のちにディレクトリー情報の格納を行う場合に使用します。
		 * 
		 * @see javax.naming.directory.BasicAttributes
		 * @see javax.naming.directory.Attributes
		 * @return Attributes 属性情報を格納するラッパーオブジェクト
		 */
		public Attributes newAttributes() {
			return new JavaxAttributes(new javax.naming.directory.BasicAttributes());
		}
		
		/**
		 * JavaxAttributes を新規作成します。
		 * ディレクトリー上に格納する属性情報を指定する場合使用します。
		 * 
		 * @see javax.naming.directory.BasicAttributes
		 * @see javax.naming.directory.Attributes
		 * @param oAttr 生成するラッパーに設定する属性情報
		 * @return Attributesに設定された属性情報を保持するAttributesオブジェクト
		 */
		public Attributes newAttributes(Object oAttr) {
			// The argument must be a javax.naming.directory.Attributes, or the cast throws
			// ClassCastException.
			return new JavaxAttributes((javax.naming.directory.Attributes)oAttr);
		}

		/**
		 * JavaxDirContext を新規作成します。
		 * @see javax.naming.directory.InitialDirContext
		 * @param environment 環境変数
		 * @return InitialDirContext DirContextラッパーコンテキストオブジェクト
		 * @exception NamingException 
		 */
		public DirContext newDirContext(Hashtable environment) throws NamingException {
			return new JavaxDirContext(environment);
		}
		
		/**
		 * StartTLSで接続した JavaxDirContext を新規作成します。
		 * @see javax.naming.ldap.InitialLdapContext
		 * @param environment 環境変数
		 * @param factory SSL Socket Factory
		 * @return InitialDirContext DirContextラッパーコンテキストオブジェクト
		 * @exception NamingException, IOException
		 */
		public DirContext newTlsContext(Hashtable environment, SSLSocketFactory factory) throws NamingException, IOException {
			// Kept outside the try so that the catch blocks can close a context that was partly
			// set up.
			javax.naming.ldap.InitialLdapContext initLdapCtx = null;
				
			try {
				initLdapCtx = new javax.naming.ldap.InitialLdapContext(environment, null);
				javax.naming.ldap.StartTlsResponse tls
						= (javax.naming.ldap.StartTlsResponse)initLdapCtx.extendedOperation(new javax.naming.ldap.StartTlsRequest());
				// SSLセッションオブジェクトの取得
				SSLSession session = tls.negotiate(factory);
				try {
					// Uses the java.security.cert API, which returns general Certificate objects,
					// so the X.509 type must be checked before the cast.
					Certificate[] chain = session.getPeerCertificates();
					// An empty chain, or a first entry that is not X.509, is reported as "No
					// trusted certificate found" and ends up as a CommunicationException.
					if ((chain.length <= 0) || !(chain[0] instanceof java.security.cert.X509Certificate)) {
						throw new SSLPeerUnverifiedException("No trusted certificate found");
					}
					// The instanceof test above guarantees that this cast succeeds; only this leaf
					// certificate's validity dates are checked.
					java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate)chain[0];
					// 証明書の有効性チェック
					x509.checkValidity();
				} catch (SSLPeerUnverifiedException e) {
					// The message is kept, and the exception flows to the outer catch, which
					// closes initLdapCtx and wraps the error.
					throw new javax.naming.CommunicationException(e.getMessage());
				} catch (java.security.cert.CertificateExpiredException e) {
					throw new javax.naming.CommunicationException(e.getMessage());
				} catch (java.security.cert.CertificateNotYetValidException e) {
					throw new javax.naming.CommunicationException(e.getMessage());
				}
				
				// 戻り値生成
				return new JavaxDirContext(initLdapCtx);
				
			} catch (javax.naming.NamingException e) {
                
				// 接続中にエラーが発生した場合はコンテキストをクローズする
				try { if (initLdapCtx != null) initLdapCtx.close(); } catch (javax.naming.NamingException closeEx) { }
				
				// Debug output is built only when enabled; the NamingExceptionWrapper constructor
				// then logs the exception again.
				if (AuthenticationLog.isDebugEnabled()) {
					AuthenticationLog.debug(new StringBuffer("NamingExceotion occurred")
                        .append(" - ").append(e.getClass().getName())
                        .append("-")
                        .append(e.getExplanation()).toString(), e);
				}
				
				// 例外を生成して返す
				throw new NamingExceptionWrapper(e);
			} catch (IOException e) {
				// TLSネゴシエーション失敗時もコンテキストをクローズする
				try { if (initLdapCtx != null) initLdapCtx.close(); } catch (javax.naming.NamingException closeEx) { }
				// Rethrown as is after closing, so callers see the raw IOException from
				// negotiation.
				throw e;
			}
		}
		
		/**
		 * 引数のJavaの例外に対応するNamingExceptionラッパーを生成します。
		 * 
		 * @param e 生成するもととなるJavaの例外オブジェクト
		 * @return 新しいラッパー例外オブジェクト
		 */
		public NamingException newNamingException(Exception e) {
			NamingExceptionWrapper re;

			// javax.naming exceptions keep their own class when wrapped; other exceptions become
			// an explanation-only wrapper with the original attached as the cause.
			if (e instanceof javax.naming.NamingException) {
				re = new NamingExceptionWrapper((javax.naming.NamingException)e);
			} else {
				re = new NamingExceptionWrapper(e.getMessage());
                ExceptionHelper.initCause(re, e);			// 原因例外を設定
			}

			return re;
		}
		
		/**
		 * 指定した詳細を持つNamingExceptionを生成します。
		 * 
		 * @param id 生成したNamingExceptionに付加する詳細情報
		 * @return 生成したNamingExceptionオブジェクト
		 */
		public NamingException newNamingException(String id) {
			// id is used as the explanation of a base javax.naming.NamingException.
			return new NamingExceptionWrapper(id);
		}

		/**
		 * 指定したキーワードと詳細に対応した種別のNamingExceptionを生成します。
		 * 
		 * @param id 生成する例外種別に対応するキーワード
		 * @param explanation 生成したNamingExceptionに付加する詳細情報
		 * @return 生成したNamingExceptionオブジェクト
		 */
		public NamingException newNamingException(String id, String explanation) {
			// id is passed through as the class name; the held exception is still a plain
			// javax.naming.NamingException.
			return new NamingExceptionWrapper(id, explanation);
		}

	} // end of class JavaxFactory 
	

	/**
	 * Used by SunFactory.newTlsContext inside an expression, so a missing class surfaces as an
	 * unchecked error.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The ClassNotFoundException's message is carried over, but the exception itself is
			// not chained.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
} // end of class NamingFactoryJ2se
