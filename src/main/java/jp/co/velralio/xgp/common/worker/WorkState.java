package jp.co.velralio.xgp.common.worker;

import java.io.Serializable;

/**
 * ワーカー状態を表すインターフェース。
 */
public interface WorkState extends Serializable {

	/**
	 * ワーカー状態（完了、エラーなど）を取得する。<br>
	 * @return String ワーク状態
	 */
	public String getState();

	/**
	 * ワーク処理にかかった時間を取得する。<br>
	 * @return long 処理時間
	 */
	public long getProcessingTime();
}
