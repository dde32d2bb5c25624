/*
 * Handles a UI parts action by running the registered executors in order against one shared
 * ModifyPartsRepository, then repainting what they changed. The UI_ON_ACTION temp flag is set on
 * ScreenManager for the whole call. A registered screen-change listener ends the executor loop
 * early. Any failure is logged and rethrown as UIPartsException.
 */
package jp.co.velralio.xgp.common.uiframework.listener;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uiframework.executors.ModifyPartsRepository;
import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;

public class UIActionListener  extends AbstractUIListener implements UIPartsActionListener {
	protected ScreenContext _context;
	public UIActionListener(ScreenContext builder) {
		super(builder);
	}

	/**
	 * The flag is removed in the finally block, so it is cleared on both success and failure.
	 */
	public void actionPerformed(ActionEvent e) throws UIPartsException {
		// フラグをセットします
		ScreenManager.getInstance().setScreenTempInfos(UIFrameworkConstants.UI_ON_ACTION, "true");

		ModifyPartsRepository mpr = new ModifyPartsRepository();
		Iterator it = executors.iterator();
		try {
			while (it.hasNext()) {
				ActionExecutor exe = (ActionExecutor) it.next();
				// 各EXECUTOR対応
				exe.executeAction(mpr);
				// Once an executor has registered a screen-change listener, the remaining
				// executors are skipped and the listener is cleared right away.
				if(null != ScreenManager.getInstance().getChangeScreenListener()){
					// 遷移実行ListenerがNullでない場合、遷移処理は実行されるから、
					// 後のExecutor対応はしません。
					ScreenManager.getInstance().setChangeScreenEventListener(null);
					break;
				}
			}
			// If visibility changed or two or more parts were modified, the whole top window is
			// repainted; one modified part is repainted alone, and zero parts means no repaint.
			if (mpr.isModifyingVisible()  || mpr.getModifyingPart().size()>1){
				if(_context != null)
					((UIParts) _context.getScreen().getTopWindow()).repaint();
				else
					((UIParts) ScreenManager.getInstance().getCurrentScreen().getTopWindow()).repaint();
			} else{
				List listTmp = mpr.getModifyingPart();
				for(int i = 0; i < listTmp.size(); i++){
					UIParts uip = (UIParts) listTmp.get(i);
					uip.repaint();
				}
			}
			
			
		} catch(Throwable e1) {
			// Clears any screen-change listener that an executor set before failing, then wraps
			// the Throwable's message in a UIPartsException.
			ScreenManager.getInstance().setChangeScreenEventListener(null);
			SystemLogWriter.writeDebugLog("UIActionListener", "actionPerformed", e1.getMessage());
			throw new UIPartsException(null, e1.getMessage());
		} finally {
			// フラグを消す
			ScreenManager.getInstance().removeScreenTempInfo(UIFrameworkConstants.UI_ON_ACTION);
		}
	}
	
	public void postCleaning() {
		
	}
}
