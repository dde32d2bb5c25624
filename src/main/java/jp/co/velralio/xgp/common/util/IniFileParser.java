/*
 * Static lookups over a property file. Every call parses the whole file again through InfParser
 * and reads one section. getKeys lists that section's keys. getString returns one value with
 * escape sequences decoded, or the caller's default when the file, the section or the key is
 * missing.
 */
package jp.co.velralio.xgp.common.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 共通プロパティファイルのパーサ。<BR>
 *
 * <B>description:</B>
 * <UL>
 * <LI>Javaから共通プロパティファイルにアクセスするためのクラスです。</LI>
 * </UL>
 */
public class IniFileParser {

	/**
     * 指定セクションに存在するキーの一覧の取得。<BR>
     *
     * <B>description:</B>
     * <UL>
     * <LI>指定セクションに存在するキーの一覧を出力する。</LI>
     * </UL>
	 *
	 * @param fileName プロパティファイル名
	 * @param section セクション名
	 * @return キー一覧。ファイルを読み込めない場合は<CODE>null</CODE>
	 */
    public static Enumeration getKeys(final String fileName, final String section) {
        InfParser infParser;

        try {
            // The file is parsed again on every call; an unreadable file gives null.
            infParser = new InfParser(fileName);
        } catch (final IOException e) {
            return null;
        }

		// A missing section gives an empty map, so the result is an empty enumeration, not null.
		final Map sec = infParser.getProperties(section);

        final Vector vector = new Vector();
        final Iterator ite = sec.entrySet().iterator();
        while (ite.hasNext()) {
            final Map.Entry entry = (Map.Entry) ite.next();
            vector.add((String) entry.getKey());
        }
        // Key order follows the section's HashMap, not the file.
        return vector.elements();
	}

    /**
     * プロパティファイルを読み込み、指定したキーに対応する値を返すメソッド。<BR>
     *
     * <B>description:</B>
     * <UL>
     * <LI>プロパティファイルを読み込み、指定したキーに対応する値を返す。</LI>
     * </UL>
     *
     * @param fileName プロパティファイル名
     * @param section セクション名
     * @param key キー名
     * @param defaultValue デフォルト値
     * @return プロパティファイルから読み取った文字列
     */
    public static String getString(final String fileName, final String section, final String key, final String defaultValue) {
        InfParser infParser;

        try {
            infParser = new InfParser(fileName);
        } catch (final IOException e) {
            // An unreadable file quietly yields the default value.
            return defaultValue;
        }

        Map sec = infParser.getProperties(section);

        // A section that is missing or has no keys yields the default.
        if (sec.isEmpty()) {
            return defaultValue;
        }

        final String value = (String) sec.get(key);
        if (value == null) {
            return defaultValue;
        } else {
            // Only values read from the file are unescaped; defaultValue is returned exactly as
            // given.
            return unescape(value);
        }
    }

    /**
    * Unicode のエスケープシーケンス(\\uxxxx)と Java で一般的に使われるエスケープシーケンス(\t、\n、\f、\\)を変換するメソッド。<BR>
     * \\\\は \\ の意味なので \ へ, それ以外のエスケープシーケンスはエスケープシーケンスに書かれた文字へ<BR><BR>
    *
    * @param s Unicode のエスケープシーケンスを含んだ文字列
    *
    * @return 変換後の文字列
    */
    private static String unescape(final String s){
        final int length = s.length();
 
        final StringBuffer buf = new StringBuffer(length);

        for (int i = 0; i < length; ) {
            // i is advanced as each character is read, so after a backslash the escape letter is
            // read at the new i.
            char c = s.charAt(i++);

            if (c == '\\') {
                c = s.charAt(i++);

                // After a backslash and 'u', exactly four characters are parsed as hex, e.g. the
                // digits 0041 give 'A', and i moves past them.
                if (c == 'u') {
                    try {
                        // エスケープシーケンス \\uxxxx を取り出す
                        c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    } catch (final RuntimeException e) { // 桁不足や16進数でない場合
                        // Fewer than four characters left, or non-hex digits, lead to
                        // IllegalArgumentException, which propagates out of getString.
                        throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                    }
 
                } else {
                    // The two strings map by position: backslash, t, n and f become backslash,
                    // tab, newline and form feed, e.g. 'n' at index 2 gives a newline. Any other
                    // letter is kept and its backslash dropped, so a backslash before 'x' gives
                    // "x".
                    int j = "\\tnf".indexOf(c);
                    if (j >= 0) {
                        c = "\\\t\n\f".charAt(j);
                    }
                }

            }
            buf.append(c);
        }
        return buf.toString();
    }
	 
}
