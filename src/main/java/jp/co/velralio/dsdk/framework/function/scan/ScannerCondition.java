package jp.co.velralio.dsdk.framework.function.scan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.velralio.dsdk.framework.util.common.ApLogStream;
import jp.co.velralio.dsdk.framework.util.common.IntPair;
import jp.co.velralio.dsdk.framework.util.common.Pair;
import jp.co.velralio.dsdk.function.AttributeSet;
import jp.co.velralio.dsdk.function.Severity;
import jp.co.velralio.dsdk.function.scan.DocScanJob;
import jp.co.velralio.dsdk.function.scan.ScanService;
import jp.co.velralio.dsdk.function.scan.ScanServiceLookup;
import jp.co.velralio.dsdk.function.scan.attribute.ScanServiceAttributeSet;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerState;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerStateReason;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ScannerStateReasons;
import jp.co.velralio.dsdk.function.scan.event.ScanJobEvent;
import jp.co.velralio.dsdk.function.scan.event.ScanServiceAttributeEvent;

/**
 * Tracks the scanner condition for one job, service or scan data and turns the scanner state
 * reasons into a Result. The is* queries also write scanReason and scanEvent as a side effect, so
 * the order they are called in decides which reason is kept.
 */
public class ScannerCondition implements ScannerStateInfo {

  /**
   * Reason code looked for in the byte array of a ScanJobEvent. It is matched through ReasonInfo
   * in getResult(ScanJobEvent).
   */
  private static int SDK_EJOB_SR_MEM_FULL = 7;

  private static int SDK_EJOB_SR_FRAME_SIZE_OVER = 21;

  private DocScanJob scanJob = null;
  private ScanData scanData = null;
  private ScanService scanService = null;
  private ScanServiceAttributeSet scanAttrSet = null;
  private Result result = null;

  /**
   * Maps each ScannerStateReason to a fixed Result. findStateInfo returns these shared instances
   * themselves, so changing one would change it for every ScannerCondition.
   */
  private static Pair[] StateInfo = {
    new Pair(ScannerStateReason.MEDIA_JAM, 		new Result(SCAN_EVENT_PAUSED,SCAN_REASON_JAM,true) 				),
    new Pair(ScannerStateReason.COVER_OPEN, 		new Result(SCAN_EVENT_PAUSED,SCAN_REASON_COVER_OPEN,true) 		),
    new Pair(ScannerStateReason.LIFT_UP, 			new Result(SCAN_EVENT_PAUSED,SCAN_REASON_LIFT_UP,true)			),
    new Pair(ScannerStateReason.ORIGINAL_SET, 	new Result(SCAN_EVENT_PAUSED,SCAN_REASON_ORIGINAL_SET,true)		),
    new Pair(ScannerStateReason.DOWN, 			new Result(SCAN_EVENT_FAILED,SCAN_REASON_DOWN,false)			),
    new Pair(ScannerStateReason.OTHER, 			new Result(SCAN_EVENT_FAILED,SCAN_REASON_OTHER_ERROR,false)	),
    new Pair(ScannerStateReason.ORG_SIZE_UNKNOWN, new Result(SCAN_EVENT_FAILED,SCAN_REASON_SIZE_UNKNOWN,false)),
    new Pair(ScannerStateReason.CONNECTING_TO_DEVICE, new Result(SCAN_EVENT_FAILED,SCAN_REASON_CONNECTING_TO_DEVICE,false)),
  };

  /**
   * Maps a job reason code to a Result. Only the first code in the event that matches is used.
   */
  private static IntPair[] ReasonInfo = {
		    new IntPair(SDK_EJOB_SR_MEM_FULL, 			new Result(SCAN_EVENT_FAILED,SCAN_REASON_MEM_FULL,false)			),
		    new IntPair(SDK_EJOB_SR_FRAME_SIZE_OVER,	new Result(SCAN_EVENT_FAILED,SCAN_REASON_FRAME_SIZE_OVER,false)	),
  };

  // ScannerState
  private int scanState = SCAN_STATE_IDLE;

  // Result
  private int scanEvent = SCAN_EVENT_IDLE;
  private int scanReason = SCAN_REASON_NONE;

  // isContinue
  private boolean isContinue = true;

  /**
   * Static and shared by all instances. It is only read or written through the synchronized static
   * methods below.
   */
  private static boolean isSizeKnownoccurred = false;

  /** for debug */
public void Trace() {

    message();

}

  /**
   *
   * Construct a ScannerCondition
   */
  public ScannerCondition() {
    clear();
  }

  /**
   * Construct a ScannerCondition
   * initialize the object corresponding to passed task.
   *
   * @param scanData A {@link ScanData ScanData} to be job.
   */
  public ScannerCondition(ScanData scanData) {
    this();
    this.scanData = scanData;
  }

  /**
   * Construct a ScannerCondition
   * initialize the object corresponding to passed task.
   *
   * @param scanJob A {@link DocScanJob ScanJob} to be job.
   */
  public ScannerCondition(DocScanJob scanJob) {
    this();
    this.scanJob = scanJob;
    // Throws NullPointerException when scanJob is null.
    this.scanService = scanJob.getScanService();
 }

  /**
   * Construct a ScannerCondition
   * initialize the object corresponding to passed task.
   *
   * @param scanService A {@link ScanService ScanService} to be job.
   * @param scanAttrSet A {@link ScanServiceAttributeSet ScanServiceAttributeSet} to be job.
   */
  public ScannerCondition(ScanService scanService,ScanServiceAttributeSet scanAttrSet) {
    this();
    this.scanService = scanService;
    this.scanAttrSet = scanAttrSet;

    // This is a second reset after this(). It leaves result as an IDLE/NONE Result and scanState
    // as IDLE.
    clear();
  }

  /**
   * Clear condition.
   */
  public void clear() {
    scanState  = SCAN_STATE_IDLE;

    // Result
    scanEvent  = SCAN_EVENT_IDLE;
    scanReason = SCAN_REASON_NONE;

    // isContinue is not reset here. It keeps whatever value changeState last gave it.
    result = new Result(scanEvent,scanReason,false);
  }

  /**
   * Set scan data.
   *
   * @param scanData A {@link ScanData ScanData} to be job.
   */
  public void setScanData(ScanData scanData) {
    this.scanData = scanData;
    // Looks up the service again from the flavor and request attributes of the data. A null
    // scanData throws.
    scanService =
		ScanServiceLookup
		.lookupScanService(scanData.getScanDocFlavor(),scanData.getScanRequestAttribute());
  }

  /**
   * Set scan job.
   *
   * @param scanJob A {@link DocScanJob ScanJob} to be job.
   */
  public void setScanJob(DocScanJob scanJob) {
    this.scanJob = scanJob;
    this.scanService = scanJob.getScanService();
  }

  /**
   * Set scan service.
   *
   * @param scanService A {@link ScanService ScanService} to be job.
   * @param scanAttrSet A {@link ScanServiceAttributeSet ScanServiceAttributeSet} to be job.
   */
  public void setScanService(ScanService scanService,ScanServiceAttributeSet scanAttrSet) {
    this.scanService = scanService;
    this.scanAttrSet = scanAttrSet;
  }

  /**
   * to change scanner state.
   *
   * @param scanEvent the scanner event
   * @param scanReason the scanner reason
   * @param isContinue whether scanning continues
   * @return <CODE>isContinue</CODE>
   */
  public boolean changeState(int scanEvent,int scanReason,boolean isContinue) {

	  // Result is replaced with a new object and not changed in place, so a Result returned
	  // earlier stays as it was.
	  result = null ;

	  this.scanEvent  = scanEvent;
	  this.scanReason = scanReason;
	  this.isContinue = isContinue;

	  result = new Result(scanEvent,scanReason,isContinue);

    return isContinue;
  }

  /**
   * to get scanner event.
   *
   * @return scanner event for scaniing
   */
  public int getEvent() { return scanEvent; }

  /**
   * to get scanner reason.
   *
   * @return scanner reason for scaniing
   */
  public int getReason() { return scanReason; }

  /**
   * to get scanner Result for scaniing
   *
   * @return scanner Result for scaniing
   */
  public Result getResult() { return result; }

  /**
   * to get scanner Result for scaniing
   *
   * @return scanner Result for scaniing
   */

  public Result getResult(ScanJobEvent evt) {

	    // A null array means the current result is returned without any change.
	    byte[] b = evt.getReasons();

		if(b == null) {
		  return result;
		}

		for(int i = 0;i < b.length;i++) {

		  // Each byte is sign-extended to an int. A code of 128 or more would come out negative
		  // and would not match any entry.
		  Result r = (Result)IntPair.find((int)b[i],ReasonInfo);
		  if(r != null) {
		    // A new result object is made first, so a shared StateInfo entry is never changed.
		    result = new Result(r.getEvent(),r.getReason(),false);
		    result.setEvent(r.getEvent());
			result.setReason(r.getReason());
			result.setResultCode(r.getResultCode());
			break; // 最初に合致した詳細情報を採用
		  }
		}

	return result;
  }

  /**
   * to get a scan service.
   *
   * @return A {@link ScanService ScanService} to be job.
   */
  public ScanService getScanService() { return scanService; }

  /**
   * Whether the scan job is active or not.
   *
   * @return <code>true</code> if the scan job is active; and
   *         <code>false</code> otherwise
   */
  public boolean isActive() {
    if(scanService == null) return false;

    // The service attributes are checked first, then the locally held attribute set. If either one
    // reports PROCESSING, the job counts as active.
    AttributeSet attrInfo = (AttributeSet) scanService.getAttributes();
    // active while the service or the attribute set reports PROCESSING
    if(!attrInfo.containsValue(ScannerState.PROCESSING) && !isPROCESSING()) {
      return false;
    }

    return true;
  }

  /**
   * to get scanner Result for scaniing
   *
   * @return scanner Result for scaniing
   */
  public Result getStateInfo(ScanData scanData) {

    // The order of the checks is the priority: errors come before warnings, and the original-set
    // check comes last. Each check can also write scanReason.
    if(isJam()) {				return findStateInfo(ScannerStateReason.MEDIA_JAM);}
    if(isCoverOpen()) {   		return findStateInfo(ScannerStateReason.COVER_OPEN);}
    if(isDown()) {				return findStateInfo(ScannerStateReason.DOWN);}
    if(isOtherError()) {   		return findStateInfo(ScannerStateReason.OTHER);}
    if(isConnectingToDevice()) {return findStateInfo(ScannerStateReason.CONNECTING_TO_DEVICE);}

    // Lift-up and the original-set state are only checked outside manual mode.
    if(!scanData.isManualMode()) {
      if(isLiftUp()) {			return findStateInfo(ScannerStateReason.LIFT_UP); }
    }

    if(!scanData.isManualMode()) {
      this.scanData = scanData;
      if(!isOriginalSet()) {	return findStateInfo(ScannerStateReason.ORIGINAL_SET); }
    }

    if(isOriginalSizeUnknown()) {return findStateInfo(ScannerStateReason.ORG_SIZE_UNKNOWN); }

    // When no condition matches, the result from the last call is returned.
    return result;
  }

  /**
   * Sets result to the shared table entry for sr. If sr is not listed, result is left as it was.
   */
  public Result findStateInfo(ScannerStateReason sr) {

	for(int i = 0;i < StateInfo.length;i++) {
	   if(sr == (ScannerStateReason)StateInfo[i].getFirst()) {
	     result = (Result)StateInfo[i].getSecond();
	     break; // 最初に合致した詳細情報を採用
       }
     }
     return result;
   }

  /**
   * Whether a scanner error occurred.
   *
   * @return <code>true</code> if a scanner error occurred; and
   *         <code>false</code> otherwise
   */
  public boolean isErrorOccurred() {
    // Short-circuits, so once an earlier check is true the later ones do not run and do not set
    // scanReason.
    return isJam() || isCoverOpen() || isDown() || isOtherError();
  }

  /**
   * Whether a scanner jam occured.
   *
   * @return <code>true</code> if a scanner jam occured; and
   *         <code>false</code> otherwise
   */
  public boolean isJam() {
    Set<ScannerStateReason> errors = getErrorReasons();
    if(errors != null) {
      Iterator<ScannerStateReason> iterator = errors.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.MEDIA_JAM == iterator.next()) {
          // A jam does not overwrite a DOWN or OTHER_ERROR reason that is already set. It does
          // overwrite the lower-priority reasons.
          if(scanReason != SCAN_REASON_DOWN &&
        	 scanReason != SCAN_REASON_OTHER_ERROR) {
        	  scanReason = SCAN_REASON_JAM;
          }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }
  /**
   * Whether a scanner cover open occured.
   *
   * @return <code>true</code> if a scanner cover open occured; and
   *         <code>false</code> otherwise
   */
  public boolean isCoverOpen() {
    Set<ScannerStateReason> errors = getErrorReasons();
    if(errors != null) {
      Iterator<ScannerStateReason> iterator = errors.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.COVER_OPEN == iterator.next()) {
          if(scanReason == SCAN_REASON_NONE) {
        	  scanReason = SCAN_REASON_COVER_OPEN;
          }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }
  /**
   * Whether a device down occured.
   *
   * @return <code>true</code> if a device down occured; and
   *         <code>false</code> otherwise
   */
  public boolean isDown() {
    Set<ScannerStateReason> errors = getErrorReasons();
    if(errors != null) {
      Iterator<ScannerStateReason> iterator = errors.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.DOWN == iterator.next()) {
       	  // DOWN always wins and overwrites any earlier reason and event.
       	  scanReason = SCAN_REASON_DOWN;
       	  scanEvent = SCAN_EVENT_FAILED;
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }
  /**
   * Whether a scanner other error occured.
   *
   * @return <code>true</code> if a scanner other error occured; and
   *         <code>false</code> otherwise
   */
  public boolean isOtherError() {
    Set<ScannerStateReason> errors = getErrorReasons();
    if(errors != null) {
      Iterator<ScannerStateReason> iterator = errors.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.OTHER == iterator.next()) {
          // OTHER yields only to DOWN.
          if(scanReason != SCAN_REASON_DOWN) {
         	  scanEvent = SCAN_EVENT_FAILED;
         	  scanReason = SCAN_REASON_OTHER_ERROR;
          }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }
  /**
   * Whether a scanner state idle.
   *
   * @return <code>true</code> if a scanner state idle; and
   *         <code>false</code> otherwise
   */
  public boolean isIDLE() {
    // Needs an attribute set from the constructor or setScanService. Without one the answer is
    // false.
    if(scanAttrSet == null) return false;

    if(ScannerState.IDLE == scanAttrSet.get(ScannerState.class)) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Whether a scanner state processing.
   *
   * @return <code>true</code> if a scanner state processing; and
   *         <code>false</code> otherwise
   */
  public boolean isPROCESSING() {
    if(scanAttrSet == null) return false;

    if(ScannerState.PROCESSING == scanAttrSet.get(ScannerState.class)) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Whether a scanner state stopped.
   *
   * @return <code>true</code> if a scanner state stopped; and
   *         <code>false</code> otherwise
   */
  public boolean isSTOPPED() {
    if(scanAttrSet == null) return false;

    if(ScannerState.STOPPED == scanAttrSet.get(ScannerState.class)) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Whether a scanner warning occurred.
   *
   * @return <code>true</code> if a scanner warning occurred; and
   *         <code>false</code> otherwise
   */
  public boolean isWarningOccurred() {
    // isOriginalLeft is negated, so outside manual mode that term is false. Because of
    // short-circuiting, the result depends on which check comes first.
    return isConnectingToDevice() || isDPXOriginalLeft() || isLiftUp() || isOriginalExist() || !isOriginalLeft() || isGlassDirt() || isOriginalSizeUnknown();
  }

  /**
   * Whether the device is connecting to a device.
   *
   * @return <code>true</code> if the device is connecting to a device; and
   *         <code>false</code> otherwise
   */
  public boolean isConnectingToDevice() {
    Set<ScannerStateReason> warnings = getWarningReasons();
    if(warnings != null) {
      Iterator<ScannerStateReason> iterator = warnings.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.CONNECTING_TO_DEVICE == iterator.next()) {
          if(scanReason == SCAN_REASON_NONE) {
        	  scanReason = SCAN_REASON_CONNECTING_TO_DEVICE;
          }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }

  /**
   *
   * @return <code>false</code> Always
   */
  public boolean isDPXOriginalLeft() {
    return false;
  }
  /**
   *
   * @return <code>false</code> Always
   */
  public boolean isGlassDirt() {
    return false;
  }
  /**
   * Whether the scanner lift-up has occurred.
   *
   * @return <code>true</code> if the scanner lift-up has occurred; and
   *         <code>false</code> otherwise
   */
  public boolean isLiftUp() {
    Set<ScannerStateReason> warnings = getWarningReasons();
    if(warnings != null) {
      Iterator<ScannerStateReason> iterator = warnings.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.LIFT_UP == iterator.next()) {
            if(scanReason == SCAN_REASON_NONE) {
              scanReason = SCAN_REASON_LIFT_UP;
            }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }
  /**
   * Whether the scanner original size unknown.
   *
   * @return <code>true</code> if the scanner original size unknown; and
   *         <code>false</code> otherwise
   */
  public boolean isOriginalSizeUnknown() {
    Set<ScannerStateReason> warnings = getWarningReasons();
    if(warnings != null) {
      Iterator<ScannerStateReason> iterator = warnings.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.ORG_SIZE_UNKNOWN == iterator.next()) {
          if(scanReason == SCAN_REASON_NONE) {
            scanReason = SCAN_REASON_SIZE_UNKNOWN;
          }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }
  /**
   *
   * @return <code>false</code> Always
   */
  public boolean isOriginalExist() {
    return false;
  }
  /**
   * Whether the scanner original left.
   *
   * @return <code>true</code> if the scanner original left; and
   *         <code>false</code> otherwise
   */
  public boolean isOriginalLeft() {
    Set<ScannerStateReason> warnings = getWarningReasons();
    if(warnings != null) {
      Iterator<ScannerStateReason> iterator = warnings.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.ORIGINAL_LEFT == iterator.next()) {
          return true;
        } else {
          continue;
        }
      }
    }

    // This throws if scanData was never set. Outside manual mode it always returns true.
    if(!scanData.isManualMode()) {
      	return true;
    }

    if(scanReason == SCAN_REASON_NONE) {
    	scanReason = SCAN_REASON_ORIGINAL_LEFT;
    }
    // A completed event clears the reason that was set just above.
    if(scanEvent == SCAN_EVENT_COMPLETED) {
    	scanReason = SCAN_REASON_NONE;
    }

    return false;
  }
  /**
   * Whether the scanner original set.
   *
   * @return <code>true</code> if the scanner original set; and
   *         <code>false</code> otherwise
   */
  public boolean isOriginalSet() {
    Set<ScannerStateReason> reports = getReportReasons();
    if(reports != null) {
      Iterator<ScannerStateReason> iterator = reports.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.ORIGINAL_SET == iterator.next()) {
          return true;
        } else {
          continue;
        }
      }
    }

    // This throws if scanData was never set. In manual mode the original always counts as set.
    if(scanData.isManualMode()) {
    	return true;
    }

    // While paused for SADF, a missing ORIGINAL_SET report is not treated as a missing original.
    if(scanEvent == SCAN_EVENT_PAUSED &&
       scanReason == SCAN_REASON_SADF    ) {
    	return true;
    }

    if(scanReason == SCAN_REASON_NONE) {
      scanReason = SCAN_REASON_ORIGINAL_SET;
    }

    if(scanEvent == SCAN_EVENT_COMPLETED) {
      scanReason = SCAN_REASON_NONE;
    }

    return false;

  }
  /**
   * Whether the scan job is paused.
   *
   * @return <code>true</code> if the scan job is paused; and
   *         <code>false</code> otherwise
   */
  public boolean isPaused() {
    Set<ScannerStateReason> reports = getReportReasons();
    if(reports != null) {
      Iterator<ScannerStateReason> iterator = reports.iterator();
      while(iterator.hasNext()) {
        if(ScannerStateReason.PAUSED == iterator.next()) {
          // Only moves an IDLE event to PAUSED. An event that is already FAILED or COMPLETED is
          // kept.
          if(scanEvent == SCAN_EVENT_IDLE) {
            scanEvent = SCAN_EVENT_PAUSED;
          }
          return true;
        } else {
          continue;
        }
      }
    }
    return false;
  }

  //
  // private method
  //

  /**
   * to get error reason.
   *
   * @return error scanner reasons.
   */
  private Set<ScannerStateReason> getErrorReasons() {
    if(scanService == null) return null;

    // The reasons are read from the service each time, so two queries can see different states.
    ScannerStateReasons reasons =
      (ScannerStateReasons) scanService.getAttribute(
          new ScannerStateReasons().getCategory());
    if(reasons != null) {
      return reasons.scannerStateReasonSet(Severity.ERROR);
    }

    return null;
  }

  /**
   * to get warning reason.
   *
   * @return warning scanner reasons.
   */
  private Set<ScannerStateReason> getWarningReasons() {
    if(scanService == null) return null;

    ScannerStateReasons reasons =
      (ScannerStateReasons) scanService.getAttribute(
          new ScannerStateReasons().getCategory());
    if(reasons != null) {
      return reasons.scannerStateReasonSet(Severity.WARNING);
    }

    return null;
  }

  /**
   * to get report reason.
   *
   * @return report scanner reasons.
   */
  private Set<ScannerStateReason> getReportReasons() {
    if(scanService == null) return null;

    ScannerStateReasons reasons =
      (ScannerStateReasons) scanService.getAttribute(
          new ScannerStateReasons().getCategory());
    if(reasons != null) {
      return reasons.scannerStateReasonSet(Severity.REPORT);
    }

    return null;
  }

  /**
   * for debug.
   *
   */
  private void message() {

	    // Calling each is* check here also changes scanReason and scanEvent, so a trace can change
	    // the condition.
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "State IDLE            ? [" + ((isIDLE()                  ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "State PROCESSING      ? [" + ((isPROCESSING()            ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "State STOPPED         ? [" + ((isSTOPPED()               ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isJam                 ? [" + ((isJam()                   ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isCoverOpen           ? [" + ((isCoverOpen()             ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isDown                ? [" + ((isDown()                  ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isOtherError          ? [" + ((isOtherError()            ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isConnectingToDevice  ? [" + ((isConnectingToDevice()    ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isDPXOriginalLeft     ? [" + ((isDPXOriginalLeft()       ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isLiftUp              ? [" + ((isLiftUp()                ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isOriginalSizeUnknown ? [" + ((isOriginalSizeUnknown()   ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isOriginalExist       ? [" + ((isOriginalExist()         ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isOriginalLeft        ? [" + ((isOriginalLeft()          ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isOriginalSet         ? [" + ((isOriginalSet()           ) ? "true] " : "false] "));
	    ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "isPaused              ? [" + ((isPaused()                ) ? "true] " : "false] "));
  }

  /**
   * for debug.
   *
   */
  private void message(ScanServiceAttributeSet scanAttrSet) {
    if(scanAttrSet != null) {
      ScannerStateReasons reasons = (ScannerStateReasons) scanAttrSet.get(new ScannerStateReasons().getCategory());

      if(reasons == null) {
        ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "ScannerStateReasons = null!!" );
      } else {
        trace("[WARNING]:", reasons.scannerStateReasonSet(Severity.WARNING));
        trace("[ERROR  ]:", reasons.scannerStateReasonSet(Severity.ERROR));
      }
    }
  }

  /**
   * for debug.
   *
   */
  private void trace(String msg, Set<ScannerStateReason> set) {
    // A null set throws NullPointerException.
    Iterator<ScannerStateReason> iterator = set.iterator();

    while(iterator.hasNext()) {
      ScannerStateReason reason = iterator.next();
      ApLogStream.getInstance().println( "[SDK_F_SCAN_]" + "[ScannerStateReason:" + msg + "] Value = [" + reason + "]" );
    }
  }

  /**
   * Returns whether a size-unknown state occurred and clears the flag.
   */
  public synchronized static boolean getIsSizeUnknown() {

	// Reads the flag and clears it in one step, so each occurrence is reported only once.
	boolean isOccurred = isSizeKnownoccurred;

	isSizeKnownoccurred = false;

	return isOccurred;
  }
  public synchronized static void updateSizeUnknown(ScanServiceAttributeEvent evt) {

	  AttributeSet attrInfo = evt.getAttributes();
	  HashMap<?,?>  attrMap = null;

	  if(attrInfo != null) {
		  // The value is cast to HashMap. An attribute value of any other type throws
		  // ClassCastException.
		  attrMap = (HashMap)attrInfo.get(ScannerStateReasons.class);
	  }
	  if(attrMap != null) {
		  if(attrMap.containsKey(ScannerStateReason.ORG_SIZE_UNKNOWN)) {
			  isSizeKnownoccurred =true;
		  }
	  }
  }

  public synchronized static void clearSizeUnknown() {
	isSizeKnownoccurred =false;
  }

}
