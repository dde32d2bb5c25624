package jp.co.velralio.dsdk.framework.util.common;

import java.util.TimerTask;

/**
 * 監視インターバルタイマーに対する処理を扱うモニタクラス。
 */
public class Monitor extends TimerTask {
	private static final long MILLISEC = 1000;
	
	/**
	 * Milliseconds; default 60 s. Zero or less turns monitoring off.
	 */
	private long TimeoutVal                  = 60 * MILLISEC;     // モニタリングタイムアウトタイマー値
	private TimeoutHandler timeoutHandler  = null;              // タイムアウトハンドラ
	private long baseTimerValue            = 0;                 // Timer起動時間
	
	/**
	 * タイマータスク実行処理部。
	 * 
	 * タイムアウト時、設定したタイムアウトハンドラを呼び出す。
	 */
    public void run() {
    	if(TimeoutVal <= 0) {
    		// Monitoringを行わない
    	} else {
    		long roundDiffVal;
    		
    		// Zero marks an unset base; the first run uses this run's scheduled time.
    		if(baseTimerValue == 0) {
    			// 設定
    			baseTimerValue = this.scheduledExecutionTime();
    		}
    			
        	// タイムアウトチェック(msec)
    		roundDiffVal = roundDiff(System.currentTimeMillis(), baseTimerValue);
    		// Once timed out, every later run fires again until reset, since the base is not
    		// moved.
    		if(roundDiffVal >= TimeoutVal) {
    			// タイムアウト
    			if(this.timeoutHandler != null) {
    				this.timeoutHandler.actionEvent(null);
    			}
    		} else {
    			// 未タイムアウト
    			if(this.timeoutHandler != null) {
	    			// Before the timeout the handler gets the remaining milliseconds; at timeout
	    			// it gets null.
	    			Long rest = new Long(TimeoutVal - roundDiffVal);
    				this.timeoutHandler.actionEvent(rest);
    			}
    		}
    	}
    }
    
    /**
     * 時間設定リセット。
     * 時間設定を現時刻にリセットする。
     */
    public void reset() {
    	// 設定
		baseTimerValue = this.scheduledExecutionTime();
    }
    
    /**
     * タイムアウト時間設定。
     * 
     * @param to タイムアウト時間（秒）
     */
    public void setTimeout(long to){
    	// Seconds to milliseconds, e.g. 30 gives 30000.
    	TimeoutVal = to * MILLISEC;
    }
    
    /**
     * タイムアウト取得。
     * 
     * @return タイムアウト（ミリ秒）
     */
    public long getTimeout() {
        return TimeoutVal;
    }
    
    /**
     * タイムアウト時間設定。
     * 
     * @param to タイムアウト時間（ミリ秒）
     */
    public void setTimeoutMillisec(long to){
    	TimeoutVal = to;
    }
    
    /**
     * タイムアウトハンドラ設定。
     * 
     * @param th タイムアウトハンドラ
     */
    public void setTimeoutHandler(TimeoutHandler th) {
    	timeoutHandler = th;
    }
    
    /**
     * msec単位の時間の差を計算 long
     * 
     * @param t1 時間1
     * @param t2 時間2
     * @return その差の絶対値
     */
    final protected long diff(long t1, long t2) {
    	return Math.abs(t1 - t2);
    }
    
    /**
     * msec単位の時間の差を秒単位に丸め計算 long
     * 
    * @param t1 時間1
    * @param t2 時間2
    * @return 秒単位に丸めた差（ミリ秒）
     */
    final protected long roundDiff(long t1, long t2) {
    	// Rounds to whole seconds, e.g. 59600 ms becomes 60000, so a timeout can fire up to half a
    	// second early.
    	return Math.round((double)(t1 - t2) / MILLISEC) * MILLISEC;
    }
}
