/*
 * Single shared client that forwards calls to the applications held in ApplicationContext.
 * Lifecycle calls go to every registered application in the map's iteration order. Property,
 * capability and message calls look up one application by its ID and delegate to it. getInstance
 * creates the instance on first use.
 */
package jp.co.velralio.xgp.common.uc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.xlet.XletContext;

public final class UnifiedClientImpl implements UnifiedClient {

	private static UnifiedClientImpl instance;

	private UnifiedClientImpl() {
	}

	public static UnifiedClient getInstance() {
		if (instance == null) {
			instance = new UnifiedClientImpl();
		}
		return instance;
	}

	/**
	 * After all applications are initialized, a GUI is created and shown only when exactly one
	 * application has one; with none or several, nothing is shown here.
	 */
	void initialize(XletContext context) throws UnifiedClientException {
		initApplication(context);
		List guiApp = getGUIAppList();
		if (guiApp.size() == 1) {
			((UCApplication) guiApp.get(0)).createGUI();
			((UCApplication) guiApp.get(0)).showGUI();
		}
	}

	private void initApplication(XletContext context) {
		Map applicationMap = ApplicationContext.getApplications();
		Set applicationIdSet = applicationMap.keySet();

		Iterator iterator = applicationIdSet.iterator();
		while (iterator.hasNext()) {
			String applicationId = (String) iterator.next();
			UCApplication application = (UCApplication) applicationMap
					.get(applicationId);
			// One application's failure is ignored so the rest still get initialized.
			try {
				application.initialize(context);
			} catch (UnifiedClientException e) {

			}
		}
	}

	/**
	 * Unlike initialization, the first exception ends the loop and later applications are not
	 * started; pause, destroy, suspend and the resume methods behave the same way.
	 */
	void start() throws UnifiedClientException {
		Iterator apps = ApplicationContext.getApplications().values().iterator();

		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			app.start();
		}
	}

	void pause() throws UnifiedClientException {
		Iterator apps = ApplicationContext.getApplications().values().iterator();

		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			app.pause();
		}
	}

	void destroy(boolean force) throws UnifiedClientException {
		Iterator apps = ApplicationContext.getApplications().values().iterator();

		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			app.destory(force);
		}
	}

	void createGUI(String applicationId) throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);

		// An unknown ID or an application without a GUI is silently ignored.
		if (application != null && application.hasGUI()) {
			application.createGUI();
		}
	}

	void suspend() throws UnifiedClientException {
		Iterator apps = ApplicationContext.getApplications().values().iterator();

		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			app.suspend();
		}
	}

	void resumeActive() throws UnifiedClientException {
		Iterator apps = ApplicationContext.getApplications().values().iterator();

		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			app.resumeActive();
		}
	}

	void resumePause() throws UnifiedClientException {
		Iterator apps = ApplicationContext.getApplications().values().iterator();

		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			app.resumePause();
		}
	}

	public List getApplicationIdList() throws UnifiedClientException {
		List appIdList = new ArrayList();
		// The IDs are copied into a new list, so changing the result leaves the registry's key set
		// alone.
		appIdList.addAll(ApplicationContext.getApplications().keySet());
		return appIdList;
	}

	public List getPropertyNameList(String applicationId)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);

		return application.getPropertyNameList();
	}

	public String getPropertyValue(String applicationId, String propertyName)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);
		return application.getPropertyValue(propertyName);
	}

	public Map getProperties(String applicationId)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);
		return application.getProperties();
	}

	public void setProperty(String applicationId, String propertyName, String value)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);

		application.setProperty(propertyName, value);
	}

	public void setProperties(String applicationId, Map propMap)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);
		application.setProperties(propMap);
	}

	public void clearProperties(String applicationId)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);
		application.clearProperties();
	}

	public Map getDeviceProperties(List names) {
		// Device data comes from the DeviceInfo singleton, not from any application.
		return DeviceInfo.getInstance().getDeviceProperties(names);
	}

	public Map getCapabilities(String applicationId, List keyList)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);

		return application.getCapabilities(keyList);
	}

	public void sendMessage(String applicationId, String message)
			throws UnifiedClientException {
		UCApplication application = ApplicationContext
				.getApplication(applicationId);

		// Delivery goes through recieveLocalMessage, not recieveMessage.
		application.recieveLocalMessage(message);
	}

	public void sendMessage(String message) throws UnifiedClientException {
		Map applicationMap = ApplicationContext.getApplications();
		Set applicationIdSet = applicationMap.keySet();

		Iterator iterator = applicationIdSet.iterator();
		while (iterator.hasNext()) {
			String applicationId = (String) iterator.next();
			// Broadcast in key order; an exception from one application stops delivery to the
			// rest.
			sendMessage(applicationId, message);
		}
	}

	private List getGUIAppList() {
		List appList = new ArrayList();
		Iterator apps = ApplicationContext.getApplications().values().iterator();
		while (apps.hasNext()) {
			UCApplication app = (UCApplication) apps.next();
			if (app.hasGUI()) {
				appList.add(app);
			}
		}
		// Order follows the registry's value iteration, and only applications reporting hasGUI are
		// kept.
		return appList;
	}
}
