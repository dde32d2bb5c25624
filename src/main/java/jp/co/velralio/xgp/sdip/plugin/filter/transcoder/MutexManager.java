/*
 * Hands out one shared, reference-counted lock object per key, so callers with equal keys exclude
 * each other. createMutex returns the stored Mutex for the key, or creates and stores one, and
 * raises its user count. The caller then locks with acquire or attempt and unlocks with release,
 * which clears the flag, wakes one waiter, lowers the count and drops the map entry at zero. The
 * count stays balanced only when each createMutex is matched by one release.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Same sharedKey document requires same Mutex instance
 */
public final class MutexManager {
    private static MutexManager instance;

    /**
     * Keys are matched by equals and hashCode; an entry lives only while its user count is at
     * least one.
     */
    private Map mutexes = new HashMap();

    private MutexManager() {
    }

    /**
	 * @return MutexManager
	 */
    public static synchronized MutexManager getInstance() {
        if (null == instance) {
            instance = new MutexManager();
        }

        return instance;
    }

    /**
	 * @param key
	 * @return Mutex
	 */
    public synchronized Mutex createMutex(Object key) {
        Mutex mu = null;

        if (mutexes.containsKey(key)) {
            mu = (Mutex) mutexes.get(key);
        } else {
            mu = new Mutex(key);
            mutexes.put(key, mu);
        }

        // The count is raised inside this synchronized method, so a concurrent release by another
        // holder cannot remove the entry between lookup and return.
        mu.acquireUser();

        return mu;
    }

    /**
	 * @param mu
	 */
    private synchronized void releaseMutex(Mutex mu) {
        // Lowers the count under the same lock that createMutex raises it under.
        mu.usingNum--;

        // At zero the entry is dropped, so the next createMutex for the key builds a fresh Mutex
        // and the map keeps no unused keys.
        if (mu.getUsingNum() < 1) {
            mutexes.remove(mu.getKey());
        }
    }

    public final class Mutex {
        private Object key;

        private boolean inuse;

        private int usingNum;

        /**
		 * @param key
		 */
        private Mutex(Object key) {
            this.key = key;
        }

        private Object getKey() {
            return key;
        }

        private void acquireUser() {
            usingNum++;
        }

        private int getUsingNum() {
            return usingNum;
        }

        /**
		 * @throws InterruptedException
		 */
        public void acquire() throws InterruptedException {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            synchronized (this) {
                try {
                    // The loop re-checks after each wakeup because wait can return spuriously or
                    // another thread can take the flag first.
                    while (inuse) {
                        wait();
                    }

                    // get lock
                    inuse = true;
                } catch (InterruptedException exp) {
                    // If this thread had been picked by a notify, that wakeup would be lost, so it
                    // is handed on to another waiter.
                    notify();

                    throw exp;
                }
            }
        }

        public synchronized void release() {
            inuse = false;
            notify();


            // This runs while holding the Mutex monitor and then takes the manager lock;
            // createMutex takes only the manager lock, so the two never wait on each other in
            // opposite order.
            MutexManager.this.releaseMutex(this);
        }

        /**
		 * @param maxWaitTime
		 * @return
		 * @throws InterruptedException
		 */
        public boolean attempt(long maxWaitTime) throws InterruptedException {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            synchronized (this) {
                if (!inuse) {
                    // free mutex, no wait, return true
                    inuse = true;

                    return true;
                } else if (maxWaitTime <= 0) {
                    // used mutex, no wait, return false
                    return false;
                } else {
                    long waitTime = maxWaitTime;
                    long startTime = System.currentTimeMillis();

                    try {
                        do {
                            // used mutex, wait
                            wait(waitTime);

                            if (!inuse) {
                                inuse = true;
                                return true;
                            } else {
                                // Example: with maxWaitTime 1000 and a wakeup after 400 ms while
                                // still in use, the next wait is 600 ms.
                                waitTime = maxWaitTime
                                        - (System.currentTimeMillis() - startTime);
                            }
                        } while (waitTime > 0);
                    } catch (InterruptedException exp) {
                        // exception occourd, wakeup another thread
                        notify();
                        throw exp;
                    }

                    // timeout, return false
                    return false;
                }
            }
        }
    }
}
