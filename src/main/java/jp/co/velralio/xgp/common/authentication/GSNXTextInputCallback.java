package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.callback.TextInputCallback;

/**
 * A TextInputCallback, so that callback handlers answering TextInputCallback fill it.
 */
public class GSNXTextInputCallback
  extends TextInputCallback
{
  private static final long serialVersionUID = 8751184466944121364L;

  /**
   * TextInputCallback throws IllegalArgumentException for a null or empty prompt.
   */
  public GSNXTextInputCallback(String prompt)
  {
    super(prompt);
  }
}
