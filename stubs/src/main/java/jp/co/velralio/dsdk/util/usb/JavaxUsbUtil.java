/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.usb.JavaxUsbUtil): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util.usb;

import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbNotActiveException;

/**
 * Resets a USB interface before it is released. The javax.usb API has no reset, so on a PC only
 * the interface's state is checked.
 */
public class JavaxUsbUtil {

    public static void reset(UsbInterface usbInterface) throws UsbException {
        if (!usbInterface.isActive()) {
            throw new UsbNotActiveException("interface is not active");
        }
    }
}
