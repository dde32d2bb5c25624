/*
 * Provides the one configuration object for the "passoire" authentication type. Both property
 * arrays given to the superclass are empty, and the nested Key and KeyProperty holders declare no
 * constants and cannot be instantiated.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import jp.co.velralio.xgp.common.authentication.AbstractConfiguration;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.Property;

public class PassoireConfiguration extends AbstractConfiguration {
  public static final String AUTHENTICATION_TYPE = "passoire";

  public static final Configuration INSTANCE = new PassoireConfiguration();

  private PassoireConfiguration() {
    super(new Property[0], new Property[0]);
  }

  public final String getAuthType() {
    return AUTHENTICATION_TYPE;
  }

  public static class Key {
    private Key() {
    }
  }

  public static class KeyProperty {
    private KeyProperty() {
    }
  }
}
