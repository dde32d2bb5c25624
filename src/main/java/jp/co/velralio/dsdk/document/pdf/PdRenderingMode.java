/*
 * Type-safe set of text rendering modes: the private constructor leaves FILL, STROKE, FILL_STROKE
 * and INVISIBLE as the only instances, each wrapping one int code from 0 to 3, so callers can
 * compare modes by reference.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>テキストを描画するためのレンダリングモードです。</p>
 */

public class PdRenderingMode{

		private int type;
		/** テキストの文字を内部を塗りつぶしで描画します。テキストを描画するデフォルトのモードです。*/
		private static final int RENDERING_FILL = 0;
		/** テキストの文字を輪郭線のみで描画します。*/
		private static final int RENDERING_STROKE = 1;
		/** テキストの文字を内部の塗りつぶしと輪郭線で描画します。*/
		private static final int RENDERING_FILL_STROKE = 2;
		/** テキストを描画しません。*/
		private static final int RENDERING_INVISIBLE = 3;

		/**
		 * Private, so callers can only use the four shared constants and never build another mode.
		 */
		private PdRenderingMode(int type){
			this.type = type;
		}

		public static final PdRenderingMode FILL = new PdRenderingMode(RENDERING_FILL);
		public static final PdRenderingMode STROKE = new PdRenderingMode(RENDERING_STROKE);
		public static final PdRenderingMode FILL_STROKE = new PdRenderingMode(RENDERING_FILL_STROKE);
		public static final PdRenderingMode INVISIBLE = new PdRenderingMode(RENDERING_INVISIBLE);
}
