/*
 * Tracks one upload's state across screens: a completion flag and final result, the completion
 * screen to show, a counter over the documents being transmitted, and a map that collects the
 * selected files, their properties, distribution data, target parameters, the Subject and the
 * previous system mode. Selected files are moved into a directory named after the upload id,
 * either one at a time by renameFile or in a batch by saveUpLoadDataToHDD.
 * createFileNameOrderReference records the file list in an XML file that getFileNameOrderReference
 * reads back. uploadId is concatenated into every path as is, so a path built before setId
 * contains the text null.
 */
package jp.co.velralio.xgp.sdip.ssa.spul;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.ssa.CommonUtils;
import jp.co.velralio.xgp.sdip.ssa.ScreenAgent;
import jp.co.velralio.xgp.sdip.ssa.SettingInfoGetter;
import jp.co.velralio.xgp.sdip.ssa.XmlAnalyzer;
import jp.co.velralio.xgp.sdip.ssa.XmlSetter;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;

public class UploadInfo{
	
	private boolean complete = false; // アップロードの完了したか否か
	private SimpleResult result; // 最終的にユーザーに返す結果

	/**
	 * Starts at 0 and is changed only by incrementFileOrderForTransmit or setFileOrderForTransmit;
	 * nothing here checks it against the number of saved files.
	 */
	private int fileOrderForTransmit;	// DaasC転送中のファイルの指標

	/**
	 * Null until setSa4LastSystemMode or setSa4SystemMode runs; whichever runs later wins.
	 */
	private ScreenAgent sa4SystemMode;

	private String uploadId; // アップロードのID
	/**
	 * Keyed by SSAConstants UPLOAD_INFO_SAVE_* names; the file-list key holds File objects from
	 * saveFile or absolute path strings from renameFile, and the file-property key holds a list of
	 * Maps.
	 */
	private Map upLoadDataMap = new HashMap(); // UploadInfo格納用Map
	/**
	 * Null until renameFile or saveUpLoadDataToHDD builds it; deleteSavedUploadData deletes its
	 * parent, not this directory alone.
	 */
	private String saveDirectory; // 保存先ディレクトリパス
	/**
	 * Kept outside the map so that it survives deleteSavedUploadData clearing the map and lets
	 * saveCurrentSystemMode store the mode from the previous call.
	 */
	private String lastSystemMode = null; //直前のシステムモード
	private boolean reuploadSupported = true;

	public UploadInfo(){
		fileOrderForTransmit = 0;
		saveDirectory = null;
	}

	public void setId(String uploadId){
		this.uploadId = uploadId;
	}
	public boolean isComplete() {
		return complete;
	}

	public SimpleResult getResult() {
		return result;
	}

	public void completed() {
		this.complete = true;
	}

	public void setResult(SimpleResult result) {
		this.result = result;
	}

	

	/**
	 * 直前のシステムモードに合わせて、アップロード完了画面を取得する
	 * 
	 * @param screenAgent4Embedded 組み込み画面
	 * @param screenAgent4Server SPUL画面
	 */
	public void setSa4LastSystemMode(ScreenAgent screenAgent4Embedded, ScreenAgent screenAgent4Server) {
		// Throws NullPointerException if saveCurrentSystemMode has not run first, because the map
		// then has no last-system-mode entry. Any value other than embedded selects screenAgent4Server.
		if (((String)upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_LAST_SYSTEM_MODE)).equals(SSAConstants.SYSTEM_MODE_EMBEDDED)) {
			this.sa4SystemMode = screenAgent4Embedded;
		} else {
			this.sa4SystemMode = screenAgent4Server;
		}
	}

	/**
	 * 正常終了時もしくはΣSDKエラー時に、アップロード完了画面を設定する
	 * 
	 * @param sa アップロード完了画面
	 */
	public void setSa4SystemMode(ScreenAgent sa) {
		this.sa4SystemMode = sa;
	}

	/**
	 * アップロード完了画面を取得する
	 * 
	 * @return アップロード完了画面
	 */
	public ScreenAgent getSa4SystemMode() {
		return this.sa4SystemMode;
	}

	public void setIsReupLoadSupported(boolean isReupLoadSupported){
		this.reuploadSupported = isReupLoadSupported;
	}

	public boolean getIsReupLoadSupported(){
		return this.reuploadSupported;
	}
	

	//DaaS-C転送中のドキュメントの指標のインクリメント
	public void incrementFileOrderForTransmit(){
		this.fileOrderForTransmit++;
	}
	//DaaS-C転送中のドキュメントの指標の取得
	public int getFileOrderForTransmit(){
		return this.fileOrderForTransmit;
	}
	//DaaS-C転送中のドキュメントの指標のセット
	public void setFileOrderForTransmit(int idx){
		this.fileOrderForTransmit = idx;
	}

	/**
	 * 保存されているアップロードデータを削除する
	 * 
	 */
	public void deleteSavedUploadData() {
		// Clearing keeps the same map instance, so a reference earlier returned by
		// getUpLoadDataMap also sees it empty.
		if (this.upLoadDataMap != null) this.upLoadDataMap.clear();

		if (this.saveDirectory != null) {
			// For a directory set by renameFile the parent is <data>/tmp/ssa/<uploadId>, which
			// also holds nameOrderReference.xml, so both the saved files and the reference are
			// removed.
			File tmpDir = new File(saveDirectory).getParentFile();
			try {
				FileUtils.deleteDirectory(tmpDir);
			} catch (IOException e) {
				// A failed delete is only printed; the map is already cleared and no exception
				// reaches the caller.
				e.printStackTrace();
			}
		}
	}

	/**
	 * アップロードデータを取得する.
	 * upLoadDataMapが存在しない場合は、メモリ上から読み出し
	 * 
	 * @return アップロードデータ
	 */
	public Map getUpLoadDataMap() throws SSAException, IOException, ClassNotFoundException {
		if(this.upLoadDataMap == null || this.upLoadDataMap.isEmpty()) {
			this.upLoadDataMap = getUpLoadDataFromHDD();
		}
		return this.upLoadDataMap;
	}

	/**
	 * 直前のシステムモードを設定する。
	 * 
	 * @param value システムモード
	 */
	private void putLastSystemMode(String value) {
		this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_LAST_SYSTEM_MODE, value);
	}

	/**
	 * 直前のシステムモードを保存
	 * 
	 * @param smode システムモード
	 */
	public void saveCurrentSystemMode(String smode) {
		// Example: a first call with A stores A in the map and remembers A; a second call with B
		// stores A and remembers B, so from the second call on the map entry trails by one call.
		if (this.lastSystemMode != null) {
			putLastSystemMode(this.lastSystemMode);
		} else {
			putLastSystemMode(smode);
		}
		this.lastSystemMode = smode;
	}
	
	/**
	 * アップロード画面で選択したドキュメントをUploadInfoに保存する
	 * 
	 * @param file アップロード画面で選択したドキュメント
	 */
	public void saveFile(File file) {

		// Entries keep call order; saveUpLoadDataToHDD and deleteOriginalUpLoadDataFromHDD later
		// cast each entry to File.
		List tmpList = (List) this.upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		if(tmpList == null) {
			tmpList = new ArrayList();
			tmpList.add(file);
			this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST, tmpList);
		}
		else {
			tmpList.add(file);
		}

	}

	public String renameFile(File file) throws IOException {

		List tmpList = (List) this.upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		if(tmpList == null) {
			tmpList = new ArrayList();
			this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST, tmpList);
		}
		// Taken before the add, so the insert at this index appends to the end.
		int tmpNum = tmpList.size();

		String dir = SettingInfoGetter.getDataPath();
		StringBuffer strBuf = new StringBuffer(dir);
		// Adds a separator only when the data path lacks one, so /var/data and /var/data/ give the
		// same directory.
		if(!dir.endsWith("/")) strBuf.append("/");
		strBuf.append("tmp");
		strBuf.append("/");
		strBuf.append("ssa");
		strBuf.append("/");
		strBuf.append(this.uploadId);

		strBuf.append("/");
		strBuf.append(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		this.saveDirectory = strBuf.toString();

		File dirFile = new File(this.saveDirectory);
		if(!dirFile.exists()) dirFile.mkdirs();
		// Switches to the absolute form only when the directory exists, so a relative data path
		// still yields an absolute return value; if mkdirs failed, the built string is kept.
		if(dirFile.isDirectory()) this.saveDirectory = dirFile.getAbsolutePath();

		strBuf = new StringBuffer(this.saveDirectory);
		strBuf.append("/");
		strBuf.append(file.getName());
		String saveFilePath = strBuf.toString();

		File saveFile = new File(saveFilePath);
		File parentName = saveFile.getParentFile();
		parentName.mkdirs();

		// renameTo reports failure by returning false, for example across file systems; the
		// copy-then-delete fallback removes the source either way, and a copy failure throws
		// IOException before the list is updated.
		boolean res = file.renameTo(saveFile);
		if(!res) {
			FileUtils.copyFile(file, saveFile);
			if(file.exists()) file.delete();
		}
		tmpList.add(tmpNum, saveFile.getAbsolutePath());
		return saveFile.getAbsolutePath();
	}
	
	/**
	 * Writes the current file list, in order, to nameOrderReference.xml through XmlSetter; run it
	 * after the files are saved so the XML matches the list.
	 */
	public void createFileNameOrderReference() throws IOException {
		
		List tmpList = (List) this.upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		
		XmlSetter xs = new XmlSetter();
		xs.setFileOrderReference(tmpList);
		
		String referencePath = getNameOrderReferencePath();
		xs.create(referencePath);
		
	}
	
	/**
	 * Reads back what createFileNameOrderReference wrote for the same uploadId; Analyze has to run
	 * before the getter.
	 */
	public List getFileNameOrderReference() throws IOException {
		
		String referencePath = getNameOrderReferencePath();
		XmlAnalyzer xa = new XmlAnalyzer();
		xa.Analyze(referencePath);
		return xa.getFileNameOrderReference();
	}
	
	/**
	 * Same prefix as the renameFile directory, but the XML sits directly in the upload directory,
	 * e.g. /var/data/tmp/ssa/u1/nameOrderReference.xml, outside the file-list subdirectory.
	 */
	private String getNameOrderReferencePath() {
		
		String dir = SettingInfoGetter.getDataPath();
		StringBuffer strBuf = new StringBuffer(dir);
		if(!dir.endsWith("/")) strBuf.append("/");
		strBuf.append("tmp");
		strBuf.append("/");
		strBuf.append("ssa");
		strBuf.append("/");
		strBuf.append(this.uploadId);
		
		strBuf.append("/");
		strBuf.append("nameOrderReference.xml");
		
		return strBuf.toString();
	}
	
	/**
	 * アップロード画面で選択したドキュメントのファイルプロパティをUploadInfoに保存する
	 * 
	 * @param fileProp アップロード画面で選択したドキュメントのファイルプロパティ
	 */
	public void saveFileProp(Map fileProp) {
		
		// One entry per call in call order; nothing here ties an index in this list to an index in
		// the file list.
		List tmpList = (List) this.upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_PROP_LIST);
		if(tmpList == null) {
			tmpList = new ArrayList();
			tmpList.add(fileProp);
			this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_FILE_PROP_LIST, tmpList);
		}
		else {
			tmpList.add(fileProp);
		}
	}

	public void saveDocBasicProp(Map docBasicProp) {
		// Replaces any earlier value under this key, so only the latest map is kept; the
		// distribution data, target parameter and Subject saves below behave the same way.
		this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_DOC_BASIC_PROP, docBasicProp);
	}

	/**
	 * ジョブ実行時の配信先情報をUploadInfoに保存する
	 * 
	 * @param distData 配信先情報
	 */
	public void saveDistData(Document distData) {
		this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_DIST_DATA, distData);
	}

	/**
	 * ターゲットアプリ選択時に選択したターゲットアプリを保存する
	 * ログイン画面をスキップするときに使われる
	 * 
	 * @param savedTargetParam 選択したターゲットアプリ情報
	 */
	public void saveTargetParam(Map savedTargetParam) {
		this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_TARGET_PARAM, savedTargetParam);
	}

	/**
	 * SubjectをUploadInfoに保存する
	 * 
	 * @param subject 保存するSubject
	 */
	public void saveSubject(Subject subject) {
		this.upLoadDataMap.put(SSAConstants.UPLOAD_INFO_SAVE_SUBJECT, subject);
	}

	/**
	 * アップロード時のドキュメントデータをHDDに保存する
	 * 
	 * @return 保存先のディレクトリ
	 */
	public String saveUpLoadDataToHDD() throws IOException {

		String dir = SettingInfoGetter.getDataPath();
		StringBuffer strBuf = new StringBuffer(dir);

		strBuf.append("/");
		strBuf.append("ssa");
		strBuf.append("/");
		strBuf.append(this.uploadId);

		strBuf.append("/");
		strBuf.append(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		this.saveDirectory = strBuf.toString();

		File dirFile = new File(this.saveDirectory);
		if(!dirFile.exists()) dirFile.mkdirs();
		if(dirFile.isDirectory()) this.saveDirectory = dirFile.getAbsolutePath();

		// Requires saveFile to have run at least once: without the list, the size calls throw
		// NullPointerException.
		List tmpDocList = (List) this.upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		if(SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("UploadInfo", "saveUpLoadDataToHDD - file number: "+tmpDocList.size());
		}

		for(int i = 0; i < tmpDocList.size(); i++) {

			strBuf = new StringBuffer(this.saveDirectory);
			strBuf.append("/");
			// Each file gets its own subdirectory named by its list index, so same-named files do
			// not collide: two a.pdf files land in .../0/a.pdf and .../1/a.pdf.
			strBuf.append(Integer.toString(i));
			strBuf.append("/");
			File tmpFile = (File)tmpDocList.get(i);
			strBuf.append(tmpFile.getName());

			String saveFilePath = strBuf.toString();
			File saveFile = new File(saveFilePath);
			File parentName = saveFile.getParentFile();
			parentName.mkdirs();

			boolean res = tmpFile.renameTo(saveFile);
			if(!res) {
				FileUtils.copyFile(tmpFile, saveFile);
				if(tmpFile.exists()) tmpFile.delete();
			}
			// The entry now points at the saved copy, so a later deleteOriginalUpLoadDataFromHDD
			// acts on these new paths.
			tmpDocList.set(i, new File(saveFilePath));

		}

		return this.saveDirectory;
	}

	/**
	 * 保持しているアップロードデータを返す
	 * 
	 * @return アップロードデータ
	 */
	public Map getUpLoadDataFromHDD() throws SSAException {
		// Returns the in-memory map as is; no file is read.
		return this.upLoadDataMap;
	}
	
	/**
	 *  保存されている元データを削除する
	 */
	public void deleteOriginalUpLoadDataFromHDD() {
		// Deletes each listed file that still exists; directories stay, and a missing list throws
		// NullPointerException.
		List tmpDocList = (List) this.upLoadDataMap.get(SSAConstants.UPLOAD_INFO_SAVE_FILE_LIST);
		File tmpFile;
		for (int i = 0; i < tmpDocList.size(); i++) {
			tmpFile = (File)tmpDocList.get(i);
			if (tmpFile.exists()) tmpFile.delete();
		}
	}
}
