/*
 * Hands out keyed, reference-counted mutexes from one shared instance. createMutex returns the
 * same Mutex for an equal key and counts the caller; acquire or attempt then takes the
 * non-reentrant lock. release frees it, lowers the count and drops the map entry once no caller
 * remains. Each createMutex call needs one release, since only release lowers the count; the map
 * and the counts are guarded by the manager's monitor, and inuse by each Mutex's own monitor.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.util.HashMap;
import java.util.Map;

/**
 *  创建锁
*
 */
public class MutexManager {
	/**
	 * 当前实例，单例模式
	 */
	private static MutexManager instance = null;

	/**
	 * 互斥锁集合
	 */
	private Map mutexes = new HashMap();

	/**
	 * 构造函数
	 *
	 */
	private MutexManager() {
	}

	/**
	 * 单例方法，返回MutexManager自身
	 *
	 * @return
	 */
	public synchronized static MutexManager getInstance() {

		// The class-level lock on getInstance makes concurrent first calls create only one
		// instance.
		if (null == instance) {
			instance = new MutexManager();
		}

		return instance;
	}

	/**
	 * 根据key值获取一个锁对象
	 */
	public synchronized Mutex createMutex(Object key) {

		Mutex mutex;

		// Lookup uses HashMap equals and hashCode, so key objects that are equal share one Mutex
		// and one count.
		if (this.mutexes.containsKey(key)) {
			// 如果集合中已存在该key值，则返回对应的mutex
			mutex = (Mutex) this.mutexes.get(key);
		} else {
			// 如果集合中不存在该key值，则使用key新建一个mutex，并加入集合
			mutex = new Mutex(key);
			this.mutexes.put(key, mutex);
		}

		// 使用数+1
		mutex.acquireUser();

		return mutex;
	}

	/**
	 * 互斥锁释放方法
	 *
	 * @param mutex
	 */
	private synchronized void releaseMutex(Mutex mutex) {

		if (mutex.getUsingNum() < 1) {
			// Once removed, a later createMutex with that key builds a fresh Mutex with a count of
			// 1.
			this.mutexes.remove(mutex.getKey());
		}
	}

	/**
	 * 互斥锁类，可根据key值共享
	 *
	 */
	public class Mutex {
		/**
		 * 锁是否正在使用
		 */
		private boolean inuse = false;

		/**
		 * 当前锁的key
		 */
		private Object key;

		/**
		 * 当前锁使用数
		 */
		private int usingNum = 0;

		/**
		 * 构造函数，根据锁定义一个新mutex
		 *
		 * @param key
		 */
		private Mutex(Object key) {

			this.key = key;
		}

		/**
		 * 获取mutex的锁定义
		 *
		 * @return 锁定义
		 */
		private Object getKey() {

			return this.key;
		}

		/**
		 * 增加mutex使用数
		 */
		private void acquireUser() {
			this.usingNum++;
		}

		/**
		 * 获取当前mutex使用数
		 *
		 * @return mutex使用数
		 */
		private int getUsingNum() {

			return this.usingNum;
		}

		/**
		 * 获取mutex的锁
		 *
		 * @throws InterruptedException
		 */
		public void acquire() throws InterruptedException {

			// Thread.interrupted clears the interrupt flag before the throw, so an interrupted
			// caller fails without blocking.
			if (Thread.interrupted())
				throw new InterruptedException();
			synchronized (this) {

				try {
					// Looping instead of a single wait covers spurious wakeups and another thread
					// taking the lock first.
					while (this.inuse) {
						wait();
					}
					this.inuse = true;
				} catch (InterruptedException ex) {
					// Passes on a notify this thread may have consumed, so another waiter is not
					// left asleep while the lock is free.
					notify();
					throw ex;
				}
			}
		}

		/**
		 * 释放锁方法
		 */
		public synchronized void release() {

			this.inuse = false;
			// Wakes one waiter, then takes the manager's monitor while still holding this one;
			// createMutex takes only the manager's monitor, so the nesting always runs Mutex
			// first, manager second.
			notify();
			synchronized (MutexManager.this) {
				// 使用数-1
				this.usingNum--;
				// mutex互斥锁释放处理
				MutexManager.this.releaseMutex(this);
			}
		}

		public boolean attempt(long msec) throws InterruptedException {

			if (Thread.interrupted())
				throw new InterruptedException();
			synchronized (this) {

				// A free lock is taken at once even when msec is 0 or less; a busy lock with msec
				// of 0 or less fails without waiting.
				if (!this.inuse) {
					this.inuse = true;
					return true;
				} else if (msec <= 0) {
					return false;
				} else {
					long startTime = System.currentTimeMillis();
					long waitTime = msec;
					try {
						do {

							// Example: with msec 1000, if the thread wakes after 300 ms and the
							// lock is still busy, waitTime becomes 700; once it falls to 0 or
							// below, the method returns false.
							wait(waitTime);

							if (!this.inuse) {
								this.inuse = true;
								return true;
							}
							// 重新计算等待时间
							waitTime = msec
									- (System.currentTimeMillis() - startTime);
						} while (waitTime > 0);// 等待时间大于0，继续等待

						return false;
					} catch (InterruptedException ex) {
						notify();
						throw ex;
					}
				}
			}
		}
	}
}
