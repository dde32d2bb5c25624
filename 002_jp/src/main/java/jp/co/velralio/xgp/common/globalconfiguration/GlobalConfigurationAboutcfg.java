/*
 * Each public method first makes sure the global configuration factory can supply an instance,
 * turning any failure into a bare IOException. It then passes the writer, response format and
 * arguments unchanged to the matching static operation on CachedConfiguration, so no state is held
 * here.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.IOException;
import java.io.PrintWriter;

public class GlobalConfigurationAboutcfg {

  private void init() throws IOException {
    try {
      // The returned instance is discarded; the call is made only for what getInstance does when
      // no shared instance exists yet.
      GlobalConfigurationFactory.getInstance();
    } catch (Exception ignore) {
      throw new IOException();
    }

  }

  public void get(PrintWriter writer, String resFormat, String targetKey)
      throws IOException {
    init();
    CachedConfiguration.getData(writer, resFormat, targetKey);
  }

  public void set(PrintWriter writer, String resFormat, String targetKey,
      String type, String value) throws IOException {
    init();
    CachedConfiguration.setData(writer, resFormat, targetKey, type, value);
  }

  public void delete(PrintWriter writer, String resFormat, String targetKey)
      throws IOException {
    init();
    CachedConfiguration.deleteData(writer, resFormat, targetKey);
  }

  public void export(PrintWriter writer, String resFormat, boolean showHip)
      throws IOException {
    init();
    CachedConfiguration.export(writer, resFormat, showHip);
  }

}
