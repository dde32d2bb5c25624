/*
 * Turns textual expressions into Java values, using a map from names to Component objects as the
 * environment. resolveValue looks up a bare name, or the part before the first dot, in the map and
 * resolves the rest through resolveMember, which reads a public field or calls a method chosen by
 * invokeMethod. Text that does not resolve that way goes to parseLiteral, which recognises
 * booleans, unsigned integers, quoted strings and characters, list and map literals and
 * @Class@member constants, and calls resolveValue again for their elements. splitTopLevel and
 * scanToken split lists on separators that are outside quotes.
 */
package jp.co.velralio.xgp.common.emic.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.perl.Perl5Util;

final class ValueResolver
{
	/**
	 * Pattern matcher shared by every literal test in parseLiteral.
	 */
	private final Perl5Util perl;

	ValueResolver()
	{
		this.perl = new Perl5Util();
	}

	/**
	 * @param arguments
	 * @param expressions
	 * 
	 * @return
	 * 
	 * @exception IllegalArgumentException
	 */
	public final Object[] resolveValues(Map arguments, String[] expressions)
	{
		/*
		 * インスタンスを生成する。
		 */
		Object[] values =
			new Object[expressions.length];

		/*
		 * 個々の引数を解決する。
		 */
		for (int i = 0; i < values.length; i++)
		{
			String expression =
				expressions[i];

			try
			{
				values[i] =
					this.resolveValue(arguments, expression.trim());
			}
			catch (Throwable exception)
			{
				// Any Throwable from one expression, such as a NumberFormatException for an
				// oversized number or a reflection error, aborts the whole list as one
				// IllegalArgumentException with no message or cause.
				for (int j = 0; j < values.length; j++)
				{
					values[j] = null;
				}

				throw new IllegalArgumentException();
			}
		}

		return values;
	}

	/**
	 * @param arguments
	 * @param expression
	 * 
	 * @return
	 */
	public final Object resolveValue(Map arguments, String expression)
	{
		// Only the first dot splits: for "order.find(a.b)" the head "order" is looked up and
		// "find(a.b)" goes to resolveMember.
		int index = 
			expression.indexOf('.');

		if (-1 == index)
		{
			Component component =
				(Component) arguments.get(expression);

			Object value = null;

			// A missing name or a null instance drops to literal parsing, so "true" or "42"
			// resolve as literals unless the map binds that name.
			if (null != component)
			{
				value = component.getInstance();
			}

			if (null != value)
			{
				return value;
			}
		}
		else
		{
			// An unbound head sends the whole text, dot included, to literal parsing: for ""a.b""
			// the head is ""a", so the result is the string a.b.
			Component component =
				(Component) arguments.get(expression.substring(0, index));

			Object value = null;

			if (null != component)
			{
				value = component.getInstance();
			}

			if (null != value)
			{
				try
				{
					// A member that yields null is returned as null; only a thrown failure falls
					// back to literal parsing below.
					return
						this.resolveMember(
							value,
							expression.substring(index + 1),
							arguments
							);
				}
				catch (Throwable exception)
				{
					/* ignore */
				}
			}
		}

		/*
		 * リテラルとして解決する。
		 */
		return this.parseLiteral(expression, arguments);
	}

	/**
	 * @param context
	 * @param expression
	 * @param arguments
	 * 
	 * @return
	 * 
	 * @exception IllegalAccessException
	 * @exception NoSuchMethodException
	 * @exception InvocationTargetException
	 * @exception NoSuchFieldException
	 */
	private Object resolveMember(Object context, String expression, Map arguments)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, NoSuchFieldException
	{
		Object value =
			null;

		/*
		 * 識別子を抽出する。
		 */
		int index =
			expression.indexOf('(');

		// A '(' after at least one character marks a method call, and otherwise the text names a
		// public field. "add(1, "a,b")" gives identifier "add". Dropping the outer parentheses and
		// splitting then gives the arguments "1" and ""a,b"", because a comma inside quotes does
		// not separate; "add()" gives no arguments.
		if (0 < index)
		{
			/*
			 * メソッド名を取得する。
			 */
			String identifier =
				expression.substring(0, index);

			/*
			 * 引数を抽出する。
			 */
			String parameters =
				expression.substring(index);

			/*
			 * 引数を解析する。
			 */
			String[] expressions =
				parameters.startsWith("(")
		    		? (parameters.length() < 2
		    				? null
		    				: this.splitTopLevel(parameters.substring(1, parameters.length() - 1), ',')
		    				) 
					: this.splitTopLevel(parameters, ',');

			/*
			 * 引数を解決する。
			 */
			Object[] values =
				this.resolveValues(arguments, expressions);

			/*
			 * 引数を検証する。
			 */
			if (null == values)
			{
				return null;
			}

			/*
			 * メソッドを呼び出す。
			 */
			value =
				ValueResolver.invokeMethod(context, identifier, values);
		}
		else
		{
			// A Class context comes from an @Class@member literal; its public field is read with
			// the Class object as target, which Field.get ignores for static fields.
			if (context instanceof Class)
			{
				Field field =
					((Class) context).getField(expression);

				value =
					field.get(context);
			}
			else
			{
				Field field =
					context.getClass().getField(expression);

				value =
					field.get(context);
			}
		}

		return value;
	}

	/**
	 * @param context
	 * @param identifier
	 * @param arguments
	 * 
	 * @return
	 * 
	 * @exception IllegalAccessException
	 * @exception NoSuchMethodException
	 * @exception InvocationTargetException
	 */
	public static Object invokeMethod(Object context, String identifier, Object[] arguments)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		Object value =
			null;

		/*
		 * クラスの全メソッドを取得する。
		 */
		Method[] methods =
			(context instanceof Class)
				? ((Class) context).getMethods()
				: context.getClass().getMethods();

		/*
		 * 識別子が一致するメソッドを取得する。
		 */
		boolean methodFound =
			false;

		// Class.getMethods returns methods in no defined order, so when several overloads accept
		// the arguments, which one runs is not fixed; the first acceptable one is invoked.
		for (int i = 0; i < methods.length; i++)
		{
			/*
			 * 識別子を比較する。
			 */
			if (!methods[i].getName().equals(identifier))
			{
				continue;
			}

			/*
			 * 型を比較する。
			 */
			Class[] types =
				methods[i].getParameterTypes();

			if (types.length != arguments.length)
			{
				continue;
			}
			else
			{
				boolean typesMatch =
					true;

				for (int j = 0; j < arguments.length; j++)
				{
					// An integer literal arrives as Integer, so it fits an int, Integer, Number or
					// Object parameter but not a long or Long one.
					Class wrapperType =
						ValueResolver.toWrapperType(types[j]);

					// isInstance is false for null, so null arguments never match; primitive
					// parameter types are compared through their wrapper classes.
					if (!wrapperType.isInstance(arguments[j]))
					{
						typesMatch = false;

						break;
					}
				}

				if (!typesMatch)
				{
					continue;
				}
			}

			/*
			 * メソッドを取得する。
			 */
			methodFound = true;

			/*
			 * メソッドを実行する。
			 */
			value =
				methods[i].invoke(context, arguments);

			break;
		}

		/*
		 * 一致するメソッドがなければ例外とする。
		 */
		if (!methodFound)
		{
			throw new NoSuchMethodException();
		}

		return value;
	}

	/**
	 * The wrapper class of a primitive type, or the type itself; ExpressionEvaluator uses it too.
	 */
	static Class toWrapperType(Class type)
	{
		if (Boolean.TYPE == type) return Boolean.class;
		if (Character.TYPE == type) return Character.class;
		if (Byte.TYPE == type) return Byte.class;
		if (Short.TYPE == type) return Short.class;
		if (Integer.TYPE == type) return Integer.class;
		if (Long.TYPE == type) return Long.class;
		if (Float.TYPE == type) return Float.class;
		if (Double.TYPE == type) return Double.class;

		return type;
	}

	/**
	 * @param representation
	 * @param arguments
	 * 
	 * @return
	 */
	private Object parseLiteral(String representation, Map arguments)
	{
		/*
		 * true を評価する。
		 */
		if (representation.equals("true"))
		{
			return Boolean.TRUE;
		}

		/*
		 * false を評価する。
		 */
		if (representation.equals("false"))
		{
			return Boolean.FALSE;
		}

		/*
		 * 符号なし整数を評価する。
		 */
		if (this.perl.match("m/^[0-9]*$/", representation))
		{
			// Only digits, with no sign or point, match: "42" gives 42, while "-1" and "3.5" fall
			// through. The empty string also matches, and both it and values beyond the int range
			// throw NumberFormatException.
			return new Integer(representation);
		}

		/*
		 * 文字列を評価する。
		 */
		if (this.perl.match("m/^\".*\"$/", representation))
		{
			return representation.substring(1, representation.length() - 1);
		}

		/*
		 * 文字を評価する。
		 */
		if (this.perl.match("m/^'.*'$/", representation))
		{
			return new Character(representation.charAt(1));
		}

		/*
		 * 配列リテラルを評価する。
		 */
		if (this.perl.match("m/^{.*}$/", representation))
		{
			// Elements may be names, member expressions or nested literals; "{1, "x"}" becomes an
			// ArrayList of Integer 1 and "x", and "{}" becomes an empty list.
			String[] representations = 
				this.splitTopLevel(
					representation.substring(1, representation.length() - 1),
					','
					);

			List list =
				new ArrayList();

			for (int i = 0; i < representations.length; i++)
			{
				Object element =
					this.resolveValue(arguments, representations[i]);

				list.add(element);
			}

			return list;
		}

		/*
		 * 連想配列リテラルを評価する。
		 */
		if (this.perl.match("m/^#{([^:]+:[^:]+,?)*}$/", representation))
		{
			// After "#{" and "}" are dropped, each entry is split on ':' outside quotes. Keys are
			// parsed only as literals, while values are resolved in full; entries without exactly
			// two parts are skipped, and a repeated key keeps its last value.
			String[] representations = 
				this.splitTopLevel(
					representation.substring(2, representation.length() - 1),
					','
					);

			Map map =
				new HashMap();

			for (int i = 0; i < representations.length; i++)
			{
				String[] keyValuePair =
					this.splitTopLevel(representations[i], ':');

				if (keyValuePair.length == 2)
				{
					Object key =
						this.parseLiteral(keyValuePair[0].trim(), arguments);

					Object value =
						this.resolveValue(arguments, keyValuePair[1].trim());

					map.put(key, value);
				}
			}

			return map;
		}

		/*
		 * 大域定数リテラルを評価する。
		 */
		if (this.perl.match("m/^@[^@]*@[^@]*$/", representation))
		{
			// "@java.lang.Integer@MAX_VALUE" splits at the second '@' into class name
			// "java.lang.Integer" and member "MAX_VALUE", which resolveMember reads as a static
			// field; a trailing "(...)" calls a static method instead.
			int index =
				representation.indexOf('@', 1);

			String name =
				representation.substring(1, index);

			String field =
				representation.substring(index + 1);

			try
			{
				return
					this.resolveMember(
						Class.forName(name),
						field,
						arguments);
			}
			catch (Throwable exception)
			{
				throw new IllegalArgumentException();
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * @param string
	 * @param character
	 * 
	 * @return
	 */
	private String[] splitTopLevel(String string, char character)
	{
		List list =
			new ArrayList();

		// Each scanToken call consumes one token and returns the separator's index, which the
		// loop's increment steps over. Blank tokens are dropped, so "a,,b" gives [a, b] and ""
		// gives an empty array.
		for (int i = 0; i < string.length(); i++)
		{
			i = ValueResolver.scanToken(i, string, character, list);
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * @param position
	 * @param string
	 * @param character
	 * @param list
	 * 
	 * @return
	 */
	private static int scanToken(int position, String string, char character, List list)
	{
		StringBuffer buffer =
			new StringBuffer();

		boolean inQuotes =
			false;

		int i = position;

		for (; i < string.length(); i++)
		{
			char c =
				string.charAt(i);

			if (!inQuotes && character == c)
			{
				break;
			}

			buffer.append(c);

			if ('"' == c || '\'' == c)
			{
				inQuotes = !inQuotes;
			}
		}

		String token =
			buffer.toString().trim();

		if (0 < token.length())
		{
			list.add(token);
		}

		// Index of the separator that stopped the scan, or the string length when none was found.
		return i;
	}
}
