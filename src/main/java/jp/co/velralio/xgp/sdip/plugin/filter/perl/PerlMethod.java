/*
 * Three singleton instances stand for match, substitute and translate, and callers compare them by
 * reference. getMethod maps a first character to an instance. getMethodString maps an instance
 * back to a command prefix. PerlFilter uses both to build a command, and OroPerlEngine reads the
 * prefix back to dispatch it.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.perl;

/**
 * Perlメソッド識別用クラス
 */
final class PerlMethod
{
	/*
	 *  Perlメソッド
	 */

	public static final PerlMethod MATCH = new PerlMethod("Match");
	public static final PerlMethod REPLACE = new PerlMethod("Replace");
	public static final PerlMethod CONVERT = new PerlMethod("Convert");

	private final String method;

	/*
	 * 初期化
	 */
	private PerlMethod(final String name) {
		method = name;
	}

	/**
	 *
	 * Getメソッド定義 method
	 */
	public String getMethod()
	{
		return method;
	}

	/*
	 * 識別値(mode)の先頭文字からPerlMethodを取得。
	 * 該当なし・ヌル・空文字列の場合は null
	 */
	public static PerlMethod getMethod(final String word)
	{
		/*
		 * ヌル, 空文字列チェック
		 */
		if ((null != word) && (word.length() != 0)) {

			 // Only the first character counts, so "tr/a/b/" and "t" both give CONVERT, while an
			 // uppercase "M" gives null.
			 char key = word.charAt(0);
			 if ('m' == key) {
			     return MATCH;
			 } else if ('s' == key) {
				 return REPLACE;
			 } else if ('t' == key) {
				 return CONVERT;
			 }
		}

		return null;
	}

	/**
	 * perl命令のメソッド部を取得
	 * @param method PerlMethodオブジェクト
	 * @return String Perl 正規表現コマンド・メソッド部文字列
	 */
	public static String getMethodString(final PerlMethod method)
	{
		if (PerlMethod.MATCH == method) {
		    return "m";
		} else if (PerlMethod.REPLACE == method) {
		   return "s";
		} else if (PerlMethod.CONVERT == method) {
		   // The two-letter prefix still starts with 't', so getMethod maps a built tr command
		   // back to CONVERT.
		   return "tr";
		}

		/*
		 * 上記以外は空文字列
		 */
		return "";
	}
}
