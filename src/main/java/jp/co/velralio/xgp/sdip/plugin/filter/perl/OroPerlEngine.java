package jp.co.velralio.xgp.sdip.plugin.filter.perl;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.apache.oro.text.perl.Perl5Util;

/** 正規表現エンジン Jakarta ORO に基づく Perl5処理ラッパ */
class OroPerlEngine {

	/*
	 * Jakarta ORO による Perlメソッド呼び出しのラップユーティリティ
	 */

	private static final Perl5Util engine = new Perl5Util();

	/*
	 * 以下２メソッドは単体テスト用の人工例外スローの実装
	 */

	private static int doException = 0;

	/*
	 * 人工例外発生タイミングを接点番号にセット (テスト用)
	 */
	static void setMockExceptionMode(int taiming) {
		// A value of 0 disables the artificial exception, because execute only checks points 1 and
		// 2.
		doException = taiming;
	}

	/*
	 * 人工例外発生タイミングを判定して人工例外発生させる
	 * (テスト用)
	 */
	private static void artificialException(int mode) {
		// The trigger fires once and then resets to 0, so a test sees exactly one failure per
		// setting.
		if (mode == doException) {
			doException = 0 ;
			throw new NullPointerException();
		}
	}

	/*
	 * ログ出力用のソース名
	 */
	private static final String SOURCE_NAME = "OroPerlEngine.java";



	/**
	 * プラグイン内部ユーティリティ Perl正規表現処理
	 * @param doc
	 * @param script
	 * @param metakey input key metaname
	 * @param metakey_result output key metaname
	 * @return boolean true マッチ成功/ 置換実行、false マッチング失敗
	 * @throws PluginException
	 */
	public static boolean execute(DocumentHandler doc, String script,
					String metakey, String metakey_result)
					throws PluginException{

		/*
		 * 引数のヌルチェック
		 */

		if (
				(null != doc) &&
				(null != script) &&
				(null != metakey) &&
				(null != metakey_result) &&
				true) {

			/*
			 * 入力されたScript文字列から今回利用する
			 * Perlメソッドを特定
			 */

			artificialException(1);

			// The script here is the full built command, so only its first character picks the
			// method. "tr/a/b/" maps to CONVERT through its leading 't'.
			PerlMethod method = PerlMethod.getMethod(script);
				if (null == method) {
					/* 不正コマンド/本プラグインサポート外 */
					String extra = new StringBuffer()
							.append("Unknown perl command '")
							.append(script).append("'.")
							.toString();

					throw new PluginException(
							ExceptionType.INVALID_PARAMETER,
							PerlFilter.COMPONENT_ID ,
							PerlFilter.ERR_BAD_REGEX_STRING,
		 					0,
		 					extra);
				}

			/* 特定Metadata値の現存チェック */

			String metaAsString = doc.getPropertyByString("basic", metakey);
			// A missing input metadata is reported as its own error code and is not treated as a
			// non-match, so callers can tell the two cases apart.
			if (null == metaAsString) {
				throw new PluginException(
						ExceptionType.INVALID_PARAMETER,
						PerlFilter.COMPONENT_ID ,
						PerlFilter.ERR_METADATA_NOTFOUND,
	 					0,
	 					metakey);
			    }

			/*
			 * 正規表現ライブラリからの例外を本プラグインの例外に変換
			 */
			try {

				/*
				 * 識別PerlMethod に応じて、それぞれの実処理向け
				 * プライベートメソッドへ処理分岐させる
				 */
				artificialException(2);

				// The jobId lookup sits inside the try block, so a failure here is also reported
				// as a bad command.
				String jobId = doc.getPropertyByString("basic", "jobId");
				if (PerlMethod.MATCH == method) {
					return match(script ,metaAsString ,jobId);
				}
				if (PerlMethod.REPLACE == method) {
					return replace(doc ,script ,metakey_result
							,metaAsString ,jobId);
				}
				// CONVERT shares the replace path, where a tr command is handed to translate,
				// as Perl5Util has no tr.
				if (PerlMethod.CONVERT == method) {
					return replace(doc, script, metakey_result
							, metaAsString, jobId);
				}

				/* 不正コマンド/本プラグインサポート外 */
				String extra = new StringBuffer()
						.append("Unsupported perl command '")
						.append(script)
						.append("'.")
						.toString();

				// This is reached only if a new PerlMethod constant is added without a branch
				// above.
				throw new PluginException(
						ExceptionType.INVALID_PARAMETER,
						PerlFilter.COMPONENT_ID ,
						PerlFilter.ERR_BAD_REGEX_STRING,
	 					0,
	 					extra);

			} catch (PluginException e) {
				// This rethrows the plugin's own exceptions unchanged, so the generic catch below
				// does not relabel them as bad commands.
				throw e; // 本プラグインで発行のもの、そのままthrow

			} catch (Exception e) {
				/* 不正コマンド */
				String extra = new StringBuffer()
						.append("Bad perl command '")
						.append(script).append("'.")
	 					.toString();

				// Any library exception, such as a malformed pattern, ends up as
				// ERR_BAD_REGEX_STRING with the script attached for diagnosis.
				throw new PluginException(
	 					ExceptionType.INVALID_PARAMETER,
	 					PerlFilter.COMPONENT_ID,
	 					PerlFilter.ERR_BAD_REGEX_STRING,
	 					0,
	 					extra);
			}
		} else {
			/* ヌル引数 */
			throw new PluginException(
					ExceptionType.INVALID_PARAMETER,
					PerlFilter.COMPONENT_ID,
					PerlFilter.ERR_UNKNOWN,
 					0,
 					"Invalid null parameter.");
		}
	}


	/**
	 * マッチ処理実装。 入力Perlコマンドに対し、
	 * Jakarta ORO 呼び出しを実施。
	 * @param command 実行コマンド（Perlコマンド文字列）
	 * @param metaAsString 実行対象Metadata値（マッチング対象文字列）
	 * @param jobId SystemLog 記録用
	 * @return boolean true マッチ、false 非マッチ
	 */
	private static boolean match(
			String command,
			String metaAsString,
			String jobId) {

		// metaAsString is already null-checked by execute, so this guard never triggers from that
		// caller.
		boolean result = false;

		if (null == metaAsString) {

			/* 対象値が無い場合は非マッチ */

			result = false;

		} else {

			result = engine.match(command, metaAsString);

			// A non-match logs both the match failure and the skip, and returns false. The caller
			// turns false into instruction 2.
			if (false == result) {

				/* Log出力: 非マッチ */

				SystemLog.writeInfo(
						jobId,
						PerlFilter.COMPONENT_ID,
						OroPerlEngine.SOURCE_NAME,
						"match()",
						PerlFilter.ERR_MATCH_FAIL,
						"");

				/* Log出力：以降の処理をスキップ */

				SystemLog.writeInfo(
						jobId,
						PerlFilter.COMPONENT_ID,
						OroPerlEngine.SOURCE_NAME,
						"match()",
						PerlFilter.ERR_SKIP_FLOW,
						"");

			}
		}

		return result;
	}

	/**
	 * 置換処理実装。 入力Perlコマンドに対し、
	 * Jakarta ORO 呼び出し（tr コマンドは translate）を実施。
	 * @param command 実行コマンド（Perlコマンド文字列）
	 * @param metaKey 置換後 Metadata名（設定対象Metadata属性名）
	 * @param metaAsString 実行対象Metadata値（マッチング対象文字列）
	 * @param jobId SystemLog 記録用
	 * @return boolean 常に true
	 */

	private static boolean replace(
			DocumentHandler doc,
			String command,
			String metaKey,
			String metaAsString,
			String jobId) {

		String result = null;

		// execute has already rejected a null value, so this path only matters for other callers.
		if (null == metaAsString) {

			/* 対象値が無い場合は何もしない */

			return true;

		}

		// The substitute (or tr) result is compared with the input to detect whether anything
		// changed. A substitution that gives back identical text therefore counts as a non-match.
		result = PerlMethod.CONVERT == PerlMethod.getMethod(command)
				? translate(command, metaAsString)
				: engine.substitute(command, metaAsString);

		/*
		 * 置換前文字列と等値チェック、変化無ければLogに記録しスキップ。
		 */


		if (metaAsString.equals(result)) {

			/* Log出力: 非マッチ */

			SystemLog.writeInfo(
					jobId,
					PerlFilter.COMPONENT_ID,
					OroPerlEngine.SOURCE_NAME,
					"replace()",
					PerlFilter.ERR_MATCH_FAIL,
					"");

			/* Log出力：以降の処理をスキップ */

			SystemLog.writeInfo(
					jobId,
					PerlFilter.COMPONENT_ID,
					OroPerlEngine.SOURCE_NAME,
					"replace()",
					PerlFilter.ERR_SKIP_FLOW,
					"");

		} else {

			/*
			 * Documentにmetadata新規設定
			 */
			doc.deleteProperty("basic", metaKey);
			// The old value is deleted before the add, so the key ends up holding only the new
			// value rather than gaining a second one.
			doc.addProperty("basic", metaKey, result);
		}

		// This returns true even when nothing was replaced, so a replace never yields instruction
		// 2.
		return true;

	}

	/**
	 * 文字変換処理実装。 tr/<search list>/<replacement list>/ の通りに各文字を置き換える。
	 * In the lists a backslash takes the next character as it is, and x-y stands for the range.
	 * A replacement list shorter than the search list repeats its last character; an empty one
	 * leaves the text as it is.
	 * @param command 実行コマンド（tr コマンド文字列）
	 * @param metaAsString 実行対象Metadata値
	 * @return String 変換後の文字列
	 */
	private static String translate(String command, String metaAsString) {
		StringBuffer[] lists = { new StringBuffer(), new StringBuffer() };
		int pos = command.indexOf('/') + 1;
		for (int n = 0; n < 2; n++, pos++) {
			for (; pos < command.length() && '/' != command.charAt(pos); pos++) {
				char c = command.charAt(pos);
				if ('\\' == c && pos + 1 < command.length()) {
					lists[n].append(command.charAt(++pos));
				} else if ('-' == c && 0 < lists[n].length() && pos + 1 < command.length()
						&& '/' != command.charAt(pos + 1)) {
					if ('\\' == command.charAt(++pos) && pos + 1 < command.length()) {
						pos++;
					}
					for (int r = lists[n].charAt(lists[n].length() - 1) + 1;
							r <= command.charAt(pos); r++) {
						lists[n].append((char) r);
					}
				} else {
					lists[n].append(c);
				}
			}
		}
		String from = lists[0].toString();
		String to = (0 == lists[1].length()) ? from : lists[1].toString();
		StringBuffer result = new StringBuffer(metaAsString.length());
		for (int i = 0; i < metaAsString.length(); i++) {
			int index = from.indexOf(metaAsString.charAt(i));
			result.append((0 > index) ? metaAsString.charAt(i)
					: to.charAt(Math.min(index, to.length() - 1)));
		}
		return result.toString();
	}

}
