/*
 * Contract the unified client drives for each registered application: identity, named string
 * properties, capabilities, messages, lifecycle steps and an optional GUI. UnifiedClientImpl calls
 * initialize on every application, then start, pause, destory, suspend and the resume calls on
 * each in turn. It routes property and message requests by application ID to one implementation.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.xlet.XletContext;

public abstract interface UCApplication {
	public abstract String getApplicationId();

	public abstract String getApplicationName();

	public abstract String getApplicationVersion();

	/**
	 * Decides whether createGUI is called by the client and whether the application counts toward
	 * the single-GUI check at startup.
	 */
	public abstract boolean hasGUI();

	public abstract List getPropertyNameList() throws UnifiedClientException;

	public abstract String getPropertyValue(String propertyName)
			throws UnifiedClientException;

	public abstract Map getProperties() throws UnifiedClientException;

	public abstract Map getProperties(String[] propertyNames)
			throws UnifiedClientException;

	public abstract void setProperty(String propertyName, String value)
			throws UnifiedClientException;

	public abstract void setProperties(Map properties)
			throws UnifiedClientException;

	public abstract void clearProperties() throws UnifiedClientException;

	public abstract Map getCapabilities(List categories);

	/**
	 * Messages sent through UnifiedClientImpl arrive at recieveLocalMessage, not here.
	 */
	public abstract void recieveMessage(String message)
			throws UnifiedClientException;

	public abstract void recieveLocalMessage(String message)
			throws UnifiedClientException;

	public abstract void install() throws UnifiedClientException;

	/**
	 * The client ignores an exception from this call, so a failing application is still started
	 * afterwards.
	 */
	public abstract void initialize(XletContext xletcontext)
			throws UnifiedClientException;

	public abstract void start() throws UnifiedClientException;

	public abstract void pause() throws UnifiedClientException;

	/**
	 * Receives the force flag passed to UnifiedClientImpl.destroy.
	 */
	public abstract void destory(boolean flg) throws UnifiedClientException;

	public abstract void createGUI();

	/**
	 * Called right after createGUI when exactly one application reports a GUI.
	 */
	public abstract void showGUI();

	public abstract void suspend() throws UnifiedClientException;

	public abstract void resumeActive() throws UnifiedClientException;

	public abstract void resumePause() throws UnifiedClientException;
}
