/*
 * Static helpers for application code. They find IntPair entries by their first int, lock and
 * release the device's main and panel power through the LockMachineState singleton, check that a
 * 4-byte address is not one of a few rejected addresses, and print heap figures for debugging.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.util.Arrays;

import jp.co.velralio.dsdk.system.LockMachineState;
import jp.co.velralio.dsdk.xlet.Xlet;

/**
 * 配列検索・IP アドレス検査・パワーロックのためのユーティリティクラス。
 */
public class AppUtility {
	/**
	 * <code>Key</code>フィールドに対応した<code>IntPair</code>を<code>IntPair</code>配列から検索する。
	 * 
	 * @param key 検索キー
	 * @param array データ配列
	 * @return キーに対応した<code>IntPair</code>
	 */
	public static IntPair findIntPair(int key, IntPair[] array) {
		IntPair dest = null;
		// Linear scan where the first entry whose first value equals key wins, so a later
		// duplicate key is never returned; an empty array or no match leaves dest null.
		for (int ix = 0; ix < array.length; ix++) {
			if (key == array[ix].getFirst()) {
				dest = array[ix];
				break;
			}
		}

		return dest;
	}
	
	/**
	 * <code>Key</code>フィールドに対応した<code>value</code>フィールドを<code>IntPair</code>配列から検索する。
	 * 
	 * @param key 検索キー
	 * @param array データ配列
	 * @return キーに対応したオブジェクト
	 */
	public static Object find(int key, IntPair[] array) {
		// Returns getSecond of the first match, so null means either no match or a matching entry
		// whose second value is null.
		for (int ix = 0; ix < array.length; ix++) {
			if (key == array[ix].getFirst()) {
				return array[ix].getSecond();
			}
		}

		return null;
	}
	
	/**
	 * 装置主電源及びパネル電源を落とさない様に設定する。
	 * 
	 * @param xlet アプリケーション
	 */
	public static void lockPower(Xlet xlet) {
        // Each lock is taken only when it is not already held, so repeated calls do not lock
        // again.
        if (!LockMachineState.getInstance().isLockedPowerOff()) {
            LockMachineState.getInstance().lockPowerOff(xlet);
        }
        if (!LockMachineState.getInstance().isLockedPanelOff()) {
            LockMachineState.getInstance().lockPanelOff(xlet);
        }
    }
	
	/**
	 * 装置主電源・パネル電源ロック解除の為の処理を行う。
	 * 
	 * @param xlet アプリケーション
	 * @return 解除処理の結果
	 */
	public static boolean unLockPower(Xlet xlet) {
        boolean powerResult = true;
        boolean panelResult = true;

        // Both unlocks are attempted even if the first fails, and a lock that is not held counts
        // as success; e.g. a failed power unlock with the panel unlocked returns false.
        if (LockMachineState.getInstance().isLockedPowerOff()) {
            powerResult = LockMachineState.getInstance().unlockPowerOff(xlet);
        }
        if (LockMachineState.getInstance().isLockedPanelOff()) {
        	panelResult = LockMachineState.getInstance().unlockPanelOff(xlet);
        }

        return (powerResult && panelResult) ? true : false;
    }
	
	/**
	 * 指定した IP アドレスが妥当かどうかを検証する。
	 * 
	 * @param ipAddress IP アドレス
	 * @return 指定したIP アドレスが特定のアドレスなどでないなら true を、そうでないなら false を返す。
	 */
    public static boolean isValidateIPAddress(byte[] ipAddress) {
    	if (ipAddress == null || ipAddress.length != 4) {
    		return false;
    	}
    	
    	// The device's own address must also be 4 bytes, otherwise every input is rejected.
    	byte[] mainIPAddress = AppConfig.getIPAddress();
    	if (mainIPAddress == null || mainIPAddress.length != 4) {
    		return false;
    	}
    	
    	byte[][] invalidIPAddresses = {
    			StringUtility.sepIPAddress("000.000.000.000"), // N/G
        		StringUtility.sepIPAddress("127.000.000.001"), // N/G (loopback address on IPv4)
        		mainIPAddress , // N/G (own address)
        		};
    	
    	for (int i = 0; i < invalidIPAddresses.length; i++) {
    		// Arrays.equals compares contents byte by byte, so an input equal to any listed entry
    		// is rejected.
    		if (Arrays.equals(ipAddress, invalidIPAddresses[i])) {
    			return false;
    		}
    		
    	}

    	return true;
    }
    
    /**
     * 空きメモリサイズを表示する。
     */
    public static void showFreeMemory() {
    	// gc is requested first so the free figure reflects collected garbage, though the JVM may
    	// ignore the request.
    	System.gc();
        System.out.println(
            "[DEBUG] Free memory / Total memory: ["
            +Runtime.getRuntime().freeMemory()
            +"/"
            +Runtime.getRuntime().totalMemory()
            +"]"
            );
    }
}
