/*
 * Callback for releasing focus; the flag tells whether focus moves forward.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

public interface Focusable {
  public void focusOut(boolean forward);
}
