package jp.co.velralio.xgp.sdip.util.sso;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * <p>ＳＳＯサービスにおいて、{@link javax.security.auth.Subject}の生成を行うファクトリクラス。</p>
 *
 */
public class SubjectFactory {
	/** ユーザID。{@link Principal}が持つキー値の一つ */
	public static final String USER_NAME_ID = "user_name";
	/** パスワード。{@link Principal}が持つキー値の一つ */
	public static final String PASSWORD_ID = "password";
	private static final String DOMAIN = "domain";
	/**
	 * {@link Subject}を生成する。
	 * @param userId ユーザID
	 * @param userName ユーザ名
	 * @param userGroupId ユーザグループID
	 * @param userGroupName ユーザグループ名
	 * @param attributes SSOサービス固有の値（ドメインを含む場合は取り出して除去する）
	 * @return {@link Subject}
	 */
	public static Subject createSubject (String userId, String userName, String userGroupId, String userGroupName, Map attributes){
		Set pSet = new HashSet();
		String domain = null;
		// The domain entry is removed from the caller's map, so the map passed in is changed and
		// the principal's attributes never hold a domain key.
		if (attributes != null && attributes.containsKey(DOMAIN)){
			domain = (String)attributes.get(DOMAIN);
			attributes.remove(DOMAIN);
		}
		pSet.add(new SSOPrincipalImpl(userId,userName, domain, attributes));
		pSet.add(new SSOUserInfoPrincipalImpl(userId,userName,userGroupId,userGroupName));

		// The subject is created read-only, with only the two principals and empty credential
		// sets.
		return new Subject(true, pSet, Collections.EMPTY_SET, Collections.EMPTY_SET);
	}
}
