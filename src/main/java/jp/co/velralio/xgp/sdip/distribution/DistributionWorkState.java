package jp.co.velralio.xgp.sdip.distribution;

import jp.co.velralio.xgp.common.worker.WorkState;

/**
 * 配信制御が統括処理から応答を返す状態を定義するクラス。<BR>
 * ワーカーとして処理の状態を表すためのクラス。
 * 
 */

public class DistributionWorkState implements WorkState {

    /**
     * 処理状態
     */
    private String _workState = null;

    /**
     * 処理時間(ms)
     */
    private long _processingTime = 0;

    /**
     * {@inheritDoc}
     * <P>
     * 処理状態を返す。
     * 
     */
    public String getState() {
        // Returns null until setState is called; execute always sets a state before returning this
        // object.
        return _workState;
    }

    /**
     * 処理時間 を返す。
     * 
     * @return 処理時間
     */
    public long getProcessingTime() {
        // Stays 0 unless setProcessingTime is called; DistributionWorker never sets it.
        return _processingTime;
    }

    /**
     * 処理状態を設定する。
     * 
     * @param workState 処理状態
     */
    public void setState(String workState) {
        _workState = workState;
    }

    /**
     * 処理時間を設定する。
     * 
     * @param processingTime 処理時間
     */
    public void setProcessingTime(long processingTime) {
        _processingTime = processingTime;
    }
}
