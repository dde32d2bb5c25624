/*
 * Declares a single callback that hands each received message body to the implementer as one
 * String.
 */
package jp.co.velralio.xgp.common.plugin.event;

public interface EventPluginMessageReceiver{

	void recvMessage(String body);

}
