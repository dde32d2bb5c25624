/*
 * Answers setting-related SAHandler calls from an injected DistSetting, a lazily fetched
 * DistSettingUtil singleton and an injected GlobalConfiguration. Screen and icon requests follow
 * one path: the XML or icon is read as a stream, copied by writeStreamToFile into a file under a
 * path derived from the configuration, and that file path is returned. Property, auth and
 * project-access requests look items up in DistSetting or hand them to DistSettingUtil or
 * ItemUtil, and turn the results into maps or single values. The setters must run before any
 * method that dereferences distSetting or globalConfiguration. The distSettingUtil field is shared
 * by all methods and is filled on first use.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.distsetting.Auth;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Profile;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;
import jp.co.velralio.xgp.sdip.util.ItemUtil;

import org.apache.commons.io.IOUtils;

/**
 * DISについて操作するためのハンドラー。
 * 
 *
 */
public class DistSettingHandler extends DefaultSAHandler {

    /*-----------------------------------------------------------------------*
     * フィールド
     *-----------------------------------------------------------------------*/
    /** DistSettingクラス。 */
    private DistSetting distSetting;
    /** DistSettingUtilクラス。 */
    private DistSettingUtil distSettingUtil = null;
    /** GlobalConfiguration。 */
    private GlobalConfiguration globalConfiguration;

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /**
     * DistSettingを設定する。
     * @param distSetting 設定するDistSetting
     */
    public void setDistSetting(DistSetting distSetting) {
        // Required before getDistSettingItemProp, loadIconFileFromDistSettingItem, isAuthStatic
        // and getAuthProfileIdFromAuth, because each of them dereferences this field without a
        // null check.
        this.distSetting = distSetting;
    }

    /**
     * GlobalConfigurationを設定する。
     * @param globalConfiguration 設定するGlobalConfiguration
     */
    public void setGlobalConfiguration(GlobalConfiguration globalConfiguration) {
        // Supplies the output paths in createScreen and loadIconFileFromDistSettingItem, and the
        // debug switch passed to SettingInfoGetter.
        this.globalConfiguration = globalConfiguration;
    }


    /** {@inheritDoc} */
    public Map createScreen(Map changeScreenParamMap,
            Map loadScreenParamMap, Subject subject, List targetList,
            String language) throws IOException, DistSettingUtilException,
            SSAException {

        // Mapに格納しているすべてを順次処理する
        Map responseMap = new HashMap();

        // When the change-screen map has no screen id, the loop is skipped and responseMap stays
        // empty; the size check at the end then decides the outcome.
        String targetId = (String)changeScreenParamMap.get(
                SSAConstants.CHANGE_SCREEN_PARAM_SCREEN_ID);
        
        if(targetId != null) {
            // 対象格納用InputStream
            InputStream targetInputStream = null;

            // Each element of targetList is a file setting id, and each id produces exactly one
            // output file.
            for (int count = 0; count < targetList.size(); count++) {
                // 対象ID
                String fileSettingID = (String) targetList.get(count);
                // Fetched lazily and kept in the field, so isAccessibleWithACL,
                // getAuthScreenFileStream and getAuthParameterData reuse the same instance.
                if(distSettingUtil == null) {
                    distSettingUtil = DistSettingUtil.getInstance();
                }
                try {
                    // The load-screen map must hold a mode string, or the equals call throws
                    // NullPointerException. The ALL mode reads the whole setting XML, and the
                    // BY_ID mode reads only the screen XML for targetId.
                    if (((String)loadScreenParamMap.get(
                            CommonConsts.LOAD_SCREEN_MODE)).equals(CommonConsts.LOAD_SCREEN_MODE_ALL)) {
                        targetInputStream = distSettingUtil.
                            getXMLFileByStream(fileSettingID,targetId,language);
                    } else if (((String)loadScreenParamMap.get(
                            CommonConsts.LOAD_SCREEN_MODE)).equals(CommonConsts.LOAD_SCREEN_MODE_BY_ID)) {
                        targetInputStream = distSettingUtil.
                            getScreenXMLFileByStream(fileSettingID,targetId,language);
                    }
                } catch (DistSettingUtilException ex) {
                    // Prints the stack trace and rethrows the same exception, so the caller still
                    // receives the failure and the remaining ids are not processed.
                    ex.printStackTrace();
                    throw ex;
                }

                // A null stream means the file is missing for this id; a TARGET_NOT_FOUND
                // SSAException stops the whole request, and files already written for earlier ids
                // stay on disk.
                if (targetInputStream == null) {
                    if (SettingInfoGetter.getIsDebug(globalConfiguration)) {
                        CommonUtils.logWrite("[DistSettingHandler] "
                                + "ItemWithMultiLanguageAndSettingFile ["
                                + targetId + "], "
                                + "File ID [" + fileSettingID
                                + "] is not exist");
                    }
                    throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND,
                            "ItemWithMultiLanguageAndSettingFile [" + targetId
                            + "], "
                            + "File ID [" + fileSettingID
                            + "] is not exist");
                }

                // The path depends only on the configuration and the file id, so asking twice for
                // the same id overwrites the same file.
                String responseFileName =
                    CommonUtils.getScreenDataPath(
                            globalConfiguration,
                            fileSettingID);

                try {
                    // writeStreamToFile also closes targetInputStream, so the stream cannot be
                    // read again after this call.
                    writeStreamToFile(targetInputStream, responseFileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }

                // Keyed by the list element itself and mapped to the written file path.
                responseMap.put(targetList.get(count), responseFileName);
            }
        } else if (SettingInfoGetter.getIsDebug(globalConfiguration)) {
            CommonUtils.logWrite("[DistSettingHandler] "
                    + "targetId ["
                    + targetId + "] is not exist");
        }

        // Mapのサイズがリストと同じ
        if (responseMap.size() != targetList.size()) {
            // Fails whenever a requested id did not end up as its own key. For example, when
            // targetList is ["a","a"], the map holds one key and the list holds two elements, so 1
            // != 2 and the call throws. A null screen id with a non-empty list throws as well; an
            // empty list returns an empty map.
            throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND,
                    "not all of requested file is getted");
        }

        // 新しく生成したMapを返す
        return responseMap;
    }

    /** {@inheritDoc} */
    public Map getDistSettingItemProp(String itemId, String itemType,
            boolean isSystem) throws DistSettingException {

        // Fills one map with the system version (when isSystem is true) followed by the properties
        // of the chosen item type.
        Map responseMap = new HashMap();

        // システムバージョン取得用
        Item itemSystem = null;

        if (isSystem) {
            try {
                // The version is added only when exactly one SYSTEM item exists; when the list is
                // null, empty or holds several items, the version key is left out.
                List listSystem = distSetting.getItemList(
                        DistSettingConsts.ItemType.SYSTEM);

                if (listSystem != null) {
                    // DISが存在する場合、DIS情報を取得
                    if (listSystem.size() == 1) {
                        itemSystem = (Item)listSystem.get(0);
                    }
                }
            } catch (DistSettingException ex) {
                ex.printStackTrace();
                throw ex;
            }

            if (itemSystem != null) {
                responseMap.put(SSAConstants.DIST_SYSTEM_PROP_ID_VERSION,
                        itemSystem.getVersion());
            }
        }
        // Chooses the branch by itemType. The stored item must really be of the matching class
        // (Profile, Project or Device), otherwise the cast throws ClassCastException.
        if (itemType.equals(SSAConstants.DIST_ITEM_TYPE_PROFILE)) {
            Profile item = null;

            try {
                item = (Profile)distSetting.getItem(itemId);
            } catch (DistSettingException ex) {
                ex.printStackTrace();
                throw ex;
            }

            // A missing item returns null, which discards any system version already put into the
            // map.
            if (item == null) {
                return null;
            }

            // 取得したプロパティを格納
            responseMap.put(SSAConstants.DIST_ITEM_SHORT_ID,
                    item.getShortID());
            // Each profile property is copied under its own SSAConstants key, even when the getter
            // returns null.
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_DOC_NAME_TYPE,
                    item.getDocNameType());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MASK_MODE,
                    item.getJobLogMaskMode());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MODE,
                    item.getJobLogMode());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_LOG_OFF_TIME,
                    item.getLogoffTime());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_SCREEN_SIZE,
                    item.getScreenSize());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_VERSION,
                    item.getVersion());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_DATE_FORMAT,
                    item.getDateFormat());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_NEXT_DOCUMENT_TIME,
                    item.getNextDocumentTime());
            responseMap.put(SSAConstants.DIST_PROFILE_PROP_ID_PROCESSING_IF_NEXT_DOCUMENT_TIMEOUT,
                    item.getProcessingIfNextDocumentTimeout());
        } else if (itemType.equals(SSAConstants.DIST_ITEM_TYPE_PROJECT)) {
            Project item = null;

            try {
                item = (Project)distSetting.getItem(itemId);
            } catch (DistSettingException ex) {
                ex.printStackTrace();
                throw ex;
            }

            if (item == null) {
                return null;
            }

            // 取得したプロパティを格納
            responseMap.put(SSAConstants.DIST_ITEM_SHORT_ID,
                    item.getShortID());
            responseMap.put(SSAConstants.DIST_PROJECT_PROP_ID_PROJECT_TYPE,
                    item.getProjectType());
            responseMap.put(SSAConstants.DIST_PROJECT_PROP_ID_AUTH_SETTING,
                    item.getAuthSetting());
        } else if (itemType.equals(SSAConstants.DIST_ITEM_TYPE_DEVICE)) {
            Device item = null;

            try {
                item = (Device)distSetting.getItem(itemId);
            } catch (DistSettingException ex) {
                ex.printStackTrace();
                throw ex;
            }

            if (item == null) {
                return null;
            }

            // Device properties come from the attribute map under two fixed keys; an absent key
            // yields a null value in the response.
            Map attrMap = item.getAttributeList();

            // 取得したプロパティを格納
            responseMap.put(SSAConstants.DIST_DEVICE_DEVICE_ADMIN_NAME,
                    attrMap.get("deviceAdminName"));
            responseMap.put(SSAConstants.DIST_DEVICE_DEVICE_ADMIN_CREDENTIAL,
                    attrMap.get("deviceAdminCredential"));
        } else {

            // Any other itemType returns null, even when isSystem already added a version; this
            // check uses the no-argument debug switch.
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("DistSettingHandler", 
                        "getDistSettingItemProp - itemType: " + itemType + " is not supported.");
            }

            return null;
        }

        // ここの処理が走った時点で必要な情報はそろっているのでreturn
        return responseMap;
    }

    /** {@inheritDoc} */
    public String loadIconFileFromDistSettingItem(String itemId,
            String fileName) throws DistSettingException, IOException {
        // The item must exist, or the getFileStream call fails with NullPointerException. The icon
        // is copied to a path built from the configuration and fileName, so a later call with the
        // same name overwrites the file.
        InputStream iconIn = null;
        Item item = distSetting.getItem(itemId);
        iconIn = item.getFileStream(fileName);
        String responseFileName =
            CommonUtils.getResponseIconFilePath(globalConfiguration, fileName);
        writeStreamToFile(iconIn, responseFileName);

        // Logs only when both the configuration-based debug switch and the global debug switch are
        // on.
        if (SettingInfoGetter.getIsDebug(globalConfiguration)
                && SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("DistSettingHandler",
                "loadIconFileFromDistSettingItem - end, new icon path: "
                + responseFileName);
        }

        return responseFileName;
    }

    /** {@inheritDoc} */
    public boolean isAccessibleWithACL(Subject subject,String uid)
            throws DistSettingUtilException {
        if(distSettingUtil == null) {
            distSettingUtil = DistSettingUtil.getInstance();
        }
        // Access is decided entirely by DistSettingUtil.isAvailableByGroup for this subject and
        // uid.
        return distSettingUtil.isAvailableByGroup(subject, uid);
    }

    /** {@inheritDoc} */
    public boolean isAuthStatic(String authId) {
        // Returns false both when the lookup throws, after printing the stack trace, and when no
        // auth exists, so the caller cannot distinguish these cases from an auth that is not
        // static.
        Auth auth = null;

        try {
            auth = getAuth(authId);
        } catch (DistSettingException e) {
            e.printStackTrace();
            return false;
        }

        if(auth != null) {
            return auth.isStatic();
        }

        return false;

    }


    /** {@inheritDoc} */
    public String getAuthProfileIdFromAuth(String authId)
            throws DistSettingException, SSAException {
        // Unlike isAuthStatic, this method lets lookup exceptions propagate and reports a missing
        // auth as an SSAException, never as null.
        Auth auth = getAuth(authId);

        if(auth != null) {
            return auth.getAuthProfileID();
        }

        throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND,
                "Auth with ID: " + authId + " is not found");
    }


    /** {@inheritDoc} */
    public InputStream getAuthScreenFileStream(String authId, String fileID)
            throws DistSettingUtilException {
        // Hands the request straight to DistSettingUtil; the caller receives the stream and must
        // close it.
        if(distSettingUtil == null) {
            distSettingUtil = DistSettingUtil.getInstance();
        }
        return distSettingUtil.getAuthScreenXmlFileByStream(authId, fileID);
    }


    /** {@inheritDoc} */
    public ParameterData getAuthParameterData(String authId, String language)
            throws DistSettingUtilException {
        // Hands the request straight to DistSettingUtil after the lazy initialization.
        if(distSettingUtil == null) {
            distSettingUtil = DistSettingUtil.getInstance();
        }
        return distSettingUtil.getAuthParameterData(authId, language);
    }

    /*-----------------------------------------------------------------------*
     * privates
     *-----------------------------------------------------------------------*/

    private Auth getAuth(String authId)
            throws DistSettingException {
        // The item stored under authId must be an Auth; any other item type makes the cast throw
        // ClassCastException.
        return (Auth)distSetting.getItem(authId);
    }

    /**
     * InputStreamをファイルに書き出す。
     * @param in InputStream
     * @param outputFileName 出力先となるファイルのフルパス
     * @throws IOException 書き込み時のエラー
     */
    private static void writeStreamToFile(
            InputStream in, String outputFileName) throws IOException {

        // Creating the FileOutputStream creates or truncates the file at outputFileName.
        FileOutputStream fileOutput = new FileOutputStream(outputFileName);
        try {
            IOUtils.copy(in, fileOutput);
        } catch (IOException ex) {
            throw ex;
        } finally {
            // The finally block closes the caller's input stream as well as the output, whether or
            // not the copy succeeded.
            in.close();
            fileOutput.flush();
            fileOutput.close();
        }
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public Map getAccessiblePrjIds(Subject subject, Map data) throws DistSettingException {
    	//取得するプロファイルID
    	String targetProfId = null;
    	// When data is null, the profile id stays null and is passed to ItemUtil unchanged.
    	if (null != data) {
    		//プロファイルIDの設定
    		targetProfId = (String)data.get(SSAConstants.DIST_ITEM_TYPE_PROFILE);
    	}
    	
    	if(distSettingUtil == null) {
            distSettingUtil = DistSettingUtil.getInstance();
        }
    	
    	// ItemUtil returns three lists: projects the ACL allows, projects the ACL forbids, and
    	// projects without an ACL. All three must be present, because their sizes are read below
    	// without null checks.
    	Map availablePrjMap = ItemUtil.getAccessiblePrjIds(subject, targetProfId);
    	List availablePrjsByACL = (List)availablePrjMap.get(ItemUtil.KEY_AVAILABLE_ACL_PROJECTS);
    	List unavailablePrjsByACL = (List)availablePrjMap.get(ItemUtil.KEY_UNAVAILABLE_ACL_PROJECTS);
    	List nonACLPrjs = (List)availablePrjMap.get(ItemUtil.KEY_NON_ACL_PROJECTS);
    	
    	//Mapの作成
    	Map resultMap = new HashMap(3);
    	int unavailableACLPrjNum = unavailablePrjsByACL.size();
    	int otherPrjNum = availablePrjsByACL.size() + nonACLPrjs.size();
    	
    	// Returns whichever description is shorter, and a tie goes to the allow form. For example,
    	// 2 allowed and 1 non-ACL project make 3, and 3 <= 5 forbidden projects gives ALLOW with 3
    	// ids. With 10 allowed and 2 forbidden projects, the result is DENY with the 2 forbidden
    	// ids.
    	if (otherPrjNum <= unavailableACLPrjNum) {
    		//許可されたプロジェクトの数が許可されていないプロジェクトの数以下なら
    		//許可リストを返す
    		availablePrjsByACL.addAll(nonACLPrjs);
    		
	    	// addAll appends the non-ACL projects to the list ItemUtil returned, so the allow list
	    	// that is returned is that same list, now extended.
	    	resultMap.put(SSAConstants.ACCESSIBLE_PRJ_TYPE_KEY, SSAConstants.ACCESSIBLE_PRJ_TYPE_ALLOW);
	    	resultMap.put(SSAConstants.ACCESSLBLE_PRJ_IDS_KEY, availablePrjsByACL);
    	} else {
    		resultMap.put(SSAConstants.ACCESSIBLE_PRJ_TYPE_KEY, SSAConstants.ACCESSIBLE_PRJ_TYPE_DENY);
	    	resultMap.put(SSAConstants.ACCESSLBLE_PRJ_IDS_KEY, unavailablePrjsByACL);
    	}
    	
    	return resultMap;
    }
}
