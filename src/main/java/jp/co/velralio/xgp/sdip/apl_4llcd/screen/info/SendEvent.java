/*
 * Holds one action entry (an optional condition code, a target part ID and an event name) and,
 * when executed, sends that event to the target on a separate thread. execute first evaluates the
 * condition through ActionCondition with the caller's handler, then resolves the target through
 * the same handler and hands the component to EventSenderThread, so the caller does not wait for
 * delivery. The sender thread retries while the part throws UIPartsException, until a configured
 * timeout has passed.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.GCAdapter;

/**
 * アクションのイベント送信クラス
 */
public class SendEvent {
	
	/** 条件コード */
	private String expression;
	/** 対象UIパーツID */
	private String targetId;
	/** 送信イベント */
	private String actionId;
	
	/**
	 * コンストラクタ
	 * 
	 * @param expression 条件コード
	 * @param targetId 対象UIパーツID
	 * @param actionId 送信イベント
	 */
	public SendEvent(String expression,String targetId,String actionId) {
		this.expression = expression;
		this.targetId = targetId;
		this.actionId = actionId;
	}
	
	/**
	 * 条件コードを取得する。
	 * 
	 * @return 条件コード
	 */
	public String getExpression() {
		return expression;
	}
	
	/**
	 * 対象UIパーツIDを取得する。
	 * 
	 * @return 対象UIパーツID
	 */
	public String getTargetId() {
		return targetId;
	}
	
	/**
	 * 送信イベントを取得する。
	 * 
	 * @return 送信イベント
	 */
	public String getActionId() {
		return actionId;
	}
	
	/**
	 * 条件コードが有効かどうかをチェックする。
	 * 
	 * @param handler ActionEventHandler
	 * @return true:有効、false:無効(イベントを送信しない)
	 */
	public boolean checkPermission(ActionEventHandler handler) {
		ActionCondition actionCondition = new ActionCondition( handler );
		return actionCondition.checkPermission( expression );
	}
	
	/**
	 * イベントを対象UIパーツに送信する。
	 * 
	 * @param handler ActionEventHandler
	 */
	public void execute(ActionEventHandler handler) {
		// A null condition code means no check is made, and the event is sent.
		boolean execute = true;
		if( null != expression ) {
			ActionCondition actionCondition = new ActionCondition( handler );
			if( actionCondition.checkPermission(expression) == false ) {
				execute = false;
			}
		}
		if( execute == true ) {
			UIPartsComponent targetComponent = handler.findTarget(targetId);
			
			// The send runs on its own thread, so execute returns before delivery finishes and
			// cannot report whether it succeeded.
			EventSenderThread thread = new EventSenderThread( targetComponent );
			thread.start();
		}
	}
	/**
	 * 対象UIパーツにイベントを送信するための内部クラス
	 */
	private final class EventSenderThread extends Thread {
		/** 送信先UIパーツ */
		private UIPartsComponent component;
		/**
		 * コンストラクタ
		 * 
		 * @param component 送信先UIパーツ
		 */
		private EventSenderThread(UIPartsComponent component) {
			this.component = component;
		}
		/**
		 * イベントを送信する。
		 */
		public final void run() {
			// If the handler could not find the target, the thread ends without sending anything.
			if( component != null ) {
				long timeout = GCAdapter.getLongWithFullId("UIFramework.SoftKeyBoard.TimeOutInterval", 3000L);
				long interval = GCAdapter.getLongWithFullId("UIFramework.SoftKeyBoard.SleepTimeInterval", 100L);
				
				long currentTime = System.currentTimeMillis();
				EventType eventType = EventType.lookup(actionId);
				// With the defaults of 3000 ms and 100 ms, a part that keeps throwing
				// UIPartsException gets roughly thirty attempts before the loop gives up without
				// any report.
				while (System.currentTimeMillis() - currentTime < timeout) {
					try {
						component.sendEvent(eventType);
						
						break;
					} catch (UIPartsException e) {
						try {
							// An interrupt during the sleep is swallowed, and the loop keeps
							// retrying until the timeout.
							Thread.sleep(interval);
						} catch (InterruptedException e2) {
						}
					} catch (Throwable t) {
						// Any other failure stops the retries at once.
						break;
					}
				}
			}
		}
	}
}
