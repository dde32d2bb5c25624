package jp.co.velralio.xgp.common.authentication.naming;

import com.sun.naming.directory.SearchControls;
import com.sun.naming.directory.SearchResult;

/**
 * Two implementations of the same wrapper interfaces: SunWrapper works on com.sun.naming types and
 * JavaxWrapper on javax.naming types. Arguments are plain Objects, so each method casts to its own
 * family's type, and passing an object from the other family throws ClassCastException.
 */
public class JNDIWrapperJ2se {


	// com.sun.naming用JNDI制御ラッパーAPI
	public static class SunWrapper implements JNDIWrapper.ConstantWrapper, JNDIWrapper.Wrapper {
		
		// 実体生成
		public SunWrapper() {
		}

		/**
		 * 取得された検索結果属性が含まれている名前空間に対して返します。 検索された属性をAttributes形式で取得する。
		 * @param searchResults
		 * @return
		 */
		public Attributes getAttributes(Object searchResults) {
			// The argument must be a com.sun.naming SearchResult. Its attributes are wrapped again
			// through NamingFactory, so callers never handle the raw library type.
			return NamingFactory.newAttributes(((SearchResult)searchResults).getAttributes());
		}

		/**
		 * 検索結果の名前空間で返されるアイテムの名前スペースを取得します。 つまり、これはテキスト形式である。
		 * @see com.sun.naming.directory.SearchResult#getName()
		 * @param searchResults
		 * @return
		 */
		public String getName(Object searchResults) {
			// Returns the name exactly as the search result reports it. Nothing is added or
			// trimmed here.
			return ((SearchResult)searchResults).getName();
		}

		/**
		 * 新しい検索制御コントロールを作成します。
		 * 
		 * @return 生成したSearchControlオブジェクト
		 */
		public Object newSearchControls(long count,
										int scope) {
			// The scope is applied through setSearchScope, so any override of that method also
			// takes effect here. The count limit is set directly, and 0 means no limit.
			SearchControls searchControls
					= new SearchControls();
	    	// 検索範囲を設定
			setSearchScope(searchControls, scope);
			// 取得する検索結果数を設定
			searchControls.setCountLimit(count);
			// 作成したSearchControlsを返却
			return searchControls;
		}

		/**
		 * 返す属性のリストを設定します。<br>
		 * <br>
		 * 
		 * 例えば<CODE>new String[] { "A", "B", "C" }</CODE>を渡します。
		 * 渡された文字列配列で指定された属性のみが返されます。 <br>
		 * 属性をコントロールで指定しない場合、全て返されます。（属性指定しないで問題ありません
		 * ） <br>
		 *
		 * @param controls
		 * @param names 属性を保持する配列
		 */
		public void setReturningAttributes(Object controls, String[] names) {
			((SearchControls)controls).setReturningAttributes(names);
		}

		/**
		 * 検索範囲を設定します。 SearchControlsの<br>
		 * OBJECT_SCOPE - 0、範囲を検索しない、ターゲットのみで、<br>
		 * ONELEVEL_SCOPE - 1、ターゲットのみと、その一つ下、<br>
		 * SUBTREE_SCOPE - 2、ターゲットのすべてのサブツリー（自分の子供から全ての検索ノード）<br>
		 * <br>
		 * 
		 * このスコープは、デフォルト値が"ONELEVEL_SCOPE"、<br>
		 * 第２引数の"scope"のみ指定可能です。<br>
		 * <br>
		 * @see javax.naming.directory.SearchControls#getSearchScope()
		 * @param controls
		 * @param scope
		 */
		public void setSearchScope(Object controls, int scope) {
			((SearchControls)controls).setSearchScope(scope);
		}

		/**
		 * LDAPサーバでの検索タイムアウト（msecタイマー）を設定します。 1000でサーバタイム1秒を表しますが、
		 * ネットワークの混雑による遅延等の不測の事態を考慮して、余裕を持たせるため 必要以上に高い値を設定しないようにして下さい。
		 * ゼロを指定する場合は、タイムアウト限界の無限を意味します。
		 * 
		 * @see javax.naming.directory.SearchControls#getTimeLimit()
		 * @param controls
		 * @param ms
		 */
		public void setTimeLimit(Object controls, int ms) {
			((SearchControls)controls).setTimeLimit(ms);
		}

		/**
		 * 返される最大のエントリー数を設定します。 この数値は、サーバのチェックで利用されます。
		 * 例えばゼロを指定する場合は、チェックは行われません。
		 * 
		 * このmaxエントリー数を超える数値の情報を要求した場合、
		 * 最後まで処理は実行されますが、大雑把に言えば会話のように振舞い、
		 * サーバからの情報量が多すぎる事を通知します。
		 * この動作は、特にオプションの記述が無い場合は、通常のLDAPデータベース検索で利用されます。
		 * 
		 * 
		 * @see javax.naming.directory.SearchControls#getCountLimit()
		 * @param controls
		 * @param maxEntries
		 */
		public void setCountLimit(Object controls, long maxEntries) {
			((SearchControls)controls).setCountLimit(maxEntries);
		}

		/**
		 * 返される最大のエントリー数を取得します。
		 * 
		 * @param controls
		 * @return max entries
		 */
		public long getCountLimit(Object controls) {
			// Returns whatever limit was last set on the controls, including the count passed to
			// newSearchControls.
			return ((SearchControls)controls).getCountLimit();
		}

		/**
		 * 初期状態を表す文字列を取得します。
		 * @see javax.naming.directory.DirContext#INITIAL_CONTEXT_FACTORY
		 * @see com.sun.naming.Context#INITIAL_CONTEXT_FACTORY
		 * @return 文字列"java.naming.factory.initial"
		 */
		public String getInitialContextFactory() {
			// These literals are used as Hashtable environment keys, so they must match the
			// standard JNDI key names character for character. JavaxWrapper returns the library
			// constants for the same keys.
			return "java.naming.factory.initial";
		}

		/**
		 * LDAPサーバへのアクセス方法と指定を行う文字列を取得します
		 * 例 : "ldap://127.0.0.1:389/BaseContext"
		 * @see javax.naming.directory.DirContext#PROVIDER_URL
		 * @see com.sun.naming.Context#PROVIDER_URL
		 * @return 文字列"java.naming.provider.url"
		 */
		public String getProviderUrl() {
			return "java.naming.provider.url";
		}

		/**
		 * referral設定する文字列を取得します
		 * 設定値の一例<br>
		 * throw - 参照が発見された時例外を発行します。<br>
		 * ignore - 参照が発見された時は無視します。 (これはデフォルトです。)<br>
		 * 
		 * @see javax.naming.Context#REFERRAL
		 * @see com.sun.naming.Context#REFERRAL
		 * @return 文字列 "java.naming.referral"
		 */
		public String getReferral() {
			// Returns the key only. The referral mode ("throw", "ignore") is the value the caller
			// puts under it.
			return "java.naming.referral";
		}

		/**
		 * 認証のメッドの指定する文字列を取得します。設定値の一覧は以下の通りです。<br>
		 *	none - 自分自身を認証しません anonymous, anonymous as
		 *           DN and password/credentials
		 * <br>
		 *	simple - 認証ログインプロンプトを使います<br>
		 * <br>
		 *設定しない場合は、認証しません。（デフォルトです）
		 * 
		 * @see javax.naming.Context#SECURITY_AUTHENTICATION
		 * @see com.sun.naming.Context#SECURITY_AUTHENTICATION
		 * @return 文字列 "java.naming.security.authentication"
		 */
		public String getSecurityAuthentication() {
			// Returns the key only. The mechanism value, such as "simple" or "none", is supplied
			// by the caller.
			return "java.naming.security.authentication";
		}

		/**
		 * エントリー名、または、認証されたアカウント名を取得します
		 * （管理者ユーザが"CN=Administrator, CN=Users"などのように） <br>
		 * 
		 * NOTE:ログインする場合は AD上でAdministrator と主張したとしても、
		 * 例外が発生し認証に失敗します! <br>
		 * ターゲットのエントリー識別子を、"CN=Administrator, CN=Users"と指定する必要があります。<br>
		 * 
		 * @see javax.naming.Context#SECURITY_PRINCIPAL
		 * @see com.sun.naming.Context#SECURITY_PRINCIPAL
		 * @return 文字列 "java.naming.security.principal"
		 */
		public String getSecurityPrincipal() {
			// The value stored under this key must be the full entry name, for example
			// "CN=Administrator, CN=Users". A bare account name makes authentication fail with an
			// exception.
			return "java.naming.security.principal";
		}

		/**
		 * 認証ログインプロセスで使用される資格情報(パスワード)を指定する文字列を取得します。
		 * 
		 * @see javax.naming.Context#SECURITY_CREDENTIALS
		 * @see com.sun.naming.Context#SECURITY_CREDENTIALS
		 * @return 文字列 "java.naming.security.credentials"
		 */
		public String getSecurityCredentials() {
			// The credential itself goes in the environment under this key, and this method never
			// handles it.
			return "java.naming.security.credentials";
		}

		/**
		 * 認証のプロトコルの指定する文字列を取得します。
		 *
		 * @see javax.naming.Context#SECURITY_PROTOCOL
		 * @see com.sun.naming.Context#SECURITY_PROTOCOL
		 * @return 文字列 "java.naming.security.protocol"
		 */
		public String getSecurityProtocol() {
			// Key used to select the security protocol when building the environment.
			return "java.naming.security.protocol";
		}

	} // end of classSunWrapper


	// javax.naming用JNDI制御ラッパーAPI
	public static class JavaxWrapper implements JNDIWrapper.ConstantWrapper, JNDIWrapper.Wrapper {

		// 実体生成
		public JavaxWrapper() {
		}

		/**
		 * 取得された検索結果属性が含まれている名前空間に対して返します。 検索された属性をAttributes形式で取得する。
		 * @param searchResults
		 * @return
		 */
		public Attributes getAttributes(Object searchResults) {
			// The argument must be a javax.naming.directory.SearchResult. A com.sun result fails
			// the cast.
			return NamingFactory.newAttributes(((javax.naming.directory.SearchResult)searchResults).getAttributes());
		}

		/**
		 * 検索結果の名前空間で返されるアイテムの名前スペースを取得します。 つまり、これはテキスト形式である。
		 * @see javax.naming.directory.SearchResult#getName()
		 * @param searchResiults
		 * @return
		 */
		public String getName(Object searchResiults) {
			// Returns the name as reported by the javax search result, without any conversion.
			return ((javax.naming.directory.SearchResult)searchResiults).getName();
		}

		/**
		 * 新しい検索制御コントロールを作成します。
		 * 
		 * @return 生成したSearchControlオブジェクト
		 */
		public Object newSearchControls(long count,
										int scope) {
			// Same order as the com.sun version: scope through setSearchScope, then the count
			// limit, where 0 means unlimited.
			javax.naming.directory.SearchControls searchControls
					= new javax.naming.directory.SearchControls();
	    	// 検索範囲を設定
			setSearchScope(searchControls, scope);
			// 取得する検索結果数を設定
			searchControls.setCountLimit(count);
			// 作成したSearchControlsを返却
			return searchControls;
		}


		/**
		 * 返す属性のリストを設定します。<br>
		 * <br>
		 * 
		 * 例えば<CODE>new String[] { "A", "B", "C" }</CODE>を渡します。
		 * 渡された文字列配列で指定された属性のみが返されます。 <br>
		 * 属性をコントロールで指定しない場合、全て返されます。（属性指定しないで問題ありません
		 * ） <br>
		 *
		 * @param controls
		 * @param names 属性を保持する配列
		 */
		public void setReturningAttributes(Object controls, String[] names) {
			((javax.naming.directory.SearchControls)controls).setReturningAttributes(names);
		}

		/**
		 * 検索範囲を設定します。 SearchControlsの<br>
		 * OBJECT_SCOPE - 0、範囲を検索しない、ターゲットのみで、<br>
		 * ONELEVEL_SCOPE - 1、ターゲットのみと、その一つ下、<br>
		 * SUBTREE_SCOPE - 2、ターゲットのすべてのサブツリー（自分の子供から全ての検索ノード）<br>
		 * <br>
		 * 
		 * このスコープは、デフォルト値が"ONELEVEL_SCOPE"、<br>
		 * 第２引数の"scope"のみ指定可能です。<br>
		 * <br>
		 * @see javax.naming.directory.SearchControls#getSearchScope()
		 * @param controls
		 * @param scope
		 */
		public void setSearchScope(Object controls, int scope) {
			((javax.naming.directory.SearchControls)controls).setSearchScope(scope);
		}

		/**
		 * LDAPサーバでの検索タイムアウト（msecタイマー）を設定します。 1000でサーバタイム1秒を表しますが、
		 * ネットワークの混雑による遅延等の不測の事態を考慮して、余裕を持たせるため 必要以上に高い値を設定しないようにして下さい。
		 * ゼロを指定する場合は、タイムアウト限界の無限を意味します。
		 * 
		 * @see javax.naming.directory.SearchControls#getTimeLimit()
		 * @param controls
		 * @param ms
		 */
		public void setTimeLimit(Object controls, int ms) {
			((javax.naming.directory.SearchControls)controls).setTimeLimit(ms);
		}

		/**
		 * 返される最大のエントリー数を設定します。 この数値は、サーバのチェックで利用されます。
		 * 例えばゼロを指定する場合は、チェックは行われません。
		 * 
		 * このmaxエントリー数を超える数値の情報を要求した場合、
		 * 最後まで処理は実行されますが、大雑把に言えば会話のように振舞い、
		 * サーバからの情報量が多すぎる事を通知します。
		 * この動作は、特にオプションの記述が無い場合は、通常のLDAPデータベース検索で利用されます。
		 * 
		 * 
		 * @see javax.naming.directory.SearchControls#getCountLimit()
		 * @param controls
		 * @param maxEntries
		 */
		public void setCountLimit(Object controls, long maxEntries) {
			((javax.naming.directory.SearchControls)controls).setCountLimit(maxEntries);
		}

		/**
		 * 返される最大のエントリー数を取得します。
		 * 
		 * @param controls
		 * @return max entries
		 */
		public long getCountLimit(Object controls) {
			// Returns the count limit currently held by the javax SearchControls.
			return ((javax.naming.directory.SearchControls)controls).getCountLimit();
		}

		/**
		 * 初期状態を表す文字列を取得します。
		 * @see javax.naming.directory.DirContext#INITIAL_CONTEXT_FACTORY
		 * @see javax.naming.Context#INITIAL_CONTEXT_FACTORY
		 * @return 文字列"java.naming.factory.initial"
		 */
		public String getInitialContextFactory() {
			// "java.naming.factory.initial"と同等
			return javax.naming.directory.DirContext.INITIAL_CONTEXT_FACTORY;
		}

		/**
		 * LDAPサーバへのアクセス方法と指定を行う文字列を取得します
		 * 例 : "ldap://127.0.0.1:389/BaseContext"
		 * @see javax.naming.directory.DirContext#PROVIDER_URL
		 * @see javax.naming.Context#PROVIDER_URL
		 * @return 文字列"java.naming.provider.url"
		 */
		public String getProviderUrl() {
			// "java.naming.provider.url"と同等
			return javax.naming.directory.DirContext.PROVIDER_URL;
		}

		/**
		 * referral設定する文字列を取得します
		 * 設定値の一例<br>
		 * throw - 参照が発見された時例外を発行します。<br>
		 * ignore - 参照が発見された時は無視します。 (これはデフォルトです。)<br>
		 * 
		 * @see javax.naming.Context#REFERRAL
		 * @return 文字列 "java.naming.referral"
		 */
		public String getReferral() {
			// "java.naming.referral"と同等
			return javax.naming.Context.REFERRAL;
		}

		/**
		 * 認証のメッドの指定する文字列を取得します。設定値の一覧は以下の通りです。<br>
		 *	none - 自分自身を認証しません anonymous, anonymous as
		 *           DN and password/credentials
		 * <br>
		 *	simple - 認証ログインプロンプトを使います<br>
		 * <br>
		 *設定しない場合は、認証しません。（デフォルトです）
		 * 
		 * @see javax.naming.Context#SECURITY_AUTHENTICATION
		 * @return 文字列 "java.naming.security.authentication"
		 */
		public String getSecurityAuthentication() {
			// "java.naming.security.authentication"と同等
			return javax.naming.Context.SECURITY_AUTHENTICATION;
		}

		/**
		 * エントリー名、または、認証されたアカウント名を取得します
		 * （管理者ユーザが"CN=Administrator, CN=Users"などのように） <br>
		 * 
		 * NOTE:ログインする場合は AD上でAdministrator と主張したとしても、
		 * 例外が発生し認証に失敗します! <br>
		 * ターゲットのエントリー識別子を、"CN=Administrator, CN=Users"と指定する必要があります。<br>
		 * 
		 * @see javax.naming.Context#SECURITY_PRINCIPAL
		 * @return 文字列 "java.naming.security.principal"
		 */
		public String getSecurityPrincipal() {
			// "java.naming.security.principal"と同等
			return javax.naming.Context.SECURITY_PRINCIPAL;
		}

		/**
		 * 認証ログインプロセスで使用される資格情報(パスワード)を指定する文字列を取得します。
		 * 
		 * @see javax.naming.Context#SECURITY_CREDENTIALS
		 * @return 文字列 "java.naming.security.credentials"
		 */
		public String getSecurityCredentials() {
			// "java.naming.security.credentials"と同等
			return javax.naming.Context.SECURITY_CREDENTIALS;
		}

		/**
		 * 認証のプロトコルの指定する文字列を取得します。
		 *
		 * @see javax.naming.Context#SECURITY_PROTOCOL
		 * @return 文字列 "java.naming.security.protocol"
		 */
		public String getSecurityProtocol() {
			// "java.naming.security.protocol"と同等
			return javax.naming.Context.SECURITY_PROTOCOL;
		}

	} // end of classJavaxWrapper

} // end of class JNDIWrapperJ2se
