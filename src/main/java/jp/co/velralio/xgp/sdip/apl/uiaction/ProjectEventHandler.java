/*
 * Sets the enabled and visible state of project selector components from the user's rights on UI
 * init and repaint actions. A system setting decides whether denied components are only disabled
 * or also hidden. The component's pjType routes the check: Xlet projects need the print
 * permission, standard applications need their external application's permission, and other
 * projects use the ProjectAclChecker taken from the ProjectSelector cache. When that checker has
 * not finished, the component is disabled for now and a RefreshTask queued on the checker
 * reapplies the real state afterwards.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.Session;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppUtil;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;

import org.kxml2.kdom.Document;

/**
 * ProjectSelectorのイベントハンドラです。
 *
 */
public class ProjectEventHandler implements UIActionHandler
{
	/**
	 * Refreshed from the ProjectSelector cache on each init or repaint, then read by
	 * applyAclAttributes and RefreshTask.
	 */
	private ProjectAclChecker aclChecker = null;	
	/**
	 * False only when the setting is "hidden" in any letter case; denied components are then
	 * hidden as well as disabled.
	 */
	private boolean showWhenDenied = true;


	public ProjectEventHandler()
	{
		super();

		String setting
		= GCAdapter.getStringWithFullId( "system-settings.general.unauthorized-project-on-mfd", "disable" );

		if( "hidden".equalsIgnoreCase(setting) )
		{
			showWhenDenied = false;
		}
	}

	/**
	 * Sets the enabled/visible attributes of the component according to the user's permissions.
	 *
	 * @param id	Represents the id property of the component that executes the action.
	 * @param compId	Represents the id of the component.
	 * @param action  Represents the action to process.
	 * @param data	Represents the Document to which the UIActionHandler applies specific operations.
	 * @param argMap	Represents a Map object that must be referenced while a specific operation is executed.
	 * @return the attributes to modify, or null
	 */
	public ActionResult doAction( String id, String compId, String action, org.kxml2.kdom.Document data, Map argMap)
			throws UIActionException,ACLException
	{
		ActionResult result = null;
		UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();
		// With no logged-in user the component is disabled for every action, and its visibility
		// follows the setting.
		if (userInfo == null) {
			Map attrMap = new HashMap( 2 );
			attrMap.put(compId+".enabled", String.valueOf(false));
			if (showWhenDenied == false) {
				attrMap.put(compId+".visible", String.valueOf(false));
			} else {
				attrMap.put(compId+".visible", String.valueOf(true));
			}
			UIActionResult uiActionRes = new UIActionResult();
			uiActionRes.setModifyingAttributes(attrMap);
			result = uiActionRes;
		}
		else {

		// Only init and repaint actions are evaluated; any other action returns null and changes
		// nothing.
		if( UIFrameworkConstants.ACTION_ONINIT.equalsIgnoreCase(action)
				|| UIFrameworkConstants.ACTION_ONREPAINT.equalsIgnoreCase(action)){
			try
			{
				ProjectSelectorCache cache = ProjectSelector.getCache();

				if( cache != null )
				{
					// Without a cache the checker from an earlier call is kept.
					aclChecker = cache.awaitCreation();
				}

				// ProjectSelectorのタイプを取得
				Map componentData = ScreenManager.getUIFramework().getComponentData(compId);
				Log.log( getClass(), componentData.toString() );

				if (componentData != null) {
					if (!componentData.isEmpty()) {
						// The value "xlet" needs the print permission, "stdApl" needs the
						// application's permission, and anything else uses the project ACL.
						// Without a pjType the result stays null.
						String pjType = (String) componentData.get("pjType");

						if (pjType != null) {
							if ("xlet".equalsIgnoreCase(pjType)) {
								result = isXletAble(id,compId,this);
							} else if("stdApl".equalsIgnoreCase(pjType)){
								result = isStandardAble(componentData,compId,this);
							} else {
								// プロジェクトIDに対するACL
								result = applyAclAttributes(compId, componentData);
							}
						}
					}
				}

			}
			catch (Exception exp)
			{
				// Exceptions are logged and swallowed, so null is returned and the component keeps
				// its current attributes.
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Exception has occurred=").append(exp.getClass().getName()).append("：");
				strBuf.append("Message=").append(exp.getMessage());
				String logMessage = strBuf.toString();
				StateLogUtil.getInstance().writeLog("SFM-E", logMessage, "ProjectEventHandler", "doAction");
			}
		}
		}
		return result;
	}


	private ActionResult applyAclAttributes(String compId, Map componentData) {

    	String aclId;
   		// Without an isAclOn entry the id comes from the "acl" entry; with one, the component id
   		// itself is the ACL id. With no id at all nothing changes.
   		if((String) componentData.get("isAclOn") == null){
   			aclId = (String) componentData.get("acl");
   		}
   		else{
   			aclId = compId;
   		}

   		if( aclId != null )
   		{
   			String enabled_str = "enabled";
   			String visible_str = "visible";
   			boolean enableFlag = false;
   			boolean readyFlag = false;

   			Screen screen = ScreenManager.getInstance().getCurrentScreen();
   			Session session = IcelandManager.getPanelSession();
   			UserInfo userInfo = session.getUserInfo();

   			if( userInfo != null  )
   			{
   				// ready() does not block, so an unfinished check leaves the component disabled for
   				// now instead of waiting here.
   				if( aclChecker != null && aclChecker.ready() )
   				{
   					readyFlag = true;
   					enableFlag = aclChecker.checkAcl( aclId );
   				}
   			}

   			try
   			{
   				UIParts pc = screen.findUIParts( compId );
   				if(pc!=null){
   					// Attributes go straight onto the part with unprefixed keys and null is
   					// returned. The other checks instead return compId-prefixed keys in a
   					// UIActionResult.
   					Map attrMap = new HashMap( 3 );
   					attrMap.put(enabled_str, String.valueOf(enableFlag));
   					if (showWhenDenied == false && enableFlag == false) {
              			attrMap.put(visible_str, String.valueOf(false));
   					} else {
   						attrMap.put(visible_str, String.valueOf(true));
   					}
   					pc.setAttributes(attrMap);
   				}

   			}
   			catch( Exception e )
   			{
   				e.printStackTrace();
   			}

   			// ACLチェックが未完了の場合は完了後に再設定する
   			if( aclChecker != null && !readyFlag )
   			{
   				// The task finds the part by compId but must check aclId, so checkId is
   				// overwritten after construction.
   				RefreshTask refreshTask = new RefreshTask( screen, compId);
   				refreshTask.checkId = aclId;
   				aclChecker.addDelayTask( refreshTask );
   			}
   		}
		return null;
	}





	/**
	 *
	 * 標準アプリの実行権限チェックを行う
	 * @param componentData
	 * @param compId
	 * @param handler
	 * @return  ActionResult
	 */
	private ActionResult isStandardAble(Map componentData,
			 					String compId, ProjectEventHandler handler){

		ActionResult uiActionResult = null;
		boolean enabled = false;

		// ジョブログ出力中かどうか

		Map jobLogInfoMap = ViewState.getInstance().getJobLogInfo();
		boolean jobLogMode = false;
		if(jobLogInfoMap != null){
			// While the job log mode flag is "1", the application stays disabled.
			if ("1".equals(jobLogInfoMap.get("jobLogMode"))){
				jobLogMode = true;
			}
		}


		if (!jobLogMode){
			String aplSpecifiedMethod = (String) componentData.get("aplSpecifiedMethod");
			String aplSpecifiedKey = (String) componentData.get("aplSpecifiedKey");
			ExternalApplication externalApplication = ExternalAppUtil.getExternalApplication(
					ExternalApplication.ExtAppType._APP_TYPE_STD,
					aplSpecifiedMethod,
					aplSpecifiedKey);
			if ( externalApplication != null ) {
				// ユーザー情報からパーミッションを判定する場合
				UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();
				if(userInfo != null){
					String[] permission = ExternalAppUtil.getWellknownAppPermission(externalApplication);
					enabled = IcelandAutheUtil.hasPermission(userInfo, permission);

				}
			}

		}

		Map attrMap = new HashMap( 3 );
		attrMap.put("" + compId + ".enabled", String.valueOf(enabled));

		// handler is this same instance, so this is the flag that doAction also uses.
		if(!handler.showWhenDenied && !enabled){
			// system-settingsによってubauthorized-project-on-mfdがhidden設定の場合で、
			// 権限のない場合は機能をｖisibleにしない
			attrMap.put("" + compId + ".visible", String.valueOf(false));
		}else{
			attrMap.put("" + compId + ".visible", String.valueOf(true));
		}

		UIActionResult result = new UIActionResult();
		result.setModifyingAttributes(attrMap);
		uiActionResult = result;
		return uiActionResult;

	}

	/**
	 * Xletの実行権限チェックを行う
	 * @param id
	 * @param compId
	 * @param handler
	 * @return ActionResult
	 */
	private ActionResult isXletAble(String id, String compId, ProjectEventHandler handler){

		ActionResult uiActionResult = null;
		boolean enabled = false;

		// ジョブログ出力中かどうか
		Map jobLogInfoMap = ViewState.getInstance().getJobLogInfo();
		boolean jobLogMode = false;
		if(jobLogInfoMap != null){
			if ("1".equals(jobLogInfoMap.get("jobLogMode"))){
				jobLogMode = true;
			}
		}

		if (!jobLogMode){
			Session session = IcelandManager.getPanelSession();
			UserInfo userInfo = session.getUserInfo();

			// ユーザー情報からパーミッションを判定する場合
			if(userInfo != null){
				// Xlet projects are enabled by the print permission alone.
				boolean ret_print = IcelandAutheUtil.hasPermission(userInfo, IcelandAutheUtil._PERMISSION_PRINT);
				if( ret_print){
					enabled = true;
				 }
			}
		}

		Map attrMap = new HashMap( 3 );
		attrMap.put("" + compId + ".enabled", String.valueOf(enabled));

		if(!handler.showWhenDenied && !enabled){
			// system-settingsによってubauthorized-project-on-mfdがhidden設定の場合で、
			// 権限のない場合は機能をｖisibleにしない
			attrMap.put("" + compId + ".visible", String.valueOf(false));
		}else{
			attrMap.put("" + compId + ".visible", String.valueOf(true));
		}

		UIActionResult result = new UIActionResult();
		result.setModifyingAttributes(attrMap);
		uiActionResult = result;
		return uiActionResult;

	}



    /**
     * Reapplies one component's ACL state once the checker is done, running on the checker's Timer
     * thread.
     */
    private final class RefreshTask extends TimerTask
    {
        private Screen screen;
        private String aclId;
        private UIParts parts;
        private String checkId;

        public RefreshTask( Screen scr, String aclId)
        {
            super();
            this.screen = scr;
            this.aclId = aclId;
            this.checkId = aclId;
			try{
				// A failed lookup is ignored here; run looks the part up again while parts is
				// null.
				this.parts = this.screen.findUIParts( aclId );
			}catch(Exception e1){
			}


        }

        public final void run()
        {

            boolean enableFlag = false;
            if( aclChecker != null )
            	enableFlag = aclChecker.checkAcl( checkId );
            final String enabled_str = "enabled";
            final String visible_str = "visible";

       		try
       		{
                Map _attrMap = new HashMap(3);
                _attrMap.put(enabled_str, String.valueOf(enableFlag));

				if(!showWhenDenied && !enableFlag){
            		_attrMap.put( visible_str, String.valueOf(false));
           		}else{
           			_attrMap.put( visible_str, String.valueOf(true));
           		}

               	if(parts == null){
                	this.parts = this.screen.findUIParts(aclId);
            	}
               	if(this.parts!=null){
                    this.parts.setAttributes( _attrMap );
					// When denied parts may be hidden, the whole top window is repainted;
					// otherwise only the part itself is.
					if(!showWhenDenied){
						UIParts topWindow = (UIParts) this.screen.getTopWindow();
						topWindow.repaint();
					}else{
						this.parts.repaint();
            		}
            	}
       		}
       		catch( Throwable t )
       		{
       			t.printStackTrace();
       		}
        }
    }
}
