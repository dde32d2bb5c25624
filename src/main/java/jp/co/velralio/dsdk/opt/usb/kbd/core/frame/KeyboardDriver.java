/*
 * Decides which USB devices to treat as keyboards and runs one reader per attached device. check
 * accepts a device whose active configuration has an HID boot keyboard interface, unless
 * filterOnly is set, and otherwise falls back to the vendor/product filter. attach pairs a fresh
 * KeystrokeHandler, sharing the driver's context and listener, with a KeystrokeProcessor that is
 * started and kept in deviceTable under its device; detach interrupts that processor, waits for it
 * and then drops the entry.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core.frame;

import java.util.Hashtable;
import java.util.Iterator;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfaceDescriptor;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDebug;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDeviceDriver;
import jp.co.velralio.dsdk.opt.usb.kbd.core.UsbDeviceFilter;

public class KeyboardDriver implements UsbDeviceDriver {
	/**
	 * Filter information 
	 */
	private UsbDeviceFilter filter 		= new UsbDeviceFilter();
	
	/**
	 * Device information storage 
	 */
	private Hashtable		deviceTable = new Hashtable();

	/**
	 * Listener 
	 */
	private KeyboardListener		listener    = null;
	
	/**
	 * Context 
	 */
	private KeyboardContextImpl	context		= null;
	
	/**
	 * Device detection target setting 
	 */
	private boolean		filterOnly	= false;

	public KeyboardDriver(UsbDeviceFilter filter, KeyboardContextImpl ctx, KeyboardListener listener) {
		super();
		this.filter = filter;
		this.filterOnly = false;
		this.context = ctx;
		this.listener = listener;
	}

	/**
	 * When true, check skips the interface scan and accepts only devices the filter lists; the
	 * constructor starts it at false.
	 */
	public void handleCandidatesOnly(boolean filterOnly) {
		this.filterOnly = filterOnly;
		UsbDebug.log(this, "Handle candidates only set : " + filterOnly);
	}
	
	public boolean isCandidate(short vendorId, short productId) {
		return filter.isCandidate(productId, vendorId);
	}
	
	public boolean isCandidate(short vendorId, short productId, short relaseNumber) {
    	return filter.isCandidate(productId, vendorId, relaseNumber);
    }
	
	public void addCandidate(short vendorId, short productId) {
	    	filter.addCandidate(productId, vendorId);
	    	UsbDebug.log(this, "Added candidate : V" + UsbDebug.toString(vendorId) + ",P" + UsbDebug.toString(productId));
	    }
	
	public void addCandidate(short vendorId, short productId, short relaseNumber) {
	    	filter.addCandidate(productId, vendorId, relaseNumber);
	    	UsbDebug.log(this, "Added candidate : V" + UsbDebug.toString(vendorId) + ",P" + UsbDebug.toString(productId) + ",D" + UsbDebug.toString(relaseNumber));
	}
	
	public void removeCandidate(short vendorId, short productId) {
		filter.removeCandidate(productId, vendorId);
		UsbDebug.log(this, "Removed candidate : V" + UsbDebug.toString(vendorId) + ",P" + UsbDebug.toString(productId));
	}
	
	public void removeCandidate(short vendorId, short productId, short relaseNumber) {
		filter.removeCandidate(productId, vendorId, relaseNumber);
		UsbDebug.log(this, "Removed candidate : V" + UsbDebug.toString(vendorId) + ",P" + UsbDebug.toString(productId) + ",D" + UsbDebug.toString(relaseNumber));
	}

	/**
	 * Example: a device with a class 3, subclass 1, protocol 1 interface passes on the scan alone,
	 * but with filterOnly true the same device passes only if its descriptor is a filter
	 * candidate.
	 */
	public boolean check(UsbDevice device) {
		UsbDebug.log(KeyboardDriver.class,"check");
		boolean supports = false;
		if (!filterOnly) {
			UsbInterface intf = getKeyboardBootInterface(device);
			supports = (null != intf);
		} 
		
		if (!supports) {
			supports = filter.isCandidate(device.getUsbDeviceDescriptor());
		}  
		return supports;
	}
    
	public void attach(UsbDevice device) throws UsbException {
		UsbDebug.log(KeyboardDriver.class,"attach");
		KeystrokeHandler handler    = new KeystrokeHandler(context,listener);
		KeystrokeProcessor processor = new KeystrokeProcessor(device, handler);
		// The entry is stored before start so that a detach arriving right after attach can find
		// the processor.
		deviceTable.put(device, processor);
		processor.start();
	}
    
	public void detach(UsbDevice device){
		 UsbDebug.log(KeyboardDriver.class,"detach");
	     // An unknown or already detached device yields null, and detach then does nothing.
	     KeystrokeProcessor processor = (KeystrokeProcessor)deviceTable.get(device);
	     if(processor != null){
		     processor.interrupt();
		     try{
		        // join blocks until the processor ends; if this thread is interrupted while
		        // waiting, the wait stops early and the entry is still removed.
		        processor.join();
		     }catch(InterruptedException e){
		     }
		     deviceTable.remove(device);
	     }
	}
    
	/**
	 * Scans only the active configuration and returns the first matching interface, or null when
	 * there is no active configuration or no interface matches; the device, configuration and
	 * interface descriptors are written to the debug log on each call.
	 */
	static UsbInterface getKeyboardBootInterface(UsbDevice device) {
		UsbInterface result = null;

		UsbDebug.log(KeyboardDriver.class, "Usb device");
		UsbDebug.log(KeyboardDriver.class, "\n" + device.getUsbDeviceDescriptor().toString());
		UsbConfiguration config = device.getActiveUsbConfiguration();
		if ( null != config) {
			UsbDebug.log(KeyboardDriver.class, "Usb configuration");
			UsbDebug.log(KeyboardDriver.class, "\n" + config.getUsbConfigurationDescriptor().toString());
			
			for (Iterator i = config.getUsbInterfaces().iterator(); i.hasNext();) {
				UsbInterface intf = (UsbInterface)i.next();
				UsbInterfaceDescriptor desc = intf.getUsbInterfaceDescriptor();

				UsbDebug.log(KeyboardDriver.class, "Usb interface");
				UsbDebug.log(KeyboardDriver.class, "\n" + desc.toString());
				
				// HID class, boot interface subclass, keyboard protocol
				if( desc.bInterfaceClass() 			==  0x03 &&
					desc.bInterfaceSubClass() 	==  0x01 &&
					desc.bInterfaceProtocol() 	==  0x01 ){
					result = intf;
					break;
				}
			}
		}
		return result;
	}

}
