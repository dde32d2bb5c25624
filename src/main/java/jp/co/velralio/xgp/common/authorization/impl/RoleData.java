package jp.co.velralio.xgp.common.authorization.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authorization.Role;

import org.apache.commons.codec.binary.Base64;

/**
 * This class manages role info.<br>
 * 
 */
final class RoleData implements Serializable {
	/**
	 * Stored data is read back with this value, so changing it makes previously serialized strings
	 * unreadable.
	 */
	private static final long serialVersionUID = 585606368436427042L;

	/** Stores access information: <AccessRequest, operations>. */
	private final Map accessMap = new HashMap();

	/** Counter used to generate role IDs. */
	private int roleID = 0;

	/** Stores role information: <RoleID, Role>. */
	private final Map roleInfoMap = new HashMap();

	/** Stores role names: <RoleName, RoleID>. */
	private final Map roleNames = new HashMap();

	/** 主体情報: <SubjectNamr, RoleID配列>. */
	private final Map subjectMap = new HashMap();

	/** Empty Role array. */
	private static final Role[] EMPTY_ROLE_ARRAY = new Role[0];

	/** Empty String array. */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	// ///////////////////////////////////////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * 新しいロールを加えます.
	 * 
	 * @param role
	 *            ロール
	 */
	public final void addRole(Role role) {
		// 現在時刻と連番をアンダースコア(_)で連結してIDを生成
		String id = System.currentTimeMillis() + "_" + roleID++;
		roleInfoMap.put(id, role);
		// Adding a role whose name already exists repoints the name to the new ID. The earlier
		// role stays in roleInfoMap under its own ID.
		roleNames.put(role.getName(), id);
	}

	/**
	 * 指定された名前を持つロールが存在するかどうかを返します.
	 * 
	 * @param roleName
	 *            ロール名
	 * @return 指定された名前を持つロールが存在する場合はtrue, それ以外はfalse
	 */
	public final boolean containsRoleName(String roleName) {
		return roleNames.containsKey(roleName);
	}

	/**
	 * 指定したAccessRequestに対応するオペレーションを返します.
	 * 
	 * @param access
	 *            {@link AccessRequest}
	 * @return 指定したAccessRequestに対応するオペレーション
	 */
	public final String getAccessRoleId(AccessRequest access) {
		return (String) accessMap.get(access);
	}

	/**
	 * ロールIDから、属しているユーザの一覧を取得します.
	 * 
	 * @param roleID
	 *            対象のロールのID
	 * @return ユーザの一覧
	 */
	public final String[] getSubjectsOfRole(String roleID) {
		Set ret = new HashSet();
		for (Iterator i = subjectMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String[] roleIDs = (String[]) entry.getValue();
			for (int j = 0; j < roleIDs.length; ++j) {
				// Every stored role-ID array must be free of null elements. The break stops after
				// the first match, since a subject is listed once.
				if (roleIDs[j].equals(roleID)) {
					ret.add(entry.getKey());
					break;
				}
			}
		}
		// Element order follows the HashSet and is unspecified. An empty result is a zero-length
		// array, never null.
		return (String[]) ret.toArray(EMPTY_STRING_ARRAY);
	}

	/**
	 * 指定したロール名に対応するロールIDを取得します.
	 * 
	 * @param roleName
	 *            ロール名
	 * @return ロール名に対応するロールID
	 */
	public final String getRoleIdByName(String roleName) {
		return (String) roleNames.get(roleName);
	}

	/**
	 * 全てのターゲットの一覧を取得します.
	 * 
	 * @return 全てのターゲットの一覧
	 */
	public final String[] getTargets() {
		Set ret = new HashSet();
		for (Iterator i = accessMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			ret.add(((AccessRequest) entry.getKey()).getTarget());
		}
		return (String[]) ret.toArray(new String[ret.size()]);
	}

	/**
	 * 指定した主体が属しているロールの一覧を取得します.
	 * 
	 * @param subject
	 *            主体
	 * @return 指定した主体が属しているロールの一覧, なにも属していない場合はnull
	 */
	public final String[] getSubjectRoles(String subject) {
		AuthenticationLog.debugParam("Authorization: Subject Map = ", subjectMap);
		// Returns null for an unknown subject. The array returned is the same instance stored by
		// putSubjectRoles, so changes to it change this data.
		return (String[]) subjectMap.get(subject);
	}

	/**
	 * 全ロールを取得します.
	 * 
	 * @return 全ロールのArray
	 */
	public final Role[] getRoles() {
		return (Role[]) roleInfoMap.values().toArray(EMPTY_ROLE_ARRAY);
	}

	/**
	 * 指定したロールIDに紐づくRoleを取得します.
	 * 
	 * @param roleID
	 *            ロールID
	 * @return ロールIDに紐づくRole, 見つからない場合はnull
	 */
	public final Role getRole(String roleID) {
		return (Role) roleInfoMap.get(roleID);
	}

	/**
	 * 指定したアクセス許可を削除します.
	 * 
	 * @param access
	 *            削除対象のアクセス許可
	 */
	public final void removeAccess(AccessRequest access) {
		accessMap.remove(access);
	}

	/**
	 * アクセス許可マップから、指定したロールのアクセス許可を削除します.
	 * 
	 * @param rid
	 *            削除対象のロールのID
	 */
	public final void removeAccessByRole(String rid) {
		for (Iterator i = accessMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			AccessRequest access = (AccessRequest) entry.getKey();
			if (access.getRoleID().equals(rid)) {
				// Removal goes through the iterator so the map can shrink during iteration without
				// ConcurrentModificationException.
				i.remove();
			}
		}
	}

	/**
	 * 主体を削除します.
	 * 
	 * @param subject
	 *            削除対象の主体
	 */
	public final void removeSubject(String subject) {
		subjectMap.remove(subject);
	}

	/**
	 * ロールを削除します.
	 * 
	 * @param roleID
	 *            削除対象のロールのID
	 */
	public final void removeRole(String roleID) {
		Role role = (Role) roleInfoMap.get(roleID);
		if (null != role) {
			// The name is looked up from the stored role, so it must be removed before the role
			// itself. An unknown ID changes nothing.
			roleNames.remove(role.getName());
		}
		roleInfoMap.remove(roleID);
	}

	/**
	 * アクセス許可から、指定したTargetのアクセスを削除します.
	 * 
	 * @param target
	 *            削除対象のターゲット
	 */
	public final void removeAccessByTarget(String target) {
		for (Iterator i = accessMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			AccessRequest access = (AccessRequest) entry.getKey();
			if (access.getTarget().equals(target)) {
				i.remove();
			}
		}
	}

	/**
	 * AccessRequestを追加します.
	 * 
	 * @param access
	 *            追加対象のAccessRequest
	 * @param operations
	 *            オペレーション
	 */
	public final void putAccess(AccessRequest access, String operations) {
		accessMap.put(access, operations);
	}

	/**
	 * ロールに主体を追加します.
	 * 
	 * @param subject
	 *            主体
	 * @param roles
	 *            ロールの一覧
	 */
	public final void putSubjectRoles(String subject, String[] roles) {
		subjectMap.put(subject, roles);
	}

	/**
	 * 指定したIDを持つRoleを入れ替えます.
	 * 
	 * @param roleID
	 *            入れ替え対象のRoleのID
	 * @param newRole
	 *            入れ替え後のRole
	 */
	public final void replaceRole(String roleID, Role newRole) {

		// 1. IDから以前の Role インスタンスを取得
		Role oldRole = (Role) roleInfoMap.get(roleID);

		// 2. 旧 Role の name を削除
		if (null != oldRole) {
			// The old name is removed first so a renamed role leaves no stale name-to-ID entry. If
			// the new name equals the old one, step 4 puts it back.
			roleNames.remove(oldRole.getName());
		}

		// 3. 新 Role に差し替え
		roleInfoMap.put(roleID, newRole);

		// 4. 新 Role の name を登録
		roleNames.put(newRole.getName(), roleID);
	}

	/**
	 * ロールデータのデシリアライズを行い、生成したインスタンスを返します.
	 * 
	 * @param data
	 *            シリアライズされたデータ
	 * @return デシリアライズされたデータ
	 */
	static RoleData deserializeRoleData(String data) {
		return (RoleData) deserialize(data);
	}

	/**
	 * ユーザマップのデシリアライズを行い、生成したインスタンスを返します.
	 * 
	 * @param data
	 *            シリアライズされたデータ
	 * @return デシリアライズされたデータ
	 */
	static Map deserializeUserMap(String data) {
		return (Map) deserialize(data);
	}

	/**
	 * ユーザマップのシリアライズを行い、シリアライズしたデータを返します.
	 * 
	 * @param map
	 *            ユーザマップ
	 * @return シリアライズしたデータ
	 */
	static String serializeMap(Map map) {
		return serializeObject(map);
	}

	/**
	 * サブジェクトマップを返します.
	 * 
	 * @return サブジェクトマップ
	 */
	final Map getSubjectMap() {
		// The live map is returned, so callers can change subject entries directly.
		return subjectMap;
	}

	/**
	 * このオブジェクトのシリアライズを行い、シリアライズしたデータを返します.
	 * 
	 * @return シリアライズしたデータ
	 */
	final String serialize() {
		return serializeObject(this);
	}

	/**
	 * 対象オブジェクトのシリアライズを行います.
	 * 
	 * @return シリアライズしたデータ
	 */
	private static String serializeObject(Object object) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(baos);
			try {
				// ObjectOutputStream buffers internally, so the bytes are read only after close;
				// reading baos before the close would lose buffered data.
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			AuthenticationLog.warn(
					"Unexpected IOException - " + ex.getMessage(), ex);
		}
		// Base64 output holds only ASCII characters, so decoding it as US-ASCII is lossless and
		// does not depend on the platform default charset.
		byte[] serializedBytes = Base64.encodeBase64(baos.toByteArray());
		try {
			// Leave compatibilities even if default system encoding has
			// been changed.
			return new String(serializedBytes, "US-ASCII");
		} catch (UnsupportedEncodingException ex) {
			AuthenticationLog.warn("Unexpected UnsupportedEncodingException - "
					+ ex.getMessage(), ex);
			return new String(serializedBytes);
		}
	}

	/**
	 * 対象オブジェクトのデシリアライズを行い、デシリアライズしたオブジェクトを生成して返します.
	 * 
	 * @param serializedData
	 *            シリアライズしたデータ
	 * @return デシリアライズしたオブジェクト
	 */
	private static Object deserialize(String serializedData) {
		byte[] data = null;

		try {
			data = serializedData.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException ex) {
			AuthenticationLog.warn("Unexpected UnsupportedEncodingException - "
					+ ex.getMessage(), ex);
			data = serializedData.getBytes();
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(Base64
				.decodeBase64(data));
		try {
			ObjectInput in = new ObjectInputStream(bais);
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (ClassNotFoundException ex) {
			AuthenticationLog.warn("Unexpected ClassNotFoundException - "
					+ ex.getMessage(), ex);
		} catch (IOException ex) {
			AuthenticationLog.warn(
					"Unexpected IOException - " + ex.getMessage(), ex);
		}
		// Any read or class failure yields null, which the typed deserialize methods pass on
		// unchanged.
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Inner classes
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * The class stores role and target --map keys.<br>
	 * 
	 */
	static final class AccessRequest implements Serializable {
		private static final long serialVersionUID = -4818532270348390137L;

		private String roleID;

		private String target;

		/**
		 * ターゲットとロールIDを指定してインスタンスを生成します.
		 * 
		 * @param target
		 *            ターゲット
		 * @param roleID
		 *            ロールID
		 */
		AccessRequest(String target, String roleID) {
			this.target = target;
			this.roleID = roleID;
		}

		public final boolean equals(Object obj) {
			if (obj instanceof AccessRequest) {
				// 以下の条件を満たしていれば同じ
				AccessRequest other = (AccessRequest) obj;
				// Both fields must be non-null here and in hashCode.
				if (other.roleID.equals(roleID)
						&& other.target.equals(target)) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}

		public final int hashCode() {
			// The product is taken in long and then truncated to int. For example, hashes 1 and 2
			// give 1*37+2 = 39. Both fields take part, matching equals.
			return (int) (target.hashCode() * 37L + roleID.hashCode());
		}

		/**
		 * ロールIDを返します.
		 * 
		 * @return ロールID
		 */
		public final String getRoleID() {
			return roleID;
		}

		/**
		 * ターゲットを返します.
		 * 
		 * @return ターゲット
		 */
		public final String getTarget() {
			return target;
		}

		/**
		 * ロールIDを設定します.
		 * 
		 * @param roleID
		 *            ロールID
		 */
		final void setRoleID(String roleID) {
			// roleID takes part in hashCode and equals, so it must not change while this object is
			// a key in accessMap, or the entry can no longer be found or removed by lookup.
			this.roleID = roleID;
		}
	}
}
