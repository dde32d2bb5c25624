/*
 * Pulls events from a Queue one at a time and passes each to the registered listeners in the order
 * they were added, on whichever thread calls run. The loop ends when that thread is interrupted,
 * whether between events or while it is blocked in the queue.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.util.event;

import java.util.ArrayList;

public class Dispatcher implements Runnable {
	private ArrayList listenerList = new ArrayList();

	/** イベント・キュー */
	private Queue queue;

	/**
	 * コンストラクタ
	 */
	public Dispatcher() {
		this(new Queue());
	}

	/**
	 * コンストラクタ
	 * 
	 * @param queue
	 *            イベント・キュー
	 */
	public Dispatcher(Queue queue) {
		this.queue = queue;
	}

	/**
	 * イベント・キュー取得
	 * 
	 * @return イベントキュー
	 */
	public Queue getQueue() {
		return queue;
	}

	/**
	 * イベント・キュー設定
	 * 
	 * @param queue
	 *            イベントキュー
	 */
	public void setQueue(Queue queue) {
		this.queue = queue;
	}

	/**
	 * リスナ追加
	 * 
	 * @param listener
	 *            リスナ
	 */
	public void add(Listener listener) {
		listenerList.add(listener);
	}

	/**
	 * リスナ削除
	 * 
	 * @param listener
	 *            リスナ
	 */
	public void remove(Listener listener) {
		listenerList.remove(listener);
	}

	/**
	 * リスナ変換
	 * 
	 */
	Listener[] listeners() {
		Object[] objs = listenerList.toArray();
		Listener[] ret = new Listener[objs.length];
		for (int i = 0; i < objs.length; i++) {
			ret[i] = (Listener) objs[i];
		}
		return ret;
	}

	public void run() {
		while (!Thread.interrupted()) {
			try {
				Object e = queue.get();
				// Copies the listener list for each event, so a listener added or removed during
				// delivery takes effect from the next event.
				Listener[] ls = listeners();
				for (int i = 0; i < ls.length; i++) {
					try {
						ls[i].exec(e);
					} catch (Throwable t) {
						// A listener that throws is logged, and the remaining listeners still get
						// the event.
						t.printStackTrace();
					}
				}
			} catch (InterruptedException ie) {
				break;
			}
		}
	}
}
