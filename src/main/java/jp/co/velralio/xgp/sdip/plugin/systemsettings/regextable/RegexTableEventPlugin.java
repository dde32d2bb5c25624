/*
 * Vetoes turning off one-touch scan on a project while any flow-redirect regex table still routes
 * to that project's short ID. The event framework learns from getRequired that only the
 * before-change event is wanted, then passes the event map to notify. notify reads the scan flag
 * and project ID, resolves the short ID through DistSettingWrp, opens a RegexTableAccess and scans
 * every row of every flow-redirect table for a matching output value. Each failure is logged
 * through SystemLogWrapper before the matching EventPluginException is thrown. All the other
 * lifecycle methods are empty, and initialize returns true.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.DistSettingWrp;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableAccess;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.SystemLogWrapper;

import org.apache.commons.lang.StringUtils;

/**
 * イベントのプラグインクラス
 *
 */
public class RegexTableEventPlugin implements EventPluginInterface {
    /**
     * コンポーネントID
     */
    public static final String COMPONENT_ID = "plgevreg";

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#backup(java.
     * lang.String)
     */
    @Override
    public void backup(String requestId) throws EventPluginException {
        // Do nothing.
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#getPluginID()
     */
    @Override
    public String getPluginID() {
        // Fixed plugin identifier, independent of COMPONENT_ID, which is used only for logging and
        // exceptions.
        return "@RegexTableEventPlugin";
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#getRequired()
     */
    @Override
    public int[] getRequired() throws EventPluginException {
        // The only event this plugin subscribes to; notify checks for the same ID and ignores any
        // other.
        int[] result = { EventID.PROJECT_ONETOUCH_SCAN_CHANGE_BEFORE };
        return result;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#initialize(int)
     */
    @Override
    public boolean initialize(int num) throws EventPluginException {
        return true;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#initializeSettings
     * ()
     */
    @Override
    public void initializeSettings() throws EventPluginException {
        // Do nothing.
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#loadFailOverData
     * (java.lang.String)
     */
    @Override
    public void loadFailOverData(String pathToRead) throws EventPluginException {
        // Do nothing.
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#notify(int,
     * javax.security.auth.Subject, java.util.Map, java.lang.String)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Map notify(int eventID, Subject subject, Map eventInfo,
            String transactionID) throws EventPluginException {
        // Events other than the subscribed one return null before the map is examined.
        if (EventID.PROJECT_ONETOUCH_SCAN_CHANGE_BEFORE != eventID) {
            return null;
        }

        // A null or empty event map is logged and then rejected as INVALID_PARAMETER under message
        // code 57010003.
        if ((null == eventInfo) || (0 == eventInfo.size())) {
            SystemLogWrapper.failedOnlyWriteLog("", COMPONENT_ID,
                    57010003,
                    "RegexTableEventPlugin.java", "notify",
                    "Lack of necessary parameters.");
            throw new EventPluginException(
                    EventExceptionType.INVALID_PARAMETER, COMPONENT_ID,
                    57010003, 0,
                    "Lack of necessary parameters.");
        }

        // Get the one-touch scan action.
        String alterValue = (String) eventInfo
                .get(EventParameter.ONETOUCH_SCAN);

        // The function should be used only when the one-touch scan function is
        // disabled.
        if (!"false".equalsIgnoreCase(alterValue)) {
            // Any flag value other than "false" in any case, including null or "true", passes
            // through unchecked, so only a request to disable scanning is vetted; "FALSE" proceeds
            // to the table check.
            return null;
        }

        // The project ID is passed to getProjectInfo as it is, even when it is null.
        String projectID = (String) eventInfo.get(EventParameter.PROJECT_ID);
        String orgStrID = null;

        // Get original project.
        DistSettingWrp distWrp = new DistSettingWrp();
        // The project record is looked up only to read its short ID, which is the value regex
        // table rows hold in their output column.
        Map orgProject = distWrp.getProjectInfo(projectID);
        if (null != orgProject) {
            orgStrID = (String) orgProject
                    .get(DistSettingConsts.Common_Schema.SHORTID);
        }

        // A missing project, a missing key or a whitespace-only short ID all end here as
        // FAILED_TO_PROCESS_DATA.
        if (StringUtils.isBlank(orgStrID)) {
            SystemLogWrapper.failedOnlyWriteLog("", COMPONENT_ID,
                    57010003,
                    "RegexTableEventPlugin.java", "notify",
                    "Fail to get project ID!");
            throw new EventPluginException(
                    EventExceptionType.FAILED_TO_PROCESS_DATA, COMPONENT_ID,
                    57010003, 0,
                    "Fail to get project ID!");
        }

        // The accessor must initialize successfully before any table query is made; a false result
        // aborts with FAILED_TO_PROCESS_DATA.
        RegexTableAccess access = new RegexTableAccess();
        boolean initlzResult = access.initialize();
        if (false == initlzResult) {
            SystemLogWrapper.failedOnlyWriteLog("", COMPONENT_ID,
                    57010003,
                    "RegexTableEventPlugin.java", "notify",
                    "Fail to initialize table accessor!");
            throw new EventPluginException(
                    EventExceptionType.FAILED_TO_PROCESS_DATA, COMPONENT_ID,
                    57010003, 0,
                    "Fail to initialize table accessor!");
        }

        // Only tables registered for the flow-redirect location are searched; tables used at other
        // locations cannot block the change.
        List tableURIs = access.getAllTableIndexsByLocation(
                RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT);

        // With no such tables, nothing can reference the project, so null is returned without an
        // exception.
        if ((null == tableURIs) || (0 == tableURIs.size())) {
            return null;
        }

        for (int i = 0; i < tableURIs.size(); i++) {
            String tableURI = (String) tableURIs.get(i);
            List contents = access.getTableAllContents(tableURI);

            // Empty tables are skipped so that the remaining tables are still checked.
            if ((null == contents) || (0 == contents.size())) {
                continue;
            }

            for (int j = 0; j < contents.size(); j++) {
                Map content = (Map) contents.get(j);
                // Each row is a map, and its output column names the destination that is compared
                // with the project.
                String outStr = (String) content
                        .get(RegexTableConstants.TABLE_CONTENT_OUT);

                // The comparison ignores case, so a short ID "ABC" matches an output of "abc".
                int compareValue = orgStrID.compareToIgnoreCase(outStr);

                // One-touch scan project is using in regex table.
                if (0 == compareValue) {
                    // The first matching row stops the scan, with code 57010001 and ACCESS_DENIED,
                    // which sets it apart from the 57010003 lookup and parameter failures.
                    SystemLogWrapper.failedOnlyWriteLog("", COMPONENT_ID,
                            57010001,
                            "RegexTableEventPlugin.java", "notify",
                            "Can not cancel the one-touch scan project:"
                                    + orgStrID + ".");
                    throw new EventPluginException(
                            EventExceptionType.ACCESS_DENIED, COMPONENT_ID,
                            57010001, 0,
                            "Can not cancel the one-touch scan project:"
                                    + orgStrID + ".");
                }
            }
        }
        // No row referenced the project, so null is returned and no exception is raised.
        return null;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#recovery()
     */
    @Override
    public void recovery() throws EventPluginException {
        // Do nothing.
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#restore(java
     * .lang.String)
     */
    @Override
    public void restore(String requestId) throws EventPluginException {
        // Do nothing.
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#shutdown()
     */
    @Override
    public void shutdown() {
        // Do nothing.
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.velralio.xgp.common.plugin.event.EventPluginInterface#storeFailOverData
     * (java.lang.String)
     */
    @Override
    public void storeFailOverData(String pathToSave) throws EventPluginException {
    }
}
