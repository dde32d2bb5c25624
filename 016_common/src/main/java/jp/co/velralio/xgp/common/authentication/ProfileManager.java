/*
 * Keeps the authentication profiles of the process in one map keyed by id, backed by the global
 * configuration and a pluggable serializer, with each profile's byte entries held in Base64
 * encrypted blobs under the profile root key. The single INSTANCE loads profiles during class
 * initialization. Getters hand out new ProfileImpl objects built from the stored ones, while
 * commit2 and deleteProfile persist changes through saveProfiles, which rewrites the id list and
 * the shared "encrypted" blob. A recency list caps how many profiles stay resolved: freed ids keep
 * their map key with a null value, and loadProfile2 reloads them on demand. Most operations lock
 * on the profiles map, and prepareDistribution stages encrypted blobs that the next load consumes
 * and removes.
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
import java.util.Date;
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
 * プロファイルの管理を行うクラスです。
 * This class manages profiles.
 */
public class ProfileManager {
	/**
	 * Ids in order of first use, oldest at index 0; trimLoadedProfiles frees from the front, and
	 * commit2 never adds temporary profiles, so they are never freed.
	 */
	private final ArrayList recentProfileIds = new ArrayList();
	/**
	 * Decrypted entries keyed "profileId:entryName", merged in by loadProfiles and refreshed by
	 * saveProfiles; loadProfile2 copies the matching ones into each profile it reloads.
	 */
	private final HashMap encryptedEntries = new HashMap();

	/**
	 * Built during class initialization through createInstance, which loads profiles once; an
	 * IOException from that load is only logged.
	 */
	public static final ProfileManager INSTANCE = createInstance();

	/**
	 * Created lazily by getSerializer and reused; commit2 and saveProfiles choose whether to call
	 * save by checking its concrete type.
	 */
	private ProfileSerializer serializer;

	/**
	 * プロファイルの保存に使用するmapです。
	 * <p>
	 * テンポラリプロファイルも対象となります。
	 * </p>
	 */
	private final Map profiles = new HashMap();

	/**
	 * サーバモードかp2pモードかを保持します。
	 * <p>
	 * デバッグ出力用に使用します。
	 * </p>
	 */
	private static final boolean isServerMode = ! "p2p".equals(System.getProperty("gsnx.type", "server"));

	/**
	 * デバッグ出力の可否を保持します。
	 * <p>
	 * デバッグ出力用に使用します。
	 * </p>
	 */
	private static final boolean debugEnabled = ConfigurationHolder.getConfig().getBoolean(
		"Authentication.debugProfileManager", isServerMode);

	/**
	 * Instances come only from createInstance, so INSTANCE is the sole manager.
	 */
	private ProfileManager() {
	}

	/**
	 * The id is "prof_" followed by a random UUID, as produced by generateProfileId.
	 */
	public Profile createProfile() {
		return createProfile(generateProfileId());
	}

	/**
	 * Builds a profile bound to this manager without putting it in the map and without checking
	 * for an existing id; commit2 is what stores a profile.
	 */
	public Profile createProfile(String id) {
		if (id == null) {
			throw new NullPointerException("id is null");
		}
		ProfileImpl newProfile = new ProfileImpl(id, this);
		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug("New profile:" + newProfile.getId());
		}
		return newProfile;
	}

	/**
	 * Throws LoginException when the id is not a map key. The profile is resolved, then removed
	 * from the map and the recency list, and then each of its auth types runs cleanUpProfile,
	 * where an IOException is logged and the loop continues. Non-temporary profiles are then
	 * persisted.
	 */
	public void deleteProfile(String id) throws LoginException {
		if (null == id) {
			throw new NullPointerException("id is null.");
		}

		synchronized (profiles) {
			if (!profiles.containsKey(id)) {
				logNotFound(id);
				printDebug("Error-LoginException: id " + id + " is not found.");
				throw new LoginException("id " + id + " is not found.");
			}
			if (AuthenticationLog.isDebugEnabled()) {
				AuthenticationLog.debug("Deleting profile:" + id
					+ " from " + profiles.keySet());
			}
			// Resolved before the removal because loadProfile2 reads the map first, and a freed id
			// holding null is reloaded through the serializer.
			ProfileImpl profile = loadProfile2(id);
			profiles.remove(id);
			recentProfileIds.remove(id);

			String[] authTypes = profile.getAuthTypes();
			ConfigurationManager configurationManager = new ConfigurationManager();
			for (int i = 0; i < authTypes.length; i++) {
				try {
					configurationManager.forAuthType(authTypes[i]).cleanUpProfile(profile);
				} catch (IOException ioe) {
					AuthenticationLog.warn("Failed to clean up the profile:" + authTypes[i], ioe);
				}
			}

			if (isTemporary(profile)) {
				AuthenticationLog.debug("Temporary profile. Skip updating GC.");
			} else {
				printDebug("deleteProfile(): AuthProfileId= [" + id
					+ "] name=[" + profile.getDisplayName() + "]"
					+ ", Attributes= " + profile.getAttributes());

				// Saved after the removal, so the rewritten list and shared blob no longer carry
				// this id; the serializer's own copy is deleted afterwards.
				saveProfiles((Crypto)null);
				getSerializer().delete(id);
				printDebug("deleted AuthProfileId " + id);
			}
			if (AuthenticationLog.isDebugEnabled()) {
				AuthenticationLog.debug("Deleted profile:" + id
					+ " from " + profiles.keySet());
			}
		}
	}

	/**
	 * The copy gets a freshly generated id and, as with createProfile, is not put in the map until
	 * it is committed.
	 */
	public Profile duplicateProfile(String id) throws LoginException {
		if (null == id) {
			throw new NullPointerException("id is null.");
		}

		ProfileImpl profile;
		synchronized (profiles) {
			if (!profiles.containsKey(id)) {
				logNotFound(id);
				throw new LoginException("id " + id + " is not found.");
			}

			AuthenticationLog.debugParam("Duplicating profile:", id);
			profile = new ProfileImpl(generateProfileId(), loadProfile2(id));
			AuthenticationLog.debugParam("Duplicated profile:", profile.getId());
		}
		return profile;
	}

	/**
	 * After the null check this always throws UnsupportedOperationException.
	 */
	public void exportProfiles(DataOutputStream out) throws IOException {
		if (null == out) {
			throw new NullPointerException("out is null.");
		}
		throw new UnsupportedOperationException("This method is not supported.");
	}


	/**
	 * Returns null when loadProfile2 resolves nothing. Otherwise the id is marked recent, the
	 * loaded set is trimmed, and the resolved profile is stored back, so a reload from the
	 * serializer is cached. The caller receives a new ProfileImpl built from it, not the stored
	 * instance.
	 */
	public Profile getProfile(String id) {
		if (null == id) {
			throw new NullPointerException("id is null.");
		}

		AuthenticationLog.debugParam("Getting profile:", id);

		ProfileImpl profile;
		synchronized (profiles) {
			if ((profile = loadProfile2(id)) == null) {
				return null;
			}

			if (! recentProfileIds.contains(id)) {
				recentProfileIds.add(id);
			}
			// Trimming runs before the put, so even if this id is among those freed the put stores
			// it again. Example: load size 2 with recent [a, b], getting c gives [a, b, c], pos 1,
			// and a becomes null.
			trimLoadedProfiles();

			profiles.put(id, profile);
			return new ProfileImpl(profile);
		}
	}


	/**
	 * Freed keys holding null are resolved through loadProfile2 here, but the reloaded profiles
	 * are not stored back into the map.
	 */
	public Profile[] getProfiles() {
		Profile[] profileArray;
		synchronized (profiles) {
			profileArray = new Profile[profiles.size()];
			Set keys = profiles.keySet();
			if (AuthenticationLog.isDebugEnabled()) {
				AuthenticationLog.debug("Getting all profiles:" + keys);
			}

			int i = 0;
			ProfileImpl profile;
			for (Iterator it = keys.iterator(); it.hasNext(); i++) {
				profile = loadProfile2((String) it.next());
				profileArray[i] = new ProfileImpl(profile);
			}
		}
		return profileArray;
	}

	/**
	 * Delegates with isEqual false, which selects matching profiles.
	 */
	public Profile[] getProfiles(String attributeName, String attributeValue) {
		return getProfiles(attributeName, attributeValue, false);
	}

	/**
	 * A profile is kept when the comparison result differs from isEqual. With value "x" and a
	 * profile attribute of "x", equals is true, and with isEqual false, true != false keeps it.
	 * With a null value, false keeps profiles that have the attribute and true keeps those without
	 * it.
	 */
	public Profile[] getProfiles(String attributeName, String attributeValue, boolean isEqual) {
		if (null == attributeName) {
			throw new NullPointerException("attributeName is null.");
		}

		List list = new ArrayList();
		ProfileImpl profile;
		synchronized (profiles) {
			Iterator it = profiles.keySet().iterator();
			if (null != attributeValue) {
				while (it.hasNext()) {
					profile = loadProfile2((String) it.next());
					if (isEqual != attributeValue.equals(profile.getAttribute(attributeName))) {
						list.add(new ProfileImpl(profile));
					}
				}
			} else {
				while (it.hasNext()) {
					profile = loadProfile2((String) it.next());
					if (isEqual != (null != profile.getAttribute(attributeName))) {
						list.add(new ProfileImpl(profile));
					}
				}
			}
		}
		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug("Getting profiles of " + attributeName + "=" + attributeValue + ":" + list);
		}
		return (Profile[]) list.toArray(new Profile[list.size()]);
	}

	/**
	 * Falls back to the working directory when xgp.installPath is unset; the result always ends in
	 * a slash.
	 */
	public String getProfileStorageRoot() {
		return System.getProperty("xgp.installPath", ".") + "/etc/";
	}

	/**
	 * Falls back to the working directory when xgp.dataPath is unset.
	 */
	public String getTemporaryProfileStorageRoot() {
		return System.getProperty("xgp.dataPath", ".") + "/tmp/authentication/";
	}

	/**
	 * After the null check this always throws UnsupportedOperationException.
	 */
	public void importProfiles(DataInputStream in) throws IOException {
		if (null == in) {
			throw new NullPointerException("in is null.");
		}
		throw new UnsupportedOperationException("This method is not supported.");
	}

	/**
	 * An IOException from reload(null) is logged at debug level only, while runtime failures still
	 * propagate.
	 */
	public void reload() {
		try {
			reload(null);
		} catch (IOException ioe) {
			AuthenticationLog.debug(ioe);
		}
	}

	/**
	 * The map and the recency list are emptied so that loadProfiles rebuilds both from
	 * configuration. On a RuntimeException or an Error, both are restored from the copies and the
	 * throwable is rethrown, but an IOException propagates without this restore. encryptedEntries
	 * is only added to, never cleared.
	 */
	public void reload(Crypto crypto) throws IOException {
		AuthenticationLog.debug("Reloading profiles.");

		synchronized (profiles) {
			Map profiles_bak = new HashMap(profiles);
			profiles.clear();
			List recentProfileIds_bak = new ArrayList(recentProfileIds);
			recentProfileIds.clear();
			try {
				loadProfiles(crypto);
			} catch (RuntimeException e) {
				profiles.clear();
				profiles.putAll(profiles_bak);
				recentProfileIds.clear();
				recentProfileIds.addAll(recentProfileIds_bak);
				AuthenticationLog.debug(e.getMessage(), e);
				throw e;
			} catch (Error e) {
				profiles.clear();
				profiles.putAll(profiles_bak);
				recentProfileIds.clear();
				recentProfileIds.addAll(recentProfileIds_bak);
				AuthenticationLog.debug(e.getMessage(), e);
				throw e;
			}

			if (AuthenticationLog.isDebugEnabled()) {
				AuthenticationLog.debug("Reloaded profiles:" + profiles.keySet());
			}
		}
	}

	/**
	 * An IOException is logged at debug level only.
	 */
	public static void prepareDistribution() {
		try {
			prepareDistribution(null);
		} catch (IOException ioe) {
			AuthenticationLog.debug(ioe);
		}
	}

	/**
	 * For every mapped id, entries are encrypted twice with the given crypto: into one combined
	 * blob keyed "id:entry", stored at "encrypted2", and into a per-profile blob keyed by entry
	 * name, stored at "<id>.encrypted" only when the profile has at least one entry. Each blob
	 * gets its own new SeedKey, and loadEncryptedEntries later decrypts and removes both kinds.
	 */
	public static void prepareDistribution(Crypto crypto) throws IOException {
		AuthenticationLog.debug("The distribution is prepared.");

		GlobalConfiguration config = ConfigurationHolder.getConfig();
		String rootKey = ConfigurationHolder.getHolder().getProfileRootKey() + ".";
		synchronized (INSTANCE.profiles) {
			EncryptedData eachData = new EncryptedData(new SeedKey());

			for (Iterator it = INSTANCE.profiles.keySet().iterator(); it.hasNext();) {
				String id = (String) it.next();
				ProfileImpl profile = INSTANCE.loadProfile2(id);
				encryptProfile(eachData, profile, crypto, true);

				EncryptedData profileEncryptedData = new EncryptedData(new SeedKey());
				int count = encryptProfile(profileEncryptedData, profile, crypto, false);
				if (count > 0) {
					storeEncryptedData(config, rootKey + profile.getId() + ".encrypted",
						profileEncryptedData);
				}
			}

			if (config.containsKey(rootKey + "encrypted2")) {
				config.clearProperty(rootKey + "encrypted2");
			}
			storeEncryptedData(config, rootKey + "encrypted2", eachData);
		}
	}

	/**
	 * Clears the per-profile keys only for ids currently in the map; the combined key is removed
	 * after the lock is released.
	 */
	public static void cleanUpDistribution() {
		AuthenticationLog.debug("The distribution is settled.");

		GlobalConfiguration config = ConfigurationHolder.getConfig();
		String rootKey = ConfigurationHolder.getHolder().getProfileRootKey() + ".";
		synchronized (INSTANCE.profiles) {
			for (Iterator it = INSTANCE.profiles.keySet().iterator(); it.hasNext();) {
				String id = (String) it.next();
				config.clearProperty(rootKey + id + ".encrypted");
			}
		}
		if (config.containsKey(rootKey + "encrypted2")) {
			config.clearProperty(rootKey + "encrypted2");
		}
	}

	/**
	 * A null for either argument is ignored; otherwise both must be ProfileImpl, or a
	 * ClassCastException follows.
	 */
	public void importProfile(Profile importer, Profile src) {
		if (importer == null || src == null) {
			return;
		}
		((ProfileImpl) importer).copyFrom((ProfileImpl) src);
	}

	/**
	 * The copy for the serializer is taken before locking. Temporary profiles are stored in the
	 * map only. For the others, saveProfiles saves every profile unless the serializer is
	 * ProfileSerializerOwn, and this method saves again unless it is ProfileSerializerGC, so each
	 * serializer type writes the profile at least once.
	 */
	final void commit2(ProfileImpl profile) throws IOException {
		if (null == profile) {
			throw new NullPointerException("profile is null.");
		}

		ProfileImpl gcProfile = new ProfileImpl(profile);

		synchronized (profiles) {
			if (! isTemporary(profile)) {
				if (! recentProfileIds.contains(profile.getId())) {
					recentProfileIds.add(profile.getId());
				}
			}
			trimLoadedProfiles();

			profiles.put(profile.getId(), profile);
			if (isTemporary(gcProfile)) {
				AuthenticationLog.debug("Temporary profile. Skip updating GC.");
			} else {
				printDebug("commit(): AuthProfileId= [" + profile.getId() + "] name=["
					+ profile.getDisplayName() + "], Attributes= " + profile.getAttributes());

				saveProfiles((Crypto)null);
				if (! (getSerializer() instanceof ProfileSerializerGC)) {
					getSerializer().save(gcProfile);
				}
			}
		}
	}

	/**
	 * Yields "prof_" plus the string form of a random-based UUID.
	 */
	private static String generateProfileId() {
		return new StringBuffer("prof_").append(UUIDGenerator.getInstance().
			generateRandomBasedUUID().toString()).toString();
	}

	/**
	 * Temporary profiles are the ones skipped by saveProfiles and by the persistence steps of
	 * commit2 and deleteProfile.
	 */
	private static boolean isTemporary(Profile profile) {
		return "temporary".equals(profile.getAttribute("xgp.authentication.attribute.internal.purpose"));
	}

	/**
	 * Loads with no Crypto, and an IOException is logged and the instance still returned.
	 */
	private static ProfileManager createInstance() {
		AuthenticationLog.debug("ProfileManager#newInstance()");

		ProfileManager profileManager = new ProfileManager();
		try {
			profileManager.loadProfiles(null);
		} catch (IOException ioe) {
			AuthenticationLog.debug(ioe);
		}
		return profileManager;
	}


	/**
	 * Every caller holds the profiles lock. A stored instance is returned directly; on a miss or a
	 * freed null value, the id must appear in the configured id list or null is returned. The
	 * reloaded profile is not cached here.
	 */
	private ProfileImpl loadProfile2(String profId) {
		ProfileImpl profile;
		if ((profile = (ProfileImpl) profiles.get(profId)) != null) {
			return profile;
		}
		AuthenticationLog.debug("load profile from background: " + profId);

		if (! Arrays.asList(listProfileIds(ConfigurationHolder.getConfig(),
				ConfigurationHolder.getHolder().getProfileRootKey())).contains(profId)) {
			return null;
		}

		profile = (ProfileImpl) getSerializer().load(profId);
		// Entries whose key starts with the id get the id and its separator stripped, so
		// "prof_1:pin" becomes entry "pin".
		for (Iterator it = encryptedEntries.keySet().iterator(); it.hasNext();) {
			String key;
			if ((key = (String) it.next()).startsWith(profId)) {
				profile.putEntry(key.substring(profId.length() + 1),
					(byte[]) encryptedEntries.get(key));
			}
		}
		return profile;
	}

	/**
	 * The load size defaults to the list size plus one, which makes pos negative, so nothing is
	 * freed when the setting is absent. Example: five recent ids and load size 3 give pos 2, and
	 * the two oldest are freed. Freed ids keep their map key, so getProfiles and saveProfiles
	 * still visit them.
	 */
	private void trimLoadedProfiles() {
		GlobalConfiguration config = ConfigurationHolder.getConfig();
		long loadSize = config.getLong("Authentication.profiles.loadSize",
			recentProfileIds.size() + 1);
		int pos = (int) (recentProfileIds.size() - loadSize);
		if (pos > 0) {
			for (int i = 0; i < pos; i++) {
				String profId = (String) recentProfileIds.remove(0);
				AuthenticationLog.debug("free profile: " + profId);
				profiles.put(profId, null);
			}
		}
	}

	/**
	 * Decrypted entries are merged into encryptedEntries first. Each listed id within the load
	 * size is then loaded through the serializer, given its entries and a refreshed timeout, and
	 * kept only if it is persistent or has keys under "rootKey.id". Kept profiles enter the map in
	 * one putAll at the end.
	 */
	private void loadProfiles(Crypto crypto) throws IOException {
		AuthenticationLog.debug("ProfileManager#loadProfile()");

		GlobalConfiguration config = ConfigurationHolder.getConfig();
		String rootKey = ConfigurationHolder.getHolder().getProfileRootKey();
		Map encrypted = loadEncryptedEntries(config, rootKey, crypto);
		AuthenticationLog.debug("enc keys: " + encrypted.keySet());
		encryptedEntries.putAll(encrypted);

		String[] profileIds = listProfileIds(config, rootKey);

		Map newProfiles = new HashMap();
		ProfileImpl profile;
		for (int i = 0; i < profileIds.length; i++) {
			// With load size 2, indexes 0 to 2 are loaded, and from index 3 on only the key is
			// recorded with a null value, for loadProfile2 to resolve later.
			if (i > config.getLong("Authentication.profiles.loadSize", profileIds.length + 1)) {
				profiles.put(profileIds[i], null);
				continue;
			}
			// Marked recent before the load, so ids that fail to load or are not kept still sit in
			// the recency list.
			recentProfileIds.add(profileIds[i]);
			String key = rootKey + "." + profileIds[i];

			if ((profile = (ProfileImpl) getSerializer().load(profileIds[i])) == null) {
				AuthenticationLog.debug("setting of " + profileIds[i] + " is not found.");
				continue;
			}
			for (Iterator it = encrypted.keySet().iterator(); it.hasNext();) {
				String encKey;
				if ((encKey = (String) it.next()).startsWith(profileIds[i])) {
					profile.putEntry(encKey.substring(profileIds[i].length() + 1),
						(byte[]) encrypted.get(encKey));
				}
			}

			ProfileUtil.updateTimeout(config, profile);

			if (profile.isPersistent() || 0 < config.getKeys(key).length) {
				newProfiles.put(profileIds[i], profile);
				AuthenticationLog.debug("load profile: " + profileIds[i]);
			}
		}

		profiles.putAll(newProfiles);
	}

	/**
	 * The explicit "rootKey.list" value wins; otherwise ids come from the matching keys with the
	 * first rootKey.length() + 1 characters cut off, so for rootKey "Auth" a key "Auth.prof_1"
	 * gives pos 5 and "prof_1".
	 */
	private static String[] listProfileIds(GlobalConfiguration config, String rootKey) {
		String[] profileIds;
		if (config.containsKey(rootKey + ".list")) {
			profileIds = config.getStringArray(rootKey + ".list");
		} else {
			String[] subKeys = config.getKeys("." + rootKey + ".*");
			profileIds = new String[subKeys.length];
			int pos = rootKey.length() + 1;

			for (int i = 0; i < subKeys.length; i++) {
				profileIds[i] = subKeys[i].substring(pos);
			}
		}

		return profileIds;
	}


	private void logNotFound(String id) {
		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug(id + " is not found in " + profiles.keySet());
		}
	}

	/**
	 * Here rootKey already ends with a dot, so rootKey + "encrypted" is the same key that
	 * loadEncryptedEntries reads as rootKey + ".encrypted". Old settings are cleared first, then
	 * each mapped id is rebuilt into the list, the shared blob and encryptedEntries, and the blob
	 * and list are written last.
	 */
	private void saveProfiles(Crypto crypto) {
		printDebug("saveProfile() BEGIN...");
		AuthenticationLog.debug("Saving profiles.");

		GlobalConfiguration config = ConfigurationHolder.getConfig();
		String rootKey = ConfigurationHolder.getHolder().getProfileRootKey() + ".";
		String[] oldProfileIds = listProfileIds(config, ConfigurationHolder.getHolder().getProfileRootKey());
		if (oldProfileIds.length > 0) {
			for (int i = 0; i < oldProfileIds.length; i++) {
				ProfileSerializerGC.clearProperty(config, oldProfileIds[i]);
			}
		} else {
			String oldEncrypted = config.getString(rootKey + "encrypted", null);
			// When no ids are listed, the whole root section is cleared, and the shared encrypted
			// value read just before is written back so stored entries survive.
			config.clearProperty(rootKey);

			printDebug("cleared gc-runtime authentication settings.");
			if (oldEncrypted != null) {
				config.setString(rootKey + "encrypted", oldEncrypted);
			}
		}

		EncryptedData encrypted = new EncryptedData(null);
		List showProfileIds = new ArrayList();
		ProfileImpl profile;
		for (Iterator it = profiles.keySet().iterator(); it.hasNext();) {
			String profId = (String) it.next();
			// An unresolved id stays listed only when the serializer still finds it, and temporary
			// profiles are left out of both the list and the blob.
			if ((profile = loadProfile2(profId)) == null) {
				AuthenticationLog.debug(profId + " is removed from list - " +
					Arrays.asList(oldProfileIds));
				if (serializer.search(profId)) {
					showProfileIds.add(profId);
				}
				continue;
			} else if (isTemporary(profile)) {
				AuthenticationLog.debugParam(profId, " is a temporary profile. Skip it.");
				continue;
			}
			showProfileIds.add(profId);

			if (! (getSerializer() instanceof ProfileSerializerOwn)) {
				getSerializer().save(profile);
				AuthenticationLog.debug("save profile on GC: " + profId);
				printDebug("Saved profile on GC: " + profId);
			}

			try {
				// Shared-blob entries are keyed "id:entry" and encrypted without a Crypto,
				// matching the null decryption that loadEncryptedEntries uses for this key.
				encryptProfile(encrypted, profile, null, true);
			} catch (IOException ioe) {
				AuthenticationLog.debug(ioe);
			}

			// Copied into encryptedEntries so that a later reload through loadProfile2 attaches
			// the current entries.
			Map.Entry[] es = profile.getEntries();
			for (int i = 0; i < es.length; i++) {
				String key = profile.getId() + ":" + (String) es[i].getKey();
				byte[] value = (byte[]) es[i].getValue();
				encryptedEntries.put(key, value);
			}
		}
		// A failure to store the blob is logged, and printed when debug output is on, and the id
		// list is still written afterwards.
		try {
			storeEncryptedData(config, rootKey + "encrypted", encrypted);
		} catch (IOException e) {
			AuthenticationLog.debug(e);
			Throwable wk_ex = e;
			if (debugEnabled) {
				System.out.println(new Date().toString() + " [ProfileManager] Err= " + wk_ex);
				System.out.println("  [ExceptionClass]\n    " + wk_ex.getClass());
				System.out.println("  [ExceptionMessge]\n    " + wk_ex.getMessage());
			}
		}
		printDebug("Saved encrypted section: "	+ rootKey + "encrypted");

		config.setStringArray(rootKey + "list",
			(String[]) showProfileIds.toArray(new String[showProfileIds.size()]));

		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug("Saved " + showProfileIds + " of " + profiles.keySet());
		}
		printDebug("Saved list section: "
			+ showProfileIds + " of " + profiles.keySet());
		printDebug("saveProfile() -END###");
	}

	/**
	 * With isCommon the key is "id:entry" for combined blobs, otherwise the bare entry name for a
	 * per-profile blob. Returns the entry count, which prepareDistribution uses to skip profiles
	 * that have none.
	 */
	private static int encryptProfile(EncryptedData encrypted,
		ProfileImpl profile, Crypto crypto, boolean isCommon) throws IOException {

		Map.Entry[] es = profile.getEntries();
		for (int i = 0; i < es.length; i++) {
			encrypted.encryptValue(isCommon ? profile.getId() + ":" + (String) es[i].getKey() :
				(String) es[i].getKey(), (byte[]) es[i].getValue(), crypto);
		}
		return es.length;
	}

	/**
	 * Merges three sources into one map keyed "id:entry", with later sources overwriting earlier
	 * ones: the shared blob decrypted without a Crypto, the combined "encrypted2" blob, and each
	 * per-profile blob, both decrypted with the given crypto. Failed decryptions are logged and
	 * skipped.
	 */
	private Map loadEncryptedEntries(GlobalConfiguration config, String rootKey, Crypto crypto)
		throws IOException {

		AuthenticationLog.debug("load encrypted data.");

		Map encrypted = new HashMap();
		if (config.containsKey(rootKey + ".encrypted")) {
			AuthenticationLog.debug(rootKey + ".encrypted key is exist");
			try {
				EncryptedData entries = decodeEncryptedData(config.getString(rootKey + ".encrypted"));
				encrypted.putAll(entries.decryptAll((Crypto) null));
			} catch (IOException ioe) {
				AuthenticationLog.debug("<" + rootKey + ".encrypted" + "> decryption failed.", ioe);
			}
		}

		if (config.containsKey(rootKey + ".encrypted2")) {
			AuthenticationLog.debug(rootKey + ".encrypted2 key is exist");
			try {
				EncryptedData entries = decodeEncryptedData(config.getString(rootKey + ".encrypted2"));
				encrypted.putAll(entries.decryptAll(crypto));
				EncryptedData encrypted2 = new EncryptedData(null);
				// The merged entries are stored with null, as the shared blob is read back above.
				encrypted2.encryptAll(encrypted, null);
				storeEncryptedData(config, rootKey + ".encrypted", encrypted2);
			} catch (IOException ioe) {
				AuthenticationLog.debug("<" + rootKey + ".encrypted2" + "> decryption failed.", ioe);
			} finally {
				// Removed whether or not decryption succeeded, so a staged combined blob is
				// consumed on the first load that sees it.
				config.clearProperty(rootKey + ".encrypted2");
			}
		}

		try {
			boolean updateEncryptedKey = false;
			EncryptedData oldEncrypted;
			String[] profileIds = listProfileIds(config, rootKey);
			for (int i = 0; i < profileIds.length; i++) {
				String encryptedKey = rootKey + "." + profileIds[i] + ".encrypted";
				if (! config.containsKey(encryptedKey)) {
					continue;
				}
				AuthenticationLog.debug(encryptedKey + " key is exist");
				try {
					oldEncrypted = decodeEncryptedData(config.getString(encryptedKey));
					Map entries = oldEncrypted.decryptAll(crypto);
					Map adds = new HashMap();
					for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
						String key = (String) it.next();
						// Per-profile blobs store bare entry names, so the id prefix is added here
						// to match the shared key form.
						adds.put(profileIds[i] + ":" + key, entries.get(key));
						AuthenticationLog.debug("<" + encryptedKey + "> decryption succeeded.");
					}
					encrypted.putAll(adds);
					updateEncryptedKey = true;
				} catch (IOException ioe) {
					AuthenticationLog.debug("<" + encryptedKey + "> decryption failed.", ioe);
				} finally {
					// Each per-profile key is removed in every case; when at least one decrypted,
					// the merged map is stored back as the shared blob.
					config.clearProperty(encryptedKey);
				}
			}
			if (updateEncryptedKey) {
				oldEncrypted = new EncryptedData(null);
				oldEncrypted.encryptAll(encrypted, null);
				storeEncryptedData(config, rootKey + ".encrypted", oldEncrypted);
			}
		} catch (IOException ioe) {
			AuthenticationLog.debug(ioe);
		}
		return encrypted;
	}

	/**
	 * Reverses storeEncryptedData: the ASCII text is Base64 decoded and the bytes are handed to
	 * EncryptedData.deserialize; the platform charset is used only if US-ASCII is rejected.
	 */
	private static EncryptedData decodeEncryptedData(String src) throws IOException {
		byte[] bytes;
		try {
			bytes = src.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException use) {
			AuthenticationLog.debug(use);
			bytes = src.getBytes();
		}
		byte[] decoded = Base64.decodeBase64(bytes);

		ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
		try {
			return EncryptedData.deserialize(bais);
		} finally {
			bais.close();
		}
	}

	/**
	 * Java-serializes the object, Base64 encodes the bytes and stores them as an ASCII string
	 * under confKey. An IOException while writing is logged here and leaves confKey unchanged.
	 */
	private static void storeEncryptedData(GlobalConfiguration config, String confKey,
		EncryptedData encrypted) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			try {
				oos.writeObject(encrypted);
				oos.flush();
			} finally {
				oos.close();
			}
			config.setString(confKey, new String(Base64.encodeBase64(baos.toByteArray()), "US-ASCII"));
		} catch (IOException ioe) {
			AuthenticationLog.debug(ioe);
		} finally {
			baos.close();
		}
	}

	/**
	 * Caches the ProfileManager Class, used as the constructor parameter type when the configured
	 * serializer is built by reflection.
	 */
	private static Class profileManagerClassCache;

	/**
	 * Resolution order: the cached serializer; the class named by "Authentication.serializer",
	 * constructed with this manager; then, after any exception or a null configuration,
	 * ProfileSerializerOwn when the dsdk.dsdk.version property is set or the embedded class is
	 * present, else ProfileSerializerGC.
	 */
	private ProfileSerializer getSerializer() {
		if (this.serializer != null) {
			return this.serializer;
		}

		try {
			GlobalConfiguration config;
			try {
				config = ConfigurationHolder.getConfig();
			} catch (Exception ex) {
				AuthenticationLog.debug(ex);
				config = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
			}

			if (config != null) {
				String serializerClassName = config.getString("Authentication.serializer");
				this.serializer = (ProfileSerializer) Class.forName(serializerClassName)
					.getConstructor(
						(profileManagerClassCache == null) ? (profileManagerClassCache =
							classForName("jp.co.velralio.xgp.common.authentication.ProfileManager"))
							: profileManagerClassCache)
					.newInstance(new Object[] { this });
				return this.serializer;
			}
		} catch (Exception ex) {
			AuthenticationLog.debug(ex);
		}

		if (null != System.getProperty("dsdk.dsdk.version")
			|| isEmbeddedSystem()) {
			this.serializer = new ProfileSerializerOwn(this);
		} else {
			this.serializer = new ProfileSerializerGC(this);
		}
		return this.serializer;
	}

	/**
	 * Returns true when the MessageReceiver class can be loaded, and false when Class.forName
	 * throws ClassNotFoundException.
	 */
	private static boolean isEmbeddedSystem() {
		try {
			Class.forName("jp.co.velralio.xgp.sdip.authentication.MessageReceiver");
			return true;
		} catch (ClassNotFoundException e) {
			AuthenticationLog.debug("in embedded system", e);
			return false;
		}
	}

	/**
	 * デバッグメッセージの出力を行います。
	 * @param str 出力する文字列
	 */
	private static void printDebug(String str) {
		// Authentication.debugProfileManager controls this output, defaulting to on unless
		// gsnx.type is "p2p".
		if (debugEnabled) {
			System.out.println(new Date().toString() + " [ProfileManager] " + str);
		}
	}

	/**
	 * 指定された名前を持つクラスまたはインタフェースを説明するClassオブジェクトのインスタンスを返します。
	 * @param className クラスもしくはインタフェース
	 * @return Class Classオブジェクト
	 */
	static Class classForName(String className) {
		// The checked exception becomes a NoClassDefFoundError with the same message; being an
		// Error, it is not caught by the catch (Exception) blocks in getSerializer.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
