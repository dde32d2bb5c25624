/*
 * Background Runnable that retries the primary CAPES address until it answers, then caches it in
 * ConnectionResolver so requests return to it. The static active and cancelled flags are shared
 * with BaseHttp and ConnectionResolver. The constructor sets active and clears cancelled, destroy
 * sets cancelled, and run clears active on every way out. run takes a SharedLock, then loops:
 * sleep the configured interval, check for cancel, probe the primary.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * 
 * 一次CAPESサーバと接続できるようになるまで定期的にチェックするタスクです。
 *
 */
public class ConnectionDetectTask implements Runnable {

    /**
     * Taken at the start of run and released in its finally block.
     */
    private SharedLock sharedLock = null;

    /**
     * True from construction until run ends; BaseHttp reads it through isActive to avoid probing
     * or starting a second task.
     */
    private static Boolean active = Boolean.FALSE;
    /**
     * Set by destroy; run checks it before and after each sleep.
     */
    private static Boolean cancelled = Boolean.FALSE;

    /**
     * コンストラクタ
     */
    public ConnectionDetectTask() {

        sharedLock = new SharedLock(
            "ConnectionDetectTask", "ConnectionDetectTask.tmp", 1L, 1);

        synchronized (active) {
            active = Boolean.TRUE;
        }

        synchronized (cancelled) {
            cancelled = Boolean.FALSE;
        }

    }

    /**
     * RunnableオブジェクトのrunI/Fです。
     * 一次サーバへの接続を定期的に確認し、接続できたらキャッシュに設定します。
     */
    public void run() {

        try {

            // If the lock cannot be taken and an exception is thrown, run returns through the
            // catch blocks and finally clears active.
            sharedLock.lock();

            boolean isSuccess = false;

            AddressInfo addr = ConnectionResolver.getPrimaryAddress();
            CAPESService service = new CAPESService(
                    addr.getHost(), addr.getPort(), addr.useSSL(), null, null, null);

            // Ends on the first successful probe or on cancel. A cancel made during a sleep is
            // seen only on waking, so it can take up to one full interval.
            while(!isSuccess && !cancelled){

                try{
                    GlobalConfiguration gConfig = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
                    // Interval in minutes, default 5, converted to milliseconds: 5 × 60000 =
                    // 300000 ms. The shutdown hook's interrupt lands here and ends the task.
                    Thread.sleep(gConfig.getLong("local.ris.capes.retry-interval-min", 5L) * 60000);
                } catch(InterruptedException ie){
                    SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "ConnectionDetectTask.java", "run()", 0, 0, "end");
                    synchronized (active) {
                        active = Boolean.FALSE;
                    }
                    return;
                }

                if(cancelled){
                    SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "ConnectionDetectTask.java", "run()", 0, 0, "Cancel is detected");
                    synchronized (active) {
                        active = Boolean.FALSE;
                    }
                    return;
                }

                try{

                    // isSuccess is set before setCacheAddress, so the loop ends even if caching
                    // then fails; that case is logged as "Failed to set cache", while a failed
                    // probe (NamingException) just waits for the next round.
                    service.checkConnection();
                    isSuccess = true;
                    SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "ConnectionDetectTask.java", "run()", 0, 0,
                            "Connected to Primary Server" + addr.getHost() + ", " + addr.getPort());
                    ConnectionResolver.setCacheAddress(addr);

                } catch(NamingException ne){
                    SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "ConnectionDetectTask.java", "run()", 0, 0, "Failed to connect Primary Server");
                } catch(Exception e){
                    SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "ConnectionDetectTask.java", "run()", 0, 0, "Failed to set cache");
                }

            }

            // active is cleared on a normal exit, an interrupt or a cancel, and in finally when the
            // task ends through an exception.
            synchronized (active) {
                active = Boolean.FALSE;
            }

        } catch (IllegalStateException ise){
            return;
        } catch(Exception ex){
            return;
        } finally {

            // The shared lock is released however the task ends; unlock does nothing when this
            // task did not take it.
            try {
                if (sharedLock != null) {
                    sharedLock.unlock();
                }
            } catch (Exception e) {
                // 何もしない
            }
            synchronized (active) {
                active = Boolean.FALSE;
            }

        }

    }

    /**
     * Synchronizes on the object the field holds at the time of the call.
     */
    public static final boolean isActive() {
        synchronized (active) {
            return active.booleanValue();
        }
    }

    /**
     * 
     * タスクを破棄します。
     */
    public static void destroy() {
        // Only sets the flag; a running task notices it after its current sleep rather than at
        // once.
        synchronized (cancelled) {
            cancelled = Boolean.TRUE;
        }
    }
}
