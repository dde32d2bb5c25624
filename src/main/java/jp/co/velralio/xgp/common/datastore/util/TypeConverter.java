package jp.co.velralio.xgp.common.datastore.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

/**
 * The <code>TypeConverter</code> class is a place where the supported PropTypes and
 * <code>Elem</code> type can be converted to each other, the relationship is just like as below: <br><br>
 * (1) <b>DS2 supported PropTypes</b>: java.lang.String, java.lang.Integer, java.util.Map,
 *	java.util.List, java.util.Calendar, java.lang.Boolean, java.lang.Character.<br>
 * (2) <b><code>Elem</code></b>: <code>Elem</code> is a key-value pair data structure used to
 * store a PropType value as its type name and its string form. <br>
 * <br>
 */
public class TypeConverter {
	/**
	 * String that indicates the beginning of a quoted value
	 */
	private static final String QUOTE_START = "\"";

	/**
	 * String that indicates the end of a quoted value
	 */
	private static final String QUOTE_END = "\"";

	/**
	 * String written in place of a null value
	 */
	private static final String NULL = "(null)";

	/**
	 * Escape char put before a delimiter that belongs to a value
	 */
	private static final String MAP_ESCAPE_CHAR = "%";

	/**
	 * Delimiter between the elements of a List
	 */
	private static final String LIST_DELIMITER = ",";

	/**
	 * Delimiter between the entries of a Map
	 */
	private static final String MAP_DELIMITER = ",";

	/**
	 * Delimiter between the key and the value of a Map entry
	 */
	private static final String MAP_KEY_VALUE_DELIMITER = " =";

	/**
	 * Index of the key in a split Map entry
	 */
	private static final int KEY_INDEX = 0;

	/**
	 * Index of the value in a split Map entry
	 */
	private static final int VALUE_INDEX = 1;

	/**
	 * Length of the string that indicates the beginning of a quoted value
	 */
	private static final int QUOTE_START_LENGTH = QUOTE_START.length();

	/**
	 * Length of the string that indicates the end of a quoted value
	 */
	private static final int QUOTE_END_LENGTH = QUOTE_END.length();

	/**
	 * Translate a Object-type value to an Elem composed of key type and the string value
	 *
	 * @param key the key name of the value
	 * @param obj the object of DS2 PropType
	 * @return the Elem object which contains the key-type and string of the object
	 */
	public static Elem object2Elem(String key, Object obj) {
		if (obj == null) {
			// A null value keeps the marker "(null)" as its type and stores a null value, so
			// elem2Object returns null before it looks at the type.
			return new Elem(key, "(null)", null);
		}else if (obj instanceof String) {
			// Only the class name is stored as the type.
			return new Elem(key, String.class.getName(),
												(String) obj);
		} else if (obj instanceof Integer) {
			return new Elem(key, Integer.class.getName(),
												((Integer) obj).toString());
		} else if (obj instanceof Map) {
			return new Elem(key, Map.class.getName(),
												mapToString((Map) obj));
		} else if (obj instanceof List) {
			return new Elem(key, List.class.getName(),
												listToString((List) obj));
		} else if (obj instanceof Calendar) {
			return new Elem(key, Calendar.class.getName(),
											calendar2String((Calendar) obj));
		} else if (obj instanceof Boolean) {
			return new Elem(key, Boolean.class.getName(),
												((Boolean) obj).toString());
		} else if (obj instanceof Character) {
			return new Elem(key, Character.class.getName(),
												((Character) obj).toString());
		} else {
			// Types other than the seven listed, such as Long, are rejected instead of being
			// stored as text.
			throw new RuntimeException("ERROR: the type of object [" + obj.getClass().getName() + "] can't be dealed with now, "
					+ "you should handle it by yourself!");
		}
	}

	/**
	 * Translate an Elem composed of key-type and string to its related value-object
	 *
	 * @param e the Elem object
	 * @return the object of DS2 PropType
	 */
	public static Object elem2Object(Elem e) {
		if (e == null) {
			return null;
		}// if
		String value = e.getValue();
		if (value == null) {
			return null;
		}// if
		String propType = e.getType();
		if (propType.equals(String.class.getName())) {
			return value;
		} else if (propType.equals(Integer.class.getName())) {
			if (value.trim().length() == 0) {
				return null;
			}// if
			// Surrounding spaces are trimmed, but any other text that is not a number throws
			// NumberFormatException.
			return new Integer(value.trim());
		} else if (propType.equals(Map.class.getName())) {
			if (value.trim().length() == 0) {
				// A blank Map or List value reads back as a new empty collection, not as null, so
				// an empty collection written earlier round-trips.
				return new HashMap();
			}// if
			return parseMap(value);
		} else if (propType.equals(List.class.getName())) {
			if (value.trim().length() == 0) {
				return new LinkedList();
			}// if
			return parseList(value);
		} else if (propType.equals(Calendar.class.getName())) {
			if (value.trim().length() == 0) {
				return null;
			}// if
			return parseCalendar(value);
		} else if (propType.equals(Boolean.class.getName())) {
			if (value.trim().length() == 0) {
				return null;
			}// if
			// Any text other than "true", ignoring case, reads back as false.
			return Boolean.valueOf(value);
		} else if (propType.equals(Character.class.getName())) {
			// The value is not trimmed, so a Character stored as a space still has length 1 and is
			// accepted.
			if (value.length() != 1) {
				throw new RuntimeException("ERROR: " + value + " is not a char!");
			}// if
			return new Character(value.charAt(0));
		} else {
			throw new RuntimeException("ERROR: The propType [" + propType + "] is not a valid DBFormat in DS2 system!");
		}// if
	}

	/**
	 * Convert a <code>List</code> to a string which can be saved in an XMl file
	 *
	 * @param list the input list
	 * @return the converted String
	 */
	private static String listToString(List list) {
		if (list == null) {
			return null;
		}// if
		StringBuffer b = new StringBuffer();
		Iterator elements = Collections.unmodifiableList(list).iterator();
		String obj = null;
		while (elements.hasNext()) {
			// Every element must be a String or null; any other type fails this cast with
			// ClassCastException.
			obj = (String) elements.next();
			// A null element is written as (null) without quotes, so it reads back as null, while
			// "" reads back as an empty string.
			b.append(quote(escape(obj, LIST_DELIMITER)));
			if (elements.hasNext()) {
				b.append(LIST_DELIMITER);
			}// if
		}// while
		return b.toString();
	}

	/**
	 * Translate a string to a LinkedList
	 *
	 * @param listString the String of DS2 List
	 * @return the organized list
	 */
	private static LinkedList parseList(String listString) {
		if (listString == null) {
			return null;
		}// if
		String[] elements = null;
		LinkedList resultList = new LinkedList();
		elements = splitEscaped(listString, LIST_DELIMITER, LIST_DELIMITER);
		if (elements == null) {
			return resultList;
		}// if
		String element = null;
		for (int i = 0; i < elements.length; ++i) {
			element = elements[i].trim();
			try {
				resultList.add(unquote(element));
			} catch (DataStoreException e) {
				e.printStackTrace();
				throw new RuntimeException("exception type: " + e.getName() + ", [Error message]: " + e.getMessage() + ". ListString: " + listString);
			} // try
		}// for
		return resultList;
	}

	/**
	 * Convert a <code>Map</code> to a string which can be saved in an XML file
	 *
	 * @param map the input map
	 * @return the converted String
	 */
	private static String mapToString(Map map) {
		if (map == null) {
			return null;
		}// if
		StringBuffer b = new StringBuffer();
		Map readOnlyMap = Collections.unmodifiableMap(map);
		Iterator it = readOnlyMap.entrySet().iterator();
		Map.Entry me = null;
		String key = null;
		String value = null;
		while (it.hasNext()) {
			me = (Map.Entry) it.next();
			key = (String) me.getKey();
			if (key == null || key.trim().length() == 0) {
				throw new RuntimeException("ERROR: the key of the Map [" + readOnlyMap.getClass() + "] should not be null or empty string!");
			}// if
			// The key and value are escaped for " =" first, so that the key/value split in
			// parseMap finds only the delimiter added here.
			key = escape(key, MAP_KEY_VALUE_DELIMITER);
			value = (String) me.getValue();
			value = escape(value, MAP_KEY_VALUE_DELIMITER);
			// The whole "key =value" text is escaped again for commas, so that a comma inside a
			// key or value does not end the entry when parseMap splits on ",". A key ending with
			// the escape char gets a space, so that the delimiter after it does not look escaped.
			b.append(escape(key.trim() + (key.trim().endsWith(MAP_ESCAPE_CHAR) ? " " : "") + MAP_KEY_VALUE_DELIMITER + quote(value), ","));
			if (it.hasNext()) {
				b.append(',');
			}// if
		}// while
		return b.toString();
	}

	/**
	 * Translate a string to a map
	 *
	 * @param mapString the String of DS2 Map
	 * @return the organized map
	 */
	private static HashMap parseMap(String mapString) {
		String[] elements = null;
		HashMap resultMap = new HashMap();
		elements = splitEscaped(mapString, MAP_DELIMITER, MAP_DELIMITER);
		if (elements == null) {
			return resultMap;
		}// if
		String element = null;
		String[] keyValue = null;
		String key = null;
		String value = null;
		for (int i = 0; i < elements.length; ++i) {
			element = elements[i].trim();
			if (element.length() > 0) {
				// An entry with no " =" yields a one-element array, and reading the value index
				// then throws ArrayIndexOutOfBoundsException.
				keyValue = splitEscaped(element, MAP_KEY_VALUE_DELIMITER, MAP_KEY_VALUE_DELIMITER);
				key = keyValue[KEY_INDEX].trim();
				value = keyValue[VALUE_INDEX].trim();
				if (key.length() == 0) {
					throw new RuntimeException("ERROR: the key of an Map should not be null, but in the mapString [" + mapString + "] key is null!");
				}// if
				try {
					resultMap.put(key, unquote(value));
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getName() + ":" + e.getMessage() + ". MapString: " + mapString);
				}// try
			}// if
		}// for
		return resultMap;
	}

	/**
	 * Translate a String of the form "GMT year month day hour minute second millisecond"
	 * to its related Calendar instance
	 *
	 * @param calendarString the String produced by <code>calendar2String()</code>
	 * @return the related object instance
	 */
	private static Calendar parseCalendar(String calendarString) {
		Calendar cal = null;
		if (calendarString == null) {
			return null;
		}// if
		if (calendarString.startsWith("GMT")) {
			cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// The string starts with "GMT " and split() trims the input first, so the leading
			// space does not create an empty field.
			String dateString = calendarString.substring("GMT".length());
			// Fewer than seven fields gives ArrayIndexOutOfBoundsException, and a field that is
			// not a number gives NumberFormatException.
			String[] tmp = split(dateString, " ");
			if (tmp == null) {
				throw new RuntimeException("ERROR: the format of string [" + calendarString + "] is wrong!");
			}// if
			int year = new Integer(tmp[0]).intValue();
			int month = new Integer(tmp[1]).intValue();
			int day = new Integer(tmp[2]).intValue();
			int hour = new Integer(tmp[3]).intValue();
			int minute = new Integer(tmp[4]).intValue();
			int second = new Integer(tmp[5]).intValue();
			int mill = new Integer(tmp[6]).intValue();
			cal.set(year, month, day, hour, minute, second);
			cal.set(Calendar.MILLISECOND, mill);
			return cal;
		} else {
			throw new RuntimeException("ERROR: the format of string [" + calendarString + "] is wrong!");
		}// if
	}

	/**
	 * Translate a Calendar instance to a String of the form
	 * "GMT year month day hour minute second millisecond"
	 *
	 * @param calendar the incoming <code>Calendar</code> instance
	 * @return the translated String
	 */
	private static String calendar2String(Calendar calendar) {
		String result = null;
		if (calendar == null) {
			return null;
		}// if
		StringBuffer sb = new StringBuffer();
		sb.append("GMT" + " ");
		// This changes the time zone of the caller's Calendar, and every field read below is in
		// GMT.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		int year = calendar.get(Calendar.YEAR);
		// The month is 0-based as Calendar stores it, and parseCalendar passes it back unchanged,
		// so both sides must stay 0-based.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int mill = calendar.get(Calendar.MILLISECOND);
		// Example: 5 Mar 2020 14:07:09.250 GMT is written as "GMT 2020 2 5 14 7 9 250".
		sb.append(year + " ").append(month + " ").append(day + " ").append(hour + " ")
			.append(minute + " ").append(second + " ").append(mill);
		result = sb.toString();
		return result;
	}

	/**
	 * Quote a string to be an element of a List, for example,<ul>
	 * <li>input &quot;String&quot; to &quot;\&quot;String\&quot;&quot;</li>
	 * <li>input &quot;&quot; to &quot;\&quot;\&quot;&quot;</li>
	 * <li>input null to &quot;(null)&quot</li></ul>
	 *
	 * @param value the value to be quoted
	 * @return the quoted result
	 */
	private static String quote(String value) {
		String result = null;
		if (value == null) {
			result = NULL;
		} else {
			result = QUOTE_START + value + QUOTE_END;
		}// if
		return result;
	}

	/**
	 * UnQuote a string to be an element of a List, for example,<ul>
	 * <li>input "\"String\"" to "String"</li>
	 * <li>inpue "\"\"" to ""</li>
	 * <li>input "\"\"\"" to "\"" (unexcepted)</li>
	 * <li>input "(null)" to null</li>
	 * </ul>
	 *
	 * @param value the value to be unquoted
	 * @return the unquoted result
	 * @throws DataStoreException if the format of the value is wrong it will throws an {@link DataStoreException}
	 */
	private static String unquote(String value) throws DataStoreException {
		String result = null;
		// Only the bare text (null) stands for null; the quoted form "\"(null)\"" is the string
		// "(null)".
		if (value.equals(NULL)) {
			result = null;
		} else {
			if (!value.startsWith(QUOTE_START) || !value.endsWith(QUOTE_END)) {
				throw new DataStoreException(DataStoreExceptionType.VALUE_WRONG_FORMAT, "ERROR: wrong format of string value: [" + value + "] ! it should be quoted by: ["
					+ QUOTE_START + QUOTE_END + "]");
			}// if
			// Only the outer quotes are removed; a single quote character passes both checks and
			// then fails here with StringIndexOutOfBoundsException.
			result = new String(value.substring(QUOTE_START_LENGTH, value.length() - QUOTE_END_LENGTH));
		}// if
		return result;
	}

	/**
	 * Split a string by escaping some certain kind of strings inside the principle string, this can be considered as an opposite of
	 * escape behaviour. For example, input <code>["The cat eats fish%,but bird, dog, and mouse don't eat fish", &quot;,&quot;, &quot;,&quot;]</code> will get resulted string
	 * array of <code>{"The cat eats fish,but bird"," dog"," and mouse don't eat fish"}</code>.
	 *
	 * @param input the input string to be split
	 * @param regex the literal delimiter this function will split at
	 * @param escapeSuffix the string used before the escape char to indicate "don't split here"
	 * @return the organized list
	 */
	private static String[] splitEscaped(String input, String regex, String escapeSuffix) {
		List valueList = null;
		String[] resultArray = null;
		String escapeSequence = MAP_ESCAPE_CHAR + escapeSuffix;
		input = input.trim();
		if (input.length() == 0) {
			return resultArray;
		}// if
		valueList = new ArrayList();
		int startIndex = 0;
		int delimLength = regex.length();
		int escapeSequenceLength = escapeSequence.length();
		// Starting one delimiter before 0 lets the first pass begin at index 0 without a special
		// case.
		int index = -delimLength;
		int nextIndex;
		do {
			startIndex = index + delimLength;
			index = input.indexOf(regex, startIndex);
			if (index != -1) {
				nextIndex = input.indexOf(escapeSequence, startIndex);
				// A delimiter counts as escaped only when an escape sequence starts at or just
				// before it, e.g. "a%,b" splits into one element "a,b".
				if ((nextIndex != -1) && (nextIndex <= index) && (nextIndex + escapeSequenceLength >= index)) {
					// After an escaped delimiter, the search goes on past the escape sequence for
					// the next delimiter that is not escaped.
					index = indexOfUnescaped(input, regex, escapeSequence, nextIndex + escapeSequenceLength);
					if (index == -1) {
						valueList.add(new String(input.substring(startIndex)));
						break;
					}// if
					valueList.add(new String(input.substring(startIndex, index)));
				} else {
					valueList.add(new String(input.substring(startIndex, index)));
				}// if
			} else {
				valueList.add(new String(input.substring(startIndex)));
			}// if
		} while (index != -1);
		/*
		 * Result array
		 */
		Object[] obj = valueList.toArray();
		resultArray = new String[valueList.size()];
		for (int i = 0; i < valueList.size(); i++) {
			String str = (String) obj[i];
			String escapeChar = escapeSuffix;
			// Each escape sequence is turned back into the bare delimiter only after splitting, so
			// escaped delimiters never act as split points.
			resultArray[i] = replaceAll(str, MAP_ESCAPE_CHAR + escapeChar, escapeChar);
		}// for
		return resultArray;
	}

	/**
	 * Get the index of a string from a largger one with the escape sequence
	 *
	 * @param target the target string we need to find at
	 * @param pattern the pattern we need to find
	 * @param escapeSequence the escape sequence of the pattern
	 * @param startIndex the initial artificial index we will search from
	 * @return the index of the pattern
	 */
	private static int indexOfUnescaped(String target, String pattern, String escapeSequence, int startIndex) {
		int index = target.indexOf(pattern, startIndex);
		if (index != -1) {
			int escapeSequenceLength = escapeSequence.length();
			int nextIndex = target.indexOf(escapeSequence, startIndex);
			if ((nextIndex != -1) && (nextIndex <= index) && (nextIndex + escapeSequenceLength >= index)) {
				index = indexOfUnescaped(target, pattern, escapeSequence, nextIndex + escapeSequenceLength);
			}// if
		}// if
		return index;
	}

	/**
	 * Convert a String object to a String array,
	 * e.g., if input str is [a,ab,c] with delimiter [,], then the result array is [a, ab, c].
	 *
	 * @param input the input string to split
	 * @param regex the literal delimiter used to split the string
	 * @return the String array
	 */
	private static String[] split(String input, String regex) {
		List valueList = null;
		String[] resultArray = null;
		input = input.trim();
		if (input.length() == 0) {
			return null;
		}// if
		valueList = new ArrayList();
		int startIndex = 0;
		int delimLength = regex.length();
		int index = -delimLength;
		do {
			startIndex = index + delimLength;
			index = input.indexOf(regex, startIndex);
			if (index != -1) {
				valueList.add(new String(input.substring(startIndex, index)));
			}// if
		} while (index != -1);
		valueList.add(new String(input.substring(startIndex)));
		Object[] obj = valueList.toArray();
		resultArray = new String[valueList.size()];
		for (int i = 0; i < valueList.size(); i++) {
			resultArray[i] = (String) obj[i];
		}// for
		return resultArray;
	}

	/**
	 * Escape a string by putting the escape char before each occurrence of the given delimiter
	 *
	 * @param buf
	 *            the input string to escape
	 * @param unsafe
	 *            the delimiter string to be escaped
	 * @return the safe string
	 */
	private static String escape(String buf, String unsafe) {
		String result = buf;
		result = replaceAll(buf, unsafe, MAP_ESCAPE_CHAR + unsafe);
		return result;
	}

	/**
	 * Replaces each substring of this string that matches the literal target sequence
	 * with the specified literal replacement sequence.
	 *
	 * @param input the incoming string to do replacing action
	 * @param target old target string
	 * @param replacement new replacement string
	 * @return replaced string
	 */
	private static String replaceAll(String input, String target, String replacement) {
		String result = null;
		if (input == null) {
			result = null;
		} else {
			result = input;
			int index = input.indexOf(target);
			while (index != -1) {
				result = result.substring(0, index) + replacement + result.substring(index + target.length());
				// The search resumes after the replacement, so a replacement that contains the
				// target, as escape() produces, is not replaced again.
				index = result.indexOf(target, index + replacement.length());
			}// while
		}// if
		return result;
	}
	
}
