/*
 * Loads the Authentication screen items with no filter; initialize parses only once, and a failed
 * load leaves initialized false so the next call tries again.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.io.IOException;

public class SI_Authentication {

  private DisplayItemReader reader = null;

  private boolean initialized = false;

  public SI_Authentication(String sourcePath) {
    this.reader = new DisplayItemReader(sourcePath, "Authentication", null);
  }

  public void initialize() throws IOException {
    if (!this.initialized) {
      this.reader.load();
      this.initialized = true;
    }
  }

  public DisplayItemReader getDisplayItemReader() {
    return this.reader;
  }

}
