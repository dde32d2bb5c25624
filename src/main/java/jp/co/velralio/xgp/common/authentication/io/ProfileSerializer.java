/*
 * Id-based profile storage contract: load, save, delete and search, on top of ProfileSource's
 * clearing and configuration-based loading.
 */
package jp.co.velralio.xgp.common.authentication.io;

import jp.co.velralio.xgp.common.authentication.Profile;

public interface ProfileSerializer extends ProfileSource {

  public abstract Profile load(String id);

  public abstract void save(Profile profile);

  public abstract void delete(String id);

  public abstract boolean search(String id);
}
