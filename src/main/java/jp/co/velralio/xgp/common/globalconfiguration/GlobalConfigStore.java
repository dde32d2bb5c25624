/*
 * Holds the global parameters in static maps shared by all callers: base values loaded from the
 * repository, current overrides that differ from them, copies of "tmp." values, and hidden flags.
 * Reads look in the overrides first and fall back to the base values, while writes and removals
 * change the overrides and queue change records. refresh hands the queued records to
 * GlobalRepository.applyChanges, clears the queue and re-applies the "tmp." values. load starts a
 * ConfigReloader thread that calls refresh on a timer, and stopReloader ends it. Selected keys can
 * be exported to an XML file, a mirror file replayed into memory, and entries printed through a
 * template with %K, %T, %V and %D placeholders.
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

/**
 * グローバルパラメータを提供するクラスです。
 */
final class GlobalConfigStore {
    /**
     * ベースとなる値を保持します。
     */
    private static HashMap baseValues;
    /**
     * 現在の値を保持します。
     */
    private static HashMap values;
    /**
     * "tmp."で始まるキーの値を保持します。
     */
    private static HashMap tmpValues;
    /**
     * 隠しパラメータを保持します。
     */
    private static HashMap hiddenFlags;
    /**
     * 未適用の変更点を保持します。
     */
    private static ArrayList  pendingChanges;

    /**
     * パラメータ・ファイルのリロードを行うスレッドです。
     */
    private static ConfigReloader reloader = null;
    /**
     * リロード・スレッド停止時の待ち合わせに加算する時間(ミリ秒)です。
     */
    private static long reloadInterval = 10000;  // 10秒

    static {
        // pendingChanges starts as null, so the first recordChange allocates the list and refresh
        // can pass null when nothing was queued.
        baseValues = new HashMap();
        values = new HashMap();
        tmpValues = new HashMap();
        hiddenFlags = new HashMap();
        pendingChanges = null;
    }

    /**
     * このクラスが提供するパラメータを完全にクリアします。
     */
    private static synchronized void clearAll() {
        // Also drops the change queue and the tmp copies, so unapplied edits and "tmp." values do
        // not survive a load.
        baseValues.clear();
        values.clear();
        tmpValues.clear();
        hiddenFlags.clear();
        pendingChanges = null;
    }
    /**
     * このストアのパラメータが空かどうかを返します。
     *
     * @return このストアのパラメータが空の場合はtrue、そうでない場合はfalse
     */
    public static synchronized boolean isEmpty() {
        // Only the base and current maps decide this; hidden flags alone leave the store counted
        // as empty.
        if (baseValues.size() != 0) { return false; }
        if (values.size() != 0) { return false; }
        return true;
    }
    /**
     * パラメータ・ファイルのリロードを行うスレッドを停止します。
     */
    public static void stopReloader() {
        // requestStop sets the shared stop flag and runs one refresh, the interrupt wakes the
        // thread from its sleep so it sees the flag, and join waits at most the repository delay
        // plus reloadInterval, e.g. 5000 + 10000 = 15000 ms.
        if (null != reloader) {
            reloader.requestStop();
            try {
                reloader.interrupt();
                reloader.join(GlobalRepository.getDelayMillis() + reloadInterval);
            } catch (Exception ex) {
                // 無視
            }
            // Cleared even when join times out, so the next load starts a fresh reloader thread.
            reloader = null;
        }
    }
    /**
     * グローバル・パラメータをファイルから読み込みます。
     */
    public static synchronized void load() throws GlobalConfigurationException {
        // Clearing first means the repository refills empty maps; any queued changes not yet
        // refreshed are lost.
        clearAll();
        GlobalRepository.loadAll(baseValues, values, hiddenFlags);
        // Only the first load, or the first after stopReloader, starts a thread; clearStop resets
        // the static flag a previous stop left set, otherwise the new thread would exit right
        // after its first sleep.
        if (null == reloader) {
            // リローダを起動
            reloader = new ConfigReloader(GlobalRepository.getDelayMillis());
            reloader.clearStop();
            reloader.start();
        }
    }
    /**
     * 変更をメモリー上の値に反映します。
     */
    public static synchronized void refresh() throws GlobalConfigurationException {
        // If applyChanges throws, the next line is skipped and the queue is kept for a later
        // refresh; on success the records are handed over once and tmp values are copied back into
        // values.
        GlobalRepository.applyChanges(values, hiddenFlags, pendingChanges);
        pendingChanges = null;
        values.putAll(tmpValues);
    }
    /**
     * ベースとなる値をリロードします。
     */
    public static synchronized void reloadAll()
            throws GlobalConfigurationException {
        // The repository is reset before load, which then clears memory and refills it through
        // loadAll.
        GlobalRepository.resetConfig();
        load();
    }
    /**
     * パラメータ・ファイルを追加します。
     * 
     * @param filename ファイル名
     */
    public static synchronized void loadFile(String filename) 
            throws GlobalConfigurationException {
        // The file is registered with the repository and everything is reloaded, so unapplied
        // in-memory changes are dropped by load.
        GlobalRepository.updateConfig(filename);
        load();
    }
    /**
     * 現在の値をファイルに保存します。
     *
     * @param filePath ファイルが置かれているディレクトリ
     * @param fileName ファイル名
     */
    public static synchronized void save(String filePath, String fileName)
        throws FileNotFoundException, IOException {
        // With no key file only keys that currently override a base value are written, "local."
        // ones included.
        writeFile(filePath, fileName, true, null);
    }
    /**
     * ローカルに関するパラメータを除いて現在の値をファイルに保存します。
     *
     * @param filePath ファイルが置かれているディレクトリ
     * @param fileName ファイル名
     * @param keyFile 出力するキーの指定が書かれたファイル
     */
    public static synchronized void saveNonLocal(String filePath,
            String fileName, File keyFile) throws FileNotFoundException, IOException {
        writeFile(filePath, fileName, false, keyFile);
    }
    /**
     * 選択したキーの値をファイルに書き出します。
     */
    private static void writeFile(String filePath, String fileName,
            boolean includeLocal, File keyFile)
            throws FileNotFoundException, IOException {
        // 保存すべきパラメータのキーを選択します。
        ArrayList incKeys = new ArrayList();
        // The first pass takes keys from values only, i.e. overrides; "tmp." keys are always
        // skipped and "local." keys unless includeLocal is set.
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key.startsWith("tmp.")) { continue; } // 書き出し対象外
            if (!includeLocal) {
                if (key.startsWith("local.")) { continue; } // 書き出し対象外
            }
            incKeys.add(key);
        }
        // 除外マーカーを処理します。
        ArrayList excKeys = new ArrayList();
        ArrayList mirror = new ArrayList();

        // Key file lines: blank and "#" lines are skipped, "!key" adds an exclusion, "@key" adds a
        // key to clear on mirror, a line ending in "." adds the keys listKeys returns for that
        // prefix, and any other line adds itself; only keys without an override are added, so the
        // first pass's keys are not taken twice.
        if (null != keyFile) {
            // ファイルにキーの指定があれば，ファイルを処理
            BufferedReader bufIn = null;
            try {
                bufIn = new BufferedReader(new FileReader(keyFile));
                String line = null;
                while (null != (line = bufIn.readLine())) {
                    line = line.trim();
                    if (0 >= line.length()) { continue; }   // 無視
                    if (line.startsWith("#")) { continue; } // コメント
                    if (line.startsWith("!")) {
                        // '!'で開始されている場合はキーの除外
                        line = line.substring(1);
                        if (0 < line.length()) { excKeys.add(line); }
                        continue;
                    }
                    // 同期用関連で'@'で開始されている場合は削除キーの並び
                    if (line.startsWith("@")) {
                        line = line.substring(1);
                        if (0 < line.length()) { mirror.add(line); }
                        continue;
                    }
                    if (line.endsWith(".")) {
                        // キーの接頭辞が'.'で終わるパターン指定
                        String[] children = listKeys(line);
                        for (int i = 0; i < children.length; i++) {
                            // まだ設定されていないキーを追加
                            if (null == values.get(children[i])) {
                                incKeys.add(children[i]);
                            }
                        }
                    } else {
                        // まだ設定されていないキーを追加
                        if (null == values.get(line)) { incKeys.add(line); }
                    }
                }
            } catch (IOException ex) {
                throw ex;
            } finally {
                if (null != bufIn) {
                    // Errors while reading the key file are passed to the caller, and no file
                    // is written.
                    try { bufIn.close(); } catch (Exception ex2) { }
                }
            }
        }
        // 除外マーカーがあれば出力キーから該当キーを削除します。
        if (0 < excKeys.size()) {
            // Exclusions apply to keys from both passes; "!net." removes "net.port" and
            // "net.host", while "!net.port" removes only that key.
            iter = incKeys.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (matchesKey(key, excKeys)) {
                    iter.remove();
                }
            }
        }
        // XML構造を構築します。
        XmlTreeWriter writer = new XmlTreeWriter();
        iter = incKeys.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // getValue falls back to the base value, so key-file keys with only a base value are
            // written with it, and keys with no value anywhere are left out.
            Object val = getValue(key);
            if (null == val) {
                // 値が無いキーは出力しない
            } else {
                // 通常のパラメータ・キー/値
                Boolean hidden = (Boolean) hiddenFlags.get(key);
                // Keys without a hidden flag are written as visible.
                if (null == hidden) { hidden = Boolean.FALSE; }
                writer.addValue(key, hidden.booleanValue(), val);
            }
        }
        // クリア対象キーを追加
        for (int i = 0; i < mirror.size(); i++) {
            // Mirror keys are numbered by their order among the "@" lines, e.g. the second becomes
            // "tmp.mirror.clear.key1"; syncMirror reads entries under this name back.
            writer.addValue("tmp.mirror.clear.key" + i,
                    false, (String) mirror.get(i));
        }
        // ファイルに出力
        File file = new File(filePath, fileName);
        // The old file is deleted before writing, and the boolean result of delete is ignored.
        file.delete();
        writer.writeFile(file);
    }

    /**
     * キーが指定された文字列のリストに合うかチェックします。
     *
     * @param key キー
     * @param patterns 文字列リスト
     *
     * @return keyがpatternsのいずれかに合えばtrue、合わなければfalse
     */
    private static boolean matchesKey(String key, ArrayList patterns) {
        // An exact key matches an equal exact pattern or any "."-ending pattern that prefixes it;
        // a "."-ending key matches only "."-ending patterns that prefix it. E.g. "a.b" matches
        // "a.b" and "a.", while "a." matches "a." but not "a.b".
        boolean isExact = !key.endsWith(".");
        for (int i = 0; i < patterns.size(); i++) {
            String excKey = (String) patterns.get(i);
            boolean isExactExc = !excKey.endsWith(".");
            if (isExact) {
                if (isExactExc) {
                    if (key.equals(excKey)) { return true; }
                } else {
                    // 除外キーが'.'で終わる - 除外キーの接頭部が一致
                    if (key.startsWith(excKey)) { return true; }
                }
            } else {
                // キーが'.'で終わる - 除外キーも'.'で終わり
                // 接頭部が一致するときは除外
                if (!isExactExc) {
                    if (key.startsWith(excKey)) { return true; }
                }
            }
        }
        // An empty pattern list always gives false.
        return false;
    }
    /**
     * キー・ファイルに記載された削除キーを削除し、その値を設定します。
     *
     * @param keyFilePath ファイルが置かれているディレクトリ
     * @param keyFileName ファイル名
     */
    public static synchronized void syncMirror(String keyFilePath,
           String keyFileName) throws GlobalConfigurationException {
        // 同期用関連のメモリ内キーとテンポラリキー内容の関連処理

        try {
            // ガーベージ・コレクションを実行
            collectGarbage();

            // 関連設定キーファイルを読み込みます。
            File keyFile = new File(keyFilePath, keyFileName);
            // The first pass loads the file into a store created for the "tmp.mirror.clear.key"
            // name; the values in its data map are the keys to clear.
            XmlConfigLoader loader = new XmlConfigLoader();
            XmlConfigLoader.DataStore2 mirrolMap = loader.newStore("tmp.mirror.clear.key");
            loader.loadXml(keyFile, mirrolMap);
            // ガーベージ・コレクションを実行してエントリを解放
            collectGarbage();

            // クリア処理を実行
            Map mirrorData = mirrolMap.getData();
            Iterator it = mirrorData.keySet().iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                String key = (String) mirrorData.get(obj);
                // Removal runs in mirror mode, so no change record is queued; a key ending in "."
                // clears every current override with that prefix.
                removeMatching(key, true);
            }

            collectGarbage();

            // 復元処理を実行
            MirrorSetter newg = new MirrorSetter();
            // The second pass over the same file feeds each entry to MirrorSetter, which stores or
            // clears keys without queuing change records.
            loader.loadXml(keyFile, newg);
        } catch (Exception ex) {
            // Any failure, whatever its cause, is reported as IO_ERROR.
            throw new GlobalConfigurationException(
                    GlobalConfigurationExceptionType.IO_ERROR);
        } finally {
            collectGarbage();
            // Runs even after a failure; setValue goes through store outside mirror mode, so this
            // "tmp." flag is kept in tmpValues and queued as a change, and the refresh that
            // follows applies it.
            setValue("tmp.mirror.doflush"  ,
                Boolean.TRUE, GlobalConfigurationSchema.BOOLEAN
            );
            refresh();
            collectGarbage();
        }
    }
    /**
     * ガーベージ・コレクションを実行します。
     */
    private static void collectGarbage() {
        try {
            // Throwables are swallowed so this helper never fails the caller.
            System.gc();
            System.gc();
        } catch (Throwable th) {
            // 無視
        }
    }
    /**
     * 指定されたキーのタイプを返します。
     *
     * @param key キー
     *
     * @return 指定されたキーが存在すればそのタイプ、存在しなければnull
     */
    public static synchronized GlobalConfigurationSchema getType(String key) {
        // Looks in the overrides first and then the base values, as getValue does; the type comes
        // from the value object, so a missing key passes null to toType.
        Object value = values.get(key);
        if (null == value) { value = baseValues.get(key); }
        return GlobalConfigurationSchema.toType(value);
    }
    /**
     * キーの型が文字列なのかをチェックします。
     *
     *
     * @param key キー
     *
     * @return 文字列ならばtrue、文字列ではないor不明の場合はfalse
     */
    public static synchronized boolean isString(String key) {
            // Comparison is by identity against the schema constant returned by getType.
            if(getType(key) == GlobalConfigurationSchema.STRING){
                return true;
            }
            return false;
    }
    /**
     * キーの型が真偽値なのかをチェックします。
     *
     *
     * @param key キー
     *
     * @return 真偽値ならばtrue、真偽値ではないor不明の場合はfalse
     */
    public static synchronized boolean isBoolean(String key) {
            if(getType(key) == GlobalConfigurationSchema.BOOLEAN){
                return true;
            }
            return false;
    }
    /**
     * キーの型がlongなのかをチェックします。
     *
     *
     * @param key キー
     *
     * @return longならばtrue、longではないor不明の場合はfalse
     */
    public static synchronized boolean isLong(String key) {
        if(getType(key) == GlobalConfigurationSchema.LONG){
            return true;
        }
        return false;
    }
    /**
     * キーの型が文字列配列なのかをチェックします。
     *
     *
     * @param key キー
     *
     * @return 文字列配列ならばtrue、文字列配列ではないor不明の場合はfalse
     */
    public static synchronized boolean isStringArray(String key) {
            if(getType(key) == GlobalConfigurationSchema.SARRAY){
                return true;
            }
            return false;
    }
    /**
     * 指定されたキーの値を返します。
     *
     * @param key キー
     *
     * @return 指定されたキーが存在すれば値、存在しなければnull
     */
    public static synchronized Object getValue(String key) {
        // A key without an override falls through to its base value, so removing an override
        // restores the base.
        Object value = values.get(key);
        if (null == value) { value = baseValues.get(key); }
        return value;
    }
    /**
     * 指定されたキーの値を設定します。
     *
     * @param key キー
     * @param value 値
     * @param type 型
     */
    public static synchronized void setValue(String key, Object value,
            GlobalConfigurationSchema type) {
        store(key, value, type, false);
    }
    /**
     * 指定されたキーの値を設定します。
     *
     * @param key キー
     * @param value 値
     * @param type 型
     * @param mirrorMode 同期設定時は「true」
     */
    private static synchronized void store(String key, Object value,
            GlobalConfigurationSchema type, boolean mirrorMode) {
        // All three arguments are required; a null throws NullPointerException before any map
        // changes.
        if ((null == key) || (null == value) || (null == type)) {
            throw new NullPointerException();
        }
        // キーのチェック
        {
            // Only the last dotted segment is checked: "a.b._c_x" is ignored silently with no
            // change record, while "a._c_x.b" is stored.
            String name = key.substring(key.lastIndexOf('.') + 1);
            if (name.startsWith("_c_")) { return; }
        }
        // tmp.キーは別途保持します。
        // 指定された値がベースとなる値と同じ場合は現在値から削除します。
        if (key.startsWith("tmp.")) {
            // tmp values are copied here even when they equal the base, so refresh puts them back
            // into values.
            tmpValues.put(key, value);
        }
        boolean isDelete = false;
        Object valBase = baseValues.get(key);
        // Comparison follows the type, ignoring case for strings; an equal value drops the
        // override and is queued as a delete, e.g. setting base "On" to "on" removes the key from
        // values. A missing base value never compares equal, so the value is stored.
        if (valuesEqual(type, value, valBase)) {
            values.remove(key);
            isDelete = true;
        } else {
            values.put(key, value);
        }
        // Mirror mode changes memory only; otherwise the change waits in the queue for the next
        // refresh.
        if (!mirrorMode) {
            recordChange(key, value, type, isDelete);
        }
    }
    /**
     * 指定されたキーを削除します。
     *
     * @param key キー
     */
    public static synchronized void removeKey(String key) {
        removeMatching(key, false);
    }
    /**
     * 指定されたキーを削除します。
     *
     * @param key キー
     * @param mirrorMode 同期設定時は「true」
     */
    private static synchronized void removeMatching(String key, boolean mirrorMode) {
        // Only overrides are removed; base values stay, so getValue then returns the base value
        // for those keys.
        if (key.endsWith(".")) {
            // キーが'.'で終わる - 接頭部による一括削除
            Iterator iterator = values.keySet().iterator();
            while (iterator.hasNext()) {
                String currentKey = (String) iterator.next();
                if (currentKey.startsWith(key)) {
                    if (currentKey.startsWith("tmp.")) {
                        tmpValues.remove(currentKey);
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // the key-set loop.
                    iterator.remove();
                    if (!mirrorMode) {
                        recordChange(currentKey, null, null, true);
                    }
                }
            }
        } else {
            // 特定キーの単独削除
            if (key.startsWith("tmp.")) {
                tmpValues.remove(key);
            }
            values.remove(key);
            if (!mirrorMode) {
                // A single key is queued as deleted even if it had no override.
                recordChange(key, null, null, true);
            }
        }
        return;
    }
    /**
     * 変更点の履歴を記録します。
     *
     * @param key 対象キー
     * @param value 値
     * @param type 型
     * @param isDelete 削除の場合はtrue
     */
    private static void recordChange(String key, Object value,
            GlobalConfigurationSchema type, boolean isDelete) {
        // A missing value or type is left out of the map rather than stored as null; removals pass
        // both as null.
        HashMap change = new HashMap();
        change.put("key", key);
        if (null != value) {
            change.put("value", value);
        }
        if (null != type) {
            change.put("type", type);
        }
        change.put("isDelete", (isDelete ? Boolean.TRUE : Boolean.FALSE));
        if (null == pendingChanges) { pendingChanges = new ArrayList(); }
        pendingChanges.add(change);
    }
    /**
     * 2つの値が一致するかチェックします。
     *
     * @param type 型
     * @param val0 値
     * @param val1 値
     */
    private static boolean valuesEqual(GlobalConfigurationSchema type,
            Object val0, Object val1) {
        // 比較対象が存在しなければ等しくないものとする。
        if ((null == val0) || (null == val1)) { return false; }
        // Types other than the four handled leave equal false.
        boolean equal = false;
        try {
            if (type == GlobalConfigurationSchema.STRING) {
                equal = ((String) val0).equalsIgnoreCase((String) val1);
            } else if (type == GlobalConfigurationSchema.BOOLEAN) {
                equal = (((Boolean) val0).booleanValue()
                            == ((Boolean) val1).booleanValue());
            } else if (type == GlobalConfigurationSchema.LONG) {
                equal = (((Long) val0).longValue()
                            == ((Long) val1).longValue());
            } else if (type == GlobalConfigurationSchema.SARRAY) {
                // Arrays match only with equal length and each element equal ignoring case; a null
                // element throws and is caught as unequal.
                String[] ss0 = (String[]) val0;
                String[] ss1 = (String[]) val1;
                if (ss0.length == ss1.length) {
                    equal = true;
                    for (int i = 0; i < ss0.length; i++) {
                        if (!ss0[i].equalsIgnoreCase(ss1[i])) {
                            equal = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception allEx) {
            // (型が違うなど何らかのエラーが生じた際)
            // 等しくないものとして無視する。
            equal = false;
        }
        return equal;
    }
    /**
     * 指定した接頭辞に一致する名前のキーの一覧を取得します。<br/>
     * ただし、prefixの末尾が"*"である場合は、
     * 接頭辞の直下にあるキーのみを取得します。
     * @param prefix 接頭辞
     * @return キーの配列
     */
    public static synchronized String[] listKeys(String prefix) {

        ArrayList list = new ArrayList();
        boolean forBaseOnly = false;

        if (null != prefix) {
            // A trailing "*" is stripped and keeps only direct children, e.g. "a.*" keeps "a.x"
            // but drops "a.x.y".
            if (prefix.endsWith("*")) {
                prefix = prefix.substring(0, prefix.length() - 1);
                forBaseOnly = true;
            }
        }

        if (null != prefix) {
            // A leading "." switches to listing package names, the part of each key before its
            // last dot, matched against the rest of the prefix.
            if (prefix.startsWith(".")) {
                // パッケージ名パターンなので、パッケージ名を列挙します。
                return listPackages(prefix.substring(1), forBaseOnly);
            }
        }

        Iterator iterator = values.keySet().iterator();
        while (iterator.hasNext()) {
            String current = (String) iterator.next();
            if (null == prefix) {
                // 接頭辞がnullだったらすべてのキーを追加します。
                list.add(current);
            } else {
                if (current.startsWith(prefix)) {
                    // 接頭辞が一致したらキーを追加します。
                    list.add(current);
                }
            }
        }
        // Base keys are added only when they have no override, so each key appears once.
        iterator = baseValues.keySet().iterator();
        while (iterator.hasNext()) {
            String current = (String) iterator.next();
            if (null == values.get(current)) {
                if (null == prefix) {
                    // 接頭辞がnullだったらすべてのキーを追加します。
                    list.add(current);
                } else {
                    if (current.startsWith(prefix)) {
                        // 接頭辞が一致したらキーを追加します。
                        list.add(current);
                    }
                }
            }
        }
        // 必要ならば，直下のキーのみに絞り込みます。
        if (forBaseOnly) {
            // dotPos is the index of the prefix's last character, normally its trailing dot; a key
            // with any dot after it lies more than one level down.
            int dotPos = (prefix.length() - 1);
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key.lastIndexOf('.') > dotPos) {
                    iter.remove();
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
    /**
     * 指定した接頭辞に一致するパッケージ名のリストを取得します。<br/>
     *
     * @param prefix 接頭辞
     *
     * @return 一致するパッケージ名の配列
     */
    private static String[] listPackages(String prefix, boolean forBaseOnly) {
        ArrayList list = new ArrayList();
        Iterator iterator = values.keySet().iterator();
        while (iterator.hasNext()) {
            // キー・リストのイテレータをまわします。
            String current = (String) iterator.next();
            // "net.http.port" gives "net.http", and a key without a dot gives the empty name.
            int lastDot = current.lastIndexOf('.');
            String pkgName = (lastDot != -1)
                    ? current.substring(0, lastDot) : "";
            if (null == prefix) {
                // 接頭辞がnullだったらすべてのパッケージ名を追加します。
                addIfAbsent(list, pkgName);
            } else {
                if (pkgName.startsWith(prefix)) {
                    // 接頭辞と一致するパッケージ名のみを追加します。
                    addIfAbsent(list, pkgName);
                }
            }
        }
        // Overridden base keys are scanned too; addIfAbsent drops the repeated package names.
        iterator = baseValues.keySet().iterator();
        while (iterator.hasNext()) {
            // キー・リストのイテレータをまわします。
            String current = (String) iterator.next();
            int lastDot = current.lastIndexOf('.');
            String pkgName = (lastDot != -1)
                    ? current.substring(0, lastDot) : "";
            if (null == prefix) {
                // 接頭辞がnullだったらすべてのパッケージ名を追加します。
                addIfAbsent(list, pkgName);
            } else {
                if (pkgName.startsWith(prefix)) {
                    // 接頭辞と一致するパッケージ名のみを追加します。
                    addIfAbsent(list, pkgName);
                }
            }
        }

        // 必要ならば，シンプル・パッケージ名のみに絞り込みます。
        if (forBaseOnly) {
            // E.g. ".net.*" arrives as "net." with the filter on, keeping "net.http" and dropping
            // "net.http.proxy".
            int dotPos = (prefix.length() - 1);
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key.lastIndexOf('.') > dotPos) {
                    iter.remove();
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
    /**
     * addメソッドでリストに値を追加する際に、すでにリストに存在していない場合のみ追加を行います。
     *
     * @param list 値リスト
     * @param value 値
     */
    private static void addIfAbsent(ArrayList list, String value) {
        // indexOf compares with equals, so each call scans the whole list.
        if (-1 == list.indexOf(value)) {
            list.add(value);
        }
    }
    /**
     * 指定されたキーの現在値を表示します。
     */
    public static synchronized void printKey(PrintWriter writer,
            String template, String key) {
        Object val = getValue(key);
        // Nothing is printed for a key with no value in either map.
        if (null == val) { return; }
        printEntry(writer, template, key, val);
    }
    /**
     * 指定されたキー/値を表示します。
     */
    private static void printEntry(PrintWriter writer, String template,
            String key, Object val) {
        // テンプレートにおけるパラメータ・キーの位置を取得します。
        int keyPos = template.indexOf("%K");
        int typPos = template.indexOf("%T");
        // The base-value slot gets -1, so a %D in the template stays as literal text.
        int valPos = template.indexOf("%V");
        // パラメータ・キー/現在値をテンプレートに基づいて整形出力します。
        StringBuffer buffer = fillTemplate(new StringBuffer(template),
                keyPos, typPos, valPos, -1, key, val, null);
        writer.print(buffer.toString());
        writer.flush();
    }
    /**
     * 指定されたキーの値を設定して指定されたキーの現在値を表示します。
     */
    public static synchronized void setAndPrint(PrintWriter writer,
            String template, String key, String type, String strVal) {
        // 設定対象値を復元します。
        GlobalConfigurationSchema typeObj
            = GlobalConfigurationSchema.getTypeByName(type);
        // An unknown type name, or a string toObject returns as null, ends the call with nothing
        // stored or printed.
        if (null == typeObj) { return; }
        Object val = GlobalConfigurationSchema.toObject(typeObj, strVal);
        if (null == val) { return; }
        // キーに対応する値を設定します。
        try {
            // The value printed afterwards is the one passed in, not read back from the store.
            setValue(key, val, typeObj);
        } catch (Exception ex) {
            return;
        }
        // 設定結果を出力します。
        printEntry(writer, template, key, val);
    }
    /**
     * 指定されたキーを削除して指定されたキーの現在値を表示します。
     */
    public static synchronized void deleteAndPrint(PrintWriter writer,
            String template, String key) {
        try {
            removeKey(key);
        } catch (Exception ex) {
            return;
        }
        // The value is null, so %V expands to an empty string.
        printEntry(writer, template, key, null);
    }
    /**
     * メモリー上のすべての値を出力します。
     */
    public static synchronized void printAll(PrintWriter writer,
            String template, boolean showHidden) throws IOException {
        // テンプレートにおけるパラメータ・キーの位置を取得します。
        int keyPos = template.indexOf("%K");
        int typPos = template.indexOf("%T");
        int valPos = template.indexOf("%V");
        // Placeholder positions are found once and reused for every entry, since printMap restores
        // the raw template each time.
        int bsePos = template.indexOf("%D");
        StringBuffer buffer = new StringBuffer();
        // 値の追加されたキーを出力
        printMap(writer, template, showHidden, false, values, buffer,
                        keyPos, typPos, valPos, bsePos);
        // デフォルト値を出力
        printMap(writer, template, showHidden, true, baseValues, buffer,
                         keyPos, typPos, valPos, bsePos);
    }
    /**
     * 指定したキーリストの値を出力します。
     */
    private static void printMap(PrintWriter writer, String template,
            boolean showHidden, boolean bas, HashMap map, StringBuffer buffer,
            int keyPos, int typPos, int valPos, int bsePos) throws IOException {
        // The writer is flushed after every ten printed entries.
        int flushCnt = 10;
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
           // 隠しキーを処理
            if (!showHidden) {
                Boolean isHidden = (Boolean) hiddenFlags.get(key);
                // A missing hidden flag counts as visible.
                if ((null != isHidden) && (isHidden)) { continue; }
            }
            // デフォルト値を処理
            if (bas) {
                if (null != values.get(key)) { continue; }
            }
            // The shared buffer is reset to the raw template for each entry because fillTemplate
            // edits it in place.
            buffer.delete(0, buffer.length());
            buffer.append(template);
            fillTemplate(buffer, keyPos, typPos, valPos, bsePos,
                    key, map.get(key), baseValues.get(key));
            writer.print(buffer.toString());
            if (0 == --flushCnt) {
                writer.flush();
                flushCnt = 10;
            }
        }
    }
    /**
     * テンプレートに基づいて値を整形します。
     */
    private static StringBuffer fillTemplate(StringBuffer buffer,
            int keyPos, int typPos, int valPos, int bsePos,
            String key, Object val, Object baseVal) {
        // テンプレート中のパラメータ・キーをを置換します。
        if (keyPos >= 0) {
            // The key placeholder is replaced at any position, including index 0. The
            // replacement shifts later positions: key "ab" with "%K=%V" moves %V from 3 to 3.
            buffer.replace(keyPos, keyPos + 2, (null != key) ? key : "");
            int posOffset = key.length() - 2;
            if (typPos > keyPos) { typPos += posOffset; }
            if (valPos > keyPos) { valPos += posOffset; }
            if (bsePos > keyPos) { bsePos += posOffset; }
        }
        // テンプレート中の型を置換します。
        GlobalConfigurationSchema type = GlobalConfigurationSchema.toType(val);
        // 取得に失敗
        if(type == null) { type = GlobalConfigurationSchema.STRING; };

        if (typPos >= 0) {
            buffer.replace(typPos, typPos + 2,
                ((null != type) ? type.getName() : ""));
            // Later placeholders shift by the replacement length minus 2, e.g. a four-character
            // type name moves a following %V two places right.
            int posOffset = type.getName().length() - 2;
            if (valPos > typPos) { valPos += posOffset; }
            if (bsePos > typPos) { bsePos += posOffset; }
        }
        // テンプレート中の値を置換します。
        if (valPos >= 0) {
            String strValue = (null != val)
                ? GlobalConfigurationSchema.toXMLString(type, val) : "";
            buffer.replace(valPos, valPos + 2, strValue);
            int posOffset = strValue.length() - 2;
            if (bsePos > valPos) { bsePos += posOffset; }
        }
        // テンプレート中のデフォルト値を置換します。
        if (bsePos >= 0) {
            // The base value is formatted with the current value's type.
            String macroVal = (null != baseVal)
                ? GlobalConfigurationSchema.toXMLString(type, baseVal) : "";
            buffer.replace(bsePos, bsePos + 2, macroVal);
        }
        return buffer;
    }
    /**
     * 機能：
     * 同期用関連のキーと値の登録インターフェース<br/>
     */
    public static class MirrorSetter implements XmlConfigLoader.DataStore2 {
        /**
         * キーと値のペアを登録する<br/>
         *
         * @param path キーの文字列
         * @param value 値
         */
        public void setData(String path, Object value) {
            // Stores in mirror mode with the type taken from the value, so no change record is
            // queued.
            setFromMirror(path, value, GlobalConfigurationSchema.toType(value), true);
        }
        /**
         * キーと値のペアを登録する<br/>
         *
         * @param path キーの文字列
         * @param value 値
         * @param hidden 隠しパラメータの場合はtrue
         */
        public void setData(String path, Object value, Boolean hidden) {
            setFromMirror(path, value, GlobalConfigurationSchema.toType(value), true);
            // A true flag marks the key hidden and false clears an earlier mark; unboxing makes a
            // null flag throw NullPointerException.
            if (hidden) {
                getHiddenFlags().put(path, hidden);
            } else {
                getHiddenFlags().remove(path);
            }
        }
        /**
         * キーを削除する<br/>
         *
         * @param path キーの文字列
         */
        public void clear(String path) {
           // A path ending in "." clears every current override with that prefix.
           removeFromMirror(path, true);
        }
        /**
         * Mapからデータを取得します。<br/>
         *
         * @return 常にnull
         */
        public Map getData() { return null; }
        /**
         * Mapから隠しキーデータを取得します。<br/>
         *
         * @return 常にnull
         */
        public Map getHide() { return null; }
    }
    /**
     * キーと値のペアを登録する<br/>
     *
     * @param path キーの文字列
     * @param value 値
     */
    static void setFromMirror(String path, Object value,
           GlobalConfigurationSchema type, boolean mirrolMode) {
        // Lets MirrorSetter reach the private store in mirror mode, without queuing a change
        // record.
        store(path, value, type, true);
    }
    /**
     * キーと値のペアを削除する<br/>
     *
     * @param keyName キーの文字列
     */
    static void removeFromMirror(String keyName, boolean mirrolMode) {
        // Lets MirrorSetter reach the private removal in mirror mode, without queuing a change
        // record.
        removeMatching(keyName, true);
    }

    static HashMap getHiddenFlags() {
        // Returns the live map, so edits through it change the hidden flags directly.
        return hiddenFlags;
    }

}
