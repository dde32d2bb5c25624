/*
 * Wraps one DistSetting instance, created in the constructor, and answers profile and project
 * lookups as raw Lists and Maps keyed by Common_Schema.NAME, UUID and SHORTID. The public lookup
 * methods check distSetting for null and catch failures from their DistSetting calls, printing the
 * stack trace instead of rethrowing. getProfileInfoList and getOneActionProjectList give empty
 * lists on failure, while searchItemInfoList and the project methods give null.
 * getOneActionProjectList chains the others: it resolves a profile short ID to a UUID through
 * searchItemInfoList, walks its child groups and their child projects, and keeps the projects that
 * getOneActionProjectInfo accepts.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts.Common_Schema;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts.ItemType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Project;

import org.apache.commons.lang.StringUtils;

/**
 * XGP分散設定系システムとの接口を提供するクラスです。
 * 
 */
public class DistSettingWrp {

    /**
     * 接口クラスDistSettingクラスのオブジェクトです。
     */
    private DistSetting distSetting;

    /**
     * DistSettingWrpのコンストラクタです。
     * このコンストラクタでは、InstanceProviderから
     * DistSettingManagerを取得してDistSettingを生成します。
     */
    public DistSettingWrp() {
        String COMP_MANAGER_NAME =
            "DistSettingManager";
        
        // Unlike the other methods, the constructor catches nothing, so a failed lookup or cast
        // propagates to the caller.
        DistSettingManager manager = (DistSettingManager) InstanceProvider.getInstance(COMP_MANAGER_NAME);
        
        // The created DistSetting is kept for all later calls; if it is null, every method returns
        // an empty list or null.
        distSetting = manager.createDistSetting();
    }

    /**
     * @brief すべてのプロファイルの概要情報一覧を取得します。
     * 
     * プロファイルの概要情報としてプロファイル名、UUID、短縮IDを返します。
     * 
     * @param locale ロケール情報。（nullが設定された場合はja_JPとして動作します。）
     * @return プロファイルの概要情報一覧。
     *         { プロファイル名, UUID, 短縮ID }
     *         対象プロファイルが存在しなければ空のListを返します。
     * @exceptions なし
     */
    public List getProfileInfoList(String locale) {
        List profileInfoList = null;
        if (distSetting == null) {
            // A missing DistSetting gives an empty list rather than null, so callers can iterate
            // without a null check.
            profileInfoList = new ArrayList(0);
        }
        else {
            if (null == locale) {
                locale = "ja_JP";
            }
            
            String itemType = ItemType.PROFILE;
            // The property order NAME, UUID, SHORTID is passed unchanged to the service; the same
            // three are requested in searchItemInfoList.
            List propList = new ArrayList();
            propList.add(Common_Schema.NAME);
            propList.add(Common_Schema.UUID);
            propList.add(Common_Schema.SHORTID);
            try {
                profileInfoList = distSetting.getItemsProps(itemType, propList, locale);
            }
            catch (DistSettingException e) {
                // After a caught failure profileInfoList stays null, and the check below turns
                // that into an empty list.
                e.printStackTrace();
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
            if (null == profileInfoList) {
                profileInfoList = new ArrayList(0);
            }
        }
        return profileInfoList;
    }

    /**
     * @brief プロファイル配下の全ワンアクションプロジェクト情報(UUID等)を取得します。
     * プロジェクト情報としてプロジェクト名、UUID、短縮IDを返します。
     * 
     * @param profileShortId プロファイルの短縮ID
     * @param locale ロケール情報（nullが設定された場合はja_JPとして動作します。）
     * @return プロファイル配下のワンアクションプロジェクト情報のリスト。ワンアクションプロジェクト情報はMapが持つ項目で表します。
     *         { プロジェクト名(Map型）, プロジェクトUUID（String型）, プロジェクト短縮ID（String型）}
     *         対象プロファイル配下にワンアクションプロジェクトが無い場合は空のListを返します。
     * @exceptions なし
     */
    public List getOneActionProjectList(String profileShortId, String locale) {
        List oneActionList = new ArrayList();
        if (StringUtils.isBlank(profileShortId)) {
            return oneActionList;
        }
        if (distSetting == null) {
            return oneActionList;
        }
        if (null == locale) {
            locale = "ja_JP";
        }
        
        //1. プロファイルUUID取得
        String profileUUID = null;
        Map searchCondition = new HashMap();
        // The short ID is the only search condition, so the profile is found by exact short ID.
        searchCondition.put(Common_Schema.SHORTID, profileShortId);
        List searchResultProfileList =
            searchItemInfoList(ItemType.PROFILE, searchCondition, locale);
        // Exactly one hit is accepted; zero or several matches leave profileUUID null, and the
        // method returns an empty list below.
        if (null != searchResultProfileList
            && 1 == searchResultProfileList.size()) {
            Map profileObj = (Map) searchResultProfileList.get(0);
            profileUUID =
                (String) profileObj
                    .get(Common_Schema.UUID);
        }
        if (StringUtils.isBlank(profileUUID)) {
            return oneActionList;
        }
    
        //2. 配下のグループ一覧取得
        List groupUUIDList = null;
        try {
            // Only direct GROUP children of the profile are read; projects are then read one level
            // further down, under each group.
            groupUUIDList =
                distSetting.getChildrenItemUUIDList(profileUUID,
                    ItemType.GROUP);
        }
        catch (DistSettingException e) {
            e.printStackTrace();
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
    
        // A failed group lookup ends with an empty list, but a failed project lookup below only
        // skips that one group.
        if (null == groupUUIDList) {
            return oneActionList;
        }
    
        //3. 配下のワンアクションプロジェクト特定
        for (int groupIndex =
            0; groupIndex < groupUUIDList.size(); groupIndex++) {
            List projectUUIDList = null;
            String groupUUID = (String) groupUUIDList.get(groupIndex);
            try {
                projectUUIDList =
                    distSetting.getChildrenItemUUIDList(groupUUID,
                        ItemType.PROJECT);
            }
            catch (DistSettingException e) {
                e.printStackTrace();
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
            
            if (null != projectUUIDList) {
        		for (int proj = 0; proj < projectUUIDList.size(); proj++) {
        			// Results keep group order and then project order; projects that are missing
        			// or not one-action come back null and are left out.
        			Map oneActionProjectInfo = getOneActionProjectInfo((String) projectUUIDList.get(proj));
        			if (null != oneActionProjectInfo) {
        				oneActionList.add(oneActionProjectInfo);
        			}
            	}
            }
        }
        
        return oneActionList;
    }

    /**
     * SearchItemsPropsPropertyの条件設定で
     * アイテム情報を取得します。
     * @param itemType 方式情報は定数以下の通りに「ItemType」で予め定義されています。
     * @param fields 条件設定
     * @param locale ロケール
     * @return result アイテム情報
     */
    public List searchItemInfoList(String itemType, Map fields, String locale) {
    	
    	List propList = new ArrayList();
    	propList.add(Common_Schema.NAME);
    	propList.add(Common_Schema.UUID);
    	propList.add(Common_Schema.SHORTID);
    	
    	List result = null;
    	
        // Returns null here, not an empty list, so callers must check for null as
        // getOneActionProjectList does.
        if (null == distSetting) {
            return null;
        }
        
        try {
            // Any exception leaves result null, which is returned as is.
            result = distSetting.searchItemsProps(itemType,fields,propList,locale);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        
        return result;
    }

    /**
     * プロジェクトのUUIDをキーにワンアクションプロジェクト情報を取得します。
     * 
     * @param projectUUID ワンアクションプロジェクトUUID
     * @return 指定プロジェクトがワンアクションプロジェクトの場合、プロジェクト情報を返します。
     *         指定プロジェクトがワンアクションプロジェクトではない場合はnullを返します。
     *         プロジェクト情報はMapが持つ項目で表します。
     *         { プロジェクト名(Map型）, プロジェクトUUID（String型）, プロジェクト短縮ID（String型）}
     */
    public Map getOneActionProjectInfo(String projectUUID) {

        Map oneActionInfo = null;
        if (null == distSetting) {
    		return null;
        }
        if (StringUtils.isBlank(projectUUID)) {
            return null;
        }
        Project projectItem = null;
        try {
            // A non-Project item makes the cast throw ClassCastException, which the catch below
            // handles, so the method then returns null.
            projectItem = (Project) distSetting.getItem(projectUUID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        if (null == projectItem) {
            return null;//対象ワンアクションプロジェクトが存在しない場合
        }

        // The type test ignores case, so "ONEACTION" also matches; any other type gives null.
        if ("oneAction".equalsIgnoreCase(projectItem.getProjectType())) {// ワンアクション
            oneActionInfo = new HashMap();
            String shortID =
                ((Item) projectItem).getShortID();
            Map names = projectItem.getNames();
            oneActionInfo.put(Common_Schema.SHORTID,
                shortID);
            // NAME holds the Map from getNames, not a single string, while SHORTID and UUID hold
            // strings.
            oneActionInfo.put(Common_Schema.NAME, names);
            oneActionInfo.put(Common_Schema.UUID, projectUUID);
        }
        return oneActionInfo;
    }
    
    /**
     * プロジェクトのUUIDをキーにプロジェクト情報を取得します。
     * プロジェクトの種類は問いません。
     * 
     * @param projectUUID プロジェクトUUID
     * @return { プロジェクト名(Map型）, プロジェクトUUID（String型）, プロジェクト短縮ID（String型）}
     *         プロジェクトが取得できない場合はnullを返します。
     */
    public Map getProjectInfo(String projectUUID) {

        Map oneActionInfo = null;
        if (null == distSetting) {
    		return null;
        }
        if (StringUtils.isBlank(projectUUID)) {
            return null;
        }
        Project projectItem = null;
        try {
            projectItem = (Project) distSetting.getItem(projectUUID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        if (null == projectItem) {
            return null;//対象プロジェクトが存在しない場合
        }

            // Same Map as getOneActionProjectInfo builds, but with no project-type filter, so any
            // project found is returned.
            oneActionInfo = new HashMap();
            String shortID =
                ((Item) projectItem).getShortID();
            Map names = projectItem.getNames();
            oneActionInfo.put(Common_Schema.SHORTID,
                shortID);
            oneActionInfo.put(Common_Schema.NAME, names);
            oneActionInfo.put(Common_Schema.UUID, projectUUID);
        return oneActionInfo;
    }
}
