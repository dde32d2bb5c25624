/*
 * Keeps one shared listener registered with the system event manager and reacts to its events: a
 * locale change updates the current language, and an owner request may switch the device language,
 * then sets the operation-panel locks and refreshes the screen. start and stop guard the static
 * listener under the class lock, which is also the lock the power-mode owner detector holds while
 * it adds or removes its own listener.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;

import java.util.EventObject;

import jp.co.velralio.dsdk.system.SysEventListener;
import jp.co.velralio.dsdk.system.SysEventManager;
import jp.co.velralio.dsdk.system.SystemEvent;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class XGPSysEventListener implements SysEventListener{
	private static SysEventListener listener = null;

	/**
	 * Private constructor
	 */
	private XGPSysEventListener(){
		super();
	}

	/**
	 * Starts a system event receiver.
	 */
	public static void start(){
		synchronized (XGPSysEventListener.class) {
			// The null check makes repeated start calls register only once; without it each event
			// would be handled by several listeners.
			if (listener == null)
			{
				listener = new XGPSysEventListener();
				SysEventManager.getInstance().addListener(listener);
			}
		}
	}

	/**
	 * Stops a system event receiver.
	 */
	public static void stop()
	{
		synchronized (XGPSysEventListener.class) {
			if (listener != null)
			{
				SysEventManager.getInstance().removeListener(listener);
				// Clearing the field lets a later start register a new listener, and makes a
				// second stop do nothing.
				listener = null;
			}
		}
	}

	/**
	 * Receives a locale change event and updates the current language.
	 */
	public void changeLocale(SystemEvent e){
		Log.log(XGPSysEventListener.class, "changeLocale : " + ((EventObject)e).getSource());
		String strLang = ((EventObject)e).getSource().toString();
		XGPSystem.setCurrentLanguage(strLang);
	}

	/**
	 * Receives an owner request and controls the operation panel lock.
	 */
	public void ownerRequest(SystemEvent event){
		Log.log(XGPSysEventListener.class, "ownerRequest : " + ((EventObject)event).getSource());

		String pid = ((EventObject)event).getSource().toString();

		if(GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Environment.DeviceLanguage", false)
				&& XgSDiPApplication.getAppInforMgr().getProductID().equals(pid)){
			ThreadGroup threadGroup = (ThreadGroup)XGPSystem.getXletContext().getXletProperty("jp.co.velralio.dsdk.xlet.threadGroup");
			// The language switch runs in a thread of the Xlet's thread group, and join makes the
			// lock steps below wait until it ends; an interrupt only ends the wait early.
			Thread t = new Thread(threadGroup, "XGPLanguageSwitcher"){
				public final void run(){
					try{
						XGPLanguageSwitcher.trySwitchLanguage();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			t.start();
			try{
				t.join();
			}catch(InterruptedException ie){
			}
		}

		// If either class cannot be loaded or the profile update dialog is open, the SDK
		// application is locked and standard functions are unlocked, whichever Xlet sent the
		// event.
		if(!XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland")
				|| !XGPSystem.isClassAvailable("com.velralio.cap.core.device.Device")
				|| DialogUtils.isOpenUpdateProfileDialog()){
			XGPLockMachineState.lockSdkjApl();
			XGPLockMachineState.unlockStdFunc();
		}else if(XgSDiPApplication.getAppInforMgr().getProductID().equals(pid)){ // An owner event of an own Xlet occurs and is lock-controlled.
			if(!IcelandAutheUtil.isLoggedInNormalUser()){
				// No normal user is logged in, so the standard functions are locked as well.
				XGPLockMachineState.lockStdFunc();
			}
			XGPLockMachineState.lockSdkjApl();
		}else{
			// An owner event from another Xlet locks only the SDK application and leaves the
			// standard function lock unchanged.
			XGPLockMachineState.lockSdkjApl();
		}

		// The screen changes only when the user is not logged out, no scan is running and no
		// preview is shown.
		if(!ProjectManager.getInstance().isLogout()){
			if(!ProjectManager.getInstance().isScanning()){
				if(!ViewState.getInstance().isShowPreview()){
					ProjectSelector.changeScreen(XgAppUtil.isProfileUpdated());
				}
			}
		}
	}
}
