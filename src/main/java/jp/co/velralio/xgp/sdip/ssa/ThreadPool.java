/*
 * Runs Runnable tasks on a growable set of PoolWorker threads that share one FIFO queue of
 * TaskWithId entries. execute queues each accepted task and wakes one waiter, first starting a
 * worker when none is waiting on the queue and the count is under topNumber. A worker waits up to
 * 3000 ms, runs its task outside the lock, and exits when a wait ends with the queue still empty
 * or the pool is destroyed. taskQueue is the monitor for hand-off, threads guards the count, and
 * with abortOnErrorJob a failing task blocks and purges later tasks with its id until
 * validateJobId clears it.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

/**
 * This class defines the thread pool attributes and operations.<br>
 */
public class ThreadPool {

    /**
     * When true, a RuntimeException from a task puts its id into errorJobIds and purges queued
     * tasks with that id, and execute then drops new tasks carrying that id.
     */
    private boolean abortOnErrorJob;

    /**
     * Synchronized set because workers add to it, execute reads it and validateJobId removes from
     * it, each on its own thread.
     */
    private Set errorJobIds;

    /**
     * Id of the latest task passed to execute and not dropped; it is set before queuing, so it
     * names the last submitted task, not necessarily one that is running.
     */
    private String currentTaskId;

    /**
     * Number of workers the constructor starts and the count activate restores.
     */
    private final int initNumber;

    /**
     * Bound execute checks before starting another worker; the constructor and activate don't
     * consult it.
     */
    private final int topNumber;

    /**
     * FIFO queue and the monitor workers wait on; every add and remove, by execute, workers and
     * removeTasksById, happens under its lock.
     */
    private final LinkedList taskQueue;

    /**
     * Live worker count: incremented in execute and set in activate under the threads lock,
     * decremented by each worker as it exits.
     */
    private int realThreadCount;

    /**
     * Set by destroy and cleared by activate; workers read it to stop looping.
     */
    private boolean destroyed;

    /**
     * Worker list read by allThreadsFree and used as the lock for realThreadCount updates; each
     * worker removes itself on exit.
     */
    private List threads;

    /**
     * Constructor.
     * 
     * @param initNumber
     * @param topNumber
     * @param abortOnErrorJob
     */
    public ThreadPool(int initNumber, int topNumber, boolean abortOnErrorJob) {
        // Bad sizes are only logged in debug mode, never rejected: with initNumber 5 and topNumber
        // 2 the constructor still starts 5 workers, and execute never adds one since 5 is not
        // below 2.
        boolean resultMeet = initNumber >= 0 && topNumber > 0 && initNumber <= topNumber;

        if (!resultMeet) {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool", "the setting of initNumber and topNumber is not good");
            }
        }

        this.abortOnErrorJob = abortOnErrorJob;
        this.errorJobIds = Collections.synchronizedSet(new HashSet());
        this.topNumber = topNumber;
        this.taskQueue = new LinkedList();
        this.initNumber = initNumber;
        // Starts at initNumber to match the workers the loop below starts.
        this.realThreadCount = initNumber;
        this.destroyed = false;
        this.threads = new ArrayList();
        for (int index = 0; index < initNumber; index++) {
            Thread poolWorker = new PoolWorker();
            synchronized (this.threads) {
                this.threads.add(poolWorker);
            }

            poolWorker.start();
        }
    }

    public void execute(String taskId, Runnable task) {
        // A task whose id failed earlier is silently dropped while abortOnErrorJob is set;
        // validateJobId must remove the id before such tasks run again.
        if (this.abortOnErrorJob && this.errorJobIds.contains(taskId)) {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool", "task with id: " + taskId
                        + " is aborted because it belongs to error job");
            }
            return;
        }

        this.currentTaskId = taskId;
        // True when no worker is blocked waiting on the queue, meaning each is running a task or
        // has not reached its wait yet; also true for an empty list.
        boolean result = allThreadsFree(this.threads);
        // Example: topNumber 3 and realThreadCount 1 with that worker busy gives result true and 1
        // < 3, so a second worker starts and the count becomes 2; had the worker been waiting,
        // result is false and the notify below hands it the task.
        if (this.realThreadCount < this.topNumber && result) {
            synchronized (this.threads) {
                this.realThreadCount++;
            }

            Thread poolWorker = new PoolWorker();
            synchronized (this.threads) {
                this.threads.add(poolWorker);
            }

            poolWorker.start();

            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool",
                        "execute - new thread is created, thread count is little than or equal "
                                + "to the top thread number, real thread count: " + this.realThreadCount);
            }
        } else if (!result) {

            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool", "there is free thread can be used, real thread count: "
                        + this.realThreadCount);
            }
        } else {

            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool", "execute - it reached the top thread number, real thread count: "
                        + this.realThreadCount);
            }
        }

        // Queued after any new worker is started; notify wakes one waiting worker, and either that
        // worker or a newly started one takes the task.
        synchronized (this.taskQueue) {
            this.taskQueue.addLast(new TaskWithId(taskId, task));
            this.taskQueue.notify();
        }
    }

    public String getTaskId() {
        return this.currentTaskId;
    }

    public int getCurrentThreadNumber() {
        return this.realThreadCount;
    }

    /**
     * Reads the size without taking the queue lock, so the value is only a snapshot.
     */
    public int getBlockedJobCount() {
        return this.taskQueue.size();
    }

    public boolean isActive() {
        return !this.destroyed;
    }

    /**
     * ThreadPo活动.
     * 
     * @pre 活动初始化的thread
     */
    public void activate() {
        // Clearing destroyed before starting workers keeps the new ones from leaving their loop at
        // once.
        this.destroyed = false;

        // Starts workers from realThreadCount up to initNumber, then sets realThreadCount to
        // initNumber.
        if (this.realThreadCount < this.initNumber) {
            // Example: initNumber 4 with realThreadCount 1 starts three workers and sets the count
            // to 4.
            for (int index = this.realThreadCount; index < this.initNumber; index++) {
                Thread poolWorker = new PoolWorker();
                synchronized (this.threads) {
                    this.threads.add(poolWorker);
                }

                poolWorker.start();
            }

            synchronized (this.threads) {
                this.realThreadCount = this.initNumber;
            }
        } else {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool", "activate - real thread count is not little than initial count");
                CommonUtils.logWrite("ThreadPool", "activate - real thread count: " + this.realThreadCount);
                CommonUtils.logWrite("ThreadPool", "activate - initial thread count: " + this.initNumber);
            }
        }
    }

    /**
     * ThreadPool対象破壊.
     */
    public void destroy() {
        // The flag is set under the queue lock and notifyAll wakes every waiting worker so each
        // leaves its loop; running tasks finish, and queued tasks stay in the queue for workers a
        // later activate starts.
        synchronized (this.taskQueue) {
            this.destroyed = true;
            this.taskQueue.notifyAll();
        }
    }

    public boolean validateJobId(String taskId) {
        // Removes the id from errorJobIds and returns whether it was there; afterwards execute
        // accepts tasks with that id again.
        return this.errorJobIds.remove(taskId);
    }

    /**
     * Reads each worker's idle flag without locking; idle is cleared just before a worker's wait
     * and set again when the wait returns normally, so one waiting worker makes this return false.
     */
    private static boolean allThreadsFree(List list) {
        boolean result;
        for (int index = 0; index < list.size(); index++) {
            PoolWorker poolWorker = (PoolWorker) list.get(index);
            result = poolWorker.isIdle();
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Getter of destroyed
     * 
     * @return the destroyed
     */
    static boolean isDestroyed(ThreadPool pool) {
        return pool.destroyed;
    }

    /**
     * Getter of taskQueue
     * 
     * @return the taskQueue
     */
    static LinkedList getTaskQueue(ThreadPool pool) {
        return pool.taskQueue;
    }

    /**
     * Getter of abortOnErrorJob
     * 
     * @return the abortOnErrorJob
     */
    static boolean isAbortOnErrorJob(ThreadPool pool) {
        return pool.abortOnErrorJob;
    }

    /**
     * Getter of errorJobIds
     * 
     * @return the errorJobIds
     */
    static Set getErrorJobIds(ThreadPool pool) {
        return pool.errorJobIds;
    }

    /**
     * Method removeTasksById.
     * 
     * @param jobId
     */
    static void removeTasksById(ThreadPool pool, String jobId) {
        // Purges every queued task with jobId under the queue lock; i-- rechecks the slot a
        // removal shifted into, so with [A,B,B,C] and B, index 1 is removed, the second B moves to
        // index 1 and is removed next, leaving [A,C].
        synchronized (pool.taskQueue) {
            for (int i = 0; i < pool.taskQueue.size(); i++) {
                TaskWithId taskWithId = (TaskWithId) pool.taskQueue.get(i);
                if (taskWithId.getTaskId().equals(jobId)) {
                    pool.taskQueue.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * Getter of currentTaskId.
     * 
     * @return the currentTaskId
     */
    static String getCurrentTaskId(ThreadPool pool) {
        return pool.currentTaskId;
    }

    /**
     * Method decrementThreadCount.
     * 
     * @return int
     */
    static int decrementThreadCount(ThreadPool pool) {
        // Post-decrement, so the returned value is the count before this worker left; its caller
        // holds the threads lock and ignores the result.
        return pool.realThreadCount--;

    }

    /**
     * Getter of threads.
     * 
     * @return the threads
     */
    static List getThreads(ThreadPool pool) {
        return pool.threads;
    }

    /**
     * Getter of realThreadCount
     * 
     * @return the realThreadCount
     */
    static int getRealThreadCount(ThreadPool pool) {
        return pool.realThreadCount;
    }

    /**
     * Worker thread tied to the enclosing pool; idle starts true, so a freshly started worker does
     * not count as waiting until it first reaches the wait.
     */
    private final class PoolWorker extends Thread {

        private final ThreadPool owner;

        /**
         * Cleared while the worker waits on the task queue.
         */
        private boolean idle;

        public PoolWorker() {
            owner = ThreadPool.this;
            idle = true;
        }

        /**
         * Getter of idle.
         */
        public final boolean isIdle() {
            return idle;
        }

        public final void run() {

            String taskId = null;

            Runnable task = null;

            boolean timeOut = false;
            // Runs until the pool is destroyed or a wait times out; timeOut is never reset, so a
            // worker that times out always exits.
            while (!ThreadPool.isDestroyed(owner) && timeOut == false) {
                synchronized (ThreadPool.getTaskQueue(owner)) {
                    while (ThreadPool.getTaskQueue(owner).isEmpty() && !ThreadPool.isDestroyed(owner) && timeOut == false) {
                        this.idle = false;
                        try {
                            // Fixed 3000 ms wait; if the queue is still empty afterwards, whether
                            // the wake came from the timeout or from a notify for a task another
                            // worker already took, the worker marks itself timed out.
                            ThreadPool.getTaskQueue(owner).wait(3000L);

                            if (SettingInfoGetter.getIsDebug()) {
                                CommonUtils.logWrite("after ThreadPool job queue.wait("
                                        + SSAConstants.THREADPOOL_TIMEOUT + ")");
                            }

                            if (ThreadPool.getTaskQueue(owner).isEmpty()) {
                                timeOut = true;
                            }
                            this.idle = true;
                        } catch (InterruptedException ine) {
                            // An interrupt is printed and the loop rechecks its conditions; idle
                            // stays false until a later wait returns normally.
                            ine.printStackTrace();
                        }
                    }

                    // continue goes straight to the outer condition, which is now false, so the
                    // worker leaves.
                    if (ThreadPool.isDestroyed(owner) || timeOut == true) {
                        continue;
                    }

                    // The inner loop only reaches this point with a non-empty queue and the lock
                    // still held, so removeFirst cannot meet an empty list.
                    TaskWithId taskWithId = (TaskWithId) ThreadPool.getTaskQueue(owner).removeFirst();
                    taskId = taskWithId.getTaskId();
                    task = taskWithId.getTask();
                }

                // A task dequeued just before destroy is set is dropped here rather than run, and
                // a null Runnable is skipped.
                if (ThreadPool.isDestroyed(owner) || timeOut == true || task == null) {
                    continue;
                }

                try {
                    // Runs outside the queue lock so other workers can dequeue meanwhile; only
                    // RuntimeException is caught.
                    task.run();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    if (ThreadPool.isAbortOnErrorJob(owner)) {
                        // The id is recorded first so execute drops new submissions, then copies
                        // already queued are purged; copies other workers already took still run.
                        ThreadPool.getErrorJobIds(owner).add(taskId);
                        ThreadPool.removeTasksById(owner, taskId);
                    }
                }
            }

            synchronized (ThreadPool.getThreads(owner)) {
                // Count and list change under the same threads lock that execute and activate use.
                ThreadPool.decrementThreadCount(owner);
            }

            synchronized (ThreadPool.getThreads(owner)) {
                if (ThreadPool.getThreads(owner).contains(this)) {
                    ThreadPool.getThreads(owner).remove(this);
                } else {
                    if (SettingInfoGetter.getIsDebug()) {
                        CommonUtils.logWrite("ThreadPool", "there is no such thread!!! ");
                    }
                }
            }
            // timeOut true means this worker found no work within one wait; false means it left
            // because the pool was destroyed.
            if (timeOut == true) {
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils.logWrite("ThreadPool", "one thread is timeOut!!! ");
                }
            } else {
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils.logWrite("ThreadPool", "threadPool is timeOut!!! ");
                }
            }

            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ThreadPool",
                        "get out of PoolWorker.run, real thread count: " + ThreadPool.getRealThreadCount(owner));
            }

        }
    }
}
