/*
 * Switches the panel display to an Xlet or a standard function through the SwitchOwner and
 * SysEventManager calls. swtichDisplay checks isSwitchDispSupported, then dispatches by type to a
 * retry loop that lifts the machine lock, asks the platform to show the target and restores the
 * lock. Each failure surfaces as an AplSwitchException with an error code and a localized cause.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.SdkjUtil;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import jp.co.velralio.dsdk.system.SwitchOwner;
import jp.co.velralio.dsdk.system.SysEventManager;
import jp.co.velralio.xgp.common.uc.FaxCapability;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class GwExtAppHandler extends ExternalAppHandler {
	private static boolean gwSupported = false;
	static {
		// Probes once per class load whether the SwitchOwner class is present; a
		// ClassNotFoundException leaves gwSupported false, which blocks only the copy switch.
		try {
			Class.forName("jp.co.velralio.dsdk.system.SwitchOwner");
			gwSupported = true;
			System.out.println("[XG-SD] GW SwitchOwner is supported.");
	    } catch (Exception e) {
			System.out.println("[XG-SD] GW SwitchOwner is not supported.");
	    }
	}

	private ExternalApplication application = null;

	GwExtAppHandler(ExternalApplication app) {
		this.application = app;

	}

	public void swtichDisplay() throws AplSwitchException {

		// An application that is not supported raises code 40201003.
		if (isSwitchDispSupported()) {
			if (application.getType().equals(ExternalApplication.ExtAppType._APP_TYPE_XLET)) {
				switchXLetAP(application);
			} else if (application.getType().equals(ExternalApplication.ExtAppType._APP_TYPE_STD)) {
				switchStdFunc();
			} else {
				String errorCause = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B96",
						XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
				AplSwitchException exp = new AplSwitchException("40200010", errorCause, null);
				throw exp;
			}
		} else {
			String errorCause = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_1300_E1",
					XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
			AplSwitchException exp = new AplSwitchException("40201003", errorCause, null);
			throw exp;
		}
	}

	public boolean isSwitchDispSupported() {
		boolean result = false;
		// Xlets are always reported as supported. Among standard functions only copy (which needs
		// SwitchOwner) and facsimile (which needs fax capability and the switchFaxApp GC setting)
		// qualify, so printer, scanner and documentServer yield false.
		if (application.getType().equals(ExternalApplication.ExtAppType._APP_TYPE_XLET)) {
			result = true;
		} else {
			if ( gwSupported &&
					ExternalApplication._STDAPP_COPY.equals(application) ) {
				result = true;
			} else if (	ExternalApplication._STDAPP_FACSIMILE.equals(application) ) {
				if( FaxCapability.getInstance().isSupported() &&
					GCAdapter.getBooleanWithFullId("ris.xg-apl.switchFaxApp", false)){
					result = true;
				}else{
					System.out.println("[SFM_E] FAX function is not supported or gc_setting is invalid.");
					System.out.println("[SFM_E] FAX function : " + FaxCapability.getInstance().isSupported());
					System.out.println("[SFM_E] FAX GC : "+GCAdapter.getBooleanWithFullId("ris.xg-apl.switchFaxApp", false));
				}
			}
		}
		return result;
	}

	private void switchXLetAP(ExternalApplication switchXletApp) throws AplSwitchException {
    	// productId をとる
		String productId = null;
		if (switchXletApp != null) {
			productId = ExternalAppUtil.getXletProductId(switchXletApp);
		}

		// for unlock
		boolean xletLocked = XGPLockMachineState.isSdkjAplLocked();
		boolean started = false;
		// No attempt is made for an Xlet that is not running or whose product id is null; that
		// case falls straight to the error below.
		if (productId != null && SdkjUtil.isXletStarted(productId)) {
			int maxRetry = 50;
			// Up to 50 attempts, 100 ms apart, so a target that keeps throwing is given up after
			// about 5 seconds of sleeping. Any Throwable counts as a retryable failure.
			for (int i = 0; i < maxRetry; i++) {
				try {
					XGPLockMachineState.unlockSdkjApl();
					Log.log(this, "call requestVisibleXlet for "+productId);
					SysEventManager.getInstance().requestVisibleXlet(productId);
					started = true;
					break; // loop
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					if(xletLocked == true){
						XGPLockMachineState.lockSdkjApl();
					}
				}
				try {
					Thread.sleep(100); // ロックが解除されるまで100ミリ秒ごとにリトライ
				} catch (Throwable t) {
					// ignore interrupted error.
				}
			}
		}
		if (started == false) {
			String errorCause = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_E13",
					XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
			String displayName = switchXletApp.getDiplayName();
			AplSwitchException exp = new AplSwitchException("40201002", errorCause, displayName);
			throw exp;
		}
    }

	private void switchStdFunc() throws AplSwitchException {

		boolean switchSucceed = false;
		if ( application != null ) {

			// Unlike the Xlet path, the lock is restored only when the switch did not succeed, so
			// standard functions stay unlocked after a successful switch.
			boolean stdLocked = XGPLockMachineState.isStdFuncLocked();
			int maxRetry = 50;
			for (int i = 0; i < maxRetry; i++) {
				try {
					XGPLockMachineState.unlockStdFunc();
					if (ExternalApplication._STDAPP_COPY.equals(application)) {
						Log.log(GwExtAppHandler.class, "call swith for " + ExternalApplication._STDAPP_COPY.getId());
						// A false return is retried on the next pass; for example, 50 false
						// returns mean 50 sleeps of 100 ms and then code 40200010.
						switchSucceed = SwitchOwner.switchToCopy();
						if ( switchSucceed ) {
							break; // loop
						}
					} else if ( ExternalApplication._STDAPP_FACSIMILE.equals(application) ){
						// The GC setting is read again here; without it the loop stops at once
						// with no retry.
						if (GCAdapter.getBooleanWithFullId("ris.xg-apl.switchFaxApp", false) == true) {
							Log.log(GwExtAppHandler.class, "call swith for " + ExternalApplication._STDAPP_FACSIMILE.getId());
							switchSucceed = SwitchOwner.switchToFax();
							if ( switchSucceed ) {
								break; // loop
							}
						}else{
							System.out.println("call switch for facsimile but gc-key is nothing.");
							break; // loop
						}
					} else {
						switchSucceed = false;
						break; // loop
					}
				} catch (Throwable t) {
					t.printStackTrace();
					String errorCause = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_1300_E1",
							XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
					AplSwitchException exp = new AplSwitchException("40201003", errorCause, null);
					throw exp;
				} finally {
					if ( switchSucceed == false && stdLocked ) {
						XGPLockMachineState.lockStdFunc();
					}
				}
				try{
					Thread.sleep(100);
				} catch(Throwable e){
					// ignore interrupted error.
				}
			}
		}

		if (switchSucceed == false) {
			String errorCause = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B96",
					XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
			AplSwitchException exp = new AplSwitchException("40200010", errorCause, null);
			throw exp;
		}
	}

}
