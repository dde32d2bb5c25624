/*
 * Reads and writes authentication profiles as keys in the shared GlobalConfiguration obtained from
 * ConfigurationHolder. Each profile lives under the profile root key plus its id, with child keys
 * for type, sequence, label, comment, attributes, authentication properties and per-domain
 * directory properties. Names are encoded with GlobalConfigAssistant on save and decoded on load.
 * readProperty and writeProperty carry typed values across as Boolean, Long, String or String
 * array. ProfileSerializerOwn extends this class and falls back to it.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * GlobalConfigurationを利用したプロファイルの保存/削除処理.
 */
public class ProfileSerializerGC implements ProfileSerializer {

    /**
     * Shared with subclasses; every profile that load returns is created through it.
     */
    protected final ProfileManager pm;

    public ProfileSerializerGC(ProfileManager pm) {
        this.pm = pm;
    }

    /**
     * {@inheritDoc}
     */
    public Profile load(String id) {
        return load(ConfigurationHolder.getConfig(), id);
    }

    /**
     * 全てのプロファイルを削除する.
     */
    public void deleteAll() {
        GlobalConfiguration config = ConfigurationHolder.getConfig();
        // The trailing dot turns the root key into a prefix for all profiles, the same form
        // clearProperty uses for a single profile.
        String root = ConfigurationHolder.getHolder().getProfileRootKey()
                + ".";
        config.clearProperty(root);
    }

    /**
     * 指定されたIDのプロファイルを設定ファイルから読み込む(GlobalConfiguration向け).
     *
     * @param config GlobalConfiguration
     * @param id プロファイルオブジェクトのID
     * @return プロファイルオブジェクト
     */
    public Profile load(GlobalConfiguration config, String id) {
        if (id == null)
            throw new NullPointerException("id is null");

        AuthenticationLog.debug("read profile(GC): " + id);
        // The profile is created first and then filled from whichever keys exist, so an id with no
        // keys still yields a profile with an empty label.
        Profile prof = pm.createProfile(id);

        String root = ConfigurationHolder.getHolder().getProfileRootKey();
        String basePath = root + "." + id;
        boolean typeLoaded = false;

        // authentication type
        String key = basePath + ".type";
        // When .type is present it fixes the auth types, and the rule that derives types from
        // property names further down is skipped.
        if (config.containsKey(key)) {
            typeLoaded = true;
            String[] value = config.getStringArray(key);
            for (int i = 0; i < value.length; i++) {
                prof.addAuthType(value[i]);
            }
        }

        // authentication sequence
        key = basePath + ".sequence";
        Profile.AuthSequenceEntry[] sequence = GlobalConfigAssistant
                .readAuthSequence(config, key);
        try {
            if (sequence.length > 0) {
                // An empty sequence leaves the profile untouched. A rejected one is logged and
                // loading continues.
                prof.setAuthTypes(sequence);
            }
        } catch (AuthenticationException e) {
            AuthenticationLog.debug(e); // 例外をダンプ
        }

        // display name
        key = basePath + ".label";
        prof.setDisplayName(config.getString(key, ""));

        // comment
        key = basePath + ".comment";
        if (config.containsKey(key)) {
            prof.setComment(config.getString(key));
        }

        // generic attributes
        key = basePath + ".attributes";
        String[] subKeys = config.getKeys(key);
        // The +1 skips the dot after the prefix: for key r.p1.attributes, the child
        // r.p1.attributes.color yields the name color.
        int basePathLen = key.length() + 1;
        for (int i = 0; i < subKeys.length; i++) {
            String name = subKeys[i].substring(basePathLen);
            name = GlobalConfigAssistant.decodePropertyName(name);

            prof.setAttribute(name, config.getString(subKeys[i]));
        }

        key = basePath + ".config.authentication";
        subKeys = config.getKeys(key);
        basePathLen = key.length() + 1;
        for (int i = 0; i < subKeys.length; i++) {
            String name = subKeys[i].substring(basePathLen);
            name = GlobalConfigAssistant.decodePropertyName(name);

            // authentication properties
            prof.setAuthenticationProperty(name, readProperty(config, subKeys[i]));

            if (!typeLoaded) {
                // typeが明記されていないなら認証プロパティからtypeを導き出す
                int sep = name.indexOf(':');
                // A name such as ldap:host adds auth type ldap. A name with no colon, or one that
                // starts with the colon, adds nothing.
                if (0 < sep) {
                    String authType = name.substring(0, sep);
                    prof.addAuthType(authType);
                    AuthenticationLog.debugParam("Added authType: ", authType);
                }
            }
        }

        // 利用するドメイン名の復旧
        if (config.containsKey(basePath + ".config.directory.domains")) {
            // A domains list selects the per-domain layout, where each domain's keys sit under its
            // encoded name.
            String[] domains = config.getStringArray(basePath + ".config.directory.domains");
            for (int i = 0; i < domains.length; i++) {
                String domain = domains[i];
                // ドメイン名固定部分を構築.
                key = basePath + ".config.directory." + GlobalConfigAssistant.encodePropertyName(domain);
                subKeys = config.getKeys(key);
                basePathLen = key.length() + 1;
                for (int j = 0; j < subKeys.length; j++) {
                    String name = subKeys[j].substring(basePathLen);
                    name = GlobalConfigAssistant.decodePropertyName(name);

                    // ドメインのプロパティ保存
                    prof.setDirectoryProperty(domain, name,
                            readProperty(config, subKeys[j]));
                }
            }
        } else {
            // Without a domains list, each key under .config.directory is split at the first dot
            // after the prefix. For example, r.p1.config.directory.d1.host gives domain d1 and
            // property host; a key with no further dot is skipped.
            key = basePath + ".config.directory";
            subKeys = config.getKeys(key);
            basePathLen = key.length() + 1;
            for (int i = 0; i < subKeys.length; i++) {
                String name = subKeys[i];
                // "basePath + .config.directory." の ".config.directory" 以降を削除
                int sepIdx = name.indexOf('.', basePathLen);
                if (0 < sepIdx) {
                    String domain = name.substring(basePathLen, sepIdx);
                    domain = GlobalConfigAssistant.decodePropertyName(domain);

                    String shortKey = name.substring(sepIdx + 1);
                    shortKey = GlobalConfigAssistant.decodePropertyName(shortKey);

                    prof.setDirectoryProperty(domain, shortKey,
                            readProperty(config, name));
                }
            }
        }

        return prof;
    }

    /**
     * {@inheritDoc}
     */
    public void save(Profile prof) {
        if (prof == null)
            throw new NullPointerException("profile is null");
        GlobalConfiguration config = ConfigurationHolder.getConfig();
        AuthenticationLog.debug("write profile(GC): " + prof.getId());

        String root = ConfigurationHolder.getHolder().getProfileRootKey();

        String basePath = root + "." + prof.getId();
        // authentication type
        String key = basePath + ".type";
        // save only sets keys and never clears any; removing old values is left to clearProperty
        // or deleteAll.
        config.setStringArray(key, prof.getAuthTypes());

        // authentication sequence
        key = basePath + ".sequence";
        GlobalConfigAssistant.writeAuthSequence(config, key, prof);

        // display name
        key = basePath + ".label";
        config.setString(key, prof.getDisplayName());

        // comment
        if (null != prof.getComment()) {
            // A null comment writes nothing, which matches load, where a comment is set only when
            // its key exists.
            key = basePath + ".comment";
            config.setString(key, prof.getComment());
        }

        // generic attributes
        key = basePath + ".attributes.";
        // Attribute keys here already carry the trailing dot, whereas load skips that dot through
        // basePathLen.
        Iterator<Map.Entry<String, String>> iterAt = prof.getAttributes()
                .entrySet().iterator();
        while (iterAt.hasNext()) {
            final Map.Entry<String, String> entry = iterAt.next();
            String name = entry.getKey();
            name = GlobalConfigAssistant.encodePropertyName(name);

            config.setString(key + name, entry.getValue());
        }

        // authentication properties
        String authBasePath = basePath + ".config.authentication.";
        Map.Entry<String, Object>[] properties = prof.getAuthenticationProperties();
        for (int i = 0; i < properties.length; i++) {
            String name = properties[i].getKey();
            name = GlobalConfigAssistant.encodePropertyName(name);

            writeProperty(config, authBasePath + name, properties[i].getValue());
        }

        // 利用するドメイン名の登録
        String[] domainNames = prof.getDomainNames();
        // Writing the domain list is what steers load to the per-domain branch for this profile.
        config.setStringArray(basePath + ".config.directory.domains", domainNames);

        for (int i = 0; i < domainNames.length; i++) {
            String domain = domainNames[i];
            Map.Entry<String, Object>[] dirProps =
                prof.getDirectoryProperties(domain);

            String destDomain = GlobalConfigAssistant.encodePropertyName(domain);
            String domainPath = basePath + ".config.directory." + destDomain + ".";
            for (int j = 0; j < dirProps.length; j++) {
                String name = dirProps[j].getKey();
                name = GlobalConfigAssistant.encodePropertyName(name);

                // Values other than Boolean, Long, String or String array are not written by
                // writeProperty.
                writeProperty(config, domainPath + name, dirProps[j].getValue());
            }
        }
    }

    /**
     * 指定されたIDのプロファイルを削除する.
     *
     * @param id IDを指定する場合
     */
    public void delete(String id) {
        // 何もしない.
        // ProfileSerializerOwn では個々のプロファイルごとにファイルに保存するので
        // 実装が必要だが、GCは一括保存のため何もしない
    }

    /**
     * 指定されたIDのプロファイルが存在するか確認する.
     *
     * @param id IDを指定する場合
     * @return 指定のIDのプロファイルが存在すればtrue.
     */
    public boolean search(String id) {
        if (id == null)
            throw new NullPointerException("id is null");

        String root = ConfigurationHolder.getHolder().getProfileRootKey();
        return ConfigurationHolder.getConfig().containsKey(root + "." + id);
    }

    /**
     * 指定されたIDのプロファイルの設定を全て削除する.
     */
    public static void clearProperty(
            GlobalConfiguration config,
            String id) {

        if (config == null || id == null) {
            throw new NullPointerException("config or id is null");
        }

        String root = ConfigurationHolder.getHolder().getProfileRootKey();
        // With id p1 the prefix ends in p1 followed by a dot, so it is not also a prefix of keys
        // belonging to p10.
        String basePath = root + "." + id + ".";
        AuthenticationLog.debug("clearProperty - " + basePath);
        config.clearProperty(basePath);
    }

    private static Object readProperty(
            GlobalConfiguration config,
            String key) {

        // The stored type name selects the getter. An unknown or missing type gives null, which
        // callers pass on unchanged.
        String type = config.getType(key);
        Object ret = null;
        if ("boolean".equals(type)) {
            boolean value = config.getBoolean(key);
            ret = value ? Boolean.TRUE : Boolean.FALSE;
        } else if ("long".equals(type)) {
            ret = new Long(config.getLong(key));
        } else if ("String".equals(type)) {
            ret = config.getString(key);
        } else if ("StringArray".equals(type)) {
            ret = config.getStringArray(key);
        }

        return ret;
    }

    private static void writeProperty(
            GlobalConfiguration config,
            String key,
            Object value) {

        // Only these four types are written; any other value, including null, is skipped without
        // error.
        if (value instanceof Boolean) {
            config.setBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Long) {
            config.setLong(key, ((Long) value).longValue());
        } else if (value instanceof String) {
            config.setString(key, (String) value);
        } else if (value instanceof String[]) {
            config.setStringArray(key, (String[]) value);
        }
    }

}
