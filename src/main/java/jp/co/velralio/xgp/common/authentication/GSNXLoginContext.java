/*
 * Declares a login context that logs in and out, both able to fail with LoginException, and
 * returns its Subject.
 */
package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public abstract interface GSNXLoginContext
{
  public abstract void login()
    throws LoginException;

  public abstract void logout()
    throws LoginException;

  public abstract Subject getSubject();
}
