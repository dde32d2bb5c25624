/*
 * Keeps the single in-memory registry of authentication profiles, loads them through a
 * configurable ProfileSerializer, and persists the ID list and their encrypted properties in the
 * global configuration. The profiles map holds every known ID, with null standing for a profile
 * that was unloaded or never loaded. recentIds orders the loaded ones so trimLoadedProfiles can
 * drop the oldest beyond Authentication.profiles.loadSize, and loadProfile2 reads an unloaded one
 * back on demand. Encrypted properties are kept separately in encryptedValues under "id:key" names
 * and are re-attached on each load. Readers get copies, and putProfile and deleteProfile persist
 * changes through saveProfiles while holding the profiles lock.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.io.ProfileSerializer;
import jp.co.velralio.xgp.common.authentication.io.ProfileSerializerGC;
import jp.co.velralio.xgp.common.authentication.io.ProfileSerializerOwn;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.apache.commons.codec.binary.Base64;
import org.safehaus.uuid.UUIDGenerator;

/**
 * Manages the {@link Profile} instances and their persistence.
 */
public class ProfileManager {

    /**
     * Private so that the only instance is INSTANCE, which createInstance builds and fills from
     * the configuration.
     */
    private ProfileManager() {
        // none
    }

    /**
     * Creates a new {@link Profile} with a generated ID.
     * 
     * @return the new {@link Profile}
     */
    public Profile createProfile() {
        // The ID has the form "prof_" followed by a random-based UUID, so repeated calls give
        // distinct IDs.
        return createProfile(generateProfileId());
    }

    /**
     * Creates a new {@link Profile} with the given ID.
     * 
     * @param id ID
     * @return the new {@link Profile}
     * @exception NullPointerException ID is {@code null}
     */
    public Profile createProfile(String id) {
        if (id == null) {
            throw new NullPointerException("id is null");
        }
        // Nothing here adds the profile to the managed map, so getProfile returns null for this ID
        // until putProfile stores it or the ID appears in the configured list.
        ProfileImpl profile = new ProfileImpl(id, this);
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("New profile:" + profile.getId());
        }
        return profile;
    }

    /**
     * Deletes the {@link Profile} with the given ID.
     * 
     * @param id ID
     * @exception NullPointerException ID is {@code null}
     * @exception LoginException no {@link Profile} has the ID
     */
    public void deleteProfile(String id) throws LoginException {
        if (null == id) {
            throw new NullPointerException("id is null.");
        }
        // All reads and writes of profiles, recentIds and the stored configuration happen while
        // holding this lock, which keeps the map, the recent list and the persisted list
        // consistent with each other.
        synchronized (profiles) {
            if (!profiles.containsKey(id)) {
                logNotFound(id);
                throw new LoginException("id " + id + " is not found.");
            }
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Deleting profile:" + id + " from "
                        + profiles.keySet());
            }
            // The profile is loaded before removal because an unloaded entry maps to null, and its
            // authentication types are still needed for the cleanup below.
            ProfileImpl target = loadProfile2(id);
            profiles.remove(id);
            recentIds.remove(id);
            String[] types = target.getAuthTypes();
            ConfigurationManager managerInstance = new ConfigurationManager();
            // Each authenticator registered for one of the profile's types gets to release its own
            // data; an IOException from one is logged and does not stop the others or the
            // deletion.
            for (int i = 0; i < types.length; i++) {
                try {
                    ConfigurationManager.getAuthenticator(types[i]).cleanUpProfile(target);
                } catch (IOException e) {
                    AuthenticationLog.warn("Failed to clean up the profile:"
                            + types[i], e);
                }
            }
            // Temporary profiles were never written to the configuration, so only persistent ones
            // need the list rewritten and the serializer's copy deleted.
            if (isTemporary(target)) {
                AuthenticationLog
                        .debug("Temporary profile. Skip updating GC.");
            } else {
                // saveProfiles runs after the ID has left the map, so the rewritten list and
                // encrypted data no longer contain it.
                saveProfiles(null);
                getSerializer().delete(id);
            }
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Deleted profile:" + id + " from "
                        + profiles.keySet());
            }
        }
    }

    /**
     * Copies the {@link Profile} with the given ID under a newly generated ID.
     * 
     * @param id ID
     * @return the copy
     * @exception NullPointerException ID is {@code null}
     * @exception LoginException no {@link Profile} has the ID
     */
    public Profile duplicateProfile(String id) throws LoginException {
        if (null == id) {
            throw new NullPointerException("id is null.");
        }
        synchronized (profiles) {
            if (!profiles.containsKey(id)) {
                logNotFound(id);
                throw new LoginException("id " + id + " is not found.");
            }
            AuthenticationLog.debugParam("Duplicating profile:", id);
            ProfileImpl source = loadProfile2(id);
            // The copy gets a fresh ID and is not added to the map, so it is neither visible nor
            // persisted until it is passed to putProfile.
            ProfileImpl dest = new ProfileImpl(generateProfileId(), source);
            AuthenticationLog.debugParam("Duplicated profile:", dest.getId());
            return dest;
        }
    }

    /**
     * Not supported.
     * 
     * @param out
     * @throws IOException
     * @exception NullPointerException out is {@code null}
     * @exception UnsupportedOperationException always
     */
    public void exportProfiles(DataOutputStream out) throws IOException {
        if (null == out) {
            throw new NullPointerException("out is null.");
        }
        // export method is not implemented.
        throw new UnsupportedOperationException("This method is not supported.");
    }

    /**
     * Returns a copy of the {@link Profile} with the given ID.
     * 
     * @param id ID
     * @return the {@link Profile}, or {@code null} if there is none
     * @exception NullPointerException ID is {@code null}
     */
    public Profile getProfile(String id) {
        if (null == id) {
            throw new NullPointerException("id is null.");
        }
        AuthenticationLog.debugParam("Getting profile:", id);
        synchronized (profiles) {
            // The profile may come from the cache or be read back from the serializer; in both
            // cases it is then marked recently used and cached.
            ProfileImpl profile = loadProfile2(id);
            if (profile != null) {
                // Adding before trimming puts this ID at the tail, so trimming removes older IDs
                // first. For example, with loadSize 2 and recentIds [a, b], getting c gives [a, b,
                // c], one is over the limit, and a is unloaded to null.
                if (!recentIds.contains(id)) {
                    recentIds.add(id);
                }
                trimLoadedProfiles();
                profiles.put(id, profile);
                // The caller receives a copy, so changes to it do not touch the cached instance
                // until they are handed back through putProfile.
                return new ProfileImpl(profile);
            }
            return null;
        }
    }

    /**
     * Returns copies of all profiles.
     * 
     * @return the profiles
     */
    public Profile[] getProfiles() {
        synchronized (profiles) {
            // The array is sized from the map, which also holds unloaded IDs; each of them is read
            // back through loadProfile2 but not re-cached.
            Profile[] results = new Profile[profiles.size()];
            Set keySet = profiles.keySet();
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Getting all profiles:" + keySet);
            }
            int i = 0;
            for (Iterator iter = keySet.iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                ProfileImpl profile = loadProfile2(key);
                results[i++] = new ProfileImpl(profile);
            }
            return results;
        }
    }

    /**
     * Returns copies of the profiles whose attribute matches.
     * Same as {@link #getProfiles(String, String, boolean)} without exclusion.
     * 
     * @param attributeName
     * @param attributeValue
     * @return the matching profiles
     */
    public Profile[] getProfiles(String attributeName, String attributeValue) {
        return getProfiles(attributeName, attributeValue, false);
    }

    /**
     * Returns copies of the profiles whose attribute matches, or does not
     * match if {@code exclusion} is set. A {@code null} value matches any
     * set attribute.
     * 
     * @param attributeName
     * @param attributeValue
     * @param exclusion
     * @return the selected profiles
     */
    public Profile[] getProfiles(String attributeName, String attributeValue,
            boolean exclusion) {
        if (null == attributeName) {
            throw new NullPointerException("attributeName is null.");
        }
        List results = new ArrayList();
        synchronized (profiles) {
            // The test combines the match result with exclusion by inequality. With value "x" and
            // exclusion false, only profiles whose attribute equals "x" are kept; with exclusion
            // true, all others are kept, including those without the attribute.
            for (Iterator iter = profiles.keySet().iterator(); iter.hasNext();) {
                if (null != attributeValue) {
                    ProfileImpl profile = loadProfile2((String) iter.next());
                    if (exclusion != attributeValue.equals(profile
                            .getAttribute(attributeName))) {
                        results.add(new ProfileImpl(profile));
                    }
                } else {
                    // A null value tests only for presence: without exclusion the attribute must
                    // be set, and with exclusion it must be absent.
                    ProfileImpl profile = loadProfile2((String) iter.next());
                    if (exclusion != (null != profile
                            .getAttribute(attributeName))) {
                        results.add(new ProfileImpl(profile));
                    }
                }
            }
        }
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog
                    .debug("Getting profiles of " + attributeName + "="
                            + attributeValue + ":" + results);
        }
        return (Profile[]) results.toArray(new Profile[results.size()]);
    }

    /**
     * Returns the directory where profiles are stored.
     * 
     * @return the storage root
     */
    public String getProfileStorageRoot() {
        // The base comes from the xgp.installPath system property and defaults to the working
        // directory, giving "./etc/" when it is unset.
        return System.getProperty("xgp.installPath", ".") + "/etc/";
    }

    /**
     * Returns the directory where temporary profiles are stored.
     * 
     * @return the temporary storage root
     */
    public String getTemporaryProfileStorageRoot() {
        // The base comes from the xgp.dataPath system property, so temporary profiles are kept
        // apart from the installed storage root.
        return System.getProperty("xgp.dataPath", ".") + "/tmp/authentication/";
    }

    /**
     * Not supported.
     * 
     * @param in
     * @throws IOException
     * @throws UnsupportedOperationException always
     */
    public void importProfiles(DataInputStream in) throws IOException {
        if (null == in) {
            throw new NullPointerException("in is null.");
        }
        // import method is not implemented.
        throw new UnsupportedOperationException("This method is not supported.");
    }

    /**
     * Reloads the profiles from the configuration.
     */
    public void reload() {
        try {
            // An IOException from a reload without a Crypto is only logged, so callers cannot tell
            // a failed reload from a successful one.
            reload(null);
        } catch (IOException e) {
            AuthenticationLog.debug(e);
        }
    }

    /**
     * Reloads the profiles from the configuration, restoring the previous
     * state if loading fails.
     * 
     * @throws IOException
     */
    public void reload(Crypto crypto) throws IOException {
        AuthenticationLog.debug("Reloading profiles.");
        synchronized (profiles) {
            // Snapshots are taken before clearing so that the previous map and recent order can be
            // put back if loading throws.
            HashMap bkuProfiles = new HashMap(profiles);
            profiles.clear();
            ArrayList bkuRecentIds = new ArrayList(recentIds);
            recentIds.clear();
            try {
                // Only unchecked exceptions and Errors restore the snapshot. An IOException
                // propagates with the maps left as loadProfiles left them, and encryptedValues is
                // never cleared, so values merged earlier remain.
                loadProfiles(crypto);
            } catch (RuntimeException e) {
                profiles.clear();
                profiles.putAll(bkuProfiles);
                recentIds.clear();
                recentIds.addAll(bkuRecentIds);
                AuthenticationLog.debug(e.getMessage(), e);
                throw e;
            } catch (Error err) {
                profiles.clear();
                profiles.putAll(bkuProfiles);
                recentIds.clear();
                recentIds.addAll(bkuRecentIds);
                AuthenticationLog.debug(err.getMessage(), err);
                throw err;
            }
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Reloaded profiles:"
                        + profiles.keySet());
            }
        }
    }

    /**
     * Writes the encrypted profile data for distribution.
     */
    public static void prepareDistribution() {
        try {
            prepareDistribution(null);
        } catch (IOException e) {
            AuthenticationLog.debug(e);
        }
    }

    /**
     * Writes the encrypted profile data for distribution.
     * 
     * @exception IOException
     */
    public static void prepareDistribution(Crypto crypto) throws IOException {
        AuthenticationLog.debug("The distribution is prepared.");
        GlobalConfiguration config = ConfigurationHolder.getConfig();
        // The root key gets a trailing dot, so the per-profile entries below take the form
        // "<root>.<id>.encrypted", which is the key loadEncryptedData looks for on the next load.
        String root = ConfigurationHolder.getHolder().getProfileRootKey() + ".";
        synchronized (INSTANCE.profiles) {
            // The combined data is keyed with a SeedKey, unlike the null key that saveProfiles
            // uses, and loadEncryptedData decrypts "encrypted2" with the Crypto passed to it.
            EncryptedData data = new EncryptedData(new SeedKey());
            for (Iterator iter = INSTANCE.profiles.keySet().iterator(); iter
                    .hasNext();) {
                String id = (String) iter.next();
                ProfileImpl profile = INSTANCE.loadProfile2(id);
                // Each profile is written twice: once into the combined set with "id:" prefixed
                // names, and once on its own with plain names. loadEncryptedData adds the prefix
                // back to the per-profile entries.
                encryptProfile(data, profile, crypto, true);
                EncryptedData profileData = new EncryptedData(new SeedKey());
                int n = encryptProfile(profileData, profile, crypto, false);
                // Per-profile entries are written only when the profile has at least one encrypted
                // property, so no empty entries are created.
                if (n > 0) {
                    saveEncryptedData(config, root + profile.getId()
                            + ".encrypted", profileData);
                }
            }
            // Clearing first means the stored value afterwards reflects only this run's profiles.
            if (config.containsKey(root + "encrypted2")) {
                config.clearProperty(root + "encrypted2");
            }
            saveEncryptedData(config, root + "encrypted2", data);
        }
    }

    /**
     * Removes the data written by {@link #prepareDistribution(Crypto)}.
     */
    public static void cleanUpDistribution() {
        AuthenticationLog.debug("The distribution is settled.");
        GlobalConfiguration config = ConfigurationHolder.getConfig();
        String root = ConfigurationHolder.getHolder().getProfileRootKey() + ".";
        // The same key forms that prepareDistribution wrote are removed, one per known ID, whether
        // or not that profile had any encrypted properties.
        synchronized (INSTANCE.profiles) {
            for (Iterator iter = INSTANCE.profiles.keySet().iterator(); iter
                    .hasNext();) {
                String id = (String) iter.next();
                config.clearProperty(root + id + ".encrypted");
            }
        }
        if (config.containsKey(root + "encrypted2")) {
            config.clearProperty(root + "encrypted2");
        }
    }

    /**
     * The given instance itself is cached, and a snapshot copy is the one persisted. Temporary
     * profiles are not added to recentIds, so trimming never unloads them, but they are also never
     * written to storage.
     */
    final void putProfile(ProfileImpl profile) throws IOException {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        ProfileImpl copy = new ProfileImpl(profile);
        synchronized (profiles) {
            if (!isTemporary(profile)
                    && !recentIds.contains(profile.getId())) {
                recentIds.add(profile.getId());
            }
            trimLoadedProfiles();
            profiles.put(profile.getId(), profile);
            if (isTemporary(copy)) {
                AuthenticationLog
                        .debug("Temporary profile. Skip updating GC.");
            } else {
                saveProfiles(null);
                // With ProfileSerializerGC, saveProfiles has already written the profile; any
                // other serializer saves the copy here as well.
                if (getSerializer().getClass() != ProfileSerializerGC.class) {
                    getSerializer().save(copy);
                }
            }
        }
    }

    /**
     * Copies the contents of the second profile into the first (ProfileUtil imports each child
     * profile into the log-in copy). Does nothing if either is {@code null}.
     * 
     * @param target the profile that receives the contents
     * @param source the profile whose contents are copied
     */
    public void importProfile(Profile target, Profile source) {
        if (target == null || source == null) {
            return;
        }
        ((ProfileImpl) target).copyFrom((ProfileImpl) source);
    }

    private static String generateProfileId() {
        return "prof_"
                + UUIDGenerator.getInstance().generateRandomBasedUUID()
                        .toString();
    }

    private static boolean isTemporary(Profile profile) {

        // Profiles are persistent unless this internal purpose attribute equals "temporary"; a
        // missing attribute counts as persistent.
        return "temporary".equals(profile
                .getAttribute("xgp.authentication.attribute.internal.purpose"));
    }

    /**
     * IDs of loaded profiles, oldest first. Index 0 is the first one trimLoadedProfiles unloads.
     */
    private final ArrayList recentIds = new ArrayList();

    private static ProfileManager createInstance() {
        AuthenticationLog.debug("ProfileManager#newInstance()");
        ProfileManager instance = new ProfileManager();
        try {
            // Loading is done with no Crypto. An IOException is only logged, so INSTANCE still
            // exists with whatever profiles loaded before the failure.
            instance.loadProfiles(null);
        } catch (IOException e) {
            AuthenticationLog.debug(e);
        }
        return instance;
    }

    private ProfileImpl loadProfile2(String id) {
        // A null result covers both an unknown ID and an unloaded one, so the configured ID list
        // decides which case applies.
        ProfileImpl profile = (ProfileImpl) profiles.get(id);
        if (profile != null) {
            return profile;
        }
        AuthenticationLog.debug("load profile from background: " + id);
        String[] ids = getProfileIds(ConfigurationHolder.getConfig(),
                ConfigurationHolder.getHolder().getProfileRootKey());
        // An ID missing from the stored list counts as deleted even if it is still a key in the
        // map.
        if (!Arrays.asList(ids).contains(id)) {
            // profile is deleted.
            return null;
        }
        profile = (ProfileImpl) getSerializer().load(id);
        for (Iterator iter = encryptedValues.keySet().iterator(); iter
                .hasNext();) {
            String key = (String) iter.next();
            // Stored names have the form "id:property", and cutting id.length()+1 characters drops
            // the ID and the colon. For example, "prof_1:password" is attached as "password".
            if (key.startsWith(id)) {
                profile.setEncryptedProperty(
                        key.substring(id.length() + 1),
                        (byte[]) encryptedValues.get(key));
            }
        }
        // The loaded profile is returned without being put back into the map; callers such as
        // getProfile decide whether to cache it.
        return profile;
    }

    private void trimLoadedProfiles() {
        // unload the oldest profiles beyond the configured load size
        long size = ConfigurationHolder.getConfig().getLong(
                "Authentication.profiles.loadSize", recentIds.size() + 1);
        if (recentIds.size() > size) {
            int freeNum = (int) (recentIds.size() - size);
            for (int i = 0; i < freeNum; i++) {
                String freeId = (String) recentIds.remove(0);
                AuthenticationLog.debug("free profile: " + freeId);
                // The ID stays as a key with a null value, so it is still listed and can be read
                // back by loadProfile2.
                profiles.put(freeId, null);
            }
        }
    }

    private void loadProfiles(Crypto crypto) throws IOException {
        AuthenticationLog.debug("ProfileManager#loadProfile()");
        GlobalConfiguration config = ConfigurationHolder.getConfig();
        String root = ConfigurationHolder.getHolder().getProfileRootKey();
        // Encrypted values are gathered before any profile is loaded, so they can be attached to
        // each profile as it is read.
        Map encKeys = loadEncryptedData(config, root, crypto);
        AuthenticationLog.debug("enc keys: " + encKeys.keySet());
        encryptedValues.putAll(encKeys);
        String[] ids = getProfileIds(config, root);
        HashMap newProfiles = new HashMap();
        for (int i = 0; i < ids.length; i++) {
            // The comparison is strict, so loadSize + 1 profiles are loaded. With loadSize 2,
            // indices 0 to 2 are loaded and index 3 onward is kept as an unloaded null entry.
            if (i > config.getLong("Authentication.profiles.loadSize",
                    ids.length + 1)) {
                profiles.put(ids[i], null);
                continue;
            }
            // The ID is marked recent before the serializer is asked, so it stays in recentIds
            // even when no setting is found and nothing is stored for it.
            recentIds.add(ids[i]);
            String profRoot = root + "." + ids[i];
            ProfileImpl profile = (ProfileImpl) getSerializer().load(ids[i]);
            if (profile == null) {
                AuthenticationLog.debug("setting of " + ids[i] + " is not found.");
                continue;
            }
            // Set encrypted prop
            for (Iterator iter = encKeys.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                if (key.startsWith(ids[i])) {
                    profile.setEncryptedProperty(
                            key.substring(ids[i].length() + 1),
                            (byte[]) encKeys.get(key));
                }
            }
            ProfileUtil.updateTimeout(config, profile);
            // A profile with no content and no configuration keys under "<root>.<id>" is dropped,
            // so its ID disappears from the map after loading.
            if (profile.hasContent() || 0 < config.getKeys(profRoot).length) {
                newProfiles.put(ids[i], profile);
                AuthenticationLog.debug("load profile: " + ids[i]);
            }
        }
        // New profiles are merged only at the end, so an exception part way through leaves just
        // the null entries for IDs past the load size.
        profiles.putAll(newProfiles);
    }

    private static String[] getProfileIds(GlobalConfiguration config,
            String root) {
        String[] result;
        // An explicit "<root>.list" entry wins. Otherwise the IDs are derived from the keys the
        // configuration returns for the pattern, each cut after the root plus one separator
        // character; for root "r", the key "r.p1" gives "p1".
        if (config.containsKey(root + ".list")) {
            result = config.getStringArray(root + ".list");
        } else {
            String[] keys = config.getKeys("." + root + ".*");
            result = new String[keys.length];
            for (int i = 0, n = keys.length, start = root.length() + 1; i < n; i++) {
                result[i] = keys[i].substring(start);
            }
        }
        return result;
    }

    private void logNotFound(String id) {
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug(id + " is not found in "
                    + profiles.keySet());
        }
    }

    private void saveProfiles(Crypto crypto) {
        AuthenticationLog.debug("Saving profiles.");
        GlobalConfiguration config = ConfigurationHolder.getConfig();
        String root = ConfigurationHolder.getHolder().getProfileRootKey() + ".";
        String[] ids = getProfileIds(config,
                ConfigurationHolder.getHolder().getProfileRootKey());
        if (ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                // An unloaded profile keeps its stored keys; it is read back from them below.
                if (!profiles.containsKey(ids[i]) || profiles.get(ids[i]) != null) {
                    ProfileSerializerGC.clearProperty(config, ids[i]);
                }
            }
        } else {
            // When no list exists, the whole root is cleared, but the shared encrypted entry is
            // kept so that stored encrypted values survive.
            String encStr = config.getString(root + "encrypted", null);
            config.clearProperty(root);
            if (encStr != null) {
                config.setString(root + "encrypted", encStr);
            }
        }
        // A null key is used here, matching loadEncryptedData, which decrypts the "encrypted"
        // entry with a null Crypto.
        EncryptedData data = new EncryptedData(null);
        ArrayList validIds = new ArrayList();
        for (Iterator iter = profiles.keySet().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            ProfileImpl profile = loadProfile2(id);
            if (profile == null) {
                AuthenticationLog.debug(id + " is removed from list - " + Arrays
                        .asList(ids));
                // keep the ID while the serializer still finds the profile
                if (serializer.search(id)) {
                    validIds.add(id);
                }
                continue;
            }
            // Temporary profiles are left out of the list and the encrypted data, so they do not
            // survive a reload.
            if (isTemporary(profile)) {
                AuthenticationLog.debugParam(id,
                        " is a temporary profile. Skip it.");
                continue;
            }
            validIds.add(id);
            // ProfileSerializerOwn profiles are saved by putProfile rather than here.
            if (!(getSerializer() instanceof ProfileSerializerOwn)) {
                getSerializer().save(profile);
                AuthenticationLog.debug("save profile on GC: " + id);
            }
            try {
                encryptProfile(data, profile, null, true);
            } catch (IOException e) {
                AuthenticationLog.debug(e);
            }
            Map.Entry[] entries = profile.getEncryptedProperties();
            for (int j = 0; j < entries.length; j++) {
                // Encrypted properties are mirrored into encryptedValues under "id:key" names, so
                // loadProfile2 can re-attach them after the profile is unloaded.
                String key = profile.getId() + ":" + (String) entries[j].getKey();
                byte[] value = (byte[]) entries[j].getValue();
                encryptedValues.put(key, value);
            }
        }
        try {
            saveEncryptedData(config, root + "encrypted", data);
        } catch (IOException e) {
            AuthenticationLog.debug(e);
        }
        // The list is written last and holds only the IDs kept above, so getProfileIds sees
        // exactly these on the next call.
        config.setStringArray(root + "list", (String[]) validIds
                .toArray(new String[validIds.size()]));
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Saved " + validIds + " of "
                    + profiles.keySet());
        }
    }

    /**
     * Built while the class is being initialized, so the first use of ProfileManager loads every
     * profile from the configuration.
     */
    public static final ProfileManager INSTANCE = createInstance();

    /**
     * Created on first use by getSerializer and reused afterwards.
     */
    private ProfileSerializer serializer;

    /**
     * Maps each known ID to its cached ProfileImpl, or to null for a profile that is known but not
     * loaded. It also serves as the lock for every change to the registry.
     */
    private final Map profiles = new HashMap();

    /**
     * Decrypted property bytes keyed "id:property", filled by loadProfiles and saveProfiles.
     * Entries are added or overwritten, never removed.
     */
    private final HashMap encryptedValues = new HashMap();

    // *******************************************************//
    // private static method
    // *******************************************************//
    /**
     * Adds the encrypted properties of a profile to the given data.
     * 
     * @param data EncryptedData
     * @param profile
     * @param crypto  crypto
     * @param supplyKeyPrefix whether keys are prefixed as "profileId:key"
     * @return the number of properties added
     * @throws IOException
     */
    private static int encryptProfile(EncryptedData data, ProfileImpl profile,
            Crypto crypto, boolean supplyKeyPrefix)
            throws IOException {

        Map.Entry[] values = profile.getEncryptedProperties();
        for (int j = 0; j < values.length; j++) {
            // With the prefix the names can share one data set across profiles; without it they
            // fit a per-profile entry.
            String key = supplyKeyPrefix ? profile.getId() + ":"
                    + (String) values[j].getKey() : (String) values[j].getKey();
            data.encryptValue(key,
                    (byte[]) values[j].getValue(), crypto);
        }
        // The count is the number of encrypted properties on the profile, which
        // prepareDistribution uses to skip profiles that have none.
        return values.length;
    }

    private Map loadEncryptedData(GlobalConfiguration config, String root,
            Crypto crypto) throws IOException {
        AuthenticationLog.debug("load encrypted data.");
        Map keys = new HashMap();
        // Three sources are merged in order: the shared entry, the distributed "encrypted2" entry,
        // and per-profile entries. Because putAll is used, a later source overwrites an earlier
        // one with the same name.
        if (config.containsKey(root + ".encrypted")) {
            AuthenticationLog.debug(root + ".encrypted key is exist");
            try {
                EncryptedData data = decodeEncryptedData(config
                        .getString(root + ".encrypted"));
                keys.putAll(data.decryptAll(null));
            } catch (IOException ie) {
                AuthenticationLog.debug("<" + root + ".encrypted>"
                        + " decryption failed.", ie);
            }
        }

        if (config.containsKey(root + ".encrypted2")) {
            AuthenticationLog.debug(root + ".encrypted2 key is exist");
            try {
                EncryptedData data = decodeEncryptedData(config
                        .getString(root + ".encrypted2"));
                // Distributed values are decrypted with the given Crypto and immediately rewritten
                // into the shared entry under a null key, so later loads no longer need that
                // Crypto.
                keys.putAll(data.decryptAll(crypto));
                data = new EncryptedData(null);
                data.encryptAll(keys, null);

                saveEncryptedData(config, root + ".encrypted", data);
            } catch (IOException ie) {
                AuthenticationLog.debug("<" + root + ".encrypted2>"
                        + " decryption failed.", ie);
            } finally {
                // The distributed entry is removed even when decoding or decryption fails, so each
                // distribution is consumed at most once.
                config.clearProperty(root + ".encrypted2");
            }
        }

        try {
            boolean isNeedRewrite = false;
            String[] ids = getProfileIds(config, root);
            for (int i = 0; i < ids.length; i++) {
                String targetKey = root + "." + ids[i] + ".encrypted";
                // per-profile encrypted data is merged into the common entry
                if (config.containsKey(targetKey)) {
                    AuthenticationLog.debug(targetKey + " key is exist");
                    try {
                        EncryptedData data = decodeEncryptedData(config
                                .getString(targetKey));
                        Map profilekeys = data.decryptAll(crypto);
                        Map newKeys = new HashMap();
                        Set keySets = profilekeys.keySet();
                        for (Iterator iter = keySets.iterator(); iter
                                .hasNext();) {
                            String keyName = (String) iter.next();
                            // Per-profile entries hold plain names, so the ID prefix is added here
                            // to match the shared "id:property" form.
                            String newKey = ids[i] + ":" + keyName;
                            newKeys.put(newKey, profilekeys.get(keyName));
                            AuthenticationLog.debug("<" + targetKey
                                    + "> decryption succeeded.");
                        }
                        keys.putAll(newKeys);
                        isNeedRewrite = true;
                    } catch (IOException ie) {
                        AuthenticationLog.debug("<" + targetKey + ">"
                                + " decryption failed.", ie);
                    } finally {
                        // Each per-profile entry is removed once it has been read, successful or
                        // not, and its values now live only in the shared entry.
                        config.clearProperty(targetKey);
                    }
                }
            }
            // The shared entry is rewritten only when at least one per-profile entry was merged,
            // and it then contains every value collected so far.
            if (isNeedRewrite) {
                EncryptedData data = new EncryptedData(null);
                data.encryptAll(keys, null);
                saveEncryptedData(config, root + ".encrypted", data);
            }
        } catch (IOException e) {
            AuthenticationLog.debug(e);
        }
        return keys;
    }

    private static EncryptedData decodeEncryptedData(String str)
            throws IOException {
        byte[] bs;
        try {
            // US-ASCII must be supported by every Java platform, so the default-charset fallback
            // is not expected to run; Base64 text is ASCII in either case.
            bs = str.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            AuthenticationLog.debug(e);
            bs = str.getBytes();
        }
        bs = Base64.decodeBase64(bs);
        ByteArrayInputStream bin = new ByteArrayInputStream(bs);
        try {
            return EncryptedData.deserialize(bin);
        } finally {
            bin.close();
        }
    }

    private static void saveEncryptedData(GlobalConfiguration config,
            String key, EncryptedData data) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bout);
            try {
                out.writeObject(data);
                out.flush();
            } finally {
                out.close();
            }
            // The serialized object is stored as Base64 text so that it fits in a string
            // configuration value. A failure is logged and leaves the key unchanged, so callers do
            // not receive it as an exception.
            config.setString(key, new String(Base64.encodeBase64(bout
                    .toByteArray()), "US-ASCII"));
        } catch (IOException e) {
            AuthenticationLog.debug(e);
        } finally {
            bout.close();
        }
    }

    /**
     * Returns the ProfileSerializer, creating it on first use.
     * 
     * @return the serializer
     */
    private ProfileSerializer getSerializer() {
        // The first successful choice is cached, so a changed setting takes effect only in a new
        // instance.
        if (this.serializer != null) {
            return this.serializer;
        }
        try {
            GlobalConfiguration config = null;

            try {
                config = ConfigurationHolder.getConfig();

            } catch (Exception e) {
                AuthenticationLog.debug(e);
                config = (GlobalConfiguration) InstanceProvider
                        .getInstance("GlobalConfiguration");
            }
            if (config != null) {
                // The named class must have a public constructor taking a ProfileManager. A
                // missing name, a missing class or a failing constructor falls through to the
                // built-in choice below.
                String classname = config.getString("Authentication.serializer");
                this.serializer = (ProfileSerializer) Class.forName(classname)
                        .getConstructor(new Class[] {ProfileManager.class})
                        .newInstance(new Object[] {this});
                return this.serializer;
            }
        } catch (Exception e) {
            AuthenticationLog.debug(e);
        }
        // ProfileSerializerOwn is chosen when the dsdk.dsdk.version system property is set or the
        // receiver class is on the classpath; otherwise ProfileSerializerGC is used.
        if (null != System.getProperty("dsdk.dsdk.version")
                || isEmbeddedSystem()) {
            this.serializer = new ProfileSerializerOwn(this);
        } else {
            this.serializer = new ProfileSerializerGC(this);
        }
        return this.serializer;
    }

    private static boolean isEmbeddedSystem() {
        // The check is only whether the class can be found by name; it is never used after that.
        try {
            Class.forName("jp.co.velralio.xgp.sdip.authentication.MessageReceiver");
            return true;
        } catch (ClassNotFoundException ce) {
            AuthenticationLog.debug("in embedded system", ce);
            return false;
        }
    }

}
