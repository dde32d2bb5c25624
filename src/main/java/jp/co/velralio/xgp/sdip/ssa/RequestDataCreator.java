/*
 * Collects named parameters for one remote procedure call into a single RpcRequestSetter, then
 * writes the request out, either into a folder through create or into a memory buffer through
 * createOutPutStream. Each setter adds one value under a fixed parameter name from CommonConsts,
 * converting ints, longs and booleans to the types the setter accepts. The methods ending in
 * ForEncryption, plus setUserInfo and setLocalKeyInfo, pass an extra true flag to addValueByMap.
 * Values are set before the request is written, and clean removes what create wrote by deleting
 * the parent folder of the remembered path.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.RpcRequestSetter;
import jp.co.velralio.xgp.sdip.accessor.crypt.CryptKeyInfo;

import org.apache.commons.io.FileUtils;

/**
 * 共通に実装されたrpcWebServiceClientからRCPのWebサービスを呼ぶためのリクエストデータを作成するクラス<br>
 * Webサービスを呼び出すために必要なパラメータをリクエストデータに追加していく
 * 
 */
public class RequestDataCreator {

	/** 共通のパラメータが構築されたリクエスト設定クラス */
	private RpcRequestSetter rpcRequestSetter;

	/** 作成したデータのパス */
	private String createdFilePath;

	/** UserInfo、KeyInfoのマップに空文字の値で追加されるキー */
	private String placeholderKey = "8431647b-32e2-11dd-8cab-d17338ed9145";

	/**
	 * コンストラクター<br>
	 * KeyInfoは設定しない
	 */
	public RequestDataCreator() {
		// The setter is initialized with an explicitly null CryptKeyInfo; the cast selects that
		// init overload rather than the parameterless one used by the other constructor.
		this.rpcRequestSetter = new RpcRequestSetter();
		// cryptKeyInfoはnullで設定する
		this.rpcRequestSetter.init((CryptKeyInfo) null);
		// An empty path means nothing has been written yet, which clean treats as nothing to
		// delete.
		this.createdFilePath = "";
	}

	/**
	 * コンストラクター<br>
	 * 引数のMapは使用しない
	 * 
	 * @param localStockKeyMap
	 *            KeyInfoのMap
	 */
	public RequestDataCreator(Map localStockKeyMap) {
		// The map argument is ignored; this constructor differs from the other only in calling the
		// parameterless init.
		this.rpcRequestSetter = new RpcRequestSetter();
		// cryptKeyInfoは設定していない
		this.rpcRequestSetter.init();
		this.createdFilePath = "";
	}

	/**
	 * 指定されたフォルダにデータを作成する
	 * 
	 * @param folder
	 *            リクエストデータを作成するフォルダ
	 * @throws IOException
	 *             ファイルの生成に失敗した場合
	 */
	public void create(String folder) throws IOException {
		// The path is recorded only after persist returns, so a failed write leaves the previously
		// recorded path unchanged.
		rpcRequestSetter.persist(folder);
		// clean deletes the parent of this path, so everything beside the given folder goes too:
		// create("/tmp/req/x") makes clean remove /tmp/req.
		this.createdFilePath = folder;
	}

	/**
	 * OutPutStreamを作成する。
	 * 
	 * @return 作成したストリーム
	 */
	public ByteArrayOutputStream createOutPutStream() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// An IOException is only printed. The caller still gets the buffer, which may then be
			// empty or hold part of the request, and can tell failure only from its content.
			rpcRequestSetter.persist(baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new buffer is made on every call, so each call serializes the request as it stands at
		// that moment.
		return baos;
	}

	/**
	 * RPC通信が保護通信かの設定
	 * 
	 * @param isSubjectRequired
	 *            保護通信かどうか
	 */
	public void setIsSubjectRequired(Boolean isSubjectRequired) {
		// The Boolean is passed through as given, unlike setGetSystemVersion and
		// setIsSecondaryServer, which box a primitive.
		this.rpcRequestSetter.addValueByBoolean(
				CommonConsts.PARAMNAME_ISSUBJECTREQUIRED, isSubjectRequired);
	}

	/**
	 * MethodNameの設定
	 * 
	 * @param methodName
	 *            methodName
	 */
	public void setMethodName(String methodName) {
		// The method name is held apart from the named parameters, through setMethodName rather
		// than an addValue call.
		this.rpcRequestSetter.setMethodName(methodName);
	}

	/**
	 * Categoryのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setCategory(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_CATEGORY,
				value);
	}

	/**
	 * TargetIdのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setTargetId(Map value) {
		this.rpcRequestSetter
				.addValueByMap(CommonConsts.PARAMNAME_TARGETID, value);
	}

	/**
	 * TargetParamのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setTargetParam(Map value) {
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_TARGETPARAM,
				value);
	}

	/**
	 * ＜暗号化する＞<br>
	 * ＜暗号化なし＞のパラメータがあるmapについては個別にこのメソッドを使ってください
	 * 
	 * @param value
	 *            ＜暗号化する＞＜暗号化なし＞でに区別があるmap
	 */
	public void setTargetParamForEncryption(Map value) {
		// Uses the same parameter name as setTargetParam; the only difference is the true flag,
		// which this method's comment ties to entries marked for encryption.
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_TARGETPARAM,
				value, true);
	}

	/**
	 * SystemParametersのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setSystemParameters(Map value) {
		this.rpcRequestSetter.addValueByMap(
				CommonConsts.PARAMNAME_SYSTEMPARAMETERS, value);
	}

	/**
	 * SystemParametersのセット<br>
	 * ＜暗号化する＞＜暗号化なし＞でに区別があるmapを設定する場合、明示的に暗号化するフラグをつける
	 * 
	 * @param value
	 *            value
	 */
	public void setSystemParametersForEncryption(Map value) {
		this.rpcRequestSetter.addValueByMap(
				CommonConsts.PARAMNAME_SYSTEMPARAMETERS, value, true);
	}

	/**
	 * UiPartsのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setUiParts(Map value) {
		this.rpcRequestSetter
				.addValueByMap(CommonConsts.PARAMNAME_UIPARTS, value);
	}

	/**
	 * TransmitStatusMapのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setTransmitStatusMap(Map value) {
		this.rpcRequestSetter.addValueByMap(
				CommonConsts.PARAMNAME_TRANSMITSTATUSMAP, value);
	}

	/**
	 * FileIdのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setFileId(List value) {
		this.rpcRequestSetter.addValueByList(CommonConsts.PARAMNAME_FILEID,
				value);
	}

	/**
	 * CurrentProjectIdのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setCurrentProjectId(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_CURRENTPROJECTID, value);
	}

	/**
	 * PluginIdのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setPluginId(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_PLUGINID, value);
	}

	/**
	 * PluginTypeのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setPluginType(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_PLUGINTYPE, value);
	}

	/**
	 * PluginIndexのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setPluginIndex(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_PLUGININDEX, value);
	}

	/**
	 * PartsIDのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setPartsID(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_PARTSID,
				value);
	}

	/**
	 * EventIDのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setEventID(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_EVENTID,
				value);
	}

	/**
	 * AuthProfileIdのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setAuthProfileId(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_AUTHPROFILEID, value);
	}

	/**
	 * UserInfoをセット<br>
	 * ＜暗号化する＞<br>
	 * 
	 * @param value
	 *            value
	 */
	public void setUserInfo(Map value) {
		// 固定のキーを空文字の値で追加する
		value.put(placeholderKey, "");
		// The put changes the caller's map, so the fixed key stays in it after this call. A null
		// map fails with NullPointerException before anything is added to the request.
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_USERINFO,
				value, true);
	}

	/**
	 * UserInfoをセット(暗号化される内容のみ)
	 * 
	 * @param value
	 *            value
	 */
	public void setUserInfoForEncryption(Map value) {
		// Unlike setUserInfo, this adds the map unchanged, without the fixed empty-valued key.
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_USERINFO,
				value, true);
	}

	/**
	 * KeyInfoをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setLocalKeyInfo(Map value) {
		// As in setUserInfo, the caller's map gains the fixed key with an empty value before it is
		// added with the true flag.
		value.put(placeholderKey, "");
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_KEY_INFO,
				value, true);
	}

	/**
	 * Languageのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setLanguage(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_LANGUAGE,
				value);
	}

	/**
	 * IsArmadaModeのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setIsArmadaMode(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_ISARMADAMODE, value);
	}

	/**
	 * Idのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setId(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_ID, value);
	}

	/**
	 * FileOrderのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setFileOrder(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_FILEORDER, value);
	}

	/**
	 * DocBasicPropのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setDocBasicProp(Map value) {
		this.rpcRequestSetter.addValueByMap(
				CommonConsts.PARAMNAME_DOCBASICPROP, value);
	}

	/**
	 * FilePropのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setFileProp(Map value) {
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_FILEPROP,
				value);
	}

	/**
	 * ItemIdのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setItemId(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_ITEMID,
				value);
	}

	/**
	 * ItemTypeのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setItemType(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_ITEMTYPE,
				value);
	}

	/**
	 * GetSystemVersionのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setGetSystemVersion(boolean value) {
		// The primitive is boxed because addValueByBoolean takes a Boolean object.
		this.rpcRequestSetter.addValueByBoolean(
				CommonConsts.PARAMNAME_GETSYSTEMVERSION, new Boolean(value));
	}

	/**
	 * SearchParamのセット
	 * 
	 * @param value
	 *            value
	 */
	public void setSearchParam(Map value) {
		this.rpcRequestSetter.addValueByMap(
				CommonConsts.PARAMNAME_SEARCHPARAM, value);
	}

	/**
	 * EventIdをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setEventId(int value) {
		// Writes under the same PARAMNAME_EVENTID as setEventID, converting the int to decimal
		// text, so 42 becomes "42"; both setters target one parameter name.
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_EVENTID, Integer.toString(value));
	}

	/**
	 * Parameterをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setParameter(Map value) {
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_PARAMETER,
				value);
	}

	/**
	 * Parameterをセット<br>
	 * ＜暗号化する＞＜暗号化なし＞でに区別があるmapを設定する場合、明示的に暗号化するフラグをつける
	 * 
	 * @param value
	 *            Map
	 */
	public void setEventParameterForEncryption(Map value) {
		// Shares PARAMNAME_PARAMETER with setParameter; only the true flag differs.
		this.rpcRequestSetter.addValueByMap(CommonConsts.PARAMNAME_PARAMETER,
				value, true);
	}

	/**
	 * LineLengthをセット
	 * 
	 * @param lineLength
	 *            lineLength
	 */
	public void setLinelength(int lineLength) {
		// Numbers are sent as decimal strings, so a lineLength of 40 becomes "40".
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_LINELENGTH, Integer.toString(lineLength));
	}

	/**
	 * LineCountをセット
	 * 
	 * @param lineCount
	 *            lineCount
	 */
	public void setLineCount(int lineCount) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_LINECOUNT,
				Integer.toString(lineCount));
	}

	/**
	 * ScreenIdをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setScreenId(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_SCREENID,
				value);
	}

	/**
	 * PartIdをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setPartId(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_PARTID,
				value);
	}

	/**
	 * IconNameをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setIconName(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_ICONNAME,
				value);
	}

	/**
	 * MainServerURLをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setMainServerUrl(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_MAINSERVERURL, value);
	}

	/**
	 * FileSizeをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setFileSize(long value) {
		// Long.toString keeps sizes beyond the int range intact, so 5000000000 is sent as
		// "5000000000".
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_FILE_SIZE, Long.toString(value));
	}

	/**
	 * FileNameをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setFileName(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_FILE_NAME, value);
	}

	/**
	 * SavePathをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setSavePath(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_SAVE_PATH,
				value);
	}

	/**
	 * SyncTypeをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setSyncType(String value) {
		this.rpcRequestSetter.addValueByString(CommonConsts.PARAMNAME_SYNC_TYPE,
				value);
	}

	/**
	 * Devicesをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setDevices(List value) {
		this.rpcRequestSetter
				.addValueByList(CommonConsts.PARAMNAME_DEVICES, value);
	}

	/**
	 * SettingDataをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setSettingData(Map value) {
		this.rpcRequestSetter
				.addValueByMap(CommonConsts.PARAMNAME_SETTING_DATA, value);
	}

	/**
	 * ProfileIdをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setProfileId(String value) {
		this.rpcRequestSetter.addValueByString(
				CommonConsts.PARAMNAME_PROFILE_ID, value);
	}

	/**
	 * IsSecondaryServerをセット
	 * 
	 * @param value
	 *            value
	 */
	public void setIsSecondaryServer(boolean value) {
		this.rpcRequestSetter.addValueByBoolean(
				CommonConsts.PARAMNAME_IS_SECONDARY_SERVER, new Boolean(value));
	}

	/**
	 * 作成さされたデータを破棄する
	 */
	public void clean() {

		// 作成されたデータがないときは削除しない
		if (this.createdFilePath.length() == 0) {
			// An empty path means create never succeeded or clean already ran, so there is nothing
			// to delete.
			return;
		}

		// getParentFile returns null for a path with no parent part, such as a bare folder name,
		// and then nothing is deleted.
		java.io.File deleteFolder = new File(this.createdFilePath).getParentFile();
		if (deleteFolder != null && deleteFolder.exists()) {
			try {
				// The parent folder is deleted recursively, including any other files in it.
				FileUtils.deleteDirectory(deleteFolder);
			} catch (IOException e) {
				// A failed deletion is only printed; the path is still cleared below, so a later
				// clean will not retry.
				e.printStackTrace();
			}
		}

		// Clearing the path makes a repeated clean do nothing.
		this.createdFilePath = "";
	}

}
