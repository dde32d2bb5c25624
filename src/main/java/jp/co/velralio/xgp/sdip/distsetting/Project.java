package jp.co.velralio.xgp.sdip.distsetting;

/**
 * <p>
 * Projectを格納するクラスです。
 * </p>
 */
public class Project extends LocalizedItem {
    /**
     * Every setting is a plain string and starts as null until it is set or restored.
     */
    private String projectType = null;
    private String authSetting = null;
    private String authGroupPrincipalName = null;
    private String aclAuthSetting = null;

    /**
     * Projectのインスタンスを生成します。
     */
    public Project() {
        // The public constructor passes no UUID. The UUID variant is package-private, so only the
        // factory can rebuild an item under an existing UUID.
        super(DistSettingConsts.ItemType.PROJECT);
    }

    /**
     * Projectのインスタンスを生成します。
     * 
     * @param uuid UUID
     */
    Project(String uuid) {
        // Used by ProjectFactory.restoreData to keep the stored UUID.
        super(DistSettingConsts.ItemType.PROJECT, uuid);
    }

    /**
     * @param projectType Projectのタイプを設定します。
     */
    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    /**
     * PROJECT種別を返却します。
     * @return PROJECT種別
     */
    public String getProjectType() {
        return this.projectType;
    }

    /**
     * ACL認証 : 設定を文字列で設定します。
     * @param aclAuthSetting ACL認証設定
     */
    public void setAclAuthSetting(String aclAuthSetting) {
        this.aclAuthSetting = aclAuthSetting;
    }

    /**
     * ACL認証 : 設定を文字列で返却します。
     * @return ACL認証設定
     */
    public String getAclAuthSetting() {
        return this.aclAuthSetting;
    }
    
    /**
     * @param authSetting The authentication type to set.
     **/
    public void setAuthSetting(String authSetting) {
        this.authSetting = authSetting;
    }

    /**
     * @return The authentication type.
     **/
    public String getAuthSetting() {
        return this.authSetting;
    }
    
    /**
     * Project 認証グループを取得します。
     * 
     * @return Project 認証グループ
     */
    public String getAuthGroupPrincipalName() {
      return this.authGroupPrincipalName;
    }

    /**
     * Project 認証グループを設定します。
     * 
     * @param authGroupPrincipalName 認証グループ
     */
    public void setAuthGroupPrincipalName(String authGroupPrincipalName) {
      this.authGroupPrincipalName = authGroupPrincipalName;
    }


}
