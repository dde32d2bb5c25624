package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.callback.NameCallback;

/**
 * A NameCallback, so that callback handlers answering NameCallback fill it.
 */
public class GSNXNameCallback
  extends NameCallback
{
  private static final long serialVersionUID = 8399169384605977911L;
  private String inputName;

  public GSNXNameCallback(String prompt)
  {
    super(prompt);
  }

  public void setName(String name)
  {
    this.inputName = name;
  }

  public String getName() {
    return this.inputName;
  }
}
