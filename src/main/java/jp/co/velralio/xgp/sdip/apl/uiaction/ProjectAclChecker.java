/*
 * Decides, per project id, whether the current user may use a project, doing the lookup on a
 * background thread started by the constructor. The config parsed from the document picks one of
 * three paths: an access-control-list (ACL) lookup through the SSA service, a local id list
 * checked against the panel user with retries, or no ACL at all. Each path ends by filling aclList
 * and allowedByList and then setting readyFlag. checkAcl blocks until that thread ends, while
 * ready() only peeks. addDelayTask queues follow-up work on a shared Timer until terminate() is
 * called.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.IceErrorCodeException;
import com.velralio.iceland.embedded.api.Session;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * プロジェクト自身がアクセス制限している場合のACLチェックを行うクラス。<BR>
 * <BR>
 * <BR>
 */
public class ProjectAclChecker
{
	/**
	 * Started in the constructor and joined by waitUntilReady, so callers can wait until the
	 * result fields are filled.
	 */
	private Thread checkerThread;
	private Timer timer;

	/**
	 * Set in run's finally block, so it turns true even after a failed lookup; volatile so ready()
	 * on other threads sees it.
	 */
	private volatile boolean readyFlag = false;
	private boolean terminated = false;
	/**
	 * Null until the checker thread finishes; every path of run, including the catch, then leaves
	 * it non-null.
	 */
	private volatile List aclList = null;
	/**
	 * True when aclList names the allowed projects, false when it names the denied ones.
	 */
	private volatile boolean allowedByList = false;
	
	/**
	 * コンストラクタ。<BR>
	 * 
	 * @param doc  Document
	 */
	public ProjectAclChecker(Document doc)
	{
		// 起動は最後に行う
		readyFlag = false;
		terminated = false;
		aclList = null;
		allowedByList = false;
		
		// The document is parsed here on the caller's thread; only the lookups run in the
		// background.
		AclConfig config = new AclConfig(doc);
		checkerThread = new AclCheckerThread(config);
		checkerThread.start();
	}

	/**
	 * ACLチェックバックグランドスレッド。<BR>
	 * 
	 */
	private class AclCheckerThread extends Thread
	{
		private AclConfig config;
		private long retryCount;
		private long retryIntervalMs;
		
		/**
		 * コンストラクタ。<BR>
		 * 
		 * @param conf  AclConfig
		 */
		public AclCheckerThread( AclConfig conf )
		{
			super( "AclCheckerThread" );
			config = conf;
			// Retry settings matter only for the local-list path that calls checkAclWithRetry;
			// otherwise both stay at zero.
			if( config.getValue() && !config.isContainAcl() )
			{
				retryCount = GCAdapter.getLongWithFullId(
										"XG-SDiP_Application.acl.retry", 0 );
				// Negative settings are clamped: retries to 0, meaning a single attempt, and the
				// interval to the 100 ms default.
				if( retryCount < 0 )
				{
					retryCount = 0;
				}
                
                retryIntervalMs = GCAdapter.getLongWithFullId(
                		"XG-SDiP_Application.acl.retryInterval", 100 );
                if( retryIntervalMs < 0 )
                {
                	retryIntervalMs = 100;
                }
			}
		}

		@Override
		public void run()
		{
			try
			{
				if( config.getValue() )
				{
					// In the service path the reply carries both the project id list and whether
					// that list allows or denies.
					if( config.isContainAcl() )
					{
						Map result = null;
						
						Session session = IcelandManager.getPanelSession();
						UserInfo userInfo = session.getUserInfo();
						if( userInfo != null )
						{
							long start = System.currentTimeMillis();
							
							HashMap param = new HashMap();
							param.put( SSAConstants.DIST_ITEM_TYPE_PROFILE, XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId() );
                            result = SsaAdapter.getInstance().loadAclPrjIds( LoginManager.getInstance().getLoginSubject(), param );
                            
                            long end = System.currentTimeMillis();
                            SystemLogUtils.writePerformanceLog( "getProjectAclInfo()", (end - start) );
						}
						
						// A missing id list becomes empty, so with an allow type every check is
						// denied and with a deny type every check passes.
						aclList = (List)result.get( SSAConstants.ACCESSLBLE_PRJ_IDS_KEY );
						if(aclList == null){
							aclList = new ArrayList(0);
                        }            	 
					
					    allowedByList
					    = ((String)result.get( SSAConstants.ACCESSIBLE_PRJ_TYPE_KEY )).equals( SSAConstants.ACCESSIBLE_PRJ_TYPE_ALLOW );	
					    
					}
					else
					{
						// In the local path the ids returned by the access check form an allow
						// list.
						aclList = Arrays.asList( checkAclWithRetry( config.getAclIds() ) );
						allowedByList = true;
					}
				}
				else
				{
					// With no ACL configured, an empty allow list makes every checkAcl call return
					// false.
					aclList = new ArrayList(0);
					allowedByList = true;
				}
			}
			catch( Throwable e )
			{
				// Any failure falls back to the same empty allow list, which denies every id,
				// instead of leaving aclList null.
				aclList = new ArrayList(0);
				allowedByList = true;
				e.printStackTrace();
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Failed to check project acl. Error cause is ").append(e.toString());
				SystemLogUtils.writeSystemLog( "error",
						getClass().getName(), "", strBuf.toString(),
						0, 0, "sdipesac" );
			}
			finally
			{
				// Done last, in finally, so anyone waiting sees a finished result even after an
				// error.
				readyFlag = true;
			}
			Log.log(this.getClass(),
					"[_isAllowedAclList] : " + allowedByList + ", [_aclList] : " + aclList);
		}

		private String[] checkAclWithRetry( String[] aclIds )
		{
			String[] ret = null;

			Session session = IcelandManager.getPanelSession();
			UserInfo userInfo = session.getUserInfo();
			if( aclIds != null && aclIds.length > 0 && userInfo != null )
			{
				String username = userInfo.getAttribute( "user.fullname" );
				String userDn = userInfo.getAttribute( "user.dn" );
				String password = LoginManager.getInstance().getSsoPassword();

				// The condition i <= retryCount allows retryCount + 1 attempts; for example, 2
				// retries mean up to 3 calls. terminate() stops further attempts, and if all of
				// them fail null is returned.
				for( int i = 0; i <= retryCount && !terminated; i++ )
				{
					try
					{
						long start = System.currentTimeMillis();
						
						ret = IcelandManager.getIceland().checkAcl( username, password, userDn, aclIds );
						
						long end = System.currentTimeMillis();
						
						SystemLogUtils.writePerformanceLog( "Iceland#checkAcl()", (end - start) );
						
						break;
					}
					catch( IceErrorCodeException e )
					{
						ret = null;
						
						e.printStackTrace();
						
						StringBuffer strBuf = new StringBuffer();
						strBuf.append("Failed to check project acl.");
						strBuf.append("Error message=").append(e.getMessage()).append("; ");
						strBuf.append("Error code=").append(e.getErrorCode());
						SystemLogUtils.writeSystemLog( "error",
								getClass().getName(), "", strBuf.toString(),
								0, 0, "sdipesac" );
						
						try
						{
							// The wait also happens after the last failed attempt, before the loop
							// ends.
							sleep( retryIntervalMs );
						}
						catch( InterruptedException ignoreexception )
						{
							// ignore
						}
					}
				}
			}

			return ret;
		}
	}
	
	/**
	 * ACLチェック結果を取得する（チェックスレッドの終了を待つ）。<BR>
	 * 
	 * @param aclId
	 * @return
	 */
	public boolean checkAcl( String aclId )
	{
		boolean ret = false;

		// waitUntilReady(0) joins with no time limit, so this blocks until the checker thread has
		// finished.
		if( waitUntilReady( 0 ) )
		{
			if( aclList != null )
			{
				// With an allow list [A], A gives true and B gives false; with the same list as a
				// deny list, A gives false and B gives true.
				ret = aclList.contains( aclId ) ? allowedByList : !allowedByList;
			}
		}

		return ret;
	}

	public boolean ready()
	{
		return readyFlag;
	}

	/**
	 * Drops pending delay tasks and blocks both further retries and new addDelayTask
	 * registrations.
	 */
	public synchronized void terminate()
	{
		if( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		terminated = true;
	}

	public boolean waitUntilReady( long timeout )
	{
		if( checkerThread != null )
		{
			// A negative timeout skips the join and only reports the current state; 0 waits
			// without limit.
			if( timeout >= 0 )
			{
				try
				{
					checkerThread.join( timeout );
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
		return readyFlag;
	}

	/**
	 * ACLチェックスレッドの終了後に実行する処理を登録する
	 * @param r
	 */
	public synchronized void addDelayTask( TimerTask r )
	{
		if( !terminated )
		{
			if( timer == null )
			{
				timer = new Timer();
			}

			// With delay 0 the task runs at once on the single Timer thread, where tasks run one
			// after another. After terminate() nothing is scheduled.
			timer.schedule( r, 0 );
		}
	}

    /**
     * ACL設定クラス。<BR>
     * <BR>
     */
    private static final class AclConfig
    {
		private boolean allowed = false;
		private boolean containAcl = false;
		private String[] aclIds;
		
		/**
		 * コンストラクタ。<BR>
		 * 
		 * @param doc  Document
		 */
		private AclConfig( Document doc )
		{
			Element rootEle = doc.getRootElement();
			Element projectContainAclEle
			= KDomUtil.findChildElement(rootEle, "project_contain_acl");

			// A project_contain_acl element selects the service path; its value text sets the
			// flag, and only "true" in any letter case gives true. A missing value element leaves
			// it false.
			if( projectContainAclEle != null )
			{
				containAcl = true;
				aclIds = null;
				Element valEle = KDomUtil.findChildElement(projectContainAclEle, "value");
				if( valEle != null ){
					allowed = Boolean.valueOf( KDomUtil.getText(valEle) ).booleanValue();
				}
				return;
			}

			containAcl = false;
			aclIds = parseAclIds( rootEle );
			// parseAclIds never returns null, so the flag is true only when at least one id was
			// found.
			if( aclIds != null && aclIds.length > 0 )
			{
				allowed = true;
			}
			else
			{
				allowed = false;
			}
		}

		/**
		 * プロジェクトID配列を取得。<BR>
		 * 
		 * @param rootEle  root needs to parse property
		 * @return String[]  project ids
		 */
		private static String[] parseAclIds( Element rootEle )
		{
			// project_acl_ids
			List projectIds = new ArrayList();
			
			Element projectIdsEle = KDomUtil.findChildElement(rootEle, "project_acl_ids");
			if( projectIdsEle != null )
			{
				// projects
				Element[] projectEles = KDomUtil.getChildElements(projectIdsEle);
				if( projectEles != null )
				{
					for( int i = 0; i < projectEles.length; i++ )
					{
						// id
						String id = KDomUtil.getText(projectEles[i]);
						// Each child's text counts as an id, whatever that child element is named.
						projectIds.add( id );
					}
				}
			}

			return (String[]) projectIds.toArray( new String[projectIds.size()] );
		}

		/**
		 * フラグ状態を取得。<BR>
		 * 
		 * @return  boolean：フラグ状態
		 */
		boolean getValue()
		{
			return allowed;
		}

		boolean isContainAcl()
		{
			return containAcl;
		}

		String[] getAclIds()
		{
			return aclIds;
		}
	}
}
