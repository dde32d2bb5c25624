/*
 * Validates a plugin parameter map, builds a Perl-style command string (m/.../, s/.../.../ or
 * tr/.../.../) from the pattern, the replacement and the option bits, and passes it with the input
 * and output metadata keys to OroPerlEngine.execute. The engine's boolean becomes the instruction
 * of an ExecuteResult. Each rejected input is thrown as a PluginException whose additional-info
 * map holds the component id, the error code and the action code. From the required-parameter
 * check onward, that map also holds the parameters collected so far. uiEvent supplies metadata
 * choice lists through getMetadata, and the other lifecycle methods do nothing.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.perl;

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
import jp.co.velralio.xgp.sdip.plugin.sdk.Bibliography;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 *
 * This class is implementation class of Perl filter plugin.
 * The filter is for search or replace string inside of a metadata in a document
 *
 */
public class PerlFilter implements FilterPluginInterface {

	/*
	 *  各入力パラメータの識別子
	 */

	static final String PARAM_PATTERN   = "pattern";
	static final String PARAM_META_KEY   = "metakey";
	static final String PARAM_META_KEY_CAN   = "metakey_candidate";
	static final String PARAM_MODE = "mode";
			// 入力Perl命令のメソッド（m / s / t）
	static final String PARAM_REPL_STRING = "replstr";
	static final String PARAM_REPL_ALL = "replall";
	static final String PARAM_IGNORE_CASE = "igncase";
	static final String PARAM_IGNORE_SPACE = "ignspace";

	static final String PARAM_META_KEY_RESULT_CAN
			= "metakey_result_candidate";
	static final String PARAM_META_KEY_RESULT  = "metakey_result";
	/**
	 * Only honoured when the mode value is exactly "s"; any other mode, including "substitute",
	 * writes back to the input key.
	 */
	static final String PARAM_RESULT = "select_metadata";
			// 置換後Metadata値の設定先選択用識別子（"1"で別のMetadataに出力）

	/* 正規表現処理コマンドのオプション */
	static final int OPT_GLOBAL = (1 << 0); // g オプション
	static final int OPT_IGNORE_CASE = (1 << 1); // i オプション
	static final int OPT_IGNORE_SPACE = (1 << 2); // x オプション

	/**
	 * These three bits are kept by buildPerlCommand only for the tr form, where they become the
	 * letters d, c and s.
	 */
	static final int OPT_DELETE = (1 << 4); // d オプション
	static final int OPT_COMPLEMENT = (1 << 5); // c オプション
	static final int OPT_SQUEEZE = (1 << 6); // s オプション

	static final String LOG_SOURCE_NAME = "Filter:Perl";
	/**
	 * Used as the component id in every PluginException, in additional-info maps and in SystemLog
	 * calls, here and in OroPerlEngine.
	 */
	static final String COMPONENT_ID = "plgflper";

	/*
	 * 異常コードの基準値
	 */
	static final int ERR_BASE = 53170000;

	/*
	 * 正常系コード
	 */
	static final int SKIP = ERR_BASE + 5; // 該当なしスキップ
	/**
	 * Has the same value, base+3, as ERR_MATCH_FAIL. SKIP and ERR_SKIP_FLOW likewise share base+5,
	 * so a logged code cannot tell these pairs apart.
	 */
	static final int NOT_MATCH = ERR_BASE + 3;
	static final int ERR_REPLACE_FAIL = ERR_BASE + 1;
				/* 置換失敗 */
	static final int ERR_MATCH_SUCCESS = ERR_BASE + 2;
				/* マッチ成功 */
	static final int ERR_MATCH_FAIL = ERR_BASE + 3;
				/* マッチ不合格 */
	static final int ERR_STOP_FLOW = ERR_BASE + 4;
	/**
	 * OroPerlEngine logs this right after ERR_MATCH_FAIL, either when a match fails or when a
	 * substitution leaves the text unchanged.
	 */
	static final int ERR_SKIP_FLOW = ERR_BASE + 5;

	/*
	 * 異常コード
	 */
	static final int ERR_BAD_REGEX_STRING = ERR_BASE + 6;
	/**
	 * Used here for empty input or output key names, and in OroPerlEngine when the input key has
	 * no value in the document.
	 */
	static final int	ERR_METADATA_NOTFOUND = ERR_BASE + 7;
	/**
	 * Covers null arguments, a missing jobId, missing required parameters and exceptions wrapped
	 * from the engine.
	 */
	static final int	ERR_UNKNOWN = ERR_BASE + 8;



	/**
	 * TrackingData 用 フィールド値：Plugin Parameter
	 */
	private final String PLUGIN_PARAMETER = "plugin_parameter";

	/* （non-Javadoc）
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#initialize(int)
	 */
	public boolean initialize(int applicationId) throws PluginException{
		// Needs no setup and always reports success.
		return true;
	}

	/* （non-Javadoc）
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#getPluginID()
	 */
	public String getPluginID() {
		return "@PerlFilter";

	}

	/* （non-Javadoc）
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#shutdown()
	 */
	public void shutdown() {
		return;
	}

	/* （non-Javadoc）
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#execute(
	 * 		jp.co.velralio.xgp.common.sdh.DocumentHandler,
	 * 		java.util.Map, javax.security.auth.Subject, int)
	 */
	public ProcessResult execute(
			DocumentHandler doc ,
			Map params ,
			Subject subject,
			int timeout)
			throws PluginException {

		/* プラグインへのパラメータ一覧 */
		HashMap<String, Object> pluginArgs = new HashMap<String, Object>();

		/*
		 * 引数のヌルチェック
		 */

		if (null == doc) {

			// Thrown before any parameter is read, so this additional-info map has no plugin
			// parameter entry.
			PluginException ne = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_UNKNOWN,
 					0,
 					"Invalid null parameter.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(ERR_UNKNOWN));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Invalid null parameter.");
			ne.setAdditionalInfo(addInfo);

			throw ne;
		}

		/*
		 * Documentのjobid存在検査
		 */

		if (null == doc.getPropertyByString("basic", "jobId")) {

			// The jobId is checked up front because later debug logging and OroPerlEngine both
			// read it from the document.
			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_UNKNOWN,
 					0,
 					"Invalid null parameter.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(ERR_UNKNOWN));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Invalid null parameter.");

			pe.setAdditionalInfo(addInfo);

			throw pe;
		}

		// A null map gets the same generic null-parameter error as a null document.
		if (null == params) {

			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_UNKNOWN,
 					0,
 					"Invalid null parameter.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(ERR_UNKNOWN));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Invalid null parameter.");

			pe.setAdditionalInfo(addInfo);

			throw pe;
		}



		/*
		 * Pluginパラメータ値をTrackingData用に取り込む
		 */

		/* 任意パラメータ */
		if (null != params.get(PerlFilter.PARAM_IGNORE_CASE)) {
			// Optional values are copied only when present, and they are stored as given with no
			// conversion. The tracking data therefore shows what the caller actually supplied.
			pluginArgs.put(PerlFilter.PARAM_IGNORE_CASE
					, params.get(PerlFilter.PARAM_IGNORE_CASE)
					);
		}

		if (null != params.get(PerlFilter.PARAM_IGNORE_SPACE)) {
			pluginArgs.put(PerlFilter.PARAM_IGNORE_SPACE
					, params.get(PerlFilter.PARAM_IGNORE_SPACE)
					);
		}
		if (null != params.get(PerlFilter.PARAM_REPL_STRING)) {
			pluginArgs.put(PerlFilter.PARAM_REPL_STRING
					, params.get(PerlFilter.PARAM_REPL_STRING)
					);
		}
		if (null != params.get(PerlFilter.PARAM_REPL_ALL)) {
			pluginArgs.put(PerlFilter.PARAM_REPL_ALL
					, params.get(PerlFilter.PARAM_REPL_ALL)
					);
		}

		/* 必須パラメータ（欠けていれば presence = 1） */
		int presence = 0;
		// The three required keys are pattern, metakey and mode. Each is checked before anything
		// is thrown, so pluginArgs holds every required value that is present when the error is
		// reported.
		if (null != params.get(PerlFilter.PARAM_PATTERN)) {
			pluginArgs.put(PerlFilter.PARAM_PATTERN
					, params.get(PerlFilter.PARAM_PATTERN)
					);
		} else {
			presence = 1;
		}
		if (null != params.get(PerlFilter.PARAM_META_KEY)) {
			pluginArgs.put(PerlFilter.PARAM_META_KEY
					, params.get(PerlFilter.PARAM_META_KEY)
					);
		} else {
			presence = 1;
		}

		if (null != params.get(PerlFilter.PARAM_MODE)) {
			pluginArgs.put(PerlFilter.PARAM_MODE
					, params.get(PerlFilter.PARAM_MODE)
					);
		} else {
			presence = 1;
		}

		/*
		 * 必須パラメータ3個の存在チェック
		 */

		if (presence == 1) {
			/* 引数無し。
			 * Exceptionとして、
			 * UIに返す。
			 */
			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_UNKNOWN,
 					0,
 					"Invalid null parameter.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(ERR_UNKNOWN));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Invalid null parameter.");
			// From here on, every error also carries the collected parameters under
			// plugin_parameter.
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;

			throw pe;
		}

		/*
		 * Pattern値の長さチェック
		 */

		String pattern
			= (String) params.get(PerlFilter.PARAM_PATTERN);

		// The presence check guarantees the value is not null, so only an empty pattern needs
		// rejecting here.
		if (0 == pattern.length()) {
			/* パターン無し。
			 * Exceptionとして、
			 * UIに返す。
			 */
			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					COMPONENT_ID,
 					ERR_BAD_REGEX_STRING,
 					0,
 					"Length of pattern is zero.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(ERR_BAD_REGEX_STRING));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Length of pattern is zero.");
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;

			throw pe;
		}

		/* Perlメソッド(m / s / t)の取得 */
		String flow = (String) params.get(PerlFilter.PARAM_MODE);

		// Only the first character of mode decides the method, so "m" and "match" both give MATCH,
		// while "x" gives null.
		PerlMethod method = PerlMethod.getMethod(flow);
		if (null == method) {
			/* 不正コマンド/本プラグインサポート外 */
			String extra = new StringBuffer()
					.append("Unknown perl command '")
					.append(flow).append("'.")
					.toString();

			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_BAD_REGEX_STRING,
 					0,
 					extra);

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(PerlFilter.ERR_BAD_REGEX_STRING));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", extra);
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;

			throw pe;
		}

		/*
		 * 置換文字列を取得（未指定時は空文字列）
		 */
		String replacedString = (String) params.get(PerlFilter.PARAM_REPL_STRING);
		// With no replacement given, a substitution deletes what it matches. For example, pattern
		// "a" builds s/a//.
		if (null == replacedString) {
			replacedString	 = "";
		}

		/*
		 * Flagを組み立てる
		 */

		int flags = 0; // 起点値
		String rep_all = (String) params.get(PerlFilter.PARAM_REPL_ALL);
		// A flag is set only when its value is "1"; "true" or "yes" leaves it off. For example,
		// replall "1" with igncase "1" gives flags 1|2 = 3.
		if (null != rep_all && rep_all.equalsIgnoreCase("1")) {
			flags |= OPT_GLOBAL;
		}

		String ignoreCase
			= (String) params.get(PerlFilter.PARAM_IGNORE_CASE);
		if (null != ignoreCase && ignoreCase.equalsIgnoreCase("1")) {
			flags |= OPT_IGNORE_CASE;
		}
		String ignoreSpace
			= (String) params.get(PerlFilter.PARAM_IGNORE_SPACE);

		if (null != ignoreSpace && ignoreSpace.equalsIgnoreCase("1")) {
			flags |= OPT_IGNORE_SPACE;
		}

		String metaKey_in = "";
		String metaKey_out = "";

		/*
		 * 出力先metadataの決定。
		 * 置換で別Metadata出力が選択された場合のみ結果用キーを使う。
		 */
		String select_metadata = (String) params.get(PerlFilter.PARAM_RESULT);
		// For example, mode "s", select_metadata "1" and metakey_result "title2" send the result
		// to title2. Mode "m" with the same settings uses metakey for output.
		if ("1".equals(select_metadata) && "s".equals(flow)) {
			// When the result key is missing, metaKey_out becomes null and the check below
			// reports it as an empty output key.
			metaKey_out = (String) params.get(PerlFilter.PARAM_META_KEY_RESULT);
		} else {
			/* 上記以外は入力属性＝出力属性（上書き）*/
			metaKey_out = (String) params.get(PerlFilter.PARAM_META_KEY);
		}

		/* 入力metadataの利用チェック */
		metaKey_in = (String) params.get(PerlFilter.PARAM_META_KEY);

		// metaKey_in is not null here because the presence check already required metakey.
		if (0 == metaKey_in.length()) {
			/* メタデータが指定されていない。
			 * Exceptionとして、
			 * UIに返す。
			 */
			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_METADATA_NOTFOUND,
 					0,
 					"Length of metadata key name is zero.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID);
			addInfo.put( "error_code", Integer.toString(PerlFilter.ERR_METADATA_NOTFOUND));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Length of metadata key name is zero.");
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;

			throw pe;
		}
		/* 出力metadataも同様 */
		if (null == metaKey_out || 0 == metaKey_out.length()) {
			/* メタデータが指定されていない。
			 * Exceptionとして、
			 * UIに返す。
			 */
			PluginException pe = new PluginException(
					ExceptionType.INVALID_PARAMETER,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_METADATA_NOTFOUND,
 					0,
 					"Length of output metadata key name is zero.");

			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(PerlFilter.ERR_METADATA_NOTFOUND));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Length of output metadata key name is zero.");
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;

			throw pe;
		}

		// Stays false if the try block throws, but every throw there leaves the method, so false
		// only reaches the result when the engine returned it.
		boolean status = false;
		try {
			/* Perlコマンド文字列の組み立て */
			String command
				= buildPerlCommand( method ,  pattern  , replacedString, flags );

			/*
			 * 処理対象のキー名とコマンドをSystemLogに記録
			 */

			String commandlog = new StringBuffer()
					.append("[")
					.append(metaKey_in)
					.append("] ")
					.append(command)
					.toString();

			// Logs the input key and the built command, for example "[name] s/a\/b/c/gi".
			SystemLog.writeDebug(
					doc.getPropertyByString("basic", "jobId"),
					COMPONENT_ID,
					LOG_SOURCE_NAME,
					""			,
					0			,
					0			,
					commandlog
					);

			commandlog = new StringBuffer()
					.append("Output metadata:[")
					.append(metaKey_out)
					.append("]")
					.toString();

			// Logs the chosen output key separately, so the debug log shows whether the result
			// overwrites the input.
			SystemLog.writeDebug(
					doc.getPropertyByString("basic", "jobId"),
					COMPONENT_ID,
					LOG_SOURCE_NAME,
					""			,
					0			,
					0			,
					commandlog
					);

			/* Oro Perlエンジン呼び出し */
			status = OroPerlEngine.execute(
					doc,
					command ,
					metaKey_in,
					metaKey_out );
		} catch(PluginException pe) {
			// Catches errors from OroPerlEngine and builds the additional info from the
			// exception's own component, error and action codes. No extra entry is included here,
			// but the plugin parameters are added.
			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", pe.getComponentID() );
			addInfo.put( "error_code", Integer.toString(pe.getErrorCode()));
			addInfo.put( "action_code", Integer.toString(pe.getActionCode()));
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;
			throw pe; // 通常の既知例外パターン
		} catch(Exception e) {

			// エンジンからの想定外例外
			PluginException pe = new PluginException(
					ExceptionType.UNEXPECTED_EXCEPTION,
 					PerlFilter.COMPONENT_ID,
 					PerlFilter.ERR_UNKNOWN,
 					0,
 					"Exception from perl engine captured.");

			// Any other exception is reported as UNEXPECTED_EXCEPTION with ERR_UNKNOWN, and the
			// original exception is not attached.
			HashMap<String, Object> addInfo = new HashMap<String, Object>();

			addInfo.put( "component_id", PerlFilter.COMPONENT_ID );
			addInfo.put( "error_code", Integer.toString(ERR_UNKNOWN));
			addInfo.put( "action_code", "0");
			addInfo.put( "extra", "Exception from perl engine captured.");
			addInfo.put(PLUGIN_PARAMETER, pluginArgs)   ;
			pe.setAdditionalInfo(addInfo)			;

			throw pe;
		}

		/*
		 * 返り値の準備
		 */


		ExecuteResult result = new ExecuteResult();

		// Instruction 1 means continue and 2 means the filter did not match. Because
		// OroPerlEngine's replace path always returns true, only a failed m match gives 2.
		if(true == status) {
			result.setInstruction(1);
		} else {
			result.setInstruction(2);
		}

		/*
		 * TrackingData配置
		 */
		HashMap<String, Object> tracking = new HashMap<String, Object>();
		// Even on success, the tracking data carries the collected plugin parameters.
		tracking.put(PLUGIN_PARAMETER, pluginArgs)		;
		result.setTrackingData(tracking)				;

		return result;
	}

	/*
	 * (Non-Javadoc)
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#backup(
	 */
	public void backup(String backupPath) throws PluginException	{
		// Backup, restore and recovery have no state to save, so they return at once.
		return;
	}
	public void restore(String backupPath) throws PluginException	{
		return;
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#recovery()
	 */
	public void recovery() throws PluginException {
		return;
	}


	/*
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#initializeSettings()
	 */

	public void initializeSettings() throws PluginException {
		return;
	}


	/**
	 * UIパラメータ用Metadata読み込みオプション
	 */

	private static final boolean includeSpinner = true;

    /**
     * Version "V2" fills the input-key choices and "V7" fills the output-key choices, and each
     * does so only on the "onInit" event. Any other version or event returns an empty
     * UIEventResult.
     */
    public EventResult uiEvent(
			final String id,
			final String version,
			final String event,
			final Map params ,
			final Map uiParam,
			final Subject subject,
			final String actionType ) throws PluginException {

		UIEventResult result = new UIEventResult();;

		/* (1) 入力metadata選択肢 */
		if (version.equalsIgnoreCase("V2")) {
			if (event.equalsIgnoreCase("onInit") ) {
				// 入力としてのmetadata選択肢UI表示
				result.setResult( getMetadata(
						PerlFilter.PARAM_META_KEY,
						PerlFilter.PARAM_META_KEY_CAN,
						params) );

			}

		/* (2) 正規表現実行結果の出力先metadata選択肢 */
		} else if (version.equalsIgnoreCase("V7")) {
			if (event.equalsIgnoreCase("onInit")) {
				result.setResult( getMetadata(
						PerlFilter.PARAM_META_KEY_RESULT,
						PerlFilter.PARAM_META_KEY_RESULT_CAN,
						params) );
			}
		}

		return result;

	}


	/*
	 * UIパラメータ Metadata選択肢の取得
	 */

	private List getMetadata(
			final String itemkey,
			final String candikey,
			final Map params
			) {
		// The current value is kept when it is not empty. Otherwise it becomes "" when there is a
		// non-empty candidate list, and "name" when there is none.
		String itemvalue = null;

		if (null != params) {
			itemvalue = (String) params.get(itemkey);
		}
		if ((null == itemvalue) || (0 == itemvalue.length())) {

			// The candidate entry is cast to List without a type check.
			List candidv = (null != params) ? (List) params.get(candikey) : null;
			if ( null != candidv && 0 < candidv.size() ) {
				/* 初期値なし・選択未 */
				itemvalue = "";
			} else {
				/* 候補リスト無し、標準設定値 */
				itemvalue = "name";
			}
		}
		// The spinner option is always true, because includeSpinner is a constant.
		return  Bibliography.getListForUI(itemvalue, includeSpinner);
	}




	/**
	 * Perlコマンド文字列の組み立て。
	 * パターン・置換文字列中の'/'はエスケープする。
	 */

	private String buildPerlCommand(
			final PerlMethod method ,
			final String search,
			final String replace,
			final int options) {

		// Starts with the method prefix and the escaped pattern. For example, MATCH with pattern
		// "abc" gives "m/abc/".
		String work = new StringBuffer()
				.append(PerlMethod.getMethodString(method))
				.append("/")
				.append(escapeSlash(search))
				.append("/")
				.toString();

		int flags = 0;

		// Match keeps only the i and x bits. For example, options 7 (g, i and x) becomes 6, giving
		// "m/abc/ix".
		if (PerlMethod.MATCH == method) {
			// m/<regular expression>/[flags]
			flags = options
						& (OPT_IGNORE_CASE | (OPT_IGNORE_SPACE));

		} else if (PerlMethod.REPLACE == method) {
			// s/<regular expression>/<replacement>/[flags]

			work = new StringBuffer()
					.append(work)
					.append(escapeSlash(replace))
					.append("/")
					.toString();

			// Substitute keeps g, i and x. For example, pattern "a", replacement "b" and options 3
			// give "s/a/b/gi".
			flags = options
					& (OPT_GLOBAL
							| OPT_IGNORE_CASE
							| OPT_IGNORE_SPACE);

		} else if (PerlMethod.CONVERT == method) {
			// tr/<search list>/<replacement list>/[flags]
			work = new StringBuffer()
					.append(work)
					.append(escapeSlash(replace))
					.append("/")
					.toString();
			// For tr, the replstr value supplies the replacement list, and only the d, c and s
			// bits survive.
			flags = options
					& (OPT_DELETE | OPT_COMPLEMENT | OPT_SQUEEZE);
		}

		// Letters are appended in the fixed order g, i, x, d, c, s, whatever order the caller gave
		// them in.
		String extra = "";
		if (0 != (flags & OPT_GLOBAL)) {
			extra = new StringBuffer()
					.append(extra)
					.append("g")
					.toString();

		}
		if (0 != (flags & OPT_IGNORE_CASE)) {
			extra = new StringBuffer()
					.append(extra)
					.append("i")
					.toString();
		}
		if (0 != (flags & OPT_IGNORE_SPACE)) {
			extra = new StringBuffer()
					.append(extra)
					.append("x")
					.toString();
		}
		if (0 != (flags & OPT_DELETE)) {
			extra = new StringBuffer()
					.append(extra)
					.append("d")
					.toString();
		}
		if (0 != (flags & OPT_COMPLEMENT)) {
			extra = new StringBuffer()
					.append(extra)
					.append("c")
					.toString();
		}
		if (0 != (flags & OPT_SQUEEZE)) {
			extra = new StringBuffer()
					.append(extra)
					.append("s")
					.toString();
		}
		// When no option bit survives, nothing is appended, so a command such as "m/abc/" ends
		// with its slash.
		if (0 != extra.length()) {
			work = new StringBuffer()
					.append(work)
					.append(extra)
					.toString();
		}

	return work;
	}

	/*
	 * パターン文字列中の'/'の前にバックスラッシュを挿入
	 */
	private String escapeSlash(String str) {

		// Inserts a backslash before each '/'. For example, "a/b/c" becomes "a\/b\/c", which keeps
		// the command's delimiters unambiguous.
		int pos = 0;

		while (0 <= (pos = str.indexOf('/', pos))) {
			String head = str.substring(0, pos);
			str = new StringBuffer()
					.append(head)
					.append("\\")
					.append(str.substring(pos))
					.toString();
			// Stepping by 2 moves past both the inserted backslash and the slash it escapes.
			// Without that step, indexOf would find the same slash again and the loop would never
			// end.
			pos += 2;
		}
	return str;
	}


	/*
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface#getConfirmationText(java.util.Map, int, int, javax.security.auth.Subject, java.lang.String)
	 */
	public String getConfirmationText(
			final Map params,
			final int type,
			final int count,
			final Subject subject,
			final String locale) throws PluginException {

		// No confirmation text is offered for any type or locale.
		return null;

	}


}
