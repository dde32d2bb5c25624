package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;

import java.util.EventObject;

import jp.co.velralio.dsdk.system.SysEventListener;
import jp.co.velralio.dsdk.system.SysEventManager;
import jp.co.velralio.dsdk.system.SystemEvent;
import jp.co.velralio.dsdk.util.EnergyStatus;
import jp.co.velralio.xgp.sdip.apl.ExternalAuthAdapter;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;

/**
 * Helpers for waking the device from power saving through the antenna-only standby state before
 * card authentication proceeds.
 */
public class XGPPowerMode {
	private static boolean energyStatusSupported;

	static{
		energyStatusSupported = false;
		try{
			// Probing for the class lets the same build run where EnergyStatus is absent; if the
			// probe fails, every status read falls back to 3.
			Class.forName("jp.co.velralio.dsdk.util.EnergyStatus");
			energyStatusSupported = true;
			System.out.println("[XG-SD] DeviceHandler, EnergyStatus is supported.");
		}catch(Exception e){
			System.out.println("[XG-SD] DeviceHandler, EnergyStatus is not supported.");
		}
	}

	/**
	 * Wakes up the device and waits for the owner event of the operation panel when the operation panel is in the sleep mode.
	 *
	 * @return
	 *  true: when succeeded in switching to normal mode, or on the emulator
	 *  false: when failed or the check is timed out.
	 */
	public static boolean tryResumeStanby(){
		boolean requestStanbyResult = false;

		if(XGPSystem.isDsdkEmulator()){
			return true;
		}

		// Read once up front, so the owner detector only starts when the device was in status 3 or
		// 5 before the standby request.
		int energyStatus = getEnergyStatus2();

		PanelOwnerDetector panelOwnerDetector = null;
		try{
			if(energyStatus == 3 || energyStatus == 5){
				// Start detection of an owner event only in a power saving mode.
				panelOwnerDetector = new PanelOwnerDetector();
				// The listener is registered before the wake request so that an owner event fired
				// during wake-up is not missed.
				panelOwnerDetector.start();
			}

			// Request switching to antenna-only first.
			requestStanbyResult = requestStanby(GCAdapter.getLongWithFullId("common.auth.card.resumeStanby.reqStanbyRetCnt", 30));
			if(requestStanbyResult){
				// Verify whether the operation panel shifts to normal mode. It is tried at the second order.
				requestStanbyResult = checkStanbyMode(GCAdapter.getLongWithFullId("common.auth.card.resumeStanby.checkStanbyRetCnt", 100));
				if(requestStanbyResult){
					if(panelOwnerDetector != null){
						boolean existOwner = false;
						// Wait for the reception of an owner event after it shifts to normal mode because of card detection.
						long retry = GCAdapter.getLongWithFullId("common.auth.card.resumeStanby.checkOwnerRetCnt", 100);
						// Waits up to retry × 100 ms for the owner event, e.g. the default 100
						// gives about 10 seconds. The result is only logged and does not change
						// the return value.
						for(int i = 0; i < retry; i++){
							existOwner = panelOwnerDetector.checkDetectOwner();
							if(existOwner){
								break;
							}
							try{
								Thread.sleep(100);
							}catch(Exception e){
							}
						}
						System.out.println("[XG-SD] The operation panel is turned on by the card detection. Receiving panel owner event result is " + existOwner);
					}
				}
			}

		}finally{
			// Always deregisters the listener, even if a request throws, so a detector never stays
			// attached to the event manager.
			if(panelOwnerDetector != null){
				panelOwnerDetector.stop();
			}
		}

		return requestStanbyResult;
	}

	/**
	 * Sets the device to the antenna-only state.
	 *
	 * @param retryLimit
	 *  Number of retries of setting the antenna
	 * @return
	 *  true: when succeeded in setting the antenna
	 *  false: when failed in setting the antenna
	 */
	private static boolean requestStanby(long retryLimit){
		boolean requestStanbyResult;
		int retryCnt = 0;

		int energyStatus = getEnergyStatus2();
		// Status 0 is treated as already in standby, so setStbyOpeOn is called once and its result
		// is ignored.
		if(energyStatus != 0){
			do{
				requestStanbyResult = energyStatusSupported && EnergyStatus.getInstance().setStbyOpeOn();
				// The check comes before the increment, so up to retryLimit + 2 calls are made,
				// with 100 ms between them.
				if(requestStanbyResult || retryCnt > retryLimit){
					break;
				}
				retryCnt++;
				try{
					Thread.sleep(100);
				}catch(InterruptedException ie){
				}
			}while(true);
		}else{
			EnergyStatus.getInstance().setStbyOpeOn();
			requestStanbyResult = true;
		}

		Log.log(IcelandAutheUtil.class,
				"[RIS], IcelandLoginContext#requestStanby, requestStanby result is " + requestStanbyResult + ". "
						+ "retryCnt is " + retryCnt + "/" + retryLimit);
		return requestStanbyResult;
	}

	/**
	 * Verify that the device is set to the antenna-only state.
	 *
	 * @param retryLimit
	 *  Number of times to retry to check.
	 * @return
	 *  true: in the antenna-only state.
	 *  false: in the shift mode.
	 */
	private static boolean checkStanbyMode(long retryLimit){
		boolean power = false;
		int retryCnt;
		// The bound is inclusive, so the status is polled retryLimit + 1 times at 100 ms
		// intervals.
		for(retryCnt = 0; retryCnt <= retryLimit; retryCnt++){
			// Standby counts only when the status is 0 and no logout happened while powered off.
			if(getEnergyStatus2() == 0 && !ExternalAuthAdapter.isCalledLogoutDuringPowerOff()){
				power = true;
				break;
			}
			try{
				Thread.sleep(100);
			}catch(InterruptedException ie){
			}
		}
		Log.log(IcelandAutheUtil.class,
				"[RIS], IcelandLoginContext#checkStanbyMode, checkStanbyMode result is " + power + ". "
						+ "retryCnt is " + retryCnt + "/" + retryLimit);
		return power;
	}

	/**
	 * Receives the energy status.
	 *
	 * @return
	 *  Energy status
	 */
	private static int getEnergyStatus2(){
		// Status 3 is returned when EnergyStatus is unsupported or the read throws. This makes
		// tryResumeStanby start owner detection and keep retrying.
		int ret = 3;
		if(energyStatusSupported){
			try{
				ret = EnergyStatus.getInstance().getEnergyStatus();
				Log.log(IcelandAutheUtil.class,
						"[RIS], IcelandLoginContext#getEnergyStatus, Current energy status is " + ret);
			}catch(Exception e){
				Log.log(IcelandAutheUtil.class,
						"[RIS], IcelandLoginContext#getEnergyStatus, Failed to get energy status.");
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Detects an owner event of the own Xlet while it is registered.
	 */
	public static class PanelOwnerDetector implements SysEventListener{
		/**
		 * volatile because ownerRequest runs on the event thread while checkDetectOwner is polled
		 * from the waiting thread.
		 */
		private volatile boolean ownerDetected = false;

		public void start(){
			// Locks on the XGPSysEventListener class so that add and remove calls are serialized
			// with the application-wide listener's start and stop.
			synchronized(XGPSysEventListener.class){
				SysEventManager manager = SysEventManager.getInstance();
				manager.addListener(this);
			}
		}

		public void stop(){
			synchronized(XGPSysEventListener.class){
				SysEventManager manager = SysEventManager.getInstance();
				manager.removeListener(this);
			}
		}

		public void ownerRequest(SystemEvent event){
			String pid = ((EventObject)event).getSource().toString();
			String myPid = XgSDiPApplication.getAppInforMgr().getProductID();
			// Only an owner event whose source matches this application's product ID sets the
			// flag. The flag never resets, so one detector serves a single wake-up.
			if(myPid.equals(pid) && !ownerDetected){
				ownerDetected = true;
			}
		}

		public void changeLocale(SystemEvent event){
		}

		/**
		 * Checks if the owner event of the own Xlet has been received after the start of detection.
		 *
		 * @return
		 *  true: when the reception is detected
		 *  false: the reception of an owner event could not be detected
		 */
		public boolean checkDetectOwner(){
			return ownerDetected;
		}
	}

}
