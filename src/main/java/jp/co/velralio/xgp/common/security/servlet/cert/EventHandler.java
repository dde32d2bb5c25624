/*
 * Sends "before delete" system events for each target named in a request body to an event plugin
 * manager, which is held in a static field and shared by every call. notifyEvent gets the manager
 * lazily and asks whether the event is required. For each target it then builds parameters,
 * notifies, and cleans up afterwards. For a site certificate the parameter is the keystore
 * certificate. For a private key it is the canonical path of the confidential file, and that file
 * is deleted after notification. Manager and keystore errors become AccessControlException,
 * carrying a message looked up from component and code resources.
 */
package jp.co.velralio.xgp.common.security.servlet.cert;

import java.io.File;
import java.io.IOException;
import java.security.AccessControlException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;

/**
 * システムイベント通知
 */
public class EventHandler
{
	/** サイト証明書削除イベント */
    final static int siteCertDeleteEventId = EventID.SYSTEM_SITE_CERTIFICATE_DELETE_BEFORE;
    /** 秘密鍵ファイル削除イベント */
    final static int privateKeyDeleteEventId = EventID.SYSTEM_PRIVATE_KEY_DELETE_BEFORE;
    /** イベントプラグインマネージャ */
	private static EventPluginManagement pluginManagement = null;	

    /**
     * 指定されたイベントIDのイベント通知を実行する。
     * 
	 * @param eventId イベントID
	 * @param requestBody リクエストボディ
	 * @param tagNameForTarget 対象となるキー名
	 * @param subject Subject
	 * @throws AccessControlException 
     */
	static void notifyEvent(int eventId, String requestBody, String tagNameForTarget, Subject subject) 
			throws AccessControlException
    {
		// Looked up on the first call unless setEventPluginManagement has already supplied a
		// manager.
		if( pluginManagement == null )
		{
			// イベントプラグインマネージャを取得する
			pluginManagement = (EventPluginManagement)InstanceProvider.getInstance("EventPluginManager");
		}

        // 対象のリストを取り出す。
        ArrayList list = XmlUtil2.extractTagValues(requestBody, tagNameForTarget);
        // 言語情報を取り出す
        String language = XmlUtil2.extractTagValue(requestBody, "language");
        boolean bRequired = false;

        try
        {
	    	// イベント通知の要求をチェックする
	        bRequired = pluginManagement.isRequired( eventId );
        }
        catch (EventPluginManagerException e)
        {
        	String message = buildErrorMessage(e.getComponentID(), e.getErrorCode(), e.getActionCode(), language); 
        	throw new AccessControlException( message );
        }

        // When no plugin needs the event, nothing is notified and no confidential file is touched.
        if( bRequired )
        {
	    	// The first failure ends the loop, so later targets are not notified. The finally
	    	// block still cleans up for the failing target.
	    	for( int ii = 0; ii < list.size(); ii++ )
	        {
	    	    // Starts as an empty map so the finally block has a map even when
	    	    // buildEventParameters throws. With no path in it, the cleanup's own catch absorbs
	    	    // the resulting error.
	    	    Map params = new HashMap();
		        try
		        {
		            params = buildEventParameters(eventId, (String)list.get( ii ), language);
		            
			    	// イベントを通知する
		            pluginManagement.notify( eventId, subject, params, language );
		        }
		        catch (EventPluginManagerException e)
		        {
		        	String message = buildErrorMessage(e.getComponentID(), e.getErrorCode(), e.getActionCode(), language); 
                	throw new AccessControlException( message );
		        }
		        finally {
		        	// イベントファイルを削除する (エラーを無視する)
		            cleanupEventFile( eventId, params );
				}
			}
        }
    }
    
	/**
	 * イベント通知のパラメータを取得する
	 * 
	 * @param eventId イベントID
	 * @param target 対象 (証明書エイリアスまたはファイル名)
	 * @param language 言語情報
	 * @return イベント通知のパラメータ
	 * @throws AccessControlException
	 */
    private static Map buildEventParameters(int eventId, String target, String language) 
    		throws AccessControlException
    {
    	// For any other event ID the map is returned empty.
    	Map params = new HashMap();
        
        if( eventId == siteCertDeleteEventId )
        {
	        Certificate cert;
	        try 
	        {
	        	// [サイト証明書削除]イベント
		        cert = KeyStoreWrapper.getCertificate( target );
			}
	        catch (KeyStoreException e) 
	        {
	            // Every keystore failure maps to this one fixed component and error code.
	            String message = buildErrorMessage("sdipprsc", 30200998, 0, language); 
	            throw new AccessControlException( message );
			}
	        params.put( EventParameter.CERTIFICATE, cert );
        }
        else if( eventId == privateKeyDeleteEventId )
        {
        	// [秘密鍵ファイル削除]イベント
	        File file = KeyStoreWrapper.getConfidentialFile( target );
	        try 
	        {
		        // Plugins receive the canonical path. After the notify, cleanupEventFile deletes
		        // the file at that same path.
		        String path = file.getCanonicalPath();
		        params.put( EventParameter.FILE, path );
			}
	        catch( IOException e ) 
	        {
				try {
					// If the path cannot be resolved, the file is removed before the exception is
					// thrown.
					file.delete();
				} catch (Exception ignore) {}
				
	            String message = buildErrorMessage("sdipprsc", 30200998, 0, language); 
	            throw new AccessControlException( message );
			}
        }
        return params;
    }

    /**
     * イベント通知で使用したファイルを削除する
     * 
     * @param eventId イベントID
     * @param params イベントパラメータ
     */
	private static void cleanupEventFile(int eventId, Map params) 
	{
	    try{
		    // Only the private-key event creates a file. It is deleted whether or not the notify
		    // succeeded.
		    if( eventId == privateKeyDeleteEventId  ){
	        	String path = (String)params.get( EventParameter.FILE );
	        	File file = new File( path );
	        	if( file.exists() ){
	        		file.delete();
	        	}
	        }
	    }catch (Exception e){}
	}

	/**
     * 指定されたコンポーネントID、エラーコード、アクションコードに対応した
     * リソースを取り出し、連結して返す
     * @param componentID 対応するコンポーネント
     * @param errorCode エラーコード
     * @param actionCode アクションコード
     * @param lang 言語ID
     * @return エラー情報をもった文字列
     */
	private static String buildErrorMessage(String componentID, int errorCode, int actionCode, String lang)
	{
        String h1Message = "";
        String ex1Message = "";

        ResourceMapper mapper = new ResourceMapper();

	    // A zero code is skipped. For example, error code 30200998 with action code 0 returns only
	    // the error text; with both codes non-zero the two texts are joined with no separator.
	    if( errorCode != 0 )
        {
            h1Message = mapper.getString(componentID, lang, Integer.toString(errorCode));
        }

        if( actionCode != 0 )
        {
            ex1Message = mapper.getString(componentID, lang, Integer.toString(actionCode));
        }

        String message = new StringBuffer().append(h1Message).append(ex1Message).toString();
    	
        return message;
    }
    
	/**
	 * イベントプラグインマネージャを設定する
	 * @param management イベントプラグインマネージャ
	 */
	protected static void setEventPluginManagement( EventPluginManagement management ) 
	{
		// Replaces the manager for all later calls. Passing null makes the next notifyEvent look
		// it up again.
		pluginManagement = management;
	}
}
