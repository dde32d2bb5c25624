/*
 * Writes debug lines to standard output, each prefixed with a fixed tag and a class name, but only
 * while the static flag set through set() is true; the flag starts false. Every log overload
 * passes to writeLog, which turns the message into text. Null becomes "null", strings pass through
 * unchanged, a kXML Document is rendered as an indented tree by appendElement and appendLine, and
 * anything else uses toString.
 */
package com.velralio.ris.xgp.sdip.apl.debug;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * ログユーティリティ。
 */
public class Log {

	/** ログ出力フラグ。 */
	private static boolean enabled = false;

	/**
	 * ログ出力フラグを設定します。
	 * 
	 * @param enabled ログを出力する場合、true
	 */
	public static void set(boolean enabled) {
		Log.enabled = enabled;
	}

	/**
	 * インスタンスのクラス名でログを出力します。
	 * 
	 * @param instance 出力対象クラスのインスタンス
	 * @param message ログメッセージ
	 */
	public static void log(Object instance, Object message) {
		// The instance must not be null even when logging is disabled, because getClass() runs
		// before writeLog checks the flag.
		writeLog(instance.getClass(), message);
	}

	/**
	 * インスタンスのクラス名で整数値のログを出力します。
	 * 
	 * @param instance 出力対象クラスのインスタンス
	 * @param message 整数値
	 */
	public static void log(Object instance, int message) {
		writeLog(instance.getClass(), String.valueOf(message));
	}
	
	/**
	 * インスタンスのクラス名で真偽値のログを出力します。
	 * 
	 * @param instance 出力対象クラスのインスタンス
	 * @param message ブール値
	 */
	public static void log(Object instance, boolean message) {
		writeLog(instance.getClass(), String.valueOf(message));
	}

	/**
	 * クラス名でログを出力します。
	 * 
	 * @param class_ 出力対象クラス
	 * @param message ログメッセージ
	 */
	public static void log(Class class_, Object message) {
		writeLog(class_, message);
	}

	/**
	 * クラス名で整数値のログを出力します。
	 * 
	 * @param class_ 出力対象のクラス
	 * @param message 整数値
	 */
	public static void log(Class class_, int message) {
		writeLog(class_, String.valueOf(message));
	}
	
	/**
	 * クラス名で真偽値のログを出力します。
	 * 
	 * @param class_ 出力対象クラス
	 * @param message ブール値
	 */
	public static void log(Class class_, boolean message) {
		writeLog(class_, String.valueOf(message));
	}

	/**
	 * クラスおよびメッセージ文字列のペアを、出力します。
	 * 
	 * @param class_ 出力対象のクラス
	 * @param message メッセージ
	 */
	private static void writeLog(Class class_, Object message) {
		if (enabled) {
			String className = class_.getName();
			String text = null;
			if (message == null) {
				text = "null";
			} else if (message instanceof String) {
				text = (String) message;
			} else if (message instanceof Document) {
				Node document = (Document) message;
				int count = document.getChildCount();
				StringBuffer buffer = new StringBuffer();
				for (int i=0; i<count; i++) {
					Object child = document.getChild(i);
					if (child instanceof Element) {
						appendElement(buffer, (Element) child, "");
					} else {
						appendLine(buffer, "", "", child.toString());
					}
				}
				text = buffer.toString();
			} else {
				text = message.toString();
			}
			System.out.println("[XG-SD], xg-sdip-application, " + className + ", " + text);
		}
	}
	
	/**
	 * Renders one element as its name, each attribute as name=value, and each text child, then
	 * renders nested elements with four more spaces of indent. For example, <a x="1">hi<b/></a> at
	 * indent "" gives the lines "TAG : a", "  ATTRIBUTE : x=1", "  TEXT : hi" and "    TAG : b".
	 */
	private static StringBuffer appendElement(StringBuffer buffer, Element element, String indent) {
		appendLine(buffer, indent, "TAG : ", element.getName());
		int attCount = element.getAttributeCount();
		for (int i=0; i < attCount; i++) {
			String attName = element.getAttributeName(i);
			String attValue = element.getAttributeValue(i);
			appendLine(buffer, indent, "  ATTRIBUTE : ", (new StringBuffer()).append(attName).append('=').append(attValue).toString());
		}
		int childCount = element.getChildCount();
		for (int i=0; i < childCount; i++) {
			if (element.isText(i)) {
				String text = element.getText(i);
				appendLine(buffer, indent, "  TEXT : ", text);
			} else {
				Object child = element.getChild(i);
				if (child instanceof Element) {
					appendElement(buffer, (Element) child, indent + "    ");
				} else {
					appendLine(buffer, indent, "", child.toString());
				}
			}
		}
		return buffer;
	}
	
	/**
	 * Text is trimmed and dropped if nothing remains, so whitespace-only text nodes between
	 * elements add no line.
	 */
	private static void appendLine(StringBuffer buffer, String indent, String label, String text) {
		String trimmed = text.trim();
		if (trimmed.length() > 0) {
			buffer.append(indent + label + trimmed);
			buffer.append('\n');
		}
	}
}
