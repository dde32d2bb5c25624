package jp.co.velralio.xgp.common.worker;

/**
 * ワーク処理を提供するサービスが満たすべきインターフェース
 */
public interface Worker {

	/**
	 * ワーク処理を行うメソッド。<br>
	 * @param ins ワークの指示 必須
	 * @return WorkState ワーク状態
	 * @throws WorkerException 処理が失敗した場合
	 */
	public WorkState execute(WorkInstruction ins) throws WorkerException;
}
