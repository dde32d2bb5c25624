package jp.co.velralio.dsdk.opt.usb.kbd.core.util.event;

/**
 * Dispatcher that owns its own thread; it can be started only once, and a second start throws
 * IllegalStateException.
 */
public class EasyDispatcher extends Dispatcher {
	/** デーモン設定 */
	private boolean daemon;

	/** スレッド */
	Thread thread;

	/**
	 * コンストラクタ
	 */
	public EasyDispatcher() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param queue
	 *            キュー
	 */
	public EasyDispatcher(Queue queue) {
		super(queue);
	}

	/**
	 * デーモン設定取得
	 * 
	 * @return true : デーモン、false : 非デーモン
	 */
	public boolean isDaemon() {
		return daemon;
	}

	/**
	 * デーモン設定
	 * 
	 * @param on
	 *            true : デーモン、false : 非デーモン
	 */
	public void setDaemon(boolean on) {
		daemon = on;
	}

	/**
	 * スレッド開始
	 */
	public void start() {
		start(new Thread(this));
	}

	/**
	 * スレッド開始
	 * 
	 * @param name
	 *            スレッド名
	 */
	public void start(String name) {
		start(new Thread(this, name));
	}

	/**
	 * スレッド開始
	 * 
	 * @param group
	 *            スレッドグループ
	 */
	public void start(ThreadGroup group) {
		start(new Thread(group, this));
	}

	/**
	 * スレッド開始
	 * 
	 * @param group
	 *            スレッドグループ
	 * @param name
	 *            スレッド名
	 */
	public void start(ThreadGroup group, String name) {
		start(new Thread(group, this, name));
	}

	/**
	 * スレッド開始
	 * 
	 * @param thread
	 *            スレッド
	 */
	void start(Thread thread) {
		// The thread reference is never cleared, so even after stop() this instance cannot be
		// restarted.
		if (this.thread != null) {
			throw new IllegalStateException();
		}
		this.thread = thread;
		// The daemon flag must be applied before start(); setDaemon() after start has no effect on
		// the running thread.
		this.thread.setDaemon(daemon);
		this.thread.start();
	}

	/**
	 * スレッド停止
	 */
	public void stop() {
		// Interrupting makes the queue wait throw InterruptedException or the loop check fail, and
		// either ends run().
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/**
	 * スレッド終了待ち 割込み例外の場合は、スレッドが終了するまで待ち続ける。
	 */
	public void join() {
		if (thread != null) {
			// Interrupts are swallowed so the caller always waits until the thread has finished;
			// the caller's interrupt status is not restored.
			while (thread.isAlive()) {
				try {
					thread.join();
					return;
				} catch (InterruptedException ie) {
					// イベントを無視して終了待ちを継続
				}
			}
		}
	}

	/**
	 * スレッド終了待ち
	 * 
	 * @param ms
	 *            ミリ秒
	 */
	public void join(long ms) throws InterruptedException {
		if (thread != null) {
			thread.join(ms);
		}
	}

	/**
	 * スレッド終了待ち
	 * 
	 * @param ms
	 *            ミリ秒
	 * @param ns
	 *            ナノ秒
	 */
	public void join(long ms, int ns) throws InterruptedException {
		if (thread != null) {
			thread.join(ms, ns);
		}
	}

	/**
	 * スレッド動作状態確認
	 * 
	 * @return true : 動作状態、false : 待機状態
	 */
	public boolean isActive() {
		// Returns false both before start and after the thread has ended.
		if (thread == null) {
			return false;
		}
		return thread.isAlive();
	}
}
