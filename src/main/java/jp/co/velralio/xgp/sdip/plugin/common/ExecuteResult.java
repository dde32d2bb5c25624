/*
 * Holds the outcome of a plugin execute call: a next-instruction code, a map of parameters for
 * that instruction and a map of tracking data. The ProcessResult getters and the instruction-named
 * getters read the same fields, so values set by the constructor or setters appear through either
 * naming.
 */
package jp.co.velralio.xgp.sdip.plugin.common;

import java.util.Map;

/**
 * プラグイン実行処理（execute）が返す結果の値を保持するクラスです。
 */
public class ExecuteResult implements ProcessResult {
	/** 次に行う処理 */
	private int nextInstruction = 0;
	/** 命令パラメータ・テーブル */
	private Map instructedParameterTable = null;
	/** トラックデータのテーブル */
	private Map trackingDataTable = null;

    /**
     * コンストラクタ。<br/>
     */
    public ExecuteResult() {
    	super();
    }
    
    /**
	 * 次の処理を表す値と追加情報を設定する
     */
    public ExecuteResult(int instruction, Map instructedParameterTable, Map trackingDataTable) {
		super();
		this.nextInstruction = instruction;
		this.instructedParameterTable = instructedParameterTable;
		this.trackingDataTable = trackingDataTable;
	}
	
	/**
	 * プラグインが次に行う処理を取得する。
	 * 戻り値は定数で定義されています。定数宣言で表現してある値のいずれかになります。
	 */
	public int getInstruction() {
		// Delegates to getStatus, so both return the same code; it is 0 by default, which matches
		// none of the ProcessResult STATUS constants.
		return getStatus();
	}
	/**
	 * プラグインが次に行う処理を取得する。
	 * 戻り値は定数で定義されています。定数宣言で表現してある値のいずれかになります。
	 */
	public int getStatus() {
		return nextInstruction;
	}

	/**
	 * 次に行う処理に関する追加情報を取得する。
	 */
	public Map getInstructedParameter() {
		// Delegates to getStatusParameter, so both return the same map; it stays null until set.
		return getStatusParameter();
	}
	/**
	 * 次に行う処理に関する追加情報を取得する。
	 */
	public Map getStatusParameter() {
		return instructedParameterTable;
	}
	
	/**
	 * プラグインが実行した処理に関する追跡情報を取得する。
	 */
	public Map getTrackingData() {
		return trackingDataTable;
	}

	/**
	 * プラグインが行う処理を設定する。
	 * 
	 * @param instruction プラグインが次に行う処理
	 */
	public void setInstruction(int instruction) {
		this.nextInstruction = instruction;
	}

	/**
	 * 命令パラメータ・テーブルを設定する。
	 * 
	 * @param instructedParameter 命令パラメータ・テーブル
	 */
	public void setInstructedParameter(Map instructedParameter) {
		this.instructedParameterTable = instructedParameter;
	}

	/**
	 * トラックデータのテーブルを設定する。
	 * 
	 * @param trackingData トラックデータのテーブル
	 */
	public void setTrackingData(Map trackingData) {
		this.trackingDataTable = trackingData;
	}
}
