package jp.co.velralio.xgp.common.pal;

import java.io.IOException;

/**
 * エネルギー制御のロック、アンロック操作を行う基本クラスです。<br>
 * 本クラスの各メソッドは何もしません。
 */
public class XGPEnergyControl {
	
	/**
	 * エネルギー制御（OSのスリープ・電源OFF）を一時的に禁止します。
	 */
	public void lock() {}
	
	/**
	 * エネルギー制御（OSの電源OFF）を禁止します。(一時禁止でなく永続的にロック)
	 * 
	 * @exception IOException 操作に失敗した場合
	 */
	public void lockPowerOff() throws IOException {}
	
	/**
	 * エネルギー制御（OSのスリープ）を許可します。<br>
	 */
	public void unlock() {}

	/**
	 * エネルギー制御を強制的に許可します。<br>
	 */
	public void forceUnlock() {}
}
