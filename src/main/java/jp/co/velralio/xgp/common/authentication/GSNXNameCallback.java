package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.callback.NameCallback;

/**
 * A NameCallback, so that callback handlers answering NameCallback fill it.
 */
public class GSNXNameCallback
  extends NameCallback
{
  private static final long serialVersionUID = 8399169384605977911L;

  public GSNXNameCallback(String prompt)
  {
    // NameCallback throws IllegalArgumentException for a null or empty prompt.
    super(prompt);
  }
}
