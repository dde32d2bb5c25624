/*
 * Holds configuration entries in memory in two layers: defaults in _baseData and overrides in
 * _runtimeData, with lookups preferring the override. load fills both layers and the hide flags
 * from GlobalRepository, and starts one GlobalSynchronizer thread. setData and clearData change
 * only the overrides and queue delta maps in _pending, which update passes to GlobalRepository and
 * then drops. Keys are dot-separated, and a key ending in "." stands for every key under that
 * prefix. The PrintWriter methods and export render entries through a format containing %K, %T, %V
 * and %D. saveForMirror and loadForMirror write and read filtered snapshot files through MiniDOM
 * and MiniSAX.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class CachedConfiguration {
  /**
   * Defaults as loaded by GlobalRepository.load; setData and clearData never modify this map.
   */
  private static HashMap _baseData = new HashMap();
  /**
   * Overrides that shadow the same key in _baseData; setData removes the entry again when the new
   * value equals the default.
   */
  private static HashMap _runtimeData = new HashMap();
  /**
   * Copies of every "tmp." value set since the last clear; update puts them back into _runtimeData
   * after the repository update.
   */
  private static HashMap _discardData = new HashMap();
  /**
   * Maps a key to a Boolean hide flag; a missing entry means the key is not hidden.
   */
  private static HashMap _hide = new HashMap();
  /**
   * Queued change maps awaiting update; null means nothing is queued, and addPending creates the
   * list on first use.
   */
  private static ArrayList _pending = null;
  private static GlobalSynchronizer syncGC = null;
  /**
   * Extra milliseconds that shutdown waits for the synchronizer thread, on top of the repository
   * write delay.
   */
  private static long WAIT_FOR_UPDATE = 10000;

  /**
   * Leaves the synchronizer thread running; only the cached data and the queue are dropped.
   */
  public static synchronized void clear() {
    _baseData.clear();
    _runtimeData.clear();
    _discardData.clear();
    _hide.clear();
    _pending = null;
  }

  /**
   * Only the two value layers count; discard copies and hide flags are ignored.
   */
  public synchronized static boolean isEmpty() {
    if (0 != _baseData.size()) {
      return false;
    }
    if (0 != _runtimeData.size()) {
      return false;
    }
    return true;
  }

  /**
   * Not synchronized. It signals the synchronizer, interrupts it and waits at most writeDelay +
   * 10000 ms (for example 15000 ms with a delay of 5000). Any exception is swallowed, and syncGC
   * is reset so that a later load starts a new thread.
   */
  public static void shutdown() {
    if (null != syncGC) {
      GlobalSynchronizer.shutdown();
      try {
        syncGC.interrupt();
        syncGC.join(GlobalRepository.getWriteDelay() + WAIT_FOR_UPDATE);
      } catch (Exception ignore) {
      }
      syncGC = null;
    }
  }

  public static synchronized void load() throws GlobalConfigurationException {
    // Clearing first stops keys that are no longer in the repository from lingering, and it also
    // discards any queued deltas.
    clear();
    GlobalRepository.load(_baseData, _runtimeData, _hide);
    // The thread is created only once; makeReady is called before start.
    if (null == syncGC) {
      syncGC = new GlobalSynchronizer(GlobalRepository.getWriteDelay());
      GlobalSynchronizer.makeReady();
      syncGC.start();
    }
  }

  public static synchronized void update() throws GlobalConfigurationException {
    // _pending may be null here when nothing was queued since the last update.
    GlobalRepository.update(_runtimeData, _hide, _pending);
    _pending = null;
    // Puts the "tmp." values back after the repository update.
    _runtimeData.putAll(_discardData);
  }

  public static synchronized void initialize()
      throws GlobalConfigurationException {
    GlobalRepository.initialize();
    // Reloading makes the cache match the repository after it has been reset.
    load();
  }

  public static synchronized void restore(String value)
      throws GlobalConfigurationException {
    GlobalRepository.restore(value);
    load();
  }

  public static synchronized void backup(String path, String filename)
      throws FileNotFoundException, IOException {
    // Backups keep "local." keys and use no filter file.
    exportRuntimeToFile(path, filename, true, null);
  }

  public static synchronized void saveForMirror(String path, String filename,
      File filter) throws FileNotFoundException, IOException {
    exportRuntimeToFile(path, filename, false, filter);
  }

  /**
   * Builds the key list from overrides and optional filter lines, removes excluded keys, and
   * writes each key's effective value with its hide flag plus one entry per clear prefix; the
   * target file is replaced.
   */
  private static void exportRuntimeToFile(String path, String filename,
      boolean includeLocal, File filter) throws FileNotFoundException, IOException {
    // make valid key
    ArrayList keys = new ArrayList();
    for (Iterator it = _runtimeData.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      // "tmp." keys never enter the list, whether or not includeLocal is set.
      if (key.startsWith("tmp.")) {// ignore temporary config
        continue;
      }
      if (!includeLocal && key.startsWith("local.")) {
        continue;
      }
      keys.add(key);
    }

    // make filter
    ArrayList excludes = new ArrayList();
    ArrayList cleaners = new ArrayList();
    if (null != filter) {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(filter));
        String line;
        // Filter syntax, one entry per trimmed line: blank lines and "#" lines are skipped, "!x"
        // excludes x, "@x" records a clear prefix, a line ending in "." adds every default-only
        // key under that prefix, and any other line adds that single key.
        while (null != (line = br.readLine())) {
          String s = line.trim();// ignore space
          if (0 < s.length() && !s.startsWith("#")) {// ignore empty line and
                                                     // comment
            if (s.startsWith("!")) {
              s = s.substring(1);
              if (0 < s.length()) {
                excludes.add(s);
              }
              continue;
            }
            if (s.startsWith("@")) {
              s = s.substring(1);
              if (0 < s.length()) {
                cleaners.add(s);
              }
              continue;
            }
            if (s.endsWith(".")) {
              String[] temp = getKeys(s);
              for (int i = 0; i < temp.length; i++) {
                String key = temp[i];
                // Only keys without an override are added, because overridden keys are already in
                // the list from the first loop.
                if (null == _runtimeData.get(key)) {// add key that has only
                                                    // defaultdata
                  keys.add(key);
                }
              }
            } else {
              String key = s;
              // The named key is added even if it has no value at all; such keys are later skipped
              // when getData returns null.
              if (null == _runtimeData.get(key)) {// add key that has only
                                                  // defaultdata
                keys.add(key);
              }
            }
          }
        }
      } catch (Exception ignore) {
      } finally {
        if (null != br) {
          try {
            br.close();
          } catch (Exception ignore) {
          }
        }
      }
    }

    // apply filter
    if (excludes.size() > 0) {
      for (Iterator it = keys.iterator(); it.hasNext();) {
        String key = (String) it.next();
        if (isExcludeKey(key, excludes)) {
          it.remove();
        }
      }
    }

    // write head
    MiniDOM minidom = new MiniDOM();
    for (int i = 0; i < keys.size(); i++) {
      String key = (String) keys.get(i);
      Object data = getData(key);
      if (null != data) {
        Boolean hide = (Boolean) _hide.get(key);
        // A key with no hide entry is written as not hidden.
        if (null == hide) {
          hide = Boolean.FALSE;
        }
        minidom.set(key, hide, data);
      }
    }
    for (int i = 0; i < cleaners.size(); i++) {
      // Each "@" line becomes tmp.mirror.clear.key0, tmp.mirror.clear.key1 and so on;
      // loadForMirror reads these back by that prefix. They are written straight into minidom, so
      // the "tmp." skip above does not apply to them.
      minidom.set("tmp.mirror.clear.key" + i, false, (String) cleaners.get(i));
    }

    // write data
    File file = new File(path, filename);
    // Deleting first means the save never merges with an older file of the same name.
    file.delete();
    minidom.save(file);
  }

  /**
   * Matching rules: a plain key against a plain exclude needs an exact match; any key against an
   * exclude ending in "." needs a prefix match; a key ending in "." is never removed by a plain
   * exclude. With the exclude "net.", "net.port" is removed; with the exclude "net", only "net"
   * itself is.
   */
  private static boolean isExcludeKey(String targetkey, ArrayList excludes) {
    boolean isPlainKey = false;
    if (!targetkey.endsWith(".")) {
      isPlainKey = true;
    }
    for (int i = 0; i < excludes.size(); i++) {
      String excludekey = (String) excludes.get(i);
      boolean isPlainExclude = false;
      if (!excludekey.endsWith(".")) {
        isPlainExclude = true;
      }
      if (isPlainKey) {
        if (isPlainExclude) {
          if (targetkey.equals(excludekey)) {
            return true;// remove key
          }
        } else {
          if (targetkey.startsWith(excludekey)) {
            return true;// remove slave-key
          }
        }
      } else {
        if (!isPlainExclude) {
          if (targetkey.startsWith(excludekey)) {
            return true;// remove keynode
          }
        }
      }
    }
    return false;
  }

  /**
   * Reads the file twice. The first pass collects the clear prefixes and removes matching
   * overrides; the second pass applies every entry through MirrorSetter. Neither pass queues
   * deltas. The finally block always queues tmp.mirror.doflush = TRUE and calls update, even after
   * a failure, which is reported as IO_ERROR.
   */
  public static synchronized void loadForMirror(String path, String filename)
      throws GlobalConfigurationException {
    try {
      doGC("0");

      // read clear-key
      File file = new File(path, filename);
      MiniSAX minisax = new MiniSAX();
      MiniSAX.SaxDataSetter setter = minisax.getSimpleDataSetter(//
          "tmp.mirror.clear.key");
      minisax.load(file, setter);
      doGC("1");
      Map clearkeyMap = setter.getData();

      // clear
      for (Iterator it = clearkeyMap.keySet().iterator(); it.hasNext();) {
        // The map values are the stored prefixes; a value without a trailing "." removes only that
        // exact key.
        clearData((String) clearkeyMap.get((String) it.next()), true);
      }
      doGC("2");

      // read not empty keys
      minisax.load(file, new MirrorSetter());
      setter = null;
    } catch (Exception fault) {
      throw new GlobalConfigurationException(
          GlobalConfigurationExceptionType.IO_ERROR);
    } finally {
      doGC("3");
      setData("tmp.mirror.doflush", Boolean.TRUE, GlobalConfigurationSchema.BOOLEAN);
      update();
      doGC("4");
    }
  }

  /**
   * Requests two garbage collections between load stages and swallows any error.
   */
  private static void doGC(String msg) {
    try {
      System.gc();
      System.gc();
    } catch (Exception ignore) {
    } catch (Throwable ignore) {
    }
  }

  public synchronized static GlobalConfigurationSchema getType(String key) {
    Object data = (Object) _runtimeData.get(key);
    if (null == data) {
      data = (Object) _baseData.get(key);
    }
    return GlobalConfigurationSchema.toType(data);
  }

  public static synchronized boolean isString(String key) {
    return GlobalConfigurationSchema.STRING == getType(key);
  }

  public static synchronized boolean isBoolean(String key) {
    return GlobalConfigurationSchema.BOOLEAN == getType(key);
  }

  public static synchronized boolean isLong(String key) {
    return GlobalConfigurationSchema.LONG == getType(key);
  }

  public static synchronized boolean isStringArray(String key) {
    return GlobalConfigurationSchema.SARRAY == getType(key);
  }

  /**
   * An override wins; the default is used only when the key has no override.
   */
  public static synchronized Object getData(String key) {
    Object data = (Object) _runtimeData.get(key);
    if (null == data) {
      data = (Object) _baseData.get(key);
    }
    return data;
  }

  public static synchronized void setData(String key, Object value,
      GlobalConfigurationSchema type) {
    setData(key, value, type, false);
  }

  private static synchronized void setData(String key, Object value,
      GlobalConfigurationSchema type, boolean forMirror) {
    // A null key, value or type throws NullPointerException, which the PrintWriter variant of
    // setData catches and treats as a silent failure.
    if (null != key && null != value && null != type) {
      // check comment
      String suffix = key.substring(key.lastIndexOf('.') + 1);
      // A key whose last segment starts with "_c_", such as "net._c_port", is silently ignored.
      if (suffix.startsWith("_c_")) {
        return;
      }
      boolean remove = false;

      // set tmp-data to discard-cache
      if (key.startsWith("tmp.")) {
        _discardData.put(key, value);
      }

      // The comparison depends on the type. With a default of "abc", setting "ABC" removes the
      // override and queues a delete, so later reads return "abc".
      if (isEqual(type, value, _baseData.get(key))) {
        _runtimeData.remove(key);
        remove = true;
      } else {
        _runtimeData.put(key, value);
      }
      if (!forMirror) {
        addPending(key, value, type, remove);
      }
    } else {
      throw new NullPointerException();
    }
  }

  public static synchronized void clearData(String key) {
    clearData(key, false);
  }

  private static synchronized void clearData(String key, boolean forMirror) {
    // A key ending in "." removes every override under that prefix; the defaults remain, so reads
    // fall back to them.
    if (key.endsWith(".")) {
      for (Iterator it = _runtimeData.keySet().iterator(); it.hasNext();) {
        String target = (String) it.next();
        if (target.startsWith(key)) {
          // remove tmp-data from discard-cache
          if (target.startsWith("tmp.")) {
            _discardData.remove(target);
          }

          // Removing through the iterator keeps the loop valid while the map shrinks.
          it.remove();
          if (!forMirror) {
            addPending(target, null, null, true);
          }
        }
      }
    } else {
      // remove tmp-data from discard-cache
      if (key.startsWith("tmp.")) {
        _discardData.remove(key);
      }

      _runtimeData.remove(key);
      // A delete delta is queued even when the key had no override.
      if (!forMirror) {
        addPending(key, null, null, true);
      }
    }
  }

  /**
   * Each delta map holds "key" and "isDelete", and also "value" and "type" when they are non-null,
   * which is never the case for deletions.
   */
  private static void addPending(String key, Object value,
      GlobalConfigurationSchema type, boolean remove) {
    HashMap delta = new HashMap();
    delta.put("key", key);
    if (null != value) {
      delta.put("value", value);
    }
    if (null != type) {
      delta.put("type", type);
    }
    delta.put("isDelete", remove ? Boolean.TRUE : Boolean.FALSE);
    if (null == _pending) {
      _pending = new ArrayList();
    }
    _pending.add(delta);
  }

  private static boolean isEqual(GlobalConfigurationSchema type, Object a,
      Object b) {
    // A null on either side compares unequal, so a key with no default always keeps its override.
    if (null == a || null == b) {
      return false;
    }
    boolean result = false;
    try {
      if (type == GlobalConfigurationSchema.STRING) {
        result = ((String) a).equalsIgnoreCase((String) b);
      } else if (type == GlobalConfigurationSchema.BOOLEAN) {
        result = ((Boolean) a).booleanValue() == ((Boolean) b).booleanValue();
      } else if (type == GlobalConfigurationSchema.LONG) {
        result = ((Long) a).longValue() == ((Long) b).longValue();
      } else if (type == GlobalConfigurationSchema.SARRAY) {
        String[] s1 = (String[]) a;
        String[] s2 = (String[]) b;
        if (s1.length == s2.length) {
          result = true;
          for (int i = 0; i < s1.length; i++) {
            if (!s1[i].equalsIgnoreCase(s2[i])) {
              result = false;
              break;
            }
          }
        }
      }
    } catch (Exception ignore) {
      result = false;
    }
    return result;
  }

  /**
   * A trailing "*" keeps only direct children of the prefix, and a leading "." returns parent node
   * paths instead of keys. A null key matches every key. Overrides are listed first, then defaults
   * that have no override, so no key appears twice.
   */
  public static synchronized String[] getKeys(String key) {
    ArrayList keylist = new ArrayList();
    boolean onlyNext = false;
    if (null != key && key.endsWith("*")) {
      key = key.substring(0, key.length() - 1);
      onlyNext = true;
    }
    if (null != key && key.startsWith(".")) {
      return getNodes(key.substring(1), onlyNext);
    } else {
      // get from current-config
      for (Iterator it = _runtimeData.keySet().iterator(); it.hasNext();) {
        String itKey = (String) it.next();
        if (null == key) {
          keylist.add(itKey);
        } else {
          if (itKey.startsWith(key)) {
            keylist.add(itKey);
          }
        }
      }
      // get from default-config
      for (Iterator it = _baseData.keySet().iterator(); it.hasNext();) {
        String itKey = (String) it.next();
        if (null != _runtimeData.get(itKey)) {// ignore key that has runtimedata
          continue;
        }
        if (null == key) {
          keylist.add(itKey);
        } else {
          if (itKey.startsWith(key)) {
            keylist.add(itKey);
          }
        }
      }
      if (onlyNext) {
        // For "net.*", key is "net." and pos is 3: "net.port" (last dot at 3) is kept and
        // "net.a.b" (last dot at 5) is removed.
        int pos = key.length() - 1;
        for (Iterator it = keylist.iterator(); it.hasNext();) {
          String k = (String) it.next();
          int lastpos = k.lastIndexOf('.');
          if (lastpos > pos) {
            it.remove();
          }
        }
      }
      return (String[]) keylist.toArray(new String[keylist.size()]);
    }
  }

  /**
   * Collects the distinct parent paths of all keys in both layers, where a key with no dot has the
   * path "", and keeps those that start with base. With ".net.*", base is "net." and pos is 3, so
   * "net.a" is kept and "net.a.b" is dropped.
   */
  private static String[] getNodes(String base, boolean onlynext) {
    ArrayList nodes = new ArrayList();
    // get from current-runtimedata
    for (Iterator it = _runtimeData.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      int last = key.lastIndexOf('.');
      String path;
      if (-1 != last) {
        path = key.substring(0, last);
      } else {
        path = "";
      }
      if (null == base) {
        addNode(nodes, path);
      } else {
        if (path.startsWith(base)) {
          addNode(nodes, path);
        }
      }
    }
    // get from default-basedata
    for (Iterator it = _baseData.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      int last = key.lastIndexOf('.');
      String path;
      if (-1 != last) {
        path = key.substring(0, last);
      } else {
        path = "";
      }
      if (null == base) {
        addNode(nodes, path);
      } else {
        if (path.startsWith(base)) {
          addNode(nodes, path);
        }
      }
    }
    if (onlynext) {
      int pos = base.length() - 1;
      for (Iterator it = nodes.iterator(); it.hasNext();) {
        String n = (String) it.next();
        int lastpos = n.lastIndexOf('.');
        if (lastpos > pos) {
          it.remove();
        }
      }
    }
    return (String[]) nodes.toArray(new String[nodes.size()]);
  }

  private static void addNode(ArrayList nodes, String path) {
    // Duplicates are found by a linear search, so the cost grows with the square of the number of
    // nodes.
    if (-1 == nodes.indexOf(path)) {
      nodes.add(path);
    }
  }

  public static synchronized void getData(PrintWriter writer, String resFormat,
      String targetKey) {
    Object value = getData(targetKey);
    // Nothing is written when the key has no value in either layer.
    if (null == value) {
      return;
    }
    writeResponse(writer, resFormat, targetKey, value);
  }

  private static void writeResponse(PrintWriter writer, String resFormat,
      String targetKey, Object value) {
    final int KEY_NAME = resFormat.indexOf("%K");
    final int TYPE_NAME = resFormat.indexOf("%T");
    final int VALUE = resFormat.indexOf("%V");
    StringBuffer format = new StringBuffer(resFormat);
    // %D is never filled here because -1 is passed for it.
    formatValue(format, KEY_NAME, TYPE_NAME, VALUE, -1, targetKey, value, null);
    writer.print(format.toString());
    writer.flush();
  }

  public static synchronized void setData(PrintWriter writer,
      String resFormat, String targetKey, String type, String value) {
    GlobalConfigurationSchema typeObj = GlobalConfigurationSchema
        .getTypeByName(type);
    // An unknown type name or a value that cannot be converted ends the call with no output.
    if (null == typeObj) {
      return;
    }
    Object object = GlobalConfigurationSchema.toObject(typeObj, value);
    if (null == object) {
      return;
    }
    try {
      setData(targetKey, object, typeObj);
    } catch (Exception ignore) {
      return;
    }
    // The response echoes the converted object only after it has been stored.
    writeResponse(writer, resFormat, targetKey, object);
  }

  public static synchronized void deleteData(PrintWriter writer,
      String resFormat, String targetKey) {
    try {
      clearData(targetKey);
    } catch (Exception ignore) {
      return;
    }
    // With a null value, %V becomes empty and %T shows STRING.
    writeResponse(writer, resFormat, targetKey, null);
  }

  public static synchronized void export(PrintWriter writer, String resFormat,
      boolean showHip) throws IOException {
    final int KEY_NAME = resFormat.indexOf("%K");
    final int TYPE_NAME = resFormat.indexOf("%T");
    final int VALUE = resFormat.indexOf("%V");
    final int INIT_VALUE = resFormat.indexOf("%D");
    StringBuffer buf = new StringBuffer();

    // Overrides are written first, then defaults that have no override; buf is reused for every
    // line.
    exportKeys(writer, resFormat, showHip, false, _runtimeData, buf, //
        KEY_NAME, TYPE_NAME, VALUE, INIT_VALUE);

    exportKeys(writer, resFormat, showHip, true, _baseData, buf, //
        KEY_NAME, TYPE_NAME, VALUE, INIT_VALUE);
  }

  private static void exportKeys(PrintWriter writer, String resFormat,
      boolean showHip, boolean isBaseData, HashMap data, StringBuffer buf,
      final int KEY_NAME, final int TYPE_NAME, final int VALUE, //
      final int INIT_VALUE) throws IOException {
    // The writer is flushed after every ten entries.
    int r = 10;
    for (Iterator it = data.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      if (!showHip) {
        Boolean hide = (Boolean) _hide.get(key);
        // Hidden keys are skipped unless showHip is true.
        if (null != hide && hide.booleanValue()) {
          continue;
        }
      }
      if (isBaseData) {
        if (null != _runtimeData.get(key)) {
          continue;
        }
      }
      buf.delete(0, buf.length());
      buf.append(resFormat);
      String initValue = null;
      // %D always receives the default from _baseData, which is empty for a key that has no
      // default.
      initValue = formatValue(buf, KEY_NAME, TYPE_NAME, VALUE, INIT_VALUE, //
          key, data.get(key), _baseData.get(key)) //
          .toString();
      writer.print(initValue);
      if (0 == --r) {
        writer.flush();
        r = 10;
      }
    }
  }

  /**
   * Only the first occurrence of each placeholder is replaced, because each index comes from
   * indexOf.
   */
  private static StringBuffer formatValue(StringBuffer buf,
      int KEY_NAME, int TYPE_NAME, int VALUE,
      int INIT_VALUE, String key, Object value, Object initValue) {
    // Placeholders are replaced from left to right. Any later index moves by the change in length.
    // For example, with "%K=%V" and key "ab", VALUE goes from 3 to 3+0, and with key "abc" it goes
    // to 4. An index of -1 (placeholder not present) is treated as absent.
    if (KEY_NAME >= 0) {
      buf.replace(KEY_NAME, KEY_NAME + 2, (null != key) ? key : "");
      int wrap = key.length() - 2;
      if (TYPE_NAME > KEY_NAME) {
        TYPE_NAME += wrap;
      }
      if (VALUE > KEY_NAME) {
        VALUE += wrap;
      }
      if (INIT_VALUE > KEY_NAME) {
        INIT_VALUE += wrap;
      }
    }
    GlobalConfigurationSchema type = GlobalConfigurationSchema.toType(value);
    // A value whose type cannot be determined, including null, is rendered as STRING.
    if (null == type) {
      type = GlobalConfigurationSchema.STRING;
    }
    if (TYPE_NAME >= 0) {
      buf.replace(TYPE_NAME, TYPE_NAME + 2, //
          (null != type ? type.getName() : ""));
      int wrap = type.getName().length() - 2;
      if (VALUE > TYPE_NAME) {
        VALUE += wrap;
      }
      if (INIT_VALUE > TYPE_NAME) {
        INIT_VALUE += wrap;
      }
    }
    if (VALUE >= 0) {
      String xml = (null != value ? GlobalConfigurationSchema.toXMLString(type, //
          value) : "");
      buf.replace(VALUE, VALUE + 2, xml);
      int wrap = xml.length() - 2;
      if (INIT_VALUE > VALUE) {
        INIT_VALUE += wrap;
      }
    }
    if (INIT_VALUE >= 0) {
      // The default is rendered with the type of the current value, not with its own type.
      buf.replace(INIT_VALUE, INIT_VALUE + 2, //
          (null != initValue) ? GlobalConfigurationSchema.toXMLString(type, //
              initValue) : "");
    }
    return buf;
  }

  /**
   * Applies each parsed entry with forMirror set, so no deltas are queued; the type is taken from
   * the data object itself.
   */
  public static class MirrorSetter implements MiniSAX.SaxDataSetter {
    public void setData(String key, Object data) {
      CachedConfiguration.setData(key, data, GlobalConfigurationSchema
          .toType(data), true);
    }

    public void setData(String key, Object data, Boolean hide) {
      CachedConfiguration.setData(key, data, GlobalConfigurationSchema
          .toType(data), true);
      // Only a true hide flag is stored; false removes any existing flag.
      if (hide.booleanValue()) {
        CachedConfiguration._hide.put(key, hide);
      } else {
        CachedConfiguration._hide.remove(key);
      }
    }

    public void clear(String key) {
      CachedConfiguration.clearData(key, true);
    }

    public Map getData() {
      return null;
    }

    public Map getHide() {
      return null;
    }
  }
}
