/*
 * Type-safe set of exception kinds. The private constructor limits instances to the public
 * constants below, and each constant registers itself by name in a static index, so lookup can
 * turn a name string back into its shared instance.
 */
package jp.co.velralio.xgp.sdip.xgconverter.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Exceptionタイプを定義するクラスです。該当クラス外側から生成を制限し、外部から必要なインスタンスは静的に公開されるものだけに制限しています。
 */
public class XGConverterExceptionType {
	
	/**
	 * This field must be declared before the constants. Static fields initialise in text order, so
	 * the constructors run after INDEX exists; declared below them, the put would throw
	 * NullPointerException.
	 */
	private static final Map INDEX = new HashMap();
	private final String name; 
	
	private XGConverterExceptionType(String name){
		this.name = name;
		INDEX.put(name, this);
	}
	
	public String getName(){
		return name;
	}
	/**
	 * Returns null for a name that no constant registered, and matching is case-sensitive, so
	 * "io_exception" finds nothing.
	 */
	public static XGConverterExceptionType lookup(String name){
		return (XGConverterExceptionType)INDEX.get(name);
	}
	
	public static final XGConverterExceptionType CONVERT_RULE_NOT_FOUND = new XGConverterExceptionType("CONVERT_RULE_NOT_FOUND");
	public static final XGConverterExceptionType CRYPTO_EXCEPTION = new XGConverterExceptionType("CRYPTO_EXCEPTION");
	public static final XGConverterExceptionType ILLEGAL_ARGUMENT = new XGConverterExceptionType("ILLEGAL_ARGUMENT");
	public static final XGConverterExceptionType FILE_NOT_FOUND = new XGConverterExceptionType("FILE_NOT_FOUND");
	public static final XGConverterExceptionType IO_EXCEPTION = new XGConverterExceptionType("IO_EXCEPTION");
	public static final XGConverterExceptionType REFLECT_EXCEPTION = new XGConverterExceptionType("REFLECT_EXCEPTION");
	public static final XGConverterExceptionType FILE_PARSE_EXCEPTION = new XGConverterExceptionType("FILE_PARSE_EXCEPTION");
	public static final XGConverterExceptionType DISK_FULL = new XGConverterExceptionType("DISK_FULL");
}
