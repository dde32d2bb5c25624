package jp.co.velralio.xgp.common.authentication.io;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

interface ProfileSource {

  /**
   * Removes every stored profile; used before a full resync.
   */
  public abstract void deleteAll();

  public abstract Profile load(GlobalConfiguration gconfig, String id);
}
