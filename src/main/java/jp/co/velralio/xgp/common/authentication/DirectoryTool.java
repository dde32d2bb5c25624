package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/**
 * Accesses the directory.<br>
 * 
 */
public interface DirectoryTool {

    /**
     * Determines a condition of user entry.
     */
    String USER_TYPE = "user";

    /**
     * Determines a condition of group entry.
     */
    String GROUP_TYPE = "group";

    /**
     * Identifies query beginning with a string.
     */
    String CONDITION_BEGIN = "begin";

    /**
     * Identifies an entry equal to string.
     */
    String CONDITION_EQUAL = "equal";

    /**
     * Identifies entries including a string.
     */
    String CONDITION_INCLUDE = "include";

    /**
     * Fax number.
     */
    String ATTR_FAX_NUMBER = "x-common-facsimileTelephoneNumber";

    /**
     * Home directory.
     */
    String ATTR_HOME_DIRECTORY = "x-common-homeDirectory";

    /**
     * Mail address.
     */
    String ATTR_MAIL_ADDRESS = "x-common-mail";

    /**
     * Name.
     */
    String ATTR_USER_NAME = "x-common-user-name";

    /**
     * User account name.
     */
    String ATTR_ACCOUNT_NAME = "x-common-account-name";

    /**
     * Gets names of the principals the subject belongs to.<br>
     * 
     * @param subject Subject
     * @return names of the principals
     * @throws NamingException The NamingException
     */
    String[] getBelongingPrincipals(Subject subject) throws NamingException;

    /**
     * Gets name of entry identified by principal.<br>
     * 
     * @param principal Principal
     * @return Name of entry
     * @throws NamingException If argument is wrong
     */
    String getPrincipalName(String principal) throws NamingException;

    /**
     * Gets attributes of entry.<br>
     * 
     * @param principal Principal
     * @return attributes
     * @throws NamingException If argument is wrong
     */
    Attributes getUserInfo(String principal) throws NamingException;

    /**
     * Gets a list of user entry names.<br>
     * 
     * @return list of user entry names
     * @throws NamingException The NamingException
     */
    Map getUserList() throws NamingException;

    /**
     * Gets a list of group entry names.<br>
     * 
     * @return list of group entry names
     * @throws NamingException The NamingException
     */
    Map getGroupList() throws NamingException;

    /**
     * Gets belonging groups of user.<br>
     * 
     * @param userName userName
     * @return list of groups entry names
     * @throws NamingException The NamingException
     */
    Map getGroupsOfUser(String userName) throws NamingException;

    /**
     * Gets each user name of group entry.<br>
     * 
     * @param groupName groupName
     * @return list of belonged user entries of group.
     * @throws NamingException The NamingException
     */
    Map getUsersInGroup(String groupName) throws NamingException;

    /**
     * Gets object identifying user context of directory service.<br>
     * 
     * @return user context.
     */
    Object getContext();

    /**
     * Terminates directory service resources.<br>
     * 
     * @throws NamingException The NamingException
     */
    void terminate() throws NamingException;

    /**
     * Gets the user's attributes
     * 
     * @param subject Subject
     * @return user's attribute
     * @throws NamingException The NamingException
     */
    Attributes getUserInfo(Subject subject) throws NamingException;
    /**
     * Searches the directory attribute.<br>
     * 
     * @param entryType USER_TYPE or GROUP_TYPE
     * @param attrs The directory attribute
     * @param conditionType CONDITION_BEGIN,CONDITION_EQUAL,CONDITION_INCLUDE
     * @param searchValue Search Value
     * @param page Retrieval page
     * @param pagesize The number of acquisition
     * @return search result
     * @throws NamingException The NamingException
     */
    Map searchEntry(String entryType, String attrs,
            String conditionType, String searchValue,
            int page, int pagesize)
            throws NamingException;

    /**
     * A new interface to support searching results from profiles.<br>
     * 
     * @param entryType USER_TYPE or GROUP_TYPE
     * @param attrs The directory attribute
     * @param conditionType Condition
     * @param searchValue Search Value
     * @param page Retrieval page
     * @param pagesize The number of acquisition
     * @return search results
     * @throws NamingException The NamingException
     */
    DirectorySearchResult[] searchEntryByProfile(String entryType, String attrs,
            String conditionType, String searchValue,
            int page, int pagesize)
            throws NamingException;

    /**
     * Gets a list of user entry names.<br>
     * 
     * @param pagingCookie pagingCookie
     * @param pageSize page size
     * @return list of user entry names
     * @throws NamingException The NamingException
     */
    SearchResponse getUserList(Object pagingCookie, int pageSize)
            throws NamingException;

    /**
     * Gets a list of group entry names.<br>
     * 
     * @param pagingCookie pagingCookie
     * @param pageSize page size
     * @return list of group entry names
     * @throws NamingException The NamingException
     */
    SearchResponse getGroupList(Object pagingCookie, int pageSize)
            throws NamingException;

    /**
     * Searches the directory attribute.<br>
     * 
     * @param entryType USER_TYPE or GROUP_TYPE
     * @param attrs The directory attribute
     * @param conditionType CONDITION_BEGIN,CONDITION_EQUAL,CONDITION_INCLUDE
     * @param searchValue Search Value
     * @param page Retrieval page
     * @param pagingCookie pagingCookie
     * @param pageSize page size
     * @return search response
     * @throws NamingException The NamingException
     */
    SearchResponse searchEntry(String entryType, String attrs,
            String conditionType, String searchValue,
            int page, Object pagingCookie, int pageSize)
            throws NamingException;

    /**
     * A new interface to support searching results from profiles.<br>
     * 
     * @param entryType USER_TYPE or GROUP_TYPE
     * @param attrs The directory attribute
     * @param conditionType Condition
     * @param searchValue Search Value
     * @param page Retrieval page
     * @param pagingCookie Paging Cookie
     * @param pageSize page size
     * @return search response
     * @throws NamingException The NamingException
     */
    DetailSearchResponse searchEntryByProfile(String entryType, String attrs,
            String conditionType, String searchValue,
            int page, Object pagingCookie, int pageSize)
            throws NamingException;
}
