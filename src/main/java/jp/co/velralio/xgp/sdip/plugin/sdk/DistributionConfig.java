/*
 * Reads distribution settings for plug-ins from two sources: profiles, groups and projects come
 * from a DistSetting obtained through the DistSettingManager that InstanceProvider supplies, and
 * per-job plug-in data comes from XML files in the job folder that JobController reports. Each
 * public static method builds a DistSetting and passes it to a package-level twin that takes it as
 * a parameter, so the twin can also run against a prepared instance. Names stored per language are
 * reduced to one string by trying the requested language first, then the configured supported
 * languages in priority order. Preset and flow-setting XML files are read as streams from an Item
 * and closed in finally blocks. Checked exceptions from DistSetting, the XML parser, FlowXmlGetter
 * and JobController are logged at debug level and rethrown as a PluginException carrying an
 * ExceptionType.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.accessor.DistributionDataXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlGetter;
import jp.co.velralio.xgp.sdip.accessor.PresetXmlGetter;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Group;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DistributionConfig (api)
 */
public class DistributionConfig {

    /**
     * Passed as the source name to SystemLog by all three log helpers at the end of the class, so
     * every log line from here carries the same source.
     */
    private static final String SOURCE_NAME = "DistributionConfig.java";

    /**
     * Keys of each record built by _getGroupList; they are the same schema names used for
     * properties elsewhere, so a group record from the list uses the same keys as a result map
     * from _getGroup.
     */
    private static final String GROUP_DATA_ID
            = DistSettingConsts.Common_Schema.UUID;

    private static final String GROUP_SHORT_ID
            = DistSettingConsts.Common_Schema.SHORTID;

    private static final String GROUP_NAME
            = DistSettingConsts.Common_Schema.NAME;

    /**
     * Keys of each record built by the profile-based _getProjectList, matching the schema keys
     * that the search-based project methods return.
     */
    private static final String PROJECT_DATA_ID
            = DistSettingConsts.Common_Schema.UUID;

    private static final String PROJECT_SHORT_ID
            = DistSettingConsts.Common_Schema.SHORTID;

    private static final String PROJECT_NAME
            = DistSettingConsts.Common_Schema.NAME;

    /**
     * Suffix appended to PluginPreSetting_ plus a language or profile ID to name a preset file
     * held by an item.
     */
    private static final String XML_EXTENSION = ".xml";

    /**
     * Joins the priority key prefix and a language code into one configuration key.
     */
    private static final String GC_SEPARATOR = ".";

    /**
     * Configuration key read as a string array; each element is one supported language code, and
     * the array order breaks ties between equal priorities.
     */
    private static final String GC_SUPPORTED_LANG_INTERNAL_VALUE
            = "common.supportedLanguage.internalValue";

    /**
     * Prefix of the per-language priority key; for language "en" the key read is
     * "common.supportedLanguage.priority.en".
     */
    private static final String GC_SUPPORTED_LANG_PRIORITY
            = "common.supportedLanguage.priority";

    /**
     * Start of a preset file name; with language "en" _getMetaData asks the item for
     * "PluginPreSetting_en.xml", while the plug-in data methods put a profile ID in that place
     * instead.
     */
    private static final String FILE_NAME_PLUGIN_PRESETTING
            = "PluginPreSetting_";

    /**
     * File read from the profile item by _getPluginList and parsed by getPluginProperties.
     */
    private static final String FILE_NAME_FLOW_SETTING
            = "FlowSetting.xml";

    /**
     * getPluginProperties keeps only elements with this name that sit directly under a flow
     * element.
     */
    private static final String XML_TAG_PLUGIN
            = "plugin";

    /**
     * getPluginProperties looks for elements with this name among the direct children of the
     * document root.
     */
    private static final String XML_TAG_FLOW
            = "flow";

    private static final String XML_TAG_PLUGINS
            = "plugins";

    /**
     * Attribute names of a plugin element; getPluginProperties copies every attribute under its
     * own name, and _getPluginList reads these keys from the copied maps.
     */
    private static final String XML_ATTRIBUTE_PLUGIN_ID
            = "id";

    private static final String XML_ATTRIBUTE_PLUGIN_INDEX
            = "index";

    private static final String XML_ATTRIBUTE_PLUGIN_INSTANCE_ID
            = "instanceId";

    private static final String XML_ATTRIBUTE_PLUGIN_DISPLAY_NAME
            = "displayName";

    private static final String XML_ATTRIBUTE_PLUGIN_TYPE
            = "type";

    /**
     * Output keys of the records from _getPluginList: the instanceId attribute is stored under the
     * common UUID key, id under the plug-in ID key, displayName under the common name key and
     * index under the index key.
     */
    private static final String PLUGIN_DATA_ID
            = DistSettingConsts.Common_Schema.UUID;

    private static final String PLUGIN_ID
            = DistSettingConsts.Plugin_Schema.PLUGIN_ID;

    private static final String PLUGIN_INDEX
            = DistSettingConsts.Plugin_Schema.INDEX;

    private static final String PLUGIN_NAME
            = DistSettingConsts.Common_Schema.NAME;

    /**
     * The only two values _getPluginList accepts for pluginType; anything else is rejected as an
     * invalid parameter.
     */
    private static final String PLUGIN_TYPE_OUTPUT
            = "output";

    private static final String PLUGIN_TYPE_FILTER
            = "filter";

    /**
     * Names of files inside a job folder; each is joined to the job path with FILE_SEPARATOR by
     * the path builders at the end of the class.
     */
    private static final String DISTRIBUTION_XML_NAME
            = "distribution-data.xml";

    /**
     * A forward slash is used whatever the platform, so a job path ending in a slash produces a
     * doubled separator.
     */
    private static final String FILE_SEPARATOR
            = "/";

    private static final String FLOW_XML_NAME
            = "Flow.xml";

    private static final String RESULT_XML_NAME
            = "Result.xml";

    /**
     * getProfileList
     * 
     * @param language
     * @return
     * @throws PluginException
     */
    public static List getProfileList(String language) throws PluginException {
        // A DistSetting is requested from the manager on each call; nothing is cached in this
        // class.
        DistSetting distSetting = getDistSettingInstance();
        return _getProfileList(language, distSetting);
    }

    /**
     * _getProfileList
     * 
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static List _getProfileList(String language,
                                            DistSetting distSetting)
            throws PluginException {

        // Only language is checked here; a null DistSetting passed to the package-level method is
        // not checked before use.
        if (null == language) {
            String message = "The argument is null.";
            _writeDebug("getProfileList", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * get the list: UID, ShortID, NaleName
         */
        List propertyKeys = new ArrayList();
        // Only these three properties are requested for every profile, so each map in the result
        // holds at most the UUID, short ID and per-language name map.
        propertyKeys.add(DistSettingConsts.Common_Schema.UUID);
        propertyKeys.add(DistSettingConsts.Common_Schema.SHORTID);
        propertyKeys.add(DistSettingConsts.Common_Schema.NAME);

        List resultList = null;
        try {
            // getItemsProps returns one Map per profile item; the NAME entry of each is a Map from
            // language code to name, as the cast below relies on.
            resultList = distSetting.getItemsProps(
                    DistSettingConsts.ItemType.PROFILE, /* itemType */
                    propertyKeys, /* propertyKeyList */
                    ""); /* deviceType */
        } catch (DistSettingException e) {
            String message = "getItemsProps has thrown DistSettingException.";
            _writeDebug("getProfileList", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        List profileInfoList = new ArrayList();
        Map names = null;
        Map profileInfoMap = null;
        // The priority list is read from configuration once, before the loop, and shared by all
        // profiles in the result.
        List supportedLangList = getSupportedLanguagesInPriorityOrder();

        for (int i = 0; i < resultList.size(); i++) {
            /* 
             * get the names whose key value is name;
             * get the value that is:language ==> returned language(first)
             */
            profileInfoMap = (Map) resultList.get(i);
            // Each profile's names map has language codes as keys and localized names as values.
            names = (Map) profileInfoMap.get(DistSettingConsts.Common_Schema.NAME);
            String resultName = null;
            // Example: request "fr", names {en=A, ja=B}, priority list [ja, en]; "fr" is absent,
            // the loop tries "ja" first and returns B. If no configured language matches either,
            // resultName stays null.
            if (names.containsKey(language)) {
                resultName = (String) names.get(language);
            } else {
                /*
                 * Name is not returned
                 * get the follow from language priority arrangement 
                 * in ascending order.
                 */
                boolean isFound = false;
                // The loop ends at the first configured language present in the names map, so a
                // lower-priority name is never used when a higher one exists.
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        resultName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }
            // The language map inside the map returned by getItemsProps is replaced in place by a
            // single String (or null), so the caller receives those same map objects with NAME
            // flattened.
            profileInfoMap.put(DistSettingConsts.Common_Schema.NAME, resultName);
            profileInfoList.add(profileInfoMap);
        }
        return profileInfoList;
    }

    /**
     * getProfile
     * 
     * @param profileID
     * @param language
     * @return
     * @throws PluginException
     */
    public static Map getProfile(String profileID,
                                 String language)
            throws PluginException {
        DistSetting distSetting = getDistSettingInstance();
        return _getProfile(profileID, language, distSetting);
    }

    /**
     * _getProfile
     * 
     * @param profileID
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static Map _getProfile(String profileID,
                                       String language,
                                       DistSetting distSetting)
            throws PluginException {
        /* 
         * argument check
         */
        if (null == profileID || null == language) {
            String message = "The argument is null.";
            _writeDebug("getProfile", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * search condition: UUID
         */
        Map otherSearchInfoMap = new HashMap();
        // The UUID is the only search condition, so the search is expected to match a single
        // profile.
        otherSearchInfoMap.put(DistSettingConsts.Common_Schema.UUID, profileID);

        /* 
         * Get ShortID,Name,Version,Title,ScreenSize,LogoffTime,
         *      DocName_Type,DateFormat
         */
        List propertyKeys = new ArrayList();
        // Besides the name, the profile's version and display settings are requested; UUID itself
        // is not in this list, so the result map may not contain it.
        propertyKeys.add(DistSettingConsts.Common_Schema.SHORTID);
        propertyKeys.add(DistSettingConsts.Common_Schema.NAME);
        propertyKeys.add(DistSettingConsts.Common_Schema.Version);
        propertyKeys.add(DistSettingConsts.Profile_Schema.TITLE);
        propertyKeys.add(DistSettingConsts.Profile_Schema.SCREEN_SIZE);
        propertyKeys.add(DistSettingConsts.Profile_Schema.LOGOFF_TIME);
        propertyKeys.add(DistSettingConsts.Profile_Schema.DOC_NAME_TYPE);
        propertyKeys.add(DistSettingConsts.Profile_Schema.DATE_FORMAT);

        /* 
         * Call searchItemProp
         */
        Map resultMap = null;
        List resultList = null;
        try {
            // searchItemsProps returns a List of Maps; an empty list means no profile has this
            // UUID.
            resultList = distSetting.searchItemsProps(
                    DistSettingConsts.ItemType.PROFILE, /* itemType */
                    otherSearchInfoMap, /* otherSearchInfoMap */
                    propertyKeys, /* propsList */
                    ""); // deviceType
        } catch (DistSettingException e) {
            // A PARAMETER_ERROR from the search is reported to the caller as an invalid parameter;
            // every other DistSetting failure becomes UNEXPECTED_EXCEPTION.
            if (e.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                String message
                        = "searchItemsProps has thrown DistSettingException PARAMETER_ERROR.";
                _writeDebug("getProfile", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            String message = "searchItemsProps has thrown DistSettingException.";
            _writeDebug("getProfile", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // Only the first match is used, since a search by UUID is expected to hit one item. An
        // empty result is reported as an invalid parameter.
        if (resultList.isEmpty()) {
            String message = "The specified profile does not exist.";
            _writeDebug("getProfile", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        // The first map is returned itself, with its NAME entry rewritten below.
        resultMap = (Map) resultList.get(0);

        /*
         * set the name;
         * get the value that is: langage==> the returned language
         */
        List supportedLangList = getSupportedLanguagesInPriorityOrder();
        // NAME is flattened only when the search returned it; otherwise the map is returned
        // unchanged.
        if (resultMap.containsKey(DistSettingConsts.Common_Schema.NAME)) {
            Map names = (Map) resultMap.get(DistSettingConsts.Common_Schema.NAME);
            String resultName = null;
            // Same resolution as in _getProfileList: the requested language, then the configured
            // languages in priority order, else null.
            if (names.containsKey(language)) {
                resultName = (String) names.get(language);
            } else {
                /*
                 * Name is not returned
                 * get the follow from language priority arrangement 
                 * in ascending order.
                 */
                boolean isFound = false;
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        resultName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }
            // Overwrites the language map with one String so callers read the name directly.
            resultMap.put(DistSettingConsts.Common_Schema.NAME, resultName);
        }
        return resultMap;
    }

    /**
     * getGroupList
     * 
     * @param profileID
     * @param language
     * @return
     * @throws PluginException
     */
    public static List getGroupList(String profileID,
                                    String language)
            throws PluginException {
        DistSetting distSetting = getDistSettingInstance();
        return _getGroupList(profileID, language, distSetting);
    }

    /**
     * _getGroupList
     * 
     * @param profileID
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static List _getGroupList(String profileID,
                                          String language,
                                          DistSetting distSetting)
            throws PluginException {

        /* 
         * argument check
         */
        if (null == profileID || null == language) {
            // The message names profileID and language, matching the two values checked above.
            String message = "profileID or language is null.";
            _writeDebug("getGroupList", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * get children item uuid list
         */
        List childrenUUIDList = null;
        try {
            // Asks for the UUIDs of the profile's child items of type GROUP only; an unknown
            // profile is reported as ITEM_NOT_EXIST.
            childrenUUIDList = distSetting.getChildrenItemUUIDList(
                    profileID,
                    DistSettingConsts.ItemType.GROUP);
        } catch (DistSettingException e) {
            /* 
             * catch of DistSettingException
             * 1. DistSettingExceptionType.ITEM_NOT_EXIST
             * 2. Other
             */
            if (e.getType().equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
                // ITEM_NOT_EXIST here means the given profileID does not name an item, so it is
                // reported as an invalid parameter rather than an unexpected failure.
                String message
                        = "getChildrenItemUUIDList has thrown DistSettingException: ITEM_NOT_EXIST.";
                _writeDebug("getGroupList", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            String message = "getChildrenItemUUIDList has thrown DistSettingException.";
            _writeDebug("getGroupList", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        /* 
         * execute getItem and getName in turn 
         * for each child UUID retrived in list
         */
        List groupInfoList = new ArrayList();
        // Configured language priorities are loaded once and reused for every group in the loop.
        List supportedLangList = getSupportedLanguagesInPriorityOrder();
        for (int i = 0; i < childrenUUIDList.size(); i++) {

            /* 
             * getItem
             */
            Group group = null;
            // Each child is loaded fully by UUID and cast to Group; a failure for any single child
            // aborts the whole list with UNEXPECTED_EXCEPTION.
            try {
                String uuid = (String) childrenUUIDList.get(i);
                group = (Group) distSetting.getItem(uuid);
            } catch (DistSettingException e) {
                String message = "getItem has thrown DistSettingException.";
                _writeDebug("getGroupList", message, e);
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }

            /*
             * The return value from getItem is as follows:
             * UUID, ShortID,NaleName
             */
            String uuid = group.getDataID();
            // UUID and short ID come from the Group object, not from a property query as in the
            // search-based methods.
            String shortID = group.getShortID();

            /* 
             * get name
             */
            Map names = group.getNames();
            String groupName = null;
            // Name resolution follows the same order as elsewhere: exact language, then configured
            // languages by priority, otherwise null.
            if (names.containsKey(language)) {
                groupName = (String) names.get(language);
            } else {

                /*
                 * Name is not returned
                 * get the follow from language priority arrangement 
                 * in ascending order.
                 */
                boolean isFound = false;
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        groupName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }

            /*
             * record to be returned
             */
            Map groupInfoMap = new HashMap();
            // A new map is built for each group with exactly three entries, unlike _getProfileList
            // which reuses the maps DistSetting returns.
            groupInfoMap.put(GROUP_DATA_ID, uuid);
            groupInfoMap.put(GROUP_SHORT_ID, shortID);
            groupInfoMap.put(GROUP_NAME, groupName);
            groupInfoList.add(groupInfoMap);
        }

        return groupInfoList;
    }

    /**
     * getGroup
     * 
     * @param groupID
     * @param language
     * @return
     * @throws PluginException
     */
    public static Map getGroup(String groupID,
                               String language)
            throws PluginException {
        DistSetting distSetting = getDistSettingInstance();
        return _getGroup(groupID, language, distSetting);
    }

    /**
     * _getGroup
     * 
     * @param groupID
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static Map _getGroup(String groupID,
                                     String language,
                                     DistSetting distSetting)
            throws PluginException {

        /* 
         * argument check
         */
        if (null == groupID || null == language) {
            String message = "groupID or language is null.";
            _writeDebug("getGroup", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * search condition: UUID
         */
        Map otherSearchInfoMap = new HashMap();
        // The group is located by UUID alone, so at most the first match is used below.
        otherSearchInfoMap.put(DistSettingConsts.Common_Schema.UUID, groupID);

        /* 
         * get ParentUUID, ShortID, Name, DisplayEnabled
         */
        List propertyKeys = new ArrayList();
        // Parent UUID and the display flag are requested in addition to the short ID and name.
        propertyKeys.add(DistSettingConsts.Common_Schema.ParentUUID);
        propertyKeys.add(DistSettingConsts.Common_Schema.SHORTID);
        propertyKeys.add(DistSettingConsts.Common_Schema.NAME);
        propertyKeys.add(DistSettingConsts.Group_Schema.DISPLAY_ENABLED);

        /* 
         * Call searchItemProp
         */
        Map resultMap = null;
        List resultList = null;

        try {
            // Searches only items of type GROUP, so a profile or project UUID yields an empty list
            // and is reported as a missing group.
            resultList = distSetting.searchItemsProps(
                    DistSettingConsts.ItemType.GROUP, /* itemType */
                    otherSearchInfoMap, /* otherSearchInfoMap */
                    propertyKeys, /* propsList */
                    ""); // deviceType
        } catch (DistSettingException e) {
            // As in _getProfile, a PARAMETER_ERROR becomes INVALID_PARAMETER and any other
            // DistSetting failure UNEXPECTED_EXCEPTION.
            if (e.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                String message
                        = "searchItemsProps has thrown DistSettingException: PARAMETER_ERROR.";
                _writeDebug("getGroup", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            String message = "searchItemsProps has thrown DistSettingException.";
            _writeDebug("getGroup", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // Only the first match is used, as in _getProfile. An empty result is reported as an
        // invalid parameter.
        if (resultList.isEmpty()) {
            String message = "The specified group does not exist.";
            _writeDebug("getGroup", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        // The returned map is the search result itself, later modified in place.
        resultMap = (Map) resultList.get(0);

        /*
         * set the name;
         * get the value that is: langage==> the returned language
         */
        List supportedLangList = getSupportedLanguagesInPriorityOrder();
        // The NAME entry is flattened only when present, using the requested language first and
        // configured priorities second.
        if (resultMap.containsKey(DistSettingConsts.Common_Schema.NAME)) {
            Map names = (Map) resultMap.get(DistSettingConsts.Common_Schema.NAME);
            String resultName = null;
            if (names.containsKey(language)) {
                resultName = (String) names.get(language);
            } else {

                /*
                 * Name is not returned
                 * get the follow from language priority arrangement
                 * in ascending order.
                 */
                boolean isFound = false;
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        resultName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }
            // After this put the NAME value is a String or null instead of a language map.
            resultMap.put(DistSettingConsts.Common_Schema.NAME,
                          resultName);
        }

        return resultMap;
    }

    /**
     * getProjectList
     * 
     * @param profileID
     * @param language
     * @return
     * @throws PluginException
     */
    public static List getProjectList(String profileID,
                                      String language)
            throws PluginException {
        DistSetting distSetting = getDistSettingInstance();
        return _getProjectList(profileID, language, distSetting);
    }

    /**
     * _getProjectList
     * 
     * @param profileID
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static List _getProjectList(String profileID,
                                            String language,
                                            DistSetting distSetting)
            throws PluginException {
        
        /* 
         * argument check
         */
        if (null == profileID || null == language) {
            // Both profileID and language are required; the message wording is shared with the
            // group methods.
            String message = "groupID or language is null.";
            _writeDebug("getProjectList", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        
        /* 
         * get children item uuid list
         */
        List childrenUUIDList = null;
        try {
            // Collects the UUIDs of the profile's child items of type PROJECT; a missing profile
            // surfaces as ITEM_NOT_EXIST.
            childrenUUIDList = distSetting.getChildrenItemUUIDList(
                    profileID,
                    DistSettingConsts.ItemType.PROJECT);
        } catch (DistSettingException e) {
            /* 
             * catch of DistSettingException
             * 1. DistSettingExceptionType.ITEM_NOT_EXIST
             * 2. Other
             */
            if (e.getType().equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
                // An unknown profileID maps to INVALID_PARAMETER; any other DistSetting failure
                // maps to UNEXPECTED_EXCEPTION.
                String message
                        = "getChildrenItemUUIDList has thrown DistSettingException: ITEM_NOT_EXIST.";
                _writeDebug("getProjectList", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            String message = "getChildrenItemUUIDList has thrown DistSettingException.";
            _writeDebug("getProjectList", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        /* 
         * execute getItem and getName in turn 
         * for each child UUID retrived in list
         */
        List projectInfoList = new ArrayList();
        // The priority list is computed once for all projects in the loop.
        List supportedLangList = getSupportedLanguagesInPriorityOrder();
        for (int i = 0; i < childrenUUIDList.size(); i++) {

            /* 
             * getItem
             */
            Project project = null;
            // Each child is loaded and cast to Project; one failed load ends the whole call with
            // UNEXPECTED_EXCEPTION.
            try {
                String uuid = (String) childrenUUIDList.get(i);
                project = (Project) distSetting.getItem(uuid);
            } catch (DistSettingException e) {
                String message = "getItem has thrown DistSettingException.";
                _writeDebug("getProjectList", message, e);
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }

            /*
             * The return value from getItem is as follows:
             * UUID, ShortID,NaleName
             */
            String uuid = project.getDataID();
            // UUID and short ID are read from the Project object returned by getItem.
            String shortID = project.getShortID();

            /* 
             * get name
             */
            Map names = project.getNames();
            String projectName = null;
            // The name is chosen by exact language, then by configured priority, and stays null if
            // neither matches.
            if (names.containsKey(language)) {
                projectName = (String) names.get(language);
            } else {

                /*
                 * Name is not returned
                 * get the follow from language priority arrangement 
                 * in ascending order.
                 */
                boolean isFound = false;
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        projectName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }

            /*
             * record to be returned
             */
            Map projectInfoMap = new HashMap();
            // Each record is a new map holding the UUID, short ID and resolved name under the
            // schema keys.
            projectInfoMap.put(PROJECT_DATA_ID, uuid);
            projectInfoMap.put(PROJECT_SHORT_ID, shortID);
            projectInfoMap.put(PROJECT_NAME, projectName);
            projectInfoList.add(projectInfoMap);
        }

        return projectInfoList;
    }

    /**
     * getProjectList
     * 
     * @param language
     * @return
     * @throws PluginException
     */
    public static List getProjectList(String language)
            throws PluginException {
        // This overload has no profile argument and lists every project, not only one profile's
        // children.
        DistSetting distSetting = getDistSettingInstance();
        return _getProjectList(language, distSetting);
    }

    /**
     * _getProjectList
     * 
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static List _getProjectList(String language,
                                            DistSetting distSetting)
            throws PluginException {

        /* 
         * argument check
         */
        if (null == language) {
            // Only language is required in this overload.
            String message = "language is null.";
            _writeDebug("getProjectList", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * get the list: UID, ShortID, NaleName
         */
        List propertyKeys = new ArrayList();
        // The same three properties as in _getProfileList are requested, here for items of type
        // PROJECT.
        propertyKeys.add(DistSettingConsts.Common_Schema.UUID);
        propertyKeys.add(DistSettingConsts.Common_Schema.SHORTID);
        propertyKeys.add(DistSettingConsts.Common_Schema.NAME);

        List resultList = null;
        try {
            // getItemsProps returns every project item, one Map per project, each with a
            // per-language NAME map.
            resultList = distSetting.getItemsProps(
                    DistSettingConsts.ItemType.PROJECT, /* itemType */
                    propertyKeys, /* propertyKeyList */
                    ""); /* deviceType */
        } catch (DistSettingException e) {
            String message = "getItemsProps has thrown DistSettingException.";
            _writeDebug("getProjectList", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        List profileInfoList = new ArrayList();
        Map names = null;
        Map projectInfoMap = null;
        // Languages are ordered once, before the loop over all projects.
        List supportedLangList = getSupportedLanguagesInPriorityOrder();

        for (int i = 0; i < resultList.size(); i++) {
            /* 
             * get the names whose key value is name;
             * get the value that is:language ==> returned language(first)
             */
            projectInfoMap = (Map) resultList.get(i);
            // The names map of the current project is read from its NAME entry.
            names = (Map) projectInfoMap.get(DistSettingConsts.Common_Schema.NAME);
            String resultName = null;
            // Example: request "de", names {ja=X}, priority list [en, ja]; "de" and "en" miss,
            // "ja" matches and X is used.
            if (names.containsKey(language)) {
                resultName = (String) names.get(language);
            } else {
                /*
                 * Name is not returned
                 * get the follow from language priority arrangement 
                 * in ascending order.
                 */
                boolean isFound = false;
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        resultName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }
            // The project's NAME entry is replaced in place by a single String, or null if no
            // language matched.
            projectInfoMap.put(DistSettingConsts.Common_Schema.NAME,
                               resultName);
            profileInfoList.add(projectInfoMap);
        }
        return profileInfoList;
    }

    /**
     * getProject
     * 
     * @param projectID
     * @param language
     * @return
     * @throws PluginException
     */
    public static Map getProject(String projectID,
                                 String language)
            throws PluginException {
        DistSetting distSetting = getDistSettingInstance();
        return _getProject(projectID, language, distSetting);
    }

    /**
     * _getProject
     * 
     * @param projectID
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package*/static Map _getProject(String projectID,
                                       String language,
                                       DistSetting distSetting)
            throws PluginException {

        /* 
         * argument check
         */
        if (null == projectID || null == language) {
            String message = "projectID or language is null.";
            _writeDebug("getProject", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * search condition: UUID
         */
        Map otherSearchInfoMap = new HashMap();
        // The project is located by UUID alone.
        otherSearchInfoMap.put(DistSettingConsts.Common_Schema.UUID, projectID);

        /* 
         * get ParentUUID, ShortID, Name, ProjectType
         */
        List propertyKeys = new ArrayList();
        // Parent UUID and project type are returned along with the short ID and name.
        propertyKeys.add(DistSettingConsts.Common_Schema.ParentUUID);
        propertyKeys.add(DistSettingConsts.Common_Schema.SHORTID);
        propertyKeys.add(DistSettingConsts.Common_Schema.NAME);
        propertyKeys.add(DistSettingConsts.Project_Schema.PROJECT_TYPE);

        /* 
         * Call searchItemProp
         */
        Map resultMap = null;
        List resultList = null;

        try {
            // Only items of type PROJECT are searched, so an ID of another item type gives an
            // empty list.
            resultList = distSetting.searchItemsProps(
                    DistSettingConsts.ItemType.PROJECT, /* itemType */
                    otherSearchInfoMap, /* otherSearchInfoMap */
                    propertyKeys, /* propsList */
                    ""); // deviceType
        } catch (DistSettingException e) {
            // PARAMETER_ERROR becomes INVALID_PARAMETER; any other failure becomes
            // UNEXPECTED_EXCEPTION.
            if (e.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                String message
                        = "searchItemsProps has thrown DistSettingException: PARAMETER_ERROR.";
                _writeDebug("getProject", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            String message = "searchItemsProps has thrown DistSettingException.";
            _writeDebug("getProject", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // Only the first match is used, as in _getProfile. An empty result is reported as an
        // invalid parameter.
        if (resultList.isEmpty()) {
            String message = "The specified project does not exist.";
            _writeDebug("getProject", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        // The first map of the result is the one returned and modified.
        resultMap = (Map) resultList.get(0);

        /*
         * set the name;
         * get the value that is: langage==> the returned language
         */
        List supportedLangList = getSupportedLanguagesInPriorityOrder();
        // NAME is flattened only when the search included it.
        if (resultMap.containsKey(DistSettingConsts.Common_Schema.NAME)) {
            Map names = (Map) resultMap.get(DistSettingConsts.Common_Schema.NAME);
            String resultName = null;
            if (names.containsKey(language)) {
                resultName = (String) names.get(language);
            } else {

                /*
                 * Name is not returned
                 * get the follow from language priority arrangement 
                 * in ascending order.
                 */
                boolean isFound = false;
                for (int j = 0;
                        j < supportedLangList.size() && isFound == false;
                        j++) {
                    String lang = (String) supportedLangList.get(j);
                    if (names.containsKey(lang)) {
                        resultName = (String) names.get(lang);
                        isFound = true;
                    }
                }
            }
            // The resolved name, possibly null, replaces the language map.
            resultMap.put(DistSettingConsts.Common_Schema.NAME,
                          resultName);
        }

        return resultMap;
    }

    /**
     * getItem
     * 
     * @param objectID
     * @param distSetting
     * @return
     * @throws PluginException
     */
    private static Item getItem(String objectID, DistSetting distSetting)
            throws PluginException {
        // Shared by the metadata and plug-in data methods to load an item by ID; ITEM_NOT_EXIST
        // becomes INVALID_PARAMETER and any other DistSetting failure UNEXPECTED_EXCEPTION. Log
        // lines from here are tagged with the method name getFileStream.
        Item item = null;
        try {
            item = distSetting.getItem(objectID);
        } catch (DistSettingException e) {
            // catch of DistSettingException
            if (e.getType().equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
                // ITEM_NOT_EXIST
                String message = "getItem has thrown DistSettingException "
                        + "ITEM_NOT_EXIST.";
                _writeDebug("getFileStream", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            // OtherException
            String message = "getItem has thrown DistSettingException.";
            _writeDebug("getFileStream", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        return item;
    }

    /**
     * getFileStream
     * 
     * @param item
     * @param fileName
     * @return
     * @throws PluginException
     */
    private static InputStream getFileStream(Item item, String fileName)
            throws PluginException {

        // The returned stream belongs to the caller, and every caller in this class closes it in a
        // finally block. Log lines from here are tagged with the method name getInputStream.
        InputStream inputStream = null;
        try {
            inputStream = item.getFileStream(fileName);
        } catch (DistSettingException e) {
            // A PARAMETER_ERROR, raised for the requested file name, becomes INVALID_PARAMETER;
            // other failures become UNEXPECTED_EXCEPTION.
            if (e.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                // PARAMETER_ERROR
                String message = "getFileStream has thrown DistSettingException "
                        + "PARAMETER_ERROR.";
                _writeDebug("getInputStream", message, e);
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            // OtherException
            String message = "getFileStream has thrown DistSettingException.";
            _writeDebug("getInputStream", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        return inputStream;
    }

    /**
     * getMetaData
     * 
     * @param profileID
     * @param language
     * @return
     * @throws PluginException
     */
    public static Map getMetaData(String profileID,
                                  String language)
            throws PluginException {
        // A fresh DistSetting is obtained for the call and passed to the package-level method.
        DistSetting distSetting = getDistSettingInstance();
        return _getMetaData(profileID, language, distSetting);
    }

    /**
     * _getMetaData
     * 
     * @param profileID
     * @param language
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package */static Map _getMetaData(String profileID,
                                         String language,
                                         DistSetting distSetting)
            throws PluginException {

        /* 
         * argument check
         */
        if (null == profileID || null == language) {
            String message = "projectID or language is null.";
            _writeDebug("getMetaData", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        // The item is looked up by the profile ID, and the language only picks which preset file
        // to read from it.
        Item resultItem = null;
        Map resultMap = null;

        /* 
         * call getItem
         */
        resultItem = getItem(profileID, distSetting);

        /* 
         * get the preset file stream of the item
         */
        String preset_filename = FILE_NAME_PLUGIN_PRESETTING + language + XML_EXTENSION;
        // Example: language "en" asks the profile item for "PluginPreSetting_en.xml".
        InputStream inputStream = getFileStream(resultItem, preset_filename);

        /* 
         * get meta data by means of PresetXmlGetter
         */
        PresetXmlGetter presetXmlGetter = null;
        try {
            // PresetXmlGetter reads the preset XML from the stream; the metadata section's
            // properties map is returned as is.
            presetXmlGetter = new PresetXmlGetter(inputStream);
            resultMap = presetXmlGetter.getMetadata().getProperties();
        } finally {
            try {
                // The stream is closed whether parsing succeeds or throws; an IOException on close
                // is ignored so that it cannot replace the result or the parsing exception.
                inputStream.close();
            } catch (IOException ex) {
            }
        }
        return resultMap;
    }

    /**
     * getPluginList
     * 
     * @param profileID
     * @param logicalFolderID
     * @param pluginType
     * @return
     * @throws PluginException
     */
    public static List getPluginList(String profileID,
                                     String logicalFolderID,
                                     String pluginType)
            throws PluginException {
        // A DistSetting is obtained for the call and passed on with the three arguments.
        DistSetting distSetting = getDistSettingInstance();
        return _getPluginList(profileID, logicalFolderID, pluginType, distSetting);
    }

    /**
     * _getPluginList
     * 
     * @param profileID
     * @param logicalFolderID
     * @param pluginType
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package */static List _getPluginList(String profileID,
                                            String logicalFolderID,
                                            String pluginType,
                                            DistSetting distSetting)
            throws PluginException {

        /* 
         * argument check
         */
        if ((null == profileID)
                || (null == logicalFolderID)
                || (null == pluginType)) {
            String message = "The argument is null.";
            _writeDebug("getPluginList", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * check "Type" pluginlist
         */
        if ((!pluginType.equals(PLUGIN_TYPE_FILTER))
                && (!pluginType.equals(PLUGIN_TYPE_OUTPUT))) {
            String message = "Invalid type.";
            _writeDebug("getPluginList", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Item resultItem = null;
        // The flow settings are read from the profile item; logicalFolderID is null-checked but
        // not used afterwards.
        resultItem = getItem(profileID, distSetting);

        /* 
         * get the flow setting file stream of the item
         */
        InputStream inputStream = getFileStream(resultItem,
                                                FILE_NAME_FLOW_SETTING);

        /* 
         * get plug-in information by parsing xml
         */
        List flowList = null;
        try {
            // getPluginProperties returns one map of raw attributes per plugin element under a
            // flow element.
            flowList = getPluginProperties(inputStream);
        } finally {
            try {
                // Closing in finally releases the stream even when parsing fails; close errors are
                // ignored.
                inputStream.close();
            } catch (IOException e) {
            }
        }

        List pluginInfoList = new ArrayList();
        Map pluginInfoLine;

        /* 
         * collect the plug-ins of the requested type, except the scan setting plug-in
         */
        for (int i = 0; i < flowList.size(); i++) {
            Map inputMap = (Map) flowList.get(i);
            // A new map is created on every pass but added to the result only when the entry
            // passes the filter below.
            pluginInfoLine = new HashMap();
            // An entry is kept only when its type equals pluginType and it has an id other than
            // "@ScanSettingPlugin". Example: {id=P, type=output, index=2} with pluginType "output"
            // yields {plugin ID=P, index=2}.
            if ((inputMap.containsKey(XML_ATTRIBUTE_PLUGIN_TYPE))
                    && (inputMap.get(XML_ATTRIBUTE_PLUGIN_TYPE).equals(pluginType))
                    && (inputMap.containsKey(XML_ATTRIBUTE_PLUGIN_ID))
                    && (!inputMap.get(XML_ATTRIBUTE_PLUGIN_ID).equals("@ScanSettingPlugin"))) {
                // Only id is certain to be present in each record; UUID, name and index are copied
                // only when the matching attribute exists on the plugin element.
                pluginInfoLine.put(PLUGIN_ID, inputMap.get(XML_ATTRIBUTE_PLUGIN_ID));
                if (inputMap.containsKey(XML_ATTRIBUTE_PLUGIN_INSTANCE_ID)) {
                    pluginInfoLine.put(PLUGIN_DATA_ID, inputMap.get(XML_ATTRIBUTE_PLUGIN_INSTANCE_ID));
                }
                if (inputMap.containsKey(XML_ATTRIBUTE_PLUGIN_DISPLAY_NAME)) {
                    pluginInfoLine.put(PLUGIN_NAME, inputMap.get(XML_ATTRIBUTE_PLUGIN_DISPLAY_NAME));
                }
                if (inputMap.containsKey(XML_ATTRIBUTE_PLUGIN_INDEX)) {
                    pluginInfoLine.put(PLUGIN_INDEX, inputMap.get(XML_ATTRIBUTE_PLUGIN_INDEX));
                }
                // Records keep the document order of the plugin elements, flow by flow.
                pluginInfoList.add(pluginInfoLine);
            }
        }

        return pluginInfoList;
    }

    /**
     * getPluginProperties
     * 
     * @param inputStream
     * @return
     * @throws PluginException
     */
    private static List getPluginProperties(InputStream inputStream)
            throws PluginException {

        /* 
         * return value
         */
        List pluginPropertyList = new ArrayList();

        /*
         * Call set Input by handing stream as an argument;
         * retain input stream data
         */
        KXmlParser parser = new KXmlParser();
        try {
            // The stream is read as UTF-8 whatever encoding the XML declaration names.
            parser.setInput(inputStream, "UTF-8");
        } catch (XmlPullParserException e) {
            String message
                    = "KXmlParser has thrown XmlPullParserException.";
            _writeDebug("getPluginProperties", message, e);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // kDOM builds the whole document tree in memory before any element is examined.
        Document doc = new Document();
        try {
            doc.parse(parser);
        } catch (IOException e1) {
            String message = "parse has thrown IOException.";
            _writeDebug("getPluginProperties", message, e1);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        } catch (XmlPullParserException e1) {
            String message
                    = "parse has thrown XmlPullParserException.";
            _writeDebug("getPluginProperties", message, e1);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // The root element name is not checked; only its children are examined.
        Node root = doc.getRootElement();
        int rootChildCount = root.getChildCount();

        // A root with no child nodes at all is treated as a broken flow setting file rather than
        // as an empty plug-in list.
        if (0 < rootChildCount) {
            for (int i = 0; i < rootChildCount; i++) {
                // Text, comment and whitespace nodes between elements are skipped by checking the
                // node type before getElement.
                if (root.getType(i) == Node.ELEMENT) {
                    Element element = root.getElement(i);
                    // Only direct children of the root named flow are searched; a flow nested
                    // deeper is not found.
                    if (element.getName().equals(XML_TAG_FLOW)) {
                        /* 
                         * Element:<flow>..</flow>
                         */
                        Node e = (Node) element;
                        int nodeLen = e.getChildCount();
                        for (int j = 0; j < nodeLen; j++) {
                            // Within a flow, only direct child elements named plugin are read;
                            // other elements and nested plugins are ignored.
                            if (e.getType(j) == Node.ELEMENT) {
                                Element subElement = e.getElement(j);
                                if (subElement.getName().equals(XML_TAG_PLUGIN)) {
                                    /*
                                     * copy all attributes of <plugin>
                                     */
                                    Map tmpProcMap = new HashMap();
                                    for (int k = 0;
                                            k < subElement.getAttributeCount();
                                            k++) {
                                        // Every attribute is copied under its own name with its
                                        // string value. Example: <plugin id="a" type="filter"
                                        // index="1"/> becomes {id=a, type=filter, index=1}.
                                        tmpProcMap.put(subElement.getAttributeName(k),
                                                       subElement.getAttributeValue(k));
                                    }
                                    pluginPropertyList.add(tmpProcMap);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            /*
             * error in less than one rootChildCount
             */
            String message = "rootChildCount is less than 1.";
            _writeDebug("getPluginProperties", message);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        return pluginPropertyList;
    }

    /**
     * getCommonPluginData 
     * 
     * @param projectID
     * @param logicalFolderID
     * @param token
     * @param profileID
     * @return
     * @throws PluginException
     */
    public static Map getCommonPluginData(String projectID,
                                          String logicalFolderID,
                                          Object token,
                                          String profileID)
            throws PluginException {
        // A null plugin makes the package-level method look up the plug-in by logicalFolderID
        // itself.
        DistSetting distSetting = getDistSettingInstance();
        return _getCommonPluginData(projectID,
                                    logicalFolderID,
                                    token,
                                    profileID,
                                    null,
                                    distSetting);
    }

    /**
     * _getCommonPluginData 
     * 
     * @param projectID
     * @param logicalFolderID
     * @param token
     * @param profileID
     * @param plugin
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package */static Map _getCommonPluginData(String projectID,
                                                String logicalFolderID,
                                                Object token,
                                                String profileID,
                                                Object plugin,
                                                DistSetting distSetting)
            throws PluginException {

        // Used as the method name in debug lines for the argument and lookup checks.
        String method = "_getCommonPluginData";

        /* 
         * argument check
         */
        if ((null == projectID)
                || (null == logicalFolderID)
                || (null == profileID)) {
            // token is not checked here; whether a null token is valid is decided by the plug-in's
            // isValidToken.
            String message = "The argument is null.";
            _writeDebug(method, message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Object pluginManagement = null;
        // A caller of the package-level method may pass the plug-in object directly; otherwise it
        // is looked up by logicalFolderID.
        if (null == plugin) {
            try {
                pluginManagement = PluginInstanceProvider.getAvailablePlugin(logicalFolderID);

                // No available plug-in for that logical folder ID is reported as an invalid
                // parameter.
                if (null == pluginManagement) {
                    /*
                     * error in the plug-in does not exist
                     */
                    _writeDebug(method, "The specified plug-in does not exist.");
                    throw new PluginException(ExceptionType.INVALID_PARAMETER);
                }
            } catch (PluginHandlerException e) {
                // A PluginHandlerException from the lookup becomes UNEXPECTED_EXCEPTION without a
                // log line.
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        } else {
            pluginManagement = plugin;
        }

        // The plug-in must implement TokenValidator, since the token check below is the gate for
        // reading its settings.
        if (!(pluginManagement instanceof jp.co.velralio.xgp.sdip.plugin.sdk.TokenValidator)) {
            /*
             * error in the plug-in does not implement TokenValidator
             */
            _writeDebug("getPluginData",
                        "The plug-in does not implement TokenValidator.");
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // The token is validated before any item or file is read, so an invalid token causes no
        // DistSetting access.
        if (false == ((TokenValidator) pluginManagement).isValidToken(
                token)) {
            /*
             * error in the token is invalid
             */
            _writeDebug("getPluginData",
                        "The specified token is invalid.");
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Item resultItem = null;
        Map resultMap = null;

        /* 
         * call getItem
         */
        resultItem = getItem(projectID, distSetting);

        /* 
         * get the preset file stream of the item
         */
        String profileName = FILE_NAME_PLUGIN_PRESETTING
                + profileID + XML_EXTENSION;
        // The item is the project, but the file name is built from profileID: for profile "P1" the
        // project item is asked for "PluginPreSetting_P1.xml".
        InputStream inputStream = getFileStream(resultItem, profileName);

        /* 
         * call getPluginCommonSettings of PresetXmlGetter
         */
        PresetXmlGetter presetXmlGetter = null;
        try {
            // Reads the common settings section of the preset, which holds settings per plug-in ID
            // without an index.
            presetXmlGetter = new PresetXmlGetter(inputStream);
            PluginSettingsXmlGetter pluginSettings
                    = presetXmlGetter.getPluginCommonSettings();

            // The common settings are looked up by plug-in ID only.
            HashMap map = new HashMap();
            map.put("id", logicalFolderID);
            resultMap = pluginSettings.getPluginProperties(map);

        } finally {
            try {
                // The stream is always closed, and close failures are ignored.
                inputStream.close();
            } catch (IOException ex) {
            }
        }
        return resultMap;
    }

    /**
     * getPluginData 
     * 
     * @param projectID
     * @param logicalFolderID
     * @param index
     * @param token
     * @param profileID
     * @return
     * @throws PluginException
     */
    public static Map getPluginData(String projectID,
                                    String logicalFolderID,
                                    String index,
                                    Object token,
                                    String profileID)
            throws PluginException {
        // A null plugin makes the package-level method look up the plug-in by logicalFolderID.
        DistSetting distSetting = getDistSettingInstance();
        return _getPluginData(projectID, logicalFolderID,
                              index, token, profileID,
                              null,
                              distSetting);
    }

    /**
     * _getPluginData 
     * 
     * @param projectID
     * @param logicalFolderID
     * @param index
     * @param token
     * @param profileID
     * @param plugin
     * @param distSetting
     * @return
     * @throws PluginException
     */
    /* package */static Map _getPluginData(String projectID,
                                           String logicalFolderID,
                                           String index,
                                           Object token,
                                           String profileID,
                                           Object plugin,
                                           DistSetting distSetting)
            throws PluginException {

        // Used as the method name in debug lines for argument and lookup failures.
        String method = "_getPluginData";

        /* 
         * argument check
         */
        if ((null == projectID)
                || (null == logicalFolderID)
                || (null == index)
                || (null == profileID)) {
            // index is required here, unlike in _getCommonPluginData, because per-instance
            // settings are selected by it.
            String message = "The argument is null.";
            _writeDebug(method, message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        Object pluginManagement = null;
        // An injected plug-in skips the lookup; otherwise PluginInstanceProvider supplies the
        // plug-in for logicalFolderID.
        if (null == plugin) {
            try {
                pluginManagement =
                        PluginInstanceProvider.getAvailablePlugin(logicalFolderID);

                // A missing plug-in is reported as an invalid parameter.
                if (null == pluginManagement) {
                    /*
                     * error in the plug-in does not exist
                     */
                    String message
                            = "The specified plug-in does not exist.";
                    _writeDebug(method, message);
                    throw new PluginException(ExceptionType.INVALID_PARAMETER);
                }
            } catch (PluginHandlerException e) {
                // The handler exception is replaced by UNEXPECTED_EXCEPTION and not logged.
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        } else {
            pluginManagement = plugin;
        }

        // The plug-in must implement TokenValidator before its token can be checked.
        if (!(pluginManagement instanceof jp.co.velralio.xgp.sdip.plugin.sdk.TokenValidator)) {
            /*
             * error in the plug-in does not implement TokenValidator
             */
            _writeDebug("getPluginData",
                        "The plug-in does not implement TokenValidator.");
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // An invalid token stops the call before the project item is loaded.
        if (false == ((TokenValidator) pluginManagement).isValidToken(
                token)) {
            /*
             * error in the token is invalid
             */
            _writeDebug("getPluginData",
                        "The specified token is invalid.");
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* 
         * call getItem
         */
        Item resultItem = null;
        Map resultMap = null;
        // The project item holds the preset files for each profile.
        resultItem = getItem(projectID, distSetting);

        /* 
         * get the preset file stream of the item
         */
        String profileName = FILE_NAME_PLUGIN_PRESETTING
                + profileID + XML_EXTENSION;
        // The preset file name comes from profileID, e.g. profile "P1" reads
        // "PluginPreSetting_P1.xml" from the project item.
        InputStream inputStream = getFileStream(resultItem, profileName);

        /* 
         * call getPluginSettings of PresetXmlGetter
         */
        PresetXmlGetter presetXmlGetter = null;
        try {
            // Unlike _getCommonPluginData, this reads the per-instance plug-in settings section of
            // the preset.
            presetXmlGetter = new PresetXmlGetter(inputStream);
            PluginSettingsXmlGetter pluginSettings
                    = presetXmlGetter.getPluginSettings();

            // Both id and index select the entry, so two instances of the same plug-in in one flow
            // get separate settings.
            HashMap map = new HashMap();
            map.put("id", logicalFolderID);
            map.put("index", index);
            resultMap = pluginSettings.getPluginProperties(map);

        } finally {
            try {
                // The stream is closed in every case, and close errors are ignored.
                inputStream.close();
            } catch (IOException ex) {
            }
        }
        return resultMap;
    }

    private static DistSetting getDistSettingInstance() throws PluginException {

        // The manager is looked up by its registered name; a null lookup is fatal and is logged at
        // error level, unlike the debug logging used elsewhere.
        DistSettingManager distSetManager
                = (DistSettingManager) InstanceProvider.getInstance("DistSettingManager");
        if (distSetManager == null) {
            String errorMsg = "Failed to get DistSettingManager.";
            _writeError("getDistSettingInstance", errorMsg);
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }

        // A null DistSetting from the manager is also treated as a fatal error.
        DistSetting distSettingInstance = distSetManager.createDistSetting();
        if (distSettingInstance == null) {
            String errorMsg = "Failed to get DistSetting.";
            _writeError("getDistSettingInstance", errorMsg);
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }

        return distSettingInstance;
    }

    /**
     * Returns an empty list when no supported languages are configured, in which case every name
     * lookup relies on an exact language match alone.
     */
    private static List getSupportedLanguagesInPriorityOrder() {
        List supportedLangs = new ArrayList();
        String supportedLangArray[]
                = PluginConfiguration.getStringArray(GC_SUPPORTED_LANG_INTERNAL_VALUE);
        if (supportedLangArray != null) {
            /* 
             * create a list based on the language order priority
             * to be searched upon getName and the like
             */
            TreeMap langMap = new TreeMap();
            String lang = null;
            for (int i = 0; i < supportedLangArray.length; ++i) {
                lang = supportedLangArray[i];
                // Priorities become TreeMap keys as numbers, each holding the languages that share
                // it in configuration order. A language with no priority setting gets 999.
                Long priority = Long.valueOf(PluginConfiguration.getLong(
                        GC_SUPPORTED_LANG_PRIORITY
                        + GC_SEPARATOR
                        + lang,
                        999));
                // Languages sharing a priority are collected in one list under that key.
                List samePriority = (List) langMap.get(priority);
                if (samePriority == null) {
                    samePriority = new ArrayList();
                    langMap.put(priority, samePriority);
                }
                samePriority.add(lang);
            }

            // The size is read before the loop because each pass removes an entry, shrinking the
            // map.
            int size = langMap.size();
            for (int i = 0; i < size; ++i) {
                // Each pass removes the lowest remaining priority and appends its languages,
                // producing the full list in ascending priority order.
                supportedLangs.addAll((List) langMap.remove(langMap.firstKey()));
            }
        }
        return supportedLangs;
    }

    private static void _writeDebug(String method, String message) {
        // Writes a debug entry tagged with SOURCE_NAME and the given method name.
        SystemLog.writeDebug("",
                             "",
                             SOURCE_NAME,
                             method,
                             0,
                             message);
    }

    private static void _writeDebug(String method,
                                    String message,
                                    Throwable t) {

        // Same as the two-argument overload but also passes the exception to SystemLog.
        SystemLog.writeDebug("",
                             "",
                             SOURCE_NAME,
                             method,
                             0,
                             0,
                             message,
                             t);
    }

    private static void _writeError(String method, String message) {

        // Used only by getDistSettingInstance, for failures treated as fatal.
        SystemLog.writeError("",
                             "",
                             SOURCE_NAME,
                             method,
                             0,
                             message);
    }

    /**
     * getDistributionData
     * 
     * @param jobID
     * @param logicalFolderID
     * @param index
     * @return
     * @throws PluginException
     */
    public Map getDistributionData(String jobID,
                                   String logicalFolderID,
                                   String index)
            throws PluginException {
        // Null getters and a null path make _getDistributionData open both XML files itself from
        // the job's folder.
        DistributionDataXmlGetter distXml = null;
        FlowXmlGetter flowXml = null;

        return _getDistributionData(jobID,
                                    logicalFolderID,
                                    index,
                                    distXml,
                                    flowXml,
                                    null);
    }

    /**
     * _getDistributionData
     * 
     * @param jobID
     * @param logicalFolderID
     * @param index
     * @param distXml
     * @param flowXml
     * @param path
     * @return
     * @throws PluginException
     */
    /* package */static Map _getDistributionData(String jobID,
                                                String logicalFolderID,
                                                String index,
                                                DistributionDataXmlGetter distXml,
                                                FlowXmlGetter flowXml,
                                                String path)
            throws PluginException {
        List pPropList;
        Map resultPropMap = null;
        String jobPath = null;

        // All three identifiers are required before any file is opened.
        if (jobID == null
                || logicalFolderID == null
                || index == null) {
            String message = "Invalid parameters.";
            _writeDebug("_getDistributionData", message);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        // A non-null path replaces the JobController lookup, which lets package callers point at a
        // folder directly.
        if (path == null) {
            jobPath = getJobPath(jobID);
        } else {
            jobPath = path;
        }

        resultPropMap = new HashMap();
        try {

            // Getters passed in are used as given; only missing ones are created from the job
            // path.
            if (distXml == null) {
                distXml = getDistXml(jobPath);
            }
            if (flowXml == null) {
                flowXml = getFlowXml(jobPath);
            }

            //get the plug-in list of the flow.
            pPropList = getPluginIdList(flowXml);
            // The project ID list is read once here; the first project's ID is used for
            // destination data on a match.
            List projectIDList = distXml.getProjectIdList();

            // The flow's plug-in entries are scanned in order until one matches both
            // logicalFolderID and index.
            for (int aLoop = 0, loopMax = pPropList.size();
                    aLoop < loopMax; aLoop++) {
                Map pprop = (Map) pPropList.get(aLoop);

                // A null entry in the flow's plug-in list is reported as an invalid parameter.
                if (pprop == null) {
                    String message = "Invalid parameters.parameter:pPropList";
                    _writeDebug("_getDistributionData", message);
                    throw new PluginException(ExceptionType.INVALID_PARAMETER);
                }

                // The match compares the entry's "id" and "index" values, which getPluginIdList
                // supplies. Destination data comes from the first project in the distribution
                // data, and user input data from the same plug-in entry.
                if (logicalFolderID.equals(pprop.get("id"))
                        && index.equals(pprop.get("index"))) {

                    //get destination data of the first project.
                    Map destMap = distXml.getDestinationDataPluginProperties(
                            (String) distXml.getProjectIdList().get(0),
                            pprop);

                    //get user input data.
                    Map userDataMap = distXml.getUserInputDataPluginProperties(pprop);

                    // Destination properties are copied first and user input second, so a key in
                    // both keeps the user value: dest {a=1, b=2} and user {b=9} give {a=1, b=9}.
                    if (destMap != null) {
                        Object[] tmpKeySet = destMap.keySet().toArray();
                        for (int bLoop = 0; bLoop < tmpKeySet.length; bLoop++) {
                            resultPropMap.put(tmpKeySet[bLoop],
                                              destMap.get(tmpKeySet[bLoop]));
                        }
                    }
                    if (userDataMap != null) {
                        Object[] tmpKeySet = userDataMap.keySet().toArray();
                        for (int bLoop = 0; bLoop < tmpKeySet.length; bLoop++) {
                            resultPropMap.put(tmpKeySet[bLoop],
                                              userDataMap.get(tmpKeySet[bLoop]));
                        }
                    }

                    // Only the first matching plug-in entry is used.
                    break;
                }
            }
        } finally {
            // Both getters are destroyed even when they were passed in, so a caller must not use
            // an injected getter after this call.
            if (distXml != null) {
                distXml.destroy();
            }
            if (flowXml != null) {
                flowXml.destroy();
            }
        }
        // If no plug-in entry matches, an empty map is returned rather than null.
        return resultPropMap;
    }

    /**
     * getDistXml
     *
     * @param jobPath
     * @return
     * @throws PluginException
     */
    /* package */static DistributionDataXmlGetter getDistXml(String jobPath)
            throws PluginException {
        String strJobPath = jobPath;
        // The path is the job folder joined with "distribution-data.xml" and is built from the
        // string, so it is never null here.
        String path = getDistributionXmlPath(strJobPath);
        DistributionDataXmlGetter xmlGetter = null;
        if (path == null) {
            String message = "Failed to get DistributionXmlPath.";
            _writeDebug("DistributionDataXmlGetter", message);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        } else {
            // The file is not checked for existence before the getter is created.
            xmlGetter = new DistributionDataXmlGetter(path);
        }
        return xmlGetter;
    }

    /**
     * getFlowXml
     * 
     * @param jobPath
     * @return
     * @throws PluginException
     */
    /* package */static FlowXmlGetter getFlowXml(String jobPath)
            throws PluginException {
        FlowXmlGetter flowXmlGetter = null;
        String strJobPath = null;
        strJobPath = jobPath;
        // A null job path fails with UNEXPECTED_EXCEPTION before any file is touched.
        if (strJobPath == null) {
            String message = "Failed to get jobPath.";
            _writeDebug("FlowXmlGetter", message);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // Result.xml is preferred when it exists in the job folder; otherwise Flow.xml is used.
        // For job folder "jobdir", "jobdir/Result.xml" is checked first.
        if (isExistsFile(getResultXmlPath(strJobPath))) {
            flowXmlGetter = new FlowXmlGetter(getResultXmlPath(strJobPath));
        } else {
            flowXmlGetter = new FlowXmlGetter(getFlowXmlPath(strJobPath));
        }
        return flowXmlGetter;
    }

    /**
     * getDistributionXmlPath
     * 
     * @param jobPath
     * @return
     */
    private static String getDistributionXmlPath(String jobPath) {
        // Joins the job path, "/" and the distribution data file name.
        StringBuffer path = new StringBuffer();
        path.append(jobPath);
        path.append(FILE_SEPARATOR);
        path.append(DISTRIBUTION_XML_NAME);
        return path.toString();
    }

    /**
     * getFlowXmlPath
     * 
     * @param jobPath
     * @return
     */
    private static String getFlowXmlPath(String jobPath) {
        // Joins the job path, "/" and "Flow.xml"; getFlowXml uses it only when Result.xml is
        // absent.
        StringBuffer path = new StringBuffer();
        path.append(jobPath);
        path.append(FILE_SEPARATOR);
        path.append(FLOW_XML_NAME);
        return path.toString();
    }

    /**
     * getPluginIdList
     * 
     * @param fxg
     * @return
     * @throws PluginException
     */
    private static List getPluginIdList(FlowXmlGetter fxg)
            throws PluginException {
        List ppropList = null;
        FlowXmlGetter flowGetter = null;
        flowGetter = fxg;
        try {
            // Returns the flow's plug-in entries as maps carrying at least the "id" and "index"
            // keys that _getDistributionData compares.
            ppropList = flowGetter.getPluginIdList();
        } catch (FlowXmlException e) {
            // A parse failure becomes UNEXPECTED_EXCEPTION; the cause is logged by message only,
            // without the exception.
            String message = "Failed to flow-XML parse.";
            _writeDebug("getPluginIdList", message);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        return ppropList;
    }

    /**
     * getJobPath
     * 
     * @param jid
     * @return
     * @throws PluginException
     */
    /* package */static String getJobPath(String jid) throws PluginException {
        JobController jobControllerInstance = null;
        // The JobController is looked up by its registered name on every call.
        jobControllerInstance = (JobController) InstanceProvider.getInstance(
                "JobController");
        if (jobControllerInstance == null) {
            String errorMessage = "Failed to get JobControllerInstance.";
            _writeDebug("getJobPath", errorMessage);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        String path = null;
        try {
            // The job is fetched by ID and its folder path returned; a JobControllerException
            // becomes UNEXPECTED_EXCEPTION.
            path = jobControllerInstance.getJob(jid).getPath();
        } catch (JobControllerException e) {
            String errorMessage = "JobControllerException happened.";
            _writeDebug("getJobPath", errorMessage);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // A job without a path cannot locate its XML files, so this is treated as an unexpected
        // failure.
        if (path == null) {
            String message = "Failed to get jobPath.";
            _writeDebug("getJobPath", message);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        return path;
    }

    /**
     * get Start Plugin List(api)
     * 
     * @param jobID JobID
     * 
     * @return Start plug-in list
     * @throws PluginException Plug-in Exception
     */
    public static List getStartPluginList(String jobID)
            throws PluginException {

        /* argument check */
        if (jobID == null) {
            String errorMessage = "jobID is null.";
            _writeDebug("getStartPluginList", errorMessage);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* FlowXmlGetter ------------------------------------------------- */
        String jobPath = null;
        // The job's folder is resolved through JobController before the flow file is chosen.
        jobPath = getJobPath(jobID);
        FlowXmlGetter flowXmlGetter = null;
        // Result.xml in the job folder is used if present, otherwise Flow.xml.
        flowXmlGetter = getFlowXml(jobPath);
        // A null getter is reported as NOT_READY, the only place in this class that uses that
        // type.
        if (flowXmlGetter == null) {
            String errorMessage = "flowXmlGetter is null.";
            _writeDebug("getStartPluginList", errorMessage);
            throw new PluginException(ExceptionType.NOT_READY);
        }

        /* Call getStartpointPluginIdList ------------------------------------ */
        List startPluginList = null;
        try {
            // Asks the flow for the plug-ins where processing starts.
            startPluginList = flowXmlGetter.getStartpointPluginIdList();
        } catch (FlowXmlException e) {
            /*
             OtherException
             */
            String errorMessage
                    = "getStartPluginList has thrown FlowXmlException.";
            _writeDebug("getStartPluginList", errorMessage);
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        } finally {
            // The getter is destroyed after success or failure, so the returned list must not
            // depend on it staying open.
            flowXmlGetter.destroy();
            flowXmlGetter = null;
        }

        return startPluginList;
    }

    /**
     * get Next plugin list(api)
     * 
     * @param uuid UUID
     * @param index Index
     * @param jobid JobID
     * 
     * @return Next plug-in list
     * @throws PluginException Plug-in Exception
     */
    public static List getNextPluginList(String uuid,
                                         String index,
                                         String jobid)
            throws PluginException {
        /* argument check */
        if (jobid == null) {
            // Only jobid is checked; uuid and index are passed to the flow lookup as given,
            // including null.
            String errorMessage = "jobID is null.";
            _writeDebug("getNextPluginList", errorMessage);
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        /* FlowXmlGetter ------------------------------------------------- */
        String jobPath = null;
        // The flow file is chosen the same way as in getStartPluginList.
        jobPath = getJobPath(jobid);
        FlowXmlGetter flowXmlGetter = null;
        flowXmlGetter = getFlowXml(jobPath);
        if (flowXmlGetter == null) {
            String errorMessage = "flowXmlGetter is null.";
            _writeDebug("getNextPluginList", errorMessage);
            throw new PluginException(ExceptionType.NOT_READY);
        }

        /* Call getNextPluginList -------------------------------------- */
        Map property = new HashMap();
        // The current plug-in is identified to the flow by its id and index, the same keys used by
        // _getDistributionData.
        property.put("id", uuid);
        property.put("index", index);
        List nextPluginList = null;
        try {
            // Returns the plug-ins that follow the given one in the flow.
            nextPluginList = flowXmlGetter.getNextPluginList(property);
        } catch (FlowXmlException e) {
            // A plug-in missing from the flow and any other flow error both end as
            // UNEXPECTED_EXCEPTION; only the logged message differs.
            if (e.getType() == FlowXmlException.TYPE_PLUGIN_NOT_FOUND) {
                /*
                FlowXmlException: TYPE_PLUGIN_NOT_FOUND
                */
                String errorMessage = "getNextPluginList has thrown "
                        + "FlowXmlException TYPE_PLUGIN_NOT_FOUND.";
                _writeDebug("getNextPluginList", errorMessage);
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            } else {
                /*
                OtherException
                */
                String errorMessage
                        = "getNextPluginList has thrown FlowXmlException.";
                _writeDebug("getNextPluginList", errorMessage);
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        } finally {
            // The getter is released whether the lookup succeeded or threw.
            flowXmlGetter.destroy();
            flowXmlGetter = null;
        }

        return nextPluginList;
    }

    /**
     * getResultXmlPath
     * 
     * @param jobPath
     * @return
     */
    private static String getResultXmlPath(String jobPath) {
        // Joins the job path, "/" and "Result.xml"; getFlowXml checks this path for existence
        // first.
        StringBuffer path = new StringBuffer();
        path.append(jobPath);
        path.append(FILE_SEPARATOR);
        path.append(RESULT_XML_NAME);
        return path.toString();
    }

    /**
     * isExistsFile
     * 
     * @param path
     * @return
     */
    private static boolean isExistsFile(String path) {
        // Reports whether anything exists at the path, file or directory alike.
        File file = new File(path);
        return file.exists();
    }
}
