/*
 * Reads HID keyboard reports from a USB device on its own thread and turns them into
 * KeystrokeEvent objects for a KeystrokeListener. The constructor picks and claims an interface,
 * sends Set_Protocol and Set_Idle, and opens the interrupt IN pipe; run() then loops on blocking
 * pipe reads until the thread is interrupted or a read fails. Each read is split into fixed-size
 * reports, compared with the last accepted report to detect new keys and key repeat, and queued
 * for an EasyDispatcher thread that calls the listener. Events are dropped while the xlet is not
 * active or the platform reports a restricting panel state, which is checked by reflection chosen
 * by the dsdk.dsdk.version property.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.usb.UsbConfiguration;
import javax.usb.UsbControlIrp;
import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;

import jp.co.velralio.dsdk.core.manager.SystemEventManager;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardManager;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDebug;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.KeystrokeEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.core.event.KeystrokeListener;
import jp.co.velralio.dsdk.opt.usb.kbd.core.util.event.EasyDispatcher;
import jp.co.velralio.dsdk.opt.usb.kbd.core.util.event.Listener;
import jp.co.velralio.dsdk.opt.usb.kbd.core.util.event.Queue;
import jp.co.velralio.dsdk.opt.usb.kbd.util.DeviceSystemTimer;
import jp.co.velralio.dsdk.util.usb.JavaxUsbUtil;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.dsdk.xlet.XletStateEnum;

public class KeystrokeProcessor extends Thread {

	/**
	 * Boot-protocol layout: byte 0 holds the modifier bits, byte 1 is reserved, and key codes
	 * start at byte 2.
	 */
	private static final int MODIFIER_POS = 0;
	private static final int KEYARRAY_START_POS = 2;

	/**
	 * Milliseconds after run() starts before reports are acted on; reports read earlier are read
	 * and discarded.
	 */
	private static final int DELAYEDSTART = 300;
	/**
	 * Events are refused, not queued, once the dispatcher queue holds this many.
	 */
	private static final int MAXQUEUESIZE = 256;

	/**
	 * A held key first repeats only after more than this many milliseconds, then at most once per
	 * REPEAT_INTERVAL.
	 */
	private static final long REPEAT_WAIT = 500;
	private static final long REPEAT_INTERVAL = 50;

	private static final int PANEL_LIMIT_SUPPORT_MA_VERSION = 4;
	private static final int PANEL_LIMIT_SUPPORT_MI_VERSION = 15;

	private Timer timer = null;
	private boolean delayedStart = false;
	private KeystrokeListener klistener = null;

	/**
	 * The last report that was queued; null at start, so the first report always counts as
	 * different.
	 */
	private byte[] reportCache = null;

	/**
	 * Polled by the read loop in run(); only interrupt() sets it.
	 */
	boolean isInterrupted = false;
	private UsbDevice device = null;
	private UsbInterface usbInterface = null;

	private UsbPipe usbPipe = null;
	private EasyDispatcher dispatcher = null;
	private Listener listener = null;
	private Queue queue = null;

	/**
	 * Long.MAX_VALUE in orgTime and prvTime means "unset"; orgTime is when the current report was
	 * first queued, prvTime when it was last repeated.
	 */
	private long orgTime = Long.MAX_VALUE;	// for repeat
	private long prvTime = Long.MAX_VALUE;	// for repeat

	/**
	 * Both sizes are filled in by tune() from KeystrokeSetting during construction.
	 */
	private int reportSize = 0;     // Report size
	private int idle = 0;           // Idle (in 4 ms units)

	final static String dsdkVersion = System.getProperty("dsdk.dsdk.version");
	private static final String MAJOR_VERSION = "MajorVersion";
	private static final String MINOR_VERSION = "MinorVersion";

	public KeystrokeProcessor(UsbDevice device, KeystrokeListener klistener)
								throws UsbException {
		this.device = device;
		this.klistener = klistener;

		// Prefers the boot keyboard interface and falls back to interface 0 of the active
		// configuration; if neither exists a UsbException is thrown.
		usbInterface = KeyboardDriver.getKeyboardBootInterface(device);
		if (usbInterface == null) {
			UsbConfiguration uc = device.getActiveUsbConfiguration();
			if (uc != null) {
				usbInterface = uc.getUsbInterface((byte)0);
				if (usbInterface != null) {
					System.out.println("[USBKeyboardLibrary] : use interface at index 0");
				}
			}
		}
		else {
			System.out.println("[USBKeyboardLibrary] : use boot keyboard interface");
		}

		if (usbInterface == null) {
			throw new UsbException("[USBKeyboardLibrary] : cannot get usb interface");
		}
		if (!usbInterface.isClaimed()) {
			usbInterface.claim();
		}

		try {
			// Must run before the pipe is opened, because it also sets reportSize that process()
			// splits reads with.
			tune(device, usbInterface);
		} catch (UsbException ex) {
			ex.printStackTrace();
			throw ex;
		}

		List endpoints = usbInterface.getUsbEndpoints();
		UsbEndpoint usbEndpoint = null;
		UsbEndpoint usbEndpointIn = null;

		// The loop does not stop at the first match, so the last interrupt IN endpoint in the list
		// is the one used.
		for (int i = 0; i < endpoints.size(); i++) {
			usbEndpoint = (UsbEndpoint)endpoints.get(i);
			UsbDebug.log(this, "Check endpoint");
			UsbDebug.log(this, "\n" + usbEndpoint.getUsbEndpointDescriptor().toString());
			byte direction = usbEndpoint.getDirection();
			// type 3 = interrupt transfer, direction 0x80 = IN
			if (usbEndpoint.getType() == 3
					&& direction == (byte)0x80) {
				UsbDebug.log(this, "Endpoint is INTERRUPT_IN");
				usbEndpointIn = usbEndpoint;
			}
		}

		usbPipe = usbEndpointIn.getUsbPipe();
		if (!usbPipe.isOpen()) {
			usbPipe.open();
		}
	}

	/**
	 *  Interrupt the thread.
	 */
	public void interrupt() {
		super.interrupt();
		// The loop in run() checks this field, not the thread's interrupt status, so setting it is
		// what ends reading.
		isInterrupted = true;
	}

	public void run() {
		startDispatcher();
		startTimer();

		System.out.println("[USBKeyboardLibrary] : thread start : "
			+ UsbDebug.toString(this.device));
		// Sized for 64 reports, so one transfer that carries several reports is handled in one
		// read.
		byte[] data = new byte[KeystrokeSetting.getReportSize() * 64];
		try {
			while (!isInterrupted) {
				try {
					syncSubmit(data);
				} catch (Throwable th) {
					System.out.println("[USBKeyboardLibrary] : Exception in syncSubmit");
					System.out.println("[USBKeyboardLibrary] : " + th.getClass().getName() + " : "
						+ th.getMessage());
					break;
				}
			}
		} finally {
			stopTimer();
			stopDispatcher();
			try {
				closeDevice();
			} catch (Throwable th) {
				System.out.println("[USBKeyboardLibrary] : Exception in closing device");
				System.out.println("[USBKeyboardLibrary] : " + th.getClass().getName() + " : "
					+ th.getMessage());
			}
		}
		System.out.println("[USBKeyboardLibrary] : thread finish : "
			+ UsbDebug.toString(this.device));
	}

	void startDispatcher() {
		if (dispatcher == null) {
			queue = new Queue();
			listener = new ListenerImpl();
			dispatcher = new EasyDispatcher(queue);
			dispatcher.add(listener);
			// The dispatcher takes events from the queue on its own thread, so listener work never
			// blocks USB reading.
			dispatcher.start();
		}
	}

	void startTimer() {
		this.delayedStart = false;
		timer = new Timer();
		DelayedStart ds = new DelayedStart(this);
		// The task flips delayedStart after DELAYEDSTART ms; each call creates a fresh Timer and
		// clears the flag first.
		timer.schedule(ds, new Date(System.currentTimeMillis() + DELAYEDSTART));
	}

	void stopDispatcher() {
		if (dispatcher != null) {
			dispatcher.remove(listener);
			dispatcher.stop();
			dispatcher = null;
		}
	}

	void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 *  Call syncSubmit() of a UsbPipe instance.
	 *  When response is received after the delayed start, process() is called.
	 */
	void syncSubmit(byte[] data) throws UsbNotActiveException, UsbNotOpenException,
			IllegalArgumentException, UsbDisconnectedException, UsbException {
		byte[] response = null;
		// Blocks until the device sends data; len is the byte count actually received, and only
		// that many bytes are copied before processing.
		int len = this.usbPipe.syncSubmit(data);
		response = new byte[len];
		if (this.delayedStart) {
			System.arraycopy(data, 0, response, 0, response.length);
			process(response);
		}
	}

	void closeDevice() throws UsbNotActiveException, UsbNotOpenException,
			UsbDisconnectedException, UsbException {
		try {
			if (this.usbInterface != null) {
				// A reset failure is only logged so that the pipe is still closed and the
				// interface released.
				JavaxUsbUtil.reset(this.usbInterface);
			}
		} catch (UsbException ex1) {
			System.out.println("UsbException in reset");
			System.out.println(ex1.getClass().getName() + " : " + ex1.getMessage());
		}

		try {
			this.usbPipe.close();
		} finally {
			// Release sits in finally so the interface is given back even if closing the pipe
			// throws.
			this.usbInterface.release();
		}
	}

	/**
	 *  Process a response from syncSubmit().
	 *  Extract a key code and pass it to listeners.
	 */
	private void process(byte[] response) {
		int pos = 0;
		int fromIndex = 0;
		// Walks the response one report at a time; with reportSize 8 a 16-byte read gives two
		// reports, bytes 0 to 7 and 8 to 15, each with 6 key slots.
		int toIndex = this.reportSize;
		int len = this.reportSize - KEYARRAY_START_POS;

		while (toIndex <= response.length) {
			pos = toIndex;

			byte[] data = new byte[this.reportSize];
			System.arraycopy(response, fromIndex, data, 0, data.length);

			byte modifier = data[MODIFIER_POS];

			byte[] buf = new byte[len];
			System.arraycopy(data, KEYARRAY_START_POS, buf, 0, buf.length);

			// A boot keyboard fills every key slot with 0x01 (ErrorRollOver) when too many keys
			// are down; such reports are not sent and only stop any repeat.
			if (isErrorRollOver(buf)) {
				orgTime = Long.MAX_VALUE;
				prvTime = Long.MAX_VALUE;
			}
			else if (isDifferent(reportCache, data)) {
				// A changed report, including a release to all zeros, is queued; it is cached only
				// if queuing succeeded, so a refused report stays "different" and is offered again
				// on the next read.
				if (notifyListener(new KeystrokeEvent(modifier, buf))) {
					orgTime = System.currentTimeMillis();
					prvTime = Long.MAX_VALUE;
					reportCache = data;
				} else {
					orgTime = Long.MAX_VALUE;
					prvTime = Long.MAX_VALUE;
				}
			} else if (!allZero(data)) {
				// repeat key handling
				long curTime = System.currentTimeMillis();
				// Example: a key queued at t=1000 repeats on the first identical report after
				// t=1500, say t=1510, and then only on reports more than 50 ms after the previous
				// repeat.
				if (prvTime != Long.MAX_VALUE) {
					if (((curTime - prvTime) > REPEAT_INTERVAL)
						&& notifyListener(new KeystrokeEvent(modifier, buf))) {
					  	prvTime = curTime;
					}
				} else if ((orgTime != Long.MAX_VALUE)
						&& ((curTime - orgTime) > REPEAT_WAIT)) {
					if (notifyListener(new KeystrokeEvent(modifier, buf))) {
						prvTime = curTime;
					}
				}
			} else {
				orgTime = Long.MAX_VALUE;
				prvTime = Long.MAX_VALUE;
			}

			fromIndex += this.reportSize;
			toIndex += this.reportSize;
		}

		// After the loop pos is the end of the last full report; a 20-byte read with reportSize 8
		// gives pos 16 and remainder -4, a 3-byte read gives -3, and either triggers an interface
		// reset, while 0 or 16 bytes do not.
		if ((pos - response.length) % this.reportSize != 0) {
			System.out.println("[USBKeyboardLibrary] : Invalid report size : "
				+ response.length);
			if (this.usbInterface != null) {
				try {
					JavaxUsbUtil.reset(this.usbInterface);
				} catch (UsbException ex1) {
					System.out.println("[USBKeyboardLibrary] : UsbException in reset");
					System.out.println("[USBKeyboardLibrary] : " + ex1.getClass().getName() + " : "
						+ ex1.getMessage());
				}
			}
		}
	}

	private boolean isDifferent(byte[] org, byte[] clone) {
		return !Arrays.equals(org, clone);
	}

	/**
	 * True only when every key slot is 0x01; an empty array also yields true.
	 */
	private boolean isErrorRollOver(byte[] data) {
		boolean isErrorRollOver = true;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0x01) {
				isErrorRollOver = false;
				break;
			}
		}
		return isErrorRollOver;
	}

	private boolean allZero(byte[] data) {
		boolean allZero = true;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0x00) {
				allZero = false;
				break;
			}
		}
		return allZero;
	}

	/**
	 *  Pass an event to listeners.
	 */
	private boolean notifyListener(KeystrokeEvent event) {
		boolean notified = false;
		// While the panel is restricted the event is dropped and false is returned, which makes
		// process() clear the repeat timing.
		if (!isOperationPanelLimitation()) {
			try {
				if (queue.size() < MAXQUEUESIZE) {
					queue.put(event);
					notified = true;
				}
			} finally {
				// Called whenever the panel check passes, even when the queue is full.
				DeviceSystemTimer.resetTimer();
			}
		}
		return notified;
	}

	/**
	 * Returns true to block input; an inactive xlet, a missing version property or any reflection
	 * failure all block.
	 */
	private boolean isOperationPanelLimitation() {
		if (!isXletActive()) {
			return true;
		}

		Map ver = getDsdkVersion();
		if (ver == null) {
			return true;
		}

		// Example: "4.15" or "6.0" use the getLimitScrnDisplay and getAuthScrnDisplay checks,
		// "8.1" the SystemEventManager checks, "10.2" the PanelManager checks, and "4.14" is never
		// restricted.
		int major = ((Integer)ver.get(KeystrokeProcessor.MAJOR_VERSION)).intValue();
		int minor = ((Integer)ver.get(KeystrokeProcessor.MINOR_VERSION)).intValue();
		try {
			if (major >= 10) {
				return checkAuthWithDsdkMethodVer10();
			}
			if (major >= 7) {
				SystemEventManager sem = SystemEventManager.getInstance();
				if (checkAuthWithDsdkMethod(sem, "getScrnDisplayStatus")) {
					return true;
				}
				if (checkAuthWithDsdkMethod(sem, "getKeyEventLockEnable")) {
					return true;
				}
				return false;
			}
			if (major > PANEL_LIMIT_SUPPORT_MA_VERSION
				|| (major == PANEL_LIMIT_SUPPORT_MA_VERSION
				&& minor >= PANEL_LIMIT_SUPPORT_MI_VERSION)) {
				SystemEventManager sem = SystemEventManager.getInstance();
				if (checkAuthWithDsdkMethod(sem, "getLimitScrnDisplay")) {
					return true;
				}
				if (checkAuthWithDsdkMethod(sem, "getAuthScrnDisplay")) {
					return true;
				}
				return false;
			}
		} catch (USBKeyboardReflectionException ex) {
			ex.printStackTrace();
			return true;
		}
		return false;
	}

	private boolean checkAuthWithDsdkMethod(SystemEventManager target, String method)
			throws USBKeyboardReflectionException {
		// Only these four getter names may be invoked; any other name, or a null target, throws,
		// which the caller treats as restricted.
		if (!"getScrnDisplayStatus".equals(method)
				&& !"getKeyEventLockEnable".equals(method)
				&& !"getLimitScrnDisplay".equals(method)
				&& !"getAuthScrnDisplay".equals(method)) {
			throw new USBKeyboardReflectionException(this);
		}
		if (target != null && method != null && !"".equals(method)) {
			try {
				Method m = target.getClass().getMethod(method, (Class[])null);
				// The getter must return a Boolean, since the result is cast directly.
				return ((Boolean)m.invoke(target, (Object[])null)).booleanValue();
			} catch (NoSuchMethodException ex) {
				throw new USBKeyboardReflectionException(this, ex.getMessage());
			} catch (IllegalAccessException ex) {
				throw new USBKeyboardReflectionException(this, ex.getMessage());
			} catch (InvocationTargetException ex) {
				throw new USBKeyboardReflectionException(this, ex.getMessage());
			}
		}
		throw new USBKeyboardReflectionException(this);
	}

	private boolean checkAuthWithDsdkMethodVer10() throws KeystrokeProcessor.USBKeyboardReflectionException {
		try {
			// Looked up by name at run time so this class does not need PanelManager when
			// building; any lookup or call failure becomes USBKeyboardReflectionException.
			Class cls = Class.forName("jp.co.velralio.dsdk.osgi.service.panelManager.PanelManager");
			Method m = cls.getMethod("getInstance", (Class[])null);
			Object panelManager = m.invoke(null, (Object[])null);
			m = panelManager.getClass().getMethod("getSystemScrnState", (Class[])null);
			if(((Boolean)m.invoke(panelManager, (Object[])null)).booleanValue()) {
				return true;
			}
			m = panelManager.getClass().getMethod("getAuthScrnState", (Class[])null);
			if(((Boolean)m.invoke(panelManager, (Object[])null)).booleanValue()) {
				return true;
			}
		} catch (NoSuchMethodException ex) {
			throw new USBKeyboardReflectionException(this, ex.getMessage());
		} catch (IllegalAccessException ex) {
			throw new USBKeyboardReflectionException(this, ex.getMessage());
		} catch (InvocationTargetException ex) {
			throw new USBKeyboardReflectionException(this, ex.getMessage());
		} catch (ClassNotFoundException ex) {
			throw new USBKeyboardReflectionException(this, ex.getMessage());
		}
		return false;
	}
	/**
	 * A missing xlet context counts as active; a state property that is absent or not an
	 * XletStateEnum counts as inactive.
	 */
	public boolean isXletActive(){
		XletContext xlet = KeyboardManager.getInstance().getXletContext();
		if (xlet == null) return true;

		Object state = xlet.getXletProperty("jp.co.velralio.dsdk.xlet.state");
		if (state instanceof XletStateEnum) {
			XletStateEnum s = (XletStateEnum)state;
			return XletStateEnum.ACTIVE.equals(s);
		}
		return false;
	}

	private static Map getDsdkVersion() {
		String vstr = System.getProperty("dsdk.dsdk.version");
		if (vstr != null) {
			// Example: "4.15.3" gives major 4 and minor 15, tokens after the second are ignored,
			// and "7" gives major 7 with minor defaulting to 0.
			StringTokenizer stk = new StringTokenizer(vstr, ".");
			int count = stk.countTokens();

			String major = vstr;
			String minor = "0";

			for (int i = 0; i < count; ++i) {
				if (i == 0) {
					major = stk.nextToken();
				} else if (i == 1) {
					minor = stk.nextToken();
				} else {
					break;
				}
			}
			Integer maj = new Integer(major);
			Integer min = new Integer(minor);
			Map map = new HashMap();
			map.put(MAJOR_VERSION, maj);
			map.put(MINOR_VERSION, min);
			return map;
		}
		return null;
	}

	/**
	 *  TimerTask class.
	 *  When it is executed, the delayedStart field is set to true.
	 *  This prevents receiving unnecessary key codes.
	 */
	private static class DelayedStart extends TimerTask {
		/**
		 * The processor whose delayedStart flag this task sets; the flag is read by syncSubmit on
		 * the reading thread.
		 */
		private final KeystrokeProcessor processor;

		private DelayedStart(KeystrokeProcessor processor) {
			this.processor = processor;
		}

		public void run() {
			processor.delayedStart = true;
		}
	}

	/**
	 *  Tunes Set_Protocol and Set_Idle.
	 */
	private void tune(final UsbDevice usbDevice, final UsbInterface usbInterface) throws UsbException {
		this.reportSize = KeystrokeSetting.getReportSize(); // Report size
		this.idle = KeystrokeSetting.getIdle();         // Idle (in 4 ms units)

		UsbDebug.log(this, "Report size : " + this.reportSize);
		UsbDebug.log(this, "Idle        : " + (this.idle * 4) + " ms");

		byte bInterfaceNumber = usbInterface.getUsbInterfaceDescriptor().bInterfaceNumber();
		UsbControlIrp irp = null;
		try {
			// Set_Protocol
			UsbDebug.log(this, "Set_Protocol");
			irp = usbDevice.createUsbControlIrp(
				(byte)0x21,
				(byte)11,
				(short)0x00,
				(short)bInterfaceNumber);
			usbDevice.syncSubmit(irp);
			UsbDebug.log(this, String.valueOf(irp.isComplete()));
		} catch (UsbException ex1) {
			System.out.println("[USBKeyboardLibrary] : UsbException in Set_Protocol");
			System.out.println("[USBKeyboardLibrary] : " + ex1.getClass().getName() + " : "
				+ ex1.getMessage());
		}

		try {
			// Set_Idle
			UsbDebug.log(this, "Set_Idle");
			irp = usbDevice.createUsbControlIrp(
				(byte)0x21,
				(byte)10,
				(short)(this.idle * 256),
				(short)bInterfaceNumber);
			usbDevice.syncSubmit(irp);
			UsbDebug.log(this, String.valueOf(irp.isComplete()));
		} catch (UsbException ex1) {
			System.out.println("[USBKeyboardLibrary] : UsbException in Set_Idle");
			System.out.println("[USBKeyboardLibrary] : " + ex1.getClass().getName() + " : "
				+ ex1.getMessage());
		}
	}

	private class ListenerImpl implements Listener {
		/**
		 * Runs on the dispatcher thread; a RuntimeException from the listener is printed and stops
		 * only that event, not the dispatcher.
		 */
		public void exec(Object event) {
			if (klistener != null) {
				try {
					klistener.event((KeystrokeEvent)event);
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps every reflection failure in the panel checks; isOperationPanelLimitation catches it
	 * and treats input as restricted.
	 */
	private static class USBKeyboardReflectionException extends Exception {
		private final KeystrokeProcessor processor;
		USBKeyboardReflectionException (KeystrokeProcessor processor) {
			this.processor = processor;
		}

		USBKeyboardReflectionException (KeystrokeProcessor processor, String msg) {
			super(msg);
			this.processor = processor;
		}
	}

}
