/*
 * Carries out role administration against a relational store over JDBC. Each call opens its own
 * connection from the configured URI, user and password and closes it in a finally block.
 * Statements use either fixed SQL or text built by RoleSql from the raw arguments. None of the
 * database-backed methods reads the executer Subject. Reads return an empty array, never null,
 * when no rows match.
 */
package jp.co.velralio.xgp.common.authorization.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authorization.AdministrationException;
import jp.co.velralio.xgp.common.authorization.Role;
import jp.co.velralio.xgp.common.authorization.RoleAdmin;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.DbUtils;

/**
 * default implementation of RoleAdmin
 */
public class DefaultRoleAdmin implements RoleAdmin {
	/**
	 * connection information prepared before-hand
	 */
	private final AuthorizationRoleDbConfig connectionSettings;
	
	/**
	 * The database settings are read once here and reused by every later connection.
	 */
	public DefaultRoleAdmin(final GlobalConfiguration cfg) {
		this.connectionSettings = new AuthorizationRoleDbConfig(cfg);
	}
	
	/**
	 * Inserts one row per role through a single reused prepared statement, with one executeUpdate
	 * each; no commit or rollback is issued here. A null array throws inside the try, so the
	 * connection is still closed.
	 */
	public void addRoles(Subject executer, Role[] roles) throws SQLException {
	    Connection con = this.openConnection();
	    PreparedStatement pst = null;
	    try {
	        pst = con.prepareStatement("INSERT INTO roles (name) VALUES (?)");
	        for (int i = 0; i < roles.length; i++) {
	            // Only the name is written; any attributes set on the Role are not stored.
	            pst.setString(1, roles[i].getName());
	            pst.executeUpdate();
	        }
	    }
	    catch (SQLException s) {
	        // Logged, then rethrown unchanged, so callers still see the original exception.
	        AuthenticationLog.warn("SQLException occurred - " + s.getMessage(), s);
	        throw s;
	    }
	    finally {
	        // The statement is closed before the connection it came from.
	        DbUtils.closeQuietly(pst);
	        DbUtils.closeQuietly(con);
	    }
	}

	/**
	 * Links a user to a role with a plain Statement whose SQL RoleSql builds from the two names;
	 * unlike addRoles, failures propagate without being logged here.
	 */
	public void addUserRole(Subject executer, String user, String role) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    try {
	        st = con.createStatement();
	    	st.executeUpdate(RoleSql.insertSubjectRole(user, role));
	    }
	    finally {
	        DbUtils.closeQuietly(st);
	        DbUtils.closeQuietly(con);
	    }
	}

	public void allowOperations(Subject executer, String role, String space, String[] operations) throws SQLException {
		if (null == executer || null == role || null == space || null == operations) {
			throw new NullPointerException("Some parameters are null.");
		}
		for (int i = 0; i < operations.length; i++) {
			if (null == operations[i]) {
				throw new NullPointerException("operations[" + i + "] is null.");
			}
			if (0 <= operations[i].indexOf(' ')) {
				throw new IllegalArgumentException("operations[" + i + "]=\"" + operations[i] + "\" contains spaces.");
			}
		}
		throw new UnsupportedOperationException("This method is not currently supported.");
	}

	public void banOperations(Subject executer, String role, String space) throws SQLException {
		if (null == executer || null == role || null == space) {
			throw new NullPointerException("Some parameters are null.");
		}
		throw new UnsupportedOperationException("This method is not currently supported.");
	}

	public boolean existsUser(Subject executer, String user) throws SQLException, AdministrationException {
		// TODO: implementation
		return false;
	}

	/**
	 * Each row becomes a Role holding only its name, so the attribute map of every returned Role
	 * is empty.
	 */
	public Role[] getRoles(Subject executer) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    ResultSet rs = null;
	    try {
	        st = con.createStatement();
	        rs = st.executeQuery("SELECT name FROM roles");
	        List result = new ArrayList();
	        Role data;
	        while (rs.next()) {
	            (data = new Role()).setName(rs.getString("name"));
	            result.add(data);
	        }
	        // With no rows an empty array is returned, so callers can iterate without a null
	        // check.
	        if (result.size() > 0) {
	            return (Role[]) result.toArray(new Role[result.size()]);
	        }
	        else {
	            return new Role[0];
	        }
	    }
	    finally {
	        // This three-argument form releases the connection, the statement and the result set
	        // together.
	        DbUtils.closeQuietly(con, st, rs);
	    }
	}

	/**
	 * Collects the subject column of every row from the query RoleSql builds for the role; no rows
	 * gives an empty array.
	 */
	public String[] getRoleMembers(Subject executer, String role) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    ResultSet rs = null;
	    try {
	        st = con.createStatement();
	        rs = st.executeQuery(RoleSql.selectSubjectsOfRole(role));
	        List result = new ArrayList();
	        while (rs.next()) {
	        	result.add(rs.getString("subject"));
	        }
	        if (result.size() > 0) {
				return (String[]) result.toArray(new String[result.size()]);
	        }
	        else {
	            return new String[0];
	        }
	    }
	    finally {
	        DbUtils.closeQuietly(con, st, rs);
	    }
	}

	public Map getRoleMembersForDisplay(Subject executer, String role) throws SQLException, AdministrationException {
	    // TODO: implementation
	    return null;
	}

	public String[] getTargets(Subject executer) {
		if (null == executer) {
			throw new NullPointerException("Some parameters are null.");
		}
		throw new UnsupportedOperationException("This method is not currently supported.");
	}

	public Map getUserInformations(Subject executer, String user) throws SQLException, AdministrationException {
	    // TODO: implementation
	    return null;
	}

	/**
	 * Follows the same pattern as getRoleMembers but reads the name column, giving one role name
	 * per row for the user.
	 */
	public String[] getUserRoles(Subject executer, String user) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    ResultSet rs = null;
	    try {
	        st = con.createStatement();
	        rs = st.executeQuery(RoleSql.selectRoleNamesOfSubject(user));
	        List result = new ArrayList();
	        while (rs.next()) {
	        	result.add(rs.getString("name"));
	        }
	        if (result.size() > 0) {
				return (String[]) result.toArray(new String[result.size()]);
	        }
	        else {
	            return new String[0];
	        }
	    }
	    finally {
	        DbUtils.closeQuietly(con, st, rs);
	    }
	}

	public Map getUsers(Subject executer) throws SQLException, AdministrationException {
	    // TODO: implementation
	    return null;
	}

	/**
	 * Deletes all the given roles with one statement that RoleSql builds from the whole array.
	 */
	public void removeRoles(Subject executer, String[] roleNames) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    try {
	        st = con.createStatement();
	    	st.executeUpdate(RoleSql.deleteRoles(roleNames));
	    }
	    finally {
	        DbUtils.closeQuietly(st);
	        DbUtils.closeQuietly(con);
	    }
	}

	public void removeTarget(Subject executer, String target) throws SQLException, AdministrationException {
		if (null == executer || null == target) {
			throw new NullPointerException("Some parameters are null.");
		}
		throw new UnsupportedOperationException("This method is not currently supported.");
	}

	public void removeUserInformations(Subject executer, String user) throws SQLException, AdministrationException {
	    // TODO: implementation
	}

	/**
	 * Removes one user-role link through SQL that RoleSql builds from the two names; like
	 * addUserRole, failures propagate unlogged.
	 */
	public void removeUserRole(Subject executer, String user, String role) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    try {
	        st = con.createStatement();
	    	st.executeUpdate(RoleSql.deleteSubjectRole(user, role));
	    }
	    finally {
	        DbUtils.closeQuietly(st);
	        DbUtils.closeQuietly(con);
	    }
	}

	public void setUserInformations(Subject executer, String user, Map informations) throws SQLException, AdministrationException {
	    // TODO: implementation
	}

	/**
	 * RoleSql builds one update from the current role name and the Role object, and that single
	 * statement is executed.
	 */
	public void updateRole(Subject executer, String role, Role informations) throws SQLException {
	    Connection con = this.openConnection();
	    Statement st = null;
	    try {
	        st = con.createStatement();
	        st.executeUpdate(RoleSql.updateRoleName(role, informations));
	    }
	    finally {
	        DbUtils.closeQuietly(st);
	        DbUtils.closeQuietly(con);
	    }
	}
	
	/**
	 * Returns a new connection on each call; every caller here closes it in its finally block.
	 */
	private Connection openConnection() throws SQLException {
		return DbUtils.getConnection(this.connectionSettings.getUri(), this.connectionSettings.getUser(), this.connectionSettings.getPassword());
	}
}
