/*
 * Adds one callback, actionEvent taking an Object, to EventHandler.
 */
package jp.co.velralio.dsdk.framework.util.common;

/**
 * 指定したタイムアウト時間をカウントする
 */
public interface TimeoutHandler extends EventHandler {
	void actionEvent(Object arg);

}
