/*
 * Holds a project's access rule: its ID and whether an ACL applies. With an ACL it also holds an
 * allowance value and a map from user name to a list of group DNs, whose first entry ItemUtil
 * checks. The one-argument constructor leaves both null, so ItemUtil calls hasACL before reading
 * them.
 */
package jp.co.velralio.xgp.sdip.util;

import java.util.Map;

public class ProjectAuthProfile{

	private String prjID;
	
	// ACL設定有り無し
	private boolean aclEnabled;
	
	// 「許可」「不許可」
	private String allowance;
	
	private Map authGroupDN;
	
	/**
	 * ACL設定無しのコンストラクタ
	 * @param prjID プロジェクトID
	 */
	public ProjectAuthProfile( String prjID ) {
		this.prjID = prjID;
		this.aclEnabled = false;
	}
	
	/**
	 * ACL設定有りのコンストラクタ
	 * @param prjID
	 * @param allowance
	 * @param authGroupDN
	 */
	public ProjectAuthProfile( String prjID, String allowance, Map authGroupDN ) {
		this.prjID = prjID;
		this.aclEnabled = true;
		this.allowance = allowance;
		this.authGroupDN = authGroupDN;
	}
	
	/**
	 * プロジェクトIDを返す
	 */
	public String getProjectID(){
		return this.prjID;
	}
	
	public boolean hasACL(){
		return this.aclEnabled;
	}
	
	public String getAllowance(){
		return this.allowance;
	}
	
	public Map getAuthGroupDN(){
		return this.authGroupDN;
	}
}
