/*
 * Builds JAAS login configuration in memory from the global configuration and from authentication
 * profiles, so that a login context looks up its module stack here instead of in a jaas.conf file.
 * initialize stores the global configuration in ConfigurationHolder and registers one instance as
 * the JVM-wide Configuration. Each getAppConfigurationEntry call then builds a fresh entry array
 * for the requested name. The order of that array is optional prepare modules, then wrappers for
 * the profile's auth sequence, with an optional SSO module put in front when enabled. Single and
 * grouped sequence entries are both wrapped in RequiredLoginModule or OptionalLoginModule, which
 * receive their real modules as ModuleInfo arrays under the "ModuleInfo" option.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * グローバルコンフィグレーションとプロファイルから、jaas.conf 相当の設定をオンメモリで返却する。
 * @see ConfigurationManager
 */
public class ConfigurationByGC extends javax.security.auth.login.Configuration {
  /**
   * Configuration インスタンスの初期化を完了しているか否かを示すフラグ<br>
   * ConfigurationByGC インスタンスは、JVM上に一つのみ初期化される.
   */
  private static boolean initialized = false;
  /**
   * krb5 設定ファイルのパスを示すグローバルコンフィグレーションレジストリのラベル
   */
  public static final String GC_TAG_KRB_AUTHENTICATION = "krbAuthentication";
  /**
   * krb5 設定ファイルのパスを示すグローバルコンフィグレーションレジストリのラベル
   */
  public static final String GC_TAG_XG_KRB_AUTHENTICATION =
      "common.auth.krb5.confPath";

  /**
   * Configuration インスタンスの初期化を行う
   * <p>
   * Configuration インスタンスは、JVM上に一つのみ初期化される.
   * <p>
   * 初期化により、JVMにディフォルトのConfigurationとして登録する.
   * <p>
   * ConfigurationByGC は javax.security.auth.login.Configuration クラスを継承しているため
   * javax.security.auth.login.Configuration.setConfiguration(Configuration) を呼び出し、
   * システムコンフィグレーションに登録する。
   * <p>
   * Configuration の登録に失敗した場合には、SecurityException が送出される。
   * <p>
   * 再度初期化が行われた場合は、無視される。
   * @param cfg GlobalConfiguration
   */
  public static synchronized void initialize(GlobalConfiguration cfg) {
    // ---------------------------------------
    // 一つの JVM に一つの ConfigurationByGC が初期化されればよい
    // 既に初期化された場合、何もせずに返す。
    // ---------------------------------------
    if (initialized) {
      // The whole method is synchronized on the class, so this check and the later assignment of
      // initialized cannot interleave between threads.
      return;
    }

    // グローバルコンフィグレーションを保持する
    ConfigurationHolder.setConfig(cfg);

    // The global configuration has already been stored at this point, so it stays in
    // ConfigurationHolder even when registration fails below.
    try {
      javax.security.auth.login.Configuration.setConfiguration(new ConfigurationByGC());
    } catch (SecurityException exception) {
      AuthenticationLog.debug("Unexpected security exception.", exception);
      // The exception is rethrown before initialized is set, so a later initialize call tries the
      // registration again.
      throw exception;
    }
    initialized = true;
  }

  /**
   * Finally authentication process will be realized by stack of LoginModules, Operations specified in AppConfigurationEntry[] will
   * be done by using Profile object specified by the given application name via ProfileManager. If Profile object for the
   * specified application name does not exist, null will be returned. <br>
   *
   * Each single entry is wrapped into RequiredLoginModule or OptionalLoginModule with one ModuleInfo. On the other hand, grouped
   * elements will be passed to RequiredLoginModule or OptionalLoginModule as a set of ModuleInfo.
   *
   * @param applicationName
   *          Name by which to identify AppConfigurationEntry for Configuration.
   * @return AppConfigurationEntry[] which includes sets of LoginModule.
   */
  public AppConfigurationEntry[] getAppConfigurationEntry(String applicationName) {
    // The device SSO name is handled without any profile lookup and always yields exactly two
    // entries: SsoLoginModule as OPTIONAL, then PassoireLoginModule as REQUIRED.
    if ("prof_device_sso".equals(applicationName)) {
      // デバイスSSOは特殊処理とし、PassoireLoginModule と SsoLoginModule を登録する。
      List/* <AppConfigurationEntry> */vector = new ArrayList/* <AppConfigurationEntry> */();
      // One options map is shared by both entries, with profileID mapped to null.
      Map configs = new HashMap();
      configs.put("profileID", null);
      // =============================
      // (1) パソワイエ認証の処理(REQUIRED)
      // =============================
      // PassoireLoginModule is added first, but the SSO entry inserted at index 0 below runs
      // before it.
      vector.add(new AppConfigurationEntry(PassoireLoginModule.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, configs));
      // =============================
      // SSOLoginModuleの追加
      // =============================
      // SSOLoginModuleは一番最初に実行する
      vector.add(0, new AppConfigurationEntry(SsoLoginModule.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, configs));
      AuthenticationLog.debugParam("Added SSOLoginModule: configs=", configs);

      AppConfigurationEntry[] results = new AppConfigurationEntry[vector.size()];
      vector.toArray(results);
      return results;
    }



    // For every other name the profile must exist, and the array is rebuilt from it on every call.
    Profile profile = ProfileManager.INSTANCE.getProfile(applicationName);
    if (null == profile) {
      // プロファイルが無い場合は、呼び出し元にnullを返す
      return null;
    }
      // =============================
      // プロファイルに基づく登録
      // =============================
      List/* <AppConfigurationEntry> */vector = new ArrayList/* <AppConfigurationEntry> */();
      ConfigurationManager cm = new ConfigurationManager();

      String[] authtypes = profile.getAuthTypes();
      // The flag starts as REQUIRED and is carried across both loops below, so a value set for one
      // entry can affect later ones.
      AppConfigurationEntry.LoginModuleControlFlag flag =
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
      // The profile's alias is preferred as the profileID for single entries and the SSO entry,
      // and the application name is used when there is no alias.
      String profileKey = profile.getAttribute("Authentication:alias");
      if (null == profileKey) {
        profileKey = applicationName;
      }
      for (int i = 0; i < authtypes.length; i++) {
        /////////////////////////////////////////////
        // 準備用 LoginModule の登録
        /////////////////////////////////////////////
        InternalProvider prepareProvider =
            ProviderManager.getInstance().getInternalProvider(authtypes[i]);
        // A prepare module is added only when the auth type's internal provider declares a class,
        // and it is always OPTIONAL, so its failure alone does not fail the login.
        if (prepareProvider != null && prepareProvider.getPrepareLoginModuleClass() != null) {
          Profile prepareProfile = ProfileUtil.getProfile(applicationName, authtypes[i]);
          // When no per-auth-type profile exists, the prepare module's options come from the main
          // profile.
          if (prepareProfile == null) {
            prepareProfile = profile;
          }
          Map configs = prepareProvider.getPrepareLoginModuleOptions(prepareProfile);
          vector.add(new AppConfigurationEntry(prepareProvider.getPrepareLoginModuleClass(),
              AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, configs));
        }
        /////////////////////////////////////////////
        // 認証タイプ builtin の処理
        /////////////////////////////////////////////
        if ("builtin".equals(authtypes[i])) {
          // Once any auth type is "builtin", the flag stays SUFFICIENT for the rest of the method,
          // because the sequence loop below only changes flags that are not SUFFICIENT. For
          // example, with auth types {"builtin","ldap"}, every single-entry wrapper is added as
          // SUFFICIENT.
          flag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
        }
      }

      // =============================
      // (4) Provider・Connectorに対応したLoginModuleの登録
      // =============================
      Profile.AuthSequenceEntry[] seqs = profile.getAuthSequence();
      for (int i = 0; i < seqs.length; i++) {
        Profile.AuthSequenceEntry entry = seqs[i];
        if (entry instanceof Profile.SingleEntry) {
          Profile.SingleEntry sEntry = (Profile.SingleEntry) entry;
          // SUFFICIENT でなければ、エントリの必須指定に従う
          if (!AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT.equals(flag)) {
            // Without builtin, each single entry sets the flag from its own required setting, and
            // that value stays in effect for the group entries that follow.
            if (sEntry.isRequired()) {
              flag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
            } else {
              flag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
            }
          }

          // すべて「単独認証」として実行する。
          // 単独認証の受け皿の LoginModule にセットアップするのみ。
          AuthenticationLog.debugParam("Adding authentication:", sEntry.getAuthType());
          // When no provider exists for the auth type, the entry is skipped and nothing is added
          // for it.
          final Provider entryProvider = ConfigurationManager.getProvider(sEntry.getAuthType());

          Profile authProfile = resolveChildProfile(profile, sEntry.getAuthType());

          if (entryProvider != null) {
            // profileID is written into the map returned by the provider, which is then passed on
            // inside the ModuleInfo.
            Map configs = entryProvider.setUpProfile(authProfile);
            // 設定済みコンフィグに profileID を設定する
            configs.put("profileID", profileKey);

            String className = entryProvider.getLoginModuleClass();
            AppConfigurationEntry.LoginModuleControlFlag controller = flag;
            Class lmClass = null;
            // Only OPTIONAL picks OptionalLoginModule, so both REQUIRED and SUFFICIENT use
            // RequiredLoginModule, and the JAAS flag is the controller value itself.
            if (AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL.equals(controller)) {
              lmClass = OptionalLoginModule.class;
            } else {
              lmClass = RequiredLoginModule.class;
            }
            // 単独の ModuleInfo として登録する
            GroupLoginModule.ModuleInfo[] infos =
                { new GroupLoginModule.ModuleInfo(sEntry, className, configs) };
            vector.add(createModuleEntry(infos[0], lmClass.getName(), controller));
            AuthenticationLog.debug("Added LoginModule:", entryProvider.getLoginModuleClass(),
                ", configs=", "");
          }
        } else {
          Profile.GroupEntry gEntry = (Profile.GroupEntry) entry;

          // Group members get their profileID from the profile alias or the profile id, not the
          // application name, because buildGroupModuleInfos decides the fallback itself.
          GroupLoginModule.ModuleInfo[] infos = buildGroupModuleInfos(gEntry, cm, profile);

          Map configs = new HashMap();
          configs.put("ModuleInfo", infos);
          // A required group becomes one RequiredLoginModule entry holding every member. Its flag
          // is REQUIRED, or SUFFICIENT when builtin is present.
          if (gEntry.isRequired()) {
            AuthenticationLog.debug("Adding REQUIRED LoginModule");
            vector.add(new AppConfigurationEntry(RequiredLoginModule.class.getName(),
                AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT.equals(flag) ? flag
                    : AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, configs));
          } else {
            AuthenticationLog.debug("Adding OPTIONAL LoginModule");

            // An optional group is split up. Each required member gets its own RequiredLoginModule
            // entry, and the rest share one OptionalLoginModule entry. For example, members A
            // (required), B and C give Required[A] and then Optional[B, C].
            List modules = new ArrayList(infos.length);
            for (int j = 0; j < infos.length; j++) {
              if (infos[j].isRequired()) {
                AppConfigurationEntry entry2 =
                    createModuleEntry(infos[j], RequiredLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT.equals(flag) ? flag
                            : AppConfigurationEntry.LoginModuleControlFlag.REQUIRED);
                vector.add(entry2);
                AuthenticationLog.debug(new StringBuffer().append("to Single LoginModule: ")
                    .append(infos[j].getLoginModuleClass()).toString());
              } else {
                modules.add(infos[j]);
              }
            }
            // This replaces the full member array stored earlier with the non-required members
            // only. The optional entry is still added when that array is empty.
            configs.put("ModuleInfo",
                modules.toArray(new GroupLoginModule.ModuleInfo[modules.size()]));
            vector.add(new AppConfigurationEntry(OptionalLoginModule.class.getName(),
                AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, configs));
          }
    }
      }
        // SSO is on unless the global configuration sets this key to false. It is added last but
        // inserted at index 0, so it comes before the prepare modules and every sequence entry.
        if (ConfigurationHolder.getConfig().getBoolean("Authentication.enablesSSO", true)) {
          // ==================================
          // SSOLoginModuleの追加は
          // 一番最初に実行する
          // ==================================
          Map configs = new HashMap();
          configs.put("profileID", profileKey);
          vector.add(0, new AppConfigurationEntry(SsoLoginModule.class.getName(),
              AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL, configs));
          AuthenticationLog.debugParam("Added SSOLoginModule: configs=", configs);
        }

      AppConfigurationEntry[] results = new AppConfigurationEntry[vector.size()];
      vector.toArray(results);
      return results;
  }

  /**
   * Returns the parent profile when no child profile id is defined for the auth type. Otherwise it
   * returns the ProfileManager lookup of the child id as is.
   */
  private static Profile resolveChildProfile(Profile profile, String authType) {
    String childProfileId = ProfileUtil.getChildProfileId(profile.getId(), authType);
    if (childProfileId == null){
      return profile;
    }
    return ProfileManager.INSTANCE.getProfile(childProfileId);
  }

  /**
   * GroupEntry内のSingleEntryを取り出し、必要なセットアップを行う
   * @param entry GroupEntry
   * @param cm ConfigurationManager
   * @param pro Profileクラスのインスタンス
   * @return ModuleInfo[]
   */
  private GroupLoginModule.ModuleInfo[] buildGroupModuleInfos(Profile.GroupEntry entry,
      ConfigurationManager cm, Profile pro) {
    // Members whose provider is missing are left out, so the returned array can be shorter than
    // the group, or empty.
    List modules = new ArrayList(entry.size());
    for (int j = 0; j < entry.size(); j++) {
      Profile.SingleEntry sEntry = entry.getEntry(j);
      AuthenticationLog.debugParam("Adding authentication:", sEntry.getAuthType());

      Provider entryProvider = ConfigurationManager.getProvider(sEntry.getAuthType());

      Profile authProfile = resolveChildProfile(pro, sEntry.getAuthType());

      if (entryProvider != null) {
        Map configs = entryProvider.setUpProfile(authProfile);
        // 設定済みコンフィグに profileID を設定する
        String profileKey = pro.getAttribute("Authentication:alias");
        if (null == profileKey) {
          profileKey = pro.getId();
        }
        configs.put("profileID", profileKey);

        String className = entryProvider.getLoginModuleClass();
        modules.add(new GroupLoginModule.ModuleInfo(sEntry, className, configs));
        AuthenticationLog.debug("Added LoginModule:", entryProvider.getLoginModuleClass(),
            ", configs=", "");
      }
    }
    return (GroupLoginModule.ModuleInfo[]) modules
        .toArray(new GroupLoginModule.ModuleInfo[modules.size()]);
  }

  /**
   * 単独認証のLoginModule用に ModuleInfo を1つ持つ
   * AppConfigurationEntry を作成する
   * @param moduleInfo GroupLoginModule.ModuleInfo
   * @param moduleClassName String
   * @param controlFlag AppConfigurationEntry.LoginModuleControlFlag
   * @return AppConfigurationEntry
   */
  private static AppConfigurationEntry createModuleEntry(
      GroupLoginModule.ModuleInfo moduleInfo, String moduleClassName,
      AppConfigurationEntry.LoginModuleControlFlag controlFlag) {

    // The single ModuleInfo is wrapped in a one-element array under the same "ModuleInfo" key that
    // group entries use, so both wrapper modules read their options in one shape.
    Map configs = new HashMap();
    configs.put("ModuleInfo", new GroupLoginModule.ModuleInfo[] { moduleInfo });

    return new AppConfigurationEntry(moduleClassName, controlFlag, configs);
  }

  /*
   * (非 Javadoc)
   *
   * @see javax.security.auth.login.Configuration#refresh()
   */
  public void refresh() {
    // noop
  }
}
