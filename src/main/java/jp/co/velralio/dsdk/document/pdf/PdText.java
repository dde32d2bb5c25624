package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * <p>テキスト情報を保持するテキスト構成要素クラスです。</p>
 * <p>回転属性と繰り返し属性は指定することができます。</p>
 * <dl>
 *  <dt>回転指示</dt>
 *  <dd>テキストのレンダリングのときに時計回りに回転します。<br>回転指示は角度で表します。</dd>
 *  <dt>繰り返し指示</dt>
 *  <dd>テキストを等しい間隔で繰り返してレンダリングします。<br>縦方向の繰り返しと横方向の繰り返しを同時に指定することも可能です。</dd>
 * </dl>
 *
 * @see PdFont
 * @see PdItemRotation
 * @see PdLineInterval
 */

public class PdText{

		/* デフォルトの回転角度 */
		private static final int DEF_ROTATE = 0;

		private String text = null;
		private PdFont font = null;
		private PdItemRotation rotation = null;
		private PdLineInterval interval = null;

		/**
		 * コンストラクタ
		 * <p>回転角度：0度、繰り返し属性無しで作成</p>
		 * @param sentence テキスト
		 * @param font フォント属性
		 */
		public PdText(String sentence, PdFont font){
			// Delegates with rotation 0, leaving interval null, which is how getLineInterval
			// reports no repetition.
			this(sentence, font, new PdItemRotation(DEF_ROTATE));
		}

		/**
		 * コンストラクタ
		 * <p>繰り返し属性無しで作成</p>
		 * @param sentence テキスト
		 * @param font フォント属性
		 * @param itemRotation 回転属性
		 */
		public PdText(String sentence, PdFont font, PdItemRotation itemRotation){
			// Each null check runs before escaping, so a bad argument fails fast and never reaches
			// the log.
			if(sentence == null)
				throw new NullPointerException("sentence can't be null.");
			if(font == null)
				throw new NullPointerException("font can't be null.");
			if(itemRotation == null)
				throw new NullPointerException("rotation can't be null.");
			// The stored text is already escaped for a PDF literal string, so callers must not
			// escape it again.
			this.text = insertEscapeSequence(sentence);
			this.font = font;
			this.rotation = itemRotation;

			// 入力文字列
			RPDF_LOG.println("PdText 入力文字列： " + sentence );
			// 入力文字列エスケープシーケンス対応後
			RPDF_LOG.println("PdText エスケープシーケンス対応文字列： " + this.text); 
		}

		/**
		 * コンストラクタ
		 * <p>回転角度：0度で作成</p>
		 * @param sentence テキスト
		 * @param font フォント属性
		 * @param interval 繰り返し属性
		 */
		public PdText(String sentence, PdFont font, PdLineInterval interval){
			// Delegates to the four-argument form, so interval must be non-null here, unlike the
			// forms without it.
			this(sentence, font, new PdItemRotation(DEF_ROTATE), interval);
		}

		/**
		 * コンストラクタ
		 * @param sentence テキスト
		 * @param font フォント属性
		 * @param itemRotation 回転属性
		 * @param interval 繰り返し属性
		 */
		public PdText(String sentence, PdFont font, PdItemRotation itemRotation, PdLineInterval interval){
			if(sentence == null)
				throw new NullPointerException("sentence can't be null.");
			if(font == null)
				throw new NullPointerException("font can't be null.");
			if(itemRotation == null)
				throw new NullPointerException("rotation can't be null.");
			if(interval == null)
				throw new NullPointerException("repetition line interval can't be null.");
			// Escaped once at construction; getText returns this escaped form, not the original
			// sentence.
			this.text = insertEscapeSequence(sentence);
			this.font = font;
			this.rotation = itemRotation;
			this.interval = interval;

			// 入力文字列
			RPDF_LOG.println("PdText 入力文字列： " + sentence );
			// 入力文字列エスケープシーケンス対応後
			RPDF_LOG.println("PdText エスケープシーケンス対応文字列： " + this.text); 
		}

		/**
		 * テキストを取得します。
		 * @return　テキスト
		 */
		public String getText(){
			return text;
		}

		/**
		 * フォント属性を取得します。
		 * @return　フォント属性
		 */
		public PdFont getFont(){
			return font;
		}

		/**
		 * 回転属性を取得します。
		 * @return　回転属性
		 */
		public PdItemRotation getItemRotation(){
			return rotation;
		}

		/**
		 * 繰り返し属性を取得します。
		 * 繰り返し属性が指定されていないときは"null"を返します。
		 * @return　繰り返し属性　(指定無しのときは"null")
		 */
		public PdLineInterval getLineInterval(){
			// Null only when built by a constructor without an interval argument.
			return interval;
		}

		/**
		 * 文字列 sentence　へPDFで定義されたエスケープシーケンスを挿入します。
		 * 
		 */
		private String insertEscapeSequence(String sentence){

			StringBuffer sBuf = new StringBuffer();

			// Works per UTF-16 char, so surrogate pairs pass through unchanged through the default
			// branch.
			char[]c_sentence= sentence.toCharArray();
			for(int i=0; i < c_sentence.length; i++){
				switch(c_sentence[i]){
					// Control characters become two-character PDF escapes, so "a\nb" is stored as
					// a, backslash, n, b.
					case '\b':
					{
						sBuf.append("\\b");
						break;
					}
					case '\t':
					{
						sBuf.append("\\t");
						break;
					}
					case '\n':
					{
						sBuf.append("\\n");
						break;
					}
					case '\f':
					{
						sBuf.append("\\f");
						break;
					}
					case '\r':
					{
						sBuf.append("\\r");
						break;
					}
					// Parentheses delimit PDF literal strings and backslash starts an escape, so
					// all three get a leading backslash. For example "(x)" becomes "\(x\)".
					case '(':
					case ')':
					case '\\':
					{
						sBuf.append('\\');
						sBuf.append(c_sentence[i]);
						break;
					}
					default:
					{
						sBuf.append(c_sentence[i]);
						break;
					}
				}
			}
			return sBuf.toString();
		}
}
