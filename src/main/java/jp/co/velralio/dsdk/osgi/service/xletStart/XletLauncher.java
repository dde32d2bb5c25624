package jp.co.velralio.dsdk.osgi.service.xletStart;

import org.osgi.framework.BundleContext;

/**
 * Start Xlet Application and stop Xlet Application
 *
 */
interface XletLauncher {

    /**
     * Start Xlet Application
	 * @param context
     */
    void start(BundleContext context) throws Exception;

    /**
     * Stop Xlet Application
     * @param context
     * @throws Exception
     */
	void stop(BundleContext context) throws Exception;
	
}
