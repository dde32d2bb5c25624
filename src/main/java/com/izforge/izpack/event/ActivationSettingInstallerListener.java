/*
 * After all packs are installed, and only on an update install, runs the installed
 * bin/RLicActReq.exe with an -addproduct request through CommandRunner. A fresh install only logs
 * the start and end markers.
 */
package com.izforge.izpack.event;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.CommandRunner;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;

public class ActivationSettingInstallerListener extends SimpleInstallerListener {

	public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler)
			throws Exception
	{
		LogHander.getLogger().println("Start to do Activation Setting");
		if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))){
			String installPath = idata.getInstallPath();
			String RLicActReqExe = installPath + "/bin/RLicActReq.exe";
			String command = RLicActReqExe + " -addproduct GSNX-WKR \"GlobalScan NX Kerberos Option\" 1.0";
			// This call is not caught here, so a failure propagates out of afterPacks.
			CommandRunner.runCommand(command);
		}
		LogHander.getLogger().println("End to do Activation Setting");
	}

}
