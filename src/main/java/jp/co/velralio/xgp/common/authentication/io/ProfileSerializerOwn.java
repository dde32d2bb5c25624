/*
 * Stores each profile as a Java-serialized file named <id>.obj under auth/profiles in the
 * xgp.dataPath directory. It uses the ProfileSerializerGC parent directly for the "builtin" id and
 * as a fallback when reading or writing fails. SerializedProfile is the on-disk form: it copies a
 * Profile's fields into plain collections and rebuilds a Profile through the ProfileManager. In
 * syncReplace, ProfileSyncReader parses a sync file into per-profile configurations and the parent
 * turns each into a Profile. The directory is then rewritten, and AuthMirror supplies the
 * profile-free file that replaces the sync file.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

public class ProfileSerializerOwn extends ProfileSerializerGC {

  private final File profileDir;


  /**
   * xgp.dataPath must be set, otherwise trim throws NullPointerException; the directory is created
   * if absent.
   */
  public ProfileSerializerOwn(ProfileManager pm) {
    super(pm);

    // initialize directory
    String dataPath = System.getProperty("xgp.dataPath").trim();
    this.profileDir = new File(dataPath, "auth/profiles");
    if (!this.profileDir.exists())
      this.profileDir.mkdirs();
  }

  // for Profile
  public Profile load(String id) {

    if (id == null)
      throw new NullPointerException("id is null");

    if ("builtin".equals(id))
      return super.load(id);

    Profile ret = null;

    // A missing file surfaces as FileNotFoundException, an IOException, so an unknown id is looked
    // up in the parent instead.
    File file = profileFile(id);

    try {
      AuthenticationLog.debug("read profile: " + id);
      ret = this.readProfile(file);
    } catch (IOException e) {
      AuthenticationLog.debug("read error.", e);

      ret = super.load(id);
    }

    return ret;
  }

  public void save(Profile profile) {

    if (profile == null)
      throw new NullPointerException("profile is null");

    if ("builtin".equals(profile.getId())) {
      super.save(profile);
      return;
    }

    File file = profileFile(profile.getId());

    // save/update profile
    try {
      if (file.exists())
        file.delete();

      AuthenticationLog.debug("write profile: " + profile.getId());

      Profile toWrite = profile;
      File target = file;
      FileOutputStream fileOut = null;
      ObjectOutputStream objectOut = null;
      try {
        fileOut = new FileOutputStream(target);
        objectOut = new ObjectOutputStream(fileOut);
        // Only the SerializedProfile copy is written, so readProfile expects exactly that class
        // back.
        objectOut.writeObject(new SerializedProfile(toWrite));
        objectOut.flush();
      } finally {
        if (objectOut != null) {
          objectOut.close();
        }
        if (fileOut != null) {
          fileOut.close();
        }
      }

    } catch (IOException e) {
      AuthenticationLog.debug("write error.", e);

      // The partly written file is removed so a later load cannot read it, and the parent stores
      // the profile instead.
      file.delete();
      super.save(profile);
    }
  }

  /**
   * Removes only this directory's file; unlike load and search, the parent is not consulted.
   */
  public void delete(String id) {
    File file = profileFile(id);

    file.delete();
  }

  /**
   * Deletes each entry listed in the profile directory; the directory itself stays.
   */
  public void deleteAll() {

    // clear directory
    File[] files = this.profileDir.listFiles();
    for (int i = 0; i < files.length; i++) {
      files[i].delete();
    }
  }

  public boolean search(String id) {

    File file = profileFile(id);
    if (file.exists())
      return true;

    return super.search(id);
  }

  /**
   * The id is used as-is in the file name, e.g. "prof_a" maps to auth/profiles/prof_a.obj.
   */
  private File profileFile(String id) {

    File file = new File(this.profileDir.getAbsoluteFile(), id + ".obj");

    return file;
  }

  /**
   * A ClassNotFoundException is rewrapped as an IOException with it as cause, so load's fallback
   * also covers a stored class that cannot be resolved.
   */
  private Profile readProfile(File file) throws IOException {

    Profile ret = null;

    SerializedProfile sProfile = null;
    FileInputStream fileIn = null;
    ObjectInputStream objectIn = null;

    try {
      fileIn = new FileInputStream(file);
      objectIn = new ObjectInputStream(fileIn);
      sProfile = (SerializedProfile) objectIn.readObject();
      ret = sProfile.toProfile(this.pm);
    } catch (ClassNotFoundException e) {
      IOException ie = new IOException(e.getMessage());
      ExceptionHelper.initCause(ie, e);
      throw ie;
    } finally {
      if (objectIn != null)
        objectIn.close();
      if (fileIn != null)
        fileIn.close();
    }

    return ret;
  }

  /**
   * Rebuilds every profile file from the given sync file, then swaps the sync file for a copy
   * without profile entries; a failure after the version check is logged and thrown on.
   */
  public static void syncReplace(final String fileName) {

    // DSDK version
    boolean isDSDK2x = System.getProperty("dsdk.dsdk.version") == null ? false
        : true;

    // Runs only when the dsdk.dsdk.version system property is set; otherwise the exception is
    // logged and thrown before any file is touched.
    if (!isDSDK2x) {
      UnsupportedOperationException ex = new UnsupportedOperationException();

      AuthenticationLog.debug("syncReplace() is not support" + ex);

      throw ex;
    }

    try {
      // fileName is resolved relative to the xgp.dataPath directory.
      File datapath = new File(System.getProperty("xgp.dataPath"), fileName);

      if (!datapath.exists()) {
        IllegalArgumentException ex = new IllegalArgumentException(datapath
            .getAbsolutePath()
            + " is not found");

        AuthenticationLog.debug(ex);
        throw ex;
      }

      AuthenticationLog.debug("start replace() " + datapath.getAbsolutePath());

      // clear old data
      ProfileSerializerOwn pso = new ProfileSerializerOwn(
          ProfileManager.INSTANCE);
      // Filled by the handler while parsing; final so the anonymous class can reach it.
      final List profiles = new ArrayList();

      ProfileSyncReader.parseSyncFile(datapath,
          new ProfileSyncReader.ConfigHandler() {
            private final ProfileSerializer serializer = pso;

            public final void handle(String id, GlobalConfiguration wConfig) {
              try {
                // Each profile section is turned into a Profile through the parent's
                // configuration-based load and written as a file once the whole file is read.
                Profile profileObj = this.serializer.load(
                    wConfig, id);

                profiles.add(profileObj);

              } catch (Error err) {
                AuthenticationLog.debug(err.getMessage(), err);

                throw err;
              } catch (RuntimeException re) {
                AuthenticationLog.debug(re.getMessage(), re);

                throw re;
              }
            }
          });

      // Old profile files are cleared only after the sync file was read whole.
      pso.deleteAll();
      for (int i = 0; i < profiles.size(); i++) {
        pso.save((Profile) profiles.get(i));
      }

      // replace file name
      File gcMirrorFile = AuthMirror.mirror(datapath).getMainFile();

      // An earlier backup is removed first so the rename below can take its name.
      File fileOld = new File(datapath.getAbsolutePath() + ".bk");
      if (fileOld.exists()) {
        fileOld.delete();
      }

      /*
       * original file -> original file + ".bk", mirror main file -> original
       * file
       */
      String old_filepath = datapath.getAbsolutePath();
      // The original must move to ".bk" before the mirror can take its path.
      datapath.renameTo(fileOld);
      gcMirrorFile.renameTo(new File(old_filepath));

      AuthenticationLog.debug("finish replace()");
    } catch (Throwable t) {
      AuthenticationLog.debug(t);
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw new RuntimeException(t);
    }
  }

  /**
   * Changing these fields alters the stored format that readProfile must read back under the fixed
   * serialVersionUID.
   */
  private static final class SerializedProfile implements Serializable {

    private static final long serialVersionUID = 8789038616153676373L;
    private final String id;
    private final String displayName;
    private final String comment;
    private final List domainNameList;
    private final HashMap attributes;
    private final Profile.AuthSequenceEntry[] authSequence;

    private final HashMap properties;
    private final HashMap directoryProperties;

    SerializedProfile(Profile aProfile) {

      this.domainNameList = new ArrayList();
      this.attributes = new HashMap();

      // id
      this.id = aProfile.getId();

      // displayName
      this.displayName = aProfile.getDisplayName();

      // comment
      this.comment = aProfile.getComment();

      // properties
      this.properties = new HashMap();
      // getProperties yields Map.Entry objects, which are copied into a map keyed by entry key.
      Object[] propEntries = aProfile.getProperties();
      for (int j = 0; j < propEntries.length; j++) {
        final Object propPair = propEntries[j];

        final Object eKey = ((Map.Entry) propPair).getKey();
        final Object eValue = (Object) ((Map.Entry) propPair).getValue();

        this.properties.put(eKey, eValue);
      }

      // domainNames
      String[] domainNames = aProfile.getDomainNames();
      this.domainNameList.addAll(Arrays.asList(domainNames));

      // directoryProperties
      this.directoryProperties = new HashMap();
      String domainName = null;
      for (int i = 0; i < domainNames.length; i++) {

        domainName = domainNames[i];

        // directoryProperties
        Object[] curPropEntries = aProfile.getDirectoryProperties(domainName);

        for (int j = 0; j < curPropEntries.length; j++) {
          final Object curPropPair = curPropEntries[j];

          // All domains share one map, keyed by the domain name directly followed by the property
          // key with no separator: domain "corp" and key "host" give "corphost".
          final String eKey = domainName
              + ((Map.Entry) curPropPair).getKey();

          final Object eValue = ((Map.Entry) curPropPair).getValue();

          this.directoryProperties.put(eKey, eValue);
        }
      }

      // attributes
      this.attributes.putAll(aProfile.getAttributes());

      this.authSequence = aProfile.getAuthSequence();
    }

    /**
     * Rebuilds through pm.createProfile, then applies comment, display name, attributes, auth
     * sequence, properties and directory properties in that order.
     */
    public final Profile toProfile(ProfileManager pm) {
      final Profile aProfile = pm.createProfile(this.id);

      aProfile.setComment(this.comment);

      aProfile.setDisplayName(this.displayName);

      // attributes
      Iterator itr = this.attributes.keySet().iterator();
      String eKey;
      while (itr.hasNext()) {
        // Attribute values are cast to String, so they must have been stored as strings.
        eKey = (String) itr.next();
        aProfile.setAttribute(eKey, (String) this.attributes.get(eKey));
      }

      // authSequence
      try {
        // An empty sequence is not applied. A rejected sequence is only logged, and the rest of
        // the profile is still restored.
        if (this.authSequence.length > 0) {
          aProfile.setAuthTypes(this.authSequence);
        }
      } catch (AuthenticationException e) {
        AuthenticationLog.debug(e);
      }

      // properties
      itr = this.properties.keySet().iterator();
      while (itr.hasNext()) {
        eKey = (String) itr.next();
        aProfile.setProperty(eKey, this.properties.get(eKey));
      }

      // domainName
      for (final String curDomain: (List<String>) this.domainNameList) {

        // directoryProperties
        Iterator proderitr = this.directoryProperties.keySet().iterator();
        while (proderitr.hasNext()) {
          String curKey = eKey = (String) proderitr.next();

          // Splits a combined key by prefix: "corphost" starts with "corp", so substring(4)
          // restores key "host" for domain "corp".
          if (curKey.startsWith(curDomain) == true) {
            final int curDomainLen = curDomain.length();
            aProfile.setDirectoryProperty(curDomain, curKey
                .substring(curDomainLen), this.directoryProperties
                .get(curKey));
          }
        }
      }

      return aProfile;
    }
  }
}
