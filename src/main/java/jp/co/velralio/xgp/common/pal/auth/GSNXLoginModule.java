/*
 * Extends the JAAS LoginModule interface without adding methods, so implementers supply only the
 * standard JAAS login methods.
 */
package jp.co.velralio.xgp.common.pal.auth;

import javax.security.auth.spi.LoginModule;

public interface GSNXLoginModule extends LoginModule {
}
