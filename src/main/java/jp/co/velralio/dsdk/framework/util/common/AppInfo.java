/*
 * Wraps an Xlet and its context, reading the home and install paths from the context once in the
 * constructor and making each end with a slash so callers can append file names directly. The
 * thread group and product ID are looked up in the context on every call.
 */
package jp.co.velralio.dsdk.framework.util.common;

import jp.co.velralio.dsdk.xlet.Xlet;
import jp.co.velralio.dsdk.xlet.XletContext;

public class AppInfo {

	private String home = "";
	private String install = "";
	private Xlet theApp = null;
	private XletContext context = null;

	public AppInfo(Xlet app, XletContext context) {
		this.theApp = app;
		this.context = context;
		home = (String) context
				.getXletProperty("jp.co.velralio.dsdk.xlet.home");
		install = (String) context
				.getXletProperty("jp.co.velralio.dsdk.xlet.installedPath");
		// Both path properties must be set, since a null value makes endsWith throw
		// NullPointerException.
		if (!home.endsWith("/")) {
			home += "/";
		}
		if (!install.endsWith("/")) {
			install += "/";
		}
	}

	public String getHome() {
		return home;
	}

	public Xlet getApp() {
		return this.theApp;
	}

	public XletContext getContext() {
		return this.context;
	}

	public String getInstallPath() {
		return install;
	}

	public ThreadGroup getThreadGroup() {
		return (ThreadGroup) getContext().getXletProperty(
				"jp.co.velralio.dsdk.xlet.threadGroup");
	}

	public String getProductID() {
		return (String) getContext()
				.getXletProperty("jp.co.velralio.dsdk.xlet.productID");
	}
}
