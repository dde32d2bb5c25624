package jp.co.velralio.dsdk.opt.usb.kbd.core;

import javax.usb.UsbDevice;
import javax.usb.UsbException;

/**
 * USBデバイスドライバIF。<br>
 */
public interface UsbDeviceDriver {
    
    /**
     * ドライバが対処可能かどうか検査します。
     *
     * @param device デバイス
     * @return  処理可能な場合はtrue,それ以外はfalse。
     */
    boolean check(UsbDevice device);

    /**
     * デバイスを接続します。
     *
     * @param device デバイス
     * @throws UsbException USBエラー
     */
    void attach(UsbDevice device) throws UsbException;
    
    /**
     * デバイスを切断します。
     *
     * @param device デバイス
     * @throws UsbException USBエラー
     */
    void detach(UsbDevice device) throws UsbException;

}
