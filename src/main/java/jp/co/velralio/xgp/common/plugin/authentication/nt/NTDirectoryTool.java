/*
 * Answers user, group and search queries for one NT domain through an NTDirectory, by default one
 * that forwards to the wrapper held by the superclass. Each query first calls prepare, which
 * builds a controller list with NTLoginModuleImpl.setupDC, picks a reachable host and stores it in
 * serverName. It then calls the directory with that host and ends with cleanUp, which resets
 * serverName to the accessor's configured controller. Map results are copied into TreeMaps so
 * callers get key-sorted maps, and javax.naming exceptions are rewrapped through NamingFactory.
 * The context-based overloads and getContext always throw.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AbstractNTDirectoryTool;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DetailSearchResponse;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectorySearchResult;
import jp.co.velralio.xgp.common.authentication.NTDirectoryWrapper;
import jp.co.velralio.xgp.common.authentication.SearchResponse;
import jp.co.velralio.xgp.common.authentication.impl.CapitalizedConverter;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

public class NTDirectoryTool extends AbstractNTDirectoryTool
{
    /**
     * Source of the configured controller, the domain name and the display-name attribute setting.
     */
    private final DirectoryDataAccessor accessor;

    /**
     * Credentials handed to super.prepare when connecting to a controller.
     */
    private final Subject subject;

    /**
     * Host for the current query; changed by prepare and reset by cleanUp, so it is shared mutable
     * state across calls.
     */
    private String serverName;

    private final String profileId;

    private final NTDirectory ntDirectory;

    public NTDirectoryTool(String profileId, DirectoryDataAccessor accessor, Subject subject)
    {
        // getAuthType falls back to "NT" when the accessor is null.
        super(new NTDirectoryWrapper(), getAuthType(accessor));
        this.accessor = accessor;
        this.serverName = accessor.getDCName();
        this.subject = subject;
        this.profileId = profileId;
        // Inner-class instance, so its calls reach this tool's own wrapper through getWrapper().
        this.ntDirectory = new NTDirectoryImpl();
    }

    // Uses the given directory implementation instead of the wrapper-backed one.
    public NTDirectoryTool(NTDirectory directory, String profileId, DirectoryDataAccessor accessor, Subject subject)
    {
        super(new NTDirectoryWrapper(), getAuthType(accessor));
        this.accessor = accessor;
        this.serverName = accessor.getDCName();
        this.subject = subject;
        this.profileId = profileId;
        this.ntDirectory = directory;
    }

    public Object getContext()
    {
        throw new UnsupportedOperationException("Can not support this method when using NT directory service.");
    }

    public String[] getBelongingPrincipals(Subject subject) throws NamingException
    {
        // The directory is queried with the bare name, without the domain prefix.
        String userName = getUserName(subject);
        boolean needCleanUp = prepare();
        Map groups = null;
        try
        {
            groups = ntDirectory.getGroupsOfUser(this.serverName, userName);
        }
        catch (javax.naming.NamingException e)
        {
            throw NamingFactory.newNamingException(e);
        }
        finally
        {
            // Kept in finally so serverName is reset even when the lookup fails.
            cleanUp(needCleanUp);
        }
        List belongings = new ArrayList();

        String userAccount = getPrincipal(subject).getName();
        String normalizedName = CapitalizedConverter.INSTANCE.normalizePrincipal(userAccount);
        belongings.add(normalizedName);

        for (Object subjectName : groups.keySet().toArray())
        {
            String principalName = getPrincipalName((String)subjectName);
            belongings.add(principalName);
        }

        return (String[])belongings.toArray(new String[belongings.size()]);
    }

    public Map getGroupList() throws NamingException
    {
        boolean needCleanUp = prepare();
        Map groupList = null;
        try
        {
            groupList = ntDirectory.getGroupList(this.serverName);
        }
        catch (javax.naming.NamingException e)
        {
            throw NamingFactory.newNamingException(e);
        }
        finally
        {
            cleanUp(needCleanUp);
        }

        // A null result becomes an empty map; the TreeMap copy sorts by key and detaches the
        // caller from the directory's map.
        return groupList != null ? new TreeMap(groupList) : new TreeMap();
    }

    public Map getGroupsOfUser(String userName) throws NamingException
    {
        if (userName == null)
        {
            throw new NullPointerException("userName is null.");
        }
        boolean needCleanUp = prepare();
        Map groupList = null;
        try
        {
            groupList = ntDirectory.getGroupsOfUser(this.serverName, userName);
        }
        catch (javax.naming.NamingException ex)
        {
            throw NamingFactory.newNamingException(ex);
        }
        finally
        {
            cleanUp(needCleanUp);
        }

        return groupList != null ? new TreeMap(groupList) : new TreeMap();
    }

    /**
     * Prefixes the domain and a backslash unless the domain is null or empty, then normalizes. For
     * example, domain "CORP" and "Staff" give "CORP\Staff" before normalizing, while an empty
     * domain leaves "Staff".
     */
    public String getPrincipalName(String userName) throws NamingException
    {
        if (null == userName)
        {
            throw new NullPointerException("userName is null.");
        }

        AuthenticationLog.debug("Converting userName:" + userName);
        String domainName = accessor.getDomainName();
        String principalName = null;
        if (null == domainName || "".equals(domainName))
        {
            principalName = userName;
        }
        else
        {
            principalName = domainName + "\\" + userName;
        }
        String normalizedName = CapitalizedConverter.INSTANCE.normalizePrincipal(principalName);
        AuthenticationLog.debugParam("Converted userName:", normalizedName);
        return normalizedName;
    }

    public Attributes getUserInfo(String userName) throws NamingException
    {
        if (userName == null)
        {
            throw new NullPointerException("userName is null.");
        }

        boolean needCleanUp = prepare();
        Map user = null;
        try
        {
            user = ntDirectory.getUserInfo(this.serverName, userName);
        }
        catch (javax.naming.NamingException e)
        {
            throw NamingFactory.newNamingException(e);
        }
        finally
        {
            cleanUp(needCleanUp);
        }
        // Adds the alias to the directory's map in place before it is copied into Attributes.
        appendAliases(user);
        return map2Attributes(user);
    }

    public Attributes getUserInfo(Subject subject) throws NamingException
    {
        // Same lookup as the string overload, but the name comes from the subject with any domain
        // prefix removed.
        String userName = getUserName(subject);

        boolean needCleanUp = prepare();
        Map user = null;
        try
        {
            user = ntDirectory.getUserInfo(this.serverName, userName);
        }
        catch (javax.naming.NamingException e)
        {
            throw NamingFactory.newNamingException(e);
        }
        finally
        {
            cleanUp(needCleanUp);
        }
        appendAliases(user);
        return map2Attributes(user);
    }

    public Map getUserList() throws NamingException
    {
        boolean needCleanUp = prepare();
        Map usersList = null;

        try
        {
            usersList = ntDirectory.getUserList(this.serverName);
        }
        catch (javax.naming.NamingException e)
        {
            throw NamingFactory.newNamingException(e);
        }
        finally
        {
            cleanUp(needCleanUp);
        }

        // The TreeMap copy sorts entries by key; a null result becomes an empty map.
        return null != usersList ? new TreeMap(usersList) : new TreeMap();
    }

    public Map getUsersInGroup(String groupName) throws NamingException
    {
        if (null == groupName)
        {
            throw new NullPointerException("groupName is null.");
        }
        boolean needCleanUp = prepare();
        Map users = null;
        try
        {
            users = ntDirectory.getUsersInGroup(this.serverName, groupName);
        }
        catch (javax.naming.NamingException e)
        {
            throw NamingFactory.newNamingException(e);
        }
        finally
        {
            cleanUp(needCleanUp);
        }

        return users != null ? new TreeMap(users) : new TreeMap();
    }

    /**
     * Checks run in order: an unsupported condition throws even when the value is null, a null
     * value returns null rather than an empty map, and a fetch size below 1 returns an empty map
     * without contacting any controller. type and compareType must be non-null.
     */
    public Map searchEntry(String type, String attributeName, String compareType, String targetName, int indexNum, int fetchSize) throws NamingException
    {
        AuthenticationLog.debug("type:" + type + ", " +
                                "attrName:" + attributeName + ", " +
                                "condition:" + compareType + ", " +
                                "value:" + targetName + ", " +
                                "offset:" + indexNum + ", " +
                                "count:" + fetchSize);

        if (!compareType.equals("equal") && !compareType.equals("begin"))
        {
            throw NamingFactory.newNamingException(
                "javax.naming.OperationNotSupportedException",
                "Can not support this search condtion:" + compareType);
        }

        if (null == targetName)
        {
            AuthenticationLog.debug("value is null.");
            return null;
        }

        if (fetchSize < 1)
        {
            return new TreeMap();
        }

        // 1 selects user entries, 3 selects group entries
        int objectType = 1;
        // Any type other than "group" is searched as users.
        if (type.equals("group"))
        {
            objectType = 3;
        }

        boolean needCleanUp = prepare();
        Map result = null;
        try
        {
            result = ntDirectory.searchEntry(this.serverName, objectType, attributeName, compareType, targetName, indexNum, fetchSize);
        }
        catch (RuntimeException ex)
        {
            // Runtime exceptions pass through unchanged; only checked exceptions are wrapped.
            throw ex;
        }
        catch (Exception ex)
        {
            throw NamingFactory.newNamingException(ex);
        }
        // Reached only when the search returned normally; after an exception, serverName keeps the
        // host prepare chose until the next prepare.
        cleanUp(needCleanUp);
        return result != null ? new TreeMap(result) : new TreeMap();
    }

    /**
     * Builds one result per key of searchEntry's map: the key is the account name, also stored as
     * "x-common-account-name", and its value is stored under the display-name attribute and used
     * as the display name. For example, {"user1": "User One"} gives a result with "user1" and
     * "User One".
     */
    public DirectorySearchResult[] searchEntryByProfile(String type, String attributeName, String compareType, String targetName, int indexNum, int fetchSize)
        throws NamingException
    {
        // attribute name used for the display name, defaults to "displayname"
        String displayNameAttr = (String)accessor.getProperty("display_name");
        // A missing or empty setting falls back to "displayname".
        if (null == displayNameAttr || displayNameAttr.length() < 1)
        {
            displayNameAttr = "displayname";
        }

        Map userMap = searchEntry(type, attributeName, compareType, targetName, indexNum, fetchSize);
        List entries = new ArrayList();
        // A null map, as returned for a null value, yields an empty array.
        if (userMap != null)
        {
            Object[] names = userMap.keySet().toArray(new String[userMap.size()]);
            for (int i = 0; i < names.length; i++)
            {
                Attributes attrs = NamingFactory.newAttributes();
                attrs.put(displayNameAttr, userMap.get((String)names[i]));
                attrs.put("x-common-account-name", (String)names[i]);

                entries.add(
                    new DirectorySearchResult((String)names[i],
                                              (String)attrs.get(displayNameAttr).get(),
                                              attrs));
            }
        }
        if (entries.size() > 0)
        {
            return (DirectorySearchResult[])entries.toArray(new DirectorySearchResult[entries.size()]);
        }
        else
        {
            return new DirectorySearchResult[0];
        }
    }

    /**
     * Skips prepare and cleanUp and uses whichever host serverName holds, normally the accessor's
     * configured controller after the last cleanUp.
     */
    public void terminate() throws NamingException
    {
        try
        {
            ntDirectory.terminate(this.serverName);
        }
        catch (javax.naming.NamingException ex)
        {
            throw NamingFactory.newNamingException(ex);
        }
    }

    public SearchResponse getGroupList(Object context, int size) throws NamingException
    {
        // The exception class is given by name, so callers see an OperationNotSupportedException.
        throw NamingFactory.newNamingException(
            "javax.naming.OperationNotSupportedException",
            "This search method for NT Directory is not supported.");
    }

    public SearchResponse getUserList(Object context, int size) throws NamingException
    {
        throw NamingFactory.newNamingException(
            "javax.naming.OperationNotSupportedException",
            "This search method for NT Directory is not supported.");
    }

    public SearchResponse searchEntry(String type,
                                      String attributeName,
                                      String compareType,
                                      String targetName,
                                      int indexNum,
                                      Object context,
                                      int fetchSize) throws NamingException
    {
        throw NamingFactory.newNamingException(
            "javax.naming.OperationNotSupportedException",
            "This search method for NT Directory is not supported.");
    }

    public DetailSearchResponse searchEntryByProfile(String type,
                                                     String attributeName,
                                                     String compareType,
                                                     String targetName,
                                                     int indexNum,
                                                     Object context,
                                                     int fetchSize) throws NamingException
    {
        throw NamingFactory.newNamingException(
            "javax.naming.OperationNotSupportedException",
            "This search method for NT Directory is not supported.");
    }

    /**
     * Reads "displayName" in camel case, unlike the lowercase "displayname" default used in
     * searchEntryByProfile. The map must be non-null.
     */
    private static void appendAliases(Map user)
    {
        Object displayName = user.get("displayName");
        if (null != displayName)
        {
            user.put("x-common-user-name", displayName);
        }
    }

    /**
     * Tells the directory to release the current host after every query.
     */
    private void cleanUp(boolean needCleanUp) throws NamingException
    {
        try
        {
            ntDirectory.cleanUp(serverName);
        }
        catch (javax.naming.NamingException ex)
        {
            throw NamingFactory.newNamingException(ex);
        }
        finally
        {
            // In finally so serverName returns to the configured controller even when the release
            // fails, and the next prepare starts from configuration.
            this.serverName = accessor.getDCName();
        }
    }

    /**
     * Static because its result is needed in the super(...) call, before any field is set.
     */
    private static String getAuthType(DirectoryDataAccessor accessor)
    {
        return null != accessor ? accessor.getAuthType() : NTConfiguration.AUTHENTICATION_TYPE;
    }

    private String getUserName(Subject subject) throws NamingException
    {
        if (null == subject)
        {
            throw new NullPointerException("subject is null.");
        }
        String userAccount = getPrincipal(subject).getName();
        int index = userAccount.indexOf("\\");
        String userName = null;
        if (index > 0)
        {
            userName = userAccount.substring(index + 1);
        }
        else
        {
            userName = userAccount;
        }
        return userName;
    }

    /**
     * A null map gives empty Attributes; otherwise each entry is copied under its own key.
     */
    private Attributes map2Attributes(Map user)
    {
        Attributes attrs = NamingFactory.newAttributes();

        if (user != null)
        {
            String[] names = (String[])user.keySet().toArray(new String[user.size()]);
            for (int i = 0; i < names.length; i++)
            {
                attrs.put((String)names[i], user.get((String)names[i]));
            }
        }

        return attrs;
    }

    /**
     * Tries the configured domain controllers in order and remembers the one used.
     */
    private boolean prepare()
        throws NamingException
    {
        NTLoginModuleImpl.DC dcList = NTLoginModuleImpl.setupDC(
            profileId,
            accessor.getDCName(),
            accessor.getDomainName(),
            false);
        String[] serverNames = dcList.getList();
        // Set before the loop so that a fall-through, or the framework-exception branch, leaves
        // the first controller selected. setupDC must return a non-empty list, or this index
        // fails.
        this.serverName = serverNames[0];
        for (int index = 0; index < serverNames.length; index++)
        {
            try
            {
                // If the connection succeeds, this host is recorded and passed to
                // sortConnectServers before returning the superclass's result.
                boolean needCleanUp = super.prepare(serverNames[index], subject);
                this.serverName = serverNames[index];
                NTLoginModuleImpl.sortConnectServers(dcList, serverNames[index]);
                return needCleanUp;
            }
            catch (NamingException e)
            {
                // A framework NamingException stops the search at once and keeps the first
                // controller as the host.
                AuthenticationLog.debug(e.getMessage());
                return false;
            }
            catch (SocketTimeoutException t)
            {
                // Only a timeout moves on to the next controller; if all of them time out, false
                // is returned with the first controller selected.
                continue;
            }
            catch (javax.naming.NamingException e)
            {
                // A JNDI NamingException still counts as reaching the host: it is recorded and
                // sorted like a success, but false is returned.
                this.serverName = serverNames[index];
                NTLoginModuleImpl.sortConnectServers(dcList, serverNames[index]);
                return false;
            }
        }
        return false;
    }

    /**
     * Forwards every call unchanged to the enclosing tool's wrapper; exceptions are not translated
     * here but by the outer methods.
     */
    private class NTDirectoryImpl implements NTDirectory
    {
        public void cleanUp(String fromHost) throws javax.naming.NamingException
        {
            getWrapper().cleanUp(fromHost);
        }

        public Map getGroupList(String fromHost) throws javax.naming.NamingException
        {
            return getWrapper().getGroupList(fromHost);
        }

        public Map getGroupsOfUser(String fromHost, String userName) throws javax.naming.NamingException
        {
            return getWrapper().getGroupsOfUser(fromHost, userName);
        }

        public List getTrustedDomainList(String host) throws javax.naming.NamingException
        {
            return getWrapper().getTrustedDomainList(host);
        }

        public Map getUserInfo(String fromHost, String userName) throws javax.naming.NamingException
        {
            return getWrapper().getUserInfo(fromHost, userName);
        }

        public Map getUserList(String fromHost) throws javax.naming.NamingException
        {
            return getWrapper().getUserList(fromHost);
        }

        public Map getUsersInGroup(String fromHost, String groupName) throws javax.naming.NamingException
        {
            return getWrapper().getUsersInGroup(fromHost, groupName);
        }

        public Map searchEntry(String fromHost, int entryType, String attrName, String condType, String keyword, int startNo, int maxCount)
            throws javax.naming.NamingException
        {
            return getWrapper().searchEntry(
                fromHost,
                entryType,
                attrName,
                condType,
                keyword,
                startNo,
                maxCount);
        }

        public void terminate(String host) throws javax.naming.NamingException
        {
            getWrapper().terminate(host);
        }
    }
}
