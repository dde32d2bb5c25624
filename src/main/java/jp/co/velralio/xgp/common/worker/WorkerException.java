/*
 * Checked exception that carries a WorkerExceptionType, so callers can branch on the failure kind;
 * the one-argument constructor uses that type's name as the message.
 */
package jp.co.velralio.xgp.common.worker;

/**
 * Workerが送信する例外クラス
 */
public class WorkerException extends Exception {

  private final WorkerExceptionType _type;

  public WorkerException(WorkerExceptionType exType) {
    super(exType.getName());
    _type = exType;
  }

  public WorkerException(WorkerExceptionType exType, String message) {
    super(message);
    _type = exType;
  }

  public WorkerExceptionType getType() {
    return _type;
  }

  /**
   * Returns the type's name, not the message, so it stays fixed even when a custom message was
   * given.
   */
  public String getName() {
    return _type.getName();
  }
}
