/*
 * Checks strings against one Perl5 regular expression using Apache ORO, recompiling the expression
 * on every call; a malformed expression makes both checks return false instead of throwing.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * ParameterCheckExecutorの正規表現チェック機能を分離する
 *
 */
public class ParameterValidator {

    /** 正規表現 */
    private String expression;

    /** 正規表現コンパイラ */
    private PatternCompiler compiler = new Perl5Compiler();

    /** 正規表現マッチング */
    private PatternMatcher matcher;

	/**
	 * コンストラクタ
	 *
	 * @param expression
	 *            正規表現
	 */
    public ParameterValidator(String expression) {
        // One matcher instance is shared by both methods and by all calls on this object.
        this.matcher = new Perl5Matcher();
        this.expression = expression;
    }

	/**
	 * パラメタのバリデーションを行い バリデーション結果を返す。<br>
	 *
	 * @param parameter
	 *            パラメタ
	 * @return true
	 *            バリデーションがOKの場合 false バリデーションがNGの場合
	 */
    public boolean isValid(String parameter) {
        Pattern pattern = null;

        try {
            // 正規表現オブジェクトの作成。
            pattern = compiler.compile(expression);
        } catch (MalformedPatternException ex) {
            // A pattern that does not compile counts as invalid input.
            return false;
        }

        // 検査対象文字列
        PatternMatcherInput inputStream = new PatternMatcherInput(parameter);

        // contains succeeds when the pattern matches anywhere in the input: with [0-9]+, the input
        // ab12 is valid.
        return matcher.contains(inputStream, pattern);
    }

	/**
	 * パラメタが正規表現に完全一致するかどうかをチェックする。<br>
	 *
	 * @param parameter
	 *            パラメタ
	 * @return true
	 *            バリデーションがOKの場合 false バリデーションがNGの場合
	 */
    public boolean isMatch(String parameter) {
        Pattern pattern = null;

        try {
            // 正規表現オブジェクトの作成。
            pattern = compiler.compile(expression);
        } catch (MalformedPatternException ex) {
            return false;
        }

        // 検査対象文字列
        PatternMatcherInput inputStream = new PatternMatcherInput(parameter);

        // matches requires the whole input to match: with [0-9]+, the input ab12 fails while 12
        // passes.
        return matcher.matches(inputStream, pattern);
    }
}
