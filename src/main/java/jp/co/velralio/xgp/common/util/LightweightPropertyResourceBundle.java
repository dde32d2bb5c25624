/*
 * Serves ResourceBundle lookups from a .properties file without keeping the file loaded. On each
 * cache miss, the whole file is reread through Properties.load into a Properties subclass whose
 * put keeps only the wanted entry. Values that are found go into a synchronized access-ordered
 * LinkedHashMap, which drops the least recently read entry once it grows past the given size.
 * getKeys rereads the file the same way, then appends the parent's keys that are not already
 * present.
 */
package jp.co.velralio.xgp.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 軽量なプロパティファイルのリソースバンドルです。<br>
 * ファイル全体をメモリに読み込まず、キーを引くたびにファイルを読み、
 * 最近引いた値だけを指定数までキャッシュします（.properties の書式で読みます）。
 */
public class LightweightPropertyResourceBundle extends ResourceBundle {

    /** プロパティファイル */
    private final File file;

    /** 読み込みバッファのサイズ */
    private final int bufferSize;

    /** 最近引いた値のキャッシュ（LRU） */
    private final Map cache;

    /**
     * @param path プロパティファイルのフルパス
     * @param cacheSize キャッシュする値の数
     * @param bufSize 読み込みバッファのサイズ
     * @throws FileNotFoundException ファイルが存在しない場合
     */
    public LightweightPropertyResourceBundle(String path, int cacheSize, int bufSize)
            throws FileNotFoundException {
        this.file = new File(path);
        if (!this.file.isFile()) {
            throw new FileNotFoundException(path);
        }
        this.bufferSize = (bufSize > 0) ? bufSize : 4096;
        // A negative cache size counts as 0, and with 0 each entry is evicted as soon as it is
        // added, so every lookup rereads the file.
        final int max = Math.max(cacheSize, 0);
        // The argument true orders entries by access. For example, with max 2, reading a, b, a and
        // then c evicts b.
        this.cache = Collections.synchronizedMap(new LinkedHashMap(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > max;
            }
        });
    }

    protected Object handleGetObject(String key) {
        if (null == key) {
            throw new NullPointerException();
        }
        Object value = cache.get(key);
        // Keys missing from the file are never cached, so each lookup of one rescans the file;
        // returning null lets ResourceBundle try the parent.
        if (null == value) {
            KeyFinder finder = new KeyFinder(key);
            scan(finder);
            value = finder.value;
            if (null != value) {
                cache.put(key, value);
            }
        }
        return value;
    }

    public Enumeration getKeys() {
        KeyCollector collector = new KeyCollector();
        scan(collector);
        if (null != parent) {
            for (Enumeration e = parent.getKeys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                if (!collector.keys.contains(key)) {
                    collector.keys.add(key);
                }
            }
        }
        return collector.keys.elements();
    }

    /**
     * ファイルを .properties の書式で読み、各エントリを receiver に渡します。
     */
    private void scan(Properties receiver) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), bufferSize);
            receiver.load(in);
        } catch (IOException e) {
            // 読めない場合は値なしとして扱う。
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** 指定キーの値だけを残す Properties */
    private static final class KeyFinder extends Properties {
        private static final long serialVersionUID = 1L;
        private final String key;
        private Object value = null;

        KeyFinder(String key) {
            this.key = key;
        }

        public synchronized Object put(Object k, Object v) {
            // Properties.load calls put once per entry, so a repeated key overwrites value, and
            // the last occurrence wins; returning null keeps the map itself empty.
            if (key.equals(k)) {
                value = v;
            }
            return null;
        }
    }

    /** キーだけを集める Properties */
    private static final class KeyCollector extends Properties {
        private static final long serialVersionUID = 1L;
        private final Vector keys = new Vector();

        public synchronized Object put(Object k, Object v) {
            // Keeps keys in file order and without duplicates.
            if (!keys.contains(k)) {
                keys.add(k);
            }
            return null;
        }
    }
}
