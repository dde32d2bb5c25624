/*
 * Holds an INF-style file in memory as a map from section name to a HashMap of key/value strings,
 * and can write it back out. loadFile scans for "[name]" header lines and hands the reader to
 * readSection. readSection collects "key=value" lines until the next header, then leaves that
 * header in pendingLine so the loadFile loop handles it next. writeFile turns each section back
 * into a header followed by key=value lines, in hash-map iteration order. Lines starting with '#'
 * inside a section are skipped, and lines before the first header are ignored.
 */
package jp.co.velralio.xgp.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * INFファイル処理用ユーティリティ。<BR>
 * <BR>
 * <B>Description:</B>
 * <UL>
 *      <LI>INFファイルをセクション名からプロパティの<CODE>Map</CODE>への対応として読み書きする
 *      <LI><CODE>#</CODE>で始まる行はコメントとして読み飛ばす
 * </UL>
 */
public class InfParser extends HashMap {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    //****************************************************************
    //* static field
    //****************************************************************
    /** ロガーインスタンス。 */
    private static final Logger logger = Logger.getLogger(InfParser.class);

    /** Section header line read by readSection and not yet handled by loadFile. */
    private transient String pendingLine;

    /**
     * コンストラクタ。<BR>
     * ファイル名を指定して読み込みクラスの初期化を行う。<BR>
     * @throws IOException
     * @param filename ファイル名
     */
    public InfParser(final String filename) throws IOException {
        // The file is read during construction, and an IOException propagates out of the
        // constructor.
        super();
        loadFile(filename);
    }

    /**
     * コンストラクタ。<BR>
     * クラスの初期化を行う。<BR>
     */
    public InfParser() {
        // Starts with no sections; addSection fills it.
        super();
    }

    /**
     * プロパティーオブジェクト取得。<BR>
     * 指定セクションのプロパティオブジェクトを戻す。<BR>
     * @return プロパティーオブジェクト
     * @param section セクション名
     */
    public Map getProperties(final String section) {
        // For a missing section, a new empty map is returned without being stored, so changes to
        // it do not reach this parser.
        final Map sec = (Map) get(section);
        if (sec != null) {
            return sec;
        } else {
            return new HashMap();
        }
    }

    /**
     * プロパティーオブジェクト取得。<BR>
     * すべてのセクションのプロパティオブジェクトを戻す。<BR>
     * @return プロパティーオブジェクト
     */
    public Map getAllProperties() {
        // Returns this object itself, so changes through the result change the parser.
        return this;
    }

    /**
     * ファイル読み込み処理。<BR>
     *
     * @param filename ファイル名
     * @throws IOException
     */
    private void loadFile(final String filename)
        throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(filename));
            String section = null;
            // in.ready() serves as the end-of-file test. The pendingLine check lets a header read
            // ahead by readSection be handled even when the reader reports no more data.
            while (pendingLine != null || in.ready()) {

                // セクション読出し処理
                final String s = (pendingLine != null ? pendingLine : in.readLine().trim());
                // Cleared right after use so the pending header is consumed only once.
                pendingLine = null;
                // Only header lines matter here, since readSection consumes every line after a
                // header up to the next header.
                if (s.length() > 0 && s.charAt(0) == '[') {
                    final int p = s.indexOf(']');
                    // p is -1 when ']' is missing. The section name is then left unchanged, so the
                    // following lines are read under the previous name, and "[]" gives an empty
                    // name.
                    if (p >= 1) {
                        section = s.substring(1, p);
                    }
                    if (section != null) {
                        final Map sec = readSection(in);
                        // A repeated section name replaces the earlier section's map entirely.
                        addSection(section, sec);
                    }
                }
            }
        } catch (final IOException e) {
            logSystemInfo("InfParser", "loadFile", e.getMessage());
            // The message is logged at debug level, then the exception is rethrown to the caller.
            throw e;
        } finally {
            if (in != null) {
                try {
                    // A failure while closing is ignored so it cannot hide the result or an
                    // earlier exception.
                    in.close();
                } catch (final IOException e) {
                    // クローズ時の例外は無視する
                }
            }
        }
    }

    /**
     * ファイル書き込み処理。<BR>
     * @param fileName ファイル名
     * @throws IOException
     */
    public void writeFile(final String fileName) throws IOException {

        // A null name is rejected with IOException before any output is built.
        if (fileName == null) {
            logSystemInfo("InfParser", "writeFile",
                            "null is specified for the required parameter.");
            throw new IOException(
                            "null is specified for the required parameter.");
        }

        // HashMap order is used, so sections and keys may come out in a different order than they
        // were read, and comment lines are not written.
        final Iterator it = keySet().iterator();
        final List lineList = new ArrayList();
        while (it.hasNext()) {
            final String section = (String) it.next();
            lineList.add("[" + section + "]");
            final Map sec = (Map) get(section);
            final Iterator key = sec.keySet().iterator();
            while (key.hasNext()) {
                final String k = (String) key.next();
                // String concatenation writes a null value as the text "null".
                lineList.add(k + "=" + sec.get(k));
            }
        }
        final File file = new File(fileName);
        // ファイルを出力する。
        try {
            // commons-io writes every line in UTF-8, each followed by the system line separator,
            // replacing any existing file.
            FileUtils.writeLines(file, "UTF-8", lineList);
        } catch (final IOException e) {
            logSystemInfo("InfParser", "writeFile", e.getMessage());
            throw e;
        }

    }

    /**
     * セクション追加処理。<BR>
     *
     * @param name    セクション名
     * @param section セクションのプロパティ
     */
    public void addSection(final String name,final Map section) {
        // An existing section with the same name is replaced, not merged.
        put(name, section);
    }

    /**
     * セクション削除処理。<BR>
     *
     * @param name セクション名
     */
    public void deleteSection(final String name) {
        // A name that is not present is ignored.
        remove(name);
    }

    /**
     * セクションの読み出し処理。<BR>
     *
     * @param in 読込ストリーム
     * @return Mapオブジェクト
     * @throws IOException
     * @throws IndexOutOfBoundsException
     */
    private Map readSection(final BufferedReader in)
        throws IOException, IndexOutOfBoundsException {

        // Each section gets its own new map, so sections never share entries.
        final Map section = new HashMap();

        try {
            String key = null;
            String value = null;

            // セクション読出し処理
            while (in.ready()) {
                final String s = in.readLine().trim();
                if (s.length() > 0) {
                    // 次のセクションの開始行は読み戻す
                    if (s.charAt(0) == '[') {
                        // The next header is kept in the field so loadFile can use it without the
                        // reader being rewound.
                        pendingLine = s;
                        break;
                    }

                    // コメント処理
                    if (s.charAt(0) == '#') {
                        // A line is a comment only when '#' is its first character after trimming.
                        continue;
                    }

                    // 値読出し
                    int p;
                    // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c". A
                    // line with no '=' becomes a key with an empty value.
                    if ((p = s.indexOf("=")) < 0) {
                        key = s.substring(0, s.length());
                        value = "";
                    } else {
                        key = s.substring(0, p);
                        value = s.substring(p + 1);
                    }
                    // Key and value are trimmed; a repeated key keeps the last value read.
                    section.put(key.trim(), value.trim());
                }
            }
        } catch (final IOException e) {
            // The position text in this log entry is "loadProperties".
            logSystemInfo("InfParser", "loadProperties", e.getMessage());
            throw e;
        }
        return section;
    }

    /**
     * システムログの出力。<BR>
     * @param source 出力元
     * @param position 処理名
     * @param note ログ内容
     */
    private static void logSystemInfo(
                    final String source,
                    final String position,
                    final String note) {
        // The log entry is built only when debug logging is enabled.
        if (logger.isDebugEnabled()) {
            final SystemLogInfo logInfo = new SystemLogInfo();
            logInfo.setSource(source);
            logInfo.setPosition(position);
            logInfo.setNote(note);

            logInfo.setLevel("debug");

            logger.debug(logInfo);
        }
    }

}
