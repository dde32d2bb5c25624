package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.callback.TextInputCallback;

/**
 * A TextInputCallback, so that callback handlers answering TextInputCallback fill it.
 */
public class GSNXTextInputCallback
  extends TextInputCallback
{
  private static final long serialVersionUID = 8751184466944121364L;
  private String prompt;
  private String inputText;

  public GSNXTextInputCallback(String prompt)
  {
    super(prompt);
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
