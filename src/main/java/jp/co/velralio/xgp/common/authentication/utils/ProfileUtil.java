/*
 * Static helpers around the profiles held by ProfileManager. A profile may list child profile IDs,
 * separated by spaces, in its "Authentication:multi_profile" attribute, and may point to another
 * profile through "Authentication:alias". getProfile follows the alias and then picks the child
 * that supports a given provider; initAuthServerList and getSocketTimeout use it to reach that
 * provider's Failover. updateTimeout pushes socket and connection timeouts from system properties
 * into each provider's Failover for profiles without children. The class also holds string helpers
 * and the rotation sort that IPAddressUtil uses.
 */
package jp.co.velralio.xgp.common.authentication.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.ProviderManager;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * プロファイルを扱うためのユーティリティ。
 */
public class ProfileUtil {
	/**
	 * コンストラクタ。
	 */
	private ProfileUtil(){
		//DO NOTHING.
	}
	
	/**
     * ログイン用プロファイルを取得する。
     * 
     * @param p_profileId プロファイル ID。
     * @return {@link Profile}
	 * @throws LoginException
     */
	public static Profile getLoginProfile(final String p_profileId) throws LoginException{
		Profile l_profile = ProfileManager.INSTANCE.duplicateProfile(p_profileId);
		// The purpose attribute marks this profile as temporary before the child profiles are
		// merged into it.
		l_profile.setAttribute("xgp.authentication.attribute.internal.purpose",
		    "temporary");

		// A missing attribute makes split return an empty array, so a profile without children
		// comes back with no imports.
		String[] p_ids = split(
		    l_profile.getAttribute( "Authentication:multi_profile"), " ");
		AuthenticationLog.debug("multi profile: " + Arrays.asList(p_ids));
        for (int i = 0; i < p_ids.length; i++) {
            Profile l_rProfile = ProfileManager.INSTANCE.getProfile(p_ids[i]);
            // Unknown child IDs are logged and skipped instead of failing the login.
            if (l_rProfile == null) {
                AuthenticationLog.debug("profile: " + p_ids[i] + " is not found.");
                continue;
            }
            // Children are imported one by one into l_profile, in the order the attribute lists
            // them.
            ProfileManager.INSTANCE.importProfile(l_profile,l_rProfile);
        }
		
		return l_profile;
	}

	/**
	 * 子プロファイルを取得する。
	 * 
	 * @param p_profileId プロファイル ID
	 * @return 子プロファイル ID の配列。
	 */
	public static String[] getChildProfileIds(final String p_profileId){
		if(p_profileId == null)throw new NullPointerException("profileId is null");

		Profile l_profile ;
		// Unlike getProfile, an unknown ID throws here instead of returning null.
		if((l_profile = ProfileManager.INSTANCE.getProfile(p_profileId)) == null){
		    //Application Error
		    throw new IllegalArgumentException("profile is not found. - "+p_profileId);
		}
        
        return split(l_profile.getAttribute( "Authentication:multi_profile"), " ");
	}

	
	/**
	 * プロファイル ID とプロバイダ ID により
	 * 関連子プロファイルからプロバイダに該当するものを 取得する。
	 * 
	 * 
	 * @param p_profileId プロファイルID
	 * @param p_providerId プロバイダID
	 * @return ヌル、または対応するプロファイル
	 */
	public static String getChildProfileId(final String p_profileId, final String p_providerId){
		// A null profile ID throws one step later, in getChildProfileIds.
		if(p_providerId == null)throw new NullPointerException("authType is null");
	
		String[] args = getChildProfileIds(p_profileId);
        AuthenticationLog.debug("multi profile: " + Arrays.asList(args));
		for(int i=0;i<args.length;i++){
            Profile l_profile;
            if ( (l_profile = ProfileManager.INSTANCE.getProfile(args[i])) == null) {
                AuthenticationLog.debug("profile: " + args[i] + " is not found.");
                continue;
            }
            // The first child, in listed order, whose auth types contain the provider wins. null
            // means that no child matches, which includes a profile without children.
            if(Arrays.asList(l_profile.getAuthTypes()).contains(p_providerId)) {
				return l_profile.getId();
			}
		}
		return null;
	}
	

	/**
	 * 指定された文字列を指定された区切り文字により 区切られたトークンの配列に分割する。
	 * 
	 * @param p_target 分割される文字列
	 * @param p_delim デリミタ。
	 * @return 区切られたトークンの配列
	 */
	public static String[] split(String p_target, String p_delim){
		// A null target gives an empty array and a null delimiter gives the whole string as one
		// token. StringTokenizer drops empty tokens, so "a  b" gives ["a","b"].
		if(p_target == null)return new String[0];
		if(p_delim == null)return new String[]{p_target};
		StringTokenizer tokenizer = new StringTokenizer(p_target, p_delim);
		List l_list = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			l_list.add(tokenizer.nextToken());
		}
		return (String[]) l_list.toArray(new String[0]);
	}
	
    /**
     * 指定された置換対象文字列を使用して 指定の文字列の置換処理を行う。
     * 
     * @param p_org 置換される文字列
     * @param p_target 置換対象文字列
     * @param p_replacement 置換させる文字列
     * 
     * @return 置換処理がなされた文字列
     */
		public static String replace(String p_org, String p_target, String p_replacement){
			// A null source or replacement gives "", not null.
			if(p_org == null || p_replacement == null)return "";
			int pos = -1;
			int length=p_target.length();
			String result=p_org;
			pos=result.indexOf(p_target);
			while(pos != -1){
				if(pos == 0)
					result=p_replacement+result.substring(pos+length);
				else
					result=result.substring(0,pos)+p_replacement+result.substring(pos+length);
				// The search resumes after the inserted text, so a replacement that contains the
				// target is not scanned again. Example: replace("aa","a","ba") gives "baa", then
				// "baba".
				pos=result.indexOf(p_target,pos+p_replacement.length());
			}
			return result;
		}


	/**
	 * エイリアスを考慮してプロファイルを取得する。
	 * 
	 * @param p_profileId プロファイル ID
	 * @param p_providerId プロバイダ ID
	 * @return ヌル、または対応するプロファイル
	 */
	public static Profile getProfile(final String p_profileId, final String p_providerId){
		Profile l_profile;
		if((l_profile = ProfileManager.INSTANCE.getProfile(p_profileId)) == null){
		    return null;
		}
		
		//alias
		String id = l_profile.getAttribute("Authentication:alias");
		// The alias is followed one level only. If its target is missing, the next check returns
		// null.
		if (id != null) {
		    AuthenticationLog.debug("real id is " + id);
		    l_profile = ProfileManager.INSTANCE.getProfile(id);
		}
		if(l_profile == null)return null;
		
		// Example: profile P with children C1 (auth type X) and C2 (auth type Y) gives C2 for
		// provider Y.
		String p_id = getChildProfileId(l_profile.getId(), p_providerId);
		if(p_id == null){
		    // With no matching child, the profile itself must list the provider, or null is
		    // returned.
		    if (!Arrays.asList(l_profile.getAuthTypes()).contains(p_providerId)) {
                return null;
            }
		}else {
		    if(! l_profile.getId().equals(p_id)){
		        l_profile = ProfileManager.INSTANCE.getProfile(p_id);
            }
		}
		
		return l_profile;
	}
	
    /**
     * 認証サーバーのリストを初期化する。
     * 
     * @param p_profileId プロファイル ID
     * @param p_providerId プロバイダ ID
     * @param p_servers IP アドレス
     * @param p_validate 検証フラグ
     * @return true なら成功
     */
	public static boolean initAuthServerList(final String p_profileId, final String p_providerId, final String p_servers, final boolean p_validate){
		// getProfile may return null, and the overload then throws NullPointerException.
		Profile l_profile = getProfile(p_profileId, p_providerId);
		
		return initAuthServerList(l_profile, p_providerId, p_servers, p_validate);
   }
   
	/**
	 * 認証サーバーのリストを初期化する。
	 * 
	 * @param p_Profile プロファイル
	 * @param p_providerId プロバイダ ID
	 * @param p_servers IP アドレス
	 * @param p_validate 検証フラグ
     * @return true なら成功
     */
	public static boolean initAuthServerList(final Profile p_Profile, final String p_providerId, final String p_servers, final boolean p_validate){
		if(p_Profile == null)throw new NullPointerException("profile is null");
		AuthenticationLog.debug("initialze list of the authentication server. - "
            + p_Profile.getId());
		InternalProvider l_provider = ProviderManager.getInstance().getInternalProvider(
		    p_providerId);
		
		if(l_provider != null){
			// The profile is committed only when initialization succeeded and p_validate is set. A
			// commit failure is logged at debug level and reported as false.
			boolean ret = l_provider.getFailover(p_Profile).initialize(p_servers);
			if(ret && p_validate){
				try {
					p_Profile.commit();
				} catch (AuthenticationException e) {
					AuthenticationLog.debug(e);
					return false;
				}
			}
			return ret;
		}
		// An unknown provider ID reports false without touching the profile.
		return false;
	}
	
	
	/**
	 * 指定された URL からアドレスのみ取り出す。
	 * 
	 * @param p_url URL
	 *            <DL>
	 *            <DD>* LDAP://ip:port/context</DD>
	 *            </DL>
	 * @return IP アドレス
	 */
	public static String getServerAddress(String p_url){
		if(p_url == null)return "";
		
		final String LDAPURL_PREFIX = "ldaps://";
		String url = p_url;
		if (p_url.startsWith(LDAPURL_PREFIX)) {
			url = p_url.substring( LDAPURL_PREFIX.length());			
		} else if (p_url.startsWith("ldap://")) {
			url = p_url.substring("ldap://".length());
		}
		int i;
		String arg;
		if( 0 <= (i = url.indexOf('/')) ){
			arg = url.substring(0, i);
		}
		else
			arg = url;
		if (0 <= (i = arg.indexOf(':')) )
			return arg.substring(0, i);
		return arg;
	}
	
	
	/**
	 *  ホストリストの IP ソートを行う。 
	 *  
	 * @param p_ipas ソートするIPの配列
	 * @param key 先頭にする IP
	 * @return ソートした IP の配列。key が先頭または見つからない場合は null
	 */
	public static String[] sort(String[] p_ipas, String key){     
	    // Rotates the array so that the key comes first and the cyclic order is kept: [A,B,C] with
	    // key C gives [C,A,B]. The result is null when the key is already first or is missing, and
	    // callers then keep the original.
	    List ipaList = Arrays.asList(p_ipas);
	    int index = ipaList.indexOf(key);
	    int size = ipaList.size();
	    if (index > 0) {
	    	List newIpaList = new ArrayList(ipaList.subList(index, size));
	        newIpaList.addAll(ipaList.subList(0, index));
	        return (String[])newIpaList.toArray(new String[size]);
	    }
	    return null;
	}
	
	/**
	 * SocketFactory で使用するソケットタイムアウト数の取得。 すべてのプロバイダのタイムアウト情報を調べてその中の最大値を得る。
	 * タイムアウトの最大値は90秒とする。
	 * 
	 * @param p_profileId ターゲットとなるProfile のID
	 * @return ソケットタイムアウトのミリ秒数
	 */
	public static long getSocketTimeout(String p_profileId){
		// The base is the xgp.soTimeout system property, 30000 ms by default. A non-numeric value
		// throws NumberFormatException.
		long timeout = new Long(System.getProperty("xgp.soTimeout", "30000")).longValue();
		Profile profile = null;
		if( (profile = ProfileManager.INSTANCE.getProfile(p_profileId)) == null){
			// An unknown profile returns the base value without the 90000 cap below.
			return timeout;
		}
		String[] authType = profile.getAuthTypes();
		for (int i = 0; i < authType.length; i++) {
			InternalProvider provider = ProviderManager.getInstance().getInternalProvider(authType[i]);
			if(provider == null)continue;
			// Each provider gets the profile that getProfile picks for it, which may be a child.
			Profile target = ProfileUtil.getProfile(p_profileId, authType[i]);
			try {
				Failover failover = provider.getFailover(target);
				long failoverTimeout = failover.getSocketTimeout(timeout);
				// Keeps the largest value reported by any provider's Failover.
				if(timeout < failoverTimeout)timeout = failoverTimeout;
			} catch (UnsupportedOperationException e) {
			    //Failover を実装していないInternalProvider は無視する。
			}
		}
		// Example: base 30000 with Failovers reporting 40000 and 120000 gives 120000, which is
		// capped to 90000.
		if(timeout > 90000)return (long)90000;
		return timeout;
	}
	
	/**
	 * ソケットタイムアウトとコネクションタイムアウトを更新する。
	 * 
	 * @param p_conf コンフィグレーション。nullでもかまわない。
	 * @param p_mainProfile 主プロファイル。
	 */
	public static void updateTimeout(GlobalConfiguration p_conf,Profile p_mainProfile){
		if(p_mainProfile == null)return;
		AuthenticationLog.debug("update timeout : " + p_mainProfile.getId());
		String value;
		String[] args = split(p_mainProfile.getAttribute( "Authentication:multi_profile"), " ");
		//子プロファイルを持つプロファイルは対象外
		if(args.length > 0){
			AuthenticationLog.debug(p_mainProfile.getId() + " is not entity");
			return;
		}
		Long connectionTimeout = null;
		long connectionTimeoutMs = 0;
		// gsnx.auth.connectionTimeout overrides the computed value. Otherwise the margin
		// (Authentication.connectionMargin, default 3) is multiplied by xgp.connectionTimeout
		// (default 10000), giving 30000 ms.
		if( (value = System.getProperty( "gsnx.auth.connectionTimeout")) != null){
			connectionTimeout = new Long(value);
		}
		else{
			long modPeriod = 3L;
			if(p_conf != null){
				modPeriod = p_conf.getLong( "Authentication.connectionMargin",modPeriod);
			}
			connectionTimeoutMs = modPeriod * new Long(System.getProperty("xgp.connectionTimeout","10000")).longValue();
		}
		
		Long soTimeout = new Long(System.getProperty("xgp.soTimeout","30000"));
		String[] authType = p_mainProfile.getAuthTypes();
		for(int i=0; i<authType.length; i++){
			InternalProvider provider = ProviderManager.getInstance().getInternalProvider(authType[i]);
			if(provider == null)continue;//プロバイダが見つからなかったら次へ
			try {
				Failover failover = provider.getFailover(p_mainProfile);
				// Every provider gets the same socket and connection timeout pair; providers
				// without Failover support are skipped.
				failover.updateTimeout(soTimeout,(connectionTimeout!=null)?connectionTimeout:(new Long(connectionTimeoutMs)));
			} catch (UnsupportedOperationException e) {
			    //Failover を実装していないInternalProvider は無視する。
			}
		}
	}
	
}
