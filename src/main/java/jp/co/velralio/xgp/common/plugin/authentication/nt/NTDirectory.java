/*
 * Backend operations the NT directory tool sends to a domain controller: every call except the two
 * host-only ones takes the host to query first. Results come back as untyped maps or a list, and
 * failures arrive as javax.naming.NamingException.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

interface NTDirectory
{

    Map getUserInfo(String fromHost, String userName) throws NamingException;

    Map getUserList(String fromHost) throws NamingException;

    Map getGroupList(String fromHost) throws NamingException;

    Map getUsersInGroup(String fromHost, String groupName) throws NamingException;

    Map getGroupsOfUser(String fromHost, String userName) throws NamingException;

    /**
     * NTDirectoryTool passes entryType 1 for users and 3 for groups, and passes condType only as
     * "equal" or "begin".
     */
    Map searchEntry(String fromHost, int entryType, String attrName, String condType, String keyword, int startNo, int maxCount) throws NamingException;

    void terminate(String host) throws NamingException;

    List getTrustedDomainList(String host) throws NamingException;

    void cleanUp(String fromHost) throws NamingException;

}
