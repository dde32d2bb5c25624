/*
 * Keeps one authentication profile in memory while it is edited. It holds an ordered
 * authentication sequence with a flat list of its auth types, plus string attributes,
 * authentication properties, per-domain directory properties and raw encrypted byte-array
 * properties. A property name of the form "type:name" ties it to an auth type, and directory
 * records also track which types their names carry. Plain property values are limited to Boolean,
 * Long, String and String[], and String[] values are cloned when put and when read back. Nothing
 * is stored until commit passes the whole object to the ProfileManager.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.security.auth.Subject;

final class ProfileImpl
  implements Profile
{
  /**
   * Checked against value.getClass() exactly, so an autoboxed Integer such as 5 is rejected even
   * though Long is allowed.
   */
  private static final Set SUPPORTED_TYPES;
  private final Map attributes;
  /**
   * Holds SingleEntry and GroupEntry objects in authentication order.
   */
  private final List authSequence;
  /**
   * A duplicate-free list of type names. setAuthTypes and the one-argument addAuthType keep it in
   * step with authSequence, while addAuthType with an index reorders only this list.
   */
  private final List authTypes;
  private String comment;
  // domain name -> Object[] { List of auth types, Map of properties }
  private final Map directoryProperties;
  private String displayName;
  private final String id;
  private final ProfileManager manager;
  private final Map authenticationProperties;
  /**
   * Keys are "authType:name" or "authType:domain:name", and the byte arrays are stored as passed,
   * with no copy.
   */
  private final Map encryptedProperties;

  /**
   * Both id and manager are required; the collections start empty and the display name starts as
   * an empty string.
   */
  ProfileImpl(String id, ProfileManager manager)
  {
    this.attributes = new HashMap();
    this.authSequence = new ArrayList();
    this.authTypes = new ArrayList();

    this.directoryProperties = new HashMap();

    this.displayName = "";

    this.authenticationProperties = new HashMap();
    this.encryptedProperties = new HashMap();

    if ((null == id) || (null == manager)) {
      throw new NullPointerException("One of or both of id and manager is null.");
    }
    this.id = id;
    this.manager = manager;
  }

  /**
   * Copies the profile under the same id.
   */
  ProfileImpl(ProfileImpl original) {
    this(original.id, original);
  }

  /**
   * The copy shares the manager but gets its own collections. Values inside the maps, such as byte
   * arrays, are shared by reference.
   */
  ProfileImpl(String id, ProfileImpl original) {
    this.attributes = new HashMap();
    this.authSequence = new ArrayList();
    this.authTypes = new ArrayList();

    this.directoryProperties = new HashMap();

    this.displayName = "";

    this.authenticationProperties = new HashMap();
    this.encryptedProperties = new HashMap();

    if ((null == id) || (null == original)) {
      throw new NullPointerException(
        "One of or both of id and original is null.");
    }
    this.id = id;
    this.manager = original.manager;
    this.displayName = original.displayName;
    this.comment = original.comment;
    this.authenticationProperties.putAll(original.authenticationProperties);

    Iterator iterator = original.directoryProperties.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      Object[] record = (Object[])entry.getValue();
      // Each domain record gets a new list and map, so editing the copy's directory properties
      // leaves the original untouched.
      this.directoryProperties.put(entry.getKey(), 
        new Object[] { new ArrayList(
        (List)record[0]), new HashMap((Map)record[1]) });
    }

    this.attributes.putAll(original.attributes);
    this.authSequence.addAll(original.authSequence);
    this.authTypes.addAll(original.authTypes);

    this.encryptedProperties.putAll(original.encryptedProperties);
  }

  /**
   * Any existing occurrence is removed first, so the type moves to the end as a required single
   * entry; for example, sequence [A, B] with A added becomes [B, A].
   */
  public final void addAuthType(String authType)
  {
    if (null == authType) {
      throw new NullPointerException("authType is null.");
    }

    removeAuthType(authType);

    this.authSequence.add(new SingleEntry(authType, true));
    this.authTypes.add(authType);
  }

  /**
   * Only authTypes is reordered here; authSequence is not touched. The index may equal the current
   * size, meaning append.
   */
  public final void addAuthType(String authType, int index)
  {
    if (null == authType) {
      throw new NullPointerException("authType is null.");
    }

    if ((0 > index) || (this.authTypes.size() < index)) {
      throw new IndexOutOfBoundsException("index(" + index + 
        ") is out of range[0, " + this.authTypes.size() + "]");
    }

    // Removal can shrink the list below the index. For example, with [A, B] and addAuthType("A",
    // 2), removal leaves [B], 1 < 2 holds, so A is appended, giving [B, A].
    this.authTypes.remove(authType);

    if (this.authTypes.size() < index)
      this.authTypes.add(authType);
    else
      this.authTypes.add(index, authType);
  }

  public final void commit()
    throws AuthenticationException
  {
    try {
      this.manager.putProfile(this);
    } catch (IOException e) {
      // An IOException from storage reaches the caller as an IllegalStateException that carries
      // only the message.
      throw new IllegalStateException(e.getMessage());
    }
  }

  public final void deleteAllAttributes()
  {
    this.attributes.clear();
  }

  public final void deleteAttribute(String name)
  {
    if (null == name) {
      throw new NullPointerException("name is null.");
    }

    this.attributes.remove(name);
  }

  public final void deleteAuthenticationProperty(String name)
  {
    if (null == name) {
      throw new NullPointerException("name is null.");
    }

    this.authenticationProperties.remove(name);
  }

  public final void deleteDirectoryProperty(String domain, String name)
  {
    if ((null == domain) || (null == name)) {
      throw new NullPointerException(
        "One of or both of domain and name are null.");
    }

    // The domain is looked up ignoring case; an unknown domain is a no-op.
    Map properties = getDomainProperties(domain);
    if (null == properties) {
      return;
    }

    properties.remove(name);

    if (properties.isEmpty()) {
      this.directoryProperties.remove(domain);
      return;
    }

    // Once no remaining name in the domain starts with this name's type prefix, that type is
    // dropped from the domain's type list.
    String authType = extractAuthType(name);
    if ((null != authType) && 
      (!getDirectoryPropertyIterator(authType, domain).hasNext()))
    {
      ((List)findDomainRecord(domain)[0]).removeAll(Collections.singleton(authType));
    }
  }

  /**
   * Has the same effect as deleteAuthenticationProperty.
   */
  public final void deleteProperty(String name)
  {
    if (null == name) {
      throw new NullPointerException("name is null.");
    }

    this.authenticationProperties.remove(name);
  }

  public final String getAttribute(String name)
  {
    if (null == name) {
      throw new NullPointerException("name is null.");
    }
    // Returns null when the attribute is absent.
    return (String)this.attributes.get(name);
  }

  public final Map getAttributes()
  {
    // A copy, so changes the caller makes do not reach the profile.
    return new HashMap(this.attributes);
  }

  public final Map.Entry[] getAuthenticationProperties()
  {
    return toEntryArray(this.authenticationProperties);
  }

  public final Object getAuthenticationProperty(String name)
  {
    if (null == name) {
      throw new NullPointerException("name is null.");
    }

    // String[] values come back cloned, so changing the result leaves the stored array as it is.
    return getValue(this.authenticationProperties, name);
  }

  public final Object getAuthenticationProperty(String authType, String name)
  {
    if ((null == authType) || (null == name)) {
      throw new NullPointerException("Some parameters are null.");
    }

    // The two parts are joined with a colon; for example, ("A", "x") reads the key "A:x".
    return getAuthenticationProperty(authType + ":" + name);
  }

  public final Iterator getAuthenticationPropertyIterator()
  {
    return Collections.unmodifiableSet(this.authenticationProperties.entrySet()).iterator();
  }

  public final Iterator getAuthenticationPropertyIterator(String authType)
  {
    if (null == authType) {
      throw new NullPointerException("authType is null.");
    }

    // Yields only the entries whose key starts with authType.
    return new PrefixFilterIterator(getAuthenticationPropertyIterator(), authType);
  }

  public final String[] getAuthTypes()
  {
    return (String[])this.authTypes.toArray(new String[this.authTypes.size()]);
  }

  public final Profile.AuthSequenceEntry[] getAuthSequence()
  {
    return (Profile.AuthSequenceEntry[])this.authSequence.toArray(new Profile.AuthSequenceEntry[this.authSequence.size()]);
  }

  public final String getComment()
  {
    return this.comment;
  }

  /**
   * Returns null rather than an empty array when the domain is unknown.
   */
  public final Map.Entry[] getDirectoryProperties(String domain)
  {
    if (null == domain) {
      throw new NullPointerException("domain is null.");
    }
    Map properties = getDomainProperties(domain);
    if (null == properties) {
      return null;
    }
    return toEntryArray(properties);
  }

  public final Object getDirectoryProperty(String domain, String name)
  {
    if ((null == domain) || (null == name)) {
      throw new NullPointerException(
        "One of or both of domain and name are null.");
    }
    Map properties = getDomainProperties(domain);
    if (null == properties) {
      return null;
    }
    return getValue(properties, name);
  }

  public final Object getDirectoryProperty(String authType, String domain, String name)
  {
    if ((null == authType) || (null == domain) || (null == name))
    {
      throw new NullPointerException("Some parameters are null.");
    }

    // Looks up "authType:name" inside the domain's properties.
    return getDirectoryProperty(domain, authType + ":" + name);
  }

  public final Iterator getDirectoryPropertyIterator(String domain)
  {
    if (null == domain) {
      throw new NullPointerException("domain is null.");
    }

    Map properties = getDomainProperties(domain);
    if (null == properties) {
      return null;
    }
    // A read-only iterator over the domain's live entry set.
    return Collections.unmodifiableSet(properties.entrySet()).iterator();
  }

  public final Iterator getDirectoryPropertyIterator(String authType, String domain)
  {
    if ((null == domain) || (null == authType)) {
      throw new NullPointerException(
        "One of or both of domain and name are null.");
    }

    Map properties = getDomainProperties(domain);
    if (null == properties) {
      return null;
    }
    // Read-only, because PrefixFilterIterator.remove always throws.
    return new PrefixFilterIterator(properties.entrySet().iterator(), authType);
  }

  public final String getDisplayName()
  {
    return this.displayName;
  }

  public final String[] getDomainNames()
  {
    // Names come back spelled as they were first stored, not as later callers matched them.
    return (String[])this.directoryProperties.keySet().toArray(
      new String[this.directoryProperties.size()]);
  }

  public final String[] getDomainNames(String authType)
  {
    if (null == authType) {
      throw new NullPointerException("authType is null.");
    }
    // Returns null for a type that is not in this profile, and an empty array for a known type
    // that no domain lists.
    if (!this.authTypes.contains(authType)) {
      return null;
    }

    ArrayList domainNames = new ArrayList();

    for (Iterator iterator = this.directoryProperties.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iterator.next();
      List types = (List)((Object[])entry.getValue())[0];
      if (types.contains(authType)) {
        domainNames.add(entry.getKey());
      }
    }
    return (String[])domainNames.toArray(new String[domainNames.size()]);
  }

  public final String getId()
  {
    return this.id;
  }

  /**
   * This method and the three that follow delegate to the authentication-property versions.
   */
  public final Object[] getProperties()
  {
    return getAuthenticationProperties();
  }

  public final Object getProperty(String name)
  {
    return getAuthenticationProperty(name);
  }

  public final Iterator getPropertyIterator()
  {
    return getAuthenticationPropertyIterator();
  }

  public final Iterator getPropertyIterator(String authType)
  {
    return getAuthenticationPropertyIterator(authType);
  }

  /**
   * Removes the first occurrence of the type from the sequence. A single entry is dropped
   * outright; in a group, the group is rebuilt without it and keeps its required flag, or is
   * dropped if the type was its only member. For example, group [A, B, C] minus B becomes [A, C].
   */
  public final void removeAuthType(String authType)
  {
    if (null == authType) {
      throw new NullPointerException("authType is null.");
    }

    // An unknown type leaves both the sequence and the type list unchanged.
    if (!this.authTypes.contains(authType)) {
      return;
    }

    // A ListIterator lets the loop replace or remove the current entry in place.
    ListIterator iterator = this.authSequence.listIterator();

    while (iterator.hasNext()) {
      Object entry = iterator.next();

      if (!(entry instanceof SingleEntry)) {
        GroupEntry group = (GroupEntry)entry;

        // i stays -1 when the group lacks the type, and then the loop moves on to the next entry.
        int i = -1;
        for (int k = 0; k < group.size(); k++) {
          if (authType.equals(group.getEntry(k).getAuthType()))
          {
            i = k;
            break;
          }
        }

        if (0 <= i) {
          if (1 < group.size()) {
            SingleEntry[] remaining = new SingleEntry[group.size() - 1];

            for (int m = 0; m < i; m++) {
              remaining[m] = group.getEntry(m);
            }

            for (int m = i + 1; m < group.size(); m++) {
              remaining[(m - 1)] = group.getEntry(m);
            }

            group = new GroupEntry(remaining, 
              group.isRequired());

            iterator.set(group);
          } else {
            iterator.remove();
          }

          break;
        }
        continue;
      }

      if (authType.equals(((SingleEntry)entry).getAuthType())) {
        iterator.remove();
        break;
      }
    }

    // The flat list is updated whether or not a sequence entry was found.
    this.authTypes.remove(authType);
  }

  /**
   * Walks the auth types in list order and returns the first one whose configured principal class
   * has at least one principal in the subject. Types with no configured class are skipped, and
   * IllegalArgumentException is thrown when none match.
   */
  public final String retrievePrimaryAuthType(Subject subject) {
    if (null == subject) {
      throw new NullPointerException("subject is null.");
    }

    String[] types = getAuthTypes();
    ConfigurationManager configurationManager = 
      new ConfigurationManager();

    for (int i = 0; i < types.length; i++) {
      Class principalClass = 
        configurationManager.getPrincipalClass(types[i]);
      if (null != principalClass)
      {
        Set principals = subject.getPrincipals(principalClass);
        if (!principals.isEmpty()) {
          return types[i];
        }
      }
    }
    throw new IllegalArgumentException("No expecting principals.");
  }

  public final void setAttribute(String name, String value)
  {
    if ((null == name) || (null == value)) {
      throw new NullPointerException("Some parameters are null.");
    }

    this.attributes.put(name, value);
  }

  public final void setAuthenticationProperty(String name, Object value)
  {
    if ((null == name) || (null == value)) {
      throw new NullPointerException(
        "One of or both of name and props are null.");
    }
    // The name is stored as given; String[] values are cloned on the way in.
    if (!SUPPORTED_TYPES.contains(value.getClass())) {
      throw new IllegalArgumentException(
        value.getClass() + " is not supported.");
    }
    putValue(this.authenticationProperties, name, value);
  }

  /**
   * Validates the whole sequence before changing anything, so on any exception the profile keeps
   * its old sequence and types. Group members are flattened into the type list in order, and any
   * repeat across the whole sequence is rejected; for example, [A, group(B, A)] fails on the
   * second A.
   */
  public final void setAuthTypes(Profile.AuthSequenceEntry[] sequence)
  {
    if (null == sequence) {
      throw new NullPointerException("authTypes is null.");
    }

    if (0 == sequence.length) {
      throw new IllegalArgumentException("authTypes is empty.");
    }

    ArrayList types = new ArrayList();
    ArrayList entries = new ArrayList(sequence.length);
    for (int i = 0; i < sequence.length; i++) {
      String authType;
      if (null == sequence[i]) {
        throw new NullPointerException("authTypes[" + i + "] is null.");
      }

      if ((sequence[i] instanceof SingleEntry)) {
        authType = ((SingleEntry)sequence[i]).getAuthType();
        if (types.contains(authType)) {
          throw new IllegalArgumentException(
            "Authentication method " + authType + " appears multiple times.");
        }

        types.add(authType);
      } else {
        GroupEntry group = (GroupEntry)sequence[i];
        for (int j = 0; j < group.size(); j++) {
          // Null members inside a group are skipped for the type list, but the group itself is
          // stored as given.
          if (null != group.getEntry(j)) {
            if (types.contains(group.getEntry(j).getAuthType()))
            {
              throw new IllegalArgumentException(
                "Authentication method " + group.getEntry(j).getAuthType() + " appears multiple times.");
            }

            types.add(group.getEntry(j).getAuthType());
          }
        }
      }
      entries.add(sequence[i]);
    }

    // Both lists are replaced only after every entry has passed the checks.
    this.authTypes.clear();
    this.authTypes.addAll(types);
    this.authSequence.clear();
    this.authSequence.addAll(entries);
  }

  public final void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * A name like "A:x" also records type A for the domain. An existing record is found ignoring
   * case, so "Corp" and "corp" share one record; a new record is stored under the spelling passed
   * in.
   */
  public final void setDirectoryProperty(String domain, String name, Object value)
  {
    if ((null == domain) || (null == name) || (null == value)) {
      throw new NullPointerException("Some of properties are null.");
    }
    if (!SUPPORTED_TYPES.contains(value.getClass())) {
      throw new IllegalArgumentException(
        value.getClass() + " is not supported.");
    }

    String authType = extractAuthType(name);
    Object[] record = findDomainRecord(domain);
    if (null != record) {
      putValue((Map)record[1], name, value);

      // Appended on every put, even when the type is already listed.
      if (null != authType)
        ((List)record[0]).add(authType);
    }
    else
    {
      Map properties = new HashMap();
      putValue(properties, name, value);

      ArrayList types = new ArrayList();

      if (null != authType) {
        types.add(authType);
      }
      this.directoryProperties.put(domain, new Object[] { types, 
        properties });
    }
  }

  public final void setDisplayName(String displayName)
  {
    if (null == displayName) {
      throw new NullPointerException("displayName is null.");
    }

    this.displayName = displayName;
  }

  /**
   * Stores the value as given, with no copy of a String[] value.
   */
  public final void setProperty(String name, Object value)
  {
    if ((null == name) || (null == value)) {
      throw new NullPointerException(
        "One of or both of name and props are null.");
    }
    if (!SUPPORTED_TYPES.contains(value.getClass())) {
      throw new IllegalArgumentException(
        value.getClass() + " is not supported.");
    }

    this.authenticationProperties.put(name, value);
  }

  /**
   * Uses the key "authType:name"; no other key form is touched.
   */
  public final void deleteEncryptedAuthenticationProperty(String authType, String name)
  {
    if ((authType != null) && (name != null)) {
      this.encryptedProperties.remove(authType + ":" + name);
    } else {
      throw new NullPointerException("some parameters are null.");
    }
  }

  /**
   * The key is "authType:domain:name", and here the domain is matched exactly, not ignoring case.
   */
  public final void deleteEncryptedDirectoryProperty(String authType, String domain, String name)
  {
    if ((authType != null) && (domain != null) && (name != null))
      this.encryptedProperties.remove(authType + ":" + domain + ":" + name);
    else
      throw new NullPointerException("some parameters are null.");
  }

  /**
   * Returns null when no such key is stored; the array returned is the stored one itself.
   */
  public final byte[] getEncryptedAuthenticationProperty(String authType, String name)
  {
    if ((authType != null) && (name != null)) {
      return (byte[])this.encryptedProperties.get(authType + ":" + name);
    }

    throw new NullPointerException("some parameters are null.");
  }

  public final byte[] getEncryptedDirectoryProperty(String authType, String domain, String name)
  {
    if ((authType != null) && (domain != null) && (name != null))
    {
      return (byte[])this.encryptedProperties.get(authType + ":" + domain + ":" + name);
    }
    throw new NullPointerException("some parameters are null.");
  }

  public final void setEncryptedAuthenticationProperty(String authType, String name, byte[] value)
  {
    if ((authType != null) && (name != null) && (value != null))
    {
      this.encryptedProperties.put(authType + ":" + name, value);
    }
    else
      throw new NullPointerException("some parameters are null.");
  }

  public final void setEncryptedDirectoryProperty(String authType, String domain, String name, byte[] value)
  {
    if ((authType != null) && (domain != null) && (name != null) && (value != null))
    {
      this.encryptedProperties.put(authType + ":" + domain + ":" + name, value);
    }
    else
      throw new NullPointerException("some parameters are null.");
  }

  /**
   * Merges the source's authentication properties, directory records, attributes and encrypted
   * properties into this profile, overwriting equal keys. Auth types, sequence, display name and
   * comment stay as they are, and a null source is ignored.
   */
  final void copyFrom(ProfileImpl source)
  {
    if (source != null) {
      this.authenticationProperties.putAll(source.authenticationProperties);

      Iterator iterator = source.directoryProperties.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();
        Object[] record = (Object[])entry.getValue();
        // A directory record from the source replaces any record with the same key string, and
        // each copied record gets its own list and map.
        this.directoryProperties.put(entry.getKey(), new Object[] { 
          new ArrayList((List)record[0]), new HashMap((Map)record[1]) });
      }
      this.attributes.putAll(source.attributes);

      this.encryptedProperties.putAll(source.encryptedProperties);
    }
  }

  /**
   * Exposes the encrypted entries with their full composite keys.
   */
  final Map.Entry[] getEncryptedProperties()
  {
    return toEntryArray(this.encryptedProperties);
  }

  /**
   * The key is stored verbatim; no "type:" or domain parts are added.
   */
  final void setEncryptedProperty(String key, byte[] value)
  {
    if ((key != null) && (value != null))
      this.encryptedProperties.put(key, value);
    else
      throw new NullPointerException("some parameters are null.");
  }

  /**
   * Only auth types, authentication properties, directory properties and attributes count; the
   * display name, comment, sequence and encrypted properties do not.
   */
  final boolean hasContent()
  {
    if ((this.authTypes.isEmpty()) && (this.authenticationProperties.isEmpty()) && (this.directoryProperties.isEmpty()) && (this.attributes.isEmpty()))
    {
      return false;
    }
    return true;
  }

  /**
   * Cloning a String[] keeps callers from changing the stored array through the returned value.
   */
  private static Object getValue(Map map, String name) {
    Object value = map.get(name);
    if ((value instanceof String[])) {
      value = ((String[])value).clone();
    }
    return value;
  }

  private static Map.Entry[] toEntryArray(Map map) {
    Set entries = Collections.unmodifiableSet(map.entrySet());
    return (Map.Entry[])entries.toArray(new Map.Entry[entries.size()]);
  }

  /**
   * Returns the text before the first colon, so "A:x:y" gives "A", and returns null when there is
   * no colon.
   */
  private static String extractAuthType(String name) {
    int i = name.indexOf(':');
    if (0 <= i) {
      return name.substring(0, i);
    }
    return null;
  }
  private static void putValue(Map map, String name, Object value) {
    if ((value instanceof String[])) {
      value = ((String[])value).clone();
    }
    map.put(name, value);
  }

  // Domain names are matched case-insensitively.
  private Object[] findDomainRecord(String domain) {
    // Scans every stored domain and returns the stored record array itself, so changes made
    // through it change the profile.
    for (Iterator iterator = this.directoryProperties.keySet().iterator(); iterator.hasNext(); ) { String key;
      if ((key = (String)iterator.next()).equalsIgnoreCase(domain))
        return (Object[])this.directoryProperties.get(key);
    }
    return null;
  }

  private Map getDomainProperties(String domain)
  {
    Object[] record = findDomainRecord(domain);

    if (null != record) {
      return (Map)record[1];
    }
    return null;
  }

  static
  {
    // Filled once in the static initializer and then wrapped read-only.
    HashSet supportedTypes = new HashSet();

    supportedTypes.add(Boolean.class);
    supportedTypes.add(Long.class);
    supportedTypes.add(String.class);
    supportedTypes.add(String[].class);

    SUPPORTED_TYPES = Collections.unmodifiableSet(supportedTypes);
  }

  /**
   * Looks ahead one element: current holds the next matching entry, or null when the source is
   * exhausted.
   */
  private static final class PrefixFilterIterator
    implements Iterator
  {
    private final String prefix;
    private Map.Entry current;
    private final Iterator source;

    private PrefixFilterIterator(Iterator source, String prefix)
    {
      this.source = source;
      this.prefix = prefix;

      // Advancing in the constructor makes hasNext correct before the first next call.
      advance();
    }

    public final boolean hasNext() {
      return this.current != null ? true : false;
    }

    public final Object next()
    {
      if (null == this.current) {
        throw new NoSuchElementException();
      }
      Map.Entry entry = this.current;

      // Moves to the following match before returning, so hasNext reflects what remains.
      advance();

      return entry;
    }

    public final void remove()
    {
      throw new UnsupportedOperationException();
    }

    private void advance() {
      this.current = null;

      while (this.source.hasNext()) {
        Map.Entry entry = (Map.Entry)this.source.next();

        // A plain prefix test with no colon added, so prefix "A" matches both "A:x" and "AB:y".
        if (((String)entry.getKey()).startsWith(this.prefix)) {
          this.current = entry;
          break;
        }
      }
    }
  }
}
