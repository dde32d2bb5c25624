/*
 * Holds a single sign-on user's name, e-mail address, home directory and partner system type as a
 * UserInfoPrincipal, with the authentication type fixed when the object is built.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import jp.co.velralio.xgp.common.authentication.UserInfoPrincipal;

public class SSOUserInfoPrincipalImpl implements UserInfoPrincipal {
    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7749162600034431512L;

	private String name = null;

    private String email = null;

    private String authType = null;

    private String homeDirectory = null;
    
    private String systemType = null;

    /**
     * Package-private, so instances come from this package, such as SubjectFactory.createSubject;
     * each argument is stored as given, null included.
     */
    SSOUserInfoPrincipalImpl(String systemType, String userName, String eMail,
        String pHomeDirectory) {
        // Every instance reports "External" as its authentication type; no parameter or setter
        // changes it.
        this.authType = "External";
        this.name = userName;
        this.email = eMail;
        this.homeDirectory = pHomeDirectory;
        this.systemType = systemType;
    }

    /**
	 * @return the authType
	 */
	public String getAuthType() {
		return this.authType;
	}

    /**
     * @return the userName
     */
    public String getName() {
        return this.name;
    }

    public String getEMail() {
        return this.email;
    }

    /**
     * @return the homeDirectory
     */
    public String getHomeDirectory() {
        return this.homeDirectory;
    }
    
    /**
     * SSOの提携先システムのタイプを取得する。
     * @return SSOの提携先システムのタイプ
     */
    public String getSystemType() {
    	return this.systemType;
    }
}
