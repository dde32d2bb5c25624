/*
 * Runs a backup-data conversion in two layers. The three-argument convert copies the regex table,
 * gc-runtime.xml and DistSetting data into a fresh tmp folder, converts that folder, copies the
 * results back and removes it. The four-argument convert normalises versions, builds a RouteInfo
 * and writes temporary key files. It then runs a fixed pipeline: route selector, settings
 * optimiser, converter factory, converter optimisation and converter calls, then updates
 * info.properties. The pipeline methods share state only through instance fields set at the start
 * of convert, so they must run in that order.
 */
package jp.co.velralio.xgp.sdip.xgconverter.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import jp.co.velralio.xgp.sdip.xgconverter.XGConverter;
import jp.co.velralio.xgp.sdip.xgconverter.converter.Converter;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterExceptionType;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.Optimizer;
import jp.co.velralio.xgp.sdip.xgconverter.optimizer.impl.ConvertersSettingOptimizer;
import jp.co.velralio.xgp.sdip.xgconverter.util.CryptoUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.FolderHandler;
import jp.co.velralio.xgp.sdip.xgconverter.util.SystemInfoUtility;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;

/**
 * 公開APIを実装の本体です。
 */
public class XGConverterImpl implements XGConverter{
	
	/**
	 * パスセレクター
	 */
	private RouteSelector _pathSelector = null;
	/**
	 * コンバーターファクトリー
	 */
	private ConverterFactory _converterFactory = null;
	/**
	 * アップデートオプティマイザ―
	 */
	private Optimizer _ConvertersSettingOptimizer = null;
	/**
	 * 変更元のバックアップデータディレクトリ
	 */
	private String _backupDataPath;
	/**
	 * 変換の結果得られるバックアップデータを出力するディレクトリ
	 */
	private String _convertToPath;

	/**
	 * Device folder under DistSettingManager in the backup data, built from the backup path in
	 * convert.
	 */
	private String _deviceFolderPath;

	private String _cmKeyPath;
	private String _ivKeyPath;

	/**
	 * Holds normalised versions and internal grade names (SMB or UTIL), not the caller's raw
	 * values.
	 */
	private RouteInfo _routeInfo;
	private String _region;

	/**
	 * Internal grade names that convertGrade returns.
	 */
	private final String SMB = "SMB";
	private final String UTIL = "UTIL";
	private final String ETP = "ETP";

	/**
	 * External grade names. convertGrade matches them trimmed and case-insensitively, but
	 * convertInfoProperties compares with equals.
	 */
	private final String SERVER = "server";
	private final String UTILITY = "utility";

	/**
	 * Keys rewritten in info.properties.
	 */
	private final String MAJOR_VERSION = "version.major";
	private final String MINOR_VERSION = "version.minor";

	private final String TYPE = "type";

	private final String INFO_FILE_NAME = "info.properties";
	private final String INFO_HEADER = "info about this backup data";

	/**
	 * Activated features are written as featureName0, featureName1 and so on, but only for the
	 * server grade in the region with this value.
	 */
	private final String ACTIVATION_FEATURE_NAME = "featureName";
	private final String VALUE_OF_GSNX_REGION_EXPO = "exp";

	private final int MAXIMUM_DEVICE_LOG_NO = 30800000;

	public XGConverterImpl(){}

	/**
	 * The caller must have set the install path in XGConverterUtil first, as the three-argument
	 * overload does. backupDataPath is converted in place.
	 */
	@Override
	public void convert(Map params,String cmKeyPath,String ivKeyPath,String backupDataPath) throws XGConverterException{
		// 導出に必要な情報を取得
		_region = (String) params.get(XGConverterConsts.REGION);
		String comp_region = (String) params.get(XGConverterConsts.REGION);
		String srcGrade = (String) params.get(XGConverterConsts.SRC_GRADE);
		String srcMajor = (String) params.get(XGConverterConsts.SRC_MAJOR_VERSION);
		String srcMinor = (String) params.get(XGConverterConsts.SRC_MINOR_VERSION);

		String destGrade = (String) params.get(XGConverterConsts.DEST_GRADE);
		String destMajor = (String) params.get(XGConverterConsts.DEST_MAJOR_VERSION);
		String destMinor = (String) params.get(XGConverterConsts.DEST_MINOR_VERSION);

		String conversionInstallPath = XGConverterUtil.getXGInstallPath();

		Map versionInfo = XGConverterUtil.getVersionInfo();
		Set versionSet = versionInfo.keySet();

		// Example: with versions {"5.1","5.1.2","5.1.4"}, major "5.1" and minor "3.0", this gives
		// "5.1.2". An empty result, meaning the major is unknown, falls back to the raw major.
		String normalizedSrcMajor = getNearSameOrUnderVersion(versionSet, srcMajor, srcMinor);
		if (normalizedSrcMajor.equals("")) {
			normalizedSrcMajor = srcMajor;
		}

		String normalizedDestMajor = getNearSameOrUnderVersion(versionSet, destMajor, destMinor);
		if (normalizedDestMajor.equals("")) {
			normalizedDestMajor = destMajor;
		}
		// Same normalised version and same raw grade means there is nothing to convert, so this
		// returns before any key file is written. The grades are compared case-sensitively here,
		// before convertGrade.
		if (normalizedSrcMajor.equals(normalizedDestMajor) && srcGrade.equals(destGrade)) {
			return;
		}

		try {
			// 一時的に鍵ファイルを保存
			CryptoUtil.saveKeyFiles(cmKeyPath, ivKeyPath);

			// convertGrade can throw ILLEGAL_ARGUMENT here; the finally block still removes the
			// keys.
			_routeInfo = new RouteInfo(normalizedSrcMajor, convertGrade(srcGrade), normalizedDestMajor, convertGrade(destGrade));
			_backupDataPath 	= backupDataPath;
			// Source and destination are the same directory, so converters rewrite the backup data
			// in place.
			_convertToPath 		= backupDataPath;
			_cmKeyPath = cmKeyPath;
			_ivKeyPath = ivKeyPath;

			_deviceFolderPath = new StringBuffer()
			.append(backupDataPath).append(XGConverterConsts.DIR_SEPERATOR)
			.append("DistSettingManager").append(XGConverterConsts.DIR_SEPERATOR)
			.append("Device").append(XGConverterConsts.DIR_SEPERATOR)
			.toString();

			// Each step needs the one before it: the optimiser reads the selector, the factory
			// reads the optimiser result, and converters are all optimised before any of them
			// runs.
			initRouteSelector();
			optimizeConvertersSetting();
			initConverterFactory();
			optimizeConverter();
			callConverters();

			// Records the caller's raw destination major, minor and grade, not the normalised or
			// internal values.
			convertInfoProperties(backupDataPath,destMajor,destMinor,destGrade,conversionInstallPath,comp_region);
		} finally {
			// 業務処理終了後に鍵ファイルを削除
			CryptoUtil.deletesKeyFiles();
		}
	}

	/**
	 * Returns version or version.patch for the largest known patch not above the first number of
	 * patch. Returns "" when no key starts with version.
	 */
	private String getNearSameOrUnderVersion(Set set,String version, String patch) {
		String result = "";

		// split drops trailing empty strings, so a patch made only of dots, such as ".", gives an
		// empty array.
		String[] targetVersion = patch.split("\\.");

		if (targetVersion.length < 1) {
			if (set.contains(version)) {
				result = version;
			}
			return result;
		}

		// Only the first component counts, so "3.0" gives 3.
		int upperVersion = Integer.parseInt(targetVersion[0]);
		int underVersion = -1;

		Iterator it = set.iterator();

		boolean exist = false;
		while (it.hasNext()) {
			String item = (String) it.next();
			String[] compareVersion = item.split("\\.");

			if (compareVersion.length < 2) continue;

			// Keys match on their first two parts, so version is expected as "major.minor".
			if (version.equals(compareVersion[0]+"."+compareVersion[1])) {
				exist = true;

				// A two-part key proves the version exists but supplies no patch number.
				if (compareVersion.length == 2) {
					continue;
				}

				// The third part must be numeric, or parseInt throws NumberFormatException.
				int checkVersion = Integer.parseInt(compareVersion[2]);

				if ((checkVersion <= upperVersion)&&(checkVersion > underVersion)) {
					underVersion = checkVersion;
				}
			}
		}

		// If the version exists but no patch is at or below the target, for example only "5.1.4"
		// with target 3, the bare version is returned.
		if (exist) {
			if (underVersion < 0) {
				result = version;
			} else {
				result = version + "." + String.valueOf(underVersion);
			}
		}
		return result;
	}

	/**
	 * Stores the install path globally before anything else, because the four-argument convert
	 * reads it back.
	 */
	@Override
	public void convert(Map params, String xgInstallPath, String dataStorePath)throws XGConverterException {
		XGConverterUtil.setXGInstallPath(xgInstallPath);

		String cmKeyPath = new StringBuffer().append(xgInstallPath)
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("etc")
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("cm.key").toString();

		String ivKeyPath = new StringBuffer().append(xgInstallPath)
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("etc")
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("iv.key").toString();

		// A random UUID gives each call its own tmp folder. If that folder already exists, the
		// method does nothing at all.
		String uniqeId = UUID.randomUUID().toString();
		String tmpBase = new StringBuffer().append(xgInstallPath)
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("tmp")
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append(uniqeId).append(XGConverterConsts.DIR_SEPERATOR)
		.toString();

		String distSettingPath = new StringBuffer().append(dataStorePath)
		.append(XGConverterConsts.DIR_SEPERATOR).append("DataStore")
		.append(XGConverterConsts.DIR_SEPERATOR).append("DistSetting")
		.append(XGConverterConsts.DIR_SEPERATOR).toString();

		String backupTarget = new StringBuffer().append(xgInstallPath)
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("etc")
		.append(XGConverterConsts.DIR_SEPERATOR)
		.append("gc-runtime.xml").toString();

		String regexTalePath = new StringBuffer().append(dataStorePath)
		.append(XGConverterConsts.DIR_SEPERATOR).append("RegexTable")
		.append(XGConverterConsts.DIR_SEPERATOR).toString();

		String tmpDistSettingPath = new StringBuffer().append(tmpBase)
		.append("DistSettingManager")
		.append(XGConverterConsts.DIR_SEPERATOR).toString();

		String backupFilePath = new StringBuffer().append(tmpBase)
		.append("MaintenanceProcessingAgent").append(XGConverterConsts.DIR_SEPERATOR).append("gc")
		.append(XGConverterConsts.DIR_SEPERATOR).append("gc-runtime.bup").toString();

		String tmpRegexTable = new StringBuffer().append(tmpBase)
		.append("MaintenanceProcessingAgent")
		.append(XGConverterConsts.DIR_SEPERATOR).append("agent")
		.append(XGConverterConsts.DIR_SEPERATOR).append("agent")
		.append(XGConverterConsts.DIR_SEPERATOR).append("contents")
		.append(XGConverterConsts.DIR_SEPERATOR).append("RegexTable")
		.append(XGConverterConsts.DIR_SEPERATOR).toString();

		boolean needRollBack = false;
		boolean distCopyed = false;
		boolean regexCopyed = false;

		File tmpFolder = new File(tmpBase);
		File backupFile = new File(backupTarget);
		File distSettingFolder = new File(distSettingPath);
		File regexFolder = new File(regexTalePath);

		if(!tmpFolder.exists()){
			tmpFolder.mkdirs();
			// Each flag records what was staged, so only those items are copied back afterwards.
			if(regexFolder.exists()){
				FolderHandler.copyFolderToFolder(regexTalePath,tmpRegexTable,
						true,true);
				regexCopyed = true;
			}

			if(backupFile.exists()){
				FolderHandler.copyFileToFile(backupTarget,backupFilePath,
						true,true);
				needRollBack = true;
			}

			if(distSettingFolder.exists()){
				FolderHandler.copyFolderToFolder(distSettingPath,tmpDistSettingPath, true,true);
				distCopyed = true;
			}

			// If this throws, the copy-back and removal below are skipped, so the originals stay
			// as they were and the tmp folder remains.
			convert(params,cmKeyPath,ivKeyPath,tmpBase);

			// Copies the staged gc-runtime.bup, which conversion may have changed, back over
			// etc/gc-runtime.xml.
			if(needRollBack){
				FolderHandler.copyFileToFile(backupFilePath,backupTarget,
						true,true);
			}

			if(distCopyed){
				FolderHandler.copyFolderToFolder(tmpDistSettingPath,distSettingPath, true, true);
			}

			if(regexCopyed){
				FolderHandler.copyFolderToFolder(tmpRegexTable, regexTalePath,
						true, true);
			}

			FolderHandler.removeFolder(tmpBase);
		}
	}

	/**
	 * Returns early when the output has no info.properties. Otherwise it overwrites the version
	 * and type keys and, for the server grade in the "exp" region, adds the activated feature
	 * names.
	 */
	private void convertInfoProperties(String outPutPath, String dstMajor,String dstMinor, String dstGrade,
			String xgInstallPath,String region) throws XGConverterException {
		try {
			String path = new StringBuffer()
			.append(outPutPath)
			.append(XGConverterConsts.DIR_SEPERATOR)
			.append(this.INFO_FILE_NAME)
			.toString();

			Map featureList = new HashMap();

			if (!XGConverterUtil.isFileExist(path)) {
				return;
			}

			if (dstGrade.equals(this.SERVER)) {
				if (region.equals(VALUE_OF_GSNX_REGION_EXPO)) {
					featureList = this.getActivateMap(xgInstallPath);
				}
			}

			FileInputStream in = new FileInputStream(path);
			Properties prop = new Properties();
			prop.load(in);
			in.close();

			prop.setProperty(this.MAJOR_VERSION, dstMajor);
			prop.setProperty(this.MINOR_VERSION, dstMinor);
			prop.setProperty(this.TYPE, dstGrade);

			// getActivateMap may yield null or an empty map; in either case no feature keys are
			// written.
			if ((featureList == null)||(featureList.size() == 0)) {
			} else {
				Iterator it = featureList.keySet().iterator();

				// Numbers start at 0 and follow the map's key iteration order.
				int featureNo = 0;
				while (it.hasNext()) {
					String featureName = (String) it.next();

					prop.setProperty(ACTIVATION_FEATURE_NAME + featureNo, featureName);
					featureNo++;
				}
			}

			// Properties.store rewrites the whole file, with INFO_HEADER as its comment line.
			FileOutputStream out = new FileOutputStream(path);
			prop.store(out, this.INFO_HEADER);
			out.close();
		} catch (FileNotFoundException e) {
			throw new XGConverterException(XGConverterExceptionType.FILE_NOT_FOUND, e);
		} catch (IOException e) {
			throw new XGConverterException(XGConverterExceptionType.IO_EXCEPTION, e);
		}

	}

	/**
	 * 与えられたグレード名を内部的なグレード名に変換します。
	 * @param grade グレード名
	 * @return 変換されたグレード名
	 * @throws XGConverterException サポートされていないグレードの場合
	 * @throws NullPointerException グレード名がnullの場合
	 */
	private String convertGrade(String grade) throws XGConverterException{
		if(grade == null){
			throw new NullPointerException("Grade can't be null.");
		}

		String trimedgrade = grade.trim();

		if(trimedgrade.equalsIgnoreCase(SERVER)){
			return SMB;
		}else if(trimedgrade.equalsIgnoreCase(UTILITY)){
			return UTIL;
		}
		// Any other name, including an empty one, is rejected.
		throw new XGConverterException(XGConverterExceptionType.ILLEGAL_ARGUMENT);
	}

	private void initRouteSelector() throws XGConverterException {
		_pathSelector = new RouteSelector(_routeInfo);
	}

	private void optimizeConvertersSetting() throws XGConverterException {
		ConvertersSettingOptimizer result = new ConvertersSettingOptimizer();
		result.optimize(_pathSelector);
		_ConvertersSettingOptimizer = result;
	}

	private void initConverterFactory() throws XGConverterException {
		_converterFactory = new ConverterFactory();
		// Needs optimizeConvertersSetting to have run; otherwise _ConvertersSettingOptimizer is
		// still null.
		_converterFactory.createConverters(_ConvertersSettingOptimizer.getOprimizedResult());
	}

	private void optimizeConverter() throws XGConverterException {
		List converters = _converterFactory.getConverters();
		Iterator converterItr = converters.iterator();
		while(converterItr.hasNext()){
			Converter converter = (Converter)converterItr.next();
			// Every converter sees the same selector and is optimised before any of them converts.
			converter.optimize(_pathSelector);
		}
	}

	private void callConverters() throws XGConverterException {
		List converters = _converterFactory.getConverters();
		int conSize = converters.size();
		// Converters run in list order, and the first failure stops the rest. XGConverterException
		// is rethrown as is; anything else is rethrown as a RuntimeException carrying only the
		// original message.
		for(int i = 0;i < conSize;i++){
			try{
				Converter con = (Converter)converters.get(i);
				con.convert(_region,_pathSelector,_backupDataPath,_convertToPath);
			}catch(XGConverterException ec){
				ec.printStackTrace();
				throw ec;
			}catch(Throwable e){
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	/**
	 * Returns the activation entry from the server info read under the install path.
	 */
	private Map getActivateMap(String xgInstallPath) {
		Map infoMap = SystemInfoUtility.getServerInfo(xgInstallPath);
		return (Map) infoMap.get(SystemInfoUtility.KEY_ACTIVATION);
	}
}
