/*
 * Routes each job's document by matching one of its properties against a regex routing table, then
 * writing the table's result into an output property of the DocumentHandler. execute wraps
 * doExecute, which checks the node parameters and creates a single shared RegexTableAccess on
 * first use. It then passes the four parameters to that accessor and either writes the matched
 * value or applies the configured unmatch mode. The success result and any PluginException both
 * get a plugin_parameter map built from the same four parameters for the operation log. uiEvent
 * serves two screens: a settings screen handed to a handler loaded by class name, and a validation
 * screen that checks whether a named table exists.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.regexrouting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.util.SystemLogWrapper;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexRoutingConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableAccess;

import org.apache.commons.lang.StringUtils;

/**
 * This class is the implementation class of RegexRouting.
 *
 */
public class RegexRouting implements FilterPluginInterface {

	/**
	 * Each node parameter key is the same string RegexRoutingConstants uses, so
	 * makeRegexRoutingParam copies every value under an unchanged key.
	 */
	public static final String PARAM_TABLE_NAME = RegexRoutingConstants.REGEX_ROUTING_TABLENAME;
	public static final String PARAM_COMP_DOC_PROPERTY = RegexRoutingConstants.REGEX_ROUTING_COMP_DOCPROP;
	public static final String PARAM_UNMATCH_MODE = RegexRoutingConstants.REGEX_ROUTING_UNMATCH_MODE;
	public static final String PARAM_OUTPUT_DOC_PROPERTY = RegexRoutingConstants.REGEX_ROUTING_OUTPUT_DOCPROP;
	/**
	 * Prefix under which jobId, the comparison property and the result property are read and
	 * written on the DocumentHandler.
	 */
	public static final String DH_PREFIX_BASIC = "basic";
	
	/**
	 * Created by the first call to initializeRegexManager and then reused by every later execute
	 * and validation-screen uiEvent on this instance.
	 */
	private RegexTableAccess _regexTableAccessor = null;
	/**
	 * Passed to RegexTableAccess.initialize only when mockTestFlag is true.
	 */
	private String mockPluginPath = "src/test/resources/";
	/**
	 * Set only through the boolean constructor; the default constructor leaves it false, so the
	 * no-argument initialize is used.
	 */
	private boolean mockTestFlag = false;

	private String pluginID = "@RegexRouting";

	/**
	 * Component ID passed with every log and failure call in this class.
	 */
	static final String COMPONENT_ID  = "plgflreg";

	/**
	 * default constructor
	 */
	public RegexRouting(){

	}
	
	/**
	 * constructor
	 */
	public RegexRouting(boolean funcMode){
		// True makes initializeRegexManager load tables from mockPluginPath instead of calling the
		// no-argument initialize.
		this.mockTestFlag = funcMode;
	}

	/**
	 * Initializes the plug-in.
	 *
	 * @param nMode             The initialization mode.
	 *
	 * @return                  Indicates whether the initialization of the plug-in was successful.
	 *                               true:       The initialization was successful.
	 *                               false:      The initialization was not successful.
	 */
	@Override
	public boolean initialize(int nMode) throws PluginException {
		// The table accessor is set up lazily by initializeRegexManager on the first execute or
		// validation-screen event, so no work is done here.
		return true;
	}

	/**
	 * result starts true and only the creation branches reassign it, so this returns true whenever
	 * the accessor already exists. If initialize returns false, the accessor stays assigned, so
	 * later calls skip initialization and return true. A false result is logged under code
	 * 53140004. sJobID may be null, as it is when uiEvent calls this.
	 */
	private boolean initializeRegexManager(String sJobID) throws PluginException {

		boolean result = true;
		
		if(mockTestFlag){
			// 単体テスト用
			String sPluginPath = mockPluginPath; 
			if (null == _regexTableAccessor) {
				_regexTableAccessor = new RegexTableAccess();
				result = _regexTableAccessor.initialize(sPluginPath);
			}
		} else {
			// 本番用
			if (null == _regexTableAccessor) {
				_regexTableAccessor = new RegexTableAccess();
				result = _regexTableAccessor.initialize();
			}

		}

		if (!result) {
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140004, ExceptionType.FAILED_TO_PROCESS_DATA,
			                                getPluginID(), "initializeRegexManager",
			                                "Fail to initialize regex table manager.");
		}

		return result;
	}

	/**
	 * Reads jobId first so that every failure log can carry it. It then checks, in order, null
	 * inputs, the mode, the table name, the comparison property (empty, or absent from the sdh),
	 * the output property and the unmatch mode, logging a failure for each invalid item. caller is
	 * not consulted. result is never reassigned, so the return value is true.
	 */
	private boolean checkInputParameters(DocumentHandler sdh, Map nodeParam, Subject caller, int nMode) throws PluginException {

		boolean result = true;

        String sJobID = null;
        // jobId is read only when sdh is present, so the logs below may receive a null job ID.
        if( null != sdh ) {
            sJobID = sdh.getPropertyByString(DH_PREFIX_BASIC, "jobId");
        }
		
		if(sdh == null || nodeParam == null){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140001, ExceptionType.INVALID_PARAMETER,
									getPluginID(), "checkInputParameters",
									"sdh or param is null.");
		}

		// 処理モード(0)以外は不正
		if(nMode != 0){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140001, ExceptionType.INAPPROPRIATE_MODE,
									getPluginID(), "checkInputParameters",
									"Invalid validation Mode.");
		}

		String strTableName = (String) nodeParam.get(PARAM_TABLE_NAME);
		
		// テーブル名チェック
		if(StringUtils.isBlank(strTableName)){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140002, ExceptionType.INVALID_PARAMETER,
			                                getPluginID(), "checkInputParameters",
			                                "table name is empty or not existed.");
		}
		
		// 置換対象メタデータプロパティチェック
		String strCompDocuentProperty = (String) nodeParam.get(PARAM_COMP_DOC_PROPERTY);
		if(null == strCompDocuentProperty || 0 == strCompDocuentProperty.length()){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140007, ExceptionType.INVALID_PARAMETER,
			                                getPluginID(), "checkInputParameters",
			                                "comp_docoument_property is empty or not existed.");
		}
		
		// 置換対象メタデータプロパティがSDHに存在確認
		if(null == searchTargetPropertyValInSDH(strCompDocuentProperty, sdh)){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140007, ExceptionType.INVALID_PARAMETER,
			                                getPluginID(), "checkInputParameters",
			                                "comp_docoument_property is not existed in SDH.");
		}
		
		// 出力先メタデータプロパティチェック
		String strOutputDocuentProperty = (String) nodeParam.get(PARAM_OUTPUT_DOC_PROPERTY);
		if(null == strOutputDocuentProperty || 0 == strOutputDocuentProperty.length()){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140006, ExceptionType.INVALID_PARAMETER,
			                                getPluginID(), "checkInputParameters",
			                                "ouput_document_property is empty or not existed.");
		}
		
		// 一致情報なし時の処理モードのチェック
		String strUnmatchMode = (String) nodeParam.get(PARAM_UNMATCH_MODE);
		// A null mode fails before any comparison. Otherwise the value must exactly equal one of
		// the four UNMATCH_MODE constants, since a compareTo result of 0 means the strings are
		// identical.
		if(null == strUnmatchMode ||
		   (0 != strUnmatchMode.compareTo(RegexRoutingConstants.UNMATCH_MODE_DEFAULT) &&
		   0 != strUnmatchMode.compareTo(RegexRoutingConstants.UNMATCH_MODE_ERROR) &&
		   0 != strUnmatchMode.compareTo(RegexRoutingConstants.UNMATCH_MODE_ERROR_SUCCESS) &&
		   0 != strUnmatchMode.compareTo(RegexRoutingConstants.UNMATCH_MODE_SKIP_SUCCESS))){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140001, ExceptionType.INVALID_PARAMETER,
			                                getPluginID(), "checkInputParameters",
			                                "unmatch_mode is invalid.");
		}

  		return result;
	}


	/**
	 * A plug-in operation method.
	 * The method is called when an operation is executed based on setting information.
	 *
	 * @param sdh               Document Handler as an object that has the relevant job information.
	 * @param nodeParam         The setting information.
	 * @param caller            A Subject that has information on the caller.
	 * @param nMode             The operation mode of the plug-in.
	 *
	 * @return                  The addition result information and operation results.
	 */
	@Override
	public synchronized ProcessResult execute(final DocumentHandler sdh, final Map nodeParam, final Subject caller,
	                             final int nMode) throws PluginException {

		Map trackingParamMap = null;        // 操作ログ設定値のMap
        // Built before doExecute runs, so the same parameter map is available on both the return
        // path and the exception path. A null nodeParam gives an empty map.
        Map outputParamsMap = getOutputParams(nodeParam);

        try	{
    		final ExecuteResult executeResult = doExecute(sdh, nodeParam, caller, nMode);
    		// **************************************
			// **************************************
			// 操作ログ設定値をexecuteResultに設定する
			// **************************************
			// **************************************
            trackingParamMap = executeResult.getTrackingData();
            // Merges into any tracking data already on the result instead of replacing it; on a
            // key clash, putAll keeps the plugin_parameter entry.
            if (null != trackingParamMap) {
                trackingParamMap.putAll(outputParamsMap);
            } else {
                executeResult.setTrackingData(outputParamsMap);
            }
    		return executeResult;
        } catch (PluginException pex) {
			// **************************************
			// **************************************
			// 操作ログ設定値をPluginExceptionに設定する
			// **************************************
			// **************************************
            Map additionalInfo = pex.getAdditionalInfo();
            // The same merge is applied to the exception's additional info, and the original
            // exception is then rethrown unchanged.
            if (null != additionalInfo) {
            	additionalInfo.putAll(outputParamsMap);
            } else {
            	pex.setAdditionalInfo(outputParamsMap);
            }
            throw pex;
        }

	}

    /**
     * Produces {plugin_parameter: {table, comparison property, unmatch mode, output property}}.
     * Keys absent from nodeParam are stored with null values; for example, a map with only a table
     * name gives three null entries.
     */
    private Map getOutputParams(Map nodeParam) {
        Map<String, Map<String, Object>> trackingParamMap = new HashMap<String, Map<String, Object>>(2);
        if (null == nodeParam) {
            return trackingParamMap;
        }
        Map<String, Object> pluginParamMap = new HashMap<String, Object>(6);
		pluginParamMap.put(PARAM_COMP_DOC_PROPERTY,
							nodeParam.get(PARAM_COMP_DOC_PROPERTY));
		pluginParamMap.put(PARAM_TABLE_NAME,
							nodeParam.get(PARAM_TABLE_NAME));
		pluginParamMap.put(PARAM_UNMATCH_MODE,
							nodeParam.get(PARAM_UNMATCH_MODE));
		pluginParamMap.put(PARAM_OUTPUT_DOC_PROPERTY,
							nodeParam.get(PARAM_OUTPUT_DOC_PROPERTY));
		trackingParamMap.put("plugin_parameter", pluginParamMap);
		return trackingParamMap;
    }
	
	/**
	 * Order matters here: parameters are checked, the accessor is created if needed, and the
	 * accessor receives the parameters before any lookup. getRegexRoutingResultEntry and the
	 * getters below depend on the values set by setRegexRoutingParam.
	 */
	private ExecuteResult doExecute(DocumentHandler sdh, Map nodeParam, Subject caller,
									                     int nMode) throws PluginException {
        String sJobID = null;
        if( null != sdh ) {
            sJobID = sdh.getPropertyByString(DH_PREFIX_BASIC, "jobId");
        }

		// 引数チェック
		checkInputParameters(sdh, nodeParam, caller, nMode);

		// テーブル管理初期化
		initializeRegexManager(sJobID);

		// プラグイン設定値をRegexTableAccessに設定する
		Map regexRoutingParam = makeRegexRoutingParam(nodeParam);
		// A false return from setRegexRoutingParam is logged as a missing table under code
		// 53140003.
		if(!_regexTableAccessor.setRegexRoutingParam(regexRoutingParam)){
			SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140003, ExceptionType.FAILED_TO_PROCESS_DATA,
									getPluginID(), "execute",
									"Can't find specified table!");
		}

		// 対象のメタデータを取得
		List targetData = _regexTableAccessor.getRegexRoutingResultEntry(sdh);

		// 結果を取得
		ExecuteResult result = new ExecuteResult();
		
		// A non-null list means a match was found. Element 1 is written as the output value, so a
		// list with fewer than two elements makes get(1) throw IndexOutOfBoundsException.
		if(targetData != null){

			// 一致があった場合、完了扱いとする。
			// （後続のプラグインは無視する想定）
			result.setInstruction(1);

			String sResultProperty = _regexTableAccessor.getRegexResultPropertyVal();
            // Deleting before adding leaves a single value, so a later read that takes the last
            // value, like searchTargetPropertyValInSDH, sees only this result.
            sdh.deleteProperty(RegexRouting.DH_PREFIX_BASIC, sResultProperty);
			sdh.addProperty(RegexRouting.DH_PREFIX_BASIC, sResultProperty, (String) targetData.get(1));
			SystemLogWrapper.writeInfoLog(sJobID, COMPONENT_ID, getPluginID(), "execute",
			   							"Finish to do metadata convert operation.");
		}else{
			// The unmatch mode is read back from the accessor, not from nodeParam. A value that
			// fits none of the four branches returns result with no instruction set by this method
			// and no property written.
			String sUnmatchModeProperty = _regexTableAccessor.getRegexUnmatchModePropertyVal();
			if(RegexRoutingConstants.UNMATCH_MODE_DEFAULT.equals(sUnmatchModeProperty)){

				// 一致が無い場合も、完了扱いとする。
				// （後続のプラグインは無視する想定）
				result.setInstruction(1);

				// 対象のメタデータにデフォルト出力値を設定する。
				String sDefaultOutputProperty = _regexTableAccessor.getRegexDefOutPropertyVal();
				// The default path replaces the output property in the same way as a match, but
				// uses the table's default output value instead of a matched entry.
				String sResultProperty = _regexTableAccessor.getRegexResultPropertyVal();
                sdh.deleteProperty(RegexRouting.DH_PREFIX_BASIC, sResultProperty);
				sdh.addProperty(RegexRouting.DH_PREFIX_BASIC, sResultProperty, sDefaultOutputProperty);
				SystemLogWrapper.writeInfoLog(sJobID, COMPONENT_ID, getPluginID(), "execute",
				   							"Finish to do metadata convert operation with default value.");

			}else if(RegexRoutingConstants.UNMATCH_MODE_ERROR_SUCCESS.equals(sUnmatchModeProperty)){

				// エラーとして扱うが、強制成功扱いとする。
				// （後続のプラグインは実行する想定）
				result.setInstruction(2);
				// Unlike the ERROR branch below, this uses failedOnlyWriteLog with no
				// ExceptionType, and result keeps instruction 2.
				SystemLogWrapper.failedOnlyWriteLog(sJobID, COMPONENT_ID, 53140005,
				                                getPluginID(), "execute",
				                                "Fail to regex replacement and skip this error.");

			}else if(RegexRoutingConstants.UNMATCH_MODE_ERROR.equals(sUnmatchModeProperty)) {

				// エラーとして処理
				SystemLogWrapper.failed(sJobID, COMPONENT_ID, 53140005, ExceptionType.FAILED_TO_PROCESS_DATA,
				                                getPluginID(), "execute",
				                                "Fail to regex replacement and skip this error.");

			}else if(RegexRoutingConstants.UNMATCH_MODE_SKIP_SUCCESS.equals(sUnmatchModeProperty)){

				// 一致が無くてもスキップとする。
				// （後続のプラグインは実行する想定）
				SystemLogWrapper.writeInfoLog(sJobID, COMPONENT_ID, getPluginID(), "execute",
										  "Skip regex replacement and continue processing of subsequent plug-ins.");
			}

		}

		return result;
	}

	/**
	 * Obtains the plug-in ID.
	 *
	 * @return                    The plug-in ID.
	 */
	public String getPluginID() {
		return pluginID;
	}

	/**
	 * Executes the UI event processing.
	 *
	 * @param sScreenID         The screen ID.
	 * @param sComponentID      The component ID.
	 * @param sMethod           The method name.
	 * @param arg               The input parameter.
	 * @param guiSession        The information on the GUI session.
	 * @param caller            A subject that has information on the caller.
	 * @param sLocale           The locale name.
	 *
	 * @return                  This class contains the strings to be displayed in the UI control and their definition files.
	 */
	@Override
	public EventResult uiEvent(final String sScreenID, final String sComponentID, final String sMethod, final Map arg,
	                           final Map guiSession, final Subject caller, final String sLocale) throws PluginException {

		if ((null == sScreenID) || (null == sComponentID) || (null == sMethod)) {
			// パラメータが不正な場合、エラーとする。
			SystemLogWrapper.failed(null, COMPONENT_ID, 53140001, ExceptionType.INVALID_PARAMETER,
			                                getPluginID(), "uiEvent",
			                                "screenID or partsID or eventID is null.");
		}

		final UIEventResult result = new UIEventResult();
		result.setIsSuccess(true);
		// handlerParam is never assigned, so the settings handler always receives a null ext_list.
		List handlerParam = null;

		// Screen IDs are matched exactly and case-sensitively, because only a compareTo result of
		// 0 is accepted.
		if(0 == sScreenID.compareTo("RegexRouting_LCD_setting")) {

			// ハンドラはクラス名からリフレクションで生成する
			UIEventHandler GuiHandler = null;
			    try {
					// The handler is loaded by name at runtime, so it must implement
					// UIEventHandler and have an accessible no-argument constructor. Otherwise
					// Class.forName, newInstance or the cast ends in the catch below.
					final String delClassName = "jp.co.velralio.xgp.sdip.plugin.filter.regexrouting.notembedded.AdminToolUIEventHandler";
				    GuiHandler = (UIEventHandler)Class.forName(delClassName).newInstance();
			    }
			    catch (final Exception e) {
				    SystemLogWrapper.failed(null, COMPONENT_ID, 53140004, ExceptionType.INVALID_PARAMETER, getPluginID(),
		                    				"uiEvent", new StringBuffer().append("onInit failed. ").append(e).toString());
			    }
			    
			// The handler writes its output into result, which already has success set to true
			// before this call.
			GuiHandler.action(sComponentID, sMethod, handlerParam, arg, caller, sLocale, result);

		}else if(0 == sScreenID.compareTo("RegexRouting_LCD")) {
		
			// パラメータチェック
			String strTableName = null;
			
			// バリデーションのみ行う
			if(null != arg){
				// Only the table name is validated on this screen. A null arg is treated the same
				// as a missing name.
				strTableName = (String) arg.get(PARAM_TABLE_NAME);
			}

			// The same lazily created accessor used by execute also serves this check, so a
			// validation event can be the call that loads the tables.
			if(null == strTableName){
				SystemLogWrapper.failed(null, COMPONENT_ID, 53140001, 
				                                    ExceptionType.INVALID_PARAMETER, getPluginID(),
						                                "uiEvent",
						                                "Property(table_name) is not existed.");	
			}

			// テーブル管理の初期化
			initializeRegexManager(null);

			// テーブルの存在チェック
			if(null == _regexTableAccessor.getTableManager().getTable(strTableName)){
				SystemLogWrapper.failed(null, COMPONENT_ID, 53140002, 
				                                    ExceptionType.INVALID_PARAMETER, getPluginID(),
						                                "uiEvent",
						                                "The specified table is not existed.");	
			}
			
		}else{
			// 画面IDが不正な場合、Errorログのみ記録する。
			SystemLogWrapper.failedOnlyWriteLog(null, COMPONENT_ID, 53140001,
			                                getPluginID(), "uiEvent", "Invalid event ID is specified.");
		}

		// Each branch returns the same UIEventResult, with success still true unless the settings
		// handler changed it.
		return result;
	}

	/**
	 * Backs up the plug-in settings information.
	 *
	 * @param sBackupDirPath    The backup directory name.
	 */
	@Override
	public void backup(String sBackupDirPath) throws PluginException {
	}

	/**
	 * Restores the plug-in settings information.
	 *
	 * @param sBackupDirPath    The restore directory name.
	 */
	@Override
	public void restore(String sBackupDirPath) throws PluginException {
	}

	/**
	 * Copies the four node parameters into a new map for RegexTableAccess. Each PARAM_ key equals
	 * its constant, so this is a key-for-key copy, and any absent parameter becomes a null entry.
	 */
	private Map makeRegexRoutingParam(Map nodeParam) {
		Map regexRoutingParam = new HashMap();
		regexRoutingParam.put(RegexRoutingConstants.REGEX_ROUTING_TABLENAME, nodeParam.get(PARAM_TABLE_NAME));
		regexRoutingParam.put(RegexRoutingConstants.REGEX_ROUTING_COMP_DOCPROP, nodeParam.get(PARAM_COMP_DOC_PROPERTY));
		regexRoutingParam.put(RegexRoutingConstants.REGEX_ROUTING_OUTPUT_DOCPROP, nodeParam.get(PARAM_OUTPUT_DOC_PROPERTY));
		regexRoutingParam.put(RegexRoutingConstants.REGEX_ROUTING_UNMATCH_MODE, nodeParam.get(PARAM_UNMATCH_MODE));
		return regexRoutingParam;
	}

	/**
	 * Obtains the confirmation information.
	 *
	 * @param element           The parameters.
	 * @param deviceID          The device ID.
	 * @param contentTypeID     The configuration type of the plug-ins.
	 * @param caller            A subject that has information on the caller.
	 * @param sLocale           The locale name.
	 *
	 * @return                  The confirmation information to be displayed.
	 * @note                    Returns "null" when a confirmation message is not needed.
	 */
	@Override
	public String getConfirmationText(Map element, int deviceID, int contentTypeID,
	                                  Subject caller, String sLocale) throws PluginException {
		return null;
	}
	
	/**
	 * Returns the last value of the property under the basic prefix, or null when sdh is null, the
	 * name is empty, or the value list is null or empty. For example, the values [a, b] give b.
	 */
	private String searchTargetPropertyValInSDH(String strTartgetProperty, DocumentHandler sdh){

		String result = null;

		if(null == sdh){
			return result;
		}
		
		if(null == strTartgetProperty || 0 == strTartgetProperty.length()){
			return result;
		}

		// search
		final List propertyValueList
		    = sdh.getPropertyByList(RegexRouting.DH_PREFIX_BASIC, strTartgetProperty);

		if (null == propertyValueList || 0 == propertyValueList.size()) {
			return result;
		}
		
		result = (String) propertyValueList.get(propertyValueList.size() - 1);

		return result;
	}
	
	/**
	 * The settings, recovery and shutdown hooks do no work, and the shared table accessor is left
	 * as it is.
	 */
	@Override
	public void initializeSettings() throws PluginException{
		return;
	}

	@Override
	public void recovery() throws PluginException{
		return;
	}
	
    @Override
	public void shutdown(){
		return;
	}

}
