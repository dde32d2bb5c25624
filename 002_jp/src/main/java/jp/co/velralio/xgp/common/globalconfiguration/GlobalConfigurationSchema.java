/*
 * Defines a fixed set of shared instances, four value types (String, boolean, long, StringArray)
 * and three attribute markers (type, hide, hash), and converts values between Java objects and
 * their XML text form. The constructor is private, so these constants are the only instances and
 * can be compared with ==, as toXMLString and toObject do. getTypeByName and getAttributeByName
 * map names back to constants ignoring case, and toType picks a constant from an object's runtime
 * class. A string array is written as a brace-delimited, comma-separated list and parsed back by
 * the small scanner in toObject together with setValue.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.util.ArrayList;

/**
 * コンフィグデータ用の属性および型を定義するクラスです。
 */
public final class GlobalConfigurationSchema
{
    /** 文字列型 */
    public final static GlobalConfigurationSchema STRING =
        new GlobalConfigurationSchema("String"); //$NON-NLS-1$

    /** 論理型 */
    public final static GlobalConfigurationSchema BOOLEAN =
        new GlobalConfigurationSchema("boolean"); //$NON-NLS-1$

    /** long型 */
    public final static GlobalConfigurationSchema LONG =
        new GlobalConfigurationSchema("long"); //$NON-NLS-1$

    /** 文字列型の配列 */
    public final static GlobalConfigurationSchema SARRAY =
        new GlobalConfigurationSchema("StringArray"); //$NON-NLS-1$

    /** キーに対する型の属性情報を表す際に利用します。 */
    public final static GlobalConfigurationSchema TYPE =
        new GlobalConfigurationSchema("type"); //$NON-NLS-1$

    /** キーに対する隠蔽属性を表す際に利用します。 */
    public final static GlobalConfigurationSchema HIDE =
        new GlobalConfigurationSchema("hide"); //$NON-NLS-1$

    /** コンフィグにハッシュがあるか */
    public final static GlobalConfigurationSchema HASH =
        new GlobalConfigurationSchema("hash"); //$NON-NLS-1$

    /** タイプ毎の文字列表現 */
    private final String name;

    /**
     * コンストラクタ
     * 
     * @param name タイプの文字列表現
     */
    private GlobalConfigurationSchema(final String name)
    {
        this.name = name;
    }

    /**
     * 型名（文字列）を取得します。<br>
     * 
     * @return 型名（文字列）
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * 指定した文字列に該当する内部コンフィグ属性を取得します。
     * 
     * @param name コンフィグ属性の文字列
     * @return GlobalConfigurationSchemaのインスタンス。該当するものが存在しない場合はnullを返します。
     */
    public static GlobalConfigurationSchema getAttributeByName(final String name)
    {
        // name must not be null, since equalsIgnoreCase is called on it. Only the three attribute
        // names match; a type name such as "String" returns null here.
        if (name.equalsIgnoreCase("type")) //$NON-NLS-1$
        {
            return TYPE;
        }

        if (name.equalsIgnoreCase("hide")) //$NON-NLS-1$
        {
            return HIDE;
        }

        if (name.equalsIgnoreCase("hash")) //$NON-NLS-1$
        {
            return HASH;
        }

        return null;
    }

    /**
     * 指定した文字列に該当する型を取得します。
     * 
     * @param name 型名の文字列
     * @return GlobalConfigurationSchemaのインスタンス。該当するものが存在しない場合はnullを返します。
     */
    public static GlobalConfigurationSchema getTypeByName(final String name)
    {
        // Only the four value types match, ignoring case, e.g. "STRINGARRAY" returns SARRAY;
        // "type", "hide" and "hash" return null.
        if (name.equalsIgnoreCase("String")) //$NON-NLS-1$
        { return STRING; }
        if (name.equalsIgnoreCase("boolean")) //$NON-NLS-1$
        { return BOOLEAN; }
        if (name.equalsIgnoreCase("long")) //$NON-NLS-1$
        { return LONG; }
        if (name.equalsIgnoreCase("StringArray")) //$NON-NLS-1$
        { return SARRAY; }
        return null;
    }

    /**
     * 指定したデータについて、XML形式に変換した値を返します。<br>
     * @param type データの型
     * @param value 変換するデータ
     * @return XML形式の文字列。該当する型がない場合は空文字列
     */
    public static String toXMLString(final GlobalConfigurationSchema type, final Object value)
    {
        // Compared by identity; any other schema, including the attribute constants, falls through
        // to the empty string. value must have the class that matches type or the cast throws
        // ClassCastException.
        if (type == STRING)
        {
            // type string
            return XMLUtil.xmlEncode((String)value, false);
        }
        else if (type == BOOLEAN)
        {
            // type boolean
            return ((Boolean)value).toString();
        }
        else if (type == LONG)
        {
            // type long
            return ((Long)value).toString();
        }
        else if (type == SARRAY)
        {
            // type{}
            String[] array = (String[])value;
            // Elements are joined with ", " inside braces, each passed through xmlEncode with its
            // second argument true; an empty array gives "{}".
            StringBuffer sb = new StringBuffer();
            sb.append("{"); //$NON-NLS-1$
            for (int i = 0; i < array.length; i++)
            {
                if (0 != i)
                {
                    sb.append(", "); //$NON-NLS-1$
                }
                sb.append(XMLUtil.xmlEncode(array[i], true));
            }
            sb.append("}"); //$NON-NLS-1$
            return sb.toString();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * 指定したデータを、オブジェクト形式に変換した値を返します。<br>
     * @param type データの型
     * @param value 変換する文字列
     * @return 変換後のオブジェクト。該当する型がない場合はnull
     */
    public static Object toObject(final GlobalConfigurationSchema type, final String value)
    {
        // For BOOLEAN, Boolean.valueOf accepts only "true" in any case, so any other text, null
        // included, gives FALSE; for LONG a non-numeric string throws NumberFormatException.
        if (type == STRING)
        {
            // type string
            return value;
        }
        else if (type == BOOLEAN)
        {
            // type boolean
            return Boolean.valueOf(value).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (type == LONG)
        {
            // type long
            return new Long(value);
        }
        else if (type == SARRAY)
        {
            // start is where the remainder begins after the current element, stNum where the
            // element begins (1 skips an opening quote) and end where it stops; setValue uses all
            // three.
            int start = 0;
            int stNum = 0;
            int end = 0;
            String tmpStr;

            ArrayList aryList = new ArrayList();
            // type{}
            tmpStr = value.substring((value.startsWith("{") ? 1 : 0), value.endsWith("}") ? value.length() - 1 : value.length()).trim(); //$NON-NLS-1$ //$NON-NLS-2$
            // Outer braces are stripped only if present, then each pass cuts one element off the
            // front of tmpStr until it is empty. Trace for {a, "b", c}: a is cut at the first
            // comma leaving "b", c; then the quote-comma at index 2 gives b with stNum 1 and
            // leaves c; c has no comma and is added whole, so the result is [a, b, c].
            while (!("".equals(tmpStr)))
            {

                if (tmpStr.startsWith("\"")) //$NON-NLS-1$
                {

                    // A quoted element ends at the first quote followed directly by a comma; start
                    // skips both characters.
                    end = tmpStr.indexOf("\","); //$NON-NLS-1$
                    if (end != -1)
                    {
                        start = end + 2;
                        stNum = 1;
                    }
                    else
                    { // last

                        // With no quote-comma left, a remainder ending in a quote is taken as the
                        // last quoted element with its first and last characters dropped, e.g. "z"
                        // gives z, while "" adds nothing.
                        int etIndex = tmpStr.indexOf(","); //$NON-NLS-1$

                        if (tmpStr.endsWith("\"")) {//$NON-NLS-1$
                            String valueTrim = tmpStr.trim();
                            String substr = valueTrim.substring(1,
                                    valueTrim.length() - 1);
                            if (!("".equals(substr))) {//$NON-NLS-1$
                                aryList.add(substr);
                            }
                            tmpStr = ""; //$NON-NLS-1$
                            continue;
                        }

                        // Otherwise the element runs from after the opening quote to the first
                        // plain comma, e.g. "x, y gives x and leaves y.
                        if (etIndex != -1)
                        {
                            start = etIndex + 1;
                            stNum = 1;
                            end = etIndex;
                        }
                        else
                        {
                            // With no comma left at all, the whole remainder, opening quote
                            // included, becomes the last element.
                            if (!("".equals(tmpStr))) //$NON-NLS-1$
                            {
                                aryList.add(tmpStr);
                            }
                            tmpStr = ""; //$NON-NLS-1$
                            continue;
                        }

                    }

                }
                else
                {

                    // Unquoted elements end at the first comma and are trimmed; empty ones are
                    // dropped, so a,,b gives [a, b].
                    end = tmpStr.indexOf(","); //$NON-NLS-1$
                    if (end != -1)
                    {
                        start = end + 1;
                        stNum = 0;
                    }
                    else
                    { // last
                        if (!("".equals(tmpStr.trim()))) //$NON-NLS-1$
                        {
                            aryList.add(tmpStr.trim());
                        }
                        tmpStr = ""; //$NON-NLS-1$
                        continue;
                    }

                }
                tmpStr = setValue(tmpStr, start, stNum, end, aryList);

            }

            // The list holds only the non-empty strings added above; "{}" never enters the loop
            // and gives an empty array.
            return (String[])aryList.toArray(new String[aryList.size()]);

        }
        // Any other schema, including the attribute constants, has no object form here.
        return null;
    }

    /**
     * オブジェクトタイプを変換して取得します。<br>
     * 
     * @param value 判定するオブジェクト
     * @return 該当する型。該当しない場合はnull
     */
    public static GlobalConfigurationSchema toType(final Object value)
    {
        // A null value, or any other class such as Integer or a non-String array, leaves type as
        // null.
        GlobalConfigurationSchema type = null;
        if (null != value)
        {
            if (value instanceof String)
            {
                type = STRING;
            }
            else if (value instanceof Long)
            {
                type = LONG;
            }
            else if (value instanceof Boolean)
            {
                type = BOOLEAN;
            }
            else if (value instanceof String[])
            {
                type = SARRAY;
            }
        }
        return type;
    }


    /**
     * 要素を切り出してリストに追加し、残りの文字列を返します。<br>
     * 
     * @param tmpStr 処理対象の文字列
     * @param start 残りの文字列の開始位置
     * @param stNum 要素の開始位置
     * @param end 要素の終了位置
     * @param aryList 要素の追加先
     * @return 残りの文字列
     */
    private static String setValue(String tmpStr,int start,int stNum, int end, ArrayList aryList)
    {
        
        // The element is tmpStr from stNum up to end, trimmed and added only if not blank; the
        // remainder from start is trimmed, or empty when start is past the end, e.g. tmpStr "a,"
        // with start 2 returns "" and ends the loop.
        String  blankRet = ""; //$NON-NLS-1$
        String val = tmpStr.substring(stNum, end);
        
        if (!(("").equals(val.trim())))
        {
            aryList.add(val.trim());
        }
        return (start >= tmpStr.length()) ? blankRet : tmpStr.substring(start, tmpStr.length()).trim();
    }
    
}
