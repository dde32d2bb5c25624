/*
 * Converts configuration key segments to and from a restricted character set, and reads and writes
 * a profile's authentication sequence in a GlobalConfiguration. encodePropertyName leaves a name
 * alone when NameCharTable accepts it. Otherwise it prefixes '_' and escapes each rejected
 * character as '-' plus four hex digits, or as "--" and "-_" for '-' and '.'; decodePropertyName
 * reverses this. writeAuthSequence stores each single entry as a boolean under target.<name>, each
 * group under target.required_N or target.optional_N with its own .list, and the order under
 * target.list. readAuthSequence walks that list back through getSequenceKeys, encoding each name
 * again to find its keys.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.Profile.AuthSequenceEntry;
import jp.co.velralio.xgp.common.authentication.Profile.GroupEntry;
import jp.co.velralio.xgp.common.authentication.Profile.SingleEntry;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * 共通設定の読み書きをサポートするクラス。<br>
 * 
 */
public class GlobalConfigAssistant {

    /**
     * 共通設定のキーとして正しくない文字をエスケープするための文字マップ。<br>
     */
    private static final class NameCharTable {
        /** 1文字につき2bitずつフラグを持つ byte配列。 */
        private static final byte[] flags;
        /*
         * 1要素に4文字分のフラグを持ち、文字コード c の文字は要素 c / 4 の n = c % 4 番目に対応する。
         * 0x80 >> (2 * n) のビットは名前に使える文字、0x40 >> (2 * n) のビットは名前の先頭に使える文字を表す。
         */

        /**
         * static ブロック。<br>
         * 名前に使える文字と、先頭に使える文字のフラグを設定する。
         */
        static {

            int i;
            // The 0x4000 entries of four code points each cover 0x0000 to 0xFFFF. Any byte not
            // assigned below stays zero, so every code point in those groups fails both checks.
            flags = new byte[0x4000];

            // 数字 (0x30-0x39)
            for (i = 0x0C; i < 0x0E; i++) {
                flags[i] = (byte) 0xAA;
            }
            flags[0x0E] = (byte) 0xA0;
            // 英大文字 (0x41-0x5A)、_ (0x5F)、英小文字 (0x61-0x7A)
            flags[0x10] = (byte) 0x3F;
            for (i = 0x11; i < 0x16; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x16] = (byte) 0xFC;
            flags[0x17] = (byte) 0x03;
            flags[0x18] = (byte) 0x3F;
            for (i = 0x19; i < 0x1E; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x1E] = (byte) 0xFC;
            // 0x2D
            flags[0x2D] = (byte) 0x02;
            // 0x30-0x35
            for (i = 0x30; i < 0x35; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x35] = (byte) 0xFC;
            // 0x36-0x3C
            for (i = 0x36; i < 0x3D; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x3D] = (byte) 0xFC;
            // 0x3E-0x4B
            for (i = 0x3E; i < 0x4C; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x4C] = (byte) 0xF0;
            // 0x4D-0x4E
            for (i = 0x4D; i < 0x4F; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x4F] = (byte) 0xFC;
            // 0x50
            flags[0x50] = (byte) 0x3F;
            // 0x51
            flags[0x51] = (byte) 0xFF;
            // 0x52
            flags[0x52] = (byte) 0xCF;
            // 0x53-0x5E
            for (i = 0x53; i < 0x5F; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x5F] = (byte) 0xFC;
            // 0x60-0x6F
            for (i = 0x60; i < 0x70; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x70] = (byte) 0xFC;
            // 0x73
            flags[0x73] = (byte) 0x3F;
            // 0x74-0x7B
            for (i = 0x74; i < 0x7C; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0x7C] = (byte) 0xC0;
            flags[0x7D] = (byte) 0xF0;
            flags[0x7E] = (byte) 0x0F;
            // 0x7F-0x85
            for (i = 0x7F; i < 0x86; i++) {
                flags[i] = (byte) 0xFF;
            }
            // 0x94-0xA9
            for (i = 0x94; i < 0xAA; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0xAA] = (byte) 0xC0;
            flags[0xAE] = (byte) 0x03;
            // 0xAF
            for (i = 0xAF; i < 0xB0; i++) {
                flags[i] = (byte) 0xFF;
            }
            flags[0xB0] = (byte) 0xF0;
            // 0xB4
            flags[0xB4] = (byte) 0xA0;

        }

        /**
         * 指定された Char が キーとして正当な文字かどうかの判定。<br>
         * 
         * @return 正当な文字の場合、true。
         * @param codePoint
         *            判定を行う文字のコード値。
         */
        public static boolean isNameChar(final int codePoint) {
            // マスク値
            final byte[] mask = new byte[]{(byte) 0x80, 0x20, 0x08, 0x02};
            // The codePoint < 0x10000 test keeps codePoint / 4 inside the table. For codePoint
            // 0x41, the index is 0x10 and the position is 1, so mask 0x20 selects the name bit of
            // the second two-bit pair in that byte.
            if ((codePoint < 0x10000) && (flags[codePoint / 4] & mask[codePoint % 4]) != 0) {
                return true;
            }
            return false;
        }

        /**
         * 指定された名称がエスケープせずにキーとして使えるかどうか。
         * 
         * @return 先頭文字と残りの文字がすべて正当な場合、true。それ以外は false。
         * @param name
         *            判定を行う名称。
         */
        public static boolean isValidName(final String name) {
            // nullチェック
            if (null == name) {
                return false;
            }
            // 名称に含まれる文字数
            final int length = name.length();
            // エントリが空文字の場合
            if (0 == length) {
                return false;
            }

            {
                // The first character is tested against the start-of-name bits (0x40 >> 2n). These
                // are separate from the name bits, so a character can be allowed inside a name yet
                // rejected at its start.
                final char ch = name.charAt(0);
                // マスク値
                final byte[] mask = new byte[]{0x40, (byte) 0x10, 0x04, 0x01};
                if (0x10000 <= ch || 0 == (flags[ch / 4] & mask[ch % 4])) {
                    return false;
                }
            }

            // Characters after the first need only the ordinary name bit.
            for (int i = 1; i < length; i++) {
                if (!isNameChar(name.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    /** 共通設定エントリの名前で利用できない文字をエスケープするための、接頭辞。<br> */
    private static final char NAMEPREFIX = '_';

    /** 共通設定エントリの名前で利用できない文字をエスケープするための、最初の接尾辞。<br> */
    private static final char NAMESUFFIX = '-';

    /**
     * 指定された共通設定エントリのキーのエンコードを行う。<br>
     * 
     * @param name
     *            エンコードを行う共通設定エントリのキー。
     * @return エンコードされた共通設定エントリのキーを返す。
     * @exception IllegalArgumentException
     *                {@code name}が空文字の場合。
     * @exception NullPointerException
     *                {@code name}が {@code null}の場合。
     */
    public static String encodePropertyName(final String name) {
        if (null == name) {
            throw new NullPointerException("name is null.");
        }
        if (0 == name.length()) {
            throw new IllegalArgumentException("name is empty.");
        }

        // A name with a rejected first character, or with any rejected character, is escaped in
        // full. The leading '_' marks it as encoded for decodePropertyName.
        if (!NameCharTable.isValidName(name)) {
            StringBuffer ret = new StringBuffer(name.length() + 1);
            ret.append(NAMEPREFIX);

            for (int i = 0; i < name.length(); i++) {
                final char c = name.charAt(i);
                // Accepted characters are copied as they are, even the original first one, because
                // the '_' prefix now holds the start position.
                if (NameCharTable.isNameChar(c)) {
                    ret.append(c);
                }
                // - は特殊扱い
                else if ('-' == c) {
                    // A '-' reaching this branch is doubled, because a lone '-' begins a hex
                    // escape; decodePropertyName turns "--" back into '-'.
                    ret.append("--");
                }
                // . も特殊扱い
                else if ('.' == c) {
                    // "-_" stands for '.'. decodePropertyName checks for it before it tries to
                    // read four hex digits.
                    ret.append("-_");
                }
                else {
                    ret.append(NAMESUFFIX);
                    // Codes below 0x1000 would give fewer than four hex digits, so 0x10000 is
                    // added and the leading '1' is dropped. For 0x3A, toHexString(0x1003A) is
                    // "1003a" and substring(1) gives "003a", so the output is "-003a". Codes from
                    // 0x1000 up already give four digits, since a char never exceeds 0xFFFF.
                    if (0x1000 > c) {
                        ret.append(Integer.toHexString(c + 0x00010000).substring(1));
                    }
                    else {
                        ret.append(Integer.toHexString(c));
                    }
                }
            }
            return ret.toString();
        }

        // An accepted name still gets the '_' prefix when it starts with '_' or with "xml" in any
        // case. For "_abc" the result is "__abc", and decodePropertyName strips one '_' to give
        // back "_abc".
        if (name.charAt(0) == NAMEPREFIX
                || (3 <= name.length() && "xml".equalsIgnoreCase(name.substring(0, 3)))) {
            return new StringBuffer().append(NAMEPREFIX).append(name).toString();
        }

        return name;
    }

    /**
     * 指定された共通設定エントリのキーのデコードを行う。<br>
     * 
     * @param encodedName
     *            デコードを行う共通設定エントリのキー。
     * @return デコードされた共通設定エントリのキーを返す。
     * @exception IllegalArgumentException
     *                {@code encodedName}が空文字の場合。
     * @exception NullPointerException
     *                {@code encodedName}が {@code null}の場合。
     */
    public static String decodePropertyName(final String encodedName) {
        if (null == encodedName) {
            throw new NullPointerException("encodedName is null.");
        }

        int len = encodedName.length();

        if (0 == len) {
            throw new IllegalArgumentException("encodedName is empty.");
        }

        // A name not starting with '_' was never escaped by encodePropertyName, so it is returned
        // unchanged.
        if (NAMEPREFIX != encodedName.charAt(0)) {
            return encodedName;
        }

        final int suffixIndex = encodedName.indexOf(NAMESUFFIX, 1);
        if (0 > suffixIndex) {
            // エスケープ文字が最後まで、含まれていない場合、接頭辞のみを取り除いたものを返す。
            return encodedName.substring(1);
        }

        // Characters between the '_' prefix and the first '-' need no decoding and are copied
        // directly; start then points at that '-'.
        StringBuffer ret = new StringBuffer(encodedName.substring(1, suffixIndex));

        int start = suffixIndex;
        // Each pass decodes the escape at start, then copies the literal run up to the next '-'.
        // For "_a-003ab", ret starts as "a" and the escape "003a" appends (char) 0x3A while start
        // moves from 2 to 7. No '-' follows, so "b" is appended and the loop ends.
        do {
            char waitc = encodedName.charAt(start + 1);
            if (NAMESUFFIX == waitc) {
                ret.append(NAMESUFFIX);
                start += 2;
            }
            // -_ は . を表す。
            else if (NAMEPREFIX == waitc) {
                ret.append('.');
                start += 2;
            }

            else {
                // Fewer than four characters after the '-' cannot form an escape, so the loop
                // stops and those trailing characters are left out of the result.
                if (start + 5 > len) {
                    // 不正な文字なので、処理を終わらせる。
                    break;
                }
                try {
                    // The four characters after the '-' are parsed as hex. If they are not hex,
                    // nothing is appended, but start still moves past all five characters.
                    ret.append((char) Integer.parseInt(
                            encodedName.substring(start + 1, start + 5), 16));
                }
                catch (NumberFormatException e) {
                    // 不正な文字、無視する
                }
                start += 5;
            }
            // The loop ends when the last escape finishes exactly at the end of the name.
            if (len <= start) {
                break;
            }
            int suffix = encodedName.indexOf(NAMESUFFIX, start);
            // When the next '-' sits right at start, nothing is copied and the next pass decodes
            // that escape at once.
            if (start < suffix) {
                ret.append(encodedName.substring(start, suffix));
                start = suffix;
            }
            else if (0 > suffix) {
                ret.append(encodedName.substring(start));
                break;
            }
        }
        while (true);

        return ret.toString();
    }

    /**
     * 指定した共通設定から認証順序プロファイルを読み込む。
     * 
     * @param config
     *            共通設定情報。
     * @param target
     *            プロファイル名を指定する。
     * @return 読み込んだ認証順序エントリの配列を返す。
     */
    static AuthSequenceEntry[] readAuthSequence(final GlobalConfiguration config,
            final String target) {
        // 認証順序エントリの配列を取得する。
        String[] entries = getSequenceKeys(config, target);
        AuthenticationLog.debug(new StringBuffer().append("authentication type list=").append(Arrays.asList(entries)).toString());

        // 認証順序エントリを保持するリスト。
        List seqList = new ArrayList();
        for (int i = 0; i < entries.length; i++) {
            String key = new StringBuffer().append(target).append(".").append(
                    encodePropertyName(entries[i])).toString();
            // A name with its own boolean under target.<encoded name> becomes a single entry. This
            // check comes before the group-prefix test, so a boolean stored under a required_N
            // name is read as a single entry.
            if (config.containsKey(key)) {
                // 単一認証。
                SingleEntry entry = new SingleEntry(entries[i], config.getBoolean(key));
                AuthenticationLog.debug(new StringBuffer().append("add sngle entry: ").append(entry.
                        getAuthType()).append("=").append(entry.isRequired()).toString());
                seqList.add(entry);
            }
            else if (entries[i].startsWith("required_") || entries[i].startsWith("optional_")) {
                // グループ認証。
                String[] groupEntries = getSequenceKeys(config, key);
                // Members come from the group key's .list, or from its child keys if it has no
                // list. Members without a stored boolean are logged and skipped.
                List groupList = new ArrayList();
                for (int j = 0; j < groupEntries.length; j++) {
                    String subkey = new StringBuffer().append(key).append(".").append(
                            encodePropertyName(groupEntries[j])).toString();
                    if (config.containsKey(subkey)) {
                        SingleEntry entry = new SingleEntry(groupEntries[j], config
                                .getBoolean(subkey));
                        AuthenticationLog.debug(new StringBuffer().append("add sngle entry: ")
                                .append(entry.getAuthType()).append("=").append(
                                        entry.isRequired()).toString());
                        groupList.add(entry);
                    }
                    else {
                        AuthenticationLog.debug(new StringBuffer().append(subkey).append(
                                           " is illegal key.").toString());
                    }

                }
                // A group with no readable members is dropped. Otherwise its required flag comes
                // from the "required_" prefix of its id, not from a stored value.
                if (groupList.size() > 0) {
                    GroupEntry entry = new GroupEntry((SingleEntry[]) groupList
                            .toArray(new SingleEntry[groupList.size()]), entries[i]
                            .startsWith("required_"));
                    AuthenticationLog.debug(new StringBuffer().append("add group entry: ").append(
                            entry.isRequired()).toString());
                    seqList.add(entry);
                }
            }
            else {
                // Names that are neither a stored boolean nor a group id are logged and left out,
                // so the result can be shorter than the name list.
                AuthenticationLog.debug(new StringBuffer().append(key).append(" is illegal key.").toString());
            }
        }
        return (AuthSequenceEntry[]) seqList.toArray(new AuthSequenceEntry[seqList.size()]);
    }

    /**
     * 認証シーケンス情報を書き出す
     * 
     * @param config
     *            設定データ
     * @param target
     *            書き出す対象の項目名
     * @param prof
     *            ユーザー認証のプロファイル
     */
    static void writeAuthSequence(final GlobalConfiguration config, final String target,
            final Profile prof) {
        // Required and optional groups are numbered separately from 1 in sequence order: groups
        // required, optional, required get the ids required_1, optional_1 and required_2.
        int reqno = 0;
        int opno = 0;

        AuthSequenceEntry[] seqEntries = prof.getAuthSequence();
        List seqList = new ArrayList(seqEntries.length);

        for (int i = 0; i < seqEntries.length; i++) {
            if (seqEntries[i] instanceof SingleEntry) {
                SingleEntry entry = (SingleEntry) seqEntries[i];
                // Single entries whose auth type is null or empty are neither stored nor listed.
                if (entry.getAuthType() != null && !"".equals(entry.getAuthType())) {
                    AuthenticationLog.debug(new StringBuffer().append("set single entry: ").append(
                            entry.getAuthType()).append("=").append(entry.isRequired()).toString());
                    // The key uses the encoded name while target.list holds the raw name;
                    // readAuthSequence encodes the listed name again to rebuild this key.
                    config.setBoolean(new StringBuffer().append(target).append(".").append(
                            encodePropertyName(entry.getAuthType())).toString(), entry.isRequired());
                    seqList.add(entry.getAuthType());
                }
            }
            else {
                GroupEntry entry = (GroupEntry) seqEntries[i];
                String id = null;
                if (entry.isRequired()) {
                    reqno++;
                    id = new StringBuffer().append("required_").append(reqno).toString();
                }
                else {
                    opno++;
                    id = new StringBuffer().append("optional_").append(opno).toString();
                }
                // The id is listed even when none of the group's members are written;
                // readAuthSequence then finds no members and drops the group.
                seqList.add(id);

                String pref = new StringBuffer().append(target).append(".").append(id).toString();
                List sublist = new ArrayList(entry.size());

                for (int j = 0; j < entry.size(); j++) {
                    if (entry.getEntry(j).getAuthType() != null
                            && !"".equals(entry.getEntry(j).getAuthType())) {
                        // Both branches store the same key and value and differ only in their log
                        // message.
                        if (entry.isRequired()) {
                            AuthenticationLog.debug(new StringBuffer().append(
                                            "set required group entry: ").append(
                                    entry.getEntry(j).getAuthType()).append("=").append(
                                    entry.getEntry(j).isRequired()).toString());
                            config.setBoolean(new StringBuffer().append(pref).append(".").append(
                                    encodePropertyName(entry.getEntry(j).getAuthType())).toString(),
                                    entry.getEntry(j).isRequired());
                        }
                        else {
                            AuthenticationLog.debug(new StringBuffer().append(
                                            "set optional group entry: ").append(
                                    entry.getEntry(j).getAuthType()).append("=").append(
                                    entry.getEntry(j).isRequired()).toString());
                            config.setBoolean(new StringBuffer().append(pref).append(".").append(
                                    encodePropertyName(entry.getEntry(j).getAuthType())).toString(),
                                    entry.getEntry(j).isRequired());
                        }
                        sublist.add(entry.getEntry(j).getAuthType());
                    }
                }
                // The group's member order is kept in <target>.<id>.list, which getSequenceKeys
                // reads in preference to scanning keys.
                config.setStringArray(new StringBuffer().append(pref).append(".list").toString(),
                        (String[]) sublist.toArray(new String[sublist.size()]));
            }
        }
        // 全部のIDの書き出し
        config.setStringArray(new StringBuffer().append(target).append(".list").toString(),
                (String[]) seqList.toArray(new String[seqList.size()]));
    }

    /**
     * 指定した接頭辞の共通設定データの要素の配列を取得する。<br>
     * 
     * @param prefix
     *            接頭辞
     * @param propgroup
     *            共通設定情報
     * @return 共通設定の内容
     */
    static String[] getSequenceKeys(final GlobalConfiguration propgroup, final String prefix) {
        // An explicit <prefix>.list takes priority and is returned as stored, keeping the written
        // order.
        if (propgroup.containsKey(new StringBuffer().append(prefix).append(".list").toString())) {
            return propgroup.getStringArray(new StringBuffer().append(prefix).append(".list")
                    .toString());
        }
        else {
            // Without a list, names come from the keys matching the pattern "." + prefix + ".*".
            // Each loses its first prefix.length() + 1 characters, so with prefix "auth" the key
            // "auth.pw" becomes "pw".
            String[] keys = propgroup.getKeys(new StringBuffer().append(".").append(prefix)
                    .append(".*").toString());
            String[] retArray = new String[keys.length];
            int pos = prefix.length() + 1;
            for (int i = 0; i < keys.length; i++) {
                retArray[i] = keys[i].substring(pos);
            }
            return retArray;
        }
    }
}
