/*
 * Provides the one configuration object for the "builtin" authentication type, along with its
 * login module class name. The superclass receives a single string property, acceptsGuest, as the
 * only entry of the first property array, and an empty second array. The nested holders are
 * constant classes that cannot be instantiated.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import jp.co.velralio.xgp.common.authentication.AbstractConfiguration;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.Property;

public class BuiltinAdminConfiguration extends AbstractConfiguration {
  public static final String AUTHENTICATION_TYPE = "builtin";
  public static final Configuration INSTANCE = new BuiltinAdminConfiguration();
  private BuiltinAdminConfiguration() {
    super(new Property[] { KeyProperty.ACCEPTS_GUEST }, new Property[0]);
  }
  public final String getAuthType() {
    return AUTHENTICATION_TYPE;
  }
  public String getLoginModuleClass() {
    return "jp.co.velralio.xgp.common.authentication.BuiltinAdminLoginModule";
  }
  public static class Key {
    public static final String ACCEPTS_GUEST = "acceptsGuest";
    private Key() {
    }
  }
  public static class KeyProperty {
    /**
     * The key names the type twice, so BuiltinAdminProvider.setUpProfile strips "builtin:" two
     * times and exposes this value as plain "acceptsGuest".
     */
    public static final Property ACCEPTS_GUEST = createProperty("builtin:builtin:acceptsGuest", false);
    private KeyProperty() {
    }
  }
  static Property createProperty(final String key, final boolean required) {
    return AbstractConfiguration.newStringProperty(key, false);
  }
}
