/*
 * Formats USB ports, descriptors and devices as short hexadecimal strings, and prints tagged log
 * lines to standard output only while a static flag is on; the device formatter joins the
 * port-path and descriptor formatters.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.core;

import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbPort;

/** 
 * USBデバッグクラス<br>
 */
public class UsbDebug {
    
    /**
     * ログ出力モード。<br>
     * デフォルトは黙って動きます。
     */
    private static boolean debug = false;
    
    /** 
     * ログ出力モードを設定します。
     * @param verbose ログ出力モード
     */
    public static void setLog(final boolean verbose) {
        
        // The flag is static, so one call switches logging on or off for every caller.
        UsbDebug.debug = verbose;
    }
    
    /**
     * ログ出力を実行します。
     * @param owner ログ出力元オブジェクト
     * @param log ログ内容
     */
    public static void log(final Object owner, final String log) {
        
        // Only the runtime class name is used, so owner must not be null.
        log(owner.getClass(), log);
    }

    /**
     * ログ出力を実行します。
     * @param owner ログ出力元クラス
     * @param log ログ内容
     */
    public static void log(final Class owner, final String log) {
        
        if (UsbDebug.debug) {
            
            StringBuffer buf = new StringBuffer()
                    .append("[").append(owner.getName()).append("] : ")
                    .append(log);
            System.out.println(buf.toString());
        }
    }
    
    /** 
     * 2桁文字列化<br>
     * byteを2桁の16進文字列に変換する
     * @param i byte値
     * @return 2桁文字列
     */
    public static String toString(final byte i) {
        
        // Masking with 0xFF gives the unsigned value, so (byte)-1 prints as "ff".
        // Integer.toHexString drops leading zeros, so 10 gives "a", which is padded below to "0a".
        int tmp = i & 0xFF;
        String ret = Integer.toHexString(tmp);
        if (ret.length() ==  1) {
            ret = "0" + ret;
        }
        return ret;
    }
    
    /** 
     * 4桁文字列化<br>
     * shortを4桁の16進文字列に変換する
     * @param i short値
     * @return 4桁文字列
     */
    public static String toString(final short i) {
        
        // Masking with 0xFFFF keeps at most four digits, and the padding below lifts 0x4d ("4d")
        // to "004d".
        int tmp = i & 0xFFFF;
        String ret = Integer.toHexString(tmp);
        if (ret.length() ==  3) {
            ret = "0" + ret;
        }
        if (ret.length() ==  2) {
            ret = "00" + ret;
        }
        if (ret.length() ==  1) {
            ret = "000" + ret;
        }
        return ret;
    }

    /** 
     * 位置文字列化<br>
     * Port階層を上位から順に並べた文字列に変換する
     * @param port ポート
     * @return 位置文字列
     */
    public static String toString(final UsbPort port) {
        
        StringBuffer buf = new StringBuffer();
        UsbPort target = port;

        // Port numbers are prepended while climbing toward the root hub, so the path reads from
        // the root down. For a device on port 2 of a hub that sits on port 1 of the root hub, the
        // string builds as "02", then "0102", then "P0102".
        while (!target.getUsbHub().isRootUsbHub()) {
            buf.insert(0, toString(target.getPortNumber()));
            try {
                
                target = target.getUsbHub().getParentUsbPort();
            } catch (UsbDisconnectedException e) {
                // 動作中のデバイスをたどるメソッドなので切断はありえない
                break;
            }
        }
        // The loop stops at the port on the root hub, and that port's number is added here.
        buf.insert(0, toString(target.getPortNumber()));
        buf.insert(0, "P");
        
        return buf.toString();
    }
    
    /** 
     * 識別文字列化<br>
     * USB IDを文字列に変換する
     * @param descriptor デバイス記述子
     * @return 識別文字列
     */
    public static String toString(final UsbDeviceDescriptor descriptor) {
        
        StringBuffer buf = new StringBuffer();
        // Vendor 0x0001, product 0x0002 and bcdDevice 0x0100 give "V0001P0002D0100".
        buf.append("V" + toString(descriptor.idVendor()));
        buf.append("P" + toString(descriptor.idProduct()));
        buf.append("D" + toString(descriptor.bcdDevice()));
        return buf.toString();
    }
    
    /** 
     * 名称文字列化<br>
     * USBデバイスを文字列に変換する
     * @param device デバイス
     * @return 名称文字列
     */
    public static String toString(final UsbDevice device) {
        
        StringBuffer buf = new StringBuffer();
        try {
            
            // If the parent port lookup throws, the "PORT...," prefix is left out.
            buf.append("PORT" + toString(device.getParentUsbPort()) + ",");
        } catch (UsbDisconnectedException e) {
            // 動作中のデバイスをたどるメソッドなので切断はありえない
        }
        buf.append(toString(device.getUsbDeviceDescriptor()) + "");
        return buf.toString();
    }

}
