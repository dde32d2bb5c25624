/*
 * Looks up device records in the distributed settings store and resolves their related profile,
 * project and group identifiers. Store failures become DistsettingWrapException with error codes,
 * and progress is logged through UCInputPlugin. initialize must run first: it creates the
 * DistSetting object that both lookup methods read, kept in a static field shared by every
 * instance. getOneDeviceInfoBySerialNo finds a device by serial code and returns its attribute map
 * tagged with UUID and short ID. getRelationIdForSelectedDevice reads a device's profile_id and
 * project_id, then walks the profile's groups to find the one containing that project.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.plugin.input.uc.UCInputPlugin;
import jp.co.velralio.xgp.sdip.plugin.input.uc.exception.DistsettingWrapException;
import jp.co.velralio.xgp.sdip.plugin.input.uc.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.plugin.input.uc.exception.UcPluginExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;

/**
 * <pre>
 * DissetingWrap.
 * For getting device or profile or project item info from Distsetting
 * </pre>
 *
 *
 */
public class DissetingWrap {
    /** Distsetting Object*/
    private static DistSetting distSetting = null;

    public DissetingWrap() {
    }

    /**
    * 【入力】なし 【出力】boolean 【戻り値】boolean【機能ID】
    * 【機能概要】DISTSETTINGの部品を呼ぶ <br>
    * 【注意】プラグインが立ち上がる時必ず実行する<br>
    * @return 成功した場合 true
    */
    public boolean initialize() {
        // Starts as success, and only the catch below turns it false. A false return means no new
        // DistSetting was created, and the static field keeps whatever it held before.
        boolean result = true;
        DistSettingManager distMgr = null;
        // Getting the manager by name and creating the DistSetting share one try. Either failure
        // is logged with the same message and reported only through the return value, never as an
        // exception.
        try {
            //設定環境管理のインスタンスを生成する。
            distMgr = (DistSettingManager) InstanceProvider
                .getInstance("DistSettingManager");
            //プラグインモジュールとして設定環境管理の機能を使用する場合、
            //独自Distsettingオブジェクトを生成する。

            distSetting = distMgr.createDistSetting();

        } catch (Exception e) {
            // 例外が発生した場合は、ログ出力を行う。
            UCInputPlugin.writeError("DissetingWrap.java",
                                         "initialize()",
                                         ConfigurationKey.COMPONENT_ID,
                                         52020010, 0,
                                         "[UCPlugin] InstanceProvider.getInstance(" +
                                         "DistSettingManager); or " +
                                         "distMgr.createDistSetting() exception");
            result = false;

        }
        return result;
    }
    /**
     * <br>
     * [機能]ＳｅｒｉａｌＮｏ−＞Ｄｅｖｉｃｅの属性のＭａｐ<br>
     * [備考]分散設定から下記情報を取得する<br>
     * [備考][PA]<br>
     * [備考]該当するDeviceが存在しない場合は Exception<br>
     * [備考]1)sererialNoから、Distsetting内にデバイスを検索して、deviceUUID と deviceShortID獲得する。<br>
     * [備考]2)Distsetting内にデバイスの属性のMapを獲得する<br>
     * @param serialNo 　シリアルナンバー
     * @return map<property1 value,map<property2,value> >
     * @throws DistsettingWrapException 　例外
     */
    @SuppressWarnings("unchecked")
    public Map getOneDeviceInfoBySerialNo(String serialNo)
        throws DistsettingWrapException {
        List deviceList = null;
        Map deviceProps = null;
        List propKeyList = new ArrayList();
        String deviceUUId = "";
        String deviceShortID = "";
        Map result = null;

        String pluginType = "@UCInputPlugin";

        // Only the ATTRIBUTE property is requested per device. The matching loop below also reads
        // UUID and short ID from the same per-device map.
        propKeyList.add(DistSettingConsts.Device_Schema.ATTRIBUTE);

        // A null serial number is rejected as FATAL_ERROR before any store access.
        if (serialNo == null) {
            throw new DistsettingWrapException(UcPluginExceptionType.FATAL_ERROR,
                                               52020010,
                                               "SerailNo==null, couldnt getOneDeviceInfoBySerialNo()");
        }

        // If initialize never ran or failed, distSetting is null here. The resulting
        // NullPointerException falls into the generic catch below and becomes FATAL_ERROR.
        try {
            deviceList = distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE,
                                            propKeyList, pluginType);

        } catch (DistSettingException e) {
            System.out.println("distSetting.getItemsProps(DistSettingConsts.ItemType" +
                               ".DEVICE, propKeyList, pluginType)DistSettingException");
            // For the DEVICE item type the handler throws in every branch, so control never
            // reaches the lines after this call. A missing device becomes
            // DISTSETTING_NO_DEVICE_ITEM, and other store errors get their own types.
            ExceptionHandler.convertToDistsettingWrapException(e,
                DistSettingConsts.ItemType.DEVICE);
        } catch (Exception e) {
            String msg = "distSetting.getItemsProps(DEVICE, propKeyList, pluginType); exception, but not" +
                         " DistSettingException=";
            msg += e.getMessage();
            UCInputPlugin.writeDebug("DissetingWrap.java",
                                     "getOneDeviceInfoBySerialNo ()",
                                     ConfigurationKey.COMPONENT_ID,
                                     52020010,
                                     msg);
            // Any non-store exception is logged at debug level, then thrown as FATAL_ERROR
            // carrying the original message text.
            throw new DistsettingWrapException(UcPluginExceptionType.FATAL_ERROR,
                                               52020010,
                                               msg);
        }

        // Empty strings are the not-found markers tested after the loop.
        deviceUUId = "";
        deviceShortID = "";
        //デバイスリソースID属性のＭａｐ
        if (deviceList != null && deviceList.size() != 0) {
            try {
                // Linear scan that stops at the first device whose serial_code equals serialNo
                // exactly, case-sensitive. Example: with serial codes "X1" and "A7" and serialNo
                // "A7", the second entry matches and its attribute map becomes the result.
                for (int i = 0; i < deviceList.size(); i++) {
                    // UCPluginが備え付くデバイスのプロパティ
                    deviceProps = (Map) deviceList.get(i); // device一つずつチェックする
                    String deviceUUId2 = (String) deviceProps.get(DistSettingConsts.Common_Schema.UUID);
                    String deviceShortID2 = (String) deviceProps.get(DistSettingConsts.Common_Schema.SHORTID);
                    // A device with no attribute map or no serial_code throws here or on the next
                    // line. The catch reports it as DATA_DISPOSAL_EXCEPTION and ends the search,
                    // even if a later device would have matched.
                    Map deviceAttr = (Map) deviceProps.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
                    String serialNoDS = (String) deviceAttr.get("serial_code");
                    if (serialNoDS.equals(serialNo)) {
                        deviceUUId = deviceUUId2;
                        deviceShortID = deviceShortID2;
                        result = deviceAttr;
                        break;
                    }
                }
            } catch (Exception e) {
                String exceptionSTR = "get deviceUUId from allDeviceProps,exception=" +
                                      e.getMessage();
                UCInputPlugin.writeDebug("DissetingWrap.java",
                                         "getOneDeviceInfoBySerialNo ()",
                                         ConfigurationKey.COMPONENT_ID,
                                         52020010,
                                         exceptionSTR);

                throw new DistsettingWrapException(UcPluginExceptionType.DATA_DISPOSAL_EXCEPTION,
                                                   52020010,
                                                   exceptionSTR);
            }

            // Success needs both identifiers non-empty. A matched device with an empty UUID or
            // short ID is treated like no match at all.
            if (!deviceUUId.equals("") && !deviceShortID.equals("")) {

                // The identifiers are put into the matched attribute map itself. The returned map
                // therefore holds the device attributes plus UUID and SHORTID entries.
                result.put(DistSettingConsts.Common_Schema.UUID, deviceUUId);
                result.put(DistSettingConsts.Common_Schema.SHORTID, deviceShortID);

                return result;
            }

            String tempMSG = "SerialNo from document.xml couldnt match with " +
                             "the SerialNo from deviceInfo from distSetting.so couldnt confirm " +
                             "the device.throw exception";

            UCInputPlugin.writeInfo("DissetingWrap.java",
                                    "getOneDeviceInfoBySerialNo ()",
                                    ConfigurationKey.COMPONENT_ID,
                                    0,
                                    0,
                                    tempMSG);
            // Devices exist but none matched: this is logged at info level, then thrown as
            // DISTSETTING_NO_DEVICE_ITEM.
            throw new DistsettingWrapException(UcPluginExceptionType.DISTSETTING_NO_DEVICE_ITEM,
                                               52020075,
                                               tempMSG);
        }

        // A null or empty device list ends here with the same error type and code as a failed
        // match. Callers can tell the two cases apart only by the message.
        String msg = "distSetting.getItemsProps(device,propList,DEVICE_TYPEP) return null or" +
                     " size=0, no device in Distseting";
        UCInputPlugin.writeInfo("DissetingWrap.java",
                                "getOneDeviceInfoBySerialNo()",
                                ConfigurationKey.COMPONENT_ID,
                                52020075, 0, msg);
        throw new DistsettingWrapException(UcPluginExceptionType.DISTSETTING_NO_DEVICE_ITEM,
                                           52020075,
                                           0,
                                           msg);
    }

    /**
     * <br>
     * [機能]deviceUUID=>profileID/projectID=>groupUUID=>Map<br>
     * [備考][PA]<br>
     * [備考]1)Distsetting内にデバイスの属性のMapから、ProfileIDとProjectID獲得する<br>
     * [備考]2)プロファイルに所属するグループを検索して、ProjectIDを含むgroupUUID獲得する。<br>
     * 該当するDevice/Profileが存在しない場合は Exception<br>
     * @param deviceUUID 　デバイスUUID
     * @return map<property1 value,map<property2,value> >
     * @throws DistsettingWrapException 　例外
     */
    public Map getRelationIdForSelectedDevice(String deviceUUID)
        throws DistsettingWrapException {
        Map idList = null;
        Device dev = null;
        Map deviceAttr = null;
        List groupList = null;
        List projectList = null;
        String projectID = null;

        // All three keys are pre-filled with empty strings. The returned map therefore always
        // holds profile_id, project_id and groupId, even when no group is found.
        idList = new HashMap();
        idList.put("profile_id", "");
        idList.put("project_id", "");
        idList.put("groupId", "");
        try {

            // Any DistSettingException while fetching the device is fatal here, unlike the
            // per-group lookups below. ITEM_NOT_EXIST gets its own message naming the device ID,
            // and other types report their type name.
            dev = (Device) distSetting.getItem(deviceUUID);
            String msg = "******deviceID=:" + deviceUUID;

        } catch (DistSettingException dse) {
            dse.printStackTrace();
            String tempMSG = "";
            if (dse.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
                tempMSG = "distSetting.getItem(deviceId)exception= ITEM_NOT_EXIST" +
                          " ,device be deleted? deviceId=" + deviceUUID;
            } else {
                tempMSG = "distSetting.getItem(deviceId" + deviceUUID + ")exception=" +
                          dse.getType().getName();
            }

            throw new DistsettingWrapException(UcPluginExceptionType.
                                               FATAL_ERROR,
                                               52020010,
                                               0, tempMSG);
        }
        String profileIDFromDevice = null;
        String projectIDFromDevice = null;
        // Any exception while reading the attributes is thrown as FATAL_ERROR without the original
        // message.
        try {
            deviceAttr = dev.getAttributeList();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DistsettingWrapException(UcPluginExceptionType.
                                               FATAL_ERROR,
                                               52020010,
                                               0,
                                               "device.getAttributeList() exception ");
        }
        if (deviceAttr == null) {
            throw new DistsettingWrapException(UcPluginExceptionType.
                                               FATAL_ERROR,
                                               52020010,
                                               0,
                                               "device.getAttributeList() return is null");
        } else {
            //獲得した属性から、ProfileIDとProjectIDを獲得する.
            //ProfileIDがない場合、Exception
            profileIDFromDevice = (String) deviceAttr.get("profile_id");
            // profile_id is mandatory because the group search below starts from the profile. A
            // missing or empty value is FATAL_ERROR.
            if (profileIDFromDevice == null || profileIDFromDevice.equals("")) {
                throw new DistsettingWrapException(UcPluginExceptionType.
                    FATAL_ERROR,
                    52020010,
                    0,
                    "couldnt get profileID from Devic in Dissetting, throw exception");
            }
            // project_id is optional: when missing it becomes "" and processing goes on. groupId
            // then stays "" unless some project ID in the store is itself "".
            projectIDFromDevice = (String) deviceAttr.get("project_id");

            //ProjectIDがない場合は空として扱う
            if (projectIDFromDevice == null || projectIDFromDevice.equals("")) {
                UCInputPlugin.writeDebug("DissetingWrap.java",
                                         "getRelationIdForSelectedDevice()",
                                         ConfigurationKey.COMPONENT_ID,
                                         0,
                                         "couldnt get projectID from Devic in Dissetting, not support" +
                                         "Fax?");
                projectIDFromDevice = "";
            }

            String infoMSG = "profileIdFromDevice in Disseting=" +
                             profileIDFromDevice +
                             "\r\n projectIdFromDevice in Disseting=" +
                             projectIDFromDevice;

            UCInputPlugin.writeDebug("DissetingWrap.java",
                                     "getRelationIdForSelectedDevice()",
                                     ConfigurationKey.COMPONENT_ID,
                                     0,
                                     infoMSG);

            idList.put("profile_id", profileIDFromDevice);
            idList.put("project_id", projectIDFromDevice);

        }
        // Groups are listed as children of the profile. A store error here goes through
        // ExceptionHandler with the PROFILE type, which throws for every exception type; for
        // example, a missing profile becomes DISTSETTING_NO_PROFILE_ITEM.
        try {
            //プロファイルに所属するグループの一覧取得
            groupList = distSetting.getChildrenItemUUIDList
                        (profileIDFromDevice,
                         DistSettingConsts.ItemType.GROUP);
        } catch (DistSettingException e) {
            e.printStackTrace();
            ExceptionHandler.convertToDistsettingWrapException(e,
                DistSettingConsts.ItemType.PROFILE);
        }
        boolean groupChecked = false;
        String groupID_str = "";

        // A null group list is fatal. An empty list just skips the loop and ends with groupId "".
        if (groupList == null) {
            throw new DistsettingWrapException(UcPluginExceptionType.
                                               FATAL_ERROR,
                                               52020010,
                                               0,
                                               "distSetting.getChildrenItemUUIDList" +
                                               "(profileID,GROUP) return null,throw exception");

        }

        // Groups are checked in list order, and the first whose projects include
        // projectIDFromDevice wins. A failure for one group is logged and the loop moves to the
        // next group instead of aborting.
        for (int i = 0; i < groupList.size(); i++) {
            String groupID = (groupList.get(i)).toString();
            String msg2 = "grouID From distSetting.getGroupListOfProfile is" +
                          groupID;

            try {
                //グループに所属するプロジェクトの一覧取得
                projectList = distSetting.getChildrenItemUUIDList
                              (groupID,
                               DistSettingConsts.ItemType.PROJECT);
            } catch (DistSettingException e) {
                e.printStackTrace();
                String tempMSG1 = "";
                if (e.getType() == DistSettingExceptionType.ITEM_NOT_EXIST) {
                    tempMSG1 = "distSetting.getChildrenItemUUIDList(groupID" +
                               ",Project)" +
                               " exception= ITEM_NOT_EXIST, this group be deleted?";
                } else {
                    tempMSG1 = " distSetting.getChildrenItemUUIDList(groupID," +
                               "Project) exception,but exception!= ITEM_NOT_EXIST";
                }
                UCInputPlugin.writeError("DissetingWrap.java",
                                         "getRelationIdForSelectedDevic()",
                                         ConfigurationKey.COMPONENT_ID,
                                         52020010, 0,
                                         tempMSG1);
                // A group whose project lookup throws is skipped. The exception is logged but
                // never rethrown.
                continue;
            }
            // A null project list is logged as an error and an empty one only at debug level; both
            // skip the group.
            if (projectList == null) {
                String tempMSG1 = "the ProjectList From distSetting." +
                                  "getChildrenItemUUIDList(groupID,Project)(" +
                                  groupID + ") is null sth wrong with this" +
                                  " group";
                UCInputPlugin.writeError("DissetingWrap.java",
                                         "getRelationIdForSelectedDevice()",
                                         ConfigurationKey.COMPONENT_ID,
                                         52020010, 0,
                                         tempMSG1);
                continue;
            } else if (projectList.size() == 0) {
                String tempMSG1 = "the ProjectList From distSetting.getChildr" +
                                  "enItemUUIDList(groupID,Project)(" +
                                  groupID + ")  size=0, no project under this" +
                                  " group";
                UCInputPlugin.writeDebug("DissetingWrap.java",
                                         "getRelationIdForSelectedDevice()",
                                         ConfigurationKey.COMPONENT_ID,
                                         0, tempMSG1);
                continue;
            }
            for (int j = 0; j < projectList.size(); j++) {
                try {
                    // An element that is not a String fails the cast and is skipped after logging.
                    projectID = (String) projectList.get(j);
                } catch (Exception e) {
                    e.printStackTrace();
                    UCInputPlugin.writeError("DissetingWrap.java",
                                             "getRelationIdForSelectedDevice()",
                                             ConfigurationKey.COMPONENT_ID,
                                             52020010,
                                             0,
                                             "(String) projectList.get(j) exception");
                    continue;

                }
                String msg3 = "projectID From distSetting.getChildrenItemUUIDList is" +
                              projectID;
                UCInputPlugin.writeDebug("DissetingWrap.java",
                                         "getRelationIdForSelectedDevic()",
                                         ConfigurationKey.COMPONENT_ID,
                                         0,
                                         msg3);

                // Comparison is exact string equality against the device's project_id. Example:
                // project_id "P2", group G1 lists ["P1"], G2 lists ["P3","P2"]. G1 finds no match,
                // G2 matches on its second entry, and groupId becomes G2's ID.
                if (projectID.equals(projectIDFromDevice)) {
                    groupChecked = true;
                    break;
                }
            }
            // groupChecked is never reset. It only turns true just before this branch breaks the
            // outer loop, so it cannot carry over to a later group.
            if (groupChecked == true) {

                groupID_str = groupID;
                idList.put("groupId", groupID_str);
                String msg4 = "projectID=" +
                              projectIDFromDevice +
                              "is belong to groupID=" +
                              groupID_str +
                              " which match to projectIdFromDevice";

                UCInputPlugin.writeDebug("DissetingWrap.java",
                                         "getRelationIdForSelectedDevice()",
                                         ConfigurationKey.COMPONENT_ID,
                                         0,
                                         msg4);

                break;
            } else {
                String tempMSG1 = "the projectID From distSetting.getChildrenI" +
                                  "temUUIDList() \r\ncouldnt match to projectIdFromDevice,so couldnt get" +
                                  " groupID which match with projectIdFromDevice";
                UCInputPlugin.writeDebug("DissetingWrap.java",
                                         "getRelationIdForSelectedDevic()",
                                         ConfigurationKey.COMPONENT_ID,
                                         0,
                                         tempMSG1);
            }
        }
        // A missing group is not thrown: it is logged as an error. The map is returned with
        // groupId "", while profile_id and project_id keep the values read from the device.
        if (groupID_str.equals("")) {
            String errorMsg = "couldnt find projectID from distseting which match to" +
                              "  projectIdFromDevice,so couldnt get groupID from distsetting\r\n set groupId as empty";

            idList.put("groupId", "");
            UCInputPlugin.writeError("DissetingWrap.java",
                                     "getRelationIdForSelectedDevice()",
                                     ConfigurationKey.COMPONENT_ID,
                                     52020046,
                                     0,
                                     errorMsg);

            return idList;
        }
        return idList;
    }

}
