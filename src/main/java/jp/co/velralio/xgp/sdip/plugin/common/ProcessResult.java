package jp.co.velralio.xgp.sdip.plugin.common;

import java.util.Map;

/**
 * プラグインの処理実行結果を返すクラス。
 */
public interface ProcessResult {
	/* ----------------------------------------------------------------------------------------------------------- */
	/*
	 * Constants as accounting information keys
	 * 課金情報のキーとなる定数
	 */
	/* ----------------------------------------------------------------------------------------------------------- */
	/**
	 * Key for destinations.
	 */
	String ACCOUNTING_INFO_DESTINATIONS = "destination";
	
	/** 
	 * Key for destination paths
	 */
	String ACCOUNTING_INFO_DESTINATION_PATHS = "destination_paths";
	
	/** 
	 * Key for total number of destination properties
	 * <P>The number of destination properties (in destination specification)
	 */
	String ACCOUNTING_INFO_DESTINATION_COUNT = "destination_count";

	/** 
	 * Key for total data treated
	 */
	String ACCOUNTING_INFO_TOTAL_PROCESSED_DATA_SIZE = "total_processed_data_size";
	
	/** 
	 * Total page number
	 * <p>total count of all pages
	 */
	String ACCOUNTING_INFO_TOTAL_PROCESSED_PAGE_COUNT = "total_processed_page_count";
	
	/** 
	 * Key for total data delivered
	 * <p>total data delivered
	 */
	String ACCOUNTING_INFO_TOTAL_DATA_DELIVERED = "total_data_delivered";
	
	/** 
	 * Key for extra information
	 */
	String ACCOUNTING_INFO_EXTRA_INFO = "extra";

	/** 
	 * Key for deliverd failure in destination information.
	 * 
	 */
	String ACCOUNTING_INFO_FAILED_DESTINATIONS = "failed_destination";

	/**
	 * Key for deliverd data to failure destination's count
	 * 
	 */
	String ACCOUNTING_INFO_FAILED_DESTINATION_COUNT = "failed_destination_count";
	
	/** 
	 * keyed by parameters
	 */
	String ACCOUNTING_INFO_PLUGIN_PARAMETER = "plugin_parameter";

	/* ----------------------------------------------------------------------------------------------------------- */
	/*
	 * Processing status code
	 * 処理ステータスコード
	 */
	/* ----------------------------------------------------------------------------------------------------------- */

	/** STATUS_CONTINUE_PROCESSING 処理を続行する. */
	int STATUS_CONTINUE_PROCESSING = 1;
	/** STATUS_STOP_PROCESSING 処理を継続しない. */
	int STATUS_STOP_PROCESSING = 2;
	/** STATUS_REDIRECT_PROCESSING status that redirected processing is continued */
	int STATUS_REDIRECT_PROCESSING = 3;
	/** STATUS_DELEGATE status delegate. */
	int STATUS_DELEGATE = 4;
	/** STATUS_ERROR_BUT_CONTINUE status error but, continue processing. */
	int STATUS_ERROR_BUT_CONTINUE = 5;
	/** STATUS_CALL_BACK status caling back */
	int STATUS_CALL_BACK = 6;
	/**
	 * STATUS_ERROR_NO_RETRY status error, no retry.
	 */
	int STATUS_ERROR_NO_RETRY = 7;

	/* ----------------------------------------------------------------------------------------------------------- */
	/*
	 * Constants as job log details
	 * ジョブログ詳細情報へ格納される、定数
	 */
	/* ----------------------------------------------------------------------------------------------------------- */
	/** エラーコードを表す文字列 */
	String JOB_LOG_DETAIL_ERROR_CODE = "error_code";
	/** アクションコードを表す文字列 */
	String JOB_LOG_DETAIL_ACTION_CODE = "action_code";
	/** ID of Component */
	String JOB_LOG_DETAIL_COMPONENT_ID = "component_id";

	/* ----------------------------------------------------------------------------------------------------------- */
	/*
	 * Constants as instructed parameter keys
	 * 命令パラメータのキーとなる定数
	 */
	/* ----------------------------------------------------------------------------------------------------------- */
	/**
	 * Key of the instructed parameter "next".
	 */
	String INSTRUCTED_PARAM_KEY_NEXT = "next";

	/**
	 * 処理ステータスを返す。<BR/>
	 * @return 処理ステータス
	 */
	public int getStatus();	
	
	/**
	 * 次に行う処理の値、または処理ステータスに関する追加情報を返す
	 */
	public Map getStatusParameter();
	
	
	/**
	 * 処理件数、ページ数などの
	 * 追跡に必要なデータを返す
	 */
	public Map getTrackingData();
}
