/*
 * Defines a fixed set of named exception kinds as shared constants, so kinds can be compared with
 * ==. Each constant registers itself by name in a static map while the class initializes. lookup
 * turns a name back into the constant. Only the constants declared here exist, because the
 * constructor is private.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfigurationExceptionType {
  /**
   * インデックス。Exceptionの種類名→Exceptionの種類オブジェクトというマップ構造を持ちます。
   */
  private static final Map INDEX = new HashMap();

  /**
   * IO エラー
   */
  public static final GlobalConfigurationExceptionType IO_ERROR = new GlobalConfigurationExceptionType(
      "IO_ERROR");

  public static final GlobalConfigurationExceptionType FILE_NOT_FOUND = new GlobalConfigurationExceptionType(
      "FILE_NOT_FOUND");

  public static final GlobalConfigurationExceptionType VALUE_NOT_FOUND = new GlobalConfigurationExceptionType(
      "VALUE_NOT_FOUND");
  
  public static final GlobalConfigurationExceptionType DEFFERENT_TYPE = new GlobalConfigurationExceptionType(
      "DEFFERENT_TYPE");

  public static final GlobalConfigurationExceptionType PARAMETER_ERROR = new GlobalConfigurationExceptionType(
      "PARAMETER_ERROR");

  public static final GlobalConfigurationExceptionType RELOAD_ERROR = new GlobalConfigurationExceptionType(
      "RELOAD_ERROR");

  public static final GlobalConfigurationExceptionType INIT_ERROR = new GlobalConfigurationExceptionType(
      "INIT_ERROR");

  public static final GlobalConfigurationExceptionType MAINTENANCE_ERROR = new GlobalConfigurationExceptionType(
      "MAINTENANCE_ERROR");

  public static final GlobalConfigurationExceptionType XML_CONFIGURATION_EXCEPTION = new GlobalConfigurationExceptionType(
      "XML_CONFIGURATION_EXCEPTION");

  private final String name;

  /**
   * 例外名を引数にコンストラクタ。privateなのでこのクラスからのみ使用可能となっています。
   * 
   * @param name インスタンス名
   */
  private GlobalConfigurationExceptionType(String name) {
    this.name = name;
    // INDEX is already non-null here only because its declaration comes before the constants in
    // textual order; if it were moved below them, class initialization would fail with a
    // NullPointerException.
    INDEX.put(name, this);
  }

  /**
   * 例外型名の取得メソッド
   * 
   * @return 例外型名
   */
  public String getName() {
    return this.name;
  }

  /**
   * 例外型名を引数として例外型オブジェクトを取得するメソッドです。
   * 
   * @param name 例外型名
   * @return 例外型オブジェクト
   */
  public static GlobalConfigurationExceptionType lookup(String name) {
    // Returns null for a name that matches no constant, and also for a null name, since HashMap
    // accepts a null key.
    return (GlobalConfigurationExceptionType) INDEX.get(name);
  }
}
