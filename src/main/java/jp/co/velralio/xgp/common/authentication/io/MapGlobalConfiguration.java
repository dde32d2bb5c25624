/*
 * Holds settings in two maps keyed by dotted name, one for values and one for their schema types,
 * and answers typed lookups against them. Each typed getter first checks that the stored schema
 * matches the requested type, then reads the value through getUntyped. A mismatch or a missing key
 * raises IllegalArgumentException, which the overloads taking a default turn into that default.
 * Every typed setter goes through setUntyped, so a value and its type are written together.
 * getKeys filters names by prefix, can limit the result to direct children, and, for a prefix
 * starting with '.', lists parent names instead.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationSchema;

final class MapGlobalConfiguration implements GlobalConfiguration {

	private final HashMap values;
	private final HashMap schemas;

	/**
	 * Both maps are copied, so later changes to the caller's maps, such as ConfigBuilder.clear, do
	 * not reach this instance; a null map gives NullPointerException.
	 */
	MapGlobalConfiguration (Map values, Map schemas) {
		if (null == values || null == schemas) {
			throw new NullPointerException("some parameters are null");
		}
		this.values = new HashMap(values);
		this.schemas = new HashMap(schemas);
	}

	public void clear () {
		;
	}

	public void clearProperty (String key) {
		this.values.remove(key);
		this.schemas.remove(key);
	}

	/**
	 * Presence means a stored value, so a key with only a schema counts as absent; a null key
	 * still throws NullPointerException from getUntyped, because only IllegalArgumentException is
	 * caught.
	 */
	public boolean containsKey (String key) {
		try {
			this.getUntyped(key);
			return true;
		}
		catch (IllegalArgumentException e) {
			return false;
		}
	}

	public boolean getBoolean (String key) {
		// A missing key has no schema and so fails here, and a null key also ends here as
		// IllegalArgumentException, because HashMap accepts a null lookup.
		if (this.getSchema(key) != GlobalConfigurationSchema.BOOLEAN) {
			throw new IllegalArgumentException();
		}
		return ((Boolean)this.getUntyped(key)).booleanValue();
	}

	/**
	 * Returns def for a missing key, a null key, or a key stored under another type.
	 */
	public boolean getBoolean (String key, boolean def) {
		try {
			return this.getBoolean(key);
		}
		catch (IllegalArgumentException e) {
			return def;
		}
	}

	public String[] getKeys (String prefix) {
		ArrayList keys = new ArrayList();
		boolean deep = false;	// 直下の要素のみに絞り込むかどうか

		// A trailing * selects direct children: a.b.* becomes prefix a.b. with deep set, and a
		// bare * becomes an empty prefix.
		if (null != prefix && prefix.endsWith("*")) {
			prefix = prefix.substring(0, prefix.length() - 1);
			deep = true;
		}

		// A leading dot switches to parent names, e.g. .a.* calls getParentKeys with a. and deep
		// set.
		if (null != prefix && prefix.startsWith(".")) {
			return getParentKeys(prefix.substring(1), deep);
		}

        Iterator iterator = this.values.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            if (null == prefix) {
                // 全ての要素
                keys.add(key);
            }
            else if (key.startsWith(prefix)) {
            	// 指定されたprefixを含む
                keys.add(key);
            }
        }

        if (deep) {
            // 直下の要素のみに絞り込む
            int prefixLength = prefix.length();
            iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                // A key stays only if its last dot lies inside the prefix: with prefix a.b.
                // (length 4), a.b.c (last dot at 3) is kept and a.b.c.d (last dot at 5) is
                // removed; an empty prefix keeps only keys with no dot.
                if (key.lastIndexOf('.') > prefixLength - 1) {
                    iterator.remove();
                }
            }
        }

		// The order follows HashMap iteration and is not sorted.
		String[] array = (String[])keys.toArray(new String[keys.size()]);

		return array;
	}

	public String[] getKeys () {
		return this.getKeys(null);
	}

	public long getLong (String key) {
		if (this.getSchema(key) != GlobalConfigurationSchema.LONG) {
			throw new IllegalArgumentException();
		}
		return ((Long)this.getUntyped(key)).longValue();
	}

	public long getLong (String key, long def) {
        try {
            return this.getLong(key);
        }
        catch (IllegalArgumentException e) {
            return def;
        }
	}

	public String getString (String key) {
		if (this.getSchema(key) != GlobalConfigurationSchema.STRING) {
			throw new IllegalArgumentException();
		}
		return (String)this.getUntyped(key);
	}

	public String getString (String key, String def) {
		try {
			return this.getString(key);
		}
		catch (IllegalArgumentException e) {
			return def;
		}
	}

	public String[] getStringArray (String key) {
		if (this.getSchema(key) != GlobalConfigurationSchema.SARRAY) {
			throw new IllegalArgumentException();
		}
		return (String[])this.getUntyped(key);
	}

	public String[] getStringArray (String key, String[] def) {
		try {
			return this.getStringArray(key);
		}
		catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * Unlike the typed getters, this reads only the schema map, so a key that has a type but no
	 * value still reports its type name.
	 */
	public String getType (String key) {
		if (null == key) {
			throw new NullPointerException();
		}

		GlobalConfigurationSchema schema= this.getSchema(key);
		if (null == schema) {
			throw new IllegalArgumentException();
		}

		return schema.getName();
	}

	/**
	 * Every typed getter relies on this lookup: a null key gives NullPointerException and a
	 * missing value gives IllegalArgumentException.
	 */
	public Object getUntyped (String key) {
		if (null == key) {
			throw new NullPointerException();
		}

		Object value = this.values.get(key);
		if (null == value) {
			throw new IllegalArgumentException();
		}

		return value;
	}

	/**
	 * Only values are counted, so keys that hold just a schema do not make the configuration
	 * non-empty.
	 */
	public boolean isEmpty () {
		if (0 == this.values.size()) {
			return true;
		}
		else {
			return false;
		}
	}

	public void setBoolean (String key, boolean value) {

		setUntyped(key,
				   (value ? Boolean.TRUE : Boolean.FALSE),
				   GlobalConfigurationSchema.BOOLEAN);
	}

	public void setLong (String key, long value) {

		// The long passes through its decimal text before boxing, which yields the same number.
		setUntyped(key,
				   Long.valueOf(new StringBuffer().append("").append(value).toString()),
				   GlobalConfigurationSchema.LONG);
	}

	public void setString (String key, String value) {

		// A null string is rejected here with IllegalArgumentException before setUntyped could
		// raise NullPointerException.
		if (null == value) {
			throw new IllegalArgumentException();
		}

		setUntyped(key, value, GlobalConfigurationSchema.STRING);
	}

	public void setStringArray (String key, String[] value) {

		if (null == value) {
			throw new IllegalArgumentException();
		}

		setUntyped(key, value, GlobalConfigurationSchema.SARRAY);
	}

	public void setUntyped (String key, Object value, GlobalConfigurationSchema type) {

		if (null == key || null == value || null == type) {
			throw new NullPointerException();
		}

		// Writing both maps replaces any earlier type, so a key set first as a string and then as
		// a long answers only getLong afterwards.
		this.values.put(key, value);
		this.schemas.put(key, type);
	}

	private GlobalConfigurationSchema getSchema (String key) {
		return (GlobalConfigurationSchema)this.schemas.get(key);
	}

	/**
	 * 指定されたプレフィックス以下に含まれる要素名を、その要素を含む親
	 * レベルで代表させた要素名リストを作成して返す。
	 *
	 * この要素を含む親レベルとは、以下の例を指す。
	 * A.B.C
	 * ↑が要素名である場合、この要素名に対応して
	 * A.B
	 * ↑が要素名となる。
	 *
	 * @param element プレフィックス
	 * @param deep 直下レベルの親のみに絞り込むかどうかの指定
	 */
	private String[] getParentKeys(String element, boolean deep) {
		// Trace for keys a.b.c, a.b.d and a.x.y.z with element a.: the parents a.b and a.x.y are
		// each collected once, and with deep set a.x.y is dropped because its last dot, at 3, lies
		// past the prefix end at 1, leaving a.b.
		ArrayList keys = new ArrayList();

		Iterator iterator = this.values.keySet().iterator();
        while (iterator.hasNext()) {
            String child = (String)iterator.next();
            String parent;
            int lastPeriod = child.lastIndexOf('.');
            if (lastPeriod != -1) {
            	parent = child.substring(0, lastPeriod);
            }
            else {
            	// A key without a dot maps to the empty parent, which matches only when element is
            	// empty or null.
            	parent = "";
            }
            if (null == element) {
                // 全ての要素
                addUnique(keys, parent);
            }
            else if (parent.startsWith(element)) {
            	// 指定されたprefixを含む
                addUnique(keys, parent);
            }
        }

        if (deep) {
            // 直下の要素のみに絞り込む
            int prefixLength = element.length();
            iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                if (key.lastIndexOf('.') > prefixLength - 1) {
                    iterator.remove();
                }
            }
        }

		return (String[])keys.toArray(new String[keys.size()]);
	}

	/**
	 * 指定要素リストにこの要素が含まれていなければ、要素をリストに追加する。
	 *
	 * @param list 要素リスト
	 * @param element 要素
	 */
	private static void addUnique(ArrayList list, String element) {
		// The linear search keeps only the first occurrence, so several children of one parent add
		// it once, in first-seen order.
		if (-1 == list.indexOf(element)) {
			list.add(element);
		}
	}
}
