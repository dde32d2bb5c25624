/*
 * Reads and writes the global configuration files listed in gc-config.properties under the
 * program's etc folder. init must run first: it resolves the configuration, runtime and lock
 * directories and the write delay, and builds an ordered list of file names with the factory file
 * first, the numbered option files in the middle and the runtime file last. load, update, restore
 * and initialize each throw INIT_ERROR until init has created the shared lock. load merges the
 * non-runtime files into one map and the runtime file into another, while update and restore
 * rewrite only the runtime file through saveFile. _lastUpdate holds the runtime file's
 * modification time from the last synced read or save, and update compares against it to detect
 * writes made elsewhere.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.SharedLock;

/**
 * コンフィギュレーションファイルにアクセスをするクラスです．
 * 外部との入出力ロックをこのクラスで行ないます．
 */
class GlobalRepository {
  /*
   * **************************************************
   * ファイル名など
   */
  // プログラムフォルダの指定
  private static final String BASE_PROGRAM = "program";

  // etcディレクトリ名
  private static final String DIR_ETC = "etc";

  // 設定ファイル
  private static final String PILE_SETTING_FILE = "gc-config.properties";

  // プロパティから読み込む際のキー名
  private static final String KEY_WRITE_DELAY = "delay";

  /**
   * A value of "program", compared case-insensitively, resolves against baseDir; any other value
   * resolves against extDir.
   */
  private static final String KEY_CONFIG_BASE = "config-folder-base";

  /**
   * Chooses only the base folder (baseDir or extDir) for the runtime directory, in the same way as
   * config-folder-base.
   */
  private static final String KEY_RUNTIME_BASE = "config-runtime-folder-base";

  private static final String KEY_CONFIG_PATH = "config-folder-path";

  /**
   * Chooses the base folder for the lock directory in the same way; lock-folder-path defaults to
   * "tmp".
   */
  private static final String KEY_LOCK_BASE = "lock-folder-base";

  private static final String KEY_LOCK_PATH = "lock-folder-path";

  /**
   * Required: init throws INIT_ERROR when it is absent, and the value always becomes the first
   * entry of _files.
   */
  private static final String KEY_FACTORY_FILE = "factory_file";

  // 順序ファイルから取得する時のキー名(.fileに対して数値を加えて検索する)
  private static final String KEY_OPTION_FILE = "option_file.file";

  /**
   * Required, and always appended last to _files, where every runtime read and write looks for it
   * at index size-1.
   */
  private static final String KEY_RUNTIME_FILE = "runtime_file";

  /**
   * Required; restore reads it relative to the baseDir it is given, not relative to _confDir.
   */
  private static final String KEY_BACKUP_FILE = "backup_file";

  // テンポラリおよびバックアップファイルの拡張子
  private static final String TMP_BAK_POSTFIX = ".bak";

  /**
   * エラーコード 1020 0001: ファイル保存に失敗した場合
   */
  private static final int ERROR_CODE_IOERR = 10200001;

  /*
   * **************************************************
   * クラスのデータ
   */
  // コンフィギュレーションファイルの場所
  private static String _confDir = null;

  // ランタイムコンフィギュレーションファイルの場所
  private static String _runtimeDir = null;

  // コンフィギュレーションファイル名のマップ
  private static ArrayList _files = new ArrayList();

  // ワースト対策で用意したバックアップファイル
  private static String _backupFile = null;

  // 本クラスが最後に更新を知っているコンフィギュレーションファイルの時刻
  private static long _lastUpdate = 0;

  // ロックファイル名
  private static final String LOCK_FILE = "GC_LOCK";

  // ファイルのロックオブジェクト
  private static SharedLock _lock = null;

  // 書き込み遅延の最大時間
  private static long _writeDelay = 30000;

  /*
   * **************************************************
   * メソッド
   */
  /**
   * 初期化を行います．
   * 
   * @throws GlobalConfigurationException 設定ファイルが情報を失っている場合．
   */
  public synchronized static void init(final String baseDir, final String extDir) throws GlobalConfigurationException {
      // 初期化フェーズ
      _files.clear();

      // 初期化以外には，設定ファイルには自由にアクセス可能
      String cpath = new StringBuffer().append(baseDir).append(DIR_ETC).toString();
      // ファイルの分析
      Properties setting = new Properties();
      // Closed in the finally block below; an error while closing is swallowed so that it cannot
      // hide the load result.
      FileInputStream fin = null;
      try {
          // cpath is baseDir followed directly by "etc" with no separator added, so baseDir must
          // end with one; "/opt/app/" gives "/opt/app/etc".
          fin = new FileInputStream(new File(cpath, PILE_SETTING_FILE));
          setting.load(fin);
      } catch (final Exception e) {
          // A missing or unreadable settings file becomes INIT_ERROR; _files has already been
          // cleared, so the file-name getters return null afterwards.
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
      } finally {
          if (null != fin) {
              try {
                  fin.close();
              } catch (final Exception e) {
                  ;
              }
          }
      }

      // ハッシュベース文字列の取り出し
      try {
          // A failure here is only printed; init goes on with whatever value setHashBaseString
          // left behind.
          setHashBaseString(setting.getProperty("hash"), setting.getProperty("hashhash"));
      } catch (final Exception e) {
          System.out.println("[GlobalConfiguration] Reading hash information failed. Ignored.");
      }

      try {
          // Without these keys, configuration paths resolve to baseDir + "etc".
          final String settingPRIdentifier = setting.getProperty(KEY_CONFIG_BASE, BASE_PROGRAM);
          final String settingPRPath = setting.getProperty(KEY_CONFIG_PATH, DIR_ETC);
          final String settingRUIdentifier = setting.getProperty(KEY_RUNTIME_BASE, BASE_PROGRAM);

          if (settingPRIdentifier.equalsIgnoreCase(BASE_PROGRAM)) {
              // プログラムフォルダからフルパス
              _confDir = new StringBuffer().append(baseDir).append(settingPRPath).toString();
          }
          else {
              // 拡張フォルダからフルパス
              _confDir = new StringBuffer().append(extDir).append(settingPRPath).toString();
          }
          // equalsIgnoreCase also makes "PROGRAM" select baseDir.
          if (settingRUIdentifier.equalsIgnoreCase(BASE_PROGRAM)) {
              // プログラムフォルダからフルパス
              _runtimeDir = new StringBuffer().append(baseDir).append(settingPRPath).toString();
          }
          else {
              // 拡張フォルダからフルパス
              _runtimeDir = new StringBuffer().append(extDir).append(settingPRPath).toString();
          }

          // ロックフォルダの取得
          final String lockIdentifier = setting.getProperty(KEY_LOCK_BASE, BASE_PROGRAM);
          // The lock directory is built like the other paths, by plain concatenation with the
          // chosen base.
          final String lockPath = setting.getProperty(KEY_LOCK_PATH, "tmp");
          String lockDir;
          if (lockIdentifier.equalsIgnoreCase(BASE_PROGRAM)) {
              lockDir = new StringBuffer().append(baseDir).append(lockPath).toString();
          }
          else {
              lockDir = new StringBuffer().append(extDir).append(lockPath).toString();
          }

          // 遅延秒数の取得
          long delay = Long.parseLong(setting.getProperty(KEY_WRITE_DELAY, "0"));
          // デフォルトは, 30s
          if (0 >= delay) {
              // The delay is given in seconds; a missing, zero or negative value becomes 30. A
              // non-numeric value throws NumberFormatException, which the outer catch turns into
              // INIT_ERROR.
              delay = 30;
          }
          // Converted to milliseconds: delay=5 gives _writeDelay 5000.
          _writeDelay = 1000 * delay;

          String file = null;

          // ファクトリファイルの指定
          file = setting.getProperty(KEY_FACTORY_FILE);
          // This exception is caught below and rethrown as a new INIT_ERROR.
          if (null == file) {
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
          }
          _files.add(file);

          // オプションファイルの指定
          for (int i = 1;; ++i) {
              // Builds the keys option_file.file1, option_file.file2 and so on. The scan stops at
              // the first missing number, so with file1 and file3 defined, file3 is never read.
              String file_key = new StringBuffer().append(KEY_OPTION_FILE).append(i).toString();
              file = setting.getProperty(file_key);
              if (null == file) {
                  break;
              }
              _files.add(file);
          }

          // ランタイムファイルの指定
          file = setting.getProperty(KEY_RUNTIME_FILE);
          // The runtime file has to be added after every option file, because the code elsewhere
          // finds it at the last index.
          if (null == file) {
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
          }
          // 最後の要素がランタイムコンフィギュレーション，それより前はコンフィギュレーション
          _files.add(file);

          // バックアップファイルの指定
          _backupFile = setting.getProperty(KEY_BACKUP_FILE);
          // Without a backup name restore cannot work, so init fails at this point.
          if (null == _backupFile) {
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
          }

          // ロックオブジェクトの生成
          if (null == _lock) {
              // The lock is created only once. A later init keeps the first lock directory even if
              // the settings now name another one.
              _lock = new SharedLock(lockDir, LOCK_FILE);
          }

      } catch (final Exception e) {
          // Every failure, including the INIT_ERRORs thrown above, is rethrown as a new
          // INIT_ERROR, and _files may be left partly filled.
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
      } finally {
          setting = null;
      }
  }

  static private final String KEY_HASH = "hash";

  static private final String KEY_HASH_HASH = "hashhash";

  /**
   * Stays empty until a hash pair is verified; it then holds the value of the system property
   * named by the hash key.
   */
  static private String _hashBaseString = "";

  /**
   * Clears the stored value first, so a failed or missing check also wipes any earlier value. It
   * reads the system property named hashKey, digests "hashKey/value" and compares the hex result
   * with testHash, ignoring case.
   */
  static public void setHashBaseString(final String hashKey, final String testHash) {
      final String badInfMsg = "[GlobalConfiguration] Bad hash information detected. Ignored.";
      final String noInfMsg = "[GlobalConfiguration] No hash information specified. Ignored.";
      final String finalMsg = "";
      _hashBaseString = finalMsg;
      if ((null == hashKey) || (null == testHash)) {
          System.out.println(noInfMsg);
          return;
      }

      // 正当性テストに使う文字列の生成
      String sysProp = System.getProperty(hashKey, "");
      // With hashKey "k" and property value "v", the text is "k/v"; a missing property gives "k/".
      String hashTest = new StringBuffer().append(hashKey).append("/").append(sysProp).toString();

      // テストに使うハッシュ値の抽出
      byte[] buf = null;

      // SHA を試す
      MessageDigest md = null;
      try {
          // Tries "SHA" and then "SHA-1"; if neither is available, nothing is printed and the
          // value stays empty.
          md = MessageDigest.getInstance("SHA");
      } catch (final Exception e) {
          // 失敗したら SHA-1 を試す
          try {
              md = MessageDigest.getInstance("SHA-1");
          } catch (final Exception e2) {
              // md は null になる
              md = null;
          }
      }
      // 計算不能な場合は, 諦める
      // テスト対象文字列との照合
      if (null != md) {
          // getBytes uses the platform default charset, so non-ASCII property values can produce
          // different digests on different platforms.
          buf = md.digest(hashTest.getBytes());
          md = null;

          StringBuffer calcHash = new StringBuffer();
          for (int i = 0; i < buf.length; ++i) {
              // A signed byte such as -1 becomes 255.
              int x = buf[i];
              if (x < 0) {
                  x += 256;
              }
              // Pads to two hex digits per byte, so 10 becomes "0a"; a 20-byte SHA-1 digest
              // becomes 40 characters.
              if (x < 16) {
                  calcHash.append("0");
              }
              calcHash.append(Integer.toString(x, 16));
          }

          if (testHash.equalsIgnoreCase(calcHash.toString())) {
              // これで正当と判断する
              _hashBaseString = sysProp;
          }
          else {
              // だめ
              System.out.println(badInfMsg);
          }
      }
      return;
  }

  static public String getHashBaseString() {
      return _hashBaseString;
  }

  /**
   * 書き込み遅延最大時間を取得する
   * @return 現在の設定値
   */
  public static long getWriteDelay() {
      // The value is in milliseconds and is 30000 unless init set another one.
      return _writeDelay;
  }

  /**
   * ランタイムコンフィギュレーションファイルの更新を確認します．
   * 本関数を呼び出すときには読み込みロックがあらかじめ取得されていること．
   * @return ファイルが更新されているかどうか
   * @throws GlobalConfigurationException ファイルに関わる例外
   */
  private static boolean checkUpdated() throws GlobalConfigurationException {
      // ランタイムファイルの最終更新時を得る
      long last = 0;
      try {
          // File.lastModified returns 0 for a missing file, so a missing runtime file counts as
          // unchanged while _lastUpdate is still 0. An empty _files list makes get(-1) throw,
          // which becomes FILE_NOT_FOUND.
          last = new File(_runtimeDir, (String) (_files.get(_files.size() - 1))).lastModified();
      } catch (final Exception e) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.FILE_NOT_FOUND);
      }

      // 比べる
      return last != _lastUpdate;
  }

  /**
   * ランタイムコンフィギュレーションファイルを読み込めない状態から復旧されるために用いるメソッド．
   * ランタイムファイルを空の構成で作り直します．
   * @throws GlobalConfigurationException ファイルの操作に関わる例外
   */
  public static void initialize() throws GlobalConfigurationException {
      // Refuses to run until init has created the shared lock.
      if (null == _lock) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
      }

      // Records whether xec.lock succeeded, so the finally block calls unlock only in that case.
      boolean locked = false;
      XGPEnergyControl xec = new XGPEnergyControl();
      try {
          // このロックで同プロセス間の整合性を保証する．
          _lock.lock();

          // よみこみファイル名の指定
          File f = new File(_runtimeDir, (String) (_files.get(_files.size() - 1)));

          // スタンドアローンとの整合性のため
          locked = lock(xec);

          // 壊れたランタイムコンフィギュレーションファイルを消す．
          try {
              // The delete result is ignored; FileOutputStream below truncates the file if it is
              // still there.
              f.delete();
          } catch (Exception e) {
              // 失敗しても続行する
              ;
          }

          // 新しいランタイムコンフィギュレーションファイルの生成
          Writer wtr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"), 4096);
          // ドキュメントヘッダの決まり文句を入れる
          wtr.write("<?xml version='1.0' encoding='UTF-8' ?>\r\n<configuration>\r\n</configuration>\r\n");
          // Writes a configuration element with no entries, in UTF-8 with CRLF line ends.
          wtr.flush();
          wtr.close();
      } catch (Exception e) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
      } finally {
          // The shared lock is released before the xec lock.
          _lock.unlock();

          // スタンドアローンロックを解放
          unlock(xec, locked);
      }
  }

  /**
   * ランタイムコンフィギュレーションファイルを読み込めない状態から復旧されるために用いるメソッド．
   * バックアップファイルを読みとり， ランタイムファイルを更新します．
   * @throws GlobalConfigurationException ファイルの操作に関わる例外
   */
  public static void restore(final String baseDir) throws GlobalConfigurationException {
      if (null == _lock) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
      }

      boolean locked = false;
      XGPEnergyControl xec = new XGPEnergyControl();
      try {
          // このロックで同プロセス間の整合性を保証する．
          _lock.lock();

          // バックアップファイルの読み込み
          HashMap data = new HashMap();
          HashMap flags = new HashMap();
          // The backup is read before the xec lock is taken. A read failure ends in IO_ERROR with
          // the runtime file still untouched.
          loadFile(baseDir, _backupFile, data, flags, false);

          // よみこみファイル名の指定
          File f = new File(_runtimeDir, (String) (_files.get(_files.size() - 1)));

          // スタンドアローンとの整合性のため
          locked = lock(xec);

          // 壊れたランタイムコンフィギュレーションファイルを消す．
          // ただし， ここで消しても このあとで失敗したらここに戻ってくることは不可能
          try {
              // Once the file is deleted, saveFile finds no original to rename to .bak, so a
              // failed save leaves no runtime file behind.
              f.delete();
          } catch (Exception e) {
              // 失敗しても続行する
              ;
          }

          // 新しいランタイムコンフィギュレーションファイルの生成
          saveFile(_runtimeDir, (String) (_files.get(_files.size() - 1)), data, flags);
      } catch (Exception e) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
      } finally {
          _lock.unlock();

          // スタンドアローンロックを解放
          unlock(xec, locked);
      }
  }

  /**
   * シンボルテーブルにコンフィギュレーションファイルを読み込みます．
   * ファイルを読み込んでデータを返します．
   * @param data コンフィギュレーションファイルの読み込み先データマップ．
   * @param meta ランタイムコンフィギュレーションファイルの読み込み先データマップ．
   * @param flags フラグデータ．
   * @throws GlobalConfigurationException ファイル周辺の操作に関わる例外．
   */
  public static void load(Map data, Map meta, Map flags) throws GlobalConfigurationException {
      if (null == _lock) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
      }

      try {
          // このロックで同プロセス間の整合性を保証する．
          _lock.lock();

          // シンボルテーブルをクリアする．
          data.clear();
          meta.clear();
          flags.clear();

          // ファイルを全て読み込む，
          // ただし， 途中からは ファイルが壊れているかどうかチェックをする．
          if (0 == _files.size()) {
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
          }
          // boundary is the runtime file's index: with three names, indexes 0 and 1 are read into
          // data, and index 2 into meta.
          int boundary = _files.size() - 1;
          for (int i = 0; i <= boundary; ++i) { // 昇順に読み込む．
              String name = (String) _files.get(i);
              if (i != boundary) {
                  // Non-runtime files are read in list order into the same data and flags maps,
                  // without a time sync and without the xec lock.
                  loadFile(_confDir, name, data, flags, false);
              }
              else {
                  boolean locked = false;
                  // The xec lock is held only while the runtime file is read.
                  XGPEnergyControl xec = new XGPEnergyControl();
                  try {
                      // スタンドアローンとの整合性のため
                      locked = lock(xec);

                      // ランタイムコンフィギュレーションファイルは上書き指定する．
                      loadFile(_runtimeDir, name, meta, flags, true);
                  } catch (Exception e) {
                      // 正しく読み込めなかったとき
                      File normal = new File(_runtimeDir, name);
                      // If the runtime file exists but still fails to load, no recovery is tried.
                      if (normal.exists()) {
                          // 正常にファイルがあるのにエラーになった場合
                          throw e;
                      }

                      // This .bak is the copy that saveFile makes before replacing the file; it
                      // remains when a save stops between the two renames.
                      File tmpBackup = new File(_runtimeDir, name + TMP_BAK_POSTFIX);

                      // 一時バックアップが存在すればこれを復帰させてみる
                      if (tmpBackup.exists()) {
                          // コンフィギュレーション復元のためのファイルの移動
                          if (tmpBackup.renameTo(normal)) {
                              // もう一回
                              loadFile(_runtimeDir, name, meta, flags, true);
                          }
                          else {

                              // 謎の状態．
                              System.out.println("Failed to load file for globalconfig: " + name
                                      + ", cannot rename from the temporary backup file: " + tmpBackup.getName());
                              throw e;
                          }
                      }
                      else {
                          // それでもだめ
                          throw e;
                      }
                  } finally {
                      // Runs on every path, so the xec lock is never held beyond this one file.
                      unlock(xec, locked);
                  }
              }
          }
      } catch (GlobalConfigurationException ex) {
          // GlobalConfigurationException passes through unchanged, and any other exception becomes
          // IO_ERROR.
          throw ex;
      } catch (Exception e) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
      } finally {
          _lock.unlock();
      }
  }

  /**
   * シンボルテーブルからコンフィギュレーションファイルを書き込みます．
   * 本メソッドは， 渡されたフラグ情報に従ってデータを保存します．
   * @param data 書き込み対象のデータ
   * @param flags フラグデータ
   * @param changes 外部の変更を取り込む際に適用する変更内容
   * @throws GlobalConfigurationException ファイルに関わる例外
   */
  public static void update(Map data, Map flags, ArrayList changes) throws GlobalConfigurationException {
      // Refuses to run until init has created the shared lock.
      if (null == _lock) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
      }

      boolean locked = false;
      XGPEnergyControl xec = new XGPEnergyControl();
      // A null or empty change list returns at once without taking any lock and without writing,
      // whatever data holds.
      if (null == changes) {
          return;
      }
      if (0 == changes.size()) {
          return;
      }
      try {
          // 同拡張の複数プロセスを制御．
          _lock.lock();

          // ファイル名が設定されていない場合は初期化エラーとする．
          // ないはずだけど ・・・・
          if (0 == _files.size()) {
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.INIT_ERROR);
          }

          // The shared lock is taken first and then the xec lock; the finally block releases them
          // in the same order.
          locked = lock(xec);

          // 外部からの変更がないかのチェック
          if (checkUpdated()) {
              // 外部の変更があれば， 取り込む
              data.clear();
              loadFile(_runtimeDir, (String) (_files.get(_files.size() - 1)), data, flags, true);
              for (int i = 0; i < changes.size(); ++i) {
                  Map changeData = (Map) (changes.get(i));
                  // Each change map needs a Boolean "isDelete" and a String "key". A missing
                  // isDelete unboxes null and fails, and a "type" that is not a
                  // GlobalConfigurationSchema fails the cast; both end as IO_ERROR.
                  boolean isDelete = (Boolean) (changeData.get("isDelete"));
                  String key = (String) (changeData.get("key"));
                  if (isDelete) {
                      data.remove(key);
                  }
                  else {
                      Object value = changeData.get("value");
                      GlobalConfigurationSchema item = (GlobalConfigurationSchema) (changeData.get("type"));
                      data.put(key, value);
                  }
              }

              // そして，取り込んだものを書き戻す．
              // ランタイムコンフィギュレーションファイルのみを更新．
              saveFile(_runtimeDir, (String) (_files.get(_files.size() - 1)), data, flags);
          }
          else {
              // 取り込まない場合は，そのまま保存
              saveFile(_runtimeDir, (String) (_files.get(_files.size() - 1)), data, flags);
          }

      } catch (GlobalConfigurationException ex) {
          throw ex;
      } catch (Exception e) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
      } finally {
          _lock.unlock();
          unlock(xec, locked);
      }
  }

  /**
   * ファイルからデータを読み込みます．
   * @param dir ディレクトリ
   * @param name ファイル名
   * @param data データ読み込み先マップ
   * @param meta フラグ読み込み先マップ
   * @param syncTime この際に時刻を同期するかどうか 
   * @throws GlobalConfigurationException IO周りで発生した例外
   */
  private static void loadFile(String dir, String name, Map data, Map meta, boolean syncTime) throws GlobalConfigurationException {
      try {
          // ファイルの明示
          File file = new File(dir, name);

          // 時刻の同期
          if (syncTime) {
              // The time is recorded before parsing, so _lastUpdate has already changed even when
              // the parse fails.
              _lastUpdate = file.lastModified();
          }

          // XMLパーサ
          MiniSAX parser = new MiniSAX();
          // Parsed entries reach data and meta through the setter returned by getSimpleDataSetter;
          // any failure becomes IO_ERROR.
          parser.load(file, parser.getSimpleDataSetter(null, data, meta));
      } catch (Exception e) {
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
      }
  }

  /**
   * ファイルへのデータの保存を行ないます．
   * 本メソッドを呼び出すときは， 書き込みロックがあらかじめ取得されていること．
   * @param dir ディレクトリ
   * @param name ファイル名
   * @param data データマップ
   * @param meta フラグマップ
   * @throws GlobalConfigurationException ファイルの読み書きに関する例外
   */
  private static void saveFile(String dir, String name, Map data, Map meta) throws GlobalConfigurationException {

      // 安全のため，元ファイルを消さずに，テンポラリ作成フェーズへ．
      File tmpBackup = new File(dir, name + TMP_BAK_POSTFIX);
      // A .bak left by an earlier save is removed first. If that fails, the error is logged with
      // code 10200001 and the save stops before the runtime file is touched.
      if (tmpBackup.exists()) {
          // 前回の保存処理で残った一時バックアップファイルは削除を試みる.
          if (false == tmpBackup.delete()) {
              String message = "Failed to save the file: " + name + ", cannot delete the temporary back file: " + tmpBackup.getName();
              //ログ書き込み
              LogWrapper.writeSystemLogError("GlobalRepository#saveFile()", ERROR_CODE_IOERR, message);
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR, message);
          }
      }

      File normal = new File(dir, name);
      
      // 元ファイルが存在している場合にのみバックアップコピーを作成
      if (normal.exists()) {
        // ファイルの一時的なバックアップ
        if (false == normal.renameTo(tmpBackup)) {
          String message = "Failed to save the file: " + name + ", cannot rename it to: " + tmpBackup.getName();
          //ログ書き込み
          LogWrapper.writeSystemLogError("GlobalRepository#saveFile()", ERROR_CODE_IOERR, message);
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR, message);
        }
      }

      File temporary = null;
      try {
          // XMLに変換
          MiniDOM dom = new MiniDOM();

          Set keyset = data.keySet();
          Iterator iter = keyset.iterator();

          while (iter.hasNext()) {
              String key = (String) iter.next();

              // 元となった設定ファイルを壊さないために,[tmp.]から始まる項目は無視する
              if (key.startsWith("tmp.")) {
                  continue;
              }

              Object content = data.get(key);
              // The flag value must be a Boolean; a missing flag is written as FALSE.
              Boolean flag = (Boolean) (meta.get(key));

              // 無ければ， そのようなものは設定可能であることを表す．
              if (null == flag) {
                  flag = Boolean.FALSE;
              }

              dom.set(key, flag, content);
          }

          // テンポラリファイルに書き込んでしまう．
          temporary = File.createTempFile("GCRT", "xml", new File(dir));
          dom.save(temporary);

          // ファイルの差し替え
          if (false == temporary.renameTo(normal)) {
              String message = "Failed to save the file: " + name + ", cannot rename from: " + temporary.getName();
              //ログ書き込み
              LogWrapper.writeSystemLogError("GlobalRepository#saveFile()", ERROR_CODE_IOERR, message);
              throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR, message);
          }

          // バックアップファイルの削除
          tmpBackup.delete();

          // 時刻を同期する．
          _lastUpdate = normal.lastModified();
      } catch (Exception e) {
          // Every failure, including the logged ones above, reaches the caller as a plain IO_ERROR
          // without the message.
          throw new GlobalConfigurationException(GlobalConfigurationExceptionType.IO_ERROR);
      } finally {
          // After a successful rename the temporary path is gone and the delete does nothing;
          // after a failure it removes the partial file.
          if (null != temporary) {
              try {
                  temporary.delete();
              } catch (final Exception e) {
                  ;
              }
          }
      }
  }

  /**
   * ファクトリデータのファイル名を返す．
   */
  synchronized static String getFactoryFile() {
      // Index 0 is always the factory file after a successful init.
      if (1 <= _files.size()) {
          return (String) (_files.get(0));
      }
      return null;
  }

  /**
   * ランタイムデータのファイル名を返す．
   */
  synchronized static String getRuntimeFile() {
      // A successful init always adds both the factory and the runtime file, so two entries are
      // the minimum.
      if (2 <= _files.size()) {
          return (String) (_files.get(_files.size() - 1));
      }
      return null;
  }

  /**
   * オプションデータのファイル名を順番に返す．
   */
  synchronized static List getOptionFiles() {
      // With four names, boundary is 2 and indexes 1 and 2 are returned. With fewer than three
      // names the result is null, not an empty list.
      if (3 > _files.size()) {
          return null;
      }
      ArrayList result = new ArrayList();
      for (int i = 0, boundary = _files.size() - 2; i < boundary; ++i) {
          result.add(_files.get(i + 1));
      }
      return result;
  }

  /*
   * バックアップデータのファイル名を返す．
   */
  synchronized static String getBackupFiles() {
      // null before init, or when init failed before reading backup_file.
      return _backupFile;
  }

  /**
   * スタンドアローンとのロックをかける．
   */
  private static boolean lock(XGPEnergyControl xec) throws Exception {
      // Returns true only after xec.lock succeeds; a failure is logged and rethrown, so the
      // caller's locked flag stays false.
      int retryCount = 0;
      try {
          xec.lock();
      } catch (final Exception ex) {
          LogWrapper.writeSystemLogError("GlobalRepository#doLockMode()", ERROR_CODE_IOERR, "[GlobalConfiguration] XGPEnergyControl lock is failed.");
          throw ex;
      }
      return true;
  }

  /**
   * スタンドアローンとの通信でロックを解除します.
   */
  private static void unlock(XGPEnergyControl xec, boolean locked) {
      // Unlocks only when the lock was taken. A failure is logged and not thrown, so the caller's
      // finally block still completes.
      if (true == locked) {
          try {
              xec.unlock();
          } catch (final Exception ex) {
              // unlock失敗はログに出力するだけです
              LogWrapper.writeSystemLogError("GlobalRepository#doUnlockMode()", ERROR_CODE_IOERR, "[GlobalConfiguration] XGPEnergyControl unlock is failed.");
          }
      }
  }
}
