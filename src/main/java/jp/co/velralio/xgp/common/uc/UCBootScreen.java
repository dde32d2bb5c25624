/*
 * Contract for a boot screen set up with an Xlet context, whose GUI can then be shown and
 * destroyed.
 */
package jp.co.velralio.xgp.common.uc;

import jp.co.velralio.dsdk.xlet.XletContext;

public abstract interface UCBootScreen {
	public abstract void initialize(XletContext context);	
	public abstract void showGUI();
	public abstract void destroyGUI();
}
