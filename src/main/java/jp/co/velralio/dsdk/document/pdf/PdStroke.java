package jp.co.velralio.dsdk.document.pdf;

/**
 * <p>テキストの文字内部の輪郭線をレンダリングするときのライン幅情報を持つクラスです。</p>
 * <p>ライン幅はポイントで表現します。</p>
 */

public class PdStroke{

		/* ライン幅の最大値 */
		private static final float MAX = 10;
		/* ライン幅の最小値 */
		private static final float MIN = (float)0.5;

		/* ライン幅 */
		private float value = 0;


		/**
		 * コンストラクタ　
		 * @param lineWidth 0.5 ～ 10.0ポイントの範囲のライン幅
		 */
		public PdStroke(float lineWidth){
			// Checked before assignment, so an instance never holds a width outside 0.5 to 10.0
			// points.
			rengeCheck(lineWidth);
			this.value = lineWidth;
		}

		/**
		 * ライン幅を取得します。
		 * @return　ライン幅
		 */
		public float getStroke(){
			return value;
		}

		/**
		 * 値チェック
		 * @param lineWidth ライン幅
		 * @throws IllegalArgumentException 値が上限値または下限値を超えているとき
		 */
		private void rengeCheck(float lineWidth){
			// Both bounds are inclusive: 0.5 and 10.0 pass, 10.01 fails. NaN passes, since every
			// comparison with NaN is false.
			if(lineWidth < MIN || lineWidth > MAX)
				throw new IllegalArgumentException("Stroke size out of renge : " + lineWidth);
		}

}
