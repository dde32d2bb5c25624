package jp.co.velralio.xgp.common.authorization.impl;

import jp.co.velralio.xgp.common.authorization.Role;

/**
 * SQL creation class.<br>
 * 
 */
final class RoleSql {

	/**
	 * Private constructor.
	 */
	private RoleSql() {

	}

	/**
	 * Return INSERT role SQL string.
	 * 
	 * @param subject
	 *            ユーザ名
	 * @param role
	 *            ロール名
	 * @return INSERT SQL文字列
	 */
	static String insertSubjectRole(String subject, String role) {
		// Builds INSERT ... SELECT id,'subject' FROM roles WHERE name='role'. It inserts one row
		// per role with that name, and none if no role has it.
		StringBuffer sb = new StringBuffer(
				"INSERT INTO role_subject_table (role,subject) SELECT id,");
		appendQuoted(sb, subject);
		sb.append(" FROM roles WHERE name=");
		appendQuoted(sb, role);
		return sb.toString();
	}

	/**
	 * Return SQL string to get operations that user can execute on target.
	 * The first parameter is the target, the second the user name.
	 * 
	 * @return SELECT SQL文字列
	 */
	static String selectOperations() {
		StringBuffer sb = new StringBuffer(
				"SELECT operation FROM access_control_table WHERE target=?");
		// Parameter order is target first, then subject.
		sb.append(" AND role IN (SELECT role FROM role_subject_table WHERE subject=?");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Return SQL string to get user names in the given role.
	 * 
	 * @param roleName
	 *            ロール名
	 * @return SELECT SQL string
	 */
	static String selectSubjectsOfRole(String roleName) {
		StringBuffer sb = new StringBuffer(
				"SELECT subject FROM role_subject_table WHERE "
						+ "role = (SELECT id FROM roles WHERE name = ");
		appendQuoted(sb, roleName);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Return SQL string to get role name of given user.
	 * 
	 * @param subject
	 *            ユーザ名
	 * @return SELECT SQL string
	 */
	static String selectRoleNamesOfSubject(String subject) {
		StringBuffer sb = new StringBuffer(
				"SELECT name FROM roles WHERE "
						+ "id IN (SELECT role FROM role_subject_table WHERE "
						+ "subject = ");
		appendQuoted(sb, subject);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Return SQL string to delete role from role_subject_table and roles table.
	 * 
	 * @param roleNames
	 *            ロール名の配列
	 * @return DELETE SQL string
	 */
	static String deleteRoles(String[] roleNames) {
		StringBuffer sb = new StringBuffer(
				"DELETE FROM role_subject_table WHERE role IN "
						+ "(SELECT id FROM roles WHERE name IN (");

		for (int i = 0; i < roleNames.length; i++) {
			if (i != 0) {
				sb.append(",");
			}
			appendQuoted(sb, roleNames[i]);
		}
		// Two statements are joined by a semicolon. Associations go first, because their subquery
		// finds role IDs through the roles rows deleted by the second. An empty array yields "IN
		// ()" lists.
		sb.append("));DELETE FROM roles WHERE name IN (");

		for (int i = 0; i < roleNames.length; i++) {
			if (i != 0) {
				sb.append(",");
			}
			appendQuoted(sb, roleNames[i]);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Return SQL string to remove role from the given user.
	 * 
	 * @param subject
	 *            ユーザ名
	 * @param roleName
	 *            ロール名
	 * @return DELETE SQL string
	 */
	static String deleteSubjectRole(String subject, String roleName) {
		StringBuffer sb = new StringBuffer(
				"DELETE FROM role_subject_table WHERE subject = ");
		appendQuoted(sb, subject);
		sb.append(" AND role = (SELECT id FROM roles WHERE name = ");
		appendQuoted(sb, roleName);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Return UPDATE SQL string to change name of role.
	 * 
	 * @param roleName
	 *            変更前の名前
	 * @param role
	 *            変更後の名前を含んだrole
	 * @return UPDATE SQLテキスト
	 */
	static String updateRoleName(String roleName, Role role) {
		StringBuffer sb = new StringBuffer("UPDATE roles SET name=");
		// The new name goes into SET and the old name into WHERE.
		appendQuoted(sb, role.getName());
		sb.append(" WHERE name=");
		appendQuoted(sb, roleName);
		return sb.toString();
	}

	/**
	 * Append object to String buffer and embrace it by quote.
	 * 
	 * @param sb
	 *            {@link StringBuffer}
	 * @param obj
	 *            object
	 */
	private static void appendQuoted(StringBuffer sb, String obj) {
		sb.append("'");
		if (null == obj) {
			sb.append(obj);
		} else {
			for (int i = 0; i < obj.length(); i++) {
				char c = obj.charAt(i);
				// A single quote is doubled inside the literal, e.g. O'Neil becomes 'O''Neil'. A
				// null value is written as the quoted text 'null'.
				if ('\'' == c) {
					sb.append('\'');
				}
				sb.append(c);
			}
		}
		sb.append("'");
	}
}
