package jp.co.velralio.xgp.common.globalconfiguration;

import java.util.HashMap;
import java.util.Iterator;

/**
 * グローバル個別設定情報の取得、設定の実装クラス。
 */
class GlobalConfigurationImpl2 implements GlobalConfigurationExtension {

  // システムのインストールパス
  private String installPath = null;
  // システムのデータパス
  private String dataPath = null;
  
  /**
   * インスタンスを生成する。
   * 
   * @throws GlobalConfigurationException 初期化に失敗した場合。
   */
  public GlobalConfigurationImpl2() throws GlobalConfigurationException {
    // A missing xgp.installPath or xgp.dataPath property makes trim() throw NullPointerException,
    // which the second catch reports as INIT_ERROR.
    try {
      // システムのインストールパスを取得する。
      installPath = System.getProperty("xgp.installPath").trim();
      // Both paths must end with a separator, because GlobalRepository appends folder names
      // directly, for example "/opt/x" becomes "/opt/x/" and then "/opt/x/etc".
      if (!installPath.endsWith("/") && !installPath.endsWith("\\")) {
        installPath += "/";
      }
      // システムのデータパスを取得する。
      dataPath = System.getProperty("xgp.dataPath").trim();
      if (!dataPath.endsWith("/") && !dataPath.endsWith("\\")) {
        dataPath += "/";
      }

      // システムパスの初期化
      GlobalRepository.initialize(installPath, dataPath);
      // 設定情報の読み込み
      GlobalConfigStore.load();
    } catch (GlobalConfigurationException e) {
      // 初期化に失敗したので、当例外をそのまま通知する
      System.out.println("[GlobalConfiguration] Give up initialize.");
      // Rethrown as is, so a specific exception type from the repository or store is not replaced
      // by INIT_ERROR.
      throw e;
    } catch (Exception e) {
      // 回復不可能なので、初期化エラーとして通知する
      System.out.println("[GlobalConfiguration] Give up initialize.");
      throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
    }
  }

  /**
   * Clearはサポート外である。
   */
  public final void clear() {
    // 本APIはサポートしないため、実装しない
  }

  /**
   * 指定した引数を削除する。
   * 
   * @param key_p 削除したい引数の名前
   */
  public final void clearProperty(String key_p) {
    // GlobalRepository file operations throw INIT_ERROR until initialize() has succeeded, so the
    // repository is set up before the store is loaded.
    GlobalConfigStore.removeKey(key_p);
  }

  /**
   * 指定した引数の型を識別する文字列を返す。
   * 
   * @param key_p 引数の名前
   * @return String 型を識別する文字列
   * @throws NullPointerException keyがnullの場合
   * @throws IllegalArgumentException 指定したkeyが存在しない場合
   */
  public final String getType(String key_p) {
    if (null == key_p) {
      throw new NullPointerException();
    }

    GlobalConfigurationSchema type = GlobalConfigStore.getType(key_p);
    if (null == type) {
      throw new IllegalArgumentException();
    }

    return type.getName();
  }

  /**
   * 現在の値を取得する。
   * 
   * @param key_p 引数の名前
   * @return 現在の引数に設定されている値
   * @throws NullPointerException keyがnullの場合
   * @throws IllegalArgumentException keyが存在しない場合
   */
  public final Object getUntyped(String key_p) {

    if (null == key_p) {
      throw new NullPointerException();
    }

    // A key whose stored value is null cannot be told apart from a missing key; both throw
    // IllegalArgumentException.
    Object result = GlobalConfigStore.getValue(key_p);

    if (null == result) {
      throw new IllegalArgumentException();
    }

    return result;
  }

  /**
   * 文字型の引数から現在の値を取得する。
   * 
   * @param key_p 引数の名前
   * @return 引数の現在の値
   * @throws IllegalArgumentException 1. 指定した引数のTypeが型と一致しない場合 2. 指定した引数が存在しない場合
   */
  public final String getString(String key_p) {
    // The type check runs before getUntyped, so a key of another type throws here and the cast
    // below always matches the checked type.
    if (false == GlobalConfigStore.isString(key_p)) {
      throw new IllegalArgumentException();
    }

    return (String) getUntyped(key_p);
  }

  /**
   * 文字型の引数から現在の値を取得する。<br>
   * 引数が存在しない、または引数のtypeが一致しない場合は、2つ目の引数を返す。
   * 
   * @param key_p 引数の名前
   * @param default_p 取得できない場合に返す値
   * @return 引数の現在の値
   */
  public final String getString(String key_p, String default_p) {
    // Only IllegalArgumentException is turned into the default; any other exception still
    // propagates.
    try {
      return getString(key_p);
    } catch (IllegalArgumentException e) {
      return default_p;
    }
  }

  /**
   * 論理型の引数から現在の値を取得する。
   * 
   * @param key_p 引数の名前
   * @return 引数の現在の値
   * @throws IllegalArgumentException 1. 指定した引数のTypeが型と一致しない場合 2. 指定した引数が存在しない場合
   */
  public final boolean getBoolean(String key_p) {
    if (false == GlobalConfigStore.isBoolean(key_p)) {
      throw new IllegalArgumentException();
    }

    return ((Boolean) getUntyped(key_p)).booleanValue();
  }

  /**
   * 論理型の引数から現在の値を取得する。<br>
   * 引数が存在しない、または引数のtypeが一致しない場合は、2つ目の引数を返す。
   * 
   * @param key_p 引数の名前
   * @param default_p 取得できない場合に返す値
   * @return 引数の現在の値
   */
  public final boolean getBoolean(String key_p, boolean default_p) {
    try {
      return getBoolean(key_p);
    } catch (IllegalArgumentException e) {
      return default_p;
    }
  }

  /**
   * 序数型の引数から現在の値を取得する。
   * 
   * @param key_p 引数の名前
   * @return 引数の現在の値
   * @throws IllegalArgumentException 1. 指定した引数のTypeが型と一致しない場合 2. 指定した引数が存在しない場合
   */
  public final long getLong(String key_p) {
    if (false == GlobalConfigStore.isLong(key_p)) {
      throw new IllegalArgumentException();
    }

    return ((Long) getUntyped(key_p)).longValue();
  }

  /**
   * 序数型の引数から現在の値を取得する。<br>
   * 引数が存在しない、または引数のtypeが一致しない場合は、2つ目の引数を返す。
   * 
   * @param key_p 引数の名前
   * @param default_p 取得できない場合に返す値
   * @return 引数の現在の値
   */
  public final long getLong(String key_p, long default_p) {
    try {
      return getLong(key_p);
    } catch (IllegalArgumentException e) {
      return default_p;
    }
  }

  /**
   * 文字列の配列型の引数から現在の値を取得する。
   * 
   * @param key_p 引数の名前
   * @return 引数の現在の値
   * @throws IllegalArgumentException 1. 指定した引数のTypeが型と一致しない場合 2. 指定した引数が存在しない場合
   */
  public final String[] getStringArray(String key_p) {
    if (false == GlobalConfigStore.isStringArray(key_p)) {
      throw new IllegalArgumentException();
    }

    return (String[]) getUntyped(key_p);
  }

  /**
   * 文字列の配列型の引数から現在の値を取得する。<br>
   * 引数が存在しない、または引数のtypeが一致しない場合は、2つ目の引数を返す。
   * 
   * @param key_p 引数の名前
   * @param default_p 取得できない場合に返す値
   * @return 引数の現在の値
   */
  public final String[] getStringArray(String key_p, String[] default_p) {
    try {
      return getStringArray(key_p);
    } catch (IllegalArgumentException e) {
      return default_p;
    }
  }

  /**
   * 引数を変更する。
   * 
   * @param key_p 変更したい引数の名前
   * @param value_p 新しい値
   * @param type_p Typeの列挙型
   * @throws NullPointerException 1. キー名がnullの場合 2. typeがnullの場合
   */
  public final void setUntyped(String key_p, Object value_p, GlobalConfigurationSchema type_p) {
    // A null value is accepted here; only the typed setters that take objects reject null, and
    // they throw IllegalArgumentException, not NullPointerException.
    if (null == key_p || null == type_p) {
      throw new NullPointerException();
    }

    GlobalConfigStore.setValue(key_p, value_p, type_p);
  }

  /**
   * 引数を文字値で変更する。
   * 
   * @param key_p 変更したい引数の名前
   * @param value_p 新しい値
   * @throws IllegalArgumentException valueがnullの場合
   */
  public final void setString(String key_p, String value_p) {
    if (null == value_p) {
      throw new IllegalArgumentException();
    }

    this.setUntyped(key_p, value_p, GlobalConfigurationSchema.STRING);
  }

  /**
   * 引数を論理値で変更する。
   * 
   * @param key_p 変更したい引数の名前
   * @param value_p 新しい値
   */
  public final void setBoolean(String key_p, boolean value_p) {
    // Uses the shared Boolean constants, so no new Boolean object is created.
    Boolean boolValue = value_p ? Boolean.TRUE : Boolean.FALSE;
    this.setUntyped(key_p, boolValue, GlobalConfigurationSchema.BOOLEAN);
  }

  /**
   * 引数を序数値で変更する。
   * 
   * @param key_p 変更したい引数の名前
   * @param value_p 新しい値
   */
  public final void setLong(String key_p, long value_p) {
    
    // Goes through the decimal text, for example -5 becomes "-5" and parses back to -5, so every
    // long value is kept exactly.
    Long objLong = Long.valueOf(value_p + "");
    this.setUntyped(key_p, objLong, GlobalConfigurationSchema.LONG);
  }

  /**
   * 引数を文字値配列で変更する。
   * 
   * @param key_p 変更したい引数の名前
   * @param value_p 新しい値
   * @throws IllegalArgumentException valueがnullの場合
   */
  public final void setStringArray(String key_p, String[] value_p) {
    if (null == value_p) {
      throw new IllegalArgumentException();
    }

    this.setUntyped(key_p, value_p, GlobalConfigurationSchema.SARRAY);
  }

  /**
   * 引数が存在しているかを検査する。
   * 
   * @param key_p 検査したい引数の名前
   * @return 指定した変数が使用可能な場合はtrue、そうでない場合はfalse
   * @throws NullPointerException keyがnullの場合
   */
  public final boolean containsKey(String key_p) {
    // A null key still throws NullPointerException from getUntyped, because only
    // IllegalArgumentException is caught.
    try {
      getUntyped(key_p);
    } catch (IllegalArgumentException e) {
      return false;
    }
    return true;
  }

  /**
   * 引数がプレフィックスで一致するKeyを取得する。
   * 
   * @param prefix_p プレフィックス引数
   * @return 文字列の配列
   */
  public final String[] getKeys(String prefix_p) {
    return GlobalConfigStore.listKeys(prefix_p);
  }

  /**
   * 引数をすべて取得する
   * 
   * @return 引数の配列
   */
  public final String[] getKeys() {
    return GlobalConfigStore.listKeys(null);
  }

  /**
   * 存在する引数があるかを検査する。
   * 
   * @return 引数はある場合falseを、一つもない場合trueを返す
   */
  public final boolean isEmpty() {
    return GlobalConfigStore.isEmpty();
  }

  /**
   * リローダースレッドをシャットダウンする。
   */
  public final void shutdown() {

    // リローダースレッドの停止
    GlobalConfigStore.stopReloader();
  }

  /**
   * アプリケーションのグローバル個別設定情報のバックアップを行う。
   * 
   * @param prefix_p プレフィックス文字列
   * @throws GlobalConfigurationException グローバル個別設定情報のバックアップ失敗した場合。
   */
  public final void backup(String prefix_p) throws GlobalConfigurationException {
    try {
      // Any failure from refresh or save is reported as IO_ERROR, and the original cause is not
      // kept.
      GlobalConfigStore.refresh();
      GlobalConfigStore.save(prefix_p, GlobalRepository.getBackupFile());
    } catch (Exception e) {
      throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
    }
  }

  /**
   * デフォルトの設定情報に戻す。
   * 
   * @throws GlobalConfigurationException 設定情報のデフォルトファイルの読み込み失敗した場合。
   */
  public final void initializeConfig() throws GlobalConfigurationException {
    // 退避対象の設定を保存する
    HashMap backup = createPreservedMap();
    // The preserved entries are captured before the reload, and the finally block puts them back
    // even when reloadAll throws; that exception still propagates.
    try {
      // アプリケーション情報を更新
      GlobalConfigStore.reloadAll();
    } finally {
      // アプリケーション情報の更新後に退避した設定を元に戻す
      restorePreserved(backup);
    }
  }

  /**
   * 保存済み設定情報で設定情報を復元する。
   * 
   * @param prop_p ロードするファイルのパス。
   * @throws GlobalConfigurationException 設定情報の復元失敗した場合。
   */
  public final void restore(String prop_p) throws GlobalConfigurationException {
    GlobalConfigStore.loadFile(prop_p);
  }

  /**
   * 設定情報を再読み込みする。
   */
  public final void reloadConfig() throws GlobalConfigurationException {
    GlobalConfigStore.load();
  }

  /**
   * 保存対象の設定情報を退避したハッシュマップを生成する
   * 
   * @return 保存対象の設定が入ったハッシュマップ
   */
  private HashMap createPreservedMap() {
    HashMap map = new HashMap();
    // Each preserved entry holds the name of another key whose value must survive a reload; the
    // value of that named key is stored under the name itself.
    String keys[] = GlobalConfigStore.listKeys("tmp.gc.preserved.");
    for (int i = 0; i < keys.length; i++) {
      String key = null;
      try {
        key = getString(keys[i]);
        map.put(key, getUntyped(key));
        // 型も保存しておく
        GlobalConfigurationSchema type = GlobalConfigStore.getType(key);
        // The "__t" suffix marks the type entry for the key, so restorePreserved can call
        // setUntyped with the type the value had.
        map.put(key + "__t", type);
      } catch (Exception e) {
        // 値を取得できない場合はnullを記録し、復元時に削除する
        if (null != key) {
          // Only reached when the name was read but its value could not be; a null entry makes
          // restorePreserved remove that key.
          map.put(key, null);
        }
      }
    }
    return map;
  }

  /**
   * 保存対象の設定情報を復元する
   * 
   * @param map ハッシュマップ
   */
  private void restorePreserved(HashMap map) {
    if (null == map) {
      return;
    }
    Iterator ite = map.keySet().iterator();
    while (ite.hasNext()) {
      String key = (String) ite.next();
      try {
        // 型情報でない場合に復元する
        if (!key.endsWith("__t")) {
          Object value = map.get(key);
          if (null != value) {
            // 保存した型情報で復元する
            GlobalConfigurationSchema type = (GlobalConfigurationSchema) map.get(key + "__t");
            setUntyped(key, value, type);
          } else {
            clearProperty(key);
          }
        }
      } catch (Exception e) {
        // エラーの場合は復元しない
      }
    }
  }
}
