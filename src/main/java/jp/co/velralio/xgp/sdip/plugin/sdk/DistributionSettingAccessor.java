/*
 * Builds option lists for UI selection widgets from the distribution settings store, and answers
 * whether a profile, group or project has a fax-enabled device. Public methods reject null
 * arguments and obtain a DistSetting from the manager registered in InstanceProvider. They then
 * pass search conditions to private collectors, keyed by parent UUID and, for one-action lists, by
 * project type. Each collector picks a display name per item: the name for the requested locale,
 * otherwise the first name found in the configured language priority order, and it skips items
 * with neither. Every item becomes a map with Value and label keys, plus selected, id and isLeaf
 * when ids are requested, and failed item searches are printed and treated as no results.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Group;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Profile;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;

/**
 * Holds no fields; every method is static and works only from its arguments, plugin configuration
 * and the DistSetting it obtains.
 */
public class DistributionSettingAccessor {


	/**
	 * Returns one entry per profile whose label is the chosen name followed by the short ID in
	 * parentheses, so a name Sales with short ID 01 gives Sales(01). The id fields are included,
	 * but no entry is marked selected.
	 */
	public static List getProfilesForUIByUniqueName(String CurrentLocale)
			throws NullPointerException {

		if (CurrentLocale == null) {
			throw new NullPointerException();
		}

		DistSetting distSetting = getDistSettingInstance();

		return collectProfilesWithIdLabels(CurrentLocale, distSetting,
				true, null);

	}

	/**
	 * If the profile list cannot be read, the exception is printed and an empty list is returned.
	 */
	private static List collectProfilesWithIdLabels(
			String CurrentLocale, DistSetting distSets, boolean includeId, String selDataID) {
		List all_profile_list = null;
		try{
		 all_profile_list = distSets.getItemList(DistSettingConsts.ItemType.PROFILE);
		} catch (DistSettingException e) {
			e.printStackTrace();
		}
		List retProfileList = new ArrayList();

		if (null != all_profile_list) {
			// Loaded once per call so the fallback order is the same for every profile in this
			// pass.
			List languages = getSupportedLanguageOrder();
			for (int ai = 0; ai < all_profile_list.size(); ai++){
				Profile profObj = (Profile)all_profile_list.get(ai);
				Item profileOb = profObj;
				Map profNames = profObj.getNames();

				if (null != profNames) {
					String dataID = null;
					String dataString = null;
					String orgIdString = null;

					// The requested locale wins; otherwise the loop below takes the first
					// priority-ordered language that has a name. Example: names exist for B and C
					// only, the request is A, and the order is [C, B], so the C name is used.
					if (profNames.containsKey(CurrentLocale)) {
						dataID = profileOb.getDataID();
						dataString = (String)profNames.get(CurrentLocale);
						orgIdString = profileOb.getShortID();
					}
					else {
						boolean hasItem = false;
						for (int mi = 0; mi < languages.size() && !hasItem; mi++) {
							String iLocale = (String) languages.get(mi);
							if (profNames.containsKey(iLocale)) {
								dataID = profileOb.getDataID();
								dataString = (String)profNames.get(iLocale);
								orgIdString = profileOb.getShortID();
								hasItem = true;
							}
						}
					}

					// dataID and dataString are set together, so this skips profiles that have no
					// name in the requested locale or in any configured language.
					if (null != dataID && null != dataString) {
						StringBuffer displayBuf = new StringBuffer();
						displayBuf.append(dataString).append("(").append(orgIdString).append(")");

						Map entryData = createOptionEntry(dataID, displayBuf.toString(), true, null);
						retProfileList.add(entryData);
					}
				}
			}
		}
		return retProfileList;

	}

	/**
	 * Lists one-action projects found under each direct child group of parentId, with short-ID
	 * labels, leaving out projects that isAuthProject reports as authentication projects. Groups
	 * are searched one at a time, so results follow group order, then search order within a group.
	 * Returns an empty list when there are no groups or no qualifying projects.
	 */
	public static List getOneActionProjectsForUIByUniqueName(
			String parentId, String locale) throws NullPointerException {

		if (parentId == null || locale == null) {
			throw new NullPointerException();
		}

		// The ParentUUID condition takes a list of UUIDs; the same map and list are reused for
		// every group search below.
		Map targetTypeNoNameValue = new HashMap();
		List topParent = new ArrayList();
		topParent.add(parentId);
		targetTypeNoNameValue.put(DistSettingConsts.Common_Schema.ParentUUID, topParent);

		// Group entries are built without id fields; only their Value, the group UUID, is used
		// afterwards.
		List topLevelData = collectGroupEntries(
				locale, targetTypeNoNameValue, getDistSettingInstance(), false, null);

		List retData = new ArrayList();

		if (!topLevelData.isEmpty()) {
			for (int gi = 0; gi < topLevelData.size(); gi++) {
				// Cleared so the conditions name only the current group as parent and carry no
				// keys from the previous pass.
				targetTypeNoNameValue.clear();
				topParent.clear();
				topParent.add(((Map) topLevelData.get(gi)).get("Value"));
				targetTypeNoNameValue.put(DistSettingConsts.Common_Schema.ParentUUID,
						topParent);
				targetTypeNoNameValue.put(DistSettingConsts.Project_Schema.PROJECT_TYPE,
						"oneAction");

				// A fresh DistSetting is fetched for every group.
				List oneActProjList = collectProjectsWithIdLabels(
						locale, targetTypeNoNameValue, getDistSettingInstance(), true, null);

				// drop entries without an id and projects that require authentication
				for (int pa = oneActProjList.size() - 1; pa >= 0; pa--) {
					// Walking from the last index means remove(pa) shifts only entries that were
					// already checked, so none is skipped.
					Map entryMapObj = (Map)oneActProjList.get(pa);

					if (null != entryMapObj && entryMapObj.containsKey("id")
							&& null != entryMapObj.get("id")) {
						boolean authVisit = true;
						try {
							authVisit = DistSettingUtil.getInstance().isAuthProject(
									(String)entryMapObj.get("id"));
						} catch (DistSettingUtilException e) {
							// treated as an authentication project
						}
						if (authVisit) {
							oneActProjList.remove(pa);
						}
					}
					else {
						// Entries lacking an id cannot be checked against isAuthProject and are
						// dropped.
						oneActProjList.remove(pa);
					}
				}

				if (!oneActProjList.isEmpty()) {
					retData.addAll(oneActProjList);
				}
			}
		}

		return retData;
	}


	/**
	 * Same name selection as the profile collector, but over a search by searchConds; the label
	 * appends the short ID, and a null search result gives an empty list.
	 */
	private static List collectProjectsWithIdLabels(
			String CurrentLocale, Map searchConds, DistSetting distSets, boolean includeId, String selDataID) {
		List retProjectList = new ArrayList();

		List all_project_list = null;
		all_project_list = searchItems(DistSettingConsts.ItemType.PROJECT, searchConds, distSets);

		if (null != all_project_list) {
			List languages = getSupportedLanguageOrder();
			for (int ai = 0; ai < all_project_list.size(); ai++){
				Project projectObBase = (Project)all_project_list.get(ai);
				if (null != projectObBase) {
					Project projectOb = projectObBase;

					// Unlike the profile collector, dataID is read before the name check, so a
					// project with a name but a null data ID is skipped by the test below.
					String dataID = projectOb.getDataID();
					Map projNames = projectOb.getNames();
					String mayHasShortID = projectOb.getShortID();

					if (null != projNames) {
						String dataString = null;

						if (projNames.containsKey(CurrentLocale)) {
							dataString = (String)projNames.get(CurrentLocale);
						}
						else {
							boolean hasItem = false;
							for (int mi = 0; mi < languages.size() && !hasItem; mi++) {
								String iLocale = (String) languages.get(mi);
								if (projNames.containsKey(iLocale)) {
									dataString = (String)projNames.get(iLocale);
									hasItem = true;
								}
							}
						}

						if (null != dataID && null != dataString) {
							StringBuffer displayBuf = new StringBuffer();
							displayBuf.append(dataString).append("(").append(mayHasShortID).append(")");

							Map entryData = createOptionEntry(dataID, displayBuf.toString(), true, null);
							retProjectList.add(entryData);
						}
					}
				}
			}
		}

		return retProjectList;
	}


	/**
	 * Labels are the plain chosen name, without the short ID, and nothing is marked selected.
	 */
	public static List getProfilesForUI(String CurrentLocale)
			throws NullPointerException {

		if (CurrentLocale == null) {
			throw new NullPointerException();
		}

		DistSetting distSetting = getDistSettingInstance();

		return collectProfilesForUI(CurrentLocale, distSetting,
				true, null);

	}


	/**
	 * An entry is marked selected when its data ID equals selectedDataID; a null selectedDataID
	 * marks none.
	 */
	public static List getProfilesForUI(
			String CurrentLocale, String selectedDataID) throws NullPointerException {
		if (CurrentLocale == null) {
			throw new NullPointerException();
		}

		DistSetting distSetting = getDistSettingInstance();

		return collectProfilesForUI(CurrentLocale,
				distSetting, true, selectedDataID);

	}

	/**
	 * Lists the groups whose ParentUUID matches profileUUID, with id fields and no entry selected.
	 */
	public static List getGroupsForUI(String profileUUID, String locale)
			throws NullPointerException {

		if (profileUUID == null || locale == null) {
			throw new NullPointerException();
		}

		List profileUUIDList = new ArrayList();
		profileUUIDList.add(profileUUID);

		Map profileUUIDObj = new HashMap();
		profileUUIDObj.put(DistSettingConsts.Common_Schema.ParentUUID, profileUUIDList);

		return collectGroupEntries(locale, profileUUIDObj, getDistSettingInstance(), true, null);

	}

	/**
	 * Searches groups under the given parent.
	 */
	public static List getGroupsForUI(String profileUUID, String locale,
			String selectedUUID) throws NullPointerException {

		if (profileUUID == null || locale == null) {
			throw new NullPointerException();
		}

		List profileUUIDList = new ArrayList();
		profileUUIDList.add(profileUUID);

		Map profileUUIDObj = new HashMap();
		profileUUIDObj.put(DistSettingConsts.Common_Schema.ParentUUID, profileUUIDList);

		return collectGroupEntries(locale, profileUUIDObj, getDistSettingInstance(), true, selectedUUID);

	}

	/**
	 * Searches projects whose ParentUUID matches the given UUID; labels are plain names without
	 * short IDs.
	 */
	public static List getProjectsForUI(String profileUUID, String locale)
			throws NullPointerException {

		if (profileUUID == null || locale == null) {
			throw new NullPointerException();
		}

		List profileUUIDList = new ArrayList();
		profileUUIDList.add(profileUUID);

		Map profileUUIDObj = new HashMap();
		profileUUIDObj.put(DistSettingConsts.Common_Schema.ParentUUID, profileUUIDList);

		return collectProjectEntries(locale, profileUUIDObj, getDistSettingInstance(), true, null);

	}

	/**
	 * Same search as the two-argument form, with the entry whose UUID equals selectedUUID marked
	 * selected.
	 */
	public static List getProjectsForUI(String profileUUID, String locale,
			String selectedUUID) throws NullPointerException {

		if (profileUUID == null || locale == null) {
			throw new NullPointerException();
		}

		List profileUUIDList = new ArrayList();
		profileUUIDList.add(profileUUID);

		Map profileUUIDObj = new HashMap();
		profileUUIDObj.put(DistSettingConsts.Common_Schema.ParentUUID, profileUUIDList);

		return collectProjectEntries(locale, profileUUIDObj, getDistSettingInstance(), true, selectedUUID);

	}

	/**
	 * Returns null rather than an empty list when the UUID has no child groups.
	 */
	public static List getOneActionProjectsForUI(String profileUUID, String locale)
			throws NullPointerException {

		if (profileUUID == null || locale == null) {
			throw new NullPointerException();
		}


		return findOneActionProjects(profileUUID, locale);
	}

	/**
	 * Dispatches on item type: a project is checked directly, a group through its child projects,
	 * and a profile group by group, stopping at the first group with a fax device. A null or empty
	 * uuid, or an unrecognised type, gives false. type must be non-null once uuid is non-empty,
	 * since type.equals is called on it, and child lookup exceptions propagate to the caller.
	 */
	public static boolean isFaxProjectIncluded(String type, String uuid)
	   throws DistSettingException{

		if(uuid == null || uuid.equals("")){
			return false;
		}else if(type.equals(DistSettingConsts.ItemType.PROJECT)){
			List projectList = new ArrayList(1);
			projectList.add(uuid);
			return hasFaxDeviceInProjects(projectList);
		}else if(type.equals(DistSettingConsts.ItemType.GROUP)){
			List childProjectList = getDistSettingInstance().getChildrenItemUUIDList(
					uuid,DistSettingConsts.ItemType.PROJECT) ;
			return hasFaxDeviceInProjects(childProjectList);

		}else if(type.equals(DistSettingConsts.ItemType.PROFILE)){
			List childGroupList = getDistSettingInstance().getChildrenItemUUIDList(
					uuid,DistSettingConsts.ItemType.GROUP) ;
			List childProjectList;

			// One device search runs per group, so a profile with n groups can trigger up to n
			// searches before returning false.
			for (int i = 0; i < childGroupList.size(); i++){
				childProjectList = getDistSettingInstance().getChildrenItemUUIDList(
						(String) childGroupList.get(i),DistSettingConsts.ItemType.PROJECT);

				boolean hasFaxDevice = hasFaxDeviceInProjects(childProjectList);
				if(hasFaxDevice){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Searches devices whose attributes include enabled_fax set to true, expressed as a map nested
	 * under the device ATTRIBUTE key. It then returns true once any such device's project_id
	 * attribute equals an entry of projectList; an empty projectList gives false.
	 */
	private static boolean hasFaxDeviceInProjects(List projectList)
	throws DistSettingException{
		Map searchconds_projId = null;
		Map searchconds_ValueCrit = null;
		searchconds_projId = new HashMap();
		searchconds_ValueCrit = new HashMap();
		searchconds_projId.put("enabled_fax", "true");
		searchconds_ValueCrit.put(DistSettingConsts.Device_Schema.ATTRIBUTE, searchconds_projId);

		List deviceList = searchItems(DistSettingConsts.ItemType.DEVICE, searchconds_ValueCrit, getDistSettingInstance());

		for(int i=0;i<deviceList.size(); i++){
			Device deviceOb = (Device)deviceList.get(i);
			Map attributeValues = deviceOb.getAttributeList();

			// Devices without a project_id attribute cannot belong to any listed project and are
			// skipped.
			String projectUUID = (String)attributeValues.get("project_id");

			if(projectUUID == null || projectUUID == ""){
				continue;
			}
			for(int j=0;j<projectList.size(); j++){
				if(projectUUID.equals((String)projectList.get(j))){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike getOneActionProjectsForUIByUniqueName, all child groups go into one ParentUUID list
	 * and a single project search runs. Entries carry id fields and plain labels, and no
	 * authentication filter is applied. projectsList stays null when no groups are found.
	 */
	private static List findOneActionProjects(String profileUUID, String locale) {
		Map targetTypeNoNameValue = new HashMap();
		List groupsList = null;
		List projectsList = null;

		List topParent = new ArrayList();
		topParent.add(profileUUID);

		targetTypeNoNameValue.put(DistSettingConsts.Common_Schema.ParentUUID,
				topParent);
		groupsList = collectGroupEntries(
				locale, targetTypeNoNameValue, getDistSettingInstance(), false, null);
		int groupsListSize = groupsList.size();
		if(groupsListSize != 0){
			targetTypeNoNameValue.clear();
			topParent.clear();
			for (int i = 0; i < groupsList.size(); i++) {
				topParent.add(((Map) groupsList.get(i)).get("Value"));
			}

			targetTypeNoNameValue.put(DistSettingConsts.Common_Schema.ParentUUID,
					topParent);
			targetTypeNoNameValue.put(DistSettingConsts.Project_Schema.PROJECT_TYPE,
					"oneAction");
			projectsList = collectProjectEntries(
					locale, targetTypeNoNameValue, getDistSettingInstance(), true, null);
		}
		return projectsList;
	}

	/**
	 * Profile collector for getProfilesForUI; it differs from collectProfilesWithIdLabels in using
	 * the bare name as label and passing selUuid through for selection.
	 */
	private static List collectProfilesForUI(
			String CurrentLocale, DistSetting distSets, boolean includeId, String selUuid) {
		List all_profile_list = null;
		try{
		 all_profile_list = distSets.getItemList(DistSettingConsts.ItemType.PROFILE);
		} catch (DistSettingException e) {
			e.printStackTrace();
		}
		List retProfileList = new ArrayList();

		if (null != all_profile_list) {
			List languages = getSupportedLanguageOrder();
			for (int ai = 0; ai < all_profile_list.size(); ai++){
				Profile profObj = (Profile)all_profile_list.get(ai);
				Item profileOb = profObj;
				Map profNames = profObj.getNames();

				if (null != profNames) {
					String dataID = null;
					String dataString = null;

					if (profNames.containsKey(CurrentLocale)) {
						dataID = profileOb.getDataID();
						dataString = (String)profNames.get(CurrentLocale);
					}
					else {
						boolean hasItem = false;
						for (int mi = 0; mi < languages.size() && !hasItem; mi++) {
							String iLocale = (String) languages.get(mi);
							if (profNames.containsKey(iLocale)) {
								dataID = profileOb.getDataID();
								dataString = (String)profNames.get(iLocale);
								hasItem = true;
							}
						}
					}


					if (null != dataID && null != dataString) {
						final Map entryData = createOptionEntry(dataID, dataString, true, selUuid);

						retProfileList.add(entryData);
					}
				}
			}
		}
		return retProfileList;

	}


	/**
	 * Project collector for the ForUI methods, with the same locale fallback, plain name labels
	 * and selection by selUuid.
	 */
	private static List collectProjectEntries(
			String CurrentLocale, Map map, DistSetting distSets, boolean includeId, String selUuid) {
		List projectEntries = new ArrayList();
		List listUUID = null;
		listUUID = searchItems(DistSettingConsts.ItemType.PROJECT, map, distSets);

		if (null != listUUID) {
			List languages = getSupportedLanguageOrder();
			for (int ai = 0; ai < listUUID.size(); ai++){
				Project projectObBase = (Project)listUUID.get(ai);
				if (null != projectObBase) {
					Project projectOb = projectObBase;

					String dataID = projectOb.getDataID();
					Map projNames = projectOb.getNames();

					if (null != projNames) {
						String dataString = null;

						if (projNames.containsKey(CurrentLocale)) {
							dataString = (String)projNames.get(CurrentLocale);
						}
						else {
							boolean hasItem = false;
							for (int mi = 0; mi < languages.size() && !hasItem; mi++) {
								String iLocale = (String) languages.get(mi);
								if (projNames.containsKey(iLocale)) {
									dataString = (String)projNames.get(iLocale);
									hasItem = true;
								}
							}
						}

						if (null != dataID && null != dataString) {
							Map entryObj = createOptionEntry(dataID, dataString, true, selUuid);
							projectEntries.add(entryObj);
						}
					}
				}
			}
		}
		return projectEntries;
	}

	/**
	 * Group collector; includeId controls whether id, selected and isLeaf are added, and because
	 * the selection passed to createOptionEntry is null, selected is false whenever it is added.
	 */
	private static List collectGroupEntries(
			String CurrentLocale, Map map, DistSetting distSets, boolean includeId, String selUuid) {
		List groupEntries = new ArrayList();
		List listUUID = null;
		listUUID = searchItems(DistSettingConsts.ItemType.GROUP, map, distSets);

		if (null != listUUID) {
			List languages = getSupportedLanguageOrder();
			for (int ai = 0; ai < listUUID.size(); ai++){
				Group groupObBase = (Group)listUUID.get(ai);
				if (null != groupObBase) {
					Group groupOb = groupObBase;

					String dataID = groupOb.getDataID();
					Map groupNames = groupOb.getNames();

					if (null != groupNames) {
						String dataString = null;

						if (groupNames.containsKey(CurrentLocale)) {
							dataString = (String)groupNames.get(CurrentLocale);
						}
						else {
							boolean hasItem = false;
							for (int mi = 0; mi < languages.size() && !hasItem; mi++) {
								String iLocale = (String) languages.get(mi);
								if (groupNames.containsKey(iLocale)) {
									dataString = (String)groupNames.get(iLocale);
									hasItem = true;
								}
							}
						}

						if (null != dataID && null != dataString) {
							final Map entryData = createOptionEntry(dataID, dataString, includeId, null);
							groupEntries.add(entryData);
						}
					}
				}
			}
		}
		return groupEntries;
	}

	/**
	 * Builds the option map that every collector returns. Value and label are always set; with
	 * includeId, id repeats the value, isLeaf is true, and selected is the string true only when
	 * selUUIDVal compares equal to the value. Example: value u1 with selection u1 gives selected
	 * true; selection u2 or null gives false.
	 */
	private static Map createOptionEntry(String valueVal, String labelVal,
			boolean includeId, String selUUIDVal) {
		Map retVal = new HashMap();
		retVal.put("Value", valueVal);
		retVal.put("label", labelVal);
		if (includeId) {
			if (null != selUUIDVal
					&& 0 == selUUIDVal.compareTo(valueVal)) {
				retVal.put("selected", "true");
			}
			else {
				retVal.put("selected", "false");
			}
			retVal.put("id", valueVal);
			retVal.put("isLeaf", "true");
		}
		return retVal;
	}

	/**
	 * Returns null when the search throws, after printing the exception; the collectors check for
	 * null before iterating.
	 */
	private static List searchItems(String type, Map map, DistSetting distSets) {
		List listUUID = null;

		try {
			listUUID = distSets.searchItemList(type, map);
		} catch (DistSettingException e) {
			e.printStackTrace();
		}

		return listUUID;
	}

	/**
	 * Builds the fallback locale order from common.supportedLanguage.internalValue, sorted by each
	 * locale's priority setting. Example: A with priority 2, B with no priority and C with
	 * priority 1 give [C, A, B]. Locales with equal priority keep their configured order, and a
	 * missing array gives an empty list, so the fallback finds nothing.
	 */
	private static List getSupportedLanguageOrder() {
		List supportedLanguage = new ArrayList();
		final String[] slArr = PluginConfiguration
				.getStringArray("common.supportedLanguage.internalValue");
		if (null != slArr) {
			// Keys are numeric priority values, each holding the locales sharing that priority,
			// and locales that have no priority setting get 999.
			TreeMap locarr = new TreeMap();
			for (int i = 0; i < slArr.length; i++) {
				final String curlocale = slArr[i];
				final long lProp = PluginConfiguration.getLong(
						"common.supportedLanguage.priority." + curlocale,
						999L);
				Long key = Long.valueOf(lProp);
				List sameLocales = (List) locarr.get(key);
				if (null == sameLocales) {
					sameLocales = new ArrayList();
					locarr.put(key, sameLocales);
				}
				sameLocales.add(curlocale);
			}
			// The TreeMap sorts by key, so each pass removes the first key and appends its locales;
			// the result lists locales in ascending key order.
			for (int i = 0, end = locarr.size(); i < end; i++) {
				Object firstKey = locarr.firstKey();
				supportedLanguage.addAll((List) locarr.remove(firstKey));
			}
		}
		return supportedLanguage;
	}

	/**
	 * Looks up the DistSettingManager registered under that name and returns the result of
	 * createDistSetting; callers fetch one per search rather than sharing a single instance.
	 */
	private static DistSetting getDistSettingInstance()
	{
		DistSettingManager distsetMg =
			(DistSettingManager) InstanceProvider.getInstance(
					"DistSettingManager");
		return distsetMg.createDistSetting();
	}
}
