/*
 * Migrates the user's data from the previously installed release to the format of the release
 * being installed, after all packs are in place. afterPacks derives a region, major and minor
 * version parts and a grade for both source and destination from installer variables. It returns
 * early when no old version is recorded, or when the versions match and the grade is unchanged.
 * Otherwise it reports progress and hands the values to XGConverterImpl through convertData. A
 * conversion failure shows an error dialog and is rethrown to the installer.
 */
package com.izforge.izpack.event;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.VersionHandler;

import java.util.HashMap;

import javax.swing.JOptionPane;

import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterConsts;
import jp.co.velralio.xgp.sdip.xgconverter.impl.XGConverterImpl;

public class DataConvertInstallerListener extends SimpleInstallerListener {

	public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler)
			throws Exception
	{
		LogHander.getLogger().println("Start to convert data");
		String installPath = idata.getInstallPath();
		String dataPath = idata.getVariable(GlobalConsts.DATA_PATH);
		// Region is the first three characters of the product type and the grade is everything
		// after index 4, both lowercased. For example, "Abc-Pro" gives region "abc" and type
		// "pro".
		String region = idata.getVariable(GlobalConsts.PRODUCT_TYPE).substring(0, 3).toLowerCase();
		
		String nowVersion = idata.getVariable(GlobalConsts.RELEASE_VERSION);
		// Major and minor parts come from VersionHandler.getSubVersion with the index pairs 0,1
		// and 2,3. The same split is applied to the old version below.
		String destMajorVersion = VersionHandler.getSubVersion(nowVersion, 0, 1);
		String destMinorVersion = VersionHandler.getSubVersion(nowVersion, 2, 3);
		String destType = idata.getVariable(GlobalConsts.PRODUCT_TYPE).substring(4).toLowerCase();
		
		String oldVersion = idata.getVariable(GlobalConsts.OLD_RELEASE_VERSION);
		// An install with no recorded old release has nothing to convert. The early return also
		// skips the "End convert data" log line.
		if (oldVersion == null) {
			LogHander.getLogger().println("no old version info, need not convert.");
			return;
		}
		String srcMajorVersion = VersionHandler.getSubVersion(oldVersion, 0, 1);
		String srcMinorVersion = VersionHandler.getSubVersion(oldVersion, 2, 3);
		// The source grade defaults to the destination grade. OLD_PRODUCT_TYPE is read only when
		// the old major version compares above "1.1" at precision 2, so older releases are treated
		// as having the same grade.
		String srcType = destType;
		if (VersionHandler.compare(srcMajorVersion, "1.1", 2) > 0) {
			srcType = idata.getVariable(GlobalConsts.OLD_PRODUCT_TYPE).substring(4).toLowerCase();
		}
		
		try	{
			
			// A skip needs both a full three-part version match and an equal grade. Reinstalling
			// the same version with a different grade still converts.
			if (VersionHandler.compare(nowVersion, oldVersion, 3) == 0) {
				if (srcType.equals(destType)){
					LogHander.getLogger().println("same version info, need not convert.");
					return;
				}
			}
			
			handler.progress(-1, getMsg("XGSDiPInstallPanel.dataConverting"));
			convertData(region, srcMajorVersion, srcMinorVersion, srcType, destMajorVersion, destMinorVersion, destType, installPath, dataPath);
		} catch (Exception e) {
			LogHander.getLogger().println("failed to convert data, err msg: " + e.getMessage());
			// The dialog texts come from getInstalldata().langpack rather than the idata
			// parameter. The dialog is modal with no parent, so it blocks until dismissed.
			String title = getInstalldata().langpack.getString("installer.error");
	        String msg = getInstalldata().langpack.getString("installer.error.convertFailed");
	        JOptionPane.showMessageDialog(null, 
	            msg, title,
	            JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			// Rethrowing after the dialog lets the installer treat the pack step as failed.
			throw e;
		}
		LogHander.getLogger().println("End convert data");
		
	}
	
	/**
	 * Packs the seven values into a raw HashMap keyed by XGConverterConsts names and logs it. It
	 * then calls convert with the install and data paths, and any exception from the converter
	 * reaches afterPacks' catch block.
	 */
	private void convertData(String region, String srcMajorVersion, String srcMinorVersion, 
			String srcType, String destMajorVersion, String destMinorVersion, String destType, String installPath, String dataPath) throws Exception {
		HashMap verInfo = new HashMap();
		verInfo.put(XGConverterConsts.REGION, region);
		verInfo.put(XGConverterConsts.SRC_MAJOR_VERSION, srcMajorVersion);
		verInfo.put(XGConverterConsts.SRC_MINOR_VERSION, srcMinorVersion);
		verInfo.put(XGConverterConsts.SRC_GRADE, srcType);
		verInfo.put(XGConverterConsts.DEST_MAJOR_VERSION, destMajorVersion);
		verInfo.put(XGConverterConsts.DEST_MINOR_VERSION, destMinorVersion);
		verInfo.put(XGConverterConsts.DEST_GRADE, destType);
		
		LogHander.getLogger().println("convert params: " + verInfo);
		new XGConverterImpl().convert(verInfo, installPath, dataPath);
	}

	/**
	 * Requires exactly three arguments and echoes them to stdout. It then waits four seconds and
	 * exits with status 0 without running any conversion.
	 */
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("argument number should be 3");
			return;
		}

		String installPath = args[0];
		String dataPath = args[1];
		String type = args[2];
		System.out.println("installPath: " + installPath);
		System.out.println("dataPath: " + dataPath);
		System.out.println("type: " + type);
		
		
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Runtime.getRuntime().exit(0);
	}

}
