/*
 * Declares administration of roles, the users who hold them, per-role operation grants on a space,
 * and per-user information maps. Every method takes the executing Subject first. Store failures
 * surface as SQLException, and rule violations surface as AdministrationException, whose reasons
 * include an invalid role id, a duplicate role name and an unknown user name.
 */
package jp.co.velralio.xgp.common.authorization;

import java.sql.SQLException;
import java.util.Map;

import javax.security.auth.Subject;

/**
  * administration of roles and role-subject-relation
  */
public interface RoleAdmin {
	void addRoles(Subject executer, Role[] roles) throws SQLException, AdministrationException;
	void addUserRole(Subject executer, String user, String role) throws SQLException, AdministrationException;
	/**
	 * Grants a list of operation names on a space to a role; banOperations takes the same role and
	 * space but no operation list.
	 */
	void allowOperations(Subject executer, String role, String space, String[] operations) throws SQLException, AdministrationException;
	void banOperations(Subject executer, String role, String space) throws SQLException, AdministrationException;
	boolean existsUser(Subject executer, String user) throws SQLException, AdministrationException;
	Role[] getRoles(Subject executer) throws SQLException, AdministrationException;
	String[] getRoleMembers(Subject executer, String role) throws SQLException, AdministrationException;
	Map getRoleMembersForDisplay(Subject executer, String role) throws SQLException, AdministrationException;
	/**
	 * The only method here that declares no checked exception.
	 */
	String[] getTargets(Subject executer);
	Map getUserInformations(Subject executer, String user) throws SQLException, AdministrationException;
	String[] getUserRoles(Subject executer, String user) throws SQLException, AdministrationException;
	Map getUsers(Subject executer) throws SQLException, AdministrationException;
	/**
	 * Takes role names rather than Role objects, unlike addRoles.
	 */
	void removeRoles(Subject executer, String[] roleNames) throws SQLException, AdministrationException;
	void removeTarget(Subject executer, String target) throws SQLException, AdministrationException;
	void removeUserInformations(Subject executer, String user) throws SQLException, AdministrationException;
	void removeUserRole(Subject executer, String user, String role) throws SQLException, AdministrationException;
	void setUserInformations(Subject executer, String user, Map informations) throws SQLException, AdministrationException;
	void updateRole(Subject executer, String role, Role informations) throws SQLException, AdministrationException;
}
