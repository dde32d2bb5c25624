package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>テキスト情報ごとのレンダリングに関る属性をもつクラスです</p>
 * <p>レンダリングで設定する属性は
 * <dl>
 * <dt>書き込みに関する色情報</dt>
 * <dd>ドキュメント中に色付きでテキストを描画するための色情報を持ちます。<br>
 * カラー属性の「塗り」色と「輪郭」色を指定できます。</dd>
 * <dt>ライン幅</dt>
 * <dd>書き込みのレンダリングモードが輪郭のときに、輪郭を描画するときのライン幅を持ちます</dd>
 * <dt>レンダリングモード</dt>
 * <dd>テキストの描画における制御が可能です</dd>
 * </dl>
 * <p>デフォルトでは、テキストの文字を内部の塗りつぶしで描画するための属性として作成します</p>
 * @see PdTextRenderingInfo
 */

public class PdTextRenderingInfo{

		/* デフォルトライン幅 */
		private static final float DEF = (float)1.0;
	
		/** デフォルト　レンダリングモード */
		private static final PdRenderingMode DEFAULT_RENDERINGMODE = PdRenderingMode.FILL;
		/** デフォルト線幅 */
		private static final PdStroke DEFAULT_STROKE = new PdStroke(DEF);
	
	
		/**
		 * All three fields are set once in the last constructor and are never null afterwards.
		 */
		private PdColorInfo colorInfo = null;
		private PdRenderingMode renderingMode = null;
		private PdStroke stroke = null;

		/**
		 * コンストラクタ
		 * <p>ライン幅を１ポイント、テキストのレンダリングモードを文字の内部の塗りつぶしで（PdRenderingMode.FILL）作成する</p>
		 * @param colorInfo　カラー属性
		 */
		public PdTextRenderingInfo(PdColorInfo colorInfo){
			// Default mode is FILL, where the stroke width is not used in drawing.
			this(colorInfo, DEFAULT_RENDERINGMODE);
		}

		/**
		 * コンストラクタ
		 * <p>ライン幅を１ポイントで作成します</p>
		 * @param colorInfo　カラー属性
		 * @param renderingMode　レンダリングモード
		 */
		public PdTextRenderingInfo(PdColorInfo colorInfo, PdRenderingMode renderingMode){
			// DEFAULT_STROKE is one shared 1.0-point instance across every object built without an
			// explicit stroke.
			this(colorInfo, renderingMode, DEFAULT_STROKE);
		}
		
		/**
		 * コンストラクタ
		 * @param colorInfo　カラー属性
		 * @param renderingMode　レンダリングモード
		 * @param stroke　ライン幅
		 */
		public PdTextRenderingInfo(PdColorInfo colorInfo,PdRenderingMode renderingMode, PdStroke stroke){
			// Null arguments are rejected here, so the getters never return null.
			if(colorInfo == null)
				throw new NullPointerException("colorInfo can't be null");
			if(renderingMode == null)
				throw new NullPointerException("renderingMode can't be null");
			if(stroke == null)
				throw new NullPointerException("stroke can't be null");
		
			this.colorInfo = colorInfo;
			this.renderingMode = renderingMode;
			this.stroke = stroke;
		}

		/**
		 * 色情報を取得します。
		 * @return　色情報
		 */
		public PdColorInfo getColorInfo(){
			return colorInfo;
		}
		
		/**
		 * レンダリングモードを取得します。
		 * @return　レンダリングモード
		 */
		public PdRenderingMode getRenderingMode(){
			return renderingMode;
		}

		/**
		 * ライン幅を取得します。
		 * @return　ライン幅
		 */
		public PdStroke getStroke(){
			return stroke;
		}
}
