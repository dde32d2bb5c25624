/*
 * Declares the readable and writable state of one authentication profile: an ordered auth
 * sequence, free attributes, a comment and display name, and per-auth-type authentication and
 * directory properties, some of them kept as byte arrays. The sequence is made of two immutable
 * kinds of entry, SingleEntry and GroupEntry, both extending AuthSequenceEntry.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * An authentication profile: its auth types in sequence, attributes, and the authentication,
 * directory and encrypted properties of each auth type. Instances come from
 * {@link ProfileManager}; changes are stored by {@link #commit()}.
 */
public interface Profile {

    void addAuthType(String authType);

    /**
     * Takes a position in the sequence as well as the auth type; the one-argument form takes none.
     */
    void addAuthType(String authType, int index);

    void commit() throws AuthenticationException;

    void deleteAllAttributes();

    void deleteAttribute(String name);

    void deleteAuthenticationProperty(String name);

    void deleteDirectoryProperty(String domain, String name);

    void deleteProperty(String name);

    String getAttribute(String name);

    Map getAttributes();

    Map.Entry[] getAuthenticationProperties();

    Object getAuthenticationProperty(String name);

    Object getAuthenticationProperty(String authType, String name);

    Iterator getAuthenticationPropertyIterator();

    Iterator getAuthenticationPropertyIterator(String authType);

    String[] getAuthTypes();

    AuthSequenceEntry[] getAuthSequence();

    String getComment();

    Map.Entry[] getDirectoryProperties(String domain);

    Object getDirectoryProperty(String domain, String name);

    Object getDirectoryProperty(String authType, String domain, String name);

    Iterator getDirectoryPropertyIterator(String domain);

    Iterator getDirectoryPropertyIterator(String authType, String domain);

    String getDisplayName();

    String[] getDomainNames();

    String[] getDomainNames(String authType);

    String getId();

    Object[] getProperties();

    Object getProperty(String name);

    Iterator getPropertyIterator();

    Iterator getPropertyIterator(String authType);

    void removeAuthType(String authType);

    String retrievePrimaryAuthType(Subject subject);

    void setAttribute(String name, String value);

    void setAuthenticationProperty(String name, Object value);

    /**
     * Takes the sequence as an array of entries and, unlike addAuthType and removeAuthType,
     * declares AuthenticationException.
     */
    void setAuthTypes(AuthSequenceEntry[] sequence) throws AuthenticationException;

    void setComment(String comment);

    void setDirectoryProperty(String domain, String name, Object value);

    void setDisplayName(String displayName);

    void setProperty(String name, Object value);

    void deleteEncryptedAuthenticationProperty(String authType, String name);

    void deleteEncryptedDirectoryProperty(String authType, String domain, String name);

    /**
     * Encrypted properties are raw byte arrays and always take the auth type explicitly, unlike
     * the plain getters, which also have overloads without one.
     */
    byte[] getEncryptedAuthenticationProperty(String authType, String name);

    byte[] getEncryptedDirectoryProperty(String authType, String domain, String name);

    void setEncryptedAuthenticationProperty(String authType, String name, byte[] value);

    void setEncryptedDirectoryProperty(String authType, String domain, String name, byte[] value);

    /**
     * One step of the auth sequence: a {@link SingleEntry} or a {@link GroupEntry}.
     */
    abstract class AuthSequenceEntry implements Serializable {

        private static final long serialVersionUID = -3604190153546236627L;

        /**
         * Members nested in an interface are implicitly public and static, so this package-private
         * constructor is what keeps subclasses within this package.
         */
        AuthSequenceEntry() {
            // only the two kinds below
        }

        public abstract boolean isRequired();
    }

    /**
     * One auth type, required or optional.
     */
    final class SingleEntry extends AuthSequenceEntry {

        private static final long serialVersionUID = 4919871566094838473L;

        private final String authType;

        private final boolean required;

        public SingleEntry(String authType, boolean required) {
            if (null == authType) {
                // A null auth type is rejected so that getAuthType and toString never see null.
                throw new NullPointerException("authType is null.");
            }
            this.authType = authType;
            this.required = required;
        }

        public String getAuthType() {
            return this.authType;
        }

        public boolean isRequired() {
            return this.required;
        }

        public String toString() {
            // For example, new SingleEntry("ldap", true) prints as ldap(required).
            return this.authType + (this.required ? "(required)" : "(optional)");
        }
    }

    /**
     * Auth types tried as one group; the group as a whole is required or optional.
     */
    final class GroupEntry extends AuthSequenceEntry {

        private static final long serialVersionUID = -1046420624906006254L;

        private final SingleEntry[] entries;

        private final boolean required;

        public GroupEntry(SingleEntry[] entries, boolean required) {
            if (null == entries) {
                throw new NullPointerException("entries is null.");
            }
            // The array is copied so that later changes to the caller's array do not reach the
            // entry. The copy is shallow, which is enough because SingleEntry has only final
            // fields.
            this.entries = (SingleEntry[]) entries.clone();
            this.required = required;
        }

        public int size() {
            return this.entries.length;
        }

        public SingleEntry getEntry(int index) {
            // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
            return this.entries[index];
        }

        /**
         * This flag belongs to the group; each member SingleEntry keeps its own required flag as
         * well.
         */
        public boolean isRequired() {
            return this.required;
        }

        public String toString() {
            // For example, a required group of ldap(required) and nt(optional) prints as
            // [ldap(required), nt(optional)](required).
            return java.util.Arrays.asList(this.entries) + (this.required ? "(required)" : "(optional)");
        }
    }
}
