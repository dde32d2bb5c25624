/*
 * Keeps one list in a static field shared by all callers; getResult returns null until setResult
 * is called.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.List;

public class SI_ProjectSearchResult {

  private static List result = null;

  public SI_ProjectSearchResult() {
  }

  public static void setResult(List result) {
    SI_ProjectSearchResult.result = result;
  }

  public static List getResult() {
    return SI_ProjectSearchResult.result;
  }

}
