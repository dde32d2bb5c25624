/*
 * Package-private contract: load one profile from a given configuration, or delete all stored
 * profiles.
 */
package jp.co.velralio.xgp.common.authentication.io;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

interface ProfileAccess {

    void deleteAll();

    Profile load(GlobalConfiguration config, String id);
}
