/*
 * Declares the access-decision contract: listing the operations that a Subject or a set of user
 * names may perform on a target, and deciding one request as one of the four decision strings
 * below.
 */
package jp.co.velralio.xgp.common.authorization;

import java.sql.SQLException;

import javax.security.auth.Subject;

public interface AccessController {
    public static final String PERMIT = "PERMIT";
    public static final String DENY = "DENY";
    public static final String NOT_APPLICABLE = "NOT_APPLICABLE";
    public static final String INDETERMINATE = "INDETERMINATE";
    
    public String[] getOperationList(String target, String users[]) throws SQLException;
    public String[] getOperationList(String target, Subject subject) throws SQLException;
    public Effect isAllowed(Subject subject, Target target);
    public Effect isAllowed(String target, String users[], String operation);
}
