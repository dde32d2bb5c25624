/*
 * Reads the result of a remote procedure call through one RpcResponseGetter and exposes its named
 * return values as maps, lists, strings and booleans. Analyze or analyzeInputStream must run first
 * to load the response, and every getter then reads from that loaded state. getSimpleResult
 * rebuilds a DefaultSimpleResult from several optional arguments, looking up each name without
 * regard to case. clean removes the response file that Analyze read.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.RpcResponseGetter;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.ssa.type.impl.DefaultSimpleResult;

import org.apache.commons.io.FileUtils;

/**
 * 共通に実装されたrpcWebServiceClientからRCPのWebサービスの結果を取得するクラス
 * 
 */
public class ResponseDataAnalyzer {

	/**
	 * 通信データからデータを取得するために使用する
	 */
	private RpcResponseGetter responseGetter;

	/**
	 * 解析したパス
	 */
	private String analyzedFilePath;

	/**
	 * コンストラクター
	 */
	public ResponseDataAnalyzer() {
		this.responseGetter = new RpcResponseGetter();
		// An empty path tells clean that no file was analyzed.
		this.analyzedFilePath = "";
	}

	/**
	 * 指定されたフォルダのデータを取得する
	 * 
	 * @param folder
	 *            リクエストデータが存在するフォルダ
	 * @throws IOException
	 *             取得に失敗した場合
	 */
	public void Analyze(String folder) throws IOException {
		this.responseGetter.init(folder);
		// Only the folder variant records a path; a response read from a stream leaves the path as
		// it was, so clean deletes nothing for it.
		this.analyzedFilePath = folder;
	}

	/**
	 * 入力ストリームから結果を取得する
	 * 
	 * @param ins
	 *            入力ストリーム
	 * @throws IOException
	 *             取得に失敗した場合
	 */
	public void analyzeInputStream(InputStream ins) throws IOException {
		this.responseGetter.init(ins);
		// The stream is closed here after loading, so callers cannot reuse it; if init throws, the
		// close is skipped and the stream stays open.
		ins.close();
	}

	/**
	 * MethodNameを取得する
	 * 
	 * @return methodName
	 * 
	 */
	public String getMethodName() {
		return this.responseGetter.getMethodName();
	}

	/**
	 * Mapを取得する
	 * 
	 * @return map
	 * 
	 */
	public Map getMap() {
		return this.responseGetter
				.getArgumentValueByMap(CommonConsts.RETURNVALUE_MAP);
	}

	/**
	 * 例外Mapを取得する
	 * 
	 * @return map
	 * 
	 */
	public Map getExceptionMap() {
		return this.responseGetter
				.getArgumentValueByMap(CommonConsts.RETURNVALUE_EXCEPTION_MAP);
	}

	/**
	 * Listを取得する
	 * 
	 * @return list
	 * 
	 */
	public List getList() {
		return this.responseGetter
				.getArgumentValueByList(CommonConsts.RETURNVALUE_LIST);
	}

	/**
	 * ExceptionTypeを取得する
	 * 
	 * @return exception type
	 * 
	 */
	public String getExceptionTypeString() {

		List argumentNameList = this.responseGetter.getArgumentNameList();

		// The name list is checked first, so a missing argument yields null and the getter is
		// never asked for an absent name.
		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_EXCEPTION_TYPE_STRING)) {
			return this.responseGetter
					.getArgumentValueByString(CommonConsts.RETURNVALUE_EXCEPTION_TYPE_STRING);
		}

		return null;
	}

	/**
	 * Exception messageを取得する
	 * 
	 * @return exception message
	 * 
	 */
	public String getExceptionMessageString() {

		List argumentNameList = this.responseGetter.getArgumentNameList();

		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_EXCEPTION_MESSAGE_STRING)) {
			return this.responseGetter
					.getArgumentValueByString(CommonConsts.RETURNVALUE_EXCEPTION_MESSAGE_STRING);
		}

		return null;
	}

	/**
	 * SimpleResultを取得する
	 * 
	 * @return SimpleResult
	 * 
	 */
	public SimpleResult getSimpleResult() {

		List argumentNameList = this.responseGetter.getArgumentNameList();

		DefaultSimpleResult simpleResult = new DefaultSimpleResult();

		// 結果
		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_SIMPLERESULT_RESULTTYPE)) {

			// The result type arrives as text and is parsed at each comparison. A value that is
			// not an integer throws NumberFormatException, and a number that matches none of the
			// three types leaves the result unset.
			String resultType = this.responseGetter
					.getArgumentValueByString(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULTTYPE);

			// TYPE_STRING
			if (Integer.parseInt(resultType) == SimpleResult.RESULT_TYPE_STRING) {
				simpleResult
						.setResult(this.responseGetter
								.getArgumentValueByString(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULT));
			}

			// TYPE_LIST
			if (Integer.parseInt(resultType) == SimpleResult.RESULT_TYPE_LIST) {
				simpleResult
						.setResult(this.responseGetter
								.getArgumentValueByList(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULT));
			}

			// TYPE_MAP
			if (Integer.parseInt(resultType) == SimpleResult.RESULT_TYPE_MAP) {
				simpleResult
						.setResult(this.responseGetter
								.getArgumentValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULT));
			}
		}

		// Modifying Attributes
		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_SIMPLERESULT_MODATTRIBUTES)) {
			simpleResult.setModifyingAttributes(this.responseGetter
					.getArgumentValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_MODATTRIBUTES));
		}

		// ParameterData
		Map tempParameterWithEncryption = null;
		Map tempParameterWithoutEncryption = null;
		Map parameter = null;
		List requiredParameter = null;

		// Parameter
		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITHOUT_ENCRYPTION)) {
			tempParameterWithoutEncryption = this.responseGetter
					.getArgumentValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITHOUT_ENCRYPTION);
		}

		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITH_ENCRYPTION)) {
			tempParameterWithEncryption = this.responseGetter
					.getArgumentValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITH_ENCRYPTION);
		}

		// 暗号化の有り無しをまとめる
		if (tempParameterWithEncryption != null
				|| tempParameterWithoutEncryption != null) {
			// A merged map is made only if at least one part exists, so parameter stays null when
			// both are absent.
			parameter = new HashMap();
			if (tempParameterWithEncryption != null) {
				parameter.putAll(tempParameterWithEncryption);
			}
			if (tempParameterWithoutEncryption != null) {
				// The unencrypted map is copied last, so its value wins on a key present in both:
				// {a=1} encrypted and {a=2} unencrypted give {a=2}.
				parameter.putAll(tempParameterWithoutEncryption);
			}
		}

		// Required Parameter
		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_REQUIREDPARAMETER)) {
			requiredParameter = this.responseGetter
					.getArgumentValueByList(CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_REQUIREDPARAMETER);
		}

		// Map型でParameterDataを管理する
		Map parameterData = new HashMap();

		if (parameter != null) {
			parameterData.put(SSAConstants.GET_UI_PARAMS, parameter);
		}

		if (requiredParameter != null) {
			parameterData.put(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST,
					requiredParameter);
		}

		// The parameter data map is always set, even when empty. The merged parameters go under
		// GET_UI_PARAMS and the required list under GET_UI_REQUIRED_PARAMS_LIST.
		simpleResult.setParameterData(parameterData);

		// screenID
		if (containsArgumentName(argumentNameList,
				CommonConsts.RETURNVALUE_SIMPLERESULT_SCREENID)) {
			simpleResult
					.setScreenId(this.responseGetter
							.getArgumentValueByString(CommonConsts.RETURNVALUE_SIMPLERESULT_SCREENID));
		}

		return simpleResult;
	}

	/**
	 * Stringを取得する
	 * 
	 * @return String
	 * 
	 */
	public String getString() {
		return this.responseGetter
				.getArgumentValueByString(CommonConsts.RETURNVALUE_STRING);
	}

	/**
	 * Booleanを取得する
	 * 
	 * @return Boolean
	 * 
	 */
	public boolean getBoolean() {
		return this.responseGetter
				.getArgumentValueByBoolean(CommonConsts.RETURNVALUE_BOOLEAN);
	}

	/**
	 * オブジェクトを破棄する
	 */
	public void clean() {

		// 解析されたデータがないときは削除しない
		if (this.analyzedFilePath.length() == 0) {
			// An empty path means Analyze was not used or clean already ran.
			return;
		}

		java.io.File deleteFolder = new File(this.analyzedFilePath)
				.getParentFile();
		if (deleteFolder != null && deleteFolder.exists()) {
			// フォルダの中のファイルが1つだけならフォルダごと削除し、それ以外は解析したファイルのみ削除する
			if (deleteFolder.listFiles().length == 1) {
				// A single entry in the folder is taken to be the analyzed file, so the folder
				// itself is removed. If /tmp/res holds only resp.xml, the whole folder is deleted;
				// with a second file present, only resp.xml goes.
				try {
					FileUtils.deleteDirectory(deleteFolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// File.delete reports failure by returning false, which is ignored here.
				new File(this.analyzedFilePath).delete();
			}
		}

		// Clearing the path makes a second clean do nothing.
		this.analyzedFilePath = "";

	}

	/**
	 * 指定された文字列がリストに含まれるか(大文字小文字を区別しない)
	 * 
	 * @param list
	 *            リスト
	 * @param str
	 *            指定された文字列
	 * @return 文字列が存在する場合、true
	 */
	private static boolean containsArgumentName(List list, String str) {

		boolean result = false;

		// A null name list counts as not containing the name.
		if (list == null) {
			return result;
		}

		for (int i = 0; list.size() > i; i++) {
			// Each element is cast to String and compared without regard to case, so a list with a
			// null or non-String entry throws an exception here.
			if (((String) list.get(i)).equalsIgnoreCase(str)) {
				return true;
			}
		}

		return result;
	}

}
