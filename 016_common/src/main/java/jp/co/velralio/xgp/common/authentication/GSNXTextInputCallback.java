package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

public class GSNXTextInputCallback
  implements Serializable, Callback
{
  private static final long serialVersionUID = 8751184466944121364L;
  private String prompt;
  private String inputText;

  public GSNXTextInputCallback(String prompt)
  {
    if ( ( prompt == null ) || ( prompt.length() == 0 ) ) {
      throw new IllegalArgumentException();
    }
    this.prompt = prompt;
  }

  public String getPrompt()
  {
    return this.prompt;
  }

  public void setText(String text)
  {
    this.inputText = text;
  }

  public String getText() {
    return this.inputText;
  }
}
