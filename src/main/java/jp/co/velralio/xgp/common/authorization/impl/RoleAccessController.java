package jp.co.velralio.xgp.common.authorization.impl;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authorization.AccessController;
import jp.co.velralio.xgp.common.authorization.Effect;
import jp.co.velralio.xgp.common.authorization.Target;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.DbUtils;

/**
 * This class implements {@link AccessController}interface and refer database to
 * lookup access permissions.<br>
 * 
 */
public class RoleAccessController implements AccessController {

	/**
	 * Configuration keys and database settings.
	 */
	private final AuthorizationRoleDbConfig dbConfig;

	/**
	 * Create new instance.
	 * 
	 * @param config
	 *            {@link GlobalConfiguration} instance.
	 */
	public RoleAccessController(GlobalConfiguration config) {
		this.dbConfig = new AuthorizationRoleDbConfig(config);
	}

	/**
	 * Get List of operations that user can execute on target.
	 * 
	 * @param target
	 *            managed object type
	 * @param subjects principal
	 * @return List of operations.
	 * @throws SQLException
	 *             if unexpected SQL error occurs.
	 */
	public String[] getOperationList(String target, String[] subjects)
			throws SQLException {

		List ops;
		// No rows returns an empty array at once, without building a set.
		if ((ops = queryOperations(target, subjects)).size() < 1) {
			return new String[0];
		}
		// Duplicate operation rows collapse here, so each operation appears once; the array order
		// follows the HashSet, not the query.
		Set set = new HashSet();
		for (Iterator i = ops.iterator(); i.hasNext();) {
			set.add(i.next());
		}
		String[] rets = new String[set.size()];
		return (String[]) set.toArray(rets);
	}

	/**
	 * Get List of operations that user can execute on target.
	 * 
	 * @param target
	 *            managed object type
	 * @param subject principal
	 * @return List of operations.
	 * @throws SQLException
	 *             if unexpected SQL error occurs.
	 */
	public String[] getOperationList(String target, Subject subject)
			throws SQLException {

		if (null == subject || null == target) {
			throw new NullPointerException("One of or both of "
					+ "subject and target are null.");
		}
		// The subject must hold at least one principal, otherwise prins[0] throws; only the name
		// of the first principal the set yields is looked up.
		Principal prins[] = (Principal[]) subject.getPrincipals().toArray(
				new Principal[0]);
		return getOperationList(target, new String[] {prins[0].getName() });
	}

	/**
	 * Checks whether the first principal of the subject may execute the
	 * target's action.
	 */
	public Effect isAllowed(Subject subject, Target target) {

		// Unlike the other overload there is no null check; the subject needs at least one
		// principal.
		Principal prins[] = (Principal[]) subject.getPrincipals().toArray(
				new Principal[0]);
		return isAllowed(target.getId(), new String[] {prins[0].getName() },
				target.getAction());
	}

	/**
	 * Checks whether the first subject may execute the requested operation on
	 * the target.
	 */
	public Effect isAllowed(String target, String[] subjects, String request) {
		try {
			List ops;
			// No rows for this target and subject gives NOT_APPLICABLE rather than DENY, so "no
			// rule" stays distinct from "rule without this operation".
			if ((ops = queryOperations(target, subjects)).size() < 1) {
				return new Effect("NOT_APPLICABLE", null);
			}

			// Any match belonging operations means
			// that user has permission to process.

			String op = request;
			for (int i = 0; i < ops.size(); i++) {
				// Exact, case-sensitive match; a null request throws here.
				if (op.equals(ops.get(i))) {
					return new Effect("PERMIT", null);
				}
			}
			return new Effect("DENY", null);
		} catch (SQLException e) {
			// SQL errors are logged and reported as INDETERMINATE instead of propagating to the
			// caller.
			AuthenticationLog.warn("SQLException occurred - " + e.getMessage(),
					e);
			return new Effect("INDETERMINATE", null);
		}
	}

	/**
	 * 指定した主体が対象に対して実行できるオペレーションの一覧を返します.
	 * 
	 * @param target
	 *            管理対象
	 * @param subjects
	 *            主体名の配列
	 * @return オペレーションの一覧
	 * @throws SQLException
	 *             SQL例外が発生した場合
	 */
	private List queryOperations(String target, String[] subjects)
			throws SQLException {
		Connection con = DbUtils.getConnection(dbConfig.getUri(), dbConfig
				.getUser(), dbConfig.getPassword());
		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			stm = con.prepareStatement(RoleSql.selectOperations());
			stm.setString(1, target);
			// Only subjects[0] is bound; later entries are ignored and an empty array throws.
			stm.setString(2, subjects[0]);
			rs = stm.executeQuery();
			List ret = new ArrayList();
			while (rs.next()) {
				ret.add(rs.getString("operation"));
			}
			return ret;
		} finally {
			// Connection, statement and result set are closed on every exit, including after the
			// list is returned.
			DbUtils.closeQuietly(con, stm, rs);
		}
	}
}
