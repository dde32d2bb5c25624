package jp.co.velralio.xgp.common.worker;

/**
 * Workerのプロバイダ
 */
public interface WorkerProvider {

  /**
   * Workerインスタンスを取得する。<br>
   * @return Worker
   */
  public Worker getWorkerInstance();

  /**
   * Workerインスタンスを取得する。<br>
   * @param name ワーカ名
   * @return Worker
   */
  public Worker getWorkerInstance(String name);

}
