/*
 * Shared integer codes for scanner state, scan event, scan reason and job event; ScannerCondition
 * implements this interface and stores these codes in its fields and in the Result objects it
 * builds. Interface fields are implicitly public static final, so these are constants without the
 * keyword. State, event and reason codes sit in separate ranges (0–2, 10–15, 100s and 200s), but
 * job event codes reuse 0–16, so a job code cannot be told from a state or event code by value
 * alone.
 */
package jp.co.velralio.dsdk.framework.function.scan;

public interface ScannerStateInfo {

  // scanner state
  public static int SCAN_STATE_IDLE 		   =  0;
  public static int SCAN_STATE_PROCESSING      =  1;
  public static int SCAN_STATE_STOPPED 	       =  2;
  // scanner event
  public static int SCAN_EVENT_IDLE 		   = 10;
  public static int SCAN_EVENT_START 		   = 11;
  public static int SCAN_EVENT_CONTINUE_START  = 12;
  public static int SCAN_EVENT_PAUSED	       = 13;
  public static int SCAN_EVENT_COMPLETED	   = 14;
  public static int SCAN_EVENT_FAILED	       = 15;
  // scanner reason(info)
  public static int SCAN_REASON_NONE		   =100;
  public static int SCAN_REASON_MANUAL		   =101;
  /**
   * ScannerCondition.isOriginalSet counts a PAUSED event with this reason as an original already
   * set.
   */
  public static int SCAN_REASON_SADF		   =102;
  public static int SCAN_REASON_JAM		       =103;
  public static int SCAN_REASON_COVER_OPEN     =104;
  public static int SCAN_REASON_LIFT_UP        =105;
  public static int SCAN_REASON_OTHER_ERROR    =106;
  public static int SCAN_REASON_BUSY           =107;
  public static int SCAN_REASON_SIZE_UNKNOWN   =108;
  public static int SCAN_REASON_ORIGINAL_LEFT  =109;
  public static int SCAN_REASON_ORIGINAL_SET   =110;
  public static int SCAN_REASON_DOWN           =111;
  public static int SCAN_REASON_CONNECTING_TO_DEVICE=112;
  public static int SCAN_REASON_CLEAR_STOP     =113;
  /**
   * This code and FRAME_SIZE_OVER are reached from job-event reason bytes 7 and 21 through
   * ScannerCondition's lookup table.
   */
  public static int SCAN_REASON_MEM_FULL	   =114;
  public static int SCAN_REASON_FRAME_SIZE_OVER=115;

  public static int SCAN_REASON_ILLEGAL_PARAMETER           =201;
  public static int SCAN_REASON_ILLEGAL_SCAN_PARAMETER      =202;
  public static int SCAN_REASON_REQCONFIRM                  =203;
  // scanner job event
  public static int SCAN_JOB_START             = 0;
  public static int SCAN_JOB_RESTART           = 1;
  public static int SCAN_JOB_REQUIRES_ATTENTION= 10;
  public static int SCAN_JOB_CANCELED          = 11;
  public static int SCAN_JOB_NO_MORE_EVENTS    = 12;
  public static int SCAN_JOB_COMPLETED         = 13;
  public static int SCAN_JOB_FAILED            = 14;
  public static int SCAN_JOB_SCAN_END          = 15;
  public static int SCAN_JOB_REQCONFIRMPAUSED  = 16;

};
