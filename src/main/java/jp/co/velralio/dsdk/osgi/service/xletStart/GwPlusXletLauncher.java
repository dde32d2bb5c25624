/*
 * Launches this bundle's Xlet through three OSGi services and blocks until the Xlet reaches a
 * lifecycle state. start opens a tracker per service, and each tracker's customizer writes the
 * service into a field of the launcher. start then reads the product id from the bundle's
 * "Product-ID" header, looks up the DALP info, creates and inits the Xlet, and waits on the
 * RunningXlet's monitor until StartXletListener reports PAUSED or DESTROYED or 15 seconds pass.
 * stop destroys the Xlet with a matching wait on the same monitor, then closes the trackers and
 * clears the fields. start must have created rx before stop runs, since stop reads rx without a
 * null check.
 */
package jp.co.velralio.dsdk.osgi.service.xletStart;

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
 * Start XletApplication on DSDKGwPlus
 *
 */
class GwPlusXletLauncher implements XletLauncher {

    /**
     * Set by StartXletListener when it sees PAUSED. Together with the final Xlet state, it decides
     * whether start throws.
     */
    private boolean xletStartSuccessful = false;
    /**
     * These three are written only by the tracker customizers below: null until the service is
     * added, and null again after it is removed.
     */
    AppManagerService AppMService = null;
    MultiXletManagerService mxmService = null;
    PanelManagerService pamService = null;
    ServiceTracker appManagerTracker;
    ServiceTrackerCustomizer appManagerCustomizer;
    ServiceTracker multiXletManagerTracker;
    ServiceTrackerCustomizer multiXletManagerCustomizer;
    ServiceTracker panelManagerTracker;
    ServiceTrackerCustomizer panelManagerCustomizer;
    BundleContext context = null;
    /**
     * Created by start and used by stop. Its monitor is also the lock both listeners notify on.
     */
    RunningXlet rx = null;
    private static final String logPrefix = "[SDK_P_XLETM] ";

    
    /* (Non Java Doc)
     * @see jp.co.velralio.dsdk.osgi.service.xletStart.XletLauncher#start(org.osgi.framework.BundleContext)
     */
    @SuppressWarnings("deprecation")
    public void start(BundleContext context) throws Exception {
    	
    	// Cleared so a success from an earlier start cannot mask a failed one.
    	xletStartSuccessful = false;
    	
		this.context = context;

    	// AppManagerService
    	appManagerCustomizer = new AppManagerServiceTrackerCustomizer(this.context);
    	// Each tracker is opened before its service field is read below; the fields are set only
    	// by the customizers' addingService, so a service not yet registered leaves its field null
    	// when it is read. The AppManagerService alone is waited for below.
    	appManagerTracker = new ServiceTracker(this.context, AppManagerService.class.getName(), appManagerCustomizer);
    	appManagerTracker.open();

    	// multiXletManagerService
    	multiXletManagerCustomizer = new MultiXletManagerServiceTrackerCustomizer(this.context);
    	multiXletManagerTracker = new ServiceTracker(this.context, MultiXletManagerService.class.getName(), multiXletManagerCustomizer);
    	multiXletManagerTracker.open();

    	// panelManagerCustomizer
    	panelManagerCustomizer = new PanelManagerServiceTrackerCustomizer(this.context);
    	panelManagerTracker = new ServiceTracker(this.context, PanelManagerService.class.getName(), panelManagerCustomizer);
    	panelManagerTracker.open();

    	// Integer.parseInt below turns a missing or non-numeric header into a
    	// NumberFormatException.
    	String appProductID =
    	this.context.getBundle().getHeaders().get("Product-ID");

	// Waits for the app manager service with the same 15 seconds used for the Xlet start.
	AppManagerService appM = (AppManagerService)appManagerTracker.waitForService(15 * 1000);
	if (appM == null) {
		throw new Exception("AppManagerService is not available for " + appProductID);
	}
	DalpInfo dalpInfo = appM.getRegistry(Integer.parseInt(appProductID)).getDalpInfo();
	System.out.println(logPrefix + "Starting Xlet application = " + dalpInfo.title);

    	// createXlet
      ClassLoader cl = XletStartActivator.class.getClassLoader();
      // The pre-init call gets the DALP info before createXlet runs.
      mxmService.preInitXletMultiXletListener(dalpInfo);
      try {
        rx = mxmService.createXlet(dalpInfo, cl);
	  } catch(Exception e) {
		  // createXlet did not return, so rx keeps its prior value (null on a fresh launcher or
		  // after stop). That value goes to the listener init with false, and the null check below
		  // then fails start.
		  mxmService.initXletMultiXletLietener(rx, false);
		  e.printStackTrace();
	  } catch(Error e) {
		  e.printStackTrace();
		  throw e;
	  }
	  if( rx == null ) {
	    throw new Exception("Cannot Create RunningXlet for " + appProductID);
	  }
	  // The listener is attached before initXlet so that state events raised during init reach it.
	  StartXletListener sxl = new StartXletListener(rx);
	  rx.addListener(sxl);
	  rx.xm.setBundleContext(this.context);

  	// initXlet and wait until PAUSED
    mxmService.initXlet(rx);
    // The loop body runs once: complete becomes true after the first return from wait, whether
    // that is a notifyAll or the 15000 ms timeout. A notifyAll that happens before this thread
    // reaches wait does not shorten it; the wait then runs to its timeout while
    // xletStartSuccessful still records PAUSED.
    synchronized(rx) {
    	try {
			// wait( 15 second )
			boolean complete = false;
			while( complete == false ) {
				rx.wait(15000);
				complete = true;
			}
		} catch(InterruptedException e) {
			// An interrupt ends the wait early; it is only printed, and start goes on to the state
			// check.
			e.printStackTrace();
		}
		
	}
	// Removed so later state changes no longer notify on rx.
	rx.removeListener(sxl);
	
	// Fails only when PAUSED was never seen and the Xlet is DESTROYED. For example, after a
	// timeout with the Xlet still LOADED, start logs it as started.
	if( xletStartSuccessful == false && XletState.DESTROYED.equals(rx.getXletState())) {
		throw new Exception("Cannot Start Xlet : "+appProductID);
	}
	System.out.println(logPrefix + "Xlet application = " + dalpInfo.title + " is started.");
}
    
    /* (Non Java Doc)
     * @see jp.co.velralio.dsdk.osgi.service.xletStart.XletLauncher#stop(org.osgi.framework.BundleContext)
     */
    @SuppressWarnings("deprecation")
    public void stop(BundleContext context) throws Exception {
		// Read before rx is cleared below, for the closing log line.
		String title = rx.getDALPFile().title;
		System.out.println(logPrefix + "Stoping Xlet application = " + title);
    	// Must run before the trackers close, because closing calls removedService, which nulls
    	// mxmService, and stopXletApplication returns early on a null mxmService.
    	stopXletApplication();
    	appManagerTracker.close();
        multiXletManagerTracker.close();
		panelManagerTracker.close();
		AppMService = null;
		mxmService = null;
		pamService = null;
		this.context = null;
		rx.xm.xletCL = null;
		rx = null;
		System.out.println(logPrefix + "Xlet application = " + title + " is stoped.");
    }

    
	/**
	 * Destroys rx only when the manager service is present and still lists rx as running, then
	 * waits up to 30 seconds on rx's monitor for StopXletListener's DESTROYED signal.
	 */
	private void stopXletApplication() {

		if( mxmService == null ) {
			return;
		}
		if( rx != null && mxmService.getRunningXlet().contains(rx)) {
      StopXletListener sxl = new StopXletListener(rx);
      rx.addListener(sxl);

      // destroyXlet and wait until DESTROYED
      mxmService.destroyXlet(rx, true);
      synchronized(rx) {
      	try {
        	// wait( 30 second )
			boolean complete = false;
			while( complete == false ) {
    	  		// Single-pass wait as in start: it ends on the first notifyAll or after 30000 ms.
    	  		rx.wait(30000);
				complete = true;
			}
    	} catch(InterruptedException e) {
      		e.printStackTrace();
		}
    }
	  rx.removeListener(sxl);
		}
		else {
			// Also printed when rx is non-null but no longer among the running Xlets.
			System.out.println("[SDK_P_XLETM] stopXletApplication() rx is null");
		}
  }
    

  /**
   * Ignores every event except the DESTROYED state and wakes the thread waiting in
   * stopXletApplication. It takes the lock before notifyAll, as Java requires.
   */
  static class StopXletListener implements XletListener {
    RunningXlet rxlet = null;

	public StopXletListener(RunningXlet rxlet) {
	  this.rxlet = rxlet;
  	}

  	public void process(XletEvent evt) {
  	  Object src = evt.getSource();
  	  if( src instanceof XletState) {
        if( (XletState)src == XletState.DESTROYED) {
		  synchronized(rxlet) {
	        rxlet.notifyAll();
	      }
        }
      }
  	}
  }

  
  /**
   * Non-static so it can set the outer flag. PAUSED records success and wakes start; DESTROYED
   * only wakes it, so start's check then sees DESTROYED without success.
   */
  class StartXletListener implements XletListener {
    RunningXlet rxlet = null;

    public StartXletListener(RunningXlet rxlet) {
      this.rxlet = rxlet;
     }
  
    
    public void process(XletEvent evt) {
      Object src = evt.getSource();
      if( src instanceof XletState) {
        if( (XletState)src == XletState.PAUSED ) {
  	  	  synchronized(rxlet) {
	        // Written under the lock start waits on, so start sees it once wait re-acquires the
	        // lock.
	        xletStartSuccessful = true;
  			rxlet.notifyAll();
	  		}
        }
        else if( (XletState)src == XletState.DESTROYED) {
		  synchronized(rxlet) {
	        rxlet.notifyAll();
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
	class PanelManagerServiceTrackerCustomizer implements ServiceTrackerCustomizer {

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

	        // Returning the service makes the tracker track it. If getService yields null, the
	        // tracker does not track the reference.
	        pamService = (PanelManagerService)bc.getService(sr);

	        return pamService;
	    }

	    /**
		 * <p>
		 * サービス構成が変更されたときに呼び出されます。
		 * </p>
		 */
	    public void modifiedService(ServiceReference sr, Object svc) {

	        // Re-fetches the service object for the same reference.
	        pamService = (PanelManagerService)bc.getService(sr);
	    }

	    /**
		 * <p>
		 * 購読を解除した時点でサービスは無効になります。
		 * </p>
		 */
	    public void removedService(ServiceReference sr, Object svc) {

	        // Clearing the field is what makes stopXletApplication skip the destroy after the
	        // tracker closes.
	        pamService = null;
	    }

	}

	
	/**
	 * <p>
	 * MultiXletManagerService を監視します。
	 * </p>
	 */
	class MultiXletManagerServiceTrackerCustomizer implements ServiceTrackerCustomizer {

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

	        // mxmService is the field start and stopXletApplication call directly, so they depend
	        // on this having run.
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
	class AppManagerServiceTrackerCustomizer implements ServiceTrackerCustomizer {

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

	        // start uses the value from waitForService rather than this field.
	        AppMService = (AppManagerService)bc.getService(sr);

	        return AppMService;
	    }

	    /**
		 * <p>
		 * サービス構成が変更されたときに呼び出されます。
		 * </p>
		 */
	    public void modifiedService(ServiceReference sr, Object svc) {

	        AppMService = (AppManagerService)bc.getService(sr);
	    }

	    /**
		 * <p>
		 * 購読を解除した時点でサービスは無効になります。
		 * </p>
		 */
	    public void removedService(ServiceReference sr, Object svc) {

	        AppMService = null;
	    }

	}

	
}
