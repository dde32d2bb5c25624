/*
 * Loads the Metadata screen items through the caller's filter; initialize parses once per
 * instance, and a load that throws is retried on the next call.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.io.IOException;

public class SI_Metadata {

  private DisplayItemReader reader = null;

  private boolean initialized = false;

  public SI_Metadata(String sourcePath, DisplayItemFilter filter) {
    this.reader = new DisplayItemReader(sourcePath, "Metadata", filter);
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
