package jp.co.velralio.dsdk.framework.function.scan;

/**
 * The exception class of thumbnail create failed.
 *
 */
public class ThumbnailCreateException extends Exception {

  /**
   * Zero means that no reason was given. The reasons defined here are ILLEGALEXEC (1) and
   * IOEXCEPTION (2).
   */
  private int reason = 0;

  /** Fail reason of an illegal execution.   */
  public static final int ILLEGALEXEC  = 1;
  /** Fail reason of IOException.    */
  public static final int IOEXCEPTION  = 2;

  /**
   *
   * Construct a ThumbnailCreateException with the given reason.
   */
  public ThumbnailCreateException(int reason) {
    // The value is stored without any check, so codes that are not defined above are also
    // accepted.
    this.reason = reason;
  }

  /**
   * Returns occured exception's reason.
   *
   * @return reason of occured exception
   */
  public int getReason() { return reason; }

}
