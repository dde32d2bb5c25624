/*
 * Expands placeholder tags in property values, taking the replacement text from a DocumentHandler.
 * rePlaceProperty walks a property map and looks up a type code by dotted property path. The code
 * decides whether a value is a format string, a list of format strings, or a list of nested maps
 * handled recursively. Each format string is scanned for single-brace tags such as {name} or
 * {name:N5}. The name is resolved with basic properties taking priority over bzf, and the value is
 * itself expanded while the chain of names in progress is tracked to stop cycles. Tags with :N, :D
 * or :U become padded numbers, local-zone dates or UTC dates, and doubled braces are collapsed
 * once all tags are done.
 */
package jp.co.velralio.xgp.sdip.distribution.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distribution.wrapper.DhWrapper;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.oro.text.perl.Perl5Util;

/**
 * BFのFreeFormタグ置換処理を実行することを目的としたユーティリティです。
 * 
 */
public class BizFormUtil {

    /**
     * Upper bound on the :N pad width. It matches the length of the zero and space filler
     * literals, so substring(0, fillerLen) stays in range.
     */
    private static int maxPadLength = 32;

    /** コンストラクタの生成を禁止します。 */
    private BizFormUtil() {
       
    }

    /**
     * プロパティ情報の「Format」の文字列を置き換えます。<br>
     * 
     * PropertyTypeがArrayBの場合は、子要素に対して再帰的に置換を行います。<br>
     * 再帰呼び出しの際は、プレフィックスとプロパティ名をドット表記で連結したものを型情報のキーとします。
     * 
     * @param basicPropertys
     *            プロパティ情報のBasic情報
     * @param propertyTypeMap
     *            プロパティ名をキーとした型情報
     * @param dhWrapper
     *            DocumentHandler
     * @param prefix
     *            再帰的に呼び出す際に使用
     * @return 置き換え後のMap、置換に失敗した場合はnull
     */
    public static Map rePlaceProperty(Map basicPropertys, Map propertyTypeMap, DocumentHandler dhWrapper, String prefix) {
        // The result is a new map, keyed by the original unprefixed names; the input maps are only
        // read.
        Map retVal = new HashMap();
        String prefixName = null;
        
        // 引数のいずれかがnullの場合は空のMapを返却する
        if (basicPropertys == null || propertyTypeMap == null || dhWrapper == null) {
            // A null argument yields an empty map, which differs from the null that signals a
            // failed substitution. prefix must not be null, since prefix.length() is called below.
            return retVal;
        }
        Object key[] = basicPropertys.keySet().toArray();
        
        for (int i = 0; i < key.length; i++) {
            // Type lookups use the dotted path: key "url" under prefix "links" becomes
            // "links.url". At top level prefix is "" and the bare key is used.
            if (prefix.length() != 0) {
                StringBuffer names = new StringBuffer();
                names.append(prefix);
                names.append(".");
                names.append(key[i]);

                prefixName = names.toString();
            } else {
                prefixName = (String)key[i];
            }

            // Basicからプロパティ名をキーに値を取得する
            Object val = basicPropertys.get(key[i]);
            // PropertyTypeからプロパティ名をキーに型を取得する
            String type = (String) propertyTypeMap.get(prefixName);

            // BasicからPropertyTypeに紐づく情報が無い場合は処理しない
            if (val == null || type == null) {
                // Null values and values with no type entry pass through unchanged.
                retVal.put(key[i], val);
                continue;
            }

            // PropertyTypeがFormatの場合
            if (type.equalsIgnoreCase("1")) {
                String hoge = replacePlaceholders((String)val, dhWrapper);
                if (hoge == null) {
                    return null;
                }
                retVal.put(key[i], hoge);
            }
            // PropertyTypeがArrayAの場合
            else if (type.equalsIgnoreCase("2")) {
                // Code "2" means the value must be a List whose elements are Strings.
                List hoge = replacePlaceholdersInList((List)val, dhWrapper); 
                if (hoge == null) {
                    return null;
                }
                retVal.put(key[i], hoge);
            }
            // PropertyTypeがArrayBの場合、再帰的にPropertyMapと同様の処理を行う
            else if (type.equalsIgnoreCase("3")) {
                // Code "3" means a List of Maps. Each map is processed with this key's dotted name
                // as prefix, so nested types are keyed like "links.url".
                List webReplace = (List) val;
                List tempList = new ArrayList();

                for (int i2 = 0; webReplace.size() > i2; i2++) {
                    Map tempMap = (Map) webReplace.get(i2);
                    Map recursiveMap;
                    
                    recursiveMap = rePlaceProperty(tempMap, propertyTypeMap, dhWrapper, prefixName);
                   
                    // The first failing element discards the whole list, and that null becomes
                    // this call's null result.
                    if (recursiveMap == null) {
                        tempList = null;
                        break;
                    }

                    tempList.add(recursiveMap);
                }

                // 一件でもForamt文字列の置き換えが失敗した場合、nullを返却する
                if (tempList != null) {
                    retVal.put(key[i], tempList);
                } else {
                    return null;
                }
            } else {
                // Unknown type codes copy the value as is.
                retVal.put(key[i], val);
            }

        }
        return retVal;
    }

    /**
     * Format文字列の置換処理。
     * 
     * @param format
     *            Format文字列
     * @return Format文字列が一件でも置換に失敗した場合はnull、それ以外は置き換え後の文字列
     */
    private static String replacePlaceholders(String format, DocumentHandler dhWrapper) {
        // Tags are expanded before doubled braces are collapsed. Collapsing first would turn an
        // escaped "{{x}}" into a live tag {x}. The collapse also applies to braces that came in
        // through substituted values.
        format = replaceBracedTokens(format, dhWrapper, null);
        format = replaceAllOccurrences(format, "{{", "{");
        format = replaceAllOccurrences(format, "}}", "}");
        return format;
    }

    /**
     * Format文字列リスト置き換え処理。
     * 
     * @param placeHolderList
     *            Format文字列のリスト
     * @return Format文字列リストが一件でも置換に失敗した場合はnull、それ以外はリストの置き換え後の文字列
     */
    private static List replacePlaceholdersInList(List placeHolderList, DocumentHandler dhWrapper) {
        // The list keeps element order.
        List retVal = new ArrayList();
        
        for (int i = 0; placeHolderList.size() > i; i++) {
            // Each element is expanded twice, once for the null test and once for the stored
            // value.
            if (replacePlaceholders((String) placeHolderList.get(i), dhWrapper) == null) {
                retVal = null;
                break;
            }
            retVal.add(replacePlaceholders((String) placeHolderList.get(i), dhWrapper));
        }
        return retVal;
    }

    /**
     * 置換文字列の置換処理。
     * 
     * @param format
     *            Format文字列
     * @param dhWrapper
     *            DocumentHandler
     * @param formatPropList
     *            置換中のプロパティ名のリスト（循環参照の防止に使用）
     * @return 置き換え後の文字列
     */
    private static String replaceBracedTokens(String format, DocumentHandler dhWrapper, List formatPropList) {
        // cursorPos is where the next tag search begins. formatPropList holds the tag names
        // already being expanded further up the recursion.
        int cursorPos = 0;
        if(formatPropList == null) {
            formatPropList = new ArrayList();
        }

        do {
            int start = indexOfOpenBrace(format, cursorPos);

            // 置換対象のタグが残っていない場合は終了する
            if (start < 0 || indexOfCloseBrace(format, start) < 0) {
                return format;
            }

            // end is searched from cursorPos, not from start. When it does not lie after start,
            // the tag text stays empty and the scan moves on.
            int end = indexOfCloseBrace(format, cursorPos);

            String matchedTxt = "";

            if (end > start) {
                matchedTxt = format.substring(start + 1, end);
            }

            String tagName = matchedTxt;
            // Text after the first ':' is a format spec, so "{price:N6}" looks up "price". A ':'
            // at index 0 leaves the whole text as the name.
            if (matchedTxt.indexOf(':') > 0) {
                tagName = matchedTxt.substring(0, matchedTxt.indexOf(':'));
            }

            // Names already in the chain stay as literal text. This stops a property whose value
            // refers back to itself, directly or through others, from recursing without end.
            if (tagName.length() > 0 && !formatPropList.contains(tagName)) {
                String replaceValue = null;

                // basicの値がある場合はbzfより優先する
                String bzfValue = getDocumentPropertyValue(tagName, dhWrapper, "bzf");
                if (bzfValue != null) {
                    replaceValue = bzfValue;
                }
                String basicValue = getDocumentPropertyValue(tagName, dhWrapper, "basic");
                if (basicValue != null) {
                    replaceValue = basicValue;
                }

                if (replaceValue != null) {
                    // A copy of the chain is passed down, so tags at this level do not see one
                    // another's names.
                    List formatPropList2 = new ArrayList();
                    formatPropList2.addAll(formatPropList);
                    formatPropList2.add(tagName);

                    // If a's value is "x{a}", the inner call finds a in the chain and returns
                    // "x{a}" unchanged, so only one level of expansion happens.
                    replaceValue = replaceBracedTokens(replaceValue, dhWrapper, formatPropList2);
                    // Example: "Hi {name}!" with basic name "Bob" gives start 3, end 8 and tag
                    // "name" with no format. The tag becomes "Bob" and the end position is 3+3=6.
                    // No '{' follows, so the loop ends with "Hi Bob!".
                    Map replacedPosMap = replaceFormattedToken(cursorPos, format, replaceValue, dhWrapper, tagName);
                    
                    format = (String) replacedPosMap.get(REPLACE_STR);
                    
                    int replacedPos = Integer.parseInt((String) replacedPosMap.get(REPLACED_END_POS));
                    
                    // The scan resumes after the inserted text, so the already expanded value is
                    // not scanned again.
                    cursorPos = indexOfOpenBrace(format, replacedPos);
                } else {
                    // An unresolved name is kept as written, and the scan moves past it.
                    cursorPos = findNextTokenStart(format, cursorPos);
                }
            } else {
                cursorPos = findNextTokenStart(format, cursorPos);
            }

        } while (cursorPos != -1);

        return format;
    }

    /**
     * ドキュメントプロパティの値を取得します。
     * 
     * @param docPropName
     *            プロパティ名
     * @param dhWrapper
     *            DocumentHandler
     * @param type
     *            プロパティの種別
     * @return プロパティの値（複数ある場合は最後の値）、存在しない場合はnull
     */
    private static String getDocumentPropertyValue(String docPropName, DocumentHandler dhWrapper, String type) {
        String retval = null;

        List values = null;

        // Names and values are parallel lists. Entry i of the values list is itself a List, and
        // its last element is taken.
        List docPropNames = DhWrapper.getPropertyNames(dhWrapper, type);
        List docPropValues = DhWrapper.getPropertyValuesByList(dhWrapper, type);
        if ((docPropNames == null) || (docPropValues == null)) {
            return retval;
        }

        // Every lookup logs all properties of this type at debug level.
        DistributionWorkerUtil.logWrite_Props(docPropNames, docPropValues, "docProps");

        // The lists are scanned from the end, so the last name that matches, ignoring case, wins.
        // The loop stops at that match even when its value list is empty, which leaves null.
        for (int i = docPropNames.size() - 1; i >= 0; --i) {
            if (((String) docPropNames.get(i)).equalsIgnoreCase(docPropName)) {
                values = (List) docPropValues.get(i);
                if ((values != null) && (values.size() > 0)) {
                    retval = (String) values.get(values.size() - 1);
                }

                break;
            }
        }

        return retval;
    }

    /**
     * Targetに対するReplace文字列の構築。
     * 
     * @param string
     *            文字列
     * @param target
     *            ターゲット
     * @param replace
     *            置換文字列
     * @return 置換済み文字列
     */
    private static String replaceAllOccurrences(String string, String target,
            String replace) {
        StringBuffer destString = new StringBuffer(string);
        
        int i = destString.toString().indexOf(target);
        while (i >= 0) {
            destString.replace(i, i + target.length(), replace);
            // The search resumes one position past each replacement, so "{{{{" collapses to "{{"
            // through two replacements.
            i = destString.toString().indexOf(target, i + 1);
        }

        return destString.toString();
    }

    /**
     * 次の置換タグの開始位置を取得します。
     * 
     * @param format
     * @param cursorPos
     * @return
     */
    private static int findNextTokenStart(String format, int cursorPos) {
        // If a single '}' lies after cursorPos, its position becomes the next cursor. Otherwise
        // the next single '{' after it is used; when pos is -1 that search starts from index 0.
        int pos = indexOfCloseBrace(format, cursorPos);

        if (pos <= cursorPos) {
            int pos2 = indexOfOpenBrace(format, pos + 1);

            pos = pos2;
        }
        return pos;
    }

    /**
     * "{"の位置を取得します。"{{"は読み飛ばします。見つからない場合は-1を返します。
     * 
     * @param format
     * @param start
     * @return
     */
    private static int indexOfOpenBrace(String format, int start) {
        int pos = format.indexOf("{", start);

        // A doubled "{{" is an escaped brace, not a tag; the search continues after it.
        while ((pos >= 0) && (format.length() > pos + 1) && (format.charAt(pos + 1) == '{')) {
            pos = format.indexOf("{", pos + 2);
        }
        return pos;
    }

    /**
     * "}"の位置を取得します。"}}"の場合は-1を返します。
     * 
     * @param format
     * @param start
     * @return
     */
    private static int indexOfCloseBrace(String format, int start) {
        int pos = format.indexOf("}", start);

        // A doubled "}}" is not skipped. The method returns -1 for it, and callers treat that as
        // no closing brace.
        if ((format.length() > pos + 1) && (format.charAt(pos + 1) == '}')) {
            pos = -1;
        }
        return pos;
    }
    
    /** replaceStr文字列 */
    private static final String REPLACE_STR = "replacedStr";
    /** replacedEndPos文字列 */
    private static final String REPLACED_END_POS = "replacedEndPos";
    
    /**
     * 置換タグを値で置き換えます。書式指定がある場合は書式に従って置き換えます。
     * 
     * @param cursorPos
     * @param format
     * @param replaceValue
     * @param dhWrapper
     * @param docPropName
     * @return 置換後の文字列と置換終了位置のMap
     */
    private static Map replaceFormattedToken(int cursorPos, String format, String replaceValue,
        DocumentHandler dhWrapper, String docPropName) {

        // start and end are recomputed from cursorPos, so they locate the same tag that
        // replaceBracedTokens just named.
        int start = indexOfOpenBrace(format, cursorPos);
        int end = indexOfCloseBrace(format, cursorPos);
        StringBuffer buf = new StringBuffer(format);
        // replaceFormatTag edits buf in place when it finds a :N, :D or :U form of this name. The
        // formatted text comes from reading the property again by name, not from replaceValue.
        int formattedEnd = replaceFormatTag(start, buf, dhWrapper, docPropName);

        // 書式タグが置換されなかった場合はタグ全体を値で置き換える
        if (buf.toString().equalsIgnoreCase(format)) {
            buf.replace(start, end + 1, replaceValue);
        }

        Map retMap = new HashMap();
        retMap.put(REPLACE_STR, buf.toString());
        // The resume position is the end of the formatted tag, or start plus the length of the
        // value for a plain tag. It is stored as decimal text and parsed back by the caller.
        if (formattedEnd != -1) {
            retMap.put(REPLACED_END_POS, String.valueOf(formattedEnd));
        } else {
            retMap.put(REPLACED_END_POS, String.valueOf(start + replaceValue.length()));
        }
        
        return retMap;
    }

    /**
     * 書式指定（:N、:D、:U）付きの置換タグを書式に従って置き換えます。
     * 
     * @param startPos
     * @param buf
     * @param dhWrapper
     * @param docPropName
     * @return 置換後の終了位置、書式指定付きのタグが無い場合は-1
     */
    private static int replaceFormatTag(int startPos, StringBuffer buf, DocumentHandler dhWrapper,
        String docPropName) {
        String replaceStr_wk = buf.toString();
        String toReplace = "{" + docPropName;
        boolean matched = false;
        int pos = 0;
        // With endpos set to startPos-1, the first search for "{name" begins at startPos. Each
        // failed try moves the search past that tag's '}'.
        int endpos = startPos - 1;
        String formatString = null;

        while ((matched == false) && ((pos = replaceStr_wk.indexOf(toReplace, endpos + 1)) >= 0)
                && ((endpos = replaceStr_wk.indexOf("}", pos)) >= 0)) {
            formatString = replaceStr_wk.substring(pos + toReplace.length(), endpos);
            try {
                // A plain "{name}" gives an empty formatString, so charAt(0) throws and the catch
                // counts it as unmatched. A ':' followed by a letter other than D, N or U is
                // unmatched too.
                if (':' == formatString.charAt(0)) {
                    switch (formatString.charAt(1)) {
                        case 'D':
                        case 'N':
                        case 'U':
                            matched = true;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception err) {
                matched = false;
            }
        }

        if (matched == false) {
            return -1;
        }

        char c = formatString.charAt(1);
        
        String newString = ('N' == c) ? formatNumberProperty(formatString, dhWrapper, docPropName)
            : ('D' == c) ? formatDateProperty(formatString, dhWrapper, docPropName) : ('U' == c) ? 
                formatUtcDateProperty(formatString, dhWrapper, docPropName) : null;

        if (null != newString) {
            // The tag from '{' through '}' is replaced, and the position just after the new text
            // is returned. For example, "{n:N4}" at index 0 replaced by "0042" returns 4.
            buf.replace(pos, endpos + 1, newString);
            return pos + newString.length();
        }
        return endpos + 1;
    }
    
    /**
     * 数値書式（:N）に従ってプロパティ値を文字列にします。
     * 
     * @param format
     * @param dhWapper
     * @param docPropName
     * @return
     */
    private static String formatNumberProperty(String format, DocumentHandler dhWapper, String docPropName) {
        // Drops ":N"; the rest is the width spec.
        format = format.substring(2);
        long lval = getLongPropertyValue(docPropName, dhWapper);
        boolean zeroFill = false;
        int newLen = 0;

        if (format.length() > 0) {
            // Width examples: "06" means zero fill to 6, "5" means space fill to 5. "0" or "abc"
            // parse to 0 or fail, so width 4 with zeros is used. An empty spec means no padding.
            zeroFill = ('0' == format.charAt(0));

            try {
                newLen = Integer.parseInt(format, 10);
            } catch (Exception err) {
                newLen = -1;
            }

            if (newLen <= 0) {
                newLen = 4;
                zeroFill = true;
            }
        }

        if (newLen > maxPadLength) {
            newLen = maxPadLength;
        }

        String value = "" + lval;

        // With width 6, 42 becomes "000042" with zero fill or "    42" with spaces. With zero fill
        // the sign stays in front, so -7 with "05" gives "-" + "000" + "7" = "-0007", five
        // characters in all. Values already at or beyond the width are not cut.
        if ((newLen > 0) && (value.length() < newLen)) {
            int fillerLen = newLen - value.length();
            String filler = zeroFill
                ? ("00000000000000000000000000000000").substring(0, fillerLen)
                : ("                                ").substring(0, fillerLen);

            if (zeroFill) {
                if (lval >= 0L) {
                    value = filler + value;
                } else {
                    value = "-" + filler + value.substring(1);
                }
            } else {
                value = filler + value;
            }
        }

        return value;
    }

    /**
     * 日付書式（:D）に従ってプロパティ値を文字列にします。
     * 
     * @param format
     * @param dhWrapper
     * @param docPropName
     * @return
     */
    private static String formatDateProperty(String format, DocumentHandler dhWrapper, 
        String docPropName) {
        TimeZone tz;
        // sourceTimeZone is read like any property, basic first and then bzf. When it is missing
        // it reads as "", which fails the check below.
        String sourceTimeZone = getPropertyText("sourceTimeZone", dhWrapper);

        //タイムゾーン記述形式・整合性「GMT」+「時間正負符号」+「時間」+「分（省略可）」
        // Perlモジュールの利用
        Perl5Util perl5Util = new Perl5Util();

        // Only GMT offsets are accepted. "GMT+9", "GMT-05:30" and "GMT+0930" pass, while names
        // such as "UTC" or an hour of 24 fall back to the JVM default zone.
        if (perl5Util.match(
                "/^GMT[+-]?([0-9]|[01][0-9]|[2][0-3])(:[0-5][0-9]|[0-5][0-9])?$/", 
                sourceTimeZone)) {
            tz = TimeZone.getTimeZone(sourceTimeZone);
        } else {
            tz = TimeZone.getDefault();
        }

        // The property is read as epoch milliseconds. Text with no numeric prefix gives 0, which
        // is 1970-01-01T00:00Z.
        long lval = getLongPropertyValue(docPropName, dhWrapper);
        String textVal = null;

        try {
            // The text after ":D" is the date pattern, so "{d:Dyyyy/MM/dd}" uses "yyyy/MM/dd". An
            // invalid pattern falls back to the fixed 17-digit form yyyyMMddHHmmssSSS.
            textVal = formatDate(lval, format.substring(2), tz);
        } catch (Exception err) {
            textVal = formatDate(lval, "yyyyMMddHHmmssSSS", tz);
        }

        return textVal;
    }

    /**
     * UTC日付書式（:U）に従ってプロパティ値を文字列にします。
     * 
     * @param format
     * @param dhWrapper
     * @param docPropName
     * @return
     */
    private static String formatUtcDateProperty(String format, DocumentHandler dhWrapper, 
        String docPropName) {
        // Works like the :D path but always in GMT, ignoring sourceTimeZone.
        TimeZone tz = TimeZone.getTimeZone("GMT");

        long lval = getLongPropertyValue(docPropName, dhWrapper);
        String textVal = null;

        try {
            textVal = formatDate(lval, format.substring(2), tz);
        } catch (Exception err) {
            textVal = formatDate(lval, "yyyyMMddHHmmssSSS", tz);
        }

        return textVal;
    }

    /**
     * 
     * @param docPropName
     * @param dhWapper
     * @return
     */
    private static long getLongPropertyValue(String docPropName, DocumentHandler dhWapper) {
        long lval = 0L;

        try {
            String numberString = getNumericPropertyText(docPropName, dhWapper);
            // Any parse failure, including a value beyond the long range, yields 0.
            lval = Long.parseLong(numberString, 10);
        } catch (Exception err) {
            lval = 0L;
        }

        return lval;
    }

    /**
     * プロパティ値の先頭の数値部分を取得します。
     * 
     * @param docPropName
     * @param dhWrapper
     * @return 数値部分、取得できない場合は"0"
     */
    private static String getNumericPropertyText(String docPropName, DocumentHandler dhWrapper) {
        String ival = "0";

        try {
            String value = getPropertyText(docPropName, dhWrapper).trim();
            int start = 0;
            int end;

            // Only a leading numeric prefix is kept: "-12abc" gives "-12", "+7" gives "7" and
            // "abc" gives "0". A lone "-" stays "-", and the caller's parse turns that into 0.
            for (end = 0; end < value.length(); end++) {
                char c = value.charAt(end);

                if ((0 == end) && ('-' == c)) {
                    continue;
                }

                if ((0 == end) && ('+' == c)) {
                    start = 1;

                    continue;
                }

                if ((c < '0') || (c > '9')) {
                    break;
                }
            }

            if (end - start > 0) {
                ival = value.substring(start, end);
            }
        } catch (Exception err) {
            // 取得できない場合は"0"を返す
        }

        return ival;
    }

    /**
     * 
     * @param docPropName
     * @param dhWrapper
     * @return
     */
    private static String getPropertyText(String docPropName, DocumentHandler dhWrapper) {
        String value = "";

        try {
            Object objectVal;

            // Basic情報を取得する
        	objectVal = dhWrapper.getPropertyByString("basic", docPropName);

        	if (objectVal == null) {
            	objectVal = dhWrapper.getPropertyByString("bzf", docPropName);
            }
            
            value = objectVal.toString();            
        } catch (Exception err) {
            value = "";
        }

        return value;
    }

    /**
     * 日付を取得します。
     * 
     * @param millis ミリ秒
     * @param pattern パターン文字列
     * @param tz タイムゾーン。
     * @return 日付文字列。
     */
    private static String formatDate(long millis, String pattern, TimeZone tz) {
        // An invalid pattern makes getInstance throw IllegalArgumentException, which the :D and :U
        // callers catch.
        FastDateFormat formatter = FastDateFormat.getInstance(pattern, tz);

        return formatter.format(new Date(millis));
    }
}
