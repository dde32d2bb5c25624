/*
 * Looks up DSDK services through the OSGi bundle context of an Xlet. It uses them to report an
 * installed Xlet's run state, the product id of the Xlet shown in front, and whether a product is
 * installed. State lookups walk the installed DALP list from the app manager, match entries by
 * product_id, and map the multi-Xlet manager's state onto the four string constants. Failures are
 * caught and turned into a default answer of unknown, null or false.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.dsdk.core.dalp.DalpInfo;
import jp.co.velralio.dsdk.osgi.service.appManager.AppManagerService;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.MultiXletManagerService;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.XletState;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.XletSubState;
import jp.co.velralio.dsdk.xlet.XletContext;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * SDKJ関連のUtil
 */
public class SdkjUtil {
	/** Xletのステータスが不明な状態のとき。 */
	public static final String XLETSTATE_UNKNOWN = "unknown";
	/** Xletステータス： Xletが開始状態のとき。 */
	public static final String XLETSTATE_STARTED = "started";
	/** Xletステータス：Xletがポーズ状態のとき。 */
	public static final String XLETSTATE_PAUSED = "paused";
	/** Xletステータス：Xletが停止状態のとき。 */
	public static final String XLETSTATE_STOPPED = "stopped";
	
	/**
	 * Reads the bundle context from the Xlet property and returns the service registered under the
	 * given interface name. It returns null when none is registered, and the caller casts the
	 * result.
	 */
	public static Object getDsdkService(XletContext context, Class osgiService) {
		
		// OSGi のバンドルコンテキストの取得
		BundleContext bundleContext = (BundleContext) context
				.getXletProperty("jp.co.velralio.dsdk.xlet.bundleContext");

		// サービスリファレンスの取得
		ServiceReference svcref = bundleContext
				.getServiceReference(osgiService.getName());

		// サービスオブジェクトの取得
		if (svcref != null) {
			return bundleContext.getService(svcref);
		}
		return null;
	}

	private static String getXletStateString( XletContext context, String productId ) {
		String xletstateString = XLETSTATE_UNKNOWN;
		try {
			
			// DSDK サービスの取得
			AppManagerService ams = (AppManagerService) getDsdkService( context, AppManagerService.class);
			// DSDK サービスの取得
			MultiXletManagerService mgr = (MultiXletManagerService) getDsdkService( context, MultiXletManagerService.class);

			// Every matching entry is checked, so when several DALP entries share the product id
			// the last one decides.
			List /*<DalpInfo>*/ ls = ams.getInstalledDalpInfos(1);
			Iterator it = ls.iterator();
			while(it.hasNext()) {
				DalpInfo info = (DalpInfo)it.next();
				if(productId.equals(info.product_id)) {
					XletState state= mgr.getState(info);						
					if(XletState.ACTIVE.equals(state)) {
						Log.log(SdkjUtil.class, "ACTIVE : "+productId);
						xletstateString = XLETSTATE_STARTED;
					} else if (XletState.PAUSED.equals(state)) {
						Log.log(SdkjUtil.class, "PAUSED : "+productId);
						xletstateString = XLETSTATE_PAUSED;
					} else if (XletSubState.class.isInstance(state)) {
						Log.log(SdkjUtil.class, "XLETSUBSTATE : "+productId);
						xletstateString = XLETSTATE_PAUSED;
					} else if (XletState.DESTROYED.equals(state)) {	
						Log.log(SdkjUtil.class, "DESTROYED : "+productId);
						xletstateString = XLETSTATE_STOPPED;
					} else if (XletState.LOADED.equals(state)) {	
						Log.log(SdkjUtil.class, "LOADED : "+productId);
						xletstateString = XLETSTATE_STOPPED;
					}else if (XletState.UNLOADED.equals(state)) {	
						Log.log(SdkjUtil.class, "UNLOADED : "+productId);
						xletstateString = XLETSTATE_STOPPED;
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return xletstateString;
	}
	
	public static boolean isXletStarted(String productId) {
		boolean result = false;
		XletContext context = XGPSystem.getXletContext();
		String state = getXletStateString( context, productId);
		// Paused counts as started, so only stopped or unknown give false.
		if(XLETSTATE_STARTED.equals(state) || XLETSTATE_PAUSED.equals(state)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 一番前面に表示されているXletのproductIdを取得する。
	 * 
	 * @return visible Xlet product id
	 */
	static String getVisibleXletProductId(XletContext context) {
		String visibleXletProductId = null;		
		try {
			// DSDK サービスの取得
			MultiXletManagerService mgr = (MultiXletManagerService) getDsdkService(context, MultiXletManagerService.class);
			// Any failure here, such as no visible Xlet, is caught and null is returned.
			DalpInfo dalpFile = mgr.getVisibleXlet().getDALPFile();
			visibleXletProductId = dalpFile.product_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return visibleXletProductId;
	}

	/**
	 * XletAppのインストール状態を確認する
	 * 
	 * @param context
	 * @return 対象のXLetAPPがインストールされていればtrue
	 */	
	public static boolean checkInstalledXletApp(XletContext context, String productID) {
		// Starts empty so that a failed lookup below falls through to containsProductId and
		// returns false.
		List list = new ArrayList();
		// DSDK サービスの取得
		try {

			// OSGi のバンドルコンテキストの取得
			BundleContext bundleContext = (BundleContext) context
					.getXletProperty("jp.co.velralio.dsdk.xlet.bundleContext");

			// サービスリファレンスの取得
			ServiceReference svcref = bundleContext
					.getServiceReference(AppManagerService.class.getName());

			// サービスオブジェクトの取得
			if (svcref == null) {
				// Thrown only to reach the catch, which leaves list empty.
				throw new Exception("not found service");
			}

			AppManagerService service;
			service = (AppManagerService) bundleContext.getService(svcref);
			list = service.getInstalledDalpInfos(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return containsProductId(list, productID);
	}
	
	private static boolean containsProductId(List list, String productID) {
		// A null or empty list means nothing is installed under any product id.
		if((list == null) || (list.size() == 0)){
			return false;
		}
		Iterator it = list.iterator();
		DalpInfo info;
		String productId;
		while(it.hasNext()) {
			info = (DalpInfo)it.next();
			productId = info.product_id;
			if(productId.equals(productID)){
				return true;
			}
		}
		return false;
	}
}
