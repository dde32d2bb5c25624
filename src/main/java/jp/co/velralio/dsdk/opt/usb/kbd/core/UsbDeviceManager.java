/*
 * Watches USB attach and detach events and binds each device to at most one registered driver: the
 * first one whose check accepts it and whose attach succeeds. The shared state is the list of
 * known devices, the list of drivers in registration order, and a map from each bound device to
 * its driver. Every public method that changes this state is synchronized on the manager. start
 * registers the listener and records the device tree, and stop detaches everything and empties all
 * state. While inactive, driver changes, update and event callbacks return at once.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.usb.UsbDevice;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbPort;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

/** 
 * USBデバイス管理クラス。<br>
 * USBデバイスの抜き差しを監視し、USBデバイスドライバに接続or切断指示を行う。<br>
 * <br>
 */
public class UsbDeviceManager implements UsbServicesListener {
    
    /**
     * USBデバイス。
     */
    private List devices = null;

    /**
     * USBデバイスドライバ。
     */
    private List drivers = null;

    /**
     * USBデバイス・ドライバ。
     */
    private Map deviceMap = null;
    /**
     * USB Service。
     */
    private UsbServices services = null;
    
    /**
     * 動作中フラグ。
     */
    private boolean active = false;
    
    /**
     * 動作中かどうか調べます。
     * @return 動作中はtrue,それ以外はfalse
     */
    public boolean isActive() {
        
        return this.active;
    }
    
    /**
     * デバイスが接続されているか調べます。
     * @return 接続されているいるデバイスがあり、検査対象として扱えるものがあればtrue,それ以外はfalse
     */
    public boolean isAttached() {
        
        // Counts only devices bound to a driver, not every device seen.
        return this.deviceMap.size() > 0;
    }

    /**
     * コンストラクタ。
     */
    public UsbDeviceManager() {
        
        this.devices = new ArrayList();
        this.drivers = new ArrayList();
        this.deviceMap = new HashMap();
    }
    
    /**
     * 管理処理を開始します。
     */
    public synchronized void start() 
            throws SecurityException, UsbException {

        // A second start call returns here without rescanning.
        if (this.active) { return; }
        
        this.services = UsbHostManager.getUsbServices();
        // An attach event for a device the scan already recorded is ignored by the contains check
        // in usbDeviceAttached.
        this.services.addUsbServicesListener(this);
        
        // Drivers can only be added while active, and stop clears them, so the driver list is
        // empty here; the scan only records devices, and binding happens as drivers are added.
        this.scanDevice();
        
        this.active = true;
    }
    
    /**
     * 管理処理を停止します。
     */
    public synchronized void stop() {
        
        if (!this.active) { return; }
        
        this.services.removeUsbServicesListener(this);
        
        // Each bound device gets its driver's detach call before the state is dropped, and drivers
        // must be added again after the next start.
        this.detachAll();
        this.services = null;

        this.drivers.clear();
        this.deviceMap.clear();
        this.devices.clear();
        
        this.active = false;
    }

    /**
     * デバイスドライバを追加します。<br>
     *
     * @param driver デバイスドライバ
     */
    public synchronized void addUsbDeviceDriver(final UsbDeviceDriver driver) {
        
        if (!this.active) { return; }
        if (driver == null) { return; }
        
        int size = this.devices.size();
        for (int i = 0; i < size; i++) {
            
            UsbDevice device = (UsbDevice) this.devices.get(i);
            
            // Devices that are already bound keep their driver. Only unbound devices are offered
            // to the new driver, which is added afterwards so it is also consulted for later
            // arrivals.
            if (!this.deviceMap.containsKey(device)) {
                // ドライバで接続されていないデバイスに対してのみ検査
                this.attach(device, driver);
            }
        }
        this.drivers.add(driver);
    }
    
    /**
     * デバイスドライブを削除します。<br>
     * ドライバで接続されているデバイスは切断されます。
     *
     * @param driver デバイスドライバ
     */
    public synchronized void removeUsbDeviceDriver(
            final UsbDeviceDriver driver) {
        
        if (!this.active) { return; }
        if (driver == null) { return; }
        
        if (this.deviceMap.containsValue(driver)) {
            
            // Keys are copied to an array because detach removes map entries while this loop runs.
            Object[] devs = this.deviceMap.keySet().toArray();
            for (int i = 0; i < devs.length; i++) {
                
                UsbDevice device = (UsbDevice) devs[i];
                
                // 対象ドライバで接続されているデバイスのみ切断
                if (driver.equals(this.deviceMap.get(device))) {
                    this.detach(device, driver);
                }
            }
        }
        // The driver is removed even if it had no devices, so later devices are not offered to it.
        this.drivers.remove(driver);        
    }
    
    /**
     * 設定の変更に伴い再度USBデバイス情報を取得します。
     * 引数なしのアップデータとなります。
     */
    public synchronized void update() {

        if (!this.active) { return; }
        
        // Tries unbound devices against the drivers in order and returns after the first
        // successful bind, so each call binds at most one device.
        int dsize = this.devices.size();
        int dcnt = 0;
        while (dcnt < dsize) {
            
            int usize = this.drivers.size();
            int ucnt = 0;
            while (ucnt < usize) {
                
                UsbDevice device = (UsbDevice) this.devices.get(dcnt);
                UsbDeviceDriver driver =
                    (UsbDeviceDriver) this.drivers.get(ucnt);

                if (!this.deviceMap.containsKey(device)) {
                    
                    // 新たにドライバに接続できるデバイスがある場合にアップデートを終了する
                    if (this.attach(device, driver)) { return; }
                }
                
                ucnt++;
            }
            dcnt++;
        }
    }

    /**
     * デバイス接続時の処理を行います。
     */
	public synchronized void usbDeviceAttached(
			final UsbServicesEvent event) {

	    if (!this.active) { return; }

	    UsbDevice device = event.getUsbDevice();
		// contains uses the device's equals, so a repeated event, or one for a device the scan
		// already found, is ignored.
		if (device != null && !this.devices.contains(device)) {
			
		    System.out.println("[USBKeyboardLibrary] : attached "
		            + UsbDebug.toString(device));
		    this.devices.add(device);
		    
		    this.attach(device);
		}
	}

    /**
     * デバイス切断時の処理を行います。
     */
	public synchronized void usbDeviceDetached(
			final UsbServicesEvent event) {

	    if (!this.active) { return; }
	    
	    UsbDevice device = event.getUsbDevice();
		if (device != null) {
			
		    System.out.println("[USBKeyboardLibrary] : detached "
		            + UsbDebug.toString(device));
            // The driver is told before the device leaves the list; a device that was never bound
            // is simply dropped.
            this.detach(device);
            
            this.devices.remove(device);
		}
	}
	
    /**
     * 接続されているデバイスを調べます。<br>
     */
    private void scanDevice() throws SecurityException, UsbException {
	    
        System.out.println("[USBKeyboardLibrary] : scan device...");
		// The walk starts at the root hub and recurses into every hub it finds.
		UsbHub root = this.services.getRootUsbHub();
		this.scanDevice(root);
	}

	/**
     * 指定のハブ配下に接続されているデバイスを調べます。<br>
     * 配下にハブがある場合は再帰的に調べます。<br>
     * 
     * @param hub ハブデバイス
     */
	private void scanDevice(final UsbHub hub) {
		List ports = hub.getUsbPorts();
		for (int i = 0; i < ports.size(); i++)  {
			
			UsbPort port = (UsbPort) ports.get(i);
			UsbDevice device = port.getUsbDevice();
			if (device == null)  {
				// 未接続はスルー
			    continue;
			}
			// Each connected device is logged, stored and offered to the drivers. ArrayList.add
			// always returns true, so the condition below never skips a device.
			System.out.println("[USBKeyboardLibrary] :  "
			        + UsbDebug.toString(device));

			// デバイスを保存
			if (this.devices.add(device)) {
			    // 新規に追加されたもののみドライバの所属チェック
			    this.attach(device);
			}
			
			// A hub is itself stored and offered to the drivers before its ports are walked.
			if (device.isUsbHub()) {
				// 階層が増える場合は再帰コール
			    this.scanDevice((UsbHub) device);
			}
		}
	}
	
	/**
	 * デバイスをドライバに所属させます。
	 * @param device デバイス
	 */
	private void attach(final UsbDevice device) {
	    
        // A device that is already bound is left alone, so repeated calls never bind it twice.
        if (!this.deviceMap.containsKey(device)) {
            
            int size = this.drivers.size();
            for (int i = 0; i < size; i++) {

                UsbDeviceDriver driver = (UsbDeviceDriver) this.drivers.get(i);
                // The first driver that accepts ends the search, so registration order decides
                // which driver wins when several could handle a device.
                if (this.attach(device, driver)) {
                    // ドライバに接続された
                    break;
                }
            }
        }
	}

	/**
	 * デバイスをドライバに接続します。
	 * @param device デバイス
	 * @param driver ドライバ
	 */
	private boolean attach(final UsbDevice device,
			final UsbDeviceDriver driver) {
	    
	    // A failing check or driver attach is printed and counted as not bound. The map is updated
	    // only after attach returns normally, so the device can still be offered to the next
	    // driver.
	    boolean ret = false;
	    
		try {
		    
			if (driver.check(device)) {
				
			    driver.attach(device);
				this.deviceMap.put(device, driver);
				
				ret = true;
			}
		} catch (Throwable e) {
		    
            System.out.println(e.getClass().getName() +
                    " : " + e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * 接続済みデバイスを全て切断します。
	 */
	private void detachAll() {
	    
        // Keys are copied first because each detach removes its own entry.
        Object[] devs = this.deviceMap.keySet().toArray();
        for (int i = 0; i < devs.length; i++) {
            
            UsbDevice device = (UsbDevice) devs[i];
            this.detach(device);
        }
        
        this.deviceMap.clear();
	}
	
	/**
	 * ドライバに接続されているデバイスを切断します。
	 * @param device デバイス
	 */
    private void detach(final UsbDevice device) {
        
        // Unbound devices have no map entry and are skipped.
        UsbDeviceDriver driver = 
            (UsbDeviceDriver) this.deviceMap.get(device);

        if (driver != null) {

            this.detach(device, driver);
        }
    }
    
    /**
     * デバイスをドライバから切断します。
     * @param device デバイス
     * @param driver ドライバ
     */
    private void detach(final UsbDevice device, final UsbDeviceDriver driver) {
        
        try {
            
            // The finally block removes the map entry even when the driver's detach throws, so no
            // device stays bound after a detach attempt.
            driver.detach(device);
        } catch (Throwable e) {
                      
            System.out.println(e.getClass().getName() +
                    " : " + e.getMessage());
        } finally {
            this.deviceMap.remove(device);
        }
    }

}
