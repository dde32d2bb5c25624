/*
 * Switches the display to the external application given at construction: either an Xlet found by
 * its product ID, or one of five standard functions mapped to an AppType shortcut. Both paths note
 * whether the SDKJ-side standard-function lock was held, release it, call XletUtils.switchDisplay,
 * and retry on any Throwable up to 50 times with a 100 ms pause. The finally block takes the lock
 * again only if it was held and the switch failed, so after a success it stays released. If every
 * retry fails, or the type is not supported, an AplSwitchException with a localized message is
 * thrown.
 */
package com.velralio.ris.xgp.sdip.apl.aplsw;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.SdkjUtil;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import jp.co.velralio.dsdk.util.app.AppType;
import jp.co.velralio.dsdk.util.app.Shortcut;
import jp.co.velralio.dsdk.util.app.XletUtils;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class GwPlusExtAppHandler extends ExternalAppHandler {

	private ExternalApplication application;

	GwPlusExtAppHandler(ExternalApplication application) {
		this.application = application;
	}

	/**
	 * Dispatches on the application's type. Xlet types go through the retry loop below, standard
	 * types go to switchStandardApp, and any other type throws at once with code 40200010 and no
	 * display name.
	 */
	public void swtichDisplay() throws AplSwitchException {
		if(application.getType().equals(ExternalApplication.ExtAppType._APP_TYPE_XLET)) {
			//Xletへの切り替え
			ExternalApplication app = application;
			
			//排他制御（SDKJ側）
			boolean locked = XGPLockMachineState.isStdFuncLocked();
			boolean result = false;
			Shortcut shortcut = null;
			
			//Xletの切替
			String productId = ExternalAppUtil.getXletProductId(app);
			
			if (productId != null) {
				shortcut = new Shortcut(productId);
			}
			
			// A null product ID leaves shortcut null, and an Xlet that has not started skips the
			// loop. In both cases result stays false and the exception below is thrown without any
			// retry.
			if (shortcut!=null) {
				if (SdkjUtil.isXletStarted(shortcut.getProductId())) {
					// retry max 50 times
					for (int i = 0; i < 50; i++) {
						try {
							XGPLockMachineState.unlockStdFunc();
							Log.log(this, "call requestVisibleXlet for "+shortcut.getProductId());
							XletUtils.switchDisplay(XGPSystem.getXletContext(), shortcut);
							result = true;
							break;
						} catch (Throwable e) {
							//例外は出力のみ行い、リトライする
							e.printStackTrace();
						} finally {
							//排他制御（SDKJ側）、切替成功時はロックを戻さない
							if (locked && !result) {
								// Runs after every failed attempt, so the lock is taken back
								// before the pause and released again by the next attempt. The
								// worst case is 50 attempts and about 5 s of sleeping.
								XGPLockMachineState.lockStdFunc();
							}
						}
						try{
							Thread.sleep(100);
						}catch(Throwable e){}
					}
				}
			}
			
			if (!result) {
				//失敗時は異常終了理由を設定しExceptionを送出する。
				String bundleMessage = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_E13",XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
				String displayName = app.getDiplayName();
				throw new AplSwitchException("40201002", bundleMessage, displayName);
			}
			
		} else if(application.getType().equals(ExternalApplication.ExtAppType._APP_TYPE_STD)) {
			//標準機能への切り替え
			switchStandardApp(application);
		} else {
			//その他の場合は異常終了
			String bundleMessage = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B96",XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
			throw new AplSwitchException("40200010", bundleMessage, null);
		}
	}

	public boolean isSwitchDispSupported() {
		//サポートされているので、ここでtrueをリターンすること。
		return true;
	}
	
	/**
	 * Picks the shortcut by comparing the application with the five standard constants. An
	 * application that matches none of them throws IllegalArgumentException inside the try, and
	 * the catch treats it like any other failure, so it is retried all 50 times before the
	 * 40201004 exception is thrown.
	 */
	private void switchStandardApp(ExternalApplication app) throws AplSwitchException {
		//排他制御（SDKJ側）
		boolean locked = XGPLockMachineState.isStdFuncLocked();
		boolean result = false;
		
		// retry max 50 times
		for (int i = 0; i < 50; i++) {
			try {
				Shortcut shortcut;
				if(ExternalApplication._STDAPP_COPY.equals(app)) {
					shortcut = new Shortcut(AppType.COPY);
				} else if(ExternalApplication._STDAPP_DOCUMENTSERVER.equals(app)) {
					shortcut = new Shortcut(AppType.DOCUMENT);
				} else if(ExternalApplication._STDAPP_FACSIMILE.equals(app)) {
					shortcut = new Shortcut(AppType.FAX);
				} else if(ExternalApplication._STDAPP_PRINTER.equals(app)) {
					shortcut = new Shortcut(AppType.PRINT);
				} else if(ExternalApplication._STDAPP_SCANNER.equals(app)) {
					shortcut = new Shortcut(AppType.SCAN);
				} else {
					//想定外の値の場合、IllegalArgumentExceptionを送出
					throw new IllegalArgumentException("Unknown application. ApplicationID = " + app.getId() + " ApplicationType = " + app.getType());
				}

				//標準機能のShortcutで画面遷移
				XGPLockMachineState.unlockStdFunc();
				XletUtils.switchDisplay(XGPSystem.getXletContext(), shortcut);
				result = true;
				break;
			} catch (Throwable e) {
				//例外は出力のみ行い、リトライする
				e.printStackTrace();
			} finally {
				//排他制御（SDKJ側）、切替成功時はロックを戻さない
				if (locked && !result) {
					XGPLockMachineState.lockStdFunc();
				}
			}
			try{
				Thread.sleep(100);
			}catch(Throwable e){}
		}
		
		if (!result) {
			String bundleMessage = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_2000_E1",XgSDiPApplication.getAppInforMgr().getAppLanguage(), "");
			String displayName = app.getDiplayName();
			throw new AplSwitchException("40201004", bundleMessage, displayName);
		}
	}
}
