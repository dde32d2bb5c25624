/*
 * Builds the message for an unsupported argument value, naming the argument and its value and
 * pointing to the convert rule file.
 */
package jp.co.velralio.xgp.sdip.xgconverter.util;

/**
 * XGConverterの例外メッセージを生成するユーティリティ。
 */
public class XGConverterExceptionUtil {
	public static String NotSupportedExceptionMessage(String argumentName,
			String argumentValue) {
		return argumentName + " = " + argumentValue
				+ " is not supported. Please check the convert rule file.";
	}
}
