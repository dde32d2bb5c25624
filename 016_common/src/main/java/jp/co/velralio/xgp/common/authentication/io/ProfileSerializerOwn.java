/*
 * Stores each authentication profile as its own Java-serialized file under the data path's
 * auth/profiles directory, and inherits the GlobalConfiguration store to fall back on. The profile
 * id builtin always goes to the configuration. For other ids, a failed file read or write drops
 * back to the parent class's load or save. SerializedProfile copies a Profile into plain maps and
 * a list so ObjectOutputStream can write it, and rebuilds it through the ProfileManager on read.
 * The static syncReplace loads the profiles from a mirrored configuration file, saves them as
 * files, then puts a copy of that file with the profile entries removed in its place.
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

/**
 * プロファイルごとのファイルにプロファイルを保存/削除する処理.
 */
public class ProfileSerializerOwn extends ProfileSerializerGC {

    /**
     * Holds one .obj file per profile. The constructor creates it if absent, and every file
     * operation below uses it.
     */
    private final File profileDir;

    public ProfileSerializerOwn(ProfileManager pm) {
        super(pm);

        // The xgp.dataPath system property must be set; if it is missing, trim throws
        // NullPointerException before any directory is made.
        String root = System.getProperty("xgp.dataPath").trim();
        profileDir = new File(root, "auth/profiles");
        if (!profileDir.exists()) profileDir.mkdirs();
    }

    /**
     * {@inheritDoc}
     */
    public Profile load(String id) {
        if (id == null)
            throw new NullPointerException("id is null");

        // builtinだけは特別扱い
        if ("builtin".equals(id)) {
            return super.load(id);
        }

        // A missing file makes FileInputStream throw FileNotFoundException, which is an
        // IOException, so an id with no .obj file is looked up in the configuration instead.
        File sz = profileFile(id);
        Profile result = null;
        try {
            AuthenticationLog.debug("read profile: " + id);
            result = readProfile(sz);
        } catch (IOException e) {
            AuthenticationLog.debug("read error.", e);
            // Also reached for a file written with a different serialVersionUID
            // (InvalidClassException is an IOException) or naming an unknown class, which
            // readProfile turns into IOException.
            result = super.load(id);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void save(Profile profile) {
        if (profile == null)
            throw new NullPointerException("profile is null");

        // builtinだけは特別扱い
        if ("builtin".equals(profile.getId())) {
            super.save(profile);
            return;
        }

        File sz = profileFile(profile.getId());
        try {
            // The old file is removed first, so if the write then fails, the profile is kept only
            // in the configuration.
            if (sz.exists()) {
                sz.delete();
            }

            AuthenticationLog.debug("write profile: " + profile.getId());
            writeProfile(profile, sz);
        } catch (IOException e) {
            AuthenticationLog.debug("write error.", e);

            // 保存に失敗したら、不完全なものは削除
            sz.delete();

            // GCを使う
            super.save(profile);
        }
    }

    /**
     * 指定されたIDのプロファイルを削除する.
     *
     * @param id IDを指定する場合
     */
    public void delete(String id) {
        // Only the file is removed. The parent's delete does nothing, so a copy stored in the
        // configuration by a failed save is left as it is.
        File sz = profileFile(id);
        sz.delete();
    }

    /**
     * 全てのプロファイルを削除する.
     */
    public void deleteAll() {
        // Every file in the directory is removed, whatever its name. Configuration entries stay,
        // because the parent's deleteAll is not called.
        File[] files = this.profileDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * 指定されたIDのプロファイルが存在するか確認する.
     *
     * @param id IDを指定する場合
     * @return 指定のIDのプロファイルが存在すればtrue.
     */
    public boolean search(String id) {
        // A file is checked first, but search also reports true for an id found only in the
        // configuration, which matches load's fallback.
        File sz = profileFile(id);
        if (sz.exists()) {
            return true;
        }

        // GCにあるかも
        return super.search(id);
    }

    /**
     * The id becomes the file name with no escaping: id p1 gives auth/profiles/p1.obj under the
     * data path.
     */
    private File profileFile(String id) {
        File parent = this.profileDir.getAbsoluteFile();
        return new File(parent, id + ".obj");
    }

    private void writeProfile(Profile profile, File file) throws IOException {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Only the SerializedProfile snapshot is written, not the Profile itself, so
            // readProfile must cast back to that class. Every value it holds must be Serializable
            // for writeObject to succeed.
            oos.writeObject(new SerializedProfile(profile));
            oos.flush();
        } finally {
            // The object stream is closed before the file stream it wraps, so its buffered bytes
            // reach the file first.
            if (null != oos) {
                oos.close();
            }

            if (null != fos) {
                fos.close();
            }
        }
    }

    private Profile readProfile(File file) throws IOException {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            return ((SerializedProfile) ois.readObject()).toProfile(this.pm);
        } catch (ClassNotFoundException e) {
            // Keeping the cause preserves the original failure for the log, while load treats it
            // like any other read error and falls back.
            IOException e0 = new IOException(e.getMessage());
            ExceptionHelper.initCause(e0, e);
            throw e0;
        } finally {
            if (null != ois) {
                ois.close();
            }

            if (null != fis) {
                fis.close();
            }
        }
    }

    /**
     * プロファイル情報を(GC又は設定ファイルから)読み込んで保存しなおす.
     *
     * @param gcMirrorFilePath ミラーしたGCのファイルパス
     */
    public static void syncReplace(String gcMirrorFilePath) {
        // Runs only when gsnx.type is exactly p2p. Any other value, or no value, is logged and
        // throws UnsupportedOperationException.
        if (!"p2p".equals(System.getProperty("gsnx.type"))) {
            UnsupportedOperationException cause =
                    new UnsupportedOperationException();
            AuthenticationLog.debug(
                    "syncReplace() is not support" + cause);
            throw cause;
        }

        File temp = null;
        try {
            String root = System.getProperty("xgp.dataPath");
            // gcMirrorFilePath is resolved against xgp.dataPath, and the file must already exist.
            temp = new File(root, gcMirrorFilePath);

            if (!temp.exists()) {
                IllegalArgumentException cause =
                        new IllegalArgumentException(
                                temp.getAbsolutePath() + " is not found");
                AuthenticationLog.debug(cause);
                throw cause;
            }

            AuthenticationLog.debug("start replace() " + temp.getAbsolutePath());

            ProfileManager pm = ProfileManager.INSTANCE;
            // One serializer sharing the ProfileManager singleton does every read and write below,
            // so files land under the current data path.
            final ProfileSerializer writer = new ProfileSerializerOwn(pm);
            // Profile files are cleared after the config is read, so only profiles found in the
            // mirror file remain.
            final List<Profile> loaded = new ArrayList<Profile>();
            // 読み込んだプロファイルを1件ずつ保存しなおす
            final Object removeFilter = new Object() {
                // Loads one profile by id from the GlobalConfiguration it is given and collects
                // it. Errors and runtime exceptions are logged and rethrown to whatever called it.
                public final void copyEntry(String id, GlobalConfiguration gc) {
                    try {
                        Profile prof = writer.load(gc, id);
                        loaded.add(prof);
                    } catch (Error e) {
                        AuthenticationLog.debug(e.getMessage(), e);
                        throw e;
                    } catch (RuntimeException e) {
                        AuthenticationLog.debug(e.getMessage(), e);
                        throw e;
                    }
                }
            };

            // copyEntry is not called here directly; the object is handed to loadConfiguration
            // along with the mirror file. The profile files are deleted only after this read, so a
            // read that throws leaves the existing files untouched.
            AuthenticationConfigReader.loadConfiguration(temp, removeFilter);
            writer.deleteAll();
            for (int i = 0; i < loaded.size(); i++) {
                // save sends a builtin profile to the configuration and every other profile to an
                // .obj file, falling back to the configuration if the write fails.
                writer.save(loaded.get(i));
            }

            // Writes a .main copy of the mirror file without its profile entries, since those now
            // live in the files just saved.
            MirrorResult result = ProfileMirror.mirrorProfiles(temp);

            // 元ファイルのコピーも残しておく
            File bk = new File(temp.getAbsolutePath() + ".bk");
            if (bk.exists()) {
                bk.delete();
            }

            String path = temp.getAbsolutePath();
            // The original is kept as path.bk, replacing any older backup, and the stripped .main
            // copy then takes over the original path.
            temp.renameTo(bk);

            File replace = result.getMainFile();
            replace.renameTo(new File(path));

            AuthenticationLog.debug("finish replace()");
        } catch (Throwable t) {
            // Every failure is logged. Runtime exceptions and errors pass through unchanged;
            // checked ones, such as IOException from mirrorProfiles, are wrapped in
            // RuntimeException.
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
     * ISerizlizeable を使用するための必要なインタフェースを定義しているクラス.
     */
    private static final class SerializedProfile implements Serializable {

        /**
         * serialVersionUID.
         */
        private static final long serialVersionUID = 8789038616153676373L;

        /**
         * Copies names, properties, domain list, per-domain properties, attributes and the auth
         * sequence into this object's own fields.
         */
        SerializedProfile(final Profile prof) {
            Map.Entry<String, Object>[] ent = null;
            this.id = prof.getId();
            this.displayName = prof.getDisplayName();
            this.comment = prof.getComment();

            // authentication properties の複製
            ent = (Map.Entry<String, Object>[]) prof.getProperties();
            for (int i = 0; i < ent.length; i++) {
                this.properties.put(ent[i].getKey(), ent[i].getValue());
            }

            // 利用するドメイン名の保持
            String[] domains = prof.getDomainNames();
            this.domainNameList.addAll(Arrays.asList(domains));

            // プロパティコピー
            for (int i = 0; i < domains.length; i++) {
                final String domain = domains[i];
                ent = prof.getDirectoryProperties(domain);
                for (int j = 0; j < ent.length; j++) {
                    // Domain and property name are joined with no separator, so domain d1 and key
                    // host give d1host; toProfile splits this back using the domain as a prefix.
                    directoryProperties.put(
                            domain + ent[j].getKey(),
                            ent[j].getValue());
                }
            }

            attributes.putAll(prof.getAttributes());

            this.authSequence = prof.getAuthSequence();
        }

        public final Profile toProfile(ProfileManager pm) {
            // Creates a new profile through the manager, then applies the saved values in order:
            // names, attributes, sequence, properties and domain properties.
            Profile prof = pm.createProfile(this.id);
            prof.setComment(this.comment);
            prof.setDisplayName(this.displayName);

            final Iterator<String> iterKeys = attributes.keySet().iterator();
            while (iterKeys.hasNext()) {
                final String key = iterKeys.next();
                // Attribute values are cast to String, so only String values can be restored here.
                prof.setAttribute(key, (String) attributes.get(key));
            }
            try {
                // An empty sequence leaves the profile's default auth types in place. A rejected
                // sequence is logged, and the rest of the profile is still restored.
                if (authSequence.length > 0) {
                    prof.setAuthTypes(authSequence);
                }
            } catch (AuthenticationException e) {
                AuthenticationLog.debug(e); // 例外をダンプ
            }

            // authentication properties のコピー
            Iterator<String> iterNames = this.properties.keySet().iterator();
            while (iterNames.hasNext()) {
                String key = iterNames.next();
                prof.setProperty(key, properties.get(key));
            }

            // ドメイン関連のプロパティコピー
            Iterator<String> iterDomainNames = this.domainNameList.iterator();
            while (iterDomainNames.hasNext()) {
                final String domain = iterDomainNames.next();
                Iterator<String> iterKey = directoryProperties.keySet().iterator();
                while (iterKey.hasNext()) {
                    final String key = iterKey.next();
                    // Each combined key beginning with this domain name loses that prefix: d1host
                    // under domain d1 becomes property host.
                    if (key.startsWith(domain)) {
                        prof.setDirectoryProperty(domain,
                                key.substring(domain.length()),
                                directoryProperties.get(key));
                    }
                }
            }

            return prof;
        }

        private final String id;

        private final String displayName;

        private final String comment;

        // GCの".domains"相当, 利用するドメインを必ず保持する
        private final List<String> domainNameList = new ArrayList();

        // 汎用属性
        private final HashMap<String, Object> attributes = new HashMap();

        // GCの".sequence"相当
        private final Profile.AuthSequenceEntry[] authSequence;

        // 認証プロファイルのプロパティ
        private final HashMap<String, Object> properties = new HashMap();

        // ドメイン関連のプロパティ(追加入力項目など)
        // 同じ名前であっても異なるドメイン以下の場合があるので、
        // ドメイン名を文字列と連結して使用する
        private final HashMap<String, Object> directoryProperties = new HashMap();
    }
}
