package jp.co.velralio.xgp.sdip.xgconverter.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 設定ファイルを読み込むクラス。
 */
public class InfParser extends HashMap {

    /**
     * Maps each section name to a Map of that section's key/value strings.
     */
    private static final long serialVersionUID = 1L;

    /** [  */
    private static final char SECTION_HEADER_START  = '[';

    /** ]  */
    private static final char SECTION_HEADER_END    = ']';

    /** #  */
    private static final char COMMENT_HEADER        = '#';

    /** = */
    private static final String SEPARATER = "=";

    private static final String SOURCE = "InfParser";

    private static final Logger LOGGER = Logger.getLogger(InfParser.class);

    private static final String DEBUG_LEVEL = "debug";

    /** Section header line read by loadProperties and not yet handled by loadFile. */
    private transient String pendingLine;

    /**
     * コンストラクタ。<br>
     * @param fileName 設定ファイル名
     * @throws IOException File Not Foundなど
     */
    public InfParser(String fileName) throws IOException {
        loadFile(fileName);
    }

    public InfParser() {
    }

    /**
     * セクションの名前を指定して、セクション内の設定値を取得するためのメソッド。
     * @param section セクションの名前
     * @return 設定値リスト
     */
    public Map getProperties(String section) {
        // Never returns null; an unknown section gives a new empty map that is not stored back.
        Map map = (Map)get(section);
        if (map != null) {
            return map;
        } else {
            return new HashMap();
        }
    }

    /**
     * 読み込んだすべての設定値を利用するためのメソッド。
     * @return 設定値すべて
     */
    public Map getAllProperties() {
        // Returns this live object, so changes made through the result change the parser itself.
        return this;
    }

    /**
     * 設定ファイルを読み込むためのメソッド。
     * @param fileName 設定ファイル名
     * @throws IOException File Not Foundなど
     */
    private void loadFile(String fileName) throws IOException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            String section = null;
            // ready() stops at the end of buffered input; lines before the first section header
            // are skipped.
            while (pendingLine != null || br.ready()) {
                // Read a line.
                String line = (pendingLine != null ? pendingLine : br.readLine().trim());
                pendingLine = null;

                // Read when it is not a blank line.
                if (line.length() > 0) {
                    // Read a section or a comment.
                    if (line.charAt(0) == SECTION_HEADER_START) {
                        // If an existing section name exists, and the same section is declared, the latter section overwrite the former one.
                        int ptr = line.indexOf(SECTION_HEADER_END);
                        // A header with no "]" keeps the previous section name, so its lines are
                        // loaded into that earlier section, replacing it.
                        if (ptr >= 1) {
                            section = line.substring(1, ptr);
                        }
                        // Add a read section to a list.
                        if (section != null) {
                            // A duplicate section name replaces the earlier map entirely; the two
                            // are not merged.
                            addSection(section, loadProperties(br));
                        }
                    }
                }
            }
        }catch (IOException e) {
        	throw e;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // ignored.
            }
        }
    }

    /**
     * 変更された設定内容を設定ファイルに出力するためのメソッド。
     * @param fileName 設定ファイル名
     * @throws IOException
     */
    public void writeFile(String fileName) throws IOException {
    	if(fileName == null) {
        	throw new IOException("null is specified for the required parameter.");
    	}

        // Order follows HashMap iteration, so the written order of sections and keys can differ
        // from the file read in.
        Iterator it = keySet().iterator();
        List list = new ArrayList();
        while (it.hasNext() ) {
            String section = (String)it.next();
            list.add(SECTION_HEADER_START + section + SECTION_HEADER_END);
            Map valueMap = (Map)get(section);
            for (Iterator it2 = valueMap.keySet().iterator(); it2.hasNext();) {
                String key = (String)it2.next();
                list.add(key + SEPARATER + valueMap.get(key));
            }
        }
        File f = new File(fileName);
        try {
			FileUtils.writeLines(f, "UTF-8", list);
		} catch (IOException e) {
			throw e;
		} 
    }

    /**
     * 新規セクションを追加するためのメソッド。
     * @param name セクション名
     * @param value 設定値リスト
     */
    public void addSection(String name, Map value) {
        put(name, value);
    }

    /**
     * 不要なセクションを削除するためのメソッド。
     * @param name セクション名
     */
    public void deleteSection(String name) {
        remove(name);
    }

    /**
     * セクション内の設定値をロードするためのメソッド。
     * @param br 入力元のBufferedReader
     * @return セクション内の設定値
     * @throws IOException
     * @throws IndexOutOfBoundsException
     */
    private Map loadProperties(BufferedReader br) throws IOException, IndexOutOfBoundsException {
        Map valueMap = new HashMap();
        try {
            String key = null;
            String value = null;
            int ptr = 0;
            while (br.ready()) {
                // Read a line.
                String lineVal = br.readLine().trim();

                if (lineVal.length() > 0) {
                    // Stop operation when a new section appears.
                    if (lineVal.charAt(0) == SECTION_HEADER_START) {
                        // Keeps this header line so the outer loop sees it again.
                        pendingLine = lineVal;
                        break;
                    }

                    // Read a line when it is not a comment.
                    if (lineVal.charAt(0) != COMMENT_HEADER) {
                        ptr = lineVal.indexOf(SEPARATER);
                        if (ptr < 0) { // "="がない行は値を空とする
                            // A line without "=" becomes a key with an empty value, e.g. "flag"
                            // gives flag="".
                            key = lineVal.substring(0, lineVal.length());
                            value = "";
                        } else {
                            key = lineVal.substring(0, ptr);
                            // Splits at the first "=" only, so "a=b=c" gives key "a", value "b=c".
                            value = lineVal.substring(ptr + 1);
                        }
                        valueMap.put(key.trim(), value.trim());
                    }
                }
            }
        } catch (IOException e) {
        	throw e;
        } 
        return valueMap;
    }

}
