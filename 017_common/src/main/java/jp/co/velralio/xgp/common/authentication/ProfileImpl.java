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

/**
 * Mutable profile holding auth types, an ordered auth sequence, attributes and authentication,
 * directory and encrypted properties. Not synchronized; commit() hands the whole object to the
 * manager.
 */
final class ProfileImpl
  implements Profile
{
  /**
   * Only Boolean, Long, String and String[] values are accepted by the property setters;
   * subclasses of these never match because the lookup is by exact class.
   */
  private static final Set SUPPORTED_TYPES;
  private final Map attributes;
  private final List authSequence;
  private final List authTypes;
  private String comment;
  // domain name -> Object[] { List of auth types, Map of properties }
  private final Map directoryProperties;
  private String displayName;
  private final String id;
  private final ProfileManager manager;
  private final Map authenticationProperties;
  private final Map encryptedProperties;
  private static Class booleanType;
  private static Class longType;
  private static Class stringType;
  private static Class stringArrayType;

  ProfileImpl(String paramString, ProfileManager paramProfileManager)
  {
    this.attributes = new HashMap();
    this.authSequence = new ArrayList();
    this.authTypes = new ArrayList();

    this.directoryProperties = new HashMap();

    this.displayName = "";

    this.authenticationProperties = new HashMap();
    this.encryptedProperties = new HashMap();

    if ((null == paramString) || (null == paramProfileManager)) {
      throw new NullPointerException("One of or both of id and manager is null.");
    }
    this.id = paramString;
    this.manager = paramProfileManager;
  }

  /**
   * Copy that keeps the same id; the manager is taken from the original.
   */
  ProfileImpl(ProfileImpl paramProfileImpl) {
    this(paramProfileImpl.id, paramProfileImpl);
  }

  /**
   * Copy under a new id. Directory records get fresh lists and maps so later edits do not leak
   * between copies, but String[] values inside them and encrypted byte arrays are shared.
   */
  ProfileImpl(String paramString, ProfileImpl paramProfileImpl) {
    this.attributes = new HashMap();
    this.authSequence = new ArrayList();
    this.authTypes = new ArrayList();

    this.directoryProperties = new HashMap();

    this.displayName = "";

    this.authenticationProperties = new HashMap();
    this.encryptedProperties = new HashMap();

    if ((null == paramString) || (null == paramProfileImpl)) {
      throw new NullPointerException(
        "One of or both of id and original is null.");
    }
    this.id = paramString;
    this.manager = paramProfileImpl.manager;
    this.displayName = paramProfileImpl.displayName;
    this.comment = paramProfileImpl.comment;
    this.authenticationProperties.putAll(paramProfileImpl.authenticationProperties);

    Iterator localIterator = paramProfileImpl.directoryProperties.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      Object[] arrayOfObject = (Object[])localEntry.getValue();
      this.directoryProperties.put(localEntry.getKey(), 
        new Object[] { new ArrayList(
        (List)arrayOfObject[0]), new HashMap((Map)arrayOfObject[1]) });
    }

    this.attributes.putAll(paramProfileImpl.attributes);
    this.authSequence.addAll(paramProfileImpl.authSequence);
    this.authTypes.addAll(paramProfileImpl.authTypes);

    this.encryptedProperties.putAll(paramProfileImpl.encryptedProperties);
  }

  /**
   * Appends the type as a required single entry at the end of both the sequence and the type list.
   * Removing first keeps each type listed once, e.g. adding "A" to [A, B] gives [B, A].
   */
  public final void addAuthType(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("authType is null.");
    }

    removeAuthType(paramString);

    this.authSequence.add(new SingleEntry(paramString, true));
    this.authTypes.add(paramString);
  }

  /**
   * Only reorders authTypes; authSequence is left alone. Index may equal size, meaning append.
   */
  public final void addAuthType(String paramString, int paramInt)
  {
    if (null == paramString) {
      throw new NullPointerException("authType is null.");
    }

    if ((0 > paramInt) || (this.authTypes.size() < paramInt)) {
      throw new IndexOutOfBoundsException("index(" + paramInt + 
        ") is out of range[0, " + this.authTypes.size() + "]");
    }

    // Removal happens after the range check, so an index valid for the old size may exceed the
    // shrunken list; the size test below then appends instead of throwing.
    this.authTypes.remove(paramString);

    if (this.authTypes.size() < paramInt)
      this.authTypes.add(paramString);
    else
      this.authTypes.add(paramInt, paramString);
  }

  /**
   * IOException from storing is rethrown unchecked as IllegalStateException, keeping only its
   * message.
   */
  public final void commit()
    throws AuthenticationException
  {
    try {
      this.manager.putProfile(this);
    } catch (IOException localIOException) {
      throw new IllegalStateException(localIOException.getMessage());
    }
  }

  public final void deleteAllAttributes()
  {
    this.attributes.clear();
  }

  public final void deleteAttribute(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("name is null.");
    }

    this.attributes.remove(paramString);
  }

  public final void deleteAuthenticationProperty(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("name is null.");
    }

    this.authenticationProperties.remove(paramString);
  }

  /**
   * Removes one directory property. The domain record is dropped entirely once its map is empty;
   * otherwise the name's prefix before ':' is dropped from the record's type list when no other
   * name in that domain still carries it.
   */
  public final void deleteDirectoryProperty(String paramString1, String paramString2)
  {
    if ((null == paramString1) || (null == paramString2)) {
      throw new NullPointerException(
        "One of or both of domain and name are null.");
    }

    Map localMap = getDomainProperties(paramString1);
    if (null == localMap) {
      return;
    }

    localMap.remove(paramString2);

    if (localMap.isEmpty()) {
      this.directoryProperties.remove(paramString1);
      return;
    }

    // Names without ':' have no prefix and never affect the type list.
    String str = extractDomain(paramString2);
    if ((null != str) && 
      (!getDirectoryPropertyIterator(str, paramString1).hasNext()))
    {
      ((List)findDomainRecord(paramString1)[0]).removeAll(Collections.singleton(str));
    }
  }

  /**
   * Same map as deleteAuthenticationProperty.
   */
  public final void deleteProperty(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("name is null.");
    }

    this.authenticationProperties.remove(paramString);
  }

  public final String getAttribute(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("name is null.");
    }
    return (String)this.attributes.get(paramString);
  }

  /**
   * Returned map is a copy; edits to it do not reach the profile.
   */
  public final Map getAttributes()
  {
    return new HashMap(this.attributes);
  }

  public final Map.Entry[] getAuthenticationProperties()
  {
    return toEntryArray(this.authenticationProperties);
  }

  public final Object getAuthenticationProperty(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("name is null.");
    }

    // String[] values come back cloned so callers cannot alter the stored array.
    return getValue(this.authenticationProperties, paramString);
  }

  /**
   * Key is "authType:name", e.g. ("A", "user") reads "A:user".
   */
  public final Object getAuthenticationProperty(String paramString1, String paramString2)
  {
    if ((null == paramString1) || (null == paramString2)) {
      throw new NullPointerException("Some parameters are null.");
    }

    return getAuthenticationProperty(paramString1 + ":" + paramString2);
  }

  /**
   * Read-only view over the live map; changing properties while iterating may throw
   * ConcurrentModificationException.
   */
  public final Iterator getAuthenticationPropertyIterator()
  {
    return Collections.unmodifiableSet(this.authenticationProperties.entrySet()).iterator();
  }

  public final Iterator getAuthenticationPropertyIterator(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("authType is null.");
    }

    // Matches by plain startsWith, so prefix "A" also yields keys of "AB:...".
    return new PrefixFilterIterator(getAuthenticationPropertyIterator(), paramString);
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
   * Returns null, not an empty array, for an unknown domain; the domain lookup ignores case.
   */
  public final Map.Entry[] getDirectoryProperties(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("domain is null.");
    }
    Map localMap = getDomainProperties(paramString);
    if (null == localMap) {
      return null;
    }
    return toEntryArray(localMap);
  }

  public final Object getDirectoryProperty(String paramString1, String paramString2)
  {
    if ((null == paramString1) || (null == paramString2)) {
      throw new NullPointerException(
        "One of or both of domain and name are null.");
    }
    Map localMap = getDomainProperties(paramString1);
    if (null == localMap) {
      return null;
    }
    return getValue(localMap, paramString2);
  }

  /**
   * Argument order is (authType, domain, name); the stored name is "authType:name".
   */
  public final Object getDirectoryProperty(String paramString1, String paramString2, String paramString3)
  {
    if ((null == paramString1) || (null == paramString2) || (null == paramString3))
    {
      throw new NullPointerException("Some parameters are null.");
    }

    return getDirectoryProperty(paramString2, paramString1 + ":" + paramString3);
  }

  public final Iterator getDirectoryPropertyIterator(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("domain is null.");
    }

    Map localMap = getDomainProperties(paramString);
    if (null == localMap) {
      return null;
    }
    return Collections.unmodifiableSet(localMap.entrySet()).iterator();
  }

  /**
   * Iterates the live map without an unmodifiable wrapper, though the filter still rejects
   * remove(). Returns null for an unknown domain.
   */
  public final Iterator getDirectoryPropertyIterator(String paramString1, String paramString2)
  {
    if ((null == paramString2) || (null == paramString1)) {
      throw new NullPointerException(
        "One of or both of domain and name are null.");
    }

    Map localMap = getDomainProperties(paramString2);
    if (null == localMap) {
      return null;
    }
    return new PrefixFilterIterator(localMap.entrySet().iterator(), paramString1);
  }

  public final String getDisplayName()
  {
    return this.displayName;
  }

  public final String[] getDomainNames()
  {
    return (String[])this.directoryProperties.keySet().toArray(
      new String[this.directoryProperties.size()]);
  }

  /**
   * Returns null when the type is not in this profile, otherwise the domains whose type list
   * contains it, possibly none.
   */
  public final String[] getDomainNames(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("authType is null.");
    }
    if (!this.authTypes.contains(paramString)) {
      return null;
    }

    ArrayList localArrayList = new ArrayList();

    for (Iterator localIterator = this.directoryProperties.entrySet().iterator(); localIterator.hasNext(); ) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      List localList = (List)((Object[])localEntry.getValue())[0];
      if (localList.contains(paramString)) {
        localArrayList.add(localEntry.getKey());
      }
    }
    return (String[])localArrayList.toArray(new String[localArrayList.size()]);
  }

  public final String getId()
  {
    return this.id;
  }

  /**
   * Legacy aliases delegating to the authentication-property methods.
   */
  public final Object[] getProperties()
  {
    return getAuthenticationProperties();
  }

  public final Object getProperty(String paramString)
  {
    return getAuthenticationProperty(paramString);
  }

  public final Iterator getPropertyIterator()
  {
    return getAuthenticationPropertyIterator();
  }

  public final Iterator getPropertyIterator(String paramString)
  {
    return getAuthenticationPropertyIterator(paramString);
  }

  /**
   * Removes the type from the sequence and the type list; does nothing when the type is not listed
   * in authTypes. At most one sequence entry is changed, since setAuthTypes keeps each type
   * unique.
   */
  public final void removeAuthType(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("authType is null.");
    }

    if (!this.authTypes.contains(paramString)) {
      return;
    }

    ListIterator localListIterator = this.authSequence.listIterator();

    while (localListIterator.hasNext()) {
      Object localObject1 = localListIterator.next();

      if (!(localObject1 instanceof SingleEntry)) {
        GroupEntry localGroupEntry = (GroupEntry)localObject1;

        int i = -1;
        for (int k = 0; k < localGroupEntry.size(); k++) {
          if (paramString.equals(localGroupEntry.getEntry(k).getAuthType()))
          {
            i = k;
            break;
          }
        }

        // A group keeps its required flag with the member removed; a group left with no members is
        // removed outright, e.g. a one-member group is dropped.
        if (0 <= i) {
          if (1 < localGroupEntry.size()) {
            SingleEntry[] localArrayOfSingleEntry = new SingleEntry[localGroupEntry.size() - 1];

            for (int m = 0; m < i; m++) {
              localArrayOfSingleEntry[m] = localGroupEntry.getEntry(m);
            }

            for (int m = i + 1; m < localGroupEntry.size(); m++) {
              localArrayOfSingleEntry[(m - 1)] = localGroupEntry.getEntry(m);
            }

            localGroupEntry = new GroupEntry(localArrayOfSingleEntry, 
              localGroupEntry.isRequired());

            localListIterator.set(localGroupEntry);
          } else {
            localListIterator.remove();
          }

          break;
        }
        continue;
      }

      if (paramString.equals(((SingleEntry)localObject1).getAuthType())) {
        localListIterator.remove();
        break;
      }
    }

    this.authTypes.remove(paramString);
  }

  /**
   * Returns the first type, in authTypes order, whose principal class has at least one principal
   * in the subject. Types with no known principal class are skipped; throws when none match.
   */
  public final String retrievePrimaryAuthType(Subject paramSubject) {
    if (null == paramSubject) {
      throw new NullPointerException("subject is null.");
    }

    String[] arrayOfString = getAuthTypes();
    ConfigurationManager localConfigurationManager = 
      new ConfigurationManager();

    for (int i = 0; i < arrayOfString.length; i++) {
      Class localClass = 
        localConfigurationManager.getPrincipalClass(arrayOfString[i]);
      if (null != localClass)
      {
        Set localSet = paramSubject.getPrincipals(localClass);
        if (!localSet.isEmpty()) {
          return arrayOfString[i];
        }
      }
    }
    throw new IllegalArgumentException("No expecting principals.");
  }

  public final void setAttribute(String paramString1, String paramString2)
  {
    if ((null == paramString1) || (null == paramString2)) {
      throw new NullPointerException("Some parameters are null.");
    }

    this.attributes.put(paramString1, paramString2);
  }

  public final void setAuthenticationProperty(String paramString, Object paramObject)
  {
    if ((null == paramString) || (null == paramObject)) {
      throw new NullPointerException(
        "One of or both of name and props are null.");
    }
    // Lookup by exact class; see SUPPORTED_TYPES.
    if (!SUPPORTED_TYPES.contains(paramObject.getClass())) {
      throw new IllegalArgumentException(
        paramObject.getClass() + " is not supported.");
    }
    putValue(this.authenticationProperties, paramString, paramObject);
  }

  /**
   * Replaces sequence and type list together. All entries are validated first, so a thrown
   * exception leaves the profile unchanged. The type list follows flattened sequence order and any
   * duplicate type is rejected.
   */
  public final void setAuthTypes(Profile.AuthSequenceEntry[] paramArrayOfAuthSequenceEntry)
  {
    if (null == paramArrayOfAuthSequenceEntry) {
      throw new NullPointerException("authTypes is null.");
    }

    if (0 == paramArrayOfAuthSequenceEntry.length) {
      throw new IllegalArgumentException("authTypes is empty.");
    }

    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList(paramArrayOfAuthSequenceEntry.length);
    for (int i = 0; i < paramArrayOfAuthSequenceEntry.length; i++) {
      String str;
      if (null == paramArrayOfAuthSequenceEntry[i]) {
        throw new NullPointerException("authTypes[" + i + "] is null.");
      }

      if ((paramArrayOfAuthSequenceEntry[i] instanceof SingleEntry)) {
        str = ((SingleEntry)paramArrayOfAuthSequenceEntry[i]).getAuthType();
        if (localArrayList1.contains(str)) {
          throw new IllegalArgumentException(
            "Authentication method " + str + " appears multiple times.");
        }

        localArrayList1.add(str);
      } else {
        GroupEntry localGroupEntry = (GroupEntry)paramArrayOfAuthSequenceEntry[i];
        for (int j = 0; j < localGroupEntry.size(); j++) {
          // Null members inside a group are skipped, not rejected.
          if (null != localGroupEntry.getEntry(j)) {
            if (localArrayList1.contains(localGroupEntry.getEntry(j).getAuthType()))
            {
              throw new IllegalArgumentException(
                "Authentication method " + localGroupEntry.getEntry(j).getAuthType() + " appears multiple times.");
            }

            localArrayList1.add(localGroupEntry.getEntry(j).getAuthType());
          }
        }
      }
      localArrayList2.add(paramArrayOfAuthSequenceEntry[i]);
    }

    this.authTypes.clear();
    this.authTypes.addAll(localArrayList1);
    this.authSequence.clear();
    this.authSequence.addAll(localArrayList2);
  }

  public final void setComment(String paramString)
  {
    this.comment = paramString;
  }

  /**
   * Names of the form "authType:name" also record authType in the domain's type list, so
   * getDomainNames(authType) finds this domain. That list is appended to on every set, so it can
   * hold the same type more than once.
   */
  public final void setDirectoryProperty(String paramString1, String paramString2, Object paramObject)
  {
    if ((null == paramString1) || (null == paramString2) || (null == paramObject)) {
      throw new NullPointerException("Some of properties are null.");
    }
    if (!SUPPORTED_TYPES.contains(paramObject.getClass())) {
      throw new IllegalArgumentException(
        paramObject.getClass() + " is not supported.");
    }

    String str = extractDomain(paramString2);
    // Case-insensitive lookup, so "Dom" updates an existing "dom" record and keeps the stored key
    // spelling.
    Object[] arrayOfObject = findDomainRecord(paramString1);
    if (null != arrayOfObject) {
      putValue((Map)arrayOfObject[1], paramString2, paramObject);

      if (null != str)
        ((List)arrayOfObject[0]).add(str);
    }
    else
    {
      Object localObject = new HashMap();
      putValue((Map)localObject, paramString2, paramObject);

      ArrayList localArrayList = new ArrayList();

      if (null != str) {
        localArrayList.add(str);
      }
      this.directoryProperties.put(paramString1, new Object[] { localArrayList, 
        localObject });
    }
  }

  public final void setDisplayName(String paramString)
  {
    if (null == paramString) {
      throw new NullPointerException("displayName is null.");
    }

    this.displayName = paramString;
  }

  /**
   * Unlike setAuthenticationProperty, a String[] is stored without cloning.
   */
  public final void setProperty(String paramString, Object paramObject)
  {
    if ((null == paramString) || (null == paramObject)) {
      throw new NullPointerException(
        "One of or both of name and props are null.");
    }
    if (!SUPPORTED_TYPES.contains(paramObject.getClass())) {
      throw new IllegalArgumentException(
        paramObject.getClass() + " is not supported.");
    }

    this.authenticationProperties.put(paramString, paramObject);
  }

  /**
   * Keys are "authType:name" for authentication entries and "authType:domain:name" for directory
   * entries; both share one map.
   */
  public final void deleteEncryptedAuthenticationProperty(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (paramString2 != null)) {
      this.encryptedProperties.remove(paramString1 + ":" + paramString2);
    } else {
      throw new NullPointerException("some parameters are null.");
    }
  }

  public final void deleteEncryptedDirectoryProperty(String paramString1, String paramString2, String paramString3)
  {
    if ((paramString1 != null) && (paramString2 != null) && (paramString3 != null))
      this.encryptedProperties.remove(paramString1 + ":" + paramString2 + ":" + paramString3);
    else
      throw new NullPointerException("some parameters are null.");
  }

  public final byte[] getEncryptedAuthenticationProperty(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (paramString2 != null)) {
      return (byte[])this.encryptedProperties.get(paramString1 + ":" + paramString2);
    }

    throw new NullPointerException("some parameters are null.");
  }

  public final byte[] getEncryptedDirectoryProperty(String paramString1, String paramString2, String paramString3)
  {
    if ((paramString1 != null) && (paramString2 != null) && (paramString3 != null))
    {
      return (byte[])this.encryptedProperties.get(paramString1 + ":" + paramString2 + ":" + paramString3);
    }
    throw new NullPointerException("some parameters are null.");
  }

  public final void setEncryptedAuthenticationProperty(String paramString1, String paramString2, byte[] paramArrayOfByte)
  {
    if ((paramString1 != null) && (paramString2 != null) && (paramArrayOfByte != null))
    {
      // The byte array is stored as given, not copied; the same holds for all encrypted getters
      // and setters.
      this.encryptedProperties.put(paramString1 + ":" + paramString2, paramArrayOfByte);
    }
    else
      throw new NullPointerException("some parameters are null.");
  }

  public final void setEncryptedDirectoryProperty(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte)
  {
    if ((paramString1 != null) && (paramString2 != null) && (paramString3 != null) && (paramArrayOfByte != null))
    {
      this.encryptedProperties.put(paramString1 + ":" + paramString2 + ":" + paramString3, paramArrayOfByte);
    }
    else
      throw new NullPointerException("some parameters are null.");
  }

  /**
   * Merges content from another profile over this one; id, display name, comment and auth types
   * stay as they are. A null source does nothing.
   */
  final void copyFrom(ProfileImpl paramProfileImpl)
  {
    if (paramProfileImpl != null) {
      this.authenticationProperties.putAll(paramProfileImpl.authenticationProperties);

      Iterator localIterator = paramProfileImpl.directoryProperties.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        Object[] arrayOfObject = (Object[])localEntry.getValue();
        this.directoryProperties.put(localEntry.getKey(), new Object[] { 
          new ArrayList((List)arrayOfObject[0]), new HashMap((Map)arrayOfObject[1]) });
      }
      this.attributes.putAll(paramProfileImpl.attributes);

      this.encryptedProperties.putAll(paramProfileImpl.encryptedProperties);
    }
  }

  final Map.Entry[] getEncryptedProperties()
  {
    return toEntryArray(this.encryptedProperties);
  }

  final void setEncryptedProperty(String paramString, byte[] paramArrayOfByte)
  {
    if ((paramString != null) && (paramArrayOfByte != null))
      this.encryptedProperties.put(paramString, paramArrayOfByte);
    else
      throw new NullPointerException("some parameters are null.");
  }

  /**
   * Encrypted properties, display name and comment are not counted.
   */
  final boolean hasContent()
  {
    if ((this.authTypes.isEmpty()) && (this.authenticationProperties.isEmpty()) && (this.directoryProperties.isEmpty()) && (this.attributes.isEmpty()))
    {
      return false;
    }
    return true;
  }

  private static Object getValue(Map paramMap, String paramString) {
    Object localObject = paramMap.get(paramString);
    if ((localObject instanceof String[])) {
      localObject = ((String[])(String[])localObject).clone();
    }
    return localObject;
  }

  private static Map.Entry[] toEntryArray(Map paramMap) {
    Set localSet = Collections.unmodifiableSet(paramMap.entrySet());
    return (Map.Entry[])localSet.toArray(new Map.Entry[localSet.size()]);
  }

  /**
   * Prefix before the first ':', or null when there is none; e.g. "A:user" gives "A".
   */
  private static String extractDomain(String paramString) {
    int i = paramString.indexOf(':');
    if (0 <= i) {
      return paramString.substring(0, i);
    }
    return null;
  }
  private static void putValue(Map paramMap, String paramString, Object paramObject) {
    if ((paramObject instanceof String[])) {
      paramObject = ((String[])(String[])paramObject).clone();
    }
    paramMap.put(paramString, paramObject);
  }

  // Domain names are matched case-insensitively.
  private Object[] findDomainRecord(String paramString) {
    for (Iterator localIterator = this.directoryProperties.keySet().iterator(); localIterator.hasNext(); ) { String str;
      if ((str = (String)localIterator.next()).equalsIgnoreCase(paramString))
        return (Object[])this.directoryProperties.get(str);
    }
    return null;
  }

  private Map getDomainProperties(String paramString)
  {
    Object[] arrayOfObject = findDomainRecord(paramString);

    if (null != arrayOfObject) {
      return (Map)arrayOfObject[1];
    }
    return null;
  }

  static Class loadClass(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  static
  {
    HashSet localHashSet = new HashSet();

    localHashSet.add(booleanType == null ? (booleanType = loadClass("java.lang.Boolean")) : booleanType);
    localHashSet.add(longType == null ? (longType = loadClass("java.lang.Long")) : longType);
    localHashSet.add(stringType == null ? (stringType = loadClass("java.lang.String")) : stringType);
    localHashSet.add(stringArrayType == null ? (stringArrayType = loadClass("[Ljava.lang.String;")) : stringArrayType);

    SUPPORTED_TYPES = Collections.unmodifiableSet(localHashSet);
  }

  /**
   * Yields only entries whose key starts with the prefix. It looks one entry ahead, so the source
   * has already moved past the returned entry when next() returns. Removal is unsupported.
   */
  private static final class PrefixFilterIterator
    implements Iterator
  {
    private final String prefix;
    private Map.Entry current;
    private final Iterator source;

    private PrefixFilterIterator(Iterator paramIterator, String paramString)
    {
      this.source = paramIterator;
      this.prefix = paramString;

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
      Map.Entry localEntry = this.current;

      advance();

      return localEntry;
    }

    public final void remove()
    {
      throw new UnsupportedOperationException();
    }

    private void advance() {
      this.current = null;

      while (this.source.hasNext()) {
        Map.Entry localEntry = (Map.Entry)this.source.next();

        if (((String)localEntry.getKey()).startsWith(this.prefix)) {
          this.current = localEntry;
          break;
        }
      }
    }
  }
}
