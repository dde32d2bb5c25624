package jp.co.velralio.xgp.common.authorization;

import java.util.HashMap;
import java.util.Map;

/**
 * A <i>Bean</i> class which aggregate access control information.
 */

public class Ace {
	/**
	 * A instance variable of <i>noPermission</i>.
	 */
	private boolean noPermission;

	/**
	 * A instance variable of <i>operation</i>.
	 */
	private Map operation;

	/**
	 * A instance variable of <i>target</i>.
	 */
	private String target;

	/**
	 * A instance variable of <i>user</i>.
	 */
	private String user;
	
	/**
	 * Constructor.
	 */
	public Ace() {
		// Starts with an empty, mutable operation map, so getOperation() returns a usable map
		// until setOperation replaces it.
		this.operation = new HashMap();
		this.noPermission = false;
		this.target = null;
		this.user = null;
	}
	/**
	 * Gets value of <i>noPermission</i>.
	 * @return value of <i>noPermission</i>.
	 */
	public final boolean isNoPermission() {
		return this.noPermission;
	}
	/**
	 * Gets value of <i>operation</i>.
	 * @return value of <i>operation</i>.
	 */
	public final Map getOperation() {
		// Returns the stored map itself, not a copy, so changes made by the caller change this
		// Ace.
		return this.operation;
	}
	/**
	 * Gets value of <i>target</i>.
	 * @return value of <i>target</i>.
	 */
	public final String getTarget() {
		return this.target;
	}
	/**
	 * Gets value of <i>user</i>.
	 * @return value of <i>user</i>.
	 */
	public final String getUser() {
		return this.user;
	}
	/**
	 * Sets value of <i>noPermission</i>.
	 * @param noPermission value of <i>noPermission</i>.
	 */
	public final void setNoPermission(boolean noPermission) {
		this.noPermission = noPermission;
	}
	/**
	 * Sets value of <i>operation</i>.
	 * @param operation value of <i>operation</i>.
	 */
	public final void setOperation(Map operation) {
		// Keeps the given map by reference; later changes made by the caller show through here.
		this.operation = operation;
	}
	/**
	 * Sets value of <i>target</i>.
	 * @param target value of <i>target</i>.
	 */
	public final void setTarget(String target) {
		this.target = target;
	}
	
	/**
	 * Sets value of <i>user</i>.
	 * @param user value of <i>user</i>.
	 */
	public final void setUser(String user) {
		this.user = user;
	}
}
