package jp.co.velralio.xgp.common.authentication;

import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;

/**
 * Search result for getUserList, getGroupList, and searchEntry methods.
 * 
 */
public class DirectorySearchResult {

    private final String displayName;
    private final String name;
    private final Attributes attributes;

    /**
     * Constructor.
     * 
     * @param name Name
     * @param displayName displayName
     * @param attributes Attributes
     */
    public DirectorySearchResult(String name, String displayName, Attributes attributes) {
        // attributes is used in the log message before the null check, so with debug enabled a
        // null attributes argument fails with NullPointerException before the explicit check.
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug(
                    "DefaultDirTool$SearchResult#SearchResult()" +
                    " - name:" + name + ", displayName" + displayName + ", attributes:" + attributes.toString());
        }
        if (name == null || displayName == null || attributes == null) {
            throw new NullPointerException("There is a parameter is null!");
        }
        this.name = name;
        this.displayName = displayName;
        this.attributes = attributes;
    }

    /**
     * Gets name of Entry.
     * 
     * @return name of Entry
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets display name of Entry.
     * 
     * @return display name.
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Gets attribute of Entry.
     * 
     * @param attrName Attribute name
     * @return attribute which corresponds to attrName
     */
    public final Attribute getAttribute(String attrName) {
        // Returns whatever Attributes.get gives for a missing name, with no default.
        return attributes.get(attrName);
    }

    /**
     * Gets all attributes of Entry.
     * 
     * @return all attributes
     */
    public final Attributes getAttributes() {
        return attributes;
    }

    /**
     * Gets all attribute IDs of Entry.
     * 
     * @return attribute IDs
     */
    public final NamingEnumeration getIDs() {
        return attributes.getIDs();
    }

}
