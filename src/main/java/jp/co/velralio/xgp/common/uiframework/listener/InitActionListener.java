/*
 * Runs the registered executors in insertion order for screen initialization, with all of them
 * sharing one ModifyPartsRepository that records the parts they change.
 */
package jp.co.velralio.xgp.common.uiframework.listener;

import java.util.Iterator;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.executors.AbstractActionExecutor;
import jp.co.velralio.xgp.common.uiframework.executors.ActionExecutor;
import jp.co.velralio.xgp.common.uiframework.executors.ModifyPartsRepository;

public class InitActionListener extends AbstractUIListener {
	
	public InitActionListener(ScreenContext builder) {
		super(builder);
	}

	public void actionPerformed(ActionEvent e, boolean forceInit)
			throws UIFrameworkException {
		ModifyPartsRepository mpr = new ModifyPartsRepository();
		for(Iterator it = executors.iterator(); it.hasNext();) {
			ActionExecutor exe = (ActionExecutor)it.next();
			// With forceInit, an AbstractActionExecutor runs doForceInitialize only when
			// isForceInitalize is true and is skipped otherwise, while other executors still run
			// executeAction; without forceInit, every executor runs executeAction.
			if(forceInit){
				if(exe instanceof AbstractActionExecutor){
					if(((AbstractActionExecutor)exe).isForceInitalize()){
						((AbstractActionExecutor)exe).doForceInitialize(mpr);
					}
				}else{
					exe.executeAction(mpr);
				}
			}else{
				exe.executeAction(mpr);
			}
		}
	}
}
