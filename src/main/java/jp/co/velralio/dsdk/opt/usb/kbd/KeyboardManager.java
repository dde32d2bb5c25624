package jp.co.velralio.dsdk.opt.usb.kbd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.usb.UsbException;

import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDebug;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDeviceFilter;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDeviceManager;
import jp.co.velralio.dsdk.opt.usb.kbd.core.frame.KeyboardContextImpl;
import jp.co.velralio.dsdk.opt.usb.kbd.core.frame.KeyboardDriver;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * USB keyboard device manager.
 *
 * @see java.io.IOException
 */
public class KeyboardManager {

	/** Singleton */
	private static KeyboardManager singleton = null;

	/** start/stop status management */
	private boolean started = false;
	/** USB device manager */
	private UsbDeviceManager deviceManager = null;
	/** context information */
	private KeyboardContext context = null;
	/** USB keyboard device driver */
	private KeyboardDriver driver = null;
	/** listener list */
	private List listeners = null;
	/** token list used in the start method */
	private List tokens = null;
	
	/** XletContext */
	private XletContext xletContext = null;

    /**
     * Gets singleton object of KeyboardManager.
     * @return singleton object of KeyboardManager
     */
	public static KeyboardManager getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one instance.
		synchronized (KeyboardManager.class) {
			if (singleton == null) {
				singleton = new KeyboardManager();
			}
		}
		return singleton;
	}

	/**
	 * Creates object of KeyboardManager.
	 */
	protected KeyboardManager() {
		UsbDeviceManager deviceManager = new UsbDeviceManager();
		UsbDeviceFilter filter = new UsbDeviceFilter();
		KeyboardLanguage language = KeyboardLanguage.ENGLISH_US;
		// Defaults are ENGLISH_US and two lock flags whose meaning is fixed by
		// KeyboardContextImpl.
		KeyboardContextImpl context = new KeyboardContextImpl(language, true, false);
		KeyboardDriver driver = new KeyboardDriver(filter, context, new KeyListenerImpl());
		// Both constructors go through init so the lists and the started flag always start empty
		// and false.
		init(deviceManager, context, driver);
	}

	/**
	 * Creates object of KeyboardManager.
	 */
	protected KeyboardManager(UsbDeviceManager deviceManager, KeyboardContext context, KeyboardDriver driver) {
		init(deviceManager, context, driver);
	}

	/**
	 * Initializes the fields.
	 */
	private void init(UsbDeviceManager deviceManager, KeyboardContext context, KeyboardDriver driver) {
		this.deviceManager = deviceManager;
		this.context = context;
		this.driver = driver;
		listeners = new ArrayList();
		tokens = new ArrayList();
		started = false;
	}

    /**
     * Starts receipt of USB keyboard device.
     * The string for start identification that is called from this method has to be specified
     * when calling stop method corresponding to call of start method.
     * @return String for start identification
     * @exception IOException if the USB device manager fails to start
     * @see #stop
     */
	public Object start() throws IOException {
		// Holds the same class lock as getInstance, stop and isActive, so start and stop cannot
		// interleave.
		synchronized (KeyboardManager.class) {
			// The device manager is started only by the first caller; later callers only get a new
			// token.
			if (!started) {
				try {
					deviceManager.start();
				} catch (UsbException e) {
					// UsbException is wrapped in an IOException that keeps only its class name and
					// message. The driver is not added and started stays false, so a later start
					// tries again.
					throw new IOException(e.getClass().getName() + ":" + e.getMessage());
				}
				deviceManager.addUsbDeviceDriver(driver);
				started = true;
				UsbDebug.log(this, "usb device manager started");
			}
			// Token is "KM-" followed by 32 random decimal digits, e.g. "KM-0481...", 35
			// characters long.
			StringBuffer buffer = new StringBuffer();
			buffer.append("KM-");
			for (int i = 0; i < 32; i++) {
				int r = (int)(Math.random() * 10);
				buffer.append(r);
			}
			String token = buffer.toString();
			// Each start adds one token; the devices keep running until every token is given back
			// to stop.
			tokens.add(token);
			return token;
		}
	}

    /**
     * Stops receipt of USB keyboard device.
     * The string for stop identification has to be the same one that is used in the corresponding start method.
     * Stops reception of USB keyboard device when there are no more stop identification strings.
     * @param token String for stop identification
     * @see #start
     */
	public void stop(Object token) {
		synchronized (KeyboardManager.class) {
			// Unknown, null or repeated tokens are ignored, so stopping twice with one token does
			// nothing.
			if (started && token != null && tokens.contains(token)) {
				tokens.remove(token);
				// Only the last outstanding token shuts down: the driver is removed before the
				// manager stops.
				if (tokens.size() == 0) {
					deviceManager.removeUsbDeviceDriver(driver);
					deviceManager.stop();
					started = false;
					UsbDebug.log(this, "usb device manager stopped");
				}
			}
		}
	}

    /**
     * Sets to handle only the specified USB keyboard devices.
     * @param only true: handles only the specified USB keyboard device / false:manages all USB devices.
     * @see #addCandidateDevice
     * @see #start
     * @see #stop
     */
	public void handleCandidateDevicesOnly(boolean only) {
		driver.handleCandidatesOnly(only);
	}

    /**
     * Specifies the USB keyboard device for which reception is performed.
     * @param idVendor Vendor ID
     * @param idProduct Product ID
     * @see #start
     * @see #stop
     */
	public void addCandidateDevice(short idVendor, short idProduct) {
		driver.addCandidate(idVendor, idProduct);
		// Makes the device manager re-check attached devices against the new candidate.
		deviceManager.update();
	}

    /**
     * Specifies the USB keyboard device for which reception is performed.
     * @param idVendor Vendor ID
     * @param idProduct Product ID
     * @param bDeviceClass device class
     * @see #start
     * @see #stop
     */
	public void addCandidateDevice(short idVendor, short idProduct, short bDeviceClass) {
		driver.addCandidate(idVendor, idProduct, bDeviceClass);
		deviceManager.update();
	}

    /**
     * Excludes the USB keyboard device from specified one.
     * @param idVendor Vendor ID
     * @param idProduct Product ID
     * @see #addCandidateDevice
     */
	public void removeCandidateDevice(short idVendor, short idProduct) {
		// Unlike addCandidateDevice, no update is called here after removing.
		driver.removeCandidate(idVendor, idProduct);
	}

    /**
     * Excludes the USB keyboard device from specified one.
     * @param idVendor Vendor ID
     * @param idProduct Product ID
     * @param bDeviceClass device class
     * @see #addCandidateDevice
     */
	public void removeCandidateDevice(short idVendor, short idProduct, short bDeviceClass) {
		driver.removeCandidate(idVendor, idProduct, bDeviceClass);
	}

    /**
     * Gets context information of keyboard handled with the singleton of the class.
     * @return context info of keyboard handled with the singleton of the class
     */
	public KeyboardContext getKeyboardContext() {
		return context;
	}

    /**
     * Returns connection state of USB keyboard device.
     * @return true:USB device is connected / false:USB device is disconnected
     */
	public boolean isConnected() {
		return deviceManager.isAttached();
	}

    /**
     * Adds keyboard input listener.
     * @param listener keyboard input listener
     */
	public void addKeyboardListener(KeyboardListener listener) {
		// A null or already registered listener is ignored, so each listener gets an event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

    /**
     * Removes keyboard input listener.
     * @param listener keyboard input listener
     */
	public void removeKeyboardListener(KeyboardListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

    /**
     * Returns start status.
     * @return true: start is called, false: start is not called
     */
	protected boolean isActive() {
		synchronized (KeyboardManager.class) {
			return started;
		}
	}

    /**
     * Returns candidate devices of subject.
     * @param idVendor Vendor ID
     * @param idProduct Product ID
     * @return true: matched with candidate device
     */
	protected boolean isCandidateDevice(short idVendor, short idProduct) {
		return driver.isCandidate(idVendor, idProduct);
	}

    /**
     * Returns candidate devices of subject.
     * @param idVendor Vendor ID
     * @param idProduct Product ID
     * @param bDeviceClass device class
     * @return true: matched with candidate device
     */
	protected boolean isCandidateDevice(short idVendor, short idProduct, short bDeviceClass) {
		return driver.isCandidate(idVendor, idProduct, bDeviceClass);
	}

    /**
     * Returns whether the specified keyboard listener has been registered.
     * @param listener keyboard listener
     * @return true: already registered, false: not yet registered
     */
	protected boolean has(KeyboardListener listener) {
		return listeners.contains(listener);
	}
	
    /**
     * Gets the XletContext object.
     * @return XletContext object
     */
	public XletContext getXletContext() {
		return xletContext;
	}
	
	/**
     * Sets the XletContext object.
     * @param context XletContext object
     */
	public void setXletContext(XletContext context) {
		this.xletContext = context;
	}

	/**
	 * Keyboard listener implementation.
	 */
	private class KeyListenerImpl implements KeyboardListener {

		public void event(KeyboardEvent e) {
			// Copies the listeners first, so a listener may add or remove listeners while an event
			// is being delivered.
			final KeyboardListener[] l = (KeyboardListener[])listeners.toArray(new KeyboardListener[listeners.size()]);
			for (int i = 0; i < l.length; i++) {
				try {
					l[i].event(e);
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

}
