/*
 * Holds the name, system type, domain and optional information of a single sign-on user as a
 * principal; every value is set in the package-private constructor and only read afterwards.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal;

public class SSOPrincipalImpl implements SSOPrincipal {
    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -4119368237717689772L;

	private String name = null;

    private String systemType = null;

    /**
     * Kept as the caller's map, so getOptionalInfo() returns that same map and later changes to it
     * show through.
     */
    private Map optionalInfo = null;

    /**
     * Stays null when the creator passes none; SubjectFactory.createSubject takes it from the
     * "domain" entry of its map.
     */
    private String domain = null;
    

    /**
     * コンストラクタ。
     * @param optionalInfo 付加情報
     */
    SSOPrincipalImpl(String systemType, String name, String domain,
        Map optionalInfo) {
        this.name = name;
        this.systemType = systemType;
        this.optionalInfo = optionalInfo;
        this.domain = domain;
    }

    /**
	 * 認証されたユーザのIDを返す。
	 */
    public String getName() {
        return this.name;
    }

    /**
     * SSOの対象となったシステムタイプを返す。
     */
    public String getSystemType() {
        return this.systemType;
    }

    /**
     * 付加情報を返す。
     */
    public Map getOptionalInfo() {
        return this.optionalInfo;
    }
    
    /**
     * ユーザが属するドメインを返す。
     * @return ユーザが属するドメイン
     */
    public String getDomain() {
    	return this.domain;
    }
}
