/*
 * Evaluates a small condition language that decides whether an action's events may run. A
 * condition is either one comparison, or several joined all by "^" (all must hold) or all by "||"
 * (any may hold); mixing the two is rejected as false. Each comparison is left==right or
 * left!=right. Each side is a quoted literal, a {partId.attr} reference resolved through the
 * ActionEventHandler given to the constructor, or a bare string taken as is.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.StringTokenizer;

/**
 * アクション実行条件式の解析を行う
 */
public class ActionCondition {

	// 値の参照先ハンドラ
	private ActionEventHandler handler;

	/**
	 * コンストラクタ
	 * @param handler アクションイベントハンドラー
	 */
	public ActionCondition(ActionEventHandler handler) {
		// The handler may be null; then every {...} reference resolves to null.
		this.handler = handler;
	}

	/**
	 * イベント実行可否判定処理
	 * @param condition イベント実行条件式
	 * @return 成立有無 条件成立ならtrue
	 */
	public boolean checkPermission(String condition) {
		boolean result = true;
		int andPos;
		int orPos;
		// An absent or empty condition always permits.
		if ((condition == null) || condition.equals("")) {
			result = true;
		}
		else {
			condition.trim();

			// Example: "{a}=='x'^{b}!='y'" has andPos 8 and orPos -1, so it takes the AND branch.
			andPos = condition.indexOf("^");
			orPos = condition.indexOf("||");

			/*
			 * '^'と'||'が混在しているときは文法エラーとしてfalseを返す
			 */

			if ((andPos > -1) && (orPos > -1)) {
				result = false;
			}
			else if (andPos > -1) {
				/*
				 * 条件式が'^'のみの場合、'^'で文字列を分割し、すべて成立すればtrue
				 */
				String[] cas = tokenize(condition, "^");
				// Stops at the first false part. If splitting yields no tokens, as with a bare
				// "^", the loop never runs and the result stays true.
				for (int i = 0; i < cas.length; i++) {
					result = true;
					cas[i] = cas[i].trim();
					boolean ifStatementResult = evaluateComparison(cas[i]);
					if (!ifStatementResult) {
						result = false;
						break;
					}
				}
			}
			else if (orPos > -1) {
				/*
				 * 条件式が'||'のみの場合、'||'で文字列を分割し、いずれかが成立すればtrue
				 */
				String[] cas = tokenize(condition, "||");
				// Stops at the first true part; with no tokens, as with a bare "||", the loop
				// never runs and the initial true is returned.
				for (int i = 0; i < cas.length; i++) {
					result = false;
					cas[i] = cas[i].trim();
					boolean ifStatementResult = evaluateComparison(cas[i]);
					if (ifStatementResult) {
						result = true;
						break;
					}
				}
			}
			else {
				/*
				 * 単一の比較式の場合、そのまま解析する
				 */
				result = evaluateComparison(condition);
			}
		}

		return result;
	}

	/**
	 * 文字列分解処理
	 * @param string 文字列
	 * @param separator 区切り文字
	 * @return 分割された要素の配列
	 */
	private static String[] tokenize(String string, String separator) {
		// StringTokenizer treats the separator as a set of characters and drops empty tokens, so
		// "||" splits on each '|' and "a||b" yields a and b.
		StringTokenizer stringsTokenizer = new StringTokenizer(string, separator);
		String[] array = new String[stringsTokenizer.countTokens()];
		for (int i = 0; i < array.length; i++) {
			array[i] = stringsTokenizer.nextToken();
		}
		return array;
	}

	/**
	 * 条件文法解析
	 * @param conditionExpression 条件式
	 * @return 文法解析結果
	 */
	private boolean evaluateComparison(String conditionExpression) {
		boolean result = false;

		if (conditionExpression == null || conditionExpression.equals("")) {
		// 条件式が空の場合
			result=true;
		}
		else {
		// 条件式が単体指定の場合
			int equalsPos = -1;
			int notEqualPos = -1;

			// Example: "x!==y" contains both operators and fails; "x=y" contains neither and fails
			// too.
			equalsPos = conditionExpression.indexOf("==");
			notEqualPos = conditionExpression.indexOf("!=");

			/*
			 * '=='と'!='が両方含まれる場合は文法エラーとしてfalseを返す
			 */
			if (equalsPos > -1 && notEqualPos > -1) {
				result = false;
			}
			// '=='も'!='も含まれない場合は文法エラーとしてfalseを返す
			else if (equalsPos == -1 && notEqualPos == -1) {
				result = false;
			}
			else {
				String terms1 = null;
				String terms2 = null;
				// Operands are not trimmed: in "{a} == 'x'" the right side is " 'x'", which does
				// not start with a quote and is compared as that raw string.
				if (equalsPos > -1) {
					// 条件式が'==' の場合
					// terms1 = 文頭から演算子の直前まで
					terms1 = conditionExpression.substring(0,equalsPos);
					// terms2 = 演算子以降から文尾まで
					terms2 = conditionExpression.substring(equalsPos+"==".length());
				}
				else if (notEqualPos > -1) {
					// 条件式が'!=' の場合
					terms1 = conditionExpression.substring(0,notEqualPos);
					// terms2 = 演算子以降から文尾まで
					terms2 = conditionExpression.substring(notEqualPos+"!=".length());
				}
				
				// terms1 or terms2 がnullならfalse
				if (null != terms1 && null != terms2) {
					try {
						// Both sides are resolved before comparing; any exception from resolution
						// or from the handler yields false.
						String value1 = resolveValue(terms1);
						String value2 = resolveValue(terms2);
						
						if (value1 != null) {
							if (value1.equals(value2)) {
								result = true;
							}
							else {
								result = false;
							}
						}
						else {
							// A null left side matches only a null right side, so two unresolved
							// references compare equal.
							if (value1 == value2) {
								result = true;
							}
							else {
								result = false;
							}
						}
						// '!='の場合は比較結果を反転する
						if (notEqualPos > -1) {
							// Inversion is applied after the null handling, so null != null is
							// false.
							result = !result;
						}
					} catch (Exception e) {
						// 解析中の例外は条件不成立として扱う
						result = false;
					}
				}
				else {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * 文字列の値解釈
	 * @param input 入力文字列（'値'や{id.value}など）
	 * @return 解釈結果文字列
	 */
	private String resolveValue(String input) {
		String item = null;
		// The length check keeps a lone "'" from counting as quoted; it falls through and is
		// returned as the raw string "'".
		if (input.startsWith("'") && input.endsWith("'") && input.length() >= 2) {
			// 入力値がシングルクォートで囲まれている場合、それを除外する
			item = input.substring(1, input.length() - 1);
		}
		// 条件内に{....}がある場合
		else if (input.startsWith("{") && input.endsWith("}")) {
			/*
			 * {パーツID.属性}をパーツIDと属性に分け、ハンドラ経由で属性値を取得する
			 * 属性が省略されている場合はvalueを対象とする
			 */
			String tag = input.substring(1, input.length() - 1);
			final String key = ".";
			String partId, attr;
			int separatorPos;
			// Splits at the last dot: "{form.name.label}" gives partId form.name and attr label,
			// and "{name}" gives attr value.
			if ((separatorPos = tag.lastIndexOf(key)) > -1) {
				// 最後の"."より前
				partId = tag.substring(0, separatorPos);
				// 最後の"."より後
				attr = tag.substring(separatorPos + key.length());
			}
			else {
				partId = tag;
				attr = "value";
			}
			// Handlerが存在する場合
			item = null;
			if (null != this.handler) {
				item = this.handler.findPartAttr(partId, attr);
			}
		} else {
		// それ以外はそのままの文字列
			item = input;
		}
		return item;
	}
}
