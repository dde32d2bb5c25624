/*
 * Type-safe enumeration of the value types a setting can have (String, boolean, long, StringArray)
 * and of the attribute names type, hide and hash, with conversions between values and text.
 * getTypeByName and getAttributeByName map names case-insensitively to the constants. toXMLString
 * renders a value of a given type, toObject parses text back, and toType infers the type from a
 * value's class. The constructor is private, so constants are compared by identity.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.util.ArrayList;

/**
 * 変数のタイプを示す列挙型。
 */
public final class GlobalConfigurationSchema
{
	// ---------------------------------------------------------------------
	// GlobalConfigurationSchema の静的フィールドの定義。
	// ---------------------------------------------------------------------

	/** 文字列を示すタイプ。 */
	public final static GlobalConfigurationSchema STRING =
		new GlobalConfigurationSchema("String");

	/** 論理型を示すタイプ。 */
	public final static GlobalConfigurationSchema BOOLEAN =
		new GlobalConfigurationSchema("boolean");

	/** 数値(long)を示すタイプ。 */
	public final static GlobalConfigurationSchema LONG =
		new GlobalConfigurationSchema("long");

	/** 文字列配列を示すタイプ。 */
	public final static GlobalConfigurationSchema SARRAY =
		new GlobalConfigurationSchema("StringArray");

	/** type 属性。 */
	public final static GlobalConfigurationSchema TYPE =
		new GlobalConfigurationSchema("type");

	/** hide 属性。 */
	public final static GlobalConfigurationSchema HIDE =
		new GlobalConfigurationSchema("hide");

	/** hash 属性。 */
	public final static GlobalConfigurationSchema HASH =
		new GlobalConfigurationSchema("hash");

	// ---------------------------------------------------------------------
	// GlobalConfigurationSchema のフィールドの定義。
	// ---------------------------------------------------------------------

	/** 文字列。 */
	private final String name;

	/**
	 * コンストラクタ。
	 *
	 * @param name
	 * 文字列。 
	 */
	private GlobalConfigurationSchema(String name)
	{
		this.name = name;
	}

	/**
	 * 文字列を取得する。
	 * 
	 * @return 文字列。
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * 文字列に対応するタイプを取得する。
	 * 
	 * @param name
	 * 文字列。
	 * 
	 * @return 文字列に対応するタイプ。
	 */
	public static GlobalConfigurationSchema getAttributeByName(String name)
	{
		// Matching ignores case, so "HIDE" gives HIDE; an unknown name gives null, and a null name
		// throws NullPointerException.
		if (name.equalsIgnoreCase("type"))
		{
			return TYPE;
		}
		else if (name.equalsIgnoreCase("hide"))
		{
			return HIDE;
		}
		else if (name.equalsIgnoreCase("hash"))
		{
			return HASH;
		}

		return null;
	}

	/**
	 * 文字列に対応するタイプを取得する。
	 * 
	 * @param name
	 * タイプを示す文字列。
	 * 
	 * @return 文字列に対応するタイプ。
	 */
	public static GlobalConfigurationSchema getTypeByName(String name)
	{
		// Only type names match here, so "type" gives null while "stringarray" gives SARRAY.
		if (name.equalsIgnoreCase("String"))
		{
			return STRING;
		}
		else if (name.equalsIgnoreCase("boolean"))
		{
			return BOOLEAN;
		}
		else if (name.equalsIgnoreCase("long"))
		{
			return LONG;
		}
		else if (name.equalsIgnoreCase("StringArray"))
		{
			return SARRAY;
		}

		return null;
	}

	/**
	 * オブジェクトを XML 文字列に変換する。
	 * 
	 * @param type
	 * オブジェクトのタイプ。
	 * 
	 * @param object
	 * オブジェクト。
	 * 
	 * @return XML 文字列。
	 */
	public static String toXMLString(GlobalConfigurationSchema type, Object object)
	{
		// The object must have the Java class of its type, such as Long for LONG, or a
		// ClassCastException follows; attribute constants give an empty string.
		if (type == STRING)
		{
			return XmlEscaper.escapeXmlValue((String) object, false);
		}
		else if (type == BOOLEAN)
		{
			return ((Boolean) object).toString();
		}
		else if (type == LONG)
		{
			return ((Long) object).toString();
		}
		else if (type == SARRAY)
		{
			String[] list =
				(String[]) object;

			StringBuffer buffer =
				new StringBuffer();

			// ["a", "b"] renders as "{" + escaped a + ", " + escaped b + "}", and an empty array
			// renders as "{}".
			buffer.append("{");

			for (int i = 0; i < list.length; i++)
			{
				if (i != 0)
				{
					buffer.append(", ");
				}

				buffer.append(XmlEscaper.escapeXmlValue(list[i], true));
			}
			
			buffer.append("}");

			return buffer.toString();
		}

		return "";
	}

	/**
	 * 文字列を値に変換する。
	 * 
	 * @param type
	 * タイプ。
	 * 
	 * @param string
	 * 文字列。
	 * 
	 * @return 値。
	 */
	public static Object toObject(GlobalConfigurationSchema type, String string)
	{
		if (type == STRING)
		{
			return string;
		}
		else if (type == BOOLEAN)
		{
			// Only "true", in any case, gives TRUE; any other text, and null, gives FALSE.
			return (Boolean.valueOf(string)) ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (type == LONG)
		{
			// Non-numeric or out-of-range text throws NumberFormatException.
			return new Long(string);
		}
		else if (type == SARRAY)
		{
			ArrayList list =
				new ArrayList();

			// At most one brace is stripped at each end, so unbraced text works too. For "{"a, b",
			// c}" the remainder is ""a, b", c". The quote-comma pair at index 5 yields "a, b", and
			// the rest, "c", is added whole.
			String s =
				string.substring(string.startsWith("{") ? 1 : 0, string.endsWith("}") ? string.length() - 1 : string.length());

			s = s.trim();

			while (!"".equals(s)) {
				if (s.startsWith("\"")) {
					int n = s.indexOf("\",");
					if (n != -1) {
						s = addTrimmedItem(s, n + 2, 1, n, list);
						continue;
					}

					// Without a quote-comma pair, text ending in a quote is the last item, with
					// only its outer quotes removed; otherwise the text is cut at the first comma,
					// and only the opening quote is dropped.
					int m = s.indexOf(",");
					if (s.endsWith("\"")) {
						s = s.trim();
						list.add(s.substring(1, s.length() - 1));
						s = "";
						continue;
					}
					else if (m != -1) {
						s = addTrimmedItem(s, m + 1, 1, m, list);
						continue;
					}

					list.add(s);
					s = "";

				}
				else {
					// Unquoted items end at the next comma and are trimmed, so "a , b" gives a and
					// b.
					int n = s.indexOf(",");
					if (n != -1) {
						s = addTrimmedItem(s, n + 1, 0, n, list);
						continue;
					}

					list.add(s.trim());
					s = "";
				}
			}

			return (String[]) list.toArray(new String[list.size()]);
		}

		return null;
	}
	
	/**
	 * パラメータから文字列・リスト・数値のいずれかを返す.構造体には対応していない。
	 * 
	 * @param value
	 * 
	 * @return GlobalConfigurationSchema 文字列・リスト・数値のいずれか
	 */
	public static GlobalConfigurationSchema toType(Object value)
	{
		// Only these four exact classes count; an Integer, a long[] or null gives null.
		GlobalConfigurationSchema type =
			null;

		if (null != value)
		{
			type =
				(value instanceof String)
					? GlobalConfigurationSchema.STRING
					: (value instanceof Long)
						? GlobalConfigurationSchema.LONG
						: (value instanceof Boolean)
							? GlobalConfigurationSchema.BOOLEAN
							: (value instanceof String[])
								? GlobalConfigurationSchema.SARRAY
								: null;
		}

		return type;
	}
	
	/**
	 * 
	 * @param string
	 * @param n
	 * @param flag
	 * @param n1
	 * @param list
	 * @return String
	 */
	private static String addTrimmedItem(
			String string,
			int n,
			int flag,
			int n1,
			ArrayList list) 
	{
		// flag is 1 to skip an opening quote and 0 otherwise. n is where the remainder starts, and
		// "" comes back once n reaches the end, as for "a," with n equal to its length.
		list.add(string.substring(flag, n1).trim());
		return (n >= string.length()) ? "" : string.substring(n, string.length()).trim();
	}
	
}
