/*
 * Asks the system to bring this application's own Xlet to the front, but only while the power mode
 * reports energy status 1; otherwise it returns false without trying. Each attempt releases the
 * SDKJ application lock around requestVisibleXlet and always takes it back in the finally block,
 * success or not. Every Throwable is only printed, so the caller learns the outcome only from the
 * boolean.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.minicap.DeviceHandler;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import jp.co.velralio.dsdk.system.SysEventManager;
import jp.co.velralio.dsdk.util.PowerMode;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;

/**
 * ビジブル要求を実装します。
 */
public class RequestVisible {

	/**
	 * ビジブル要求を実行します。
	 * @return リクエスト要求の実行結果、成功時はtrue、失敗はfalse
	 */
	public static boolean requestVisible() {
		//省エネ状態の判断
		boolean result = false;
		try{
			boolean isRequestVisible = PowerMode.getInstance().getEnergyStatus() == 1;
			
			if (isRequestVisible) {
				//自アプリのプロダクトIDでリクエストビジブルを実行する。
				String ownProductId = XgSDiPApplication.getAppInforMgr().getProductID();
				
				for (long trial = 0; ; trial++) {
					//試行回数の設定値、1未満の場合は既定値
					long trialCount = GCAdapter.getLongWithFullId("common.auth.requestvisible.trialcount", 15L);
					if (trialCount <= 0) {
						trialCount = 15L;
					}
					if (trial >= trialCount) {
						break;
					}
					// If the own Xlet is already visible, the loop stops without a request and
					// result stays false.
					if (XGPSystem.isVisibleOwnXlet()) {
						StateLogUtil.getInstance().writeLog("SFM-E", "SFM-E is owner.", "RequestVisible", "requestVisible");
						break;
					}
					//リクエストビジブル実行
					try {
						//SDKJ側のロックを一時解除する。
						XGPLockMachineState.unlockSdkjApl();
						SysEventManager.getInstance().requestVisibleXlet(ownProductId);
						result = true;
						break;
					} catch (Throwable e) {
						//例外は出力のみ行い、リトライする。
						System.out.println("[XG-SD], xg-sdip-application, RequestVisible, " + e.getClass().getName() + ":" + e.getMessage());

					} finally {
						XGPLockMachineState.lockSdkjApl();
					}
					try{
						Thread.sleep(GCAdapter.getLongWithFullId("common.auth.requestvisible.sleep", 300L));
					} catch(Throwable e) {
						//ダミーキャッチ。
					}					
				}
			}
		} catch(Throwable e) {
			//例外は出力のみ行う。
			e.printStackTrace();
		}
		// If the class is missing, NoClassDefFoundError escapes
		// after the request has already been made.
		Log.log(DeviceHandler.class, "Request visible result ? " + result);

		return result;
	}
}
