/*
 * Launches this bundle's Xlet on the non-Plus platform through the same three OSGi services.
 * Tracker customizers store each service in a launcher field. start takes the product id from the
 * bundle location's parent directory name, waits up to 15 seconds for the app manager, creates the
 * Xlet and calls initXlet and startXlet back to back. It then waits in up to fifteen one-second
 * waits on the launcher itself, printing ">" for each. A listener ends the wait early by
 * interrupting the thread that built it when the Xlet reaches any state other than LOADED or
 * PAUSED. stop destroys the Xlet with the same timed loop printing "<", then closes the trackers
 * and clears the fields.
 */
package jp.co.velralio.dsdk.osgi.service.xletStart;

import java.io.File;

import jp.co.velralio.dsdk.core.dalp.DalpInfo;
import jp.co.velralio.dsdk.osgi.service.appManager.AppManagerService;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.MultiXletManagerService;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.RunningXlet;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.XletEvent;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.XletListener;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.XletState;
import jp.co.velralio.dsdk.osgi.service.panelManager.PanelManagerService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Start XletApplication on DSDKGw
 *
 */
class GwXletLauncher implements XletLauncher {

	private AppManagerService appMService = null;
	/**
	 * Written only by its customizer; start and stopXletApplication read it directly.
	 */
	private MultiXletManagerService mxmService;
	private ServiceTracker appManagerTracker;
	private ServiceTrackerCustomizer appManagerCustomizer;

	private PanelManagerService pamService;
	private ServiceTracker panelManagerTracker;
	private ServiceTrackerCustomizer panelManagerCustomizer;
	private ServiceTracker multiXletManagerTracker;
	private ServiceTrackerCustomizer multiXletManagerCustomizer;
    
    /**
     * Set by start; stop reads it without a null check, so start must have created it.
     */
    private RunningXlet rx = null;

    
    /* (Non Java Doc)
     * @see jp.co.velralio.dsdk.osgi.service.xletStart.XletLauncher#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
    	appManagerCustomizer = new AppManagerServiceTrackerCustomizer(context);
    	appManagerTracker = new ServiceTracker(context, AppManagerService.class.getName(), appManagerCustomizer);
    	appManagerTracker.open();

    	multiXletManagerCustomizer = new MultiXletManagerServiceTrackerCustomizer(context);
    	multiXletManagerTracker = new ServiceTracker(context, MultiXletManagerService.class.getName(), multiXletManagerCustomizer);
    	multiXletManagerTracker.open();
    	
    	panelManagerCustomizer = new PanelManagerServiceTrackerCustomizer(context);
    	panelManagerTracker = new ServiceTracker(context, PanelManagerService.class.getName(), panelManagerCustomizer);
    	panelManagerTracker.open();	

    	System.gc();
    	System.gc();
    		
    	// For example, location "/apps/1234/app.jar" gives "1234", which parseInt below turns into
    	// the registry key 1234.
    	String appProductID = getProductId(context.getBundle().getLocation());
    	// Waits for the app manager service with the same 15 seconds used for the Xlet start.
    	AppManagerService appM = (AppManagerService)appManagerTracker.waitForService(15 * 1000);
    	if (appM == null) {
    		throw new Exception("AppManagerService is not available for " + appProductID);
    	}
    	DalpInfo dalpInfo = appM.getRegistry(Integer.parseInt(appProductID)).getDalpInfo();
    	System.out.println("Starting Xlet application = " +dalpInfo.title );

    	ClassLoader cl = XletStartActivator.class.getClassLoader();
    	try {
    		// A failure is only printed. rx then keeps its prior value, and the else branch below
    		// throws if that value is null.
    		rx = mxmService.createXlet(dalpInfo, cl);
    	} catch(Exception e) {
    			e.printStackTrace();
    	}
    	if( rx != null ) {
    		// Captures the thread that will wait below, so that the listener's interrupt ends that
    		// wait.
    		StartXletListener sxl = new StartXletListener(Thread.currentThread());
    		rx.addListener(sxl);
    		rx.xm.setBundleContext(context);
    		mxmService.initXlet(rx);
    		// No wait between init and start; the single wait below covers both.
    		mxmService.startXlet(rx);
    		try {
			    int timeOut = 15;
    			// Each pass prints ">" and waits up to one second. An interrupt during wait throws
    			// InterruptedException, which is caught silently; one arriving between waits is
    			// seen and cleared by Thread.interrupted(). For example, if the listener
    			// interrupts three seconds in, about three ">" are printed, and either path clears
    			// the interrupt status.
    			synchronized(this) {
    				while (timeOut > 0 && !Thread.interrupted()) {
       					System.out.print(">");
       					timeOut--;
    			   		wait(1000);
    				} 
    			}
    		} catch(InterruptedException e) {
    		}
    		rx.removeListener(sxl);
	    	// Timeouts and DESTROYED are only reported here; start throws only when rx was never
	    	// created.
	    	System.out.println("Xlet application = " + dalpInfo.title + " is " + rx.getXletState());
		}
		else {
			throw new Exception("Cannot Create RunningXlet for " + appProductID);
		}
	}


	/**
	 * Throws NullPointerException when the location has no parent path, since getParentFile then
	 * returns null.
	 */
	private String getProductId(String bundleLocation) {
		return new File(bundleLocation).getParentFile().getName();
	}
    
    /* (Non Java Doc)
     * @see jp.co.velralio.dsdk.osgi.service.xletStart.XletLauncher#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
    	String title = rx.getDALPFile().title;
    	System.out.println("Stoping Xlet application = " + title);

    	// Destroy first: closing the trackers runs removedService, which nulls mxmService, and
    	// stopXletApplication does nothing when mxmService is null.
    	stopXletApplication();
    	appManagerTracker.close();
        multiXletManagerTracker.close();
		panelManagerTracker.close();
		appMService = null;
		mxmService = null;
		pamService = null;
		rx.xm.xletCL = null;
		rx = null;
		System.out.println("Xlet application = " +title + " is stoped.");
		Object panel = null;
    }

    /**
     * Does nothing when the manager service is gone or no longer lists rx as running. Otherwise it
     * destroys rx and waits up to 15 seconds, printing "<" for each second.
     */
    private void stopXletApplication() {

    	if( mxmService == null ) {
    		return;
    	}
    	if( rx != null && mxmService.getRunningXlet().contains(rx)) {
    		// Bound to the current thread, which blocks in the loop below.
    		StopXletListener stopl = new StopXletListener(Thread.currentThread());
    		rx.addListener(stopl);

    		// destroyXlet and wait until DESTROYED
        	mxmService.destroyXlet(rx, true);
    		try {
	    		int timeOut = 15;
    	  		synchronized(this) {
       				// Same exit rules as start's loop: timeout, an interrupt between waits, or an
       				// InterruptedException during a wait.
       				while (timeOut > 0 && !Thread.interrupted()) {
    			    	System.out.print("<");
    					timeOut--;
    	    	   		wait(1000);
    				}
 				}
  			} catch(InterruptedException e) {
			}		
       		rx.removeListener(stopl);
    	}	 	
   	}
    
    
    /**
     * Interrupts the waiting thread on any XletState other than LOADED or PAUSED, such as
     * DESTROYED. Reaching PAUSED therefore does not end start's wait.
     */
    private class StartXletListener implements XletListener {

		RunningXlet rxlet = null;
		private Thread thread;

	    public StartXletListener(Thread thd) {
    	  this.thread = thd;
    	}

    	public void process(XletEvent evt) {
    	  Object src = evt.getSource();
    	  if( src instanceof XletState) {
    	  	XletState xSt = (XletState)src;
     		if ( xSt != XletState.LOADED && xSt != XletState.PAUSED) {
    			if (thread != null) {
        			// wake up the waiting thread
        			thread.interrupt();
    			}
    		}
    	  }
    	}
    }


	/**
	 * Uses the same state test as StartXletListener, so DESTROYED ends the destroy wait early.
	 */
	private class StopXletListener implements XletListener {

    	Thread thread = null;

    	public StopXletListener(Thread thd) {
    		this.thread = thd;
    	}

    	public void process(XletEvent evt) {
    		Object obj = evt.getSource();
    	    if( obj instanceof XletState) {
    	 	  	XletState xSt = (XletState)obj;
     			if ( xSt != XletState.LOADED && xSt != XletState.PAUSED) {
    				if (thread != null) {
	    				// wake up the waiting thread
    		    			thread.interrupt();
    	    			}
    	    		}
    	    	}
    	  }
    }


	/**
	 * <p>
	 * PanelManagerService を監視します。
	 * </p>
	 */
	private class PanelManagerServiceTrackerCustomizer implements ServiceTrackerCustomizer {

		private BundleContext bc;

	    public PanelManagerServiceTrackerCustomizer(BundleContext bc) {
	        this.bc = bc;
	    }

	    /**
		 * <p>
		 * 購読した時点でサービスは有効になります。
		 * </p>
		 */
	    public Object addingService(ServiceReference sr) {

	        // The returned object is what the tracker tracks; a null from getService leaves the
	        // reference untracked.
	        pamService = (PanelManagerService)bc.getService(sr);

	        return pamService;
	    }

	    /**
		 * <p>
		 * サービス構成が変更されたときに呼び出されます。
		 * </p>
		 */
	    public void modifiedService(ServiceReference sr, Object svc) {

	        pamService = (PanelManagerService)bc.getService(sr);
	    }

	    /**
		 * <p>
		 * 購読を解除した時点でサービスは無効になります。
		 * </p>
		 */
	    public void removedService(ServiceReference sr, Object svc) {

	        // Runs when the service goes away and when the tracker closes in stop.
	        pamService = null;
	    }

	}

	/**
	 * <p>
	 * MultiXletManagerService を監視します。
	 * </p>
	 */
	private class MultiXletManagerServiceTrackerCustomizer implements ServiceTrackerCustomizer {

		private BundleContext bc;

	    public MultiXletManagerServiceTrackerCustomizer(BundleContext bc) {
	        this.bc = bc;
	    }

	    /**
		 * <p>
		 * 購読した時点でサービスは有効になります。
		 * </p>
		 */
	    public Object addingService(ServiceReference sr) {

	        // start calls createXlet on this field without waiting for it, so it must already be
	        // set when start reaches that call.
	        mxmService = (MultiXletManagerService)bc.getService(sr);

	        return mxmService;
	    }

	    /**
		 * <p>
		 * サービス構成が変更されたときに呼び出されます。
		 * </p>
		 */
	    public void modifiedService(ServiceReference sr, Object svc) {

	        mxmService = (MultiXletManagerService)bc.getService(sr);
	    }

	    /**
		 * <p>
		 * 購読を解除した時点でサービスは無効になります。
		 * </p>
		 */
	    public void removedService(ServiceReference sr, Object svc) {

	        mxmService = null;
	    }

	}
	/**
	 * <p>
	 * AppManagerService を監視します。
	 * </p>
	 */
	private class AppManagerServiceTrackerCustomizer implements ServiceTrackerCustomizer {

		private BundleContext bc;

	    public AppManagerServiceTrackerCustomizer(BundleContext bc) {
	        this.bc = bc;
	    }

	    /**
		 * <p>
		 * 購読した時点でサービスは有効になります。
		 * </p>
		 */
	    public Object addingService(ServiceReference sr) {

	        // start uses the value from waitForService, not this field.
	        appMService = (AppManagerService)bc.getService(sr);

	        return appMService;
	    }

	    /**
		 * <p>
		 * サービス構成が変更されたときに呼び出されます。
		 * </p>
		 */
	    public void modifiedService(ServiceReference sr, Object svc) {

	        appMService = (AppManagerService)bc.getService(sr);
	    }

	    /**
		 * <p>
		 * 購読を解除した時点でサービスは無効になります。
		 * </p>
		 */
	    public void removedService(ServiceReference sr, Object svc) {

	        appMService = null;
	    }

	}
}
