/*
 * Forwards each released key as an action event, either to the one locked component or window, or
 * to the registered windows in list order. One shared instance holds the window list. During a
 * dispatch, edits go to a pending copy that then replaces the list, so handlers may add, remove or
 * reorder windows mid-iteration. A busy flag allows one dispatch at a time and is cleared by a
 * thread about 10 ms after each dispatch.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.dsdk.simplepanel.event.KeyAdapter;
import jp.co.velralio.dsdk.simplepanel.event.KeyEvent;

/**
 * ActionKeyのイベントを受け取り、ロック中のコンポーネント又は登録済みのウィンドウへ通知するクラスです。
 */
public class ListenerExecutor extends KeyAdapter {

    private static ListenerExecutor instance;
    private ArrayList windows = new ArrayList();
    private ArrayList pendingWindows = new ArrayList();
    /**
     * True only inside keyReleased's dispatch block; while set, add, remove, clear and front calls
     * are routed to pendingWindows.
     */
    private boolean dispatching;
    private boolean actionActive = false;
    private static Object actionLock = new Object();
    /**
     * First key pressed since the last reset, or -1 when none; pressTime holds when it was
     * recorded, in milliseconds.
     */
    private int pressedKeyCode = -1;
    private long pressTime = 0;

    /**
     *
     * @return ListenerExecutor
     */
    public static synchronized ListenerExecutor getInstance(){
    	if (instance == null) {
    		instance = new ListenerExecutor();
    	}

    	return instance;
    }

    /**
     * コンストラクタです。
     */
    private ListenerExecutor(){
    }

    public void addChildWindow(UIPartsWindow window) {
    	ArrayList ws = ((dispatching) ? pendingWindows : windows);

		ws.add(window);
    }

    public void removeChildWindow(UIPartsWindow window) {
        if (window == null) {
            return;
        }
    	ArrayList ws = ((dispatching) ? pendingWindows : windows);
    	ws.remove(window);
    }

    public void removeAllChildWindow() {
    	List ws = ((dispatching) ? pendingWindows : windows);
    	ws.clear();
    }

    public void keyReleased(KeyEvent e) {
    	UIPartsActionEvent event = new UIPartsActionEventImpl(e.getKeyCode());

    	// A recorded key is cleared when the same key is released, or when it was pressed more
    	// than 10000 ms ago; for example, a press at t=0 followed by a different key released at
    	// t=12000 clears it.
    	if(pressedKeyCode >= 0){
    		if(pressedKeyCode == e.getKeyCode()){
    			resetKeyState();
    		} else {
    			long currenttime = System.currentTimeMillis();
    			long checktime = currenttime - pressTime;
    			if (checktime > 10000 /*miliSecond*/) {
    				resetKeyState();
    			}
    		}
    		event.setPressedKeycode(pressedKeyCode);
    	}

    	UIPartsActionEventImpl actionEvent = (UIPartsActionEventImpl) event;

		// While a dispatch is running, or before the 10 ms delay after the last one has passed,
		// the event is dropped and only the key state is reset.
		if (startAction()) {
			try {
				dispatching = true;
				// Seeds the pending list with the current windows, so edits made by handlers apply
				// to a full copy.
				pendingWindows.clear();
				pendingWindows.addAll(windows);
				UIPartsSystem system = UIPartsSystem.getInstance();
				if (system.isLockedNotifyEvent()) {
					// コンポーネントがロックされている場合は、ロックされているコンポーネントのみ処理を呼び出す。
					UIPartsComponent lockedComponent = system.getLockedComponent();
					if (lockedComponent instanceof UIPartsComponentImpl) {
						boolean isActiveComponent = (((UIPartsComponentImpl)lockedComponent).isEnabled()
								&& ((UIPartsComponentImpl)lockedComponent).isVisible());
						if(isActiveComponent == true){
							try {
								// 有効かつ可視状態のコンポーネントの場合のみ処理を実行する
								((UIPartsComponentImpl)lockedComponent).handleEvent(actionEvent);
							} catch (UIPartsException ex){
								ex.printStackTrace();
							}
						}
					} else if (lockedComponent instanceof UIPartsWindowImpl) {
						// ウィンドウがロックされている場合は、ウィンドウに処理の呼び出しを行う。
						if(isWindowActive((UIPartsWindowImpl)lockedComponent) == true){
							try {
								((UIPartsWindowImpl)lockedComponent).dispatchAction(actionEvent);
							} catch (UIPartsException ex) {
								ex.printStackTrace();
							}
						}
					}
				} else {
					// ロック無しの場合は、アクティブウインドウの処理呼びだし
					if (windows.size() > 0){
						// 有効かつ可視状態のウィンドウが格納されたリストを取得する
						List activeWindows = new ArrayList(windows.size());
						// Active windows are chosen before any handler runs, so a window must be
						// enabled, visible and showing at this moment to be notified.
						Iterator iterator = windows.iterator();
						while (iterator.hasNext()) {
							UIPartsWindow window = (UIPartsWindow)iterator.next();
							if (window instanceof UIPartsWindowImpl) {
								if(isWindowActive(window) == true){
									activeWindows.add(window);
								}
							}
						}
						// 有効かつ可視の各ウィンドウの処理を呼び出す。
						iterator = activeWindows.iterator();
						while (iterator.hasNext()) {
							boolean isModal = false;
							UIPartsWindow window = (UIPartsWindow) iterator.next();
							// ウィンドウモード1で表示中のウィンドウまで通知したら終了する
							if(window.getWindowMode() == 1 && window.isShowing()){
								isModal = true;
							}
							if (window instanceof UIPartsWindowImpl) {
								try{
									((UIPartsWindowImpl)window).dispatchAction(actionEvent);
								} catch (UIPartsException ex) {
									// A failing window is logged, and the loop goes on to the next
									// one.
									ex.printStackTrace();
								}

							}

							if(isModal){
								break;
							}
						}
					}
				}
			} finally {
				// These steps run even if a handler throws an unchecked exception, so later edits
				// go to windows again.
				dispatching = false;
				// Copies the pending list back as the new window list, carrying over every change
				// made during dispatch.
				windows.clear();
				windows.addAll(pendingWindows);
				pendingWindows.clear();
				EndActionThread th = new EndActionThread();
				th.start();
			}
		}

		resetKeyState();
    }

    /** {@inheritDoc} */
    public void keyPressed(KeyEvent event) {
    	// Only the first press is recorded. Later presses are ignored unless the record is older
    	// than 10000 ms; in that case it is cleared, and the next press records anew.
    	if(pressedKeyCode < 0){
    		int code = event.getKeyCode();
    		pressedKeyCode = code;
    		pressTime = System.currentTimeMillis();
    	} else {
			long currentTime = System.currentTimeMillis();
			long checktime = currentTime - pressTime;
			if (checktime > 10000 /*miliSecond*/) {
				resetKeyState();
			}
    	}
    }

    private void resetKeyState(){
    	pressTime = 0;
    	pressedKeyCode = -1;
    }

    /** {@inheritDoc} */
    public void usbKeyTyped(KeyEvent e) {
        keyReleased(e);
    }

    /**
     * コンポーネント共通のアクション処理（アクションイベント作成、各種コンポーネント・処理の呼び出し）を実行中かどうかを判定し、未実行であれば処理実行中にして true を返します。
     * @return アクション処理の実行（true: 抑制解除、false: 抑制中）
     */
    public boolean startAction() {
        // Test and set happen under one monitor, so two threads cannot both start a dispatch.
        synchronized (ListenerExecutor.actionLock) {
            if (this.actionActive) {
                return false;
            }
            this.actionActive = true;

            return true;
        }
    }

    /**
     * コンポーネント共通のアクション処理（アクションイベント作成、各種コンポーネント・処理の呼び出し）を実行中状態を解除します。
     *
     */
    public synchronized void endAction() {
    	this.actionActive = false;
    }

    /**
     * イベント処理に渡すコンポーネントがアクティブ状態かどうかを判定します。
     *
     * @param component コンポーネント
     * @return 判定結果 (true: アクティブ状態、false: 非アクティブ状態）
     */
    private static boolean isWindowActive(UIPartsWindow component) {
        if(component.isEnabled() && component.isVisible() && component.isShowing()){
            return true;
        } else {
            return false;
        }
    }

    public void frontWindow(UIPartsWindow window) {
        ArrayList ws = ((dispatching) ? pendingWindows : windows);

        // Removing first keeps the window from appearing twice; a window not yet in the list is
        // simply inserted at the front.
        ws.remove(window);
        ws.add(0, window);
    }

    private final class EndActionThread extends Thread {
        /**
         *
         * {@inheritDoc}
         */
        public final void run() {
            try {
                Thread.sleep(10);
                endAction();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
