package jp.co.velralio.xgp.common.authorization.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authorization.AdministrationException;
import jp.co.velralio.xgp.common.authorization.Role;
import jp.co.velralio.xgp.common.authorization.RoleAdmin;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * 役割に対する管理I/Fの実装クラスです。<br>
 * 
 */

public class ObjectRoleAdmin implements RoleAdmin {
	/** Empty String array. */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	/** Builds configuration keys. */
	private final AuthorizationRoleDbConfig keys;

	/** Global configuration instance. */
	private final GlobalConfiguration config;

	/** Stores RoleData and/or user map version. */
	private long version;

	/** Stores RoleData. */
	private RoleData roleData;

	/** Stores user map. */
	private Map users;

	/**
	 * 新しいインスタンスを構築します.
	 * 
	 * @param config
	 *            GlobalConfiguration
	 * @throws NullPointerException
	 *             config is null.
	 */
	public ObjectRoleAdmin(GlobalConfiguration config) {
		if (null == config) {
			throw new NullPointerException("config is null.");
		}
		// Loads roles, users and version the same way as reload, so keep the two in step. The
		// version read here decides when getRoleData first reloads.
		this.config = config;
		// 設定キー生成用インスタンスを取得
		keys = new AuthorizationRoleDbConfig(config);

		// 役割をフィールドに設定
		if (config.containsKey(keys.buildKey(".roles"))) {
			roleData = RoleData.deserializeRoleData(config
					.getString(keys.buildKey(".roles")));
		} else {
			roleData = new RoleData();
		}

		// ユーザをフィールドに設定
		if (config.containsKey(keys.buildKey(".users"))) {
			users = RoleData.deserializeUserMap(config
					.getString(keys.buildKey(".users")));
		} else {
			users = new HashMap();
		}

		// バージョンを取得
		version = config.getLong(keys.buildKey(".version"), 0);

	}

	/**
	 * roles を登録します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param roles
	 *            roleの配列
	 * @throws AdministrationException
	 *             既に同一名が存在する場合, その他例外発生の場合
	 * @throws NullPointerException
	 *             パラメータまたはその要素がnullの場合
	 */
	public synchronized void addRoles(Subject subject, Role[] roles)
			throws AdministrationException {
		if (null == subject || null == roles) {
			throw new NullPointerException("Some parameters are null.");
		}

		// 各配列要素の null チェック
		for (int i = 0; i < roles.length; ++i) {
			if (null == roles[i]) {
				throw new NullPointerException("roles[" + i + "] is null.");
			}
		}

		// 同一名のroleが存在しないことをチェック
		for (int i = 0; i < roles.length; ++i) {
			// All names are checked before any role is added, so one existing name rejects the
			// whole array and nothing is stored.
			if (getRoleData().containsRoleName(roles[i].getName())) {
				throw new AdministrationException(
						AdministrationException.Reason.ROLE_NAME_EXISTS,
						"Role " + roles[i].getName()
								+ " is already exists.");
			}
		}

		// role 登録
		for (int i = 0; i < roles.length; ++i) {
			getRoleData().addRole(roles[i]);
		}
		// One save after all roles are added, so the stored version changes once per call.
		save();
	}

	/**
	 * 指定ユーザに対して, 指定roleを割り当てます.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @param roleName
	 *            role
	 * @throws AdministrationException
	 *             ユーザ名が存在しない, 不正なrole ID を指定, その他例外発生<br>
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized void addUserRole(Subject subject, String userName,
			String roleName) throws AdministrationException {
		if (null == subject || null == userName || null == roleName) {
			throw new NullPointerException("Some parameters are null.");
		}

		// ユーザ登録確認
		if (!hasUser(userName)) {
			// A user must first be registered through setUserInformations, the only method here
			// that adds to the user map.
			throw new AdministrationException(
					AdministrationException.Reason.UNKNOWN_USER_NAME,
					"userName=" + userName);
		}

		// 不正なrole IDを指定したかどうかを確認
		String roleID = getRoleData().getRoleIdByName(roleName);
		// Throws INVALID_ROLE_ID when no role has the ID looked up from roleName.
		checkRoleExists(roleID);

		// 割り当てられたroleの取得
		String[] oldRoles = getRoleData().getSubjectRoles(userName);
		String[] newRoles;

		// roleが1つも割り当てられていない場合の処理
		if (null == oldRoles) {
			newRoles = new String[] { roleID };
		} else {
			// 指定したroleが既に割り当てられている場合は何もしない
			List oldRolesList = Arrays.asList(oldRoles);
			// Returning here skips save, so assigning a role the user already has leaves the
			// stored version unchanged. It also keeps each role ID at most once in a user's list,
			// which removeUserRole relies on.
			if (oldRolesList.contains(roleID)) {
				return; // 既に割り当て済み
			}

			// 既存のroleに指定したroleを追加
			newRoles = new String[oldRoles.length + 1];
			System.arraycopy(oldRoles, 0, newRoles, 0, oldRoles.length);
			newRoles[oldRoles.length] = roleID;
		}

		// ユーザのroleを更新
		getRoleData().putSubjectRoles(userName, newRoles);
		save();
	}

	/**
	 * 指定した1つのroleに割り当てる操作を設定します. operationsに空配列を指定した場合, 該当roleと
	 * targetの関連情報は削除されます.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param roleName
	 *            role
	 * @param target
	 *            resource
	 * @param operations
	 *            operations
	 * @throws AdministrationException
	 *             不正なrole ID を指定, その他例外発生<br>
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 * @throws IllegalArgumentException
	 *             operations内に空要素または空白を含む要素がある場合<br>
	 */
	public synchronized void allowOperations(Subject subject, String roleName,
			String target, String[] operations) throws AdministrationException {
		if (null == subject || null == roleName || null == target
				|| null == operations) {
			throw new NullPointerException("Some parameters are null.");
		}

		// 各配列要素の null/空文字チェック
		for (int i = 0; i < operations.length; ++i) {
			if (null == operations[i]) {
				throw new NullPointerException("operations[" + i + "] is null.");
			}
			// Operations are stored joined with spaces and read back by splitToSet. An empty name,
			// or one containing a space, could not be recovered as one operation.
			if ("".equals(operations[i]) || 0 <= operations[i].indexOf(' ')) {
				throw new IllegalArgumentException("operations[" + i + "]=\""
						+ operations[i]
						+ "\" is empty or contains spaces.");
			}
		}

		// 不正なrole IDを指定したかどうかを確認
		String roleID = getRoleData().getRoleIdByName(roleName);
		checkRoleExists(roleID);

		// operationsが空配列の場合は roleとtargetの関連情報を削除する
		if (0 == operations.length) {
			// An empty array means removal. banOperations checks the role again and saves, so no
			// save follows here.
			banOperations(subject, roleName, target);
			return;
		}

		// 指定した target の指定したroleに対して operations を設定
		RoleData.AccessRequest access = new RoleData.AccessRequest(target, roleID);
		// Stored as one string; for example, {"read","write"} becomes "read write " with a
		// trailing space.
		getRoleData().putAccess(access, joinWithSpaces(operations));
		save();
	}

	/**
	 * role と resource の関連情報を削除します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param roleName
	 *            role
	 * @param target
	 *            resource
	 * @throws AdministrationException
	 *             不正なrole ID を指定した場合<br>
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized void banOperations(Subject subject, String roleName,
			String target) throws AdministrationException {
		if (null == subject || null == roleName || null == target) {
			throw new NullPointerException("Some parameters are null.");
		}

		// 不正なrole IDを指定したかどうかを確認
		String rid = getRoleData().getRoleIdByName(roleName);
		checkRoleExists(rid);

		getRoleData().removeAccess(new RoleData.AccessRequest(target, rid));
		save();
	}

	/**
	 * 指定ユーザが存在するかどうかを返します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @return 存在する場合はtrue
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized boolean existsUser(Subject subject, String userName) {
		if (null == subject || null == userName) {
			throw new NullPointerException("Some parameters are null.");
		}

		return hasUser(userName);
	}

	/**
	 * 指定roleのメンバを取得します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param roleName
	 *            role名
	 * @return 指定roleのメンバ（ユーザ名のリスト）
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized String[] getRoleMembers(Subject subject, String roleName) {
		if (null == subject || null == roleName) {
			throw new NullPointerException("Some parameters are null.");
		}

		String roleID = getRoleData().getRoleIdByName(roleName);
		return getRoleData().getSubjectsOfRole(roleID);
	}

	/**
	 * 指定roleのメンバ情報を取得します（表示用）.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param roleName
	 *            role名
	 * @return 指定roleのメンバ（key=ユーザ名/value=そのユーザのユーザ情報）
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized Map getRoleMembersForDisplay(Subject subject, String roleName)
			throws SQLException, AdministrationException {
		if (null == subject || null == roleName) {
			throw new NullPointerException("Some parameters are null.");
		}

		String[] users = getRoleMembers(subject, roleName);
		Map ret = new HashMap();
		for (int i = 0; i < users.length; i++) {
			// A member with no entry in the user map gets a null value.
			ret.put(users[i], getUserInformation(users[i]));
		}
		return ret;
	}

	/**
	 * 全roleを取得します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @return 全roleの一覧
	 * @throws NullPointerException
	 *             subject is null.<br>
	 */
	public synchronized Role[] getRoles(Subject subject) {
		if (null == subject) {
			throw new NullPointerException("subject is null.");
		}
		return getRoleData().getRoles();
	}

	/**
	 * 全targetを取得します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @return 全target（Resource ID）の一覧
	 * @throws NullPointerException
	 *             subject is null.<br>
	 */
	public synchronized String[] getTargets(Subject subject) {
		if (null == subject) {
			throw new NullPointerException("subject is null.");
		}

		return getRoleData().getTargets();
	}

	/**
	 * 指定ユーザの属性情報を取得します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @return 属性情報
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized Map getUserInformations(Subject subject, String userName) {
		if (null == subject || null == userName) {
			throw new NullPointerException("Some parameters are null.");
		}

		return getUserInformation(userName);
	}

	/**
	 * ユーザが現在属しているroleのリストを取得します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @return 現在属しているroleのリスト
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized String[] getUserRoles(Subject subject, String userName) {
		if (null == subject || null == userName) {
			throw new NullPointerException("Some parameters are null.");
		}

		String[] roleIDs = getRoleData().getSubjectRoles(userName);

		if (null != roleIDs) {
			// IDからnameに変換したリストを作成
			String[] roles = new String[roleIDs.length];
			for (int i = 0; i < roles.length; ++i) {
				// Assumes every stored ID still names a role; removeRoles strips deleted IDs from
				// every user's list to keep this true.
				roles[i] = getRoleData().getRole(roleIDs[i]).getName();
			}

			return roles;
		} else {
			// The shared empty array is returned when the user has no roles.
			return EMPTY_STRING_ARRAY;
		}
	}

	/**
	 * 全ユーザの属性情報を取得します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @return 全ユーザの属性情報の一覧
	 * @throws NullPointerException
	 *             subject is null.<br>
	 */
	public synchronized Map getUsers(Subject subject) throws SQLException,
			AdministrationException {
		if (null == subject) {
			throw new NullPointerException("subject is null.");
		}
		// The view is read-only but follows later changes to the current map. After a reload
		// replaces the map, the view keeps showing the old one.
		return Collections.unmodifiableMap(getUserMap());
	}

	/**
	 * role を削除します.<br>
	 * 既存のユーザに設定しているroleも同時に削除されます.
	 * 
	 * @param subject
	 *            実行主体
	 * @param roles
	 *            roleの配列
	 * @throws AdministrationException
	 *             その他例外発生<br>
	 * @throws NullPointerException
	 *             parameters are null.<br>
	 */
	public synchronized void removeRoles(Subject subject, String[] roles)
			throws AdministrationException {
		if (null == subject || null == roles) {
			throw new NullPointerException("Some parameters are null.");
		}

		// 各配列要素の null チェック
		String[] rids = new String[roles.length];
		// Every ID is looked up before anything is removed, so a null element fails with no change
		// made.
		for (int i = 0; i < roles.length; ++i) {
			if (null == roles[i]) {
				throw new NullPointerException("roles[" + i + "] is null.");
			}
			// ID リスト生成
			rids[i] = getRoleData().getRoleIdByName(roles[i]);
		}
		for (int i = 0; i < roles.length; ++i) {
			// Removing a role also drops its access entries for every target.
			getRoleData().removeRole(rids[i]);
			getRoleData().removeAccessByRole(rids[i]);
		}

		// 各ユーザに割り当てられたroleから削除対象を除く
		Map subjects = getRoleData().getSubjectMap();
		java.util.Iterator i = subjects.entrySet().iterator();
		List ridList = Arrays.asList(rids);

		// Every user entry is rewritten. A user left with no roles keeps an empty array, unlike
		// removeUserRole, which removes the user's entry.
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String[] spRoles = (String[]) entry.getValue();

			// 削除対象外のrole IDを残す
			List spRolesList = new ArrayList();
			for (int j = 0; j < spRoles.length; ++j) {
				if (!ridList.contains(spRoles[j])) {
					spRolesList.add(spRoles[j]);
				}
			}
			getRoleData().putSubjectRoles((String) entry.getKey(),
					(String[]) spRolesList
							.toArray(new String[spRolesList.size()]));
		}
		save();
	}

	/**
	 * 全 role に設定された指定リソースへのアクセス権情報をすべて削除します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param target
	 *            resource
	 * @throws AdministrationException
	 *             その他例外発生<br>
	 * @throws NullPointerException
	 *             parameters are null.<br>
	 */
	public synchronized void removeTarget(Subject subject, String target)
			throws SQLException, AdministrationException {
		if (null == subject || null == target) {
			throw new NullPointerException("Some parameters are null.");
		}

		getRoleData().removeAccessByTarget(target);
		save();
	}

	/**
	 * 指定ユーザの属性情報を削除します.<br>
	 * ユーザ名が存在しない場合は何もしません.
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @throws AdministrationException
	 *             その他例外発生<br>
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized void removeUserInformations(Subject subject,
			String userName) throws AdministrationException {
		if (null == subject || null == userName) {
			throw new NullPointerException("Some parameters are null.");
		}

		// ユーザが既に存在しない場合は何もしない
		if (!hasUser(userName)) {
			return;
		}

		getUserMap().remove(userName);
		// Role assignments go too, so a user registered again later starts with none.
		getRoleData().removeSubject(userName);
		save();
	}

	/**
	 * 指定ユーザに割り当てられたroleを取り消します.
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @param roleName
	 *            role
	 * @throws AdministrationException
	 *             その他例外発生<br>
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized void removeUserRole(Subject subject, String userName,
			String roleName) throws AdministrationException {
		if (null == subject || null == userName || null == roleName) {
			throw new NullPointerException("Some parameters are null.");
		}

		// role IDを取得
		String roleID = getRoleData().getRoleIdByName(roleName);

		// roleを持っているかの取得
		String[] oldRoles = getRoleData().getSubjectRoles(userName);
		// A user with no roles, or an unknown user, returns without saving.
		if (null == oldRoles) {
			return; // role無し
		}
		List oldList = Arrays.asList(oldRoles);
		if (oldList.contains(roleID)) {
			String[] newRoles;

			// 1つしかない場合は全role削除
			if (1 == oldRoles.length) {
				// Removing the last role drops the user's entry instead of storing an empty array.
				getRoleData().removeSubject(userName);
			} else {
				// Exactly one slot is freed because addUserRole never stores an ID twice; for
				// example, three roles shrink to two.
				newRoles = new String[oldRoles.length - 1];
				int index = 0;
				Iterator it = oldList.iterator();
				while (it.hasNext()) {
					String r = (String) it.next();
					if (!roleID.equals(r)) {
						newRoles[index++] = r;
					}
				}
				getRoleData().putSubjectRoles(userName, newRoles);
			}
			save();
		}
	}

	/**
	 * 指定ユーザの属性情報を登録します.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param userName
	 *            ユーザ名
	 * @param params
	 *            属性情報(Mapのkey=属性名/value=属性値)
	 * @throws AdministrationException
	 *             その他例外発生<br>
	 * @throws NullPointerException
	 *             paramerters are null.<br>
	 */
	public synchronized void setUserInformations(Subject subject,
			String userName, Map params) throws SQLException,
			AdministrationException {
		if (null == subject || null == userName || null == params) {
			throw new NullPointerException("Some parameters are null.");
		}

		// 属性情報を set
		Map map = getUserMap();
		// Replaces the user's attributes entirely with a read-only copy, so later changes to
		// params are not seen. An empty params stores the shared empty map.
		map.put(userName, Collections.unmodifiableMap(!params.isEmpty() ? new HashMap(
				params)
				: Collections.EMPTY_MAP));
		save();
	}

	/**
	 * role を差し替えます.<br>
	 * 
	 * @param subject
	 *            実行主体
	 * @param roleName
	 *            差し替え対象のroleのキー
	 * @param newRole
	 *            変更後のRole
	 * @throws AdministrationException
	 *             その他例外発生<br>
	 * @throws NullPointerException
	 *             parameters are null.<br>
	 */
	public synchronized void updateRole(Subject subject, String roleName,
			Role newRole) throws AdministrationException {
		if (null == subject || null == roleName || null == newRole) {
			throw new NullPointerException("Some parameters are null.");
		}

		// Unlike the other role methods, no checkRoleExists call comes before this.
		getRoleData().replaceRole(roleName, newRole);

		// 設定値を保存
		save();
	}

	/**
	 * スペース区切りの文字列群を Collection に分割します
	 * 
	 * @param data
	 *            スペース区切りの文字列群
	 * @return Collection インスタンス
	 */
	static Collection splitToSet(String data) {
		// Null or empty input gives the immutable EMPTY_SET, while other input gives a mutable
		// HashSet, so callers must not modify the result.
		if (null == data || "".equals(data)) {
			return Collections.EMPTY_SET;
		}

		Set ret = new HashSet();
		// StringTokenizer skips runs of spaces and a trailing space, so "read  write " yields
		// {read, write}; duplicate tokens collapse into one.
		StringTokenizer tokenizer = new StringTokenizer(data, " ");
		while (tokenizer.hasMoreTokens()) {
			ret.add(tokenizer.nextToken());
		}
		return ret;
	}

	/**
	 * スペース区切りの文字列群を生成して返します
	 * 
	 * @param strs
	 *            配列
	 * @return スペース区切りの文字列群
	 */
	private static String joinWithSpaces(String[] strs) {
		// Each element is followed by a space, including the last.
		StringBuffer sb = new StringBuffer(32);
		for (int i = 0; i < strs.length; ++i) {
			sb.append(strs[i]);
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * 設定を返します
	 * 
	 * @return 設定
	 */
	final GlobalConfiguration getConfiguration() {
		return config;
	}

	/**
	 * ロールデータを返します.
	 * 
	 * @return ロールデータ
	 */
	final synchronized RoleData getRoleData() {
		// 設定値が更新された場合はリロード
		if (getStoredVersion() != version) {
			// The stored version is read from config on every call. When it differs from the one
			// last loaded or saved, the in-memory roles and users are replaced by the stored ones.
			reload();
		}
		return roleData;
	}

	/**
	 * ユーザ用マップを返します.
	 * 
	 * @return ユーザ用マップ
	 */
	private synchronized Map getUserMap() {
		// 設定値が更新された場合はリロード
		if (getStoredVersion() != version) {
			reload();
		}
		return users;
	}

	/**
	 * 指定した名前を持つユーザが存在するかどうかをチェックします.
	 * 
	 * @param userName
	 *            ユーザ名
	 * @return 指定した名前を持つユーザが存在する場合はtrue, それ以外の場合はfalse
	 */
	private boolean hasUser(String userName) {
		return getUserMap().containsKey(userName);
	}

	/**
	 * Return proper configuration key.
	 * 
	 * @param s
	 *            given key
	 * @return prefixed configuration key
	 */
	private String configKey(String s) {
		return keys.buildKey(s);
	}

	/**
	 * 指定したユーザの情報を取得します.
	 * 
	 * @param userName
	 *            ユーザ名
	 * @return 指定したユーザの情報
	 */
	private Map getUserInformation(String userName) {
		// Null when the user is not in the user map.
		return (Map) getUserMap().get(userName);
	}

	/**
	 * Return version from stored configuration.
	 * 
	 * @return version, or 0 if version is not been stored.
	 */
	private long getStoredVersion() {
		return config.getLong(configKey(".version"), 0);
	}

	/**
	 * ロール情報とユーザ情報をリロードします.
	 */
	private synchronized void reload() {
		// 役割をフィールドに設定
		if (config.containsKey(configKey(".roles"))) {
			roleData = RoleData.deserializeRoleData(config
					.getString(configKey(".roles")));
		} else {
			roleData = new RoleData();
		}

		// ユーザをフィールドに設定
		if (config.containsKey(configKey(".users"))) {
			users = RoleData.deserializeUserMap(config
					.getString(configKey(".users")));
		} else {
			users = new HashMap();
		}

		// バージョンを取得
		version = getStoredVersion();
	}

	/**
	 * ロールデータとユーザ用マップを保存します.
	 * 
	 * @throws AdministrationException
	 *             設定値の保存に失敗した場合
	 */
	private void save() throws AdministrationException {
		// 設定値保存
		String data = getRoleData().serialize();
		// Both data strings are written before the version is set.
		config.setString(configKey(".roles"), data);
		data = RoleData.serializeMap(users);
		config.setString(configKey(".users"), data);
		// The current time in milliseconds becomes the new version, which getRoleData and
		// getUserMap then compare with the stored value.
		version = System.currentTimeMillis();
		config.setLong(configKey(".version"), version);
	}

	/**
	 * 指定したrole IDが存在するかどうかをチェックします.
	 * 
	 * @param roleID
	 *            role ID
	 * @throws AdministrationException
	 *             指定したrole IDが存在しない場合
	 */
	private void checkRoleExists(String roleID) throws AdministrationException {
		if (null == getRoleData().getRole(roleID)) {
			throw new AdministrationException(
					AdministrationException.Reason.INVALID_ROLE_ID,
					"roleID is invalid:" + roleID);
		}
		return;
	}

}
