/*
 * First-in, first-out store of event objects, guarded by the monitor of its internal list. put
 * appends at the tail, peek and get remove from the head, and get waits on that monitor until an
 * item arrives.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.util.event;

import java.util.ArrayList;

public class Queue {
	/** イベント管理リスト */
	private ArrayList list;

	/**
	 * コンストラクタ
	 */
	public Queue() {
		list = new ArrayList();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param capacity
	 *            イベント管理リスト容量
	 */
	public Queue(int capacity) {
		list = new ArrayList(capacity);
	}

	/**
	 * イベント取り出し(同期用) 先頭がなければ null
	 */
	public Object peek() {
		synchronized (list) {
			Object o = null;
			if (list.size() != 0) {
				try {
					o = list.get(0);
					list.remove(0);
				} finally {
					list.notify();
				}
			}
			return o;
		}
	}

	/**
	 * イベント取り出し(同期用)
	 * 
	 * 先頭がなければ呼び出し元はブロックされる
	 * 
	 * @return オブジェクト
	 */
	public Object get() throws InterruptedException {
		Object o = null;
		while (true) {
			synchronized (list) {
				// peek re-enters the same monitor, which Java allows, so the check and the removal
				// happen under one lock. A null element is removed but looks like an empty queue,
				// so get keeps waiting.
				o = peek();
				if (o != null) {
					break;
				}
				list.wait();
			}
		}
		return o;
	}

	/**
	 * イベント設定(同期用)
	 * 
	 * @param o
	 *            イベント
	 */
	public void put(Object o) {
		synchronized (list) {
			list.add(o);
			// Wakes a waiter only when the list goes from empty to one item.
			if (list.size() == 1) {
				list.notify();
			}
		}
	}

	/**
	 * イベント管理リストのクリア
	 */
	public void clear() {
		synchronized (list) {
			list.clear();
			list.notify();
		}
	}

	/**
	 * イベント管理リストのサイズ取得
	 * 
	 * @return サイズ
	 */
	public int size() {
		synchronized (list) {
			return list.size();
		}
	}
}
