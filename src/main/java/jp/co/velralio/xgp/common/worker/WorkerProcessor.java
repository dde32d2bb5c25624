package jp.co.velralio.xgp.common.worker;

/**
 * ワーク処理を行うプロセッサのインターフェース。<br>
 */
public interface WorkerProcessor {

  /**
   * ワーク処理を行うメソッド。<br>
   * @param ins ワークの指示 必須
   * @return WorkState ワーク状態
   * @throws WorkerException ワーク処理に失敗した場合
   */
  public WorkState execute(WorkInstruction ins) throws WorkerException;

}
