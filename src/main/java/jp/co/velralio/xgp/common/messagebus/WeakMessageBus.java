/*
 * Stands in for a MessageBus while holding it only through a WeakReference, so the wrapper alone
 * does not keep the bus reachable. Each method fetches the referent and forwards the call with its
 * arguments unchanged, returning the bus's result.
 */
package jp.co.velralio.xgp.common.messagebus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

public class WeakMessageBus extends MessageBus {
	
	/**
	 * The only state. The referent is fetched anew on every call rather than cached.
	 */
	private WeakReference	target;

	/**
	 * The caller must keep the real bus strongly reachable for as long as this wrapper is used.
	 */
	public WeakMessageBus(MessageBus msgbus) {
		this.target = new WeakReference( msgbus );
	}

	public String getSystemStatus() {
		return ((MessageBus) this.target.get()).getSystemStatus();
	}

	public String passMessage(String from) {
		return ((MessageBus) this.target.get()).passMessage(from);
	}

	public String sendMessage(String from, String targetComponentList) {
		return ((MessageBus)target.get()).sendMessage(from,targetComponentList);
	}

	public String sendMessage(String from) {
		return ((MessageBus)target.get()).sendMessage(from);
	}

	public void setComponentName(String componentName) {
		((MessageBus)target.get()).setComponentName(componentName);
	}

	public void setGlobalConfiguration(GlobalConfiguration gc) {
		((MessageBus)target.get()).setGlobalConfiguration(gc);
	}

	public void setManager(ArrayList calling) {
		((MessageBus)target.get()).setManager(calling);
	}

	public void setManagerName(ArrayList messageGroup) {
		((MessageBus)target.get()).setManagerName(messageGroup);	

	}

	public void setMessageBus(ArrayList msgBusSet) {
		((MessageBus)target.get()).setMessageBus(msgBusSet);	
	}

	public void setMessageBusInfo(MessageBusInfo messageBusInfo) {
		((MessageBus)target.get()).setMessageBusInfo(messageBusInfo);	
	}

	public void setMessageBusName(ArrayList messageBusType) {
		((MessageBus)target.get()).setMessageBusName(messageBusType);
	}

	public String setStatus(String from) {
		return ((MessageBus)target.get()).setStatus(from);
	}

	public boolean unlock(String unLockKey) {
		return ((MessageBus)target.get()).unlock(unLockKey);
	}

}
