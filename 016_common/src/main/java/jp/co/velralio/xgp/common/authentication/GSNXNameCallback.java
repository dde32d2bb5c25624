package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

public class GSNXNameCallback
  implements Serializable, Callback
{
  private static final long serialVersionUID = 8399169384605977911L;
  private String inputName;

  public GSNXNameCallback(String prompt)
  {
    if ( ( prompt == null ) || ( prompt.length() == 0 ) )
    {
      throw new IllegalArgumentException();
    }
  }

  public void setName(String name)
  {
    this.inputName = name;
  }

  public String getName() {
    return this.inputName;
  }
}
