/*
 * Builds JAAS-style login module configurations for an application name, each entry a map of
 * module class name, control flag and an unmodifiable option map. The name prof_device_sso gets a
 * fixed two-module list; any other name is looked up as a Profile, whose prepare modules, auth
 * sequence and optional SSO module become entries. Sequence entries, single or group, are wrapped
 * as RequiredLoginModule or OptionalLoginModule carrying GroupLoginModule.ModuleInfo arrays.
 * initialize stores the global configuration once, and the SSO switch is read from it.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

public class GSNXConfiguration
{
  /**
   * Set once by initialize; later calls, even with a different config, are ignored.
   */
  private static boolean initialized = false;

  public static synchronized void initialize( GlobalConfiguration config )
  {
    if ( !initialized )
    {
      ConfigurationHolder.setConfig(config);

      initialized = true;
    }
  }

  public static Map[] getAppConfigurationEntry(String appName)
  {
    if ( "prof_device_sso".equals( appName ) )
    {
      // Both entries share one option map, and the option is an unmodifiable view, so the
      // profileID put after building shows in both; the result is [SsoLoginModule optional,
      // PassoireLoginModule required], each with profileID mapped to null.
      List configs = new ArrayList();

      Map passoireEntryConfig = new HashMap();
      configs.add( newLoginModuleConfig(PassoireLoginModule.class.getName(), "required", passoireEntryConfig) );

      passoireEntryConfig.put( "profileID", null );

      Map ssoEntryConfig = passoireEntryConfig;
      configs.add( 0, newLoginModuleConfig(SsoLoginModule.class.getName(), "optional", ssoEntryConfig) );

      AuthenticationLog.debugParam( "Added SSOLoginModule: configs=", ssoEntryConfig );
      return (Map[])configs.toArray(new Map[configs.size()]);
    }
    Profile prof = ProfileManager.INSTANCE.getProfile( appName );
    // An unknown application name yields null rather than an empty array.
    if ( prof == null )
    {
      return null;
    }

    // Starts as required; once any auth type is builtin it becomes sufficient and stays so for
    // every later entry.
    String controlFlag = "required";
    List result = new ArrayList();

    ConfigurationManager mgr = new ConfigurationManager();

    String[] authTypes = prof.getAuthTypes();
    String alias = prof.getAttribute( "Authentication:alias" );
    // Every single-entry option map carries the alias when set, otherwise the application name, as
    // profileID.
    String profileId = null != alias ? alias : appName;
    for ( int i = 0; i < authTypes.length; ++i )
    {
      String type = authTypes[i];

      InternalProvider ip = ProviderManager.getInstance().getInternalProvider( type );
      // Only types whose provider has a prepare class add an entry, always optional, using the
      // per-type child profile or the parent profile when there is none.
      if ( (ip != null) && (ip.getPrepareLoginModuleClass() != null) )
      {
        Profile childProf = ProfileUtil.getProfile( appName, type );
        if ( childProf == null )
        {
          childProf = prof;
        }

        Map configs = ip.getPrepareLoginModuleOptions( childProf );
        result.add( newLoginModuleConfig( ip.getPrepareLoginModuleClass(), "optional", configs ) );
      }

      if ( "builtin".equals( type ) )
      {
        controlFlag = "sufficient";
      }

    }

    Profile.AuthSequenceEntry[] entries = prof.getAuthSequence();
    for ( int i = 0; i < entries.length; ++i )
    {
      Profile.AuthSequenceEntry entry = entries[i];
      if ( entry instanceof Profile.SingleEntry )
      {
        Profile.SingleEntry singleEntry = (Profile.SingleEntry)entry;

        // Unless sufficient, the flag follows this entry's required setting and is kept for later
        // group entries too, so a required group placed after an optional single entry is added
        // with the optional flag.
        if ( !"sufficient".equals( controlFlag ) )
        {
          controlFlag = singleEntry.isRequired() ? "required" : "optional";
        }

        AuthenticationLog.debugParam( "Adding authentication:", singleEntry.getAuthType() );
        Provider provider = ConfigurationManager.getProvider( singleEntry.getAuthType() );

        Profile childProf = resolveAuthProfile( prof, singleEntry.getAuthType() );
        // A type with no provider is skipped without error.
        if ( provider != null )
        {
          Map configs = provider.setUpProfile( childProf );
          configs.put( "profileID", profileId );
          String moduleName = null;
          // Sufficient as well as required lead to RequiredLoginModule; only optional uses
          // OptionalLoginModule.
          if ( "optional".equals( controlFlag ) )
          {
            moduleName = OptionalLoginModule.class.getName();
          }
          else
          {
            moduleName = RequiredLoginModule.class.getName();
          }

          result.add( newSingleModuleConfig( new GroupLoginModule.ModuleInfo( singleEntry, provider.getLoginModuleClass(), configs ), moduleName, controlFlag ) );

          AuthenticationLog.debug( "Added LoginModule:", provider.getLoginModuleClass(), ", configs=", "" );
        }

      }
      else
      {
        Profile.GroupEntry groupEntry = (Profile.GroupEntry)entry;
        GroupLoginModule.ModuleInfo[] infos = buildGroupModuleInfos( groupEntry, mgr, prof );

        Map configs = new HashMap();
        configs.put( "ModuleInfo", infos );

        if (groupEntry.isRequired()) {
          AuthenticationLog.debug( "Adding REQUIRED LoginModule" );
          String moduleName = RequiredLoginModule.class.getName();
          result.add( newLoginModuleConfig( moduleName, controlFlag, configs ) );
        } else {
          AuthenticationLog.debug( "Adding OPTIONAL LoginModule" );
          // Example: an optional group of A (required) and B (optional) yields a
          // RequiredLoginModule entry for A under the current flag, then an OptionalLoginModule
          // entry holding only B; if every member is required, the optional entry is still added
          // with an empty array.
          List optionalModuleInfos = new ArrayList( infos.length );
          for ( int j = 0; j < infos.length; ++j )
          {
            // Required members of an optional group become single required modules
            if ( infos[j].isRequired() )
            {
              String moduleName = RequiredLoginModule.class.getName();
              result.add( newSingleModuleConfig( infos[j], moduleName, controlFlag ) );

              AuthenticationLog.debug( "to Single LoginModule: " + infos[j].getLoginModuleClass() );
            }
            else {
              optionalModuleInfos.add( infos[j] );
            }

          }

          // Replaces the full member list put earlier with just the optional members.
          configs.put( "ModuleInfo", optionalModuleInfos.toArray( new GroupLoginModule.ModuleInfo[optionalModuleInfos.size()] ) );
          String moduleName = OptionalLoginModule.class.getName();
          result.add( newLoginModuleConfig( moduleName, "optional", configs ) );
        }
      }
    }

    // Defaults to on when the key is absent; the SSO entry is inserted at index 0, so it comes
    // first in the returned array.
    boolean isenableSSO = ConfigurationHolder.getConfig().getBoolean( "Authentication.enablesSSO", true );
    if ( isenableSSO )
    {
      Map ssoConfigs = new HashMap();

      ssoConfigs.put( "profileID", profileId );
      result.add( 0, newLoginModuleConfig(SsoLoginModule.class.getName(), "optional", ssoConfigs) );

      AuthenticationLog.debugParam( "Added SSOLoginModule: configs=", ssoConfigs );
    }

    return (Map[])result.toArray(new Map[result.size()]);
  }

  public void refresh()
  {
  }

  private static Profile resolveAuthProfile( Profile prof, String authName )
  {
    // Without a child profile id the parent profile is used; otherwise the child is looked up by
    // its id.
    String childProfId = ProfileUtil.getChildProfileId( prof.getId(), authName );
    if ( childProfId == null )
    {
      return prof;
    }
    return ProfileManager.INSTANCE.getProfile( childProfId );
  }

  /**
   * Members without a provider are skipped, so the array can be shorter than the group; profileID
   * falls back to the profile id, not the application name used for single entries.
   */
  private static GroupLoginModule.ModuleInfo[] buildGroupModuleInfos( Profile.GroupEntry group, ConfigurationManager mgr, Profile prof )
  {
    List ret = new ArrayList( group.size() );
    for ( int i = 0; i < group.size(); ++i )
    {
      Profile.SingleEntry entry = group.getEntry( i );

      AuthenticationLog.debugParam( "Adding authentication:", entry.getAuthType() );
      Provider provider = ConfigurationManager.getProvider( entry.getAuthType() );

      Profile childProf = resolveAuthProfile( prof, entry.getAuthType() );
      if ( provider != null )
      {
        Map configs = provider.setUpProfile( childProf );
        String pid = prof.getAttribute( "Authentication:alias" );
        configs.put( "profileID", null != pid ? pid : prof.getId() );
        ret.add( new GroupLoginModule.ModuleInfo( entry, provider.getLoginModuleClass(), configs ) );
        AuthenticationLog.debug( "Added LoginModule:", provider.getLoginModuleClass(), ", configs=", "" );
      }
    }

    return (GroupLoginModule.ModuleInfo[])ret.toArray(new GroupLoginModule.ModuleInfo[ret.size()]);
  }

  private static Map newLoginModuleConfig(String className, String controlFlag, Map configs)
  {
    Map ret = new HashMap();
    ret.put( "loginModuleName", className );
    ret.put( "controlFlag", controlFlag );
    // unmodifiableMap wraps rather than copies, so later puts into configs remain visible in the
    // entry.
    ret.put( "option", Collections.unmodifiableMap( configs ) );
    return ret;
  }

  /**
   * Wraps one ModuleInfo in a one-element array so single entries have the same option shape as
   * groups.
   */
  private static Map newSingleModuleConfig( GroupLoginModule.ModuleInfo groupInfo, String moduleName, String controlFlag ) {
    Map configs = new HashMap();
    configs.put( "ModuleInfo", new GroupLoginModule.ModuleInfo[] { groupInfo } );
    return newLoginModuleConfig( moduleName, controlFlag, configs );
  }

  public static final class KeySet {
    public KeySet()
    {
    }
  }

  public static final class ControlFlag
  {
  }
}
